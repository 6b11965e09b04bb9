/*
 * Runs the player character of a side-scrolling shooter. It reads tuning values from a CSV config
 * and builds a Spine skeleton with named bones and slots. Each frame, update() probes the polygon
 * map for ground and walls, applies gravity and camera clamping, and steps a PlayerStateManager.
 * It then advances the animation, collision bounds and a set of timers. Controller callbacks set
 * held-input flags that the per-frame code and state manager read, and shooting turns a screen
 * point into a world aim target before firing the current gun from a skeleton bone. Damage passes
 * through applyDamage, which filters on immunity, dodging and state before lowering HP or handing
 * a fatal hit to the state manager.
 */
package com.taltavik.newgameproject.player;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.GameMode;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugFreeScroller;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.TweenFunctions;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.gamemanager.controller.ControllerListener;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.permanence.PermanenceParticle;
import com.taltavik.gamemanager.permanence.PlayerBulletShell;
import com.taltavik.gamemanager.spawnpoints.Respawner;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.DieExplosions;
import com.taltavik.newgameproject.DropPod;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.FireVFX;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.HealthBar;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.Parachute;
import com.taltavik.newgameproject.QuickShop;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.ScreenPoint;
import com.taltavik.newgameproject.SimpleObject;
import com.taltavik.newgameproject.StopPlayerObject;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.enemybullets.EnemyCustomBullet;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.hud.HudGoalInfo;
import com.taltavik.newgameproject.platforms.PlatformCollapsing;
import com.taltavik.newgameproject.platforms.PlatformDescending;
import com.taltavik.newgameproject.platforms.PlatformLift;
import com.taltavik.newgameproject.platforms.PlatformPathFollowing;
import com.taltavik.newgameproject.player.drone.Drone;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.screens.ScreenSaveME;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.AG2Action;

public class Player extends GameObject implements ControllerListener {
    /**
     * Duration given to slowMotionTimer in initialize. While that timer runs, startSlowMotion
     * holds ViewGameplay.timeScale at 0.2, and updateTimers puts it back to 1.0 when the timer
     * ends.
     */
    public static float slowMotionDuration = 10.0F;
    /**
     * Set to 1.5 by loadConfig. While a power-up is active, fireWeapon passes it to the gun in
     * place of playerClass.scaleMultiplier.
     */
    public static float powerUpDamageMultiplier;
    /**
     * These tuning values are static, so every player instance shares them. Each constructor call
     * refills most of them from the config map. A key missing from the CSV leaves the value at 0.
     * Switch events can overwrite runSpeed and horizontalVelocity at run time, and loadConfig
     * never reads horizontalVelocity.
     */
    public static float runSpeed;
    public static float dieSpeed;
    public static float flyUpwardVelocity;
    public static float jumpHeight;
    public static float jumpHeightVehicleIn;
    public static float timeToIdle;
    public static float swimUpwardVelocity;
    public static float horizontalVelocity;
    public static float skipColliderTime;
    public static float blinkCounterTime;
    public static float hurtBlinkTime;
    public static float powerUpDuration;
    /**
     * Parsed CSV map, loaded once and then reused by every later constructor until
     * _deallocateStatic clears it. The maxDownwardVelocity switch event reads it again to restore
     * the configured fall speed.
     */
    public static DictionaryKeyValue playerConfig;
    /**
     * Hashed id of the "idle" animation. showTutorial plays it once on the tutorial skeleton, and
     * animationStateComplete clears tutorialPlaying when an animation with this id completes.
     */
    public static int idleAnimation = PlatformService.hashString("idle");
    public boolean downHeld;
    public boolean horizontalBlocked;
    public boolean shootHeld;
    /**
     * Polygon the player stood on in the last ground check. snapToGround sets it and marks the
     * polygon's hasPlayer. releaseGroundPoly clears both at the start of every ground check, so it
     * only reflects the current frame.
     */
    public CollisionPoly groundPoly;
    public boolean jumpHeld;
    public boolean wasShooting;
    public boolean onPlatform;
    /**
     * When set, respawnPlayer cancels a pending camera reset and clears the flag.
     */
    public boolean cameraResetPending;
    /**
     * Set by snapToObjectEdge on the snapsToSolids path. updateSideCollisions reads it once to
     * block horizontal motion and then clears it.
     */
    public boolean snappedToSolid;
    public Point rotatorPoint;
    public boolean clampToCameraX;
    /**
     * Runs for the length of an immunity period. Its remaining time also decides when blinkTimer
     * stops toggling visibility.
     */
    public Timer immunityTimer;
    public boolean clampToCameraY;
    public Timer blinkTimer;
    public boolean reservedFlag;
    public Timer powerUpTimer;
    public DieExplosions dieExplosions;
    public Timer slowMotionTimer;
    public boolean skipGroundChecks;
    public Timer aimUpdateTimer;
    public Bone diagonalUpBone;
    public boolean riding;
    public Bone diagonalDownBone;
    public float shootScreenX;
    public Bone rotatorBone;
    public float shootScreenY;
    public Bone runSmokeBone;
    public Timer levelClearTimer;
    public boolean blinkHidden;
    /**
     * Ground polygon made inactive by skipPlatform so the player can drop through it.
     * clearPlatformIgnore turns it back on when skipColliderTimer expires.
     */
    public CollisionPoly skippedPoly;
    public GameObject currentPlatform;
    /**
     * Platform object whose platform_ignorePlayer flag skipPlatform set. clearPlatformIgnore
     * resets the flag when skipColliderTimer expires.
     */
    public GameObject skippedPlatform;
    public int jumpCount;
    public Timer skipColliderTimer;
    /**
     * Baseline for adjustGroundOffset, which shifts the player by the difference between this
     * value and the current groundDistance.
     */
    public float referenceGroundOffset;
    public Timer fireRateTimer;
    /**
     * Drones and droneOffsets are paired by index: drone i follows the player at offset i. Every
     * drone therefore needs a matching entry in droneOffsets.
     */
    public ArrayList drones;
    public FireVFX burnVfx;
    public ArrayList droneOffsets;
    public Slot handGunSlot;
    public HoverBoard hoverBoard;
    public Slot heavyWeaponSlot;
    public DropPod dropPod;
    public Slot heavyWeapon3Slot;
    public boolean hoverBoardAttached;
    public boolean parachuteOnRespawn;
    public Timer cameraOutTimer;
    public Point delayedPosition;
    public Entity respawnEntity;
    public StopPlayerObject stopPlayerObject;
    /**
     * Ring buffer of 100 [x, y] samples, written once per update by recordPositionHistory and read
     * back by getHistoryPoint.
     */
    public float[][] positionHistory;
    /**
     * Counts the frames spent glued to respawnEntity after respawnAtSpawnPoint placed the player
     * on it.
     */
    public int respawnFollowFrames;
    /**
     * Slot that received the newest history sample. historyHeadIndex is always one slot after it,
     * modulo the buffer length.
     */
    public int historyWriteIndex;
    public SpineSkeleton helicopterSkeleton;
    public PlayerStateManager stateManager;
    public int historyHeadIndex;
    public Bone helicopterBone;
    public float slopeAngle;
    public Point lastPoint;
    public boolean showHelicopter;
    /**
     * Set to 1 by setLandMode. startHelicopterEntry only plays the entry when it is 1, and the
     * playerType switch event only rebuilds the skeleton when it is not.
     */
    public int playerMode;
    public Bullet incomingBullet;
    public Parachute parachute;
    public boolean inTriggerZone;
    public Bone rootBone;
    public AdditiveVFX muzzleFlash;
    public boolean inSideTrigger;
    public Bone auxBone;
    public CollisionPoly triggerPoly;
    public Bone currentBulletBone;
    /**
     * World point the player aims at, with aimTargetY below. handleShootAt writes it. getAimAngle,
     * updateGunRotation and the headshot scan in fireWeapon read it.
     */
    public float aimTargetX;
    public Bone pistolBulletBone;
    public float groundDistance;
    public float aimTargetY;
    public Bone heavyBulletBone;
    public boolean lookUp;
    public boolean recordSpawnPoint;
    public Bone gatlingBulletBone;
    public boolean lookDown;
    /**
     * Facing direction saved when shooting turned the player, put back by restoreFacing on
     * release. Zero means nothing is saved. Scripted movement writes -999, which stops
     * handleShootAt from saving a value and stops restoreFacing from changing the facing.
     */
    public int savedFacing;
    public Bone knifeBone;
    public boolean invulnerable;
    /**
     * Spread limit reached by the last shot of a spreading gun, with spreadTime below as the time
     * held down. updateTimers grows spreadTime while shooting, and resetSpread clears both once
     * spreadResetTimer expires after release.
     */
    public float spreadAngle;
    public Bone targetBone;
    public Entity interactEntity;
    public float spreadTime;
    public Bone rightBone;
    public Slot heavyWeapon2Slot;
    public Timer spreadResetTimer;
    public Bone upBone;
    public boolean autoMove;
    public boolean goToNextLevel;
    public Bone downBone;
    public float autoMoveSpeed;
    public boolean tutorialPlaying;
    public Bone surfboardBone;
    public boolean tutorialShown;
    public Bone weapons4Bone;
    public Slot shadowSlot;
    public AdditiveVFX shieldEffect;
    public Bone hammerBone;
    public boolean shieldActive;
    public Bone extraBone;
    public Bone watchBone;
    public VFX playerVfx;
    public boolean powerUpActive;
    public boolean rightHeld;
    public Bone aimRotatorBone;
    /**
     * Sixteen slots, Flare10 to Flare25, with flareAttachments holding the matching attachments. A
     * power-up shows them, and endPowerUp clears them.
     */
    public Slot[] flareSlots;
    public boolean leftHeld;
    public Bone upperHandBone;
    public Attachment[] flareAttachments;
    public boolean upHeld;
    public boolean entryDelayed;
    /**
     * Always 100, the same id the constructor passes to the superclass.
     */
    public final int objectId;
    public ArrayList spawnPoints;
    public BulletData bulletData;
    public Timer gameOverTimer;
    public ArrayList debugPoints;
    public boolean goalAlertActive;
    public Rect cameraRect;
    /**
     * Lets applyDamage hurt the player while the camera is locked. The constructor sets it to
     * true, and the manualControlDamage switch event can turn it off.
     */
    public boolean manualControlDamage;
    /**
     * Reentry guard for _deallocateClass. It is true only while a teardown is running.
     */
    public boolean deallocating;
    public ArrayList bulletEntities;
    public PlayerMelee melee;
    public Timer tintTimer;
    /**
     * Frame step for applyGravity. The constructor fixes it at 1.0, so one gravity step is applied
     * per update.
     */
    public float deltaTime;
    public PlayerClass playerClass;
    /**
     * Jump limit copied from playerClass. refreshPlayerClass copies it again every frame, and
     * performJump only jumps while jumpCount is below it.
     */
    public int maxJumps;
    /**
     * Scratch list that fireWeapon reuses for the bounding boxes under the aim point. It is
     * cleared before each object is checked.
     */
    public ArrayList boundingBoxHits;
    public SpineSkeleton tutorialSkeleton;
    // Bones of a ride's skeleton: where the rider sits, and the root of its gun skeleton.
    public Bone bodyBone;
    public Bone chestBone;
    public boolean inCutscene;
    public boolean inputBlocked;
    // Set by the save-me screen until the respawn it starts has happened.
    public boolean isRespawning;

    /**
     * Type -1 makes the main constructor register animation mixes for every gun animation set.
     */
    public Player() {
        this(-1, null, null);
    }

    /**
     * The diagonal aim angles below depend only on whether the level state reports a wide layout.
     * Narrow layouts give flat angles (0 or 180) instead of diagonals.
     */
    public static int getDiagonalDownLeftAngle() {
        if (ViewGameplay.instance.isWideLayout()) {
            return 215;
        }
        return 180;
    }

    public static int getDiagonalDownRightAngle() {
        if (ViewGameplay.instance.isWideLayout()) {
            return 325;
        }
        return 0;
    }

    public static int getDiagonalUpLeftAngle() {
        if (ViewGameplay.instance.isWideLayout()) {
            return 150;
        }
        return 180;
    }

    public static int getDiagonalUpRightAngle() {
        if (ViewGameplay.instance.isWideLayout()) {
            return 30;
        }
        return 0;
    }

    /**
     * Parses the remote "RewardOnAD" value and stores it in RewardsOnAdReturn.rewardAmount before
     * returning it. Any exception returns defaultValue and leaves rewardCount untouched. This
     * covers a missing entry or a non-numeric string.
     */
    public static int readRewardOnAdCount(int defaultValue) {
        try {
            // The assignment expression yields the parsed value, so the same number is stored in
            // rewardAmount and returned.
            return StoreConstants.RewardsOnAdReturn.rewardAmount = Integer.parseInt(Game.getRemoteConfigString("RewardOnAD"));
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Loads the CSV into the shared map only once, but rereads every value on each call, so a new
     * player picks up edits made to the map. gravity and maxVelocityY are not declared here and
     * are assigned to inherited fields, not to statics.
     */
    private void loadConfig() {
        if (playerConfig == null) {
            playerConfig = LoadResources.loadConfigMap("Configs/GameObjects/Player/PlayerConfig.csv");
        }
        // Only a missing key falls back to 0. A present but non-numeric entry makes
        // Float.parseFloat throw, and that exception is not caught here.
        runSpeed = playerConfig.containsKey("runSpeed") ? Float.parseFloat((String) playerConfig.get("runSpeed")) : 0.0F;
        dieSpeed = playerConfig.containsKey("dieSpeed") ? Float.parseFloat((String) playerConfig.get("dieSpeed")) : 0.0F;
        flyUpwardVelocity = playerConfig.containsKey("flyUpwardVelocity") ? Float.parseFloat((String) playerConfig.get("flyUpwardVelocity")) : 0.0F;
        jumpHeight = playerConfig.containsKey("jumpHeight") ? Float.parseFloat((String) playerConfig.get("jumpHeight")) : 0.0F;
        jumpHeightVehicleIn = playerConfig.containsKey("jumpHeightVehicleIn") ? Float.parseFloat((String) playerConfig.get("jumpHeightVehicleIn")) : 0.0F;
        timeToIdle = playerConfig.containsKey("timeToIdle") ? Float.parseFloat((String) playerConfig.get("timeToIdle")) : 0.0F;
        swimUpwardVelocity = playerConfig.containsKey("swimUpwardVelocity") ? Float.parseFloat((String) playerConfig.get("swimUpwardVelocity")) : 0.0F;
        gravity = playerConfig.containsKey("gravity") ? Float.parseFloat((String) playerConfig.get("gravity")) : 0.0F;
        maxVelocityY = playerConfig.containsKey("maxVelocityY") ? Float.parseFloat((String) playerConfig.get("maxVelocityY")) : 0.0F;
        skipColliderTime = playerConfig.containsKey("skipColliderTime") ? Float.parseFloat((String) playerConfig.get("skipColliderTime")) : 0.0F;
        blinkCounterTime = playerConfig.containsKey("blinkCounterTime") ? Float.parseFloat((String) playerConfig.get("blinkCounterTime")) : 0.0F;
        hurtBlinkTime = playerConfig.containsKey("hurtBlinkTime") ? Float.parseFloat((String) playerConfig.get("hurtBlinkTime")) : 0.0F;
        // The power-up values are fixed here and never read from the CSV.
        powerUpDamageMultiplier = 1.5F;
        powerUpDuration = 12.0F;
    }

    /**
     * Always returns 0. resetRotator uses it as the rotator bone's rest angle.
     */
    public static int getIdleVelocityX() {
        return 0;
    }

    /**
     * Sets crossfade times between pairs of animation ids. Mixes are directional: idle to run
     * blends over 0.25 and run back to idle over 0.2. The ids come from Constants.Player and
     * change with whichever load*Animations call ran last, so the constructor calls this once
     * after each set is loaded.
     */
    private void registerAnimationTransitions() {
        animation.skeleton.setMixByIds(Constants.Player.introAnim, Constants.Player.idleAnim, 0.1F);
        animation.skeleton.setMixByIds(Constants.Player.idleAnim, Constants.Player.turnAnim, 0.1F);
        animation.skeleton.setMixByIds(Constants.Player.turnAnim, Constants.Player.idleAnim, 0.1F);
        animation.skeleton.setMixByIds(Constants.Player.turnAnim, Constants.Player.runAnim, 0.1F);
        animation.skeleton.setMixByIds(Constants.Player.idleAnim, Constants.Player.runAnim, 0.25F);
        animation.skeleton.setMixByIds(Constants.Player.standShootAnim, Constants.Player.idleAnim, 0.25F);
        animation.skeleton.setMixByIds(Constants.Player.standShootAnim, Constants.Player.dodgeAnim, 0.15F);
        animation.skeleton.setMixByIds(Constants.Player.lookUpShootAnim, Constants.Player.dodgeAnim, 0.15F);
        animation.skeleton.setMixByIds(Constants.Player.standShootAnim, Constants.Player.dodgeAltAnim, 0.15F);
        animation.skeleton.setMixByIds(Constants.Player.lookUpShootAnim, Constants.Player.dodgeAltAnim, 0.15F);
        // Jump ids are held in locals because each is used again below, as the source of the
        // jump-to-land mixes.
        int jumpStart = Constants.Player.jumpStartAnim;
        animation.skeleton.setMixByIds(Constants.Player.idleAnim, jumpStart, 0.1F);
        int jumpStartAlt = Constants.Player.jumpStartAltAnim;
        animation.skeleton.setMixByIds(Constants.Player.idleAnim, jumpStartAlt, 0.1F);
        int jumpStartShoot = Constants.Player.jumpStartShootAnim;
        animation.skeleton.setMixByIds(Constants.Player.idleAnim, jumpStartShoot, 0.1F);
        animation.skeleton.setMixByIds(Constants.Player.idleAnim, Constants.Player.lookUpAnim, 0.1F);
        animation.skeleton.setMixByIds(Constants.Player.lookUpAnim, Constants.Player.idleAnim, 0.1F);
        animation.skeleton.setMixByIds(Constants.Player.runAnim, Constants.Player.idleAnim, 0.2F);
        animation.skeleton.setMixByIds(Constants.Player.runAnim, Constants.Player.dodgeAnim, 0.2F);
        animation.skeleton.setMixByIds(Constants.Player.runShootAnim, Constants.Player.runAnim, 0.2F);
        animation.skeleton.setMixByIds(Constants.Player.runShootAnim, Constants.Player.idleAnim, 0.2F);
        animation.skeleton.setMixByIds(Constants.Player.runShootAnim, Constants.Player.standShootAnim, 0.2F);
        animation.skeleton.setMixByIds(Constants.Player.runAnim, Constants.Player.lookUpAnim, 0.1F);
        animation.skeleton.setMixByIds(Constants.Player.lookUpAnim, Constants.Player.runAnim, 0.1F);
        animation.skeleton.setMixByIds(Constants.Player.runShootAnim, Constants.Player.lookUpAnim, 0.1F);
        animation.skeleton.setMixByIds(Constants.Player.lookUpAnim, Constants.Player.runShootAnim, 0.1F);
        animation.skeleton.setMixByIds(Constants.Player.landAnim, Constants.Player.idleAnim, 0.25F);
        animation.skeleton.setMixByIds(Constants.Player.landRunAnim, Constants.Player.runAnim, 0.15F);
        animation.skeleton.setMixByIds(Constants.Player.landRunAnim, Constants.Player.runShootAnim, 0.15F);
        animation.skeleton.setMixByIds(Constants.Player.landRunAnim, Constants.Player.idleAnim, 0.2F);
        animation.skeleton.setMixByIds(Constants.Player.landAnim, Constants.Player.standShootAnim, 0.3F);
        animation.skeleton.setMixByIds(Constants.Player.landAnim, Constants.Player.lookUpShootAnim, 0.3F);
        animation.skeleton.setMixByIds(Constants.Player.landAnim, Constants.Player.lookDownShootAnim, 0.3F);
        animation.skeleton.setMixByIds(Constants.Player.landShootAnim, Constants.Player.runAnim, 0.15F);
        animation.skeleton.setMixByIds(Constants.Player.landShootAnim, Constants.Player.runShootAnim, 0.15F);
        animation.skeleton.setMixByIds(Constants.Player.landShootAnim, Constants.Player.idleAnim, 0.2F);
        // Jump chain: each start animation blends into its airborne loop, and each airborne loop
        // blends into the three landing animations.
        int jump = Constants.Player.jumpAnim;
        animation.skeleton.setMixByIds(jumpStart, jump, 0.1F);
        int jumpAlt = Constants.Player.jumpAltAnim;
        animation.skeleton.setMixByIds(jumpStartAlt, jumpAlt, 0.1F);
        animation.skeleton.setMixByIds(jump, Constants.Player.landAnim, 0.1F);
        animation.skeleton.setMixByIds(jump, Constants.Player.landRunAnim, 0.15F);
        animation.skeleton.setMixByIds(jump, Constants.Player.landShootAnim, 0.15F);
        animation.skeleton.setMixByIds(jumpAlt, Constants.Player.landAnim, 0.1F);
        animation.skeleton.setMixByIds(jumpAlt, Constants.Player.landRunAnim, 0.15F);
        animation.skeleton.setMixByIds(jumpAlt, Constants.Player.landShootAnim, 0.15F);
        int jumpShoot = Constants.Player.jumpShootAnim;
        animation.skeleton.setMixByIds(jumpStartShoot, jumpShoot, 0.1F);
        animation.skeleton.setMixByIds(jumpShoot, Constants.Player.landAnim, 0.1F);
        animation.skeleton.setMixByIds(jumpShoot, Constants.Player.landRunAnim, 0.15F);
        animation.skeleton.setMixByIds(jumpShoot, Constants.Player.landShootAnim, 0.15F);
        animation.skeleton.setMixByIds(jumpStartShoot, jumpShoot, 0.1F);
        animation.skeleton.setMixByIds(jumpStartShoot, jumpShoot, 0.1F);
        animation.skeleton.setMixByIds(jumpStartShoot, jumpShoot, 0.1F);
        // The hurt animations blend back into idle, run and, for the alternate hurt, run-shoot, so
        // play resumes smoothly after a hit.
        int hurt = Constants.Player.hurtAnim;
        animation.skeleton.setMixByIds(hurt, Constants.Player.idleAnim, 0.15F);
        int hurtAlt = Constants.Player.hurtAltAnim;
        animation.skeleton.setMixByIds(hurtAlt, Constants.Player.idleAnim, 0.15F);
        animation.skeleton.setMixByIds(hurt, Constants.Player.runAnim, 0.15F);
        animation.skeleton.setMixByIds(hurtAlt, Constants.Player.runAnim, 0.15F);
        animation.skeleton.setMixByIds(hurtAlt, Constants.Player.runShootAnim, 0.15F);
        animation.skeleton.setMixByIds(Constants.Player.recoverAnim, Constants.Player.idleAnim, 0.25F);
    }

    /**
     * Dropping the shared map makes the next constructor read the CSV again.
     */
    public static void _deallocateStatic() {
        playerConfig = null;
    }

    // Probes the polygon map ahead of the player in the given direction; returns false when movement is blocked.
    private boolean checkSideCollision(float direction) {
        // Size comes from the first box of the spine AABB collision, so the probes follow the
        // current pose.
        Collision bounds = this.collision.spineAabb.getBox(0);
        float width = bounds.getWidth();
        float halfHeight = (bounds.getMaxY() - bounds.getMinY()) / 2.0F;
        float x = this.position.x;
        float halfWidthOffset = width / 2.0F * direction;
        // Probe x is the body edge on the probed side plus one frame of movement. For example, x
        // 500, width 60, direction 1 and velocity.x 4 give 500 + 30 + 4 = 534.
        float probeX = x + halfWidthOffset + velocity.x * direction;
        // Probe y is the middle of the box, shifted by one frame of vertical movement. Y grows
        // downward here, since feet sit at the box's maxY.
        float probeY = bounds.getMinY() + halfHeight + velocity.y;
        PolygonMap map = PolygonMap.getInstance();
        int mask = CollisionPoly.FLAG_IGNORE_PLAYER;
        CollisionPoly poly = map.getPolygonAtMasked(probeX, probeY, mask);
        CollisionPoly hitPoly;
        // Crouch animations probe only the middle point. A standing body also tries a point 0.8
        // half-heights above the middle, then one 0.55 half-heights below it, and the first
        // polygon found wins.
        if (isLowProfileAnim()) {
            hitPoly = PolygonMap.getInstance().getPolygonAtMasked(probeX, probeY, mask);
        } else {
            if (poly == null) {
                poly = PolygonMap.getInstance().getPolygonAtMasked(probeX, probeY - halfHeight * 0.8F, mask);
            }
            // Probe points are collected for debugging. update clears the list at the start of
            // every frame.
            debugPoints.add(new Point(probeX, probeY - 0.8F * halfHeight));
            hitPoly = poly == null ? PolygonMap.getInstance().getPolygonAtMasked(probeX, halfHeight * 0.55F + probeY, mask) : poly;
            debugPoints.add(new Point(probeX, halfHeight * 0.55F + probeY));
        }
        debugPoints.add(new Point(probeX, probeY));
        // Hit type 1 is a normal hit and 2 a shock hit. Each damaging surface picks one of the two
        // from its isShock flag.
        int normalHit = 1;
        // Polygons flagged ignoreTopAndSide, ignorePlayer or isInactive never block or hurt from
        // the side. That includes ground made inactive by skipPlatform.
        if (hitPoly != null && !hitPoly.ignoreTopAndSide && !hitPoly.ignorePlayer && !hitPoly.isInactive) {
            boolean deadly = hitPoly.isDeathCollider;
            int shockHit = 2;
            // Death colliders and hurt-without-collision polygons skip the wall handling.
            // updateGroundCheck is what turns a death collider into a die state.
            if (!deadly && !hitPoly.isHurtNoCollision) {
                boolean triggerZone = hitPoly.isTriggerZone;
                if (!triggerZone && !hitPoly.isSideTrigger) {
                    // Nearest x of the polygon's horizontal range to the player, taken as the wall
                    // face.
                    float limitX = Utility.closestValue(hitPoly.getXRange(hitPoly.offsetX), this.position.x);
                    Point position = this.position;
                    // A body edge past the face is moved back. For example, direction 1, face 540,
                    // x 515 and half width 30: 545 > 540, so x becomes 540 - 30 + 1 = 511.
                    if ((position.x + halfWidthOffset) * direction > limitX * direction) {
                        position.x = limitX - halfWidthOffset + direction * 1.0F;
                        // A hurting wall both blocks and damages. applyDamage's own immunity
                        // checks decide whether the damage lands.
                        if (hitPoly.isHurt) {
                            int hitType = hitPoly.isShock ? 2 : normalHit;
                            applyDamage(null, hitPoly.damage, hitType);
                        }
                        // False tells updateSideCollisions that the way forward is blocked.
                        return false;
                    }
                } else {
                    // Trigger zones never block. They only raise flags, which resetFrameFlags
                    // clears each frame, so contact must raise them again every frame.
                    inTriggerZone = triggerZone;
                    inSideTrigger = hitPoly.isSideTrigger;
                    // triggerPoly is only recorded while airborne.
                    if (!isOnGround) {
                        this.triggerPoly = hitPoly;
                    }
                }
                return true;
            }
            // These polygons damage without blocking, so the method still returns true.
            if (hitPoly.isHurtNoCollision) {
                int hitType = !hitPoly.isShock ? 1 : shockHit;
                applyDamage(null, hitPoly.damage, hitType);
            }
        }
        return true;
    }

    public boolean isAimingDownAnim() {
        return isLookingDownAnim();
    }

    /**
     * When the respawn effect cannot be created, the player respawns at once. Otherwise
     * respawnPlayer waits until onAdditiveVFXComplete reports that the effect finished.
     */
    public void respawnAt(float x, float y) {
        Point position = this.position;
        position.x = x;
        position.y = y;
        if (AdditiveVFX.createAdditiveVFX(AdditiveVFX.RESPAWN_VFX, x, y + groundDistance, false, 1, rotation, 3.0F, this) == null) {
            respawnPlayer();
        }
        Debug.logInfo("Respawn Pos = " + this.position.x + "  " + this.position.y);
    }

    /**
     * Each blinkTimer tick flips visibility. Once the immunity has 120 or fewer frames left,
     * blinking stops with the player visible. For example, a duration of 300 with 190 frames
     * elapsed leaves 110, so the blink ends while immunity carries on.
     */
    public void updateBlink() {
        if (blinkTimer.update()) {
            blinkHidden ^= true;
            if (immunityTimer.getDuration() - immunityTimer.getElapsedFrames() <= 120.0F) {
                blinkHidden = false;
                blinkTimer.stop();
            }
        }
        // When immunity expires, endInvincibility also removes any shield effect.
        if (immunityTimer.update()) {
            endInvincibility();
        }
    }

    public final boolean isAimingUpAnim() {
        return isLookingUpAnim();
    }

    /**
     * Pushes the player out to the object's nearer side. For example, player x 300, object x 400
     * and object minX 380 with width 40 give direction 1 and x = 380 - 20 = 360. Here
     * snapsToSolids returns false and canBeHurt true, so the second branch runs and snappedToSolid
     * stays unset.
     */
    public void snapToObjectEdge(GameObject object) {
        float direction;
        if (position.x > object.position.x) {
            direction = -1.0F;
        } else {
            direction = 1.0F;
        }
        if (snapsToSolids()) {
            snappedToSolid = true;
            float edge = direction == 1.0F ? object.collision.getMinX() : object.collision.getMaxX();
            position.x = edge - getCollisionWidth() / 2.0F * direction;
            return;
        }
        if (canBeHurt()) {
            float edge = direction == 1.0F ? object.collision.getMinX() : object.collision.getMaxX();
            position.x = edge - getCollisionWidth() / 2.0F * direction;
        }
    }

    /**
     * Each drone moves a tenth of the way toward the player plus its offset on every call. A drone
     * at x 0 with a target of 100 goes to 10, then 19, then 27.1.
     */
    public void updateDronePositions() {
        int count = drones.size();
        for (int i = 0; i < count; i++) {
            Drone drone = (Drone) drones.get(i);
            Point position = drone.position;
            float startX = position.x;
            float startY = position.y;
            float targetX = this.position.x + ((Point) droneOffsets.get(i)).x;
            float targetY = this.position.y + ((Point) droneOffsets.get(i)).y;
            drone.setPosition(Utility.lerp(startX, targetX, 0.1F), Utility.lerp(startY, targetY, 0.1F));
        }
    }

    public boolean isFiringActive() {
        return shootHeld && isFiringAnim();
    }

    /**
     * The roll is compared with the shot's chance plus the class's criticalChance. For example,
     * chance 10 and class 5 mean the roll must be below 15.
     */
    public boolean rollCriticalChance(float chance) {
        return PlatformService.randomIntRange(0, 100) < chance + playerClass.criticalChance;
    }

    /**
     * levelClearTimer is only played by a delayed onLevelClear. When it expires, the clear starts
     * and the timer stops so it fires once.
     */
    public void updateLevelClearTimer() {
        if (levelClearTimer.update()) {
            startLevelClear();
            levelClearTimer.stop();
        }
    }

    /**
     * Reads the shared PlayerState.player, not this instance. It returns true when the aim target
     * lies further along the moving direction than the player. For example, moving -1 with target
     * x 200 and player x 300 gives -200 > -300, which is true.
     */
    public boolean isAimingBehind() {
        Player player = PlayerState.player;
        float targetX = player.aimTargetX;
        int movingDirection = player.movingDirection;
        return targetX * movingDirection > player.position.x * movingDirection;
    }

    /**
     * Angle from the target bone to the aim point, mirrored to 180 minus itself when facing left.
     * Category 5 guns leave both bones as the animation posed them.
     */
    public void updateGunRotation() {
        float angle = (float) Utility.negatedAngle(targetBone.getWorldX(), targetBone.getWorldY(), aimTargetX, aimTargetY);
        if (facingDirection == -1) {
            angle = 180.0F - angle;
        }
        if (PlayerInventory.currentGun.category == 5) {
            return;
        }
        int current = animation.animationId;
        // While run-shooting above 30 degrees, the rotator stops at 30 and the upper hand bone
        // carries the rest, with an offset per gun category: 257 for 1, 160 for 2 or 3, 127 for 4.
        if (current == Constants.Player.runShootAnim) {
            if (angle > 30.0F) {
                int category = PlayerInventory.currentGun.category;
                if (category == 1) {
                    upperHandBone.setRotation(angle + 257.0F);
                } else if (category != 2 && category != 3) {
                    if (category == 4) {
                        upperHandBone.setRotation(angle + 127.0F);
                    }
                } else {
                    upperHandBone.setRotation(angle + 160.0F);
                }
                aimRotatorBone.setRotation(30.0F);
                return;
            }
            if (angle > 270.0F && angle < 300.0F) {
                int category = PlayerInventory.currentGun.category;
                if (category == 1) {
                    upperHandBone.setRotation(angle + 257.0F);
                } else if (category != 2 && category != 3) {
                    if (category == 4) {
                        upperHandBone.setRotation(angle + 127.0F);
                    }
                } else {
                    upperHandBone.setRotation(angle + 160.0F);
                }
                aimRotatorBone.setRotation(270.0F);
                return;
            }
            aimRotatorBone.setRotation(angle);
            return;
        }
        // The forward run-shoot keeps the rotator flat whatever the aim.
        if (current == Constants.Player.runShootForwardAnim) {
            aimRotatorBone.setRotation(0.0F);
            return;
        }
        // Looking up, the rotator is fixed at 10 and the hand takes the aim with offsets 212, 145
        // and 100 for categories 1, 2 or 3, and 4.
        if (current == Constants.Player.lookUpShootAnim) {
            int category = PlayerInventory.currentGun.category;
            if (category == 1) {
                upperHandBone.setRotation(angle + 212.0F);
            } else if (category != 2 && category != 3) {
                if (category == 4) {
                    upperHandBone.setRotation(angle + 100.0F);
                }
            } else {
                upperHandBone.setRotation(angle + 145.0F);
            }
            aimRotatorBone.setRotation(10.0F);
            return;
        }
        aimRotatorBone.setRotation(angle);
    }

    /**
     * Stopping the expired timer is what lets fireWeapon shoot again, since it only fires while
     * fireRateTimer is not running.
     */
    public void updateShootCooldown() {
        if (fireRateTimer.update()) {
            fireRateTimer.stop();
        }
    }

    public Bone getAimBoneDown() {
        if (ViewGameplay.instance.isWideLayout()) {
            return diagonalDownBone;
        }
        return rightBone;
    }

    /**
     * True only in state 90 while the catch animation is playing.
     */
    public final boolean isCatchingBullet() {
        return stateManager.currentState.stateId == 90 && animation.animationId == Constants.Player.catchBulletAnim;
    }

    // Advances the ring buffer of recent positions and stores the current one.
    public void recordPositionHistory() {
        // Head and write indices move together. After initPositionHistory, the first call gives
        // head 1 and write 0.
        int nextHead = historyHeadIndex + 1;
        float[][] history = this.positionHistory;
        historyHeadIndex = nextHead % history.length;
        float[] sample = history[historyWriteIndex = (historyWriteIndex + 1) % history.length];
        Point position = this.position;
        sample[0] = position.x;
        sample[1] = position.y;
    }

    /**
     * Restores whatever skipPlatform disabled once the skip time has run out. A poly and a
     * platform skipped together are both restored by the same expiry.
     */
    public void clearPlatformIgnore() {
        if (skipColliderTimer.update()) {
            if (skippedPoly != null) {
                skipColliderTimer.stop();
                skippedPoly.isInactive = false;
                skippedPoly = null;
            }
            if (skippedPlatform != null) {
                skipColliderTimer.stop();
                skippedPlatform.platform_ignorePlayer = false;
                skippedPlatform = null;
            }
        }
    }

    public Bone getAimBoneUp() {
        if (ViewGameplay.instance.isWideLayout()) {
            return diagonalUpBone;
        }
        return rightBone;
    }

    /**
     * A nearby interactable takes the jump press instead of a jump. Otherwise the state manager
     * jumps only while jumps remain. For example, maxJumps 2 allows a second jump when jumpCount
     * is 1.
     */
    public final void performJump() {
        Entity interactEntity = this.interactEntity;
        if (interactEntity != null) {
            interactWith(interactEntity);
            return;
        }
        PlayerStateManager stateManager = this.stateManager;
        if (stateManager != null && jumpCount < maxJumps) {
            stateManager.jump();
        }
    }

    /**
     * Auto-move shifts the player and drones by autoMoveSpeed each frame. On land levels a
     * grounded player not on a platform is also moved against the SimpleObject's velocity, so the
     * player keeps pace with it.
     */
    public void applyPlatformMotion() {
        if (autoMove) {
            Point position = this.position;
            float x = position.x;
            float speed = this.autoMoveSpeed;
            position.x = x + speed;
            moveDronesBy(speed);
        }
        if (isOnGround && !LevelInfo.isAirLevel() && !onPlatform && SimpleObject.getInstance() != null) {
            this.position.x -= SimpleObject.getInstance().velocity.x;
            this.position.y -= SimpleObject.getInstance().velocity.y;
        }
    }

    /**
     * Runs each timer once per frame. Starting the save-me or game-over screen returns early and
     * skips the spread update for that frame.
     */
    public void updateTimers() {
        updateBlink();
        clearPlatformIgnore();
        updateShootCooldown();
        updateLevelClearTimer();
        updatePowerUpTimer();
        if (slowMotionTimer.update()) {
            ViewGameplay.timeScale = 1.0F;
            slowMotionTimer.stop();
            MusicManager.restoreVolume();
            ViewGameplay.slowMoScreen.hide();
        }
        if (gameOverTimer.update()) {
            gameOverTimer.stop();
            // ScreenSaveME.stageIndex below GameMode.maxSaveMe still offers the save-me screen;
            // otherwise the game is over.
            if (ScreenSaveME.stageIndex < GameMode.maxSaveMe) {
                ViewGameplay.switchScreen(ViewGameplay.saveMeScreen);
                return;
            }
            ViewGameplay.switchScreen(ViewGameplay.gameOverScreen);
        }
        // Holding shoot adds 16 to spreadTime per frame: 60 frames give 960. After release, a
        // positive spread starts spreadResetTimer, and resetSpread clears both values when it
        // expires.
        if (shootHeld) {
            spreadTime += 16.0F;
            spreadResetTimer.stop();
            return;
        }
        if (spreadAngle > 0.0F && !spreadResetTimer.isRunning()) {
            spreadResetTimer.play();
        }
        if (spreadResetTimer.update()) {
            resetSpread();
        }
    }

    /**
     * Index 1 is the newest sample and higher indices go back in time. Any index at or past 100
     * returns Point.ZERO. For example, head 1 and index 1 read slot (1 + 99) % 100 = 0, the slot
     * written last. Slots never written still hold 0, 0.
     */
    public Point getHistoryPoint(int index) {
        if (index >= this.positionHistory.length) {
            return Point.ZERO;
        }
        Point point = new Point();
        int head = this.historyHeadIndex;
        float[][] history = this.positionHistory;
        float[] sample = history[(head + (history.length - index)) % history.length];
        point.x = sample[0];
        point.y = sample[1];
        return point;
    }

    public void resetRotator() {
        aimRotatorBone.setRotation(getIdleVelocityX());
    }

    /**
     * Refills the first primary gun whose clip is not full; failing that, the first such pistol.
     */
    public final void refillAnyGun() {
        if (!refillFirstGun(PlayerInventory.primaryGuns)) {
            refillFirstGun(PlayerInventory.pistolGuns);
        }
    }

    /**
     * A gun that is not primary shows the "gunPlacement" attachment on heavyWeapons2, with the
     * current gun's primary bitmap put on the slot. A primary gun shows its abilityName attachment
     * there instead.
     */
    public void updateGunPlacement() {
        Slot slot = this.heavyWeapon2Slot;
        if (PlayerInventory.currentGun.gunType != Gun.TYPE_PRIMARY) {
            animation.skeleton.skeleton.setAttachment("heavyWeapons2", "gunPlacement");
            Utility.setSlotRegion(slot, PlayerInventory.getPrimaryBitmap(PlayerInventory.currentGun.id));
            return;
        }
        attachToSlot(slot, PlayerInventory.currentGun.abilityName);
    }

    /**
     * A category 1 gun is swapped for the first primary gun, when one exists, before the clear
     * starts. A delayed clear plays levelClearTimer; otherwise startLevelClear runs at once.
     */
    public void onLevelClear(boolean delayed) {
        disableDrones();
        if (PlayerInventory.currentGun.category == 1 && PlayerInventory.getFirstGun(PlayerInventory.primaryGuns) != null) {
            PlayerInventory.setCurrentGun(PlayerInventory.getFirstGun(PlayerInventory.primaryGuns));
        }
        if (delayed) {
            levelClearTimer.play();
        } else {
            startLevelClear();
        }
        ScoreManager.stopTimer();
        ViewGameplay.airstrikeScreen.deactivate();
    }

    /**
     * Sends event 11 to the entity that hurt the player.
     */
    public void notifyEntityHit(Entity entity) {
        if (entity != null) {
            entity.onExternalEvent(11, this);
        }
    }

    public float getAimAngle(float x, float y) {
        return (float) Utility.negatedAngle(x, y, aimTargetX, aimTargetY);
    }

    /**
     * With shoot released, the current gun's fading sound is stopped.
     */
    public final void updateGunAmmo() {
        if (!shootHeld) {
            PlayerInventory.currentGun.stopFadingSound();
        }
    }

    /**
     * Blocks input flags, pauses the shared controller manager and turns drones off.
     * unlockControls reverses all three.
     */
    public void lockControls() {
        inputBlocked = true;
        ControllerManager.pause();
        disableDrones();
    }

    public void setLookDown() {
        lookDown = true;
    }

    /**
     * Catching needs a dodge in progress, no catch already under way, and shoot released.
     */
    public void onIncomingBullet(Bullet bullet) {
        if (isDodging(null) && !isInCatchState() && !shootHeld) {
            catchBullet(bullet);
        }
    }

    /**
     * The player walks off in the stop object's facing direction. Writing -999 to savedFacing
     * keeps restoreFacing from turning the player back.
     */
    public final void applyStopObject(StopPlayerObject object) {
        if (object.getFacingDirection() == 1) {
            startMovingRight();
            savedFacing = -999;
            return;
        }
        startMovingLeft();
        savedFacing = -999;
    }

    public void setLookUp() {
        lookUp = true;
    }

    /**
     * Refused during victory or while a power-up already runs. Otherwise flares appear and the
     * player stays immune until endPowerUp, even after immunityTimer expires, because
     * endInvincibility keeps isImmune while powerUpActive.
     */
    public boolean activatePowerUp() {
        if (isInVictoryState()) {
            return false;
        }
        if (powerUpActive) {
            return false;
        }
        setFlareAttachments(flareAttachments);
        powerUpTimer.play();
        powerUpActive = true;
        isImmune = true;
        return true;
    }

    public void applyContactDamage() {
        if (!isImmune && !invulnerable) {
            applyDamage(null, 1.0F, 1);
        }
    }

    public void beforeLevelLoad() {}

    /**
     * Slots and attachments are matched by index, so the attachment array must be at least as long
     * as flareSlots (16). Null slots are skipped.
     */
    public final void setFlareAttachments(Attachment[] attachments) {
        int i = 0;
        while (true) {
            Slot[] slots = this.flareSlots;
            if (i >= slots.length) {
                return;
            }
            Slot slot = slots[i];
            if (slot != null) {
                slot.setAttachment(attachments[i]);
            }
            i++;
        }
    }

    public void applyDamage(Entity entity, float amount, int hitType) {
        // Any one of these conditions cancels the hit: immunity, a zero-damage entity, a busy
        // state, a locked camera unless manualControlDamage is set, an airborne animation, a
        // dodge, respawning, or a damage-immune state while shoot is released.
        if (!isImmune && !invulnerable && !isHarmlessEntity(entity) && !isStateBusy() && (!CameraController.isLocked() || manualControlDamage) && !isAirborneAnim() && !isDodging(entity) && !isRespawningState()
                && !isFreeStateBlocked()) {
            Gun gun = PlayerInventory.currentGun;
            if (gun != null) {
                gun.stopFireSound();
            }
            // Infinite HP or a current view whose screenId is not 500 makes the hit deal 0, so
            // only the hurt reaction plays.
            if (Debug.infiniteHp || isDebugMode()) {
                amount = 0.0F;
            }
            // A fatal hit goes to the die state without lowering HP. For example, HP 1, amount 1
            // and multiplier 1 give 0, which counts as fatal.
            if (isFatalHit(amount)) {
                applyHitState(entity, hitType, false, false);
                return;
            }
            reduceHealth(amount);
            // shouldShowTutorial marks the tutorial as shown on its first true result, so order
            // matters here.
            if (shouldShowTutorial()) {
                showTutorial();
            }
            notifyEntityHit(entity);
            stateManager.hurt(entity, hitType);
            // After a non-fatal hit, hurtBlinkTime of immunity keeps back-to-back hits from
            // stacking.
            startDefaultImmunity();
        }
    }

    public void afterLevelLoad() {
        startHelicopterEntry();
    }

    /**
     * Finds the attachment by the slot's own index and the given name.
     */
    public void attachToSlot(Slot slot, String attachmentName) {
        slot.setAttachment(animation.skeleton.skeleton.getAttachment(slot.getData().getIndex(), attachmentName));
    }

    public boolean useSpecial() {
        if (isInVictoryState()) {
            return false;
        }
        ViewGameplay.airstrikeScreen.activate();
        return true;
    }

    public void applyShockDamage() {
        if (!isImmune && !invulnerable) {
            applyDamage(null, 1.0F, 2);
        }
    }

    /**
     * Lands only when the platform top at the player's x is within 15 of the feet and the player
     * is not moving up. For example, top 400, groundDistance 50 and y 340 put the feet at 390, 10
     * away, so y becomes 353 and the feet sit 3 below the top. velocity.y of 1 keeps a small
     * downward push.
     */
    public final void landOnCollapsingPlatform(GameObject object, CollisionSpine spine) {
        float[] points = getCollisionPoints(spine);
        if (points != null) {
            float feetY = position.y + groundDistance;
            float top = Utility.minOf(points);
            if (Math.abs(top - feetY) < 15.0F) {
                Point velocity = this.velocity;
                if (!(velocity.y < 0.0F)) {
                    position.y = top - groundDistance + 3.0F;
                    onPlatform = true;
                    isOnGround = true;
                    velocity.y = 1.0F;
                    resetJumpCount();
                    ((PlatformCollapsing) object).playerOnPlatform = true;
                }
            }
        }
    }

    public final void setAutoMove(boolean autoMove) {
        this.autoMove = autoMove;
    }

    public void startDefaultImmunity() {
        startImmunity(hurtBlinkTime);
    }

    /**
     * Only running animations count. Moving right, targets at angles between 80 and 280 are
     * behind; moving left, those below 100 or above 260. For example, moving right with the target
     * at 180 gives true, so handleShootAt leaves the aim unchanged.
     */
    public boolean isAimBehindWhileMoving(float x, float y) {
        int current = animation.animationId;
        if (current == Constants.Player.runShootForwardAnim || current == Constants.Player.runShootAnim || current == Constants.Player.runAnim || current == Constants.Player.runAltAnim) {
            int movingDirection = this.movingDirection;
            if (movingDirection == 1) {
                Point position = this.position;
                double angle = Utility.negatedAngle(position.x, position.y, x, y);
                if (angle > 80.0F && angle < 280.0F) {
                    return true;
                }
            } else if (movingDirection == -1) {
                Point position = this.position;
                double angle = Utility.negatedAngle(position.x, position.y, x, y);
                if (angle < 100.0F || angle > 260.0F) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same landing test as the collapsing platform, within 15 and not rising, but the feet are
     * placed exactly on the top with no extra 3.
     */
    public final void landOnDescendingPlatform(GameObject object, CollisionSpine spine) {
        float[] points = getCollisionPoints(spine);
        if (points != null) {
            float feetY = position.y + groundDistance;
            float top = Utility.minOf(points);
            if (Math.abs(top - feetY) < 15.0F) {
                Point velocity = this.velocity;
                if (!(velocity.y < 0.0F)) {
                    float newY = top - groundDistance;
                    position.y = newY;
                    onPlatform = true;
                    isOnGround = true;
                    velocity.y = 1.0F;
                    resetJumpCount();
                    ((PlatformDescending) object).playerRiding = true;
                }
            }
        }
    }

    public void setAutoMoveSpeed(float autoMoveSpeed) {
        this.autoMoveSpeed = autoMoveSpeed;
    }

    /**
     * Restarts both timers with the new duration. A shorter call can therefore cut a longer
     * immunity that is already running.
     */
    public void startImmunity(float duration) {
        isImmune = true;
        immunityTimer.setDuration(duration);
        immunityTimer.play();
        blinkTimer.play();
    }

    /**
     * Slot i is "Flare" followed by 10 + i, so index 0 is Flare10 and index 15 is Flare25. Every
     * slot takes its attachment named "Flare10". A missing slot leaves null, which
     * setFlareAttachments skips.
     */
    public void initFlareSlots() {
        this.flareSlots = new Slot[16];
        flareAttachments = new Attachment[16];
        int flareNumber = 10;
        int index = 0;
        while (true) {
            Slot[] slots = this.flareSlots;
            if (index >= slots.length) {
                return;
            }
            slots[index] = animation.skeleton.skeleton.findSlot("Flare" + flareNumber);
            flareAttachments[index] = animation.skeleton.skeleton.getAttachment("Flare" + flareNumber, "Flare10");
            flareNumber++;
            index++;
        }
    }

    /**
     * Lifts allow a looser 20-unit landing window. The lift is also recorded as currentPlatform so
     * skipPlatform can drop through it.
     */
    public final void landOnLift(GameObject object, CollisionSpine spine) {
        float[] points = getCollisionPoints(spine);
        if (points != null) {
            float feetY = position.y + groundDistance;
            float top = Utility.minOf(points);
            if (Math.abs(top - feetY) < 20.0F) {
                Point velocity = this.velocity;
                if (!(velocity.y < 0.0F)) {
                    float newY = top - groundDistance + 3.0F;
                    position.y = newY;
                    onPlatform = true;
                    isOnGround = true;
                    velocity.y = 1.0F;
                    resetJumpCount();
                    PlatformLift lift = (PlatformLift) object;
                    lift.playerOnLift = true;
                    currentPlatform = lift;
                }
            }
        }
    }

    public void initCollisionSpine() {
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
    }

    /**
     * The slow-motion screen and faded music stay until slowMotionTimer ends in updateTimers,
     * which restores both and timeScale.
     */
    public boolean startSlowMotion() {
        ViewGameplay.timeScale = 0.2F;
        slowMotionTimer.play();
        ViewGameplay.slowMoScreen.show();
        MusicManager.fadeOut();
        return true;
    }

    /**
     * The helicopter skeleton has no owner entity. update positions it on the player's helicopter
     * bone each frame while showHelicopter is set.
     */
    public void initSkeletons() {
        animation = new SkeletonAnimation(this, BitmapCacher.playerSkin);
        helicopterSkeleton = new SpineSkeleton(null, BitmapCacher.entryCopter);
    }

    /**
     * Path-following platforms use the same 20-unit window and +3 placement as lifts, and also
     * become currentPlatform.
     */
    public final void landOnPathPlatform(GameObject object, CollisionSpine spine) {
        float[] points = getCollisionPoints(spine);
        if (points != null) {
            float feetY = position.y + groundDistance;
            float top = Utility.minOf(points);
            if (Math.abs(top - feetY) < 20.0F) {
                Point velocity = this.velocity;
                if (!(velocity.y < 0.0F)) {
                    float newY = top - groundDistance + 3.0F;
                    position.y = newY;
                    onPlatform = true;
                    isOnGround = true;
                    velocity.y = 1.0F;
                    resetJumpCount();
                    PlatformPathFollowing following = (PlatformPathFollowing) object;
                    following.playerRiding = true;
                    currentPlatform = following;
                }
            }
        }
    }

    /**
     * Three drone positions 100 above the player: left, centre and right.
     */
    public final void initDroneOffsets() {
        droneOffsets.add(new Point(-100.0F, -100.0F));
        droneOffsets.add(new Point(0.0F, -100.0F));
        droneOffsets.add(new Point(100.0F, -100.0F));
    }

    /**
     * Gives 10 of immunity and replaces any earlier shield effect with one attached to the root
     * bone. The effect is twice the size while riding. endInvincibility removes it when immunity
     * ends, and paint keeps the player drawn while it is active.
     */
    public boolean respawnShieldAndImmunity() {
        startImmunity(10.0F);
        Entity shield = this.shieldEffect;
        if (shield != null) {
            shield.setRemove(true);
        }
        float scale = riding ? 2.0F : 1.0F;
        this.shieldEffect = AdditiveVFX.createAdditiveVFX(AdditiveVFX.SHIELD, -1, scale, false, this, true, animation.skeleton.skeleton.getRootBone());
        shieldActive = true;
        isImmune = true;
        return true;
    }

    /**
     * Player resources must load before the skeletons that use them, and bones can only be looked
     * up after the skeleton exists.
     */
    public void initFromMap(EntityMapInfo info) {
        BitmapCacher.loadPlayerResources();
        initSkeletons();
        stateManager = new PlayerStateManager(this);
        initSpineBones();
    }

    /**
     * resetFrameFlags clears hoverBoard every frame, so this attach step runs again on each frame
     * of contact. Landing needs a downward speed on a hover-board level, and snapping to the board
     * is skipped mid-jump.
     */
    public final void rideHoverBoard(GameObject object) {
        if (hoverBoard == null) {
            HoverBoard board = (HoverBoard) object;
            hoverBoard = board;
            board.riding = true;
            board.drawOrder = drawOrder - 1.0F;
            hoverBoardAttached = true;
        }
        if (velocity.y > 0.0F && ViewGameplay.instance.isHoverBoardLevel()) {
            if (!isJumpAnim()) {
                hoverBoard.snapPlayerToBoard(this);
            }
            onPlatform = true;
            isOnGround = true;
            velocity.y = 1.0F;
            resetJumpCount();
        }
    }

    /**
     * A null name falls back to getGunAttachmentName. Categories 1 and 5 use the hand gun slot, 2
     * and 3 the heavyWeapons slot, and 4 heavyWeapons3. The other two slots are emptied; any other
     * category changes nothing.
     */
    public void attachGunSlots(Gun gun, String attachmentName) {
        if (attachmentName == null) {
            attachmentName = getGunAttachmentName(gun);
        }
        int category = gun.category;
        if (category != 1 && category != 5) {
            if (category != 3 && category != 2) {
                if (category == 4) {
                    handGunSlot.setAttachment(null);
                    heavyWeaponSlot.setAttachment(null);
                    attachToSlot(heavyWeapon3Slot, attachmentName);
                }
                return;
            }
            heavyWeapon3Slot.setAttachment(null);
            handGunSlot.setAttachment(null);
            attachToSlot(heavyWeaponSlot, attachmentName);
            return;
        }
        heavyWeaponSlot.setAttachment(null);
        heavyWeapon3Slot.setAttachment(null);
        attachToSlot(handGunSlot, attachmentName);
    }

    public void addDrone(Drone drone) {
        drones.add(drone);
    }

    /**
     * Bone and slot names must match the skeleton data. rotatorBone and aimRotatorBone both
     * resolve to "rotator".
     */
    public final void initSpineBones() {
        runSmokeBone = animation.skeleton.skeleton.findBone("runSmokeBone");
        rotatorBone = animation.skeleton.skeleton.findBone("rotator");
        pistolBulletBone = animation.skeleton.skeleton.findBone("pistolBullet");
        heavyBulletBone = animation.skeleton.skeleton.findBone("heavyBullet");
        gatlingBulletBone = animation.skeleton.skeleton.findBone("gatlingGunBullet");
        knifeBone = animation.skeleton.skeleton.findBone("knife");
        rightBone = animation.skeleton.skeleton.findBone("right");
        upBone = animation.skeleton.skeleton.findBone("up");
        downBone = animation.skeleton.skeleton.findBone("down");
        diagonalUpBone = animation.skeleton.skeleton.findBone("45Up");
        diagonalDownBone = animation.skeleton.skeleton.findBone("45Down");
        surfboardBone = animation.skeleton.skeleton.findBone("surfboard");
        weapons4Bone = animation.skeleton.skeleton.findBone("weapons4");
        hammerBone = animation.skeleton.skeleton.findBone("hammerGunShoot");
        watchBone = animation.skeleton.skeleton.findBone("watch");
        rootBone = animation.skeleton.skeleton.getRootBone();
        helicopterBone = animation.skeleton.skeleton.findBone("helicopter");
        handGunSlot = animation.skeleton.skeleton.findSlot("handGun.R");
        heavyWeaponSlot = animation.skeleton.skeleton.findSlot("heavyWeapons");
        heavyWeapon3Slot = animation.skeleton.skeleton.findSlot("heavyWeapons3");
        heavyWeapon2Slot = animation.skeleton.skeleton.findSlot("heavyWeapons2");
        shadowSlot = animation.skeleton.skeleton.findSlot("shadow");
        aimRotatorBone = animation.skeleton.skeleton.findBone("rotator");
        upperHandBone = animation.skeleton.skeleton.findBone("upperHand.R");
        targetBone = animation.skeleton.skeleton.findBone("target");
        initFlareSlots();
    }

    public final void onCollapsingPlatformHit(GameObject object, float top, boolean nearTop) {
        landOnCollapsingPlatform(object, object.collision.spine);
    }

    /**
     * Runs only for a land-mode, non-GUI player whose map attribute showHelicopterEntry is missing
     * or "true".
     */
    public void startHelicopterEntry() {
        if (!isGUIEntity && playerMode == 1 && Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("showHelicopterEntry", "true"))) {
            PlayerStateManager stateManager = this.stateManager;
            if (stateManager != null) {
                stateManager.spawn();
            }
        }
    }

    public void addLife() {
        PlayerProfile.addLives(1);
    }

    /**
     * A null argument keeps the BulletData the constructor made. Either way the data is marked as
     * the player's.
     */
    public final void setBulletData(BulletData data) {
        if (data != null) {
            bulletData = data;
            data.owner = this;
            data.isPlayerBullet = true;
        }
    }

    public final void onDescendingPlatformHit(GameObject object, float top, boolean nearTop) {
        landOnDescendingPlatform(object, (CollisionSpine) object.collision);
    }

    public void startLevelClear() {
        // A ride (the tank) has no state machine of its own: its level clears at once, as the end
        // of the victory animation clears it for the player on foot.
        if (stateManager == null) {
            ViewGameplay.getInstance().onLevelClear();
            return;
        }
        stateManager.victory();
    }

    public void handleAnimationEvent(int id, float time, String name) {
        onAnimationEventId(id);
    }

    /**
     * The scale's sign sets facing and its magnitude sets the size. For example, scale [-1.2, 1.2]
     * gives facing -1 and scale 1.2, 1.2. A missing playerType counts as "land", and a drop pod is
     * always created and added to the map.
     */
    public void applyMapInfo(EntityMapInfo entityMapInfo, boolean usePosition) {
        this.entityMapInfo = entityMapInfo;
        if (usePosition) {
            float[] mapPosition = entityMapInfo.position;
            placeAt(mapPosition[0], mapPosition[1]);
            position.z = entityMapInfo.position[2];
            facingDirection = Utility.sign(entityMapInfo.scale[0]);
            setCinematicUpdateType(entityMapInfo);
        }
        setScale(Math.abs(entityMapInfo.scale[0]), entityMapInfo.scale[1]);
        if ((entityMapInfo.attributes.getOrDefault("playerType", "land")).equalsIgnoreCase("land")) {
            setLandMode(true);
        }
        String look = entityMapInfo.attributes.getOrDefault("defaultLook", "normal");
        if (look.equalsIgnoreCase("up")) {
            setLookUp();
        } else if (look.equalsIgnoreCase("down")) {
            setLookDown();
        } else {
            clearLookDirections();
        }
        resetSkeletonAfterLoad();
        dropPod = new DropPod(entityMapInfo, this);
        EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), dropPod, "DropPod", null);
        // entryDelay is honoured only when the map position is applied.
        if (usePosition && (entityMapInfo.attributes.getOrDefault("entryDelay", "false")).equals("true")) {
            entryDelayed = true;
            return;
        }
        entryDelayed = false;
    }

    public final void onHazardHit(GameObject object) {
        if (canBeHurt()) {
            applyDamage(object, object.damage, 1);
        }
    }

    public void clearLookDirections() {
        lookUp = false;
        lookDown = false;
    }

    /**
     * For example, a reference of 60 with a current groundDistance of 50 moves the player 10
     * toward smaller y.
     */
    public void adjustGroundOffset() {
        float offset = referenceGroundOffset - groundDistance;
        position.y -= offset;
    }

    public void onReady() {}

    public final void onLiftHit(GameObject object, float top, boolean nearTop) {
        landOnLift(object, object.collision.spine);
    }

    /**
     * The profile alternates y and angle values. The even index nearest the probe gives the ground
     * y, and the next entry gives its angle. An angle of 90 counts as flat, slopes are signed by
     * moving direction and wrapped, and anything steeper than 70 leaves the player airborne. For
     * example, groundY 400 and groundDistance 50 give y = ceil(350) = 350.
     */
    public void snapToGround(CollisionPoly poly, float probeY) {
        float[] profile = poly.getYIntersectionsExtended(poly.offsetY);
        int index = Utility.closestEvenIndex(profile, probeY);
        float groundY = profile[index];
        debugPoints.add(new Point(poly.offsetY, groundY));
        float angle = -profile[index + 1];
        float slope;
        if (angle == 90.0F) {
            slope = 0.0F;
        } else {
            slope = angle * movingDirection;
        }
        if (Math.abs(rotation - slope) > 180.0F) {
            slope -= 360.0F;
        }
        if (Math.abs(slope) > 70.0F) {
            isOnGround = false;
            return;
        }
        poly.hasPlayer = true;
        groundPoly = poly;
        Point position = this.position;
        float offset;
        // On air levels the ground distance is subtracted twice, with flyUpwardVelocity as the
        // second offset.
        if (LevelInfo.isAirLevel()) {
            groundY -= groundDistance;
            offset = flyUpwardVelocity;
        } else {
            offset = groundDistance;
        }
        position.y = (float) Math.ceil(groundY - offset);
        slopeAngle = slope;
    }

    /**
     * Called every frame. With infinite ammo or a current view whose screenId is not 500, the clip
     * is refilled to 100.
     */
    public final void refreshPlayerClass() {
        if (Debug.infiniteAmmo || isDebugMode()) {
            PlayerInventory.currentGun.ammoInClip = 100;
        }
        maxJumps = playerClass.maxJumps;
    }

    /**
     * A pending stop object takes the jump press first: the player walks off in its direction and
     * it is cleared. An action of 2 uses up the press, so no jump follows.
     */
    public void onJumpPressed() {
        StopPlayerObject stopObject = this.stopPlayerObject;
        if (stopObject != null) {
            applyStopObject(stopObject);
            this.stopPlayerObject.endStop();
            if (this.stopPlayerObject.getAction() == 2) {
                this.stopPlayerObject = null;
                return;
            }
            this.stopPlayerObject = null;
        }
        performJump();
    }

    public final void onPathPlatformHit(GameObject object) {
        landOnPathPlatform(object, object.collision.spine);
    }

    /**
     * Made only once while no parachute exists. The parachute gets the player's gravity and
     * maximum fall speed as attribute strings. The player's entityMapInfo is replaced with a fresh
     * one whose "parent" names the parachute, and the parachute is added to the map's entity
     * lists.
     */
    public final void attachParachute() {
        if (parachute == null) {
            EntityMapInfo info = new EntityMapInfo();
            info.name = "parachute.10000";
            info.position = new float[]{0.0F, 0.0F, drawOrder - 1.0F};
            info.rotation = new float[]{0.0F, 0.0F, 0.0F};
            info.scale = new float[]{1.0F, 1.0F, 0.0F};
            info.tintColor = new float[]{1.0F, 1.0F, 1.0F, 1.0F};
            (info.attributes = new DictionaryKeyValue<>()).put("gravity", "" + gravity);
            info.attributes.put("maxDownwardVelocity", "" + maxVelocityY);
            (entityMapInfo = new EntityMapInfo()).attributes = new DictionaryKeyValue<>();
            entityMapInfo.attributes.put("parent", info.name);
            (parachute = new Parachute(info)).addChild(this);
            EntityCreatorAlphaGuns2.addElementEntityList(PolygonMap.getInstance(), parachute, info.name);
            PolygonMap.getInstance().allEntities.add(parachute);
        }
    }

    public final void moveDronesBy(float offset) {
        int count = drones.size();
        for (int i = 0; i < count; i++) {
            ((Drone) drones.get(i)).moveHorizontally(offset);
        }
    }

    public boolean isSpecialActive() {
        return ViewGameplay.airstrikeScreen.isActive() || slowMotionTimer.isRunning() || shieldEffect != null || powerUpTimer.isRunning();
    }

    public void onSwitchCollide(GameObject object) {
        if (canBeHurt()) {
            ((Switch_v2) object).onExternalEvent(603, this);
        }
    }

    /**
     * Needs an attached parachute; parachute must not be null.
     */
    public void syncParachutePosition() {
        Point parachutePosition = parachute.position;
        Point position = this.position;
        parachutePosition.x = position.x;
        parachutePosition.y = position.y;
    }

    /**
     * Also drops the entityMapInfo that attachParachute built, so the player is no longer parented
     * to the parachute.
     */
    public void detachParachute() {
        parachute.playDeployAnimation();
        breakFromParent();
        parachute = null;
        entityMapInfo = null;
    }

    public boolean isInvincibilityTimerRunning() {
        return immunityTimer.isRunning();
    }

    /**
     * Generic landable platforms place the feet 5 below the top with a 15-unit window.
     */
    public final void landOnPlatform(GameObject object, boolean nearTop) {
        float[] points = getCollisionPoints(object.collision.spine);
        if (points != null) {
            float feetY = position.y + groundDistance;
            float top = Utility.minOf(points);
            if (Math.abs(top - feetY) < 15.0F) {
                Point velocity = this.velocity;
                if (!(velocity.y < 0.0F)) {
                    position.y = top - groundDistance + 5.0F;
                    onPlatform = true;
                    isOnGround = true;
                    velocity.y = 1.0F;
                    resetJumpCount();
                }
            }
        }
    }

    /**
     * Only the last slot is filled here, and the rest stay 0, 0 until written. Older
     * getHistoryPoint reads return the origin for the first 100 frames.
     */
    public final void initPositionHistory() {
        float[][] history = this.positionHistory;
        int last = historyWriteIndex = history.length - 1;
        historyHeadIndex = 0;
        float[] sample = history[last];
        Point position = this.position;
        sample[0] = position.x;
        sample[1] = position.y;
    }

    /**
     * Distance from y down to the bottom of the first box. For example, maxY 450 and y 400 give
     * 50.
     */
    public float getGroundDistance() {
        return collision.spineAabb.getBox(0).maxY - position.y;
    }

    public boolean canBeHurt() {
        return true;
    }

    public void onPlayerDeath() {
        onPlayerDeath(true);
    }

    public void setClampHorizontally(boolean clamp) {
        clampToCameraX = clamp;
    }

    @Override
    public void _deallocateClass() {
        // A call that arrives while teardown is already running returns at once.
        if (deallocating) {
            return;
        }
        deallocating = true;
        PlayerStateManager stateManager = this.stateManager;
        if (stateManager != null) {
            // The state manager is disposed first, before the objects its states may still
            // reference are released.
            stateManager.dispose();
        }
        this.stateManager = null;
        if (spawnPoints != null) {
            for (int i = 0; i < spawnPoints.size(); i++) {
                if (spawnPoints.get(i) != null) {
                    ((Point) spawnPoints.get(i)).dispose();
                }
            }
            spawnPoints.clear();
        }
        spawnPoints = null;
        rootBone = null;
        this.auxBone = null;
        currentBulletBone = null;
        pistolBulletBone = null;
        heavyBulletBone = null;
        gatlingBulletBone = null;
        knifeBone = null;
        helicopterSkeleton = null;
        tutorialSkeleton = null;
        rightBone = null;
        upBone = null;
        downBone = null;
        surfboardBone = null;
        weapons4Bone = null;
        hammerBone = null;
        extraBone = null;
        VFX vfx = this.playerVfx;
        if (vfx != null) {
            vfx._deallocateClass();
        }
        this.playerVfx = null;
        Point point = rotatorPoint;
        if (point != null) {
            point.dispose();
        }
        rotatorPoint = null;
        Timer timer = immunityTimer;
        if (timer != null) {
            timer.dispose();
        }
        immunityTimer = null;
        Timer timer1 = blinkTimer;
        if (timer1 != null) {
            timer1.dispose();
        }
        blinkTimer = null;
        Timer timer2 = powerUpTimer;
        if (timer2 != null) {
            timer2.dispose();
        }
        powerUpTimer = null;
        Timer timer3 = aimUpdateTimer;
        if (timer3 != null) {
            timer3.dispose();
        }
        aimUpdateTimer = null;
        Timer timer4 = levelClearTimer;
        if (timer4 != null) {
            timer4.dispose();
        }
        levelClearTimer = null;
        BulletData data = bulletData;
        if (data != null) {
            data.deallocate();
        }
        bulletData = null;
        if (drones != null) {
            for (int i = 0; i < drones.size(); i++) {
                if (drones.get(i) != null) {
                    ((Drone) drones.get(i))._deallocateClass();
                }
            }
            drones.clear();
        }
        drones = null;
        if (droneOffsets != null) {
            for (int i = 0; i < droneOffsets.size(); i++) {
                if (droneOffsets.get(i) != null) {
                    ((Point) droneOffsets.get(i)).dispose();
                }
            }
            droneOffsets.clear();
        }
        droneOffsets = null;
        HoverBoard board = hoverBoard;
        if (board != null) {
            board._deallocateClass();
        }
        hoverBoard = null;
        DropPod pod = dropPod;
        if (pod != null) {
            pod._deallocateClass();
        }
        dropPod = null;
        Point delayedPosition = this.delayedPosition;
        if (delayedPosition != null) {
            delayedPosition.dispose();
        }
        this.delayedPosition = null;
        positionHistory = null;
        Point lastPoint = this.lastPoint;
        if (lastPoint != null) {
            lastPoint.dispose();
        }
        this.lastPoint = null;
        Parachute parachute = this.parachute;
        if (parachute != null) {
            parachute._deallocateClass();
        }
        this.parachute = null;
        AdditiveVFX muzzleFlash = this.muzzleFlash;
        if (muzzleFlash != null) {
            muzzleFlash._deallocateClass();
        }
        this.muzzleFlash = null;
        PlayerClass playerClass = this.playerClass;
        if (playerClass != null) {
            playerClass.release();
        }
        this.playerClass = null;
        PlayerMelee melee = this.melee;
        if (melee != null) {
            melee.dispose();
        }
        this.melee = null;
        Entity interactEntity = this.interactEntity;
        if (interactEntity != null) {
            interactEntity._deallocateClass();
        }
        this.interactEntity = null;
        heavyWeapon2Slot = null;
        Timer gameOverTimer = this.gameOverTimer;
        if (gameOverTimer != null) {
            gameOverTimer.dispose();
        }
        this.gameOverTimer = null;
        shadowSlot = null;
        Timer tintTimer = this.tintTimer;
        if (tintTimer != null) {
            tintTimer.dispose();
        }
        this.tintTimer = null;
        watchBone = null;
        aimRotatorBone = null;
        CollisionPoly poly = groundPoly;
        if (poly != null) {
            poly.deallocate();
        }
        groundPoly = null;
        if (debugPoints != null) {
            for (int i = 0; i < debugPoints.size(); i++) {
                if (debugPoints.get(i) != null) {
                    ((Point) debugPoints.get(i)).dispose();
                }
            }
            debugPoints.clear();
        }
        debugPoints = null;
        DieExplosions explosions = dieExplosions;
        if (explosions != null) {
            explosions.deallocate();
        }
        dieExplosions = null;
        diagonalUpBone = null;
        diagonalDownBone = null;
        rotatorBone = null;
        CollisionPoly poly1 = skippedPoly;
        if (poly1 != null) {
            poly1.deallocate();
        }
        skippedPoly = null;
        GameObject object = currentPlatform;
        if (object != null) {
            object._deallocateClass();
        }
        currentPlatform = null;
        GameObject object1 = skippedPlatform;
        if (object1 != null) {
            object1._deallocateClass();
        }
        skippedPlatform = null;
        Timer timer5 = skipColliderTimer;
        if (timer5 != null) {
            timer5.dispose();
        }
        skipColliderTimer = null;
        Timer timer6 = fireRateTimer;
        if (timer6 != null) {
            timer6.dispose();
        }
        fireRateTimer = null;
        FireVFX fireVfx = burnVfx;
        if (fireVfx != null) {
            fireVfx._deallocateClass();
        }
        burnVfx = null;
        handGunSlot = null;
        heavyWeaponSlot = null;
        Rect rect = cameraRect;
        if (rect != null) {
            rect.dispose();
        }
        cameraRect = null;
        Timer timer7 = cameraOutTimer;
        if (timer7 != null) {
            timer7.dispose();
        }
        cameraOutTimer = null;
        Entity respawnEntity = this.respawnEntity;
        if (respawnEntity != null) {
            respawnEntity._deallocateClass();
        }
        this.respawnEntity = null;
        // The superclass teardown runs only after the player's own objects are released, and the
        // guard is then lowered.
        super._deallocateClass();
        deallocating = false;
    }

    /**
     * Returns the y values of the collision at the player's x. The landing methods take the
     * smallest as the platform top.
     */
    public final float[] getCollisionPoints(Collision collision) {
        return collision.getYRange(position.x);
    }

    public boolean isInSpecialState() {
        PlayerStateManager stateManager = this.stateManager;
        return stateManager != null && stateManager.isInRideState();
    }

    /**
     * A life is removed, and given back at once when infinite lives is on. With none left, an
     * immediate death opens the save-me or game-over screen now. Otherwise gameOverTimer delays
     * the screen, which updateTimers then picks, and the player stays immune meanwhile.
     */
    public void onPlayerDeath(boolean immediate) {
        PlayerInventory.replaceCurrentGun();
        ScoreManager.incrementRetries();
        ViewGameplay.logPlayerDie();
        PlayerProfile.removeLife();
        if (Debug.infiniteLives) {
            PlayerProfile.addLives(1);
        }
        if (PlayerProfile.getCurrentLives() <= 0) {
            if (immediate) {
                if (ScreenSaveME.stageIndex < GameMode.maxSaveMe) {
                    ViewGameplay.switchScreen(ViewGameplay.saveMeScreen);
                    return;
                }
                ViewGameplay.switchScreen(ViewGameplay.gameOverScreen);
                return;
            }
            gameOverTimer.play();
            isImmune = true;
            return;
        }
        if (PlayerProfile.extraLifeMode) {
            ScreenPoint offset = Game.cloudSyncBtnPosition;
        }
    }

    public void setClampVertically(boolean clamp) {
        clampToCameraY = clamp;
    }

    @Override
    public void animationEvent(int id, float time, String name) {
        stateManager.handleMessage(id, time, name);
    }

    @Override
    public void animationStateComplete(int id) {
        PlayerStateManager stateManager = this.stateManager;
        if (stateManager != null) {
            stateManager.handleAnimationEvent(id);
        }
        if (id == idleAnimation) {
            tutorialPlaying = false;
        }
    }

    /**
     * Only airborne players fall. For example, vy 10, gravity 1, dt 1 and max 15 give vy 11 and y
     * grows by 11. The cap applies only in the positive, downward direction.
     */
    public void applyGravity() {
        if (!isOnGround && !onPlatform) {
            Point velocity = this.velocity;
            float speedY = velocity.y;
            float gravity = this.gravity;
            float deltaTime = this.deltaTime;
            float newSpeedY = velocity.y = speedY + gravity * deltaTime;
            float maxVelocityY = this.maxVelocityY;
            if (newSpeedY > maxVelocityY) {
                velocity.y = maxVelocityY;
            }
            position.y += velocity.y * deltaTime;
        }
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    /**
     * Each category loads its animation set, fire cooldown and bullet bone: 2 heavy, 3 heavy alt,
     * 4 gatling, 5 melee with the knife bone, and any other the pistol set. The set must be loaded
     * before updateGunAnimation, which maps the current animation through the newly loaded ids.
     */
    public void switchGun(Gun gun) {
        PlayerStateManager stateManager = this.stateManager;
        if (stateManager != null) {
            stateManager.onGunSwitch();
        }
        int category = gun.category;
        if (category != 2) {
            if (category != 3) {
                if (category != 4) {
                    if (category != 5) {
                        Constants.Player.loadPistolAnimations();
                        fireRateTimer.setDuration(Gun.cooldownDefault);
                        currentBulletBone = pistolBulletBone;
                    } else {
                        Constants.Player.loadMeleeAnimations();
                        fireRateTimer.setDuration(Gun.cooldownTier5);
                        currentBulletBone = knifeBone;
                    }
                } else {
                    Constants.Player.loadGatlingAnimations();
                    fireRateTimer.setDuration(Gun.cooldownTier4);
                    currentBulletBone = gatlingBulletBone;
                }
            } else {
                Constants.Player.loadHeavyAltAnimations();
                fireRateTimer.setDuration(Gun.cooldownTier3);
                currentBulletBone = heavyBulletBone;
            }
        } else {
            Constants.Player.loadHeavyAnimations();
            fireRateTimer.setDuration(Gun.cooldownTier2);
            currentBulletBone = heavyBulletBone;
        }
        updateGunAnimation();
        attachGunSlots(gun, null);
    }

    public boolean hasDrone(int id) {
        Iterator iterator = drones.iterator();
        while (iterator.moveNext()) {
            if (((Drone) iterator.getCurrent()).ID == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * HP is parked in PlayerProfile.spareValue. restoreFromTransfer reads it back.
     */
    public void saveHealthToProfile() {
        PlayerProfile.spareValue = currentHP;
        PlayerInventory.currentGun.onSwitchedOut(null);
    }

    public void placeAt(float x, float y) {
        Point position = this.position;
        position.x = x;
        position.y = y;
    }

    /**
     * Sets land mode and LevelInfo.gameState 33, then pauses the controller. withEntry is passed
     * to the state manager when one exists.
     */
    public void setLandMode(boolean withEntry) {
        playerMode = 1;
        LevelInfo.gameState = 33;
        ControllerManager.pause();
        PlayerStateManager stateManager = this.stateManager;
        if (stateManager != null) {
            stateManager.setLandMode(withEntry);
        }
    }

    public boolean isMovingBackward() {
        return leftHeld && facingDirection == 1 || rightHeld && facingDirection == -1;
    }

    public boolean isMovingForward() {
        return rightHeld && facingDirection == 1 || leftHeld && facingDirection == -1;
    }

    /**
     * The player on foot is locked only while riding; the rides override this with their own
     * control state.
     */
    public boolean isLocked() {
        return riding;
    }

    /**
     * Enemies stop aiming at a player who is in a cutscene, respawning or dying.
     */
    public boolean isIgnoredByEnemies() {
        return inCutscene || isRespawningState() || (stateManager != null && stateManager.isInDieState());
    }

    public boolean isHovering() {
        return parachute != null;
    }

    /**
     * A boss fight starts from a cinematic, so inputs held before it are released and the player
     * stops where it stands.
     */
    public void onBossFightStart() {
        stopMoving();
        onStarted();
    }

    /**
     * After a teleport the old ground and spawn point no longer apply: the ground is probed again
     * and the spawn point follows the player from its new place.
     */
    public void onTeleportReturn() {
        stopMoving();
        releaseGroundPoly();
        recordSpawnPoint = true;
    }

    public void onBonusAreaEntered() {
        onTeleportReturn();
    }

    public void onBossAreaEntered() {
        onTeleportReturn();
        onBossFightStart();
    }

    /**
     * If the camera follows an object with ID 100, the ID this class gives its superclass, it is
     * pointed at this instance. A hidden transfer re-places the player at a computed spawn point
     * hidden. An active one enters a forced hit state of type 3 drawn under the entity. Otherwise
     * the player leaves the vehicle into the given state.
     */
    public void restoreFromTransfer(PlayerManager.TransferInfo info) {
        if (CameraController.getTarget().ID == 100) {
            CameraController.setTarget(this);
        }
        if (info.isHidden) {
            stateManager.refreshState();
            groundDistance = getGroundDistance();
            respawnAtSpawnPoint(Respawner.computeSpawnPoint());
            animation.update();
            collision.updateBounds();
            blinkHidden = true;
            currentHP = PlayerProfile.spareValue;
            return;
        }
        startDefaultImmunity();
        switchGun(PlayerInventory.currentGun);
        if (info.isActive) {
            applyHitState(null, 3, true, false);
            info.entity.drawOrder = drawOrder + 1.0F;
            return;
        }
        changeState(info.typeId, info.entity);
        currentHP = PlayerProfile.spareValue;
    }

    public void updateMuzzlePoint() {
        rotatorPoint.x = rotatorBone.getWorldX();
        rotatorPoint.y = rotatorBone.getWorldY();
    }

    public void interactWith(Entity entity) {
        stateManager.enterVehicle(entity);
    }

    /**
     * True when a current view exists and its screenId is not 500.
     */
    public final boolean isDebugMode() {
        GameView view = GameManager.currentView;
        return view != null && view.screenId != 500;
    }

    public final void catchBullet(Bullet bullet) {
        stateManager.pickUpAndThrow();
        this.incomingBullet = bullet;
    }

    /**
     * The tint shows scarlet until tintTimer (0.09) expires, and then updateTint sets it back to
     * white.
     */
    public void startTintFlash() {
        Color tintColor = this.tintColor;
        if (tintColor != null) {
            tintColor.set(Color.SCARLET);
        }
        tintTimer.play();
    }

    @Override
    public void deallocateGameObject() {
        Animation animation = this.animation;
        if (animation != null) {
            animation.deallocate();
        }
        collision = null;
        DropPod pod = dropPod;
        if (pod != null) {
            pod.deallocate();
        }
        dropPod = null;
        super.deallocateGameObject();
        Respawner.deallocate();
    }

    @Override
    public void delayedUpdate() {
        Point delayedPosition = this.delayedPosition;
        Point position = this.position;
        delayedPosition.x = position.x;
        delayedPosition.y = position.y;
    }

    // Kills the player after a delay once they fall behind the left edge of the camera view.
    public final void updateCameraTimer() {
        CameraController.copyViewTo(cameraRect);
        // -999 from the camera controller turns the check off. The player must also be outside the
        // view rect, with its right half-width edge left of the view's left edge.
        if (CameraController.getOffscreenKillDelay() != -999 && !isObjectBoundsInsideRect(cameraRect)
                && position.x + animation.getWidth() / 2 < CameraController.getViewCenterX() - CameraController.getViewWidth() / 2.0F) {
            int delayMs = CameraController.getOffscreenKillDelay();
            Timer timer = cameraOutTimer;
            // The timer is created on the first off-screen frame, with the millisecond delay
            // converted by dividing by 1000. For example, 2000 gives a Timer of 2.0. Coming back
            // into view drops it, so the next exit starts over.
            if (timer == null) {
                (cameraOutTimer = new Timer(delayMs / 1000.0F)).play();
                return;
            }
            if (timer.update()) {
                cameraOutTimer.stop();
                applyHitState(null, 1, false, false);
                return;
            }
        } else if (cameraOutTimer != null) {
            cameraOutTimer = null;
        }
    }

    public boolean isHarmlessEntity(Entity entity) {
        return entity != null && entity.damage == 0.0F;
    }

    public void onStateReset() {
        PlayerStateManager stateManager = this.stateManager;
        if (stateManager != null) {
            stateManager.refreshState();
        }
    }

    public void changeState(int stateId, Entity entity) {
        stateManager.exitVehicle(stateId, entity);
    }

    /**
     * While shoot is held, the latest screen point is stored. updateShootTarget converts it to
     * world space at the aim refresh rate.
     */
    @Override
    public void onActionHeld(AG2Action action, float x, float y) {
        switch (action) {
            case SHOOT:
                if (shootHeld) {
                    shootScreenX = x;
                    shootScreenY = y;
                }
                break;
            default:
                break;
        }
    }

    public void onSolidObjectContact(GameObject object) {
        if (Constants.isSolidObject(object) && !object.canPlayerIgnore) {
            snapToObjectEdge(object);
        }
    }

    /**
     * True when shoot is released and the current state reports damage immunity.
     */
    public final boolean isFreeStateBlocked() {
        return !shootHeld && stateManager.isDamageImmune();
    }

    public void onBulletHitEntity(Entity entity) {
        if (entity != null && entity.isBullet) {
            entity.bullet.onPlayerCollision();
        }
    }

    /**
     * Fires only when the cooldown is not running, and starting the cooldown here limits the rate.
     * Guns 18 and 9 add a random spread within ± a limit eased cubically from 0 to 5 as spreadTime
     * rises over 3000.
     */
    public void fireWeapon(float x, float y, boolean spawnMuzzleFlash, Bone bone) {
        if (!fireRateTimer.isRunning()) {
            fireRateTimer.play();
            float angle = getAimAngle(x, y);
            int gunId = PlayerInventory.currentGun.id;
            float spread = 0.0F;
            if (gunId == 18 || gunId == 9) {
                float maxSpread = TweenFunctions.Cubic.easeInCubic(0.0F, 5.0F, spreadTime, 3000.0F);
                spreadAngle = maxSpread;
                spread = PlatformService.randomFloatRange(-maxSpread, maxSpread);
            }
            float finalAngle = spread + angle;
            PlayerShootInfo info = new PlayerShootInfo();
            info.aimX = aimTargetX;
            info.aimY = aimTargetY;
            // Looks for a spine bounding box named "headboundingbox", in any case, under the aim
            // point on nearby objects. The first one found marks the shot a headshot on that
            // object and ends the search.
            ArrayList objects = PolygonMap.getInstance().getNearbyGameObjects();
            int headshotFound = 0;
            for (int i = 0; i < objects.size(); i++) {
                GameObject object = (GameObject) objects.get(i);
                Collision collision = object.collision;
                if (collision != null && collision.spine != null) {
                    boundingBoxHits.clear();
                    object.collision.spine.getCollidedAttachments(aimTargetX, aimTargetY, boundingBoxHits);
                    for (int j = 0; j < boundingBoxHits.size(); j++) {
                        Attachment attachment = (BoundingBoxAttachment) boundingBoxHits.get(j);
                        if (attachment != null && attachment.getName().toLowerCase().equals("headboundingbox")) {
                            info.isHeadshot = true;
                            info.target = object;
                            headshotFound = 1;
                            break;
                        }
                    }
                    if (headshotFound != 0) {
                        break;
                    }
                }
            }
            // The damage scale passed to the gun is powerUpDamageMultiplier while a power-up is
            // active, otherwise the class's scaleMultiplier.
            PlayerInventory.currentGun.shoot(finalAngle, facingDirection, x, y, powerUpActive ? powerUpDamageMultiplier : playerClass.scaleMultiplier, info);
            Gun gun = PlayerInventory.currentGun;
            // After the shot, an empty clip on any gun except category 1 skips the shell and
            // muzzle flash.
            if (gun.ammoInClip <= 0 && gun.category != 1) {
                return;
            }
            PlayerBulletShell.generate(BitmapCacher.shellImage, 0.0F, 1.0F, weapons4Bone.getWorldX(), weapons4Bone.getWorldY(), PlatformService.randomIntRange(-15, 15), -10.0F,
                    PlatformService.randomIntRange(10, 20) * facingDirection, 0.6F, 0.5F);
            // Guns without spawners get a muzzle flash when asked. The old flash is removed first,
            // and a new one is made only while ammo remains and the gun has a vfxId.
            if (PlayerInventory.currentGun.spawners == null && spawnMuzzleFlash) {
                Entity flash = this.muzzleFlash;
                if (flash != null) {
                    flash.setRemove(true);
                }
                Gun current = PlayerInventory.currentGun;
                if (current.ammoInClip > 0) {
                    int vfxId = current.vfxId;
                    if (vfxId != 0) {
                        this.muzzleFlash = AdditiveVFX.createAdditiveVFX(vfxId, false, 1, finalAngle, getScaleX() / 3.0F, this, true, bone);
                    }
                    return;
                }
            }
            return;
        }
    }

    @Override
    public void onActionPressed(AG2Action action, float x, float y) {
        switch (action) {
            case RIGHT:
                rightHeld = true;
                return;
            case LEFT:
                leftHeld = true;
                return;
            case UP:
                upHeld = true;
                return;
            case DOWN:
                downHeld = true;
                return;
            case SHOOT:
                shootHeld = true;
                aimUpdateTimer.startTimer(true);
                shootScreenX = x;
                shootScreenY = y;
                return;
            case JUMP:
                jumpHeld = true;
                onJumpPressed();
                return;
            default:
                return;
        }
    }

    /**
     * Not run while controls are suspended, during throw or catch, or in busy or aim-locked
     * states. Tapping the stop object or objects 112 or 434 consumes the tap and releases shoot; a
     * tapped stop object is finished, so it no longer takes the next jump press.
     */
    public void handleShootAt(float targetX, float targetY) {
        if (!ControllerManager.suspended && !isThrowAnim() && !isCatchingBullet() && !isStateBusy() && !isAimLockedState()) {
            GameObject stopObject = this.stopPlayerObject;
            if (stopObject != null && stopObject.collision.containsPoint(targetX, targetY)) {
                this.stopPlayerObject.finishStop();
                this.stopPlayerObject = null;
                shootHeld = false;
                return;
            }
            Iterator iterator = PolygonMap.getInstance().getVisibleGameObjects().iterator();
            while (iterator.moveNext()) {
                GameObject object = (GameObject) iterator.getCurrent();
                if (object != null) {
                    Collision collision = object.collision;
                    if (collision != null && (object.enemy != null && Debug.killAllEnemies || collision.containsPoint(targetX, targetY))) {
                        int id = object.ID;
                        if (id == 112) {
                            object.onExternalEvent(619, null);
                            shootHeld = false;
                            return;
                        }
                        if (id == 434) {
                            object.onExternalEvent(619, null);
                            shootHeld = false;
                            return;
                        }
                    }
                }
            }
            bulletEntities.clear();
            PolygonMap.getInstance().collectBullets(bulletEntities);
            Iterator bulletIterator = bulletEntities.iterator();
            while (bulletIterator.moveNext()) {
                Bullet bullet = ((Entity) bulletIterator.getCurrent()).bullet;
                if (bullet.canBeCollectedByPlayer) {
                    Collision collision = bullet.collision;
                    if (collision != null && collision.containsPoint(targetX, targetY)) {
                        aimUpdateTimer.stop();
                        return;
                    }
                }
            }
            // During a catch in state 90, tapping aims at the point and sends onActionOne to the
            // state manager.
            if (incomingBullet != null && stateManager.currentState.stateId == 90) {
                setAimAndShoot(targetX, targetY);
            }
            Point position = this.position;
            // 28900 is 170 squared, so taps within 170 units of the player cancel shooting.
            if (Utility.squaredDistance(targetX, targetY, position.x, position.y) < 28900.0F) {
                shootHeld = false;
                return;
            }
            // Otherwise the aim point is taken and the player turns toward it, saving the previous
            // facing once so release can restore it.
            if (!isAimBehindWhileMoving(targetX, targetY)) {
                this.aimTargetX = targetX;
                this.aimTargetY = targetY;
                if (savedFacing == 0) {
                    savedFacing = facingDirection;
                }
                if (targetX > this.position.x) {
                    facingDirection = 1;
                    return;
                }
                facingDirection = -1;
            }
        }
    }

    /**
     * An entity 610 of type 2 whose bullet data forces a hurt, or an entity 309, always hits.
     * Holding shoot also ends any dodge. Otherwise the dodge, evade and alternate dodge
     * animations, or state 90, all count as dodging.
     */
    public final boolean isDodging(Entity entity) {
        if (entity != null && entity.ID == 610 && entity.type == 2 && ((EnemyCustomBullet) entity).bulletData.forceHurtPlayer) {
            return false;
        }
        if (entity != null && entity.ID == 309) {
            return false;
        }
        if (shootHeld) {
            return false;
        }
        int current = animation.animationId;
        return current == Constants.Player.dodgeAnim || current == Constants.Player.evadeAnim || current == Constants.Player.dodgeAltAnim || stateManager.currentState.stateId == 90;
    }

    /**
     * Blast names come from a comma-separated list, or default to "smallBlast" and
     * "inAirExplosionBIG", and are hashed to ids. The final blast defaults to VFX.SMALL_BLAST, and
     * a dieBlastTime of 0 becomes an interval of 0.2. With null attributes, nothing is built and
     * dieExplosions keeps its earlier value.
     */
    public void initDieExplosions(ConfigrationAttributes attributes) {
        Array bones = animation.skeleton.skeleton.getBones();
        if (attributes != null) {
            String names = attributes.randomBlasts;
            int i = 0;
            String[] parts;
            if (names != null) {
                parts = Utility.splitString(names, ",");
            } else {
                parts = new String[]{"smallBlast", "inAirExplosionBIG"};
            }
            int length = parts.length;
            int[] ids = new int[length];
            for (; i < length; i++) {
                ids[i] = PlatformService.hashString(parts[i]);
            }
            String finalName = attributes.bigBlast;
            int finalId = finalName != null ? PlatformService.hashString(finalName) : VFX.SMALL_BLAST;
            float delay = attributes.dieBlastTime;
            float interval = delay == 0.0F ? 0.2F : delay;
            dieExplosions = new DieExplosions(this, ids, finalId, interval, bones);
            return;
        }
    }

    /**
     * Shots are timed by animation: event id 10 fires from the bullet bone of the current gun
     * category.
     */
    public void onAnimationEventId(int id) {
        if (id == 10) {
            fireFromBone(currentBulletBone);
        }
    }

    @Override
    public HealthBar getHealthBar(EntityMapInfo info) {
        return new HealthBar(this, "small", position);
    }

    // Actions are matched by ordinal: 0 right, 1 left, 2 up, 3 down, 4 shoot, 5 jump, 7-12 gun selection, 13-19 shop and menu.
    @Override
    public void onActionReleased(AG2Action action, float x, float y) {
        int ordinal = action.ordinal();
        switch (ordinal) {
            case 0:
                rightHeld = false;
                return;
            case 1:
                leftHeld = false;
                return;
            case 2:
                upHeld = false;
                return;
            case 3:
                downHeld = false;
                return;
            // Releasing shoot stops the aim refresh and puts back any facing that shooting
            // changed.
            case 4:
                shootHeld = false;
                aimUpdateTimer.stop();
                restoreFacing();
                return;
            case 5:
                jumpHeld = false;
                return;
            default:
                switch (ordinal) {
                    // Ordinal 17 toggles the quick shop only when one exists.
                    case 17:
                        {
                            QuickShop quickShop = HUDManager.quickShop;
                            if (quickShop != null) {
                                quickShop.toggle();
                            }
                            break;
                        }
                    case 18:
                        ViewGameplay.getInstance().onBackPressed();
                        return;
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                        PlayerInventory.handleAction(action);
                        return;
                    case 13:
                        HUDManager.quickShop.selectFirst();
                        return;
                    case 15:
                        HUDManager.quickShop.selectThird();
                        return;
                    case 14:
                        HUDManager.quickShop.selectSecond();
                        return;
                    case 16:
                        HUDManager.quickShop.selectFourth();
                        return;
                    case 19:
                        HUDManager.quickShop.buySelected();
                        return;
                    default:
                        break;
                }
                return;
        }
    }

    public void onLateUpdate() {}

    public boolean isStateBusy() {
        PlayerStateManager stateManager = this.stateManager;
        return stateManager != null && stateManager.isBusy();
    }

    /**
     * Pistols, and guns with a full clip, refill the first non-full gun instead of reloading. For
     * example, a clip of 30 with 30 loaded refills another gun.
     */
    public void reloadGun() {
        if (PlayerInventory.pistolGuns.containsKey(PlayerInventory.currentGun.id)) {
            refillAnyGun();
            return;
        }
        Gun gun = PlayerInventory.currentGun;
        if (gun.clipSize == gun.ammoInClip) {
            refillAnyGun();
            return;
        }
        gun.reload();
    }

    /**
     * A gun whose clip ran dry (emptyClip) with ammo left asks for a reload. A player standing or
     * running on the ground goes into the reload state at once; elsewhere the next shot at the
     * empty clip asks again.
     */
    public void startReload(boolean emptyClip) {
        PlayerStateManager stateManager = this.stateManager;
        if (emptyClip && stateManager != null && isOnGround && stateManager.currentState == PlayerState.getMoveState()) {
            stateManager.changeState(PlayerStateReload.getInstance());
        }
    }

    public void fireFromBone(Bone bone) {
        fireWeapon(bone.getWorldX(), bone.getWorldY(), true, bone);
    }

    /**
     * The old ground is released first, so groundPoly only reflects this frame. The probe sits at
     * the feet plus one frame of vertical speed, and only a player moving down (velocity.y > 0)
     * can land.
     */
    public void updateGroundCheck() {
        releaseGroundPoly();
        if (!onPlatform && !skipGroundChecks) {
            slopeAngle = 0.0F;
            Point position = this.position;
            float x = position.x;
            float probeY = position.y + groundDistance + velocity.y;
            collision.getWidth();
            CollisionPoly poly = PolygonMap.getInstance().getPolygonAtMasked(this.position.x, probeY, CollisionPoly.FLAG_IGNORE_PLAYER);
            debugPoints.add(new Point(x, probeY));
            if (poly != null && !(velocity.y <= 0.0F) && !poly.isInactive && !poly.isTriggerZone && !poly.ignoreTop) {
                boolean deadly = poly.isDeathCollider;
                int shockHit = 2;
                // A death collider under the feet forces the die state, bypassing immunity, and
                // marks it as coming from the ground.
                if (deadly) {
                    applyHitState(null, !poly.isShock ? 1 : shockHit, true, true);
                    return;
                }
                // A hurt-without-collision surface damages but stays passable, so the player keeps
                // falling.
                if (poly.isHurtNoCollision) {
                    isOnGround = false;
                    int hitType = !poly.isShock ? 1 : shockHit;
                    applyDamage(null, poly.damage, hitType);
                    return;
                }
                snapToGround(poly, probeY);
                resetJumpCount();
                // A downward speed of 6 keeps the next frame's probe below the surface, so a
                // grounded player stays grounded.
                velocity.y = 6.0F;
                isOnGround = true;
                if (poly.isHurt) {
                    int hitType = !poly.isShock ? 1 : shockHit;
                    applyDamage(null, poly.damage, hitType);
                    return;
                }
            } else {
                isOnGround = false;
            }
        }
    }

    public boolean isInFlipState() {
        PlayerStateManager stateManager = this.stateManager;
        return stateManager != null && stateManager.currentState.stateId == 7;
    }

    /**
     * Every drone with the given ID gets its ammo reset.
     */
    public void triggerDrone(int id) {
        Iterator iterator = drones.iterator();
        while (iterator.moveNext()) {
            Drone drone = (Drone) iterator.getCurrent();
            if (drone.ID == id) {
                drone.resetAmmo();
            }
        }
    }

    /**
     * Only levels 0 and 1. The first hurt always shows it and marks it as shown; later hurts show
     * it again only when HP is exactly 1.
     */
    public final boolean shouldShowTutorial() {
        if (LevelInfo.getCurrentLevel().getLevelId() > 1) {
            Debug.logInfo("shouldShowTutorial: 1");
            return false;
        }
        if (!tutorialShown) {
            tutorialShown = true;
            Debug.logInfo("shouldShowTutorial: 2");
            return true;
        }
        if (currentHP == 1.0F) {
            Debug.logInfo("shouldShowTutorial: 3");
            return true;
        }
        Debug.logInfo("shouldShowTutorial: 4");
        return false;
    }

    /**
     * The timers are built from static tuning values, so loadConfig must run first, as the
     * constructor's order ensures.
     */
    public void initialize() {
        rotatorPoint = new Point();
        immunityTimer = new Timer(hurtBlinkTime);
        blinkTimer = new Timer(blinkCounterTime);
        spreadResetTimer = new Timer(0.1F);
        powerUpTimer = new Timer(powerUpDuration);
        slowMotionTimer = new Timer(slowMotionDuration);
        aimUpdateTimer = new Timer(0.1F);
        skipColliderTimer = new Timer(skipColliderTime);
        levelClearTimer = new Timer(1.0F);
        fireRateTimer = new Timer(0.0F);
        droneOffsets = new ArrayList<>();
        drones = new ArrayList<>();
        delayedPosition = new Point(position);
        positionHistory = new float[100][2];
        tutorialShown = false;
    }

    public void updateSideCollisions() {
        if (skipGroundChecks) {
            return;
        }
        // The backward probe's result is not used for blocking, but it can still push the player
        // out of a wall, deal hurt damage and set trigger flags. Only the forward probe decides
        // canMoveForward.
        checkSideCollision(-movingDirection);
        if (!(canMoveForward = checkSideCollision(movingDirection)) || snappedToSolid) {
            blockHorizontalMovement();
        }
        snappedToSolid = false;
    }

    public final boolean isInCatchState() {
        return stateManager.currentState.stateId == 90;
    }

    public void resetHealth() {
        currentHP = maxHP;
    }

    public void showTutorial() {
        tutorialSkeleton.setAnimationLooped(idleAnimation, false);
        tutorialPlaying = true;
    }

    public boolean isAimLockedState() {
        PlayerStateManager stateManager = this.stateManager;
        return stateManager != null && stateManager.currentState.stateId == 28;
    }

    public boolean shouldAutoReload() {
        return PlayerInventory.currentGun.hasAmmo() && !shootHeld && !Debug.infiniteAmmo;
    }

    // Lets the player drop through the current skippable ground or platform for a short time.
    public void skipPlatform() {
        // Only one polygon and one platform can be skipped at a time. Each new skip restarts
        // skipColliderTimer.
        if (isOnGround) {
            CollisionPoly poly = groundPoly;
            if (poly != null && poly.skippable && skippedPoly == null) {
                skippedPoly = poly;
                poly.isInactive = true;
                skipColliderTimer.play();
            }
        }
        if (isOnGround) {
            GameObject platform = currentPlatform;
            if (platform != null && platform.platform_canBeSkipped && skippedPlatform == null) {
                skippedPlatform = platform;
                platform.platform_ignorePlayer = true;
                skipColliderTimer.play();
            }
        }
    }

    /**
     * Skipped while busy or while the debug free scroller is scrolling. x is clamped to the view
     * by half the animation width, and y by half the collision height, each only when its clamp
     * flag is set and the camera is unlocked.
     */
    public void clampToCameraBounds() {
        if (!isStateBusy()) {
            DebugFreeScroller.getFreeScroller();
            if (!DebugFreeScroller.isScrolling) {
                if (isHorizontallyLocked()) {
                    if (position.x > CameraController.getViewEndX() - animation.getWidth() / 2) {
                        position.x = CameraController.getViewEndX() - animation.getWidth() / 2;
                    } else if (position.x < CameraController.getViewX() + animation.getWidth() / 2) {
                        position.x = CameraController.getViewX() + animation.getWidth() / 2;
                    }
                }
                if (isVerticallyLocked()) {
                    if (position.y > CameraController.getViewBottom() - collision.getHeight() / 2.0F) {
                        position.y = CameraController.getViewBottom() - collision.getHeight() / 2.0F;
                        return;
                    }
                    if (position.y < CameraController.getViewTop() + collision.getHeight() / 2.0F) {
                        position.y = CameraController.getViewTop() + collision.getHeight() / 2.0F;
                    }
                }
            }
        }
    }

    public boolean snapsToSolids() {
        return false;
    }

    public void clearDrones() {
        drones.clear();
    }

    public void startMovingLeft() {
        leftHeld = true;
    }

    /**
     * The stored screen point is converted again on each refresh, so a moving camera shifts the
     * world aim target while shoot is held.
     */
    public final void updateShootTarget() {
        if (shootHeld && aimUpdateTimer.update()) {
            handleShootAt(Utility.screenToWorldX(shootScreenX), Utility.screenToWorldY(shootScreenY));
        }
    }

    public final boolean isInVictoryState() {
        return stateManager.currentState.stateId == 24;
    }

    public void removeDrone(Drone drone) {
        drones.remove(drone);
    }

    public void startMovingRight() {
        rightHeld = true;
    }

    @Override
    public void onStarted() {
        upHeld = false;
        downHeld = false;
        shootHeld = false;
        jumpHeld = false;
    }

    /**
     * Clears isImmune outright. endInvincibility would not, while a power-up is active.
     */
    public final void endPowerUp() {
        powerUpTimer.stop();
        powerUpActive = false;
        clearFlares();
        isImmune = false;
    }

    public boolean isJumpAnim() {
        int current = animation.animationId;
        return current == Constants.Player.jumpStartAnim || current == Constants.Player.jumpStartAltAnim || current == Constants.Player.jumpAnim || current == Constants.Player.jumpAltAnim
                || current == Constants.Player.jumpStartShootAnim || current == Constants.Player.jumpShootAnim || current == Constants.Player.doubleJumpAnim
                || current == Constants.Player.fallAnim;
    }

    public void removeRide() {
        riding = false;
        stateManager.stopRide();
    }

    public void blockHorizontalMovement() {
        horizontalBlocked = true;
        velocity.x = 0.0F;
    }

    public final void clearFlares() {
        for (Slot slot : flareSlots) {
            if (slot != null) {
                slot.setAttachment(null);
            }
        }
    }

    /**
     * True for any jump or fall animation, or in state 4.
     */
    public boolean isAirborneAnim() {
        if (!isJumpAnim()) {
            int current = animation.animationId;
            if (current != Constants.Player.doubleJumpAnim && current != Constants.Player.fallAnim) {
                PlayerStateManager stateManager = this.stateManager;
                if (stateManager == null || stateManager.currentState.stateId != 4) {
                    return false;
                }
            }
        }
        return true;
    }

    public void clearGunSlots() {
        heavyWeaponSlot.setAttachment(null);
        heavyWeapon3Slot.setAttachment(null);
        handGunSlot.setAttachment(null);
    }

    /**
     * isImmune stays set while a power-up runs, since the power-up ends it separately.
     */
    public final void endInvincibility() {
        blinkTimer.stop();
        immunityTimer.stop();
        blinkHidden = false;
        if (!powerUpActive) {
            isImmune = false;
        }
        Entity shield = this.shieldEffect;
        if (shield != null) {
            shield.setRemove(true);
            this.shieldEffect = null;
            shieldActive = false;
        }
    }

    @Override
    public void onAdditiveVFXComplete(AdditiveVFX vfx, int id) {
        if (id == AdditiveVFX.RESPAWN_VFX) {
            respawnPlayer();
        }
    }

    @Override
    public boolean onCollision(GameObject object) {
        onSolidObjectContact(object);
        float feetY = position.y + groundDistance;
        float top = object.collision.getMinY();
        boolean nearTop;
        if (feetY < maxVelocityY + top + 5.0F) {
            nearTop = true;
        } else {
            nearTop = false;
        }
        if (object.ID == 9992) {
            onSwitchCollide(object);
        }
        // Landable platforms and ID 34 use the generic landing. 300, 307, 301 and 304 land on
        // their own platform types unless skipPlatform set platform_ignorePlayer, 305 hurts, and
        // 310 mounts a hover board.
        if (!Constants.isLandablePlatform(object.ID)) {
            int id = object.ID;
            if (id != 34) {
                if (id == 300 && !object.platform_ignorePlayer) {
                    onCollapsingPlatformHit(object, top, nearTop);
                    return false;
                }
                if (id == 307 && !object.platform_ignorePlayer) {
                    onLiftHit(object, top, nearTop);
                    return false;
                }
                if (id == 301 && !object.platform_ignorePlayer) {
                    onPathPlatformHit(object);
                    return false;
                }
                if (id == 304 && !object.platform_ignorePlayer) {
                    onDescendingPlatformHit(object, top, nearTop);
                    return false;
                }
                if (id == 305) {
                    onHazardHit(object);
                    return false;
                }
                if (id == 310 && canBeHurt()) {
                    rideHoverBoard(object);
                    return false;
                }
                // Only ID 425 gets past this check, and only while the player can be hurt and no
                // burn effect is shown. onFireVFXComplete clears burnVfx so a later contact can
                // burn again.
                if (object.ID == 9001 && canBeHurt() || object.ID != 425 || !canBeHurt() || burnVfx != null) {
                    return false;
                }
                burnVfx = FireVFX.createFireVFX(FireVFX.FIRE_SMALL, rotatorBone, true, 1, this);
                return false;
            }
        }
        landOnPlatform(object, nearTop);
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onExternalEvent(int id, Entity entity) {
        super.onExternalEvent(id, entity);
        // Event 612 starts a delayed level clear, and 617 refreshes the current state.
        if (id == 612) {
            onLevelClear(true);
            return;
        }
        if (id == 617) {
            PlayerStateManager stateManager = this.stateManager;
            if (stateManager != null) {
                stateManager.refreshState();
            }
        }
    }

    @Override
    public void onFireVFXComplete(FireVFX vfx, int id) {
        burnVfx = null;
    }

    @Override
    public void onSwitchEvent(Switch_v2 switchObject, String name, float value) {
        if (name.equalsIgnoreCase("setParachuteState")) {
            if (value == 1.0F) {
                stateManager.changeState(PlayerStateParachute.getInstance());
                stateManager.parachute();
                attachParachute();
                return;
            }
            if (parachute != null) {
                detachParachute();
                stateManager.fall();
                return;
            }
        } else {
            if (name.equalsIgnoreCase("maxDownwardVelocity")) {
                // -1 restores the configured fall speed from playerConfig.
                if (value == -1.0F) {
                    this.maxVelocityY = Float.parseFloat((String) playerConfig.get("maxVelocityY"));
                    return;
                }
                this.maxVelocityY = value;
                return;
            }
            if (name.equalsIgnoreCase("autoMove")) {
                if (value == 1.0F) {
                    setAutoMove(true);
                    return;
                }
                setAutoMove(false);
                return;
            }
            if (name.equalsIgnoreCase("autoJump")) {
                if (value == 1.0F) {
                    onJumpPressed();
                    return;
                }
            } else {
                if (name.equalsIgnoreCase("lock")) {
                    if (value == 1.0F) {
                        lockControls();
                        return;
                    }
                    unlockControls();
                    return;
                }
                if (name.equalsIgnoreCase("horizontalVelocity")) {
                    horizontalVelocity = value;
                    return;
                }
                if (name.equalsIgnoreCase("runSpeed")) {
                    runSpeed = value;
                    return;
                }
                if (name.equalsIgnoreCase("facingDirection")) {
                    if (value == 1.0F || value == -1.0F) {
                        facingDirection = (int) value;
                        return;
                    }
                } else if (name.equalsIgnoreCase("levelClear")) {
                    if (value == 1.0F) {
                        onLevelClear(false);
                        return;
                    }
                } else if (name.equalsIgnoreCase("nextLevel")) {
                    if (value == 1.0F) {
                        goToNextLevel = true;
                        onLevelClear(false);
                        return;
                    }
                } else {
                    if (name.equalsIgnoreCase("moveRight")) {
                        savedFacing = -999;
                        startMovingRight();
                        ControllerManager.pause();
                        return;
                    }
                    if (name.equalsIgnoreCase("moveLeft")) {
                        savedFacing = -999;
                        startMovingLeft();
                        ControllerManager.pause();
                        return;
                    }
                    // stopRight and stopLeft move the respawn point to the grounded player's
                    // position, centred on the collision and 5 up. For example, y 400 and height
                    // 100 give spawn y 445. They then stop, face the given way, resume the
                    // controller and keep updating the spawn point.
                    if (name.equalsIgnoreCase("stopRight")) {
                        if (isOnGround) {
                            Point spawn = Respawner.lastSpawnPoint;
                            Point position = this.position;
                            spawn.x = position.x;
                            spawn.y = position.y + collision.getHeight() / 2.0F - 5.0F;
                        }
                        stopMoving();
                        facingDirection = 1;
                        recordSpawnPoint = true;
                        ControllerManager.resume();
                        return;
                    }
                    if (name.equalsIgnoreCase("stopLeft")) {
                        if (isOnGround) {
                            Point spawn = Respawner.lastSpawnPoint;
                            Point position = this.position;
                            spawn.x = position.x;
                            spawn.y = position.y + collision.getHeight() / 2.0F - 5.0F;
                        }
                        stopMoving();
                        facingDirection = -1;
                        recordSpawnPoint = true;
                        ControllerManager.resume();
                        return;
                    }
                    if (name.equalsIgnoreCase("removeRide")) {
                        removeRide();
                        return;
                    }
                    if (name.equalsIgnoreCase("setRaft")) {
                        startRaftRide();
                        return;
                    }
                    if (name.equalsIgnoreCase("setBike")) {
                        startBikeRide();
                        return;
                    }
                    if (name.equalsIgnoreCase("lock")) {
                        if (value == 1.0F) {
                            lockControls();
                            return;
                        }
                        unlockControls();
                    }
                }
            }
        }
    }

    /**
     * Taps are ignored while controls are suspended. A tap on the stop object finishes it without
     * clearing the field. Otherwise, with no screen open, each non-explosive object under the tap
     * takes 1 damage, or 50 with highDamage. Collectible bullets there are collected.
     */
    public void onScreenTap(int screenX, int screenY) {
        if (!ControllerManager.suspended) {
            float worldX = Utility.screenToWorldX(screenX);
            float worldY = Utility.screenToWorldY(screenY);
            GameObject stopObject = this.stopPlayerObject;
            if (stopObject != null && stopObject.collision.containsPoint(worldX, worldY)) {
                this.stopPlayerObject.finishStop();
                return;
            }
            Iterator iterator = PolygonMap.getInstance().getNearbyGameObjects().iterator();
            while (iterator.moveNext()) {
                GameObject object = (GameObject) iterator.getCurrent();
                if (object instanceof ExplosiveObject || object == null) {
                    continue;
                }
                Collision collision = object.collision;
                if (collision != null && (Debug.killAllEnemies || collision.containsPoint(worldX, worldY)) && ViewGameplay.currentScreen == null) {
                    if (Debug.highDamage) {
                        object.takeDamage(null, 50.0F);
                        continue;
                    }
                    object.takeDamage(null, 1.0F);
                }
            }
            bulletEntities.clear();
            PolygonMap.getInstance().collectBullets(bulletEntities);
            Iterator bulletIterator = bulletEntities.iterator();
            while (bulletIterator.moveNext()) {
                Entity entity = (Entity) bulletIterator.getCurrent();
                Bullet bullet = entity.bullet;
                if (bullet.canBeCollectedByPlayer) {
                    Collision collision = bullet.collision;
                    if (collision != null && collision.containsPoint(worldX, worldY)) {
                        entity.bullet.collectedByPlayer();
                    }
                }
            }
        }
    }

    public final boolean isRespawningState() {
        PlayerStateManager stateManager = this.stateManager;
        return stateManager != null && stateManager.isRespawning();
    }

    /**
     * Called late in each update, so contact flags and currentPlatform must be set again by
     * collisions every frame. A leftover interactable restarts the controller.
     */
    public void resetFrameFlags() {
        horizontalBlocked = false;
        inTriggerZone = false;
        inSideTrigger = false;
        hoverBoard = null;
        onPlatform = false;
        if (currentPlatform != null) {
            currentPlatform = null;
        }
        if (interactEntity != null) {
            ControllerManager.start();
        }
        interactEntity = null;
    }

    public void stopMoving() {
        leftHeld = false;
        rightHeld = false;
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point point) {
        if (!blinkHidden || shieldActive) {
            SpineSkeleton.drawAt(batch, animation.skeleton.skeleton, point);
        }
        this.collision.debugRender(batch, point);
        if (showHelicopter) {
            SpineSkeleton.drawAt(batch, helicopterSkeleton.skeleton, point);
        }
        // The tint is set after drawing, so it shows on the next paint.
        Color tintColor = this.tintColor;
        if (tintColor != null) {
            animation.skeleton.skeleton.setColor(tintColor);
        }
        if (DebugScreenDisplay.showDebugValues) {
            drawString(batch, "anim: " + PlatformService.getCachedString(animation.animationId), -120, point);
            DebugScreenDisplay.addDebugValue("playerHP: ", currentHP);
            DebugScreenDisplay.addDebugValue("state: ", stateManager.currentState.getClass().getSimpleName());
            DebugScreenDisplay.addDebugValue("anim: ", PlatformService.getCachedString(animation.animationId));
            DebugScreenDisplay.addDebugValue("pos: ", position);
            Gun gun = PlayerInventory.currentGun;
            if (gun != null) {
                DebugScreenDisplay.addDebugValue("gun", gun.name);
            }
            SpineSkeleton tutorial = this.tutorialSkeleton;
            if (tutorial != null && tutorialPlaying) {
                SpineSkeleton.drawAt(batch, tutorial.skeleton, point);
            }
            for (int i = 0; i < debugPoints.size(); i++) {}
            for (int i = 0; i < droneOffsets.size(); i++) {}
            // Spawn points are drawn as circles: red when invalid, blue for the nearest and green
            // for the rest.
            if (Debug.spawnPoints) {
                for (int i = 0; i < spawnPoints.size(); i++) {
                    Collision collision = PolygonMap.getInstance().getPolygonAt(((Point) spawnPoints.get(i)).x, ((Point) spawnPoints.get(i)).y + 10.0F);
                    if (collision != null) {
                        Bitmap.drawString(batch, collision.name, ((Point) spawnPoints.get(i)).x - point.x + 20.0F,
                                ((Point) spawnPoints.get(i)).y - point.y + 20.0F);
                    }
                    Bitmap.drawPixelBetween(batch, (Point) spawnPoints.get(i), point);
                    Bitmap.drawString(batch, "Spawn Point", ((Point) spawnPoints.get(i)).x - point.x + 20.0F,
                            ((Point) spawnPoints.get(i)).y - point.y + 40.0F);
                    Vector2 vector = new Vector2();
                    vector.x = ((Point) spawnPoints.get(i)).x - point.x;
                    vector.y = ((Point) spawnPoints.get(i)).y - point.y - 100.0F;
                    if (!Respawner.isPointValid((Point) spawnPoints.get(i), false)) {
                        Bitmap.drawCircle(batch, vector, 100.0F, 10, 50, 255, 0, 0, 255);
                    } else if (Respawner.indexOfNearest(spawnPoints) == i) {
                        Bitmap.drawString(batch, " " + spawnPoints.toString(), ((Point) spawnPoints.get(i)).x - point.x + 20.0F,
                                ((Point) spawnPoints.get(i)).y - point.y + 20.0F);
                        Bitmap.drawCircle(batch, vector, 100.0F, 10, 50, 0, 0, 255, 255);
                    } else {
                        Bitmap.drawCircle(batch, vector, 100.0F, 10, 50, 0, 255, 0, 255);
                    }
                }
            }
        }
    }

    @Override
    public void paintDebug(PolygonSpriteBatch batch, Point point) {}

    /**
     * forced bypasses immunity, as death colliders and transfers need.
     */
    public void applyHitState(Entity entity, int hitType, boolean forced, boolean fromGround) {
        if (!forced && (isImmune || invulnerable)) {
            return;
        }
        stateManager.die(entity, hitType, fromGround);
    }

    public final boolean isLowProfileAnim() {
        int current = animation.animationId;
        return current == Constants.Player.crouchAnim || current == Constants.Player.crouchWalkAnim || current == Constants.Player.crouchShootAnim;
    }

    /**
     * Maps the current animation and the gun's category to that gun's version of it. -1 means no
     * counterpart. The current loop count is kept.
     */
    public final void updateGunAnimation() {
        Gun gun = PlayerInventory.currentGun;
        if (gun != null) {
            int animationId = Constants.Player.GunAnimRelation.getAnimation(this.animation.animationId, gun.category);
            if (animationId != -1) {
                Animation animation = this.animation;
                animation.play(animationId, false, animation.skeleton.loopCount);
            }
        }
    }

    public final void restoreFacing() {
        int savedFacing = this.savedFacing;
        if (savedFacing != 1 && savedFacing != -1) {
            return;
        }
        facingDirection = savedFacing;
    }

    public final void disableDrones() {
        int count = drones.size();
        for (int i = 0; i < count; i++) {
            ((Drone) drones.get(i)).disable();
        }
    }

    public final boolean isLookingDownAnim() {
        int current = animation.animationId;
        return current == Constants.Player.lookDownAnim || current == Constants.Player.lookDownShootAnim;
    }

    public void releaseGroundPoly() {
        CollisionPoly poly = groundPoly;
        if (poly != null) {
            poly.hasPlayer = false;
            groundPoly = null;
        }
    }

    /**
     * Damage is scaled and HP floors at 0. For example, HP 5, amount 2 and multiplier 1.5 leave 2.
     */
    public void reduceHealth(float amount) {
        float scaled = amount * damageTakenMultiplier;
        if ((currentHP -= scaled) < 0.0F) {
            currentHP = 0.0F;
        }
        ScoreManager.onPlayerHit();
        ViewGameplay.getInstance();
        ViewGameplay.redEffect.start();
    }

    @Override
    public void resetGameObject() {}

    public final void enableDrones() {
        int count = drones.size();
        for (int i = 0; i < count; i++) {
            ((Drone) drones.get(i)).enable();
        }
    }

    public final boolean isLookingUpAnim() {
        int current = animation.animationId;
        return current == Constants.Player.lookUpAnim || current == Constants.Player.lookUpShootAnim;
    }

    /**
     * A current gun missing from the primary guns is swapped for the first primary gun, when one
     * exists. With no primary list, the current gun is simply re-equipped.
     */
    public final void restoreCurrentGun() {
        DictionaryKeyValue primaryGuns = PlayerInventory.primaryGuns;
        if (primaryGuns != null) {
            if (primaryGuns.containsKey(PlayerInventory.currentGun.id)) {
                switchGun(PlayerInventory.currentGun);
            } else {
                Gun gun = PlayerInventory.getFirstGun(PlayerInventory.primaryGuns);
                if (gun != null) {
                    switchGun(gun);
                    PlayerInventory.currentGun = gun;
                }
            }
        } else {
            switchGun(PlayerInventory.currentGun);
        }
        PlayerInventory.currentGun.onEquip();
    }

    public void applyEnvironmentDamage(float amount) {
        if (canBeHurt()) {
            applyDamage(null, amount, 1);
        }
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        return true;
    }

    public boolean isFatalHit(float amount) {
        float scaled = amount * damageTakenMultiplier;
        return currentHP - scaled <= 0.0F;
    }

    public boolean isOnPlatform() {
        return onPlatform;
    }

    public void resetJumpCount() {
        jumpCount = 0;
    }

    public void setAimAndShoot(float x, float y) {
        this.aimTargetX = x;
        this.aimTargetY = y;
        stateManager.onActionOne();
    }

    @Override
    public void takeDamage(Entity entity, float amount) {
        int shockHit = 2;
        if (entity != null && entity.ID == 610 && entity.type == 2) {
            amount = 1.0F;
        }
        if (canBeHurt()) {
            int hitType = entity == null || !entity.doesShockDamage ? 1 : shockHit;
            float currentHP = this.currentHP;
            applyDamage(entity, amount, hitType);
            if (currentHP - this.currentHP > 0.0F) {
                onBulletHitEntity(entity);
            }
        }
    }

    /**
     * Refills the first gun, in key order, whose clip is not full, and reports whether one was
     * found.
     */
    public final boolean refillFirstGun(DictionaryKeyValue guns) {
        Iterator iterator = guns.keyIterator();
        while (iterator.moveNext()) {
            Gun gun = (Gun) guns.get((Integer) iterator.getCurrent());
            if (gun.ammoInClip < gun.clipSize) {
                gun.refillAmmo();
                return true;
            }
        }
        return false;
    }

    public void setGoalAlert(boolean active) {
        goalAlertActive = active;
        if (active) {
            HUDManager.setGoalProgress(HudGoalInfo.reloadId);
        }
    }

    public final void resetSpread() {
        spreadAngle = 0.0F;
        spreadTime = 0.0F;
        spreadResetTimer.stop();
    }

    public void updateTint() {
        if (tintTimer.update()) {
            tintTimer.stop();
            tintColor.set(1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    /**
     * Order matters: aim first, then motion, ground, walls, camera and gravity, and only then the
     * state manager, so states see this frame's physics.
     */
    public void update() {
        if (debugPoints.size() > 0) {
            debugPoints.clear();
        }
        if (Debug.spawnPoints) {
            Respawner.computeSpawnPoint();
        }
        updateShootTarget();
        applyPlatformMotion();
        updateGroundCheck();
        onLateUpdate();
        updateSideCollisions();
        updateCameraTimer();
        clampToCameraBounds();
        applyGravity();
        stateManager.update();
        updateGunAmmo();
        Skeleton skeleton = animation.skeleton.skeleton;
        int facingDirection = this.facingDirection;
        boolean flip = true;
        // Facing is applied by flipping the skeleton, not by negating scale.
        skeleton.setFlipX(facingDirection == -1);
        updateMuzzlePoint();
        Bone rootBone = this.rootBone;
        if (rootBone != null) {
            rootBone.setScaleX(getScaleX());
            this.rootBone.setScaleY(getScaleY());
        }
        // The helicopter skeleton copies the helicopter bone's position, scale and rotation,
        // mirrored when facing left.
        if (showHelicopter) {
            float heliRotation = helicopterBone.getWorldRotationX();
            float angle = this.facingDirection == -1 ? 180.0F - heliRotation : heliRotation;
            helicopterSkeleton.skeleton.setPosition(helicopterBone.getWorldX(), helicopterBone.getWorldY());
            helicopterSkeleton.skeleton.getRootBone().setScale(helicopterBone.getWorldScaleX());
            helicopterSkeleton.skeleton.getRootBone().setRotation(angle);
            helicopterSkeleton.skeleton.setFlipX(this.facingDirection != -1 ? false : flip);
            helicopterSkeleton.update();
        }
        // Bounds are refreshed after the animation, and groundDistance is read from those new
        // bounds later in this frame.
        animation.update();
        collision.updateBounds();
        updateTimers();
        resetFrameFlags();
        updateDronePositions();
        recordPositionHistory();
        groundDistance = getGroundDistance();
        wasShooting = shootHeld;
        followRespawnEntity();
        if (goalAlertActive && PlayerInventory.currentGun.ammoInClip > 0) {
            setGoalAlert(false);
        }
        Gun gun = PlayerInventory.currentGun;
        if (gun != null) {
            gun.onUpdate();
        }
        SpineSkeleton tutorial = this.tutorialSkeleton;
        if (tutorial != null && tutorialPlaying) {
            tutorial.skeleton.setX(this.position.x);
            this.tutorialSkeleton.skeleton.setY(this.position.y);
            this.tutorialSkeleton.update();
        }
        refreshPlayerClass();
        // The respawn point follows a grounded, non-busy player only once recordSpawnPoint is set,
        // centred on the collision and 5 up.
        if (isOnGround && recordSpawnPoint && !isStateBusy()) {
            Point spawn = Respawner.lastSpawnPoint;
            Point position = this.position;
            spawn.x = position.x;
            spawn.y = position.y + collision.getHeight() / 2.0F - 5.0F;
        }
    }

    public void shootFromDefaultBone() {
        fireFromBone(getAimBone());
    }

    public final boolean isThrowAnim() {
        return animation.animationId == Constants.Player.throwAnim;
    }

    /**
     * While the state is 24, the default reset is skipped, so the victory state is not left here. A
     * respawn always refills HP and grants default immunity.
     */
    public final void respawnPlayer() {
        // A parachute respawn skips restoring the gun. A rider goes back into its ride mode.
        isRespawning = false;
        if (cameraResetPending) {
            cameraResetPending = false;
            CameraController.cancelReset();
        }
        if (this.stateManager != null) {
            onStarted();
            if (parachuteOnRespawn) {
                parachuteOnRespawn = false;
                this.stateManager.parachute();
                attachParachute();
            } else {
                if (riding) {
                    this.stateManager.ride(PlayerStateRide.rideMode);
                } else {
                    PlayerStateManager stateManager = this.stateManager;
                    if (stateManager.currentState.stateId != 24) {
                        stateManager.refreshState();
                    }
                }
                restoreCurrentGun();
            }
        }
        currentHP = maxHP;
        startDefaultImmunity();
    }

    /**
     * Ride mode 1 is passed for the bike and 2 for the raft.
     */
    public void startBikeRide() {
        riding = true;
        stateManager.ride(1);
    }

    /**
     * The stand-shoot animation shows the gun's backSprite; all others show abilityName.
     */
    public final String getGunAttachmentName(Gun gun) {
        if (animation.animationId == Constants.Player.standShootAnim) {
            return gun.backSprite;
        }
        return gun.abilityName;
    }

    public final boolean isObjectBoundsInsideRect(Rect rect) {
        return super.areObjectBoundsInsideRect(rect);
    }

    /**
     * A spawn point tied to an entity while the SimpleObject moves sideways respawns on that
     * entity. An invalid point, when not parachuting or riding, launches a drop pod, created on
     * first use. A rider respawns 10 up from where it is, and anyone else at the point minus
     * groundDistance.
     */
    public void respawnAtSpawnPoint(Respawner.SpawnPointInfo info) {
        Point spawn = info.position;
        float x = spawn.x;
        float y = spawn.y;
        if ((this.respawnEntity = info.source) != null && SimpleObject.getInstance() != null && SimpleObject.getInstance().velocity.x != 0.0F) {
            respawnOnEntity(this.respawnEntity);
            return;
        }
        if (!info.valid && !parachuteOnRespawn && !riding) {
            if (dropPod == null) {
                dropPod = new DropPod(this);
                EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), dropPod, "DropPod", null);
            }
            dropPod.launch(x, y - groundDistance);
            return;
        }
        if (riding) {
            Point position = this.position;
            respawnAt(position.x, position.y - 10.0F);
            return;
        }
        respawnAt(x, y - groundDistance);
    }

    public final void startRaftRide() {
        riding = true;
        stateManager.ride(2);
    }

    /**
     * Explicit up or down wins while the matching aim animation plays. Mid-jump, direction keys
     * pick diagonal, vertical or forward bones. Otherwise the default look applies, and rightBone
     * is the fallback.
     */
    public Bone getAimBone() {
        if (this.upHeld && isAimingUpAnim()) {
            return upBone;
        }
        if (downHeld && isAimingDownAnim()) {
            return downBone;
        }
        if (isJumpAnim()) {
            boolean up = this.upHeld;
            if (up && (rightHeld || leftHeld)) {
                return getAimBoneUp();
            }
            if (up) {
                return upBone;
            }
            boolean down = downHeld;
            if (down && (rightHeld || leftHeld)) {
                return getAimBoneDown();
            }
            if (down) {
                return downBone;
            }
            if (rightHeld || leftHeld) {
                return rightBone;
            }
        }
        if (lookDown && (isAimingDownAnim() || isJumpAnim())) {
            return downBone;
        }
        if (lookUp && (isAimingUpAnim() || isJumpAnim())) {
            return upBone;
        }
        return rightBone;
    }

    public boolean isHorizontallyLocked() {
        return clampToCameraX && !CameraController.isLocked();
    }

    public final void respawnOnEntity(Entity entity) {
        this.position.set(entity.position);
        Point position = this.position;
        Debug.logInfo("Respawn Pos = " + position.x + "  " + position.y);
        blinkHidden = false;
        respawnPlayer();
    }

    public void unlockControls() {
        inputBlocked = false;
        ControllerManager.resume();
        enableDrones();
    }

    public float getCollisionWidth() {
        return collision.spineAabb.getBox(0).getWidth();
    }

    public float getCollisionHeight() {
        return collision.spineAabb.getBox(0).getHeight();
    }

    public boolean isVerticallyLocked() {
        return clampToCameraY && !CameraController.isLocked();
    }

    /**
     * Follows the entity for four frames, then lets go. For example, the counter reads 1 to 4
     * while following and resets at 5.
     */
    public final void followRespawnEntity() {
        Entity entity = this.respawnEntity;
        if (entity == null) {
            return;
        }
        if (++respawnFollowFrames < 5) {
            position.set(entity.position);
            return;
        }
        respawnFollowFrames = 0;
        this.respawnEntity = null;
    }

    /**
     * In the last 180 frames of a power-up, a 3-long immunity is started to blink a warning, but
     * only when no immunity is already running.
     */
    public void updatePowerUpTimer() {
        if (powerUpTimer.update()) {
            endPowerUp();
        }
        if (powerUpTimer.isRunning() && !isInvincibilityTimerRunning() && powerUpTimer.getElapsedFrames() > powerUpTimer.getDuration() - 180) {
            startImmunity(3);
        }
    }

    public CollisionPoly getGroundPoly() {
        return groundPoly;
    }

    /**
     * Jump animations count as firing only while shoot is held.
     */
    public boolean isFiringAnim() {
        int current = animation.animationId;
        return current == Constants.Player.standShootAnim || current == Constants.Player.runShootAnim || current == Constants.Player.runShootForwardAnim
                || current == Constants.Player.crouchShootAnim || current == Constants.Player.lookUpShootAnim || current == Constants.Player.lookDownShootAnim || shootHeld && isJumpAnim();
    }

    public void teleportTo(float x, float y) {
        Point position = this.position;
        position.x = x;
        position.y = y;
        Debug.logInfo("Respawn Pos = " + x + "  " + y);
        blinkHidden = false;
        respawnPlayer();
    }

    /**
     * The pose is updated before bounds and groundDistance are read from it.
     */
    public void resetSkeletonAfterLoad() {
        if (showHelicopter) {
            helicopterSkeleton.update();
        }
        animation.update();
        animation.update();
        collision.updateBounds();
        groundDistance = getGroundDistance();
    }

    public Player(EntityMapInfo info) {
        this(-1, null, info);
    }

    /**
     * Order matters: config before the timers in initialize, map resources before the collision
     * built on the skeleton, and playerClass before the values taken from it. A level's
     * savedRating replaces the profile's maxHealth when ratings are loaded; a failure only prints
     * its trace.
     */
    public Player(int type, BulletData data, EntityMapInfo info) {
        super(100, info);
        objectId = 100;
        spawnPoints = new ArrayList<>();
        bulletData = new BulletData();
        gameOverTimer = new Timer(1.0F);
        debugPoints = new ArrayList<>();
        boolean isGui = false;
        goalAlertActive = false;
        cameraRect = new Rect();
        manualControlDamage = true;
        deallocating = false;
        bulletEntities = new ArrayList<>();
        Debug.logInfo("Player start");
        setBulletData(data);
        this.type = type;
        loadConfig();
        melee = new PlayerMelee(PlayerInventory.getSavedMeleeGunList());
        tintTimer = new Timer(0.09F);
        initFromMap(info);
        initCollisionSpine();
        collision.setLayerName("playerLayer");
        Debug.logInfo("Player start1");
        deltaTime = 1.0F;
        playerClass = new PlayerClass(PlayerProfile.getDifficulty());
        maxHP = currentHP = PlayerProfile.maxHealth;
        if (LevelInfo.ratingsJson != null) {
            try {
                maxHP = currentHP = LevelInfo.getCurrentLevel().savedRating;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (LevelInfo.timesJson != null) {
            try {
                PlayerProfile.applyLevelBonus(LevelInfo.getCurrentLevel().rank);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        maxJumps = playerClass.maxJumps;
        Debug.logInfo("Player start2");
        damage = playerClass.scaleMultiplier * melee.damage;
        boundingBoxHits = new ArrayList<>();
        initialize();
        initDroneOffsets();
        callDelayedUpdateEvery(10);
        initPositionHistory();
        PermanenceParticle.initPool();
        // Type -1 loads each gun animation set in turn and registers mixes after each, so every
        // set's ids get transitions.
        if (type == -1) {
            Constants.Player.loadPistolAnimations();
            registerAnimationTransitions();
            Constants.Player.loadMeleeAnimations();
            registerAnimationTransitions();
            Constants.Player.loadHeavyAltAnimations();
            registerAnimationTransitions();
            Constants.Player.loadHeavyAnimations();
            registerAnimationTransitions();
            Constants.Player.loadGatlingAnimations();
            registerAnimationTransitions();
        }
        Debug.logInfo("Player start3");
        Gun gun = PlayerInventory.currentGun;
        if (gun != null) {
            setGoalAlert(gun.ammoInClip == 0);
        }
        if (info != null) {
            DictionaryKeyValue attributes = info.attributes;
            if (attributes != null && ((String) attributes.getOrDefault("isGUIEntity", "false")).equalsIgnoreCase("true")) {
                isGui = true;
            }
        }
        isGUIEntity = isGui;
        // A GUI copy of the player is always immune.
        if (isGui) {
            isImmune = true;
        }
        if (LevelInfo.getCurrentLevel().getLevelId() == 0 || LevelInfo.getCurrentLevel().getLevelId() == 1) {
            this.tutorialSkeleton = new SpineSkeleton(this, BitmapCacher.tutorial);
        }
        Debug.logInfo("Player end");
        manualControlDamage = true;
    }

    @Override
    public void onSwitchEvent(Switch_v2 switchObject, String name, String value) {
        if (name.equalsIgnoreCase("playerType") && value.equalsIgnoreCase("land") && playerMode != 1) {
            BitmapCacher.disposePlayerSkin();
            BitmapCacher.loadPlayerResources();
            initSkeletons();
            initSpineBones();
            initCollisionSpine();
            collision.setLayerName("playerLayer");
            setLandMode(false);
            resetSkeletonAfterLoad();
            switchGun(PlayerInventory.currentGun);
        }
        if (name.equalsIgnoreCase("defaultLook")) {
            if (value.equalsIgnoreCase("up")) {
                setLookUp();
            } else if (value.equalsIgnoreCase("down")) {
                setLookDown();
            } else {
                clearLookDirections();
            }
        } else if (name.equalsIgnoreCase("moveRight")) {
            startMovingRight();
            savedFacing = -999;
            ControllerManager.pause();
        } else if (name.equalsIgnoreCase("moveLeft")) {
            startMovingLeft();
            savedFacing = -999;
            ControllerManager.pause();
        } else if (name.equalsIgnoreCase("stop")) {
            stopMoving();
        }
        if (name.equalsIgnoreCase("lock")) {
            if (value.equals("true")) {
                lockControls();
            } else {
                unlockControls();
            }
        }
        if (name.equalsIgnoreCase("manualControlDamage")) {
            manualControlDamage = value.equalsIgnoreCase("true");
        }
    }
}
