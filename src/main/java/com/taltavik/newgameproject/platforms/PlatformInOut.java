/*
 * A platform that cycles between an "in" and an "out" animation on timers once its start delay has
 * passed. When an animation completes, animationStateComplete starts the matching timer. update
 * then switches to the other animation when that timer fires and the animation is still current.
 * Setting stopped holds it in, and forcedOut holds it out. The "animOut" and "forceOut" switch
 * events override the cycle. Animation events make it invulnerable while out, and bullets are
 * destroyed only while it is not invulnerable.
 */
package com.taltavik.newgameproject.platforms;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.SpineSkeleton;

public class PlatformInOut extends GameObject {
    public boolean stopped, started, updatedThisFrame, invulnerable, forcedOut;
    public Timer startTimer, inTimer, outTimer;

    public boolean isDeallocating = false;

    public PlatformInOut(EntityMapInfo mapInfo) { //constructor
        super(306, mapInfo);
        ID = 306;
        // animateIn comes first because readProperties sets the time scale on the animation's
        // skeleton, and the AABB is built before it because readProperties names its layer.
        animateIn();

        collision = new CollisionAABB(this, 0, 0);
        readProperties(mapInfo.attributes);
        animation.advance();
        collision.updateBounds();
        animation.advance();
        collision.updateBounds();
        animation.advance();
        collision.updateBounds();
    }

    private void readProperties(DictionaryKeyValue attributes) {
        // Defaults: start delay 0, in and out delays 2.5; a non-numeric value throws
        // NumberFormatException.
        float startReadTime = Float.parseFloat((String) attributes.getOrDefault("startTimer", "0"));
        float inTimeReadDelay = Float.parseFloat((String) attributes.getOrDefault("inTimeDelay", "2.5"));
        float outTimeReadDelay = Float.parseFloat((String) attributes.getOrDefault("outTimeDelay", "2.5"));

        if (attributes.containsKey("stop")) {
            // With stopped set, finishing the in animation starts no inTimer, so the platform
            // stays in until a switch event.
            stopped = true;
        }

        startTimer = new Timer(startReadTime);
        inTimer = new Timer(inTimeReadDelay);
        outTimer = new Timer(outTimeReadDelay);
        // Only the start timer runs now; inTimer and outTimer are started by
        // animationStateComplete.
        startTimer.play();

        float timeScale = Float.parseFloat((String) attributes.getOrDefault("timeScale", "1"));
        // The time scale changes how fast the in and out animations play, not the timer delays.
        animation.skeleton.setTimeScale(timeScale);

        if (attributes.containsKey("ignoreBulllets")) {
            collision.setLayerName("bulletIgnorePlatform");
        } else {
            collision.setLayerName("bulletCollidePlatform");
        }

        if (attributes.containsKey("skippable")) {
            platform_canBeSkipped = true;
        }
    }

    public void animateOut() {
        animation.play(Constants.PLATFORM_OUT, false, 1);
    }

    public void animateIn() {
        animation.play(Constants.PLATFORM_IN, false, 1);
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void animationEvent(int index, float trackTime, String eventName) {
        // animationId holds the current animation; leaving sets invulnerability and entering
        // clears it.
        if (animation.animationId == Constants.PLATFORM_OUT) {
            invulnerable = true;
        } else if (animation.animationId == Constants.PLATFORM_IN) {
            invulnerable = false;
        }

    }

    @Override
    public void animationStateComplete(int track) {
        // A forced-out platform starts no outTimer, so it stays out.
        if (track == Constants.PLATFORM_OUT && !forcedOut) {
            outTimer.play();
        } else if (track == Constants.PLATFORM_IN && !stopped) {
            inTimer.play();
        }
    }

    @Override
    public void delayedUpdate() {

    }


    @Override
    public boolean onCollision(GameObject collider) {

        if (collider.isBullet && !invulnerable) {
            damage = 999;
            collider.takeDamage(this);
            damage = 0;
        }

        return false;
    }

    @Override
    public void onSwitchEvent(Switch_v2 triggerSwitch, String eventType, float value1) {
        if (eventType.equalsIgnoreCase("animOut")) {
            // A value of 1 animates in and any other value animates out; stopping both timers
            // means the cycle resumes only when the new animation completes, and stopped and
            // forcedOut are left unchanged.
            if (value1 == 1) {
                animateIn();
                inTimer.stop();
                outTimer.stop();
            } else {
                animateOut();
                inTimer.stop();
                outTimer.stop();
            }
        }
        // Unlike "animOut", this comparison is case-sensitive. A value of 0 forces the platform
        // out and clears stopped, and any other value holds it in.
        if (eventType.equals("forceOut")) {
            if (value1 == 0) {
                forcedOut = true;
                stopped = false;
                animateOut();
                inTimer.stop();
                outTimer.stop();
            } else {
                stopped = true;
                forcedOut = false;
                animateIn();
                inTimer.stop();
                outTimer.stop();
            }
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPosition) {
        SpineSkeleton.drawAt(polygonSpriteBatch, animation.skeleton.skeleton, cameraPosition);
        if (tintColor != null)animation.skeleton.skeleton.setColor(tintColor);
        // The collision debug shape is drawn only while the in animation is current.
        if (animation.animationId == Constants.PLATFORM_IN) {
            if (collision != null)
                collision.debugRender(polygonSpriteBatch, cameraPosition);
        }
    }

    @Override
    public void update() {
        // started latches true once the start timer reports done; until then nothing is advanced
        // or switched.
        if (startTimer.update() && !started) {
            started = true;
        }

        if (started) {
            // inTimer is updated every started frame, and outTimer only when the first condition
            // fails, so at most one switch happens per frame.
            if (inTimer.update() && animation.animationId == Constants.PLATFORM_IN) {
                animateOut();
            } else if (outTimer.update() && animation.animationId == Constants.PLATFORM_OUT) {
                animateIn();
            }
            // advance runs while position.y is 20 less, and the position is restored before the
            // collision bounds are refreshed.
            position.y -= 20;
            animation.advance();
            position.y += 20;
            if (collision != null)
                collision.updateBounds();

            updatedThisFrame = false;
        }
    }

    @Override
    public void _deallocateClass() {
        // The flag blocks re-entry during teardown and is cleared at the end.
        if (isDeallocating) return;
        isDeallocating = true;

        if (inTimer != null) inTimer.dispose();
        inTimer = null;
        if (outTimer != null) outTimer.dispose();
        outTimer = null;
        if (startTimer != null) startTimer.dispose();
        startTimer = null;
        super._deallocateClass();
        isDeallocating = false;
    }
}
