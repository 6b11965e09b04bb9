/*
 * Runs a bomb enemy that moves along the ground and blows up on contact with a hurtable player, or
 * when damage drops its HP to zero; it spawns an explosion effect at its weapon bone and marks
 * itself for removal. The constructor loads a shared config once, lays map attributes over it,
 * then builds animation and collision in initialize. Each frame it removes itself once outside the
 * map's removal rectangle. It then steers either by the shared wall turn or by its own wall probe,
 * sets speed while grounded, and advances vertical motion, animation and bounds.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;

public class EnemyRunningBomb extends Enemy {
    /**
     * true steers with EnemyUtils.turnAroundAtWall, false with hasWallAhead and moveHorizontally.
     */
    public boolean chasesPlayer;
    public boolean shadowAdded = false;
    public static ConfigrationAttributes runningBombConfig = null;
    public boolean deallocating = false;




    public EnemyRunningBomb(EntityMapInfo entityInfo, boolean chasesPlayer) {
        // Constructor to initialize bomber's properties

        super(90, entityInfo);

        BitmapCacher.loadRunningBomb();
        loadStaticConfig();
        applyConfig(entityInfo.attributes);
        initialize();
        // Assigned after initialize, so initialize cannot depend on it.
        this.chasesPlayer = chasesPlayer;
    }

    private static void loadStaticConfig(){
        if(runningBombConfig == null) runningBombConfig = new ConfigrationAttributes("Configs/GameObjects/enemies/EnemyRunningBomb.csv");
    }

    //Apply values from map attributes, if not found then use config values
    private void applyConfig(DictionaryKeyValue attributes) {
        maxHP = attributes.containsKey("HP") ? Float.parseFloat((String) attributes.get("HP")) : runningBombConfig.hp;
        currentHP = maxHP;
        damage = attributes.containsKey("damage") ? Float.parseFloat((String) attributes.get("damage")) : runningBombConfig.damage;
        movementSpeed = attributes.containsKey("speed") ? Float.parseFloat((String) attributes.get("speed")) : runningBombConfig.speed;
        gravity = attributes.containsKey("gravity") ? Float.parseFloat((String) attributes.get("gravity")) : runningBombConfig.gravity;
        maxVelocityY = attributes.containsKey("maxDownwardVelocity") ? Float.parseFloat((String) attributes.get("maxDownwardVelocity")) : runningBombConfig.maxDownwardVelocity;
    }


    public static void _deallocateStatic() {
        if (runningBombConfig != null) {
            runningBombConfig.release();
        }
        runningBombConfig = null;
    }
    public static void _initStatic() {
        runningBombConfig  = null;
    }

    private void explode() {
        VFX.createVFX(VFX.NORMAL_EXPLOSION_1, weaponBone, false, 1, this);
        setRemove(true);
    }


    /**
     * Probes one point at the bomb's height, ahead by half its width plus velocity.x in
     * movingDirection; for example, width 40, velocity 3 and direction -1 test x - 23. Any polygon
     * found there counts as a wall.
     */
    public final boolean hasWallAhead() {
        float checkDistance = collision.getWidth() / 2.0f + velocity.x; // Half the width plus this frame's horizontal movement
        return PolygonMap.getInstance().getPolygonAt(position.x + (checkDistance * movingDirection), position.y) != null;
    }



    @Override
    public void handleCollision(GameObject other) {
        if (other.ID == ViewGameplay.player.ID) {
            if (ViewGameplay.player.canBeHurt()) {
                this.currentHP = 0; // Take maximum damage when colliding with the player
                explode();
            }
        }
    }

    @Override
    public void applyDamage(Entity killer, float damage) {
        // There is no hit reaction; damage that takes HP to zero or below explodes the bomb at
        // once.
        currentHP -= damage * damageTakenMultiplier;
        if (currentHP <= 0) {
            explode();
        }
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        EnemyUtils.draw(this,polygonSpriteBatch, cameraPoint);
    }

    @Override
    public void updateEnemy() {
        if (!Utility.overlapsRect(this, PolygonMap.objectRemoveRect)) {
            this.currentHP = 0; // Remove once outside the object removal area
            setRemove(true);
        }
        if (chasesPlayer) {
            EnemyUtils.turnAroundAtWall(this);
        } else {
            if (hasWallAhead()) {
                // Reversing both directions turns the bomb around, and it does not move
                // horizontally on that frame.
                facingDirection = -facingDirection;
                movingDirection = -movingDirection;
            }else{
                EnemyUtils.moveHorizontally(this);
            }
        }

        if (isOnGround) {
            // Speed is reset to movementSpeed only while grounded.
            velocity.x = movementSpeed;
            if (!shadowAdded) {
                animation.skeleton.skeleton.setAttachment("shadow", "shadow");
                shadowAdded = true;
            }

        }

        animation.skeleton.skeleton.setFlipX(facingDirection == -1);
        EnemyUtils.updateVerticalMovement(this);
        animation.advance();
        collision.updateBounds();

    }

    /**
     * Re-entry guard around the base cleanup, with nothing class-specific to free.
     */
    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;

        super._deallocateClass();

        deallocating = false;
    }

    /**
     * Needs BitmapCacher.runningBomb, which the constructor loads first. The run animation starts
     * at once, and the weapon bone is cached for explode.
     */
    public void initialize() {
        animation = new SkeletonAnimation(this, BitmapCacher.runningBomb); // Set bomber's animation
        animation.play(Constants.RUNNING_BOMB.RUN, false, -1);
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayerName("enemyLayer");

        faceTowardPlayer();
        isAcidBody = true;
        cacheWeaponBone();
    }
}
