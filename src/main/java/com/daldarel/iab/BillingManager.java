/*
 * Wraps a Play Billing client bound to one Activity: it connects on construction, then notifies
 * the setup listener and queries in-app purchases once setup returns OK. Every later request goes
 * through executeServiceRequest, which posts the request to the main looper when connected, or
 * reconnects first and runs it only if that setup succeeds. Purchase results arrive in
 * onPurchasesUpdated, where each purchase's signature is checked against the public key before the
 * finish listener hears of it, and a SKU registered by launchInappPurchaseFlowAndConsume is
 * consumed. Consumption is deduplicated by purchase token through a shared map, and the query
 * methods report through small callback interfaces with response codes turned into short text.
 */
package com.daldarel.iab;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.daldarel.Sdk;
import com.daldarel.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingManager implements PurchasesUpdatedListener {


    /**
     * Created in the constructor with this object as its purchase listener; destroy sets it to
     * null, but only when it was ready at that moment.
     */
    private BillingClient mBillingClient;

    private static final String TAG = "BillingManager";
    /**
     * Key handed to Security.verifyPurchase for every signature check; the constructor rejects
     * null or empty values before anything else is set up.
     */
    private String base64PublicKey;


    private final Activity mActivity;

    /** SKU and callback of a purchase that is consumed right after it succeeds */
    private ConsumeFinishCallback toConsumeListener;
    /**
     * Both pending-consume fields are cleared at the end of every onPurchasesUpdated call,
     * whatever the outcome, so a registered consume lasts for one purchase update only.
     */
    private String toConsumeSku;




    /**
     * Requests posted here run later on the UI thread when the service is already connected; when
     * a reconnect is needed they run from the setup callback instead.
     */
    private Handler mUIHandler = new Handler(Looper.getMainLooper());

    /**
     * Set true only when setup returns OK and false on disconnect; executeServiceRequest reads it
     * to choose between posting the request and reconnecting first.
     */
    private boolean mIsServiceConnected;
    private final BillingSetupListener mBillingSetupListener;
    private PurchaseFinishListener mPurchaseFinishListener;

    /**
     * Stays -1, the same value as BILLING_MANAGER_NOT_INITIALIZED, until the first setup finishes;
     * afterwards it holds the latest setup response code, whether OK or not.
     */
    private int mBillingClientResponseCode = -1;

    public static final int BILLING_MANAGER_NOT_INITIALIZED = -1;

    /**
     * Throws a RuntimeException for a null or empty key before the client is built. The setup
     * listener parameter shadows the field of the same name; the success runnable reads the
     * parameter, which is the same reference.
     */
    public BillingManager(Activity activity, String base64PublicKey, final BillingSetupListener mBillingSetupListener) {
        Logger.log(Sdk.LOG_IAB, TAG, "Creating Billing client.");
        if (base64PublicKey == null || base64PublicKey.equals("")) {
            throw new RuntimeException("Please update your app's public key at: BASE_64_ENCODED_PUBLIC_KEY");
        }
        this.base64PublicKey = base64PublicKey;

        mActivity = activity;
        this.mBillingSetupListener = mBillingSetupListener;
        mBillingClient = BillingClient.newBuilder(mActivity)
                .setListener(this).build();
        Logger.log(Sdk.LOG_IAB, TAG, "Starting setup.");

        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                // Notifying the listener that billing client is ready
                if (mBillingSetupListener != null) {
                    mBillingSetupListener.onBillingClientSetupFinished();
                }

                Logger.log(Sdk.LOG_IAB, TAG, "Setup successful. Querying inventory.");
                // The result is discarded because no callback is given, but the query still
                // consumes any purchase whose signature check fails.
                queryInAppPurchases(null);

            }
        });


    }


    public void setPurchaseFinishListener(PurchaseFinishListener listener) {
        this.mPurchaseFinishListener = listener;
    }

    /**
     * executeOnSuccess runs only when setup returns OK; for any other code it is dropped and only
     * the stored response code changes.
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int billingResponseCode) {
                Logger.log(Sdk.LOG_IAB, TAG, "Setup finished. Response code: " + billingResponseCode);

                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
                // Stored after the runnable has run, so inside executeOnSuccess
                // getBillingClientResponseCode still returns the previous value, which is -1 on
                // the first setup.
                mBillingClientResponseCode = billingResponseCode;
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only the flag is cleared here; the next request through executeServiceRequest
                // starts a new connection.
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * When connected, the runnable is posted rather than run inline, so it executes after the
     * caller returns; otherwise it becomes the success action of a fresh connection.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            mUIHandler.post(runnable);
        } else {
            startServiceConnection(runnable);
        }
    }

    /**
     * If the client is not ready, the client is kept and no connection is ended.
     */
    public void destroy() {
        Logger.log(Sdk.LOG_IAB, TAG, "Destroying the manager.");

        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    /**
     * For OK, each purchase is handled on its own, so an update with two purchases gives two
     * listener calls. For any other code a single failure is reported with that code and its text;
     * for example USER_CANCELED becomes onPurchaseFail(USER_CANCELED, "user cancelled").
     */
    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {


        if (responseCode == BillingClient.BillingResponse.OK) {
            for (Purchase purchase : purchases) {

                if (validatePurchase(purchase)) {

                    // The pending fields are cleared after the first match, so at most one
                    // purchase of the registered SKU per update is consumed; consumption starts
                    // before the finish listener is told of success, and its result comes back
                    // later through the ConsumeFinishCallback.
                    if (toConsumeSku != null) {
                        if (purchase.getSku().equals(toConsumeSku)) {
                            consumeAsync(purchase, toConsumeListener);
                            toConsumeSku = null;
                            toConsumeListener = null;
                        }
                    }
                    Logger.log(Sdk.LOG_IAB, TAG, "purchase success : " + purchase.toString());
                    if (mPurchaseFinishListener != null) {
                        mPurchaseFinishListener.onPurchaseSuccess(purchase);
                    }
                } else {

                    // Signature failures are reported with ERROR and the fixed message "validate
                    // fail" rather than the OK code the update carried.
                    Logger.logWarning(TAG, "purchase fail : " + billingResponseCodeStr(responseCode));
                    if (mPurchaseFinishListener != null) {
                        mPurchaseFinishListener.onPurchaseFail(BillingClient.BillingResponse.ERROR, "validate fail");
                    }
                }

            }
        } else {
            Logger.logWarning(TAG, "purchase fail : " + billingResponseCodeStr(responseCode));
            if (mPurchaseFinishListener != null) {
                mPurchaseFinishListener.onPurchaseFail(responseCode, billingResponseCodeStr(responseCode));
            }
        }
        // Cleared here as well, so a registered SKU that did not appear in this update, or an
        // update that failed, drops the pending consume.
        toConsumeListener = null;
        toConsumeSku = null;

    }

    /**
     * Start a purchase flow
     */
    private void launchPurchaseFlow(final String sku, final String oldSku, final @BillingClient.SkuType String itemType) {

        // The flow is launched from the request runnable; if a reconnect is needed and its setup
        // fails, nothing is launched. The outcome arrives later in onPurchasesUpdated, not here.
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                Logger.log(Sdk.LOG_IAB, TAG, "Launching in-app purchase flow. Replace old SKU? " + (oldSku != null));

                // oldSku is null for every caller except the subscription update, which asks
                // billing to replace that existing subscription with the new SKU.
                BillingFlowParams purchaseParams = BillingFlowParams.newBuilder().setSku(sku).setType(itemType)
                        .setOldSku(oldSku).build();

                mBillingClient.launchBillingFlow(mActivity, purchaseParams);
            }
        });

    }

    /**
     * Nothing is registered for consumption, so a bought item stays owned.
     */
    public void launchInappPurchaseFlow(String sku) {
        launchPurchaseFlow(sku, null, BillingClient.SkuType.INAPP);
    }

    /**
     * The SKU and callback are stored before the flow starts; a second call before the update
     * arrives replaces the first pair.
     */
    public void launchInappPurchaseFlowAndConsume(String sku, ConsumeFinishCallback callback) {
        toConsumeSku = sku;
        toConsumeListener = callback;
        launchPurchaseFlow(sku, null, BillingClient.SkuType.INAPP);
    }

    public void launchSubsPurchaseFlow(String sku) {
        launchPurchaseFlow(sku, null, BillingClient.SkuType.SUBS);
    }

    /**
     * Replaces the subscription oldSku with sku through the same flow as a new purchase.
     */
    public void launchSubsUpdatePurchaseFlow(final String sku, final String oldSku) {
        launchPurchaseFlow(sku, oldSku, BillingClient.SkuType.SUBS);
    }

    public Context getContext() {
        return mActivity;
    }


    /**
     * Returns the billing response code, with OK meaning supported; it calls the client directly
     * without going through executeServiceRequest.
     */
    public int isFeatureSupported(@BillingClient.FeatureType String feature) {
        return mBillingClient.isFeatureSupported(feature);
    }

    /**
     * Wraps the single SKU in a one-element list and queries it like the list variant; with a null
     * callback the response is ignored.
     */
    public void querySkuDetailAsync(@BillingClient.SkuType final String itemType, final String skuId, final QuerySkuDetailCallback callback) {

        final List<String> skuList = new ArrayList<>();
        skuList.add(skuId);
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // Query the SKU details async
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(itemType);
                mBillingClient.querySkuDetailsAsync(params.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(int responseCode,
                                                             List<SkuDetails> skuDetailsList) {

                                if (callback != null) {

                                    if (responseCode == BillingClient.BillingResponse.OK) {

                                        // Only element 0 of the returned list reaches the
                                        // callback.
                                        callback.onSuccess(skuDetailsList.get(0));
                                    } else {
                                        callback.onFail(responseCode, billingResponseCodeStr(responseCode));

                                    }

                                }
                            }
                        });
            }
        });

    }

    /**
     * The caller's list is passed to the query as it is, and on OK the whole returned list reaches
     * the callback.
     */
    public void querySkuDetailListAsync(@BillingClient.SkuType final String itemType, final List<String> skuList, final QuerySkuDetailListCallback callback) {

        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // Query the SKU details async
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(itemType);
                mBillingClient.querySkuDetailsAsync(params.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(int responseCode,
                                                             List<SkuDetails> skuDetailsList) {

                                if (callback != null) {

                                    if (responseCode == BillingClient.BillingResponse.OK) {
                                        callback.onSuccess(skuDetailsList);
                                    } else {
                                        callback.onFail(responseCode, billingResponseCodeStr(responseCode));

                                    }

                                }
                            }
                        });
            }
        });

    }

    /**
     * Holds the information of which purchases are scheduled to be consumed, keyed by
     * purchase token, so that the same token is consumed only once
     */
    private Map<String, Purchase> cachedConsumingTokenToPurchase = new HashMap<>();

    /**
     * onFail receives the response code, its text and the purchase that failed to consume, so a
     * caller sharing one callback can tell purchases apart.
     */
    public interface ConsumeFinishCallback {
        void onSuccess(Purchase purchase);

        void onFail(int resultCode, String message, Purchase purchase);
    }

    /**
     * Start consuming a Inapp purchase
     */
    public void consumeAsync(final Purchase purchase, final ConsumeFinishCallback callback) {

        // When the token is already pending, the call returns at once and the callback is not
        // invoked. Otherwise the token is recorded before the request is sent.
        if (cachedConsumingTokenToPurchase.containsKey(purchase.getPurchaseToken())) {
            Logger.log(Sdk.LOG_IAB, TAG, "Token was already scheduled to be consumed - skipping...");

            return;
        }
        cachedConsumingTokenToPurchase.put(purchase.getPurchaseToken(), purchase);

        // Generating Consume Response listener
        final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
            /**
             * Handle a callback that purchases were consumed.
             */
            @Override
            public void onConsumeResponse(int responseCode, String outToken) {

                // The entry is removed by the token the response reports, after both success and
                // failure, so the same token can be submitted again later.
                cachedConsumingTokenToPurchase.remove(outToken);
                if (responseCode == BillingClient.BillingResponse.OK) {
                    Logger.log(Sdk.LOG_IAB, TAG, "Token was already scheduled to be consumed - skipping...");
                    if (callback != null) {
                        callback.onSuccess(purchase);
                    }
                } else {
                    Logger.log(Sdk.LOG_IAB, TAG, "Token was already scheduled to be consumed - skipping...");
                    if (callback != null) {
                        // Failure passes the code, its text from billingResponseCodeStr and the
                        // original purchase.
                        callback.onFail(responseCode, billingResponseCodeStr(responseCode), purchase);
                    }
                }


            }
        };

        // Creating a runnable from the request to use it inside our connection retry policy below
        executeServiceRequest(new Runnable() {
            // When a reconnect is needed, this runs only if that setup returns OK; otherwise the
            // token stays recorded and later calls with it return early.
            @Override
            public void run() {
                // Consume the purchase async
                mBillingClient.consumeAsync(purchase.getPurchaseToken(), onConsumeListener);
            }
        });

    }

    /**
     * Returns -1 before the first setup completes; after that it returns the code of the most
     * recent setup.
     */
    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }

    /**
     * Checks if subscriptions are supported for current client
     */
    public boolean areSubscriptionsSupported() {
        // Called directly on the client; querySubsPurchases calls it inside its own request
        // runnable. Codes other than OK are logged and reported as false.
        int responseCode = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (responseCode != BillingClient.BillingResponse.OK) {
            Logger.log(Sdk.LOG_IAB, TAG, "areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == BillingClient.BillingResponse.OK;
    }

    /**
     * Query purchases across various use cases and deliver the result in a formalized way through
     * a listener
     */
    public void queryInAppPurchases(final QueryPurchaseCallback callback) {

        // queryPurchases is called synchronously inside the runnable, and its duration is logged.
        // Purchases that pass the signature check are stored in the result by SKU; the others are
        // consumed with no callback and left out.
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                Purchase.PurchasesResult purchasesResult
                        = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                Logger.log(Sdk.LOG_IAB, TAG, "Querying inapp purchases elapsed time: "
                        + (System.currentTimeMillis() - time) + "ms");

                if (purchasesResult.getResponseCode() != BillingClient.BillingResponse.OK) {

                    Logger.log(Sdk.LOG_IAB, TAG, "query inApp purchase fail" + billingResponseCodeStr(purchasesResult.getResponseCode()));
                    if (callback != null) {
                        callback.onFail(purchasesResult.getResponseCode(), billingResponseCodeStr(purchasesResult.getResponseCode()));
                    }
                } else {
                    QueryResult result = new QueryResult(BillingClient.SkuType.INAPP);
                    for (Purchase p : purchasesResult.getPurchasesList()) {

                        if (validatePurchase(p)) {
                            result.putPurchase(p.getSku(), p);
                        } else {
                            // The token map keeps repeated queries from submitting the same
                            // consume twice while one is still pending.
                            consumeAsync(p, null);
                        }

                    }

                    Logger.log(Sdk.LOG_IAB, TAG, "query inApp purchase success");
                    if (callback != null) {
                        callback.onSuccess(result);
                    }

                }
            }
        });
    }

    /**
     * Checks subscription support first; when it is unsupported, the callback gets
     * FEATURE_NOT_SUPPORTED with "Sub is not supported". Otherwise it validates and consumes like
     * queryInAppPurchases, but for the SUBS type.
     */
    public void querySubsPurchases(final QueryPurchaseCallback callback) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // Query for subscriptions
                if (areSubscriptionsSupported()) {
                    long time = System.currentTimeMillis();
                    Purchase.PurchasesResult purchasesResult
                            = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    Logger.log(Sdk.LOG_IAB, TAG, "Querying subs purchases "
                            + " elapsed time: " + (System.currentTimeMillis() - time)
                            + "ms");

                    if (purchasesResult.getResponseCode() != BillingClient.BillingResponse.OK) {

                        Logger.log(Sdk.LOG_IAB, TAG, "query subs purchase fail" + billingResponseCodeStr(purchasesResult.getResponseCode()));
                        if (callback != null) {

                            callback.onFail(purchasesResult.getResponseCode(), billingResponseCodeStr(purchasesResult.getResponseCode()));
                        }
                    } else {
                        QueryResult result = new QueryResult(BillingClient.SkuType.SUBS);
                        for (Purchase p : purchasesResult.getPurchasesList()) {

                            if (validatePurchase(p)) {
                                result.putPurchase(p.getSku(), p);
                            } else {
                                consumeAsync(p, null);
                            }

                        }


                        Logger.log(Sdk.LOG_IAB, TAG, "query subs purchase success");
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onFail(BillingClient.BillingResponse.FEATURE_NOT_SUPPORTED, "Sub is not supported");
                    }
                }

            }
        });

    }


    /**
     * Reports true as soon as any owned purchase of the given type has a SKU equal to skuId; no
     * signature check is made. For example, with owned SKUs a and b and skuId b, it answers true
     * at the second purchase; with no match it answers false.
     */
    public void isHold(final String skuId, final @BillingClient.SkuType String type, final HoldQueryCallback callback) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {

                Purchase.PurchasesResult purchasesResult
                        = mBillingClient.queryPurchases(type);
                if (purchasesResult.getResponseCode() != BillingClient.BillingResponse.OK) {
                    if (callback != null) {
                        callback.onFail(purchasesResult.getResponseCode(), billingResponseCodeStr(purchasesResult.getResponseCode()));
                    }
                    return;
                }

                for (Purchase p : purchasesResult.getPurchasesList()) {

                    if (p.getSku().equals(skuId)) {
                        if (callback != null) {
                            callback.onSuccess(true);
                        }
                        return;
                    }

                }
                if (callback != null) {
                    callback.onSuccess(false);
                }


            }
        });
    }


    /**
     * Delegates to the client's own ready state, which can differ from mIsServiceConnected.
     */
    public boolean isReady() {

        return mBillingClient.isReady();
    }

    /**
     * Checks if the purchase is valid
     *
     * @param purchase Contains the information of a Purchase
     */
    private boolean validatePurchase(Purchase purchase) {
        // The signature over the purchase's original JSON is the only check made; a purchase
        // passes exactly when it verifies.
        if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
            Logger.log(Sdk.LOG_IAB, TAG, "purchase: " + purchase + " signature is bad. Skipping...");
            return false;
        }


        Logger.log(Sdk.LOG_IAB, TAG, "Got a verified purchase: " + purchase);

        return true;
    }

    /**
     * Verifies that the purchase was signed correctly for this developer's public key.
     */
    private boolean verifyValidSignature(String signedData, String signature) {
        // Delegates to Security.verifyPurchase with the stored key; an IOException from it is
        // logged and counts as an invalid signature.
        try {
            return Security.verifyPurchase(base64PublicKey, signedData, signature);
        } catch (IOException e) {
            Logger.logError(TAG, "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }


    /**
     * Maps billing response codes to short lowercase text for logs and failure callbacks; codes
     * not listed give an empty message.
     */
    private String billingResponseCodeStr(int code) {
        String responseCode;
        switch (code) {
            case BillingClient.BillingResponse.ERROR:
                responseCode = "error";
                break;
            case BillingClient.BillingResponse.DEVELOPER_ERROR:
                responseCode = "developer error";
                break;
            case BillingClient.BillingResponse.BILLING_UNAVAILABLE:
                responseCode = "billing unavailable";
                break;
            case BillingClient.BillingResponse.FEATURE_NOT_SUPPORTED:
                responseCode = "feature not support";
                break;
            case BillingClient.BillingResponse.ITEM_ALREADY_OWNED:
                responseCode = "item already owned";
                break;
            case BillingClient.BillingResponse.ITEM_NOT_OWNED:
                responseCode = "item not owned";
                break;
            case BillingClient.BillingResponse.SERVICE_DISCONNECTED:
                responseCode = "service disconnected";
                break;
            case BillingClient.BillingResponse.USER_CANCELED:
                responseCode = "user cancelled";
                break;
            case BillingClient.BillingResponse.OK:
                responseCode = "ok";
                break;
            case BillingClient.BillingResponse.ITEM_UNAVAILABLE:
                responseCode = "item unavailable";
                break;
            case BillingClient.BillingResponse.SERVICE_UNAVAILABLE:
                responseCode = "service unavailable";
                break;
            default:
                responseCode = "";
        }
        return responseCode;
    }


    /**
     * onPurchaseSuccess is called once per validated purchase in an update; onPurchaseFail
     * receives either the update's code or ERROR for a signature failure.
     */
    public interface PurchaseFinishListener {
        void onPurchaseSuccess(Purchase purchase);

        void onPurchaseFail(int resultCode, String message);
    }

    /**
     * Success delivers a QueryResult built from validated purchases only.
     */
    public interface QueryPurchaseCallback {
        void onSuccess(QueryResult result);

        void onFail(int resultCode, String message);
    }

    public interface QuerySkuDetailCallback {
        void onSuccess(SkuDetails skuDetails);

        void onFail(int resultCode, String message);
    }

    public interface QuerySkuDetailListCallback {
        void onSuccess(List<SkuDetails> skuDetailsList);

        void onFail(int resultCode, String message);
    }

    /**
     * onSuccess tells whether an owned purchase with the requested SKU exists; onFail carries the
     * query's response code.
     */
    public interface HoldQueryCallback {
        void onSuccess(boolean isHeld);

        void onFail(int resultCode, String message);
    }


    /**
     * Called only for the constructor's connection, when setup returns OK, before the initial
     * in-app purchase query is posted.
     */
    public interface BillingSetupListener {
        void onBillingClientSetupFinished();
    }
}
