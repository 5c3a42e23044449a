package com.dalrolio.ufcgp;

import com.ralrevia.luaext.EventPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/**
 * Plays the game's Lua engine: starts MainActivity, prints every event that reaches the Lua side
 * and makes a few calls through EventPlugin; the stand-ins' log lines are printed too. Run it with: mvn -B test -Dtest=LuaHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class LuaHostExample {
    private static void call(String name, Object... args) {
        System.out.println("lua> " + name + Arrays.toString(args) + " -> " + Arrays.toString(EventPlugin.Call(name, args)));
    }

    @Test
    public void run() {
        ShadowLog.stream = System.out;
        Robolectric.setupActivity(MainActivity.class);
        EventPlugin.SetListener(new EventPlugin.Listener() {
            @Override
            public void OnEvent(String name, Object[] args) {
                System.out.println("lua< event " + name + Arrays.toString(args));
            }
        });
        call("SDK_GetFirebaseToken");
        call("SDK_AdvertisingId");
        call("SDK_Show_AIHelp", "player", "42");
        call("Adjust_TrackEvent_Revenue", "order-1", "USD", 0.99, "6xatpb");
        call("GooglePlay_Init");
        call("SDK_Logout");
    }
}
