/*
 * A boss enemy whose behaviour is run by a table of numbered states. The constructor prepares the
 * bullet pools and loads the shared CSV config once. It then reads per-map attributes that
 * override that config, builds the skeleton and its collision box, caches bones, registers the
 * states and creates the hand and head weak spots. The `type` field picks the damage rules: type 1
 * goes through `handleFreezeHit` and is refilled to full HP on every update, type 2 routes hits
 * through the weak spots, and any other type only sends bullets event 12. Switch events activate
 * it, cinematic events start the fight, and animation callbacks are forwarded to the current
 * state.
 */
package com.taltavik.newgameproject.enemies.bosses.giantRobo;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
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
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;
import com.taltavik.newgameproject.screens.ScreenBossFight;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

public class EnemyBossGiantRobo extends Enemy {
    /**
     * Shared by every instance: `loadConfig` fills it once, `_deallocateStatic` releases it and
     * `_initStatic` only clears the reference.
     */
    public static ConfigrationAttributes configAttributes = null;
    /**
     * Not a scale at all in the shown code: it is used only as the duration of the stun timer and
     * of both weak spots' flash timers.
     */
    public static float scaleFactor = 0.02f;
    public Bone energyStoreBone;
    public Bone aimBone4;
    public Bone rootBone;
    public Bone spineBone;
    public float range;
    public float hurtVelocityX;
    /**
     * Set by the "activate" switch; `shouldUpdateObject` and `areObjectBoundsInsideRect` return
     * it, so an inactive boss is neither updated nor counted as in view.
     */
    public boolean activated;
    public WeakSpot headWeakSpot;
    public WeakSpot handWeakSpot;
    public DictionaryKeyValue weakSpots;
    public float hpRegenStartPercent1;
    public float hpRegenStartPercent2;
    public NumberPool attackPool;
    public NumberPool formationNamePool;
    public NumberPool objectAnimPool;
    public float handWeakSpotHP;
    public float formationAnimationSpeed;
    public float formationAttackSpeedX;
    public Cinematic groundShakeCinematic;
    public int handSmasherLoop;
    /**
     * Driven by the "ignoreBullets" switch, which also turns targeting off on both weak spots.
     */
    public boolean ignoreBullets;
    public boolean continueWalkingOnPlayerDie;
    public float healingPerSec;
    public float doorOpenDelayTime;
    /**
     * Re-entry guard: each state's `deallocateState` calls back into `_deallocateClass`, which in
     * turn deallocates those states.
     */
    public boolean deallocating;
    public int headWeakSpotHP;
    public float walkTargetX;
    public Cinematic cinematicNode1;
    public Cinematic cinematicNode3;

    public int hpRegenAnimLoop;
    public int anticipatedAttackLoop;
    public float anticipatedAttackBulletSpeed;
    public float anticipatedAttackBulletDmg;

    public int chaserAttackLoop;
    public int waitingChaserAttackLoop;
    public float chaserAttackBulletSpeed;
    public float chaserAttackBulletDmg;

    public int markedMissileAttackLoopMin;
    public int markedMissileAttackLoopMax;
    public GiantRoboHPRegen hpRegenState;
    public GiantRoboHandAttack handAttackState;


    /**
     * Order matters here. `loadConfig` must come before `loadAttributes`, because the attribute
     * getters fall back to `configAttributes`. The animation must exist before the collision, the
     * cached bones and the states that look up bones. `createWeakSpots` needs `aimBone4`,
     * `headWeakSpotHP` and the collision's bounding boxes.
     */
    public EnemyBossGiantRobo(EntityMapInfo entityMapInfo, final int type) {
        super(4003, entityMapInfo);
        ViewGameplay.currentBoss = this;
        this.type = type;
        Bullet.initAirTargetMissilePool();
        Bullet.initChaserBulletPool();
        Bullet.initCustomBulletPool();

        BitmapCacher.loadGiantRobo();

        loadConfig();
        loadAttributes(entityMapInfo.attributes);

        this.animation = new SkeletonAnimation(this, BitmapCacher.giantRobo);
        this.collision = new CollisionSpineAABB(this.animation.skeleton.skeleton, this, "boundingbox1");
        this.collision.setLayerName("enemyLayer");
        isAcidBody = true;

        initFromAttributes(configAttributes);

        cacheBones();

        initStates();

        createWeakSpots();

        // The body itself is not targetable; `getActiveWeakSpot` checks the weak spots' own flags
        // instead.
        targetable = false;

        setupSkeletonMixes();

        this.stunTimer.setDuration(scaleFactor);
    }


    /**
     * Takes a state id from `attackPool` and requests that state. `onFightStart` uses this to pick
     * the first attack.
     */
    private void setNextAttack() {
        int attack = (Integer) attackPool.acquire();
        requestState(attack)
        ;
    }


    /**
     * Run when the "activate" switch turns the boss off; it only silences the skeleton's sounds.
     */
    private void resetSkeleton() {
        this.animation.skeleton.stopAllSounds();
    }


    private void cacheBones() {
        this.energyStoreBone = this.animation.skeleton.skeleton.findBone("bone14");
        this.aimBone4 = this.animation.skeleton.skeleton.findBone("bone12");
        this.rootBone = this.animation.skeleton.skeleton.findBone("bone");
    }


    /**
     * Idempotent: later instances reuse the already parsed file.
     */
    public static void loadConfig() {
        if (configAttributes != null) {
            return;
        }

        configAttributes = new ConfigrationAttributes("Configs/GameObjects/enemies/bosses/giantRobo.csv");
    }


    private void loadAttributes(DictionaryKeyValue attributes) {
        // A map attribute "HP" wins over the config value, and both `maxHP` and `currentHP` start
        // at that value.
        maxHP = currentHP = (attributes.containsKey("HP")) ? Float.parseFloat((String) attributes.get("HP")) : configAttributes.hp;
        this.damage = Float.parseFloat((String) attributes.getOrDefault("acidicBodyDamage", "" + configAttributes.acidicBodyDamage));
        range = Float.parseFloat((String) attributes.getOrDefault("range", "" + configAttributes.range));
        hurtVelocityX = Float.parseFloat((String) attributes.getOrDefault("hurtVelocityX", "" + configAttributes.hurtVelocityX));
        // Only types 2 and 3 read `walkTargetX`, with no default, so maps of those types must
        // supply it or parsing fails.
        if (this.type == 2 || type == 3) {
            walkTargetX = Float.parseFloat((String) attributes.get("walkTargetX"));
        }
        // Casts truncate, so a value of "2.9" gives a loop count of 2.
        standloop = (int) getFloatAttribute("standLoop");
        handSmasherLoop = (int) getFloatAttribute("handSmasherLoop");
        healingPerSec = getFloatAttribute("healingPerSec");
        doorOpenDelayTime = getFloatAttribute("doorOpenDelayTime");


        headWeakSpotHP = (int) getFloatAttribute("headWeakSpotHP");
        hpRegenAnimLoop = (int) getFloatAttribute("hpRegenAnimLoop");

        anticipatedAttackLoop = (int) getFloatAttribute("anticipatedAttackLoop");
        anticipatedAttackBulletSpeed = getFloatAttribute("anticipatedAttackBulletSpeed");
        anticipatedAttackBulletDmg = getFloatAttribute("anticipatedAttackBulletDmg");

        chaserAttackLoop = (int) getFloatAttribute("chaserAttackLoop");
        waitingChaserAttackLoop = (int) getFloatAttribute("waitingChaserAttackLoop");
        chaserAttackBulletDmg = getFloatAttribute("chaserAttackBulletDmg");
        chaserAttackBulletSpeed = getFloatAttribute("chaserAttackBulletSpeed");


        markedMissileAttackLoopMin = (int) getFloatAttribute("markedMissileAttackLoopMin");
        markedMissileAttackLoopMax = (int) getFloatAttribute("markedMissileAttackLoopMax");


        handWeakSpotHP = getFloatAttribute("handWeakSpotHP");
        hpRegenStartPercent1 = getFloatAttribute("hpRegenStartPercent1");
        hpRegenStartPercent2 = getFloatAttribute("hpRegenStartPercent2");

        // Both pools are built from comma-separated lists, so "a,b" becomes a pool of two entries.
        formationNamePool = new NumberPool(Utility.splitString(getStringAttribute("formationName"), ","));
        objectAnimPool = new NumberPool(Utility.splitString(getStringAttribute("objectAnim"), ","));
        formationAnimationSpeed = getFloatAttribute("formationAnimationSpeed");
        formationAttackSpeedX = getFloatAttribute("formationAttackSpeedX");
    }


    /**
     * The map's own attribute wins; otherwise the config value for the same key is used, and null
     * is returned if neither has it.
     */
    private String getStringAttribute(String key) {
        return this.entityMapInfo.attributes.getOrDefault(key, (String) configAttributes.attributes.get(key));
    }

    /**
     * Same lookup as `getStringAttribute`, but parsed. A key missing from both sources passes null
     * to `Float.parseFloat`, which throws.
     */
    private float getFloatAttribute(String key) {
        return Float.parseFloat(this.entityMapInfo.attributes.getOrDefault(key, (String) configAttributes.attributes.get(key)));
    }

    public static void _deallocateStatic() {
        if (configAttributes != null) {
            configAttributes.release();
        }
        configAttributes = null;
    }

    public static void _initStatic() {
        configAttributes = null;
    }

    @Override
    public void playHitReaction(Entity bullet) {
        // no hit reaction in the first phase or while regenerating HP
        if (type == 1 || currentState.stateId == 1000) {
            return;
        }
        super.playHitReaction(bullet);
    }

    @Override
    public void handleCollision(GameObject obj) {
    }

    /**
     * Routes by `type`: type 1 goes to `handleFreezeHit`, type 2 goes to `handleBossHit`, and
     * other types take no damage.
     */
    @Override
    public void applyDamage(Entity bullet, float damage) {

        if (type == 1) {
            handleFreezeHit(bullet, damage);
        } else if (this.type == 2) {
            handleBossHit(bullet, damage);

        } else {

            // Other types only send bullets event 12 with this boss as sender, and skip even that
            // while `ignoreBullets` is set.
            if (bullet != null && bullet.isBullet) {
                if (!ignoreBullets) {
                    bullet.onExternalEvent(12, this);
                }
            }
        }
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point cameraDrawPoint) {
        EnemyUtils.draw(this, polygonSpriteBatch, cameraDrawPoint);
        collision.debugRender(polygonSpriteBatch, cameraDrawPoint);
    }

    /**
     * The state updates first and may change `velocity` or the animation. The skeleton is then
     * flipped, advanced and the collision bounds refreshed, so the bounds follow the new pose in
     * the same frame.
     */
    @Override
    public void updateEnemy() {

        currentState.update();
        animation.skeleton.skeleton.setFlipX(facingDirection == 1);
        animation.advance();
        collision.updateBounds();
        // Type 1 is refilled to full every frame, so the damage it takes in `handleFreezeHit` can
        // never kill it.
        if (this.type == 1) {
            currentHP = maxHP;
        }
    }


    /**
     * Registers states 991 to 1002 under their ids, makes 1001 the death state and enters stand
     * (995) at once.
     */
    public  void initStates() {
        this.stateMap = new DictionaryKeyValue();
        this.stateMap.put(991, new GiantRoboChase(this));
        this.stateMap.put(992, new GiantRoboHurt(this));
        this.stateMap.put(993, new GiantRoboWait(this));
        this.stateMap.put(1002, new GiantRoboWaitAttack(this));
        this.stateMap.put(994, new GiantRoboWalk(this));
        this.stateMap.put(995, new GiantRoboStand(this));
        this.stateMap.put(996, new GiantRoboAnticipatedAttack(this));
        this.stateMap.put(997, new GiantRoboChaserAttack(this));
        this.stateMap.put(998, new GiantRoboMissileAttack(this));

        // The hand attack and HP regen states are also kept in fields, so `updateHandAttack` and
        // `handleBossHit` can call them directly.
        this.handAttackState = new GiantRoboHandAttack(this);
        this.stateMap.put(999, handAttackState);
        this.hpRegenState = new GiantRoboHPRegen(this);
        this.stateMap.put(1000, hpRegenState);
        this.stateMap.put(1001, new GiantRoboDie(this));

        this.deathState = 1001;
        this.currentState = (EnemyState) this.stateMap.get(995);
        this.currentState.enter();
        // weighted pool: both missile attacks are twice as likely as the hand attack
        attackPool = new NumberPool(new Integer[]{999, 997, 997, 998, 998});

    }


    /**
     * Creates two weak spots keyed by bounding-box name, so `getActiveWeakSpot` can match them to
     * the collision names. The hand spot follows `aimBone4` and is built with a very large HP,
     * while its hits also lower the boss's own HP in `handleBossHit`. The head spot follows
     * "bone15" and the "weakSpot" slot, uses `headWeakSpotHP` and starts untargetable. Both draw
     * above the boss and are added to the map's entity list under names suffixed with their `UID`.
     */
    public final void createWeakSpots() {
        this.weakSpots = new DictionaryKeyValue();
        handWeakSpot = new WeakSpot(9999999.0f, aimBone4, -1, -1,
                this.collision.spineAabb.getBoundingBox("boundingbox1"), this, 1);
        handWeakSpot.flashTimer.setDuration(scaleFactor);

        this.weakSpots.put("boundingbox1", handWeakSpot);
        handWeakSpot.drawOrder = this.drawOrder + 1;
        Bone targetAimBone = this.animation.skeleton.skeleton.findBone("bone15");
        EntityCreatorAlphaGuns2.addElementEntityList(PolygonMap.getInstance(), handWeakSpot, "GiantRoboWeakspotGun" + handWeakSpot.UID);


        Slot slot = this.animation.skeleton.skeleton.findSlot("weakSpot");
        headWeakSpot = new WeakSpot(headWeakSpotHP, targetAimBone, -1, -1,
                this.collision.spineAabb.getBoundingBox("boundingbox2"), this, 2, slot);
        headWeakSpot.flashTimer.setDuration(scaleFactor);
        headWeakSpot.disableTargeting();
        this.weakSpots.put("boundingbox2", headWeakSpot);
        headWeakSpot.drawOrder = this.drawOrder + 2;
        EntityCreatorAlphaGuns2.addElementEntityList(PolygonMap.getInstance(), headWeakSpot, "GiantRoboWeakspotHead" + headWeakSpot.UID);


    }

    /**
     * Walks the spine AABB's current collision list in order and returns the first entry whose
     * name maps to a targetable weak spot. List order decides when both match, and null means no
     * weak spot was hit.
     */
    public final WeakSpot getActiveWeakSpot() {

        for (Iterator iterator = this.collision.spineAabb.collisionList.iterator(); iterator.moveNext(); ) {
            Collision c = (Collision) iterator.getCurrent();
            WeakSpot ws = (WeakSpot) this.weakSpots.get(c.name);
            if (ws != null && ws.isTargetable()) {
                return ws;
            }
        }
        return null;
    }


    /**
     * Empty override, so the base off-screen removal does not run for this boss.
     */
    @Override
    public void removeIfOffScreen() {

    }


    /**
     * Forwards a hand hit to the hand attack state, and only while that state (999) is current.
     */
    public void updateHandAttack() {
        if (currentState.stateId == 999) {
            handAttackState.onHandAttackHit();
        }
    }

    @Override
    public void onCustomAnimEvent(int event, float loopCount, String animationName) {
        currentState.onAnimationEvent(event, loopCount, animationName);
    }

    @Override
    public void onAnimStateComplete(int aniId) {
        currentState.onAnimationComplete(aniId);
    }

    /**
     * After the flag is set, calls that come back in from the states return at once. The flag is
     * cleared at the end, so a later call runs the whole teardown again.
     */
    public void _deallocateClass() {

        if (this.deallocating) {
            return;
        }
        this.deallocating = true;

        spineBone = null;

        if (headWeakSpot != null) {
            headWeakSpot._deallocateClass();
        }
        headWeakSpot = null;

        if (handWeakSpot != null) {
            handWeakSpot._deallocateClass();
        }
        handWeakSpot = null;


        attackPool = null;

        energyStoreBone = null;
        aimBone4 = null;
        rootBone = null;
        formationNamePool = null;
        objectAnimPool = null;
        if (cinematicNode1 != null) {
            cinematicNode1._deallocateClass();
        }
        cinematicNode1 = null;
        if (cinematicNode3 != null) {
            cinematicNode3._deallocateClass();
        }
        cinematicNode3 = null;

        if (groundShakeCinematic != null) {
            groundShakeCinematic._deallocateClass();
        }
        groundShakeCinematic = null;

        if(this.hpRegenState!=null){
            this.hpRegenState.deallocateState();
        }
        this.hpRegenState=null;

        if(this.handAttackState!=null){
            this.handAttackState.deallocateState();
        }
        this.handAttackState=null;
        // Runs after the weak-spot fields are cleared; it walks the map's own references.
        if (weakSpots != null) {
            for (Iterator i = weakSpots.keyIterator(); i.moveNext(); ) {
                if (weakSpots.get((String) i.getCurrent()) != null) {
                    ((WeakSpot) weakSpots.get((String) i.getCurrent()))._deallocateClass();
                }

            }
            weakSpots.clear();
        }
        weakSpots = null;
        super._deallocateClass();

        this.deallocating = false;
    }

    /**
     * Sets 0.5 s crossfades both ways between stand and walk and between idle and walk; other
     * pairs keep the skeleton's default mix.
     */
    public final void setupSkeletonMixes() {
        animation.skeleton.setMixByIds(Constants.GIANT_ROBO.STAND, Constants.GIANT_ROBO.WALK, 0.5f);
        animation.skeleton.setMixByIds(Constants.GIANT_ROBO.WALK, Constants.GIANT_ROBO.STAND, 0.5f);

        animation.skeleton.setMixByIds(Constants.GIANT_ROBO.IDLE, Constants.GIANT_ROBO.WALK, 0.5f);
        animation.skeleton.setMixByIds(Constants.GIANT_ROBO.WALK, Constants.GIANT_ROBO.IDLE, 0.5f);

    }

    /**
     * Ignores the rect: an activated boss always counts as inside it.
     */
    @Override
    public boolean areObjectBoundsInsideRect(Rect r) {
        return this.activated;
    }


    /**
     * Types 2 and 3 start by walking (994); all others start chasing (991).
     */
    public final void startActivation() {
        if (type == 2 || type == 3) {
            requestState(994);
        } else {
            requestState(991);
        }
    }

    /**
     * Reached through the "fight" cinematic event. It picks the first attack and lifts the
     * immunity that `onCreatedAllObjects` set.
     */
    public void onFightStart() {
        ViewGameplay.player.onBossFightStart();
        setNextAttack();
        isImmune = false;
    }

    /**
     * Damage goes to the base class even though type 1 is refilled each update. Bullet 309
     * requests hurt (992) only if not already hurt, while 959 requests it every time and so
     * restarts it.
     */
    public final void handleFreezeHit(Entity bullet, float damage) {
        if (!ignoreBullets) {
            super.applyDamage(bullet, damage);
            if ((bullet.ID == 309 && currentState.stateId != 992)
                    ||
                    (bullet.ID == 959)) {
                requestState(992);
            }
        }
    }

    /**
     * An immune boss only sends bullets event 12. Otherwise damage goes to the active weak spot. A
     * hand hit also lowers the boss's HP. A head hit that drops the spot to 0 or below interrupts
     * the HP regen and restores the spot to full instead of removing it. A hit matching no weak
     * spot deals no damage, but the bullet still gets event 12.
     */
    public final void handleBossHit(Entity bullet, float damage) {

        if (this.isImmune) {
            if (bullet.isBullet) {
                bullet.onExternalEvent(12, this);
            }
            return;
        }

        WeakSpot ws = getActiveWeakSpot();

        if (ws != null && ws.isTargetable()) {

            ws.applyDamage(damage);

            if (ws.type == handWeakSpot.type) {
                this.currentHP -= damage;
            } else if (ws.type == headWeakSpot.type) {
                if (ws.currentHP <= 0) {
                    hpRegenState.interruptRegen();
                    ws.setRemove(false);
                    ws.currentHP = ws.maxHP;
                } else {
                    ws.startFlash();
                }
            }
        }

        if (bullet.isBullet) {
            bullet.onExternalEvent(12, this);
        }

        // set death state when dead
        if (this.currentHP <= 0 && this.currentState.stateId != 1001) {
            currentHP = 0;
            requestState(1001);
        }
    }

    /**
     * "freeze" starts the `cinematicNode3` boss cinematic; "fight" starts combat. Other event
     * names are ignored.
     */
    @Override
    public void onCinematicEvent(String eventName, String[] args, Cinematic node) {
        if (eventName.equals("freeze")) {
            ScreenBossFight.startBossCinematic(cinematicNode3, this);
        } else if (eventName.equals("fight")) {
            onFightStart();
        }
    }

    /**
     * Runs once all map objects exist, so the cinematics named in the attributes can be found in
     * `decorationsByName`. Missing names leave the fields null. The boss stays immune until
     * `onFightStart`.
     */
    @Override
    public void onCreatedAllObjects() {
        String node1 = entityMapInfo.attributes.get("cinematicNode1");
        if (node1 != null) {
            cinematicNode1 = (Cinematic) PolygonMap.decorationsByName.get(node1);
        }
        String node3 = entityMapInfo.attributes.get("cinematicNode3");
        if (node3 != null) {
            cinematicNode3 = (Cinematic) PolygonMap.decorationsByName.get(node3);
        }
        String shake = entityMapInfo.attributes.get("groundShakeCinematic");
        if (shake != null) {
            groundShakeCinematic = (Cinematic) PolygonMap.decorationsByName.get(shake);
        }
        isImmune = true;
    }

    @Override
    public void onExternalEvent(int eventID, Entity sender) {

        super.onExternalEvent(eventID, sender);
        // Event 10 deals a fixed 10 damage through `applyDamage`, with the sender treated as the
        // bullet.
        if (eventID == 10) {
            applyDamage(sender, 10);
        }
    }

    /**
     * The float named `deltaTime` carries the switch's value. It is copied directly into a
     * velocity, and flags are true only when it equals 1. For example, "activate" with 1 sets
     * `activated` and starts walking or chasing, while any other value turns the boss off and
     * stops its sounds.
     */
    @Override
    public void onSwitchEvent(Switch_v2 sw, String eventInfo, float deltaTime) {

        if (eventInfo.equals("speedX")) {
            this.velocity.x = deltaTime;
        } else if (eventInfo.equals("speedY")) {
            this.velocity.y = deltaTime;
        } else if (eventInfo.equals("acidBody")) {
            this.isAcidBody = deltaTime == 1;
        } else if (eventInfo.equals("activate")) {
            activated = deltaTime == 1;
            if (activated) {
                startActivation();
            } else {
                resetSkeleton();
            }
        } else if (eventInfo.equals("ignoreBullets")) {
            ignoreBullets = deltaTime == 1;
            handWeakSpot.targetable = !ignoreBullets;
            headWeakSpot.targetable = !ignoreBullets;
        } else if (eventInfo.equals("continueWalkingOnPlayerDie")) {
            continueWalkingOnPlayerDie = deltaTime == 1;
        }
    }

    @Override
    public void paintDebug(PolygonSpriteBatch pbatch, Point cameraPoint) {
        super.paintDebug(pbatch, cameraPoint);
        drawBounds(pbatch, cameraPoint);
    }

    @Override
    public void setVolumeRelativeToCamera() {
        volume = this.maxVolume;
    }

    @Override
    public boolean shouldUpdateObject(Rect camRect) {
        return activated;
    }

    /**
     * Object bounds are copied from the collision box's extents.
     */
    @Override
    public void updateObjectBounds() {
        this.top = this.collision.getMinY();
        this.bottom = this.collision.getMaxY();
        this.left = this.collision.getMinX();
        this.right = this.collision.getMaxX();
    }

}
