/*
 * Runs one gun-and-spawner part of the wall machine boss as a small state machine, with its states
 * kept in states under ids 1 (gun), 2 (spawner) and 3 (destroyed). The constructor loads the
 * shared CSV config. Then initialize reads the per-instance values, builds the animation,
 * collision and bones, and enters the gun state. Each frame, updateEnemy delegates to
 * currentPartState, and collisions, animation events and animation completions go to that same
 * state, so the active state alone decides what the part does. Damage is dropped while
 * isShieldRaised is set, and while the boss is in its state 1, health is held at half or above.
 */
package com.taltavik.newgameproject.enemies.bosses.WallMachine;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.enemybullets.MachineGunBullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemySpawner;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;

public class GunAndSpawner extends Enemy {
    public float healthBarWidth;
    public float healthBarHeight;
    public float leftBarWidth;
    public float rightBarWidth;
    public Bone healthBarBone;
    public Bone spawnerBone;
    public Bone rootBone;
    public float boneRotation;
    /**
     * Current aim in degrees. updateAimSlowly eases it toward its target, and onAttackEvent reads
     * it when firing.
     */
    public float aimAngle;
    public String[] spawnTypes;
    public float bulletSpeed;
    public final EnemyBossWallMachine boss;
    public float activationTime;
    /**
     * Created by the gun state's constructor rather than here, and shared by the gun and spawner
     * states; it stays null until initStates runs.
     */
    public Timer spawnerTimer;
    /**
     * Delays the gun opening by activationTime; the gun state starts it on enter and stops it once
     * it fires.
     */
    public Timer activationTimer;
    public float gunRestTime;
    public float spawnerRestTime;
    /**
     * CSV defaults shared by every instance: loadConfig creates them once, and only
     * _deallocateStatic releases them.
     */
    public static ConfigrationAttributes configAttributes;
    public EnemySpawner spawner;
    public DictionaryKeyValue<Integer, GunAndSpawnerStates> states;
    public GunAndSpawnerStates currentPartState;
    /**
     * While true, applyDamage ignores every hit; the states raise and lower it as their animations
     * open and close.
     */
    public boolean isShieldRaised;
    public boolean isDeallocating = false;

    public GunAndSpawner(EntityMapInfo eMI, EnemyBossWallMachine wallMachine) {
        super(7001, eMI);
        this.boss = wallMachine;
        // Must run before initialize, because loadConfigValues falls back to configAttributes for
        // any key the map entry lacks.
        loadConfig();
        initialize();
        Bullet.initMachineGunBulletPool();
    }

    private void loadConfigValues() {
        maxHP = getConfigFloat("HP");
        currentHP = maxHP;
        damage = getConfigFloat("acidicBodyDamage");
        bulletData.damage = getConfigFloat("bulletDamage");
        gunRestTime = getConfigFloat("gunRestTime");
        spawnerRestTime = getConfigFloat("spawnerRestTime");
        healthBarHeight = getConfigFloat("hpBarHeight");
        // Both widths start at full width, so the red fill eases down from full.
        leftBarWidth = healthBarWidth = getConfigFloat("hpBarWidth");
        rightBarWidth = healthBarWidth;
        // A comma-separated list that is handed to the spawner as it is.
        spawnTypes = Utility.splitString(getConfigString("enemyToSpawn"), ",");
        bulletSpeed = getConfigFloat("bulletSpeed");
        activationTime = getConfigFloat("activationTime");
    }

    private String getConfigString(String key) {
        return entityMapInfo.attributes.getOrDefault(key, configAttributes.attributes.get(key));
    }

    private float getConfigFloat(String key) {
        // Map attributes win over CSV defaults; a value that is not a number makes
        // Float.parseFloat throw NumberFormatException.
        return Float.parseFloat(entityMapInfo.attributes.getOrDefault(key, configAttributes.attributes.get(key)));
    }

    public static void _deallocateStatic() {
        if (configAttributes != null) configAttributes.release();
        configAttributes = null;
    }

    public static void _initStatic() {
        configAttributes = null;
    }

    @Override
    public void handleCollision(GameObject gameObject) {
        currentPartState.onCollide(gameObject);
    }

    @Override
    public void onAttackEvent() {
        // Fires one machine-gun bullet from the Muzzle bone. With aimAngle 0, the angle is 180,
        // cos gives -1 and sin gives 0, and negating x yields the direction (1, 0).
        float startX = headBone.getWorldX();
        float startY = headBone.getWorldY();
        float angle = aimAngle + 180;
        float dirX = Utility.cosDeg(angle);
        float dirY = Utility.sinDeg(angle);
        bulletData.set(startX,startY, -dirX, dirY, 1, 1, angle, bulletData.damage, false, ViewGameplay.player.drawOrder + 1);
        bulletData.bulletState = Constants.BulletState.MACHINE_GUN_BULLET;
        bulletData.speed = bulletSpeed;
        bulletData.impactVFX = AdditiveVFX.IMPACT;
        bulletData.pierceCount = 2;
        MachineGunBullet.create(bulletData);
    }

    @Override
    public void applyDamage(Entity entity, float value) {
        if (isShieldRaised) return;
        // while the boss is in state 1 this part cannot drop below half health
        if(boss.getStateId() == 1){
            // Example: maxHP 100, currentHP 60, value 20 and multiplier 1 give 40, which is below
            // 50, so health snaps to 50 instead. The gun state then sees health at half and moves
            // to the destroyed state.
            if(currentHP - (damageTakenMultiplier * value) < (maxHP/2)){
                currentHP = maxHP/2;
            }else{
                currentHP -= (value * damageTakenMultiplier);
            }
        }else{
            currentHP -= (value * damageTakenMultiplier);
        }

        // In boss state 1, health stays at maxHP/2 or above, so with a positive maxHP, handleDeath
        // is reached only in other boss states.
        if (currentHP > 0) {
            playHitReaction(entity);
            return;
        } else if (currentHP <= 0) {
            handleDeath(entity);
        }
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch spriteBatch, Point point) {
        EnemyUtils.draw(this, spriteBatch, point);


        if (currentHP > 0)
            drawHealthBar(spriteBatch, point);
    }

    @Override
    public void updateEnemy() {
        updateTintFlash();
        currentPartState.update();
        collision.updateBounds();
        animation.advance();
    }

    public final void drawHealthBar(PolygonSpriteBatch ex, Point vo) {
        if(boss.getStateId() == 1){
            // Draws a translucent black backing of full width at the healthBar bone, shifted by
            // the camera offset, and then a red fill. Each width getter also updates its stored
            // width, so only the width being drawn eases.
            Bitmap.fillRect(ex,healthBarBone.getWorldX() - vo.x, healthBarBone.getWorldY()- vo.y, healthBarWidth, healthBarHeight, 0, 0, 0, 200);
            Bitmap.fillRect(ex, healthBarBone.getWorldX() - vo.x, healthBarBone.getWorldY() - vo.y, getLeftBarWidth(), healthBarHeight, 255, 0, 0, 255);
        }else{
            Bitmap.fillRect(ex,healthBarBone.getWorldX() - vo.x, healthBarBone.getWorldY()- vo.y, healthBarWidth, healthBarHeight, 0, 0, 0, 200);
            Bitmap.fillRect(ex, healthBarBone.getWorldX() - vo.x, healthBarBone.getWorldY() - vo.y, getRightBarWidth(), healthBarHeight, 255, 0, 0, 255);
        }
    }

    public final void initBones() {
        headBone = animation.skeleton.skeleton.findBone("Muzzle");
        spawnerBone = animation.skeleton.skeleton.findBone("spawner");
        aimBone = animation.skeleton.skeleton.findBone("bone19");
        healthBarBone = animation.skeleton.skeleton.findBone("healthBar");
        rootBone = animation.skeleton.skeleton.findBone("root");
    }

    public void initStates() {
        states = new DictionaryKeyValue<>();
        states.put(2, new GunAndSpawnerSpawnerState(this));
        states.put(3, new GunAndSpawnerDestroyedState(this));
        states.put(1, new GunAndSpawnerGunState(this));
        deathState = 3;
    }

    public final void loadConfig() {
        if (configAttributes == null) {
            configAttributes = new ConfigrationAttributes("Configs/GameObjects/enemies/bosses/wallMachineBoss/wallMachineBossSpawner.csv");
        }
    }

    // the bar covers the upper half of the health range
    public final float getLeftBarWidth() {
        // The target shrinks by healthBarWidth/(maxHP/2) for each point lost, counted from maxHP.
        // With maxHP 100 and width 80, currentHP 75 gives 80 - 1.6*25 = 40, and 50 gives 0. The
        // stored width eases 30% toward the target on each call; a negative stored width is
        // returned as 0.
        leftBarWidth = Utility.lerp( leftBarWidth, healthBarWidth - (healthBarWidth/(maxHP / 2)) * ((maxHP) - currentHP), 0.3f);
        if(leftBarWidth > 0){
            return leftBarWidth;
        }
        return 0;
    }

    @Override
    public void onCustomAnimEvent(int event_id, float trackTime, String string) {
        currentPartState.onAnimationEvent(event_id, trackTime, string);
    }

    // the bar covers the lower half of the health range
    public final float getRightBarWidth() {
        // Uses the same slope, counted from maxHP/2. With maxHP 100 and width 80, currentHP 50
        // gives 80, 25 gives 40 and 0 gives 0.
        rightBarWidth = Utility.lerp( rightBarWidth, healthBarWidth - (healthBarWidth/(maxHP / 2)) * ((maxHP / 2) - currentHP), 0.3f);
        if(rightBarWidth > 0){
            return rightBarWidth;
        }
        return 0;
    }

    public void spawnEnemies() {
        // Spawns the configured types at the spawner bone's world position, drawn one layer above
        // the player.
        spawner.spawnEnemy(this, new Point(spawnerBone.getWorldX(), spawnerBone.getWorldY(), ViewGameplay.player.drawOrder + 1), spawnTypes);
    }

    @Override
    public void onAnimStateComplete(int state){
        if (currentPartState != null) currentPartState.onAnimationComplete(state);
    }

    public void updateAimSlowly() {
        // Eases aimAngle 1.5% of the way toward the value from getMainBoneDistance on each call,
        // so the gun turns gradually, and then applies it to aimBone.
        float angle = EnemyUtils.getMainBoneDistance(this);
        aimAngle = Utility.lerp(aimAngle, angle , 0.015f);
        aimBone.setRotation(aimAngle);
    }

    @Override
    public void _deallocateClass() {
        if (isDeallocating) return;
        isDeallocating = true;
        // The current state is released before the map is walked. State teardown calls back into
        // _deallocateClass, and the isDeallocating flag turns that nested call into an immediate
        // return.
        if (currentPartState != null) currentPartState.deallocateState();
        currentPartState = null;
        healthBarBone = null;
        spawnerBone = null;
        rootBone = null;
        if(spawnerTimer != null) spawnerTimer.dispose();
        spawnerTimer = null;
        if(activationTimer != null) activationTimer.dispose();
        activationTimer = null;
        spawnTypes = null;
        if(spawner != null) spawner._deallocateClass();
        spawner = null;

        if(states != null){
            Iterator<Integer> statesKeys = states.keyIterator();
            while(statesKeys.moveNext()){
                if(states.get(statesKeys.getCurrent()) != null) states.get(statesKeys.getCurrent()).deallocateState();
            }
            states.clear();
        }
        states = null;
        // The base teardown runs last, after the part's timers, spawner and states are released.
        super._deallocateClass();
        isDeallocating = false;
    }

    public void initialize() {
        // Order matters here. Config values must exist before the timers and states read them,
        // initStates creates spawnerTimer through the gun state's constructor, and activationTimer
        // must exist before the gun state's enter plays it.
        loadConfigValues();
        BitmapCacher.loadWallMachineSpawner();
        animation = new SkeletonAnimation(this, BitmapCacher.wallMachineSpawner);
        animation.play(Constants.WALL_MACHINE_BOSS.SPAWNER_START, false, 1);

        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayerName("enemyLayer");

        // Three advances run before the bones are looked up, so boneRotation is sampled from
        // aimBone after the start animation has stepped.
        animation.advance();
        animation.advance();
        animation.advance();
        spawner = new EnemySpawner(this, 0);
        initBones();
        boneRotation = aimBone.getRotation();

        initStates();
        activationTimer = new Timer(activationTime);
        currentPartState = states.get(1);
        currentPartState.enter();
    }

    @Override
    public void paintDebug(PolygonSpriteBatch spriteBatch, Point cameraOffset) {
        // Prints the state's simple class name, via its toString, and the cached name of the
        // current animation above the part.
        Bitmap.drawString(spriteBatch, "" +currentPartState, position.x - cameraOffset.x, position.y + 30 - cameraOffset.y);
        Bitmap.drawString(spriteBatch, PlatformService.getCachedString(animation.animationId), position.x - cameraOffset.x, position.y + 60 - cameraOffset.y);
    }

    /**
     * Exit always runs on the old state before the new one is entered; an unknown id leaves
     * currentPartState null.
     */
    @Override
    public void requestState(int stateID) {
        currentPartState.exit();
        currentPartState = states.get(stateID);
        currentPartState.enter();
    }
}
