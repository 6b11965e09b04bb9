/*
 * Turns parsed map entries into live game entities for a PolygonMap. Each class is chosen by
 * case-insensitive substring tests on the entry's name, so the first matching test in a chain
 * decides, and a longer name must be tested before any shorter name it contains. The
 * PolygonMapEntityCreator methods are the entry points. For game objects, the public
 * createGameObject parses the entry, getGameObject builds the object (passing enemy names to
 * createEnemyObject, which asks the human-enemy tables first), and the private createGameObject
 * registers the result. Results go into the map's lists and PolygonMap's static name tables;
 * builders that register their own objects return null so nothing is added twice.
 */
package com.taltavik.newgameproject;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.GlobalObject;
import com.taltavik.gamemanager.HelpText;
import com.taltavik.gamemanager.PathWay;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.PolygonMapEntityCreator;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraAutoScroll;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.cinematic.CinematicManager;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.decorations.DecorationPolygon;
import com.taltavik.gamemanager.decorations.DecorationPolygonMoving;
import com.taltavik.gamemanager.sound.MusicNode;
import com.taltavik.gamemanager.sound.SoundNode;
import com.taltavik.gamemanager.spawnpoints.SafePoint;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyChainSmasher;
import com.taltavik.newgameproject.enemies.EnemyFireTrap;
import com.taltavik.newgameproject.enemies.EnemyFlyingBot;
import com.taltavik.newgameproject.enemies.EnemyHelicopterDropBomb;
import com.taltavik.newgameproject.enemies.EnemyHelicopterMachineGun;
import com.taltavik.newgameproject.enemies.EnemyMotherBot;
import com.taltavik.newgameproject.enemies.EnemyRoboWithShield;
import com.taltavik.newgameproject.enemies.EnemyRunningBomb;
import com.taltavik.newgameproject.enemies.EnemySensorBombMoving;
import com.taltavik.newgameproject.enemies.EnemySensorBombStand;
import com.taltavik.newgameproject.enemies.EnemySmallBugBotCrawler;
import com.taltavik.newgameproject.enemies.EnemySmallBugBotJump;
import com.taltavik.newgameproject.enemies.EnemyWallTurret;
import com.taltavik.newgameproject.enemies.SniperMarker;
import com.taltavik.newgameproject.enemies.SniperMarkerCreator;
import com.taltavik.newgameproject.enemies.WaterEnemy.EnemyElectrifiedJellyFish;
import com.taltavik.newgameproject.enemies.WaterEnemy.EnemySubmarineFirst;
import com.taltavik.newgameproject.enemies.WaterEnemy.EnemySubmarineSecond;
import com.taltavik.newgameproject.enemies.WaterEnemy.EnemySubmarineThird;
import com.taltavik.newgameproject.enemies.WaterEnemy.EnemyWaterMines;
import com.taltavik.newgameproject.enemies.bosses.WallMachine.EnemyBossWallMachine;
import com.taltavik.newgameproject.enemies.bosses.WallMachine.FlyingObjectEnemy;
import com.taltavik.newgameproject.enemies.bosses.giantRobo.EnemyBossGiantRobo;
import com.taltavik.newgameproject.enemies.bosses.komodo.EnemyBossKomodo;
import com.taltavik.newgameproject.enemies.bosses.wallCrawler.EnemyBossWallCrawler;
import com.taltavik.newgameproject.enemies.bosses.zodiac.ZodiacBoss.EnemyBossZodiac;
import com.taltavik.newgameproject.enemies.human.EnemyBazookaGunRunBigGuy;
import com.taltavik.newgameproject.enemies.human.EnemyBazookaGunStandBigGuy;
import com.taltavik.newgameproject.enemies.human.EnemyCannonTurret;
import com.taltavik.newgameproject.enemies.human.EnemyChaserGunRunBigGuy;
import com.taltavik.newgameproject.enemies.human.EnemyChaserGunRunFatGuy;
import com.taltavik.newgameproject.enemies.human.EnemyChaserGunStandBigGuy;
import com.taltavik.newgameproject.enemies.human.EnemyChaserGunStandFatGuy;
import com.taltavik.newgameproject.enemies.human.EnemyGrenadeRun;
import com.taltavik.newgameproject.enemies.human.EnemyGrenadeStand;
import com.taltavik.newgameproject.enemies.human.EnemyHeavyGunRunBigGuy;
import com.taltavik.newgameproject.enemies.human.EnemyHeavyGunRunFatGuy;
import com.taltavik.newgameproject.enemies.human.EnemyHeavyGunRunSmallGuy;
import com.taltavik.newgameproject.enemies.human.EnemyHeavyGunStandBigGuy;
import com.taltavik.newgameproject.enemies.human.EnemyHeavyGunStandFatGuy;
import com.taltavik.newgameproject.enemies.human.EnemyHeavyGunStandSmallGuy;
import com.taltavik.newgameproject.enemies.human.EnemyKnifeMan;
import com.taltavik.newgameproject.enemies.human.EnemyMachineGunTurret;
import com.taltavik.newgameproject.enemies.human.EnemyPistolGunRunSmallGuy;
import com.taltavik.newgameproject.enemies.human.EnemyPistolGunStandSmallGuy;
import com.taltavik.newgameproject.enemies.human.EnemyShieldGunRunSmallGuy;
import com.taltavik.newgameproject.enemies.human.EnemyShieldGunStandSmallGuy;
import com.taltavik.newgameproject.enemies.human.EnemyShieldKnifeRunSmallGuy;
import com.taltavik.newgameproject.enemies.human.EnemyShieldKnifeStandSmallGuy;
import com.taltavik.newgameproject.enemies.human.EnemyWallHiddenShooter;
import com.taltavik.newgameproject.enemies.humanBike.EnemyBikeBigGuy;
import com.taltavik.newgameproject.enemies.humanBike.EnemyBikeFatGuy;
import com.taltavik.newgameproject.enemies.humanBike.EnemyBikeSmallGuy;
import com.taltavik.newgameproject.enemies.humanBike.EnemyChaserBikeBigGuy;
import com.taltavik.newgameproject.enemies.humanBike.EnemyChaserBikeFatGuy;
import com.taltavik.newgameproject.enemies.humanBike.EnemyChaserBikeSmallGuy;
import com.taltavik.newgameproject.enemies.humanCommon.Swimming.EnemyBazookaGunRunBigGuySwimming;
import com.taltavik.newgameproject.enemies.humanCommon.Swimming.EnemyBazookaGunStandBigGuySwimming;
import com.taltavik.newgameproject.enemies.humanCommon.Swimming.EnemyChaserGunRunBigGuySwimming;
import com.taltavik.newgameproject.enemies.humanCommon.Swimming.EnemyChaserGunRunFatGuySwimming;
import com.taltavik.newgameproject.enemies.humanCommon.Swimming.EnemyChaserGunStandBigGuySwimming;
import com.taltavik.newgameproject.enemies.humanCommon.Swimming.EnemyChaserGunStandFatGuySwimming;
import com.taltavik.newgameproject.enemies.humanCommon.Swimming.EnemyGrenadeRunSwimming;
import com.taltavik.newgameproject.enemies.humanCommon.Swimming.EnemyGrenadeStandSwimming;
import com.taltavik.newgameproject.enemies.humanCommon.Swimming.EnemyHeavyGunRunBigGuySwimming;
import com.taltavik.newgameproject.enemies.humanCommon.Swimming.EnemyHeavyGunRunFatGuySwimming;
import com.taltavik.newgameproject.enemies.humanCommon.Swimming.EnemyHeavyGunRunSmallGuySwimming;
import com.taltavik.newgameproject.enemies.humanCommon.Swimming.EnemyHeavyGunStandBigGuySwimming;
import com.taltavik.newgameproject.enemies.humanCommon.Swimming.EnemyHeavyGunStandFatGuySwimming;
import com.taltavik.newgameproject.enemies.humanCommon.Swimming.EnemyHeavyGunStandSmallGuySwimming;
import com.taltavik.newgameproject.enemies.humanCommon.Swimming.EnemyKnifeManSwimming;
import com.taltavik.newgameproject.enemies.humanCommon.Swimming.EnemyPistolGunRunSmallGuySwimming;
import com.taltavik.newgameproject.enemies.humanCommon.Swimming.EnemyPistolGunStandSmallGuySwimming;
import com.taltavik.newgameproject.enemies.humanJetpack.EnemyBazookaGunRunBigGuyJetpack;
import com.taltavik.newgameproject.enemies.humanJetpack.EnemyBazookaGunStandBigGuyJetpack;
import com.taltavik.newgameproject.enemies.humanJetpack.EnemyChaserGunRunBigGuyJetpack;
import com.taltavik.newgameproject.enemies.humanJetpack.EnemyChaserGunRunFatGuyJetpack;
import com.taltavik.newgameproject.enemies.humanJetpack.EnemyChaserGunStandBigGuyJetpack;
import com.taltavik.newgameproject.enemies.humanJetpack.EnemyChaserGunStandFatGuyJetpack;
import com.taltavik.newgameproject.enemies.humanJetpack.EnemyGrenadeRunJetpack;
import com.taltavik.newgameproject.enemies.humanJetpack.EnemyGrenadeStandJetpack;
import com.taltavik.newgameproject.enemies.humanJetpack.EnemyHeavyGunRunBigGuyJetpack;
import com.taltavik.newgameproject.enemies.humanJetpack.EnemyHeavyGunRunFatGuyJetpack;
import com.taltavik.newgameproject.enemies.humanJetpack.EnemyHeavyGunRunSmallGuyJetpack;
import com.taltavik.newgameproject.enemies.humanJetpack.EnemyHeavyGunStandBigGuyJetpack;
import com.taltavik.newgameproject.enemies.humanJetpack.EnemyHeavyGunStandFatGuyJetpack;
import com.taltavik.newgameproject.enemies.humanJetpack.EnemyHeavyGunStandSmallGuyJetpack;
import com.taltavik.newgameproject.enemies.humanJetpack.EnemyKnifeManJetpack;
import com.taltavik.newgameproject.enemies.humanJetpack.EnemyPistolGunRunSmallGuyJetpack;
import com.taltavik.newgameproject.enemies.humanJetpack.EnemyPistolGunStandSmallGuyJetpack;
import com.taltavik.newgameproject.enemies.planes.EnemyPlaneShootBomb;
import com.taltavik.newgameproject.enemies.planes.EnemyPlaneSmasher;
import com.taltavik.newgameproject.enemies.semibosses.Crawler.EnemySemiBossCrawler;
import com.taltavik.newgameproject.enemies.semibosses.EnemyMotherSpawner;
import com.taltavik.newgameproject.enemies.semibosses.EnemySemiBossBug;
import com.taltavik.newgameproject.enemies.semibosses.EnemySemiJumBoss;
import com.taltavik.newgameproject.enemies.semibosses.MotherTank.EnemySemiBossMotherTank;
import com.taltavik.newgameproject.enemies.semibosses.antboss.EnemySemiBossAnt;
import com.taltavik.newgameproject.enemies.semibosses.arielAI.EnemySemiBossAerialAI;
import com.taltavik.newgameproject.enemies.semibosses.dancingBot.EnemySemiBossDancingBot;
import com.taltavik.newgameproject.enemies.semibosses.ninjarobo.EnemySemiBossNinjaRobo;
import com.taltavik.newgameproject.enemies.tanks.EnemySimpleTank1;
import com.taltavik.newgameproject.enemies.tanks.EnemySimpleTank2;
import com.taltavik.newgameproject.enemies.tanks.EnemySimpleTank3;
import com.taltavik.newgameproject.enemies.tanks.EnemySimpleTank4;
import com.taltavik.newgameproject.enemies.tanks.EnemySimpleTank5;
import com.taltavik.newgameproject.enemies.tanks.EnemySimpleTank6;
import com.taltavik.newgameproject.enemies.trucksAndJeeps.EnemyArmyTruckRun;
import com.taltavik.newgameproject.enemies.trucksAndJeeps.EnemyArmyTruckStand;
import com.taltavik.newgameproject.enemies.trucksAndJeeps.EnemyCrashingJeeps.EnemyCrashingJeep;
import com.taltavik.newgameproject.enemies.trucksAndJeeps.EnemyPoliceJeep;
import com.taltavik.newgameproject.enemies.trucksAndJeeps.EnemyTruckArial;
import com.taltavik.newgameproject.enemies.trucksAndJeeps.EnemyTruckBikeStage;
import com.taltavik.newgameproject.enemies.trucksAndJeeps.EnemyTruckNormalRun;
import com.taltavik.newgameproject.enemies.trucksAndJeeps.EnemyTruckNormalStand;
import com.taltavik.newgameproject.laserNode.LaserNode;
import com.taltavik.newgameproject.platforms.PlatformCableCart;
import com.taltavik.newgameproject.platforms.PlatformCollapsing;
import com.taltavik.newgameproject.platforms.PlatformDescending;
import com.taltavik.newgameproject.platforms.PlatformEnemySpikes;
import com.taltavik.newgameproject.platforms.PlatformInOut;
import com.taltavik.newgameproject.platforms.PlatformLift;
import com.taltavik.newgameproject.platforms.PlatformPathFollowing;
import com.taltavik.newgameproject.player.ExplosiveObject;
import com.taltavik.newgameproject.player.HoverBoard;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.rides.PlayerAircraft;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.LowEndDeviceConfigManager;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.LoadResources;

/**
 * Keeps no per-map state of its own. Everything it builds is written into the PolygonMap passed to
 * each call, into PolygonMap's static name tables, into CameraController or CinematicManager, or
 * into the static ViewGameplay.player, so results of one call reach later calls through those
 * places and not through this object.
 */
public class EntityCreatorAlphaGuns2 implements PolygonMapEntityCreator {
    /**
     * Set only by the one-argument constructor; the no-argument constructor leaves it null.
     */
    public GameView gameView;
    int randomno = 0;

    /**
     * Stores the view reference and initialises nothing else; all creation work happens in the
     * callbacks below.
     */
    public EntityCreatorAlphaGuns2(GameView gameView) {
        this.gameView = gameView;
    }

    /**
     * Appends without a duplicate check, so calling it twice for one object puts that object in
     * gameObjects twice.
     */
    public static void addElementCollisionList(PolygonMap polygonMap, GameObject gameObject) {
        polygonMap.gameObjects.add(gameObject);
    }

    /**
     * The entity always joins allEntities, but it is filed under a name in the static
     * decorationsByName table only when a non-null name is given. Passing null therefore keeps an
     * entity out of name lookup while still listing it. There is no duplicate check on
     * allEntities.
     */
    public static void addElementEntityList(PolygonMap polygonMap, Entity entity, String str) {
        polygonMap.allEntities.add(entity);
        if (str != null) {
            PolygonMap.decorationsByName.put(str, entity);
        }
    }

    /**
     * Standard registration for a built entity: the name table first, then allEntities, then the
     * entity's own gameObject into gameObjects when that field is non-null. Unlike
     * addElementEntityList, the name is not checked for null before it is used as a key. An entity
     * whose gameObject field is null is still listed in allEntities but never in gameObjects.
     */
    public static void addToList(PolygonMap polygonMap, Entity entity, String str, DictionaryKeyValue<String, String> dictionaryKeyValue) {
        PolygonMap.decorationsByName.put(str, entity);
        polygonMap.allEntities.add(entity);
        if (entity.gameObject != null) {
            polygonMap.gameObjects.add(entity.gameObject);
        }
    }

    /**
     * Registers an entity that is itself a GameObject in both the entity list (by name) and the
     * collision list. The cast throws ClassCastException for any Entity that is not a GameObject.
     * getGameObject uses it for the player.
     */
    public static void addtoEntityAndCollisionList(PolygonMap polygonMap, Entity entity, String str) {
        addElementEntityList(polygonMap, entity, str);
        addElementCollisionList(polygonMap, (GameObject) entity);
    }

    /**
     * Performs the same two steps as addtoEntityAndCollisionList, with the same requirement that
     * the entity be a GameObject.
     */
    public static void addtoEntityAndCollisionListForWave(PolygonMap polygonMap, Entity entity, String str) {
        addElementEntityList(polygonMap, entity, str);
        addElementCollisionList(polygonMap, (GameObject) entity);
    }

    /**
     * Builds an enemy from its map name in two passes. getHumanEnemy runs first, and its result is
     * kept only when no name in the chain below matches; any match overwrites it. Within the chain
     * the first contained name wins. A non-null result gets create() and is appended to
     * polygonMap.enemies before it is returned for the caller to register. The (Enemy) cast throws
     * ClassCastException for any result that is not an Enemy. Null comes back when nothing matched
     * anywhere.
     */
    private Entity createEnemyObject(PolygonMap polygonMap, EntityMapInfo entityMapInfo) {
        // Null as the fallback makes an unmatched human lookup yield null, which a match in the
        // chain below may then replace.
        Entity humanEnemy = getHumanEnemy(entityMapInfo, null);
        // The second constructor argument is fixed per name. For tanks 2 to 6, the Stand names
        // pass 1 and the Move names pass 0. For tank 1, the Stand name passes 0 and the Move name
        // passes 1.
        if (entityMapInfo.name.toUpperCase().contains("EnemySimpleStandTank5".toUpperCase())) {
            humanEnemy = new EnemySimpleTank5(entityMapInfo, 1);
        } else if (entityMapInfo.name.toUpperCase().contains("EnemySimpleMoveTank5".toUpperCase())) {
            humanEnemy = new EnemySimpleTank5(entityMapInfo, 0);
        } else if (entityMapInfo.name.toUpperCase().contains("EnemySimpleStandTank4".toUpperCase())) {
            humanEnemy = new EnemySimpleTank4(entityMapInfo, 1);
        } else if (entityMapInfo.name.toUpperCase().contains("EnemySimpleMoveTank4".toUpperCase())) {
            humanEnemy = new EnemySimpleTank4(entityMapInfo, 0);
        } else if (entityMapInfo.name.toUpperCase().contains("EnemySimpleMoveTank3".toUpperCase())) {
            humanEnemy = new EnemySimpleTank3(entityMapInfo, 0);
        } else if (entityMapInfo.name.toUpperCase().contains("EnemySimpleStandTank3".toUpperCase())) {
            humanEnemy = new EnemySimpleTank3(entityMapInfo, 1);
        } else if (entityMapInfo.name.toUpperCase().contains("EnemySimpleMoveTank2".toUpperCase())) {
            humanEnemy = new EnemySimpleTank2(entityMapInfo, 0);
        } else if (entityMapInfo.name.toUpperCase().contains("EnemySimpleStandTank2".toUpperCase())) {
            humanEnemy = new EnemySimpleTank2(entityMapInfo, 1);
        } else if (entityMapInfo.name.toUpperCase().contains("EnemySimpleStandTank1".toUpperCase())) {
            humanEnemy = new EnemySimpleTank1(entityMapInfo, 0);
        } else if (entityMapInfo.name.toUpperCase().contains("EnemySimpleMoveTank1".toUpperCase())) {
            humanEnemy = new EnemySimpleTank1(entityMapInfo, 1);
        } else if (entityMapInfo.name.toUpperCase().contains("EnemySimpleStandTank6".toUpperCase())) {
            humanEnemy = new EnemySimpleTank6(entityMapInfo, 1);
        } else if (entityMapInfo.name.toUpperCase().contains("EnemySimpleMoveTank6".toUpperCase())) {
            humanEnemy = new EnemySimpleTank6(entityMapInfo, 0);
        } else if (entityMapInfo.name.toUpperCase().contains("EnemySemiBossBug".toUpperCase())) {
            humanEnemy = new EnemySemiBossBug(entityMapInfo);
        } else if (entityMapInfo.name.toUpperCase().contains("EnemyMotherSpawner".toUpperCase())) {
            humanEnemy = new EnemyMotherSpawner(entityMapInfo);
        } else if (entityMapInfo.name.toUpperCase().contains("EnemySemiJumBoss".toUpperCase())) {
            humanEnemy = new EnemySemiJumBoss(entityMapInfo);
        } else if (entityMapInfo.name.toUpperCase().contains("EnemySemiBossAnt".toUpperCase())) {
            humanEnemy = new EnemySemiBossAnt(entityMapInfo);
        } else if (entityMapInfo.name.toUpperCase().contains("EnemyRoboWithShieldSmack".toUpperCase())) {
            humanEnemy = new EnemyRoboWithShield(entityMapInfo, 1);
        } else if (entityMapInfo.name.toUpperCase().contains("EnemyRoboWithShieldShoot".toUpperCase())) {
            humanEnemy = new EnemyRoboWithShield(entityMapInfo, 0);
        } else if (entityMapInfo.name.toUpperCase().contains("EnemyBossZodiac".toUpperCase())) {
            humanEnemy = new EnemyBossZodiac(entityMapInfo);
        } else if (entityMapInfo.name.toUpperCase().contains("EnemyBossKomodo".toUpperCase())) {
            humanEnemy = new EnemyBossKomodo(entityMapInfo);
        } else if (entityMapInfo.name.toUpperCase().contains("enemyBossWallCrawler".toUpperCase())) {
            humanEnemy = new EnemyBossWallCrawler(entityMapInfo);
        } else if (entityMapInfo.name.toUpperCase().contains("enemyBossWallMachine".toUpperCase())) {
            humanEnemy = new EnemyBossWallMachine(entityMapInfo);
        } else if (entityMapInfo.name.toUpperCase().contains("enemyBossGiantRoboWalk".toUpperCase())) {
            // The Walk, Stand and Prologue names pass 1, 2 and 3 respectively as the second
            // constructor argument.
            humanEnemy = new EnemyBossGiantRobo(entityMapInfo, 1);
        } else if (entityMapInfo.name.toUpperCase().contains("enemyBossGiantRoboStand".toUpperCase())) {
            humanEnemy = new EnemyBossGiantRobo(entityMapInfo, 2);
        } else if (entityMapInfo.name.toUpperCase().contains("enemyBossGiantRoboPrologue".toUpperCase())) {
            humanEnemy = new EnemyBossGiantRobo(entityMapInfo, 3);
        } else if (!entityMapInfo.name.toUpperCase().contains("enemyBossGuardian3D".toUpperCase())) {
            if (entityMapInfo.name.toUpperCase().contains("EnemySemiBossNinjaRobo".toUpperCase())) {
                humanEnemy = new EnemySemiBossNinjaRobo(entityMapInfo);
            } else if (entityMapInfo.name.toUpperCase().contains("EnemySemiBossAerialAI".toUpperCase())) {
                humanEnemy = new EnemySemiBossAerialAI(entityMapInfo);
            } else if (entityMapInfo.name.toUpperCase().contains("enemySemiBossCrawler".toUpperCase())) {
                humanEnemy = new EnemySemiBossCrawler(entityMapInfo);
            } else if (entityMapInfo.name.toUpperCase().contains("enemySemiBossDancingBot".toUpperCase())) {
                humanEnemy = new EnemySemiBossDancingBot(entityMapInfo);
            } else if (entityMapInfo.name.toUpperCase().contains("EnemySemiBossMotherTank".toUpperCase())) {
                humanEnemy = new EnemySemiBossMotherTank(entityMapInfo);
            } else if (entityMapInfo.name.toUpperCase().contains("enemyPlaneShootBomb".toUpperCase())) {
                humanEnemy = new EnemyPlaneShootBomb(entityMapInfo);
            } else if (entityMapInfo.name.toUpperCase().contains("enemyWallTurretBigShoot".toUpperCase())) {
                humanEnemy = new EnemyWallTurret(entityMapInfo, 0);
            } else if (entityMapInfo.name.toUpperCase().contains("enemyCustomAnim".toUpperCase())) {
                // Custom-animation enemies are built by the PolygonMap singleton from the raw
                // source data instead of by a constructor here. Whatever that call returns,
                // including null, becomes the result, and a null result skips create() and the
                // enemies list below.
                humanEnemy = PolygonMap.getInstance().createEnemyCustomAnim(entityMapInfo.sourceData);
            } else if (entityMapInfo.name.toUpperCase().contains("enemyWallTurretMultyShoot".toUpperCase())) {
                humanEnemy = new EnemyWallTurret(entityMapInfo, 1);
            } else if (entityMapInfo.name.toUpperCase().contains("enemyFlyingBot1".toUpperCase())) {
                humanEnemy = new EnemyFlyingBot(entityMapInfo, 0);
            } else if (entityMapInfo.name.toUpperCase().contains("enemyFlyingBot2".toUpperCase())) {
                humanEnemy = new EnemyFlyingBot(entityMapInfo, 1);
            } else if (entityMapInfo.name.toUpperCase().contains("enemySubmarineFirst".toUpperCase())) {
                humanEnemy = new EnemySubmarineFirst(entityMapInfo);
            } else if (entityMapInfo.name.toUpperCase().contains("enemySubmarineSecond".toUpperCase())) {
                humanEnemy = new EnemySubmarineSecond(entityMapInfo);
            } else if (entityMapInfo.name.toUpperCase().contains("enemySubmarineThird".toUpperCase())) {
                humanEnemy = new EnemySubmarineThird(entityMapInfo);
            } else if (entityMapInfo.name.toUpperCase().contains("enemyElectrifiedJellyFishRobot".toUpperCase())) {
                // The Robot variant must be tested first. Every name containing it also contains
                // "enemyElectrifiedJellyFish", so testing the shorter name first would build every
                // robot jellyfish with the value 1 instead of 2.
                humanEnemy = new EnemyElectrifiedJellyFish(entityMapInfo, 2);
            } else if (entityMapInfo.name.toUpperCase().contains("enemyElectrifiedJellyFish".toUpperCase())) {
                humanEnemy = new EnemyElectrifiedJellyFish(entityMapInfo, 1);
            } else if (entityMapInfo.name.toUpperCase().contains("enemySmallBugBotCrawler".toUpperCase())) {
                humanEnemy = new EnemySmallBugBotCrawler(entityMapInfo);
            } else if (entityMapInfo.name.toUpperCase().contains("enemySmallBugBotJump".toUpperCase())) {
                humanEnemy = new EnemySmallBugBotJump(entityMapInfo);
            } else if (entityMapInfo.name.toUpperCase().contains("enemySensorBombMoving".toUpperCase())) {
                humanEnemy = new EnemySensorBombMoving(entityMapInfo);
            } else if (entityMapInfo.name.toUpperCase().contains("enemySensorBombStand".toUpperCase())) {
                humanEnemy = new EnemySensorBombStand(entityMapInfo);
            } else if (entityMapInfo.name.toUpperCase().contains("EnemyWaterMinesA".toUpperCase())) {
                // The suffix letter picks the first constructor argument: A passes 1 and B passes
                // 2. A name with some other letter after "EnemyWaterMines" matches neither branch
                // here and keeps the human-lookup result.
                humanEnemy = new EnemyWaterMines(1, entityMapInfo);
            } else if (entityMapInfo.name.toUpperCase().contains("EnemyWaterMinesB".toUpperCase())) {
                humanEnemy = new EnemyWaterMines(2, entityMapInfo);
            } else if (entityMapInfo.name.toUpperCase().contains("enemyHelicopterMachineGun".toUpperCase())) {
                humanEnemy = new EnemyHelicopterMachineGun(entityMapInfo);
            } else if (entityMapInfo.name.toUpperCase().contains("enemyHelicopterDropBomb".toUpperCase())) {
                humanEnemy = new EnemyHelicopterDropBomb(entityMapInfo);
            } else if (entityMapInfo.name.toUpperCase().contains("enemyMachineGunTurret".toUpperCase())) {
                humanEnemy = new EnemyMachineGunTurret(entityMapInfo);
            } else if (entityMapInfo.name.toUpperCase().contains("EnemyCannonTurret".toUpperCase())) {
                humanEnemy = new EnemyCannonTurret(entityMapInfo);
            } else if (entityMapInfo.name.toUpperCase().contains("EnemyTruckNormalRun".toUpperCase())) {
                humanEnemy = new EnemyTruckNormalRun(entityMapInfo);
            } else if (entityMapInfo.name.toUpperCase().contains("EnemyTruckNormalStand".toUpperCase())) {
                humanEnemy = new EnemyTruckNormalStand(entityMapInfo);
            } else if (entityMapInfo.name.toUpperCase().contains("EnemyTruckArial".toUpperCase())) {
                humanEnemy = new EnemyTruckArial(entityMapInfo);
            } else if (entityMapInfo.name.toUpperCase().contains("EnemyTruckBikeStage".toUpperCase())) {
                humanEnemy = new EnemyTruckBikeStage(entityMapInfo);
            } else if (entityMapInfo.name.toUpperCase().contains("EnemyPoliceJeep".toUpperCase())) {
                humanEnemy = new EnemyPoliceJeep(entityMapInfo);
            } else if (entityMapInfo.name.toUpperCase().contains("EnemyCrashingJeep".toUpperCase())) {
                humanEnemy = new EnemyCrashingJeep(entityMapInfo);
            } else if (entityMapInfo.name.toUpperCase().contains("EnemyArmyTruckStand".toUpperCase())) {
                // The Stand name is tested before the bare "EnemyArmyTruck" test below, which
                // every Stand name also contains. Any other name with "EnemyArmyTruck" in it
                // becomes the running truck.
                humanEnemy = new EnemyArmyTruckStand(entityMapInfo);
            } else if (entityMapInfo.name.toUpperCase().contains("EnemyArmyTruck".toUpperCase())) {
                humanEnemy = new EnemyArmyTruckRun(entityMapInfo);
            } else if (entityMapInfo.name.toUpperCase().contains("EnemyPlaneSmasher".toUpperCase())) {
                humanEnemy = new EnemyPlaneSmasher(entityMapInfo);
            } else if (entityMapInfo.name.toUpperCase().contains("enemyMotherBot".toUpperCase())) {
                humanEnemy = new EnemyMotherBot(entityMapInfo);
            } else if (entityMapInfo.name.toUpperCase().contains("flyingObjectEnemy".toUpperCase())) {
                humanEnemy = new FlyingObjectEnemy(entityMapInfo);
            } else if (entityMapInfo.name.toUpperCase().contains("enemysawblade".toUpperCase())) {
                // Sawblades are platforms built through the enemy path. Suffix A gives variant 1,
                // suffix B gives 2, and any other name containing "enemysawblade" gives 3. Each
                // branch also assigns the result, so the shared spikes reference can be configured
                // below regardless of variant.
                PlatformEnemySpikes spikes;
                if (entityMapInfo.name.toUpperCase().contains("enemysawbladeA".toUpperCase())) {
                    spikes = new PlatformEnemySpikes(entityMapInfo, 1);
                    humanEnemy = spikes;
                } else if (entityMapInfo.name.toUpperCase().contains("enemysawbladeB".toUpperCase())) {
                    spikes = new PlatformEnemySpikes(entityMapInfo, 2);
                    humanEnemy = spikes;
                } else {
                    spikes = new PlatformEnemySpikes(entityMapInfo, 3);
                    humanEnemy = spikes;
                }
                // The pathType attribute sets the path mode: "pingPong" gives 1 and "once" gives
                // 2, in any letter case. The default "loop", or any unlisted value, leaves
                // whatever mode the constructor set.
                String str = entityMapInfo.attributes.getOrDefault("pathType", "loop");
                if (str.equalsIgnoreCase("pingPong")) {
                    spikes.setPathMode(1);
                } else if (str.equalsIgnoreCase("once")) {
                    spikes.setPathMode(2);
                }
            } else if (entityMapInfo.name.toUpperCase().contains("EnemyChainSmasher".toUpperCase())) {
                // Unlike the other enemies in this chain, the chain smasher is also given the
                // attribute table through setParentName, and that happens before create() runs
                // below.
                humanEnemy = new EnemyChainSmasher(entityMapInfo);
                humanEnemy.setParentName(entityMapInfo.attributes);
            } else if (entityMapInfo.name.toUpperCase().contains("EnemyRunningBomb".toUpperCase())) {
                humanEnemy = new EnemyRunningBomb(entityMapInfo, false);
            } else if (entityMapInfo.name.toUpperCase().contains("EnemyFireTrap".toUpperCase())) {
                humanEnemy = new EnemyFireTrap(entityMapInfo);
            }
        }
        // create() runs only after construction and any extra setup above, such as the sawblade
        // path mode or the chain smasher's parent name, and before the enemy is listed in
        // polygonMap.enemies.
        if (humanEnemy != null) {
            humanEnemy.create();
            polygonMap.enemies.add((Enemy) humanEnemy);
        }
        return humanEnemy;
    }

    /**
     * Builds a Switch_v2 and registers it through addToList in both branches. When the attributes
     * carry a parentWave key, its gameObject is also filed under its name in the static
     * gameObjectsByName table. onCreate runs only after registration, so the switch is already in
     * the lists and name table when its own setup code runs.
     */
    private Entity createSwitch(PolygonMap polygonMap, EntityMapInfo entityMapInfo) {
        Switch_v2 switch_v2 = new Switch_v2(entityMapInfo);
        if (switch_v2.entityMapInfo.attributes.containsKey("parentWave")) {
            addToList(polygonMap, switch_v2, entityMapInfo.name, entityMapInfo.attributes);
            PolygonMap.gameObjectsByName.put(switch_v2.entityMapInfo.name, switch_v2.gameObject);
        } else {
            addToList(polygonMap, switch_v2, entityMapInfo.name, entityMapInfo.attributes);
        }
        switch_v2.onCreate();
        return switch_v2;
    }

    /**
     * Maps non-cyborg human enemy names to classes, always passing 2 as the second constructor
     * argument; the cyborg table passes 1. Matching is case-insensitive containment, and the first
     * hit returns. The Swimming names come first because, for example, "enemyKnifeManSwimming1"
     * contains "enemyKnifeMan" and would otherwise build a plain EnemyKnifeMan. Returns the entity
     * argument unchanged when nothing matches.
     */
    private Entity getBasicHumanEnemy(EntityMapInfo entityMapInfo, Entity entity) {
        if (entityMapInfo.name.toUpperCase().contains("enemyKnifeManSwimming".toUpperCase())) {
            return new EnemyKnifeManSwimming(entityMapInfo, 2);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyChaserGunRunBigGuySwimming".toUpperCase())) {
            return new EnemyChaserGunRunBigGuySwimming(entityMapInfo, 2);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyChaserGunRunFatGuySwimming".toUpperCase())) {
            return new EnemyChaserGunRunFatGuySwimming(entityMapInfo, 2);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyBazookaGunStandBigGuySwimming".toUpperCase())) {
            return new EnemyBazookaGunStandBigGuySwimming(entityMapInfo, 2);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyHeavyGunRunSmallGuySwimming".toUpperCase())) {
            return new EnemyHeavyGunRunSmallGuySwimming(entityMapInfo, 2);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyHeavyGunStandSmallGuySwimming".toUpperCase())) {
            return new EnemyHeavyGunStandSmallGuySwimming(entityMapInfo, 2);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyPistolGunRunSmallGuySwimming".toUpperCase())) {
            return new EnemyPistolGunRunSmallGuySwimming(entityMapInfo, 2);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyPistolGunStandSmallGuySwimming".toUpperCase())) {
            return new EnemyPistolGunStandSmallGuySwimming(entityMapInfo, 2);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyBazookaGunRunBigGuySwimming".toUpperCase())) {
            return new EnemyBazookaGunRunBigGuySwimming(entityMapInfo, 2);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyChaserGunRunBigGuySwimming".toUpperCase())) {
            return new EnemyChaserGunRunFatGuySwimming(entityMapInfo, 2);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyChaserGunStandBigGuySwimming".toUpperCase())) {
            return new EnemyChaserGunStandBigGuySwimming(entityMapInfo, 2);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyChaserGunStandFatGuySwimming".toUpperCase())) {
            return new EnemyChaserGunStandFatGuySwimming(entityMapInfo, 2);
        }
        if (entityMapInfo.name.toUpperCase().contains("EnemyHeavyGunRunBigGuySwiming".toUpperCase())) {
            return new EnemyHeavyGunStandBigGuySwimming(entityMapInfo, 2);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyHeavyGunRunBigGuySwimming".toUpperCase())) {
            return new EnemyHeavyGunRunBigGuySwimming(entityMapInfo, 2);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyHeavyGunRunFatGuySwimming".toUpperCase())) {
            return new EnemyHeavyGunRunFatGuySwimming(entityMapInfo, 2);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyHeavyGunStandBigGuySwimming".toUpperCase())) {
            return new EnemyHeavyGunStandBigGuySwimming(entityMapInfo, 2);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyHeavyGunStandFatGuySwimming".toUpperCase())) {
            return new EnemyHeavyGunStandFatGuySwimming(entityMapInfo, 2);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyGrenadeRunSwimming".toUpperCase())) {
            return new EnemyGrenadeRunSwimming(entityMapInfo, 2);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyGrenadeStandSwimming".toUpperCase())) {
            return new EnemyGrenadeStandSwimming(entityMapInfo, 2);
        }
        // The Jetpack names are likewise tested before the plain names they contain. A name such
        // as "enemyGrenadeRunJetpack" would otherwise be caught by the later "enemyGrenadeRun"
        // test.
        if (entityMapInfo.name.toUpperCase().contains("enemyKnifeManJetpack".toUpperCase())) {
            return new EnemyKnifeManJetpack(entityMapInfo, 2);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyChaserGunRunBigGuyJetpack".toUpperCase())) {
            return new EnemyChaserGunRunBigGuyJetpack(entityMapInfo, 2);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyChaserGunRunFatGuyJetpack".toUpperCase())) {
            return new EnemyChaserGunRunFatGuyJetpack(entityMapInfo, 2);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyBazookaGunStandBigGuyJetpack".toUpperCase())) {
            return new EnemyBazookaGunStandBigGuyJetpack(entityMapInfo, 2);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyHeavyGunRunSmallGuyJetpack".toUpperCase())) {
            return new EnemyHeavyGunRunSmallGuyJetpack(entityMapInfo, 2);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyHeavyGunStandSmallGuyJetpack".toUpperCase())) {
            return new EnemyHeavyGunStandSmallGuyJetpack(entityMapInfo, 2);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyBazookaGunRunBigGuyJetpack".toUpperCase())) {
            return new EnemyBazookaGunRunBigGuyJetpack(entityMapInfo, 2);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyChaserGunRunBigGuyJetpack".toUpperCase())) {
            return new EnemyChaserGunRunFatGuyJetpack(entityMapInfo, 2);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyChaserGunStandBigGuyJetpack".toUpperCase())) {
            return new EnemyChaserGunStandBigGuyJetpack(entityMapInfo, 2);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyChaserGunStandFatGuyJetpack".toUpperCase())) {
            return new EnemyChaserGunStandFatGuyJetpack(entityMapInfo, 2);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyHeavyGunRunBigGuyJetpack".toUpperCase())) {
            return new EnemyHeavyGunRunBigGuyJetpack(entityMapInfo, 2);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyHeavyGunRunFatGuyJetpack".toUpperCase())) {
            return new EnemyHeavyGunRunFatGuyJetpack(entityMapInfo, 2);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyHeavyGunStandBigGuyJetpack".toUpperCase())) {
            return new EnemyHeavyGunStandBigGuyJetpack(entityMapInfo, 2);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyHeavyGunStandFatGuyJetpack".toUpperCase())) {
            return new EnemyHeavyGunStandFatGuyJetpack(entityMapInfo, 2);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyGrenadeRunJetpack".toUpperCase())) {
            return new EnemyGrenadeRunJetpack(entityMapInfo, 2);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyGrenadeStandJetpack".toUpperCase())) {
            return new EnemyGrenadeStandJetpack(entityMapInfo, 2);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyPistolGunRunSmallGuyJetpack".toUpperCase())) {
            return new EnemyPistolGunRunSmallGuyJetpack(entityMapInfo, 2);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyPistolGunStandSmallGuyJetpack".toUpperCase())) {
            return new EnemyPistolGunStandSmallGuyJetpack(entityMapInfo, 2);
        }
        // The plain names start here. By this point any name carrying a Swimming or Jetpack suffix
        // has already returned, so only unsuffixed names reach these tests.
        if (entityMapInfo.name.toUpperCase().contains("enemyKnifeMan".toUpperCase())) {
            return new EnemyKnifeMan(entityMapInfo, 2);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyChaserGunRunBigGuy".toUpperCase())) {
            return new EnemyChaserGunRunBigGuy(entityMapInfo, 2);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyChaserGunStandBigGuy".toUpperCase())) {
            return new EnemyChaserGunStandBigGuy(entityMapInfo, 2);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyChaserGunRunFatGuy".toUpperCase())) {
            return new EnemyChaserGunRunFatGuy(entityMapInfo, 2);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyChaserGunStandFatGuy".toUpperCase())) {
            return new EnemyChaserGunStandFatGuy(entityMapInfo, 2);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyBazookaGunStandBigGuy".toUpperCase())) {
            return new EnemyBazookaGunStandBigGuy(entityMapInfo, 2);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyBazookaGunRunBigGuy".toUpperCase())) {
            return new EnemyBazookaGunRunBigGuy(entityMapInfo, 2);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyHeavyGunRunSmallGuy".toUpperCase())) {
            return new EnemyHeavyGunRunSmallGuy(entityMapInfo, 2);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyHeavyGunStandSmallGuy".toUpperCase())) {
            return new EnemyHeavyGunStandSmallGuy(entityMapInfo, 2);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyHeavyGunRunBigGuy".toUpperCase())) {
            return new EnemyHeavyGunRunBigGuy(entityMapInfo, 2);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyHeavyGunStandBigGuy".toUpperCase())) {
            return new EnemyHeavyGunStandBigGuy(entityMapInfo, 2);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyHeavyGunRunFatGuy".toUpperCase())) {
            return new EnemyHeavyGunRunFatGuy(entityMapInfo, 2);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyHeavyGunStandFatGuy".toUpperCase())) {
            return new EnemyHeavyGunStandFatGuy(entityMapInfo, 2);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyPistolGunRunSmallGuy".toUpperCase())) {
            return new EnemyPistolGunRunSmallGuy(entityMapInfo, 2);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyPistolGunStandSmallGuy".toUpperCase())) {
            return new EnemyPistolGunStandSmallGuy(entityMapInfo, 2);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyGrenadeRun".toUpperCase())) {
            return new EnemyGrenadeRun(entityMapInfo, 2);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyGrenadeStand".toUpperCase())) {
            return new EnemyGrenadeStand(entityMapInfo, 2);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyWallHiddenShooter".toUpperCase())) {
            return new EnemyWallHiddenShooter(entityMapInfo, 2);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyShieldGunRunSmallGuy".toUpperCase())) {
            return new EnemyShieldGunRunSmallGuy(entityMapInfo, 2);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyShieldGunStandSmallGuy".toUpperCase())) {
            return new EnemyShieldGunStandSmallGuy(entityMapInfo, 2);
        }
        // Shield knife names accept two spellings each, with and without "With". A name matching
        // either run spelling skips this block and reaches the final return below. Otherwise the
        // nested conditional tries the stand spellings, then the chaser bikes, then the plain
        // bikes, and yields the fallback entity when none match.
        if (!entityMapInfo.name.toUpperCase().contains("enemyShieldKnifeRunSmallGuy".toUpperCase()) && !entityMapInfo.name.toUpperCase().contains("enemyShieldWithKnifeRunSmallGuy".toUpperCase())) {
            return (entityMapInfo.name.toUpperCase().contains("enemyShieldKnifeStandSmallGuy".toUpperCase()) || entityMapInfo.name.toUpperCase().contains("enemyShieldWithKnifeStandSmallGuy".toUpperCase())) ? new EnemyShieldKnifeStandSmallGuy(entityMapInfo, 2) : entityMapInfo.name.toUpperCase().contains("EnemyChaserBikeBigGuy".toUpperCase()) ? new EnemyChaserBikeBigGuy(entityMapInfo, 2) : entityMapInfo.name.toUpperCase().contains("EnemyChaserBikeFatGuy".toUpperCase()) ? new EnemyChaserBikeFatGuy(entityMapInfo, 2) : entityMapInfo.name.toUpperCase().contains("EnemyChaserBikeSmallGuy".toUpperCase()) ? new EnemyChaserBikeSmallGuy(entityMapInfo, 2) : entityMapInfo.name.toUpperCase().contains("EnemyBikeBigGuy".toUpperCase()) ? new EnemyBikeBigGuy(entityMapInfo, 2) : entityMapInfo.name.toUpperCase().contains("EnemyBikeFatGuy".toUpperCase()) ? new EnemyBikeFatGuy(entityMapInfo, 2) : entityMapInfo.name.toUpperCase().contains("EnemyBikeSmallGuy".toUpperCase()) ? new EnemyBikeSmallGuy(entityMapInfo, 2) : entity;
        }
        // Reached only when the name contains "enemyShieldKnifeRunSmallGuy" or
        // "enemyShieldWithKnifeRunSmallGuy", ignoring case.
        return new EnemyShieldKnifeRunSmallGuy(entityMapInfo, 2);
    }

    /**
     * Cyborg counterpart of getBasicHumanEnemy. Its names carry "Cyborg" after "enemy", and every
     * class receives 1 instead of 2, except the cannon turret, whose constructor is called without
     * that value. Swimming and Jetpack names again come before the plain names they contain. An
     * unmatched name returns the fallback entity and never falls back to the basic table.
     */
    private Entity getCyborgHumanEnemy(EntityMapInfo entityMapInfo, Entity entity) {
        if (entityMapInfo.name.toUpperCase().contains("enemyCyborgKnifeManSwimming".toUpperCase())) {
            return new EnemyKnifeManSwimming(entityMapInfo, 1);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyCyborgChaserGunRunBigGuySwimming".toUpperCase())) {
            return new EnemyChaserGunRunBigGuySwimming(entityMapInfo, 1);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyCyborgChaserGunRunFatGuySwimming".toUpperCase())) {
            return new EnemyChaserGunRunFatGuySwimming(entityMapInfo, 1);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyCyborgBazookaGunStandBigGuySwimming".toUpperCase())) {
            return new EnemyBazookaGunStandBigGuySwimming(entityMapInfo, 1);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyCyborgHeavyGunRunSmallGuySwimming".toUpperCase())) {
            return new EnemyHeavyGunRunSmallGuySwimming(entityMapInfo, 1);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyCyborgHeavyGunStandSmallGuySwimming".toUpperCase())) {
            return new EnemyHeavyGunRunSmallGuySwimming(entityMapInfo, 1);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyCyborgPistolRunSmallGuySwimming".toUpperCase())) {
            return new EnemyPistolGunRunSmallGuySwimming(entityMapInfo, 1);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyCyborgPistolStandSmallGuySwimming".toUpperCase())) {
            return new EnemyPistolGunRunSmallGuySwimming(entityMapInfo, 1);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyCyborgBazookaGunRunBigGuySwimming".toUpperCase())) {
            return new EnemyBazookaGunRunBigGuySwimming(entityMapInfo, 1);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyCyborgChaserGunRunBigGuySwimming".toUpperCase())) {
            return new EnemyChaserGunRunFatGuySwimming(entityMapInfo, 1);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyCyborgChaserGunStandBigGuySwimming".toUpperCase())) {
            return new EnemyChaserGunStandBigGuySwimming(entityMapInfo, 1);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyCyborgChaserGunStandFatGuySwimming".toUpperCase())) {
            return new EnemyChaserGunStandFatGuySwimming(entityMapInfo, 1);
        }
        if (entityMapInfo.name.toUpperCase().contains("EnemyCyborgHeavyGunRunBigGuySwiming".toUpperCase())) {
            return new EnemyHeavyGunStandBigGuySwimming(entityMapInfo, 1);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyCyborgHeavyGunRunBigGuySwimming".toUpperCase())) {
            return new EnemyHeavyGunRunBigGuySwimming(entityMapInfo, 1);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyCyborgHeavyGunRunFatGuySwimming".toUpperCase())) {
            return new EnemyHeavyGunRunFatGuySwimming(entityMapInfo, 1);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyCyborgHeavyGunStandBigGuySwimming".toUpperCase())) {
            return new EnemyHeavyGunStandBigGuySwimming(entityMapInfo, 1);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyCyborgHeavyGunStandFatGuySwimming".toUpperCase())) {
            return new EnemyHeavyGunStandFatGuySwimming(entityMapInfo, 1);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyCyborgGrenadeRunSwimming".toUpperCase())) {
            return new EnemyGrenadeRunSwimming(entityMapInfo, 1);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyCyborgGrenadeStandSwimming".toUpperCase())) {
            return new EnemyGrenadeStandSwimming(entityMapInfo, 1);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyCyborgKnifeManJetpack".toUpperCase())) {
            return new EnemyKnifeManJetpack(entityMapInfo, 1);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyCyborgChaserGunRunBigGuyJetpack".toUpperCase())) {
            return new EnemyChaserGunRunBigGuyJetpack(entityMapInfo, 1);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyCyborgChaserGunRunFatGuyJetpack".toUpperCase())) {
            return new EnemyChaserGunRunFatGuyJetpack(entityMapInfo, 1);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyCyborgBazookaGunStandBigGuyJetpack".toUpperCase())) {
            return new EnemyBazookaGunStandBigGuyJetpack(entityMapInfo, 1);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyCyborgHeavyGunRunSmallGuyJetpack".toUpperCase())) {
            return new EnemyHeavyGunRunSmallGuyJetpack(entityMapInfo, 1);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyCyborgHeavyGunStandSmallGuyJetpack".toUpperCase())) {
            return new EnemyHeavyGunStandSmallGuyJetpack(entityMapInfo, 1);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyCyborgBazookaGunRunBigGuyJetpack".toUpperCase())) {
            return new EnemyBazookaGunRunBigGuyJetpack(entityMapInfo, 1);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyCyborgChaserGunRunBigGuyJetpack".toUpperCase())) {
            return new EnemyChaserGunRunFatGuyJetpack(entityMapInfo, 1);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyCyborgChaserGunStandBigGuyJetpack".toUpperCase())) {
            return new EnemyChaserGunStandBigGuyJetpack(entityMapInfo, 1);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyCyborgChaserGunStandFatGuyJetpack".toUpperCase())) {
            return new EnemyChaserGunStandFatGuyJetpack(entityMapInfo, 1);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyCyborgHeavyGunRunBigGuyJetpack".toUpperCase())) {
            return new EnemyHeavyGunRunBigGuyJetpack(entityMapInfo, 1);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyCyborgHeavyGunRunFatGuyJetpack".toUpperCase())) {
            return new EnemyHeavyGunRunFatGuyJetpack(entityMapInfo, 1);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyCyborgHeavyGunStandBigGuyJetpack".toUpperCase())) {
            return new EnemyHeavyGunStandBigGuyJetpack(entityMapInfo, 1);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyCyborgHeavyGunStandFatGuyJetpack".toUpperCase())) {
            return new EnemyHeavyGunStandFatGuyJetpack(entityMapInfo, 1);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyCyborgGrenadeRunJetpack".toUpperCase())) {
            return new EnemyGrenadeRunJetpack(entityMapInfo, 1);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyCyborgGrenadeStandJetpack".toUpperCase())) {
            return new EnemyGrenadeStandJetpack(entityMapInfo, 1);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyCyborgPistolGunRunSmallGuyJetpack".toUpperCase())) {
            return new EnemyPistolGunRunSmallGuyJetpack(entityMapInfo, 1);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyCyborgPistolGunStandSmallGuyJetpack".toUpperCase())) {
            return new EnemyPistolGunStandSmallGuyJetpack(entityMapInfo, 1);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyCyborgKnifeMan".toUpperCase())) {
            return new EnemyKnifeMan(entityMapInfo, 1);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyCyborgChaserGunRunBigGuy".toUpperCase())) {
            return new EnemyChaserGunRunBigGuy(entityMapInfo, 1);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyCyborgChaserGunStandBigGuy".toUpperCase())) {
            return new EnemyChaserGunStandBigGuy(entityMapInfo, 1);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyCyborgChaserGunRunFatGuy".toUpperCase())) {
            return new EnemyChaserGunRunFatGuy(entityMapInfo, 1);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyCyborgChaserGunStandFatGuy".toUpperCase())) {
            return new EnemyChaserGunStandFatGuy(entityMapInfo, 1);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyCyborgBazookaGunStandBigGuy".toUpperCase())) {
            return new EnemyBazookaGunStandBigGuy(entityMapInfo, 1);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyCyborgBazookaGunRunBigGuy".toUpperCase())) {
            return new EnemyBazookaGunRunBigGuy(entityMapInfo, 1);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyCyborgHeavyGunRunSmallGuy".toUpperCase())) {
            return new EnemyHeavyGunRunSmallGuy(entityMapInfo, 1);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyCyborgHeavyGunStandSmallGuy".toUpperCase())) {
            return new EnemyHeavyGunStandSmallGuy(entityMapInfo, 1);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyCyborgHeavyGunRunBigGuy".toUpperCase())) {
            return new EnemyHeavyGunRunBigGuy(entityMapInfo, 1);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyCyborgHeavyGunStandBigGuy".toUpperCase())) {
            return new EnemyHeavyGunStandBigGuy(entityMapInfo, 1);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyCyborgHeavyGunRunFatGuy".toUpperCase())) {
            return new EnemyHeavyGunRunFatGuy(entityMapInfo, 1);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyCyborgHeavyGunStandFatGuy".toUpperCase())) {
            return new EnemyHeavyGunStandFatGuy(entityMapInfo, 1);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyCyborgPistolGunRunSmallGuy".toUpperCase())) {
            return new EnemyPistolGunRunSmallGuy(entityMapInfo, 1);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyCyborgPistolGunStandSmallGuy".toUpperCase())) {
            return new EnemyPistolGunStandSmallGuy(entityMapInfo, 1);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyCyborgShieldKnifeRunSmallGuy".toUpperCase())) {
            return new EnemyShieldKnifeRunSmallGuy(entityMapInfo, 1);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyCyborgShieldKnifeStandSmallGuy".toUpperCase())) {
            return new EnemyShieldKnifeStandSmallGuy(entityMapInfo, 1);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyCyborgGrenadeRun".toUpperCase())) {
            return new EnemyGrenadeRun(entityMapInfo, 1);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyCyborgGrenadeStand".toUpperCase())) {
            return new EnemyGrenadeStand(entityMapInfo, 1);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyCyborgWallHiddenShooter".toUpperCase())) {
            return new EnemyWallHiddenShooter(entityMapInfo, 1);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyCyborgShieldGunRunSmallGuy".toUpperCase())) {
            return new EnemyShieldGunRunSmallGuy(entityMapInfo, 1);
        }
        if (entityMapInfo.name.toUpperCase().contains("enemyCyborgShieldGunStandSmallGuy".toUpperCase())) {
            return new EnemyShieldGunStandSmallGuy(entityMapInfo, 1);
        }
        // A cyborg cannon turret is built through this table. The EnemyCannonTurret branch in
        // createEnemyObject looks for the name without "Cyborg", and "EnemyCyborgCannonTurret"
        // does not contain that name.
        if (entityMapInfo.name.toUpperCase().contains("EnemyCyborgCannonTurret".toUpperCase())) {
            return new EnemyCannonTurret(entityMapInfo);
        }
        if (entityMapInfo.name.toUpperCase().contains("EnemyCyborgChaserBikeBigGuy".toUpperCase())) {
            return new EnemyChaserBikeBigGuy(entityMapInfo, 1);
        }
        if (entityMapInfo.name.toUpperCase().contains("EnemyCyborgChaserBikeFatGuy".toUpperCase())) {
            return new EnemyChaserBikeFatGuy(entityMapInfo, 1);
        }
        if (entityMapInfo.name.toUpperCase().contains("EnemyCyborgChaserBikeSmallGuy".toUpperCase())) {
            return new EnemyChaserBikeSmallGuy(entityMapInfo, 1);
        }
        if (entityMapInfo.name.toUpperCase().contains("EnemyCyborgBikeBigGuy".toUpperCase())) {
            return new EnemyBikeBigGuy(entityMapInfo, 1);
        }
        if (entityMapInfo.name.toUpperCase().contains("EnemyCyborgBikeFatGuy".toUpperCase())) {
            return new EnemyBikeFatGuy(entityMapInfo, 1);
        }
        return entityMapInfo.name.toUpperCase().contains("EnemyCyborgBikeSmallGuy".toUpperCase()) ? new EnemyBikeSmallGuy(entityMapInfo, 1) : entity;
    }

    /**
     * Routes on a case-insensitive "Cyborg" anywhere in the name, so such a name goes only to the
     * cyborg table, even if it would also fit a basic pattern. For example, "enemyCyborgKnifeMan"
     * builds EnemyKnifeMan with 1, while "enemyKnifeMan" builds it with 2.
     */
    private Entity getHumanEnemy(EntityMapInfo entityMapInfo, Entity entity) {
        return entityMapInfo.name.toUpperCase().contains("Cyborg".toUpperCase()) ? getCyborgHumanEnemy(entityMapInfo, entity) : getBasicHumanEnemy(entityMapInfo, entity);
    }

    /**
     * Replaces a static decoration polygon with a DecorationPolygonMoving. The new object copies
     * the old one's geometry, bounds, parallax and rotation, then sets its rotation sweep and path
     * movement from the attributes. It takes the old one's slot in allEntities and its name in
     * decorationsByName, and create() runs last, after every setting is applied. Numeric
     * attributes go through Float.parseFloat and Integer.parseInt, so a non-numeric value throws
     * NumberFormatException out of this method.
     */
    private void loadMovingDecoPoly(PolygonMap polygonMap, DecorationPolygon decorationPolygon) {
        String startAngle = decorationPolygon.entityMapInfo.attributes.getOrDefault("startAngle", "0");
        String destinationAngle = decorationPolygon.entityMapInfo.attributes.getOrDefault("destinationAngle", "360");
        // angularVelocity has no default. When the key is absent, Float.parseFloat below receives
        // null and throws NullPointerException, so a moving polygon needs this key even when
        // rotationType is omitted.
        String angularVelocity = decorationPolygon.entityMapInfo.attributes.get("angularVelocity");
        // rotationType may stay null. That case zeroes the sweep further down, after the sweep has
        // first been set from the attributes.
        String rotationType = decorationPolygon.entityMapInfo.attributes.get("rotationType");
        String speed = decorationPolygon.entityMapInfo.attributes.getOrDefault("speed", "0");
        String pathType = decorationPolygon.entityMapInfo.attributes.getOrDefault("pathType", "loop");
        String stopTimer = decorationPolygon.entityMapInfo.attributes.getOrDefault("stopTimer", "0");
        // stopDivisions divides the sweep into equal steps for angleInterval below. The default
        // "1" keeps a single step covering the whole sweep.
        String stopDivisions = decorationPolygon.entityMapInfo.attributes.getOrDefault("stopDivisions", "1");
        DecorationPolygonMoving decorationPolygonMoving = new DecorationPolygonMoving(decorationPolygon.entityMapInfo);
        decorationPolygonMoving.name = decorationPolygon.name;
        Point position = decorationPolygon.position;
        // The moving polygon shares the same Point object as the static one. initialPosition
        // instead receives copies of the coordinates, so it does not share that reference.
        decorationPolygonMoving.position = position;
        Point initialPosition = decorationPolygonMoving.initialPosition;
        initialPosition.x = position.x;
        initialPosition.y = position.y;
        decorationPolygonMoving.setLastPosition(position.x, position.y);
        decorationPolygonMoving.bounds = decorationPolygon.bounds;
        decorationPolygonMoving.faces = decorationPolygon.faces;
        decorationPolygonMoving.parallaxFactor = decorationPolygon.parallaxFactor;
        decorationPolygonMoving.rotation = decorationPolygon.rotation;
        // Only the exact lower-case string "true" locks an axis; values such as "True" or "1"
        // leave it unlocked. dontRotateWithParent works by presence alone, whatever its value.
        decorationPolygonMoving.lockedX = (decorationPolygon.entityMapInfo.attributes.getOrDefault("lockX", "false")).equals("true");
        if (decorationPolygon.entityMapInfo.attributes.containsKey("dontRotateWithParent")) {
            decorationPolygonMoving.lockRotation = true;
        }
        decorationPolygonMoving.lockedY = (decorationPolygon.entityMapInfo.attributes.getOrDefault("lockY", "false")).equals("true");
        decorationPolygonMoving.left = decorationPolygon.left;
        decorationPolygonMoving.right = decorationPolygon.right;
        decorationPolygonMoving.bottom = decorationPolygon.bottom;
        decorationPolygonMoving.top = decorationPolygon.top;
        // the static polygon is replaced by its moving counterpart
        polygonMap.allEntities.remove(decorationPolygon);
        polygonMap.allEntities.add(decorationPolygonMoving);
        PolygonMap.decorationsByName.put(decorationPolygonMoving.name, decorationPolygonMoving);
        // The parent name is read from the attributes only after the moving polygon is listed and
        // named, before any movement parameters are set.
        decorationPolygonMoving.setParentName(decorationPolygon.entityMapInfo.attributes);
        // With the default attributes the sweep runs from 0 to 360. The sweep must be set before
        // the rotation timer and angleInterval, because the interval below reads the values this
        // call stores.
        decorationPolygonMoving.setSweepParameters(Float.parseFloat(startAngle), Float.parseFloat(destinationAngle), Float.parseFloat(angularVelocity));
        decorationPolygonMoving.startRotationTimer(Integer.parseInt(stopTimer));
        // Divides the distance between the stored angleLimit and startAngle by stopDivisions. For
        // example, a stored start of 0 and limit of 360 with stopDivisions 4 gives 90. Because the
        // dividend is a float, stopDivisions 0 yields Infinity, or NaN for a zero sweep, instead
        // of throwing. The interval is computed before a missing rotationType zeroes the sweep, so
        // it keeps the value from the attributes.
        decorationPolygonMoving.angleInterval = (float) Math.abs(decorationPolygonMoving.angleLimit - decorationPolygonMoving.startAngle) / Integer.parseInt(stopDivisions);
        decorationPolygonMoving.setMovementSpeed(Float.parseFloat(speed));
        // "pingPong" gives move mode 1, "once" and "stopOnEdge" give 2, and "resetOnEnd" gives 3,
        // all ignoring case. The default "loop", or any unlisted value, leaves whatever mode
        // DecorationPolygonMoving started with.
        if (pathType.equalsIgnoreCase("pingPong")) {
            decorationPolygonMoving.setMoveMode(1);
        } else if (pathType.equalsIgnoreCase("resetOnEnd")) {
            decorationPolygonMoving.setMoveMode(3);
        } else if (pathType.equalsIgnoreCase("once") || pathType.equalsIgnoreCase("stopOnEdge")) {
            decorationPolygonMoving.setMoveMode(2);
        }
        // "pingPong" gives rotation mode 1, "once" 2, "loop" 3 and "path" 4, ignoring case. Any
        // other non-null value leaves the rotation mode unchanged and keeps the sweep from the
        // attributes.
        if (rotationType != null) {
            if (rotationType.equalsIgnoreCase("once")) {
                decorationPolygonMoving.setRotationMode(2);
            } else if (rotationType.equalsIgnoreCase("pingPong")) {
                decorationPolygonMoving.setRotationMode(1);
            } else if (rotationType.equalsIgnoreCase("loop")) {
                decorationPolygonMoving.setRotationMode(3);
            } else if (rotationType.equalsIgnoreCase("path")) {
                decorationPolygonMoving.setRotationMode(4);
            }
        } else {
            // Without a rotationType the sweep is reset to zero start, limit and velocity,
            // overriding the values set from the attributes above.
            decorationPolygonMoving.setSweepParameters(0.0f, 0.0f, 0.0f);
        }
        PolygonMap.decorationsByName.put(decorationPolygonMoving.name, decorationPolygonMoving);
        // create() runs only after the polygon is listed, named and fully configured, so it sees
        // every setting made above.
        decorationPolygonMoving.create();
    }

    /**
     * Handles map entries that are not game objects; str is the entry's type tag and must be
     * non-null, because it is upper-cased. Tests run in a fixed order and each handling branch
     * returns, so apart from the testConvex diagnostic an entry is handled at most once. Camera
     * bounds are ignored, PATH entries become PathWays, camera nodes and rects go to
     * CameraController, names with "Switch" become switches, sound and music nodes join
     * allEntities, and cinematic nodes go to CinematicManager. Anything else is dropped.
     */
    @Override // com.taltavik.gamemanager.PolygonMapEntityCreator
    public void createCustomObject(PolygonMap polygonMap, DictionaryKeyValue<String, String> dictionaryKeyValue, String str) {
        EntityMapInfo entityMapInfo = new EntityMapInfo();
        entityMapInfo.loadSimple(polygonMap, dictionaryKeyValue);
        String upperCase = entityMapInfo.name.toUpperCase();
        String name = entityMapInfo.name;
        if (upperCase.contains("cameraBound".toUpperCase())) {
            return;
        }
        if (upperCase.contains("testConvex".toUpperCase())) {
            // Diagnostic only. It prints the convex hull built from the vertices and edges values,
            // then falls through to the remaining tests instead of returning.
            Utility.printPoints(Utility.convexHull(Utility.parseFloatMatrix(Utility.splitKeepEmpty(dictionaryKeyValue.get("vertices"), "),(")), Utility.parseFloatMatrix(Utility.splitKeepEmpty(dictionaryKeyValue.get("edges"), "),("))));
        }
        // This test uses the type tag, not the name, and it runs before the camera and switch
        // tests. The path is stored in pathWays under the entry name.
        if (str.toUpperCase().equals("PATH")) {
            polygonMap.pathWays.put(name, new PathWay(dictionaryKeyValue));
            return;
        }
        if (upperCase.contains("levelAnimation".toUpperCase())) {
            // The scale is parsed and the result discarded. A levelAnimation entry creates nothing
            // else and returns before the type tests below.
            Utility.parseFloatArray(dictionaryKeyValue.get("scale"));
            return;
        }
        // For CAMNODE entries the name picks the kind: TeleportNode first, then LevelSelectNode,
        // otherwise a plain camera node. Each receives the parsed position and the raw dictionary.
        if (entityMapInfo.type.equalsIgnoreCase("CAMNODE")) {
            if (upperCase.contains("TeleportNode".toUpperCase())) {
                CameraController.addTeleportNode(entityMapInfo.position, dictionaryKeyValue);
                return;
            } else if (upperCase.contains("LevelSelectNode".toUpperCase())) {
                CameraController.addLevelSelectNode(entityMapInfo.position, dictionaryKeyValue);
                return;
            } else {
                CameraController.addCamNode(entityMapInfo.position, dictionaryKeyValue);
                return;
            }
        } else if (entityMapInfo.type.equalsIgnoreCase("CAMRECT")) {
            CameraController.addCameraRect(entityMapInfo.position, dictionaryKeyValue);
            return;
        } else if (upperCase.contains("Switch".toUpperCase())) {
            // "Switch" is tested only after the CAMNODE and CAMRECT types. A camera entry whose
            // name contains "Switch" therefore stays a camera entry.
            createSwitch(polygonMap, entityMapInfo);
            return;
        } else if (Utility.equalsIgnoreCase(str, "soundNode")) {
            // Sound and music nodes are added under their names, so they can be found through
            // decorationsByName, but they are not put into gameObjects.
            addElementEntityList(polygonMap, new SoundNode(entityMapInfo), name);
            return;
        } else if (Utility.equalsIgnoreCase(str, "musicNode")) {
            addElementEntityList(polygonMap, new MusicNode(entityMapInfo), name);
            return;
        } else if (str.equalsIgnoreCase("cinematicNode") || upperCase.contains("Animation_Node".toUpperCase()) || upperCase.contains("Cinematic_Node".toUpperCase())) {
            Cinematic cinematic = new Cinematic(name, entityMapInfo.position, entityMapInfo.bounds, entityMapInfo.attributes, polygonMap, entityMapInfo);
            CinematicManager.register(cinematic);
            PolygonMap.decorationsByName.put(name, cinematic);
            return;
        } else {
            return;
        }
    }

    /**
     * The type tag is compared with case-sensitive equals against the upper-cased constant. Only
     * "GUI_BUTTON_ANIMATED" in exactly that case selects loadSpineAttachment; every other tag,
     * including the mixed-case spelling, is parsed with loadSimple.
     */
    @Override // com.taltavik.gamemanager.PolygonMapEntityCreator
    public void createGUIEntity(PolygonMap polygonMap, DictionaryKeyValue<String, String> dictionaryKeyValue, String str) {
        EntityMapInfo entityMapInfo = new EntityMapInfo();
        if (str.equals("GUI_Button_Animated".toUpperCase())) {
            entityMapInfo.loadSpineAttachment(polygonMap, dictionaryKeyValue);
        } else {
            entityMapInfo.loadSimple(polygonMap, dictionaryKeyValue);
        }
    }

    /**
     * Parses the raw dictionary, then drops entries flagged lowEndDevice when low-end mode is on.
     * Everything else goes to the private overload, which builds the object through getGameObject
     * and registers it.
     */
    @Override // com.taltavik.gamemanager.PolygonMapEntityCreator
    public void createGameObject(PolygonMap polygonMap, DictionaryKeyValue<String, String> dictionaryKeyValue) {
        EntityMapInfo entityMapInfo = new EntityMapInfo();
        entityMapInfo.loadSimple(polygonMap, dictionaryKeyValue);
        if (LowEndDeviceConfigManager.lowEndEnabled && entityMapInfo.lowEndDevice) {
            return;
        }
        createGameObject(polygonMap, entityMapInfo);
    }

    /**
     * Builds the same raw dictionary a map entry would carry and sends it through the public
     * createGameObject, so runtime objects pass the same low-end filter and the same name
     * dispatch. Bounds are fixed at -30 to 30 on both axes, and the third position value is 15.
     * Example: x = 100 and y = 50 give the position "(100.0,50.0,15)", since Java prints a float
     * with at least one decimal.
     */
    public void createGameObjectOnRuntime(PolygonMap polygonMap, String str, float x, float y) {
        String positionString = x + "," + y + ",15";
        DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
        dictionaryKeyValue.put("name", str);
        dictionaryKeyValue.put("rotation", "(0,0,0");
        dictionaryKeyValue.put("bounds", "(-30,-30,30,30)");
        dictionaryKeyValue.put("scale", "(1,1,1");
        // For a .csv name, every key and value of the loaded config map is joined as "key=value;"
        // and the trailing semicolon is cut. For example, hp=3 and speed=2 give "hp=3;speed=2", in
        // the iterator's order. The map needs at least one entry, because substring(0, -1) on an
        // empty string throws StringIndexOutOfBoundsException. The name stays the file path, so
        // getGameObject matches against the path text.
        if (str.endsWith(".csv")) {
            String attributes = "";
            DictionaryKeyValue configMap = LoadResources.loadConfigMap(str);
            Iterator keyIterator = configMap.keyIterator();
            while (keyIterator.moveNext()) {
                attributes = attributes + (String) keyIterator.getCurrent() + "=" + (String) configMap.get((String) keyIterator.getCurrent()) + ";";
            }
            dictionaryKeyValue.put("attributes", attributes.substring(0, attributes.length() - 1));
        } else {
            dictionaryKeyValue.put("attributes", "");
        }
        dictionaryKeyValue.put("position", "(" + positionString + ")");
        dictionaryKeyValue.put("type", "gameObject");
        createGameObject(polygonMap, dictionaryKeyValue);
    }

    /**
     * Chooses and builds the object for a parsed entry by case-insensitive containment tests on
     * its name, where the first match wins. There are three outcomes. A new entity comes back for
     * the caller to register. Null comes back for kinds this method registers itself: player, wave
     * manager, wave, spawn point, switch, parachute and object spawner. Null also comes back for
     * entries that are skipped, such as wave counters, low-end exclusions and unrecognised names.
     */
    public Entity getGameObject(PolygonMap polygonMap, EntityMapInfo entityMapInfo) {
        if (entityMapInfo.name.toUpperCase().contains("EmptyObject".toUpperCase())) {
            return new EmptyObject(entityMapInfo);
        }
        if (entityMapInfo.name.toUpperCase().contains("BulletSpawner".toUpperCase())) {
            return new BulletSpawner(entityMapInfo);
        }
        if (entityMapInfo.name.toUpperCase().contains("SpawnPointPlayer".toUpperCase())) {
            return new SafePoint(entityMapInfo);
        }
        if (entityMapInfo.name.toUpperCase().contains("CustomAnimStrikeTarget".toUpperCase())) {
            return new CustomAnimStrikeTarget(entityMapInfo);
        }
        if (entityMapInfo.name.toUpperCase().contains("CustomVFX".toUpperCase())) {
            return new CustomVFX(entityMapInfo);
        }
        // DamagingObject is tested before "Enemy". A name such as "EnemyDamagingObject" therefore
        // builds EnemyDamagingObject instead of going to createEnemyObject.
        if (entityMapInfo.name.toUpperCase().contains("DamagingObject".toUpperCase())) {
            return new EnemyDamagingObject(entityMapInfo);
        }
        // StopPlayer is tested before the player branch below, which would otherwise claim every
        // name containing it, because "StopPlayer" contains "player" and not "spawnPoint".
        if (entityMapInfo.name.toUpperCase().contains("StopPlayer".toUpperCase())) {
            return new StopPlayerObject(entityMapInfo);
        }
        // Every remaining name containing "Enemy" is handed to createEnemyObject and returns from
        // here, so no later test in this method ever sees such a name. A non-null result has
        // already had create() called and been added to polygonMap.enemies.
        if (entityMapInfo.name.toUpperCase().contains("Enemy".toUpperCase())) {
            return createEnemyObject(polygonMap, entityMapInfo);
        }
        // Names containing "SpawnPointPlayer" returned above. A name with both "player" and
        // "spawnPoint" in some other arrangement, such as "PlayerSpawnPoint", skips this branch
        // and is also refused by the SpawnPoint test further down.
        if (entityMapInfo.name.toUpperCase().contains("player".toUpperCase()) && !entityMapInfo.name.toUpperCase().contains("spawnPoint".toUpperCase())) {
            Debug.logInfo("player found");
            if (entityMapInfo.name.toUpperCase().contains("HelicopterMachineGun".toUpperCase())) {
                Debug.logInfo("player Aircraft");
                // The facing passed to the aircraft is Utility.sign of the entry's x scale. Its
                // bullets use damage 1 with the helicopter bullet state and impact effect.
                int direction = Utility.sign(entityMapInfo.scale[0]);
                BulletData bulletData = new BulletData();
                bulletData.damage = 1.0f;
                bulletData.bulletState = Constants.BulletState.PLAYER_HELICOPTER;
                bulletData.impactVFX = AdditiveVFX.HELICOPTER_1_IMPACT;
                ViewGameplay.player = new PlayerAircraft(41, direction, bulletData, true);
            } else {
                ViewGameplay.player = new Player(entityMapInfo);
            }
            // The static ViewGameplay.player is replaced on each player entry. Its setup runs in a
            // fixed order: create, reset, apply the map info, set the draw order, then register in
            // both lists by name. Null is returned because registration is already done.
            ViewGameplay.player.create();
            ViewGameplay.player.reset();
            ViewGameplay.player.applyMapInfo(entityMapInfo, true);
            ViewGameplay.player.initDrawOrder();
            addtoEntityAndCollisionList(polygonMap, ViewGameplay.player, entityMapInfo.name);
            return null;
        } else if (entityMapInfo.name.toUpperCase().contains("Wave_Manager".toUpperCase())) {
            // The wave manager is created here, added to allEntities under its name and to
            // gameObjects directly. Returning null keeps the caller from adding it a second time.
            WaveManager waveManager = new WaveManager(entityMapInfo);
            waveManager.create();
            addElementEntityList(polygonMap, waveManager, entityMapInfo.name);
            polygonMap.gameObjects.add(waveManager);
            return null;
        } else if (entityMapInfo.name.toUpperCase().contains("AdditiveObjectManager".toUpperCase())) {
            return new AdditiveObjectManager(entityMapInfo);
        } else {
            if (entityMapInfo.name.toUpperCase().contains("FormationAttack".toUpperCase())) {
                // FormationAttack is not built at all while low-end mode is on.
                if (LowEndDeviceConfigManager.lowEndEnabled) {
                    return null;
                }
                return new FormationAttack(entityMapInfo);
            } else if (entityMapInfo.name.toUpperCase().contains("GlobalObject".toUpperCase())) {
                return new GlobalObject(entityMapInfo);
            } else {
                if (entityMapInfo.name.toUpperCase().contains("laserNode".toUpperCase())) {
                    // In low-end mode, laser nodes are dropped only when a current level exists
                    // and its id is 5 or more. For example, a level with id 4 still gets them and
                    // id 5 does not. With no current level, or outside low-end mode, the node is
                    // built.
                    if (LowEndDeviceConfigManager.lowEndEnabled && LevelInfo.getCurrentLevel() != null && LevelInfo.getCurrentLevel().getLevelId() >= 5) {
                        return null;
                    }
                    return new LaserNode(entityMapInfo);
                } else if (entityMapInfo.name.toUpperCase().contains("directionPointer".toUpperCase())) {
                    return new DirectionPointer(entityMapInfo);
                } else {
                    // Wave counters return null before the broader "wave" test, which their names
                    // also satisfy, so they never become Wave objects.
                    if (entityMapInfo.name.toUpperCase().contains("waveCounter".toUpperCase())) {
                        return null;
                    }
                    if (entityMapInfo.name.toUpperCase().contains("wave".toUpperCase())) {
                        // Waves are stored only in the static wavesByName and decorationsByName
                        // tables. They are not added to allEntities or gameObjects.
                        Wave wave = new Wave(entityMapInfo);
                        PolygonMap.wavesByName.put(entityMapInfo.name, wave);
                        PolygonMap.decorationsByName.put(entityMapInfo.name, wave);
                        return null;
                    } else if (entityMapInfo.name.toUpperCase().contains("SpawnPoint".toUpperCase()) && !entityMapInfo.name.toUpperCase().contains("player".toUpperCase())) {
                        // Spawn points whose names also contain "player" are excluded.
                        // Wave-manager spawn points go into allEntities under their names and into
                        // the static globalGameObjectsByName table, but not into gameObjects.
                        WaveManagerSpawnPoint waveManagerSpawnPoint = new WaveManagerSpawnPoint(entityMapInfo);
                        addElementEntityList(polygonMap, waveManagerSpawnPoint, entityMapInfo.name);
                        PolygonMap.globalGameObjectsByName.put(entityMapInfo.name, waveManagerSpawnPoint);
                        return null;
                    } else if (entityMapInfo.name.toUpperCase().contains("Hostage".toUpperCase())) {
                        return new Hostage(entityMapInfo);
                    } else {
                        // Power-up names are recognised by PowerUps.isPowerUpName rather than by a
                        // substring test here, and that check runs before any platform test.
                        if (PowerUps.isPowerUpName(entityMapInfo.name)) {
                            return new PowerUps(entityMapInfo);
                        }
                        // Each platform gets the entry name set on the object. Most platforms also
                        // receive the attribute table through setParentName, but collapsing and
                        // descending platforms do not.
                        if (entityMapInfo.name.toUpperCase().contains("CollapsingPlatform".toUpperCase())) {
                            PlatformCollapsing platformCollapsing = new PlatformCollapsing(entityMapInfo);
                            platformCollapsing.name = entityMapInfo.name;
                            return platformCollapsing;
                        } else if (entityMapInfo.name.toUpperCase().contains("PlatformInOut".toUpperCase())) {
                            PlatformInOut platformInOut = new PlatformInOut(entityMapInfo);
                            platformInOut.setParentName(entityMapInfo.attributes);
                            platformInOut.name = entityMapInfo.name;
                            return platformInOut;
                        } else if (entityMapInfo.name.toUpperCase().contains("ParachutePlatformPathFollowing".toUpperCase())) {
                            // The Parachute and Raft variants are tested before the plain
                            // PlatformPathFollowing name, which both contain. Parachute passes 1,
                            // Raft passes 3 and the plain name passes 2.
                            PlatformPathFollowing platformPathFollowing = new PlatformPathFollowing(entityMapInfo, 1);
                            platformPathFollowing.setParentName(entityMapInfo.attributes);
                            platformPathFollowing.name = entityMapInfo.name;
                            return platformPathFollowing;
                        } else if (entityMapInfo.name.toUpperCase().contains("RaftPlatformPathFollowing".toUpperCase())) {
                            PlatformPathFollowing platformPathFollowing = new PlatformPathFollowing(entityMapInfo, 3);
                            platformPathFollowing.setParentName(entityMapInfo.attributes);
                            platformPathFollowing.name = entityMapInfo.name;
                            return platformPathFollowing;
                        } else if (entityMapInfo.name.toUpperCase().contains("PlatformPathFollowing".toUpperCase())) {
                            PlatformPathFollowing platformPathFollowing = new PlatformPathFollowing(entityMapInfo, 2);
                            platformPathFollowing.setParentName(entityMapInfo.attributes);
                            platformPathFollowing.name = entityMapInfo.name;
                            return platformPathFollowing;
                        } else if (entityMapInfo.name.toUpperCase().contains("PlatformLift".toUpperCase())) {
                            PlatformLift platformLift = new PlatformLift(entityMapInfo);
                            platformLift.setParentName(entityMapInfo.attributes);
                            platformLift.name = entityMapInfo.name;
                            return platformLift;
                        } else if (entityMapInfo.name.toUpperCase().contains("SimpleObject".toUpperCase())) {
                            return new SimpleObject(entityMapInfo);
                        } else {
                            // Both the spelling "cableCartPlatform" and the spelling
                            // "cableCartPlatorm" build a cable cart. Its name is set before
                            // setParentName runs.
                            if (entityMapInfo.name.toUpperCase().contains("cableCartPlatform".toUpperCase()) || entityMapInfo.name.toUpperCase().contains("cableCartPlatorm".toUpperCase())) {
                                PlatformCableCart platformCableCart = new PlatformCableCart(entityMapInfo);
                                platformCableCart.name = entityMapInfo.name;
                                platformCableCart.setParentName(entityMapInfo.attributes);
                                return platformCableCart;
                            } else if (entityMapInfo.name.toUpperCase().contains("DescendingPlatform".toUpperCase())) {
                                PlatformDescending platformDescending = new PlatformDescending(entityMapInfo);
                                platformDescending.name = entityMapInfo.name;
                                return platformDescending;
                            } else if (entityMapInfo.name.toUpperCase().contains("PlatformEnemySpikes".toUpperCase())) {
                                // Uses variant 0 and the same pathType mapping as the sawblades:
                                // "pingPong" gives 1, "once" gives 2, and anything else leaves the
                                // constructor's mode. setParentName runs after the path mode is
                                // set.
                                PlatformEnemySpikes platformEnemySpikes = new PlatformEnemySpikes(entityMapInfo, 0);
                                platformEnemySpikes.name = entityMapInfo.name;
                                String str = entityMapInfo.attributes.getOrDefault("pathType", "loop");
                                if (str.equalsIgnoreCase("pingPong")) {
                                    platformEnemySpikes.setPathMode(1);
                                } else if (str.equalsIgnoreCase("once")) {
                                    platformEnemySpikes.setPathMode(2);
                                }
                                platformEnemySpikes.setParentName(entityMapInfo.attributes);
                                return platformEnemySpikes;
                            } else if (entityMapInfo.name.toUpperCase().contains("CameraObject".toUpperCase())) {
                                return new CameraObject(entityMapInfo);
                            } else {
                                if (entityMapInfo.name.toUpperCase().contains("HoverBoard".toUpperCase())) {
                                    return new HoverBoard(entityMapInfo);
                                }
                                if (entityMapInfo.name.toUpperCase().contains("HelpText".toUpperCase())) {
                                    return new HelpText(entityMapInfo);
                                }
                                if (entityMapInfo.name.toUpperCase().contains("SniperMarkerCreator".toUpperCase())) {
                                    return new SniperMarkerCreator(entityMapInfo);
                                }
                                if (entityMapInfo.name.toUpperCase().contains("SniperMarkerSingle".toUpperCase())) {
                                    return new SniperMarker(2, entityMapInfo);
                                }
                                if (entityMapInfo.name.toUpperCase().contains("RewardBasket".toUpperCase())) {
                                    return new RewardBasket(113, entityMapInfo);
                                }
                                if (entityMapInfo.name.toUpperCase().contains("ExplosiveObject".toUpperCase())) {
                                    return new ExplosiveObject(421, entityMapInfo);
                                }
                                if (entityMapInfo.name.toUpperCase().contains("DecorationTruck".toUpperCase())) {
                                    return new DecorationTruck(entityMapInfo);
                                }
                                // Names containing "Switch" that reach this point go through
                                // createSwitch, which registers them itself; null tells the caller
                                // not to add the switch again.
                                if (entityMapInfo.name.toUpperCase().contains("Switch".toUpperCase())) {
                                    createSwitch(polygonMap, entityMapInfo);
                                    return null;
                                }
                                if (entityMapInfo.name.toUpperCase().contains("CameraAutoScroll".toUpperCase())) {
                                    return new CameraAutoScroll(entityMapInfo);
                                }
                                if (entityMapInfo.name.toUpperCase().contains("BubbleGenerator".toUpperCase())) {
                                    return new BubbleGenerator(entityMapInfo);
                                }
                                // Parachutes join allEntities under their name and gameObjects
                                // directly. Object spawners join both lists with no name entry.
                                // Both return null so the caller does not register them again. A
                                // name containing "ParachutePlatformPathFollowing" never reaches
                                // this test, because the platform test above has already returned.
                                if (entityMapInfo.name.toUpperCase().contains("parachute".toUpperCase())) {
                                    Parachute parachute = new Parachute(entityMapInfo);
                                    addElementEntityList(polygonMap, parachute, entityMapInfo.name);
                                    polygonMap.gameObjects.add(parachute);
                                    return null;
                                } else if (entityMapInfo.name.toUpperCase().contains("ObjectSpawner".toUpperCase())) {
                                    ObjectSpawner objectSpawner = new ObjectSpawner(entityMapInfo);
                                    polygonMap.allEntities.add(objectSpawner);
                                    polygonMap.gameObjects.add(objectSpawner);
                                    return null;
                                } else if (entityMapInfo.name.toUpperCase().contains("TutorialPanel".toUpperCase())) {
                                    return new TutorialPanel(entityMapInfo);
                                } else {
                                    // A name that matched none of the tests produces nothing, and
                                    // the caller then registers nothing.
                                    return null;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Colliders get no extra handling from this creator; the callback body is empty.
     */
    @Override // com.taltavik.gamemanager.PolygonMapEntityCreator
    public void onColliderCreatedEvent(CollisionPoly collisionPoly, DictionaryKeyValue<String, String> dictionaryKeyValue) {
    }

    /**
     * Only DecorationPolygon entities whose subType attribute equals "moving", ignoring case, are
     * converted; every other entity passes through untouched. The conversion removes the polygon
     * from allEntities, so after this call the entity passed in is no longer listed there.
     */
    @Override // com.taltavik.gamemanager.PolygonMapEntityCreator
    public void onEntityCreatedEvent(PolygonMap polygonMap, Entity entity) {
        if (entity instanceof DecorationPolygon) {
            DecorationPolygon decorationPolygon = (DecorationPolygon) entity;
            String subType = decorationPolygon.entityMapInfo.attributes.get("subType");
            if (subType != null && subType.equalsIgnoreCase("moving")) {
                loadMovingDecoPoly(polygonMap, decorationPolygon);
            }
        }
    }

    /**
     * Leaves gameView null; only the one-argument constructor sets it.
     */
    public EntityCreatorAlphaGuns2() {
    }

    /**
     * Registers whatever getGameObject returns. Null means the object was skipped or has already
     * registered itself, so nothing more happens. Exceptions thrown while registering are printed
     * instead of propagated. The try block does not cover getGameObject, so an exception thrown
     * while building still reaches the caller.
     */
    private void createGameObject(PolygonMap polygonMap, EntityMapInfo entityMapInfo) {
        Entity gameObject = getGameObject(polygonMap, entityMapInfo);
        if (gameObject == null) {
            return;
        }
        try {
            // objects that belong to a wave are only registered by name here
            if (gameObject.entityMapInfo.attributes.containsKey("parentWave")) {
                PolygonMap.decorationsByName.put(gameObject.entityMapInfo.name, gameObject);
                // gameObjectsByName receives the entity's gameObject field, not the entity itself,
                // while decorationsByName above receives the entity.
                PolygonMap.gameObjectsByName.put(gameObject.entityMapInfo.name, gameObject.gameObject);
                return;
            }
            // Every other object goes through addToList. That puts it in the name table and
            // allEntities, and puts its gameObject into gameObjects when the entity has one.
            addToList(polygonMap, gameObject, entityMapInfo.name, entityMapInfo.attributes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
