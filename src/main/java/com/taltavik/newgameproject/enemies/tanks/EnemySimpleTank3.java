/*
 * Builds and runs a small tank enemy that fires bouncing ball bullets and can be handed to a ride
 * state on death. The constructor loads skeleton data and the bullet pool, builds the animation
 * and collision, and merges a shared CSV config with per-map attributes. It then plays a start
 * animation chosen by type and enters a starting state from a map of state objects keyed by
 * integer IDs. Each frame, updateEnemy flips the skeleton to the facing direction, updates the
 * current state, advances the animation and refreshes the collision bounds. Collisions and
 * animation events go to the current state.
 */
package com.taltavik.newgameproject.enemies.tanks;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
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
import com.taltavik.newgameproject.bullets.enemybullets.BouncyBallBullet;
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

public class EnemySimpleTank3 extends Enemy {

    /**
     * Shared by every instance; loaded once by loadConfig and released by _deallocateStatic.
     */
    public static ConfigrationAttributes config;

    /**
     * Guard flag for _deallocateClass, so a nested call during teardown returns at once.
     */
    public boolean deallocating = false;

    public EnemySimpleTank3(EntityMapInfo mapInfo, int type) {
        super(21, mapInfo);

        // Skeleton data is loaded before SkeletonAnimation reads BitmapCacher.tank3, and the
        // bullet pool is ready before any attack spawns from it.
        BitmapCacher.loadTank3();

        Bullet.initEnemyBouncingBulletPool();
        this.animation = new SkeletonAnimation(this, BitmapCacher.tank3);

        // Dev builds collide as a box; other builds use the skeleton's shapes from the animation
        // built above.
        if (Game.isDevBuild)this.collision = new CollisionAABB(this);
        else this.collision = new CollisionSpine(animation.skeleton.skeleton);
        collision.setLayerName("enemyLayer");
        this.type = type;
        // The config is loaded before applyConfig, whose fallbacks read it; here both come after
        // the animation and collision are built.
        loadConfig();
        applyConfig(mapInfo.attributes);

        // speedScale carries the dieBlinkTime value from applyConfig.
        flickerTimer = new Timer(speedScale);

        this.idleAnim = Constants.SMALL_TANK.TANK_3_IDLE;
        this.walkAnim2 = Constants.SMALL_TANK.TANK_3_WALK_2;
        this.fallAnim = Constants.SMALL_TANK.TANK_3_FALL;
        this.walkAnim = Constants.SMALL_TANK.TANK_3_WALK;
        this.crouchAnim = Constants.SMALL_TANK.TANK_3_CROUCH;
        this.runAnim = Constants.SMALL_TANK.TANK_3_RUN;

        findBones();

        // Needs the animation IDs above and movementSpeed from applyConfig, because type 0 starts
        // moving at that speed.
        playAnimationForType();

        initFromAttributes(config);


        initStates(type);

        // The patrol span is six times range; for example, range 80 gives 480.
        patrolRange = new Range(range * 6, 65, -65, this);
        this.forceMultiplier = -1;

    }

    /**
     * Type 1 starts in stand state 10 and any other type in chase state 23, stored in dieState.
     * State 26 is the ride state that handleDeath can request.
     */
    private void initStates(int type) {
        this.dieState = type == 1 ? 10 : 23;
        this.spawnState = 22;
        this.stunAnim = Constants.SMALL_TANK.SHOOT;
        stateMap = new DictionaryKeyValue<>();

        stateMap.put(10, new StateTankStand(this));
        stateMap.put(23, new StateChasePlayer(this));
        stateMap.put(22, new StateShootBullet(this));
        stateMap.put(26, new StatePlayerRide(this));
        stateMap.put(25, new StateTankDie(this));
        stateMap.put(33, new StateFlip(this));


        currentState = (EnemyState) stateMap.get(dieState);
        currentState.enter();
    }

    /**
     * Lazy one-time load, reused until _deallocateStatic clears it.
     */
    public static void loadConfig() {
        if (config != null) return;
        config = new ConfigrationAttributes("Configs/GameObjects/enemies/tanks/simpleTanks/EnemySimpleTank_3.csv");
    }

    /**
     * String attributes from the map entity override config values, and a missing key falls back
     * to the config. HP sets maxHP and currentHP alike, and non-numeric input throws
     * NumberFormatException.
     */
    private void applyConfig(DictionaryKeyValue attributes) {

        this.maxHP = this.currentHP = attributes.containsKey("HP") ? Float.parseFloat((String) attributes.get("HP")) : config.hp;
        this.damage = Float.parseFloat((String) attributes.getOrDefault("acidicBodyDamage", "" + config.acidicBodyDamage));
        this.bulletData.damage = Float.parseFloat((String) attributes.getOrDefault("bulletDamage", "" + config.bulletDamage));
        this.movementSpeed = attributes.containsKey("speed") ? Float.parseFloat((String) attributes.get("speed")) : config.speed;
        this.gravity = attributes.containsKey("gravity") ? Float.parseFloat((String) attributes.get("gravity")) : config.gravity;
        this.maxVelocityY = attributes.containsKey("maxDownwardVelocity") ? Float.parseFloat((String) attributes.get("maxDownwardVelocity")) : config.maxDownwardVelocity;
        this.range = attributes.containsKey("range") ? Float.parseFloat((String) attributes.get("range")) : config.range;
        this.hitSpeed = attributes.containsKey("dieVelocityX") ? Float.parseFloat((String) attributes.get("dieVelocityX")) : config.dieVelocityX;
        this.fallSpeedScale = attributes.containsKey("dieVelocityY") ? Float.parseFloat((String) attributes.get("dieVelocityY")) : config.dieVelocityY;
        // The die velocities and blink time end up in hitSpeed, fallSpeedScale and speedScale.
        this.speedScale = attributes.containsKey("dieBlinkTime") ? Float.parseFloat((String) attributes.get("dieBlinkTime")) : config.dieBlinkTime;
        // attackLoop falls back to the raw string in config.attributes rather than a typed field,
        // so one parseInt covers both sources; for example, "3" gives 3.
        this.attackloop = Integer.parseInt((String) (!attributes.containsKey("attackLoop") ? config.attributes.get("attackLoop") : attributes.get("attackLoop")));

    }

    /**
     * headBone is the muzzle used as the bullet and smoke origin in onAttackEvent.
     */
    private void findBones() {
        this.headBone = animation.skeleton.skeleton.findBone("muzzle");
        this.spawnBone = animation.skeleton.skeleton.findBone("playerIn");
    }

    /**
     * Releasing and nulling the config makes the next loadConfig read the CSV again.
     */
    public static void _deallocateStatic() {
        if (config != null)
            config.release();
        config = null;
    }

    /**
     * Nulls without releasing; loadConfig reloads on the next construction.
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

        VFX.createVFX(VFX.SMOKEY, headBone, true, 1, facingDirection == -1, this);
        // The initial speed is the facing direction on x and 1 on y, so facing 1 gives (1, 1);
        // rotation is 0 and the bullet draws one layer above the tank.
        bulletData.set(headBone.getWorldX(), headBone.getWorldY() ,facingDirection,1,getScaleX(),getScaleY(),0,bulletData.damage, false, drawOrder + 1);
        BouncyBallBullet.spawn(bulletData);

    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        EnemyUtils.draw(enemy, polygonSpriteBatch, point);
    }

    @Override
    public void updateEnemy() {

        updateTintFlash();
        // The flip is set before the state update; facing 1 means flipped.
        this.animation.skeleton.skeleton.setFlipX(facingDirection == 1);
        currentState.update();
        // Bounds are refreshed after the animation advances, so they match the new pose.
        this.animation.advance();
        collision.updateBounds();

    }

    /**
     * Type 1 loops the idle animation without setting a velocity, and type 0 plays walkAnim2 with
     * velocity x set to movementSpeed as given, so speed 2 gives 2. Any other type plays nothing
     * here.
     */
    public void playAnimationForType() {
        if (this.type == 1) {
           animation.play(idleAnim, false, -1);
        } else if (this.type == 0) {
            this.velocity.x = movementSpeed;
            animation.play(walkAnim2, false, -1);
        }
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
        // The flag makes a nested call return at once while super tears down, and it is cleared
        // afterwards so a later teardown can run.
        if (deallocating)
            return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void faceTowardPlayer() {
        // Skips turning when the player is ignored by enemies or the parent has ID 111. A tank
        // already moving toward the player keeps going, with equal x counted as the player being
        // on the left. Example: player x 400, tank x 250 and movingDirection -1 request flip state
        // 33.
        if (ViewGameplay.player.isIgnoredByEnemies() || parent.ID == 111) return;
        else if (ViewGameplay.player.position.x > this.position.x && this.movingDirection == 1)
        {
            // already moving toward the player
        }
        else if (ViewGameplay.player.position.x <= this.position.x && this.movingDirection == -1)
        {
            // already moving toward the player
        } else {
            requestState(33);
        }

    }

    @Override
    public void handleDeath(Entity killedBy) {
        // A rideable tank goes to ride state 26 instead of dying; otherwise the camera shakes and
        // die state 25 is requested.
        if (canPlayerRide) {
            requestState(26);
        } else {
            shakeCameraOnHit();
            requestState(25);
        }
    }

}
