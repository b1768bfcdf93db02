// Stand-in for Google Play Billing (no Play Store here): called members only, written for this
// project.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
