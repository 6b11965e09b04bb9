/*
 * Routes a PaymentInformation. Currency type 2 goes to a store purchase. Any other currency is
 * paid from the player wallet when affordable and reported to the request's listener as status
 * 101; otherwise the listener gets 105.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.IAPManager;

public class PaymentManager {

    public static PaymentManager instance = null;

    public boolean busy;

    /**
     * Resets the current instance, if there is one, before dropping it.
     */
    public static void release() {
        if (instance != null)
            instance.reset();
        instance = null;
    }

    public static void clearInstance() {
        instance = null;
    }

    public static void processPayment(PaymentInformation pi) {
        // currency type 2 is paid through the store
        if (pi.currencyType == 2) {
            IAPManager.startPurchase(pi, "");
        } else if (PlayerWallet.canAfford(pi.amount, pi.currencyType)) {
            // The amount is truncated to an int for spending, so 12.7 spends 12 even though
            // canAfford was checked with 12.7.
            PlayerWallet.spendCurrency((int) pi.amount, pi.currencyType, pi.productId);
            notifyListener(pi, 101);
        } else {
            notifyListener(pi, 105);
        }
    }

    public static void notifyListener(PaymentInformation pi, int status) {
        // The request must have a listener set through configure.
        pi.listener.onPaymentResult(pi, status);
    }

    public void reset() {

        if (busy)
            return;

        busy = false;
    }
}
