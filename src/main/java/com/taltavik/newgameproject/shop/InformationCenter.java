/*
 * Static registry of shop items loaded from jsonFiles/shop.json. Every item is an Information
 * subclass stored in informationById by id, and each JSON category's id list is stored in
 * StoreConstants.sequenceByName under its category number as a string. initialize must run first;
 * every static lookup assumes informationById is filled. Purchases go through purchaseItem, which
 * checks the status, prices the item and hands a PaymentInformation to PaymentManager with the
 * singleton instance as listener; that listener's onPaymentResult then delivers the item.
 * IapCacheRefresher writes store prices and iapProducts into this class.
 */
package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.PendingItemListener;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.ScreenBooster;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.GunSlotAndEquip;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;

public class InformationCenter implements PaymentManagerListener {
    public static ArrayList stagedItems;
    public static ArrayList reservedItems;
    public static ArrayList commonItems;
    public static ArrayList rareItems;
    public static ArrayList epicItems;
    public static ArrayList legendaryItems;
    /**
     * Maps item id to its Information. It is filled by loadItemGroups and set to null by reset.
     */
    public static DictionaryKeyValue informationById;
    public static DictionaryKeyValue itemCache;
    /**
     * Cleared by IapCacheRefresher when a refresh run ends.
     */
    public static boolean isCacheRefreshing;
    public static boolean isLoaded= false;
    /**
     * Listener passed to PaymentManager for payment results. initialize recreates it and reset
     * sets it to null.
     */
    public static InformationCenter instance;
    public static IAPProduct[] iapProducts;
    /**
     * setBoosterScreen's parameters shadow this field and pendingListener; that method writes to
     * ShopManagerV2 instead.
     */
    public static String screenTag;
    public static PendingItemListener pendingListener;

    /**
     * Walks informationById in key iteration order and returns the id of the nth (1-based)
     * purchased item of targetType whose cost slot 0 is at least minBaseCostPrimary. For example,
     * nth 2 skips the first match and returns the second; null comes back when fewer items match.
     */
    public static String findNthItemByType(float minBaseCostPrimary, int targetType, int nth) {
        Iterator it = informationById.keyIterator();
        int count = 1;
        while (it.moveNext()) {
            Information item = (Information) informationById.get((String) it.getCurrent());
            if (item.itemType == targetType && item.purchased && item.buildCost.getValue(0) >= minBaseCostPrimary) {
                if (count == nth) {
                    return item.itemId;
                }
                count++;
            }
        }
        return null;
    }

    /**
     * Type numbers follow getCategoryType: 8 is melee, 7 is pistols and 1 is rifles.
     */
    public static String findFirstMelee(float minBaseCostPrimary) {
        return findNthItemByType(minBaseCostPrimary, 8, 1);
    }

    public static String findFirstPistol(float minBaseCostPrimary) {
        return findNthItemByType(minBaseCostPrimary, 7, 1);
    }

    public static String findFirstRifle(float minBaseCostPrimary) {
        return findNthItemByType(minBaseCostPrimary, 1, 1);
    }

    public static String findSecondRifle(float minBaseCostPrimary) {
        return findNthItemByType(minBaseCostPrimary, 1, 2);
    }

    /**
     * Names from pistols through nonConsumables must match whole, ignoring case. The daily and
     * weekly categories match as case-sensitive substrings, so "DailyPacksCash2" still maps to 11.
     * Any other name gives -999, which checkPurchase rejects with code 14.
     */
    public static int getCategoryType(JsonValue jsonValue) {
        if (jsonValue.name.equalsIgnoreCase("pistols")) {
            return 7;
        }
        if (jsonValue.name.equalsIgnoreCase("rifles")) {
            return 1;
        }
        if (jsonValue.name.equalsIgnoreCase("Character")) {
            return 0;
        }
        if (jsonValue.name.equalsIgnoreCase("melee")) {
            return 8;
        }
        if (jsonValue.name.equalsIgnoreCase("Gadgets")) {
            return 9;
        }
        if (jsonValue.name.equalsIgnoreCase("cashPacks")) {
            return 3;
        }
        if (jsonValue.name.equalsIgnoreCase("goldPacks")) {
            return 2;
        }
        if (jsonValue.name.equalsIgnoreCase("consumable")) {
            return 4;
        }
        if (jsonValue.name.equalsIgnoreCase("Utilities")) {
            return 5;
        }
        if (jsonValue.name.equalsIgnoreCase("comboPacks")) {
            return 6;
        }
        if (jsonValue.name.equalsIgnoreCase("nonConsumables")) {
            return 10;
        }
        if (jsonValue.name.contains("DailyPacksCash")) {
            return 11;
        }
        if (jsonValue.name.contains("DailyPacksGold")) {
            return 12;
        }
        if (jsonValue.name.contains("DailyDeals")) {
            return 13;
        }
        if (jsonValue.name.contains("WeeklyDeals")) {
            return 14;
        }
        return -999;
    }

    public static String getItemLabel(int itemId, String itemInfo, int costIndex) {
        return ((Information) informationById.get(itemInfo)).getLevelName(itemId, costIndex);
    }

    /**
     * Must run after loadItemGroups, because it reads the daily pack sequences "11" and "12".
     * seq_Gold becomes sequence "12" followed by GoldPack1 to GoldPack5, and seq_Cash is built the
     * same way from "11". The "2" and "3" sequences loaded from JSON are then replaced by fixed
     * orders.
     */
    public static void initStoreSequences() {
        String[] cashIds = {"CashPack1", "CashPack2", "CashPack3", "CashPack4", "CashPack5"};
        String[] goldIds = {"GoldPack1", "GoldPack2", "GoldPack3", "GoldPack4", "GoldPack5"};
        String[][] combinedGoldOrder = new String[2][];
        DictionaryKeyValue dictionaryKeyValue = StoreConstants.sequenceByName;
        combinedGoldOrder[0] = (String[]) dictionaryKeyValue.get("12");
        combinedGoldOrder[1] = goldIds;
        dictionaryKeyValue.put("seq_Gold", Utility.concatArrays(combinedGoldOrder));
        StoreConstants.sequenceByName.put("seq_Cash", Utility.concatArrays((String[]) StoreConstants.sequenceByName.get("11"), cashIds));
        String[] cashIds2 = {"CashPack7", "CashPack5", "dailyPackCash1", "CashPack1", "CashPack2", "CashPack3", "CashPack4"};
        String[] goldIds2 = {"GoldPack7", "GoldPack5", "dailyPackGold1", "GoldPack1", "GoldPack2", "GoldPack3", "GoldPack4"};
        StoreConstants.sequenceByName.put("2", goldIds2);
        StoreConstants.sequenceByName.put("3", cashIds2);
    }


    public static boolean containsItem(String id) {
        return informationById.containsKey(id);
    }

    public static boolean isItemPurchased(String id) {
        Information item = getItem(id);
        return item.isConsumable();
    }

    public static boolean hasItem(String itemName) {
        return getItem(itemName) != null;
    }

    /**
     * An unknown id gives false here rather than throwing.
     */
    public static boolean isItemEnabled(String name) {
        return informationById.get(name) != null && ((Information) informationById.get(name)).purchased;
    }

    /**
     * Applies the item's action, then removes the matching "id|count" entry that addOwnedEntry
     * recorded.
     */
    public static void useItem(String itemId, int itemCount, int currencyType, int costIndex) {
        Information item = getItem(itemId);
        item.handleAction(currencyType, itemCount, costIndex);
        removeFromPending(itemId, itemCount);
        if (PolygonMap.getInstance() != null) {
            onItemsChanged();
        }
    }

    /**
     * Order matters: the JSON sequences must exist before the special-screen list, buildIapLists
     * and initStoreSequences read them, and sortItemsByRarity runs only once all items are in the
     * registry.
     */
    public static void initialize() {
        instance = new InformationCenter();
        JsonValue root = new JsonReader().parse(Gdx.files.internal("jsonFiles/shop.json"));
        informationById = new DictionaryKeyValue();
        stagedItems = new ArrayList();
        reservedItems = new ArrayList();
        StoreConstants.sequenceByName = new DictionaryKeyValue();

        // The life gadget is listed in the shop only when LevelInfo.maxRetriesValues is null.
        if (LevelInfo.maxRetriesValues == null) {
            StoreConstants.sequenceByName.put("GadgetsInShop", new String[]{"adrenaline", "airstrike", "life", "energyDrink"});
        } else {
            StoreConstants.sequenceByName.put("GadgetsInShop", new String[]{"adrenaline", "airstrike", "energyDrink"});
        }

        loadItemGroups(root, true);

        // The India file is loaded over the base one. Items with the same id are replaced and
        // marked available, while the category sequences keep the base file's lists.
        if (!Game.forceDollarPricing && Game.isIndiaRegion) {
            JsonValue indiaRoot = new JsonReader().parse(Gdx.files.internal("jsonFiles/shopIndia.json"));
            loadItemGroups(indiaRoot, false);
        }

        String[] gameSetup = StoreConstants.sequenceByName.get("10");
        // The array is one entry shorter because "purchaseGame" is dropped, so sequence "10" must
        // hold that entry exactly once. Without it, the copy runs past the end of the array; with
        // it twice, the last slot stays null.
        String[] specialItems = new String[gameSetup.length - 1];
        int idx = 0;
        for (int i = 0; i < gameSetup.length; i++) {
            if (!gameSetup[i].equals("purchaseGame")) {
                specialItems[idx] = gameSetup[i];
                idx++;
            }
        }
        StoreConstants.sequenceByName.put("specialItemScreen", specialItems);
        // Unlocks every item with count 0. After that, the starting item max is unlocked and saved
        // as purchased, and the profile's difficulty item is selected if it is owned.
        resetDefaults();
        // Runs before initStoreSequences, so ALL_IAPS is built from the "2" and "3" sequences as
        // they came from JSON.
        buildIapLists();
        getItem("max").unlock();
        getItem("max").savePurchased();
        claimItem(PlayerProfile.getDifficulty());
        initStoreSequences();
        sortItemsByRarity();

        isLoaded = true;

        // isLoaded is already true at this point, so store overrides are applied on top of the
        // finished registry.
        if(Game.storeOverridesEnabled) {
            StoreConstants.loadSequences();
        }
    }

    /**
     * Rebuilds the four rarity lists from scratch, with item ids as entries. Rarity is compared in
     * lowercase, and items with any other rarity value go into no list.
     */
    public static void sortItemsByRarity()
    {
        commonItems = new ArrayList();
        rareItems = new ArrayList();
        legendaryItems = new ArrayList();
        epicItems = new ArrayList();

        Iterator iterator = informationById.keyIterator();

        while (iterator.moveNext())
        {
            String key = (String) iterator.getCurrent();
            Information item = (Information) informationById.get(key);
            if(item.hasRarity() == true){
                if (item.rarity.toLowerCase().equals("common")) {
                    commonItems.add(key);
                } else if (item.rarity.toLowerCase().equals("rare")) {
                    rareItems.add(key);
                } else if (item.rarity.toLowerCase().equals("epic")) {
                    epicItems.add(key);
                } else if (item.rarity.toLowerCase().equals("legendary")) {
                    legendaryItems.add(key);
                }
            }
        }
    }

    /**
     * Acts on the status code from checkPurchase, then returns it. Codes 1 to 3 start a payment at
     * the calculatePrice amount, passing different values to configure; 4 plays a sound and shows
     * the insufficient-credits dialog; 11 and 5 show dialogs; other codes do nothing here.
     */
    public static int purchaseItem(String itemID, int itemType, int purchaseMode, int purchaseType) {
        // With IAP disabled, mode 2 falls back to mode 1 before the check and the price lookup, so
        // both use the replacement mode.
        if (Game.iapDisabled && purchaseMode == 2) {
            purchaseMode = 1;
        }
        int result = checkPurchase(itemID, itemType, purchaseMode, purchaseType);
        PaymentInformation paymentData = new PaymentInformation(purchaseType);
        switch (result) {
            case 1:
                float purchasePrice = calculatePrice(itemID, itemType, purchaseMode);
                paymentData.configure(itemID, itemType, 1, purchaseMode, instance, purchasePrice);
                PaymentManager.processPayment(paymentData);
                break;

            case 2:
                float purchasePrice2 = calculatePrice(itemID, itemType, purchaseMode);
                paymentData.configure(itemID, 100, 0, purchaseMode, instance, purchasePrice2);
                PaymentManager.processPayment(paymentData);
                break;

            case 3:
                float purchasePrice3 = calculatePrice(itemID, itemType, purchaseMode);
                paymentData.configure(itemID, 101, 2, purchaseMode, instance, purchasePrice3);
                PaymentManager.processPayment(paymentData);
                break;

            case 4:
                SoundManager.playSimple(152, false);
                ShopManagerV2.showInsufficientCredits(0, calculatePrice(itemID, itemType, purchaseMode));
                break;

            case 11:
                PlatformService.showSimpleDialog("Unlock Failed", "ONLY PLAYER RANK CAN UNLOCK IT");
                break;

            case 5:
                PlatformService.showSimpleDialog("UPGRADE FULL", "Upgrade is FULL");
                break;
        }

        return result;
    }

    /**
     * Each top-level child of root is a category, and each of its children names an item; a later
     * item with the same id replaces the earlier one. With startAvailable true, the category's ids
     * are stored as a sequence keyed by its category number, so a "rifles" group goes under "1".
     * With false, the items are only marked available.
     */
    public static void loadItemGroups(JsonValue root, boolean startAvailable) {
        for (int i = 0; i < root.size; i++) {
            String[] ids = new String[root.get(i).size];
            for (int j = 0; j < root.get(i).size; j++) {
                ids[j] = root.get(i).get(j).name;
                informationById.put(root.get(i).get(j).name, createItem(ids[j], root.get(root.get(i).name).get(j)));
                if (!startAvailable) {
                    ((Information) informationById.get(root.get(i).get(j).name)).available = true;
                }
            }
            if (startAvailable) {
                String index = "" + getCategoryType(root.get(i));
                StoreConstants.sequenceByName.put(index, ids);
            }
        }
    }

    /**
     * Adds quantity to the stored count rather than setting it, and marks the item available.
     */
    public static void grantItem(String itemId, int quantity) {
        getItem(itemId).available = true;
        getItem(itemId).count += quantity;
    }

    public static void onItemsChanged() {
    }

    /**
     * Matches entries that addOwnedEntry wrote as "id|count", comparing both id and count while
     * ignoring case, so only an entry with the same quantity is removed.
     */
    public static void removeFromPending(String itemId, int count) {
        ArrayList itemList = getItem(itemId).getItems();
        if (itemList != null) {
            for (int i = 0; i < itemList.size(); i++) {
                String[] data = Utility.splitString((String) itemList.get(i), "\\|");
                if (data[0].equalsIgnoreCase(itemId) && data[1].equalsIgnoreCase("" + count)) {
                    itemList.remove(i);
                }
            }
        }
    }

    /**
     * Clears every item's bonus and purchaseCount, which brings calculatePrice back to the base
     * price.
     */
    public static void resetItemCounters() {
        Iterator it = informationById.keyIterator();
        while (it.moveNext()) {
            ((Information) informationById.get((String) it.getCurrent())).bonus = 0;
            ((Information) informationById.get((String) it.getCurrent())).purchaseCount = 0;
        }
    }

    public static void setBoosterScreen(String screenTag, ScreenBooster pendingListener) {
        ShopManagerV2.pendingItemName = screenTag;
        ShopManagerV2.setPendingListener(pendingListener);
    }

    /**
     * Sets the per-purchase rate that calculatePrice compounds. The value is applied as a
     * fraction, not divided by 100.
     */
    public static void setDiscount(String itemId, float percent) {
        getItem(itemId).bonus = percent;
    }

    /**
     * Records the owned entry, then starts the build. Cost indexes 1, 2 and 3 are packs and get
     * expiry 0; any other index gets the item's build time. The sound plays on its own thread, and
     * any error there is only printed.
     */
    public static void deliverItem(String itemId, int quantity, int purchaseMode, int purchaseType, int costIndex) {
        addOwnedEntry(itemId, quantity);
        long expiry = 0L;
        if (!isPackType(costIndex)) {
            expiry = getItem(itemId).getBuildTime(quantity, true, purchaseType);
        }
        ItemBuilder.startBuild(itemId, quantity, purchaseMode, expiry, costIndex);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SoundManager.playSimple(153, false);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Decrements the count only for a non-null id whose item is purchased.
     */
    public static void useUpItem(String itemId) {
        if (itemId != null && getItem(itemId).purchased) {
            getItem(itemId).count--;
        }
    }

    /**
     * Unlocks every item whose count is 0.
     */
    public static void resetDefaults() {
        for (int i = 0; i < informationById.size(); i++) {
            Iterator it = informationById.keyIterator();
            while (it.moveNext()) {
                if (((Information) informationById.get((String) it.getCurrent())).count == 0) {
                    ((Information) informationById.get((String) it.getCurrent())).unlock();
                }
            }
        }
    }

    /**
     * After this, informationById is null, so initialize must run again before any lookup.
     */
    public static void reset() {
        stagedItems = new ArrayList();
        reservedItems = new ArrayList();
        informationById = null;
        itemCache = null;
        instance = null;
    }

    /**
     * Stores "9ignoreX" as sequence "9" minus every id containing an uppercase X; from {a, bX, c}
     * it keeps a and c. It then stores "ALL_IAPS" as sequences "2", "3" and "10" joined in that
     * order.
     */
    public static void buildIapLists() {
        String[] rawIds=StoreConstants.sequenceByName.get("9");

        ArrayList<String> filtered = new ArrayList<>();
        for (int i = 0; i < rawIds.length; i++) {
            if (!rawIds[i].contains("X")) {
                filtered.add(rawIds[i]);
            }
        }

        String[] result = new String[filtered.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = filtered.get(i);
        }


        StoreConstants.sequenceByName.put("9ignoreX",result);

        String[][]allIAps=new String[3][];
        allIAps[0]=StoreConstants.sequenceByName.get("2");
        allIAps[1]=StoreConstants.sequenceByName.get("3");
        allIAps[2]=StoreConstants.sequenceByName.get("10");
        StoreConstants.sequenceByName.put("ALL_IAPS",Utility.concatArrays(allIAps));
    }

    /**
     * Entries use the "id|quantity" form that removeFromPending matches. Items without a list are
     * skipped.
     */
    public static void addOwnedEntry(String itemId, int quantity) {
        ArrayList itemList = getItem(itemId).getItems();
        if (itemList != null) {
            itemList.add(itemId + "|" + quantity);
        }
    }

    public static boolean isPackType(int costIndex) {
        return costIndex == 3 || costIndex == 1 || costIndex == 2;
    }

    public static boolean isPurchased(String id) {
        Information item = getItem(id);
        return item.isConsumable();
    }

    /**
     * Returns false for ids missing from the registry instead of throwing.
     */
    public static boolean isItemAvailable(String productId) {
        if (containsItem(productId)) {
            return getItem(productId).available;
        }
        return false;
    }

    /**
     * Releases an item from the loadout when it leaves its slot: it is no longer selected, and it
     * stays owned and unlocked.
     */
    public static void lockItem(String itemName) {
        Information item = getItem(itemName);
        if (item != null) {
            item.selected = false;
        }
    }

    /**
     * Marks the item purchased and unlocked. Only smg1 is also placed in primary slot 0 and
     * selected.
     */
    public static void equipItem(String itemName) {
        Information item = getItem(itemName);
        if (itemName != null) {
            item.savePurchased();
            item.unlock();
            if (item.itemId.equals("smg1")) {
                GunSlotAndEquip.equipPrimary(itemName, 0, true);
                item.selected = true;
            }
        }
    }

    // Picks the Information subclass from the category of the item's parent node
    public static Information createItem(String itemID, JsonValue json) {
        Information item = null;
        // The category comes from json.parent, so the node must still sit under its category
        // group. -999 and any unlisted type fall through to plain Information.
        int itemType = getCategoryType(json.parent);
        if (itemType == 2 || itemType == 3) {
            item = new CreditPacks(itemID, itemType);
        } else if (itemType == 4) {
            item = new ConsumableItems(itemID, itemType);
        } else if (itemType == 5) {
            item = new UtilitiesItems(itemID, itemType);
        } else if (itemType == 6 || itemType == 13 || itemType == 14) {
            item = new ComboPack(itemID, itemType, json);
        } else if (itemType == 7 || itemType == 1 || itemType == 8) {
            item = new GunAndMeleeItems(itemID, itemType);
        } else if (itemType == 0) {
            item = new CharacterItems(itemID, itemType);
        } else if (itemType == 4) {
            item = new ConsumableItems(itemID, itemType);
        } else if (itemType == 9) {
            item = new Gadgets(itemID, itemType);
        } else if (itemType == 10) {
            item = new NonConsumables(itemID, itemType);
        } else if (itemType == 11 || itemType == 12) {
            item = new DailyPackInformation(itemID, itemType, json);
        } else {
            item = new Information(itemID, itemType);
        }

        // populate runs after the subclass is chosen and receives the whole item node, the item's
        // type and its ItemInfo child.
        item.populate(json, item.itemType, json.get("ItemInfo"));
        return item;
    }

    /**
     * Strips zeros after the decimal point, and the point itself if nothing else is left: "12.50"
     * becomes "12.5" and "3.00" becomes "3". Input without "." is returned unchanged.
     */
    public static String trimTrailingZeros(String input) {
        int decimalIndex = input.indexOf(".");
        if (decimalIndex < 0) {
            return input;
        }
        for (int idx = input.length() - 1; idx > decimalIndex; idx--) {
            if (input.charAt(idx) != '0') {
                return input.substring(0, idx + 1);
            }
        }
        return input.substring(0, decimalIndex);
    }

    /**
     * Selects the item only if it is already purchased.
     */
    public static void claimItem(String id) {
        if (getItem(id).purchased) {
            getItem(id).selected = true;
        }
    }

    public static String formatRemainingTime(String itemName, int costIndex, int cost) {
        long remaining = getItem(itemName).getBuildTime(costIndex, true, cost);
        return Time.formatDuration(remaining);
    }

    /**
     * Keeps the span from the first digit to the last, trims trailing decimal zeros, then drops
     * commas. "$1,299.00" gives the span "1,299.00", then "1,299", then "1299". With no digit at
     * all, the whole string is kept.
     */
    public static String parseNumericPrice(String input) {
        int endIndex = input.length() - 1;
        int startIndex = 0;
        for (int i = 0; i < input.length(); i++) {
            if (Character.isDigit(input.charAt(i))) {
                startIndex = i;
                break;
            }
        }
        for (int i = input.length() - 1; i > 0; i--) {
            if (Character.isDigit(input.charAt(i))) {
                endIndex = i;
                break;
            }
        }

        return "" + trimTrailingZeros(input.substring(startIndex, endIndex + 1)).replace(",", "");
    }

    public static String getItemDescription(int costIndex, String itemInfo) {
        return ((Information) informationById.get(itemInfo)).getCurrentLevelName(costIndex);
    }

    /**
     * Cuts at the first "(" and keeps any space before it, so "Gold (Game)" gives "Gold ".
     */
    public static String stripParentheses(String input) {
        if (input.contains("(")) {
            return input.substring(0, input.indexOf("("));
        }
        return input;
    }

    public static String getCurrencySymbol(String productId) {
        return getItem(productId).currencySymbol;
    }

    /**
     * Currency code 2 always counts as zero purchases, so calculatePrice never compounds
     * store-priced items.
     */
    public static int getItemCount(String productId, int currencyCode) {
        return currencyCode == 2 ? 0 : getItem(productId).purchaseCount;
    }

    public static Information getItem(String s) {
        return (Information) informationById.get(s);
    }

    public static int getItemType(String itemName) {
        return getItem(itemName).itemType;
    }

    public static int getItemLevel(String itemId) {
        return getItem(itemId).getLevel(0);
    }

    public static String getItemTitle(String id) {
        return ((Information) informationById.get(id)).displayName;
    }

    /**
     * Reads the first unit's item id as a "key|value,key|value" list; for example, "a|1,b|2" gives
     * a→1 and b→2. Any failure, including a pair without "|", returns an empty dictionary.
     */
    public static com.taltavik.riextensions.utilities.collections.DictionaryKeyValue parseItemDetails(PaymentInformation paymentInfo) {
        try {
            String raw = getItem(paymentInfo.productId).units[0][0].getItemId();
            com.taltavik.riextensions.utilities.collections.DictionaryKeyValue details = new com.taltavik.riextensions.utilities.collections.DictionaryKeyValue();

            String[] pairs = raw.split(",");
            for (int i = 0; i < pairs.length; i++) {
                String[] parts = pairs[i].split("\\|");
                details.put(parts[0], parts[1]);
            }
            return details;

        } catch (Exception err) {
            err.printStackTrace();
            return new com.taltavik.riextensions.utilities.collections.DictionaryKeyValue();
        }
    }

    /**
     * Ids containing "life" return "lives"; every other id gets "s" appended to its display name.
     */
    public static String getItemPluralName(String id) {
        if (id.contains("life")) {
            return "lives";
        } else {
            return ((Information) informationById.get(id)).displayName + "s";
        }
    }

    /**
     * Starts from the item's next-level value and raises it by the bonus rate once per earlier
     * purchase. Base 100, bonus 0.1 and purchaseCount 2 give 110, then 121. With overrideTier 2
     * both the count and the rate are zero, so the base is returned.
     */
    public static float calculatePrice(String itemId, int costIndex, int overrideTier) {
        String raw = getItem(itemId).getNextLevelValue(costIndex, overrideTier);
        float price = Float.parseFloat(raw);
        for (int i = 0; i < getItemCount(itemId, overrideTier); i++) {
            price += getDiscountRate(itemId, overrideTier) * price;
        }
        return price;
    }

    public static float getDiscountRate(String itemId, int currencyType) {
        return currencyType == 2 ? 0 : getItem(itemId).bonus;
    }

    /**
     * A null id or the unknown category -999 gives status 14 without touching the registry;
     * otherwise the item's getStatusCode decides.
     */
    public static int checkPurchase(String itemID, int currencyType, int paymentType, int packIndex) {
        if (itemID == null || currencyType == -999) {
            return 14;
        }
        return getItem(itemID).getStatusCode(currencyType, paymentType, packIndex);
    }

    /**
     * Skips the event only when a purchase token is required, the token is missing and the
     * currency type is 2. Type-2 results record the time in Storage. Messages 101 and 103 deliver
     * the purchase, first consuming the store purchase when the item reports consumable and a
     * token exists; 101 also requires currency type 2. Message 105 is only logged, and other ids
     * are ignored.
     */
    @Override
    public void onPaymentResult(PaymentInformation information, int messageId) {
        Debug.logInfo("On Payment event: 101");

        if (!Game.requirePurchaseToken || information.getPurchaseToken() != null || information.currencyType != 2){
            if (information.currencyType == 2) {
                Storage.putString("IAP_PURCHASED_TIME_LAST", "" + PlatformService.getCurrentTimeMillis());
            }

            if (messageId == 101) {
                if (isPurchased(information.productId) && information.currencyType == 2 && information.getPurchaseToken() != null) {
                    IAP.consume(information.getPurchase());
                }
                deliverPurchase(information);
            } else if (messageId == 103) {
                if (isPurchased(information.productId) && information.getPurchaseToken() != null) {
                    IAP.consume(information.getPurchase());
                }
                deliverPurchase(information);
            } else if (messageId == 105) {
                Debug.logInfo("IAP response failed for " + information.productId);
            }
        }
    }

    /**
     * Item types 0, 1 and 2 go to deliverItem, with the type as purchase mode and the request id
     * as cost index. Type 4 only adds to the count, and other types deliver nothing. Any
     * currency-type-2 purchase also equips removeAds if it is not already enabled.
     */
    public void deliverPurchase(PaymentInformation paymentInfo) {
        if (paymentInfo.currencyType == 2) {
            Game.logEvent("YOUR_ACHIEVEMENT_ID");
        }

        switch (paymentInfo.itemType) {
            case 1:
                deliverItem(paymentInfo.productId, paymentInfo.quantity, 1, paymentInfo.currencyType, paymentInfo.requestId);
                break;
            case 2:
                deliverItem(paymentInfo.productId, paymentInfo.quantity, 2, paymentInfo.currencyType, paymentInfo.requestId);
                break;
            case 0:
                deliverItem(paymentInfo.productId, paymentInfo.quantity, 0, paymentInfo.currencyType, paymentInfo.requestId);
                break;
            case 4:
                grantItem(paymentInfo.productId, paymentInfo.quantity);
                break;
        }

        if (paymentInfo.currencyType == 2 && !isItemEnabled("removeAds")) {
            equipItem("removeAds");
        }
    }
}
