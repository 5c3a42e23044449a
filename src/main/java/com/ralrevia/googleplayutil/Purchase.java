/*
 * Parses the purchase JSON once in the constructor and keeps the values read from it together with
 * the raw JSON and the signature; IabHelper builds one only after the signature check and reads
 * its token when consuming.
 */
package com.ralrevia.googleplayutil;

import org.json.JSONException;
import org.json.JSONObject;

/** An in-app purchase, from the purchase data JSON that the billing service returns and its signature. */
public class Purchase {
    private final String sku;
    private final String developerPayload;
    final String token;
    private final String originalJson;
    private final String signature;

    public Purchase(String json, String signature) throws JSONException {
        JSONObject o = new JSONObject(json);
        sku = o.optString("productId");
        developerPayload = o.optString("developerPayload");
        // Missing keys read as empty strings, and the token falls back from purchaseToken to
        // token.
        token = o.optString("purchaseToken", o.optString("token"));
        originalJson = json;
        this.signature = signature;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
