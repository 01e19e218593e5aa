/*
 * Stand-in for Google Play Billing Library 1.x com.android.billingclient.api.SkuDetails: the
 * store's JSON for one SKU, read for "productId" and "type".
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String sku;
    final String type;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        JSONObject json = new JSONObject(jsonSkuDetails);
        sku = json.optString("productId");
        type = json.optString("type");
    }

    public String getSku() {
        return sku;
    }
}
