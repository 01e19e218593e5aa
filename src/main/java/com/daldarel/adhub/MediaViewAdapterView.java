/*
 * A FrameLayout slot that makes one media view, adds it as a child and returns it. The two
 * MediaView methods make the same view, sized to this slot's own layout params. The image method
 * uses an AspectRatioImageView, given a ratio when the slot's width or height wraps. Every method
 * reads getLayoutParams(), so the slot must have layout params first, and each call adds another
 * child.
 */
package com.daldarel.adhub;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.ads.MediaView;
import com.daldarel.adhub.widget.AspectRatioImageView;
import com.daldarel.util.ScreenUtil;

public class MediaViewAdapterView extends FrameLayout {
    public MediaViewAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaViewAdapterView(Context context) {
        super(context);
    }

    public MediaView showAdmobMediaView() {
        MediaView mediaView = new MediaView(getContext());
        mediaView.setLayoutParams(new ViewGroup.LayoutParams(getLayoutParams().width,
                                                             getLayoutParams().height));
        addView(mediaView);
        return mediaView;
    }

    public MediaView showFBMediaView() {
        MediaView mediaView = new MediaView(getContext());
        mediaView.setLayoutParams(new ViewGroup.LayoutParams(getLayoutParams().width,
                                                             getLayoutParams().height));
        addView(mediaView);
        return mediaView;
    }

    public ImageView showDaldaRelImageView() {
        AspectRatioImageView imageView = new AspectRatioImageView(getContext());

        int width = getLayoutParams().width;
        // A wrapping width is replaced by the screen width; the ratio is set only when a dimension
        // wraps, so a fully fixed size is left as given.
        if (getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            width = ScreenUtil.getScreenWidth();
            imageView.setAspectRatio(0.5233333f);
        } else if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            imageView.setAspectRatio(0.5233333f);
        }

        // The height may still be WRAP_CONTENT here; the aspect ratio set above is meant to settle
        // it.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(width, getLayoutParams().height));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView);
        return imageView;
    }
}
