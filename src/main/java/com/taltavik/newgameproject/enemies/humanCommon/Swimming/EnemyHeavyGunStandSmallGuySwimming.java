/*
 * Defines a swimming enemy that stands in place and fires rifle bullets from a bone of its
 * skeleton. The constructor loads the class-wide CSV config once and overlays per-instance map
 * attributes on it. It then builds the skeleton animation, collision box and shoot bone, fills a
 * state map keyed by integer ids and enters the idle state (id 4). Each frame updateEnemy runs the
 * current state, advances the animation and refits collision bounds. Collisions and animation
 * events and completions are forwarded to the current state, and onAttackEvent spawns one bullet
 * each time it is called.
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
import com.taltavik.newgameproject.bullets.enemybullets.RifleBullet;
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
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class EnemyHeavyGunStandSmallGuySwimming extends Enemy {


    /**
     * Shared by every instance of this class. loadConfig fills it on first use, and
     * _deallocateStatic or _initStatic set it back to null, so the next constructor reads the CSV
     * again.
     */
    public static ConfigrationAttributes config = null;
    /**
     * True only while the super deallocation call is running, so a nested _deallocateClass returns
     * at once.
     */
    public boolean deallocating  = false;

    public EnemyHeavyGunStandSmallGuySwimming(EntityMapInfo enemyInfo, int type) {
        super(335, enemyInfo);
        // Must be set before initAnimation, which picks the cyborg skeleton when type is 1 and the
        // regular one for any other value.
        this.type = type;
        // The config must exist before loadStats, which falls back to it for every attribute
        // missing from the map.
        loadConfig();
        BitmapCacher.loadSmallGuyLand();
        // Allocated here because initAnimation writes the die velocities into it.
        knockbackVelocity = new Point();
        // Runs before initAnimation, which reads hitSpeed, fallSpeedScale and speedScale.
        loadStats(enemyInfo.attributes);
        isHuman = true;
        isShielded = true;
        initAnimation();
        applyConstants();
        initFromAttributes(config);
        initStates();
        // Idle (id 4) is both the starting state and dieState. enter() is called once here so the
        // state is set up before the first updateEnemy.
        dieState = 4;
        currentState = (EnemyState) stateMap.get(4);
        currentState.enter();
        // Prepares the rifle bullet pool before onAttackEvent can call RifleBullet.spawn.
        Bullet.initRifleBulletPool();
    }

    /**
     * Maps state ids to states: 4 idle, 2 attack (also spawnState), 3 hurt (recoverState), 6 die
     * (deathState), and 12 to 15 for the fire, shock, knockback and slow deaths. The ids stored in
     * spawnState, recoverState and deathState are all keys of this map.
     */
    private void initStates() {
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
     * Reads the CSV only when no config is loaded, so later instances reuse the same object until
     * it is released.
     */
    public static void loadConfig() {
        if (config != null)
            return;
        String file = "Configs/GameObjects/enemies/humanSwimming/smallGuy/EnemyHeavyGunStandSmallGuySwimming.csv";
        config = new ConfigrationAttributes(file);
    }

    /**
     * Each stat takes the map attribute when present, parsed from its string, and otherwise the
     * config default. A present but non-numeric string throws NumberFormatException. The die keys
     * land in differently named fields: dieVelocityX in hitSpeed, dieVelocityY in fallSpeedScale,
     * dieBlinkTime in speedScale.
     */
    private void loadStats(DictionaryKeyValue enemyInfo) {
        maxHP = currentHP = enemyInfo.containsKey("HP") ? Float.parseFloat((String) enemyInfo.get("HP")) : config.hp;
        damage = enemyInfo.containsKey("damage") ? Float.parseFloat((String) enemyInfo.get("damage")) : config.damage;
        movementSpeed = enemyInfo.containsKey("speed") ? Float.parseFloat((String) enemyInfo.get("speed")) : config.speed;
        gravity = enemyInfo.containsKey("gravity") ? Float.parseFloat((String) enemyInfo.get("gravity")) : config.gravity;
        maxVelocityY = enemyInfo.containsKey("maxDownwardVelocity") ? Float.parseFloat((String) enemyInfo.get("maxDownwardVelocity")) : config.maxDownwardVelocity;
        hitSpeed = enemyInfo.containsKey("dieVelocityX") ? Float.parseFloat((String) enemyInfo.get("dieVelocityX")) : config.dieVelocityX;
        fallSpeedScale = enemyInfo.containsKey("dieVelocityY") ? Float.parseFloat((String) enemyInfo.get("dieVelocityY")) : config.dieVelocityY;
        speedScale = enemyInfo.containsKey("dieBlinkTime") ? Float.parseFloat((String) enemyInfo.get("dieBlinkTime")) : config.dieBlinkTime;
        // rangeDistance is two numbers joined by a dash, and ranges[1] is read, so the value needs
        // both parts. For example "300-500" gives this instance a random range between 300 and
        // 500.
        String[] ranges = Utility.splitString((enemyInfo.containsKey("rangeDistance") ? (String) enemyInfo.get("rangeDistance") : config.gunBoss_rangeDistance), "-");
        range = PlatformService.randomFloatRange(Float.parseFloat(ranges[0]), Float.parseFloat(ranges[1]));
        // These three are parsed as integers, so a map value such as "2.5" throws.
        standloop = enemyInfo.containsKey("standLoop") ? Integer.parseInt((String) enemyInfo.get("standLoop")) : config.standLoop;
        attackloop = enemyInfo.containsKey("attackLoop") ? Integer.parseInt((String) enemyInfo.get("attackLoop")) : config.attackLoop;
        jumpSpeedX = enemyInfo.containsKey("jumpSpeed") ? Integer.parseInt((String) enemyInfo.get("jumpSpeed")) : config.jumpSpeed;
    }

    /**
     * Ties the collision box and bone lookups to the chosen skeleton, so these steps come after
     * the animation is created.
     */
    private void initAnimation() {
        if (type == 1) {
            BitmapCacher.loadSmallGuyCyborgLand();
            animation = new SkeletonAnimation(this, BitmapCacher.smallGuyCyborg);
        }
        else {
            BitmapCacher.loadSmallGuyLand();
            animation = new SkeletonAnimation(this, BitmapCacher.smallGuy);
        }
        // Copies the die velocities from loadStats into the knockback vector.
        knockbackVelocity.x = hitSpeed;
        knockbackVelocity.y = fallSpeedScale;
        // The flicker duration is dieBlinkTime, which loadStats stored in speedScale.
        flickerTimer = new Timer(speedScale);
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayerName("enemyLayer");
        cacheWeaponBone();
        initShootBone();
    }

    // Bullets are spawned from the "shoot" bone of the skeleton.
    private void initShootBone() {
        // Spine's findBone returns null when no bone has that name, and onAttackEvent reads
        // headBone without a check.
        headBone = animation.skeleton.skeleton.findBone("shoot");
    }

    /**
     * Releases the shared config and clears it, so the next constructor reloads it.
     */
    public static void _deallocateStatic() {
        if (config != null)
            config.release();
        config = null;
    }
    /**
     * Drops the reference without calling release.
     */
    public static void _initStatic() {
        config = null;
    }

    @Override
    public void handleCollision(GameObject go) {
        currentState.onCollide(go);
    }

    /**
     * Spawns one rifle bullet at the shoot bone's world position. The direction is (cos r, -sin r)
     * for rotation r, with x multiplied by movingDirection. The sprite angle is -r when
     * movingDirection is -1 and r-180 for any other value. Example: rotation 30 facing 1 gives
     * direction (0.866, -0.5) and angle -150. Facing -1 gives (-0.866, -0.5) and angle -30.
     */
    @Override
    public void onAttackEvent() {
        float tipX = headBone.getWorldX();
        float tipY = headBone.getWorldY();
        float shootAngle = rotation;
        if (movingDirection == -1) shootAngle = -shootAngle;
        else shootAngle -= 180.0f;
        float angle = rotation;
        float gX1 = Utility.cosDeg(angle);
        float gY1 = -Utility.sinDeg(angle);
        // The bullet draws one layer above this enemy and carries this enemy's damage stat.
        bulletData.set(tipX, tipY, movingDirection * gX1, gY1, getScaleX(), getScaleY(), shootAngle, damage, false, drawOrder + 1);
        // Owner is set after set(...), which fills the other bullet fields.
        bulletData.owner = this;
        RifleBullet.spawn(bulletData);
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point cameraCoordinates) {
        EnemyUtils.draw(this, polygonSpriteBatch, cameraCoordinates);
    }

    @Override
    public void updateEnemy() {
        // The state logic runs first, then the animation advances, then the bounds are refit to
        // the new pose, so the collision box matches this frame's skeleton.
        currentState.update();
        animation.advance();
        collision.updateBounds();
    }

    /**
     * Hurt, shoot and death ids come from the small-guy set, stand and attack ids from the
     * parachute heavy-gun set, and movement ids from the swimming heavy-gun set. stunAnim is
     * written twice, and the swimming value, written last, is the one kept.
     */
    public void applyConstants() {
        this.stunAnim = Constants.SMALL_GUY.stun;
        this.deathAnim2 = Constants.SMALL_GUY.death2;
        this.knockbackAnim = Constants.SMALL_GUY.knockback;
        this.hitAnimA = Constants.SMALL_GUY.hitA;
        this.landAnim3 = Constants.SMALL_GUY.land3;
        this.shootAnimA = Constants.SMALL_GUY.shootA;
        this.shootAnimB = Constants.SMALL_GUY.shootB;
        this.shootAnimC = Constants.SMALL_GUY.shootC;
        this.standAnim = Constants.HUMAN_ON_PARACHUTE.heavyGunStand;
        this.attackAnim1 = Constants.HUMAN_ON_PARACHUTE.heavyGunAttack1;
        this.attackAnim2 = Constants.HUMAN_ON_PARACHUTE.heavyGunAttack2;
        this.attackAnim3 = Constants.HUMAN_ON_PARACHUTE.heavyGunAttack3;
        this.walkAnim2 = Constants.HUMAN_SWIMING.heavyGunWalk;
        this.idleAnim = Constants.HUMAN_SWIMING.heavyGunIdle;
        this.fallAnim = Constants.HUMAN_SWIMING.heavyGunFall;
        this.spawnAnim = Constants.HUMAN_SWIMING.heavyGunSpawn;
        this.landAnim = Constants.HUMAN_SWIMING.heavyGunLand;
        this.stunAnim = Constants.HUMAN_SWIMING.stun;
    }

    @Override
    public void onCustomAnimEvent(int animType, float trackTime, String eventName) {
        currentState.onAnimationEvent(animType, trackTime, eventName);
    }

    @Override
    public void onAnimStateComplete(int animType) {
        currentState.onAnimationComplete(animType);
    }

    // Guards against re-entrant deallocation.
    @Override
    public void _deallocateClass() {
        // The flag is cleared after the super call, so a later, non-nested call deallocates again.
        if (deallocating) return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    /**
     * After the base debug drawing, writes "true" or "false" at this enemy's position, showing
     * whether the player is inside shootRange. The check is passed true whenever facingDirection
     * is not 1.
     */
    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point cameraCoordinates) {
        super.paintDebug(polygonSpriteBatch, cameraCoordinates);
        Enemy.Range shootRange = this.shootRange;
            Point position = ViewGameplay.player.position;
            boolean inShootRange = shootRange.isInside(position.x, position.y, facingDirection != 1);
            String str = "" + inShootRange;
            Bitmap.drawStringBetween(polygonSpriteBatch, str, this.position, cameraCoordinates);
    }

    @Override
    public void resetGameObject() {
        super.resetGameObject();
    }


}
