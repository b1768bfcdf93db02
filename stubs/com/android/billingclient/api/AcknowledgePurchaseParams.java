// Stand-in for Google Play Billing (no Play Store here): called members only, written for this
// project. The params object is its own builder.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    String purchaseToken;

    public static AcknowledgePurchaseParams newBuilder() {
        return new AcknowledgePurchaseParams();
    }

    public AcknowledgePurchaseParams setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
        return this;
    }

    public AcknowledgePurchaseParams build() {
        return this;
    }
}
