/*
 * Draws a slow-motion overlay that follows the player on screen. Calling show sets the overlay
 * active and plays the start animation once, and its completion switches to a looping animation.
 * Calling hide plays the end animation once, and only the completion of that animation clears
 * active. Because of this, the overlay keeps updating and drawing until the end animation
 * finishes. While active, update moves the skeleton to the player's screen position and advances
 * it on every frame.
 */
package com.taltavik.newgameproject.GUI;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ScreenSlowMo implements AnimationEventListener {

    public boolean active;
    public SpineSkeleton skeleton;

    public int animStart;
    public int animLoop;
    public int animEnd;



    public ScreenSlowMo()
    {

        BitmapCacher.loadSlowMoScreen();
        // The skeleton uses cached resources, which the call above loads before this line reads
        // them.
        skeleton = new SpineSkeleton(this,BitmapCacher.slowMoScreen);
        skeleton.skeleton.setPosition(GameManager.screenWidth/2,GameManager.screenHeight/2);
        animStart = PlatformService.hashString("start");
        animLoop = PlatformService.hashString("loop");
        animEnd = PlatformService.hashString("end");

    }
    private void playEndAnimation()
    {
        skeleton.setAnimation(animEnd, 1);
    }

    private void playStartAnimation()
    {
        skeleton.setAnimation(animStart, 1);
    }

    private void playLoopAnimation()
    {
        skeleton.setAnimation(animLoop, -1);
    }

    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        // Drawing is skipped while a camera reset is pending, but update still moves and advances
        // the skeleton.
        if(active && !CameraController.isPendingReset())
        {
            SpineSkeleton.draw(polygonSpriteBatch,skeleton.skeleton);
        }
    }

    @Override
    public void animationEventOfSkeleton(int eventId, float floatValue, String eventName) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int completedAnimID) {

        if(completedAnimID == animStart) {

            //start LoopAnimation
            playLoopAnimation();
            return;
        }

        // This is the only place that clears active, so hide alone does not stop drawing.
        if(completedAnimID == animEnd)
        {
            active = false;
            return;
        }
    }

    public void show() {
        active = true;
        //start
        playStartAnimation();
    }

    public void hide() {
        playEndAnimation();

    }

    public void update() {
        if(active) {
            // The player's world position is converted every frame so the overlay tracks the
            // player, which requires the gameplay player to exist while the overlay is active.
            float posX =Utility.worldToScreenX( ViewGameplay.player.position.x);
            float posY = Utility.worldToScreenY(ViewGameplay.player.position.y);
            skeleton.skeleton.setPosition(posX, posY);
            skeleton.update();
        }
    }

}
