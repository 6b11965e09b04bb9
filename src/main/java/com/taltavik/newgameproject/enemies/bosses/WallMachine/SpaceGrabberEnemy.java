/*
 * Drives a falling enemy with an acid body that cannot be damaged, does nothing on collision and
 * cannot be targeted. Each frame, it runs ground collision and moves down by a constant gravity
 * step until it is on the ground. It then plays the ground animation and starts removeTimer. When
 * that timer fires, or when startRemoving is called from outside, it fades its skeleton out and
 * marks itself for removal.
 */
package com.taltavik.newgameproject.enemies.bosses.WallMachine;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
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
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.SpineSkeleton;

public class SpaceGrabberEnemy extends Enemy {
    public Timer removeTimer;
    public float removeTime;
    public boolean isRemoving;
    /**
     * CSV defaults shared by every instance, created once by loadConfig and released only by
     * _deallocateStatic.
     */
    public static ConfigrationAttributes configAttributes;
    public boolean isDeallocating = false;

    public SpaceGrabberEnemy(EntityMapInfo eMI) {
        super(7003, eMI);
        loadConfig();
        initialize();
    }

    private void loadConfig() {
        if (configAttributes == null) {
            configAttributes = new ConfigrationAttributes("Configs/GameObjects/enemies/bosses/wallMachineBoss/spaceGrabberEnemy.csv");
        }
    }

    private void loadConfigValues() {
        maxHP = getConfigFloat("HP");
        currentHP = maxHP;
        damage = getConfigFloat("acidicBodyDamage");
        gravity = getConfigFloat("gravity");
        removeTime = getConfigFloat("removeTime");
    }

    private float getConfigFloat(String key) {
        // Map attributes win over CSV values; a value that is not a number makes Float.parseFloat
        // throw NumberFormatException.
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
        
    }

    /**
     * Left empty, so no hit changes this enemy's health.
     */
    @Override
    public void applyDamage(Entity entity, float value) {
        
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch spriteBatch, Point point) {
        SpineSkeleton.drawAt(spriteBatch, animation.skeleton.skeleton, point);
    }

    @Override
    public void updateEnemy() {
        EnemyUtils.updateGroundCollision(this);
        // The isRemoving check keeps startRemoving from being called again after fading has begun.
        if(removeTimer.update() && !isRemoving){
            startRemoving();
        }
        if(isRemoving) {
            // fade out, then remove once nearly invisible
            collision.setLayerName("ignoreCollisions");
            // libGDX Color.lerp moves tintColor itself 2% toward transparent black on each frame.
            // Starting from alpha 1, alpha is 0.98^n after n frames and drops below 0.1 after 114
            // frames.
            animation.skeleton.skeleton.setColor(tintColor.lerp(Color.CLEAR, 0.02f));
            if(animation.skeleton.skeleton.getColor().a < 0.1f){
                setRemove(true);
            }
        }
        // On the first grounded frame, the timer is not yet running, so the ground animation plays
        // and the countdown starts.
        if(isOnGround && !removeTimer.isRunning()){
            animation.play(Constants.BulletState.SPACE_GRABBER_GROUND,false,-1);
            removeTimer.play();
        }else{
            // The else branch adds gravity to y as a constant step, not an accelerating one.
            position.y += gravity;
        }

        animation.advance();
        collision.updateBounds();
    }

    @Override
    public void requestState(int id) {
    }

    public void startRemoving(){
        isRemoving = true;
    }

    @Override
    public void _deallocateClass() {
        if(isDeallocating) return;
        isDeallocating = true;
        if(removeTimer != null) removeTimer.dispose();
        removeTimer = null;

        super._deallocateClass();
        isDeallocating = false;
    }

    public void initialize() {
        loadConfigValues();
        isAcidBody = true;
        // Drawn one layer above the player, using the shared enemy-bullets skeleton.
        drawOrder = ViewGameplay.player.drawOrder + 1;
        animation = new SkeletonAnimation(this,BitmapCacher.enemyBullets);
        animation.play(Constants.BulletState.SPACE_GRABBER_FALL,false,-1);

        collision = new CollisionSpineAABB(this.animation.skeleton.skeleton, this);
        collision.setLayerName("enemyLayer");

        // removeTime must be loaded before this timer is built, which is why loadConfigValues runs
        // first.
        removeTimer = new Timer(removeTime);
        targetable = false;
    }

}
