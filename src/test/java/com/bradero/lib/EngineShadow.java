/*
 * Robolectric shadow that swaps GF2BaseActivity's native engine methods for recorders, each adding
 * a short text line per call to the shared calls list. The list and handlesKeys are static and
 * outlive a test, so each test must call reset first. handlesKeys sets what nativeDispatchKeyEvent
 * answers, that is, whether the engine claims a key.
 */
package com.bradero.lib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** Test-only: records the native engine's calls that the Java side makes. */
@Implements(GF2BaseActivity.class)
public class EngineShadow extends ShadowActivity {
    public static final List<String> calls = new ArrayList<>();
    public static boolean handlesKeys;

    public static void reset() {
        calls.clear();
        handlesKeys = false;
    }

    @Implementation
    protected static boolean nativeDispatchKeyEvent(int action, int keyCode) {
        calls.add("key " + keyCode);
        // Only the key code is recorded, not the action.
        return handlesKeys;
    }

    @Implementation
    protected static void nativePurchaseInitialized() {
        calls.add("initialized");
    }

    @Implementation
    protected static void nativePurchaseSKUUpdate(String sku, String title, String desc, long priceAmountMicros,
            String currencyCode, String price, String priceLocalised) {
        // All seven arguments are joined by single spaces in parameter order.
        calls.add("sku " + sku + " " + title + " " + desc + " " + priceAmountMicros + " " + currencyCode + " "
                + price + " " + priceLocalised);
    }

    @Implementation
    protected static void nativeAddBoughtPurchase(String sku) {
        calls.add("bought " + sku);
    }

    @Implementation
    protected static void nativePurchaseSucceed(String sku) {
        calls.add("succeed " + sku);
    }

    @Implementation
    protected static void nativePurchaseFailed(String sku) {
        calls.add("failed " + sku);
    }

    @Implementation
    public static void nativeOnInterstitialClosed() {
        calls.add("interstitial closed");
    }

    @Implementation
    public static void nativeOnAdRewarded(boolean isVideo) {
        calls.add("rewarded " + isVideo);
    }

    @Implements(GF2Accelerometer.class)
    public static class Accelerometer {
        @Implementation
        protected static void nativeOnSensorChanged(float x, float y, float z, long timestamp) {
            // Floats print with a decimal point, so a reading of 1, 2, 9.5 at time 77 records as
            // "sensor 1.0 2.0 9.5 77".
            calls.add("sensor " + x + " " + y + " " + z + " " + timestamp);
        }
    }
}
