/*
 * A pooled effect object that plays one Spine fire animation, optionally pinned to a bone of
 * another skeleton. Every createFireVFX overload fills in defaults and calls the full overload.
 * That overload takes an instance from the static pool, sets its position, animation, scale, flip,
 * tint and draw order, and adds it to the map's entity list. Each update can copy the bone's world
 * position, then reapplies flip and scale and advances the animation. Painting hands the object to
 * AdditiveObjectManager instead of drawing it. Animation events and completion go to the caller,
 * completion marks the effect for removal, and onDestroy returns it to the pool.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;

public class FireVFX extends GameObject {

    /**
     * Hashed animation names that callers can pass as animationID; FormationAttack likewise passes
     * a hashString value to animation.play.
     */
    public static final int FIRE_SMOKE_BIG = PlatformService.hashString("fireSmoke_big");
    public static final int FIRE_SMOKE_SMALL = PlatformService.hashString("fireSmoke_small");
    public static final int FIRE_BIG = PlatformService.hashString("fire_big");
    public static final int FIRE_SMALL = PlatformService.hashString("fire_small");
    public static final int FIRE_BIG_END = PlatformService.hashString("fire_big_end");
    public static final int FIRE_BIG_LOOP = PlatformService.hashString("fire_big_loop");
    public static final int FIRE_BIG_START = PlatformService.hashString("fire_big_start");
    /**
     * Shared by all instances and null until initFireVFXPool runs; createFireVFX and onDestroy
     * both dereference it.
     */
    public static ObjectPool pool;
    private Entity caller;
    private Bone bone;
    private boolean flipX;
    /**
     * Passed to AdditiveObjectManager on every paint; most overloads pass 1.
     */
    private int VFXManagerIndex;
    /**
     * When true, update overwrites position from bone's world coordinates every frame, so it only
     * has meaning when a bone was given.
     */
    private boolean moveWithBone;

    public FireVFX() {
        super(424);

        // The skeleton is built once per instance, so a pooled instance that is reused keeps it
        // and only gets a new animation in initialize.
        animation = new SkeletonAnimation(this, BitmapCacher.fireSkeleton);
    }

    /**
     * Deallocates every non-null FireVFX held in each per-class list of the pool, clears the
     * lists, releases the pools and leaves pool null.
     */
    public static void _deallocateStatic() {

        if (pool != null) {


            Object[] lists = pool.pools.values();

            // values() is read once and indexed up to pools.size(), so the two must agree in
            // length.
            for (int i = 0; i < pool.pools.size(); i++) {
                ArrayList list = (ArrayList) lists[i];
                for (int j = 0; j < list.count(); j++) {
                    if (list.get(j) != null)
                        ((FireVFX) list.get(j))._deallocateClass();
                }
                list.clear();
            }

            pool.deallocatePools();
        }
        pool = null;
    }

    public static void _initStatic() {
        // After this reset, no effect can be created until initFireVFXPool builds a new pool.
        pool = null;
    }

    /**
     * Every other overload ends here; on an empty pool it shows an error and returns null without
     * registering anything.
     */
    public static FireVFX createFireVFX(int animationID, float x, float y, boolean moveWithBone, int animationTrackID, float rotation, float scale, boolean flipX, float r, float g, float b, float a, int index, Bone bone, Entity caller) {
        // Instances come only from the pool that initFireVFXPool fills (a level's load starts it),
        // so an empty pool here means no effect is created.
        FireVFX FireVFX = (FireVFX) pool.obtain(FireVFX.class);
        if (FireVFX != null) {
            FireVFX.initialize(animationID, x, y, moveWithBone, animationTrackID, rotation, scale, flipX, r, g, b, a, index, bone, caller);
        } else {
            GameError.showError("Fire VFX Pool is Empty");
            return null;
        }
        PolygonMap.getInstance().allEntities.add(FireVFX);
        return FireVFX;
    }
    public static void initFireVFXPool() {
        try {
            pool = new ObjectPool();
            // Preallocates 10 instances on low-RAM devices and 25 otherwise; an exception during
            // setup is printed and swallowed, so pool may be left holding fewer instances than
            // that.
            pool.preallocate(FireVFX.class, PlatformService.isLowRamDevice() ? 10 : 25);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deallocatePool() {
        // Bullet's shared helper releases the instances, then the static reference is dropped.
        Bullet.deallocatePool(pool, FireVFX.class);
        pool = null;
    }

    @Override
    public void _deallocateClass() {
        // Guards against re-entry: deallocating the caller below may reach this object again, and
        // the flag makes that nested call return at once; it is reset at the end so the instance
        // can be deallocated again later.
        if (blockDeallocation) {
            return;
        }
        blockDeallocation = true;

        // The owning entity is deallocated together with the effect before both references are
        // cleared.
        if (caller != null)
            caller._deallocateClass();
        caller = null;
        bone = null;


        super._deallocateClass();

        blockDeallocation = false;
    }

    boolean blockDeallocation = false;

    public void initialize() {
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect bounds) {
        // Always reports itself inside any bounds rectangle.
        return true;
    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        return false;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void update() {
        // Each frame follows the bone's current world position, overwriting any other movement.
        if (moveWithBone) {
            this.position.x = bone.getWorldX();
            this.position.y = bone.getWorldY();
        }

        // Flip and scale are reapplied every frame so changes to flipX or setScale show on the
        // next update.
        animation.skeleton.skeleton.setFlipX(flipX);
        animation.skeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.advance();
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void onDestroy() {
        // The instance goes back into the pool for the next createFireVFX.
        pool.release(this);
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        // Only queues the effect with the additive manager under its index; nothing is drawn here.
        AdditiveObjectManager.addObjectToInstance(VFXManagerIndex, this);
    }

    @Override
    public void deallocate() {
        // Frees the animation and collision and drops the caller reference, without going through
        // the blockDeallocation guard.
        if (animation != null)
            animation.deallocate();
        if (collision != null) {
            collision.deallocate();

        }

        caller = null;
    }

    private void initialize(int animationID, float x, float y, boolean moveWithBone, int animationTrackID, float rotation, float scale, boolean flipX, float r, float g, float b, float a, int index, Bone bone, Entity caller) {
        // A bone overrides the x and y arguments, which is why the bone overload passes 0, 0.
        if (bone != null) {
            this.position.x = (bone).getWorldX();
            this.position.y = (bone).getWorldY();
        } else {
            this.position.x = x;
            this.position.y = y;
        }
        this.moveWithBone = moveWithBone;
        animation.play(animationID, true, animationTrackID);
        this.rotation = rotation;
        setScale(scale);
        this.flipX = flipX;
        // Components are in the 0 to 1 range; the int overload divides by 255, so (255, 128, 0,
        // 255) becomes (1, about 0.502, 0, 1).
        this.tintColor = new Color(r, g, b, a);
        animation.skeleton.skeleton.setColor(tintColor);
        this.bone = bone;
        this.caller = caller;
        // The effect's draw order is set one above the caller's, which requires a non-null caller.
        this.drawOrder = caller.drawOrder + 1;
        VFXManagerIndex = index;

        // The new animation is stepped forward twice before the first update.
        animation.advance();
        animation.advance();
        // Clears the remove flag left from the instance's previous use and gives it a fresh UID,
        // so a reused object is treated as a new one.
        setRemove(false);
        UID = assignUID();
    }

    @Override
    public void animationStateComplete(int track) {
        // The caller hears of completion before the effect flags itself for removal.
        if (this.caller != null) {
            this.caller.onFireVFXComplete(this, track);
        }

        removeFireVFX();
    }

    @Override
    public void animationEvent(int track, float lastTime, String event) {
        if (this.caller != null)
            this.caller.onFireVFXEvent(this, track, lastTime, event);
    }

    public void removeFireVFX() {
        setRemove(true);
    }

    //default call, no rotation,nor flipping(180 flip)
    public static FireVFX createFireVFX(int animationID, float x, float y, int animationTrackID, Entity caller) {
        // Defaults for omitted arguments: no bone following, rotation 0, scale 1, no flip, opaque
        // white tint, manager index 1 and no bone.
        return createFireVFX(animationID, x, y, false, animationTrackID, 0, 1, false, 1, 1, 1, 1, 1, null, caller);
    }

    public static FireVFX createFireVFX(int animationID, float x, float y, int animationTrackID, int index, Entity caller) {
        return createFireVFX(animationID, x, y, false, animationTrackID, 0, 1, false, 1, 1, 1, 1, index, null, caller);
    }

    public static FireVFX createFireVFX(int animationID, Point point, boolean moveWithBone, int animationTrackID, Entity caller) {
        return createFireVFX(animationID, point.x, point.y, moveWithBone, animationTrackID, 0, 1, false, 1, 1, 1, 1, 1, null, caller);
    }

    public static FireVFX createFireVFX(int animationID, Bone bone, boolean moveWithBone, int animationTrackID, Entity caller) {
        return createFireVFX(animationID, 0, 0, moveWithBone, animationTrackID, 0, 1, false, 1, 1, 1, 1, 1, bone, caller);
    }

    public static FireVFX createFireVFX(int animationID, Point point, boolean moveWithBone, int animationTrackID, float rotation, float scale, Entity caller) {
        return createFireVFX(animationID, point.x, point.y, moveWithBone, animationTrackID, rotation, scale, false, 1, 1, 1, 1, 1, null, caller);
    }

    public static FireVFX createFireVFX(int animationID, Point point, boolean moveWithBone, int animationTrackID, float rotation, float scale, boolean flipX, Entity caller) {
        return createFireVFX(animationID, point.x, point.y, moveWithBone, animationTrackID, rotation, scale, flipX, 1, 1, 1, 1, 1, null, caller);
    }

    public static FireVFX createFireVFX(int animationID, float x, float y, boolean moveWithBone, int animationTrackID, Entity caller) {
        return createFireVFX(animationID, x, y, moveWithBone, animationTrackID, 0, 1, false, 1, 1, 1, 1, 1, null, caller);
    }

    public static FireVFX createFireVFX(int animationID, float x, float y, boolean moveWithBone, int animationTrackID, float rotation, float scale, Entity caller) {
        return createFireVFX(animationID, x, y, moveWithBone, animationTrackID, rotation, scale, false, 1, 1, 1, 1, 1, null, caller);
    }

    public static FireVFX createFireVFX(int animationID, float x, float y, int animationTrackID, boolean moveWithBone, float rotation, float scale, int r, int g, int b, int a, Entity caller) {
        // Byte colour components are scaled to 0 to 1 by dividing by 255.
        return createFireVFX(animationID, x, y, moveWithBone, animationTrackID, rotation, scale, false, (float) r / 255, (float) g / 255, (float) b / 255, (float) a / 255, 1, null, caller);
    }

    public static FireVFX createFireVFX(int animationID, float x, float y, boolean moveWithBone, int animationTrackID, float rotation, float scale, Color color, Entity caller) {
        // Copies the Color's components into the float overload; flip stays off and the index is
        // 1.
        return createFireVFX(animationID, x, y, moveWithBone, animationTrackID, rotation, scale, false, color.r, color.g, color.b, color.a, 1, null, caller);
    }
}
