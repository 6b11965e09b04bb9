/*
 * Builds and runs one jetpack enemy that fires chaser bullets. Its attributes come from a CSV
 * config shared by all instances, and the spawn's map attributes can override each of them. The
 * constructor loads the config, applies overrides, builds the skeleton, collision box and aim
 * bones, and then registers states. After that, updates, collisions and animation callbacks are
 * handled by the current EnemyState. onAttackEvent spawns a ChaserBullet from the "shoot" bone
 * along the stored aim angle. The static config stays loaded until _deallocateStatic releases it.
 */
package com.taltavik.newgameproject.enemies.humanJetpack;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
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
import com.taltavik.newgameproject.enemies.humanCommon.states.commonJetpack.StateJetpackAttack;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonJetpack.StateJetpackDieNormal;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonJetpack.StateJetpackHurt;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonJetpack.StateJetpackPatrol;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieShock;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class EnemyChaserGunRunBigGuyJetpack extends Enemy {
    /**
     * Shared by every instance; it is null until loadConfig runs, and again after
     * _deallocateStatic or _initStatic.
     */
    public static ConfigrationAttributes chaserRunConfig;

    /**
     * Guards _deallocateClass against running again while it is already in progress.
     */
    public boolean isDeallocating = false;


    public EnemyChaserGunRunBigGuyJetpack(EntityMapInfo entityMapInfo, int type) {
        super(66, entityMapInfo);
        this.type = type;
        // Prepares the chaser bullet pool that onAttackEvent spawns from.
        Bullet.initChaserBulletPool();
        loadConfig();
        // Loads the plain assets whatever the type, so for type 1 both the plain and cyborg sets
        // end up loaded.
        BitmapCacher.loadBigGuyLand();
        // Must exist before initAnimation writes the knockback components into it.
        knockbackVelocity = new Point();
        applyMapInfo(entityMapInfo.attributes);
        // Follows applyMapInfo because the knockback and flicker timer values come from it.
        initAnimation();
        applyConstants();
        isHuman = true;
        isShielded = true;
        initFromAttributes(chaserRunConfig);
        // This class sets no velocity, so any horizontal motion depends on the states or the base
        // class.
        initStates();
    }

    /**
     * Maps integer keys to state objects. The enemy starts in the patrol state under key 126, and
     * enter() runs at once. dieState shares key 126 with that starting state, while deathState is
     * 132, the normal-death state. spawnState and recoverState are only stored here. Key 13 holds
     * the shock death state.
     */
    private void initStates() {
        stateMap = new DictionaryKeyValue<>();
        stateMap.put(126, new StateJetpackPatrol(this));
        stateMap.put(127, new StateJetpackAttack(this));
        spawnState = 127;
        stateMap.put(128, new StateJetpackHurt(this));
        recoverState = 128;
        stateMap.put(132, new StateJetpackDieNormal(this));
        stateMap.put(13, new StateDieShock(this));
        dieState = 126;
        currentState = (EnemyState) stateMap.get(126);
        currentState.enter();
        deathState = 132;
    }

    /**
     * Reads the CSV once; while the config is non-null, later calls return early.
     */
    public static void loadConfig() {
        if (chaserRunConfig != null) return;
        chaserRunConfig = new ConfigrationAttributes("Configs/GameObjects/enemies/humanJetpack/bigGuy/EnemyChaserGunRunBigGuyJetpack.csv");
    }

    /**
     * A key present in the map attributes overrides the config and is parsed from its string; a
     * malformed value throws NumberFormatException. dieVelocityX, dieVelocityY and dieBlinkTime
     * land in hitSpeed, fallSpeedScale and speedScale.
     */
    private void applyMapInfo(DictionaryKeyValue attributes) {
        maxHP = attributes.containsKey("HP") ? Float.parseFloat((String) attributes.get("HP")) : chaserRunConfig.hp;
        currentHP = maxHP;
        damage = attributes.containsKey("damage") ? Float.parseFloat((String) attributes.get("damage")) : chaserRunConfig.damage;
        movementSpeed = attributes.containsKey("speed") ? Float.parseFloat((String) attributes.get("speed")) : chaserRunConfig.speed;
        gravity = attributes.containsKey("gravity") ? Float.parseFloat((String) attributes.get("gravity")) : chaserRunConfig.gravity;
        maxVelocityY = attributes.containsKey("maxDownwardVelocity") ? Float.parseFloat((String) attributes.get("maxDownwardVelocity")) : chaserRunConfig.maxDownwardVelocity;
        hitSpeed = attributes.containsKey("dieVelocityX") ? Float.parseFloat((String) attributes.get("dieVelocityX")) : chaserRunConfig.dieVelocityX;
        fallSpeedScale = attributes.containsKey("dieVelocityY") ? Float.parseFloat((String) attributes.get("dieVelocityY")) : chaserRunConfig.dieVelocityY;
        speedScale = attributes.containsKey("dieBlinkTime") ? Float.parseFloat((String) attributes.get("dieBlinkTime")) : chaserRunConfig.dieBlinkTime;
        // rangeDistance is a "min-max" pair split on "-". With "250-450", range is drawn by
        // PlatformService.randomFloatRange from 250 and 450, once per instance.
        String[] arr = Utility.splitString(attributes.containsKey("rangeDistance") ? (String) attributes.get("rangeDistance") : chaserRunConfig.gunBoss_rangeDistance, "-");
        range = PlatformService.randomFloatRange(Float.parseFloat(arr[0]), Float.parseFloat(arr[1]));
        standloop = attributes.containsKey("standLoop") ? Integer.parseInt((String) attributes.get("standLoop")) : chaserRunConfig.standLoop;
        attackloop = attributes.containsKey("attackLoop") ? Integer.parseInt((String) attributes.get("attackLoop")) : chaserRunConfig.attackLoop;
    }

    /**
     * Seeds currentAngle from the "rotator" bone's world rotation, negated and normalized.
     */
    private void initRotator() {
        aimBone = animation.skeleton.skeleton.findBone("rotator");
        currentAngle = Utility.normalizeAngle(-aimBone.getWorldRotationX());
    }

    /**
     * type 1 selects the cyborg skeleton and any other value selects the plain one; each branch
     * loads its assets before building SkeletonAnimation.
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
        knockbackVelocity.x = hitSpeed;
        knockbackVelocity.y = fallSpeedScale;
        flickerTimer = new com.taltavik.gamemanager.Timer(speedScale);
        // The collision box reads the skeleton, so it must follow the animation's creation.
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayerName("enemyLayer");
        cacheWeaponBone();
        initShootBone();
        initRotator();
    }

    private void initShootBone() {
        // headBone is the "shoot" bone, the point chaser bullets leave from.
        headBone = animation.skeleton.skeleton.findBone("shoot");
    }

    /**
     * Releases and clears the config so the next loadConfig reads the CSV again.
     */
    public static void _deallocateStatic() {
        if (chaserRunConfig != null) chaserRunConfig.release();
        chaserRunConfig = null;
    }

    public static void _initStatic() {
        // Clears the reference without calling release.
        chaserRunConfig = null;
    }

    @Override
    public void handleCollision(GameObject otherObj) {
        // Collision handling belongs to the current state.
        currentState.onCollide(otherObj);
    }

    @Override
    public void onAttackEvent() {
        float gunX = headBone.getWorldX();
        float gunY = headBone.getWorldY();
        float angle = Utility.normalizeAngle(enemy.currentAngle);
        float vx = Utility.cosDeg(angle);
        float vy = -Utility.sinDeg(angle);

        bulletData.set(gunX, gunY, vx, vy, getScaleX(), getScaleY(), angle - 180, this.damage, false, drawOrder + 1);
        bulletData.owner = this;
        ChaserBullet.spawn(bulletData);
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        EnemyUtils.draw(this, polygonSpriteBatch, cameraPoint);
    }

    @Override
    public void updateEnemy() {
        currentState.update();
        animation.advance();
        collision.updateBounds();
    }

    /**
     * Reactions use BIG_GUY animations, while stand and attack use the chaser set. walkAnim2 and
     * idleAnim reuse the stand animation, and fallAnim, spawnAnim and landAnim reuse attack
     * animations 1, 2 and 3.
     */
    public void applyConstants() {
        stunAnim = Constants.BIG_GUY.STUN;
        deathAnim2 = Constants.BIG_GUY.DEATH_2;
        knockbackAnim = Constants.BIG_GUY.KNOCKBACK;
        landAnim3 = Constants.BIG_GUY.LAND_3;
        hitAnimA = Constants.BIG_GUY.HIT_A;
        hurtAnim = Constants.BIG_GUY.HURT;
        shootAnimA = Constants.BIG_GUY.SHOOT_A;
        shootAnimB = Constants.BIG_GUY.SHOOT_B;
        shootAnimC = Constants.BIG_GUY.SHOOT_C;

        standAnim = Constants.HUMAN_ON_PARACHUTE.CHASER_STAND;
        attackAnim1 = Constants.HUMAN_ON_PARACHUTE.CHASER_ATTACK_1;
        attackAnim2 = Constants.HUMAN_ON_PARACHUTE.CHASER_ATTACK_2;
        attackAnim3 = Constants.HUMAN_ON_PARACHUTE.CHASER_ATTACK_3;
        walkAnim2 = Constants.HUMAN_ON_PARACHUTE.CHASER_STAND;
        idleAnim = Constants.HUMAN_ON_PARACHUTE.CHASER_STAND;
        fallAnim = Constants.HUMAN_ON_PARACHUTE.CHASER_ATTACK_1;
        spawnAnim = Constants.HUMAN_ON_PARACHUTE.CHASER_ATTACK_2;
        landAnim = Constants.HUMAN_ON_PARACHUTE.CHASER_ATTACK_3;
    }

    @Override
    public void onCustomAnimEvent(int trackEntry, float time, String eventName) {
        currentState.onAnimationEvent(trackEntry, time, eventName);
    }

    @Override
    public void onAnimStateComplete(int aniNum) {
        currentState.onAnimationComplete(aniNum);
    }

    @Override
    public void _deallocateClass() {
        if (isDeallocating) return;
        isDeallocating = true;
        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public void resetGameObject() {
        super.resetGameObject();
    }
}
