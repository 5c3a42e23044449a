package com.dalrolio.ufcgp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.android.vending.billing.BillingStore;
import com.ralrevia.luaext.EventPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/**
 * Plays the game's Lua engine: starts MainActivity, prints every event that reaches the Lua side
 * and makes a few calls through EventPlugin; the stand-ins' log lines are printed too. Run it with: mvn -B test -Dtest=LuaHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class LuaHostExample {
    /**
     * Prints name[args] followed by the array that EventPlugin.Call returned, so a call with no
     * handler shows an empty array.
     */
    private static void call(String name, Object... args) {
        System.out.println("lua> " + name + Arrays.toString(args) + " -> " + Arrays.toString(EventPlugin.Call(name, args)));
    }

    @Test
    public void run() throws Exception {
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
        // Arguments are order id, currency, revenue and event token, the order SdkPluginsTest
        // reads back from the Adjust log.
        call("Adjust_TrackEvent_Revenue", "order-1", "USD", 0.99, "6xatpb");
        // the device's part: the stand-in Play Store, unpaid, with two products
        Application app = RuntimeEnvironment.getApplication();
        BillingStore store = new BillingStore(app);
        store.addProduct("gem", "0.99", "USD", "Gems");
        store.addProduct("coin", "1.50", "EUR", "Coins");
        String bind = "com.android.vending.billing.InAppBillingService.BIND";
        ComponentName service = new ComponentName("com.android.vending", "Billing");
        // Robolectric needs all three steps: the bind intent mapped to the store as its binder,
        // the service registered with the package manager, and a filter for the bind action, so a
        // service lookup by that intent resolves.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(bind).setPackage("com.android.vending"), service, store);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(bind));
        call("GooglePlay_Init");
        // Idling the main looper lets posted work, such as the service connection, run before
        // RunCalls, so GetSkuDetail follows a finished init.
        shadowOf(Looper.getMainLooper()).idle();
        EventPlugin.RunCalls();
        call("GooglePlay_GetSkuDetail", "gem");
        call("SDK_Logout");
    }
}
