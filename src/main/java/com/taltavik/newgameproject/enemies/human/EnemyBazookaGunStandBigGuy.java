/*
 * Sets up and runs a stationary bazooka enemy whose behaviour lives in a table of shared land
 * states keyed by integer ids. The constructor loads the class-wide config once and lays the map
 * attributes over it. It then builds the skeleton animation and its bones, fills the state table
 * and enters the state stored under key 10. Each frame, updateEnemy runs the current state,
 * advances the animation and refits the collision box. Collisions and animation callbacks are
 * forwarded to that same current state, and onAttackEvent fires a BazookaBullet from the shoot
 * bone along currentAngle.
 */
package com.taltavik.newgameproject.enemies.human;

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
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateAttack;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieFire;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieKnockBack;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieNormal;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieShock;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieSlow;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateHurt;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateStand;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class EnemyBazookaGunStandBigGuy extends Enemy {

    /**
     * Subtracted from position.y in getAimAngle, so aiming is measured from a point 65 units off
     * the entity origin rather than from the origin itself.
     */
    public float heightOffset = 65;
    /**
     * Re-entrancy flag for _deallocateClass; it is true only while the superclass teardown is
     * running.
     */
    public boolean deallocating = false;
    /**
     * Shared by every instance and loaded lazily by loadConfig; _initStatic and _deallocateStatic
     * null it so the next construction reads the CSV again.
     */
    public static ConfigrationAttributes bazookaConfig ;

    /**
     * Call order matters: loadConfig must run before applyConfig, whose fallbacks read
     * bazookaConfig. knockbackVelocity must exist, and applyConfig must have set the speeds and
     * standloop, before initAnimation copies them. initStates must come before currentState is
     * looked up in stateMap.
     */
    public EnemyBazookaGunStandBigGuy(EntityMapInfo entityMapInfo, int mi) {
        super(57,entityMapInfo);

        // type selects the skeleton in initAnimation: 1 picks the cyborg variant, and any other
        // value picks the regular one.
        type = mi;

        // Prepares the bullet pool before any attack event can reach BazookaBullet.spawn.
        Bullet.initBazookaBulletPool();
        loadConfig();
        BitmapCacher.loadBigGuyLand();
        knockbackVelocity = new Point();
        applyConfig(entityMapInfo.attributes);
        isHuman = true;

        initAnimation();

        assignConstants();


        initFromAttributes(bazookaConfig);

        initStates();

        // Key 10 (dieState) holds StateStand, so a new enemy begins in the stand state; enter()
        // starts it once here.
        currentState = (EnemyState) stateMap.get(dieState);
        currentState.enter();
    }

    /**
     * Builds a fresh table of eight states. Keys 8 to 11 are first written into the inherited
     * dieState, spawnState, recoverState and deathState fields, and the puts then use those
     * fields; keys 12 to 15 exist only as literals.
     */
    private void initStates() {
        dieState = 10;
        spawnState = 8;
        recoverState = 9;
        deathState = 11;
        stateMap = new DictionaryKeyValue<>();
        stateMap.put(dieState,new StateStand(this));
        stateMap.put(spawnState,new StateAttack(this));
        stateMap.put(recoverState,new StateHurt(this));
        stateMap.put(12,new StateDieFire(this));
        stateMap.put(13,new StateDieShock(this));
        stateMap.put(14,new StateDieKnockBack(this));
        // Literal 11 is the same key just stored in deathState.
        stateMap.put(11,new StateDieNormal(this));
        stateMap.put(15,new StateDieSlow(this));
    }
    /**
     * Returns at once when the config is already loaded, so every constructor can call it.
     */
    public static void loadConfig(){
        if(bazookaConfig != null){
            return;
        }
        bazookaConfig = new ConfigrationAttributes("Configs/GameObjects/enemies/human/bigGuy/EnemyBazookaGunStandBigGuy.csv");
    }
    /**
     * Each value comes from the map attribute when its key is present, otherwise from
     * bazookaConfig. The parse calls throw NumberFormatException on bad text, and the four
     * Integer.parseInt keys reject decimals such as "2.5". The die keys land under other names:
     * dieVelocityX in hitSpeed, dieVelocityY in fallSpeedScale and dieBlinkTime in speedScale.
     */
    private void applyConfig(DictionaryKeyValue<String,String> attributes) {
        maxHP = attributes.containsKey("HP")?Float.parseFloat(attributes.get("HP")):bazookaConfig.hp;
        currentHP = maxHP;
        damage = attributes.containsKey("damage")?Float.parseFloat(attributes.get("damage")):bazookaConfig.damage;
        movementSpeed =  attributes.containsKey("speed")?Float.parseFloat(attributes.get("speed")):bazookaConfig.speed;
        gravity =  attributes.containsKey("gravity")?Float.parseFloat(attributes.get("gravity")):bazookaConfig.gravity;
        maxVelocityY =  attributes.containsKey("maxDownwardVelocity")?Float.parseFloat(attributes.get("maxDownwardVelocity")):bazookaConfig.maxDownwardVelocity;
        hitSpeed =  attributes.containsKey("dieVelocityX")?Float.parseFloat(attributes.get("dieVelocityX")):bazookaConfig.dieVelocityX;
        fallSpeedScale =  attributes.containsKey("dieVelocityY")?Float.parseFloat(attributes.get("dieVelocityY")):bazookaConfig.dieVelocityY;
        speedScale =  attributes.containsKey("dieBlinkTime")?Float.parseFloat(attributes.get("dieBlinkTime")):bazookaConfig.dieBlinkTime;
        // rangeDistance is a "min-max" string. For example, "300-500" splits into "300" and "500",
        // and range becomes a random float between them, drawn once per instance.
        String rangeAttribute =  attributes.containsKey("rangeDistance")?attributes.get("rangeDistance"):bazookaConfig.gunBoss_rangeDistance;
        String[] rangeVal = Utility.splitString(rangeAttribute, "-");
        range = PlatformService.randomFloatRange(Float.parseFloat(rangeVal[0]), Float.parseFloat(rangeVal[1]));
        standloop =  attributes.containsKey("standLoop")?Integer.parseInt(attributes.get("standLoop")):bazookaConfig.standLoop;
        attackloop = attributes.containsKey("attackLoop")?Integer.parseInt(attributes.get("attackLoop")):bazookaConfig.attackLoop;
        jumpSpeedX =  attributes.containsKey("jumpSpeed")?Integer.parseInt(attributes.get("jumpSpeed")):bazookaConfig.jumpSpeed;
        jumpSpeedY =  attributes.containsKey("jumpHeight")?Integer.parseInt(attributes.get("jumpHeight")):bazookaConfig.jumpHeight;
    }
    /**
     * Negates and normalizes the rotator bone's world rotation to seed currentAngle; it needs the
     * skeleton, which is why initAnimation calls it last.
     */
    private void initRotatorBone() {
        aimBone = animation.skeleton.skeleton.findBone("rotator");
        currentAngle = Utility.normalizeAngle(-aimBone.getWorldRotationX());
    }
    private void initAnimation() {
        if (type == 1) {
            BitmapCacher.loadBigGuyCyborgLand();
            animation = new SkeletonAnimation(this, BitmapCacher.bigGuyCyborg);
        } else {
            BitmapCacher.loadBigGuyLand();
            animation = new SkeletonAnimation(this, BitmapCacher.bigGuy);
        }


        // playStandAnimation zeroes velocity.x, and the next line overwrites that zero, so
        // construction ends with velocity.x equal to movementSpeed.
        playStandAnimation(false);
        velocity.x = movementSpeed;
        // Knockback velocity and the flicker timer take the die values that applyConfig stored.
        knockbackVelocity.x = hitSpeed;
        knockbackVelocity.y = fallSpeedScale;
        flickerTimer = new Timer(speedScale);
        // The collision box and the bone lookups below all read the skeleton, so they must follow
        // the animation's creation.
        this.collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayerName("enemyLayer");
        cacheWeaponBone();
        initShootBone();
        initRotatorBone();
    }

    private void initShootBone() {
        headBone = animation.skeleton.skeleton.findBone("shoot");
    }

    /**
     * Releases the shared config and nulls it so the next loadConfig rebuilds it from the CSV.
     */
    public static void _deallocateStatic(){
        if(bazookaConfig != null){
            bazookaConfig.release();
        }
        bazookaConfig = null;

    }

    /**
     * Only clears the reference; nothing is released.
     */
    public static void _initStatic(){
        bazookaConfig = null;
    }

    @Override
    public void handleCollision(GameObject gameObject) {
        currentState.onCollide(gameObject);
    }

    @Override
    public void _deallocateClass() {
        // If super._deallocateClass leads back here, the nested call returns immediately instead
        // of tearing down twice. The flag is reset afterwards so the instance can be deallocated
        // again.
        if(deallocating){
            return ;
        }
        deallocating = true;
       super._deallocateClass();
        deallocating = false;
    }

    @Override
    public float getAimAngle() {
        // Measured from position shifted by heightOffset on y, not from the entity origin.
        return EnemyUtils.distanceToMainPlayer(position.x,position.y-heightOffset);
    }

    @Override
    public void onAttackEvent() {
        // The bullet starts at the world position of the "shoot" bone, which initShootBone cached
        // in headBone.
        float xSpawnPos = headBone.getWorldX();
        float ySpawnPos = headBone.getWorldY();
        // Direction is the unit vector for currentAngle with y negated. For example, an angle of
        // 90 gives xDir 0, yDir -1 and a bullet rotation of -90 (90 - 180).
        float wRotation = Utility.normalizeAngle(enemy.currentAngle);
        float xDir = Utility.cosDeg(wRotation);
        float yDir = -Utility.sinDeg(wRotation);
        // bulletData is reused and overwritten for every shot; drawOrder + 1 places the bullet one
        // draw-order step from the enemy.
        bulletData.set(xSpawnPos, ySpawnPos, xDir, yDir, getScaleX(), getScaleY(), wRotation - 180,
                damage, false, drawOrder + 1);
        bulletData.owner = this;
        BazookaBullet.spawn(bulletData);

    }

    @Override
    public void resetGameObject() {
        super.resetGameObject();
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point cameraOffset) {
        EnemyUtils.draw(this, polygonSpriteBatch, cameraOffset);
    }

    @Override
    public void updateEnemy() {
        // The state acts first, then the animation advances, then the bounds are refit so they
        // match the pose computed this frame.
        currentState.update();
        animation.advance();
        collision.updateBounds();

    }

    /**
     * Assigns the animation ids used by the shared land states of this enemy.
     */
    public void assignConstants() {
        stunAnim = Constants.BIG_GUY.STUN;
        deathAnim2 = Constants.BIG_GUY.DEATH_2;
        knockbackAnim = Constants.BIG_GUY.KNOCKBACK;
        hitAnimA = Constants.BIG_GUY.HIT_A;
        landAnim3 = Constants.BIG_GUY.LAND_3;
        hurtAnim = Constants.BIG_GUY.HURT;
        shootAnimA = Constants.BIG_GUY.SHOOT_A;
        shootAnimB = Constants.BIG_GUY.SHOOT_B;
        shootAnimC = Constants.BIG_GUY.SHOOT_C;
        // The stand and attack ids come from the HUMAN_ON_PARACHUTE table, while the rest come
        // from BIG_GUY.
        standAnim = Constants.HUMAN_ON_PARACHUTE.STAND;
        attackAnim1 = Constants.HUMAN_ON_PARACHUTE.ATTACK_1;
        attackAnim2 = Constants.HUMAN_ON_PARACHUTE.ATTACK_2;
        attackAnim3 = Constants.HUMAN_ON_PARACHUTE.ATTACK_3;
        walkAnim2 = Constants.BIG_GUY.WALK_2;
        bounceAnim = Constants.BIG_GUY.BOUNCE;
        spawnAnim = Constants.BIG_GUY.SPAWN;
        idleAnim = Constants.BIG_GUY.IDLE;
        landAnim = Constants.BIG_GUY.LAND;
    }

    /**
     * Stops horizontal movement and always plays IDLE. true passes loop false with count -1; false
     * passes loop true with standloop as the count.
     */
    public final void playStandAnimation(boolean isInfinityLoop) {
        velocity.x = 0;
        if (isInfinityLoop) {
            animation.play(Constants.BIG_GUY.IDLE, false, -1);
        } else {
            animation.play(Constants.BIG_GUY.IDLE, true, standloop);
        }
    }

    /**
     * Handles custom animation events triggered during the animation. It delegates
     * the event handling to the {@code onAnimationEvent} method of the current state.
     *
     * @param i   The event code.
     * @param v   The float value associated with the event.
     * @param str The string value associated with the event.
     */
    @Override
    public void onCustomAnimEvent(int i, float v, String str) {
        currentState.onAnimationEvent(i, v, str);
    }

    /**
     * Called when an animation state completes. It delegates the completion
     * event to the {@code onAnimationComplete} method of the current state.
     *
     * @param i The ID of the completed animation state.
     */
    @Override
    public void onAnimStateComplete(int i) {
        currentState.onAnimationComplete(i);
    }

}
