/*
 * Controls the Aries zodiac boss as a state machine: it owns one object per AriesStates id,
 * forwards update, collision and animation callbacks to currentState, and switches with
 * requestState. The fight opens with AriesFormEnter, cycles through flight, ram and return, runs
 * AriesShootChaser once at half HP, and ends in AriesFormExit after one 609 event per weak spot.
 * Stats come from map attributes with aries.csv as fallback.
 */
package com.taltavik.newgameproject.enemies.bosses.zodiac.AriesBoss;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.bullets.enemybullets.AriesBossBullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.bosses.WeakSpot;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;

public class EnemyBossAries extends Enemy {
    /**
     * Loaded once by loadConfig and shared by all instances until _deallocateStatic releases it.
     */
    public static ConfigrationAttributes config;
    public int weakSpotBlastId;

    public Array<Bone> weakSpotBones;
    public DictionaryKeyValue<String, WeakSpot> weakSpots;
    /**
     * Starts at the number of weak-spot bones and drops by one per 609 event; reaching 0 ends the
     * fight.
     */
    public int weakSpotCount;

    /**
     * Static: written by loadStats and read by AriesRam, so the most recently loaded instance sets
     * it for all.
     */
    public static float ramSpeed;

    public Timer restTimer;
    public Timer trackingTimer;

    /**
     * Static: written in onAwake and read by AriesFly.enter as the centre of the horizontal swing.
     */
    public static float enterX;
    public float enterStopX;
    public float offscreenX;

    public float minY;
    public float maxY;

    /**
     * Keyed by AriesStates ids; requestState reads from here, so an id must be filled in
     * createStates before it is requested.
     */
    public DictionaryKeyValue<Integer, AriesStates> states;

    public AriesStates currentState;
    public AriesStates previousState;

    public EnemyBossAries(EntityMapInfo boss) {
        super(5001, boss);
        loadConfig();
        initialize();
    }

    private void createWeakSpots(){
        collectWeakSpotBones();
        // The count is taken before the loop so each spot gets an equal share of maxHP: 900 HP
        // over three bones gives 300 each.
        weakSpotCount = weakSpotBones.size;

        weakSpots = new DictionaryKeyValue<>();
        for (int i = 0; i < weakSpotCount; i++) {
            String key = "boundingbox" + (i + 1);
            WeakSpot weakSpot = new WeakSpot(maxHP / weakSpotCount, weakSpotBones.get(i), -1, -1, collision.spineAabb.getBoundingBox(key), this);
            weakSpot.name = "WeakSpot.00" + (i + 1);
            weakSpots.put(key, weakSpot);
        }
    }

    private void createStates() {
        // dieState is where AriesEnterScreen, AriesTakePosition and AriesShootChaser return; here
        // it is the flight loop.
        dieState = AriesStates.ARIES_FLY;
        states = new DictionaryKeyValue<>();

        states.put(AriesStates.ARIES_FLY, new AriesFly(this));
        states.put(AriesStates.ARIES_ENTER_SCREEN, new AriesEnterScreen(this));
        states.put(AriesStates.ARIES_TAKE_POSITION, new AriesTakePosition(this));
        states.put(AriesStates.ARIES_RAM, new AriesRam(this));
        states.put(AriesStates.ARIES_SHOOT_CHASER, new AriesShootChaser(this));
        states.put(AriesStates.ARIES_FORM_ENTER, new AriesFormEnter(this));
        states.put(AriesStates.ARIES_FORM_EXIT, new AriesFormExit(this));
    }

    private WeakSpot getActiveWeakSpot() {
        // Returns the first collision this frame whose name is a weak-spot key, or null when only
        // other boxes were hit.
        Iterator it = collision.spineAabb.collisionList.iterator();
        while (it.moveNext()) {
            Collision col = (Collision) it.getCurrent();
            WeakSpot weakSpot = weakSpots.get(col.name);
            if (weakSpot != null) {
                return weakSpot;
            }
        }

        return null;
    }

    public static void loadConfig() {
        if (config == null) {
            config = new ConfigrationAttributes("Configs/GameObjects/enemies/bosses/zodiacBosses/aries.csv");
        }
    }

    private void loadStats() {
        maxHP = getConfigFloat("HP");
        currentHP = maxHP;

        movementSpeed = getConfigFloat("speed");
        velocity.x = movementSpeed;
        gravity = getConfigFloat("gravity");
        velocity.y = gravity;

        rangeY = getConfigFloat("rangeY");
        damage = getConfigFloat("acidicBodyDamage");
        bulletData.damage = getConfigFloat("bulletDamage");

        restTimer = new Timer(getConfigFloat("restTimer"));
        trackingTimer  = new Timer(getConfigFloat("trackingTime"));

        EnemyBossAries.ramSpeed = getConfigFloat("ramSpeed");
        weakSpotBlastId = PlatformService.hashString(getConfigString("weakSpotBlast"));
    }

    private String getConfigString(String key) {
        // An entity map attribute overrides the csv value for the same key.
        return entityMapInfo.attributes.getOrDefault(key, (String)config.attributes.get(key));
    }

    private float getConfigFloat(String key) {
        // Float.parseFloat throws if neither source holds the key or the text is not a number.
        return Float.parseFloat(entityMapInfo.attributes.getOrDefault(key, (String)config.attributes.get(key)));
    }

    @Override
    public void handleCollision(GameObject obj) {
        currentState.onCollide(obj);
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

    @Override
    public void onAttackEvent() {
        float boneX = headBone.getWorldX();
        float boneY = headBone.getWorldY();
        float angleY = headBone.getWorldRotationX();
        // The bullet direction is (cos, sin) of the bone's world rotation: 30 degrees gives
        // (0.866, 0.5) and a bullet rotation of 150.
        float angleX = Utility.cosDeg(angleY);
        float angleZ = Utility.sinDeg(angleY);

        bulletData.set(boneX, boneY, angleX, angleZ, getScaleX(), getScaleY(), 180f - angleY, bulletData.damage, false, drawOrder - 1);
        bulletData.owner = this;
        AriesBossBullet.spawn(bulletData);
    }

    @Override
    public void applyDamage(Entity attacker, float damage) {
        // Only a hit on a weak spot does harm: the spot takes the raw damage and the boss loses
        // damage times damageTakenMultiplier.
        WeakSpot weakSpot = getActiveWeakSpot();
        if (weakSpot != null) {
            weakSpot.applyDamage(damage);
            currentHP -= damage * damageTakenMultiplier;
            return;
        }

        if (attacker.isBullet) {
            // A bullet that hits elsewhere gets event 12 back with the boss as source, and the
            // boss HP is unchanged.
            attacker.onExternalEvent(12, this);
        }
    }

    private void initShootBone() {
        headBone = animation.skeleton.skeleton.findBone("shootBone");
    }

    private void collectWeakSpotBones() {
        Array<Bone> bones = animation.skeleton.skeleton.getBones();
        weakSpotBones = new Array<>();

        for (int i = 0; i < bones.size; i++) {
            String name = bones.get(i).toString();

            if (name.contains("weakSpot")) {
                weakSpotBones.add(bones.get(i));
            }
        }
    }

    @Override
    public boolean allowTakeDamageFromKnife() {
        return getActiveWeakSpot() != null;
    }

    public void initialize() {
        loadStats();
        createStates();

        BitmapCacher.loadZodiacAries();
        // The animation must exist before the collision, which wraps its skeleton, and before
        // createWeakSpots, which reads bones and bounding boxes from both.
        animation = new SkeletonAnimation(this, BitmapCacher.zodiacAries);
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayerName("enemyLayer");
        animation.advance();

        createWeakSpots();

        initFromAttributes(config);

        currentState = states.get(AriesStates.ARIES_FORM_ENTER);
        currentState.enter();

        initShootBone();

        isAcidBody = true;
        targetable = false;
        faceTowardPlayer();
    }

    @Override
    public void updateEnemy() {
        // State logic runs first, then the animation advances, and collision bounds are refreshed
        // last so the next hit tests use this frame's pose.
        currentState.update();
        animation.advance();

        collision.updateBounds();
    }

    @Override
    public boolean isPlayerInShootRange() {
        // Only vertical distance counts: with rangeY 50, a player 40 units above or below is in
        // range at any horizontal distance.
        return Math.abs(ViewGameplay.player.position.y - position.y) <= rangeY;
    }

    @Override
    public void onAwake() {
        // Example: view right edge 1280 and animation width 200 give enterX 1080, enterStopX 980
        // and offscreenX 1180.
        enterStopX = enterX = CameraController.getViewEndX() - animation.getWidth();
        enterStopX -= animation.getWidth() / 2;
        offscreenX = enterX + animation.getWidth() / 2;

        minY = CameraController.getViewY() + animation.getHeight();
        maxY = CameraController.getViewBottom() - animation.getHeight();


        for (int i = 0; i < weakSpotCount; ++i) {
            String key = "boundingbox" + (i + 1);
            // Each weak spot is added to the PolygonMap entity list as its own entity under its
            // WeakSpot.00n name.
            EntityCreatorAlphaGuns2.addElementEntityList(PolygonMap.getInstance(), weakSpots.get(key), weakSpots.get(key).name);
        }
        Entity vfx = AdditiveVFX.createAdditiveVFX(AdditiveVFX.FORM_CHANGING, 1, this, true, weaponBone);
        if (vfx != null) {
            vfx.setScale(2f);
        }
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point cameraDrawingOffset) {
        EnemyUtils.draw(this, polygonSpriteBatch, cameraDrawingOffset);
    }

    @Override
    public void onExternalEvent(int eventID, Entity entity) {
        super.onExternalEvent(eventID, entity);

        if (eventID == 609) {
            // The count falls by one per 609 event; the event that takes it to 0 sets HP to 0 and
            // starts AriesFormExit.
            --weakSpotCount;
            if (weakSpotCount == 0) {
                currentHP = 0;
                requestState(AriesStates.ARIES_FORM_EXIT);
            }
        }
    }

    @Override
    public void removeIfOffScreen() {

    }

    @Override
    public void onCustomAnimEvent(int trackId, float time, String event) {
        currentState.onAnimationEvent(trackId, time, event);
    }

    @Override
    public void onAnimStateComplete(int animationId) {
        // Drives the animation chains in AriesFormEnter, AriesRam and AriesShootChaser;
        // AriesFormExit removes the boss here.
        currentState.onAnimationComplete(animationId);
    }

    public boolean deallocated = false;

    @Override
    public void _deallocateClass() {
        // AriesStates.deallocateState calls back into this method; the flag turns that nested call
        // into a no-op, and it is cleared at the end so a later call runs again.
        if (deallocated) {
            return;
        }

        deallocated = true;

        if (currentState != null) {
            currentState.deallocateState();
        }
        currentState = null;
        if (previousState != null) {
            previousState.deallocateState();
        }
        previousState = null;
        if (states != null) {
            Iterator it = states.keyIterator();
            while (it.moveNext()) {
                if (states.get((Integer) it.getCurrent()) != null) {
                    states.get((Integer) it.getCurrent()).deallocateState();
                }
            }

            states.clear();
        }
        states = null;

        weakSpotBones = null;
        if (weakSpots != null) {
            Iterator it = weakSpots.keyIterator();
            while (it.moveNext()) {
                if (weakSpots.get((String) it.getCurrent()) != null) {
                    weakSpots.get((String) it.getCurrent())._deallocateClass();
                }
            }

            weakSpots.clear();
        }
        weakSpots = null;
        if (restTimer != null) {
            restTimer.dispose();
        }
        restTimer = null;
        if (trackingTimer != null) {
            trackingTimer.dispose();
        }
        trackingTimer = null;
        super._deallocateClass();

        deallocated = false;
    }

    @Override
    public void paintDebug(PolygonSpriteBatch batch, Point cameraDrawingOffset) {
        super.paintDebug(batch, cameraDrawingOffset);
        Bitmap.drawStringBetween(batch, "" + currentState, position, cameraDrawingOffset);
    }

    @Override
    public void resetHP(float newHP) {
        this.currentHP = newHP;
        this.maxHP = newHP;

        Iterator it = weakSpots.keyIterator();
        while (it.moveNext()) {
            String key = (String) it.getCurrent();
            WeakSpot weakSpot = weakSpots.get(key);
            // Example: newHP 1200 with 4 weak spots left gives each spot 300 max and current HP.
            weakSpot.maxHP = weakSpot.currentHP = maxHP / weakSpotCount;
        }
    }

    @Override
    public boolean shouldUpdateObject(Rect buffer) {
        // Always true, so the boss keeps updating while outside the view.
        return true;
    }

    @Override
    public void requestState(int stateId) {
        // The old state's exit runs before the new state's enter, so values it sets, such as
        // movementAngle -90, are in place when the new state starts.
        previousState = currentState;
        previousState.exit();
        currentState = states.get(stateId);
        currentState.enter();
    }
}
