/*
 * A level object that halts the player on contact and then resumes their movement. Touching it
 * within range stores the player's facing direction, stops the player and pulls them toward this
 * object's x. It also plays the press and stop animations and switches the controller mode
 * according to the "action" attribute. finishStop restarts movement in the stored direction, with
 * an added jump for the jump action. endStop then resets the animations and starts a timer that
 * blocks a new stop until it is stopped in update.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionBlender;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class StopPlayerObject extends GameObject {
    public SkeletonAnimation spineAnimation;
    public int action;
    public int facingDirection;
    public boolean stopping;
    public Timer stopTimer;

    /**
     * Animation ids hashed from state names, passed to play on the two skeletons.
     */
    public static final int jumpId = PlatformService.hashString("jump");
    public static final int canWalkAfterStopId = PlatformService.hashString("canWalkAfterStop");
    public static final int pauseId = PlatformService.hashString("pause");
    public static final int pressId = PlatformService.hashString("press");
    public static final int standId = PlatformService.hashString("stand");

    /**
     * Reads the action, creates the stop skeleton (spineAnimation) and the button skeleton
     * (animation), then advances both once and updates the collision bounds before the first
     * update.
     */
    public StopPlayerObject(EntityMapInfo eme) {
        super(380, eme);
        BitmapCacher.loadStopCollider();
        readAction(eme.attributes);
        spineAnimation = new SkeletonAnimation(this, BitmapCacher.stopColliderAnim);
        spineAnimation.play(pauseId, false, -1);
        animation = new SkeletonAnimation(this, BitmapCacher.stopColliderButton);
        animation.play(standId, false, 1);
        collision = new CollisionBlender(this, eme.bounds);
        collision.setLayerName("layerButton");
        stopTimer = new Timer(3.0f);
        animation.advance();
        spineAnimation.advance();
        collision.updateBounds();
        targetable = true;
    }

    private void readAction(DictionaryKeyValue attributes) {
        // Any value other than "walk", including a missing attribute, leaves action at 1.
        action = 1;// Default Jump
        String str = (String) attributes.getOrDefault("action", "jump");
        if (str.equals("walk")) {
            action = 2;
        }
    }

    public void beginStop() {
        stopping = true;
        // The direction is stored before the player is stopped, so finishStop can restart movement
        // the same way.
        facingDirection = ViewGameplay.player.facingDirection;
        ViewGameplay.player.stopMoving();
        ViewGameplay.player.stopPlayerObject = this;
        playStopAnimation();
        setControllerState();
    }

    public void endStop() {
        stopping = false;
        stopTimer.play();
        animation.play(standId, false, 1);
        spineAnimation.play(pauseId, false, -1);
        ControllerManager.useDefault();
    }

    public int getAction() {
        return action;
    }

    public int getFacingDirection() {
        return facingDirection;
    }

    public final boolean isPlayerInRange() {
        // In range when the horizontal distance is at most 70% of the collider width. For example,
        // width 100 allows up to 70 units from this object's x.
        return Math.abs(ViewGameplay.player.position.x - this.position.x) <= collision.getWidth() * 0.7f;
    }

    @Override
    public void animationEvent(int index, float time, String event) {

    }

    @Override
    public void animationStateComplete(int stateId) {

    }

    @Override
    public boolean onCollision(GameObject obj) {
        // Triggers only for the player, only when no stop is in progress, the timer is not running
        // and the player is in range. Always returns false.
        if (obj.ID == ViewGameplay.player.ID && !stopping && !stopTimer.isRunning() && isPlayerInRange()) {
            beginStop();
        }
        return false;
    }

    public void finishStop() {
        // Action 2 just resumes walking, and action 1 resumes walking and then jumps; endStop runs
        // in both cases.
        if (action == 2) {
            startPlayerMoving();
        } else if (action == 1) {
            startPlayerMoving();
            ViewGameplay.player.onJumpPressed();
        }
        endStop();
    }

    public final void startPlayerMoving() {
        // 1 means right; any other value resumes leftward.
        if (facingDirection == 1) {
            ViewGameplay.player.startMovingRight();
        } else {
            ViewGameplay.player.startMovingLeft();
        }
    }

    public final void playStopAnimation() {
        animation.play(pressId, false, 1);
        if (action == 2) {
            spineAnimation.play(canWalkAfterStopId, false, -1);
        } else if (action == 1) {
            spineAnimation.play(jumpId, false, -1);
        }
    }

    public final void setControllerState() {
        // The jump action keeps the default controller; the walk action switches to useType7 until
        // endStop restores the default.
        if (action == 1) {
            ControllerManager.useDefault();
        } else {
            ControllerManager.useType7();
        }
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void paint(PolygonSpriteBatch polySpriteBatch, Point cameraPos) {
        spineAnimation.advance();
        SpineSkeleton.drawAt(polySpriteBatch, spineAnimation.skeleton.skeleton, cameraPos);

        animation.advance();
        SpineSkeleton.drawAt(polySpriteBatch, animation.skeleton.skeleton, cameraPos);

        collision.debugRender(polySpriteBatch,cameraPos);
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void update() {
        // Stopping the timer once update reports true ends the cooldown, so onCollision can start
        // a new stop.
        if (stopTimer.update()) {
            stopTimer.stop();
        }
        if (stopping) {
            // Pulls the player's x toward this object's x with a step of 3 on each update while
            // stopping.
            ViewGameplay.player.position.x = Utility.moveTowards(ViewGameplay.player.position.x, position.x, 3f);
        }
        // Mirrors the stop skeleton whenever the player's movingDirection is -1.
        spineAnimation.skeleton.skeleton.setFlipX(ViewGameplay.player.movingDirection == -1);
        animation.advance();
        collision.updateBounds();
    }

    @Override
    public void updateObjectBounds() {
        // Bounds are the collider size times the scale, centred on the position. For example,
        // width 80 at scale 1 gives left = x - 40 and right = x + 40.
        left = position.x - collision.getWidth() * getScaleX() / 2f;
        right = position.x + collision.getWidth() * getScaleX() / 2f;
        top = position.y - collision.getHeight() * getScaleY() / 2f;
        bottom = position.y + collision.getHeight() * getScaleY() / 2f;
    }
}
