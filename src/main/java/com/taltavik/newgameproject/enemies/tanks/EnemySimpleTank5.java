/*
 * Builds and runs a tank enemy with three weapons: homing chaser shots, grenades and a twin
 * machine gun. All three share one bulletData object, which each fire method reconfigures before
 * it spawns. Stats come from a CSV config shared by the class, and the map entity's attributes can
 * override them; the constructor then loads the skeleton, looks up the muzzle bones, fills the
 * state map and enters the first state. Every frame, collision and animation event goes to the
 * current state, and onAttackEvent picks the weapon from the current animation and state.
 */
package com.taltavik.newgameproject.enemies.tanks;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.enemybullets.ChaserBullet;
import com.taltavik.newgameproject.bullets.enemybullets.GrenadeBullet;
import com.taltavik.newgameproject.bullets.enemybullets.MachineGunBullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;
import com.taltavik.newgameproject.enemies.humanCommon.states.tankStates.StateChasePlayer;
import com.taltavik.newgameproject.enemies.humanCommon.states.tankStates.StateFlip;
import com.taltavik.newgameproject.enemies.humanCommon.states.tankStates.StateShootAirTarget;
import com.taltavik.newgameproject.enemies.humanCommon.states.tankStates.StateShootBullet;
import com.taltavik.newgameproject.enemies.humanCommon.states.tankStates.StateShootChaser;
import com.taltavik.newgameproject.enemies.humanCommon.states.tankStates.StateShootGrenade;
import com.taltavik.newgameproject.enemies.humanCommon.states.tankStates.StateTankDie;
import com.taltavik.newgameproject.enemies.humanCommon.states.tankStates.StateTankStand;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;

public class EnemySimpleTank5 extends Enemy {

    public static ConfigrationAttributes config;
    /**
     * Kept apart from bulletData.speed because the chaser and the machine gun overwrite that
     * shared speed; fireGrenade copies this value back before each grenade.
     */
    public float grenadeSpeed;
    public boolean deallocating = false;
    public Bone muzzle4Bone;
    public Bone muzzleBone;
    /**
     * Horizontal slack, in world units, that faceTowardPlayer allows behind the tank before it
     * flips.
     */
    public int aimTolerance = 80;

    public EnemySimpleTank5(EntityMapInfo e, int type) {
        super(23, e);
        // The config is applied first, so speedScale and movementSpeed are set before the timer
        // and the velocity below use them.
        initConfig();
        applyConfig(e.attributes);

        this.idleAnim = Constants.SMALL_TANK.TANK_5_IDLE;
        this.walkAnim2 = Constants.SMALL_TANK.TANK_5_WALK_2;
        this.fallAnim = Constants.SMALL_TANK.TANK_5_FALL;
        this.spawnAnim = Constants.SMALL_TANK.TANK_5_SPAWN;
        this.landAnim = Constants.SMALL_TANK.TANK_5_LAND;
        this.runAnim = Constants.SMALL_TANK.TANK_5_RUN;

        BitmapCacher.loadTank5();
        animation = new SkeletonAnimation(this, BitmapCacher.tank5);
        // Dev builds use an axis-aligned box; other builds collide against the Spine skeleton.
        if (Game.isDevBuild) {
            collision = new CollisionAABB(this);

        } else {
            collision = new CollisionSpine(animation.skeleton.skeleton);
        }
        collision.setLayerName("enemyLayer");
        this.type = type;
        flickerTimer = new Timer(speedScale);
        knockbackVelocity = new Point();


        // The bone lookups need the skeleton created above. headBone and muzzle4Bone feed the
        // machine gun, and muzzleBone feeds the chaser and the grenade.
        cacheWeaponBone();
        initAttackBones();
        initFromAttributes(config);
        initBones();

        //noinspection unchecked
        stateMap = new DictionaryKeyValue();
        initStates(type);
        // Candidate states for spawning: spawn 22, attack 31 and idle 315, all of which initStates
        // assigned just above.
        Integer[] initStates = new Integer[]{spawnState, attackState, idleState};
        spawnStatePool = new NumberPool<>(initStates);
        // Every instance starts moving at movementSpeed, whatever its type.
        velocity.x = movementSpeed;
        forceMultiplier = -1;

        // All three projectile pools are prepared because onAttackEvent can fire any of these
        // bullet kinds.
        Bullet.initChaserBulletPool();
        Bullet.initGrenadeBulletPool();
        Bullet.initMachineGunBulletPool();
    }

    private void initStates(int type) {
        // dieState holds the id of the first state entered: 10 (stand) when type is 1, otherwise
        // 23 (chase player).
        dieState = type == 1 ? 10 : 23;
        spawnState = 22;
        attackState = 31;
        idleState = 315;
        this.stunAnim = Constants.SMALL_TANK.STUN;
        stateMap.put(10, new StateTankStand(this));
        stateMap.put(31, new StateShootChaser(this));
        stateMap.put(315, new StateShootGrenade(this));
        stateMap.put(32, new StateShootAirTarget(this));
        stateMap.put(23, new StateChasePlayer(this));
        stateMap.put(22, new StateShootBullet(this));
        stateMap.put(25, new StateTankDie(this));
        stateMap.put(33, new StateFlip(this));
        currentState = (EnemyState) stateMap.get(dieState);
        currentState.enter();
    }

    public static void initConfig() {
        if (config != null) {
            return;
        }
        config = new ConfigrationAttributes("Configs/GameObjects/enemies/tanks/simpleTanks/EnemySimpleTank_5.csv");
    }

    /**
     * Each stat takes the entity attribute when the key is present and otherwise the config value.
     * For example, speed "4" sets movementSpeed to 4, and a missing speed uses config.speed. A
     * non-numeric value makes the parse throw NumberFormatException.
     */
    private void applyConfig(DictionaryKeyValue<String, String> a) {
        maxHP = a.containsKey("HP") ? Float.parseFloat(a.get("HP")) : config.hp;
        currentHP = maxHP;
        damage = Float.parseFloat(a.getOrDefault("acidicBodyDamage", config.acidicBodyDamage + ""));
        bulletData.damage = Float.parseFloat(a.getOrDefault("bulletDamage", config.bulletDamage + ""));
        movementSpeed = a.containsKey("speed") ? Float.parseFloat(a.get("speed")) : config.speed;
        gravity = a.containsKey("gravity") ? Float.parseFloat(a.get("gravity")) : config.gravity;
        maxVelocityY = a.containsKey("maxDownwardVelocity") ? Float.parseFloat(a.get("maxDownwardVelocity")) : config.maxDownwardVelocity;
        range = a.containsKey("range") ? Float.parseFloat(a.get("range")) : config.range;
        hitSpeed = a.containsKey("dieVelocityX") ? Float.parseFloat(a.get("dieVelocityX")) : config.dieVelocityX;
        fallSpeedScale = a.containsKey("dieVelocityY") ? Float.parseFloat(a.get("dieVelocityY")) : config.dieVelocityY;
        speedScale = a.containsKey("dieBlinkTime") ? Float.parseFloat(a.get("dieBlinkTime")) : config.dieBlinkTime;


        //Grenade Properties
        bulletData.gravity = entityMapInfo.attributes.containsKey("grenadeGravity") ? Float.parseFloat(entityMapInfo.attributes.get("grenadeGravity")) : config.grenadeGravity;
        grenadeSpeed = entityMapInfo.attributes.containsKey("grenadeSpeed") ? Float.parseFloat(entityMapInfo.attributes.get("grenadeSpeed")) : config.grenadeSpeed;
        String gerandePathType = entityMapInfo.attributes.getOrDefault("grenadePathType", config.grenadePathType);
        // Only the exact string "low" selects the direct path; any other value gives an arc.
        if (gerandePathType.equals("low")) {
            bulletData.angleMode = GrenadeBullet.angleModeDirect;
        } else {
            bulletData.angleMode = GrenadeBullet.angleModeArc;
        }

        //Bullet Properties
        bulletData.owner = this;
        attackloop = a.containsKey("attackLoop") ? Integer.parseInt(a.get("attackLoop")) : config.attackLoop;
    }


    private void initAttackBones() {
        headBone = animation.skeleton.skeleton.findBone("muzzle2");
        muzzle4Bone = animation.skeleton.skeleton.findBone("muzzle4");
    }

    private void initBones() {
        muzzleBone = animation.skeleton.skeleton.findBone("muzzle");
        spawnBone = animation.skeleton.skeleton.findBone("playerIn");
    }



    /**
     * The direction is the unit vector of the muzzle's world rotation. At 30 degrees, vX is about
     * 0.866, vY is 0.5, and the rotation passed is 180 - 30 = 150. A fixed 5 goes where
     * fireGrenade passes bulletData.damage; the spawned bullet's movementSpeed is then set to 3.
     */
    private void fireChaser() {
        float x = muzzleBone.getWorldX();
        float y = muzzleBone.getWorldY();
        float degree = muzzleBone.getWorldRotationX() ;
        float vX = Utility.cosDeg(degree);
        float vY = Utility.sinDeg(degree);
        bulletData.bulletState = Constants.BulletState.TANK_5_CHASER;
        // This resets the impact effect that fireMachineGun leaves in the shared bulletData.
        bulletData.impactVFX = 0;
        bulletData.set(x, y, vX, vY, getScaleX(), getScaleY(), 180 - degree, 5, false, this.drawOrder + 1);
        bulletData.speed = 2;
        bulletData.owner = this;
        ChaserBullet bullet = ChaserBullet.spawn(bulletData);
        bullet.movementSpeed = 3;
    }

    public static void _deallocateStatic() {
        // Releases the shared config and nulls it so the next initConfig reloads the CSV.
        if (config != null) {
            config.release();
        }
        config = null;
    }

    public static void _initStatic() {
        config = null;
    }

    @Override
    public void handleCollision(GameObject obj) {
        currentState.onCollide(obj);
    }

    @Override
    public void onAttackEvent() {
        // The falling animation fires the machine gun, and because it is checked first it wins
        // over any state. State 315 (StateShootGrenade) throws a grenade, and anything else fires
        // a chaser.
        if (animation.animationId == fallAnim) {
            fireMachineGun();
        } else if (currentState.stateId == 315) {
            fireGrenade();
        } else {
            fireChaser();

        }
    }


    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        EnemyUtils.draw(this, polygonSpriteBatch, cameraPoint);
    }

    @Override
    public void updateEnemy() {
        updateTintFlash();
        this.animation.skeleton.skeleton.setFlipX(this.facingDirection == 1);
        currentState.update();
        this.animation.advance();
        collision.updateBounds();
    }

    public final void fireGrenade() {
        //GRENADE
        bulletData.bulletState = Constants.BulletState.TANK_5_GRENADE;
        // This resets impactVFX, and the later line resets speed, both of which the machine gun or
        // the chaser may have left in the shared bulletData.
        bulletData.impactVFX = 0;
        bulletData.set(muzzleBone.getWorldX(), muzzleBone.getWorldY(), 0, 0, getScaleX(), getScaleY(), 0, bulletData.damage, false, drawOrder + 1);
        // The target is a snapshot of the player's position at the moment of firing.
        bulletData.targetX = ViewGameplay.player.position.x;
        bulletData.targetY = ViewGameplay.player.position.y;
        bulletData.speed = grenadeSpeed;
        bulletData.owner = this;
        GrenadeBullet.spawn(bulletData);
    }

    public final void fireMachineGun() {
        float x = headBone.getWorldX();
        float y = headBone.getWorldY();
        float x2 = muzzle4Bone.getWorldX();
        float y2 = muzzle4Bone.getWorldY();
        // Rotation is 180 when facing 1 and 0 otherwise, and the x velocity passed below is
        // facingDirection itself.
        float rotation = facingDirection == 1 ? 180 : 0;
        bulletData.bulletState = Constants.BulletState.TANK_5_MACHINE_GUN;
        bulletData.impactVFX = AdditiveVFX.T5_MG_IMPACT_6;
        bulletData.speed = 0;
        bulletData.burstCount = 2;
        // Machine-gun shots use this.damage, which applyConfig reads from acidicBodyDamage, not
        // bulletData.damage.
        bulletData.set(x, y, facingDirection, 0, getScaleX(), getScaleY(), rotation, this.damage, false, this.drawOrder + 1);
        // create is called after each set because the second set overwrites the position with
        // muzzle4's; both shots share burstCount 2 and speed 0.
        MachineGunBullet.create(this.bulletData);
        bulletData.set(x2, y2, facingDirection, 0, getScaleX(), getScaleY(), rotation, this.damage, false, this.drawOrder + 1);
        MachineGunBullet.create(this.bulletData);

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
        // The cached bone references are dropped before the inherited teardown runs.
        muzzle4Bone = null;
        muzzleBone = null;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void faceTowardPlayer() {

        // The check is skipped while the player is in the victory state or when the parent's ID is
        // 111.
        if (!ViewGameplay.player.isInVictoryState() && parent.ID != 111) {
            // Flip when the player is beyond the tolerance behind the moving direction
            if (!((ViewGameplay.player.position.x > position.x - aimTolerance && movingDirection == 1) || (ViewGameplay.player.position.x <= position.x + aimTolerance && movingDirection == -1))) {
                // For example, a tank at x 500 moving right with the player at 450 keeps its
                // heading, since 450 > 420. A player at 400 is past the 80 slack, so flip state 33
                // is requested.
                requestState(33);
            }
        }
    }

    @Override
    public void handleDeath(Entity bullet) {
        // Death always shakes the camera and requests die state 25, since this tank registers no
        // ride state.
        shakeCameraOnHit();
        requestState(25);
    }
}
