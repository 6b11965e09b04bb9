/*
 * Defines an electrified jellyfish enemy with two variants chosen by type: 1 selects the small
 * animation ids and any other value selects the big ones. Construction loads shared CSV attributes
 * once and lets per-entity map attributes override them. It then starts either a spawn animation
 * (when created by a wave) or the looping active one. Each frame the enemy refreshes the ground
 * polygon below and follows its path if it has one. It advances animation and collision bounds
 * only while inside the sound rect.
 */
package com.taltavik.newgameproject.enemies.WaterEnemy;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.platform.DictionaryKeyValue;

public class EnemyElectrifiedJellyFish extends Enemy {
    public static ConfigrationAttributes attributes;
    public int spawnAnimationId;
    public int activeAnimationId;
    public int deathAnimationId;
    public boolean deallocating = false;

    public EnemyElectrifiedJellyFish(EntityMapInfo mapInfo, int type) {
        super(48, mapInfo);
        this.type = type;
        if (this.type == 1) {
            spawnAnimationId = Constants.ELECTRIFIED_JELLY_FISH.SPAWN;
            activeAnimationId = Constants.ELECTRIFIED_JELLY_FISH.ACTIVE;
            deathAnimationId = Constants.ELECTRIFIED_JELLY_FISH.DIE;
        } else {
            spawnAnimationId = Constants.ELECTRIFIED_JELLY_FISH_BIG.SPAWN;
            activeAnimationId = Constants.ELECTRIFIED_JELLY_FISH_BIG.ACTIVE;
            deathAnimationId = Constants.ELECTRIFIED_JELLY_FISH_BIG.DIE;
        }

        // loadConfig must run before loadConfigValues, whose fallbacks read attributes.
        // flickerTimer comes after both because it uses speedScale.
        loadConfig();
        BitmapCacher.loadJellyFish();
        animation = new SkeletonAnimation(this, BitmapCacher.electrifiedJellyFish);

        // Dev builds use a plain box collider. Release builds derive bounds from the spine
        // skeleton, so the animation must already exist.
        if (Game.isDevBuild) {
            collision = new CollisionAABB(this);
        } else {
            collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        }
        collision.setLayerName("enemyLayer");
        loadConfigValues(mapInfo.attributes);
        flickerTimer = new Timer(speedScale);
        velocity = new Point();
        startAnimation();
        cacheWeaponBone();
        initFromAttributes(attributes);
    }

    /**
     * Each key in the map entity's attributes overrides the matching CSV field. Values go through
     * Float.parseFloat, so a non-numeric entry throws NumberFormatException. For example, HP "40"
     * sets both maxHP and currentHP to 40 whatever the CSV says.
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

        // dieBlinkTime is stored in speedScale, which then sizes flickerTimer.
        speedScale = values.containsKey("dieBlinkTime")
                ? Float.parseFloat((String) values.get("dieBlinkTime"))
                : attributes.dieBlinkTime;

        maxVelocityY = values.containsKey("maxDownwardVelocity")
                ? Float.parseFloat((String) values.get("maxDownwardVelocity"))
                : attributes.maxDownwardVelocity;
    }

    @Override
    public void handleCollision(GameObject other) {

    }

    @Override
    public void applyDamage(Entity collider, float damage) {
        // Damage is scaled by damageTakenMultiplier: 10 damage at multiplier 1.5 removes 15 HP.
        currentHP -= damage * damageTakenMultiplier;

        //If Dead, change animation state to 'Die'
        if (currentHP <= 0) {
            restartDeathTimer();
            playAnimAndStop(deathAnimationId);
        }
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        EnemyUtils.draw(this, polygonSpriteBatch, cameraPoint);
    }

    @Override
    public void updateEnemy() {

        EnemyUtils.updateBelowCollisionPoly(this);

        if (pathWay != null) {
            followPathWay();
        }

        // Outside the sound rect the jellyfish still tracks ground and path, but its animation and
        // collision bounds stop updating.
        if (!isInsideSoundRect) {
            return;
        } else {
            animation.advance();
            collision.updateBounds();
        }

    }

    @Override
    public void onCustomAnimEvent(int trackIndex, float time, String event) {

    }

    /**
     * attributes is static and loaded once. Whichever type is built first decides which CSV later
     * instances use, until _deallocateStatic or _initStatic sets it back to null.
     */
    public void loadConfig() {
        if (attributes != null) {
            return;
        }

        if (type == 1) {
            attributes = new ConfigrationAttributes("Configs/GameObjects/enemies/WaterEnemy/EnemyElectrifiedJellyfishh.csv");
        } else {
            attributes = new ConfigrationAttributes("Configs/GameObjects/enemies/WaterEnemy/EnemyElectrifiedJellyFishRobot.csv");

        }
    }

    public void startAnimation() {
        // Wave-spawned jellyfish (those with a parentWave attribute) play the spawn animation
        // first. They become acid-bodied only when onAnimStateComplete switches them to the active
        // loop. Others are acid-bodied from the start.
        if (entityMapInfo.attributes.containsKey("parentWave")) {
            animation.play(spawnAnimationId, false, 1);
        } else {
            isAcidBody = true;
            animation.play(activeAnimationId, false, -1);
        }
    }

    @Override
    public void onAnimStateComplete(int animationID) {
        if (animation.animationId == spawnAnimationId) {
            isAcidBody = true;
            animation.play(activeAnimationId, false, -1);
        }
    }

    @Override
    public void _deallocateClass() {
        // The flag blocks re-entry if the superclass teardown calls back into this method, and it
        // is cleared once teardown returns.
        if (deallocating) return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    /**
     * Releases the shared attributes and nulls them so the next constructor reloads the CSV.
     * _initStatic nulls them without releasing.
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
