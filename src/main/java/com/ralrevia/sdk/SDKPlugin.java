/*
 * A static slot that MainActivity.onCreate fills with itself.
 */
package com.ralrevia.sdk;

import android.app.Activity;

public class SDKPlugin {
    public static Activity mainActivity;
}
