/*
 * Checks the two launch solvers for thrown bullets against a direct integration of the flight.
 * Each solver's result is fed to heightAt, which replays the throw under gravity to the target's
 * horizontal distance.
 */
package com.taltavik.newgameproject.bullets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taltavik.gamemanager.Point;

import org.junit.Test;

/**
 * The launch solver of the thrown bullets (enemy grenades pick the lobbed or the flat arc): thrown
 * at the given speed under gravity (screen y grows downward), either arc passes through the
 * target.
 */
public class BulletUtilsTest {

    /** Height (screen y) of the throw from the origin when it has covered dx, under gravity g. */
    private static float heightAt(Point v, float dx, float g) {
        // Flight time at a constant horizontal speed; dx and v.x are both negative here, so t is
        // positive.
        float t = dx / v.x;
        // Height after time t from the launch velocity, with gravity adding g*t*t/2 downwards.
        return v.y * t + g * t * t / 2;
    }

    @Test
    public void bothArcsAtAReachableSpeedPassThroughTheTarget() {
        float g = 0.5f;
        Point lobbed = BulletUtils.calculateProjectileVelocity(-250, -80, 0, 0, 20, g);
        Point flat = BulletUtils.calculateDirectVelocity(-250, -80, 0, 0, 20, g);
        for (Point v : new Point[]{lobbed, flat}) {
            // Both solvers keep the given launch speed of 20 as the vector's length.
            assertEquals(20, Math.hypot(v.x, v.y), 0.01);
            assertTrue("thrown towards the target", v.x < 0 && v.y < 0);
            // The target sits at (-250, -80) from the origin, so the arc must reach y -80 when it
            // has covered x -250.
            assertEquals(-80, heightAt(v, -250, g), 0.5f);
        }
        // With both components negative the ratio is positive, and a larger ratio means a steeper
        // arc.
        assertTrue("the lobbed arc is the steeper", lobbed.y / lobbed.x > flat.y / flat.x);
    }
}
