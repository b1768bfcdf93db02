/*
 * Connects the engine's hooks in GameBaseActivity to AdManager for ads, IAPHelper for Play Billing
 * and AppsFlyer for events. onCreate builds the GL view and both helpers, so the ad and purchase
 * overrides need onCreate to have run first. For purchases, inAppPurchaseSetup starts IAPHelper
 * with this activity as listener, and onSetupFinished tells the engine billing is ready.
 * inAppPurchaseRefreshInventory asks for the product ids listed in resources, and
 * onQueryInventoryFinished caches the SkuDetails and reports prices and owned products to the
 * engine. A purchase result goes to the engine and, on success, is followed by a consume request.
 */
package com.bradero.fabulous;

import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.appsflyer.AppsFlyerLib;
import com.bradero.game.GameBaseActivity;
import com.bradero.lib.GF2GLSurfaceView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The Google Play build's game screen: shows the GL view the engine draws in, and joins the
 * engine's ad and purchase calls to AdManager and IAPHelper.
 */
public class GameActivity extends GameBaseActivity implements IAPHelper.IAPHelperListener {
    /**
     * Tag used by this class's error and debug logs.
     */
    public static String TAG = "GameActivity";

    private AdManager adManager;
    private IAPHelper iapHelper;
    /**
     * SkuDetails by product id from the latest inventory query; it starts empty, so a price asked
     * for before the first query comes back as an empty string.
     */
    private Map<String, SkuDetails> skuDetailsMap = new HashMap<>();

    /**
     * Runs before onCreate, so base64EncodedPublicKey already holds the key when onCreate hands it
     * to IAPHelper.
     */
    public GameActivity() {
        // Placeholder: the owner puts the app's Play licence key (Base64 RSA public key) here.
        base64EncodedPublicKey = "YOUR_PLAY_LICENSE_KEY";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPackageName(getPackageName());
        // GF2GLSurfaceView's constructor records itself as GF2GLSurfaceView.mainView and calls
        // back into this activity when its surface is created, which is why the activity is passed
        // in.
        setContentView(new GF2GLSurfaceView(this));

        // The ad and purchase overrides below use these two helpers, so none of them may be called
        // before this point.
        adManager = new AdManager(this);
        iapHelper = new IAPHelper(this, base64EncodedPublicKey);
    }

    // ////////////////////////////////////////
    // Ads
    // ////////////////////////////////////////

    @Override
    protected void loadAds() {
        adManager.loadAds();
    }

    @Override
    protected void showRewardedAd(int amount, int type, String callback, String customData) {
        adManager.showRewardedAd(amount, type, callback, customData);
    }

    @Override
    protected void showInterstitialAd() {
        adManager.showInterstitialAd();
    }

    @Override
    protected boolean isRewardedAdLoaded() {
        // These ad-state overrides read AdManager's public flags directly; AdManager changes them
        // as loads finish or fail.
        return adManager.isRewardedAdLoaded;
    }

    @Override
    protected boolean isInterstitialAdLoaded() {
        return adManager.isInterstitialAdLoaded;
    }

    @Override
    protected boolean hasAdFailedToLoad() {
        return adManager.hasAdFailedToLoad;
    }

    @Override
    protected boolean hasRewardedAdFailedToLoad() {
        return adManager.hasRewardedAdFailedToLoad;
    }

    @Override
    protected void trackEventAppsFlyer(String name, String values) {
        // Copies each top-level key of the JSON object into the event map;
        // {"level":4,"mode":"hard"} gives {level=4, mode=hard}. When values can't be parsed the
        // map stays empty and the event is still sent under its name.
        Map<String, Object> eventValues = new HashMap<>();
        try {
            JSONObject json = new JSONObject(values);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                eventValues.put(key, json.get(key));
            }
        } catch (JSONException e) {
            Log.e(TAG, "trackEventAppsFlyer: values are not a JSON object: " + values);
        }
        AppsFlyerLib.getInstance().trackEvent(this, name, eventValues);
    }

    // ////////////////////////////////////////
    // In-app purchases
    // ////////////////////////////////////////

    @Override
    protected void inAppPurchaseSetup() {
        iapHelper.start(this);
    }

    @Override
    protected void inAppPurchaseRefreshInventory() {
        // The in-app product ids are passed before the subscription ids; both come from
        // string-array resources.
        iapHelper.queryInventory(Arrays.asList(getResources().getStringArray(R.array.iap_inapp_ids)),
                Arrays.asList(getResources().getStringArray(R.array.iap_subscription_ids)));
    }

    @Override
    protected void inAppPurchaseBuy(String productId) {
        iapHelper.startPurchase(productId);
    }

    @Override
    protected String getSkuPrice(String sku) {
        SkuDetails skuDetails = skuDetailsMap.get(sku);
        // Gives an empty string for any id missing from the last query result.
        return skuDetails != null ? skuDetails.getPrice() : "";
    }

    @Override
    public void onSetupFinished(boolean success, BillingResult result) {
        // A failed setup sends nothing to the engine.
        if (success) {
            nativePurchaseInitialized();
        }
    }

    @Override
    public void onQueryInventoryFinished(Map<String, SkuDetails> skuDetailsMap, List<Purchase> purchases) {
        // Replaces rather than merges the cache, so a product absent from this result loses its
        // price.
        this.skuDetailsMap = skuDetailsMap;
        for (SkuDetails skuDetails : skuDetailsMap.values()) {
            // getPrice is passed as both the price and the localised price; the amount in micros
            // and the currency code go as separate values.
            nativePurchaseSKUUpdate(skuDetails.getSku(), skuDetails.getTitle(), skuDetails.getDescription(),
                    skuDetails.getPriceAmountMicros(), skuDetails.getPriceCurrencyCode(), skuDetails.getPrice(),
                    skuDetails.getPrice());
        }
        // Every product id of every returned purchase is reported as bought, after all the SKU
        // updates.
        for (Purchase purchase : purchases) {
            for (String sku : purchase.getSkus()) {
                nativeAddBoughtPurchase(sku);
            }
        }
    }

    @Override
    public void onPurchaseResult(boolean success, String skuBeingPurchased, Purchase purchase) {
        // The engine hears of the success before the consume request is made; the consume's own
        // outcome only reaches onConsumeFinished.
        if (success) {
            nativePurchaseSucceed(skuBeingPurchased);
            // Consumed so that it can be bought again.
            iapHelper.consumePurchase(purchase);
        } else {
            nativePurchaseFailed(skuBeingPurchased);
        }
    }

    @Override
    public void onConsumeFinished(boolean success, BillingResult result, String purchaseToken) {
        // Only logs; a failed consume is not reported to the engine.
        Log.d(TAG, "Consume finished: " + success + " " + purchaseToken);
    }
}
