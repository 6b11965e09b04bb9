/*
 * Builds and runs a swimming big-guy enemy that fires bazooka rounds, with health, speed, range
 * and loop counts drawn from per-placement map attributes or, when those are absent, from one
 * config shared by every instance. The constructor loads the config, resolves those values, builds
 * the Spine skeleton, collision box and animation names, and then fills a keyed state map,
 * entering key 1 (StateSwimPatrol) first. After that, each frame's update, each collision and each
 * animation callback is passed to whichever state is current. onAttackEvent turns the skeleton's
 * "shoot" bone and the enemy's rotation into a BazookaBullet.
 */
package com.taltavik.newgameproject.enemies.humanCommon.Swimming;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.enemybullets.BazookaBullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;
import com.taltavik.newgameproject.enemies.humanCommon.states.common.StateSwimAttack;
import com.taltavik.newgameproject.enemies.humanCommon.states.common.StateSwimDie;
import com.taltavik.newgameproject.enemies.humanCommon.states.common.StateSwimDieShock;
import com.taltavik.newgameproject.enemies.humanCommon.states.common.StateSwimHurt;
import com.taltavik.newgameproject.enemies.humanCommon.states.common.StateSwimPatrol;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieFire;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieKnockBack;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieSlow;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class EnemyBazookaGunRunBigGuySwimming extends Enemy {

    /**
     * Shared by all instances: loadConfig fills it once, applyConfigValues and initFromAttributes
     * read defaults from it, and _deallocateStatic releases it.
     */
    public static ConfigrationAttributes configAttributes;
    /**
     * True only while _deallocateClass is running, so a nested call back into it during the
     * superclass teardown returns at once and the teardown does not run twice.
     */
    public boolean isDeallocating = false;

    /**
     * Releases the shared config and nulls it, so the next constructor's loadConfig reads the file
     * again.
     */
    public static void _deallocateStatic(){
        if (configAttributes != null){
            configAttributes.release();
        }
        configAttributes = null;
    }

    /**
     * Only drops the reference; unlike _deallocateStatic it does not call release.
     */
    public static void _initStatic(){
        configAttributes = null;
    }

    /**
     * type 1 selects the cyborg skeleton in initAnimation, and any other value selects the regular
     * swimming skeleton.
     */
    public EnemyBazookaGunRunBigGuySwimming(EntityMapInfo entityMapInfo, int type){
        super(332, entityMapInfo);
        this.type = type;

        // Prepares the bazooka bullet pool before any attack event can reach BazookaBullet.spawn.
        Bullet.initBazookaBulletPool();

        // Must run before applyConfigValues, whose fallbacks read fields of configAttributes and
        // would throw on a null config.
        loadConfig();

        // Allocated here because initAnimation writes the knockback components into it.
        knockbackVelocity = new Point();
        // Has to come before initAnimation, which copies hitSpeed, fallSpeedScale and speedScale,
        // all of which are set here.
        applyConfigValues(entityMapInfo.attributes);
        initAnimation();
        loadSpriteConstants();

        isHuman = true;
        isShielded = true;
        initFromAttributes(configAttributes);
        initStates();

        dieState = 1;
        // Key 1 holds StateSwimPatrol; enter() is called only once the whole map has been built.
        currentState = (EnemyState) stateMap.get(1); // Patrol initially
        currentState.enter();
    }

    /**
     * Integer keys map to states: 1 patrol, 2 attack, 3 hurt, 6 swim death, and 12 to 15 the fire,
     * shock, knockback and slow deaths. spawnState, recoverState and deathState hold keys into
     * this map, so each must name a key that is put here.
     */
    private void initStates(){
        stateMap = new DictionaryKeyValue();
        stateMap.put(1, new StateSwimPatrol(this));
        stateMap.put(2, new StateSwimAttack(this));
        spawnState = 2;
        stateMap.put(3, new StateSwimHurt(this));
        stateMap.put(6, new StateSwimDie(this));
        stateMap.put(12, new StateDieFire(this));
        stateMap.put(14,new StateDieKnockBack(this));
        stateMap.put(13, new StateSwimDieShock(this));
        stateMap.put(15, new StateDieSlow(this));

        recoverState = 3;
        deathState = 6;
    }


    @Override
    public void _deallocateClass() {
        // Guards against re-entry, so the superclass teardown runs once per outer call.
        if (isDeallocating) {
            return;
        }
        isDeallocating = true;
        super._deallocateClass();
        isDeallocating = false;
    }

    /**
     * Loads at most once per class; later constructors reuse the same object until
     * _deallocateStatic clears it.
     */
    public static void loadConfig(){
        if (configAttributes != null) {
            return;
        }
        configAttributes = new ConfigrationAttributes("Configs/GameObjects/enemies/humanSwimming/bigGuy/EnemyChaserGunRunBigGuySwimming.csv");
    }

    /**
     * Each value is taken from the placement's attributes when that key is present, parsed from
     * its String form, and otherwise from the shared config default. A present but non-numeric
     * value throws NumberFormatException out of the constructor.
     */
    private void applyConfigValues(DictionaryKeyValue attributes){

        maxHP = currentHP = attributes.containsKey("HP") ? Float.parseFloat((String) attributes.get("HP"))
                : configAttributes.hp;
        damage = attributes.containsKey("damage") ? Float.parseFloat((String) attributes.get("damage"))
                : configAttributes.damage;
        movementSpeed = attributes.containsKey("speed") ? Float.parseFloat((String) attributes.get("speed"))
                : configAttributes.speed;
        gravity = attributes.containsKey("gravity") ? Float.parseFloat((String) attributes.get("gravity"))
                : configAttributes.gravity;
        maxVelocityY = attributes.containsKey("maxDownwardVelocity") ? Float.parseFloat((String) attributes.get("maxDownwardVelocity"))
                : configAttributes.maxDownwardVelocity;
        // The die velocity X and Y values go into hitSpeed and fallSpeedScale, and dieBlinkTime
        // goes into speedScale; initAnimation later turns them into the knockback vector and the
        // flicker timer.
        hitSpeed = attributes.containsKey("dieVelocityX") ? Float.parseFloat((String) attributes.get("dieVelocityX"))
                : configAttributes.dieVelocityX;
        fallSpeedScale = attributes.containsKey("dieVelocityY") ? Float.parseFloat((String) attributes.get("dieVelocityY"))
                : configAttributes.dieVelocityY;
        speedScale = attributes.containsKey("dieBlinkTime") ? Float.parseFloat((String) attributes.get("dieBlinkTime"))
                : configAttributes.dieBlinkTime;
        // The range is written as "min-max" text. For example, "200-400" splits into 200 and 400,
        // and this.range becomes one random float between them, drawn once for each instance.
        String range_temp = attributes.containsKey("rangeDistance") ? (String) attributes.get("rangeDistance")
                : configAttributes.gunBoss_rangeDistance;
        String[] range = Utility.splitString(range_temp, "-");
        this.range = PlatformService.randomFloatRange(Float.parseFloat(range[0]), Float.parseFloat(range[1]));
        // The loop counts use Integer.parseInt, so an override such as "2.5" throws where the
        // float fields would accept it.
        standloop = attributes.containsKey("standLoop") ? Integer.parseInt((String) attributes.get("standLoop"))
                : configAttributes.standLoop;
        attackloop = attributes.containsKey("attackLoop") ? Integer.parseInt((String) attributes.get("attackLoop"))
                : configAttributes.attackLoop;

    }

    private void initAnimation() {
        // The load call runs before the static skeleton data is read, so SkeletonAnimation gets
        // loaded data.
        if(type == 1){
            BitmapCacher.loadBigGuyCyborgSwim();
            animation = new SkeletonAnimation(this, BitmapCacher.bigGuyCyborgSwim);
        }else {
            BitmapCacher.loadBigGuySwim();
            animation = new SkeletonAnimation(this, BitmapCacher.bigGuySwim);
        }

        knockbackVelocity.x = hitSpeed;
        knockbackVelocity.y = fallSpeedScale;
        flickerTimer = new Timer(speedScale);
        // The collision box is built from the live skeleton and put on "enemyLayer".
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayerName("enemyLayer");

        cacheWeaponBone();

        initShootBone();
    }

    private void initShootBone(){
        // Spine's findBone returns null when no bone has that name, so the skeleton must contain a
        // "shoot" bone for onAttackEvent to work.
        headBone = animation.skeleton.skeleton.findBone("shoot");
    }

    @Override
    public void handleCollision(GameObject collidingEntity) {
        // How a collision is handled depends entirely on the current state.
        currentState.onCollide(collidingEntity);
    }

    @Override
    public void onAttackEvent() {
        float vX = headBone.getWorldX();
        float vY = headBone.getWorldY();
        float angle = rotation;
        float zOrder = 1;
        float rotation_temp = 0;
        // The sprite rotation is mirrored by facing. With rotation 30, facing -1 gives -30, and
        // any other facing gives -150.
        if(movingDirection == -1){
            rotation_temp = -rotation;
        }else {
            rotation_temp = rotation - 180;
        }

        //bullet velocity.
        float vel_x = movingDirection * Utility.cosDeg(angle);
        // The result is a unit direction. With rotation 30 and movingDirection 1, vel_x is 0.866
        // and vel_y is -0.5; with movingDirection -1, only vel_x flips to -0.866.
        float vel_y = -Utility.sinDeg(angle);

        // The bullet is set one draw-order step above the enemy. The owner is assigned before
        // spawn so the spawned bullet carries this enemy.
        bulletData.set(vX, vY, vel_x, vel_y,getScaleX(), getScaleY(), rotation_temp, damage, false, drawOrder + zOrder);
        bulletData.owner = this;
        BazookaBullet.spawn(bulletData);

    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point cameraOffset) {
        EnemyUtils.draw(this, polygonSpriteBatch, cameraOffset);

    }

    @Override
    public void updateEnemy() {
        // The state acts first, the animation then advances, and the bounds are refit last so the
        // box matches the pose drawn this frame.
        currentState.update();
        animation.advance();
        collision.updateBounds();
    }

    @Override
    public void resetGameObject() {
        super.resetGameObject();
    }

    /**
     * These fields select the animation used for each action, mixing the big-guy,
     * parachute-bazooka and swimming-bazooka tables.
     */
    public void loadSpriteConstants() {
        stunAnim = Constants.BIG_GUY.STUN;
        deathAnim2 = Constants.BIG_GUY.DEATH;
        knockbackAnim = Constants.BIG_GUY.KNOCKBACK;
        landAnim3 = Constants.BIG_GUY.LAND;
        hitAnimA = Constants.BIG_GUY.HIT;

        shootAnimA = Constants.BIG_GUY.SHOOT_A;
        shootAnimB = Constants.BIG_GUY.SHOOT_B;
        shootAnimC = Constants.BIG_GUY.SHOOT_C;

        standAnim = Constants.HUMAN_ON_PARACHUTE.BAZOOKA_STAND;
        attackAnim1 = Constants.HUMAN_ON_PARACHUTE.BAZOOKA_ATTACK_1;
        attackAnim2 = Constants.HUMAN_ON_PARACHUTE.BAZOOKA_ATTACK_2;
        attackAnim3 = Constants.HUMAN_ON_PARACHUTE.BAZOOKA_ATTACK_3;


        walkAnim2 = Constants.HUMAN_SWIMING.BAZOOKA_WALK;
        idleAnim = Constants.HUMAN_SWIMING.BAZOOKA_IDLE;
        fallAnim = Constants.HUMAN_SWIMING.BAZOOKA_FALL;
        spawnAnim = Constants.HUMAN_SWIMING.BAZOOKA_SPAWN;
        landAnim = Constants.HUMAN_SWIMING.BAZOOKA_LAND;
        stunAnim = Constants.HUMAN_SWIMING.STUN;
    }

    @Override
    public void onCustomAnimEvent(int trackIndex, float time, String event) {
        // Animation events and completions are routed to the current state, which decides
        // transitions such as ending an attack.
        currentState.onAnimationEvent(trackIndex, time, event);
    }

    @Override
    public void onAnimStateComplete(int trackIndex) {
        currentState.onAnimationComplete(trackIndex);
    }
}
