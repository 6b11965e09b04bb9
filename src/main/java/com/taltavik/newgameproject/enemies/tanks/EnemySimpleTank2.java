/*
 * Builds and runs a small tank enemy that fires side-colliding bullets and has no ride state. The
 * constructor loads skeleton data and a shared CSV config, and lets per-map attributes override
 * the config. It then builds the animation and collision and enters a starting state from a map of
 * state objects keyed by integer IDs. Each frame, updateEnemy flips the skeleton to the facing
 * direction, updates the current state, advances the animation and refreshes the collision bounds.
 * Collisions and animation events are forwarded to the current state. Death always shakes the
 * camera and requests the die state.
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
import com.taltavik.newgameproject.bullets.enemybullets.SideCollidingBullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;
import com.taltavik.newgameproject.enemies.humanCommon.states.tankStates.StateChasePlayer;
import com.taltavik.newgameproject.enemies.humanCommon.states.tankStates.StateFlip;
import com.taltavik.newgameproject.enemies.humanCommon.states.tankStates.StateShootBullet;
import com.taltavik.newgameproject.enemies.humanCommon.states.tankStates.StateTankDie;
import com.taltavik.newgameproject.enemies.humanCommon.states.tankStates.StateTankStand;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;

public class EnemySimpleTank2 extends Enemy {

    /**
     * Shared by all instances; loaded once by loadConfig and released by _deallocateStatic.
     */
    public static ConfigrationAttributes config;

    /**
     * Guard flag for _deallocateClass, so a nested call during teardown returns at once.
     */
    public boolean deallocating = false;

    public EnemySimpleTank2(EntityMapInfo mapInfo, int type) {
        super(20, mapInfo);

        // Skeleton data has to be loaded before SkeletonAnimation reads BitmapCacher.tank2, and
        // the config before applyConfig, whose fallbacks read it.
        BitmapCacher.loadTank2();
        loadConfig();
        applyConfig(mapInfo.attributes);

        this.animation = new SkeletonAnimation(this, BitmapCacher.tank2);

        // Dev builds use a box collider; other builds use the skeleton's shapes, which needs the
        // animation built just above.
        if (Game.isDevBuild)this.collision = new CollisionAABB(this);
        else this.collision = new CollisionSpine(animation.skeleton.skeleton);
        collision.setLayerName("enemyLayer");
        this.type = type;
        // speedScale holds the dieBlinkTime value set by applyConfig, so this must follow that
        // call.
        flickerTimer = new Timer(speedScale);

        initExtra();
        initFromAttributes(config);

        // Runs after the animation exists because it looks up bones on its skeleton.
        findBones();

        this.idleAnim = Constants.SMALL_TANK.TANK_2_IDLE;
        this.walkAnim2 = Constants.SMALL_TANK.TANK_2_WALK_2;
        this.fallAnim = Constants.SMALL_TANK.TANK_2_FALL;
        this.runAnim = Constants.SMALL_TANK.TANK_2_RUN;



        // The animation IDs above are set before initStates enters the first state.
        initStates(type);

        // The patrol span is six times range; for example, range 50 gives 300.
        patrolRange = new Range(range * 6, 65, -65, this);
        this.forceMultiplier = -1;

        bulletData.bulletState = Constants.BulletState.TANK_2;
        // Stored in bulletData, which onAttackEvent passes to SideCollidingBullet.spawn.
        bulletData.bounceFactor = 0.4f;

        // The pool is prepared here, before the first attack event spawns from it.
        Bullet.initSideCollidingBulletPool();

    }


    /**
     * Type 1 starts in stand state 10 and any other type in chase state 23; the choice is held in
     * dieState. The map has no ride state, and handleDeath only requests die state 25.
     */
    private void initStates(int type) {
        this.dieState = type == 1 ? 10 : 23;
        this.spawnState = 22;
        this.stunAnim = Constants.SMALL_TANK.SHOOT;
        stateMap = new DictionaryKeyValue<>();

        stateMap.put(10, new StateTankStand(this));
        stateMap.put(23, new StateChasePlayer(this));
        stateMap.put(22, new StateShootBullet(this));
        stateMap.put(25, new StateTankDie(this));
        stateMap.put(33, new StateFlip(this));


        currentState = (EnemyState) stateMap.get(dieState);
        currentState.enter();
    }

    /**
     * Lazy one-time load; later constructions reuse it until _deallocateStatic clears it.
     */
    public static void loadConfig() {
        if (config != null) return;
        config = new ConfigrationAttributes("Configs/GameObjects/enemies/tanks/simpleTanks/EnemySimpleTank_2.csv");
    }

    /**
     * Each entity attribute, given as a string, overrides the matching config value. For example,
     * speed "2.5" gives movementSpeed 2.5, while a missing key uses config.speed. HP sets maxHP
     * and currentHP alike, and a non-numeric value throws NumberFormatException.
     */
    private void applyConfig(DictionaryKeyValue attributes) {

        this.maxHP = this.currentHP = attributes.containsKey("HP") ? Float.parseFloat((String) attributes.get("HP")) : config.hp;
        this.damage = Float.parseFloat((String) attributes.getOrDefault("acidicBodyDamage", "" + config.acidicBodyDamage));
        this.bulletData.damage = Float.parseFloat((String) attributes.getOrDefault("bulletDamage", "" + config.bulletDamage));
        this.movementSpeed = attributes.containsKey("speed") ? Float.parseFloat((String) attributes.get("speed")) : config.speed;
        this.gravity = attributes.containsKey("gravity") ? Float.parseFloat((String) attributes.get("gravity")) : config.gravity;
        this.maxVelocityY = attributes.containsKey("maxDownwardVelocity") ? Float.parseFloat((String) attributes.get("maxDownwardVelocity")) : config.maxDownwardVelocity;
        this.range = attributes.containsKey("range") ? Float.parseFloat((String) attributes.get("range")) : config.range;
        // The die velocities and blink time are stored in hitSpeed, fallSpeedScale and speedScale.
        this.hitSpeed = attributes.containsKey("dieVelocityX") ? Float.parseFloat((String) attributes.get("dieVelocityX")) : config.dieVelocityX;
        this.fallSpeedScale = attributes.containsKey("dieVelocityY") ? Float.parseFloat((String) attributes.get("dieVelocityY")) : config.dieVelocityY;
        this.speedScale = attributes.containsKey("dieBlinkTime") ? Float.parseFloat((String) attributes.get("dieBlinkTime")) : config.dieBlinkTime;
        this.attackloop = attributes.containsKey("attackLoop") ? Integer.parseInt((String) attributes.get("attackLoop")) : config.attackLoop;

    }

    /**
     * headBone is the muzzle bone used as the bullet and smoke origin in onAttackEvent.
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
        // The speed is the facing direction itself, so facing -1 gives x speed -1, with zero y
        // speed and no rotation; the bullet draws one layer above the tank.
        bulletData.set(headBone.getWorldX(), headBone.getWorldY() ,facingDirection,0,getScaleX(),getScaleY(),0,bulletData.damage, false, drawOrder + 1);
        SideCollidingBullet.spawn(bulletData);
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        EnemyUtils.draw(this, polygonSpriteBatch, point);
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
        // on the left. Example: player x 100, tank x 200 and movingDirection 1 request flip state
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
        // With no ride state, every death shakes the camera and requests die state 25.
        shakeCameraOnHit();
        requestState(25);
    }


}
