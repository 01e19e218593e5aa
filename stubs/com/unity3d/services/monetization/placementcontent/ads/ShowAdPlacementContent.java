// Stand-in for Unity Ads (com.unity3d.services.monetization.placementcontent.ads.ShowAdPlacementContent):
// SHOW_AD content; show() plays through on the main looper as onAdStarted, then onAdFinished.
// Test switch: setFinishState(state) sets the state later shows finish with; COMPLETED (a user who
// watches to the end and closes) unless a test says otherwise, e.g. SKIPPED.
package com.unity3d.services.monetization.placementcontent.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.ads.UnityAds;
import com.unity3d.services.monetization.UnityMonetization;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

public class ShowAdPlacementContent extends PlacementContent {
    private static volatile UnityAds.FinishState finishState = UnityAds.FinishState.COMPLETED;

    public ShowAdPlacementContent(String placementId, UnityMonetization.PlacementContentState state) {
        super(placementId, "SHOW_AD", state);
    }

    /** Test switch: the finish state of later shows (COMPLETED by default). */
    public static void setFinishState(UnityAds.FinishState state) {
        finishState = state;
    }

    public void show(Activity activity, final IShowAdListener listener) {
        final UnityAds.FinishState state = finishState;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                listener.onAdStarted(placementId);
                listener.onAdFinished(placementId, state);
            }
        });
    }
}
