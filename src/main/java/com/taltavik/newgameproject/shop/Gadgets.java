/*
 * Shop entry for gadgets whose itemId has the form <name>X<count>. The name selects the config,
 * the inventory counter and the in-game use, and the count is how many one purchase grants, or 1
 * with no X. A purchase adds the count to inventory or lives. When a mode is set and the current
 * view has screenId 500, the purchase is also counted (outside mode 1001 and boss fights) and one
 * gadget of the matching kind is used at once.
 */
package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;

public class Gadgets extends Information{

    public Gadgets(String name, int type){
        super(name, type);
        unlock();
    }

    @Override
    public void upgrade(int levelID, String gadgetName) {
        // The incoming name is ignored and the base name is passed instead, so airstrikeX3
        // upgrades under airstrike.
        super.upgrade(levelID, getGadgetName());
    }

    public String getGadgetName(){
        return Utility.splitString(itemId, "X")[0];// item id has the form <name>X<count>
    }

    public int getGadgetCount(){
        String [] allVals = Utility.splitString(itemId, "X");
        if(allVals.length > 1) return Integer.parseInt(allVals[1]);
        else return 1;
    }

    @Override
    public boolean hasDiscount() {
        // While the last unlocked level is 2 or below, no discount is shown.
        if (LevelInfo.getLastLevelUnlocked()<=2) return false;
        int offered = getGadgetCount();
        int count = getOwnedCount(getGadgetName());
        // A discount is shown when buying would exceed maxCountAllowed, e.g. owning 4 with an
        // offer of 3 against a cap of 6. Otherwise the parent decides.
        if (maxCountAllowed<count+offered) {
           return true;
        }
        return super.hasDiscount();
    }

    public int getOwnedCount(String gadgetType) {
        // The argument only chooses between lives and inventory; the inventory lookup always uses
        // this item's own gadget name.
        if (gadgetType.equals("life")) return PlayerProfile.getCurrentLives();
        else return PlayerInventory.getGadgetCountByName(getGadgetName());
    }

    @Override
    public int getStatusCode(int levelID, int slotID, int itemType) {
        // Checks run in order and the first match wins. A queued build gives 9. While locked, any
        // levelID but 101 gives 8, and 101 is judged on unlockCost. Once unlocked, 101 gives 10,
        // 100 is judged on buildCost, and other levels on the next level's discounted cost. slotID
        // picks both the Cost component and the wallet currency.
        if(ItemBuilder.isQueued(itemId, levelID)) return 9;
        if (!unlocked) {
            if (levelID != 101) return 8;
            if (unlockCost.isZero()) return 15;
            if(unlockCost.isComponentFree(slotID)) return 11;
            if(!PlayerWallet.canAfford(unlockCost.getValue(slotID), slotID)) return 4;
            return 3;
        }

        if (levelID == 101) return 10;

        if (levelID == 100) {
            if(!PlayerWallet.canAfford(buildCost.getValue(slotID), slotID)) return 4;
            return 2;
        }

        if (!canUpgrade(levelID)) return 12;
        else if(!PlayerWallet.canAfford(units[levelID][levels[levelID] + 1].getDiscountedCost(slotID), slotID)) return 4;
        else return 1;
    }

    @Override
    public void populate(JsonValue itemInfo, int levelNo, JsonValue globalInfo) {
        // For a counted id such as airstrikeX3, the sibling JSON named airstrike under the same
        // parent is used, with this entry's ItemInfo as global info. The globalInfo argument is
        // ignored in both branches.
        String [] allVals = Utility.splitString(itemId, "X");
        if(allVals.length > 1) super.populate(itemInfo.parent.get(allVals[0]), levelNo, itemInfo.get("ItemInfo"));
        else super.populate(itemInfo, levelNo, itemInfo.get("ItemInfo"));
    }

    @Override
    public void savePurchased() {
        // Names are matched with contains, and the first matching branch wins.
        if(itemId.contains("airstrike")) PlayerInventory.addAirStrike(getGadgetCount(), true);
        else if(itemId.contains(StoreConstants.Gadgets.lifeItem)) PlayerProfile.addLives(getGadgetCount());
        else if(itemId.contains("adrenaline")) PlayerInventory.addAdrenaline(getGadgetCount(), true);
        else if(itemId.contains(StoreConstants.Gadgets.bulletsItem)){}
        else if(itemId.contains(StoreConstants.Gadgets.energyDrinkItem)){}
        else if(itemId.contains("chaserDrone")) PlayerInventory.addChaserDrone(getGadgetCount(), true);
        else if(itemId.contains("machineGunDrone")) PlayerInventory.addMachineGunDrone(getGadgetCount(), true);
        else if(itemId.contains("heavyDrone")) PlayerInventory.addHeavyDrone(getGadgetCount(), true);

        // With no current mode, the purchase only grants the count.
        if(LevelInfo.currentMode == null) return;
        // Only lives get no immediate use in the branches below.
        if(GameManager.currentView != null && GameManager.currentView.screenId == 500){
            if(1001 != LevelInfo.currentMode.modeId && !LevelInfo.currentMode.bossFight){
                incrementCount();
            }
            if(itemId.contains("adrenaline")) {
                PlayerInventory.useGadget(StoreConstants.Gadgets.Adrenaline.adrenalineId);
            } else if(itemId.contains("airstrike")){
                PlayerInventory.useGadget(StoreConstants.Gadgets.AirStrike.airStrikeId);
            } else if(itemId.contains("heavyDrone")){
                PlayerInventory.useGadget(StoreConstants.Gadgets.HeavyDrone.heavyDroneId);
            } else if(itemId.contains("chaserDrone")){
                PlayerInventory.useGadget(StoreConstants.Gadgets.ChaserDrone.chaserDroneId);
            } else if(itemId.contains("machineGunDrone")){
                PlayerInventory.useGadget(StoreConstants.Gadgets.MachineGunDrone.machineGunDroneId);
            }
        }
    }
}
