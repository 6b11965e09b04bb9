/*
 * Drives a flying robot enemy in two variants picked by `type`: 0 and 1 get different skeletons,
 * bones, animation ids, shoot states and laser styles. The constructor must run in order: it loads
 * the shared CSV config, builds the animation and collision, merges per-entity attributes over the
 * config, then creates timers, bones and states from those values. Each frame, updateEnemy runs
 * the current state, flips the skeleton, turns the aim bone toward `targetAngle` and advances the
 * animation. Animation events store their id in `eventId` and pass it to the state; the fire
 * methods read `eventId` to choose a bone and spawn a LaserBullet from the shared `bulletData`.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.SimpleObject;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.enemybullets.LaserBullet;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieNormal;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateFlyBot1Patrol;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateFlyShoot;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateFlyShootBot2;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class EnemyFlyingBot extends Enemy {
    public int eventId;
    public static ConfigrationAttributes configAttributes;
    public Bone shootBone;
    public int pathFacingDirection;
    public Bone aimBone2;
    public Bone secondAimBone;
    public float bulletSpeed;
    public float initialHeight = 250f;
    public boolean isDeallocated2 = false;
    public Timer attackSpeedTimer;
    public Timer changeDirectionTimer;
    public Timer shootSpeedTimer;
    public float shootSpeed, changeDirectionTime;
    public boolean isShooting;
    public Point velocityRef;

    public EnemyFlyingBot(EntityMapInfo entityMapInfo, int type) {
        super(46, entityMapInfo);
        // The config must be loaded before loadAttributes, because every missing entity attribute
        // falls back to a `configAttributes` field.
        loadConfig();
        if (type == 0) {
            BitmapCacher.loadFlyingBot();
            // Any `type` other than 0 loads the second skeleton, while later type checks only
            // handle 0 and 1.
            animation = new SkeletonAnimation(this, BitmapCacher.flyingBot, true);
        } else {
            BitmapCacher.loadFlyingBot2();
            animation = new SkeletonAnimation(this, BitmapCacher.flyingBot2);
        }
        if (Game.useAABBCollision) {
            collision = new CollisionAABB(this);
        } else {
            // CollisionSpine is built from the skeleton, so the animation has to exist before this
            // branch.
            collision = new CollisionSpine(animation.skeleton.skeleton);
        }

        collision.setLayerName("enemyLayer");
        knockbackVelocity = new Point();

        // The timer durations below come from fields that loadAttributes fills, so it must run
        // before the timers are created.
        loadAttributes(entityMapInfo.attributes);

        // `flickerTimer` runs for `speedScale`, which holds the dieBlinkTime value, and
        // `attackSpeedTimer` for `knockbackSpeed`, which holds the attackSpeedTimer value.
        flickerTimer = new Timer(speedScale);
        attackSpeedTimer = new Timer(knockbackSpeed);
        changeDirectionTimer = new Timer(changeDirectionTime);
        shootSpeedTimer = new Timer(shootSpeed);
        attackSpeedTimer.play();
        changeDirectionTimer.play();
        shootSpeedTimer.play();
        isShooting = false;
        // The field is set only after the asset choice, which used the parameter;
        // playIdleAnimation, findBones, setAnimationNames, initStates and setMixes all read the
        // field.
        this.type = type;
        playIdleAnimation();
        velocity.x = movementSpeed;
        velocityRef = new Point();
        // After this assignment `velocityRef` is the same object as `velocity`, not a copy, and
        // the Point made on the line above is dropped.
        velocityRef = velocity;
        cacheWeaponBone();
        findBones();
        faceTowardPlayer();
        initFromAttributes(configAttributes);
        setAnimationNames();
        // initStates calls enter() on the first state at once, so bones, animation names and
        // attributes are set up before it.
        initStates();
        setMixes();
        Bullet.initLaserBulletPool();


    }


    /**
     * Both types map key 29 to the patrol state, held in `dieState`, and key 11 to StateDieNormal,
     * held in `deathState`. The shoot state goes under `spawnState`, as 28 for type 0 or 2800 for
     * type 1. The bot starts in the patrol state stored under `dieState`.
     */
    private void initStates() {
        stateMap = new DictionaryKeyValue();
        if (type == 0) {
            dieState = 29;
            stateMap.put(dieState, new StateFlyBot1Patrol(this));
            spawnState = 28;
            stateMap.put(spawnState, new StateFlyShoot(this));
            deathState = 11;
            stunAnim = Constants.FLYING_BOT.STUN;
            stateMap.put(deathState, new StateDieNormal(this));
        } else {
            dieState = 29;
            stateMap.put(dieState, new StateFlyBot1Patrol(this));
            spawnState = 2800;
            stateMap.put(spawnState, new StateFlyShootBot2(this));
            deathState = 11;
            stunAnim = Constants.FLYING_BOT_2.STUN;
            stateMap.put(deathState, new StateDieNormal(this));
        }
        currentState = (EnemyState) stateMap.get(dieState);
        currentState.enter();
    }

    /**
     * One config is shared by all flying bots and read from the CSV only on the first call; after
     * _deallocateStatic sets it to null, the next constructor reads it again.
     */
    public static void loadConfig() {
        if (configAttributes != null) return;
        configAttributes = new ConfigrationAttributes("Configs/GameObjects/enemies/EnemyFlyingBot.csv");
    }

    /**
     * Each value uses the entity's string when its key is present and the config value otherwise.
     * A value that doesn't parse throws NumberFormatException, and so does a missing
     * `pathFacingDirection`, since Integer.parseInt(null) throws.
     */
    private void loadAttributes(DictionaryKeyValue<String, String> attributes) {
        maxHP = currentHP = attributes.containsKey("HP") ? Float.parseFloat(attributes.get("HP")) : configAttributes.hp;
        damage = Float.parseFloat(attributes.getOrDefault("acidicBodyDamage", "" + configAttributes.acidicBodyDamage));
        bulletData.damage = Float.parseFloat(attributes.getOrDefault("bulletDamage", "" + configAttributes.bulletDamage));
        movementSpeed = attributes.containsKey("speed") ? Float.parseFloat(attributes.get("speed")) : configAttributes.speed;
        gravity = attributes.containsKey("gravity") ? Float.parseFloat(attributes.get("gravity")) : configAttributes.gravity;
        maxVelocityY = attributes.containsKey("maxDownwardVelocity") ? Float.parseFloat(attributes.get("maxDownwardVelocity")) : configAttributes.maxDownwardVelocity;

        // `rangeDistance` has the form "min-max", and each bot draws its own range from it. For
        // "300-500", range ends up between 300 and 500. Only when neither the entity nor the
        // config gives one does the single `range` value apply.
        String rangeDistance = attributes.getOrDefault("rangeDistance", configAttributes.gunBoss_rangeDistance);
        if (rangeDistance != null) {
            String[] rangeBounds;
            rangeBounds = Utility.splitString(rangeDistance, "-");
            range = PlatformService.randomFloatRange(Float.parseFloat(rangeBounds[0]), Float.parseFloat(rangeBounds[1]));
        } else {
            range = Float.parseFloat(attributes.getOrDefault("range", "" + configAttributes.range));
        }
        hitSpeed = attributes.containsKey("dieVelocityX") ? Float.parseFloat(attributes.get("dieVelocityX")) : configAttributes.dieVelocityX;
        fallSpeedScale = attributes.containsKey("dieVelocityY") ? Float.parseFloat(attributes.get("dieVelocityY")) : configAttributes.dieVelocityY;
        speedScale = attributes.containsKey("dieBlinkTime") ? Float.parseFloat(attributes.get("dieBlinkTime")) : configAttributes.dieBlinkTime;
        // These three overrides are kept per bot, so the shared config keeps its defaults.
        knockbackSpeed = attributes.containsKey("attackSpeedTimer") ? Float.parseFloat(attributes.get("attackSpeedTimer")) : configAttributes.attackSpeedTimer;
        shootSpeed = attributes.containsKey("shootSpeed") ? Float.parseFloat(attributes.get("shootSpeed")) : configAttributes.shootSpeed;
        changeDirectionTime = attributes.containsKey("changeDirectionTimer") ? Float.parseFloat(attributes.get("changeDirectionTimer")) : configAttributes.changeDirectionTimer;
        pathFacingDirection = Integer.parseInt(attributes.containsKey("pathFacingDirection") ? attributes.get("pathFacingDirection") : (String) configAttributes.attributes.get("pathFacingDirection"));
        DictionaryKeyValue<String, String> defaults = configAttributes.attributes;
        DictionaryKeyValue<String, String> overrides = attributes;
        // bulletSpeed is parsed as a float, so a decimal value such as "4.5" is accepted. The
        // halving below also happens in float, so 5 becomes 2.5.
        bulletSpeed = Float.parseFloat(attributes.containsKey("bulletSpeed") ? overrides.get("bulletSpeed") : defaults.get("bulletSpeed"));
        // The halving stacks with fireFlyingBot1Laser, which halves again. A bulletSpeed of 8 on
        // an air level is stored as 4, so type 0 lasers fly at 2 and type 1 lasers at 4.
        if (SimpleObject.getInstance() != null || LevelInfo.isAirLevel())
            bulletSpeed /= 2;
    }

    /**
     * `landAnim2` is the idle animation, which onPathEndReached plays when a path ends.
     */
    private void setAnimationNames() {
        if (type == 0) {
            idleAnim = Constants.FLYING_BOT.IDLE;
            landAnim2 = idleAnim;
            fallAnim = Constants.FLYING_BOT.FALL;
        } else if (type == 1) {
            idleAnim = Constants.FLYING_BOT_2.IDLE;
            landAnim2 = idleAnim;
            fallAnim = Constants.FLYING_BOT_2.FALL;
        }

    }

    private void playIdleAnimation() {
        if (type == 0) {
            animation.play(Constants.FLYING_BOT.IDLE, false, -1);
        } else if (type == 1) {
            animation.play(Constants.FLYING_BOT_2.IDLE, false, -1);
        }
    }

    /**
     * Releases the shared config and sets it to null so the next loadConfig reads the CSV again;
     * _initStatic only clears the reference.
     */
    public static void _deallocateStatic() {
        if (configAttributes != null) configAttributes.release();
        configAttributes = null;
    }

    public static void _initStatic() {
        configAttributes = null;
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point offset) {
        EnemyUtils.draw(this, polygonSpriteBatch, offset);
        if (pathWay != null)
            pathWay.debugDraw(polygonSpriteBatch, offset);
    }

    @Override
    public void updateEnemy() {
        EnemyUtils.updateBelowCollisionPoly(this);
        currentState.update();
        updateTintFlash();
        if (pathWay != null) {
            // While a path is set, facing follows the path's direction rather than the movement
            // direction.
            animation.skeleton.skeleton.setFlipX(pathFacingDirection == 1);
        } else {
            animation.skeleton.skeleton.setFlipX(movingDirection == 1);
        }
        // The aim bone is left alone during the fall animation, so falling isn't overridden by
        // aiming.
        if (animation.animationId != Constants.FLYING_BOT_2.FALL)
            aimBones();
        animation.advance();
        collision.updateBounds();
    }

    @Override
    public boolean isPlayerInShootRange() {
        // Only horizontal distance counts, and the test is strict. With the player at x 900, the
        // bot at 600 and range 400, 300 < 400 is true unless the player is ignored by enemies.
        return Math.abs(ViewGameplay.player.position.x - position.x) < range && !ViewGameplay.player.isIgnoredByEnemies();
    }

    @Override
    public void onAnimStateComplete(int stateIndex) {
        currentState.onAnimationComplete(stateIndex);
    }

    public final void setMixes() {
        // Cross-fades in both directions between idle and fall, so the switch takes 0.01 seconds
        // instead of snapping.
        float defaultMixTime = 0.01f;
        if (type == 0) {
            animation.skeleton.setMixByIds(Constants.FLYING_BOT.IDLE, Constants.FLYING_BOT.FALL, defaultMixTime);
            animation.skeleton.setMixByIds(Constants.FLYING_BOT.FALL, Constants.FLYING_BOT.IDLE, defaultMixTime);
        } else if (type == 1) {
            animation.skeleton.setMixByIds(Constants.FLYING_BOT_2.IDLE, Constants.FLYING_BOT_2.FALL, defaultMixTime);
            animation.skeleton.setMixByIds(Constants.FLYING_BOT_2.FALL, Constants.FLYING_BOT_2.IDLE, defaultMixTime);
        }
    }

    public final void aimBones() {
        // The bone's world rotation is negated and normalized to get the current aim, and each
        // frame covers part of the gap to `targetAngle` with the 0.1 factor. For example, if the
        // current angle is 0 and the lerped angle 10, angleDifference is -10; with no flip the
        // multiplier is -1, so the local rotation grows by 10.
        currentAngle = Utility.normalizeAngle(-aimBone2.getWorldRotationX());
        float transitionalAngles = Utility.lerpAngle(currentAngle, targetAngle, 0.1f);
        float angleDifference = currentAngle - transitionalAngles;
        int noFlipMultiplier = animation.skeleton.skeleton.getFlipX() ? 1 : -1;
        float worldRotation = aimBone2.getRotation() + (angleDifference * noFlipMultiplier);
        float worldRotation2 = worldRotation;
        aimBone2.setRotation(worldRotation2);
        // Only type 1 finds a second aim bone, so for type 0 it stays null.
        if (secondAimBone != null)
            secondAimBone.setRotation(worldRotation2);
    }

    public final void findBones() {
        if (type == 1) {
            // For type 1 the head and shoot bones differ. For type 0 both are "shoot", so events
            // 10 and 11 fire from the same point.
            headBone = animation.skeleton.skeleton.findBone("shoot");
            shootBone = animation.skeleton.skeleton.findBone("shoot1");
            aimBone2 = animation.skeleton.skeleton.findBone("explosionBone");
            secondAimBone = animation.skeleton.skeleton.findBone("bone5");
        } else if (type == 0) {
            shootBone = animation.skeleton.skeleton.findBone("shoot");
            headBone = animation.skeleton.skeleton.findBone("shoot");
            aimBone2 = animation.skeleton.skeleton.findBone("bone3");
        }
    }

    @Override
    public void onAttackEvent() {
        if (type == 0) {
            if (eventId == 10) {
                fireFlyingBot1Laser(shootBone);
            } else if (eventId == 11) {
                fireFlyingBot1Laser(headBone);
            }
        } else if (type == 1) {
            if (eventId == 10) {
                fireFlyingBot2Laser(shootBone);
            } else if (eventId == 11) {
                fireFlyingBot2Laser(headBone);
            }
        }
    }

    @Override
    public void onCustomAnimEvent(int eventID, float alpha, String audioName) {
        eventId = eventID;
        currentState.onAnimationEvent(eventID, alpha, audioName);

    }

    @Override
    public void handleCollision(GameObject gameObject) {

    }

    public final void fireFlyingBot1Laser(Bone bone) {
        float bX = bone.getWorldX();
        float bY = bone.getWorldY();
        // The aim angle becomes a direction: vX = cos and vY = -sin, and the sprite is turned by
        // angle - 180. At angle 0 that gives (1, 0) and a rotation of -180.
        float laserAngle = Utility.normalizeAngle(enemy.currentAngle);
        float vX = Utility.cosDeg(laserAngle);
        float vY = -Utility.sinDeg(laserAngle);
        float cR = laserAngle - 180f;
        bulletData.speed = bulletSpeed / 2.0f;

        // While following a path, the laser goes straight along +x with no rotation, ignoring the
        // aim. Draw order drawOrder - 1 places it behind the bot.
        if (pathWay != null)
            bulletData.set(bX, bY, 1, 0, 2, 2, 0, damage, false, drawOrder - 1);
        else
            bulletData.set(bX, bY, vX, vY, 2, 2, cR, damage, false, drawOrder - 1);


        bulletData.owner = this;
        bulletData.bulletState = Constants.BulletState.FLYING_BOT_LASER;
        bulletData.impactVFX = AdditiveVFX.FLYINGBOT_1_IMPACT;
        bulletData.variant = 2;
        LaserBullet.create(bulletData);
    }


    public final void fireFlyingBot2Laser(Bone bone) {
        float bX = bone.getWorldX();
        float bY = bone.getWorldY();
        float laserAngle = Utility.normalizeAngle(enemy.currentAngle);
        float vX = Utility.cosDeg(laserAngle);
        float vY = -Utility.sinDeg(laserAngle);
        float cR = laserAngle - 180f;
        // Type 2 lasers use the bot's scale, cut to 0.8 when aimed, and keep the full
        // `bulletSpeed` instead of half.
        if (pathWay != null)
            bulletData.set(bX, bY, 1, 0, getScaleX(), getScaleY(), 0, damage, false, drawOrder - 1);
        else
            bulletData.set(bX, bY, vX, vY, getScaleX() * 0.8f, getScaleY() * 0.8f, cR, damage, false, drawOrder - 1);
        bulletData.owner = this;
        bulletData.bulletState = Constants.BulletState.FLYING_BOT_2_LASER;
        bulletData.impactVFX = AdditiveVFX.FLYINGBOT_2_IMPACT;
        bulletData.variant = 2;
        bulletData.speed = bulletSpeed;
        LaserBullet.create(bulletData);
    }

    public final void fireStraightLaser(Bone bone) {
        float bX = bone.getWorldX();
        float bY = bone.getWorldY();
        // The laser is always horizontal. With pathFacingDirection 1, vX is 4 and rotation 180;
        // with -1, vX is -4 and rotation 0.
        float cR = (pathFacingDirection == -1) ? 0f : 180f;
        float vX = 4 * pathFacingDirection;
        bulletData.set(bX, bY, vX, 0, getScaleX() * 0.8f, getScaleY() * 0.8f, cR, damage, false, drawOrder - 1);
        bulletData.owner = this;
        bulletData.bulletState = Constants.BulletState.FLYING_BOT_2_LASER;
        bulletData.impactVFX = AdditiveVFX.FLYINGBOT_2_IMPACT;
        bulletData.speed = bulletSpeed;
        bulletData.variant = 2;
        LaserBullet.create(bulletData);
    }

    @Override
    public void _deallocateClass() {
        // The flag stops re-entry while the cleanup below runs and is cleared afterwards, so a
        // later call does the cleanup again.
        if (isDeallocated2) return;
        isDeallocated2 = true;
        if (attackSpeedTimer != null) attackSpeedTimer.dispose();
        attackSpeedTimer = null;
        if (changeDirectionTimer != null) changeDirectionTimer.dispose();
        changeDirectionTimer = null;
        if (shootSpeedTimer != null) shootSpeedTimer.dispose();
        shootSpeedTimer = null;
        shootBone = null;
        if (velocityRef != null) velocityRef.dispose();
        velocityRef = null;
        aimBone2 = null;
        secondAimBone = null;
        super._deallocateClass();
        isDeallocated2 = false;
    }

    public void fireStraightAtEvent() {
        // Both types choose the bone by event id the same way, only for a straight shot.
        if (type == 0) {
            if (eventId == 10) {
                fireStraightLaser(shootBone);
            } else if (eventId == 11) {
                fireStraightLaser(headBone);
            }
        } else if (type == 1) {
            if (eventId == 10) {
                fireStraightLaser(shootBone);
            } else if (eventId == 11) {
                fireStraightLaser(headBone);
            }
        }
    }

    @Override
    public void onCinematicEvent(String name, String[] parameters, Cinematic cinematic) {
        if (name.equals("die")) {
            // A "die" cinematic event deals 999 damage with no source; other names are ignored.
            takeDamage(null, 999);
        }
    }

    @Override
    public void onPathEndReached() {
        // Only paths with a non-zero `pathType` end this way. Clearing `pathWay` switches facing
        // back to `movingDirection` and makes lasers use the aim angle again.
        if (pathWay != null && pathType != 0) {
            pathWay = null;
            enemy.animation.play(enemy.landAnim2, false, -1);
        }
    }

}
