package com.ralrevia.googleplayutil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** What a query of the billing service found: the owned purchases and the products' details. */
public class Inventory {
    final List<Purchase> purchases = new ArrayList<Purchase>();
    final Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();

    public List<Purchase> getAllPurchases() {
        return purchases;
    }

    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }
}
