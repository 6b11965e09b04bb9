/*
 * Plays the first level through ViewsFixture and works the HUD's quick shop by tapping its
 * skeleton bounding boxes by name. One test spends the free air strike in storage, pays 5 gold for
 * another and checks the planes appear and the shop closes. The other walks the player up to the
 * fight pad, takes the free drone and checks where it flies, that the tank loses health, and that
 * the free drone is spent. box and tap are shared helpers that turn a named box into a tap at its
 * centre.
 */
package com.taltavik.newgameproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.esotericsoftware.spine.SkeletonBounds;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.AirStrikePlane;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.player.drone.MachineGunDrone;
import com.taltavik.newgameproject.views.ViewGameplay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The HUD's quick shop in the first level: its SHOP button opens it, and an air strike bought there
 * for gold calls the bombers at once; the shop closes after the sale. A new player's free MG drone
 * comes out by the player and shoots the tank.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickShopTest {

    @Test
    public void anAirStrikeBoughtInTheQuickShopCallsTheBombers() {
        // a new player's one free air strike already used up
        ViewsFixture.start("current_airstrike", "0");
        assertTrue(ViewsFixture.until(() -> ViewGameplay.currentScreen != null && ViewGameplay.currentScreen == ViewGameplay.boosterScreen, 60_000));
        ViewsFixture.skipBooster();
        // 50 premium currency, so the 5-gold price leaves exactly 45.
        PlayerWallet.addCurrency(50, 0, null);
        QuickShop shop = HUDManager.quickShop;

        tap(shop, "shop");
        // All three must hold before the tap: open, ready to sell, and the air strike box present
        // in the bounds.
        assertTrue("the shop did not open", ViewsFixture.until(() -> shop.shopOpen && shop.purchaseReady && box(shop, "airstrike") != null, 3_000));
        tap(shop, "airstrike");
        // the price of airstrikeInGame in jsonFiles/shop.json: 5 gold
        assertTrue(ViewsFixture.until(() -> PlayerWallet.premiumCurrency == 45, 3_000));
        // Copies the entity array's backing items, which can hold nulls past its size; instanceof
        // is false for those, so they are skipped.
        assertTrue("no bombers", ViewsFixture.until(() -> new java.util.ArrayList<Object>(PolygonMap.getInstance().allEntities.items).stream().anyMatch(e -> e instanceof AirStrikePlane), 3_000));
        assertTrue(ViewsFixture.until(() -> !shop.shopOpen, 3_000));
        // After the sale the shop is closed and also no longer ready to sell.
        assertFalse(shop.purchaseReady);
    }

    @Test
    public void theFreeMachineGunDroneFliesByThePlayerAndShootsTheTank() {
        ViewsFixture.start();
        assertTrue(ViewsFixture.until(() -> ViewGameplay.currentScreen != null && ViewGameplay.currentScreen == ViewGameplay.boosterScreen, 60_000));
        ViewsFixture.skipBooster();
        Entity tank = (Entity) PolygonMap.decorationsByName.get("EnemySimpleStandTank1");
        Entity fightPad = (Entity) PolygonMap.decorationsByName.get("StopPlayerFight");
        // the start pad: the player walks on to the pad in front of the tank
        ViewsFixture.tap(200, 540);
        // Waits up to 20 s for the player to reach the pad's x position.
        assertTrue(ViewsFixture.until(() -> ViewGameplay.player.position.x >= fightPad.position.x, 20_000));
        QuickShop shop = HUDManager.quickShop;
        tap(shop, "shop");
        assertTrue(ViewsFixture.until(() -> shop.shopOpen && shop.purchaseReady && box(shop, "mgDrone") != null, 3_000));
        // The tank's health just before the drone is bought is the baseline for the hurt check.
        float hp = tank.currentHP;
        tap(shop, "mgDrone");
        assertTrue("no drone", ViewsFixture.until(() -> ViewGameplay.player.drones.size() == 1, 3_000));
        MachineGunDrone drone = (MachineGunDrone) ViewGameplay.player.drones.get(0);
        assertTrue("the tank is not hurt", ViewsFixture.until(() -> tank.currentHP < hp, 10_000));
        // "By the player" means within 200 units of the player's x and lower than the player's y.
        assertTrue("the drone is not by the player", Math.abs(drone.position.x - ViewGameplay.player.position.x) < 200
                && drone.position.y < ViewGameplay.player.position.y);
        // The stored free drone count must read 0 once the drone is taken; "1" is only the
        // fallback for a missing key.
        assertEquals("0", com.taltavik.platform.Storage.getString("current_MachineGunDrone", "1"));
    }

    /**
     * Returns the bounding rectangle of the first box with that name, or null if there is none;
     * the polygon at the same index holds its vertices.
     */
    static Rectangle box(QuickShop shop, String name) {
        SkeletonBounds bounds = shop.collision.bounds;
        for (int i = 0; i < bounds.getBoundingBoxes().size; i++) {
            if (bounds.getBoundingBoxes().get(i).getName().equals(name)) {
                return new Polygon(bounds.getPolygons().get(i).toArray()).getBoundingRectangle();
            }
        }
        return null;
    }

    /**
     * Taps the rectangle's centre. A missing box gives a NullPointerException here, which is why
     * callers wait for the box before tapping.
     */
    static void tap(QuickShop shop, String name) {
        Rectangle r = box(shop, name);
        ViewsFixture.tap(r.x + r.width / 2, r.y + r.height / 2);
    }
}
