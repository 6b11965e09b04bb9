/*
 * Builds a standing jetpack enemy that fires chaser bullets, with its behavior split across a
 * table of state objects. Construction loads the shared CSV config once per class and lets the map
 * entry's attributes override it. It then sets up the skeleton, a STAND animation, the collision
 * box and aim bones, and finally fills the state table and enters the idle state. Each frame,
 * updateEnemy runs the current state, advances the skeleton and refits the collision box, and
 * collisions and animation events also go to the current state. Shots are spawned by onAttackEvent
 * from the "shoot" bone along the aim angle.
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

public class EnemyChaserGunStandBigGuyJetpack extends Enemy {


    /**
     * One config per class, shared by every instance; it supplies any attribute the map entry does
     * not set.
     */
    public static ConfigrationAttributes configAttributes;
    /**
     * True only while the base teardown runs, so a nested _deallocateClass call returns early.
     */
    public boolean deallocating = false;
    /**
     * loadConfig comes before applyConfig because applyConfig's fallbacks read configAttributes.
     * applyConfig comes before initAnimation, which reads standloop, movementSpeed and the die
     * fields that applyConfig set. initStates runs last so entering the first state sees
     * everything built.
     */
    public EnemyChaserGunStandBigGuyJetpack(EntityMapInfo entityMapInfo, int type) {
        super(67, entityMapInfo);
        this.type = type;
        loadConfig();
        knockbackVelocity = new Point();
        // Prepares the chaser bullet pool before onAttackEvent can ever fire.
        Bullet.initChaserBulletPool();

        applyConfig(entityMapInfo.attributes);

        this.isHuman = true;
        isShielded = true;
        initAnimation();
        initConstants();

        initFromAttributes(configAttributes);

        initStates();
    }

    /**
     * The starting state is the one under dieState, the idle state at key 129, entered at once.
     * The attack state at 127 is also recorded as spawnState, while 128 and 132 hold the hurt and
     * normal-death states.
     */
    private void initStates() {
        stateMap = new DictionaryKeyValue<>();
        stateMap.put(129, new StateJetpackIdle(this));
        stateMap.put(127, new StateJetpackAttack(this));
        spawnState = 127;
        stateMap.put(128, new StateJetpackHurt(this));
        stateMap.put(132, new StateJetpackDieNormal(this));
        stateMap.put(13, new StateDieShock(this));

        recoverState = 128;
        dieState = 129;
        deathState = 132;


        currentState = (EnemyState) stateMap.get(dieState);
        // Called inside the constructor, so the idle state is active before the first updateEnemy.
        currentState.enter();
    }

    /**
     * Loads the CSV only while the field is null, so every later instance reuses it until
     * _deallocateStatic or _initStatic clears it.
     */
    public static void loadConfig() {
        if (configAttributes != null)
            return;
        String configPath = "Configs/GameObjects/enemies/humanJetpack/bigGuy/EnemyChaserGunStandBigGuyJetpack.csv";
        configAttributes = new ConfigrationAttributes(configPath);
    }

    /**
     * A present key is parsed from the map entry's string and an absent one falls back to the CSV
     * value. configAttributes must already be loaded, or any missing key fails with a
     * NullPointerException, and a non-numeric string throws NumberFormatException.
     */
    private void applyConfig(DictionaryKeyValue attributes) {

        maxHP = currentHP = (attributes.containsKey("HP")) ? Float.parseFloat((String) attributes.get("HP")) : configAttributes.hp;
        damage = (attributes.containsKey("damage")) ? Float.parseFloat((String) attributes.get("damage")) : configAttributes.damage;
        movementSpeed = (attributes.containsKey("speed")) ? Float.parseFloat((String) attributes.get("speed")) : configAttributes.speed;
        gravity = (attributes.containsKey("gravity")) ? Float.parseFloat((String) attributes.get("gravity")) : configAttributes.gravity;
        maxVelocityY = (attributes.containsKey("maxDownwardVelocity")) ? Float.parseFloat((String) attributes.get("maxDownwardVelocity")) : configAttributes.maxDownwardVelocity;

        // The die values go into hitSpeed, fallSpeedScale and speedScale. initAnimation later uses
        // them for knockbackVelocity and the flicker timer.
        hitSpeed = (attributes.containsKey("dieVelocityX")) ? Float.parseFloat((String) attributes.get("dieVelocityX")) : configAttributes.dieVelocityX;
        fallSpeedScale = (attributes.containsKey("dieVelocityY")) ? Float.parseFloat((String) attributes.get("dieVelocityY")) : configAttributes.dieVelocityY;
        speedScale = (attributes.containsKey("dieBlinkTime")) ? Float.parseFloat((String) attributes.get("dieBlinkTime")) : configAttributes.dieBlinkTime;
        // Expects two numbers joined by "-": "150-250" splits to {"150", "250"}, and range is
        // drawn once between them by PlatformService.randomFloatRange.
        String rangeDistance = (attributes.containsKey("rangeDistance")) ? (String) attributes.get("rangeDistance") : configAttributes.gunBoss_rangeDistance;
        String[] d = Utility.splitString(rangeDistance, "-");
        range = PlatformService.randomFloatRange(Float.parseFloat(d[0]), Float.parseFloat(d[1]));
        standloop = (attributes.containsKey("standLoop")) ? Integer.parseInt((String) attributes.get("standLoop")) : configAttributes.standLoop;
        attackloop = (attributes.containsKey("attackLoop")) ? Integer.parseInt((String) attributes.get("attackLoop")) : configAttributes.attackLoop;
    }


    /**
     * Starting aim is the negated world rotation of the "rotator" bone, matching the negated sine
     * in onAttackEvent. It needs the skeleton to exist.
     */
    private void rotatorSetup() {
        aimBone = animation.skeleton.skeleton.findBone("rotator");
        currentAngle = Utility.normalizeAngle(-aimBone.getWorldRotationX());
    }

    /**
     * type 1 loads and uses the cyborg skeleton, and every other value the plain one. The bitmaps
     * are loaded before the SkeletonAnimation is built on them.
     */
    private void initAnimation() {
        if (type == 1) {
            BitmapCacher.loadBigGuyCyborgLand();
            this.animation = new SkeletonAnimation(this, BitmapCacher.bigGuyCyborg);
        } else {
            BitmapCacher.loadBigGuyLand();
            this.animation = new SkeletonAnimation(this, BitmapCacher.bigGuy);
        }
        setJetpackAttachments();

        // setStanding(false) zeroes velocity.x and starts STAND with standloop as its loop value.
        // The next line then sets velocity.x to movementSpeed, and that is the horizontal speed
        // the enemy leaves construction with.
        setStanding(false);

        velocity.x = movementSpeed;

        knockbackVelocity.x = hitSpeed;
        knockbackVelocity.y = fallSpeedScale;
        // The flicker timer's length is the dieBlinkTime value, held in speedScale.
        flickerTimer = new Timer(speedScale);

        // Built on the skeleton, so it must follow the animation; the bone lookups after it also
        // need the skeleton.
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayerName("enemyLayer");
        cacheWeaponBone();
        initShootBone();
        rotatorSetup();


    }

    /**
     * headBone holds the "shoot" bone, whose world position is the bullet origin in onAttackEvent.
     */
    private void initShootBone() {
        this.headBone = animation.skeleton.skeleton.findBone("shoot");
    }

    /**
     * Stops horizontal motion and plays STAND. repeat true passes false with a count of -1, and
     * repeat false passes true with standloop, so the configured loop count is used only on the
     * false path.
     */
    private void setStanding(boolean repeat) {
        velocity.x = 0;
        if (repeat)
            animation.play(Constants.BIG_GUY.STAND, false, -1);
        else
            animation.play(Constants.BIG_GUY.STAND, true, standloop);
    }


    /**
     * Releases and clears the shared config so the next construction loads the CSV again. When
     * nothing is loaded, it only clears the field.
     */
    public static void _deallocateStatic() {
        if (configAttributes != null) {
            configAttributes.release();
        }
        configAttributes = null;
    }

    /**
     * Clears the field without releasing it, so the next loadConfig reads the CSV afresh.
     */
    public static void _initStatic() {
        configAttributes = null;
    }

    @Override
    public void handleCollision(GameObject other) {
        // What a collision does depends on the current state alone.
        currentState.onCollide(other);
    }

    /**
     * Spawns one chaser bullet at the shoot bone's world position. For an angle of 0 the direction
     * is (cos 0, -sin 0) = (1, 0) and the rotation passed is 0 - 180 = -180. Scale, damage and a
     * draw order one above this enemy are copied in, and owner is set to this enemy.
     */
    @Override
    public void onAttackEvent() {
        float x = headBone.getWorldX();
        float y = headBone.getWorldY();
        float angle = Utility.normalizeAngle(enemy.currentAngle);
        float directionX = Utility.cosDeg(angle);
        float directionY = -Utility.sinDeg(angle);
        bulletData.set(x, y, directionX, directionY, getScaleX(), getScaleY(), angle - 180, damage, false, this.drawOrder + 1);
        bulletData.owner = this;
        ChaserBullet.spawn(bulletData);
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        EnemyUtils.draw(this, polygonSpriteBatch, point);
    }

    @Override
    public void updateEnemy() {
        // The state runs before the animation advances, and the collision box is refitted after it
        // so the bounds follow the latest pose.
        currentState.update();
        animation.advance();
        collision.updateBounds();
    }

    /**
     * Animations specific to this body come from BIG_GUY, and the stand and attack ones from
     * HUMAN_ON_PARACHUTE. The aliases at the end read those fields, so they must stay last.
     */
    public void initConstants() {

        stunAnim = Constants.BIG_GUY.STUN;
        deathAnim2 = Constants.BIG_GUY.DEATH_2;
        knockbackAnim = Constants.BIG_GUY.KNOCKBACK;
        hitAnimA = Constants.BIG_GUY.HIT_A;
        landAnim3 = Constants.BIG_GUY.LAND_3;
        hurtAnim = Constants.BIG_GUY.HURT;
        shootAnimA = Constants.BIG_GUY.SHOOT_A;
        shootAnimB = Constants.BIG_GUY.SHOOT_B;
        shootAnimC = Constants.BIG_GUY.SHOOT_C;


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
        // Animation events and completions are routed to the current state, just like collisions.
        currentState.onAnimationEvent(event, percentTime, animationName);
    }

    @Override
    public void onAnimStateComplete(int event) {
        currentState.onAnimationComplete(event);
    }

    @Override
    public void _deallocateClass() {
        // Stops a nested call made during the base teardown. The flag is reset afterwards so a
        // later call goes through.
        if (deallocating)
            return;
        deallocating = true;

        super._deallocateClass();

        deallocating = false;
    }

    @Override
    public void resetGameObject() {
        super.resetGameObject();
    }
}
