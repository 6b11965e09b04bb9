/*
 * A Runnable that finishes a successful purchase once its public fields are set. It maps the store
 * product id to the in-game item through IAPManager.productKeys and equips that item. It consumes
 * the purchase if the item now counts as bought, and thanks the player unless gameplay is on
 * screen; its steps match IapListener.onPurchaseSucceeded.
 */
package com.taltavik.platform;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.utilities.Utility;

class IapListener$1 implements Runnable {

    /**
     * Shown in the thanks message; a null or empty name falls back to a generic message.
     */
    public String productName;
    public String productId; public IAPPurchase purchase;
    @Override
    public void run() {

        // This local productId, the in-game key, shadows the field, which holds the store id.
        String productId = (String)IAPManager.productKeys.get(this.productId);

        InformationCenter.equipItem(productId);

        if(InformationCenter.isItemPurchased(productId)){
            IAP.consume(purchase);
        }
        if (!(GameManager.currentView instanceof ViewGameplay)) {
            if (productName != null && !productName.isEmpty())
                PlatformService.showSimpleDialog(Utility.getAppName(), "Purchase of " + productName + " was successful. Thank You!!");
            else
                PlatformService.showSimpleDialog(Utility.getAppName(), "Purchase Successful. Thank you!!");
        }

    }
}
