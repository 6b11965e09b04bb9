/*
 * Currency packs. The constructor files each pack, except smallPack and WatchAd ones, into a
 * static bonus list (type 2) or a static regular list. findClosestPack picks one pack from a list
 * by amount. savePurchased credits the amount, then settles any purchase left pending in
 * ShopManagerV2.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.ArrayList;

public class CreditPacks extends Information {
    public static ArrayList bonusPacks = new ArrayList(); //ArrayList<Information>
    public static ArrayList regularPacks = new ArrayList();
    public CreditPacks(String name, int type){
        super(name, type);
        unlock();
        if (name.equals("smallPack") || name.contains("WatchAd")) return;
        if (type==2)bonusPacks.add(this);
        else regularPacks.add(this);
    }

    @Override
    public void upgrade(int type, String itemName) {
        ;
    }

    /**
     * packType 0 scans bonus packs; any other value scans regular packs. Index 0 is never read and
     * the list needs at least two entries. Each step first moves to the current pack while the
     * selected amount is below percent, then switches to a smaller pack still above percent if it
     * is the one registered under its storageKey. E.g. amounts 100, 500, 300 at indexes 1 to 3
     * with percent 250: 100 gives way to 500, then 300 replaces it, and 300's itemId is returned.
     */
    public static String findClosestPack(float percent, int packType) {
        ArrayList packs = regularPacks;
        if (packType == 0)packs = bonusPacks;
        CreditPacks selected = (CreditPacks)packs.get(1);
        for (int i = 2; i < packs.count(); i++) {
            int currValue = Integer.parseInt(((CreditPacks) packs.get(i)).getLevelName(0,0));
            int selectedValue = Integer.parseInt(selected.getLevelName(0,0));
            if (selectedValue<percent){
                selected = (CreditPacks)packs.get(i);
            }
            if (currValue<Integer.parseInt(selected.getLevelName(0,0))&& currValue>percent&&((Information)InformationCenter.informationById.get(((CreditPacks)packs.get(i)).storageKey)).equals(packs.get(i))) {
                selected = (CreditPacks)packs.get(i);
            }
        }
        return selected.itemId;
    }

    /**
     * A pack's value is "item|count" (InformationCenter.parseItemDetails reads it so); what it
     * gives is the count.
     */
    @Override
    public String getLevelName(int key, int level) {
        return super.getLevelName(key, level).split("\\|")[1];
    }

    @Override
    public String getCurrentLevelName(int costType) {
        return getLevelName(costType, levels[costType]);
    }

    @Override
    public void savePurchased() {
        // Adds the pack's amount from description 0, gold for a gold pack and coins for the others,
        // then logs it as a source.
        if (itemType == 2) PlayerWallet.addCurrency(Integer.parseInt(InformationCenter.getItemDescription(0,itemId)), 0, null);
        else ScoreManager.setCoins(ScoreManager.getCoins() + Integer.parseInt(InformationCenter.getItemDescription(0,itemId)));
        // The source event reports the amount under "Regular" for gold and coin packs alike.
        PlayerWallet.sendCurrencySourceEvent("purchase_"+itemId, Integer.parseInt(InformationCenter.getItemDescription(0,itemId)),"Regular");
        // With a pending listener, pendingCount coins are taken back and logged as a sink, and the
        // listener receives pendingItemName before it is cleared. Without one, a pending name is
        // bought through InformationCenter.purchaseItem.
        if (ShopManagerV2.pendingListener != null) {
            ScoreManager.setCoins(ScoreManager.getCoins() - ShopManagerV2.pendingCount);
            PlayerWallet.sendCurrencySinkEvent("purchase_"+itemId, ShopManagerV2.pendingCount,"Regular");
            ShopManagerV2.pendingListener.onPendingItem(ShopManagerV2.pendingItemName);
            ShopManagerV2.pendingListener = null;
        }else if (ShopManagerV2.pendingItemName != null) {
            InformationCenter.purchaseItem(ShopManagerV2.pendingItemName, 100, 0, 1);
        }
        // Cleared on every path, so the next purchase starts with no pending item.
        ShopManagerV2.pendingItemName = null;
    }
}
