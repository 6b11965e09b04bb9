/*
 * Character shop entry: a reset disables it and sets the player's difficulty from its itemId, its
 * item list is InformationCenter.stagedItems, and its status check replaces the parent's once four
 * or more items are staged.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.ArrayList;

public class CharacterItems extends Information{

    public CharacterItems(String name, int type){
        super(name, type);

        // Only the entry named "max" starts enabled.
        if (!name.equals("max")) disabled = true;
    }

    @Override
    public void onReset(){
        disabled = true;
        PlayerProfile.setDifficulty(itemId);
    }

    @Override
    public void onFinish(){
    }

    @Override
    public ArrayList getItems() {
        return InformationCenter.stagedItems;
    }

    @Override
    public int getStatusCode(int levelID, int slotID, int itemType) {
        if (!InformationCenter.isPackType(itemType)){
            // With a non-pack type and four or more staged items the result is 10 when unlocked
            // with levelID 101, 5 when purchased with levelID 100, and 13 otherwise, so the parent
            // is never reached.
            if (InformationCenter.stagedItems.count() >= 4){
                if (unlocked && levelID == 101) return 10;
                else if (purchased && levelID == 100) return 5;
                else return 13;
            }
        }
        return super.getStatusCode(levelID, slotID, itemType);
    }
}
