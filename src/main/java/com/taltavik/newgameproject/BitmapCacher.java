/*
 * Caches the game's shared graphics in public static fields: Spine skeletons, single bitmaps,
 * sprite frame sets, fonts, and a float scale for each skeleton kind. loadScaleConfig fills the
 * scales from a config map. Each loader reads its scale when it builds, so a skeleton loaded
 * before the config is built with a scale of 0 and keeps it while cached. Most loaders build only
 * when their field is null and otherwise reuse it. disposeAll disposes the resources it lists and
 * nulls their fields. resetAll mostly drops references and zeroes scales, disposing only the gun
 * and card bitmaps. deallocate releases cloudSync and hands the class to Deallocator.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.taltavik.boosterPack.BoosterManager;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.SpriteFrame;

import java.io.IOException;

/**
 * Every cache entry and scale is a static field, so whatever one caller loads is what every other
 * reader of that field sees, until a dispose or reset replaces it with null.
 */
public class BitmapCacher {
    public static SkeletonResources tank2;
    public static SkeletonResources zodiacSagittarius;
    /**
     * Scale read by loadTank5 at build time. It holds 0 until loadScaleConfig finds the tank5Scale
     * key, and resetAll sets it back to 0. Changing it later does not resize a tank5 skeleton that
     * is already cached.
     */
    public static float tank5Scale;
    public static Bitmap smasherPipe;
    public static Bitmap guiBitmap14;
    public static Bitmap joystickJumpPressed;
    public static SkeletonResources tank3;
    public static SkeletonResources zodiacGemini;
    public static float jellyFishScale;
    public static Bitmap smasherHammerSpring;
    public static Bitmap guiBitmap15;
    public static Bitmap controllerBitmap3;
    public static SkeletonResources tank4;
    public static SkeletonResources zodiacBoss;
    public static float submarine1Scale;
    public static Bitmap smasherPistonMid;
    public static SkeletonResources pauseSettings;
    public static Bitmap controllerBitmap4;
    public static SkeletonResources tank5;
    public static SkeletonResources wallMachineBackground;
    public static float submarine2Scale;
    public static Bitmap smasherPipeJoints;
    public static Bitmap healthBarBackground;
    public static Bitmap controllerBitmap5;
    public static SkeletonResources policeJeep;
    public static SkeletonResources wallMachineSpawner;
    public static float submarine3Scale;
    public static Bitmap gameplayBitmap1;
    public static Bitmap healthBarFill;
    public static Bitmap controllerBitmap6;
    public static SkeletonResources humanTurret;
    public static SkeletonResources wallMachineWeakspot;
    public static float parachuteScale;
    public static Bitmap gameplayBitmap2;
    public static Bitmap healthBarFrame;
    public static Bitmap controllerBitmap7;
    public static SkeletonResources truck;
    public static SkeletonResources komodo;
    public static float powerUpScale;
    public static Bitmap gameplayBitmap3;
    public static Bitmap skullFrame;
    public static Bitmap controllerBitmap8;
    public static SkeletonResources helicopter;
    public static SkeletonResources dropPod;
    public static float playerScale;
    public static Bitmap gameplayBitmap4;
    public static Bitmap enemyRedGlow;
    public static Bitmap controllerBitmap9;
    public static SkeletonResources bombThrowerPlane;
    public static SkeletonResources raftPlatform;
    public static float ninjaRoboScale;
    public static Bitmap gameplayBitmap5;
    public static Bitmap bossIcon;
    public static Bitmap controllerBitmap10;
    public static SkeletonResources smasherPlane;
    public static SkeletonResources normalPlatform;
    public static float aerialAIScale;
    public static Bitmap gameplayBitmap6;
    public static Bitmap skullIcon;
    public static Bitmap controllerBitmap11;
    public static SkeletonResources wallTurret;
    public static SkeletonResources collapsingPlatform;
    public static float motherTankBossScale;
    public static Bitmap gameplayBitmap7;
    public static Bitmap faceIcon;
    public static Bitmap controllerBitmap12;
    public static SkeletonResources flyingBot;
    public static SkeletonResources laserNode;
    public static float hostageScale;
    public static Bitmap gameplayBitmap8;
    public static Bitmap smallBar;
    public static Bitmap controllerBitmap13;
    public static SkeletonResources flyingBot2;
    public static SkeletonResources extraSkeleton2;
    public static float smasherScale;
    public static Bitmap gameplayBitmap9;
    public static Bitmap smallBarFill;
    public static Bitmap controllerBitmap14;
    public static SkeletonResources submarine1;
    public static SkeletonResources quickShopSkeleton;
    public static float dancingBotScale;
    public static Bitmap gameplayBitmap10;
    public static Bitmap smallBarOutline;
    /**
     * Filled by loadGunBitmaps, which starts a new dictionary on each call. The key is the
     * lower-cased text after the last slash of a gun image path, so
     * Images/GUI/GamePlayView/HUD/guns/Rifle is stored under rifle. resetAll disposes every Bitmap
     * in it, clears it and sets the field to null.
     */
    public static DictionaryKeyValue gunBitmaps;
    public static SkeletonResources submarine2;
    public static Bitmap quickShopBitmap1;
    public static float crawlerScale;
    public static Bitmap gameplayBitmap11;
    public static float tutorialSceneScale;
    /**
     * Filled by loadCardBitmaps from a new dictionary on each call, keyed by the text after the
     * last slash with its case kept, so Images/GUI/LevelClearScreen/cards/Gold is stored under
     * Gold. resetAll disposes each value and then nulls the field.
     */
    public static DictionaryKeyValue cardBitmaps;
    public static SkeletonResources submarine3;
    public static Bitmap quickShopBitmap2;
    public static float switchScale;
    public static SkeletonResources extraSkeleton3;
    public static float tutorialPanelScale;
    public static SkeletonResources smallBugBot;
    public static Bitmap quickShopBitmap3;
    public static float giantRoboScale;
    public static Bitmap transparentScreen;
    public static float watchScale;
    public static SkeletonResources electrifiedJellyFish;
    /**
     * Frame set for the normal explosion, loaded with bitmap packing switched off. disposeAll
     * releases it through SpriteFrame.disposeFrames before nulling it, while resetAll only drops
     * the reference.
     */
    public static SpriteFrame[] explosionFrames;
    public static float wallTurretScale;
    /**
     * Set by loadGameFont to the object that loadWhiteFont returns, so this field and whiteFont
     * can hold the same GameFont. disposeAll and resetAll only null this field and do not dispose
     * the font.
     */
    public static GameFont gameFont;
    /**
     * The one scale field with a starting value of 1.0. loadScaleConfig never sets it, and
     * resetAll puts it back to 1.0 each time it runs.
     */
    public static float globalScale = 1.0F;
    public static SkeletonResources waterMine;
    public static SkeletonResources parachute;
    public static float waterMineScale;
    public static Bitmap pauseBitmap1;
    public static float bulletsGuiScale;
    public static SkeletonResources sensorBomb;
    public static SkeletonResources airstriker;
    public static float sensorBombScale;
    public static Bitmap pauseBitmap2;
    public static float vfxGuiScale;
    public static SkeletonResources machineGun;
    public static SkeletonResources extraSkeleton4;
    public static float motherbotScale;
    public static Bitmap pauseBitmap3;
    public static Bitmap menuBitmap1;
    public static SkeletonResources enemyBullets;
    public static SpriteFrame[] fireFrames;
    public static float runningBombScale;
    public static Bitmap pauseBitmap4;
    public static GameFont secondaryFont;
    public static SkeletonResources watch;
    public static SpriteFrame[] fireEndFrames;
    public static float antBossScale;
    public static Bitmap pauseBitmap5;
    public static Bitmap menuBitmap2;
    public static SkeletonResources playerBullets;
    public static SkeletonResources tutorialPanel;
    public static float airStrikePlaneScale;
    public static Bitmap pauseBitmap6;
    public static Bitmap menuBitmap3;
    public static SkeletonResources extraSkeleton1;
    public static SkeletonResources tutorialScene;
    public static float explosiveObjectScale;
    public static Bitmap pauseBackButton;
    public static Bitmap menuBitmap4;
    public static SkeletonResources additiveVfx;
    /**
     * Raw map read by the last loadScaleConfig, kept after the scale fields are parsed from it.
     * resetAll replaces it with an empty dictionary and disposeAll sets it to null, so code
     * reading it must allow for both.
     */
    public static DictionaryKeyValue scaleConfig;
    public static float armyTruckScale;
    public static Bitmap pauseBitmap7;
    public static Bitmap menuBitmap5;
    public static SkeletonResources vfx;
    public static SkeletonResources stopColliderAnim;
    public static float playerDroneScale;
    public static Bitmap pauseBitmap8;
    public static Bitmap menuBitmap6;
    public static SkeletonResources redEdgesEffect;
    public static SkeletonResources powerUp;
    public static SkeletonResources stopColliderButton;
    public static float directionScale;
    public static SkeletonResources pauseSkeleton;
    public static SkeletonResources cloudSync;
    public static SkeletonResources slowMoScreen;
    public static SkeletonResources killText;
    public static float bulletsScale;
    public static float laserNodeScale;
    public static Bitmap submitButton;
    /**
     * Written only by loadWhiteFont, which creates a new font on each call. loadGameFont copies it
     * into gameFont, and loadBoosterResources copies it into the three booster fonts, so all of
     * them can end up sharing one object.
     */
    public static GameFont whiteFont;
    public static SkeletonResources airstrikeScreen;
    public static SkeletonResources bugBoss;
    /**
     * Unlike the other scales, this is assigned on every loadScaleConfig call. When the config has
     * no playerBulletsScale key, it takes the bulletsScale value. resetAll does not touch it.
     */
    public static float playerBulletsScale;
    public static float platformScale;
    public static Bitmap ratePanel;
    public static SkeletonResources boosterAnimation;
    public static SkeletonResources playerSkin;
    public static SkeletonResources motherSpawnerBoss;
    public static float vfxScale;
    public static float collapsingPlatformScale;
    public static Bitmap goldStarBitmap;
    public static SkeletonResources boosterHandAnimation;
    public static Bitmap shellImage;
    public static SkeletonResources jumBoss;
    public static float flyingBot1Scale;
    public static float raftPlatformScale;
    public static Bitmap greyStarBitmap;
    public static GameFont boosterFont;
    public static SkeletonResources entryCopter;
    public static SkeletonResources ninjaRobo;
    public static float flyingBot2Scale;
    public static float machineGunScale;
    public static Bitmap expression3Bitmap;
    public static GameFont boosterLabelFont;
    public static SkeletonResources ride;
    public static SkeletonResources aerialAI;
    public static float helicopterScale;
    public static float crawlerBotScale;
    public static Bitmap expression2Bitmap;
    public static GameFont boosterValueFont;
    public static SkeletonResources tutorial;
    public static SkeletonResources shootingRobo;
    public static float bigGuyScale;
    public static float directionPointerScale;
    /**
     * loadLevelClearImages points this at the same Bitmap as expression1Image when it is still
     * null, rather than loading the file a second time.
     */
    public static Bitmap expression1Bitmap;
    public static Bitmap hudBitmap1;
    public static SkeletonResources tutorialHand;
    public static SkeletonResources smackingRobo;
    public static float fatGuyScale;
    public static float wallCrawlerBossScale;
    public static Bitmap expression1Image;
    public static Bitmap hudBitmap2;
    public static SkeletonResources smallGuy;
    public static SkeletonResources motherTankBoss;
    public static float smallGuyScale;
    public static float formationAttackScale;
    public static Bitmap laserBitmap;
    public static Bitmap hudBitmap3;
    public static SkeletonResources bigGuy;
    public static SkeletonResources hostageMale;
    public static float humanTurretScale;
    public static float ariesBossScale;
    public static Bitmap guiBitmap1;
    public static Bitmap hudBitmap4;
    public static SkeletonResources fatGuy;
    public static SkeletonResources hostageFemale;
    public static float bombThrowerPlaneScale;
    public static float scorpioBossScale;
    public static Bitmap guiBitmap2;
    public static Bitmap hudBitmap5;
    public static SkeletonResources fatGuyCyborg;
    public static SkeletonResources dancingBot;
    public static float smasherPlaneScale;
    public static float sagittariusBossScale;
    public static Bitmap guiBitmap3;
    public static Bitmap hudBitmap6;
    public static SkeletonResources waveHud;
    public static SkeletonResources motherBot;
    public static float policeJeepScale;
    public static float geminiBossScale;
    public static Bitmap guiBitmap4;
    public static Bitmap hudBitmap7;
    public static SkeletonResources marker;
    public static SkeletonResources runningBomb;
    public static float truckScale;
    public static float zodiacBossScale;
    public static Bitmap guiBitmap5;
    public static Bitmap hudBitmap8;
    public static SkeletonResources smallGuyCyborg;
    public static SkeletonResources antBoss;
    public static float waveCompleteScale;
    public static float wallMachineBossScale;
    public static Bitmap crossBitmap;
    public static Bitmap hudBitmap9;
    public static SkeletonResources bigGuyCyborg;
    public static SkeletonResources smasher;
    public static float bugBossScale;
    public static float wallMachineSpawnerScale;
    public static Bitmap guiBitmap6;
    public static Bitmap hudBitmap10;
    public static SkeletonResources bigGuySwim;
    public static SkeletonResources switchSkeleton;
    public static float jumBossScale;
    public static float wallMachineWeakspotScale;
    public static Bitmap noAdsBitmap;
    public static Bitmap hudBitmap11;
    public static SkeletonResources bigGuyCyborgSwim;
    public static SkeletonResources drones;
    public static float motherSpawnerBossScale;
    public static float komodoBossScale;
    public static Bitmap guiBitmap7;
    public static Bitmap hudBitmap12;
    public static SkeletonResources fatGuySwim;
    public static SkeletonResources crawlerSpawns;
    public static float smallBugBotScale;
    public static float dropPodScale;
    public static Bitmap guiBitmap8;
    public static Bitmap hudBitmap13;
    public static SkeletonResources fatGuyCyborgSwim;
    public static SkeletonResources crawlerBoss;
    public static float robotWithShieldScale;
    public static float bombSiteScale;
    public static Bitmap guiBitmap9;
    public static Bitmap hudBitmap14;
    public static SkeletonResources smallGuySwim;
    public static SkeletonResources wallCrawlerBoss;
    public static float tank1Scale;
    public static SkeletonResources armyTruck;
    public static Bitmap guiBitmap10;
    public static Bitmap hudBitmap15;
    public static SkeletonResources smallGuyCyborgSwim;
    public static SkeletonResources giantRobo;
    public static float tank2Scale;
    public static SkeletonResources direction;
    public static Bitmap guiBitmap11;
    public static Bitmap controllerBitmap1;
    public static SkeletonResources tankDecoy;
    public static SkeletonResources zodiacAries;
    public static float tank3Scale;
    public static SkeletonResources warningScreen;
    public static Bitmap guiBitmap12;
    public static Bitmap controllerBitmap2;
    public static SkeletonResources tank1;
    public static SkeletonResources zodiacScorpio;
    public static float tank4Scale;
    public static Bitmap smasherSpring;
    public static Bitmap guiBitmap13;
    public static Bitmap joystickJump;
    public static Bitmap jumpButtonTypeFour;
    public static Bitmap jumpButtonTypeFourPressed;
    public static Bitmap jumpButtonTypeFive;
    public static Bitmap jumpButtonTypeFivePressed;
    public static Bitmap jumpButtonTypeSix;
    public static Bitmap jumpButtonTypeSixPressed;
    public static Bitmap jumpButtonTypeSeven;
    public static Bitmap jumpButtonTypeSevenPressed;
    public static Bitmap doneButtonBitmap;
    public static Bitmap controllerSelectionBitmap;
    public static Bitmap doorTransitionTop;
    public static Bitmap doorTransitionBottom;
    public static Bitmap quickShopNotificationBase;
    public static Bitmap bubbleBitmap;
    public static Bitmap ammoIcon;
    public static SkeletonResources fireSkeleton;
    /**
     * Built at scale 1 by loadHealthBar under its own null check, so it can be rebuilt while the
     * health bar bitmaps are still cached.
     */
    public static SkeletonResources healthRegenSkeletonData;
    /**
     * Set by ExplosiveObject just before it builds its animation; not loaded here.
     */
    public static SkeletonResources spareSkeleton;
    public boolean disposed = false;

    /**
     * Builds the atlas and skeleton data by hand instead of through the folder constructor, so the
     * atlas at the bigGuy folder root can be paired with the land/skeleton.skel file below it. The
     * cyborg and swim loaders for all three human sizes repeat this with other atlas and skel
     * pairs.
     */
    public static void loadBigGuyLand() {
        if (bigGuy == null) {
            TextureAtlas textureAtlas;
            SkeletonData skeletonData;

            // The atlas has to exist before the SkeletonBinary is created, because the binary
            // resolves every attachment region against it while reading.
            textureAtlas = Bitmap.loadTextureAtlas("Images/GameObjects/enemies/human/bigGuy/" + "skeleton.atlas");
            SkeletonBinary binary = new SkeletonBinary(textureAtlas);
            // The scale must be set before readSkeletonData, because SkeletonBinary applies it to
            // bone lengths, positions and attachment sizes as it reads. If bigGuyScale is still 0,
            // as before loadScaleConfig, the data comes out at zero size.
            binary.setScale(bigGuyScale);

            // Gdx.files.internal reads from the packaged assets. This differs from
            // collectBundlePngs, which looks in the local extracted folder first.
            skeletonData = binary.readSkeletonData(Gdx.files.internal("Images/GameObjects/enemies/human/bigGuy/" + "land/skeleton.skel"));

            bigGuy = new SkeletonResources(textureAtlas, skeletonData);
        }
    }

    /**
     * Has its own null check. disposeAll disposes the bitmap, while resetAll only nulls the field.
     * After either, the next call loads a fresh copy.
     */
    public static void loadNoAdsBitmap() {
        if (noAdsBitmap == null) {
            noAdsBitmap = new Bitmap("Images/GUI/NoAds.png");
        }
    }

    /**
     * Reads the same land skeleton file as loadBigGuyLand but against the cyborg atlas. Spine
     * looks attachments up by name in whichever atlas the binary holds, so the two variants share
     * bones and animations and differ only in textures.
     */
    public static void loadBigGuyCyborgLand() {
        if (bigGuyCyborg == null) {
            TextureAtlas textureAtlas;
            SkeletonData skeletonData;

            textureAtlas = Bitmap.loadTextureAtlas("Images/GameObjects/enemies/human/bigGuy/" + "cyborg/skeleton.atlas");
            SkeletonBinary binary = new SkeletonBinary(textureAtlas);
            binary.setScale(bigGuyScale);

            skeletonData = binary.readSkeletonData(Gdx.files.internal("Images/GameObjects/enemies/human/bigGuy/" + "land/skeleton.skel"));

            bigGuyCyborg = new SkeletonResources(textureAtlas, skeletonData);
        }
    }

    /**
     * Reads parachuteScale at build time, so it must follow loadScaleConfig. Once built, the
     * parachute keeps that scale until disposeAll or resetAll clears the field.
     */
    public static void loadParachute() {
        if (parachute == null) {
            parachute = new SkeletonResources("Images/GameObjects/Parachute/", parachuteScale);
        }
    }

    /**
     * Same atlas and skel pairing as loadBigGuyLand, applied to the fatGuy folder and scaled by
     * fatGuyScale.
     */
    public static void loadFatGuyLand() {
        if (fatGuy == null) {
            TextureAtlas textureAtlas;
            SkeletonData skeletonData;

            textureAtlas = Bitmap.loadTextureAtlas("Images/GameObjects/enemies/human/fatGuy/" + "skeleton.atlas");
            SkeletonBinary binary = new SkeletonBinary(textureAtlas);
            binary.setScale(fatGuyScale);

            skeletonData = binary.readSkeletonData(Gdx.files.internal("Images/GameObjects/enemies/human/fatGuy/" + "land/skeleton.skel"));

            fatGuy = new SkeletonResources(textureAtlas, skeletonData);
        }
    }

    /**
     * Only pauseSkeleton is checked. When it is null, both pause skeletons are rebuilt at a fixed
     * 0.5 scale; pauseSettings has no check of its own.
     */
    public static void loadPauseScreen() {
        if (pauseSkeleton == null) {
            pauseSkeleton = new SkeletonResources("Images/GUI/PauseScreen/skeleton/", 0.5f);
            pauseSettings = new SkeletonResources("Images/GUI/PauseScreen/settings/", 0.5f);
        }
    }

    /**
     * Cyborg atlas over the fatGuy land skeleton, following the same scheme as
     * loadBigGuyCyborgLand.
     */
    public static void loadFatGuyCyborgLand() {
        if (fatGuyCyborg == null) {
            TextureAtlas textureAtlas;
            SkeletonData skeletonData;

            textureAtlas = Bitmap.loadTextureAtlas("Images/GameObjects/enemies/human/fatGuy/" + "cyborg/skeleton.atlas");
            SkeletonBinary binary = new SkeletonBinary(textureAtlas);
            binary.setScale(fatGuyScale);

            skeletonData = binary.readSkeletonData(Gdx.files.internal("Images/GameObjects/enemies/human/fatGuy/" + "land/skeleton.skel"));

            fatGuyCyborg = new SkeletonResources(textureAtlas, skeletonData);
        }
    }

    /**
     * Uses platformScale from the config. The raft and collapsing platforms read their own scale
     * keys.
     */
    public static void loadNormalPlatform() {
        if (normalPlatform == null) {
            normalPlatform = new SkeletonResources("Images/GameObjects/Platforms/Normal/", platformScale);
        }
    }

    public static void loadSmallGuyLand() {
        if (smallGuy == null) {
            TextureAtlas textureAtlas;
            SkeletonData skeletonData;

            textureAtlas = Bitmap.loadTextureAtlas("Images/GameObjects/enemies/human/smallGuy/" + "skeleton.atlas");
            SkeletonBinary binary = new SkeletonBinary(textureAtlas);
            binary.setScale(smallGuyScale);

            skeletonData = binary.readSkeletonData(Gdx.files.internal("Images/GameObjects/enemies/human/smallGuy/" + "land/skeleton.skel"));

            smallGuy = new SkeletonResources(textureAtlas, skeletonData);
        }
    }

    /**
     * The drone skeleton and the ammo icon are checked separately, so whichever is missing gets
     * loaded and the other is reused.
     */
    public static void loadPlayerDrones() {
        if (drones == null) {
            drones = new SkeletonResources("Images/GameObjects/Player/Drones", playerDroneScale);
        }
        if (ammoIcon == null) {
            ammoIcon = new Bitmap("Images/GameObjects/Player/Drones/ammo.png");
        }
    }

    public static void loadSmallGuyCyborgLand() {
        if (smallGuyCyborg == null) {
            TextureAtlas textureAtlas;
            SkeletonData skeletonData;

            textureAtlas = Bitmap.loadTextureAtlas("Images/GameObjects/enemies/human/smallGuy/" + "cyborg/skeleton.atlas");
            SkeletonBinary binary = new SkeletonBinary(textureAtlas);
            binary.setScale(smallGuyScale);

            skeletonData = binary.readSkeletonData(Gdx.files.internal("Images/GameObjects/enemies/human/smallGuy/" + "land/skeleton.skel"));

            smallGuyCyborg = new SkeletonResources(textureAtlas, skeletonData);
        }
    }

    /**
     * Builds the player's skeletons only while playerSkin is null. entryCopter and ride have their
     * own checks inside that branch, so they are reloaded only once playerSkin has also been
     * cleared.
     */
    public static void loadPlayerResources() {
        if (playerSkin == null) {
            // The skin folder is chosen by appending PlayerProfile.getDifficulty() to the SkinNew
            // path. A change of difficulty therefore shows only after playerSkin is released, for
            // example by disposePlayerSkin.
            playerSkin = new SkeletonResources("Images/GameObjects/Player/SkinNew/" + PlayerProfile.getDifficulty(), playerScale);
            if (entryCopter == null) {
                entryCopter = new SkeletonResources("Images/GameObjects/Player/entryCopter", playerScale);
            }
            if (ride == null) {
                // The ride skeleton uses a fixed 0.23 scale rather than playerScale.
                ride = new SkeletonResources("Images/GameObjects/Player/ride", 0.23f);
            }
            // The tutorial skeleton is only needed on the first two levels
            if (LevelInfo.getCurrentLevel().getLevelId() == 0 || LevelInfo.getCurrentLevel().getLevelId() == 1) {
                // LevelInfo.getCurrentLevel() must already return a level at this point. On any
                // level other than 0 or 1, the tutorial field keeps whatever it already held.
                tutorial = new SkeletonResources("Images/GameObjects/Player/Tutorial", 1f);
            }
            // tutorialHand is created on each pass through this branch, whatever the level, at a
            // fixed scale of 1.
            tutorialHand = new SkeletonResources("Images/GUI/GamePlayView/tutorialHand", 1f);
        }
        // shellImage is outside the playerSkin check and has no check of its own, so each call
        // assigns a newly loaded Bitmap to it.
        shellImage = new Bitmap("Images/GameObjects/Player/shell.png");
    }

    public static void loadMotherBot() {
        if (motherBot == null) {
            motherBot = new SkeletonResources("Images/GameObjects/enemies/motherBot/", motherbotScale);
        }
    }

    public static void loadPowerUp() {
        if (powerUp == null) {
            powerUp = new SkeletonResources("Images/GameObjects/PowerUp/", powerUpScale);
        }
    }

    /**
     * Scaled by bombThrowerPlaneScale, which the config fills under the key bombThrowerPlane.
     */
    public static void loadBombThrowerPlane() {
        if (bombThrowerPlane == null) {
            bombThrowerPlane = new SkeletonResources("Images/GameObjects/enemies/planes/bombThrowerPlane/", bombThrowerPlaneScale);
        }
    }

    /**
     * crossBitmap is loaded only together with the skeleton, so it follows quickShopSkeleton's
     * null check rather than its own.
     */
    public static void loadQuickShop() {
        if (quickShopSkeleton == null) {
            crossBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/quickShop/cross.png");
            quickShopSkeleton = new SkeletonResources("Images/GUI/GamePlayView/HUD/quickShop", 1f);
        }
        // The shop's prices and balances are drawn in its own font, released with the shop.
        try {
            // The font has a separate check. An IOException is printed and leaves QuickShop.font
            // null, so the next call tries again.
            if (QuickShop.font == null) QuickShop.font = new GameFont("Images/GUI/GamePlayView/HUD/quickShop/QuickShopFont/QuickShop");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scaled by smasherPlaneScale, which the config fills under the key smasherPlane.
     */
    public static void loadSmasherPlane() {
        if (smasherPlane == null) {
            smasherPlane = new SkeletonResources("Images/GameObjects/enemies/planes/smasherPlane/", smasherPlaneScale);
        }
    }

    public static void loadRaftPlatform() {
        if (raftPlatform == null) {
            raftPlatform = new SkeletonResources("Images/GameObjects/Platforms/Raft/", raftPlatformScale);
        }
    }

    public static void loadPoliceJeep() {
        if (policeJeep == null) {
            policeJeep = new SkeletonResources("Images/GameObjects/enemies/policeJeep", policeJeepScale);
        }
    }

    /**
     * Each level-clear image has its own null check, so a call after some of them were cleared
     * reloads only the missing ones.
     */
    public static void loadLevelClearImages() {
        if (transparentScreen == null) {
            transparentScreen = new Bitmap("Images/GUI/LevelClearScreen/transparentScreen");
        }
        if (expression1Image == null) {
            expression1Image = new Bitmap("Images/GUI/LevelClearScreen/expression1.png");
        }
        if (expression1Bitmap == null) {
            // Shares the expression1Image object instead of reading expression1.png again, so both
            // fields then refer to one Bitmap.
            expression1Bitmap = expression1Image;
        }
        if (expression2Bitmap == null) {
            expression2Bitmap = new Bitmap("Images/GUI/LevelClearScreen/expression2.png");
        }
        if (expression3Bitmap == null) {
            expression3Bitmap = new Bitmap("Images/GUI/LevelClearScreen/expression3.png");
        }
        if (greyStarBitmap == null) {
            greyStarBitmap = new Bitmap("Images/GUI/LevelClearScreen/greyStar.png");
        }
        if (goldStarBitmap == null) {
            goldStarBitmap = new Bitmap("Images/GUI/LevelClearScreen/goldStar.png");
        }
        if (ratePanel == null) {
            ratePanel = new Bitmap("Images/GUI/LevelClearScreen/rateUsScreen_pannel.png");
        }
        if (submitButton == null) {
            submitButton = new Bitmap("Images/GUI/LevelClearScreen/submitButton.png");
        }
    }

    /**
     * The shooting and smacking robots load from separate folders but share robotWithShieldScale.
     */
    public static void loadShootingRobo() {
        if (shootingRobo == null) {
            shootingRobo = new SkeletonResources("Images/GameObjects/enemies/roboWithShield/shoot/", robotWithShieldScale);
        }
    }

    /**
     * Fixed 0.67 scale, independent of the config.
     */
    public static void loadRedEdgesEffect() {
        if (redEdgesEffect == null) {
            redEdgesEffect = new SkeletonResources("Images/GUI/GamePlayView/redEdgesEffect", 0.67f);
        }
    }

    public static void loadSmackingRobo() {
        if (smackingRobo == null) {
            smackingRobo = new SkeletonResources("Images/GameObjects/enemies/roboWithShield/smack/", robotWithShieldScale);
        }
    }

    /**
     * Fixed 0.5 scale. disposeAll and deallocate both dispose it inside a try, so a failure there
     * is only printed.
     */
    public static void loadCloudSync() {
        if (cloudSync == null) {
            cloudSync = new SkeletonResources("Images/GUI/SaveYourProgressScreen/cloudSync_skeleton", 0.5F);
        }
    }

    public static void loadRunningBomb() {
        if (runningBomb == null) {
            runningBomb = new SkeletonResources("Images/GameObjects/enemies/runningBomb/", runningBombScale);
        }
    }

    /**
     * Reads the named config through LoadResources.loadConfigMap, keeps the map in scaleConfig,
     * and copies each scale key it finds into the matching field. An absent key leaves its field
     * at the previous value, such as the 0 left by resetAll. A value Float.parseFloat cannot read
     * throws NumberFormatException out of the method, leaving every field after it unchanged.
     */
    public static void loadScaleConfig(String scale) {
        scaleConfig = LoadResources.loadConfigMap(scale);
        // Values are stored as strings and cast before parsing, so a config value of "0.75"
        // becomes 0.75f. A value that is not a String throws ClassCastException at the cast.
        if (scaleConfig.containsKey("tutorialSceneScale")) tutorialSceneScale = Float.parseFloat((String) scaleConfig.get("tutorialSceneScale"));
        if (scaleConfig.containsKey("tutorialPanelScale")) tutorialPanelScale = Float.parseFloat((String) scaleConfig.get("tutorialPanelScale"));
        if (scaleConfig.containsKey("watchScale")) watchScale = Float.parseFloat((String) scaleConfig.get("watchScale"));
        if (scaleConfig.containsKey("bigGuyScale")) bigGuyScale = Float.parseFloat((String) scaleConfig.get("bigGuyScale"));
        if(scaleConfig.containsKey("fatGuyScale")) fatGuyScale = Float.parseFloat((String) scaleConfig.get("fatGuyScale"));
        if(scaleConfig.containsKey("smallGuyScale")) smallGuyScale = Float.parseFloat((String) scaleConfig.get("smallGuyScale"));
        if(scaleConfig.containsKey("humanTurretScale")) humanTurretScale = Float.parseFloat((String) scaleConfig.get("humanTurretScale"));
        // Several keys differ from their field names: bombThrowerPlane, smasherPlane,
        // bulletsGUIScale, vfxScaleGUI, mothertankBossScale with a lower-case t, aerialAI,
        // playerDrone, wallMachineBossSpawnerScale, wallMachineBossWeakSpotScale and
        // giantRoboBossScale. The config must use these exact spellings, or the field keeps its
        // old value.
        if(scaleConfig.containsKey("bombThrowerPlane")) bombThrowerPlaneScale = Float.parseFloat((String) scaleConfig.get("bombThrowerPlane"));
        if(scaleConfig.containsKey("smasherPlane")) smasherPlaneScale = Float.parseFloat((String) scaleConfig.get("smasherPlane"));
        if(scaleConfig.containsKey("flyingBot1Scale")) flyingBot1Scale = Float.parseFloat((String) scaleConfig.get("flyingBot1Scale"));
        if(scaleConfig.containsKey("flyingBot2Scale")) flyingBot2Scale = Float.parseFloat((String) scaleConfig.get("flyingBot2Scale"));
        if(scaleConfig.containsKey("wallTurretScale")) wallTurretScale = Float.parseFloat((String) scaleConfig.get("wallTurretScale"));
        if(scaleConfig.containsKey("tank1Scale")) tank1Scale = Float.parseFloat((String) scaleConfig.get("tank1Scale"));
        if(scaleConfig.containsKey("tank2Scale")) tank2Scale = Float.parseFloat((String) scaleConfig.get("tank2Scale"));
        if(scaleConfig.containsKey("tank3Scale")) tank3Scale = Float.parseFloat((String) scaleConfig.get("tank3Scale"));
        if(scaleConfig.containsKey("tank4Scale")) tank4Scale = Float.parseFloat((String) scaleConfig.get("tank4Scale"));
        if(scaleConfig.containsKey("tank5Scale")) tank5Scale = Float.parseFloat((String) scaleConfig.get("tank5Scale"));
        // bulletsScale is parsed before playerBulletsScale so that the fallback below uses the
        // value from this same config. For example, bulletsScale 0.5 with no playerBulletsScale
        // key gives playerBulletsScale 0.5.
        if(scaleConfig.containsKey("bulletsScale")) bulletsScale = Float.parseFloat((String) scaleConfig.get("bulletsScale"));
        // Without its own key the player's bullets take the bullets' scale.
        playerBulletsScale = Float.parseFloat((String) scaleConfig.getOrDefault("playerBulletsScale", "" + bulletsScale));
        if(scaleConfig.containsKey("bulletsGUIScale")) bulletsGuiScale = Float.parseFloat((String) scaleConfig.get("bulletsGUIScale"));
        if(scaleConfig.containsKey("vfxScaleGUI")) vfxGuiScale = Float.parseFloat((String) scaleConfig.get("vfxScaleGUI"));
        if(scaleConfig.containsKey("policeJeepScale")) policeJeepScale = Float.parseFloat((String) scaleConfig.get("policeJeepScale"));
        if(scaleConfig.containsKey("truckScale")) truckScale = Float.parseFloat((String) scaleConfig.get("truckScale"));
        if(scaleConfig.containsKey("waveCompleteScale")) waveCompleteScale = Float.parseFloat((String)scaleConfig.get("waveCompleteScale"));
        if(scaleConfig.containsKey("armyTruckScale")) armyTruckScale = Float.parseFloat((String) scaleConfig.get("armyTruckScale"));
        if(scaleConfig.containsKey("helicopterScale")) helicopterScale = Float.parseFloat((String) scaleConfig.get("helicopterScale"));
        if(scaleConfig.containsKey("smallBugBotScale")) smallBugBotScale = Float.parseFloat((String) scaleConfig.get("smallBugBotScale"));
        if(scaleConfig.containsKey("robotWithShieldScale")) robotWithShieldScale = Float.parseFloat((String) scaleConfig.get("robotWithShieldScale"));
        if(scaleConfig.containsKey("jellyFishScale")) jellyFishScale = Float.parseFloat((String) scaleConfig.get("jellyFishScale"));
        if(scaleConfig.containsKey("submarine1Scale")) submarine1Scale = Float.parseFloat((String) scaleConfig.get("submarine1Scale"));
        if(scaleConfig.containsKey("submarine2Scale")) submarine2Scale = Float.parseFloat((String) scaleConfig.get("submarine2Scale"));
        if(scaleConfig.containsKey("submarine3Scale")) submarine3Scale = Float.parseFloat((String) scaleConfig.get("submarine3Scale"));
        if(scaleConfig.containsKey("vfxScale")) vfxScale = Float.parseFloat((String) scaleConfig.get("vfxScale"));
        if(scaleConfig.containsKey("waterMineScale")) waterMineScale = Float.parseFloat((String) scaleConfig.get("waterMineScale"));
        if(scaleConfig.containsKey("sensorBombScale")) sensorBombScale = Float.parseFloat((String) scaleConfig.get("sensorBombScale"));
        if(scaleConfig.containsKey("bugBossScale")) bugBossScale = Float.parseFloat((String) scaleConfig.get("bugBossScale"));
        if (scaleConfig.containsKey("jumBossScale")) jumBossScale = Float.parseFloat((String) scaleConfig.get("jumBossScale"));
        if (scaleConfig.containsKey("ninjaRoboScale")) ninjaRoboScale = Float.parseFloat((String) scaleConfig.get("ninjaRoboScale"));
        if (scaleConfig.containsKey("motherSpawnerBossScale")) motherSpawnerBossScale = Float.parseFloat((String) scaleConfig.get("motherSpawnerBossScale"));
        if (scaleConfig.containsKey("parachuteScale")) parachuteScale = Float.parseFloat((String) scaleConfig.get("parachuteScale"));
        if (scaleConfig.containsKey("playerScale")) playerScale = Float.parseFloat((String) scaleConfig.get("playerScale"));
        if (scaleConfig.containsKey("powerUpScale")) powerUpScale = Float.parseFloat((String) scaleConfig.get("powerUpScale"));
        if (scaleConfig.containsKey("mothertankBossScale")) motherTankBossScale = Float.parseFloat((String) scaleConfig.get("mothertankBossScale"));
        if (scaleConfig.containsKey("hostageScale")) hostageScale = Float.parseFloat((String) scaleConfig.get("hostageScale"));
        if (scaleConfig.containsKey("aerialAI")) aerialAIScale = Float.parseFloat((String) scaleConfig.get("aerialAI"));
        if (scaleConfig.containsKey("motherbotScale")) motherbotScale = Float.parseFloat((String) scaleConfig.get("motherbotScale"));
        if (scaleConfig.containsKey("runningBombScale")) runningBombScale = Float.parseFloat((String) scaleConfig.get("runningBombScale"));
        if (scaleConfig.containsKey("runningBombScale")) runningBombScale = Float.parseFloat((String) scaleConfig.get("runningBombScale"));
        if (scaleConfig.containsKey("antBossScale")) antBossScale = Float.parseFloat((String) scaleConfig.get("antBossScale"));
        if (scaleConfig.containsKey("smasherScale")) smasherScale = Float.parseFloat((String) scaleConfig.get("smasherScale"));
        if(scaleConfig.containsKey("airStrikePlaneScale")) airStrikePlaneScale = Float.parseFloat((String) scaleConfig.get("airStrikePlaneScale"));
        if(scaleConfig.containsKey("explosiveObjectScale")) explosiveObjectScale = Float.parseFloat((String) scaleConfig.get("explosiveObjectScale"));
        if(scaleConfig.containsKey("formationAttackScale")) formationAttackScale = Float.parseFloat((String) scaleConfig.get("formationAttackScale"));
        if(scaleConfig.containsKey("playerDrone")) playerDroneScale = Float.parseFloat((String) scaleConfig.get("playerDrone"));
        if(scaleConfig.containsKey("dancingBotScale")) dancingBotScale = Float.parseFloat((String) scaleConfig.get("dancingBotScale"));
        if(scaleConfig.containsKey("switchScale")) switchScale = Float.parseFloat((String) scaleConfig.get("switchScale"));
        if(scaleConfig.containsKey("crawlerScale")) crawlerScale = Float.parseFloat((String) scaleConfig.get("crawlerScale"));
        if(scaleConfig.containsKey("directionScale")) directionScale = Float.parseFloat((String) scaleConfig.get("directionScale"));
        if(scaleConfig.containsKey("wallCrawlerBossScale")) wallCrawlerBossScale = Float.parseFloat((String) scaleConfig.get("wallCrawlerBossScale"));
        if(scaleConfig.containsKey("ariesBossScale")) ariesBossScale = Float.parseFloat((String) scaleConfig.get("ariesBossScale"));
        if(scaleConfig.containsKey("scorpioBossScale")) scorpioBossScale = Float.parseFloat((String) scaleConfig.get("scorpioBossScale"));
        if(scaleConfig.containsKey("sagittariusBossScale")) sagittariusBossScale = Float.parseFloat((String) scaleConfig.get("sagittariusBossScale"));
        if(scaleConfig.containsKey("geminiBossScale")) geminiBossScale = Float.parseFloat((String) scaleConfig.get("geminiBossScale"));
        if(scaleConfig.containsKey("zodiacBossScale")) zodiacBossScale = Float.parseFloat((String) scaleConfig.get("zodiacBossScale"));
        if(scaleConfig.containsKey("wallMachineBossScale")) wallMachineBossScale = Float.parseFloat((String) scaleConfig.get("wallMachineBossScale"));
        if(scaleConfig.containsKey("wallMachineBossSpawnerScale")) wallMachineSpawnerScale = Float.parseFloat((String) scaleConfig.get("wallMachineBossSpawnerScale"));
        if(scaleConfig.containsKey("wallMachineBossWeakSpotScale")) wallMachineWeakspotScale = Float.parseFloat((String) scaleConfig.get("wallMachineBossWeakSpotScale"));
        if(scaleConfig.containsKey("komodoBossScale")) komodoBossScale = Float.parseFloat((String) scaleConfig.get("komodoBossScale"));
        if(scaleConfig.containsKey("komodoBossScale")) komodoBossScale = Float.parseFloat((String) scaleConfig.get("komodoBossScale"));
        if(scaleConfig.containsKey("giantRoboBossScale")) giantRoboScale = Float.parseFloat((String) scaleConfig.get("giantRoboBossScale"));
        if(scaleConfig.containsKey("laserNodeScale")) laserNodeScale = Float.parseFloat((String) scaleConfig.get("laserNodeScale"));
        // platformScale covers only the normal platform. The collapsing and raft platforms take
        // their own keys further down.
        if(scaleConfig.containsKey("platformScale")) platformScale = Float.parseFloat((String) scaleConfig.get("platformScale"));
        if(scaleConfig.containsKey("collapsingPlatformScale")) collapsingPlatformScale = Float.parseFloat((String) scaleConfig.get("collapsingPlatformScale"));
        if (scaleConfig.containsKey("raftPlatformScale")) raftPlatformScale = Float.parseFloat((String) scaleConfig.get("raftPlatformScale"));
        if (scaleConfig.containsKey("machineGunScale")) machineGunScale = Float.parseFloat((String) scaleConfig.get("machineGunScale"));
        if (scaleConfig.containsKey("crawlerBotScale")) crawlerBotScale = Float.parseFloat((String) scaleConfig.get("crawlerBotScale"));
        if (scaleConfig.containsKey("directionPointerScale")) directionPointerScale = Float.parseFloat((String) scaleConfig.get("directionPointerScale"));
        if (scaleConfig.containsKey("dropPodScale")) dropPodScale = Float.parseFloat((String) scaleConfig.get("dropPodScale"));
        if (scaleConfig.containsKey("bombSiteScale")) bombSiteScale = Float.parseFloat((String) scaleConfig.get("bombSiteScale"));
    }

    public static void loadAerialAI() {
        if (aerialAI == null) {
            aerialAI = new SkeletonResources("Images/GameObjects/enemies/semiBosses/aerialAI", aerialAIScale);
        }
    }

    /**
     * Fixed 0.35 scale, independent of the config.
     */
    public static void loadSlowMoScreen() {
        if (slowMoScreen == null) {
            slowMoScreen = new SkeletonResources("Images/GUI/GamePlayView/slowMoScreen", 0.35f);
        }
    }

    public static void loadAntBoss() {
        if (antBoss == null) {
            antBoss = new SkeletonResources("Images/GameObjects/enemies/semiBosses/antBoss", antBossScale);
        }
    }

    /**
     * stopColliderButton is loaded only when stopColliderAnim is null, and both use a fixed scale
     * of 1.
     */
    public static void loadStopCollider() {
        if (stopColliderAnim == null) {
            stopColliderAnim = new SkeletonResources("Images/GUI/stopColliderAnim", 1f);
            stopColliderButton = new SkeletonResources("Images/GUI/stopColliderAnim/button", 1f);
        }
    }

    public static void loadBugBoss() {
        if (bugBoss == null) {
            bugBoss = new SkeletonResources("Images/GameObjects/enemies/semiBosses/bugBoss", bugBossScale);
        }
    }

    public static void loadSwitch() {
        if (switchSkeleton == null) {
            switchSkeleton = new SkeletonResources("Images/GameObjects/Switch/", switchScale);
        }
    }

    /**
     * The crawler boss uses crawlerScale, while its walking spawns in loadWalkingCrawler use
     * crawlerBotScale, so the two can be sized apart.
     */
    public static void loadCrawlerBoss() {
        if (crawlerBoss == null) {
            crawlerBoss = new SkeletonResources("Images/GameObjects/enemies/semiBosses/crawlerBoss", crawlerScale);
        }
    }

    /**
     * Scaled by tutorialPanelScale, one of the first keys loadScaleConfig reads.
     */
    public static void loadTutorialPanel() {
        if (tutorialPanel == null) {
            tutorialPanel = new SkeletonResources("Images/GUI/Tutorial/Panel/", tutorialPanelScale);
        }
    }

    public static void loadDancingBot() {
        if (dancingBot == null) {
            dancingBot = new SkeletonResources("Images/GameObjects/enemies/semiBosses/dancingBot/", dancingBotScale);
        }
    }

    public static void loadTutorialScene() {
        if (tutorialScene == null) {
            tutorialScene = new SkeletonResources("Images/GUI/Tutorial/Scene/", tutorialSceneScale);
        }
    }

    public static void loadJumBoss() {
        if (jumBoss == null) {
            jumBoss = new SkeletonResources("Images/GameObjects/enemies/semiBosses/jumBoss", jumBossScale);
        }
    }

    /**
     * Loads the shared effect skeleton and the explosion frame set, each only when its field is
     * null.
     */
    public static void loadExplosionVfx(boolean gui) {
        // Example: with vfxScale 0.5 and vfxGuiScale 0.3, a first call with gui true builds vfx at
        // 0.3. A later call with gui false keeps that 0.3 skeleton, because vfx is built only
        // while null.
        float scale = gui ? vfxGuiScale : vfxScale;
        if (vfx == null) {
            vfx = new SkeletonResources("Images/GameObjects/VFXNew/", scale);
        }
        try {
            // Packing is switched off only around the frame load and restored right after, so
            // bitmaps loaded elsewhere keep the packing mode set before this call.
            Bitmap.setPacking(Bitmap.Packing.NONE);
            if (explosionFrames == null) {
                explosionFrames = SpriteFrame.loadFrames("Images/GameObjects/VFXNew/Sprites/normalExplosion/normalExplosion");
            }
            // If loadFrames throws, the catch below is reached first and this restorePacking call
            // does not run.
            Bitmap.restorePacking();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void loadMotherSpawnerBoss() {
        if (motherSpawnerBoss == null) {
            motherSpawnerBoss = new SkeletonResources("Images/GameObjects/enemies/semiBosses/motherSpawnerBoss", motherSpawnerBossScale);
        }
    }

    /**
     * The joystick jump pair depends on controllerBitmap1 being null, which this method never
     * sets. Jump types four to seven are loaded as one group, keyed on jumpButtonTypeFour alone.
     */
    public static void loadJumpButtons() {
        if (controllerBitmap1 == null) {
            joystickJump = new Bitmap("Images/GUI/GamePlayView/HUD/controller/joystick/jump.png");
            joystickJumpPressed = new Bitmap("Images/GUI/GamePlayView/HUD/controller/joystick/jumpPressed.png");
        }
        if (jumpButtonTypeFour == null) {
            jumpButtonTypeFour = new Bitmap("Images/GUI/GamePlayView/HUD/controller/joystick/jumpTypeFour.png");
            jumpButtonTypeFourPressed = new Bitmap("Images/GUI/GamePlayView/HUD/controller/joystick/jumpTypeFourPressed.png");
            jumpButtonTypeFive = new Bitmap("Images/GUI/GamePlayView/HUD/controller/joystick/jumpTypeFive.png");
            jumpButtonTypeFivePressed = new Bitmap("Images/GUI/GamePlayView/HUD/controller/joystick/jumpTypeFivePressed.png");
            jumpButtonTypeSix = new Bitmap("Images/GUI/GamePlayView/HUD/controller/joystick/jumpTypeSix.png");
            jumpButtonTypeSixPressed = new Bitmap("Images/GUI/GamePlayView/HUD/controller/joystick/jumpTypeSixPressed.png");
            jumpButtonTypeSeven = new Bitmap("Images/GUI/GamePlayView/HUD/controller/joystick/jumpTypeSeven.png");
            jumpButtonTypeSevenPressed = new Bitmap("Images/GUI/GamePlayView/HUD/controller/joystick/jumpTypeSevenPressed.png");
        }
    }

    public static void loadMotherTankBoss() {
        if (motherTankBoss == null) {
            motherTankBoss = new SkeletonResources("Images/GameObjects/enemies/semiBosses/motherTankBoss/", motherTankBossScale);
        }
    }

    /**
     * Background, spawner and weak spot are separate skeletons under the wallMachineBoss folder.
     * The background uses wallMachineBossScale, and the other two take their own keys.
     */
    public static void loadWallMachineBackground() {
        if (wallMachineBackground == null) {
            wallMachineBackground = new SkeletonResources("Images/GameObjects/enemies/bosses/wallMachineBoss/BG", wallMachineBossScale);
        }
    }

    public static void loadNinjaRobo() {
        if (ninjaRobo == null) {
            ninjaRobo = new SkeletonResources("Images/GameObjects/enemies/semiBosses/ninjaRobo", ninjaRoboScale);
        }
    }

    public static void loadWallMachineSpawner() {
        if (wallMachineSpawner == null) {
            wallMachineSpawner = new SkeletonResources("Images/GameObjects/enemies/bosses/wallMachineBoss/Spawner", wallMachineSpawnerScale);
        }
    }

    public static void loadSensorBomb() {
        if (sensorBomb == null) {
            sensorBomb = new SkeletonResources("Images/GameObjects/enemies/sensorBomb/", sensorBombScale);
        }
    }

    public static void loadWallMachineWeakspot() {
        if (wallMachineWeakspot == null) {
            wallMachineWeakspot = new SkeletonResources("Images/GameObjects/enemies/bosses/wallMachineBoss/Weakspot", wallMachineWeakspotScale);
        }
    }

    /**
     * The decoy has its own check but is also scaled by tank1Scale, so both tanks follow the same
     * config value.
     */
    public static void loadTank1AndDecoy() {
        if (tank1 == null) {
            tank1 = new SkeletonResources("Images/GameObjects/enemies/tank/t1/", tank1Scale);
        }
        if (tankDecoy == null) {
            tankDecoy = new SkeletonResources("Images/GameObjects/enemies/tank/decoy/", tank1Scale);
        }
    }

    /**
     * Fills warningScreen at a fixed scale of 1. The redEdgesEffect field is loaded by
     * loadRedEdgesEffect instead.
     */
    public static void loadRedEdgeScreen() {
        if (warningScreen == null) {
            warningScreen = new SkeletonResources("Images/GUI/GamePlayView/warningScreen", 1f);
        }
    }

    public static void loadTank2() {
        if (tank2 == null) {
            tank2 = new SkeletonResources("Images/GameObjects/enemies/tank/t2/", tank2Scale);
        }
    }

    /**
     * Any exception while building the watch is printed and swallowed. This leaves watch null, so
     * a later call tries again.
     */
    public static void loadWatch() {
        if (watch == null) {
            try {
                watch = new SkeletonResources("Images/GameObjects/Watch/", watchScale);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void loadTank3() {
        if (tank3 == null) {
            tank3 = new SkeletonResources("Images/GameObjects/enemies/tank/t3/", tank3Scale);
        }
    }

    /**
     * Scaled by waveCompleteScale, read from the config key of the same name.
     */
    public static void loadWaveHud() {
        if (waveHud == null) {
            waveHud = new SkeletonResources("Images/GUI/GamePlayView/HUD/wave/", waveCompleteScale);
        }
    }

    /**
     * Releases each cached resource it names by disposing it when non-null and then nulling the
     * field, so a second call finds nulls and skips them. Fonts, scaleConfig and Parachute.image
     * are only dropped. The scale floats keep their values, so loaders called afterwards rebuild
     * at the last configured scales.
     */
    public static void disposeAll() {
        whiteFont = null;
        // Clears the static image held by Parachute alongside this class's own fields, without
        // disposing it.
        Parachute.image = null;
        // cloudSync is disposed inside its own try, so a failure is printed and the field is still
        // cleared before the rest runs.
        try {
            if (cloudSync != null) {
                cloudSync.dispose();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cloudSync = null;
        // The controller and HUD groups share one try. If disposeControllerBitmaps throws, the HUD
        // bitmaps are not released on this call, but every step after the catch still runs.
        try {
            disposeControllerBitmaps();
            disposeHudBitmaps();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (playerSkin != null) {
            playerSkin.dispose();
        }
        playerSkin = null;
        if (ride != null) {
            ride.dispose();
        }
        ride = null;
        if (tutorial != null) {
            tutorial.dispose();
        }
        tutorial = null;
        if (tutorialHand != null) {
            tutorialHand.dispose();
        }
        tutorialHand = null;
        if (entryCopter != null) {
            entryCopter.dispose();
        }
        entryCopter = null;
        if (smallGuy != null) {
            smallGuy.dispose();
        }
        smallGuy = null;
        if (bigGuy != null) {
            bigGuy.dispose();
        }
        bigGuy = null;
        if (fatGuy != null) {
            fatGuy.dispose();
        }
        fatGuy = null;
        if (redEdgesEffect != null) {
            redEdgesEffect.dispose();
        }
        redEdgesEffect = null;
        // Frame sets are released through SpriteFrame.disposeFrames, because they are arrays
        // rather than objects with their own dispose.
        if (fireEndFrames != null) {
            SpriteFrame.disposeFrames(fireEndFrames);
        }
        fireEndFrames = null;
        if (fireFrames != null) {
            SpriteFrame.disposeFrames(fireFrames);
        }
        fireFrames = null;
        if (slowMoScreen != null) {
            slowMoScreen.dispose();
        }
        slowMoScreen = null;
        if (airstrikeScreen != null) {
            airstrikeScreen.dispose();
        }
        airstrikeScreen = null;
        if (fatGuyCyborg != null) {
            fatGuyCyborg.dispose();
        }
        fatGuyCyborg = null;
        if (waveHud != null) {
            waveHud.dispose();
        }
        waveHud = null;
        if (marker != null) {
            marker.dispose();
        }
        marker = null;
        if (smallGuyCyborg != null) {
            smallGuyCyborg.dispose();
        }
        smallGuyCyborg = null;
        if (bigGuyCyborg != null) {
            bigGuyCyborg.dispose();
        }
        bigGuyCyborg = null;
        if (bigGuySwim != null) {
            bigGuySwim.dispose();
        }
        bigGuySwim = null;
        if (bigGuyCyborgSwim != null) {
            bigGuyCyborgSwim.dispose();
        }
        bigGuyCyborgSwim = null;
        if (fatGuySwim != null) {
            fatGuySwim.dispose();
        }
        fatGuySwim = null;
        if (fatGuyCyborgSwim != null) {
            fatGuyCyborgSwim.dispose();
        }
        fatGuyCyborgSwim = null;
        if (smallGuySwim != null) {
            smallGuySwim.dispose();
        }
        smallGuySwim = null;
        if (smallGuyCyborgSwim != null) {
            smallGuyCyborgSwim.dispose();
        }
        smallGuyCyborgSwim = null;
        if (tankDecoy != null) {
            tankDecoy.dispose();
        }
        tankDecoy = null;
        if (tank1 != null) {
            tank1.dispose();
        }
        tank1 = null;
        if (tank2 != null) {
            tank2.dispose();
        }
        tank2 = null;
        if (tank3 != null) {
            tank3.dispose();
        }
        tank3 = null;
        if (tank4 != null) {
            tank4.dispose();
        }
        tank4 = null;
        if (tank5 != null) {
            tank5.dispose();
        }
        tank5 = null;
        if (policeJeep != null) {
            policeJeep.dispose();
        }
        policeJeep = null;
        if (humanTurret != null) {
            humanTurret.dispose();
        }
        humanTurret = null;
        if (truck != null) {
            truck.dispose();
        }
        truck = null;
        if (helicopter != null) {
            helicopter.dispose();
        }
        helicopter = null;
        if (bombThrowerPlane != null) {
            bombThrowerPlane.dispose();
        }
        bombThrowerPlane = null;
        if (smasherPlane != null) {
            smasherPlane.dispose();
        }
        smasherPlane = null;
        if (wallTurret != null) {
            wallTurret.dispose();
        }
        wallTurret = null;
        if (flyingBot != null) {
            flyingBot.dispose();
        }
        flyingBot = null;
        if (flyingBot2 != null) {
            flyingBot2.dispose();
        }
        flyingBot2 = null;
        if (submarine1 != null) {
            submarine1.dispose();
        }
        submarine1 = null;
        if (submarine2 != null) {
            submarine2.dispose();
        }
        submarine2 = null;
        if (submarine3 != null) {
            submarine3.dispose();
        }
        submarine3 = null;
        if (smallBugBot != null) {
            smallBugBot.dispose();
        }
        smallBugBot = null;
        if (electrifiedJellyFish != null) {
            electrifiedJellyFish.dispose();
        }
        electrifiedJellyFish = null;
        if (waterMine != null) {
            waterMine.dispose();
        }
        waterMine = null;
        if (sensorBomb != null) {
            sensorBomb.dispose();
        }
        sensorBomb = null;
        if (machineGun != null) {
            machineGun.dispose();
        }
        machineGun = null;
        if (enemyBullets != null) {
            enemyBullets.dispose();
        }
        enemyBullets = null;
        if (watch != null) {
            watch.dispose();
        }
        watch = null;
        if (playerBullets != null) {
            playerBullets.dispose();
        }
        playerBullets = null;
        if (extraSkeleton1 != null) {
            extraSkeleton1.dispose();
        }
        extraSkeleton1 = null;
        if (additiveVfx != null) {
            additiveVfx.dispose();
        }
        additiveVfx = null;
        if (vfx != null) {
            vfx.dispose();
        }
        vfx = null;
        if (powerUp != null) {
            powerUp.dispose();
        }
        powerUp = null;
        if (killText != null) {
            killText.dispose();
        }
        killText = null;
        if (bugBoss != null) {
            bugBoss.dispose();
        }
        bugBoss = null;
        if (motherSpawnerBoss != null) {
            motherSpawnerBoss.dispose();
        }
        motherSpawnerBoss = null;
        if (jumBoss != null) {
            jumBoss.dispose();
        }
        jumBoss = null;
        if (ninjaRobo != null) {
            ninjaRobo.dispose();
        }
        ninjaRobo = null;
        if (aerialAI != null) {
            aerialAI.dispose();
        }
        aerialAI = null;
        if (shootingRobo != null) {
            shootingRobo.dispose();
        }
        shootingRobo = null;
        if (smackingRobo != null) {
            smackingRobo.dispose();
        }
        smackingRobo = null;
        if (motherTankBoss != null) {
            motherTankBoss.dispose();
        }
        if (hostageMale != null) {
            hostageMale.dispose();
        }
        hostageMale = null;
        if (hostageFemale != null) {
            hostageFemale.dispose();
        }
        hostageFemale = null;
        motherTankBoss = null;
        if (dancingBot != null) {
            dancingBot.dispose();
        }
        dancingBot = null;
        if (motherBot != null) {
            motherBot.dispose();
        }
        motherBot = null;
        if (runningBomb != null) {
            runningBomb.dispose();
        }
        runningBomb = null;
        if (antBoss != null) {
            antBoss.dispose();
        }
        antBoss = null;
        if (smasher != null) {
            smasher.dispose();
        }
        smasher = null;
        if (switchSkeleton != null) {
            switchSkeleton.dispose();
        }
        switchSkeleton = null;
        if (smasherSpring != null) {
            smasherSpring.dispose();
        }
        smasherSpring = null;
        if (smasherPipe != null) {
            smasherPipe.dispose();
        }
        smasherPipe = null;
        if (smasherHammerSpring != null) {
            smasherHammerSpring.dispose();
        }
        smasherHammerSpring = null;
        if (smasherPistonMid != null) {
            smasherPistonMid.dispose();
        }
        smasherPistonMid = null;
        if (smasherPipeJoints != null) {
            smasherPipeJoints.dispose();
        }
        smasherPipeJoints = null;
        if (drones != null) {
            drones.dispose();
        }
        drones = null;
        if (crawlerSpawns != null) {
            crawlerSpawns.dispose();
        }
        crawlerSpawns = null;
        if (crawlerBoss != null) {
            crawlerBoss.dispose();
        }
        crawlerBoss = null;
        if (wallCrawlerBoss != null) {
            wallCrawlerBoss.dispose();
        }
        wallCrawlerBoss = null;
        if (giantRobo != null) {
            giantRobo.dispose();
        }
        giantRobo = null;
        if (zodiacAries != null) {
            zodiacAries.dispose();
        }
        zodiacAries = null;
        if (zodiacScorpio != null) {
            zodiacScorpio.dispose();
        }
        zodiacScorpio = null;
        if (zodiacSagittarius != null) {
            zodiacSagittarius.dispose();
        }
        zodiacSagittarius = null;
        if (zodiacGemini != null) {
            zodiacGemini.dispose();
        }
        zodiacGemini = null;
        if (zodiacBoss != null) {
            zodiacBoss.dispose();
        }
        zodiacBoss = null;
        if (wallMachineBackground != null) {
            wallMachineBackground.dispose();
        }
        wallMachineBackground = null;
        if (wallMachineSpawner != null) {
            wallMachineSpawner.dispose();
        }
        wallMachineSpawner = null;
        if (wallMachineWeakspot != null) {
            wallMachineWeakspot.dispose();
        }
        wallMachineWeakspot = null;
        if (komodo != null) {
            komodo.dispose();
        }
        komodo = null;
        if (dropPod != null) {
            dropPod.dispose();
        }
        dropPod = null;
        if (raftPlatform != null) {
            raftPlatform.dispose();
        }
        raftPlatform = null;
        if (normalPlatform != null) {
            normalPlatform.dispose();
        }
        normalPlatform = null;
        if (collapsingPlatform != null) {
            collapsingPlatform.dispose();
        }
        collapsingPlatform = null;
        if (laserNode != null) {
            laserNode.dispose();
        }
        laserNode = null;
        if (extraSkeleton2 != null) {
            extraSkeleton2.dispose();
        }
        extraSkeleton2 = null;
        if (quickShopSkeleton != null) {
            quickShopSkeleton.dispose();
        }
        quickShopSkeleton = null;
        if (quickShopBitmap1 != null) {
            quickShopBitmap1.dispose();
        }
        quickShopBitmap1 = null;
        if (quickShopBitmap2 != null) {
            quickShopBitmap2.dispose();
        }
        quickShopBitmap2 = null;
        if (quickShopBitmap3 != null) {
            quickShopBitmap3.dispose();
        }
        quickShopBitmap3 = null;
        if (explosionFrames != null) {
            SpriteFrame.disposeFrames(explosionFrames);
        }
        explosionFrames = null;
        if (parachute != null) {
            parachute.dispose();
        }
        parachute = null;
        if (airstriker != null) {
            airstriker.dispose();
        }
        airstriker = null;
        if (extraSkeleton4 != null) {
            extraSkeleton4.dispose();
        }
        extraSkeleton4 = null;
        if (tutorialPanel != null) {
            tutorialPanel.dispose();
        }
        tutorialPanel = null;
        if (tutorialScene != null) {
            tutorialScene.dispose();
        }
        tutorialScene = null;
        // Only the config map is dropped here. The parsed scale floats stay set.
        scaleConfig = null;
        if (armyTruck != null) {
            armyTruck.dispose();
        }
        armyTruck = null;
        if (direction != null) {
            direction.dispose();
        }
        direction = null;
        if (warningScreen != null) {
            warningScreen.dispose();
        }
        warningScreen = null;
        if (gameplayBitmap1 != null) {
            gameplayBitmap1.dispose();
        }
        gameplayBitmap1 = null;
        if (gameplayBitmap2 != null) {
            gameplayBitmap2.dispose();
        }
        gameplayBitmap2 = null;
        if (gameplayBitmap3 != null) {
            gameplayBitmap3.dispose();
        }
        gameplayBitmap3 = null;
        if (gameplayBitmap4 != null) {
            gameplayBitmap4.dispose();
        }
        gameplayBitmap4 = null;
        if (gameplayBitmap5 != null) {
            gameplayBitmap5.dispose();
        }
        gameplayBitmap5 = null;
        if (gameplayBitmap6 != null) {
            gameplayBitmap6.dispose();
        }
        gameplayBitmap6 = null;
        if (gameplayBitmap7 != null) {
            gameplayBitmap7.dispose();
        }
        gameplayBitmap7 = null;
        if (gameplayBitmap8 != null) {
            gameplayBitmap8.dispose();
        }
        gameplayBitmap8 = null;
        if (gameplayBitmap9 != null) {
            gameplayBitmap9.dispose();
        }
        gameplayBitmap9 = null;
        if (gameplayBitmap10 != null) {
            gameplayBitmap10.dispose();
        }
        gameplayBitmap10 = null;
        if (gameplayBitmap11 != null) {
            gameplayBitmap11.dispose();
        }
        gameplayBitmap11 = null;
        if (extraSkeleton3 != null) {
            extraSkeleton3.dispose();
        }
        extraSkeleton3 = null;
        if (transparentScreen != null) {
            transparentScreen.dispose();
        }
        transparentScreen = null;
        gameFont = null;
        if (pauseBitmap1 != null) {
            pauseBitmap1.dispose();
        }
        pauseBitmap1 = null;
        if (pauseBitmap2 != null) {
            pauseBitmap2.dispose();
        }
        pauseBitmap2 = null;
        if (pauseBitmap3 != null) {
            pauseBitmap3.dispose();
        }
        pauseBitmap3 = null;
        if (pauseBitmap4 != null) {
            pauseBitmap4.dispose();
        }
        pauseBitmap4 = null;
        if (pauseBitmap5 != null) {
            pauseBitmap5.dispose();
        }
        pauseBitmap5 = null;
        if (pauseBitmap6 != null) {
            pauseBitmap6.dispose();
        }
        pauseBitmap6 = null;
        if (pauseBackButton != null) {
            pauseBackButton.dispose();
        }
        pauseBackButton = null;
        if (pauseBitmap7 != null) {
            pauseBitmap7.dispose();
        }
        pauseBitmap7 = null;
        if (pauseBitmap8 != null) {
            pauseBitmap8.dispose();
        }
        pauseBitmap8 = null;
        if (pauseSkeleton != null) {
            pauseSkeleton.dispose();
        }
        pauseSkeleton = null;
        if (pauseSettings != null) {
            pauseSettings.dispose();
        }
        pauseSettings = null;
        if (submitButton != null) {
            submitButton.dispose();
        }
        submitButton = null;
        if (ratePanel != null) {
            ratePanel.dispose();
        }
        ratePanel = null;
        if (goldStarBitmap != null) {
            goldStarBitmap.dispose();
        }
        goldStarBitmap = null;
        if (greyStarBitmap != null) {
            greyStarBitmap.dispose();
        }
        greyStarBitmap = null;
        if (expression3Bitmap != null) {
            expression3Bitmap.dispose();
        }
        expression3Bitmap = null;
        if (expression2Bitmap != null) {
            expression2Bitmap.dispose();
        }
        expression2Bitmap = null;
        if (expression1Bitmap != null) {
            expression1Bitmap.dispose();
        }
        expression1Bitmap = null;
        if (expression1Image != null) {
            expression1Image.dispose();
        }
        expression1Image = null;
        if (laserBitmap != null) {
            laserBitmap.dispose();
        }
        laserBitmap = null;
        if (guiBitmap1 != null) {
            guiBitmap1.dispose();
        }
        guiBitmap1 = null;
        if (guiBitmap2 != null) {
            guiBitmap2.dispose();
        }
        guiBitmap2 = null;
        if (guiBitmap3 != null) {
            guiBitmap3.dispose();
        }
        guiBitmap3 = null;
        if (guiBitmap4 != null) {
            guiBitmap4.dispose();
        }
        guiBitmap4 = null;
        if (guiBitmap5 != null) {
            guiBitmap5.dispose();
        }
        guiBitmap5 = null;
        if (crossBitmap != null) {
            crossBitmap.dispose();
        }
        crossBitmap = null;
        if (guiBitmap6 != null) {
            guiBitmap6.dispose();
        }
        guiBitmap6 = null;
        if (noAdsBitmap != null) {
            noAdsBitmap.dispose();
        }
        noAdsBitmap = null;
        if (guiBitmap7 != null) {
            guiBitmap7.dispose();
        }
        guiBitmap7 = null;
        if (guiBitmap8 != null) {
            guiBitmap8.dispose();
        }
        guiBitmap8 = null;
        if (guiBitmap9 != null) {
            guiBitmap9.dispose();
        }
        guiBitmap9 = null;
        if (guiBitmap10 != null) {
            guiBitmap10.dispose();
        }
        guiBitmap10 = null;
        if (guiBitmap11 != null) {
            guiBitmap11.dispose();
        }
        guiBitmap11 = null;
        if (guiBitmap12 != null) {
            guiBitmap12.dispose();
        }
        guiBitmap12 = null;
        if (guiBitmap13 != null) {
            guiBitmap13.dispose();
        }
        guiBitmap13 = null;
        if (guiBitmap14 != null) {
            guiBitmap14.dispose();
        }
        guiBitmap14 = null;
        if (guiBitmap15 != null) {
            guiBitmap15.dispose();
        }
        guiBitmap15 = null;
        if (healthBarBackground != null) {
            healthBarBackground.dispose();
        }
        healthBarBackground = null;
        if (healthBarFill != null) {
            healthBarFill.dispose();
        }
        healthBarFill = null;
        if (healthBarFrame != null) {
            healthBarFrame.dispose();
        }
        healthBarFrame = null;
        if (skullFrame != null) {
            skullFrame.dispose();
        }
        skullFrame = null;
        if (enemyRedGlow != null) {
            enemyRedGlow.dispose();
        }
        enemyRedGlow = null;
        if (bossIcon != null) {
            bossIcon.dispose();
        }
        bossIcon = null;
        if (skullIcon != null) {
            skullIcon.dispose();
        }
        skullIcon = null;
        if (faceIcon != null) {
            faceIcon.dispose();
        }
        faceIcon = null;
        if (smallBar != null) {
            smallBar.dispose();
        }
        smallBar = null;
        if (smallBarFill != null) {
            smallBarFill.dispose();
        }
        smallBarFill = null;
        if (smallBarOutline != null) {
            smallBarOutline.dispose();
        }
        smallBarOutline = null;
        // The twelve bitmaps are gathered into a local array so one loop can dispose the non-null
        // ones. The array keeps the references taken here, so nulling the fields afterwards does
        // not affect it.
        Bitmap[] extraBitmaps = {jumpButtonTypeFour, jumpButtonTypeFourPressed, jumpButtonTypeFive, jumpButtonTypeFivePressed,
                jumpButtonTypeSix, jumpButtonTypeSixPressed, jumpButtonTypeSeven, jumpButtonTypeSevenPressed,
                doneButtonBitmap, controllerSelectionBitmap, bubbleBitmap, ammoIcon};
        for (int i = 0; i < extraBitmaps.length; i++) {
            if (extraBitmaps[i] != null) {
                extraBitmaps[i].dispose();
            }
        }
        jumpButtonTypeFour = jumpButtonTypeFourPressed = jumpButtonTypeFive = jumpButtonTypeFivePressed = null;
        jumpButtonTypeSix = jumpButtonTypeSixPressed = jumpButtonTypeSeven = jumpButtonTypeSevenPressed = null;
        doneButtonBitmap = controllerSelectionBitmap = bubbleBitmap = ammoIcon = null;
        // The fire skeleton and the health-regeneration skeleton are disposed last, after the
        // bitmap groups.
        if (fireSkeleton != null) {
            fireSkeleton.dispose();
        }
        fireSkeleton = null;
        if (healthRegenSkeletonData != null) {
            healthRegenSkeletonData.dispose();
        }
        healthRegenSkeletonData = null;
    }

    public static void loadTank4() {
        if (tank4 == null) {
            tank4 = new SkeletonResources("Images/GameObjects/enemies/tank/t4/", tank4Scale);
        }
    }

    /**
     * The zodiac boss and its four sign variants (aries, scorpio, sagittarius and gemini) are
     * separate skeletons under the zodiacBoss folder, each with its own scale key.
     */
    public static void loadZodiacBoss() {
        if (zodiacBoss == null) {
            zodiacBoss = new SkeletonResources("Images/GameObjects/enemies/bosses/zodiacBoss", zodiacBossScale);
        }
    }

    /**
     * Returns the cache to its starting state mainly by dropping references and zeroing scales,
     * without disposing the skeletons and bitmaps it nulls. Only the gun and card bitmap maps are
     * disposed, at the end. scaleConfig is left as an empty dictionary and globalScale as 1.0.
     * Loaders called next build with a scale of 0 until loadScaleConfig runs again.
     */
    public static void resetAll() {
        menuBitmap1 = null;
        secondaryFont = null;
        menuBitmap2 = null;
        menuBitmap3 = null;
        menuBitmap4 = null;
        menuBitmap5 = null;
        menuBitmap6 = null;
        noAdsBitmap = null;
        guiBitmap1 = null;
        waveHud = null;
        marker = null;
        watch = null;
        killText = null;
        explosionFrames = null;
        scaleConfig = null;
        bulletsScale = 0.0F;
        vfxScale = 0.0F;
        flyingBot1Scale = 0.0F;
        flyingBot2Scale = 0.0F;
        helicopterScale = 0.0F;
        bigGuyScale = 0.0F;
        fatGuyScale = 0.0F;
        smallGuyScale = 0.0F;
        humanTurretScale = 0.0F;
        bombThrowerPlaneScale = 0.0F;
        smasherPlaneScale = 0.0F;
        policeJeepScale = 0.0F;
        truckScale = 0.0F;
        bugBossScale = 0.0F;
        jumBossScale = 0.0F;
        motherSpawnerBossScale = 0.0F;
        smallBugBotScale = 0.0F;
        robotWithShieldScale = 0.0F;
        tank1Scale = 0.0F;
        tank2Scale = 0.0F;
        tank3Scale = 0.0F;
        tank4Scale = 0.0F;
        tank5Scale = 0.0F;
        jellyFishScale = 0.0F;
        submarine1Scale = 0.0F;
        submarine2Scale = 0.0F;
        submarine3Scale = 0.0F;
        parachuteScale = 0.0F;
        powerUpScale = 0.0F;
        waveCompleteScale = 0.0F;
        playerScale = 0.0F;
        ninjaRoboScale = 0.0F;
        aerialAIScale = 0.0F;
        motherTankBossScale = 0.0F;
        hostageScale = 0.0F;
        smasherScale = 0.0F;
        dancingBotScale = 0.0F;
        crawlerScale = 0.0F;
        switchScale = 0.0F;
        giantRoboScale = 0.0F;
        wallTurretScale = 0.0F;
        waterMineScale = 0.0F;
        sensorBombScale = 0.0F;
        motherbotScale = 0.0F;
        runningBombScale = 0.0F;
        antBossScale = 0.0F;
        airStrikePlaneScale = 0.0F;
        explosiveObjectScale = 0.0F;
        armyTruckScale = 0.0F;
        playerDroneScale = 0.0F;
        directionScale = 0.0F;
        laserNodeScale = 0.0F;
        platformScale = 0.0F;
        collapsingPlatformScale = 0.0F;
        raftPlatformScale = 0.0F;
        machineGunScale = 0.0F;
        crawlerBotScale = 0.0F;
        directionPointerScale = 0.0F;
        wallCrawlerBossScale = 0.0F;
        formationAttackScale = 0.0F;
        ariesBossScale = 0.0F;
        scorpioBossScale = 0.0F;
        sagittariusBossScale = 0.0F;
        geminiBossScale = 0.0F;
        zodiacBossScale = 0.0F;
        wallMachineBossScale = 0.0F;
        wallMachineSpawnerScale = 0.0F;
        wallMachineWeakspotScale = 0.0F;
        komodoBossScale = 0.0F;
        dropPodScale = 0.0F;
        armyTruck = null;
        direction = null;
        warningScreen = null;
        gameplayBitmap1 = null;
        gameplayBitmap2 = null;
        gameplayBitmap3 = null;
        gameplayBitmap4 = null;
        gameplayBitmap5 = null;
        gameplayBitmap6 = null;
        gameplayBitmap7 = null;
        gameplayBitmap8 = null;
        gameplayBitmap9 = null;
        gameplayBitmap10 = null;
        gameplayBitmap11 = null;
        extraSkeleton3 = null;
        transparentScreen = null;
        gameFont = null;
        pauseBitmap1 = null;
        pauseBitmap2 = null;
        pauseBitmap3 = null;
        pauseBitmap4 = null;
        pauseBitmap5 = null;
        pauseBitmap6 = null;
        pauseBackButton = null;
        pauseBitmap7 = null;
        pauseBitmap8 = null;
        pauseSkeleton = null;
        tutorialSceneScale = 0.0F;
        tutorialPanelScale = 0.0F;
        globalScale = 1.0F;
        playerSkin = null;
        ride = null;
        entryCopter = null;
        smallGuy = null;
        bigGuy = null;
        fatGuy = null;
        fatGuyCyborg = null;
        smallGuyCyborg = null;
        bigGuyCyborg = null;
        bigGuySwim = null;
        bigGuyCyborgSwim = null;
        fatGuySwim = null;
        fatGuyCyborgSwim = null;
        smallGuySwim = null;
        smallGuyCyborgSwim = null;
        tankDecoy = null;
        tank1 = null;
        tank2 = null;
        tank3 = null;
        tank4 = null;
        tank5 = null;
        policeJeep = null;
        humanTurret = null;
        truck = null;
        helicopter = null;
        bombThrowerPlane = null;
        smasherPlane = null;
        wallTurret = null;
        flyingBot = null;
        flyingBot2 = null;
        submarine1 = null;
        submarine2 = null;
        submarine3 = null;
        smallBugBot = null;
        electrifiedJellyFish = null;
        waterMine = null;
        sensorBomb = null;
        machineGun = null;
        enemyBullets = null;
        playerBullets = null;
        extraSkeleton1 = null;
        additiveVfx = null;
        vfx = null;
        powerUp = null;
        bugBoss = null;
        motherSpawnerBoss = null;
        jumBoss = null;
        ninjaRobo = null;
        aerialAI = null;
        shootingRobo = null;
        smackingRobo = null;
        hostageMale = null;
        hostageFemale = null;
        motherTankBoss = null;
        dancingBot = null;
        motherBot = null;
        runningBomb = null;
        antBoss = null;
        smasher = null;
        switchSkeleton = null;
        smasherSpring = null;
        smasherPipe = null;
        smasherHammerSpring = null;
        smasherPistonMid = null;
        smasherPipeJoints = null;
        drones = null;
        crawlerSpawns = null;
        crawlerBoss = null;
        wallCrawlerBoss = null;
        giantRobo = null;
        zodiacAries = null;
        zodiacScorpio = null;
        zodiacSagittarius = null;
        zodiacGemini = null;
        zodiacBoss = null;
        wallMachineBackground = null;
        wallMachineSpawner = null;
        wallMachineWeakspot = null;
        komodo = null;
        dropPod = null;
        raftPlatform = null;
        normalPlatform = null;
        collapsingPlatform = null;
        laserNode = null;
        quickShopBitmap1 = null;
        quickShopBitmap2 = null;
        quickShopBitmap3 = null;
        parachute = null;
        airstriker = null;
        extraSkeleton4 = null;
        tutorialPanel = null;
        tutorialScene = null;
        // scaleConfig becomes an empty dictionary rather than null, so code reading it after a
        // reset finds no keys instead of a null.
        scaleConfig = new DictionaryKeyValue<>();
        bulletsScale = 0.0F;
        vfxScale = 0.0F;
        flyingBot1Scale = 0.0F;
        flyingBot2Scale = 0.0F;
        helicopterScale = 0.0F;
        bigGuyScale = 0.0F;
        fatGuyScale = 0.0F;
        smallGuyScale = 0.0F;
        humanTurretScale = 0.0F;
        bombThrowerPlaneScale = 0.0F;
        smasherPlaneScale = 0.0F;
        policeJeepScale = 0.0F;
        bugBossScale = 0.0F;
        jumBossScale = 0.0F;
        motherSpawnerBossScale = 0.0F;
        smallBugBotScale = 0.0F;
        robotWithShieldScale = 0.0F;
        tank1Scale = 0.0F;
        tank2Scale = 0.0F;
        tank3Scale = 0.0F;
        tank4Scale = 0.0F;
        tank5Scale = 0.0F;
        jellyFishScale = 0.0F;
        submarine1Scale = 0.0F;
        submarine2Scale = 0.0F;
        submarine3Scale = 0.0F;
        parachuteScale = 0.0F;
        powerUpScale = 0.0F;
        playerScale = 0.0F;
        ninjaRoboScale = 0.0F;
        aerialAIScale = 0.0F;
        motherTankBossScale = 0.0F;
        hostageScale = 0.0F;
        smasherScale = 0.0F;
        dancingBotScale = 0.0F;
        crawlerScale = 0.0F;
        switchScale = 0.0F;
        giantRoboScale = 0.0F;
        wallTurretScale = 0.0F;
        waterMineScale = 0.0F;
        sensorBombScale = 0.0F;
        motherbotScale = 0.0F;
        runningBombScale = 0.0F;
        antBossScale = 0.0F;
        airStrikePlaneScale = 0.0F;
        explosiveObjectScale = 0.0F;
        armyTruckScale = 0.0F;
        playerDroneScale = 0.0F;
        directionScale = 0.0F;
        laserNodeScale = 0.0F;
        platformScale = 0.0F;
        collapsingPlatformScale = 0.0F;
        raftPlatformScale = 0.0F;
        machineGunScale = 0.0F;
        crawlerBotScale = 0.0F;
        directionPointerScale = 0.0F;
        wallCrawlerBossScale = 0.0F;
        formationAttackScale = 0.0F;
        ariesBossScale = 0.0F;
        scorpioBossScale = 0.0F;
        sagittariusBossScale = 0.0F;
        geminiBossScale = 0.0F;
        zodiacBossScale = 0.0F;
        wallMachineBossScale = 0.0F;
        wallMachineSpawnerScale = 0.0F;
        wallMachineWeakspotScale = 0.0F;
        komodoBossScale = 0.0F;
        dropPodScale = 0.0F;
        armyTruck = null;
        direction = null;
        warningScreen = null;
        gameplayBitmap1 = null;
        gameplayBitmap2 = null;
        gameplayBitmap3 = null;
        gameplayBitmap4 = null;
        gameplayBitmap5 = null;
        gameplayBitmap6 = null;
        gameplayBitmap7 = null;
        gameplayBitmap8 = null;
        gameplayBitmap9 = null;
        gameplayBitmap10 = null;
        gameplayBitmap11 = null;
        extraSkeleton3 = null;
        transparentScreen = null;
        gameFont = null;
        pauseBitmap1 = null;
        pauseBitmap2 = null;
        pauseBitmap3 = null;
        pauseBitmap4 = null;
        pauseBitmap5 = null;
        pauseBitmap6 = null;
        pauseBackButton = null;
        pauseBitmap7 = null;
        pauseBitmap8 = null;
        pauseSkeleton = null;
        tutorialSceneScale = 0.0F;
        tutorialPanelScale = 0.0F;
        globalScale = 1.0F;
        playerSkin = null;
        ride = null;
        entryCopter = null;
        smallGuy = null;
        bigGuy = null;
        fatGuy = null;
        fatGuyCyborg = null;
        smallGuyCyborg = null;
        bigGuyCyborg = null;
        bigGuySwim = null;
        bigGuyCyborgSwim = null;
        fatGuySwim = null;
        fatGuyCyborgSwim = null;
        smallGuySwim = null;
        smallGuyCyborgSwim = null;
        tankDecoy = null;
        tank1 = null;
        stopColliderAnim = null;
        stopColliderButton = null;
        tank2 = null;
        tank3 = null;
        tank4 = null;
        tank5 = null;
        policeJeep = null;
        humanTurret = null;
        truck = null;
        helicopter = null;
        bombThrowerPlane = null;
        smasherPlane = null;
        wallTurret = null;
        flyingBot = null;
        flyingBot2 = null;
        submarine1 = null;
        submarine2 = null;
        submarine3 = null;
        smallBugBot = null;
        electrifiedJellyFish = null;
        waterMine = null;
        sensorBomb = null;
        machineGun = null;
        enemyBullets = null;
        playerBullets = null;
        extraSkeleton1 = null;
        additiveVfx = null;
        vfx = null;
        powerUp = null;
        bugBoss = null;
        motherSpawnerBoss = null;
        jumBoss = null;
        ninjaRobo = null;
        aerialAI = null;
        shootingRobo = null;
        smackingRobo = null;
        motherTankBoss = null;
        dancingBot = null;
        hostageMale = null;
        motherBot = null;
        runningBomb = null;
        antBoss = null;
        smasher = null;
        switchSkeleton = null;
        smasherSpring = null;
        smasherPipe = null;
        smasherHammerSpring = null;
        smasherPistonMid = null;
        smasherPipeJoints = null;
        drones = null;
        crawlerSpawns = null;
        crawlerBoss = null;
        wallCrawlerBoss = null;
        giantRobo = null;
        zodiacAries = null;
        zodiacScorpio = null;
        zodiacSagittarius = null;
        zodiacGemini = null;
        zodiacBoss = null;
        wallMachineBackground = null;
        wallMachineSpawner = null;
        wallMachineWeakspot = null;
        komodo = null;
        dropPod = null;
        raftPlatform = null;
        normalPlatform = null;
        collapsingPlatform = null;
        laserNode = null;
        quickShopBitmap1 = null;
        quickShopBitmap2 = null;
        quickShopBitmap3 = null;
        parachute = null;
        airstriker = null;
        extraSkeleton4 = null;
        tutorialPanel = null;
        tutorialScene = null;
        scaleConfig = new DictionaryKeyValue<>();
        bulletsScale = 0.0F;
        vfxScale = 0.0F;
        flyingBot1Scale = 0.0F;
        flyingBot2Scale = 0.0F;
        helicopterScale = 0.0F;
        bigGuyScale = 0.0F;
        fatGuyScale = 0.0F;
        smallGuyScale = 0.0F;
        humanTurretScale = 0.0F;
        bombThrowerPlaneScale = 0.0F;
        smasherPlaneScale = 0.0F;
        policeJeepScale = 0.0F;
        bugBossScale = 0.0F;
        jumBossScale = 0.0F;
        motherSpawnerBossScale = 0.0F;
        smallBugBotScale = 0.0F;
        robotWithShieldScale = 0.0F;
        tank1Scale = 0.0F;
        tank2Scale = 0.0F;
        tank3Scale = 0.0F;
        tank4Scale = 0.0F;
        tank5Scale = 0.0F;
        jellyFishScale = 0.0F;
        submarine1Scale = 0.0F;
        submarine2Scale = 0.0F;
        submarine3Scale = 0.0F;
        parachuteScale = 0.0F;
        powerUpScale = 0.0F;
        playerScale = 0.0F;
        ninjaRoboScale = 0.0F;
        aerialAIScale = 0.0F;
        motherTankBossScale = 0.0F;
        hostageScale = 0.0F;
        smasherScale = 0.0F;
        dancingBotScale = 0.0F;
        crawlerScale = 0.0F;
        switchScale = 0.0F;
        giantRoboScale = 0.0F;
        wallTurretScale = 0.0F;
        waterMineScale = 0.0F;
        sensorBombScale = 0.0F;
        motherbotScale = 0.0F;
        runningBombScale = 0.0F;
        antBossScale = 0.0F;
        airStrikePlaneScale = 0.0F;
        explosiveObjectScale = 0.0F;
        armyTruckScale = 0.0F;
        playerDroneScale = 0.0F;
        directionScale = 0.0F;
        laserNodeScale = 0.0F;
        platformScale = 0.0F;
        collapsingPlatformScale = 0.0F;
        raftPlatformScale = 0.0F;
        machineGunScale = 0.0F;
        crawlerBotScale = 0.0F;
        directionPointerScale = 0.0F;
        wallCrawlerBossScale = 0.0F;
        formationAttackScale = 0.0F;
        ariesBossScale = 0.0F;
        scorpioBossScale = 0.0F;
        sagittariusBossScale = 0.0F;
        geminiBossScale = 0.0F;
        zodiacBossScale = 0.0F;
        wallMachineBossScale = 0.0F;
        wallMachineSpawnerScale = 0.0F;
        wallMachineWeakspotScale = 0.0F;
        komodoBossScale = 0.0F;
        dropPodScale = 0.0F;
        armyTruck = null;
        direction = null;
        warningScreen = null;
        gameplayBitmap1 = null;
        gameplayBitmap2 = null;
        gameplayBitmap3 = null;
        gameplayBitmap4 = null;
        gameplayBitmap5 = null;
        gameplayBitmap6 = null;
        gameplayBitmap7 = null;
        gameplayBitmap8 = null;
        gameplayBitmap9 = null;
        gameplayBitmap10 = null;
        gameplayBitmap11 = null;
        extraSkeleton3 = null;
        transparentScreen = null;
        gameFont = null;
        pauseBitmap1 = null;
        pauseBitmap2 = null;
        pauseBitmap3 = null;
        pauseBitmap4 = null;
        pauseBitmap5 = null;
        pauseBitmap6 = null;
        pauseBackButton = null;
        pauseBitmap7 = null;
        pauseBitmap8 = null;
        pauseSkeleton = null;
        tutorialSceneScale = 0.0F;
        tutorialPanelScale = 0.0F;
        globalScale = 1.0F;
        playerSkin = null;
        ride = null;
        entryCopter = null;
        smallGuy = null;
        bigGuy = null;
        fatGuy = null;
        smallGuyCyborg = null;
        bigGuyCyborg = null;
        fatGuyCyborg = null;
        tankDecoy = null;
        tank1 = null;
        tank2 = null;
        tank3 = null;
        tank4 = null;
        tank5 = null;
        policeJeep = null;
        humanTurret = null;
        truck = null;
        helicopter = null;
        bombThrowerPlane = null;
        smasherPlane = null;
        wallTurret = null;
        flyingBot = null;
        flyingBot2 = null;
        submarine1 = null;
        submarine2 = null;
        submarine3 = null;
        smallBugBot = null;
        electrifiedJellyFish = null;
        waterMine = null;
        sensorBomb = null;
        machineGun = null;
        enemyBullets = null;
        playerBullets = null;
        extraSkeleton1 = null;
        additiveVfx = null;
        vfx = null;
        powerUp = null;
        bugBoss = null;
        motherSpawnerBoss = null;
        jumBoss = null;
        ninjaRobo = null;
        aerialAI = null;
        shootingRobo = null;
        smackingRobo = null;
        motherTankBoss = null;
        hostageMale = null;
        dancingBot = null;
        motherBot = null;
        runningBomb = null;
        antBoss = null;
        smasher = null;
        switchSkeleton = null;
        smasherSpring = null;
        smasherPipe = null;
        smasherHammerSpring = null;
        smasherPistonMid = null;
        smasherPipeJoints = null;
        drones = null;
        crawlerSpawns = null;
        crawlerBoss = null;
        wallCrawlerBoss = null;
        giantRobo = null;
        zodiacAries = null;
        zodiacScorpio = null;
        zodiacSagittarius = null;
        zodiacGemini = null;
        zodiacBoss = null;
        wallMachineBackground = null;
        wallMachineSpawner = null;
        wallMachineWeakspot = null;
        komodo = null;
        dropPod = null;
        raftPlatform = null;
        normalPlatform = null;
        collapsingPlatform = null;
        laserNode = null;
        quickShopBitmap3 = null;
        parachute = null;
        airstriker = null;
        extraSkeleton4 = null;
        tutorialPanel = null;
        tutorialScene = null;
        scaleConfig = new DictionaryKeyValue<>();
        bulletsScale = 0.0F;
        vfxScale = 0.0F;
        flyingBot1Scale = 0.0F;
        flyingBot2Scale = 0.0F;
        helicopterScale = 0.0F;
        bigGuyScale = 0.0F;
        fatGuyScale = 0.0F;
        smallGuyScale = 0.0F;
        humanTurretScale = 0.0F;
        bombThrowerPlaneScale = 0.0F;
        smasherPlaneScale = 0.0F;
        policeJeepScale = 0.0F;
        bugBossScale = 0.0F;
        waveCompleteScale = 0.0F;
        jumBossScale = 0.0F;
        motherSpawnerBossScale = 0.0F;
        smallBugBotScale = 0.0F;
        robotWithShieldScale = 0.0F;
        tank1Scale = 0.0F;
        tank2Scale = 0.0F;
        tank3Scale = 0.0F;
        tank4Scale = 0.0F;
        tank5Scale = 0.0F;
        jellyFishScale = 0.0F;
        submarine1Scale = 0.0F;
        submarine2Scale = 0.0F;
        submarine3Scale = 0.0F;
        parachuteScale = 0.0F;
        powerUpScale = 0.0F;
        playerScale = 0.0F;
        ninjaRoboScale = 0.0F;
        aerialAIScale = 0.0F;
        motherTankBossScale = 0.0F;
        hostageScale = 0.0F;
        smasherScale = 0.0F;
        dancingBotScale = 0.0F;
        crawlerScale = 0.0F;
        switchScale = 0.0F;
        giantRoboScale = 0.0F;
        wallTurretScale = 0.0F;
        waterMineScale = 0.0F;
        sensorBombScale = 0.0F;
        motherbotScale = 0.0F;
        runningBombScale = 0.0F;
        antBossScale = 0.0F;
        airStrikePlaneScale = 0.0F;
        explosiveObjectScale = 0.0F;
        armyTruckScale = 0.0F;
        playerDroneScale = 0.0F;
        directionScale = 0.0F;
        laserNodeScale = 0.0F;
        platformScale = 0.0F;
        collapsingPlatformScale = 0.0F;
        raftPlatformScale = 0.0F;
        machineGunScale = 0.0F;
        crawlerBotScale = 0.0F;
        directionPointerScale = 0.0F;
        wallCrawlerBossScale = 0.0F;
        formationAttackScale = 0.0F;
        ariesBossScale = 0.0F;
        scorpioBossScale = 0.0F;
        sagittariusBossScale = 0.0F;
        geminiBossScale = 0.0F;
        zodiacBossScale = 0.0F;
        wallMachineBossScale = 0.0F;
        wallMachineSpawnerScale = 0.0F;
        wallMachineWeakspotScale = 0.0F;
        komodoBossScale = 0.0F;
        dropPodScale = 0.0F;
        armyTruck = null;
        direction = null;
        warningScreen = null;
        gameplayBitmap1 = null;
        gameplayBitmap2 = null;
        gameplayBitmap3 = null;
        gameplayBitmap4 = null;
        gameplayBitmap5 = null;
        gameplayBitmap6 = null;
        gameplayBitmap7 = null;
        gameplayBitmap8 = null;
        gameplayBitmap9 = null;
        gameplayBitmap10 = null;
        gameplayBitmap11 = null;
        extraSkeleton3 = null;
        transparentScreen = null;
        gameFont = null;
        pauseBitmap1 = null;
        pauseBitmap2 = null;
        pauseBitmap3 = null;
        pauseBitmap4 = null;
        pauseBitmap5 = null;
        pauseBitmap6 = null;
        tutorialSceneScale = 0.0F;
        tutorialPanelScale = 0.0F;
        pauseBackButton = null;
        pauseBitmap7 = null;
        pauseBitmap8 = null;
        pauseSkeleton = null;
        if (gunBitmaps != null) {
            // The keys are taken as an array first, then each is looked up, cast to Bitmap and
            // disposed in turn.
            Object[] keys = gunBitmaps.keys();
            for (int i = 0; i < keys.length; i++) {
                ((Bitmap) gunBitmaps.get((String) keys[i])).dispose();
            }
            // The map is cleared and the field nulled after every value is disposed, so the next
            // loadGunBitmaps starts from a fresh map.
            gunBitmaps.clear();
            gunBitmaps = null;
        }
        // Same disposal as for the gun bitmaps, applied to the card images.
        if (cardBitmaps != null) {
            Object[] keys = cardBitmaps.keys();
            for (int i = 0; i < keys.length; i++) {
                ((Bitmap) cardBitmaps.get((String) keys[i])).dispose();
            }
            cardBitmaps.clear();
            cardBitmaps = null;
        }
    }

    public static void loadTank5() {
        if (tank5 == null) {
            tank5 = new SkeletonResources("Images/GameObjects/enemies/tank/t5/", tank5Scale);
        }
    }

    public static void loadZodiacAries() {
        if (zodiacAries == null) {
            zodiacAries = new SkeletonResources("Images/GameObjects/enemies/bosses/zodiacBoss/aries", ariesBossScale);
        }
    }

    /**
     * Fixed 0.7 scale, independent of the config.
     */
    public static void loadKillText() {
        if (killText == null) {
            killText = new SkeletonResources("Images/GameObjects/KillText", 0.7f);
        }
    }

    public static void loadSmallBugBot() {
        if (smallBugBot == null) {
            smallBugBot = new SkeletonResources("Images/GameObjects/enemies/smallBugBot/", smallBugBotScale);
        }
    }

    public static void loadGeminiBoss() {
        if (zodiacGemini == null) {
            zodiacGemini = new SkeletonResources("Images/GameObjects/enemies/bosses/zodiacBoss/gemini", geminiBossScale);
        }
    }

    /**
     * Walks the folder tree depth first. It appends each file whose extension contains png as its
     * path without the extension, so folder/a/b.png becomes folder/a/b. Results are only appended,
     * so the caller's list keeps whatever it already held.
     */
    public static void collectPngFiles(FileHandle folder, ArrayList result) {
        for (FileHandle file : folder.list()) {
            if (file.isDirectory()) {
                // Recurses into subfolders, so images nested at any depth are found.
                collectPngFiles(file, result);
            } else if (file.extension().contains("png")) {
                result.add(file.pathWithoutExtension());
            }
        }
    }

    /**
     * The smasher skeleton and its five part bitmaps each have their own check, so any single
     * missing part is reloaded on its own.
     */
    public static void loadSmasher() {
        if (smasher == null) {
            smasher = new SkeletonResources("Images/GameObjects/enemies/smasher/", smasherScale);
        }
        if (smasherSpring == null) {
            smasherSpring = new Bitmap("Images/GameObjects/enemies/smasher/spring.png");
        }
        if (smasherPipe == null) {
            smasherPipe = new Bitmap("Images/GameObjects/enemies/smasher/pipe.png");
        }
        if (smasherHammerSpring == null) {
            smasherHammerSpring = new Bitmap("Images/GameObjects/enemies/smasher/hammerSpring.png");
        }
        if(smasherPistonMid == null) {
            smasherPistonMid =  new Bitmap("Images/GameObjects/enemies/smasher/pistonmid.png");
        }
        if(smasherPipeJoints == null){
            smasherPipeJoints = new Bitmap("Images/GameObjects/enemies/smasher/pipe_joints.png");
        }
    }

    public static void loadZodiacSagittarius() {
        if (zodiacSagittarius == null) {
            zodiacSagittarius = new SkeletonResources("Images/GameObjects/enemies/bosses/zodiacBoss/sagittarius", sagittariusBossScale);
        }
    }

    /**
     * cloudSync is disposed and nulled by hand first, inside a try whose failure is only printed.
     * The Deallocator call therefore still runs and finds that field already null.
     */
    public static void deallocate() {
        try {
            if (cloudSync != null) {
                cloudSync.dispose();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cloudSync = null;
        Deallocator.deallocate(BitmapCacher.class, null, true);
    }

    /**
     * Creates a new GameFont on every call, assigns it to whiteFont and returns that same object.
     * An IOException from the font files propagates to the caller.
     */
    public static GameFont loadWhiteFont() throws IOException {
        return whiteFont = new GameFont("fonts/white/White");
    }

    public static void loadSubmarine1() {
        if (submarine1 == null) {
            submarine1 = new SkeletonResources("Images/GameObjects/enemies/waterEnemy/submarine1/", submarine1Scale);
        }
    }

    public static void loadZodiacScorpio() {
        if (zodiacScorpio == null) {
            zodiacScorpio = new SkeletonResources("Images/GameObjects/enemies/bosses/zodiacBoss/scorpio", scorpioBossScale);
        }
    }

    /**
     * As in loadExplosionVfx, the gui flag matters only on the call that finds additiveVfx null.
     */
    public static void loadAdditiveVfx(boolean gui) {
        float scale = gui ? vfxGuiScale : vfxScale;
        if (additiveVfx == null) {
            additiveVfx = new SkeletonResources("Images/GameObjects/AdditiveVFXNew/", scale);
        }
    }

    public static void loadSubmarine2() {
        if (submarine2 == null) {
            submarine2 = new SkeletonResources("Images/GameObjects/enemies/waterEnemy/submarine2/", submarine2Scale);
        }
    }

    /**
     * Both branches collect from the same relative path, one under the local
     * assets_bundles_extracted folder and one in the packaged assets. The collected paths carry
     * the prefix of whichever root was used.
     */
    public static boolean collectBundlePngs(String bundleRelPath, ArrayList result, boolean loadAtlases) {
        // Prefer the extracted bundle folder when it exists, otherwise read the packaged assets
        if (Gdx.files.local("assets_bundles_extracted/" + bundleRelPath).exists()) {
            collectPngFiles(Gdx.files.local("assets_bundles_extracted/" + bundleRelPath), result);
        } else {
            collectPngFiles(Gdx.files.internal(bundleRelPath), result);
        }

        return false;
    }

    /**
     * Scaled by airStrikePlaneScale from the config.
     */
    public static void loadAirstriker() {
        if (airstriker == null) {
            airstriker = new SkeletonResources("Images/GameObjects/airstriker", airStrikePlaneScale);
        }
    }

    public static void loadSubmarine3() {
        if (submarine3 == null) {
            submarine3 = new SkeletonResources("Images/GameObjects/enemies/waterEnemy/submarine3/", submarine3Scale);
        }
    }

    /**
     * hudBitmap1 alone decides whether anything is disposed. When it is set, all fifteen are
     * disposed with no further checks, so the set must be loaded whole. The fields are nulled
     * either way.
     */
    public static void disposeHudBitmaps() {
        if (hudBitmap1 != null) {
            hudBitmap1.dispose();
            hudBitmap2.dispose();
            hudBitmap3.dispose();
            hudBitmap4.dispose();
            hudBitmap5.dispose();
            hudBitmap6.dispose();
            hudBitmap7.dispose();
            hudBitmap8.dispose();
            hudBitmap9.dispose();
            hudBitmap10.dispose();
            hudBitmap11.dispose();
            hudBitmap12.dispose();
            hudBitmap13.dispose();
            hudBitmap14.dispose();
            hudBitmap15.dispose();
        }
        hudBitmap1 = null;
        hudBitmap2 = null;
        hudBitmap3 = null;
        hudBitmap4 = null;
        hudBitmap5 = null;
        hudBitmap6 = null;
        hudBitmap7 = null;
        hudBitmap8 = null;
        hudBitmap9 = null;
        hudBitmap10 = null;
        hudBitmap11 = null;
        hudBitmap12 = null;
        hudBitmap13 = null;
        hudBitmap14 = null;
        hudBitmap15 = null;
    }

    /**
     * Fixed 0.65 scale, independent of the config.
     */
    public static void loadAirstrikeScreen() {
        if (airstrikeScreen == null) {
            airstrikeScreen = new SkeletonResources("Images/GUI/GamePlayView/airstrikeScreen", 0.65f);
        }
    }

    /**
     * Uses the same atlas as the land variant but reads swim/skeleton.skel, so the swimming and
     * land versions share textures and differ only in the skeleton file.
     */
    public static void loadBigGuySwim() {
        if (bigGuySwim == null) {
            TextureAtlas textureAtlas;
            SkeletonData skeletonData;

            textureAtlas = Bitmap.loadTextureAtlas("Images/GameObjects/enemies/human/bigGuy/" + "skeleton.atlas");
            SkeletonBinary binary = new SkeletonBinary(textureAtlas);
            binary.setScale(bigGuyScale);

            skeletonData = binary.readSkeletonData(Gdx.files.internal("Images/GameObjects/enemies/human/bigGuy/" + "swim/skeleton.skel"));

            bigGuySwim = new SkeletonResources(textureAtlas, skeletonData);
        }
    }

    /**
     * Releases only the skin and the ride. The next loadPlayerResources sees playerSkin null and
     * rebuilds both, while entryCopter passes its own check and is reused.
     */
    public static void disposePlayerSkin() {
        if (playerSkin != null) {
            playerSkin.dispose();
        }
        playerSkin = null;
        if (ride != null) {
            ride.dispose();
        }
        ride = null;
    }

    /**
     * Loads the same back button path as loadBackButton into the same field, so whichever runs
     * first wins and the other does nothing; the done button and the selection marker of the
     * controller screen have their own guards.
     */
    public static void loadPauseButtonAsset() {
        if (pauseBackButton == null) {
            pauseBackButton = new Bitmap("Images/GUI/PauseScreen/backButton.png");
        }
        if (doneButtonBitmap == null) {
            doneButtonBitmap = new Bitmap("Images/GUI/PauseScreen/doneButton.png");
        }
        if (controllerSelectionBitmap == null) {
            controllerSelectionBitmap = new Bitmap("Images/GUI/PauseScreen/controllerSelection.png");
        }
    }

    /**
     * Cyborg atlas over the big guy's swim skeleton, combining the two pairings used by the land
     * cyborg and swim loaders.
     */
    public static void loadBigGuyCyborgSwim() {
        if (bigGuyCyborgSwim == null) {
            TextureAtlas textureAtlas;
            SkeletonData skeletonData;

            textureAtlas = Bitmap.loadTextureAtlas("Images/GameObjects/enemies/human/bigGuy/" + "cyborg/skeleton.atlas");
            SkeletonBinary binary = new SkeletonBinary(textureAtlas);
            binary.setScale(bigGuyScale);

            skeletonData = binary.readSkeletonData(Gdx.files.internal("Images/GameObjects/enemies/human/bigGuy/" + "swim/skeleton.skel"));

            bigGuyCyborgSwim = new SkeletonResources(textureAtlas, skeletonData);
        }
    }

    /**
     * As with the HUD set, controllerBitmap1 guards the group. When it is set, bitmaps one to
     * eleven and the joystick jump pair are disposed without checks, while twelve to fourteen may
     * be absent. All sixteen fields are nulled either way.
     */
    public static void disposeControllerBitmaps() {
        if (controllerBitmap1 != null) {
            controllerBitmap1.dispose();
            controllerBitmap2.dispose();
            joystickJump.dispose();
            joystickJumpPressed.dispose();
            controllerBitmap3.dispose();
            controllerBitmap4.dispose();
            controllerBitmap5.dispose();
            controllerBitmap6.dispose();
            controllerBitmap7.dispose();
            controllerBitmap8.dispose();
            controllerBitmap9.dispose();
            controllerBitmap10.dispose();
            controllerBitmap11.dispose();
            if (controllerBitmap12 != null) {
                controllerBitmap12.dispose();
            }
            if (controllerBitmap13 != null) {
                controllerBitmap13.dispose();
            }
            if (controllerBitmap14 != null) {
                controllerBitmap14.dispose();
            }
        }
        controllerBitmap1 = null;
        controllerBitmap2 = null;
        joystickJump = null;
        controllerBitmap3 = null;
        joystickJumpPressed = null;
        controllerBitmap4 = null;
        controllerBitmap5 = null;
        controllerBitmap6 = null;
        controllerBitmap7 = null;
        controllerBitmap8 = null;
        controllerBitmap9 = null;
        controllerBitmap10 = null;
        controllerBitmap11 = null;
        controllerBitmap12 = null;
        controllerBitmap13 = null;
        controllerBitmap14 = null;
    }

    /**
     * Always creates new booster skeletons scaled from BoosterManager.multiplier, for example 0.8 and
     * 0.3 times a scale of 1.0. All three booster fonts become the same object as whiteFont, which
     * is null until loadWhiteFont has run.
     */
    public static void loadBoosterResources() {
        boosterAnimation = new SkeletonResources("BoosterAnimation/", BoosterManager.multiplier * 0.8F);
        boosterHandAnimation = new SkeletonResources("BoosterAnimation/handAnimation", BoosterManager.multiplier * 0.3F);
        GameFont font = whiteFont;
        boosterValueFont = font;
        boosterLabelFont = font;
        boosterFont = font;
    }

    public static void loadFatGuySwim() {
        if (fatGuySwim == null) {
            TextureAtlas textureAtlas;
            SkeletonData skeletonData;

            textureAtlas = Bitmap.loadTextureAtlas("Images/GameObjects/enemies/human/fatGuy/" + "skeleton.atlas");
            SkeletonBinary binary = new SkeletonBinary(textureAtlas);
            binary.setScale(fatGuyScale);

            skeletonData = binary.readSkeletonData(Gdx.files.internal("Images/GameObjects/enemies/human/fatGuy/" + "swim/skeleton.skel"));

            fatGuySwim = new SkeletonResources(textureAtlas, skeletonData);
        }
    }

    /**
     * Has no null check, so each call creates both bullet skeletons again. They share one scale:
     * bulletsGuiScale when gui is true, bulletsScale otherwise.
     */
    public static void loadBullets(boolean gui) {
        float scale = bulletsScale;
        if (gui) {
            scale = bulletsGuiScale;
        }
        enemyBullets = new SkeletonResources("Images/GameObjects/Bullets/newEnemyBullets", scale);
        playerBullets = new SkeletonResources("Images/GameObjects/Bullets/newPlayerBullets/", scale);
    }

    public static void loadFatGuyCyborgSwim() {
        if (fatGuyCyborgSwim == null) {
            TextureAtlas textureAtlas;
            SkeletonData skeletonData;

            textureAtlas = Bitmap.loadTextureAtlas("Images/GameObjects/enemies/human/fatGuy/" + "cyborg/skeleton.atlas");
            SkeletonBinary binary = new SkeletonBinary(textureAtlas);
            binary.setScale(fatGuyScale);

            skeletonData = binary.readSkeletonData(Gdx.files.internal("Images/GameObjects/enemies/human/fatGuy/" + "swim/skeleton.skel"));

            fatGuyCyborgSwim = new SkeletonResources(textureAtlas, skeletonData);
        }
    }

    /**
     * Starts a new cardBitmaps map on each call. It gathers image paths from the card folder and
     * from matching atlas regions, then loads one Bitmap per path.
     */
    public static void loadCardBitmaps() {
        cardBitmaps = new DictionaryKeyValue<>();
        ArrayList list = new ArrayList<>();
        // Card images come both from loose files and from regions of already loaded atlases
        collectBundlePngs("Images/GUI/LevelClearScreen/cards", list, false);
        // Any region in any atlas already registered in Bitmap.atlases whose name contains "cards"
        // is added too (none once disposeAllAtlases has left it null). Atlases loaded after this
        // call are not seen.
        for (int atlasIndex = 0; Bitmap.atlases != null && atlasIndex < Bitmap.atlases.keys().length; atlasIndex++) {
            DictionaryKeyValue atlases = Bitmap.atlases;
            TextureAtlas atlas = (TextureAtlas) atlases.get((String) atlases.keys()[atlasIndex]);
            for (int regionIndex = 0; regionIndex < atlas.getRegions().size; regionIndex++) {
                TextureAtlas.AtlasRegion region = atlas.getRegions().get(regionIndex);
                if (region.name.contains("cards")) {
                    list.add("Images/GUI/LevelClearScreen/cards/" + region.name);
                }
            }
        }
        // The key is the part after the last slash, so Images/GUI/LevelClearScreen/cards/Gold
        // gives Gold. A region named cardsGold adds the path
        // Images/GUI/LevelClearScreen/cards/cardsGold and is stored under cardsGold.
        for (int i = 0; i < list.size(); i++) {
            String name = ((String) list.get(i)).substring(((String) list.get(i)).lastIndexOf("/") + 1);
            String path = (String) list.get(i);
            Bitmap bitmap = new Bitmap(path);
            cardBitmaps.put(name, bitmap);
        }
        Debug.logInfo("=============Done");
    }

    public static void loadSmallGuySwim() {
        if (smallGuySwim == null) {
            TextureAtlas textureAtlas;
            SkeletonData skeletonData;

            textureAtlas = Bitmap.loadTextureAtlas("Images/GameObjects/enemies/human/smallGuy/" + "skeleton.atlas");
            SkeletonBinary binary = new SkeletonBinary(textureAtlas);
            binary.setScale(smallGuyScale);

            skeletonData = binary.readSkeletonData(Gdx.files.internal("Images/GameObjects/enemies/human/smallGuy/" + "swim/skeleton.skel"));

            smallGuySwim = new SkeletonResources(textureAtlas, skeletonData);
        }
    }

    public static void loadCollapsingPlatform() {
        if (collapsingPlatform == null) {
            collapsingPlatform = new SkeletonResources("Images/GameObjects/Platforms/Collapsing/", collapsingPlatformScale);
        }
    }

    public static void loadSmallGuyCyborgSwim() {
        if (smallGuyCyborgSwim == null) {
            TextureAtlas textureAtlas;
            SkeletonData skeletonData;

            textureAtlas = Bitmap.loadTextureAtlas("Images/GameObjects/enemies/human/smallGuy/" + "cyborg/skeleton.atlas");
            SkeletonBinary binary = new SkeletonBinary(textureAtlas);
            binary.setScale(smallGuyScale);

            skeletonData = binary.readSkeletonData(Gdx.files.internal("Images/GameObjects/enemies/human/smallGuy/" + "swim/skeleton.skel"));

            smallGuyCyborgSwim = new SkeletonResources(textureAtlas, skeletonData);
        }
    }

    public static void loadBackButton() {
        if (pauseBackButton == null) {
            pauseBackButton = new Bitmap("Images/GUI/PauseScreen/backButton.png");
        }
    }

    public static void loadTruck() {
        if (truck == null) {
            truck = new SkeletonResources("Images/GameObjects/enemies/truck/", truckScale);
        }
    }

    /**
     * The crawler boss's spawns use crawlerBotScale rather than the boss's crawlerScale.
     */
    public static void loadWalkingCrawler() {
        if (crawlerSpawns == null) {
            crawlerSpawns = new SkeletonResources("Images/GameObjects/enemies/semiBosses/crawlerBoss/spawns", crawlerBotScale);
        }
    }

    public static void loadWallTurret() {
        if (wallTurret == null) {
            wallTurret = new SkeletonResources("Images/GameObjects/enemies/wallTurret/", wallTurretScale);
        }
    }

    /**
     * Uses directionScale. The separate directionPointerScale key is not read here.
     */
    public static void loadDirection() {
        if (direction == null) {
            direction = new SkeletonResources("Images/GameObjects/Direction/", directionScale);
        }
    }

    public static void loadWaterMine() {
        if (waterMine == null) {
            waterMine = new SkeletonResources("Images/GameObjects/enemies/waterEnemy/waterMine/", waterMineScale);
        }
    }

    public static void loadDropPod() {
        if (dropPod == null) {
            dropPod = new SkeletonResources("Images/GameObjects/dropPod", dropPodScale);
        }
    }

    /**
     * The fire skeleton is built first, then both frame sets are loaded with packing off. If either
     * frame load throws, restorePacking is skipped.
     */
    public static void loadFireVfx() {
        // Built at vfxScale whatever screen it is for, since this loader has no GUI option.
        if (fireSkeleton == null) {
            fireSkeleton = new SkeletonResources("Images/GameObjects/FireVFX/", vfxScale);
        }
        try {
            Bitmap.setPacking(Bitmap.Packing.NONE);
            if (fireFrames == null) {
                fireFrames = SpriteFrame.loadFrames("Images/GameObjects/FireVFX/FireSprites/fire");
            }
            if (fireEndFrames == null) {
                fireEndFrames = SpriteFrame.loadFrames("Images/GameObjects/FireVFX/FireSprites/fireEnd");
            }
            Bitmap.restorePacking();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void loadArmyTruck() {
        if (armyTruck == null) {
            armyTruck = new SkeletonResources("Images/GameObjects/enemies/armyTruck/", armyTruckScale);
        }
    }

    /**
     * Loads the set most screens need, in a fixed order. It needs loadScaleConfig first, since the
     * bullets and effects read bulletsScale and vfxScale. The card bitmaps see only atlases
     * registered before this call. The bullets and card bitmaps are rebuilt on every call, and the
     * rest are reused when cached.
     */
    public static void loadCommonResources() {
        loadNoAdsBitmap();
        // Passing false picks the in-game scales, bulletsScale here and vfxScale for the two
        // effect loaders below, instead of the GUI scales.
        loadBullets(false);
        loadMarker();
        loadExplosionVfx(false);
        loadAdditiveVfx(false);
        loadFireVfx();
        loadDirection();
        loadCardBitmaps();
        loadBubbleBitmap();
        Bitmap.setPacking(Bitmap.Packing.NONE);
        Bitmap.restorePacking();
    }

    /**
     * Loaded once and shared by every BubbleGenerator; the next common load reuses it.
     */
    public static void loadBubbleBitmap() {
        if (bubbleBitmap == null) {
            bubbleBitmap = new Bitmap("Images/GameObjects/Bubble/bubble.png");
        }
    }

    /**
     * Scaled by giantRoboScale, which the config sets under the key giantRoboBossScale.
     */
    public static void loadGiantRobo() {
        if (giantRobo == null) {
            giantRobo = new SkeletonResources("Images/GameObjects/enemies/bosses/giantRobo", giantRoboScale);
        }
    }

    /**
     * Reuses gameFont unless it is null or reports itself disposed. In that case loadWhiteFont
     * builds a new font, which gameFont and whiteFont then share.
     */
    public static void loadGameFont() {
        Bitmap.setPacking(Bitmap.Packing.NONE);
        try {
            GameFont font = gameFont;
            if (font == null || font.isDisposed()) {
                gameFont = loadWhiteFont();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Unlike loadFireVfx, the catch sits inside the packing change, so restorePacking runs
        // even when the font fails to load.
        Bitmap.restorePacking();
    }

    public static void loadKomodo() {
        if (komodo == null) {
            komodo = new SkeletonResources("Images/GameObjects/enemies/bosses/komodo", komodoBossScale);
        }
    }

    /**
     * Starts a new gunBitmaps map on each call. It gathers gun image paths from the folder and
     * from atlas regions registered so far, then loads one Bitmap per path.
     */
    public static void loadGunBitmaps() {
        gunBitmaps = new DictionaryKeyValue<>();
        ArrayList list = new ArrayList<>();
        // Gun images come both from loose files and from regions of already loaded atlases
        collectBundlePngs("Images/GUI/GamePlayView/HUD/guns", list, false);
        for (int atlasIndex = 0; Bitmap.atlases != null && atlasIndex < Bitmap.atlases.keys().length; atlasIndex++) {
            DictionaryKeyValue atlases = Bitmap.atlases;
            TextureAtlas atlas = (TextureAtlas) atlases.get((String) atlases.keys()[atlasIndex]);
            for (int regionIndex = 0; regionIndex < atlas.getRegions().size; regionIndex++) {
                TextureAtlas.AtlasRegion region = atlas.getRegions().get(regionIndex);
                // Any region whose name contains guns anywhere is taken. A region named guns/Rifle
                // adds the path Images/GUI/GamePlayView/HUD/guns/Rifle.
                if (region.name.contains("guns")) {
                    list.add("Images/GUI/GamePlayView/HUD/" + region.name);
                }
            }
        }
        for (int i = 0; i < list.size(); i++) {
            String name = ((String) list.get(i)).substring(((String) list.get(i)).lastIndexOf("/") + 1);
            String path = (String) list.get(i);
            Bitmap bitmap = new Bitmap(path);
            // Keys are lower-cased here, unlike the card keys, so lookups must use lower case:
            // Rifle is stored as rifle.
            gunBitmaps.put(name.toLowerCase(), bitmap);
        }
        Debug.logInfo("=============Done");
    }

    public static void loadWallCrawlerBoss() {
        if (wallCrawlerBoss == null) {
            wallCrawlerBoss = new SkeletonResources("Images/GameObjects/enemies/bosses/wallCrawlerBoss", wallCrawlerBossScale);
        }
    }

    /**
     * healthBarBackground alone guards the whole set of bitmaps. The atlas is loaded first so that
     * the bitmaps below can resolve from it. The regenerating-bar skeleton has its own guard.
     */
    public static void loadHealthBar() {
        if (healthBarBackground == null) {
            Bitmap.loadAtlas("Images/GUI/HealthBar/package");
            healthBarBackground = new Bitmap("Images/GUI/HealthBar/framebg.png");
            healthBarFill = new Bitmap("Images/GUI/HealthBar/fill.png");
            healthBarFrame = new Bitmap("Images/GUI/HealthBar/hpbarframe.png");
            skullFrame = new Bitmap("Images/GUI/HealthBar/skullFrame.png");
            enemyRedGlow = new Bitmap("Images/GUI/HealthBar/redGlowOfEnemy.png");
            bossIcon = new Bitmap("Images/GUI/HealthBar/bossIcon.png");
            skullIcon = new Bitmap("Images/GUI/HealthBar/skull_icon.png");
            faceIcon = new Bitmap("Images/GUI/HealthBar/face.png");
            smallBar = new Bitmap("Images/GUI/HealthBar/smallBar.png");
            smallBarFill = new Bitmap("Images/GUI/HealthBar/smallFill.png");
            smallBarOutline = new Bitmap("Images/GUI/HealthBar/smallBar_outline.png");
        }
        if (healthRegenSkeletonData == null) {
            healthRegenSkeletonData = new SkeletonResources("Images/GUI/HealthBar/healthRegen", 1f);
        }
    }

    /**
     * Scaled by jellyFishScale from the config key of the same name.
     */
    public static void loadJellyFish() {
        if (electrifiedJellyFish == null) {
            electrifiedJellyFish = new SkeletonResources("Images/GameObjects/enemies/waterEnemy/electrifiedJellyFish/", jellyFishScale);
        }
    }

    /**
     * Both hostages share hostageScale but have separate checks, so one can be reloaded while the
     * other stays cached.
     */
    public static void loadHostages() {
        if (hostageMale == null) {
            hostageMale = new SkeletonResources("Images/GameObjects/Hostage/Male/", hostageScale);
        }
        if (hostageFemale == null) {
            hostageFemale = new SkeletonResources("Images/GameObjects/Hostage/Female/", hostageScale);
        }
    }

    public static void loadFlyingBot() {
        if (flyingBot == null) {
            flyingBot = new SkeletonResources("Images/GameObjects/enemies/flyingBot/", flyingBot1Scale);
        }
    }

    /**
     * The laser bitmap is loaded with packing off and restored right after, but only on the call
     * that finds the field null.
     */
    public static void loadLaserBitmap() {
        if (laserBitmap == null) {
            Bitmap.setPacking(Bitmap.Packing.NONE);
            laserBitmap = new Bitmap("Images/GameObjects/laserNode/laser.png");
            Bitmap.restorePacking();
        }
    }

    public static void loadFlyingBot2() {
        if (flyingBot2 == null) {
            flyingBot2 = new SkeletonResources("Images/GameObjects/enemies/flyingBot2/", flyingBot2Scale);
        }
    }

    public static void loadLaserNode() {
        if (laserNode == null) {
            laserNode = new SkeletonResources("Images/GameObjects/laserNode", laserNodeScale);
        }
    }

    public static void loadHelicopter() {
        if (helicopter == null) {
            helicopter = new SkeletonResources("Images/GameObjects/enemies/helicopter/", helicopterScale);
        }
    }

    /**
     * Scaled by machineGunScale from the config.
     */
    public static void loadMachineGun() {
        if (machineGun == null) {
            machineGun = new SkeletonResources("Images/GameObjects/Player/MachineGun", machineGunScale);
        }
    }

    public static void loadHumanTurret() {
        if (humanTurret == null) {
            humanTurret = new SkeletonResources("Images/GameObjects/enemies/human/turret/", humanTurretScale);
        }
    }

    /**
     * Fixed 0.1 scale, independent of the config.
     */
    public static void loadMarker() {
        if (marker == null) {
            marker = new SkeletonResources("Images/GameObjects/Marker", 0.1f);
        }
    }
}
