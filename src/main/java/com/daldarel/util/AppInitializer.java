package com.daldarel.util;

import android.content.Context;

/**
 * Holds the application context that Sdk.init hands over, for the helpers that have no context
 * of their own.
 */
public final class AppInitializer {
    private static Context context;

    public static void init(Context context) {
        // Only the application context is kept, never an activity, so holding it statically keeps
        // no screen alive. A null context throws.
        AppInitializer.context = context.getApplicationContext();
    }

    /**
     * Null until init has run.
     */
    public static Context getContext() {
        return context;
    }
}
