/*
 * Builds a fat guy jetpack enemy that fires chaser bullets and runs it through a table of state
 * objects. The constructor loads the class-wide CSV config once and overrides it with the map
 * entry's attributes. It then builds the skeleton, collision box and aim bones, and last fills the
 * state table and enters the idle state, starting no animation itself. Each frame, updateEnemy
 * runs the current state, advances the skeleton and refits the bounds, and collisions and
 * animation events are forwarded to the current state. onAttackEvent spawns bullets whose
 * horizontal direction is scaled by movingDirection.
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
import com.taltavik.newgameproject.bullets.enemybullets.ChaserBullet;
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

public class EnemyChaserGunStandFatGuyJetpack extends Enemy {


    /**
     * Class-wide config shared by every instance, loaded once and used for any attribute the map
     * entry omits.
     */
    public static ConfigrationAttributes configAttributes;
    /**
     * True only during the base teardown, so a nested _deallocateClass call returns early.
     */
    public boolean deallocating = false;
    /**
     * loadConfig must come before applyConfig, whose fallbacks read configAttributes.
     * knockbackVelocity and applyConfig must both precede initAnimation, which reads the fields
     * that applyConfig sets. initStates comes last.
     */
    public EnemyChaserGunStandFatGuyJetpack(EntityMapInfo entityMapInfo, int type) {
        super(68, entityMapInfo);

        this.type = type;

        loadConfig();
        // Prepares the chaser bullet pool before any shot from onAttackEvent.
        Bullet.initChaserBulletPool();
        knockbackVelocity = new Point();
        applyConfig(entityMapInfo.attributes);

        this.isHuman = true;
        isShielded = true;
        initAnimation();
        initConstants();

        initFromAttributes(configAttributes);

        initStates();
    }

    /**
     * The key fields are set before the table is filled. Only dieState is read here, to pick the
     * idle state at key 129 as the one entered at once.
     */
    private void initStates() {
        dieState = 129;
        spawnState = 127;
        recoverState = 128;
        deathState = 132;

        stateMap = new DictionaryKeyValue<>();
        stateMap.put(129, new StateJetpackIdle(this));
        stateMap.put(127, new StateJetpackAttack(this));

        stateMap.put(128, new StateJetpackHurt(this));
        stateMap.put(132, new StateJetpackDieNormal(this));
        stateMap.put(13, new StateDieShock(this));

        currentState = (EnemyState) stateMap.get(dieState);
        // Entering within the constructor puts the idle state in effect before the first
        // updateEnemy.
        currentState.enter();
    }

    /**
     * Reads the CSV only when the field is null, so later instances share it until it is released
     * or cleared.
     */
    public static void loadConfig() {
        if (configAttributes != null)
            return;
        String configPath = "Configs/GameObjects/enemies/humanJetpack/fatGuy/EnemyChaserGunStandFatGuyJetpack.csv";
        configAttributes = new ConfigrationAttributes(configPath);
    }

    /**
     * A key present in the map entry is parsed from its string, and otherwise the CSV default is
     * used. configAttributes must be loaded first, or a missing key causes a NullPointerException,
     * and a non-numeric string throws NumberFormatException.
     */
    private void applyConfig(DictionaryKeyValue attributes) {

        maxHP = currentHP = (attributes.containsKey("HP")) ? Float.parseFloat((String) attributes.get("HP")) : configAttributes.hp;
        damage = (attributes.containsKey("damage")) ? Float.parseFloat((String) attributes.get("damage")) : configAttributes.damage;
        movementSpeed = (attributes.containsKey("speed")) ? Float.parseFloat((String) attributes.get("speed")) : configAttributes.speed;
        gravity = (attributes.containsKey("gravity")) ? Float.parseFloat((String) attributes.get("gravity")) : configAttributes.gravity;
        maxVelocityY = (attributes.containsKey("maxDownwardVelocity")) ? Float.parseFloat((String) attributes.get("maxDownwardVelocity")) : configAttributes.maxDownwardVelocity;

        // dieVelocityX, dieVelocityY and dieBlinkTime are stored in hitSpeed, fallSpeedScale and
        // speedScale, which initAnimation turns into knockbackVelocity and the flicker timer.
        hitSpeed = (attributes.containsKey("dieVelocityX")) ? Float.parseFloat((String) attributes.get("dieVelocityX")) : configAttributes.dieVelocityX;
        fallSpeedScale = (attributes.containsKey("dieVelocityY")) ? Float.parseFloat((String) attributes.get("dieVelocityY")) : configAttributes.dieVelocityY;
        speedScale = (attributes.containsKey("dieBlinkTime")) ? Float.parseFloat((String) attributes.get("dieBlinkTime")) : configAttributes.dieBlinkTime;
        // Two bounds joined by "-": "200-400" splits to {"200", "400"}, and range is drawn once
        // between them by PlatformService.randomFloatRange.
        String rangeDistance = (attributes.containsKey("rangeDistance")) ? (String) attributes.get("rangeDistance") : configAttributes.gunBoss_rangeDistance;
        String[] d = Utility.splitString(rangeDistance, "-");
        range = PlatformService.randomFloatRange(Float.parseFloat(d[0]), Float.parseFloat(d[1]));
        standloop = (attributes.containsKey("standLoop")) ? Integer.parseInt((String) attributes.get("standLoop")) : configAttributes.standLoop;
        attackloop = (attributes.containsKey("attackLoop")) ? Integer.parseInt((String) attributes.get("attackLoop")) : configAttributes.attackLoop;
    }


    /**
     * Aim starts at the negated world rotation of the "rotator" bone, in line with the negated
     * sine in onAttackEvent. The skeleton must exist first.
     */
    private void rotatorSetup() {
        aimBone = animation.skeleton.skeleton.findBone("rotator");
        currentAngle = Utility.normalizeAngle(-aimBone.getWorldRotationX());
    }

    /**
     * type 1 picks the cyborg bitmaps and skeleton, and any other value the plain ones. No
     * animation is started here; velocity.x is set to movementSpeed directly.
     */
    private void initAnimation() {
        if (type == 1) {
            BitmapCacher.loadFatGuyCyborgLand();
            this.animation = new SkeletonAnimation(this, BitmapCacher.fatGuyCyborg);
        } else {
            BitmapCacher.loadFatGuyLand();
            this.animation = new SkeletonAnimation(this, BitmapCacher.fatGuy);
        }
        setJetpackAttachments();

        velocity.x = movementSpeed;

        knockbackVelocity.x = hitSpeed;
        knockbackVelocity.y = fallSpeedScale;
        // The timer length is dieBlinkTime, carried in speedScale.
        flickerTimer = new Timer(speedScale);

        // Built on the skeleton, so it and the bone lookups after it must follow the animation's
        // creation.
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayerName("enemyLayer");
        cacheWeaponBone();
        initShootBone();
        rotatorSetup();


    }

    /**
     * The "shoot" bone, stored in headBone, supplies the bullet's starting world position.
     */
    private void initShootBone() {
        this.headBone = animation.skeleton.skeleton.findBone("shoot");
    }

    /**
     * Releases and clears the shared config, so the next construction reloads the CSV. When
     * nothing is loaded, it only clears the field.
     */
    public static void _deallocateStatic() {
        if (configAttributes != null) {
            configAttributes.release();
        }
        configAttributes = null;
    }

    /**
     * Clears the field without releasing it, forcing a fresh load later.
     */
    public static void _initStatic() {
        configAttributes = null;
    }

    @Override
    public void handleCollision(GameObject other) {
        // Collision behavior comes entirely from the current state.
        currentState.onCollide(other);
    }

    /**
     * Spawns one chaser bullet from the shoot bone. The horizontal direction is multiplied by
     * movingDirection while the vertical one is not: at angle 0 with movingDirection -1 the
     * direction is (-1, 0), and the rotation passed is still 0 - 180 = -180. Scale, damage, a draw
     * order one above this enemy, and this enemy as owner go in as well.
     */
    @Override
    public void onAttackEvent() {
        float x = headBone.getWorldX();
        float y = headBone.getWorldY();
        float angle = Utility.normalizeAngle(enemy.currentAngle);
        float directionX = Utility.cosDeg(angle);
        float directionY = -Utility.sinDeg(angle);
        bulletData.set(x, y, movingDirection * directionX, directionY, getScaleX(), getScaleY(), angle - 180, damage, false, this.drawOrder + 1);
        bulletData.owner = this;
        ChaserBullet.spawn(bulletData);
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        EnemyUtils.draw(this, polygonSpriteBatch, point);
    }

    @Override
    public void updateEnemy() {
        // State logic first, then the skeleton advances, then the bounds are refitted to the
        // advanced pose.
        currentState.update();
        animation.advance();
        collision.updateBounds();
    }

    /**
     * FAT_GUY supplies the body-specific animations and HUMAN_ON_PARACHUTE the stand and attack
     * ones. The aliases at the end depend on those fields being set first.
     */
    public void initConstants() {

        stunAnim = Constants.FAT_GUY.STUN;
        deathAnim2 = Constants.FAT_GUY.DEATH_2;
        knockbackAnim = Constants.FAT_GUY.KNOCKBACK;
        hitAnimA = Constants.FAT_GUY.HIT_A;
        landAnim3 = Constants.FAT_GUY.LAND_3;
        hurtAnim = Constants.FAT_GUY.HURT;
        shootAnimA = Constants.FAT_GUY.SHOOT_A;
        shootAnimB = Constants.FAT_GUY.SHOOT_B;
        shootAnimC = Constants.FAT_GUY.SHOOT_C;


        standAnim = Constants.HUMAN_ON_PARACHUTE.STAND;
        attackAnim1 = Constants.HUMAN_ON_PARACHUTE.ATTACK_1;
        attackAnim2 = Constants.HUMAN_ON_PARACHUTE.ATTACK_2;
        attackAnim3 = Constants.HUMAN_ON_PARACHUTE.ATTACK_3;

        walkAnim2 = standAnim;
        idleAnim = standAnim;
        fallAnim = attackAnim1;
        spawnAnim = attackAnim2;
        landAnim = attackAnim3;

    }

    @Override
    public void onCustomAnimEvent(int event, float percentTime, String animationName) {
        // Animation events and completions are passed to the current state, as collisions are.
        currentState.onAnimationEvent(event, percentTime, animationName);
    }

    @Override
    public void onAnimStateComplete(int event) {
        currentState.onAnimationComplete(event);
    }

    @Override
    public void _deallocateClass() {
        // Ignores a call made while the base teardown is already running, then resets the flag so
        // a later call proceeds.
        if (deallocating)
            return;
        deallocating = true;

        super._deallocateClass();

        deallocating = false;
    }

    @Override
    public void resetGameObject() {
        // Adds nothing of its own; the base class does the whole reset.
        super.resetGameObject();
    }
}
