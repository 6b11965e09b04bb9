/*
 * Configurable Spine effect placed on the map as a non-targetable enemy that damages what it
 * touches. The constructor runs in this order: applyConfig reads stats from map attributes,
 * falling back to a shared CSV config. readSpawnParams picks the animation and whether an enemy
 * spawned it. initialize builds the additive skeleton, plays the animation and creates the
 * collision, and bounds are then taken from that collision. Each update can track a parent or
 * override bone, follow a pathway, advance the animation and refresh collision bounds. Cinematic
 * and switch events toggle it between a damaging layer and "ignoreCollisions".
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class CustomVFX extends Enemy {

    /**
     * active gates drawing and updating, useCollisionSpine chooses the collision shape, and
     * useParentBoneScale copies the parent bone's scale each update.
     */
    public boolean active, useCollisionSpine, useParentBoneScale;
    /**
     * Applied after parentBone in updateEnemy, so it decides the position while rotation still
     * comes from parentBone.
     */
    public Bone boneOverride;
    public boolean isSpawnedByEnemy;
    /**
     * Loaded by the first instance and shared by all of them until _deallocateStatic releases it.
     */
    public static ConfigrationAttributes configAttributes;
    /**
     * Guards against re-entry if super._deallocateClass leads back into this method.
     */
    public boolean isDeallocating = false;
    public String animationName;
    public CustomVFX(EntityMapInfo mapInfo, Bone parentBone) {
        this(mapInfo);
        // Set only after the full single-argument construction, so initialize and the first bounds
        // ignore the override.
        this.boneOverride = parentBone;
    }

    @Override
    public void _deallocateClass() {
        if (isDeallocating) {
            return;
        }
        isDeallocating = true;
        boneOverride = null;
        super._deallocateClass();
        isDeallocating = false;
    }

    public CustomVFX(EntityMapInfo mapInfo) {
        super(342, mapInfo);
        // Must run before initialize, because useCollisionSpine, set here, decides the collision
        // type built in setupCollision.
        applyConfig();
        // Must also precede initialize, because animationName picks the animation that initialize
        // plays.
        readSpawnParams(mapInfo.attributes);
        initialize();
        // Depends on the collision created in initialize, since the bounds are read from it.
        updateObjectBounds();
        active = true;
        doesShockDamage = true;
        targetable = false;
    }

    private void readSpawnParams(DictionaryKeyValue spawnParams) {
        // Falls back to "energyBall1" when the map sets no animation name.
        animationName = (String) spawnParams.getOrDefault("animationName", "energyBall1");
        // parseBoolean gives true only for "true" in any letter case; any other text, such as
        // "yes", gives false.
        isSpawnedByEnemy = Boolean.parseBoolean((String)spawnParams.getOrDefault("isSpawnedByEnemy", "false"));
    }
    
    private void setupCollision() {
        if (useCollisionSpine) {
            // CollisionSpine is built from the skeleton alone, while the AABB version also takes
            // this object.
            collision = new CollisionSpine(animation.skeleton.skeleton);
        } else {
            collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        }

        // The layer depends on the spawner, so hits count as enemy explosions or as environmental
        // damage; events that reactivate it use the same choice.
        if (isSpawnedByEnemy) {
            collision.setLayerName("enemyExplosion");
        } else {
            collision.setLayerName("environmentalDamage");
        }
    }

    public static void _deallocateStatic() {
        if (configAttributes != null) {
            configAttributes.release();
        }
        configAttributes = null;
    }

    public static void _initStatic() {
        configAttributes = null;
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }

    @Override
    public void initFirstFrame() {
        // Stops the inherited wave timer on the first frame.
        waveTimer.stop();
    }

    @Override
    public void handleCollision(GameObject gameObject) {
        // Any object it touches that is not a bullet gets external event 10 with this effect as
        // the source.
        if (!gameObject.isBullet) {
            gameObject.onExternalEvent(10, this);
        }
    }

    @Override
    public void applyDamage(Entity damageBy, float damage) {
        // Takes no HP loss; damage from a type 2 entity only sends external event 12 back to that
        // entity.
        if (damageBy.type == 2) {
            damageBy.onExternalEvent(12, this);
        }
    }

    public void initialize() {
        animation = new SkeletonAnimation(this, BitmapCacher.additiveVfx, true);
        cacheWeaponBone();
        // The weapon bone is cached first, then kept in step with the object's scale.
        weaponBone.setScale(getScaleX(), getScaleY());
        animation.play(PlatformService.hashString(animationName), false, -1);
        setupCollision();
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polyBatch, Point cameraPoint) {
        if (!active) return;
        // The skeleton is drawn later through additive instance 1; only collision and pathway
        // debug drawing happens here.
        AdditiveObjectManager.addObjectToInstance(1, this);
        collision.debugRender(polyBatch, cameraPoint);
        if (pathWay != null) {
            pathWay.debugDraw(polyBatch, cameraPoint);
        }
    }

    @Override
    public void updateEnemy() {
        if (!active) {
            return;
        }

        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            rotation = -parentBone.getWorldRotationX();
            if (useParentBoneScale) {
                setScale(parentBone.getScaleX(), parentBone.getScaleY());
            }
        }
        // Runs after the parent-bone block, so an override bone wins for position.
        if (boneOverride != null) {
            position.x = boneOverride.getWorldX();
            position.y = boneOverride.getWorldY();
        }
        if (pathWay != null) {
            followPathWay();
        }

        // Scale is reapplied every frame so changes from useParentBoneScale reach the skeleton
        // before it advances.
        weaponBone.setScale(getScaleX(), getScaleY());
        animation.advance(); //update the animation
        // Bounds are refreshed after the animation advances so collision matches the current pose.
        collision.updateBounds();
    }

    @Override
    public void updateObjectBounds() {
        left = collision.getMinX();
        right = collision.getMaxX();
        top = collision.getMinY();
        bottom = collision.getMaxY();
    }

    @Override
    public void onCinematicEvent(String eventName, String[] params, Cinematic cinematic) {
        if (eventName.equalsIgnoreCase("activate")) {
            active = true;
            collision.setLayerName(isSpawnedByEnemy ? "enemyExplosion" : "environmentalDamage");
        } else if (eventName.equalsIgnoreCase("deactivate")) {
            active = false;
            collision.setLayerName("ignoreCollisions");
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 sw, String eventName, float value) {
        if (eventName.equalsIgnoreCase("remove")) {
            // Only a value of exactly 1 marks removal; any other value clears the flag.
            setRemove(value == 1.0f);
        } else if (eventName.equalsIgnoreCase("activate")) {
            // Values other than 1 and 0, such as 0.5, leave the active state and layer unchanged.
            if (value == 1.0f) {
                active = true;
                collision.setLayerName(isSpawnedByEnemy ? "enemyExplosion" : "environmentalDamage");
            } else if (value == 0.0f) {
                active = false;
                collision.setLayerName("ignoreCollisions");
            }
        }
    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        // Re-reads the bone after the cinematic timeline has moved it, so the effect does not lag
        // a frame behind.
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            rotation = -parentBone.getWorldRotationX();
        }
    }

    @Override
    public void updateBeforeCinematicTimeLineUpdate() {
        if (weaponBone != null) {
            weaponBone.setScaleX(getScaleX());
            weaponBone.setScaleY(getScaleY());
        }
    }

    @Override
    public void updateFromParent(float parentDeltaX, float parentDeltaY, float parentDeltaRotation, float parentCosAngle, float parentSinAngle) {
        // Bone-attached effects already track their bone, so only free effects move with the
        // parent's motion.
        if (parentBone == null) {
            saveOldParameters();

            //move object with parent
            position.x += parentDeltaX;
            position.y += parentDeltaY;

            //rotate relative to parent
            float newXRotated = Utility.rotateXSinCos(parent.position.x, parent.position.y, position.x, position.y, parentCosAngle, parentSinAngle);
            float newYRotated = Utility.rotateYSinCos(parent.position.x, parent.position.y, position.x, position.y, parentCosAngle, parentSinAngle);

            //adjust position for linear displacement for rotation
            float dx = position.x + (newXRotated - position.x);
            float dy = position.y + (newYRotated - position.y);
            //apply rotated position
            position.x = dx;
            position.y = dy;

            //add parent rotation
            rotation += parentDeltaRotation;

            // The spatial grid update is skipped when there is no map instance or gameObject is
            // null.
            if (PolygonMap.getInstance() != null && gameObject != null) {
                PolygonMap.getInstance().grid.updateEntity(this);
            }
            //update children
            updateChildren();
        }
    }

    public void applyConfig() {
        if (configAttributes == null) {
            configAttributes = new ConfigrationAttributes("Configs/GameObjects/enemies/CustomVFX.csv");
        }
        // A map attribute overrides the config value, which becomes the default by string
        // concatenation. With no HP attribute and a config hp of 50, "50.0" parses to 50 for both
        // currentHP and maxHP. Malformed attribute text makes parseFloat throw.
        currentHP = maxHP = Float.parseFloat(entityMapInfo.attributes.getOrDefault("HP", "" + configAttributes.hp));
        damage = Float.parseFloat(entityMapInfo.attributes.getOrDefault("damage", "" + configAttributes.damage));
        gravity = Float.parseFloat(entityMapInfo.attributes.getOrDefault("gravity", "" + configAttributes.gravity));
        maxVelocityY = Float.parseFloat(entityMapInfo.attributes.getOrDefault("maxDownwardVelocity", "" + configAttributes.maxDownwardVelocity));
        damageTakenMultiplier = Float.parseFloat(entityMapInfo.attributes.getOrDefault("damageMultiplier", "" + configAttributes.damageMultiplier));
        movementSpeed = Float.parseFloat(entityMapInfo.attributes.getOrDefault("speed", "" + configAttributes.speed));
        // These two flags are not in the shared config and default to false.
        useCollisionSpine = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("useCollisionSpine", "false"));
        useParentBoneScale = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("useParentBoneScale", "false"));
    }
}
