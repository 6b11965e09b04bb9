/*
 * Builds and runs a small enemy tank, drawn with either the regular or the decoy skeleton, whose
 * behaviour lives in a map of state objects keyed by integer IDs. The constructor loads a shared
 * CSV config once and lets per-map attributes override it. It then picks the skeleton, collision
 * and bullet pools, and enters a starting state. Each frame, updateEnemy flips the skeleton to the
 * facing direction, updates the current state, advances the animation and refreshes the collision
 * bounds. Collisions, animation events and completions are all forwarded to that same current
 * state. Attacks fire from the muzzle bone, and death hands the tank either to the ride state or
 * to the die state.
 */
package com.taltavik.newgameproject.enemies.tanks;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.enemybullets.ChaserBullet;
import com.taltavik.newgameproject.bullets.enemybullets.MachineGunBullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;
import com.taltavik.newgameproject.enemies.humanCommon.states.tankStates.StateChasePlayer;
import com.taltavik.newgameproject.enemies.humanCommon.states.tankStates.StateFlip;
import com.taltavik.newgameproject.enemies.humanCommon.states.tankStates.StatePlayerRide;
import com.taltavik.newgameproject.enemies.humanCommon.states.tankStates.StateShootBullet;
import com.taltavik.newgameproject.enemies.humanCommon.states.tankStates.StateTankDie;
import com.taltavik.newgameproject.enemies.humanCommon.states.tankStates.StateTankStand;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;

public class EnemySimpleTank1 extends Enemy {
    /**
     * Shared by every instance; loaded once by loadConfig and released only by _deallocateStatic.
     */
    public static ConfigrationAttributes config;


    /**
     * Set from the isDecoyTank attribute in applyConfig; the constructor reads it to choose the
     * skeleton, so applyConfig must run first.
     */
    public boolean decoyTank;
    /**
     * Guard flag for _deallocateClass, so a nested call during teardown returns at once.
     */
    public boolean deallocating = false;

    public EnemySimpleTank1(EntityMapInfo mapInfo, int type) {
        super(19, mapInfo);
        // The config is loaded before applyConfig because every missing attribute falls back to a
        // config field.
        loadConfig();
        applyConfig(mapInfo.attributes);

        // Skeleton data must be loaded before the SkeletonAnimation below reads BitmapCacher.tank1
        // or tankDecoy.
        BitmapCacher.loadTank1AndDecoy();


        if(decoyTank){
            this.animation = new SkeletonAnimation(this, BitmapCacher.tankDecoy);
        }else {
            this.animation = new SkeletonAnimation(this, BitmapCacher.tank1);
        }

        // Dev builds use an axis-aligned box; other builds collide against the skeleton's own
        // shapes, so the animation has to exist first.
        if (Game.isDevBuild)this.collision = new CollisionAABB(this);
        else this.collision = new CollisionSpine(animation.skeleton.skeleton);
        collision.setLayerName("enemyLayer");
        this.type = type;

        // speedScale here holds the dieBlinkTime value from applyConfig, so this timer depends on
        // that call having run.
        flickerTimer = new Timer(speedScale);
        knockbackVelocity = new Point();

        cacheWeaponBone();
        initExtra();
        initFromAttributes(config);
        // Needs the skeleton built above; the muzzle bone it finds is read by every attack event.
        findBones();

        // Pools for both bullet kinds that onAttackEvent can spawn are prepared up front.
        Bullet.initChaserBulletPool();
        Bullet.initMachineGunBulletPool();

        // Animation IDs are set before initStates, which enters the first state.
        this.idleAnim = Constants.SMALL_TANK.TANK_1_IDLE;
        this.walkAnim2 = Constants.SMALL_TANK.TANK_1_WALK_2;
        this.fallAnim = Constants.SMALL_TANK.TANK_1_FALL;
        this.crouchAnim = Constants.SMALL_TANK.TANK_1_CROUCH;
        this.walkAnim = Constants.SMALL_TANK.TANK_1_WALK;
        this.runAnim = Constants.SMALL_TANK.TANK_1_RUN;


        initStates(type);

        // The patrol span is six times range; for example, range 100 gives 600.
        patrolRange = new Range(range * 6, 65, -65, this);
        this.forceMultiplier = -1;

        bulletData.bulletState = Constants.BulletState.TANK_1;

    }


    /**
     * Lazy one-time load: later constructions reuse the same config until _deallocateStatic clears
     * it.
     */
    public static void loadConfig() {
        if (config != null) return;
        config = new ConfigrationAttributes("Configs/GameObjects/enemies/tanks/simpleTanks/EnemySimpleTank_1.csv");
    }

    /**
     * Each value comes from the map entity's string attributes when present and from the shared
     * config otherwise. maxHP and currentHP get the same start value, so HP "40" sets both to 40.
     * A non-numeric string makes parseFloat or parseInt throw NumberFormatException.
     */
    private void applyConfig(DictionaryKeyValue attributes) {

        this.maxHP = this.currentHP = attributes.containsKey("HP") ? Float.parseFloat((String) attributes.get("HP")) : config.hp;
        // getOrDefault turns the config number into a string, so one parse covers both sources.
        this.damage = Float.parseFloat((String) attributes.getOrDefault("acidicBodyDamage", "" + config.acidicBodyDamage));
        this.bulletData.damage = Float.parseFloat((String) attributes.getOrDefault("bulletDamage", "" + config.bulletDamage));
        this.movementSpeed = attributes.containsKey("speed") ? Float.parseFloat((String) attributes.get("speed")) : config.speed;
        this.gravity = attributes.containsKey("gravity") ? Float.parseFloat((String) attributes.get("gravity")) : config.gravity;
        this.maxVelocityY = attributes.containsKey("maxDownwardVelocity") ? Float.parseFloat((String) attributes.get("maxDownwardVelocity")) : config.maxDownwardVelocity;
        this.range = attributes.containsKey("range") ? Float.parseFloat((String) attributes.get("range")) : config.range;
        // The die velocities and blink time are stored in hitSpeed, fallSpeedScale and speedScale
        // respectively; the constructor's flickerTimer uses speedScale.
        this.hitSpeed = attributes.containsKey("dieVelocityX") ? Float.parseFloat((String) attributes.get("dieVelocityX")) : config.dieVelocityX;
        this.fallSpeedScale = attributes.containsKey("dieVelocityY") ? Float.parseFloat((String) attributes.get("dieVelocityY")) : config.dieVelocityY;
        this.speedScale = attributes.containsKey("dieBlinkTime") ? Float.parseFloat((String) attributes.get("dieBlinkTime")) : config.dieBlinkTime;
        this.attackloop = attributes.containsKey("attackLoop") ? Integer.parseInt((String) attributes.get("attackLoop")) : config.attackLoop;
        // Only a case-insensitive "true" makes a decoy; any other value or a missing key leaves it
        // false.
        this.decoyTank = Boolean.parseBoolean((String) attributes.getOrDefault("isDecoyTank", "false"));
    }

    /**
     * headBone is the muzzle that bullets and smoke spawn from; spawnBone is the playerIn bone.
     */
    private void findBones() {
        this.headBone = animation.skeleton.skeleton.findBone("muzzle1");
        this.spawnBone = animation.skeleton.skeleton.findBone("playerIn");
    }

    /**
     * Releases the shared config and nulls it, so the next loadConfig reads the CSV again.
     */
    public static void _deallocateStatic() {
        if (config != null)
            config.release();
        config = null;
    }

    /**
     * Drops the reference without releasing it, leaving loadConfig to reload on the next
     * construction.
     */
    public static void _initStatic() {
        config = null;
    }


    @Override
    public void resetAim() {

    }

    @Override
    public void handleCollision(GameObject otherGameObject) {
        currentState.onCollide(otherGameObject);
    }

    @Override
    public void onAttackEvent() {
        // Facing 1 gives a 180-degree bullet rotation; facing -1 gives 0.
        float rotation = facingDirection == 1 ? 180 : 0;
        VFX.createVFX(VFX.SMOKEY_1, headBone, true, 1, facingDirection == -1, this);
        // Horizontal speed is 1.8 times facing, so facing -1 gives -1.8, with zero vertical speed;
        // the bullet draws one layer above the tank.
        bulletData.set(headBone.getWorldX(), headBone.getWorldY() ,1.8f * facingDirection,0,getScaleX(),getScaleY(), rotation,bulletData.damage, false, drawOrder + 1);
        bulletData.owner = this;
        // Under a parent with ID 316 the tank fires a chaser bullet; otherwise it fires a
        // machine-gun bullet with variant 2.
        if (parent != null && parent.ID == 316) {
            ChaserBullet.spawn(bulletData);
        } else {
            bulletData.variant = 2;
            MachineGunBullet.create(bulletData);
        }
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        EnemyUtils.draw(this, polygonSpriteBatch, point);
    }

    @Override
    public void updateEnemy() {
        updateTintFlash();
        // The skeleton is flipped before the state update, so the state works with the current
        // facing; facing 1 means flipped.
        this.animation.skeleton.skeleton.setFlipX(facingDirection == 1);
        currentState.update();
        // Bounds are refreshed after the animation advances, so they match the new pose.
        this.animation.advance();
        collision.updateBounds();
    }

    /**
     * dieState holds the starting state: type 0 starts in 10 (stand) and any other type in 23
     * (chase). Every state object is created once here and looked up later by ID.
     */
    public final void initStates(int type) {
        this.dieState = type == 0 ? 10 : 23;
        this.spawnState = 22;
        this.stunAnim = Constants.SMALL_TANK.SHOOT;
        stateMap = new DictionaryKeyValue<>();

        stateMap.put(10, new StateTankStand(this));
        stateMap.put(23, new StateChasePlayer(this));
        stateMap.put(22, new StateShootBullet(this));
        stateMap.put(26, new StatePlayerRide(this));
        stateMap.put(25, new StateTankDie(this));
        stateMap.put(33, new StateFlip(this));


        // directPlayerRide overrides that choice and starts the tank in ride state 26.
        if (directPlayerRide) {
            currentState = (EnemyState) stateMap.get(26);
        } else {
            currentState = (EnemyState) stateMap.get(dieState);
        }
        currentState.enter();

    }

    public void initExtra() {

    }

    @Override
    public void onCustomAnimEvent(int trackID, float trackTime, String event) {
        currentState.onAnimationEvent(trackID, trackTime, event);
    }


    @Override
    public void onAnimStateComplete(int trackID) {
        currentState.onAnimationComplete(trackID);
    }

    @Override
    public void _deallocateClass() {
        // The flag stays set around the super call, so if teardown reaches this method again it
        // returns at once; it is cleared afterwards so a later teardown can run.
        if (deallocating)
            return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void updateWithSimpleObject() {

    }

    @Override
    public void faceTowardPlayer() {
        // No turning happens when the player is ignored by enemies or the parent has ID 111. A
        // tank whose movingDirection already points at the player keeps going, and a player at the
        // same x counts as being on the left. Example: player x 500, tank x 300 and
        // movingDirection -1 request flip state 33, unless the tank is in ride state 26.
        if (ViewGameplay.player.isIgnoredByEnemies() || (parent != null && parent.ID == 111)) return;
        else if (ViewGameplay.player.position.x > this.position.x && this.movingDirection == 1)
        {
            // already moving toward the player
        }
        else if (ViewGameplay.player.position.x <= this.position.x && this.movingDirection == -1)
        {
            // already moving toward the player
        } else if (currentState.stateId != 26) {
            requestState(33);
        }

    }

    @Override
    public void handleDeath(Entity killedBy) {
        // A rideable tank switches to ride state 26 instead of dying, unless the state held by
        // enemy is already 26. Otherwise the camera shakes and die state 25 is requested.
        if (canPlayerRide) {
            if (enemy.currentState.stateId != 26)
                requestState(26);
        } else {
            shakeCameraOnHit();
            requestState(25);
        }
    }

    @Override
    public boolean shouldUpdateObject(Rect camera) {
        // While ridden, the tank keeps updating even off camera; otherwise the base class decides
        // from the camera rect.
        if(currentState.stateId == 26) return true;
        return super.shouldUpdateObject(camera);
    }

}
