// Stand-in for Play Billing's ConsumeResponseListener (no registry serves Play Billing as a jar).
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
