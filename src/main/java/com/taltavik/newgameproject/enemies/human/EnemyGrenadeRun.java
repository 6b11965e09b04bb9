/*
 * Builds a ground enemy that moves with the run animation and throws grenades at the player. The
 * constructor fixes the setup order. First the shared CSV config is loaded once. Then per-entity
 * map attributes override its defaults. The skeleton, collision box and grenade bone are built
 * from those values. Finally a table of numbered states is filled and the state stored under
 * dieState is entered. After that, every frame's updateEnemy and every collision and animation
 * callback is passed to currentState, and onAttackEvent fills this enemy's own BulletData from the
 * grenade bone and the player's position before spawning a grenade.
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
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.enemybullets.GrenadeBullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieFire;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieKnockBack;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieNormal;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieShock;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieSlow;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateHurt;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StatePatrol;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateThrowGrenade;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class EnemyGrenadeRun extends Enemy {

    /**
     * Static, so it is loaded once by loadConfig and shared by every instance. It holds the
     * defaults that readAttributes falls back to and that the constructor passes to
     * initFromAttributes.
     */
    public static ConfigrationAttributes configAttributes;
    /**
     * Skeleton bone named "bone3", set in initBone. Its world position is where each grenade
     * starts, so it must be non-null before onAttackEvent runs.
     */
    public Bone grenadeBone;
    /**
     * Guards _deallocateClass against re-entry while the superclass teardown is still running.
     */
    public boolean isDeallocating = false;

    public EnemyGrenadeRun(EntityMapInfo entityMapInfo, int type) {
        super(12, entityMapInfo);
        this.type = type;
        // The config must exist before readAttributes, which falls back to it for every key the
        // map lacks.
        loadConfig();
        Bullet.initGrenadeBulletPool();
        // Created here because initAnimationAndCollision writes its x and y components.
        knockbackVelocity = new Point();
        // Must come before initAnimationAndCollision, which copies movementSpeed, hitSpeed,
        // fallSpeedScale and speedScale into velocity, knockbackVelocity and the flicker timer.
        readAttributes(entityMapInfo.attributes);
        isHuman = true;
        sizeType = 3;
        initAnimationAndCollision();
        loadConstants();
        initFromAttributes(configAttributes);
        initStates();
        // The state stored under dieState is the starting one, StatePatrol here, and it is entered
        // before the first update.
        currentState = (EnemyState) stateMap.get(dieState);
        currentState.enter();
    }

    private void initStates() {

        // These keys are the ids used to look states up in stateMap. The three fields are set
        // before the puts that use them, and deathState 11 is the same key that holds
        // StateDieNormal.
        this.dieState = 7;
        this.spawnState = 16;
        this.recoverState = 9;
        deathState = 11;
        // A new map for each instance, because every state object is built around this enemy.
        stateMap = new DictionaryKeyValue<>();
        stateMap.put(dieState, new StatePatrol(this));
        stateMap.put(spawnState, new StateThrowGrenade(this));
        stateMap.put(recoverState, new StateHurt(this));
        stateMap.put(12, new StateDieFire(this));
        stateMap.put(13, new StateDieShock(this));
        stateMap.put(14, new StateDieKnockBack(this));
        stateMap.put(11, new StateDieNormal(this));
        stateMap.put(15, new StateDieSlow(this));

    }


    /**
     * Lazy: the CSV is read only on the first call and reused until _deallocateStatic clears it.
     */
    public static void loadConfig() {
        if (configAttributes != null) {
            return;
        }
        configAttributes = new ConfigrationAttributes("Configs/GameObjects/enemies/human/smallGuy/EnemyGrenadeRun.csv");
    }

    private void readAttributes(DictionaryKeyValue attributes) {
        // Each value is parsed from the entity's string attribute when that key exists and is
        // taken from the config otherwise. A present but non-numeric string makes the parse throw
        // NumberFormatException.
        float hp = attributes.containsKey("HP") ? Float.parseFloat((String) attributes.get("HP")) : configAttributes.hp;
        maxHP = hp;
        currentHP = hp;
        damage = attributes.containsKey("damage") ? Float.parseFloat((String) attributes.get("damage")) : configAttributes.damage;
        movementSpeed = attributes.containsKey("speed") ? Float.parseFloat((String) attributes.get("speed")) : configAttributes.speed;
        gravity = attributes.containsKey("gravity") ? Float.parseFloat((String) attributes.get("gravity")) : configAttributes.gravity;
        maxVelocityY = attributes.containsKey("maxDownwardVelocity") ? Float.parseFloat((String) attributes.get("maxDownwardVelocity")) : configAttributes.maxDownwardVelocity;
        hitSpeed = attributes.containsKey("dieVelocityX") ? Float.parseFloat((String) attributes.get("dieVelocityX")) : configAttributes.dieVelocityX;
        fallSpeedScale = attributes.containsKey("dieVelocityY") ? Float.parseFloat((String) attributes.get("dieVelocityY")) : configAttributes.dieVelocityY;
        speedScale = attributes.containsKey("dieBlinkTime") ? Float.parseFloat((String) attributes.get("dieBlinkTime")) : configAttributes.dieBlinkTime;
        // rangeDistance is a "min-max" string. For "100-200", s is {"100","200"} and range is a
        // random float between 100 and 200, so each instance gets its own range.
        String s[] = Utility.splitString(attributes.containsKey("rangeDistance") ? (String) attributes.get("rangeDistance") : configAttributes.gunBoss_rangeDistance, "-");
        range = PlatformService.randomFloatRange(Float.parseFloat(s[0]), Float.parseFloat(s[1]));
        // These four use Integer.parseInt, so map values must be whole numbers; "3.5" would throw.
        standloop = attributes.containsKey("standLoop") ? Integer.parseInt((String) attributes.get("standLoop")) : configAttributes.standLoop;
        attackloop = attributes.containsKey("attackLoop") ? Integer.parseInt((String) attributes.get("attackLoop")) : configAttributes.attackLoop;
        jumpSpeedX = attributes.containsKey("jumpSpeed") ? Integer.parseInt((String) attributes.get("jumpSpeed")) : configAttributes.jumpSpeed;
        jumpSpeedY = attributes.containsKey("jumpHeight") ? Integer.parseInt((String) attributes.get("jumpHeight")) : configAttributes.jumpHeight;
        // Grenade settings go into this enemy's own BulletData, which onAttackEvent fills again
        // and reuses for every throw.
        final BulletData bulletData = this.bulletData;
        bulletData.gravity = attributes.containsKey("grenadeGravity") ? Float.parseFloat((String) attributes.get("grenadeGravity")) : configAttributes.grenadeGravity;
        bulletData.speed = attributes.containsKey("grenadeSpeed") ? Float.parseFloat((String) attributes.get("grenadeSpeed")) : configAttributes.grenadeSpeed;
        String grenadePathType = attributes.containsKey("grenadePathType") ? (String) attributes.get("grenadePathType") : configAttributes.grenadePathType;
        // Only the exact string "low" selects the direct path. Any other value, including "Low",
        // selects the arc.
        if (grenadePathType.equals("low")) {
            bulletData.angleMode = GrenadeBullet.angleModeDirect;
        } else {
            bulletData.angleMode = GrenadeBullet.angleModeArc;
        }
    }

    private void initAnimationAndCollision() {
        // type 1 uses the cyborg skin
        if (type == 1) {
            BitmapCacher.loadSmallGuyCyborgLand();
            animation = new SkeletonAnimation(this, BitmapCacher.smallGuyCyborg);
        } else {
            BitmapCacher.loadSmallGuyLand();
            animation = new SkeletonAnimation(this, BitmapCacher.smallGuy);
        }
        playRunAnimation();
        // Reads movementSpeed, so readAttributes must already have run.
        velocity.x = movementSpeed;
        this.knockbackVelocity.x = hitSpeed;
        this.knockbackVelocity.y = fallSpeedScale;

        // speedScale holds the dieBlinkTime value from readAttributes, and the flicker timer is
        // built from it.
        flickerTimer = new Timer(speedScale);

        // The collision box follows the skeleton. updateEnemy refreshes it every frame after the
        // pose changes.
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayerName("enemyLayer");
        // Must follow skeleton creation, because the bone lookup reads from
        // animation.skeleton.
        cacheWeaponBone();
        initBone();
    }

    private void playRunAnimation() {
        animation.play(Constants.SMALL_GUY.RUN, false, -1);
        // Sets horizontal speed again wherever the run animation is started.
        velocity.x = movementSpeed;
    }

    private void initBone() {
        // findBone returns null when the skeleton has no bone with this name.
        grenadeBone = animation.skeleton.skeleton.findBone("bone3");
        // The same bone serves as aimBone, so aiming and the grenade's starting point are one
        // point.
        aimBone = grenadeBone;
    }

    public static void _deallocateStatic() {
        // deallocate config
        if (configAttributes != null) configAttributes.release();
        configAttributes = null;
    }

    public static void _initStatic() {
        // Clears the reference so the next loadConfig reloads the CSV.
        configAttributes = null;
    }

    @Override
    public void resetAim() {
    }

    @Override
    public void handleCollision(GameObject otherObject) {
        // Collisions, animation events and animation completions all go to currentState, so the
        // reaction depends on which state is active.
        currentState.onCollide(otherObject);
    }

    @Override
    public void onAttackEvent() {
        // World coordinates are read when the event fires, so the grenade starts where the bone
        // sits in the current pose. Its draw order is one above the enemy's.
        bulletData.set(grenadeBone.getWorldX(), grenadeBone.getWorldY(), 0f, 0f, getScaleX(), getScaleY(), 0f, damage, false, drawOrder + 1);
        bulletData.owner = this;
        // Aimed at the player's position at the moment of the throw.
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
        // Order matters. The tint flash and state update run first and may change facingDirection
        // or the animation. Then the skeleton is flipped and posed, and only then are the
        // collision bounds recomputed from that pose.
        updateTintFlash();
        currentState.update();
        animation.skeleton.skeleton.setFlipX(facingDirection == -1);
        animation.update();
        collision.updateBounds();
    }

    public void loadConstants() {
        // Fills the inherited animation slots with small-guy animations, except standAnim and the
        // three attack slots, which take parachute animations. The chained assignments below give
        // one animation to several slots.
        stunAnim = Constants.SMALL_GUY.DIE;
        hurtAnim = Constants.SMALL_GUY.HURT;
        hitAnimA = Constants.SMALL_GUY.DIE_SHOCK;
        deathAnim2 = Constants.SMALL_GUY.DIE_KNOCKBACK;
        knockbackAnim = Constants.SMALL_GUY.DIE_FIRE;
        landAnim3 = Constants.SMALL_GUY.DIE_SLOW;
        spawnAnim = Constants.SMALL_GUY.THROW_START;
        fallAnim = Constants.SMALL_GUY.THROW;
        landAnim = Constants.SMALL_GUY.THROW_END;

        standAnim = Constants.HUMAN_ON_PARACHUTE.PARACHUTE_IDLE;
        attackAnim1 = attackAnim2 = attackAnim3 = Constants.HUMAN_ON_PARACHUTE.FALL;

        walkAnim2 = Constants.SMALL_GUY.RUN;
        defaultAnim = jumpFallAnim = jumpAnim = Constants.SMALL_GUY.JUMP;
        idleAnim = Constants.SMALL_GUY.STAND;
    }

    @Override
    public void onCustomAnimEvent(int i, float v, String s) {
        currentState.onAnimationEvent(i, v, s);
    }

    @Override
    public void onAnimStateComplete(int i) {
        currentState.onAnimationComplete(i);
    }

    @Override
    public void _deallocateClass() {
        // A nested call that arrives during super._deallocateClass returns at once instead of
        // tearing down twice.
        if (isDeallocating) return;
        isDeallocating = true;


        grenadeBone = null;

        super._deallocateClass();
        // Cleared afterwards so that a later call runs in full.
        isDeallocating = false;
    }

    @Override
    public void resetGameObject() {
        super.resetGameObject();
    }
}
