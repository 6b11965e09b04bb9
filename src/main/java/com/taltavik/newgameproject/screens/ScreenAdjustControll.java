/*
 * Shows a Spine-animated controller selection panel over the gameplay map. Through two buttons the
 * player confirms a controller preference, and a third option switches into a mode where the
 * on-screen controller is adjusted by touch. Taps on the skeleton's bounding boxes start a
 * selection animation. When it completes, animationStateCompleteOfSkeleton saves the preference
 * and sets up the controller, then either plays the close animation or returns to the pause
 * screen, depending on the static pausedByUser. The close animation's completion leaves the screen
 * through ViewGameplay.switchScreen(null). While customizing is true, touches go to
 * ControllerManager instead of the skeleton, and the toggle button ends that mode.
 */
package com.taltavik.newgameproject.screens;

import com.taltavik.platform.AnimationEventListener;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;

public class ScreenAdjustControll extends Screen implements AnimationEventListener {

    /**
     * Selects the openFromPause animation and makes leaving go back to the pause screen instead of
     * playing close. It is cleared by deactivate and resetStatics.
     */
    public static boolean pausedByUser = false;
    public static boolean wasShown = false;

    /**
     * Static, so the same loaded resources serve every instance; released by
     * disposeSkeletonResources or deallocate.
     */
    public static  SkeletonResources skeletonResources;



    /**
     * True from choosing the custom option until the toggle button is tapped. While it is set,
     * touches are forwarded to ControllerManager and the skeleton is not drawn.
     */
    public boolean customizing;
    public GUIObject doneButton;
    public GUIObject toggleButton;

    public SpineSkeleton skeleton;
    public CollisionSpine collision;

    /**
     * World position of the currently preferred button bone. Every update refreshes it, and
     * paintGUI uses it to place the selection marker.
     */
    public Point anchorPoint;

    public boolean disposed = false;

    public static void resetStatics() {
        pausedByUser = false;
        wasShown = false;
        skeletonResources = null;
    }

    public static void disposeSkeletonResources() {
        if (skeletonResources != null)
            skeletonResources.dispose();
        skeletonResources = null;
    }


    public final GUIObject createRightButton() {
        return GUIObject.createFromBitmap(1, (int) (GameManager.screenWidth * 0.9f), (int) (GameManager.screenHeight * 0.1f), BitmapCacher.pauseBackButton);
    }

    public final GUIObject createLeftButton() {
        return GUIObject.createFromBitmap(1, (int) (GameManager.screenWidth * 0.1f), (int) (GameManager.screenHeight * 0.1f), BitmapCacher.doneButtonBitmap);
    }


    /**
     * load runs here and again in every activate, building fresh buttons, skeleton and collision
     * each time.
     */
    public ScreenAdjustControll(int id, GameView v) {
        super(id, v, "ScreenAdjustControll");
        this.load();
    }

    @Override
    public void animationEventOfSkeleton(int eventId, float floatValue, String message) {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        // Separate from the chain below: after an open animation the idle loop starts, and none of
        // the following branches match.
        if (animationId == Constants.pauseAnimConstants.open || animationId == Constants.pauseAnimConstants.openFromPause) {
            this.skeleton.setAnimation(Constants.pauseAnimConstants.idle, -1);
        }
        if (animationId == Constants.pauseAnimConstants.close) {
            ViewGameplay.switchScreen(null);
        } else if (animationId == Constants.pauseAnimConstants.selectButton1) {
            // Preference 3 is the value update checks when it anchors the marker on the
            // rcINRButton1 bone.
            PlayerProfile.controllerPreference = 3;
            PlayerProfile.saveControllerPreference();
            ControllerManager.setupController(PlayerProfile.controllerPreference, true);
            if (!pausedByUser) {
                this.skeleton.setAnimation(Constants.pauseAnimConstants.close, 1);
            } else {
                // go back
                ViewGameplay.switchScreen(ViewGameplay.pauseScreen);
            }
        } else if (animationId ==  Constants.pauseAnimConstants.selectButton2) {
            // Saves and re-applies the preference as it already stands.
            PlayerProfile.saveControllerPreference();
            ControllerManager.setupController(PlayerProfile.controllerPreference, true);
            if (!pausedByUser) {
                this.skeleton.setAnimation(Constants.pauseAnimConstants.close, 1);
            } else {
                // go back
                ViewGameplay.switchScreen(ViewGameplay.pauseScreen);
            }
        } else if (animationId ==  Constants.pauseAnimConstants.selectCustom) {
            // custom
            customizing = true;
            // Custom mode keeps the screen open: the toggle button becomes visible as the way out,
            // and the skeleton returns to idle for when custom mode ends.
            this.toggleButton.visible = true;
            ControllerManager.resume();
            ControllerManager.useType2();
            this.skeleton.setAnimation(Constants.pauseAnimConstants.idle, -1);
        }
    }

    @Override
    public void dispose() {
        if (disposed)
            return;

        // Set before fields are released, so a nested call through super.dispose returns at once;
        // reset afterwards so a later dispose still runs.
        disposed = true;

        if(doneButton != null)
            doneButton.disposeAll();
        doneButton = null;

        if (toggleButton != null)
            toggleButton.disposeAll();
        toggleButton = null;

        if (this.skeleton != null)
            this.skeleton.dispose();
        this.skeleton = null;

        if (collision != null)
            collision.dispose();
        collision = null;


        if (this.anchorPoint != null)
            this.anchorPoint.dispose();
        this.anchorPoint = null;

        super.dispose();

        disposed = false;

    }

    @Override
    public void deallocate() {
        // Disposes the static skeletonResources shared by all instances before deallocating the
        // buttons and this screen.
        skeletonResources.dispose();
        doneButton.deallocate();
        this.toggleButton.deallocate();
        Deallocator.deallocate(this, null, false);
    }

    @Override
    public void activate() {
        // Reloads assets and rebuilds the skeleton, then picks the opening animation from
        // pausedByUser.
        load();

        if (pausedByUser) {
            skeleton.setAnimation(Constants.pauseAnimConstants.openFromPause, 1);
        } else {
            skeleton.setAnimation(Constants.pauseAnimConstants.open, 1);
        }
        this.toggleButton.visible = false;
        // Advances the new skeleton four times straight away, before update next recentres it on
        // screen.
        this.skeleton.update();
        this.skeleton.update();
        this.skeleton.update();
        this.skeleton.update();

    }

    @Override
    public void deactivate() {

        // Both static flags are cleared whenever the screen is left, so a later opening starts
        // without pause context.
        pausedByUser = false;
        wasShown = false;

    }

    @Override
    public void keyPressed(int scrollDirection) {

    }

    @Override
    public void keyReleased(int keyCode) {

    }

    public void onPause() {

    }

    @Override
    public void load() {
        BitmapCacher.loadPauseButtonAsset();

        // The overlay bitmap is loaded once and then reused from BitmapCacher.
        if (BitmapCacher.transparentScreen == null) {
            BitmapCacher.transparentScreen = new Bitmap("Images/GUI/LevelClearScreen/transparentScreen");
        }

        this.doneButton = createLeftButton();
        this.toggleButton = createRightButton();

        BitmapCacher.loadPauseScreen();

        // The static field is pointed at the cached pause skeleton, so every instance builds its
        // skeleton from the same resources.
        skeletonResources = BitmapCacher.pauseSkeleton;

        this.skeleton = new SpineSkeleton(this, ScreenAdjustControll.skeletonResources);
        this.collision = new CollisionSpine(skeleton.skeleton);





    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch) {
        ViewGameplay.getInstance().drawPolygonMap(spriteBatch);
    }


    @Override
    public void paintGUI(PolygonSpriteBatch spriteBatch) {

        // The dimming overlay is skipped when the current view's screenId is 500.
        if (GameManager.currentView.screenId != 500) {
            Bitmap.drawBitmapFloat(spriteBatch, BitmapCacher.transparentScreen, 0, 0, 0, 0, 0, GameManager.screenWidth, GameManager.screenHeight);
        }


        if (this.customizing) {
            ControllerManager.draw(spriteBatch);
            doneButton.draw(spriteBatch);
        } else {
            SpineSkeleton.draw(spriteBatch, skeleton.skeleton);
            // The selection marker is drawn only during the idle animation, offset from
            // anchorPoint. update sets anchorPoint, so update must have run before this branch is
            // painted.
            if (this.skeleton.animationIndex == Constants.pauseAnimConstants.idle) {
                Bitmap.drawBitmapFloat(spriteBatch, BitmapCacher.controllerSelectionBitmap, (int) anchorPoint.x - 130, (int) anchorPoint.y - 280, 0, 0, 0, 1, 1);
            }
        }

        this.toggleButton.draw(spriteBatch);


    }


    @Override
    public void pointerPressed(int id, int x, int y) {
        if (customizing) {
            ControllerManager.touchDown(x, y, id);
        }
    }

    @Override
    public void pointerReleased(int id, int x, int y) {

        // The toggle button is tested first. Ending custom mode here sets customizing false, so
        // the same release falls through to the bounding-box checks below. Outside custom mode it
        // either returns to the pause screen or plays close.
        if (this.toggleButton.contains(x, y)) {
            SoundManager.playSimple(156, false);
            if (customizing) {
                this.customizing = false;
                this.toggleButton.visible = false;
                ControllerManager.shutdown();
            } else {
                if (pausedByUser) {
                    ViewGameplay.switchScreen(ViewGameplay.pauseScreen);
                } else {
                    this.skeleton.setAnimation(Constants.pauseAnimConstants.close, 1);
                }
            }

        }


        if (customizing) {
            ControllerManager.touchUp(x, y, id);
            // Done only stops the controller; customizing stays true until the toggle button is
            // used.
            if (doneButton.contains(x, y)) {
                ControllerManager.stop();
                SoundManager.playSimple(157, false);
                return;
            }
        } else {
            // Matches by substring, so any box name containing the key counts; the first match
            // among button1, button2 and custom wins.
            String collisionName = this.collision.getBoundingBoxNameAt(x, y);
            if (collisionName.contains("button1Bound")) {
                this.skeleton.setAnimation(Constants.pauseAnimConstants.selectButton1, 1);
                return;
            }
            if (collisionName.contains("button2Bound")) {
                this.skeleton.setAnimation(Constants.pauseAnimConstants.selectButton2, 1);
                return;
            }
            if (collisionName.contains("customBound")) {
                this.skeleton.setAnimation(Constants.pauseAnimConstants.selectCustom, 1);
                return;
            }
        }

    }

    @Override
    public void pointerDragged(int id, int x, int y) {
        if (customizing) {
            ControllerManager.touchDragged(x, y, id);
        }
    }

    @Override
    public void onCommand(int keyCode, int state, String[] params) {

    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void update() {
        // Recentres the skeleton from the current screen size every frame before advancing it and
        // refreshing its bounds for hit tests.
        this.skeleton.skeleton.setX(GameManager.screenWidth / 2);
        this.skeleton.skeleton.setY(GameManager.screenHeight / 2);
        this.skeleton.update();
        this.collision.updateBounds();
        // Preference 3 anchors on rcINRButton1 and any other value on rcINRButton2; a new Point is
        // created each frame.
        if (PlayerProfile.controllerPreference == 3) {
            this.anchorPoint = new Point(this.skeleton.skeleton.findBone("rcINRButton1").getWorldX(), this.skeleton.skeleton.findBone("rcINRButton1").getWorldY());
        } else {
            this.anchorPoint = new Point(this.skeleton.skeleton.findBone("rcINRButton2").getWorldX(), this.skeleton.skeleton.findBone("rcINRButton2").getWorldY());
        }
    }
}
