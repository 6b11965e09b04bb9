/*
 * Checks that Respawner.spawnInfo, one shared object, is overwritten on each call: setWithSource
 * records the entity, marks the info valid and keeps the type, while a later set clears both.
 * Layers are set up first because Thing resolves its layer name.
 */
package com.taltavik.gamemanager.spawnpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.gamemanager.collisions.CollisionManagerTest.Thing;

import org.junit.Test;

/**
 * The shared spawn point that each respawn fills in: a spawn tied to an entity (a moving safe
 * point) carries it to the player, and a later plain spawn point carries nothing of it.
 */
public class RespawnerTest {

    @Test
    public void eachSpawnPointStartsClean() {
        if (!CollisionManager.layerIndexByName.containsKey("defaultLayer")) CollisionManager.initLayers();
        Respawner.initialize();
        Respawner.SpawnPointInfo info = Respawner.spawnInfo;
        Thing lift = new Thing("defaultLayer", 300, 200, 50, 10);
        Point onLift = new Point(300, 180);
        Respawner.getSpawnFlags().put(onLift, true);

        info.setWithSource(onLift, 3, lift);
        assertSame(lift, info.source);
        assertTrue(info.valid);
        assertEquals(3, info.spawnType);

        // set replaces the point and type and also resets the source and valid fields that
        // setWithSource left.
        info.set(new Point(900, 400), 2);
        assertNull("the lift of the last respawn stays behind", info.source);
        assertFalse(info.valid);
        assertEquals(900, info.position.x, 0f);
        assertEquals(2, info.spawnType);
    }
}
