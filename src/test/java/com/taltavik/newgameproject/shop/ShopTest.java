/*
 * Exercises the shop on its real data. It covers cash purchases and upgrades through
 * ShopManagerV2.getCost and the ItemBuilder queue that delivers them. It also covers gun-slot
 * equipping, a pending store pack delivered on restart, and a store flow that is never paid.
 * Before each test, startShop rebuilds the core, empties the wallet, reloads the build queue and
 * reinitialises InformationCenter, so no purchase leaks from one test to the next. Purchases land
 * only once finishBuilds has run the queue, so every check of purchased or of an item's level
 * comes after it. getCost and checkPurchase return int codes that the tests compare as numbers.
 */
package com.taltavik.newgameproject.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.GameCoreFixture;
import com.taltavik.newgameproject.GunSlotAndEquip;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.IAPManager;
import com.taltavik.platform.IapListener;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.iap.PendingIAPInfo;
import com.taltavik.riextensions.iap.billing.InAppBillingImpl;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueTyped;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The shop on the shipped shop data (src/main/assets/jsonFiles/shop.json): buying with cash goes
 * through the wallet, the build queue and back into the item, which the gun slots then equip.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    @Before
    public void startShop() {
        GameCoreFixture.start();
        // Balances are cleared before the queue and the shop load, so each test starts from an
        // empty wallet whatever an earlier test saved.
        PlayerWallet.clearBalances();
        ItemBuilder.loadQueue();
        InformationCenter.initialize();
    }

    /** Runs the build queue the way each view refresh does, once the builds' time has passed. */
    private static void finishBuilds() throws InterruptedException {
        Thread.sleep(5);
        ItemBuilder.completeFinishedTasks();
    }

    @Test
    public void buyingAGunWithCashChargesTheWalletAndDeliversTheGun() throws Exception {
        // Currency type 1 is the one read back below through PlayerWallet.realCurrency.
        PlayerWallet.addCurrency(400, 1, null);

        // Track 100 buys the item itself; the purchase costs 300 here, since 400 - 300 leaves the
        // 100 asserted below.
        assertEquals(2, ShopManagerV2.getCost("shotGun1", 100, 1));
        assertEquals(100f, PlayerWallet.realCurrency, 0f);
        finishBuilds();
        // The item counts as purchased only once the build queue has completed.
        assertTrue(InformationCenter.getItem("shotGun1").purchased);

        // bought once: a second purchase is refused; one too dear for what is left as well
        assertEquals(5, InformationCenter.checkPurchase("shotGun1", 100, 1, 1));
        assertEquals(4, InformationCenter.checkPurchase("machineGun1", 100, 1, 1));

        // the purchase outlives a restart of the shop
        InformationCenter.initialize();
        // Reinitialising reads the saved item back, so the purchase must have been stored and not
        // only set in memory.
        assertTrue(InformationCenter.getItem("shotGun1").purchased);
    }

    @Test
    public void anUpgradeRaisesTheStatThatTheGunReads() throws Exception {
        PlayerWallet.addCurrency(400, 1, null);
        // Buying first puts track 0 at its base description of 10.
        ShopManagerV2.getCost("shotGun1", 100, 1);
        finishBuilds();
        assertEquals("10", InformationCenter.getItemDescription(0, "shotGun1"));

        // track 0 (damage) to its next level, for its upgrade cost of 50
        assertEquals(1, ShopManagerV2.getCost("shotGun1", 0, 1));
        finishBuilds();
        // The upgrade took 50 of the 100 left after the 300 purchase.
        assertEquals(50f, PlayerWallet.realCurrency, 0f);
        assertEquals(1, InformationCenter.getItemLevel("shotGun1"));
        assertEquals("12", InformationCenter.getItemDescription(0, "shotGun1"));
        // track 0 is now at its last level
        assertEquals(12, ShopManagerV2.getCost("shotGun1", 0, 1));
    }

    @Test
    public void swappingTheGunInASlotKeepsBothGunsOwned() throws Exception {
        // 500 leaves 200 after the shotgun's 300, which is enough for the machine gun that 100
        // could not buy.
        PlayerWallet.addCurrency(500, 1, null);
        ShopManagerV2.getCost("shotGun1", 100, 1);
        ShopManagerV2.getCost("machineGun1", 100, 1);
        finishBuilds();
        // The slots are reset and loaded before equipping, so the test starts from the slots as
        // they were saved.
        GunSlotAndEquip.resetGunSlots();
        GunSlotAndEquip.loadGunSlots();

        GunSlotAndEquip.equipByType("shotGun1", 0, true);
        GunSlotAndEquip.equipByType("machineGun1", 0, true);
        // Equipping machineGun1 to slot 0 replaced the shotgun there, yet both guns stay owned.
        assertEquals("machineGun1", GunSlotAndEquip.getPrimaryGun(0).configKey);
        assertTrue(InformationCenter.getItem("shotGun1").purchased);
        assertTrue(InformationCenter.getItem("machineGun1").purchased);

        // the slots are saved: the next start equips the same loadout
        GunSlotAndEquip.resetGunSlots();
        GunSlotAndEquip.loadGunSlots();
        assertEquals("machineGun1", GunSlotAndEquip.getPrimaryGun(0).configKey);
        assertTrue(InformationCenter.getItem("shotGun1").purchased);
    }

    @Test
    public void aPackPaidBeforeARestartIsDeliveredOnTheNextStart() {
        // no booster waits for the pack: a restart forgets what was pending
        ShopManagerV2.resetState();
        // The payment describes GoldPack1 worth 100 premium currency; its parsed details become
        // what the pending record carries.
        PaymentInformation payment = new PaymentInformation(3);
        payment.configure("GoldPack1", 100, 0, 2, InformationCenter.instance, 0.99f);
        // saved before the store is asked, as IAPManager.startPurchase saves it
        IAP.savePendingInfo("goldpack_1", false, InformationCenter.parseItemDetails(payment));
        // the next start finds the store's purchase beside what was saved
        IAPPurchase purchase = new IAPPurchase("GPA.1", "goldpack_1", 0, 1, "", "token", "{}", null, "inapp", "");
        DictionaryKeyValueTyped<String, PendingIAPInfo> pending = new DictionaryKeyValueTyped<>();
        pending.put("goldpack_1", new PendingIAPInfo(purchase, IAP.getPendingData("goldpack_1")));
        // Delivery through onPurchasesReady grants the saved pack, putting 100 into
        // premiumCurrency.
        IapListener.getInstance().onPurchasesReady(pending);
        assertEquals(100f, PlayerWallet.premiumCurrency, 0f);
    }

    @Test
    public void aStorePurchaseThatIsNotPaidGrantsNothing() throws Exception {
        // the store as the launcher sets it up; the billing stand-in takes no payment
        BillingClient.resetTestStore();
        IapListener.registerListener();
        InAppBillingImpl.initialize();
        // Listener, billing and product maps are set up in this order before any purchase is made.
        IAPManager.initProductMaps();

        // Currency type 2 sends the purchase to the store, which runs it on
        // IAPManager.purchaseThread.
        assertEquals(2, ShopManagerV2.getCost("shotGun1", 100, 2));
        // the purchase runs on its own thread; the store's flow is launched on the main looper
        for (int i = 0; i < 200 && IAPManager.purchaseThread.isAlive(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            IAPManager.purchaseThread.join(50);
        }
        // the store has answered (the pending purchase is dropped again), and nothing came of it
        assertFalse(IAPManager.purchaseThread.isAlive());
        assertNull(IAP.getPendingData("shotgun1"));
        finishBuilds();
        assertFalse(InformationCenter.getItem("shotGun1").purchased);
        // An empty queue shows that no build was ever scheduled, not merely one that has yet to
        // finish.
        assertEquals(0, ItemBuilder.queue.count());
        // a paid store purchase would also have removed the ads
        assertFalse(InformationCenter.getItem("removeAds").purchased);
        assertFalse(Game.areAdsDisabled);
    }
}
