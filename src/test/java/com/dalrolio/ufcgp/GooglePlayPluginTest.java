/*
 * Robolectric tests of the Google Play billing calls made through EventPlugin, run against
 * BillingStore, which is bound as the service for the billing intent and given products and owned
 * purchases. start builds MainActivity, records every event sent to Lua and calls GooglePlay_Init,
 * then idles the main looper so binding and setup finish. Inventory and consume calls end on a
 * worker thread and post back, so call keeps idling the looper and running the engine's queued
 * calls until a new event arrives. Purchases still queued from earlier tests are consumed first in
 * startDrained.
 */
package com.dalrolio.ufcgp;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.android.vending.billing.BillingStore;
import com.ralrevia.googleplay.GooglePlayPlugin;
import com.ralrevia.googleplayutil.IabResult;
import com.ralrevia.googleplayutil.Inventory;
import com.ralrevia.googleplayutil.Purchase;
import com.ralrevia.luaext.EventPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayPluginTest {
    /**
     * The same action IabHelper.startSetup looks up.
     */
    private static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";
    /** 256 zero bytes: not a signature of the game's key. */
    private static final String BAD_SIGNATURE = "A".repeat(342) + "==";
    /**
     * Expected end of a failure event whose purchase data failed the signature check.
     */
    private static final String BAD = "signature verification failed (response 6)]";
    private static final String FAIL = "Dist_PurchaseFail[Error purchasing: ";
    /**
     * A success result handed straight to the plug-in's listeners.
     */
    private static final IabResult OK = new IabResult(0, "ok");
    private final Application app = RuntimeEnvironment.getApplication();
    private final BillingStore store = new BillingStore(app);
    private final List<String> events = new ArrayList<String>();
    /**
     * Arguments of the last PurchaseSuccess event: sku, payload, purchase JSON and signature, in
     * the order offered builds them.
     */
    private Object[] offer;
    private ActivityController<MainActivity> controller;

    /** Starts MainActivity, with the store on the device or not, and inits billing. */
    private void start(boolean withStore) throws Exception {
        EventPlugin.RunCalls();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        EventPlugin.SetListener(new EventPlugin.Listener() {
            public void OnEvent(String name, Object[] args) {
                events.add(name + Arrays.toString(args));
                offer = name.endsWith("PurchaseSuccess") ? args : offer;
            }
        });
        if (withStore) {
            store.addProduct("gem", "0.99", "USD", "Gems");
            store.addProduct("coin", "1.50", "EUR", "Coins");
            ComponentName service = new ComponentName("com.android.vending", "Billing");
            // Answering the billing intent with the store and giving the service an intent filter
            // lets the lookup in IabHelper.startSetup find it; without them setup fails with
            // response 3, as the init test expects.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(BIND).setPackage("com.android.vending"), service, store);
            shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
            shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(BIND));
        }
        EventPlugin.Call("GooglePlay_Init");
        // Idling runs the service connection callback and the setup listener posted to the main
        // looper.
        shadowOf(Looper.getMainLooper()).idle();
        EventPlugin.RunCalls();
    }

    /** Starts with the store and consumes the purchases that other tests left queued. */
    private void startDrained() throws Exception {
        start(true);
        // Each offered purchase is made owned in the store before ConsumeItem, so its consume can
        // succeed; the loop goes on while a consume brings a new PurchaseSuccess that sets offer
        // again.
        EventPlugin.Call("GooglePlay_IgnoreConsumeItem");
        while (offer != null) {
            store.addOwnedPurchase((String) offer[2], (String) offer[3]);
            offer = null;
            call("GooglePlay_ConsumeItem");
        }
        events.clear();
    }

    /** Makes the call, then idles the main looper and runs the engine's calls until an event comes. */
    private void call(String name, Object... args) throws InterruptedException {
        int before = events.size();
        EventPlugin.Call(name, args);
        // Polls at most 500 times, 10 ms apart, about five seconds, and stops at the first new
        // event.
        for (int i = 0; i < 500 && events.size() == before; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            EventPlugin.RunCalls();
        }
    }

    private static String json(String id) {
        // Every id gives the sku gem; only payload and token differ.
        return "{\"productId\":\"gem\",\"developerPayload\":\"pay-" + id + "\",\"purchaseToken\":\"tok-" + id + "\"}";
    }

    private static String offered(String event, String id) {
        return event + asList("gem", "pay-" + id, json(id), "sig-" + id);
    }

    private static void bought(String id) throws Exception {
        // Calls the plug-in's purchase listener directly with a success, so the signature check is
        // not involved.
        GooglePlayPlugin.mPurchaseFinishedListener.onIabPurchaseFinished(OK, new Purchase(json(id), "sig-" + id));
    }

    /** Answers the purchase screen as the device does. */
    private void answer(int resultCode, int response, String signature) {
        // 10001 is the request code the purchase test sees on the purchase screen.
        controller.get().onActivityResult(10001, resultCode, new Intent().putExtra("RESPONSE_CODE", response)
                .putExtra("INAPP_PURCHASE_DATA", json("a")).putExtra("INAPP_DATA_SIGNATURE", signature));
        EventPlugin.RunCalls();
    }

    @Test
    public void init() throws Exception {
        start(false);
        // With no store on the device, init fails with response 3.
        assertEquals(asList("Dist_GooglePlayInitFail[Problem setting up in-app billing: billing unavailable (response 3)]"), events);
        events.clear();
        start(true);
        assertEquals(asList(), events);
        // With the store, init sends no event and binds exactly one connection.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void purchase() throws Exception {
        start(true);
        EventPlugin.Call("GooglePlay_Purchase", "gem", "order-1");
        ShadowActivity.IntentSenderRequest request = shadowOf(controller.get()).getLastIntentSenderRequest();
        assertEquals(10001, request.requestCode);
        // Sending the request starts the store screen, whose extras carry the sku and the payload.
        request.send();
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals("gem", screen.getStringExtra("productId"));
        assertEquals("order-1", screen.getStringExtra("developerPayload"));
        // A cancelled screen gives response 1 even though the response is 0, RESULT_OK with 7
        // passes 7 on, and an unknown sku already fails at the buy intent with 4.
        answer(Activity.RESULT_CANCELED, 0, null);
        answer(Activity.RESULT_OK, 7, null);
        EventPlugin.Call("GooglePlay_Purchase", "nope", "order-2");
        assertEquals(asList(FAIL + "user canceled (response 1)]", FAIL + "item already owned (response 7)]",
                FAIL + "item unavailable (response 4)]"), events);
    }

    @Test
    public void purchaseWithBadSignature() throws Exception {
        start(true);
        EventPlugin.Call("GooglePlay_Purchase", "gem", "pay-a");
        // A wrong signature and a missing one both end as a verification failure.
        answer(Activity.RESULT_OK, 0, BAD_SIGNATURE);
        answer(Activity.RESULT_OK, 0, null);
        assertEquals(asList(FAIL + BAD, FAIL + BAD), events);
    }

    @Test
    public void checkConsumableItems() throws Exception {
        startDrained();
        // With nothing owned the check sends Dist_SuccessWithNothing; once a badly signed purchase
        // is owned, the inventory query fails verification, and an inventory handed straight to
        // the listener sends a make-up success for b.
        call("GooglePlay_CheckConsumableItems");
        store.addOwnedPurchase(json("a"), BAD_SIGNATURE);
        call("GooglePlay_CheckConsumableItems");
        Inventory inventory = new Inventory();
        inventory.getAllPurchases().add(new Purchase(json("b"), "sig-b"));
        GooglePlayPlugin.mGotInventoryListener.onQueryInventoryFinished(OK, inventory);
        EventPlugin.RunCalls();
        assertEquals(asList("Dist_SuccessWithNothing[]", "Dist_CheckConsumableItemsFail[Failed to query inventory: " + BAD,
                offered("Dist_Make_Up_PurchaseSuccess", "b")), events);
    }

    @Test
    public void purchaseQueue() throws Exception {
        startDrained();
        bought("a");
        bought("b");
        EventPlugin.RunCalls();
        store.addOwnedPurchase(json("a"), "sig-a");
        call("GooglePlay_ConsumeItem");
        call("GooglePlay_ConsumeItem");
        bought("c");
        EventPlugin.Call("GooglePlay_IgnoreConsumeItem");
        call("GooglePlay_ConsumeItem");
        // The consume of b fails with response 8 since only a was made owned in the store, and b
        // is offered again.
        String fail = "Dist_ConsumeFail[Error while consuming: item not owned (response 8)]";
        String b = offered("Dist_PurchaseSuccess", "b");
        assertEquals(asList(offered("Dist_PurchaseSuccess", "a"), "Dist_ConsumeSuccess[pay-a]", b, fail, b,
                offered("Dist_PurchaseSuccess", "c"), fail, b), events);
    }

    @Test
    public void getSkuDetail() throws Exception {
        start(true);
        // The reply carries the store's JSON for a known sku and a single null for an unknown one.
        assertArrayEquals(new Object[] {"{\"productId\":\"gem\",\"type\":\"inapp\",\"price\":\"0.99\",\"price_currency_code\":\"USD\","
                + "\"title\":\"Gems\"}"}, EventPlugin.Call("GooglePlay_GetSkuDetail", "gem"));
        assertArrayEquals(new Object[] {null}, EventPlugin.Call("GooglePlay_GetSkuDetail", "nope"));
    }

    @Test
    public void queryProductsDetail() throws Exception {
        start(true);
        // The unknown sku is dropped, and each known one adds its sku, currency and price, in the
        // order of the request.
        call("SDK_IAP_QueryProductsDetail", "gem", "nope", "coin");
        assertEquals(asList("Dist_IAP_ProductsDetailGot[gem, USD, 0.99, coin, EUR, 1.50]"), events);
    }

    @Test
    public void destroy() throws Exception {
        start(true);
        // Destroying the activity reaches GooglePlayPlugin.OnDestroy, which is expected to unbind
        // exactly one connection.
        controller.destroy();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }
}
