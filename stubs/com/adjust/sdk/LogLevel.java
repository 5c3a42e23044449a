/* Stand-in for Adjust's LogLevel, with the one level that the plug-in sets. */
package com.adjust.sdk;

public enum LogLevel {
    SUPRESS
}
