/*
 * Builds enemies from the names their map entries use, in a static world that EnemyWorld opens
 * once for the class. Setup loads shipped rigs into BitmapCacher's static fields, places the
 * player at 300,400 and fills the bullet pools from BulletPool.csv. Each test then checks one
 * family's behaviour by calling update, state, attack and damage methods directly. All tests share
 * one PolygonMap, so bullet counts are compared before and after a step rather than taken as
 * absolute. Tests that swap a static rig, the player or a config value put it back in finally, and
 * the teardown clears the player before closing the world.
 */
package com.taltavik.newgameproject.enemies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.BoneData;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.EventData;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SlotData;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EmptyObject;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.ObjectSpawner;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.enemybullets.EnemyCustomBullet;
import com.taltavik.newgameproject.bullets.enemybullets.GrenadeBullet;
import com.taltavik.newgameproject.bullets.enemybullets.MachineGunBullet;
import com.taltavik.newgameproject.bullets.enemybullets.RifleBullet;
import com.taltavik.newgameproject.bullets.enemybullets.SideCollidingBullet;
import com.taltavik.newgameproject.enemies.humanBike.EnemyBike;
import com.taltavik.newgameproject.enemies.humanJetpack.EnemyKnifeManJetpack;
import com.taltavik.newgameproject.enemies.planes.EnemyPlaneShootBomb;
import com.taltavik.newgameproject.enemies.semibosses.antboss.EnemySemiBossAnt;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rule each enemy family of levels 1-3 and 1-4 has of its own, on the enemies their maps' entries
 * make, with the shipped rigs and CSV configs: the foot soldier and the jetpack soldier (human,
 * humanJetpack), the biker (humanBike), the bomber plane and the helicopter, the wall turret, the
 * shield robot, the jellyfish (WaterEnemy) and the fire trap; and three that no shipped level has
 * yet, the jetpack knife man, the ant semi-boss and the small bug bot's crawler.
 */
public class EnemyFamiliesTest {
    /**
     * The path is loaded twice: once in setup for the shared rig, and again in the knife test for
     * a copy it can change.
     */
    private static final String SMALL_GUY = "Images/GameObjects/enemies/human/smallGuy/land";

    @BeforeClass
    public static void openWorld() throws ReflectiveOperationException {
        EnemyWorld.open();
        BitmapCacher.smallGuy = EnemyWorld.shippedSkeletonWithRegions(SMALL_GUY);
        BitmapCacher.machineGun = EnemyWorld.shippedSkeleton("Images/GameObjects/Player/MachineGun");
        BitmapCacher.bombThrowerPlane = EnemyWorld.shippedSkeleton("Images/GameObjects/enemies/planes/bombThrowerPlane");
        BitmapCacher.helicopter = EnemyWorld.shippedSkeleton("Images/GameObjects/enemies/helicopter");
        BitmapCacher.wallTurret = EnemyWorld.shippedSkeleton("Images/GameObjects/enemies/wallTurret");
        BitmapCacher.shootingRobo = EnemyWorld.shippedSkeletonWithRegions("Images/GameObjects/enemies/roboWithShield/shoot");
        BitmapCacher.electrifiedJellyFish = EnemyWorld.shippedSkeleton("Images/GameObjects/enemies/waterEnemy/electrifiedJellyFish");
        BitmapCacher.fireSkeleton = EnemyWorld.shippedSkeleton("Images/GameObjects/FireVFX");
        BitmapCacher.enemyBullets = EnemyWorld.shippedSkeleton("Images/GameObjects/Bullets/newEnemyBullets");
        BitmapCacher.additiveVfx = EnemyWorld.shippedSkeleton("Images/GameObjects/AdditiveVFXNew");
        // Later expectations measure from this place: the biker's 300 + 280, and the bomb landing
        // at x 300 and y 400.
        EnemyWorld.player(300, 400).rotatorPoint = new Point(300, 340);
        // the bullet pools a level's load fills, from the shipped BulletPool.csv
        Bullet.loadBulletPools("Configs/GameObjects/Bullets/BulletPool.csv");
        RifleBullet.bulletPool = null;
        GrenadeBullet.pool = null;
        MachineGunBullet.pool = null;
    }

    @AfterClass
    public static void closeWorld() {
        // The player is cleared before the world closes; the knife test has already put the
        // original back.
        ViewGameplay.player = null;
        EnemyWorld.close();
    }

    /**
     * Attributes come as alternating key and value, e.g. "rangeDistance", "600-600".
     */
    private static Enemy enemy(String name, float x, float y, String... attributes) {
        return EnemyWorld.create(name, x, y, attributes);
    }

    /**
     * Counts live instances of a type in the map; entities flagged for removal are skipped, and
     * empty array slots fail isInstance.
     */
    private static int count(Class<?> type) {
        int n = 0;
        for (Object o : PolygonMap.getInstance().allEntities.items) if (type.isInstance(o) && !((Entity) o).shouldRemove()) n++;
        return n;
    }

    @Test
    public void footSoldierStandsUntilThePlayerIsInRangeThenFiresOnItsAttackEvent() {
        // The near soldier stands 350 from the player at x 300, and the far one 1700 away with a
        // range of 600.
        Enemy soldier = enemy("EnemyHeavyGunStandSmallGuy", 650, 350);
        Enemy far = enemy("EnemyHeavyGunStandSmallGuy", 2000, 350, "rangeDistance", "600-600");
        int bullets = count(RifleBullet.class);

        // update only requests a state; applyPendingState commits it, so state ids are read after
        // both calls.
        soldier.update();
        far.update();
        soldier.applyPendingState();
        far.applyPendingState();
        // These asserts fix the ids: 10 for standing, 8 for attacking and, below, 11 for dying.
        assertEquals("out of range it stands", 10, far.currentState.stateId);
        assertEquals("in range it attacks", 8, soldier.currentState.stateId);
        // The condition is asserted again because advanceUntil's outcome is not checked here.
        EnemyWorld.advanceUntil(soldier, () -> count(RifleBullet.class) > bullets);
        assertTrue("its attack animation's event fires a rifle bullet", count(RifleBullet.class) > bullets);

        // 100 damage is lethal for this soldier, and its death state takes effect once the pending
        // state is applied.
        soldier.takeDamage(null, 100);
        soldier.applyPendingState();
        assertEquals("shot dead it falls", 11, soldier.currentState.stateId);
    }

    @Test
    public void jetpackSoldierHoversWithItsJetpackOnAndFallsWhenShotDead() {
        Enemy jetpack = enemy("EnemyHeavyGunStandSmallGuyJetpack", 1500, 200);
        assertNotNull(jetpack.animation.skeleton.skeleton.findSlot("jetpack").getAttachment());
        for (int frame = 0; frame < 30; frame++) jetpack.update();
        // The height must stay exactly 200 after 30 updates, with no tolerance.
        assertEquals("no gravity while it flies", 200, jetpack.position.y, 0);

        jetpack.takeDamage(null, 100);
        // Unlike the foot soldier, no applyPendingState is called, so updates alone must bring it
        // to state 132; with y growing downward, y above 200 means it fell.
        for (int frame = 0; frame < 30; frame++) jetpack.update();
        assertEquals(132, jetpack.currentState.stateId);
        assertTrue("dead, it falls", jetpack.position.y > 200);
    }

    /** The player as the knife sees it: only a place, counting the hits it takes. */
    static class HitCountingPlayer extends Player {
        /**
         * Number of takeDamage calls the knife made; the override counts without changing any
         * health.
         */
        int hits;

        @Override
        public void takeDamage(Entity attacker, float amount) {
            hits++;
        }
    }

    @Test
    public void jetpackKnifeManStabsThePlayerWhoTouchesItDuringItsAttack() throws ReflectiveOperationException {
        // The real player and the shared rig are saved so finally can put both back.
        Player saved = ViewGameplay.player;
        SkeletonResources shippedRig = BitmapCacher.smallGuy;
        HitCountingPlayer player = EnemyWorld.unbuilt(HitCountingPlayer.class);
        // Only the fields the knife reads are copied from the saved player; delayedPosition is
        // given the same position object.
        player.ID = 100;
        player.position = saved.position;
        player.rotatorPoint = saved.rotatorPoint;
        player.delayedPosition = saved.position;
        ViewGameplay.player = player;
        // the shipped placeholder rig's stab has no event: a copy whose stab has one, half-way in
        BitmapCacher.smallGuy = EnemyWorld.shippedSkeletonWithRegions(SMALL_GUY);
        // A one-frame timeline holding an "attack" event at 0.25 s.
        Animation.EventTimeline stabEvent = new Animation.EventTimeline(1);
        Event stab = new Event(0.25f, new EventData("attack"));
        stab.setString("");
        stabEvent.setFrame(0, stab);
        // Added to the fresh copy's knifeAttack, so the rig loaded in setup stays without the
        // event.
        BitmapCacher.smallGuy.skeletonData.findAnimation("knifeAttack").getTimelines().add(stabEvent);
        try {
            // Placed at 700 with a range of 0-0, and the attack is started directly rather than
            // through the range check.
            EnemyKnifeManJetpack knife = (EnemyKnifeManJetpack) enemy("EnemyKnifeManJetpack", 700, 200, "rangeDistance", "0-0");
            knife.startKnifeAttack();
            // each frame as the game runs it: the map's update, then the collision pass
            for (int frame = 0; frame < 600 && player.hits == 0 && knife.animation.animationId == Constants.SMALL_GUY.KNIFE_ATTACK; frame++) {
                knife.update();
                knife.handleCollision(player);
            }
            assertEquals("the stab hits", 1, player.hits);
        } finally {
            ViewGameplay.player = saved;
            BitmapCacher.smallGuy = shippedRig;
        }
    }

    @Test
    public void antBossPicksOnlyTheAttacksItsMapEntryCounts() {
        EnemySemiBossAnt ant = antBoss();
        // The entry counts only shootAttack (2), so every pick from the pool must be the shoot
        // state, 7.
        for (int pick = 0; pick < 5; pick++) assertEquals("only shoot", 7, ant.attackPool.acquire());
    }

    @Test
    public void antBossMachineGunShotHasHitPointsSoItCanHurt() {
        EnemySemiBossAnt ant = antBoss();
        // the shoot state's shot event (10), its first attack
        ant.states.get(7).onAnimationEvent(10, 0, "shoot");
        EnemyCustomBullet shot = null;
        // The last EnemyCustomBullet in the map is taken as the shot just fired.
        for (Object o : PolygonMap.getInstance().allEntities.items) if (o instanceof EnemyCustomBullet) shot = (EnemyCustomBullet) o;
        assertEquals("the map's colorBombHp, as the boss's own machine-gun shot has", 10, shot.currentHP, 0);
    }

    /**
     * Builds a bare rig: a root bone, the two muzzle bones under it, and empty one-second
     * animations under every name in the list.
     */
    private static EnemySemiBossAnt antBoss() {
        SkeletonData rig = new SkeletonData();
        rig.getBones().add(new BoneData(0, "root", null));
        rig.getBones().add(new BoneData(1, "muzzle", rig.getBones().get(0)));
        rig.getBones().add(new BoneData(2, "muzzle2", rig.getBones().get(0)));
        for (String name : new String[]{"idle", "standAttackStart", "standAttackLoop", "standAttackEnd", "walkAttackStart",
                "walkAttackLoop", "bombAttackStart", "bombAttack", "shootStart", "shootLoop", "shootEnd", "runStart", "run",
                "runEnd", "runAttackStart", "runAttack", "runAttackEnd"}) {
            rig.getAnimations().add(new Animation(name, new Array<>(), 1));
        }
        BitmapCacher.antBoss = new SkeletonResources(new TextureAtlas(), rig);
        BitmapCacher.playerBullets = EnemyWorld.shippedSkeleton("Images/GameObjects/Bullets/newPlayerBullets");
        // shootAttack 2 is the only attack count in this entry, and colorBombHp 10 is the value
        // the shot's HP is checked against.
        return (EnemySemiBossAnt) enemy("EnemySemiBossAnt", 700, 300, "shootAttack", "2",
                "colorBombHp", "10", "colorBombSpeed", "5", "machineGunDamage", "1", "colorBombDamage", "1");
    }

    @Test
    public void bugBotCrawlerStartsAtItsMapEntrysSpeed() {
        // A bare rig with a root bone, a "shadow" slot and empty crawl, idle and stun animations.
        SkeletonData rig = new SkeletonData();
        rig.getBones().add(new BoneData(0, "root", null));
        rig.getSlots().add(new SlotData(0, "shadow", rig.getBones().get(0)));
        for (String name : new String[]{"crawl", "idle", "stun"}) rig.getAnimations().add(new Animation(name, new Array<>(), 1));
        BitmapCacher.smallBugBot = new SkeletonResources(new TextureAtlas(), rig);
        // spawned in the air (this map has no ground), it falls moving at its speed
        Enemy crawler = enemy("enemySmallBugBotCrawler", 700, 100, "speed", "3", "gravity", "1", "maxDownwardVelocity", "10");
        for (int frame = 0; frame < 10; frame++) crawler.updateEnemy();
        assertTrue(crawler.position.y > 100);
        // The x step after 10 updates at speed 3 is direction × 10 × 3 × deltaTime; with direction
        // -1 and a deltaTime of 1 it would land at 670.
        assertEquals(700 + crawler.movingDirection * 10 * 3 * crawler.deltaTime, crawler.position.x, 0.01);
    }

    @Test
    public void sideCollidingBulletStepsItsConfiguredSpeedEachUpdate() {
        // The shared rig is saved; the pool is built from a fresh copy given a "jet2" slot, then
        // the shared rig is put back.
        SkeletonResources shippedRig = BitmapCacher.enemyBullets;
        // the shipped placeholder rig has no "jet2" slot, whose shadow the bullet shows: a copy with one
        BitmapCacher.enemyBullets = EnemyWorld.shippedSkeleton("Images/GameObjects/Bullets/newEnemyBullets");
        SkeletonData rig = BitmapCacher.enemyBullets.skeletonData;
        // The new slot's index is the current slot count, so it is appended after the existing
        // ones.
        rig.getSlots().add(new SlotData(rig.getSlots().size, "jet2", rig.getBones().get(0)));
        Bullet.initSideCollidingBulletPool();
        BitmapCacher.enemyBullets = shippedRig;
        // The static config speed is shared, so it is saved, set to 3 and restored in finally.
        float savedSpeed = SideCollidingBullet.config.speed;
        SideCollidingBullet.config.speed = 3;
        try {
            BulletData data = new BulletData();
            data.set(700, 300, 1, 0, 1, 1, 0, 1, false, 0);
            SideCollidingBullet bullet = SideCollidingBullet.spawn(data);
            bullet.updateBullet();
            // One update moves it from 700 to 703, the configured speed of 3.
            assertEquals(703, bullet.position.x, 0.01);
        } finally {
            SideCollidingBullet.config.speed = savedSpeed;
        }
    }

    @Test
    public void chaserBikerRidesToItsChaseDistanceFromThePlayer() {
        EnemyBike bike = (EnemyBike) enemy("EnemyChaserBikeSmallGuy", 700, 350);
        bike.facingDirection = -1;
        // After 400 updates it must sit within 5 of x 580: the player's 300 plus a chase distance
        // of 280.
        for (int frame = 0; frame < 400; frame++) bike.updateEnemy();
        assertEquals("playerChaseDistance ahead of the player", 300 + 280, bike.position.x, 5);
    }

    @Test
    public void bomberPlanesBombFallsOnItsTargetInItsFlightTime() {
        EnemyPlaneShootBomb plane = (EnemyPlaneShootBomb) enemy("EnemyPlaneShootBomb", 600, 100);
        int bombs = count(GrenadeBullet.class);
        plane.throwGrenade();
        assertEquals(bombs + 1, count(GrenadeBullet.class));
        GrenadeBullet bomb = null;
        // The last GrenadeBullet in the map is taken as the bomb just thrown.
        for (Object o : PolygonMap.getInstance().allEntities.items) if (o instanceof GrenadeBullet) bomb = (GrenadeBullet) o;
        float startY = bomb.position.y;
        // 180 updates are 3 s at 60 frames a second; the bomb must end within 1 of the player's
        // 300,400, having started above it.
        for (int frame = 0; frame < 180; frame++) bomb.updateBullet();
        assertEquals("3 s at 60 frames a second", 300, bomb.position.x, 1);
        assertEquals(400, bomb.position.y, 1);
        assertTrue(startY < 400);
    }

    @Test
    public void helicopterFiresBothGunsAtOnce() {
        Enemy heli = enemy("enemyHelicopterMachineGun", 800, 150);
        int bullets = count(MachineGunBullet.class);
        // The attack event is called directly, and it must add exactly two machine-gun bullets.
        heli.onAttackEvent();
        assertEquals("one bullet from each muzzle", bullets + 2, count(MachineGunBullet.class));
    }

    @Test
    public void wallTurretSeesThePlayerOnlyOnTheSideItFaces() {
        // the player is on the left of both turrets; the map mirrors one of them to face left
        assertTrue(turret(-1).isPlayerInRange());
        assertFalse(turret(1).isPlayerInRange());
    }

    @Test
    public void wallTurretsAttackSpeedAttributeIsItsOwn() {
        // A turret with its own attackSpeedTimer of 0.5 is made first, so the next turret's 2.5 s
        // shows that the attribute did not change the shared config.
        enemy("enemyWallTurretMultyShoot", 700, 250, "attackSpeedTimer", "0.5");
        EnemyWallTurret plain = (EnemyWallTurret) enemy("enemyWallTurretMultyShoot", 700, 250);
        assertEquals("the config's 2.5 s", 2.5f, plain.attackTimer.getDurationSeconds(), 0.01);
    }

    /**
     * Made through EntityCreatorAlphaGuns2 from an entry at 700,250 whose x scale is given, so -1
     * mirrors the turret; the player at x 300 is on its left.
     */
    private static Enemy turret(float scaleX) {
        EntityMapInfo info = new EntityMapInfo();
        info.set("enemyWallTurretMultyShoot", new float[]{700, 250, 0}, new float[3], new float[]{scaleX, 1, 1},
                new float[]{255, 255, 255, 255}, new DictionaryKeyValue());
        return (Enemy) new EntityCreatorAlphaGuns2().getGameObject(PolygonMap.getInstance(), info);
    }

    @Test
    public void shieldRobotTakesNoDamageBehindItsShield() {
        Enemy robot = enemy("EnemyRoboWithShieldShoot", 700, 360);
        // 30 HP from the config: a hit during the shield hold leaves 30, and the same hit while
        // shooting leaves 20.
        robot.animation.play(Constants.ROBO_WITH_SHIELD.SHIELD_HOLD, false, -1);
        robot.takeDamage(new EmptyObject(0, 0), 10);
        assertEquals(30, robot.currentHP, 0);

        robot.animation.play(Constants.ROBO_WITH_SHIELD.IDLE_SHOOTER, false, -1);
        robot.takeDamage(new EmptyObject(0, 0), 10);
        assertEquals(20, robot.currentHP, 0);
    }

    @Test
    public void jellyfishStingsOnTouchAndDiesToDamage() {
        Enemy jelly = enemy("enemyElectrifiedJellyFish", 700, 330);
        assertTrue("it stings what touches it", jelly.isAcidBody);
        // 20 damage must switch it to the DIE animation and start its flicker.
        jelly.takeDamage(new EmptyObject(0, 0), 20);
        assertEquals(Constants.ELECTRIFIED_JELLY_FISH.DIE, jelly.animation.animationId);
        assertTrue(jelly.flickerTimer.isRunning());
    }

    @Test
    public void singleObjectSpawnerCountsOnlyTheCrawlersItSpawns() {
        DictionaryKeyValue values = new DictionaryKeyValue();
        values.put("objects", "enemySmallBugBotCrawler");
        values.put("count", "2");
        values.put("spawnSingleObject", "true");
        EntityMapInfo info = new EntityMapInfo();
        // A spawner whose entry says to spawn crawlers, 2 of them, one at a time, with bounds 50
        // around its place.
        info.set("ObjectSpawner", new float[]{700, 350, 0}, new float[3], new float[]{1, 1, 1}, new float[]{255, 255, 255, 255}, values);
        info.bounds = new float[]{-50, -50, 50, 50};
        ObjectSpawner spawner = new ObjectSpawner(info);
        // its last crawler is still alive, so this tick spawns nothing
        spawner.spawnedEntity = new EmptyObject(700, 350);
        spawner.spawnTick(0);
        // The count stays at 2 because nothing was spawned.
        assertEquals(2, spawner.remainingCount);
    }

    @Test
    public void fireTrapBurnsWhatWalksIntoItAndTakesNoDamage() {
        Enemy trap = enemy("EnemyFireTrap", 700, 395, "HP", "5");
        // Bounds are updated before their size is read.
        trap.collision.updateBounds();
        assertTrue("its box is the fire's", trap.collision.getWidth() > 0 && trap.collision.getHeight() > 0);
        assertEquals(CollisionManager.getLayerIndex("environmentalDamage"), trap.collision.getLayer());
        trap.takeDamage(new EmptyObject(0, 0), 10);
        // The entry's 5 HP is unchanged after 10 damage.
        assertEquals(5, trap.currentHP, 0);
    }
}
