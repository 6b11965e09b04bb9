/*
 * Drives the Scorpio boss. It reads tuning values from a shared CSV, which per-entity attributes
 * can override, builds a keyed table of state objects, and forwards each update, animation event,
 * animation completion and collision to the current state. Damage lands only while a weak-spot box
 * is in the collision list; it is charged to that weak spot and to the boss's HP. Reaching half HP
 * with an idle defence timer switches to the defence state, and losing every weak spot ends the
 * fight through state 8.
 */
package com.taltavik.newgameproject.enemies.bosses.zodiac.ScorpioBoss;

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
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.FormationAttack;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.enemybullets.ScorpioBossBullet;
import com.taltavik.newgameproject.bullets.enemybullets.ScorpioBossLaser;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.bosses.WeakSpot;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;

public class EnemyBossScorpio extends Enemy {

    /**
     * Loaded once by loadConfig and shared by every Scorpio instance until _deallocateStatic
     * releases it.
     */
    public static ConfigrationAttributes config;
    /**
     * Static and set in onAwake; ScorpioEnterScreen hands over to the next state once position.x
     * is at or below it.
     */
    public static float enterScreenX;

    /**
     * previousState is set on every requestState call; ScorpioDefence reads it to tell a return
     * from the defence attack apart from a fresh defence.
     */
    public ScorpioStates currentState, previousState;
    /**
     * Keyed by the ids passed to requestState. The key, not the stateId each state gives its super
     * constructor, decides which state runs: key 2 holds ScorpioFly.
     */
    public DictionaryKeyValue<Integer, ScorpioStates> states;
    
    public float animationSpeed3, laserDamage;
    
    /**
     * Set in onAwake and passed to bounceWithinBounds by the fly and defence states.
     */
    public float boundTop, boundBottom, boundLeft, boundRight;
    /**
     * weakSpotCount starts as the number of weak-spot bones and drops by one on each event 609.
     * weakSpotAnim and weakSpotBlast hold hashed names read from the config.
     */
    public int weakSpotCount, weakSpotAnim, weakSpotBlast;
	public boolean isDeallocated = false;

    public DictionaryKeyValue<String, WeakSpot> weakSpots;
    public Timer trackingTimer, restTimer, defenceTimer;
    public NumberPool<String> formationNames, objectAnims;

    public Array<Bone> weakSpotBones;
    public Bone energyBone;

    /**
     * Config must be loaded before initialize, because readStats pulls every value through config;
     * the bullet and laser pools are prepared for onAttackEvent.
     */
    public EnemyBossScorpio(EntityMapInfo entityMapInfo) {
        super(5003, entityMapInfo);
        loadConfig();
        initialize();

        Bullet.initScorpioBossPool();
        Bullet.initScorpioBossLaserPool();
    }

    private static void loadConfig() {
        if (config == null)
            config = new ConfigrationAttributes("Configs/GameObjects/enemies/bosses/zodiacBosses/scorpio.csv");
    }

    private void readStats() {
        maxHP = readFloat("HP");
        currentHP = maxHP;

        // movementSpeed and gravity double as the starting x and y velocity; the fly and defence
        // states later set velocity.y to plus or minus gravity at random.
        movementSpeed = readFloat("speed");
        velocity.x = movementSpeed;

        gravity = readFloat("gravity");
        velocity.y = gravity;

        rangeY = readFloat("rangeY");

        damage = readFloat("acidicBodyDamage");
        laserDamage = readFloat("laserDamage");
        bulletData.damage = readFloat("bulletDamage");

        trackingTimer = new Timer(readFloat("trackingTime"));
        restTimer = new Timer(readFloat("restTimer"));
        defenceTimer = new Timer(readFloat("defenceTime"));

        // The immuneTime value lands in scorePopupValue, which the ScorpioDefence constructor
        // reads to size its timers, so readStats must run before initStates.
        scorePopupValue = readFloat("immuneTime");
        weakSpotAnim = PlatformService.hashString(readString("weakSpotAnim"));
        weakSpotBlast = PlatformService.hashString(readString("weakSpotBlast"));

        formationNames = new NumberPool<String>(Utility.splitString(readString("formationName"), ","));
        objectAnims = new NumberPool<String>(Utility.splitString(readString("objectAnim"), ","));

        animationSpeed3 = readFloat("animationSpeed");
    }

    /**
     * An attribute on this entity's map info takes the place of the CSV value for the same key.
     */
    private String readString(String key) {
        return entityMapInfo.attributes.getOrDefault(key, config.attributes.get(key));
    }

    /**
     * A missing or non-numeric value makes Float.parseFloat throw, so every key that readStats
     * reads must exist in one of the two sources.
     */
    private float readFloat(String key) {
        return Float.parseFloat(readString(key));
    }

    private void initStates() {
        // dieState is key 2, which maps to ScorpioFly, so states that request dieState put the
        // boss back into free flight.
        dieState = 2;
        states = new DictionaryKeyValue<Integer, ScorpioStates>();
        states.put(dieState, new ScorpioFly(this));
        states.put(1, new ScorpioEnterScreen(this));
        states.put(4, new ScorpioFormationAttack(this));
        states.put(3, new ScorpioShootLaser(this));
        states.put(5, new ScorpioDefence(this));
        states.put(6, new ScorpioDefenceAttack(this));
        states.put(7, new ScorpioFormEnter(this));
        states.put(8, new ScorpioFormExit(this));
    }

    /**
     * Order matters. Stats come first because the state constructors and the weak-spot HP use
     * them, and collision must exist before createWeakSpots looks up bounding boxes. The first
     * state is entered directly, because requestState would call exit on a null currentState.
     */
    public void initialize() {
        readStats();
        initStates();
        BitmapCacher.loadZodiacScorpio();
        animation = new SkeletonAnimation(this, BitmapCacher.zodiacScorpio);
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayerName("enemyLayer");
        animation.advance();
        initFromAttributes(config);
        createWeakSpots();
        currentState = states.get(7);
        currentState.enter();
        findBones();
        isAcidBody = true;
        targetable = false;
        faceTowardPlayer();
    }

    private void findBones() {
        headBone = animation.skeleton.skeleton.findBone("shootBone1");
        energyBone = animation.skeleton.skeleton.findBone("energyBone");
        aimBone = energyBone;
    }

    @Override
    public boolean allowTakeDamageFromKnife()
    {
        WeakSpot activeWeakSpot = findActiveWeakSpot();
        return activeWeakSpot != null;
    }

    @Override
    public void onAnimStateComplete(int index) {
        currentState.onAnimationComplete(index);
    }

    @Override
    public void onCustomAnimEvent(int eventIndex, float trackTime, String eventName) {
        currentState.onAnimationEvent(eventIndex, trackTime, eventName);
    }

    @Override
    public void handleCollision(GameObject other) {
        currentState.onCollide(other);
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        EnemyUtils.draw(this, polygonSpriteBatch, point);
    }

    /**
     * Weak spot i pairs the i-th collected bone with the box named boundingbox(i+1) and gets an
     * equal share of maxHP. For example, maxHP 900 with three weak-spot bones gives 300 HP each,
     * under keys boundingbox1 to boundingbox3.
     */
    private void createWeakSpots() {
        collectWeakSpotBones();
        this.weakSpotCount = weakSpotBones.size;
        this.weakSpots = new DictionaryKeyValue<String, WeakSpot>();
        String binding;
        WeakSpot wp;
        for (int i = 0; i < weakSpotCount; i++) {
            binding = "boundingbox" + (i + 1);
            wp = new WeakSpot(maxHP / weakSpotCount, weakSpotBones.get(i), weakSpotAnim, -1, collision.spineAabb.getBoundingBox(binding), this);
            wp.name = "WeakSpot.00" + (i + 1);
            weakSpots.put(binding, wp);
        }
    }

    /**
     * Picks bones whose string form contains weakSpot, in skeleton bone order; that order fixes
     * which bounding box each bone is paired with.
     */
    private void collectWeakSpotBones() {
        Array<Bone> nodes = animation.skeleton.skeleton.getBones();
        this.weakSpotBones = new Array<Bone>();
        for (int i = 0; i < nodes.size; i++) {
            if (nodes.get(i).toString().contains("weakSpot")) {
                weakSpotBones.add(nodes.get(i));
            }
        }
    }

    /**
     * While immune, bullets get event 12 and no damage is taken. Otherwise the weak spot takes the
     * raw damage and the boss loses damage times damageTakenMultiplier. Example: maxHP 1000 and
     * currentHP 520, hit for 30 at multiplier 1, leaves 490, which is at or below 500, so defence
     * starts if its timer is idle. With no weak spot in contact, only the bullet event fires.
     */
    @Override
    public void applyDamage(Entity other, float damage) {
        if (isImmune) {
            if (other.isBullet)
                other.onExternalEvent(12, this);
            return;
        }
        WeakSpot activeWeakSpots = findActiveWeakSpot();
        if (activeWeakSpots != null) {
            activeWeakSpots.applyDamage(damage);
            currentHP -= damage * damageTakenMultiplier;
            if (currentHP <= maxHP * 0.50f && !defenceTimer.isRunning()) {
                defenceTimer.play();
                requestState(5);
            }
            return;
        }
        if (other.isBullet)
            other.onExternalEvent(12, this);
    }

    @Override
    public void updateEnemy() {
        // The state moves the boss first; the skeleton is then advanced and the collision bounds
        // refreshed, so hit tests use this frame's pose.
        currentState.update();
        animation.advance();
        collision.updateBounds();
    }

    @Override
    public boolean isPlayerInShootRange() {
        return Math.abs(ViewGameplay.player.position.y - position.y) <= rangeY;
    }

    /**
     * Returns the first entry in the spine AABB collision list whose name is a weak-spot key, or
     * null if none matches.
     */
    private WeakSpot findActiveWeakSpot() {
        Collision bounds;
        WeakSpot wp;
        Iterator it = collision.spineAabb.collisionList.iterator();
        while (it.moveNext()) {
            bounds = (Collision) it.getCurrent();
            wp = weakSpots.get(bounds.name);
            if (wp != null)
                return wp;
        }
        return null;
    }

    @Override
    public void onExternalEvent(int eventID, Entity other) {
        super.onExternalEvent(eventID, other);
        // Event 609 counts a destroyed weak spot. When the last one goes, HP is zeroed and state 8
        // (ScorpioFormExit) takes over. Because the count shrinks, a later resetHP splits HP over
        // fewer weak spots.
        if (eventID == 609) {
            weakSpotCount--;
            if (weakSpotCount == 0) {
                currentHP = 0;
                requestState(8);
            }
        }
    }

    @Override
    public void onAwake() {
        // The stop point lies 1.25 skeleton widths inside the view's right edge, and the bounce
        // area runs half a width to its left. Example: view end 2000 and width 400 give
        // enterScreenX 1500, boundLeft 1300 and boundRight 1500.
        enterScreenX = CameraController.getViewEndX() - animation.getWidth() * 1.25f;
        boundLeft = enterScreenX - (animation.getWidth() / 2);
        boundRight = enterScreenX;
        boundTop = CameraController.getViewY() + animation.getHeight();
        boundBottom = CameraController.getViewBottom() - animation.getHeight();
        String binding;
        for (int i = 0; i < weakSpotCount; i++) {
            binding = "boundingbox" + (i + 1);
            EntityCreatorAlphaGuns2.addElementEntityList(PolygonMap.getInstance(), weakSpots.get(binding), weakSpots.get(binding).name);
        }
        Entity vfx = AdditiveVFX.createAdditiveVFX(AdditiveVFX.FORM_CHANGING_1, 1, this, true, weaponBone);
		if (vfx != null)
			vfx.setScale(2);
    }

    @Override
    public void removeIfOffScreen() {
    }

    @Override
    public void requestState(int stateID) {
        // previousState must be saved before the switch; exit always runs on the old state before
        // enter runs on the new one.
        previousState = currentState;
        currentState.exit();
        currentState = states.get(stateID);
        currentState.enter();
    }

    /**
     * Resets both totals and gives every weak spot an equal share of the new HP, dividing by the
     * current weakSpotCount.
     */
    @Override
    public void resetHP(float HP) {
        currentHP = HP;
        maxHP = HP;
        Iterator iterator = weakSpots.keyIterator();
        String binding;
        WeakSpot wp;
        while (iterator.moveNext()) {
            binding = (String) iterator.getCurrent();
            wp = weakSpots.get(binding);
            wp.currentHP = wp.maxHP = maxHP / weakSpotCount;
        }
    }

    @Override
    public void onAttackEvent() {

        // A current stateId of 3 spawns a laser from headBone with laserDamage at drawOrder plus
        // one; any other state fires a bullet from energyBone at drawOrder minus one.
        if (currentState.stateId == 3) {
            bulletData.owner = this;
            float startX = headBone.getWorldX();
            float startY = headBone.getWorldY();
            bulletData.bulletState =  AdditiveVFX.BOSS_RAY_MUZZLE1_ORANGE;
            bulletData.set(startX, startY, 0, 0, getScaleX(), getScaleY(), 0, laserDamage, false, drawOrder + 1);
            bullet = ScorpioBossLaser.spawn(bulletData);
        } else {
            float startX = energyBone.getWorldX();
            float startY = energyBone.getWorldY();
            // This value is used as an angle in degrees: it becomes a direction with y negated,
            // and the rotation is 180 minus the angle. For example, 30 gives a direction of about
            // (0.866, -0.5) and a rotation of 150.
            float degrees = EnemyUtils.getMainBoneDistance(this);

            float direX = Utility.cosDeg(degrees);
            float direY = -Utility.sinDeg(degrees);
            bulletData.bulletState = PlatformService.hashString(objectAnims.acquire());
            bulletData.set(startX, startY, direX, direY, getScaleX(), getScaleY(), 180 - degrees, bulletData.damage, false, drawOrder - 1);
            ScorpioBossBullet.spawn(bulletData);
        }
    }

    /**
     * Builds a new EntityMapInfo from storedEntityMapInfo with the next formation and animation
     * names, an x speed of -2 and this boss's animation speed, and removes parentWave. The
     * formation is then spawned at scale 0.01 at headBone.
     */
    public void spawnFormationAttack() {
        EntityMapInfo info = new EntityMapInfo(storedEntityMapInfo);
        info.attributes.put("formationName", "" + formationNames.acquire());
        info.attributes.put("objectAnim", "" + objectAnims.acquire());
        info.attributes.put("speedX", "-2");
        info.attributes.put("isSpawnedByEnemy", "true");
        info.attributes.put("animationSpeed", animationSpeed3 + "");
        info.attributes.remove("parentWave");

        Entity formationAttack = new FormationAttack(info);
        formationAttack.setScale(0.01f);
        formationAttack.position.x = headBone.getWorldX();
        formationAttack.position.y = headBone.getWorldY();
        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), formationAttack, null);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch debugPolySpriteBatch, Point cameraOffset) {
        super.paintDebug(debugPolySpriteBatch, cameraOffset);
        Bitmap.drawStringBetween(debugPolySpriteBatch, currentState + "", position, cameraOffset);
    }

    /**
     * Releases the shared config; the next constructor reloads it through loadConfig.
     */
    public static void _deallocateStatic() {
        if (config != null)
            config.release();
        config = null;
    }

    public static void _initStatic() {
        config = null;
    }

    @Override
    public void _deallocateClass()
    {
    	// isDeallocated only blocks re-entrant calls made while this teardown runs, since it is
    	// cleared again at the end.
    	if(isDeallocated)
    	{
    		return;
    	}
    	isDeallocated = true;

    	if(currentState != null)
    	{
    		currentState.deallocateState();
    	}
    	currentState = null;
    	
    	if(previousState != null)
    	{
    		previousState.deallocateState();
    	}
    	previousState = null;
    	
    	if(states != null)
    	{
    		Iterator<Integer> iterator1 = states.keyIterator();
    		while(iterator1.moveNext())
    		{
    			if(states.get(iterator1.getCurrent()) != null)
    			{
    				states.get(iterator1.getCurrent()).deallocateState();
    			}
    		}
    		states.clear();
    	}
    	states = null;
    	
    	weakSpotBones = null;
    	
    	if(weakSpots != null)
    	{
    		Iterator<String> iterator = weakSpots.keyIterator();
    		while(iterator.moveNext())
    		{
    			if(weakSpots.get(iterator.getCurrent()) != null)
    			{
    				weakSpots.get(iterator.getCurrent())._deallocateClass();
    			}
    		}
    		weakSpots.clear();
    	}
    	weakSpots = null;
    	
    	if(trackingTimer != null)
    	{
    		trackingTimer.dispose();
    	}
    	trackingTimer = null;
    	
    	if(restTimer != null)
    	{
    		restTimer.dispose();
    	}
    	restTimer = null;
    	
    	if(defenceTimer != null)
    	{
    		defenceTimer.dispose();
    	}
    	defenceTimer = null;
    	
    	energyBone = null;
    	formationNames = null;
    	objectAnims = null;
    	
    	super._deallocateClass();
    	isDeallocated = false;
    }
}
