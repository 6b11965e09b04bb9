/*
 * Holds one payment request. The request id is fixed at construction, and configure sets the
 * product, quantity, item type, currency, amount and listener. A store purchase is attached later.
 * PaymentManager reads currencyType and amount to choose how to pay, and reports the outcome
 * through listener.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.riextensions.iap.IAPPurchase;

public class PaymentInformation {
    public int requestId;
    public String productId;
    public int quantity;
    /**
     * Starts false; this class never sets it.
     */
    public boolean processed = false;
    public int itemType;
    public int currencyType;
    public PaymentManagerListener listener;
    public IAPPurchase purchase;
    public float amount;

    public PaymentInformation(int reqId)
    {
        requestId = reqId;
    }

    /**
     * Overwrites every field except requestId, processed and purchase, so calling it again keeps
     * the same request id and any attached purchase.
     */
    public void configure(String productId, int quantity, int itemType, int currency, PaymentManagerListener listener,float amount)
    {
        this.productId = productId;
        this.quantity = quantity;
        this.itemType = itemType;
        this.currencyType = currency;
        this.listener = listener;
        this.amount = amount;
    }

    /**
     * The store's token for this payment; null until a store purchase is attached.
     */
    public String getPurchaseToken() {
        return purchase == null ? null : purchase.purchaseToken;
    }

    public IAPPurchase getPurchase() {
        return this.purchase;
    }

    public void setPurchase(IAPPurchase purchase) {
        this.purchase = purchase;
    }

}
