/*
 * Receives the store's pending purchases and reports live purchase results to the player.
 * registerListener hands the lazily created singleton to IAP.handlePendingPurchases, which calls
 * onPurchasesReady with pending entries keyed by string. The static success and failure handlers
 * post their work to the main thread, because they equip items and open dialogs. They map store
 * ids to in-game items through IAPManager.productKeys, so IAPManager.initProductMaps must have
 * run.
 */
package com.taltavik.platform;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.dynamicConfig.ConfirmationPopUp;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.iap.PendingIAPInfo;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueTyped;

public class IapListener implements IAP.PendingPurchases {

    public static IapListener instance;

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static IapListener getInstance() {
        if (instance == null) {
            instance = new IapListener();
        }
        return instance;
    }


    @Override
    public void onPurchasesReady(DictionaryKeyValueTyped purchases) {
        try {
            boolean success;
            Object[] keys = purchases.keys();
            for (int i = 0; i < keys.length; i++) {
                success = false;
                PendingIAPInfo pendingIAPInfo = (PendingIAPInfo) purchases.get((String) keys[i]);
                if (pendingIAPInfo.extras != null && pendingIAPInfo.extras.size() > 0) {

                    // Rewards are applied before the pending record is removed, so a failure while
                    // applying them leaves the entry pending.
                    ConfirmationPopUp.applyRewards(pendingIAPInfo.extras, false, "pendingPurchase");
                    success = true;

                    IAP.removePending(pendingIAPInfo.productId);

                    if (pendingIAPInfo.verified)
                        IAP.consume(pendingIAPInfo.purchase);
                    else
                        Storage.putString(pendingIAPInfo.productId, "true");
                } else {
                    // Store ids with no entry in productKeys are skipped without marking anything.
                    if (IAPManager.productKeys.get(pendingIAPInfo.productId) != null) {
                        InformationCenter.getItem((String) IAPManager.productKeys.get(pendingIAPInfo.productId)).savePurchased();
                    }
                }


                if (success) {
                    // Only entries with rewards get a dialog; the dialog's id is a hash of the
                    // store product id.
                    PlatformService.showDialog(PlatformService.hashString(pendingIAPInfo.purchase.productId),
                            "Success", "Your Purchase of " + pendingIAPInfo.purchase.productId + " is Complete, If Rewards are not received, re-purchase the same pack again to automatically get the rewards without paying");
                }


                System.out.println("Pending Purchase Complete ... " + pendingIAPInfo.productId);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On the main thread: equips the bought item, consumes the purchase when the item counts as
     * bought, and thanks the player outside gameplay.
     */
    public static void onPurchaseSucceeded(final String productId, final String productName, final IAPPurchase purchase) {
        GameGDX.postToMainThread(new Runnable() {
            @Override
            public void run() {
                String itemId = (String) IAPManager.productKeys.get(productId);
                InformationCenter.equipItem(itemId);
                if (InformationCenter.isItemPurchased(itemId)) {
                    IAP.consume(purchase);
                }
                if (!(GameManager.currentView instanceof ViewGameplay)) {
                    if (productName != null && !productName.isEmpty())
                        PlatformService.showSimpleDialog(Utility.getAppName(), "Purchase of " + productName + " was successful. Thank You!!");
                    else
                        PlatformService.showSimpleDialog(Utility.getAppName(), "Purchase Successful. Thank you!!");
                }
            }
        });
    }

    /** On the main thread, tells the player outside gameplay that the purchase failed. */
    public static void onPurchaseFailed(final String productId) {
        GameGDX.postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (!(GameManager.currentView instanceof ViewGameplay)) {
                    PlatformService.showSimpleDialog(Utility.getAppName(), "Purchase Failed, if this is an error, please contact us at support@gamestudio.example");
                }
            }
        });
    }

    public static void registerListener() {
        IAP.handlePendingPurchases(getInstance());
    }

}
