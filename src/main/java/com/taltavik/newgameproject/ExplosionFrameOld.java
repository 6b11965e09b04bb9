/*
 * A short-lived damage box built entirely in its constructors. One constructor takes a fixed width
 * and height. The other sizes the box from a visual effect's animation: a shrinking box for frame
 * animations, or a box bound to the Spine skeleton otherwise. Collisions send event 10 to the
 * other object, and update keeps the box in step with its source while flagging removal on the
 * fourth call.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;

public class ExplosionFrameOld extends GameObject{

    public float width;
    public float height;

    public boolean usesSpine;
    public boolean frameAnimated;
    public int frameCount=0;
    public int alpha=100;

    public boolean deallocating = false;

    public ExplosionFrameOld(){
        super(309);
    }

    /**
     * Copies pos one component at a time, so the caller's Point is not shared. The box is centred
     * on pos with int edges; for example width 20 at x 105 gives minX 95 and maxX 115.
     */
    public ExplosionFrameOld(Point pos, int width, int height, String collisionLayer, float damage, int vfxID, float vfxScale){
        super(309);

        this.position.x = pos.x;
        this.position.y = pos.y;
        this.position.z = pos.z;
        drawOrder = pos.z;

        this.width = width;
        this.height = height;
        this.damage = damage;

        usesSpine = false;

        // The created effect is not kept by this object.
        if(vfxID != -1)
            VFX.createVFX(vfxID, pos, false, 1, 0, vfxScale, this);

        collision = new CollisionAABB(this);
        ((CollisionAABB) collision).minX = (int) (pos.x - width/2);
        ((CollisionAABB) collision).maxX = (int) (pos.x + width/2);
        ((CollisionAABB) collision).minY = (int) (pos.y - height/2);
        ((CollisionAABB) collision).maxY = (int) (pos.y + height/2);

        collision.setLayerName(collisionLayer);
    }

    /**
     * If the effect cannot be created, the constructor returns before any collision box is
     * assigned.
     */
    public ExplosionFrameOld(Point pos, String collisionLayer, float damage, int vfxID, float vfxScale){
        super(309);

        this.position.x = pos.x;
        this.position.y = pos.y;
        this.position.z = pos.z;
        drawOrder = pos.z;
        this.damage = damage;

        usesSpine = true;

        VFX vfx = VFX.createVFX(vfxID, pos, false, 1, 0, vfxScale, this);

        if(vfx == null)
            return;

        animation = vfx.animation;

        if(vfx.isFrameAnimation){
            frameAnimated = true;
            // Both shrink percentages start at alpha, which is 100, and update lowers them on each
            // call.
            collision = new CollisionAABB(this, alpha, alpha);
            collision.setLayerName(collisionLayer);
        }else {
            // Otherwise the box follows the skeleton of the effect's Spine animation.
            collision = new CollisionSpineAABB(vfx.animation.skeleton.skeleton, this);
            collision.setLayerName(collisionLayer);
        }
    }

    @Override
    public void _deallocateClass() {
        // The flag makes a nested call return at once while the body is running.
        if(deallocating) return;deallocating=true;

        super._deallocateClass();
        deallocating=false;
    }

    @Override
    public void animationEvent(int typeID, float trackTime, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean onCollision(GameObject other) {
        other.onExternalEvent(10, this);
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Point cameraPosition) {
            // Checked as in update: the effect may have failed to create a
            // collision box.
            if(collision != null)
                collision.debugRender(polyBatch, cameraPosition);
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void update() {
        // Calls one to three keep the frame, and the fourth flags removal; a missing collision box
        // flags removal at once.
        frameCount++;
        if(frameCount >3 || collision == null){
            frameCount = 0;
            setRemove(true);
        }

        // Fixed-size boxes, where usesSpine is false, are rebuilt from the current position on
        // every call.
        if(collision != null) {
            if(usesSpine){
                if(frameAnimated){
                    // shrink the frame-animation box towards zero each update
                    alpha = (int) Utility.lerp(alpha, 0, 0.25f);
                    ((CollisionAABB)collision).shrinkPercentX = alpha;
                    ((CollisionAABB)collision).shrinkPercentY = alpha;
                }
                // Refreshes the effect-driven box, including any shrink just applied.
                collision.updateBounds();
            } else {
                ((CollisionAABB) collision).minX = (int) (position.x - width / 2);
                ((CollisionAABB) collision).maxX = (int) (position.x + width / 2);
                ((CollisionAABB) collision).minY = (int) (position.y - height / 2);
                ((CollisionAABB) collision).maxY = (int) (position.y + height / 2);
            }
        }
    }
}
