/*
 * A FrameLayout that carries one served Ad and reports on it. An ImpressionTracker watches this
 * view and calls onImpression, which sends the ad's impression tracking URL. Views passed to
 * bindClickAction open the ad's click URL and send its click tracking URL. setAd must be called
 * before any click, because the click handler reads the ad fields with no null check.
 */
package com.daldarel.adhub.daldarel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.daldarel.Sdk;
import com.daldarel.adhub.AdHub;
import com.daldarel.adhub.Util;
import com.daldarel.util.ClickUrlBuilder;
import com.daldarel.util.DensityUtil;
import com.daldarel.util.Logger;

public class AdWrapperView extends FrameLayout implements ImpressionTracker.Listener {

    private Ad ad;

    private ImpressionTracker impressionTracker;

    public AdWrapperView(Context context) {
        super(context);
        setupImpressionTracker(context);
    }

    public AdWrapperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupImpressionTracker(context);
    }

    private void setupImpressionTracker(Context context) {
        // The threshold is an area: both dp sizes are converted and then multiplied, so if
        // dpToPx(20) returned 40 the minimum would be 1600 px.
        int minImpressionViewPx = DensityUtil.dpToPx(20.0F) * DensityUtil.dpToPx(20.0F);
        this.impressionTracker = new ImpressionTracker(getContext(), this, this, minImpressionViewPx, 1000);
        this.impressionTracker.setListener(this);
    }

    public void setAd(Ad ad) {
        this.ad = ad;
    }

    /**
     * 当用户点击callToActionView，进入广告链接
     */
    public void setCallToActionView(View callToActionView) {
        bindClickAction(callToActionView, null);
    }

    public void bindClickAction(View callToActionView, final Runnable runnable) {
        callToActionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click URL is opened first, then click tracking is sent, and only after both
                // does the optional runnable run.
                Util.disposeUrl(getContext(), ClickUrlBuilder.build(ad.ad_click_url,ad.id,  getContext().getPackageName()));
                TrackingSender.send(getContext(), ad.ad_click_track_url);
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
    }

    @Override
    public void onImpression() {
        if (ad != null) {
            TrackingSender.send(getContext(), ad.ad_impression_track_url);
        } else {
            Logger.log(Sdk.LOG_ADHUB, AdHub.TAG, "Please set ad to NativeAdView");
        }
    }

    public void reset(){

    }
}
