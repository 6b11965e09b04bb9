/*
 * The flag passed is true when the sync found no active subscription.
 */
package com.taltavik.riextensions.iap;

/**
 * Told when the purchases have been synced after start-up.
 */
public interface PurchaseUpdatesFinishedListener {
    void onPurchaseUpdatesFinished(boolean noActiveSubscription);
}
