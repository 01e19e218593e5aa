// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.formats.NativeAd): the base of
// the native formats and its Image (a plain coloured placeholder drawable).
package com.google.android.gms.ads.formats;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    static Image placeholderImage(final int color) {
        return new Image() {
            @Override
            public Drawable getDrawable() {
                return new ColorDrawable(color);
            }
        };
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
