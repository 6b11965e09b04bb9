/*
 * A wall-mounted enemy that swings an aim bone toward the player while the player is inside its
 * patrol range, and fires a pooled rifle bullet from the "shootBone" when its shoot animation
 * raises a custom event. The constructor loads the shared CSV config once and overrides it with
 * per-map attributes. It then resolves the bones and picks either the energy or the plain
 * animations and bullet visuals from the type. Each updateEnemy applies the flip and aim, starts
 * the shoot animation when the attack timer fires, and eases the aim back to rest when the player
 * is out of range. onAnimStateComplete returns to idle after each shot.
 */
package com.taltavik.newgameproject.enemies;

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
import com.taltavik.newgameproject.bullets.enemybullets.RifleBullet;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;

public class EnemyWallTurret extends Enemy {

    /**
     * Shared by every turret; loadConfig fills it only when null, and _deallocateStatic releases
     * it so the next constructor reloads it.
     */
    public static ConfigrationAttributes wallTurretConfig;

    /**
     * aimAngle is in degrees, with 0 as the rest pose facing right and -180 as the rest pose
     * facing left; baseRotation is a copy of rotation taken at construction.
     */
    public float baseRotation, aimAngle;
    /**
     * Runs with the per-turret attack period held in knockbackSpeed, and advances only while the
     * player is in range and no shot is playing.
     */
    public Timer attackTimer;
    public boolean facingLeft;
    public int idleAnimation;
    public int shootAnimation;
    public int dieAnimation;

    /**
     * Re-entrancy guard for _deallocateClass.
     */
    public boolean deallocating = false;

    /**
     * A type of 0 selects the energy variant; any other value selects the plain variant.
     */
    public EnemyWallTurret(EntityMapInfo entityMapInfo, int type) {
        super(45, entityMapInfo);
        loadConfig();
        BitmapCacher.loadWallTurret();
        animation = new SkeletonAnimation(this, BitmapCacher.wallTurret);
        if (Game.isDevBuild) {
            // Dev builds use an axis-aligned box, while other builds follow the skeleton's
            // attachments.
            collision = new CollisionAABB(this);
        }else {
   collision = new CollisionSpine(((SkeletonAnimation) animation).skeleton.skeleton);

}
        collision.setLayerName("enemyLayer");
        knockbackVelocity = new Point();
        // Must run before the timers are built, because both timers read fields that this call
        // sets.
        applyMapAttributes(entityMapInfo.attributes);
        // knockbackSpeed carries the attackSpeedTimer value here, not a knockback speed.
        attackTimer = new Timer(knockbackSpeed);
        attackTimer.play();
        // speedScale carries the dieBlinkTime value.
        flickerTimer = new Timer(speedScale);
        this.type= type;
        baseRotation = rotation ;

        // All three bone lookups must succeed before the first update, because aimBone is rotated
        // each frame and headBone positions every bullet.
        cacheWeaponBone();
        findShootBone();
        findRotatorBone();
        initFromAttributes(wallTurretConfig);
        // A negative facing direction starts the aim at -180 so that the rest pose points left.
        if(facingDirection < 0){
            facingLeft = true;
            aimAngle = -180;
        }
        // Needs both type and animation to be set, since it picks the animation ids and starts
        // idle.
        configureForType();
        Bullet.initRifleBulletPool();
    }

    public static void loadConfig() {
        if (wallTurretConfig != null) return;
        wallTurretConfig = new ConfigrationAttributes("Configs/GameObjects/enemies/EnemyWallTurret.csv");
    }

    /**
     * Each key, when present, is parsed as a float, and a malformed value throws
     * NumberFormatException; a missing key falls back to the shared config. HP sets both maxHP and
     * currentHP.
     */
    private void applyMapAttributes(DictionaryKeyValue attributes) {
        maxHP = currentHP = attributes.containsKey("HP") ?
                Float.parseFloat((String) attributes.get("HP")) : wallTurretConfig.hp;
        damage = attributes.containsKey("damage") ?
                Float.parseFloat((String) attributes.get("damage")) : wallTurretConfig.damage;
        movementSpeed = attributes.containsKey("speed") ?
                Float.parseFloat((String) attributes.get("speed")) : wallTurretConfig.speed;
        gravity = attributes.containsKey("gravity") ?
                Float.parseFloat((String) attributes.get("gravity")) : wallTurretConfig.gravity;
        maxVelocityY = attributes.containsKey("maxDownwardVelocity") ?
                Float.parseFloat((String) attributes.get("maxDownwardVelocity")) : wallTurretConfig.maxDownwardVelocity;
        range = attributes.containsKey("range") ?
                Float.parseFloat((String) attributes.get("range")) : wallTurretConfig.range;
        // The die velocities are stored in hitSpeed and fallSpeedScale.
        hitSpeed = attributes.containsKey("dieVelocityX") ?
                Float.parseFloat((String) attributes.get("dieVelocityX")) : wallTurretConfig.dieVelocityX;
        fallSpeedScale = attributes.containsKey("dieVelocityY") ?
                Float.parseFloat((String) attributes.get("dieVelocityY")) : wallTurretConfig.dieVelocityY;
        speedScale = attributes.containsKey("dieBlinkTime") ?
                Float.parseFloat((String) attributes.get("dieBlinkTime")) : wallTurretConfig.dieBlinkTime;
        // Kept per turret in knockbackSpeed, so the shared config keeps its default.
        knockbackSpeed = attributes.containsKey("attackSpeedTimer") ?
                Float.parseFloat((String) attributes.get("attackSpeedTimer")) : wallTurretConfig.attackSpeedTimer;
    }

    /**
     * Type 0 uses an additive energy-ball bullet and its impact effect; every other type uses the
     * plain turret bullet with additive blending off.
     */
    private void configureForType() {
        if (type == 0) {
            idleAnimation = Constants.WALL_TURRET.ENERGY_IDLE;
            shootAnimation = Constants.WALL_TURRET.ENERGY_SHOOT;
            dieAnimation = Constants.WALL_TURRET.ENERGY_DIE;
            bulletData.bulletState = AdditiveVFX.ENERGY_BALL_9;
            bulletData.isAdditive= true;
            bulletData.impactVFX= AdditiveVFX.WALL_TURRET_IMPACT_22;
        } else {
            idleAnimation = Constants.WALL_TURRET.IDLE;
            shootAnimation = Constants.WALL_TURRET.SHOOT;
            dieAnimation = Constants.WALL_TURRET.DIE; ;
            bulletData.isAdditive= false;
            bulletData.bulletState= Constants.BulletState.WALL_TURRET_BULLET;
            bulletData.impactVFX= AdditiveVFX.WALL_TURRET_IMPACT_6;
        }
        animation.play(idleAnimation,false, -1);
    }

    private void findShootBone() {
        headBone = ((SkeletonAnimation) animation).skeleton.skeleton.findBone("shootBone");
    }

    /**
     * The shot direction is a degree angle read from EnemyUtils.getMainBoneDistance, with sine
     * negated. For example, an angle of 0 gives (1, 0), and an angle of 90 gives (0, -1). The
     * sprite is rotated by the angle minus 180.
     */
    private void fireBullet() {
        float x = headBone.getWorldX();
        float y = headBone.getWorldY();
        float rotation = EnemyUtils.getMainBoneDistance(this);
        float cosine = Utility.cosDeg(rotation);
        float sine = -Utility.sinDeg(rotation);
        bulletData.bulletType = 2;
            bulletData.set(x, y, cosine, sine, getScaleX(), getScaleY(), rotation-180, damage, false, drawOrder-1);
        RifleBullet.spawn(bulletData);
    }

    /**
     * Releases the shared config and clears it, so the next construction loads it again.
     */
    public static void _deallocateStatic() {
        if (wallTurretConfig != null) {
            wallTurretConfig.release();
        }
        wallTurretConfig = null;
    }

    /**
     * Clears the reference without releasing it.
     */
    public static void _initStatic() {
        wallTurretConfig = null;
    }

    @Override
    public void handleCollision(GameObject other) {}

    /**
     * The damage parameter is ignored; the hit uses bullet.damage scaled by damageTakenMultiplier.
     * For example, a bullet damage of 10 with a multiplier of 1.5 removes 15 HP. HP that ends at
     * zero or below shakes the camera, plays the die animation and restarts the death timer.
     */
    @Override
    public void applyDamage(Entity bullet, float damage) {
        currentHP -= bullet.damage * damageTakenMultiplier;
        if (currentHP > 0) {
            playHitReaction(bullet);
        } else if (currentHP <= 0) {
            shakeCameraOnHit();
            ((SkeletonAnimation) animation).play(dieAnimation, false, 1);
            restartDeathTimer();
        }
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        EnemyUtils.draw(this,polygonSpriteBatch,cameraPoint);
    }

    /**
     * The skeleton is flipped first, so a left-facing turret is given 180 minus aimAngle. For
     * example, an aimAngle of -180 becomes 360, which is the flipped rest pose.
     */
    @Override
    public void updateEnemy() {
        ((SkeletonAnimation) animation).skeleton.skeleton.setFlipX(facingLeft);
        aimBone.setRotation(facingLeft ? 180 - aimAngle : aimAngle);

        if (isPlayerInRange()) {
            // While the shoot animation is current, aiming freezes and the timer is not updated,
            // so the interval between shots counts only the time spent outside a shot.
            if (((SkeletonAnimation) animation).animationId != shootAnimation) {
                aimAtPlayer();
                if (attackTimer.update()) {
                    ((SkeletonAnimation) animation).play(shootAnimation, false, 1);
                }
            }
        } else {
            // Closes 10% of the gap to rest each frame. For example, an aimAngle of 50 facing
            // right becomes 45, then 40.5.
            if (!isShooting()) aimAngle = Utility.lerp(aimAngle, facingLeft ? -180 : 0, 0.1f);
            attackTimer.play();
        }
        updateTintFlash();
        ((SkeletonAnimation) animation).advance();
        collision.updateBounds();
    }

    public boolean isShooting() {
        return ((SkeletonAnimation) animation).animationId == shootAnimation;
    }

    /**
     * The target angle comes from Utility.negatedAngleBetween applied to the player and turret
     * positions, then lerps 10% per frame unless a shot is playing.
     */
    public final void aimAtPlayer() {
        float angle = (float) Utility.negatedAngleBetween(ViewGameplay.player.position, this.position);
        // turn the short way round
        if (Math.abs(angle - aimAngle) > 180) angle -= 360;
        if (!isShooting()) aimAngle = Utility.lerp(aimAngle, angle, 0.1f);
    }

    public final void findRotatorBone() {
        aimBone = ((SkeletonAnimation) animation).skeleton.skeleton.findBone("rotator");
    }

    /**
     * Every custom event fires a bullet while the shoot animation is current; the event name is
     * not checked.
     */
    @Override
    public void onCustomAnimEvent(int trackIndex, float trackTime, String eventName) {
        if (isShooting()) fireBullet();
    }

    /**
     * Only shot completion is handled; returning to idle lets updateEnemy resume aiming and
     * timing.
     */
    @Override
    public void onAnimStateComplete(int animId) {
        if (animId == shootAnimation) ((SkeletonAnimation) animation).play(idleAnimation, false, -1);

    }

    /**
     * The flag stops a nested call from disposing the timer twice during the super teardown.
     */
    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;
        if (attackTimer != null) attackTimer.dispose();
        attackTimer = null;
        super._deallocateClass();
        deallocating = false;
    }


    /**
     * The patrol range test takes facingLeft into account, so the in-range side follows the
     * turret's facing.
     */
    @Override
    public boolean isPlayerInRange() {
        return patrolRange.isInside(ViewGameplay.player.position.x, ViewGameplay.player.position.y, facingLeft);
    }
}
