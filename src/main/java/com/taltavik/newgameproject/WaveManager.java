/*
 * Runs a level's enemy waves. The static linkWaves and linkSpawnPoints methods attach Wave and
 * WaveManagerSpawnPoint objects to the manager named by their belongsTo attribute, and a switch
 * event with param "activation" then starts play. Starting sorts the waves by waveNumber and
 * spawns the first one. After that, each time waveTimer elapses in update, waveIndex and
 * sequenceIndex advance, updateWaveProgress decides whether the run ended or looped, and
 * spawnCurrentWave starts the next wave. Sequence mode walks the sorted list by sequenceIndex; the
 * other mode draws indices from wavePool, and waveIndex only counts how many waves have run.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.EntityLifecycleListener;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.hud.HUDWaveInfo;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class WaveManager extends GameObject implements EntityLifecycleListener {

    /**
     * Shared by every instance; loadConfig loads it once and _deallocateStatic releases it.
     */
    public static ConfigrationAttributes config;
    public ArrayList waves;
    public ArrayList spawnPoints;
    public Timer waveTimer;
    public NumberPool spawnPointPool;
    public NumberPool wavePool;
    public Wave currentWave;
    /**
     * Lower and upper gap between waves, split from a string such as "3-6".
     */
    public String[] intervalRange;
    public boolean isLoop;
    public boolean active;
    public boolean isActivatedFromWaveSwitch;
    public boolean isSequence;
    public Entity switchEntity;
    public boolean deallocating = false;
    public boolean started;
    public int startWaveAt;
    public int waveIndex;
    /**
     * Pass count starting at 1; only the first pass registers waves with the map.
     */
    public int cycle;
    public EntityCreatorAlphaGuns2 entityCreator;
    public boolean useNonRepeatingSpawnPoints;
    public int sequenceIndex;
    public int spawnCount = 0;

    public WaveManager(EntityMapInfo entityMapInfo) {
        super(99998, entityMapInfo);
        loadConfig();
        readProperties(entityMapInfo.attributes);
        waves = new ArrayList();
        spawnPoints = new ArrayList();
        // The first gap uses the lower bound, so "3-6" gives a 3-second timer.
        waveTimer = new Timer(Float.parseFloat(intervalRange[0]));
        cycle = 1;

        entityCreator = new EntityCreatorAlphaGuns2();
        // the HUD's wave counter, which the level's survival waves start
        HUDManager.waveInfo = new HUDWaveInfo();

        // Lets a sequence start part way through the list: startWaveAt 3 sets both indexes to 2,
        // the third wave after sorting. Non-sequence mode ignores the setting.
        if (startWaveAt > 1 && isSequence) {
            sequenceIndex = startWaveAt - 1;
            waveIndex = startWaveAt - 1;
        }

    }

    private void activate() {
        active = true;
        startWaves();
    }

    /**
     * Fills a pool with the indices 0 to count-1 of waves. spawnCurrentWave acquires from it in
     * non-sequence mode, so it must be built after sortWaves and after every wave is linked.
     */
    private void createWavePool() {
        int count = waves.count();
        Integer[] idxPoints = new Integer[count];
        for (int i = 0; i < count; i++) {
            idxPoints [i] = i;
        }
        wavePool = new NumberPool(idxPoints);
    }

    public static void loadConfig() {
        // Returning early means the CSV is parsed only once across instances, until
        // _deallocateStatic or _initStatic clears it.
        if (config != null) {
            return;
        }
        config = new ConfigrationAttributes("Configs/GameObjects/WaveManager.csv");
    }

    private void readProperties(DictionaryKeyValue eInfo) {
        // Each map attribute overrides the config default; for example, an attribute of "2-4"
        // replaces the config interval.
        String intervalBetween = eInfo.containsKey("intervalBetweenTwoWaves") ? (String) eInfo.get("intervalBetweenTwoWaves") : config.intervalBetweenTwoWaves;
        this.intervalRange = Utility.splitString(intervalBetween, "-");

        this.isLoop = eInfo.containsKey("isLoop") ? Boolean.parseBoolean((String) eInfo.get("isLoop")) : config.isLoop;
        this.isSequence = eInfo.containsKey("isSequence") ? Boolean.parseBoolean((String) eInfo.get("isSequence")) : config.isSequence;
        // The attribute key is spelled isActivatedFormWaveSwitch, and the fallback is
        // config.isCustomized rather than a field of the same name.
        this.isActivatedFromWaveSwitch = eInfo.containsKey("isActivatedFormWaveSwitch") ? Boolean.parseBoolean((String) eInfo.get("isActivatedFormWaveSwitch")) : config.isCustomized;
        // Defaults to 1, the first wave.
        this.startWaveAt = Integer.parseInt((String)eInfo.getOrDefault("startWaveAt","1"));

        useNonRepeatingSpawnPoints = Boolean.parseBoolean(readStringProperty("useNonRepeatingRandomSpawnPoints"));
    }

    private String readStringProperty(String key) {
        // Uses the map attribute first, then config.attributes under the same key.
        return entityMapInfo.attributes.getOrDefault(key, (String) config.attributes.get(key));
    }

    public static void linkWaves(DictionaryKeyValue waves) {
        Object allKeys[] = waves.keys();
        for (int i = 0; i < allKeys.length; i++) {
            Wave childWave = ((Wave) waves.get(allKeys[i]));
            // The parent is looked up by the wave's belongsTo name among the map decorations.
            WaveManager parentSpawnPoint = (WaveManager) PolygonMap.decorationsByName.get(childWave.entityMapInfo.attributes.get("belongsTo"));

            // Delay and number are parsed before the parent check, so a wave without a parent
            // still gets them.
            if (childWave.entityMapInfo.attributes.get("delayForNextWave") != null) {
                childWave.waveDelay = Float.parseFloat(childWave.entityMapInfo.attributes.get("delayForNextWave"));
            }
            if (childWave.entityMapInfo.attributes.get("waveNumber") != null) {
                // sortWavesByNumber orders waves by this value.
                childWave.waveNumber = Integer.parseInt(childWave.entityMapInfo.attributes.get("waveNumber"));
            }

            // A wave whose belongsTo names no WaveManager is left unlinked.
            if (parentSpawnPoint == null) {
                continue;
            }
            parentSpawnPoint.addWave((Wave) waves.get(allKeys[i]), parentSpawnPoint);
        }
    }

    public static void _deallocateStatic() {
        if (config != null) {
            config.release();
        }
        config = null;
    }

    public static void _initStatic() {
        config = null;
    }


    public static void linkSpawnPoints(DictionaryKeyValue spawnPoints) {
        Object allKeys[] = spawnPoints.keys();
        for (int i = 0; i < allKeys.length; i++) {
            WaveManagerSpawnPoint childSpawnPoint = ((WaveManagerSpawnPoint) spawnPoints.get(allKeys[i]));
            // belongsTo may list several comma-separated names, so one point can serve several
            // managers and waves; names that resolve to other types are ignored.
            String[] belongsTo = Utility.splitString(childSpawnPoint.entityMapInfo.attributes.get("belongsTo"), ",");
            for (int j = 0; j < belongsTo.length; j++) {
                Entity parentSpawnPoint = (Entity) PolygonMap.decorationsByName.get(belongsTo[j]);
                if (parentSpawnPoint instanceof WaveManager) {
                    ((WaveManager) parentSpawnPoint).addSpawnPoint(childSpawnPoint);
                } else if (parentSpawnPoint instanceof Wave) {
                    ((Wave) parentSpawnPoint).addSpawnPoint(childSpawnPoint);
                }
            }
        }
    }

    public void addSpawnPoint(WaveManagerSpawnPoint sp) {
        spawnPoints.add(sp);

        // The pool is rebuilt from the whole list on every add, so it always holds every linked
        // point, but any state of the previous pool is dropped.
        int count = spawnPoints.count();
        WaveManagerSpawnPoint[] idxPoints = new WaveManagerSpawnPoint[count];
        for (int i = 0; i < count; i++) {
            idxPoints [i] = (WaveManagerSpawnPoint) spawnPoints.get(i);
        }
        spawnPointPool = new NumberPool(idxPoints);
    }

    public void addWave(Wave sp, WaveManager manager) {
            // The back-reference lets the wave reach its manager.
            sp.waveManager = manager;
            waves.add(sp);
    }

    /**
     * Runs after update advances the indexes. It returns true when it handled the end of the list
     * itself, so update must not spawn again.
     */
    public boolean updateWaveProgress() {

        boolean isRecreate = false;
        if (!isLoop && waveIndex >= waves.count()) {
            // A one-shot run removes the manager through deactivate. A switch-driven run instead
            // rebuilds its waves, rewinds and goes idle, so a later activation can replay it.
            if (!isActivatedFromWaveSwitch) {
                deactivate();
            } else {
                for (int i1 = 0; i1 < waves.count(); i1++) {
                    ((Wave) waves.get(i1)).recreateEntities();
                }
                waveIndex = 0;
                sequenceIndex = 0;
                active = false;
            }

            isRecreate = true;

        } else if (waveIndex >= waves.count()) {
            // Looping: bump cycle, rewind both indexes, rebuild the waves' entities and spawn the
            // first wave at once.
            cycle++;
            waveIndex = 0;
            sequenceIndex = 0;
            for (int i1 = 0; i1 < waves.count(); i1++) {
                ((Wave) waves.get(i1)).recreateEntities();
            }
            spawnCurrentWave();
            isRecreate = true;
        }

        return isRecreate;
    }

    public final void spawnCurrentWave() {

        // Sequence mode picks the wave by sequenceIndex. Otherwise waveIndex only bounds how many
        // pool draws happen, and the wave itself comes from wavePool.
        if (isSequence && sequenceIndex < waves.count()) {
            Wave wave = (Wave) waves.get(sequenceIndex);
            // Registers the wave with the map only once; later cycles reuse it after
            // recreateEntities.
            if (cycle == 1) {
                EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), wave, entityMapInfo.name, entityMapInfo.attributes);
            }
            // reset and setRemove(false) revive a wave that an earlier cycle finished.
            wave.reset();
            wave.setRemove(false);
            currentWave = wave;
            wave.startWave();
        } else if (waveIndex < waves.count()) {
            int index = (Integer) wavePool.acquire();
            Wave wave = (Wave) waves.get(index);
            if (cycle == 1) {
                EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), wave, entityMapInfo.name, entityMapInfo.attributes);
            }
            wave.reset();
            wave.setRemove(false);
            currentWave = wave;
            wave.startWave();
        }
    }

    public void setWaveTimer(float duration) {
        waveTimer = createWaveTimer(duration);
    }

    /**
     * Releases what lockScreenAndPlayer set, sends event 604 to the owning switch if one is found,
     * then removes the manager.
     */
    public void deactivate() {
        ViewGameplay.player.unlockControls();
        CameraController.cancelReset();
        findSwitch();
        if (switchEntity != null) {
            switchEntity.onExternalEvent(604, this);
        }
        setRemove(true);
    }

    public void findSwitch() {
        // The switch is the entity named by this manager's own belongsTo.
        String switchID = entityMapInfo.attributes.get("belongsTo");
        switchEntity = (Entity) PolygonMap.decorationsByName.get(switchID);
        if (switchEntity == null) {
            Debug.logInfo("ERORR :Exist Switch Not Found!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! " + switchID);
        }
    }

    //==========COMMON=========//
    @Override
    public void update() {
        // A paused or not-yet-activated manager does nothing.
        if (!active) {
            return;
        }
        // Stopping first keeps the timer from firing again until it is replayed through
        // resetWaveTimer or replaced.
        if (waveTimer.update()) {
            waveTimer.stop();
            // Both indexes advance together, so either mode sees the next slot.
            sequenceIndex++;
            waveIndex++;
            boolean recreated = updateWaveProgress();
            if (!recreated) {
                spawnCurrentWave();
            }
        }

    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int track) {

    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        // Reports the bounds as inside only while active.
        return active;
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void onAwake() {

    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        return false;
    }

    @Override
    public void onEntityCreated(Entity entity) {

    }

    @Override
    public void onEntityDestroyed(Entity entity) {}

    @Override
    public void onEvent(int event, Entity sourceEntity, Object[] data) {

    }

    @Override
    public void onSwitchEvent(Switch_v2 sw, String param, float value) {
        // The params are checked separately, not as else-if, so each call acts on whichever names
        // match.
        if (param.equalsIgnoreCase("activation")) {
            if (value == 1.0f && !active) {
                activate();
            } else if (value == 0.0f && active) {
                deactivate();
            }
        }

        // Pausing stops update. A wave is deactivated only if one is playing, meaning the
        // between-wave timer is not running.
        if (param.equalsIgnoreCase("pause") && value == 1.0f) {
            active = false;

            if(currentWave == null || waveTimer.isRunning()) {
                return;
            }

            currentWave.deactivate();
        }

        if (param.equalsIgnoreCase("resume") && value == 1.0f) {
            // A resume before any start acts as activation; after that it mirrors pause.
            if (!started) {
                activate();
            } else {
                active = true;
                if(currentWave == null || waveTimer.isRunning()) {
                    return;
                }
                currentWave.activate();
            }
        }

        // A value of 1 locks the camera and player controls, and 0 releases them; deactivate also
        // releases them.
        if (param.equalsIgnoreCase("lockScreenAndPlayer")) {
            if (value == 1.0f) {
                CameraController.requestReset();
                ViewGameplay.player.lockControls();
            } else if (value == 0.0f) {
                CameraController.cancelReset();
                ViewGameplay.player.unlockControls();
            }
        }

        if (param.equalsIgnoreCase("scale")) {
            setScale(value);
        }
        if (param.equalsIgnoreCase("rotation")) {
            rotation = value;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void setRemove(boolean remove) {
        super.setRemove(remove);
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        // Marks the manager global and always updates it, whatever the camera rect.
        isGlobalEntity = true;
        return true;
    }

    public void resetWaveTimer() {
        // Starts counting the gap before the next wave.
        waveTimer.play();
    }

    /**
     * Sorting comes first so that both sequence indexes and pool indices follow waveNumber order.
     */
    public final void startWaves() {
        sortWaves();
        if (!isSequence) {
            createWavePool();
        }
        spawnCurrentWave();
        started = true;
    }

    public final void sortWaves() {
        sortWavesByNumber(waves);
    }

    @Override
    public void _deallocateClass() {
        // Guards against re-entry if a wave or spawn point deallocates back into this manager.
        if(deallocating) {
            return;
        }
        deallocating = true;
        if (waves != null) {
            for (int i = 0; i < waves.count(); i++) {
                if (waves.get(i) != null) {
                    ((Wave) waves.get(i))._deallocateClass();
                }
            }
            waves.clear();
        }
        waves = null;
        if (spawnPoints != null) {
            for (int i = 0; i < spawnPoints.count(); i++) {
                if (spawnPoints.get(i) != null) {
                    ((WaveManagerSpawnPoint) spawnPoints.get(i))._deallocateClass();
                }
            }
            spawnPoints.clear();
        }
        spawnPoints = null;
        entityCreator = null;
        wavePool = null;
        if (currentWave != null) {
            currentWave._deallocateClass();
        }
        currentWave = null;
        super._deallocateClass();
        deallocating = false;
    }

    public Timer createWaveTimer(float duration) {
        // A duration of -1 means a random gap within intervalRange, which then needs two parts;
        // "3-6" gives a value between 3 and 6.
        if (duration == -1) {
            return new Timer(PlatformService.randomFloatRange(Float.parseFloat(intervalRange[0]), Float.parseFloat(intervalRange[1])));
        }
        return new Timer(duration);
    }

    /**
     * Bubble sort by ascending waveNumber. Only adjacent out-of-order pairs swap, so waves with
     * equal numbers keep their relative order.
     */
    public static void sortWavesByNumber(ArrayList waveList) {
        int i, j;
        Wave temp;
        int swap = 0;
        int arrayCount = waveList.count();

        for (i = 0; i < arrayCount; i++) {
            // Pass i leaves the i largest numbers settled at the end, so the inner loop stops
            // short of them.
            for (j = 1; j < (arrayCount - i); j++) {
                swap = ((Wave) waveList.get(j - 1)).waveNumber > ((Wave) waveList.get(j)).waveNumber ? 1 : 0;
                if (swap == 1) {
                    temp = (Wave) waveList.get(j - 1);
                    Wave temp2 = (Wave) waveList.get(j);

                    // The swap uses remove and insert. With [A,B] at j-1 and j, the first pair of
                    // calls gives [B,B], and the second pair overwrites position j with A, giving
                    // [B,A].
                    waveList.removeAt(j - 1);
                    waveList.insert(j - 1, temp2);

                    waveList.removeAt(j);
                    waveList.insert(j, temp);

                }
            }

        }
    }

}
