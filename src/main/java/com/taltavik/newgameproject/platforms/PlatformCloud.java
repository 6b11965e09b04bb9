/*
 * Runs a cloud platform (ID 303) with two behaviours chosen by cloudType. In type 0, a trigger
 * plays the jump animation, and its animation event shrinks the collision box to zero and drops
 * the player off the ground. In type 1, a trigger waits for the collapse timer and then plays the
 * step animation, whose event makes a still-triggered player jump. triggered is cleared at the end
 * of every update, so it must be set again each frame for updateState to act. reset restores the
 * idle animation and full collision scale.
 */
package com.taltavik.newgameproject.platforms;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.SpineSkeleton;

public class PlatformCloud extends GameObject {

    public int cloudType;
    public boolean triggered;
    public Timer collapseTimer;
    public boolean disposing = false;

    public PlatformCloud(EntityMapInfo entityMapInfo) {
        super(303, entityMapInfo);

        setAnimationForType(cloudType);

        // Must exist before loadParameters, which sets its layer name.
        collision = new CollisionAABB(this, 0, 0);

        loadParameters(entityMapInfo.attributes);
    }

    //region Update
    @Override
    public void update() {
        updateState();

        animation.advance();

        if (collision != null)
            collision.updateBounds();

        triggered = false;
    }

    private void updateState() {
        if (!triggered) return;

        if (cloudType == 1) {

            // When the timer reports true, the step animation plays once and the timer is started
            // again. The animation-id guard keeps the animation from being restarted while it is
            // already current.
            if (collapseTimer.update()) {
                if (animation.animationId != Constants.CLOUD_STEP_TRIGGERED) {
                    animation.play(Constants.CLOUD_STEP_TRIGGERED, false, 1);
                    collapseTimer.play();
                }
            }
        }
        else if (cloudType == 0) {
            // The guard stops the one-shot animation from restarting on every triggered frame.
            if (animation.animationId != Constants.CLOUD_JUMP_TRIGGERED)
                animation.play(Constants.CLOUD_JUMP_TRIGGERED, false, 1);
        }
    }
    //endregion

    //region Parameters
    private void loadParameters(DictionaryKeyValue attributes) {
        // Defaults to 1 when the map gives no collapseTime.
        float collapseTime = Float.parseFloat((String) attributes.getOrDefault("collapseTime", "1"));
        collapseTimer = new Timer(collapseTime);
        collapseTimer.play();

        // Only the key's presence picks the layer; its value is not read.
        if (attributes.containsKey("ignoreBulllets"))
            collision.setLayerName("bulletIgnorePlatform");
        else
            collision.setLayerName("bulletCollidePlatform");

        if (attributes.containsKey("skippable"))
            platform_canBeSkipped = true;
    }
    //endregion

    @Override
    public boolean onCollision(GameObject otherGameObject) {
        return false;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void reset() {
        super.reset();
        setAnimationForType(cloudType);
        // Undoes the zero scale set by a type 0 animation event.
        collision.aabb.setScale(1);
    }

    public final void setAnimationForType(int type) {
        if(type == 1){
            // Only step clouds set damage here; jump clouds leave it unchanged.
            damage = 1;
            animation.play(Constants.CLOUD_STEP_IDLE, false, -1);
        }
        else {
            animation.play(Constants.CLOUD_JUMP_IDLE, false, -1);
        }
    }

    //region Events
    @Override
    public void animationStateComplete(int animEvent) {
        if (animEvent == Constants.CLOUD_STEP_TRIGGERED) {
            // After the step animation ends, the cloud loops its idle animation.
            animation.play(Constants.CLOUD_STEP_IDLE, true, -1);
        }
    }

    @Override
    public void animationEvent(int event, float eventTime, String animationName) {
        // For type 0, any animation event removes the collision box and takes the player off the
        // ground.
        if (cloudType == 0){
            collision.aabb.setScale(0.0f);
            ViewGameplay.player.isOnGround = false;
            triggered = false;
            return;
        }

        // The jump fires only if the cloud was triggered in the current frame.
        if (cloudType == 1 && triggered)
            ViewGameplay.player.performJump();
    }
    //endregion

    @Override
    public void deallocate() {
        collapseTimer.stop();
        triggered = false;
        // Drops the animation reference, so paint and update cannot run again until it is rebuilt.
        animation = null;
    }

    @Override
    public void _deallocateClass() {
        if (disposing) return;
        disposing = true;

        // The disposing guard above stops a re-entrant call from disposing the timer twice.
        if (collapseTimer != null) collapseTimer.dispose();
        collapseTimer = null;

        super._deallocateClass();
        disposing = false;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPos) {
        SpineSkeleton.drawAt(polygonSpriteBatch, animation.skeleton.skeleton, cameraPos);
        if (tintColor != null) animation.skeleton.skeleton.setColor(tintColor);

        if (collision != null) collision.debugRender(polygonSpriteBatch, cameraPos);
    }
}
