/*
 * Pooled, short-lived additive visual effects, each a Spine skeleton animation from
 * BitmapCacher.additiveVfx that is tied to the Entity that spawned it. Every createAdditiveVFX
 * overload ends in the 16-argument version. That version takes an instance from the static pool,
 * resets it through the private initialize, names it after the caller and adds it to PolygonMap's
 * entity list. Each update the effect follows the caller or a bone, reapplies flip and scale to
 * the skeleton and advances the animation, while paint only queues it with the
 * AdditiveObjectManager instance chosen by VFXManagerIndex. When a track completes, the caller is
 * notified and the effect is flagged for removal, and onDestroy returns it to the pool;
 * initAdditiveVFXPool must run before any create call.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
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

public class AdditiveVFX extends GameObject {

    /**
     * Entity that receives event and completion callbacks. It also gives the draw order and, with
     * moveWithEntity, the position and rotation to follow. The factory requires it to be non-null,
     * because caller.name and caller.drawOrder are read without a check.
     */
    private Entity caller;
    /**
     * When true, update copies the caller's position and rotation every frame, so the caller must
     * stay non-null while it is set.
     */
    private boolean moveWithEntity;
    /**
     * Pushed to the skeleton on every update rather than once, so it keeps overriding any flip the
     * skeleton picks up elsewhere.
     */
    private boolean flipX;
    /**
     * When true, update reads bone's world position every frame without a null check, so bone must
     * be non-null whenever this is set.
     */
    private boolean moveWithBone;
    private Bone bone;
    /**
     * Index of the AdditiveObjectManager instance this VFX is drawn through
     */
    public int VFXManagerIndex;

    /**
     * Shared static pool. It is null until initAdditiveVFXPool runs and again after
     * _deallocateStatic, deallocatePool or _initStatic, and the factory dereferences it without a
     * check.
     */
    public static ObjectPool pool;
    //****************** Additive VFX IDs *****************
    public static final int WEAK_SPOT_1 = PlatformService.hashString("weakSpot1");
    public static final int BOSS_MUZZLE_3 = PlatformService.hashString("bossMuzzle3");
    public static final int BOSS_MUZZLE_6 = PlatformService.hashString("bossMuzzle6");
    public static final int BOSS_MUZZLE_7 = PlatformService.hashString("bossMuzzle7");
    public static final int BOSS_MUZZLE_8 = PlatformService.hashString("bossMuzzle8");
    public static final int BOSS_MUZZLE_RAY = PlatformService.hashString("bossMuzzleRay");
    public static final int BOSS_RAY_MUZZLE1_ORANGE = PlatformService.hashString("bossRayMuzzle1_orange");
    public static final int BOSS_RAY_MUZZLE1_PURPLE = PlatformService.hashString("bossRayMuzzle1_parpul");
    public static final int BOSS_RAY_MUZZLE2_ORANGE = PlatformService.hashString("bossRayMuzzle2_orange");
    public static final int BOSS_RAY_MUZZLE2_PURPLE = PlatformService.hashString("bossRayMuzzle2_parpul");
    public static final int DASH = PlatformService.hashString("dash");
    public static final int ENERGY_BALL_8 = PlatformService.hashString("energyBall8");
    public static final int ENERGY_BALL_9 = PlatformService.hashString("energyBall9");
    public static final int ENERGY_BALL_10 = PlatformService.hashString("energyBall10");
    public static final int ENERGY_BALL_11 = PlatformService.hashString("energyBall11");
    public static final int ENERGY_BALL_13 = PlatformService.hashString("energyBall13");
    public static final int ENERGY_BALL_14 = PlatformService.hashString("energyBall14");
    public static final int ENERGY_BALL_19 = PlatformService.hashString("energyBall19");
    public static final int ENERGY_BALL_26 = PlatformService.hashString("energyBall26");
    public static final int ENERGY_BALL_27 = PlatformService.hashString("energyBall27");
    public static final int HEALTH_TAKEN = PlatformService.hashString("healthTaken");
    public static final int ANT_TANK_ENERGY_BALL_1 = PlatformService.hashString("antTank_energyBall1");
    public static final int BUG_BOSS_ENERGY_BALL_12 = PlatformService.hashString("bugBoss_energyBall12");
    public static final int ENERGY_STORE_1 = PlatformService.hashString("energyStore1");
    public static final int ENERGY_STORE_2 = PlatformService.hashString("energyStore2");
    public static final int ENERGY_STORE_5 = PlatformService.hashString("energyStore5");
    public static final int ENERGY_STORE_6 = PlatformService.hashString("energyStore6");
    public static final int FIRE_BALL_1 = PlatformService.hashString("fireBall1");
    public static final int IMPACT = PlatformService.hashString("impact");
    public static final int IMPACT_5 = PlatformService.hashString("impact5");
    public static final int KOMODO_LASER_IMPACT = PlatformService.hashString("komodo_laserImpact");
    public static final int IMPACT_21_1 = PlatformService.hashString("impact21.1");
    public static final int IMPACT_22 = PlatformService.hashString("impact22");
    public static final int IMPACT_23 = PlatformService.hashString("impact23");
    public static final int IMPACT_26_1 = PlatformService.hashString("impact26.1");
    public static final int IMPACT_26_2 = PlatformService.hashString("impact26.2");
    public static final int IMPACT_26_3 = PlatformService.hashString("impact26.3");
    public static final int IMPACT_32 = PlatformService.hashString("impact32");
    public static final int IMPACT_33_WALL_CRAWLER = PlatformService.hashString("impact33_wallCrawler");
    public static final int IMPACT_METAL_BODY = PlatformService.hashString("impact_metalBody");
    public static final int FLYINGBOT_1_IMPACT = PlatformService.hashString("flyingBot1-1_impact6");
    public static final int FLYINGBOT_2_IMPACT = PlatformService.hashString("flyingBot1-2_impact6");
    public static final int HELICOPTER_1_IMPACT = PlatformService.hashString("helicopter1_impact6");
    public static final int ROBOT_WITH_SHIELD_IMPACT_6 = PlatformService.hashString("robotWithShield_impact6");
    public static final int T5_MG_IMPACT_6 = PlatformService.hashString("t5_MG_impact6");
    public static final int WALL_TURRET_IMPACT_6 = PlatformService.hashString("wallTurret_impact6");
    public static final int WALL_TURRET_IMPACT_22 = PlatformService.hashString("wallTurret_impact22");
    public static final int HUMAN_TURRET_IMPACT_6 = PlatformService.hashString("humanTurret_impact6");
    public static final int SUBMARINE_1_IMPACT_6 = PlatformService.hashString("submarine1_impact6");
    public static final int SUBMARINE_2_IMPACT_6 = PlatformService.hashString("submarine2_impact6");
    public static final int ANT_TANK_IMPACT_6 = PlatformService.hashString("antTank_impact6");
    public static final int ANT_TANK_IMPACT_22 = PlatformService.hashString("antTank_impact22");
    public static final int ANT_TANK_MUZZLE_5 = PlatformService.hashString("antTank_muzzle5");
    public static final int BUG_BOSS_IMPACT_21 = PlatformService.hashString("bugBoss_impact21");
    public static final int DANCINGBOT_IMPACT_22 = PlatformService.hashString("dancingbot_impact22");
    public static final int CRAWLER_IMPACT_6 = PlatformService.hashString("crawler_impact6");
    public static final int MOTHERTANK_IMPACT6 = PlatformService.hashString("mother tank_impact6");
    public static final int JET_11 = PlatformService.hashString("jet11");
    public static final int MACHINE_GUN = PlatformService.hashString("machineGun");
    public static final int MUZZLE_14 = PlatformService.hashString("muzzle14");
    public static final int MUZZLE_16 = PlatformService.hashString("muzzle16");
    public static final int MUZZLE_23 = PlatformService.hashString("muzzle23");
    public static final int MUZZLE_24 = PlatformService.hashString("muzzle24");
    public static final int MUZZLE_25 = PlatformService.hashString("muzzle25");
    public static final int MUZZLE_26 = PlatformService.hashString("muzzle26");
    public static final int MOTHER_TANK_MUZZLE = PlatformService.hashString("motherTank_muzzle");
    public static final int TELEPORT = PlatformService.hashString("teleport");
    public static final int WEAK_SPOT_6 = PlatformService.hashString("weakSpot6");
    public static final int FORM_CHANGING = PlatformService.hashString("formChanging");
    public static final int FORM_CHANGING_1 = PlatformService.hashString("formChanging1");
    public static final int FORM_CHANGING_2 = PlatformService.hashString("formChanging2");
    public static final int FORM_CHANGING_3 = PlatformService.hashString("formChanging3");
    public static final int FORM_CHANGING_4 = PlatformService.hashString("formChanging4");
    public static final int ARROW_1 = PlatformService.hashString("arrow_1");
    public static final int ARROW_5 = PlatformService.hashString("arrow_5");
    public static final int ARROW_MULTI = PlatformService.hashString("arrow_multi");
    public static final int GROUND_RAY_1 = PlatformService.hashString("groundRay1");
    public static final int WAVE = PlatformService.hashString("wave");
    public static final int IMPACT_10 = PlatformService.hashString("impact10");
    public static final int PLAYER_POWER_UP = PlatformService.hashString("playerPowerUp");

    public static final int ZODIAC_BOSS_IMPACT = PlatformService.hashString("shipBoss_impact");
    public static final int ZODIAC_BOSS_MUZZLE = PlatformService.hashString("shipBoss_muzzle");
    public static final int DANCING_BOT_BOUNCE_IMPACT = PlatformService.hashString("dancingBot_BounceImpact");
    public static final int SCORPIO_ENERGY_STORE = PlatformService.hashString("scorpio_energyStore");
    public static final int BOSS_RAY_MUZZLE_1_PARPUL_IMPACT = PlatformService.hashString("bossRayMuzzle1_parpul_impact");
    public static final int POWER_UP_BREAK = PlatformService.hashString("_powerUpBrk");

    public static final int RANK_UP_BAR_EFFECT = PlatformService.hashString("rankUP_effect");

    public static final int AERIAL_AIIMPACT_22 = PlatformService.hashString("aerialAi_impact22");
    public static final int AERIAL_AI_BOSS_MUZZLE_5 = PlatformService.hashString("aerialAi_bossMuzzle5");
    public static final int HUMAN_MG_IMPACT_6 = PlatformService.hashString("humanMG_impact6");

    public static final int BOSS_BULLET = PlatformService.hashString("bossBullet");

    public static final int PLAYER_LASER_MUZZLE = PlatformService.hashString("playerLaser_muzzle");
    public static final int RESPAWN_VFX = PlatformService.hashString("_respawn");

    public static final int BOX = PlatformService.hashString("_boxOpen");
    public static final int VIP_BOX = PlatformService.hashString("_boxOpenVIP");

    public static final int POWER_UP_GATLING_GUN = PlatformService.hashString("powerUp_gatlingGun");
    public static final int POWER_UP_KNIFE = PlatformService.hashString("powerUp_knives");
    public static final int POWER_UP_NINJA_BLADES = PlatformService.hashString("powerUp_ninjaBlades");
    public static final int POWER_UP_LIFE_UP = PlatformService.hashString("powerUp_lifeUp");
    public static final int POWER_UP_PLASMA_GUN = PlatformService.hashString("powerUp_plasmaGun");
    public static final int POWER_UP_MACHINE_GUN = PlatformService.hashString("powerUp_machineGun");
    public static final int POWER_UP_ROCKET_LAUNCHER = PlatformService.hashString("powerUp_rocketLauncher");
    public static final int POWER_UP_SHOT_GUN = PlatformService.hashString("powerUp_shotGun");
    public static final int POWER_UP_NUCLEAR_BLASTER = PlatformService.hashString("powerUp_nuclearBlaster");
    public static final int POWER_UP_ALIEN_GUN = PlatformService.hashString("powerUp_protonGun");
    public static final int POWER_UP_SHIELD = PlatformService.hashString("powerUp_upShield");
    public static final int POWER_UP_HEALTH = PlatformService.hashString("powerUp_upHealth");
    public static final int SHIELD = PlatformService.hashString("playerShield");
    public static final int POWER_UP = PlatformService.hashString("powerUp");
    public static final int COIN_TAKEN = PlatformService.hashString("coinTaken");

    public AdditiveVFX() {
        super(423);
        // Copies WHITE into a Color owned by this object, because initialize later calls
        // tintColor.set and must not overwrite the shared Color.WHITE constant.
        tintColor = new Color(Color.WHITE);

        animation = new SkeletonAnimation(this, BitmapCacher.additiveVfx);
    }


    /**
     * Walks every per-class list held by the pool, calls _deallocateClass on each non-null entry,
     * then clears the list. Afterwards it frees the pool's own storage and drops the reference. It
     * does nothing but set pool to null when no pool exists.
     */
    public static void _deallocateStatic() {


        if (pool != null) {

            // values() is fetched once and indexed by the map's size, so each position i matches
            // one per-class list.
            Object[] all = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ArrayList<AdditiveVFX> ty = (ArrayList<AdditiveVFX>) all[i];
                for (int j = 0; j < ty.count(); j++) {
                    if (ty.get(j) != null) ty.get(j)._deallocateClass();
                }

                ty.clear();


            }
            pool.deallocatePools();
        }

        pool = null;

    }

    /**
     * Only clears the reference; a new pool exists only after initAdditiveVFXPool runs.
     */
    public static void _initStatic() {
        pool = null;
    }

    /**
     * Full factory that every overload calls. It returns null and logs when the pool gives no
     * instance, so callers must check the result. Otherwise the instance is set up completely
     * before it is named and registered, which means callers never receive a half-initialized
     * effect.
     */
    public static AdditiveVFX createAdditiveVFX(int animationID, float x, float y, boolean moveWithEntity, int trackIndex, float rotation, float scale, boolean flipX, float r, float g, float b, float a, int VFXIndexManager, Entity caller, boolean moveWithBone, Bone bone) {
        AdditiveVFX vfx = (AdditiveVFX) pool.obtain(AdditiveVFX.class);
        if (vfx == null) {
            Debug.logInfo("Additive VFX Pool Empty");
            return null;
        }

        vfx.initialize(animationID, x, y, moveWithEntity, trackIndex, rotation, scale, flipX, r, g, b, a, VFXIndexManager, caller, moveWithBone, bone);

        vfx.name = "Caller-"+caller.name;

        PolygonMap.getInstance().allEntities.add(vfx);
        return vfx;
    }


    /**
     * Hands the pool and this class to Bullet.deallocatePool for teardown, then drops the static
     * reference so a later create call needs a fresh initAdditiveVFXPool.
     */
    public static void deallocatePool() {
        Bullet.deallocatePool(pool,AdditiveVFX.class);

        pool = null;
    }

    /**
     * Preallocates 10 instances on low-RAM devices and 25 otherwise. That count is the most
     * effects that can be alive at once before createAdditiveVFX starts returning null.
     */
    public static void initAdditiveVFXPool() {
        try {
            pool = new ObjectPool();

            if (PlatformService.isLowRamDevice()) {
                pool.preallocate(AdditiveVFX.class, 10);
            } else {
                pool.preallocate(AdditiveVFX.class, 25);
            }

        } catch (Exception e) {
            Debug.logInfo("Error creating Additive VFX Pool");
            e.printStackTrace();
        }
    }


    /**
     * Empty no-argument overload; all setup happens in the private 16-argument initialize.
     */
    public void initialize() {

    }

    /**
     * Re-entry guard for _deallocateClass. The method also tears down the caller, and this flag
     * makes any nested call that reaches this object again return at once.
     */
    boolean blockDeallocation = false;
    @Override
    public void animationStateComplete(int trackIndex) {

        if (caller != null) caller.onAdditiveVFXComplete(this, trackIndex);
        removeAdditiveVFX();
    }

    @Override
    public void animationEvent(int trackIndex, float timeInSeconds, String eventName) {
        if (caller != null) caller.onAdditiveVFXEvent(this, trackIndex, timeInSeconds, eventName);
    }

    @Override
    public void _deallocateClass() {
        if (blockDeallocation) {
            return;
        }
        blockDeallocation = true;
        if (caller != null) caller._deallocateClass();
        caller = null;
        bone = null;
        super._deallocateClass();
        blockDeallocation = false;
    }

    @Override
    public void deallocate() {
        bone = null;

        caller = null;

        if (animation != null) {
            if (animation.skeleton != null) {
                if (animation.skeleton.resources != null) {
                    animation.skeleton.resources.dispose();
                }
            }

        }

        if (animation != null) animation.deallocate();
        if (collision != null) collision.deallocate();
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void onDestroy() {
        pool.release(this);
    }

    @Override
    public void setDeltaTime(float dt) {
        if (caller != null) {
            // Only advances when the caller, or its parent, has ID 432
            if (caller.ID == 432 || (caller.parent!=null && caller.parent.ID == 432) ){

            }
            else return;

            super.setDeltaTime(dt);
        }

    }

    @Override
    public void update() {

        if (moveWithEntity) {
            position.x = caller.position.x;
            position.y = caller.position.y;
            rotation = caller.rotation;
        }
        if (moveWithBone) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        }

        // Flip and scale are reapplied to the skeleton root each frame, so later changes to flipX
        // or to this object's scale show up without replaying the animation.
        animation.skeleton.skeleton.setFlipX(flipX);
        animation.skeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());

        animation.advance();
    }

    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraOffset) {
        AdditiveObjectManager.addObjectToInstance(VFXManagerIndex,this);
    }

    @Override
    public boolean shouldUpdateObject(Rect cameraBounds) {
        return true;
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    /**
     * Resets every per-use field of a pooled instance. A non-null bone overrides x and y for the
     * start position. For example, a bone at world (120, 40) with x = 0 and y = 0 starts the
     * effect at (120, 40).
     */
    private void initialize(int animationID, float x, float y, boolean moveWithEntity, int trackIndex, float rotation, float scale, boolean flipX, float r, float g, float b, float a, int VFXIndexManager, Entity caller, boolean moveWithBone, Bone bone) {


        if (bone != null) {

            this.position.x = bone.getWorldX();
            this.position.y = bone.getWorldY();
        } else {

            this.position.x = x;
            this.position.y = y;
        }

        // Returns the skeleton to its setup pose before play, so bone transforms left from the
        // instance's previous use do not carry into the new animation.
        animation.skeleton.skeleton.setToSetupPose();
        this.moveWithEntity = moveWithEntity;

        // Velocity is zeroed because a recycled instance could otherwise keep the velocity from
        // its last use.
        this.velocity.setXY(0, 0);
        animation.play(animationID, true, trackIndex);


        this.rotation = rotation;

        setScale(scale);

        this.flipX = flipX;

        // The four components are written into this object's own Color and then pushed to the
        // skeleton, so the whole animation is tinted. Passing 1, 1, 1, 1 leaves it untinted.
        tintColor.set(r, g, b, a);

        animation.skeleton.skeleton.setColor(tintColor);

        this.caller = caller;

        // Draw order is one more than the caller's, so each effect is placed relative to the
        // entity that spawned it.
        this.drawOrder = caller.drawOrder + 1;
        VFXManagerIndex = VFXIndexManager;
        // Clears the remove flag that removeAdditiveVFX set on this instance during its previous
        // use.
        setRemove(false);
        this.moveWithBone = moveWithBone;
        this.bone = bone;

        // A new UID is assigned on every reuse, so a recycled instance is not mistaken for its
        // earlier life.
        this.UID = assignUID();
    }

    /**
     * Only flags the object. It goes back to the pool later, through onDestroy.
     */
    public void removeAdditiveVFX() {
        setRemove(true);
    }

    /**
     * The convenience overloads fill the arguments they omit with the same defaults: rotation 0,
     * scale 1, no flip, an opaque white tint (1, 1, 1, 1), manager index 1, and no bone following.
     */
    public static AdditiveVFX createAdditiveVFX(int animationID, float x, float y, int trackIndex, Entity caller) {

        return createAdditiveVFX(animationID, x, y, false, trackIndex, 0, 1, false, 1, 1, 1, 1, 1, caller, false, null);
    }

    public static AdditiveVFX createAdditiveVFX(int animationID, Point position, boolean moveWithEntity, int trackIndex, Entity caller) {
        return createAdditiveVFX(animationID, position.x, position.y, moveWithEntity, trackIndex, 0, 1, false, 1, 1, 1, 1, 1, caller, false, null);
    }

    static public AdditiveVFX createAdditiveVFX(int animationID, Point position, boolean moveWithEntity, int trackIndex, float rotation, float scale, Entity caller) {
        return createAdditiveVFX(animationID, position.x, position.y, moveWithEntity, trackIndex, rotation, scale, false, 1, 1, 1, 1, 1, caller, false, null);

    }

    static public AdditiveVFX createAdditiveVFX(int animationID, Point position, boolean moveWithEntity, int trackIndex, float rotation, float scale, boolean flipX, Entity caller) {
        return createAdditiveVFX(animationID, position.x, position.y, moveWithEntity, trackIndex, rotation, scale, flipX, 1, 1, 1, 1, 1, caller, false, null);

    }

    static public AdditiveVFX createAdditiveVFX(int animationID, float x, float y, boolean moveWithEntity, int trackIndex, Entity caller) {
        return createAdditiveVFX(animationID, x, y, moveWithEntity, trackIndex, 0, 1, false, 1, 1, 1, 1, 1, caller, false, null);

    }

    static public AdditiveVFX createAdditiveVFX(int animationID, float x, float y, boolean moveWithEntity, int trackIndex, float rotation, float scale, Entity caller) {
        return createAdditiveVFX(animationID, x, y, moveWithEntity, trackIndex, rotation, scale, false, 1, 1, 1, 1, 1, caller, false, null);

    }

    /**
     * Bone-based overloads pass 0, 0 as the position because initialize takes the bone's world
     * position whenever bone is non-null. With a null bone, the effect starts at the origin.
     */
    static public AdditiveVFX createAdditiveVFX(int animationID, boolean moveWithEntity, int trackIndex, float rotation, float scale, Entity caller, boolean moveWithBone, Bone bone) {
        return createAdditiveVFX(animationID, 0, 0, moveWithEntity, trackIndex, rotation, scale, false, 1, 1, 1, 1, 1, caller, moveWithBone, bone);
    }

    static public AdditiveVFX createAdditiveVFX(int animationID, int trackIndex, Entity caller, boolean moveWithBone, Bone bone) {
        return createAdditiveVFX(animationID, 0, 0, false, trackIndex, 0, 1, false, 1, 1, 1, 1, 1, caller, moveWithBone, bone);
    }

    static public AdditiveVFX createAdditiveVFX(int animationID, int trackIndex, boolean flipX, Entity caller, boolean moveWithBone, Bone bone) {
        return createAdditiveVFX(animationID, 0, 0, false, trackIndex, 0, 1, flipX, 1, 1, 1, 1, 1, caller, moveWithBone, bone);
    }

    static public AdditiveVFX createAdditiveVFX(int animationID, int trackIndex, float scale, boolean flipX, Entity caller, boolean moveWithBone, Bone bone) {
        return createAdditiveVFX(animationID, 0, 0, false, trackIndex, 0, scale, flipX, 1, 1, 1, 1, 1, caller, moveWithBone, bone);
    }

    /**
     * Copies the Color's four components rather than keeping the Color, so the caller may change
     * or reuse its Color afterwards without affecting the effect.
     */
    static public AdditiveVFX createAdditiveVFX(int animationID, float x, float y, boolean moveWithEntity, int trackIndex, float rotation, float scale, Color tintColor, Entity caller) {
        return createAdditiveVFX(animationID, x, y, moveWithEntity, trackIndex, rotation, scale, false, tintColor.r, tintColor.g, tintColor.b, tintColor.a, 1, caller, false, null);

    }

    /**
     * Same as the simple overload, except the AdditiveObjectManager instance is chosen explicitly
     * instead of the default index 1.
     */
    static public AdditiveVFX createAdditiveVFX(int animationID, float x, float y, int trackIndex, int VFXManagerIndex, Entity caller) {
        return createAdditiveVFX(animationID, x, y, false, trackIndex, 0, 1, false, 1, 1, 1, 1, VFXManagerIndex, caller, false, null);
    }

    static public AdditiveVFX createAdditiveVFX(int animationID, Point position, boolean moveWithEntity, int trackIndex, float rotation, float scale, boolean flipX, int VFXManagerIndex, Entity caller) {
        return createAdditiveVFX(animationID, position.x, position.y, moveWithEntity, trackIndex, rotation, scale, flipX, 1, 1, 1, 1, VFXManagerIndex, caller, false, null);
    }
}
