/*
 * PolygonMap loads a level from one or more map files and turns each entity block into
 * decorations, lights, colliders and game objects. It then indexes them in a spatial Grid sized
 * from the MAPINFO bounds. Loading runs loadMap → initCollections → loadEntityDefinitions →
 * finishLoad, which creates entities through processEntityList and createEntity and then calls
 * buildGrid. Each frame, updateMap derives camera rectangles and cell id arrays, updates the
 * entities in allEntities, moves game objects between grid cells, and collects visibleEntities
 * sorted by drawOrder for paintMap. The nearest-target, bullet and polygon queries read the cell
 * ids and rectangles left by the last updateMap, so they depend on it having run. Static
 * registries and rectangles are shared through the single instance and are torn down by
 * releaseStaticResources, which also calls dispose2.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.CinematicManager;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.decorations.DecorationAnimation;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.gamemanager.decorations.DecorationPolygon;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.AdditiveObjectManager;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.ComboManager;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.HealthBar;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.WaveManager;
import com.taltavik.newgameproject.bullets.enemybullets.EnemyCustomBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerCustomBullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.BinaryFileReader;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.FileReader;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.LinkedList;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.SpineEventData;
import com.taltavik.platform.Storage;
import com.taltavik.platform.StringFileReader;

import java.util.Collections;

public class PolygonMap {
    /**
     * Static registries keyed by entity name and shared across the program. initCollections
     * allocates all of them except spawnersByName. The create methods below fill
     * decorationsByName, and releaseStaticResources deallocates every non-null value before
     * clearing each one and setting it to null.
     */
    public static DictionaryKeyValue decorationsByName;
    public static DictionaryKeyValue spawnersByName;
    public static DictionaryKeyValue wavesByName;
    public static DictionaryKeyValue gameObjectsByName;
    public static DictionaryKeyValue globalGameObjectsByName;
    /**
     * Rectangles derived from the camera at the start of every updateMap. updateRect decides which
     * entities in allEntities update this frame. paintRect decides what is drawn and which
     * candidates the nearest-target queries accept. The two remove rects are recomputed here but
     * only drawn as debug outlines in this class.
     */
    public static Rect updateRect;
    public static Rect soundRect;
    public static Rect objectRemoveRect;
    public static Rect bulletRemoveRect;
    public static Rect paintRect;
    /**
     * Holds the message of the last exception caught while reading map files, fonts or bitmaps. A
     * caller can read it after loadMap returns false.
     */
    public static String lastError;
    /**
     * Grid cell ids refreshed by updateMap: updateCellIds comes from the camera, and targetCellIds
     * and bulletCellIds come from the scaled rectangles. They stay null until the first updateMap
     * and after releaseStaticResources, so the query methods must not run outside that window. Ids
     * can fall outside the grid, which is why most loops skip out-of-range ids.
     */
    public static int[] updateCellIds;
    public static int[] targetCellIds;
    public static int[] bulletCellIds;
    public static Point defaultOrigin;
    /**
     * The single live map, set by createInstance and cleared by clearInstance or
     * releaseStaticResources. addAdditiveObjects reaches allEntities through it.
     */
    public static PolygonMap instance;
    /**
     * Holds the key=value pairs parsed from the MAPINFO entity's "attributes" field.
     * processEntityList reads "levelType" from it right after MAPINFO is parsed.
     */
    public DictionaryKeyValue mapInfoValues = new DictionaryKeyValue();
    /**
     * Map file paths with the leading slash and any "|" suffix removed, one per file passed to
     * loadMap.
     */
    public String[] mapFilePaths;
    public String levelName;
    public String subFolder;
    public Grid grid;
    public MessageQueue messageQueue;
    /**
     * Set by loadMap. When it is 101, decoration animations and images go into mapEntities instead
     * of allEntities, texture packing is switched to DEFAULT while images and polygons are built,
     * refreshGuiEntities is skipped, and notifyObjectsCreated may add the additive-object
     * managers.
     */
    public int mapType;
    /**
     * Holds the UIDs already added to visibleEntities this frame. An entity can be found both in
     * the update pass and in several grid cells, and this set keeps it from being drawn twice.
     * updateMap clears it every frame.
     */
    public DictionaryKeyValue activeEntityIds;
    public DictionaryKeyValue activeGlobalEntityIds;
    public DictionaryKeyValue cellPolygons;
    public ArrayList pendingEntities;
    public ArrayList healthBars;
    public DictionaryKeyValue bitmaps;
    public DictionaryKeyValue fonts;
    public DictionaryKeyValue skeletons;
    /**
     * Holds the entities updated every frame. Iteration in updateMap runs between beginBuffering
     * and flushPending, so additions made during a frame join the list only after the flush.
     */
    public LinkedList allEntities;
    public ArrayList collisionPolys;
    public ArrayList extraEntities;
    public ArrayList gameObjects;
    public ArrayList guiEntities;
    public ArrayList enemies;
    /**
     * Holds entities placed into grid cells by buildGrid. They are never iterated by the update
     * loop. They become visible only through the cell pass at the end of updateMap, and only if
     * they lie inside paintRect.
     */
    public ArrayList mapEntities;
    /**
     * Rebuilt every updateMap, sorted by drawOrder, and then stripped of GUI entities, which move
     * to guiEntities. paintMap draws it first, so later layers cover it.
     */
    public ArrayList visibleEntities;
    public ArrayList globalEntities;
    public DictionaryKeyValue pathWays;
    /**
     * Holds the map's top-left corner, set in parseMapInfo from mapBounds and passed to every
     * paint call as the drawing offset.
     */
    public Point paintOffset;
    public Point cameraPosition;
    public Rect mapBounds;
    public float defaultZoom = 2.0f;
    /**
     * entityCount is the visibleEntities count taken in updateMap before GUI entities are split
     * off. paintCount is reused as the loop bound in paintMap, so after painting it holds the
     * globalEntities count.
     */
    public int entityCount;
    public int paintCount;
    public boolean isLoaded;
    /**
     * Guards dispose2 against re-entry while it runs. dispose2 resets it at the end, so a second
     * later call runs again over fields that are by then null.
     */
    public boolean isDisposing = false;

    public static PolygonMap getInstance() {
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    /**
     * Tears down all shared state. Each static registry has its non-null values deallocated and is
     * then cleared and set to null, each rectangle is disposed, and the cell id arrays are
     * dropped. The live instance's dispose2 then releases per-map resources before other managers'
     * pools and caches are released. instance is set to null last so that dispose2 can still be
     * reached through it.
     */
    public static void releaseStaticResources() {
        /* STATIC RELEASE */
        if (decorationsByName != null) {
            Iterator keys = decorationsByName.keyIterator();
            while (keys.moveNext()) {
                // The empty branch skips null values, so only real entries receive
                // _deallocateClass.
                if (decorationsByName.get((String) keys.getCurrent()) == null) {
                } else {
                    ((Entity) decorationsByName.get((String) keys.getCurrent()))._deallocateClass();
                }
            }
            // Clearing before setting the field to null empties the dictionary for any other
            // holder of the same reference. A later loadMap allocates fresh registries in
            // initCollections.
            decorationsByName.clear();
        }
        decorationsByName = null;
        if (spawnersByName != null) {
            Iterator it = spawnersByName.keyIterator();
            while (it.moveNext()) {
                if (spawnersByName.get((String) it.getCurrent()) == null) {
                } else {
                    ((BulletSpawner) spawnersByName.get((String) it.getCurrent()))._deallocateClass();
                }
            }
            spawnersByName.clear();
        }
        spawnersByName = null;
        if (wavesByName != null) {
            Iterator it = wavesByName.keyIterator();
            while (it.moveNext()) {
                if (wavesByName.get((String) it.getCurrent()) == null) {
                } else {
                    ((Wave) wavesByName.get((String) it.getCurrent()))._deallocateClass();
                }
            }
            wavesByName.clear();
        }
        wavesByName = null;
        if (gameObjectsByName != null) {
            Iterator keys = gameObjectsByName.keyIterator();
            while (keys.moveNext()) {
                if (gameObjectsByName.get((String) keys.getCurrent()) == null) {
                } else {
                    ((GameObject) gameObjectsByName.get((String) keys.getCurrent()))._deallocateClass();
                }
            }
            gameObjectsByName.clear();
        }
        gameObjectsByName = null;
        if (globalGameObjectsByName != null) {
            Iterator keys = globalGameObjectsByName.keyIterator();
            while (keys.moveNext()) {
                if (globalGameObjectsByName.get((String) keys.getCurrent()) == null) {
                } else {
                    ((GameObject) globalGameObjectsByName.get((String) keys.getCurrent()))._deallocateClass();
                }
            }
            globalGameObjectsByName.clear();
        }
        globalGameObjectsByName = null;
        if (updateRect != null) {
            updateRect.dispose();
        }
        updateRect = null;
        if (soundRect != null) {
            soundRect.dispose();
        }
        soundRect = null;
        if (bulletRemoveRect != null) {
            bulletRemoveRect.dispose();
        }
        bulletRemoveRect = null;
        if (objectRemoveRect != null) {
            objectRemoveRect.dispose();
        }
        objectRemoveRect = null;
        if (paintRect != null) {
            paintRect.dispose();
        }
        paintRect = null;
        updateCellIds = null;
        targetCellIds = null;
        bulletCellIds = null;
        // Per-map resources such as bitmaps, fonts, skeletons, colliders and entity lists are
        // released through the instance before the static managers below are reset.
        if (instance != null) {
            instance.dispose2();
        }
        /* END STATICS */
        //Static Deallocation
        ControllerManager.deallocate();
        HUDManager.releaseAll();
        VFX.pool = null;
        AdditiveVFX.pool = null;
        ComboManager.comboSkeleton = null;
        PlayerCustomBullet.pool = null;
        EnemyCustomBullet.bulletPool = null;
        ChildParentManager.clear();
        instance = null;
    }

    /**
     * Sets the static fields to null without deallocating or disposing what they held, unlike
     * releaseStaticResources. It also builds a new defaultOrigin point.
     */
    public static void resetStatics() {
        decorationsByName = null;
        wavesByName = null;
        gameObjectsByName = null;
        globalGameObjectsByName = null;
        updateRect = null;
        soundRect = null;
        objectRemoveRect = null;
        bulletRemoveRect = null;
        paintRect = null;
        lastError = null;
        updateCellIds = null;
        targetCellIds = null;
        bulletCellIds = null;
        defaultOrigin = new Point(-2713.0f, -737.0f, 0.0f);
        instance = null;
    }

    /**
     * Replaces instance with a new empty map. The previous instance is not disposed here, so call
     * releaseStaticResources first if one was loaded.
     */
    public static PolygonMap createInstance() {
        instance = new PolygonMap();
        return instance;

    }

    /**
     * Picks a special EnemyCustomAnim from the "data" attribute. "playerSkin" always builds one,
     * and "victoryClipPose" builds one only outside dev builds. A missing or other value returns
     * null, and createEnemyCustomAnim then builds a generic animation instead. For example,
     * data=victoryClipPose with Game.isDevBuild true gives null.
     */
    public EnemyCustomAnim createSkinAnim(SkeletonResources reso, EntityMapInfo mapInfo) {
        if (mapInfo.attributes.get("data") == null)
            return null;
        if ((mapInfo.attributes.getOrDefault("data", "")).equals("playerSkin")) {
            EnemyCustomAnim createEntity = new EnemyCustomAnim(reso, mapInfo);
            return createEntity;
        } else if (mapInfo.attributes.get("data").equals("victoryClipPose")) {
            if (Game.isDevBuild) {
                return null;
            } else {
                return new EnemyCustomAnim(reso, mapInfo);
            }
        }
        return null;
    }

    /**
     * Fills the caller's list with platform game objects from the camera cells. An object is kept
     * when its x position lies within the camera's view x range, it has a collision shape and it
     * is not flagged for removal. Only x is compared, so an object above or below the view still
     * qualifies. The cell ids are used without a range check, so updateCellIds must hold valid
     * ids.
     */
    public void collectVisibleObjects(ArrayList arrayList) {
        for (int j = 0; j < updateCellIds.length; j++) {
            DictionaryKeyValue dictionaryKeyValue = grid.getCell(updateCellIds[j]).getPlatforms();
            Iterator iterator = dictionaryKeyValue.keyIterator();
            while (iterator.moveNext()) {
                Integer num = (Integer) iterator.getCurrent();
                GameObject gameObjectPolygon = (GameObject) dictionaryKeyValue.get(num);
                // One object can occupy several cells, and this contains check keeps it from being
                // added again. The check is linear in the list size.
                if (arrayList.contains(gameObjectPolygon)) {
                } else if (gameObjectPolygon.position.x < CameraController.getViewX() || gameObjectPolygon.position.x > CameraController.getViewEndX()) {
                } else if (gameObjectPolygon.collision == null) {
                } else if (gameObjectPolygon.shouldRemove()) {
                } else {
                    arrayList.add((GameObject) dictionaryKeyValue.get(num));
                }
            }
        }
    }

    /**
     * Returns the closest targetable, on-screen, living GameObject strictly inside radius of
     * point, or null. Squared distances avoid a square root. For example, radius 100 gives a limit
     * of 10000, so a candidate at distance 60 (3600) beats one at 80 (6400), and one at exactly
     * 100 is rejected. The comparison is strict, so on equal distances the first candidate found
     * is kept.
     */
    public GameObject findNearestTarget(Point point, float radius, ArrayList excludedEntityIds) {
        GameObject nearestTarget = null;
        float minSquaredDistance = Float.MAX_VALUE;
        int[] allTargetCellIds = targetCellIds;

        for (int cellIdIndex = 0; cellIdIndex < allTargetCellIds.length; cellIdIndex++) {
            int cellId = allTargetCellIds[cellIdIndex];
            // targetCellIds can hold ids from a rectangle reaching past the map edge, so
            // out-of-range ids are skipped instead of indexing outside grid.cells.
            if (cellId < 0 || cellId >= grid.cells.length) continue;

            DictionaryKeyValue targetables = grid.getCell(cellId).getTargetables();
            Iterator targetIterator = targetables.keyIterator();

            while (targetIterator.moveNext()) {
                GameObject candidate = ((GameObject) targetables.get((Integer) targetIterator.getCurrent()));

                // Basic checks
                if (!candidate.targetable) continue;
                // The candidate must be inside paintRect, which is the on-screen area computed by
                // the last updateMap.
                if (!candidate.isPositionInsideRect(paintRect)) continue;

                // Exclude check
                if (excludedEntityIds != null) {
                    // Searches the list of UIDs linearly and stops on the first match, so an index
                    // below count() means the candidate is excluded. For example, with the list
                    // [4, 9], UID 9 stops at index 1, which is less than 2, so it is skipped. A
                    // UID not in the list runs the index up to count() and passes.
                    int excludeIndex = 0;
                    while (excludeIndex < excludedEntityIds.count() &&
                            candidate.getUID() != ((Integer) excludedEntityIds.get(excludeIndex)).intValue()) {
                        excludeIndex++;
                    }
                    if (excludeIndex < excludedEntityIds.count()) continue; // This candidate is excluded
                }

                // Distance check
                float squaredDistance = Utility.squaredPointDistance(point, candidate.position);

                // Validation
                if (candidate.gameObject.currentHP <= 0) continue;

                // Range and closest check
                float radiusSquared = radius * radius;
                // minSquaredDistance starts at Float.MAX_VALUE, so the first in-range candidate is
                // always accepted and each later one must be strictly closer.
                if (squaredDistance < radiusSquared && squaredDistance < minSquaredDistance) {
                    minSquaredDistance = squaredDistance;
                    nearestTarget = candidate;
                }
            }
        }

        return nearestTarget;
    }

    /**
     * Works like findNearestTarget but takes raw coordinates and also rejects immune candidates
     * and candidates whose isEnemy is false. Returns null when nothing qualifies.
     */
    public GameObject findNearestEnemy(float x, float y, float radius, ArrayList excludedEntityIds) {
        GameObject nearestEnemy = null;
        float minSquaredDistance = Float.MAX_VALUE;
        int[] nearbyCellIds = targetCellIds;

        for (int cellIndex = 0; cellIndex < nearbyCellIds.length; cellIndex++) {
            int cellId = nearbyCellIds[cellIndex];
            if (cellId < 0 || cellId >= grid.cells.length) continue;

            DictionaryKeyValue cellTargetables = grid.getCell(cellId).getTargetables();
            Iterator targetIterator = cellTargetables.keyIterator();

            while (targetIterator.moveNext()) {
                GameObject candidateObject = ((GameObject) cellTargetables.get((Integer) targetIterator.getCurrent()));

                // Validation
                if (!candidateObject.targetable) continue;
                if (!candidateObject.isPositionInsideRect(paintRect)) continue;
                if (candidateObject.isImmune) continue;
                if (!candidateObject.isEnemy) continue;

                // Exclude list
                if (excludedEntityIds != null) {
                    int excludeIndex = 0;
                    while (excludeIndex < excludedEntityIds.count() &&
                            candidateObject.getUID() != ((Integer) excludedEntityIds.get(excludeIndex)).intValue()) {
                        excludeIndex++;
                    }
                    if (excludeIndex < excludedEntityIds.count()) continue; // This candidate is excluded
                }

                // Distance
                Point candidatePosition = candidateObject.position;
                // Compares squared values, the same as the radius test below. Example: a candidate
                // 30 right and 40 below the query gives 2500, which passes for radius 60 (3600).
                float squaredDistance = Utility.squaredDistance(x, y, candidatePosition.x, candidatePosition.y);

                // Final validation
                if (candidateObject.gameObject.currentHP <= 0) continue;

                // Selection
                float squaredRadius = radius * radius;
                if (squaredDistance < squaredRadius && squaredDistance < minSquaredDistance) {
                    minSquaredDistance = squaredDistance;
                    nearestEnemy = candidateObject;
                }
            }
        }

        return nearestEnemy;
    }

    /**
     * Scans the damaging-object dictionaries of the target cells and returns the owning gameObject
     * of the closest entity rather than the entity itself. Unlike the other two finders, it
     * applies no targetable, paintRect or HP filter. Entities without a gameObject are skipped.
     */
    public GameObject findNearestEntity(Point point, float radius, ArrayList excludedEntityIds) {
        GameObject nearestEntity = null;
        float minSquaredDistance = Float.MAX_VALUE;
        int[] nearbyCellIds = targetCellIds;

        for (int cellIndex = 0; cellIndex < nearbyCellIds.length; cellIndex++) {
            int cellId = nearbyCellIds[cellIndex];
            if (cellId < 0 || cellId >= grid.cells.length) continue;

            DictionaryKeyValue damagingObjects = grid.getCell(cellId).getDamagingObjects();
            Iterator objectIterator = damagingObjects.keyIterator();

            while (objectIterator.moveNext()) {
                Entity candidateEntity = ((Entity) damagingObjects.get((Integer) objectIterator.getCurrent()));

                // Exclude list check
                if (excludedEntityIds != null) {
                    int excludeIndex = 0;
                    while (excludeIndex < excludedEntityIds.count() &&
                            candidateEntity.getUID() != ((Integer) excludedEntityIds.get(excludeIndex)).intValue()) {
                        excludeIndex++;
                    }
                    if (excludeIndex < excludedEntityIds.count()) continue; // Excluded
                }

                if (candidateEntity.gameObject == null) continue;

                // Distance calculation
                float squaredDistance = Utility.squaredPointDistance(point, candidateEntity.position);

                // Range and selection check
                if (!candidateEntity.shouldRemove() && squaredDistance < radius * radius) {
                    if (squaredDistance < minSquaredDistance) {
                        minSquaredDistance = squaredDistance;
                        nearestEntity = candidateEntity.gameObject;
                    }
                }
            }
        }

        return nearestEntity;
    }

    /**
     * Allocates fresh per-map containers and also replaces the static registries and rectangles.
     * Whatever those static fields held before is not deallocated here, so releaseStaticResources
     * must run first when a previous map should be freed. It also resets CinematicManager for the
     * new map.
     */
    public void initCollections() {
        pendingEntities = new ArrayList();
        bitmaps = new DictionaryKeyValue();
        fonts = new DictionaryKeyValue();
        skeletons = new DictionaryKeyValue();
        allEntities = new LinkedList();
        mapEntities = new ArrayList();
        collisionPolys = new ArrayList();
        extraEntities = new ArrayList();
        gameObjects = new ArrayList();
        visibleEntities = new ArrayList();
        globalEntities = new ArrayList();
        healthBars = new ArrayList();
        guiEntities = new ArrayList();
        activeEntityIds = new DictionaryKeyValue();
        activeGlobalEntityIds = new DictionaryKeyValue();
        enemies = new ArrayList();
        decorationsByName = new DictionaryKeyValue();
        gameObjectsByName = new DictionaryKeyValue();
        wavesByName = new DictionaryKeyValue();
        globalGameObjectsByName = new DictionaryKeyValue();
        pathWays = new DictionaryKeyValue();
        CinematicManager.init();
        paintOffset = new Point(0, 0);
        cameraPosition = new Point(0, 0);
        mapBounds = new Rect();
        updateRect = new Rect();
        soundRect = new Rect();
        objectRemoveRect = new Rect();
        bulletRemoveRect = new Rect();
        paintRect = new Rect();
        paintRect.setId(1001);
    }

    /**
     * Normalises each path by dropping a leading slash and keeping the part before "|". Any text
     * after the separator marks every entity from that file as GUI. For example,
     * "/levels/a.map|gui" becomes "levels/a.map" with isGUIEntity true. Returns false when no
     * entity block was read, either because the files were empty or because reading failed (see
     * lastError). Otherwise it returns true. isLoaded is set false here and is not set true by
     * this method.
     */
    public boolean loadMap(int mapType, String[] mapPaths, Bitmap[] bitmaps, String mapName, String subFolder, PolygonMapEntityCreator creator) {
        isLoaded = false;
        this.mapType = mapType;
        mapFilePaths = new String[mapPaths.length];
        boolean[] isGUIEntity = new boolean[mapFilePaths.length];
        for (int i = 0; i < mapPaths.length; i++) {
            // Writes the trimmed path back into the caller's array, so the caller sees the change.
            if (mapPaths[i].startsWith("/")) mapPaths[i] = mapPaths[i].substring(1);
            String[] splittedPath = Utility.splitString(mapPaths[i], "\\|");

            mapFilePaths[i] = splittedPath[0];
            if (splittedPath.length > 1) {
                isGUIEntity[i] = true;
            }
            if (!Bitmap.disableLowEnd) {
                // Packs textures from the "gameData" folder next to each map file. Each path must
                // contain a slash, because lastIndexOf returns -1 otherwise and substring throws.
                Bitmap.packTextures(mapFilePaths[i].substring(0, mapFilePaths[i].lastIndexOf("/")) + "/gameData");
            }
        }

        // Collections must exist before finishLoad creates entities into them, and loading a
        // second map through the same instance starts from empty lists.
        initCollections();
        ArrayList entityDefinitions = loadEntityDefinitions(mapFilePaths, isGUIEntity);
        if (entityDefinitions.count() == 0) {
            return false;
        } else {
            finishLoad(entityDefinitions, bitmaps, mapName, subFolder, creator);
            return true;
        }
    }

    /**
     * Looks only in the grid cell containing the point. Among colliders that contain it, the one
     * with the highest getPriority wins, and on equal priority the first one iterated stays. The
     * query coordinates are written to the winning collider's offset fields. The cell's dictionary
     * is kept in the cellPolygons field, which dispose2 later disposes.
     */
    public CollisionPoly getPolygonAt(float x, float y) {
        int cellIndex = grid.getCellIndex(x, y);
        CollisionPoly selected = null;

        // Returns null for a point outside the grid, before any cell is touched.
        if (cellIndex < 0 || cellIndex > grid.cells.length - 1) return selected;

        cellPolygons = grid.getCell(cellIndex).getCollisionPolys();
        Iterator iterator = cellPolygons.keyIterator();

        while (iterator.moveNext()) {
            CollisionPoly currentPoly = (CollisionPoly) cellPolygons.get((Integer) iterator.getCurrent());

            if (currentPoly.containsPoint2(x, y)) {
                currentPoly.offsetY = x;
                currentPoly.offsetX = y;

                if (selected == null || currentPoly.getPriority() > selected.getPriority()) {
                    selected = currentPoly;
                }
            }
        }

        return selected;
    }

    /**
     * Works like getPolygonAt but skips any collider whose flags share a bit with mask. For
     * example, mask 0b0100 skips flags 0b0110 and keeps flags 0b0011. A mask of 0 filters nothing.
     */
    public CollisionPoly getPolygonAtMasked(float x, float y, int mask) {
        int cellIndex = grid.getCellIndex(x, y);
        CollisionPoly selected = null;

        if (cellIndex < 0 || cellIndex > grid.cells.length - 1) return selected;

        // Get cell and collision polys
        cellPolygons = grid.getCell(cellIndex).getCollisionPolys();

        // Check each poly
        Iterator polyIterator = cellPolygons.keyIterator();
        while (polyIterator.moveNext()) {
            CollisionPoly currentPoly = (CollisionPoly) cellPolygons.get((Integer) polyIterator.getCurrent());

            // Apply mask filter
            if ((currentPoly.flags & mask) != 0) continue;

            if (currentPoly.containsPoint2(x, y)) {
                // Store possible offset
                currentPoly.offsetY = x;
                currentPoly.offsetX = y;

                // Priority selection
                if (selected == null || currentPoly.getPriority() > selected.getPriority()) {
                    selected = currentPoly;
                }
            }
        }

        return selected;
    }

    /**
     * If preferredPoly contains the point, it is returned immediately, even over a higher-priority
     * collider and without checking the mask. Otherwise it falls back to the same masked,
     * priority-based search of the point's own cell as getPolygonAtMasked.
     */
    public CollisionPoly findPolygonNearby(float x, float y, int mask, CollisionPoly preferredPoly) {
        // Check preferred if exists
        if (preferredPoly != null && preferredPoly.containsPoint2(x, y)) {
            preferredPoly.offsetY = x;
            preferredPoly.offsetX = y;
            return preferredPoly;
        }

        // Find other polys
        int cellIndex = grid.getCellIndex(x, y);
        CollisionPoly selected = null;

        if (cellIndex < 0 || cellIndex > grid.cells.length - 1) return selected;

        // Get cell and collision polys
        cellPolygons = grid.getCell(cellIndex).getCollisionPolys();

        // Check each poly
        Iterator polyIterator = cellPolygons.keyIterator();
        while (polyIterator.moveNext()) {
            CollisionPoly currentPoly = (CollisionPoly) cellPolygons.get((Integer) polyIterator.getCurrent());

            // Apply mask filter
            if ((currentPoly.flags & mask) != 0) continue;

            if (currentPoly.containsPoint2(x, y)) {
                // Store possible offset
                currentPoly.offsetY = x;
                currentPoly.offsetX = y;

                // Priority selection
                if (selected == null || currentPoly.getPriority() > selected.getPriority()) {
                    selected = currentPoly;
                }
            }
        }

        return selected;
    }

    /** Registers a collider that was built after loading, in the list and in its grid cells. */
    public void addCollisionPoly(CollisionPoly poly) {
        // The contains check keeps collisionPolys free of duplicates, so a collider already added
        // by createCollisionPoly is not listed twice. grid.addPoly still runs in either case.
        if (!collisionPolys.contains(poly)) collisionPolys.add(poly);
        grid.addPoly(poly);
    }

    /** Takes a collider out of the list and out of every grid cell it was placed in. */
    public void removeCollisionPoly(CollisionPoly poly) {
        collisionPolys.remove(poly);
        // mapIndexes is null for a collider the grid never placed. Each in-range cell drops the
        // entry keyed by collisionId.
        if (poly.mapIndexes != null) {
            for (int i = 0; i < poly.mapIndexes.length; i++) {
                if (poly.mapIndexes[i] >= 0 && poly.mapIndexes[i] < grid.cells.length) {
                    grid.getCell(poly.mapIndexes[i]).getCollisionPolys().remove(poly.collisionId);
                }
            }
        }
    }

    /**
     * Works like findPolygonNearby without a mask. The preferred collider is kept while the point
     * stays inside it, and otherwise the highest-priority collider in the point's cell is
     * returned.
     */
    public CollisionPoly findPolygonAt(float x, float y, CollisionPoly preferredPoly) {
        // Check preferred if exists
        if (preferredPoly != null && preferredPoly.containsPoint2(x, y)) {
            preferredPoly.offsetY = x;
            preferredPoly.offsetX = y;
            return preferredPoly;
        }

        // Find other polys
        int cellIndex = grid.getCellIndex(x, y);
        CollisionPoly selected = null;

        if (cellIndex < 0 || cellIndex > grid.cells.length - 1) return selected;

        // Get cell and collision polys
        cellPolygons = grid.getCell(cellIndex).getCollisionPolys();

        // Find containing poly
        Iterator polyIterator = cellPolygons.keyIterator();
        while (polyIterator.moveNext()) {
            CollisionPoly currentPoly = (CollisionPoly) cellPolygons.get((Integer) polyIterator.getCurrent());

            if (currentPoly.containsPoint2(x, y)) {
                // Store possible offset
                currentPoly.offsetY = x;
                currentPoly.offsetX = y;

                // Priority selection
                if (selected == null || currentPoly.getPriority() > selected.getPriority()) {
                    selected = currentPoly;
                }
            }
        }

        return selected;
    }

    /**
     * Builds the path from the map file's folder, then subFolder, then mapName, and loads the
     * skeleton at scale 1.0. For example, mapFile "levels/l1/x.map", subFolder "anims" and mapName
     * "boss" give "levels/l1/anims/boss". The reso argument is overwritten, so only the returned
     * object is used.
     */
    public final SkeletonResources createSkeletonResources(SkeletonResources reso, String mapName, String mapFile) {
        StringBuilder buffer = new StringBuilder();

        buffer.append(mapFile.substring(0, mapFile.lastIndexOf('/')));
        buffer.append("/");
        buffer.append(subFolder);
        buffer.append("/");
        buffer.append(mapName);
        String path = buffer.toString();

        reso = new SkeletonResources(path, 1.0f);
        return reso;
    }

    /**
     * Creates every entity in the list. The first MAPINFO is created before all others, wherever
     * it sits, so mapBounds, paintOffset and mapInfoValues exist when the rest are built. It is
     * then removed from the list so it is not created twice. levelType then sets
     * LevelInfo.gameState: "air" gives 22, "water" gives 11, and any other value gives 33. A
     * missing levelType leaves gameState unchanged. Every definition needs a "type" key, or trim()
     * throws.
     */
    public final void processEntityList(PolygonMapEntityCreator creator, ArrayList entityList) {
        int startIndex = 0;

        // Find and process MAPINFO object first
        for (int i = 0; i < entityList.count(); i++) {
            String entityType = ((String) ((DictionaryKeyValue) entityList.get(i)).get("type")).trim().toUpperCase();

            if (entityType.equals("MAPINFO")) {
                // ALWAYS process mapInfo first
                createEntity(creator, (DictionaryKeyValue) entityList.get(i));
                entityList.removeAt(i);
                break;
            }
        }

        // Check level type if mapInfo has it
        if (mapInfoValues != null && mapInfoValues.get("levelType") != null) {
            if (((String) mapInfoValues.get("levelType")).equalsIgnoreCase("air")) {
                LevelInfo.gameState = 22;
            } else if (((String) mapInfoValues.get("levelType")).equalsIgnoreCase("water")) {
                LevelInfo.gameState = 11;
            } else {
                LevelInfo.gameState = 33;
            }
        }

        // Continue processing entity list (0 if mapInfo was found and removed)
        for (int i = startIndex; i < entityList.count(); i++) {
            createEntity(creator, (DictionaryKeyValue) entityList.get(i));
        }
    }

    /**
     * Reads each file as text if it exists in the bundle, and otherwise reads the same path with
     * ".map" replaced by ".bin" as binary. Lines between "=====###=====" and "=====***=====" form
     * one entity and are parsed as "key:value" pairs. Any exception stops all remaining files,
     * records lastError and returns the definitions collected so far. An error in the second of
     * three files therefore keeps only the first file's entities.
     */
    public final ArrayList loadEntityDefinitions(String[] mapFiles, boolean[] isGUIEntity) {
        FileReader reader = null;
        ArrayList entityDefinitions = new ArrayList();

        try {
            for (int fileIndex = 0; fileIndex < mapFiles.length; fileIndex++) {
                Debug.logInfo("loadEntitiesToLoadList : " + mapFiles[fileIndex]);

                // Handle platform-specific file loading
                if (LoadResources.existsInBundle(mapFiles[fileIndex])) {
                    Debug.logWithLevel("Loading..." + mapFiles[fileIndex], (short) 64);
                    reader = new StringFileReader(mapFiles[fileIndex]);
                } else {
                    Debug.logWithLevel("Loading..." + mapFiles[fileIndex].replace(".map", ".bin"), (short) 64);
                    reader = new BinaryFileReader(mapFiles[fileIndex].replace(".map", ".bin"));
                }

                String currentLine;
                while ((currentLine = reader.readLine()) != null) {
                    if (currentLine.trim().equals("")) continue;

                    // Look for entity marker
                    if (currentLine.contains("=====###=====")) {
                        // A block can hold at most 100 lines. A longer block writes past the
                        // array, and the exception aborts loading as described above.
                        String[] entityDefinition = new String[100];
                        int lineIndex = 0;

                        // Read entity definition lines
                        while (true) {
                            // Lines inside a block are stored as read, blank ones included,
                            // because only the outer loop skips blanks. If the file ends before
                            // the end marker, readLine returns null, contains throws, and the
                            // catch handles it.
                            currentLine = reader.readLine();

                            // Check for definition end marker
                            if (currentLine.contains("=====***=====")) {
                                String[] finalDefinition = new String[lineIndex];
                                System.arraycopy(entityDefinition, 0, finalDefinition, 0, lineIndex);

                                // Parse entity attributes
                                DictionaryKeyValue entityAttributes =
                                        Utility.parseKeyValues(finalDefinition, ":");
                                // Records which file the block came from. GUI marking is per file,
                                // taken from the "|" suffix parsed in loadMap.
                                entityAttributes.put("mapPath", mapFiles[fileIndex]);
                                entityDefinitions.add(entityAttributes);

                                // Mark GUI entity if needed
                                if (isGUIEntity[fileIndex]) {
                                    entityAttributes.put("isGUIEntity", "true");
                                }
                                break;
                            }

                            entityDefinition[lineIndex] = currentLine;
                            lineIndex++;
                        }
                    }
                }

                Debug.logInfo("closing Reader");

                // Closes each reader after its file. If an exception occurs, the catch block below
                // closes the reader that was open.
                reader.close();
            }
        } catch (Exception e) {
            // Error handling
            StackTraceElement[] stackTrace = e.getStackTrace();
            Debug.logInfo("EXCEPTION CAUGHT: " + e.getMessage());

            for (int j = 0; j < stackTrace.length; j++) {
                Debug.logInfo("" + stackTrace[j]);
            }

            // Clean up resources
            if (reader != null) {
                try {
                    Debug.logInfo("closing Reader");
                    reader.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }

            // Store error for debugging
            lastError = e.getMessage();

            e.printStackTrace();
        }

        Debug.logInfo("loadEntitiesToLoadList size : " + entityDefinitions.count());
        return entityDefinitions;
    }

    /**
     * Draws visible entities, then health bars, then global entities, then debug overlays. Each
     * later group is drawn over the earlier ones. visibleEntities arrives sorted by drawOrder from
     * updateMap, and GUI entities have already been moved out of it, so they are not drawn here.
     * Name labels and debug shapes are drawn right after each entity.
     */
    public void paintMap(PolygonSpriteBatch g) {
        if (DebugScreenDisplay.showFillStats) {
            // Total entity count display
            DebugScreenDisplay.addFillStat("total entities", "" + allEntities.size());
        }

        // paintCount is overwritten for each group below, so after painting it holds the
        // globalEntities count.
        paintCount = visibleEntities.count();
        // Draw foreground entities
        for (int i = 0; i < visibleEntities.count(); i++) {
            Entity currentEntity = (Entity) visibleEntities.get(i);
            currentEntity.paintEntity(g, paintOffset);

            // Debug rendering
            if (Debug.topLevelDebug == true && !DebugEntityEditor.editorEnabled) {
                currentEntity.entityPaintDebug(g, paintOffset);
            }

            // Name labels
            if (Debug.entityNames == true) {
                if (currentEntity.name != null && currentEntity.position != null) {
                    Bitmap.drawStringAtOffset(g, currentEntity.name,
                            currentEntity.position.x, currentEntity.position.y, paintOffset);
                }
            }
        }

        // Draw health bars
        paintCount = healthBars.count();
        // healthBars is cleared at the start of every updateMap, so only bars added since then are
        // drawn.
        for (int i = 0; i < paintCount; i++) {
            ((HealthBar) healthBars.get(i)).drawEntityBar(g, paintOffset);
        }


        // Draw global entities
        paintCount = globalEntities.count();
        // Global entities are skipped here if flagged for removal, because updateMap can add them
        // to this list before later code flags them.
        for (int i = 0; i < paintCount; i++) {
            Entity currentEntity = (Entity) globalEntities.get(i);

            // Skip removed entities
            if (currentEntity.shouldRemove()) continue;

            currentEntity.paintEntity(g, paintOffset);

            // Debug rendering
            if (Debug.topLevelDebug == true && !DebugEntityEditor.editorEnabled) {
                currentEntity.entityPaintDebug(g, paintOffset);
            }

            // Name labels
            if (Debug.entityNames == true) {
                if (currentEntity.name != null && currentEntity.position != null) {
                    Bitmap.drawStringAtOffset(g, currentEntity.name,
                            currentEntity.position.x, currentEntity.position.y, paintOffset);
                }
            }
        }

        // Cinematic debug rendering
        if (Debug.topLevelDebug == true) {
            CinematicManager.paintActive(g, paintOffset);
            CinematicManager.paintAll(g, paintOffset);
        }

        // Debug rectangle rendering
        if (Debug.topLevelDebug == true && !DebugEntityEditor.editorEnabled) {
            updateRect.drawDebugRect(g, "updateRect", paintOffset, 0, 255, 0, 255, CameraController.zoomStep);
            soundRect.drawDebugRect(g, "soundRect", paintOffset, 0, 255, 255, 255, CameraController.zoomStep);
            paintRect.drawDebugRect(g, "paintRect", paintOffset, 0, 255, 0, 255, CameraController.zoomStep);
            objectRemoveRect.drawDebugRect(g, "objectRemoveRect", paintOffset, 255, 0, 0, 255, CameraController.zoomStep);
            bulletRemoveRect.drawDebugRect(g, "bulletRemoveRect", paintOffset, 255, 0, 0, 255, CameraController.zoomStep);
        }

        // Map grid rendering
        if (Debug.showGrid == true) {
            grid.drawCells(g, paintOffset);
        }

        // Collision polygon rendering
        if (Debug.collisionsAndPaths == true) {
            paintCollisionPolys(g);
        }
    }

    /**
     * Draws every registered collider regardless of the camera. paintMap calls it only when
     * Debug.collisionsAndPaths is set.
     */
    public void paintCollisionPolys(PolygonSpriteBatch g) {
        int polyCollection = collisionPolys.count();

        // Render each collision polygon
        for (int i = 0; i < polyCollection; i++) {
            CollisionPoly currentPoly = (CollisionPoly) collisionPolys.get(i);
            currentPoly.debugRender(g, paintOffset);
        }
    }

    /**
     * Caches preloaded bitmaps under their file name without folder or ".png", so getBitmap finds
     * them by image name. For example, "textures/ui/button.png" is stored as "button". levelName
     * is mapName with every dot removed, so "level.1" becomes "level1". levelName and subFolder
     * are set before entities are created, because getBitmap, getFont and the skeleton path
     * builder read them. The grid is built after all entities exist, and the message queue is
     * created last.
     */
    public final void finishLoad(ArrayList entityList, Bitmap[] preloadedBitmaps, String mapName, String subFolder, PolygonMapEntityCreator creator) {
        // Process preloaded bitmaps
        if (preloadedBitmaps != null) {
            for (int i = 0; i < preloadedBitmaps.length; i++) {
                // Extract bitmap filename
                String bitmapPath = preloadedBitmaps[i].path;
                int lastSlashIndex = bitmapPath.lastIndexOf("/");
                String filename = bitmapPath.substring(lastSlashIndex + 1);

                // Remove file extension
                filename = filename.replace(".png", "");

                // Store bitmap in collection
                this.bitmaps.put(filename, preloadedBitmaps[i]);

            }
        }
        // Store level metadata
        this.levelName = mapName.replace(".", "");
        this.subFolder = subFolder;

        // Process entity definitions
        processEntityList(creator, entityList);

        // Build the spatial grid system
        buildGrid();
        messageQueue = new MessageQueue();
    }

    /**
     * Sorts the list in place by drawOrder with a quicksort on the middle element, so entities
     * with equal drawOrder may swap places between frames. Trace for [5, 1, 3]: the pivot is 1.
     * Indexes 0 and 1 swap to give [1, 5, 3], and the pass ends with left 1 and right 0. Recursing
     * on indexes 1–2 with pivot 5 swaps them to give [1, 3, 5]. Both bounds must be valid indexes
     * with leftBound not greater than rightBound.
     */
    public void sortByDrawOrder(int leftBound, int rightBound, ArrayList entityArray) {

        int leftPointer = leftBound;
        int rightPointer = rightBound;
        // Use middle element as pivot
        int pivotIndex = (rightBound - leftBound) / 2 + leftBound;
        Entity pivotEntity = (Entity) entityArray.get(pivotIndex);
        // Partition phase
        while (leftPointer <= rightPointer) {
            // Find element that should be on right side
            while (((Entity) entityArray.get(leftPointer)).drawOrder < pivotEntity.drawOrder) {
                leftPointer++;
            }

            // Find element that should be on left side
            while (((Entity) entityArray.get(rightPointer)).drawOrder > pivotEntity.drawOrder) {
                rightPointer--;
            }

            // Swap elements if they're in wrong positions

            if (leftPointer <= rightPointer) {
                swapEntities(leftPointer, rightPointer, entityArray);
                leftPointer++;
                rightPointer--;
            }
        }
        // Recursively sort left portion

        if (leftBound < rightPointer) {
            sortByDrawOrder(leftBound, rightPointer, entityArray);
        }
        // Recursively sort right portion
        if (leftPointer < rightBound) {
            sortByDrawOrder(leftPointer, rightBound, entityArray);
        }
    }

    /**
     * Returns a cached font by name. On a miss it loads dir(mapFile)/subFolder/fontName and caches
     * it. If loading throws, the error is logged, lastError is set and null is returned, because
     * gameFont is still null. A null mapFile works only for fonts that are already cached.
     */
    public GameFont getFont(String fontName, String mapFile) {
        String basePath;
        GameFont gameFont = null;

        // Check for cached font
        try {
            // Check if font is already loaded
            gameFont = (GameFont) fonts.get(fontName);
            if (gameFont == null) {
                // Construct font file path
                String fontFilePath;

                int lastSlashIndex = mapFile.lastIndexOf('/');
                basePath = mapFile.substring(0, lastSlashIndex);

                fontFilePath = basePath + "/" + subFolder + "/" + fontName;

                // Create and cache new font
                gameFont = new GameFont(fontFilePath);
                fonts.put(fontName, gameFont);
                return gameFont;
            }
        } catch (Exception e) {
            Debug.logInfo("================= exception message: " + e.getMessage());
            lastError = e.getMessage();
        }

        return gameFont;
    }

    /**
     * The cache key is the name with one leading and one trailing slash removed, so "/boss/" and
     * "boss" share an entry. The path is built from, and setPath receives, the name as given. Any
     * exception prints its trace and returns null instead of resources.
     */
    public SkeletonResources getSkeletonResources(String mapName, String mapFile) {
        // Clean up map name by removing leading/trailing slashes
        String normalizedMapName = mapName;
        if (mapName.startsWith("/")) {
            normalizedMapName = mapName.substring(1);
        }
        if (normalizedMapName.endsWith("/")) {
            normalizedMapName = normalizedMapName.substring(0, normalizedMapName.length() - 1);
        }
        try {
            // Try to retrieve existing skeleton resources
            SkeletonResources existingReso = (SkeletonResources) skeletons.get(normalizedMapName);

            // Create new resources if not found
            if (existingReso == null) {
                SkeletonResources newReso = new SkeletonResources();
                SkeletonResources createdReso = createSkeletonResources(newReso, mapName, mapFile);
                skeletons.put(normalizedMapName, createdReso);
                createdReso.setPath(mapName);
                return createdReso;
            } else {
                return existingReso;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns a cached bitmap by name, and on a miss builds one from
     * dir(mapFile)/subFolder/imageName. If no texture or bundle file exists at that .png path, the
     * level name is appended, so "rock" with levelName "forest" loads "rock.forest". The result is
     * cached under the name without the suffix, so later calls for "rock" hit the cache. With a
     * null mapFile, only cached bitmaps come back, and a miss fails inside the try and returns
     * null.
     */
    public Bitmap getBitmap(String imageName, String mapFile) {
        Bitmap image = null;
        boolean hasBeenRenamed = false;
        String basePath;
        String fullImagePath = "";

        if (mapFile != null) {
            // Determine final image path
            int lastSlashIndex = mapFile.lastIndexOf('/');
            basePath = mapFile.substring(0, lastSlashIndex);

            // Check for special image paths
            if (Bitmap.fileLocations.containsKey(basePath + "/" + subFolder + "/" + imageName + ".png") == true) {
                fullImagePath = (String) Bitmap.fileLocations.get(basePath + "/" + subFolder + "/" + imageName + ".png");
            } else {
                fullImagePath = basePath + "/" + subFolder + "/" + imageName + ".png";
            }
        }

        try {
            // Try to retrieve existing image
            image = (Bitmap) bitmaps.get(imageName);

            // Create new image if not found
            if (image == null) {

                // Fall back to the level-suffixed name when no plain image is available
                if (Bitmap.hasTexture(fullImagePath) == true || LoadResources.existsInBundle(fullImagePath)) {
                } else {
                    imageName += "." + levelName;
                    hasBeenRenamed = true;
                }

                // Construct image path
                String fullMapPath = mapFile.substring(0, mapFile.lastIndexOf('/'));
                image = new Bitmap(fullMapPath + "/" + subFolder + "/" + imageName);

                // Set wrapping for special cases
                if (hasBeenRenamed == true) {
                    image.setWrap(1, 1);
                } else {
                    image.setWrap(2, 2);
                }

                // Store in cache
                bitmaps.put(imageName.replace("." + levelName, ""), image);
            }

            return image;

        } catch (Exception e) {
            Debug.logInfo("================= exception message: " + e.getMessage());
            e.printStackTrace();
            lastError = e.getMessage();
            return image;
        }
    }

    /**
     * Removes the entity's UID from the entity dictionary of each cell listed in cellID. It does
     * not touch bullets, clickables or targetables. An index error for one cell is logged and the
     * loop moves on to the next cell. cellID must not be null.
     */
    public void removeFromGrid(Entity entity) {
        for (int idx = 0; idx < entity.cellID.length; idx++) {
            try {
                grid.getCell(entity.cellID[idx]).getEntitiesByUid().remove(entity.UID);
            } catch (IndexOutOfBoundsException e) {
                Debug.logWithLevel("IndexOutOfBoundsException Caught : Removing " + entity.name + " from " + entity.cellID[idx], (short) 4);
                e.printStackTrace();
            }
        }
    }

    /**
     * Linking runs first, covering parents, paths, colliders to decorations, cinematics and waves,
     * and only then is the grid built from mapBounds. buildEntityArray must follow every grid.addEntity
     * call, because cells are filled in first and flattened afterwards.
     */
    public final void buildGrid() {
        // Build parent-child relationships among entities
        ChildParentManager.link(allEntities, decorationsByName, mapEntities, gameObjectsByName);
        PathWay.attachAll(pathWays);
        CollisionPoly.linkToDecorations(collisionPolys);

        CinematicManager.onAllObjectsCreated();
        // Link waves to wave managers
        WaveManager.linkWaves(wavesByName);

        // Setup spawn points in the grid
        WaveManager.linkSpawnPoints(globalGameObjectsByName);

        // Connect entities to waves
        Wave.assignEntitiesToWaves(gameObjectsByName);

        // Create grid with map boundaries and cell configuration
        grid = new Grid(mapBounds.getX(), mapBounds.getY(), mapBounds.getWidth(), mapBounds.getHeight());

        // Add entities to appropriate grid cells
        for (int entityIndex = 0; entityIndex < mapEntities.count(); entityIndex++) {
            // Verify entity is within map boundaries
            if (!((Entity) mapEntities.get(entityIndex)).areObjectBoundsInsideRect(mapBounds)) {
                // Error condition - entity outside mapInfo bounds
                Debug.writeLog(" Ignoring  " + ((Entity) mapEntities.get(entityIndex)).name, (short) 1, "\u001b[30m", "\u001b[46m");
                continue;
            }

            // Add entity to grid
            grid.addEntity((Entity) mapEntities.get(entityIndex));
        }

        // Initialize entity arrays in each cell
        for (int cellIndex = 0; cellIndex < grid.cells.length; cellIndex++)
            grid.cells[cellIndex].buildEntityArray();


        // Add collision polygons to grid
        for (int polyIndex = 0; polyIndex < collisionPolys.count(); polyIndex++) {
            // Colliders are placed after the cells are flattened. After load, use addCollisionPoly
            // so a new collider reaches both the list and the cells.
            grid.addPoly((CollisionPoly) collisionPolys.get(polyIndex));
        }

        // Add game objects to grid
        for (int objectIndex = 0; objectIndex < gameObjects.count(); objectIndex++) {

            if (((GameObject) gameObjects.get(objectIndex)).ID == 9991)

                Debug.logInfo("This is Wrong");

            ((GameObject) gameObjects.get(objectIndex)).updateObjectBounds();
            ((GameObject) gameObjects.get(objectIndex)).gameObject = (GameObject) gameObjects.get(objectIndex);
            grid.addGameObject((Entity) gameObjects.get(objectIndex));
        }
    }

    /**
     * The guard is needed because with an empty list the call would be sortByDrawOrder(0, -1). (-1
     * - 0) / 2 + 0 is 0 in integer division, and get(0) on an empty list fails.
     */
    public final void sortVisibleEntities() {
        // Sort entities for correct rendering order (from back to front)
        // Only sort if we have entities to sort
        if (visibleEntities.count() > 0) {
            sortByDrawOrder(0, visibleEntities.count() - 1, visibleEntities);
        }

    }

    /**
     * Releases per-instance resources. Bitmaps, fonts, skeletons, colliders, path ways and the
     * map's points and rectangle are disposed. gameObjects, guiEntities, enemies, mapEntities and
     * pendingEntities are deallocated entry by entry. Then the grid and message queue are
     * released. Static registries are left to releaseStaticResources, which calls this method.
     */
    public void dispose2() {
        if (isDisposing) return;
        isDisposing = true;

        if (this.bitmaps != null) {
            Iterator bitmapIt = this.bitmaps.keyIterator();
            while (bitmapIt.moveNext()) {
                if (this.bitmaps.get((String) bitmapIt.getCurrent()) == null) {
                } else {
                    ((Bitmap) this.bitmaps.get((String) bitmapIt.getCurrent())).dispose();
                }
            }
            this.bitmaps.clear();
        }
        this.bitmaps = null;

        if (this.fonts != null) {
            Iterator iterator = this.fonts.keyIterator();
            while (iterator.moveNext()) {
                if (this.fonts.get((String) iterator.getCurrent()) == null) {
                } else {
                    ((GameFont) this.fonts.get((String) iterator.getCurrent())).dispose();
                }
            }
            this.fonts.clear();
        }
        this.fonts = null;

        if (this.skeletons != null) {
            Iterator it = this.skeletons.keyIterator();
            while (it.moveNext()) {
                if (this.skeletons.get((String) it.getCurrent()) == null) {
                } else {
                    ((SkeletonResources) this.skeletons.get((String) it.getCurrent())).dispose();
                }
            }
            this.skeletons.clear();
        }
        this.skeletons = null;
        // allEntities and visibleEntities are only dropped. Entries also held by the typed lists
        // below are deallocated there.
        this.allEntities = null;
        if (this.collisionPolys != null) {
            for (int i = 0; i < this.collisionPolys.count(); i++) {
                if (this.collisionPolys.get(i) == null) {
                } else {
                    ((CollisionPoly) this.collisionPolys.get(i)).dispose();
                }
            }
            this.collisionPolys.clear();
        }
        this.collisionPolys = null;
        if (this.extraEntities != null) {
            this.extraEntities.clear();
        }
        this.extraEntities = null;
        if (this.gameObjects != null) {
            for (int i = 0; i < this.gameObjects.count(); i++) {
                if (this.gameObjects.get(i) == null) {
                } else {
                    ((GameObject) this.gameObjects.get(i))._deallocateClass();
                }
            }
            this.gameObjects.clear();
        }
        this.gameObjects = null;
        if (this.guiEntities != null) {
            for (int i = 0; i < this.guiEntities.count(); i++) {
                if (this.guiEntities.get(i) == null) {
                } else {
                    ((Entity) this.guiEntities.get(i))._deallocateClass();
                }
            }
            this.guiEntities.clear();
        }
        this.guiEntities = null;
        if (this.enemies != null) {
            for (int i = 0; i < this.enemies.count(); i++) {
                if (this.enemies.get(i) == null) {
                } else {
                    ((Enemy) this.enemies.get(i))._deallocateClass();
                }
            }
            this.enemies.clear();
        }
        this.enemies = null;
        if (this.mapEntities != null) {
            for (int i = 0; i < this.mapEntities.count(); i++) {
                if (this.mapEntities.get(i) == null) {
                } else {
                    ((Entity) this.mapEntities.get(i))._deallocateClass();
                }
            }
            this.mapEntities.clear();
        }
        this.mapEntities = null;
        this.visibleEntities = null;
        if (this.pathWays != null) {
            Iterator it = this.pathWays.keyIterator();
            while (it.moveNext()) {
                if (this.pathWays.get((String) it.getCurrent()) == null) {
                } else {
                    ((PathWay) this.pathWays.get((String) it.getCurrent())).dispose();
                }
            }
            this.pathWays.clear();
        }
        this.pathWays = null;

        if (this.paintOffset != null) {
            this.paintOffset.dispose();
        }
        this.paintOffset = null;
        if (this.cameraPosition != null) {
            this.cameraPosition.dispose();
        }
        this.cameraPosition = null;
        if (this.mapBounds != null) {
            this.mapBounds.dispose();
        }
        this.mapBounds = null;
        this.mapInfoValues = null;
        if (this.grid != null) {
            this.grid.release();
        }
        this.grid = null;
        if (this.messageQueue != null) {
            this.messageQueue.releaseResources();
        }
        this.messageQueue = null;
        this.activeEntityIds = null;
        // cellPolygons is the collider dictionary of the grid cell last searched by a point query.
        // It is emptied here and the field is set to null.
        if (cellPolygons != null) {
            Iterator it = cellPolygons.keyIterator();
            while (it.moveNext()) {
                if (cellPolygons.get((Integer) it.getCurrent()) == null) {
                } else {
                    ((CollisionPoly) cellPolygons.get((Integer) it.getCurrent())).dispose();
                }
            }
            cellPolygons.clear();
        }
        cellPolygons = null;

        if (this.pendingEntities != null) {
            for (int i = 0; i < this.pendingEntities.count(); i++) {
                if (this.pendingEntities.get(i) == null) {
                } else {
                    ((Entity) this.pendingEntities.get(i))._deallocateClass();
                }
            }
            this.pendingEntities.clear();
        }
        this.pendingEntities = null;
        isDisposing = false;

    }

    /**
     * Swaps through the list's backing items field, which must therefore be a java.util.List
     * accepted by Collections.swap.
     */
    public final void swapEntities(int first, int second, ArrayList entityArray) {
        Collections.swap(entityArray.items, first, second);
    }

    /**
     * Runs one frame of map logic. It resets the per-frame lists, derives the camera rectangles
     * and cell ids, and updates each entity in allEntities that lies in updateRect and is not
     * disabled. Updated game objects are moved between grid cells, and the rest are put to sleep.
     * It then adds static cell entities inside paintRect, sorts by drawOrder, flushes pending list
     * changes and splits off GUI entities. The queries and paintMap rely on the state it leaves.
     */
    public void updateMap() {
        if (DebugScreenDisplay.showFillStats) {
            DebugScreenDisplay.entitiesUpdated = 0;
            DebugScreenDisplay.updatedEntities.clear();
            DebugScreenDisplay.paintedEntities.clear();
        }

        // Clear previous active entities
        this.activeEntityIds.clear();
        this.activeGlobalEntityIds.clear();
        visibleEntities.clear();
        globalEntities.clear();
        pendingEntities.clear();
        healthBars.clear();

        // Define update region
        CameraController.copyViewTo(updateRect);
        CameraController.scaleRectToDefault(updateRect);
        updateRect.setScale(2, 2);
        CameraController.copyViewTo(soundRect);
        CameraController.scaleRectToDefault(soundRect);
        soundRect.setScale(soundRect.getScaleX() * 1.01f, soundRect.getScaleY() * 1.01f);


        // Define object removal region
        CameraController.copyViewTo(objectRemoveRect);
        CameraController.scaleRectToDefault(objectRemoveRect);
        objectRemoveRect.setScale(1, 1);

        // Define projectile removal region
        CameraController.copyViewTo(bulletRemoveRect);
        CameraController.scaleRectToDefault(bulletRemoveRect);
        bulletRemoveRect.setUniformScale(1);

        // Define rendering region
        CameraController.copyViewTo(paintRect);
        paintRect.setScale(1.1f, 1.1f);

        // Get affected grid cells for different operations
        updateCellIds = grid.getCameraCellIds();
        targetCellIds = grid.getCellIdsAt(updateRect.getScaleX(), updateRect.getScaleX());
        bulletCellIds = grid.getCellIdsAt(paintRect.getScaleX(), paintRect.getScaleY());

        // In the entity editor, updateRect and paintRect are set to the exact world area of the
        // screen, and their uniform scale becomes world width over rect width. For example, world
        // x 100 to 1100 over a 500-wide rect gives scale 2. Target and cell-drawing ids then cover
        // that same area.
        if (DebugEntityEditor.editorEnabled) {
            float Xstart = Utility.screenToWorldX(0);
            float Xend = Utility.screenToWorldX(GameManager.screenWidth);
            float Ystart = Utility.screenToWorldY(0);
            float Yend = Utility.screenToWorldY(GameManager.screenHeight);
            float paintWidthLaxity = (Xend - Xstart);
            updateRect.setUniformScale(paintWidthLaxity / updateRect.getWidth());
            paintRect.setUniformScale(paintWidthLaxity / paintRect.getWidth());
            updateRect.left = Xstart;
            updateRect.right = Xend;
            updateRect.top = Ystart;
            updateRect.bottom = Yend;
            paintRect.left = Xstart;
            paintRect.right = Xend;
            paintRect.top = Ystart;
            paintRect.bottom = Yend;
            targetCellIds = grid.getCellIds(Xstart, Xend, Ystart, Yend);
            bulletCellIds = grid.getCellIds(Xstart, Xend, Ystart, Yend);
        }

        // Update and sort all active entities
        Entity currentEntity;

        // beginBuffering here and flushPending after the loop must stay paired around this
        // iteration.
        Iterator iterator = new Iterator(this.allEntities.listIterator());
        allEntities.beginBuffering();
        while (iterator.moveNext()) {
            currentEntity = ((Entity) iterator.getCurrent());
            // Only entities passing shouldUpdateObject for updateRect, and not disabled, are
            // updated. All others take the sleep branch at the end.
            if (currentEntity.shouldUpdateObject(updateRect) && !currentEntity.isDisabled) {
                // An entity that was not updated last frame is woken once, on the frame it comes
                // back into range.
                if (!currentEntity.wasUpdatedLastFrame()) {
                    currentEntity.wakeUp();
                }

                // Clean up entity from previous grid cells
                if (currentEntity.cellID != null) {
                    for (int cellIndex = 0; cellIndex < currentEntity.cellID.length; cellIndex++) {
                        int currentCellId = currentEntity.cellID[cellIndex];

                        if ((currentCellId >= 0) && (currentCellId <= grid.cells.length - 1)) {
                            grid.getCell(currentCellId).getEntitiesByUid().remove(currentEntity.UID);
                            grid.getCell(currentEntity.cellID[cellIndex]).getBullets().remove(currentEntity.UID);
                            grid.getCell(currentEntity.cellID[cellIndex]).getClickables().remove(currentEntity.UID);

                            if (currentEntity.gameObject != null) {
                                grid.getCell(currentEntity.cellID[cellIndex]).getTargetables().remove(currentEntity.UID);
                            }
                        } else if (currentEntity.ID == 100) {
                            break;
                        } else {
                            // Remove entities outside map bounds
                            Debug.logWithLevel("ENTITY OUTSIDE MAPINFO: removing....: " + currentEntity, (short) 2);
                            currentEntity.setRemove(true);
                            break;
                        }
                    }
                }

                // Update the entity
                if (Game.useAudioVolumeFile)
                    currentEntity.updateEntity();
                else {
                    try {
                        currentEntity.updateEntity();
                    } catch (Exception e) {
                        e.printStackTrace();
                        GameError.throwGameError("Exception in: " + currentEntity);
                    }
                }

                if (DebugScreenDisplay.showFillStats) {
                    DebugScreenDisplay.entitiesUpdated++;
                    DebugScreenDisplay.addUpdatedEntity(currentEntity);
                }


                // Remove if flagged for removal
                if (currentEntity.shouldRemove()) {

                    if (currentEntity.isEnemy) {
                        Debug.logInfo("Removeing enemy: " + currentEntity);
                    }
                    currentEntity.destroy();
                    iterator.remove();

                    // Handle parent-child relationship
                    if (currentEntity.gameObject != null) {
                        GameObject parent = currentEntity.gameObject;
                        parent.removeChildrenOnSelfRemove();
                        gameObjects.remove(parent);
                    }
                    continue;
                }

                // Entities inside paintRect go to visibleEntities, or to globalEntities when
                // isGlobalEntity is set. Global ones are drawn after the health bars.
                if (currentEntity.areObjectBoundsInsideRect(paintRect)) {
                    if (currentEntity.isGlobalEntity == false) {
                        addToActiveEntities(currentEntity);
                    } else {
                        addToGlobalEntities(currentEntity);
                    }
                }
                // Bounds are refreshed before addGameObject, so the new cells follow this frame's
                // movement.
                currentEntity.updateObjectBounds();
                // Add to grid if needed
                if (currentEntity.gameObject != null) {
                    grid.addGameObject(currentEntity);
                }

            } else {
                // An entity leaving the update range is put to sleep only on the first frame it is
                // out. Its bounds are still refreshed every frame.
                if (currentEntity.wasUpdatedLastFrame()) {
                    currentEntity.sleep();
                }
                currentEntity.updateObjectBounds();
            }
        }
        // Cinematics update after every entity has moved this frame.
        CinematicManager.updateAll();
        // Add grid entities of the painted cells to active entities
        for (int cellIndex = 0; cellIndex < bulletCellIds.length; cellIndex++) {
            int cellId = bulletCellIds[cellIndex];

            if ((cellId < 0) || (cellId > grid.cells.length - 1)) continue;
            GridCell currentCell = grid.getCell(cellId);
            int entityCount = currentCell.getEntityCount();

            for (int entityIndex = 0; entityIndex < entityCount; entityIndex++) {
                Entity entity = currentCell.getEntity(entityIndex);
                if (entity.areObjectBoundsInsideRect(paintRect)) {
                    addToActiveEntities(entity);
                }
            }
        }

        // Sorting happens before the GUI split, so the GUI entities and the rest keep their sorted
        // order. entityCount is taken before the split and therefore counts GUI entities too.
        sortVisibleEntities();      // Z-order sorting
        allEntities.flushPending();  // Add/remove entities from list
        entityCount = visibleEntities.count();
        if (mapType != 101) {
            refreshGuiEntities();
        }
    }

    /**
     * Dedupes by UIDInteger for the current frame, because updateMap can reach the same entity
     * from the update loop and from several cells.
     */
    public void addToActiveEntities(Entity entity) {
        if (!activeEntityIds.containsKey(entity.UIDInteger)) {
            visibleEntities.add(entity);
            activeEntityIds.put(entity.UIDInteger, entity.UIDInteger);

            if (Debug.topLevelDebug) {
                DebugScreenDisplay.addPaintedEntity(entity);
            }
        }
    }

    /**
     * The entity is added to allEntities, and while a frame is running it
     * joins only when the list is flushed. Its parent's animation is advanced three times before
     * the bounds refresh. Errors during that are swallowed so that grid registration still
     * happens.
     */
    public void addEntity(Entity entity) {
        // The list is the buffered allEntities, so during updateMap the new entity joins only at
        // flushPending.
        allEntities.add(entity);
        Entity parent = entity.gameObject;
        if (parent != null) {
            Animation animation;
            if ((animation = parent.animation) != null) {
                try {
                    animation.advance();
                    entity.gameObject.animation.advance();
                    entity.gameObject.animation.advance();
                } catch (Exception e) {

                }
                entity.updateObjectBounds();
            }
        }
        // During load, createEntity runs before buildGrid and grid is still null, so the entity is
        // only listed. buildGrid places game objects later.
        if (grid != null) grid.addGameObject(entity);
    }

    /**
     * Moves GUI entities out of visibleEntities into guiEntities, keeping the order of both lists.
     * j is decremented because removing shifts the next element into slot j. With [A(gui), B], A
     * is removed at j=0, j becomes -1, and the loop increment checks B at index 0.
     */
    public void refreshGuiEntities() {
        guiEntities.clear();
        for (int j = 0; j < visibleEntities.count(); j++) {
            Entity entity = (Entity) visibleEntities.get(j);
            if (entity.isGUIEntity == true) {
                guiEntities.add(entity);
                visibleEntities.remove(entity);
                j--;
            }
        }
    }

    public void addHealthBar(HealthBar bar) {
        healthBars.add(bar);
    }

    /**
     * Works like addToActiveEntities but keeps a separate UID set, so an entity can be registered
     * as global at most once per frame.
     */
    public final void addToGlobalEntities(Entity entity) {
        if (!activeGlobalEntityIds.containsKey(entity.UIDInteger)) {
            globalEntities.add(entity);
            activeGlobalEntityIds.put(entity.UIDInteger, entity.UIDInteger);
            if (Debug.topLevelDebug)
                DebugScreenDisplay.addPaintedEntity(entity);
        }
    }

    /**
     * Sends createdAllObjects to every entity in allEntities and mapEntities and to every wave,
     * then groups shared decoration polygons. Additive managers are added only when mapType is
     * 101, allEntities is not empty and no AdditiveObjectManager instance exists yet, so a
     * repeated call does not add a second pair. In debug, sound-path keys with empty lists are
     * pruned before the table is logged.
     */
    public void notifyObjectsCreated() {
        for (int i = 0; i < allEntities.size(); i++) {
            ((Entity) allEntities.get(i)).createdAllObjects();
        }

        for (int i = 0; i < mapEntities.count(); i++) {
            ((Entity) mapEntities.get(i)).createdAllObjects();
        }

        Iterator iterator = wavesByName.keyIterator();
        while (iterator.moveNext()) {
            String key = (String) iterator.getCurrent();
            Wave wave = (Wave) wavesByName.get(key);
            wave.createdAllObjects();
        }

        DecorationPolygon.groupSharedPolygons();

        // Add additive vfx objects
        if (allEntities.size() != 0 && mapType == 101 && AdditiveObjectManager.instances.count() == 0) addAdditiveObjects();

        if (Debug.topLevelDebug) {
            // The keys are read into an array first, so entries are removed while walking that
            // array, not the dictionary itself.
            Object[] keys = SpineEventData.soundPathsByKey.keys();

            // Check each sound path list in the dictionary
            for (int k = 0; k < keys.length; k++) {
                ArrayList soundPaths = (ArrayList) SpineEventData.soundPathsByKey.get((String) keys[k]);

                // Remove empty entries after checking
                if (soundPaths.count() == 0) {
                    SpineEventData.soundPathsByKey.remove((String) keys[k]);
                }
            }

            Debug.logInfo("" + SpineEventData.soundPathsByKey.toString());
        }
    }

    /**
     * Builds two AdditiveObjectManagers at the player's position, one drawOrder below and one
     * above the player. For example, a player drawOrder of 10 gives 9 and 11. Both share one
     * EntityMapInfo, and the second gets a new position array instead of an edit to the first.
     * ViewGameplay.player must be set. The managers go straight into allEntities, not through
     * addEntity, so they are not placed in the grid.
     */
    public final void addAdditiveObjects() {
        // Setup common properties used by both additive object managers
        EntityMapInfo sharedMapInfo = new EntityMapInfo();
        sharedMapInfo.rotation = new float[3]; // No rotation (0,0,0)
        sharedMapInfo.scale = new float[]{1, 1, 1}; // Unit scale in all dimensions
        sharedMapInfo.tintColor = new float[]{255, 255, 255, 255}; // White (no tint, full opacity)
        sharedMapInfo.attributes = new DictionaryKeyValue();

        // Position primary additive object manager just behind gameplay view
        Entity viewGameplayEntity = ViewGameplay.player;

        Point viewGameplaPosition = viewGameplayEntity.position;
        sharedMapInfo.position = new float[]{viewGameplaPosition.x, viewGameplaPosition.y, viewGameplayEntity.drawOrder - 1}; // Just behind it
        AdditiveObjectManager additiveObjManBehind = new AdditiveObjectManager(sharedMapInfo);

        // Add behind manager to entity list
        PolygonMap.getInstance().allEntities.add(additiveObjManBehind);

        // Position secondary additive object manager just in front of gameplay view
        Entity viewGameplayEntity1 = ViewGameplay.player;

        Point viewGameplaPosition1 = viewGameplayEntity1.position;
        sharedMapInfo.position = new float[]{viewGameplaPosition1.x, viewGameplaPosition1.y, viewGameplayEntity1.drawOrder + 1}; // Just in front of it
        AdditiveObjectManager additiveObjManFront = new AdditiveObjectManager(sharedMapInfo);

        // Add front manager to entity list
        PolygonMap.getInstance().allEntities.add(additiveObjManFront);
    }

    /**
     * Reads the collider fields from a definition. position and bounds are float lists, vertices
     * and edges are split on "),(" into rows of floats, and attributes are "key=value" pairs
     * joined by ";". For example, "type=wall;z=2" gives {type: wall, z: 2}.
     */
    public final CollisionPoly parseCollisionPoly(DictionaryKeyValue entityDefinition) {
        // Parse name attribute directly
        String entityName = (String) entityDefinition.get("name");

        // Extract position as float array
        String positionString = (String) entityDefinition.get("position");
        float[] position = Utility.parseFloatArray(positionString);

        // Parse bounding box dimensions
        float[] bounds = Utility.parseFloatArray((String) entityDefinition.get("bounds"));

        // Process polygon vertices
        String vertexString = (String) entityDefinition.get("vertices");
        String[] vertexStrings = Utility.splitKeepEmpty(vertexString, "),(");
        float[][] vertices = Utility.parseFloatMatrix(vertexStrings);

        // Process polygon edges
        String edgeString = (String) entityDefinition.get("edges");
        String[] edgeStrings = Utility.splitKeepEmpty(edgeString, "),(");
        float[][] edges = Utility.parseFloatMatrix(edgeStrings);

        // Process additional attributes
        String attributeString = (String) entityDefinition.get("attributes");
        String[] attributeStrings = Utility.splitKeepEmpty(attributeString, ";");
        DictionaryKeyValue attributes = Utility.parseKeyValues(attributeStrings, "=");

        // Create and return the collision polygon
        return createCollisionPoly(entityName, position, bounds, vertices, edges, attributes);
    }

    /**
     * Builds the collider from the convex hull of its vertices and edges. bounds holds left, top,
     * right and bottom offsets from position. For example, position (100, 50) with bounds (-10,
     * -5, 20, 15) gives left 90, top 45, right 120, bottom 65. The collider is only listed here,
     * and buildGrid places it in cells.
     */
    public final CollisionPoly createCollisionPoly(String name, float[] position, float[] bounds, float[][] vertices, float[][] edges, DictionaryKeyValue attributes) {
        // Calculate convex hull from vertices and edges
        float[][] hull = Utility.convexHull(vertices, edges);

        // Calculate absolute bounds by adding position offset
        float leftX = position[0];
        float absLeft = leftX + bounds[0];
        float topY = position[1];
        float absTop = topY + bounds[1];
        float rightX = position[0];
        float absRight = rightX + bounds[2];
        float bottomY = position[1];
        float absBottom = bottomY + bounds[3];

        // Create new collision polygon
        CollisionPoly poly = new CollisionPoly(name, position, hull, absLeft, absRight, absTop, absBottom, attributes);

        // Check for potential collision complexity issues
        if (Utility.isSegmentClear(poly, 15) == false) {
            Debug.logInfo("Collision poly " + name + " may cause problems in collision detection due to it's complex shape");
        }
        poly.hasTooManySides = !Utility.isSegmentClear(poly, 15);
        // Add to collision polygons list
        collisionPolys.add(poly);

        return poly;
    }

    /**
     * Builds a Spine decoration from the definition's attachment data and registers it by name. A
     * later entity with the same name replaces the registry entry. When mapType is 101 it goes
     * into mapEntities and is drawn only from grid cells; otherwise it goes into allEntities and
     * is updated every frame.
     */
    public Entity createDecorationAnimation(DictionaryKeyValue entityDefinition) {
        // Extract animation name
        String animationName = (String) entityDefinition.get("name");
        Debug.logInfo("createDecorationAnimation: " + animationName);

        // Parse animation definition
        EntityMapInfo mapInfo = new EntityMapInfo();
        mapInfo.loadSpineAttachment(this, entityDefinition);

        // Get skeleton resources for animation
        SkeletonResources resources = getSkeletonResources(mapInfo.attachedAnimationPath, mapInfo.mapPath);

        // Create and register decoration
        DecorationAnimation decorationAnimation = new DecorationAnimation(resources, mapInfo);
        decorationsByName.put(animationName, decorationAnimation);

        // Add to appropriate entity list based on map type
        if (mapType == 101) {
            mapEntities.add(decorationAnimation);
        } else {
            allEntities.add(decorationAnimation);
        }

        return decorationAnimation;
    }

    /**
     * Returns null, so that createEntity skips the image, in four cases. The first is a dev build
     * with a LevelSelectScreen map and a name containing "cloud". The second is a dev build with
     * lowEndDevice set, or a depth of 18 or more on an already loaded map. The third is a
     * "showWhen" key missing from Storage, and the fourth is a "hideWhen" key present in Storage.
     * Packing is set to DEFAULT for mapType 101 and restored at the end.
     */
    public DecorationImage createDecorationImage(DictionaryKeyValue entityDefinition) {
        if (mapType == 101) {
            Bitmap.setPacking(Bitmap.Packing.DEFAULT);
        }
        // Read properties from entity definition
        String imageName = (String) entityDefinition.get("name");

        // Initialize map info
        EntityMapInfo mapInfo = new EntityMapInfo();
        mapInfo.loadSimple(this, entityDefinition);

        if (Game.isDevBuild && mapInfo.mapPath.contains("LevelSelectScreen") && imageName.contains("cloud")) {
            return null;
        }

        if (Game.isDevBuild && (mapInfo.lowEndDevice || (isLoaded && mapInfo.position[2] >= 18))) {
            return null;
        }

        if (mapInfo.attributes.containsKey("showWhen")) {
            String key = mapInfo.attributes.get("showWhen");
            if (Storage.getString(key, null) == null) {
                Debug.logInfo(imageName + " not initializing because storage doesn't have the key " + key);
                return null;
            }
        }

        if (mapInfo.attributes.containsKey("hideWhen")) {
            String key = mapInfo.attributes.get("hideWhen");
            if (Storage.getString(key, null) != null) {
                Debug.logInfo(imageName + " not initializing because storage have the key " + key);
                return null;
            }
        }

        // Create image decoration
        DecorationImage decorationImage = new DecorationImage(mapInfo);
        decorationsByName.put(imageName, decorationImage);

        // Add to appropriate collection based on map type
        if (mapType != 101 && (!mapInfo.mapPath.contains("LevelSelectScreen") || imageName.contains("panel"))) {
            allEntities.add(decorationImage);
        } else {
            mapEntities.add(decorationImage);
        }
        Bitmap.restorePacking();
        return decorationImage;
    }

    /**
     * Builds a mesh decoration. A subType of "moving" (any case) sends it to allEntities only, so
     * it is updated every frame and is not registered by name. All other polygons are registered
     * by name and placed in mapEntities.
     */
    public DecorationPolygon createDecorationPolygon(DictionaryKeyValue entityDefinition) {
        if (mapType == 101) {
            Bitmap.setPacking(Bitmap.Packing.DEFAULT);
        }
        String polygonName = (String) entityDefinition.get("name");


        // Parse polygon data
        EntityMapInfo mapInfo = new EntityMapInfo();
        mapInfo.loadMesh(this, entityDefinition);

        // Create polygon decoration
        DecorationPolygon decorationPolygon = new DecorationPolygon(mapInfo);

        // Handle special polygon types
        if (mapInfo.attributes != null) {
            String polygonType = mapInfo.attributes.get("subType");

            if (polygonType != null && polygonType.equalsIgnoreCase("moving")) {
                // Add to all entities list for moving polygons
                allEntities.add(decorationPolygon);
                return decorationPolygon;
            }
        }

        // Add to normal collections
        decorationsByName.put(polygonName, decorationPolygon);
        mapEntities.add(decorationPolygon);

        return decorationPolygon;
    }

    /**
     * Builds an EnemyCustomAnim from Spine attachment data. The skin or victory variant from
     * createSkinAnim is preferred, and a generic one is built otherwise. The result is not added
     * to any list here, so the caller must register it.
     */
    public Entity createEnemyCustomAnim(DictionaryKeyValue entityDefinition) {
        // Extract animation name
        String animationName = (String) entityDefinition.get("name");
        Debug.logInfo("createEnemyCustomAnimation: " + animationName);

        // Parse animation definition
        EntityMapInfo mapInfo = new EntityMapInfo();
        mapInfo.loadSpineAttachment(this, entityDefinition);

        // Get skeleton resources
        SkeletonResources resources = getSkeletonResources(mapInfo.attachedAnimationPath, mapInfo.mapPath);

        // Check for predefined skin type
        EnemyCustomAnim skinAnim = createSkinAnim(resources, mapInfo);

        // Get subtype or default to placeholder
        String subType = mapInfo.attributes.getOrDefault("subType", "---");
        subType = subType.toLowerCase();

        // Return skin animation if available, otherwise create generic one
        if (skinAnim == null) {
            return new EnemyCustomAnim(resources, mapInfo);
        } else {
            return skinAnim;
        }
    }

    /**
     * Dispatches one definition by its trimmed, upper-cased type. Dev builds drop any definition
     * carrying "lowEndDevice". Decoration polygons, static lights, decoration animations and
     * decoration images are built here, get create(), and are then reported to the creator.
     * Colliders and MAPINFO are parsed here. Game-object, wave and spawn types, types containing
     * "GUI", and all others are delegated to the creator. With a null creator, only the kinds
     * built here exist.
     */
    public final void createEntity(PolygonMapEntityCreator creator, DictionaryKeyValue entityDefinition) {
        String objectType = ((String) entityDefinition.get("type")).trim().toUpperCase();
        Debug.logInfo("createEntity:: type:" + objectType + ", name:" + (String) entityDefinition.get("name"));
        if (Game.isDevBuild && entityDefinition.containsKey("lowEndDevice")) return;
        if (objectType.equals("DECORATIONPOLYGON")) {
            // Process decoration polygon
            DictionaryKeyValue attributes = Utility.parseKeyValues(Utility.splitKeepEmpty((String) entityDefinition.get("attributes"), ";"), "=");
            Entity decortion = createDecorationPolygon(entityDefinition);
            if (decortion != null) {
                decortion.create();
                if (creator != null)
                    creator.onEntityCreatedEvent(this, decortion);
            }

        } else if (objectType.equals("STATICLIGHT")) {
            // Process static light
            Entity entity = createStaticLight(entityDefinition);
            entity.create();
            if (creator != null) {
                creator.onEntityCreatedEvent(this, entity);
            }
        } else if (objectType.equals("DECORATIONANIMATION")) {
            // Process animation decoration
            Entity entity = createDecorationAnimation(entityDefinition);
            entity.create();
            if (creator != null) {
                creator.onEntityCreatedEvent(this, entity);
            }
        } else if (objectType.equals("DECORATIONIMAGE")) {
            Entity entity = createDecorationImage(entityDefinition);
            if (entity != null) {
                entity.create();
                if (creator != null) {
                    creator.onEntityCreatedEvent(this, entity);
                }
            }
        } else if (objectType.equals("COLLIDER")) {
            // Process collision polygon
            CollisionPoly collider = parseCollisionPoly(entityDefinition);
            if (creator != null) {
                creator.onColliderCreatedEvent(collider, entityDefinition);
            }
        } else if (objectType.equals("MAPINFO")) {
            // Process map info
            parseMapInfo(entityDefinition);
        } else if (objectType.equals("GAMEOBJECT") || objectType.equals("WAVE_MANAGER") || objectType.equals("WAVE") || objectType.equals("SPAWNPOINT") || objectType.equals("SPAWNPOINTPLAYER")) {
            // Delegate to creator
            if (creator != null) {
                creator.createGameObject(this, entityDefinition);
            }
        } else if (objectType.equals("CAMNODE")) {
            // Delegate to creator
            if (creator != null) {
                creator.createCustomObject(this, entityDefinition, objectType);
            }
        } else if (objectType.contains("GUI")) {
            // Delegate to creator
            if (creator != null) {
                creator.createGUIEntity(this, entityDefinition, objectType);
            }
        } else if (objectType.equals("CAMRECT")) {
            // Delegate to creator
            if (creator != null) {
                creator.createCustomObject(this, entityDefinition, objectType);
            }
        } else if (objectType.toUpperCase().equals("cinematicNode".toUpperCase())) {
            // Delegate to creator
            if (creator != null) {
                creator.createCustomObject(this, entityDefinition, objectType);
            }
        } else {
            // Delegate to creator
            if (creator != null) {
                creator.createCustomObject(this, entityDefinition, objectType);
            }
        }
    }

    /**
     * Sets mapBounds to the vertex bounding box shifted by position. For example, position (1000,
     * 200) with vertices (-50, 0), (150, 0), (150, 300), (-50, 300) gives origin (950, 200) and
     * size 200 × 300. At least one vertex is required. paintOffset, created in initCollections,
     * takes the bounds origin, and the attributes become mapInfoValues for processEntityList.
     */
    public final void parseMapInfo(DictionaryKeyValue entityDefinition) {
        // Extract basic properties
        String mapName = (String) entityDefinition.get("name");
        float[] position = Utility.parseFloatArray((String) entityDefinition.get("position"));

        // Parse vertices
        String vertexString = (String) entityDefinition.get("vertices");
        String[] vertexStrings = Utility.splitKeepEmpty(vertexString, "),(");
        float[][] vertices = Utility.parseFloatMatrix(vertexStrings);

        // Parse attributes
        String attributeString = (String) entityDefinition.get("attributes");
        String[] attributeStrings = Utility.splitKeepEmpty(attributeString, ";");
        DictionaryKeyValue attributes = Utility.parseKeyValues(attributeStrings, "=");

        // Calculate bounding box
        float minX = vertices[0][0];
        float maxX = minX;
        for (int i = 1; i < vertices.length; i++) {
            float currentX = vertices[i][0];
            if (currentX < minX) {
                minX = currentX;
            }
            if (currentX > maxX) {
                maxX = currentX;
            }
        }

        float minY = vertices[0][1];
        float maxY = minY;
        for (int i = 1; i < vertices.length; i++) {
            float currentY = vertices[i][1];
            if (currentY < minY) {
                minY = currentY;
            }
            if (currentY > maxY) {
                maxY = currentY;
            }
        }

        // Create map bounds
        mapBounds = new Rect(position[0] + minX, position[1] + minY, maxX - minX, maxY - minY);

        // Calculate paint offset from bounds
        paintOffset.x = mapBounds.getX();
        paintOffset.y = mapBounds.getY();

        // Store map info attributes
        mapInfoValues = attributes;
    }

    /**
     * Builds a static light from mesh data and places it in mapEntities. It is registered under
     * the name read by EntityMapInfo rather than the raw definition's name.
     */
    public final StaticLight createStaticLight(DictionaryKeyValue entityDefinition) {
        EntityMapInfo mapInfo = new EntityMapInfo();
        mapInfo.loadMesh(this, entityDefinition);

        StaticLight staticLight = new StaticLight(mapInfo);

        mapEntities.add(staticLight);
        decorationsByName.put(mapInfo.name, staticLight);

        return staticLight;
    }

    /**
     * Fills the caller's list with bullets from the camera cells' entity dictionaries. A bullet
     * qualifies if its x lies in the camera's view x range and it is not flagged for removal.
     * contains keeps a bullet in several cells from being added twice. Cell ids are used without a
     * range check.
     */
    public void collectBullets(ArrayList arrayList) {
        for (int j = 0; j < updateCellIds.length; j++) {
            DictionaryKeyValue dictionaryKeyValue = grid.getCell(updateCellIds[j]).getEntitiesByUid();
            Iterator iterator = dictionaryKeyValue.keyIterator();
            while (iterator.moveNext()) {
                Integer num = (Integer) iterator.getCurrent();
                Entity entity = (Entity) dictionaryKeyValue.get(num);
                if (arrayList.contains(entity)) {
                } else if (entity.position.x < CameraController.getViewX() || entity.position.x > CameraController.getViewEndX()) {
                } else if (!entity.isBullet) {
                } else if (entity.shouldRemove()) {
                } else {
                    arrayList.add((Entity) dictionaryKeyValue.get(num));
                }
            }
        }
    }

    /**
     * Collects bullets from both the bullet dictionary and the entity dictionary of each target
     * cell, skipping out-of-range ids. No camera filter applies here. contains keeps a bullet
     * found in both dictionaries or several cells from being added twice.
     */
    public void collectNearbyBullets(ArrayList arrayList) {

        for (int j = 0; j < targetCellIds.length; j++) {
            if (targetCellIds[j] < 0 || targetCellIds[j] >= grid.cells.length) continue;

            DictionaryKeyValue dictionaryKeyValue = grid.getCell(targetCellIds[j]).getBulletEntities();
            Iterator iterator = dictionaryKeyValue.keyIterator();
            while (iterator.moveNext()) {
                Integer num = (Integer) iterator.getCurrent();
                Entity entity = (Entity) dictionaryKeyValue.get(num);
                if (arrayList.contains(entity)) {
                } else if (!entity.isBullet) {
                } else if (entity.shouldRemove()) {
                } else {
                    arrayList.add((Entity) dictionaryKeyValue.get(num));
                }
            }

            dictionaryKeyValue = grid.getCell(targetCellIds[j]).getEntitiesByUid();
            Iterator iterator1 = dictionaryKeyValue.keyIterator();
            while (iterator1.moveNext()) {
                Integer num = (Integer) iterator1.getCurrent();
                Entity entity = (Entity) dictionaryKeyValue.get(num);
                if (arrayList.contains(entity)) {
                } else if (!entity.isBullet) {
                } else if (entity.shouldRemove()) {
                } else {
                    arrayList.add((Entity) dictionaryKeyValue.get(num));
                }
            }

        }
    }

    /**
     * Returns the clickable game objects of the camera cells whose left or right edge lies within
     * the camera's view x range. An object wider than the view with both edges outside is left
     * out. With the view at 0–800, an object spanning -100 to 900 is excluded.
     */
    public ArrayList getVisibleGameObjects() {
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < updateCellIds.length; i++) {
            int[] nearbyCellIds = updateCellIds;
            DictionaryKeyValue clickables = grid.getCell(nearbyCellIds[i]).getClickables();
            Iterator iterator = clickables.keyIterator();
            while (iterator.moveNext()) {
                Integer num = (Integer) iterator.getCurrent();
                GameObject gameObject = (GameObject) clickables.get(num);
                if (arrayList.contains(gameObject) == false) {
                    // check if this game object left point(x) is inside the shown screen
                    // OR
                    // check if this game object right point(x) is inside the shown screen
                    if ((gameObject.left >= CameraController.getViewX() && gameObject.left <= CameraController.getViewEndX()) || (gameObject.right >= CameraController.getViewX() && gameObject.right <= CameraController.getViewEndX())) {
                        arrayList.add((GameObject) clickables.get(num));
                    }
                }
            }
        }
        return arrayList;
    }

    /**
     * Returns the cell's own collider dictionary, not a copy, or null for a point outside the
     * grid. Changing the returned dictionary changes the grid.
     */
    public DictionaryKeyValue getCellPolygons(float x, float y) {
        int nearbyCellIndex = grid.getCellIndex(x, y);
        if ((nearbyCellIndex < 0) || (nearbyCellIndex > grid.cells.length - 1)) return null;
        return grid.getCell(nearbyCellIndex).getCollisionPolys();
    }

    public Rect getMapBounds() {
        return mapBounds;
    }

    /**
     * Works like getVisibleGameObjects but reads each camera cell's targetables instead of
     * clickables, with the same edge-in-view test and duplicate check.
     */
    public ArrayList getNearbyGameObjects() {
        ArrayList returnArrayList = new ArrayList();
        for (int i = 0; i < updateCellIds.length; i++) {
            DictionaryKeyValue nearbyDictionary = grid.getCell(updateCellIds[i]).getTargetables();
            Iterator nearbyRunner = nearbyDictionary.keyIterator();
            while (nearbyRunner.moveNext()) {
                Integer nearbyInt = (Integer) nearbyRunner.getCurrent();
                GameObject tempObject = (GameObject) nearbyDictionary.get(nearbyInt);
                if (returnArrayList.contains(tempObject) == false) {
                    // check if this game object left point(x) is inside the shown screen
                    // OR
                    // check if this game object right point(x) is inside the shown screen
                    if ((tempObject.left >= CameraController.getViewX() && tempObject.left <= CameraController.getViewEndX()) || (tempObject.right >= CameraController.getViewX() && tempObject.right <= CameraController.getViewEndX())) {
                        returnArrayList.add((GameObject) nearbyDictionary.get(nearbyInt));
                    }
                }
            }
        }
        return returnArrayList;
    }
}
