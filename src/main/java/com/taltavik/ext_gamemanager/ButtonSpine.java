/*
 * Drives a button drawn as a Spine skeleton with collision shapes. initialize applies the time
 * scale, then positions and updates both. The intro animation hands over to the looping animation
 * when it completes, and returnToIntro switches back. hitTest asks the collision for a shape name
 * at a point.
 */
package com.taltavik.ext_gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Point;
import com.taltavik.multispine.ri_spine.CollisionSpineRI;
import com.taltavik.multispine.ri_spine.SpineSkeletonRI;

public class ButtonSpine implements AnimationEventListener{
    public SpineSkeletonRI skeleton;
    public CollisionSpineRI collision;

    public int loopAnimation;
    public int introAnimation;
    public float timeScale;


    @Override
    public void animationStartOfSkeleton(int oldAnimationId, int newAnimationId) {

    }

    @Override
    public void animationEventOfSkeleton(int eventId, float floatValue, String stringValue) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        // Only the intro animation's completion starts the loop.
        if(animationId == introAnimation)
            playLoop();
    }

    public boolean hitTest(float x, float y)
    {
        // An empty name means no collision shape lies under the point.
        return !collision.getCollisionName(x, y).equals("");
    }

    public void returnToIntro()
    {
        // Only switches while the loop is playing, and plays the intro once without looping.
        if(skeleton.getCurrentAnimationId() == loopAnimation)
            skeleton.setAnimation(introAnimation, false);
    }

    public void draw(PolygonSpriteBatch spriteBatch)
    {
        SpineSkeletonRI.draw(spriteBatch, skeleton.skeleton);
        // Collision shapes are drawn over the skeleton with a zero offset.
        collision.draw(spriteBatch, Point.ZERO);
    }

    public final void playLoop()
    {
        skeleton.setAnimation(loopAnimation, true);
    }

    public void initialize()
    {
        skeleton.setTimeScale(timeScale);
        // The skeleton is moved to y 650 and updated before the collision update, so the collision
        // shapes take the positioned pose.
        skeleton.skeleton.setPosition(skeleton.skeleton.getX(), 650.0f);
        skeleton.update();
        collision.update();
    }
}
