package com.taltavik.riextensions.initializers;

import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.billing.InAppBillingImpl;
import com.taltavik.riextensions.interfaces.platformproviders.Iap;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * Play IAP provider; initialisation is delegated to IAP.init.
 */
public class IapGP extends Iap {

    @Override
    public void initialize() {
        IAP.init();
    }

    @Override
    public void restorePurchases() {
    }

    /**
     * Runs the Play purchase flow (blocking, so call it off the UI thread), then onComplete
     * whatever its outcome; the rewards of a purchase come through the pending purchases.
     */
    @Override
    public void purchaseProduct(String s, DictionaryKeyValue params, final Runnable onComplete) {
        IAP.purchaseProduct(s, false, true);
        if (onComplete != null) {
            onComplete.run();
        }
    }

    @Override
    public boolean isProductOwned(String s) {
        return InAppBillingImpl.getGlobalPurchases() != null && InAppBillingImpl.getGlobalPurchases().containsKey(s);
    }

    @Override
    public boolean isStoreAvailable() {
        return InAppBillingImpl.isReady();
    }
}
