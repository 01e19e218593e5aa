// Stand-in for Unity Ads (com.unity3d.services.monetization.UnityMonetization): initialize()
// completes on the main looper; from then on every placement is ready with SHOW_AD content, whose
// show() plays through on the main looper (onAdStarted, then onAdFinished with COMPLETED: a user who
// watches to the end and closes).
// Test switches: setNoFill(true) makes every placement not ready (isReady false, banners answer
// onUnityBannerError) until setNoFill(false). ShowAdPlacementContent.setFinishState(state) sets the
// state later shows finish with (COMPLETED unless a test says otherwise, e.g. SKIPPED).
package com.unity3d.services.monetization;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.services.monetization.placementcontent.ads.ShowAdPlacementContent;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

public final class UnityMonetization {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static volatile boolean initialized;
    private static volatile boolean noFill;

    private UnityMonetization() {
    }

    public enum PlacementContentState {
        READY, NOT_AVAILABLE, DISABLED, WAITING, NO_FILL
    }

    public static void initialize(Activity activity, String gameId, IUnityMonetizationListener listener,
                                  boolean testMode) {
        // The gameId and testMode are ignored, and the listener is never called; Unity Ads reports
        // each ready placement to it.
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                initialized = true;
            }
        });
    }

    public static boolean isReady(String placementId) {
        return initialized && !noFill;
    }

    public static PlacementContent getPlacementContent(String placementId) {
        return new ShowAdPlacementContent(placementId, isReady(placementId)
                ? PlacementContentState.READY : PlacementContentState.NO_FILL);
    }

    /** Test switch: true makes every placement not ready. */
    public static void setNoFill(boolean noFill) {
        UnityMonetization.noFill = noFill;
    }
}
