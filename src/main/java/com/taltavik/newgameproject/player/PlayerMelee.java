/*
 * Builds a melee weapon's stats and sprite from a type string. Damage, range and a percentage
 * bonus are parsed from InformationCenter's item data. They come through getItemDescription when
 * no mode is set or the mode id is 1001, and through getItemLabel with a trailing 0 otherwise. A
 * chain of string matches then sets the weapon slot, sprite path and stud flag. dispose releases
 * the optional bitmap and uses isDisposing to guard against re-entry.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.GameMode;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.Bitmap;

public class PlayerMelee {

    public String spritePath;
    public float damage;
    public float range;
    public float damageBonus;
    public boolean hasStuds;
    public int weaponType;
    public Bitmap bitmap;
    public boolean isDisposing = false;

    public PlayerMelee(String meleeType){
        GameMode mode = LevelInfo.currentMode;
        // True only when a mode is set and its id differs from 1001; a null mode takes the
        // getItemDescription branch.
        boolean isRogue = mode != null && mode.modeId != 1001;

        if(!isRogue) {
            // Indices 0, 1 and 2 select damage, range and bonus percentage; each is parsed as a
            // float, so a non-numeric entry throws NumberFormatException out of the constructor.
            damage = Float.parseFloat(InformationCenter.getItemDescription(0, meleeType));
            range = Float.parseFloat(InformationCenter.getItemDescription(1, meleeType));

            float bonusRange = Float.parseFloat(InformationCenter.getItemDescription(2, meleeType));
            // The bonus is a percentage of base damage: damage 20 with a bonus entry of 15 gives
            // 20 * 0.15 = 3.
            damageBonus = damage * (bonusRange / 100);
        } else {
            damage = Float.parseFloat(InformationCenter.getItemLabel(0, meleeType, 0));
            range = Float.parseFloat(InformationCenter.getItemLabel(1, meleeType, 0));

            float bonusRange = Float.parseFloat(InformationCenter.getItemLabel(2, meleeType, 0));
            damageBonus = damage * (bonusRange / 100);
        }

        // Matching is case-sensitive; an unmatched type keeps the field defaults (null spritePath,
        // weaponType 0, hasStuds false) while the stats above are still read for it.
        if(meleeType.equals("knife")){
            // The knife takes the primary slot and a bare sprite name; every other listed type
            // uses the special slot and a path under guns/melee/.
            weaponType = Gun.TYPE_PRIMARY;
            spritePath = "militaryKnife";
            bitmap = null;
            hasStuds = false;

        }else if(meleeType.equals("bat")){
            weaponType = Gun.TYPE_SPECIAL;
            spritePath = "guns/melee/bat";
            hasStuds = false;
        }else if(meleeType.equals("crowbar")){
            weaponType = Gun.TYPE_SPECIAL;
            spritePath = "guns/melee/crowbar";
            hasStuds = false;
        }else if(meleeType.equals("karambit")){
            weaponType = Gun.TYPE_SPECIAL;
            spritePath = "guns/melee/karambit";
            hasStuds = false;
        }else if(meleeType.equals("machete")){
            weaponType = Gun.TYPE_SPECIAL;
            spritePath = "guns/melee/machete";
            hasStuds = false;
        }else if(meleeType.equals("sword")){
            weaponType = Gun.TYPE_SPECIAL;
            spritePath = "guns/melee/sword";
            hasStuds = false;
        } else if(meleeType.equals("studRod")){
            weaponType = Gun.TYPE_SPECIAL;
            spritePath = "guns/melee/studRod";
            hasStuds = true;
        }
    }
    public void dispose() {

        // isDisposing blocks a nested call while a dispose is in progress and is cleared
        // afterwards, so a later call runs again and finds bitmap already null.
        if(isDisposing) return;
        isDisposing = true;
        if (bitmap != null)
            bitmap.dispose();
        bitmap = null;
        isDisposing = false;
    }
}
