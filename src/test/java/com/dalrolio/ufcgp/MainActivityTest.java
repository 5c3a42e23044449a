/*
 * Checks that a started MainActivity carries the app's package name and answers EventPlugin calls:
 * SDK_GetFirebaseToken returns one value, and a name with no handler returns an empty array
 * instead of throwing.
 */
package com.dalrolio.ufcgp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ralrevia.luaext.EventPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startedActivityAnswersCallsThroughEventPlugin() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals("com.dalrolio.ufcgp", activity.getPackageName());
        assertEquals(1, EventPlugin.Call("SDK_GetFirebaseToken").length);
        assertArrayEquals(new Object[0], EventPlugin.Call("No_Such_Handler"));
    }
}
