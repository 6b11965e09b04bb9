/*
 * Keeps the player's weapon and item ownership as static state, and mirrors buy counts and the
 * chosen gun into Storage so they survive restarts. loadState must run first: it rebuilds the
 * unlocked list from defaults, finished levels and stored flags, then restores buy counts, then
 * restores the selected gun. isOwned counts an item as owned when it is marked permanent or has a
 * nonzero buy count. isLocked only checks the unlocked list.
 */
package com.taltavik.newgameproject;

import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.Storage;

import java.util.Objects;

public class PlayerAbilitiesAndGuns {

    public static ArrayList unlockedItems = new ArrayList();
    /**
     * Maps item name to an Integer count; each change is also written to Storage under "BuyCheck_"
     * plus the name.
     */
    public static DictionaryKeyValue buyCounts = new DictionaryKeyValue();
    public static ArrayList permanentItems = new ArrayList();
    public static String selectedGun;

    /**
     * A missing entry starts at 1; otherwise the count rises by one, so a stored count of 2
     * becomes 3 and "3" is saved for loadBuyCounts to restore.
     */
    public static void incrementBuyCount(String itemName) {
        Integer count = (Integer) buyCounts.get(itemName);
        if (count != null) {
            buyCounts.put(itemName, count + 1);
            Storage.putString("BuyCheck_" + itemName, count + 1 + "");
        } else {
            buyCounts.put(itemName, 1);
            Storage.putString("BuyCheck_" + itemName, "1");
        }
    }

    public static void markPermanent(String itemName) {
        if (!permanentItems.contains(itemName)) {
            permanentItems.add(itemName);
        }
    }

    /**
     * The key stays in the map with 0, which isOwned reads as not owned, and loadBuyCounts skips
     * on reload.
     */
    public static void resetBuyCount(String itemName) {
        buyCounts.put(itemName, 0);
        Storage.putString("BuyCheck_" + itemName, "0");
    }

    /**
     * Falls back to "pistol" when nothing is selected or the selected gun (an internal name, owned
     * under its object name) is no longer owned, and persists that choice.
     */
    public static void ensureGunSelected() {
        String currentGun = selectedGun;
        if (currentGun != null && isOwned((String) PowerUps.objectNameByInternalName.get(currentGun))) {
            return;
        }
        String name = "pistol";
        selectedGun = name;
        Storage.putString("GunSelected", name);
    }

    public static void unlockDefaultWeapons() {
        unlockedItems.add("PowerUpShotGun");
        unlockedItems.add("PowerUpRocketLauncher");
        unlockedItems.add("PowerUpLaserGun");
        unlockedItems.add("PowerUpFireGun");
        unlockedItems.add("PowerUpPistol");
    }

    public static String getSelectedGun() { return selectedGun; }

    /**
     * Permanent items are owned whatever their count; otherwise any present nonzero count
     * qualifies, including a negative one left by decrementBuyCount.
     */
    public static boolean isOwned(String itemName) {
        if (permanentItems.contains(itemName)) {
            return true;
        } else {
            Integer count = (Integer) buyCounts.get(itemName);
            return count != null && count != 0;
        }
    }

    public static boolean isLocked(String itemName) {
        return !unlockedItems.contains(itemName);
    }

    /**
     * The pistol is seeded with 1 before stored values are read, and only positive stored counts
     * overwrite, so a stored "0" leaves the pistol at 1.
     */
    public static void loadBuyCounts() {
        buyCounts.put("PowerUpPistol", 1);
        for (Iterator it = PowerUps.internalNameByObjectName.keyIterator(); it.moveNext(); ) {
            String key = (String) it.getCurrent();
            String countStr = Storage.getString("BuyCheck_" + key, "---");
            // "---" is the default returned when no count was ever saved for that key.
            if (countStr.equals("---")) continue;
            int count = Integer.parseInt(countStr);
            if (count > 0) {
                buyCounts.put(key, count);
            }
        }
    }

    /**
     * Clearing first lets repeated calls rebuild the list instead of appending to it.
     */
    public static void loadUnlockedItems() {
        unlockedItems.clear();
        unlockDefaultWeapons();

        // Only levels below this index contribute, so a value of 3 reads levels 0, 1 and 2; debug
        // mode widens this to all levels but the last.
        int unlockedLevels = LevelInfo.getLastLevelUnlocked();
        if (Game.isDebugMode) {
            unlockedLevels = LevelInfo.levels.count() - 1;
        }

        for (int i = 0; i < unlockedLevels; i++) {
            Level level = LevelInfo.getLevelById(i);
            if (level.unlocks == null || level.unlocks.equals("")) continue;

            // A value such as "A, B" yields "A" and "B" after trimming.
            String[] items = level.unlocks.split(",");
            for (int j = 0; j < items.length; j++) {
                unlockedItems.add(items[j].trim());
            }
        }

        // Items flagged in Storage by either of the two keys below are appended, skipping any
        // already in the list.
        Object[] keys = PowerUps.internalNameByObjectName.keys();
        for (int i = 0; i < keys.length; i++) {
            if (Storage.getString(keys[i] + "_UNLOCKED_BY_DYNAMIC_IAP", "false") != "false" &&
                    !unlockedItems.contains((String) keys[i])) {
                unlockedItems.add((String) keys[i]);
            }
        }
        for (int i = 0; i < keys.length; i++) {
            if (!Objects.equals(Storage.getString("purchasedBySubscription_" + keys[i], "false"), "false") &&
                    !unlockedItems.contains((String) keys[i])) {
                unlockedItems.add((String) keys[i]);
            }
        }
    }

    /**
     * The stored gun is restored without an ownership check; ensureGunSelected applies that check.
     */
    public static void loadState() {
        loadUnlockedItems();
        loadBuyCounts();
        String gun = Storage.getString("GunSelected", "");
        if (!gun.isEmpty()) {
            selectedGun = gun;
        } else {
            selectedGun = "pistol";
        }
    }

    public static void clearPermanentItems() {
        permanentItems.clear();
    }

    public static void setSelectedGun(String itemName) {
        selectedGun = itemName;
        Storage.putString("GunSelected", itemName);
    }

    /**
     * Absent items stay absent, and a count may drop below zero.
     */
    public static void decrementBuyCount(String itemName) {
        Integer count = (Integer) buyCounts.get(itemName);
        if (count != null) {
            buyCounts.put(itemName, count - 1);
            Storage.putString("BuyCheck_" + itemName, count - 1 + "");
        }
    }
}
