/*
 * Plays a single homing bullet against a test enemy through the same per-frame steps the game
 * uses: delayed update, enemy update, bullet update, grid update and collision pass. The bullet's
 * flight is checked frame by frame, and the enemy's HP is checked once the bullet is removed.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.enemies.TestEnemy;
import com.taltavik.newgameproject.player.GameplayFixture;
import com.taltavik.platform.PlatformService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The homing gun's bullet flies straight for its configured time, then picks the nearest enemy
 * and turns onto it at its turn rate until it hits.
 */
@RunWith(RobolectricTestRunner.class)
public class HomingBulletTest {

    @After
    public void tearDown() {
        GameplayFixture.stop();
    }

    @Test
    public void homingShotTurnsOntoTheNearestEnemyAndHitsIt() {
        GameplayFixture.start();
        PolygonMap map = PolygonMap.getInstance();
        BitmapCacher.playerBullets = GameplayFixture.skeleton(new String[]{"bloodBone"}, 10, 20, "homingBullet");
        // 12 units and at most 5 degrees a frame, straight for the first 0.1 s (6 frames)
        GameplayFixture.config("Configs/GameObjects/Bullets/PlayerBullets/Homing.csv",
                "speed;12", "angularVelocity;5", "configInitialMoveStraightTime;0.1");
        // The static config and pool are cleared, and a one-bullet pool is built after the test
        // config has been written.
        HomingBullet.config = null;
        HomingBullet.pool = null;
        Bullet.homingBulletPool = 1;
        Bullet.initHomingBulletPool();
        // Enemy at (250, -100) with 50 HP.
        TestEnemy enemy = GameplayFixture.enemy(250, -100, 50);

        // fired to the right, as HomingGun sets it: heading (cos a, -sin a), rotation a + 180
        BulletData data = new BulletData();
        // Starts at (0, -50) heading (1, 0) with rotation 180 and damage 6, so a hit leaves 50 - 6
        // = 44 HP.
        data.set(0, -50, 1, 0, 1, 1, 180, 6, false, 10);
        data.bulletState = PlatformService.hashString("homingBullet");
        HomingBullet bullet = HomingBullet.spawn(data);
        bullet.wakeUp();

        for (int frame = 1; frame <= 120 && !bullet.shouldRemove(); frame++) {
            float x = bullet.position.x;
            float y = bullet.position.y;
            float rotation = bullet.rotation;
            float distance = Utility.distance(x, y, enemy.position.x, enemy.position.y);
            bullet.delayedUpdate();
            enemy.updateEnemy();
            bullet.update();
            // The grid has to learn the bullet's new position before the collision pass, or the
            // hit is never found.
            map.grid.updateEntity(bullet);
            CollisionManager.checkCollisions();
            // 0.1 s at 60 frames a second is 6 frames of 12 units, so the bullet sits at x 72 when
            // homing starts.
            if (frame <= 6) {
                assertEquals("straight at first", x + 12, bullet.position.x, 0.01f);
                assertEquals(-50, bullet.position.y, 0.01f);
            } else if (!bullet.shouldRemove()) {
                assertEquals("its speed stays", 12, Utility.distance(x, y, bullet.position.x, bullet.position.y), 0.5f);
                // The extra 0.001 absorbs float rounding in the rotation.
                assertTrue("turns at most 5 degrees", Math.abs(bullet.rotation - rotation) <= 5.001f);
                assertTrue("closing in", Utility.distance(bullet.position.x, bullet.position.y, enemy.position.x, enemy.position.y) < distance);
            }
        }
        assertTrue(bullet.shouldRemove());
        assertEquals(44, enemy.currentHP, 0.001f);
    }
}
