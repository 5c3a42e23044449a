/*
 * Stand-in for Facebook's FacebookSdk. The stand-in AppEventsLogger always writes to the log, so
 * these settings change nothing here.
 */
package com.facebook;

public class FacebookSdk {
    public static void setIsDebugEnabled(boolean enabled) {
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
    }
}
