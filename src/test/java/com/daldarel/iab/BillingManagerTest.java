/*
 * Robolectric tests drive BillingManager against a BillingClient whose static store is reset
 * before each test. A fresh RSA key pair signs purchase JSON, and the base64 public key is handed
 * to the manager. Flipping a single bit in a signature gives a purchase that must fail validation.
 * Every listener and callback is a Recorder that appends to events, so each test asserts the exact
 * sequence of setup, purchase, query, hold and consume results after the main looper drains.
 */
package com.daldarel.iab;

import static com.android.billingclient.api.BillingClient.SkuType.INAPP;
import static com.android.billingclient.api.BillingClient.SkuType.SUBS;
import static java.util.Arrays.asList;
import static java.util.Collections.singletonMap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    /**
     * Collects strings, booleans, QueryResults and SkuDetails in callback order. Assertions
     * compare them by index or as a whole list.
     */
    private final List<Object> events = new ArrayList<>();
    private KeyPair keys;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Clears owned purchases, approvals and SKU details left in the static store by earlier
        // tests.
        BillingClient.reset();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A new key pair per test keeps signatures from one test from validating in another.
        generator.initialize(1024);
        keys = generator.generateKeyPair();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void setupConnectsAndEmptyKeyThrows() {
        BillingManager m = manager(key());
        assertEquals(asList("setup"), events);
        assertTrue(m.isReady());
        try {
            // A manager built with an empty key must throw before it can be used.
            new BillingManager(activity, "", new Recorder());
            fail();
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void queriesKeepValidlySignedPurchasesBySkuAndConsumeBadOnes() throws Exception {
        BillingManager m = manager(key());
        m.queryInAppPurchases(new Recorder());
        idle();
        // Index 0 is "setup", so index 1 is the result of the first, empty query.
        assertTrue(((QueryResult) events.get(1)).getPurchases().isEmpty());

        Purchase gold = purchase("gold", "t1", true), vip = purchase("vip", "t3", true);
        BillingClient.addOwnedPurchase(INAPP, gold);
        BillingClient.addOwnedPurchase(INAPP, purchase("fake", "t2", false));
        BillingClient.addOwnedPurchase(SUBS, vip);
        BillingClient.addOwnedPurchase(SUBS, purchase("fakeVip", "t4", false));
        m.queryInAppPurchases(new Recorder());
        m.querySubsPurchases(new Recorder());
        idle();
        // Only validly signed purchases are kept, keyed by SKU; "fake" is absent from the in-app
        // map.
        assertEquals(singletonMap("gold", gold), ((QueryResult) events.get(2)).getPurchases());
        assertEquals(singletonMap("vip", vip), ((QueryResult) events.get(3)).getPurchases());
        // the badly signed ones were consumed, so the store no longer holds them
        m.isHold("fake", INAPP, new Recorder());
        m.isHold("fakeVip", SUBS, new Recorder());
        idle();
        // Indexes 4 and 5 are the two hold answers, both false because the bad purchases were
        // consumed during the queries.
        assertEquals(asList(false, false), events.subList(4, 6));
    }

    @Test
    public void purchaseFlows() throws Exception {
        BillingManager m = manager(key());
        m.launchInappPurchaseFlow("gold");
        // Nothing has been approved yet, so this flow fails with "fail 2 service unavailable".
        idle();
        // Approvals are queued before launching, and the next purchase flow returns the queued
        // purchase.
        BillingClient.approvePurchase(purchase("gold", "t1", true));
        m.launchInappPurchaseFlowAndConsume("gold", new Recorder());
        idle();
        // This approved purchase has a broken signature, so the flow reports "fail 6 validate
        // fail" instead of a purchase.
        BillingClient.approvePurchase(purchase("gem", "t2", false));
        m.launchInappPurchaseFlow("gem");
        idle();
        assertEquals(asList("setup", "fail 2 service unavailable", "bought t1", "consumed t1",
                "fail 6 validate fail"), events);
    }

    @Test
    public void skuDetailsHoldAndConsumeOnce() throws Exception {
        SkuDetails gold = new SkuDetails("{\"productId\":\"gold\",\"type\":\"inapp\"}");
        SkuDetails gem = new SkuDetails("{\"productId\":\"gem\",\"type\":\"inapp\"}");
        BillingClient.setSkuDetails(gold, gem);
        BillingManager m = manager(key());
        Purchase owned = purchase("gold", "t1", true);
        BillingClient.addOwnedPurchase(INAPP, owned);
        Recorder r = new Recorder();
        m.querySkuDetailAsync(INAPP, "gem", r);
        m.querySkuDetailListAsync(INAPP, asList("gold", "gem"), r);
        m.isHold("gold", INAPP, r);
        m.isHold("gem", INAPP, r);
        m.consumeAsync(owned, r);
        m.consumeAsync(owned, r);
        idle();
        // a second send would have been answered ITEM_NOT_OWNED ("consume fail")
        assertEquals(asList("setup", true, false, gem, asList(gold, gem), "consumed t1"), events);
    }

    @Test
    public void unreadableKeyRejectsEveryPurchase() throws Exception {
        // A key that cannot be parsed still lets setup finish, but validation then fails for every
        // purchase.
        BillingManager m = manager("not-a-key");
        BillingClient.approvePurchase(purchase("gold", "t1", true));
        m.launchInappPurchaseFlow("gold");
        idle();
        // The purchase is validly signed for the test key, yet it is still rejected because the
        // manager's key is unreadable.
        assertEquals(asList("setup", "fail 6 validate fail"), events);
    }

    @Test
    public void inappPurchaseBuilderKeepsSettings() {
        String[] ids = {"gold", "gem"};
        InappPurchase p = InappPurchase.getSingleBuilder(activity).setbase64EncodedPublicKey("KEY")
                .setSKU_IDS(ids).setNoConsumeFlags("gem").log(true).build();
        assertEquals("KEY", p.getBase64EncodedPublicKey());
        // assertSame checks that the builder keeps the caller's array rather than a copy.
        assertSame(ids, p.getSKU_IDs());
        assertEquals("gem", p.getNoConsumeFlag());
        assertTrue(p.getLog());
    }

    /**
     * Uses a Recorder for setup and another for purchase results, and idles so "setup" is already
     * events[0] when the test continues.
     */
    private BillingManager manager(String key) {
        BillingManager m = new BillingManager(activity, key, new Recorder());
        m.setPurchaseFinishListener(new Recorder());
        idle();
        return m;
    }

    private String key() {
        // The public key in its standard encoded form, base64 on one line with NO_WRAP.
        return Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    /**
     * Signs the exact JSON bytes with SHA1withRSA. When validlySigned is false, the lowest bit of
     * the first signature byte is flipped, so verification against the public key fails.
     */
    private Purchase purchase(String sku, String token, boolean validlySigned) throws Exception {
        String json = "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token + "\"}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(json.getBytes("UTF-8"));
        byte[] signature = signer.sign();
        if (!validlySigned) {
            signature[0] ^= 1;
        }
        return new Purchase(json, Base64.encodeToString(signature, Base64.NO_WRAP));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Records every callback of BillingManager's listener interfaces into events. */
    private class Recorder implements BillingManager.BillingSetupListener, BillingManager.PurchaseFinishListener,
            BillingManager.QueryPurchaseCallback, BillingManager.QuerySkuDetailCallback,
            BillingManager.QuerySkuDetailListCallback, BillingManager.HoldQueryCallback,
            BillingManager.ConsumeFinishCallback {
        public void onBillingClientSetupFinished() { events.add("setup"); }
        public void onPurchaseSuccess(Purchase p) { events.add("bought " + p.getPurchaseToken()); }
        public void onPurchaseFail(int code, String message) { onFail(code, message); }
        public void onSuccess(QueryResult result) { events.add(result); }
        public void onSuccess(SkuDetails details) { events.add(details); }
        public void onSuccess(List<SkuDetails> list) { events.add(list); }
        public void onSuccess(boolean isHeld) { events.add(isHeld); }
        public void onSuccess(Purchase p) { events.add("consumed " + p.getPurchaseToken()); }
        public void onFail(int code, String message) { events.add("fail " + code + " " + message); }
        /**
         * A failed consume is recorded as "consume fail", so a second consume answered by the
         * store would show up in the list.
         */
        public void onFail(int code, String message, Purchase p) { events.add("consume fail"); }
    }
}
