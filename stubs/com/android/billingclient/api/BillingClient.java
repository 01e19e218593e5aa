/*
 * Stand-in for Google Play Billing Library 1.x com.android.billingclient.api.BillingClient (no
 * registry serves 1.x; later versions have another API). No store is reached. startConnection
 * always succeeds (OK); every asynchronous answer is posted on the main looper.
 *
 * It answers UNPAID, as a store that cannot be reached over the network would:
 * - queryPurchases: OK with an empty list (nothing owned);
 * - launchBillingFlow: onPurchasesUpdated(SERVICE_UNAVAILABLE, null) ("network connection is down");
 * - querySkuDetailsAsync: SERVICE_UNAVAILABLE, null;
 * - consumeAsync of a token that is not owned: ITEM_NOT_OWNED.
 *
 * Test hooks (static, state shared by all clients; call reset() in @Before):
 * - addOwnedPurchase(skuType, purchase): queryPurchases(skuType) lists it until it is consumed
 *   (consumeAsync of its token answers OK and removes it).
 * - approvePurchase(purchase): the next purchase flow for purchase.getSku() answers OK with it,
 *   after which it is owned under the flow's type.
 * - setSkuDetails(details...): querySkuDetailsAsync answers OK with those whose SKU and type were
 *   asked for.
 * Purchases are whatever the test built with new Purchase(json, signature); the stand-in signs
 * nothing and holds no key, so the app's own signature check decides what is valid.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponse {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    private static final Map<String, List<Purchase>> owned = new HashMap<>();
    private static final Map<String, Purchase> approved = new HashMap<>();
    private static List<SkuDetails> skuDetails;

    public static void reset() {
        owned.clear();
        approved.clear();
        skuDetails = null;
    }

    public static void addOwnedPurchase(@SkuType String skuType, Purchase purchase) {
        ownedList(skuType).add(purchase);
    }

    public static void approvePurchase(Purchase purchase) {
        approved.put(purchase.getSku(), purchase);
    }

    public static void setSkuDetails(SkuDetails... details) {
        skuDetails = new ArrayList<>(Arrays.asList(details));
    }

    private static List<Purchase> ownedList(String skuType) {
        List<Purchase> list = owned.get(skuType);
        if (list == null) {
            list = new ArrayList<>();
            owned.put(skuType, list);
        }
        return list;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored and build accepts a null listener. The library's build throws
     * IllegalArgumentException without a context or a listener.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public int isFeatureSupported(@FeatureType String feature) {
        if (!ready) {
            return BillingResponse.SERVICE_DISCONNECTED;
        }
        return FeatureType.SUBSCRIPTIONS.equals(feature)
                ? BillingResponse.OK : BillingResponse.FEATURE_NOT_SUPPORTED;
    }

    public Purchase.PurchasesResult queryPurchases(@SkuType String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED, null);
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<>(ownedList(skuType)));
    }

    /**
     * Runs without a connection and ignores oldSku here. The library answers SERVICE_DISCONNECTED
     * when the client is not ready.
     */
    public int launchBillingFlow(Activity activity, final BillingFlowParams params) {
        final Purchase purchase = approved.remove(params.sku);
        final int code = purchase != null ? BillingResponse.OK : BillingResponse.SERVICE_UNAVAILABLE;
        if (purchase != null) {
            ownedList(params.skuType).add(purchase);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPurchasesUpdated(code,
                            purchase != null ? new ArrayList<>(Arrays.asList(purchase)) : null);
                }
            }
        });
        return BillingResponse.OK;
    }

    /**
     * Answers without a connection here. The library answers SERVICE_DISCONNECTED when not ready.
     */
    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> found = new ArrayList<>();
        if (skuDetails != null) {
            for (SkuDetails details : skuDetails) {
                if (params.skusList.contains(details.getSku()) && details.type.equals(params.skuType)) {
                    found.add(details);
                }
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (skuDetails == null) {
                    responseListener.onSkuDetailsResponse(BillingResponse.SERVICE_UNAVAILABLE, null);
                } else {
                    responseListener.onSkuDetailsResponse(BillingResponse.OK, found);
                }
            }
        });
    }

    /**
     * Consumes without a connection here. The library answers SERVICE_DISCONNECTED when not ready.
     */
    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener consumeListener) {
        int code = BillingResponse.ITEM_NOT_OWNED;
        for (List<Purchase> list : owned.values()) {
            for (Purchase p : list) {
                if (p.getPurchaseToken().equals(purchaseToken)) {
                    list.remove(p);
                    code = BillingResponse.OK;
                    break;
                }
            }
        }
        final int response = code;
        handler.post(new Runnable() {
            @Override
            public void run() {
                consumeListener.onConsumeResponse(response, purchaseToken);
            }
        });
    }
}
