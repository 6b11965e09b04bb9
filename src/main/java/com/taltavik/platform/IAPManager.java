/*
 * Keeps the lookup tables between in-game item keys and store product ids, and runs store
 * purchases on background threads. initProductMaps must run first, after Game.isIndiaRegion is
 * set, because getIapIds, startPurchase and the listener classes read productIds and productKeys.
 * loadProductInfo builds availableProducts, the priced list of products still for sale, from store
 * or cached product data. startPurchase, purchaseItem and verifyPurchase each call the blocking
 * IAP methods away from the calling thread. They report back through PaymentManager, a listener,
 * or shared state such as pendingRetry and ViewSubscriptions.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.taltavik.IAPPurchaseListener;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewSubscriptions;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.PaymentInformation;
import com.taltavik.newgameproject.shop.PaymentManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.iap.PendingIAPInfo;
import com.taltavik.riextensions.iap.billing.IAPPurchaseResponse;
import com.taltavik.riextensions.utilities.Utility;

public class IAPManager {
    /**
     * Maps an in-game item key to a store product id. It is filled by initProductMaps and stays
     * null until then.
     */
    public static DictionaryKeyValue productIds = null;

    /**
     * The inverse of productIds: it maps a store product id to an in-game item key. A product
     * added to one map needs its mirror entry in the other, or a purchase of that product can't be
     * traced back to its item.
     */
    public static DictionaryKeyValue productKeys = null;

    /**
     * Holds the last entry built by loadProductInfo. Each product gets a fresh map, so entries
     * already placed in availableProducts do not share one map.
     */
    public static DictionaryKeyValue productInfo;

    /**
     * Maps a store product id to a map holding name, price and currency_code. It lists only
     * products that are neither owned nor flagged as bought in Storage, and each loadProductInfo
     * call rebuilds it.
     */
    public static DictionaryKeyValue availableProducts = null;

    /**
     * verifyPurchase sets this to true when verification answers with code 103 or 105; nothing in
     * this class resets it.
     */
    public static boolean pendingRetry = false;


    /**
     * The worker of the current startPurchase; while it is alive, further startPurchase calls do
     * nothing.
     */
    public static Thread purchaseThread;


    /**
     * Matches each requested id against the product list without regard to case, then splits that
     * product's info string on "@": field 0 gives the title, field 3 the price and field 4 the
     * currency code. Any exception, such as an info string with fewer than five fields, is printed
     * and ends the pass. availableProducts then keeps only the entries added before the failure.
     */
    public static void loadProductInfo(String[] theIds) {
        try {
            String[] ids;
            IAPProduct[] products;
            // Uses the products cached in InformationCenter when present, so the store is queried
            // only when no cached list exists.
            if (InformationCenter.iapProducts == null)
                products = IAP.getProductInfo(theIds);
            else {
                products = InformationCenter.iapProducts;
            }

            // Replaced only after the product list is obtained, so a failing store query leaves
            // the previous availableProducts in place.
            availableProducts = new DictionaryKeyValue();
            for (String id : theIds) {
                for (IAPProduct product : products) {
                    if (product.productId.equalsIgnoreCase(id)) {
                        ids = product.getInfoString().split("@");
                        String title;
                        // The title is cut before the first "(" and is not trimmed: "Gold Pack
                        // (Game)" becomes "Gold Pack " with its trailing space.
                        if (ids[0].contains("(")) {
                            title = ids[0].substring(0, ids[0].indexOf("("));
                        } else {
                            title = ids[0];
                        }
                        String price = ids[3];
                        String currencyCode = ids[4];

                        // Skips products that already have a purchase attached, and products whose
                        // id is stored as "true". IapListener.onPurchasesReady writes that flag
                        // for unverified pending purchases, so those products stay out of
                        // availableProducts.
                        if (product.purchase == null && !Boolean.parseBoolean(com.taltavik.riextensions.utilities.Storage.getString(id, "false"))) {
                            productInfo = new DictionaryKeyValue<>();
                            productInfo.put("name", title);
                            productInfo.put("price", price);
                            productInfo.put("currency_code", currencyCode);
                            availableProducts.put(id, productInfo);
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns every store product id in productIds, in the dictionary's value order. It throws
     * NullPointerException if initProductMaps has not run, because productIds is still null.
     */
    public static String[] getIapIds() {
        Object[] all = productIds.values();
        String[] ids = new String[all.length];
        for (int i = 0; i < all.length; i++) {
            ids[i] = (String) all[i];
            Debug.logInfo("IAP=> getIapIds " + ids[i]);
        }
        return ids;
    }

    /**
     * Fetches prices for the four subscription store ids; these are the values of the subscription
     * entries in productIds.
     */
    public static void loadSubscriptionDetails() {
        String[] theIds = new String[]{
                "weekly_majormayhem",
                "monthly_majormayhem",
                "quarter_ag2",
                "annual_majormayhem"};
        loadProductInfo(theIds);
    }

    /**
     * Rebuilds both maps from scratch, so calling it again after Game.isIndiaRegion changes
     * switches the first six pack ids to the other regional set.
     */
    public static void initProductMaps() {
        productIds = new DictionaryKeyValue();
        productKeys = new DictionaryKeyValue();

        // Only these six packs have regional store ids; every other product uses one id for all
        // regions.
        if (Game.isIndiaRegion) {
            productIds.put("CashPack1", "cash_pack_1_india");
            productIds.put("CashPack2", "cash_pack_2_india");

            productIds.put("GoldPack1", "gold_pack_1_india");
            productIds.put("GoldPack2", "gold_pack_2_india");

            productIds.put("dailyPackCash1", "dailypackcash1_india");
            productIds.put("dailyPackGold1", "dailypackgold1_india");

        } else {
            productIds.put("CashPack1", "cash_pack_1");
            productIds.put("CashPack2", "cash_pack_2");

            productIds.put("GoldPack1", "goldpack_1");
            productIds.put("GoldPack2", "goldpack_2");

            productIds.put("dailyPackCash1", "dailypackcash1");
            productIds.put("dailyPackGold1", "dailypackgold1");
        }
        productIds.put("CashPack3", "cash_pack_3");
        productIds.put("CashPack4", "cash_pack_4");
        productIds.put("CashPack5", "cash_pack_5");

        productIds.put("CashPack7", "cash_pack_7");


        productIds.put("GoldPack3", "goldpack_3");
        productIds.put("GoldPack4", "goldpack_4");
        productIds.put("GoldPack5", "goldpack_5");

        productIds.put("GoldPack7", "gold_pack_7");


        productIds.put("doubleJump", "double_jump");
        productIds.put("ninjaJump", "ninja_jump");
        productIds.put("doubleCash", "double_cash");
        productIds.put("doubleDamage", "double_damage");
        productIds.put("removeAds", "remove_ads");

        productIds.put("bouncyGun", "bouncygun");
        productIds.put("fireGun", "firegun");
        productIds.put("grenadeLauncher", "grenadelauncher");
        productIds.put("hammerGun", "hammergun");
        productIds.put("homingGun", "hominggun");
        productIds.put("laserGun", "lasergun");
        productIds.put("machineGun1", "machinegun1");
        productIds.put("rocketLauncher1", "rocketlauncher1");
        productIds.put("shotGun1", "shotgun1");
        productIds.put("weaponX", "weaponx");
        productIds.put("wideGun", "widegun");
        productIds.put("alienGun", "aliengun");
        productIds.put("plasmaGun", "plasmagun");
        productIds.put("bat", "bat");
        productIds.put("crowbar", "crowbar");
        productIds.put("karambit", "karambit");
        productIds.put("machete", "machete");
        productIds.put("sword", "sword");

        productIds.put("pack60PercentOff", "starterpack60");
        productIds.put("pack70PercentOff", "starterpack70");
        productIds.put("pack70PercentOffIndia", "starterpack70india");
        productIds.put("cashComboPack", "cashsupplypack");
        productIds.put("goldComboPack", "goldsupplypack");
        productIds.put("ultraPackSticker", "ultrapack");
        productIds.put("killerPackSticker", "killerpack");
        productIds.put("destructionPack", "destructionpack");
        productIds.put("hunterPack", "hunterpack");
        productIds.put("superSaverPack", "supersaver");
        productIds.put("superSaverPackIndia", "supersaverindia");
        productIds.put("championsPacks", "championspacks");
        productIds.put("hunterPackIndia", "hunterpackindia");
        productIds.put("bigSaverPack", "bigsaverpack");
        productIds.put("survivalPack", "survivalpack");
        productIds.put("hammerPack", "hammerpack");
        productIds.put("utility", "utility");
        productIds.put("alien", "alien");
        productIds.put("cashSupply", "cashsupply");
        productIds.put("supplyPack", "supplypack");
        productIds.put("goldSupply", "goldsupply");
        productIds.put("smallPack", "smallgoldpack");
        productIds.put("smallPack", "smallcashpack");
        productIds.put("smallPackGold", "smallgoldpack");
        productIds.put("smallPack", "smallcashpack");
        productIds.put("goldDailyDeal1", "golddailydeals1");
        productIds.put("goldDailyDeal2", "golddailydeals2");
        productIds.put("goldCashDailyDeal1", "goldcashdailydeal");
        productIds.put("cashDailyDeal1", "cashdailydeals1");
        productIds.put("cashDailyDeal2", "cashdailydeals2");
        productIds.put("utilityDailyDeal1", "utilitydailydeal");
        productIds.put("weekGoldDeal", "goldweeklydeals1");
        productIds.put("weekGoldCashDeal", "goldcashweeklydeal");
        productIds.put("weekCashDeal", "cashweeklydeals1");
        productIds.put("weekgoldUtilityDeal", "utilityweeklydeal");

        productIds.put("purchaseGame", "full_game");
        productIds.put("thunderGun", "thunder_gun");
        productIds.put("nuclearBlaster", "nuclearblaster");
        productIds.put("superWideGun", "superwidegun");
        productIds.put("studRod", "stunrod");

        // Subscription Products
        productIds.put("weekly_ag2", "weekly_majormayhem");
        productIds.put("monthly_ag2", "monthly_majormayhem");
        productIds.put("quarter_ag2", "quarter_ag2");
        productIds.put("annual_ag2", "annual_majormayhem");


        // The reverse entries use the same region test, so only the regional ids in use can be
        // mapped back to items.
        if (Game.isIndiaRegion) {
            productKeys.put("cash_pack_1_india", "CashPack1");
            productKeys.put("cash_pack_2_india", "CashPack2");

            productKeys.put("gold_pack_1_india", "GoldPack1");
            productKeys.put("gold_pack_2_india", "GoldPack2");

            productKeys.put("dailypackcash1_india", "dailyPackCash1");
            productKeys.put("dailypackgold1_india", "dailyPackGold1");

        } else {

            productKeys.put("cash_pack_1", "CashPack1");
            productKeys.put("cash_pack_2", "CashPack2");

            productKeys.put("goldpack_1", "GoldPack1");
            productKeys.put("goldpack_2", "GoldPack2");

            productKeys.put("dailypackcash1", "dailyPackCash1");
            productKeys.put("dailypackgold1", "dailyPackGold1");
        }
        productKeys.put("supplypack", "supplyPack");

        productKeys.put("cash_pack_3", "CashPack3");
        productKeys.put("cash_pack_4", "CashPack4");
        productKeys.put("cash_pack_5", "CashPack5");
        productKeys.put("cash_pack_7", "CashPack7");


        productKeys.put("goldpack_3", "GoldPack3");
        productKeys.put("goldpack_4", "GoldPack4");
        productKeys.put("goldpack_5", "GoldPack5");
        productKeys.put("gold_pack_7", "GoldPack7");


        productKeys.put("full_game", "purchaseGame");
        productKeys.put("double_jump", "doubleJump");
        productKeys.put("ninja_jump", "ninjaJump");
        productKeys.put("double_cash", "doubleCash");
        productKeys.put("double_damage", "doubleDamage");
        productKeys.put("remove_ads", "removeAds");

        productKeys.put("bouncygun", "bouncyGun");
        productKeys.put("firegun", "fireGun");
        productKeys.put("grenadelauncher", "grenadeLauncher");
        productKeys.put("hammergun", "hammerGun");
        productKeys.put("hominggun", "homingGun");
        productKeys.put("lasergun", "laserGun");
        productKeys.put("machinegun1", "machineGun1");
        productKeys.put("rocketlauncher1", "rocketLauncher1");
        productKeys.put("shotgun1", "shotGun1");
        productKeys.put("weaponx", "weaponX");
        productKeys.put("widegun", "wideGun");
        productKeys.put("aliengun", "alienGun");
        productKeys.put("plasmagun", "plasmaGun");
        productKeys.put("bat", "bat");
        productKeys.put("crowbar", "crowbar");
        productKeys.put("karambit", "karambit");
        productKeys.put("machete", "machete");
        productKeys.put("sword", "sword");

        productKeys.put("starterpack60", "pack60PercentOff");
        productKeys.put("starterpack70", "pack70PercentOff");
        productKeys.put("starterpack70india", "pack70PercentOffIndia");
        productKeys.put("cashsupplypack", "cashComboPack");
        productKeys.put("goldsupplypack", "goldComboPack");
        productKeys.put("ultrapack", "ultraPackSticker");
        productKeys.put("killerpack", "killerPackSticker");
        productKeys.put("destructionpack", "destructionPack");
        productKeys.put("hunterpack", "hunterPack");
        productKeys.put("smallcashpack", "smallPack");
        productKeys.put("smallgoldpack", "smallPack");
        productKeys.put("smallcashpack", "smallPack");
        productKeys.put("smallgoldpack", "smallPackGold");
        productKeys.put("supersaver", "superSaverPack");
        productKeys.put("supersaverindia", "superSaverPackIndia");
        productKeys.put("championspacks", "championsPacks");
        productKeys.put("hunterpackindia", "hunterPackIndia");
        productKeys.put("bigsaverpack", "bigSaverPack");
        productKeys.put("survivalpack", "survivalPack");
        productKeys.put("hammerpack", "hammerPack");
        productKeys.put("utility", "utility");
        productKeys.put("alien", "alien");
        productKeys.put("cashsupply", "cashSupply");
        productKeys.put("goldsupply", "goldSupply");
        productKeys.put("golddailydeals1", "goldDailyDeal1");
        productKeys.put("golddailydeals2", "goldDailyDeal2");
        productKeys.put("goldcashdailydeal", "goldCashDailyDeal1");
        productKeys.put("cashdailydeals1", "cashDailyDeal1");
        productKeys.put("cashdailydeals2", "cashDailyDeal2");
        productKeys.put("utilitydailydeal", "utilityDailyDeal1");
        productKeys.put("goldweeklydeals1", "weekGoldDeal");
        productKeys.put("goldcashweeklydeal", "weekGoldCashDeal");
        productKeys.put("cashweeklydeals1", "weekCashDeal");
        productKeys.put("utilityweeklydeal", "weekgoldUtilityDeal");

        productKeys.put("thunder_gun", "thunderGun");
        productKeys.put("nuclearblaster", "nuclearBlaster");
        productKeys.put("superwidegun", "superWideGun");
        productKeys.put("stunrod", "studRod");


        productKeys.put("weekly_majormayhem", "weekly_ag2");
        productKeys.put("monthly_majormayhem", "monthly_ag2");
        productKeys.put("quarter_ag2", "quarter_ag2");
        productKeys.put("annual_majormayhem", "annual_ag2");

    }

    /**
     * Ad removal is a purchase state kept by InformationCenter under the removeAds key, the same
     * key that productIds maps to the remove_ads store id.
     */
    public static boolean isAdsRemoved() {
        return InformationCenter.isItemEnabled("removeAds");
    }

    /**
     * Buys a store product directly by its store id. On desktop no store is contacted and the
     * listener hears of completion at once. Elsewhere a new thread runs the blocking purchase and
     * calls the listener only when the response carries a purchase, so a cancelled or failed
     * purchase reports nothing.
     */
    public static void purchaseItem(final String productId, final IAPPurchaseListener listener, final boolean consume) {
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            if (listener != null)
                listener.onPurchaseComplete(productId);
        } else
            try {
                new Thread(new Runnable() {
                    public void run() {
                        try {

                            final IAPPurchaseResponse iapPurchaseResponse = IAP.purchaseProduct(productId, consume, true);
                            final IAPPurchase iapPurchase = iapPurchaseResponse.purchase;
                            Debug.logInfo(" IAPResponse = " + iapPurchaseResponse.responseCode);
                            if (iapPurchase != null) {
                                // A consumable purchase is consumed before the listener runs.
                                if (consume)
                                    IAP.consume(iapPurchase);
                                listener.onPurchaseComplete(productId);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } catch (Throwable ex) {
                            ex.printStackTrace();
                        }
                    }
                }).start();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
    }

    public static void startPurchase(final PaymentInformation paymentInfo, final String tag) {

        // paymentInfo.productId is an in-game key; productIds turns it into the store id sent to
        // IAP.
        final String productId = (String) productIds.get(paymentInfo.productId);
        // When Game.useAudioVolumeFile is false, no store call is made and the listener is
        // notified with code 101 straight away.
        if (!Game.useAudioVolumeFile) {
            PaymentManager.notifyListener(paymentInfo, 101);
        } else {
            Debug.logWithLevel("IAP request made : " + productId, (short) 1);
            // Allows one purchase flow at a time; a call made while purchaseThread is still
            // running is dropped without notifying anyone.
            if ((purchaseThread == null || !purchaseThread.isAlive())) {
                try {
                    purchaseThread = new Thread(new Runnable() {
                        public void run() {
                            // Sends along with the request the store id, whether the item is
                            // already purchased, and the item details parsed from paymentInfo.
                            PendingIAPInfo info = new PendingIAPInfo(productId,
                                    InformationCenter.isPurchased(paymentInfo.productId), InformationCenter.parseItemDetails(paymentInfo));
                            final IAPPurchaseResponse iapPurchaseResponse = IAP.purchaseWithInfo(productId, info, false);
                            // A null response only hides the loading bar; PaymentManager is not
                            // notified.
                            if (iapPurchaseResponse == null) {
                                Debug.logInfo("iapPurchase null ");
                                PlatformService.hideLoadingBar();
                                return;
                            }
                            int responseState = iapPurchaseResponse.responseCode;
                            // The purchase, possibly null, is stored on paymentInfo before
                            // listeners are notified, so they can read it from there.
                            paymentInfo.setPurchase(iapPurchaseResponse.purchase);
                            Debug.logInfo(" IAPResponse = " + responseState);
                            PlatformService.hideLoadingBar();
                            PaymentManager.notifyListener(paymentInfo, responseState);
                        }
                    });
                    purchaseThread.start();
                    // The loading bar is shown on the calling thread once the worker has started;
                    // the worker hides it on both of its exit paths.
                    PlatformService.showLoadingBar(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
                } catch (Exception ex) {
                    ex.printStackTrace();
                } catch (Error err) {
                    err.printStackTrace();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Re-queries the store for a product on a new thread and acts on the result. A purchase whose
     * data contains the product id counts as verified, and subscriptions are then applied. Codes
     * 103 and 105 set pendingRetry, and any other result is ignored. A productType other than
     * "subs" or "inapp" leaves the response null, and the thread ends.
     */
    public static void verifyPurchase(final String productId, final String signature, final String productType) {
        try {
            new Thread(new Runnable() {
                public void run() {
                    IAPPurchaseResponse iapPurchaseResponse = null;

                    if (productType.equals("subs")) {
                        iapPurchaseResponse = IAP.purchaseProduct(productId, false, true);
                    } else if (productType.equals("inapp")) {
                        iapPurchaseResponse = IAP.purchaseSubscription(productId, true);
                    }

                    // A cancelled flow answers with no response (IAP.isPurchaseFailed): nothing to verify
                    if (iapPurchaseResponse == null) return;
                    int responseState = iapPurchaseResponse.responseCode;

                    IAPPurchase purchase = iapPurchaseResponse.purchase;

                    // The check is a substring test on the purchase data, so any purchase whose
                    // data contains the id passes.
                    if (purchase != null && purchase.purchaseData.contains(productId)) {
                        /**
                         * Purchase Sucessfully Verified
                         */
                        Debug.logWithLevel("IAPManager Success for " + productId + " response code " + responseState + "  IAP Response " + responseState, (short) 1);
                        // Only subscription products are applied here; other verified products are
                        // only logged.
                        if (ViewSubscriptions.isSubscriptionProduct(productId)) {
                            Debug.logInfo("purchase 1");

                            ViewSubscriptions.applySubscription(productId, true);
                        }
                    } else if (responseState == 103) {
                        pendingRetry = true;

                    } else if (responseState == 105 && !Game.hasInternetConnection()) {
                        pendingRetry = true;
                        // No Internet - Show Dialog
                        PlatformService.showSimpleDialog("Alpha Guns 2", "Please connect to the Internet to continue");
                    } else if (responseState == 105) {
                        pendingRetry = true;
                    }
                }
            }).start();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }
}
