/*
 * Spawns a group of entities onto the map one at a time, at random intervals, and reports when the
 * group is done. assignEntitiesToWaves attaches entities to waves through their parentWave
 * attribute. startWave spawns the first entity, and each frame update waits on spawnTimer before
 * advanceSpawn moves on, in list order or by an index drawn from indexPool. Each spawn takes its
 * position from findSpawnPoint, which falls back from named points to the wave's own points, then
 * to the owning WaveManager's points, and last to the manager itself. aliveCount and limitCounter,
 * kept by external events, govern the spawn limit and whether checkWaveComplete removes or resets
 * the wave.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.EntityLifecycleListener;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.PathWay;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.enemies.planes.EnemyPlaneShootBomb;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;

public class Wave extends GameObject implements EntityLifecycleListener {
    /**
     * Shared by every wave and loaded once from the Wave CSV; it supplies a default for any
     * attribute the map info leaves out.
     */
    public static ConfigrationAttributes configAttributes;
    /**
     * Set only when the map info has limitSpawnedEnemies; updateSpawning checks spawnLimit only
     * while this is true.
     */
    public boolean hasSpawnLimit = false;
    public boolean isDeallocating = false;
    public WaveManager waveManager;
    public ArrayList entities;
    public ArrayList spawnPoints;
    /**
     * Minimum and maximum spawn gap in seconds, e.g. "1-3" becomes {"1","3"}, and each spawn then
     * waits a random time between 1 and 3 seconds.
     */
    public String[] intervalRange;
    public float waveDelay;

    public boolean isSequence;
    public boolean isLoop;

    /**
     * Index into entities of the entity being spawned: it steps by one in sequence mode and is
     * drawn from indexPool otherwise.
     */
    public int currentIndex;
    /**
     * Counts spawns starting from 1, because startWave increments it before the first spawn;
     * isAllSpawned compares it with the entity count.
     */
    public int spawnIndex;

    public int totalEntityCount;
    public int remainingCount;

    public Timer spawnTimer;
    public NumberPool indexPool;

    public boolean isActive;
    public Entity currentEntity;
    /**
     * Raised and lowered by events 606 and 607 in onExternalEvent; completion checks wait for it
     * to reach zero.
     */
    public int aliveCount;
    public boolean countAsSurvivalWave;
    public ArrayList waveEndSwitches;
    public int spawnLimit;
    /**
     * Follows the same events as aliveCount; updateSpawning holds the timer while it is at or
     * above spawnLimit.
     */
    public int limitCounter;
    public boolean useNonRepeatingSpawnPoints;
    public NumberPool<WaveManagerSpawnPoint> spawnPointPool;
    /**
     * At most one frame list, chosen at random once in setAttributes, so every spawn of this wave
     * that falls back to it gets the same choice.
     */
    public int[] strikeAnimation;
    public int[] animToSet;
    public int waveNumber;
    public Wave(EntityMapInfo mapInfo) {
        super(-1, mapInfo);
        // Config must be loaded before setAttributes, which falls back to its fields for any key
        // the map info lacks.
        loadConfigrationAttributes();
        setAttributes(mapInfo.attributes);
        entities = new ArrayList();
        spawnPoints = new ArrayList();
        registerForlifecycleListener(this);
    }



    /**
     * Releases the shared config so the next constructed wave reloads it; _initStatic only clears
     * the reference and does not release it.
     */
    public static void _deallocateStatic() {
        if (configAttributes != null)
            configAttributes.release();
        configAttributes = null;
    }

    public static void _initStatic() {
        configAttributes = null;
    }

    public static void loadConfigrationAttributes() {
        if (configAttributes != null)
            return;

        configAttributes = new ConfigrationAttributes("Configs/GameObjects/Wave.csv");
    }


    private String getAttribute(String attribute) {
        // The map info's own value wins, and the config CSV value for the same key is the
        // fallback.
        return entityMapInfo.attributes.getOrDefault(attribute, (String) configAttributes.attributes.get(attribute));
    }

    private void setAttributes(DictionaryKeyValue attributes) {
        intervalRange = Utility.splitString(attributes.containsKey("intervalBetweenTwoObjects") ? (String) attributes.get("intervalBetweenTwoObjects") : configAttributes.intervalBetweenTwoObjects, "-");

        isLoop = attributes.containsKey("isLoop") ? Boolean.parseBoolean((String) attributes.get("isLoop")) : configAttributes.isLoop;
        isSequence = attributes.containsKey("isSequence") ? Boolean.parseBoolean((String) attributes.get("isSequence")) : configAttributes.isSequence;
        // Only the presence of the key counts: a value of "false" still marks the wave as a
        // survival wave.
        countAsSurvivalWave = attributes.containsKey("countAsSurvivalWave");
        useNonRepeatingSpawnPoints = Boolean.parseBoolean(getAttribute("useNonRepeatingRandomSpawnPoints"));

        if (attributes.containsKey("limitSpawnedEnemies")) {
            hasSpawnLimit = true;
            spawnLimit = Integer.parseInt((String) attributes.get("limitSpawnedEnemies"));
        }

        String animIndices = (String) attributes.get("strikeAnimation");

        int[] indices = parseNullableIntArray(animIndices);

        int[] animAction = parseIntArray((String) attributes.get("animToSet"));

        if (indices != null) {
            // Picks one entry at random from the listed indices, e.g. "2,5,7" gives a one-element
            // array holding 2, 5 or 7.
            strikeAnimation = new int[1];
            strikeAnimation[0] = indices[PlatformService.randomIntBelow(indices.length)];
        }

        if (animAction != null) {
            animToSet = new int[1];
            animToSet[0] = animAction[PlatformService.randomIntBelow(animAction.length)];
        }
    }

    public final int[] parseIntArray(String value) {
        // Both null and an empty string yield null, so animToSet stays unset when the attribute is
        // blank.
        if (value == null || value.equals(""))
            return null;
        return Utility.parseIntList(value);
    }

    public final int[] parseNullableIntArray(String value) {
        // Only null yields null; an empty string is passed on to Utility.parseIntList.
        if (value == null)
            return null;
        return Utility.parseIntList(value);
    }

    public static String readWaveEntityAttributes(Entity entity) {
        // Returns the name of the parent wave and, as a side effect, stores the entity's
        // comma-separated spawn point names and applies its optional scale.
        String str = entity.entityMapInfo.attributes.get("parentWave");
        entity.spawnPointsFromWave = Utility.splitString(entity.entityMapInfo.attributes.get("spawnlocations"), ",");
        if (entity.entityMapInfo.attributes.get("scale") != null) {
            float scale = Float.parseFloat(entity.entityMapInfo.attributes.get("scale"));
            entity.setScale(scale);
        }
        return str;
    }

    public static void readOrderInWave(Entity entity) {
        // A missing order_in_wave defaults to 0, which sortEntitiesByOrder uses as an array slot.
        entity.order_in_wave = Integer.parseInt(entity.entityMapInfo.attributes.getOrDefault("order_in_wave", "0"));
    }

    public static void assignEntitiesToWaves(DictionaryKeyValue waveEntities) {
        Object[] keys = waveEntities.keys();
        for (int i = 0; i < keys.length; i++) {
            Entity entity = (Entity) waveEntities.get(keys[i]);

            String parentWaveName = readWaveEntityAttributes(entity);
            Wave wave = (Wave) PolygonMap.wavesByName.get(parentWaveName);
            // Entities whose parentWave names no known wave are skipped, and createdAllObjects is
            // not called for them.
            if (wave != null) {
                wave.addEntity(entity);
                readOrderInWave(entity);
                entity.createdAllObjects();
            }
        }
        
        // Sequence waves are sorted only after every entity has been added and had its order read,
        // since sorting needs the full list.
        Iterator<String> i = PolygonMap.wavesByName.keyIterator();
        while(i.moveNext()){
            if(((Wave) PolygonMap.wavesByName.get(i.getCurrent())).isSequence){
                ((Wave) PolygonMap.wavesByName.get(i.getCurrent())).sortEntitiesByOrder();
            }
        }
    }

    public final void resetWaveEndSwitches() {
        // Calls activate on each switch named in waveEndSwitch; onWaveComplete does this when the
        // wave finishes.
        if (waveEndSwitches != null) {
            Iterator<Switch_v2> i = waveEndSwitches.iterator();
            while (i.moveNext())
                i.getCurrent().activate();
        }
    }

    public void addSpawnPoint(WaveManagerSpawnPoint spawnPoint) {
        spawnPoints.add(spawnPoint);
        // The pool is rebuilt from the whole list on every add, so after three adds it holds all
        // three points.
        WaveManagerSpawnPoint[] points = new WaveManagerSpawnPoint[spawnPoints.count()];
        for (int i = 0; i < points.length; i++) {
            points[i] = (WaveManagerSpawnPoint) spawnPoints.get(i);
        }
        spawnPointPool = new NumberPool(points);
    }

    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    public boolean isAllSpawned() {
        return entities != null && (spawnIndex >= entities.count());
    }

    public final void setupSpawnedEntity(Entity entity, GameObject spawnPoint) {
        // For ID 432, frames and animations set on a spawn point of ID 379 take priority over the
        // wave's own; any other spawn point uses only the wave's values.
        if (entity.ID == 432) {
            EnemyCustomAnim friendMissile = (EnemyCustomAnim) entity;
            if (spawnPoint.ID == 379) {
                WaveManagerSpawnPoint spawn = (WaveManagerSpawnPoint) spawnPoint;

                if (spawn.strikeFrames != null) {
                    friendMissile.setStrikeAnims(spawn.strikeFrames);
                } else if (strikeAnimation != null) {
                    friendMissile.setStrikeAnims(strikeAnimation);
                }

                if (spawn.animIndices != null) {
                    friendMissile.playRandomStrikeAnim(spawn.animIndices);
                } else if (animToSet != null) {
                    friendMissile.playRandomStrikeAnim(animToSet);
                }

                if (spawn.forwardRotationToEnemy) {
                    friendMissile.rotation = spawn.rotation;
                }

                if (spawn.flipEnemy) {
                    friendMissile.setDefaultFacing(-1);
                }
            } else {
                if (strikeAnimation != null) {
                    friendMissile.setStrikeAnims(strikeAnimation);
                }

                if (animToSet != null) {
                    friendMissile.playRandomStrikeAnim(animToSet);
                }
            }
        }

        // An entity with ID 9992 is never added to the map list; instead the next entity spawns at
        // once without waiting for the timer, or the wave checks for completion when none remain.
        if (entity.ID == 9992) {
            if (remainingCount > 0) {
                spawnTimer.stop();
                advanceSpawn();
            }else if (remainingCount <= 0) {
                checkWaveComplete();
            }
        } else if (entity.ID == 44)
            spawnBombPlane();
        else
            EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), entity, entityMapInfo.name, entityMapInfo.attributes);
    }

    public final void createIndexPool() {
        // Fills the pool with 0..n-1, e.g. four entities give indices 0, 1, 2 and 3 for
        // non-sequence spawning.
        int length = entities.count();
        Integer[] indices = new Integer[length];
        for (int i = 0; i < indices.length; i++) {
            indices[i] = i;
        }
        indexPool = new NumberPool(indices);
    }

    public final void updateSpawning() {
        if (remainingCount > 0) {
            // With a spawn limit of 3, three live spawns stop the timer from updating until a
            // removal event lowers limitCounter.
            if (!hasSpawnLimit || limitCounter < spawnLimit) {
                if (spawnTimer != null && spawnTimer.update()) {
                    spawnTimer.stop();
                    advanceSpawn();
                }
            }
        } else if (remainingCount <= 0) {
            checkWaveComplete();
        }
    }

    public final void checkWaveComplete() {
        // A non-looping wave is removed once all entities are spawned and none are alive; a
        // looping one is reset instead.
        if ((isAllSpawned() && !waveManager.isLoop) && aliveCount <= 0) {
            setRemove(true);
            onWaveComplete();
        } else if ((isAllSpawned() && waveManager.isLoop) && aliveCount <= 0) {
            resetEntity();
            onWaveComplete();
        } else if ((isAllSpawned() && waveManager.isLoop) && waveManager.waves.count() == 1) {
            resetEntity();              // When current wave is the only wave in the stage which is looping.
            onWaveComplete();
        }
    }

    public final void checkSingleEntityWave() {
        // Used by update when the wave holds exactly one entity; a 9992 entity never triggers
        // completion here.
        if (((Entity) entities.get(0)).ID != 9992) {
            if (remainingCount <= 0) {
                if (!waveManager.isLoop && aliveCount <= 0) {
                    setRemove(true);
                    onWaveComplete();
                } else if (waveManager.isLoop && aliveCount <= 0) {
                    resetEntity();
                    onWaveComplete();
                }
                else if (waveManager.isLoop && waveManager.waves.count() == 1) {
                    resetEntity();              // When current wave is the only wave in the stage which is looping.
                    onWaveComplete();
                }
            }
        }
    }

    public final void spawnBombPlane() {
        // Works on currentEntity rather than a parameter; setupSpawnedEntity calls it with the
        // entity that was just spawned.
        EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), currentEntity, entityMapInfo.name, entityMapInfo.attributes);
        if (currentEntity.pathWay == null)
            ((EnemyPlaneShootBomb) currentEntity).setupFromMapInfo(entityMapInfo);
    }

    public final void onWaveComplete() {

        if (spawnTimer != null) {
            spawnTimer.stop();
        }
        if (countAsSurvivalWave) {
            PlayerProfile.incrementKills();
            // In endless mode the mode handles completion and the method returns early, so the
            // wave-end switches and the manager's wave timer are left as they are.
            if(!LevelInfo.currentMode.isEndlessMode){
                HUDManager.setWaveProgress(waveManager.waveTimer.getDurationSeconds());
            }else{
                LevelInfo.currentMode.onWaveCompleted();
                return;
            }
        }
        resetWaveEndSwitches();
        waveManager.resetWaveTimer();
    }

    public GameObject findSpawnPoint() {
        // Use the parent entity's game object if there is one
        Entity parentEntity = currentEntity.parent;
        if (parentEntity != null && parentEntity.gameObject!=null) {
            return parentEntity.gameObject;
        }
        // Collects candidate points across the named-point search; the wave-level search reuses
        // this same list.
        ArrayList activePoints = new ArrayList();

        //Individual SpawnPoint Selection
        String[] points = currentEntity.spawnPointsFromWave;
        for (int i = 0; i < points.length; i++) {
            // First try to find the point in the global dictionary
            WaveManagerSpawnPoint point = (WaveManagerSpawnPoint) PolygonMap.gameObjectsByName.get(points[i]);
            if (point != null) {
                if (point.activated) {
                    activePoints.add(point);
                }
            } else {
                // If not found in dictionary, try to find it in waveManager.spawnPoints
                String pointName = points[i];
                for (int j = 0; j < waveManager.spawnPoints.count(); j++) {
                    WaveManagerSpawnPoint wavePoint = (WaveManagerSpawnPoint) waveManager.spawnPoints.get(j);
                    if (wavePoint.activated && wavePoint.name.equalsIgnoreCase(pointName)) {
                        activePoints.add(wavePoint);
                    }
                }
                
                // Also look in this wave's own spawnPoints
                for (int j = 0; j < spawnPoints.count(); j++) {
                    WaveManagerSpawnPoint wavePoint = (WaveManagerSpawnPoint) spawnPoints.get(j);
                    if (wavePoint.activated && wavePoint.name.equalsIgnoreCase(pointName)) {
                        activePoints.add(wavePoint);
                    }
                }
            }
        }

        if (activePoints.count() > 0) {
            return (GameObject) activePoints.get(PlatformService.randomIntBelow(activePoints.count()));
        }
        //Global Wave SpawnPoint checking
        if (spawnPoints.count() > 0 && spawnPoints.get(0) != null) {
            // Non-repeating mode draws from spawnPointPool and ignores the activated flag.
            if (useNonRepeatingSpawnPoints) {
                return spawnPointPool.acquire();
            }else{
            for (int i = 0; i < spawnPoints.count(); i++) {
                if (((WaveManagerSpawnPoint) spawnPoints.get(i)).activated) {
                    activePoints.add((WaveManagerSpawnPoint) spawnPoints.get(i));
                }
            }
            if (activePoints.count() > 0)
                return (GameObject) activePoints.get(PlatformService.randomIntBelow(activePoints.count()));
            }

        }

        //Global Stage SpawnPoint checking
        if (waveManager.spawnPoints.count() > 0 && waveManager.spawnPoints.get(0) != null) {
            if (waveManager.useNonRepeatingSpawnPoints) {
                return (WaveManagerSpawnPoint) waveManager.spawnPointPool.acquire();
            }else{
            for (int i = 0; i < waveManager.spawnPoints.count(); i++) {
                if (((WaveManagerSpawnPoint) waveManager.spawnPoints.get(i)).activated) {
                    activePoints.add((WaveManagerSpawnPoint) waveManager.spawnPoints.get(i));
                }
            }
            return (GameObject) activePoints.get(PlatformService.randomIntBelow(activePoints.count()));
            }
        }
        // Used as the last fallback, so the entity spawns at the manager's own position.
        return waveManager;
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        // Reports itself as inside any rect while its manager is active.
        return waveManager.active;
    }

    public final void advanceSpawn() {
        currentIndex++;
        spawnIndex = spawnIndex + 1;
        // Example with three entities: after the second advance spawnIndex is 3 and remainingCount
        // is 0, so the next update checks for completion.
        remainingCount = totalEntityCount - spawnIndex;

        spawnNextEntity();
    }

    public final void spawnNextEntity() {
        if (isSequence && currentIndex < entities.count()) {
            currentEntity = (Entity) entities.get(currentIndex);
            // Scales HP by cycle and spawnCount percent, e.g. maxHP 100, cycle 2, spawnCount 10
            // gives 100 + 2 × 100 × 0.1 = 120.
            currentEntity.maxHP += waveManager.cycle * currentEntity.maxHP * (waveManager.spawnCount / 100.0F);
            if(LevelInfo.currentMode.isEndlessMode && currentEntity.isEnemy){
                currentEntity.resetHP(currentEntity.maxHP);
            }
            currentEntity.currentHP = currentEntity.maxHP;
            currentEntity.setRemove(false);
            currentEntity.parentWave = this;
            if(currentEntity.enemy != null){
                currentEntity.enemy.enemyNotNormalSpawn = true;
            }
            // Sends event 606, which onExternalEvent here handles as a spawn, before the entity is
            // placed.
            currentEntity.onExternalEvent(606, currentEntity);


            GameObject spawnPoint = findSpawnPoint();
            Point spawnPosition = spawnPoint.position;

            if (currentEntity.entityMapInfo.attributes.get("spawnWithParachute") != null) {
                // Spawn with parachute: place at the spawn point and create a parachute object
                currentEntity.position.set(spawnPosition);
                currentEntity.createParachuteObject();
                if (currentEntity.enemy != null) {
                    // A parachute spawn restarts the enemy's waveTimer at 10 seconds.
                    currentEntity.enemy.waveTimer.restart(10f);
                }
            } else {
                currentEntity.position.set(spawnPosition);
            }

            if(currentEntity.useSpawnPointDrawOrder){
                // Adds a small random offset to the spawn point's z, e.g. a draw of 50 gives z +
                // 0.05, so entities spawned from one point get slightly different draw orders.
                currentEntity.drawOrder = spawnPosition.z + (PlatformService.randomIntRange(10, 99) / 1000f);
            }

            if(currentEntity.useWaveSpawnPointScale){
                currentEntity.setScaleFromWaveSpawnPoint(spawnPoint.getScaleX());
            }

            if(currentEntity.enemy != null){
                currentEntity.enemy.faceTowardPlayerNow();

            }
            currentEntity.onExternalEvent(604, waveManager);
            if(currentEntity.pathWay!=null){
                PathWay.attachTo(currentEntity.pathWay, currentEntity);
            }
            // A new timer is made for every spawn, so each gap is drawn anew from intervalRange.
            float intervalInSec = PlatformService.randomFloatRange(Float.parseFloat(intervalRange[0]), Float.parseFloat(intervalRange[1]));
            spawnTimer = new Timer(intervalInSec);
            spawnTimer.play();

            // Runs last because it may spawn the next entity at once or add this one to the map
            // list.
            setupSpawnedEntity(currentEntity, spawnPoint);

        } else {
            // Non-sequence spawns take their index from indexPool instead of stepping
            // currentIndex.
            if (spawnIndex <= entities.count()) {
                currentIndex = (Integer) indexPool.acquire();
                currentEntity = (Entity) entities.get(currentIndex);
                float newHp = currentEntity.maxHP;
                newHp += waveManager.cycle * newHp * (waveManager.spawnCount / 100.0F);
                currentEntity.maxHP = newHp;
                currentEntity.currentHP = newHp;
                if(LevelInfo.currentMode.isEndlessMode && currentEntity.isEnemy) {
                    currentEntity.resetHP(newHp);
                }
                currentEntity.setRemove(false);
                currentEntity.parentWave = this;
                if(currentEntity.enemy != null){
                    currentEntity.enemy.enemyNotNormalSpawn = true;
                    currentEntity.enemy.faceTowardPlayerNow();
                }
                currentEntity.onExternalEvent(606, currentEntity);

                GameObject spawnPoint = findSpawnPoint();
                Point spawnPosition = spawnPoint.position;

                if (currentEntity.entityMapInfo.attributes.get("spawnWithParachute") != null) {
                    // Spawn with parachute: place at the spawn point and create a parachute object
                    currentEntity.position.set(spawnPosition);
                    currentEntity.createParachuteObject();
                    if (currentEntity.enemy != null) {
                        currentEntity.enemy.waveTimer.restart(10f);
                    }
                } else {
                    currentEntity.position.set(spawnPosition);
                }

                if(currentEntity.useSpawnPointDrawOrder){
                    // This branch divides by 100, so a draw of 50 adds 0.5 to z.
                    currentEntity.drawOrder = spawnPosition.z + (PlatformService.randomIntRange(10, 99) / 100f);
                }
                if(currentEntity.useWaveSpawnPointScale){
                    currentEntity.setScaleFromWaveSpawnPoint(spawnPoint.getScaleX());
                }

                currentEntity.onExternalEvent(604, waveManager);

                if(currentEntity.pathWay!=null){
                    PathWay.attachTo(currentEntity.pathWay, currentEntity);
                }
                float intervalInSec = PlatformService.randomFloatRange(Float.parseFloat(intervalRange[0]), Float.parseFloat(intervalRange[1]));
                spawnTimer = new Timer(intervalInSec);
                spawnTimer.play();

                setupSpawnedEntity(currentEntity, spawnPoint);
            }
        }
    }

    public void startWave() {
        if (countAsSurvivalWave)
            HUDManager.hideWaveInfo();
        // The entity count is fixed here, so entities added later are not counted for this run.
        totalEntityCount = entities.count();

        if (!isSequence) {
            createIndexPool();
        }
        // Counts the first spawn before it happens: with three entities, remainingCount starts at
        // 2.
        spawnIndex = spawnIndex + 1;
        remainingCount = totalEntityCount - (spawnIndex);

        isActive = true;
        // Hands this wave's delay to the manager's wave timer when the wave starts.
        waveManager.setWaveTimer(waveDelay);
        spawnNextEntity();
    }

    public void deactivate() {
        isActive = false;
    }

    public void activate() {
        isActive = true;
    }

    @Override
    public void onEntityCreated(Entity entity) {
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraPosition) {
        if (Debug.topLevelDebug && isActive) {
            // Shows aliveCount on the debug overlay while the wave is active.
            if (Debug.topLevelDebug)
                DebugScreenDisplay.addDebugValue(this, aliveCount);
        }
    }

    @Override
    public void resetEntity() {
        // Clears the spawn counters for a replay but leaves aliveCount and limitCounter as they
        // are, since live entities still report removal through events.
        totalEntityCount = 0;
        remainingCount = 0;
        currentIndex = 0;
        spawnIndex = 0;
        isActive = false;
        if (spawnTimer != null)
            spawnTimer.stop();
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void update() {
        if (isActive) {
            // A one-entity wave bypasses the spawn timer and only checks for completion.
            if (entities.count() == 1)
                checkSingleEntityWave();
            else
                updateSpawning();
        }
    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        return false;
    }

    @Override
    public void _deallocateClass() {
        // The flag makes a nested call during teardown return at once, e.g. if the manager's
        // deallocation reaches this wave again.
        if (isDeallocating)
            return;
        isDeallocating = true;

        if (waveManager != null)
            waveManager._deallocateClass();
        waveManager = null;

        if (spawnTimer != null)
            spawnTimer.dispose();

        if (spawnPoints != null) {
            for (int i = 0; i < spawnPoints.count(); i++)
                if (spawnPoints.get(i) != null)
                    ((WaveManagerSpawnPoint) spawnPoints.get(i))._deallocateClass();
            // Each spawn point and switch is deallocated before its list is cleared and dropped.
            spawnPoints.clear();
        }
        spawnPoints = null;
        spawnTimer = null;
        indexPool = null;

        if (waveEndSwitches != null) {
            for (int i = 0; i < waveEndSwitches.count(); i++) {
                if (waveEndSwitches.get(i) != null) {
                    ((Switch_v2) waveEndSwitches.get(i))._deallocateClass();
                }
            }
            waveEndSwitches.clear();
        }
        waveEndSwitches = null;
        super._deallocateClass();
        // Cleared after the super call, so the object could be deallocated again later.
        isDeallocating = false;
    }

    @Override
    public void animationStateComplete(int track) {
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {
    }

    @Override
    public void onAwake() {
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void onEvent(int eventId, com.taltavik.gamemanager.Entity sender, Object[] _eventData) {
    }

    @Override
    public boolean shouldUpdateObject(Rect viewRect) {
        // Always updated, regardless of the camera view
        isGlobalEntity = true;
        return true;
    }


    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // Switches are looked up by name only after all objects exist, since they may be created
        // after this wave.
        if (entityMapInfo.attributes.containsKey("waveEndSwitch")) {
            waveEndSwitches = new ArrayList();
            String[] splitted = Utility.splitString(entityMapInfo.attributes.get("waveEndSwitch"), ",");
            for (int i = 0; i < splitted.length; i++) {
                Switch_v2 sw = (Switch_v2) PolygonMap.gameObjectsByName.get(splitted[i]);
                waveEndSwitches.add(sw);
            }
        }
    }

    @Override
    public void onExternalEvent(int eventType, Entity sender) {
        super.onExternalEvent(eventType, sender);
        switch (eventType) {
            case 606: // an entity of this wave was spawned
                aliveCount++;
                limitCounter++;
                break;
            case 607: // an entity of this wave was removed
                aliveCount--;
                limitCounter--;
                break;
        }
    }

    @Override
    public void onEntityDestroyed(Entity entity) {
    }

    public void recreateEntities() {
        for (int i = 0; i < entities.count(); i++) {
            if (!Constants.isExcludedFromRecreation(((Entity) entities.get(i)).ID) && ((Entity) entities.get(i)).ID != 9992) {
                // Each entity is rebuilt from its stored map info in the same slot, so the order
                // set by sortEntitiesByOrder is kept.
                EntityMapInfo mapInfo = ((Entity) entities.get(i)).storedEntityMapInfo;
                entities.removeAt(i);

                Entity entity = waveManager.entityCreator.getGameObject(PolygonMap.getInstance(), mapInfo);
                entities.insert(i, entity);

                // Registers the new instance under its name, replacing the old one in the global
                // dictionary.
                PolygonMap.gameObjectsByName.put(entity.name, entity);

                ((Entity) entities.get(i)).createdAllObjects();

                readWaveEntityAttributes((Entity) entities.get(i));
                readOrderInWave(entity);
            }
        }

        // Paths are reattached once for the whole list after every entity has been replaced.
        PathWay.attachToEntities(PolygonMap.getInstance().pathWays, entities);
    }

    public final void sortEntitiesByOrder() {
        // Orders must be unique and within 0..n-1, e.g. orders 2, 0, 1 put the second entity
        // first.
        Entity[] ordered = new Entity[entities.count()];

        int i;
        for (i = 0; i < entities.count(); i++) {
            Entity entity = (Entity) entities.get(i);
            try {
                // A duplicate order throws a RuntimeException that the catch below does not
                // handle.
                if (ordered[entity.order_in_wave] != null) {
                    throw new RuntimeException("Order In Wave slot is not empty: " + entity + ", " + name + ", order:" + entity.order_in_wave);
                }
                ordered[entity.order_in_wave] = entity;
            } catch (ArrayIndexOutOfBoundsException e) {
                // An order outside the array, negative or too large, is reported and the entity is
                // left out, so its slot stays null.
                GameError.showError(name + ": invalid order_in_wave: " + entity.order_in_wave);
            }
        }

        // The list is rebuilt from the slot array, so any null slots are added as null entries.
        entities.clear();
        for (i = 0; i < ordered.length; i++) {
            Entity entity = ordered[i];
            entities.add(entity);
        }
    }
}
