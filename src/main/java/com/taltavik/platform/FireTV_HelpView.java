/*
 * Runs a timed help screen that shows a centered background and a skeleton animation, then moves
 * on by itself. Each onRefresh call counts a tick and keeps the skeleton updated at screen center.
 * After two seconds it starts the animation and does one-time setup, and after six seconds it
 * shows the next screen and frees this one. The input and message callbacks do nothing.
 */
package com.taltavik.platform;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.player.PlayerProfile;

public class FireTV_HelpView extends GameView implements AnimationEventListener {
    public GUIObject backButton;
    public Bitmap background;
    public SpineSkeleton skeleton;
    public long startTime;
    public boolean transitionStarted;
    public boolean transitionDone;
    public int animationId;
    public GameView nextView;
    public boolean disposing;
    public int tickCount;
    public ArrayList transition;
    public boolean exitRequested;

    /**
     * Fields keep their Java defaults. Background, skeleton, transition and, with a loaded
     * profile, nextView must be set before render or onRefresh use them.
     */
    protected FireTV_HelpView() {
        super(null);
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, float deltaTime) {

    }

    @Override
    public void render3D(ModelBatch modelbatch) {

    }

    /**
     * Centers the bitmap: a 400-pixel-wide image on a 1280-pixel screen is drawn at x = 640 - 200
     * = 440.
     */
    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        //Render screen
        Bitmap.drawBitmap(polygonSpriteBatch, background, GameManager.screenWidth / 2 - background.getWidth() / 2, GameManager.screenHeight / 2 - background.getHeight() / 2);
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onCommand(int nodeID, int timelineID, String commands[]) {

    }

    @Override
    public void onKeyDown(int keyButton) {

    }

    @Override
    public void onKeyUp(int keyButton) {

    }

    @Override
    public void onPointerDrag(int x, int y, int pointId) {

    }

    @Override
    public void onPointerDown(int x, int y, int pointId) {

    }

    @Override
    public void onPointerUp(int x, int y, int pointId) {

    }

    @Override
    public void onKeyEvent(int keyButton, int eventButton) {

    }

    @Override
    public void onUpdateEnd() {
        // Only records the request; nothing in this class reads exitRequested.
        exitRequested = true;
    }

    @Override
    public void onEnter() {

    }

    @Override
    public void onExit() {

    }

    @Override
    public void onRefresh() {
        tickCount++;
        // On the eighth tick the refresh returns early, skipping the time check and the skeleton
        // update for that tick only.
        if (tickCount == 8) return;
        long currentTime = PlatformService.getCurrentTimeMillis();
        // after six seconds leave the help view
        if (currentTime - startTime > 6000) {
            // The config value picks which of two views is shown when the help screen ends.
            if (Game.cloudSyncEnabledConfig.getValue()) {
                Game.showViewAtCenter(513);
            } else {
                Game.showViewAtCenter(508);
            }
            if (PlayerProfile.profileLoaded) {
                // nextView is cleared after it becomes current so that deallocate's clearSubViews
                // does not dispose the view now in use.
                GameManager.currentView = nextView;
                nextView = null;
            } else {
                // Without a loaded profile, a game mode and a level are selected and another view
                // is shown instead.
                LevelInfo.selectGameMode(1001);
                LevelInfo.selectLevelById(0);
                Game.showViewAtCenter(500);
            }
            deallocate();
            return;
        }


        // Checked only on even ticks, once more than two seconds have passed, and only until
        // transitionStarted is set.
        if (tickCount % 2 == 0 && !transitionStarted && (PlatformService.getCurrentTimeMillis()-startTime) > 2000) {
            if (!transitionStarted) {
                transitionStarted = true;
            }

            if (!transitionDone) {
                // transitionDone keeps this setup to a single run; the sounds, the music and the
                // queuing of nextView happen only with a loaded profile.
                if (PlayerProfile.profileLoaded) {
                    PlatformService.getSystemTimeMillis();
                    SoundManager.loadGuiSounds();

                    MusicManager.setMusicType(1);

                    transition.add(nextView);
                }
                transitionDone = true;
                PlatformService.hideLoadingBar();

                skeleton.setAnimation(animationId, 1);
            }
        }

        // Recentered on every tick so the skeleton follows the current screen size before it is
        // updated.
        skeleton.skeleton.setX(GameManager.screenWidth * 0.5f);
        skeleton.skeleton.setY(GameManager.screenHeight * 0.5f);
        skeleton.update();
    }


    @Override
    public void animationEventOfSkeleton(int eventId, float floatValue, String event) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int completedTrack) {


    }

    /**
     * deallocate FireTV_HelpView
     */
    @Override
    public void deallocate() {
        clearSubViews();
        // Subviews are cleared before the static data is released.
        DeallocateStatic.deallocateAll();
    }

    /**
     * Clear all the resource associate with FireTV_HelpView
     */
    @Override
    public void clearSubViews() {
        // Avoid clear multiple time
        if (disposing) {
            return;
        }
        // The flag makes a nested call during clearing return at once. It is reset at the end, and
        // the nulled fields make any later call do nothing.
        disposing = true;

        //Clear resource associate with FireTV_HelpView
        if (background != null) {
            background.dispose();
        }
        background = null;

        if (backButton != null) {
            backButton.disposeAll();
        }
        backButton = null;

        if (nextView != null) {
            // The next view is cleared too when onRefresh has not already handed it over.
            nextView.clearSubViews();
        }
        nextView = null;

        if (skeleton != null) {
            skeleton.dispose();
        }
        skeleton = null;

        disposing = false;
    }
}
