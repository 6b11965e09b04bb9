package com.taltavik.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.gamemanager.BulletSpawnerSpineEventData;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.gamemanager.collisions.CollisionManagerTest.Thing;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.android.AndroidLauncher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * A Spine character as the game wires it: its skeleton resources, a SkeletonAnimation on the
 * entity, played by animation id (the name's hash) for a number of passes, with its events and
 * its end reaching the entity, and its bounding boxes serving as hit boxes.
 * src/test/resources/spine/soldier.json: a 100 x 200 "boundingbox", a head and feet box on the
 * body bone, "run" (0.5 s, a spawner event at 0.1 and a "step" at 0.25) and "crouch" (hides the
 * head).
 */
@RunWith(RobolectricTestRunner.class)
public class SpineSkeletonTest {
    private static final int RUN = PlatformService.hashString("run");
    private static final int CROUCH = PlatformService.hashString("crouch");
    private SkeletonResources resources;
    private Thing soldier;

    @Before
    public void load() {
        Robolectric.buildActivity(AndroidLauncher.class).setup();
        if (!CollisionManager.layerIndexByName.containsKey("enemyLayer")) CollisionManager.initLayers();
        // the atlas has no regions: the skeleton has bounding boxes only
        TextureAtlas atlas = new TextureAtlas();
        SkeletonData data = new SkeletonJson(atlas).readSkeletonData(Gdx.files.classpath("spine/soldier.json"));
        resources = new SkeletonResources(atlas, data);

        soldier = new Thing("enemyLayer", 500, 400, 1, 1);
        soldier.animation = new SkeletonAnimation(soldier, resources);
    }

    /** One game frame of the soldier's animation. */
    private void frames(int count) {
        for (int i = 0; i < count; i++) soldier.animation.advance();
    }

    @Test
    public void theSkeletonLoadsWithItsSpawnerEventsAndItsSize() {
        BulletSpawnerSpineEventData[] spawns = (BulletSpawnerSpineEventData[]) resources.bulletSpawnerEvents.get(RUN);
        assertEquals(1, spawns.length);
        assertEquals("bulletSpawnerEvent,gun1", spawns[0].name);
        assertEquals(0.1f, spawns[0].time, 0.0001f);
        // the event is tagged with its spawner data's index, so it can find it when it fires
        assertEquals(spawns[0].index, spawns[0].event.getInt());

        // the "boundingbox" attachment gives the entity's size, and so its bounds
        assertEquals(100, soldier.animation.getWidth());
        assertEquals(200, soldier.animation.getHeight());
        soldier.updateObjectBounds();
        assertEquals(450, soldier.left, 0f);
        assertEquals(550, soldier.right, 0f);
        assertEquals(300, soldier.top, 0f);
        assertEquals(500, soldier.bottom, 0f);
    }

    @Test
    public void anAnimationPlaysItsPassesAndTellsTheEntityOfItsEventsAndItsEnd() {
        soldier.animation.play(RUN, false, 2);
        frames(45);
        assertEquals(List.of("event 3 left", "loop " + RUN, "event 3 left"), soldier.heard);
        frames(45);
        assertEquals(List.of("event 3 left", "loop " + RUN, "event 3 left", "complete " + RUN), soldier.heard);
        frames(60);
        assertEquals(4, soldier.heard.size());

        // looped, it starts over without end
        soldier.heard.clear();
        soldier.animation.play(RUN, true, -1);
        frames(91);
        assertEquals(List.of("event 3 left", "loop " + RUN, "event 3 left", "loop " + RUN, "event 3 left", "loop " + RUN),
                soldier.heard);
        assertEquals("run", soldier.animation.skeleton.getAnimationName());
    }

    /**
     * A bullet spawner whose constructor hasn't run (so none of its configs and pools): its timer
     * starts when it is activated, and it leaves the entity's own chances in force.
     */
    private static BulletSpawner spawner() throws ReflectiveOperationException {
        java.lang.reflect.Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafe.setAccessible(true);
        BulletSpawner spawner = (BulletSpawner) unsafe.getType().getMethod("allocateInstance", Class.class)
                .invoke(unsafe.get(null), BulletSpawner.class);
        spawner.spawnTimer = new Timer(0.5f);
        spawner.activateSoundId = -1;
        spawner.secondarySpawnerProbability = -999;
        return spawner;
    }

    @Test
    public void aSingleSpawnerFiredByItsEventLeavesNothingQueued() throws ReflectiveOperationException {
        BulletSpawnerSpineEventData spawn = ((BulletSpawnerSpineEventData[]) resources.bulletSpawnerEvents.get(RUN))[0];
        BulletSpawner gun = spawner();
        soldier.bulletSpawnersToActivateOnAnimEvent.put("gun1", new BulletSpawner[]{gun});
        soldier.animation.play(RUN, true, -1);
        // each pass: the spawner is anticipated (queued), then the animation's event fires it
        for (int pass = 0; pass < 3; pass++) {
            soldier.activateSpawnerForEvent(spawn.index, spawn.name, null);
            frames(30);
        }
        assertTrue(gun.spawnTimer.isRunning());
        java.lang.reflect.Field queue = Entity.class.getDeclaredField("spawnersToActivateOnNextEvent");
        queue.setAccessible(true);
        assertEquals(0, ((ArrayList) queue.get(soldier)).count());
    }

    @Test
    public void aSpawnerEventIsAnticipatedOncePerPass() throws ReflectiveOperationException {
        soldier.bulletSpawnersToActivateOnAnimEvent.put("gun1", new BulletSpawner[]{spawner(), spawner()});
        soldier.animation.play(RUN, true, -1);
        java.lang.reflect.Field queue = Entity.class.getDeclaredField("spawnersToActivateOnNextEvent");
        queue.setAccessible(true);
        int most = 0;
        // three passes: the entity's update reads the spawner window, then the animation steps
        for (int frame = 0; frame < 90; frame++) {
            soldier.fireSpawnerEventsInRange();
            frames(1);
            most = Math.max(most, ((ArrayList) queue.get(soldier)).count());
        }
        assertEquals("one choice a pass, taken by the event", 1, most);
        assertEquals("the last pass's choice waits for its event", 1, ((ArrayList) queue.get(soldier)).count());
    }

    @Test
    public void theAlternativeSpawnersChanceGrowsNoFurtherThanItsMaximum() throws ReflectiveOperationException {
        DictionaryKeyValue chances = new DictionaryKeyValue();
        chances.put("secondarySpawnerProbability", "0");
        chances.put("spawnerProbabilityIncrement", "0.5");
        chances.put("spawnerProbabilityMax", "0");
        soldier.entityMapInfo = new EntityMapInfo();
        soldier.entityMapInfo.attributes = chances;
        soldier.setUpBulletSpawners();
        BulletSpawner gun = spawner();
        BulletSpawner alternative = spawner();
        soldier.bulletSpawnersToActivateOnAnimEvent.put("gun1", new BulletSpawner[]{gun, alternative});
        for (int shot = 0; shot < 5; shot++) {
            soldier.activateSpawnerForEvent(7, "bulletSpawnerEvent,gun1", null);
            soldier.handleBulletSpawnerEvent(7, "bulletSpawnerEvent,gun1");
        }
        assertTrue(gun.spawnTimer.isRunning());
        assertFalse("a maximum of 0 never picks the alternative", alternative.spawnTimer.isRunning());
    }

    @Test
    public void theBoundingBoxesAreHitBoxesThatFollowThePose() {
        soldier.animation.play(RUN, true, -1);
        frames(2);
        CollisionSpineAABB hitBoxes = new CollisionSpineAABB(soldier.animation.skeleton.skeleton, soldier, "head", "feet");
        Thing atHead = new Thing("playerBullet", 500, 230, 5, 5);
        Thing atFeet = new Thing("playerBullet", 505, 395, 5, 5);
        Thing atChest = new Thing("playerBullet", 500, 320, 5, 5);

        assertTrue(hitBoxes.collidesWith(atHead.collision));
        assertEquals(List.of(hitBoxes.getBoundingBox("head")), hitBoxes.collisionList.items);
        assertTrue(hitBoxes.collidesWith(atFeet.collision));
        assertEquals(List.of(hitBoxes.getBoundingBox("feet")), hitBoxes.collisionList.items);
        assertFalse(hitBoxes.collidesWith(atChest.collision));
        assertTrue(hitBoxes.collisionList.items.isEmpty());

        // crouching hides the head: a shot there passes over
        soldier.animation.play(CROUCH, true, -1);
        frames(2);
        hitBoxes.updateBounds();
        assertFalse(hitBoxes.collidesWith(atHead.collision));
        assertTrue(hitBoxes.collidesWith(atFeet.collision));

        // the soldier moves, and its boxes with it
        soldier.position.setXY(800, 400);
        frames(2);
        hitBoxes.updateBounds();
        assertFalse(hitBoxes.collidesWith(atFeet.collision));
        assertTrue(hitBoxes.collidesWith(new Thing("playerBullet", 800, 395, 5, 5).collision));
    }
}
