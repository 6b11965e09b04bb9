/*
 * A map object that periodically creates enemies chosen from a list given in its "objects"
 * attribute. The constructor reads bounds and attributes, builds a Timer from spawnInterval and
 * starts it. On each update() it first checks whether it is used up; then, while active, every
 * time the timer fires, spawnTick and spawnEntity create an enemy and register it with the
 * PolygonMap lists. The enemy is placed past the camera view's right edge, at a random point
 * inside the spawner bounds, or at the spawner's own position. An optional count limits the number
 * of spawns, and the "activate" switch event turns spawning on and off.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.enemies.EnemySmallBugBotCrawler;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class ObjectSpawner extends GameObject {

    public static ConfigrationAttributes attributes;
    public int[] spawnIds;
    public boolean isGlobal;
    public boolean spawnInBounds;
    public boolean spawnSingleObject;
    public Timer spawnTimer;
    public int spawnInterval = 2;
    public boolean active = true;
    public boolean hasCount;
    public int remainingCount;
    public int initialCount;
    public Entity spawnedEntity;
    public int width;
    public int height;
    public Rect spawnBounds = new Rect();
    public int direction = 1;
    public boolean disposing = false;

    /**
     * computeBounds must run before parseConfig, because parseConfig derives width and height from
     * the left, right, top and bottom values it sets.
     */
    public ObjectSpawner(EntityMapInfo eiInfo) {
        super(345, eiInfo);
        computeBounds(eiInfo);
        parseConfig(eiInfo.attributes);

        String spawnList = eiInfo.attributes.get("objects");
        parseSpawnList(spawnList);

        spawnTimer.play();
    }

    private void computeBounds(EntityMapInfo eiInfo) {
        // A negative x or y scale marks the object as mirrored, which swaps bounds[0] and
        // bounds[2] between left and right; top and bottom come from bounds[1] and bounds[3] in
        // both cases.
        if (eiInfo.scale[0] < 0 || eiInfo.scale[1] < 0) {
            direction = -1;
        }
        if (direction == -1) {
            //Scaled object
            left = position.x + eiInfo.bounds[2];
            right = position.x + eiInfo.bounds[0];
        } else {
            left = position.x + eiInfo.bounds[0];
            right = position.x + eiInfo.bounds[2];
        }
        bottom = position.y + eiInfo.bounds[3];
        top = position.y + eiInfo.bounds[1];
    }

    /**
     * Each boolean flag is turned on by the key being present, whatever its value, so "isGlobal"
     * set to "false" still enables it. The numeric values go through Integer.parseInt and throw on
     * text that is not a number. The Timer is built after spawnInterval is read, so a configured
     * interval replaces the default of 2.
     */
    private void parseConfig(DictionaryKeyValue attributes) {
        if (attributes.containsKey("spawnInterval")) {
            spawnInterval = Integer.parseInt((String) attributes.get("spawnInterval"));
        }
        if (attributes.containsKey("isGlobal")) {
            isGlobal = true;
        }
        if (attributes.containsKey("spawnInBounds")) {
            spawnInBounds = true;
        }
        if (attributes.containsKey("spawnSingleObject")) {
            spawnSingleObject = true;
        }
        if (attributes.containsKey("count")) {
            hasCount = true;
            remainingCount = Integer.parseInt((String) attributes.get("count"));
            // The configured count is kept so that reset() can put remainingCount back to it.
            initialCount = remainingCount;
        }
        spawnTimer = new Timer(spawnInterval);
        width = (int) (right - left);
        height = (int) (bottom - top);
    }

    public static void _initStatic() {
        attributes = null;
    }

    public static void _deallocateStatic() {
        if(attributes != null) {
            attributes.release();
        }
        attributes = null;
    }
    @Override
    public void paint(PolygonSpriteBatch polyBatch, Point cameraPoint) {
        if (Debug.topLevelDebug){
            drawBounds(polyBatch, cameraPoint);

            Bitmap.fillRect(polyBatch, position.x - cameraPoint.x - 25, position.y - cameraPoint.y - 25, 50, 50, 175, 175, 175, 255);
            Bitmap.fillRect(polyBatch, position.x - cameraPoint.x - 3, position.y - cameraPoint.y - 3, 6, 6, 255, 0, 255, 255);
            drawBounds(polyBatch, cameraPoint);

        }
    }
    /**
     * Only entries whose text contains "enemySmallBugBotCrawler", ignoring case, are kept, each as
     * id 47; any other name is dropped. If nothing matches, spawnIds is empty and update() returns
     * before spawning anything.
     */
    public final void parseSpawnList(String spawnList) {
        ArrayList<Integer> spawnArray = new ArrayList<>();
        String[] spawnIdStrings = Utility.splitString(spawnList, ",");
        for (String value : spawnIdStrings) {
            if (value.toUpperCase().contains("enemySmallBugBotCrawler".toUpperCase())) {
                spawnArray.add(47);
            }
        }
        spawnIds = new int[spawnArray.count()];
        for (int i = 0; i < spawnArray.count(); i++) {
            spawnIds[i] = spawnArray.get(i);
        }
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void reset() {
        remainingCount = initialCount;
    }

    /**
     * When isGlobal is set, this reports being inside any rectangle, so a global spawner counts as
     * in range whatever its bounds.
     */
    @Override
    public boolean areObjectBoundsInsideRect(Rect bounds) {
        return super.areObjectBoundsInsideRect(bounds) || isGlobal;
    }

    /**
     * Re-centres the bounds on the position using the width and height fixed at construction.
     * Integer division rounds odd sizes down: a width of 101 gives left at position.x - 50 and
     * right at position.x + 50.
     */
    @Override
    public void updateObjectBounds() {
        try{

            left = position.x - (width / 2);
            right = position.x + (width / 2);
            top = position.y - (height / 2);
            bottom = position.y + (height / 2);
        }catch (Exception e){

            Debug.logInfo("ID ................ "+ID);
            e.printStackTrace();
        }
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void onSwitchEvent(Switch_v2 sw, String eventName, float value) {
        if (eventName.equalsIgnoreCase("activate")) {
            active = (value == 1);
        }
    }

    @Override
    public void update() {
        // The used-up check comes before the active check, so a spawner that has been switched off
        // still removes itself once its count and children are gone.
        saveOldParameters();
        removeIfExhausted();
        if (!active)
            return;

        if (spawnIds.length <= 0) return;

        if (spawnTimer.update()) {
            int spawnId = PlatformService.randomIntBelow(spawnIds.length);
            spawnTick(spawnId);
        }
        updateChildren();
    }

    /**
     * The spawner removes itself only when a count was configured, it has reached zero and
     * childrenList is empty. Without a count it never removes itself here.
     */
    public final void removeIfExhausted() {
        if (hasCount) {
            if (remainingCount <= 0) {
                if (childrenList.count() <= 0) {
                    setRemove(true);
                    breakFromParent();
                }
            }
        }
    }

    /**
     * With a count, each tick spends one unit only when spawnEntity actually produced a new
     * entity; a count of 2 therefore yields at most two crawlers.
     */
    public final void spawnTick(int randomSpawn) {
        if (hasCount) {
            if (remainingCount > 0) {
                int spawnId = spawnIds[PlatformService.randomIntBelow(spawnIds.length)];
                Entity lastSpawned = spawnedEntity;
                spawnEntity(spawnId);
                // Only a spawn counts: spawnSingleObject skips it while the last entity is alive.
                if (spawnedEntity != lastSpawned) remainingCount--;
            }
        }else{
            int spawnId = spawnIds[PlatformService.randomIntBelow(spawnIds.length)];
            spawnEntity(spawnId);
        }
    }

    public final void spawnEntity(int spawnId) {
        Point pos = new Point(position.x, position.y);
        // With spawnSingleObject set, nothing new appears while the last spawned entity is still
        // alive, and spawnTick() leaves the count as it is.
        if (spawnSingleObject) {
            if (spawnedEntity != null && !spawnedEntity.shouldRemove())
                return;
        }

        // isGlobal takes priority over spawnInBounds. When neither is set, the entity appears at
        // the spawner's own position.
        if (isGlobal) {
            //Get pos out of the view
            CameraController.copyViewTo(spawnBounds);

            // x lies a random multiple of 25, taken from randomIntBelow(32), past the view's right
            // edge, and y is 20 units beyond the view's top.
            pos.x = spawnBounds.getRight() + PlatformService.randomIntBelow(32) * 25;
            pos.y = spawnBounds.getTop() - 20f;

        } else if (spawnInBounds) {
            // Each range is the difference between the absolute values of the two edges: left 100
            // and right 300 give rangeX 200, so x = 100 + randomIntBelow(200).
            int rangeX = (int) Math.abs(Math.abs(left) - Math.abs(right));
            int rangeY = (int) Math.abs(Math.abs(bottom) - Math.abs(top));
            pos.x = left + PlatformService.randomIntBelow(rangeX);
            pos.y = top + PlatformService.randomIntBelow(rangeY);
        }

        if (spawnId == 47) {
            // The crawler is described with the chosen position, unit scale, white colour and
            // empty attributes. It is then added to the map's entity, gameObjects and enemies
            // lists and passed to EntityCreatorAlphaGuns2.
            EntityMapInfo info = new EntityMapInfo();
            Point point = new Point(pos.x, pos.y);
            float[] bounds = new float[3];
            float[] scale = new float[]{1,1,1};
            float[] color = new float[]{255,255,255,255};
            DictionaryKeyValue<String,String> attributes = new DictionaryKeyValue<String,String>();

            info.set("enemySmallBugBotCrawler",new float[]{point.x,point.y,pos.z} , bounds,scale,color,attributes);

            EnemySmallBugBotCrawler crawler = new EnemySmallBugBotCrawler(info);
            PolygonMap.getInstance().addEntity(crawler);
            PolygonMap.getInstance().gameObjects.add(crawler);
            PolygonMap.getInstance().enemies.add(crawler);
            EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(),crawler, info.name , attributes);

            // Recording the entity lets spawnSingleObject and spawnTick tell whether a spawn
            // happened, and lets _deallocateClass free it.
            spawnedEntity = crawler;

        }
    }

    @Override
    public boolean onCollision(GameObject collisionObject) {
        return false;
    }

    @Override
    public void animationEvent(int trackIndex, float type, String s) {
    }

    @Override
    public void animationStateComplete(int state) {
    }


    @Override
    public void _deallocateClass() {
        // The disposing flag stops the teardown from running twice if it is re-entered through
        // super._deallocateClass() or the spawned entity; it is cleared at the end so that a later
        // call can run again.
        if (disposing)
            return;

        disposing = true;
        if (spawnTimer != null) {
            spawnTimer.dispose();
        }
        spawnTimer = null;
        spawnIds = null;

        if (spawnedEntity != null) {
            // The last spawned entity is deallocated along with the spawner, whether or not it is
            // still alive in the map.
            spawnedEntity._deallocateClass();
        }
        spawnedEntity = null;

        if (spawnBounds != null) spawnBounds.dispose();
        spawnBounds = null;

        super._deallocateClass();

        disposing = false;
    }

    @Override
    public void deallocate() {

    }
}
