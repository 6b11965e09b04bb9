/*
 * Holds the collision layer registry and runs the per-frame pair tests. Layers are registered by
 * name and get indices in registration order; linkLayers marks layer pairs in a symmetric matrix,
 * and initLayers builds the full table. checkCollisions walks the PolygonMap's target cells, first
 * testing the player against each cell's bullet list, then every pair in the cell's entity list.
 * It calls onCollision on both objects when their layers are linked and the shapes overlap. All
 * state is static, and the scratch fields are overwritten on each call.
 */
package com.taltavik.gamemanager.collisions;

import com.badlogic.gdx.graphics.Color;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;

public class CollisionManager {
    public static DictionaryKeyValue layerIndexByName = new DictionaryKeyValue ();
    public static DictionaryKeyValue layerColors = new DictionaryKeyValue ();
    public static DictionaryKeyValue layerNames = new DictionaryKeyValue ();
    /**
     * Entry [a][b] is 1 when layers a and b may collide.
     */
    public static int[][] collisionMatrix = new int[0][0];

    public static DictionaryKeyValue cellObjects = new DictionaryKeyValue();
    public static DictionaryKeyValue cellObjectsOther = new DictionaryKeyValue();
    /**
     * Keys of pairs already handled in the current checkCollisions call, so a pair found in more
     * than one target cell is handled once.
     */
    public static DictionaryKeyValue collidedPairs = new DictionaryKeyValue();
    /**
     * Scratch state reused by checkCollisions; after a call it holds values from the last cell
     * processed.
     */
    public static Object[] layerKeysA;
    public static Object[] layerKeysB;
    public static GameObject mainObject;
    public static GameObject otherObject;
    public static int[] layerIndices;
    public static int collisionCount;

    public static void registerLayer(String layerName, Color layerColor) {
        if (layerIndexByName.containsKey(layerName)) {
            Debug.logWithLevel(layerName + "already exists unable to create new one", (short) 2);
            return;
        }

        // The new index is the current matrix size, so layers get 0, 1, 2, ... in registration
        // order. On a fresh registry, initLayers gives defaultLayer 0 and layerButton 18.
        int layerIndex = collisionMatrix.length;
        layerIndexByName.put(layerName, layerIndex);
        layerColors.put(layerIndex, layerColor);
        layerNames.put(layerIndex, layerName);

        // The matrix is rebuilt one row and one column larger, with old entries copied. The new
        // row and column stay 0, so a new layer collides with nothing until linked.
        int[][] newCollisionMatrix = new int[collisionMatrix.length + 1][collisionMatrix.length + 1];
        for (int i = 0; i < collisionMatrix.length; i++) {
            for (int j = 0; j < collisionMatrix.length; j++) {
                newCollisionMatrix[i][j] = collisionMatrix[i][j];
            }
        }
        collisionMatrix = newCollisionMatrix;
    }

    public static void checkCollisions() {

        // Cleared on each call, so pair de-duplication only spans one pass.
        collidedPairs.clear();
        if (Debug.topLevelDebug) {
            DebugScreenDisplay.collisionsDone.clear();
        }

        collisionCount = 0;

        PolygonMap map = PolygonMap.getInstance();
        layerIndices = map.targetCellIds;

        int i, j, k;
        if (layerIndices != null) {
            for (i = 0; i < layerIndices.length; i++) {
                // Cell ids outside the grid are skipped.
                if(layerIndices[i] <0 || layerIndices[i] > map.grid.cells.length-1)continue;
                cellObjects = map.grid.getCell(layerIndices[i]).getEntitiesByUid();
                layerKeysA = cellObjects.keys();

                // check the player against the cell's second entity list
                cellObjectsOther =map. grid.getCell(layerIndices[i]).getBulletEntities();
                layerKeysB = cellObjectsOther.keys();
                // The first pass tests the player against the cell's bullet list. It does not use
                // collidedPairs or collisionCount, so a player and a bullet that share several
                // target cells are tested once per cell.
                mainObject = ViewGameplay.player;
                for (j = 0; j < layerKeysB.length; j++) {
                    otherObject = ((Entity)cellObjectsOther.get((Integer)layerKeysB[j])).gameObject;
                    if (otherObject == null || otherObject.collision == null) {
                        continue;
                    }
                    // The player is only tested where it is in this cell's main list, and only
                    // while mainObject.collision is not null.
                    if (mainObject.collision != null && cellObjects.containsKey(mainObject.UIDInteger) &&
                            otherObject.wasUpdatedLastFrame()) {
                        // The row is the player's layer and the column the bullet's; because the
                        // matrix is symmetric, the order does not matter.
                        if ( collisionMatrix[mainObject.collision.layer][otherObject.collision.layer] == 1 &&
                                mainObject.collision.collidesWith(otherObject.collision)) {
                            mainObject.onCollision(otherObject);
                            // onCollision may clear either object's collision, so the second
                            // handler runs only if both are still set.
                            if (mainObject.collision != null && otherObject.collision != null) {
                                otherObject.onCollision(mainObject);
                                if (mainObject.collision != null && otherObject.collision != null) {
                                }
                            }
                        }
                    }
                }

                //check with everyone else
                for (k = 0; k < layerKeysA.length; k++) {
                    // The second pass tests every unordered pair in the cell's entity list once,
                    // since j starts after k. Both objects must have a collision and must have
                    // been updated last frame.
                    mainObject = ((Entity)cellObjects.get((Integer)layerKeysA[k])).gameObject;
                    if (mainObject.collision == null || !mainObject.wasUpdatedLastFrame())
                        continue;
                    for (j = k + 1; j < layerKeysA.length; j++) {
                        otherObject =((Entity) cellObjects.get((Integer)layerKeysA[j])).gameObject;
                        if (otherObject.collision == null || !otherObject.wasUpdatedLastFrame()) continue;
                        // mainObject.collision is checked again because an onCollision call for an
                        // earlier j may have cleared it.
                        if (mainObject.collision != null &&
                                collisionMatrix[mainObject.collision.layer][otherObject.collision.layer] == 1) {

                            // This key lets a pair already handled in an earlier cell of this call
                            // be skipped.
                            int combination = Utility.pairUnordered(mainObject.UID, otherObject.UID);
                            if (collidedPairs.containsKey(combination)) {
                                continue;
                            }

                            // collisionCount counts pairs that pass the layer check and are new,
                            // whether or not the shapes overlap.
                            collisionCount++;
                            if (Debug.topLevelDebug) {
                                DebugScreenDisplay.logCollision(mainObject, otherObject);
                            }

                            collidedPairs.put(combination,1);
                            // Both objects' collision records are cleared before the shape test,
                            // whatever its result.
                            mainObject.clearCollisions();
                            otherObject.clearCollisions();

                            if (mainObject.collision.collidesWith(otherObject.collision)) {
                                mainObject.onCollision(otherObject);
                                if (mainObject.collision != null && otherObject.collision != null) {
                                    otherObject.onCollision(mainObject);
                                    if (mainObject.collision != null && otherObject.collision != null) {
                                    }

                                }

                            }
                        }
                    }
                }
            }
        }

        if (DebugScreenDisplay.showFillStats) {
            DebugScreenDisplay.addFillStat("collisionCount", collisionCount);
        }
    }

    public static Color getLayerColor(int layerIndex) {
        Color col = (Color) layerColors.get(layerIndex);
        // An unknown index logs a warning and gives black.
        if (col == null) {
            Debug.logWithLevel("No Layer Found With index " + layerIndex + " setting to Default", (short) 2);
            return Color.BLACK;
        }
        return col;
    }

    public static int getLayerIndex(String layerName) {
        if(layerIndexByName ==null)return 0;
        Integer layerIndex = (Integer) layerIndexByName.get(layerName);
        // An unknown name falls back to defaultLayer. If that is not registered either, unboxing
        // the null result throws and the catch returns 0.
        if (layerIndex == null) {
            Debug.logWithLevel("No Layer Found With Name " + layerName + " setting to Default", (short) 2);
            try {
                return (Integer) layerIndexByName.get("defaultLayer");
            } catch (Throwable t){
                return 0;
            }
        }
        return layerIndex;
    }

    public static void deallocate() {
        // Frees per-frame scratch state only; the layer registry and the matrix are kept.
        cellObjects.clear();
        collidedPairs.clear();
        layerKeysA = null;
        mainObject = null;
        otherObject = null;
        layerIndices = null;
    }

    public static void initLayers() {
        // Registration order fixes the indices, and every layer must exist before linkLayers
        // refers to it. Calling this again logs each name as a duplicate and leaves indices
        // unchanged.
        registerLayer("defaultLayer", Color.SCARLET);

        registerLayer("playerLayer", Color.YELLOW);
        registerLayer("playerBullet", Color.CHARTREUSE);
        registerLayer("enemyLayer", Color.NAVY);
        registerLayer("enemyBulletDestroyable", Color.GOLDENROD);
        registerLayer("enemyBulletNonDestroyable", Color.PINK);
        registerLayer("playerExplosion", Color.ROYAL);
        registerLayer("enemyExplosion", Color.RED);
        registerLayer("layerPowerUp", Color.DARK_GRAY);
        registerLayer("rideableVehicle", Color.PURPLE);
        registerLayer("switch", Color.FOREST);
        registerLayer("environmentalDamage", Color.GOLD);
        registerLayer("bulletCollidePlatform", Color.TAN);
        registerLayer("bulletIgnorePlatform", Color.LIME);
        registerLayer("enemyRide", Color.TEAL);
        registerLayer("ignoreCollisions", new Color(1,1,1,0));
        registerLayer("explosiveObject", Color.SLATE);
        registerLayer("switch_with_enemy", Color.ORANGE);
        registerLayer("layerButton", Color.SKY);



        // Each call links the first layer with every layer after it, and only linked pairs are
        // tested. defaultLayer and ignoreCollisions appear in no call, so their matrix rows stay
        // all 0.
        linkLayers("playerLayer", "enemyLayer", "enemyBulletDestroyable", "layerPowerUp", "rideableVehicle", "environmentalDamage", "switch");
        linkLayers("playerBullet", "enemyLayer", "enemyBulletDestroyable", "environmentalDamage");
        linkLayers("enemyLayer", "rideableVehicle", "environmentalDamage");
        linkLayers("enemyRide", "rideableVehicle", "environmentalDamage", "switch", "enemyLayer");
        linkLayers("enemyBulletDestroyable", "rideableVehicle", "environmentalDamage");
        linkLayers("rideableVehicle", "environmentalDamage", "switch");
        linkLayers("bulletCollidePlatform", "playerLayer", "playerBullet", "enemyLayer", "enemyBulletDestroyable", "layerPowerUp", "rideableVehicle", "environmentalDamage", "switch");
        linkLayers("bulletIgnorePlatform", "playerLayer", "enemyLayer", "layerPowerUp", "rideableVehicle", "environmentalDamage", "switch");
        linkLayers("playerExplosion", "enemyLayer", "layerPowerUp");
        linkLayers("enemyExplosion", "playerLayer", "rideableVehicle");
        // Naming explosiveObject as its own partner sets the diagonal entry, so two explosive
        // objects are tested against each other.
        linkLayers("explosiveObject", "explosiveObject", "playerExplosion", "playerBullet", "rideableVehicle", "enemyRide", "playerLayer", "enemyLayer");
        linkLayers("enemyBulletNonDestroyable", "playerLayer", "rideableVehicle", "environmentalDamage", "bulletCollidePlatform");
        linkLayers("switch_with_enemy", "enemyLayer", "bulletCollidePlatform", "bulletIgnorePlatform");
        linkLayers("layerButton", "playerLayer");
    }

    public static void linkLayers(String layer1, String... layers) {
        Integer rowIndex = (Integer) layerIndexByName.get(layer1);
        // An unknown name throws instead of being skipped.
        if (rowIndex == null) throw new RuntimeException("CollisionManager : Layer With Name " + layer1 + " does not exists");

        for (int i = 0; i < layers.length; i++) {
            Integer colIndex = (Integer) layerIndexByName.get(layers[i]);
            if (colIndex == null) throw new RuntimeException("CollisionManager : Layer With Name " + layer1 + " does not exists");

            // Both entries are set so the matrix stays symmetric. On a fresh registry,
            // linkLayers("layerButton", "playerLayer") sets [18][1] and [1][18].
            collisionMatrix[rowIndex][colIndex] = 1;
            collisionMatrix[colIndex][rowIndex] = 1;
        }


    }
}
