/*
 * Shows a Spine hand skeleton that loops one of two press animations as a tutorial hint. It starts
 * hidden; showPress or showPress2 make it visible and start their animation, and hide only sets
 * the flag. While hidden, neither paint nor applyPosition does anything. setPosition stores the
 * point first, so a position set while hidden is kept but reaches the skeleton only on a later
 * applyPosition call.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class TutorialHand implements AnimationEventListener {
    public SpineSkeleton skeleton;
    /**
     * Animation ids are hashed names, computed once when the class loads.
     */
    public static int pressAnimation = PlatformService.hashString("press") ;
    public static int press2Animation = PlatformService.hashString("press2") ;
    public String name="";
    public boolean hidden;
    public Point position;



    public TutorialHand(){
        skeleton = new SpineSkeleton(this, BitmapCacher.tutorialHand);
        hidden = true;
        position = new Point();
    }


    public void hide(){
        hidden = true;
    }

    @Override
    public void animationEventOfSkeleton(int eventId, float floatValue, String str) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {

    }

    public void paint(PolygonSpriteBatch spriteBatch, Point cameraPoint) {
        if(hidden) return;
        SpineSkeleton.drawAt(spriteBatch,skeleton.skeleton,cameraPoint);
    }

    public void showPress() {
        hidden = false;
        skeleton.setAnimationLooped(pressAnimation, true);
    }
    public void showPress2() {
        hidden = false;
        skeleton.setAnimationLooped(press2Animation, true);
    }

    public void applyPosition(){
        if(hidden)return;
        skeleton.skeleton.setPosition(position.x, position.y);
        skeleton.update();
    }

    public void setPosition(float x, float y){
        position.setXY(x,y);
        applyPosition();
    }
}
