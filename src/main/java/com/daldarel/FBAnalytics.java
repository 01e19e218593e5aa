/*
 * Wraps one process-wide Facebook AppEventsLogger in a lazily created singleton. logEvent sends
 * each event name to Facebook and also passes it to the SDK's Logger, tagged with the
 * LOG_FB_ANALYTIC scope.
 */
package com.daldarel;

import android.content.Context;

import com.facebook.appevents.AppEventsLogger;
import com.daldarel.util.Logger;

public class FBAnalytics {
    private static final String TAG = FBAnalytics.class.getSimpleName();
    /**
     * Volatile so that the double-checked get hands other threads a fully built instance.
     */
    private static volatile FBAnalytics instance = null;
    private AppEventsLogger logger;

    private FBAnalytics(Context context) {
        logger = AppEventsLogger.newLogger(context);
    }

    /**
     * Double-checked lazy init on the volatile field. The first caller's context is kept,
     * later contexts are ignored.
     */
    public static FBAnalytics get(Context context) {
        if (instance == null) {
            synchronized (FBAnalytics.class) {
                if (instance == null) {
                    instance = new FBAnalytics(context);
                }
            }
        }
        return instance;
    }

    public void logEvent(String name) {
        logger.logEvent(name);
        Logger.log(Sdk.LOG_FB_ANALYTIC, TAG, name);
    }
}
