/*
 * Plays a full-screen edge effect centered on the screen in three stages. start runs the enter
 * animation, and each completion moves on to loop, then to exit, and clears playing once exit
 * completes. The effect is updated and drawn only while playing, and drawing is also skipped while
 * the camera is locked.
 */
package com.taltavik.newgameproject.GUI;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class RedEffect implements AnimationEventListener {
    public SpineSkeleton skeleton;
    public int effectType;
    public boolean playing;
    public int enterAnim;
    public int loopAnim;
    public int exitAnim;


    public RedEffect(int effectType) {
        BitmapCacher.loadRedEdgesEffect();
        this.skeleton = new SpineSkeleton(this, BitmapCacher.redEdgesEffect);
        this.skeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        this.effectType = effectType;
        enterAnim = PlatformService.hashString("enter");
        loopAnim = PlatformService.hashString("loop");
        exitAnim = PlatformService.hashString("exit");
    }

    private void playEnter() {
        skeleton.setAnimation(this.enterAnim, 1);
    }

    private void playLoop() {
        // Type 101 passes -1 as the count where other types pass 1; the exit stage follows only
        // when the loop animation reports completion or when playExit is called directly.
        if (effectType == 101) {
            skeleton.setAnimation(this.loopAnim, -1);
        } else {
            skeleton.setAnimation(this.loopAnim, 1);
        }
    }

    public void start() {
        // Type 102 also calls the camera controller's handleInput with fixed values before the
        // effect plays.
        if (effectType == 102) CameraController.handleInput(300, 30, 30);
        playing = true;
        playEnter();
    }

    @Override
    public void animationEventOfSkeleton(int eventId, float floatValue, String name) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        if (animationId == enterAnim) {
            playLoop();
        } else if (animationId == loopAnim) {
            playExit();
        } else if (animationId == exitAnim) {
            // Clearing playing stops further updates and drawing until start is called again.
            playing = false;
        }
    }

    public final void playExit() {
        skeleton.setAnimation(this.exitAnim, 1);
    }

    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        if (!playing || CameraController.isLocked()) return;
        SpineSkeleton.draw(polygonSpriteBatch, skeleton.skeleton);
    }

    public void update() {
        if (!playing) return;
        skeleton.update();
    }
}
