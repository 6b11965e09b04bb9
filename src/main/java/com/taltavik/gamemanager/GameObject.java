/*
 * Base for map objects that have an animation, a collision shape and a facing direction. Their
 * screen bounds come from the animation size, or else the collision size, centred on the position
 * and scaled. shouldUpdateObject combines those bounds with wave, parent, path and timeline checks
 * to decide whether the object is active. Event code 10 from onExternalEvent is turned into
 * takeDamage, and subclasses override the two-argument form. Teardown in _deallocateClass releases
 * and nulls each owned resource, guarded against re-entry.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.newgameproject.BubbleGenerator;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.TutorialPanel;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;

public abstract class GameObject extends Entity implements AnimationEventListener
{
    public int attackloop ;

    public int standloop;
    public Animation additiveAnimation;

    public boolean isImmune;
    public boolean canPlayerIgnore;
    public boolean platform_ignorePlayer;
    public boolean platform_canBeSkipped;

    public Collision collision;

    public float jumpSpeedX;
    public float jumpSpeedY;

    public float gravity;
    public float maxVelocityY;

    public float movementAngle;

    public boolean canMoveForward;


    public TutorialPanel showTutorial;
    public Bone autoAimBone;

    //Public State variables
    public int facingDirection = 1;
    public float range;
    public float rangeY;
    public int movingDirection = 1;
    protected boolean canPlayerRide;

    public GameObject(int objectId, EntityMapInfo entityMapInfo)
    {
        super(entityMapInfo);
        // The mirroring in the map's horizontal scale goes into facingDirection, and the stored
        // scale is made non-negative with Math.abs, so a placement scale of (-2, 1.5) is stored as
        // (2, 1.5).
        facingDirection = Utility.sign(entityMapInfo.scale[0]);
        this.setScale(Math.abs(entityMapInfo.scale[0]), Math.abs(entityMapInfo.scale[1]));
        gameObject = this;
        this.ID = objectId;
    }

    /**
     * Returns null when there is no animation or skeleton, so callers such as getBoneForBubbles
     * must accept a null bone.
     */
    public final Bone findBone(String boneName) {
        if(animation != null && animation.skeleton != null){
            return  animation.skeleton.skeleton.findBone(boneName);
        }
        return null;
    }

    /**
     * Without map info the scale is left at whatever Entity sets, and the object faces direction
     * 1.
     */
    public GameObject(int objectId)
    {
        gameObject = this;
        this.facingDirection = 1;
        this.ID = objectId;
    }

    public static void _deallocateStatic()
    {
    }

    /**
     * Set while _deallocateClass runs, so a nested call during teardown returns at once. It is
     * cleared at the end so a later call can run again.
     */
    boolean blockDeallocation = false;

    @Override
    public void _deallocateClass()
    {

        if (blockDeallocation)
        {
            return;
        }
        blockDeallocation = true;

        // Each reference is nulled right after it is released, so a repeated call skips what is
        // already gone.
        if (animation != null){
            animation.release();
        }
        animation = null;

        if (additiveAnimation != null){
            additiveAnimation.release();
        }
        additiveAnimation = null;

        if (collision != null){
            collision.dispose();
        }
        collision = null;

        if (showTutorial != null){
            showTutorial._deallocateClass();
        }
        showTutorial = null;

        super._deallocateClass();
        blockDeallocation = false;

    }

    @Override
    public void onExternalEvent(int events, Entity e)
    {
        // The base handling runs first. Code 10 is the only one handled here, and it applies
        // damage taken from e's own damage value.
        super.onExternalEvent(events, e);
        switch (events)
        {
            case 10:
            {
                takeDamage(e);
            }
        }
    }

    public abstract boolean onCollision(GameObject otherGame);

    @Override
    public void updateFromParent(float deltaX, float deltaY, float deltaZ, float deltaAngle, float deltaScale)
    {
        // A change of only angle or scale does nothing here: neither the parent update nor the
        // collision bounds refresh runs.
        if (deltaX != 0 || deltaY != 0 || deltaZ != 0)
        {
            super.updateFromParent(deltaX, deltaY, deltaZ, deltaAngle, deltaScale);
            if (collision != null)
            {
                collision.updateBounds();
            }
        }
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect)
    {
        // Strict overlap, so touching edges do not count: with right = 20 and rect.left = 20, the
        // test 20 > 20 fails and the object is outside.
        return (left < rect.right && right > rect.left && top < rect.bottom && bottom > rect.top);
    }

    @Override
    public void updateObjectBounds()
    {
        // The animation size takes priority over the collision size, and with neither present the
        // bounds keep their old values. Example: x = 100, width 40, scale 0.5 gives left 90 and
        // right 110.
        if (animation != null)
        {
            left = position.x - (animation.getWidth() * getScaleX()) / 2;
            right = position.x + (animation.getWidth() * getScaleX()) / 2;
            top = position.y - (animation.getHeight() * getScaleY()) / 2;
            bottom = position.y + (animation.getHeight() * getScaleY()) / 2;
        }
        else if (collision != null)
        {
            left = position.x - (collision.getWidth() * getScaleX()) / 2;
            right = position.x + (collision.getWidth() * getScaleX()) / 2;
            top = position.y - (collision.getHeight() * getScaleY()) / 2;
            bottom = position.y + (collision.getHeight() * getScaleY()) / 2;
        }
    }

    public boolean isPathInMap(Rect viewRect)
    {
        // Uses the same strict overlap test, but on the path's extent, so an object whose path
        // enters the rectangle stays active even while it is off it.
        return (pathWay.minX < viewRect.right && pathWay.maxX > viewRect.left && pathWay.minY < viewRect.bottom && pathWay.maxY > viewRect.top);
    }

    @Override
    public void onAwake()
    {
    }

    @Override
    public boolean isCollisionWith(Collision other)
    {
        // Expects collision to be set, since there is no null check here.
        return collision.collidesWith(other);
    }

    @Override
    public boolean shouldUpdateObject(Rect gameObjectActivationRectangle)
    {
        // Objects belonging to a wave always update, whatever their position.
        if (parentWave != null)
        {
            return true;
        }
        else
        {
            boolean inParentRhythmSequence = false;
            // A parent with ID -1 is not asked. The path check runs only when the parent has not
            // already answered yes.
            if (parent.ID != -1)
            {
                inParentRhythmSequence = parent.shouldUpdateObject(gameObjectActivationRectangle);
            }
            boolean inPath = false;
            if (pathWay != null && !inParentRhythmSequence)
            {
                inPath = isPathInMap(gameObjectActivationRectangle);
            }

            boolean inTimeline = false;

            if(currentEntityTimeLineManager!=null)
            {
                inTimeline = currentEntityTimeLineManager.cinematic.shouldUpdateObject(gameObjectActivationRectangle);
            }

            // The object is active if any one source says so, with its own bounds checked last.
            return inParentRhythmSequence || inPath || inTimeline || areObjectBoundsInsideRect(gameObjectActivationRectangle);
        }
    }

    public void drawString(PolygonSpriteBatch spriteBatch, String text, int yOffset, Point cameraOffset)
    {
        Bitmap.drawStringAtOffset(spriteBatch, text, position.x, position.y + yOffset, cameraOffset);
    }

    public abstract void resetGameObject();

    @Override
    public void resetEntity()
    {
        resetGameObject();
    }

    @Override
    public void clearCollisions()
    {
        if (collision != null && collision.spineAabb != null) {
            collision.spineAabb.collisionList.clear();
        }
    }

    /**
     * Final, so every damage event goes through the two-argument overload with e's damage value.
     * The base overload does nothing.
     */
    public final void takeDamage(Entity e) {
        takeDamage(e, e.damage);
    }

    public boolean allowTakeDamageFromKnife(){
        return true;
    }

    public void takeDamage(Entity e, float damage) {}

    public void getParachteBonePosition() {
    }

    @Override
    public void resetAnimations() {
        if(animation != null) {
            animation.animationId = 0;
        }
    }

    @Override
    public void printSkeletonSounds() {
        if(animation != null && animation.skeleton != null) {
            animation.skeleton.logLoopedSounds();
        }
    }

    @Override
    public void stopSpineSounds() {
        if(animation != null && animation.skeleton != null) {
            animation.skeleton.stopAllSounds();
        }
    }

    @Override
    public void stopLoopingSpineSounds() {
        if(animation != null && animation.skeleton != null) {
            animation.skeleton.pauseAllSounds();
        }
    }

    @Override
    public void createBubblesObj() {

        // Bubbles are made only for non-GUI entities on water levels that have a bone named
        // "bubbleBone". The generator joins the map's entity list.
        if (!isGUIEntity && LevelInfo.isWaterLevel())
        {
            if(getBoneForBubbles() != null) {
                BubbleGenerator bubbleGenerator = new BubbleGenerator(this, getBoneForBubbles());
                PolygonMap.getInstance().allEntities.add(bubbleGenerator);
            }
        }
    }

    public Bone getBoneForBubbles() {
        return findBone("bubbleBone");
    }


    /**
     * Unlike _deallocateClass, this calls deallocate rather than release and keeps the animation
     * and collision references. Only showTutorial is nulled.
     */
    @Override
    public void deallocateGameObject() {
        if(this.animation != null) {
            this.animation.deallocate();
        }
        if(this.collision != null) {
            this.collision.deallocate();
        }
        if(this.additiveAnimation != null) {
            this.additiveAnimation.deallocate();
        }
        if(this.collision !=null) {
            this.collision.deallocate();
        }
        this.showTutorial = null;
    }
}
