/*
 * Runs a destructible, explosive map object on a Spine skeleton. The constructor loads one
 * skeleton per type into a shared cache. It reads tunables from the entity's map attributes,
 * falling back to a shared CSV config, then builds animation, collision and die-time blasts.
 * Lethal damage or an "explode" switch event calls explode(). explode() plays a random destroy
 * animation, spawns the explosion, turns collisions off and notifies the parent. When that
 * animation completes, the object either plays its DESTROYED animation or removes itself. The
 * static config and skeleton cache are shared by all instances: _initStatic resets them, and
 * _deallocateStatic and disposeSkeletonCache release them.
 */
package com.taltavik.newgameproject.player;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.DieExplosions;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.ExplosionFrame;
import com.taltavik.newgameproject.GameObjectUtils;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ExplosiveObject extends GameObject {

    /**
     * Shared by all instances. The first constructor call loads it through loadConfig.
     * _deallocateStatic and _initStatic set it back to null.
     */
    public static ConfigrationAttributes explosiveConfig;
    /**
     * Maps a type name to its SkeletonResources, so each type's skeleton data is loaded once
     * however many objects use it.
     */
    public static DictionaryKeyValue skeletonCache = new DictionaryKeyValue();

    public float explosionScale;
    /**
     * 0.06 s timer. resetTint starts it on each hit, and updateTint restores the map tint when it
     * fires.
     */
    public Timer tintTimer;
    /**
     * A width of 0 makes spawnExplosion scale the explosion instead of sizing it, and also turns
     * off the debug rectangle.
     */
    public int explosionWidth, explosionHeight;
    public boolean rotateWithParentBone;
    public boolean hasExplodeAnimation;
    public boolean useCollisionSpine;
    /**
     * explode() picks one of these at random, and isDestroyAnimation checks membership against the
     * same list.
     */
    public int[] destroyAnimationIds;
    public ExplosionFrame explosionFrame;
    public boolean hurtPlayer;
    public boolean takeDamageFromEnemy;
    public boolean ignoreEnemy;
    public boolean ignorePlayer;
    /**
     * Set by explode(). Both switch handlers and takeDamage check it, so an object explodes at
     * most once.
     */
    public boolean exploded;
    public DieExplosions dieExplosions;
    /**
     * Re-entry guard for _deallocateClass.
     */
    public boolean deallocating = false;
    public int vfxType;

    public ExplosiveObject(int id, EntityMapInfo entityMapInfo) {
        super(id, entityMapInfo);
        // Must run before initialize(), which builds the animation from BitmapCacher.spareSkeleton
        // set here.
        loadExplosionImage(entityMapInfo.attributes);
        // The config has to be loaded before applyConfigValues reads its defaults.
        loadConfig();
        applyConfigValues(entityMapInfo.attributes);
        initialize();
        // Reads the skeleton's bones, so it needs the animation built in initialize().
        createDieExplosions(explosiveConfig);

        this.targetable = true;
        explosionFrame = new ExplosionFrame();
    }

    /**
     * Disposes every cached skeleton, then drops the map. getSkeletonResources makes a new map on
     * its next call.
     */
    public static void disposeSkeletonCache() {
        if (skeletonCache == null) return;
        Iterator it = skeletonCache.keyIterator();
        while (it.moveNext()) {
            ((SkeletonResources) skeletonCache.get((String) it.getCurrent())).dispose();
        }
        if (skeletonCache != null) skeletonCache.clear();
        skeletonCache = null;
    }

    private void spawnExplosion() {
        // An object that can hurt the player spawns through the "enemyExplosion" spawner, any
        // other through "playerExplosion".
        String spawnerName = hurtPlayer ? "enemyExplosion" : "playerExplosion";

        // With no explosion width, the spawn uses a fixed 0.8 factor together with explosionScale.
        // Otherwise it uses the explicit width and height.
        if (explosionWidth == 0)
            explosionFrame.spawnWithScale(position, 0.8f, spawnerName, damage, vfxType, explosionScale);
        else
            explosionFrame.spawnWithSize(position, explosionWidth, explosionHeight, spawnerName, damage, vfxType, explosionScale);

        collision.setLayerName("ignoreCollisions");
    }

    private void loadConfig() {
        if (this.explosiveConfig == null) {
            this.explosiveConfig = new ConfigrationAttributes("Configs/GameObjects/Player/ExplosiveObject.csv");
        }
    }

    private void applyConfigValues(DictionaryKeyValue attributes) {
        ConfigrationAttributes config = this.explosiveConfig;
        // Each value is looked up in the entity's map attributes first, with the config value
        // turned into a string as the default, then parsed. For example, no "damage" attribute and
        // a config damage of 50.0 gives "50.0", which parses to 50.
        String temp = (String) attributes.getOrDefault("HP", config.hp + "");
        // HP sets both the current and the maximum value, so the object starts at full health.
        currentHP = maxHP = Float.parseFloat(temp);

        temp = (String) attributes.getOrDefault("damage", config.damage + "");
        damage = Float.parseFloat(temp);

        temp = (String) attributes.getOrDefault("explosionScale", config.explosionScale + "");
        explosionScale = Float.parseFloat(temp);

        temp = (String) attributes.getOrDefault("maxDownwardVelocity", config.maxDownwardVelocity + "");
        this.maxVelocityY = Float.parseFloat(temp);

        temp = (String) attributes.getOrDefault("gravity", config.gravity + "");
        this.gravity = Float.parseFloat(temp);


        // Width and height fall back first to the config's raw attribute map, then to "0". They
        // are parsed as integers, so a value like "120.5" throws NumberFormatException.
        temp = (String) attributes.getOrDefault("explosionWidth", (String) config.attributes.getOrDefault("explosionWidth", "0"));
        explosionWidth = Integer.parseInt(temp);

        temp = (String) attributes.getOrDefault("explosionHeight", (String) config.attributes.getOrDefault("explosionHeight", "0"));
        explosionHeight = Integer.parseInt(temp);

        temp = (String) attributes.getOrDefault("vfxType", "inAirExplosionBIG");
        // The effect name is stored as its hash, the same form used for the VFX constants such as
        // VFX.SMALL_BLAST.
        vfxType = PlatformService.hashString(temp);

        temp = entityMapInfo.attributes.getOrDefault("dontRotateWithParentBone", "false");

        // The attribute is negated: "dontRotateWithParentBone" set to "true" leaves
        // rotateWithParentBone false.
        rotateWithParentBone = !Boolean.parseBoolean(temp);

        tintTimer = new Timer(0.06f);

        temp = (String) attributes.getOrDefault("ignoreEnemy", (String) explosiveConfig.attributes.getOrDefault("ignoreEnemy", "false"));
        ignoreEnemy = Boolean.parseBoolean(temp);

        temp = (String) attributes.getOrDefault("ignorePlayer", (String) explosiveConfig.attributes.getOrDefault("ignorePlayer", "false"));
        ignorePlayer = Boolean.parseBoolean(temp);

        // hurtPlayer and takeDamageFromEnemy come only from the map attributes and default to
        // false, with no config fallback.
        temp = (String) attributes.getOrDefault("hurtPlayer", "false");
        hurtPlayer = Boolean.parseBoolean(temp);

        temp = (String) attributes.getOrDefault("takeDamageFromEnemy", "false");
        takeDamageFromEnemy = Boolean.parseBoolean(temp);

        temp = (String) attributes.getOrDefault("destroyAnimation", "blast");
        destroyAnimationIds = Utility.parseIntList(temp);

        temp = (String) attributes.getOrDefault("useCollisionSpine", "false");
        useCollisionSpine = Boolean.parseBoolean(temp);
    }

    private void createDieExplosions(ConfigrationAttributes attributes) {
        // Does nothing when the config is null, which leaves dieExplosions null; update() checks
        // for that.
        Array<Bone> bones = animation.skeleton.skeleton.getBones();
        if (attributes != null) {
            int[] vfx = null;
            String[] strVFX;
            int i = 0;
            if (attributes.randomBlasts != null) {
                // Random blast names come from a comma-separated config string, or else from the
                // two names below. Each name is hashed to an effect id.
                strVFX = attributes.randomBlasts.split(",");
            } else {

                String[] names = {"smallBlast", "inAirExplosionBIG"};
                strVFX = names;
            }
            vfx = new int[strVFX.length];
            for (i = 0; i < vfx.length; i++) {
                vfx[i] = PlatformService.hashString(strVFX[i]);
            }
            int bigBlastID = VFX.SMALL_BLAST;
            if (attributes.bigBlast != null) {
                bigBlastID = PlatformService.hashString(attributes.bigBlast);
            }

            // A dieBlastTime of 0 in the config means unset, and the 0.2 default is used.
            float time = 0.2f;
            if (attributes.dieBlastTime != 0) {
                time = attributes.dieBlastTime;
            }
            dieExplosions = new DieExplosions(this, vfx, bigBlastID, time, bones);
        }
    }

    private static SkeletonResources getSkeletonResources(String name) {
        // Creates the map again if disposeSkeletonCache has dropped it. Each name is then loaded
        // once from the explosive object image folder at BitmapCacher.explosiveObjectScale and
        // reused.
        if(skeletonCache == null) skeletonCache = new DictionaryKeyValue();
        SkeletonResources skeletonResources = (SkeletonResources) skeletonCache.get(name);
        if (skeletonResources == null) {
            skeletonResources = new SkeletonResources("Images/GameObjects/ExplosiveObject/" + name, BitmapCacher.explosiveObjectScale);
            skeletonCache.put(name, skeletonResources);
        }
        return skeletonResources;
    }

    private void resetTint() {
        // Flashes the skeleton scarlet and starts the timer. updateTint switches back to the map's
        // tint once the timer fires.
        if(tintColor != null) tintColor.set(Color.SCARLET);
        tintTimer.play();
    }

    private void updateTint() {
        if (tintTimer.update()) {
            tintTimer.stop();
            // Restores the four RGBA components given for this entity in the map.
            this.tintColor.set(entityMapInfo.tintColor[0], entityMapInfo.tintColor[1], entityMapInfo.tintColor[2], entityMapInfo.tintColor[3]);
        }
    }

    public static void _deallocateStatic() {
        if (explosiveConfig != null)
            explosiveConfig.release();
        explosiveConfig = null;
    }

    public static void _initStatic() {
        explosiveConfig = null;
        skeletonCache = new DictionaryKeyValue();
    }

    public final void explode() {
        // Plays a random destroy animation once, without looping. Its completion is handled in
        // animationStateComplete.
        animation.play(destroyAnimationIds[PlatformService.randomIntBelow(destroyAnimationIds.length)], false, 1);
        spawnExplosion();
        collision.setLayerName("ignoreCollisions");
        parent.onExternalEvent(10, this);
        // Set last, after the animation, explosion and parent notification have all been started.
        exploded = true;
    }

    public final boolean isDestroyAnimation(int animationID) {
        // Linear scan over the destroy animation ids.
        for (int i = 0; i < destroyAnimationIds.length; i++) {
            if (destroyAnimationIds[i] == animationID) return true;
        }
        return false;
    }

    public final void loadExplosionImage(DictionaryKeyValue attributes) {
        String filePath = this.name;

        // the type name follows the first 't' of the object name, up to an optional '.'
        if (this.name.contains(".")) {
            // For example, "ObjectBarrel.3" has its first 't' at index 5 and its '.' at index 12,
            // which gives "Barrel". If the name has no 't', indexOf returns -1 and the substring
            // starts at 0.
            filePath = this.name.substring(this.name.indexOf('t') + 1, this.name.indexOf('.'));
        } else {
            filePath = this.name.substring(this.name.indexOf('t') + 1);
        }

        // If nothing follows the 't', the default type "Barrel2" is used.
        if (filePath.equals("")) {
            filePath = "Barrel2";
        }

        // "forceType" replaces whatever type the name gave.
        if (attributes.containsKey("forceType")) {
            filePath = (String) attributes.get("forceType");
        }
        // fileLoc comes out equal to filePath. An empty forceType makes charAt(0) throw
        // StringIndexOutOfBoundsException.
        String fileLoc = filePath.charAt(0) + "";
        fileLoc += filePath.substring(1);
        BitmapCacher.spareSkeleton = getSkeletonResources(fileLoc);
    }

    public final void bounceOff(GameObject go) {
        // Puts the other object edge to edge with this one on the side it is already on. For
        // example, with this at x=100 and width 40 and the other object's width 20, the right side
        // gives 130 and the left side gives 70.
        if (go.position.x > this.position.x) {
            go.position.x = (this.position.x - go.collision.getWidth() / 2 * -1) - collision.getWidth() / 2 * -1;
        } else {
            go.position.x = (this.position.x - go.collision.getWidth() / 2 * 1) - collision.getWidth() / 2 * 1;
        }

        // Reverses the other object's movement and facing, so it walks away from this object.
        go.movingDirection *= -1;
        go.facingDirection *= -1;
    }

    public void setInitialAnim(EntityMapInfo info) {
        // Uses the map's "animToSet" attribute, or "idle" when it is absent.
        String entityAnim = info.attributes.getOrDefault("animToSet", "idle");
        parseAnimToSet(entityAnim);
    }

    public final void followParentBone() {
        // Runs every frame from update(). It copies the bone's world position and scale, and its
        // rotation only when rotateWithParentBone is set.
        if (parentBone != null) {
            this.position.x = parentBone.getWorldX();
            this.position.y = parentBone.getWorldY();
            if (rotateWithParentBone)
                this.rotation = parentBone.getRotation();
            setScale(parentBone.getScaleX(), parentBone.getScaleY());
        }
    }

    @Override
    public void _deallocateClass() {
        // The flag makes a nested call return at once while the frame, the timer and the
        // superclass are being freed. It is cleared afterwards, so a later call runs again.
        if (deallocating) return;
        this.deallocating = true;
        if (explosionFrame != null) explosionFrame._deallocateClass();
        this.explosionFrame = null;
        if (tintTimer != null) tintTimer.dispose();
        this.tintTimer = null;
        super._deallocateClass();
        this.deallocating = false;
    }


    @Override
    public void deallocate() {
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void animationEvent(int event, float time, String eventName) {
        // Animation event 60 restarts the die-explosion sequence. Event 70 stops its timer and
        // spawns blasts at the bones, but only while the object overlaps PolygonMap.paintRect.
        if (event == 60) {
            dieExplosions.restart();
        }

        if (event == 70
                && Utility.overlapsRect(this, PolygonMap.paintRect)) {
            dieExplosions.stopTimer();
            dieExplosions.spawnAtBones();
        }
    }

    @Override
    public void animationStateComplete(int animationID) {
        // When a destroy animation finishes and the skeleton has a DESTROYED animation, collision
        // is set to null and that animation plays. paint and update check for the null. Without a
        // DESTROYED animation, the object detaches from its parent and is marked for removal.
        if (isDestroyAnimation(animationID)) {
            if (hasExplodeAnimation) {
                collision = null;
                animation.play(Constants.EXPLOSIVE_OBJECT.DESTROYED, false, -1);
            } else {
                breakFromParent();
                setRemove(true);
            }
        }
    }

    public void initialize() {
        animation = new SkeletonAnimation(this, BitmapCacher.spareSkeleton);
        // The root bone takes the object's scale and rotation, and the collision is built from the
        // same skeleton, so its bounds follow the pose.
        animation.skeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.skeleton.skeleton.getRootBone().setRotation(rotation);
        collision = new CollisionSpine(animation.skeleton.skeleton);
        collision.setLayerName("explosiveObject");
        setInitialAnim(entityMapInfo);
        // Advances the initial animation three times, so that the updateBounds call that follows
        // reads a posed skeleton.
        animation.advance();
        animation.advance();
        animation.advance();
        collision.updateBounds();
        // True only if the skeleton data contains an animation with the DESTROYED name.
        hasExplodeAnimation = animation.skeleton.skeleton.getData().findAnimation(PlatformService.getCachedString(Constants.EXPLOSIVE_OBJECT.DESTROYED)) != null;
    }

    @Override
    public boolean onCollision(GameObject collider) {
        // A collider with ID 100 is snapped to this object's edge through ViewGameplay.player
        // unless ignorePlayer is set. Enemies bounce off unless ignoreEnemy is set. The method
        // always returns false.
        if (collider.ID == 100 && !ignorePlayer) {
            ViewGameplay.player.snapToObjectEdge(this);
        }
        if (collider.isEnemy && !ignoreEnemy) {
            bounceOff(collider);
        }
        return false;
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String eventName, String switchAction) {
        switch (eventName) {
            case "animToSet":
                // Once a destroy animation is playing, "animToSet" switches are ignored, so they
                // can't replace the blast.
                if (!isDestroyAnimation(animation.animationId))
                    parseAnimToSet(switchAction);
                break;
            case "explode":
                if (switchAction.equals("true") && !exploded) {
                    explode();
                }
                break;
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String eventName, float eventValue) {
        switch (eventName) {
            case "explode":
                // Only an event value of exactly 1 triggers the explosion.
                if (eventValue == 1 && !exploded) {
                    explode();
                }
                break;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point point) {
        SpineSkeleton.drawAt(spriteBatch, animation.skeleton.skeleton, point);
        if (collision != null) collision.debugRender(spriteBatch, point);
        // The tint is set after drawing, so a change of tintColor shows on the next draw.
        animation.skeleton.skeleton.setColor(tintColor);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch spriteBatch, Point point) {
        drawPosition(spriteBatch, point);
        if (explosionWidth != 0) {
            int _left, _right, _bottom, _top;

            // With width 200 and height 100 at (500, 300), the rectangle spans 400 to 600 and 250
            // to 350. Integer halving drops the odd unit, so a width of 201 also gives a half of
            // 100.
            _left = (int) (position.x - explosionWidth / 2);
            _right = (int) (position.x + explosionWidth / 2);
            _bottom = (int) (position.y - explosionHeight / 2);
            _top = (int) (position.y + explosionHeight / 2);
            Bitmap.drawRect(spriteBatch, _left - point.x, _bottom - point.y, _right - _left, _top - _bottom, 0, 0, 0, 255, 2);
        }
    }


    @Override
    public void parseAnimToSet(String name) {
        super.parseAnimToSet(name);
        // Two advances make the new animation's pose show at once.
        animation.advance();
        animation.advance();

    }

    @Override
    public void takeDamage(Entity collider, float damageGiven) {
        // Hits are ignored from bullets of type 2 unless takeDamageFromEnemy is set, and from
        // anything while the BLAST animation plays.
        if ((!takeDamageFromEnemy && collider != null && collider.isBullet && collider.bullet.type == 2)
                || animation.animationId == Constants.EXPLOSIVE_OBJECT.BLAST) {
            return;
        }
        SoundManager.playSoundVolume(229, volume, false);
        // HP drops by the collider's damage times its damageTakenMultiplier, not by damageGiven.
        // For example, with 12 HP, damage 10 and multiplier 1.5, HP falls to -3 and the object
        // explodes. A hit that doesn't explode it flashes the tint instead.
        currentHP -= collider.damage * collider.damageTakenMultiplier;
        if (currentHP <= 0 && !exploded) {
            explode();
        } else {
            resetTint();
        }
    }

    @Override
    public void update() {
        // Order per frame: follow the bone, tint, physics (only when gravity > 0), die explosions,
        // animation. Collision bounds come last so they match this frame's pose.
        followParentBone();
        updateTint();
        if(gravity > 0) {
            GameObjectUtils.applyPhysics(this);
        }
        if(dieExplosions != null) dieExplosions.update();
        animation.advance();
        if (collision != null) collision.updateBounds();
    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        // Does the same as followParentBone, after the cinematic timeline has moved the bone.
        if (parentBone != null) {
            this.position.x = parentBone.getWorldX();
            this.position.y = parentBone.getWorldY();
            if (rotateWithParentBone)
                this.rotation = parentBone.getRotation();
            setScale(parentBone.getScaleX(), parentBone.getScaleY());
        }
    }

    @Override
    public void updateFromParent(float animState, float animTime, float animSpeed, float detectRangeScale, float hpScale) {
        // the parent bone already drives this object, so its offsets are not applied twice
        if (parentBone != null) {
            animState = animTime = 0;
            if (rotateWithParentBone) {
                animSpeed = 0;
            }
        }
        super.updateFromParent(animState, animTime, animSpeed, detectRangeScale, hpScale);
    }

    @Override
    public void updateObjectBounds() {
        // Bounds are derived from animation width and height scaled by the object scale,
        // half-width twice the half-height factor.
        left = position.x - animation.getWidth() * getScaleX() * 2;
        right = position.x + animation.getWidth() * getScaleX() * 2;
        top = position.y - animation.getHeight() * getScaleY() * 1;
        bottom = position.y + animation.getHeight() * getScaleY() * 1;
    }
}
