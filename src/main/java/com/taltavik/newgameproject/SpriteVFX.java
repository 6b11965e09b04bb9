/*
 * Pooled, frame-animated visual effects that play at a point or on a Spine bone and then remove
 * themselves. initVFXPool must run first: it preallocates the pool and fills the per-id tables for
 * animation time, position offset and fixed rotation. Ids are hashes of normalized sprite paths;
 * loadSpriteFrame caches frames under the same hash that callers later pass to createVFX. Every
 * createVFX overload funnels into one of two full versions, which take an instance from the pool,
 * initialize it and add it to the PolygonMap. While alive, the effect follows its bone and drifts
 * each update; when its animation completes it notifies its caller and flags itself for removal,
 * and onDestroy returns it to the pool.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpriteFrame;

import java.io.IOException;

public class SpriteVFX extends GameObject {
    private float offsetX;
    private float offsetY;
    /**
     * Per-id position offsets keyed by frame-id hash, added to the spawn point in initialize; ids
     * without an entry get 0.
     */
    private static DictionaryKeyValue<Integer, Integer> offsetArrX = new DictionaryKeyValue<>();
    private static DictionaryKeyValue<Integer, Integer> offsetArrY = new DictionaryKeyValue<>();
    public static DictionaryKeyValue<Integer, Integer> animTime;
    public static DictionaryKeyValue<Integer, Integer> regularRotation;
    /**
     * Shared pool of SpriteVFX instances; it is null until initVFXPool runs and again after either
     * teardown method, and createVFX needs it set.
     */
    public static ObjectPool pool;
    public static DictionaryKeyValue<Integer, SpriteFrame[]> spriteFramesLoaded;

    private Entity caller;
    private Bone bone;
    private boolean moveWithBone;
    private boolean flipX;
    public int loopCount;
    private float offset;
    public boolean isImpVFX = false;
    /**
     * Set only while _deallocateClass runs, so a nested call on the same instance returns at once.
     */
    boolean blockDeallocation = false;

    /**
     * Deallocates every non-null instance in each pool list, empties the lists, releases the pools
     * and clears the cached frames. The animTime, offset and rotation tables are kept, so
     * initVFXPool rebuilds them on its next call.
     */
    public static void _deallocateStatic(){
        if(pool != null){
            Object[] lists = pool.pools.values();
            for(int i = 0; i < pool.pools.size();i++){
                ArrayList list = (ArrayList)lists[i];
                for(int j = 0; j < list.count(); j++){
                    if(list.get(j) != null){
                        ((SpriteVFX)list.get(j))._deallocateClass();
                    }
                }
                list.clear();
            }
            pool.deallocatePools();
        }
        if(spriteFramesLoaded != null){
            spriteFramesLoaded.clear();
        }
        pool = null;
    }

    public SpriteVFX() {
        super(433);
        initialize();
    }

    public void initialize() {
    }

    private void initialize(int id, float x, float y, boolean moveWithBone, int loopCount,
                            float r, float s, boolean flipX, float tR, float tG, float tB, float tA, Bone bone,
                            Entity callerObject, int animTime, float drawOrder) {
        // With a bone, the spawn point comes from the bone's world position and x and y are
        // ignored; the bone-based overloads pass 0,0 for that reason.
        if (bone != null) {
            position.x = bone.getWorldX() + getOffsetX(id);
            position.y = bone.getWorldY() + getOffsetY(id);
        } else {
            position.x = x + getOffsetX(id);
            position.y = y + getOffsetY(id);
        }
        velocity.setXY(0, 0);
        this.moveWithBone = moveWithBone;
        this.bone = bone;
        this.type = id;
        setScale(s);
        // Ids in regularRotation keep the requested rotation; every other id ignores r and gets a
        // random whole-degree angle below 360.
        if (regularRotation.get(id) != null)
            rotation = r;
        else
            rotation = PlatformService.randomIntBelow(360);

        this.flipX = flipX;
        caller = callerObject;
        this.drawOrder = drawOrder;
        SpriteFrame[] frames = spriteFramesLoaded.get(id);
        // A missing frame set is only logged, and setFrames still receives null.
        if (frames == null)
            Debug.logInfo("SPRITE NOT LOADED: " + PlatformService.getCachedString(id));

        animation = new FrameAnimation(this);
        animation.setFrames(frames, getAnimationTime(id, animTime));

        // The loop count goes to the animation, whose completion triggers animationStateComplete
        // and then removal.
        animation.play(0, true, loopCount);
        tintColor.set(tR, tG, tB, tA);
        updateObjectBounds();
        setVolume();

        setRemove(false);

        // Marks the effect as a GUI entity whenever the current view's screenId is not 500.
        isGUIEntity = GameManager.currentView.screenId != 500;

        this.loopCount = loopCount;
        // A fresh UID is assigned on each reuse from the pool.
        UID = assignUID();
    }

    /**
     * -1 selects the per-id default from the animTime table; any other value is used as given. For
     * example, smallBlast with -1 gives 700, while smallBlast with 400 gives 400.
     */
    private int getAnimationTime(int id, int animTime) {
        if (animTime == -1)
            return SpriteVFX.animTime.get(id);
        else
            return animTime;
    }

    /**
     * Returns 0 when the table is absent or has no entry. For example, fire_smoke returns 0 for x
     * and -55 for y, so it spawns 55 units lower on the y axis than requested.
     */
    private float getOffsetX(int id) {
        if (offsetArrX == null || offsetArrX.get(id) == null)
            return 0;
        return offsetArrX.get(id);

    }

    private float getOffsetY(int id) {
        if (offsetArrY == null || offsetArrY.get(id) == null)
            return 0;
        return offsetArrY.get(id);
    }

    public static void initVFXPool() {
        try {
            pool = new ObjectPool();
            // Twenty instances are created up front; if obtain later returns null, createVFX logs
            // it and returns null.
            pool.preallocate(SpriteVFX.class, 20);

            spriteFramesLoaded = new DictionaryKeyValue<>();
            animTime = new DictionaryKeyValue<>();
            regularRotation = new DictionaryKeyValue<>();
            // Every listed id here defaults to 700; ids missing from this table must be given an
            // explicit animTime.
            animTime.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/smallBlast/smallBlast")), 700);
            animTime.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/smallBlast/smallBlast1")), 700);
            animTime.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/smallBlast/smallBlast2")), 700);
            animTime.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/smallBlast/smallBlast3")), 700);
            animTime.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/medium/medium1")), 700);
            animTime.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/medium/medium2")), 700);
            animTime.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/medium/medium3")), 700);
            animTime.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/big/big1")), 700);
            animTime.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/gaint/gaint1")), 700);
            animTime.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/fire_smoke/fire_smoke")), 700);

            // Offset
            offsetArrX.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/fire_smoke/fire_smoke")), 0);
            offsetArrY.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/fire_smoke/fire_smoke")), -55);

            // Regular Rotation (no randomness in rotation)
            regularRotation.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/gaint/gaint1")), 1);
            regularRotation.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/fire_smoke/fire_smoke")), 1);
        } catch (Exception e) {
            // Any failure is logged and printed only, which can leave the pool or tables partly
            // built.
            Debug.logInfo("Error creating VFX Pool");
            e.printStackTrace();

        }
    }

    /**
     * Normalizes the path before hashing so it yields the same id as the tables built in
     * initVFXPool.
     */
    public static void loadSpriteFrame(String path) {
        path = Utility.normalizePath(path);
        int frameId = PlatformService.hashString(path);
        // Does nothing before initVFXPool or when the frames are already cached. On IOException
        // the stack trace is printed and no entry is stored, so later effects with that id log
        // "SPRITE NOT LOADED".
        if (spriteFramesLoaded != null && spriteFramesLoaded.get(frameId) == null) {
            try {
                spriteFramesLoaded.put(frameId, SpriteFrame.loadFrames(path));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void update() {

        // Attached effects take the bone's world position each update, without the per-id offset
        // that initialize added.
        if (moveWithBone) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        }
        position.x += velocity.x * deltaTime;
        animation.advance();

        // Subtracts the SimpleObject instance's speedLimit scaled by deltaTime each update. For
        // example, speedLimit.x of 100 at deltaTime 0.016 moves the effect 1.6 units toward
        // negative x.
        if (SimpleObject.getInstance() != null) {
            position.x -= SimpleObject.getInstance().speedLimit.x * deltaTime;
            position.y -= SimpleObject.getInstance().speedLimit.y * deltaTime;
        }
    }

    private void removeVFX() {
        setRemove(true);
    }

    @Override
    public void animationStateComplete(int animId) {
        // The caller is told before removal is flagged, so it can still read this effect's state
        // in the callback.
        if (caller != null) {
            caller.onSpriteVFXComplete(this, animId);
        }
        removeVFX();
    }

    @Override
    public void animationEvent(int eventIndex, float aniPercentage, String trackName) {

    }

    @Override
    public boolean onCollision(GameObject obj) {
        return false;
    }

    @Override
    public boolean areObjectBoundsInsideRect_forSound(Rect rect) {
        return rect.contains(position);
    }

    @Override
    public void updateObjectBounds() {
        // Fixed 20 by 20 box around the position, regardless of scale or frame size.
        left = position.x - 10;
        right = position.x + 10;

        top = position.y - 10;
        bottom = position.y + 10;
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    public void setVelocity(float x, float y) {
        velocity.x = x;
        velocity.y = y;
    }

    @Override
    public void _deallocateClass() {
        // Without the flag, the caller's deallocation could reach this effect again while it is
        // still being torn down.
        if(blockDeallocation){
            return;
        }
        blockDeallocation = true;
        if(caller != null){
            caller._deallocateClass();
        }
        caller = null;
        bone = null;
        if(animation!= null){
            animation.deallocate();
        }
        animation = null;
        animation = null;
        super._deallocateClass();
        // Reset so the instance can be deallocated again after reuse.
        blockDeallocation = false;
    }

    @Override
    public void deallocate(){
        caller =null;;
    }

    @Override
    public void paint(PolygonSpriteBatch polySpriteBatch, Point point) {

        // Here getWidth and getHeight are halved to center the frame on the position and to
        // serve as the pivot for rotation.
        Bitmap.drawFrameScaled(polySpriteBatch, animation.frames[animation.animationId][animation.currentFrame],
                position.x - animation.getWidth() / 2 - point.x, position.y - animation.getHeight() / 2 - point.y,
                animation.getWidth() / 2, animation.getHeight() / 2, getScaleX(), getScaleY(), -rotation);
        // In top-level debug mode, also draws the current frame's image path at the frame's
        // top-left corner.
        if (Debug.topLevelDebug) {
            Bitmap.drawString(polySpriteBatch, animation.frames[animation.animationId][animation.currentFrame].croppedImage.path,
                    position.x - animation.getWidth() / 2 - point.x,
                    position.y - animation.getHeight() / 2 - point.y);
        }

    }

    @Override
    public boolean shouldRemove() {
        return super.shouldRemove();
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect cameraBounds) {
        return true;
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        return true;
    }

    @Override
    public void resetGameObject() {
        velocity.setXY(0, 0);
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void onDestroy(){
        // Returns this instance to the shared pool, so the pool must still exist when the effect
        // is destroyed.
        pool.release(this);
    }

    /**
     * Uses callerObject.drawOrder, so callerObject must be non-null on this path and on every
     * overload that delegates to it.
     */
    public static SpriteVFX createVFX(int id, float x, float y, boolean moveWithBone, int loopCount, float r,
                                      float s, boolean flipX, float tR, float tG, float tB, float tA, Bone bone, Entity callerObject, int animTime) {

        // Returns null when the pool is empty, and callers must handle that.
        SpriteVFX sVfx = (SpriteVFX) pool.obtain(SpriteVFX.class);
        if (sVfx == null) {
            Debug.logInfo("Sprite Pool Empty");
            return null;
        }
        sVfx.initialize(id, x, y, moveWithBone, loopCount, r, s, flipX, tR, tG, tB, tA, bone, callerObject, animTime, callerObject.drawOrder);
        sVfx.gameObject = null;
        // Dont need to add to Polygon cell
        PolygonMap.getInstance().addEntity(sVfx);
        return sVfx;
    }

    /**
     * Same as the version above, except drawOrder is taken from the argument, so callerObject is
     * not read here.
     */
    public static SpriteVFX createVFX(int id, float x, float y, boolean moveWithBone, int loopCount, float r,
                                      float s, boolean flipX, float tR, float tG, float tB, float tA, Bone bone, Entity callerObject,
                                      int animTime, float drawOrder) {

        SpriteVFX sVfx = (SpriteVFX) pool.obtain(SpriteVFX.class);
        if (sVfx == null) {
            Debug.logInfo("Sprite Pool Empty");
            return null;
        }
        sVfx.initialize(id, x, y, moveWithBone, loopCount, r, s, flipX, tR, tG, tB, tA, bone, callerObject, animTime, drawOrder);
        sVfx.gameObject = null;
        // Dont need to add to Polygon cell
        PolygonMap.getInstance().addEntity(sVfx);
        return sVfx;
    }

    /**
     * Point-based overloads pass no bone and animTime -1, so the table default applies.
     */
    public static SpriteVFX createVFX(int id, float x, float y, boolean moveWithBone, int loopCount, float r, float s,
                                      boolean flipX, float tR, float tG, float tB, float tA, Entity callerObject) {
        return createVFX(id, x, y, moveWithBone, loopCount, r, s, flipX, tR, tG, tB, tA, null, callerObject, -1);
    }

    public static SpriteVFX createVFX(int id, float x, float y, int loopCount, Entity callerObject) {
        return createVFX(id, x, y, false, loopCount, 0, 1, false, 1, 1, 1, 1, callerObject);
    }

    public static SpriteVFX createVFX(int id, float x, float y, int loopCount, float s, Entity callerObject) {
        return createVFX(id, x, y, false, loopCount, 0, s, false, 1, 1, 1, 1, callerObject);
    }

    /**
     * The isImpVFX argument is passed on as moveWithBone and is not stored in the isImpVFX field.
     */
    public static SpriteVFX createVFX(int id, Point p, boolean isImpVFX, int loopCount, Entity callerObject) {
        return createVFX(id, p.x, p.y, isImpVFX, loopCount, 0, 1, false, 1, 1, 1, 1, callerObject);
    }

    public static SpriteVFX createVFX(int id, Point p, boolean isImpVFX, int loopCount, float r, float s, Entity callerObject) {
        return createVFX(id, p.x, p.y, isImpVFX, loopCount, r, s, false, 1, 1, 1, 1, callerObject);
    }

    public static SpriteVFX createVFX(int id, Point p, boolean isImpVFX, int loopCount, float r, float s, boolean flipX, Entity callerObject) {
        return createVFX(id, p.x, p.y, isImpVFX, loopCount, r, s, flipX, 1, 1, 1, 1, callerObject);
    }

    public static SpriteVFX createVFX(int id, float x, float y, boolean moveWithBone, int loopCount, float r, float s, boolean flipX, Entity callerObject) {
        return createVFX(id, x, y, moveWithBone, loopCount, r, s, flipX, 1, 1, 1, 1, callerObject);
    }

    public static SpriteVFX createVFX(int id, float x, float y, boolean moveWithBone, int loopCount, Entity callerObject) {
        return createVFX(id, x, y, moveWithBone, loopCount, 0, 1, false, 1, 1, 1, 1, callerObject);
    }

    public static SpriteVFX createVFX(int id, float x, float y, boolean moveWithBone, int loopCount, float r, float s, Entity callerObject) {
        return createVFX(id, x, y, moveWithBone, loopCount, r, s, false, 1, 1, 1, 1, callerObject);
    }

    /**
     * Converts 0–255 channel values to 0–1 floats; for example, 128 becomes 128/255, about 0.502.
     */
    public static SpriteVFX createVFX(int id, float x, float y, boolean moveWithBone, int loopCount, float r, float s, int alphaR, int alphaG, int alphaB, int alphaA, Entity callerObject) {
        return createVFX(id, x, y, moveWithBone, loopCount, r, s, false, alphaR / 255f, alphaG / 255f, alphaB / 255f, alphaA / 255f, callerObject);
    }

    public static SpriteVFX createVFX(int id, float x, float y, boolean moveWithBone, int loopCount, float r, float s, Color color, Entity callerObject) {
        return createVFX(id, x, y, moveWithBone, loopCount, r, s, false, color.r, color.g, color.b, color.a, callerObject);
    }

    /**
     * Bone overloads pass 0,0 because initialize takes the position from the bone.
     */
    public static SpriteVFX createVFX(int id, Bone bone, boolean moveWithBone, int loopCount, Entity callerObject) {
        return createVFX(id, 0, 0, moveWithBone, loopCount, 0, 1, false, 1, 1, 1, 1, bone, callerObject, -1);
    }

    public static SpriteVFX createVFX(int id, Bone bone, boolean moveWithBone, int loopCount, boolean flipX, Entity callerObject) {
        return createVFX(id, 0, 0, moveWithBone, loopCount, 0, 1, flipX, 1, 1, 1, 1, bone, callerObject, -1);
    }

    public static SpriteVFX createVFX(int id, Bone bone, boolean moveWithBone, int loopCount, float scale, Entity callerObject) {
        return createVFX(id, 0, 0, moveWithBone, loopCount, 0, scale, false, 1, 1, 1, 1, bone, callerObject, -1);
    }

    public static SpriteVFX createVFX(int id, Bone bone, boolean moveWithBone, int loopCount, Entity callerObject, int animTime) {
        return createVFX(id, 0, 0, moveWithBone, loopCount, 0, 1, false, 1, 1, 1, 1, bone, callerObject, animTime);
    }

    /**
     * Releases pooled instances through Bullet's helper; unlike _deallocateStatic, it leaves the
     * cached frames in place.
     */
    public static void deallocateVFXPool() {
        Bullet.deallocatePool(pool, SpriteVFX.class);
        pool = null;
    }

}
