/*
 * Builds and runs one jetpack heavy-gun enemy on the fat-guy skeleton, using the cyborg skin when
 * type is 1. The constructor works in a fixed order: it loads the shared CSV config once, lets
 * spawn-point attributes override config values, builds the skeleton, collision box and bones,
 * assigns animation ids, and then enters the idle state. Each frame, updateEnemy runs the current
 * state, advances the skeleton and refreshes collision bounds. Collisions and animation callbacks
 * all go to the current state object. When an attack event fires, a rifle bullet is spawned at the
 * shoot bone along the current aim angle.
 */
package com.taltavik.newgameproject.enemies.humanJetpack;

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
import com.taltavik.newgameproject.bullets.enemybullets.RifleBullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonJetpack.StateJetpackAttack;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonJetpack.StateJetpackDieNormal;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonJetpack.StateJetpackHurt;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonJetpack.StateJetpackIdle;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieShock;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class EnemyHeavyGunStandFatGuyJetpack extends Enemy {

    /**
     * Every instance of this class shares this config. loadConfig fills it once, and
     * _deallocateStatic releases and clears it.
     */
    public static ConfigrationAttributes configAttributes = null;
    /**
     * Re-entry guard for _deallocateClass. It is true only while the superclass teardown is
     * running.
     */
    public boolean deallocating = false;

    public EnemyHeavyGunStandFatGuyJetpack(EntityMapInfo spawnPoint, int type){
        // The type parameter is stored in the inherited type field before initAnimation reads it.
        super(77, spawnPoint);
        this.type = type;

        // This must run before readAttributes, because every fallback there reads
        // configAttributes.
        loadConfig();
        // It must exist before initAnimation, which writes its x and y.
        knockbackVelocity = new Point();
        this.readAttributes(spawnPoint.attributes);
        this.isHuman = true;
        isShielded = true;
        // This runs after readAttributes because it copies movementSpeed, hitSpeed, fallSpeedScale
        // and speedScale into velocity, knockback and the flicker timer.
        this.initAnimation();
        applyConstants();
        this.initFromAttributes(configAttributes);
        // The state machine is built last, so the skeleton, bones and animation ids are already
        // set when the idle state is entered.
        this.initStateMachine();
        Bullet.initRifleBulletPool();

    }


    private void initStateMachine() {
        // state ids: 129 idle, 127 attack, 132 die, 13 shock death, 128 hurt
        stateMap = new DictionaryKeyValue<>();
        stateMap.put(129, new StateJetpackIdle(this));
        stateMap.put(127, new StateJetpackAttack(this));
        stateMap.put(132, new StateJetpackDieNormal(this));
        stateMap.put(13, new StateDieShock(this));
        // By the ids above, spawnState points at attack, recoverState at hurt, deathState at the
        // normal die state, and dieState at idle.
        spawnState = 127;

        stateMap.put(128, new StateJetpackHurt(this));

        recoverState = 128;
        deathState = 132;
        this.dieState = 129;
        // The idle state is entered directly, so its enter logic runs during construction.
        currentState = (EnemyState) stateMap.get(129);
        currentState.enter();
    }



    public static void loadConfig() {
        // The CSV is read only once per class; later instances reuse it until _deallocateStatic
        // clears it.
        if (configAttributes != null) return;

        configAttributes = new ConfigrationAttributes("Configs/GameObjects/enemies/humanJetpack/fatGuy/EnemyHeavyGunStandFatGuyJetpack.csv");
    }

    private void readAttributes(DictionaryKeyValue spawnData) {
        // Each stat takes the spawn point's string value, parsed as a float, when the key is
        // present, and otherwise the CSV value. For example, a spawn "HP" of "250" gives maxHP
        // 250, and currentHP starts equal to it.
        this.maxHP = (spawnData.containsKey("HP")) ? Float.parseFloat((String)spawnData.get("HP")) : configAttributes.hp;
        this.currentHP = maxHP;
        this.damage = (spawnData.containsKey("damage")) ? Float.parseFloat((String)spawnData.get("damage")) : configAttributes.damage;

        this.movementSpeed = (spawnData.containsKey("speed")) ? Float.parseFloat((String)spawnData.get("speed")) : configAttributes.speed;

        this.gravity = (spawnData.containsKey("gravity")) ? Float.parseFloat((String)spawnData.get("gravity")) : configAttributes.gravity;
        this.maxVelocityY = (spawnData.containsKey("maxDownwardVelocity")) ? Float.parseFloat((String)spawnData.get("maxDownwardVelocity")) : configAttributes.maxDownwardVelocity;
        // The die* keys land in hitSpeed, fallSpeedScale and speedScale, which initAnimation turns
        // into knockbackVelocity x and y and the flickerTimer duration.
        this.hitSpeed = (spawnData.containsKey("dieVelocityX")) ? Float.parseFloat((String)spawnData.get("dieVelocityX")) : configAttributes.dieVelocityX;
        this.fallSpeedScale = (spawnData.containsKey("dieVelocityY")) ? Float.parseFloat((String)spawnData.get("dieVelocityY")) : configAttributes.dieVelocityY;
        this.speedScale = (spawnData.containsKey("dieBlinkTime")) ? Float.parseFloat((String)spawnData.get("dieBlinkTime")) : configAttributes.dieBlinkTime;

        // The value must be a "min-max" string: "300-500" splits into 300 and 500, which go to
        // randomFloatRange, so each spawned enemy can get its own range. A value with no hyphen,
        // or with a non-numeric part, throws.
        String range = (spawnData.containsKey("rangeDistance")) ? (String)spawnData.get("rangeDistance") : configAttributes.gunBoss_rangeDistance;
        String[] array = Utility.splitString(range,"-");
        this.range = PlatformService.randomFloatRange(Float.parseFloat(array[0]), Float.parseFloat(array[1]));

        // Loop counts parse as integers, so a spawn value such as "2.5" throws
        // NumberFormatException.
        this.standloop = (spawnData.containsKey("standLoop")) ? Integer.parseInt((String) spawnData.get("standLoop")) : configAttributes.standLoop;
        this.attackloop = (spawnData.containsKey("attackLoop")) ? Integer.parseInt((String) spawnData.get("attackLoop")) : configAttributes.attackLoop;
    }

    private void initRotatorBone(){
        aimBone = animation.skeleton.skeleton.findBone("rotator");
        // The starting aim is the rotator bone's world rotation negated and then normalized; a
        // bone at 30 degrees starts from -30.
        this.currentAngle = Utility.normalizeAngle(- aimBone.getWorldRotationX());

    }


    private void initAnimation() {
        // A type of 1 loads the cyborg skeleton; any other value, including 0, uses the plain fat
        // guy.
        if(type == 1){
            BitmapCacher.loadFatGuyCyborgLand();
            animation = new SkeletonAnimation(this, BitmapCacher.fatGuyCyborg);
        }else{
            BitmapCacher.loadFatGuyLand();
            animation = new SkeletonAnimation(this, BitmapCacher.fatGuy);
        }
        setJetpackAttachments();

        velocity.x = this.movementSpeed;
        knockbackVelocity.x = hitSpeed;
        knockbackVelocity.y = fallSpeedScale;
        flickerTimer = new Timer(speedScale);
        // The collision box wraps the skeleton just built, and the bone lookups below need that
        // skeleton too, so they must follow the skin branch.
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayerName("enemyLayer");
        cacheWeaponBone();
        this.initShootBone();
        this.initRotatorBone();
    }

    private void initShootBone(){
        // The shoot bone is kept in headBone; onAttackEvent reads its world position as the bullet
        // origin.
        headBone = animation.skeleton.skeleton.findBone("shoot");
    }

    public static void _deallocateStatic() {
        // Releases the shared config and nulls it so the next loadConfig reads the CSV again.
        if(configAttributes != null) configAttributes.release();
        configAttributes = null;
    }

    public static void _initStatic() {
        // This only drops the reference and does not call release.
        configAttributes = null;
    }

    @Override
    public void handleCollision(GameObject collider) {
        // Collision behavior lives in the state objects; this method only forwards the collider.
        currentState.onCollide(collider);
    }

    @Override
    public void onAttackEvent() {
        float x = headBone.getWorldX();
        float y = headBone.getWorldY();

        // The aim angle is read through the inherited enemy field and turned into a direction.
        // With the sine negated, angle 0 gives (1, 0) and angle 90 gives (0, -1).
        float angle = Utility.normalizeAngle(enemy.currentAngle);

        float nx = Utility.cosDeg(angle);
        float ny = -Utility.sinDeg(angle);

        // Bullet rotation is the angle minus 180, so 90 becomes -90. The draw order is one past
        // the enemy's own.
        bulletData.set(
                x, y,
                nx, ny,
                getScaleX(), getScaleY(),
                angle - 180.0f,
                damage,
                false,
                drawOrder +1
        );

        RifleBullet.spawn(bulletData);
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        EnemyUtils.draw(this,polygonSpriteBatch,cameraPoint);
    }

    @Override
    public void updateEnemy() {
        // The state logic runs first, then the skeleton advances, and then the bounds are taken
        // from the new pose, so collisions match this frame.
        currentState.update();
        animation.advance();
        collision.updateBounds();
    }

    public void applyConstants(){
        // Hit, stun, hurt and shoot clips come from the FAT_GUY set; stand and attack clips come
        // from HUMAN_ON_PARACHUTE.
        stunAnim = Constants.FAT_GUY.STUN;
        deathAnim2 = Constants.FAT_GUY.DEATH_2;
        knockbackAnim = Constants.FAT_GUY.KNOCKBACK;
        hitAnimA = Constants.FAT_GUY.HIT_A;
        landAnim3 = Constants.FAT_GUY.LAND_3;
        hurtAnim = Constants.FAT_GUY.HURT;

        shootAnimA = Constants.FAT_GUY.SHOOT_A;
        shootAnimB = Constants.FAT_GUY.SHOOT_B;
        shootAnimC = Constants.FAT_GUY.SHOOT_C;

        standAnim = Constants.HUMAN_ON_PARACHUTE.FAT_GUY_STAND;
        attackAnim1 = Constants.HUMAN_ON_PARACHUTE.FAT_GUY_ATTACK_1;
        attackAnim2 = Constants.HUMAN_ON_PARACHUTE.FAT_GUY_ATTACK_2;
        attackAnim3 = Constants.HUMAN_ON_PARACHUTE.FAT_GUY_ATTACK_3;

        // Slots with no clip of their own reuse others: walk and idle play stand, and fall, spawn
        // and land play attack 1, 2 and 3.
        walkAnim2 = Constants.HUMAN_ON_PARACHUTE.FAT_GUY_STAND;
        idleAnim = Constants.HUMAN_ON_PARACHUTE.FAT_GUY_STAND;
        fallAnim = Constants.HUMAN_ON_PARACHUTE.FAT_GUY_ATTACK_1;
        spawnAnim = Constants.HUMAN_ON_PARACHUTE.FAT_GUY_ATTACK_2;
        landAnim = Constants.HUMAN_ON_PARACHUTE.FAT_GUY_ATTACK_3;
    }

    @Override
    public void onCustomAnimEvent(int state, float timeInAnimation, String eventName) {
        // Animation events are passed to the current state together with the animation's numeric
        // state.
        currentState.onAnimationEvent(state, timeInAnimation, eventName);
    }

    @Override
    public void onAnimStateComplete(int state) {
        currentState.onAnimationComplete(state);
    }

    @Override
    public void _deallocateClass() {
        // A nested call made during the superclass teardown returns here instead of running the
        // teardown twice.
        if (deallocating) {
            return;
        }
        deallocating = true;
        super._deallocateClass();
        // The flag is reset afterwards so that a later, separate deallocation still runs.
        deallocating = false;
    }

    @Override
    public void resetGameObject() {
        // No extra reset work is done here; the shared static config is left as it is.
        super.resetGameObject();
    }
}
