/*
 * A short-lived damage box. spawn sizes an axis-aligned collision box around a point, optionally
 * starts a visual effect, and registers the object with the map's entity and collision lists. Each
 * collision sends event 10 to the other object, and update flags the object for removal on its
 * fourth call. Because configure clears the removal flag, one instance can be spawned again.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.collisions.CollisionAABB;

public class ExplosionFrame extends GameObject{

    public VFX vfx;
    public int frameCount=0;

    public boolean deallocating = false;

    public ExplosionFrame(){
        super(309);
    }

    public final ExplosionFrame spawn(Point pos, float width, float height, float scale, String collisionLayer, float damage, int vfxID, float vfxScale){
        configure(pos, width, height, scale, collisionLayer, damage, vfxID, vfxScale);
        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), this, null);
        return this;
    }

    /**
     * Passing zero scale makes configure use the given size.
     */
    public ExplosionFrame spawnWithSize (Point pos,float width, float height, String collisionLayer, float damage, int vfxID, float vfxScale){
        return spawn(pos, width, height, 0, collisionLayer, damage, vfxID, vfxScale);
    }

    /**
     * Width and height of zero fall back to 10 unless an effect exists to size the box from.
     */
    public ExplosionFrame spawnWithScale (Point pos, float scale, String collisionLayer, float damage, int vfxID, float vfxScale){
        return spawn(pos, 0, 0, scale, collisionLayer, damage, vfxID, vfxScale);
    }

    public final void configure(Point pos, float width, float height, float scale, String collisionLayer, float damage, int vfxID, float vfxScale) {
        // The passed Point itself is stored, not copied, so later changes to it move this object.
        this.position = pos;
        this.damage = damage;
        // A zero size in either axis falls back to 10 units.
        if (width == 0) {
            width = 10;
        }
        if (height == 0) {
            height = 10;
        }
        drawOrder = pos.z;

        if (vfxID != -1)
             vfx = VFX.createVFX(vfxID, pos.x, pos.y, 1, vfxScale, this);

        // The box is centred on pos, with edges truncated to int; for example animation width 100,
        // vfxScale 0.5 and scale 2 give width 100, so minX is pos.x minus 50.
        collision = new CollisionAABB(this);
        collision.setLayerName(collisionLayer);

        // a non-zero scale sizes the box from the effect's animation instead
        if(scale != 0 && vfx != null) {
            // Uses the animation's width and height, scaled
            // by vfxScale and scale.
            width = vfx.animation.getWidth() * vfxScale * scale;
            height = vfx.animation.getHeight() * vfxScale * scale;
        }

        ((CollisionAABB) collision).minX = (int) (pos.x - width / 2);
        ((CollisionAABB) collision).maxX = (int) (pos.x + width / 2);

        ((CollisionAABB) collision).minY = (int) (pos.y - height / 2);
        ((CollisionAABB) collision).maxY = (int) (pos.y + height / 2);

        setRemove(false);
    }

    @Override
    public void _deallocateClass() {
        // The flag makes a nested call return at once while the body is running.
        if(deallocating) return;deallocating=true;
        if(vfx!=null)
        vfx._deallocateClass();
        vfx=null;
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
    public void delayedUpdate() {

    }

    @Override
    public boolean onCollision(GameObject other) {
        other.onExternalEvent(10, this);
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Point cameraPosition) {
        if(collision != null)
            collision.debugRender(polyBatch, cameraPosition);
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void update() {
        // Calls one to three keep the frame, and the fourth flags removal and resets the counter
        // for reuse; a missing collision box flags removal at once.
        frameCount++;
        if(frameCount >3 || collision == null){
            frameCount = 0;
            setRemove(true);
        }


    }
}
