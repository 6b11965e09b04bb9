/*
 * Runs a rideable vehicle that can be boarded, driven, fired from, left and destroyed, built as a
 * mode state machine on top of Player. changeMode closes the old mode through exitMode's end hooks
 * and opens the new one through enterMode's start hooks, while updateState runs the per-frame work
 * of the current mode. Animation completions and numbered animation events move the tank between
 * modes, spawn bullets and finish destruction. Tuning values are static and shared by every
 * instance, and each construction reloads them from the CSV and the map entry. One bulletData
 * object is refilled by every fire method before each spawn.
 */
package com.taltavik.newgameproject.player.rides;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.SoundCallBack;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.enemybullets.BouncyBallBullet;
import com.taltavik.newgameproject.bullets.enemybullets.GrenadeBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerCustomBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerTankMachineGunBullet;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerManager;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.AG2Action;

public class PlayerTank extends Player implements SoundCallBack {

    /**
     * Static, so every tank shares one set of values; loadStats overwrites them on each
     * construction, and _initStatic zeroes them.
     */
    public static float tankMaxHP, tankMaxAmmo, machineGunLerpSpeed, maxTimeToGetOut;
    public static float maxTimeToTint, machineGunDamage, missileDamage, machineGunOffset;
    public static float originalVelXLerpSpeed, runSpeedTank;
    public ConfigrationAttributes attributes;
    /**
     * Set to null by _deallocateClass, which is why update checks for null before calling
     * updateState.
     */
    public Mode mode;

    /**
     * Guards _deallocateClass against re-entry while it releases resources and calls up to Player.
     */
    public boolean deallocating = false;
    // True while the player drives the tank.
    public boolean locked;
    public int standAnim;
    public int moveForwardAnim;
    public int moveBackwardAnim;
    public int dieAnim;
    public int hurtAnim;
    /**
     * Holds the vehicle's shoot animation id from initAnimations; startShoot plays it, and its
     * completion decides whether shooting repeats or the tank returns to STAND.
     */
    public int focusCamera;
    public int enterAnim;
    public int readyAnim;
    public int enterLoopAnim;
    public int exitAnim;
    /**
     * Bone on the body skeleton where bouncy balls, grenades and custom bullets spawn; machine gun
     * bullets start from gunBone instead.
     */
    public Bone muzzleBone;
    /**
     * Second skeleton drawn over the body only while gunVisible is set; updateGunTransform moves
     * it onto gunBone every frame.
     */
    public SkeletonAnimation gunAnimation;
    public Bone gunBone;
    public String gunBoneName;
    public Bone frontBone;
    public Bone fireBone;
    /**
     * aimAngle is in degrees and wraps through Utility.wrapAngleSum; collisionHeight is refreshed
     * only while rotation is exactly 0, so slope tilt never changes it, and getGroundDistance
     * returns half of it.
     */
    public float aimAngle, collisionHeight;
    public float groundAngle;
    /**
     * Sound instance id last passed to onSound, needed to stop the looping destruction sound.
     */
    public long lastEventTime;
    /**
     * Each time it fires, updateTimers swaps tintColor between scarlet and white, which makes the
     * flashing.
     */
    public Timer tintTimer;
    /**
     * Started when destruction begins; when it fires, updateTimers switches to DIE.
     */
    public Timer exitTimer;
    /**
     * Copied once from the static value, so a later tank's loadStats does not change this tank's
     * velocity smoothing.
     */
    public final float velLerpSpeed;
    public float ammo;
    /**
     * Compared with facingDirection when enterAnim completes to choose between enterLoopAnim and
     * STAND.
     */
    public int initialFacing;
    public boolean gunVisible;
    /**
     * Radius of the machine gun spawn point around gunBone, measured once from frontBone to the
     * gun skeleton's root bone.
     */
    public final float muzzleDistance;
    /**
     * Angular offset added to aimAngle when placing a machine gun bullet; its sign flips after
     * every shot.
     */
    public float gunAngle;
    public float currentSpeed;

    /**
     * Builds a rideable vehicle. The order matters: onReady enters PLAYER_ENTER through
     * changeMode-free enterMode, so mode is set before any update. loadConfig must run before
     * loadStats, because parseConfigFloat reads the CSV attributes.
     */
    public PlayerTank(int id, int direction, BulletData bulletData, EntityMapInfo entityMapInfo) {
        // Player's constructor runs first; entityMapInfo is stored again because parseConfigFloat
        // reads its attributes.
        super(id, bulletData, entityMapInfo);
        this.entityMapInfo = entityMapInfo;
        // onReady goes through beginEnter to startEnter, which sets locked and plays enterAnim, so
        // a new tank starts out driven.
        onReady();
        loadConfig();
        loadStats();

        tintColor = new Color();
        tintColor.set(1f, 1f, 1f, 1f);
        // Built after loadStats so the durations come from the loaded config rather than the zeros
        // set by _initStatic.
        tintTimer = new Timer(maxTimeToTint);
        exitTimer = new Timer(maxTimeToGetOut);
        velLerpSpeed = originalVelXLerpSpeed;

        // HP and ammo start full from the statics that loadStats has just filled.
        maxHP = tankMaxHP;
        currentHP = maxHP;
        ammo = tankMaxAmmo;

        initialFacing = direction;

        gunVisible = false;

        damage = machineGunDamage;
        initDieExplosions(attributes);

        // Places the gun skeleton at the tank before its bones are read below.
        gunAnimation.setTransform(position.x, position.y, rotation);

        // Example: frontBone at (110, 40) and the gun root at (100, 40) give a muzzleDistance of
        // 10.
        muzzleDistance = Utility.distance(frontBone.getWorldX(), frontBone.getWorldY(), chestBone.getWorldX(), chestBone.getWorldY());

        gunAngle = machineGunOffset;

        // Readies the bullet pools that the fire methods and machine gun events spawn from.
        Bullet.initGrenadeBulletPool();
        Bullet.initPlayerTankMachinGunBulletPool();
        Bullet.initPlayerCustomBulletPool();
    }

    private void updateDestructing() {
    }
    private void updateDie() {
    }
    /**
     * HURT only keeps the aim moving; it ends when hurtAnim completes and animationStateComplete
     * switches to STAND.
     */
    private void updateHurt() {
        updateAimAngle();
    }
    /**
     * The gun follows gunBone's world position but takes the body's rotation, not the bone's.
     */
    private void updateGunTransform() {
        float sx = gunBone.getWorldX();
        float sy = gunBone.getWorldY();
        gunAnimation.setTransform(sx, sy, rotation);
    }
    private void updatePlayerEnter() {
        // update also calls animation.advance, so during PLAYER_ENTER the body animation advances
        // twice per frame.
        animation.advance();
    }
    private void loadConfig() {
        // Loads the CSV once per instance; _deallocateClass releases it and nulls the field.
        if (attributes == null) attributes = new ConfigrationAttributes("Configs/GameObjects/Player/PlayerTank.csv");
    }
    private void updatePlayerExit() {

    }
    /**
     * Down with jump, outside enter and exit, starts PLAYER_EXIT; down alone shows the exit prompt
     * controls; otherwise ride controls are set again each frame while the tank is locked and
     * neither dying nor destructing.
     */
    private void updateControls() {
        if (downHeld && !isEnterOrExit()) {
            if (jumpHeld) changeMode(Mode.PLAYER_EXIT);
            else {
                ControllerManager.useExitRideControls();
            }
        } else {
            if (isLocked() && !isStateBusy()) {
                ControllerManager.useRideControls();
            }
        }
    }
    private void updateReadyForEnter() {
    }
    /**
     * Destruction zeroes HP, resumes the controller, shows PLAYER_OUT effects on bodyBone, starts
     * scarlet flashing and a looping sound, and starts exitTimer, whose expiry moves the tank to
     * DIE.
     */
    private void startDestructing() {
        currentHP = 0;
        ControllerManager.start();

        playerVfx = VFX.createVFX(VFX.PLAYER_OUT, bodyBone.getWorldX(), bodyBone.getWorldY(), true, -1, 0, 2, false, 1, 1, 1, 1, bodyBone, this, false, false);

        if (tintColor != null) tintColor.set(Color.SCARLET);
        tintTimer.play();
        // Loops sound 365 with this tank as callback. onSound stores its instance id so later
        // animation events can stop it.
        SoundManager.playSoundCallback(365, true, this);
        exitTimer.play();

        if (showTutorial != null) showTutorial.checkPlayerActivation();
    }
    /**
     * Stops the flashing and plays dieAnim once; animationStateComplete removes the tank when it
     * ends.
     */
    private void startDie() {
        currentHP = 0;
        tintColor.set(1f, 1f, 1f, 1f);
        tintTimer.stop();
        gunAnimation.play(Constants.MACHINE_GUN.IDLE, false, -1);
        animation.play(dieAnim, false, 1);

    }
    /**
     * Plays the hurt animation, starts the tint flash and grants Player's default immunity, during
     * which applyDamage ignores hits.
     */
    private void startHurt() {
        animation.play(hurtAnim, false, 1);
        startTintFlash();
        startDefaultImmunity();
    }

    private void startEnter() {
        locked = true;
        removeVfx();
        animation.play(enterAnim, false, 1);
        // Per the aim rules 180 points toward the facing side, so the aim resets to straight ahead
        // on boarding.
        aimAngle = 180;
    }

    private void startExit() {
        // When exitAnim completes, the tank goes to READY_FOR_ENTER if HP is left, otherwise to
        // DIE.
        animation.play(exitAnim, false, 1);
        gunAnimation.play(Constants.MACHINE_GUN.IDLE, false, -1);
    }

    private void startReadyForEnter() {
        // The boarding effect is skipped while exitTimer runs, that is, during the destruction
        // countdown.
        if (!isExitTimerRunning()) {
            playerVfx = VFX.createVFX(VFX.PLAYER_IN, bodyBone.getWorldX(), bodyBone.getWorldY(), true, -1, 0, 2, false, 1, 1, 1, 1, bodyBone, this, false, false);
        }
        animation.play(readyAnim, false, -1);
    }

    public final void endReadyForEnter() {
        removeVfx();
    }
    private void endDie() {
    }
    private void endHurt() {
    }
    public static void _deallocateStatic(){}
    /**
     * Zeroes the shared tuning values; the next construction refills them through loadStats.
     */
    public static void _initStatic(){
        machineGunOffset = ( 0.0f);
        originalVelXLerpSpeed = ( 0.0f);
        runSpeedTank = ( 0.0f);
        tankMaxHP = ( 0.0f);
        tankMaxAmmo = ( 0.0f);
        machineGunLerpSpeed = ( 0.0f);
        maxTimeToGetOut = ( 0.0f);
        maxTimeToTint = ( 0.0f);
        machineGunDamage = ( 0.0f);
        missileDamage = ( 0.0f);
    }

    /**
     * Runs when PLAYER_ENTER is left, normally after the enter animation reaches STAND: the gun
     * appears and the HUD shows this ride.
     */
    private void endEnter() {
        gunVisible = true;
        HUDManager.showRideIcon(type);
    }
    /**
     * Returns keyboard control and asks the player manager to restore the rider as inactive and
     * not hidden; death paths below use other flags.
     */
    private void endExit() {
        ControllerManager.useKeyboard();
        locked = false;
        PlayerManager.TransferInfo info = ViewGameplay.playerManager.getTransferInfo();
        info.entity = this;
        info.typeId = type;
        info.isActive = false;
        info.isHidden = false;
        ViewGameplay.playerManager.requestRestore();
        HUDManager.resetPlayerInfo();
    }
    private void beginEnter() {
        // Assigns mode and calls enterMode directly, skipping exitMode because no earlier mode
        // exists.
        enterMode(mode = Mode.PLAYER_ENTER);
    }
    private boolean isExitTimerRunning() {
        return exitTimer.isRunning();
    }
    private boolean isEnterOrExit() {
        // READY_FOR_ENTER counts too, so an empty tank ignores damage and the exit controls.
        return mode == Mode.PLAYER_ENTER || mode == Mode.PLAYER_EXIT || mode == Mode.READY_FOR_ENTER;
    }
    private boolean isHurtState() {
        return mode == Mode.HURT;
    }
    public static boolean isVehicleType(int type) {
        // These four type ids match the cases of initAnimations and fireByType.
        return type == 21 || type == 19 || type == 85 || type == 22;
    }
    private void updateMovement() {
        // Speed is zeroed each frame and only set again while left or right is held, so releasing
        // input lets move ease velocity to zero.
        resetSpeed();
        applyInputDirection();
        move();
    }
    private void loadStats() {
        runSpeedTank = parseConfigFloat("runSpeedTank");
        tankMaxHP = parseConfigFloat("maxHPTank");
        tankMaxAmmo = parseConfigFloat("maxAmmoTank");
        machineGunLerpSpeed = parseConfigFloat("machineGunLerpSpeed");
        maxTimeToGetOut = parseConfigFloat("maxTimeToGetOut");
        maxTimeToTint = parseConfigFloat("maxTimeToTint");
        originalVelXLerpSpeed = parseConfigFloat("originalVelXLerpSpeed");
        machineGunDamage = parseConfigFloat("machineGunDamage");
        missileDamage = parseConfigFloat("missileDamage");
        hurtBlinkTime = parseConfigFloat("hurtBlinkTime");
        machineGunOffset = parseConfigFloat("machineGunOffset");
    }
    private float parseConfigFloat(String key) {
        // A value on the map entry overrides the CSV value for the same key; a missing or
        // non-numeric value makes Float.parseFloat throw.
        return Float.parseFloat(entityMapInfo.attributes.getOrDefault(key, (String) attributes.attributes.get(key)));
    }
    /**
     * Turns aimAngle toward a target chosen from the input. -999 means "no target", and then the
     * aim stays put. Straight up is 90 and straight down is 270. Moving toward the facing side is
     * 180 and moving away is 0, with Player's diagonal aim angles for diagonals.
     */
    private void updateAimAngle() {
        float target = -999f;
        // Up or down alone gives a vertical target; holding a side key as well is handled by the
        // facing branches below.
        if (upHeld && !rightHeld && !leftHeld) target = 90f;
        if (downHeld && !rightHeld && !leftHeld) target = 270f;
        // The two facing branches mirror each other: with facingDirection 1, right means 180 and
        // left means 0, and with -1 it is the other way round.
        if (facingDirection == 1) {
            if (rightHeld) {
                if (upHeld) {
                    target = Player.getDiagonalUpLeftAngle();
                } else if (downHeld) target = getDiagonalDownLeftAngle();
                else target = 180f;
            } else if (leftHeld) {
                if (upHeld) target = getDiagonalUpRightAngle();
                else if (downHeld) target = getDiagonalDownRightAngle();
                else target = 0f;
            }
        } else {
            if (rightHeld) {
                if (upHeld) target = getDiagonalUpRightAngle();
                else if (downHeld) target = getDiagonalDownRightAngle();
                else target = 0f;
            } else if (leftHeld) {
                if (upHeld) target = getDiagonalUpLeftAngle();
                else if (downHeld) target = getDiagonalDownLeftAngle();
                else target = 180f;
            }
        }
        // Steps aimAngle by machineGunLerpSpeed degrees, signed by the wrapped difference, and
        // snaps to the target when the gap left after the step is no larger than the step.
        // Example: step 5 and gap 3 leave 2 past the target, 2 is at most 5, so aimAngle becomes
        // the target exactly.
        if (target != -999) {
            float diff = Utility.angleDifference(aimAngle, target);
            float ls = Utility.signNonZero(diff);
            float lerpAngle = ls * machineGunLerpSpeed;
            float tempA = Utility.wrapAngleSum(aimAngle, lerpAngle);
            float diffB = Utility.angleDifference(tempA, target);
            if (Math.abs(diffB) <= Math.abs(lerpAngle)) aimAngle = target;
            else aimAngle = tempA;
        }
    }
    private void updateGunAnim() {
        // The gun skeleton shows SHOOT while the shoot action is held, set by onActionPressed and
        // cleared by onActionReleased.
        if (shootHeld) {
            gunAnimation.play(Constants.MACHINE_GUN.SHOOT, false, -1);
        } else {
            gunAnimation.play(Constants.MACHINE_GUN.IDLE, false, -1);
        }
    }
    public final void fireByType() {
        // Types 22 and 85 both fire grenades; any type not listed fires nothing, though event 10
        // still takes one ammo.
        switch (type) {
            case 21:
                fireBouncyBall();
                break;
            case 19:
                fireCustomBullet();
                break;
            case 22:
                fireGrenade();
                break;
            case 85:
                fireGrenade();
                break;
            default:
                break;
        }
    }
    public boolean isFacingRight() {
        // Both branches return the same test, so every type counts as facing right when
        // facingDirection is 1.
        if (type == 85) return facingDirection == 1;
        return facingDirection == 1;
    }
    @Override
    public void updateTimers() {
        // Each firing of tintTimer swaps the colour between scarlet and white.
        if (tintTimer.update()) {
            if (tintColor.equals(Color.SCARLET)) tintColor.set(1f, 1f, 1f, 1f);
            else tintColor.set(Color.SCARLET);
        }
        if (exitTimer.update()) {
            changeMode(Mode.DIE);
        }
        // The test is an equality, so the tint timer is replaced by a 0.13 timer once, on the
        // frame the count reaches 120.
        if (exitTimer.getElapsedFrames() == 120) {
            tintTimer = new Timer(0.13f);
            tintTimer.play();
        }
        updateShootCooldown();
        updateBlink();
        updateTint();
        updateBlink();
    }
    public void updateState() {
        // Runs the per-frame work of the current mode; entering and leaving modes goes through
        // changeMode.
        switch (mode) {
            case MOVE:
                updateMoving();
                break;
            case STAND:
                updateStanding();
                break;
            case DIE:
                updateDie();
                break;
            case SHOOT:
                updateShooting();
                break;
            case PLAYER_ENTER:
                updatePlayerEnter();
                break;
            case PLAYER_EXIT:
                updatePlayerExit();
                break;
            case READY_FOR_ENTER:
                updateReadyForEnter();
                break;
            case DESTRUCTING:
                updateDestructing();
                break;
            case HURT:
                updateHurt();
                break;
            default:
                break;
        }
    }
    public final void updateMoving() {
        updateMovement();
        // Forward animation when moving toward the facing side, backward animation otherwise.
        if (movingDirection == facingDirection) animation.play(moveForwardAnim, false, -1);
        else animation.play(moveBackwardAnim, false, -1);
        updateAimAngle();
        updateGunAnim();
        // Jump fires, unless down is held, since down with jump exits the tank; no shot starts
        // when ammo is 0.
        if (jumpHeld && !downHeld && ammo != 0) {
            changeMode(Mode.SHOOT);
            return;
        }
        // Back to STAND only once velocity.x is exactly zero, after lerpVelocity has slowed it.
        if (velocity.x == 0f) changeMode(Mode.STAND);
    }
    public void changeMode(Mode next) {
        // The old mode's end hook runs before mode changes and the new start hook after it;
        // changing to the same mode still runs both hooks.
        exitMode(mode);
        mode = next;
        enterMode(mode);
    }
    public final void updateShooting() {
        // SHOOT ends only through animationStateComplete on the shoot animation.
        updateAimAngle();
        updateGunAnim();

    }
    public final void updateStanding() {
        updateAimAngle();
        updateGunAnim();
        if (jumpHeld && !downHeld && ammo != 0) {
            changeMode(Mode.SHOOT);
            return;
        }
        // No side key held keeps STAND; either side key starts MOVE.
        if (!(rightHeld || leftHeld)) return;
        changeMode(Mode.MOVE);
    }
    @Override
    public void applyDamage(Entity entity, float damageAmount, int hurtType) {
        // Hits are ignored while immune, harmless, hurt, dying, destructing or entering or
        // exiting; a bullet that hits then is still sent event 12.
        if (isImmune || invulnerable || isHarmlessEntity(entity) || isHurtState() || isStateBusy() || isEnterOrExit()) {
            if (entity != null) {
                if (entity.isBullet) entity.onExternalEvent(12, this);
            }
        } else {
            // A fatal hit goes to applyHitState without instant death, which starts DESTRUCTING;
            // other hits lower HP, send event 11 to the source when one exists, and start HURT.
            if (isFatalHit(damageAmount)) {
                applyHitState(entity, hurtType, false, false);
            } else {
                reduceHealth(damageAmount);
                if (entity != null) entity.onExternalEvent(11, this);
                changeMode(Mode.HURT);
            }
        }
    }
    public void enterMode(Mode mode) {
        // Dispatches the start hook for a mode; changeMode and beginEnter call it after mode is
        // assigned.
        switch (mode) {
            case MOVE:
                startMove();
                break;
            case STAND:
                startStand();
                break;
            case DIE:
                startDie();
                break;
            case SHOOT:
                startShoot();
                break;
            case PLAYER_ENTER:
                startEnter();
                break;
            case PLAYER_EXIT:
                startExit();
                break;
            case READY_FOR_ENTER:
                startReadyForEnter();
                break;
            case DESTRUCTING:
                startDestructing();
                break;
            case HURT:
                startHurt();
                break;
            default:
                break;
        }
    }
    public final void startMove() {

    }
    @Override
    public void initCollisionSpine() {
        // The box comes from the body skeleton; checkWallAhead reads its first box for its probe
        // heights.
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
    }
    @Override
    public void initFromMap(EntityMapInfo entityMapInfo) {
        // initAnimations must run first, because it creates the body animation and sets
        // gunBoneName, which the lookups below need.
        initAnimations();
        BitmapCacher.loadMachineGun();

        gunAnimation = new SkeletonAnimation(this, BitmapCacher.machineGun);
        gunAnimation.play(Constants.MACHINE_GUN.IDLE, false, -1);
        gunBone = animation.skeleton.skeleton.findBone(gunBoneName);
        frontBone = gunAnimation.skeleton.skeleton.findBone("bone4");
        fireBone = gunAnimation.skeleton.skeleton.findBone("explosionBoneFireBone");

        bodyBone = animation.skeleton.skeleton.findBone("playerIn");
        rootBone = animation.skeleton.skeleton.getRootBone();
        // The gun skeleton's root acts as chestBone, so update scales it with the body root and
        // muzzleDistance is measured from it.
        chestBone = gunAnimation.skeleton.skeleton.getRootBone();

        initFlareSlots();
    }
    public final void startShoot() {
        // Plays the shoot animation once; its completion either repeats it or returns to STAND.
        animation.play(focusCamera, false, 1);
    }
    @Override
    public void onStateReset() {
        // Pauses the controller and resets gameplay controls when the state is reset.
        ControllerManager.pause();
        ViewGameplay.getInstance().resetControls();
    }
    public final void startStand() {
        animation.play(standAnim, false, -1);
    }
    @Override
    public void handleAnimationEvent(int id, float frame, String name) {
        // No-op
    }
    private void endDestructing() {
        removeVfx();
    }
    @Override
    public void onReady() {
        // Starts every tank in PLAYER_ENTER.
        beginEnter();
    }
    @Override
    public void snapToGround(CollisionPoly collisionPoly, float y) {
        groundAngle = 0;
        float[] range = collisionPoly.getYIntersectionsExtended(collisionPoly.offsetY);
        int idx = Utility.closestEvenIndex(range, y);
        float newTop = range[idx];
        groundAngle = range[idx + 1];
        if (Math.abs(rotation - groundAngle) > 180) groundAngle = groundAngle - 360;
        groundAngle = -groundAngle;
        // An angle of 90 is treated as flat ground.
        if (groundAngle == 90) groundAngle = 0;
        else groundAngle = movingDirection * groundAngle;
        if (Math.abs(rotation - groundAngle) > 180) groundAngle = groundAngle - 360;
        rotation = Utility.lerp(rotation, groundAngle, 0.4f);

        // Ground steeper than 70 degrees is not stood on; otherwise the tank sits groundDistance
        // above the top and slopeAngle is kept for updateSpeed.
        if (Math.abs(groundAngle) > 70) {
            isOnGround = false;
        } else {
            collisionPoly.hasPlayer = true;
            groundPoly = collisionPoly;
            position.y = newTop - groundDistance;
            slopeAngle = groundAngle;
        }
    }
    @Override
    public void onJumpPressed() {
    }
    @Override
    public void onSwitchCollide(GameObject gameObject) {
        // canBeHurt always returns true here, so every switch contact sends event 603; the cast
        // requires the object to be a Switch_v2.
        if (canBeHurt())
            ((Switch_v2) gameObject).onExternalEvent(603, this);
    }
    public void exitMode(Mode oldMode) {
        // Dispatches the end hook of the mode being left.
        switch (oldMode) {
            case MOVE:
                endMove();
                break;
            case STAND:
                endStand();
                break;
            case DIE:
                endDie();
                break;
            case SHOOT:
                endShoot();
                break;
            case PLAYER_ENTER:
                endEnter();
                break;
            case PLAYER_EXIT:
                endExit();
                break;
            case READY_FOR_ENTER:
                endReadyForEnter();
                break;
            case DESTRUCTING:
                endDestructing();
                break;
            case HURT:
                endHurt();
                break;
            default:
                break;
        }
    }
    @Override
    public float getGroundDistance() {
        // Half the level-ground collision height; update copies it into groundDistance at the end
        // of the frame, so the ground checks use last frame's value.
        return collisionHeight / 2;
    }
    @Override
    public boolean canBeHurt() {
        return true;
    }
    public final void endMove() {

    }
    @Override
    public void _deallocateClass() {
        // The flag is reset after Player's cleanup so a later call can run again.
        if (deallocating) return;
        deallocating = true;

        if (attributes != null) {
            attributes.release();
        }
        attributes = null;
        mode = null;
        muzzleBone = null;
        // Owned objects are released before their fields are nulled.
        if (gunAnimation != null) gunAnimation.deallocate();
        gunAnimation = null;
        gunBone = null;
        frontBone = null;
        fireBone = null;
        if (tintTimer != null) tintTimer.dispose();
        tintTimer = null;
        if (exitTimer != null) exitTimer.dispose();
        exitTimer = null;
        super._deallocateClass();

        deallocating = false;
    }
    @Override
    public void animationEvent(int event, float timeInAnimation, String name) {
        // Event 15 mirrors the tank by flipping facingDirection.
        if (event == 15) {
            facingDirection = -facingDirection;
            return;
        }
        if (event == 100) {
            // Event 100 spawns one machine gun bullet. Example: aimAngle 180 with facingDirection
            // 1 gives a direction of (1, 0); aimAngle 90 gives (0, -1).
            float finalFiringAngle = aimAngle;
            float bulletX = -Utility.cosDeg(finalFiringAngle) * facingDirection;
            float bulletY = -Utility.sinDeg(finalFiringAngle);

            // The spawn point sits muzzleDistance from gunBone, turned by gunAngle plus the aim,
            // so flipping gunAngle each shot alternates between two muzzle points.
            float spawnBoneX = gunBone.getWorldX() - muzzleDistance * Utility.cosDeg(gunAngle + finalFiringAngle);
            float spawnBoneY = gunBone.getWorldY() - muzzleDistance * Utility.sinDeg(gunAngle + finalFiringAngle);

            // alternate the muzzle offset between shots
            gunAngle = -gunAngle;

            if (facingDirection == 1) {
                // The rotation passed to the bullet is mirrored when facing 1: aim 180 becomes 0.
                finalFiringAngle = 180 - finalFiringAngle;
            }

            // The power-up multiplier applies only while powerUpActive is set; otherwise damage is
            // machineGunDamage as loaded.
            float immuneMultiplier = powerUpActive ? powerUpDamageMultiplier : 1.0f;
            bulletData.set(
                spawnBoneX, spawnBoneY,
                bulletX, bulletY,
                1f, 1f,
                finalFiringAngle,
                machineGunDamage * immuneMultiplier,
                false,
                drawOrder + 1
            );

            PlayerTankMachineGunBullet.spawn(bulletData);
            ScoreManager.recordShot();
            return;
        }
        if (event == 10) {
            // Event 10 fires the type's weapon and uses one ammo; updateMoving and updateStanding
            // refuse to shoot at exactly 0.
            fireByType();
            ammo--;
            ScoreManager.recordShot();
            return;
        }
        // Events 60, 65 and 70 act only once HP is at or below zero, which happens during
        // destruction and death.
        if (currentHP <= 0) {
            if (event == 60) {
                // Stops sound 365's loop by the instance id last reported by onSound.
                SoundManager.stopSoundInstance(365, lastEventTime);
                dieExplosions.restart();
            }
            if (event == 65) {
                // If the tank is still driven, control goes back to the rider, restored as active
                // and not hidden.
                if (isLocked()) {
                    ControllerManager.useKeyboard();
                    locked = false;
                    PlayerManager.TransferInfo info = ViewGameplay.playerManager.getTransferInfo();
                    info.entity = this;
                    info.typeId = type;
                    info.isActive = true;
                    info.isHidden = false;
                    ViewGameplay.playerManager.requestRestore();
                    HUDManager.resetPlayerInfo();
                }
            }
            // Ends the looping sound, stops the explosion timer, bursts explosions at the bones
            // and hides the gun.
            if (event == 70) {
                SoundManager.stopSoundInstance(365, lastEventTime);
                dieExplosions.stopTimer();
                dieExplosions.spawnAtBones();
                gunVisible = false;
            }
        }
    }
    @Override
    public void animationStateComplete(int completedAnimId) {
        if (completedAnimId == focusCamera) {
            // Holding jump repeats the shoot animation while ammo is left. Releasing it, or running
            // out, returns to STAND after the cycle ends.
            if (jumpHeld && ammo != 0) animation.play(focusCamera, true, 1);
            else changeMode(Mode.STAND);
        } else if (completedAnimId == dieAnim) {
            // DIE is left through exitMode without a new mode before the tank is marked for
            // removal.
            exitMode(Mode.DIE);
            setRemove(true);
        } else if (completedAnimId == enterAnim) {
            // If facing changed during boarding, for example through event 15, the enter loop
            // plays before STAND.
            if (facingDirection != initialFacing) {
                animation.play(enterLoopAnim, true, 1);
            } else changeMode(Mode.STAND);
        } else if (completedAnimId == enterLoopAnim) {
            changeMode(Mode.STAND);
        } else if (completedAnimId == exitAnim) {
            if (currentHP > 0) changeMode(Mode.READY_FOR_ENTER);
            else {
                // The countdown is stopped so updateTimers does not start DIE a second time.
                exitTimer.stop();
                changeMode(Mode.DIE);
            }
        } else if (completedAnimId == hurtAnim) {
            changeMode(Mode.STAND);
        }
    }
    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        // A driven tank always counts as inside; otherwise the overlap test is strict, so bounds
        // that only touch the rect count as outside.
        return isLocked() || (left < rect.right && right > rect.left && top < rect.bottom && bottom > rect.top);
    }
    @Override
    public void switchGun(Gun gun) {
    }
    @Override
    public void saveHealthToProfile() {
        // Only switches the camera target to this tank when the current target has ID 100; no
        // health is written.
        if (CameraController.getTarget().ID == 100) {
            CameraController.setTarget(this);
        }
    }
    @Override
    public void restoreFromTransfer(PlayerManager.TransferInfo transferInfo) {
        // Puts the tank's collision on the rideableVehicle layer.
        collision.setLayerName("rideableVehicle");
    }
    @Override
    public void updateMuzzlePoint() {
        // The rotator point is the tank's own position, not a bone.
        rotatorPoint.x = position.x;
        rotatorPoint.y = position.y;
    }
    public final void endShoot() {

    }
    public final void endStand() {

    }

    @Override
    public void deallocate() {
    }

    @Override
    public void delayedUpdate() {
    }

@Override
    public void updateGroundCheck() {
        // The previous ground is released first so a frame in the air leaves no stale groundPoly.
        releaseGroundPoly();

        if(onPlatform)
            return;

        // Probes where the bottom will be after this frame's vertical move; no ground, or
        // velocity.y at or below zero, means airborne.
        float endY = position.y + groundDistance + velocity.y;
        CollisionPoly ground = PolygonMap.getInstance().getPolygonAtMasked(position.x, endY, CollisionPoly.FLAG_IGNORE_PLAYER);
        if (ground == null || velocity.y <= 0) {
            isOnGround = false;
            return;
        }
        if (ground.isDeathCollider) {
            applyHitState(null, 1, false, true);
            return;
        }
        // Hurt ground damages; ground that hurts without collision is not stood on.
        if (ground.isHurt || ground.isHurtNoCollision) {
            applyDamage(null, ground.damage, 1);
            if (ground.isHurtNoCollision) return;
        }
        snapToGround(ground, endY);
        resetJumpCount();
        // velocity.y is kept positive so next frame's probe passes the velocity.y check above and
        // finds the ground again.
        velocity.y = 5;
        isOnGround = true;
    }

    public final void initAnimations() {
        // Type 19 shares the default branch, which alone changes bulletData damage and speed; the
        // branches differ in muzzle bone name.
        switch (type) {
            case 21:
                BitmapCacher.loadTank3();
                animation = new SkeletonAnimation(this, BitmapCacher.tank3);
                standAnim = Constants.SMALL_TANK.TANK3_STAND;
                moveForwardAnim = Constants.SMALL_TANK.TANK3_MOVE_FORWARD;
                moveBackwardAnim = Constants.SMALL_TANK.TANK3_MOVE_BACKWARD;
                focusCamera = Constants.SMALL_TANK.TANK3_SHOOT;
                dieAnim = Constants.SMALL_TANK.DIE;
                hurtAnim = Constants.SMALL_TANK.TANK3_HURT;
                enterAnim = Constants.SMALL_TANK.TANK3_ENTER;
                readyAnim = Constants.SMALL_TANK.TANK3_READY;
                exitAnim = Constants.SMALL_TANK.TANK3_EXIT;
                enterLoopAnim = Constants.SMALL_TANK.TANK3_ENTER_LOOP;
                gunBoneName = "MGGun";
                muzzleBone = animation.skeleton.skeleton.findBone("muzzle");
                break;
            case 19:
            default:
                BitmapCacher.loadTank1AndDecoy();
                animation = new SkeletonAnimation(this, BitmapCacher.tank1);
                standAnim = Constants.SMALL_TANK.TANK1_STAND;
                moveForwardAnim = Constants.SMALL_TANK.TANK1_MOVE_FORWARD;
                moveBackwardAnim = Constants.SMALL_TANK.TANK1_MOVE_BACKWARD;
                focusCamera = Constants.SMALL_TANK.TANK1_SHOOT;
                dieAnim = Constants.SMALL_TANK.DIE;
                hurtAnim = Constants.SMALL_TANK.TANK1_HURT;
                enterAnim = Constants.SMALL_TANK.TANK1_ENTER;
                exitAnim = Constants.SMALL_TANK.TANK1_EXIT;
                readyAnim = Constants.SMALL_TANK.TANK1_READY;
                enterLoopAnim = Constants.SMALL_TANK.TANK1_ENTER_LOOP;
                gunBoneName = "MGGun";
                muzzleBone = animation.skeleton.skeleton.findBone("muzzle1");
                bulletData.damage = 1f;
                bulletData.speed = 20f;
                break;
            case 85:
                BitmapCacher.loadMotherBot();
                animation = new SkeletonAnimation(this, BitmapCacher.motherBot);
                standAnim = Constants.MOTHER_BOT.STAND;
                moveForwardAnim = Constants.MOTHER_BOT.MOVE_FORWARD;
                moveBackwardAnim = Constants.MOTHER_BOT.MOVE_BACKWARD;
                focusCamera = Constants.MOTHER_BOT.SHOOT;
                dieAnim = Constants.MOTHER_BOT.DIE;
                hurtAnim = Constants.MOTHER_BOT.HURT;
                enterAnim = Constants.MOTHER_BOT.ENTER;
                exitAnim = Constants.MOTHER_BOT.EXIT;
                readyAnim = Constants.MOTHER_BOT.READY;
                enterLoopAnim = Constants.MOTHER_BOT.ENTER_LOOP;
                gunBoneName = "MGGun";
                muzzleBone = animation.skeleton.skeleton.findBone("muzzle1");
                break;
            case 22:
                BitmapCacher.loadTank4();
                animation = new SkeletonAnimation(this, BitmapCacher.tank4);
                standAnim = Constants.SMALL_TANK.TANK4_STAND;
                moveForwardAnim = Constants.SMALL_TANK.TANK4_MOVE_FORWARD;
                moveBackwardAnim = Constants.SMALL_TANK.TANK4_MOVE_BACKWARD;
                focusCamera = Constants.SMALL_TANK.TANK4_SHOOT;
                dieAnim = Constants.SMALL_TANK.DIE;
                hurtAnim = Constants.SMALL_TANK.TANK4_HURT;
                enterAnim = Constants.SMALL_TANK.TANK4_ENTER;
                readyAnim = Constants.SMALL_TANK.TANK4_READY;
                exitAnim = Constants.SMALL_TANK.TANK4_EXIT;
                enterLoopAnim = Constants.SMALL_TANK.TANK4_ENTER_LOOP;
                gunBoneName = "MGGun";
                muzzleBone = animation.skeleton.skeleton.findBone("muzzle");
                break;
        }
    }
    @Override
    public void initialize() {
        super.initialize();

    }
    @Override
    public void updateSideCollisions() {
        // checkWallAhead returns true when the way is clear; a clear way is still blocked while
        // snappedToSolid is set, and that flag is cleared every frame.
        if (canMoveForward = checkWallAhead(movingDirection)) {
            if (snappedToSolid) {
                blockHorizontalMovement();
            }
        } else {
            blockHorizontalMovement();
        }
        snappedToSolid = false;
    }
    // Probes for a wall just ahead of the tank's front edge; returns false when blocked.
    public boolean checkWallAhead(float direction) {
        float width = getCollisionWidth();
        float upperProbeHeight = (collision.spineAabb.getBox(0).getMaxY() - collision.spineAabb.getBox(0).getMinY()) / 2;
        float bottomY = collision.spineAabb.getBox(0).getMinY();
        // halfWidth is signed by direction. Example: width 80, direction -1, x 500 and velocity.x
        // 6 give a probe x of 500 - 40 - 6 = 454.
        float halfWidth = width / 2 * direction;
        float wallMaterialX = position.x + halfWidth + velocity.x * direction;
        float centreProbeY = bottomY + upperProbeHeight + velocity.y;
        float centreProbeHeight = upperProbeHeight * 0.55f;
        float lowerProbeY = centreProbeY - centreProbeHeight;

        Utility.rotateX(position.x, position.y, wallMaterialX, lowerProbeY, groundAngle * direction);
        Utility.rotateY(position.x, position.y, wallMaterialX, lowerProbeY, groundAngle * direction);

        CollisionPoly wallBottom = PolygonMap.getInstance().getPolygonAtMasked(wallMaterialX, centreProbeY, CollisionPoly.FLAG_IGNORE_PLAYER);

        Utility.rotateX(position.x, position.y, wallMaterialX, centreProbeHeight + centreProbeY, groundAngle * direction);
        Utility.rotateY(position.x, position.y, wallMaterialX, centreProbeHeight + centreProbeY, groundAngle * direction);

        CollisionPoly wallTop = wallBottom == null ? PolygonMap.getInstance().getPolygonAtMasked(wallMaterialX, centreProbeY, CollisionPoly.FLAG_IGNORE_PLAYER) : wallBottom;

        // Walls that ignore top and side, ignore the player or are inactive do not block.
        if (wallTop != null && !wallTop.ignoreTopAndSide && !wallTop.ignorePlayer && !wallTop.isInactive) {
            if (wallTop.isDeathCollider) {
                // Death and hurt-only walls hurt the tank but return true, so they do not block
                // movement.
                applyHitState(null, wallTop.isShock ? 2 : 1, false, true);
                return true;
            } else if (wallTop.isHurtNoCollision) {
                applyDamage(null, wallTop.damage, wallTop.isShock ? 2 : 1);
                return true;
            } else {
                // Takes the wall x nearest the tank centre. Example: cornerX 470, x 500, halfWidth
                // -40: the front edge at 460 is past 470 going left, so x becomes 510 and the
                // front edge rests at 470.
                float cornerX = Utility.closestValue(wallTop.getXRange(wallTop.offsetX), this.position.x);

                if ((this.position.x + halfWidth) * direction > cornerX * direction) {
                    this.position.x = cornerX - halfWidth;
                    if (wallTop.isHurt) {
                        applyDamage(null, wallTop.damage, wallTop.isShock ? 2 : 1);
                    }
                    return false;
                }
            }
        }
        return true;
    }
    @Override
    public void onSound(int soundId, long time, float volume) {
        // Called back for the looping sound started in startDestructing; the stored id is what
        // stopSoundInstance needs.
        lastEventTime = time;
    }

    @Override
    public boolean isLocked() {
        return locked;
    }
    public void move() {
        // velocity.x holds speed only; movingDirection supplies the sign when position changes.
        velocity.x = lerpVelocity(currentSpeed);
        position.x += velocity.x * movingDirection;
    }
    @Override
    public boolean onCollision(GameObject other) {
        // Always returns false. Case 100 has no break outside READY_FOR_ENTER, so in other modes
        // it runs the default solid-contact handling.
        switch (other.ID) {
            case 9992:
                onSwitchCollide(other);
                break;
            case 100:
                if (mode == Mode.READY_FOR_ENTER) {
                    // ViewGameplay.player is offered the enter controls only if it can be hurt, no
                    // destruction countdown runs and it is not already locked.
                    if (!ViewGameplay.player.canBeHurt()) {
                    } else {
                        if (isExitTimerRunning()) {
                        } else {
                            if (!ViewGameplay.player.isLocked()) {
                                ViewGameplay.player.interactEntity = this;
                                ControllerManager.useEnterRideControls();
                            }
                        }
                    }
                    break;
                }
            default:
                onSolidObjectContact(other);
        }
        return false;
    }
    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point offset) {
        // Both skeletons are skipped during a blink; the gun is drawn only after boarding ends.
        if (!blinkHidden) {
            SpineSkeleton.drawAt(polygonSpriteBatch, animation.skeleton.skeleton, offset);
            if (gunVisible) SpineSkeleton.drawAt(polygonSpriteBatch, gunAnimation.skeleton.skeleton, offset);
            // Colours are set after drawing, so a tint change shows on the next paint.
            if (tintColor != null) {
                animation.skeleton.skeleton.setColor(tintColor);
            }
            if (tintColor != null) {
                gunAnimation.skeleton.skeleton.setColor(tintColor);
            }
        }
        // Debug values and collision outline are updated on every paint, hidden or not.
        DebugScreenDisplay.addDebugValue("anim", PlatformService.getCachedString(animation.animationId));
        DebugScreenDisplay.addDebugValue("collH", collision.getHeight());
        DebugScreenDisplay.addDebugValue("mode", mode);
        DebugScreenDisplay.addDebugValue("pos: ", position);
        collision.debugRender(polygonSpriteBatch, offset);
        if (Debug.topLevelDebug) {
            Bitmap.drawPixelAtOffsetColored(polygonSpriteBatch, muzzleBone.getWorldX(), muzzleBone.getWorldY(), offset, ColorRGBA.debugMarker);
            Bitmap.drawPixelAtOffsetColored(polygonSpriteBatch, position.x, position.y, offset, ColorRGBA.debugSecondary);
        }
    }
    @Override
    public void applyHitState(Entity sourceEntity, int hurtType, boolean isWater, boolean instantDeath) {
        // Immunity blocks both paths, including instant death.
        if (isImmune || invulnerable) return;

        // Instant death removes the tank at once; a driven tank also hands control back, restores
        // the rider active and hidden, and reports player death.
        if (instantDeath) {
            removeVfx();
            setRemove(true);
            if (isLocked()) {
                ControllerManager.useKeyboard();
                locked = false;
                PlayerManager.TransferInfo info = ViewGameplay.playerManager.getTransferInfo();
                info.entity = this;
                info.typeId = type;
                info.isActive = true;
                info.isHidden = true;
                ViewGameplay.playerManager.requestRestore();
                HUDManager.resetPlayerInfo();
                onPlayerDeath();
            }
        } else {
            changeMode(Mode.DESTRUCTING);
        }
    }
    public void removeVfx() {
        // Only marks the effect for removal; the field keeps its reference.
        if (playerVfx != null) playerVfx.setRemove(true);
    }
    @Override
    public void resetGameObject() {
    }
    public void applyInputDirection() {
        // Right is tested second, so it wins when both side keys are held.
        if (leftHeld) {
            movingDirection = -1;
            updateSpeed();
        }
        if (rightHeld) {
            movingDirection = 1;
            updateSpeed();
        }
    }
    public void updateAim() {
        // Samples the ground a quarter width to each side of the centre, slightly below it, and
        // sets rotation from the slope, mirrored when facing 1; this overrides the rotation
        // snapToGround set earlier in the frame.
        float secondPointX = this.position.x - this.collision.getWidth() * 0.25f;
        float secondPointY = this.position.y + this.collision.getHeight() * 0.10f;
        float anim1Y = findGroundOffset(this.position.x + this.collision.getWidth() * 0.25f, secondPointX, secondPointY, rotation);
        rotation = facingDirection == 1 ? -anim1Y : anim1Y;
        fireBone.setRotation(aimAngle);
    }
    public void updateSpeed() {
        // Slope slows the tank: runSpeedTank 10 on a 60 degree slope gives 10 × 0.5 = 5.
        currentSpeed = runSpeedTank * Utility.cosDeg(slopeAngle);
    }
    @Override
    public void update() {
        if (rootBone != null) {
            // Scale goes to both skeleton roots so body and gun stay the same size.
            rootBone.setScaleX(getScaleX());
            rootBone.setScaleY(getScaleY());
            chestBone.setScaleX(getScaleX());
            chestBone.setScaleY(getScaleY());
        }
        if (rotation == 0)
            collisionHeight = collision.getHeight();
        // Ground runs before the side checks, so checkWallAhead uses this frame's groundAngle.
        updateGroundCheck();
        onLateUpdate();
        updateSideCollisions();
        if (isLocked()) clampToCameraBounds();

        applyGravity();
        if (mode != null) updateState();
        updateControls();
        // The gun is moved after the state update and before flipping, so it follows this frame's
        // body pose.
        updateGunTransform();
        animation.skeleton.skeleton.setFlipX(isFacingRight());
        gunAnimation.skeleton.skeleton.setFlipX(facingDirection == 1);
        updateAim();
        updateMuzzlePoint();

        animation.advance();
        collision.updateBounds();
        recordPositionHistory();
        updateTimers();
        resetFrameFlags();
        updateDronePositions();
        if (dieExplosions != null) dieExplosions.update();
        groundDistance = getGroundDistance();
    }
    public void resetSpeed() {
        currentSpeed = 0f;
    }
    public void fireBouncyBall() {
        VFX.createVFX(VFX.SMOKEY, muzzleBone, true, 1, facingDirection == -1, this);

        // Damage and critical damage are both set to missileDamage, times the power-up multiplier
        // when active.
        bulletData.damage = bulletData.criticalDamage = missileDamage * (powerUpActive ? powerUpDamageMultiplier : 1f);

        // The bouncy ball starts at the muzzle with direction (facingDirection, 1).
        bulletData.set(
            muzzleBone.getWorldX(), muzzleBone.getWorldY(),
            facingDirection, 1f,
            getScaleX(), getScaleY(),
            0f,
            bulletData.criticalDamage,
            false,
            drawOrder + 1
        );

        BouncyBallBullet.spawn(bulletData);
    }
    public void fireGrenade() {
        VFX.createVFX(VFX.SMOKEY, muzzleBone, true, 1, facingDirection == -1, this);

        bulletData.damage = bulletData.criticalDamage = missileDamage * (powerUpActive ? powerUpDamageMultiplier : 1f);

        bulletData.set(
            muzzleBone.getWorldX(), muzzleBone.getWorldY(),
            0f, 0f,
            getScaleX(), getScaleY(),
            0f,
            bulletData.criticalDamage,
            false,
            drawOrder + 1
        );

        // The grenade aims 600 units ahead on the tank's height; speed and fuse stay in the shared
        // bulletData for later shots.
        bulletData.targetX = position.x + (600 * facingDirection);
        bulletData.targetY = position.y;
        bulletData.speed = 2f;
        bulletData.fuseTime = 0.3f;

        GrenadeBullet.spawn(bulletData);
    }
    @Override
    public float getCollisionWidth() {
        return collision.getWidth();
    }
    public void fireCustomBullet() {
        VFX.createVFX(VFX.SMOKEY, muzzleBone, true, 1, facingDirection == -1, this);

        // Rotation 180 when facing 1 and 0 otherwise, with a horizontal direction of
        // facingDirection.
        float angle = facingDirection == 1 ? 180 : 0;
        bulletData.damage = bulletData.criticalDamage = missileDamage * (powerUpActive ? powerUpDamageMultiplier : 1f);

        bulletData.set(
            muzzleBone.getWorldX(), muzzleBone.getWorldY(),
            facingDirection, 0f,
            getScaleX(), getScaleY(),
            angle,
            bulletData.criticalDamage,
            false,
            drawOrder + 1
        );

        PlayerCustomBullet.generateBullet(bulletData);
    }
    // Searches downwards (up to 200 units) for the ground under both points and returns the slope angle between them.
    public float findGroundOffset(float x1, float x2, float y1, float def) {
        CollisionPoly collisionPoly1 = null, collisionPoly2 = null;
        float y2 = y1;

        // Looks for ground under x1 in 50-unit steps below y1, then under x2 the same way,
        // returning def when either search ends empty.
        do {
            if (collisionPoly1 != null) {
                float topPoint1 = Utility.closestValue(collisionPoly1.getYRange(x1), y1);
                float probeY2 = y1;

                do {
                    if (collisionPoly2 != null) {
                        // The height difference between the two ground tops and their horizontal
                        // gap give the angle; its sign follows which top is higher, and a zero gap
                        // returns def.
                        float x = topPoint1 - Utility.closestValue(collisionPoly2.getYRange(x2), y1);
                        float dx = x1 - x2;
                        if (dx != 0) {
                            float ansr = -Utility.atan2Deg(Math.abs(dx), Math.abs(x));
                            return x < 0 ? -ansr : ansr;
                        } else {
                            return def;
                        }
                    }
                    probeY2 += 50;
                    collisionPoly2 = PolygonMap.getInstance().getPolygonAt(x2, probeY2);
                } while (!(probeY2 - y1 > 200));
                return def;
            }
            y2 += 50;
            collisionPoly1 = PolygonMap.getInstance().getPolygonAt(x1, y2);

        } while (!(y2 - y1 > 200));

        return def;
    }
    public float getCollisionBottomOffset() {
        // position.y minus the collision's minimum y; onLateUpdate uses it to set the collision
        // edge on a tile top.
        float bottomY = collision.getMinY();
        return position.y - bottomY;
    }
    @Override
    public void onActionPressed(AG2Action action, float mx, float my) {
        // SHOOT is tracked here for the gun animation; every other action goes to Player.
        switch (action) {
            case SHOOT:
                shootHeld = true;
                break;
            default:
                super.onActionPressed(action, mx, my);
                break;
        }
    }
    public float lerpVelocity(float desiredVelX) {
        // A zero target uses lerpToZero, so a released tank slows at the same rate velLerpSpeed
        // sets.
        if (desiredVelX == 0) {
            return Utility.lerpToZero(velocity.x, velLerpSpeed);
        }
        return Utility.lerp(velocity.x, desiredVelX, velLerpSpeed);
    }
    @Override
    public void onActionReleased(AG2Action action, float mx, float my) {
        switch (action) {
            case SHOOT:
                shootHeld = false;
                break;
            default:
                super.onActionReleased(action, mx, my);
                break;
        }
    }
    @Override
    public void onLateUpdate() {
        // Only type 85 runs this probe, 60 percent of the bottom offset from position plus this
        // frame's vertical speed. Example: y 300, offset 50, velocity.y 4 probe at 274.
        if (type == 85) {
            float slopeY;
            float waterY;
            float bottomOff = getCollisionBottomOffset();
            slopeY = position.y - bottomOff * 0.6f + velocity.y;
            waterY = slopeY;
            collision.getWidth();
            CollisionPoly bottomTile = PolygonMap.getInstance().getPolygonAt(position.x, slopeY);
            // Any of these flags makes the tile passable; death tiles kill at once and hurt-only
            // tiles damage, then the method returns without snapping.
            if (bottomTile == null || bottomTile.ignoreTopAndSide || bottomTile.isBoss
                || bottomTile.isInactive || bottomTile.ignorePlayer
                || bottomTile.isDeathCollider || bottomTile.isHurtNoCollision
                || bottomTile.ignoreTop) {
                if (bottomTile != null) {
                    if (bottomTile.isDeathCollider) {
                        applyHitState(null, bottomTile.isShock ? 2 : 1, false, true);
                        return;
                    }
                    if (bottomTile.isHurtNoCollision) {
                        applyDamage(null, bottomTile.damage, bottomTile.isShock ? 2 : 1);
                    }
                    return;
                }
            } else {
                // On a solid tile the collision edge is placed on the nearest top, vertical speed
                // is zeroed, and hurt tiles also damage.
                float snapTop = Utility.closestValue(bottomTile.getYRange(bottomTile.offsetY), waterY);
                position.y = snapTop + getCollisionBottomOffset();
                velocity.y = 0;
                if (bottomTile.isHurt) {
                    applyDamage(null, bottomTile.damage, bottomTile.isShock ? 2 : 1);
                }
                return;
            }
        } else {
            super.onLateUpdate();
        }
    }
    @Override
    public boolean isStateBusy() {
        // DIE and DESTRUCTING block damage and the ride controls.
        return mode == Mode.DIE || mode == Mode.DESTRUCTING;
    }
    @Override
    public void reloadGun() {
        super.reloadGun();
        // Ammo refills to the loaded maximum after Player's reload.
        ammo = tankMaxAmmo;
    }
    public enum Mode {
        STAND,
        MOVE,
        DIE,
        SHOOT,
        HURT,
        PLAYER_ENTER,
        READY_FOR_ENTER,
        PLAYER_EXIT,
        DESTRUCTING;

        public static Mode[] all() {
            // Returns a new array in declaration order on every call.
            return new Mode[]{STAND, MOVE, DIE, SHOOT, HURT, PLAYER_ENTER, READY_FOR_ENTER, PLAYER_EXIT, DESTRUCTING};
        }
    }
}
