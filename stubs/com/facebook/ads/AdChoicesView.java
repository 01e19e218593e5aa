// Stand-in for Facebook Audience Network (com.facebook.ads.AdChoicesView): the AdChoices badge of a
// native ad, here a small placeholder text.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class AdChoicesView extends TextView {
    public AdChoicesView(Context context, NativeAdBase nativeAd, boolean expandable) {
        super(context);
        setText("AdChoices");
        setTextColor(Color.BLACK);
    }
}
