/*
 * Defines a map-placed tank enemy that stays idle until a switch event whose ID contains
 * "activate" turns it on, after which it fires missiles from its "muzzle" bone. Its behaviour
 * lives in state objects stored under integer ids, and collisions and animation callbacks are
 * forwarded to whichever state is current. Each stat comes from the map entity's attributes and
 * falls back to a CSV config that all instances share through a static field. A depth value from
 * the map sets a parallax factor that shifts the drawn skeleton toward the camera centre. The
 * visibility checks apply the same shift, so culling matches what is drawn.
 */
package com.taltavik.newgameproject.enemies.tanks;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.enemybullets.AirTargetMissiles;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;
import com.taltavik.newgameproject.enemies.humanCommon.states.tankStates.StateEnterInScreen;
import com.taltavik.newgameproject.enemies.humanCommon.states.tankStates.StateShootAirTarget;
import com.taltavik.newgameproject.enemies.humanCommon.states.tankStates.StateTankStand;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;

public class EnemySimpleTank6 extends Enemy {
    /**
     * Shared by all instances. loadConfig fills it once and _deallocateStatic releases it.
     */
    public static ConfigrationAttributes tankConfig = null;
    /**
     * Set in initFromMapInfo to minus the depth over 1000, or to 0 when the depth magnitude is 20
     * or less. It multiplies the gap between the camera centre and the tank's position.
     */
    public float parallaxFactor;
    public float spriteWidth;
    public float spriteHeight;
    /**
     * These base bounds are kept unwidened for areObjectBoundsInsideRect, while left, right, top
     * and bottom may be widened by depth.
     */
    public float baseLeft;
    public float baseRight;
    public float baseTop;
    public float baseBottom;
    public Bone secondMuzzleBone;
    public Bone muzzleBone;
    /**
     * When true, the parallax shift is skipped on that axis in drawing and in both culling checks.
     */
    public boolean lockX;
    public boolean lockY;
    /**
     * Guards _deallocateClass against re-entry while the superclass tears down.
     */
    public boolean deallocating = false;
    /**
     * Position as drawn, including the parallax shift, refreshed on each updateEnemy.
     */
    public Point offsetPosition;
    /**
     * Stays false until an "activate" switch event. While it is false, isPlayerInShootRange
     * reports false.
     */
    public boolean activated;

    public EnemySimpleTank6(EntityMapInfo mapInfo, int enemyType) {
        super(2300, mapInfo);
        Bullet.initAirTargetMissilePool();
        // The config must exist before readStats, which falls back on it for every missing
        // attribute. readStats also sets speedScale, which the Timer below reads.
        loadConfig();
        readStats(mapInfo.attributes);

        idleAnim = Constants.SMALL_TANK.IDLE_ANIM;
        walkAnim2 = Constants.SMALL_TANK.WALK_ANIM;
        landAnim = Constants.SMALL_TANK.LAND_ANIM;
        BitmapCacher.loadTank5();
        // The animation must be built before the collision, the bone lookups, state entry and
        // initFromMapInfo, because all of them read the skeleton.
        animation = new SkeletonAnimation(this, BitmapCacher.tank5);
        // Dev builds use a box collider, and other builds use the skeleton's own shapes.
        if (Game.isDevBuild) {
            collision = new CollisionAABB(this);
        } else {
            collision = new CollisionSpine(animation.skeleton.skeleton);
        }
        collision.setLayerName("ignoreCollisions");
        type = enemyType;
        flickerTimer = new Timer(speedScale);
        knockbackVelocity = new Point();
        cacheWeaponBone();
        loadMuzzleBones();
        initHook();
        rangeAngle = 180.0f;
        initFromAttributes(tankConfig);
        loadSpecialBones();
        initFromMapInfo(mapInfo);
        stateMap = new DictionaryKeyValue<>();
        // The starting state is entered at once, so the animation and bones must already be set up
        // here.
        initStates(enemyType);
        // The pool has a single entry, so drawing from it always yields spawnState.
        Integer[] integers = {spawnState};
        spawnStatePool = new NumberPool<>(integers);
        // Math.abs keeps the starting velocity non-negative even if the configured speed is
        // negative.
        velocity.x = Math.abs(movementSpeed);
        offsetPosition = new Point();
        activated = false;
        targetable = false;
    }

    private void initStates(int enemyType) {
        // Type 1 starts in StateTankStand (id 10), and any other type starts in StateEnterInScreen
        // (id 237). The starting state is whatever dieState names, and onSwitchEvent returns to it
        // on deactivation.
        if (enemyType == 1)
            dieState = 10;
        else
            dieState = 237;

        spawnState = 32;
        stunAnim = Constants.SMALL_TANK.STUN_ANIM;
        stateMap = new DictionaryKeyValue<>();
        stateMap.put(10, new StateTankStand(this));
        // Id 32 is also spawnState, the state an activating switch requests.
        stateMap.put(32, new StateShootAirTarget(this));
        stateMap.put(237, new StateEnterInScreen(this));
        currentState = (EnemyState) stateMap.get(dieState);

        currentState.enter();
    }

    /**
     * initialises config
     */
    public static void loadConfig() {
        // The CSV is read only on first use. Later instances reuse it until _deallocateStatic
        // clears it.
        if (tankConfig != null)
            return;
        tankConfig = new ConfigrationAttributes("Configs/GameObjects/enemies/tanks/simpleTanks/EnemySimpleTank_6.csv");
    }

    private void readStats(DictionaryKeyValue attributeList) {
        // Each stat uses the map attribute when present, parsed from its string, and otherwise the
        // config value. A non-numeric attribute throws NumberFormatException.
        float hp = attributeList.containsKey("HP") ? Float.parseFloat((String) attributeList.get("HP")) : tankConfig.hp;
        maxHP = hp;
        currentHP = hp;
        // The config number is turned into a string as the default, so one parse handles both the
        // attribute and the fallback.
        damage = Float.parseFloat((String) attributeList.getOrDefault("acidicBodyDamage", tankConfig.acidicBodyDamage + ""));
        bulletData.damage = Float.parseFloat((String) attributeList.getOrDefault("bulletDamage", tankConfig.bulletDamage + ""));
        movementSpeed = attributeList.containsKey("speed") ? Float.parseFloat((String) attributeList.get("speed")) : tankConfig.speed;
        gravity = attributeList.containsKey("gravity") ? Float.parseFloat((String) attributeList.get("gravity")) : tankConfig.gravity;
        maxVelocityY = attributeList.containsKey("maxDownwardVelocity") ? Float.parseFloat((String) attributeList.get("maxDownwardVelocity")) : tankConfig.maxDownwardVelocity;
        range = attributeList.containsKey("range") ? Float.parseFloat((String) attributeList.get("range")) : tankConfig.range;
        hitSpeed = attributeList.containsKey("dieVelocityX") ? Float.parseFloat((String) attributeList.get("dieVelocityX")) : tankConfig.dieVelocityX;
        fallSpeedScale = attributeList.containsKey("dieVelocityY") ? Float.parseFloat((String) attributeList.get("dieVelocityY")) : tankConfig.dieVelocityY;
        speedScale = attributeList.containsKey("dieBlinkTime") ? Float.parseFloat((String) attributeList.get("dieBlinkTime")) : tankConfig.dieBlinkTime;
        attackloop = attributeList.containsKey("attackLoop") ? Integer.parseInt((String) attributeList.get("attackLoop")) : tankConfig.attackLoop;
        standloop = attributeList.containsKey("standLoop") ? Integer.parseInt((String) attributeList.get("standLoop")) : tankConfig.standLoop;
        // Facing follows the sign of the horizontal map scale.
        facingDirection = Utility.sign(entityMapInfo.scale[0]);
    }

    private void loadMuzzleBones() {
        // headBone gets the "muzzle2" bone. Spine's findBone returns null when the skeleton has no
        // bone of that name.
        headBone = animation.skeleton.skeleton.findBone("muzzle2");
        secondMuzzleBone = animation.skeleton.skeleton.findBone("muzzle3");
    }

    private void loadSpecialBones() {
        muzzleBone = animation.skeleton.skeleton.findBone("muzzle");
        spawnBone = animation.skeleton.skeleton.findBone("playerIn");
    }

    public static void _deallocateStatic() {
        if (tankConfig != null) {
            // Releasing the config means the next loadConfig reads the file again.
            tankConfig.release();
        }
        tankConfig = null;
    }

    public static void _initStatic() {
        // Only clears the reference, without releasing anything.
        tankConfig = null;
    }

    @Override
    public void handleCollision(GameObject other) {
        currentState.onCollide(other);
    }

    @Override
    public void onAttackEvent() {
        // Missiles fire on the animation's attack event, so firing timing follows the animation.
        fireMissile();
    }

    @Override
    public void applyDamage(Entity attacker, float damage) {

    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point cameraOffset) {
        EnemyUtils.draw(this, polygonSpriteBatch, cameraOffset);
    }

    @Override
    public void updateEnemy() {
        updateTintFlash();
        // The state updates first, so any movement it makes is included in this frame's drawn
        // position.
        currentState.update();
        // parallax offset towards the camera centre, unless the axis is locked
        float deltaX = (lockX ? 0.0f : parallaxFactor) * (CameraController.getViewCenterX() - position.x);
        float deltaY = (lockY ? 0.0f : parallaxFactor) * (CameraController.getViewCenterY() - position.y);
        // A facingDirection of 1 mirrors the skeleton.
        animation.skeleton.skeleton.setFlipX(facingDirection == 1);
        animation.skeleton.skeleton.setX(position.x + deltaX);
        animation.skeleton.skeleton.setY(position.y + deltaY);
        animation.skeleton.update();
        // Uses the same shifted coordinates as the skeleton.
        offsetPosition.setXY(position.x + deltaX, position.y + deltaY);
        // Collision bounds are refreshed after the skeleton update, so they follow the current
        // pose.
        collision.updateBounds();
    }

    public final void initFromMapInfo(EntityMapInfo mapInfo) {
        // Only the exact string "true" locks an axis. An absent or different value leaves it free.
        lockX = (mapInfo.attributes.getOrDefault("lockX", "false")).equals("true");
        lockY = (mapInfo.attributes.getOrDefault("lockY", "false")).equals("true");
        spriteWidth = animation.getWidth();
        spriteHeight = animation.getHeight();
        // The base bounds centre the sprite on the map position, scaled by the absolute scale. For
        // example, width 200, position 1000 and scale -0.5 give 950 to 1050.
        left = (baseLeft = mapInfo.position[0] - spriteWidth / 2.0f * Math.abs(mapInfo.scale[0]));
        right = (baseRight = mapInfo.position[0] + spriteWidth / 2.0f * Math.abs(mapInfo.scale[0]));
        top = (baseTop = mapInfo.position[1] - spriteHeight / 2.0f * Math.abs(mapInfo.scale[1]));
        bottom = (baseBottom = mapInfo.position[1] + spriteHeight / 2.0f * Math.abs(mapInfo.scale[1]));

        // moveWithPlayer replaces the map depth with its parsed value and copies that value into
        // position.z.
        if (mapInfo.attributes.containsKey("moveWithPlayer")) {
            mapInfo.position[2] = Float.parseFloat(mapInfo.attributes.get("moveWithPlayer"));
            position.z = mapInfo.position[2];
        }
        // For depths up to 1000 in magnitude, each side grows by depth/(1000-depth) times half of
        // 1.5 screens plus the scaled sprite. For example, depth 200, screen width 800 and scaled
        // width 200 give 0.25 × 700 = 175 per side.
        if (Math.abs(mapInfo.position[2]) <= 1000.0f) {
            left -= Math.abs(mapInfo.position[2]) / (1000.0f - Math.abs(mapInfo.position[2])) * (GameManager.screenWidth * 1.5f + animation.getWidth() * getScaleX()) / 2.0f;
            right += Math.abs(mapInfo.position[2]) / (1000.0f - Math.abs(mapInfo.position[2])) * (GameManager.screenWidth * 1.5f + animation.getWidth() * getScaleX()) / 2.0f;
            top -= Math.abs(mapInfo.position[2]) / (1000.0f - Math.abs(mapInfo.position[2])) * (GameManager.screenHeight * 1.5f + animation.getHeight() * getScaleY()) / 2.0f;
            bottom += Math.abs(mapInfo.position[2]) / (1000.0f - Math.abs(mapInfo.position[2])) * (GameManager.screenHeight * 1.5f + animation.getHeight() * getScaleY()) / 2.0f;
        }
        // For example, depth 200 gives a factor of -0.2. With the camera centre 100 to the right
        // of the position, the skeleton is drawn 20 to the left.
        if (Math.abs(mapInfo.position[2]) > 20.0f) {
            parallaxFactor = -mapInfo.position[2] / 1000.0f;
        } else {
            parallaxFactor = 0.0f;
        }
    }

    @Override
    public boolean isPlayerInShootRange() {
        if (!activated)
            return false;
        // True when the tank is to the right of the player, and then the third isInside argument
        // is true.
        boolean left = position.x > ViewGameplay.player.position.x;
        int flip = left ? -1 : 1;
        return shootRange.isInside(ViewGameplay.player.position.x, ViewGameplay.player.position.y, flip != 1);
    }

    @Override
    public void handleDeath(Entity attacker) {
        shakeCameraOnHit();
        requestState(25);
    }

    @Override
    public void onSwitchEvent(Switch_v2 sw, String switchID, float newState) {
        // Any switch ID containing "activate" matches, and all other IDs are ignored.
        if (switchID.contains("activate")) {
            // A non-zero value starts shooting through spawnState. Zero clears activated and
            // requests the starting state again.
            if (newState != 0) {
                activated = true;
                requestState(spawnState);
            } else {
                activated = false;
                requestState(dieState);
            }
        }
    }

    @Override
    public boolean shouldUpdateObject(Rect cameraBounds) {
        // Applies the same parallax shift as updateEnemy, measured from the given rect's centre,
        // so the overlap test checks where the sprite is drawn.
        float deltaX = (lockX ? 0.0f : parallaxFactor) * (cameraBounds.getCenterX() - position.x);
        float deltaY = (lockY ? 0.0f : parallaxFactor) * (cameraBounds.getCenterY() - position.y);
        // Uses the unscaled sprite size, unlike updateObjectBounds.
        return position.x - spriteWidth / 2.0f + deltaX < cameraBounds.right && position.x + spriteWidth / 2.0f + deltaX > cameraBounds.left && position.y - spriteHeight / 2.0f + deltaY < cameraBounds.bottom && position.y + spriteHeight / 2.0f + deltaY > cameraBounds.top;
    }

    @Override
    public void updateObjectBounds() {
        // Bounds use the scaled animation size around position, with no parallax shift.
        left = position.x - animation.getWidth() * getScaleX() / 2.0f;
        right = position.x + animation.getWidth() * getScaleX() / 2.0f;
        top = position.y - animation.getHeight() * getScaleY() / 2.0f;
        bottom = position.y + animation.getHeight() * getScaleY() / 2.0f;
    }

    public void initHook() {
    }

    public void fireMissile() {
        float x = muzzleBone.getWorldX();
        float y = muzzleBone.getWorldY();

        // The direction works out to (0, -1), toward smaller y, which is the top side because top
        // is computed as the smaller y.
        float xDest = Utility.cosDeg(90.0f);
        float yDest = -Utility.sinDeg(90.0f);

        bulletData.speed = 18.0f;
        // The missile is placed one draw layer behind the tank and reuses the damage value
        // readStats stored.
        bulletData.set(
                x,
                y,
                xDest,
                yDest,
                getScaleX(),
                getScaleY(),
                -90.0f,
                bulletData.damage,
                false,
                drawOrder - 1.0f
        );

        AirTargetMissiles.spawn(bulletData);
    }

    @Override
    public void onCustomAnimEvent(int trackIndex, float currentSeconds, String eventName) {
        currentState.onAnimationEvent(trackIndex, currentSeconds, eventName);
    }

    @Override
    public void onAnimStateComplete(int animationToBePlayed) {
        currentState.onAnimationComplete(animationToBePlayed);
    }

    @Override
    public void _deallocateClass() {
        // Returns at once if teardown is already running, so a re-entrant call does not dispose
        // twice.
        if (deallocating)
            return;
        deallocating = true;
        secondMuzzleBone = null;
        muzzleBone = null;

        // The null check allows a later teardown after offsetPosition has been cleared.
        if (offsetPosition != null)
            offsetPosition.dispose();
        offsetPosition = null;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void faceTowardPlayer() {

    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect cameraRect) {
        // Works like shouldUpdateObject but tests the base map bounds from initFromMapInfo instead
        // of the current position, shifted by the parallax offset.
        float deltaX = (lockX ? 0.0f : parallaxFactor) * (cameraRect.getCenterX() - position.x);
        float deltaY = (lockY ? 0.0f : parallaxFactor) * (cameraRect.getCenterY() - position.y);
        return baseLeft + deltaX < cameraRect.right && baseRight + deltaX > cameraRect.left && baseTop + deltaY < cameraRect.bottom && baseBottom + deltaY > cameraRect.top;
    }
}
