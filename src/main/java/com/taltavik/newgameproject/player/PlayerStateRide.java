/*
 * Riding player state. On first entry it swaps the player's skeleton for the ride skeleton, keeps
 * the old animation, rebuilds collision and looks up the smoke, bullet and gun bones. While
 * riding, updateAim picks the shoot or idle animation from input and eases the gun bone toward the
 * aim angle. Animation events 10 and 11 fire a gatling bullet toward the aim target. A start
 * callback with id 12 restores the saved skeleton and gun and resets the mode. A null runSmokeBone
 * marks that the ride skeleton is not loaded.
 */
package com.taltavik.newgameproject.player;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerCustomBullet;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

public class PlayerStateRide extends PlayerStateMoveAbstract {
    public static PlayerStateRide instance;
    /**
     * Mode 2 selects the alternate animation set and bulletDataAlt; any other value uses the
     * default set.
     */
    public static int rideMode = 0;

    public BulletData bulletData;
    public BulletData bulletDataAlt;
    public Bone runSmokeBone, shootBone;
    public float aimAngle;
    /**
     * A 0.1 second timer started at construction and advanced on each state update.
     */
    public Timer cooldown;

    /**
     * The player's animation from before the ride skeleton replaced it; start callback 12 puts it
     * back.
     */
    public Animation savedAnimation;
    public static int rideAnim;
    public static int rideShootAnim;
    public static int rideIdleAnim;
    /**
     * Drops the singleton so the next getInstance builds a fresh state, whose null runSmokeBone
     * makes onEnter load the ride skeleton again.
     */
    public static void clearPlayer(){
        if(instance != null){
            instance.runSmokeBone = null;
        }
        instance=null;
    }

    public PlayerStateRide() {
        super.stateId = 30;
        cooldown = new Timer(0.1f);
        cooldown.play();
        initBullets();
    }

    public static PlayerStateRide getInstance() {
        if (instance == null) {
            instance = new PlayerStateRide();
        }
        return instance;
    }

    public static void setRideMode(int mode){
        rideMode = mode;
    }
    public final void updateAim() {
        if (player.shootHeld) {
            // While shoot is held the shoot animation plays and the aim angle tracks the target;
            // when it is released the target angle drops to 0 and the gun eases back.
            player.animation.play(rideShootAnim, false, -1);
            updateAimAngle();
        } else {
            aimAngle = 0;
            if (player.rightHeld || player.leftHeld)
                player.animation.play(rideIdleAnim, false, -1);
        }
        // Blends the bone rotation toward aimAngle with factor 0.1 on each call, so the gun turns
        // gradually instead of snapping.
        float rotation = Utility.lerpAngle(shootBone.getRotation(), aimAngle, 0.1f);
        shootBone.setRotation(rotation);
    }
    /**
     * Fills the shared static animation ids from rideMode; it runs only when the ride skeleton is
     * first loaded, so a mode change mid-ride applies on the next load.
     */
    public final void selectAnimations(){
        switch (rideMode){
            case 2:
                rideShootAnim = Constants.Player.RIDE_ALT_SHOOT;
                rideIdleAnim = Constants.Player.RIDE_ALT_IDLE;
                rideAnim = Constants.Player.RIDE_ALT;
                break;
            case 0:
            default:
                rideShootAnim = Constants.Player.RIDE_SHOOT;
                rideIdleAnim = Constants.Player.RIDE_IDLE;
                rideAnim = Constants.Player.RIDE;
                break;
        }
    }

    public void fireBullet() {
        BulletData b = rideMode == 2?bulletDataAlt: bulletData;
        float pX = player.currentBulletBone.getWorldX();
        float pY = player.currentBulletBone.getWorldY();
        float angle = player.getAimAngle(pX, pY);
        // Direction vector from the aim angle with the y component negated; e.g. angle 0 gives (1,
        // 0) and angle 90 gives (0, -1).
        float cosVal = Utility.cosDeg(angle);
        float sinVal = -Utility.sinDeg(angle);
        // b.damage is passed back into set, so the damage from initBullets is kept.
        b.set(pX, pY,cosVal,sinVal,1,1,Utility.normalizeAngle(angle),b.damage,false, ViewGameplay.player.drawOrder+1);

        b.targetX = player.aimTargetX;
        b.targetY = player.aimTargetY;
        PlayerCustomBullet.generateBullet(b);

        ScoreManager.accuracy.recordAttempt(-1);
    }

    @Override
    public void dispose() {
        // exiting blocks re-entry while super.dispose runs; the fields are nulled before the guard
        // is set.
        if (exiting) {
            return;
        }
        bulletData = null;
        bulletDataAlt = null;
        runSmokeBone = null;
        shootBone = null;
        cooldown = null;
        savedAnimation = null;
        exiting = true;
        super.dispose();
        exiting = false;
    }

    @Override
    public void onAnimationEnd(int animId) {
        if (animId == rideAnim)
            updateAim();
    }

    @Override
    public void onAnimationEvent(int eventId, float eventTime, String eventName) {
        if(eventId == 10 || eventId == 11)
            fireBullet();
    }

    @Override
    public void onEnter(PlayerState lastState) {
        // Null means the ride skeleton is not loaded yet, so it is loaded; otherwise only the
        // animation is restarted or refreshed.
        if(runSmokeBone == null) {
            selectAnimations();
            // Heights are read before and after the swap so the player can be shifted by the
            // difference.
            int oldHeight = player.animation.getHeight();
            savedAnimation = player.animation;
            player.animation = new SkeletonAnimation(player, BitmapCacher.ride);
            int newHeight = player.animation.getHeight();

            player.animation.skeleton.skeleton.setX(player.position.x);

            // lift the player by the height difference of the ride skeleton
            player.position.y = player.position.y - (newHeight - oldHeight) - 100;
            // With an old height of 200 and a new one of 300, y 1000 becomes 1000 - 100 - 100 =
            // 800, and the skeleton is placed there.
            player.animation.skeleton.skeleton.setY(player.position.y);

            // Advances the new animation once before collision is built from it and its bones are
            // looked up.
            player.animation.advance();

            player.initCollisionSpine();
            player.collision.setLayerName("playerLayer");

            runSmokeBone = player.animation.skeleton.skeleton.findBone("runSmokeBone");
            player.currentBulletBone = player.animation.skeleton.skeleton.findBone("currentBulletBone");
            shootBone = player.animation.skeleton.skeleton.findBone("gunBone");
            aimAngle = 0;

            updateAim();
        }else{
            // Coming from state 4 restarts the base ride animation; from any other state updateAim
            // picks shoot or idle.
            if(lastState.stateId == 4)
                player.animation.play(rideAnim,true,1);
            else
                updateAim();
        }
        player.autoMove = false;
        player.resetSkeletonAfterLoad();
    }

    @Override
    public void onExit(PlayerState nextState) {}

    @Override
    public void onAnimationStart(int animId) {
        super.onAnimationStart(animId);
        switch (animId) {
            // Start callback 12 ends the ride: the saved skeleton is restored at the current
            // position, and nulling runSmokeBone makes the next entry load the ride skeleton
            // again.
            case 12:
                player.animation = savedAnimation;
                player.animation.skeleton.skeleton.setX(player.position.x);
                player.animation.skeleton.skeleton.setY(player.position.y);

                player.initCollisionSpine();
                player.collision.setLayerName("playerLayer");

                player.resetSkeletonAfterLoad();
                player.switchGun(PlayerInventory.currentGun);
                runSmokeBone = null;
                shootBone = null;
                savedAnimation = null;
                rideMode = 0;

                break;
        }
    }

    @Override
    public PlayerState computeNextState() {
        // While the base ride animation plays, aiming waits for its end callback, which calls
        // updateAim.
        if(player.animation.animationId != rideAnim)
            updateAim();

        PlayerState nextState = super.computeNextState();
        if (nextState != null) {
            return nextState;
        }

        // The cooldown timer advances on every update and calls onCooldown each time it fires.
        if (cooldown.update()) {
            onCooldown();
        }

        return checkExit();
    }

    public final void onCooldown() {
    }

    public PlayerState checkExit() {
        return null;
    }

    /**
     * Both records start the same, with speed 40, damage 3, the gatling-gun bullet state and its
     * impact effect; rideMode alone picks which one is fired.
     */
    public final void initBullets(){
        bulletData = new BulletData();
        bulletData.speed = 40;
        bulletData.damage = 3;
        bulletData.bulletState = PlatformService.hashString("gatlingGun");
        bulletData.impactVFXData = VFXData.create("playerGatlingGun_impact",2);

        bulletDataAlt = new BulletData();
        bulletDataAlt.speed = 40;
        bulletDataAlt.damage = 3;
        bulletDataAlt.bulletState = PlatformService.hashString("gatlingGun");
        bulletDataAlt.impactVFXData = VFXData.create("playerGatlingGun_impact",2);
    }
    public final void updateAimAngle() {
        float pX = shootBone.getWorldX();
        float pY = shootBone.getWorldY();
        float angle;

        // The angle from the gun bone's world position to the aim target.
        angle = (float) Utility.negatedAngle(pX, pY, player.aimTargetX, player.aimTargetY);

        // Facing left mirrors the angle about the vertical; e.g. 30 becomes 150.
        this.aimAngle = (player.facingDirection == -1) ? 180 - angle : angle;
    }
}
