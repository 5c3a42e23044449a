/*
 * Stand-in for the Play Store's in-app billing service. It answers unpaid: its catalogue is filled by
 * whoever plays the store, it owns no purchase until a test adds one, and its buy intent opens a
 * purchase screen whose payment never happens here, so what comes back is the activity result.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class BillingStore extends IInAppBillingService.Stub {
    /** The action of the purchase screen that the buy intent opens. */
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
    private static final int OK = 0;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_UNAVAILABLE = 4;
    private static final int ITEM_NOT_OWNED = 8;

    private final Context context;
    /** Product id to its JSON. */
    private final Map<String, String> catalogue = new LinkedHashMap<String, String>();
    /** Purchase token to its product id, data and signature. */
    private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();

    public BillingStore(Context context) {
        this.context = context;
    }

    public void addProduct(String id, String price, String currency, String title) throws JSONException {
        catalogue.put(id, new JSONObject().put("productId", id).put("type", "inapp").put("price", price)
                .put("price_currency_code", currency).put("title", title).toString());
    }

    public void addOwnedPurchase(String json, String signature) throws JSONException {
        JSONObject o = new JSONObject(json);
        owned.put(o.optString("purchaseToken", o.optString("token")), new String[] {o.getString("productId"), json, signature});
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Only API version 3 with the inapp type is supported here; subs and other versions get
        // BILLING_UNAVAILABLE, whereas the Play Store also serves subscriptions.
        return apiVersion == 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        for (String id : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (catalogue.containsKey(id)) {
                details.add(catalogue.get(id));
            }
        }
        Bundle b = response(OK);
        b.putStringArrayList("DETAILS_LIST", details);
        return b;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        if (!catalogue.containsKey(sku)) {
            return response(ITEM_UNAVAILABLE);
        }
        Intent screen = new Intent(ACTION_PURCHASE).putExtra("productId", sku).putExtra("developerPayload", developerPayload);
        Bundle b = response(OK);
        b.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return b;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        // Type and continuation token are ignored and no continuation token is returned, so every
        // owned purchase comes back in one answer; the Play Store filters by type and may page.
        ArrayList<String> items = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (String[] p : owned.values()) {
            items.add(p[0]);
            data.add(p[1]);
            signatures.add(p[2]);
        }
        Bundle b = response(OK);
        b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return b;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) == null ? ITEM_NOT_OWNED : OK;
    }

    private static Bundle response(int code) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", code);
        return b;
    }
}
