/*
 * Runs an in-game quick shop drawn from a Spine skeleton. Taps are hit-tested by bounding-box
 * name, and each name matches a key in items. Each key maps to an ItemsBonePositionPrice that
 * holds the name, price and icon bones for that item. An item's onPurchase does one of three
 * things: uses a stocked gadget, asks ShopManagerV2 for a purchase or top-up, or opens a choice
 * dialog. That dialog's answer returns through handleCashPurchase, and a watched ad returns
 * through onAdRewarded. Each frame, updateAnimation plays queued sounds and refreshes item counts,
 * prices and availability. paint draws prices only after an animation event sets purchaseReady.
 * The static currentItemName links the tapped item to the ad callback.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.customGuiOBjects.DialogBoxView;
import com.taltavik.newgameproject.hud.HUDSlots;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class QuickShop implements AnimationEventListener, AdEventListener {

    /**
     * Shared by every instance and every item; disposeFont and deallocate both null it, so it must
     * be set again before paint runs.
     */
    public static GameFont font;
    /**
     * Copied from the tapped item's itemName in onPurchase; incrementOwnedCounts and the rewarded
     * video request read it back.
     */
    public static String currentItemName;
    /**
     * Despite the name, onPurchase stores the item's currencyType here, 0 or 1.
     */
    public static int currentItemPrice;
    /**
     * Animation ids are hashes of animation names, compared with skeleton.animationIndex and with
     * ids reported when an animation completes.
     */
    public static final int adrenalinePressId = PlatformService.hashString("adrenaline_press");
    public static final int airstrikePressId = PlatformService.hashString("airstrike_press");
    public static final int bulletsPressId = PlatformService.hashString("bullets_press");
    public static final int lifePressId = PlatformService.hashString("life_Press");
    public static final int shopId = PlatformService.hashString("shop");
    public static final int shopInId = PlatformService.hashString("shop_in");
    public static final int shopPressId = PlatformService.hashString("shop_press");
    public static final int machineGunDronePressId = PlatformService.hashString("MGDrone_press");
    public static final int chaserDronePressId = PlatformService.hashString("chaserDrone_press");
    public static final int heavyDronePressId = PlatformService.hashString("heavyDrone_press");
    /**
     * Set by an animation event on track 111 and cleared by hideShop; while false, neither
     * balances nor item prices are drawn.
     */
    public boolean purchaseReady;
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public Bone cashBone;
    public Bone goldBone;
    /**
     * Keys match the bounding-box names that onTouch tests, so a key and its box name must stay
     * identical.
     */
    public DictionaryKeyValue items = new DictionaryKeyValue();
    public boolean shopOpen;
    public boolean disposing = false;

    /**
     * initItems must follow skeleton creation because each item looks up its bones through
     * skeleton. The collision bounds are taken only after the skeleton has been updated. The final
     * position puts the skeleton at 95% of the width and half the height, so 1280x720 gives (1216,
     * 360).
     */
    public QuickShop() {
        BitmapCacher.loadQuickShop();
        this.skeleton = new SpineSkeleton(this, BitmapCacher.quickShopSkeleton);
        this.collision = new CollisionSpine(skeleton.skeleton);

        this.cashBone = skeleton.skeleton.findBone("cash");
        this.goldBone = skeleton.skeleton.findBone("gold");
        initItems();
        skeleton.setAnimationLooped(shopId, false);
        skeleton.update();
        skeleton.update();
        skeleton.update();

        collision.updateBounds();
        skeleton.skeleton.setPosition(GameManager.screenWidth * 0.95f, GameManager.screenHeight * 0.5f);
    }

    public static boolean isPurchaseReady(QuickShop shop) {
        return shop.purchaseReady;
    }

    public static void disposeFont() {
        if (font != null) {
            font.dispose();
        }
        font = null;
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String eventName) {
        // Events on any other track are ignored.
        if (trackIndex == 111) {
            purchaseReady = true;
        }
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        // Only the item press animations reach hideShop here. Because hideShop starts shop_in,
        // which is excluded, its completion does not trigger another hide.
        if (animationId != shopPressId && animationId != shopInId && animationId != shopId) {
            this.hideShop();
        }
    }

    /**
     * Disposes collision and skeleton and clears every reference; the disposing flag makes a
     * re-entrant call return at once.
     */
    public void release() {
        if (this.disposing) {
            return;
        }
        this.disposing = true;
        if (this.collision != null) {
            this.collision.dispose();
        }
        this.collision = null;
        this.goldBone = null;
        if (this.skeleton != null) {
            this.skeleton.dispose();
        }
        this.skeleton = null;
        this.cashBone = null;
        this.disposing = false;
    }

    /**
     * Despite its name, runs the full onPurchase flow for the "bullets" item; the key must be one
     * added in initItems, as for each refresh method below.
     */
    public void refreshBulletsItem() {
        ItemsBonePositionPrice bulletsItem = (ItemsBonePositionPrice) items.get("bullets");
        bulletsItem.onPurchase();

    }

    /**
     * Also disposes the shared static font, so other instances cannot draw text until it is set
     * again.
     */
    public void deallocate() {
        if (font != null) {
            font.dispose();
        }
        font = null;
        if (skeleton != null) {
            skeleton.dispose();
        }
        if (collision != null) {
            collision.deallocate();
        }
    }

    @Override
    public void onAdFailed() {

    }

    /**
     * Runs onPurchase for the item keyed "chaserdrone".
     */
    public void refreshChaserDroneItem() {
        ItemsBonePositionPrice chaserDroneItem = (ItemsBonePositionPrice) items.get("chaserdrone");
        chaserDroneItem.onPurchase();

    }

    /**
     * Runs onPurchase for the item keyed "energydrone", built over the heavyDrone bones.
     */
    public void refreshEnergyDroneItem() {
        ItemsBonePositionPrice energyDroneItem = (ItemsBonePositionPrice) items.get("energydrone");
        energyDroneItem.onPurchase();
    }

    public void refreshLifeItem() {
        ItemsBonePositionPrice lifeItem = (ItemsBonePositionPrice) items.get("life");
        lifeItem.onPurchase();

    }

    public void refreshMgDroneItem() {
        ItemsBonePositionPrice mgDroneItem = (ItemsBonePositionPrice) items.get("mgDrone");
        mgDroneItem.onPurchase();

    }

    @Override
    public void onAdClosed() {

    }

    /**
     * A watched ad credits the item whose purchase was last attempted.
     */
    @Override
    public void onAdRewarded() {
        incrementOwnedCounts();
    }

    /**
     * Plays shop_in once, clears the shared HUD flag and the open and ready flags, then switches
     * the gameplay screen to null.
     */
    public void hideShop() {
        HUDSlots.quickShopLoaded = false;
        shopOpen = false;
        purchaseReady = false;
        skeleton.setAnimationLooped(shopInId, false);
        ViewGameplay.switchScreen(null);
    }

    /**
     * Arguments are key, name bone, price bone, item name, inventory index, consumable flag, icon
     * bone and maximum count. Bullets and life pass -999 as the index with consumable false, so
     * the useGadget branch in onPurchase never runs for them. Life's maximum of 0 means its ad
     * dialog branch is never taken.
     */
    public final void initItems() {
        ItemsBonePositionPrice adrenaline = new ItemsBonePositionPrice("adrenaline", "adrenaline", "bone5", "adrenaline", StoreConstants.Gadgets.Adrenaline.adrenalineId, true, "bone6", 2);
        items.put(adrenaline.key, adrenaline);
        ItemsBonePositionPrice airstrike = new ItemsBonePositionPrice("airstrike", "airstrike", "bone4", "airstrike", StoreConstants.Gadgets.AirStrike.airStrikeId, true, "bone9", 2);
        items.put(airstrike.key, airstrike);
        ItemsBonePositionPrice bullets = new ItemsBonePositionPrice("bullets", "bullets", "bone3", StoreConstants.Gadgets.bulletsItem, -999, false, "bone10", 2);
        items.put(bullets.key, bullets);
        ItemsBonePositionPrice life = new ItemsBonePositionPrice("life", "life", "bone2", StoreConstants.Gadgets.lifeItem, -999, false, "bone15",0);
        ItemsBonePositionPrice mgDrone = new ItemsBonePositionPrice("mgDrone", "MGDrone", "bone12", "machineGunDrone", StoreConstants.Gadgets.MachineGunDrone.machineGunDroneId, true, "bone13", 2);
        ItemsBonePositionPrice chaserDrone = new ItemsBonePositionPrice("chaserdrone", "chaserDrone", "bone7", "chaserDrone", StoreConstants.Gadgets.ChaserDrone.chaserDroneId, true, "bone11", 2);
        ItemsBonePositionPrice heavyDrone = new ItemsBonePositionPrice("energydrone", "heavyDrone", "bone8", "heavyDrone", StoreConstants.Gadgets.HeavyDrone.heavyDroneId, true, "bone14", 2);

        items.put(life.key, life);
        items.put(mgDrone.key, mgDrone);
        items.put(chaserDrone.key, chaserDrone);
        items.put(heavyDrone.key, heavyDrone);

    }

    /**
     * Matching is by itemName, which may carry the "InGame" suffix. This works because
     * currentItemName was copied from that same field, and every item with that itemName gains
     * one.
     */
    public void incrementOwnedCounts() {
        for (Iterator it = items.keyIterator(); it.moveNext(); ) {
            if (currentItemName.equals(((ItemsBonePositionPrice) items.get((String) it.getCurrent())).itemName)) {
                ItemsBonePositionPrice item = (ItemsBonePositionPrice) items.get((String) it.getCurrent());
                item.setOwnedCount(item.getOwnedCount() + 1);
            }
        }
    }

    /**
     * Key of the item the keyboard shortcuts picked; buySelected buys it.
     */
    public String selectedKey;

    /**
     * Used with the select methods and buySelected; only the first four item keys can be selected
     * this way.
     */
    public void toggle() {
        if (shopOpen) {
            hideShop();
        } else {
            showShop();
        }
    }

    public void selectFirst() {
        selectedKey = "adrenaline";
    }

    public void selectSecond() {
        selectedKey = "airstrike";
    }

    public void selectThird() {
        selectedKey = "bullets";
    }

    public void selectFourth() {
        selectedKey = "life";
    }

    /**
     * A null key, or one with no item, does nothing.
     */
    public void buySelected() {
        if (selectedKey != null && items.get(selectedKey) != null) {
            ((ItemsBonePositionPrice) items.get(selectedKey)).onPurchase();
        }
    }

    public void showShop() {
        shopOpen = true;
        skeleton.setAnimationLooped(shopPressId, false);
    }

    /**
     * Nothing is drawn until the profile has loaded.
     */
    public void paint(PolygonSpriteBatch spriteBatch) {
        if (!PlayerProfile.profileLoaded) {
            return;
        }

        SpineSkeleton.draw(spriteBatch, skeleton.skeleton);
        collision.debugRender(spriteBatch, Point.ZERO);

        for (Iterator it = items.keyIterator(); it.moveNext(); ) {
            ((ItemsBonePositionPrice) items.get((String) it.getCurrent())).paint(spriteBatch);
        }

        if (purchaseReady) {
            // Text is drawn at scale 0.3 and centred on the bone, so a measured width of 100 moves
            // it left by 15. Balance 1 uses the "~" symbol, and in a test build the gold balance
            // on the next line is not drawn.
            font.draw(spriteBatch, "~ " + Utility.abbreviateNumber((int) PlayerWallet.getBalance(1)), cashBone.getWorldX() - font.measureWidth("~ " + Utility.abbreviateNumber((int) PlayerWallet.getBalance(1))) * 0.3f / 2f, cashBone.getWorldY() - font.getLineHeight() * 0.3f / 2f, 0.3f);
            if(!Game.isTestBuild)
             font.draw(spriteBatch, GameFont.separator + " " + Utility.abbreviateNumber((int) PlayerWallet.getBalance(0)), goldBone.getWorldX() - font.measureWidth(GameFont.separator + " " + Utility.abbreviateNumber((int) PlayerWallet.getBalance(0))) * 0.3f / 2f, goldBone.getWorldY() - font.getLineHeight() * 0.3f / 2f, 0.3f);
        }
    }

    /**
     * Taps on an item run its purchase and play its press animation; when that animation
     * completes, animationStateCompleteOfSkeleton hides the shop.
     */
    public void onTouch(int x, int y) {

        String boneName = collision.getBoundingBoxNameAt(x, y);

        if (boneName.equals("shop")) {
            toggleShop();
            return;
        }

        if (boneName.equals("adrenaline")) {
            ((ItemsBonePositionPrice) items.get(boneName)).onPurchase();
            skeleton.setAnimationLooped(adrenalinePressId, false);
            return;
        }
        if (boneName.equals("airstrike")) {
            ((ItemsBonePositionPrice) items.get(boneName)).onPurchase();
            skeleton.setAnimationLooped(airstrikePressId, false);
            return;
        }
        if (boneName.equals("bullets")) {
            ((ItemsBonePositionPrice) items.get(boneName)).onPurchase();
            skeleton.setAnimationLooped(bulletsPressId, false);
            return;
        }
        if (boneName.equals("life")) {
            ((ItemsBonePositionPrice) items.get(boneName)).onPurchase();
            skeleton.setAnimationLooped(lifePressId, false);
            return;
        }
        if (boneName.equals("energydrone")) {
            ((ItemsBonePositionPrice) items.get(boneName)).onPurchase();
            skeleton.setAnimationLooped(heavyDronePressId, false);
            return;
        }
        if (boneName.equals("mgDrone")) {
            ((ItemsBonePositionPrice) items.get(boneName)).onPurchase();
            skeleton.setAnimationLooped(machineGunDronePressId, false);
            return;
        }
        if (boneName.equals("chaserdrone")) {
            ((ItemsBonePositionPrice) items.get(boneName)).onPurchase();
            skeleton.setAnimationLooped(chaserDronePressId, false);
            return;
        }
        // A tap on no item closes the shop, unless shop_in or shop is the current animation.
        if (skeleton.animationIndex != shopInId && skeleton.animationIndex != shopId) {
        	SoundManager.playSimple(157, false);
    this.hideShop();
}
    }

    /**
     * Opening sets HUDSlots.quickShopLoaded, and hideShop clears it, so the flag follows the open
     * state.
     */
    public void toggleShop() {
    	SoundManager.playSimple(157, false);
        if (!this.shopOpen) {
            HUDSlots.quickShopLoaded = true;
            this.showShop();
        } else {
            this.hideShop();
        }
    }

    /**
     * Items are refreshed before the skeleton advances, so sounds queued by taps play on the next
     * frame. In a test build the frame2 attachment is cleared every frame.
     */
    public void updateAnimation() {
        for (Iterator it = items.keyIterator(); it.moveNext(); ) {
            ((ItemsBonePositionPrice) items.get((String) it.getCurrent())).resetPending();
        }
        skeleton.update();
        collision.updateBounds();
        if (Game.isTestBuild) {
            skeleton.skeleton.setAttachment("frame2", null);
        }
    }

    /**
     * The two ids are the dialogs opened by onPurchase: 103203 when currencyType is 0 and 103202
     * otherwise. Button 0 starts a rewarded video with this object as listener, and its reward
     * reaches incrementOwnedCounts. Button 1 requests a top-up of type 0 for the first dialog and
     * type 1 for the second. Any other dialog id is ignored.
     */
    public void handleCashPurchase(int dialogType, int index) {
        if (dialogType == 103202 || dialogType == 103203) {
            if (index == 0) {
                Game.showRewardedVideo(currentItemName, this, "QuickShopCash");
            } else if (index == 1) {
                if (dialogType == 103203) {
                    SoundManager.playSimple(152, false);
                    ShopManagerV2.requestCurrencyTopUp(0, null, 0);
                } else {
                    ShopManagerV2.requestCurrencyTopUp(1, null, 0);
                }
            }
        }
    }

    /**
     * An inner class, because it reads the enclosing skeleton, shopOpen and font.
     */
    public class ItemsBonePositionPrice {

        public String key;
        /**
         * Abbreviated price for drawing; displayText holds the raw integer price, or "Free" while
         * inventory stock exists.
         */
        public String priceLabel = "";
        public Bone nameBone;
        public Bone priceBone;
        public Bone iconBone;
        public String displayText;
        public String itemName;
        /**
         * 0 draws the separator symbol and opens the 103203 dialog; any other value draws "~" and
         * opens 103202.
         */
        public int currencyType = 0;
        public int inventoryIndex;
        public boolean consumable;
        public int freeCount;
        /**
         * -999 means no sound is queued; onPurchase queues one, and resetPending plays it and
         * restores -999.
         */
        public int pendingSound = -999;
        /**
         * Both this flag and unlocked are recomputed by refreshAvailability on every update.
         */
        public boolean insufficientFunds;
        public boolean unlocked;
        public int ownedCount;
        public final int maxCount;
        public String ownedKey;

        /**
         * In mode 1001 or a boss fight, itemName gains "InGame" for pricing and dialogs, while
         * ownedKey keeps the base name for inventory lookups. The first price label is built
         * before currencyType and freeCount are set, so it uses currency 0 and never "Free". The
         * next resetPending recomputes it.
         */
        public ItemsBonePositionPrice(String key, String name, String price, String item, int invIndex, boolean droneOrItem, String icon, int maxCountL) {
            this.key = key;
            this.nameBone = skeleton.skeleton.findBone(name);
            this.priceBone = skeleton.skeleton.findBone(price);
            this.iconBone = skeleton.skeleton.findBone(icon);
            this.itemName = item;
            this.ownedKey = item;
            if(1001==LevelInfo.currentMode.modeId || LevelInfo.currentMode.bossFight) {
                this.itemName = item + "InGame";
            }
            this.inventoryIndex = invIndex;
            refreshPriceLabel();
            refreshOwnedCount();
            this.consumable = droneOrItem;
            this.maxCount = maxCountL;
            // Outside mode 1001 and boss fights everything costs currency 1; inside them only
            // adrenaline and bullets do. The chaserDrone and heavyDrone names then force 0, and a
            // test build forces 1 over all of this, so a chaser drone in a normal level ends at 0
            // but at 1 in a test build.
            if(1001 != LevelInfo.currentMode.modeId && !LevelInfo.currentMode.bossFight) {
                this.currencyType = 1;
            }else{
                if(this.ownedKey.equals("adrenaline") || this.ownedKey.equals(StoreConstants.Gadgets.bulletsItem)){
                    this.currencyType = 1;
                }
            }
            if(itemName=="chaserDrone"||itemName == "heavyDrone") {
            	currencyType = 0;
            }
            if(Game.isTestBuild){
                currencyType = 1;
            }
            // Starting at the maximum keeps onPurchase from offering the ad dialog in these modes.
            if(1001 == LevelInfo.currentMode.modeId || LevelInfo.currentMode.bossFight)
                ownedCount = maxCount;
        }

        /**
         * Records the item for the callbacks, then rejects adrenaline while a power-up is active
         * and airstrike within 1300 ms of the last one. With a last airstrike at 10000, a tap at
         * 11000 only queues a sound, while a tap at 11400 goes on. The rest follows
         * insufficientFunds: a dialog or top-up when the item cannot be afforded, gadget use when
         * stock exists, and otherwise a purchase request or a limit message.
         */
        public void onPurchase() {
            currentItemName = itemName;
            currentItemPrice = currencyType;

            if (!itemName.contains(StoreConstants.Gadgets.bulletsItem)){
                if(itemName.contains("adrenaline")&& ViewGameplay.player.powerUpActive) {
                    pendingSound = 152;
                    return;
                }
                if(itemName.contains("airstrike")&& (PlatformService.getCurrentTimeMillis()-PlayerInventory.lastAirStrikeTime) <= 1300L && PlayerInventory.lastAirStrikeTime!=0) {
                    pendingSound = 152;
                    return;
                }
            }
            if (insufficientFunds) {
                pendingSound = 152;
                if(!unlocked) {
                    if (!PlayerWallet.canAfford(InformationCenter.calculatePrice(itemName, 100, currencyType), currencyType)) {
                        // Below the maximum, the player is offered an ad instead of paying.
                        if(ownedCount < maxCount) {
                            String symbol;
                            int id;
                            if (currencyType == 0) {
                                symbol = GameFont.separator;
                                id = 103203;
                            } else {
                                symbol = "~";
                                id = 103202;
                            }
                            String secondButtonText = "Cash";
                            if (currencyType == 0) {
                                secondButtonText = "Gold";
                            }
                            PlatformService.showDialogChoices(id, "Insufficient Cash.", "You do not have sufficient " + symbol + "\n Watch ad to get " + InformationCenter.getItemTitle(currentItemName) + "?", new String[]{"Watch Ad", secondButtonText});
                            ((DialogBoxView) (GameManager.currentView.getSubViews().get(0))).closeButton.visible = false;
                            return;
                        }
                        if(!PlayerProfile.profileLoaded) {
                            pendingSound = 152;
                            return;
                        }
                        int type;
                        if(currencyType == 0) {
                            type = 0;
                        }else{
                            type = 1;
                        }
                        // displayText holds a number here: while it is "Free", insufficientFunds
                        // can be true only together with unlocked, which this branch excludes.
                        ShopManagerV2.requestCurrencyTopUp(type, null, (int) Float.parseFloat(displayText));
                    }
                }
            } else if (consumable && PlayerInventory.getGadgetCountByName(ownedKey) > 0) {
                pendingSound = 153;
                PlayerInventory.useGadget(inventoryIndex);
            } else {
                if(!PlayerWallet.canAfford(InformationCenter.calculatePrice(itemName, 100, currencyType), currencyType)) {
                    pendingSound = 152;
                }
                // If the item is not available, the purchase is requested with a cost; otherwise
                // the player is told the maximum is reached.
                if( !InformationCenter.isItemAvailable(ownedKey)){
                    ShopManagerV2.getTimedCost(itemName, 100, currencyType);
                }else{
                    PlatformService.showSimpleDialog("Sorry.", "Maximum " +  InformationCenter.getItemLevel(itemName) + " " + InformationCenter.getItemPluralName(itemName) + " allowed.");
                }
            }
        }

        public int getOwnedCount() {
            return ownedCount;
        }

        public void setOwnedCount(int ownedcount) {
            this.ownedCount = ownedcount;
        }

        public void paint(PolygonSpriteBatch spriteBatch) {
            // Drawn only while the shop is open and ready. Width is always measured with a "~ "
            // prefix, whichever symbol is drawn.
            if (QuickShop.isPurchaseReady(QuickShop.this) && shopOpen) {

                String symbol;
                if (currencyType == 0) {
                    symbol = GameFont.separator;
                } else {
                    symbol = "~";
                }

                if(displayText.equals("Free")){
                    font.draw(spriteBatch, symbol + " " + displayText, priceBone.getWorldX() - font.measureWidth("~ " + displayText)* 0.3f / 2f, priceBone.getWorldY() - font.getLineHeight() * 0.3f / 2f, 0.3f);

                }else{
                    font.draw(spriteBatch, symbol + priceLabel, priceBone.getWorldX() - font.measureWidth("~ " + priceLabel)* 0.3f / 2f, priceBone.getWorldY() - font.getLineHeight() * 0.3f / 2f, 0.3f);

                }
                // Stocked items show a cross bitmap and their count centred on the icon bone.
                if (freeCount > 0) {
                    Bitmap.drawBitmap(spriteBatch, BitmapCacher.crossBitmap, iconBone.getWorldX() - BitmapCacher.crossBitmap.getWidth() / 2, iconBone.getWorldY() - BitmapCacher.crossBitmap.getHeight() / 2);
                    font.draw(spriteBatch, "x " + Utility.abbreviateNumber(freeCount), iconBone.getWorldX() - font.measureWidth("x " + Utility.abbreviateNumber(freeCount)) * 0.3f / 2f, iconBone.getWorldY() - font.getLineHeight() * 0.3f / 2f, 0.3f);
                }
            }
        }

        /**
         * The three drones, adrenaline and life set both flags from player or inventory state. Any
         * item not unlocked that way and not "Free" then gets insufficientFunds from
         * affordability, so an airstrike priced 500 with a balance of 400 ends true.
         */
        public final void refreshAvailability() {
            insufficientFunds = false;
            unlocked = false;
            if (itemName.contains("machineGunDrone")) {
                insufficientFunds = ViewGameplay.player.hasDrone(86);
                unlocked = insufficientFunds;
            } else if (itemName.contains("chaserDrone")) {
                insufficientFunds = ViewGameplay.player.hasDrone(88);
                unlocked = insufficientFunds;
            } else if (itemName.contains("heavyDrone")) {
                insufficientFunds = ViewGameplay.player.hasDrone(87);
                unlocked = insufficientFunds;
            } else if (itemName.contains("adrenaline")) {
                insufficientFunds = ViewGameplay.player.powerUpActive;
                unlocked = insufficientFunds;
            } else if (itemName.contains(StoreConstants.Gadgets.lifeItem)) {
                insufficientFunds = InformationCenter.isItemAvailable(StoreConstants.Gadgets.lifeItem);
                unlocked = insufficientFunds;
            }
            if (!displayText.equals("Free")) {
                if (!unlocked)
                    insufficientFunds = !PlayerWallet.canAfford(Float.parseFloat(displayText), currencyType);

            }

        }

        public final void refreshOwnedCount() {
            freeCount = PlayerInventory.getGadgetCountByName(ownedKey);
        }

        /**
         * The price is truncated to an int and stored in displayText before being abbreviated, so
         * priceLabel keeps the number even after displayText becomes "Free".
         */
        public final void refreshPriceLabel() {
            priceLabel = Utility.abbreviateNumber(Integer.parseInt(displayText = "" + (int) InformationCenter.calculatePrice(itemName, 100, currencyType)));
            if (freeCount > 0) {
                displayText = "Free";
            }
        }

        /**
         * The owned count is read before the label so "Free" reflects current stock. The label is
         * built before availability because refreshAvailability parses displayText.
         */
        public void resetPending() {
            if (pendingSound != -999) {
                SoundManager.playSimple(pendingSound, false);
                pendingSound = -999;
            }
            refreshOwnedCount();
            refreshPriceLabel();
            refreshAvailability();
        }

    }

}
