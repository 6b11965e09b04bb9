/*
 * Sets up and drives a submarine enemy that fires a fan of laser bullets. The constructor loads
 * the CSV config, the skeleton and the collision shape. It then lets the placement's map
 * attributes override the config stats and registers five numbered states, starting in the move
 * state under key 134. Each frame the current state acts before the skeleton advances. Collisions
 * and animation events are forwarded to that same state, which calls back into onAttackEvent to
 * fire. On death the submarine moves to a rideable state or to the die state, depending on
 * canPlayerRide.
 */
package com.taltavik.newgameproject.enemies.WaterEnemy;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.enemybullets.LaserBullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;
import com.taltavik.newgameproject.enemies.humanCommon.states.submarineStates.StateSubmarineAttack;
import com.taltavik.newgameproject.enemies.humanCommon.states.submarineStates.StateSubmarineDie;
import com.taltavik.newgameproject.enemies.humanCommon.states.submarineStates.StateSubmarineFlip;
import com.taltavik.newgameproject.enemies.humanCommon.states.submarineStates.StateSubmarineMove;
import com.taltavik.newgameproject.enemies.humanCommon.states.submarineStates.StateSubmarinePlayerRide;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;

public class EnemySubmarineSecond extends Enemy {
    /**
     * Per-instance config read from the submarine CSV; it supplies every fallback in
     * loadConfigValues and is released in _deallocateClass.
     */
    public ConfigrationAttributes configAttributes;
    /**
     * Re-entry flag for _deallocateClass: a nested call made while cleanup is running returns at
     * once.
     */
    public boolean deallocating = false;
    /**
     * Angles in degrees, handed one by one to fireLaser by onAttackEvent, so its length is the
     * number of lasers per attack.
     */
    public int[] shootAngles;
    /**
     * Field initializers run before the constructor body, so the fan built there is -15, 0 and 15
     * with this default; changing this field later does not rebuild shootAngles.
     */
    public int spreadAngle = 15;

    public EnemySubmarineSecond(EntityMapInfo entityMapInfo) {
        super(51, entityMapInfo);
        // Must run before loadConfigValues, whose fallbacks read configAttributes.
        loadConfig();
        BitmapCacher.loadSubmarine2();
        this.animation = new SkeletonAnimation(this, BitmapCacher.submarine2);
        applyConstants();

        if (Game.isDevBuild) {
            this.collision = new CollisionAABB(this);
        } else {
            // Release builds take collision from the Spine skeleton, so the animation has to be
            // created first; dev builds use an axis-aligned box.
            this.collision = new CollisionSpine(this.animation.skeleton.skeleton);
        }
        this.collision.setLayerName("enemyLayer");
        this.knockbackVelocity = new Point();

        // Map attributes from the level override the CSV values one key at a time.
        loadConfigValues(entityMapInfo.attributes);
        // Built after loadConfigValues because speedScale holds the dieBlinkTime value loaded
        // there.
        this.flickerTimer = new Timer(this.speedScale);
        // Starting velocity comes from the speed and maxDownwardVelocity just loaded, so this must
        // follow loadConfigValues.
        this.velocity.x = this.movementSpeed;
        this.velocity.y = this.maxVelocityY;
        cacheWeaponBone();
        // Bone lookups need the skeleton created above.
        findBones();

        initFromAttributes(this.configAttributes);

        // three lasers fanned out around the horizontal
        this.shootAngles = new int[]{-spreadAngle, 0, spreadAngle};
        this.rangeY = 5.0f;
        initStates();

        // Prepares the laser pool before any attack event can reach LaserBullet.create.
        Bullet.initLaserBulletPool();

        // These fields are set once here; fireLaser fills in position, direction, scale and angle
        // for each shot and passes the stored damage back in.
        bulletData.bulletState = Constants.BulletState.LASER;
        bulletData.impactVFX = AdditiveVFX.SUBMARINE_2_IMPACT_6;
        bulletData.damage = damage;
    }

    private void initStates() {
        this.deathState = 135;
        this.dieState = 134;
        this.spawnState = 133;

        this.stateMap = new DictionaryKeyValue<Integer, EnemyState>();
        this.stateMap.put(134, new StateSubmarineMove(this));
        this.stateMap.put(133, new StateSubmarineAttack(this));
        this.stateMap.put(135, new StateSubmarineDie(this));
        this.stateMap.put(136, new StateSubmarinePlayerRide(this));
        this.stateMap.put(33, new StateSubmarineFlip(this));
        // Starts in the move state and enters it immediately, so currentState is set before any
        // update or collision callback.
        this.currentState = (EnemyState) this.stateMap.get(134);
        this.currentState.enter();
    }

    private void loadConfigValues(DictionaryKeyValue attributes) {
        // Each line parses the map attribute string if present, else falls back to the config
        // field; an HP attribute of "250" gives maxHP 250 whatever the CSV says. A non-numeric
        // string throws NumberFormatException.
        this.maxHP = attributes.containsKey("HP") ? Float.parseFloat((String) attributes.get("HP")) : this.configAttributes.hp;
        this.currentHP = this.maxHP;
        this.damage = attributes.containsKey("damage") ? Float.parseFloat((String) attributes.get("damage")) : this.configAttributes.damage;
        this.movementSpeed = attributes.containsKey("speed") ? Float.parseFloat((String) attributes.get("speed")) : this.configAttributes.speed;
        this.gravity = attributes.containsKey("gravity") ? Float.parseFloat((String) attributes.get("gravity")) : this.configAttributes.gravity;
        this.maxVelocityY = attributes.containsKey("maxDownwardVelocity") ? Float.parseFloat((String) attributes.get("maxDownwardVelocity")) : this.configAttributes.maxDownwardVelocity;
        this.range = attributes.containsKey("range") ? Float.parseFloat((String) attributes.get("range")) : this.configAttributes.range;
        // Several keys land in fields with other names: dieVelocityX in hitSpeed, dieVelocityY in
        // fallSpeedScale, dieBlinkTime in speedScale and attackSpeedTimer in knockbackSpeed.
        this.hitSpeed = attributes.containsKey("dieVelocityX") ? Float.parseFloat((String) attributes.get("dieVelocityX")) : this.configAttributes.dieVelocityX;
        this.fallSpeedScale = attributes.containsKey("dieVelocityY") ? Float.parseFloat((String) attributes.get("dieVelocityY")) : this.configAttributes.dieVelocityY;
        this.speedScale = attributes.containsKey("dieBlinkTime") ? Float.parseFloat((String) attributes.get("dieBlinkTime")) : this.configAttributes.dieBlinkTime;
        this.knockbackSpeed = attributes.containsKey("attackSpeedTimer") ? Float.parseFloat((String) attributes.get("attackSpeedTimer")) : this.configAttributes.attackSpeedTimer;
    }

    private void applyConstants() {
        this.idleAnim = Constants.SUBMARINE_2.IDLE;
        this.walkAnim = Constants.SUBMARINE_2.WALK;
        // walkAnim2 reuses the idle clip.
        this.walkAnim2 = Constants.SUBMARINE_2.IDLE;
        this.fallAnim = Constants.SUBMARINE_2.FALL;
        this.stunAnim = Constants.SUBMARINE_2.STUN;
        this.crouchAnim = Constants.SUBMARINE_2.CROUCH;
        this.runAnim = Constants.SUBMARINE_2.RUN;
    }

    private void findBones() {
        // The skeleton must contain a bone named shootBone, because fireLaser reads its world
        // position for every shot.
        this.headBone = this.animation.skeleton.skeleton.findBone("shootBone");
        this.spawnBone = this.animation.skeleton.skeleton.findBone("playerIn");
    }

    @Override
    public void handleCollision(GameObject gameObject) {
        this.currentState.onCollide(gameObject);
    }

    @Override
    public void onAttackEvent() {
        // All angles fire in the same call, so every laser leaves the bone in the same frame.
        for (int i = 0; i < shootAngles.length; i++) {
            fireLaser(shootAngles[i]);
        }
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        EnemyUtils.draw(this, polygonSpriteBatch, point);
    }

    @Override
    public void updateEnemy() {
        updateTintFlash();
        this.currentState.update();
        this.animation.advance();
        // Bounds are refreshed after advance, so they match this frame's pose.
        this.collision.updateBounds();
    }

    @Override
    public boolean isPlayerInShootRange() {
        // Only horizontal distance counts, and it must be strictly below range: player at x 300,
        // submarine at x 100 and range 250 give 200 < 250, which is in range however far apart
        // they are vertically.
        return Math.abs(((ViewGameplay.player.position.x - this.position.x))) < this.range;
    }

    public void loadConfig() {
        // A config that is already held is kept, so repeated calls load the CSV only once.
        if (this.configAttributes != null) {
            return;
        }

        this.configAttributes = new ConfigrationAttributes("Configs/GameObjects/enemies/WaterEnemy/EnemySubmarine2.csv");
    }

    public final void fireLaser(int angle) {
        float boneX = this.headBone.getWorldX();
        float boneY = this.headBone.getWorldY();
        // The int is used as degrees. Direction is computed before the flip adjustment below, so
        // that adjustment changes only the rotation handed to bulletData.
        float angleRad = angle;
        float dirX = Utility.cosDeg(angleRad);
        // Negated sine: a positive angle gives a negative y. For angle 15, dirX is about 0.966 and
        // dirY about -0.259.
        float dirY = -Utility.sinDeg(angleRad);

        float scaleX = this.getScaleX();
        float scaleY = this.getScaleY();

        // With movingDirection 1, angle 15 becomes a rotation of -165 and the direction stays
        // (0.966, -0.259). With -1 the angle stays 15 and the direction is mirrored to (-0.966,
        // 0.259).
        if (this.movingDirection != -1) {
            angle -= 180;
        }

        // The damage already stored in bulletData is passed back into set, so each shot keeps the
        // value assigned in the constructor.
        this.bulletData.set(boneX, boneY, dirX * this.movingDirection, dirY * this.movingDirection, scaleX, scaleY, angle, this.bulletData.damage, false, this.drawOrder + 1);
        this.bulletData.bulletType = 2;
        LaserBullet.create(this.bulletData);
    }

    @Override
    public void onCustomAnimEvent(int id, float value, String name) {
        this.currentState.onAnimationEvent(id, value, name);
    }

    @Override
    public void onAnimStateComplete(int id) {
        this.currentState.onAnimationComplete(id);
    }

    @Override
    public void _deallocateClass() {
        // While cleanup runs, the flag blocks re-entry; it is cleared at the end, so a later call
        // runs in full.
        if (deallocating) return;
        deallocating = true;

        // Released before the superclass cleanup; once configAttributes is null, a later
        // loadConfig call would load a fresh config.
        if (this.configAttributes != null) this.configAttributes.release();
        this.configAttributes = null;
        this.shootAngles = null;

        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void handleDeath(Entity entity) {
        // Riding replaces dying when canPlayerRide is set; both outcomes go through requestState
        // instead of switching currentState directly.
        if (this.canPlayerRide) {
            requestState(136);
        } else {
            requestState(135);
        }
    }

    @Override
    public void onAwake() {
        // Initial facing is set once, on awake, from isFacingPlayer.
        this.animation.skeleton.skeleton.setFlipX(isFacingPlayer());
    }

    @Override
    public void updateBeforeCinematicTimeLineUpdate() {
        // During cinematic timeline updates only pending state changes, the tint flash and the
        // cleanup check run; the state's update and the animation advance are skipped.
        applyPendingState();
        updateTintFlash();
        checkForCleanup();
    }

}
