// Stand-in for Play Billing's BillingClientStateListener (no registry serves Play Billing as a jar).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
