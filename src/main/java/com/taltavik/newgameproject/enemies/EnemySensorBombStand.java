/*
 * Runs a stationary proximity mine that sits frozen in its idle pose until the player is within
 * both a horizontal and a vertical range. It then plays an alert animation a fixed number of times
 * and explodes when the alert completes; damage can detonate it sooner. explode zeroes HP, plays
 * the explosion, marks the bomb for removal and spawns a damaging ExplosionFrame at its position.
 * The config lives in a static that the moving subclass also uses.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.ExplosionFrame;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;

public class EnemySensorBombStand extends Enemy
{
    public boolean deallocating = false;
    /**
     * Count argument for the alert animation, whose completion detonates the bomb.
     */
    public final int loopCount = 3;
    public static ConfigrationAttributes sensorBombConfig = null;

    public EnemySensorBombStand(EntityMapInfo entityInfo)
    {
        super(49, entityInfo);
        loadStaticConfig();
        BitmapCacher.loadSensorBomb();
        // Built before the collision, because CollisionSpine reads its skeleton.
        this.animation = new SkeletonAnimation(this, BitmapCacher.sensorBomb, true);

        // Dev builds use a plain bounding box instead of the skeleton shape.
        if (Game.isDevBuild)
            this.collision = new CollisionAABB(this);
        else
            this.collision = new CollisionSpine(this.animation.skeleton.skeleton);

        this.collision.setLayerName("enemyLayer");
        applyConfig(entityInfo.attributes);
        // speedScale holds dieBlinkTime after applyConfig, so the flicker duration follows it.
        this.flickerTimer = new Timer(this.speedScale);
        // Dispatches to any subclass override, so the moving bomb starts walking.
        playIdleAnimation();
        cacheWeaponBone();

        initFromAttributes(sensorBombConfig);
        explosionFrame = new ExplosionFrame();
        // Three advances up front move the animation on before it is first drawn, since idle will
        // not advance once grounded.
        animation.advance();
        animation.advance();
        animation.advance();
    }
    //Apply values from map attributes, if not found then use config values
    private void applyConfig(DictionaryKeyValue attributes) {
        maxHP = attributes.containsKey("HP") ? Float.parseFloat((String) attributes.get("HP")) : sensorBombConfig.hp;
        currentHP = maxHP;
        damage = attributes.containsKey("damage") ? Float.parseFloat((String) attributes.get("damage")) : sensorBombConfig.damage;
        movementSpeed = attributes.containsKey("speed") ? Float.parseFloat((String) attributes.get("speed")) : sensorBombConfig.speed;
        gravity = attributes.containsKey("gravity") ? Float.parseFloat((String) attributes.get("gravity")) : sensorBombConfig.gravity;
        speedScale = attributes.containsKey("dieBlinkTime") ? Float.parseFloat((String) attributes.get("dieBlinkTime")) : sensorBombConfig.dieBlinkTime;
        maxVelocityY = attributes.containsKey("maxDownwardVelocity") ? Float.parseFloat((String) attributes.get("maxDownwardVelocity")) : sensorBombConfig.maxDownwardVelocity;
        range = attributes.containsKey("range") ? Float.parseFloat((String) attributes.get("range")) : sensorBombConfig.range;
        rangeY = attributes.containsKey("rangeY") ? Float.parseFloat((String) attributes.get("rangeY")) : sensorBombConfig.rangeY;
    }
    public static void _deallocateStatic() {
        if (sensorBombConfig != null) {
            sensorBombConfig.release();
        }
        sensorBombConfig = null;
    }
    public static void _initStatic() {
        sensorBombConfig  = null;
    }

    /**
     * Contact does nothing; only proximity and damage detonate this bomb.
     */
    @Override
    public void handleCollision(GameObject other) {

    }

    @Override
    public void applyDamage(Entity killer, float damage) {
        currentHP -= damage * damageTakenMultiplier;
        if (currentHP <= 0) {
            explode();
        } else {
            playHitReaction(killer);
        }
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        EnemyUtils.draw(this,polygonSpriteBatch, cameraPoint);
    }

    @Override
    public void updateEnemy() {


        // Checked every frame, and skipped once the explosion animation plays.
        if (isPlayerInShootRange() && this.animation.animationId != Constants.SENSOR_BOMB.EXPLODE) {
            animation.play(Constants.SENSOR_BOMB.ALERT, false, loopCount);
        }

        updateTintFlash();
        EnemyUtils.applyGravity(this);
        EnemyUtils.updateGroundCollision(this);

        // The idle animation stays frozen while resting on the ground
        if (this.animation.animationId != Constants.SENSOR_BOMB.IDLE  || !isOnGround) {
            this.animation.advance();
        }
        collision.updateBounds();
    }


    public void loadStaticConfig(){
        if(sensorBombConfig != null) return;
        sensorBombConfig = new ConfigrationAttributes("Configs/GameObjects/enemies/EnemySensorBomb.csv");
    }

    public void explode() {
        this.currentHP = 0;

        playAnimAndStop(Constants.SENSOR_BOMB.EXPLODE);
        this.setRemove(true);
        explosionFrame.spawnWithScale(this.position, 0.5f,"enemyExplosion", this.damage, VFX.SMALL_BLAST, 1);
    }

    @Override
    public boolean isPlayerInShootRange() {
        // Ignores a player whose state is busy; with range 100 and rangeY 50, the player must be
        // strictly within 100 horizontally and 50 vertically.
        return !ViewGameplay.player.isStateBusy() && Math.abs(ViewGameplay.player.position.x - this.position.x) < this.range && Math.abs(ViewGameplay.player.position.y - this.position.y) < this.rangeY;
    }


    public void playIdleAnimation() {
        animation.play(Constants.SENSOR_BOMB.IDLE, false, -1);
    }
    @Override
    public void onCustomAnimEvent(int stateID, float animationTime, String eventName) {

    }

    @Override
    public void updateWithSimpleObject() {

    }

    @Override
    public void onAnimStateComplete(int animID) {
        // The alert finishing its loops is the proximity detonation path.
        if (animID == Constants.SENSOR_BOMB.ALERT) {
            explode();
        }
    }

    /**
     * Re-entry guard around the base cleanup; the flag is cleared afterwards, so a later call runs
     * again.
     */
    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;

        super._deallocateClass();

        deallocating = false;
    }




}
