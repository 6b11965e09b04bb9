/*
 * Builds and runs a grenade-throwing tank enemy. Its stats come from a CSV config shared by the
 * class, and any map entity can override them through its attribute dictionary. The constructor
 * loads the skeleton, picks a collision shape, applies the config and sets the animation ids, then
 * builds a state map and enters the first state. From then on, per-frame updates, collisions and
 * animation events all go to the current state, and that state's attack event fires through
 * onAttackEvent, which throws a grenade from the muzzle bone at the player. On death the tank
 * either enters a ride state or a die state.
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
import com.taltavik.newgameproject.bullets.enemybullets.GrenadeBullet;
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

public class EnemySimpleTank4 extends Enemy {

    /**
     * Loaded once and shared by every instance; initConfig skips reloading while it is non-null,
     * and _deallocateStatic releases and clears it.
     */
    public static ConfigrationAttributes config;
    public boolean deallocating = false;

    public EnemySimpleTank4(EntityMapInfo e, int type) {
        super(22, e);
        BitmapCacher.loadTank4();
        // The skeleton must exist before the collision choice and the bone lookups below, which
        // read animation.skeleton.
        animation = new SkeletonAnimation(this, BitmapCacher.tank4);

        // Dev builds use an axis-aligned box; other builds collide against the Spine skeleton's
        // own shape.
        if (Game.isDevBuild) {
            this.collision = new CollisionAABB(this);
        } else {
            this.collision = new CollisionSpine(animation.skeleton.skeleton);
        }
        this.collision.setLayerName("enemyLayer");
        this.type = type;

        // initConfig must run before applyConfig, whose fallbacks read the static config.
        initConfig();
        applyConfig(e.attributes);
        // Created after applyConfig because speedScale is only assigned there, from dieBlinkTime.
        flickerTimer = new Timer(speedScale);

        // Animation ids must be set before playInitialAnimation reads idleAnim or walkAnim2.
        this.idleAnim = Constants.SMALL_TANK.TANK_4_IDLE;
        this.walkAnim2 = Constants.SMALL_TANK.TANK_4_WALK_2;
        this.fallAnim = Constants.SMALL_TANK.TANK_4_FALL;
        this.crouchAnim = Constants.SMALL_TANK.TANK_4_CROUCH;
        this.walkAnim = Constants.SMALL_TANK.TANK_4_WALK;
        this.runAnim = Constants.SMALL_TANK.TANK_4_RUN;

        initBones();
        playInitialAnimation();
        initFromAttributes(config);
        initStates(type);
        // The patrol span scales the configured range by six, so a range of 100 gives 600.
        patrolRange = new Range(range * 6f, 65, -65, this);
        forceMultiplier = -1;

        bulletData.bulletState = Constants.BulletState.TANK_4_GRENADE;
        Bullet.initGrenadeBulletPool();
    }

    private void initStates(int type) {
        // dieState here holds the id of the first state entered: 10 (stand) when type is 1,
        // otherwise 23 (chase player).
        dieState = type == 1 ? 10 : 23;
        spawnState = 22;
        this.stunAnim = Constants.SMALL_TANK.STUN;
        // States are keyed by integer id, and requestState calls in this class use these ids: 33
        // flip, 26 ride, 25 die.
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

    public static void initConfig() {
        // The early return keeps the CSV loaded once across all tanks of this class until
        // _deallocateStatic clears it.
        if (config != null) {
            return;
        }
        config = new ConfigrationAttributes("Configs/GameObjects/enemies/tanks/simpleTanks/EnemySimpleTank_4.csv");
    }

    /**
     * Each stat takes the entity attribute when the key is present and otherwise the config value.
     * For example, HP "300" sets maxHP and currentHP to 300, and a missing HP uses config.hp. A
     * present but non-numeric value makes parseFloat or parseInt throw NumberFormatException.
     */
    private void applyConfig(DictionaryKeyValue<String, String> a) {
        maxHP = a.containsKey("HP") ? Float.parseFloat(a.get("HP")) : config.hp;
        currentHP = maxHP;
        // getOrDefault turns the config float into a string and parses it back, which gives the
        // same result as the containsKey pattern.
        damage = Float.parseFloat(a.getOrDefault("acidicBodyDamage", config.acidicBodyDamage + ""));
        bulletData.damage = Float.parseFloat(a.getOrDefault("bulletDamage", config.bulletDamage + ""));
        movementSpeed = a.containsKey("speed") ? Float.parseFloat(a.get("speed")) : config.speed;
        gravity = a.containsKey("gravity") ? Float.parseFloat(a.get("gravity")) : config.gravity;
        maxVelocityY = a.containsKey("maxDownwardVelocity") ? Float.parseFloat(a.get("maxDownwardVelocity")) : config.maxDownwardVelocity;
        range = a.containsKey("range") ? Float.parseFloat(a.get("range")) : config.range;
        hitSpeed = a.containsKey("dieVelocityX") ? Float.parseFloat(a.get("dieVelocityX")) : config.dieVelocityX;
        fallSpeedScale = a.containsKey("dieVelocityY") ? Float.parseFloat(a.get("dieVelocityY")) : config.dieVelocityY;
        speedScale = a.containsKey("dieBlinkTime") ? Float.parseFloat(a.get("dieBlinkTime")) : config.dieBlinkTime;
        bulletData.gravity = a.containsKey("grenadeGravity") ? Float.parseFloat(a.get("grenadeGravity")) : config.grenadeGravity;
        bulletData.speed = a.containsKey("grenadeSpeed") ? Float.parseFloat(a.get("grenadeSpeed")) : config.grenadeSpeed;

        String grenadePathType = a.containsKey("grenadePathType") ? a.get("grenadePathType") : config.grenadePathType;
        // Only the exact string "low" selects the direct path; any other value, including other
        // casing, gives an arc.
        if (grenadePathType.equals("low")) {
            bulletData.angleMode = GrenadeBullet.angleModeDirect;
        } else {
            bulletData.angleMode = GrenadeBullet.angleModeArc;
        }

        attackloop = a.containsKey("attackLoop") ? Integer.parseInt(a.get("attackLoop")) : config.attackLoop;
    }


    private void initBones() {
        headBone = animation.skeleton.skeleton.findBone("muzzle");
        spawnBone = animation.skeleton.skeleton.findBone("playerIn");
    }

    /**
     * Releases the shared config and nulls it so the next initConfig loads the CSV again.
     */
    public static void _deallocateStatic() {
        if (config != null) {
            config.release();
        }
        config = null;
    }

    public static void _initStatic() {
        // Clears the reference without releasing it.
        config = null;
    }

    @Override
    public void resetAim() {
    }

    @Override
    public void handleCollision(GameObject obj) {
        currentState.onCollide(obj);
    }

    @Override
    public void onAttackEvent() {
        VFX.createVFX(VFX.SMOKEY, headBone, true, 1, facingDirection == -1, EnemySimpleTank4.this);
        // The grenade starts at the muzzle bone's current world position.
        this.bulletData.set(headBone.getWorldX(), headBone.getWorldY(),
                0, 0, getScaleX(), getScaleY(),
                0, bulletData.damage, false, this.drawOrder + 1);
        this.bulletData.owner = this;
        // The target is copied from the player's position at this moment, so later player movement
        // does not change where this grenade aims.
        this.bulletData.targetX = ViewGameplay.player.position.x;
        this.bulletData.targetY = ViewGameplay.player.position.y;
        GrenadeBullet.spawn(bulletData);
    }


    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        EnemyUtils.draw(this.enemy, polygonSpriteBatch, cameraPoint);
    }

    @Override
    public void updateEnemy() {
        updateTintFlash();
        // The skeleton is mirrored when facingDirection is 1.
        this.animation.skeleton.skeleton.setFlipX(this.facingDirection == 1);
        // State logic runs before the animation advances, and the bounds update last, after both
        // have had their effect this frame.
        currentState.update();
        this.animation.advance();
        collision.updateBounds();
    }

    public void playInitialAnimation() {
        // Type 1 stands idle, type 0 starts walking at movementSpeed, and other types get no
        // initial animation here.
        if (type == 1) {
            this.animation.play(idleAnim, false, -1);
        } else if (type == 0) {
            velocity.x = movementSpeed;
            this.animation.play(walkAnim2, false, -1);
        }
    }

    @Override
    public void onCustomAnimEvent(int trackIndex, float time, String eventName) {
        currentState.onAnimationEvent(trackIndex, time, eventName);
    }

    @Override
    public void onAnimStateComplete(int id) {
        currentState.onAnimationComplete(id);
    }


    @Override
    public void _deallocateClass() {
        // The guard stops a nested call from running the teardown twice while
        // super._deallocateClass is in progress; clearing it afterwards lets a later call run
        // again.
        if (deallocating) {
            return;
        }
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void faceTowardPlayer() {
        // The check is skipped while the player is in the victory state or when the parent's ID is
        // 111.
        if (!ViewGameplay.player.isInVictoryState() && parent.ID != 111) {
            // Flip when the player is not on the side the tank is moving towards
            if (!((ViewGameplay.player.position.x > position.x && movingDirection == 1) || (ViewGameplay.player.position.x <= position.x && movingDirection == -1))) {
                // For example, a tank at x 500 moving right (1) with the player at x 400 matches
                // neither clause, so flip state 33 is requested; a player at 600 would not cause a
                // flip.
                requestState(33);
            }
        }
    }

    @Override
    public void handleDeath(Entity bullet) {
        // A rideable tank goes to ride state 26 instead of dying, and only the die path shakes the
        // camera.
        if (canPlayerRide) {
            requestState(26);
        } else {
            shakeCameraOnHit();
            requestState(25);
        }
    }
}
