/*
 * Chooses where the player respawns, using static state shared with SafePoint and returned to
 * callers through one SpawnPointInfo. computeSpawnPoint is the entry point. It takes the player
 * from ViewGameplay, fixes the search rectangle and clears the candidate lists. It then tries, in
 * order, the last safe point, a recorded spawn point, a point under the player, and the nearest of
 * the candidates gathered from on-screen collision polygons and visible platforms. Candidates
 * taken from the map go through isPointValid, and registerSpawnPoint records a per-point flag that
 * SpawnPointInfo.set turns into its valid field. initialize must run before computeSpawnPoint,
 * since the lists, flags, rectangle and info holder start null.
 */
package com.taltavik.gamemanager.spawnpoints;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.SimpleObject;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

public class Respawner {

    /**
     * Taken from ViewGameplay.player at the start of each computeSpawnPoint; its spawnPoints list
     * is the list the collectors fill.
     */
    public static Player player;

    /**
     * Entity with ID 959 and empty callbacks, created in initialize; it is passed as the sender
     * when a blocked death collider notifies its parent.
     */
    public static Entity respawnEntity;



    /**
     * Names of colliders marked dontSpawn or ignorePlayer; any later polygon with the same name is
     * skipped.
     */
    public static ArrayList ignoredColliders;
    /**
     * Names already handled in this pass, so a polygon found in several camera cells is processed
     * once.
     */
    public static ArrayList processedColliders;
    /**
     * Filled by PolygonMap.collectVisibleObjects with the objects that give platform candidates.
     */
    public static ArrayList platformsInScreen;
    /**
     * Once computeSpawnPoint reaches getSpawnList, this is the same list object as
     * player.spawnPoints.
     */
    public static ArrayList spawnCandidates;

    /**
     * Used only when player.recordSpawnPoint is set and the point lies inside
     * PolygonMap.paintRect.
     */
    public static Point lastSpawnPoint;
    /**
     * Set by SafePoint on touch or when it first comes on screen; computeSpawnPoint checks it
     * before every other source.
     */
    public static SafePoint lastSafePoint;

    public static Point spawnPosition;
    public static SpawnPointInfo spawnInfo;
    /**
     * Area whose intersecting collision polygons give candidates: the camera view copied on each
     * computeSpawnPoint, or a region given by setRespawnArea.
     */
    public static Rect respawnRect;

    /**
     * Maps each spawn Point to true when it sits on a platform object or on a polygon with a
     * moving decoration.
     */
    public static DictionaryKeyValue spawnFlags;

    /**
     * Once true, the camera view is no longer copied into respawnRect and the point under the
     * player is not used directly; only initialize sets it back to false.
     */
    public static boolean respawnAreaSet;

    public static DictionaryKeyValue getSpawnFlags() {
        return spawnFlags;
    }

    /**
     * Full teardown. Unlike deallocate, it also deallocates the player, the platform objects and
     * the safe point, disposes the owned points and rectangle, and nulls the lists and flags, so
     * initialize must run again before use.
     */
    public static void clearAll() {
        if (player != null) player._deallocateClass();
        player = null;

        if (respawnEntity != null) respawnEntity._deallocateClass();
        respawnEntity = null;

        if (ignoredColliders != null) ignoredColliders.clear();
        ignoredColliders = null;

        if (processedColliders != null) processedColliders.clear();
        processedColliders = null;

        if (platformsInScreen != null) {
            for (int i = 0; i < platformsInScreen.count(); i++) {
                if (platformsInScreen.get(i) != null) ((GameObject) platformsInScreen.get(i))._deallocateClass();
            }
            platformsInScreen.clear();
        }
        platformsInScreen = null;

        if (spawnCandidates != null) {
            for (int i = 0; i < spawnCandidates.count(); i++) {
                if (spawnCandidates.get(i) != null) ((Point) spawnCandidates.get(i)).dispose();
            }
            spawnCandidates.clear();
        }
        spawnCandidates = null;

        if (lastSafePoint != null) lastSafePoint._deallocateClass();
        lastSafePoint = null;

        if (spawnPosition != null) spawnPosition.dispose();
        spawnPosition = null;


        spawnInfo = null;

        if (respawnRect != null) respawnRect.dispose();
        respawnRect = null;

        spawnFlags = null;

        lastSpawnPoint = null;

    }

    /**
     * Builds fresh state: new empty lists, flag table, rectangle and info holder, with no player
     * or safe point and no respawn area.
     */
    public static void initialize() {

        respawnEntity = new Entity() {
            @Override
            public void update() {
            }

            @Override
            public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
            }

            @Override
            public void delayedUpdate() {
            }

            @Override
            public void animationEvent(int trackIndex, float time, String eventName) {
            }

            @Override
            public void animationStateComplete(int trackIndex) {
            }

            @Override
            public void resetEntity() {
            }
        };
        respawnEntity.ID = 959;

        respawnAreaSet = false;

        ignoredColliders = new ArrayList();
        processedColliders = new ArrayList();
        platformsInScreen = new ArrayList();
        spawnCandidates = new ArrayList();

        player = null;
        lastSafePoint = null;
        lastSpawnPoint = new Point();
        spawnPosition = null;
        spawnInfo = new SpawnPointInfo();
        respawnRect = new Rect();
        spawnFlags = new DictionaryKeyValue();
    }

    public static void reinitialize() {
        initialize();
    }

    /**
     * Lighter reset than clearAll: it empties the lists but keeps them allocated, deallocates only
     * respawnEntity, and drops the player, safe point and spawn position references without
     * deallocating them.
     */
    public static void deallocate() {
        clearLists();
        if (respawnEntity != null) respawnEntity.deallocate();
        respawnEntity = null;
        player = null;
        lastSafePoint = null;
        spawnPosition = null;
    }

    /**
     * Used for points with no polygon within 10 units below. It moves pos.y to the value
     * Utility.closestValue picks from p's y range at pos.x, then revalidates before adding and
     * registering the point.
     */
    public static void trySpawnAt(Point pos, CollisionPoly p) {
        pos.y = Utility.closestValue(p.getYRange(pos.x),pos.y);
        if (isPointValid(pos, false)) {
            player.spawnPoints.add(pos);
            registerSpawnPoint(p, pos);
        }
    }


    /**
     * A point already resting on a polygon, as found by getPolyBelow, is added as it is; otherwise
     * trySpawnAt snaps it onto p. With a null p the point is added but gets no flag, so
     * SpawnPointInfo.set reads it as not valid.
     */
    public static void addSpawnPoint(CollisionPoly p, Point point) {
        if (getPolyBelow(point) != null) {
            player.spawnPoints.add(point);
            if(p != null) registerSpawnPoint(p, point);
        } else {
            trySpawnAt(point,p);
        }
    }

    /**
     * A null polygon stands for a platform object, so platform points and points on polygons with
     * a moving decoration are both flagged true.
     */
    public static void registerSpawnPoint(CollisionPoly p,Point spawnPoint){
        boolean isMovingPlatform = (p == null||p.movingDecoration != null);
        spawnFlags.put(spawnPoint, isMovingPlatform);
    }

    public static void notifyParentOfBlock(CollisionPoly collision){
        // Only death colliders attached to an object of type 4003 notify that object
        if (!collision.isDeathCollider) return;

        if (collision.movingDecoration != null && collision.movingDecoration.parent != null && collision.movingDecoration.parent.ID == 4003) {
            collision.movingDecoration.parent.onExternalEvent(10,respawnEntity);
        }
    }

    /**
     * A zero width means no view was copied; respawnRect then refers to the PolygonMap.paintRect
     * object itself.
     */
    public static void updateCameraRect() {
        if(respawnRect.getWidth() == 0) respawnRect = PolygonMap.paintRect;
    }

    /**
     * Empties contents only. Since spawnCandidates can be player.spawnPoints, the first and fifth
     * clears can hit the same list.
     */
    public static void clearLists() {
        if (player != null && player.spawnPoints != null) player.spawnPoints.clear();
        if (ignoredColliders != null) ignoredColliders.clear();
        if (processedColliders != null) processedColliders.clear();
        if (platformsInScreen != null) platformsInScreen.clear();
        if (spawnCandidates != null) spawnCandidates.clear();
        if (spawnFlags != null) spawnFlags.clear();
    }

    /**
     * The body is empty, so log messages and the timing output are discarded.
     */
    public static void log(String log) {
    }

    /**
     * State 22 returns the saved position without checks, and a player outside the paint rect
     * gives null. Otherwise the probe sits at half the collision height plus 2 below position.y;
     * for example, y 500 and height 100 probe y 552. A spawnable polygon whose point fails
     * validation returns null without trying the platform case.
     */
    public static Point findSpawnPointNearPlayer() {

        Point point;
        CollisionPoly poly;

        if (player.stateManager.currentState.stateId == 22) {
            return getPlayerSavedPosition();
        } else if (!Utility.overlapsRect(player, PolygonMap.paintRect)) {
            return null;
        } else {
            float px = player.position.x;
            float py = player.position.y + player.collision.getHeight() / 2+2;
            point = new Point(px, py);
            poly = PolygonMap.getInstance().getPolygonAt(px, py);

            if (poly != null && !poly.dontSpawn && !poly.isDeathCollider && !poly.isHurtNoCollision && !poly.isShock) {
                if (isPointValid(point, false)) {
                    player.spawnPoints.add(point);
                    registerSpawnPoint(poly,point);
                    return point;
                }
            } else if(player.isOnPlatform() && isPointValid(point, false)){
                player.spawnPoints.add(point);
                registerSpawnPoint(poly,point);
                return point;
            }
        }
        return null;
    }

    /**
     * Returns player.spawnPoints itself. With a respawn area set, the list is cleared first, so
     * the point findSpawnPointNearPlayer added is dropped and only area candidates compete.
     */
    public static ArrayList getSpawnList() {
        ArrayList points = player.spawnPoints;

        if(respawnAreaSet) player.spawnPoints.clear();

        collectCollisionSpawnPoints();
        collectPlatformSpawnPoints();

        return points;
    }

    public static long currentNanoTime() {
        return System.nanoTime() ;
    }

    /**
     * Linear scan by distance to the player, and a tie keeps the earlier index. An empty or
     * all-null list gives 0; computeSpawnPoint calls this only when the count is above 0.
     */
    public static int indexOfNearest(ArrayList points) {
        float minDistance = Float.MAX_VALUE;
        int nearestSpawnPoint = 0;
        for (int i = 0; i < points.count(); i++) {
            if (points.get(i) != null) {
                float currentDistance = Utility.pointDistance(player.position, (Point) points.get(i));
                if (currentDistance < minDistance) {
                    nearestSpawnPoint = i;
                    minDistance = currentDistance;
                }
            }
        }
        return nearestSpawnPoint;
    }

    /**
     * Gathers candidates from the collision polygons in the grid cells under the camera. Each
     * polygon that passes the name and hazard filters and intersects respawnRect yields a centre
     * point on its top edge (minY), plus two side points when it spans the whole view.
     */
    public static void collectCollisionSpawnPoints() {
        int[] spawnScreenCell = PolygonMap.getInstance().grid.getCameraCellIds();
        DictionaryKeyValue[] spawnScreenCellWithPoly = new DictionaryKeyValue[spawnScreenCell.length];
        for (int x = 0; x < spawnScreenCell.length; x++) {
            try {
                spawnScreenCellWithPoly[x] = PolygonMap.getInstance().grid.getCell(spawnScreenCell[x]).getCollisionPolys();
            } catch (ArrayIndexOutOfBoundsException e) {
                log("Grid cell out of bounds - You might  be using Free scroller !!!");
            }
            log("Cells in  screen  = " + spawnScreenCell[x]);
            log("Collision Poly in screen  = " + spawnScreenCellWithPoly[x]);
        }
        for (int i = 0; i < spawnScreenCellWithPoly.length; i++) {
            if (spawnScreenCellWithPoly[i] == null) continue;
            Object[] key = spawnScreenCellWithPoly[i].keys();
            for (int j = 0; j < key.length; j++) {
                CollisionPoly p = (CollisionPoly) spawnScreenCellWithPoly[i].get((Integer) key[j]);
                // dontSpawn or ignorePlayer blacklists the name. Hazard polygons are skipped
                // without being marked as processed.
                if (p.dontSpawn || p.ignorePlayer) {
                    log("Collider is dontSpawn !!" + p.name);
                    ignoredColliders.add(p.name);
                    continue;
                } else if (ignoredColliders.contains(p.name)) {
                    log("Collider will be ignored since its dontSpawn");
                    continue;
                } else if (processedColliders.contains(p.name) || p.isShock || p.isDeathCollider || p.isHurtNoCollision || p.isHurt) {
                    log("Collider already Processed !!" + p.name);
                    continue;
                }
                // Marked before the rect test, so a polygon outside respawnRect is not retested
                // from another cell.
                processedColliders.add(p.name);
                if (p.intersectsRect(respawnRect)) {
                    log("Processing Collision ==> " + spawnScreenCellWithPoly[i].get((Integer) key[j]));

                    float xOffset = 0, side1X = 0, side2X = 0;

                    // Center + 2 points
                    // Basically poly is extended over the CameraView Rect
                    if (p.minX < CameraController.getViewX() && p.maxX > CameraController.getViewEndX()) {
                        // Example: view 0 to 1000 and poly -200 to 1500 (width 1700) give w 500,
                        // w1 200 and main width 1000, so the centre is 500 and the sides are 200
                        // and 800.
                        float w = Math.abs(p.maxX - CameraController.getViewEndX());
                        float w1 = Math.abs(CameraController.getViewX() - p.minX);

                        // Get Collision Main Width ( Subtract the outside portion )
                        float collisionMainWidth = Math.abs(p.getWidth() - w1 - w);
                        xOffset = CameraController.getViewX() + collisionMainWidth / 2;

                        side1X = CameraController.getViewX() + collisionMainWidth / 5;
                        side2X = CameraController.getViewEndX() - collisionMainWidth / 5;
                    }

                    // Center point
                    // Poly starts inside the view and extends past its end
                    else if (p.minX < CameraController.getViewEndX() && p.minX > CameraController.getViewX() && p.maxX > CameraController.getViewEndX()) {
                        // Example: view 0 to 1000 and a poly starting at 600 give a visible width
                        // of 400 and a centre at 800.
                        float w = Math.abs(CameraController.getViewEndX() - p.minX);
                        xOffset = p.minX + w / 2;
                    }
                    // Center point
                    // Poly starts before the view and ends inside it
                    else if (p.maxX > CameraController.getViewX() && p.maxX < CameraController.getViewEndX() && p.minX < CameraController.getViewX()) {
                        // Example: view 0 to 1000 and poly -200 to 400 give a visible width of 400
                        // and a centre at 200.
                        float w = Math.abs(p.maxX - CameraController.getViewX());
                        xOffset = (p.maxX - w / 2);
                    }
                    // Single point
                    else {
                        // Polys fully inside the view, or touching a view edge exactly, fall to
                        // this branch.
                        xOffset = p.position[0];
                    }

                    // Only poly tops between 200 below getViewY() and the view bottom are
                    // used. Each point is checked here and again inside addSpawnPoint.
                    if (p.minY > CameraController.getViewY() + 200 && p.minY < CameraController.getViewBottom()) {
                            Point point = new Point(xOffset, p.minY);
                            if (isPointValid(point, false)) addSpawnPoint(p, point);
                        // Centre + Left  + Right
                        // Side points are only added when both side offsets were computed

                        if (side1X != 0 && side2X != 0) {
                            Point outPoint = new Point(side1X, p.minY);
                            if (isPointValid(outPoint, false)) addSpawnPoint(p, outPoint);

                            Point closeOutPoint = new Point(side2X, p.minY);
                            if (isPointValid(closeOutPoint, false)) addSpawnPoint(p, closeOutPoint);
                        }

                    }
                }
            }
        }
    }

    /**
     * Each visible object gives one point at its x and top. The point is kept only when top lies
     * more than 200 below the view top and more than 200 above its bottom, a tighter band than for
     * polygons. The flag is registered even when validation rejects the point.
     */
    public static void collectPlatformSpawnPoints() {

        PolygonMap.getInstance().collectVisibleObjects(platformsInScreen);

        log("Platforms in Screen = " + platformsInScreen);

        for (int i = 0; i < platformsInScreen.count(); i++) {
            float px = ((GameObject) platformsInScreen.get(i)).position.x;
            float py = ((GameObject) platformsInScreen.get(i)).top;
            if (py > CameraController.getViewY() + 200 && py < CameraController.getViewBottom() - 200) {
                Point pos = new Point(px, py);
                if (isPointValid(pos, false)) {
                    player.spawnPoints.add(pos);
                }
                registerSpawnPoint(null,pos);
            }
        }
    }

    /**
     * With no saved point, lastPoint becomes the player's position object itself and that object
     * is returned; otherwise a new Point built from lastPoint is returned.
     */
    public static Point getPlayerSavedPosition() {
        if(player.lastPoint == null) {
           return player.lastPoint = player.position;
        }
        return new Point(player.lastPoint);
    }

    /**
     * spawnType is 3 for the safe point, the recorded point and the fallbacks, 1 for the point
     * under the player and 2 for the nearest candidate. The returned SpawnPointInfo is the shared
     * static instance, overwritten on each call.
     */
    public static SpawnPointInfo computeSpawnPoint() {
        long timerStart = startTimer();
        player = ViewGameplay.player;

        // A region set by setRespawnArea is kept; otherwise the current camera view becomes the
        // search area.
        if (!respawnAreaSet) CameraController.copyViewTo(respawnRect);
        updateCameraRect();

        // Cleared before any branch, so flags and candidates from the previous respawn do not
        // carry into this one.
        clearLists();

        if (lastSafePoint != null && Utility.overlapsRect(lastSafePoint, PolygonMap.paintRect) && isPointValid(lastSafePoint.position, false)) {
            spawnPosition = lastSafePoint.position;
            spawnInfo.set(spawnPosition, 3);
            // Overrides the flag-based value from set: only safe points under parents with these
            // IDs, or boss scenes with VFX, count as valid.
            spawnInfo.valid = lastSafePoint.parent.ID == 9999 || lastSafePoint.parent.ID == 301|| lastSafePoint.parent.ID == 9991 || lastSafePoint.parent.ID == 9001 || lastSafePoint.isBossSceneWithVFX;
            return spawnInfo;
        }
        else if(player.recordSpawnPoint && lastSpawnPoint != null && Utility.rectContainsPoint(lastSpawnPoint.x,lastSpawnPoint.y,PolygonMap.paintRect)) {
            // The recorded point is not revalidated; it only has to lie inside the paint rect, and
            // its info is marked invalid.
            player.spawnPoints.add(lastSpawnPoint);
            spawnPosition = lastSpawnPoint;
            spawnInfo.set(spawnPosition,3);
            spawnInfo.valid = false;
            return spawnInfo;
        }
        spawnPosition = findSpawnPointNearPlayer();
        // With a respawn area set, this point is not returned; getSpawnList clears it and searches
        // the area instead.
        if (spawnPosition != null&&!respawnAreaSet) {
            endTimer(timerStart);
            spawnInfo.set(spawnPosition, 1);
            return spawnInfo;
        }
        spawnCandidates = getSpawnList();

        if (spawnCandidates.count() == 0) {
            log("Will spawn at last known SAFEPOINT");
            // With no candidates, the spawn falls back to the view centre, or to the last safe
            // point even when it is off screen. Here isPointValid runs with isDead true only to
            // notify a blocking death collider's parent, and its result is ignored.
            if (lastSafePoint == null) {
                spawnPosition = new Point(CameraController.getViewCenterX(), CameraController.getViewCenterY());
                spawnInfo.set(spawnPosition,3);
            } else {
                isPointValid(lastSafePoint.position, true);
                spawnPosition = lastSafePoint.position;
                if(lastSafePoint.parent.ID == 9001){
                    spawnInfo.setWithSource(spawnPosition,3,lastSafePoint);
                }else {
                    spawnInfo.set(spawnPosition, 3);
                }
                // Unlike the first branch, parent 9999 and boss scenes are not valid here.
                spawnInfo.valid = lastSafePoint.parent.ID == 301 || lastSafePoint.parent.ID == 9991 ||lastSafePoint.parent.ID == 9001;
            }
        } else {
            spawnPosition = (Point) spawnCandidates.get(indexOfNearest(spawnCandidates));
            spawnInfo.set(spawnPosition, 2);
        }
        log("Respawn pos = " + spawnPosition.toString());

        endTimer(timerStart);
        return spawnInfo;
    }

    /**
     * Rejects a point that has an entity within 160 units, a solid polygon not marked ignorePlayer
     * 75 (or else 25) units above it, or a hazard polygon 10 units below it. With isDead true, the
     * blocking polygon is passed to notifyParentOfBlock.
     */
    public static boolean isPointValid(Point point, boolean isDead) {
        GameObject go;
        CollisionPoly poly;

        go = PolygonMap.getInstance().findNearestEntity(point, 160, null);
        log("Go = "+go);
        if (go != null) {
            return false;
        }

        poly = PolygonMap.getInstance().getPolygonAt(point.x, point.y - 75);
        if (poly==null) {
            poly = PolygonMap.getInstance().getPolygonAt(point.x, point.y - 25);
        }
        if (poly != null&&!poly.ignorePlayer) {
            if (isDead) notifyParentOfBlock(poly);
            return false;
        }
        CollisionPoly downPoly = PolygonMap.getInstance().getPolygonAt(point.x, point.y + 10);
        if (downPoly != null && (downPoly.isDeathCollider || downPoly.isHurtNoCollision || downPoly.isShock || downPoly.isHurt)) {
            if (isDead) notifyParentOfBlock(downPoly);
            return false;
        }
        return true;
    }

    /**
     * Probes 10 units below the point, since y grows downward.
     */
    public static CollisionPoly getPolyBelow(Point point) {
        CollisionPoly poly = PolygonMap.getInstance().getPolygonAt(point.x, point.y + 10);
        if (poly == null) {
            return null;
        } else return poly;
    }


    /**
     * Called by a respawnArea SafePoint when it first comes on screen; later computeSpawnPoint
     * calls search this region until initialize runs.
     */
    public static void setRespawnArea(Rect region) {
        respawnAreaSet = true;
        respawnRect = region;
    }

    /**
     * Spawn flags are cleared too, so points from the previous search lose their valid flag.
     */
    public static void clearSafePoint() {
        clearLists();
        lastSafePoint = null;
    }


    // Spawn Point infos
    public static class SpawnPointInfo {
        public Point position = new Point();
        public int spawnType;
        /**
         * Taken from spawnFlags for the position, and forced true while SimpleObject has a nonzero
         * speedLimit.x; some computeSpawnPoint branches overwrite it afterwards.
         */
        public boolean valid;
        /**
         * Only setWithSource sets this, for safe points under parent 9001.
         */
        public Entity source;

        public void reset() {
            position.x = position.y = 0;
            spawnType = 0;
            valid = false;
            source = null;
        }

        public void set(Point pos, int type) {
            reset();
            position.set(pos);
            spawnType = type;
            valid = getSpawnFlags().get(pos) != null ? (boolean)getSpawnFlags().get(pos) : false;
            if(SimpleObject.getInstance()!=null&&SimpleObject.getInstance().speedLimit.x!=0)valid = true;
        }

        public void setWithSource(Point pos, int type,Entity source) {
            reset();
            set(pos,type);
            // source must be assigned after set, because set calls reset, which clears it.
            this.source = source;
        }
    }

    /**
     * Returns System.nanoTime. endTimer subtracts it and divides by 1,000,000, so 2,500,000 ns is
     * reported as 2 ms in the integer line and 2.5 ms in the total.
     */
    public static long startTimer() {
        long timeStart = currentNanoTime();
        log("Start Time = " + timeStart);
        log("Start Time in millis = " + timeStart / 1000000);
        return timeStart;
    }

    public static void endTimer(long timeStart) {
        long timeEnd = currentNanoTime() - timeStart;
        log("End Time = " + timeEnd);
        log("End Time in millis = " + timeEnd / 1000000);
        log("Total execution time in millis : " + timeEnd / (1000000.0));

    }
}
