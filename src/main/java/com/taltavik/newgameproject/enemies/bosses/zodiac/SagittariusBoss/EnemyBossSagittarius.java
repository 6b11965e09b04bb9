/*
 * Sagittarius zodiac boss: reads its tuning from a shared CSV config that each map entity can
 * override, builds a Spine skeleton with weak-spot hitboxes and arrow bones, and runs a state
 * table of enter, fly, three attack patterns and die. The active state receives update, collision
 * and animation callbacks, and the states call back into the movement and firing helpers here.
 * Damage only counts while a weak-spot box is colliding, and destroying every weak spot (one event
 * 609 each) forces death.
 */
package com.taltavik.newgameproject.enemies.bosses.zodiac.SagittariusBoss;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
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
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.enemybullets.SagitarriusBossBullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.bosses.WeakSpot;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;

public class EnemyBossSagittarius extends Enemy {
    /**
     * Shared by all instances; loaded once by loadConfig and released by _deallocateStatic.
     */
    public static ConfigrationAttributes config;
    public DictionaryKeyValue<String, WeakSpot> weakSpots;
    /**
     * Keyed by state id as set up in initStates: 0 enter, 1 fly, 2 one arrow, 3 five arrows, 4
     * multi arrows, 5 die.
     */
    public DictionaryKeyValue<Integer, SagittariusStates>    states;
    public SagittariusStates currentState;

    /**
     * Vertical limits for keepInBounds, set in onAwake.
     */
    public float maxY;
    public float minY;


    public String[] idleFlyTimes;
    public boolean dying = false;


    public int weakSpotBlastId;

    public Bone angleBone;
    public Array<Bone> arrowBones;
    public  Array<Bone> weakSpotBones;
    /**
     * Starts as the number of weak-spot bones and drops by one on each event 609; it is also the
     * divisor for per-spot HP.
     */
    public int weakSpotCount;


    /**
     * Static, so every Sagittarius instance advances and shares the same sway phase; _initStatic
     * resets it.
     */
    public static float bobPhase = 0.0f;

    public Timer flyTimer;
    public NumberPool<Integer> attackStatePool;
    public NumberPool<Integer> idlePool;

    /**
     * Arrow speeds from config; fireArrow also compares its speed argument with singleArrowSpeed
     * to pick the arrow effect.
     */
    public float singleArrowSpeed;
    public float multiArrowSpeed;
    public float fiveArrowSpeed;

    /**
     * Aim angle in degrees; fireArrow and fireFiveArrows shoot around currentAngle + 180.
     */
    public float currentAngle;
    public float arrowSpacingAngle;

    public int weakSpotAnimId;

    public EnemyBossSagittarius(EntityMapInfo entityMapInfo) {
        // Config must be loaded before initialize, which reads it first thing.
        super(5002, entityMapInfo);
        loadConfig();
        initialize();
        Bullet.initZodiacBossPool();
    }

    private void setMixDurations() {
        // Short 0.01 blends from FLY into each attack's start animation and from each attack's end
        // animation back to FLY.
        animation.skeleton.setMixByIds(Constants.ZODIAC_BOSS_SAGITTARIUS.FLY ,Constants.ZODIAC_BOSS_SAGITTARIUS.ONE_ARROW_START,0.01f);
        animation.skeleton.setMixByIds(Constants.ZODIAC_BOSS_SAGITTARIUS.FLY ,Constants.ZODIAC_BOSS_SAGITTARIUS.MULTI_ARROWS_START,0.01f);
        animation.skeleton.setMixByIds(Constants.ZODIAC_BOSS_SAGITTARIUS.FLY ,Constants.ZODIAC_BOSS_SAGITTARIUS.FIVE_ARROWS_START,0.01f);
        animation.skeleton.setMixByIds(Constants.ZODIAC_BOSS_SAGITTARIUS.ONE_ARROW_END ,Constants.ZODIAC_BOSS_SAGITTARIUS.FLY,0.01f);
        animation.skeleton.setMixByIds(Constants.ZODIAC_BOSS_SAGITTARIUS.MULTI_ARROWS_END ,Constants.ZODIAC_BOSS_SAGITTARIUS.FLY,0.01f);
        animation.skeleton.setMixByIds(Constants.ZODIAC_BOSS_SAGITTARIUS.FIVE_ARROWS_END ,Constants.ZODIAC_BOSS_SAGITTARIUS.FLY,0.01f);
    }

    private void createWeakSpots() {
        // Collects bones whose name contains "weakSpot"; if there are none, the loop is skipped
        // and no weak spots exist.
        collectWeakSpotBones();
        weakSpotCount = weakSpotBones.size;
        weakSpots = new DictionaryKeyValue<>();

        for (int i = 0; i < weakSpotCount; i++) {
            String boundingBoxName = "boundingbox" + (i + 1);
            // Pairs the i-th collected bone with bounding box "boundingbox(i+1)", and each spot
            // gets an equal HP share: HP 1200 over 3 spots gives 400 each.
            WeakSpot spot = new WeakSpot(
                    maxHP / weakSpotCount,
                    weakSpotBones.get(i),
                    weakSpotAnimId,
                    -1,
                    collision.spineAabb.getBoundingBox(boundingBoxName),
                    this
            );
            spot.name = "WeakSpot.00" + (i + 1);
            // Keyed by bounding-box name so findActiveWeakSpot can look a spot up from a collision
            // name.
            weakSpots.put(boundingBoxName, spot);
        }
    }
    private WeakSpot findActiveWeakSpot()
    {
        Iterator i=null;
        // Returns the first current collision whose name is a weak-spot key, or null when no weak
        // spot is touching.
        for (i=this.collision.spineAabb.collisionList.iterator();i.moveNext();)
        {
            Collision c=(Collision)i.getCurrent();
            WeakSpot ws= weakSpots.get(c.name);
            if(ws!=null)return ws;
        }
        return null;
    }

    private void loadConfig() {
        if (config == null)
            config = new ConfigrationAttributes("Configs/GameObjects/enemies/bosses/zodiacBosses/sagittarius.csv");
    }

    private String getConfigString(String key) {
        // The map entity's own attribute wins; otherwise the shared config value is used.
        return entityMapInfo.attributes.getOrDefault(key, config.attributes.get(key));
    }

    private float getConfigFloat(String key) {
        // A key missing from both sources passes null to parseFloat and throws; non-numeric text
        // throws NumberFormatException.
        return Float.parseFloat(entityMapInfo.attributes.getOrDefault(key, config.attributes.get(key)));
    }
    private void readConfig() {
        //HP
        currentHP = this.maxHP = getConfigFloat("HP");
        //Movements
        velocity.x = movementSpeed = getConfigFloat("speed");
        velocity.y = gravity = getConfigFloat("gravity");
        damage = getConfigFloat("acidicBodyDamage");
        bulletData.damage = getConfigFloat("bulletDamage");
        range = getConfigFloat("rangeDistance");

        // Comma-separated list, parsed later by getIdleFlyTimes into the idle timer pool.
        idleFlyTimes = Utility.splitString(getConfigString("idleFlyTime"),",");
        // The animation and blast settings are stored as name hashes.
        weakSpotAnimId = PlatformService.hashString(getConfigString("weakSpotAnim"));
        weakSpotBlastId =PlatformService.hashString(getConfigString("weakSpotBlast"));

        rangeAngle = getConfigFloat("rangeAngle");
        singleArrowSpeed    = getConfigFloat("speed_oneArrow");
        multiArrowSpeed = getConfigFloat("speed_multiArrows");
        fiveArrowSpeed = getConfigFloat("speed_fiveArrows");
        arrowSpacingAngle  = getConfigFloat("arrowDifferenceAngle");
    }

    public static void _deallocateStatic() {
        if (config != null)
            config.release();
        config = null;
    }

    public static void _initStatic() {
        config = null;
        bobPhase = 0;
    }

    private void collectWeakSpotBones() {
        // Matching is by substring on each bone's string form, in the skeleton's bone order.
        Array bones = animation.skeleton.skeleton.getBones();
        weakSpotBones = new Array<>();

        for (int i = 0; i < bones.size; i++) {
            String boneName = ((Bone)bones.get(i)).toString();

            if (boneName.contains("weakSpot")) {
                weakSpotBones.add((Bone)bones.get(i));
            }
        }
    }
    @Override
    public void handleCollision(GameObject gameObject) {
      // Collision handling is left entirely to the active state.
      currentState.onCollide(gameObject);
    }

    @Override
    public void applyDamage(Entity entity, float damage) {
        // Only hits overlapping a weak-spot box count: the spot takes the raw damage, and the boss
        // HP drops by damage times damageTakenMultiplier.
        WeakSpot activeWeakSpot = findActiveWeakSpot();
        if(activeWeakSpot!=null)
        {
            activeWeakSpot.applyDamage(damage);
            currentHP-=damage* damageTakenMultiplier;
            return;
        }
        // Bullets that miss every weak spot get event 12 sent back; other entities deal nothing.
        if (entity.isBullet)
        {
            entity.onExternalEvent(12,this);
            return;
        }

    }

    @Override
    public void onExternalEvent(int eventId, Entity other) {
        super.onExternalEvent(eventId,other);
        // Event 609 marks one weak spot destroyed; at exactly zero, HP is zeroed and state 5 (die)
        // is entered, so further events past zero do not trigger it again.
        if (eventId == 609) {
            weakSpotCount--;
            if (weakSpotCount == 0) {
                currentHP = 0;
                requestState(5);
            }
        }
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polySpriteBatch, Point cameraPosition) {
        EnemyUtils.draw(this,polySpriteBatch,cameraPosition);
    }

   @Override
    public void updateEnemy() {
        // State logic runs before the skeleton advances, and the collision bounds then follow the
        // new pose.
        currentState.update();
        animation.advance();
        collision.updateBounds();
    }

    public final void keepInBounds() {
        // Direction flips only when the boss is moving toward the limit it has passed.
        if (position.y <= minY && movingDirection == -1) {
            movingDirection = 1;
        } else if (position.y >= maxY && movingDirection == 1) {
            movingDirection = -1;
        }
    }

    @Override
    public void removeIfOffScreen() {

    }

    @Override
    public void onCustomAnimEvent(int eventIndex, float frame, String eventName) {
        currentState.onAnimationEvent(eventIndex,frame,eventName);
    }

    @Override
    public void onAnimStateComplete(int completedAnimId) {
        currentState.onAnimationComplete(completedAnimId);
    }

    @Override
    public void updateWithSimpleObject() {

    }

    public final Integer[] getIdleFlyTimes() {
       // Each entry must parse as an int, or NumberFormatException is thrown.
       Integer[] integers = new Integer[idleFlyTimes.length];
        for (int i = 0; i < idleFlyTimes.length; i++) {
            integers[i] = Integer.parseInt(idleFlyTimes[i]);
        }
        return integers;
    }

    public void initStates() {

        // i keys the enter state at 0, and j numbers the rest from 1, so each key matches the
        // state's constructor id.
        int i = 0;
        int j = 1;
        states = new DictionaryKeyValue<>();
        // dieState holds 1, the fly state; StateEnter requests it when its animation finishes.
        dieState = 1;
        states.put(i, new StateEnter(this));
        states.put(j++, new StateFly(this));
        states.put(j++, new StateShootOneArrow(this));
        states.put(j++, new StateShootFiveArrows(this));
        states.put(j++, new StateShootMultiArrows(this));
        states.put(j++, new StateDie(this));
        // Candidate attack states: one arrow, five arrows, multi arrows.
        attackStatePool = new NumberPool<>(new Integer[]{2,3,4});
    }

    @Override
    public void requestState(int state) {
        // The old state exits before the new one enters; the id must be a key from initStates, or
        // the null lookup fails on enter.
        currentState.exit();
        currentState = states.get(state);
        currentState.enter();
    }
    public void updateAngleBone() {

        // Eases the aim bone toward 0 degrees with factor 0.015 per call and keeps currentAngle in
        // step with it.
        currentAngle = Utility.lerpAngle(angleBone.getRotation(),0,0.015f);
        angleBone.setRotation(currentAngle);

    }
    @Override
    public void _deallocateClass() {
        // Guard against re-entry, because each state's deallocateState calls back into this
        // method.
        if (dying)
            return;
        dying = true;

        if (states != null) {
            Iterator keys = states.keyIterator();
            while (keys.moveNext()) {
                if (states.get((Integer) keys.getCurrent()) != null)
                    states.get((Integer) keys.getCurrent()).deallocateState();
            }
            states.clear();
        }
        states = null;

        if(currentState!=null)
            currentState.deallocateState();
        currentState=null;
        weakSpotBones= null;
        if(weakSpots!=null)
        {
            Iterator keys=weakSpots.keyIterator();
            while(keys.moveNext())
            {
                if(weakSpots.get((String)keys.getCurrent())!=null)
                    weakSpots.get((String)keys.getCurrent())._deallocateClass();

            }
            weakSpots.clear();
        }
        weakSpots=null;
        angleBone=null;

        arrowBones=null;

       // The timer is disposed before the fields are cleared, and the base-class teardown runs
       // last.
       if(flyTimer!=null) flyTimer.dispose();
       flyTimer    = null;
       attackStatePool = null;
       idlePool   = null;

       super._deallocateClass();
       dying = false;
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polySpriteBatch, Point cameraPosition) {
        super.paintDebug(polySpriteBatch, cameraPosition);
        // Labels the boss with the active state's class name.
        Bitmap.drawStringBetween(polySpriteBatch,currentState+"",position,cameraPosition);
    }

    @Override
    public boolean allowTakeDamageFromKnife()
    {
        // Knife damage is accepted only while a weak-spot box is colliding.
        return findActiveWeakSpot()!=null;
    }

    @Override
    public void resetHP(float newMaxHP) {
        currentHP = newMaxHP;
        maxHP = newMaxHP;

        Iterator keys = weakSpots.keyIterator();
        while (keys.moveNext()) {
            String key = (String) keys.getCurrent();
            WeakSpot spot = weakSpots.get(key);
            // The divisor is the current weakSpotCount, which event 609 lowers, and every spot in
            // the map is reset; a new max of 900 with 3 spots remaining gives 300 each.
            spot.maxHP = maxHP / weakSpotCount;
            spot.currentHP = maxHP / weakSpotCount;
        }
    }

    public final void findBones() {
        // Bone names are looked up as they are; a name missing from the skeleton leaves the field
        // null.
        angleBone = animation.skeleton.skeleton.findBone("bone46");
        aimBone   = animation.skeleton.skeleton.findBone("weakSpot");
    }

    public final void findArrowBones() {
        headBone = animation.skeleton.skeleton.findBone("bone22");
        arrowBones = new Array<>();
        // arrow1 to arrow5 in order; index 2 is the middle bone that fireArrow uses.
        for (int i = 1; i <= 5; i++) {
            arrowBones.add(animation.skeleton.skeleton.findBone("arrow" + i));
        }
    }
    public void fireArrow(float speed) {
        // With currentAngle 30, bulletAngle is 210 and the direction is (cos 210, -sin 210) =
        // (-0.866, 0.5); rotation comes back to 30.
        float x = arrowBones.get(2).getWorldX();
        float y = arrowBones.get(2).getWorldY();

        float bulletAngle = currentAngle + 180;
        float xDir = Utility.cosDeg(bulletAngle);
        float yDir = -Utility.sinDeg(bulletAngle);
        bulletData.owner = this;
        bulletData.speed = speed;

        float rotation = bulletAngle - 180;

        bulletData.set(
                x, y, xDir, yDir,
                getScaleX(), getScaleY(),
                rotation, bulletData.damage, false, drawOrder + 1
        );
        // The effect is chosen by equality with singleArrowSpeed, so any other speed gets the
        // multi-arrow effect.
        bulletData.bulletState = speed==singleArrowSpeed ? AdditiveVFX.ARROW_1 : AdditiveVFX.ARROW_MULTI;
        SagitarriusBossBullet.spawn(bulletData);
    }
    public void fireFiveArrows() {
        // Starting at +3 spacings and subtracting before each shot places the five arrows at +2,
        // +1, 0, -1 and -2 spacings around currentAngle + 180; with spacing 10 and angle 0 that is
        // 200, 190, 180, 170, 160.
        float bulletAngle = currentAngle + (180 + arrowSpacingAngle * 3);
        bulletData.owner = this;
        bulletData.speed = fiveArrowSpeed;

        for (int i = 0; i < arrowBones.size; i++) {
            // Each arrow starts at its own bone, and bulletData is refilled and spawned once per
            // arrow.
            float x = arrowBones.get(i).getWorldX();
            float y = arrowBones.get(i).getWorldY();

            bulletAngle -= arrowSpacingAngle;
            float xDir = Utility.cosDeg(bulletAngle);
            float yDir = -Utility.sinDeg(bulletAngle);

            float rotation = bulletAngle - 180;

            bulletData.set(
                    x, y, xDir, yDir,
                    getScaleX(), getScaleY(),
                    rotation, bulletData.damage, false, drawOrder + 1
            );

            bulletData.bulletState = AdditiveVFX.ARROW_5;
            SagitarriusBossBullet.spawn(bulletData);
        }
    }
    public void moveBody() {
        // The direction is flipped first, so this step already moves back inside the bounds.
        keepInBounds();
        position.y += velocity.y * movingDirection;
        // Sways x by up to 3 per call; advancing the phase by 0.05 makes the sway repeat about
        // every 126 calls.
        position.x += 3 * Math.sin(bobPhase);

        bobPhase += 0.05;
    }
    public void rotateTowardTarget() {
        float targetAngle = EnemyUtils.getMainBoneDistance(this);
        // currentAngle always tracks the target plus 180 with factor 0.15, but the bone only turns
        // while the player is in shoot range.
        currentAngle = Utility.lerpAngle(currentAngle, targetAngle + 180, 0.15f);
        if (isPlayerInShootRange())
            angleBone.setRotation(currentAngle);
    }

    public void initialize() {
        // Config comes first because maxHP feeds the weak spots; the skeleton, the collision and
        // one advance must exist before weak spots and bones are looked up, and the states before
        // the enter state starts.
        readConfig();
        BitmapCacher.loadZodiacSagittarius();
        animation = new SkeletonAnimation(this, BitmapCacher.zodiacSagittarius);
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayerName("enemyLayer");
        animation.advance();
        createWeakSpots();
        findBones();
        findArrowBones();
        initStates();

        initFromAttributes(config);
        // The fly-time pool is built from the config list after initFromAttributes.
        idlePool = new NumberPool<>(getIdleFlyTimes());

        currentState = states.get(0);
        currentState.enter();

        // Not targetable, and marked as an acid body whose damage came from acidicBodyDamage.
        targetable = false;
        isAcidBody=true;

        setMixDurations();

    }
    @Override
    public void onAwake() {
        // Bounds come from the camera view offset by half the animation height.
        minY = CameraController.getViewY() + animation.getHeight() * 0.5f;
        maxY = CameraController.getViewBottom() - animation.getHeight() * 0.5f;

        // Registers each weak spot in the map's entity list under its own name.
        for (int i = 0; i < weakSpotCount; i++) {
            String boundingBoxName = "boundingbox" + (i + 1);
            EntityCreatorAlphaGuns2.addElementEntityList(
                    PolygonMap.getInstance(),
                    weakSpots.get(boundingBoxName),
                    weakSpots.get(boundingBoxName).name
            );
        }
        // A form-change effect at the weapon bone, doubled in size when it is created.
        Entity vfx =   AdditiveVFX.createAdditiveVFX(AdditiveVFX.FORM_CHANGING_2,1,this,true,weaponBone);
        if (vfx!=null)
            vfx.setScale(2.0f);
    }
}
