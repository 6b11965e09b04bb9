/*
 * Hosts the game inside libGDX: it sequences startup, runs a fixed-step update loop, draws each
 * frame in ordered passes and routes keyboard, touch and controller events onward. Each render
 * call first goes through advanceStartup. Once startup has finished, render paces the frame, runs
 * updateGame per accumulated step and draws through renderFrame. It then averages the frame's
 * cost, runs runnables posted from other threads and flushes the Storage cache. Touches are
 * unprojected into UI viewport coordinates before reaching GameManager, and keys and controller
 * buttons go to the static Mapper. A loading thread can take over GameManager updates, and the
 * static loadingActive flag decides which thread updates.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.SkeletonMeshRenderer;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.DebugScreenRecorder;
import com.taltavik.debug.GameplayRecorder;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.gamemanager.CamShakeSpine;
import com.taltavik.gamemanager.CamTranslateShake;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.StaticInitializer;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.dynamicConfig.DynamicConfigClient;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.inputmapping.Mapper;

import java.util.ArrayList;
import java.util.Random;

/**
 * The same object is registered as the libGDX input processor and as a controller listener, but
 * only inside initGame, so no input or controller event is handled before startup reaches that
 * step.
 */
public class GameGDX extends ApplicationAdapter  implements InputProcessor, ControllerListener, RIWindowListener {

    // =========================
    // SINGLETON / THREADING
    // =========================
    public static GameGDX instance;
    /**
     * Id of the thread that ran initGame, which is the render thread; renderFrame passes it to
     * ExtensionGDX.onResume every frame.
     */
    public static long mainThreadId;

    // =========================
    // TIMING / LOOP
    // =========================
    public long deltaTime = 1L;
    /**
     * Wall-clock milliseconds at which the previous frame's pacing wait ended; create seeds it and
     * render measures elapsed time from it.
     */
    public long lastTime;
    public long accumulator;
    public long lastFrameTime;
    public long frameStartTime;
    public long frameEndTime;
    public float fpsAccumulator;
    public int frameTickCount = 0;
    public float fps;
    /**
     * Integer division gives 16 ms per fixed update step rather than 16.13, so the loop targets
     * about 62.5 steps a second.
     */
    public final int frameMillis = 1_000 / 62;
    public final int maxTicksPerFrame = 2;
    public final int frameSkipLimit = 10;

    // =========================
    // RENDER DATA
    // =========================
    public Matrix4 viewMatrix;
    public Matrix4 projectionMatrix;

    /**
     * Real backbuffer size in pixels, set by resize; getScaledWidth and getScaledHeight divide by
     * these, so they stay 0 until the first resize.
     */
    public int screenWidth;
    public int screenHeight;

    /**
     * Per-frame fill counters, reported as multiples of the 1280 by 720 design screen when fill
     * stats are shown.
     */
    public static double pixelFill;
    public static double textureFill;
    public int drawCount;

    /**
     * Order of the draw passes in each frame: 1 draws the world with the world camera, 3 draws 3D
     * models, and 2 draws the GUI with the UI camera last, on top.
     */
    public int[] renderPasses = { 1, 3, 2 };
    public float[] tempValues = new float[3];
    public int currentIndex = -1;

    // =========================
    // ENGINE OBJECTS
    // =========================
    public PolygonSpriteBatch polygonBatch;
    public ModelBatch modelBatch;
    public SkeletonRenderer skeletonRenderer;
    public GameManager gameManager;
    public PlatformUtilities platform;

    // =========================
    // INPUT
    // =========================
    public static Mapper inputMapper;
    /**
     * Reused for every touch event; libGDX Viewport.unproject converts it in place and returns the
     * same vector, so no vector is allocated per event.
     */
    public Vector2 touchPoint = new Vector2();
    public MyGesture gesture;
    /**
     * Set of keys currently held, keyed and valued by keycode; keyDown uses it to drop repeated
     * presses until keyUp removes the key.
     */
    public DictionaryKeyValue keyStates = new DictionaryKeyValue<Integer, Integer>();
    public AxisListener axisListener;
    public static boolean desktopMode = false;

    // =========================
    // FLAGS / STATE
    // =========================
    public static boolean initialized = false;
    /**
     * While true, updateGame skips the Mapper and GameManager updates because the loading thread
     * is running GameManager.update itself.
     */
    public static boolean loadingActive = false;
    public boolean inBackground = false;
    public boolean paused = false;
    public boolean loading = false;
    public boolean idle = false;
    /**
     * Startup progress from 0 to 6, advanced by advanceStartup, except for the move from 2 to 3,
     * which the platform's start-up thread makes.
     */
    public int startupStep;

    // =========================
    // LOADING THREAD
    // =========================
    public Thread loadingThread;
    /**
     * Raised by one for each loading thread started and set back to 0 by setLoadingState when that
     * thread ends.
     */
    public int loadCount;
    public Runnable[] callbacks = null;

    // =========================
    // BACKGROUND THREAD QUEUE
    // =========================
    public static final ArrayList mainThreadQueue = new ArrayList();

    // =========================
    // MISC
    // =========================
    public Random random = new Random();

    /**
     * Stores itself as the static instance first, since isSpecialMode and the loading thread read
     * GameGDX.instance.
     */
    public GameGDX(PlatformUtilities platform) {
        instance = this;
        this.platform = platform;
        desktopMode = platform.hasQwertyKeyboard();
    }

    /**
     * gameManager is null until initGame runs in startup step 3, so lifecycle calls before then
     * only update the paused flag.
     */
    @Override
    public void resume() {
        paused = false;
        if(gameManager!=null) {
            gameManager.resume();
        }
    }

    /**
     * libGDX calls it once the GL context exists. The game itself is set up over the first frames
     * (advanceStartup); here the frame clocks start, so render's first deltaTime and elapsed time
     * are measured from the start and not from zero.
     */
    @Override
    public void create() {
        lastTime = System.currentTimeMillis();
        lastFrameTime = getNanoTime();
    }

    public static void reset() {
    }

    /**
     * Runs once on the render thread from startup step 3, after the platform load has finished;
     * initialized is set only after every object here exists.
     */
    public final void initGame() {
        DynamicConfigClient.resetState();
        loadCount = 0;
        mainThreadId = Thread.currentThread().getId();
        Controllers.addListener(this);
        Gdx.input.setInputProcessor(this);

        polygonBatch = new PolygonSpriteBatch();
        // The mesh renderer is the Spine renderer for PolygonSpriteBatch: it also draws mesh
        // attachments, which the plain renderer skips.
        skeletonRenderer = new SkeletonMeshRenderer();
        skeletonRenderer.setPremultipliedAlpha(false);

        // The fixed 1280 by 720 design size is stored in GameManager before the static initializer
        // and the GameManager constructor run.
        GameManager.screenWidth = getDesignWidth();
        GameManager.screenHeight = getDesignHeight();
        StaticInitializer.initializeGame();
        gameManager = new GameManager();
        inputMapper = new Mapper();
        inputMapper.setGameManager(gameManager);

        // libGDX cameras keep their combined matrix in a final field, so these references follow
        // every later camera update without being reassigned.
        viewMatrix = GameManager.camera.worldCamera.combined;
        projectionMatrix = GameManager.camera.uiCamera.combined;

        gameManager.onAppLaunch();

        initialized = true;
    }

    /**
     * Can be called from any thread. The runnable is run on the render thread at the end of the
     * next game-loop frame.
     */
    public static void postToMainThread(Runnable runnable) {
        synchronized (mainThreadQueue) {
            mainThreadQueue.add(runnable);
        }
    }

    @Override
    public boolean keyUp(int keycode) {
        // Removing the key lets the next keyDown for it pass the duplicate check.
        keyStates.remove(keycode);
        GameGDX.inputMapper.keyUp(keycode);
        if (Debug.topLevelDebug && Gdx.app.getType() == Application.ApplicationType.Desktop) {
            DebugEntityEditor.getInstance().onKeyUp(keycode);
        }
        return true;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean keyDown(int keycode) {
        // A key already in keyStates returns false without reaching the Mapper, so each press is
        // forwarded once until its keyUp.
        if (keyStates.containsKey(keycode)) return false;
        keyStates.put(keycode, keycode);
        // Any key except back and the two volume keys clears the input lock that touchDown sets.
        if ((keycode != Input.Keys.BACK) && (keycode != Input.Keys.VOLUME_DOWN) && (keycode != Input.Keys.VOLUME_UP))
            GameManager.isInputLocked = false;

        // toggle between fullscreen and windowed mode
        if (keycode == Input.Keys.F11 && Gdx.graphics.supportsDisplayModeChange()) {
            // Fullscreen uses the current monitor's display mode; leaving it restores a 1280 by
            // 720 window, whatever the size was before.
            if (!Gdx.graphics.isFullscreen())
                Gdx.graphics.setFullscreenMode(Gdx.graphics.getDisplayMode(Gdx.graphics.getMonitor()));
            else
                Gdx.graphics.setWindowedMode(getDesignWidth(), getDesignHeight());
        }

        GameGDX.inputMapper.keyDown(keycode);
        if (Debug.topLevelDebug && Gdx.app.getType() == Application.ApplicationType.Desktop) {
            DebugEntityEditor.getInstance().onKeyDown(keycode);
        }
        return true;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        // Screen pixels become UI viewport units and are truncated to int, so GameManager and the
        // gesture tracker both work in design-space coordinates.
        touchPoint = GameManager.camera.uiViewport.unproject(touchPoint.set(x, y));

        x = (int) touchPoint.x;
        y = (int) touchPoint.y;

        gameManager.pointerReleased(pointer, x, y);
        if (gesture != null) {
            gesture.addPoint(pointer, x, y);
            gesture.endTouch(pointer);
        }
        return true;
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        // Every touch sets the input lock, and any later key other than back or volume clears it
        // again in keyDown.
        GameManager.isInputLocked = true;
        touchPoint = GameManager.camera.uiViewport.unproject(touchPoint.set(x, y));

        x = (int) touchPoint.x;
        y = (int) touchPoint.y;

        gameManager.pointerPressed(pointer, x, y);
        if (gesture != null) {
            gesture.clearSwipeFlag(pointer);
            gesture.addPoint(pointer, x, y);
        }
        return true;
    }

    public boolean touchCancelled(int x, int y, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        touchPoint = GameManager.camera.uiViewport.unproject(touchPoint.set(x, y));

        x = (int) touchPoint.x;
        y = (int) touchPoint.y;

        gameManager.pointerDragged(pointer, x, y);
        if (gesture != null) {
            gesture.addPoint(pointer, x, y);
        }
        return true;
    }

    @Override
    public boolean mouseMoved(int x, int y) {
        return false;
    }

    @Override
    public boolean scrolled(float x, float y) {
        return false;
    }

    @Override
    public void resize(int width, int height) {
        if (gameManager != null) {
            // Both viewports are updated only once GameManager exists; the size still takes effect
            // because startup step 5 calls resize again after initGame.
            GameManager.camera.worldViewport.update(width, height, true);
            GameManager.camera.uiViewport.update(width, height, true);
        }
        screenWidth = width;
        screenHeight = height;
    }

    // =========================
    // CONTROLLER
    // =========================

    @Override
    public void disconnected(Controller controller) {
    }

    /**
     * Controller connections are forwarded only after initGame; disconnects are ignored.
     */
    @Override
    public void connected(Controller controller) {
        if(gameManager!=null) {
            gameManager.onControllerChanged(controller);
        }
    }

    @Override
    public boolean buttonUp(Controller controller, int buttonCode) {
        inputMapper.buttonUp(controller, buttonCode);
        return false;
    }

    @Override
    public boolean buttonDown(Controller controller, int buttonCode) {
        inputMapper.buttonDown(controller, buttonCode);
        return false;
    }

    @Override
    public boolean axisMoved(Controller controller, int axisCode, float value) {
        // When an axisListener is set it receives every axis event, and the Mapper then gets none
        // of them.
        if (axisListener != null) {
            axisListener.onAxisChanged(controller, axisCode, value);
        } else {
            inputMapper.axisMoved(controller, axisCode, value);
        }
        return false;
    }

    // =========================
    // GAME LOOP
    // =========================

    @Override
    public void render() {
        // Nothing below runs, frame timing included, until advanceStartup reports that startup has
        // finished.
        if (!advanceStartup()) {
            platform.requestRedraw();
            // Nanoseconds between the starts of two render calls; accumulateFrameTime divides this
            // frame's work time by it.
            deltaTime = getNanoTime() - lastFrameTime;
            lastFrameTime = getNanoTime();
            long now = System.currentTimeMillis(), elapsed;
            // Spins without sleeping until 16 ms have passed since the previous frame, so render
            // never returns sooner than that.
            while ((elapsed = (now - lastTime)) < frameMillis)
                now = System.currentTimeMillis();
            lastTime = now;

            long limit = 80;
            // A gap over 80 ms, such as after a stall or a pause, counts as a single 16 ms step,
            // so the game does not run a burst of catch-up updates.
            if (elapsed > limit) elapsed = frameMillis;

            accumulator += elapsed;

            frameStartTime = getNanoTime();

            // Fixed-step correction loop
            while (accumulator >= frameMillis) {
                updateGame();
                accumulator -= frameMillis;
                // Leftovers of 4 ms or less are dropped instead of carried. For example, with 35
                // ms accumulated, one update leaves 19 and a second leaves 3. Since 3 is at most
                // 16 / 4 = 4, the remainder becomes 0 and the loop ends after two updates.
                if (accumulator <= frameMillis / 4) {
                    accumulator = 0;
                }
            }

            renderFrame();

            frameEndTime = getNanoTime();

            // The value passed is the share of the frame interval spent updating and drawing; for
            // example, 8 ms of work in a 16 ms interval gives 0.5.
            accumulateFrameTime((float) (frameEndTime - frameStartTime) / deltaTime);

            // Runnables posted after the copy below are kept for a later frame.
            if (mainThreadQueue.size() > 0) {
                final ArrayList pending;
                // The queue is copied and cleared under the lock, so posters never wait on the
                // runnables themselves. The copied runnables run here, on the render thread.
                synchronized (mainThreadQueue) {
                    pending = new ArrayList<Runnable>(mainThreadQueue);
                    mainThreadQueue.clear();
                }
                new Runnable() {
                    @Override
                    public void run() {
                        if (pending.size() > 0) {
                            for (int i = 0; i < pending.size(); i++) {
                                ((Runnable) pending.get(i)).run();
                            }
                            pending.clear();
                        }
                    }
                }.run();
            }

            // The Storage cache is flushed at most once per frame, after the queued runnables have
            // had their chance to change it.
            if (Storage.cacheDirty)
                Storage.flushCache();
        }
    }

    /**
     * Runs one startup step per render call and returns true while startup is still going, so
     * render skips the game loop until startupStep reaches 6. Step 2 never advances here: the
     * platform's start-up thread, started by startPlatformStartup in step 1, moves startupStep to 3 when its
     * load is done. Step 4 only stands while initGame runs.
     */
    public final boolean advanceStartup() {
        // Once step 6 is reached this is the only check left, so a running game pays a single
        // comparison per frame here.
        if (startupStep >= 6)
            return false;

        switch (startupStep) {
            case 0:
                startupStep++;
                return true;

            case 1:
                startupStep++;
                platform.startPlatformStartup();
                return true;

            case 2:
            case 4:
                // the step is not advanced here
                return true;

            // If initGame throws, startupStep stays at 4, and case 4 then keeps render out of the
            // game loop on every later frame.
            case 3:
                startupStep++;
                initGame();
                startupStep++;
                return true;

            case 5:
                startupStep++;
                // Applies the real window size now that GameManager and its viewports exist; an
                // earlier libGDX resize call only recorded the size.
                resize(Gdx.app.getGraphics().getWidth(), Gdx.app.getGraphics().getHeight());
                return true;

            default:
                return false;
        }
    }

    public void updateGame() {
        // While loading, only swipe detection runs here; GameManager updates come from the loading
        // thread instead.
        if (!loadingActive) {
            inputMapper.update();
            gameManager.update();
        }
        if (gesture != null) {
            gesture.detectSwipes();
        }
    }

    public void renderFrame() {
        if (GameplayRecorder.isRecording)
            GameplayRecorder.nextFrame();
        ExtensionGDX.onResume(mainThreadId);
        // Counters are zeroed per frame so the fill stats below describe only this frame's draws.
        pixelFill = 0;
        textureFill = 0;
        drawCount = 0;
        Bitmap.debugLabelCount = 0;

        for (int pass : renderPasses) {
            switch (pass) {
                case 1:

                    // The camera is applied before the world batch only while a shake is active;
                    // under the same condition, the GUI pass also hands the camera the batch to
                    // render.
                    if (CamTranslateShake.shaking || CamShakeSpine.shaking)
                        GameManager.camera.apply();
                    polygonBatch.begin();
                    polygonBatch.setProjectionMatrix(viewMatrix);

                    gameManager.paint(polygonBatch, 0);
                    polygonBatch.end();
                    break;
                case 2:

                    polygonBatch.begin();
                    polygonBatch.setProjectionMatrix(projectionMatrix);
                    gameManager.paintGUI(polygonBatch);
                    if (CamTranslateShake.shaking || CamShakeSpine.shaking)
                        GameManager.camera.render(polygonBatch);
                    polygonBatch.end();
                    break;
                case 3:

                    // The 3D pass is skipped while modelBatch is null; otherwise the depth buffer
                    // is cleared first, so models are depth-tested only against each other.
                    if (modelBatch != null) {
                        modelBatch.begin(GameManager.camera.worldCamera);

                        Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);

                        gameManager.paint3D(modelBatch);

                        modelBatch.end();

                        if (DebugScreenDisplay.showFillStats)
                            DebugScreenDisplay.addFillStat("rc_3D", drawCount);
                    }
                    break;
            }
        }
        if (DebugScreenDisplay.showFillStats) {
            // Fill is divided by the design area, 1280 times 720 = 921600 pixels, so 1.500 means
            // one and a half screens were covered.
            DebugScreenDisplay.addFillStat("pixel_fill (screens)", String.format("%.3f", (pixelFill / (getDesignWidth() * getDesignHeight()))));
            DebugScreenDisplay.addFillStat("texture_fill (screens)", String.format("%.3f", (textureFill / (getDesignWidth() * getDesignHeight()))));

            if (DebugScreenRecorder.isRecording())
                DebugScreenRecorder.getInstance().render(polygonBatch);

            polygonBatch.begin();
            polygonBatch.setProjectionMatrix(projectionMatrix);
            polygonBatch.end();
        }
    }

    @Override
    public void dispose() {
        Gdx.app.exit();
    }

    @Override
    public void pause() {
        paused = true;
        if (gameManager != null) {
            gameManager.pause();
        }
    }

    /**
     * Sums 60 frame-cost ratios and then stores their mean in fps, so the field is refreshed once
     * every 60 frames; 60 frames at 0.5 each make it 0.5.
     */
    public void accumulateFrameTime(double frameTime) {
        fpsAccumulator = (float) (fpsAccumulator + frameTime);
        frameTickCount++;

        if (frameTickCount == 60) {
            fps = fpsAccumulator / 60;
            fpsAccumulator = 0;
            frameTickCount = 0;
        }
    }

    // =========================
    // LOADING
    // =========================

    public void startLoadingThread() {
        // Only one loading thread runs at a time; a second call while it is alive only logs.
        if (loadingThread != null && loadingThread.isAlive()) {
            Debug.logInfo("Loading Thread Already Active for this instance !!");
        } else {
            loadCount++;
            GameGDX.instance.loading = true;
            loadingActive = true;
            // The thread name joins the load count and the start time in milliseconds with an
            // underscore.
            loadingThread = new Thread(loadCount + "_" + System.currentTimeMillis()) {
                @Override
                public void run() {
                    // Calls GameManager.update back to back, with no pacing, until loadingActive
                    // is cleared or ViewGameplay.instance is null; the null case also clears both
                    // loading flags.
                    while (loadingActive) {
                        if(ViewGameplay.instance == null){
                            loadingActive  = false;
                            GameGDX.instance.loading = false;
                            break;
                        }
                        gameManager.update();
                    }
                    // Resets loadCount to 0 when the thread finishes, however the loop ended.
                    setLoadingState(GameGDX.this, 0);
                }
            };
            loadingThread.start();
        }
    }

    // =========================
    // UTILITIES / PLATFORM
    // =========================

    public void exitApp() {
        // Waits 100 ms before asking libGDX to exit.
        PlatformService.sleepThread(100);
        Gdx.app.exit();
    }

    public String getVersionCode() {
        return platform.getVersionCode();
    }

    public String getAppName() {
        return platform.getAppName();
    }

    public void showTextInputDialog(String nativeString) {
        platform.showTextInputDialog(nativeString);
    }

    public void handleNativeCallback(int callbackID, int returnCode, String[] data){
        // A return code of -111 is dropped without reaching GameManager.
        if(returnCode != -111)
            gameManager.onActivityResult(callbackID, returnCode, data);
    }

    public void onMessage(String json) {
        gameManager.onDataReceived(json);
    }

    public static boolean isSpecialMode() {
        // Needs the static instance to exist; returns true when a hardware keyboard was found at
        // construction or the platform reports a controller or TV remote.
        return desktopMode || instance.platform.isControllerConnected() || instance.platform.isTvRemote();
    }

    public void onRecentAppsPressed() {
        // Recent-apps presses are handled as back presses.
        if (gameManager != null)
            gameManager.onBackPressed();
    }

    public void onHomePressed() {
        if (gameManager != null)
            gameManager.onHomePressed();
    }

    public boolean shouldShowRateDialog() {
        // A missing launch count defaults to "0", which is a multiple of any prompt interval. With
        // rateMePrompt at 5, launches 0, 5 and 10 qualify while rateApp is still NA. A non-numeric
        // stored count throws NumberFormatException.
        return (Integer.parseInt(Storage.getString("launchCount", "0")) % Game.rateMePrompt) == 0 &&
            Storage.getString("rateApp", "NA").equals("NA");
    }

    public void notifyPlatform() {
        platform.requestRedraw();
    }

    public static void setLoadingState(GameGDX context, int state) {
        context.loadCount = state;
    }

    public long getNanoTime() {
        return System.nanoTime();
    }

    // =========================
    // SCREEN INFO
    // =========================

    public int getScaledWidth() {
        // Maps the current pointer x from window pixels to design width: x 960 in a 1920-wide
        // window gives 960 * 1280 / 1920 = 640. Before the first resize, screenWidth is 0 and the
        // float division casts to Integer.MAX_VALUE, or to 0 when x is 0.
        return (int) ((float) Gdx.input.getX() * getDesignWidth() / screenWidth);
    }

    public int getScaledHeight() {
        return (int) ((float) Gdx.input.getY() * getDesignHeight() / screenHeight);
    }

    public int getDesignWidth() {
        // Design resolution is fixed at 1280 by 720; fullscreen toggling, fill stats and pointer
        // scaling all rely on it.
        return 1280;
    }

    public int getDesignHeight() {
        return 720;
    }
}
