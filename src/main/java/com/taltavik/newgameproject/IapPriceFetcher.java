/*
 * Fetches store product details on a background thread started by initializeGameSystems and writes
 * the four subscription prices into Game.subscriptionPrices as "currency price" text for display.
 */
package com.taltavik.newgameproject;

import com.taltavik.debug.Debug;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.IAPManager;
import com.taltavik.platform.PlatformService;

class IapPriceFetcher implements Runnable {
    @Override
    public void run() {
        Debug.logInfo("<<Sub>> Getting IAP Info");
        IAPManager.loadSubscriptionDetails();
        // Polls every 500 ms, with no time limit, until the store has filled the product map.
        while (IAPManager.availableProducts == null) {
            Debug.logInfo("<<Sub>> Waiting For IAP Info");
            PlatformService.sleepThread(500);
        }
        Debug.logInfo("<<Sub>> Got IAP Info");
        for (int i = 0; i < IAPManager.availableProducts.keys().length; i++) {
            String itemId = (String) IAPManager.availableProducts.keys()[i];
            DictionaryKeyValue item = (DictionaryKeyValue) IAPManager.availableProducts.get(itemId);
            // Each of four known product ids has a fixed slot and other products are skipped.
            // Example: currency USD with a price parsed to 4.99 gives "USD 4.99".
            String currCode = (String) item.get("currency_code");
            if (itemId.equals("weekly_majormayhem")) {
                Game.subscriptionPrices[0] = currCode + " " + InformationCenter.parseNumericPrice((String) item.get("price"));
            }
            if (itemId.equals("monthly_majormayhem")) {
                Game.subscriptionPrices[1] = currCode + " " + InformationCenter.parseNumericPrice((String) item.get("price"));
            }
            if (itemId.equals("quarter_ag2")) {
                Game.subscriptionPrices[2] = currCode + " " + InformationCenter.parseNumericPrice((String) item.get("price"));
            }
            if (itemId.equals("annual_majormayhem")) {
                Game.subscriptionPrices[3] = currCode + " " + InformationCenter.parseNumericPrice((String) item.get("price"));
            }


        }
    }

}
