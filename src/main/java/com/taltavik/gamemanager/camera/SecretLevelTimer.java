/*
 * A countdown game object: while running, each update takes one fixed frame step from
 * remainingTime, which is kept in milliseconds and can go below zero. Below 9000 ms it sets
 * nearEnd and also advances the inherited warning animation on every update. Each running update
 * copies scale, rotation and world position from sourceBone to targetBone, so timerAnimation, both
 * bones and the inherited animation must be assigned before startTimer. The GUI paint shows whole
 * seconds left.
 */
package com.taltavik.gamemanager.camera;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.platform.Bitmap;

public class SecretLevelTimer extends GameObject {
    public float timeMs;

    public boolean visible;

    public SkeletonAnimation timerAnimation;
    public Bone targetBone;
    public Bone sourceBone;

    /**
     * Milliseconds left; it keeps falling below zero until stopTimer is called.
     */
    public float remainingTime;
    public boolean running;
    /**
     * Once set, it stays true.
     */
    public boolean nearEnd;
    public float initialTime;
    public boolean deallocating = false;
    public Point origin;

    public SecretLevelTimer(int seconds) {
        super(356);
        origin = new Point(0,0,0);
        this.position = new Point(750, 100);
        // Converted from seconds to milliseconds, matching what update subtracts.
        initialTime = seconds * 1000f;
        this.remainingTime = seconds * 1000f;
        running = false;
        nearEnd = false;
    }

    @Override
    public void animationStateComplete(int trackEntry) {

    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Point cameraPos) {

    }

    @Override
    public void paintOnGUI(PolygonSpriteBatch g) {
        // Displays remainingTime in whole seconds.
        Bitmap.drawString(g, "Time : " + (int)(remainingTime/1000), 650, 200);
    }

    public float getRemainingTime(){
        return remainingTime;
    }
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void startTimer() {
        running = true;
    }
    public void stopTimer(){
        running=false;
    }

    @Override
    public void resetGameObject() {

    }

    public final void animateWarning(){
        animation.advance();
    }

    @Override
    public void update() {
        if(!running) {

            return;
        }
        // One 60 Hz frame is about 16.666 ms. A 10-second timer drops below 9000 ms on the 61st
        // update, because 60 steps leave 9000.04.
        remainingTime -=16.666;
        if(remainingTime<9000)
            nearEnd =true;

        timerAnimation.advance();

        if(nearEnd){
            animateWarning();
        }

        targetBone.setScale(sourceBone.getScaleX(), sourceBone.getScaleY());
        targetBone.setRotation(sourceBone.getRotation());
        // World Y is negated to flip into the target bone's coordinate direction.
        targetBone.setPosition(sourceBone.getWorldX(), -sourceBone.getWorldY() - 0);

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean onCollision(GameObject obj) {
        return false;
    }

    @Override
    public void onExternalEvent(int eventType, Entity sender) {

    }

    @Override
    public boolean shouldUpdateObject(Rect camRect) {
        return true;
    }

    @Override
    public void deallocate() {

    }

    /**
     * The flag prevents re-entry, and the bones are cleared before the superclass cleanup runs.
     */
    @Override
    public void _deallocateClass() {
        if(deallocating)return;
        deallocating =true;

        targetBone = null;
        sourceBone = null;
        if(timerAnimation!=null)timerAnimation.deallocate();
        timerAnimation = null;

        super._deallocateClass();
        deallocating =false;
    }

    @Override
    public void animationEvent(int trackEntry, float time, String eventTag) {

    }
}
