// Stand-in for Play Billing's PurchasesUpdatedListener (no registry serves Play Billing as a jar).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
