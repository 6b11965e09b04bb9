/*
 * Komodo boss enemy built as a state machine of 22 KomodoStates keyed by ids 1 to 22. Collision,
 * animation-complete and animation-event callbacks are all forwarded to the current state. The
 * constructor loads the shared CSV config once, prepares bullet pools, and in initialize builds
 * the skeleton, collision, states, weak spots, bones and first attack pool in a fixed order.
 * Damage goes to the first registered weak spot named in the collision list, otherwise to body HP.
 * External event 609 removes a destroyed weak spot, trims the attack list and requests the
 * matching destroy state. The cinematic events "freeze" and "fight" hand over to the boss
 * cinematic and then start the fight with state 3.
 */
package com.taltavik.newgameproject.enemies.bosses.komodo;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.enemybullets.EnemyCustomBullet;
import com.taltavik.newgameproject.bullets.enemybullets.RifleBullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.bosses.WeakSpot;
import com.taltavik.newgameproject.screens.ScreenBossFight;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

public class EnemyBossKomodo extends Enemy {

    /**
     * Built from the "restTimer" attribute in loadAttributes and disposed in _deallocateClass.
     */
    public Timer restTimer;

    /**
     * To store config of this class
     */
    public static ConfigrationAttributes attributes;
    //Animation
    public Bone weakSpotBone, shootBone1, shootBone2, bounceBone, grenadeBone, smallBulletBone1, smallBulletBone2,
            bulletBone1, bulletBone2, bulletBone3, bulletBone4, muzzle, middleLowerGun;
    /**
     * Bones whose names contain "weakSpot", in skeleton order. Index i pairs with weakSpotHP[i]
     * and with the bounding box "boundingbox" + (i + 1).
     */
    public Array weakSpotBones;
    public Cinematic cinematic;
    /**
     * requestState keeps the outgoing state here before switching.
     */
    public KomodoStates currentState, previousState;
    public DictionaryKeyValue states;
    /**
     * activeAttacks holds the state ids that spawnStatePool is built from. The three phase lists
     * are the heli-phase choices that setAttackPhase picks by remaining HP.
     */
    public Integer[] activeAttacks, phase1Attacks, phase2Attacks, phase3Attacks;

    //Attributes
    public float weakSpotHP[], airAttackDamage, missileAttackDamage, grenadeDamage, bounceBallDamage, smallBulletDamage,
            rotationalBulletDamage, spareDamage, laserDamage;
    /**
     * Keyed "boundingbox1", "boundingbox2", ..., the same names the collision list reports, which
     * is how getActiveWeakSpot finds the spot that was hit.
     */
    public DictionaryKeyValue weakSpots;
    /**
     * Starts at the number of weak spot bones and drops by one per 609 event. resetHP divides max
     * HP by it.
     */
    public int weakSpotCount;
    public boolean removeOnExplosion;
    public boolean deallocating = false;

    /**
     * Loads the config only when it is null, so every instance shares one copy until _initStatic
     * or _deallocateStatic clears it.
     */
    public static void loadConfig() {
        if (attributes == null)
            attributes = new ConfigrationAttributes("Configs/GameObjects/enemies/bosses/komodo.csv");
    }

    public EnemyBossKomodo(EntityMapInfo e) {
        // loadConfig must run before initialize, because readFloatAttribute falls back to the
        // shared config values.
        super(4004, e);
        loadConfig();
        initialize();
        Bullet.initScorpioBossLaserPool();
        Bullet.initKomodoBossBulletPool();
        Bullet.initCustomBulletPool();
        Bullet.initEnemyBouncingBulletPool();
        Bullet.initGrenadeBulletPool();
        Bullet.initRifleBulletPool();
    }

    private void playIdleAnimation() {
        // Only sets a 0.6 mix between the two idle blend ids; no animation is started here.
        animation.skeleton.setMixByIds(Constants.KOMODO_BOSS.IDLE_BLEND_FROM, Constants.KOMODO_BOSS.IDLE_BLEND_TO, 0.6f);
    }

    //Action
    @Override
    public void handleCollision(GameObject gameObject) {
        currentState.onCollide(gameObject);
    }

    @Override
    public void onDestroy() {
        try {
            // Removes the 25 RifleBullet instances that onCreate preallocates. A failure is logged
            // and printed, not rethrown.
            RifleBullet.bulletPool.removeInstances(RifleBullet.class, 25);
        } catch (Exception e) {
            Debug.logInfo("Error destroying bulletPool for bulletRifle");
            e.printStackTrace();
        }
    }

    //Attack
    @Override
    public void onAttackEvent() {
        // bulletData is one shared object. Both shots below reuse it, and set is called again
        // before the second spawn so it gets its own position and direction.
        bulletData.bulletState = AdditiveVFX.ENERGY_BALL_10;
        bulletData.isAdditive = true;
        bulletData.impactVFX = AdditiveVFX.IMPACT_22;
        bulletData.owner = this;
        bulletData.scale = 1;
        bulletData.speed = 3;

        float sx = smallBulletBone1.getWorldX();
        float sy = smallBulletBone1.getWorldY();
        // For each bone the direction is (cos, -sin) of the angle and the sprite rotation is angle
        // - 180. Both shots use the enemy's current scale and draw one layer below it.
        float angle = EnemyUtils.getBoneDistance(this, smallBulletBone1);
        float dl = Utility.cosDeg(angle);
        float dm = -Utility.sinDeg(angle);
        bulletData.set(sx, sy, dl, dm, getScaleX(), getScaleY(), angle - 180, smallBulletDamage, false, drawOrder - 1);
        EnemyCustomBullet.spawn(bulletData);

        sx = smallBulletBone2.getWorldX();
        sy = smallBulletBone2.getWorldY();
        angle = EnemyUtils.getBoneDistance(this, smallBulletBone2);
        dl = Utility.cosDeg(angle);
        dm = -Utility.sinDeg(angle);
        bulletData.set(sx, sy, dl, dm, getScaleX(), getScaleY(), angle - 180, smallBulletDamage, false, drawOrder - 1);
        EnemyCustomBullet.spawn(bulletData);
    }

    @Override
    public void applyDamage(Entity source, float damageReceived) {
        // While immune no damage is taken; a bullet source is instead sent external event 12 with
        // this boss as the source.
        if (isImmune){
            if(source.isBullet){
                source.onExternalEvent(12, this);
            }
            return;
        }

        // A hit weak spot takes the full damage, without damageTakenMultiplier, and body HP is
        // left unchanged in that branch.
        WeakSpot spot = getActiveWeakSpot();
        if (spot != null) {
            spot.applyDamage(damageReceived);

            if(source.isBullet) {
                source.gameObject.takeDamage(this);
            }
        } else {
            currentHP -= damageReceived * damageTakenMultiplier;
        }

        // Any HP above zero plays a hit reaction; zero or less requests state 22, the die state.
        if (currentHP > 0) {
            playHitReaction(source);
            return;
        }
        requestState(22);
    }

    //Control
    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point cameraDelta) {
        EnemyUtils.draw(this, polygonSpriteBatch, cameraDelta);
    }

    @Override
    public void updateEnemy() {
        // The order matters: the state acts first, then the skeleton is advanced, and then
        // collision bounds are refreshed so they match this frame's pose.
        updateTintFlash();
        currentState.update();
        animation.advance();
        collision.updateBounds();
    }

    //Conditional
    public boolean isBelowTwoThirdsHP(){
        // With maxHP 900 the threshold is 594, and a currentHP of exactly 594 already counts as
        // below.
        if(currentHP <= ((double) maxHP) * 0.66){
            return true;
        }
        return false;
    }

    @Override
    public boolean isPlayerInShootRange() {
        // Range is measured only along x, from the muzzle bone's world position, and the bound is
        // inclusive.
        if (Math.abs(ViewGameplay.player.position.x - muzzle.getWorldX()) <= range) return true;
        return false;
    }

    public boolean isBelowOneThirdHP() {
        // With maxHP 900 the threshold is 297, inclusive.
        if (currentHP <= ((double) maxHP) * 0.33) {
            return true;
        }
        return false;
    }

    private void createStates() {
        states = new DictionaryKeyValue<>();
        states.put(1, new KomodoEnterScreen(this));
        states.put(2, new KomodoTakeVehiclePosition(this));
        states.put(3, new KomodoVehicleRun(this));
        states.put(4, new KomodoAirShoot(this));
        states.put(5, new KomodoMissileShoot(this));
        states.put(6, new KomodoTargetShoot(this));
        states.put(7, new KomodoDestroyAirGun(this));
        states.put(8, new KomodoDestroyMissileGun(this));
        states.put(9, new KomodoDestroyBackBody(this));
        states.put(10, new KomodoVehicleToDino(this));
        states.put(11, new KomodoDinoRun(this));
        states.put(12, new KomodoGrenadeShoot(this));
        states.put(13, new KomodoBounceBallShoot(this));
        states.put(14, new KomodoSpiralAttack(this));
        states.put(15, new KomodoDinoToHeli(this));
        states.put(17, new KomodoTakeHeliPosition(this));
        states.put(16, new KomodoHeliFly(this));
        states.put(18, new KomodoConstantShoot(this));
        states.put(19, new KomodoLaserChase(this));
        states.put(20, new KomodoLaserShoot(this));
        states.put(21, new KomodoRotationalShoot(this));
        states.put(22, new KomodoDie(this));

        // The first state is entered here, during construction, before the weak spots and bones
        // exist. State 1's enter must not rely on them.
        currentState = (KomodoStates) states.get(1);
        currentState.enter();
    }

    @Override
    public void requestState(int newState) {
        // The old state's exit runs before the new state is fetched. An unregistered id leaves
        // currentState null, and the next update then fails.
        previousState = currentState;
        previousState.exit();
        currentState = (KomodoStates) states.get(newState);
        currentState.enter();
    }

    @Override
    public void onCreate() {
        try {
            // Preallocates 25 rifle bullets, paired with their removal in onDestroy. Errors are
            // logged rather than thrown.
            RifleBullet.bulletPool.preallocate(RifleBullet.class, 25);
        } catch (Exception e) {
            Debug.logInfo("Error creating bulletPool for bulletRifle");
            e.printStackTrace();
        }
    }

    @Override
    public void onCustomAnimEvent(int eventIndex, float time, String eventName) {
        currentState.onAnimationEvent(eventIndex, time, eventName);
    }

    @Override
    public void onExternalEvent(int eventId, Entity source) {
        // The base handling runs first, before the boss-specific ids.
        super.onExternalEvent(eventId, source);

        if (eventId == 12) {
            // Event 12 zeroes every weak spot and flags it for removal, but leaves the entries in
            // weakSpots and does not change weakSpotCount.
            Object[] keys = weakSpots.keys();
            for (int i = 0; i < keys.length; i++) {
                WeakSpot spot = (WeakSpot) weakSpots.get((String) keys[i]);
                spot.currentHP = 0;
                spot.setRemove(true);
            }
        } else if (eventId == 609) {
            Object[] shiftedArray;
            // Weak spot names are built as "WeakSpot.001", "WeakSpot.002", so the first spot leads
            // to boundingbox1 and state 8, and any other source to boundingbox2 and state 7.
            if (source.name.contains("1")) {
                shiftedArray = Utility.shiftArray(activeAttacks, -1, true);
                weakSpots.remove("boundingbox1");
                requestState(8);
            } else {
                shiftedArray = Utility.shiftArray(activeAttacks, -2, false);
                weakSpots.remove("boundingbox2");
                requestState(7);
            }

            // shiftArray returns Object[], so the result is copied element by element into
            // Integer[]. An empty result sets the pool to null instead of building an empty pool.
            if (shiftedArray.length != 0) {
                activeAttacks = new Integer[shiftedArray.length];
                for (int i = 0; i < shiftedArray.length; i++) {
                    activeAttacks[i] = (Integer) shiftedArray[i];
                }
                spawnStatePool = new NumberPool<>(activeAttacks);
            } else {
                spawnStatePool = null;
            }

            // Keeps the count in step with the remaining entries so resetHP divides HP among the
            // spots that are left.
            weakSpotCount--;
        }
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point cameraDelta) {
        Bitmap.drawStringAtOffset(polygonSpriteBatch, "state" + currentState, position.x, position.y, cameraDelta);
    }

    @Override
    public void onCreatedAllObjects() {
        // The map attribute overrides the default node name, and the cinematic is looked up by
        // that name among the map decorations.
        String node1 = entityMapInfo.attributes.getOrDefault("cinematicNode1", "Cinematic_Node.019");
        cinematic = (Cinematic) PolygonMap.decorationsByName.get(node1);

        String bossScene = entityMapInfo.attributes.getOrDefault("isBossScene", "false");
        // A boss scene starts immune, and the "fight" cinematic event clears it.
        isImmune = Boolean.parseBoolean(bossScene);
    }

    @Override
    public void onCinematicEvent(String event, String[] eventArgs, Cinematic cinematic) {
        if (event.equals("freeze")) {
            // "freeze" starts the boss cinematic from the third node. "fight" tells the player,
            // enters state 3 and only then drops immunity.
            String node3 = entityMapInfo.attributes.getOrDefault("cinematicNode3", "Cinematic_Node.021");
            ScreenBossFight.startBossCinematic((Cinematic) PolygonMap.decorationsByName.get(node3), this);
        } else if (event.equals("fight")) {
            ViewGameplay.player.onBossFightStart();
            requestState(3);
            isImmune = false;
        }
    }

    @Override
    public void removeIfOffScreen() {
    }

    @Override
    public void resetHP(float maxHP) {
        // Splits HP evenly across the remaining weak spots and replaces their configured HP: maxHP
        // 1000 with two spots gives each 500.
        this.currentHP = maxHP;
        this.maxHP = maxHP;
        Iterator it = weakSpots.keyIterator();
        while (it.moveNext()) {
            String key = (String) it.getCurrent();
            WeakSpot spot = (WeakSpot) weakSpots.get(key);
            spot.maxHP = this.maxHP / weakSpotCount;
            spot.currentHP = spot.maxHP;
        }
    }

    //Animation
    @Override
    public void animationStateComplete(int state) {
        currentState.onAnimationComplete(state);
    }

    /**
     * State 3 gets attacks 4, 6, 5 and state 11 gets 12, 13, 14. State 16 picks by HP: with maxHP
     * 1000, HP 350 gives phase 1, HP 250 gives phase 2, and HP 200 or less gives phase 3. Any
     * other id keeps the current list, but the pool is still rebuilt from it.
     */
    public void setAttackPhase(int state) {
        switch (state) {
            case 3:
                activeAttacks = new Integer[]{4, 6, 5};
                break;
            case 11:
                activeAttacks = new Integer[]{12, 13, 14};
                break;
            case 16:
                if (currentHP > maxHP * 0.3) {
                    activeAttacks = phase1Attacks;
                } else if (currentHP > maxHP * 0.2) {
                    activeAttacks = phase2Attacks;
                } else {
                    activeAttacks = phase3Attacks;
                }
                break;
        }

        spawnStatePool = new NumberPool<>(activeAttacks);
    }

    //Initializers
    public void initialize() {
        BitmapCacher.loadKomodo();
        // Collision needs the skeleton, and createWeakSpots needs both the collision's bounding
        // boxes and the weakSpotHP values read in loadAttributes. initAttackPhases runs before any
        // heli-phase selection can read the phase lists.
        animation = new SkeletonAnimation(this, BitmapCacher.komodo);
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayerName("enemyLayer");
        loadAttributes();
        createStates();
        animation.advance();
        createWeakSpots();
        initFromAttributes(attributes);
        faceTowardPlayer();
        findBones();
        initAttackPhases();
        setAttackPhase(3);
        playIdleAnimation();
    }

    public final void initAttackPhases() {
        phase1Attacks = new Integer[]{18};
        phase2Attacks = new Integer[]{19};
        phase3Attacks = new Integer[]{21};
    }

    private void createWeakSpots() {
        collectWeakSpotBones();
        // weakSpotHP holds two entries, so the skeleton is expected to have at most two bones
        // whose names contain "weakSpot".
        weakSpotCount = weakSpotBones.size;
        weakSpots = new DictionaryKeyValue<>();
        for (int i = 0; i < weakSpotCount; i++) {
            String id = "boundingbox" + (i + 1);
            WeakSpot weakSpot = new WeakSpot(weakSpotHP[i], (Bone) weakSpotBones.get(i), -1, -1, collision.spineAabb.getBoundingBox(id), this);
            // The "1" in "WeakSpot.001" is what onExternalEvent 609 tests to tell the two spots
            // apart.
            weakSpot.name = "WeakSpot" + "." + "00" + (i + 1);
            weakSpots.put(id, weakSpot);

            // Each weak spot is also added to the map's entity list as an entity of its own.
            EntityCreatorAlphaGuns2.addElementEntityList(PolygonMap.getInstance(), weakSpot, weakSpot.name);
        }
    }

    public final void findBones() {
        cacheWeaponBone();
        // aimBone and weakSpotBone both point to the bone named "weakSpot".
        aimBone = weakSpotBone = animation.skeleton.skeleton.findBone("weakSpot");
        shootBone1 = animation.skeleton.skeleton.findBone("shootBone1");
        shootBone2 = animation.skeleton.skeleton.findBone("shootBone2");
        grenadeBone = animation.skeleton.skeleton.findBone("grenadeBone");
        bounceBone = animation.skeleton.skeleton.findBone("bounceBone");
        smallBulletBone1 = animation.skeleton.skeleton.findBone("smallBulletBone1");
        smallBulletBone2 = animation.skeleton.skeleton.findBone("smallBulletBone2");
        bulletBone1 = animation.skeleton.skeleton.findBone("bulletBone1");
        bulletBone2 = animation.skeleton.skeleton.findBone("bulletBone2");
        bulletBone3 = animation.skeleton.skeleton.findBone("bulletBone3");
        bulletBone4 = animation.skeleton.skeleton.findBone("bulletBone4");
        muzzle = animation.skeleton.skeleton.findBone("muzzle");
        middleLowerGun = animation.skeleton.skeleton.findBone("middleLowerGun");
    }

    private void loadAttributes() {
        currentHP = maxHP = readFloatAttribute("HP");
        velocity.x = movementSpeed = readFloatAttribute("speed");
        velocity.y = gravity = readFloatAttribute("gravity");
        maxVelocityY = readFloatAttribute("maxDownwardVelocity");
        damage = readFloatAttribute("acidicBodyDamage");
        range = readFloatAttribute("range");

        restTimer = new Timer(readFloatAttribute("restTimer"));
        weakSpotHP = new float[2];
        weakSpotHP[0] = readFloatAttribute("missileAttackGunHP");
        weakSpotHP[1] = readFloatAttribute("airAttackGunHP");
        airAttackDamage = readFloatAttribute("airAttackDamage");
        missileAttackDamage = readFloatAttribute("missileAttackDamage");
        grenadeDamage = readFloatAttribute("grenadeDamage");
        bounceBallDamage = readFloatAttribute("bounceBallDamage");
        smallBulletDamage = readFloatAttribute("smallBulletDamage");
        rotationalBulletDamage = readFloatAttribute("rotationalBulletDamage");
        laserDamage = readFloatAttribute("laserDamage");

        removeOnExplosion = readBooleanAttribute("removeOnExplosion");
    }

    //Reads
    private boolean readBooleanAttribute(String id) {
        // A value in the map entry overrides the CSV value. If both are missing, parseBoolean
        // gives false while parseFloat throws NullPointerException.
        String attr = entityMapInfo.attributes.getOrDefault(id, (String) attributes.attributes.get(id));
        return Boolean.parseBoolean(attr);
    }

    private float readFloatAttribute(String id) {
        String attr = entityMapInfo.attributes.getOrDefault(id, (String) attributes.attributes.get(id));
        return Float.parseFloat(attr);
    }

    private WeakSpot getActiveWeakSpot() {
        // The first collision box whose name is a weakSpots key wins. Null means no weak spot was
        // hit, so damage goes to the body.
        Iterator it = collision.spineAabb.collisionList.iterator();
        while (it.moveNext()) {
            Collision cd = (Collision) it.getCurrent();
            WeakSpot spot = (WeakSpot) weakSpots.get(cd.name);
            if (spot != null) {
                return spot;
            }
        }
        return null;
    }

    public final void collectWeakSpotBones() {
        Array<Bone> bones = animation.skeleton.skeleton.getBones();
        weakSpotBones = new Array<>();

        for (int i = 0; i < bones.size; i++) {
            // Bones are matched on their string form, which in Spine is the bone name, so any bone
            // whose name contains "weakSpot" is collected.
            if (bones.get(i).toString().contains("weakSpot")) {
                weakSpotBones.add(bones.get(i));
            }
        }
    }

    public static void _initStatic() {
        // Clears the reference without releasing it, unlike _deallocateStatic.
        attributes = null;
    }

    public static void _deallocateStatic() {
        if (attributes != null) attributes.release();
        attributes = null;
    }

    @Override
    public void _deallocateClass() {
        // Re-entry guard: a nested call during teardown returns at once.
        if(deallocating){
            return;
        }
        deallocating = true;

        if (states != null) {
            Iterator it = states.keyIterator();
            while (it.moveNext()) {
                if (states.get(it.getCurrent()) != null)
                    ((KomodoStates) states.get(it.getCurrent())).deallocateState();
            }
            states.clear();
        }
        states = null;
        // currentState and previousState are also entries in states, so their deallocateState is
        // called again here.
        if (currentState != null) currentState.deallocateState();
        currentState = null;
        if (previousState != null) previousState.deallocateState();
        previousState = null;
        weakSpotBones = null;

        if (weakSpots != null) {
            Iterator it = weakSpots.keyIterator();
            while (it.moveNext()) {
                // Weak spots are torn down with their own _deallocateClass before the dictionary
                // is cleared.
                if (weakSpots.get(it.getCurrent()) != null)
                    ((WeakSpot) weakSpots.get(it.getCurrent()))._deallocateClass();
            }
            weakSpots.clear();
        }

        weakSpots = null;

        if (restTimer != null) restTimer.dispose();
        restTimer = null;
        weakSpotHP = null;
        weakSpotBone = null;
        shootBone1 = null;
        shootBone2 = null;
        grenadeBone = null;
        bounceBone = null;
        phase1Attacks = phase2Attacks = phase3Attacks = null;
        smallBulletBone1 = null;
        smallBulletBone2 = null;
        bulletBone1 = bulletBone2 = bulletBone3 = bulletBone4 = null;
        muzzle = null;
        middleLowerGun = null;
        activeAttacks = null;
        if (cinematic != null) {
            cinematic._deallocateClass();
        }
        cinematic = null;
        // The superclass teardown runs last, after this class has released its own references.
        super._deallocateClass();
        deallocating = false;
    }
}
