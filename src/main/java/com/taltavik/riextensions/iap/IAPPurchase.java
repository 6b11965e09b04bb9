/*
 * Holds a purchase's store data from the constructor, plus a product name and details that only
 * setProductInfo fills; both stay null until then.
 */
package com.taltavik.riextensions.iap;

/**
 * One store purchase as the extension library keeps it. billingPurchase is the billing library's
 * own Purchase, kept for acknowledging and consuming.
 */
public class IAPPurchase {
    public String transactionId;
    public String productId;
    public long purchaseTime;
    public int purchaseState;
    public String developerPayload;
    public String purchaseToken;
    public String purchaseData;
    /**
     * Typed as Object, so a user must cast it back to the billing library's Purchase before
     * acknowledging or consuming.
     */
    public Object billingPurchase;
    public String itemType;
    public String packageName;
    public boolean isTestPurchase;
    public String productName;
    public String productDetails;

    public IAPPurchase(String transactionId, String productId, long purchaseTime, int purchaseState, String developerPayload,
                       String purchaseToken, String purchaseData, Object billingPurchase, String itemType, String packageName) {
        this.transactionId = transactionId;
        this.productId = productId;
        this.purchaseTime = purchaseTime;
        this.purchaseState = purchaseState;
        this.developerPayload = developerPayload;
        this.purchaseToken = purchaseToken;
        this.purchaseData = purchaseData;
        this.billingPurchase = billingPurchase;
        this.itemType = itemType;
        this.packageName = packageName;
    }

    public void setProductInfo(String productName, String productDetails) {
        this.productName = productName;
        this.productDetails = productDetails;
    }

    @Override
    public String toString() {
        // Prints e.g. IAPPurchase{coins_100, order 42, state 1, inapp}; the token, payload and
        // product name are left out.
        return "IAPPurchase{" + productId + ", order " + transactionId + ", state " + purchaseState + ", " + itemType + "}";
    }
}
