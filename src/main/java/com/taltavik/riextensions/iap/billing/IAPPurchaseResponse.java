/*
 * Carries one purchase flow's result to its listener, with the verification outcome alongside.
 */
package com.taltavik.riextensions.iap.billing;

import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.iap.IAPVerificationResponse;

/**
 * The outcome of a purchase flow. responseCode is 101 purchased, 102 cancelled, 103 already
 * owned, 104 not owned, 105 failed, 106 pending; detailCode keeps the finer reason when
 * responseCode is turned into 105.
 */
public class IAPPurchaseResponse {
    public IAPPurchase purchase;
    public int responseCode;
    public int detailCode;
    public IAPVerificationResponse verificationResponse;
    public IAPPurchase unverifiedPurchase;

    public IAPPurchaseResponse(IAPPurchase purchase, int responseCode, IAPVerificationResponse verificationResponse) {
        this.purchase = purchase;
        this.responseCode = responseCode;
        // detailCode starts equal to responseCode and differs only once responseCode is changed
        // later; unverifiedPurchase stays null until it is set.
        this.detailCode = responseCode;
        this.verificationResponse = verificationResponse;
    }

    @Override
    public String toString() {
        return "IAPPurchaseResponse{" + responseCode + "/" + detailCode + ", " + purchase + "}";
    }
}
