// Stand-in for Play Billing's AcknowledgePurchaseResponseListener (no registry serves Play Billing as a jar).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
