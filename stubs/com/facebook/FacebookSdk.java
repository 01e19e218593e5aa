// Stand-in for the Facebook core SDK (com.facebook.FacebookSdk): keeps the logging behaviours that
// were turned on.
package com.facebook;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public final class FacebookSdk {
    private static final Set<LoggingBehavior> loggingBehaviors =
            Collections.synchronizedSet(EnumSet.noneOf(LoggingBehavior.class));

    private FacebookSdk() {
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        loggingBehaviors.add(behavior);
    }

    /**
     * Ignores debug mode, which the SDK also requires.
     */
    public static boolean isLoggingBehaviorEnabled(LoggingBehavior behavior) {
        return loggingBehaviors.contains(behavior);
    }
}
