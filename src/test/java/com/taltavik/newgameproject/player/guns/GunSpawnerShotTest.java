/*
 * Plays the first level through ViewsFixture, which taps the screen and steps frames. The test
 * waits for the booster screen and taps its BUY box. It then skips the booster, walks the player
 * to the fight pad and taps the tank until it dies. The static helpers turn world positions and
 * skeleton bounding boxes into screen taps. A second test checks that a shipped rocket spawner is
 * not a colour variant on its own and becomes one only when its list of names includes the red
 * one.
 */
package com.taltavik.newgameproject.player.guns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.esotericsoftware.spine.SkeletonBounds;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.BulletSpawnerPowerUpVariants;
import com.taltavik.newgameproject.ViewsFixture;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.views.ViewGameplay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A gun bought as a booster on the first level shoots through its own bullet spawner of
 * maps/playerGuns/playerGuns.map: the rocket launcher, handed over by the booster screen's BUY,
 * takes the spawner of its namespace, and its one rocket kills the tank.
 */
@RunWith(RobolectricTestRunner.class)
public class GunSpawnerShotTest {

    @Test
    public void theRocketLauncherBoosterShootsItsSpawnersRocketIntoTheTank() {
        ViewsFixture.start("PC", "1000");
        // The screen counts as open only when it is current and its skeleton is playing its idle
        // animation, within a 60 000 limit.
        assertTrue("the booster screen did not open", ViewsFixture.until(() -> ViewGameplay.boosterScreen != null
                && ViewGameplay.currentScreen == ViewGameplay.boosterScreen && ViewGameplay.boosterScreen.skeleton.animationIndex == ViewGameplay.boosterScreen.idleAnimId, 60_000));
        // The BUY button is the collision skeleton's bounding box named goldenFruitBox3; it is
        // tapped at its centre.
        Rectangle buy = box(ViewGameplay.boosterScreen.collisionSpine.bounds, "goldenFruitBox3");
        ViewsFixture.tap(buy.x + buy.width / 2, buy.y + buy.height / 2);
        ViewsFixture.skipBooster();
        Gun gun = PlayerInventory.currentGun;
        assertSame(RocketLauncher1.getInstance(), gun);
        assertNotNull("the gun took no spawners", gun.spawners);
        assertEquals("BulletSpawnerRocketLauncher1", ((BulletSpawner) gun.spawners.get(0)).name);

        Entity fightPad = (Entity) PolygonMap.decorationsByName.get("StopPlayerFight");
        Entity tank = (Entity) PolygonMap.decorationsByName.get("EnemySimpleStandTank1");
        tapWorld((Entity) PolygonMap.decorationsByName.get("StopPlayerStart"), -60);
        // The walk ends when the player's stop object is the StopPlayerFight pad.
        assertTrue("the player did not walk to the tank", ViewsFixture.until(() -> ViewGameplay.player.stopPlayerObject == fightPad, 30_000));
        assertEquals(30, tank.currentHP, 0);
        // At most six taps, each followed by a wait of up to 400 for the tank to die; the loop
        // stops as soon as its HP reaches zero.
        for (int tap = 0; tap < 6 && tank.currentHP > 0; tap++) {
            tapWorld(tank, -30);
            ViewsFixture.until(() -> tank.currentHP <= 0, 400);
        }
        assertTrue("the rockets did not kill the tank: hp " + tank.currentHP, tank.currentHP <= 0);
        // Exactly one round was spent: the clip is one below its size.
        assertEquals("not one rocket of 30 for the tank's 30", gun.clipSize - 1, gun.ammoInClip);
    }

    @Test
    public void onlyARedOrScifiAnimationMakesASpawnersColourVariant() {
        ViewsFixture.start();
        // The spawners by namespace are filled during the game's start, so the test waits for them
        // before reading one.
        assertTrue("the gun spawners did not load", ViewsFixture.until(() -> BulletSpawnerPowerUpVariants.spawnersByNamespace != null, 60_000));
        BulletSpawner rockets = (BulletSpawner) BulletSpawnerPowerUpVariants.getSpawnersForNamespace("RocketLauncher1").get(0);
        assertFalse("rocketBullet is no colour variant", rockets.hasColorVariant);
        assertTrue(rockets.scanColorVariants(new String[]{"rocketBullet", "redRocketBullet"}));
    }

    /**
     * Converts a world position to screen coordinates by subtracting the camera's view x and view
     * y; dy moves the tap up or down from the entity.
     */
    static void tapWorld(Entity entity, float dy) {
        ViewsFixture.tap(entity.position.x - CameraController.getViewX(), entity.position.y + dy - CameraController.viewRect.getY());
    }

    /**
     * Bounding boxes and polygons share an index, so the polygon at the matching name's index
     * gives the box's rectangle; a missing name fails the test with that name.
     */
    static Rectangle box(SkeletonBounds bounds, String name) {
        for (int i = 0; i < bounds.getBoundingBoxes().size; i++) {
            if (bounds.getBoundingBoxes().get(i).getName().equals(name)) {
                return new Polygon(bounds.getPolygons().get(i).toArray()).getBoundingRectangle();
            }
        }
        throw new AssertionError("no box " + name);
    }
}
