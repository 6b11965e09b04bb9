/*
 * Checks Enemy's shared behaviour on the small tank, made at 400,300 through EnemyWorld.create
 * with each test's map attributes. Each test covers one path: a hit with its damage multiplier and
 * red flash, a lethal hit through the queued death state to removal, the two riding variants, time
 * given back in the time mode, a pickup's jump, and the geometry of the shoot sector. State that
 * lives in statics, such as VFX.pool and LevelInfo.currentMode, is set inside try and restored in
 * finally. The world is opened once for the class and closed after it.
 */
package com.taltavik.newgameproject.enemies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Color;
import com.taltavik.GameMode;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.PowerUps;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;
import com.taltavik.platform.DictionaryKeyValue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Enemy's jobs, on the small tank a level's "EnemySimpleMoveTank1" entry makes (30 HP and a shoot
 * range of 250 from its CSV config): hits, death, its state machine, the time awarded for kills in
 * the time mode, and its shoot sector.
 */
public class EnemyTest {

    @BeforeClass
    public static void openWorld() throws ReflectiveOperationException {
        EnemyWorld.open();
        // One shipped rig serves both the tank and its decoy.
        BitmapCacher.tank1 = BitmapCacher.tankDecoy = EnemyWorld.shippedSkeleton("Images/GameObjects/enemies/tank/t1");
    }

    @AfterClass
    public static void closeWorld() {
        EnemyWorld.close();
    }

    private static Enemy tank(String... attributes) {
        return EnemyWorld.create("EnemySimpleMoveTank1", 400, 300, attributes);
    }

    @Test
    public void hitTakesHealthAndFlashesTheEnemyRed() {
        Enemy tank = tank();
        assertEquals(30, tank.maxHP, 0);
        // Halves damage taken: 10 becomes 5, so 30 HP drops to 25.
        tank.damageTakenMultiplier = 0.5f;

        tank.takeDamage(null, 10);

        assertEquals(25, tank.currentHP, 0);
        assertEquals(Color.SCARLET, tank.tintColor);
        // -999 marks no pending state.
        assertEquals("a hit it survives changes no state", -999, tank.pendingState);
        // the flash lasts the stun timer's 0.1 s (6 frames)
        for (int frame = 0; frame < 7; frame++) tank.updateTintFlash();
        assertEquals(Color.WHITE, tank.tintColor);
    }

    @Test
    public void lethalHitKillsOnceAndTheDeathStateFollowsOnTheNextUpdate() {
        Enemy tank = tank();
        EnemyState chasing = tank.currentState;
        int kills = ScoreManager.specialKills;

        // 40 is over the tank's 30 HP, leaving it at -10.
        tank.takeDamage(null, 40);

        assertEquals(kills + 1, ScoreManager.specialKills);
        assertEquals(CollisionManager.getLayerIndex("ignoreCollisions"), tank.collision.getLayer());
        assertEquals("the death state is queued", 25, tank.pendingState);
        // The death state is only queued; the current state stays the chasing one until
        // applyPendingState.
        assertSame(chasing, tank.currentState);
        // A second lethal hit changes neither HP nor the kill count.
        tank.takeDamage(null, 40);
        assertEquals("a dead enemy takes no more hits", -10, tank.currentHP, 0);
        assertEquals("nor counts as a second kill", kills + 1, ScoreManager.specialKills);
        // An id the tank has no state for throws.
        assertThrows(RuntimeException.class, () -> tank.requestState(999));

        tank.applyPendingState();

        assertEquals(25, tank.currentState.stateId);
        assertSame(chasing, tank.previousState);
        assertEquals(-999, tank.pendingState);
        // the dying tank plays its stun animation, then flickers for the config's dieBlinkTime (1 s)
        EnemyWorld.advanceUntil(tank, () -> tank.flickerTimer.isRunning());
        assertTrue(tank.flickerTimer.isRunning());
        // checkForCleanup runs 61 times, 1 s at 60 frames, with shouldRemove still false before
        // each call; after the last call the tank is flagged for removal.
        for (int frame = 0; frame <= 60; frame++) {
            assertFalse(tank.shouldRemove());
            tank.checkForCleanup();
        }
        assertTrue(tank.shouldRemove());
    }

    @Test
    public void rideableTankIsLeftForThePlayerInsteadOfDying() {
        // playerRide 1 queues state 26 instead of death, counts the kill, and keeps the tank on
        // the enemy layer.
        Enemy tank = tank("playerRide", "1");
        int kills = ScoreManager.specialKills;

        tank.takeDamage(null, 40);

        assertEquals("its ride state", 26, tank.pendingState);
        assertEquals("still a kill", kills + 1, ScoreManager.specialKills);
        assertEquals("still collides, so the player can board it",
                CollisionManager.getLayerIndex("enemyLayer"), tank.collision.getLayer());
    }

    @Test
    public void tankForADirectRideTakesItsRideIdFromThatEntry() {
        // an empty effects pool: its ride state's player-in effect is then skipped
        VFX.pool = new ObjectPool();
        try {
            // With directPlayerRide the ride state is current at once, not pending, and the
            // entry's value 2 becomes rideEntityId.
            Enemy tank = tank("directPlayerRide", "2");

            assertEquals("its ride state", 26, tank.currentState.stateId);
            assertEquals(2, tank.rideEntityId);
        } finally {
            VFX.pool = null;
        }
    }

    @Test
    public void killInTheTimeModeAddsTimeByTheEnemysHealth() {
        // 1009: the time attack, where kills give time back
        LevelInfo.currentMode = new GameMode(1009);
        try {
            // 30 damage exactly kills the 30 HP tank; 30 × 0.1 gives the 3 s taken off the elapsed
            // time.
            Enemy tank = tank("timeConversionMultiplier", "0.1");
            float elapsed = ScoreManager.timer.getElapsedSeconds();

            tank.takeDamage(null, 30);

            // 30 HP x 0.1 = 3 seconds given back, shown as a popup
            assertEquals(elapsed - 3, ScoreManager.timer.getElapsedSeconds(), 0.001);
            assertEquals(3, tank.scorePopupValue, 0.001);
            assertTrue(tank.scorePopupTimer.isRunning());
        } finally {
            LevelInfo.currentMode = null;
            // Clearing the current mode is followed by GameMode.reset.
            GameMode.reset();
        }
    }

    @Test
    public void aPickupSpawnedWithAJumpUpFallsBackUnderGravity() throws ReflectiveOperationException {
        PowerUps.initMaps();
        BitmapCacher.powerUp = EnemyWorld.shippedSkeletonWithRegions("Images/GameObjects/PowerUp");
        // The pickup needs a player, placed here at 0,300.
        EnemyWorld.player(0, 300);
        DictionaryKeyValue attributes = new DictionaryKeyValue();
        attributes.put("gravity", "0.5");
        EntityMapInfo info = new EntityMapInfo();
        // The entry's gravity attribute is 0.5.
        info.set("PowerUpSlowMo.1", new float[]{400, 300, 0}, new float[3], new float[]{1, 1, 1}, new float[]{1, 1, 1, 1}, attributes);
        // as PowerUps.spawnPowerUp makes it: it starts with the config's jump of 10 upward
        PowerUps pickup = new PowerUps(info, true);
        // Negative y is upward, so -10 is the jump.
        assertEquals(-10, pickup.velocity.y, 0);

        // After 30 updates the velocity must point downward while y is still above the start, so
        // the pickup went up and has begun to come back down.
        for (int frame = 0; frame < 30; frame++) pickup.update();

        assertTrue("the jump never slows", pickup.velocity.y > 0);
        assertTrue("the pickup does not rise", pickup.position.y < 300);
    }

    @Test
    public void shootRangeIsTheSectorAheadWithinRangeMirroredWhenFacingBack() {
        // the map's rangeAngle is the half angle: the sector runs from +30 to -30 degrees
        Enemy.Range range = tank("rangeAngle", "30").shootRange;
        float x = 400, y = 300;

        // The config's range is 250, so 200 ahead is inside and 300 is beyond it.
        assertTrue("ahead, in range", range.isInside(x + 200, y, false));
        assertFalse("ahead, beyond the config's range", range.isInside(x + 300, y, false));
        // (188, 68) is about 200 away at about 20 degrees, inside the 30-degree half angle; (100,
        // 173) is about 200 away at about 60 degrees, outside it.
        assertTrue("20 degrees off", range.isInside(x + 188, y + 68, false));
        assertFalse("60 degrees off", range.isInside(x + 100, y + 173, false));
        assertFalse("behind", range.isInside(x - 200, y, false));
        // Facing back mirrors the sector to the left, so the point 200 behind counts as inside.
        assertTrue("behind, facing back", range.isInside(x - 200, y, true));
        // A point about 3 away counts as inside even when facing back.
        assertTrue("at its feet, whatever the facing", range.isInside(x + 1, y - 3, true));
        // aim is held to the sector's edges, mirrored on the back side
        assertEquals(30, range.clampAngle(60), 0.01);
        assertEquals(330, range.clampAngle(-50), 0.01);
        assertEquals(150, range.clampAngle(120), 0.01);
        assertEquals(10, range.clampAngle(10), 0.01);
    }
}
