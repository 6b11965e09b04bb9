/*
 * Shows four Spine skeletons side by side, each with its collision overlay and a label showing its
 * resource version, with a row of spine buttons drawn on top. updateView places and updates every
 * skeleton and collision pair at fixed screen positions and then initializes the buttons. draw
 * then renders each pair and its label from the root bone's current world position. A touch is
 * passed to the buttons, and the first one hit is sent back to its intro. All fields are public
 * and never assigned here, and draw and updateView use them without null checks, so they must be
 * set before the first frame. Keys, back, touch-up and the animation listener callbacks do
 * nothing.
 */
package com.taltavik.ext_gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Point;
import com.taltavik.multispine.ri_spine.BoneRI;
import com.taltavik.multispine.ri_spine.CollisionSpineRI;
import com.taltavik.multispine.ri_spine.SpineSkeletonRI;

public class SpineVersionTestView extends GameView implements AnimationEventListener {
    /**
     * Each skeleton pairs with the collision of the same number, and draw and updateView handle
     * the pairs in the order 1 to 4.
     */
    public SpineSkeletonRI skeleton1;
    public CollisionSpineRI collision1;
    public SpineSkeletonRI skeleton2;
    public CollisionSpineRI collision2;
    public SpineSkeletonRI skeleton3;
    public CollisionSpineRI collision3;
    public SpineSkeletonRI skeleton4;
    public CollisionSpineRI collision4;
    /**
     * draw and updateView need this non-null, but onTouchDown treats null as no buttons.
     */
    public ButtonSpine[] buttons;

    protected SpineVersionTestView() {
        // The view is built with empty arguments for the base class.
        super(null, 0, null);
    }

    @Override
    public boolean onKeyDown(int i) {
        return false;
    }

    @Override
    public void deallocate() {

    }

    @Override
    public boolean onKeyUp(int i) {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void draw(PolygonSpriteBatch polygonSpriteBatch) {
        SpineSkeletonRI.draw(polygonSpriteBatch, skeleton1.skeleton);

        // The collision is drawn after its skeleton with a zero offset, so it overlays the
        // skeleton.
        collision1.draw(polygonSpriteBatch, Point.ZERO);
        // The root bone's world position comes from the last updateView, so the label follows
        // wherever setPosition placed the skeleton.
        BoneRI r= skeleton1.skeleton.getRootBone();
        // The empty-string concatenation turns the version into text, anchored 100 units above the
        // root bone.
        Bitmap.drawTextAnchored(polygonSpriteBatch,"" + skeleton1.resource.version,r.getWorldX(),r.getWorldY()+100f, Point.ZERO);

        SpineSkeletonRI.draw(polygonSpriteBatch, skeleton2.skeleton);
        collision2.draw(polygonSpriteBatch,Point.ZERO);
       r= skeleton2.skeleton.getRootBone();
        Bitmap.drawTextAnchored(polygonSpriteBatch,"" + skeleton2.resource.version,r.getWorldX(),r.getWorldY()+100f, Point.ZERO);

        SpineSkeletonRI.draw(polygonSpriteBatch, skeleton3.skeleton);
        collision3.draw(polygonSpriteBatch,Point.ZERO);
        r= skeleton3.skeleton.getRootBone();
        Bitmap.drawTextAnchored(polygonSpriteBatch,"" + skeleton3.resource.version,r.getWorldX(),r.getWorldY()+100f, Point.ZERO);

        SpineSkeletonRI.draw(polygonSpriteBatch, skeleton4.skeleton);
        collision4.draw(polygonSpriteBatch,Point.ZERO);
        r= skeleton4.skeleton.getRootBone();
        Bitmap.drawTextAnchored(polygonSpriteBatch,"" + skeleton4.resource.version,r.getWorldX(),r.getWorldY()+100f, Point.ZERO);

        // Buttons are drawn last, so they sit above every skeleton and label.
        for(int i=0;i<this.buttons.length;i++)
            buttons[i].draw(polygonSpriteBatch);
    }

    @Override
    public boolean onTouchDown(int i, float x, float y) {
        // A null array gives a count of 0, so the touch falls through and false is returned.
        int count=this.buttons==null?0:this.buttons.length;
        for (int a=0;a<count;a++)
        {
            ButtonSpine button=this.buttons[a];
            // Buttons are tested in array order, and the first hit consumes the touch; later
            // buttons are not tested.
            if (button.hitTest(x,y))
            {
                button.returnToIntro();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchUp(int i, float v, float v2) {
        return false;
    }

    @Override
    public void animationStartOfSkeleton(int oldAnimationId, int newAnimationId) {

    }

    @Override
    public void animationEventOfSkeleton(int eventId, float floatValue, String stringValue) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {

    }

    @Override
    public void updateView() {
        // Positions are reapplied on every update before the skeleton updates. By x, the
        // left-to-right order on screen is skeleton3 (100), skeleton4 (400), skeleton2 (700),
        // skeleton1 (1100), all at y 300.
        skeleton1.skeleton.setPosition(1100f, 300f);
        skeleton1.update();
        collision1.update();

        skeleton2.skeleton.setPosition(700f, 300f);
        skeleton2.update();
        collision2.update();

        skeleton3.skeleton.setPosition(100f, 300f);
        skeleton3.update();
        collision3.update();

        skeleton4.skeleton.setPosition(400f, 300f);
        skeleton4.update();
        collision4.update();

        // This runs on every updateView call, not just once.
        for (int i = 0; i < buttons.length; i++)
            buttons[i].initialize();
    }
}
