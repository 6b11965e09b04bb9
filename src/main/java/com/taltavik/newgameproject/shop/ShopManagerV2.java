/*
 * Static shop helper. It prices items through InformationCenter.purchaseItem, keeps pending-item
 * state, forwards replies to the current view, and shows dialogs that offer the credit pack
 * closest to what the player lacks.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PendingItemListener;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.PlatformService;

public class ShopManagerV2 {

    /**
     * Cleared together with the two fields below by resetState.
     */
    public static PendingItemListener pendingListener;
    public static String pendingItemName;
    public static int pendingCount;


    /**
     * Passes 0 as the middle argument; GameManager.currentView must be set.
     */
    public static void sendReply(int reply, String[] params) {
        GameManager.currentView.onCommand(reply, 0, params);
    }

    /**
     * Test builds force previousCurrency to 1. The last argument is 3 when previousCurrency is 2
     * and 1 otherwise. For example, (id, p, 2) becomes purchaseItem(id, p, 2, 3) normally and
     * purchaseItem(id, p, 1, 1) in a test build.
     */
    public static int getCost(String id, int currencyPreference, int previousCurrency) {
        if (Game.isTestBuild) {
            previousCurrency = 1;
        }
        return InformationCenter.purchaseItem(id, currencyPreference, previousCurrency, previousCurrency == 2 ? 3 : 1);
    }

    /**
     * When the remaining-time text is "0" or "Instant" it falls back to getCost. Otherwise the
     * last argument is 0, or 3 when previousCurrency is 2.
     */
    public static int getTimedCost(String id, int currencyPreference, int previousCurrency) {
        if (InformationCenter.formatRemainingTime(id, currencyPreference, previousCurrency).equals("0") || InformationCenter.formatRemainingTime(id, currencyPreference, previousCurrency).equals("Instant")) {
            return getCost(id, currencyPreference, previousCurrency);
        }
        return InformationCenter.purchaseItem(id, currencyPreference, previousCurrency, previousCurrency == 2 ? 3 : 0);
    }

    public static void resetState() {
        pendingCount = 0;
        pendingItemName = null;
        setPendingListener(null);
    }

    public static void setPendingListener(PendingItemListener listener) {
        pendingListener = listener;
    }

    /**
     * Test builds and sessions without a loaded profile get sound 152 and a plain message instead
     * of a pack offer.
     */
    public static void requestCurrencyTopUp(int currencyType, String itemId, float amount) {
        if (Game.isTestBuild || !PlayerProfile.profileLoaded)
        {
            SoundManager.playSimple(152, false);
            PlatformService.showSimpleDialog("Insufficient Currency", "You don't have sufficient currency to purchase this product");
            return;
        }
        // The shortfall is measured against the coin balance for both currency types. For example,
        // an amount of 500 with 320 coins gives 180.
        float diff = (amount - ScoreManager.getCoins());
        if (currencyType == 0)
        {
            // Currency type 0 asks for a type-0 pack with dialog id 2013 and the gold image. Any
            // other type asks for a type-1 pack with dialog 2012 and the cash image.
            String itemTopUp = CreditPacks.findClosestPack(diff, 0);
            String itemName = InformationCenter.getItemLabel(0, itemTopUp, 0);
            // The button shows the currency symbol before the price. The tag array carries the
            // pack id and "insufficientRC".
            PlatformService.showBitmapDialog(2013, "Add " + itemName + " Gold?", "Insufficient Gold", new String[]{InformationCenter.getCurrencySymbol(itemTopUp) + " " + InformationCenter.calculatePrice(itemTopUp, 100, 2)}, new String[]{itemTopUp, "insufficientRC"}, GuiViewAssetCacher.pcImage);
        } else {
            String itemTopUp = CreditPacks.findClosestPack(diff, 1);
            String itemName = InformationCenter.getItemLabel(0, itemTopUp, 0);
            PlatformService.showBitmapDialog(2012, "Add " + itemName + " Cash?", "Insufficient Cash ", new String[]{InformationCenter.getCurrencySymbol(itemTopUp) + " " + InformationCenter.calculatePrice(itemTopUp, 100, 2)}, new String[]{itemTopUp, "insufficientRC"}, GuiViewAssetCacher.cashImage);
        }
    }

    /**
     * Passes requiredCash to findClosestPack as given, with attr as the pack type. The price is
     * abbreviated, shown before its symbol, in a dialog that has no close button.
     */
    public static void showInsufficientCredits(int attr, float requiredCash) {
        String itemPackName = CreditPacks.findClosestPack(requiredCash, attr);
        String itemTopUp = InformationCenter.getItemLabel(0, itemPackName, 0);
        float price = InformationCenter.calculatePrice(itemPackName, 100, 2);
        String symbol = InformationCenter.getCurrencySymbol(itemPackName);
        PlatformService.showDialogNoClose(Constants.INSUFFICIENT_FRUITS, "Insufficient Credits", "Add " + itemTopUp + " Coins?", new String[]{Utility.abbreviateClean(price + "") + " " + symbol}, new String[]{itemPackName, "insufficientFruits"});
    }

}
