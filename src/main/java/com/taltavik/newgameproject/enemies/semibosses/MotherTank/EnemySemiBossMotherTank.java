/*
 * A semi-boss tank enemy that loads a shared CSV config and a Spine skeleton, reads per-map
 * attributes with config fallbacks, and delegates its behaviour to state objects keyed by integer
 * id. Each frame updateEnemy() applies vertical movement, then the current state's update, then
 * advances the animation and refreshes the collision bounds. Animation callbacks and collisions go
 * to currentState, and requestState() swaps states by calling exit() on the old one and enter() on
 * the new one. In a boss scene the tank stays immune until a cinematic "fight" event clears that
 * and requests state 1.
 */
package com.taltavik.newgameproject.enemies.semibosses.MotherTank;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.enemybullets.GrenadeBullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.State;
import com.taltavik.newgameproject.screens.ScreenBossFight;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

public class EnemySemiBossMotherTank extends Enemy {

    /**
     * Shared by all instances; loadConfig() loads it only while it is null, and
     * _deallocateStatic() releases it.
     */
    public static ConfigrationAttributes config;

    /**
     * Set by requestState() to the state being left.
     */
    public State previousState;
    public State currentState;
    /**
     * Keys 1, 2, 3, 5, 6 and 7 hold the stand, shoot, dash, spawn, dead and enter-screen states;
     * nothing is registered under 4.
     */
    public DictionaryKeyValue states;
    public CollisionPoly groundPoly;
    public Timer restTimer;
    public float machineAttackDamage;
    public float dashAttackDamage;
    /**
     * Pieces of the shootMovingDistance attribute, split on '-'.
     */
    public String[] shootMovingDistances;
    public int attackLoopCount;
    public float grenadeGravity;
    public float grenadeSpeed;
    public int grenadePathType;
    public Bone muzzleBone;

    public Bone explosionBone, bodyBone, turretBone, cannonBone;

    /**
     * Names of map decorations that onCreatedAllObjects() resolves into the two cinematics, and
     * only when isMoving is true.
     */
    public String introCinematicNode, freezeCinematicNode;
    public Cinematic introCinematic, freezeCinematic;
    /**
     * X position where the entering tank stops for its intro; a value of 0 counts as unset, and
     * onAwake() replaces it with the view centre.
     */
    public float walkTargetPosition;

    /**
     * Re-entrancy guard: each state's deallocateState() calls back into _deallocateClass(), and
     * this flag makes those nested calls return.
     */
    public boolean deallocating = false;

    public EnemySemiBossMotherTank(EntityMapInfo entityMapInfo) {

        super(84, entityMapInfo);
        BitmapCacher.loadMotherTankBoss();
        SoundManager.loadMachineGunSounds();
        animation = new SkeletonAnimation(this, BitmapCacher.motherTankBoss);
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayerName("enemyLayer");
        // loadConfig() has to run before loadAttributes(), because every default there is read
        // from config.
        loadConfig();
        loadAttributes(entityMapInfo.attributes);
        initStates();
        // Starts in the enter-screen state, but that state's enter() is not called here; onAwake()
        // calls it.
        currentState = (State) states.get(7);
        knockbackVelocity = new Point(0, 0);
        faceTowardPlayer();
        initBones();
        initFromAttributes(config);
        isAcidBody = true;
        targetAngle = 180 + 6;
        Bullet.initGrenadeBulletPool();
        Bullet.initRifleBulletPool();

    }

    /**
     * Looks up the named skeleton bones once; initExplosionRotation() then takes the starting aim
     * angle from explosionBone2.
     */
    private void initBones() {
        bodyBone = animation.skeleton.skeleton.findBone("bone46");
        explosionBone = animation.skeleton.skeleton.findBone("explosionBone2");
        turretBone = animation.skeleton.skeleton.findBone("bone48");
        cannonBone = animation.skeleton.skeleton.findBone("bone7");
        muzzleBone = animation.skeleton.skeleton.findBone("muzzle");
        initExplosionRotation();
    }

    /**
     * Initializes the states of the tank boss.
     */
    private void initStates() {
        states = new DictionaryKeyValue<>();
        states.put(1, new StandState(1, this));
        states.put(2, new ShootState(2, this));
        states.put(3, new DashState(3, this));
        states.put(5, new SpawnState(5, this));
        states.put(6, new DeadState(6, this));
        states.put(7, new EnterInScreenState(7, this));
    }

    /**
     * Loads attributes from the provided attributes map.
     *
     * @param attributes The attributes map.
     */
    private void loadAttributes(DictionaryKeyValue attributes) {
        float dieBlinkTime;
        float shootDelay;

        // Each value is the map attribute string if present, or otherwise the config value turned
        // into a string, and is then parsed; a string that is not a number makes parseFloat throw.
        currentHP = maxHP = Float.parseFloat((String) attributes.getOrDefault("HP", "" + config.hp));
        damage = Float.parseFloat((String) attributes.getOrDefault("acidicBodyDamage", "" + config.acidicBodyDamage));
        bulletData.damage = Float.parseFloat((String) attributes.getOrDefault("bulletDamage", "" + config.bulletDamage));
        movementSpeed = Float.parseFloat((String) attributes.getOrDefault("speed", "" + config.speed));
        gravity = Float.parseFloat((String) attributes.getOrDefault("gravity", "" + config.gravity));
        maxVelocityY = Float.parseFloat((String) attributes.getOrDefault("maxDownwardVelocity", "" + config.maxDownwardVelocity));
        range = Float.parseFloat((String) attributes.getOrDefault("range", "" + config.range));
        hitSpeed = Float.parseFloat((String) attributes.getOrDefault("dieVelocityX", "" + config.dieVelocityX));
        fallSpeedScale = Float.parseFloat((String) attributes.getOrDefault("dieVelocityY", "" + config.dieVelocityY));
        // The die-blink value sets both the flicker timer length and speedScale.
        dieBlinkTime = speedScale = Float.parseFloat((String) attributes.getOrDefault("dieBlinkTime", "" + config.dieBlinkTime));
        flickerTimer = new Timer(dieBlinkTime);
        shootDelay = Float.parseFloat((String) attributes.getOrDefault("restTimer", "" + config.gunBoss_restTimer));
        restTimer = new Timer(shootDelay);
        shootMovingDistances = Utility.splitString((String) attributes.getOrDefault("shootMovingDistance", (String) config.attributes.get("shootMovingDistance")), "-");
        attackLoopCount = Integer.parseInt((String) (attributes.getOrDefault("thowBotsAttackLoop", (String) config.attributes.get("thowBotsAttackLoop"))));
        machineAttackDamage = getMapFloat("machineAttackDamage");
        dashAttackDamage = getMapFloat("dashAttackDamage");
        grenadeGravity = attributes.containsKey("grenadeGravity") ? Float.parseFloat((String) attributes.get("grenadeGravity")) : config.grenadeGravity;
        grenadeSpeed = attributes.containsKey("grenadeSpeed") ? Float.parseFloat((String) attributes.get("grenadeSpeed")) : config.grenadeSpeed;
        String type = attributes.containsKey("grenadePathType") ? (String) attributes.get("grenadePathType") : config.grenadePathType;
        // Only the exact string "low" picks the direct grenade path; any other value, including a
        // different case, picks the arc path.
        if (type.equals("low")) {
            grenadePathType = GrenadeBullet.angleModeDirect;
        } else {
            grenadePathType = GrenadeBullet.angleModeArc;
        }
        // When isBossScene is true, the two cinematic node names are read here and resolved later
        // in onCreatedAllObjects().
        isMoving = Boolean.parseBoolean(getMapString("isBossScene"));
        if (isMoving) {
            introCinematicNode = getMapString("cinematicNode1");
            freezeCinematicNode = getMapString("cinematicNode3");
        }
        walkTargetPosition = getMapFloat("walkTargetX");
    }

    /**
     * Falls back to the config value stored under the same key when the map lacks it.
     */
    private String getMapString(String keyName) {
        return entityMapInfo.attributes.getOrDefault(keyName, (String) config.attributes.get(keyName));
    }

    /**
     * Uses the explosion bone as aim bone and sets the current angle from its rotation.
     */
    private void initExplosionRotation() {
        aimBone = animation.skeleton.skeleton.findBone("explosionBone2");
        currentAngle = Utility.normalizeAngle(-aimBone.getWorldRotationX());
    }

    /**
     * Releases the shared config so the next instance loads it again; _initStatic() only clears
     * the reference.
     */
    public static void _deallocateStatic() {
        if (config != null) {
            config.release();
        }
        config = null;
    }

    public static void _initStatic() {
        config = null;
    }

    @Override
    public void removeIfOffScreen() {

    }

    @Override
    public void handleCollision(GameObject other) {
        currentState.onCollide(other);
    }

    @Override
    public void applyDamage(Entity fromWhom, float damage) {
        // While immune, no HP is lost, and bullets are sent external event 12 instead.
        if (isImmune) {
            if (fromWhom.isBullet) {
                fromWhom.onExternalEvent(12, this);
            }
            return;
        }

        // The multiplier scales each hit: 10 damage at multiplier 1.5 removes 15, so HP falls from
        // 100 to 85.
        currentHP -= damage * damageTakenMultiplier;

        // HP that ends at exactly 0 counts as lethal, not as a hit reaction.
        if (currentHP > 0) {
            playHitReaction(fromWhom);
        } else if (currentState != states.get(6)) {
            // Lethal damage switches to DeadState once. Further hits while dead do not enter it
            // again.
            requestState(6);
        }
    }

    @Override
    public void onAnimStateComplete(int animationId) {
        currentState.onAnimationComplete(animationId);
    }

    @Override
    public void onCustomAnimEvent(int i, float time, String s) {
        currentState.onAnimationEvent(i, time, s);
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        EnemyUtils.draw(enemy, polygonSpriteBatch, point);
    }

    @Override
    public void updateEnemy() {
        // Looks up the ground polygon once, on the first grounded frame, at a point offset by half
        // the collision height from the tank's position, skipping polygons flagged to ignore
        // enemies.
        if (groundPoly == null && isOnGround) {
            groundPoly = PolygonMap.getInstance().getPolygonAtMasked(position.x, position.y + collision.getHeight() / 2, CollisionPoly.FLAG_IGNORE_ENEMY);
        }
        updateTintFlash();
        EnemyUtils.updateVerticalMovement(this);
        // The state updates after vertical movement and before the animation advances, so any
        // time-scale or animation change it makes applies to this frame's step.
        currentState.update();
        animation.advance();
        collision.updateBounds();
    }

    /**
     * Loads the configuration file for the tank boss.
     */
    public void loadConfig() {
        if (config != null) {
            return;
        }

        config = new ConfigrationAttributes("Configs/GameObjects/enemies/semiBosses/MotherTankBoss.csv");
    }

    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;
        // Teardown order is the current and previous states, then every registered state, then
        // owned resources, with the superclass last; each state's own teardown calls back here and
        // is stopped by the deallocating flag.
        if (currentState != null) {
            currentState.deallocateState();
        }
        currentState = null;
        if (previousState != null) {
            previousState.deallocateState();
        }
        previousState = null;
        if (states != null) {
            // Keys whose value is null are skipped.
            Iterator iterator = states.keyIterator();
            while (iterator.moveNext()) {
                if (states.get((Integer) iterator.getCurrent()) != null) {
                    ((State) states.get((Integer) iterator.getCurrent())).deallocateState();
                }
            }
            states.clear();
        }
        states = null;
        if (groundPoly != null) {
            groundPoly.dispose();
        }
        groundPoly = null;
        explosionBone = null;
        bodyBone = null;
        turretBone = null;
        cannonBone = null;
        muzzleBone = null;
        if (restTimer != null) {
            restTimer.dispose();
        }
        restTimer = null;
        if (introCinematic != null) {
            introCinematic._deallocateClass();
        }
        introCinematic = null;
        if (freezeCinematic != null) {
            freezeCinematic._deallocateClass();
        }
        freezeCinematic = null;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    @Override
    public void onAwake() {
        ((State) states.get(7)).enter();
        if (walkTargetPosition == 0)
            walkTargetPosition = CameraController.getViewCenterX();
    }

    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String eventName, float delay) {

    }

    @Override
    public void onCinematicEvent(String eventName, String[] eventArgs, Cinematic cinematic) {
        // "freeze" passes the freeze cinematic to the boss screen; "fight" starts the fight for
        // the player, moves to state 1 and lifts the immunity set in onCreatedAllObjects().
        if (eventName.equals("freeze")) {
            ScreenBossFight.startBossCinematic(freezeCinematic, this);
        } else if (eventName.equals("fight")) {
            ViewGameplay.player.onBossFightStart();
            requestState(1);
            isImmune = false;
        }
    }

    @Override
    public void onCreatedAllObjects() {
        // Runs once all map objects exist, so the named cinematic decorations can be found; the
        // tank stays immune until the "fight" event.
        if (isMoving) {
            introCinematic = ((Cinematic) PolygonMap.decorationsByName.get(introCinematicNode));
            freezeCinematic = ((Cinematic) PolygonMap.decorationsByName.get(freezeCinematicNode));
            isImmune = true;
        }
    }

    /**
     * Fetches a float value from the map attributes.
     *
     * @param key The key for the attribute.
     * @return The float value.
     */
    public float getMapFloat(String key) {
        // Uses the same fallback as getMapString(), and parseFloat throws if the key is absent
        // from both sources or its value is not a number.
        return Float.parseFloat(entityMapInfo.attributes.getOrDefault(key, (String) config.attributes.get(key)));
    }

    @Override
    public void requestState(int stateId) {
        // There is no same-state check: requesting the current id runs exit() and then enter() on
        // the same object, and previousState ends up equal to currentState.
        previousState = currentState;
        previousState.exit();

        currentState = (State) states.get(stateId);
        currentState.enter();
    }
}
