/*
 * Checks the wall machine boss, the weak spot it spawns and its laser, in the EnemyWorld host with
 * skeletons from the test resources. The three skeletons must be set before the additive VFX pool
 * is built. Each test creates its own boss at (400, 300). The player made in the laser test stays
 * global until AfterClass clears it.
 */
package com.taltavik.newgameproject.enemies.bosses.WallMachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.bullets.enemybullets.WallMachineBossLaser;
import com.taltavik.newgameproject.enemies.EnemyWorld;
import com.taltavik.newgameproject.views.ViewGameplay;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The wall machine boss of a level's "EnemyBossWallMachine" entry and the weak spot it spawns:
 * while `invulnerable` is set they take no damage.
 */
public class WallMachineWeakSpotTest {

    @BeforeClass
    public static void openWorld() throws ReflectiveOperationException {
        EnemyWorld.open();
        BitmapCacher.wallMachineBackground = EnemyWorld.skeleton("wallMachine");
        BitmapCacher.wallMachineWeakspot = EnemyWorld.skeleton("wallMachineWeakSpot");
        BitmapCacher.additiveVfx = EnemyWorld.skeleton("additiveVfx");
        // Built only after all three skeletons are in place.
        AdditiveVFX.initAdditiveVFXPool();
    }

    @AfterClass
    public static void closeWorld() {
        ViewGameplay.player = null;
        EnemyWorld.close();
    }

    @Test
    public void weakSpotIsHitOnlyOnceActiveAndWhileTheBossStandsLosesHalfItsHealthAtMost() {
        EnemyBossWallMachine boss = (EnemyBossWallMachine) EnemyWorld.create("EnemyBossWallMachine", 400, 300);
        // Called directly rather than waiting for the boss's own states to spawn it.
        boss.spawnWeakSpot();
        WallMachineWeakSpot spot = (WallMachineWeakSpot) boss.weakSpotEnemy;
        assertEquals("the boss config's weakSpotHP", 300, spot.maxHP, 0);

        spot.takeDamage(null, 50);
        assertEquals("invulnerable until activated", 300, spot.currentHP, 0);
        // the activation timer (0.1 s) starts the activate animation, and once that has played...
        for (int frame = 0; frame < 7; frame++) spot.updateEnemy();
        EnemyWorld.advanceUntil(spot, () -> !spot.invulnerable);
        assertFalse(spot.invulnerable);
        spot.takeDamage(null, 50);
        assertEquals(250, spot.currentHP, 0);

        // On its own, 500 would leave 250 - 500 = -250, but HP is held at 150, half of the maxHP
        // of 300.
        spot.takeDamage(null, 500);
        assertEquals("held at half while the boss stands", 150, spot.currentHP, 0);
        // The spot closes on the next update, not inside takeDamage.
        spot.updateEnemy();
        assertTrue("then it closes", spot.invulnerable);
        assertEquals("and counts a hit on the boss", 1, boss.getHitCount());
        spot.takeDamage(null, 50);
        assertEquals(150, spot.currentHP, 0);
    }

    @Test
    public void bossIsHitOnlyInItsLastPhaseOnceItsIdleStateHasOpenedIt() {
        EnemyBossWallMachine boss = (EnemyBossWallMachine) EnemyWorld.create("EnemyBossWallMachine", 400, 300);
        // The later checks all compare against this 900.
        boss.takeDamage(null, 100);
        assertEquals("standing at the start", 900, boss.currentHP, 0);

        // its last phase, which the stand state sets after the weak spot's hits
        boss.setStateId(3);
        boss.takeDamage(null, 100);
        assertEquals("still invulnerable", 900, boss.currentHP, 0);
        // the idle state, which the stand state goes to at the end
        boss.requestState(2);
        boss.takeDamage(null, 100);
        assertEquals(800, boss.currentHP, 0);
        // Putting the boss back in phase 2 stops the hits again.
        boss.setStateId(2);
        boss.takeDamage(null, 100);
        assertEquals("only in the last phase", 800, boss.currentHP, 0);
    }

    /** The laser fired with no ground below it widens to its length, holds, then shrinks and dies. */
    @Test
    public void laserWithNoGroundBelowDiesAfterItsLifetime() throws ReflectiveOperationException {
        EnemyBossWallMachine boss = (EnemyBossWallMachine) EnemyWorld.create("EnemyBossWallMachine", 400, 300);
        EnemyWorld.player(300, 400);
        BitmapCacher.enemyBullets = EnemyWorld.shippedSkeleton("Images/GameObjects/Bullets/newEnemyBullets");
        // One laser is preallocated so that fireLaser has one to take from the pool.
        WallMachineBossLaser.pool.preallocate(WallMachineBossLaser.class, 1);
        new WallMachineLaserAttackState(boss).fireLaser();
        WallMachineBossLaser laser = null;
        // The laser is found by scanning the map's entities, and the last match wins; if none is
        // found, laser stays null and the loop below throws NullPointerException.
        for (Object o : PolygonMap.getInstance().allEntities.items) {
            if (o instanceof WallMachineBossLaser) laser = (WallMachineBossLaser) o;
        }
        // At most 1000 updates; the assertion then tells a laser that never died from one that
        // did.
        for (int frame = 0; frame < 1000 && !laser.shouldRemove(); frame++) laser.update();
        assertTrue("the laser never dies", laser.shouldRemove());
    }
}
