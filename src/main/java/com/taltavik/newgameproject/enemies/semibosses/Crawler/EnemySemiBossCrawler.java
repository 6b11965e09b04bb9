/*
 * Implements the crawler semi-boss: the constructor loads cached art and the shared CSV config,
 * then initialize builds the skeleton animation, the spine bounding-box collision, the state
 * machine, the animation mixes and the weak spots. Per-frame updates, collisions, animation events
 * and animation completions are all forwarded to the current CrawlerStates object, and changeState
 * swaps that object. Damage only lands while a hit overlaps a weak-spot bounding box, and each
 * weak spot gets an equal share of the boss HP. Event 609 counts the weak spots down, and the boss
 * enters its death state when the count reaches zero. Each config value is read from the map
 * entity's attributes first, with the CSV as fallback.
 */
package com.taltavik.newgameproject.enemies.semibosses.Crawler;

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
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.bosses.WeakSpot;
import com.taltavik.newgameproject.screens.ScreenBossFight;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

public class EnemySemiBossCrawler extends Enemy {
    /**
     * Shared by every crawler instance: loadConfig reads it only while it is null, and
     * _deallocateStatic releases it.
     */
    public static ConfigrationAttributes crawlerConfig;
    /**
     * Keyed by bounding-box name ("boundingbox1", "boundingbox2", ...), so findHitWeakSpot can
     * look up a collision by its name.
     */
    public DictionaryKeyValue<String, WeakSpot> weakSpots;
    /**
     * Keys 0 to 5 are the state ids registered in initStates, and the attack ids held in
     * attackPool are keys from this map.
     */
    public DictionaryKeyValue<Integer, CrawlerStates> stateMap;
    public Bone targetBone;
    public Cinematic bossIntroCinematic, freezeCinematic, pauseResumeCinematic;
    public CrawlerStates currentState, previousState;
    public Array<Bone> weakSpotBones;
    /**
     * Guards _deallocateClass against re-entry while it runs, and is set back to false once it
     * finishes.
     */
    public boolean deallocated = false, fightStarted;
    /**
     * A value of 0 means no target was configured, and onAwake replaces it with the camera's view
     * end.
     */
    public float walkTargetX;
    /**
     * Starts as the number of weak-spot bones and is decremented by each event 609.
     */
    public int weakSpotCount;
    public String pauseResumeNode, cinematicNode1, cinematicNode3;
    public int numberOfFireBalls, numberOfSpreadingBulletWaves, maxNumberOfSpreadingBullets, numberOfFlyingBots;
    public NumberPool<Integer> attackPool;
    public final String resumeAction = "resume", pauseAction = "pause",walkTargetXKey="walkTargetX";
    public final float defaultWalkSpeed = 8f;

    /**
     * applyConfigAttributes reads crawlerConfig, so loadConfig has to run before initialize.
     */
    public EnemySemiBossCrawler(EntityMapInfo entityMapInfo) {
        super(318, entityMapInfo);
        BitmapCacher.loadCrawlerBoss();
        loadConfig();
        initialize();
        Bullet.initRaningBulletPool();
        Bullet.initCustomBulletPool();

    }

    /**
     * Relies on collectWeakSpotBones and on the collision already being built, and pairs the i-th
     * collected bone with "boundingbox" + (i + 1); for example, maxHP 900 with 3 bones gives each
     * weak spot 300 HP.
     */
    private void initWeakSpots() {
        collectWeakSpotBones();
        weakSpotCount = weakSpotBones.size;
        weakSpots = new DictionaryKeyValue<>();
        for (int i = 0; i < weakSpotCount; i++) {
            String boundingBoxName = "boundingbox" + (i + 1);
            WeakSpot weakSpot = new WeakSpot(maxHP / weakSpotCount, weakSpotBones.get(i), -1, -1, collision.spineAabb.getBoundingBox(boundingBoxName), this);
            // Produces names such as "WeakSpot.001" for the first spot, and onAwake uses these
            // names to register the spots.
            weakSpot.name = "WeakSpot" + ".00" + (i + 1);
            weakSpots.put(boundingBoxName, weakSpot);
        }
    }

    private void initTargetBone() {
        this.targetBone = animation.skeleton.skeleton.findBone("bone45");
    }

    /**
     * Walks the collision list of this frame and returns the first entry whose name is a weak-spot
     * key, or null when the hit touched no weak spot.
     */
    private WeakSpot findHitWeakSpot() {
        WeakSpot weakSpot = null;
        for (Iterator<Collision> it = this.collision.spineAabb.collisionList.iterator(); it.moveNext(); ) {
            Collision collision = it.getCurrent();
            if ((weakSpot = weakSpots.get(collision.name)) != null)
                break;
        }
        return weakSpot;
    }


    /**
     * Lazy, so only the first crawler created reads the file and later ones reuse the loaded
     * attributes.
     */
    public static void loadConfig() {
        if (crawlerConfig == null)
            crawlerConfig = new ConfigrationAttributes("Configs/GameObjects/enemies/semiBosses/crawlerBoss.csv");
    }

    /**
     * Sets HP, body damage, speed, bullet damage and range, then builds the flicker timer from the
     * dieBlinkTime value stored in speedScale.
     */
    private void applyConfigAttributes() {
        maxHP = getConfigFloat("HP");
        currentHP = maxHP;
        damage = getConfigFloat("acidicBodyDamage");
        movementSpeed = getConfigFloat("speed");
        velocity.x = movementSpeed;
        bulletData.damage = getConfigFloat("bulletDamage");
        range = getConfigFloat("range");
        speedScale = getConfigFloat("dieBlinkTime");
        flickerTimer = new Timer(speedScale);
        pauseResumeNode = getConfigString("cnPauseResume");

        // isBossScene drives isMoving, and the cinematic node names are read only when that flag
        // is true.
        isMoving = Boolean.parseBoolean(getConfigString("isBossScene"));
        if (isMoving) {
            cinematicNode1 = getConfigString("cinematicNode1");
            cinematicNode3 = getConfigString("cinematicNode3");
        }

        walkTargetX=getConfigFloat(walkTargetXKey);
        numberOfFireBalls = (int) getConfigFloat("numberOfFireBalls");
        numberOfFlyingBots = (int) getConfigFloat("numberOfFlyingBots");
        numberOfSpreadingBulletWaves = (int) getConfigFloat("numberOfSpreadingBulletWaves");
        maxNumberOfSpreadingBullets = (int) getConfigFloat("maxNumberOfSpreadingBullets");



        // The map attributes give how many times each attack goes into the pool, with 0 as the
        // default; for example, shootFireBalls=2 and spawnFlyingObjects=1 give the pool [2, 2, 4].
        int fireBallCount = Integer.parseInt(entityMapInfo.attributes.getOrDefault("shootFireBalls","0"));
        int flyingBotsCount = Integer.parseInt(entityMapInfo.attributes.getOrDefault("spawnFlyingObjects","0"));
        int spreadingBulletsCount = Integer.parseInt(entityMapInfo.attributes.getOrDefault("shootSpreadingBullets","0"));

        int totalAttacks = fireBallCount+flyingBotsCount+spreadingBulletsCount;
        // When all three counts are zero, attackPool stays null here and initialize falls back to
        // one of each attack, {2, 3, 4}.
        if (totalAttacks > 0){

            Integer[] crawlerBossAttacks = new Integer[fireBallCount+flyingBotsCount+spreadingBulletsCount];

            // attack ids are the state keys used in initStates
            int index = 0;
            for (int i = 0; i < fireBallCount; i++) {
                crawlerBossAttacks[index++] = 2;
            }

            for (int j = 0; j < flyingBotsCount; j++) {
                crawlerBossAttacks[index++] = 4;
            }

            for (int k = 0; k < spreadingBulletsCount; k++) {
                crawlerBossAttacks[index++] = 3;
            }

            attackPool = new NumberPool<>(crawlerBossAttacks);
        }

    }

    /**
     * A value set on the map entity overrides the CSV value for the same key.
     */
    private String getConfigString(String key) {
        return entityMapInfo.attributes.getOrDefault(key, crawlerConfig.attributes.get(key));
    }

    /**
     * Float.parseFloat throws on a non-numeric value, so every key read through this method must
     * hold a number in one of the two sources.
     */
    private float getConfigFloat(String key) {
        return Float.parseFloat(entityMapInfo.attributes.getOrDefault(key, crawlerConfig.attributes.get(key)));
    }

    /**
     * Registers crossfade times between pairs of animations: 0.2 s for most transitions, and 0.3 s
     * for transitions that return to idle or go into destroyedEnd from enter, shootStraight or
     * destroyed.
     */
    private void setAnimationMixes() {

        float lowMixTime = 0.2F;
        float highMixTime = 0.3F;

        int idle = Constants.CRAWLER.idle;
        int walk = Constants.CRAWLER.walk;
        int shootFireBalls = Constants.CRAWLER.shootFireBalls;
        int shootSpawner = Constants.CRAWLER.shootSpawner;
        int hit = Constants.CRAWLER.hit;
        int enter = Constants.CRAWLER.enter;
        int shootStraight = Constants.CRAWLER.shootStraight;
        int destroyed = Constants.CRAWLER.destroyed;
        int destroyedEnd = Constants.CRAWLER.destroyedEnd;
        int spawnerEnd = Constants.CRAWLER.spawnerEnd;
        int turn = Constants.CRAWLER.turn;
        int fireBallsEnd = Constants.CRAWLER.fireBallsEnd;

        animation.skeleton.setMixByIds(idle, walk, lowMixTime);
        animation.skeleton.setMixByIds(idle, shootFireBalls, lowMixTime);
        animation.skeleton.setMixByIds(idle, shootSpawner, lowMixTime);
        animation.skeleton.setMixByIds(idle, hit, lowMixTime);
        animation.skeleton.setMixByIds(enter, idle, highMixTime);
        animation.skeleton.setMixByIds(shootStraight, idle, highMixTime);
        animation.skeleton.setMixByIds(destroyed, idle, highMixTime);
        animation.skeleton.setMixByIds(shootSpawner, spawnerEnd, lowMixTime);
        animation.skeleton.setMixByIds(walk, turn, lowMixTime);
        animation.skeleton.setMixByIds(shootFireBalls, fireBallsEnd, lowMixTime);
        animation.skeleton.setMixByIds(fireBallsEnd, shootStraight, lowMixTime);
        animation.skeleton.setMixByIds(turn, enter, lowMixTime);
        animation.skeleton.setMixByIds(spawnerEnd, destroyed, lowMixTime);
        animation.skeleton.setMixByIds(destroyed, destroyedEnd, highMixTime);
        animation.skeleton.setMixByIds(shootStraight, destroyedEnd, highMixTime);
        animation.skeleton.setMixByIds(enter, destroyedEnd, highMixTime);
        animation.skeleton.setMixByIds(destroyedEnd, idle, lowMixTime);
    }

    /**
     * Releases the shared config, so the next crawler created reloads it from the CSV.
     */
    public static void _deallocateStatic() {
        if (crawlerConfig != null) crawlerConfig.release();
        crawlerConfig = null;
    }

    public static void _initStatic() {
        crawlerConfig = null;
    }

    /**
     * Keeps the bones whose string form contains "weakSpot", in the skeleton's bone order, and
     * that order decides which bounding box each weak spot receives.
     */
    private void collectWeakSpotBones() {
        Array<Bone> bones = animation.skeleton.skeleton.getBones();
        weakSpotBones = new Array<>();
        for (int i = 0; i < bones.size; i++)
            if (bones.get(i).toString().contains("weakSpot")) weakSpotBones.add(bones.get(i));

    }


    @Override
    public void handleCollision(GameObject collidingGameObj) {
        currentState.onCollide(collidingGameObj);
    }

    /**
     * Immune hits only send event 12 back to bullets; otherwise a weak spot takes the raw damage
     * while the boss loses damage times damageTakenMultiplier, and a bullet that misses every weak
     * spot also gets event 12.
     */
    @Override
    public void applyDamage(Entity entity, float damage) {
        if (isImmune) {
            if (entity.isBullet)
                entity.onExternalEvent(12, this);
            return;
        }
        WeakSpot hitWeakSpot;
        if ((hitWeakSpot = findHitWeakSpot()) != null) {
            hitWeakSpot.applyDamage(damage);
            currentHP -= damage * damageTakenMultiplier;
        } else if (entity.isBullet) {
            entity.onExternalEvent(12, this);
        }
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch,Point cameraPoint) {
        EnemyUtils.draw(this, polygonSpriteBatch,cameraPoint);
    }


    @Override
    public void onAwake() {
        // The weak spots are added to the map's entity list here, under their own names, so they
        // exist as separate entities.
        if(walkTargetX ==0)walkTargetX = CameraController.getViewEndX();
        for (int i = 0; i < weakSpotCount; i++) {
            String boundingBoxName = "boundingbox" + (i + 1);
            EntityCreatorAlphaGuns2.addElementEntityList(PolygonMap.getInstance(), weakSpots.get(boundingBoxName), weakSpots.get(boundingBoxName).name);
        }
    }

    @Override
    public void onCinematicEvent(String data, String[] params, Cinematic cinematic) {
        // "freeze" starts the freeze cinematic, and "fight" starts the player's boss fight, moves
        // to walk state 1 and lifts the immunity set in onCreatedAllObjects.
        if (data.equals("freeze"))
            ScreenBossFight.startBossCinematic(freezeCinematic,this);
        else if (data.equals("fight")) {
            ViewGameplay.player.onBossFightStart();
            changeState(1);
            isImmune = false;
        }

    }

    /**
     * The state logic runs before the animation advances, and the collision bounds are refreshed
     * afterwards so the next hit test sees the current pose.
     */
    @Override
    public void updateEnemy() {
        currentState.update();
        animation.advance();

        collision.updateBounds();

    }

    /**
     * Runs after every map object exists, because the cinematics are fetched by name and the
     * pause/resume cinematic is paused straight away.
     */
    @Override
    public void onCreatedAllObjects() {
        pauseResumeCinematic = (Cinematic) PolygonMap.decorationsByName.get(pauseResumeNode);
        pauseResumeCinematic.handlePlaybackCommand(pauseAction);
        if(isMoving){
            bossIntroCinematic =(Cinematic) PolygonMap.decorationsByName.get(cinematicNode1);
            freezeCinematic =(Cinematic) PolygonMap.decorationsByName.get(cinematicNode3);
            // In a boss scene the crawler stays immune until the "fight" cinematic event arrives.
            isImmune = true;
        }
    }


    @Override
    public void onCustomAnimEvent(int eventID, float time, String data) {
        currentState.onAnimationEvent(eventID, time, data);
    }


    /**
     * Unpauses the skeleton so the new state's animation can play, and calls exit on the old state
     * before enter on the new one.
     */
    public void changeState(int stateID) {
        this.animation.skeleton.paused = false;
        previousState = currentState;
        previousState.exit();
        currentState = stateMap.get(stateID);
        currentState.enter();
    }


    @Override
    public void onExternalEvent(int eventId, Entity collidingEntity) {
        super.onExternalEvent(eventId, collidingEntity);

        if (eventId == 609) {
            weakSpotCount--;
            // The death state is entered once every weak spot has reported event 609.
            if (weakSpotCount == 0) changeState(deathState);
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 switch_v2, String event, float value) {
        // Applies a switch's "speedX" value as the new movement speed, and a value of 0 leaves the
        // current speed unchanged.
        if (event.contains("speedX")) {
            if (value != 0) movementSpeed = value;
        }
    }

    /**
     * Empty, so this hook never removes the crawler when it leaves the screen.
     */
    @Override
    public void removeIfOffScreen() {
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch,Point cameraPoint) {
        Bitmap.drawStringBetween(polygonSpriteBatch, "" + currentState, position,cameraPoint);
        drawBounds(polygonSpriteBatch,cameraPoint);
    }


    /**
     * Splits the new HP evenly over the current weakSpotCount; for example, 1200 HP with 4 spots
     * gives each spot 300.
     */
    @Override
    public void resetHP(float hp){
        currentHP = hp;
        maxHP = hp;
        for(Iterator<String> it = weakSpots.keyIterator(); it.moveNext();){
            String key = it.getCurrent();
            WeakSpot spot = weakSpots.get(key);
            spot.maxHP = maxHP / weakSpotCount;
            spot.currentHP = spot.maxHP;
        }
    }

    /**
     * A knife only hurts the boss while its hit overlaps a weak-spot bounding box.
     */
    @Override
    public boolean allowTakeDamageFromKnife() {
        return findHitWeakSpot() != null;
    }

    @Override
    public void setVolumeRelativeToCamera() {
        volume = maxVolume; //always same
    }

    @Override
    public void animationStateComplete(int state){
        currentState.onAnimationComplete(state);
    }

    /**
     * Widens the box to 3.3 times and heightens it to 2 times the scaled animation size; for
     * example, width 100 at scale 1 gives left = x - 165 and right = x + 165.
     */
    @Override
    public void updateObjectBounds(){
        if(animation!=null) {
            left = position.x - ((animation.getWidth() * getScaleX() * 3.3f) / 2);
            right = position.x + ((animation.getWidth() * getScaleX() * 3.3f) / 2);
            top = position.y - ((animation.getHeight() * getScaleY() * 2f) / 2);
            bottom = position.y + ((animation.getHeight() * getScaleY() * 2f) / 2);
        }
    }

    /**
     * Performs the same step as updateEnemy so the boss keeps animating and colliding while a
     * cinematic timeline drives the scene.
     */
    @Override
    public void updateBeforeCinematicTimeLineUpdate() {
        currentState.update();
        animation.advance();

        collision.updateBounds();
    }

    /**
     * Releases the state objects, the cinematics and the weak spots, nulls their references, then
     * lets the base class release the rest.
     */
    @Override
    public void _deallocateClass() {
        if (deallocated)
            return;

        deallocated = true;

        if(attackPool!=null){
            attackPool = null;
        }


        if(stateMap!=null){
            for(Iterator<Integer> it = stateMap.keyIterator(); it.moveNext();){
                if(stateMap.get(it.getCurrent())!=null){
                    stateMap.get(it.getCurrent()).deallocateState();
                }
            }
            stateMap.clear();
        }
        stateMap = null;
        targetBone = null;

        if(pauseResumeCinematic!=null){
            pauseResumeCinematic._deallocateClass();
        }
        pauseResumeCinematic = null;

        if(bossIntroCinematic!=null){
            bossIntroCinematic._deallocateClass();
        }
        bossIntroCinematic = null;

        if(currentState!=null){
            currentState.deallocateState();
        }
        currentState = null;

        if(previousState!=null){
            previousState.deallocateState();
        }
        previousState = null;

        if(freezeCinematic!=null){
            freezeCinematic._deallocateClass();
        }
        freezeCinematic = null;

        weakSpotBones = null;

        if(weakSpots!=null){
            for(Iterator<String> it = weakSpots.keyIterator(); it.moveNext();){
                if(weakSpots.get(it.getCurrent())!=null){
                    weakSpots.get(it.getCurrent())._deallocateClass();
                }
            }
            weakSpots.clear();
        }
        weakSpots = null;


        super._deallocateClass();
        // Cleared after the base class finishes, so a later call performs the full release again.
        deallocated = false;
    }

    public boolean isFightStarted() {
        return fightStarted;
    }



    public void setFightStarted(boolean fightStarted) {
        this.fightStarted = fightStarted;
    }

    /**
     * Registers the six states under ids 0 to 5, marks 5 as the death state and starts in the
     * enter state.
     */
    public void initStates(){
        /*enter, walk, shootFireBalls, shootStraight, shootSpawner, destroyed*/
        stateMap = new DictionaryKeyValue<>();
        stateMap.put(0,new CrawlerEnter(this));
        stateMap.put(1,new CrawlerWalk(this));
        stateMap.put(2,new CrawlerShootFireBalls(this));
        stateMap.put(3,new CrawlerShootStraightShots(this));
        stateMap.put(4,new CrawlerShootSpawner(this));
        stateMap.put(5,new CrawlerDestroyed(this));
        deathState = 5;
        currentState = stateMap.get(0);
        currentState.enter();
    }

    /**
     * Config comes first because the weak spots split maxHP, and the animation must exist before
     * the target bone, the collision and the states are built.
     */
    public void initialize(){
        applyConfigAttributes();
        animation = new SkeletonAnimation(this, BitmapCacher.crawlerBoss);
        // Falls back to one fire-ball, one straight-shot and one spawner attack when no counts
        // came from the map.
        if (attackPool == null)
            attackPool = new NumberPool<>(new Integer[]{2, 3, 4});
        initTargetBone();
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this, "boundingbox");
        collision.setLayerName("enemyLayer");

        initStates();
        setAnimationMixes();
        animation.advance();
        initWeakSpots();
        targetable = false;
        initFromAttributes(crawlerConfig);
        // Marks the body as acidic, matching the acidicBodyDamage set as contact damage.
        isAcidBody = true;
    }
}
