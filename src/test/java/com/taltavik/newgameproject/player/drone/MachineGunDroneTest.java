/*
 * Builds one machine-gun drone inside GameplayFixture's empty map, with two enemies placed at
 * different distances. It then checks the values the drone takes from its shop item and which
 * target its search picks as it is disabled, enabled again and its nearer target dies.
 */
package com.taltavik.newgameproject.player.drone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.enemies.TestEnemy;
import com.taltavik.newgameproject.player.GameplayFixture;
import com.taltavik.platform.Bitmap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The machine-gun drone takes its ammo and damage from its shop item, and on its periodic search
 * locks on to the nearest enemy on screen, but only while it is enabled.
 */
@RunWith(RobolectricTestRunner.class)
public class MachineGunDroneTest {

    @After
    public void tearDown() {
        GameplayFixture.stop();
    }

    @Test
    public void droneTargetsTheNearestEnemyOnlyWhileEnabled() {
        GameplayFixture.start();
        // A skeleton with the bones and animations the drone uses. Its zero half width means it
        // has no bounding box.
        BitmapCacher.drones = GameplayFixture.skeleton(new String[]{"bone14", "bone26", "leftBone", "rightBone"}, 0, 0,
                "machineGunStand", "machineGunAttack", "machineGunDeath");
        BitmapCacher.ammoIcon = new Bitmap();
        GameplayFixture.config("Configs/GameObjects/Player/Drone/MachineGunDrone.csv", "standLoop;-1", "attackLoop;1");
        MachineGunDrone.loadConfig();
        // machineGunDrone: damage 4, 40 rounds
        GameplayFixture.shopItem("Gadgets", "machineGunDrone", "", "4", "40");
        // With the drone at the origin, the far enemy is 300 away and the near one 150. Both are
        // inside the view's x range of -400..400.
        TestEnemy far = GameplayFixture.enemy(-300, 100, 20);
        TestEnemy near = GameplayFixture.enemy(150, 100, 20);

        MachineGunDrone drone = new MachineGunDrone(0, 0);
        assertEquals(40, drone.ammo);
        assertEquals(4f, drone.damage, 0);

        // Each call runs one target search without waiting for the update interval.
        drone.delayedUpdate();
        assertSame(near, drone.target);

        drone.disable();
        drone.delayedUpdate();
        assertNull(drone.target);

        drone.enable();
        drone.delayedUpdate();
        assertSame(near, drone.target);

        // a dead enemy is no target
        near.currentHP = 0;
        drone.delayedUpdate();
        assertSame(far, drone.target);
    }
}
