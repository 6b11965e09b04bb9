/*
 * Resets the game's class-level state: deallocateAll calls one static release method on each
 * listed class, one after another in a fixed order. It takes no arguments, returns nothing and
 * reads no result back, so the only link between its lines is their sequence. A callee that
 * touches another class's statics sees them already released if that class's line ran earlier, and
 * still set if it runs later. No call sits in a try block, so an exception from any callee ends
 * the method at that line, and every class below it keeps its state.
 */
package com.taltavik.gamemanager;

import com.taltavik.GameMode;
import com.taltavik.gamemanager.camera.CamNode;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.CinematicManager;
import com.taltavik.gamemanager.cinematic.EntityTimeLineManager;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.controller.Controller;
import com.taltavik.gamemanager.spawnpoints.Respawner;
import com.taltavik.newgameproject.AdditiveObjectManager;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ComboManager;
import com.taltavik.newgameproject.CustomVFX;
import com.taltavik.newgameproject.DailyRewards;
import com.taltavik.newgameproject.DirectionPointer;
import com.taltavik.newgameproject.Disposal;
import com.taltavik.newgameproject.EnemyDamagingObject;
import com.taltavik.newgameproject.FireBurn;
import com.taltavik.newgameproject.FireVFX;
import com.taltavik.newgameproject.GUI.ViewLevelSelect;
import com.taltavik.newgameproject.ObjectSpawner;
import com.taltavik.newgameproject.Parachute;
import com.taltavik.newgameproject.PowerUps;
import com.taltavik.newgameproject.QuickShop;
import com.taltavik.newgameproject.SimpleObject;
import com.taltavik.newgameproject.Trail;
import com.taltavik.newgameproject.TutorialScene;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.WaveManager;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.enemybullets.AirTargetMissiles;
import com.taltavik.newgameproject.bullets.enemybullets.AriesBossBullet;
import com.taltavik.newgameproject.bullets.enemybullets.BazookaBullet;
import com.taltavik.newgameproject.bullets.enemybullets.BouncyBallBullet;
import com.taltavik.newgameproject.bullets.enemybullets.BugBossRoofBomb;
import com.taltavik.newgameproject.bullets.enemybullets.CannonBallBullet;
import com.taltavik.newgameproject.bullets.enemybullets.ChaserBullet;
import com.taltavik.newgameproject.bullets.enemybullets.EnergyWave;
import com.taltavik.newgameproject.bullets.enemybullets.GrenadeBullet;
import com.taltavik.newgameproject.bullets.enemybullets.HelicopterBombBullet;
import com.taltavik.newgameproject.bullets.enemybullets.KomodoAirBullet;
import com.taltavik.newgameproject.bullets.enemybullets.KomodoMissile;
import com.taltavik.newgameproject.bullets.enemybullets.LaserBullet;
import com.taltavik.newgameproject.bullets.enemybullets.MachineGunBullet;
import com.taltavik.newgameproject.bullets.enemybullets.MagneticBullets;
import com.taltavik.newgameproject.bullets.enemybullets.NinjaBossBullet;
import com.taltavik.newgameproject.bullets.enemybullets.RainingBullet;
import com.taltavik.newgameproject.bullets.enemybullets.RifleBullet;
import com.taltavik.newgameproject.bullets.enemybullets.RoundingBullet;
import com.taltavik.newgameproject.bullets.enemybullets.SagitarriusBossBullet;
import com.taltavik.newgameproject.bullets.enemybullets.ScorpioBossBullet;
import com.taltavik.newgameproject.bullets.enemybullets.ScorpioBossLaser;
import com.taltavik.newgameproject.bullets.enemybullets.SideCollidingBullet;
import com.taltavik.newgameproject.bullets.enemybullets.SniperMarkerMissile;
import com.taltavik.newgameproject.bullets.enemybullets.WallMachineBossLaser;
import com.taltavik.newgameproject.bullets.playerbullets.AirStrikeBomb;
import com.taltavik.newgameproject.bullets.playerbullets.AircraftMissile;
import com.taltavik.newgameproject.bullets.playerbullets.AlienGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.BouncyBullet;
import com.taltavik.newgameproject.bullets.playerbullets.Grenade;
import com.taltavik.newgameproject.bullets.playerbullets.HammerBullet;
import com.taltavik.newgameproject.bullets.playerbullets.HomingBullet;
import com.taltavik.newgameproject.bullets.playerbullets.Laser;
import com.taltavik.newgameproject.bullets.playerbullets.NuclearBlasterBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PistolBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlasmaGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerCustomBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerFireGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerHelicopterBomb;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerMachineGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerTankMachineGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.Rocket;
import com.taltavik.newgameproject.bullets.playerbullets.ShotGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.WeaponXBullet;
import com.taltavik.newgameproject.bullets.playerbullets.WideGunBullet;
import com.taltavik.newgameproject.enemies.EnemyChainSmasher;
import com.taltavik.newgameproject.enemies.EnemyFireTrap;
import com.taltavik.newgameproject.enemies.EnemyFlyingBot;
import com.taltavik.newgameproject.enemies.EnemyHelicopterDropBomb;
import com.taltavik.newgameproject.enemies.EnemyHelicopterMachineGun;
import com.taltavik.newgameproject.enemies.EnemyMotherBot;
import com.taltavik.newgameproject.enemies.EnemyRoboWithShield;
import com.taltavik.newgameproject.enemies.EnemyRunningBomb;
import com.taltavik.newgameproject.enemies.EnemySensorBombStand;
import com.taltavik.newgameproject.enemies.EnemySmallBugBotCrawler;
import com.taltavik.newgameproject.enemies.EnemySmallBugBotJump;
import com.taltavik.newgameproject.enemies.EnemyWallTurret;
import com.taltavik.newgameproject.enemies.SniperMarker;
import com.taltavik.newgameproject.enemies.SniperMarkerCreator;
import com.taltavik.newgameproject.enemies.TestEnemy;
import com.taltavik.newgameproject.enemies.WaterEnemy.EnemyElectrifiedJellyFish;
import com.taltavik.newgameproject.enemies.WaterEnemy.EnemySubmarineFirst;
import com.taltavik.newgameproject.enemies.WaterEnemy.EnemyWaterMines;
import com.taltavik.newgameproject.enemies.bosses.WallMachine.EnemyBossWallMachine;
import com.taltavik.newgameproject.enemies.bosses.WallMachine.FlyingObjectEnemy;
import com.taltavik.newgameproject.enemies.bosses.WallMachine.GunAndSpawner;
import com.taltavik.newgameproject.enemies.bosses.WallMachine.SpaceGrabberEnemy;
import com.taltavik.newgameproject.enemies.bosses.WallMachine.WallMachineWeakSpot;
import com.taltavik.newgameproject.enemies.bosses.giantRobo.EnemyBossGiantRobo;
import com.taltavik.newgameproject.enemies.bosses.giantRobo.GiantRoboStand;
import com.taltavik.newgameproject.enemies.bosses.komodo.EnemyBossKomodo;
import com.taltavik.newgameproject.enemies.bosses.wallCrawler.EnemyBossWallCrawler;
import com.taltavik.newgameproject.enemies.bosses.zodiac.AriesBoss.EnemyBossAries;
import com.taltavik.newgameproject.enemies.bosses.zodiac.GeminiBoss.EnemyBossGemini;
import com.taltavik.newgameproject.enemies.bosses.zodiac.SagittariusBoss.EnemyBossSagittarius;
import com.taltavik.newgameproject.enemies.bosses.zodiac.ScorpioBoss.EnemyBossScorpio;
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
import com.taltavik.newgameproject.enemies.semibosses.Crawler.CrawlerSpawnerBot;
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
import com.taltavik.newgameproject.enemies.trucksAndJeeps.EnemyCrashingJeeps.CrashingJeepFollowPlayer;
import com.taltavik.newgameproject.enemies.trucksAndJeeps.EnemyCrashingJeeps.EnemyCrashingJeep;
import com.taltavik.newgameproject.enemies.trucksAndJeeps.EnemyPoliceJeep;
import com.taltavik.newgameproject.enemies.trucksAndJeeps.EnemyTruck;
import com.taltavik.newgameproject.enemies.trucksAndJeeps.EnemyTruckArial;
import com.taltavik.newgameproject.enemies.trucksAndJeeps.EnemyTruckBikeStage;
import com.taltavik.newgameproject.enemies.trucksAndJeeps.EnemyTruckNormalRun;
import com.taltavik.newgameproject.enemies.trucksAndJeeps.EnemyTruckNormalStand;
import com.taltavik.newgameproject.hud.HUDHelpPrompts;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.hud.HUDPlayerInfo;
import com.taltavik.newgameproject.hud.HUDSlots;
import com.taltavik.newgameproject.laserNode.LaserBeam;
import com.taltavik.newgameproject.laserNode.LaserNode;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.menu.MessageNotificationOnGUIPurchase;
import com.taltavik.newgameproject.menu.ViewStory;
import com.taltavik.newgameproject.platforms.PlatformEnemySpikes;
import com.taltavik.newgameproject.player.AirStrikePlane;
import com.taltavik.newgameproject.player.ExplosiveObject;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.player.PlayerStateDie;
import com.taltavik.newgameproject.player.PlayerStateEmpty;
import com.taltavik.newgameproject.player.PlayerStateFall;
import com.taltavik.newgameproject.player.PlayerStateFlip;
import com.taltavik.newgameproject.player.PlayerStateHurt;
import com.taltavik.newgameproject.player.PlayerStateIdle;
import com.taltavik.newgameproject.player.PlayerStateJump;
import com.taltavik.newgameproject.player.PlayerStateLand;
import com.taltavik.newgameproject.player.PlayerStateLie;
import com.taltavik.newgameproject.player.PlayerStateMoveHoverBoard;
import com.taltavik.newgameproject.player.PlayerStateParachute;
import com.taltavik.newgameproject.player.PlayerStateRun;
import com.taltavik.newgameproject.player.PlayerStateSpawn;
import com.taltavik.newgameproject.player.PlayerStateStand;
import com.taltavik.newgameproject.player.PlayerStateStandLookDown;
import com.taltavik.newgameproject.player.PlayerStateStandLookUp;
import com.taltavik.newgameproject.player.PlayerStateSwitch;
import com.taltavik.newgameproject.player.PlayerStateVehicleEnter;
import com.taltavik.newgameproject.player.PlayerStateVehicleExit;
import com.taltavik.newgameproject.player.PlayerStateVictory;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.player.drone.ChaserDrone;
import com.taltavik.newgameproject.player.drone.HeavyDrone;
import com.taltavik.newgameproject.player.drone.MachineGunDrone;
import com.taltavik.newgameproject.player.guns.AlienGun;
import com.taltavik.newgameproject.player.guns.BouncyGun;
import com.taltavik.newgameproject.player.guns.FireGun;
import com.taltavik.newgameproject.player.guns.GrenadeLauncher;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.player.guns.HammerGun;
import com.taltavik.newgameproject.player.guns.HandGun1;
import com.taltavik.newgameproject.player.guns.HomingGun;
import com.taltavik.newgameproject.player.guns.LaserGun;
import com.taltavik.newgameproject.player.guns.MachineGun1;
import com.taltavik.newgameproject.player.guns.NuclearBlaster;
import com.taltavik.newgameproject.player.guns.PlasmaGun;
import com.taltavik.newgameproject.player.guns.RocketLauncher1;
import com.taltavik.newgameproject.player.guns.ShotGun1;
import com.taltavik.newgameproject.player.guns.SuperWideGun;
import com.taltavik.newgameproject.player.guns.ThunderGun;
import com.taltavik.newgameproject.player.guns.WeaponX;
import com.taltavik.newgameproject.player.guns.WideGun;
import com.taltavik.newgameproject.player.rides.PlayerAircraft;
import com.taltavik.newgameproject.player.rides.PlayerSubmarine;
import com.taltavik.newgameproject.player.rides.PlayerTank;
import com.taltavik.newgameproject.screenanimation.ScreenAnimImageRotate;
import com.taltavik.newgameproject.screens.DebugConfigView;
import com.taltavik.newgameproject.screens.ScreenAdjustControll;
import com.taltavik.newgameproject.screens.ScreenBossFight;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.screens.ScreenPause;
import com.taltavik.newgameproject.screens.ScreenSaveME;
import com.taltavik.newgameproject.screens.ScreenTutorial;
import com.taltavik.newgameproject.shop.PaymentManager;
import com.taltavik.newgameproject.views.CreditCategory;
import com.taltavik.newgameproject.views.CreditContent;
import com.taltavik.newgameproject.views.ViewCredits;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AtlasPacker;
import com.taltavik.platform.Model3D;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.KeyboardMapping;

/**
 * Central list of every class-level release call in the game, run in one fixed sequence from a
 * single entry point. A class that gains static state must get its own line here, or that state
 * survives this call. The classes name their release call differently (deallocateStatic,
 * _deallocateStatic, resetStatics, releaseAll...); each line uses the name its class declares.
 */
public class DeallocateStatic {
    /** Releases the static state held by the game's classes. */
    public static void deallocateAll() {
        // ViewLevelSelect runs first, ahead of the ordering the remaining lines follow. By that
        // ordering its class, com.taltavik.newgameproject.GUI.ViewLevelSelect, would fall between
        // FireVFX and the hud classes. Moving it there would make the camera, entity, bullet and
        // enemy releases run before it instead of after it.
        ViewLevelSelect.deallocateStatic();
        // Apart from ViewLevelSelect above and a few later lines (Trail, PistolBullet,
        // AdditiveObjectManager, BitmapCacher), the calls run in alphabetical order of fully
        // qualified class name, ignoring case. For example, camera.CameraController comes before
        // camera.CamNode because "camerac" sorts ahead of "camn". The whole gamemanager package
        // comes before com.taltavik.GameMode because "gamema" sorts ahead of "gamemo". Sorting a
        // new class by that key shows where its line belongs.
        CameraController.releaseAll();

        // The calls are bound by method name at compile time, and the classes use different names:
        // releaseAll here, resetStatics on CamNode, reset on Camera2D. Renaming any of these
        // methods means editing its line here, or this class stops compiling.
        CamNode.resetStatics();
        // Camera2D has no import. The same holds for ChildParentManager, Entity,
        // GameObjectManager, InvalidEntity and PolygonMap, so each resolves to a class in this
        // same package, com.taltavik.gamemanager. Moving any of them to another package needs an
        // import added here.
        Camera2D.reset();


        // These lines cover the gamemanager-level managers: parent links, cinematics, timelines,
        // collisions and controller state. All of them run before Entity and GameObjectManager,
        // and before every bullet, enemy and player line further down.
        ChildParentManager.clear();
        CinematicManager.releaseAll();
        EntityTimeLineManager.deallocateStatic();
        Collision.deallocateStatic();
        Controller.clearState();

        // Most classes below use this underscore-prefixed _deallocateStatic name. Entity's call
        // runs before every bullet, enemy, player and VFX line in the method. Any of those later
        // callees that still reads Entity's statics therefore finds them already released.
        Entity._deallocateStatic();

        // This call shares its name with the method it sits in, but it is qualified with
        // GameObjectManager. It therefore calls that class's own static method and does not
        // recurse into this one.
        GameObjectManager.deallocateAll();
        InvalidEntity._deallocateStatic();
        PolygonMap.releaseStaticResources();

        // The spawn-point respawner is cleared after the object manager and the polygon map.
        // GameMode, the only class here from the top-level com.taltavik package, is reset right
        // after it.
        Respawner.clearAll();
        GameMode.reset();


        // AdditiveVFX sorts ahead of the bullets package, so it comes well before CustomVFX,
        // FireVFX and VFX further down. The VFX-related calls are not grouped together, so
        // searching for the class name is the quickest way to find a given line.
        AdditiveVFX._deallocateStatic();

        // Bullet goes first, then 25 enemy bullet classes in alphabetical order, then 19 player
        // bullet classes in the same order. Each line in this block uses the _deallocateStatic
        // form. PistolBullet, a player bullet, is not in this run; it is released near the end of
        // the method, after the platform classes.
        Bullet._deallocateStatic();
        AirTargetMissiles._deallocateStatic();
        AriesBossBullet._deallocateStatic();
        BazookaBullet._deallocateStatic();
        BouncyBallBullet._deallocateStatic();
        BugBossRoofBomb._deallocateStatic();
        CannonBallBullet._deallocateStatic();
        ChaserBullet._deallocateStatic();
        EnergyWave._deallocateStatic();
        GrenadeBullet._deallocateStatic();
        HelicopterBombBullet._deallocateStatic();
        KomodoAirBullet._deallocateStatic();
        KomodoMissile._deallocateStatic();
        LaserBullet._deallocateStatic();
        MachineGunBullet._deallocateStatic();
        MagneticBullets._deallocateStatic();
        NinjaBossBullet._deallocateStatic();
        RainingBullet._deallocateStatic();
        RifleBullet._deallocateStatic();
        RoundingBullet._deallocateStatic();
        SagitarriusBossBullet._deallocateStatic();
        ScorpioBossBullet._deallocateStatic();
        ScorpioBossLaser._deallocateStatic();
        SideCollidingBullet._deallocateStatic();
        SniperMarkerMissile._deallocateStatic();
        WallMachineBossLaser._deallocateStatic();
        // The player bullets start here. AircraftMissile comes before AirStrikeBomb because the
        // ordering ignores case, so "airc" sorts ahead of "airs". A new bullet class with statics
        // fits into whichever of the two runs matches its package, enemybullets or playerbullets.
        AircraftMissile._deallocateStatic();
        AirStrikeBomb._deallocateStatic();
        AlienGunBullet._deallocateStatic();
        BouncyBullet._deallocateStatic();
        Grenade._deallocateStatic();
        HammerBullet._deallocateStatic();
        HomingBullet._deallocateStatic();
        Laser._deallocateStatic();
        NuclearBlasterBullet._deallocateStatic();
        PlasmaGunBullet._deallocateStatic();
        PlayerCustomBullet._deallocateStatic();
        PlayerFireGunBullet._deallocateStatic();
        PlayerHelicopterBomb._deallocateStatic();
        PlayerMachineGunBullet._deallocateStatic();
        PlayerTankMachineGunBullet._deallocateStatic();
        Rocket._deallocateStatic();
        ShotGunBullet._deallocateStatic();
        WeaponXBullet._deallocateStatic();
        WideGunBullet._deallocateStatic();

        // The classes from here to Disposal use their own method names (clearState, resetState,
        // disposeAll) alongside _deallocateStatic. Each line has to match the exact name its class
        // declares.
        ComboManager.clearState();
        CustomVFX._deallocateStatic();
        DailyRewards.resetState();

        DirectionPointer._deallocateStatic();
        // Disposal's disposeAll runs before every enemy line. If it reads enemy statics, they
        // still hold their values at this point.
        Disposal.disposeAll();

        // The enemy block runs to EnemyWaterMines and keeps the case-insensitive qualified-name
        // ordering. That is why the bosses subpackage comes first ("bosses" sorts ahead of
        // "EnemyChainSmasher"). Inside bosses, giantRobo, komodo, wallCrawler, WallMachine and
        // zodiac follow in that order, because "wallc" sorts ahead of "wallm".
        EnemyBossGiantRobo._deallocateStatic();
        // GiantRoboStand's method is spelled deallocateStatic, without the leading underscore its
        // neighbours use. Changing the call to the underscore form would not compile unless the
        // class also declares that name.
        GiantRoboStand.deallocateStatic();
        EnemyBossKomodo._deallocateStatic();
        EnemyBossWallCrawler._deallocateStatic();
        EnemyBossWallMachine._deallocateStatic();
        FlyingObjectEnemy._deallocateStatic();
        GunAndSpawner._deallocateStatic();
        SpaceGrabberEnemy._deallocateStatic();
        WallMachineWeakSpot._deallocateStatic();
        EnemyBossAries._deallocateStatic();
        EnemyBossGemini._deallocateStatic();
        EnemyBossSagittarius._deallocateStatic();
        EnemyBossScorpio._deallocateStatic();
        EnemyBossZodiac._deallocateStatic();
        // These are the classes sitting directly in the enemies package. They come after the
        // bosses and before the human subpackage, since "enemy..." sorts between "bosses" and
        // "human".
        EnemyChainSmasher._deallocateStatic();
        EnemyFireTrap._deallocateStatic();
        EnemyFlyingBot._deallocateStatic();
        EnemyHelicopterDropBomb._deallocateStatic();
        EnemyHelicopterMachineGun._deallocateStatic();
        EnemyMotherBot._deallocateStatic();
        EnemyRoboWithShield._deallocateStatic();
        EnemyRunningBomb._deallocateStatic();
        EnemySensorBombStand._deallocateStatic();
        EnemySmallBugBotCrawler._deallocateStatic();
        EnemySmallBugBotJump._deallocateStatic();
        EnemyWallTurret._deallocateStatic();
        // The human run has 24 classes. Seven of them (EnemyCannonTurret, EnemyMachineGunTurret,
        // the four Shield classes and EnemyWallHiddenShooter) have no Swimming or Jetpack
        // counterpart below.
        EnemyBazookaGunRunBigGuy._deallocateStatic();
        EnemyBazookaGunStandBigGuy._deallocateStatic();
        EnemyCannonTurret._deallocateStatic();
        EnemyChaserGunRunBigGuy._deallocateStatic();
        EnemyChaserGunRunFatGuy._deallocateStatic();
        EnemyChaserGunStandBigGuy._deallocateStatic();
        EnemyChaserGunStandFatGuy._deallocateStatic();
        EnemyGrenadeRun._deallocateStatic();
        EnemyGrenadeStand._deallocateStatic();
        EnemyHeavyGunRunBigGuy._deallocateStatic();
        EnemyHeavyGunRunFatGuy._deallocateStatic();
        EnemyHeavyGunRunSmallGuy._deallocateStatic();
        EnemyHeavyGunStandBigGuy._deallocateStatic();
        EnemyHeavyGunStandFatGuy._deallocateStatic();
        EnemyHeavyGunStandSmallGuy._deallocateStatic();
        EnemyKnifeMan._deallocateStatic();
        EnemyMachineGunTurret._deallocateStatic();
        EnemyPistolGunRunSmallGuy._deallocateStatic();
        EnemyPistolGunStandSmallGuy._deallocateStatic();
        EnemyShieldGunRunSmallGuy._deallocateStatic();
        EnemyShieldGunStandSmallGuy._deallocateStatic();
        EnemyShieldKnifeRunSmallGuy._deallocateStatic();
        EnemyShieldKnifeStandSmallGuy._deallocateStatic();
        EnemyWallHiddenShooter._deallocateStatic();
        // The 17 Swimming classes and the 17 Jetpack classes carry the same base names in the same
        // order, each matching one human class above. Swimming comes before Jetpack because the
        // package humanCommon sorts ahead of humanJetpack ("humanc" before "humanj").
        EnemyBazookaGunRunBigGuySwimming._deallocateStatic();
        EnemyBazookaGunStandBigGuySwimming._deallocateStatic();
        EnemyChaserGunRunBigGuySwimming._deallocateStatic();
        EnemyChaserGunRunFatGuySwimming._deallocateStatic();
        EnemyChaserGunStandBigGuySwimming._deallocateStatic();
        EnemyChaserGunStandFatGuySwimming._deallocateStatic();
        EnemyGrenadeRunSwimming._deallocateStatic();
        EnemyGrenadeStandSwimming._deallocateStatic();
        EnemyHeavyGunRunBigGuySwimming._deallocateStatic();
        EnemyHeavyGunRunFatGuySwimming._deallocateStatic();
        EnemyHeavyGunRunSmallGuySwimming._deallocateStatic();
        EnemyHeavyGunStandBigGuySwimming._deallocateStatic();
        EnemyHeavyGunStandFatGuySwimming._deallocateStatic();
        EnemyHeavyGunStandSmallGuySwimming._deallocateStatic();
        EnemyKnifeManSwimming._deallocateStatic();
        EnemyPistolGunRunSmallGuySwimming._deallocateStatic();
        EnemyPistolGunStandSmallGuySwimming._deallocateStatic();
        EnemyBazookaGunRunBigGuyJetpack._deallocateStatic();
        EnemyBazookaGunStandBigGuyJetpack._deallocateStatic();
        EnemyChaserGunRunBigGuyJetpack._deallocateStatic();
        EnemyChaserGunRunFatGuyJetpack._deallocateStatic();
        EnemyChaserGunStandBigGuyJetpack._deallocateStatic();
        EnemyChaserGunStandFatGuyJetpack._deallocateStatic();
        EnemyGrenadeRunJetpack._deallocateStatic();
        EnemyGrenadeStandJetpack._deallocateStatic();
        EnemyHeavyGunRunBigGuyJetpack._deallocateStatic();
        EnemyHeavyGunRunFatGuyJetpack._deallocateStatic();
        EnemyHeavyGunRunSmallGuyJetpack._deallocateStatic();
        EnemyHeavyGunStandBigGuyJetpack._deallocateStatic();
        EnemyHeavyGunStandFatGuyJetpack._deallocateStatic();
        EnemyHeavyGunStandSmallGuyJetpack._deallocateStatic();
        EnemyKnifeManJetpack._deallocateStatic();
        EnemyPistolGunRunSmallGuyJetpack._deallocateStatic();
        EnemyPistolGunStandSmallGuyJetpack._deallocateStatic();
        // The planes and semibosses subpackages follow. Within semibosses, the subpackages and the
        // classes placed directly in it are interleaved by name: antboss, arielAI, Crawler,
        // dancingBot, then EnemyMotherSpawner, EnemySemiBossBug and EnemySemiJumBoss, then
        // MotherTank and ninjarobo.
        EnemyPlaneShootBomb._deallocateStatic();
        EnemyPlaneSmasher._deallocateStatic();
        EnemySemiBossAnt._deallocateStatic();
        EnemySemiBossAerialAI._deallocateStatic();
        CrawlerSpawnerBot._deallocateStatic();
        EnemySemiBossCrawler._deallocateStatic();
        EnemySemiBossDancingBot._deallocateStatic();
        EnemyMotherSpawner._deallocateStatic();
        EnemySemiBossBug._deallocateStatic();
        EnemySemiJumBoss._deallocateStatic();
        EnemySemiBossMotherTank._deallocateStatic();
        EnemySemiBossNinjaRobo._deallocateStatic();
        // SniperMarker and SniperMarkerCreator are classes directly in the enemies package, yet
        // they sit here rather than with EnemyChainSmasher. Their names start with "sn", which
        // sorts after "semibosses" and before "tanks".
        SniperMarker._deallocateStatic();
        SniperMarkerCreator._deallocateStatic();
        EnemySimpleTank1._deallocateStatic();
        EnemySimpleTank2._deallocateStatic();
        EnemySimpleTank3._deallocateStatic();
        EnemySimpleTank4._deallocateStatic();
        EnemySimpleTank5._deallocateStatic();
        EnemySimpleTank6._deallocateStatic();
        // TestEnemy lands between the tanks and the trucksAndJeeps packages by the same rule: "te"
        // sorts after "ta" and before "tr".
        TestEnemy._deallocateStatic();
        EnemyArmyTruckRun._deallocateStatic();
        EnemyArmyTruckStand._deallocateStatic();
        // Like GiantRoboStand, this class declares deallocateStatic without an underscore. It sits
        // inside the EnemyCrashingJeeps subpackage, which sorts between EnemyArmyTruckStand and
        // EnemyPoliceJeep.
        CrashingJeepFollowPlayer.deallocateStatic();
        EnemyCrashingJeep._deallocateStatic();
        EnemyPoliceJeep._deallocateStatic();
        EnemyTruck._deallocateStatic();
        EnemyTruckArial._deallocateStatic();
        EnemyTruckBikeStage._deallocateStatic();
        EnemyTruckNormalRun._deallocateStatic();
        EnemyTruckNormalStand._deallocateStatic();
        EnemyElectrifiedJellyFish._deallocateStatic();
        EnemySubmarineFirst._deallocateStatic();
        EnemyWaterMines._deallocateStatic();

        // EnemyDamagingObject is not in the enemies package, but it still follows the whole enemy
        // block, because "enemies" sorts ahead of "enemydamagingobject" ('i' before 'y').
        EnemyDamagingObject._deallocateStatic();

        FireBurn._deallocateStatic();
        FireVFX._deallocateStatic();

        // The four HUD classes each use a different method name (deallocate, releaseAll, reset,
        // deallocateStatic), and they run in alphabetical order.
        HUDHelpPrompts.deallocate();
        HUDManager.releaseAll();
        HUDPlayerInfo.reset();
        HUDSlots.deallocateStatic();

        LaserBeam._deallocateStatic();
        LaserNode._deallocateStatic();

        // The menu package lines come next: ButtonSelector clears its selection, pending purchase
        // notifications are cleared, and ViewStory's statics are reset.
        ButtonSelector.clearSelected();

        MessageNotificationOnGUIPurchase.clearPending();
        ViewStory.resetStatics();

        // ObjectSpawner and Parachute are top-level newgameproject classes. PlatformEnemySpikes
        // comes from the platforms package, which sorts just ahead of player.
        ObjectSpawner._deallocateStatic();
        Parachute._deallocateStatic();
        PlatformEnemySpikes._deallocateStatic();



        // The player package begins here. AirStrikePlane comes first, then the drone subpackage,
        // then ExplosiveObject, then the guns, all by the same case-insensitive name order.
        AirStrikePlane._deallocateStatic();
        ChaserDrone._deallocateStatic();
        HeavyDrone._deallocateStatic();
        MachineGunDrone._deallocateStatic();


        ExplosiveObject._deallocateStatic();

        // The 18 gun classes use three method names: disposeAll on the first six, resetStatic
        // (singular) on Gun, and resetStatics on the remaining eleven. A new gun line must copy
        // whichever name that class declares.
        AlienGun.disposeAll();
        BouncyGun.disposeAll();
        FireGun.disposeAll();
        GrenadeLauncher.disposeAll();
        Gun.resetStatic();
        HammerGun.disposeAll();
        HandGun1.disposeAll();
        HomingGun.resetStatics();
        LaserGun.resetStatics();
        MachineGun1.resetStatics();
        NuclearBlaster.resetStatics();
        PlasmaGun.resetStatics();
        RocketLauncher1.resetStatics();
        ShotGun1.resetStatics();
        SuperWideGun.resetStatics();
        ThunderGun.resetStatics();
        WeaponX.resetStatics();
        WideGun.resetStatics();

        // Player is released before all 21 PlayerState classes, because "player" is a prefix of
        // "playerstate". Any PlayerState callee that still reads Player's statics will see them
        // already released.
        Player._deallocateStatic();

        // Every player-state class here is called through a method named releasePlayer. Within the
        // run, Spawn comes before Stand, StandLookDown before StandLookUp, and VehicleEnter before
        // VehicleExit, following the name order.
        PlayerState.releasePlayer();
        PlayerStateDie.releasePlayer();
        PlayerStateEmpty.releasePlayer();
        PlayerStateFall.releasePlayer();
        PlayerStateFlip.releasePlayer();
        PlayerStateHurt.releasePlayer();
        PlayerStateIdle.releasePlayer();
        PlayerStateJump.releasePlayer();
        PlayerStateLand.releasePlayer();
        PlayerStateLie.releasePlayer();
        PlayerStateMoveHoverBoard.releasePlayer();
        PlayerStateParachute.releasePlayer();
        PlayerStateRun.releasePlayer();
        PlayerStateSpawn.releasePlayer();
        PlayerStateStand.releasePlayer();
        PlayerStateStandLookDown.releasePlayer();
        PlayerStateStandLookUp.releasePlayer();
        PlayerStateSwitch.releasePlayer();
        PlayerStateVehicleEnter.releasePlayer();
        PlayerStateVehicleExit.releasePlayer();
        PlayerStateVictory.releasePlayer();

        // The wallet balances are reset after every player-state line and before the rides
        // subpackage.
        PlayerWallet.resetBalances();

        // The three rides classes close the player package. The top-level newgameproject classes
        // resume after them, with PowerUps and QuickShop.
        PlayerAircraft._deallocateStatic();
        PlayerSubmarine._deallocateStatic();
        PlayerTank._deallocateStatic();

        PowerUps._deallocateStatic();
        // QuickShop releases through disposeFont, the only call here with that name.
        QuickShop.disposeFont();

        ScreenAnimImageRotate.reset();

        // DebugConfigView is in the screens package, so it runs with the screen classes. It
        // precedes ScreenAdjustControll because "d" sorts before "s".
        DebugConfigView.deactivate();

        // Each screen class has its own release name (resetStatics, disposeCinematic, reset,
        // resetLevelName, deallocateStatic, deallocateTutorials). They still run in alphabetical
        // order of class name.
        ScreenAdjustControll.resetStatics();
        ScreenBossFight.disposeCinematic();
        ScreenLoading.reset();
        ScreenPause.resetLevelName();
        ScreenSaveME.deallocateStatic();
        ScreenTutorial.deallocateTutorials();

        // PaymentManager is the sole shop-package line. It runs after every screen and before
        // SimpleObject and TutorialScene.
        PaymentManager.release();

        SimpleObject._deallocateStatic();
        TutorialScene._deallocateStatic();

        // VFX runs before Trail. By the name ordering the rest of the method follows, Trail would
        // sort ahead of TutorialScene, so this pair sits apart from it. Swapping them changes
        // which of the two is released first.
        VFX._deallocateStatic();
        Trail._deallocateStatic();

        // The views package lines come next. CreditCategory precedes CreditContent ("creditca"
        // before "creditco"), and ViewGameplay uses the plural deallocateStatics.
        CreditCategory.deallocateStatic();
        CreditContent.deallocateStatic();
        ViewCredits.resetStatics();
        ViewGameplay.deallocateStatics();

        // Wave is released before WaveManager, the last newgameproject classes in the sorted run.
        Wave._deallocateStatic();
        WaveManager._deallocateStatic();


        // The com.taltavik.platform classes come last in the sorted run: AtlasPacker, then the
        // inputmapping subpackage, then Model3D and SpineSkeleton.
        AtlasPacker.disposeAtlases();

        // KeyboardMapping is called through initStatic rather than a release-style name. No later
        // line touches KeyboardMapping, so whatever state this call leaves in place is still there
        // when deallocateAll returns.
        KeyboardMapping.initStatic();


        // Model3D's call is named releaseTempPosition. Like SpineSkeleton's, it runs after the
        // keyboard mapping and before the final three lines.
        Model3D.releaseTempPosition();
        SpineSkeleton.deallocateStatic();


        // PistolBullet is released here, apart from the other player bullets, after every platform
        // class and so after every class that precedes it in the method.
        PistolBullet._deallocateStatic();

        // Unlike every other line, this one reaches the public static field instances directly and
        // empties it with clear(), not through a method of AdditiveObjectManager. The field must
        // be non-null at this point; if it is null, the call throws NullPointerException and
        // BitmapCacher is never released.
        AdditiveObjectManager.instances.clear();
        // BitmapCacher's deallocate is the final call. Every other class's release, including the
        // atlas and skeleton disposal, has already run by the time it executes.
        BitmapCacher.deallocate();

    }
}
