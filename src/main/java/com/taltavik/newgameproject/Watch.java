/*
 * A one-shot game object that plays the watch skeleton animation just above the player and then
 * removes itself. Each update advances the animation; when it completes, completed is set, the
 * owning entity (if any) gets external event 615 with this watch, and the object is marked for
 * removal. It always updates, is always treated as inside any rect, and never reports a collision.
 * Deallocation also deallocates the owning entity, with a flag guarding against re-entry.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.SpineSkeleton;

public class Watch extends GameObject {
    public boolean completed;

    public boolean deallocating = false;

    public Entity entity;

    public Watch(float x, float y, Entity e) {
        super(349);
        BitmapCacher.loadWatch();
        this.position = new Point(x, y);
        BitmapCacher.loadWatch();
        // The watch skeleton is loaded just above, before the animation is built from
        // BitmapCacher.watch.
        animation = new SkeletonAnimation(this, BitmapCacher.watch);

        this.entity = e;
        // Draw order is copied from the player once, here, so it reads ViewGameplay.player, which
        // must be non-null at that point.
        drawOrder = ViewGameplay.player.drawOrder + 1;
    }

    @Override
    public void animationStateComplete(int trackEntry) {
        // Set before notifying, so the entity already sees completed as true inside its handler.
        completed = true;

        // Tell the owning entity that the watch animation has finished
        if (entity != null)
            entity.onExternalEvent(615, this);

        setRemove(true);
    }

    @Override
    public void updateObjectBounds() {

    }

    @Override
    public boolean shouldUpdateObject(Rect cameraRect) {
        // Returning true keeps the animation advancing even when off camera, so completion is
        // still reached.
        return true;
    }

    @Override
    public boolean onCollision(GameObject obj) {
        return false;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    @Override
    public void update() {
        animation.advance();
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void paint(PolygonSpriteBatch g, Point cameraPos) {
        // Hiding only skips drawing; update keeps advancing the animation.
        if (!hide)
            SpineSkeleton.drawAt(g, animation.skeleton.skeleton, cameraPos);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch g, Point cameraPos) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void deallocate() {

    }


    @Override
    public void onSwitchEvent(Switch_v2 s, String EventType, float Data) {

    }

    @Override
    public void _deallocateClass() {
        // If the entity's deallocation calls back into this watch, the call returns at once
        // instead of recursing without end.
        if (deallocating) return;
        deallocating = true;
        if (entity != null)
            entity._deallocateClass();
        // Clearing the entity stops a later animationStateComplete from notifying a deallocated
        // entity.
        entity = null;

        super._deallocateClass();
        // Reset so that a later, separate call runs the full deallocation again.
        deallocating = false;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }
}
