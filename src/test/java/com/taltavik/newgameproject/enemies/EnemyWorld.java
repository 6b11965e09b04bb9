package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.attachments.AttachmentLoader;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.esotericsoftware.spine.attachments.MeshAttachment;
import com.esotericsoftware.spine.attachments.PathAttachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.gamemanager.Camera2D;
import com.taltavik.gamemanager.ExtensionGameClientInterface;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Grid;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.gamemanager.customGuiOBjects.BlankGUIView;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformUtilities;
import com.taltavik.platform.Storage;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * Test-only host for the enemy tests, which run on the JVM without the launcher: libGDX's natives;
 * Gdx.app, a desktop application whose preferences live in memory; Gdx.files, whose internal files
 * are the shipped ones (src/main/assets: the enemies' CSV configs and shipped skeletons) or else read
 * from the class path (src/test/resources: the skeletons of enemies that ship none) and local files
 * from a temporary folder; the game's GameGDX on platform hooks that answer with
 * Java defaults and an app name; Storage; the extension layer's client; a remote config loaded with
 * no overrides; the game's collision layers; and an empty map (no ground) seen through an 800 x 480
 * view. Enemies are then made from map entries by the game's own EntityCreatorAlphaGuns2.
 */
public final class EnemyWorld {
    private static Application savedApp;
    private static Files savedFiles;

    private EnemyWorld() {
    }

    public static void open() throws ReflectiveOperationException {
        GdxNativesLoader.load();
        savedApp = Gdx.app;
        savedFiles = Gdx.files;
        Map<String, Object> stored = new HashMap<>();
        Preferences preferences = stub(Preferences.class, (self, name, args) -> {
            if (name.startsWith("put")) {
                stored.put((String) args[0], args[1]);
                return self;
            }
            if (name.equals("contains")) return stored.containsKey(args[0]);
            if (name.equals("remove")) return stored.remove(args[0]);
            if (name.startsWith("get") && args != null) {
                return stored.getOrDefault((String) args[0], args.length > 1 ? args[1] : null);
            }
            return null;
        });
        Gdx.app = stub(Application.class, (self, name, args) -> name.equals("getType")
                ? Application.ApplicationType.Desktop : name.equals("getPreferences") ? preferences : null);
        File localFolder = new File(System.getProperty("java.io.tmpdir"), "enemy-tests");
        Gdx.files = stub(Files.class, (self, name, args) -> name.equals("internal")
                && new File("src/main/assets", (String) args[0]).exists()
                ? new FileHandle(new File("src/main/assets", (String) args[0]))
                : name.equals("internal") || name.equals("classpath")
                ? new FileHandle((String) args[0], Files.FileType.Classpath) { }
                : name.equals("local") ? new FileHandle(new File(localFolder, (String) args[0])) : null);
        new GameGDX(stub(PlatformUtilities.class, (self, name, args) -> name.equals("getAppName") ? "enemy tests" : null));
        Storage.init();
        LoadResources.cache = null;
        ExtensionGDX.clientInterface = new ExtensionGameClientInterface();
        Game.remoteConfigValues = new com.taltavik.riextensions.utilities.collections.DictionaryKeyValue();
        GameManager.screenWidth = 800;
        GameManager.screenHeight = 480;
        // The game's camera is built with its shake skeleton, art that isn't in the tree: a camera
        // left unbuilt, so switched off, stands for it, and a boss's death shake does nothing.
        GameManager.camera = unbuilt(Camera2D.class);
        PolygonMap map = PolygonMap.createInstance();
        map.initCollections();
        map.grid = new Grid(-2000, -2000, 8000, 4000);
        CameraController.viewRect = new Rect(0, 0, 800, 480);
        PolygonMap.paintRect.copyFrom(CameraController.viewRect);
        PolygonMap.updateRect.copyFrom(CameraController.viewRect);
        GameManager.currentView = BlankGUIView.getInstance();
        ScoreManager.reset();
        if (CollisionManager.layerIndexByName.get("enemyLayer") == null) CollisionManager.initLayers();
    }

    public static void close() {
        PolygonMap.clearInstance();
        GameManager.currentView = null;
        Game.remoteConfigValues = null;
        GameGDX.instance = null;
        GameManager.camera = null;
        Gdx.app = savedApp;
        Gdx.files = savedFiles;
    }

    /** A skeleton from src/test/resources/enemies, as BitmapCacher holds it once loaded. */
    public static SkeletonResources skeleton(String name) {
        TextureAtlas noRegions = new TextureAtlas();
        SkeletonJson json = new SkeletonJson(noRegions);
        return new SkeletonResources(noRegions, json.readSkeletonData(Gdx.files.internal("enemies/" + name + ".json")));
    }

    /**
     * A skeleton shipped in src/main/assets (Spine binary), as the game loads it but without its
     * images: bones, slots, bounding boxes, events and animations.
     */
    public static SkeletonResources shippedSkeleton(String folder) {
        SkeletonBinary binary = new SkeletonBinary(new AttachmentLoader() {
            @Override public RegionAttachment newRegionAttachment(Skin skin, String name, String path) { return null; }
            @Override public MeshAttachment newMeshAttachment(Skin skin, String name, String path) { return null; }
            @Override public BoundingBoxAttachment newBoundingBoxAttachment(Skin skin, String name) { return new BoundingBoxAttachment(name); }
            @Override public PathAttachment newPathAttachment(Skin skin, String name) { return null; }
        });
        return new SkeletonResources(null, binary.readSkeletonData(Gdx.files.internal(folder + "/skeleton.skel")));
    }

    /**
     * As shippedSkeleton, with each region attachment kept (without its image), for enemies that
     * show or hide attachments by name.
     */
    public static SkeletonResources shippedSkeletonWithRegions(String folder) {
        SkeletonBinary binary = new SkeletonBinary(new AttachmentLoader() {
            @Override public RegionAttachment newRegionAttachment(Skin skin, String name, String path) { return new RegionAttachment(name); }
            @Override public MeshAttachment newMeshAttachment(Skin skin, String name, String path) { return null; }
            @Override public BoundingBoxAttachment newBoundingBoxAttachment(Skin skin, String name) { return new BoundingBoxAttachment(name); }
            @Override public PathAttachment newPathAttachment(Skin skin, String name) { return null; }
        });
        return new SkeletonResources(null, binary.readSkeletonData(Gdx.files.internal(folder + "/skeleton.skel")));
    }

    /** The player as the enemies see it: only a place (an unbuilt Player, none of its art). */
    public static Player player(float x, float y) throws ReflectiveOperationException {
        Player player = unbuilt(Player.class);
        player.position = new Point(x, y);
        player.right = x + 22;
        ViewGameplay.player = player;
        return player;
    }

    /** The enemy that a level's map entry of this name and attributes ("key", "value", ...) makes. */
    public static Enemy create(String name, float x, float y, String... attributes) {
        DictionaryKeyValue values = new DictionaryKeyValue();
        for (int i = 0; i < attributes.length; i += 2) values.put(attributes[i], attributes[i + 1]);
        EntityMapInfo info = new EntityMapInfo();
        info.set(name, new float[]{x, y, 0}, new float[3], new float[]{1, 1, 1}, new float[]{255, 255, 255, 255},
                values);
        return (Enemy) new EntityCreatorAlphaGuns2().getGameObject(PolygonMap.getInstance(), info);
    }

    /** Advances the enemy's animation a frame at a time until the condition holds (at most 10 s). */
    public static void advanceUntil(Enemy enemy, java.util.function.BooleanSupplier condition) {
        for (int frame = 0; frame < 600 && !condition.getAsBoolean(); frame++) enemy.animation.advance();
    }

    /** An object of the class whose constructor hasn't run: its fields hold Java's defaults. */
    static <T> T unbuilt(Class<T> type) throws ReflectiveOperationException {
        Class<?> unsafeType = Class.forName("sun.misc.Unsafe");
        java.lang.reflect.Field field = unsafeType.getDeclaredField("theUnsafe");
        field.setAccessible(true);
        return type.cast(unsafeType.getMethod("allocateInstance", Class.class).invoke(field.get(null), type));
    }

    private interface Answer {
        Object answer(Object self, String name, Object[] args);
    }

    /** An implementation of the interface whose methods give the answer, or Java's default. */
    private static <T> T stub(Class<T> type, Answer answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Object value = answer.answer(proxy, method.getName(), args);
            Class<?> returns = method.getReturnType();
            if (value != null || !returns.isPrimitive() || returns == void.class) return value;
            return java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(returns, 1), 0);
        }));
    }
}
