/*
 * Reads productId, price and price_currency_code from the product JSON and keeps the raw JSON,
 * which IabHelper keys by sku and returns from getSkuDetailJson.
 */
package com.ralrevia.googleplayutil;

import org.json.JSONException;
import org.json.JSONObject;

/** A product's details, from the product JSON that the billing service returns. */
public class SkuDetails {
    final String sku;
    private final String price;
    private final String priceCurrencyCode;
    final String json;

    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        // Absent keys become empty strings.
        sku = o.optString("productId");
        price = o.optString("price");
        priceCurrencyCode = o.optString("price_currency_code");
        this.json = json;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }
}
