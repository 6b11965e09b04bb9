/*
 * Spawns type-1 SniperMarkers on a timer while switched on, and adds each one to the PolygonMap
 * through EntityCreatorAlphaGuns2. Each delay is drawn from a NumberPool built from the
 * comma-separated timeInterval attribute. The count comes from the "count" attribute or the
 * config; once remainingCount reaches zero, the creator flags itself for removal. The constructor
 * order matters: loadConfig fills the intervals, and initialize then builds the pool and the timer
 * from them.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;

public class SniperMarkerCreator extends GameObject {

    /**
     * A separate static from SniperMarker.missileConfig, although it is read from the same CSV
     * path; each class loads and releases its own copy.
     */
    public static ConfigrationAttributes missileConfig;
    public int remainingCount;
    /**
     * Boxed because NumberPool is generic over Float.
     */
    public Float intervals[];
    public float currentInterval;
    public boolean active;
    public Timer spawnTimer;
    public NumberPool<Float> intervalPool;
    public boolean deallocating = false;



    public SniperMarkerCreator(EntityMapInfo entityMapInfo) {
        super(336, entityMapInfo);
        loadConfig();
        initialize();
        computeBounds(entityMapInfo);
    }

    /**
     * The bounds array holds offsets from position in the order left, top, right, bottom.
     */
    private void computeBounds(EntityMapInfo entityMapInfo) {
        left = position.x + entityMapInfo.bounds[0];
        right = position.x + entityMapInfo.bounds[2];
        top = position.y + entityMapInfo.bounds[1];
        bottom = position.y + entityMapInfo.bounds[3];
    }

    public static void _deallocateStatic() {
        if (missileConfig != null) {
            missileConfig.release();
        }
        missileConfig = null;
    }

    public static void _initStatic() {
        missileConfig = null;
    }
    @Override
    public void animationEvent(int i, float v, String s) {

    }

    @Override
    public void animationStateComplete(int i) {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void delayedUpdate() {

    }

    /**
     * Needs the intervals array from loadConfig; the first interval acquired sets the first delay.
     */
    public void initialize() {
        intervalPool = new NumberPool<>(intervals);
        currentInterval = intervalPool.acquire();
        spawnTimer = new Timer(currentInterval);
        spawnTimer.play();
    }

    @Override
    public boolean onCollision(GameObject collidedObject) {
        return false;
    }

    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String value, float timeStep) {
        if(value.equals("activate")) {
            active = timeStep == 1;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void update() {
        if(!active) return;
        // For example, a count of 3 spawns three markers, and the next active update flags the
        // creator for removal.
        if(remainingCount == 0) setRemove(true);
        if(spawnTimer.update()){
            // Each spawn draws a fresh interval and restarts the timer with it, so the delays vary
            // between shots.
            currentInterval = intervalPool.acquire();
            spawnTimer.play();
            spawnTimer.restart(currentInterval);
            spawnMarker();
        }
    }

    public final void spawnMarker() {
        // The marker reuses this creator's entityMapInfo, so its HP, damage and ranges come from
        // the creator's map attributes.
        SniperMarker sniperMarker = new SniperMarker(1, entityMapInfo);
        EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), sniperMarker, sniperMarker.entityMapInfo.name, sniperMarker.entityMapInfo.attributes);
        remainingCount--;
    }

    public void loadConfig() {
        if(missileConfig == null){
            missileConfig = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/SniperMarkerMissile.csv");
        }
        // count is parsed as an integer.
        remainingCount = entityMapInfo.attributes.containsKey("count") ? Integer.parseInt(entityMapInfo.attributes.get("count")) : missileConfig.count;
        // Float.parseFloat accepts the f suffix, so the default yields the delays 1.0, 2.5 and
        // 0.5.
        String[] strings = Utility.splitString(entityMapInfo.attributes.getOrDefault("timeInterval", "1f,2.5f,0.5f"), ",");
        intervals = new Float[strings.length];
        for(int i=0; i<intervals.length; i++) intervals[i] = Float.parseFloat(strings[i]);
    }

    /**
     * Clears the pool and the intervals and disposes the timer before the super teardown, with the
     * flag guarding against re-entry.
     */
    @Override
    public void _deallocateClass() {
        if(deallocating) return;
        deallocating = true;
        intervalPool = null;
        intervals = null;
        if(spawnTimer!=null)spawnTimer.dispose();
        spawnTimer = null;
        super._deallocateClass();
        deallocating = false;
    }
}
