/*
 * Collects per-frame diagnostics from the rest of the game through static add and log methods and
 * draws them as an overlay. The overlay shows an fps counter with an icon, fill statistics, named
 * debug values, stacked toast messages and a timed full-screen color flash. Static lists and
 * dictionaries hold the shared state: callers fill them during the frame, render draws them and
 * clears the dictionaries it shows, and paint draws and empties the queued textured drawables.
 * Most recorders store nothing when Debug.topLevelDebug is off, or when the instance exists but is
 * disabled. Key code 158 toggles periodic logging of updated and painted entities and of
 * collisions.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LinkedDictionaryKeyValue;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;

import java.io.IOException;

public class DebugScreenDisplay extends DebugView {

    public static ArrayList<DebugDrawable> drawables = new ArrayList<>();
    public static ArrayList<Entity> updatedEntities = new ArrayList<>();
    public static ArrayList<AnimationEventListener> skeletonsUpdated = new ArrayList<>();
    public static  ArrayList<Entity> paintedEntities = new ArrayList<>();
    public static ArrayList<String> collisionsDone = new ArrayList<>();


    /**
     * Each call adds the instantaneous rate, 1000 divided by the milliseconds since the last call,
     * to framesSinceSample and counts the frame. Once more than 1000 ms have passed since the
     * window began, fps becomes their average. For example, frames 16 ms apart each add 62 after
     * int truncation, so fps reads 62. Measurement runs even when showFps is off, so fps stays
     * current.
     */
    public void updateFps(PolygonSpriteBatch gl) {
        //determine time since last frame
        long currentTime = System.currentTimeMillis();

        //Adjust fps accordingly
        framesSinceSample += 1000f / (currentTime - lastFrameTime);

        framesCounted++;
        lastFrameTime = currentTime;
        //determine fps after delay
        if (currentTime - fpsWindowStart > 1000) {
            fps = framesSinceSample / framesCounted;
            framesSinceSample = 0;
            framesCounted = 0;
            fpsWindowStart = currentTime;
        }

        if (!showFps) {
            return;
        }

        Bitmap.drawStringInt(gl,"fps: " + fps, 0, 0, 255, 0, 0, 255);
        // Below 55 fps the sad icon is drawn next to the counter; otherwise the happy one is.
        if (fps < 55) {
            Bitmap.drawBitmap(gl,sadIcon, 90, 0);
        } else {
            Bitmap.drawBitmap(gl,happyIcon, 90, 0);
        }
    }

    @Override
    public void onEnter() {

    }

    @Override
    public void onPointerDrag(int ptr, int x, int y) {

    }

    @Override
    public void onPointerDown(int ptr, int x, int y) {

    }

    @Override
    public void onPointerUp(int ptr, int x, int y) {

    }

    @Override
    public void onExit() {

    }

    @Override
    public void onRefresh() {
        // While logging is on, logDebugInfo runs only on refreshes where the log timer's update
        // returns true.
        if (loggingEnabled) {
            if (logTimer.update()) {
                logDebugInfo();
            }
        }
    }

    @Override
    public void onMessage(String s) {

    }

    @Override
    public void onCommand(int cat, int cmd, String[] args) {

    }

    @Override
    public void onEnable(String args) {

    }

    @Override
    public void onDisable(String args) {

    }

    @Override
    public void deallocate() {

    }

    public long lastFrameTime;

    public static int fps;
    public static int framesSinceSample;
    public static int framesCounted;
    public long fpsWindowStart = 0;
    public static boolean showFps;
    public static boolean loggingEnabled;
    public static DictionaryKeyValue debugValues = new LinkedDictionaryKeyValue<>();
    public static boolean showDebugValues;
    public static ArrayList <ToastMessage> toasts = new ArrayList<>();
    public static boolean  flashActive;
    public static long flashStart;
    public static int flashDuration;
    public static ColorRGBA flashColor;
    public static boolean showFillStats;
    public static DictionaryKeyValue fillStats = new LinkedDictionaryKeyValue<>();

    /**
     * A value is stored only when top-level debugging is on and the display is either not yet
     * created or enabled. Render draws and clears the values only while showDebugValues is set.
     */
    public static void addDebugValue(Object name, Object value) {
        if (Debug.topLevelDebug) {
            if(instance == null || instance.enabled){
                debugValues.put(name, value);
            }
        }
    }

    public static void addFillStat(Object name, Object value) {
        // Unlike the other recorders, this ignores Debug.topLevelDebug and drops the stat only
        // when the display exists and is disabled. Render also uses it for its own stats.
        if(instance != null && !instance.enabled){return;}
        fillStats.put(name, value);
    }

    public static void logCollision(GameObject obj1, GameObject obj2) {
        if (Debug.topLevelDebug) {
            if(instance == null || instance.enabled) {
                // Objects without a name are labelled by class name and UID, so an unnamed Player
                // with UID 7 becomes Player_7.
                String name1 = obj1.name;
                if (name1 == null) {
                    name1 = obj1.getClass().getSimpleName() + "_" + obj1.UID;
                }

                String name2 = obj2.name;
                if (name2 == null) {
                    name2 = obj2.getClass().getSimpleName() + "_" + obj2.UID;
                }
                collisionsDone.add("GO_1: " + name1 + " <-> " + "GO_2: " + name2);
            }
        }
    }

    public static void addPaintedEntity(Entity e) {
        if (Debug.topLevelDebug) {
            if(instance == null || instance.enabled) {
                // Painted entities are kept unique with a linear contains check, while updated
                // entities and skeleton listeners are appended on every call.
                if (!paintedEntities.contains(e)) {
                    paintedEntities.add(e);
                }
            }
        }
    }

    public static void addUpdatedEntity(Entity e) {
        if (Debug.topLevelDebug) {
            if(instance == null || instance.enabled) {
                updatedEntities.add(e);
            }
        }
    }

    public static void addSkeletonUpdate(AnimationEventListener listener) {
        if (Debug.topLevelDebug) {
            if(instance == null || instance.enabled) {
                skeletonsUpdated.add(listener);
            }
        }
    }

    /**
     * Clears the skeleton counter and list; the entity and collision lists are left as they are.
     */
    public static void resetSkeletonUpdates() {
        skeletonUpdates = 0;
        skeletonsUpdated.clear();
    }

    @Override
    public void onKeyEvent(int c, int k) {

    }

    @Override
    public void onKeyDown(int c) {
        // Key code 158 flips logging. Any key pressed while logging is on dumps the lists
        // immediately and starts the log timer.
        if(c == 158){
            loggingEnabled = !loggingEnabled;
        }
        if (loggingEnabled) {
            logDebugInfo();
            logTimer.play();
        }
    }

    /**
     * Writes the counts and contents of the four recorded lists through Debug.logInfo. Painted
     * entities get one line each with their bounds, using the class name when unnamed.
     */
    public final void logDebugInfo() {

        Debug.logInfo("Skeletons Updated(" + skeletonsUpdated.count() + ") : " + skeletonsUpdated);
        Debug.logInfo("Entities Updated(" + updatedEntities.count() + ") : " + updatedEntities);

        Debug.logInfo("Entities Painted(" + paintedEntities.count() + ") : ");
        for (int i = 0; i < paintedEntities.count(); i++) {
            Entity e = paintedEntities.get(i);
            String name = e.name;
            if (name == null) {
                name = e.getClass().getSimpleName();
            }
            Debug.logInfo(e.getClass().getSimpleName() + " : " + name + " (L:" + e.left + ", R:" + e.right + ", T:" + e.top + ", B:" + e.bottom + ")");
        }
        Debug.logInfo("Collisions Done(" + collisionsDone.count() + ") : ");
        for (int i = 0; i < collisionsDone.count(); i++) {
            Debug.logInfo(collisionsDone.get(i));
        }
    }

    /**
     * Starts a flash that render draws over the whole screen until time milliseconds have passed;
     * a new call replaces any running flash.
     */
    public static void showScreenFlash(int r, int g, int b, int a, int time) {
        flashActive = true;
        flashDuration = time;
        flashStart = PlatformService.getCurrentTimeMillis();
        flashColor = new ColorRGBA(r, g, b, a);
    }

    @Override
    public void onKeyUp(int c) {

    }

    @Override
    public void onUpdateEnd() {

    }

    public static int entitiesUpdated;
    public static int skeletonUpdates;

    public Bitmap sadIcon, happyIcon;
    public static String buildInfo;

    public Timer logTimer;
    /**
     * The icons and log timer are created up front. If the build info text cannot be read, the
     * error is printed and buildInfo stays null, which makes render skip that stat.
     */
    public DebugScreenDisplay() {
        sadIcon = new Bitmap("/donotdelete/sad.png");
        happyIcon = new Bitmap("/donotdelete/happy.png");
        logTimer = new Timer(5);
        try {
            buildInfo = LoadResources.readText("/buildInfo.txt");
        } catch (IOException | GdxRuntimeException e) {
            e.printStackTrace();
        }
    }


    public static DebugScreenDisplay instance;
    public static DebugScreenDisplay getInstance(){
        if(instance == null){
            instance = new DebugScreenDisplay();
        }
        return instance;
    }

    public static void showToast(String message, int duration){
        if(!Debug.topLevelDebug){return;}
        // Refuses new toasts once their stacked height would exceed 90% of the screen. With
        // getFontCount() at 20 on a 720-pixel screen, up to 47 toasts fit, since 47 × 0.7 × 20 =
        // 658 exceeds 648 and blocks the 48th.
        if(toasts.count() * 0.7f * Bitmap.getFontCount() > GameManager.screenHeight * 0.9f){return;}
        toasts.add(new ToastMessage(message,duration));
    }

    @Override
    public void paint(PolygonSpriteBatch gl, float deltaTime) {

        // Drawables queued during the frame are drawn once and then cleared, so callers must queue
        // them again every frame to keep them visible.
        for (int i=0;i<drawables.count();i++){
            DebugDrawable drawable = drawables.get(i);
            gl.draw(drawable.texture,drawable.vertices,0,drawable.vertices.length);
        }
        drawables.clear();
    }


    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    @Override
    public void render(PolygonSpriteBatch gl) {
            // Fps is updated first so its timing sees every render call, even when nothing else is
            // shown.
            updateFps(gl);

            if (buildInfo != null) {
                addFillStat("SVN Rev", buildInfo);
            }

            addFillStat("Entities updated", entitiesUpdated);
            addFillStat("Skeleton  updates", skeletonUpdates);

            // Heap shows used and total memory in whole mebibytes by integer division; 256 MiB
            // total with 100 MiB free reads 156/256 mb.
            addFillStat("Heap", ((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / (1024 * 1024)) + "/" + (Runtime.getRuntime().totalMemory() / (1024 * 1024)) + " mb");

            // offset ends as the y of the last fill-stat row so the debug values continue below
            // it. With getFontCount() at 20, rows sit at 21, 42 and 63, and the debug values start
            // at 63 + 21.
            float offset = 0;
            if (showFillStats) {
                Object[] keys = fillStats.keys();
                for (int i = 0; i < keys.length; i++) {
                    Object key = keys[i];
                    Object value = fillStats.get(key);

                    Bitmap.drawFontScaled(gl,key + ": " + value, 0, (Bitmap.getFontCount() + 1) * (i + 1), 255, 0, 0, 255, 0.8f);
                    offset = (Bitmap.getFontCount() + 1) * (i + 1);

                    // Every key is cast to String. Values of pixel_fill and texture_fill stats are
                    // also cast and parsed, so they must be numeric strings; the sad icon shows
                    // above 100 and 50 respectively.
                    if (((String) keys[i]).startsWith("pixel_fill")) {
                        if (Float.parseFloat((String) fillStats.get(keys[i])) > 100) {
                            Bitmap.drawBitmap(gl,sadIcon, 270, (Bitmap.getFontCount() + 1) * (i + 1) - 5);
                        } else {
                            Bitmap.drawBitmap(gl,happyIcon, 270, (Bitmap.getFontCount() + 1) * (i + 1) - 5);
                        }
                    } else if (((String) keys[i]).startsWith("texture_fill")) {
                        if (Float.parseFloat((String) fillStats.get(keys[i])) > 50) {
                            Bitmap.drawBitmap(gl,sadIcon, 270, (Bitmap.getFontCount() + 1) * (i + 1) - 5);
                        } else {
                            Bitmap.drawBitmap(gl,happyIcon, 270, (Bitmap.getFontCount() + 1) * (i + 1) - 5);
                        }
                    }

                }
                // fillStats is cleared only when it is shown; otherwise its entries stay in the
                // dictionary between frames.
                fillStats.clear();
            }


            if (Debug.topLevelDebug) {
                if (showDebugValues) {
                    Object[] keys = debugValues.keys();
                    for (int i = 0; i < keys.length; i++) {
                        Object key = keys[i];
                        Object value = debugValues.get(key);
                        Bitmap.drawFontScaled(gl,key + ": " + value, 0, offset + (Bitmap.getFontCount() + 1) * (i + 1), 255, 0, 0, 255, 0.8f);

                    }

                    debugValues.clear();
                }

                // Each toast draws itself at its stack index. Expired toasts are removed and i
                // steps back, so the toast that shifts into slot i is not skipped.
                for (int i = 0; i < toasts.count(); i++) {
                    if (toasts.get(i).renderAndCheckExpired(gl,i)) {
                        toasts.removeAt(i);
                        i--;
                    }
                }

                if (flashActive) {
                    // The flash is drawn while fewer than flashDuration ms have passed, and the
                    // first frame after that turns it off.
                    if (PlatformService.getCurrentTimeMillis() - flashStart < flashDuration) {
                        Bitmap.drawColoredPixel(gl,0, 0, GameManager.screenWidth, GameManager.screenHeight, flashColor.r, flashColor.g, flashColor.b, flashColor.a);
                    } else {
                        flashActive = false;
                    }
                }
            }
    }

}
