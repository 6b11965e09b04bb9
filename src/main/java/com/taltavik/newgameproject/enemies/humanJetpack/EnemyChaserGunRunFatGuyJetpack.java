/*
 * Builds a jetpack enemy that shoots chaser bullets and runs it through a table of state objects.
 * The constructor loads the class-wide CSV config once, lays the map entry's own attributes over
 * it, and builds the skeleton animation, collision box and aim bones. It then fills the state
 * table and enters the first state. Each frame, updateEnemy lets the current state act, advances
 * the animation and refits the collision box, while collisions and animation events go straight to
 * the current state. Shots come from onAttackEvent, and the static config is shared by all
 * instances until _deallocateStatic releases it.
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
import com.taltavik.newgameproject.enemies.humanCommon.states.commonJetpack.StateJetpackPatrol;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieShock;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class EnemyChaserGunRunFatGuyJetpack extends Enemy {


    /**
     * Shared by every instance of this class; loadConfig loads it once and it backs any attribute
     * the map entry leaves out.
     */
    public static ConfigrationAttributes configAttributes;
    /**
     * Re-entrancy flag for _deallocateClass; it is true only while the base teardown runs.
     */
    public boolean deallocating = false;

    /**
     * Order matters here. loadConfig must run before applyConfig, whose fallbacks read
     * configAttributes. knockbackVelocity must exist, and applyConfig must have set hitSpeed,
     * fallSpeedScale and speedScale, before initAnimation copies them. initStates runs last so the
     * first state is entered on a fully built enemy.
     */
    public EnemyChaserGunRunFatGuyJetpack(EntityMapInfo entityMapInfo, int type) {
        super(65, entityMapInfo);

        this.type = type;
        // Prepares the chaser bullet pool on every construction, before onAttackEvent can fire.
        Bullet.initChaserBulletPool();

        loadConfig();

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
     * Maps state keys to state objects, and the key fields below pick among them. The object under
     * dieState, here the patrol state at key 126, is the one entered straight away as the starting
     * state.
     */
    private void initStates() {
        stateMap = new DictionaryKeyValue<>();
        stateMap.put(126, new StateJetpackPatrol(this));
        stateMap.put(127, new StateJetpackAttack(this));
        spawnState = 127;
        stateMap.put(128, new StateJetpackHurt(this));
        stateMap.put(132, new StateJetpackDieNormal(this));

        stateMap.put(13, new StateDieShock(this));

        recoverState = 128;
        deathState = 132;
        dieState = 126;

        currentState = (EnemyState) stateMap.get(dieState);
        // Entering inside the constructor means the starting state is in effect before the first
        // updateEnemy.
        currentState.enter();
    }

    /**
     * Reads the CSV only while no config is held, so later instances reuse the first one. Once
     * _deallocateStatic or _initStatic clears the field, the next call reads the file again.
     */
    public static void loadConfig() {
        if (configAttributes != null)
            return;
        String configPath = "Configs/GameObjects/enemies/humanJetpack/fatGuy/EnemyChaserGunRunFatGuyJetpack.csv";
        configAttributes = new ConfigrationAttributes(configPath);
    }

    /**
     * Each value is parsed from the map entry's attributes when that key is present, and otherwise
     * taken from the CSV defaults. A present but non-numeric value makes Float.parseFloat or
     * Integer.parseInt throw NumberFormatException.
     */
    private void applyConfig(DictionaryKeyValue attributes) {
        maxHP = currentHP = (attributes.containsKey("HP")) ? Float.parseFloat((String) attributes.get("HP")) : configAttributes.hp;
        damage = (attributes.containsKey("damage")) ? Float.parseFloat((String) attributes.get("damage")) : configAttributes.damage;
        movementSpeed = (attributes.containsKey("speed")) ? Float.parseFloat((String) attributes.get("speed")) : configAttributes.speed;
        gravity = (attributes.containsKey("gravity")) ? Float.parseFloat((String) attributes.get("gravity")) : configAttributes.gravity;
        maxVelocityY = (attributes.containsKey("maxDownwardVelocity")) ? Float.parseFloat((String) attributes.get("maxDownwardVelocity")) : configAttributes.maxDownwardVelocity;

        // The die settings land in differently named fields: dieVelocityX goes to hitSpeed,
        // dieVelocityY to fallSpeedScale and dieBlinkTime to speedScale. initAnimation then copies
        // them into knockbackVelocity and the flicker timer.
        hitSpeed = (attributes.containsKey("dieVelocityX")) ? Float.parseFloat((String) attributes.get("dieVelocityX")) : configAttributes.dieVelocityX;
        fallSpeedScale = (attributes.containsKey("dieVelocityY")) ? Float.parseFloat((String) attributes.get("dieVelocityY")) : configAttributes.dieVelocityY;
        speedScale = (attributes.containsKey("dieBlinkTime")) ? Float.parseFloat((String) attributes.get("dieBlinkTime")) : configAttributes.dieBlinkTime;

        // rangeDistance is a pair split on "-", so "300-500" gives d = {"300", "500"}. range is
        // then drawn once, here, by PlatformService.randomFloatRange from those two bounds.
        String rangeDistance = (attributes.containsKey("rangeDistance")) ? (String) attributes.get("rangeDistance") : configAttributes.gunBoss_rangeDistance;
        String[] d = Utility.splitString(rangeDistance, "-");
        range = PlatformService.randomFloatRange(Float.parseFloat(d[0]), Float.parseFloat(d[1]));
        standloop = (attributes.containsKey("standLoop")) ? Integer.parseInt((String) attributes.get("standLoop")) : configAttributes.standLoop;
        attackloop = (attributes.containsKey("attackLoop")) ? Integer.parseInt((String) attributes.get("attackLoop")) : configAttributes.attackLoop;
    }

    /**
     * Reads the starting aim from the skeleton's "rotator" bone. The rotation is negated, in line
     * with the negated sine that onAttackEvent uses. It needs the skeleton, so it runs at the end
     * of initAnimation.
     */
    private void rotatorSetup() {
        aimBone = animation.skeleton.skeleton.findBone("rotator");
        currentAngle = Utility.normalizeAngle(-aimBone.getWorldRotationX());
    }

    /**
     * type 1 selects the cyborg skeleton and any other value selects the plain one. Each branch
     * loads its bitmaps before creating the SkeletonAnimation that uses them.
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

        startAnimation();

        knockbackVelocity.x = hitSpeed;
        knockbackVelocity.y = fallSpeedScale;

        flickerTimer = new Timer(speedScale);

        // The collision box is built on the skeleton, so it has to follow the animation's
        // creation, as do the bone lookups after it.
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayerName("enemyLayer");
        cacheWeaponBone();
        initShootBone();
        rotatorSetup();

    }

    /**
     * Starts the RUN animation and sets horizontal velocity to movementSpeed, which applyConfig
     * must already have filled.
     */
    private void startAnimation() {
        animation.play(Constants.FAT_GUY.RUN, false, -1);

        velocity.x = movementSpeed;
    }

    /**
     * The "shoot" bone is kept in headBone; its world position is where onAttackEvent spawns
     * bullets.
     */
    private void initShootBone() {
        this.headBone = animation.skeleton.skeleton.findBone("shoot");
    }

    /**
     * Releases the shared config and clears the field, so the next loadConfig reads the CSV again.
     * When nothing is loaded, it only clears the field.
     */
    public static void _deallocateStatic() {
        if (configAttributes != null) {
            configAttributes.release();
        }
        configAttributes = null;
    }

    /**
     * Clears the field without releasing it, which forces a fresh load on the next construction.
     */
    public static void _initStatic() {
        configAttributes = null;
    }

    @Override
    public void handleCollision(GameObject other) {
        // Collision handling depends wholly on whichever state is current.
        currentState.onCollide(other);
    }

    /**
     * Fires one chaser bullet from the shoot bone along the current aim. For an angle of 90 the
     * direction is (cos 90, -sin 90) = (0, -1), and the rotation passed on is 90 - 180 = -90. The
     * bullet takes this enemy's scale and damage, a draw order one above it, and records this
     * enemy as owner.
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
        // The state acts first, then the skeleton advances, and the collision box is refitted last
        // so it follows the newly advanced pose.
        currentState.update();

        animation.advance();
        collision.updateBounds();
    }

    /**
     * Body-specific animations come from the FAT_GUY set, and the stand and attack ones come from
     * HUMAN_ON_PARACHUTE. The aliases at the end copy those fields, so they must stay after them.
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
        // Animation events and completions, like collisions, are handled entirely by the current
        // state.
        currentState.onAnimationEvent(event, percentTime, animationName);
    }

    @Override
    public void onAnimStateComplete(int event) {
        currentState.onAnimationComplete(event);
    }

    @Override
    public void _deallocateClass() {
        // Returns at once if the base teardown calls back into this method. The flag is cleared
        // afterwards so a later call runs normally.
        if (deallocating)
            return;
        deallocating = true;

        super._deallocateClass();

        deallocating = false;
    }

    @Override
    public void resetGameObject() {
        // Adds nothing of its own; all reset work is left to the base class.
        super.resetGameObject();
    }
}
