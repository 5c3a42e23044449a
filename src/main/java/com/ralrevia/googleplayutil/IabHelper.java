/*
 * Binds to the Play Store's billing service in startSetup, and once the connection callback stores
 * the binder, makes purchase, inventory, consume and product-detail calls on it for in-app items.
 * A purchase takes two steps: launchPurchaseFlow stores the request code and listener, and the
 * activity must pass its result to handleActivityResult, which checks the signed data before
 * reporting it. The inventory and consume calls run the blocking binder calls on a new thread and
 * post the listener call to the main looper, while getSkuDetailJson blocks its caller. Every
 * outcome is an IabResult holding the service's response code or the local error code.
 */
package com.ralrevia.googleplayutil;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Talks to the Play Store's in-app billing service, version 3, over its binder interface. Purchases
 * are accepted only when their signature holds for the app's public key.
 */
public class IabHelper {
    /**
     * Response codes read from the service's RESPONSE_CODE; codes without a name here are still
     * handled as plain ints through MESSAGES.
     */
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    /** Messages of the response codes 0 to 8. */
    private static final String[] MESSAGES = {"ok", "user canceled", "service unavailable", "billing unavailable",
            "item unavailable", "developer error", "error", "item already owned", "item not owned"};
    /**
     * Every service call passes this version and the in-app item type.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String TAG = "IabHelper";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Context context;
    private final String base64PublicKey;
    /**
     * The async methods use it to call their listeners on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debugLogging;
    /**
     * Null until onServiceConnected runs, and again after a disconnect or dispose, so every call
     * that uses it requires setup to have finished successfully.
     */
    private IInAppBillingService service;
    private ServiceConnection connection;
    /**
     * Stored by launchPurchaseFlow; handleActivityResult answers only results carrying this code
     * while a listener is set.
     */
    private int requestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        this.context = context;
        this.base64PublicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    /** Binds to the billing service and reports whether it supports in-app billing. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // The intent is aimed at the Play Store package alone; if no service answers it, setup
        // fails at once with response 3, "billing unavailable", and nothing is bound.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        if (context.getPackageManager().queryIntentServices(intent, 0).isEmpty()) {
            listener.onIabSetupFinished(result(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE));
            return;
        }
        // Setup finishes only in this callback, which Android runs on the main thread once the
        // binder arrives; the result is whatever isBillingSupported answers, or the local error if
        // the call throws.
        connection = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                IabResult result;
                try {
                    result = result(service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP));
                } catch (RemoteException e) {
                    result = error(e);
                }
                debug("setup: " + result);
                listener.onIabSetupFinished(result);
            }

            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public void dispose() {
        // Unbinding only when a connection exists lets dispose run before setup or twice without
        // calling unbindService for nothing.
        if (connection != null) {
            context.unbindService(connection);
        }
        connection = null;
        service = null;
    }

    /** Opens the store's purchase screen for sku; its answer comes to handleActivityResult. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
            String payload) {
        try {
            // The returned bundle carries RESPONSE_CODE and, on success, BUY_INTENT; an unknown
            // sku gives a non-zero code that goes straight to the listener, as response 4 does for
            // an unknown product.
            Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, payload);
            int response = buy.getInt("RESPONSE_CODE");
            debug("buy intent for " + sku + ": " + response);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(result(response), null);
                return;
            }
            // Code and listener are stored only after a successful buy intent, so a failed attempt
            // leaves the previous pair in place.
            this.requestCode = requestCode;
            purchaseListener = listener;
            PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
            // The store screen's answer comes back through the activity's onActivityResult under
            // requestCode.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            listener.onIabPurchaseFinished(error(e), null);
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning false for other codes lets the caller pass every activity result here.
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        // A missing Intent counts as error 6, while a missing RESPONSE_CODE extra counts as 0, ok.
        int response = data == null ? BILLING_RESPONSE_RESULT_ERROR : data.getIntExtra("RESPONSE_CODE", 0);
        IabResult result;
        Purchase purchase = null;
        // The order decides the result: any resultCode other than RESULT_OK is reported as user
        // canceled whatever the response, then a non-zero response is reported as it is, and only
        // then is the signature checked; RESULT_OK with response 7 gives "item already owned".
        if (resultCode != Activity.RESULT_OK) {
            result = result(BILLING_RESPONSE_RESULT_USER_CANCELED);
        } else if (response != BILLING_RESPONSE_RESULT_OK) {
            result = result(response);
        } else {
            try {
                // A missing data or signature string makes verification fail inside
                // verifiedPurchase instead of throwing here.
                purchase = verifiedPurchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
                result = purchase == null ? verificationFailed() : result(response);
            } catch (JSONException e) {
                result = error(e);
            }
        }
        debug("purchase: " + result);
        purchaseListener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        // Purchases only, without product details.
        queryInventoryAsync(false, null, null, listener);
    }

    /** Fetches the owned in-app purchases and, when asked, the details of moreItemSkus. */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus, List<String> moreSubsSkus,
            final QueryInventoryFinishedListener listener) {
        // A new thread keeps the blocking binder calls off the caller's thread; the listener is
        // still called on the main thread.
        new Thread(new Runnable() {
            public void run() {
                final Inventory inv = new Inventory();
                IabResult result;
                try {
                    result = queryPurchases(inv);
                    // Details are fetched only after the purchase query succeeded, and their
                    // result replaces that success; on any failure the listener still gets the
                    // partly filled inventory.
                    if (result.isSuccess() && querySkuDetails) {
                        result = querySkuDetails(inv, moreItemSkus);
                    }
                } catch (RemoteException | JSONException e) {
                    result = error(e);
                }
                debug("inventory: " + result);
                final IabResult r = result;
                mainHandler.post(new Runnable() {
                    public void run() {
                        listener.onQueryInventoryFinished(r, inv);
                    }
                });
            }
        }).start();
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        new Thread(new Runnable() {
            public void run() {
                IabResult result;
                try {
                    // The response of consumePurchase for the purchase's token becomes the result
                    // as it is.
                    result = result(service.consumePurchase(API_VERSION, context.getPackageName(), purchase.token));
                } catch (RemoteException e) {
                    result = error(e);
                }
                debug("consume: " + result);
                final IabResult r = result;
                mainHandler.post(new Runnable() {
                    public void run() {
                        listener.onConsumeFinished(purchase, r);
                    }
                });
            }
        }).start();
    }

    /** The store's product JSON for sku, or null when it does not know it. */
    public String getSkuDetailJson(String sku) {
        // Runs the binder call on the caller's thread; an exception, a non-OK response or an sku
        // missing from the reply all leave the inventory without that sku, giving null.
        Inventory inv = new Inventory();
        try {
            querySkuDetails(inv, Collections.singletonList(sku));
        } catch (RemoteException | JSONException e) {
            return null;
        }
        SkuDetails details = inv.getSkuDetails(sku);
        return details == null ? null : details.json;
    }

    private IabResult queryPurchases(Inventory inv) throws RemoteException, JSONException {
        // Owned purchases come in pages: each reply may carry INAPP_CONTINUATION_TOKEN, which is
        // sent back until a reply comes without one.
        String continuationToken = null;
        do {
            Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, continuationToken);
            int response = owned.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return result(response);
            }
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // Data and signature lists are paired by index; one purchase failing verification ends
            // the whole query with that error, leaving the purchases added so far in inv.
            for (int i = 0; i < data.size(); i++) {
                Purchase purchase = verifiedPurchase(data.get(i), signatures.get(i));
                if (purchase == null) {
                    return verificationFailed();
                }
                inv.purchases.add(purchase);
            }
            continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (continuationToken != null);
        return result(BILLING_RESPONSE_RESULT_OK);
    }

    private IabResult querySkuDetails(Inventory inv, List<String> skus) throws RemoteException, JSONException {
        Bundle query = new Bundle();
        // putStringArrayList needs an ArrayList, so the list is copied into one.
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
        Bundle details = service.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, query);
        int response = details.getInt("RESPONSE_CODE");
        if (response != BILLING_RESPONSE_RESULT_OK) {
            return result(response);
        }
        // Only the entries in DETAILS_LIST are put into the map, keyed by their productId, so an
        // sku the reply leaves out has no details.
        for (String json : details.getStringArrayList("DETAILS_LIST")) {
            SkuDetails d = new SkuDetails(json);
            inv.skuDetails.put(d.sku, d);
        }
        return result(response);
    }

    /** The purchase when its signature holds for the public key (SHA1withRSA), else null. */
    private Purchase verifiedPurchase(String json, String signature) throws JSONException {
        // Any failure here, such as an undecodable key or signature, a null string or a signature
        // that does not match, gives false instead of an exception; only the Purchase constructor
        // below can throw.
        boolean verified;
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT))));
            sig.update(json.getBytes("UTF-8"));
            verified = sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            verified = false;
        }
        return verified ? new Purchase(json, signature) : null;
    }

    private static IabResult result(int response) {
        // Codes outside 0 to 8 get the message "error": 4 gives "item unavailable", 12 gives
        // "error".
        return new IabResult(response, response >= 0 && response < MESSAGES.length ? MESSAGES[response] : "error");
    }

    private static IabResult verificationFailed() {
        return new IabResult(BILLING_RESPONSE_RESULT_ERROR, "signature verification failed");
    }

    /**
     * Exceptions are reported with error code 6 and carry their own message.
     */
    private static IabResult error(Exception e) {
        return new IabResult(BILLING_RESPONSE_RESULT_ERROR, "billing service error: " + e.getMessage());
    }

    private void debug(String msg) {
        if (debugLogging) {
            Log.d(TAG, msg);
        }
    }
}
