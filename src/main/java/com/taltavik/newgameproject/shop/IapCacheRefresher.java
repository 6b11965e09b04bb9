/*
 * Refreshes the in-app purchase product cache. It fetches product info for the configured IAP ids
 * into InformationCenter.iapProducts, copies each product's store price and currency symbol onto
 * the matching shop item, and caches the raw info string in Storage. A later pass marks an item as
 * purchased when the store reports a purchase that the local record lacks, and also equips
 * removeAds. InformationCenter.isCacheRefreshing is cleared when the run ends, whether it succeeds
 * or throws.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.IAPManager;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;

class IapCacheRefresher implements Runnable {
    @Override
    public void run() {
        try {
            InformationCenter.iapProducts = IAP.getProductInfo(IAPManager.getIapIds());

            // The null check sits in the loop condition, so a null product array skips this pass.
            // Each product has its own try block, so one malformed entry does not stop the others.
            for (int i = 0; InformationCenter.iapProducts != null && i < InformationCenter.iapProducts.length; i++) {
                try {
                    Debug.logInfo("READING PRODUCT:  " + InformationCenter.iapProducts[i]);
                    String rawProduct = InformationCenter.iapProducts[i].getInfoString();
                    // The info string is split on '@' into title, store key, description, price
                    // text and currency symbol, in that order. Fewer than five parts throws, and
                    // only this product is skipped.
                    String[] productParts = Utility.splitString(rawProduct, "@");

                    productParts[0] = InformationCenter.stripParentheses(productParts[0]);
                    String description = productParts[2];
                    String priceText = InformationCenter.parseNumericPrice(productParts[3]);
                    String currencySymbol = productParts[4];
                    // The store key maps through IAPManager.productKeys to the shop item id that
                    // every step below uses.
                    String productId = (String) IAPManager.productKeys.get(productParts[1]);

                    Storage.putString("cachedInfo_" + productId, rawProduct);

                    // Types 8, 7 and 1 (the melee, pistol and rifle categories) keep their
                    // configured prices. Every other item gets the store price written into slot 2
                    // of both its build and unlock costs; for example, price text "$4.99" is
                    // parsed to 4.99.
                    if ((InformationCenter.getItem(productId)).itemType != 8 && (InformationCenter.getItem(productId)).itemType != 7 && (InformationCenter.getItem(productId)).itemType != 1) {
                        (InformationCenter.getItem(productId)).buildCost.values[2] = Float.parseFloat(priceText);
                        (InformationCenter.getItem(productId)).unlockCost.values[2] = Float.parseFloat(priceText);
                        (InformationCenter.getItem(productId)).currencySymbol = currencySymbol;
                        // With forced dollar pricing, the store symbol is overwritten by "$" right
                        // after it is set, so the store symbol never shows.
                        if (Game.forceDollarPricing)
                            (InformationCenter.getItem(productId)).currencySymbol = "$";
                    }

                    com.taltavik.riextensions.utilities.Debug.log("Product description added : " + productId);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            for (IAPProduct product : InformationCenter.iapProducts) {
                try {
                    if (product.purchase == null) {
                        String productId = (String) IAPManager.productKeys.get(product.productId);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            // Restores purchases: a product that carries a purchase record, and whose item
            // isItemPurchased does not report as purchased, is saved as purchased, and removeAds
            // is equipped.
            for (IAPProduct product : InformationCenter.iapProducts) {
                try {
                    String productId = (String) IAPManager.productKeys.get(product.productId);
                    if (product.purchase != null && !InformationCenter.isItemPurchased(productId)) {
                        com.taltavik.riextensions.utilities.Debug.log("Purchasing.." + product.productId);
                        (InformationCenter.getItem(productId)).savePurchased();
                        InformationCenter.equipItem("removeAds");
                    }

                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            if (InformationCenter.iapProducts != null) {
                Debug.logInfo("IAP=> **IAP** Iap Caching successful  " + InformationCenter.iapProducts.length + "   ");

            }
            // Cleared here on success and in the catch below, so the flag never stays set after a
            // run.
            InformationCenter.isCacheRefreshing = false;

        } catch (Exception e) {
            InformationCenter.isCacheRefreshing = false;
            Debug.logInfo("IAP=> *-*- Error While refreshing IAP cache");
            e.printStackTrace();
        }
    }
}
