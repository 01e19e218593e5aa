package com.daldarel.iab;

import com.android.billingclient.api.Purchase;

import java.util.HashMap;
import java.util.Map;

/**
 * The validly signed purchases of one SKU type ("inapp" or "subs") that a query found, by SKU.
 */
public class QueryResult {
    private final String type;
    private final Map<String, Purchase> purchases = new HashMap<>();

    public QueryResult(String type) {
        this.type = type;
    }

    public void putPurchase(String sku, Purchase purchase) {
        // A second purchase of the same SKU replaces the first.
        purchases.put(sku, purchase);
    }

    /** Purchases by SKU; empty when nothing of this type is owned. */
    public Map<String, Purchase> getPurchases() {
        // This is the live map, not a copy, so changes made through it show in this result.
        return purchases;
    }
}
