/*
 * ImageView that, once given a ratio, sets its height to the width from the measure spec times
 * that ratio.
 */
package com.daldarel.adhub.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {

    private float aspectRatio;

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public AspectRatioImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A ratio near zero, including the default 0, keeps the parent's measurement; otherwise a
        // width of 1080 with a ratio of 0.5625 gives a height of 607, since the cast truncates
        // 607.5.
        if (Math.abs(aspectRatio) > 0.0001) {
            int measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(measuredWidth, (int) (measuredWidth * aspectRatio));
        }
    }


}
