/*
 * A game object that, on its first update, copies its parent bone's world position if it has a
 * parent bone. It then marks itself for removal in that same update, so it lives for a single
 * update and never draws anything.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;

public class CustomAnimStrikeTarget extends GameObject {

    public CustomAnimStrikeTarget(int id) {
        super(id);
    }

    public CustomAnimStrikeTarget(EntityMapInfo entityMapInfo) {
        super(377, entityMapInfo);
    }

    @Override
    public void update() {
        Bone parentBone = this.parentBone;
        if(parentBone != null){
            position.x = parentBone.getWorldX();
            position.y = this.parentBone.getWorldY();
        }
        // Removal is requested unconditionally, even when there is no parent bone.
        setRemove(true);
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {

    }

    @Override
    public void animationEvent(int trackIndex, float elapsedTrackTime, String eventTitle) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void delayedUpdate() {

    }

}
