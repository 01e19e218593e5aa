/*
 * Full-screen Activity that shows one native ad passed in its Intent under the key "ad". It fills
 * the headline, body, call to action, icon and main image, and hands the ad to AdWrapperView. The
 * close button finishes it and broadcasts "interstitial.ad.dismiss" for the listening side.
 */
package com.daldarel.adhub.daldarel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldarel.Sdk;
import com.daldarel.adhub.MediaViewAdapterView;
import com.daldarel.adhub.R;

public class InterstitialAdActivity extends Activity implements View.OnClickListener {
    private AdWrapperView nativeAdView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_interstitial_ad);

        final Ad ad = getIntent().getParcelableExtra("ad");
        nativeAdView = findViewById(R.id.native_ad_view);
        final Button ctaView = findViewById(R.id.ad_call_to_action);
        final ImageView iconView = findViewById(R.id.ad_icon);
        final TextView titleView = findViewById(R.id.ad_headline);
        final TextView bodyView = findViewById(R.id.ad_body);
        // The media slot is switched to its image view, which receives the main ad image.
        final ImageView mediaView = ((MediaViewAdapterView) findViewById(R.id.ad_media)).showDaldaRelImageView();
        try {
            // Images load only when the shared Picasso instance exists; an
            // IllegalArgumentException from an image path is caught so the texts below still get
            // filled.
            if (Sdk.picasso != null) {
                Sdk.picasso
                        .load(ad.ad_img)
                        .into(mediaView);
                Sdk.picasso
                        .load(ad.ad_img_icon)
                        .into(iconView);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        titleView.setText(ad.ad_title);
        ctaView.setText(ad.ad_cta);
        bodyView.setText(ad.ad_descr);
        nativeAdView.setCallToActionView(ctaView);
        nativeAdView.setCallToActionView(nativeAdView);
        nativeAdView.setAd(ad);
        findViewById(R.id.close).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // AdWrapperView.reset runs on every resume, the first one included.
        nativeAdView.reset();
    }

    @Override
    public void onClick(View v) {
        finish();
        sendBroadcast(new Intent("interstitial.ad.dismiss"));
    }
}
