/*
 * Callback contract with a single method that receives the purchased product's id.
 */
package com.taltavik;

/**
 * Told by IAPManager.purchaseItem when the product has been bought.
 */
public interface IAPPurchaseListener {
    public void onPurchaseComplete(String productId);
}
