/*
 * Plays a full-screen warning animation while the game keeps running underneath: update still
 * advances gameplay, paint still draws the map, and the skeleton is drawn on the GUI layer.
 * Loading locks player controls and starts the entry animation. Each completion callback then
 * advances entry to loop to end, and completion of the end animation activates the shared switch
 * and leaves through ViewGameplay.switchScreen(null). The key and pointer handlers are empty, so
 * input cannot cut the sequence short.
 */
package com.taltavik.newgameproject;

import com.taltavik.platform.AnimationEventListener;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ScreenWarning extends Screen implements AnimationEventListener {
    /**
     * Must be assigned before the end animation finishes, because that completion calls activate
     * on it.
     */
    public static Switch_v2 gameSwitch;
    public SpineSkeleton skeleton;
    public int entryAnim, loopAnim, endAnim;

    public ScreenWarning(int screenId, GameView gameView) {
        super(screenId, gameView, "ScreenWarning");
        // The red-edge assets are loaded first so that BitmapCacher.warningScreen is ready for the
        // skeleton built on the next line. The screen passes itself, an AnimationEventListener,
        // into that skeleton.
        BitmapCacher.loadRedEdgeScreen();
        skeleton = new SpineSkeleton(this, BitmapCacher.warningScreen);
        // The skeleton is centred on the screen.
        skeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        // Ids are hashes of the animation names and are compared against the id handed to
        // animationStateCompleteOfSkeleton.
        entryAnim = PlatformService.hashString("warning_entry");
        loopAnim = PlatformService.hashString("warning_loop");
        endAnim = PlatformService.hashString("warning_end");
    }

    public final void playEntry() {
        skeleton.setAnimation(entryAnim, 1);
    }

    public final void playLoop() {
        skeleton.setAnimation(loopAnim, 1);
    }

    public void playEnd() {
        skeleton.setAnimation(endAnim, 1);
    }

    @Override
    public void keyPressed(int key) {

    }

    @Override
    public void keyReleased(int key) {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        ViewGameplay.getInstance().drawPolygonMap(polygonSpriteBatch);
    }

    @Override
    public void paintGUI(PolygonSpriteBatch polygonSpriteBatch) {
        SpineSkeleton.draw(polygonSpriteBatch, skeleton.skeleton);

    }

    @Override
    public void update() {
        ViewGameplay.getInstance().updateGame();
        skeleton.update();
    }

    @Override
    public void load() {
        // Player input stays off for the whole sequence and is restored only in deactivate.
        ViewGameplay.player.lockControls();
        playEntry();
    }

    @Override
    public void deactivate() {
        ViewGameplay.player.unlockControls();
    }

    public void pause() {

    }

    @Override
    public void onMessage(String key) {

    }

    @Override
    public void onCommand(int requestCode, int resultCode, String[] data) {

    }

    public void resume() {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void animationEventOfSkeleton(int eventId, float floatValue, String eventName) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        // Any animation id other than these three is ignored.
        if (animationId == entryAnim) {
            playLoop();
        } else if (animationId == loopAnim) {
            playEnd();
        } else if (animationId == endAnim) {
            gameSwitch.activate();
            ViewGameplay.switchScreen(null);
        }

    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {

    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {

    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {

    }
}
