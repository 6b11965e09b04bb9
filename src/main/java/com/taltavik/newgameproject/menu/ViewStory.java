/*
 * Story cutscene view. getInstance creates the view and loads a Spine skeleton with skip and next
 * buttons on a background thread, and that thread sets the volatile ready flag last. Until then
 * render shows a loading screen, and input and refresh return early. Skeleton animation events
 * reveal and focus the buttons, taps or key 150 step through the part's animation ids, and
 * finishStory chooses the next view from the level and the static showPrologue flag. clearSubViews
 * disposes the skeleton, bitmaps, buttons and sounds.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;

public class ViewStory extends GameView implements AnimationEventListener {

    public SpineSkeleton skeleton;
    /**
     * Animation ids for the current part, in play order. storyIndex points at the one now playing
     * and starts at 0.
     */
    public int[] storyIds;
    public SkeletonResources skeletonResources;

    public Bitmap skipBitmap;
    public Bitmap nextBitmap;
    public GUIObject skipButton;
    public GUIObject nextButton;
    public DictionaryKeyValue sounds;
    public Bitmap loadingBitmap;
    public ButtonSelector selector;
    public int storyIndex;
    /**
     * Static, so it outlives each view. createGameplay and deallocate set it, and finishStory
     * reads it to choose between view 510 and view 500.
     */
    public static boolean showPrologue = false;
    public static int storyCounter = 0;

    /**
     * These static accessors are how the loader thread reaches this view's fields.
     */
    public static ButtonSelector getSelector(ViewStory story) {
        return story.selector;
    }

    public static void setReady(ViewStory story, boolean ready) {
        story.ready = ready;
    }

    public static void setSelector(ViewStory story, ButtonSelector selector) {
        story.selector = selector;
    }

    public static void startStory(ViewStory story, String storyName) {
        story.setupStory(storyName);
    }

    /**
     * On the first call, while profileLoaded is false, it marks the profile loaded, stores
     * "prologuePlayed" as "true" and sets showPrologue. Later calls clear showPrologue. Either way
     * storyCounter goes back to 0 and a new ViewGameplay is returned.
     */
    public static GameView createGameplay() {
        LevelInfo.getCurrentLevel().getLevelId();
        LevelInfo.getCurrentLevel().isVisible();
        if (!PlayerProfile.profileLoaded) {
            PlayerProfile.profileLoaded = true;
            Storage.putString("prologuePlayed","true");
            ViewStory.showPrologue = true;
        } else {
            ViewStory.showPrologue = false;
        }
        ViewStory.storyCounter =0;
        return new ViewGameplay();
    }

    /**
     * Builds the story view and loads its story on a background thread: the last level gets the
     * ending, the first level the opening and any other level the middle part. Render and input
     * wait until the loader marks the view ready.
     */
    public static ViewStory getInstance() {
        final ViewStory story = new ViewStory();
        int levelId = LevelInfo.getCurrentLevel().getLevelId();
        String part = levelId == LevelInfo.lastIndex ? "end" : levelId == 0 ? "start" : "mid";
        final String storyName = "Images/GUI/story/" + part;
        // A lambda, not an anonymous class: ViewStory$1.java, a copy of this loader, stays
        // outside the build and keeps that class name.
        new Thread(() -> {
                try {
                    ViewStory.startStory(story, storyName);
                    // Skip starts hidden and is shown by animation event 2. The selector registers
                    // skip before next.
                    story.skipButton.visible = false;
                    SoundManager.loadGuiSounds();
                    ViewStory.setSelector(story, new ButtonSelector());
                    ViewStory.getSelector(story).addGuiObject(story.skipButton);
                    ViewStory.getSelector(story).addGuiObject(story.nextButton);
                    // Set last, so a true value means every field above is assigned. An exception
                    // leaves it false, and the loading screen stays.
                    ViewStory.setReady(story, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }).start();
        // Returned at once, usually before the loader thread has finished.
        return story;
    }

    public static void resetStatics() {
        showPrologue = false;
        storyCounter = 0;
    }

    protected ViewStory() {
        super(null);
    }

    /**
     * volatile, so the loader thread's write becomes visible to the thread that renders. Because
     * the write comes last, the field writes made before it are visible too once ready reads true.
     */
    public volatile boolean ready;

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, float dt) {

    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    @Override
    public void render(PolygonSpriteBatch spriteBatch) {
        // Before ready, the skeleton, buttons and selector may still be null. Only the loading
        // bitmap and the font text are drawn, each only if it is already loaded.
        if (!ready) {
            //Draw loading screen
            if (loadingBitmap != null) {
                Bitmap.drawBitmap(spriteBatch, loadingBitmap, 0, 0);
            }

            if (BitmapCacher.gameFont != null)
                BitmapCacher.gameFont.drawTinted("Please Wait...", spriteBatch, GameManager.screenWidth / 2 - BitmapCacher.gameFont.measureWidth("Please Wait...") , GameManager.screenHeight / 2, 255, 255, 255, 255, 1.5f * 1);

            return;
        }
        // Draw order puts the skeleton at the bottom, then next, then skip, then the selector's
        // overlay on top.
        SpineSkeleton.draw(spriteBatch, skeleton.skeleton);
        nextButton.draw(spriteBatch);
        skipButton.draw(spriteBatch);
        selector.render(spriteBatch);
    }

    @Override
    public void onEnter() {

    }

    @Override
    public void onPointerDrag(int me, int x, int y) {

    }

    @Override
    public void onPointerDown(int me, int x, int y) {
    }

    /**
     * Buttons act on release, and onKeyUp routes the confirm key here with the selected
     * button's position.
     */
    @Override
    public void onPointerUp(int me, int x, int y) {
        // Ignores taps until loading is done, because the buttons may still be null.
        if (!ready)
            return;

        if (nextButton.visible && nextButton.contains(x, y)) {
            Game.playStartSound();
            //If this is the last story part, hit nextButton simulates skipButton functionality
            if (storyIndex >= storyIds.length - 1) {
                nextButton.visible = false;
                skipButton.visible = false;
                finishStory();
                return;
            }
            //Start the next story part
            nextButton.visible = false;
            // For the start part, with two ids, the first press moves from index 0 to 1 and plays
            // it, and the next press finds 1 >= 1 and finishes. Mid and end have one id, so their
            // first press finishes. Focus moves to skip while next waits for the next event 0x13.
            storyIndex++;
            skeleton.setAnimation(storyIds[storyIndex], 1);
            selector.forceSelect(skipButton);
        } else if (skipButton.visible && skipButton.contains(x, y)) {
            Game.playStartSound();
            nextButton.visible = false;
            skipButton.visible = false;
            finishStory();
        }
    }

    @Override
    public void onExit() {

    }

    @Override
    public void onRefresh() {
        if (!ready)
            return;

        // Selector first, then skeleton. The skeleton was built with this view as its listener, so
        // its events can change button visibility and focus.
        selector.update();
        skeleton.update();

        //If a selection needs to happen, do it here
        SelectableButton selectedBtn = selector.getSelected();
        if (selectedBtn == nextButton && nextButton.visible != true) {
            selector.forceSelect(nextButton);
        }
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onCommand(int commandId, int component, String[] args) {

    }

    public final void setupStory(String name) {
        try {
            // The packing reset and music disposal come before any new resource is loaded. An
            // exception is printed and leaves the later fields unset.
            Bitmap.resetPacking();
            MusicManager.disposeMusic();
            loadStoryResources(name);
            skeleton = new SpineSkeleton(this, skeletonResources);
            // Starts the first animation and updates it once before centring the skeleton on
            // screen.
            skeleton.setAnimation(storyIds[0], 1);
            skeleton.update();
            skeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
            skipBitmap = new Bitmap("Images/GUI/story/skip.png");
            nextBitmap = new Bitmap("Images/GUI/story/next.png");

            //Initialize gui objects

            skipButton = GUIObject.createFromBitmap(0, (int) (GameManager.screenWidth * 0.1f), (int) (GameManager.screenHeight * 0.9f), skipBitmap);
            // Object ids are 0 for skip and 1 for next. Next starts hidden until animation event
            // 0x13.
            nextButton = GUIObject.createFromBitmap(1, (int) (GameManager.screenWidth * 0.9f), (int) (GameManager.screenHeight * 0.9f), nextBitmap);
            nextButton.visible = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadStoryResources(String name) {
        //Load the skeleton and the story animation ids
        skeletonResources = new SkeletonResources(name, 0.666f);
        // Only the three part names that getInstance builds assign storyIds. The start part plays
        // two animations, and mid and end play one each.
        if (name.contains("start")) {
            storyIds = new int[2];

            storyIds[0] = PlatformService.hashString("seen_ABC");
            storyIds[1] = PlatformService.hashString("seen_DE");

        }
        if (name.contains("mid")) {
            storyIds = new int[1];

            storyIds[0] = PlatformService.hashString("seen_ABC");

        }

        if (name.contains("end")) {
            storyIds = new int[1];

            storyIds[0] = PlatformService.hashString("seen_ABC");

        }
    }

    public final void finishStory() {
        // Any level except the last goes to view 510 when showPrologue is set, or to view 500
        // otherwise. The last level starts a music track and opens view 502.
        int levelId = LevelInfo.getCurrentLevel().getLevelId();
        LevelInfo.getCurrentLevel().isVisible();
        if (levelId!=LevelInfo.lastIndex){
            if (showPrologue) {
                Game.showViewAtCenter(510);
            } else {
                Game.showViewAtCenter(500);
            }

        }else{


            MusicManager.playTrack(1.0f,"audio/music/levels/music1.ogg",-1);
            Game.showViewAtCenter(502);
        }
    }

    @Override
    public void animationEventOfSkeleton(int eventId, float floatValue, String event) {
        // Event 0x13 reveals and focuses next, event 2 reveals and focuses skip; other events are
        // ignored.
        if (eventId == 0x13) {
            //Set next button active
            nextButton.visible = true;
            selector.forceSelect(nextButton);
        } else if (eventId == 2) {
            //Set skip button active
            skipButton.visible = true;
            selector.forceSelect(skipButton);
        }
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animIndex) {
    }

    @Override
    public void deallocate() {
        try {
            // Set before the release, so a later finishStory picks view 510 until createGameplay
            // (with the profile already loaded) or resetStatics clears it.
            showPrologue = true;
            Bitmap.disposeAllAtlases();

            // Skeleton sounds are stopped before clearSubViews disposes the skeleton. An exception
            // here is printed and skips the remaining steps.
            skeleton.stopAllSounds();
            clearSubViews();
            DeallocateStatic.deallocateAll();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public boolean disposing = false;

    @Override
    public void clearSubViews() {
        //If we are in the nullifying cycle, disallow duplicate call
        if (disposing) {
            return;
        }
        disposing = true;

        if (skeleton != null)
            skeleton.dispose();
        skeleton = null;

        storyIds = null;

        if (skeletonResources != null)
            skeletonResources.dispose();
        skeletonResources = null;

        if (skipBitmap != null)
            skipBitmap.dispose();
        skipBitmap = null;

        if (nextBitmap != null)
            nextBitmap.dispose();
        nextBitmap = null;

        if (skipButton != null) {
            skipButton.disposeAll();
        }
        skipButton = null;

        if (nextButton != null) {
            nextButton.disposeAll();
        }
        nextButton = null;

        if (sounds != null) {
            // Disposes each non-null sound by its key, then empties the dictionary before dropping
            // it.
            Iterator soundIterator = sounds.keyIterator();
            while (soundIterator.moveNext()) {
                if (sounds.get((String) soundIterator.getCurrent()) != null) {
                    ((Sound) sounds.get((String) soundIterator.getCurrent())).dispose();
                }
            }

            sounds.clear();
        }
        sounds = null;

        // Reset at the end, so a later call runs again and the null checks skip everything already
        // released.
        disposing = false;
    }

    @Override
    public void onTextInput(String text) {

    }

    @Override
    public void onTextSubmit(String text) {

    }

    @Override
    public void onKeyEvent(int keyCode, int flag) {

    }

    @Override
    public void onKeyDown(int keyCode) {
        if (!ready)
            return;

        //Process key only if a selection exists
        if (selector != null) {
            selector.onKeyReleased(keyCode);
            // Key code 150 on key down sends the selection to onPointerDown, which does nothing
            // here.
            if (keyCode == 150 && selector.getSelected() != null) {
                onPointerDown(0, (int) selector.getSelected().getX(), (int) selector.getSelected().getY());
            }
        }
    }

    @Override
    public void onKeyUp(int keyCode) {
        if (!ready)
            return;

        //Process key only if a selection exists
        if (selector != null) {
            selector.onKeyPressed(keyCode);
            // Key code 150 on key up activates the selected button through the same path as a
            // release.
            if (keyCode == 150 && selector.getSelected() != null) {
                onPointerUp(0, (int) selector.getSelected().getX(), (int) selector.getSelected().getY());
            }
        }
    }

    @Override
    public void onUpdateEnd() {

    }
}
