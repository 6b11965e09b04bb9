// Stand-in for Play Billing's PurchasesResponseListener (no registry serves Play Billing as a jar).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
