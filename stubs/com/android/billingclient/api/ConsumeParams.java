// Stand-in for Google Play Billing (no Play Store here): called members only, written for this
// project. The params object is its own builder.
package com.android.billingclient.api;

public class ConsumeParams {
    String purchaseToken;

    public static ConsumeParams newBuilder() {
        return new ConsumeParams();
    }

    public ConsumeParams setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
        return this;
    }

    public ConsumeParams build() {
        return this;
    }
}
