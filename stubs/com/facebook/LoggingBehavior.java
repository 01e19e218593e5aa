// Stand-in for the Facebook core SDK (com.facebook.LoggingBehavior): only the value the SDK uses.
package com.facebook;

public enum LoggingBehavior {
    APP_EVENTS
}
