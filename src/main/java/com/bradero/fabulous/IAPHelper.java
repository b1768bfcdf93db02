/*
 * Wraps the Play Billing client for one activity: start opens the connection, queryInventory
 * fetches in-app and subscription SKU details and then in-app purchases, startPurchase launches
 * the purchase flow, and consumePurchase consumes a token. Billing callbacks come back to this
 * object, which acts as every listener the client needs, and results are forwarded to one
 * IAPHelperListener. Setup and inventory results are posted to the main thread, while purchase and
 * consume results are called on whatever thread the billing callback runs on. start must run
 * first, because it creates the handler, and queryInventory must complete before startPurchase can
 * find any SKU.
 */
package com.bradero.fabulous;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IAPHelper implements BillingClientStateListener, PurchasesUpdatedListener, SkuDetailsResponseListener,
        PurchasesResponseListener, ConsumeResponseListener, AcknowledgePurchaseResponseListener {
    private static final String TAG = "IAPHelper";
    /**
     * Key and signature algorithms used by generatePublicKey (key decoded from X.509 bytes) and
     * verifyPurchase.
     */
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * onSetupFinished and onQueryInventoryFinished arrive on the main looper via handler;
     * onPurchaseResult and onConsumeFinished are invoked directly from the billing callbacks.
     */
    public interface IAPHelperListener {
        public void onSetupFinished(boolean success, BillingResult result);
        public void onQueryInventoryFinished(Map<String, SkuDetails> skuDetailsMap, List<Purchase> purchases);
        public void onPurchaseResult(boolean success, String skuBeingPurchased, Purchase purchase);
        public void onConsumeFinished(boolean success, BillingResult result, String purchaseToken);
    }

    /**
     * Filled by onSkuDetailsResponse and keyed by SKU id; entries from earlier queries stay, and
     * startPurchase rejects any id not present here.
     */
    private Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
    /**
     * Replaced only by an OK purchases query, so a failed query reports the previous list again.
     */
    private List<Purchase> purchases = new ArrayList<>();
    /**
     * Set by startPurchase and cleared by the first onPurchasesUpdated that follows; while null,
     * purchase updates are ignored.
     */
    private String skuBeingPurchased;

    private final Activity activity;
    private BillingClient billingClient;
    private IAPHelperListener listener;
    private Handler handler;
    private boolean productsAvailable;
    private String base64EncodedPublicKey;
    private boolean connected;
    /**
     * Counts outstanding SKU-detail requests; the purchases query starts when it reaches zero.
     */
    private int activeInventoryQueryRequests;

    /**
     * The client is built with this object as its PurchasesUpdatedListener and with pending
     * purchases enabled, but nothing connects until start.
     */
    public IAPHelper(Activity activity, String base64EncodedPublicKey) {
        this.activity = activity;
        this.base64EncodedPublicKey = base64EncodedPublicKey;

        billingClient = BillingClient.newBuilder(activity.getApplicationContext())
                .setListener(this)
                .enablePendingPurchases()
                .build();
    }

    public void start(IAPHelperListener listener) {
        this.listener = listener;
        // The handler must exist before startConnection, since onBillingSetupFinished posts to it.
        handler = new Handler(Looper.getMainLooper());

        billingClient.startConnection(this);
    }

    public void queryInventory(List<String> inAppSkus, List<String> subscriptionSkus) {
        // Perform two requests for In-app and Subscription SKU details and wait until both are
        // received.
        activeInventoryQueryRequests = 2;

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(inAppSkus);
        params.setType(BillingClient.SkuType.INAPP);
        // Both requests report to onSkuDetailsResponse: for example, the first response drops the
        // counter from 2 to 1 and the second drops it to 0, which triggers the purchases query.
        billingClient.querySkuDetailsAsync(params.build(), this);

        params = SkuDetailsParams.newBuilder();
        params.setSkusList(subscriptionSkus);
        params.setType(BillingClient.SkuType.SUBS);
        billingClient.querySkuDetailsAsync(params.build(), this);
    }

    /**
     * An unknown SKU fails at once through the listener; otherwise the outcome arrives later in
     * onPurchasesUpdated.
     */
    public void startPurchase(String skuId) {
        SkuDetails skuDetails = skuDetailsMap.get(skuId);
        if (skuDetails == null) {
            if (listener != null) listener.onPurchaseResult(false, skuId, null);
            return;
        }

        // Recorded before launching so onPurchasesUpdated can tell which SKU the update belongs
        // to.
        skuBeingPurchased = skuId;
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        billingClient.launchBillingFlow(activity, flowParams);
    }

    /**
     * The outcome is reported by onConsumeResponse together with the purchase token.
     */
    public void consumePurchase(Purchase purchase) {
        Log.d(TAG, "Consume purchase: " + purchase);
        ConsumeParams params = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        billingClient.consumeAsync(params, this);
    }

    @Override // BillingClientStateListener
    public void onBillingServiceDisconnected() {
        connected = false;
    }

    @Override // BillingClientStateListener
    public void onBillingSetupFinished(BillingResult billingResult) {
        Log.d(TAG, "Billing connected: " + billingResult.getDebugMessage());
        // Only an OK response code counts as connected; any other code reports setup failure with
        // the same result.
        connected = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;

        if (listener != null) {
            handler.post(() -> listener.onSetupFinished(connected, billingResult));
        }
    }

    @Override // PurchasesUpdatedListener
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // The SKU is copied and then cleared, so a repeated update without a new startPurchase
        // returns early.
        String skuId = skuBeingPurchased;
        if (skuId == null) return; // Already processed the purchase
        skuBeingPurchased = null; // Reset skuBeingPurchased so we won't post extraneous messages

        // Non-OK codes, such as a cancelled flow, report failure with a null purchase.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK && listener != null) {
            listener.onPurchaseResult(false, skuId, null);
            return;
        }

        Log.d(TAG, "Purchases updated: " + billingResult.getDebugMessage());
        Log.d(TAG, "Billing result code: " + billingResult.getResponseCode());
        if (purchases != null) {
            Log.d(TAG, "Purchases: " + Arrays.deepToString(purchases.toArray()));

            // Each returned purchase is checked on its own, so one flow can produce several
            // listener results; a verified purchase whose state is not PURCHASED, such as a
            // pending one, yields no callback and no acknowledgement.
            for (Purchase purchase : purchases) {
                if (verifyPurchase(purchase)) {
                    Log.d(TAG, "Purchase state: " + purchase.getPurchaseState());
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        // Acknowledgement is only requested here; its result is logged later in
                        // onAcknowledgePurchaseResponse, before or after the listener hears of
                        // success.
                        acknowledgePurchase(purchase);

                        if (listener != null) {
                            listener.onPurchaseResult(true, skuId, purchase);
                        }
                    }
                } else {
                    Log.d(TAG, "Purchase signature not validated - sku: " + skuId);
                    listener.onPurchaseResult(false, skuId, null);
                }
            }
        }
    }

    @Override // SkuDetailsResponseListener
    synchronized public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
            for (SkuDetails skuDetails : skuDetailsList) {
                skuDetailsMap.put(skuDetails.getSku(), skuDetails);
            }
        }

        // A failed or empty response still counts down, so the purchases query runs even if one
        // request fails.
        activeInventoryQueryRequests--;
        if (activeInventoryQueryRequests == 0) {
            if (skuDetailsList != null) {
                Log.d(TAG, "SKU details response: " + Arrays.deepToString(skuDetailsList.toArray()));
            }
            // Query registers itself as the listener
            billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, this);
        }
    }

    @Override // PurchasesResponseListener
    public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            this.purchases = purchases;
        }

        Log.d(TAG, "Query purchases response: " + Arrays.deepToString(purchases.toArray()));

        if (listener != null) {
            // Run listener callback on main thread
            handler.post(() -> listener.onQueryInventoryFinished(skuDetailsMap, this.purchases));
        }
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        Log.d(TAG, "Acknowledge response code: " + billingResult.getResponseCode() + ", message: " + billingResult.getDebugMessage());
    }

    @Override // ConsumeResponseListener
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        Log.d(TAG, "Consume response code: " + billingResult.getResponseCode() + ", message: " + billingResult.getDebugMessage());

        if (listener != null) {
            // Only an OK code is reported as success; the raw result is passed along for other
            // codes.
            boolean success = (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK);
            listener.onConsumeFinished(success, billingResult, purchaseToken);
        }
    }


    protected void acknowledgePurchase(Purchase purchase) {
        // Already acknowledged purchases are skipped, so repeated success handling sends no second
        // request.
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams ackPurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            billingClient.acknowledgePurchase(ackPurchaseParams, this);
        }
    }

    /**
     * Verifies that the purchase was signed correctly for this developer's public key.
     */
    protected boolean verifyPurchase(Purchase purchase) {
        // The signature covers the exact original JSON string. The key is decoded on every call,
        // and an invalid key string makes generatePublicKey throw IllegalArgumentException out of
        // this method instead of returning false.
        final String signedData = purchase.getOriginalJson();
        final String signature = purchase.getSignature();
        PublicKey key = generatePublicKey(base64EncodedPublicKey);

        byte[] signatureBytes;
        try {
            // Malformed Base64 in the signature yields false rather than an exception.
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        }
        catch (IllegalArgumentException e) {
            Log.e(TAG, "Base64 decoding failed.");
            return false;
        }

        try {
            Signature s = Signature.getInstance(SIGNATURE_ALGORITHM);
            s.initVerify(key);
            // The bytes come from the platform default charset and must match the bytes that were
            // signed.
            s.update(signedData.getBytes());
            if (!s.verify(signatureBytes)) {
                Log.e(TAG, "Signature verification failed.");
                return false;
            }
            return true;
        }
        catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "NoSuchAlgorithmException.");
        }
        catch (InvalidKeyException e) {
            Log.e(TAG, "Invalid key specification.");
        }
        catch (SignatureException e) {
            Log.e(TAG, "Signature exception.");
        }
        return false;
    }

    /**
     * Generates a PublicKey instance from a string containing the Base64-encoded public key.
     *
     * @param   encodedPublicKey  Base64-encoded public key
     * @throws  IllegalArgumentException if encodedPublicKey is invalid
     */
    protected PublicKey generatePublicKey(String encodedPublicKey) {
        try {
            // Malformed Base64 here also surfaces as IllegalArgumentException, matching the
            // documented contract; a missing RSA provider becomes an unchecked RuntimeException.
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        }
        catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
        catch (InvalidKeySpecException e) {
            Log.e(TAG, "Invalid key specification.");
            throw new IllegalArgumentException(e);
        }
    }
}
