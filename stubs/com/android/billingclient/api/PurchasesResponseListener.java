// Stand-in for Google Play Billing (no Play Store here): called members only, written for this
// project.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
