/*
 * Builds a swimming human enemy that starts idle rather than patrolling; its stats come from
 * per-entity map attributes, with a CSV config shared by all instances as the fallback. The
 * constructor prepares for bullets, loads the config, applies the stats, creates the skeleton and
 * collision box, fills an integer-keyed state map and enters the idle state. Each frame,
 * updateEnemy runs the current state, advances the animation and then refreshes the collision
 * bounds, while collision and animation callbacks are handed to the current state. Attack events
 * spawn a chaser bullet from the shoot bone.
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
import com.taltavik.newgameproject.enemies.humanCommon.states.common.StateSwimIdle;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieFire;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieKnockBack;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieSlow;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class EnemyChaserGunStandBigGuySwimming extends Enemy {
    public static ConfigrationAttributes config;

    public EnemyChaserGunStandBigGuySwimming(EntityMapInfo eMapInfo, int type) {
        super(330, eMapInfo);
        this.type = type;
        // Runs before any attack event can call ChaserBullet.spawn.
        Bullet.initChaserBulletPool();
        // Needed before applyConfig, whose fallback values read the static config.
        loadConfig();
        // Must exist before createAnimation stores the knockback speeds in it.
        this.knockbackVelocity = new Point();

        // Fills hitSpeed, fallSpeedScale and speedScale, which createAnimation reads right after.
        applyConfig(eMapInfo.attributes);
        isHuman = true;
        isShielded = true;
        createAnimation();
        setConstants();
        initFromAttributes(EnemyChaserGunStandBigGuySwimming.config);
        initStates();
        // Starts in the idle state with id 4, and enter runs once before the first update.
        dieState = 4;
        currentState = (EnemyState) stateMap.get(4);
        currentState.enter();
    }

    // State ids: 4 idle, 2 attack, 3 hurt, 6 die, 12 fire, 13 shock, 14 knockback, 15 slow
    private void initStates() {
        // spawnState, recoverState and deathState name keys of this map, so state ids must match
        // between them.
        stateMap = new DictionaryKeyValue<>();
        stateMap.put(4, new StateSwimIdle(this));
        stateMap.put(2, new StateSwimAttack(this));
        spawnState = 2;
        stateMap.put(3, new StateSwimHurt(this));
        stateMap.put(6, new StateSwimDie(this));
        stateMap.put(12, new StateDieFire(this));
        stateMap.put(14, new StateDieKnockBack(this));
        stateMap.put(13, new StateSwimDieShock(this));
        stateMap.put(15, new StateDieSlow(this));
        recoverState = 3;
        deathState = 6;
    }

    /**
     * Re-entry guard: a nested _deallocateClass made during the superclass teardown returns
     * immediately, and the flag is reset afterwards so a later call is not skipped.
     */
    public boolean deallocating = false;

    @Override
    public void _deallocateClass() {
        if (this.deallocating) {
            return;
        }
        this.deallocating = true;

        super._deallocateClass();
        this.deallocating = false;
    }

    /**
     * Reads the CSV once; all later instances share the loaded static config until
     * _deallocateStatic nulls it.
     */
    public static void loadConfig() {
        if (config != null) {
            return;
        }

        config = new ConfigrationAttributes("Configs/GameObjects/enemies/humanSwimming/bigGuy/EnemyChaserGunStandBigGuySwimming.csv");
    }

    /**
     * Every stat prefers the entity's own attribute string and otherwise uses the config field. A
     * malformed number throws NumberFormatException from the constructor. The dieVelocityX,
     * dieVelocityY and dieBlinkTime values end up in hitSpeed, fallSpeedScale and speedScale.
     */
    private void applyConfig(DictionaryKeyValue entityAttributes) {
        maxHP = currentHP = (entityAttributes.containsKey("HP")) ? Float.parseFloat((String) entityAttributes.get("HP")) : config.hp;
        damage = entityAttributes.containsKey("damage") ? Float.parseFloat((String) entityAttributes.get("damage")) : config.damage;
        movementSpeed = entityAttributes.containsKey("speed") ? Float.parseFloat((String) entityAttributes.get("speed")) : config.speed;
        gravity = entityAttributes.containsKey("gravity") ? Float.parseFloat((String) entityAttributes.get("gravity")) : config.gravity;
        maxVelocityY = entityAttributes.containsKey("maxDownwardVelocity") ? Float.parseFloat((String) entityAttributes.get("maxDownwardVelocity")) : config.maxDownwardVelocity;
        hitSpeed = entityAttributes.containsKey("dieVelocityX") ? Float.parseFloat((String) entityAttributes.get("dieVelocityX")) : config.dieVelocityX;
        fallSpeedScale = entityAttributes.containsKey("dieVelocityY") ? Float.parseFloat((String) entityAttributes.get("dieVelocityY")) : config.dieVelocityY;
        speedScale = entityAttributes.containsKey("dieBlinkTime") ? Float.parseFloat((String) entityAttributes.get("dieBlinkTime")) : config.dieBlinkTime;
        // Expects a min-max string, so "150-300" yields a random range between 150 and 300, chosen
        // separately for each instance.
        String rangestr = entityAttributes.containsKey("rangeDistance") ? (String) entityAttributes.get("rangeDistance") : config.gunBoss_rangeDistance;
        String[] tokenRange = Utility.splitString(rangestr, "-");
        range = PlatformService.randomFloatRange(Float.parseFloat(tokenRange[0]), Float.parseFloat(tokenRange[1]));
        standloop = (entityAttributes.containsKey("standLoop")) ? Integer.parseInt((String) entityAttributes.get("standLoop")) : config.standLoop;
        attackloop = (entityAttributes.containsKey("attackLoop")) ? Integer.parseInt((String) entityAttributes.get("attackLoop")) : config.attackLoop;
        // Uses Integer.parseInt, so a decimal such as "3.5" throws although the float stats above
        // accept decimals.
        jumpSpeedX = (entityAttributes.containsKey("jumpSpeed")) ? Integer.parseInt((String) entityAttributes.get("jumpSpeed")) : config.jumpSpeed;


    }

    private void createAnimation() {
        // Type 1 selects the cyborg skin, and any other type the plain one; each bitmap is loaded
        // before its animation is built.
        if (type == 1) {
            BitmapCacher.loadBigGuyCyborgSwim();
            animation = new SkeletonAnimation(this, BitmapCacher.bigGuyCyborgSwim);
        } else {
            BitmapCacher.loadBigGuySwim();
            animation = new SkeletonAnimation(this, BitmapCacher.bigGuySwim);
        }
        knockbackVelocity.x = hitSpeed;
        knockbackVelocity.y = fallSpeedScale;
        flickerTimer = new Timer(speedScale);

        // Depends on the skeleton created above, as do the bone lookups that follow.
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayerName("enemyLayer");

        cacheWeaponBone();
        findShootBone();
    }

    private void findShootBone() {
        // Spine's findBone returns null for an absent name. The shoot bone kept in headBone is the
        // bullet origin in onAttackEvent.
        headBone = animation.skeleton.skeleton.findBone("shoot");
    }

    /**
     * Releases the shared config and nulls it, so a later loadConfig reloads the file.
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
    public void handleCollision(GameObject other) {
        // The current state decides how to respond to the collision.
        currentState.onCollide(other);
    }

    // Fires a chaser bullet from the shoot bone along the current rotation
    @Override
    public void onAttackEvent() {
        float x = headBone.getWorldX();
        float y = headBone.getWorldY();
        // With rotation 45, facing left (-1) gives an angle of -45, and facing right gives -135.
        float angle = this.rotation;
        if (movingDirection == -1) {
            angle = -angle;
        } else {
            angle = angle - 180;
        }
        // The direction is (movingDirection * cos, -sin) of the rotation, so rotation 0 facing
        // left gives (-1, 0).
        float cosDeg = Utility.cosDeg(this.rotation);
        float sinDeg = -Utility.sinDeg(this.rotation);
        bulletData.set(x, y, movingDirection * cosDeg, sinDeg, getScaleX(), getScaleY(), angle, damage, false, this.drawOrder + 1);
        // The reused bulletData is marked with this enemy as owner before ChaserBullet.spawn uses
        // it.
        bulletData.owner = this;
        ChaserBullet.spawn(bulletData);
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        // Rendering is handed to EnemyUtils.
        EnemyUtils.draw(this, polygonSpriteBatch, point);
    }

    @Override
    public void updateEnemy() {
        // Order matters: the state acts, the skeleton advances, and the bounds are updated from
        // the new pose.
        currentState.update();
        animation.advance();

        collision.updateBounds();
    }

    public void setConstants() {
        // Later replaced by the HUMAN_SWIMING stun at the end of this method.
        stunAnim = Constants.BIG_GUY.STUN;
        deathAnim2 = Constants.BIG_GUY.DEATH_2;
        knockbackAnim = Constants.BIG_GUY.KNOCKBACK;
        hitAnimA = Constants.BIG_GUY.HIT_A;
        landAnim3 = Constants.BIG_GUY.LAND_3;

        shootAnimA = Constants.BIG_GUY.SHOOT_A;
        shootAnimB = Constants.BIG_GUY.SHOOT_B;
        shootAnimC = Constants.BIG_GUY.SHOOT_C;

        standAnim = Constants.HUMAN_ON_PARACHUTE.STAND;
        attackAnim1 = Constants.HUMAN_ON_PARACHUTE.ATTACK_1;
        attackAnim2 = Constants.HUMAN_ON_PARACHUTE.ATTACK_2;
        attackAnim3 = Constants.HUMAN_ON_PARACHUTE.ATTACK_3;
        walkAnim2 = Constants.HUMAN_SWIMING.WALK_2;
        idleAnim = Constants.HUMAN_SWIMING.IDLE;
        fallAnim = Constants.HUMAN_SWIMING.FALL;
        spawnAnim = Constants.HUMAN_SWIMING.SPAWN;
        landAnim = Constants.HUMAN_SWIMING.LAND;
        // Overrides the BIG_GUY stun assigned first, so only this value remains.
        stunAnim = Constants.HUMAN_SWIMING.STUN;
    }

    @Override
    public void onCustomAnimEvent(int trackID, float trackTime, String eventName) {
        // Animation events and completions are routed to the current state.
        currentState.onAnimationEvent(trackID, trackTime, eventName);
    }

    @Override
    public void onAnimStateComplete(int trackID) {
        currentState.onAnimationComplete(trackID);
    }

    @Override
    public void resetGameObject() {
        // Only defers to the superclass reset.
        super.resetGameObject();
    }
}
