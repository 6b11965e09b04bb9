/*
 * Runs a wall-mounted boss whose behaviour is split across seven state objects, held in a map
 * under keys 0 to 6. currentBossState receives every frame update, animation event, animation
 * completion and additive VFX completion. Construction loads the shared CSV config once, reads
 * per-entity overrides, builds the skeleton, collision, bones and attack pool, then enters state
 * 0. An activate switch, or the intro cinematic's fight event, later calls startFight, which
 * requests state 1. Public helpers move the carrier bone and spawn helper enemies (gun spawners,
 * space grabbers, weak spot) from bone positions via createGunSpawnerInfo, registering each with
 * PolygonMap.
 */
package com.taltavik.newgameproject.enemies.bosses.WallMachine;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.screens.ScreenBossFight;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class EnemyBossWallMachine extends Enemy {
    /**
     * Re-entry guard for _deallocateClass: the boss deallocates its states, and each state
     * deallocates its boss in turn, so the nested call must return at once. It is true only while
     * teardown is in progress.
     */
    public boolean deallocating = false;

    public Bone weakSpotBone;
    public Bone leftLimitBone;
    public Bone rightLimitBone;
    public Bone healthBarBone;
    /**
     * World X of the limit bones, cached by initLimits; moveCarrier bounces the carrier between
     * these, while trackPlayer compares local X against the limit bones directly.
     */
    public float leftLimit;
    public float rightLimit;
    public float attackFlag;
    public float maxHPFlag;
    public float hpBarHeight;
    public Bone muzzleBone;
    public Bone carrierBone;
    public Enemy gunSpawnerOne;
    public Enemy gunSpawnerTwo;
    public Enemy gunSpawnerThree;
    public Enemy weakSpotEnemy;
    /**
     * Kept as strings because they are copied straight into the HP attribute of the spawned
     * entities' map info.
     */
    public String weakSpotHp;
    public String gunAndSpawnerHp;
    public float weakSpotMaxHp;
    public ArrayList spaceGrabbers;

    /**
     * Incremented by onHitEvent for tracks 7001 and 7002, zeroed by resetHitCount and drawn by
     * paintDebug.
     */
    public int hitCount;
    public EnemyBossWallMachineStates currentBossState;
    public DictionaryKeyValue states;
    public int stateId;
    /**
     * Shared by every instance: loaded on the first construction and released only by
     * _deallocateStatic.
     */
    public static ConfigrationAttributes attributes;
    public Bone spawnerBone1;
    public Bone spawnerBone2;
    public Bone spawnerBone3;
    public float restTimer;
    public float animationSpeed2;
    public float animationVelocityY;
    /**
     * How many copies of state ids 3, 4 and 5 initAttackPool puts into spawnStatePool; read as
     * floats but used as loop counts.
     */
    public float laserAttackCount;
    public float formationAttackCount;
    public float spaceGrabberAttackCount;
    public float formationAttackDamage;
    public float laserAttackDamage;

    public Cinematic introCinematic;
    public Cinematic freezeCinematic;
    public String introCinematicNode;
    public String freezeCinematicNode;
    public NumberPool formationNames;
    public NumberPool objectAnimations;
    public boolean removeOnExplosion;


    public EnemyBossWallMachine(EntityMapInfo eme) {
        super(7000, eme);
        // Must run before initialize, because the read helpers fall back to the static attributes
        // table.
        loadAttributes();
        initialize();
        Bullet.initWallMachineBossLaserPool();
    }

    private void loadAttributes() { //Loading the attributes object from the File Path provided.
        if(attributes == null){
            attributes = new ConfigrationAttributes("Configs/GameObjects/enemies/bosses/wallMachineBoss/wallMachineBoss.csv");
        }
    }

    private void loadConfigValues() { //Utility function for reading config values.
        // Each value comes from the per-entity attributes first, falling back to the shared CSV; a
        // key missing from both makes the float parse throw.
        currentHP = maxHP = readFloat("HP");
        weakSpotHp = readString("weakSpotHP");
        gunAndSpawnerHp = readString("gunAndSpawnerHP");
        damage = readFloat("acidicBodyDamage");
        // The same speed value seeds both movementSpeed and the initial horizontal velocity that
        // moveCarrier steps by.
        velocity.x = movementSpeed = readFloat("speed");
        maxHPFlag = hpBarHeight = readFloat("hpBarHeight");
        attackFlag = readFloat("hpBarWidth");
        restTimer = readFloat("restTimer");
        animationSpeed2 = readFloat("animationSpeed");
        animationVelocityY = readFloat("animationVelocityY");
        laserAttackCount = readFloat("laserAttackCount");
        formationAttackCount = readFloat("formationAttackCount");
        spaceGrabberAttackCount = readFloat("spaceGrabberAttackCount");
        formationAttackDamage = readFloat("formationAttackDamage");
        laserAttackDamage = readFloat("laserAttackDamage");
        // formationName and objectAnimation are comma-separated lists; each entry becomes one
        // element of its NumberPool.
        formationNames = new NumberPool<>(Utility.splitString(readString("formationName"), ","));
        objectAnimations = new NumberPool<>(Utility.splitString(readString("objectAnimation"), ","));
        introCinematicNode = readString("cinematicNode1");
        freezeCinematicNode = readString("cinematicNode3");
        removeOnExplosion = readBoolean("removeOnExplosion");

    }

    /**
     * Empty, so collisions reported to the boss itself cause no reaction.
     */
    @Override
    public void handleCollision(GameObject other) {

    }

    @Override
    public void applyDamage(Entity other, float damage) {
        // Damage reaches the base class only while stateId is 3 and the boss is not invulnerable;
        // in any other state the hit is dropped without effect.
        if(getStateId() == 3 && !invulnerable)
        super.applyDamage(other, damage);
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch g, Point cameraPoint) {
        SpineSkeleton.drawAt(g, animation.skeleton.skeleton, cameraPoint);
        collision.debugRender(g, cameraPoint);
    }

    @Override
    public void updateEnemy() {
        tintEvilEye();

        /*Updating states will update the movement of the limbs and hence those positions need to be updated*/

        currentBossState.update();

        animation.advance();

        collision.updateBounds();
    }

    /**
     * Builds spawn info for a helper entity at the given bone's world position, drawn two layers
     * above the boss, with unit scale, zero angles and an opaque white tint of 255 per channel.
     * The weak spot bone gets weakSpotHp and any other bone gets gunAndSpawnerHp. A random integer
     * is appended to the name to vary it across spawns.
     */
    public final EntityMapInfo createGunSpawnerInfo(Bone bone) {
        animation.advance();
        float[] position = new float[3],
                scale = new float[3],
                angle = new float[3],
                tintColor = new float[4];

        position[0] = bone.getWorldX();
        position[1] = bone.getWorldY();
        position[2] = this.drawOrder+2;

        scale[0] = 1;
        scale[1] = 1;
        scale[2] = 1;
        EntityMapInfo em;
        DictionaryKeyValue list;

        tintColor[0] = 255;
        tintColor[1] = 255;
        tintColor[2] = 255;
        tintColor[3] = 255;

        list = new DictionaryKeyValue();

        if(bone.equals(weakSpotBone)){
            list.put("HP", weakSpotHp);
            em = new EntityMapInfo();
            em.set("wallMachineWeakSpot" + PlatformService.randomInt(), position, angle, scale, tintColor, list);
            return em;
        }

        list.put("HP",gunAndSpawnerHp);
        em = new EntityMapInfo();
        em.set("wallMachineGunAndSpawner" + PlatformService.randomInt(), position, angle, scale, tintColor, list);
        return em;


    }

    public void onHitEvent(int trackIndex) {
        // Only animation tracks 7001 and 7002 count as hits; all other track indices are ignored.
        if(trackIndex == 7001 || trackIndex == 7002){
            hitCount++;
        }
    }
    /**
     * Steers the carrier toward the player while its local X lies strictly between the two limit
     * bones. The target converts the player's world X into local space: with local X 100, world X
     * 500 and the player at 600, the target is 600 - 500 + 100 = 200, approached by lerp with
     * factor 0.03 each call.
     */
    public void trackPlayer(){
        if (carrierBone.getX() > leftLimitBone.getX() && carrierBone.getX() < rightLimitBone.getX()) {
            carrierBone.setX(Utility.lerp(carrierBone.getX(), ViewGameplay.player.position.x - carrierBone.getWorldX() + carrierBone.getX(), 0.03f));
        } else {
            // Outside the range, the target is only 0.8 units from the current X, blended at 0.1,
            // so the bone creeps rather than jumps.
            carrierBone.setX(Utility.lerp(carrierBone.getX(), carrierBone.getX() < leftLimitBone.getX() ? carrierBone.getX() + 0.8f : carrierBone.getX() - 0.8f, 0.1f));
        }
    }
    /**
     * Moves the carrier by velocity.x each call, bouncing between the cached world limits. The
     * sign flips only when the bone is past a limit and still moving outward, so an overshoot
     * flips it once instead of every frame. Past the right limit, the reversed step is applied at
     * once and the method returns.
     */
    public void moveCarrier(){
        if(carrierBone.getWorldX() > rightLimit && velocity.x> 0){
            velocity.x= -velocity.x;
            carrierBone.setX(carrierBone.getX() + velocity.x );
            return;
        }
        if(carrierBone.getWorldX() < leftLimit && velocity.x< 0){
            velocity.x= -velocity.x;
        }
        carrierBone.setX(carrierBone.getX() + velocity.x );
    }

    public int getStateId(){
        return stateId;
    }

    public int getHitCount() {
        return hitCount;
    }

    /**
     * Looks up the evilEye slot by name on every call and copies tintColor into it; updateEnemy
     * calls this first each frame, so tint changes show on that slot.
     */
    public final void tintEvilEye() {
        animation.skeleton.skeleton.findSlot("evilEye").getColor().set(tintColor);
    }

    // This function will initialize various states for the Wall Machine Boss.
    public void initStates(){
        // Keys 0 to 6 are the ids passed to requestState; deathState is set to 6, the key of
        // WallMachineDieState.
        states = new DictionaryKeyValue();
        states.put(0, new WallMachineEnterState(this));
        states.put(1, new WallMachineStandState(this));
        states.put(2, new WallMachineIdleState(this));
        states.put(3, new WallMachineLaserAttackState(this));
        states.put(4, new WallMachineFormationAttackState(this));
        states.put(5, new WallMachineSpaceGrabberAttackState(this));
        states.put(6, new WallMachineDieState(this));

        deathState = 6;
    }

    @Override
    public void removeIfOffScreen() {

    }

    /**
     * Eases the carrier's local X toward 0 with factor 0.01 per call, so repeated calls settle it
     * gradually.
     */
    public void decelerateCarrier(){
        carrierBone.setX(Utility.lerp(carrierBone.getX(), 0, 0.01f));
    }
    @Override
    public void onCustomAnimEvent(int trackIndex, float loopCount, String eventName) {
        // Animation events, like completions and VFX completions, are forwarded unchanged to
        // whichever state is current.
        currentBossState.onAnimationEvent(trackIndex, loopCount, eventName);
    }
    public final boolean readBoolean(String stringName){
        return Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault(stringName, attributes.attributes.get(stringName)));
    }
    private String readString(String stringName){
        // Returns null if neither the entity map nor the shared CSV has the key;
        // onCreatedAllObjects checks the cinematic node names for that case.
        return entityMapInfo.attributes.getOrDefault(stringName, attributes.attributes.get(stringName));
    }
    private float readFloat(String stringName){
        return Float.parseFloat(entityMapInfo.attributes.getOrDefault(stringName, attributes.attributes.get(stringName)));
    }
    /**
     * Releases the shared config, so the next boss constructed reloads the CSV through
     * loadAttributes.
     */
    public static void _deallocateStatic() {
        if(attributes!=null){
            attributes.release();
        }
        attributes = null;
    }

    /**
     * Drops the reference without releasing it, which forces a reload on the next construction.
     */
    public static void _initStatic() {
        attributes = null;
    }

    @Override
    public void onAnimStateComplete(int trackIndex) {
        currentBossState.onAnimationComplete(trackIndex);
    }

    public void resetHitCount() {
        hitCount = 0;
    }

    /**
     * Fills spawnStatePool with state ids repeated by the configured counts: laser 2, formation 1
     * and space grabber 3 give [3, 3, 4, 5, 5, 5]. If the three counts sum to zero or less, it
     * returns early and the default pool {3, 4, 5} set in initialize stays in place.
     */
    public final void initAttackPool(){
        float poolSize = laserAttackCount + formationAttackCount + spaceGrabberAttackCount;
        if(poolSize <= 0)
            return;
        Integer[] list = new Integer[(int) poolSize];
        int count = 0;
        for (int i = 0; i< laserAttackCount; i++){
            list[count] = 3;
            count++;
        }
        for (int i = 0; i< formationAttackCount; i++){
            list[count] = 4;
            count++;
        }
        for (int i = 0; i< spaceGrabberAttackCount; i++){
            list[count] = 5;
            count++;
        }
        spawnStatePool = new NumberPool<>(list);
    }

    public void setStateId(int id) {
        this.stateId = id;
    }

    private void initMuzzleBone() {
        headBone = animation.skeleton.skeleton.findBone("muzzleBone");
        muzzleBone = animation.skeleton.skeleton.findBone("muzzleBone");
    }
    public final void initSpawnerBones(){
        //Initialising the spawner bones for this Boss enemy entity.
        spawnerBone1 = animation.skeleton.skeleton.findBone("spawnerBone1");
        spawnerBone2 = animation.skeleton.skeleton.findBone("spawnerBone2");
        spawnerBone3 = animation.skeleton.skeleton.findBone("spawnerBone3");
    }
    public final void initWeakSpotBone(){
        //Initialising the weak spot bone for this Boss enemy entity.
        weakSpotBone = animation.skeleton.skeleton.findBone("weakSpotBone");
    }

    public final void initHealthBar(){
        healthBarBone = animation.skeleton.skeleton.findBone("healthBar");
    }
    public final void initCarrierBone(){
        carrierBone = animation.skeleton.skeleton.findBone("bone6");
    }
    /**
     * Caches the limit bones' world X at call time; the cached values do not follow the bones
     * afterwards, while trackPlayer reads the bones live.
     */
    public void initLimits() {
        leftLimitBone = animation.skeleton.skeleton.findBone("left_limit");
        rightLimitBone = animation.skeleton.skeleton.findBone("right_limit");
        leftLimit = leftLimitBone.getWorldX();
        rightLimit = rightLimitBone.getWorldX();
    }
    /**
     * Order matters here. Config values are read before the skeleton and collision are built, the
     * states map exists before state 0 is taken from it, and the bone lookups run before enter so
     * the fields are already set when it runs.
     */
    public void initialize() {
        loadConfigValues();
        BitmapCacher.loadWallMachineBackground();
        SoundManager.loadWallMachineSounds();
        animation = new SkeletonAnimation(this, BitmapCacher.wallMachineBackground);
        // Development builds use an axis-aligned box collider; other builds collide against the
        // Spine skeleton.
        if(Game.isDevBuild) collision = new CollisionAABB(this);
        else collision = new CollisionSpine(animation.skeleton.skeleton);
        collision.setLayerName("enemyLayer");

        // We initialise the states of the boss and the attack pool.
        initStates();
        spawnStatePool = new NumberPool<>(new Integer[]{3, 4, 5});
        initAttackPool();


        /* muzzleBone is used as the head bone and as the spawn point for space grabbers.*/
        initMuzzleBone();
        initSpawnerBones();
        initWeakSpotBone();
        initHealthBar();
        initCarrierBone();
        currentBossState = (EnemyBossWallMachineStates) states.get(0);
        currentBossState.enter();
        setStateId(1);
        isAcidBody = true;
        initFromAttributes(attributes);
        targetBoneChaserBullet = carrierBone;
        // Starts invulnerable, so applyDamage drops all damage until the flag is cleared.
        invulnerable = true;
        // Advancing once and updating bounds here gives the collision valid bounds before the
        // first updateEnemy.
        animation.advance();
        collision.updateBounds();
        spaceGrabbers = new ArrayList();

    }

    /**
     * Always calls exit on the outgoing state before enter on the incoming one; requesting the
     * current id re-runs its exit and enter.
     */
    @Override
    public void requestState(int state) {
        currentBossState.exit();
        currentBossState = (EnemyBossWallMachineStates) states.get(state);
        currentBossState.enter();
    }

    /**
     * Spawns one GunAndSpawner at each of the three spawner bones and registers each with
     * PolygonMap in three places: as an entity, in gameObjects and in enemies. The references are
     * kept so _deallocateClass can tear them down.
     */
    public void createGunSpawners(){
        gunSpawnerOne = new GunAndSpawner(createGunSpawnerInfo(spawnerBone1), this);
        gunSpawnerOne.updateObjectBounds();
        PolygonMap.getInstance().addEntity(gunSpawnerOne);
        PolygonMap.getInstance().gameObjects.add(gunSpawnerOne);
        PolygonMap.getInstance().enemies.add(gunSpawnerOne);
        gunSpawnerTwo = new GunAndSpawner(createGunSpawnerInfo(spawnerBone2), this);
        gunSpawnerTwo.updateObjectBounds();
        PolygonMap.getInstance().addEntity(gunSpawnerTwo);
        PolygonMap.getInstance().gameObjects.add(gunSpawnerTwo);
        PolygonMap.getInstance().enemies.add(gunSpawnerTwo);
        gunSpawnerThree = new GunAndSpawner(createGunSpawnerInfo(spawnerBone3), this);
        gunSpawnerThree.updateObjectBounds();
        PolygonMap.getInstance().addEntity(gunSpawnerThree);

        PolygonMap.getInstance().gameObjects.add(gunSpawnerThree);
        PolygonMap.getInstance().enemies.add(gunSpawnerThree);
    }

    public void spawnSpaceGrabber(){
        // Each call creates a new grabber at the muzzle bone, plays sound 61 at the boss's volume,
        // registers it like the gun spawners and appends it to spaceGrabbers.
        SpaceGrabberEnemy enemy = new SpaceGrabberEnemy(createGunSpawnerInfo(muzzleBone));
        SoundManager.playSoundVolume(61, volume, false);
        PolygonMap.getInstance().addEntity(enemy);
        PolygonMap.getInstance().gameObjects.add(enemy);
        PolygonMap.getInstance().enemies.add(enemy);
        spaceGrabbers.add(enemy);
    }
    public void spawnWeakSpot(){
        weakSpotEnemy = new WallMachineWeakSpot(createGunSpawnerInfo(weakSpotBone), this);
        PolygonMap.getInstance().addEntity(weakSpotEnemy);
        PolygonMap.getInstance().gameObjects.add(weakSpotEnemy);
        PolygonMap.getInstance().enemies.add(weakSpotEnemy);
        // Records the weak spot's HP at the moment it was spawned.
        weakSpotMaxHp = weakSpotEnemy.currentHP;
    }

    @Override
    public void onAdditiveVFXComplete(AdditiveVFX targetVfx, int trackIndex) {
        currentBossState.onVfxComplete(targetVfx, trackIndex);
    }

    @Override
    public void onCinematicEvent(String event, String[] objectArguments, Cinematic cinematic) {
        // A freeze event hands the freeze cinematic to the boss-fight screen; a fight event starts
        // the fight; any other event is ignored.
        if(event.equals("freeze")){
            ScreenBossFight.startBossCinematic(freezeCinematic, this);
        }
        else if(event.equals("fight")){
            startFight();
        }
    }
    /**
     * Gives control back to the player and moves the boss to state 1. It is reached either from
     * the intro cinematic's fight event, or directly from an activate switch when no intro
     * cinematic exists.
     */
    public void startFight(){
        ViewGameplay.player.onBossFightStart();
        ViewGameplay.player.unlockControls();
        requestState(1);
    }
    @Override
    public void onCreatedAllObjects() {
        // Both node names must be set; if either is null, neither cinematic is looked up, and the
        // activate switch then starts the fight directly.
        if (introCinematicNode != null && freezeCinematicNode != null) {
            introCinematic = (Cinematic) PolygonMap.decorationsByName.get(introCinematicNode);
            freezeCinematic = (Cinematic) PolygonMap.decorationsByName.get(freezeCinematicNode);
        }
    }

    @Override
    public void paintDebug(PolygonSpriteBatch g, Point cameraPoint) {
        Bitmap.drawStringBetween(g, ""+getHitCount(), position, cameraPoint);
    }
    @Override
    public void updateObjectBounds() {
        super.updateObjectBounds();
        // Overrides the base horizontal bounds with 1000 units on each side of position; for
        // example, x 500 gives left -500 and right 1500.
        left = position.x - 1000;
        right = position.x + 1000;
    }

    @Override
    public void onSwitchEvent(Switch_v2 linkedObject, String switchName, float switchValue) {
        // Only a switch whose name contains activate and whose value is exactly 1 triggers
        // anything.
        if (switchName.contains("activate")){
            if(switchValue!=1) return;
            if (introCinematic == null) {
                startFight();
            } else {
                introCinematic.start();
            }
        }
    }

    /**
     * Child enemies, space grabbers, states and cinematics are deallocated and their references
     * nulled before the base class is torn down; the flag makes any nested call from a state's
     * teardown return at once.
     */
    @Override
    public void _deallocateClass() {
        if(deallocating){
            return;
        }
        deallocating = true;
        spawnerBone1 = null;
        spawnerBone2 = null;
        spawnerBone3 = null;
        weakSpotBone = null;
        leftLimitBone = null;
        rightLimitBone = null;
        healthBarBone = null;
        muzzleBone = null;
        carrierBone = null;
        if(gunSpawnerOne != null) {
            gunSpawnerOne._deallocateClass();
        }
        gunSpawnerOne = null;
        if(gunSpawnerTwo != null) {
            gunSpawnerTwo._deallocateClass();
        }
        gunSpawnerTwo = null;
        if(gunSpawnerThree != null) {
            gunSpawnerThree._deallocateClass();
        }
        gunSpawnerThree = null;
        if(weakSpotEnemy != null) {
            weakSpotEnemy._deallocateClass();
        }
        weakSpotEnemy = null;
        if(spaceGrabbers!=null){
            for (int i = 0; i < spaceGrabbers.count(); i++) {
                if(spaceGrabbers.get(i)!=null){
                    ((SpaceGrabberEnemy)spaceGrabbers.get(i))._deallocateClass();
                }
            }
            spaceGrabbers.clear();
        }
        spaceGrabbers = null;

        if(currentBossState!=null){
            currentBossState.deallocateState();
        }
        currentBossState = null;
        if(states!=null){

            Iterator keys=states.keyIterator();
            while(keys.moveNext()) {
                if(states.get(keys.getCurrent())!=null){
                    ((EnemyBossWallMachineStates)states.get(keys.getCurrent())).deallocateState();
                }
            }
            states.clear();
        }
        states = null;
        if(introCinematic!=null){
            introCinematic._deallocateClass();
        }
        introCinematic = null;
        if(freezeCinematic!=null){
            freezeCinematic._deallocateClass();
        }
        freezeCinematic = null;
        formationNames = null;
        objectAnimations = null;
        super._deallocateClass();
        deallocating = false;
    }
}
