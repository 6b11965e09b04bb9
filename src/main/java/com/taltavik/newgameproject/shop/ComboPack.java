/*
 * Shop bundle that is unlocked on creation and reads its category from item info, using "utility"
 * when none is given. Types 13 and 14 are marked consumable and skip the parent's purchase record.
 * Every purchase hands out each entry listed in the bundle's description.
 */
package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.player.PlayerProfile;

public class ComboPack extends Information{
    public String comboPackCategory;

    public ComboPack(String name, int type,JsonValue itemInfo){
        super(name, type);
        unlock();

        comboPackCategory = itemInfo.get("ItemInfo").getString("comboPackCategory", null);
        if (comboPackCategory == null) comboPackCategory = "utility";

        if(type == 14 || type == 13){
            consumable = true;
        }
    }


    @Override
    public void upgrade(int type, String itemName) {
        ;
    }

    @Override
    public void savePurchased() {
        if (itemType != 13 && itemType != 14) super.savePurchased();
        // Description 0 is a comma list. Entries InformationCenter already knows are equipped. Any
        // other entry is split on '|' and granted as a slot and item reward tagged with this
        // itemId. An entry with no '|' grants nothing.
        String[] items = Utility.splitString(InformationCenter.getItemDescription(0,itemId),",");
        for (int j = 0; j < items.length; j++) {
            if (InformationCenter.containsItem(items[j])){
                InformationCenter.equipItem(items[j]);
            }else{
                String[] slotAndItem = Utility.splitString(items[j],"\\|");
                if (slotAndItem.length >= 2){
                    PlayerProfile.grantReward(slotAndItem[0], slotAndItem[1], itemId);
                }
            }
        }
    }
}
