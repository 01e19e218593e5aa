// Stand-in for Facebook Audience Network (com.facebook.ads.AdView): a banner view; a load answers on
// the main looper (see AdSettings) and a filled banner shows a placeholder text of its size's height.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout implements Ad {
    private final String placementId;
    private final AdSize adSize;
    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        AdSettings.answer(this, adListener, new Runnable() {
            @Override
            public void run() {
                removeAllViews();
                TextView text = new TextView(getContext());
                text.setText("Test ad " + adSize.getHeight());
                text.setTextColor(Color.BLACK);
                text.setBackgroundColor(Color.LTGRAY);
                float density = getResources().getDisplayMetrics().density;
                addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (adSize.getHeight() * density)));
            }
        });
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public void destroy() {
        adListener = null;
        removeAllViews();
    }
}
