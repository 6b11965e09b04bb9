/*
 * Mutable bag of spawn parameters that a shooter fills and passes on. set overwrites only the ten
 * per-shot values. deallocate nulls only the object references, so numbers and flags carry over
 * from one shot to the next until something changes them. Several fields start at non-zero values
 * (scales 1, speedMultiplier 1, bulletType 2, maxVelocityY -999, soundId -1, flipRotation true). A
 * reused instance only returns to these defaults if code sets them back.
 */
package com.taltavik.newgameproject.bullets;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.VFXData;

/**
 * Spawn description handed to a bullet's spawn/create method. A shooter usually keeps one
 * instance and reuses it, so every field keeps its value until the shooter changes it; set()
 * fills only the per-shot values. Zero in an optional field means "use the bullet's own config".
 */
public class BulletData {
    // Per-shot values, filled by set().
    public float positionX;
    public float positionY;
    // Direction (or velocity) of the shot; most bullets scale it by their speed.
    public float velocityX;
    public float velocityY;
    public float scaleX = 1;
    public float scaleY = 1;
    public float rotation;
    public float damage;
    public boolean isCritical;
    public float drawOrder;

    public Entity owner;
    // 1 = player bullet, 2 = enemy bullet (the default, as most shooters are enemies).
    public int bulletType = 2;
    /**
     * Stored separately from bulletType; nothing in this class keeps the two in agreement, so a
     * shooter sets both.
     */
    public boolean isPlayerBullet;

    public float targetX;
    public float targetY;
    public Point targetPoint;
    // The entity that was aimed at; with isTargetedBullet set, killing it rewards a targeted kill.
    public Entity targetEntity;
    public boolean isTargetedBullet;
    public boolean targetsPlayer;
    public float angle;
    public float rotationOffset;

    public float speed;
    public float launchSpeed;
    public float speedMultiplier = 1;
    public float hp;
    public float gravity;
    public boolean useGravity;
    /**
     * Starts at -999 rather than zero; it keeps that value until a shooter sets it.
     */
    public float maxVelocityY = -999;
    public float scale = 1;

    // Animation state of the bullet skeleton, and the one used for a critical shot.
    public int bulletState;
    public int criticalAnimState;
    public boolean isAdditive;

    public int impactVFX;
    public int criticalImpactVFX;
    public VFXData impactVFXData;
    public boolean playImpactVFX;
    public int muzzleVfxId;
    /**
     * Starts at -1, unlike the other ids here, which start at 0.
     */
    public int soundId = -1;
    /**
     * Held by reference, not copied; deallocate drops it along with the other references.
     */
    public int[] camShakeAnimations;

    public boolean killOnPlayerCollision;
    public boolean skipAccuracy;
    // 0 = the bullet's config decides, 1 = destroyable, anything else = not destroyable.
    public int destroyableMode;
    public boolean destroyOnImpact;
    public boolean ignoreCollisions;
    public boolean ignoreGameObjects;
    public boolean ignoreTerrainColliders;
    public boolean ignoreHostages;
    public boolean forceHurtPlayer;
    public boolean isShockBullet;
    public boolean isFireBullet;

    // Homing / timed flight.
    public boolean isChaser;
    public boolean isTimed;
    public boolean homing;
    public float maxDistance;
    public float homingDelay;
    public float homingFactor;
    public float homingAngleLimit;
    public float turnSpeed;
    public float lifeTime;
    public float chasingTimer;
    public float delayTime;
    public float flightTime;
    public float fuseTime;
    public float scaleSteps;
    public boolean moving;
    public float speedScale;
    public float targetAcceleration;
    public float accelerationRate;
    public float acceleration;
    public float initialVelocityY;
    public float extraSpeed;

    // Grenades and bouncing bullets.
    public boolean isGrenade;
    public boolean isThrown;
    public boolean isBomb;
    public int angleMode;
    public int pathType;
    public float explosionRadius;
    public float radius;
    public int maxBounces;
    public int bounces;
    public float bounceFactor;
    public boolean moveOnlyOnGround;
    public float slideSpeed;
    public boolean slideKill;
    public int pierceCount;

    // Bullets attached to a bone of their shooter.
    public Bone attachBone;
    public boolean rotateWithBone;
    public boolean flipRotation = true;
    public boolean flipYBasedOnDirection;

    // Bone trails drawn behind custom bullets.
    public boolean trailEnabled;
    public String trailName;
    public int trailWidth;
    /**
     * Shared array of the shooter's bones; cleared by deallocate together with trailName.
     */
    public Bone[] trailBones;

    // Shooter bookkeeping.
    public int burstCount;
    public int variant;
    public int sourceType;
    public int collisionType;
    public int spawnIndex;
    public boolean spawnedBySpawner;
    public boolean isNonTarget;
    public boolean hasColorVariant;
    public boolean isBossBullet;
    public boolean isAirstrike;
    public boolean isHidden;
    public float criticalDamage;

    /**
     * scaleX and scaleY are overwritten too, so a caller must pass 1 for an unscaled shot rather
     * than relying on the field's starting value.
     */
    public void set(float positionX, float positionY, float velocityX, float velocityY, float scaleX, float scaleY, float rotation, float damage, boolean isCritical, float drawOrder) {
        this.positionX = positionX;
        this.positionY = positionY;
        this.velocityX = velocityX;
        this.velocityY = velocityY;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.rotation = rotation;
        this.damage = damage;
        this.isCritical = isCritical;
        this.drawOrder = drawOrder;
    }

    /**
     * Drops every reference the data holds, so a released shooter or bullet keeps nothing alive.
     */
    public void deallocate() {
        // Only references are cleared. A later user must set any number or flag it relies on,
        // because the old values remain.
        owner = null;
        targetEntity = null;
        targetPoint = null;
        impactVFXData = null;
        camShakeAnimations = null;
        attachBone = null;
        trailBones = null;
        trailName = null;
    }
}
