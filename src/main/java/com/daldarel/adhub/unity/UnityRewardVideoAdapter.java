/*
 * Holds a ready Unity SHOW_AD placement for a rewarded video and shows it with the stored
 * listener, which UnityAdNetwork uses to grant the reward and report closing. The activity is held
 * weakly, so show does nothing after the activity is collected or after destroy clears the
 * reference.
 */
package com.daldarel.adhub.unity;

import android.app.Activity;

import com.daldarel.adhub.AdAdapter;
import com.unity3d.services.monetization.placementcontent.ads.IShowAdListener;
import com.unity3d.services.monetization.placementcontent.ads.ShowAdPlacementContent;

import java.lang.ref.WeakReference;

public class UnityRewardVideoAdapter implements AdAdapter {

    private WeakReference<Activity> activityRef;
    private ShowAdPlacementContent placementContent;
    private IShowAdListener showListener;

    public UnityRewardVideoAdapter(Activity activity, ShowAdPlacementContent placementContent, IShowAdListener showListener) {
        this.placementContent = placementContent;
        this.showListener = showListener;
        activityRef = new WeakReference<Activity>(activity);
    }

    @Override
    public void show() {
        Activity activity = activityRef.get();
        if (activity != null){
            placementContent.show(activity,showListener);
        }
    }

    @Override
    public void destroy() {
        activityRef.clear();
    }


    @Override
    public boolean isInvalidated() {
        // Never invalidated and always loaded, since readiness was checked before this adapter was
        // constructed.
        return false;
    }

    @Override
    public boolean isLoaded() {
        return true;
    }
}
