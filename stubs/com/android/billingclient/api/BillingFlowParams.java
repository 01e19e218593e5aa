/*
 * Stand-in for Google Play Billing Library 1.x com.android.billingclient.api.BillingFlowParams:
 * the SKU, its type and the SKU it replaces, read by the BillingClient stand-in.
 */
package com.android.billingclient.api;

public class BillingFlowParams {
    String sku;
    String skuType;
    String oldSku;

    private BillingFlowParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        private Builder() {
        }

        public Builder setSku(String sku) {
            params.sku = sku;
            return this;
        }

        public Builder setType(@BillingClient.SkuType String type) {
            params.skuType = type;
            return this;
        }

        public Builder setOldSku(String oldSku) {
            params.oldSku = oldSku;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
