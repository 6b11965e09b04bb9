/*
 * Builds the minimal static game state that the player, enemy, drone and bullet objects read, so
 * they can run without the real app. start() must run first: config() writes into the cache it
 * creates, and enemy() needs its map and grid. stop() drops these again. The helpers then add
 * enemies, map entries, skeletons, config files and shop items into that shared state, each as a
 * small in-memory value in the shape the game's loaders expect.
 */
package com.taltavik.newgameproject.player;

import android.content.Context;

import com.badlogic.gdx.backends.android.AndroidPreferences;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.badlogic.gdx.utils.JsonReader;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.BoneData;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonMeshRenderer;
import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.SlotData;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Grid;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.enemies.TestEnemy;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformUtilities;
import com.taltavik.platform.SpriteFrame;
import com.taltavik.platform.Storage;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.HashSet;

/**
 * The little of the game's set-up that the player's and the bullets' objects reach, for tests run
 * under Robolectric: the libGDX natives and the Spine renderer, Storage over the app's shared
 * preferences, skeletons built in memory (the game's art isn't in the tree), shop items parsed from
 * JSON by InformationCenter, config files handed to LoadResources' cache, and an empty map.
 */
public final class GameplayFixture {

    private GameplayFixture() {
    }

    /**
     * Host, storage, the gameplay screen, and an empty 4000 x 4000 map around the origin, viewed
     * through an 800 x 480 camera centred on it.
     */
    public static void start() {
        // The natives are loaded before any libGDX object that may need native code is built.
        GdxNativesLoader.load();
        // The platform hooks answer with Java defaults: no device features, nothing connected.
        new GameGDX((PlatformUtilities) Proxy.newProxyInstance(PlatformUtilities.class.getClassLoader(),
                new Class[]{PlatformUtilities.class}, (proxy, method, args) -> defaultValue(method.getReturnType())));
        // Spine skeletons are drawn through this renderer on the host instance.
        GameGDX.instance.skeletonRenderer = new SkeletonMeshRenderer();
        Context context = RuntimeEnvironment.getApplication();
        // The app and local settings use two separate shared-preference files, both in
        // Robolectric's application for this test.
        Storage.appPreferences = new AndroidPreferences(context.getSharedPreferences("app", Context.MODE_PRIVATE));
        Storage.localPreferences = new AndroidPreferences(context.getSharedPreferences("local", Context.MODE_PRIVATE));
        // The key set is new and the cache is cleared, so values written by an earlier test are
        // not read back.
        Storage.localKeys = new HashSet<>();
        Storage.cache.clear();
        // A fresh dictionary that config() fills; stop() sets it back to null.
        LoadResources.cache = new DictionaryKeyValue();
        InformationCenter.informationById = new DictionaryKeyValue();
        // The screen size matches the 800 x 480 view rect set below.
        GameManager.screenWidth = 800;
        GameManager.screenHeight = 480;
        PolygonMap map = PolygonMap.createInstance();
        map.initCollections();
        // Origin (-2000, -2000) with size 4000 spans -2000..2000 on both axes.
        map.grid = new Grid(-2000, -2000, 4000, 4000);
        // With corner (-400, -240) and size 800 x 480, the view spans x -400..400 and y -240..240.
        CameraController.viewRect = new Rect(-400, -240, 800, 480);
        // The removal and paint rects take copies of the view rect's values, so all of them cover
        // the same area as the camera.
        PolygonMap.bulletRemoveRect.copyFrom(CameraController.viewRect);
        PolygonMap.objectRemoveRect.copyFrom(CameraController.viewRect);
        PolygonMap.paintRect.copyFrom(CameraController.viewRect);
        // These cells cover x -400..400 and y -240..240, the same area as the view rect.
        PolygonMap.targetCellIds = map.grid.getCellIds(-400, 400, -240, 240);
        GameManager.currentView = new GameplayScreen();
        CollisionManager.layerIndexByName = new DictionaryKeyValue();
        CollisionManager.layerColors = new DictionaryKeyValue();
        CollisionManager.layerNames = new DictionaryKeyValue();
        // All layer tables are emptied before initLayers runs, so it starts from nothing left
        // behind by an earlier test.
        CollisionManager.collisionMatrix = new int[0][0];
        CollisionManager.initLayers();
        // With no lines given, this stores an empty dictionary, so reads of that file find it but
        // get no keys.
        config("Configs/GameObjects/BulletImpactCamShake.csv");
        // the effects pool, for the blasts that bullets and explosions leave
        BitmapCacher.vfx = skeleton(new String[0], 0, 0, "smallBlast");
        BitmapCacher.explosionFrames = new SpriteFrame[]{new SpriteFrame()};
        // The pool is built last, after the skeleton and frames set just above.
        VFX.initVFXPool();
    }

    /** Drops the map, the screen and the config cache, so no test after it finds them. */
    public static void stop() {
        PolygonMap.clearInstance();
        GameManager.currentView = null;
        // Because the cache becomes null, config() throws until start() runs again.
        LoadResources.cache = null;
    }

    /**
     * A ground enemy of the given health standing at x, y (feet; 60 wide, 100 tall), placed in the
     * map as a level places it and awake.
     */
    public static TestEnemy enemy(float x, float y, float hp) {
        // Speed, gravity and downward velocity are all 0, so the enemy stays where it is placed.
        // The HP given here is replaced by the map attribute below.
        config("Configs/GameObjects/enemies/human/smallGuy/EnemyLandSmallGuy.csv",
                "HP;1", "damage;1", "speed;0", "gravity;0", "maxDownwardVelocity;0", "facePlayer;false");
        // A half width of 30 and a height of 100 give the 60 x 100 box above the feet.
        BitmapCacher.smallGuy = skeleton(new String[0], 30, 100, "_walk");
        // The string conversion of the float gives "20.0" for a health of 20.
        TestEnemy enemy = new TestEnemy(mapInfo("EnemyLandSmallGuy", x, y, "HP", "" + hp));
        // The enemy is added to the map, woken and updated once, and then the grid is updated.
        // Searches by grid cell, such as a drone's, find it only after that last step.
        PolygonMap.getInstance().allEntities.add(enemy);
        enemy.wakeUp();
        enemy.updateEnemy();
        PolygonMap.getInstance().grid.updateEntity(enemy);
        return enemy;
    }

    /** A map entity of the given name and attributes ("key", "value", ...) placed at x, y. */
    public static EntityMapInfo mapInfo(String name, float x, float y, String... attributes) {
        DictionaryKeyValue values = new DictionaryKeyValue();
        // Attributes are read in pairs. An odd count throws ArrayIndexOutOfBoundsException on the
        // last key.
        for (int i = 0; i < attributes.length; i += 2) values.put(attributes[i], attributes[i + 1]);
        EntityMapInfo info = new EntityMapInfo();
        // Position (x, y, 0), no rotation, unit scale and opaque white.
        info.set(name, new float[]{x, y, 0}, new float[3], new float[]{1, 1, 1}, new float[]{255, 255, 255, 255}, values);
        return info;
    }

    /**
     * A skeleton with a root bone, the given bones under it, a "boundingbox" slot holding a box of
     * the given half width and height above the root (none for 0), and empty one-second animations
     * of the given names.
     */
    public static SkeletonResources skeleton(String[] bones, float halfWidth, float height, String... animations) {
        SkeletonData data = new SkeletonData();
        BoneData root = new BoneData(0, "root", null);
        data.getBones().add(root);
        // Each bone's index is its place in the list, so the first named bone gets 1 after the
        // root's 0.
        for (String bone : bones) data.getBones().add(new BoneData(data.getBones().size, bone, root));
        // Animations have no timelines and last 1 second.
        for (String name : animations) data.getAnimations().add(new Animation(name, new Array<>(), 1));
        if (halfWidth > 0) {
            SlotData slot = new SlotData(0, "boundingbox", root);
            slot.setAttachmentName("boundingbox");
            data.getSlots().add(slot);
            BoundingBoxAttachment box = new BoundingBoxAttachment("boundingbox");
            // Spine's y grows upward; the game flips its skeletons, so the box stands above the root
            box.setVertices(new float[]{-halfWidth, 0, halfWidth, 0, halfWidth, height, -halfWidth, height});
            // Eight floats make the four corner points.
            box.setWorldVerticesLength(8);
            Skin skin = new Skin("default");
            skin.addAttachment(0, "boundingbox", box);
            data.getSkins().add(skin);
            data.setDefaultSkin(skin);
        }
        return new SkeletonResources(null, data);
    }

    /** A config file as LoadResources reads it, "key;value" a line. */
    public static void config(String path, String... lines) {
        DictionaryKeyValue values = new DictionaryKeyValue();
        for (String line : lines) {
            // Only the first two parts are kept. A line with no ";" throws, and a value containing
            // ";" is cut short at it.
            String[] keyValue = line.split(";");
            values.put(keyValue[0], keyValue[1]);
        }
        // The key moves to the new-levels folder, so "Configs/GameObjects/X.csv" is stored as
        // "ConfigsNewLevels/GameObjects/X.csv".
        LoadResources.cache.put(path.replace("Configs/", "ConfigsNewLevels/"), values);
    }

    /**
     * One shop item of the group (e.g. "pistols"), with one level per stat track, given as the
     * values of the tracks in order (for a gun: damage, clip, fire rate, speed, critical %).
     */
    public static void shopItem(String group, String item, String extraInfo, String... trackValues) {
        StringBuilder json = new StringBuilder("{\"" + group + "\":{\"" + item + "\":{");
        for (int i = 0; i < trackValues.length; i++) {
            // Track i gets the i-th value as its single level, with zero build time and zero
            // costs. For example, "30", "5", "20" gives track0 30, track1 5 and track2 20.
            json.append("\"track").append(i).append("\":[{\"value\":\"").append(trackValues[i])
                    .append("\",\"buildTime\":\"0H0M0S\",\"upgradeCost\":\"0,0,0\",\"instantBuildCost\":\"0,0,0\",\"speedUPCost\":\"0,0,0\"}],");
        }
        // extraInfo goes directly after the last ItemInfo field, so a non-empty value must begin
        // with a comma.
        json.append("\"ItemInfo\":{\"unlockCost\":\"0,0,0\",\"buildCost\":\"0,0,0\",\"purchaseBuildTime\":\"0H0M0S\","
                + "\"unlockBuildTime\":\"0H0M0S\"").append(extraInfo).append("}}}}");
        InformationCenter.loadItemGroups(new JsonReader().parse(json.toString()), false);
    }

    /** Stands for the gameplay view (screen 500) that is current while a level runs. */
    private static class GameplayScreen extends GameView {
        GameplayScreen() {
            super("");
            // Screen id 500 is the id that code checking for the gameplay view compares against.
            screenId = 500;
        }

        @Override public void paint(PolygonSpriteBatch spriteBatch, float dt) { }
        @Override public void render(PolygonSpriteBatch spriteBatch) { }
        @Override public void render3D(ModelBatch modelBatch) { }
        @Override public void onEnter() { }
        @Override public void onExit() { }
        @Override public void onCommand(int ordinal, int action, String[] params) { }
        @Override public void onPointerDrag(int x, int y, int pointerId) { }
        @Override public void onPointerDown(int x, int y, int pointerId) { }
        @Override public void onKeyEvent(int param, int type) { }
        @Override public void onPointerUp(int x, int y, int pointerId) { }
        @Override public void onKeyDown(int param) { }
        @Override public void onKeyUp(int param) { }
        @Override public void onMessage(String msg) { }
        @Override public void onUpdateEnd() { }
        @Override public void onRefresh() { }
        @Override public void deallocate() { }
    }

    /**
     * A proxy that returns null from a method with a primitive return type throws
     * NullPointerException. So the primitive types handled here get boxed zeros or false, and
     * String gets an empty string.
     */
    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == long.class) return 0L;
        if (type == float.class) return 0f;
        if (type == double.class) return 0d;
        if (type == String.class) return "";
        return null;
    }
}
