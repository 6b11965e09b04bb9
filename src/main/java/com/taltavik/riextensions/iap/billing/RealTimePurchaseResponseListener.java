/*
 * A single callback taking the finished flow's purchase, codes and verification result.
 */
package com.taltavik.riextensions.iap.billing;

/**
 * Receives the response of the purchase flow that is waiting for it.
 */
public interface RealTimePurchaseResponseListener {
    void onPurchaseResponse(IAPPurchaseResponse response);
}
