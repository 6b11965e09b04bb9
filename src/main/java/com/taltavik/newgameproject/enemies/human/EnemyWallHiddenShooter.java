/*
 * Runs a small-guy shooter that stays hidden and fires along the angle of its aiming bone. The
 * constructor loads the shared CSV config once, reads per-entity attributes that fall back to it,
 * starts the spawn animation, and caches the rotator and shoot bones. It then registers the stand,
 * attack, hurt and die states and enters the stand state. Each frame the current state updates,
 * then the animation advances, then the collision bounds are refreshed. Animation callbacks go to
 * the current state, collisions are ignored, and each attack event fills bulletData from the shoot
 * bone's position and the aim angle.
 */
package com.taltavik.newgameproject.enemies.human;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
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

public class EnemyWallHiddenShooter extends Enemy {
    public static ConfigrationAttributes config = null;

    /**
     * Cached in setUpAnimation as the bone the bullet starts from, and cleared in
     * _deallocateClass.
     */
    public Bone shootBone;

    public EnemyWallHiddenShooter(EntityMapInfo entityInfo, int type) {
        super(13, entityInfo);
        this.type = type;
        loadConfig();

        BitmapCacher.loadSmallGuyLand();

        knockbackVelocity = new Point();

        // Must come after loadConfig and before setUpAnimation, which reads attackloop,
        // movementSpeed and the die values.
        readConfig(entityInfo.attributes);

        isHuman = true;

        sizeType = 3;

        setUpAnimation();
        setUpAnimationConstants();

        initStates();

        initFromAttributes(config);
    }

    private void initStates() {
        dieState = 10;
        spawnState = 8;
        recoverState = 9;
        deathState = 11;

        stateMap = new DictionaryKeyValue<>();

        // The map keys come from the role fields just assigned, so the entry state (dieState, 10)
        // is StateStand and spawnState 8 is StateAttack.
        stateMap.put(dieState, new StateStand(this));
        stateMap.put(spawnState, new StateAttack(this));
        stateMap.put(recoverState, new StateHurt(this));

        // Each die variant has its own fixed key from 11 to 15.
        stateMap.put(12, new StateDieFire(this));
        stateMap.put(13, new StateDieShock(this));
        stateMap.put(14, new StateDieKnockBack(this));
        stateMap.put(11, new StateDieNormal(this));
        stateMap.put(15, new StateDieSlow(this));

        currentState = (EnemyState) stateMap.get(dieState);
        currentState.enter();

    }

    public static void loadConfig() {
        if (config != null)
            return;
        config = new ConfigrationAttributes("Configs/GameObjects/enemies/human/smallGuy/EnemyWallHiddenShooter.csv");
    }

    private void readConfig(DictionaryKeyValue entityInfo) {

        // There is no shield HP here, so maxHP is just the configured HP.
        maxHP = entityInfo.containsKey("HP") ? Float.parseFloat((String) entityInfo.get("HP")) : config.hp;
        currentHP = maxHP;

        damage = entityInfo.containsKey("damage") ? Float.parseFloat((String) entityInfo.get("damage")) : config.damage;
        movementSpeed = entityInfo.containsKey("speed") ? Float.parseFloat((String) entityInfo.get("speed")) : config.speed;
        gravity = entityInfo.containsKey("gravity") ? Float.parseFloat((String) entityInfo.get("gravity")) : config.gravity;
        maxVelocityY = entityInfo.containsKey("maxDownwardVelocity") ? Float.parseFloat((String) entityInfo.get("maxDownwardVelocity")) : config.maxDownwardVelocity;
        hitSpeed = entityInfo.containsKey("dieVelocityX") ? Float.parseFloat((String) entityInfo.get("dieVelocityX")) : config.dieVelocityX;
        fallSpeedScale = entityInfo.containsKey("dieVelocityY") ? Float.parseFloat((String) entityInfo.get("dieVelocityY")) : config.dieVelocityY;

        speedScale = entityInfo.containsKey("dieBlinkTime") ? Float.parseFloat((String) entityInfo.get("dieBlinkTime")) : config.dieBlinkTime;

        String rangeString = entityInfo.containsKey("rangeDistance") ? (String) entityInfo.get("rangeDistance") : config.gunBoss_rangeDistance;
        // Parsed as "min-max" on "-". For example, "150-300" gives a range chosen between 150 and
        // 300 once per instance.
        String[] intervel = Utility.splitString(rangeString, "-");
        float min = Float.parseFloat(intervel[0]);
        float max = Float.parseFloat(intervel[1]);

        range = PlatformService.randomFloatRange(min, max);

        standloop = entityInfo.containsKey("standLoop") ? Integer.parseInt((String) entityInfo.get("standLoop")) : config.standLoop;
        attackloop = entityInfo.containsKey("attackLoop") ? Integer.parseInt((String) entityInfo.get("attackLoop")) : config.attackLoop;

    }


    private void setUpRotation() {
        aimBone = animation.skeleton.skeleton.findBone("rotator");
        // The rotation is negated before it is normalized, the same sign flip onAttackEvent
        // applies to the Y direction.
        currentAngle = Utility.normalizeAngle(-aimBone.getWorldRotationX());
    }

    private void setUpAnimation() {
        if (type == 1) {
            BitmapCacher.loadSmallGuyCyborgLand();
            animation = new SkeletonAnimation(this, BitmapCacher.smallGuyCyborg);
        } else {
            BitmapCacher.loadSmallGuyLand();
            animation = new SkeletonAnimation(this, BitmapCacher.smallGuy);
        }

        // The spawn animation is played with attackloop as its loop value.
        animation.play(Constants.SMALL_GUY.SPAWN, false, attackloop);

        velocity.x = movementSpeed;
        knockbackVelocity.x = hitSpeed;
        knockbackVelocity.y = fallSpeedScale;

        flickerTimer = new Timer(speedScale);

        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayerName("enemyLayer");

        cacheWeaponBone();
        // Must run after the animation exists, since it looks up a bone in the skeleton.
        setUpRotation();

        shootBone = animation.skeleton.skeleton.findBone("shoot");
    }


    public static void _deallocateStatic() {
        if (config != null)
            config.release();
        config = null;
    }

    public static void _initStatic() {
        config = null;
    }

    @Override
    public void handleCollision(GameObject collider) {

    }

    @Override
    public void onAttackEvent() {
        float x = shootBone.getWorldX();
        float y = shootBone.getWorldY();

        // The aim angle is in degrees. For angle 0 the direction is (1, 0) and the bullet rotation
        // is -180; for angle 90 it is (0, -1) and the rotation is -90.
        float angle = Utility.normalizeAngle(enemy.currentAngle);

        float directionX = Utility.cosDeg(angle);
        float directionY = -Utility.sinDeg(angle);

        // Draw order plus one puts the bullet one layer above this enemy.
        bulletData.set(x, y, directionX, directionY, getScaleX(), getScaleY(), angle - 180, damage, false, drawOrder + 1);

    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polyBatch, Point cameraPoint) {
        EnemyUtils.draw(this, polyBatch, cameraPoint);
    }

    @Override
    public void updateEnemy() {
        currentState.update();
        animation.advance();

        collision.updateBounds();
    }

    public final void setUpAnimationConstants() {
        stunAnim = Constants.SMALL_GUY.STUN;
        deathAnim2 = Constants.SMALL_GUY.DIE_2;
        knockbackAnim = Constants.SMALL_GUY.KNOCKBACK;
        hitAnimA = Constants.SMALL_GUY.HIT_A;
        landAnim3 = Constants.SMALL_GUY.LAND_3;
        hurtAnim = Constants.SMALL_GUY.HURT;

        shootAnimA = Constants.SMALL_GUY.SHOOT_A;
        shootAnimB = Constants.SMALL_GUY.SHOOT_B;
        shootAnimC = Constants.SMALL_GUY.SHOOT_C;

        // Both fall and spawn use the spawn animation; no walk or jump animations are set for this
        // enemy.
        fallAnim = spawnAnim = Constants.SMALL_GUY.SPAWN;
        idleAnim = Constants.SMALL_GUY.HIDDEN_IDLE;

    }

    @Override
    public void onCustomAnimEvent(int index, float time, String value) {
        currentState.onAnimationEvent(index, time, value);
    }

    @Override
    public void onAnimStateComplete(int animState) {
        currentState.onAnimationComplete(animState);
    }


    public boolean deallocating = false;

    @Override
    public void _deallocateClass() {
        // Re-entry guard: the flag is set while super._deallocateClass runs and cleared afterwards
        // so a later call runs again.
        if (deallocating)
            return;

        deallocating = true;

        shootBone = null;

        super._deallocateClass();

        deallocating = false;
    }

    @Override
    public void resetGameObject() {
        super.resetGameObject();
    }
}
