/*
 * Short-lived visual effects are drawn either as a Spine skeleton or as explosion sprite frames,
 * and are reused from one static object pool. Every createVFX overload fills in defaults and calls
 * the 16-argument version. That version takes an instance from the pool, configures it through the
 * private initialize, and adds it to the PolygonMap. initVFXPool must run first, because pool
 * stays null until then. Each update follows the bone if asked, applies velocity, advances the
 * animation, and shifts the effect against SimpleObject's velocity. When the animation completes,
 * the caller is notified and the effect is flagged for removal; onDestroy then puts it back in the
 * pool.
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
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.SpriteFrame;

public class VFX extends GameObject {
    /**
     * Each id below is the hashString of an animation name. It is passed to createVFX as id,
     * stored as type, and either played as a Spine state or matched to the explosion frame path.
     */
    final public static int BLOOD_BIG = PlatformService.hashString("blood_big");
    final public static int BLOOD_SPLASH_BIG = PlatformService.hashString("blood_splash_big");
    final public static int BULLET_HEAVY_GUN_1 = PlatformService.hashString("bullet_heavyGun_1");
    final public static int BULLET_HEAVY_GUN_2 = PlatformService.hashString("bullet_heavyGun_2");
    final public static int BULLET_HEAVY_GUN_3 = PlatformService.hashString("bullet_heavyGun_3");
    final public static int BULLET_HEAVY_GUN_4 = PlatformService.hashString("bullet_heavyGun_4");
    final public static int BULLET_MACHINE_GUN_1 = PlatformService.hashString("bullet_machineGun_1");
    final public static int BULLET_MACHINE_GUN_2 = PlatformService.hashString("bullet_machineGun_2");
    final public static int BULLET_MACHINE_GUN_3 = PlatformService.hashString("bullet_machineGun_3");
    final public static int BULLET_MACHINE_GUN_4 = PlatformService.hashString("bullet_machineGun_4");
    final public static int BULLET_PISTOL_GUN_1 = PlatformService.hashString("bullet_pistolGun_1");
    final public static int BULLET_PISTOL_GUN_2 = PlatformService.hashString("bullet_pistolGun_2");
    final public static int BULLET_PISTOL_GUN_3 = PlatformService.hashString("bullet_pistolGun_3");
    final public static int BULLET_PISTOL_GUN_4 = PlatformService.hashString("bullet_pistolGun_4");
    final public static int GRENADE = PlatformService.hashString("grenade");
    final public static int GROUND_EXPLOSION = PlatformService.hashString("groundExplosion");
    final public static int IN_AIR_EXPLOSION = PlatformService.hashString("inAirExplosionBIG");
    final public static int LAUNCHER_EXPLOSION = PlatformService.hashString("launcherExplosion");
    final public static int NORMAL_EXPLOSION_1 = PlatformService.hashString("normalExplosion1");
    final public static int SMALL_BLAST = PlatformService.hashString("smallBlast");
    final public static int SMOKEY = PlatformService.hashString("smokey");
    final public static int GRENADE_2 = PlatformService.hashString("grenade2");
    final public static int PLAYER_JUMP_STAND = PlatformService.hashString("playerJumpStand");
    final public static int PLAYER_JUMP_FORWARD = PlatformService.hashString("playerJumpForward");
    final public static int PLAYER_LAND = PlatformService.hashString("playerLand");
    final public static int POD_LAND = PlatformService.hashString("podLand");
    final public static int PLAYER_RUN_1 = PlatformService.hashString("playerRunParticle1");
    final public static int PLAYER_RUN_2 = PlatformService.hashString("playerRunParticle2");
    final public static int PLAYER_RUN_3 = PlatformService.hashString("playerRunParticle3");
    final public static int PLAYER_RUN_4 = PlatformService.hashString("playerRunParticle4");
    final public static int PLAYER_RUN_5 = PlatformService.hashString("playerRunParticle5");
    final public static int SMASHER_IMPACT = PlatformService.hashString("smasher_Impact");
    final public static int SMOKEY_1 = PlatformService.hashString("smokey1");
    final public static int PLAYER_IN = PlatformService.hashString("in");
    final public static int PLAYER_OUT = PlatformService.hashString("out");
    final public static int GO = PlatformService.hashString("go");
    final public static int DUST = PlatformService.hashString("dust");
    final public static int COIN = PlatformService.hashString("coinVfx");
    /**
     * Static and shared by all effects. It is null before initVFXPool and after _deallocateStatic
     * or deallocateVFXPool.
     */
    public static ObjectPool pool;
    boolean blockDeallocation = false;
    /**
     * Copied from createAtWorldAxis. When true, update moves the effect to the stored bone's world
     * position every frame before applying velocity.
     */
    private boolean moveWithBone;
    private Bone bone;
    private Entity caller;
    private boolean flipX;
    /**
     * Set per explosion type by setAnimation: a fixed 10 or 20, or a quarter of the frame height.
     */
    private float offset;
    private FrameAnimation frameAnimation;
    private SkeletonAnimation vfxAnimation;
    public boolean isImpVFX = false;
    /**
     * Chooses between the frame-drawing and skeleton-drawing branches in paint and update.
     */
    boolean isFrameAnimation;

    /**
     * Both animations are built once per pooled instance, so reuse through initialize(...) only
     * has to switch and restart them.
     */
    public VFX() {
        super(422);
        tintColor = new Color(Color.WHITE);
        initialize();
    }

    public static void _deallocateStatic() {
        if (pool != null) {
            // Walks every list in the pool by index up to pools.size(). Each non-null VFX in a
            // list is deallocated and the list is cleared before the pools themselves are
            // released.
            Object[] objArray = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ArrayList t = (ArrayList) objArray[i];
                for (int ii = 0; ii < t.count(); ii++) {
                    if (t.get(ii) != null) {
                        ((VFX) t.get(ii))._deallocateClass();
                    }
                }
                t.clear();
            }
            pool.deallocatePools();
        }
        pool = null;
    }

    /**
     * Explosion sounds are suppressed when the caller's bullet data sets its own soundId (anything
     * other than -1). A null caller, bullet or bulletData means the sound plays.
     */
    private boolean avoidSound(Entity entity) {
        // True when the caller's bullet defines its own hit sound
        if (entity != null && entity.bullet != null && entity.bullet.bulletData != null && entity.bullet.bulletData.soundId != -1) {
            return true;
        }
        return false;
    }

    public static VFX createVFX(int id, float x, float y, boolean createAtWorldAxis, int animationState, float rotation, float scale, boolean flipx, float r, float g, float b, float a, Bone bone, Entity caller, boolean loop, boolean isGUI) {
        // Returns null once every preallocated instance is in use (10 or 25), so callers must
        // handle a null result.
        VFX vfx = (VFX) pool.obtain(VFX.class);
        if (vfx == null) {
            Debug.logInfo("VFX Pool Empty");
            return null;
        }
        vfx.initialize(id, x, y, createAtWorldAxis, animationState, rotation, scale, flipx, r, g, b, a, bone, caller, loop, isGUI);
        // Pooled instances are always added to the map again here, because onDestroy returned them
        // to the pool.
        vfx.gameObject = null;

        PolygonMap.getInstance().addEntity(vfx);
        return vfx;
    }

    public static VFX createVFX(int id, float x, float y, boolean createAtWorldAxis, int animationState, float rotation, float scale, boolean flipx, float r, float g, float b, float a, Entity caller) {
        // Defaults: no bone, loop true, not GUI. The colour components of 1 leave the tint white
        // and fully opaque.
        return createVFX(id, x, y, createAtWorldAxis, animationState, rotation, scale, flipx, r, g, b, a, null, caller, true, false);
    }

    public static VFX createVFX(int id, float x, float y, int animationState, Entity caller) {
        // For example, createVFX(id, x, y, state, caller) gives no bone tracking, rotation 0,
        // scale 1, no flip and a white tint.
        return createVFX(id, x, y, false, animationState, 0.0f, 1.0f, false, 1.0f, 1.0f, 1.0f, 1.0f, caller);
    }

    public static VFX createVFX(int id, float x, float y, int animationState, float scale, Entity caller) {
        return createVFX(id, x, y, false, animationState, 0.0f, scale, false, 1.0f, 1.0f, 1.0f, 1.0f, caller);
    }

    public static VFX createVFX(int id, Point pos, boolean createAtWorldAxis, int animationState, Entity caller) {
        return createVFX(id, pos.x, pos.y, createAtWorldAxis, animationState, 0.0f, 1.0f, false, 1.0f, 1.0f, 1.0f, 1.0f, caller);
    }

    public static VFX createVFX(int id, Point pos, boolean createAtWorldAxis, int animationState, float rotation, float scale, Entity caller) {
        return createVFX(id, pos.x, pos.y, createAtWorldAxis, animationState, rotation, scale, false, 1.0f, 1.0f, 1.0f, 1.0f, caller);
    }

    public static VFX createVFX(int id, Point pos, boolean createAtWorldAxis, int animationState, float rotation, float scale, boolean flipx, Entity caller) {
        return createVFX(id, pos.x, pos.y, createAtWorldAxis, animationState, rotation, scale, flipx, 1.0f, 1.0f, 1.0f, 1.0f, caller);
    }

    public static VFX createVFX(int id, float x, float y, boolean createAtWorldAxis, int animationState, float rotation, float scale, boolean flipx, Entity caller) {
        return createVFX(id, x, y, createAtWorldAxis, animationState, rotation, scale, flipx, 1.0f, 1.0f, 1.0f, 1.0f, caller);
    }

    public static VFX createVFX(int id, float x, float y, boolean createAtWorldAxis, int animationState, Entity caller) {
        return createVFX(id, x, y, createAtWorldAxis, animationState, 0.0f, 1.0f, false, 1.0f, 1.0f, 1.0f, 1.0f, caller);
    }

    public static VFX createVFX(int id, float x, float y, boolean createAtWorldAxis, int animationState, float rotation, float scale, Entity caller) {
        return createVFX(id, x, y, createAtWorldAxis, animationState, rotation, scale, false, 1.0f, 1.0f, 1.0f, 1.0f, caller);
    }

    public static VFX createVFX(int id, float x, float y, boolean createAtWorldAxis, int animationState, float rotation, float scale, int r, int g, int b, int a, Entity caller) {
        // Integer channels 0 to 255 are scaled into 0 to 1; for example, 128 becomes 128 / 255 ≈
        // 0.502.
        return createVFX(id, x, y, createAtWorldAxis, animationState, rotation, scale, false, r / 255.0f, g / 255.0f, b / 255.0f, a / 255.0f, caller);
    }

    public static VFX createVFX(int id, float x, float y, boolean createAtWorldAxis, int animationState, float rotation, float scale, Color color, Entity caller) {
        return createVFX(id, x, y, createAtWorldAxis, animationState, rotation, scale, false, color.r, color.g, color.b, color.a, caller);
    }

    public static VFX createVFX(int id, Bone bone, boolean createAtWorldAxis, int animationState, Entity caller) {
        // The 0, 0 coordinates are ignored because initialize takes the start position from the
        // non-null bone's world position.
        return createVFX(id, 0.0f, 0.0f, createAtWorldAxis, animationState, 0.0f, 1.0f, false, 1.0f, 1.0f, 1.0f, 1.0f, bone, caller, true, false);
    }

    public static VFX createVFX(int id, Bone bone, boolean createAtWorldAxis, int animationState, boolean flipx, Entity caller) {
        return createVFX(id, 0.0f, 0.0f, createAtWorldAxis, animationState, 0.0f, 1.0f, flipx, 1.0f, 1.0f, 1.0f, 1.0f, bone, caller, true, false);
    }

    public static VFX createVFX(int id, Bone bone, boolean createAtWorldAxis, int animationState, Entity caller, boolean isGUI) {
        return createVFX(id, 0.0f, 0.0f, createAtWorldAxis, animationState, 0.0f, 1.0f, false, 1.0f, 1.0f, 1.0f, 1.0f, bone, caller, true, isGUI);
    }

    public static void deallocateVFXPool() {
        // Pool teardown is delegated to Bullet.deallocatePool for the VFX class, and then the
        // static reference is dropped.
        Bullet.deallocatePool(pool, VFX.class);
        pool = null;
    }

    /**
     * Low-RAM devices get 10 preallocated effects and others 25; once they are in use, createVFX
     * returns null. On failure the error is logged and pool may still be usable or left null.
     */
    public static void initVFXPool() {
        try {
            pool = new ObjectPool();

            if (PlatformService.isLowRamDevice()) {
                pool.preallocate(VFX.class, 10);
            } else {
                pool.preallocate(VFX.class, 25);
            }
        } catch (Exception e) {
            Debug.logInfo("Error creating VFX Pool");
            e.printStackTrace();
        }
    }

    @Override
    public void _deallocateClass() {
        // The guard also covers the caller chain: if the caller's deallocation reaches back into
        // this effect, the nested call returns instead of recursing.
        if (blockDeallocation) // Guard against re-entrant deallocation
            return;
        else
            blockDeallocation = true;
        // Deallocating an effect also deallocates the entity that created it.
        if (caller != null)
            caller._deallocateClass();
        caller = null;
        bone = null;

        if (frameAnimation != null)
            frameAnimation.release();
        frameAnimation = null;

        if (vfxAnimation != null) {
            vfxAnimation.deallocate();
        }
        vfxAnimation = null;
        super._deallocateClass();

        blockDeallocation = false;
    }

    @Override
    public void animationEvent(int trackIndex, float loopCount, String event) {
        // Spine animation events are forwarded to the creating entity; an effect without a caller
        // ignores them.
        if (caller != null)
            caller.onVFXEvent(this, trackIndex, loopCount, event);
    }

    @Override
    public void animationStateComplete(int trackIndex) {
        // The caller is told about completion before the removal flag is set.
        if (caller != null)
            caller.onVFXComplete(this, trackIndex);
        removeVFX();
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        // Treated as inside any rect, so the effect is never culled by bounds. The sound check
        // below uses only its position.
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect_forSound(Rect rect) {
        return rect.contains(position);
    }

    @Override
    public void deallocate() {
        // Only the caller reference is dropped; both animations are kept for the next reuse from
        // the pool.
        caller = null;
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public boolean onCollision(GameObject obj) {
        return false;
    }

    @Override
    public void onDestroy() {
        // Returns this instance for later obtain calls; pool must still be non-null here.
        pool.release(this);
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPosition) {

        if (isFrameAnimation) {
            // The current sprite frame comes from the active animation id and frame index.
            SpriteFrame vFXFrame = animation.frames[animation.animationId][animation.currentFrame];
            // The frame is centred on position using half of getWidth() horizontally and half of
            // getHeight() vertically.
            float x = (position.x - cameraPosition.x) - (animation.getWidth() / 2);
            // Worked example: position.x 100, camera x 40 and width 30 give x = 100 - 40 - 15 =
            // 45.
            float y = (position.y - cameraPosition.y) - (animation.getHeight() / 2);
            float originX = (animation.frames[animation.animationId][animation.currentFrame].croppedImage.getWidth() / 2);
            float originY = (animation.frames[animation.animationId][animation.currentFrame].croppedImage.getHeight() / 2);
            float scaleX = getScaleX();
            float scaleY = getScaleY();
            // The last argument is always 0, so the stored rotation is not applied on the frame
            // path.
            Bitmap.drawFrameRotated(polygonSpriteBatch, vFXFrame, x, y, originX, originY, scaleX, scaleY, 0.0f);
        } else {
            SpineSkeleton.drawAt(polygonSpriteBatch, animation.skeleton.skeleton, cameraPosition);
        }


    }

    @Override
    public void resetGameObject() {
        velocity.setXY(0, 0);
    }

    @Override
    public void setDeltaTime(float _deltaTime) {
        // Without a caller the delta time is never updated.
        if (caller == null)
            return;
        // Delta time is passed on only when the caller, or the caller's parent, has ID 432; in
        // every other case deltaTime keeps its previous value.
        if (!(caller.ID == 432 || caller.parent != null && caller.parent.ID == 432))
            return;
        super.setDeltaTime(_deltaTime);
    }

    public void setVelocity(float velX, float velY) {
        velocity.x = velX;
        velocity.y = velY;
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public boolean shouldRemove() {
        return super.shouldRemove();
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        return true;
    }

    @Override
    public void update() {
        // Following the bone overwrites the position each frame, so the velocity step below starts
        // from the bone's current world position.
        if (moveWithBone) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        }
        position.x += velocity.x * deltaTime;


        if (!isFrameAnimation) {
            // Flip and root-bone scale are applied again every frame, so changes to flipX or the
            // scale take effect on the next update.
            animation.skeleton.skeleton.setFlipX(flipX);

            animation.skeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        }
        animation.advance();

        // Example: a SimpleObject velocity.x of 200 and a deltaTime of 0.016 move the effect 3.2
        // units toward negative x this frame.
        if (SimpleObject.getInstance() != null) {
            position.x -= (SimpleObject.getInstance().velocity.x) * (deltaTime);
            position.y -= (SimpleObject.getInstance().velocity.y) * (deltaTime);
        }
    }

    @Override
    public void updateObjectBounds() {
        // A fixed 20 by 20 box centred on position, whatever the scale or animation size.
        left = position.x - 10;
        right = position.x + 10;
        top = position.y - 10;
        bottom = position.y + 10;
    }

    private void removeVFX() {
        setRemove(true);
    }

    /**
     * Maps each explosion type to frame animation index 0 to 4, played with true and 1.
     * NORMAL_EXPLOSION_1 and any unmatched type fall through to index 4.
     */
    private void setAnimation() {
        if (type == LAUNCHER_EXPLOSION) {
            animation.play(0, true, 1);
            offset = 10;
        } else if (type == IN_AIR_EXPLOSION) {
            animation.play(1, true, 1);
            offset = 20;
        } else if (type == GROUND_EXPLOSION) {
            animation.play(2, true, 1);
            offset = animation.getHeight() / 4;
        } else if (type == SMALL_BLAST) {
            animation.play(3, true, 1);
            offset = 20;
        } else {
            animation.play(4, true, 1);
            offset = animation.getHeight() / 4;
        }
    }

    private void setFrameAnimation() {
        // The shared animation field is switched first, because setAnimation calls play and
        // getHeight through it.
        animation = frameAnimation;
        setAnimation();
    }

    private void initialize(int id, float x, float y, boolean createAtWorldAxis, int animationState, float rotation, float scale, boolean flipx, float r, float g, float b, float a, Bone bone, Entity caller, boolean loop, boolean isGUI) {
        if (bone != null) {
            // A bone takes priority over the passed x and y.
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        } else {
            position.x = x;
            position.y = y;
        }
        velocity.setXY(0, 0);
        moveWithBone = createAtWorldAxis;
        this.bone = bone;
        type = id;
        this.setScale(scale);
        this.rotation = rotation;
        flipX = flipx;
        this.caller = caller;
        // caller is dereferenced here, so a null caller throws NullPointerException. The effect is
        // drawn one step above its caller.
        this.drawOrder = caller.drawOrder + 1f;

        // Only these five explosion ids use the frame animation; every other id is played as a
        // Spine state of the vfx skeleton.
        if (id != LAUNCHER_EXPLOSION && id != IN_AIR_EXPLOSION && id != SMALL_BLAST
                && id != GROUND_EXPLOSION && id != NORMAL_EXPLOSION_1) {
            isFrameAnimation = false;
            animation = vfxAnimation;
            // Resets any pose left from an earlier use of this pooled instance before the new
            // state plays.
            animation.skeleton.skeleton.setToSetupPose();
            animation.play(id, true, animationState);

            // The tint is applied only on the Spine path; frame explosions ignore r, g, b and a.
            tintColor.set(r, g, b, a);
            animation.skeleton.skeleton.setColor(tintColor);

        } else {
            isFrameAnimation = true;
            setFrameAnimation();

            // Frame explosions play their sound unless they are GUI effects or the caller's bullet
            // supplies its own sound.
            if (!isGUI && !avoidSound(caller)) {
                SoundManager.playSimple(id, false);
            }
        }

        updateObjectBounds();
        setVolume();
        // The chosen animation is advanced twice before the effect's first update.
        animation.advance();
        animation.advance();
        setRemove(false);
        // The effect is marked as GUI whenever the current view's screenId is not 500.
        isGUIEntity = GameManager.currentView.screenId != 500;
        // A fresh UID is assigned on every reuse from the pool.
        UID = assignUID();
    }

    /**
     * Builds both animations for a new instance. setFrames is called five times on the same
     * explosion frames, three times with 420 and twice with 600; setAnimation plays indices 0 to 4
     * on this animation.
     */
    public void initialize() {
        vfxAnimation = new SkeletonAnimation(this, BitmapCacher.vfx);
        frameAnimation = new FrameAnimation(this);
        frameAnimation.setFrames(BitmapCacher.explosionFrames, 420);
        frameAnimation.setFrames(BitmapCacher.explosionFrames, 420);
        frameAnimation.setFrames(BitmapCacher.explosionFrames, 420);
        frameAnimation.setFrames(BitmapCacher.explosionFrames, 600);
        frameAnimation.setFrames(BitmapCacher.explosionFrames, 600);
    }

}
