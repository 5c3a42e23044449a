/*
 * Stand-in for Facebook's LoggingBehavior.
 */
package com.facebook;

public enum LoggingBehavior {
    APP_EVENTS
}
