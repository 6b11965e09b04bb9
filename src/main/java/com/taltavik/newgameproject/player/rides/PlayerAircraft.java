/*
 * Runs a player-flown helicopter as a mode-driven state machine: update runs collision probes,
 * then calls the current Mode's per-frame routine through updateMode, and setMode runs the old
 * mode's exit hook before the new mode's enter hook. Most transitions come from finished
 * animations in animationStateComplete and from timers in updateTimers: enter leads to turn or
 * fly, hurt returns to fly, exit leads to ready-for-enter or die, and destructing leads to die
 * when dieTimer runs out. Spine animation events fire the machine gun and hand control back to the
 * on-foot player through PlayerManager's shared transfer info. Missiles come from the jump input
 * behind a cooldown, and tuning values are static fields read from a CSV and shared by every
 * aircraft.
 */
package com.taltavik.newgameproject.player.rides;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.SoundCallBack;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.playerbullets.AircraftMissile;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerTankMachineGunBullet;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.AG2Action;

public class PlayerAircraft extends Player implements SoundCallBack {
    /**
     * Tuning values shared by every aircraft. loadConfig fills them from the CSV and _initStatic
     * zeroes them. Because they are static, each new aircraft's loadConfig overwrites them for all
     * live instances.
     */
    public static float machineGunOffset;
    public static float bodyRotLerpSpeed;
    public static float machineGunLerpSpeed;
    public static float originalVelXLerpSpeed;
    public static float machineGunDamage;
    public static float missileDamage;
    public static float flySpeedHorizontal;
    public static float flySpeedVertical;
    public static float maxHPAircraft;
    public static int maxAmmoAircraft;
    public static float maxTimeToGetOut;
    public static float maxTimeToTint;
    /**
     * Current state, read by updateMode, isInPlayerTransition, isStateBusy and isHurt. Change it
     * through setMode so the exit and enter hooks run; startPlayerEnter is the one place that
     * assigns it directly.
     */
    public Mode mode;
    public float baseScale = 1f;
    /**
     * Skeleton bone named "ride". Each transfer back to the on-foot player uses its world position
     * as the restore point, and sends a null override when findBone found no such bone.
     */
    public Bone rideBone;
    /**
     * Holds the normal gravity while READY_FOR_ENTER lowers it to 0.05; exitReadyForEnter puts it
     * back.
     */
    public float savedGravity;
    /**
     * Horizontal speed magnitude that velocity.x eases toward. It is never signed; move applies
     * movingDirection when updating position.
     */
    public float targetVelX;
    public float ringVelY;
    public int flyAnimation;

    /**
     * Per-frame easing factor for velocity.y, used by verticalVelocityLerp.
     */
    public float verticalLerpSpeed = 0.1f;
    public int turnAnimation;
    public int dieAnimation;
    public boolean deallocated = false;
    public int hurtAnimation;
    public int enterAnimation;
    public int exitAnimation;
    public int readyAnimation;
    public float targetRotation;
    /**
     * Vertical speed magnitude that velocity.y eases toward. Its sign lives in verticalDirection:
     * -1 while up is held, 1 while down is held.
     */
    public float verticalSpeed;
    public float verticalDirection;
    /**
     * Missile cooldown. Firing starts it, and when it expires updateTimers sets missileReady
     * again; initAnimations creates it at 0.5 s.
     */
    public Timer exitTimer;
    /**
     * One-second wait used by the preview flow: onRespawnFromDie starts it when no lives remain,
     * and updateDie switches screens when it fires.
     */
    public Timer respawnTimer;
    // True while the player flies the aircraft; isLocked reports it.
    public boolean locked;
    public SkeletonAnimation gunAnimation;
    public Bone gunBone;
    public String gunBoneName;
    public Bone aimBone;
    public Bone explosionBone;
    public float gunAngle;
    public Bone missileBone;
    public ConfigrationAttributes config;
    /**
     * Tint blink timer. Each time it fires, updateTimers toggles tintColor between scarlet and
     * white; it is swapped for a faster 0.13 s timer near the end of dieTimer.
     */
    public Timer tintTimer2;
    public boolean gunVisible;
    /**
     * Countdown of maxTimeToGetOut seconds, started when the aircraft starts destructing. On
     * expiry the aircraft enters DIE unless the player has already bailed out.
     */
    public Timer dieTimer;
    /**
     * Set from the map attribute trapPlayerInVehicle; while true, handleInput ignores all exit
     * input.
     */
    public boolean trappedInVehicle;
    /**
     * Sound instance handle delivered through onSound for the looped sound 365 started in
     * onDestructing; animation events 60 and 70 stop that instance with it.
     */
    public long eventTime;
    /**
     * True when a missile may be fired. Cleared on each shot and set again by the exitTimer expiry
     * or by beginPlayerEnter.
     */
    public boolean missileReady;
    /**
     * Copied once from originalVelXLerpSpeed in the constructor, so a later loadConfig by another
     * aircraft does not change this instance's horizontal easing.
     */
    public final float horizontalLerpSpeed;
    public int ammo;
    /**
     * Facing the aircraft must have when the enter animation ends; if facingDirection differs, the
     * turn animation plays before FLY.
     */
    public int spawnFacing;
    /**
     * Per-frame x step while in RESPAWN, read from the CSV into this instance rather than a
     * static.
     */
    public float respawnMoveSpeed;
    public boolean isPreview;
    /**
     * Distance between aimBone and the gun skeleton's root bone, measured once in the constructor.
     * Event 100 offsets each bullet's start point by it.
     */
    public float gunOffsetDistance;
    /**
     * Angular offset added to gunAngle when placing a bullet's start point. It starts at
     * machineGunOffset and flips sign after every shot.
     */
    public float gunOffsetAngle;


    /**
     * Pins the separate gun skeleton to the body's gun bone in world space, using the body's
     * rotation so the gun tilts with the helicopter.
     */
    private void updateGunPosition() {
        float boneX = gunBone.getWorldX();
        float boneY = gunBone.getWorldY();
        gunAnimation.setTransform(boneX, boneY, rotation);
    }

    /**
     * Parses the tuning CSV into the shared statics and into respawnMoveSpeed. A key absent from
     * the attributes map yields null, and Float.parseFloat or Integer.parseInt then throws, which
     * aborts construction.
     */
    private void loadConfig() {
        // The file is read at most once per instance; a second call reuses the parsed attributes.
        if (config == null) {
            config = new ConfigrationAttributes("Configs/GameObjects/Player/PlayerAircraft.csv");
        }
        PlayerAircraft.flySpeedHorizontal = Float.parseFloat((String) config.attributes.get("flySpeedHorizontal"));
        PlayerAircraft.flySpeedVertical = Float.parseFloat((String) config.attributes.get("flySpeedVertical"));
        PlayerAircraft.maxHPAircraft = Float.parseFloat((String) config.attributes.get("maxHPAircraft"));
        PlayerAircraft.maxAmmoAircraft = Integer.parseInt((String) config.attributes.get("maxAmmoAircraft"));
        PlayerAircraft.bodyRotLerpSpeed = Float.parseFloat((String) config.attributes.get("bodyRotLerpSpeed"));
        PlayerAircraft.machineGunLerpSpeed = Float.parseFloat((String) config.attributes.get("machineGunLerpSpeed"));
        PlayerAircraft.maxTimeToGetOut = Float.parseFloat((String) config.attributes.get("maxTimeToGetOut"));
        PlayerAircraft.maxTimeToTint = Float.parseFloat((String) config.attributes.get("maxTimeToTint"));
        PlayerAircraft.originalVelXLerpSpeed = Float.parseFloat((String) config.attributes.get("originalVelXLerpSpeed"));
        respawnMoveSpeed = Float.parseFloat((String) config.attributes.get("respawnMoveSpeed"));
        PlayerAircraft.machineGunDamage = Float.parseFloat((String) config.attributes.get("machineGunDamage"));
        PlayerAircraft.missileDamage = Float.parseFloat((String) config.attributes.get("missileDamage"));
        PlayerAircraft.hurtBlinkTime = Float.parseFloat((String) config.attributes.get("hurtBlinkTime"));
        PlayerAircraft.machineGunOffset = Float.parseFloat((String) config.attributes.get("machineGunOffset"));

    }

    public static void _deallocateStatic() {
    }

    /**
     * Zeroes the statics that loadConfig fills, so they hold no earlier values until an aircraft
     * loads its config again.
     */
    public static void _initStatic() {
        PlayerAircraft.machineGunOffset = 0;
        PlayerAircraft.bodyRotLerpSpeed = 0;
        PlayerAircraft.machineGunLerpSpeed = 0;
        PlayerAircraft.originalVelXLerpSpeed = 0;
        PlayerAircraft.machineGunDamage = 0;
        PlayerAircraft.missileDamage = 0;
        PlayerAircraft.flySpeedHorizontal = 0;
        PlayerAircraft.flySpeedVertical = 0;
        PlayerAircraft.maxHPAircraft = 0;
        PlayerAircraft.maxAmmoAircraft = 0;
        PlayerAircraft.maxTimeToGetOut = 0;
        PlayerAircraft.maxTimeToTint = 0;
    }

    /**
     * Fires only for type 41. initAnimations forces the type to 41, so any aircraft built through
     * initFromMap passes this check. Every shot is counted as an accuracy attempt.
     */
    private void fireMissile() {
        if (this.type != 41) {
            return;
        }
        fireMissileFrom(missileBone);
        ScoreManager.accuracy.recordAttempt(ID);
    }


    /**
     * Aims the gun, then loops the shoot animation while SHOOT is held and the idle one otherwise.
     * Bullets are spawned only by event 100 in animationEvent, not here.
     */
    public final void updateMachineGunAnimation() {
        updateGunAngle();
        if (shootHeld) gunAnimation.play(Constants.MACHINE_GUN.shootAnim, false, -1);
        else gunAnimation.play(Constants.MACHINE_GUN.idleAnim, false, -1);
        if (shootHeld) gunAnimation.play(Constants.MACHINE_GUN.shootAnim, false, -1);
        else gunAnimation.play(Constants.MACHINE_GUN.idleAnim, false, -1);
    }


    @Override
    public void applyMapInfo(EntityMapInfo mapInfo, boolean flag) {
        super.applyMapInfo(mapInfo, flag);
        if (mapInfo.attributes.getOrDefault("trapPlayerInVehicle", "false").equals("true")) {
            this.trappedInVehicle = true;
            ControllerManager.useRideControls();
        }

    }

    /**
     * Calls the per-frame routine of the current mode. PLAYER_ENTER runs beginPlayerEnter and
     * READY_FOR_ENTER runs readyForEnter on every frame. mode must not be null, because a switch
     * on a null enum throws NullPointerException.
     */
    public void updateMode() {
        switch (mode) {
            case FLY:
                updateFly();
                break;
            case DIE:
                updateDie();
                break;
            case HURT:
                updateHurt();
                break;
            case PLAYER_EXIT:
                doPlayerExit();
                break;
            case READY_FOR_ENTER:
                readyForEnter();
                break;
            case PLAYER_ENTER:
                beginPlayerEnter();
                break;
            case DESTRUCTING:
                updateDestructing();
                break;
            case RESPAWN:
                updateRespawn();
                break;
        }
    }

    /**
     * Runs every frame of PLAYER_ENTER: it points the gun to 180 degrees and keeps a missile ready
     * with the cooldown stopped, so the player can fire as soon as FLY begins.
     */
    public final void beginPlayerEnter() {
        gunAngle = 180;
        missileReady = true;
        exitTimer.stop();
    }

    public final void doPlayerExit() {

    }

    /**
     * On air levels the empty aircraft hangs in place; elsewhere it falls under the reduced
     * gravity set by onReadyForEnter.
     */
    public final void readyForEnter() {
        if (LevelInfo.isAirLevel()) return;
        applyGravity();
    }

    @Override
    public void updateTimers() {
        if (tintTimer2.update()) {
            if (tintColor.equals(Color.SCARLET))
                tintColor.set(1, 1, 1, 1);
            else
                tintColor.set(Color.SCARLET);
        }
        if (dieTimer.update()) {
            setMode(Mode.DIE);
        }
        // switch to fast blinking 120 frames before the vehicle expires
        if (dieTimer.getElapsedFrames() == (maxTimeToGetOut * 60) - 120f) {
            tintTimer2 = new Timer(0.13f);
            tintTimer2.play();
        }
        if (exitTimer.update()) {
            missileReady = true;
        }
        updateShootCooldown();
        updateBlink();
        updateTint();
        updateBlink();
    }

    public final void updateDestructing() {

    }

    /**
     * Slides the respawned aircraft in from the left edge of the view. The gun can aim and
     * missiles can fire on the way in, using the same cooldown as FLY.
     */
    public final void updateRespawn() {
        updateMachineGunAnimation();
        if (jumpHeld) {
            if (missileReady) {
                fireMissile();
                missileReady = false;
                exitTimer.play();
            }
        }
        // The left edge is measured before this frame's step. For example, with width 100 the
        // aircraft starts at viewX - 100 and switches to FLY once x passes viewX + 50, about 30
        // frames at respawnMoveSpeed 5.
        float finalPosX = position.x - animation.getWidth() / 2;
        position.x += respawnMoveSpeed;
        if (finalPosX > CameraController.getViewX()) {
            setMode(Mode.FLY);
        }
    }

    /**
     * The old mode's exit hook runs before the new mode is stored, so exit hooks still see the
     * previous mode in the field.
     */
    public void setMode(Mode nextMode) {
        Mode prevMode = mode;
        exitMode(prevMode);
        mode = nextMode;
        enterMode(nextMode);
    }

    /**
     * Converts held input into bail-out requests and control schemes each frame; update calls it
     * after updateMode.
     */
    public final void handleInput() {
        if (trappedInVehicle) return;
        // Down plus jump leaves the vehicle. updateFly fires missiles only when down is not held,
        // so this combination never also launches a missile.
        if (downHeld && !isInPlayerTransition()) {
            if (jumpHeld) {
                setMode(Mode.PLAYER_EXIT);
                return;
            }
            // Down alone only switches to the exit control scheme without leaving.
            ControllerManager.useExitRideControls();
            return;
        }

        // With no exit input, a flying aircraft outside DIE and DESTRUCTING goes back to the ride
        // control scheme.
        if (isLocked()) {
            if (!isStateBusy()) {
                ControllerManager.useRideControls();
            }
        }
    }

    /**
     * Starts the burning-out phase. HP drops to 0, the player-out effect appears, the tint flashes
     * and dieTimer begins. Until it expires, handleInput still accepts the down-plus-jump
     * bail-out, because DESTRUCTING is not a transition mode.
     */
    public final void onDestructing() {
        currentHP = 0;
        ControllerManager.start();
        playerVfx = VFX.createVFX(VFX.PLAYER_OUT, bodyBone.getWorldX(), bodyBone.getWorldY(), true, -1, 0f, 2f, false, 1, 1, 1, 1, bodyBone, this, false, false);
        if (tintColor != null) tintColor.set(Color.SCARLET);
        tintTimer2.play();
        dieTimer.play();
        SoundManager.playSoundCallback(365, true, this);
    }

    /**
     * Clears the destruct tint and timers, then plays the die animation once. Its completion in
     * animationStateComplete removes non-preview aircraft. A preview aircraft goes straight into
     * onRespawnFromDie.
     */
    public final void onDie() {
        currentHP = 0;
        tintColor.set(1, 1, 1, 1);
        tintTimer2.stop();
        dieTimer.stop();
        gunAnimation.play(Constants.MACHINE_GUN.idleAnim, false, -1);
        animation.play(dieAnimation, false, 1);
        if (isPreview) {
            onRespawnFromDie();
        }
    }

    @Override
    public void applyDamage(Entity entity, float damage, int hitType) {
        if (isImmune || invulnerable || isHarmlessEntity(entity) || isHurt() || isStateBusy() || isInPlayerTransition()) {
            if (entity != null && entity.isBullet) {
                entity.onExternalEvent(12, this);
            }
            return;
        }

        // A fatal hit skips health reduction and goes to applyHitState with directiontType false,
        // which leads to DESTRUCTING.
        if (isFatalHit(damage)) {
            applyHitState(entity, hitType, false, false);
            return;
        }

        reduceHealth(damage);
        if (entity != null) {
            entity.onExternalEvent(11, this);
        }
        // HURT starts immunity in onHurt and returns to FLY when the hurt animation completes.
        setMode(Mode.HURT);

    }

    /**
     * Loops the fly animation and shows the gun, which event 70 or a respawn from die hides.
     */
    public final void onFly() {
        animation.play(flyAnimation, false, -1);
        gunVisible = true;
    }

    /**
     * Plays the hurt animation once and starts a tint flash and immunity; the immunity plus the
     * isHurt check in applyDamage block further hits meanwhile.
     */
    public final void onHurt() {
        animation.play(hurtAnimation, false, 1);
        startTintFlash();
        startDefaultImmunity();
    }

    /**
     * Enter hooks for each mode. setMode and startPlayerEnter are their only callers in this
     * class.
     */
    public void enterMode(Mode nextMode) {
        switch (nextMode) {
            case FLY:
                onFly();
                break;
            case DIE:
                onDie();
                break;
            case HURT:
                onHurt();
                break;
            case PLAYER_EXIT:
                onPlayerExit();
                break;
            case READY_FOR_ENTER:
                onReadyForEnter();
                break;
            case PLAYER_ENTER:
                onPlayerEnter();
                break;
            case DESTRUCTING:
                onDestructing();
                break;
            case RESPAWN:
                onRespawn();
                break;
        }
    }

    @Override
    public void initCollisionSpine() {
        this.collision = new CollisionSpine(animation.skeleton.skeleton);
    }

    /**
     * Marks the aircraft as player-controlled and clears the ready-for-enter effect. The extra
     * advance applies the enter pose on the same frame, before the next update.
     */
    public final void onPlayerEnter() {
        locked = true;
        removeVfx();
        animation.play(enterAnimation, false, 1);
        animation.advance();
    }

    /**
     * Plays the exit animation once. When it completes, animationStateComplete chooses
     * READY_FOR_ENTER or DIE based on HP.
     */
    public final void onPlayerExit() {
        animation.play(exitAnimation, false, 1);
        gunAnimation.play(Constants.MACHINE_GUN.idleAnim, false, -1);
    }

    @Override
    public void initFromMap(EntityMapInfo eInfo) {
        initAnimations();
        animation.play(flyAnimation, false, -1);
        BitmapCacher.loadMachineGun();
        gunAnimation = new SkeletonAnimation(this, BitmapCacher.machineGun);
        gunAnimation.play(Constants.MACHINE_GUN.idleAnim, false, -1);

        // The gun skeleton follows this body bone; see updateGunPosition.
        gunBone = animation.skeleton.skeleton.findBone(gunBoneName);
        // aimBone and chestBone, the gun skeleton's root, give the muzzle offset distance that the
        // constructor measures.
        aimBone = gunAnimation.skeleton.skeleton.findBone("bone4");
        explosionBone = gunAnimation.skeleton.skeleton.findBone("explosionBoneFireBone");
        bodyBone = animation.skeleton.skeleton.findBone("playerIn");
        rootBone = animation.skeleton.skeleton.getRootBone();
        chestBone = gunAnimation.skeleton.skeleton.getRootBone();
        initFlareSlots();
    }

    /**
     * The enter prompt effect is skipped while dieTimer runs. Gravity is lowered to 0.05 until
     * exitReadyForEnter restores the saved value.
     */
    public final void onReadyForEnter() {

        if (!this.isDieTimerRunning()) {
            playerVfx = VFX.createVFX(VFX.PLAYER_IN, bodyBone.getWorldX(), bodyBone.getWorldY(), true, -1, 0f, 2f, false, 1, 1, 1, 1, bodyBone, this, false, false);
        }
        animation.play(readyAnimation, false, -1);
        savedGravity = gravity;
        gravity = 0.05f;
    }

    /**
     * Places the aircraft one body-width left of the view, at the view's vertical centre, with
     * full HP. A 99-second immunity covers the slide-in, and exitRespawn replaces it with the
     * default immunity.
     */
    public final void onRespawn() {
        position.x = CameraController.getViewX() - animation.getWidth();
        position.y = CameraController.getViewCenterY();
        currentHP = this.maxHP;
        gunVisible = true;
        startImmunity(99f);
        animation.play(flyAnimation, false, -1);
    }

    @Override
    public void onStateReset() {
        ControllerManager.pause();
        (ViewGameplay.getInstance()).resetControls();
    }

    public final void exitDestructing() {
        removeVfx();
    }

    @Override
    public void handleAnimationEvent(int animationIndex, float percent, String animName) {

    }

    public final void exitDie() {

    }

    /**
     * Starts the enter sequence without running any exit hook, so it is safe when mode has not
     * been set yet.
     */
    @Override
    public void onReady() {
        startPlayerEnter();
    }

    public final void exitFly() {

    }

    @Override
    public void onJumpPressed() {


    }

    public final void exitHurt() {

    }

    @Override
    public void onSwitchCollide(GameObject switch_v2) {
        if (canBeHurt()) {
            ((Switch_v2) switch_v2).onExternalEvent(603, this);
        }
    }

    /**
     * Exit hooks for each mode. Leaving PLAYER_EXIT performs the actual handover to the on-foot
     * player, and leaving PLAYER_ENTER shows the ride icon on the HUD.
     */
    public void exitMode(Mode exitMode) {
        switch (exitMode) {
            case FLY:
                exitFly();
                break;
            case DIE:
                exitDie();
                break;
            case HURT:
                exitHurt();
                break;
            case PLAYER_EXIT:
                transferOutOfVehicle();
                break;
            case READY_FOR_ENTER:
                exitReadyForEnter();
                break;
            case PLAYER_ENTER:
                showPlayerHud();
                break;
            case DESTRUCTING:
                exitDestructing();
                break;
            case RESPAWN:
                exitRespawn();
                break;
        }
    }

    /**
     * Shows the HUD icon for this aircraft's type.
     */
    public final void showPlayerHud() {
        HUDManager.showRideIcon(this.type);
    }

    @Override
    public float getGroundDistance() {
        float y = type == 92 ? missileBone.getWorldY() : collision.getMaxY();
        return y - position.y;
    }

    @Override
    public boolean canBeHurt() {
        return true;
    }

    /**
     * Called when PLAYER_EXIT ends. It unlocks the aircraft, switches to keyboard controls, and
     * fills PlayerManager's shared transfer info with isActive false before requesting the
     * restore. The aircraft itself stays in the level.
     */
    public final void transferOutOfVehicle() {
        ControllerManager.useKeyboard();
        locked = false;
        PlayerManager.TransferInfo transferInfo = ViewGameplay.playerManager.getTransferInfo();
        if (rideBone != null) {
            transferInfo.overridePosition = new Point(rideBone.getWorldX(), rideBone.getWorldY());
        } else {
            transferInfo.overridePosition = null;
        }
        transferInfo.entity = this;
        transferInfo.typeId = this.type;
        transferInfo.isActive = false;
        transferInfo.isHidden = false;
        HUDManager.resetPlayerInfo();
        ViewGameplay.playerManager.requestRestore();
    }



    @Override
    public void _deallocateClass() {
        if (deallocated) return;
        deallocated = true;
        mode = null;
        if (tintTimer2 != null) tintTimer2.dispose();
        tintTimer2 = null;
        if (dieTimer != null) dieTimer.dispose();
        dieTimer = null;
        if (exitTimer != null) exitTimer.dispose();
        exitTimer = null;
        if (gunAnimation != null) gunAnimation.deallocate();
        gunAnimation = null;
        gunBone = null;
        aimBone = null;
        explosionBone = null;
        missileBone = null;
        if (config != null) config.release();
        config = null;
        rideBone = null;
        super._deallocateClass();
        deallocated = false;
    }

    /**
     * Removes the enter prompt effect and restores the gravity saved on entry.
     */
    public final void exitReadyForEnter() {
        removeVfx();
        gravity = savedGravity;
    }

    @Override
    public void animationEvent(int eventId, float trackTime, String trackName) {
        if (eventId == 15) {
            facingDirection = -facingDirection;
        } else if (eventId == 100) {

            // The bullet direction is the negated unit vector of gunAngle, mirrored on x by
            // facing. For example, gunAngle 180 with facing 1 gives (1, 0), and gunAngle 0 with
            // facing -1 also gives (1, 0).
            float angle = gunAngle;
            float directionX = -Utility.cosDeg(angle) * facingDirection;
            float directionY = -Utility.sinDeg(angle);
            float startX = gunBone.getWorldX() - (gunOffsetDistance) * Utility.cosDeg(gunOffsetAngle + angle);
            float startY = (gunBone.getWorldY() - (gunOffsetDistance) * Utility.sinDeg(gunOffsetAngle + angle));
            // alternate the muzzle offset between shots
            gunOffsetAngle = -gunOffsetAngle;
            float rotation = gunAngle;
            // The bullet sprite is mirrored when facing is 1; for example, gunAngle 180 becomes
            // rotation 0.
            if (facingDirection == 1) rotation = -rotation + 180f;
            float scaleX = 1f;
            float scaleY = 1f;
            float speed = 1f;


            // Damage is machineGunDamage times Player.powerUpDamageMultiplier while a power-up is
            // active. The shared bulletData is filled and handed to the spawner, which draws the
            // bullet one step in front of the aircraft.
            float damageToApply = machineGunDamage * (powerUpActive ? Player.powerUpDamageMultiplier : 1f);
            bulletData.set(startX, startY, directionX, directionY, speed, scaleY, rotation, damageToApply, false, drawOrder + 1f);

            PlayerTankMachineGunBullet.spawn(bulletData);
            ScoreManager.accuracy.recordAttempt(ID);
        } else if (eventId == 60) {
            // Event 60 stops the destruct sound instance recorded in eventTime and restarts the
            // death explosions; a preview aircraft skips both.
            if (!isPreview) {
                SoundManager.stopSoundInstance(365, eventTime);
                dieExplosions.restart();
            }
        } else if (eventId == 65) {
            // Event 65 hands control back through the same transfer info as transferOutOfVehicle,
            // but with isActive true. Here the restore is requested before the HUD reset.
            if (!isPreview) {

                // Handing control back to the player is only done while locked; an
                // unlocked aircraft just finishes its animation.
                if (isLocked()) {
                    ControllerManager.useKeyboard();
                    PlayerManager.TransferInfo transferInfo = ViewGameplay.playerManager.getTransferInfo();
                    if (rideBone != null) {
                        transferInfo.overridePosition = new Point(rideBone.getWorldX(), rideBone.getWorldY());
                    } else {
                        transferInfo.overridePosition = null;
                    }
                    transferInfo.entity = this;
                    transferInfo.typeId = this.type;
                    transferInfo.isActive = true;
                    transferInfo.isHidden = false;
                    ViewGameplay.playerManager.requestRestore();
                    HUDManager.resetPlayerInfo();
                }
            }
        } else if (eventId == 70) {
            // Event 70 stops the destruct sound, bursts explosions at the bones, ends the
            // explosion timer and hides the gun.
            if (!isPreview) {
                SoundManager.stopSoundInstance(365, eventTime);
                dieExplosions.spawnAtBones();
                dieExplosions.stopTimer();
                gunVisible = false;
            }
        }
    }

    @Override
    public void animationStateComplete(int state) {
        if (state == dieAnimation) {
            if (!isPreview) {
                exitMode(Mode.DIE);
                this.setRemove(true);
            }
        } else if (state == enterAnimation) {
            // If the enter animation ends facing away from spawnFacing, the turn animation plays
            // first; its own completion then sets FLY.
            if (facingDirection != spawnFacing) {
                animation.play(turnAnimation, true, 1);
                return;
            }
            setMode(Mode.FLY);
        } else if (state == turnAnimation) {
            setMode(Mode.FLY);
        } else if (state == hurtAnimation) {
            setMode(Mode.FLY);
        } else if (state == exitAnimation) {
            // A bail-out with HP left parks the empty aircraft for re-entry. A bail-out during
            // DESTRUCTING, where HP is 0, stops the countdown and goes to DIE.
            if (currentHP > 0) {
                setMode(Mode.READY_FOR_ENTER);
                return;
            }
            dieTimer.stop();
            setMode(Mode.DIE);
        }

    }

    @Override
    public void switchGun(Gun gun) {

    }

    @Override
    public void saveHealthToProfile() {
        if (CameraController.getTarget().ID == 100) {
            CameraController.setTarget(this);
        }
    }

    public final void exitRespawn() {
        startDefaultImmunity();
    }

    @Override
    public void restoreFromTransfer(PlayerManager.TransferInfo transferInfo) {
        collision.setLayerName("rideableVehicle");
    }

    @Override
    public void updateMuzzlePoint() {
        rotatorPoint.x = position.x;
        rotatorPoint.y = position.y;
    }

    /**
     * Distance from position.y down to the collision's min Y, used by onLateUpdate to rest the
     * body on a surface.
     */
    public float getBottomDistance() {
        float y = collision.getMinY();
        return position.y - y;
    }

    /**
     * Eases velocity.x toward a magnitude. A zero target uses lerpToZero so the aircraft glides to
     * a stop instead of halting.
     */
    public float horizontalVelocityLerp(float velToLerp) {
        if (velToLerp == 0)
            return Utility.lerpToZero(velocity.x, horizontalLerpSpeed);

        return Utility.lerp(velocity.x, velToLerp, horizontalLerpSpeed);
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void delayedUpdate() {

    }

    /**
     * Same easing as horizontalVelocityLerp, for velocity.y, using verticalLerpSpeed.
     */
    public float verticalVelocityLerp(float velToLerp) {
        if (velToLerp == 0)
            return Utility.lerpToZero(velocity.y, verticalLerpSpeed);

        return Utility.lerp(velocity.y, velToLerp, verticalLerpSpeed);
    }

    /**
     * Forces the type to 41, loads the shared helicopter skeleton data, and caches its animation
     * indices and key bones.
     */
    public final void initAnimations() {
        if (this.type != 41) {
            this.type = 41;
        }
        BitmapCacher.loadHelicopter();
        animation = new SkeletonAnimation(this, BitmapCacher.helicopter);
        flyAnimation = Constants.HELICOPTER.flyAnim;
        turnAnimation = Constants.HELICOPTER.turnAnim;
        dieAnimation = Constants.HELICOPTER.dieAnim;
        hurtAnimation = Constants.HELICOPTER.hurtAnim;
        enterAnimation = Constants.HELICOPTER.enterAnim;
        exitAnimation = Constants.HELICOPTER.exitAnim;
        readyAnimation = Constants.HELICOPTER.readyAnim;
        exitTimer = new Timer(0.5f);
        gunBoneName = "MGGun";
        missileBone = animation.skeleton.skeleton.findBone("bone6");
        // Clears the body skeleton's own "gun" attachment, because a separate gun skeleton is
        // drawn on top in paint.
        animation.skeleton.skeleton.setAttachment("gun", null);
        rideBone = animation.skeleton.skeleton.findBone("ride");
    }

    @Override
    public void initialize() {
        super.initialize();

    }

    @Override
    public void onActionPressed(AG2Action action, float deltaTime, float value) {
        switch (action) {
            case SHOOT:
                shootHeld = true;
                return;
        }
        super.onActionPressed(action, deltaTime, value);
    }

    /**
     * Bypasses setMode, so no exit hook runs for the previous mode. The constructor relies on this
     * before mode has any value.
     */
    public final void startPlayerEnter() {
        mode = Mode.PLAYER_ENTER;
        enterMode(mode);
    }

    @Override
    public void onActionReleased(AG2Action action, float deltaTime, float value) {
        switch (action) {
            case SHOOT:
                shootHeld = false;
                break;
            default:
                super.onActionReleased(action, deltaTime, value);
        }
    }

    @Override
    public void updateSideCollisions() {
        canMoveForward = checkWallAhead(movingDirection);
        if (!canMoveForward || snappedToSolid) blockHorizontalMovement();
        snappedToSolid = false;
        // The backward probe runs only for its side effects, snapping out of a wall and taking
        // hurt damage; its result is not kept.
        checkWallAhead(-movingDirection);
    }

    public final boolean isInPlayerTransition() {
        return mode == Mode.PLAYER_ENTER || mode == Mode.PLAYER_EXIT || mode == Mode.READY_FOR_ENTER;
    }

    public final boolean isHurt() {
        return mode == Mode.HURT;
    }

    /**
     * Returns true when nothing blocks movement in direction stepX (1 or -1). On a solid hit it
     * pushes the aircraft out and returns false.
     */
    public boolean checkWallAhead(float stepX) {
        // The probe sits at the leading edge plus this frame's speed. velocity.x is a magnitude,
        // so it is multiplied by stepX to point the right way.
        float headX = position.x + ((collision.getWidth() / 2) * stepX) + (velocity.x * stepX);
        float headY = position.y;
        int FLAG_IGNORE_PLAYER = CollisionPoly.FLAG_IGNORE_PLAYER;
        CollisionPoly polygon = PolygonMap.getInstance().getPolygonAtMasked(headX, headY, FLAG_IGNORE_PLAYER);
        // If the centre is clear, it tries 55% of the half-height toward each end of the body, so
        // a wall that meets only the top or bottom still counts.
        if (polygon == null)
            polygon = PolygonMap.getInstance().getPolygonAtMasked(headX, headY - ((collision.getHeight() / 2) * 0.55f), FLAG_IGNORE_PLAYER);
        if (polygon == null)
            polygon = PolygonMap.getInstance().getPolygonAtMasked(headX, headY + ((collision.getHeight() / 2) * 0.55f), FLAG_IGNORE_PLAYER);
        // Pass-through, player-ignoring and inactive polygons never block.
        if (polygon == null || polygon.ignoreTopAndSide || polygon.ignorePlayer || polygon.isInactive) return true;
        // Hazard polygons never block either. A hurt-without-collision polygon deals damage; a
        // death collider is left to the ground probes.
        if (polygon.isDeathCollider || polygon.isHurtNoCollision) {
            if (polygon.isHurtNoCollision) {
                int hurtType = polygon.isShock ? 2 : 1;
                applyDamage(null, polygon.damage, hurtType);
            }
            return true;
        }
        float[] wallRange = polygon.getXRange(polygon.offsetX);
        float entityX = position.x;
        float wallX = Utility.closestValue(wallRange, entityX);
        // Snaps when the leading edge crosses the nearest wall x. For example, with stepX 1,
        // half-width 30, a wall at 200 and x at 175, the edge is 205, so x becomes 170.
        if ((position.x + (collision.getWidth() / 2) * stepX) * stepX > wallX * stepX) {
            position.x = wallX - (collision.getWidth() / 2) * stepX;
            if (polygon.isHurt) {
                int hurtType = polygon.isShock ? 2 : 1;
                applyDamage(null, polygon.damage, hurtType);
            }
            return false;
        }
        return true;
    }

    /**
     * Clears both target speeds every frame before reading input again, so releasing every
     * direction makes the aircraft ease to a stop.
     */
    public final void applyMovement() {
        stopMovement();
        updateMovementDirection();
        move();
    }

    @Override
    public void onSound(int soundInstance, long eventTime, float volume) {
        this.eventTime = eventTime;
    }

    @Override
    public boolean isLocked() {
        return locked;
    }

    /**
     * Hides the aircraft, bursts explosions and locks controls. With lives left it respawns;
     * otherwise respawnTimer starts, and a preview's updateDie waits on it.
     */
    public final void onRespawnFromDie() {
        blinkHidden = true;
        dieExplosions.spawnAtBones();
        gunVisible = false;
        lockControls();
        if (PlayerProfile.getCurrentLives() > 0) {
            setMode(Mode.RESPAWN);
            return;
        }
        respawnTimer.play();
    }

    /**
     * Marks the enter or exit prompt effect for removal if one exists. playerVfx keeps its
     * reference, so calling this twice is harmless.
     */
    public void removeVfx() {
        Entity vfx = this.playerVfx;
        if (vfx != null) {
            vfx.setRemove(true);
        }
    }

    /**
     * Returns true while the die timer is still running; callers use "not running" to mean the
     * timer is stopped.
     */
    public final boolean isDieTimerRunning() {
        return dieTimer.isRunning();
    }

    @Override
    public void updateGroundCheck() {
        if (upHeld) return;
        float distToGround = groundDistance;
        float entityX = position.x;
        float entityY = position.y;
        // The probe point is at groundDistance from the previous frame plus this frame's vertical
        // speed.
        float yAdjusted = entityY + distToGround + velocity.y;
        float widthScaled = (collision.getWidth() / 2) * 0.45f;
        // It probes 45% of the half-width ahead in the moving direction, first unmasked, then
        // behind with the player mask.
        CollisionPoly polygon = PolygonMap.getInstance().getPolygonAt(entityX + (movingDirection * widthScaled), yAdjusted);
        if (polygon == null)
            polygon = PolygonMap.getInstance().getPolygonAtMasked(entityX - (movingDirection * widthScaled), yAdjusted, CollisionPoly.FLAG_IGNORE_PLAYER);
        if (polygon != null) {
            if (polygon.isHurtNoCollision) {
                int type = (polygon.isShock ? 2 : 1);
                applyDamage(null, polygon.damage, type);
                return;
            }
            if (polygon.isDeathCollider) {
                applyHitState(null, 1, false, true);
                return;
            }
            float[] wallRange = polygon.getYRange(polygon.offsetY);
            float collisionY = Utility.closestValue(wallRange, yAdjusted);
            // Rests the body centre half a height plus 10 units off the surface. For example, with
            // a surface at 500 and height 80, y becomes 450.
            position.y = collisionY - collision.getHeight() / 2 - 10;
        }

    }

    @Override
    public void onLateUpdate() {
        float posX = position.x;
        // The edge is half the collision height from the centre, and vertical speed is added to
        // look one frame ahead.
        float posY = position.y - collision.getHeight() / 2;

        float weightedX = posY + velocity.y;
        float ignoreArea = (collision.getWidth() / 2) * 0.45f;
        CollisionPoly polygon = PolygonMap.getInstance().getPolygonAt(posX + (movingDirection * ignoreArea), weightedX);
        if (polygon == null) {
            polygon = PolygonMap.getInstance().getPolygonAtMasked(
                    posX - (movingDirection * ignoreArea),
                    weightedX,
                    CollisionPoly.FLAG_IGNORE_PLAYER
            );
        }

        // Only a plain solid top counts. Pass-through, boss, player-ignoring, hazard and
        // top-ignoring polygons are skipped.
        if (polygon != null && !polygon.ignoreTopAndSide && !polygon.isBoss && !polygon.ignorePlayer &&
                !polygon.isDeathCollider && !polygon.isHurtNoCollision && !polygon.ignoreTop) {
            float[] surfaceY = polygon.getYRange(polygon.offsetY);
            float newY = Utility.closestValue(surfaceY, weightedX);
            // Keeps the min-Y edge 5 units past the surface. For example, with a surface at 100
            // and a bottom distance of 40, y becomes 145.
            position.y = newY + getBottomDistance() + 5;
        } else if (polygon != null && polygon.isDeathCollider) {
            applyHitState(null, 1, false, true);

        }
    }

    @Override
    public boolean isStateBusy() {
        return mode == Mode.DIE || mode == Mode.DESTRUCTING;
    }

    @Override
    public void reloadGun() {
        super.reloadGun();
        ammo = maxAmmoAircraft;
    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        int id = gameObject.ID;
        if (id == 9992) {
            onSwitchCollide(gameObject);
        } else if (id == 100 && mode == Mode.READY_FOR_ENTER) {
            // Entry is offered only to a player who can be hurt and is not riding, and only while
            // no destruct countdown runs.
            if (ViewGameplay.player.canBeHurt() && !isDieTimerRunning() && !ViewGameplay.player.isLocked()) {
                ViewGameplay.player.interactEntity = this;
                ControllerManager.useEnterRideControls();
            }
        } else {
            super.onCollision(gameObject);
        }
        return false;
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        if (isPreview) {
            HUDManager.showRide(type, false);
        }
    }

    /**
     * Each held direction sets the direction sign and the full target speed. When both opposite
     * keys are held, the later check wins: right over left, down over up.
     */
    public void updateMovementDirection() {
        if (leftHeld) {
            movingDirection = -1;
            setHorizontalSpeed();
        }
        if (rightHeld) {
            movingDirection = 1;
            setHorizontalSpeed();
        }
        if (upHeld) {
            verticalDirection = -1;
            setVerticalSpeed();
        }
        if (downHeld) {
            verticalDirection = 1;
            setVerticalSpeed();
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        if (!blinkHidden) {
            SpineSkeleton.drawAt(polygonSpriteBatch, animation.skeleton.skeleton, point);
            if (gunVisible) {
                SpineSkeleton.drawAt(polygonSpriteBatch, gunAnimation.skeleton.skeleton, point);

            }
            if (tintColor != null)
                animation.skeleton.skeleton.setColor(tintColor);
            if (tintColor != null)
                gunAnimation.skeleton.skeleton.setColor(tintColor);
        }
        if (Debug.topLevelDebug) {
            DebugScreenDisplay.addDebugValue("anim", PlatformService.getCachedString(animation.animationId));
            DebugScreenDisplay.addDebugValue("collH", collision.getHeight());
            DebugScreenDisplay.addDebugValue("pos: ", position);
            this.collision.debugRender(polygonSpriteBatch, point);
        }
    }

    @Override
    public void applyHitState(Entity entity, int hitType, boolean hitStall, boolean directiontType) {
        if (isImmune || invulnerable) return;
        if (isPreview) {
            setMode(Mode.DIE);
            return;
        }
        if (directiontType) {
            if (mode != Mode.DIE) {
                setMode(Mode.DIE);
                return;
            }
        } else {
            setMode(Mode.DESTRUCTING);
        }

    }



    /**
     * Eases the body tilt toward targetRotation and turns the explosion bone to match the gun
     * angle.
     */
    public void updateRotation() {
        rotation = Utility.lerp(rotation, targetRotation, bodyRotLerpSpeed);
        explosionBone.setRotation(gunAngle);
    }

    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String property, String value) {
        super.onSwitchEvent(aSwitch, property, value);
        if (property.equals("change") && value.equals("normal")) {
            PlayerManager.TransferInfo transferInfo = ViewGameplay.playerManager.getTransferInfo();
            if (rideBone != null) {
                transferInfo.overridePosition = new Point(rideBone.getWorldX(), rideBone.getWorldY());
            } else {
                transferInfo.overridePosition = null;
            }
            transferInfo.entity = this;
            transferInfo.typeId = this.type;
            transferInfo.isActive = false;
            transferInfo.isHidden = false;
            entityMapInfo.attributes.put("playerType", "land");
            transferInfo.mapInfo = entityMapInfo;
            ViewGameplay.playerManager.requestRestore();
            SoundManager.stopAll();
            HUDManager.resetPlayerInfo();
            this.setRemove(true);
        }
    }

    public void setHorizontalSpeed() {
        targetVelX = flySpeedHorizontal;
    }

    @Override
    public void resetGameObject() {

    }

    public void stopMovement() {
        targetVelX = 0;
        verticalSpeed = 0;
    }

    public void setVerticalSpeed() {
        verticalSpeed = flySpeedVertical;
    }

    /**
     * Horizontal input tilts the body 10 degrees when moving the way it faces and -10 when moving
     * backward. Up overrides to -10, and down levels it to 0.
     */
    public final void updateBodyRotationTarget() {
        targetRotation = 0;
        if (rightHeld || leftHeld) {
            if (facingDirection == movingDirection) {
                targetRotation = 10f;
            } else {
                targetRotation = -10f;
            }
        }
        if (upHeld) {
            targetRotation = -10f;
            return;
        }
        if (downHeld) {
            targetRotation = 0f;
        }
    }


    /**
     * Picks a target angle from the held directions and turns the gun toward it by a fixed step
     * each frame.
     */
    public final void updateGunAngle() {
        // -999 means no direction is held, so the gun keeps its angle.
        float targetAngle = -999;
        if (upHeld && !rightHeld && !leftHeld) targetAngle = 90;
        if (downHeld && !rightHeld && !leftHeld) targetAngle = 270;
        // Facing 1 mirrors the skeleton, so "right" maps to 180 here and to 0 when facing -1; both
        // then fire toward the right in animationEvent.
        if (facingDirection == 1) {
            if (rightHeld) {
                if (upHeld) targetAngle = getDiagonalUpLeftAngle();
                else if (downHeld) targetAngle = getDiagonalDownLeftAngle();
                else targetAngle = 180f;
            } else if (leftHeld) {
                if (upHeld) targetAngle = getDiagonalUpRightAngle();
                else if (downHeld) targetAngle = getDiagonalDownRightAngle();
                else targetAngle = 0f;
            }
        } else {
            if (rightHeld) {
                if (upHeld) targetAngle = getDiagonalUpRightAngle();
                else if (downHeld) targetAngle = getDiagonalDownRightAngle();
                else targetAngle = 0f;
            } else if (leftHeld) {
                if (upHeld) targetAngle = getDiagonalUpLeftAngle();
                else if (downHeld) targetAngle = getDiagonalDownLeftAngle();
                else targetAngle = 180f;
            }
        }

        // machineGunLerpSpeed acts as degrees per frame. When a step lands within one step of the
        // target, the angle snaps to it: for example, from 170 toward 180 at 15 per frame the step
        // reaches 185, which is 5 away, so gunAngle becomes 180.
        if (targetAngle != -999) {
            float angleDiff = Utility.angleDifference(gunAngle, targetAngle);
            float step = machineGunLerpSpeed * Utility.signNonZero(angleDiff);
            gunAngle = Utility.wrapAngleSum(gunAngle, step);
            float remainingDiff = Utility.angleDifference(gunAngle, targetAngle);
            if (Math.abs(remainingDiff) <= Math.abs(step)) {
                gunAngle = targetAngle;
            }
        }
    }

    /**
     * Velocities are eased magnitudes and the direction fields give the sign. movingDirection
     * keeps its last value, so after release the aircraft drifts on the same way while slowing.
     */
    public void move() {
        velocity.x = horizontalVelocityLerp(targetVelX);
        position.x += velocity.x * movingDirection;

        velocity.y = verticalVelocityLerp(verticalSpeed);
        position.y += velocity.y * verticalDirection;
    }

    /**
     * The missile uses the aircraft's facing as x direction and scale, is drawn behind the
     * aircraft, and is given the same damage for both normal and critical hits.
     */
    public final void fireMissileFrom(Bone firePoint) {
        float rot = 0;
        if (facingDirection == 1) rot = 180;

        float damageToApply = missileDamage * (powerUpActive ? Player.powerUpDamageMultiplier : 1f);

        bulletData.criticalDamage = bulletData.damage = damageToApply;
        bulletData.set(firePoint.getWorldX(), firePoint.getWorldY(), this.facingDirection, 1, getScaleX(), getScaleY(), rot, bulletData.damage, false, this.drawOrder - 1f);
        // The spawn flag is true on levels that are not air levels.
        AircraftMissile.spawn(bulletData, !LevelInfo.isAirLevel());
    }

    /**
     * Per-frame order: collision probes first, then mode logic and input, then skeleton posing,
     * timers and frame-flag reset. The ground distance is computed last and used by the next
     * frame's ground probe.
     */
    @Override
    public void update() {
        this.applyPlatformMotion();

        // rootBone is set only in initFromMap, so the scale sync waits until then; chestBone is
        // assumed set alongside it.
        if (rootBone != null) {
            rootBone.setScaleX(getScaleX());
            rootBone.setScaleY(getScaleY());
            chestBone.setScaleX(getScaleX());
            chestBone.setScaleY(getScaleY());
        }
        // Collisions and camera clamping are skipped while respawning, so the aircraft can enter
        // from outside the view.
        if (mode != Mode.RESPAWN) {
            updateGroundCheck();
            this.onLateUpdate();
            updateSideCollisions();
            if (isLocked())
                clampToCameraBounds();
        }
        updateMode();
        handleInput();
        this.updateGunPosition();
        animation.skeleton.skeleton.setFlipX(this.facingDirection == 1);
        gunAnimation.skeleton.skeleton.setFlipX(this.facingDirection == 1);
        updateRotation();
        updateMuzzlePoint();
        recordPositionHistory();
        animation.advance();
        collision.updateBounds();
        updateTimers();
        resetFrameFlags();
        updateDronePositions();

        if (dieExplosions != null)
            dieExplosions.update();
        groundDistance = getGroundDistance();
    }


    @Override
    public float getCollisionHeight() {
        return collision.getHeight();
    }


    /**
     * A grounded or wall-blocked aircraft loses that velocity component before movement runs, then
     * the gun aims, the body tilts, and a missile fires on jump if the cooldown allows.
     */
    public final void updateFly() {
        if (isOnGround) {
            velocity.y = 0;
        }
        if (!canMoveForward) {
            velocity.x = 0;
        }
        applyMovement();
        updateMachineGunAnimation();
        updateBodyRotationTarget();
        if (!downHeld && jumpHeld && missileReady) {
            fireMissile();
            missileReady = false;
            exitTimer.play();
        }
    }

    /**
     * A preview waits for respawnTimer and then moves to the next screen. Otherwise the wreck
     * falls, with deltaTime pinned to 1.
     */
    public final void updateDie() {
        if (isPreview) {
            if (respawnTimer.update()) {
                ViewGameplay.switchScreen(ViewGameplay.nextScreen);
                respawnTimer.stop();
            }
            return;
        }
        deltaTime = 1;
        applyGravity();

    }

    /**
     * While hurt, the aircraft keeps moving and aiming but cannot fire missiles.
     */
    public final void updateHurt() {
        applyMovement();
        updateGunAngle();
    }

    /**
     * Builds a ready-to-fly aircraft with HP, ammo, timers and bullet pools set up. The
     * four-argument form also marks a preview, which dies and respawns without leaving the level.
     */
    public PlayerAircraft(int type, int spawnFacing, BulletData mybulletDataTank, boolean isPreview) {
        super(type, mybulletDataTank, null);
        // This runs before loadConfig and before exitTimer, dieTimer and tintTimer2 exist. It sets
        // mode to PLAYER_ENTER and calls onPlayerEnter, which touches only locked, playerVfx and
        // animation; moving any timer access into onPlayerEnter would hit null here.
        onReady();
        // It must run before the timers and HP below, because their values come from the statics
        // it fills.
        loadConfig();

        Bullet.initAirCraftMissilePool();

        tintTimer2 = new Timer(PlayerAircraft.maxTimeToTint);
        dieTimer = new Timer(PlayerAircraft.maxTimeToGetOut);
        tintColor = new Color(Color.WHITE);
        tintColor.set(1, 1, 1, 1);
        tintTimer = new Timer(0.1f);
        // This snapshot is why horizontalLerpSpeed can be final.
        horizontalLerpSpeed = PlayerAircraft.originalVelXLerpSpeed;
        maxHP = currentHP = PlayerAircraft.maxHPAircraft;
        ammo = PlayerAircraft.maxAmmoAircraft;
        this.spawnFacing = spawnFacing;
        // Contact damage equals the machine gun damage.
        damage = machineGunDamage;

        initDieExplosions(config);


        respawnTimer = new Timer(1f);
        if (isPreview) {
            this.isPreview = true;
            // A preview aircraft counts as locked from the start, since isLocked returns this flag.
            locked = true;
        }
        gunAnimation.setTransform(position.x, position.y, rotation);
        // initFromMap is the shown code that assigns aimBone and chestBone, and this line needs
        // both to be non-null.
        gunOffsetDistance = Utility.distance(aimBone.getWorldX(), aimBone.getWorldY(), chestBone.getWorldX(), chestBone.getWorldY());
        gunOffsetAngle = PlayerAircraft.machineGunOffset;
        Bullet.initPlayerMachineGunBulletPool();


    }

    /**
     * Non-preview aircraft.
     */
    public PlayerAircraft(int type, int spawnFacing, BulletData mybulletDataTank) {
        this(type, spawnFacing, mybulletDataTank, false);
    }


    /**
     * States the aircraft passes through; enterMode, updateMode and exitMode each handle every
     * constant.
     */
    public enum Mode {
        FLY,
        DIE,
        HURT,
        PLAYER_EXIT,
        READY_FOR_ENTER,
        PLAYER_ENTER,
        DESTRUCTING,
        RESPAWN;

        /**
         * Returns a new array on each call, in declaration order.
         */
        public static Mode[] allModes() {
            return new Mode[]{
                    FLY, DIE, HURT, PLAYER_EXIT, READY_FOR_ENTER,
                    PLAYER_ENTER, DESTRUCTING, RESPAWN
            };
        }
    }
}
