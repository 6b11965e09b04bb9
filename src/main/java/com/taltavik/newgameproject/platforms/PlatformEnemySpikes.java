/*
 * A spinning hazard built on Enemy that turns by angularVelocity every update and, when it has a
 * pathWay, moves along it. Its settings come from map attributes, with fallbacks from a CSV config
 * that every instance shares through a static field. The config is loaded on first use and
 * released by _deallocateStatic. It sends event 10 to objects with ID 100 and to enemies it
 * touches, for enemies with its damage scaled for that one call. When hit it draws red for one
 * paint, and its death timer restarts once HP drops to zero or below.
 */
package com.taltavik.newgameproject.platforms;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.SpriteFrame;

public class PlatformEnemySpikes extends Enemy {

    public float angularVelocity;
    public float scale;
    public Bitmap[] frames;
    public boolean isHit;
    public boolean hitThisFrame;
    public int pathMode;
    public Point initialPosition;
    public float lastVelocityX, lastVelocityY;

    public static ConfigrationAttributes config = null;
    public boolean isDeallocating = false;

    public PlatformEnemySpikes(EntityMapInfo spawnData, int pathMode) {
        super(305, spawnData);
        ID = 305;
        this.initialPosition = new Point(position);
        animation = new FrameAnimation(this);
        animation.setBitmaps(frames, 600);
        // loadConfig must come first because each fallback in loadProperties reads config, and
        // scale must be loaded before it is applied to the AABB.
        loadConfig();
        loadProperties(spawnData.attributes);
        collision = new CollisionAABB(this, 0, 0);
        collision.aabb.setScale(scale);
        collision.setLayerName("environmentalDamage");
        flickerTimer = new Timer(1);
    }

    private void loadConfig() {
        // The file is parsed only while config is null, so instances share one load until
        // _deallocateStatic or _initStatic clears it.
        if (config == null) config = new ConfigrationAttributes("Configs/GameObjects/enemies/PlatformEnemySpikes.csv");
    }

    public static void _deallocateStatic() {
        if (config != null)
            config.release();
        config = null;
    }

    public static void _initStatic() {
        // Only drops the reference; the next construction or reset reloads the file.
        config = null;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void handleCollision(GameObject gameObject) {
        // The two checks are independent, so an object with ID 100 that is also an enemy gets
        // event 10 twice.
        if (gameObject.ID == 100) {
            gameObject.onExternalEvent(10, this);
        }
        if (gameObject.isEnemy) {
            // Multiplies this spike's own outgoing damage for each hit on an enemy and restores it
            // afterwards, so repeated hits do not compound it.
            float baseDamage = damage;
            damage *= damageTakenMultiplier;
            gameObject.onExternalEvent(10, this);
            damage = baseDamage;
        }
    }

    @Override
    public void applyDamage(Entity e, float damage) {
        // The loss is the attacker's e.damage times damageTakenMultiplier: with 20 HP, damage 10
        // and multiplier 1.5, 5 HP remain and isHit is set; with 10 HP the result is -5, the death
        // timer restarts and isHit stays unset.
        currentHP -= e.damage *damageTakenMultiplier;
        if (currentHP <= 0) {
            Debug.logInfo("platform spike dead");
            restartDeathTimer();
        } else
            isHit = true;
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point cameraPosition) {
        // Halving animation.getWidth() and getHeight()
        // centres the sprite on position and sets the rotation pivot.
        SpriteFrame frame = animation.frames[animation.animationId][animation.currentFrame];
        // A hit frame is drawn through drawBitmapInternal with colour 255, 0, 0, 255, a red tint;
        // both branches use the same position, pivot, rotation and scale.
        if (isHit)
            Bitmap.drawBitmapInternal(polygonSpriteBatch, frame.croppedImage,
                    (int) (position.x + frame.offsetX - animation.getWidth() / 2 - cameraPosition.x),
                    (int) (position.y + frame.offsetY - animation.getHeight() / 2 - cameraPosition.y),
                    -1, -1, -1, -1, 255, 0, 0, 255, animation.getWidth() / 2, animation.getHeight() / 2, rotation, scale, scale);
        else
            Bitmap.drawBitmapFloat(polygonSpriteBatch, frame.croppedImage,
                    (int) (position.x + frame.offsetX - animation.getWidth() / 2 - cameraPosition.x),
                    (int) (position.y + frame.offsetY - animation.getHeight() / 2 - cameraPosition.y),
                    animation.getWidth() / 2,
                    animation.getHeight() / 2,
                    rotation,
                    scale,
                    scale);
        // Clearing isHit after drawing limits the red flash to one painted frame per hit.
        isHit = false;


        if (collision != null)
            collision.debugRender(polygonSpriteBatch, cameraPosition);
        if (pathWay != null)
            pathWay.debugDraw(polygonSpriteBatch, cameraPosition);
    }

    @Override
    public void updateEnemy() {
        saveOldParameters();
        // Rotation and path movement run before advance and the bounds refresh, so the collision
        // box matches this frame's position.
        rotate();
        if (pathWay != null)
            followPathWay();
        animation.advance();
        hitThisFrame = false;
        if (collision != null)
            collision.updateBounds();
        // When flickerTimer.update() reports true, the spike marks itself for removal.
        if (flickerTimer.update())
            setRemove(true);
        updateChildren();
    }

    public final void rotate() {
        rotation += angularVelocity;
    }

    public final void loadProperties(DictionaryKeyValue attributes) {
        // Each of the five keys overrides its config value only when present; a present but
        // non-numeric value throws NumberFormatException.
        if (attributes.get("movementSpeed") != null)
            movementSpeed = Float.parseFloat((String) attributes.get("movementSpeed"));
        else
            movementSpeed = config.speed;

        if (attributes.get("angularVelocity")!= null)
            angularVelocity = Float.parseFloat((String) attributes.get("angularVelocity"));
        else
            angularVelocity = config.angularVelocity;

        if (attributes.get("damage")!= null)
            damage = Float.parseFloat((String) attributes.get("damage"));
        else
            damage = config.damage;

        if (attributes.get("scale")!= null)
            scale = Float.parseFloat((String) attributes.get("scale"));
        else
            scale = config.scale;

        if (attributes.get("hp") != null)
            maxHP = currentHP = Float.parseFloat((String) attributes.get("hp"));
        else
            maxHP = currentHP = config.hp;

        // The multiplier always comes from config, with no per-map override.
        damageTakenMultiplier = config.damageMultiplier;
    }

    public void setPathMode(int mode) {
        pathMode = mode;
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point cameraPosition) {
        if (pathWay != null)
            Bitmap.drawStringBetween(polygonSpriteBatch, "v  " + pathWay.direction, position, cameraPosition);

    }

    @Override
    public void deallocate() {
        pathWay = null;
        hitThisFrame = false;

    }

    @Override
    public void followPathWay() {
        // getNextPoint returns the new velocity, and applyVelocity then scales it by
        // movementSpeed.
        velocity = pathWay.getNextPoint(position, velocity, movementSpeed, pathMode);
        applyVelocity();
    }

    public final void applyVelocity() {
        // The scaled step is kept in lastVelocityX/Y: velocity (1, 0) at movementSpeed 2 moves the
        // spike 2 units right.
        lastVelocityX = velocity.x * movementSpeed;
        lastVelocityY = velocity.y * movementSpeed;
        position.x += lastVelocityX;
        position.y += lastVelocityY;
    }

    @Override
    public void animationEvent(int index, float trackTime, String eventName) {
    }

    @Override
    public void animationStateComplete(int track) {
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void onSwitchEvent(Switch_v2 triggerSwitch, String eventType, float value1) {
        // Only "speed" is handled, case-insensitively.
        if (eventType.equalsIgnoreCase("speed")) {
            movementSpeed = value1;
        }

    }

    @Override
    public void reset() {
        super.reset();
        // The config is reloaded in case _deallocateStatic released it, and then properties are
        // reread, restoring HP, speed, damage and scale.
        loadConfig();
        loadProperties(entityMapInfo.attributes);
        position.x = initialPosition.x;
        position.y = initialPosition.y;
        position.z = initialPosition.z;

        // A new AABB and a new flickerTimer replace the old ones, so a reset spike starts with a
        // fresh timer.
        collision = new CollisionAABB(this, 0, 0);
        collision.aabb.setScale(scale);
        collision.setLayerName("environmentalDamage");
        flickerTimer = new Timer(1);
    }

    @Override
    public void _deallocateClass() {
        // The flag stops re-entry during teardown and is cleared at the end.
        if(isDeallocating) return;
        isDeallocating = true;

        frames = null;
        if (initialPosition != null) initialPosition.dispose();
        initialPosition = null;
        super._deallocateClass();
        isDeallocating = false;
    }
}
