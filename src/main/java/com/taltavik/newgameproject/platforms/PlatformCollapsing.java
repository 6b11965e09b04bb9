/*
 * Runs a spine platform (ID 300) that collapses after the player has stood on it for collapseTime,
 * hides, and then respawns. The collapse timer advances only while playerOnPlatform is set during
 * the idle animation; playerOnPlatform is cleared at the end of each update, so it must be set
 * again before every update. When the timer fires, the collapse animation plays at timeScale
 * speed. The end of the collapse or shake starts respawnTimer, which hides the skeleton; when it
 * fires, the respawn animation plays, and its completion restores idle, the saved collision layer
 * and normal speed.
 */
package com.taltavik.newgameproject.platforms;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.DieExplosions;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.FireBurn;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class PlatformCollapsing extends GameObject {

    //region Properties
    public Timer collapseTimer;
    public Point initialPosition;
    public DieExplosions dieExplosions;
    public FireBurn fireBurn;
    public Timer respawnTimer;
    public boolean playerOnPlatform;
    public int collapseAnimation, idleAnimation, shakeAnimation, respawnAnimation; // Animation indices
    public float timeScale, animationSpeed;
    public int collisionFlags;
    public boolean disposing = false;
    //endregion

    public PlatformCollapsing(EntityMapInfo entityMapInfo) {
        super(300, entityMapInfo);

        ID = 300;
        isPlatform = true;

        // Loads the skeleton data that setAnimation reads from BitmapCacher.collapsingPlatform.
        BitmapCacher.loadCollapsingPlatform();

        // Builds the timers before any update needs them; it does not touch collision, so it can
        // run before collision is created.
        loadParameters(entityMapInfo.attributes);

        // Chooses the animation ids from the name and creates the skeleton; playIdleAnimation and
        // setAnimationMixes both need it.
        setAnimation();
        playIdleAnimation();
        setAnimationMixes();

        // Copies position, so reset restores the original values.
        initialPosition = new Point(position.x, position.y);
        // Created from the skeleton after idle is set. loadCollisionSettings then saves the layer
        // in collisionFlags, so it can be restored after event 22 switches to ignoreCollisions.
        collision = new CollisionSpine(animation.skeleton.skeleton);
        loadCollisionSettings(entityMapInfo.attributes);

        createEffects(entityMapInfo.attributes);

        // Poses the skeleton once, so the first bounds match the idle pose.
        animation.advance();
        collision.updateBounds();
    }

    //region Update
    @Override
    public void update() {
        updateCollapse();

        // When respawnTimer reports true, the respawn animation begins.
        if (respawnTimer.update())
            respawn();

        dieExplosions.update();

        animation.advance();
        // Reapplies the object scale to the root bone each frame, so a scale switch event shows
        // up.
        animation.skeleton.skeleton.getRootBone().setScale(getScaleX(),getScaleY());

        collision.updateBounds();

        playerOnPlatform = false;
        // animationSpeed is timeScale from collapse start until respawn completes, and 1
        // otherwise.
        animation.skeleton.setTimeScale(animationSpeed);
    }

    @Override
    public void delayedUpdate() {
    }

    public final void updateCollapse() {
        // Counts only while ridden and idle. Stopping the timer after it fires keeps the collapse
        // from being started twice.
        if (playerOnPlatform && animation.animationId == idleAnimation) {
            if (collapseTimer.update()) {
                startCollapseAnimation();
                collapseTimer.stop();
            }
        } else if (!playerOnPlatform)
            collapseTimer.play();
    }

    public final boolean isVisible() {
        // The platform is hidden exactly while respawnTimer is running.
        return !respawnTimer.isRunning();
    }

    public final boolean isCollapsing() {
        // The shake counts as collapsing too, so addChild refuses riders during it and its
        // completion also starts the respawn timer.
        return (animation.animationId == collapseAnimation || animation.animationId == shakeAnimation);
    }

    private void startRespawnTimer() {
        respawnTimer.play();
    }

    public final void respawn() {
        respawnTimer.stop();
        animation.play(respawnAnimation, false, 1); // Play respawn event
    }
    //endregion

    //region Parameters
    private void loadParameters(DictionaryKeyValue attributes) {
        if (attributes != null) {
            // Defaults are collapseTime 0, respawnTimer 1 and timeScale 1. With null attributes,
            // nothing in this block runs.
            float collapseTime = Float.parseFloat((String) attributes.getOrDefault("collapseTime", "0"));
            collapseTimer = new Timer(collapseTime);
            collapseTimer.play();

            float respawnTimerTime = Float.parseFloat((String) attributes.getOrDefault("respawnTimer", "1"));
            respawnTimer = new Timer(respawnTimerTime);

            timeScale = Float.parseFloat((String) attributes.getOrDefault("timeScale", "1"));
            animationSpeed = 1;

            if (attributes.containsKey("skippable"))
                platform_canBeSkipped = true;
        }
    }

    private void setAnimationMixes() {
        // Short mixes blend from idle into the shake and collapse animations.
        animation.skeleton.setMixByIds(idleAnimation, shakeAnimation, 0.005f);
        animation.skeleton.setMixByIds(idleAnimation, collapseAnimation, 0.005f);
    }

    public final void startCollapseAnimation() { // Set speed, then play
        animationSpeed = timeScale;
        animation.play(collapseAnimation, false, 1); // Play collapsing event
    }
    //endregion

    @Override
    public void resetGameObject() {
    }

    @Override
    public void reset() {
        position.x = initialPosition.x;
        position.y = initialPosition.y;
        playIdleAnimation();
        // Rebuilds both timers from the map attributes, so their counts start over.
        loadParameters(entityMapInfo.attributes); // re-load parameters
        collision = new CollisionSpine(animation.skeleton.skeleton);
        // Reapplies the layer saved in the constructor, undoing ignoreCollisions set by event 22.
        collision.setLayer(collisionFlags);
        setScale(1);
        animation.skeleton.skeleton.getRootBone().setScale(1);
        animation.advance();
        collision.updateBounds();
        updateObjectBounds();
        collapseTimer.play();
        playerOnPlatform = false;
    }

    //region Animation
    public final void setAnimation() {
        String type;
        // Takes the text after the first 'm' up to the first '.'. For example,
        // "platformRocky.json" gives "Rocky", which matches rocky without regard to case. Names
        // that match nothing use the default set.
        if (name.contains("."))
            type = name.substring(name.indexOf('m') + 1, name.indexOf('.'));
        else
            type = name.substring(name.indexOf('m') + 1);

        if (type.equalsIgnoreCase("rocky")) {
            collapseAnimation = Constants.CollapsingPlatform.ROCKY_COLLAPSE;
            idleAnimation = Constants.CollapsingPlatform.ROCKY_IDLE;
            shakeAnimation = Constants.CollapsingPlatform.ROCKY_SHAKE;
            respawnAnimation = Constants.CollapsingPlatform.ROCKY_RESPAWN;
        }
        else if (type.equalsIgnoreCase("glass")) {
            collapseAnimation = Constants.CollapsingPlatform.GLASS_COLLAPSE;
            idleAnimation = Constants.CollapsingPlatform.GLASS_IDLE;
            shakeAnimation = Constants.CollapsingPlatform.GLASS_SHAKE;
            respawnAnimation = Constants.CollapsingPlatform.GLASS_RESPAWN;
        }
        else if (type.equalsIgnoreCase("city")) {
            collapseAnimation = Constants.CollapsingPlatform.CITY_COLLAPSE;
            idleAnimation = Constants.CollapsingPlatform.CITY_IDLE;
            shakeAnimation = Constants.CollapsingPlatform.CITY_SHAKE;
            respawnAnimation = Constants.CollapsingPlatform.CITY_RESPAWN;
        }
        else if (type.equalsIgnoreCase("controlRoom")) {
            collapseAnimation = Constants.CollapsingPlatform.CONTROL_ROOM_COLLAPSE;
            idleAnimation = Constants.CollapsingPlatform.CONTROL_ROOM_IDLE;
            shakeAnimation = Constants.CollapsingPlatform.CONTROL_ROOM_SHAKE;
            respawnAnimation = Constants.CollapsingPlatform.CONTROL_ROOM_RESPAWN;
        }
        else {
            collapseAnimation = Constants.CollapsingPlatform.DEFAULT_COLLAPSE;
            idleAnimation = Constants.CollapsingPlatform.DEFAULT_IDLE;
            shakeAnimation = Constants.CollapsingPlatform.DEFAULT_SHAKE;
            respawnAnimation = Constants.CollapsingPlatform.DEFAULT_RESPAWN;
        }

        // Created only after the ids are chosen; every platform uses the same skeleton data.
        animation = new SkeletonAnimation(this, BitmapCacher.collapsingPlatform);
    }

    @Override
    public void animationStateComplete(int animEvent) {
        // Any completion while the collapse or shake is current starts the respawn timer and skips
        // the respawn branch.
        if(isCollapsing()){
            startRespawnTimer();
            return;
        }

        // Once respawn finishes, the platform becomes solid again and the collapse countdown
        // restarts.
        if (animEvent == respawnAnimation){
            playIdleAnimation();
            collision.setLayer(collisionFlags);
            animationSpeed = 1;
            collapseTimer.play();
        }
    }

    @Override
    public void animationEvent(int event, float eventTime, String eventName) {
        // Event 22 makes the platform non-solid and drops the player off it.
        if (event == 22) {
            collision.setLayerName("ignoreCollisions");
            ViewGameplay.player.isOnGround = false;
            playerOnPlatform = false;
        }

        if (event == 60) {
            dieExplosions.restart();
            fireBurn.start(1);
        }

        if (event == 70) {
            dieExplosions.stopTimer();
            dieExplosions.spawnAtBones();
        }
    }

    public final void playIdleAnimation() {
        animation.play(idleAnimation, false, -1);
    }
    //endregion

    @Override
    public boolean onCollision(GameObject otherGameObject) {

        if (otherGameObject.isBullet) {
            // damage is raised only for the takeDamage call, so the bullet reads 999, and is then
            // set back to 0.
            damage = 999;
            otherGameObject.takeDamage(this);
            damage = 0;
        }
        else {
            // The listed IDs are never snapped onto the platform.
            switch (otherGameObject.ID) {
                case 100:
                case 301:
                case 9992:
                case 337:
                case 342:
                    break;

                default:
                    if (otherGameObject.pathWay == null) {
                        // An object snaps only if its bottom edge is above the spine's top plus
                        // 15. With a min Y of 100 and a height of 40, y 90 gives a bottom of 110 <
                        // 115 and snaps, while y 110 gives 130 and does not.
                        if (otherGameObject.position.y + otherGameObject.collision.getHeight() / 2 < collision.spine.getMinY() + 15) {
                            // Only downward motion is cancelled; upward velocity is kept.
                            if (otherGameObject.velocity.y > 0)
                                otherGameObject.velocity.y = 0;

                            otherGameObject.isOnGround = true;
                            // addChild may refuse during a collapse, but isOnGround is already set
                            // and the snap still runs.
                            addChild(otherGameObject);
                            snapToSpine(otherGameObject, (CollisionSpine) collision, otherGameObject.position.y + otherGameObject.collision.getHeight() / 2);
                        }
                    }
                    break;
            }
        }

        return false;
    }

    @Override public void onExternalEvent(int eventType, Entity entity) {
    }

    @Override public void onSwitchEvent(Switch_v2 sw, String targetEvent, float targetValue) {
        // The three checks are independent, so each event name changes only its own field.
        if (targetEvent.equalsIgnoreCase("speed"))
            movementSpeed = targetValue;

        if (targetEvent.equalsIgnoreCase("scale"))
            setScale(targetValue);

        if (targetEvent.equalsIgnoreCase("rotation"))
            rotation = targetValue;
    }

    @Override
    public void _deallocateClass() {
        // Guards against re-entry while timers, effects and points are released, before the base
        // class cleanup runs.
        if (disposing) return;
        disposing = true;

        if (collapseTimer != null) collapseTimer.dispose();
        collapseTimer = null;
        if (initialPosition != null) initialPosition.dispose();
        initialPosition = null;
        if (dieExplosions != null) dieExplosions.deallocate();
        dieExplosions = null;
        if (fireBurn != null) fireBurn._deallocateClass();
        fireBurn = null;
        if (respawnTimer != null) respawnTimer.dispose();
        respawnTimer = null;

        super._deallocateClass();
        disposing = false;
    }

    @Override public void deallocate() {
        collapseTimer.stop();
        playerOnPlatform = false;
        animation = null;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPos) {
        // Only the skeleton is hidden during respawn; bounds and the debug overlays are still
        // drawn.
        if (isVisible()) SpineSkeleton.drawAt(polygonSpriteBatch, animation.skeleton.skeleton, cameraPos);
        if (tintColor != null) animation.skeleton.skeleton.setColor(tintColor);
        drawBounds(polygonSpriteBatch, cameraPos); // debug
        if (Debug.topLevelDebug) {
            Bitmap.drawFontColored(polygonSpriteBatch, "" + PlatformService.getCachedString(animation.animationId), position.x - cameraPos.x, position.y - cameraPos.y, 255, 0, 0, 255);
        }
        if (collision != null) collision.debugRender(polygonSpriteBatch, cameraPos);
    }

    //region Collision
    @Override public void addChild(Entity entity) {
        if (isCollapsing()) return; // Do not snap to collapsing platforms.
        super.addChild(entity);
    }

    public final void createEffects(DictionaryKeyValue attributes) {
        // The same bone array is given to both effect objects.
        Array slots = animation.skeleton.skeleton.getBones();

        // A comma-separated list of names, each hashed into an effect id.
        String string = (String) attributes.getOrDefault("randomBlasts", "smallBlast"); // An array of die FX types to use
        String[] split2 = Utility.splitString(string, ",");

        int[] randomBlasts = new int[split2.length];
        for (int i = 0; i < randomBlasts.length; i++)
            randomBlasts[i] = PlatformService.hashString(split2[i]);

        // bigBlast is parsed as an integer id and defaults to VFX.SMALL_BLAST.
        int bigBlast = Integer.parseInt((String) attributes.getOrDefault("bigBlast", "" + VFX.SMALL_BLAST));
        float blastInterval = Float.parseFloat((String) attributes.getOrDefault("dieBlastTime", "0.2"));

        dieExplosions = new DieExplosions(this, randomBlasts, bigBlast, blastInterval, slots);
        fireBurn = new FireBurn(this, slots);
    }

    public final void loadCollisionSettings(DictionaryKeyValue attributes) {
        // Only the key's presence picks the layer; its value is not read.
        if (attributes.containsKey("ignoreBullets"))
            collision.setLayerName("bulletIgnorePlatform");
        else
            collision.setLayerName("bulletCollidePlatform");

        // Saved so reset and the respawn completion can restore this layer.
        collisionFlags = collision.getLayer();
    }

    public final void snapToSpine(GameObject otherGameObject, CollisionSpine spine, float y) {
        // Uses the spine's y values at the object's x and picks the one closest to the object's
        // bottom. The object is then placed so its bottom sits 2 below that surface: with topY 100
        // and height 40, y becomes 82. A null range leaves the position unchanged.
        float[] yRange = spine.getYRange(otherGameObject.position.x);

        if (yRange != null) {
            float topY = Utility.closestValue(yRange, y);
            otherGameObject.position.y = topY - otherGameObject.collision.getHeight() / 2 + 2;
        }
    }
    //endregion
}
