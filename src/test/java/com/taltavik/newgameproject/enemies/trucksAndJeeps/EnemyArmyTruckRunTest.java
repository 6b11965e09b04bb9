/*
 * Checks the army truck's config-driven stats and the tank it carries, in the EnemyWorld host. The
 * truck's skeleton comes from the test resources, and the shipped tank skeleton fills both tank
 * fields as in EnemyTest. Each test creates fresh trucks at (600, 300). The wreck test depends on
 * the update area that open copies from the 800 x 480 view.
 */
package com.taltavik.newgameproject.enemies.trucksAndJeeps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyWorld;
import com.taltavik.newgameproject.enemies.humanCommon.states.truckAndJeepStates.ArmyTruckStateDie;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The army truck of a level's "EnemyArmyTruck" entry: its stats from its CSV config
 * (src/main/assets/ConfigsNewLevels/GameObjects/enemies/EnemyArmyTruck.csv) and the map entry,
 * and the tank it carries, whose death leaves the truck a wreck.
 */
public class EnemyArmyTruckRunTest {

    @BeforeClass
    public static void openWorld() throws ReflectiveOperationException {
        EnemyWorld.open();
        BitmapCacher.armyTruck = EnemyWorld.skeleton("armyTruck");
        BitmapCacher.tank1 = BitmapCacher.tankDecoy = EnemyWorld.shippedSkeleton("Images/GameObjects/enemies/tank/t1");
    }

    @AfterClass
    public static void closeWorld() {
        EnemyWorld.close();
    }

    @Test
    public void truckTakesItsStatsFromItsConfigUnlessTheMapEntryGivesThem() {
        Enemy truck = EnemyWorld.create("EnemyArmyTruck", 600, 300);

        assertEquals(120, truck.maxHP, 0);
        assertEquals(120, truck.currentHP, 0);
        assertEquals(7, truck.damage, 0);
        // The CSV's speed entry has a comment after the value, and only the 3 is kept.
        assertEquals("the comment after the value is dropped", 3, truck.movementSpeed, 0);
        // The range is picked at random, so only its bounds are checked.
        assertTrue("a range picked in rangeDistance 300-500", truck.range >= 300 && truck.range <= 500);
        assertEquals("its gap to the player when chasing", 200, truck.playerChaseDistance, 0);

        // Map attributes override HP and speed; damage, not given, keeps the CSV's 7.
        Enemy stronger = EnemyWorld.create("EnemyArmyTruck", 600, 300, "HP", "500", "speed", "5");
        assertEquals(500, stronger.currentHP, 0);
        assertEquals(5, stronger.movementSpeed, 0);
        assertEquals(7, stronger.damage, 0);
    }

    @Test
    public void tankKilledOnTheTruckLeavesTheTruckAWreck() {
        EnemyArmyTruckRun truck = (EnemyArmyTruckRun) EnemyWorld.create("EnemyArmyTruck", 600, 300);
        // The child tank exists only after the first update.
        truck.update();
        // the first update has put the config's enemyToSpawn on the truck
        assertEquals(1, truck.childrenList.count());
        Enemy tank = (Enemy) truck.childrenList.get(0);
        assertEquals("EnemySimpleMoveTank1", tank.name);
        assertSame(truck, tank.parent);
        // The tank is also listed in the map's enemies.
        assertTrue(PolygonMap.getInstance().enemies.contains(tank));

        tank.takeDamage(null, 999);
        // 999 kills the tank, and the death state is applied at once; the truck's next update
        // still leaves it at full HP.
        tank.applyPendingState();
        truck.update();
        assertEquals("the truck drives on until the tank's death animation ends", 120, truck.currentHP, 0);
        // The tank's animation is advanced until the truck has a state queued.
        EnemyWorld.advanceUntil(tank, () -> truck.pendingState != -999);
        truck.update();

        assertTrue(truck.currentState instanceof ArmyTruckStateDie);
        assertEquals(0, truck.currentHP, 0);
        assertEquals("the wreck no longer collides", CollisionManager.getLayerIndex("ignoreCollisions"), truck.collision.getLayer());
        assertFalse(truck.shouldRemove());
        // the wreck is removed once it has left the update area
        truck.position.x = 5000;
        truck.update();
        truck.updateObjectBounds();
        truck.update();
        assertTrue(truck.shouldRemove());
    }
}
