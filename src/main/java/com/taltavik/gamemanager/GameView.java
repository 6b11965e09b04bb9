package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.ext_gamemanager.assetbundles.GameViewInterface;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.shop.ItemBuilder;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * The {@code GameView} class serves as an abstract base for the different screens or views within a game.
 * It declares methods for rendering, handling input and changing screens.
 * This class is intended to be extended by specific view implementations.
 */
public abstract class GameView implements GameViewInterface {

    /**
     * The name of the view, sent with analytics events.
     */
    public String viewName;

    /**
     * Collection of subviews associated with this view.
     */
    public ArrayList subViews = new ArrayList();

    /**
     * The ID of the screen that should be shown next. Set to -999 when no screen is waiting.
     */
    public int pendingScreen = -999;

    /**
     * Set when the view is paused.
     */
    public boolean paused = false;

    /**
     * The ID of this view.
     */
    public int screenId;

    /**
     * Flag to control if subviews are in the process of being cleared.
     */
    public boolean clearingSubViews = false;

    /**
     * Constructor to initialize the {@code GameView} with a name and log its creation.
     *
     * @param name The name of the game view.
     */
    public GameView(String name){
        viewName = name;
        // Each newly built view becomes the fallback view.
        Game.fallbackView = this;
        // A null or empty name skips analytics. The gameplay view is logged as "ScreenLoading" and
        // every other view as "NA".
        if(name != null && !name.equals("")){
            if (name.equals("ViewGameplay")) {
                logViewEvent(name, "ScreenLoading");
            } else {
                logViewEvent(name, "NA");
            }
        }
    }

    public abstract void paint(PolygonSpriteBatch spriteBatch, float dt);

    public abstract void render(PolygonSpriteBatch spriteBatch);

    public abstract void render3D(ModelBatch modelBatch);

    public void drawOverlay(PolygonSpriteBatch spriteBatch) {}

    public static void onCreate() {}

    public void onPause() {}

    public void onResume() {}
    /** A controller was connected or removed; views that lay out for controllers react here. */
    public void onControllerChanged() {}

    public abstract void onEnter();

    public abstract void onExit();

    public abstract void onCommand(int ordinal, int action, String[] params);

    public abstract void onPointerDrag(int pointer, int x, int y);

    public abstract void onPointerDown(int pointer, int x, int y);

    public abstract void onKeyEvent(int param, int type);

    public abstract void onPointerUp(int pointer, int x, int y);

    public abstract void onKeyDown(int param);

    public abstract void onKeyUp(int param);

    public abstract void onMessage(String msg);

    public abstract void onUpdateEnd();

    public abstract void onRefresh();

    /**
     * Deallocates resources used by this view. To be implemented by subclasses.
     */
    @Override
    public abstract void deallocate();

    public void onTextInput(String param) {}

    public void onTextSubmit(String param) {}

    /**
     * Adds a GUI subview to the list of subviews.
     *
     * @param guiSubGameView The GUI subview to add.
     */
    public void addGuiView(GuiSubGameView guiSubGameView) {
        // Every branch ends by adding the subview. The screen ID checks never change the result.
        if (GameManager.currentView != null) {
            if (GameManager.currentView.screenId != 500) {
                subViews.add(guiSubGameView);
                return;
            }
            if (ViewGameplay.currentScreen != null && ViewGameplay.currentScreen.id != 401) {
                subViews.add(guiSubGameView);
                return;
            }
        }
        if (GameManager.currentView != null && GameManager.currentView.screenId == 500) {
            Screen screen = ViewGameplay.currentScreen;
        }
        subViews.add(guiSubGameView);
    }

    /**
     * Removes a GUI subview from the list of subviews.
     *
     * @param guiSubGameView The GUI subview to remove.
     */
    public void removeGuiView(GuiSubGameView guiSubGameView) {
        subViews.remove(guiSubGameView);
    }

    /**
     * Sets the screen to be displayed next after the current one. This screen change will be deferred
     *
     * @param screenId The ID of the screen to be changed to.
     */
    public void setPendingScreen(int screenId) {
        // Only recorded here; the change happens on the next refresh() call.
        this.pendingScreen = screenId;
    }

    /**
     * Checks if a screen change is pending, performs the change if necessary, and manages the refresh cycle.
     */
    public final void refresh() {
        // A pending change takes the whole refresh. The marker is reset to -999, and task
        // completion, music fade and onRefresh wait until the next cycle.
        if (this.pendingScreen != -999) {
            Game.changeViewWithAds(this.pendingScreen);
            this.pendingScreen = -999;
            return;
        }
        ItemBuilder.completeFinishedTasks();
        if (Debug.topLevelDebug) {
            DebugScreenDisplay.resetSkeletonUpdates();
        }
        onRefresh();
        MusicManager.updateFade();
    }

    /**
     * Clears the list of subviews.
     */
    public void clearSubViews() {
        // Guards against re-entry if clearing the list triggers another clear.
        if (clearingSubViews) {
            return;
        }
        this.clearingSubViews = true;
        ArrayList arrayList = subViews;
        if (arrayList != null) {
            arrayList.clear();
        }
        clearingSubViews = false;
    }

    public void onBackPressed() {}

    /**
     * Logs the home button event.
     */
    public void onHomePressed() {
        logHomePressed();
    }

    /**
     * Logs the home button press event with analytics information.
     */
    public void logHomePressed() {
        // Analytics failures are caught so that a home press never crashes the view.
        try {
            DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
            dictionaryKeyValue.put("place", viewName);
            dictionaryKeyValue.put("currency", "" + ScoreManager.getCoins());
            AnalyticsManager.logEvent("HomePressed", dictionaryKeyValue, false);
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception ex) {
                Debug.logInfo("Error while logging event");
            }
        }
    }

    /**
     * Logs a view event with the view name and screen name for analytics.
     *
     * @param viewName   The name of the view.
     * @param screenName The name of the screen.
     */
    public void logViewEvent(String viewName, String screenName) {
        try {
            DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
            dictionaryKeyValue.put("ViewName", viewName);
            dictionaryKeyValue.put("ScreenName", screenName);
            dictionaryKeyValue.put("currency", "" + ScoreManager.getCoins());
            AnalyticsManager.logEvent("GameView", dictionaryKeyValue, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the type of the view.
     *
     * @return 0 by default.
     */
    @Override
    public int getViewType() {
        return 0;
    }

    /**
     * Gets the ID of the next screen. Default value is -1.
     *
     * @return The ID of the next screen.
     */
    public int getNextScreenId() {
        return -1;
    }

    /**
     * Gets the ID of the previous screen. Default value is -1.
     *
     * @return The ID of the previous screen.
     */
    public int getPreviousScreenId() {
        return -1;
    }

    /**
     * Gets the list of subviews associated with this view.
     *
     * @return The list of subviews.
     */
    public ArrayList getSubViews() {
        return subViews;
    }

    /**
     * Returns a string representation of the view, typically used for debugging.
     *
     * @return The class name of the view.
     */
    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
