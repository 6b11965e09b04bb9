/*
 * Holds one shop item's configuration and saved progress, built from a JSON node whose child
 * groups become rows of per-level units and an item-info node that supplies costs, build times and
 * flags. populate must run first, because it allocates units and levels, calls loadState to
 * restore levels from Storage under the node's name, and may then replace prices with a cached
 * entry. getStatusCode, getBuildTime and getNextLevelValue all read that state through the same
 * action keys. handleAction applies a purchase, upgrade or unlock and writes the level string back
 * through savePurchased or upgrade.
 */
package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.MessageNotificationOnGUIPurchase;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Storage;

public class Information {
    public final String itemId;
    public String storageKey;
    public String displayName;
    public String shownName = "";
    public String description;
    public int count;
    /**
     * units[k][n] is level n of upgrade row k, with rows in the JSON child order and the
     * "ItemInfo" child skipped.
     */
    public InformationUnit[][] units;
    public boolean unlocked;
    public boolean purchased;
    public String weaponType;
    public Cost unlockCost;
    public boolean equipable;
    public boolean consumable;
    public Cost buildCost;
    public Cost defaultCost;
    public int itemType;
    public boolean disabled = false;
    public boolean available;
    public boolean highlighted;
    public boolean selected;
    public float bonus = 0.0f;
    /**
     * levels[k] is the current index into units[k], and it is persisted as a "a|b|c|" string under
     * storageKey.
     */
    public int[] levels;
    public int purchaseCount = 0;
    public int maxCountAllowed = 9999999;
    public int reserveBullets;
    public int speed;
    public float minValue = 0;
    public String currencySymbol;
    /**
     * currentParts is read from the key itemId + "_parts" and is forced to maxParts once the item
     * is purchased.
     */
    public int maxParts, currentParts;
    public float buildDiscount;
    public float unlockDiscount;
    /**
     * Used when the item-info node has no expiryTime key.
     */
    public float expiryTime = 48;
    public long purchaseBuildTime;
    public long purchaseBuildTimeGold;
    public long unlockBuildTime;
    public boolean cannotBeUpgraded;

    public boolean realMoney;
    /**
     * Rarity tier from the item's "rarity" key (common, rare, epic or legendary); null when the
     * item has none.
     */
    public String rarity;
    /**
     * Shots fired per trigger pull for guns, from the "burstCount" key; 1 when absent.
     */
    public int burstCount = 1;

    public Information(String itemId, int itemType) {
        this.itemId = itemId;
        this.itemType = itemType;
    }

    /**
     * In case 1 costType doubles as the row index passed to upgrade. The sound plays for every
     * type, including values outside 0-2, which change nothing else.
     */
    public void handleAction(int type, int costType, int packType) {
        // Pack purchases get no on-screen purchase notice.
        boolean notifyAllowed = !InformationCenter.isPackType(packType);

        switch (type) {
            case 0:
                savePurchased();
                if (notifyAllowed) {
                    MessageNotificationOnGUIPurchase.show(itemId, costType);
                }
                break;
            case 1:
                upgrade(costType, storageKey);
                if (notifyAllowed) {
                    MessageNotificationOnGUIPurchase.show(itemId, costType);
                }
                break;
            case 2:
                unlock();
                savePurchased();
                break;
        }
        SoundManager.playSimple(153, false);
    }

    public void incrementCount() {
        purchaseCount++;
    }

    public void onFinish() {

    }

    public boolean isConsumable() {
        return consumable;
    }

    public boolean isSpecialType() {
        return itemType == 8 || itemType == 7 || itemType == 1;
    }

    public boolean isEquipable() {
        return equipable;
    }

    /**
     * True until levels[costType] reaches the last index of its row; for example, a row of 4 units
     * at level 3 gives false.
     */
    public boolean canUpgrade(int costType) {
        return levels[costType] != units[costType].length - 1;
    }

    public boolean hasRarity() {
        return rarity != null;
    }

    public boolean hasDiscount() {
        return false;
    }

    public void unlock() {
        unlocked = true;
    }

    // Action key 101 is the unlock action, 100 the build action, others index the upgrade units
    public long getBuildTime(int actionKey, boolean isUpgrade, int costType) {
        // Cost type 2 gives zero build time before the action key is even looked at.
        if(costType == 2) return 0;
        if (actionKey == 101)  {
            return unlockBuildTime;
        } else if (actionKey == 100) {
            if(costType == 0) return purchaseBuildTimeGold;
            else return  purchaseBuildTime;
        } else if (isUpgrade) {
            // Reads the next level's time, so at the top level this would index past the row;
            // callers need canUpgrade first.
            return units[actionKey][levels[actionKey] + 1].getTimeFor(costType);
        }


        return units[actionKey][levels[actionKey]].getTimeFor(costType);
    }

    public int getLevel(int costType) {
        return levels[costType];
    }

    public String getCurrentLevelName(int costType) {
        return units[costType][levels[costType]].getItemId();
    }

    public String getNextLevelValue(int actionKey, int costType) {
        if (actionKey == 101) {
            // Applies the percentage discount; for example, cost 200 with unlockDiscount 25 gives
            // 200 - 50, returned as "150.0".
            return "" + (unlockCost.getValue(costType) -
                    unlockCost.getValue(costType) * unlockDiscount / 100f);
        } else if (actionKey == 100) {
            return "" + (buildCost.getValue(costType) -
                    buildCost.getValue(costType) * buildDiscount / 100f);
        }
        int currentLevel = getLevel(actionKey);
        // For example, a row of 5 units at level 4 has no next level, so the text "Purchased" is
        // returned instead of a price.
        if (currentLevel + 1 >= units[actionKey].length) {
            return "Purchased";
        }
        return "" + units[actionKey][getLevel(actionKey) + 1].getDiscountedCost(costType);
    }

    public ArrayList getItems() {
        return null;
    }


    /**
     * The itemType parameter shadows the field set by the constructor: the consumable check below
     * uses the parameter, while loadState and isSpecialType use the field.
     */
    public void populate(JsonValue jsonValue, int itemType, JsonValue informationJson) {

        Debug.logInfo("POPULATE INFORMATION FOR " + jsonValue.name);
        storageKey = jsonValue.name;

        // One child is dropped from the count when informationJson is given, matching the loop
        // below that skips the child named "ItemInfo"; the two must agree, or rows overflow or
        // stay null.
        int unitCount = jsonValue.size;
        if (informationJson != null) {
            unitCount--;
        }
        units = new InformationUnit[unitCount][];
        // levels must be sized before loadState, which fills it from storage.
        levels = new int[units.length];


        // Only the literal string "true" counts, though four item types are forced consumable
        // anyway.
        consumable = informationJson.has("consumable") && informationJson.getString("consumable").equals("true");
        if (itemType == 2 || itemType == 3 || itemType == 13 ||
                itemType == 14) {
            consumable = true;
        }

        equipable = informationJson.has("equipable");
        realMoney = informationJson.has("realMoney");
        cannotBeUpgraded = informationJson.has("cannotBeUpgraded");


        String unlockCostString = informationJson.getString("unlockCost");
        unlockCost = new Cost(unlockCostString);

        String buildCostString = informationJson.getString("buildCost");
        buildCost = new Cost(buildCostString);

        defaultCost = new Cost("1,0,0");
        // The gold build time starts equal to the normal one and is replaced only if its own key
        // exists.
        purchaseBuildTimeGold = purchaseBuildTime = Time.parseDuration(informationJson.getString("purchaseBuildTime"));

        if (informationJson.has("purchaseBuildTimeGold")) {
            purchaseBuildTimeGold = Time.parseDuration(informationJson.getString("purchaseBuildTimeGold"));
        }

        String durationText = informationJson.getString("unlockBuildTime");
        unlockBuildTime = Time.parseDuration(durationText);

        if (Game.isTestBuild) {
            unlockBuildTime = 0;
        }

        loadWeaponType(informationJson);
        // loadState runs before maxParts is read below, so its currentParts = maxParts copies an
        // earlier value; the purchased check further down repeats the assignment with the loaded
        // maxParts.
        loadState(jsonValue);

        description = informationJson.has("description") ? informationJson.getString("description") : "No description";
        maxCountAllowed = Integer.parseInt(informationJson.has("maxCountAllowed") ? informationJson.getString("maxCountAllowed") : "9999999");

        reserveBullets = Integer.parseInt(informationJson.has("reserveBullets") ? informationJson.getString("reserveBullets") : "10");

        speed = Integer.parseInt(informationJson.has("speed") ? informationJson.getString("speed") : "10");
        rarity = informationJson.has("rarity") ? informationJson.getString("rarity") : null;
        if (informationJson.has("burstCount")) {
            burstCount = Integer.parseInt(informationJson.getString("burstCount"));
        }

		currencySymbol = "$";
        if (Game.isTestBuild) {
            currencySymbol = "~";
        }
        if(isSpecialType()) {
            if (informationJson.has("maxParts")) {
                maxParts = Integer.parseInt(informationJson.getString("maxParts"));
            } else {
                maxParts = 7;
            }
            // The stored part count is a string, defaulting to "0" when absent.
            currentParts = Integer.parseInt(Storage.getString(itemId + "_parts", "0"));
        }

        if (purchased) {
            currentParts = maxParts;
        }

        if (informationJson.has("displayName")) {
            displayName = informationJson.getString("displayName");
        }

        int unitIndex = 0;
        // unitIndex advances only for non-ItemInfo children, so row k is the k-th remaining child.
        for (int i = 0; i < jsonValue.size; i++) {
            JsonValue jsonValue1 = jsonValue.get(i);
            if (jsonValue1.name.equalsIgnoreCase("ItemInfo")) {
                continue;
            }
            units[unitIndex] = new InformationUnit[jsonValue1.size];
            for (int j = 0; j < jsonValue1.size; j++) {
                String value = jsonValue1.get(j).getString("value");
                long buildTime = Time.parseDuration(jsonValue1.get(j).getString("buildTime"));
                // Each level's gold time falls back to its normal build time.
                long buildTimeGold = buildTime;
                if (jsonValue1.get(j).has("buildTimeInMilliSecondsGold")) {
                    buildTimeGold = Time.parseDuration(jsonValue1.get(j).getString("buildTimeInMilliSecondsGold"));
                }
                Cost upgradeCost = new Cost(jsonValue1.get(j).getString("upgradeCost"));
                Cost instantBuildCost = new Cost(jsonValue1.get(j).getString("instantBuildCost"));
                Cost speedUPCost = new Cost(jsonValue1.get(j).getString("speedUPCost"));

                units[unitIndex][j] = new InformationUnit(upgradeCost, instantBuildCost, speedUPCost, value, buildTime, buildTimeGold);
            }
            unitIndex++;
        }
        // shownName stays null when no displayName key was given.
        shownName = displayName;
        if (informationJson.has("expiryTime")) {
            expiryTime = Float.parseFloat(informationJson.getString("expiryTime"));
        }

        // In test builds the cached prices are skipped, and the unlock cost and all times are
        // zeroed last, so they override both the JSON and the test-build check earlier.
        if(!Game.isTestBuild) loadCachedInfo();
        if (Game.isTestBuild) {
            unlockCost = new Cost("0,0,0");
            unlockBuildTime = 0;
            purchaseBuildTime = 0;
            purchaseBuildTimeGold = 0;
        }
    }


    public final void loadState(JsonValue jsonValue) {
        String dataFormat = "";
        int i = 0;
        while (i < levels.length) {
            dataFormat += "0" + "|";
            i++;
        }

        // Any saved string under the node name means the item was acquired: it is always unlocked,
        // but marked purchased only outside the six listed item types.
        String savedState = Storage.getString(jsonValue.name, null);

        String[] array;
        if (savedState != null) {
            array = Utility.splitString(savedState, "\\|");
            if (itemType != 9 && itemType != 4 &&
                    itemType != 12 && itemType != 11 &&
                    itemType != 14 && itemType != 13) {
                purchased = true;
            }
            unlock();
            currentParts = maxParts;
        } else {
            array = Utility.splitString(dataFormat, "\\|");
            purchased = false;
        }
        // With no rows there is nothing to parse, though the unlock and purchase flags above are
        // already set.
        if (levels.length == 0) {
            return;
        }
        // Saved fields are parsed in order into levels, so the stored string must have one integer
        // per row.
        for (int i1 = 0; i1 < array.length; i1++) {
            levels[i1] = Integer.parseInt(array[i1]);
        }
    }

    public void loadWeaponType(JsonValue informationJson) {

        // gunType takes precedence when both keys are present, and an empty string means neither.
        if (informationJson.has("gunType")) {
            weaponType = informationJson.get("gunType").asString();
        } else if (informationJson.has("meleeType")) {
            weaponType = informationJson.get("meleeType").asString();
        } else {
            weaponType = "";
        }
    }

    /**
     * Persists the current levels; for example, levels [2,0] are stored as "2|0|".
     */
    public void savePurchased() {
        purchased = true;
        String dataFormat = "";
        for (int i = 0; i < levels.length; i++) {
            dataFormat += levels[i] + "|";
        }
        Storage.putString(storageKey, dataFormat);
    }

    /**
     * Rewrites the full level string under storageKey in the same format as savePurchased. It does
     * not set purchased in memory, but the next loadState will for most item types.
     */
    public void upgrade(int index, String key) {
        levels[index]++;
        String dataFormat = "";
        for (int i = 0; i < levels.length; i++) {
            dataFormat += levels[i] + "|";
        }
        Storage.putString(storageKey, dataFormat);
        // Logs the event only for the item "laserGun", and only when this upgrade leaves every row
        // at its last level.
        if (itemId.equals("laserGun") && isFullyUpgraded()) {
            Game.logEvent("YOUR_ACHIEVEMENT_ID");
        }
    }

    public void onReset() {

    }

    // Action key 101 is the unlock action, 100 the build action
    public int getStatusCode(int actionKey, int costType, int buildStatus) {
        if (ItemBuilder.isQueued(itemId, actionKey)) {
            return 9; ///Queued
        }
        if (!unlocked) {
            if (actionKey != 101) {
                return 8;
            }
            if (unlockCost.isZero()) {
                return 15;
            } else if (unlockCost.isComponentFree(costType)) {
                return 11;
            }
            if (!PlayerWallet.canAfford(unlockCost.getValue(costType), costType)) {
                return 4;
            }
            return 3;
        } else if (actionKey == 101) {
            return 10;
        }
        if (!purchased) {
            if (actionKey != 100) {
                return 7;
            }
            if (!PlayerWallet.canAfford(buildCost.getValue(costType), costType)) {
                return 4;
            }
            return 2;
        } else if (actionKey == 100) {
            return 5;
        }

        if (!canUpgrade(actionKey)) {
            return 12;
        }
        // The upgrade is priced at the next level's discounted cost, which is safe here because
        // canUpgrade passed.
        if (!PlayerWallet.canAfford(units[actionKey][levels[actionKey] + 1].getDiscountedCost(costType), costType)) {
            return 4;
        }
        return 1;
    }

    public void clearItem(int key) {
        ItemBuilder.finishTask(itemId, key);
    }

    public String getLevelName(int key, int level) {
        return units[key][level].getItemId();
    }


    /**
     * Stops at the first row not at its last index. Empty levels give false; for example, levels
     * [3,1] with row lengths 4 and 3 give true and then false, so the result is false.
     */
    public boolean isFullyUpgraded() {
        if(!purchased) return false;
        boolean x = false;
        for (int i = 0; i < levels.length; i++) {
            x = levels[i] == units[i].length - 1;
            if (!x) break;
        }
        return x;
    }

    public void loadCachedInfo() {

        // A missing, empty or "null" cache entry leaves the JSON prices untouched.
        String cachedStr = Storage.getString("cachedInfo_" + itemId, null);
        if(cachedStr == null || cachedStr.equals("null") || cachedStr.equals("")) return;
        // Snapshots taken so that any exception in parsing restores the prior values, leaving a
        // malformed cache entry with no effect.
        String prev = displayName;
        float unlockPrev = unlockCost.values[2];
        float buildPrev = buildCost.values[2];
        String cachedCurrencySymbol = currencySymbol;

        try {
            // Index 3 holds the price, index 4 the currency symbol
            String[] cachedInfoArr = Utility.splitString(cachedStr, "@");


            InformationCenter.stripParentheses(cachedInfoArr[0]);
            String pureCost= InformationCenter.parseNumericPrice(cachedInfoArr[3]);
            String symbol = cachedInfoArr[4];
            // Only the third cost component of both unlock and build costs takes the cached price.
            unlockCost.values[2] = Float.parseFloat(pureCost);
            buildCost.values[2] = Float.parseFloat(pureCost);
            currencySymbol = symbol;
        } catch (NumberFormatException e) {
            displayName = prev;
            unlockCost.values[2] = unlockPrev;
            buildCost.values[2] = buildPrev;
            currencySymbol = cachedCurrencySymbol;
        } catch (Exception e) {
            displayName = prev;
            unlockCost.values[2] = unlockPrev;
            buildCost.values[2] = buildPrev;
            currencySymbol = cachedCurrencySymbol;
        }
    }
}
