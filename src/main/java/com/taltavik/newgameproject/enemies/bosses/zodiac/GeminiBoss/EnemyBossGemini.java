/*
 * Drives one of the twin Gemini bosses. It loads stats from a shared CSV config, which this
 * instance's map attributes can override, and builds a Spine skeleton with an AABB collision whose
 * bounding boxes become separate WeakSpot entities. Per-frame update, collisions and animation
 * callbacks are handed to the current GeminiStates object. States live in a map keyed by id and
 * change only through requestState, which runs exit on the old state and enter on the new one.
 * Damage lands only while a weak-spot box is in the collision list; event 609 counts weak spots
 * down and event 12 zeroes all HP.
 */
package com.taltavik.newgameproject.enemies.bosses.zodiac.GeminiBoss;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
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
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.enemybullets.EnemyCustomBullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.bosses.WeakSpot;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;

public class EnemyBossGemini extends Enemy {

    /**
     * Shared by every instance; loadConfig parses it once and _deallocateStatic releases it.
     */
    public static ConfigrationAttributes geminiConfig;
    /**
     * State objects keyed by stateId: 1 enter screen, 2 take position, 3 fly, 4 shoot, 5 revolve,
     * 7 form enter, 8 destroyed.
     */
    public DictionaryKeyValue<Integer, GeminiStates> states;
    public GeminiStates currentState;
    public GeminiStates previousState;
    /**
     * Keyed by skeleton bounding-box name ("boundingbox1", ...), so collision names from the spine
     * AABB can be looked up directly.
     */
    public DictionaryKeyValue<String, WeakSpot> weakSpots;
    public Array<Bone> weakSpotBones;
    /**
     * Starts as the number of weak-spot bones and drops by one on each event 609; reaching zero
     * starts the destroyed state.
     */
    public int weakSpotCount;
    public int weakSpotAnimId;
    public int weakSpotBlastId;
    public Timer restTimer;
    public int attackLoopCount;
    /**
     * Horizontal band the boss flies in, set in onAwake: 80–90% of view width for the boss whose
     * name contains "1", 10–20% for the other.
     */
    public float flyMinX, flyMaxX;
    /**
     * Vertical limits, each 15% of the view height in from the top and bottom of the view.
     */
    public float boundaryMin, boundaryMax;
    public Point cameraCenter;
    public float horizontalRange, verticalRange;
    public float movementScale;

    public EnemyBossGemini(EntityMapInfo mapInfo) {
        super(5004, mapInfo);

        // The config must be loaded before initialize, because loadStats reads its defaults from
        // geminiConfig.
        loadConfig();
        initialize();

        Bullet.initCustomBulletPool();
    }

    /**
     * Pairs the i-th bone whose name contains "weakSpot" with bounding box "boundingbox(i+1)", so
     * bone order in the skeleton must match the numbering of the boxes.
     */
    private void createWeakSpots() {
        collectWeakSpotBones();

        weakSpotCount = weakSpotBones.size;
        weakSpots = new DictionaryKeyValue<>();

        // Each weak spot gets an equal share of the boss HP
        for (int i = 0; i < weakSpotCount; i++) {
            String name = "boundingbox" + (i + 1);
            // Each weak spot gets an equal share, e.g. HP 900 over three spots gives 300 each;
            // with no matching bones the loop never runs.
            WeakSpot weakSpot = new WeakSpot(maxHP / weakSpotCount, weakSpotBones.get(i), weakSpotAnimId, -1, collision.spineAabb.getBoundingBox(name), this);
            weakSpot.name = "WeakSpot.00" + (i + 1);
            weakSpots.put(name, weakSpot);
        }
    }

    private void initStates() {
        dieState = 3;
        states = new DictionaryKeyValue<>();
        states.put(3, new GeminiFly(this));
        states.put(1, new GeminiEnterScreen(this));
        states.put(2, new GeminiTakePosition(this));
        states.put(4, new GeminiShoot(this));
        states.put(5, new GeminiRevolve(this));
        states.put(7, new GeminiFormEnter(this));
        states.put(8, new GeminiDestroyed(this));
    }

    /**
     * Returns the first entry in the spine AABB's collision list whose name is a weak-spot key, or
     * null when none of the current hits is a weak spot.
     */
    private WeakSpot findActiveWeakSpot() {
        Iterator iterator = this.collision.spineAabb.collisionList.iterator();
        while (iterator.moveNext()) {
            Collision collision = (Collision) iterator.getCurrent();
            WeakSpot weakSpot = weakSpots.get(collision.name);
            if (weakSpot != null) {
                return weakSpot;
            }
        }
        return null;
    }

    /**
     * Later instances reuse the already parsed file.
     */
    public static void loadConfig()
    {
        if (geminiConfig == null)
        {
            geminiConfig = new ConfigrationAttributes("Configs/GameObjects/enemies/bosses/zodiacBosses/gemini.csv");
        }
    }

    /**
     * Chained assignments seed both the stat and the starting velocity: horizontal velocity starts
     * at speed and vertical velocity at gravity. Animation names are stored as hashes.
     */
    private void loadStats() {
        currentHP = maxHP = getConfigFloat("HP");
        velocity.x = movementSpeed = getConfigFloat("speed");
        velocity.y = gravity = getConfigFloat("gravity");
        damage = getConfigFloat("acidicBodyDamage");

        bulletData.damage = getConfigFloat("bulletDamage");
        bulletData.hp = getConfigFloat("bulletHP");
        bulletData.speed = getConfigFloat("bulletSpeed");
        bulletData.bulletState = PlatformService.hashString(getConfigString("bulletAnim"));
        restTimer = new Timer(getConfigFloat("restTimer"));
        attackLoopCount = (int) getConfigFloat("attackLoop");


        weakSpotAnimId = PlatformService.hashString(getConfigString("weakSpotAnim"));
        weakSpotBlastId = PlatformService.hashString(getConfigString("weakSpotBlast"));
    }

    /**
     * A value in this instance's map attributes wins; otherwise the CSV default is used.
     */
    private String getConfigString(String config) {
        return entityMapInfo.attributes.getOrDefault(config, (String) geminiConfig.attributes.get(config));
    }

    /**
     * Throws if neither source has the key (NullPointerException) or the text is not numeric
     * (NumberFormatException), so every key read by loadStats must exist in one of them.
     */
    private float getConfigFloat(String config) {
        return Float.parseFloat(entityMapInfo.attributes.getOrDefault(config, (String) geminiConfig.attributes.get(config)));
    }

    /**
     * onAttackEvent spawns its bullets at this bone's world position.
     */
    private void initShootBone() {
        headBone = this.animation.skeleton.skeleton.findBone("shootBone");
    }

    private void collectWeakSpotBones() {
        Array<Bone> bones = animation.skeleton.skeleton.getBones();
        weakSpotBones = new Array<>();
        for (int i = 0; i < bones.size; i++) {
            // Matching is by substring of the bone's toString, in skeleton bone order.
            if(bones.get(i).toString().contains("weakSpot")) weakSpotBones.add(bones.get(i));
        }
    }
    /**
     * Re-entry guard for _deallocateClass.
     */
    public boolean deallocating = false;

    public static void _deallocateStatic()
    {
        if(geminiConfig != null) geminiConfig.release();
        geminiConfig = null;
    }

    public static void _initStatic() {
        geminiConfig = null;
    }

    @Override
    public void handleCollision(GameObject other) {
        currentState.onCollide(other);
    }

    @Override
    public void onAttackEvent() {
        float spawnX = headBone.getWorldX();
        float spawnY = headBone.getWorldY();
        // Six bullets 60° apart while revolving (state 5), otherwise eight bullets 45° apart,
        // since the loop visits 0, 45, …, 315.
        float degreeStep = (currentState.stateId == 5) ? 60 : 45;


        // Radial burst of bullets around the shoot bone
        for (int i = 0; i < 360; i = (int) (i + degreeStep)) {
            // Cosine and sine of the angle give a unit direction for each bullet.
            float velX = Utility.cosDeg(i);
            float velY = Utility.sinDeg(i);
            bulletData.set(spawnX, spawnY, velX, velY, getScaleX(), getScaleY(), 0, bulletData.damage, false, drawOrder + 1);
            bulletData.owner = this;
            bulletData.playImpactVFX = true;
            bulletData.impactVFX = AdditiveVFX.IMPACT_23;

            EnemyCustomBullet sBullet = EnemyCustomBullet.spawn(bulletData);
            sBullet.doesShockDamage = true;
        }
        SoundManager.playSoundVolume(67, volume, false);
    }

    @Override
    public void applyDamage(Entity damageMaker, float damageValue) {
        // Only a hit that overlaps a weak-spot box does damage: the weak spot loses the raw value
        // while the boss loses it scaled by damageTakenMultiplier.
        WeakSpot activeWeakSpot = findActiveWeakSpot();
        if (activeWeakSpot != null) {
            activeWeakSpot.applyDamage(damageValue);
            currentHP -= (damageValue) * damageTakenMultiplier;
        } else if (damageMaker.isBullet) {
            // A bullet that hits the body anywhere else is sent event 12 instead of dealing
            // damage.
            damageMaker.onExternalEvent(12, this);
        }
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polyBatch, Point cameraPos) {
        EnemyUtils.draw(this,polyBatch,cameraPos);
    }

    @Override
    public void updateEnemy() {
        currentState.update();

        animation.advance();
        collision.updateBounds();
    }
    /**
     * Empty, so the boss is kept while it is outside the view.
     */
    @Override
    public void removeIfOffScreen() {}

    @Override
    public void onCustomAnimEvent(int trackIndex, float time, String eventName) {
        currentState.onAnimationEvent(trackIndex, time, eventName);
    }

    @Override
    public void onAnimStateComplete(int trackIndex) {
        currentState.onAnimationComplete(trackIndex);
    }

    @Override
    public void _deallocateClass() {
        // Blocks a nested call from repeating the teardown; the flag is cleared at the end.
        if (deallocating) return;
        deallocating = true;

        if (currentState != null) currentState.deallocateState();
        currentState = null;
        if (previousState != null) previousState.deallocateState();
        previousState = null;
        if (states != null) {
            Iterator<Integer> it = states.keyIterator();
            while (it.moveNext()) {
                if (states.get(it.getCurrent()) != null)
                    states.get(it.getCurrent()).deallocateState();
            }
            states.clear();
        }
        states = null;

        weakSpotBones = null;

        if (weakSpots != null) {
            Iterator<String> it = weakSpots.keyIterator();
            while (it.moveNext()) {
                if (weakSpots.get(it.getCurrent()) != null)
                    weakSpots.get(it.getCurrent())._deallocateClass();
            }
            weakSpots.clear();
        }
        weakSpots = null;

        if(restTimer != null) restTimer.dispose();
        restTimer = null;

        if(cameraCenter != null) cameraCenter.dispose();
        cameraCenter = null;

        super._deallocateClass();
        deallocating = false;
    }


    /**
     * Knife damage is allowed only while a weak-spot box is overlapping.
     */
    @Override
    public boolean allowTakeDamageFromKnife() {
        return findActiveWeakSpot() != null;
    }

    /**
     * Order matters: stats come before states, animation before collision because the collision
     * wraps the skeleton, and both before createWeakSpots, which needs the skeleton's bones and
     * the collision's bounding boxes.
     */
    public void initialize() {
        loadStats();
        initStates();
        BitmapCacher.loadGeminiBoss();
        animation = new SkeletonAnimation(this,BitmapCacher.zodiacGemini);
        collision = new CollisionSpineAABB(animation.skeleton.skeleton,this);
        ((CollisionSpineAABB)collision).setLayerName("enemyLayer");
        animation.advance();

        createWeakSpots();
        initFromAttributes(geminiConfig);
        // State 1 is set directly without enter(); GeminiManager's onAwake then moves the boss
        // through state 7, which returns here through requestState.
        currentState = states.get(1);
        initShootBone();

        isAcidBody = true;
        targetable = false;

        faceTowardPlayer();
    }

    @Override
    public void onAwake() {
        // Camera geometry is captured once at wake-up, so later movement targets follow this view
        // and not the live camera.
        cameraCenter = new Point(CameraController.getViewCenterX(), CameraController.getViewCenterY());
        boundaryMin = CameraController.getViewY() + CameraController.getViewHeight()*0.15f;
        boundaryMax=CameraController.getViewBottom()-CameraController.getViewHeight()*0.15f;
        // GeminiManager names the bosses "EnemyBossGemini0" and "EnemyBossGemini1", so boss 1
        // takes the right band and boss 0 the left. With view x 0 and width 1000, boss 1 gets
        // 800–900 and boss 0 gets 100–200.
        if(name.contains("1")){
            flyMinX=CameraController.getViewEndX()-CameraController.getViewWidth()*.2F;
            flyMaxX=CameraController.getViewEndX()-CameraController.getViewWidth()*.1F;
            // Distance from the view center to the band's outer edge.
            horizontalRange=Math.abs(cameraCenter.x-flyMaxX);
        }else{
            flyMinX=CameraController.getViewX()+CameraController.getViewWidth()*.1F;
            flyMaxX=CameraController.getViewX()+CameraController.getViewWidth()*.2F;
            horizontalRange=Math.abs(cameraCenter.x-flyMinX);
        }
        verticalRange = Math.abs(cameraCenter.y- CameraController.getViewBottom());
        this.movementScale = 1.0f;
        // Each weak spot is added to the map's entity list under its "WeakSpot.00N" name.
        for (int i = 0; i < weakSpotBones.size; i++) {
            String boundingbox = "boundingbox" + (i + 1);
            EntityCreatorAlphaGuns2.addElementEntityList(PolygonMap.getInstance(), weakSpots.get(boundingbox), weakSpots.get(boundingbox).name);
        }
    }

    @Override
    public void onExternalEvent(int eventId, Entity other) {
        super.onExternalEvent(eventId, other);
        switch (eventId) {
            // Boss HP and every weak spot's HP drop to zero, and the weak spots are flagged for
            // removal.
            case 12:
                currentHP = 0;
                Object[] keys = weakSpots.keys();
                for (int i = 0; i < keys.length; i++) {
                    WeakSpot weakSpot = weakSpots.get((String) keys[i]);
                    weakSpot.currentHP = 0;
                    weakSpot.setRemove(true);
                }
                break;

            // The decrement that reaches zero switches to state 8; further 609 events push the
            // count below zero without triggering the switch again.
            case 609:
                weakSpotCount--;
                if(weakSpotCount == 0) requestState(8);
                break;
        }
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polyBatch, Point cameraPos) {
        super.paintDebug(polyBatch, cameraPos);
        Bitmap.drawStringBetween(polyBatch,""+ currentState,position,cameraPos);
    }

    @Override
    public void resetHP(float hp) {
        currentHP = hp;
        maxHP = hp;
        Iterator<String> keyIterator = weakSpots.keyIterator();
        while (keyIterator.moveNext()){
            String key = keyIterator.getCurrent();
            WeakSpot weakSpot = weakSpots.get(key);
            // Shares come from the current weakSpotCount, e.g. 1200 over 4 gives 300 each.
            weakSpot.maxHP = weakSpot.currentHP = (maxHP / weakSpotCount);
        }
    }

    /**
     * The current state must be non-null and nextState must be a key of states; previousState
     * keeps the outgoing state.
     */
    @Override
    public void requestState(int nextState) {
        previousState = currentState;
        previousState.exit();
        currentState = states.get(nextState);
        currentState.enter();
    }
}
