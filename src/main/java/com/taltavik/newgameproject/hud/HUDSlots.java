/*
 * Builds and owns the bitmaps and font that the HUD's weapon slots draw, including slot
 * backgrounds, a quick-buy icon, and three icon maps keyed by gun id, gadget id and ride-gun id.
 * The constructor first calls loadBitmaps(), then sizes the slot from the loaded background at 70%
 * scale and places it against the right screen edge. It also loads the quick shop's notification
 * bitmap and font into static holders on other classes, shared by all instances. Gun icons come
 * from two sources: a fixed table, then any inventory gun not already in the table. deallocate()
 * disposes everything loadBitmaps() created.
 */
package com.taltavik.newgameproject.hud;

import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.QuickShop;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

import java.io.IOException;

public class HUDSlots {
    /**
     * Static, so one value is shared by every instance; both the constructor and
     * deallocateStatic() reset it to false.
     */
    public static boolean quickShopLoaded;

    public static void deallocateStatic() {
        quickShopLoaded = false;
    }
    public Bitmap slotBackground;
    public Bitmap goldenSlotBackground;
    public Bitmap extraBitmap;
    public Bitmap machineGunIcon;
    public GameFont gunSlotFont;
    public DictionaryKeyValue<Integer,Bitmap> gunIcons;
    public DictionaryKeyValue<Integer,Bitmap> gadgetIcons;
    public DictionaryKeyValue<Integer,Bitmap> rideGunIcons;
    public static void initialize() {

    }

    public Bitmap quickBuyIcon;
    public final float scale = 1.0f;
    public final float slotSpacing = 27;

    public final float iconWidth = 70;
    public final float iconHeight = 160;
    public final float iconOffset = 20;
    public float scaledWidth;
    public float scaledHeight;
    public final float xPosition;

    public float textOffsetX;
    public float textOffsetY;
    public boolean visible = false;

    public HUDSlots() {
        loadBitmaps();
        quickShopLoaded = false;
        // sizes depend on the slot background, so they are set after it is loaded
        scaledWidth = slotBackground.getWidth() * 0.7f;
        // Example: a 200x100 background gives scaledWidth 140 and scaledHeight 70. That puts
        // xPosition at screenWidth - 98 and the text offsets at 18.9 and 17.5.
        scaledHeight = slotBackground.getHeight() * 0.7f;
        xPosition = GameManager.screenWidth - scaledWidth * 0.7f;
        textOffsetX = scaledHeight * 0.27f;
        textOffsetY = scaledHeight * 0.25f;
        // The notification base bitmap and the quick shop font live in static fields, so a null
        // bitmap is the signal to create both. A later instance reuses them. If the font throws
        // IOException, the trace is printed and QuickShop.font keeps its previous value.
        if(BitmapCacher.quickShopNotificationBase== null ){
            BitmapCacher.quickShopNotificationBase = new Bitmap("Images/GUI/GamePlayView/HUD/quickShop/notificationBase.png");
            try {
                QuickShop.font = new GameFont("Images/GUI/GamePlayView/HUD/quickShop/QuickShopFont/QuickShop");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Must run before any size field is read, because the constructor reads slotBackground right
     * after this call. The backgrounds, machine-gun icon and font sit behind null checks.
     * quickBuyIcon and the three maps are rebuilt on every call.
     */
    public final void loadBitmaps() {
        if (goldenSlotBackground == null) {
            slotBackground = new Bitmap("Images/GUI/GamePlayView/HUD/slotBG.png");
        }
        if (goldenSlotBackground == null) {
            goldenSlotBackground = new Bitmap("Images/GUI/GamePlayView/HUD/slotBG_golden.png");
        }
        if (machineGunIcon == null) {
            machineGunIcon = new Bitmap("Images/GUI/GamePlayView/HUD/guns/rideGuns/machineGun.png");
        }
        try {

            if(gunSlotFont==null)
                gunSlotFont = new GameFont("Images/GUI/GamePlayView/HUD/gunSlotFont");
        } catch (IOException e) {
            e.printStackTrace();
        }
        quickBuyIcon = new Bitmap("Images/GUI/GamePlayView/HUD/quickBuy.png");
        gunIcons = new DictionaryKeyValue<>();
        // The fixed entries go in before the inventory scan. loadGunIcons() skips ids already
        // present, so for these ids this table's paths take precedence.
        gunIcons.put(33, new Bitmap("Images/GUI/GamePlayView/HUD/guns/handGun/hg01.png"));
        gunIcons.put(18, new Bitmap("Images/GUI/GamePlayView/HUD/guns/machineGun/MG01.png"));
        gunIcons.put(8, new Bitmap("Images/GUI/GamePlayView/HUD/guns/specialGun/SG_rocketlauncher00.png"));
        gunIcons.put(23, new Bitmap("Images/GUI/GamePlayView/HUD/guns/shotGun/SG_01.png"));
        gunIcons.put(28, new Bitmap("Images/GUI/GamePlayView/HUD/guns/smg/smg01.png"));
        gunIcons.put(13, new Bitmap("Images/GUI/GamePlayView/HUD/guns/specialGun/SG_firegun.png"));
        gunIcons.put(10, new Bitmap("Images/GUI/GamePlayView/HUD/guns/specialGun/SG_widegun.png"));
        gunIcons.put(12, new Bitmap("Images/GUI/GamePlayView/HUD/guns/specialGun/SG_enemychaser.png"));
        gunIcons.put(5, new Bitmap("Images/GUI/GamePlayView/HUD/guns/alienGun/AG_lasergun.png"));
        // Scans run in the order pistol, primary, temporary. When two lists share an id, the first
        // gun seen supplies the icon.
        loadGunIcons(PlayerInventory.pistolGuns);
        loadGunIcons(PlayerInventory.primaryGuns);
        loadGunIcons(PlayerInventory.temporaryGuns);

        gadgetIcons = new DictionaryKeyValue<>();
        gadgetIcons.put(StoreConstants.Gadgets.AirStrike.airStrikeId, new Bitmap("Images/GUI/GamePlayView/HUD/airstrike.png"));
        gadgetIcons.put(StoreConstants.Gadgets.Adrenaline.adrenalineId, new Bitmap("Images/GUI/GamePlayView/HUD/adrenaline.png"));
        gadgetIcons.put(StoreConstants.Gadgets.MachineGunDrone.machineGunDroneId, new Bitmap("Images/GUI/GamePlayView/HUD/machineGunDrone.png"));
        gadgetIcons.put(StoreConstants.Gadgets.ChaserDrone.chaserDroneId, new Bitmap("Images/GUI/GamePlayView/HUD/chaserDrone.png"));

        rideGunIcons = new DictionaryKeyValue<>();
        rideGunIcons.put(41, new Bitmap("Images/GUI/GamePlayView/HUD/guns/rideGuns/helicopterMissile.png"));
       rideGunIcons.put(85, new Bitmap("Images/GUI/GamePlayView/HUD/guns/rideGuns/motherBotGrenade.png"));
       rideGunIcons.put(51, new Bitmap("Images/GUI/GamePlayView/HUD/guns/rideGuns/sub2Bullet.png"));
       rideGunIcons.put(52, new Bitmap("Images/GUI/GamePlayView/HUD/guns/rideGuns/sub3Bullet.png"));
       rideGunIcons.put(19, new Bitmap("Images/GUI/GamePlayView/HUD/guns/rideGuns/tank1Bullet.png"));
       rideGunIcons.put(21, new Bitmap("Images/GUI/GamePlayView/HUD/guns/rideGuns/tank3Bullet.png"));
       rideGunIcons.put(22, new Bitmap("Images/GUI/GamePlayView/HUD/guns/rideGuns/tank4Bullet.png"));

    }

    /**
     * Needs gunIcons to exist already, so it only works after the map is created. Each key's gun
     * must be non-null, since gun.id is read directly. The icon path is the HUD folder with the
     * gun's abilityName appended unchanged.
     */
    public final void loadGunIcons(DictionaryKeyValue<Integer, Gun> storeGun) {

        Iterator<Integer> iterator = storeGun.keyIterator();
        Gun gun;
        Bitmap gunIcon;
        while (iterator.moveNext()) {
            gun = storeGun.get(iterator.getCurrent());
            if(!gunIcons.containsKey(gun.id))
            {
                gunIcon = new Bitmap("Images/GUI/GamePlayView/HUD/" + gun.abilityName);
                gunIcons.put(gun.id,gunIcon);
            }
        }

    }

    /**
     * Expects every field that loadBitmaps() sets to be non-null; only extraBitmap is checked.
     * Each map is walked by key, and every bitmap is disposed and then removed through the
     * iterator. The map fields are nulled afterwards, so loadBitmaps() must run again before icons
     * are used.
     */
    public void deallocate() {
        gunSlotFont.dispose();
        gunSlotFont = null;
        Iterator<Integer> iterator = gunIcons.keyIterator();
        Bitmap bitmap;
        while(iterator.moveNext())
        {
            bitmap = gunIcons.get(iterator.getCurrent());
            bitmap.dispose();
            iterator.remove();
        }

         iterator = gadgetIcons.keyIterator();

        while(iterator.moveNext())
        {
            bitmap = gadgetIcons.get(iterator.getCurrent());
            bitmap.dispose();
            iterator.remove();
        }

        iterator = rideGunIcons.keyIterator();

        while(iterator.moveNext())
        {
            bitmap = rideGunIcons.get(iterator.getCurrent());
            bitmap.dispose();
            iterator.remove();
        }
        gunIcons.clear();

        // Once the maps are nulled, loadGunIcons() and any icon lookup would throw until
        // loadBitmaps() rebuilds them.
        rideGunIcons = null;
        gunIcons  = null;
        gadgetIcons = null;

        quickBuyIcon.dispose();
        quickBuyIcon = null;

        slotBackground.dispose();
        goldenSlotBackground.dispose();
        machineGunIcon.dispose();
        slotBackground = null;
            if(extraBitmap != null)
                extraBitmap.dispose();
            extraBitmap = null;
            machineGunIcon.dispose();
            extraBitmap = null;
    }
}
