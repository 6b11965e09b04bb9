/*
 * Base class for an in-app purchase provider: subclasses must implement initialize and
 * restorePurchases, while purchase, consume and ownership checks default to doing nothing or
 * returning false, and the store reports available.
 */
package com.taltavik.riextensions.interfaces.platformproviders;

import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

public abstract class Iap {


    public void purchaseProduct(String s, DictionaryKeyValue params, final Runnable onComplete) {

    }

    public abstract void initialize();

    public boolean consumeProduct(String s, DictionaryKeyValue params) {
        return false;
    }

    public boolean isProductOwned(String s) {
        return false;
    }

    public abstract void restorePurchases();

    public boolean isStoreAvailable(){return true;}
}
