/*
 * Acts as a static hub for the debug tools: named DebugView objects live in the views dictionary,
 * with viewNames caching its keys, and input, render and text calls are handed in key order to
 * each enabled view. Nothing is routed until initialize has set initialized, and most routing also
 * requires topLevelDebug. Option names map to static flags, or to enabling and disabling views,
 * through applyOption and isOptionEnabled, and each option's saved value is kept in Storage under
 * "debug_" plus its name. Log messages are filtered by a bit level against logFilter before they
 * reach the logger view.
 */
package com.taltavik.debug;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Decoratror.DebugDecorator;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.camera.CamNode;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.camera.NodeConfiguration;
import com.taltavik.newgameproject.screens.DebugConfigView;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Storage;

/*
The debug class directs all interaction between the various views that
make up the debug system: input, rendering and log output are passed on
to every registered view that is enabled.
 */


public class Debug {

    /**
     * Options that initialize reads from Storage and applies in this order; a name only has an
     * effect if it matches a branch in applyOption.
     */
    public static final String[] debugOptionNames = {"Free Scroller", "Gestures", "Logger", "Relation Viewer (P)",
            "Ruler", "Display All Attributes", "Display Performance Attributes", "Display Gameplay Attributes", "Screen Recorder",
            "Collisions And Paths (C)", "Show Grid (G)", "Speed Controller", "Top Level Debug (9)", "Decoration Transparent",
            "Infinite HP", "Infinite Lives", "Bitmap debug", "Entity names", "Infinite Jumps", "FPS",
            "Infinite Ammo", "Sound Events", "Spawn Points","High Damage","Kill All Enemies", "Keyboard"};

    public static boolean enabledByDefault = true;

    public static boolean loadDebugSetting(String debugOptionName) {
        // Reads the key "debug_" plus the name, for example "debug_FPS"; a missing key gives
        // "false", and parseBoolean yields true only for "true" in any letter case.
        String enabled = Storage.getString("debug_" + debugOptionName, "false");
        return Boolean.parseBoolean(enabled);
    }

    public static void saveDebugSetting(String debugOptionName, boolean value) {
        // Stores the flag as the text "true" or "false", the form that loadDebugSetting parses
        // back.
        Storage.putString("debug_" + debugOptionName, value + "");
    }

    public static void setTopLevelDebug(boolean topLevelDebug) {
        Debug.topLevelDebug = topLevelDebug;
    }


    public static boolean topLevelDebug = false;
    public static boolean decorationTransparent = false;
    public static boolean infiniteHp = false;
    public static boolean infiniteLives = false;
    public static boolean infiniteAmmo = false;
    public static boolean entityNames = false;
    public static boolean infiniteJumps = false;
    public static boolean soundEvents = false;
    public static boolean spawnPoints = false;
    public static boolean highDamage = false;
    public static boolean killAllEnemies = false;
    public static boolean keyboard = false;



    public static void setCollisionsAndPaths(boolean collisionsAndPaths) {
        Debug.collisionsAndPaths = collisionsAndPaths;
    }

    public static void toggleCollisionsAndPaths() {
        collisionsAndPaths = !collisionsAndPaths;
    }

    public static void toggleShowGrid() {
        showGrid = !showGrid;
    }


    public boolean active = false;

    /**
     * Flipped by keycode 161 in handleKeyDown while top level debug is on.
     */
    public static boolean paused;
    /**
     * Bit mask of enabled log levels, checked in writeLog; resetLogFilter sets it to 255 so all
     * eight levels from 1 to 128 pass.
     */
    public static short logFilter;

    public static boolean showGrid = false;
    public static boolean collisionsAndPaths = false;

    /**
     * Maps view names to DebugView objects; getInstance replaces it with an empty dictionary when
     * it first creates the instance.
     */
    public static DictionaryKeyValue views = new DictionaryKeyValue();
    /**
     * Snapshot of the dictionary keys, refreshed by registerView after each put; the dispatch
     * loops iterate this array, so it stays null until a view is registered.
     */
    public static Object[] viewNames;

    public static boolean initialized = false;

    public static Debug instance = null;

    public static boolean extraFlag = false;

    public static float screenToWorldX(float screenX) {
        // Adds the zoom-scaled screen offset to the camera's view origin; for example, a view X of
        // 100, a zoom of 2 and a screen X of 50 give a world X of 125.
        return CameraController.getViewX() + screenX / GameManager.camera.zoom;
    }

    public static float screenToWorldY(float screenY) {
        return CameraController.getViewY() + screenY / GameManager.camera.zoom;
    }

    /**
     * Applies one option value: flags are set directly, and a view-backed option enables the named
     * view when true and disables it when false. A name that matches no branch changes nothing.
     */
    public static void applyOption(String option, boolean value) {
        if (option.equals("Collisions And Paths (C)")) Debug.setCollisionsAndPaths(value);
        else if (option.equals("Show Grid (G)")) showGrid = value;
        else if (option.equals("Relation Viewer (P)")) {
            // setViewText disables the view and sendViewMessage enables it, both with an empty
            // message.
            if (!value) setViewText("Relation Viewer (P)", "");
            else sendViewMessage("Relation Viewer (P)", "");
        }else if (option.equals("Free Scroller")) {
            if (!value) setViewText("Free Scroller", "");
            else sendViewMessage("Free Scroller", "");
        }
        else if (option.equals("Logger")) {
            if (!value) setViewText("Logger", "");
            else sendViewMessage("Logger", "");
        }
        else if (option.equals("Entity Selector")) {
            if (!value) setViewText("Entity Selector", "");
            else sendViewMessage("Entity Selector", "");
        }
        else if (option.equals("Gestures")) {
            if (!value) setViewText("Gestures", "");
            else sendViewMessage("Gestures", "");
        }
        else if (option.equals("Ruler")) {
            if (!value) setViewText("Ruler", "");
            else sendViewMessage("Ruler", "");
        }
        else if (option.equals("Screen Recorder")) {
            if (!value) setViewText("Screen Recorder", "");
            else sendViewMessage("Screen Recorder", "");
        } else if (option.equals("Speed Controller")) {
            if (!value) setViewText("Speed Controller", "");
            else sendViewMessage("Speed Controller", "");
        } else if (option.equals("Display Performance Attributes")) DebugScreenDisplay.showFillStats = value;
        else if (option.equals("Display Gameplay Attributes")) DebugScreenDisplay.showDebugValues = value;
        else if (option.equals("Top Level Debug (9)")) topLevelDebug = value;
        else if (option.equals("Decoration Transparent")) decorationTransparent = value;
        else if (option.equals("Infinite HP")) infiniteHp = value;
        else if (option.equals("Infinite Lives")) infiniteLives = value;
        else if (option.equals("Infinite Ammo")) infiniteAmmo = value;
        else if (option.equals("Bitmap debug")) Bitmap.setShowDebugBounds(value);
        else if (option.equals("Entity names")) entityNames = value;
        else if (option.equals("FPS")) DebugScreenDisplay.showFps = value;
        else if (option.equals("Infinite Jumps")) infiniteJumps = value;
        else if (option.equals("Sound Events")) soundEvents = value;
        else if (option.equals("Spawn Points")) spawnPoints = value;
        else if (option.equals("High Damage")) highDamage = value;
        else if (option.equals("Kill All Enemies")) killAllEnemies = value;
        else if (option.equals("Keyboard")) {
            keyboard = value;
            // The Keyboard flag also shows or hides the on-screen keyboard through libGDX.
            Gdx.input.setOnscreenKeyboardVisible(value);
        }
    }


    /**
     * Reports the current state of an option, reading view-backed options from each view's enabled
     * field and the rest from the static flags; an unknown name logs a level-2 warning and returns
     * false.
     */
    public static boolean isOptionEnabled(String option) {
        if (option.equals("Collisions And Paths (C)")) return collisionsAndPaths;
        if (option.equals("Show Grid (G)")) return showGrid;
        if (option.equals("Relation Viewer (P)")) return DebugEntityRelation.getInstance().enabled;
        if (option.equals("Free Scroller")) return DebugFreeScroller.getFreeScroller().enabled;
        if (option.equals("Logger")) return DebugLogger.getLogger().enabled;
        if (option.equals("Entity Selector")) return DebugEntitySelector.getEntitySelector().enabled;
        if (option.equals("Gestures")) return DebugGesturesDetector.getGesturesDetector().enabled;
        if (option.equals("Ruler")) return DebugRuler.getInstance().enabled;
        if (option.equals("Screen Recorder")) return DebugScreenRecorder.getInstance().enabled;
        else if (option.equals("Speed Controller")) return DebugSpeedController.getInstance().enabled;
        else if (option.equals("Display Performance Attributes")) return DebugScreenDisplay.showFillStats;
        else if (option.equals("Display Gameplay Attributes")) return DebugScreenDisplay.showDebugValues;
        else if (option.equals("Top Level Debug (9)")) return topLevelDebug;
        else if (option.equals("Decoration Transparent")) return decorationTransparent;
        else if (option.equals("Infinite HP")) return infiniteHp;
        else if (option.equals("Infinite Lives")) return infiniteLives;
        else if (option.equals("Infinite Ammo")) return infiniteAmmo;
        else if (option.equals("Bitmap debug")) return Bitmap.showDebugBounds;
        else if (option.equals("Entity Editor")) {
            // initialize registers Entity Editor only on desktop, so other platforms report false
            // without touching its instance.
            if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                return DebugEntityEditor.getInstance().enabled;
            }
            return false;
        }
        else if (option.equals("Entity names")) return entityNames;
        else if (option.equals("Infinite Jumps")) return infiniteJumps;
        else if (option.equals("FPS")) return DebugScreenDisplay.showFps;
        else if (option.equals("Sound Events")) return soundEvents;
        else if (option.equals("Spawn Points")) return spawnPoints;
        else if (option.equals("High Damage")) return highDamage;
        else if (option.equals("Kill All Enemies")) return killAllEnemies;
        else if (option.equals("Keyboard")) return keyboard;
        else Debug.logWithLevel("Debug.isDebugActivated - str not found: " + option, (short) 2);
        return false;
    }


    public static void updateViews() {
        // Enabled views are refreshed only after initialize has run and while top level debug is
        // on.
        if (!initialized || !topLevelDebug) {
            return;
        }

        for (int i = 0; i < viewNames.length; i++) {
            // Keys are converted to String with + "" before the lookup.
            DebugView view = (DebugView) views.get(viewNames[i] + "");
            if (view.enabled) view.onRefresh();
        }

    }

    public void handleKeyDown(int keycode) {
        if (!initialized) {
            return;
        }

        // This toggle runs before the check below, so the press that turns top level debug on is
        // also passed to the camera and the views, while the press that turns it off is not.
        if (keycode == 112) {
            topLevelDebug = !topLevelDebug;
        }

        // the remaining debug keys only work while top level debug is on
        if (topLevelDebug) {
            switch (keycode) {

                case 152:
                    toggleCollisionsAndPaths();
                    break;

                case 156:
                    toggleShowGrid();
                    break;

                case 161:
                    paused = !paused;
                    break;

                // The Relation Viewer lookup below has no null check, so that view must already be
                // registered, which initialize does.
                case 165:
                    ((DebugView) views.get("Relation Viewer (P)")).toggle("");
                    break;

                case 169:
                    CamNode node = CameraController.getCurrentNode();
                    NodeConfiguration config = node.activeConfig;
                    // Negating keeps the magnitude and flips the sign, so 1 becomes -1 and then 1
                    // again; both the active and the stored configuration of the current node are
                    // flipped.
                    config.lockScrollX = (byte) -config.lockScrollX;
                    config = node.config;
                    config.lockScrollX = (byte) -config.lockScrollX;
                    break;

                case 170:
                    killAllEnemies = !killAllEnemies;
                    break;

                case 172:
                    // Prepares the entity editor only when the current view's screenId is 500 and
                    // the editor is not already enabled, and then clears the editor's entity data.
                    if (GameManager.currentView.screenId == 500 && !DebugEntityEditor.editorEnabled) {
                        ViewGameplay.prepareEntityEditor();
                        DebugEntityEditor.entityData.clear();
                    }
                    break;

                case 173:
                    Bitmap.setShowDebugBounds(!Bitmap.showDebugBounds);
                    break;

                case 174:
                    CamNode node2 = CameraController.getCurrentNode();
                    NodeConfiguration config2 = node2.activeConfig;
                    // The same sign flip as keycode 169, applied to lockScrollY.
                    config2.lockScrollY = (byte) -config2.lockScrollY;
                    config2 = node2.config;
                    config2.lockScrollY = (byte) -config2.lockScrollY;
                    break;

            }
            // After the switch, every key, including those handled above, also goes to the camera
            // controller and then to each enabled view.
            CameraController.handleDebugKey(keycode);
            for (int i = 0; i < viewNames.length; i++) {
                DebugView view = (DebugView) views.get(viewNames[i] + "");
                if (view.enabled) view.onKeyDown(keycode);
            }


        }
    }

    public void handleKeyUp(int keycode) {
        if (!initialized) {
            return;
        }

        if (topLevelDebug) {
            // Key releases go to the camera controller and the enabled views only while top level
            // debug is on.
            CameraController.clearDebugKey(keycode);
            for (int i = 0; i < viewNames.length; i++) {
                DebugView view = (DebugView) views.get(viewNames[i] + "");
                if (view.enabled) view.onKeyUp(keycode);
            }
        }

    }

    public void renderOverlay(PolygonSpriteBatch g) {
        if (!initialized) return;

        if (topLevelDebug) {
            for (int i = 0; i < viewNames.length; i++) {
                // The recorder is skipped here because it is rendered separately after the loop;
                // that later lookup has no null check, so the view must be registered.
                if ("Screen Recorder".equals(viewNames[i])) continue;
                DebugView view = (DebugView) views.get(viewNames[i] + "");
                if (view.enabled) view.render(g);
            }
            // the screen recorder is drawn after all other views
            DebugView view = (DebugView) views.get("Screen Recorder");
            if (view.enabled) view.render(g);
        } else {
            // With top level debug off, only the Display All Attributes view can draw, and it is
            // null-checked because the lookup may find nothing.
            DebugView view = (DebugView) views.get("Display All Attributes");
            if (view != null && view.enabled) view.render(g);
        }

    }

    public static void renderViews(PolygonSpriteBatch g) {
        if (!initialized) return;

        if (topLevelDebug) {
            int count = viewNames.length;
            for (int i = 0; i < count; i++) {
                DebugView view = (DebugView) views.get(viewNames[i] + "");
                // Every enabled view is painted with a fixed frame time of 1.
                if (view.enabled) view.paint(g, 1f);
            }
        }

        // Camera debug drawing comes after the views and needs a loaded map for its paint offset.
        if (topLevelDebug && PolygonMap.getInstance() != null) CameraController.render(g, PolygonMap.getInstance().paintOffset);
    }

    public void dispatchPointerDragged(int pointer, int x, int y) {
        if (!initialized) {
            return;
        }

        if (topLevelDebug) {
            int count = viewNames.length;
            for (int i = 0; i < count; i++) {
                DebugView view = (DebugView) views.get(viewNames[i] + "");
                if (view.enabled) view.onPointerDrag(pointer, x, y);
            }
        }
    }

    public void dispatchPointerPressed(int pointer, int x, int y) {
        if (!initialized) {
            return;
        }

        if (topLevelDebug) {
            int count = viewNames.length;
            for (int i = 0; i < count; i++) {
                DebugView view = (DebugView) views.get(viewNames[i] + "");
                if (view.enabled) view.onPointerDown(pointer, x, y);
            }
        }
    }

    public void dispatchPointerReleased(int pointer, int x, int y) {
        if (!initialized) {
            return;
        }

        if (topLevelDebug) {
            int count = viewNames.length;
            for (int i = 0; i < count; i++) {
                DebugView view = (DebugView) views.get(viewNames[i] + "");
                if (view.enabled) view.onPointerUp(pointer, x, y);
            }
        }
    }

    public void dispatchPointerMoved(int x, int y) {
        if (!initialized) {
            return;
        }

        if (topLevelDebug) {
            int count = viewNames.length;
            for (int i = 0; i < count; i++) {
                DebugView view = (DebugView) views.get(viewNames[i] + "");
                // Pointer movement is passed to onCommand with a null message array.
                if (view.enabled) view.onCommand(x, y, null);
            }
        }
    }

    public void dispatchFling(int velocityX, int velocityY) {
        if (!initialized) {
            return;
        }

        if (topLevelDebug) {
            int count = viewNames.length;
            for (int i = 0; i < count; i++) {
                DebugView view = (DebugView) views.get(viewNames[i] + "");
                // Fling velocities reach each enabled view through onKeyEvent.
                if (view.enabled) view.onKeyEvent(velocityX, velocityY);
            }
        }
    }

    public void dispatchText(String text) {
        if (!initialized) {
            return;
        }

        if (topLevelDebug) {
            int count = viewNames.length;
            for (int i = 0; i < count; i++) {
                DebugView view = (DebugView) views.get(viewNames[i] + "");
                // Text input reaches each enabled view through onMessage.
                if (view.enabled) view.onMessage(text);
            }
        }
    }


    public static void sendViewMessage(String viewName, String message) {
        if (!initialized) {
            return;
        }
        DebugView view = ((DebugView) views.get(viewName));
        // An unknown name is ignored, and a known view is enabled with the message.
        if (view != null) view.enable(message);
    }


    /**
     * Unlike sendViewMessage, the lookup here is not null-checked, so the name must already be
     * registered before initialized is set.
     */
    public static void setViewText(String viewName, String message) {
        if (!initialized) {
            return;
        }

        ((DebugView) views.get(viewName)).disable(message);
    }

    public static void logInfo(String msg) {
        Debug.logWithLevel(msg, (short) 1);
    }

    public static void logWithLevel(Object msg, short logLevel) {
        // Converts any object to text with + "" before logging.
        Debug.writeLog(msg + "", logLevel, "", "");
    }


    // lvl is a bit flag that is checked against logFilter
    public static void writeLog(String msg, short lvl, String color_code, String background_color) {
        // The message is logged only while top level debug is on. For example, level 4 passes with
        // a filter of 255 but is dropped with a filter of 3, because 4 & 3 is 0.
        if (topLevelDebug && (logFilter & lvl) != 0) {
            DebugLogger.getLogger().log(logPrefix(lvl) + msg, color_code, background_color);
        }
    }

    /**
     * Maps a single level bit to its tag; any other value, such as 3, leaves r null, which the
     * concatenation in writeLog turns into the text "null".
     */
    public static String logPrefix(short lvl) {
        String r = null;
        switch (lvl) {
            case 1:
                r = "[INFO] ";
                break;
            case 2:
                r = "[WARNING] ";
                break;
            case 4:
                r = "[ERROR] ";
                break;
            case 8:
                r = "[CAMERA] ";
                break;
            case 32:
                r = "[SOUND] ";
                break;
            case 64:
                r = "[ENGINE] ";
                break;
            case 16:
                r = "[FILE SIZE WARNING] ";
                break;
            case 128:
                r = "[AD_MANAGER] ";
                break;
        }
        return r;
    }


    public static void logException(String tag, Exception e) {
        // Character 27 is the escape character, so these strings are ANSI terminal escape
        // sequences passed to the logger as color codes.
        final String blue = (char) 27 + "[32m";
        final String redBackground = (char) 27 + "[41m";
        final String reset = (char) 27 + "[0m";
        // Every line is logged at level 4, so logFilter shows or drops the whole block together.
        writeLog("=========================Exception==============================", (short) 4, blue, redBackground);
        writeLog("TAG:\t" + tag, (short) 4, blue, reset);
        writeLog("EXCEPTION:\t" + e, (short) 4, blue, reset);
        writeLog("STACK_TRACE:\t", (short) 4, blue, reset);
        StackTraceElement[] elements = e.getStackTrace();
        // Each stack frame becomes its own log line.
        for (int i = 0; i < elements.length; i++) {
            writeLog(elements[i] + "", (short) 4, blue, reset);
        }
        writeLog("====================================================================", (short) 4, blue, redBackground);
    }


    /**
     * Uses the same layout as logException but accepts any Throwable, including errors.
     */
    public static void logThrowable(String tag, Throwable e) {
        final String blue = (char) 27 + "[32m";
        final String redBackground = (char) 27 + "[41m";
        final String reset = (char) 27 + "[0m";
        writeLog("=========================THROWABLE==============================", (short) 4, blue, redBackground);

        writeLog("TAG:\t" + tag, (short) 4, blue, reset);
        writeLog("THROWABLE:\t" + e, (short) 4, blue, reset);
        writeLog("STACK_TRACE:\t", (short) 4, blue, reset);
        StackTraceElement[] elements = e.getStackTrace();
        for (int i = 0; i < elements.length; i++) {
            writeLog(elements[i] + "", (short) 4, blue, reset);
        }
        writeLog("====================================================================", (short) 4, blue, redBackground);
    }

    public static void printToConsole(String msg) {
        // Writes straight to standard output with a fixed tag, ignoring topLevelDebug and
        // logFilter.
        System.out.println("<<==ALPHA GUNS 2==>>" + msg);
    }

    public static void notifyView(String viewName) {
        if (!initialized) {
            return;
        }
        // Behaves like sendViewMessage with an empty message.
        sendViewMessage(viewName, "");
    }

    public static Debug getInstance() {
        // Creating the instance also replaces views with an empty dictionary, so any view
        // registered before the first call is dropped.
        if (instance == null) {
            instance = new Debug();
            views = new DictionaryKeyValue();
        }

        return instance;
    }

    public static void addView(String viewName, DebugView view) {
        if (!initialized) {
            return;
        }

        // Registers the view and then enables it with an empty message; registerView alone leaves
        // the view's enabled state unchanged.
        registerView(viewName, view);
        view.enable("");
    }

    public static void registerView(String viewName, DebugView view) {
        if (!initialized) {
            return;
        }

        // A duplicate name is only logged; the put below still replaces the earlier view.
        if (views.containsKey(viewName)) {
            Debug.logInfo("Debug With Name " + viewName + " already exists");
        }
        views.put(viewName, view);
        // Rebuilds the cached name array so the dispatch loops see the new view.
        viewNames = views.keys();

    }


    public static void resetLogFilter() {
        // getInstance is called first so the instance and its views dictionary exist before the
        // filter is set.
        getInstance();
        logFilter = 255;
    }

    public static void initialize() {
        // This is set first because addView and registerView return early while initialized is
        // false.
        initialized = true;
        Debug.addView("Speed Controller", DebugSpeedController.getInstance());
        Debug.addView("Display All Attributes", DebugScreenDisplay.getInstance());


        Debug.registerView("Gestures", DebugGesturesDetector.getGesturesDetector());
        Debug.addView("Logger", DebugLogger.getLogger());
        Debug.addView("Ruler", DebugRuler.getInstance());
        Debug.registerView("Relation Viewer (P)", DebugEntityRelation.getInstance());
        Debug.addView("Free Scroller", DebugFreeScroller.getFreeScroller());
        Debug.addView("Screen Recorder", DebugScreenRecorder.getInstance());
        Debug.registerView("Entity Selector", DebugEntitySelector.getEntitySelector());
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            Debug.registerView("Entity Editor", DebugEntityEditor.getInstance());
        }
        Debug.registerView("Decorator", DebugDecorator.getInstance());

        DebugLogger.setStackTraceEnabled(true);
        // Saved options are applied only after all views are registered, because view-backed
        // options look up their view by name.
        for (int i = 0; i < debugOptionNames.length; i++) {
            boolean debugSetting = loadDebugSetting(debugOptionNames[i]);
            Debug.applyOption(debugOptionNames[i], debugSetting);
        }
        // Forces top level debug on after loading, overriding any saved Top Level Debug value.
        Debug.setTopLevelDebug(true);

        Debug.addView("DebugConfigView", new DebugConfigView());
        // Enables the Logger view again, the same way addView did above.
        notifyView("Logger");
    }


}
