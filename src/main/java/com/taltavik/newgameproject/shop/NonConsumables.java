/*
 * Shop item that unlocks as soon as it is built. For the "removeAds" item it zeroes one build-cost
 * entry for test or premium users, and it turns ads off once that purchase is saved.
 */
package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.newgameproject.Game;

public class NonConsumables extends Information{

    public NonConsumables(String itemId, int itemType)
    {
        super(itemId, itemType);
        unlock();
    }

    @Override
    public void populate(JsonValue constJSON,int zoneRecord, JsonValue dynJSON) {
        // Runs the base population first, so buildCost is filled before its entry is overwritten.
        super.populate(constJSON, zoneRecord, dynJSON);
        String id=itemId;
        if(Game.isTestBuild || Game.isPremiumUser ){
            if(id.equalsIgnoreCase("removeAds")){
                int index =2;
                buildCost.values[index] = 0;
            }
        }

    }

    @Override
    public void savePurchased(){
        super.savePurchased();
        String id=itemId;
        if(id.equals("removeAds")) {
            Game.areAdsDisabled=true;
        }
    }

}
