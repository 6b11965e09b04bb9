/*
 * Builds and runs a scrollable store screen whose rows of games come from a JSON config, and
 * offers static helpers that open that screen from an on-screen spot icon, fetch the store config,
 * preload its asset bundle and post analytics events. The constructor works out layout scales from
 * the GUI viewport and loads shared assets into static fields. It then stacks RowInfo rows
 * vertically, selects the first game, sets up the scroller, submits queued background tasks and
 * rotates the camera in portrait. While the screen is open, update() runs before draw() each
 * frame, and touch and key input reach selectGame through the move methods. unload() undoes the
 * camera rotation and disposes resources; static state outlives an instance, and resetStaticState
 * clears it between openings.
 */
package com.taltavik.riextensions.pushmessage.mockStore;

import android.util.Log;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.ext_gamemanager.Bitmap;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.GUIObject;
import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.gamemanager.Point;
import com.taltavik.ext_gamemanager.Sound;
import com.taltavik.ext_gamemanager.Timer;
import com.taltavik.ext_gamemanager.assetbundles.AssetBundleManagerListner;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsAgent;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsHelper;
import com.taltavik.riextensions.cloudsync2.CloudSyncUtils;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.ui.dialogbox.implementations.ProgressSpinnerAndroid;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class MockStoreManager {
    /**
     * Spot whose id matches the client's current spot, set by updateSpotIcon; while it is null or
     * disabled, the spot icon is neither drawn nor touchable.
     */
    public static MockStoreSpot activeSpot;
    public static float scale = 1;
    /**
     * Fallback view size, used when the constructor cannot read the GUI viewport.
     */
    public static float viewWidth = 1280;
    public static float viewHeight = 720;
    /**
     * Spots keyed by DynamicIAPProduct.stringToId of their name, filled by loadSpotData;
     * updateSpotIcon does nothing while this is still null.
     */
    public static DictionaryKeyValue spots;
    public static Bitmap spotIcon;

    public Bitmap titleBitmap;
    public Bitmap backgroundBitmap;

    /**
     * Read only in the portrait branch of the constructor, where it swaps the world width and
     * height into the view size.
     */
    public static boolean landscape;
    public static GdxGameFont categoryFont;
    /**
     * Multiplier applied to game icon sizes; the constructor recomputes it as headingRatio times
     * dimensionScale, for example 0.26 at a 720-pixel short side.
     */
    public static float rowGap = 0.34f;
    public ArrayList rows;
    public static float selectedScale = 1.1f;
    /**
     * Static, so draw, the touch handlers, keyUp and every move method share one selection.
     */
    public static GameInfo selectedGame;
    public static float itemGap = 0.2f;
    public static float titleHeight = 40;
    public static float firstRowGap = 24;
    public static float titleOffset = 14;
    public static float titleGap = 15;
    public static float headingRatio = 0.26f;
    public static float fontScale = 1.2f;
    public static Bitmap borderBitmap;
    public Bitmap starIcon;
    /**
     * Stops loadStore from starting a second config fetch thread; the thread clears it in its
     * finally block, so a failed fetch can be retried.
     */
    public static boolean fetchStarted;
    public static Bitmap placeholderBitmap;
    public SmoothScrollingPoint scroller;
    public boolean touchHandled;
    public static ProgressSpinnerAndroid spinner;

    public static boolean spinnerShowing;
    public static boolean configReady;

    /**
     * -999 is the sentinel for "no key waiting to repeat"; keyUp and handleKeyRepeat reset it to
     * that value.
     */
    public int pendingKey = -999;
    public static Point touchDownPoint = new Point();
    public boolean dragging;
    public Camera camera;
    public static JsonValue config;
    public boolean showingLoading;
    public boolean busy;
    public static boolean useLocalConfig;

    public boolean needsRedraw;

    public static float rowOffset;
    public static float headingOffset;
    public static float selectedIconScale = 0.3f;
    public static float infoScale = 0.15f;
    public boolean keyHeld;
    public RowInfo touchedRow;

    /**
     * repeatDelayTimer spaces repeated moves while a direction key is pending. keyRepeatTimer sets
     * needsRedraw on each expiry, and keyDown needs needsRedraw before it accepts a new key.
     */
    public Timer repeatDelayTimer;
    public HashSet heldKeys = new HashSet();
    public Timer keyRepeatTimer = new Timer(0.02f);
    /**
     * Set by openStoreScreen and cleared by loadStore. While it is set, and the TV flag is off,
     * touch scrolling and the scroll step in moveUp and moveDown are skipped.
     */
    public static boolean purchasePending;
    public Sound clickSound;
    /**
     * Set when the constructor rotates the camera for portrait; unload rotates it back and
     * restores savedCameraPosition.
     */
    public static boolean cameraAdjusted;
    public static Point savedCameraPosition;
    /**
     * Recomputed by the constructor: the top bar takes 7% of the height in landscape and 25% in
     * portrait.
     */
    public static float topBarHeight = 0;
    public static float dimensionScale = 1;
    public static float orientationScale;
    public static String spotName;
    public static GUIObject iconObject;
    public static String fontFolder;
    public static String storeUrl = "https://store-host.example/javaMockstore/index.php";
    public static String moreGamesUrl = "https://store-host.example/amazonMoreGamesStore/";
    public final boolean enabled = true;
    /**
     * Runnables queued before a screen is built; a later constructor submits them to its executor
     * only when the first row has games.
     */
    public static ArrayList backgroundTasks = new ArrayList();
    public static String eventUrl = "https://events-host.example/Analytics/fireServerSideEvents.php";
    /**
     * Single-thread executor created per instance, so submitted background tasks run one at a
     * time, in order.
     */
    public static ExecutorService executor;
    public static Point titlePosition;
    public static boolean exitEnabled;
    /**
     * -1 means no spot; updateSpotIcon compares it with the client's current spot id and skips all
     * work while they are equal.
     */
    public static int lastSpotId = -1;
    public static float headerPadding;
    public static boolean smallHeading;

    public static GdxGameFont headingFont;

    public static boolean useDefaultStore;

    /**
     * Requires json to contain assetsInfo.gameFontFolder and a javaMockstoreConfig array with one
     * entry per row. Every step's duration is logged through logStep.
     */
    public MockStoreManager(JsonValue json, boolean debug) {
        // logStep returns its end time, which becomes the start of the next step, so each log line
        // shows the step time and the time since t0.
        long t0 = System.nanoTime();
        log("Constructor started");
        viewWidth = 1280;
        viewHeight = 720;
        try {
            // If reading the viewport throws, the 1280x720 defaults set just above remain.
            viewWidth = ExtensionGDX.clientInterface.getGuiViewport().getWorldWidth();
            viewHeight = ExtensionGDX.clientInterface.getGuiViewport().getWorldHeight();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        long tStep = logStep("read GUI viewport size", t0, t0);
        // When the device width is less than the screen height, viewWidth grows by worldWidth
        // minus 720. For example, a world width of 800 gives 800 + 80 = 880, and 720 is left
        // unchanged.
        if (ExtensionGDX.clientInterface.getDeviceWidth() < ExtensionGDX.clientInterface.getScreenHeight()) {
            float diffPortrait = -(360f - (ExtensionGDX.clientInterface.getGuiViewport().getWorldWidth() * 0.5f));
            viewWidth += (diffPortrait * 2f);
            if (landscape) {
                viewWidth = ExtensionGDX.clientInterface.getGuiViewport().getWorldHeight();
                viewHeight = ExtensionGDX.clientInterface.getGuiViewport().getWorldWidth();
            }
        }
        tStep = logStep("calculate orientation dimensions", tStep, t0);
        // Header padding is 4% of the view width, for example 51.2 at a width of 1280.
        headerPadding = viewWidth * 0.04f;
        // orientationScale maps the longer side to 1280, so a 1920x1080 landscape view gives 0.667
        // and a top bar of 75.6.
        if (viewWidth > viewHeight) {
            topBarHeight = 0.07f * viewHeight;
            orientationScale =  1280 / viewWidth;
        } else {
            topBarHeight = 0.25f * viewHeight;
            orientationScale = 1280/ viewHeight;
        }
        // dimensionScale is the shorter side divided by 720: 1 at 1280x720 and 1.5 at 1920x1080.
        if (viewWidth > viewHeight) {
            dimensionScale = viewHeight / 720;

        } else {
            dimensionScale = viewWidth / 720;
        }
        // All spacing derives from dimensionScale. At 1.5, rowGap becomes 0.39, rowOffset 60,
        // headingOffset 22.5, itemGap 0.2301 and fontScale 1.8.
        rowGap = headingRatio * dimensionScale;
        rowOffset = titleHeight * dimensionScale;
        headingOffset = titleGap * dimensionScale;
        itemGap = rowGap * 0.59f;
        scale = dimensionScale;
        fontScale = dimensionScale * 1.2f;

        repeatDelayTimer = new Timer(0.3f);
        fontFolder = json.get("assetsInfo").getString("gameFontFolder");
        JsonValue con = json.get("javaMockstoreConfig");
        // Replaces the static executor reference; unload and resetStaticState shut down whichever
        // executor is current.
        executor = Executors.newSingleThreadExecutor();
        this.rows = new ArrayList();
        tStep = logStep("calculate scales, read JSON config, create executor", tStep, t0);
        try {
            // The border is loaded only when the static field is empty, so later instances reuse
            // it. A load failure is ignored here, and debug builds read from the
            // extensionRequiredAssets folder.
            if (borderBitmap == null) {
                try {
                    if (debug) {
                        borderBitmap = new Bitmap("extensionRequiredAssets/mockStoreDefault/border.png");
                    } else {
                        borderBitmap = new Bitmap("mockStore/border.png");
                    }

                } catch (Exception ex) {
                }
            }
            if (debug) {
                starIcon = new Bitmap("extensionRequiredAssets/mockStoreDefault/greyStar.png");
            } else {
                starIcon = new Bitmap("mockStore/greyStar.png");
            }

        } catch (Exception ex2) {
            ex2.printStackTrace();
        }
        tStep = logStep("load selection border and star", tStep, t0);

        this.clickSound = new Sound("mockstore/click.ogg");
        tStep = logStep("load mockstore/click.ogg", tStep, t0);

        try {

            // Both fonts live in static fields and load only when null, so they are reused until
            // unload or resetStaticState clears them.
            if (categoryFont == null) {
                categoryFont = new GdxGameFont(fontFolder + "/catorgory/catorgory.fnt");
            }

        } catch (Exception ex2) {
            ex2.printStackTrace();
        }
        tStep = logStep("load heading font", tStep, t0);

        try {

            if (headingFont == null) {
                // smallHeading chooses the smaller heading font folder; the flag only takes effect
                // while headingFont is null.
                if (smallHeading) {
                    headingFont = new GdxGameFont(fontFolder + "/amazonHeadingSmall/amazonHeading.fnt");
                } else {
                    headingFont = new GdxGameFont(fontFolder + "/amazonHeading/amazonHeading.fnt");
                }
            }
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }
        tStep = logStep("load Amazon heading font", tStep, t0);

        // The first row starts below the top bar plus 2.5 category-font line heights at fontScale.
        float y = topBarHeight + (categoryFont.getLineHeight(fontScale) * 2.5f);
        int num = 0;
        // Rows with no games are dropped, and num counts only the rows kept, so row indices stay
        // contiguous. Each kept row moves y down by rowOffset plus the first row's first icon
        // height times rowGap. For example, at scale 1 with 400-pixel icons, rows are 144 apart,
        // and 24 more are added after the first row.
        for (int i = 0; i < con.size; i++) {
            long tRow = System.nanoTime();
            RowInfo row = new RowInfo(con.get(i), y, num);
            log("RowInfo[" + i + "] \"" + con.get(i).name + "\" took " + formatMillis(System.nanoTime() - tRow) + " ms; games=" + row.games.size());
            if (row.games.size() > 0) {
                this.rows.add(row);
                if (((RowInfo) this.rows.get(0)).games.size() > 0) {
                    y += (rowOffset) + ((((RowInfo) this.rows.get(0)).games.get(0)).icon.getHeight() * rowGap);
                }


                if (num == 0) {
                    y += (firstRowGap * dimensionScale);
                }

                num++;
            }
        }
        tStep = logStep("create all RowInfo/GameInfo objects", tStep, t0);

        // The first kept row supplies the initial selection. No click sound plays because no game
        // was selected before.
        if (!((RowInfo) this.rows.get(0)).games.isEmpty()) {
            selectGame(((RowInfo) this.rows.get(0)).games.get(0));
        }


        tStep = logStep("select first game", tStep, t0);

        scroller = new SmoothScrollingPoint();

        if (!((RowInfo) this.rows.get(0)).games.isEmpty()) {
            // The scroll range runs from the top bar to 96% of the view height, and its extent is
            // the distance from the top bar to the top of the last row's first button.
            scroller.startScroll(topBarHeight, viewHeight * 0.96f, (((RowInfo) this.rows.get(rows.size() - 1)).games.get(0)).button.getTop() - topBarHeight, false, true);

            scroller.setSmoothing(0.2f);


            // Queued tasks are submitted only after the rows exist, and the single-thread executor
            // runs them in queue order.
            for (int i = 0; i < backgroundTasks.size(); i++) {
                executor.execute((Runnable) backgroundTasks.get(i));
            }


        }
        tStep = logStep("configure scrolling and submit background tasks", tStep, t0);


        try {
            // Each row's positions are reset and its title y updated. An exception stops the
            // remaining rows, but construction continues.
            for (int p = 0; p < rows.size(); p++) {
                ((RowInfo) rows.get(p)).resetPositions();
                ((RowInfo) rows.get(p)).updateTitleY();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        tStep = logStep("reposition rows and titles", tStep, t0);

        // Starting with needsRedraw set lets the first keyDown be accepted at once.
        needsRedraw = true;

        ExtensionGDX.clientInterface.onMockstoreOpened();
        tStep = logStep("onMockstoreOpened callback", tStep, t0);

        this.camera = ExtensionGDX.clientInterface.getGuiViewport().getCamera();

        // The cameraAdjusted guard stops a second instance from rotating the camera again before
        // unload has rotated it back.
        if (ExtensionGDX.clientInterface.getDeviceWidth() < ExtensionGDX.clientInterface.getScreenHeight() && !cameraAdjusted) {
            savedCameraPosition = new Point(this.camera.position.x, this.camera.position.y);
            this.camera.rotate(this.camera.direction, 90f);
            this.camera.position.set(viewWidth / 2, viewHeight / 2, 0);
            cameraAdjusted = true;
            this.camera.update();
        }
        tStep = logStep("configure camera", tStep, t0);


        // The title and background always come from the default asset folder, whatever the debug
        // flag says.
        this.titleBitmap = new Bitmap("extensionRequiredAssets/mockStoreDefault/title.png");
        tStep = logStep("load title.png", tStep, t0);


        this.backgroundBitmap = new Bitmap("extensionRequiredAssets/mockStoreDefault/bg.png");
        logStep("load bg.png", tStep, t0);

        // The title is scaled to fill the view width, and its centre sits half a scaled height
        // down, so its top edge is at y = 0. For example, a 640x100 title at width 1280 scales by
        // 2 and is centred at (640, 100).
        float scaleFactor = viewWidth / this.titleBitmap.getWidth();

        titlePosition = new Point(viewWidth * 0.5f, (this.titleBitmap.getHeight() * scaleFactor) * 0.5f);
        log("Constructor completed in " + elapsedMillis(t0) + " ms");


    }

    /**
     * Load spot data from remote config.
     */
    public static void loadSpotData() {
        // The spot icon bitmap is created even when the remote config has no spot data; in that
        // case spots is left as it was.
        spotIcon = new Bitmap((ExtensionGDX.clientInterface.getMockStoreIcon()));
        String jsonData = RemoteConfigManager.getValue("MockStoreSpotData");
        if (jsonData == null || jsonData.isEmpty()) {
            return;
        }

        spots = new DictionaryKeyValue();
        JsonValue spotDataJson = new JsonReader().parse(jsonData);

// Checking for both landscape and portrait keys
        boolean hasLandscape = spotDataJson.has("landscape");
        boolean hasPortrait = spotDataJson.has("portrait");

        // When either orientation key is present, the subtree for the current orientation replaces
        // the root. Portrait applies when the screen width is less than the device height.
        if (hasLandscape || hasPortrait) {

            if (ExtensionGDX.clientInterface.getScreenWidth() < ExtensionGDX.clientInterface.getDeviceHeight())
                spotDataJson = spotDataJson.get("portrait");
            else {
                spotDataJson = spotDataJson.get("landscape");
            }
        }

        // Every child entry must have a boolean "enable". "iconPos" is parsed as integer text
        // "x,y", so "120,40" becomes Point(120, 40), and "scale" defaults to 1.0. An entry named
        // "exit" becomes no spot and only sets exitEnabled.
        for (int i = 0; i < spotDataJson.size; i++) {
            JsonValue spotJson = spotDataJson.get(i);
            boolean enable = spotJson.getBoolean("enable");

            Point iconPos = null;
            if (spotJson.has("iconPos")) {
                String[] parts = spotJson.getString("iconPos").split(",");
                iconPos = new Point(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
            }
            float scale = 1.0f;
            if (spotJson.has("scale")) {
                scale = spotJson.getFloat("scale");
            }

            if (!spotJson.name.equals("exit"))
                spots.put(DynamicIAPProduct.stringToId(spotJson.name), new MockStoreSpot(spotJson.name, iconPos, enable, scale));
            else {
                exitEnabled = enable;
            }
        }

    }

    /**
     * Logs a more-games click marked as default, sets purchasePending and shows default view 15;
     * any exception is printed and swallowed.
     */
    public static void openStoreScreen(String url) {
        try {

            MockStoreManager.trackMoreGamesClick(true);
            purchasePending = true;
            ExtensionGDX.showDefaultView(15);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Draws only when an icon object exists and the active spot is enabled, the same check
     * onSpotTouched uses.
     */
    public static void drawSpotIcon(PolygonSpriteBatch batch) {
        if (iconObject == null || activeSpot == null || !activeSpot.enabled)
            return;
        iconObject.draw(batch);
    }

    /**
     * Returns true when the touch hits the icon, after opening the active spot by name; otherwise
     * the touch stays unclaimed.
     */
    public static boolean onSpotTouched(int id, float x, float y) {
        if (iconObject == null || activeSpot == null || !activeSpot.enabled)
            return false;
        if (iconObject.containsPoint(x, y)) {
            MockStoreManager.openSpot(activeSpot.name);
            return true;
        }
        return false;
    }

    /**
     * Tasks run only when a later constructor submits them; unload and clearBackgroundTasks empty
     * the queue.
     */
    public static void addBackgroundTask(Runnable task) {
        backgroundTasks.add(task);
    }

    /**
     * Creates a new spinner on every call. spinnerShowing makes openSpot ignore further taps until
     * hideSpinner clears it.
     */
    public static void showSpinner() {
        System.out.println(" show progress spiner.....");
        spinnerShowing = true;
        CloudSyncUtils.log("showProgressSpinner");
        spinner = new ProgressSpinnerAndroid(true);


        spinner.setMessage("Please wait...");
        spinner.setVisible(true);
    }

    /**
     * Called repeatedly and returns at once when the current spot id has not changed.
     */
    public static void updateSpotIcon() {
        if (spots == null || lastSpotId == ExtensionGDX.clientInterface.getCurrentSpotId())
            return;

        lastSpotId = ExtensionGDX.clientInterface.getCurrentSpotId();

        if (lastSpotId == -1) {
            lastSpotId = -1;
            iconObject = null;
            activeSpot = null;
            return;
        }

        // An unknown id resets lastSpotId to -1, so the next call with the same id repeats the
        // lookup and clears the icon again.
        if (spots.containsKey(lastSpotId)) {
            activeSpot = (MockStoreSpot) spots.get(lastSpotId);
        } else {
            lastSpotId = -1;
            iconObject = null;
            activeSpot = null;
            return;
        }

        MockStoreSpot spot = (MockStoreSpot) spots.get(lastSpotId);
        // The GUIObject is created once, with a hashed id and the shared spot icon, and is then
        // moved and rescaled for whichever spot is active.
        if (iconObject == null) {
            iconObject = GUIObject.createAtPoint(
                    PlatformService.hashString("mockstore"),
                    spot.position.x,
                    spot.position.y, spotIcon);
        }
        iconObject.setPosition(spot.position.x, spot.position.y);
        iconObject.setScale(spot.scale);
    }

    /**
     * Every branch hides the spinner before returning, either on its own or through the final
     * hideSpinner.
     */
    public static void loadStore() {
        purchasePending = false;
        showSpinner();

        if (useDefaultStore) {
            MockStoreManager.trackMoreGamesClick(false);

            ExtensionGDX.showDefaultView(15);

        } else {
            // The bundle name is the first assetBundleInfo entry with ".zip" removed, so
            // "storeAssets.zip" becomes "storeAssets". A bundle that is already preloaded goes
            // straight to the default view.
            if (config != null && AssetsBundleManager.isPreloaded(config.get("assetsInfo").get("assetBundleInfo").get(0).name.replace(".zip", ""))) {

                MockStoreManager.trackMoreGamesClick(false);
                ExtensionGDX.showDefaultView(15);
            } else {
                if (config != null) {
                    final String p = config.get("assetsInfo").get("assetBundleInfo").get(0).name.replace(".zip", "");
                    final String checksum = config.get("assetsInfo").get("assetBundleInfo").get(0).getString("checksum");
                    // A preloaded bundle whose stored checksum differs from the config's has its
                    // files deleted; the preload that follows then fetches it again.
                    if (AssetsBundleManager.isPreloaded(p)) {
                        if (!((String) AssetsBundleManager.preloadedBundles.get(p)).equals(checksum)) {
                            AssetsBundleManager.deleteBundleFiles(p);
                        }
                    }
                    if (!AssetsBundleManager.isPreloaded(p)) {
                        MockStoreManager.openStoreScreen(MockStoreManager.moreGamesUrl);
                        AssetsBundleManager.preloadBundle(p, true, true, config.get("assetsInfo").get("assetBundleInfo").get(0));
                    } else {
                        MockStoreManager.openStoreScreen(MockStoreManager.moreGamesUrl);
                    }

                } else {
                    // With no config yet, the first caller opens the store screen and fetches the
                    // config on a new thread with preloading on. Later callers only open the store
                    // screen until the fetch ends.
                    if (!fetchStarted) {
                        fetchStarted = true;
                        hideSpinner();
                        openStoreScreen(MockStoreManager.moreGamesUrl);
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    fetchStoreConfig(true);
                                } finally {
                                    fetchStarted = false;
                                }
                            }
                        });
                        thread.start();
                        return;
                    } else {
                        MockStoreManager.openStoreScreen(MockStoreManager.moreGamesUrl);
                        hideSpinner();
                        return;
                    }
                }
            }

        }
        hideSpinner();
    }

    /**
     * Blocks on network I/O, so callers go through sendEventAsync; any failure is printed and
     * dropped.
     */
    public static void sendAnalyticsEvent(String eventName, GameInfo selectedGame) {
        DictionaryKeyValue params = Utility.getDefaultParams();
        params.put("serverSideServiceName", "mockstore");
        params.put("eventName", eventName);
        params.put("spot", spotName);
        params.put("sessionTimeStamp", Long.toString(RIAnalyticsAgent.getSessionTimeStamp()));
        params.put("packageName", "com.example.mockstore");
        params.put("countryISO", RIAnalyticsHelper.getCountryISO());
        long currentTimeStamp = System.currentTimeMillis();
        // The event offset is milliseconds since the session start; for example, a session start
        // of 1000 and a current time of 6000 give "5000".
        params.put("eventOffset", Long.toString(currentTimeStamp - RIAnalyticsAgent.getSessionTimeStamp()));
        params.put("firstSessionTimeStamp", Long.toString(RIAnalyticsAgent.getFirstSessionTimeStamp()));
        params.put("deviceModel", RIAnalyticsHelper.getDeviceModel());
        params.put("deviceSubModel", RIAnalyticsHelper.getDeviceSubModel());
        DictionaryKeyValue eventParams = new DictionaryKeyValue();

        // Game fields, plus day_num and android_id when the default params carry them, are nested
        // as a JSON object under eventParameters.
        eventParams.put("campaign_id", selectedGame.trackingId);
        eventParams.put("game_name", selectedGame.gameName);
        eventParams.put("url", selectedGame.url);
        if (params.containsKey("day_num")) {
            eventParams.put("day_num", String.valueOf(params.get("day_num")));

        }
        if (params.containsKey("android_id")) {
            eventParams.put("android_id", (String) params.get("android_id"));

        }
        eventParams.put("session_num", (String) params.get("launchCount"));

        JSONObject jsob = new JSONObject(eventParams.map);
        params.put("eventParameters", jsob);
        try {
            // While focus changes are paused, the event is built but never sent.
            if(ExtensionManager.focusChangesPaused){
                return;
            }
            // The remote config value replaces the static URL, so later calls start from that
            // value as their default.
            eventUrl = RemoteConfigManager.getValueOrDefault("serverSideEventUrl", eventUrl);
            URL url = new URL(eventUrl);
            JSONObject postDataParams = new JSONObject(params.map);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");

            OutputStream os = conn.getOutputStream();
            os.write(postDataParams.toString().getBytes("UTF-8"));
            os.close();

            // Reading the response code completes the request; the response body is ignored.
            conn.getResponseCode();


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void launchGame(GameInfo info) {
        openGameIntent(info);
    }

    /**
     * Returns the value just assigned, so an anonymous Runnable can use it as an expression.
     */
    public static boolean setConfigReady(boolean val) {
        return configReady = val;
    }

    public static void loadStoreInBackground() {
        loadStore();
    }

    public static boolean setFetchStarted(boolean ready) {
        return fetchStarted = ready;
    }

    public static void launchGameDirect(GameInfo info) {
        launchGame(info);
    }

    /**
     * Static setter that lets the delayed launch thread clear the busy flag on the owning
     * instance.
     */
    public static boolean setBusy(MockStoreManager manager, boolean val) {
        return manager.busy = val;
    }

    public static void sendEventInBackground(String eventName, GameInfo selectedGame) {
        sendAnalyticsEvent(eventName, selectedGame);
    }

    public static void launchFromGameThread(MockStoreManager manager, GameInfo info) {
        manager.launchGameInternal(info);
    }

    private static void log(String message) {
        Log.d("MockStoreManagerLoad", message);
    }

    public static String elapsedMillis(long startTimeNs) {
        return formatMillis(System.nanoTime() - startTimeNs);
    }

    /**
     * Logs the step's own time and the total time since loadStartNs, then returns now as the next
     * step's start.
     */
    public static long logStep(String step, long stepStartNs, long loadStartNs) {
        long now = System.nanoTime();
        log(step + " took " + formatMillis(now - stepStartNs) + " ms; cumulative " + formatMillis(now - loadStartNs) + " ms");
        return now;
    }

    /**
     * Does nothing unless showSpinner ran since the last hide; it dismisses the spinner and drops
     * it.
     */
    public static void hideSpinner() {
        if (spinnerShowing) {
            CloudSyncUtils.log("hideProgressSpinner");
            spinnerShowing = false;
            spinner.dismissSpinner();
            spinner = null;
        }
    }

    /**
     * Exceptions are swallowed, so an analytics failure cannot stop the store from opening.
     */
    public static void trackMoreGamesClick(final boolean isDefault) {

        try {
            DictionaryKeyValue data = new DictionaryKeyValue();
            data.put("spot", spotName);
            data.put("isDefault", isDefault);
            AnalyticsManager.logEvent("more_games_button_click_ri", data, true);

        } catch (Exception e) {

        }
    }

    /**
     * Starts a new thread per event, because sendAnalyticsEvent performs a blocking HTTP POST.
     */
    public static void sendEventAsync(final String eventName, final GameInfo g) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                sendEventInBackground(eventName, g);
            }
        });
        thread.start();
    }

    /**
     * Locale.US forces a dot as the decimal separator; for example, 1234567 ns gives "1.235".
     */
    public static String formatMillis(long nanos) {
        return String.format(Locale.US, "%.3f", nanos / 1000000.0);
    }

    /**
     * Ignored while the spinner is showing. The spot name is stored for the analytics events.
     */
    public static void openSpot(String spotName) {
        if (spinnerShowing) {
            return;
        }

        MockStoreManager.spotName = spotName;
        // On the render or main thread, loadStore runs on a new thread, so its spinner, preload
        // and network work stay off the calling thread.
        if (PlatformService.isRenderThread() || Utility.isMainThread()) {
            Thread thread2 = new Thread(new Runnable() {
                @Override
                public void run() {
                    MockStoreManager.loadStoreInBackground();
                }
            });
            thread2.start();
        } else {
            loadStore();
        }

    }

    /**
     * The busy flag makes overlapping launch requests return early until the current one clears
     * it.
     */
    public final void launchGameInternal(final GameInfo info) {
        if (busy) {
            return;
        }
        this.busy = true;
        // On low-memory devices the store textures are released before the game link is opened.
        if (Utility.getCachedDeviceRam() <= GameInfo.lowEndThreshold) {
            // Off the main thread, the texture release is posted to the libGDX application thread.
            // A further thread waits one second, then launches and clears busy, so this method
            // returns while busy is still set.
            if (Thread.currentThread().getId() != ExtensionGDX.mainThreadId) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        releaseTextures();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                launchGameDirect(info);
                                setBusy(MockStoreManager.this, false);
                            }
                        }).start();
                    }
                });
                return;
            }

            releaseTextures();
            launchGame(info);
            this.busy = false;
            return;
        }
        launchGame(info);
        this.busy = false;
    }

    /**
     * The remote config key "intentTypeForMockstore" picks the opener: "default" uses
     * Utility.openUrl, and any other value uses the other Utility store opener.
     */
    public static void openGameIntent(GameInfo game) {
        String openUrlType = RemoteConfigManager.getValueOrDefault("intentTypeForMockstore", "default");
        if (openUrlType.equals("default"))
            Utility.openUrl(game.url);
        else
            Utility.openAmazonStore(game.url);
    }

    /**
     * Euclidean distance; for example, (0, 0) and (3, 4) give 5. touchUp compares it with a
     * 30-pixel tap radius.
     */
    public static float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * A local config is read from the internal riStoreConfig.json. Otherwise, a non-empty
     * mockstoreURL updates storeUrl, and the POST goes to the mockStoreURL value, which defaults
     * to storeUrl. A null or empty response leaves config unchanged.
     */
    public static void fetchStoreConfig(boolean preLoad) {
        if (useLocalConfig) {
            config = new JsonReader().parse(Gdx.files.getFileHandle("riStoreConfig.json", Files.FileType.Internal));
        } else {
            String p = Utility.buildQueryString(Utility.getParams(true));
            if (!RemoteConfigManager.getValueOrDefault("mockstoreURL", "").equals(""))
                storeUrl = RemoteConfigManager.getValueOrDefault("mockstoreURL", storeUrl);
            String result = Utility.postAndGetBody(RemoteConfigManager.getValueOrDefault("mockStoreURL", storeUrl), p, "POST");
            if (result != null && !result.equals(""))
                config = new JsonReader().parse(result);
        }
        if (config != null) {
            final String p = config.get("assetsInfo").get("assetBundleInfo").get(0).name.replace(".zip", "");
            final String checksum = config.get("assetsInfo").get("assetBundleInfo").get(0).getString("checksum");
            // The checksum rule matches loadStore's: a preloaded bundle whose checksum differs has
            // its files deleted before the preload check.
            if (AssetsBundleManager.isPreloaded(p)) {
                if (!((String) AssetsBundleManager.preloadedBundles.get(p)).equals(checksum)) {
                    AssetsBundleManager.deleteBundleFiles(p);
                }
            }
            // A new preload registers a listener that sets configReady when this bundle id loads
            // and then removes itself. A bundle that is already preloading or preloaded sets
            // configReady immediately.
            if (!AssetsBundleManager.isPreloading(p) && !AssetsBundleManager.isPreloaded(p)) {
                AssetsBundleManager.preloadBundle(p, preLoad, preLoad, config.get("assetsInfo").get("assetBundleInfo").get(0));
                AssetsBundleManager.addListener(new AssetBundleManagerListner() {
                    @Override
                    public void onBundleLoaded(String id) {
                        if (p.equals(id)) {
                            setConfigReady(true);
                            AssetsBundleManager.removeListener(this);
                        }
                    }
                });
            } else {
                configReady = true;
            }
        }
    }

    public static void clearBackgroundTasks() {
        backgroundTasks.clear();
    }

    /**
     * Each try block stands alone, so a failed executor shutdown still lets the static assets,
     * spinner and flags be cleared for the next constructor.
     */
    public static void resetStaticState() {
        try {
            if (executor != null) {
                executor.shutdownNow();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            executor = null;
            borderBitmap = null;
            selectedGame = null;
            if (categoryFont != null) {
                // The font's BitmapFont is cleared before the font itself is dropped.
                categoryFont.font = null;
            }
            placeholderBitmap = null;
            categoryFont = null;
            headingFont = null;
            spinner = null;
            fetchStarted = false;
            spinnerShowing = false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The loading branch runs after releaseTextures. It fills a rectangle at 140% of the view,
     * starting at -20%, and centres "Please Wait" on it.
     */
    public void draw(PolygonSpriteBatch g) {
        if (showingLoading) {
            Bitmap.drawFilledRect(g, -viewWidth * 0.2f, -viewHeight * 0.2f, viewWidth * 1.4f, viewHeight * 1.4f, 31, 32, 29, 255);
            headingFont.drawText(g, ("Please Wait"), (int) (viewWidth * 0.5f) - (headingFont.measureWidth("Please Wait", scale) / 2.0f), (int) (viewHeight * 0.5f), scale);
        } else {
            // The background uses the larger of the two ratios, so it covers the view. For
            // example, a 1000x500 image at 1280x720 scales by 1.44 to 1440x720 and starts at x =
            // -80.
            float scaleFactor = Math.max(viewWidth / backgroundBitmap.getWidth(), viewHeight / backgroundBitmap.getHeight());
            Bitmap.drawBitmap(g, backgroundBitmap, (viewWidth / 2f) - (backgroundBitmap.getWidth() * scaleFactor / 2f), (viewHeight / 2f) - (backgroundBitmap.getHeight() * scaleFactor / 2f), scaleFactor);
            for (int i = 0; i < rows.size(); i++) {
                ((RowInfo) rows.get(i)).render(g);
            }
            // The title is drawn after the rows, so it stays on top of them as titlePosition
            // scrolls.
            float sf = viewWidth / titleBitmap.getWidth();
            Bitmap.drawBitmap(g, titleBitmap, titlePosition.x - (titleBitmap.getWidth() * sf / 2), titlePosition.y - (titleBitmap.getHeight() * sf / 2), sf);


            if (selectedGame != null) {
                float fontScale = selectedIconScale * dimensionScale;
                float fontScale2 = selectedIconScale * dimensionScale;
                float fontScale3 = infoScale * dimensionScale;
                String name = (selectedGame.gameName);
                String stars = selectedGame.stars + "";
                float width = RowInfo.font.getLineHeight() * fontScale;
                float starWidth = RowInfo.font.getTextWidth(stars) * fontScale2;
                float starHeight = RowInfo.font.getLineHeight() * fontScale2;
                float width2 = starIcon.getWidth() * fontScale3;
                float height2 = starIcon.getHeight() * fontScale3;
                float textGap = 3 * dimensionScale;
                // The star icon's right edge lines up with the selected button's scaled right
                // edge. The star count sits textGap to its left, and the name starts at the
                // button's scaled left edge.
                float x = (selectedGame.targetPoint.x + (selectedGame.button.width * selectedGame.scale * 0.5f)) - width2;
                float y = (selectedGame.button.getCenterY() + (selectedGame.button.height * selectedGame.scale * 0.5f)) + (6 * dimensionScale) + (Math.max(Math.max(height2, starHeight), width) * 0.5f);
                float y2 = y - (height2 * 0.5f) + (2 * dimensionScale);
                float maxDistance = (selectedGame.button.width * rowGap) + headingOffset;
                RowInfo row = (RowInfo) rows.get(selectedGame.rowIndex);


                // The text fades in as the selection settles: the remaining x and row y distance
                // is divided by maxDistance. For example, 25 left of 100 gives an alpha of 0.75,
                // so alpha2 is 191.
                float textAlpha = 1.0f - Math.min(1.0f, (Math.abs(selectedGame.currentPoint.x - selectedGame.targetPoint.x) + Math.abs(row.currentY - row.targetY)) / maxDistance);
                int alpha2 = (int) (textAlpha * 255);
                RowInfo.font.drawWithColor(g, name, (selectedGame.targetPoint.x - (selectedGame.button.width * selectedGame.scale * 0.5f)), (y - (width * 0.3f)), fontScale, 255, 255, 255, alpha2);
                Bitmap.drawBitmapTinted(g, starIcon, x, y2, 0, 0, 0, fontScale3, fontScale3, 255, 255, 255, alpha2);
                RowInfo.font.drawWithColor(g, stars, (x - textGap) - starWidth, y - (starHeight * 0.3f), fontScale2, 255, 255, 255, alpha2);
            }

        }
    }

    /**
     * Ignored when the TV flag is on or while a touch is already being handled. The last row hit
     * becomes touchedRow, scrolling starts unless a purchase is pending, and every row receives
     * the drag start.
     */
    public void touchDown(int type, float x, float y) {
        if (ExtensionManager.isFireTv || touchHandled)
            return;
        dragging = true;
        touchDownPoint.x = x;
        touchDownPoint.y = y;
        touchHandled = true;
        for (int i = 0; i < rows.size(); i++) {
            if (((RowInfo) rows.get(i)).isHit(x, y)) {
                touchedRow = ((RowInfo) rows.get(i));
                ((RowInfo) rows.get(i)).onPointerDown(type, (int) x, (int) y);
            }
        }

        if (scroller != null) {

            if (!purchasePending || ExtensionManager.isFireTv) {
                scroller.onPress(type, (int) x, (int) y);
            }

        }


        for (int i = 0; i < rows.size(); i++) {
            ((RowInfo) rows.get(i)).onDrag(x, y);
        }
    }

    public void touchUp(int type, float x, float y) {

        // A tap that moves under 5 pixels on both axes and ends above topBarHeight launches the
        // selected game and tracks its click, then returns before the usual touch-up handling.
        if (Math.abs(x - touchDownPoint.x) < 5 && Math.abs(y - touchDownPoint.y) < 5 && y < topBarHeight) {
            launchGameInternal(selectedGame);
            if (selectedGame != null) {
                selectedGame.trackClick();
            }
            return;

        }
        if (ExtensionManager.isFireTv)
            return;

        touchHandled = false;
        // A touch that began on a row releases that row; otherwise the release goes to the
        // scroller.
        if (touchedRow != null) {
            touchedRow.onPointerUp(type, (int) x, (int) y);
            touchedRow = null;
        } else if (!purchasePending || ExtensionManager.isFireTv) {
            scroller.onRelease(type, (int) x, (int) y);
        }


        // A release within 30 pixels of the press point counts as a tap. For every button under
        // it, a click on the selected game is tracked on the executor.
        if (distance(touchDownPoint.x, touchDownPoint.y, x, y) < 30) {
            for (int i = 0; i < rows.size(); i++) {
                if (((RowInfo) rows.get(i)).isHit(x, y)) {
                    for (int i1 = 0; i1 < ((RowInfo) rows.get(i)).games.size(); i1++) {
                        if ((((RowInfo) rows.get(i)).games.get(i1)).button.containsPoint(x, y)) {
                            Utility.runOnExecutor(new Runnable() {
                                @Override
                                public void run() {
                                    selectedGame.trackClick();
                                }
                            });
                        }
                    }
                }
            }
        }

    }

    /**
     * Clamps the horizontal scroll of the row that holds the selection.
     */
    public void updateSelectedRow() {
        ((RowInfo) rows.get(selectedGame.rowIndex)).clampScroll();
    }

    /**
     * Finds the selection by identity within its row. At index 0 nothing happens; otherwise the
     * previous game is selected and the row clamps and starts its scroll.
     */
    public final void moveLeft() {
        for (int i = 0; i < ((RowInfo) rows.get(selectedGame.rowIndex)).games.size(); i++) {
            if (((RowInfo) rows.get(selectedGame.rowIndex)).games.get(i) == selectedGame) {
                if (i != 0) {
                    selectGame(((RowInfo) rows.get(selectedGame.rowIndex)).games.get(i - 1));
                    updateSelectedRow();
                    ((RowInfo) rows.get(selectedGame.rowIndex)).onScrollStart();
                } else {
                    return;
                }
                return;
            }
        }
    }

    /**
     * Mirrors moveLeft: the last game in the row stops movement, and any other game selects the
     * next one and calls onScrollEnd.
     */
    public final void moveRight() {
        for (int i = 0; i < ((RowInfo) rows.get(selectedGame.rowIndex)).games.size(); i++) {
            if (((RowInfo) rows.get(selectedGame.rowIndex)).games.get(i) == selectedGame) {
                if (i != ((RowInfo) rows.get(selectedGame.rowIndex)).games.size() - 1) {
                    selectGame(((RowInfo) rows.get(selectedGame.rowIndex)).games.get(i + 1));
                    updateSelectedRow();
                    ((RowInfo) rows.get(selectedGame.rowIndex)).onScrollEnd();
                } else {
                    return;
                }
                return;
            }
        }
    }

    /**
     * Selects the first game in the row above that is on screen; nothing happens at row 0 or when
     * none is visible.
     */
    public final void moveUp() {
        if (selectedGame.rowIndex != 0) {
            RowInfo row = (RowInfo) rows.get(selectedGame.rowIndex - 1);
            int index = selectedGame.index;
            int rowIndex = selectedGame.rowIndex;
            for (int i = 0; i < row.games.size(); i++) {
                if ((row.games.get(i)).isOnScreen()) {
                    selectGame(row.games.get(i));
                    // A row whose selected index is 0 resets its positions; any other row re-lays
                    // out its current offset (old row) or clamps its scroll (new row).
                    if (index == 0) {
                        ((RowInfo) rows.get(rowIndex)).resetPositions();
                    } else {
                        ((RowInfo) rows.get(rowIndex)).layoutCurrent();
                    }
                    if (selectedGame.index == 0) {
                        row.resetPositions();
                    } else {
                        row.clampScroll();
                    }
                    if (purchasePending && !ExtensionManager.isFireTv)
                        return;

                    // The view scrolls by one row step: rowOffset plus the placeholder height
                    // times rowGap. At scale 1 with a 400-pixel placeholder, that is 40 + 104 =
                    // 144, plus 14 when moving up from row 1.
                    float offset = 0f;
                    offset = rowOffset + (placeholderBitmap.getHeight() * rowGap);

                    if (rowIndex == 1) {
                        offset += (titleOffset * dimensionScale);
                    }
                    scroller.scrollBy((offset));
                    return;
                }
            }
        }
    }

    /**
     * Same steps as moveUp in the row below. The scroll amount is negated, and the title offset is
     * added when leaving row 0.
     */
    public final void moveDown() {
        if (selectedGame.rowIndex != this.rows.size() - 1) {
            RowInfo row = (RowInfo) this.rows.get(selectedGame.rowIndex + 1);
            int index = selectedGame.index;
            int rowIndex = selectedGame.rowIndex;
            for (int i = 0; i < row.games.size(); i++) {
                if ((row.games.get(i)).isOnScreen()) {
                    selectGame(row.games.get(i));
                    if (index == 0) {
                        ((RowInfo) this.rows.get(rowIndex)).resetPositions();
                    } else {
                        ((RowInfo) this.rows.get(rowIndex)).layoutCurrent();
                    }
                    if (selectedGame.index == 0) {
                        row.resetPositions();
                    } else {
                        row.clampScroll();
                    }
                    if (purchasePending && !ExtensionManager.isFireTv)
                        return;
                    float offset = 0f;
                    offset = rowOffset + placeholderBitmap.getHeight() * rowGap;

                    if (rowIndex == 0) {
                        offset += (titleOffset * dimensionScale);
                    }
                    scroller.scrollBy(-(offset));
                    return;
                }
            }
        }
    }

    /**
     * On the first selection, no rows shift and no sound plays.
     */
    public void selectGame(GameInfo info) {
        System.out.println("Selecting object;;;;;;" + info.gameName);
        int prevRowIndex = -1;
        boolean animate = false;
        if (selectedGame != null) {
            prevRowIndex = selectedGame.rowIndex;
            animate = true;
        }
        if (selectedGame != null) {
            if (ExtensionManager.isFireTv)
                selectedGame.setScale(rowGap);
            selectedGame.showOverlay = false;
            ((RowInfo) this.rows.get(selectedGame.rowIndex)).dirty = false;
        }
        selectedGame = info;
        int newRowIndex = info.rowIndex;
        // When the row changes, the firstRowGap gap moves from below the old row to below the new
        // row, and the title gap moves likewise for rows past 0. At scale 1, moving from row 0 to
        // row 2 shifts four rows by 0, -24, -10 and +14.
        if (prevRowIndex >= 0) {
            if (prevRowIndex != newRowIndex) {
                float rowOffsetDelta = firstRowGap * dimensionScale;
                float titleOffsetDelta = titleOffset * dimensionScale;
                for (int i = 0; i < this.rows.size(); i++) {
                    float offsetDelta = 0;
                    if (i > newRowIndex) {
                        offsetDelta += rowOffsetDelta;
                    }
                    if (i > prevRowIndex) {
                        offsetDelta -= rowOffsetDelta;
                    }
                    if (newRowIndex > 0) {
                        if (i >= newRowIndex) {
                            offsetDelta += titleOffsetDelta;
                        }
                    }
                    if (prevRowIndex > 0) {
                        if (i >= prevRowIndex) {
                            offsetDelta -= titleOffsetDelta;
                        }
                    }
                    ((RowInfo) this.rows.get(i)).targetY += offsetDelta;
                }
            }
        }
        if (selectedGame != null) {
            selectedGame.showOverlay = true;
            // Scaling only changes when the TV flag is on: the old selection returns to rowGap and
            // the new one grows to rowGap times selectedScale.
            if (ExtensionManager.isFireTv)
                selectedGame.setScale(rowGap * selectedScale);
            ((RowInfo) this.rows.get(selectedGame.rowIndex)).dirty = true;

            // The touch reference point and the touch offset move to the selected button's centre.
            touchDownPoint.x = info.button.getCenterX();
            touchDownPoint.y = info.button.getCenterY();
            ExtensionGDX.setTouchOffset((info.button.getCenterX()), (info.button.getCenterY()));
            if (animate) {
                clickSound.playWithVolume(0.5f, false);

            }
        }
    }

    /**
     * Switches draw to the loading screen. Each game's first bitmap is swapped to the placeholder
     * before the old one is disposed, so the button keeps a live bitmap. Buttons that already show
     * the shared placeholder are skipped.
     */
    public void releaseTextures() {
        showingLoading = true;
        for (int row = 0; row < rows.size(); row++) {
            for (int u = 0; u < ((RowInfo) rows.get(row)).games.size(); u++) {
                try {
                    if ((((RowInfo) rows.get(row)).games.get(u)).button.bitmaps[0] != placeholderBitmap) {
                        try {
                            Bitmap bitmap = (((RowInfo) rows.get(row)).games.get(u)).button.bitmaps[0];
                            (((RowInfo) rows.get(row)).games.get(u)).button.bitmaps[0] = placeholderBitmap;
                            bitmap.dispose();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public void update() {
        // keyRepeatTimer restarts each time it expires and re-arms needsRedraw, which gates
        // keyDown.
        if (keyRepeatTimer.update()) {
            keyRepeatTimer.start();
            needsRedraw = true;

        }

        // When the delay expires with no pending key, the timer stops. Otherwise handleKeyRepeat
        // moves again and restarts the delay, so a held direction repeats.
        if (repeatDelayTimer.update()) {
            if (pendingKey == -999) {
                repeatDelayTimer.stop();


            }
            handleKeyRepeat();

        }


        for (int i = 0; i < rows.size(); i++) {
            ((RowInfo) rows.get(i)).update();
        }

        // The scroller's per-frame delta is added to every row's targetY and to the title, so they
        // scroll together.
        if (scroller != null) {
            scroller.update();
            float offset = scroller.getFrameDelta();


            if (offset != 0)
                for (int i = 0; i < rows.size(); i++) {
                    ((RowInfo) rows.get(i)).targetY += (offset);
                }
            titlePosition.y += offset;

        }
        // While rotated for portrait, the camera is re-centred on the view every frame.
        if (cameraAdjusted) {
            Vector3 position = this.camera.position;
            if (position != null) {
                position.set(viewWidth / 2, viewHeight / 2, 0);
                this.camera.update();
            }
        }

    }

    /**
     * The camera is rotated back and updated before its saved position is restored. Later try
     * blocks keep one failed disposal from skipping the rest, and static fields are nulled so the
     * next constructor reloads shared assets.
     */
    public void unload() {
        if (cameraAdjusted) {
            cameraAdjusted = false;
            ExtensionGDX.clientInterface.getGuiViewport().getCamera().rotate(ExtensionGDX.clientInterface.getGuiViewport().getCamera().direction, -90f);
            ExtensionGDX.clientInterface.getGuiViewport().getCamera().update();
            ExtensionGDX.clientInterface.getGuiViewport().getCamera().position.set(savedCameraPosition.x, savedCameraPosition.y, 0);
            ExtensionGDX.clientInterface.getGuiViewport().getCamera().update();
        }
        ExtensionGDX.clientInterface.onMockstoreClosed();

        try {
            executor.shutdownNow();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            clickSound.clip.dispose();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            borderBitmap.dispose();
            placeholderBitmap.dispose();
            starIcon.dispose();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            categoryFont.font.dispose();
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }
        categoryFont = null;
        headingFont = null;


        for (int i = 0; i < rows.size(); i++) {
            for (int a = 0; a < ((RowInfo) rows.get(i)).games.size(); a++) {
                try {
                    (((RowInfo) rows.get(i)).games.get(a)).deallocate();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        backgroundTasks.clear();


        rows.clear();
        executor = null;
        borderBitmap = null;
        selectedGame = null;
        placeholderBitmap = null;
    }

    /**
     * A key already held is ignored. A new key is accepted only while needsRedraw is set, and its
     * first move runs at once.
     */
    public void keyDown(int k) {
        this.keyHeld = true;
        if (!heldKeys.contains(k)) {
            if (!needsRedraw)
                return;
            heldKeys.add(k);
            pendingKey = k;
            this.handleKeyRepeat();


        }

    }

    public void keyUp(int k) {
        if (keyHeld) {
            keyHeld = false;
            // Key codes 108, 118 and 66 track a click on the selected game and launch it, both on
            // the executor.
            if (k == 108 || k == 118 || k == 66) {
                Utility.runOnExecutor(new Runnable() {
                    @Override
                    public void run() {
                        selectedGame.trackClick();
                        launchFromGameThread(MockStoreManager.this, selectedGame);
                    }
                });
            }
            heldKeys.remove(k);
            // When needsRedraw is clear, the method returns early and leaves the timers and the
            // pending key untouched; otherwise it re-arms the repeat timer, stops the delay and
            // clears the pending key.
            if (!needsRedraw)
                return;
            needsRedraw = false;
            keyRepeatTimer.start();
            repeatDelayTimer.stop();

            if (this.pendingKey != k) {
                pendingKey = -999;
                return;
            }
            pendingKey = -999;
        }

    }

    /**
     * Key codes 116, 117, 114 and 115 move left, right, up and down, and each restarts the repeat
     * delay. Any other code clears the pending key and stops the delay timer.
     */
    public void handleKeyRepeat() {
        if (this.pendingKey == -999)
            return;
        if (this.pendingKey == 116) {
            try {
                moveLeft();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            System.out.println("HERE 1");
            repeatDelayTimer.start();
        } else if (this.pendingKey == 117) {
            try {
                moveRight();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            System.out.println("HERE 2");
            repeatDelayTimer.start();
        } else if (this.pendingKey == 114) {
            moveUp();
            System.out.println("HERE 3");
            repeatDelayTimer.start();
        } else if (this.pendingKey == 115) {
            System.out.println("HERE 4");
            moveDown();
            repeatDelayTimer.start();
        } else {
            pendingKey = -999;
            repeatDelayTimer.stop();
        }
    }


}
