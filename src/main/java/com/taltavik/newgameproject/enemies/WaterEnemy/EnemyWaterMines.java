/*
 * Sets up and runs a water mine, still or following a path, that arms when the player comes near
 * and explodes after a fuse delay. All mines share one static CSV config, whose values fill in any
 * stat missing from the placement's map attributes. loadConfig must run before initialize, because
 * the fuse timer is built from the loaded interval. Each update may follow a path and starts the
 * fuse the first time the player is near; when the timer signals, the mine spawns an explosion and
 * marks itself for removal.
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
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.ExplosionFrame;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.views.ViewGameplay;

public class EnemyWaterMines extends Enemy {
    /**
     * Static and shared by every mine: the first loadConfig loads it, and it is released only by
     * _deallocateStatic.
     */
    public static ConfigrationAttributes sharedConfig;
    public boolean deallocating = false;

    /**
     * Starts when the player first comes in range; explode runs on the frame its update returns
     * true.
     */
    public Timer fuseTimer;

    public float fuseInterval;
    /**
     * Read from the applyGravity attribute; only the text "true", in any letter case, enables
     * falling.
     */
    public boolean applyGravity;

    public int idleAnimation;
    public int armedAnimation;

    public EnemyWaterMines(int typeId, EntityMapInfo entityMapInfo) {
        super(91, entityMapInfo);
        this.targetable = false;
        this.type = typeId;
        // Fills fuseInterval among other stats, and initialize needs that value for the fuse
        // timer.
        loadConfig();

        initialize();

        setupTypeVisuals();
        this.explosionFrame = new ExplosionFrame();
    }

    private void setupTypeVisuals() {
        // Type 1 has its own idle and armed clips; every other type id shares the other pair.
        if (this.type == 1) {
            this.idleAnimation = Constants.WATER_MINE.IDLE_TYPE_1;
            this.armedAnimation = Constants.WATER_MINE.ARMED_TYPE_1;
        } else {
            this.idleAnimation = Constants.WATER_MINE.IDLE_OTHER;
            this.armedAnimation = Constants.WATER_MINE.ARMED_OTHER;
        }
        this.animation.play(idleAnimation, false, -1);
        this.cacheWeaponBone();
    }

    public static void _deallocateStatic() {
        if (sharedConfig != null) sharedConfig.release();
        sharedConfig = null;
    }

    public static void _initStatic() {
        // Drops the reference without releasing it, unlike _deallocateStatic, so the next
        // loadConfig reloads the CSV.
        sharedConfig = null;
    }

    /**
     * This override and applyDamage below are empty, so the mine reacts to nothing it touches and
     * takes no damage; within this class, removal happens only in explode.
     */
    @Override
    public void handleCollision(GameObject gameObject) {
    }

    @Override
    public void applyDamage(Entity entity, float damage) {
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        // Once explode has marked the mine for removal, drawing stops.
        if (this.shouldRemove()) return;
        EnemyUtils.draw(this, polygonSpriteBatch, point);
    }

    @Override
    public void updateEnemy() {
        if (this.pathWay != null) {
            followPathWay();
        }
        // The isRunning check keeps the armed clip and the timer from restarting on every frame
        // the player stays in range.
        if (isPlayerInShootRange() && !this.fuseTimer.isRunning()) {
            this.animation.play(this.armedAnimation, false, -1);
            this.fuseTimer.play();
        }

        if (applyGravity) EnemyUtils.updateVerticalMovement(this);
        // The fuse ticks every frame once started, whether or not the player is still in range.
        if (this.fuseTimer.update()) {
            explode();
        }
        updateTintFlash();
        // Collision bounds and animation advance only while the mine is inside the sound rect;
        // outside it, the mine still follows its path and burns its fuse.
        if (this.isInsideSoundRect) {
            this.collision.updateBounds();
            this.animation.advance();
        }
    }

    public void explode() {
        this.explosionFrame.spawnWithScale(position, 0.8f, "enemyExplosion", this.damage, VFX.SMALL_BLAST, 1);
        this.setRemove(true);
    }

    @Override
    public boolean isPlayerInShootRange() {
        // Full 2D distance, not just x: a player at (0,0) and a mine at (30,40) are 50 apart,
        // which is in range only when range exceeds 50.
        return Utility.pointDistance(ViewGameplay.player.position, this.position) < this.range;
    }

    public void loadConfig() {
        if (sharedConfig == null) {
            sharedConfig = new ConfigrationAttributes("Configs/GameObjects/enemies/WaterEnemy/EnemyWaterMines.csv");
        }
        // Each default is the config value turned into a string and parsed back (hp 40.0 becomes
        // "40.0", then 40.0); a value present in the map wins.
        this.maxHP = Float.parseFloat(this.entityMapInfo.attributes.getOrDefault("HP", "" + sharedConfig.hp));
        this.currentHP = this.maxHP;
        this.damage = Float.parseFloat(this.entityMapInfo.attributes.getOrDefault("damage", "" + sharedConfig.damage));
        this.range = Float.parseFloat(this.entityMapInfo.attributes.getOrDefault("range", "" + sharedConfig.range));
        this.fuseInterval = Float.parseFloat(this.entityMapInfo.attributes.getOrDefault("timeInterval", "" + sharedConfig.timeInterval));
        this.movementSpeed = Float.parseFloat(this.entityMapInfo.attributes.getOrDefault("speed", "" + sharedConfig.speed));
        this.gravity = Float.parseFloat(this.entityMapInfo.attributes.getOrDefault("gravity", "" + sharedConfig.gravity));
        this.maxVelocityY = Float.parseFloat(this.entityMapInfo.attributes.getOrDefault("maxDownwardVelocity", "" + sharedConfig.maxDownwardVelocity));
        this.applyGravity = Boolean.parseBoolean(this.entityMapInfo.attributes.getOrDefault("applyGravity", "false"));
    }

    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;
        if (this.fuseTimer != null) this.fuseTimer.dispose();
        this.fuseTimer = null;
        super._deallocateClass();
        deallocating = false;
    }

    public void initialize() {
        BitmapCacher.loadWaterMine();
        this.animation = new SkeletonAnimation(this, BitmapCacher.waterMine, true);
        this.collision = new CollisionAABB(this, 60, 0);
        this.collision.setLayerName("enemyLayer");

        this.fuseTimer = new Timer(this.fuseInterval);

        // A missing pathType means loop. pingPong sets 1 and once sets 2, matched ignoring case;
        // loop or any other text leaves this.pathType unchanged.
        String pathType = entityMapInfo.attributes.containsKey("pathType") ? entityMapInfo.attributes.get("pathType") : "loop";
        if (pathType.equalsIgnoreCase("pingPong")) this.pathType = 1;
        else if (pathType.equalsIgnoreCase("once")) this.pathType = 2;
    }

}
