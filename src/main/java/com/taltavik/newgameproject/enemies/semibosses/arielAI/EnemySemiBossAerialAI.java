/*
 * Aerial semi-boss that hovers near the player and can only be hurt through weak-spot bounding
 * boxes while its shutter bone is scaled open. The constructor loads assets and config, builds ten
 * states keyed by id, then enters Enter in a boss scene or Fly otherwise. Each frame updateEnemy
 * runs the current state and then derives immunity from the shutter scale. States switch through
 * changeState, which remembers the old state so PrepareToFire can return to it. Damage is routed
 * to the touched weak spot, and the boss dies when every weak spot has reported event 609.
 */
package com.taltavik.newgameproject.enemies.semibosses.arielAI;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.bosses.WeakSpot;
import com.taltavik.newgameproject.screens.ScreenBossFight;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

public class EnemySemiBossAerialAI extends Enemy {
    /**
     * Shared by all instances; loadConfig fills it once and _deallocateStatic releases it.
     */
    public static ConfigrationAttributes config;
    /**
     * X the Enter state drifts toward; a value of 0 is replaced with the camera view center in
     * onAwake.
     */
    public float walkTargetX;
    public boolean disposing = false;
    public Cinematic introCinematic, freezeCinematic;
    /**
     * State ids that Fly draws from each time its attack timer elapses.
     */
    public NumberPool attackPool;
    /**
     * Maps each integer state id to its AerialAIState, as filled in createStates.
     */
    public DictionaryKeyValue states;
    public Bone muzzle2Bone, muzzle1Bone, shutterBone;
    public AerialAIState currentState, previousState;
    public AdditiveVFX leftVfx, rightVfx, centerVfx;
    /**
     * Wobble angle in degrees, kept in 0 to 360 by hover; shared by all states so the wobble
     * continues smoothly across state changes.
     */
    public float angle = 0;
    /**
     * Lerp factor per update used by hover to chase the player's x.
     */
    public float playerChaseSpeed;
    public int attackInterval;
    public float fireBallDamage;
    public int maxMagneticFireBallShots;
    public int maxHalfSpreadFireBalls;
    public int maxHalfSpreadFireBallWaves;
    public int maxFullSpreadFireBalls;
    public int maxFullSpreadFireBallWaves;
    public int spreadAngleRangeMax;
    public int spreadAngleRangeMin;
    public int magneticBulletSpeed;
    public int magneticBulletRadius;
    public String cinematicNode1Name;
    public String cinematicNode3Name;
    public Array weakSpotBones;
    /**
     * Keyed by bounding box name (boundingbox1, boundingbox2, ...) so names from the collision
     * list map straight to weak spots.
     */
    public DictionaryKeyValue weakSpots;
    /**
     * Counts down on each event 609; also divides HP between weak spots in createWeakSpots and
     * resetHP.
     */
    public int aliveWeakSpotCount;


    /**
     * Create Enemy using an {@link EntityMapInfo}.
     *
     * @param entityMapInfo
     */
    public EnemySemiBossAerialAI(EntityMapInfo entityMapInfo) {
        super(62, entityMapInfo);

        BitmapCacher.loadAerialAI();
        SoundManager.loadAerialSounds();

        animation = new SkeletonAnimation(this, BitmapCacher.aerialAI);
        animation.play(Constants.AERIAL_AI.idleAnim, false, -1);

        // Collision bounds come from the two named skeleton bounding boxes.
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this, "boundingboxA", "boundingboxB");
        collision.setLayerName("enemyLayer");

        // Default attacks: magnetic fire balls, both spikes, half spread, single spike.
        attackPool = new NumberPool<>(new Integer[] {6, 8, 5, 7});
        // Config must be loaded before readConfig, which falls back to its values.
        loadConfig();
        readConfig(entityMapInfo.attributes);

        // States are built after readConfig because Fly's constructor reads attackInterval.
        createStates();

        muzzle2Bone = animation.skeleton.skeleton.findBone("muzzle2");
        muzzle1Bone = animation.skeleton.skeleton.findBone("muzzle1");
        shutterBone = animation.skeleton.skeleton.findBone("shutterBone");

        // isMoving comes from the isBossScene setting: a boss scene starts in Enter (0), otherwise
        // the fight starts directly in Fly (1).
        currentState = (AerialAIState) (isMoving ? states.get(0) : states.get(1));
        currentState.enter();
        // The skeleton is advanced once before the weak spots are built from its bones and
        // bounding boxes.
        animation.advance();

        createWeakSpots();
        targetable = false;

        initFromAttributes(config);

        Bullet.initMagneticBulletPool();
        Bullet.initCustomBulletPool();
        Bullet.initMagneticBulletPool();
    }
	
	/**
	 * Pairs the i-th collected bone with the bounding box numbered i + 1 and gives each an equal
	 * share of maxHP; for example, maxHP 300 with three weak-spot bones gives 100 each on
	 * boundingbox1 to boundingbox3. The pairing therefore follows the skeleton's bone order.
	 */
	private void createWeakSpots() {
        collectWeakSpotBones();

        aliveWeakSpotCount = weakSpotBones.size;
        weakSpots = new DictionaryKeyValue<>();
        for(int i = 0; i < aliveWeakSpotCount; i++) {
            String boundingBoxName = "boundingbox" + (i + 1);
            Entity weakSpot = new WeakSpot(maxHP / aliveWeakSpotCount, (Bone) weakSpotBones.get(i), -1, -1, this.collision.spineAabb.getBoundingBox(boundingBoxName), this);
            weakSpot.name = "WeakSpot.00" + (i+1);

            weakSpots.put(boundingBoxName, weakSpot); // Again, here we're putting them in such a way (linked with boundingboxes) that makes it easier for searching among a list of collisions returned from the collision.spineAabb.collisions ArrayList.
        }
	}

    /**
     * Ids here must match the id each state passes to its super constructor and the numbers used
     * in attackPool and readConfig.
     */
    private void createStates() {
        states = new DictionaryKeyValue();
        states.put(0, new Enter(this));
        states.put(1, new Fly(this));
        states.put(2, new ShootFireBall(this));
        states.put(3, new PrepareToFire(this));
        states.put(4, new ShootSpreadingFireBallFull(this));
        states.put(5, new ShootSpreadingFireBallHalf(this));
        states.put(6, new ShootMagneticFireBalls(this));
        states.put(7, new ShootEnergyBallFromSingleSpike(this));
        states.put(8, new ShootEnergyBallFromBothSpikes(this));
        states.put(9, new DieState(this));

        // onExternalEvent switches to this state when the last weak spot falls.
        deathState = 9;
    }

    /**
     * Later instances reuse the loaded CSV until _deallocateStatic clears it.
     */
    public static void loadConfig() {
        if (config != null)
            return;

        config = new ConfigrationAttributes("Configs/GameObjects/enemies/semiBosses/aerialAI.csv");
    }

    /**
     * Each value prefers the map attribute and otherwise uses the config default. The die blink
     * time is stored in speedScale and also sizes flickerTimer. For the getConfigString keys, a
     * key missing from both sources leaves nothing to parse, and parsing throws.
     */
    private void readConfig(DictionaryKeyValue gameObjectAttributes) {
        // Read gameObjectAttributes

        maxHP = currentHP = gameObjectAttributes.containsKey("HP") ? Float.parseFloat((String) gameObjectAttributes.get("HP")) : config.hp;
        this.damage = Float.parseFloat((String) gameObjectAttributes.getOrDefault("acidicBodyDamage", config.acidicBodyDamage + ""));
        this.movementSpeed = gameObjectAttributes.containsKey("speed") ? Float.parseFloat((String) gameObjectAttributes.get("speed")) : config.speed;
        this.gravity = gameObjectAttributes.containsKey("gravity") ? Float.parseFloat((String) gameObjectAttributes.get("gravity")) : config.gravity;
        this.maxVelocityY = gameObjectAttributes.containsKey("maxDownwardVelocity") ? Float.parseFloat((String) gameObjectAttributes.get("maxDownwardVelocity")) : config.maxDownwardVelocity;

        range = gameObjectAttributes.containsKey("range") ? Float.parseFloat((String) gameObjectAttributes.get("range")) : config.range;
        hitSpeed = gameObjectAttributes.containsKey("dieVelocityX") ? Float.parseFloat((String) gameObjectAttributes.get("dieVelocityX")) : config.dieVelocityX;
        fallSpeedScale = gameObjectAttributes.containsKey("dieVelocityY") ? Float.parseFloat((String) gameObjectAttributes.get("dieVelocityY")) : config.dieVelocityY;

        speedScale = gameObjectAttributes.containsKey("dieBlinkTime") ? Float.parseFloat((String) gameObjectAttributes.get("dieBlinkTime")) : config.dieBlinkTime;
        flickerTimer = new Timer(speedScale);

        fireBallDamage = Float.parseFloat(getConfigString("fireBallDamage"));
        maxMagneticFireBallShots = Integer.parseInt(getConfigString("maxMagneticFireBallShots"));
        maxHalfSpreadFireBalls = Integer.parseInt(getConfigString("maxHalfSpreadFireBalls"));
        maxHalfSpreadFireBallWaves = Integer.parseInt(getConfigString("maxHalfSpreadFireBallWaves"));
        maxFullSpreadFireBalls = Integer.parseInt(getConfigString("maxFullSpreadFireBalls"));
        maxFullSpreadFireBallWaves = Integer.parseInt(getConfigString("maxFullSpreadFireBallWaves"));
        spreadAngleRangeMax = Integer.parseInt(getConfigString("spreadAngleRangeMax"));
        spreadAngleRangeMin = Integer.parseInt(getConfigString("spreadAngleRangeMin"));
        magneticBulletSpeed = Integer.parseInt(getConfigString("magneticBulletSpeed"));
        magneticBulletRadius = Integer.parseInt(getConfigString("magneticBulletRadius"));
        playerChaseSpeed = Float.parseFloat(getConfigString("playerChaseSpeed"));
        attackInterval = Integer.parseInt(getConfigString("intervalBetweenAttacks"));

        // Cinematic node names are read only in a boss scene, where onCreatedAllObjects looks them
        // up.
        isMoving = Boolean.parseBoolean(getConfigString("isBossScene"));
        if(isMoving) {
            cinematicNode1Name = getConfigString("cinematicNode1");
            cinematicNode3Name = getConfigString("cinematicNode3");
        }
        walkTargetX = Float.parseFloat(getConfigString("walkTargetX"));

        // Each count defaults to 0 when the map gives no value.
        int countShootFireBall = Integer.parseInt(entityMapInfo.attributes.getOrDefault("shootFireBall", "0"));
        int countSingleEnegyBall = Integer.parseInt(entityMapInfo.attributes.getOrDefault("shootSingleEnegyBall", "0"));
        int countHalfSpreadFireBall = Integer.parseInt(entityMapInfo.attributes.getOrDefault("shootSpreadingFireBallHalf", "0"));
        int countBothEnegyBall = Integer.parseInt(entityMapInfo.attributes.getOrDefault("shootBothEnegyBall", "0"));
        int countMagneticFireBalls = Integer.parseInt(entityMapInfo.attributes.getOrDefault("shootMagneticFireBalls", "0"));

        // Map attributes override the default attack pool with state ids from createStates().
        int sum = countShootFireBall + countSingleEnegyBall + countHalfSpreadFireBall + countBothEnegyBall + countMagneticFireBalls;
        // For example, shootFireBall=2 and shootMagneticFireBalls=1 build the pool [2, 2, 6]. When
        // all counts are 0, the default pool from the constructor is kept.
        if (sum > 0) {
            Integer[] array = new Integer[sum];
            int idx = 0;

            for(int i = 0; i < countShootFireBall; i++) {
                array[idx++] = 2;
            }

            for(int i = 0; i < countSingleEnegyBall; i++) {
                array[idx++] = 7;
            }

            for(int i = 0; i < countHalfSpreadFireBall; i++) {
                array[idx++] = 5;
            }

            for(int i = 0; i < countBothEnegyBall; i++) {
                array[idx++] = 8;
            }

            for(int i = 0; i <countMagneticFireBalls; i++) {
                array[idx++] = 6;
            }

            attackPool = new NumberPool<>(array);
        }
    }

    /**
     * Keeps bones whose string form contains "weakSpot", in the skeleton's bone order.
     */
    private void collectWeakSpotBones() {
        Array bones = animation.skeleton.skeleton.getBones();
        weakSpotBones = new Array();

        for (int i = 0; i < bones.size; i++) {
            if (bones.get(i).toString().contains("weakSpot")) {
                weakSpotBones.add(bones.get(i));
            }
        }
    }

    /**
     * Releases the shared config so the next loadConfig reads the file again.
     */
    public static void _deallocateStatic() {
        if (config != null)
            config.release();
        config = null;
    }

    /**
     * Clears the reference without releasing it.
     */
    public static void _initStatic() {
        config = null;
    }

    @Override
    public void handleCollision(GameObject gameObject) {
        currentState.onCollide(gameObject);
    }

    @Override
    public void applyDamage(Entity entity, float damage) {
        // Only a weak-spot box currently in the collision list can take the hit.
        WeakSpot weakSpot = findActiveWeakSpot();
        // Damage only lands through a touched weak spot while the shutter is open; other bullet hits are sent back to the bullet.
        if(weakSpot != null && !isImmune) {
            // The weak spot takes the raw damage, while the boss total is scaled; for example, 10
            // damage at multiplier 0.5 removes 5 boss HP.
            weakSpot.applyDamage(damage);
            currentHP -= damage * damageTakenMultiplier;
        } else if(entity.isBullet) {
            entity.onExternalEvent(12, this);
        }
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch pBatch, Point cameraPosition) {
        EnemyUtils.draw(this, pBatch, cameraPosition);
    }

    @Override
    public void updateEnemy() {
        currentState.update();
        // Immunity is set after the state update: the boss is immune while the shutter scale is
        // below 1.2. PrepareToFire grows the scale from 1, passing 1.2 after about 25 updates at
        // 0.008 each, while Enter and Fly ease it back toward 1.
        isImmune = shutterBone.getScaleX() < 1.2;
    }

    /**
     * The id must be a key from createStates. The old state is kept in previousState so
     * PrepareToFire can resume it by id.
     */
    public void changeState(int currentStateId) {
        previousState = currentState;
        previousState.exit();
        currentState = (AerialAIState) states.get(currentStateId);
        currentState.enter();
    }

    /**
     * The map attribute comes first and the config value is the default. The result is null when
     * neither has the key.
     */
    public String getConfigString(String key) {
        return entityMapInfo.attributes.getOrDefault(key, (String) config.attributes.get(key));
    }

    @Override
    public void removeIfOffScreen() {

    }

    @Override
    public void onCustomAnimEvent(int animationID, float trackTime, String eventName) {
        currentState.onAnimationEvent(animationID, trackTime, eventName);
    }

    @Override
    public void onAnimStateComplete(int animationID) {
        currentState.onAnimationComplete(animationID);
    }

    @Override
    public void _deallocateClass() {
        // Guard needed because each state's deallocateState calls back into this method; while
        // disposing is set, those calls return at once.
        if (disposing) return;
        disposing = true;
        {
            if (introCinematic != null) {
                introCinematic._deallocateClass();
            }
            introCinematic = null;

            if (freezeCinematic != null) {
                freezeCinematic._deallocateClass();
            }
            freezeCinematic = null;

            if (states != null) {
                for (Iterator<Integer> iterator = states.keyIterator(); iterator.moveNext(); ) {
                    if (states.get(iterator.getCurrent()) != null) {
                        ((AerialAIState)states.get(iterator.getCurrent())).deallocateState();
                    }
                }

                states.clear();
            }
            states = null;

            // The current and previous states are released again after the map is cleared, since
            // they also belong to the map.
            if (currentState != null) {
                currentState.deallocateState();
            }
            currentState = null;

            if (previousState != null)
            {
                previousState.deallocateState();
            }
            previousState = null;

            muzzle2Bone = null;
            muzzle1Bone = null;
            shutterBone = null;

            if (leftVfx != null)
            {
                leftVfx._deallocateClass();
            }
            leftVfx = null;

            if (rightVfx != null)
            {
                rightVfx._deallocateClass();
            }
            rightVfx = null;

            if (centerVfx != null)
            {
                centerVfx._deallocateClass();
            }
            centerVfx = null;

            attackPool = null;

            weakSpotBones = null;
            if (weakSpots != null) {
                for (Iterator<String> iterator = weakSpots.keyIterator(); iterator.moveNext(); ) {
                    if (weakSpots.get(iterator.getCurrent()) != null) {
                        ((WeakSpot)weakSpots.get(iterator.getCurrent()))._deallocateClass();
                    }
                }

                weakSpots.clear();
            }
            weakSpots = null;

            super._deallocateClass();
        }
        disposing = false;
    }

    @Override
    public boolean allowTakeDamageFromKnife() {
        // Knife damage is allowed only while some weak-spot bounding box is touched.
        return findActiveWeakSpot() != null;
    }

    @Override
    public void onAwake() {
        // A walk target of 0 means unset, so the camera view center is used instead.
        if(walkTargetX == 0) walkTargetX = CameraController.getViewCenterX();

        // Registers each weak spot as its own entity in the map's entity list, under its
        // WeakSpot.00N name.
        for(int i = 0; i < aliveWeakSpotCount; i++) {
            String boneName = "boundingbox"+ (i + 1);
            EntityCreatorAlphaGuns2.addElementEntityList(PolygonMap.getInstance(), (Entity) weakSpots.get(boneName), ((WeakSpot) weakSpots.get(boneName)).name);
        }
    }

    @Override
    public void onCinematicEvent(String reference, String parameters[], Cinematic cinematic) {
        // The freeze cue starts the stored freeze cinematic with this boss.
        if(reference.equals("freeze")) {
            ScreenBossFight.startBossCinematic(freezeCinematic, this);
        }else if(reference.equals("fight")) {
            ViewGameplay.player.onBossFightStart();
            changeState(1);
        }
    }

    @Override
    public void onCreatedAllObjects() {
        // Cinematics are looked up only after all objects exist. Enter's update calls
        // introCinematic.start, so the name must resolve in a boss scene.
        if(isMoving){
            this.introCinematic = (Cinematic) PolygonMap.decorationsByName.get(cinematicNode1Name);
            this.freezeCinematic = (Cinematic) PolygonMap.decorationsByName.get(cinematicNode3Name);
        }
    }

    @Override
    public void onExternalEvent(int event, Entity entity) {
        super.onExternalEvent(event, entity);

        // A weak spot reports its defeat; the boss dies once none are left.
        if(event == 609 && --aliveWeakSpotCount == 0) {
            changeState(deathState);
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 switchV2, String switchStatus, float switchValue) {

    }

    @Override
    public void paintDebug(PolygonSpriteBatch pBatch, Point cameraPosition) {
        // The state's toString gives its simple class name.
        Bitmap.drawStringBetween(pBatch, "" + currentState, position, cameraPosition);

        drawString(pBatch, "Immune : " + isImmune, 30, cameraPosition);
    }

    /**
     * Replaces the total HP and splits it evenly across every entry in weakSpots using the current
     * alive count; for example, 600 with 2 alive gives each entry 300.
     */
    @Override
    public void resetHP(float additionalHP) {
        currentHP = additionalHP;
        maxHP = additionalHP;

        for(Iterator<String> idx = weakSpots.keyIterator(); idx.moveNext(); ) {
            String key = idx.getCurrent();
            WeakSpot weakSpot = (WeakSpot) weakSpots.get(key);
            weakSpot.maxHP = weakSpot.currentHP = maxHP/aliveWeakSpotCount;
        }
    }

    /**
     * Returns the first entry in the spine AABB collision list whose name matches a weak-spot box.
     * It returns null when only body boxes are touched, so those hits do not deal damage.
     */
    private WeakSpot findActiveWeakSpot() {
        for (Iterator<Collision> itr = collision.spineAabb.collisionList.iterator(); itr.moveNext(); ) {
            Collision collisionName = itr.getCurrent();
            WeakSpot weakSpot = (WeakSpot) weakSpots.get(collisionName.name);
            if(weakSpot != null) return weakSpot;
        }
        return null;
    }
}
