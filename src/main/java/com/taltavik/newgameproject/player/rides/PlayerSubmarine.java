/*
 * Drives a rideable submarine that a rider boards, steers, shoots from and leaves, built as a mode
 * machine over a Spine hull skeleton and a separate machine-gun skeleton. Each frame, update runs
 * the side collision probe, then the current mode's update step, then controller checks, gun
 * placement, skeleton flips, timers and bounds. setMode runs the old mode's exit step before the
 * new mode's enter step, and animationStateComplete chains modes as animations end. Shots come
 * from animation events: event 10 calls fireWeapon and event 100 spawns a machine-gun bullet. A
 * fatal hit starts DESTRUCTING, whose getOutTimer ends in DIE unless the rider leaves first.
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
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.enemybullets.LaserBullet;
import com.taltavik.newgameproject.bullets.enemybullets.RoundingBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerTankMachineGunBullet;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerManager;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.AG2Action;

public class PlayerSubmarine extends Player implements SoundCallBack {
    /**
     * Tuning values are static, so every instance shares them and each construction overwrites
     * them through loadConfig.
     */
    public static float swimSpeedHorizontal;
    public static float swimSpeedVertical;

    /**
     * Countdown started in enterDestructing. When it fires, updateTimers forces DIE, and its
     * elapsed frames also decide when the warning flash speeds up.
     */
    public Timer getOutTimer;
    // True while the player steers the submarine; isLocked reports it.
    public boolean locked;
    public static float maxHPSubmarine;
    public static int maxAmmo;
    public static float maxTimeToGetOut;
    public static float maxTimeToTint;

    public static float machineGunLerpSpeed;
    public static float originalVelXLerpSpeed;
    public static float bodyRotLerpSpeed;
    public static float machineGunDamage;
    public static float missileDamage;
    public static float machineGunOffset;

    public Mode mode;

    /**
     * Target speeds hold magnitudes only. The sign comes from movingDirection and
     * verticalDirection in move.
     */
    public float targetSwimSpeedX;
    /**
     * Last wall probe point from checkWallAhead, kept in fields so it can be read after the call.
     */
    public float probeX;
    public float probeY;
    public float targetSwimSpeedVertical;
    public float verticalLerpSpeed;
    /**
     * Re-entry guard for _deallocateClass.
     */
    public boolean deallocated;

    /**
     * -1 for up input and 1 for down input. It keeps its last value after release, so the
     * submarine coasts that way while speed eases to zero.
     */
    public float verticalDirection;
    public float targetBodyRotation;
    /**
     * Facing given at spawn. When the enter animation ends with a different facing, the turn
     * animation plays before SWIM.
     */
    public int initialFacing;
    public ConfigrationAttributes configAttributes;

    public SkeletonAnimation machineGunSkeleton;
    public Bone gunBone;
    public Bone fireBone;

    public String gunBoneName;
    public Bone gunPivotBone;

    /**
     * Gun aim in degrees, eased toward the input angle by updateMachineGunRotation. It is set to
     * 180 when entering finishes.
     */
    public float gunAngle;
    /**
     * Its sign flips on every event 100 shot, so spawn points alternate between two sides of the
     * barrel.
     */
    public float gunAngleOffset;
    public int turnAnimation;
    public int swimAnimation;
    public int shootAnimation;
    public int exitAnimation;
    public int dieAnimation;
    public int hurtAnimation;

    public int enterAnimation;
    public int readyAnimation;

    /**
     * Read by paint. Event 70 clears it, which hides the gun skeleton.
     */
    public boolean showMachineGun;
    /**
     * Loop instance id handed back by onSound, used by events 60 and 70 to stop the sound started
     * in enterDestructing.
     */
    public long soundId;
    public final float horizontalLerpSpeed;
    /**
     * Counts down once per fireWeapon. A value of 0 blocks canShoot.
     */
    public int ammo;
    /**
     * Flash timer. Each time it fires, the tint toggles between white and scarlet. updateTimers
     * may swap it for a faster timer near the end of the countdown.
     */
    public Timer tintTimer3;
    public final float gunOffsetDistance;
    /**
     * Only assigned for type 51, which is also the only type that reaches fireMachineGunSpread.
     */
    public int[] spreadOffsets;
    public Bone shootBone;
    public int spreadCount;
    public Bone rideBone;

    /**
     * onReady runs first, so the submarine is already in PLAYER_ENTER with locked set before any
     * config is read. loadConfig must come before the two Timers and the HP, ammo and damage
     * fields, because they copy the static values it parses. The calls to machineGunSkeleton,
     * gunPivotBone and chestBone need initFromMap to have run already.
     */
    public PlayerSubmarine(int spawnId, int spawnFacing, BulletData bulletData) {
        super(spawnId, bulletData, null);
        onReady();
        verticalLerpSpeed = 0.1f;
        deallocated = false;
        loadConfig();
        this.tintColor = new Color(Color.WHITE);
        tintColor.set(1f, 1f, 1f, 1f);
        this.tintTimer3 = new Timer(maxTimeToTint);
        this.getOutTimer = new Timer(maxTimeToGetOut);
        // Copied once, so a later reload of originalVelXLerpSpeed does not change this instance.
        this.horizontalLerpSpeed = originalVelXLerpSpeed;
        this.maxHP = this.currentHP = maxHPSubmarine;
        this.ammo = maxAmmo;
        this.initialFacing = spawnFacing;
        this.damage = machineGunDamage;
        initDieExplosions(configAttributes);
        this.machineGunSkeleton.setTransform(position.x, position.y, this.rotation);
        // Fixed distance from the gun's pivot bone to the gun skeleton's root bone, measured once.
        // The bullet spawn in animationEvent uses it as the radius. It needs gunPivotBone and
        // chestBone to be set before this line.
        gunOffsetDistance = Utility.distance(gunPivotBone.getWorldX(), gunPivotBone.getWorldY(), chestBone.getWorldX(), chestBone.getWorldY());
        gunAngleOffset = machineGunOffset;
        // Bullet pools are prepared here, before any fire method or event 100 can spawn from them.
        Bullet.initLaserBulletPool();
        Bullet.initRoundingBulletPool();
        Bullet.initPlayerMachineGunBulletPool();
    }

    public static void _deallocateStatic() {
    }

    /**
     * Resets every tuning static to zero. Until loadConfig runs, speeds, HP, ammo and timer
     * lengths stay at zero.
     */
    public static void _initStatic() {
        machineGunOffset = 0f;
        machineGunDamage = 0f;
        missileDamage = 0f;
        bodyRotLerpSpeed = 0f;
        machineGunLerpSpeed = 0f;
        originalVelXLerpSpeed = 0f;
        swimSpeedHorizontal = 0f;
        swimSpeedVertical = 0f;
        maxHPSubmarine = 0f;
        maxAmmo = 0;
        maxTimeToGetOut = 0f;
        maxTimeToTint = 0f;
    }

    // ============================================================
    // Loading / Config
    // ============================================================

    private void loadConfig() {
        if (configAttributes == null) {
            configAttributes = new ConfigrationAttributes("Configs/GameObjects/Player/PlayerSubmarine.csv");
        }

        swimSpeedHorizontal = Float.parseFloat((String) configAttributes.attributes.get("swimSpeedHorizontal"));
        swimSpeedVertical   = Float.parseFloat((String) configAttributes.attributes.get("swimSpeedVertical"));
        maxHPSubmarine      = Float.parseFloat((String) configAttributes.attributes.get("maxHPSubmarine"));
        maxAmmo             = Integer.parseInt((String) configAttributes.attributes.get("maxAmmoSubmarine"));
        bodyRotLerpSpeed    = Float.parseFloat((String) configAttributes.attributes.get("bodyRotLerpSpeed"));
        machineGunLerpSpeed = Float.parseFloat((String) configAttributes.attributes.get("machineGunLerpSpeed"));
        maxTimeToGetOut     = Float.parseFloat((String) configAttributes.attributes.get("maxTimeToGetOut"));
        maxTimeToTint       = Float.parseFloat((String) configAttributes.attributes.get("maxTimeToTint"));
        originalVelXLerpSpeed = Float.parseFloat((String) configAttributes.attributes.get("originalVelXLerpSpeed"));
        machineGunDamage    = Float.parseFloat((String) configAttributes.attributes.get("machineGunDamage"));
        missileDamage       = Float.parseFloat((String) configAttributes.attributes.get("missileDamage"));
        Player.hurtBlinkTime = Float.parseFloat((String) configAttributes.attributes.get("hurtBlinkTime"));
        machineGunOffset    = Float.parseFloat((String) configAttributes.attributes.get("machineGunOffset"));
    }

    /**
     * Picks one of two asset sets by type. Type 51 loads the submarine2 skeleton and also sets the
     * spread fields. Any other type loads submarine3, so the two sets differ only in assets and in
     * those spread fields.
     */
    public final void setupAnimations() {
        if (type != 51) {
            BitmapCacher.loadSubmarine3();
            animation = new SkeletonAnimation(this, BitmapCacher.submarine3);
            swimAnimation    = Constants.SUBMARINE_3.SWIM;
            dieAnimation     = Constants.SUBMARINE_3.DIE;
            hurtAnimation    = Constants.SUBMARINE_3.HURT;
            enterAnimation   = Constants.SUBMARINE_3.ENTER;
            readyAnimation   = Constants.SUBMARINE_3.READY;
            exitAnimation    = Constants.SUBMARINE_3.EXIT;
            shootAnimation   = Constants.SUBMARINE_3.SHOOT;
            turnAnimation    = Constants.SUBMARINE_3.TURN;
            gunBoneName      = "MGgun";
            shootBone        = animation.skeleton.skeleton.findBone("shootBone");
            rideBone         = animation.skeleton.skeleton.findBone("ride");
        } else {
            BitmapCacher.loadSubmarine2();
            animation = new SkeletonAnimation(this, BitmapCacher.submarine2);
            swimAnimation    = Constants.SUBMARINE_2.SWIM;
            dieAnimation     = Constants.SUBMARINE_2.DIE;
            hurtAnimation    = Constants.SUBMARINE_2.HURT;
            enterAnimation   = Constants.SUBMARINE_2.ENTER;
            readyAnimation   = Constants.SUBMARINE_2.READY;
            exitAnimation    = Constants.SUBMARINE_2.EXIT;
            turnAnimation    = Constants.SUBMARINE_2.TURN;
            shootAnimation   = Constants.SUBMARINE_2.SHOOT;
            gunBoneName      = "MGgun";
            shootBone        = animation.skeleton.skeleton.findBone("shootBone");
            rideBone         = animation.skeleton.skeleton.findBone("ride");
            spreadCount      = 7;
            spreadOffsets    = new int[]{ -7, 0, 7 };
        }
    }

    // ============================================================
    // Timers / Mode helpers
    // ============================================================

    @Override
    public void onStateReset() {
        ControllerManager.pause();
        ViewGameplay.getInstance().resetControls();
    }

    private void setInitialMode() {
        mode = Mode.PLAYER_ENTER;
        enterMode(mode);
    }

    /**
     * Returns whether getOutTimer is running. Callers negate it, so entry prompts and the entry
     * VFX appear only while no countdown is active.
     */
    private boolean isGetOutFinished() {
        return getOutTimer.isRunning();
    }

    /**
     * True in the three boarding modes. Damage, the exit combo and exit-control prompts are all
     * held off during them.
     */
    private boolean isEnteringOrExiting() {
        return mode == Mode.PLAYER_ENTER || mode == Mode.PLAYER_EXIT || mode == Mode.READY_FOR_ENTER;
    }

    private boolean isHurt() {
        return mode == Mode.HURT;
    }

    /**
     * Accepts exactly the two type ids handled in fireWeapon.
     */
    public static boolean isSubmarineType(int type) {
        return type == 51 || type == 52;
    }

    // ============================================================
    // Movement / Input
    // ============================================================

    private void handleControllerInput() {
        if (downHeld && !isEnteringOrExiting()) {
            if (jumpHeld) {
                setMode(Mode.PLAYER_EXIT);
            } else {
                ControllerManager.useExitRideControls();
            }
        } else if (isLocked() && !isStateBusy()) {
            ControllerManager.useRideControls();
        }
    }

    /**
     * Targets are cleared first and then set again by held input, so a released direction eases
     * toward zero on the same frame.
     */
    private void updateMovement() {
        resetSpeeds();
        updateDirectionInput();
        move();
    }

    /**
     * A zero target eases speed to zero with lerpToZero, and any other target eases toward that
     * target. Both use horizontalLerpSpeed.
     */
    public float lerpHorizontalVelocity(float targetVelX) {
        return targetVelX == 0f
                ? Utility.lerpToZero(velocity.x, horizontalLerpSpeed)
                : Utility.lerp(velocity.x, targetVelX, horizontalLerpSpeed);
    }

    public void setSwimSpeed() {
        targetSwimSpeedX = swimSpeedHorizontal;
    }

    /**
     * Right is checked after left, so holding both sets movingDirection to 1. Down is checked
     * after up in the same way.
     */
    public void updateDirectionInput() {
        if (leftHeld) {
            movingDirection = -1;
            setSwimSpeed();
        }
        if (rightHeld) {
            movingDirection = 1;
            setSwimSpeed();
        }
        if (upHeld) {
            verticalDirection = -1f;
            setVerticalSpeed();
        }
        if (downHeld) {
            verticalDirection = 1f;
            setVerticalSpeed();
        }
    }

    /**
     * Vertical version of lerpHorizontalVelocity, using verticalLerpSpeed, which the constructor
     * fixes at 0.1.
     */
    public float lerpVerticalVelocity(float targetVelY) {
        return targetVelY == 0f
                ? Utility.lerpToZero(velocity.y, verticalLerpSpeed)
                : Utility.lerp(velocity.y, targetVelY, verticalLerpSpeed);
    }

    public void setVerticalSpeed() {
        targetSwimSpeedVertical = swimSpeedVertical;
    }

    /**
     * Velocity stays a non-negative magnitude and direction is applied only here. For example,
     * with swimSpeedHorizontal 4, horizontalLerpSpeed 0.5, velocity.x 0 and left held, velocity.x
     * becomes 2 and position.x drops by 2.
     */
    public void move() {
        velocity.x = lerpHorizontalVelocity(targetSwimSpeedX);
        position.x += velocity.x * movingDirection;

        velocity.y = lerpVerticalVelocity(targetSwimSpeedVertical);
        position.y += velocity.y * verticalDirection;
    }

    public void resetSpeeds() {
        targetSwimSpeedX = 0f;
        targetSwimSpeedVertical = 0f;
    }

    // ============================================================
    // Visuals / Gun
    // ============================================================

    private void updateGunPosition() {
        float gunX = gunBone.getWorldX();
        float gunY = gunBone.getWorldY();
        machineGunSkeleton.setTransform(gunX, gunY, this.rotation);
    }

    /**
     * While facing 1, both skeletons are drawn flipped (see update), so right input picks the
     * angles used for left when facing the other way, and left picks the right-side angles.
     */
    private void updateMachineGunRotation() {
        // -999 means no aim input, so the gun keeps its current angle
        float targetAngle = -999f;
        boolean upOnly   = upHeld && !rightHeld && !leftHeld;
        boolean downOnly = downHeld   && !rightHeld && !leftHeld;

        if (upOnly) {
            targetAngle = 90;
        }
        if (downOnly) {
            targetAngle = 270;
        }

        if (facingDirection == 1) {
            if (rightHeld) {
                if (upHeld) {
                    targetAngle = Player.getDiagonalUpLeftAngle();
                } else if (downHeld) {
                    targetAngle = Player.getDiagonalDownLeftAngle();
                } else {
                    targetAngle = 180f;
                }
            } else if (leftHeld) {
                if (upHeld) {
                    targetAngle = Player.getDiagonalUpRightAngle();
                } else if (downHeld) {
                    targetAngle = Player.getDiagonalDownRightAngle();
                } else {
                    targetAngle = 0f;
                }
            }
        } else {
            if (rightHeld) {
                if (upHeld) {
                    targetAngle = Player.getDiagonalUpRightAngle();
                } else if (downHeld) {
                    targetAngle = Player.getDiagonalDownRightAngle();
                } else {
                    targetAngle = 0f;
                }
            } else if (leftHeld) {
                if (upHeld) {
                    targetAngle = Player.getDiagonalUpLeftAngle();
                } else if (downHeld) {
                    targetAngle = Player.getDiagonalDownLeftAngle();
                } else {
                    targetAngle = 180f;
                }
            }
        }

        if (targetAngle != -999f) {
            // Steps a fixed machineGunLerpSpeed toward the target along the shorter signed
            // difference, wrapping the sum. If the remaining gap is no bigger than one step, it
            // snaps. For example, with a step of 5, a gun 3 degrees short of the target lands
            // exactly on it instead of overshooting.
            float delta = Utility.signNonZero(Utility.angleDifference(gunAngle, targetAngle)) * machineGunLerpSpeed;
            gunAngle = Utility.wrapAngleSum(gunAngle, delta);
            float diff = Utility.angleDifference(gunAngle, targetAngle);
            if (Math.abs(diff) <= Math.abs(delta)) {
                gunAngle = targetAngle;
            }
        }
    }

    /**
     * The base tilt is ±10 by whether the submarine moves toward its facing. Up overrides it with
     * -10, and down overrides it with 0. updateRotation then eases rotation toward the result.
     */
    private void updateBodyRotation() {
        targetBodyRotation = 0f;

        if (rightHeld || leftHeld) {
            if (facingDirection == movingDirection) {
                targetBodyRotation = 10f;
            } else {
                targetBodyRotation = -10f;
            }
        }
        if (upHeld) {
            targetBodyRotation = -10f;
        } else if (downHeld) {
            targetBodyRotation = 0f;
        }
    }

    // ============================================================
    // State enter / update / exit
    // ============================================================

    public final void enterSwim() {
        animation.play(swimAnimation, false, -1);
        this.showMachineGun = true;
    }

    /**
     * Blocking flags from the ground and wall checks zero velocity before movement, so the eased
     * speed starts again from 0 after touching a surface.
     */
    public final void updateSwim() {
        if (isOnGround) {
            velocity.y = 0f;
        }
        if (!canMoveForward) {
            velocity.x = 0f;
        }

        updateMovement();
        // Eases deltaTime toward 0.1 by a tenth of the gap each frame. Starting from 1.0, the next
        // frame gives 0.91.
        deltaTime = Utility.lerp(deltaTime, 0.1f, 0.1f);

        updateMachineGunAnimation();
        updateBodyRotation();

        // The shoot animation drives firing through event 10. animationStateComplete decides
        // whether it loops.
        if (canShoot()) {
            animation.play(shootAnimation, false, 1);
        }
    }

    private void updateEnter() {

    }

    /**
     * Stops both timers so neither can call setMode(DIE) again or keep flashing while the death
     * animation plays.
     */
    private void enterDie() {
        currentHP = 0;
        tintColor.set(1f, 1f, 1f, 1f);
        tintTimer3.stop();
        getOutTimer.stop();
        machineGunSkeleton.play(Constants.MACHINE_GUN.IDLE, false, -1);
        animation.play(dieAnimation, false, 1);
        this.targetBodyRotation = 0;
    }

    private void updateDie() {
        // Forces a deltaTime of 1 so gravity acts at full strength while the hull falls during the
        // death animation.
        this.deltaTime = 1f;
        applyGravity();
    }

    /**
     * Starts the destruct countdown: HP goes to zero, input is restarted so the rider can still
     * leave, and a looping sound starts with this as its callback so onSound can record the loop
     * id.
     */
    private void enterDestructing() {
        currentHP = 0;
        ControllerManager.start();
        playerVfx = VFX.createVFX(VFX.PLAYER_OUT, bodyBone.getWorldX(), bodyBone.getWorldY(), true, -1, 0, 2, false, 1, 1, 1, 1, bodyBone, this, false, false);
        if (tintColor != null) tintColor.set(Color.SCARLET);
        tintTimer3.play();
        getOutTimer.play();
        SoundManager.playSoundCallback(365, true, this);
    }

    private void updateDestructing() {

    }

    /**
     * Same movement as SWIM but without shooting. Immunity plus the isHurt check in applyDamage
     * block further hits until the hurt animation ends and SWIM returns.
     */
    private void enterHurt() {
        animation.play(hurtAnimation, false, 1);
        startTintFlash();
        startDefaultImmunity();
    }

    private void updateHurt() {
        if (isOnGround) {
            velocity.y = 0f;
        }
        if (!canMoveForward) {
            velocity.x = 0f;
        }

        updateMovement();
        deltaTime = Utility.lerp(deltaTime, 0.1f, 0.1f);

        updateMachineGunAnimation();
        updateBodyRotation();
    }

    private void updateReadyForEnter() {

    }

    /**
     * Sets locked, which makes update clamp to the camera and makes handleControllerInput hand out
     * ride controls. advance applies the first pose right away.
     */
    private void enterEnter() {
        locked = true;
        removeOutVfx();
        animation.play(enterAnimation, false, 1);
        animation.advance();
    }

    private void enterExit() {
        animation.play(exitAnimation, false, 1);
        machineGunSkeleton.play(Constants.MACHINE_GUN.IDLE, false, -1);
    }

    private void updateExit() {

    }

    /**
     * Shows the boarding VFX only when no countdown is running. The VFX is removed again by
     * exitReadyForEnter or enterEnter.
     */
    private void enterReadyForEnter() {
        if (!this.isGetOutFinished()) {
            playerVfx = VFX.createVFX(VFX.PLAYER_IN, bodyBone.getWorldX(), bodyBone.getWorldY(), true, -1, 0, 2, false, 1, 1, 1, 1, bodyBone, this, false, false);
        }
        animation.play(readyAnimation, false, -1);
    }

    public final void exitSwim() {
    }

    private void exitDie() {
    }

    private void exitDestructing() {
        this.removeOutVfx();
    }

    private void exitHurt() {
    }

    private void exitReadyForEnter() {
        this.removeOutVfx();
    }

    /**
     * Resets the aim to 180 so each ride starts with the gun in the same direction.
     */
    private void exitEnter() {
        gunAngle = 180f;
        HUDManager.showRideIcon(type);
    }

    /**
     * Gives control back to the rider: the transfer record places them at the ride bone, and
     * isActive false leaves the submarine inactive. locked is cleared here, so camera clamping and
     * ride controls stop.
     */
    private void exitExit() {
        ControllerManager.useVirtualJoystick();
        locked = false;
        Point rideOffsetPos = new Point(rideBone.getWorldX(), rideBone.getWorldY());
        PlayerManager.TransferInfo info = ViewGameplay.playerManager.getTransferInfo();
        info.entity = this;
        info.typeId = type;
        info.isActive = false;
        info.isHidden = false;
        info.overridePosition = rideOffsetPos;
        HUDManager.resetPlayerInfo();
        ViewGameplay.playerManager.requestRestore();
    }

    /**
     * The same playerVfx handle holds either the boarding or the destruct VFX, so this clears
     * whichever one is live.
     */
    public void removeOutVfx() {
        if (playerVfx != null) {
            playerVfx.setRemove(true);
        }
    }

    // ============================================================
    // Core mode control
    // ============================================================

    public void setMode(Mode nextMode) {
        exitMode(this.mode);
        this.mode = nextMode;
        enterMode(nextMode);
    }

    public void enterMode(Mode mode) {
        switch (mode) {
            case SWIM:
                enterSwim();
                break;
            case DIE:
                enterDie();
                break;
            case DESTRUCTING:
                enterDestructing();
                break;
            case PLAYER_ENTER:
                enterEnter();
                break;
            case PLAYER_EXIT:
                enterExit();
                break;
            case HURT:
                enterHurt();
                break;
            case READY_FOR_ENTER:
                enterReadyForEnter();
                break;
            default:
                break;
        }
    }
    public void exitMode(Mode mode) {
        switch (mode) {
            case SWIM:
                exitSwim();
                break;
            case DIE:
                exitDie();
                break;
            case DESTRUCTING:
                exitDestructing();
                break;
            case PLAYER_ENTER:
                exitEnter();
                break;
            case PLAYER_EXIT:
                exitExit();
                break;
            case HURT:
                exitHurt();
                break;
            case READY_FOR_ENTER:
                exitReadyForEnter();
                break;
            default:
                break;
        }
    }

    /**
     * DIE and DESTRUCTING are the states isStateBusy reports. Several update steps here are empty,
     * so those modes wait on animations or timers.
     */
    public void updateMode() {
        switch (mode) {
            case SWIM:
                updateSwim();
                break;
            case DESTRUCTING:
                updateDestructing();
                break;
            case DIE:
                updateDie();
                break;
            case PLAYER_ENTER:
                updateEnter();
                break;
            case PLAYER_EXIT:
                updateExit();
                break;
            case HURT:
                updateHurt();
                break;
            case READY_FOR_ENTER:
                updateReadyForEnter();
                break;
        }
    }

    // ============================================================
    // Timers / Blink / Tint
    // ============================================================

    @Override
    public void updateTimers() {
        // The tint toggles on each tick of the flash timer, which makes the destruct flashing.
        if (tintTimer3.update()) {
            if (this.tintColor.equals(Color.SCARLET)) {
                this.tintColor.set(1f, 1f, 1f, 1f);
            } else {
                this.tintColor.set(Color.SCARLET);
            }
        }

        if (getOutTimer.update()) {
            setMode(Mode.DIE);
        }

        // The exact frame equality catches the single frame 120 frames before maxTimeToGetOut *
        // 60. For example, with a value of 10 that is frame 480, where a 0.13 timer replaces the
        // flash timer to speed up the flashing.
        if (getOutTimer.getElapsedFrames() == (maxTimeToGetOut * 60f) - 120f) {
            tintTimer3 = new Timer(0.13f);
            tintTimer3.play();
        }

        updateShootCooldown();
        updateBlink();
        updateTint();
        updateBlink();
    }
    // ============================================================
    // Damage / Global update
    // ============================================================

    @Override
    public void updateSideCollisions() {
        canMoveForward = checkWallAhead(movingDirection);

        if (!canMoveForward || snappedToSolid) {
            blockHorizontalMovement();
        }

        snappedToSolid = false;
    }

    /**
     * Gun skeleton animation follows the held shoot action, and event 100 bullets come while the
     * SHOOT animation plays.
     */
    private void updateMachineGunAnimation() {
        if (shootHeld) {
            machineGunSkeleton.play(Constants.MACHINE_GUN.SHOOT, false, -1);
        } else {
            machineGunSkeleton.play(Constants.MACHINE_GUN.IDLE, false, -1);
        }
        updateMachineGunRotation();
    }

    @Override
    public void applyDamage(Entity other, float damage, int sourceType) {
        // Hits are ignored while immune, invulnerable, hurt, in DIE or DESTRUCTING, or boarding.
        // In that case a bullet is only told with event 12. A fatal hit skips the health reduction
        // and goes to DESTRUCTING through applyHitState.
        if (!this.isImmune && !this.invulnerable && !this.isHarmlessEntity(other) && !this.isHurt()
                && !this.isStateBusy() && !this.isEnteringOrExiting() && !this.invulnerable) {
            if (this.isFatalHit(damage)) {
                this.applyHitState(other, sourceType, false, false);
                return;
            }
            this.reduceHealth(damage);
            if (other != null) other.onExternalEvent(11, this);
            this.setMode(Mode.HURT);
            return;
        }
        if (other != null && other.isBullet) other.onExternalEvent(12, this);
    }

    // ============================================================
    // Firing / Bullets
    // ============================================================

    public final boolean canShoot() {
        // Jump is the fire button here. A negative ammo value never reaches 0 and fireWeapon never
        // decrements it, so shooting stays allowed.
        return jumpHeld && !downHeld && ammo != 0;
    }

    /**
     * Ammo is spent before the type check. Types other than 51 and 52 use up ammo without firing.
     */
    public final void fireWeapon() {
        if (ammo > 0) ammo--;
        int typeId = this.type;
        if (typeId == 51) {
            fireMachineGunSpread();
        } else if (typeId == 52) {
            fireRoundingBullet();
        }
    }

    /**
     * Angles are in degrees. Both direction components are multiplied by facingDirection, and the
     * sprite angle is mirrored by 180 when facing 1.
     */
    public final void fireLaserBullet(int angleOffset) {
        float startX = shootBone.getWorldX();
        float startY = shootBone.getWorldY();
        float angleDeg = angleOffset;
        float dirX = Utility.cosDeg(angleDeg) * facingDirection;
        float dirY = -Utility.sinDeg(angleDeg) * facingDirection;
        float bulletAngle = facingDirection == -1 ? angleOffset : angleOffset - 180;
        // Both damage fields get the same value. For example, missileDamage 5 with a power-up
        // multiplier of 2 gives 10.
        bulletData.criticalDamage = bulletData.damage = missileDamage * (powerUpActive ? powerUpDamageMultiplier : 1.0f);
        bulletData.set(startX, startY, dirX, dirY, this.getScaleX(), this.getScaleY(), bulletAngle, bulletData.damage, false, drawOrder + 1.0f);
        LaserBullet.create(bulletData);
        ScoreManager.addPoints(ID);
    }

    /**
     * Fires straight along the facing. Facing -1 uses 0 degrees, giving direction (-1, 0), and
     * facing 1 uses 180, giving (1, about 0).
     */
    public final void fireRoundingBullet() {
        float startX = shootBone.getWorldX();
        float startY = shootBone.getWorldY();
        float angleDeg = facingDirection == -1 ? 0 : 180;
        float dirX = -Utility.cosDeg(angleDeg);
        float dirY = Utility.sinDeg(angleDeg);
        bulletData.criticalDamage = bulletData.damage = missileDamage * (powerUpActive ? powerUpDamageMultiplier : 1.0f);
        bulletData.set(startX, startY, dirX, dirY, this.getScaleX(), this.getScaleY(), angleDeg, bulletData.damage, false, drawOrder + 1.0f);
        RoundingBullet.spawn(bulletData);
        ScoreManager.addPoints(ID);
    }

    /**
     * With the offsets -7, 0 and 7, one call fires three laser bullets at those angles. For
     * example, facing 1 with -7 gives direction (about 0.99, about 0.12) and sprite angle -187.
     */
    public final void fireMachineGunSpread() {
        for (int i : spreadOffsets) {
            fireLaserBullet(i);
        }
    }

    // ============================================================
    // Animation events
    // ============================================================

    @Override
    public void handleAnimationEvent(int animation, float time, String eventName) {
    }

    @Override
    public void animationEvent(int eventID, float time, String eventName) {
        if (eventID == 5) {
            facingDirection = -facingDirection;
        } else if (eventID == 100) {
            float currentGunAngle = gunAngle;
            // The direction uses the gun angle, with only the x part mirrored by facing.
            float dirX = -Utility.cosDeg(currentGunAngle) * facingDirection;
            float dirY = -Utility.sinDeg(currentGunAngle);

            // The spawn point sits gunOffsetDistance from the gun bone at gunAngle plus the
            // offset. With an offset of 10 and an aim of 180, one shot uses 190 and the next uses
            // 170.
            float spawnX = gunBone.getWorldX() - (gunOffsetDistance * Utility.cosDeg(gunAngleOffset + currentGunAngle));
            float spawnY = gunBone.getWorldY() - (gunOffsetDistance * Utility.sinDeg(gunAngleOffset + currentGunAngle));
            gunAngleOffset = -gunAngleOffset;
            float bulletAngle = facingDirection == 1 ? (180 - currentGunAngle) : currentGunAngle;

            float damageMultiplier = powerUpActive ? powerUpDamageMultiplier : 1.0f;
            bulletData.set(spawnX, spawnY, dirX, dirY, 1.0f, 1.0f, bulletAngle, machineGunDamage * damageMultiplier, false,
                    drawOrder + 1.0f);
            PlayerTankMachineGunBullet.spawn(bulletData);
            ScoreManager.addPoints(ID);
        } else if (eventID == 10) {
            fireWeapon();
        } else if (eventID == 60) {
            // Event 60 restarts the death explosion sequence and stops the destruct loop sound.
            dieExplosions.restart();
            SoundManager.stopSoundInstance(365, soundId);
        } else if (eventID == 65) {
            // Event 65 restores the player only while the submarine is locked. Unlike exitExit,
            // the submarine stays active.
            if (isLocked()) {
                ControllerManager.useVirtualJoystick();
                Point rideOffsetPos = new Point(rideBone.getWorldX(), rideBone.getWorldY());
                PlayerManager.TransferInfo info = ViewGameplay.playerManager.getTransferInfo();
                info.entity = this;
                info.typeId = type;
                info.isActive = true;
                info.isHidden = false;
                info.overridePosition = rideOffsetPos;
                ViewGameplay.playerManager.requestRestore();
                HUDManager.resetPlayerInfo();
            }
        } else if (eventID == 70) {
            // Event 70 stops the looping sound by the instance id stored by onSound, stops the
            // explosion timer with a last blast at each bone, and hides the gun.
            SoundManager.stopSoundInstance(365, soundId);
            dieExplosions.stopTimer();
            dieExplosions.spawnAtBones();
            showMachineGun = false;
        }
    }

    @Override
    public void animationStateComplete(int animationId) {
        if (animationId == dieAnimation) {
            exitMode(Mode.DIE);
            setRemove(true);
        } else if (animationId == shootAnimation) {
            // Shooting continues while the fire input and ammo allow it. Otherwise swimming
            // resumes.
            if (canShoot()) {
                animation.play(shootAnimation, true, 1);
            } else {
                animation.play(swimAnimation, false, -1);
            }
        } else if (animationId == enterAnimation) {
            if (facingDirection != initialFacing) {
                animation.play(turnAnimation, true, 1);
            } else {
                setMode(Mode.SWIM);
            }
        } else if (animationId == turnAnimation) {
            setMode(Mode.SWIM);
        } else if (animationId == hurtAnimation) {
            setMode(Mode.SWIM);
        } else if (animationId == exitAnimation) {
            if (currentHP <= 0) {
                // Leaving during DESTRUCTING stops the countdown first so it cannot trigger DIE a
                // second time.
                getOutTimer.stop();
                setMode(Mode.DIE);
            } else {
                setMode(Mode.READY_FOR_ENTER);
            }
        }
    }

    // ============================================================
    // Other overrides / utilities
    // ============================================================

    @Override
    public void switchGun(Gun newGun) {
    }

    @Override
    public void onSound(int soundInstanceID, long loopId, float duration) {
        this.soundId = loopId;
    }

    @Override
    public void saveHealthToProfile() {
        // Moves the camera onto the submarine when the current camera target has ID 100.
        if (CameraController.getTarget().ID == 100) CameraController.setTarget(this);
    }

    @Override
    public void reloadGun() {
        // Refills the submarine's own ammo after the base reload.
        super.reloadGun();
        ammo = maxAmmo;
    }

    @Override
    public float getGroundDistance() {
        return collision.getMaxY() - position.y;
    }

    @Override
    public float getCollisionHeight() {
        return collision.getWidth();
    }

    @Override
    public void onSwitchCollide(GameObject other) {
        if (canBeHurt()) {
            ((Switch_v2) other).onExternalEvent(603, this);
        }
    }

    @Override
    public boolean canBeHurt() {
        return true;
    }

    @Override
    public void restoreFromTransfer(PlayerManager.TransferInfo info) {
        collision.setLayerName("rideableVehicle");
    }

    @Override
    public boolean isLocked() {
        // Locked means a rider is in control. The flag is set in enterEnter and cleared in
        // exitExit.
        return locked;
    }

    @Override
    public void initFromMap(EntityMapInfo mapInfo) {
        setupAnimations();
        animation.play(swimAnimation, false, -1);
        BitmapCacher.loadMachineGun();
        machineGunSkeleton = new SkeletonAnimation(this, BitmapCacher.machineGun, true);
        machineGunSkeleton.play(Constants.MACHINE_GUN.IDLE, false, -1);

        gunBone = animation.skeleton.skeleton.findBone(gunBoneName);
        gunPivotBone = machineGunSkeleton.skeleton.skeleton.findBone("bone4");
        fireBone = machineGunSkeleton.skeleton.skeleton.findBone("explosionBoneFireBone");
        bodyBone = animation.skeleton.skeleton.findBone("playerIn");

        rootBone = animation.skeleton.skeleton.getRootBone();
        chestBone = machineGunSkeleton.skeleton.skeleton.getRootBone();

        initFlareSlots();
    }

    @Override
    public void initCollisionSpine() {
        if (Game.isDevBuild)
            collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        else
            collision = new CollisionSpine(animation.skeleton.skeleton);
    }

    @Override
    public boolean onCollision(GameObject other) {
        int otherId = other.ID;
        if (otherId == 9992) {
            onSwitchCollide(other);
        } else if (otherId == 100 && mode == Mode.READY_FOR_ENTER) {
            if (ViewGameplay.player.canBeHurt() && !isGetOutFinished() && !ViewGameplay.player.isLocked()) {
                ViewGameplay.player.interactEntity = this;
                ControllerManager.useEnterRideControls();
            }
        } else {
            onSolidObjectContact(other);
        }
        return false;
    }

    @Override
    public void applyHitState(Entity other, int sourceType, boolean isHitReaction, boolean canApplyImmunity) {
        if (!this.isImmune && !invulnerable) {
            setMode(Mode.DESTRUCTING);
        }
    }

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void resetGameObject() {
    }

    /**
     * Eases the body toward targetBodyRotation and points the gun skeleton's fire bone at
     * gunAngle.
     */
    public void updateRotation() {
        rotation = Utility.lerp(rotation, targetBodyRotation, bodyRotLerpSpeed);
        fireBone.setRotation(gunAngle);
    }

    @Override
    public void updateMuzzlePoint() {
        rotatorPoint.x = position.x;
        rotatorPoint.y = position.y;
    }

    @Override
    public void update() {
        if (rootBone != null) {
            rootBone.setScaleX(getScaleX());
            rootBone.setScaleY(getScaleY());
            chestBone.setScaleX(getScaleX());
            chestBone.setScaleY(getScaleY());
        }
        updateGroundCheck();

        onLateUpdate();

        updateSideCollisions();
        // Only a submarine under rider control is kept inside the camera. A parked one can be
        // anywhere.
        if (isLocked()) {
            clampToCameraBounds();
        }

        updateMode();
        handleControllerInput();

        updateGunPosition();

        // Facing 1 draws both skeletons mirrored. The aim and bullet angle math assumes this flip.
        animation.skeleton.skeleton.setFlipX(facingDirection == 1);
        machineGunSkeleton.skeleton.skeleton.setFlipX(facingDirection == 1);

        updateRotation();
        updateMuzzlePoint();

        animation.advance();
        collision.updateBounds();
        updateTimers();

        recordPositionHistory();
        resetFrameFlags();
        updateDronePositions();

        if (dieExplosions != null) dieExplosions.update();
        groundDistance = getGroundDistance();
    }

    @Override
    public void onReady() {
        setInitialMode();
    }

    @Override
    public void onJumpPressed() {
    }

    @Override
    public boolean isStateBusy() {
        return mode == Mode.DIE || mode == Mode.DESTRUCTING;
    }

    @Override
    public void onActionPressed(AG2Action action, float startX, float startY) {
        switch (action) {
            case SHOOT:
                shootHeld = true;
                break;
            default:
                super.onActionPressed(action, startX, startY);
                break;
        }
    }

    @Override
    public void onActionReleased(AG2Action action, float startX, float startY) {
        switch (action) {
            case SHOOT:
                shootHeld = false;
                break;
            default:
                super.onActionReleased(action, startX, startY);
                break;
        }
    }

    // ============================================================
    // Rendering
    // ============================================================

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        // A blink-hidden frame skips both skeletons but still draws debug output. setColor runs
        // after the draw calls, so each frame draws with the tint set on the previous frame.
        if (!blinkHidden) {

            SpineSkeleton.drawAt(polygonSpriteBatch, animation.skeleton.skeleton, point);

            if(showMachineGun) {
                SpineSkeleton.drawAt(polygonSpriteBatch, machineGunSkeleton.skeleton.skeleton, point);
            }

            if (tintColor != null) animation.skeleton.skeleton.setColor(tintColor);
            if (tintColor != null) machineGunSkeleton.skeleton.skeleton.setColor(tintColor);
        }

        if (Debug.topLevelDebug) {
            DebugScreenDisplay.addDebugValue("anim", PlatformService.getCachedString(animation.animationId));
            DebugScreenDisplay.addDebugValue("collH", collision.getHeight());
            DebugScreenDisplay.addDebugValue("pos: ", position);
            collision.debugRender(polygonSpriteBatch, point);
        }
    }

    // ============================================================
    // Shared logic
    // ============================================================

    public boolean checkWallAhead(float facingDirection) {
        float adjustedHeight = (getCollisionHeight()) / 2f * facingDirection;

        probeX = position.x + adjustedHeight + velocity.x * facingDirection;
        probeY = position.y - velocity.y;

        CollisionPoly hit = PolygonMap.getInstance().getPolygonAtMasked(probeX, probeY, CollisionPoly.FLAG_IGNORE_PLAYER);
        // No polygon, or one that ignores the side or the player, leaves the way open.
        if (hit == null || hit.ignoreTopAndSide || hit.ignorePlayer) return true;

        // A hurting polygon without collision deals damage but still lets movement pass. A shock
        // polygon uses source type 2, and any other uses 1.
        if (hit.isHurtNoCollision) {
            int shockType = hit.isShock ? 2 : 1;
            applyDamage(null, hit.damage, shockType);
            return true;
        }

        if (hit.isDeathCollider) return true;

        // Takes the polygon's x-range end nearest the current position as the wall face.
        float wallX = Utility.closestValue(hit.getXRange(hit.offsetX), position.x);

        if ((position.x + adjustedHeight) * facingDirection > wallX * facingDirection) {
            position.x = wallX - adjustedHeight;
            if (hit.isHurt) {
                int shockType = hit.isShock ? 2 : 1;
                applyDamage(null, hit.damage, shockType);
            }
            return false;
        }

        return true;
    }


    @Override
    public void _deallocateClass() {
        if (deallocated) return;
        deallocated = true;
        if (configAttributes != null) configAttributes.release();
        configAttributes = null;
        if (tintTimer3 != null) tintTimer3.dispose();
        tintTimer3 = null;
        if (getOutTimer != null) getOutTimer.dispose();
        getOutTimer = null;
        mode = null;
        if (machineGunSkeleton != null) machineGunSkeleton.deallocate();
        machineGunSkeleton = null;
        gunBone = null;
        gunPivotBone = null;
        fireBone = null;
        shootBone = null;
        rideBone = null;
        spreadOffsets = null;
        super._deallocateClass();
        deallocated = false;
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void delayedUpdate() {
    }

    /**
     * Modes the state machine moves between. enterMode, exitMode and updateMode each switch over
     * them.
     */
    public enum Mode {
        SWIM,
        DIE,
        HURT,
        PLAYER_EXIT,
        READY_FOR_ENTER,
        PLAYER_ENTER,
        DESTRUCTING;

        /**
         * Returns a new array in declaration order on each call, so callers may change it freely.
         */
        public static Mode[] getAll() {
            return new Mode[]{
                    SWIM,
                    DIE,
                    HURT,
                    PLAYER_EXIT,
                    READY_FOR_ENTER,
                    PLAYER_ENTER,
                    DESTRUCTING
            };
        }
    }

}
