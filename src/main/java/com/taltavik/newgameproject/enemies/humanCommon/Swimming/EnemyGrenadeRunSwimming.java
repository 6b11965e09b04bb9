/*
 * Builds a swimming enemy that patrols and lobs GrenadeBullet shots at the player's position,
 * driven by a table of states. The constructor loads the shared CSV config once and reads the
 * per-placement stats and grenade settings into bulletData. It then builds the Spine animation and
 * collision box, registers the states, enters the one under key 1 and finally caches the "shoot"
 * bone. Each frame updateEnemy ticks the current state, advances the skeleton and refreshes the
 * bounds. Collisions and animation events go to that same state, and onAttackEvent spawns a
 * grenade from the "shoot" bone aimed at the player.
 */
package com.taltavik.newgameproject.enemies.humanCommon.Swimming;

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
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.enemybullets.GrenadeBullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.common.StateSwimDie;
import com.taltavik.newgameproject.enemies.humanCommon.states.common.StateSwimDieShock;
import com.taltavik.newgameproject.enemies.humanCommon.states.common.StateSwimGrenadeAttack;
import com.taltavik.newgameproject.enemies.humanCommon.states.common.StateSwimHurt;
import com.taltavik.newgameproject.enemies.humanCommon.states.common.StateSwimPatrol;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieFire;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieKnockBack;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieSlow;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class EnemyGrenadeRunSwimming extends Enemy {
    /**
     * Shared by every instance. loadConfig fills it lazily, and _initStatic or _deallocateStatic
     * clears it.
     */
    public static ConfigrationAttributes attributes;

    /**
     * Grenade spawn point. findShootBone sets it as the constructor's last step and
     * _deallocateClass clears it.
     */
    public Bone shootBone;

    /*******************************************************************************************************************************
     * CONSTRUCTOR AND INITIALSE METHODS
     * *****************************************************************************************************************************
     */
    public EnemyGrenadeRunSwimming(EntityMapInfo eme, int type) {
        super(322, eme);
        this.type = type;
        // Must run before readStats, which falls back to attributes for every stat and grenade
        // setting missing from the map.
        loadConfig();
        BitmapCacher.loadSmallGuyLand();
        Bullet.initGrenadeBulletPool();
        // Created before readStats and initAnimation because initAnimation writes its x and y.
        knockbackVelocity = new Point();
        // Must run before initAnimation, which uses hitSpeed, fallSpeedScale and speedScale.
        readStats(eme.attributes);
        isHuman = true;
        sizeType = 3;
        isShielded = true;

        initAnimation();
        loadConstants();
        initFromAttributes(attributes);
        initStates();

        // Key 1 holds StateSwimPatrol, so the enemy starts patrolling. The state is entered before
        // findShootBone runs, so shootBone is still null during enter().
        dieState = 1;
        currentState = (EnemyState) stateMap.get(dieState);
        currentState.enter();
        findShootBone();
    }

    /*******************************************************************************************************************************
     * GENERAL METHODS
     * *****************************************************************************************************************************
     */
    private void initStates() {
        // states keyed by state id
        stateMap = new DictionaryKeyValue<>();
        // Each state is built around this enemy. The keys are the ids stored in spawnState,
        // recoverState and deathState below.
        stateMap.put(1, new StateSwimPatrol(this));
        stateMap.put(555, new StateSwimGrenadeAttack(this));
        stateMap.put(3, new StateSwimHurt(this));
        stateMap.put(6, new StateSwimDie(this));
        stateMap.put(12, new StateDieFire(this));
        stateMap.put(14, new StateDieKnockBack(this));
        stateMap.put(13, new StateSwimDieShock(this));
        stateMap.put(15, new StateDieSlow(this));

        recoverState = 3;
        deathState = 6;
        // spawnState selects the StateSwimGrenadeAttack entry under key 555.
        spawnState = 555;
    }

    public static void loadConfig() {
        // Returns early when the config is already loaded, so the CSV is parsed once and shared
        // until it is cleared.
        if (attributes != null) {
            return;
        }

        attributes = new ConfigrationAttributes("Configs/GameObjects/enemies/humanSwimming/smallGuy/EnemyGrenadeRunSwimming.csv");

    }

    /**
     * Each stat uses the placement's value when its key is present, parsed from a String, and
     * otherwise the CSV default. A value that is not a number throws NumberFormatException.
     * Example: "speed" = "3" sets movementSpeed to 3; without the key it takes attributes.speed.
     */
    private void readStats(DictionaryKeyValue eme) {
        //from EntityMapInfo
        maxHP = currentHP = eme.containsKey("HP") ? Float.parseFloat((String) eme.get("HP")) : attributes.hp;
        damage = eme.containsKey("damage") ? Float.parseFloat((String) eme.get("damage")) : attributes.damage;
        movementSpeed = eme.containsKey("speed") ? Float.parseFloat((String) eme.get("speed")) : attributes.speed;
        gravity = eme.containsKey("gravity") ? Float.parseFloat((String) eme.get("gravity")) : attributes.gravity;
        maxVelocityY = eme.containsKey("maxDownwardVelocity") ? Float.parseFloat((String) eme.get("maxDownwardVelocity")) : attributes.maxDownwardVelocity;
        hitSpeed = eme.containsKey("dieVelocityX") ? Float.parseFloat((String) eme.get("dieVelocityX")) : attributes.dieVelocityX;
        fallSpeedScale = eme.containsKey("dieVelocityY") ? Float.parseFloat((String) eme.get("dieVelocityY")) : attributes.dieVelocityY;
        speedScale = eme.containsKey("dieBlinkTime") ? Float.parseFloat((String) eme.get("dieBlinkTime")) : attributes.dieBlinkTime;
        // The range is written as "min-max" and split on "-". Example: "200-400" makes
        // randomFloatRange pick a value between 200 and 400, once per instance.
        String[] rangeDistStr = eme.containsKey("rangeDistance") ? Utility.splitString((String) eme.get("rangeDistance"), "-") : Utility.splitString(attributes.gunBoss_rangeDistance, "-");
        range = PlatformService.randomFloatRange(Float.parseFloat(rangeDistStr[0]), Float.parseFloat(rangeDistStr[1]));
        standloop = eme.containsKey("standLoop") ? Integer.parseInt((String) eme.get("standLoop")) : attributes.standLoop;
        attackloop = eme.containsKey("attackLoop") ? Integer.parseInt((String) eme.get("attackLoop")) : attributes.attackLoop;
        jumpSpeedX = eme.containsKey("jumpSpeed") ? Integer.parseInt((String) eme.get("jumpSpeed")) : attributes.jumpSpeed;
        /**Bullet Data*/
        this.bulletData.gravity = eme.containsKey("grenadeGravity") ? Float.parseFloat((String) eme.get("grenadeGravity")) : attributes.grenadeGravity;
        this.bulletData.speed = eme.containsKey("grenadeSpeed") ? Float.parseFloat((String) eme.get("grenadeSpeed")) : attributes.grenadeSpeed;
        String gpathType = eme.containsKey("grenadePathType") ? (String) eme.get("grenadePathType") : attributes.grenadePathType;
        // Only the exact string "low" picks the direct angle mode. Any other value, such as
        // "high", falls to the arc mode.
        if (gpathType.equals("low")) {
            this.bulletData.angleMode = GrenadeBullet.angleModeDirect;
        } else {
            this.bulletData.angleMode = GrenadeBullet.angleModeArc;
        }
    }

    private void initAnimation() {
        // Multitype
        if (type == 1) {
            BitmapCacher.loadSmallGuyCyborgSwim();
            animation = new SkeletonAnimation(this, BitmapCacher.smallGuyCyborgSwim);
        } else {
            BitmapCacher.loadSmallGuySwim();
            animation = new SkeletonAnimation(this, BitmapCacher.smallGuySwim);
        }
        knockbackVelocity.x = hitSpeed;
        knockbackVelocity.y = fallSpeedScale;
        flickerTimer = new Timer(speedScale);
        // The box is built from the Spine skeleton, so its bounds follow the animated pose and are
        // refreshed in updateEnemy.
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayerName("enemyLayer");
        cacheWeaponBone();
    }

    @Override
    public void resetGameObject() {
        super.resetGameObject();
    }

    private void findShootBone() {
        // Spine's findBone returns null when no bone has the given name. onAttackEvent reads this
        // bone and would throw without it.
        this.shootBone = animation.skeleton.skeleton.findBone("shoot");
    }

    @Override
    public void handleCollision(GameObject gameObject) {
        // Collision response is left entirely to whichever state is active.
        currentState.onCollide(gameObject);
    }

    /*******************************************************************************************************************************
     * UPDATE METHODS
     * *****************************************************************************************************************************
     */
    @Override
    public void onAttackEvent() {
        float sx = shootBone.getWorldX();
        float sy = shootBone.getWorldY();

        // Direction and rotation are passed as 0 because the grenade is steered by the target set
        // just below. The bullet gets one more than this enemy's draw order.
        bulletData.set(sx, sy, 0, 0, getScaleX(), getScaleY(), 0, damage, false, this.drawOrder + 1);
        bulletData.owner = this;
        // The player's position is read at the moment of firing, so the grenade aims where the
        // player is now, not where they were when the attack began.
        bulletData.targetX = ViewGameplay.player.position.x;
        bulletData.targetY = ViewGameplay.player.position.y;
        GrenadeBullet.spawn(bulletData);
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        EnemyUtils.draw(this, polygonSpriteBatch, point);
    }

    @Override
    public void updateEnemy() {
        // State logic runs first, then the skeleton advances, then the bounds are recomputed, so
        // the bounds match this frame's pose.
        currentState.update();
        animation.advance();
        collision.updateBounds();
    }

    public static void _initStatic() {
        // Drops the reference without calling release.
        attributes = null;
    }

    public static void _deallocateStatic() {
        // Releases first and then clears, so the next loadConfig reads the CSV again.
        if (attributes != null) {
            attributes.release();
        }
        attributes = null;
    }

    public void loadConstants() {
        stunAnim = Constants.SMALL_GUY.STUN;
        deathAnim2 = Constants.SMALL_GUY.DEATH_2;
        knockbackAnim = Constants.SMALL_GUY.KNOCKBACK;
        landAnim3 = Constants.SMALL_GUY.LAND_3;
        hitAnimA = Constants.SMALL_GUY.HIT_A;
        shootAnimA = Constants.SMALL_GUY.SHOOT_A;
        shootAnimB = Constants.SMALL_GUY.SHOOT_B;
        shootAnimC = Constants.SMALL_GUY.SHOOT_C;

        // Movement animations come from the HUMAN_SWIMING set.
        walkAnim2 = Constants.HUMAN_SWIMING.SMALL_GUY_WALK;
        idleAnim = Constants.HUMAN_SWIMING.SMALL_GUY_IDLE;
        fallAnim = Constants.HUMAN_SWIMING.SMALL_GUY_FALL;
        spawnAnim = Constants.HUMAN_SWIMING.SMALL_GUY_SPAWN;
        landAnim = Constants.HUMAN_SWIMING.SMALL_GUY_LAND;
        // This later assignment replaces the SMALL_GUY stun value set at the top, so stunAnim ends
        // up holding the swimming one.
        stunAnim = Constants.HUMAN_SWIMING.STUN;
    }


    @Override
    public void onCustomAnimEvent(int trackIndex, float time, String animationName) {
        // Animation events are forwarded to the current state, so each state decides what an event
        // means for it.
        currentState.onAnimationEvent(trackIndex, time, animationName);
    }

    @Override
    public void onAnimStateComplete(int trackIndex) {
        currentState.onAnimationComplete(trackIndex);
    }

    /**
     * Guards _deallocateClass against running again while it is already in progress.
     */
    public boolean deallocating = false;

    @Override
    public void _deallocateClass() {
        // A nested call made during super._deallocateClass returns at once. The flag is cleared
        // afterwards so a later deallocation can run.
        if (deallocating) {
            return;
        }
        deallocating = true;
        // Cleared before the superclass teardown runs.
        shootBone = null;
        super._deallocateClass();
        deallocating = false;
    }

}
