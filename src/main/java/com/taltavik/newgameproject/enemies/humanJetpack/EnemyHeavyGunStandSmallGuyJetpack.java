/*
 * Builds and runs one jetpack heavy-gun enemy on the small-guy skeleton, using the cyborg skin
 * when type is 1. The constructor loads the class-wide CSV config once, overlays spawn-point
 * attributes, creates the skeleton, collision box and the shoot and rotator bones, maps animation
 * ids, and then enters the idle state. Per frame, the current state updates first, then the
 * skeleton advances, then the collision bounds follow it. Collisions and animation callbacks are
 * forwarded to the active state. On an attack event, a rifle bullet owned by this enemy is spawned
 * from the shoot bone; a debug overlay prints whether the player is inside the shoot range.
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
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class EnemyHeavyGunStandSmallGuyJetpack extends Enemy {

    /**
     * This config is static, so all small-guy jetpack instances share one loaded CSV until
     * _deallocateStatic releases it.
     */
    public static ConfigrationAttributes configAttributes = null;
    /**
     * Guards _deallocateClass against re-entry while the superclass teardown runs.
     */
    public boolean deallocating = false;

    public EnemyHeavyGunStandSmallGuyJetpack(EntityMapInfo spawnPoint, int type){
        super(79, spawnPoint);
        this.type = type;
        // Config must be loaded first, because readAttributes falls back on it for every missing
        // key.
        loadConfig();
        // It is created before initAnimation, which fills its x and y.
        knockbackVelocity = new Point();
        this.readAttributes(spawnPoint.attributes);
        this.isHuman = true;
        isShielded = true;
        // This needs the stats from readAttributes, because it copies speed, knockback and blink
        // values into velocity, knockbackVelocity and flickerTimer.
        this.initAnimation();
        applyConstants();
        this.initFromAttributes(configAttributes);
        // Building the states last means the skeleton and animation ids already exist when idle is
        // entered.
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
        // Spawn maps to the attack state, recover to hurt, death to the normal die state, and
        // dieState to idle.
        spawnState = 127;

        stateMap.put(128, new StateJetpackHurt(this));

        recoverState = 128;
        deathState = 132;
        this.dieState = 129;
        // The enemy begins in idle, and enter runs immediately inside the constructor.
        currentState = (EnemyState) stateMap.get(129);
        currentState.enter();
    }



    public static void loadConfig() {
        // Later instances skip loading and reuse the config already read.
        if (configAttributes != null) return;

        configAttributes = new ConfigrationAttributes("Configs/GameObjects/enemies/humanJetpack/smallGuy/EnemyHeavyGunStandSmallGuyJetpack.csv");
    }

    private void readAttributes(DictionaryKeyValue spawnData) {
        // A spawn-point string overrides each CSV stat when its key is present. For example, a
        // "speed" of "120" sets movementSpeed to 120, which initAnimation copies into velocity.x.
        this.maxHP = (spawnData.containsKey("HP")) ? Float.parseFloat((String)spawnData.get("HP")) : configAttributes.hp;
        this.currentHP = maxHP;
        this.damage = (spawnData.containsKey("damage")) ? Float.parseFloat((String)spawnData.get("damage")) : configAttributes.damage;

        this.movementSpeed = (spawnData.containsKey("speed")) ? Float.parseFloat((String)spawnData.get("speed")) : configAttributes.speed;

        this.gravity = (spawnData.containsKey("gravity")) ? Float.parseFloat((String)spawnData.get("gravity")) : configAttributes.gravity;
        this.maxVelocityY = (spawnData.containsKey("maxDownwardVelocity")) ? Float.parseFloat((String)spawnData.get("maxDownwardVelocity")) : configAttributes.maxDownwardVelocity;
        // dieVelocityX, dieVelocityY and dieBlinkTime are stored in hitSpeed, fallSpeedScale and
        // speedScale.
        this.hitSpeed = (spawnData.containsKey("dieVelocityX")) ? Float.parseFloat((String)spawnData.get("dieVelocityX")) : configAttributes.dieVelocityX;
        this.fallSpeedScale = (spawnData.containsKey("dieVelocityY")) ? Float.parseFloat((String)spawnData.get("dieVelocityY")) : configAttributes.dieVelocityY;
        this.speedScale = (spawnData.containsKey("dieBlinkTime")) ? Float.parseFloat((String)spawnData.get("dieBlinkTime")) : configAttributes.dieBlinkTime;

        // The range is written as "min-max". For example, "200-400" gives bounds 200 and 400 for
        // randomFloatRange. Without a hyphen, array[1] does not exist and the call throws.
        String range = (spawnData.containsKey("rangeDistance")) ? (String)spawnData.get("rangeDistance") : configAttributes.gunBoss_rangeDistance;
        String[] array = Utility.splitString(range,"-");
        this.range = PlatformService.randomFloatRange(Float.parseFloat(array[0]), Float.parseFloat(array[1]));

        // standLoop and attackLoop must be integer strings, or Integer.parseInt throws.
        this.standloop = (spawnData.containsKey("standLoop")) ? Integer.parseInt((String) spawnData.get("standLoop")) : configAttributes.standLoop;
        this.attackloop = (spawnData.containsKey("attackLoop")) ? Integer.parseInt((String) spawnData.get("attackLoop")) : configAttributes.attackLoop;
    }

    private void initRotatorBone(){
        aimBone = animation.skeleton.skeleton.findBone("rotator");
        // The initial aim angle is the negated world rotation of the rotator bone, normalized.
        this.currentAngle = Utility.normalizeAngle(- aimBone.getWorldRotationX());

    }


    private void initAnimation() {
        // The cyborg skeleton is used only when type is exactly 1; every other value gets the
        // plain small guy.
        if(type == 1){
            BitmapCacher.loadSmallGuyCyborgLand();
            animation = new SkeletonAnimation(this, BitmapCacher.smallGuyCyborg);
        }else{
            BitmapCacher.loadSmallGuyLand();
            animation = new SkeletonAnimation(this, BitmapCacher.smallGuy);
        }
        setJetpackAttachments();

        velocity.x = this.movementSpeed;
        knockbackVelocity.x = hitSpeed;
        knockbackVelocity.y = fallSpeedScale;
        flickerTimer = new Timer(speedScale);
        // The collision box and the bone lookups read the skeleton, so they have to follow the
        // skin selection.
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayerName("enemyLayer");
        cacheWeaponBone();
        this.initShootBone();
        this.initRotatorBone();
    }

    private void initShootBone(){
        // onAttackEvent uses this bone's world position as the bullet spawn point.
        headBone = animation.skeleton.skeleton.findBone("shoot");
    }

    public static void _deallocateStatic() {
        // After release the field is nulled, so the next instance reloads the CSV.
        if(configAttributes != null) configAttributes.release();
        configAttributes = null;
    }

    public static void _initStatic() {
        // This clears the reference only, without calling release.
        configAttributes = null;
    }

    @Override
    public void handleCollision(GameObject collider) {
        // The current state decides how a hit is handled.
        currentState.onCollide(collider);
    }

    @Override
    public void onAttackEvent() {
        float x = headBone.getWorldX();
        float y = headBone.getWorldY();

        // The angle becomes a unit vector (cos, -sin). For example, angle 180 gives (-1, 0) and
        // angle 270 gives (0, 1).
        float angle = Utility.normalizeAngle(enemy.currentAngle);

        float nx = Utility.cosDeg(angle);
        float ny = -Utility.sinDeg(angle);

        // Rotation is the angle minus 180, so 180 becomes 0. The bullet gets the enemy's damage
        // and a draw order one past the enemy's.
        bulletData.set(
                x, y,
                nx, ny,
                getScaleX(), getScaleY(),
                angle - 180.0f,
                damage,
                false,
                drawOrder +1
        );
        // The owner is set on the shared bulletData before each spawn, so every bullet records
        // this enemy.
        bulletData.owner = this;
        RifleBullet.spawn(bulletData);
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        EnemyUtils.draw(this,polygonSpriteBatch,cameraPoint);
    }

    @Override
    public void updateEnemy() {
        // The state runs before the skeleton advances, and the bounds are taken from the advanced
        // pose.
        currentState.update();
        animation.advance();
        collision.updateBounds();
    }

    public void applyConstants(){
        // Hit, hurt, stun and shoot clips use the SMALL_GUY set; stand and attack clips use
        // HUMAN_ON_PARACHUTE.
        stunAnim = Constants.SMALL_GUY.STUN;
        deathAnim2 = Constants.SMALL_GUY.DEATH_2;
        knockbackAnim = Constants.SMALL_GUY.KNOCKBACK;
        hitAnimA = Constants.SMALL_GUY.HIT_A;
        landAnim3 = Constants.SMALL_GUY.LAND_3;
        hurtAnim = Constants.SMALL_GUY.HURT;
        shootAnimA = Constants.SMALL_GUY.SHOOT_A;
        shootAnimB = Constants.SMALL_GUY.SHOOT_B;
        shootAnimC = Constants.SMALL_GUY.SHOOT_C;

        standAnim = Constants.HUMAN_ON_PARACHUTE.SMALL_GUY_STAND;
        attackAnim1 = Constants.HUMAN_ON_PARACHUTE.SMALL_GUY_ATTACK_1;
        attackAnim2 = Constants.HUMAN_ON_PARACHUTE.SMALL_GUY_ATTACK_2;
        attackAnim3 = Constants.HUMAN_ON_PARACHUTE.SMALL_GUY_ATTACK_3;

        // Walk and idle reuse the stand clip, while fall, spawn and land reuse attack clips 1, 2
        // and 3.
        walkAnim2 = Constants.HUMAN_ON_PARACHUTE.SMALL_GUY_STAND;
        idleAnim = Constants.HUMAN_ON_PARACHUTE.SMALL_GUY_STAND;
        fallAnim = Constants.HUMAN_ON_PARACHUTE.SMALL_GUY_ATTACK_1;
        spawnAnim = Constants.HUMAN_ON_PARACHUTE.SMALL_GUY_ATTACK_2;
        landAnim = Constants.HUMAN_ON_PARACHUTE.SMALL_GUY_ATTACK_3;
    }

    @Override
    public void onCustomAnimEvent(int state, float timeInAnimation, String eventName) {
        // Animation events go to the current state with the animation state id and time.
        currentState.onAnimationEvent(state, timeInAnimation, eventName);
    }

    @Override
    public void onAnimStateComplete(int state) {
        currentState.onAnimationComplete(state);
    }

    @Override
    public void _deallocateClass() {
        // A call that comes back while teardown is already in progress returns at once.
        if (deallocating) {
            return;
        }
        deallocating = true;
        super._deallocateClass();
        // The flag is cleared again so that a later deallocation still runs in full.
        deallocating = false;
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polySpriteBatch, Point point) {
        super.paintDebug(polySpriteBatch, point);
        // The debug text is "true" or "false", depending on whether the player's position is
        // inside shootRange. The last argument is true whenever facingDirection is anything but 1.
        Range shootRange = this.shootRange;

        Point playerPosition = ViewGameplay.player.position;

        String string = "" + shootRange.isInside(playerPosition.x, playerPosition.y, (facingDirection != 1));
        // The string is drawn at the enemy's position, with the camera point passed through.
        Bitmap.drawStringBetween(polySpriteBatch, string, this.position, point);

    }

    @Override
    public void resetGameObject() {
        // Reset is left entirely to the superclass.
        super.resetGameObject();
    }
}
