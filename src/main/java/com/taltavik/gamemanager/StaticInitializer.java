/*
 * Puts the game's process-wide static state back at a starting point by calling a reset, clear or
 * init hook on each class that keeps statics. initializeGame is the entry point: it installs the
 * extension client interface, lowers loading and remote-config flags, resets platform, storage,
 * audio and bitmap statics, then calls initializeShopAndMenus and initializeClassStatics, and ends
 * with polygon, camera and GUI cache resets. initializeShopAndMenus covers shop, wallet, level and
 * credit statics. initializeClassStatics walks bullets, enemies, bosses, guns, player states,
 * rides, screens and managers in a fixed sequence. The class has no fields, so every effect lands
 * in static members of other classes and the call order is the only thing this code itself fixes.
 */
package com.taltavik.gamemanager;

import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.newgameproject.AdditiveObjectManager;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ComboManager;
import com.taltavik.newgameproject.CustomVFX;
import com.taltavik.newgameproject.DirectionPointer;
import com.taltavik.newgameproject.Disposal;
import com.taltavik.newgameproject.FireBurn;
import com.taltavik.newgameproject.FireVFX;
import com.taltavik.newgameproject.FormationAttack;
import com.taltavik.newgameproject.GUI.ViewSplash;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.GunSlotAndEquip;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ObjectSpawner;
import com.taltavik.newgameproject.OfflineLevelWallet;
import com.taltavik.newgameproject.Parachute;
import com.taltavik.newgameproject.PowerUps;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SimpleObject;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.TutorialPanel;
import com.taltavik.newgameproject.TutorialScene;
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
import com.taltavik.newgameproject.bullets.enemybullets.EnemyCustomBullet;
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
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.hud.HUDPlayerInfo;
import com.taltavik.newgameproject.laserNode.LaserBeam;
import com.taltavik.newgameproject.laserNode.LaserNode;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewSubscriptions;
import com.taltavik.newgameproject.platforms.PlatformEnemySpikes;
import com.taltavik.newgameproject.player.AirStrikePlane;
import com.taltavik.newgameproject.player.ExplosiveObject;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerProfile;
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
import com.taltavik.newgameproject.player.PlayerStateRide;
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
import com.taltavik.newgameproject.screens.DebugConfigView;
import com.taltavik.newgameproject.screens.ScreenAdjustControll;
import com.taltavik.newgameproject.screens.ScreenBossFight;
import com.taltavik.newgameproject.screens.ScreenPause;
import com.taltavik.newgameproject.screens.ScreenTutorial;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ItemBuilder;
import com.taltavik.newgameproject.shop.PaymentManager;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.newgameproject.views.CreditCategory;
import com.taltavik.newgameproject.views.CreditContent;
import com.taltavik.newgameproject.views.ViewCredits;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Music;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.ExtensionManager;

/**
 * Holds no state and is never instantiated by the shown code; all three methods are static and
 * public, so callers can run the whole sequence or only one of its two sub-passes.
 */
public class StaticInitializer {
    /**
     * Runs the full reset in one fixed order: platform and extension setup, flags, storage and
     * audio, the two sub-passes, and finally the polygon, camera and GUI caches. Java static
     * fields keep their values for as long as their class stays loaded, so calling this again in
     * the same process relies on these explicit resets to clear values left by an earlier run.
     */
    public static void initializeGame(){
        // The client interface is assigned before initialise() runs, so a fresh
        // ExtensionGameClientInterface is already in place for the whole initialise call and for
        // every later step. A new instance is created on each call rather than reusing an earlier
        // one.
        ExtensionGDX.clientInterface = new ExtensionGameClientInterface();
        ExtensionGDX.initialise();
        // These five assignments and calls lower the loading-screen, information-center,
        // remote-config, splash remote-config and ad-loading flags. After a restart in the same
        // process, each of these begins false rather than keeping its value from the previous run.
        com.taltavik.newgameproject.screens.ScreenLoading.loadingScreenActive = false;
        InformationCenter.isLoaded = false;
        Game.isRemoteConfigLoaded = false;
        ViewSplash.setRemoteConfigReady(false);
        // PlatformService is touched twice in this method: resetGameFlags here, among the flag
        // resets, and resetState further down, after Storage.init and the splash asset reset.
        PlatformService.resetGameFlags();
        Game.isAdLoading = false;
        // The debug log filter is reset early, so any logging done by the later reset and init
        // calls runs under the reset filter.
        Debug.resetLogFilter();
        // Nulling the three collections drops any lists held from an earlier run; the fields are
        // only cleared here and are not rebuilt in this method.
        ListsToDisposeLists.bitmaps = null;
        ListsToDisposeLists.pixmaps = null;
        ListsToDisposeLists.textureAtlases = null;
        // isEnabled is set to false in the same block that nulls the three lists, so the lists and
        // the flag end this step in a matching cleared state.
        ListsToDisposeLists.isEnabled = false;
        // GameGDX is reset before Storage.init and before every later audio, bitmap and manager
        // reset in this method.
        GameGDX.reset();
        // Storage.init runs ahead of the splash, platform-state, subscription, wallet and music
        // resets that follow it.
        Storage.init();
        ViewSplash.resetAssetsLoaded();
        // Second PlatformService reset, placed after Storage.init, unlike resetGameFlags, which
        // runs before it.
        PlatformService.resetState();
        // The subscription view's item lists are set up here, outside initializeShopAndMenus,
        // before the offline level wallet is reset.
        ViewSubscriptions.initItemLists();
        OfflineLevelWallet.reset();
        // Music's loading count is reset here; Music.prepare is called much later, near the end of
        // initializeClassStatics.
        Music.resetLoadingCount();
        // MusicManager is reset before the isMusicEnabled check below, so the branch reads the
        // value as it stands after the reset, not the value from the previous run.
        MusicManager.reset();
        // The PlayerProfile audio-focus flag follows isMusicEnabled: true when music is enabled,
        // false otherwise, so after this step the flag matches the music setting.
        if(MusicManager.isMusicEnabled()) {
            PlayerProfile.setAudioFocusGranted(true);
            // Audio focus is requested only on the music-enabled path, after the profile flag has
            // been set to true; a null argument is passed.
            ExtensionManager.requestAudioFocus(null);
        } else {
            // On the music-disabled path the flag is cleared and no audio focus is requested.
            PlayerProfile.setAudioFocusGranted(false);
        }
        // Sound's timing statics are initialised here; SoundManager.initialize runs later, inside
        // initializeClassStatics.
        Sound.initSoundTimes();
        // Bitmap statics are initialised before initializeClassStatics, which starts with the
        // BitmapCacher calls.
        Bitmap.initStatics();
        // GameManager and GameObjectManager are reset before the shop, menu and per-class passes
        // run.
        GameManager.reset();
        GameObjectManager.reset();
        // Shop, wallet, level and credit statics are handled before the per-class statics pass on
        // the next line.
        initializeShopAndMenus();
        // Bullets, enemies, guns, player states, screens and managers are reset in one long pass;
        // see that method for its internal order.
        initializeClassStatics();
        // PolygonMap statics are reset only after both sub-passes have finished.
        PolygonMap.resetStatics();
        // The camera controller is deallocated near the end, after every game-object and screen
        // reset has run.
        CameraController.deallocate();
        // The GUI view asset cacher's references are cleared as the last step of initializeGame.
        GuiViewAssetCacher.clearReferences();
    }


    /**
     * Resets shop, menu, wallet and credit statics. It is public and is called from initializeGame
     * between GameObjectManager.reset and initializeClassStatics; calling it alone skips every
     * other reset in this file.
     */
    public static void initializeShopAndMenus() {
        // Gun slot and equip lists are initialised first in this pass, before level info and the
        // view stack are reset.
        GunSlotAndEquip.initLists();
        LevelInfo.reset();
        StackOfViewsEntered.resetStack();
        // Wallet balances are reset in the same pass as the information center and store
        // constants.
        PlayerWallet.resetBalances();
        InformationCenter.reset();
        // ItemBuilder's queue is initialised before PaymentManager clears its instance and
        // StoreConstants clears its values.
        ItemBuilder.initQueue();
        // clearInstance is called on PaymentManager; this file does not create a new instance.
        PaymentManager.clearInstance();
        StoreConstants.clearAll();
        // The three credit classes, category, content and view, are reset one after another at the
        // end of this pass.
        CreditCategory.resetStatics();
        CreditContent.resetStatics();
        ViewCredits.resetStatics();
    }

    /**
     * Resets the statics of each gameplay class in a fixed order: bitmap cache, bullets, VFX and
     * disposal, bosses, regular enemies, vehicles, HUD, guns, player states, rides, screens,
     * audio, waves, inventory and drones. It is public and called from initializeGame after
     * initializeShopAndMenus.
     */
    public static void initializeClassStatics() {
        // BitmapCacher is disposed first and reset only after the two additive-object calls, so
        // those two calls run while the cacher is between its dispose and reset steps.
        BitmapCacher.disposeAll();
        AdditiveObjectManager._initStatic();
        AdditiveVFX._initStatic();
        // resetAll follows disposeAll, so the cacher is disposed before it is reset, and it is
        // reset before any bullet or enemy init in the rest of this method.
        BitmapCacher.resetAll();
        // Enemy bullet statics are initialised here. Bullet._initStatic and two player bullets,
        // PistolBullet and PlayerMachineGunBullet, are mixed into this run instead of sitting in a
        // group of their own.
        AirTargetMissiles._initStatic();
        AriesBossBullet._initStatic();
        BazookaBullet._initStatic();
        BouncyBallBullet._initStatic();
        BugBossRoofBomb._initStatic();
        CannonBallBullet._initStatic();
        ChaserBullet._initStatic();
        EnemyCustomBullet._initStatic();
        EnergyWave._initStatic();
        GrenadeBullet._initStatic();
        HelicopterBombBullet._initStatic();
        KomodoAirBullet._initStatic();
        KomodoMissile._initStatic();
        LaserBullet._initStatic();
        // The Bullet base class is initialised after several of the bullet classes listed above
        // and before the rest, not first.
        Bullet._initStatic();
        MachineGunBullet._initStatic();
        MagneticBullets._initStatic();
        NinjaBossBullet._initStatic();
        RainingBullet._initStatic();
        RifleBullet._initStatic();
        PistolBullet._initStatic();
        PlayerMachineGunBullet._initStatic();
        RoundingBullet._initStatic();
        SagitarriusBossBullet._initStatic();
        ScorpioBossBullet._initStatic();
        SideCollidingBullet._initStatic();
        SniperMarkerMissile._initStatic();
        WallMachineBossLaser._initStatic();
        // Player bullet statics follow, from AircraftMissile to WideGunBullet.
        AircraftMissile._initStatic();
        AirStrikeBomb._initStatic();
        AlienGunBullet._initStatic();
        BouncyBullet._initStatic();
        Grenade._initStatic();
        HammerBullet._initStatic();
        HomingBullet._initStatic();
        Laser._initStatic();
        PlasmaGunBullet._initStatic();
        NuclearBlasterBullet._initStatic();
        PlayerCustomBullet._initStatic();
        PlayerFireGunBullet._initStatic();
        PlayerHelicopterBomb._initStatic();
        PlayerTankMachineGunBullet._initStatic();
        Rocket._initStatic();
        ShotGunBullet._initStatic();
        WeaponXBullet._initStatic();
        WideGunBullet._initStatic();
        // Combo state is cleared between the bullet inits and the VFX and pointer inits.
        ComboManager.clearState();
        CustomVFX._initStatic();
        DirectionPointer._initStatic();
        // Disposal is reset before any boss or enemy class is initialised.
        Disposal.reset();
        // Boss statics begin with the giant robo boss; its stand's HP threshold is cleared right
        // after it.
        EnemyBossGiantRobo._initStatic();
        // clearHpThreshold on the stand runs after EnemyBossGiantRobo._initStatic, so the
        // threshold is cleared after the boss's own init.
        GiantRoboStand.clearHpThreshold();
        EnemyBossKomodo._initStatic();
        EnemyBossWallCrawler._initStatic();
        // The wall machine boss and its parts, the flying object, gun and spawner, space grabber
        // and weak spot, are initialised one after another.
        EnemyBossWallMachine._initStatic();
        FlyingObjectEnemy._initStatic();
        GunAndSpawner._initStatic();
        SpaceGrabberEnemy._initStatic();
        WallMachineWeakSpot._initStatic();
        // Zodiac bosses: Aries, Gemini, Sagittarius, Scorpio and Zodiac.
        EnemyBossAries._initStatic();
        EnemyBossGemini._initStatic();
        EnemyBossSagittarius._initStatic();
        EnemyBossScorpio._initStatic();
        EnemyBossZodiac._initStatic();
        // Non-human enemies such as smashers, traps, bots, helicopters, bombs and wall turrets.
        EnemyChainSmasher._initStatic();
        EnemyFireTrap._initStatic();
        EnemyFlyingBot._initStatic();
        EnemyHelicopterDropBomb._initStatic();
        EnemyHelicopterMachineGun._initStatic();
        EnemyMotherBot._initStatic();
        EnemyRunningBomb._initStatic();
        EnemyRoboWithShield._initStatic();
        EnemySensorBombStand._initStatic();
        EnemySmallBugBotCrawler._initStatic();
        EnemySmallBugBotJump._initStatic();
        EnemyWallTurret._initStatic();
        // Ground human enemies and turrets. Their swimming and jetpack variants are each
        // initialised in separate runs below, not here.
        EnemyBazookaGunRunBigGuy._initStatic();
        EnemyBazookaGunStandBigGuy._initStatic();
        EnemyCannonTurret._initStatic();
        EnemyChaserGunRunBigGuy._initStatic();
        EnemyChaserGunRunFatGuy._initStatic();
        EnemyChaserGunStandBigGuy._initStatic();
        EnemyChaserGunStandFatGuy._initStatic();
        EnemyGrenadeRun._initStatic();
        EnemyGrenadeStand._initStatic();
        EnemyHeavyGunRunBigGuy._initStatic();
        EnemyHeavyGunRunFatGuy._initStatic();
        EnemyHeavyGunRunSmallGuy._initStatic();
        EnemyHeavyGunStandBigGuy._initStatic();
        EnemyHeavyGunStandFatGuy._initStatic();
        EnemyHeavyGunStandSmallGuy._initStatic();
        EnemyKnifeMan._initStatic();
        EnemyMachineGunTurret._initStatic();
        EnemyPistolGunRunSmallGuy._initStatic();
        EnemyPistolGunStandSmallGuy._initStatic();
        EnemyShieldGunRunSmallGuy._initStatic();
        EnemyShieldGunStandSmallGuy._initStatic();
        EnemyShieldKnifeRunSmallGuy._initStatic();
        EnemyShieldKnifeStandSmallGuy._initStatic();
        EnemyWallHiddenShooter._initStatic();
        // Swimming variants, in the same order as the matching ground human enemies above.
        EnemyBazookaGunRunBigGuySwimming._initStatic();
        EnemyBazookaGunStandBigGuySwimming._initStatic();
        EnemyChaserGunRunBigGuySwimming._initStatic();
        EnemyChaserGunRunFatGuySwimming._initStatic();
        EnemyChaserGunStandBigGuySwimming._initStatic();
        EnemyChaserGunStandFatGuySwimming._initStatic();
        EnemyGrenadeRunSwimming._initStatic();
        EnemyGrenadeStandSwimming._initStatic();
        EnemyHeavyGunRunBigGuySwimming._initStatic();
        EnemyHeavyGunRunFatGuySwimming._initStatic();
        EnemyHeavyGunRunSmallGuySwimming._initStatic();
        EnemyHeavyGunStandBigGuySwimming._initStatic();
        EnemyHeavyGunStandFatGuySwimming._initStatic();
        EnemyHeavyGunStandSmallGuySwimming._initStatic();
        EnemyKnifeManSwimming._initStatic();
        EnemyPistolGunRunSmallGuySwimming._initStatic();
        EnemyPistolGunStandSmallGuySwimming._initStatic();
        // Jetpack variants, in the same order again.
        EnemyBazookaGunRunBigGuyJetpack._initStatic();
        EnemyBazookaGunStandBigGuyJetpack._initStatic();
        EnemyChaserGunRunBigGuyJetpack._initStatic();
        EnemyChaserGunRunFatGuyJetpack._initStatic();
        EnemyChaserGunStandBigGuyJetpack._initStatic();
        EnemyChaserGunStandFatGuyJetpack._initStatic();
        EnemyGrenadeRunJetpack._initStatic();
        EnemyGrenadeStandJetpack._initStatic();
        EnemyHeavyGunRunBigGuyJetpack._initStatic();
        EnemyHeavyGunRunFatGuyJetpack._initStatic();
        EnemyHeavyGunRunSmallGuyJetpack._initStatic();
        EnemyHeavyGunStandBigGuyJetpack._initStatic();
        EnemyHeavyGunStandFatGuyJetpack._initStatic();
        EnemyHeavyGunStandSmallGuyJetpack._initStatic();
        EnemyKnifeManJetpack._initStatic();
        EnemyPistolGunRunSmallGuyJetpack._initStatic();
        EnemyPistolGunStandSmallGuyJetpack._initStatic();
        // Plane enemies come before the semi-boss group.
        EnemyPlaneShootBomb._initStatic();
        EnemyPlaneSmasher._initStatic();
        // Semi-bosses; the crawler spawner bot is initialised just before its crawler semi-boss.
        EnemySemiBossAnt._initStatic();
        EnemySemiBossAerialAI._initStatic();
        CrawlerSpawnerBot._initStatic();
        EnemySemiBossCrawler._initStatic();
        EnemySemiBossDancingBot._initStatic();
        EnemyMotherSpawner._initStatic();
        EnemySemiBossBug._initStatic();
        EnemySemiBossMotherTank._initStatic();
        EnemySemiBossNinjaRobo._initStatic();
        // The sniper marker is initialised before its creator.
        SniperMarker._initStatic();
        SniperMarkerCreator._initStatic();
        // Simple tanks one through six.
        EnemySimpleTank1._initStatic();
        EnemySimpleTank2._initStatic();
        EnemySimpleTank3._initStatic();
        EnemySimpleTank4._initStatic();
        EnemySimpleTank5._initStatic();
        EnemySimpleTank6._initStatic();
        // Army trucks, then crashing jeeps, police jeep and the remaining truck types.
        EnemyArmyTruckRun._initStatic();
        EnemyArmyTruckStand._initStatic();
        // Unlike its neighbours, CrashingJeepFollowPlayer has enableFollow called, and this
        // happens before EnemyCrashingJeep._initStatic.
        CrashingJeepFollowPlayer.enableFollow();
        EnemyCrashingJeep._initStatic();
        EnemyPoliceJeep._initStatic();
        EnemyTruck._initStatic();
        EnemyTruckArial._initStatic();
        EnemyTruckBikeStage._initStatic();
        EnemyTruckNormalRun._initStatic();
        EnemyTruckNormalStand._initStatic();
        // Water enemies come after all land and air vehicle enemies.
        EnemyElectrifiedJellyFish._initStatic();
        EnemySubmarineFirst._initStatic();
        EnemyWaterMines._initStatic();
        // Fire, VFX and formation-attack statics come before the HUD resets.
        FireBurn._initStatic();
        FireVFX._initStatic();
        FormationAttack._initStatic();
        // HUD manager references are cleared and the player-info alpha is reset together.
        HUDManager.clearReferences();
        HUDPlayerInfo.resetAlpha();
        // The laser beam is initialised before the laser node, followed by spawner, parachute,
        // spike platform, air strike and explosive object statics.
        LaserBeam._initStatic();
        LaserNode._initStatic();
        ObjectSpawner._initStatic();
        Parachute._initStatic();
        PlatformEnemySpikes._initStatic();
        AirStrikePlane._initStatic();
        ExplosiveObject._initStatic();
        // Gun statics are reset here. Methods named resetStatic are used for the first seven guns,
        // and methods named resetStatics from HomingGun onward.
        AlienGun.resetStatic();
        BouncyGun.resetStatic();
        FireGun.resetStatic();
        GrenadeLauncher.resetStatic();
        // The Gun base class is reset in the middle of its subclasses, after GrenadeLauncher and
        // before HammerGun.
        Gun.resetStatic();
        HammerGun.resetStatic();
        HandGun1.resetStatic();
        // From here the method name is resetStatics, plural; both spellings are called exactly as
        // written.
        HomingGun.resetStatics();
        LaserGun.resetStatics();
        ThunderGun.resetStatics();
        MachineGun1.resetStatics();
        PlasmaGun.resetStatics();
        NuclearBlaster.resetStatics();
        RocketLauncher1.resetStatics();
        ShotGun1.resetStatics();
        WeaponX.resetStatics();
        WideGun.resetStatics();
        SuperWideGun.resetStatics();
        // clearPlayer is called on the PlayerState base class first, then on each listed state
        // subclass, before any ride or power-up init.
        PlayerState.clearPlayer();
        PlayerStateDie.clearPlayer();
        PlayerStateEmpty.clearPlayer();
        PlayerStateFall.clearPlayer();
        PlayerStateFlip.clearPlayer();
        PlayerStateHurt.clearPlayer();
        PlayerStateIdle.clearPlayer();
        PlayerStateJump.clearPlayer();
        PlayerStateLand.clearPlayer();
        PlayerStateLie.clearPlayer();
        PlayerStateMoveHoverBoard.clearPlayer();
        PlayerStateParachute.clearPlayer();
        PlayerStateRun.clearPlayer();
        PlayerStateRide.clearPlayer();
        PlayerStateSpawn.clearPlayer();
        PlayerStateStand.clearPlayer();
        PlayerStateStandLookDown.clearPlayer();
        PlayerStateStandLookUp.clearPlayer();
        PlayerStateSwitch.clearPlayer();
        PlayerStateVehicleEnter.clearPlayer();
        PlayerStateVehicleExit.clearPlayer();
        PlayerStateVictory.clearPlayer();
        // Player ride statics, aircraft, submarine and tank, are initialised after the player
        // states are cleared.
        PlayerAircraft._initStatic();
        PlayerSubmarine._initStatic();
        PlayerTank._initStatic();
        // Power-ups are initialised and the score manager is reset before the screen resets.
        PowerUps._initStatic();
        ScoreManager.reset();
        // Screen statics are handled next: the debug config view is deactivated, the
        // control-adjust statics are reset, the boss-fight cinematic is cleared, the pause level
        // name is reset and the tutorials are cleared.
        DebugConfigView.deactivate();
        ScreenAdjustControll.resetStatics();
        ScreenBossFight.clearCinematic();
        ScreenPause.resetLevelName();
        ScreenTutorial.clearTutorials();
        // SimpleObject is initialised before SoundManager.initialize.
        SimpleObject._initStatic();
        // SoundManager.initialize runs after Sound.initSoundTimes, which ran earlier in
        // initializeGame.
        SoundManager.initialize();
        TutorialPanel._initStatic();
        TutorialScene._initStatic();
        // Music.prepare runs late in this pass, after Music.resetLoadingCount and
        // MusicManager.reset earlier in initializeGame, and after the tutorial statics.
        Music.prepare();
        // Wave is initialised before WaveManager.
        Wave._initStatic();
        WaveManager._initStatic();
        // Player inventory gun lists are initialised after every gun class reset above and after
        // GunSlotAndEquip.initLists in initializeShopAndMenus.
        PlayerInventory.initGunLists();
        // Drone configs are cleared last: the heavy, chaser and machine-gun drones.
        HeavyDrone.clearConfig();
        ChaserDrone.clearConfig();
        MachineGunDrone.clearConfig();
    }
}
