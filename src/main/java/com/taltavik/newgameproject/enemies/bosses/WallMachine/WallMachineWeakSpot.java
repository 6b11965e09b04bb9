/*
 * A damageable weak spot attached to the wall machine boss, driven by its own three-state machine.
 * Stats are read per instance from entity attributes, with a shared CSV config as fallback.
 * initialize builds the Spine animation and collision, then creates the states and enters the
 * active state straight away. Each frame updateEnemy advances the tint flash, the current state,
 * the animation and the collision bounds, and collisions are handed to the current state. Damage
 * is capped at half HP while the boss is in state 1, and the idle and destroy states report to the
 * boss through onHitEvent.
 */
package com.taltavik.newgameproject.enemies.bosses.WallMachine;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;

public class WallMachineWeakSpot extends Enemy {
    public float activationTime;
    public Bone healthBarBone;
    public Bone bone;
    public Timer activationTimer;
    public DictionaryKeyValue<Integer, WallMachineWeakSpotStates> states;
    /**
     * Shared by all instances; loadConfig loads it once and _deallocateStatic releases it.
     */
    public static ConfigrationAttributes config;
    public WallMachineWeakSpotStates currentWeakSpotState;
    /**
     * Stops _deallocateClass from re-entering itself when the states it deallocates call back into
     * it.
     */
    public boolean deallocating = false;
    public float hpBarHeight;
    public float hpBarWidth;
    public float hpBarDrawWidth;
    public float hpBarWidthOriginal;
    /**
     * The owning boss, read for its state id when capping damage and used by the states to report
     * hits.
     */
    public final EnemyBossWallMachine boss;
    public WallMachineWeakSpot(EntityMapInfo entityMapInfo, EnemyBossWallMachine boss) {
        super(7002, entityMapInfo);
        this.boss = boss;
        loadConfig();
        initialize();
    }
    private void bindBones(){
        healthBarBone = animation.skeleton.skeleton.findBone("healthBar");
        bone = animation.skeleton.skeleton.findBone("bone");
    }
    private void loadConfig() {
        if (config == null) {
            config = new ConfigrationAttributes("Configs/GameObjects/enemies/bosses/wallMachineBoss/wallMachineBossWeakSpot.csv");
        }
    }
    private void loadStats(){
        currentHP = maxHP = readConfigFloat("HP");
        damage = readConfigFloat("acidicBodyDamage");
        hpBarHeight = readConfigFloat("hpBarHeight");
        hpBarWidth = hpBarDrawWidth = hpBarWidthOriginal = readConfigFloat("hpBarWidth");
        activationTime = readConfigFloat("activationTime");
    }
    private float readConfigFloat(String key){
        // A value in this instance's attributes overrides the CSV value for the same key; if the
        // key is in neither, parseFloat receives null and throws.
        return Float.parseFloat(entityMapInfo.attributes.getOrDefault(key, config.attributes.get(key)));
    }
    public static void _deallocateStatic() {
        if(config != null){
            config.release();
        }
        config = null;
    }

    public static void _initStatic(){
        config = null;
    }
    @Override
    public void handleCollision(GameObject gameObject) {
        currentWeakSpotState.onCollide(gameObject);

    }

    @Override
    public void applyDamage(Entity collidedWith, float damage) {
        if(invulnerable){
            return;
        }
        // Example with maxHP 100 and a multiplier of 1 while the boss is in state 1: HP 60 hit for
        // 30 would drop to 30 but is raised back to 50, so no hit can kill the spot in that phase.
        // The active state then sees HP at half and switches to the idle state.
        currentHP -= damage * damageTakenMultiplier;
        // while the boss stands, the weak spot cannot lose more than half its HP
        if(boss.getStateId() == 1 && currentHP <= maxHP /2){
            currentHP = maxHP /2;
        }
        // Any HP left plays the hit reaction; at zero or below, HP is pinned to 0 before
        // handleDeath.
        if (currentHP > 0) {

            playHitReaction(collidedWith);
        } else if (currentHP <= 0) {
            currentHP = 0;

            handleDeath(collidedWith);
        }
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        EnemyUtils.draw(this,polygonSpriteBatch,point);
    }

    @Override
    public void updateEnemy() {
        updateTintFlash();
        currentWeakSpotState.update();
        animation.advance();
        collision.updateBounds();
    }
    public void createStates() {
        states = new DictionaryKeyValue<>();
        states.put(1, new WeakSpotActiveState(this));
        states.put(2, new WeakSpotIdleState(this));
        states.put(3, new WeakSpotDestroyState(this));
        // deathState points at the destroy state registered under 3.
        deathState = 3;
        // Entering the active state here starts activationTimer, so initialize must create that
        // timer before calling createStates.
        currentWeakSpotState = states.get(1);
        currentWeakSpotState.enter();
    }
    @Override
    public void onAnimStateComplete(int trackIndex){
        if(currentWeakSpotState != null) {
            currentWeakSpotState.onAnimationComplete(trackIndex);
        }
    }
    @Override
    public void _deallocateClass() {
        if (deallocating) {
            return;
        }
        deallocating = true;
        healthBarBone = null;
        bone = null;
        if (activationTimer != null) {
            activationTimer.dispose();
        }
        activationTimer = null;
        if (currentWeakSpotState != null) {
            currentWeakSpotState.deallocateState();
        }
        currentWeakSpotState = null;
        if (states != null) {
            // Each registered state is deallocated; each one calls spot._deallocateClass back, and
            // that call returns at once because deallocating is set.
            Iterator<Integer> iterator = states.keyIterator();
            while (iterator.moveNext()) {
                if (states.get(iterator.getCurrent()) != null) {
                    states.get(iterator.getCurrent()).deallocateState();
                }
            }
            states.clear();
        }
        states = null;
        super._deallocateClass();
        deallocating = false;
    }
    public void initialize() {
        // loadStats must run first, because activationTime, which sizes the timer created below,
        // is read there.
        loadStats();
        BitmapCacher.loadWallMachineWeakspot();
        animation = new SkeletonAnimation(this, BitmapCacher.wallMachineWeakspot);
        animation.play(Constants.WALL_MACHINE_BOSS.WEAK_SPOT_INITIAL,false,1);
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayerName("enemyLayer");
        activationTimer = new Timer(activationTime);
        // The spot starts invulnerable; the active state lifts this only once its activation
        // animation has finished.
        invulnerable = true;
        createStates();
        bindBones();
        animation.advance();
        animation.advance();
        animation.advance();
        // drawOrder ends up one less than the value it held before this line.
        drawOrder -= 1;
        initFromAttributes(config);
    }
    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point point){
        // Draws the current state's class name (from its toString) 30 units above the position and
        // the animation name 60 units above, both shifted by point.
        Bitmap.drawString(polygonSpriteBatch,currentWeakSpotState + "" ,position.x - point.x,position.y + 30 - point.y );
        Bitmap.drawString(polygonSpriteBatch, PlatformService.getCachedString(animation.animationId),position.x - point.x,position.y + 60 - point.y);

    }
    @Override
    public void requestState(int stateID) {
        // Swaps states by calling exit on the old one and enter on the new; stateID must be a key
        // registered by createStates (1, 2 or 3).
        currentWeakSpotState.exit();
        currentWeakSpotState = states.get(stateID);
        currentWeakSpotState.enter();
    }
}
