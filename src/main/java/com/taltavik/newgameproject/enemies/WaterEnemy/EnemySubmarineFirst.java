/*
 * Defines a submarine enemy driven by a state map: move, attack, die and flip states keyed by
 * integer ids. Frame updates, collisions and animation events are all forwarded to the current
 * state. The constructor loads shared CSV attributes once, applies per-entity overrides, finds
 * skeleton bones, enters the move state and prepares a laser bullet template. Attack events fire a
 * horizontal laser from the shootBone in the moving direction. The player counts as in range on
 * horizontal distance alone.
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
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;

public class EnemySubmarineFirst extends Enemy {
    public static ConfigrationAttributes attributes;
    public boolean deallocating = false;

    public EnemySubmarineFirst(EntityMapInfo mapInfo) {
        super(50, mapInfo);
        // Order matters. The animation must exist before collision, bones and states use its
        // skeleton. loadConfigValues must follow loadConfig because its fallbacks read attributes.
        // flickerTimer and the starting velocity read values loadConfigValues set.
        loadConfig();
        BitmapCacher.loadSubmarine1();
        animation = new SkeletonAnimation(this, BitmapCacher.submarine1);

        applyConstants();
        if (Game.isDevBuild) {
            collision = new CollisionAABB(this);
        } else {
            collision = new CollisionSpine(animation.skeleton.skeleton);
        }
        collision.setLayerName("enemyLayer");
        knockbackVelocity = new Point();
        loadConfigValues(mapInfo.attributes);
        flickerTimer = new Timer(speedScale);
        velocity.x = movementSpeed;
        velocity.y = maxVelocityY;

        cacheWeaponBone();
        findBones();
        // initStates enters the move state immediately, so every field set above is already in
        // place when enter() runs.
        initStates();
        rangeY = 3.0f;
        initFromAttributes(attributes);

        // This is the shared bullet template: laser state, impact effect and the configured
        // damage. onAttackEvent fills in position and direction for each shot.
        bulletData.bulletState = Constants.BulletState.SUBMARINE_LASER;

        bulletData.impactVFX = AdditiveVFX.SUBMARINE_1_IMPACT_6;
        bulletData.damage = damage;

        // The laser bullet pool is initialized here, before any attack event can call
        // LaserBullet.create.
        Bullet.initLaserBulletPool();
    }

    @Override
    public void handleCollision(GameObject other) {
        currentState.onCollide(other);
    }

    @Override
    public void onAttackEvent() {
        float x = headBone.getWorldX();
        float y = headBone.getWorldY();
        // -cos(180°) is 1 and sin(180°) is 0, so the shot is horizontal with unit x force, signed
        // by movingDirection. With movingDirection -1 the x force is -1 and rotation is 0; with 1
        // it is +1 and rotation 180. The bullet's draw order is one above the submarine's.
        float reverseForce = -Utility.cosDeg(180);
        float verticalForce = Utility.sinDeg(180);

        float rotation = movingDirection == -1 ? 0 : 180;
        bulletData.set(x, y, (movingDirection * reverseForce), verticalForce, getScaleX(), getScaleY(), rotation, damage, false, drawOrder + 1);
        bulletData.variant = 2;
        LaserBullet.create(bulletData);
    }

    @Override

    public void handleDeath(Entity other) {
        // Death hands over to state 135, the StateSubmarineDie entry.
        requestState(135);
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        EnemyUtils.draw(this, polygonSpriteBatch, cameraPoint);
    }

    @Override
    public void updateEnemy() {
        updateTintFlash();
        currentState.update();

        // The skeleton is mirrored when facingDirection is 1. This is reapplied every frame after
        // the state update, which may have changed facing.
        animation.skeleton.skeleton.setFlipX(facingDirection == 1);

        animation.advance();
        collision.updateBounds();

    }

    @Override
    public boolean isPlayerInShootRange() {
        // Only horizontal distance counts, and it must be strictly below range. With range 300, a
        // player 299 px away on either side is in range and one 300 px away is not.
        return Math.abs(ViewGameplay.player.position.x - position.x) < range;
    }

    @Override
    public void onCustomAnimEvent(int trackIndex, float time, String event) {

        currentState.onAnimationEvent(trackIndex, time, event);
    }

    @Override
    public void onAnimStateComplete(int id) {
        currentState.onAnimationComplete(id);
    }

    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void onAwake() {
        animation.skeleton.skeleton.setFlipX(isFacingPlayer() ? true : false);
    }

    @Override
    public void updateBeforeCinematicTimeLineUpdate() {
        // currentState.update is not called here. Only pending state changes, tint flash and
        // cleanup run.
        applyPendingState();
        updateTintFlash();
        checkForCleanup();
    }

    private void initStates() {
        // deathState holds the die state (135) that handleDeath requests. dieState and spawnState
        // hold the move (134) and attack (133) ids.
        deathState = 135;
        dieState = 134;
        spawnState = 133;

        stateMap = new DictionaryKeyValue();
        stateMap.put(134, new StateSubmarineMove(this));
        stateMap.put(133, new StateSubmarineAttack(this));
        stateMap.put(135, new StateSubmarineDie(this));
        stateMap.put(33, new StateSubmarineFlip(this));

        DictionaryKeyValue<Integer, EnemyState> states = stateMap;

        // The move state is the starting state and is entered right away.
        currentState = states.get(134);
        currentState.enter();
    }

    public static void loadConfig() {
        if (attributes != null) {
            return;
        }
        attributes = new ConfigrationAttributes("Configs/GameObjects/enemies/WaterEnemy/EnemySubmarine1.csv");
    }

    /**
     * Map attributes override CSV fields by key and are parsed with Float.parseFloat. Several keys
     * feed differently named fields: dieVelocityX goes to hitSpeed, dieVelocityY to
     * fallSpeedScale, dieBlinkTime to speedScale and attackSpeedTimer to knockbackSpeed.
     */
    private void loadConfigValues(DictionaryKeyValue values) {
        maxHP = currentHP = values.containsKey("HP")
                ? Float.parseFloat((String) values.get("HP"))
                : attributes.hp;

        damage = values.containsKey("damage")
                ? Float.parseFloat((String) values.get("damage"))
                : attributes.damage;

        movementSpeed = values.containsKey("speed")
                ? Float.parseFloat((String) values.get("speed"))
                : attributes.speed;

        gravity = values.containsKey("gravity")
                ? Float.parseFloat((String) values.get("gravity"))
                : attributes.gravity;

        maxVelocityY = values.containsKey("maxDownwardVelocity")
                ? Float.parseFloat((String) values.get("maxDownwardVelocity"))
                : attributes.maxDownwardVelocity;

        range = values.containsKey("range")
                ? Float.parseFloat((String) values.get("range"))
                : attributes.range;

        hitSpeed = values.containsKey("dieVelocityX")
                ? Float.parseFloat((String) values.get("dieVelocityX"))
                : attributes.dieVelocityX;

        fallSpeedScale = values.containsKey("dieVelocityY")
                ? Float.parseFloat((String) values.get("dieVelocityY"))
                : attributes.dieVelocityY;

        speedScale = values.containsKey("dieBlinkTime")
                ? Float.parseFloat((String) values.get("dieBlinkTime"))
                : attributes.dieBlinkTime;

        knockbackSpeed = values.containsKey("attackSpeedTimer")
                ? Float.parseFloat((String) values.get("attackSpeedTimer"))
                : attributes.attackSpeedTimer;

    }

    private void applyConstants() {
        // The idle animation also serves as the second walk animation.
        walkAnim2 = idleAnim = Constants.SUBMARINE_1.IDLE;
        stunAnim = Constants.SUBMARINE_1.STUN;
        fallAnim = Constants.SUBMARINE_1.FALL;
        runAnim = Constants.SUBMARINE_1.RUN;
    }

    private void findBones() {
        // shootBone is the muzzle position read by onAttackEvent.
        headBone = animation.skeleton.skeleton.findBone("shootBone");

        spawnBone = animation.skeleton.skeleton.findBone("playerIn");
    }

    /**
     * Releases and clears the shared attributes so the next loadConfig reads the CSV again.
     * _initStatic only clears the reference.
     */
    public static void _deallocateStatic() {
        if (attributes != null) {
            attributes.release();
        }
        attributes = null;
    }
    public static void _initStatic() {
        attributes = null;
    }
}
