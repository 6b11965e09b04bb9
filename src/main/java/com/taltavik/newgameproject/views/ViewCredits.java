/*
 * Shows a scrolling credits screen whose content is built on a background thread while a loading
 * background, frame and wait text are drawn. The constructor starts one thread that loads fonts,
 * builds the credit tree in creditRoot, creates the back and privacy buttons and a key-driven
 * ButtonSelector, then sets the volatile ready flag. A second thread stores the network state in
 * hasNetwork. After ready, each onRefresh moves creditRoot by scrollSpeed plus any finger drag and
 * wraps it back to the bottom. Releasing the back button, key 101 or onUpdateEnd each lead to
 * exitCredits, which picks the next view from the last unlocked level.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.privacy.PermissionManager;
import com.taltavik.riextensions.utilities.Utility;

public class ViewCredits extends GameView {

    /**
     * Start position for scrollOffset, 70% of the screen height, so the first heading enters low
     * on the screen. Being static final, it is computed once when the class loads, from the screen
     * height at that moment.
     */
    public static final float initialScrollY = GameManager.screenHeight * 0.7f;

    public static String pendingMessage;

    /**
     * Row of social link buttons. It is also a child of creditRoot, so it scrolls with the text,
     * and onPointerDown asks it which button id lies under a press.
     */
    public CreditsFloatingButton socialButtons;

    public Bitmap loadingBackground;
    public Bitmap loadingFrame;

    public Bitmap backgroundImage;
    public GUIObject backButton;
    public GUIObject privacyButton;
    /**
     * When true, the next onRefresh exits at once without updating scrollTimer. It is set by
     * onUpdateEnd and cleared by the loading thread.
     */
    public boolean skipScroll;
    public CreditComponent creditRoot;
    /**
     * Amount taken from scrollOffset on each refresh. It is 1 by default, doubled on each key-down
     * of 114 and set back to 1 when 114 or 115 is released.
     */
    public float scrollSpeed;
    /**
     * Written by the second constructor thread. While false, the privacy button is neither drawn
     * nor reacts to presses.
     */
    public boolean hasNetwork;
    /**
     * Vertical position passed to creditRoot.setPosition. It falls by scrollSpeed on each refresh,
     * so the credits move toward smaller y.
     */
    public float scrollOffset;

    /**
     * Timer created with 0.05f and started when the back button is released. onRefresh exits the
     * credits once update reports it done.
     */
    public Timer scrollTimer;
    public Point privacyPosition;
    public static int counter;

    public ButtonSelector buttonSelector;
    /**
     * Set last by the loading thread, after every field it builds has been assigned. render, the
     * press and release handlers, the key handlers and onRefresh check it before using those
     * fields.
     */
    public volatile boolean ready;
    /**
     * Vertical drag since the last drag event. onRefresh applies it once and zeroes it.
     */
    public float dragDelta;
    public float lastTouchY;
    /**
     * Pointer that is dragging the list, or -99 when none.
     */
    public int touchPointer;
    /**
     * Pointer that pressed the back button. It starts at -999 and is -99 after any press or
     * release, so no real pointer id matches it until the back button is pressed.
     */
    public int pressedPointer = -999;
    /**
     * Limits privacy-policy taps: a tap starts it, and further taps are ignored until onRefresh
     * sees update report it finished and stops it.
     */
    public Timer tapCooldown = new Timer(2.0f);
    /**
     * Re-entry guard for clearSubViews.
     */
    public boolean disposing = false;

    public static void onCreate() {
    }

    /**
     * Clears the static counter and pending message.
     */
    public static void resetStatics() {
        counter = 0;
        pendingMessage = null;
    }

    /**
     * True when the point lies in the 5% margin on any side. Example: on a 1000 px high screen,
     * any y below 50 or above 950 counts.
     */
    public final boolean isEdgeTouch(int x, int y) {
        float threshold = 0.05f;
        return y < GameManager.screenHeight * threshold ||
                y > GameManager.screenHeight * (1 - threshold) ||
                x < GameManager.screenWidth * threshold ||
                x > GameManager.screenWidth * (1 - threshold);
    }

    @Override
    public void onEnter() {

    }

    @Override
    public void onCommand(int commandID, int itemID, String[] params) {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, float dt) {


    }

    /**
     * Before ready, only the loading images and wait text are drawn, because the credit fields may
     * still be null while the loading thread runs.
     */
    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        if (!ready) {
            if (loadingBackground != null) {
                Bitmap.drawBitmap(polygonSpriteBatch, loadingBackground, GameManager.screenWidth / 2 - loadingBackground.getWidth() / 2, GameManager.screenHeight / 2 - loadingBackground.getHeight() / 2);
            }
            if (BitmapCacher.gameFont != null) {
                // The wait text is drawn at scale 1.5 with full white, opaque tint.
                BitmapCacher.gameFont.drawTinted("Please Wait...", polygonSpriteBatch, GameManager.screenWidth / 2 - BitmapCacher.gameFont.measureWidth("Please Wait..."), GameManager.screenHeight / 2, 255, 255, 255, 255, 1.5f);
            }

            if (loadingFrame != null) {
                Bitmap.drawBitmap(polygonSpriteBatch, loadingFrame, GameManager.screenWidth / 2 - loadingFrame.getWidth() / 2, GameManager.screenHeight / 2 - loadingFrame.getHeight() / 2);
            }
            return;
        }
        // Rendering the background
        {
            Bitmap.drawBitmap(polygonSpriteBatch, backgroundImage, GameManager.screenWidth / 2
                    - backgroundImage.getWidth() / 2, GameManager.screenHeight / 2 - backgroundImage.getHeight() / 2);
        }

        // The credits are drawn after the background and before the frame, so the frame overlays
        // the scrolling text.
        creditRoot.draw(polygonSpriteBatch);
        if (loadingFrame != null) {
            Bitmap.drawBitmap(polygonSpriteBatch, loadingFrame, GameManager.screenWidth / 2 - loadingFrame.getWidth() / 2, GameManager.screenHeight / 2 - loadingFrame.getHeight() / 2);
        }
        backButton.renderFlipped(polygonSpriteBatch, 0.4f, 0.4f, true, false);
        // Like presses, drawing of the privacy button depends on hasNetwork.
        if (hasNetwork)
            privacyButton.draw(polygonSpriteBatch);
        if (buttonSelector != null)
            buttonSelector.render(polygonSpriteBatch);
    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    @Override
    public void onPointerDrag(int pointer, int x, int y) {
        // Only the pointer recorded on press in onPointerDown is tracked. A pointer that reaches
        // the screen edge ends the drag, as though it had been released.
        if (touchPointer == pointer) {
            // dragDelta is the vertical movement since the last event. onRefresh adds it to
            // scrollOffset once, so the list follows the finger.
            dragDelta = y - lastTouchY;
            lastTouchY = y;
            if (isEdgeTouch(x, y)) {
                onPointerUp(pointer, x, y);
            }
        }
    }

    /**
     * Social buttons are checked first and on their own. A press on one still goes on to start a
     * drag, since it is not the back button.
     */
    @Override
    public void onPointerDown(int pointer, int x, int y) {
        if (!ready)
            return;
        int id = socialButtons.getTouchedButtonId(x, y);
        // The cases match the ids given to the social buttons in initCredits; any other id,
        // including a miss, opens nothing.
        switch (id) {
            case 0:
                PlatformService.openURL("https://facebook.com/ExampleStudio");
                break;
            case 2:
                PlatformService.openURL("https://twitter.com/ExampleStudio");
                break;
        }
        // Both pointer slots are cleared before one is reassigned. A press therefore either arms
        // the back button or starts a scroll drag, never both.
        touchPointer = -99;
        pressedPointer = -99;
        if (backButton.contains(x, y)) {
            pressedPointer = pointer;
            // The back button switches to its other frame as press feedback; onPointerUp switches
            // it back.
            backButton.nextFrame();
            SoundManager.playSimple(156, false);
        } else {
            touchPointer = pointer;
            lastTouchY = y;
            dragDelta = 0;
        }
        // The privacy check runs after the pointer slots are set, so a tap on it also starts a
        // drag.
        if (hasNetwork && privacyButton.contains(x, y)) {
            // A second tap while the cooldown runs is dropped without opening the policy again.
            if (tapCooldown.isRunning()) return;
            tapCooldown.play();
            Game.openPrivacyPolicy();
            PermissionManager.showPermissionDialog(true);
        }
    }

    /**
     * Any release clears both pointer slots, even when the released pointer is not the tracked
     * one.
     */
    @Override
    public void onPointerUp(int pointer, int x, int y) {
        if (!ready)
            return;
        // Releasing the pointer that armed the back button flips it and starts scrollTimer. Once
        // that timer fires, onRefresh leaves the credits.
        if (pointer == pressedPointer) {
            backButton.nextFrame();
            // Leaving is delayed by scrollTimer rather than done here, so the released frame is
            // shown before the view changes.
            scrollTimer.play();
        }
        dragDelta = 0;
        pressedPointer = -99;
        touchPointer = -99;
    }

    @Override
    public void onExit() {
    }

    /**
     * Each refresh updates the selector and cooldown first and checks for exit before scrolling,
     * so no scroll step runs on the refresh that leaves.
     */
    @Override
    public void onRefresh() {
        if (ready) {
            if (buttonSelector != null)
                buttonSelector.update();
            if (tapCooldown.update())
                tapCooldown.stop();
            // When skipScroll is set, the || skips scrollTimer.update, and the credits exit on
            // this refresh.
            if (skipScroll || scrollTimer.update()) {
                scrollTimer.stop();
                exitCredits();
                return;
            }
            // Example: scrollOffset 500, scrollSpeed 1, finger moved down 20 since the last
            // refresh gives 500 - 1 + 20 = 519.
            scrollOffset = scrollOffset - scrollSpeed + dragDelta * 1.0f;
            // Zeroed so one drag event moves the list once, not on every later refresh.
            dragDelta = 0;
            creditRoot.setPosition(scrollOffset);
            // Restart from the bottom once the credits have scrolled out of view
            if (creditRoot.bottom < 0)
                scrollOffset = GameManager.screenHeight;
            // A drag that pushes the whole list below the screen also resets the offset to the
            // bottom edge.
            if (creditRoot.top > GameManager.screenHeight)
                scrollOffset = GameManager.screenHeight;
        }
    }

    @Override
    public void onMessage(String string) {
    }

    /**
     * Shared caches and atlases are released first, then this view's own objects through
     * clearSubViews, then static state.
     */
    @Override
    public void deallocate() {
        BitmapCacher.resetAll();
        Bitmap.disposeAllAtlases();
        clearSubViews();
        DeallocateStatic.deallocateAll();
    }


    /**
     * Builds the company, info, privacy and disclaimer sections under an untitled root, with empty
     * categories between them as spacers.
     */
    public final CreditComponent createCompanyCredits() {
        CreditCategory copyright = new CreditCategory("Copyright 2020");
        copyright.addChild(new CreditContent("~Example Studio Pvt Ltd."));
        copyright.addChild(new CreditContent(""));
        copyright.addChild(new CreditContent("Major Militia|"));
        copyright.addChild(new CreditContent(""));
        copyright.addChild(new CreditContent("Game characters, Max|, Example Studio"));
        copyright.addChild(new CreditContent("and logo are copyrights of Example Studio"));
        copyright.addChild(new CreditContent(" Pvt Ltd. and are protected by"));
        copyright.addChild(new CreditContent("copyrights and trademark laws."));
        copyright.addChild(new CreditContent(""));
        copyright.addChild(new CreditContent("All rights reserved"));
        CreditComponent rendered = new CreditCategory("Example Studio");
        CreditComponent info = new CreditCategory("Info and Support");
        info.addChild(new CreditContent("www.studio.example"));
        info.addChild(new CreditContent("support@studio.example"));
        CreditComponent privacy = createPrivacyPolicy();
        CreditComponent disclaimer = createDisclaimer();

        CreditComponent output = new CreditCategory("");
        output.addChild(copyright);
        output.addChild(new CreditCategory(""));
        output.addChild(rendered);
        output.addChild(new CreditCategory(""));
        output.addChild(info);
        output.addChild(new CreditCategory(""));
        output.addChild(privacy);
        output.addChild(new CreditCategory(""));
        output.addChild(disclaimer);


        return output;
    }

    /**
     * Builds the team section under a "CREDITS" heading. Each role category ends with an empty
     * content line that spaces it from the next.
     */
    public final CreditComponent createTeamCredits() {
        CreditComponent projectLead = new CreditCategory("Project Lead");
        projectLead.addChild(new CreditContent("Alex Morgan"));
        projectLead.addChild(new CreditContent(""));
        CreditComponent gameDesign = new CreditCategory("Game Design");
        gameDesign.addChild(new CreditContent("Alex Morgan"));
        gameDesign.addChild(new CreditContent(""));
        CreditComponent mainProgramming = new CreditCategory("Main Programming");
        mainProgramming.addChild(new CreditContent("Jordan Lee"));
        mainProgramming.addChild(new CreditContent(""));
        CreditComponent additionalProgramming = new CreditCategory("Additional Programming");
        additionalProgramming.addChild(new CreditContent("Casey Brooks"));
        additionalProgramming.addChild(new CreditContent(""));
        CreditComponent art = new CreditCategory("Art");
        art.addChild(new CreditContent("Riley Carter"));
        art.addChild(new CreditContent(""));
        CreditComponent additionalArt = new CreditCategory("Additional Art");
        additionalArt.addChild(new CreditContent("Taylor Quinn"));
        additionalArt.addChild(new CreditContent(""));
        CreditComponent artComposition = new CreditCategory("Art Composition");
        artComposition.addChild(new CreditContent("Morgan Blake"));
        artComposition.addChild(new CreditContent(""));
        CreditCategory visualEffects = new CreditCategory("Visual Effects");
        visualEffects.addChild(new CreditContent("Jamie Reed"));
        visualEffects.addChild(new CreditContent(""));
        CreditComponent animation = new CreditCategory("Animation");
        animation.addChild(new CreditContent("Jamie Reed"));
        animation.addChild(new CreditContent(""));
        CreditCategory levelDesign = new CreditCategory("Level Design");
        levelDesign.addChild(new CreditContent("Alex Morgan"));
        levelDesign.addChild(new CreditContent(""));
        CreditCategory additionalLevelDesign = new CreditCategory("Additional Level Design");
        additionalLevelDesign.addChild(new CreditContent("Drew Parker"));
        additionalLevelDesign.addChild(new CreditContent(""));
        CreditCategory testing = new CreditCategory("Testing");
        testing.addChild(new CreditContent("Sam Ellis"));
        testing.addChild(new CreditContent("Chris Dale"));
        testing.addChild(new CreditContent("Pat Rowan"));
        testing.addChild(new CreditContent(""));
        CreditCategory soundEditing = new CreditCategory("Sound Editing");
        soundEditing.addChild(new CreditContent("Alex Morgan"));
        soundEditing.addChild(new CreditContent(""));
        CreditCategory musicAndSounds = new CreditCategory("Music & Sounds");
        musicAndSounds.addChild(new CreditContent("www.zapsplat.com"));
        musicAndSounds.addChild(new CreditContent("www.youtube.com/soundartist"));
        musicAndSounds.addChild(new CreditContent("www.soundscrate.com"));
        musicAndSounds.addChild(new CreditContent("Robot sound by Robin Hale"));
        musicAndSounds.addChild(new CreditContent("www.opengameart.org"));
        musicAndSounds.addChild(new CreditContent(""));
        CreditCategory qualityAssurance = new CreditCategory("Quality Assurance");
        qualityAssurance.addChild(new CreditContent("Alex Morgan"));
        qualityAssurance.addChild(new CreditContent(""));
        CreditCategory specialThanks = new CreditCategory("Special Thanks to");
        specialThanks.addChild(new CreditContent("libGDX"));
        specialThanks.addChild(new CreditContent("Blender"));
        specialThanks.addChild(new CreditContent("Audacity"));
        specialThanks.addChild(new CreditContent(""));

        CreditComponent team = new CreditCategory("CREDITS");
        team.addChild(new CreditCategory(""));
        team.addChild(projectLead);
        team.addChild(gameDesign);
        team.addChild(mainProgramming);
        team.addChild(additionalProgramming);
        team.addChild(art);
        team.addChild(additionalArt);
        team.addChild(artComposition);
        team.addChild(visualEffects);
        team.addChild(animation);
        team.addChild(levelDesign);
        team.addChild(additionalLevelDesign);
        team.addChild(testing);
        team.addChild(soundEditing);
        team.addChild(musicAndSounds);
        team.addChild(qualityAssurance);
        team.addChild(specialThanks);
        return team;
    }

    /**
     * Builds the disclaimer section, one content line per text row.
     */
    public final CreditComponent createDisclaimer() {
        CreditComponent disclaimer = new CreditCategory("Disclaimer");
        disclaimer.addChild(new CreditContent("This software is provided without"));
        disclaimer.addChild(new CreditContent("warranty of any kind. Developer"));
        disclaimer.addChild(new CreditContent("will not be liable to any damages"));
        disclaimer.addChild(new CreditContent("or loss relating to your use"));
        disclaimer.addChild(new CreditContent("of this software"));
        disclaimer.addChild(new CreditContent("Visit www.studio.example"));
        disclaimer.addChild(new CreditContent("for more details"));
        return disclaimer;
    }

    /**
     * Builds a one-line privacy policy section.
     */
    public final CreditComponent createPrivacyPolicy() {
        CreditComponent privacyPolicy = new CreditCategory("Privacy Policy");
        privacyPolicy.addChild(new CreditContent("www.studio.example/privacy"));
        return privacyPolicy;
    }

    /**
     * Shows view 505 once the last unlocked level is 2 or higher, otherwise view 531.
     */
    public final void exitCredits() {
        if (LevelInfo.getLastLevelUnlocked() >= 2) {
            Game.showViewAtCenter(505);
        } else Game.showViewAtCenter(531);
    }

    /**
     * Positions are fractions of the screen. Example on 1280 x 720: the back button sits at (83,
     * 648) and the privacy button at (115, 72), after truncation to int.
     */
    public final void initButtons() {
        // Both frames of the back button load the same image path.
        Bitmap[] gameImages = {new Bitmap("Images/GUI/PauseScreen/backButton"),
                new Bitmap("Images/GUI/PauseScreen/backButton")};
        backgroundImage = new Bitmap("Images/GUI/background.png");
        Point point = new Point();
        point.x = (int) (GameManager.screenWidth * 0.065f);
        point.y = (int) (GameManager.screenHeight * 0.9f);
        backButton = GUIObject.createMultiFrame(12, (int) point.x, (int) point.y, gameImages, 50.0f, 50.0f);
        privacyPosition = new Point();
        privacyPosition.x = (int) (GameManager.screenWidth * 0.09f);
        privacyPosition.y = (int) (GameManager.screenHeight * 0.1f);
        privacyButton = GUIObject.createSingleFrame(13, (int) privacyPosition.x, (int) privacyPosition.y, new Bitmap("Images/privacyPolicy.png"), 100.0f, 100.0f);
    }

    /**
     * Assembles creditRoot from the title, company, team and social sections, with empty
     * categories as spacers and a closing thanks line.
     */
    public final void initCredits() {
        CreditComponent majorMilitia = new CreditCategory("Major Militia");
        // The version line is added only on Android or iOS.
        if (PlatformService.isAndroid() || PlatformService.isIOS()) {
            majorMilitia.addChild(new CreditContent(" "));
            majorMilitia.addChild(new CreditContent("Version " + Utility.getAppVersion()));
        }
        CreditComponent copyright = createCompanyCredits();
        CreditComponent team = createTeamCredits();
        CreditCategory followUs = new CreditCategory("FOLLOW US ON");
        GUIObject[] socialGUIObject = new GUIObject[2];
        // These ids are the values that onPointerDown switches on to choose which link to open.
        socialGUIObject[0] = GUIObject.createFromBitmap(0, 640.0f, 100.0f, new Bitmap("Images/GUI/Credits/fb.png"));
        socialGUIObject[1] = GUIObject.createFromBitmap(2, 740.0f, 100.0f, new Bitmap("Images/GUI/Credits/twitter.png"));
        // The social buttons are given fixed coordinates (640 and 740, 100) before being wrapped.
        socialButtons = new CreditsFloatingButton(socialGUIObject);
        creditRoot = new CreditCategory("");
        creditRoot.addChild(majorMilitia);
        creditRoot.addChild(new CreditCategory(""));
        creditRoot.addChild(copyright);
        creditRoot.addChild(new CreditCategory(""));
        creditRoot.addChild(team);
        creditRoot.addChild(new CreditCategory(""));
        creditRoot.addChild(followUs);
        creditRoot.addChild(new CreditCategory(""));
        creditRoot.addChild(socialButtons);
        creditRoot.addChild(new CreditCategory(""));
        creditRoot.addChild(new CreditCategory("THANKS FOR PLAYING!!"));
        // Placed at the starting offset so the first frame after ready draws the list where the
        // first refresh continues it.
        creditRoot.setPosition((int) scrollOffset);
    }

    /**
     * Disposes and nulls each owned object, so a second call finds nothing left to free. The
     * disposing flag stops a nested call during disposal.
     */
    @Override
    public void clearSubViews() {
        if (disposing)
            return;

        disposing = true;

        if (creditRoot != null) creditRoot.dispose();
        creditRoot = null;
        if (socialButtons != null) socialButtons.dispose();
        socialButtons = null;
        if (backgroundImage != null) backgroundImage.dispose();
        backgroundImage = null;
        if (backButton != null) backButton.disposeAll();
        backButton = null;
        if (privacyButton != null) privacyButton.disposeAll();
        privacyButton = null;
        if (privacyPosition != null) privacyPosition.dispose();
        privacyPosition = null;
        if (tapCooldown != null) tapCooldown.dispose();
        tapCooldown = null;

        disposing = false;
    }

    /**
     * A font loading failure is printed and swallowed, so the loading thread goes on to build the
     * credits.
     */
    public final void loadFonts() {
        try {
            CreditCategory.setFont(new GameFont("Images/GUI/Credits/headingFont"), 10);
            CreditContent.setFont(new GameFont("Images/GUI/Credits/contentFont"), 5);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTextInput(String text) {
    }

    @Override
    public void onTextSubmit(String text) {
    }

    @Override
    public void onKeyEvent(int keycode, int action) {

    }

    @Override
    public void onKeyDown(int keyCode) {

        // Keys are ignored until loading has finished.
        if (ready) {
            if (buttonSelector != null) {
                buttonSelector.onKeyPressed(keyCode);
                // Key 150 acts as a tap: key-down sends a press at the centre of the selected
                // button, and the matching key-up in onKeyUp sends a release, which fires the back
                // action.
                if (keyCode == 150) {
                    if (buttonSelector.getSelected() != null)
                        onPointerDown(0, (int) buttonSelector.getSelected().getX(), (int) buttonSelector.getSelected().getY());
                }
            }
            if (keyCode == 114)
            {
                // Repeated key-downs compound: 1 becomes 2, then 4.
                scrollSpeed = scrollSpeed * 2;
            }
            if (keyCode == 115)
            {
                // Negates and doubles: 1 becomes -2. A second press turns -2 into 4.
                scrollSpeed = -scrollSpeed * 2;
            }
            if (keyCode == 101)
            {
                // Key 101 leaves at once, skipping scrollTimer.
                exitCredits();
            }
        }
    }

    @Override
    public void onKeyUp(int keyCode) {


        if (ready) {
            if (buttonSelector != null) {
                buttonSelector.onKeyReleased(keyCode);
                if (keyCode == 150) {
                    if (buttonSelector.getSelected() != null)
                        onPointerUp(0, (int) buttonSelector.getSelected().getX(), (int) buttonSelector.getSelected().getY());
                }
            }
            if (keyCode == 114 || keyCode == 115)
            {
                // Either scroll key on release sets the speed back to 1.
                scrollSpeed = 1;
            }
        }
    }

    /**
     * Sets skipScroll, so the next onRefresh while ready leaves the credits.
     */
    @Override
    public void onUpdateEnd() {
        skipScroll = true;
    }
    /**
     * The loading background and frame are loaded here, on the calling thread, so render can draw
     * them before the loading thread finishes.
     */
    public ViewCredits() {
        super("ViewCredits");
        screenId = 502;
        ready = false;

        BitmapCacher.loadCommonResources();
        loadingBackground = new Bitmap("Images/GUI/background.png");
        loadingFrame = new Bitmap("Images/GUI/frame.png");

        // Build the credits in the background while the loading screen is shown
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // These fields are set inside the thread, before ready, so onRefresh never
                    // scrolls from an unset position.
                    scrollSpeed = 1;
                    scrollOffset = initialScrollY;

                    loadFonts();
                    initCredits();
                    SoundManager.stopAll();
                    initButtons();

                    // Created before ready is set, so onRefresh and onPointerUp never see a null
                    // timer.
                    scrollTimer = new Timer(0.05f);
                    skipScroll = false;
                    buttonSelector = new ButtonSelector();
                    // The selector holds only the back button, pre-selected, so key 150 always
                    // presses it.
                    buttonSelector.addGuiObject(backButton);
                    buttonSelector.forceSelect(backButton);

                    ready = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }).start();

        // The network check runs off the calling thread; its result only sets hasNetwork.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (Utility.isNetworkConnected()) {
                    hasNetwork = true;
                } else {
                    hasNetwork = false;
                }
            }
        }).start();
    }
}
