/*
 * Shows a help screen. For users who are not premium, nine tutorial pages sit side by side, each a
 * panel skeleton plus a scene skeleton playing its own animation, and the view slides sideways
 * between them. Pointer, key and selector input change currentPage through nextPage and
 * previousPage. onRefresh then eases the scroll toward that page, advances the current page and
 * its neighbours, and recomputes their headings, which render draws. Premium users get one
 * background image with only a back button. Leaving is deferred: handlers set exitRequested and
 * the next onRefresh switches view.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * Passes itself as the listener to every SpineSkeleton it creates; both animation callbacks are
 * empty.
 */
public class ViewHelp extends GameView implements AnimationEventListener {

    public Bitmap background;
    public GUIObject backButton;
    /**
     * Nine per-page skeletons, parallel to panelSkeletons and headingBones and indexed by page;
     * left null for premium users.
     */
    public SpineSkeleton[] sceneSkeletons;
    public SpineSkeleton[] panelSkeletons;
    public Bone[] headingBones;
    /**
     * Every animation from the scene skeleton data, in data order; page i plays entry i.
     */
    public ArrayList animations;
    /**
     * Weight for the scroll blend, reset to 0 on each page change and raised by slideSpeed per
     * refresh up to 1.
     */
    public float slideProgress;
    public float scrollOffset;
    public final float slideSpeed = 0.01f;
    public int currentPage = 0;
    /**
     * Static, so shared by all instances, and only created on the load path for users who are not
     * premium.
     */
    public static GUIObject leftButton, rightButton;
    /**
     * Guards clearSubViews against re-entry while it runs.
     */
    public boolean disposing = false;
    public ButtonSelector buttonSelector;
    /**
     * Set by input or onUpdateEnd; the next onRefresh leaves the view.
     */
    public boolean exitRequested = false;

    @Override
    public void paint(PolygonSpriteBatch polySpriteBatch, float deltaTime) {

    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    @Override
    public void render(PolygonSpriteBatch polySpriteBatch) {
        Bitmap.drawBitmap(polySpriteBatch, background, 0, 0);
        backButton.draw(polySpriteBatch);
        buttonSelector.render(polySpriteBatch);
        // Premium users have no skeletons loaded, so everything past the back button is skipped.
        if (Game.isPremiumUser) return;

        // Neighbouring pages are drawn too, so they are already in place as they slide in from
        // either side.
        if (currentPage > 0) {
            SpineSkeleton.draw(polySpriteBatch, panelSkeletons[currentPage - 1].skeleton);
            SpineSkeleton.draw(polySpriteBatch, sceneSkeletons[currentPage - 1].skeleton);
        }

        SpineSkeleton.draw(polySpriteBatch, panelSkeletons[currentPage].skeleton);
        SpineSkeleton.draw(polySpriteBatch, sceneSkeletons[currentPage].skeleton);

        // 8 is the last index of the nine pages.
        if (currentPage < 8) {
            SpineSkeleton.draw(polySpriteBatch, panelSkeletons[currentPage + 1].skeleton);
            SpineSkeleton.draw(polySpriteBatch, sceneSkeletons[currentPage + 1].skeleton);
        }
        drawHeadings(polySpriteBatch);
        if (currentPage > 0) {
            leftButton.draw(polySpriteBatch);
        }
        // panelSkeletons.length - 1 is 8, the same bound used above.
        if (currentPage < panelSkeletons.length - 1) {
            rightButton.draw(polySpriteBatch);
        }


    }

    @Override
    public void onEnter() {

    }
    @Override
    public void onPointerDrag(int i, int i1, int p) {

    }

    @Override
    public void onPointerDown(int i, int i1, int p) {

    }
    /**
     * The pointer id is ignored; only x and y are tested.
     */
    @Override
    public void onPointerUp(int i, int x, int y) {
        // The premium view has only the back button, so leftButton and rightButton are not touched
        // here.
        if(Game.isPremiumUser){
            if (backButton.contains(x,y)){
                Game.playStartSound();

                exitRequested = true;

            }
            return;
        }
        // Tests left, right, then back; the first hit wins.
        if (leftButton.contains(x, y)) {
            previousPage();
        } else if (rightButton.contains(x, y)) {
            nextPage();
        } else if (backButton.contains(x, y)) {
            Game.playStartSound();
            // Leaving is deferred to onRefresh.
            exitRequested = true;
        }
    }

    @Override
    public void onExit() {

    }



    @Override
    public void onRefresh() {
        // Checked before the premium return so both modes can exit.
        if (exitRequested ) {
            // The target view depends on the cloud sync config value.
            if (Game.cloudSyncEnabledConfig.getValue()) Game.showViewAtCenter(510);
            else Game.showViewAtCenter(508);
            return;
        }

        if (Game.isPremiumUser) return;

        // Slides first, so skeleton positions are current before the three visible pages are
        // advanced.
        updateSlide();
        // Only the pages that render draws are updated; the others stay frozen.
        if (currentPage > 0) {
            sceneSkeletons[currentPage - 1].update();
            panelSkeletons[currentPage - 1].update();
        }

        sceneSkeletons[currentPage].update();
        panelSkeletons[currentPage].update();

        if (currentPage < 8) {
            sceneSkeletons[currentPage + 1].update();
            panelSkeletons[currentPage + 1].update();
        }
        // Headings follow the scene animation names; a neighbour past either end gets empty text.
        previousHeading = (currentPage > 0) ? getHelpText(sceneSkeletons[currentPage - 1].getAnimationName()) : "";
        currentHeading = getHelpText(sceneSkeletons[currentPage].getAnimationName());
        nextHeading = (currentPage < 8) ? getHelpText(sceneSkeletons[currentPage + 1].getAnimationName()) : "";

        buttonSelector.update();
    }

    @Override
    public void onMessage(String s) {

    }

    @Override
    public void onCommand(int i, int i1, String[] strings) {

    }

    public String previousHeading = "";
    public String currentHeading = "";
    public String nextHeading = "";

    /**
     * Maps a scene animation name to its title; any name not listed gets Air Strike, and a null
     * name throws NullPointerException from the String switch.
     */
    public static String getHelpText(String animationName) {
        switch (animationName) {
            case "switchActivation":
                return "Activating Button";
            case "tankEntry":
                return "Entering Ride";
            case "drone":
                return "Machine Gun Drone";
            case "explosive":
                return "Using Explosive";
            case "tankExit":
                return "Exiting Ride";
            case "jumpToLowerPlatform":
                return "Skipping Platform";
            case "customControl":
                return "Control Setting";
            case "gun_switching":
                return "Switching Gun";
            default:
                return "Air Strike";
        }
    }


    /**
     * Centres each visible heading on its panel's headingBone.
     */
    public final void drawHeadings(PolygonSpriteBatch bitmap) {

        if (currentPage > 0) {
            // The measured width is doubled then halved, so the text starts one measured width
            // left of the bone: width 60 at bone x 400 starts at 340.
            float xPrev = headingBones[currentPage - 1].getWorldX() - ((BitmapCacher.gameFont.measureWidth(previousHeading) * 2.0f) / 2.0f);
            float yPrev = headingBones[currentPage - 1].getWorldY() - (BitmapCacher.gameFont.getLineHeight() / 2);
            BitmapCacher.gameFont.drawTinted(previousHeading, bitmap, xPrev, yPrev, 0, 255, 255, 255, 2);
        }
//Current Heading
        float x = headingBones[currentPage].getWorldX() - ((BitmapCacher.gameFont.measureWidth(currentHeading) * 2.0f) / 2.0f);
        // y is offset by half the line height so the line is centred vertically on the bone.
        float y = headingBones[currentPage].getWorldY() - (BitmapCacher.gameFont.getLineHeight() / 2);
        BitmapCacher.gameFont.drawTinted(currentHeading, bitmap, x, y, 0, 255, 255, 255, 2);
//Draw heading for next skeleton (if any)
        if (currentPage < 8) {
            float xNext = headingBones[currentPage + 1].getWorldX() - ((BitmapCacher.gameFont.measureWidth(nextHeading) * 2.0f) / 2.0f);
            float yNext = headingBones[currentPage + 1].getWorldY() - (BitmapCacher.gameFont.getLineHeight() / 2);
            BitmapCacher.gameFont.drawTinted(nextHeading, bitmap, xNext, yNext, 0, 255, 255, 255, 2);
        }
    }


    public ViewHelp() {
        super("ViewHelp");
        screenId = 504;
        // Created before loadResources, which registers the back button with it.
        buttonSelector = new ButtonSelector();
        loadResources();
        PlatformService.initGestures();
        SoundManager.loadButtonSounds();
        // Runs after the back button has been registered.
        buttonSelector.updateTouchMode();

    }

    private void loadResources() {
        // Premium users get their own background and stop after the back button.
        if(Game.isPremiumUser)
            background = new Bitmap("Images/GUI/Help/androidTvHelp.png");
        else
            background = new Bitmap("Images/GUI/background.png");

        Bitmap back_png = new Bitmap("Images/GUI/Help/back");
        backButton = GUIObject.createFromBitmap(0, (int) (GameManager.screenWidth * 0.06f), (int) (GameManager.screenHeight * 0.9f), back_png);
        buttonSelector.addSelectable(backButton, Game.isPremiumUser);
        if(Game.isPremiumUser)
            return;
        BitmapCacher.loadGameFont();

        // Skeleton resources are cached statically and loaded once, then shared by all nine
        // skeletons of each kind and by later instances.
        if (BitmapCacher.tutorialScene == null)
            BitmapCacher.tutorialScene = new SkeletonResources("Images/GUI/Tutorial/Scene/", .45f);
        if (BitmapCacher.tutorialPanel == null)
            BitmapCacher.tutorialPanel = new SkeletonResources("Images/GUI/Tutorial/Panel/", 0.81f);

        panelSkeletons = new SpineSkeleton[9];
        sceneSkeletons = new SpineSkeleton[9];
        headingBones = new Bone[9];
        // Each page gets its own skeleton instances so each can hold its own position and
        // animation state.
        for (int i = 0; i < 9; i++) {
            sceneSkeletons[i] = new SpineSkeleton(this, BitmapCacher.tutorialScene);
            panelSkeletons[i] = new SpineSkeleton(this, BitmapCacher.tutorialPanel);
        }
        // Places page 0 at screen centre with no scroll before any animation is set.
        layoutSkeletons(0f);
        // All animations in the scene data are copied; the loop below needs at least nine, or get
        // throws.
        Array animationData = sceneSkeletons[0].skeleton.getData().getAnimations();
        animations = new ArrayList();
        for (int i = 0; i < animationData.size; i++) {
            animations.add(animationData.get(i));

        }
        for (int i = 0; i < 9; i++) {
            Animation animation = (Animation) animations.get(i);
            String animationName = animation.getName();
            // Page i plays the scene animation at index i, looped.
            sceneSkeletons[i].setAnimationByNameLooped(animationName, true);
            panelSkeletons[i].setAnimationLooped(Constants.TUTORIAL.panelAnimation, true);
            panelSkeletons[i].update();
            // Stored so drawHeadings can read its world position each frame.
            headingBones[i] = panelSkeletons[i].skeleton.findBone("headingBone");
        }
        // Left button at 6% of the width (0.12 / 2), right at 93%, both centred vertically.
        leftButton = GUIObject.createAnimated(0, (int) (GameManager.screenWidth * .12f / 2), GameManager.screenHeight / 2, new Bitmap[]{new Bitmap("Images/GUI/Help/left")});
        rightButton = GUIObject.createAnimated(0, (int) (GameManager.screenWidth * .93f), GameManager.screenHeight / 2, new Bitmap[]{new Bitmap("Images/GUI/Help/right")});
    }
    /**
     * Called once per refresh. Example: after nextPage from page 0, progress goes 0.01, 0.02 and
     * so on, reaching 1 after about 100 refreshes, while the blend target is -screenWidth, so page
     * 1 ends at screen centre.
     */
    private void updateSlide() {
        slideProgress += slideSpeed;
        if (slideProgress > 1) slideProgress = 1;
        // Blends from the current offset rather than a fixed start, so a page change mid-slide
        // continues from where the view is.
        scrollOffset = com.taltavik.gamemanager.Utility.lerp(scrollOffset, -currentPage * GameManager.screenWidth, slideProgress);
        layoutSkeletons(scrollOffset);
    }

    @Override
    public void onKeyEvent(int keyCode, int keyAction) {
        // Keys 118 and 119 page forward and back here; onKeyUp uses other codes for the same
        // moves.
        if (keyCode == 118) {
            nextPage();
        } else if (keyCode == 119) {
            previousPage();
        }
    }



    /**
     * Does nothing on the last page; otherwise it advances, restarts the slide ramp and restarts
     * the new page's scene animation.
     */
    public final void nextPage() {
        if (currentPage < 8) {
            currentPage++;
            slideProgress = 0f;
            Game.playStartSound();

            // Only i == currentPage acts, so only the new current page's animation is reset.
            for (int i = 0; i < 9; i++) {
                if (i == currentPage) {
                    Animation animation = (Animation) animations.get(i);
                    String animationName = animation.getName();
                    sceneSkeletons[i].setAnimationByNameLooped(animationName, true);
                }
            }
        }
    }

    /**
     * Mirror of nextPage; does nothing on page 0.
     */
    public final void previousPage() {
        if (currentPage > 0) {
            currentPage--;
            slideProgress = 0f;
            Game.playStartSound();

            for (int i = 0; i < 9; i++) {
                if (i == currentPage) {
                    Animation animation = (Animation) animations.get(i);
                    String animationName = animation.getName();
                    sceneSkeletons[i].setAnimationByNameLooped(animationName, true);
                }
            }
        }
    }

    /**
     * Page i is placed i screen widths to the right, shifted by offset and centred. Example: width
     * 1280 and offset -2560 (page 2) put skeleton 2 at x 640, the centre, and skeleton 3 at 1920,
     * just past the right edge.
     */
    public void layoutSkeletons(float offset) {
        float centerX = GameManager.screenWidth / 2;
        for (int i = 0; i < 9; i++) {
            sceneSkeletons[i].skeleton.setPosition(GameManager.screenWidth * i + offset + centerX, GameManager.screenHeight / 2);
            panelSkeletons[i].skeleton.setPosition(GameManager.screenWidth * i + offset + centerX, GameManager.screenHeight / 2);
        }
    }

    @Override
    public void animationEventOfSkeleton(int eventId, float floatValue, String eventName) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {

    }

    /**
     * Releases this view's resources, then everything registered with DeallocateStatic.
     */
    @Override
    public void deallocate() {
        clearSubViews();
        DeallocateStatic.deallocateAll();
    }

    @Override
    public void clearSubViews() {
        // Returns at once if a clear is already running.
        if (disposing) return;
        disposing = true;
        if (background != null) {
            background.dispose();
        }
        background = null;
        if (backButton != null) {
            backButton.disposeAll();
        }
        backButton = null;
        // Skeleton arrays and animations are only dereferenced; the shared BitmapCacher resources
        // stay loaded.
        sceneSkeletons = null;
        panelSkeletons = null;
        headingBones = null;
        animations = null;
        // Reset so that a later call clears again.
        disposing = false;

    }

    @Override
    public void onTextInput(String s) {

    }

    @Override
    public void onTextSubmit(String s) {

    }

    /**
     * Key 150 on a selected item is forwarded to onPointerDown, which is empty. The actual press
     * fires from onKeyUp through onPointerUp.
     */
    @Override
    public void onKeyDown(int key) {
        // Every key goes to the selector first, so the selection has moved before the 150 check
        // reads it.
        buttonSelector.onKeyReleased(key);
        if(buttonSelector.getSelected() != null)
            if(key == 150)
                onPointerDown(-999, (int) buttonSelector.getSelected().getX(), (int) buttonSelector.getSelected().getY());
    }

    @Override
    public void onKeyUp(int key) {
        buttonSelector.onKeyPressed(key);
        // Activating the selection replays it as a pointer up at its position, which hits
        // whichever button lies there.
        if(buttonSelector.getSelected() != null)
            if(key == 150)
                this.onPointerUp(-999, (int) buttonSelector.getSelected().getX(), (int) buttonSelector.getSelected().getY());
        // Page keys only apply when pages exist.
        if(!Game.isPremiumUser) {
            if (key == 117) {
                nextPage();
            } else if (key == 116) {
                previousPage();
            }
        }
    }

    @Override
    public void onUpdateEnd() {
        // Handled like a back press: the next onRefresh leaves the view.
        exitRequested = true;
    }
}
