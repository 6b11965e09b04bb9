/*
 * Checks the jumping semi-boss's phases, its deferred transform, its boss-scene guard and its
 * remote-config HP, in the EnemyWorld host. Before each test the class's static data is dropped
 * and the shared remote config is emptied. Each boss therefore reads its config afresh, and no
 * value from one test reaches the next. All damage comes from one EmptyObject at the origin.
 */
package com.taltavik.newgameproject.enemies.semibosses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Color;
import com.taltavik.gamemanager.Entity;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EmptyObject;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.enemies.EnemyWorld;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jumping semi-boss of a level's "EnemySemiJumBoss" entry: 1000 HP and phase thresholds at 60%
 * and 30% of it (hp_multipliers) from its CSV config, or its HP from the remote config when that
 * names one.
 */
public class EnemySemiJumBossTest {
    /** what hits the boss: a map object, not a bullet */
    private final Entity attacker = new EmptyObject(0, 0);

    @BeforeClass
    public static void openWorld() throws ReflectiveOperationException {
        EnemyWorld.open();
        BitmapCacher.jumBoss = EnemyWorld.skeleton("jumBoss");
    }

    @AfterClass
    public static void closeWorld() {
        EnemyWorld.close();
    }

    @Before
    public void reloadConfig() {
        // Dropping the static data makes the next boss reread its config; without this, the
        // remote-config test's 2000 would linger.
        EnemySemiJumBoss._deallocateStatic();
        Game.remoteConfigValues.clear();
    }

    private static EnemySemiJumBoss boss(String... attributes) {
        return (EnemySemiJumBoss) EnemyWorld.create("EnemySemiJumBoss", 400, 300, attributes);
    }

    @Test
    public void bossChangesPhaseAtItsHealthThresholdsAndTakesNoHitsWhileTransforming() {
        EnemySemiJumBoss boss = boss();
        assertEquals(1000, boss.currentHP, 0);
        assertEquals(1, boss.phase);

        boss.takeDamage(attacker, 100);
        assertEquals(900, boss.currentHP, 0);
        assertEquals(1, boss.phase);
        assertEquals(Color.SCARLET, boss.tintColor);

        // one big hit doesn't skip a phase: it is held at the threshold, and the boss transforms
        boss.takeDamage(attacker, 800);
        assertEquals(600, boss.currentHP, 0);
        assertEquals(2, boss.phase);
        assertEquals(Constants.JUM_SEMI_BOSS.TRANSFORM_PHASE2, boss.animation.animationId);
        boss.takeDamage(attacker, 100);
        assertEquals("no damage while transforming", 600, boss.currentHP, 0);
        // Advances until the transform's stun animation ends.
        EnemyWorld.advanceUntil(boss, () -> !boss.isInStunAnimation());
        assertEquals("then rests in its phase-2 form", 4, boss.state);
        assertEquals(Constants.JUM_SEMI_BOSS.PHASE2_RECOVER, boss.animation.animationId);

        // 600 - 600 would be 0, but HP is held at 300, 30% of 1000, and phase 3 begins.
        boss.takeDamage(attacker, 600);
        assertEquals(300, boss.currentHP, 0);
        assertEquals(3, boss.phase);
        assertEquals(Constants.JUM_SEMI_BOSS.TRANSFORM_PHASE3, boss.animation.animationId);
        EnemyWorld.advanceUntil(boss, () -> !boss.isInStunAnimation());
        assertTrue(boss.phase3Started);

        // 300 - 300 = 0, so the boss dies.
        boss.takeDamage(attacker, 300);
        assertEquals("dying", 5, boss.state);
        assertEquals(Constants.JUM_SEMI_BOSS.DIE, boss.animation.animationId);
        EnemyWorld.advanceUntil(boss, () -> boss.flickerTimer.isRunning());
        assertTrue(boss.flickerTimer.isRunning());
    }

    @Test
    public void thresholdCrossedDuringAPunchTransformsWhenThePunchIsOver() {
        EnemySemiJumBoss boss = boss();
        // 1000 - 400 lands exactly on the 600 threshold, so phase 2 and its transform start, and
        // the animation is run past them.
        boss.takeDamage(attacker, 400);
        EnemyWorld.advanceUntil(boss, () -> !boss.isInStunAnimation());
        // its punch (state 1), which it goes to after its rest and jumps when the player is near
        boss.state = 1;
        // One update with state set by hand starts the punch animation.
        boss.updateEnemy();
        assertEquals(Constants.JUM_SEMI_BOSS.PUNCH_ATTACK, boss.animation.animationId);

        // 600 - 400 would leave 200; HP is held at 300, but the transform waits, flagged by
        // stunPending, while the punch plays.
        boss.takeDamage(attacker, 400);
        assertEquals(300, boss.currentHP, 0);
        assertEquals("the punch goes on", 2, boss.phase);
        assertTrue(boss.stunPending);
        EnemyWorld.advanceUntil(boss, () -> boss.state != 1);
        // Once the punch is over, this update applies the pending phase-3 transform.
        boss.updateEnemy();
        assertEquals(3, boss.phase);
        assertEquals(Constants.JUM_SEMI_BOSS.TRANSFORM_PHASE3, boss.animation.animationId);
    }

    @Test
    public void bossInABossSceneTakesNoDamageBeforeTheFight() {
        EnemySemiJumBoss boss = boss("isBossScene", "true");
        // Called by hand after creation; with isBossScene set, the 500-point hit afterwards
        // changes nothing.
        boss.onCreatedAllObjects();

        boss.takeDamage(attacker, 500);

        assertEquals(1000, boss.currentHP, 0);
        assertEquals(1, boss.phase);
    }

    @Test
    public void remoteConfigGivesTheBossItsHealthWhenItNamesIt() {
        // The value is a string under the key "JumBoss", and it must be in place before the boss
        // is created.
        Game.remoteConfigValues.put("JumBoss", "2000");
        assertEquals(2000, boss().currentHP, 0);
        // Static data is dropped again so the second boss rereads its config without the key.
        EnemySemiJumBoss._deallocateStatic();
        Game.remoteConfigValues.clear();
        assertEquals("none named: the CSV's", 1000, boss().currentHP, 0);
    }
}
