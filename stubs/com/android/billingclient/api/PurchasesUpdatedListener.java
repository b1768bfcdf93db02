// Stand-in for Google Play Billing (no Play Store here): called members only, written for this
// project.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
