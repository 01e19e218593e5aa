/*
 * Holds a Unity SHOW_AD placement that was already ready and shows it on request. The activity is
 * held weakly, so show does nothing once the activity is collected or destroy has cleared the
 * reference. Finish events go to the listener supplied by UnityAdNetwork.
 */
package com.daldarel.adhub.unity;

import android.app.Activity;

import com.daldarel.adhub.AdAdapter;
import com.unity3d.services.monetization.placementcontent.ads.IShowAdListener;
import com.unity3d.services.monetization.placementcontent.ads.ShowAdPlacementContent;

import java.lang.ref.WeakReference;

public class UnityInterstitialAdapter implements AdAdapter {

    private WeakReference<Activity> activityRef;
    private ShowAdPlacementContent placementContent;
    private IShowAdListener showListener;

    public UnityInterstitialAdapter(Activity activity, ShowAdPlacementContent placementContent, IShowAdListener showListener) {
        this.placementContent = placementContent;
        this.showListener = showListener;
        activityRef = new WeakReference<Activity>(activity);
    }

    @Override
    public void show() {
        Activity activity = activityRef.get();
        if (activity != null) {
            placementContent.show(activity, showListener);
        }
    }

    @Override
    public void destroy() {
        activityRef.clear();
    }

    @Override
    public boolean isInvalidated() {
        // Both state checks return constants, because the content was already ready when this
        // adapter was built.
        return false;
    }

    @Override
    public boolean isLoaded() {
        return true;
    }
}
