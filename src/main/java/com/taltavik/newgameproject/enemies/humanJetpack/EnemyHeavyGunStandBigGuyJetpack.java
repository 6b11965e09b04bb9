/*
 * Builds and runs a big jetpack rifleman that starts in an idle state (129) and plays no spawn
 * clip of its own. Setup lays placement attributes over a shared CSV config, builds the skeleton
 * for the given type, caches the aim and muzzle bones and registers integer-keyed states. Each
 * frame the current state acts, the animation advances and the collision box is refitted, and
 * collisions and animation callbacks go to that state. Bullets fired on an attack event carry
 * bullet type 2 and this enemy as owner, and the debug view shows whether the player is inside the
 * shooting range.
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

public class EnemyHeavyGunStandBigGuyJetpack extends Enemy {

    /**
     * One config is shared per class. The first constructor loads it, and the static hooks clear
     * it so it is loaded again next time.
     */
    public static ConfigrationAttributes enemyConfig;
    /**
     * Set only during _deallocateClass, so a re-entrant call returns without doing anything.
     */
    public boolean isDeallocating = false;

    /**
     * loadAttributes reads enemyConfig defaults and initAnimation reads the loaded speeds, so the
     * order config, attributes, animation must hold. States come after the bones and constants are
     * set.
     */
    public EnemyHeavyGunStandBigGuyJetpack(EntityMapInfo entityInfo, int type) {
        super(76, entityInfo);
        this.type = type;
        loadConfig();
        knockbackVelocity = new Point();
        loadAttributes(entityInfo.attributes);
        isHuman = true;
        isShielded = true;
        initAnimation();
        loadConstants();
        initFromAttributes(enemyConfig);
        initStates();
        Bullet.initRifleBulletPool();
    }

    public static void loadConfig() {
        if (enemyConfig != null) {
            return;
        }
        enemyConfig = new ConfigrationAttributes("Configs/GameObjects/enemies/humanJetpack/bigGuy/EnemyHeavyGunStandBigGuyJetpack.csv");
    }

    /**
     * Placement attributes override the CSV key by key and are parsed from Strings, so a
     * non-numeric entry throws. The die values are kept in hitSpeed, fallSpeedScale and speedScale
     * and later become the knockback velocity and flicker time.
     */
    private void loadAttributes(DictionaryKeyValue attributes) {
        maxHP = attributes.containsKey("HP") ? Float.parseFloat((String) attributes.get("HP")) : enemyConfig.hp;
        currentHP = maxHP;
        damage = attributes.containsKey("damage") ? Float.parseFloat((String) attributes.get("damage")) : enemyConfig.damage;
        movementSpeed = attributes.containsKey("speed") ? Float.parseFloat((String) attributes.get("speed")) : enemyConfig.speed;
        gravity = attributes.containsKey("gravity") ? Float.parseFloat((String) attributes.get("gravity")) : enemyConfig.gravity;
        maxVelocityY = attributes.containsKey("maxDownwardVelocity") ? Float.parseFloat((String) attributes.get("maxDownwardVelocity")) : enemyConfig.maxDownwardVelocity;
        hitSpeed = attributes.containsKey("dieVelocityX") ? Float.parseFloat((String) attributes.get("dieVelocityX")) : enemyConfig.dieVelocityX;
        fallSpeedScale = attributes.containsKey("dieVelocityY") ? Float.parseFloat((String) attributes.get("dieVelocityY")) : enemyConfig.dieVelocityY;
        speedScale = attributes.containsKey("dieBlinkTime") ? Float.parseFloat((String) attributes.get("dieBlinkTime")) : enemyConfig.dieBlinkTime;
        // Draws a per-instance range between the two numbers of a "min-max" string; for example,
        // "250-450" could give 300.
        String rangeString = attributes.containsKey("rangeDistance") ? (String) attributes.get("rangeDistance") : enemyConfig.gunBoss_rangeDistance;
        String[] rangeSplit = Utility.splitString(rangeString, "-");
        range = PlatformService.randomFloatRange(Float.parseFloat(rangeSplit[0]), Float.parseFloat(rangeSplit[1]));
        standloop = attributes.containsKey("standLoop") ? Integer.parseInt((String) attributes.get("standLoop")) : enemyConfig.standLoop;
        attackloop = attributes.containsKey("attackLoop") ? Integer.parseInt((String) attributes.get("attackLoop")) : enemyConfig.attackLoop;
    }

    private void initRotator() {
        aimBone = animation.skeleton.skeleton.findBone("rotator");
        currentAngle = Utility.normalizeAngle(-aimBone.getWorldRotationX());
    }

    /**
     * No clip is started here, and horizontal velocity is simply set to movementSpeed. type 1
     * selects the cyborg skeleton data and any other value the regular data, and every step after
     * the if needs that skeleton.
     */
    private void initAnimation() {
        if (type == 1) {
            BitmapCacher.loadBigGuyCyborgLand();
            animation = new SkeletonAnimation(this, BitmapCacher.bigGuyCyborg);
        } else {
            BitmapCacher.loadBigGuyLand();
            animation = new SkeletonAnimation(this, BitmapCacher.bigGuy);
        }
        setJetpackAttachments();
        velocity.x = movementSpeed;
        knockbackVelocity.x = hitSpeed;
        knockbackVelocity.y = fallSpeedScale;
        flickerTimer = new Timer(speedScale);
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayerName("enemyLayer");
        cacheWeaponBone();
        findShootBone();
        initRotator();
    }

    /**
     * The enemy starts in the idle state under 129, which is also dieState. spawnState,
     * recoverState and deathState must likewise be keys put here.
     */
    private void initStates() {
        stateMap = new DictionaryKeyValue();

        stateMap.put(129, new StateJetpackIdle(this));
        stateMap.put(127, new StateJetpackAttack(this));
        stateMap.put(132, new StateJetpackDieNormal(this));
        stateMap.put(13, new StateJetpackDieNormal(this));
        stateMap.put(13, new StateDieShock(this));

        spawnState = 127;
        stateMap.put(128, new StateJetpackHurt(this));
        recoverState = 128;

        deathState = 132;
        dieState = 129;

        currentState = (EnemyState) stateMap.get(129);
        currentState.enter();
    }

    private void findShootBone() {
        headBone = animation.skeleton.skeleton.findBone("shoot");
    }


    public static void _deallocateStatic() {
        if (enemyConfig != null) {
            enemyConfig.release();
        }
        enemyConfig = null;
    }

    public static void _initStatic() {
        enemyConfig = null;
    }

    @Override
    public void handleCollision(GameObject gameObject) {
        currentState.onCollide(gameObject);
    }

    /**
     * Fires from the "shoot" bone along (cos a, -sin a), where a is the normalized angle from
     * enemy.currentAngle, so a = 270 gives (0, 1). bulletType and owner are assigned after
     * set(...) and go with the bullet data to RifleBullet.spawn.
     */
    @Override
    public void onAttackEvent() {
        float x = headBone.getWorldX();
        float y = headBone.getWorldY();
        float angleOfRotation = Utility.normalizeAngle(enemy.currentAngle);
        float dx = Utility.cosDeg(angleOfRotation);
        float dy = -Utility.sinDeg(angleOfRotation);
        bulletData.set(x, y, dx, dy, getScaleX(), getScaleY(), angleOfRotation - 180, damage, false, drawOrder + 1);
        bulletData.bulletType = 2;
        bulletData.owner = this;
        RifleBullet.spawn(bulletData);
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        EnemyUtils.draw(this, polygonSpriteBatch, cameraPoint);
    }

    /**
     * Bounds are refitted last, after the state acts and the animation advances, so they follow
     * the newest pose.
     */
    @Override
    public void updateEnemy() {
        currentState.update();
        animation.advance();
        collision.updateBounds();
    }

    /**
     * Ground clips come from BIG_GUY and flight clips from the large HUMAN_ON_PARACHUTE set. Idle
     * and walk reuse the stand clip, and fall, spawn and land reuse the attack clips.
     */
    public void loadConstants() {
        stunAnim = Constants.BIG_GUY.STUN;
        deathAnim2 = Constants.BIG_GUY.DEATH;
        knockbackAnim = Constants.BIG_GUY.KNOCKBACK;
        hitAnimA = Constants.BIG_GUY.HIT;
        landAnim3 = Constants.BIG_GUY.LAND;
        hurtAnim = Constants.BIG_GUY.HURT;

        shootAnimA = Constants.BIG_GUY.SHOOT_1;
        shootAnimB = Constants.BIG_GUY.SHOOT_2;
        shootAnimC = Constants.BIG_GUY.SHOOT_3;

        standAnim = Constants.HUMAN_ON_PARACHUTE.LARGE_STAND;
        attackAnim1 = Constants.HUMAN_ON_PARACHUTE.LARGE_ATTACK_1;
        attackAnim2 = Constants.HUMAN_ON_PARACHUTE.LARGE_ATTACK_2;
        attackAnim3 = Constants.HUMAN_ON_PARACHUTE.LARGE_ATTACK_3;
        walkAnim2 = standAnim;

        idleAnim = standAnim;
        fallAnim = attackAnim1;
        spawnAnim = attackAnim2;
        landAnim = attackAnim3;
    }


    @Override
    public void onCustomAnimEvent(int animType, float trackTime, String actionTime) {
        currentState.onAnimationEvent(animType, trackTime, actionTime);
    }

    @Override
    public void onAnimStateComplete(int animTypeCompleted) {
        currentState.onAnimationComplete(animTypeCompleted);
    }

    /**
     * The flag resets after the superclass work so that later calls are not blocked.
     */
    @Override
    public void _deallocateClass() {
        if(isDeallocating){return;}
        isDeallocating=true;
        super._deallocateClass();
        isDeallocating=false;
    }

    /**
     * After the base debug drawing, this writes "true" or "false" at the enemy's position to show
     * whether the player's position lies inside shootRange. The last argument is true whenever
     * facingDirection is not 1.
     */
    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        super.paintDebug(polygonSpriteBatch, cameraPoint);
        Bitmap.drawStringBetween(polygonSpriteBatch, shootRange.isInside(ViewGameplay.player.position.x, ViewGameplay.player.position.y, facingDirection != 1) + "", position, cameraPoint);
    }

    /**
     * Relies wholly on the superclass reset.
     */
    @Override
    public void resetGameObject() {
        super.resetGameObject();
    }
}
