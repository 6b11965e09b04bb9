/*
 * Opens view 531 on a game started with 2 under lastLevelUnlocked_NEW, waits for a ViewBooster,
 * and picks two gun buttons by booster key. Taps land at the centre of a named Spine bounding box,
 * so each step first waits until that box exists. Coins, ownership and the equipped button are
 * static, read through ScoreManager, PlayerAbilitiesAndGuns and ViewBooster, so each step checks
 * what the previous tap left.
 */
package com.taltavik.newgameproject.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.esotericsoftware.spine.SkeletonBounds;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.PlayerAbilitiesAndGuns;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.ViewsFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A gun not yet owned in the booster view: a tap opens its offer, whose BUY takes its cost in coins
 * (not while the coins fall short) and equips it, and whose TRY asks for a rewarded video; the
 * video's reward equips the gun for the level.
 */
@RunWith(RobolectricTestRunner.class)
public class BoosterViewBoosterButtonsTest {

    @Test
    public void buyTakesCoinsAndTryAsksForAVideo() {
        ViewsFixture.start("lastLevelUnlocked_NEW", "2");
        Game.showViewAtCenter(531);
        assertTrue(ViewsFixture.until(() -> GameManager.currentView instanceof ViewBooster, 10_000));
        ViewBooster view = (ViewBooster) GameManager.currentView;
        BoosterViewBoosterButtons rocket = gun(view, "rocketLauncher");
        BoosterViewBoosterButtons laser = gun(view, "laserGun");
        // the buttons follow their bones in the booster screen from its first refresh on
        assertTrue(ViewsFixture.until(() -> box(laser, "box").y > 0 && box(laser, "box").contains(laser.anchorBone.getWorldX(), laser.anchorBone.getWorldY()), 5_000));

        // One coin short: the offer still opens, but BUY must leave coins and ownership unchanged.
        ScoreManager.setCoins(rocket.cost - 1);
        tap(rocket, "box");
        assertTrue("no offer", ViewsFixture.until(() -> box(rocket, "costBoundingbox") != null, 5_000));
        tap(rocket, "costBoundingbox");
        assertEquals(rocket.cost - 1, ScoreManager.getCoins());
        assertFalse(PlayerAbilitiesAndGuns.isOwned("PowerUpRocketLauncher"));

        // With the cost plus 100 coins, a purchase leaves exactly 100.
        ScoreManager.setCoins(rocket.cost + 100);
        tap(rocket, "costBoundingbox");
        assertEquals(100, ScoreManager.getCoins());
        assertTrue(PlayerAbilitiesAndGuns.isOwned("PowerUpRocketLauncher"));
        assertSame(rocket, ViewBooster.equippedButton);

        tap(laser, "box");
        assertTrue("no offer", ViewsFixture.until(() -> box(laser, "tryBoundingbox") != null, 5_000));
        // TRY registers the view as the ad listener and keeps the laser as pending; ownership
        // waits for the reward.
        tap(laser, "tryBoundingbox");
        assertSame("no video asked for", view, Game.adEventListener);
        assertSame(laser, view.pendingButton);
        assertFalse("the stand-in has no video", PlayerAbilitiesAndGuns.isOwned("PowerUpLaserGun"));
        // Calling onAdRewarded directly delivers the reward: it equips the pending laser and takes
        // no coins, so the balance stays 100.
        view.onAdRewarded();
        assertTrue(PlayerAbilitiesAndGuns.isOwned("PowerUpLaserGun"));
        assertSame(laser, ViewBooster.equippedButton);
        assertEquals(100, ScoreManager.getCoins());
    }

    /**
     * Fails the test when no button has the key, instead of returning null.
     */
    static BoosterViewBoosterButtons gun(ViewBooster view, String key) {
        for (BoosterViewBoosterButtons button : view.gunButtons) {
            if (button.boosterKey.equals(key)) return button;
        }
        throw new AssertionError("no gun " + key);
    }

    static Rectangle box(BoosterViewBoosterButtons button, String name) {
        // SkeletonBounds keeps bounding boxes and polygons in parallel lists, so index i of one
        // matches index i of the other.
        SkeletonBounds bounds = button.collision.bounds;
        for (int i = 0; i < bounds.getBoundingBoxes().size; i++) {
            if (bounds.getBoundingBoxes().get(i).getName().equals(name)) {
                // A null return means the box is not among the current bounds, which the waits
                // above use to tell whether an offer is showing.
                return new Polygon(bounds.getPolygons().get(i).toArray()).getBoundingRectangle();
            }
        }
        return null;
    }

    static void tap(BoosterViewBoosterButtons button, String name) {
        Rectangle r = box(button, name);
        // A missing box makes this throw NullPointerException rather than tap.
        ViewsFixture.tap(r.x + r.width / 2, r.y + r.height / 2);
    }
}
