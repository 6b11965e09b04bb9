/*
 * Holds one subscription's product id; toString returns that id alone, so it prints as the bare
 * id.
 */
package com.taltavik.riextensions.iap;

/**
 * An active subscription found while purchases are synced.
 */
public class ActiveSubscriptionInfo {
    public String productId;

    public ActiveSubscriptionInfo(String productId) {
        this.productId = productId;
    }

    @Override
    public String toString() {
        return productId;
    }
}
