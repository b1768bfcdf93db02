// Stand-in for Google Play Billing (no Play Store here): called members only, written for this
// project. The params object is its own builder.
package com.android.billingclient.api;

public class BillingFlowParams {
    SkuDetails skuDetails;

    public static BillingFlowParams newBuilder() {
        return new BillingFlowParams();
    }

    public BillingFlowParams setSkuDetails(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
        return this;
    }

    public BillingFlowParams build() {
        return this;
    }
}
