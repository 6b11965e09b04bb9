/*
 * Holds the player's loadout in three static lists and keeps it in Storage: two primary slots and
 * one pistol slot of Gun objects, plus a melee list of item-name strings. loadGunSlots reads the
 * stored comma-joined config keys and writes defaults on first run. It then sends each entry
 * through equipByType, which picks the slot list by the item's type. Equipping a slot locks the
 * item it displaces through InformationCenter and marks the new one equipped. resetGunSlots builds
 * the lists with the null placeholders that slot indexing reads, and applyLoadout then copies the
 * filled slots into PlayerInventory.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.shop.GunAndMeleeItems;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Storage;

public class GunSlotAndEquip {

    /**
     * Elements are Gun objects, one per slot index, with null marking an empty slot; pistolGuns
     * uses the same layout.
     */
    public static ArrayList primaryGuns;
    public static ArrayList pistolGuns;
    /**
     * Unlike the other two lists, this holds item names as Strings, read back with a String cast
     * in equipByType, applyLoadout and releaseGuns.
     */
    public static ArrayList meleeGuns;

    /**
     * Creates empty lists with no slot placeholders; resetGunSlots is the method that fills them
     * to the slot counts that equipGunInSlot indexes.
     */
    public static void initLists()
    {
        primaryGuns = new ArrayList();
        pistolGuns = new ArrayList();
        meleeGuns = new ArrayList();
    }

    /**
     * Melee has a single slot, so the list is emptied before the new name goes in, and the name
     * itself is what gets saved under the melee key.
     */
    public static void equipMelee(String nameOfGun, boolean shouldSave)
    {
        meleeGuns.clear();
        meleeGuns.add(nameOfGun);
        InformationCenter.equipItem(nameOfGun);

        if (shouldSave)
        {
            Storage.putString("savedMeleeGunList1", nameOfGun);
        }

    }

    public static void equipPistol(String nameOfGun, int stage, boolean shouldSave)
    {
        equipGunInSlot(nameOfGun,0 , pistolGuns, true);
    }

    public static void equipPrimary(String nameOfGun, int stage, boolean shouldSave)
    {
        equipGunInSlot(nameOfGun, stage, primaryGuns, shouldSave);

    }

    public static void equipGunInSlot(String nameOfGun, int index, ArrayList listToUse, boolean shouldSave)
    {
        //This will prevent duplicates.
        Gun gun = GunAndMeleeItems.getGunByName(nameOfGun);
        // The Gun looked up by name is compared against every slot of this list, so equipping a
        // gun already held here leaves all slots unchanged.
        if (listToUse.contains(gun))
        {
            return;
        }

        // Reads the slot directly, so index must be within the list's current size: two primary
        // slots and one pistol slot after resetGunSlots.
        if (listToUse.get(index) != null)
        {
            Gun outGun = (Gun)listToUse.get(index);
            clearSlot(listToUse, index);
            // The displaced gun is locked by its config key before the new gun is unlocked below,
            // so the outgoing gun no longer shows as equipped.
            lockGun(outGun.configKey);
        }


        clearSlot(listToUse, index);
        saveGunToSlot(index, listToUse, gun, shouldSave);
        unlockGun(nameOfGun);
    }

    public static void equipByType(String gunString, int gunTiers, boolean shouldLoad)
    {
        int elementType = InformationCenter.getItemType(gunString);

        // 1: primary weapon, 7: pistol, anything else: melee
        if (elementType == 1)
        {
            equipPrimary(gunString, gunTiers, shouldLoad);
        }
        else if (elementType == 7)
        {
            equipPistol(gunString, gunTiers, shouldLoad);
        }
        else
        {
            // Before a melee change, both the name saved in PlayerInventory and the current slot-0
            // name are locked, because equipMelee only marks the new one equipped.
            lockGun(PlayerInventory.getSavedMeleeGunList());
            if (meleeGuns != null)
            {
                if (meleeGuns.get(0) != null)
                {
                    lockGun((String)meleeGuns.get(0));
                }
            }

            equipMelee(gunString, shouldLoad);
        }
    }


    public static void applyLoadout()
    {
        PlayerInventory.primaryGuns.clear();
        PlayerInventory.pistolGuns.clear();


        // Primary slots are walked from the last index down, so PlayerInventory receives slot 1
        // before slot 0, while pistols go in slot order; each gun's pool is initialised by name
        // before the gun is added.
        for (int i = primaryGuns.size() - 1; i >= 0; i--)
        {
            if (primaryGuns.get(i) != null)
            {
                GunAndMeleeItems.initPoolByName(GunAndMeleeItems.getGunByName(((Gun)primaryGuns.get(i)).name).name);
                PlayerInventory.addPrimaryGun(GunAndMeleeItems.getGunByName(((Gun)primaryGuns.get(i)).name));
            }
        }

        for (int i = 0; i < pistolGuns.size(); i++)
        {
            if (pistolGuns.get(i) != null)
            {
                GunAndMeleeItems.initPoolByName(GunAndMeleeItems.getGunByName(((Gun)pistolGuns.get(i)).name).name);
                PlayerInventory.addPistol(GunAndMeleeItems.getGunByName(((Gun)pistolGuns.get(i)).name));
            }
        }

        // Melee slot 0 is copied across as a name; resetGunSlots puts one entry there.
        PlayerInventory.setSavedMeleeGunList((String)meleeGuns.get(0));
    }


    public static void saveGunToSlot(int index, ArrayList listToUse, Gun gun,  boolean shouldSave)
    {
        String key = "";
        // The storage key follows the gun's own item type: type 1 writes the primary list, and
        // every other type writes the pistol entry.
        if (InformationCenter.getItemType(gun.configKey) == 1)
        {
            key = "savedPrimaryGunList1";
        }
        else
        {
            key = "savedPistolGun1";
        }

        // Clearing, removing and inserting at the same index keeps the list length and the
        // positions of the other slots.
        clearSlot(listToUse, index);
        listToUse.remove(index);
        listToUse.insert(index, gun);

        if (!shouldSave)
        {
            return;
        }

        // The default " , " stands for two empty primary slots; an empty slot is stored as a
        // single space, which loadGunSlots skips.
        String[] list = Utility.splitString(Storage.getString(key, " , "), ",");


        // index must be below the number of stored entries, or the array write throws. Example:
        // entries " " and " " with index 1 and key k are rejoined below as " ,k".
        list[index] = gun.configKey;

        String newCombo = "";
        for (int i = 0; i < list.length; i++)
        {
            newCombo = newCombo + list[i];
            if (i != list.length - 1)
            {
                newCombo = newCombo + ",";
            }

        }
        Storage.putString(key, newCombo);

    }

    public static void unlockGun(String g)
    {
        InformationCenter.equipItem(g);
    }

    /**
     * Returns null both for an index at or past the end and for an empty slot's placeholder.
     */
    public static Gun getPrimaryGun(int index)
    {
        if (primaryGuns.size() <= index)
        {
            return null;
        }
        return (Gun)primaryGuns.get(index);

    }


    public static void resetGunSlots()
    {
        // releaseGuns runs first because it reads the old lists; the fresh lists then get the slot
        // counts that equipGunInSlot and saveGunToSlot index into.
        releaseGuns();
        primaryGuns = new ArrayList();
        pistolGuns = new ArrayList();
        meleeGuns = new ArrayList();
        for (int i = 0; i < 2; i++)
        {
            primaryGuns.add(null);
        }
        pistolGuns.add(null);
        String meleeListKey = "savedMeleeGunList1";
        meleeGuns.add(Storage.getString(meleeListKey, "knife"));

    }

    public static void loadGunSlots()
    {
        String primaryListKey = "savedPrimaryGunList1";
        String pistolGunKey = "savedPistolGun1";

        String primarySlotValue = Storage.getString(primaryListKey, "");
        String pistolValue = Storage.getString(pistolGunKey, "");

        // On first run the loop builds " , " (i=0 gives " ,", i=1 appends " "), which is two empty
        // primary slots in the form saveGunToSlot reads by default.
        if (primarySlotValue.equals(""))
        {
            for (int i = 0; i < 2; i++)
            {
                String str = "";
                str = str + " ";
                if (i != 1)
                {
                    str = str + ",";
                }
                primarySlotValue = primarySlotValue + str;
            }

            Storage.putString(primaryListKey, primarySlotValue);
        }

        if (pistolValue.equals(""))
        {
            pistolValue = pistolValue + "handGun1";
            Storage.putString(pistolGunKey, pistolValue);
        }

        String[] rawPrimary = Utility.splitString(primarySlotValue, ",");
        String[] rawPistol  = Utility.splitString(pistolValue, ",");

        // Each entry's position becomes its slot index and is equipped with saving on, so stored
        // values are written back; equipByType routes by item type, not by which stored list the
        // entry came from.
        for (int i = 0; i < rawPrimary.length; i++)
        {
            if (!rawPrimary[i].equals(" "))
            {
                equipByType(rawPrimary[i], i, true);
            }

        }

        for (int i = 0; i < rawPistol.length; i++)
        {
            if (!rawPistol[i].equals(" "))
            {
                equipByType(rawPistol[i], i, true);
            }

        }

        String meleeListKey = "savedMeleeGunList1";
        // Appended after whatever resetGunSlots put in the list; applyLoadout and equipByType read
        // index 0.
        meleeGuns.add(Storage.getString(meleeListKey, "knife"));
        InformationCenter.equipItem(Storage.getString(meleeListKey, "knife"));
    }


    /**
     * Replaces the slot's content with null while keeping the list length and the later indexes
     * unchanged.
     */
    public static void clearSlot(ArrayList slot, int index)
    {
        slot.remove(index);
        slot.insert(index, null);

    }


    public static void releaseGuns()
    {
        // The null check covers the first call, made before any lists exist; initLists and
        // resetGunSlots create all three lists together.
        if (primaryGuns != null)
        {
            for (int i = 0; i < primaryGuns.size(); i++)
            {
                if (primaryGuns.get(i) != null)
                {
                    lockGun(((Gun)primaryGuns.get(i)).configKey);
                }
            }

            for (int i = 0; i < pistolGuns.size(); i++)
            {
                if (pistolGuns.get(i) != null)
                {
                    lockGun(((Gun)pistolGuns.get(i)).configKey);
                }
            }

            for (int i = 0; i < meleeGuns.size(); i++)
            {
                if (meleeGuns.get(i) != null)
                {
                    lockGun(( (String)meleeGuns.get(i) ));
                }
            }
        }
    }

    public static void lockGun(String gun)
    {
        InformationCenter.lockItem(gun);

    }


    /**
     * A newly selected mode starts from the saved loadout, lives and gadgets; the level list and
     * progress stay.
     */
    public static void resetLevelState(int level)
    {
        LevelInfo.resetPlayerState();
    }

}
