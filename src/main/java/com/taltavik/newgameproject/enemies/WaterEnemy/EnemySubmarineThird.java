/*
 * Sets up and drives a submarine enemy that fires one rounding bullet per attack along its facing
 * direction. Construction loads its own CSV config and skeleton and lets the placement's map
 * attributes override the config values. It then registers numbered states, starting with the move
 * state under 134. Each frame the current state updates first; the skeleton is then flipped to
 * match facingDirection and advanced, and the collision bounds follow the new pose. Collisions and
 * animation events go to the current state, and death leads to a rideable or die state depending
 * on canPlayerRide.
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
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.enemybullets.RoundingBullet;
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

public class EnemySubmarineThird extends Enemy {
    /**
     * Per-instance config that supplies every fallback in loadConfigValues; it is released in
     * _deallocateClass.
     */
    public ConfigrationAttributes configAttributes;
    public boolean deallocating = false;
    /**
     * Angle of the last shot in degrees: 0 when facing -1 and 180 otherwise, rewritten on each
     * attack.
     */
    public int shootAngle;

    public EnemySubmarineThird(EntityMapInfo entityMapInfo) {
        super(52, entityMapInfo);
        // Must come before loadConfigValues, whose fallbacks read this config.
        loadConfig();
        BitmapCacher.loadSubmarine3();
        this.animation = new SkeletonAnimation(this, BitmapCacher.submarine3);
        applyConstants();

        if (Game.isDevBuild) {
            this.collision = new CollisionAABB(this);
        } else {
            // Release builds collide against the skeleton, so the animation has to exist first;
            // dev builds use a box around the entity.
            this.collision = new CollisionSpine(this.animation.skeleton.skeleton);
        }
        this.collision.setLayerName("enemyLayer");
        this.knockbackVelocity = new Point();

        loadConfigValues(entityMapInfo.attributes);
        // Uses speedScale, which loadConfigValues fills from dieBlinkTime, so it must come after
        // that call.
        this.flickerTimer = new Timer(this.speedScale);
        this.velocity.x = this.movementSpeed;
        this.velocity.y = this.maxVelocityY;
        cacheWeaponBone();
        findBones();

        initFromAttributes(this.configAttributes);

        // Assigned after initFromAttributes, so this value overrides any rangeY that call may set.
        this.rangeY = 10.0f;

        initStates();

        // onAttackEvent passes this.damage straight to set, so this copy and that argument hold
        // the same loaded value.
        this.bulletData.damage = damage;
        // The pool is prepared before the first attack event can call RoundingBullet.spawn.
        Bullet.initRoundingBulletPool();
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
        // Begins in the move state and enters it before the constructor returns.
        this.currentState = (EnemyState) this.stateMap.get(134);
        this.currentState.enter();
    }

    private void loadConfigValues(DictionaryKeyValue attributes) {
        // Map attribute strings override config values key by key; damage "12.5" gives 12.5. A
        // non-numeric string throws NumberFormatException.
        this.maxHP = attributes.containsKey("HP") ? Float.parseFloat((String) attributes.get("HP")) : this.configAttributes.hp;
        this.currentHP = this.maxHP;
        this.damage = attributes.containsKey("damage") ? Float.parseFloat((String) attributes.get("damage")) : this.configAttributes.damage;
        this.movementSpeed = attributes.containsKey("speed") ? Float.parseFloat((String) attributes.get("speed")) : this.configAttributes.speed;
        this.gravity = attributes.containsKey("gravity") ? Float.parseFloat((String) attributes.get("gravity")) : this.configAttributes.gravity;
        this.maxVelocityY = attributes.containsKey("maxDownwardVelocity") ? Float.parseFloat((String) attributes.get("maxDownwardVelocity")) : this.configAttributes.maxDownwardVelocity;
        this.range = attributes.containsKey("range") ? Float.parseFloat((String) attributes.get("range")) : this.configAttributes.range;
        // dieVelocityX fills hitSpeed, dieVelocityY fills fallSpeedScale, dieBlinkTime fills
        // speedScale and attackSpeedTimer fills knockbackSpeed.
        this.hitSpeed = attributes.containsKey("dieVelocityX") ? Float.parseFloat((String) attributes.get("dieVelocityX")) : this.configAttributes.dieVelocityX;
        this.fallSpeedScale = attributes.containsKey("dieVelocityY") ? Float.parseFloat((String) attributes.get("dieVelocityY")) : this.configAttributes.dieVelocityY;
        this.speedScale = attributes.containsKey("dieBlinkTime") ? Float.parseFloat((String) attributes.get("dieBlinkTime")) : this.configAttributes.dieBlinkTime;
        this.knockbackSpeed = attributes.containsKey("attackSpeedTimer") ? Float.parseFloat((String) attributes.get("attackSpeedTimer")) : this.configAttributes.attackSpeedTimer;
    }

    private void applyConstants() {
        this.idleAnim = Constants.SUBMARINE_3.IDLE;
        // walkAnim2 reuses the idle clip.
        this.walkAnim2 = Constants.SUBMARINE_3.IDLE;
        this.walkAnim = Constants.SUBMARINE_3.WALK;
        this.fallAnim = Constants.SUBMARINE_3.FALL;
        this.stunAnim = Constants.SUBMARINE_3.STUN;
        this.crouchAnim = Constants.SUBMARINE_3.CROUCH;
        this.runAnim = Constants.SUBMARINE_3.RUN;
    }

    private void findBones() {
        // onAttackEvent spawns each bullet at shootBone's world position, so the skeleton needs a
        // bone by that name.
        this.headBone = this.animation.skeleton.skeleton.findBone("shootBone");
        this.spawnBone = this.animation.skeleton.skeleton.findBone("playerIn");
    }

    @Override
    public void handleCollision(GameObject gameObject) {
        this.currentState.onCollide(gameObject);
    }

    @Override
    public void onAttackEvent() {
        float boneX = this.headBone.getWorldX();
        float boneY = this.headBone.getWorldY();
        // Facing -1 gives angle 0: cos 0 is 1, so dirX is -1 and dirY is 0, a shot toward negative
        // x. Facing 1 gives 180: cos 180 is -1, so dirX is 1 and dirY is about 0, toward positive
        // x. Any other facing value is treated like 1.
        this.shootAngle = facingDirection == -1 ? 0 : 180;
        float dirX = -Utility.cosDeg(this.shootAngle);
        float dirY = +Utility.sinDeg(this.shootAngle);
        // The angle goes in as the bullet rotation next to the direction; owner then links the
        // bullet back to this submarine.
        this.bulletData.set(boneX, boneY, dirX, dirY, getScaleX(), getScaleY(), shootAngle, this.damage, false, this.drawOrder + 1);
        this.bulletData.owner = this;
        this.bulletData.bulletType = 2;
        RoundingBullet.spawn(this.bulletData);
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        EnemyUtils.draw(this, polygonSpriteBatch, point);
    }

    @Override
    public void updateEnemy() {
        updateTintFlash();
        this.currentState.update();
        // The flip is reapplied every frame after the state update, so a facing change made by the
        // state shows before the skeleton advances; it also replaces the flip set in onAwake.
        this.animation.skeleton.skeleton.setFlipX(this.facingDirection == 1);
        this.animation.advance();
        // Bounds follow the pose that was just advanced.
        this.collision.updateBounds();
    }


    @Override
    public boolean isPlayerInShootRange() {
        // Horizontal distance only, strictly below range: player at x 50, submarine at x 200 and
        // range 120 give 150, which is out of range.
        return Math.abs(((ViewGameplay.player.position.x - this.position.x))) < this.range;
    }

    public void loadConfig() {
        // An already loaded config is kept, so the CSV is read once per instance.
        if (this.configAttributes != null) return;
        this.configAttributes = new ConfigrationAttributes("Configs/GameObjects/enemies/WaterEnemy/EnemySubmarine3.csv");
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
        if (deallocating) return;
        deallocating = true;
        // The config is released before the superclass cleanup, and the guard flag makes a nested
        // call return without repeating it.
        if (this.configAttributes != null) this.configAttributes.release();
        this.configAttributes = null;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void handleDeath(Entity entity) {
        // Rideable submarines go to state 136 instead of the die state 135.
        if (this.canPlayerRide) requestState(136);
        else requestState(135);
    }

    @Override
    public void onAwake() {
        // Sets facing once from isFacingPlayer; updateEnemy replaces it from facingDirection on
        // the next frame.
        this.animation.skeleton.skeleton.setFlipX(isFacingPlayer());
    }

    @Override
    public void updateBeforeCinematicTimeLineUpdate() {
        // In cinematic updates only pending state changes, the tint flash and the cleanup check
        // run; the state update and the animation do not.
        applyPendingState();
        updateTintFlash();
        checkForCleanup();
    }
}
