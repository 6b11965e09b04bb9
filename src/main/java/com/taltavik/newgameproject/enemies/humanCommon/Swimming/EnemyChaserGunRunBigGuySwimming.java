/*
 * Builds and runs a patrolling swimming big-guy enemy that fires chaser rounds instead of bazooka
 * ones, using the chaser animation set and also resolving a jump speed. The constructor loads a
 * class-wide config, takes stats from placement attributes with config fallbacks, sets up the
 * skeleton and collision box, and registers states under integer keys before entering key 1
 * (StateSwimPatrol). Frame updates, collisions and animation callbacks are all forwarded to the
 * current state, and onAttackEvent converts the "shoot" bone and the rotation into a ChaserBullet.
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
import com.taltavik.newgameproject.bullets.enemybullets.ChaserBullet;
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

public class EnemyChaserGunRunBigGuySwimming extends Enemy {

    /**
     * Shared by every instance: loadConfig creates it once, applyConfigValues and
     * initFromAttributes take defaults from it, and _deallocateStatic releases it.
     */
    public static ConfigrationAttributes configAttributes;
    /**
     * Guards _deallocateClass against re-entry while the superclass teardown is running.
     */
    public boolean isDeallocating = false;

    /**
     * Releases the shared config and nulls it, so a later loadConfig reloads the csv.
     */
    public static void _deallocateStatic(){
        if (configAttributes != null){
            configAttributes.release();
        }
        configAttributes = null;
    }

    /**
     * Drops the reference without releasing it.
     */
    public static void _initStatic(){
        configAttributes = null;
    }

    /**
     * type 1 loads the cyborg skeleton, and other values load the regular swimming skeleton.
     */
    public EnemyChaserGunRunBigGuySwimming(EntityMapInfo entityMapInfo, int type){
        super(329, entityMapInfo);
        this.type = type;

        // Readies the chaser bullet pool that ChaserBullet.spawn draws from.
        Bullet.initChaserBulletPool();

        // Must precede applyConfigValues, whose fallbacks read the config's fields.
        loadConfig();

        // initAnimation writes the knockback components into this point, so it has to exist first.
        knockbackVelocity = new Point();
        // Sets hitSpeed, fallSpeedScale and speedScale, which initAnimation then copies, so the
        // order of these two calls matters.
        applyConfigValues(entityMapInfo.attributes);
        initAnimation();
        loadSpriteConstants();

        isHuman = true;
        isShielded = true;
        initFromAttributes(configAttributes);

        initStates();
        dieState = 1;
        // Key 1 is StateSwimPatrol; it is entered only after every state is registered.
        currentState = (EnemyState) stateMap.get(1); // Patrol initially
        currentState.enter();
    }

    /**
     * Keys: 1 patrol, 2 attack, 3 hurt, 6 swim death, and 12 to 15 the fire, shock, knockback and
     * slow deaths. The keys stored in spawnState, recoverState and deathState must be among these.
     */
    private void initStates(){
        stateMap = new DictionaryKeyValue();
        stateMap.put(1, new StateSwimPatrol(this));
        stateMap.put(2, new StateSwimAttack(this));
        stateMap.put(6, new StateSwimDie(this));
        stateMap.put(12, new StateDieFire(this));
        stateMap.put(14,new StateDieKnockBack(this));
        stateMap.put(13, new StateSwimDieShock(this));
        stateMap.put(15, new StateDieSlow(this));

        spawnState = 2;

        stateMap.put(3, new StateSwimHurt(this));
        recoverState = 3;
        deathState = 6;
    }


    @Override
    public void _deallocateClass() {
        if (isDeallocating) {
            return;
        }
        isDeallocating = true;
        super._deallocateClass();
        isDeallocating = false;
    }

    /**
     * No-op when the config is already loaded, so the csv is parsed once per class lifetime.
     */
    public static void loadConfig(){
        if (configAttributes != null) {
            return;
        }
        configAttributes = new ConfigrationAttributes("Configs/GameObjects/enemies/humanSwimming/bigGuy/EnemyChaserGunRunBigGuySwimming.csv");
    }

    /**
     * Each stat comes from a placement attribute when present, parsed from a String, and otherwise
     * from the shared config. A non-numeric override throws NumberFormatException out of the
     * constructor.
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
        hitSpeed = attributes.containsKey("dieVelocityX") ? Float.parseFloat((String) attributes.get("dieVelocityX"))
                : configAttributes.dieVelocityX;
        fallSpeedScale = attributes.containsKey("dieVelocityY") ? Float.parseFloat((String) attributes.get("dieVelocityY"))
                : configAttributes.dieVelocityY;
        speedScale = attributes.containsKey("dieBlinkTime") ? Float.parseFloat((String) attributes.get("dieBlinkTime"))
                : configAttributes.dieBlinkTime;
        // Parses "min-max" text and draws one random range for this instance; for example,
        // "250-350" gives this.range somewhere from 250 to 350.
        String range_temp = attributes.containsKey("rangeDistance") ? (String) attributes.get("rangeDistance")
                : configAttributes.gunBoss_rangeDistance;
        String[] range = Utility.splitString(range_temp, "-");
        this.range = PlatformService.randomFloatRange(Float.parseFloat(range[0]), Float.parseFloat(range[1]));
        // Both loop counts and jumpSpeedX use Integer.parseInt, so an override such as "300.5"
        // throws.
        standloop = attributes.containsKey("standLoop") ? Integer.parseInt((String) attributes.get("standLoop"))
                : configAttributes.standLoop;
        attackloop = attributes.containsKey("attackLoop") ? Integer.parseInt((String) attributes.get("attackLoop"))
                : configAttributes.attackLoop;
        // jumpSpeedX is set only in this variant; the states read it.
        jumpSpeedX = attributes.containsKey("jumpSpeed") ? Integer.parseInt((String) attributes.get("jumpSpeed"))
                : configAttributes.jumpSpeed;

    }

    private void initAnimation() {
        // The cache is loaded first so the static skeleton data is ready for SkeletonAnimation.
        if(type == 1){
            BitmapCacher.loadBigGuyCyborgSwim();
            animation = new SkeletonAnimation(this, BitmapCacher.bigGuyCyborgSwim);
        }else {
            BitmapCacher.loadBigGuySwim();
            animation = new SkeletonAnimation(this, BitmapCacher.bigGuySwim);
        }

        // The die velocities become the knockback vector, and dieBlinkTime (held in speedScale)
        // becomes the flicker timer's length.
        knockbackVelocity.x = hitSpeed;
        knockbackVelocity.y = fallSpeedScale;
        flickerTimer = new Timer(speedScale);
        // The collision box is bound to the skeleton and tagged "enemyLayer".
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayerName("enemyLayer");

        cacheWeaponBone();

        initShootBone();
    }

    private void initShootBone(){
        // Spine's findBone returns null if the skeleton has no "shoot" bone, and onAttackEvent
        // depends on it.
        headBone = animation.skeleton.skeleton.findBone("shoot");
    }

    @Override
    public void handleCollision(GameObject collidingEntity) {
        // The active state handles the contact.
        currentState.onCollide(collidingEntity);
    }

    @Override
    public void onAttackEvent() {
        float vX = headBone.getWorldX();
        float vY = headBone.getWorldY();
        float angle = rotation;
        float zOrder = 1;
        float rotation_temp = 0;
        // Mirrors the sprite angle by facing: rotation 10 gives -10 when facing -1, and -170
        // otherwise.
        if(movingDirection == -1){
            rotation_temp = -rotation;
        }else {
            rotation_temp = rotation - 180;
        }

        //bullet velocity.
        float vel_x = movingDirection * Utility.cosDeg(angle);
        // This is a unit direction from the rotation. For example, rotation 0 with movingDirection
        // 1 gives (1, 0), and rotation 90 gives (0, -1) with either facing.
        float vel_y = -Utility.sinDeg(angle);

        // The spawn position is the shoot bone's world point, drawn one step above the enemy.
        // owner is set before spawn so the chaser bullet knows which enemy fired it.
        bulletData.set(vX, vY, vel_x, vel_y,getScaleX(), getScaleY(), rotation_temp, damage, false, drawOrder + zOrder);
        bulletData.owner = this;
        ChaserBullet.spawn(bulletData);

    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point cameraOffset) {
        EnemyUtils.draw(this, polygonSpriteBatch, cameraOffset);

    }

    @Override
    public void updateEnemy() {
        // The state logic runs before the animation advances, and the collision bounds are refit
        // last so they match this frame's pose.
        currentState.update();
        animation.advance();
        collision.updateBounds();
    }

    @Override
    public void resetGameObject() {
        super.resetGameObject();
    }

    /**
     * Picks the animation for each action from the big-guy table and from the chaser entries of
     * the parachute and swimming tables.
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

        standAnim = Constants.HUMAN_ON_PARACHUTE.CHASER_STAND;
        attackAnim1 = Constants.HUMAN_ON_PARACHUTE.CHASER_ATTACK_1;
        attackAnim2 = Constants.HUMAN_ON_PARACHUTE.CHASER_ATTACK_2;
        attackAnim3 = Constants.HUMAN_ON_PARACHUTE.CHASER_ATTACK_3;


        walkAnim2 = Constants.HUMAN_SWIMING.CHASER_WALK;
        idleAnim = Constants.HUMAN_SWIMING.CHASER_IDLE;
        fallAnim = Constants.HUMAN_SWIMING.CHASER_FALL;
        spawnAnim = Constants.HUMAN_SWIMING.CHASER_SPAWN;
        landAnim = Constants.HUMAN_SWIMING.CHASER_LAND;

        stunAnim = Constants.HUMAN_SWIMING.STUN;
    }

    @Override
    public void onCustomAnimEvent(int trackIndex, float time, String event) {
        // Animation events and completions are forwarded to the active state, which uses them to
        // drive transitions.
        currentState.onAnimationEvent(trackIndex, time, event);
    }

    @Override
    public void onAnimStateComplete(int trackIndex) {
        currentState.onAnimationComplete(trackIndex);
    }
}
