/*
 * Abstract base for enemy game objects that reads per-entity map attributes when constructed and
 * then runs a fixed per-frame pipeline in update(). That pipeline applies a queued state change,
 * does one-time setup, steers the aim bone, removes off-screen enemies and picks one of four
 * motion paths: carrier rider, parachute rider, jump/roll entry, or the subclass's updateEnemy.
 * Damage flows from takeDamage into applyDamage, then into a hit reaction or handleDeath, which
 * choose states through requestState; the state only switches at the start of the next update.
 * After death, flickerTimer blinks the body and finally marks it for removal. The nested Range
 * class models a circular sector and its left-facing mirror, used for shooting and patrol checks.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.GameMode;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.AchievementsStorageClass;
import com.taltavik.newgameproject.Coin;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.DieExplosions;
import com.taltavik.newgameproject.EnemyKillText;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.ExplosionFrame;
import com.taltavik.newgameproject.FireBurn;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.Parachute;
import com.taltavik.newgameproject.PowerUps;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SimpleObject;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.TutorialPanel;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;

public abstract class Enemy extends GameObject {
    /**
     * Screen width, used as the patrol radius unit: patrolRange gets one unit, or two units in
     * game mode 1002.
     */
    public static final float unitScale = GameManager.screenWidth;

    public int idleAnim;
    public FireBurn fireBurn;
    public int fallAnim;
    public float burnDuration;
    public int runAnim;
    public DieExplosions dieExplosions;
    public int landAnim;
    public ExplosionFrame explosionFrame;
    public int walkAnim;
    public int deathAnim;
    public boolean directPlayerRide;
    public int crouchAnim;
    /**
     * Captured in onCreatedAllObjects by assigning velocity, so it refers to the same Point object
     * rather than a snapshot.
     */
    public Point cachedVelocity;
    public int spawnAnim;
    /**
     * Set with lastAnimCount in onCreatedAllObjects from animation.animationId and
     * animation.state.
     */
    public int lastAnimIndex;
    public int reloadAnim;
    public int lastAnimCount;
    public int shootAnimA;
    /**
     * Set by updateShooting when the player leaves the shoot range; playAttackOrIdle clears it and
     * takes the playStandAnim(true) branch.
     */
    public boolean pendingAttack;
    public int shootAnimB;
    public int defaultAnim;
    public int shootAnimC;
    public int jumpFallAnim;
    public int throwAnim;
    public int jumpAnim;
    public int jumpAnim2;
    public int bounceAnim;
    public int celebrateAnim;
    /**
     * For jump/roll children on a carrier, initFirstFrame creates it with a random 1 to 5 seconds;
     * when it elapses on a land level, updateDetachedChild lets the child jump off.
     */
    public Timer spawnTimer;
    public boolean isHuman;
    public boolean isRandomSpawn;
    /**
     * An enemy whose master sends event 618 dies with 9999 damage, and onDestroy decrements the
     * master's childCount.
     */
    public Enemy masterEnemy;
    /**
     * Built in initFromAttributes from range and rangeAngle; null until then, and paint only draws
     * it when set.
     */
    public Range shootRange;
    public int bazookaAnim;
    public int heavyAnim;
    public int chaserAnim;
    public float aimOffset;
    public int pistolAnim;
    public boolean isShielded;
    public int shieldAnim;
    public boolean givesPowerUp;
    public boolean explodeOnDie;
    /**
     * Looked up only for rideable enemies; death animation events 48 and 49 spawn explosions at
     * this bone.
     */
    public Bone launcherBone;
    /**
     * Swapped only by changeState, which exits the old state before entering the new one.
     */
    public EnemyState currentState;
    /**
     * Holds the names from the powerUpList attribute; one is acquired each time powerUpTimer
     * fires.
     */
    public NumberPool powerUpPool;
    /**
     * Read from the map with a default of true; when true, takeDamage notifies the wave as soon as
     * HP reaches zero.
     */
    public boolean removeFromWaveOnDie;
    public EnemyState previousState;
    public Timer powerUpTimer;
    /**
     * 1 means jump entry, 2 means roll entry and 3 means neither; it stays 0 when the attribute is
     * absent. Setting it to 3 ends the jump/roll update path.
     */
    public int entryState;
    /**
     * Maps Integer state ids to EnemyState objects; requestState throws for any id missing here.
     */
    public DictionaryKeyValue stateMap;
    /**
     * Fractions of the view width as {min, max}, parsed from "a-b". When it is set, powerUpRangeY
     * stays null and power-ups drop from the top instead of flying across.
     */
    public float[] powerUpRangeX;
    /**
     * Its x sign is set to push away from the attacker or the player before states 14 and others
     * read it.
     */
    public Point knockbackVelocity;
    public int dieState;
    /**
     * Fractions of the view height, fixed at 0.2 to 0.3, used only for flying power-ups.
     */
    public float[] powerUpRangeY;
    /**
     * Multiplied by knockbackMultiplier to give the vertical knockback in applyHitByEntity.
     */
    public float fallSpeedScale;
    public int spawnState;
    public float powerUpFlySpeed;
    /**
     * Base horizontal knockback speed; with the default multiplier of 2, a hitSpeed of 3 gives 6.
     */
    public float hitSpeed;
    public int recoverState;
    public boolean moveInScreen;
    public float jumpSpeed;
    public int idleState;
    /**
     * From timeConversionMultiplier, default 0; maxHP times this gives the time bonus in
     * getScoreValue.
     */
    public float scoreMultiplier;
    public float playerChaseDistance;
    // Distance handed to EnemyUtils.snapToGround when the enemy is snapped onto the ground.
    public float hitStunTime;
    // Seconds between attacks (the config's attackSpeedTimer) for enemies that attack on a timer.
    public float knockbackSpeed;
    public int deathState;
    /**
     * Non-zero enables drawScorePopup; values above 2 use the larger, green-tinted text.
     */
    public float scorePopupValue;
    /**
     * When null, paint draws normally. Once running after death it drives the blink, and when it
     * elapses checkForCleanup marks the enemy for removal.
     */
    public Timer flickerTimer;
    // Death flicker period in seconds (the config's dieBlinkTime); flickerTimer is built from it.
    public float speedScale;
    public int attackState;
    public String scorePopupText;
    public Bone aimBone;
    /**
     * isLowHealth is true once HP falls this far below max; with maxHP 100 and a margin of 30, HP
     * 70 or lower counts as low.
     */
    public float lowHealthMargin;
    public Bone headBone;
    public NumberPool spawnStatePool;
    /**
     * Reset to 0 when a popup starts, then eased toward 1.5 or 1.8 each frame.
     */
    public float scorePopupScale;
    /**
     * Parsed from playerRide or directPlayerRide; directPlayerRide wins when both are present.
     */
    public int rideEntityId;
    /**
     * Also forces killBulletsOnDie; animation event 55 then sends event 612 to the player.
     */
    public boolean playerDanceOnDie;
    public boolean isAttacking;
    // The map's isBossScene flag: the boss walks in and hands over to its cinematic.
    public boolean isMoving;
    public float attackRange;
    /**
     * When set, hits show an attachment near the struck bone instead of the scarlet tint flash.
     */
    public ArrayList hitBones;
    /**
     * While non-null, removeIfOffScreen never removes the enemy; onDestroy removes the effect with
     * it.
     */
    public VFX spawnEffect;
    public Bone spawnBone;
    /**
     * Keyed by bone index to the Slot that shows that bone's hit attachment; clearAttachments
     * empties every slot in it.
     */
    public DictionaryKeyValue slotAttachments;
    public boolean shakeCamera;
    /**
     * Keyed by slot index to the Attachment shown when that slot's bone is hit.
     */
    public DictionaryKeyValue attachmentMap;
    public int stunAnim;
    public Bone wingBone;
    public int hitAnimA;
    /**
     * Decremented on this master each time one of its children is destroyed.
     */
    public int childCount;
    public Bone mainBone;
    public int knockbackAnim;
    public int landAnim2;
    public int landAnim3;
    public boolean hasParachuteChild;
    public int deathAnim2;
    /**
     * Caps the launcher explosions from events 48 and 49 at two per life; onDestroy resets it.
     */
    public int explosionCount;
    public int hurtAnim;
    /**
     * Index passed to spineAabb.getBox when checking for a player collision.
     */
    public int collisionFrames;
    public int attackAnim1;
    public Bone weaponBone;
    public int attackAnim2;
    public int attackAnim3;
    public int standAnim;
    /**
     * Angle the aim bone eases toward: 0 when facing right, 180 otherwise, or a clamped angle from
     * shootRange while shooting.
     */
    public float targetAngle;
    public int walkAnim2;
    /**
     * The aim bone's current world angle, refreshed each update before easing.
     */
    public float currentAngle;
    /**
     * Full width of the shooting sector in degrees; the Range edges sit at plus and minus half of
     * it.
     */
    public float rangeAngle = 90.0f;
    /**
     * While true, updateDeceleration eases velocity.x toward zero at decelerationRate, and clears
     * the flag once x is exactly 0.
     */
    public boolean isDecelerating = false;
    public float decelerationRate = 0.0f;
    /**
     * -1 means no size keyword in the name; 3 small, 2 big and 1 fat select the attack sound set.
     */
    public int sizeType = -1;
    /**
     * Makes nested _deallocateClass calls return at once during teardown; it is reset to false at
     * the end.
     */
    public boolean deallocating = false;
    // -999 means no state change is queued
    public int pendingState = -999;
    /**
     * Scales hitSpeed and fallSpeedScale when an ID 109 hit sets knockbackVelocity.
     */
    public float knockbackMultiplier = 2.0f;
    /**
     * Non-human enemies play a hit reaction on surviving damage only while this is true.
     */
    public boolean canTakeDamage = true;
    // Set while the enemy takes no damage; player bullets then play no hit sound on it.
    public boolean invulnerable;
    public BulletData bulletData;
    /**
     * Range of radius unitScale (or twice that in mode 1002) spanning +90 to -90 degrees, so it
     * covers the whole forward half circle.
     */
    public Range patrolRange;
    /**
     * Lasts 0.1 s; when it elapses, updateTintFlash restores the white tint after a scarlet hit
     * flash.
     */
    public Timer stunTimer;
    /**
     * Started when a hit attachment is shown; when it elapses, updateShootTimer hides all hit
     * attachments again.
     */
    public Timer shootTimer;
    public Color flashColor;
    /**
     * Lasts 0.5 s.
     */
    public Timer attackCooldownTimer;
    /**
     * Lasts 10 s. In removeIfOffScreen, the && operator only advances it while the enemy is off
     * screen, so only off-screen time counts toward removal.
     */
    public Timer waveTimer;
    public float forceMultiplier;
    /**
     * Lets initOnSpawn run once, from onAwake.
     */
    public boolean isFirstUpdate;
    /**
     * Lets initFirstFrame run once, on the first update.
     */
    public boolean needsSetup;
    /**
     * Reused buffer: animation event 50 refills it with the map's bullets before each use.
     */
    public ArrayList collectedEntities;
    /**
     * World position of the time-bonus popup; drawScorePopup moves it up by 0.2 each frame.
     */
    public Point scorePopupPos;
    /**
     * Lasts 1 s; the popup is drawn only while it runs, and update stops it when it elapses.
     */
    public Timer scorePopupTimer;
    public ArrayList entityList;

    /**
     * Map attributes are read before loadStateAnims, because entryState decides between the jump
     * and roll animations. setSizeFromName relies on the name set by the superclass constructor.
     */
    public Enemy(int i, EntityMapInfo entityMapInfo) {
        super(i, entityMapInfo);
        isEnemy = true;
        enemy = this;
        canPlayerRide = false;
        readMapInfo(entityMapInfo);
        bulletData = new BulletData();

        GameMode mode = LevelInfo.currentMode;
        // A null mode counts as non-arcade, so the patrol radius stays at one screen width.
        boolean isArcadeMode = mode != null && mode.modeId == 1002;
        patrolRange = new Range(isArcadeMode ? unitScale * 2.0f : unitScale, 90.0f, -90.0f, this);
        stunTimer = new Timer(0.1f);
        shootTimer = new Timer(Timer.toSeconds(1f));
        loadStateAnims();
        flashColor = new Color(0.0f, 0.0f, 1.0f, 1.0f);
        attackCooldownTimer = new Timer(0.5f);
        waveTimer = new Timer(10.0f);
        forceMultiplier = 1.0f;
        isFirstUpdate = true;
        needsSetup = true;
        targetable = true;
        collectedEntities = new ArrayList();
        setSizeFromName();
        scorePopupPos = new Point();
        scorePopupTimer = new Timer(1.0f);
        entityList = new ArrayList();
    }

    /**
     * Plays a big blood splash scaled to 0.3 of this enemy's x scale. ID 351 objects and grenade
     * bullets produce no blood.
     */
    private void spawnBloodVFX(Entity gameObject) {
        if (gameObject.ID == 351) {
            return;
        }
        Bullet gb = gameObject.bullet;
        if (gb != null && gb.isGrenadeBullet) {
            return;
        }
        float VFX_Angle = 0;
        // Only vertical rotations (90 or 270) turn the effect, by the negated rotation; any other
        // rotation leaves it at angle 0.
        if (gameObject.rotation == 270 || gameObject.rotation == 90) {
            VFX_Angle = -gameObject.rotation;
        }
        boolean randomFlipX = gameObject.rotation == 0;
        Point position = gameObject.position;
        // A bullet splashes at its own impact point with a random flip, and is flagged as having
        // played its impact.
        if (gameObject.isBullet) {
            position = gb.getImpactVFXPos();
            randomFlipX = PlatformService.randomBoolean();
        }

        VFX.createVFX(VFX.BLOOD_BIG, position, false, 1, VFX_Angle, getScaleX() * 0.3f, randomFlipX, this);
        if (gameObject.isBullet) {
            gameObject.bullet.isImpactPlayed = true;
        }
    }

    /**
     * The remaining attributes (spawn options, range angle, score multiplier) are read later, in
     * initFromAttributes.
     */
    private void readMapInfo(EntityMapInfo entityMapInfo) {
        readDeathOptions(entityMapInfo);
        readPlayerRide(entityMapInfo);
        readEntryState(entityMapInfo);
        readPowerUps(entityMapInfo);
        readShakeOption(entityMapInfo);

        removeFromWaveOnDie = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("removeFromWaveOnDie", "true"));
    }

    /**
     * Builds the death explosions from config: randomBlasts is a comma-separated list of VFX names
     * that are hashed to ids, bigBlast falls back to SMALL_BLAST, and a dieBlastTime of 0 becomes
     * 0.2 s. With a null config only fireBurn is created, so dieExplosions stays null.
     */
    private void initDeathEffects(ConfigrationAttributes config) {
        Array bones = animation.skeleton.skeleton.getBones();
        if (config != null) {
            String[] explosionNames;
            if (config.randomBlasts != null) {
                explosionNames = config.randomBlasts.split(",");
            } else {
                explosionNames = new String[]{"smallBlast", "inAirExplosionBIG"};
            }
            int[] explosionIds = new int[explosionNames.length];
            for (int i = 0; i < explosionNames.length; i++) {
                explosionIds[i] = PlatformService.hashString(explosionNames[i]);
            }
            int finalExplosion = config.bigBlast != null ? PlatformService.hashString(config.bigBlast) : VFX.SMALL_BLAST;
            float interval = config.dieBlastTime == 0 ? 0.2f : config.dieBlastTime;
            dieExplosions = new DieExplosions(this, explosionIds, finalExplosion, interval, bones);
        }

        fireBurn = new FireBurn(this, bones);
        if (isGUIEntity) {
            fireBurn.isGUIEntity = true;
        }
    }

    // Returns the remote config override for a known enemy name, or the default when there is none.
    public static String findOverrideName(String name, String defaultName) {
        String override = findRemoteOverride(name, defaultName);
        // The remote config reads a missing key as "", which means no override.
        return override.isEmpty() ? defaultName : override;
    }

    /**
     * Matches the name case-insensitively against each key in turn and returns that key's remote
     * value when it is non-null. Longer names are tested before the names they contain:
     * "WallMachineBossSpawner" is checked before "WallMachineBoss", and "WallCrawlerBoss" before
     * "CrawlerBoss". Any exception, including a null name, is printed and the default is returned.
     */
    private static String findRemoteOverride(String name, String defaultName) {
        try {
            if (name.toLowerCase().contains("FlyingObjectEnemy".toLowerCase())) {
                if (Game.getRemoteConfigString("FlyingObjectEnemy") != null) {
                    return Game.getRemoteConfigString("FlyingObjectEnemy");
                }
            } else if (name.toLowerCase().contains("SpaceGrabberEnemy".toLowerCase())) {
                if (Game.getRemoteConfigString("SpaceGrabberEnemy") != null) {
                    return Game.getRemoteConfigString("SpaceGrabberEnemy");
                }
            } else if (name.toLowerCase().contains("WallMachineBossSpawner".toLowerCase())) {
                if (Game.getRemoteConfigString("WallMachineBossSpawner") != null) {
                    return Game.getRemoteConfigString("WallMachineBossSpawner");
                }
            } else if (name.toLowerCase().contains("WallMachineBossWeakSpot".toLowerCase())) {
                if (Game.getRemoteConfigString("WallMachineBossWeakSpot") != null) {
                    return Game.getRemoteConfigString("WallMachineBossWeakSpot");
                }
            } else if (name.toLowerCase().contains("WallMachineBoss".toLowerCase())) {
                if (Game.getRemoteConfigString("WallMachineBoss") != null) {
                    return Game.getRemoteConfigString("WallMachineBoss");
                }
            } else if (name.toLowerCase().contains("Aries".toLowerCase())) {
                if (Game.getRemoteConfigString("Aries") != null) {
                    return Game.getRemoteConfigString("Aries");
                }
            } else if (name.toLowerCase().contains("Gemini".toLowerCase())) {
                if (Game.getRemoteConfigString("Gemini") != null) {
                    return Game.getRemoteConfigString("Gemini");
                }
            } else if (name.toLowerCase().contains("Sagittarius".toLowerCase())) {
                if (Game.getRemoteConfigString("Sagittarius") != null) {
                    return Game.getRemoteConfigString("Sagittarius");
                }
            } else if (name.toLowerCase().contains("Scorpio".toLowerCase())) {
                if (Game.getRemoteConfigString("Scorpio") != null) {
                    return Game.getRemoteConfigString("Scorpio");
                }
            } else if (name.toLowerCase().contains("ZodiacBoss".toLowerCase())) {
                if (Game.getRemoteConfigString("ZodiacBoss") != null) {
                    return Game.getRemoteConfigString("ZodiacBoss");
                }
            } else if (name.toLowerCase().contains("GiantRobo".toLowerCase())) {
                if (Game.getRemoteConfigString("GiantRobo") != null) {
                    return Game.getRemoteConfigString("GiantRobo");
                }
            } else if (name.toLowerCase().contains("Komodo".toLowerCase())) {
                if (Game.getRemoteConfigString("Komodo") != null) {
                    return Game.getRemoteConfigString("Komodo");
                }
            } else if (name.toLowerCase().contains("WallCrawlerBoss".toLowerCase())) {
                if (Game.getRemoteConfigString("WallCrawlerBoss") != null) {
                    return Game.getRemoteConfigString("WallCrawlerBoss");
                }
            } else if (name.toLowerCase().contains("AerialAi".toLowerCase())) {
                if (Game.getRemoteConfigString("AerialAi") != null) {
                    return Game.getRemoteConfigString("AerialAi");
                }
            } else if (name.toLowerCase().contains("AntBoss".toLowerCase())) {
                if (Game.getRemoteConfigString("AntBoss") != null) {
                    return Game.getRemoteConfigString("AntBoss");
                }
            } else if (name.toLowerCase().contains("BugBoss".toLowerCase())) {
                if (Game.getRemoteConfigString("BugBoss") != null) {
                    return Game.getRemoteConfigString("BugBoss");
                }
            } else if (name.toLowerCase().contains("CrawlerBoss".toLowerCase())) {
                if (Game.getRemoteConfigString("CrawlerBoss") != null) {
                    return Game.getRemoteConfigString("CrawlerBoss");
                }
            } else if (name.toLowerCase().contains("DancingBotBoss".toLowerCase())) {
                if (Game.getRemoteConfigString("DancingBotBoss") != null) {
                    return Game.getRemoteConfigString("DancingBotBoss");
                }
            } else if (name.toLowerCase().contains("JumBoss".toLowerCase())) {
                if (Game.getRemoteConfigString("JumBoss") != null) {
                    return Game.getRemoteConfigString("JumBoss");
                }
            } else if (name.toLowerCase().contains("MotherSpawnerBoss".toLowerCase())) {
                if (Game.getRemoteConfigString("MotherSpawnerBosss") != null) {
                    return Game.getRemoteConfigString("MotherSpawnerBosss");
                }
            } else if (name.toLowerCase().contains("MotherTankBoss".toLowerCase())) {
                if (Game.getRemoteConfigString("MotherTankBoss") != null) {
                    return Game.getRemoteConfigString("MotherTankBoss");
                }
            } else if (name.toLowerCase().contains("ninjaROBO".toLowerCase())) {
                if (Game.getRemoteConfigString("ninjaROBO") != null) {
                    return Game.getRemoteConfigString("ninjaROBO");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return defaultName;
    }

    /**
     * True for jump (1) and roll (2) entries; such enemies use updateHumanGrounded until landing
     * sets entryState to 3.
     */
    private boolean isJumpOrRollEntry() {
        return this.entryState == 1 || this.entryState == 2;
    }

    public boolean isLowHealth() {
        // Goes through the enemy field, which the constructor sets to this.
        return enemy.currentHP <= enemy.maxHP - enemy.lowHealthMargin;
    }

    /**
     * Enemies with hit bones hide every hit attachment and then show the one on the bone nearest
     * the attacker. Others flash scarlet until stunTimer elapses.
     */
    public void playHitReaction(Entity gameObject) {
        if (hitBones != null) {
            clearAttachments();
            clearHitAttachments(gameObject);
            return;
        }
        if (tintColor != null) {
            tintColor.set(Color.SCARLET);
        }
        stunTimer.play();
    }

    public void resetAim() {
        updateTargetAngle();
    }

    /**
     * Only humans react: x speed is 5 in the moving direction and y is -8, and clearing isOnGround
     * lets the fall logic take over.
     */
    public final void applyBounceKnockback() {
        if (isHuman) {
            velocity.x = movingDirection * 5;
            velocity.y = -8;
            enemy.isOnGround = false;
        }
    }

    public final void applyKnockbackFrom(Entity gameObject) {
        if (isHuman) {
            // An attacker with zero or negative x velocity pushes the enemy toward -1.
            float direction = gameObject.velocity.x > 0 ? 1 : -1;
            velocity.x = direction * 5f;
            velocity.y = -8;
            enemy.isOnGround = false;
        }
    }

    public void onSpawned() {
    }

    public void shakeCameraOnHit() {
        if (shakeCamera) {
            // Runs only when the map gave this enemy any shakeCamera attribute.
            CameraController.onInputEvent(3000, 10.0f, 50);
        }
    }

    public void onEnemyDestroyed() {
    }

    public void onAttackEvent() {
    }

    // Dead enemies only draw every fourth frame so they flicker out.
    public final void drawWithFlicker(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        // The flicker branch is reached only from paint when flickerTimer exists.
        if (currentHP <= 0 && flickerTimer.getElapsedFrames() % 4 == 0) {
            drawEnemy(polygonSpriteBatch, cameraPoint);
            return;
        }
        if (currentHP > 0) {
            drawEnemy(polygonSpriteBatch, cameraPoint);
        }
    }

    /**
     * Computes damage and picks the reaction, but leaves wave, score and collision bookkeeping to
     * takeDamage. An enemy in state 20 ignores all damage.
     */
    public void applyDamage(Entity gameObject, float amount) {
        if (currentState != null && currentState.stateId == 20) {
            return;
        }

        float damage = amount;

        // An ID 116 attacker kills a human outright by forcing 999 damage.
        if (gameObject != null && gameObject.ID == 116 && isHuman) {
            damage = 999;
        }

        // The final loss is scaled by damageTakenMultiplier; for example, 10 damage at 1.5 removes
        // 15 HP.
        float remainingHP = currentHP - damage * damageTakenMultiplier;
        currentHP = remainingHP;

        if (remainingHP > 0) {
            if (isHuman) {
                if (gameObject != null) {
                    // A human that cannot attack the player only bleeds; a human still able to
                    // attack that is hit by a bullet holds its death pose. Any other surviving hit
                    // on a human changes nothing here.
                    if (!canAttackPlayer()) {
                        spawnBloodVFX(gameObject);
                        return;
                    }
                    if (gameObject.isBullet) {
                        holdDeathPose();
                        return;
                    }
                }
            } else if (canTakeDamage) {
                playHitReaction(gameObject);
                return;
            }
        } else if (remainingHP <= 0) {
            // Order on death: a possible headshot bonus first, then either the explode-and-remove
            // path or blood followed by handleDeath.
            awardKillBonus(gameObject);

            if (explodeOnDie) {
                explodeOnDeath(gameObject);
                return;
            }
            if (isHuman && gameObject != null) {
                spawnBloodVFX(gameObject);
            }
            handleDeath(gameObject);
        }
    }

    /**
     * Applies the collider's own damage with no attacker, so death takes the null-attacker path in
     * handleDeath. Humans already in state 13 or 11 are immune, and shock colliders then queue
     * state 13, overriding any state the death queued.
     */
    public final void takeDamageFromCollider(CollisionPoly poly, float amount) {
        if (!isHuman) {
            GameError.showError("takeDamageFromCollider should only be called for human Enemies !!!");
        }
        int stateId = currentState.stateId;
        if (stateId != 13 && stateId != 11) {
            takeDamage(null, poly.damage);
            if (poly.isShock) {
                requestState(13);
            }
        }
    }

    public final void initSkeletonHooks() {
    }

    public void updateTintFlash() {
        // Called every update; besides ending the tint flash, it also drives the hit-attachment
        // timer.
        if (stunTimer.advance(deltaTime)) {
            stunTimer.stop();
            tintColor.set(1.0f, 1.0f, 1.0f, 1.0f);
        }
        updateShootTimer();
    }

    public final void playAttackSound() {
        // A random index picks one of three small, three fat or two big sounds; sizeType -1 plays
        // nothing.
        if (sizeType == 3) {
            int index = PlatformService.randomIntBelow(3);

            if (index == 0) {
                SoundManager.playSoundVolume(376, 1.0f, false);
                return;
            } else if (index == 1) {
                SoundManager.playSoundVolume(377, 1.0f, false);
                return;
            } else if (index == 2) {
                SoundManager.playSoundVolume(378, 1.0f, false);
                return;
            }
        } else if (sizeType == 1) {
            int index = PlatformService.randomIntBelow(3);

            if (index == 0) {
                SoundManager.playSoundVolume(373, 1.0f, false);
                return;
            } else if (index == 1) {
                SoundManager.playSoundVolume(374, 1.0f, false);
                return;
            } else if (index == 2) {
                SoundManager.playSoundVolume(375, 1.0f, false);
                return;
            }
        } else if (sizeType == 2) {
            int index = PlatformService.randomIntBelow(2);

            if (index == 0) {
                SoundManager.playSoundVolume(371, 1.0f, false);
                return;
            } else if (index == 1) {
                SoundManager.playSoundVolume(372, 1.0f, false);
                return;
            }
        }
    }

    /**
     * Per-frame update for jump/roll entries. States 12, 13 and the death state set entryState to
     * 3 and return, so later frames use the normal update path.
     */
    public final void updateHumanGrounded() {
        int stateId = currentState.stateId;
        if (stateId == 12 || stateId == 13 || stateId == deathState) {
            entryState = 3;
            return;
        }
        if (currentHP > 0) {
            // On the ground the landing animation starts once; in the air, EnemyUtils turns the
            // enemy at walls.
            if (isOnGround) {
                playJumpAnimIfNeeded();
            } else {
                EnemyUtils.turnAroundAtWall(this);
            }
            Entity player = ViewGameplay.player;
            if (player != null && velocity.y > 0) {
                // While falling, the draw order is the player's integer part with the UID as the
                // fraction; a player at 12.7 and UID 45 gives 12.45.
                drawOrder = Float.parseFloat((int) player.drawOrder + "." + UID);
            }
        } else if (currentHP <= 0 && (isOnGround || !Utility.overlapsRect(enemy, PolygonMap.paintRect))) {
            restartDeathTimer();

            if (fireBurn.active) {
                fireBurn.restartAnimations();
            }
        }
        EnemyUtils.updateFallingAndLanding(this);
        animation.skeleton.skeleton.setFlipX(facingDirection == -1);
        updateTargetAngle();
        animation.advance();
        collision.updateBounds();
    }

    /**
     * Stops horizontal motion and plays deathAnim, used when a surviving human is hit by a bullet.
     */
    public final void holdDeathPose() {
        velocity.x = 0;
        animation.play(deathAnim, true, 1);
    }

    /**
     * Per-frame update while riding a parachute (parent ID 111). A living rider faces the player,
     * follows its path and shoots if human. It lands once it, or the object its parachute carries,
     * is on the ground.
     */
    public final void updateParachuteChild() {
        if (currentHP > 0) {
            faceTowardPlayer();
            if (pathWay != null) {
                followPathWay();
            }
            if (isHuman) {
                updateShooting();
            }
        }
        if (isOnGround) {
            landFromParachute();
        } else {
            Entity carrier = parent.gameObject;
            if (carrier != null && carrier.isOnGround) {
                landFromParachute();
            }
        }

        EnemyUtils.updateGroundSnap(enemy);
        animation.skeleton.skeleton.setFlipX(facingDirection == -1);
        animation.advance();
        collision.updateBounds();
    }

    /**
     * Requires currentState to be non-null and newStateID to be present in stateMap; requestState
     * checks the second condition.
     */
    public void changeState(int newStateID) {
        previousState = currentState;
        previousState.exit();

        currentState = (EnemyState) stateMap.get(newStateID);
        currentState.enter();
    }

    public void explodeOnDeath(Entity gameObject) {
        // The enemy is always marked for removal, but the explosion only appears when it is inside
        // the paint rect.
        setRemove(true);
        if (Utility.overlapsRect(this, PolygonMap.paintRect)) {
            VFX.createVFX(VFX.IN_AIR_EXPLOSION, position.x, position.y, 1, this);
        }
    }

    /**
     * Per-frame update for jump/roll children sitting on a carrier. Once spawnTimer elapses on a
     * land level, the child breaks off and reinitState starts its jump.
     */
    public final void updateDetachedChild() {
        if (spawnTimer.advance(deltaTime) && LevelInfo.isLandLevel()) {
            breakFromParent();
            reinitState();
        }
        faceTowardPlayer();
        animation.skeleton.skeleton.setFlipX(facingDirection == -1);
        animation.advance();
    }

    public final void updateDeceleration() {
        if (isDecelerating) {
            velocity.x = Utility.lerpToZero(velocity.x, decelerationRate);
        }

        // Also clears the flag whenever x speed is already zero, even if no deceleration was
        // running.
        if (velocity.x == 0) {
            isDecelerating = false;
        }
    }

    /**
     * In range, the attack animation starts unless it is already playing, and the aim is clamped
     * into the sector. Out of range, the aim returns to straight ahead and an attack is queued for
     * the next stand animation.
     */
    public final void updateShooting() {
        if (isPlayerInShootRange()) {
            playAttackAnimIfIdle();
            if (enemy.aimBone != null) {
                enemy.targetAngle = enemy.shootRange.clampAngle(enemy.getAimAngle());
            }
            return;
        }
        enemy.updateTargetAngle();
        pendingAttack = true;
    }

    /**
     * Only a type 1 bullet that targeted this very enemy counts as a headshot; it shows the kill
     * text, plays the sound and bursts 2 coins.
     */
    public final void awardKillBonus(Entity attacker) {
        if (attacker != null) {
            Bullet bullet = attacker.bullet;
            if (bullet != null && bullet.type == 1) {
                BulletData data = bullet.bulletData;
                if (data.isTargetedBullet && data.targetEntity.UID == UID) {
                    EnemyKillText.spawn(this, EnemyKillText.headShotId, 3);
                    SoundManager.playSimple(162, false);
                    Coin.spawnCoinBurst(this.gameObject, 2);
                }
            }
        }
    }

    public final void readDeathOptions(EntityMapInfo entityMapInfo) {
        killBulletsOnDie = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("killBulletsOnDie", "false"));
        playerDanceOnDie = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("playerDanceOnDie", "false"));
        if (playerDanceOnDie) {
            killBulletsOnDie = true;
        }
    }

    /**
     * powerUpTimer exists only when the map gave a powerUpList.
     */
    public final void updatePowerUpTimer() {
        if (powerUpTimer != null && powerUpTimer.advance(deltaTime)) {
            spawnFlyingPowerUp((String) powerUpPool.acquire());
        }
    }

    /**
     * Runs first in update, so a state requested during one frame takes effect at the start of the
     * next.
     */
    public void applyPendingState() {
        if (pendingState != -999) {
            changeState(pendingState);
            pendingState = -999;
        }
    }

    public final void readShakeOption(EntityMapInfo entityMapInfo) {
        // The mere presence of the key enables shaking, whatever its value, even "false".
        if (entityMapInfo.attributes.get("shakeCamera") != null) {
            shakeCamera = true;
        }
    }

    public void updateShootTimer() {
        if (shootTimer.advance(deltaTime)) {
            clearAttachments();
            shootTimer.stop();
        }
    }

    /**
     * "small" is tested before "big" and "fat", so a name such as "smallFatGuy" gets sizeType 3.
     */
    public final void setSizeFromName() {
        if (name != null) {
            if (name.toLowerCase().contains("small")) {
                sizeType = 3;
            } else if (name.toLowerCase().contains("big")) {
                sizeType = 2;
            } else if (name.toLowerCase().contains("fat")) {
                sizeType = 1;
            }
        }
    }

    public boolean isPlayerInShootRange() {
        // Facing anything but right tests the mirrored sector; ViewGameplay.player must be
        // non-null.
        return shootRange.isInside(ViewGameplay.player.position.x, ViewGameplay.player.position.y, facingDirection != 1);
    }

    /**
     * Values are compared case-sensitively: "jump" gives 1, "roll" gives 2 and any other value
     * gives 3. A missing key leaves entryState unchanged.
     */
    public void readEntryState(EntityMapInfo entityMapInfo) {
        if (entityMapInfo.attributes.get("entryState") != null) {
            if ((entityMapInfo.attributes.get("entryState")).equals("jump")) {
                entryState = 1;
            } else if ((entityMapInfo.attributes.get("entryState")).equals("roll")) {
                entryState = 2;
            } else {
                entryState = 3;
            }
        }
    }

    public final boolean hasHighHealth() {
        return !isLowHealth();
    }

    public void readPlayerRide(EntityMapInfo entityMapInfo) {
        if (entityMapInfo.attributes.get("playerRide") != null) {
            canPlayerRide = true;
            // Integer.parseInt throws NumberFormatException for non-numeric values.
            rideEntityId = Integer.parseInt((entityMapInfo.attributes.get("playerRide")).toLowerCase());
        }
        if (entityMapInfo.attributes.get("directPlayerRide") != null) {
            directPlayerRide = true;
            rideEntityId = Integer.parseInt((entityMapInfo.attributes.get("directPlayerRide")).toLowerCase());
        }
    }

    /**
     * Restarts the delay timers of children that enter by jump or roll, so they leave the carrier
     * again.
     */
    public void resetSpawnTimers() {
        if (childrenList != null) {
            for (int i = 0; i < childrenList.count(); i++) {
                Enemy child = (Enemy) childrenList.get(i);

                if (child.isJumpOrRollEntry()) {
                    child.spawnTimer.play();
                }
            }
        }
    }

    /**
     * A map value for isRandomSpawn overrides the config default. spawnWithParachute always forces
     * it off, even when config is null.
     */
    public final void readSpawnOptions(ConfigrationAttributes config) {
        if (config != null) {
            isRandomSpawn = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("isRandomSpawn", "" + config.isRandomSpawn));
        }
        if (Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("spawnWithParachute", "false"))) {
            isRandomSpawn = false;
        }
    }

    /**
     * Sends event 607 to the wave once, then drops the reference so later calls do nothing.
     */
    public final void removeFromWave() {
        Wave wave = parentWave;
        if (wave != null) {
            wave.onExternalEvent(607, wave);
            parentWave = null;
        }
    }

    /**
     * powerUpInterval defaults to 15 s and the timer starts at once. With powerUpRangeX "0.2-0.8",
     * drops appear between 20% and 80% of the view width. Without it, power-ups fly across at
     * powerUpFlySpeed, which defaults to 5.
     */
    public void readPowerUps(EntityMapInfo entityMapInfo) {
        if (entityMapInfo.attributes.containsKey("givePowerUp")) {
            givesPowerUp = true;
        }
        if (entityMapInfo.attributes.containsKey("powerUpList")) {
            powerUpPool = new NumberPool<String>(Utility.splitString(entityMapInfo.attributes.get("powerUpList"), ","));

            float powerUpInterval = Float.parseFloat(entityMapInfo.attributes.getOrDefault("powerUpInterval", "15"));
            powerUpTimer = new Timer(powerUpInterval);
            powerUpTimer.play();

            if (entityMapInfo.attributes.containsKey("powerUpRangeX")) {
                String[] split = (entityMapInfo.attributes.get("powerUpRangeX")).split("-");
                powerUpRangeX = new float[]{Float.parseFloat(split[0]), Float.parseFloat(split[1])};
            } else {
                powerUpRangeY = new float[]{0.2f, 0.3f};
                powerUpFlySpeed = Float.parseFloat(entityMapInfo.attributes.getOrDefault("powerUpFlySpeed", "5"));
            }
            moveInScreen = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("moveInScreen", "false"));
        }
    }

    /**
     * Once the death flicker's elapsed frames pass half of its duration, the wave is notified with
     * event 607 and detached, so this fires once.
     */
    public final void checkWaveTimeout() {
        if (parentWave != null) {
            if (flickerTimer != null && flickerTimer.isRunning() && flickerTimer.getElapsedFrames() > flickerTimer.getDuration() / 2.0f) {
                onExternalEvent(607, enemy);
                parentWave = null;
            }
        }
    }

    /**
     * Requires a Parachute parent. The parachute's carried object is marked grounded, the deploy
     * animation plays, the rider breaks free and children are cleared, then dieState is queued.
     */
    public void landFromParachute() {
        if (parent.gameObject != null) {
            parent.gameObject.isOnGround = true;
        }
        Parachute parachute = (Parachute) parent;
        parachute.playDeployAnimation();
        breakFromParent();
        parent.removeAllChildren();
        requestState(dieState);
    }

    public final void drawScorePopup(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        if (!scorePopupTimer.isRunning()) {
            return;
        }

        int tint;
        float targetScale;
        // Values above 2 give r=0 and b=0 with g=255 (green) at scale 1.8; others are white at
        // scale 1.5.
        if (scorePopupValue > 2) {
            tint = 0;
            targetScale = 1.8f;
        } else {
            tint = 255;
            targetScale = 1.5f;
        }

        // Eases 40% of the way per frame; from 0 toward 1.8 the scale goes 0.72, 1.152, 1.411 and
        // so on.
        scorePopupScale = Utility.lerp(scorePopupScale, targetScale, 0.4f);

        // For a value of 1.5 the text reads "+1.5s".
        String str = "+" + scorePopupText + "s";

        float width = HUDManager.font.measureWidth(str);
        float height = HUDManager.font.getLineHeight();

        // Text rises 0.2 units per frame and stays centred on the popup point at its current
        // scale.
        scorePopupPos.y -= 0.2f;
        HUDManager.font.drawTinted(str, polygonSpriteBatch, (scorePopupPos.x - cameraPoint.x) - (width * scorePopupScale / 2), scorePopupPos.y - cameraPoint.y - (height * scorePopupScale / 2), tint, 255, tint, 255, scorePopupScale);
    }

    public void checkForCleanup() {
        // Once the death flicker timer elapses, the enemy is marked for removal.
        if (flickerTimer != null && flickerTimer.advance(deltaTime)) {
            setRemove(true);
        }
    }

    /**
     * Animation completion handler for parachute riders. Attack animations chain 1, 2 (looped
     * attackloop times), 3, then attack again or stand. When a stand ends, the attack restarts if
     * not already running.
     */
    public final void onParachuteAnimComplete(int i) {
        if (currentHP <= 0) {
            restartDeathTimer();
        } else if (i == attackAnim1) {
            animation.play(attackAnim2, false, attackloop);
        } else if (i == attackAnim2) {
            animation.play(attackAnim3, false, 1);
        } else if (i == attackAnim3) {
            playAttackOrIdle();
        }

        if (i == standAnim) {
            playAttackAnimIfIdle();
            return;
        }
        if (isInShootAnim()) {
            playAttackOrIdle();
        }
    }

    public void removeIfOffScreen() {
        // Only off-screen time advances waveTimer, so removal comes after 10 off-screen seconds.
        // Parent ID 8999 and enemies with a spawn effect are exempt. A parachute parent (ID 111)
        // is removed too.
        if (!Utility.overlapsRect(enemy, PolygonMap.paintRect) && waveTimer.advance(deltaTime)) {
            if (parent.ID != 8999 && spawnEffect == null) {
                currentHP = 0;
                if (parent.ID == 111) {
                    parent.setRemove(true);
                }
                Debug.logInfo("Removing Enemy (Out Of Screen): " + name);
                setRemove(true);
                if (fireBurn != null && fireBurn.active) {
                    fireBurn.restartAnimations();
                }
            }
        }
    }

    public void onCustomAnimEvent(int i, float f, String str) {
    }

    public void updateAim() {
        // Reads the bone's world angle, moves part of the way toward targetAngle, and adds the
        // difference to the local rotation. The sign flips when the skeleton is mirrored, because
        // local rotation then turns the other way.
        currentAngle = Utility.normalizeAngle(-aimBone.getWorldRotationX());
        float desiredAngle = Utility.lerpAngle(currentAngle, targetAngle, 0.1f);
        float deltaAngle = Utility.normalizeAngle(desiredAngle - currentAngle);
        deltaAngle *= (animation.skeleton.skeleton.getFlipX()) ? -1 : 1;
        aimBone.setRotation(aimBone.getRotation() + deltaAngle);
    }

    public final void onParachuteEvent(int i) {
        // Event 10 in a parachute rider's animation triggers the attack hook.
        if (i == 10) {
            onAttackEvent();
        }
    }

    public void updateTargetAngle() {
        targetAngle = (facingDirection == 1) ? 0 : 180;
    }

    public void onAnimStateComplete(int i) {
    }

    /**
     * Name keywords are tested in the order bazooka, chaser, heavy, pistol, shield; anything else
     * plays defaultAnim. The ids come from loadAttackAnims.
     */
    public final void playTypeAnimation() {
        if (name.toLowerCase().contains("bazooka")) {
            animation.play(bazookaAnim, false, 1);
            return;
        }
        if (name.toLowerCase().contains("chaser")) {
            animation.play(chaserAnim, false, 1);
            return;
        }
        if (name.toLowerCase().contains("heavy")) {
            animation.play(heavyAnim, false, 1);
            return;
        }
        if (name.toLowerCase().contains("pistol")) {
            animation.play(pistolAnim, false, 1);
            return;
        }
        if (name.toLowerCase().contains("shield")) {
            animation.play(shieldAnim, false, 1);
            return;
        }
        animation.play(defaultAnim, false, 1);
    }

    @Override
    public void _deallocateClass() {
        if (deallocating) {
            return;
        }
        deallocating = true;

        if (knockbackVelocity != null) {
            knockbackVelocity.dispose();
        }
        knockbackVelocity = null;

        if (flickerTimer != null) {
            flickerTimer.dispose();
        }
        flickerTimer = null;

        aimBone = null;
        headBone = null;

        if (spawnEffect != null) {
            spawnEffect._deallocateClass();
        }
        spawnEffect = null;

        if (bulletData != null) {
            bulletData.deallocate();
        }
        bulletData = null;

        if (masterEnemy != null) {
            masterEnemy._deallocateClass();
        }
        masterEnemy = null;

        shootRange = null;
        patrolRange = null;

        if (stunTimer != null) {
            stunTimer.dispose();
        }
        stunTimer = null;

        flashColor = null;

        if (currentState != null) {
            currentState.deallocateState();
        }
        currentState = null;

        if (previousState != null) {
            previousState.deallocateState();
        }
        previousState = null;

        if (stateMap != null) {
            // Each state is deallocated before the map is cleared.
            Iterator keys = stateMap.keyIterator();
            while (keys.moveNext()) {
                if (stateMap.get((Integer) keys.getCurrent()) != null) {
                    ((EnemyState) stateMap.get((Integer) keys.getCurrent())).deallocateState();
                }
            }
            stateMap.clear();
        }
        stateMap = null;

        spawnStatePool = null;

        if (attackCooldownTimer != null) {
            attackCooldownTimer.dispose();
        }
        attackCooldownTimer = null;

        spawnBone = null;
        wingBone = null;

        if (waveTimer != null) {
            waveTimer.dispose();
        }
        waveTimer = null;

        weaponBone = null;

        if (fireBurn != null) {
            fireBurn._deallocateClass();
        }
        fireBurn = null;

        if (dieExplosions != null) {
            dieExplosions.deallocate();
        }
        dieExplosions = null;

        if (explosionFrame != null) {
            explosionFrame._deallocateClass();
        }
        explosionFrame = null;

        if (cachedVelocity != null) {
            cachedVelocity.dispose();
        }
        cachedVelocity = null;

        if (spawnTimer != null) {
            spawnTimer.dispose();
        }
        spawnTimer = null;

        if (collectedEntities != null) {
            for (int i = 0; i < collectedEntities.count(); i++) {
                if (collectedEntities.get(i) != null) {
                    ((Entity) collectedEntities.get(i))._deallocateClass();
                }
            }
            collectedEntities.clear();
        }
        collectedEntities = null;

        launcherBone = null;
        deallocating = false;
    }

    /**
     * Leaves direction unchanged when there is no player or the player is busy. An equal x counts
     * as the player being on the left.
     */
    public void faceTowardPlayer() {
        if (ViewGameplay.player != null && !ViewGameplay.player.isStateBusy()) {
            if (ViewGameplay.player.position.x > position.x) {
                movingDirection = 1;
                facingDirection = 1;
                return;
            }
            movingDirection = -1;
            facingDirection = -1;
        }
    }

    /**
     * Each weapon type has its own jump animation id, used by playTypeAnimation.
     */
    public final void loadAttackAnims() {
        bazookaAnim = Constants.HUMAN_JUMP.bazookaJump;
        chaserAnim = Constants.HUMAN_JUMP.chaserJump;
        heavyAnim = Constants.HUMAN_JUMP.heavyJump;
        pistolAnim = Constants.HUMAN_JUMP.pistolJump;
        shieldAnim = Constants.HUMAN_JUMP.shieldJump;
    }

    @Override
    public void animationEvent(int gotEventIndex, float gotEventTime, String gotEventName) {
        if (currentHP <= 0) {
            if (gotEventIndex == 40) {
                ArrayList list = PolygonMap.getInstance().getNearbyGameObjects();
                for (int i = 0; i < list.count(); i++) {
                    ((GameObject) list.get(i)).onExternalEvent(12, this);
                }
            }

            if (gotEventIndex == 50) {
                collectedEntities.clear();
                PolygonMap.getInstance().collectBullets(collectedEntities);
                for (int i = 0; i < collectedEntities.count(); i++) {
                    ((Entity) collectedEntities.get(i)).onExternalEvent(611, this);
                }

                ArrayList list = PolygonMap.getInstance().getNearbyGameObjects();
                for (int i = 0; i < list.count(); i++) {
                    ((GameObject) list.get(i)).onExternalEvent(618, this);
                }
            }

            if (gotEventIndex == 60) {
                dieExplosions.restart();
            }

            if (gotEventIndex == 70 && Utility.overlapsRect(this, PolygonMap.paintRect)) {
                dieExplosions.stopTimer();
                dieExplosions.spawnAtBones();
            }

            // Events 48 and 49 share the limit of two explosions at launcherBone.
            if (explosionCount < 2) {
                if (gotEventIndex == 49) {
                    explosionCount++;
                    VFX.createVFX(VFX.LAUNCHER_EXPLOSION, launcherBone, false, 1, this);
                }

                if (gotEventIndex == 48) {
                    explosionCount++;
                    VFX.createVFX(VFX.IN_AIR_EXPLOSION, launcherBone, false, 1, this);
                }
            }
        }

        if (parent.ID == 111) {
            onParachuteEvent(gotEventIndex);
        }
        if (gotEventIndex == 55 && playerDanceOnDie) {
            ViewGameplay.player.onExternalEvent(612, this);
        }
        // event 44 is the shoot sound cue of human enemies
        if (gotEventIndex == 44 && isHuman) {
            playAttackSound();
        }

        onCustomAnimEvent(gotEventIndex, gotEventTime, gotEventName);
    }

    @Override
    public void animationStateComplete(int i) {
        if (parent.ID == 111) {
            onParachuteAnimComplete(i);
        } else if (i == defaultAnim) {
            playLandAnim();
        } else if (i == jumpAnim) {
            animation.play(idleAnim, false, -1);
            velocity.x = 0;
            entryState = 3;
            enemy.updateTargetAngle();
        } else if (!isJumpOrRollEntry()) {
            onAnimStateComplete(i);
        }

        // Once a stun animation has played, a later death no longer explodes.
        if (i == stunAnim && explodeOnDie) {
            explodeOnDie = false;
        }

        // Independently of the branch above, finishing deathAnim queues dieState.
        if (i == deathAnim) {
            requestState(dieState);
        }
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        // A parachute rider counts as visible by its parachute's bounds.
        if (parent.ID == 111) {
            return parent.areObjectBoundsInsideRect(rect);
        }
        return super.areObjectBoundsInsideRect(rect);
    }

    /**
     * Changes only the moving direction, not the facing, and does nothing while the player is
     * busy.
     */
    public void updateMovingDirection() {
        if (ViewGameplay.player.isStateBusy()) {
            return;
        }
        if (ViewGameplay.player.position.x > position.x) {
            movingDirection = 1;
            return;
        }
        movingDirection = -1;
    }

    public void playAnimAndStop(int i) {
        animation.play(i, false, 1);
        velocity.x = 0;
        velocity.y = 0;
    }

    public void faceTowardPlayerNow() {
        if (ViewGameplay.player != null && !ViewGameplay.player.isStateBusy()) {
            if (ViewGameplay.player.position.x > position.x) {
                movingDirection = 1;
                facingDirection = 1;
                return;
            }
            movingDirection = -1;
            facingDirection = -1;
        }
    }

    public void restartDeathTimer() {
        // Calling again while the timer runs does not restart the flicker.
        if (flickerTimer != null && !flickerTimer.isRunning()) {
            flickerTimer.play();
        }
    }

    @Override
    public void createParachuteObject() {
        super.createParachuteObject();
        startJump();
    }

    /**
     * Linear scan for the bone nearest the object's position. A null argument yields the root
     * bone; an empty list yields null.
     */
    public final Bone findClosestBone(Entity gameObject, ArrayList arrayList) {
        if (gameObject == null || arrayList == null) {
            return animation.skeleton.skeleton.getRootBone();
        }
        Point point = gameObject.position;
        float gameObjectX = point.x;
        float gameObjectY = point.y;

        Iterator iterator = arrayList.iterator();
        // A huge starting distance, so the first bone always replaces it.
        float shortestDistance = 2.1474836E9f;
        Bone nearestBone = null;

        while (iterator.moveNext()) {
            Bone bone = (Bone) iterator.getCurrent();

            float distance = Utility.distance(gameObjectX, gameObjectY, bone.getWorldX(), bone.getWorldY());

            if (distance < shortestDistance) {
                nearestBone = bone;
                shortestDistance = distance;
            }
        }
        return nearestBone;
    }

    /**
     * The x magnitude is kept, and its sign points away from the player; for example, a player on
     * the right gives negative x.
     */
    public void knockbackAndSetState(int i) {
        knockbackVelocity.x = Math.abs(knockbackVelocity.x);
        if (ViewGameplay.player.position.x > position.x) {
            knockbackVelocity.x = -knockbackVelocity.x;
        }
        requestState(i);
    }

    @Override
    public void delayedUpdate() {
    }

    /**
     * Called from onAwake, once. Random spawners not on a parachute first face the player. When
     * randomIntRange(0, 2) returns 1, they are moved past the view edge on the side opposite their
     * current side of the player. Every enemy then reloads its entry animations and starts its
     * jump.
     */
    public final void initOnSpawn() {
        if (isFirstUpdate) {
            if (isRandomSpawn && !enemyNotNormalSpawn && parent.ID != 111) {
                faceTowardPlayer();
                if (PlatformService.randomIntRange(0, 2) == 1) {
                    if (position.x > ViewGameplay.player.position.x) {
                        // animation.getWidth() serves as the offset past the view edge, so the
                        // body starts fully off screen.
                        position.x = CameraController.getViewX() - animation.getWidth();
                    } else {
                        position.x = CameraController.getViewEndX() + animation.getWidth();
                    }
                }
            }
            reinitState();
            isFirstUpdate = false;
        }
    }

    /**
     * Picks the hit state by priority: no attacker gives 11 with a bounce, shock gives 13, IDs 116
     * or 425 give 12, ID 109 gives 14 with knockback, and anything else gives 11 with a knockback
     * from the attacker's velocity.
     */
    public final void applyHitByEntity(Entity gameObject) {
        if (gameObject == null) {
            requestState(11);
            applyBounceKnockback();
            return;
        }

        if (gameObject.doesShockDamage) {
            requestState(13);
            return;
        }

        if (gameObject.ID == 116 || gameObject.ID == 425) {
            requestState(12);
            return;
        }

        // With hitSpeed 3 and the default multiplier of 2, x becomes 6, negated when the attacker
        // is to the right. A vertical kick is set only when the attacker's y exceeds bottom.
        if (gameObject.ID == 109) {
            knockbackVelocity.x = hitSpeed * knockbackMultiplier;

            if (gameObject.position.x > position.x) {
                knockbackVelocity.x = -knockbackVelocity.x;
            }

            if (gameObject.position.y > bottom) {
                knockbackVelocity.y = fallSpeedScale * knockbackMultiplier;
            }
            requestState(14);
            return;
        }

        requestState(11);
        applyKnockbackFrom(gameObject);
    }

    /**
     * Runs once, on the first update. In order of precedence: wave members start waveTimer,
     * parachute spawners create their parachute, and existing parachute parents (ID 111) are
     * placed just behind the rider in z and draw order.
     */
    public void initFirstFrame() {
        if (!needsSetup) {
            return;
        }

        if (entityMapInfo.attributes.containsKey("parentWave")) {
            waveTimer.play();
        } else if (Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("spawnWithParachute", "false"))) {
            createParachuteObject();
        } else if (parent.ID == 111) {
            parent.position.setXYZ(position.x, position.y, position.z - 1.0f);
            parent.drawOrder = drawOrder - 1.0f;
        }

        // Children of carrier vehicles (and ID 34) are placed on the carrier's top edge. Each gets
        // a random x offset of -4..4 tenths of the carrier's animation.getWidth().
        if ((Constants.isCarrierVehicle(ID) || ID == 34) && childrenList != null) {
            for (int i = 0; i < childrenList.count(); i++) {
                Enemy child = (Enemy) childrenList.get(i);
                child.position.y = top - child.collision.getHeight() / 2.0f;
                // For example, a carrier 200 wide places each child at x offsets that are
                // multiples of 20.
                child.position.x = position.x + animation.getWidth() * 0.1f * PlatformService.randomIntRange(-4, 4);
                // Jump/roll children idle on the carrier until their 1 to 5 second spawnTimer lets
                // them jump.
                if (isJumpOrRollEnemy(child)) {
                    child.animation.play(child.idleAnim, false, -1);
                    child.spawnTimer = new Timer(PlatformService.randomFloatRange(1.0f, 5.0f));
                }
            }
        }

        faceTowardPlayer();

        needsSetup = false;
    }

    /**
     * Chooses the death state. Nothing happens while a stun animation plays, and non-humans simply
     * go to deathState. Human parachute riders are detached and flung with x 8 in the moving
     * direction and y -10, their state chosen by the attacker. Shielded humans other than ID 94
     * use 6 or 132, or 13 for shock. Other humans use applyHitByEntity.
     */
    public void handleDeath(Entity gameObject) {
        if (isInStunAnim()) {
            return;
        }

        if (!isHuman) {
            requestState(deathState);
            return;
        }

        if (parent.ID == 111) {
            Parachute parachute = (Parachute) parent;
            parachute.playDeployAnimation();
            breakFromParent();

            if (gameObject != null && gameObject.doesShockDamage) {
                requestState(13);
            } else if (gameObject != null && (gameObject.ID == 116 || gameObject.ID == 425)) {
                requestState(12);
            } else if (stateMap.get(deathState) == null) {
                requestState(11);
            } else {
                requestState(deathState);
            }

            velocity.x = movingDirection * 8;
            velocity.y = -10;
            currentHP = 0;
            return;
        }

        if (isShielded && ID != 94) {
            if (deathState == 6) {
                if (gameObject != null && gameObject.doesShockDamage) {
                    requestState(13);
                    return;
                }
                requestState(6);
                return;
            }
            if (gameObject != null && gameObject.doesShockDamage) {
                requestState(13);
                return;
            }
            requestState(132);
            return;
        }
        applyHitByEntity(gameObject);
    }

    public void followPathWay() {
        // The path returns a direction that replaces velocity, scaled here by movementSpeed and
        // deltaTime.
        velocity = pathWay.getNextPoint(position, velocity, movementSpeed, pathType);
        position.x += velocity.x * movementSpeed * deltaTime;
        position.y += velocity.y * movementSpeed * deltaTime;
    }

    /**
     * Reloads the entry animations for the current entryState, then starts the jump.
     */
    public final void reinitState() {
        loadStateAnims();
        startJump();
    }

    public float getAimAngle() {
        // The result feeds shootRange.clampAngle in updateShooting.
        return EnemyUtils.getBoneDistance(enemy, enemy.aimBone);
    }

    public void setAnimMixes() {
        // Very short 0.02 s blends between idle, fall, land and walk.
        animation.skeleton.setMixByIds(idleAnim, fallAnim, 0.02f);
        animation.skeleton.setMixByIds(landAnim, idleAnim, 0.02f);
        animation.skeleton.setMixByIds(walkAnim2, fallAnim, 0.02f);
        animation.skeleton.setMixByIds(landAnim, walkAnim2, 0.02f);
    }

    /**
     * Parachute riders just play their stand animation, using idle when standAnim is still 0.
     * Jump/roll entries leave the ground at (jumpSpeedX, -jumpSpeedY). The type-specific animation
     * is played and advanced once before defaultAnim plays.
     */
    public void startJump() {
        if (parent.ID == 111) {
            if (standAnim == 0) {
                standAnim = idleAnim;
            }
            animation.play(standAnim, false, -1);
            return;
        }

        if (isJumpOrRollEntry()) {
            isOnGround = false;

            velocity.x = jumpSpeedX;
            velocity.y = -jumpSpeedY;

            // A skeleton without "rollJumpStart" cannot roll, so it falls back to the jump
            // animations.
            if (animation.skeleton.skeleton.getData().findAnimation("rollJumpStart") == null) {
                loadJumpAnims();
            }

            playTypeAnimation();
            animation.advance();
            animation.play(defaultAnim, false, 1);
        }
    }

    /**
     * Base value is maxHP times scoreMultiplier. Attackers with IDs 337, 115 or 312 guarantee a
     * minimum of 5 for bosses and mini-bosses, 0.5 for humans and 1 otherwise. For example, maxHP
     * 10 at 0.02 gives 0.2, raised to 0.5 for a human.
     */
    public final float getScoreValue(Entity gameObject) {
        float scoreValue = maxHP * scoreMultiplier;

        if (gameObject != null && (gameObject.ID == 337 || gameObject.ID == 115 || gameObject.ID == 312)) {
            if (Constants.isBoss(ID) || Constants.isMiniBoss(ID)) {
                if (scoreValue < 5) {
                    return 5;
                }
            } else if (isHuman) {
                if (scoreValue < 0.5f) {
                    return 0.5f;
                }
            } else {
                if (scoreValue < 1) {
                    return 1;
                }
            }
        }
        return scoreValue;
    }

    public void setJetpackAttachments() {
        animation.skeleton.skeleton.setAttachment("jetpack", "jetpack");
        animation.skeleton.skeleton.setAttachment("jetpack2", "jetpack");
        animation.skeleton.skeleton.setAttachment("jetMuzzle", "jetMuzzle");
        animation.skeleton.skeleton.setAttachment("jetMuzzle2", "jetMuzzle");
    }

    /**
     * Drops a random, box-less power-up at this enemy's position that removes itself on a timer.
     * update calls this once the enemy is marked for removal, if givesPowerUp is set.
     */
    public final void spawnPowerUp() {
        EntityMapInfo entityMapInfo = new EntityMapInfo();
        Point position = this.position;
        float[] zeroFloats = new float[3], oneFloats = new float[]{1, 1, 1}, colorFloats = new float[]{1, 1, 1, 1};
        DictionaryKeyValue<String, String> attributes = new DictionaryKeyValue<>();
        entityMapInfo.set("PowerUps", new float[]{position.x, position.y, this.position.z}, zeroFloats, oneFloats, colorFloats, attributes);
        entityMapInfo.attributes.put("hasBox", "false");
        entityMapInfo.attributes.put("isRandom", "true");
        entityMapInfo.attributes.put("removeOnTimer", "true");
        PowerUps energy = new PowerUps(entityMapInfo);
        EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), energy, entityMapInfo.name, attributes);
    }

    public final void loadJumpAnims() {
        defaultAnim = Constants.HUMAN_JUMP.jumpStart;
        jumpFallAnim = Constants.HUMAN_JUMP.jumpFall;
        jumpAnim = Constants.HUMAN_JUMP.jumpLand;
    }

    /**
     * Creates the named power-up in one of two ways. With powerUpRangeX it drops from the paint
     * rect's top at a random x in that fraction of the view; view x 0, width 1000 and range 0.2 to
     * 0.8 give 200 to 800. Otherwise it flies in from the left edge for a positive speed, or the
     * right edge for a non-positive one, at 20% to 30% of the view height. Its z is 20 above the
     * player's draw order.
     */
    public final void spawnFlyingPowerUp(String name) {
        EntityMapInfo entityMapInfo = new EntityMapInfo();
        entityMapInfo.reset();
        entityMapInfo.name = name;

        entityMapInfo.attributes.put("removeOnTimer", "true");
        entityMapInfo.attributes.put("moveInScreen", "" + moveInScreen);
        if (powerUpRangeX != null) {
            entityMapInfo.position = new float[]{
                    PlatformService.randomFloatRange(CameraController.getViewX() + powerUpRangeX[0] * CameraController.getViewWidth(),
                            CameraController.getViewX() + powerUpRangeX[1] * CameraController.getViewWidth()),
                    PolygonMap.paintRect.getTop(),
                    ViewGameplay.player.drawOrder + 20.0f
            };
        } else {
            entityMapInfo.attributes.put("isFlying", "true");
            entityMapInfo.attributes.put("flySpeed", "" + powerUpFlySpeed);
            entityMapInfo.position = new float[]{
                    powerUpFlySpeed > 0 ? PolygonMap.paintRect.getLeft() : PolygonMap.paintRect.getRight(),
                    PlatformService.randomFloatRange(CameraController.getViewY() + powerUpRangeY[0] * CameraController.getViewHeight(),
                            CameraController.getViewY() + powerUpRangeY[1] * CameraController.getViewHeight()),
                    ViewGameplay.player.drawOrder + 20.0f
            };
        }
        PowerUps energy = new PowerUps(entityMapInfo);
        EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), energy, entityMapInfo.name, entityMapInfo.attributes);
    }

    public final void playLandAnim() {
        // Called when the jump start ends, to hold the falling pose until landing.
        animation.play(jumpFallAnim, false, -1);
    }

    public boolean isParentFlagged() {
        if (parent != null) {
            if (parent.enemy != null && parent.enemy.hasParachuteChild) {
                return true;
            }
        }
        return false;
    }

    /**
     * Avoids restarting the landing animation on every grounded frame.
     */
    public final void playJumpAnimIfNeeded() {
        if (animation.animationId != jumpAnim) {
            animation.play(jumpAnim, false, 1);
        }
    }

    /**
     * Called by the constructor and by reinitState. Entries that are neither jump nor roll keep
     * the current jump-animation fields.
     */
    public final void loadStateAnims() {
        loadAttackAnims();

        if (entryState == 2) {
            loadRollAnims();
        } else if (entryState == 1) {
            loadJumpAnims();
        }
    }

    /**
     * Sets 0.2 s blends between landing, idle and walk. setAnimMix ignores non-humans and reports
     * zero ids instead of mixing them.
     */
    public final void setJumpMixes() {
        if (animation.skeleton.skeleton.getData().findAnimation("rollJumpStart") == null) {
            loadJumpAnims();
        }
        setAnimMix(jumpAnim, idleAnim, 0.2f);
        setAnimMix(jumpAnim, walkAnim2, 0.2f);
        setAnimMix(idleAnim, walkAnim2, 0.2f);
        setAnimMix(walkAnim2, idleAnim, 0.2f);
    }

    /**
     * Second stage of setup, after the constructor, for values that need config or a loaded
     * skeleton.
     */
    public void initFromAttributes(ConfigrationAttributes config) {
        readSpawnOptions(config);

        // The map's rangeAngle is the half-angle and is doubled for storage. The default "45"
        // gives 90, so the sector spans +45 to -45 degrees.
        float rArAd = Float.parseFloat(entityMapInfo.attributes.getOrDefault("rangeAngle", "" + (rangeAngle / 2f))) * 2f;
        rangeAngle = rArAd;
        shootRange = new Range(range, rArAd / 2f, -rArAd / 2f, this);

        cacheWeaponBone();

        initDeathEffects(config);

        // Swimming enemies skip the jump blend setup.
        if (!enemy.name.toLowerCase().contains("swimming")) {
            setJumpMixes();
        }
        if (canPlayerRide) {
            launcherBone = animation.skeleton.skeleton.findBone("launcherExplosion");
        }

        scoreMultiplier = Float.parseFloat(entityMapInfo.attributes.getOrDefault("timeConversionMultiplier", "0"));
    }

    /**
     * An id of 0 is treated as a missing animation, and a 2000 ms toast is shown instead of
     * mixing.
     */
    public void setAnimMix(int state_A, int state_B, float duration) {
        if (!isHuman) {
            return;
        }
        if (state_A != 0 && state_B != 0) {
            animation.skeleton.setMixByIds(state_A, state_B, duration);
            return;
        }
        DebugScreenDisplay.showToast("Animation state not found for enemy mixing " + name, 2000);
    }

    @Override
    public void onAwake() {
        initOnSpawn();
    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        if (gameObject.ID == 100 && isHuman && ViewGameplay.player.isLocked() && !isInStunAnim()) {
            if (isShielded) {
                if (deathState == 6) {
                    requestState(6);
                } else {
                    requestState(132);
                }
            } else {
                if (parent.ID == 111) {
                    Parachute parachute = (Parachute) parent;
                    parachute.playDeployAnimation();
                    breakFromParent();
                }
                knockbackAndSetState(14);
                velocity.x = gameObject.movingDirection * 6;
                velocity.y = -8;
                // HP is zeroed directly, so takeDamage's wave, score and collision-layer steps do
                // not run for this kill.
                currentHP = 0;
            }
            return false;
        }
        if (gameObject.ID == 100 && Constants.isCrushable(ID) && ViewGameplay.player.isLocked()) {
            currentHP = 0;
            setRemove(true);
            gameObject.onExternalEvent(10, this);
            VFX.createVFX(VFX.SMALL_BLAST, position.x, position.y, 1, this);
            return false;
        }
        if (gameObject.ID == 100 && currentHP <= 0 && canPlayerRide && ViewGameplay.player.canBeHurt() && !ViewGameplay.player.isLocked()) {
            ViewGameplay.player.interactEntity = this;
            ControllerManager.useEnterRideControls();
        }

        if (gameObject.ID == 100 && ViewGameplay.player.canBeHurt() && isAcidBody) {
            gameObject.onExternalEvent(10, this);
        }

        onGameObjectCollision(gameObject);

        // ID 116 sets living non-humans on fire, unless they are already burning.
        if (gameObject.ID == 116) {
            if (fireBurn != null && !fireBurn.active && currentHP > 0 && !isHuman) {
                fireBurn.start(1);
            }
        }

        handleCollision(gameObject);

        return false;
    }

    @Override
    public void onCreatedAllObjects() {
        if (entityMapInfo.attributes.containsKey("playerRide")) {
            showTutorial = (TutorialPanel) PolygonMap.decorationsByName.get((entityMapInfo.attributes.getOrDefault("showTutorial", "")).trim());
        }
        if (animation != null) {
            lastAnimIndex = animation.animationId;
            lastAnimCount = animation.state;
            cachedVelocity = velocity;
            if (animation.skeleton != null) {
                initSkeletonHooks();
            }
            mainBone = animation.skeleton.skeleton.findBone("main");
        }

        super.onCreatedAllObjects();
    }

    /**
     * Notifies the wave if it is still attached, leaves the map's enemy list, removes the spawn
     * effect, and decrements the master's child count.
     */
    @Override
    public void onDestroy() {
        if (parentWave != null) {
            onExternalEvent(607, this);
        }
        PolygonMap.getInstance().enemies.remove(this);
        onEnemyDestroyed();
        if (spawnEffect != null) {
            spawnEffect.setRemove(true);
        }
        explosionCount = 0;
        if (masterEnemy != null) {
            masterEnemy.childCount--;
        }
    }

    @Override
    public void onExternalEvent(int eventID, Entity sender) {
        super.onExternalEvent(eventID, sender);

        // Event 12 kills with 9999 damage and 613 plays a hit reaction. 618 kills only when it
        // comes from an object with the master's ID. 606 and 607 are forwarded to the wave, so
        // they need parentWave to be non-null.
        switch (eventID) {
            case 12:
                takeDamage(sender, 9999);
                break;
            case 613:
                playHitReaction(sender);
                break;
            case 618:
                if (masterEnemy != null && sender.ID == masterEnemy.ID) {
                    takeDamage(null, 9999);
                }
                break;
            case 606:
                Wave wave = parentWave;
                wave.onExternalEvent(606, wave);
                break;
            case 607:
                Wave wave2 = parentWave;
                wave2.onExternalEvent(607, wave2);
                break;
        }
    }

    /**
     * These animations make handleDeath and the locked-player contact ignore the enemy.
     */
    public boolean isInStunAnim() {
        int animationId = animation.animationId;
        return animationId == knockbackAnim || animationId == deathAnim2 || animationId == hitAnimA || animationId == landAnim3 || animationId == stunAnim || animationId == hurtAnim;
    }

    public void onGameObjectCollision(GameObject gameObject) {
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        if (flickerTimer != null) {
            drawWithFlicker(polygonSpriteBatch, cameraPoint);
        } else {
            drawEnemy(polygonSpriteBatch, cameraPoint);
        }

        if (scorePopupValue != 0) {
            drawScorePopup(polygonSpriteBatch, cameraPoint);
        }

        // The shoot sector is drawn in magenta only when collision debugging is on.
        if (shootRange != null && Debug.collisionsAndPaths) {
            shootRange.drawRange(polygonSpriteBatch, cameraPoint, new ColorRGBA(255, 0, 255, 255));
        }
        drawBounds(polygonSpriteBatch, cameraPoint);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        if (currentState != null) {
            Bitmap.drawStringAtOffset(polygonSpriteBatch, "state: " + currentState, position.x, position.y + 50.0f, cameraPoint);
        }

        Bitmap.drawStringAtOffset(polygonSpriteBatch, "HP " + currentHP, position.x, position.y, cameraPoint);
        if (animation != null) {
            Bitmap.drawStringAtOffset(polygonSpriteBatch, name + ", anim: " + PlatformService.getCachedString(animation.animationId), position.x, position.y + 140.0f, cameraPoint);
        }
    }

    public boolean isInShootAnim() {
        return animation.animationId == shootAnimA || animation.animationId == shootAnimB || animation.animationId == shootAnimC;
    }

    /**
     * Leaves the wave before spawning and attaches a PLAYER_IN effect that follows spawnBone.
     * While that effect exists, removeIfOffScreen leaves the enemy alone.
     */
    public void playSpawnAnim(int i, int i2) {
        if (enemy.parentWave != null) {
            enemy.onExternalEvent(607, enemy);
            enemy.parentWave = null;
        }
        spawnEffect = VFX.createVFX(VFX.PLAYER_IN, spawnBone.getWorldX(), spawnBone.getWorldY(), true, -1, 0.0f, 2.0f, false, 1.0f, 1.0f, 1.0f, 1.0f, spawnBone, this, false, false);
        animation.play(i, false, i2);
        velocity.x = 0;
        velocity.y = 0;
    }

    public boolean isFacingPlayer() {
        if (ViewGameplay.player != null) {
            // A player at exactly the same x counts as being on the left.
            if (ViewGameplay.player.position.x > position.x && facingDirection == 1 || ViewGameplay.player.position.x <= position.x && facingDirection == -1) {
                return true;
            }
        }
        return false;
    }

    public final void loadRollAnims() {
        defaultAnim = Constants.HUMAN_JUMP.rollStart;
        jumpFallAnim = Constants.HUMAN_JUMP.rollFall;
        jumpAnim = Constants.HUMAN_JUMP.rollLand;
    }

    @Override
    public void resetGameObject() {
    }

    /**
     * The root bone's scale is synced to the entity's scale every update.
     */
    public void cacheWeaponBone() {
        if (animation != null && animation.skeleton != null) {
            weaponBone = animation.skeleton.skeleton.getRootBone();
        }
    }

    @Override
    public void setDeltaTime(float deltaTime) {
        this.deltaTime = deltaTime;
        if (animation != null && animation.skeleton != null) {
            animation.skeleton.setSpeed(deltaTime);
        }
    }

    public final boolean isJumpOrRollEnemy(Enemy enemy) {
        return enemy.entryState == 1 || enemy.entryState == 2;
    }

    public final void playAttackAnimIfIdle() {
        if (!isInAttackAnim()) {
            animation.play(attackAnim1, false, 1);
        }
    }

    @Override
    public final void takeDamage(Entity gameObject, float damage) {
        if (!(currentHP <= 0)) {
            applyDamage(gameObject, damage);
            if (currentHP <= 0) {
                if (removeFromWaveOnDie) {
                    removeFromWave();
                }
                if (!canPlayerRide && !isHuman) {
                    collision.setLayerName("ignoreCollisions");
                }
                if (gameObject != null && gameObject.ID == 100) {
                    AchievementsStorageClass.onMeleeKill();
                }
                ScoreManager.onEnemyKilled(this, gameObject);
                GameMode mode = LevelInfo.currentMode;
                // In mode 1009 a kill adds time; a score of 0.5 shows "+0.5s" starting at the
                // enemy's top.
                if (mode != null && mode.modeId == 1009) {
                    float scoreValue = getScoreValue(gameObject);
                    ScoreManager.addTime(scoreValue);
                    if (scoreValue != 0) {
                        scorePopupValue = scoreValue;
                        scorePopupText = String.format("%.1f", Float.valueOf(scoreValue));
                        scorePopupPos.x = position.x;
                        scorePopupPos.y = top - 0.0f;
                        scorePopupScale = 0;
                        scorePopupTimer.play();
                    }
                }
                if (powerUpTimer != null) {
                    powerUpTimer.stop();
                }
            }
        }
    }

    /**
     * True when the collision id of box collisionFrames also appears in spineAabb's collision
     * list.
     */
    public boolean isCollidingWithPlayer() {
        Collision current = collision.spineAabb.getBox(collisionFrames);
        Iterator iterator = collision.spineAabb.collisionList.iterator();
        if (iterator == null) {
            return false;
        }
        while (iterator.moveNext()) {
            if (((Collision) iterator.getCurrent()).collisionId == current.collisionId) {
                return true;
            }
        }
        return false;
    }

    // Shows the hit attachment on the bone closest to the attacker.
    public final void clearHitAttachments(Entity gameObject) {
        // Starts shootTimer so the shown attachment is hidden again. A bone without a parent (the
        // root) shows nothing.
        if (hitBones != null) {
            shootTimer.play();
            Bone bone = findClosestBone(gameObject, hitBones);
            if (bone.getParent() != null) {
                Slot slot = (Slot) slotAttachments.get(bone.getData().getIndex());
                if (slot != null) {
                    slot.setAttachment((Attachment) attachmentMap.get(slot.getData().getIndex()));
                }
            }
        }
    }

    @Override
    public final void update() {
        applyPendingState();
        initFirstFrame();
        if (aimBone != null) {
            updateAim();
        }
        if (showTutorial == null) {
            removeIfOffScreen();
        }
        if (isHuman && isJumpOrRollEntry() && Constants.isCarrierVehicle(parent.ID)) {
            drawOrder = parent.drawOrder - 1.0f;
            updateDetachedChild();
        } else if (parent.ID == 111) {
            updateParachuteChild();
        } else if (isJumpOrRollEntry()) {
            updateHumanGrounded();
        } else {
            updateEnemy();
        }
        updateWithSimpleObject();
        updateDeceleration();
        if (weaponBone != null) {
            weaponBone.setScaleX(getScaleX());
            weaponBone.setScaleY(getScaleY());
        }
        if (dieExplosions != null) {
            dieExplosions.update();
        }
        if (isHuman) {
            checkWaveTimeout();
        }
        checkForCleanup();
        // Checked after checkForCleanup, so the drop can happen in the same frame the flicker
        // ends.
        if (shouldRemove() && givesPowerUp) {
            spawnPowerUp();
        }
        updatePowerUpTimer();
        updateTintFlash();
        if (scorePopupTimer.advance(deltaTime)) {
            scorePopupTimer.stop();
        }
    }

    @Override
    public void updateObjectBounds() {
        super.updateObjectBounds();
        if (parent.ID == 111) {
            top = parent.top;
        }
    }

    public void updateWithSimpleObject() {
        // Moves the enemy against SimpleObject's speedLimit, so it scrolls with the scene. This
        // applies to dead enemies that are not bosses or aerial bosses, and to grounded enemies
        // not fixed to the ground.
        if (SimpleObject.getInstance() != null && position != null
                && (!Constants.isBoss(ID) && !Constants.isAerialBoss(ID) && currentHP <= 0 || !Constants.isFixedToGround(ID) && isOnGround)) {
            position.x -= SimpleObject.getInstance().speedLimit.x * deltaTime;
            position.y -= SimpleObject.getInstance().speedLimit.y * deltaTime;
            // An x speed of exactly 8 matches the fling from handleDeath; it is cancelled once the
            // enemy scrolls with the scene.
            if (isHuman && Math.abs(velocity.x) == 8.0f) {
                velocity.x = 0;
            }
        }
    }

    public boolean isPlayerAvailable() {
        return !ViewGameplay.player.isStateBusy();
    }

    public final void clearAttachments() {
        if (slotAttachments == null) {
            return;
        }
        Iterator iterator = slotAttachments.keyIterator();

        while (iterator.moveNext()) {
            Integer key = (Integer) iterator.getCurrent();
            Slot slot = (Slot) slotAttachments.get(key);
            if (slot != null) {
                slot.setAttachment(null);
            }
        }
    }

    public boolean isPlayerInRange() {
        // True when the player is in either the forward sector or its mirror.
        if (!patrolRange.isInside(ViewGameplay.player.position.x, ViewGameplay.player.position.y, false) && !patrolRange.isInside(ViewGameplay.player.position.x, ViewGameplay.player.position.y, true)) {
            return false;
        }
        return true;
    }

    public final void playAttackOrIdle() {
        if (pendingAttack) {
            pendingAttack = false;
            playStandAnim(true);
            return;
        }
        playStandAnim(false);
    }

    public boolean isSameHeight() {
        // For example, an animation 100 tall accepts a vertical gap under 50.
        return Math.abs(ViewGameplay.player.position.y - position.y) < animation.getHeight() / 2;
    }

    public final void playStandAnim(boolean reverse) {
        if (reverse) {
            animation.play(standAnim, false, -1);
            return;
        }
        // true takes the looping branch with standloop repeats, while the reverse case plays once
        // with -1.
        animation.play(standAnim, true, standloop);
    }

    public final boolean canAttackPlayer() {
        // True for spawn state 18, die states 19 or 21, or while health is above the low mark.
        // When false, applyDamage makes a surviving human only bleed.
        if (spawnState == 18 || dieState == 19 || dieState == 21 || hasHighHealth()) {
            return true;
        }
        return false;
    }

    /**
     * Throws for unknown ids. Only one request is held, so the last request before the next update
     * wins.
     */
    public void requestState(int i) {
        if (stateMap.get(i) == null) {
            throw new RuntimeException("STATE NOT FOUND FOR: " + this + ", " + i);
        }
        pendingState = i;
    }

    public final boolean isInAttackAnim() {
        return animation.animationId == attackAnim1 || animation.animationId == attackAnim2 || animation.animationId == attackAnim3;
    }

    public void setStateFromPool() {
        // A pool supplies varied spawn states; otherwise spawnState is used.
        if (spawnStatePool != null) {
            requestState((Integer) spawnStatePool.acquire());
            return;
        }
        requestState(enemy.spawnState);
    }

    /**
     * Subclass collision reaction, called after Enemy's own contact handling.
     */
    public abstract void handleCollision(GameObject gameObject);

    /**
     * Subclass drawing, called directly or through the death flicker.
     */
    public abstract void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint);

    /**
     * Subclass per-frame logic for the normal motion path.
     */
    public abstract void updateEnemy();

    /**
     * Circular sector around its owner, bounded by edge vectors at startAngle and endAngle, plus a
     * mirror image across the vertical axis (angle 180 minus each edge) for a left-facing owner.
     * With start 90 and end -90, the edges are (0, r) and (0, -r).
     */
    public class Range {
        // squared distance under which a target counts as standing on the owner
        public float nearRadiusSquared = 16.0f;
        /**
         * Sector radius in world units.
         */
        public float radius;
        public float startAngle;
        public float endAngle;
        /**
         * Edge vectors scaled to the radius and precomputed once in the constructor.
         */
        public Point startEdge;
        public Point endEdge;
        /**
         * Mirrored edges at 180 minus each angle, used when isInside is asked for the reflex side.
         */
        public Point reflexStartEdge;
        public Point reflexEndEdge;
        public Enemy owner;

        public Range(float radius, float startAngle, float endAngle, Enemy enemy) {
            this.radius = radius;
            this.startAngle = startAngle;
            this.endAngle = endAngle;
            startEdge = new Point(Utility.cosDeg(startAngle) * radius, Utility.sinDeg(startAngle) * radius);
            endEdge = new Point(Utility.cosDeg(endAngle) * radius, Utility.sinDeg(endAngle) * radius);

            float reflexStartAngle = 180 - startAngle;
            reflexStartEdge = new Point(Utility.cosDeg(reflexStartAngle) * radius, Utility.sinDeg(reflexStartAngle) * radius);

            float reflexEndAngle = 180 - endAngle;
            reflexEndEdge = new Point(Utility.cosDeg(reflexEndAngle) * radius, Utility.sinDeg(reflexEndAngle) * radius);
            owner = enemy;
        }

        /**
         * Sign of the 2D cross product: with o=(1,0), the point (0,-1) gives 1 and (0,1) gives -1.
         * Zero (collinear) counts as on the side.
         */
        public final boolean isOnSideOf(float oX, float oY, float X, float Y) {
            return oY * X - oX * Y >= 0;
        }

        /**
         * Angles in the right half (up to 90 or from 270) are clamped to startAngle or to the
         * normalized endAngle. Left-half angles are mirrored, clamped the same way and mirrored
         * back. With start 45 and end -45 (315): 60 gives 45, 300 gives 315, 120 gives 135 and 240
         * gives 225. startAngle is expected to lie within 0..90.
         */
        public float clampAngle(float angle) {
            float normalized = Utility.normalizeAngle(angle);
            float startAngle = this.startAngle;
            float endAngle = Utility.normalizeAngle(this.endAngle);
            if (normalized <= 90 || normalized >= 270) {
                if (normalized <= 90 && normalized > startAngle) {
                    return startAngle;
                }
                if (normalized >= 270 && normalized < endAngle) {
                    return endAngle;
                }
            } else {
                float mirrored = Utility.normalizeAngle(180 - normalized);
                if (mirrored < 90 && mirrored > startAngle) {
                    return Utility.normalizeAngle(180 - startAngle);
                }
                if (mirrored > 270 && mirrored < endAngle) {
                    return Utility.normalizeAngle(180 - endAngle);
                }
            }
            return Utility.normalizeAngle(angle);
        }

        public final boolean isWithinRadius(float X, float Y) {
            // Compares squared lengths, so no square root is needed.
            return (X * X + Y * Y <= radius * radius);
        }

        /**
         * Points within 4 units of the owner (squared distance under 16) always count as inside.
         * The reflex test flips both side checks, because mirroring reverses the turning
         * direction. With edges at +45 and -45, an offset of (10, 0) passes the forward test.
         */
        public boolean isInside(float x, float y, boolean isReflex) {
            float dX = x - owner.position.x;
            float dY = y - owner.position.y;
            boolean isAtFeet = (dX * dX + dY * dY) < nearRadiusSquared;
            if (isAtFeet) {
                return true;
            }
            if (!isReflex) {
                if (isWithinRadius(dX, dY) &&
                        isOnSideOf(startEdge.x, startEdge.y, dX, dY) &&
                        !isOnSideOf(endEdge.x, endEdge.y, dX, dY)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                if (isWithinRadius(dX, dY) &&
                        !isOnSideOf(reflexStartEdge.x, reflexStartEdge.y, dX, dY) &&
                        isOnSideOf(reflexEndEdge.x, reflexEndEdge.y, dX, dY)) {
                    return true;
                } else {
                    return false;
                }
            }
        }

        /**
         * Draws both edge lines and a 200-dot arc from startAngle toward endAngle. It then draws
         * the mirrored edges and an arc that starts at 180 minus startAngle and steps the other
         * way.
         */
        public void drawRange(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint, ColorRGBA colorRGBA) {
            Bitmap.drawLine(polygonSpriteBatch, owner.position.x + startEdge.x - cameraPoint.x, owner.position.y - startEdge.y - cameraPoint.y, owner.position.x - cameraPoint.x, owner.position.y - cameraPoint.y, 3, colorRGBA.r, colorRGBA.g, colorRGBA.b, colorRGBA.a);
            Bitmap.drawLine(polygonSpriteBatch, owner.position.x + endEdge.x - cameraPoint.x, owner.position.y - endEdge.y - cameraPoint.y, owner.position.x - cameraPoint.x, owner.position.y - cameraPoint.y, 3, colorRGBA.r, colorRGBA.g, colorRGBA.b, colorRGBA.a);
            int resolution = 200;

            float currentAngle = startAngle;
            float angleDifference = Math.abs(startAngle - endAngle) / resolution;

            for (int i = 0; i < resolution; i++) {
                Bitmap.drawPixelAtOffsetColored(polygonSpriteBatch, owner.position.x + (radius * Utility.cosDeg(currentAngle)), owner.position.y + (radius * Utility.sinDeg(currentAngle)), cameraPoint, colorRGBA);
                currentAngle -= angleDifference;
            }

            Bitmap.drawLine(polygonSpriteBatch, owner.position.x + reflexStartEdge.x - cameraPoint.x, owner.position.y - reflexStartEdge.y - cameraPoint.y, owner.position.x - cameraPoint.x, owner.position.y - cameraPoint.y, 3, colorRGBA.r, colorRGBA.g, colorRGBA.b, colorRGBA.a);
            Bitmap.drawLine(polygonSpriteBatch, owner.position.x + reflexEndEdge.x - cameraPoint.x, owner.position.y - reflexEndEdge.y - cameraPoint.y, owner.position.x - cameraPoint.x, owner.position.y - cameraPoint.y, 3, colorRGBA.r, colorRGBA.g, colorRGBA.b, colorRGBA.a);

            currentAngle = 180 - startAngle;
            angleDifference = Math.abs(startAngle - endAngle) / resolution;

            for (int i = 0; i < resolution; i++) {
                Bitmap.drawPixelAtOffsetColored(polygonSpriteBatch, owner.position.x + (radius * Utility.cosDeg(currentAngle)), owner.position.y + (radius * Utility.sinDeg(currentAngle)), cameraPoint, colorRGBA);
                currentAngle += angleDifference;
            }
        }
    }
}
