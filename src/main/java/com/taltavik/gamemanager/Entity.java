/*
 * Defines the abstract base for actors placed from map data, holding position, bounds, scale,
 * health, a parent/child tree, path settings and camera-relative volume, and turning Spine
 * animation events into VFX, switch activations and bullet-spawner shots. The lifecycle runs
 * through create, then createdAllObjects once every map object exists so attribute names can be
 * resolved through PolygonMap.decorationsByName, then updateEntity and paintEntity each frame, and
 * finally destroy and _deallocateClass. Spawner events are shifted earlier by
 * setUpSpawnerEventTimes, so activateSpawnerForEvent picks and queues a spawner ahead of time and
 * handleBulletSpawnerEvent fires it when the real Spine event arrives. While a cinematic timeline
 * manager is current, cinematicUpdateEntity replaces the normal update.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.cinematic.CinematicEventListener;
import com.taltavik.gamemanager.cinematic.EntityTimeLineManager;
import com.taltavik.gamemanager.cinematic.timeLine.AudioCinematicTimeline;
import com.taltavik.gamemanager.cinematic.timeLine.CinematicTimeLine;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.CustomBulletMarker;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.FireVFX;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.HealthBar;
import com.taltavik.newgameproject.Parachute;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.Trail;
import com.taltavik.newgameproject.TrailJsonData;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineEventData;
import com.taltavik.platform.SpineSkeleton;

/**
 * An entity is basic entity in the game.You can think of it as having a basic
 * behavior of actors. It can have gameObject to represent its collision and
 * animation stuff.
 */
public abstract class Entity implements AnimationEventListener, CinematicEventListener {
    /**
     * Counter shared by every Entity; assignUID hands out its current value and then increments
     * it, so the first entity created gets UID 0.
     */
    private static int nextUID;
    public static final int CINEMATIC_UPDATE_TYPE_ANIMATION_AND_COLLISION = 0;
    public static final int CINEMATIC_UPDATE_TYPE_PHYSICS_WITH_CINEMATIC = 1;
    /**
     * World-space bounds. Nothing in this class assigns them; the parallax getters, the volume
     * falloff, drawBounds and entityPaintDebug read them.
     */
    public float left;
    public float top;
    public float right;
    public float bottom;
    /**
     * Store the id of this entity
     */
    public int ID;
    public int UID;
    /**
     * This initializer runs before any constructor body, so UID is already set when the map-info
     * constructor calls initDrawOrder, which folds UID into drawOrder.
     */
    public Integer UIDInteger = UID = assignUID();
    /**
     * Store the type of this entity
     */
    public int type;
    public boolean isPlatform;
    public boolean isEnemy;
    public boolean isBullet;
    public Enemy enemy;
    public boolean isDrone;
    public Bullet bullet;
    public boolean killBulletsOnDie;
    /**
     * Cinematic update type 0 advances this object's animation and collision bounds directly;
     * createParachuteObject sets it to null on the parachute it builds.
     */
    public GameObject gameObject;
    /**
     * Store the position of the entity
     */
    public Point position = new Point();
    public Point velocity = new Point();
    public float movementSpeed;
    /**
     * Set by initDrawOrder to the map z value with the UID as its decimal part; spawned VFX and
     * bullet markers are ordered relative to it.
     */
    public float drawOrder;
    public float rotation = 0;
    public Point setUpScale = new Point();
    public Point setUpRotation = new Point();
    public Color tintColor;
    public float currentHP;
    public float maxHP;
    public float damage;
    public float damageTakenMultiplier = 1;
    /**
     * If the entity has any animation then is stored here.
     */
    public Animation animation;
    public ArrayList<String> childrenName;
    public ArrayList<Entity> childrenList;
    /**
     * If any entity is linked as a parent for this entity then it is stored in
     * this variable.
     */
    public Entity parent, tutsEntitiesToDraw[];
    public Bone parentBone, targetBoneChaserBullet, hpBarBone;
    public String parentNameFromMap;
    /**
     * Stores the edges on which this entity should move.
     */
    public PathWay pathWay;
    /**
     * Used to determine the behavior of entity on reaching any edge.
     */
    public int pathType = 0;
    /**
     * Doesn't move from one edge to other . Stays only on a single edge.
     */
    public boolean stopOnEdge;
    public ArrayList<EntityLifecycleListener> listenerList = new ArrayList<>();
    public int[] cellID;
    public boolean isAdditiveAnim;
    public boolean isClickable;
    public boolean isDisabled;
    public boolean hide;
    public boolean hideUpdateAndPaint;
    public boolean isGlobalEntity;
    public boolean isSelected;
    public boolean isCinematicPlaying;
    /**
     * Keyed by cinematic UID: addCinematicData stores under a key and onCinematicStarted looks up
     * with cinematic.getUID(), so both must use the same number.
     */
    public DictionaryKeyValue<Integer, EntityTimeLineManager> entityTimeLineManagerCollection = new DictionaryKeyValue<>();
    public EntityTimeLineManager currentEntityTimeLineManager;
    public boolean targetable;
    public boolean doesEnvironmentalDamage;
    public boolean doesShockDamage;
    public boolean canBeAddedToEnemyBulletList;
    public int order_in_wave;
    public float volume = 1;
    public float maxVolume = 1;
    public boolean isInsideSoundRect;
    public int randomlyPickedSoundIndex = -1;
    public DictionaryKeyValue<Integer, Long> soundIDInstanceTable = new DictionaryKeyValue<>();
    public DictionaryKeyValue<Integer, Long> ALLsoundIDInstanceTable = new DictionaryKeyValue<>();
    public CollisionPoly sideCollisionPoly;
    public CollisionPoly belowCollisionPoly;
    public CollisionPoly aboveCollisionPoly;
    public float prevKeyFrameVolume = 1;
    public float xpMultiplier = 1;
    public boolean enemyNotNormalSpawn;
    public Wave parentWave;
    public boolean lastFrameUpdated;
    public boolean isInDecoList;
    /**
     * Bonus added to secondarySpawnerProbability after each roll that picked the primary spawner;
     * reset to 0 when the secondary spawner is picked, and capped at spawnerProbabilityMax.
     */
    private float probabilityToAdd;
    public boolean stopMovingBullets;
    public String[] spawnPointsFromWave;
    public float oldX;
    public float oldY;
    public float oldRotation;
    /**
     * Re-entry guard for _deallocateClass, whose walk over parent and children can reach this
     * entity again.
     */
    boolean blockDeallocation = false;
    /**
     * -1 means no cinematic-specific update; otherwise one of the two CINEMATIC_UPDATE_TYPE
     * constants, chosen by setCinematicUpdateType.
     */
    private int cinematicUpdateType = -1;
    private boolean remove;
    private float scaleX = 1, scaleY = 1, scaleZ = 1;
    private HealthBar healthBar;
    private boolean healthBarOnLeftSide;
    /**
     * updateEntity calls delayedUpdate once every this many frames; set through
     * callDelayedUpdateEvery.
     */
    private int delayedUpdateFactor = 1;
    /**
     * -999 is the sentinel activateSpawnerForEvent reads as not set on a spawner;
     * setUpBulletSpawners replaces it with the parsed attribute, defaulting to 0.5.
     */
    public float secondarySpawnerProbability = -999.0f;
    private float spawnerProbabilityMax;
    private float spawnerProbabilityIncrement;
    public boolean shouldSnapOnEdgeVertex;
    public boolean isOnGround;
    /**
     * These three tables track VFX spawned from Spine events and are kept in step: key
     * "vfxPath/boneName" to effect, effect UID to effect, and effect back to key. The VFX
     * completion callbacks use the UID to find the key and drop all three entries.
     */
    private DictionaryKeyValue<String, Entity> vfxFromSpineEventsTable = new DictionaryKeyValue<>();
    private DictionaryKeyValue<Integer, Entity> vfxIDTable = new DictionaryKeyValue<>();
    private DictionaryKeyValue<Entity, String> reverseTableVfxFromSpineEvents = new DictionaryKeyValue<>();
    public int updateCounter;
    /**
     * One-based indices into a spawner array, parsed from the spawnerSequence attribute; when
     * present they replace random spawner selection.
     */
    private int[] spawnerSequenceIndices;
    public boolean useSpawnPointDrawOrder = true;
    private int currentSpawnerSequenceIndex;
    public DictionaryKeyValue<String, Switch_v2> switchesToActivateOnAnimEvent = new DictionaryKeyValue<>();
    public DictionaryKeyValue<String, BulletSpawner[]> bulletSpawnersToActivateOnAnimEvent = new DictionaryKeyValue<>();
    /**
     * Defaults to 1; setDeltaTime is an empty hook here, so only subclasses that override it
     * change this value.
     */
    public float deltaTime = 1f;
    private boolean createVFXFromSpine = true;
    public EntityMapInfo entityMapInfo;
    public EntityMapInfo storedEntityMapInfo;
    private boolean useVolumeScaling = true;
    /**
     * Parallel pending lists: entry i of the spawner list fires on the next bulletSpawnerEvent
     * from the track index in entry i of the UID list. Both lists must grow and shrink together.
     */
    private ArrayList<BulletSpawner> spawnersToActivateOnNextEvent = new ArrayList<>();
    private ArrayList<Integer> spawnersToActivateOnNexEventUID = new ArrayList<>();
    public boolean isAcidBody;
    public String name;
    public boolean isGUIEntity;
    public boolean useWaveSpawnPointScale;
    public boolean shouldRemove() {
        return remove;
    }
    public float getScaleZ() {
        return scaleZ;
    }
    public float getScaleY() {
        return scaleY;
    }
    public float getScaleX() {
        return scaleX;
    }
    public int getUID() {
        return UID;
    }
    /**
     * These four getters return the raw bounds; the volume falloff calls them instead of the
     * fields so a subclass can return parallax-shifted bounds.
     */
    public float getTopWithParallax() {
        return top;
    }
    public float getBottomWithParallax() {
        return bottom;
    }
    public float getRightWithParallax() {
        return right;
    }
    public float getLeftWithParallax() {
        return left;
    }
    public float getDelayedUpdateFactor() {
        return delayedUpdateFactor;
    }
    /**
     * A showHPBar attribute supplies the bar type passed to HealthBar; without it, an entity with
     * an hpBarBone gets a "small" bar, and otherwise the result is null.
     */
    public HealthBar getHealthBar(EntityMapInfo entityMapInfo) {
        HealthBar hp_bar = null;

        if (entityMapInfo.attributes.containsKey("showHPBar")) {
            hp_bar = new HealthBar(this, entityMapInfo.attributes.get("showHPBar"), position);
        } else if (hpBarBone != null) {
            hp_bar = new HealthBar(this, "small", position);
            return hp_bar;
        }
        return hp_bar;
    }
    public boolean wasUpdatedLastFrame() {
        return lastFrameUpdated;
    }
    /**
     * Called from destroy: hands this entity to each listener's onEntityCreated callback, then
     * clears the list so later notifications reach no one.
     */
    public final void _notifyListenersDestroyed() {
        for (int i = 0; i < listenerList.count(); i++) {
            listenerList.get(i).onEntityCreated(this);
        }
        listenerList.clear();
    }
    /**
     * Runs after all map objects exist, so names in attributes can be resolved. Any exception
     * while building the tutorial list is printed and the list is left partly filled.
     */
    public void onCreatedAllObjects() {

        if (entityMapInfo != null && entityMapInfo.attributes != null) {
            try {
                String str = entityMapInfo.attributes.get("entitiesToDrawForTuts");

                if (str != null) {
                    // The separator is a regular expression, so the pipe is escaped; "a|b" yields
                    // two lookups.
                    String strArr[] = Utility.splitString(str, "\\|");
                    tutsEntitiesToDraw = new Entity[strArr.length];


                    for (int i = 0; i < strArr.length; i++) {
                        tutsEntitiesToDraw[i] = (Entity) PolygonMap.decorationsByName.get(strArr[i]);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Entities made at run time (a boss's weak spots) have no map info and no health bar.
        if (entityMapInfo != null) setUpHealthBar(entityMapInfo);
    }
    /**
     * Parses bulletSpawnerToActivate in the form "event-spawnerA|spawnerB,event2-spawnerC" into an
     * event-key-to-spawners table read by the spawner-event handlers.
     */
    public final void setUpBulletSpawners() {
        if (entityMapInfo != null && entityMapInfo.attributes != null) {
            String bulletSpawnersToActivate = entityMapInfo.attributes.getOrDefault("bulletSpawnerToActivate", "---");
            if (!bulletSpawnersToActivate.equals("---")) {
                String tablevent_value[] = bulletSpawnersToActivate.split(",");
                for (int i = 0; i < tablevent_value.length; i++) {
                    // Each entry needs a "-"; an entry without one makes index 1 out of bounds.
                    String storeEventAndValueAccordingly[] = tablevent_value[i].split("-");
                    String storeSpawners[] = Utility.splitKeepEmpty(storeEventAndValueAccordingly[1], "|");
                    BulletSpawner[] bulletSpawner = new BulletSpawner[storeSpawners.length];
                    for (int j = 0; j < storeSpawners.length; j++) {
                        bulletSpawner[j] = ((BulletSpawner) PolygonMap.decorationsByName.get(storeSpawners[j]));
                    }
                    // Index 0 is the default spawner and index 1 the one picked with secondary
                    // probability. If the second name contains NONTARGET the two are swapped, so
                    // "shoot-aim|spreadNonTarget" stores [spreadNonTarget, aim].
                    if (bulletSpawner.length > 1) {
                        if (bulletSpawner[1].name.toUpperCase().contains("NONTARGET")) {
                            BulletSpawner bs = bulletSpawner[1];
                            bulletSpawner[1] = bulletSpawner[0];
                            bulletSpawner[0] = bs;
                        }
                    }
                    this.bulletSpawnersToActivateOnAnimEvent.put(storeEventAndValueAccordingly[0], bulletSpawner);
                }
            }
            // With every default, base 0.5, increment 0.5 and max 0.5: one primary pick raises the
            // bonus to 0.5, giving a probability of 1.0 on the next roll.
            this.secondarySpawnerProbability = Float.parseFloat(entityMapInfo.attributes.getOrDefault("secondarySpawnerProbability", "0.5"));
            this.spawnerProbabilityIncrement = Float.parseFloat(entityMapInfo.attributes.getOrDefault("spawnerProbabilityIncrement", this.secondarySpawnerProbability + ""));
            this.spawnerProbabilityMax = Float.parseFloat(entityMapInfo.attributes.getOrDefault("spawnerProbabilityMax", "0.5"));
            // Sequence text such as "2,1,1" is stored as the one-based indices 2, 1, 1;
            // activateSpawnerForEvent subtracts 1 when indexing.
            if (entityMapInfo.attributes.get("spawnerSequence") != null) {
                String seq[] = entityMapInfo.attributes.get("spawnerSequence").split(",");
                this.spawnerSequenceIndices = new int[seq.length];
                for (int i = 0; i < seq.length; i++) {
                    this.spawnerSequenceIndices[i] = Integer.parseInt(seq[i]);
                }
            }
        }
    }
    /**
     * Parses switchToActivate in the form "event-switchName,..." into an event-key-to-switch table
     * read by activateSwitchFromEvent.
     */
    public final void setUpSwitches() {
        if (entityMapInfo != null && entityMapInfo.attributes != null) {
            String switchesToActivate = entityMapInfo.attributes.getOrDefault("switchToActivate", "---");

            if (!switchesToActivate.equals("---")) {
                String tablevent_value[] = switchesToActivate.split(",");
                for (int i = 0; i < tablevent_value.length; i++) {
                    String storeEventAndValueAccordingly[] = tablevent_value[i].split("-");
                    this.switchesToActivateOnAnimEvent.put(storeEventAndValueAccordingly[0], (Switch_v2) PolygonMap.decorationsByName.get(storeEventAndValueAccordingly[1]));
                }
            }
        }
    }
    /**
     * Walks up the parent chain until a parent with ID -1, returning true when the given entity is
     * found; addChild uses it to refuse a child that would create a cycle.
     */
    public boolean isAncestor(Entity entity) {
        if (parent.ID == -1) {
            return false;
        }
        if (parent.equals(entity)) {
            Debug.logWithLevel("CAN NOT ADD CHILD : CHILD IS PARENT  ", (short) 2);
            return true;
        }
        return parent.isAncestor(entity);
    }
    /**
     * Linear falloff: 1 at distance a, 0 at distance b, clamped to 0..1. For a=1000, b=1500 and a
     * tested edge at 1250: 1 - 250/500 = 0.5.
     */
    public static float getVolumeFactor(float a, float b, float distanceTested) {
        return Utility.clamp(0.0f, 1.0f, 1.0f - ((distanceTested - a) / (b - a)));
    }
    public void onExternalEvent(int arg, Entity from) {
    }
    public void onGUIExternalEvent(int arg) {
    }
    public void animationLoopedCycleComplete(int track) {
    }
    /**
     * The message must hold at least one comma; "attr,value" becomes onSwitchEvent(null, "attr",
     * "value") on the gameplay view when one exists.
     */
    public final void forwardSwitchEventToView(String msg) {
        if (ViewGameplay.instance == null) {
            return;
        }
        String arr[] = msg.split(",");
        ViewGameplay.instance.onSwitchEvent(null, arr[0], arr[1]);
    }
    /**
     * Only children whose ID is 9000 receive the split "attr,value" message; other children are
     * skipped.
     */
    public final void sendSwitchEventToChildren(String msg) {

        if (childrenList == null) {
            return;
        }
        String arr[] = msg.split(",");
        Iterator iterator = childrenList.iterator();
        while (iterator.moveNext()) {
            Entity ent = (Entity) iterator.getCurrent();
            if (ent.ID == 9000) {
                ent.onSwitchEvent(null, arr[0], arr[1]);
            }
        }
    }
    public void animationChangeEvent(String msg) {
        parseAnimToSet(msg);

    }
    public void parseAnimToSet(String msg) {
        // The current animation name is fetched only for the log line.
        String animName = PlatformService.getCachedString(animation.animationId);
        Debug.logInfo(this + "animToSet: " + msg + " in anim: " + animName);
        // "name*count" plays the animation the given number of times, otherwise it loops
        if (msg.contains("*")) {
            String arr[] = msg.split("\\*");
            animation.play(PlatformService.hashString(arr[0]), true, Integer.parseInt(arr[1]));
            return;
        }
        animation.play(PlatformService.hashString(msg), true, -1);
    }
    /**
     * Event data is looked up by the event time. SPAWN_VFX spawns an effect at a bone, choosing
     * the spawn path by the first field set among trailId, spriteName, additiveId and vfxId;
     * STOP_VFX ends the effect tracked under the same "vfxPath/boneName" key.
     */
    public final void handleVFXSpineEvent(int trackIndex, float time, String message) {
        SpineEventData eventData = (SpineEventData) animation.skeleton.eventData.get(time);
        if (createVFXFromSpine && eventData != null && eventData.command == SpineEventData.Command.SPAWN_VFX) {
            if (animation == null || animation.skeleton == null) {
                return;
            }
            Debug.logInfo("Received Particle Start Event: " + "| " + this + "| " + message + " | anim: " + PlatformService.getCachedString(animation.animationId));
            String boneName = eventData.boneName;
            int drawOrderOffset = eventData.drawOrderOffset;

            int loopCount = eventData.loopCount;
            VFXData vfxData = eventData.vfxData;
            String animationName = eventData.vfxPath;
            Bone bone = animation.skeleton.skeleton.findBone(boneName);

            // A missing bone is reported and the event is dropped without spawning.
            if (bone == null) {
                GameError.reportError("Bone missing: " + boneName + " from: " + animation.skeleton.resourceName + " in: " + this + " | anim: " + PlatformService.getCachedString(animation.animationId), 1);
                return;
            }
            Entity vfxEntity = null;
            // Without rotateWithBone the event's boneIndex value is used as the rotation; with it,
            // the bone's world rotation is used, turned 180 degrees when the event is flipped and
            // the skeleton is not.
            float rotation = eventData.boneIndex;
            if (eventData.rotateWithBone) {
                rotation = bone.getWorldRotationX();
                if (eventData.flipped && !animation.skeleton.skeleton.getFlipX()) {
                    rotation += 180;
                }
            }
            if (vfxData.trailId != -999) {
                vfxEntity = VFXData.spawnEffectAtIndexed(vfxData, position, false, -1, rotation, bone.getScaleX(), false, this, true, bone, eventData.spawnSlot);
                if (vfxEntity != null) {
                    Trail trail = (Trail) vfxEntity;
                    vfxEntity.drawOrder = drawOrder + drawOrderOffset;
                    // The effect's order is the owner's drawOrder plus the event offset plus a
                    // random 0.10 to 0.99, so effects on one layer rarely tie. Example: drawOrder
                    // 5.12, offset 2 and a roll of 37 give 7.49.
                    trail.drawOrder = vfxEntity.drawOrder + PlatformService.randomIntRange(10, 99) / 100.0f;
                }
            } else if (vfxData.spriteName != null) {
                vfxEntity = VFXData.spawnEffectAt(vfxData, position, false, loopCount, rotation, bone.getScaleX(), false, this, false, bone);
                if (vfxEntity != null) {
                    vfxEntity.drawOrder = drawOrder + drawOrderOffset;
                    vfxEntity.drawOrder = vfxEntity.drawOrder + PlatformService.randomIntRange(10, 99) / 100.0f;
                }
            } else if (vfxData.additiveId != 0) {
                vfxEntity = VFXData.spawnEffectAt(vfxData, position, false, loopCount, rotation, bone.getScaleX(), false, this, true, bone);
                if (vfxEntity != null) {
                    vfxEntity.drawOrder = drawOrder + drawOrderOffset;
                    vfxEntity.drawOrder = vfxEntity.drawOrder + PlatformService.randomIntRange(10, 99) / 100.0f;
                }
            } else if (vfxData.vfxId != 0) {
                vfxEntity = VFXData.spawnEffectAt(vfxData, position, false, loopCount, rotation, bone.getScaleX(), false, this, true, bone);
                if (vfxEntity != null) {
                    vfxEntity.drawOrder = drawOrder + drawOrderOffset;
                    vfxEntity.drawOrder = vfxEntity.drawOrder + PlatformService.randomIntRange(10, 99) / 100.0f;
                }
            }
            if (vfxEntity != null) {
                // A previous effect under the same key is ended first: entities with ID 354 are
                // Trails that only stop emitting, and others are marked for removal. Only one
                // effect per key stays tracked.
                Entity entity = vfxFromSpineEventsTable.get(animationName + '/' + boneName);
                if (entity != null) {
                    if (entity.ID == 354) {
                        ((Trail) entity).stopEmission();
                    } else {
                        entity.setRemove(true);
                    }
                }
                vfxFromSpineEventsTable.put(animationName + '/' + boneName, vfxEntity);
                vfxIDTable.put(vfxEntity.UID, vfxEntity);
                reverseTableVfxFromSpineEvents.put(vfxEntity, animationName + '/' + boneName);
            }
        } else if (eventData != null && eventData.command == SpineEventData.Command.STOP_VFX) {
            if (animation == null || animation.skeleton == null) {
                return;
            }
            Debug.logInfo("Received Particle Stop Event: " + this + ": " + message);
            String animationName = eventData.vfxPath;
            String boneName = eventData.boneName;
            Entity entity = vfxFromSpineEventsTable.get(animationName + '/' + boneName);
            if (entity != null) {
                if (entity.ID == 354) {
                    ((Trail) entity).stopEmission();
                } else {
                    entity.setRemove(true);
                }
            }
        }
    }
    /**
     * The message has the form "prefix,eventKey"; arr[1] must match a key from setUpBulletSpawners
     * or nothing happens.
     */
    public final void handleBulletSpawnerEvent(int trackIndex, String message) {
        String arr[] = message.split(",");
        BulletSpawner[] bulletSpawners = bulletSpawnersToActivateOnAnimEvent.get(arr[1]);
        if (bulletSpawners == null) {
            return;
        }
        // A single spawner fires at once, through its queued entry when activateSpawnerForEvent
        // queued one. Multiple spawners rely on the choice made earlier in
        // activateSpawnerForEvent. If nothing was queued for this track, nothing fires.
        if (bulletSpawners.length > 1) {
            fireNextSpawnerForUID(trackIndex, bulletSpawners);
        } else if (spawnersToActivateOnNexEventUID.contains(trackIndex)) {
            fireNextSpawnerForUID(trackIndex, bulletSpawners);
        } else {
            bulletSpawners[0].activate();
        }
    }
    /**
     * Fires the first pending spawner queued for this track index and removes that pair from both
     * pending lists; with nothing queued for the track, no spawner fires.
     */
    public final void fireNextSpawnerForUID(int trackIndex, BulletSpawner[] bulletSpawners) {
        int index = -1;
        for (int i = 0; i < spawnersToActivateOnNextEvent.count(); i++) {
            BulletSpawner s = spawnersToActivateOnNextEvent.get(i);
            if (spawnersToActivateOnNexEventUID.get(i) == trackIndex) {
                s.activate();
                index = i;
                break;
            }
        }
        if (index != -1) {
            spawnersToActivateOnNexEventUID.removeAt(index);
            spawnersToActivateOnNextEvent.removeAt(index);
        }
    }
    /**
     * Chooses which spawner fires on the coming Spine event and queues it with the track index. A
     * single spawner is always queued; with spawnerSequenceIndices the next sequence entry is
     * used; otherwise a random roll picks between index 0 and index 1. Bullet markers are spawned,
     * parented to the chosen spawner and attached to its parent bone.
     */
    public final void activateSpawnerForEvent(int trackIndex, String spineEvent, String attribute) {
        String arr[] = spineEvent.split(",");
        BulletSpawner[] bulletSpawners = bulletSpawnersToActivateOnAnimEvent.get(arr[1]);
        if (bulletSpawners == null) {
            return;
        }
        if (bulletSpawners.length == 1) {
            spawnersToActivateOnNextEvent.add(bulletSpawners[0]);
            spawnersToActivateOnNexEventUID.add(trackIndex);
            if (bulletSpawners[0].isTargeting()) {
                CustomBulletMarker custom_marker = CustomBulletMarker.spawn(bulletSpawners[0].position.x, bulletSpawners[0].position.y, attribute, (drawOrder + 5));
                if (custom_marker != null) {
                    bulletSpawners[0].addChild(custom_marker);
                    custom_marker.setParentBone(bulletSpawners[0].parentBone);
                }
            }
        } else if (spawnerSequenceIndices != null) {
            // The sequence wraps: "2,1" picks bulletSpawners[1], then [0], then [1] again.
            BulletSpawner bulletSpawner = bulletSpawners[spawnerSequenceIndices[currentSpawnerSequenceIndex] - 1];
            if (bulletSpawner.playMarker) {
                CustomBulletMarker custom_marker = CustomBulletMarker.spawn(bulletSpawner.position.x, bulletSpawner.position.y, attribute, (drawOrder + 5));
                if (custom_marker != null) {
                    bulletSpawner.addChild(custom_marker);
                    custom_marker.setParentBone(bulletSpawner.parentBone);
                }
            }
            spawnersToActivateOnNextEvent.add(bulletSpawner);
            spawnersToActivateOnNexEventUID.add(trackIndex);
            currentSpawnerSequenceIndex++;
            if (currentSpawnerSequenceIndex >= spawnerSequenceIndices.length) {
                currentSpawnerSequenceIndex = 0;
            }
        } else {
            // A secondary spawner's own probability overrides base plus bonus when it is not -999.
            float probabilityToUse = secondarySpawnerProbability + probabilityToAdd;
            float spawnerSpecificProb = bulletSpawners[1].secondarySpawnerProbability;
            if (spawnerSpecificProb != -999) {
                probabilityToUse = spawnerSpecificProb;
            }
            // Example with base 0.3, increment 0.2 and max 0.5: successive primary picks raise the
            // probability to 0.5, then 0.7, then 0.8 and no higher; a secondary pick resets it to
            // 0.3.
            if (PlatformService.randomFloat(1f) <= probabilityToUse) {
                spawnersToActivateOnNextEvent.add(bulletSpawners[1]);
                spawnersToActivateOnNexEventUID.add(trackIndex);
                probabilityToAdd = 0f;
                CustomBulletMarker custom_marker = CustomBulletMarker.spawn(bulletSpawners[1].position.x, bulletSpawners[1].position.y, attribute, (drawOrder + 1));
                if (custom_marker != null) {
                    bulletSpawners[1].addChild(custom_marker);
                    custom_marker.setParentBone(bulletSpawners[1].parentBone);
                }
            } else {
                spawnersToActivateOnNextEvent.add(bulletSpawners[0]);
                spawnersToActivateOnNexEventUID.add(trackIndex);
                probabilityToAdd += spawnerProbabilityIncrement;
                if (probabilityToAdd > spawnerProbabilityMax) {
                    probabilityToAdd = spawnerProbabilityMax;
                }
            }
        }
    }
    public final void fireSpawnerEventsInRange() {
        if (animation == null || animation.skeleton == null) {
            return;
        }
        // Spawner event data is keyed by the current animation's animationId. An event fires once
        // when its time lies in the half-open window (prev, current], so an event sitting exactly
        // on prev is not fired twice.
        BulletSpawnerSpineEventData[] eventData = (BulletSpawnerSpineEventData[]) animation.skeleton.customData.get(animation.animationId);
        if (eventData != null) {
            // The skeleton's stored time is the previous sample and track 0's time is the current
            // one; with prev 0.9 and current 1.1, an event at 1.0 fires and one at 0.9 does not.
            float prev = animation.skeleton.getAnimationTime();
            float current = animation.skeleton.animationState.getCurrent(0).getAnimationTime();
            for (int i = 0; i < eventData.length; i++) {
                BulletSpawnerSpineEventData event = eventData[i];
                if (prev < event.time && current >= event.time) {
                    activateSpawnerForEvent(event.index, event.name, event.value);
                }
            }
        }
    }
    public int assignUID() {
        this.UIDInteger = nextUID++;
        return this.UIDInteger;
    }
    /**
     * Starts with the placeholder parent so parent is never null and the -1 ID checks work.
     */
    public Entity() {
        setParentInvalid();
    }
    /**
     * Order matters: entityMapInfo must be set before initDrawOrder reads its z, and the attribute
     * helpers below all read entityMapInfo.attributes, which must be non-null here.
     */
    public Entity(EntityMapInfo entityMapInfo) {
        this();
        this.entityMapInfo = entityMapInfo;
        initDrawOrder();
        storedEntityMapInfo = entityMapInfo;
        name = entityMapInfo.name;
        setPosition(entityMapInfo.position);
        // Only the z component of the map rotation is used; scale takes x and y and leaves scaleZ
        // at 1.
        rotation = entityMapInfo.rotation[2];
        float[] scale = entityMapInfo.scale;
        setScale(scale[0], scale[1]);
        velocity = new Point(0, 0);
        damageTakenMultiplier = 1;
        float[] color = entityMapInfo.tintColor;
        tintColor = new Color(color[0], color[1], color[2], color[3]);
        setParentName(entityMapInfo.attributes);
        setUpPathAndSnap(entityMapInfo);
        setVolumeAttribute(entityMapInfo);
        setCinematicUpdateType(entityMapInfo);
        useSpawnPointDrawOrder = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("useSpawnPointDrawOrder", "true"));
        DictionaryKeyValue extraAttributes = entityMapInfo.sourceData;
        // isGUIEntity comes from the raw source data, not from attributes, and matches "true"
        // case-insensitively.
        isGUIEntity = extraAttributes != null && ((String) extraAttributes.getOrDefault("isGUIEntity", "false")).equalsIgnoreCase("true");
        useWaveSpawnPointScale = false;
    }
    public void cinematicReversed(Cinematic cinematic) {
    }
    /**
     * A labelled cinematic is forwarded to the map entity registered under that label; an
     * unlabelled one does nothing here.
     */
    public void onCinematicFinishEvent(Cinematic cinematic) {
        if (cinematic.label != null) {
            ((Entity) PolygonMap.decorationsByName.get(cinematic.label)).onCinematicFinishEvent(cinematic);
        }
    }
    public void onCinematicStartEvent(Cinematic cinematic) {
    }
    /**
     * Labelled cinematics are forwarded to the labelled entity and handled no further here.
     * Otherwise hide and unHide toggle drawing, breakFromParent detaches, and setParent reparents
     * under the entity named in args[0]; other events are ignored.
     */
    public void onCinematicEvent(String event, String[] args, Cinematic cinematic) {
        if (cinematic.label != null) {
            if (cinematic.label != null) {
                ((Entity) PolygonMap.decorationsByName.get(cinematic.label)).onCinematicEvent(event, args, cinematic);
            }
            return;
        }
        if (event.equals("hide")) {
            hide = true;
        } else if (event.equals("unHide")) {
            hide = false;
        } else if (event.equals("breakFromParent")) {
            breakFromParent();
        } else if (event.equals("setParent")) {
            Entity parent = (Entity) PolygonMap.decorationsByName.get(args[0]);
            parent.addChild(this);
        }
    }
    public void onCinematicTimeLineApplied(CinematicTimeLine timeline, float alpha, Cinematic cinematic) {
    }
    public void notifyEvent(int event, Object[] args) {
        for (int i = 0; i < listenerList.count(); i++) {
            listenerList.get(i).onEvent(event, this, args);
        }
    }
    /**
     * The manager is told its owner before being stored, and the key must be the cinematic UID for
     * onCinematicStarted to find it.
     */
    public void addCinematicData(int key, EntityTimeLineManager manager) {
        manager.setOwner(this);
        entityTimeLineManagerCollection.put(key, manager);
    }
    public void onAwake() {
    }
    public void onPathCreate(PathWay path) {
        Debug.logInfo("Created Path with name " + path.name);
    }
    /**
     * Propagates down the whole child tree, since each child's version recurses into its own
     * children.
     */
    public void onPathEndReached() {
        if (childrenList != null) {
            for (int i = 0; i < childrenList.count(); i++) {
                childrenList.get(i).onPathEndReached();
            }
        }
    }
    /**
     * An interrupted animation will not deliver the events its queued spawners were waiting for,
     * so the whole pending queue is dropped to stop them firing on a later animation's event.
     */
    public void animationInterruptedOfSkeleton(int trackIndex,int animID){
        spawnersToActivateOnNexEventUID.clear();
        spawnersToActivateOnNextEvent.clear();
    }
    public void deallocate() {
    }
    /**
     * Disposes and nulls every owned resource, and also tears down the parent, children, switches,
     * spawners and parent wave it references, so calling it disposes those objects too. The guard
     * is set before the walk so the recursion back into this entity returns at once.
     */
    public void _deallocateClass() {
        if (blockDeallocation) {
            return;
        }
        blockDeallocation = true;

        if (entityMapInfo != null) {
            entityMapInfo.dispose();
        }
        entityMapInfo = null;

        if (storedEntityMapInfo != null) {
            storedEntityMapInfo.dispose();
        }
        storedEntityMapInfo = null;

        if (gameObject != null) {
            gameObject._deallocateClass();
        }
        gameObject = null;

        if (position != null) {
            position.dispose();
        }
        position = null;

        if (velocity != null) {
            velocity.dispose();
        }
        velocity = null;

        if (enemy != null) {
            enemy._deallocateClass();
        }
        enemy = null;

        if (bullet != null) {
            bullet._deallocateClass();
        }
        bullet = null;

        tintColor = null;

        if (pathWay != null) {
            pathWay.dispose();
        }
        pathWay = null;

        if (parent != null) {
            parent._deallocateClass();
        }
        parent = null;

        if (childrenList != null) {

            for (int i = 0; i < childrenList.count(); i++) {
                if (childrenList.get(i) != null) {
                    (childrenList.get(i))._deallocateClass();
                }
            }

            childrenList.clear();

        }
        childrenList = null;

        if (childrenName != null) {
            childrenName.clear();
        }

        childrenName = null;

        if (switchesToActivateOnAnimEvent != null) {
            Iterator iterator = switchesToActivateOnAnimEvent.keyIterator();
            while (iterator.moveNext()) {
                if (switchesToActivateOnAnimEvent.get((String) iterator.getCurrent()) != null) {
                    switchesToActivateOnAnimEvent.get((String) iterator.getCurrent())._deallocateClass();
                }
            }
            switchesToActivateOnAnimEvent.clear();
        }

        switchesToActivateOnAnimEvent = null;

        if (bulletSpawnersToActivateOnAnimEvent != null) {
            Iterator iterator = bulletSpawnersToActivateOnAnimEvent.keyIterator();
            while (iterator.moveNext()) {
                if (bulletSpawnersToActivateOnAnimEvent.get((String) iterator.getCurrent()) != null) {
                    String id = (String) iterator.getCurrent();
                    BulletSpawner[] spawners = bulletSpawnersToActivateOnAnimEvent.get(id);

                    for (int i = 0; i < spawners.length; i++) {
                        if (spawners[i] != null) {
                            spawners[i]._deallocateClass();
                        }
                    }
                }
            }
            bulletSpawnersToActivateOnAnimEvent.clear();
        }

        bulletSpawnersToActivateOnAnimEvent = null;
        cellID = null;

        if (listenerList != null) {
            listenerList.clear();
        }

        listenerList = null;

        if (currentEntityTimeLineManager != null) {
            currentEntityTimeLineManager.dispose();
        }
        currentEntityTimeLineManager = null;

        if (setUpRotation != null) {
            setUpRotation.dispose();
        }
        setUpRotation = null;

        if (setUpScale != null) {
            setUpScale.dispose();
        }
        setUpScale = null;
        spawnPointsFromWave = null;

        if (parentWave != null) {
            parentWave._deallocateClass();
        }
        parentWave = null;
        targetBoneChaserBullet = null;

        if (healthBar != null) {
            healthBar.deallocate();
        }
        healthBar = null;
        // The guard is cleared at the end; every step checks for null, so a later call only
        // reassigns fields that are already null.
        blockDeallocation = false;

    }
    public static void _deallocateStatic() {
    }
    public void drawBoundsWithParallax(PolygonSpriteBatch spriteBatch, Point cameraPosition) {
    }
    public void paintDebug(PolygonSpriteBatch spriteBatch, Point cameraPosition) {
    }
    /**
     * The one-argument form scales sprites to 0.6667 of their size; upScaleTexture doubles them,
     * and only when the map type is 101.
     */
    public static void downScaleTexture(Bitmap texture) {
        downScaleTexture(texture, 0.6667f);
    }
    public static void upScaleTexture(Bitmap texture) {
        if (PolygonMap.getInstance().mapType != 101) {
            return;
        }
        downScaleTexture(texture, 2.0f);
    }
    /**
     * Runs once per texture because loaded is set afterwards. texture.scale becomes 0.4 when two
     * thirds of the width is not a whole number, else 0: width 300 gives 200 and 0, width 301
     * gives 200.667 and 0.4. Widths under 1.5 cast to 0, float modulo 0 yields NaN, and that also
     * gives 0.4.
     */
    public static void downScaleTexture(Bitmap texture, float scaleValue) {
        if (!texture.loaded) {
            float width = texture.getWidth();
            float height = texture.getHeight();

            float tempWidth = (2 * width) / 3.0f;
            tempWidth = tempWidth % ((int) tempWidth) != 0 ? 0.4f : 0;
            texture.scale = tempWidth;

            texture.sprite.setSize(width * scaleValue, height * scaleValue);
            texture.loaded = true;
        }
    }
    public void initDrawOrder() {
        // z 5 with UID 12 gives the text "5.12" and so 5.12. The UID becomes a decimal fraction,
        // so UIDs 1, 10 and 100 all give 5.1, and a negative z such as -2.7 becomes -2.12.
        float drawOrder = Float.parseFloat(((int) (entityMapInfo.position[2])) + "." + UID);
        this.drawOrder = drawOrder;
    }
    /**
     * Needs the parent link in place. The parentBone attribute is resolved on the parent's
     * skeleton; on map type 101 a missing bone throws, elsewhere parentBone stays null.
     */
    public void checkForParentBone() {
        if (parentBone == null && parent.animation != null) {
            if (entityMapInfo != null && entityMapInfo.attributes != null && entityMapInfo.attributes.containsKey("parentBone")) {
                String parentBoneName = String.valueOf(entityMapInfo.attributes.get("parentBone"));
                parentBone = parent.animation.skeleton.skeleton.findBone(parentBoneName);
                if (parentBone == null && PolygonMap.getInstance().mapType == 101) {
                    throw new RuntimeException("Parent Bone not found: " + parentBoneName + " in parent: " + parent);
                }
            }
        }
    }
    public void reset() {
        resetEntity();
    }
    public abstract void resetEntity();
    public abstract void update();
    public abstract void paint(PolygonSpriteBatch spriteBatch, Point cameraPosition);
    public abstract void animationEvent(int trackIndex, float time, String message);
    public abstract void animationStateComplete(int i);
    public void onCreate() {
        createBubblesObj();
    }
    /**
     * Refuses an ancestor as a child to avoid a cycle, creates the lists on first use, and
     * detaches e from any real parent first. Adding an existing child again moves it to the end of
     * the list rather than duplicating it.
     */
    public void addChild(Entity e) {

        if (isAncestor(e)) {
            return;
        }
        if (childrenList == null) {
            childrenList = new ArrayList<>();
            childrenName = new ArrayList<>();

        }

        if (e.parent != null && e.parent.ID != -1) {
            e.breakFromParent();
        }

        childrenList.add(e);
        childrenName.add(e.name);
        e.parent = this;

    }
    /**
     * Removes the child by reference and its name by value, then gives it the placeholder parent.
     */
    public void removeChild(Entity child) {
        if (childrenList != null) {
            childrenList.remove(child);
            childrenName.remove(child.name);
        }
        child.setParentInvalid();
    }
    /**
     * Walks backwards because each breakFromParent removes the child from childrenList during the
     * loop.
     */
    public void removeAllChildren() {
        if (childrenList != null) {
            for (int i = childrenList.count() - 1; i >= 0; i--) {
                childrenList.get(i).breakFromParent();
            }
            childrenList.clear();
        }
    }
    public void breakFromParent() {
        parent.removeChild(this);
    }
    /**
     * Children whose removeWithParent is true are marked for removal, the rest are detached and
     * survive; then the lists are dropped and this entity leaves its own parent.
     */
    public void removeChildrenOnSelfRemove() {
        if (childrenList != null) {
            for (int i = childrenList.count() - 1; i >= 0; i--) {
                Entity child = childrenList.get(i);
                if (child.removeWithParent()) {
                    child.setRemove(true);
                } else {
                    child.breakFromParent();
                }
            }
            childrenList.clear();
            childrenName.clear();
            childrenList = null;
            childrenName = null;
        }
        breakFromParent();
    }
    public boolean removeWithParent() {
        return true;
    }
    /**
     * With 3, delayedUpdate runs on the 3rd, 6th and 9th update. With 0 or a negative value the
     * counter, starting from 1 after its first increment, never matches and delayedUpdate is never
     * called.
     */
    public void callDelayedUpdateEvery(int updateAfterFrame) {
        delayedUpdateFactor = updateAfterFrame;
    }
    public void onSwitchEvent(Switch_v2 sw, String attribute, float value) {
        Debug.logWithLevel("===", (short) 2);
        Debug.logWithLevel("Switch event called for: " + this.name + ", but has not been implemented", (short) 2);
        Debug.logWithLevel("Switch: " + sw + ", Attribute: " + attribute + ", value: " + value, (short) 2);
        Debug.logWithLevel("===", (short) 2);
    }
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }
    /**
     * Caches the result in isInsideSoundRect besides returning it.
     */
    public boolean areObjectBoundsInsideRect_forSound(Rect rect) {
        isInsideSoundRect = areObjectBoundsInsideRect(rect);
        return isInsideSoundRect;
    }
    public void setRemove(boolean b) {
        remove = b;
    }
    public boolean shouldUpdateObject(Rect rectToCheck) {
        return true;
    }
    @Override
    public void animationEventOfSkeleton(int eventId, float floatValue, String message) {

        // Special event ids carry animation-change, child-switch and view-switch events
        if (message.contains("switchEvent")) {
            activateSwitchFromEvent(message);
            return;
        } else if (message.contains("bulletSpawnerEvent")) {
            handleBulletSpawnerEvent(eventId, message);
            return;
        } else if (eventId == 6969) {
            animationChangeEvent(message);
            return;
        } else if (eventId == 7070) {
            sendSwitchEventToChildren(message);
            return;
        } else if (eventId == 7171) {
            forwardSwitchEventToView(message);
            return;
        } else if (eventId == 75) {
            if (Game.showPlayerIdEnabledConfig.getValue()) {
                if (Trail.trailJsonDataTable != null) {
                    TrailJsonData tjd = Trail.trailJsonDataTable.get(PlatformService.hashString(message));
                    if (tjd != null) {
                        Trail.createMultiTrail(tjd, position.x, position.y, false, null, this);
                    }
                }
            }
        }
        // Every event not returned above reaches both VFX handling and the subclass's
        // animationEvent, in that order.
        this.handleVFXSpineEvent(eventId, floatValue, message);
        animationEvent(eventId, floatValue, message);
    }
    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        animationStateComplete(animationId);
    }
    /**
     * Wraps this entity in a Parachute built from a copy of its map info. The parachute gets a
     * random name "parachute.N", loses the copied parent attribute, and is placed one draw-order
     * step below. This entity's parent attribute is pointed at the parachute before both are
     * registered through EntityCreatorAlphaGuns2.
     */
    public void createParachuteObject() {
        float para_grav = Float.parseFloat(entityMapInfo.attributes.getOrDefault("parachuteGravity", "0"));
        float para_dvel = Float.parseFloat(entityMapInfo.attributes.getOrDefault("parachuteMaxDownwardVelocity", "0"));

        EntityMapInfo entityMapInfo_parachute = new EntityMapInfo(entityMapInfo);
        entityMapInfo_parachute.name = "parachute." + PlatformService.randomIntRange(111, 555);

        this.entityMapInfo.attributes.put("parent", entityMapInfo_parachute.name);

        entityMapInfo_parachute.attributes.put("activeWithChild", this.entityMapInfo.name);
        entityMapInfo_parachute.attributes.remove("parent");
        // Gravity and downward velocity are overridden only when the attributes are nonzero; the
        // default of 0 keeps the copied values.
        if (para_grav != 0) {
            entityMapInfo_parachute.attributes.put("gravity", "" + para_grav);
        }
        if (para_dvel != 0) {
            entityMapInfo_parachute.attributes.put("maxDownwardVelocity", "" + para_dvel);
        }
        entityMapInfo_parachute.position = new float[]{this.position.x, this.position.y, this.drawOrder - 1};

        Parachute parachute = new Parachute(entityMapInfo_parachute);
        parachute.addChild(this);
        parachute.gameObject = null;
        EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), parachute, this.entityMapInfo.name, this.entityMapInfo.attributes);
    }
    public boolean shouldAddGameObjectToCell() {
        if (this.gameObject == null) {
            return false;
        }
        return true;
    }
    /**
     * maxVolume keeps its current value when the attribute is absent; volume scaling is on unless
     * the attribute says false.
     */
    public void setVolumeAttribute(EntityMapInfo info) {
        maxVolume = info.attributes.containsKey("maxVolume") ? Float.parseFloat(info.attributes.get("maxVolume")) : maxVolume;
        useVolumeScaling = Boolean.parseBoolean(info.attributes.getOrDefault("useVolumeScaling", "true"));
    }
    public final void setUpPathAndSnap(EntityMapInfo info) {
        shouldSnapOnEdgeVertex = info.attributes.containsKey("snapToEdge");
        String pathType = info.attributes.getOrDefault("pathType", "loop");
        setPathTypeFromName(pathType);
    }
    /**
     * Unknown names leave pathType unchanged. stopOnEdge reuses value 2 and additionally sets the
     * stopOnEdge flag.
     */
    public final void setPathTypeFromName(String pathType) {
        switch (pathType) {
            case "loop":
                this.pathType = 0;
                break;
            case "pingPong":
                this.pathType = 1;
                break;
            case "once":
                this.pathType = 2;
                break;
            case "resetOnEnd":
                this.pathType = 3;
                break;
            case "stopOnEdge":
                this.pathType = 2;
                stopOnEdge = true;
                break;
        }
    }
    public void setVolume() {
        if (CameraController.isReady()) {
            setVolumeRelativeToCamera();
        }
    }
    /**
     * Full maxVolume while the bounds touch the camera view; outside it, volume is maxVolume times
     * both falloff factors. Horizontal 0.5 and vertical 1.0 with maxVolume 0.8 give 0.4.
     */
    public void setVolumeRelativeToCamera() {
        volume = maxVolume;
        if (useVolumeScaling && !areObjectBoundsInsideRect_forSound(CameraController.viewRect)) {
            float volfactorx = getHorizontalVolumeFactor();
            float volfactory = getVerticalVolumeFactor();
            volume = maxVolume * volfactorx * volfactory;
        }
    }
    /**
     * To the right of the view centre, the falloff runs from the view's right end out to the sound
     * rect's right side, measured at the entity's left edge; on the left side it runs from the
     * view centre to the sound rect's left, measured at the right edge.
     */
    public final float getHorizontalVolumeFactor() {
        if (position.x > CameraController.getViewCenterX()) {
            return getVolumeFactor(CameraController.getViewEndX(), PolygonMap.soundRect.getRight(), getLeftWithParallax());
        } else {
            return getVolumeFactor(CameraController.getViewCenterX(), PolygonMap.soundRect.getLeft(), getRightWithParallax());
        }
    }
    /**
     * Larger y counts as below the view centre; the falloff there runs from the view bottom to the
     * sound rect bottom, measured at the entity's top, and otherwise from the view top to the
     * sound rect top, measured at the bottom.
     */
    public final float getVerticalVolumeFactor() {
        if (position.y > CameraController.getViewCenterY()) {
            return getVolumeFactor(CameraController.getViewBottom(), PolygonMap.soundRect.getBottom(), getTopWithParallax());
        } else {
            return getVolumeFactor(CameraController.getViewY(), PolygonMap.soundRect.getTop(), getBottomWithParallax());
        }
    }
    public void onSleep() {
        stopSoundsOnSleep();
    }
    public void stopSoundsOnSleep() {
        stopSpineSounds();
        stopTimeLineSounds();
    }
    public void stopLoopingSpineSounds() {
    }
    public void stopSpineSounds() {
    }
    /**
     * Lets each timeline of the active cinematic silence its sounds for this entity.
     */
    public final void stopTimeLineSounds() {
        if (currentEntityTimeLineManager != null) {
            for (Iterator i = currentEntityTimeLineManager.timeLines.iterator(); i.moveNext(); ) {
                CinematicTimeLine cinematicTimeLine = (CinematicTimeLine) i.getCurrent();
                cinematicTimeLine.onSleep(this);
            }
        }
    }
    /**
     * Calls loopSounds on each audio timeline of the active cinematic for this entity.
     */
    public final void printTimelineSounds() {
        if (currentEntityTimeLineManager != null) {
            for (Iterator i = currentEntityTimeLineManager.timeLines.iterator(); i.moveNext(); ) {
                CinematicTimeLine cinematicTimeLine = (CinematicTimeLine) i.getCurrent();
                if (cinematicTimeLine instanceof AudioCinematicTimeline) {
                    AudioCinematicTimeline audioTimeLine = ((AudioCinematicTimeline) cinematicTimeLine);
                    audioTimeLine.loopSounds(this);
                }
            }
        }
    }
    public void printDecoPolySounds() {
    }
    public void printSkeletonSounds() {
    }
    public void printCurrentlyLoopingSounds() {
        printTimelineSounds();
        printSkeletonSounds();
        printDecoPolySounds();
    }
    /**
     * Replaces the Point object rather than updating it, so references taken to the old position
     * no longer follow the entity.
     */
    public void setPosition(float[] position) {
        this.position = new Point(position);
    }
    /**
     * The two-argument form leaves scaleZ unchanged; the one-argument form sets all three.
     */
    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }
    public void setScale(float scale) {
        this.scaleX = this.scaleY = this.scaleZ = scale;

    }
    public void setParentName(DictionaryKeyValue<String, String> attributes) {
        if (attributes.containsKey("parent")) {
            parentNameFromMap = attributes.get("parent");
        }
    }
    public void registerForlifecycleListener(EntityLifecycleListener entityGroupListener) {
        listenerList.add(entityGroupListener);

    }
    public void unregisterForlifecycleListener(EntityLifecycleListener entityGroupListener) {
        listenerList.remove(entityGroupListener);

    }
    public boolean isPositionInsideRect(Rect rect) {
        return position.x > rect.getLeft() && position.x < rect.getRight() && position.y > rect.getTop() && position.y < rect.getBottom();
    }
    public void paintOnGUI(PolygonSpriteBatch polygonSpriteBatch) {

    }
    public final boolean hasHealthBar() {
        return getAnyHealthBar() != null;
    }
    /**
     * wakeUp may hand this entity's bar to the shared player or secondary slot on ViewGameplay, so
     * those slots are matched by owner UID when no own bar remains.
     */
    public final HealthBar getAnyHealthBar() {
        if (healthBar != null) {
            return healthBar;
        }

        if (ViewGameplay.secondaryHealthBar != null && ViewGameplay.secondaryHealthBar.owner.UID == this.UID) {
            return ViewGameplay.secondaryHealthBar;
        }
        if (ViewGameplay.playerHealthBar != null && ViewGameplay.playerHealthBar.owner.UID == this.UID) {
            return ViewGameplay.playerHealthBar;
        }

        return null;
    }
    public void resetAnimations() {
    }
    public PolygonFace[] getFaces() {
        return null;
    }
    public void onSwitchEvent(Switch_v2 sw, String attribute, String value) {
        Debug.logWithLevel("===", (short) 2);
        Debug.logWithLevel("Switch event called for: " + this.name + ", but has not been implemented", (short) 2);
        Debug.logWithLevel("Switch: " + sw + ", Attribute: " + attribute + ", value: " + value, (short) 2);
        Debug.logWithLevel("===", (short) 2);
    }
    public void clearCollisions() {
    }
    public void drawPosition(PolygonSpriteBatch spriteBatch, Point cameraPosition) {
        if (Debug.topLevelDebug) {
            Bitmap.drawPixelBetween(spriteBatch, position, cameraPosition);
        }
    }
    /**
     * Each parent-child link is drawn as a green half from this entity to the midpoint and an
     * orange half from the midpoint to the child, so the direction of the relation is readable.
     */
    public void showRelations(PolygonSpriteBatch spriteBatch, Point cameraPosition) {
        if (childrenList != null) {
            for (int i = 0; i < childrenList.count(); i++) {
                Entity child = childrenList.get(i);
                float xM = (position.x + child.position.x) / 2;
                float xM_screen = xM - cameraPosition.x;
                float yM = (position.y + child.position.y) / 2;
                float yM_screen = yM - cameraPosition.y;
                Bitmap.drawLine(spriteBatch, position.x - cameraPosition.x, position.y - cameraPosition.y, xM_screen, yM_screen, 3, 0, 255, 0, 255);
                Bitmap.drawLine(spriteBatch, xM_screen, yM_screen, child.position.x - cameraPosition.x, child.position.y - cameraPosition.y, 3, 255, 165, 0, 255);
            }
        }
    }
    /**
     * Draws the four bound edges in four colours, only when the grid debug flag is on;
     * drawBoundsDirect draws the same lines without the flag.
     */
    public void drawBounds(PolygonSpriteBatch spriteBatch, Point cameraPosition) {
        if (Debug.showGrid) {
            Bitmap.drawLine(spriteBatch, left - cameraPosition.x, top - cameraPosition.y, left - cameraPosition.x, bottom - cameraPosition.y, 3, 255, 255, 0, 255);
            Bitmap.drawLine(spriteBatch, right - cameraPosition.x, top - cameraPosition.y, right - cameraPosition.x, bottom - cameraPosition.y, 3, 255, 150, 0, 255);
            Bitmap.drawLine(spriteBatch, right - cameraPosition.x, top - cameraPosition.y, left - cameraPosition.x, top - cameraPosition.y, 3, 64, 224, 208, 255);
            Bitmap.drawLine(spriteBatch, right - cameraPosition.x, bottom - cameraPosition.y, left - cameraPosition.x, bottom - cameraPosition.y, 3, 0, 0, 255, 255);
        }
    }
    public void drawBoundsDirect(PolygonSpriteBatch spriteBatch, Point cameraPosition) {
        Bitmap.drawLine(spriteBatch, left - cameraPosition.x, top - cameraPosition.y, left - cameraPosition.x, bottom - cameraPosition.y, 3, 255, 255, 0, 255);
        Bitmap.drawLine(spriteBatch, right - cameraPosition.x, top - cameraPosition.y, right - cameraPosition.x, bottom - cameraPosition.y, 3, 255, 150, 0, 255);
        Bitmap.drawLine(spriteBatch, right - cameraPosition.x, top - cameraPosition.y, left - cameraPosition.x, top - cameraPosition.y, 3, 64, 224, 208, 255);
        Bitmap.drawLine(spriteBatch, right - cameraPosition.x, bottom - cameraPosition.y, left - cameraPosition.x, bottom - cameraPosition.y, 3, 0, 0, 255, 255);
    }
    public void paintAdditiveDirect(PolygonSpriteBatch spriteBatch, Point cameraPosition) {
        if (animation != null && animation.skeleton != null && animation.skeleton.skeleton != null) {
            SpineSkeleton.drawSkeleton(spriteBatch, animation.skeleton.skeleton, cameraPosition, true);
        }
    }
    /**
     * Moves each spawner event earlier by the anticipation duration of the last spawner in its
     * array, so activateSpawnerForEvent can pick and mark a spawner before the real event fires
     * it. The anticipation animation name is stored in value and later passed as the marker
     * attribute.
     */
    public final void setUpSpawnerEventTimes() {
        if (animation != null && animation.skeleton != null && animation.skeleton.customData != null) {
            Iterator iterator = animation.skeleton.customData.keyIterator();
            while (iterator.moveNext()) {
                BulletSpawnerSpineEventData customData[] = (BulletSpawnerSpineEventData[]) animation.skeleton.customData.get((Integer) iterator.getCurrent());
                for (int j = 0; j < customData.length; j++) {
                    String arr[] = customData[j].event.getString().split(",");
                    BulletSpawner[] bulletSpawners = bulletSpawnersToActivateOnAnimEvent.get(arr[1]);
                    if (bulletSpawners == null) {
                        continue;
                    }
                    float anticipationTime = bulletSpawners[bulletSpawners.length - 1].getAnticipationDuration();
                    String anticipationAnimation = bulletSpawners[bulletSpawners.length - 1].getAnticipationAnimation();
                    // Shift each event earlier by the spawner's anticipation time, only once
                    if (!customData[j].loop) {
                        customData[j].loop = true;
                        customData[j].time -= anticipationTime;
                        if (customData[j].time < 0.01) {
                            customData[j].time = 0.01f;
                        }
                        customData[j].value = anticipationAnimation;
                    }
                }
            }
        }
    }
    /**
     * Message form "prefix,eventKey"; the key must match one parsed by setUpSwitches.
     */
    public final void activateSwitchFromEvent(String msg) {
        String arr[] = msg.split(",");
        Switch_v2 sw = switchesToActivateOnAnimEvent.get(arr[1]);
        if (sw != null) {
            sw.activate();
        }
    }
    /**
     * Snapshot taken before movement so updateChildren can turn this frame's change into deltas.
     */
    public void saveOldParameters() {
        oldX = position.x;
        oldY = position.y;
        oldRotation = rotation;
    }
    /**
     * healthBar is set to getHealthBar's result, which is null without showHPBar or an hpBarBone;
     * the hideHPBar branch then writes to that bar.
     */
    public final void setUpHealthBar(EntityMapInfo info) {
        healthBar = getHealthBar(info);
        if (info.attributes.containsKey("hideHPBar")) {
            healthBar.hidden = Boolean.parseBoolean(info.attributes.get("hideHPBar"));
        }
        healthBarOnLeftSide = info.attributes.containsKey("leftSideHPBar");
    }
    /**
     * Children are moved only when position or rotation changed since the snapshot, receiving the
     * deltas and two trig values computed from the rotation delta.
     */
    public void updateChildren() {
        if (childrenList != null) {
            float movementFactorX = position.x - oldX;
            float movementFactorY = position.y - oldY;
            float rotationFactor = rotation - oldRotation;
            float cosFactor = Utility.sinDeg(rotationFactor);
            float sinFactor = Utility.cosDeg(rotationFactor);
            if (movementFactorX != 0 || rotationFactor != 0 || movementFactorY != 0) {
                for (int i = 0; i < childrenList.count(); i++) {
                    Entity entity = childrenList.get(i);
                    entity.updateFromParent(movementFactorX, movementFactorY, rotationFactor, cosFactor, sinFactor);
                }
            }
        }
    }
    public void onEdgeComplete(float edgeVertexX, float edgeVertexY) {
        if (shouldSnapOnEdgeVertex) {
            position.x = edgeVertexX;
            position.y = edgeVertexY;
        }
    }
    public void updateObjectBounds() {
    }
    /**
     * The bar is initialized first; a bar of the main or second shared type is handed to
     * ViewGameplay's static slot and this entity drops its own reference, so later updates reach
     * it through the UID match.
     */
    public final void wakeUp() {
        lastFrameUpdated = true;
        onAwake();
        if (healthBar != null) {
            healthBar.initialize();
            if (healthBar.barType == Constants.SHOW_HP_BAR.barType) {
                ViewGameplay.playerHealthBar = healthBar;
                healthBar = null;
            } else if (healthBar.barType == Constants.SHOW_HP_BAR.secondBarType) {
                ViewGameplay.secondaryHealthBar = healthBar;
                healthBar = null;
            }
        }
    }
    public final void sleep() {
        lastFrameUpdated = false;
        onSleep();

    }
    /**
     * Called from create: hands this entity to each listener's onEntityDestroyed callback and
     * keeps the list.
     */
    public final void _notifyListenersCreated() {
        for (int i = 0; i < listenerList.count(); i++) {
            listenerList.get(i).onEntityDestroyed(this);
        }
    }
    public void setParentInvalid() {
        parent = InvalidEntity.getInstance();
    }
    /**
     * Handled attributes return early without reaching onSwitchEvent. hideHPBar is handled only
     * when a bar exists and otherwise falls through to the remaining checks. changePathType
     * accepts loop, pingPong and once and ignores other values.
     */
    public final void entitySwitchEvent(Switch_v2 sw, String attribute, String value) {
        if (hasHealthBar() && attribute.equalsIgnoreCase("hideHPBar")) {
            boolean hidden = Boolean.parseBoolean(value);
            getAnyHealthBar().hidden = hidden;
            return;
        }

        if (attribute.equalsIgnoreCase("changePath")) {
            PathWay.attachNamed(this, value, -1);
            return;
        }

        if (attribute.equalsIgnoreCase("changeDirection")) {
            pathWay.moveInDirection(value);
            return;
        }

        if (attribute.equalsIgnoreCase("changePathType")) {
            switch (value) {
                case "loop":
                    changePathType(0);
                    break;
                case "pingPong":
                    changePathType(1);
                    break;
                case "once":
                    changePathType(2);
                    break;

            }
            return;
        }
        onSwitchEvent(sw, attribute, value);
    }
    /**
     * positionY is negated, so a switch value of 100 puts the entity at y = -100. A reset value of
     * -999 returns at once; every other case also forwards to onSwitchEvent.
     */
    public final void entitySwitchEvent(Switch_v2 sw, String attribute, float value) {
        if (attribute.equalsIgnoreCase("positionX")) {
            position.x = value;
        } else if (attribute.equalsIgnoreCase("positionY")) {
            position.y = -value;
        } else if (attribute.equalsIgnoreCase("reset")) {
            if (value == -999) {
                return;
            }
            reset();
        }
        onSwitchEvent(sw, attribute, value);
    }

    /**
     * Only when the previous type was 2 is pathWay.updateVelocity called.
     */
    public void changePathType(int value) {
        int oldValue = pathType;
        pathType = value;
        if (oldValue == 2) {
            pathWay.updateVelocity();
        }
    }
    public boolean isCollisionWith(Collision c) {
        return false;
    }
    public void paintTrail(PolygonSpriteBatch spriteBatch, Point cameraPosition) {
    }
    public void resetHP(float val) {
        currentHP = val;
        maxHP = val;
    }
    /**
     * Translates by the parent's delta, then rotates around the parent's position with the given
     * trig values, adds the rotation delta, re-registers in the map grid when a game object
     * exists, and recurses to its own children. A parent moving +10 on x with no rotation moves
     * the child +10 on x.
     */
    public void updateFromParent(float factorX, float factorY, float rotation, float cos, float sin) {
        saveOldParameters();
        position.x += factorX;
        position.y += factorY;
        float finalX = Utility.rotateXSinCos(parent.position.x, parent.position.y,position.x,position.y,cos,sin);
        float finalY = Utility.rotateYSinCos(parent.position.x, parent.position.y,position.x,position.y,cos,sin);
        float dx = finalX - position.x;
        float dy = finalY - position.y;
        position.x += dx;
        position.y += dy;
        this.rotation += rotation;
        if (PolygonMap.getInstance() != null && gameObject != null) {
            PolygonMap.getInstance().grid.addGameObject(this);
        }
        updateChildren();
    }
    public void updateFromParentEmpty() {
    }
    public void createBubblesObj() {

    }
    public void onDestroy() {
        resetAnimations();
    }
    /**
     * Matching is case-insensitive; an unrecognised value leaves the current type unchanged.
     */
    public void setCinematicUpdateType(EntityMapInfo entityMapInfo) {
        String type = entityMapInfo.attributes.getOrDefault("cinematicUpdateType", null);

        if (type == null) {
            cinematicUpdateType = -1;
        } else if (type.equalsIgnoreCase("updateAnimationAndCollision")) {
            cinematicUpdateType = CINEMATIC_UPDATE_TYPE_ANIMATION_AND_COLLISION;
        } else if (type.equalsIgnoreCase("updatePhysics")) {
            cinematicUpdateType = CINEMATIC_UPDATE_TYPE_PHYSICS_WITH_CINEMATIC;
        }
    }
    /**
     * Selected entities are frozen. The snapshot is saved before updating so updateChildren sees
     * this frame's movement; volume and spawner event checks run before the update; children and
     * the health bar follow it.
     */
    public final void updateEntity() {
        if (isSelected) {
            return;
        }
        this.setDeltaTime(ViewGameplay.timeScale);
        saveOldParameters();
        setVolume();
        fireSpawnerEventsInRange();
        if (isCinematicPlaying) {
            cinematicUpdateEntity();
        } else {
            update();
        }

        updateCounter++;
        if (updateCounter == delayedUpdateFactor) {
            updateCounter = 0;
            delayedUpdate();
        }

        updateChildren();
        if (healthBar != null) {
            healthBar.update();
        } else if (ViewGameplay.playerHealthBar != null && ViewGameplay.playerHealthBar.owner.UID == this.UID) {
            ViewGameplay.playerHealthBar.update();
        } else if (ViewGameplay.secondaryHealthBar != null && ViewGameplay.secondaryHealthBar.owner.UID == this.UID) {
            ViewGameplay.secondaryHealthBar.update();
        }
    }
    public abstract void delayedUpdate();
    public void setDeltaTime(float deltaTime) {
    }
    /**
     * The blend pair is set before each paint so one entity's choice never carries over to the
     * next; ID 9997 gets its own pair. The health bar is queued with the map every time the entity
     * paints.
     */
    public void paintEntity(PolygonSpriteBatch spriteBatch, Point cell) {
        if (ID == 9997) {
            spriteBatch.setBlendFunction(774, 1);
        } else {
            spriteBatch.setBlendFunction(770, 771);
        }
        paint(spriteBatch, cell);
        if (healthBar != null) {
            PolygonMap.getInstance().addHealthBar(healthBar);
        }
    }
    /**
     * A selected entity gets a translucent green rectangle over its bounds; abs keeps the size
     * positive when edges are reversed.
     */
    public final void entityPaintDebug(PolygonSpriteBatch spriteBatch, Point cell) {
        paintDebug(spriteBatch, cell);
        if (isSelected) {
            Bitmap.fillRect(spriteBatch, left - cell.x, top - cell.y, Math.abs(left - right), Math.abs(top - bottom), 0, 255, 0, 150);

        }
    }
    /**
     * A different cinematic still driving this entity is finished first. The manager for this
     * cinematic's UID must have been registered through addCinematicData, or startTimeLines is
     * called on null.
     */
    public final void onCinematicStarted(Cinematic cinematic) {
        if (currentEntityTimeLineManager != null && currentEntityTimeLineManager.cinematic.UID != cinematic.UID) {
            currentEntityTimeLineManager.cinematic.finish();
        }

        EntityTimeLineManager temp = entityTimeLineManagerCollection.get(cinematic.getUID());

        currentEntityTimeLineManager = temp;
        isCinematicPlaying = true;
        currentEntityTimeLineManager.startTimeLines();
        onCinematicStartEvent(cinematic);
    }
    /**
     * Only the cinematic currently driving the entity ends cinematic mode; finishing any other one
     * is ignored.
     */
    public final void onCinematicFinished(Cinematic cinematic) {
        if (currentEntityTimeLineManager != null && currentEntityTimeLineManager.cinematic.UID == cinematic.UID) {
            currentEntityTimeLineManager = null;
            isCinematicPlaying = false;
            onCinematicFinishEvent(cinematic);
        }
    }
    /**
     * Entries are removed through the iterator while walking, and the entity is taken out of each
     * cinematic's actor list.
     */
    public void removeFromCinematicTimeLines() {
        for (Iterator it = entityTimeLineManagerCollection.keyIterator(); it.moveNext(); ) {
            EntityTimeLineManager timelineManager = entityTimeLineManagerCollection.get((Integer) it.getCurrent());
            Cinematic cinematic = timelineManager.cinematic;
            cinematic.removeActor(this);
            it.remove();
        }

        if (currentEntityTimeLineManager != null) {
            isCinematicPlaying = false;
            currentEntityTimeLineManager = null;
        }
    }
    public final void onCinematicReversed(Cinematic cinematic) {
        if (isCinematicPlaying) {
            currentEntityTimeLineManager.reverseTimeLines();
        }
        cinematicReversed(cinematic);
    }
    public void updateBeforeCinematicTimeLineUpdate() {
    }
    public void updateAfterCinematicTimeLineUpdate() {
    }
    /**
     * Requires an active timeline manager, since the cinematic is read from it.
     */
    public final void onCinematicAction(String actionName, String[] args) {
        Debug.logInfo("Cinematic Event in " + this.name + " action " + actionName);
        onCinematicEvent(actionName, args, currentEntityTimeLineManager.cinematic);
    }
    /**
     * Timelines are advanced first. Type 0 then only advances the game object's animation and
     * collision bounds, type 1 runs the full update, and -1 does nothing further.
     */
    public final void cinematicUpdateEntity() {
        updateBeforeCinematicTimeLineUpdate();
        if (currentEntityTimeLineManager != null) {
            currentEntityTimeLineManager.updateTimeLines();

            if (cinematicUpdateType == CINEMATIC_UPDATE_TYPE_ANIMATION_AND_COLLISION) {
                if (gameObject != null) {
                    if (gameObject.animation != null) {
                        gameObject.animation.advance();
                    }

                    if (gameObject.collision != null) {
                        gameObject.collision.updateBounds();
                    }
                }
            } else if (cinematicUpdateType == CINEMATIC_UPDATE_TYPE_PHYSICS_WITH_CINEMATIC) {
                update();
            }
        }
        updateAfterCinematicTimeLineUpdate();
    }
    /**
     * The hook runs before listeners are told.
     */
    public final void create() {
        onCreate();
        _notifyListenersCreated();
    }
    /**
     * Order matters: switches and spawners must be parsed before setUpSpawnerEventTimes looks up
     * spawner arrays, and checkForParentBone needs the parent links that exist only once all
     * objects are created.
     */
    public final void createdAllObjects() {
        Debug.logInfo("onCreatedAllObjects call for: " + this);
        onCreatedAllObjects();
        setUpSwitches();
        setUpBulletSpawners();
        setUpSpawnerEventTimes();
        checkForParentBone();
    }
    public void setScaleFromWaveSpawnPoint(float param) {
        setScale(param);
    }
    public final void deallocateEntity() {
        deallocate();
        deallocateGameObject();
        Deallocator.deallocate(this, null, false);
    }
    public void deallocateGameObject() {

    }
    /**
     * Releases the shared health bar slots this entity owns, notifies listeners and leaves all
     * cinematics. Spine-spawned effects are then ended: ID 354 Trails stop emitting, ID 433
     * SpriteVFX are removed only when looping without end (loopCount -1), and others are removed.
     * The tables are cleared so later completion callbacks find nothing.
     */
    public final void destroy() {
        stopLoopingSpineSounds();
        onDestroy();

        if (ViewGameplay.playerHealthBar != null && ViewGameplay.playerHealthBar.owner.UID == this.UID) {
            ViewGameplay.playerHealthBar = null;
        }
        if (ViewGameplay.secondaryHealthBar != null && ViewGameplay.secondaryHealthBar.owner.UID == this.UID) {
            ViewGameplay.secondaryHealthBar = null;
        }
        _notifyListenersDestroyed();
        removeFromCinematicTimeLines();
        Iterator iterator = vfxFromSpineEventsTable.keyIterator();
        while (iterator.moveNext()) {
            String str = (String) iterator.getCurrent();
            Entity toRemove = vfxFromSpineEventsTable.get(str);

            if (toRemove.ID == 354) {
                ((Trail) toRemove).stopEmission();
            } else if (toRemove.ID == 433) {
                SpriteVFX vfx = (SpriteVFX) toRemove;
                if (vfx.loopCount == -1) {
                    vfx.setRemove(true);
                }
            } else {
                toRemove.setRemove(true);
            }

        }
        vfxFromSpineEventsTable.clear();
        vfxIDTable.clear();
        reverseTableVfxFromSpineEvents.clear();
    }
    /**
     * Finds the effect by UID and drops its entries from all three tracking tables; the other
     * three completion callbacks do the same.
     */
    public void onAdditiveVFXComplete(AdditiveVFX vfx, int eventID) {
        Entity entity = vfxIDTable.remove(vfx.UID);
        if (entity != null) {
            String key = reverseTableVfxFromSpineEvents.remove(entity);
            vfxFromSpineEventsTable.remove(key);
        }
    }
    public void onFireVFXComplete(FireVFX vfx, int eventID) {
        Entity entity = vfxIDTable.remove(vfx.UID);
        if (entity != null) {
            String key = reverseTableVfxFromSpineEvents.remove(entity);
            vfxFromSpineEventsTable.remove(key);
        }
    }
    public void onVFXComplete(VFX vfx, int eventID) {
        Entity entity = vfxIDTable.remove(vfx.UID);
        if (entity != null) {
            String key = reverseTableVfxFromSpineEvents.remove(entity);
            vfxFromSpineEventsTable.remove(key);
        }
    }
    public void onSpriteVFXComplete(SpriteVFX vfx, int eventID) {
        Entity entity = vfxIDTable.remove(vfx.UID);
        if (entity != null) {
            String key = reverseTableVfxFromSpineEvents.remove(entity);
            vfxFromSpineEventsTable.remove(key);
        }
    }
    public void onFireVFXEvent(FireVFX vfx, int eventID, float time, String message) {
    }
    public void onAdditiveVFXEvent(AdditiveVFX vfx, int eventID, float time, String message) {
    }
    public void onVFXEvent(VFX vfx, int eventID, float time, String message) {
    }
    @Override
    public String toString() {
        // Prints the runtime class name and map name, as in "[Parachute :: parachute.123]".
        return "[" + this.getClass().getSimpleName() + " :: " + name + "]";
    }
}
