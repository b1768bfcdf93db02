/*
 * Drives in-app purchases two ways under Robolectric: through the engine's static GF2BaseActivity
 * entries, checking what EngineShadow records, and directly through an IAPHelper built on the
 * test's own RSA key. Before each test the stub billing catalogue gets one in-app product and one
 * subscription, and a GameActivity is started. IAPHelper callbacks go to one listener that appends
 * a line per callback to results, and each test compares that list as a whole. A purchase is
 * handed to the stub with setPurchaseToDeliver before startPurchase, and the stub's next billing
 * flow takes it.
 */
package com.bradero.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.bradero.fabulous.GameActivity;
import com.bradero.fabulous.IAPHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/** In-app purchases through the engine's static entries, and IAPHelper's rules. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EngineShadow.class)
public class PurchasesTest {
    private static final String GEMS = "YOUR_INAPP_PRODUCT_ID";
    private static final String VIP = "vip_monthly";

    private GameActivity activity;
    private final List<String> results = new ArrayList<>();
    /**
     * Sorting the SKU keys through a TreeSet keeps the inventory line independent of map order;
     * "YOUR_INAPP_PRODUCT_ID" sorts before "vip_monthly" because uppercase Y comes before
     * lowercase v.
     */
    private final IAPHelper.IAPHelperListener listener = new IAPHelper.IAPHelperListener() {
        public void onSetupFinished(boolean success, BillingResult result) {
            results.add("setup " + success);
        }

        public void onQueryInventoryFinished(Map<String, SkuDetails> skuDetailsMap, List<Purchase> purchases) {
            results.add("inventory " + new TreeSet<>(skuDetailsMap.keySet()) + " owned " + purchases.size());
        }

        public void onPurchaseResult(boolean success, String sku, Purchase purchase) {
            results.add("purchase " + success + " " + sku);
        }

        public void onConsumeFinished(boolean success, BillingResult result, String purchaseToken) {
            results.add("consume " + success + " " + purchaseToken);
        }
    };

    @Before
    public void startGame() throws Exception {
        // EngineShadow.calls is read statically, so it is reset here to keep one test's engine
        // calls out of the next test's assertions.
        EngineShadow.reset();
        // The stub catalogue is static and never cleared, but it is keyed by productId, so adding
        // the same two products before every test replaces them rather than adding copies.
        BillingClient.addToCatalogue(new SkuDetails("{\"productId\":\"" + GEMS + "\",\"type\":\"inapp\",\"title\":\"Gems\","
                + "\"description\":\"A pile\",\"price\":\"EUR 0.99\",\"price_amount_micros\":990000,\"price_currency_code\":\"EUR\"}"));
        BillingClient.addToCatalogue(new SkuDetails("{\"productId\":\"" + VIP + "\",\"type\":\"subs\"}"));
        // setup() takes the activity through its start-up lifecycle before any purchase call is
        // made.
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    private static void idle() {
        // Runs the tasks posted to the main looper, so callbacks posted there arrive before the
        // next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void purchasesThroughTheEngine() {
        GF2BaseActivity.inAppPurchaseSetupAsync();
        idle();
        GF2BaseActivity.inAppPurchaseRefreshInventoryAsync();
        idle();
        // The price is the catalogue's "price" string; an unknown SKU gives an empty string rather
        // than null.
        assertEquals("EUR 0.99", GF2BaseActivity.getSkuPriceStatic(GEMS));
        assertEquals("", GF2BaseActivity.getSkuPriceStatic("unknown"));
        // No purchase is waiting in the stub, so the flow answers USER_CANCELED and the engine is
        // expected to get "failed".
        GF2BaseActivity.inAppPurchaseBuyAsync(GEMS);
        idle();
        assertEquals(List.of("initialized", "sku " + GEMS + " Gems A pile 990000 EUR EUR 0.99 EUR 0.99", "failed " + GEMS),
                EngineShadow.calls);

        // The activity's callback is called directly with the signature "x", which no key
        // produced, and the engine is still expected to see "succeed".
        activity.onPurchaseResult(true, GEMS, purchase("{\"productId\":\"" + GEMS + "\",\"purchaseToken\":\"t0\"}", "x"));
        // Index 3 is the call after the three checked above.
        assertEquals("succeed " + GEMS, EngineShadow.calls.get(3));
    }

    private static KeyPair keyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    private static String sign(String json, PrivateKey key) throws Exception {
        // The purchase JSON is signed with SHA1withRSA and Base64-encoded, so a purchase passes
        // the helper's check only when the matching public key was handed to it.
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(key);
        // getBytes uses the platform default charset; the JSON in these tests is ASCII only.
        signature.update(json.getBytes());
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    private static Purchase purchase(String json, String signature) {
        try {
            return new Purchase(json, signature);
        } catch (Exception e) {
            // Turns the checked JSONException into an AssertionError, so purchases can be built
            // inside expressions and a malformed JSON fails the test.
            throw new AssertionError(e);
        }
    }

    /**
     * Each startedHelper call replaces this pair; deliverSigned must sign with keys.getPrivate()
     * for the signature to match the helper's public key.
     */
    private KeyPair keys;

    private IAPHelper startedHelper() throws Exception {
        keys = keyPair();
        // The helper gets the X.509 encoding of the public key, Base64-encoded.
        IAPHelper helper = new IAPHelper(activity, Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        helper.start(listener);
        helper.queryInventory(List.of(GEMS), List.of(VIP));
        idle();
        // The setup and inventory callbacks are cleared so that each test's results hold only its
        // own callbacks.
        results.clear();
        return helper;
    }

    private Purchase deliverSigned(String json, PrivateKey key) throws Exception {
        Purchase purchase = purchase(json, sign(json, key));
        BillingClient.setPurchaseToDeliver(purchase);
        return purchase;
    }

    @Test
    public void aSignedPurchaseSucceedsIsAcknowledgedAndCanBeConsumed() throws Exception {
        IAPHelper helper = startedHelper();
        Purchase purchase = deliverSigned("{\"productId\":\"" + GEMS + "\",\"purchaseToken\":\"t1\"}", keys.getPrivate());
        helper.startPurchase(GEMS);
        // The stub calls back before launchBillingFlow returns, so the purchase is already
        // acknowledged here without idling.
        assertTrue(purchase.isAcknowledged());
        helper.consumePurchase(purchase);
        // The first consume removes t1 from the stub's owned list, so the second one gets
        // ITEM_NOT_OWNED and reports false.
        helper.consumePurchase(purchase);
        assertEquals(List.of("purchase true " + GEMS, "consume true t1", "consume false t1"), results);
    }

    @Test
    public void unknownSkuUnpaidAndBadSignatureFail() throws Exception {
        IAPHelper helper = startedHelper();
        // "unknown" is not in the catalogue; the next GEMS attempt fails because nothing is
        // waiting to be delivered.
        helper.startPurchase("unknown");
        helper.startPurchase(GEMS);
        // Signed with a newly generated key that does not match the helper's public key, so
        // verification fails.
        deliverSigned("{\"productId\":\"" + GEMS + "\",\"purchaseToken\":\"t2\"}", keyPair().getPrivate());
        helper.startPurchase(GEMS);
        assertEquals(List.of("purchase false unknown", "purchase false " + GEMS, "purchase false " + GEMS), results);
    }

    @Test
    public void aPendingPurchaseIsNotReported() throws Exception {
        IAPHelper helper = startedHelper();
        Purchase purchase = deliverSigned("{\"productId\":\"" + GEMS + "\",\"purchaseToken\":\"t3\",\"purchaseState\":"
                + Purchase.PurchaseState.PENDING + "}", keys.getPrivate());
        helper.startPurchase(GEMS);
        assertTrue(results.isEmpty());
        assertFalse(purchase.isAcknowledged());
    }

    @Test
    public void inventoryWaitsForBothRequestsAndKeepsItsListOnAnError() throws Exception {
        IAPHelper helper = startedHelper();
        deliverSigned("{\"productId\":\"" + GEMS + "\",\"purchaseToken\":\"t4\"}", keys.getPrivate());
        helper.startPurchase(GEMS);
        helper.queryInventory(List.of(GEMS), List.of(VIP));
        idle();
        // Response code 6 with an empty list is expected to leave the owned count at 1, the count
        // from the earlier purchase.
        helper.onQueryPurchasesResponse(new BillingResult(6, "error"), new ArrayList<>());
        idle();
        assertEquals(List.of("purchase true " + GEMS, "inventory [" + GEMS + ", " + VIP + "] owned 1",
                "inventory [" + GEMS + ", " + VIP + "] owned 1"), results);
    }
}
