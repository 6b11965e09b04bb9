// Stand-in for Play Billing's ProductDetailsResponseListener (no registry serves Play Billing as a jar).
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult);
}
