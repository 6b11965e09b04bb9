package com.taltavik.riextensions.initializers;

import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.interfaces.platformproviders.Iap;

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
}
