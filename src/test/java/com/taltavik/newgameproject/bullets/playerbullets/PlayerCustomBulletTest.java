/*
 * Checks the player's custom bullet as generateBullet produces it from a BulletData. It covers the
 * bullet's straight flight and the collision layer near its aim point, its damage to a test enemy
 * through the grid and the collision pass, and the arc of the grenade variant. setUp builds a
 * one-bullet pool on a fresh gameplay fixture.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The player's shot as a gun's bullet spawner hands it over: it flies at its speed towards the
 * aim point, shrinks away there, hits only near it, and an enemy it reaches through the map's
 * collision pass loses the shot's damage.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerCustomBulletTest {

    private PolygonMap map;

    @Before
    public void setUp() {
        GameplayFixture.start();
        map = PolygonMap.getInstance();
        // The bullets' skeleton is reused for the additive VFX, so both lookups resolve.
        BitmapCacher.playerBullets = GameplayFixture.skeleton(new String[]{"bloodBone"}, 10, 20, "pistolBullet");
        BitmapCacher.additiveVfx = BitmapCacher.playerBullets;
        // The pool is cleared and rebuilt with a single bullet before every test.
        PlayerCustomBullet.pool = null;
        Bullet.playerCustomBulletPool = 1;
        Bullet.initPlayerCustomBulletPool();
    }

    @After
    public void tearDown() {
        GameplayFixture.stop();
    }

    /** A shot from x, y along angle (degrees, as the guns aim) at the given speed, aimed at target. */
    static BulletData shot(float x, float y, float angle, float speed, float damage, float targetX, float targetY) {
        BulletData data = new BulletData();
        // Heading is (cos, -sin) because screen y grows downward; an angle of 0 gives (1, 0). The
        // 10 is passed as it stands.
        data.set(x, y, Utility.cosDeg(angle), -Utility.sinDeg(angle), 1, 1, Utility.normalizeAngle(angle), damage, false, 10);
        data.speed = speed;
        data.hp = 1;
        data.targetX = targetX;
        data.targetY = targetY;
        data.bulletState = PlatformService.hashString("pistolBullet");
        return data;
    }

    @Test
    public void shotFliesAtItsSpeedAndExpiresAtItsTarget() {
        // From the origin at 20 a frame with damage 5, aimed at (300, 0).
        PlayerCustomBullet bullet = PlayerCustomBullet.generateBullet(shot(0, 0, 0, 20, 5, 300, 0));
        assertNotNull(bullet);
        // generateBullet has already added the bullet to the map's entities.
        assertTrue(map.allEntities.indexOf(bullet) >= 0);

        int frames = 0;
        while (!bullet.shouldRemove() && frames < 100) {
            float x = bullet.position.x;
            bullet.update();
            frames++;
            if (!bullet.shouldRemove()) {
                assertEquals(x + 20, bullet.position.x, 0.01f);
                assertEquals(0, bullet.position.y, 0.01f);
                // the shot can hit only within one step of its aim point
                boolean near = Math.abs(300 - bullet.position.x) < 20;
                assertEquals(near ? "playerBullet" : "ignoreCollisions",
                        CollisionManager.layerNames.get(bullet.collision.layer));
            }
        }
        // 300 units at 20 a frame: it shrinks to nothing as it reaches its target (15 frames),
        // its last steps spent past it
        assertTrue("expired after " + frames + " frames", frames >= 15 && frames <= 17);
        // Within 20 either side of 320, which is one step past the aim point.
        assertEquals(320, bullet.position.x, 20);
    }

    @Test
    public void shotReachingAnEnemyTakesTheShotsDamage() {
        // Enemy with 50 HP placed at the aim point's x.
        TestEnemy enemy = GameplayFixture.enemy(300, 0, 50);

        PlayerCustomBullet bullet = PlayerCustomBullet.generateBullet(shot(0, -50, 0, 20, 8, 300, -50));
        // The bullet is woken before the loop, as the homing test does.
        bullet.wakeUp();
        for (int frame = 0; frame < 30 && !bullet.shouldRemove(); frame++) {
            enemy.updateEnemy();
            bullet.update();
            // The grid update comes before the collision pass so the pass sees where the bullet
            // has moved.
            map.grid.updateEntity(bullet);
            CollisionManager.checkCollisions();
        }
        // 50 HP minus the shot's damage of 8.
        assertEquals(42, enemy.currentHP, 0.001f);
        // its single hit point is spent on the hit
        assertTrue(bullet.shouldRemove());
    }

    @Test
    public void grenadeShotLandsOnItsTarget() {
        // Aimed at (300, -60), so the grenade has to rise as well as travel right.
        BulletData data = shot(0, 0, 0, 20, 5, 300, -60);
        data.isGrenade = true;
        PlayerCustomBullet grenade = PlayerCustomBullet.generateBullet(data);
        float closest = Float.MAX_VALUE;
        for (int frame = 0; frame < 200 && !grenade.shouldRemove(); frame++) {
            grenade.update();
            closest = Math.min(closest, Utility.distance(grenade.position.x, grenade.position.y, 300, -60));
        }
        // the arc is stepped a frame at a time, so it passes within a frame's travel of the point
        assertTrue("passed " + closest + " from its target", closest < 25);
    }
}
