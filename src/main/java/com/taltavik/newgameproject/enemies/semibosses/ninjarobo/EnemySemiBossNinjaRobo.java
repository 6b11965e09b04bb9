/*
 * Builds and drives the ninja robot semi-boss as a state machine whose states sit in a map keyed
 * by integer id. The constructor loads the shared CSV config, applies per-entity overrides,
 * creates every state and enters state 1. onAwake then picks a ground polygon and switches to
 * state 6, the entry state. Updates, collisions, animation events and completions are all
 * forwarded to currentState, and states change only through requestState. In a boss scene the boss
 * stays immune until the cinematic's fight event, and HP at or below zero requests state 8.
 */
package com.taltavik.newgameproject.enemies.semibosses.ninjarobo;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.State;
import com.taltavik.newgameproject.screens.ScreenBossFight;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

public class EnemySemiBossNinjaRobo extends Enemy
{
    /**
     * Static and loaded once by loadConfig, so every instance shares the CSV values until
     * _deallocateStatic releases them.
     */
    public static ConfigrationAttributes configAttributes;

    public CollisionPoly groundPoly;
    public State previousState, currentState;
    /**
     * Maps state ids to State objects; the numeric ids passed to requestState across the states
     * must match initStates.
     */
    public DictionaryKeyValue states;

    public float acidBodyDamage;
    public int totalShoots = 3;
    public float walkTargetX;
    public int noOfWaits = 1;
    public int noOfShoot = 2;
    public float teleportDamageThreshold = 10;
    /**
     * Running total of scaled damage received. The compound assignment in applyDamage truncates it
     * to an int on each hit.
     */
    public int damageTaken = 0;
    public int noOfJumpAttacks = 4;
    public float standDuration = 2;
    public float stunDuration = 2;
    public float lockInDuration = 2;
    
    public float dashDamage = 10;
    public float shootDamage = 10;
    public float chaserDamage = 10;
    public float jumpAttackDamage = 10;

    public String introCinematicNode;
    public String freezeCinematicNode;
    public Cinematic introCinematic;
    public Cinematic freezeCinematic;
    /**
     * Ground candidates collected by onAwake from the map's update cells.
     */
    public ArrayList candidatePolys = new ArrayList<>();

    /**
     * Guards _deallocateClass against re-entry while it tears down the states and the base class.
     */
    public boolean deallocating = false;
    public Bone muzzleBone;
    /**
     * Holds attack state ids. The constructor's default {4, 5, 2, 3} is replaced only when the map
     * gives a positive total of per-attack counts.
     */
    public NumberPool attackPool;
    public float defaultMaxVelocityY;
    public float defaultGravity;

    public EnemySemiBossNinjaRobo(EntityMapInfo entityMapInfo)
    {
        super(61, entityMapInfo);

        BitmapCacher.loadNinjaRobo();
        SoundManager.loadShootSounds();
        attackPool = new NumberPool(new Integer[]{4, 5, 2, 3});
        animation = new SkeletonAnimation(this, BitmapCacher.ninjaRobo);
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayerName("enemyLayer");

        // Must come before loadConfigValues, which falls back to configAttributes for every key
        // the map leaves out.
        loadConfig();
        loadConfigValues(entityMapInfo.attributes);
        // Captured after loadConfigValues, so these hold the gravity and maxVelocityY values it
        // chose.
        defaultMaxVelocityY = this.maxVelocityY;
        defaultGravity = this.gravity;
        // Must run before the state 1 lookup on the next line.
        initStates();
        currentState = (State)states.get(1);
        currentState.enter();
        
        knockbackVelocity = new Point(0.0f, 0.0f);
        cacheWeaponBone();
        isAcidBody = true;
        initFromAttributes(configAttributes);
        muzzleBone = animation.skeleton.skeleton.findBone("muzzle2");
        animation.skeleton.setMixByIds(Constants.NINJA_BOSS.MIX_FROM_ANIM, Constants.NINJA_BOSS.MIX_TO_ANIM, 0.25f);
        Bullet.initChaserBulletPool();
    }

    /**
     * Ids are 1 stand, 2 shoot, 3 dash, 4 jump attack, 5 chaser shoot, 6 enter, 7 stunned, 8 dead
     * and 9 teleport; the attack pool and every requestState call refer to these numbers.
     */
    private void initStates()
    {
        states = new DictionaryKeyValue();
        states.put(1, new StandState(1, this));
        states.put(2, new ShootState(2, this));
        states.put(3, new DashState(3, this));
        states.put(4, new JumpAttack(4, this));
        states.put(6, new Enter(6, this));
        states.put(7, new StunnedState(7, this));
        states.put(8, new DeadState(8, this));
        states.put(5, new ChaserShootState(5, this));
        states.put(9, new TeleportState(9, this));
    }

    public static void loadConfig() {
        // The CSV is read only the first time; later instances reuse it.
        if (configAttributes != null) 
            return;
        configAttributes = new ConfigrationAttributes("Configs/GameObjects/enemies/semiBosses/ninjaRobo.csv");
    }

    /**
     * Each value takes the map's string attribute when present and the CSV value otherwise. A
     * non-numeric string makes Float.parseFloat throw NumberFormatException.
     */
    private void loadConfigValues(DictionaryKeyValue attributes) {
        float type;
        if (attributes.containsKey("HP")) {
            type = Float.parseFloat((String)attributes.get("HP"));
        } else {
            type = configAttributes.hp;
        }
        maxHP = type;
        currentHP = type;
        // Body damage is kept twice: in damage, which states overwrite during attacks, and in
        // acidBodyDamage, which they restore it from.
        damage = Float.parseFloat((String)attributes.getOrDefault("acidicBodyDamage", configAttributes.acidicBodyDamage + ""));
        if (attributes.containsKey("speed")) {
            movementSpeed = Float.parseFloat((String)attributes.get("speed"));
        } else {
            movementSpeed = configAttributes.speed;
        }
        acidBodyDamage = damage;
        if (attributes.containsKey("gravity")) {
            gravity = Float.parseFloat((String)attributes.get("gravity"));
        } else {
            gravity = configAttributes.gravity;
        }
        if (attributes.containsKey("maxDownwardVelocity")) {
            maxVelocityY = Float.parseFloat((String)attributes.get("maxDownwardVelocity"));
        } else {
            maxVelocityY = configAttributes.maxDownwardVelocity;
        }
        if (attributes.containsKey("range")) {
            range = Float.parseFloat((String)attributes.get("range"));
        } else {
            range = configAttributes.range;
        }
        if (attributes.containsKey("dieVelocityX")) {
            hitSpeed = Float.parseFloat((String)attributes.get("dieVelocityX"));
        } else {
            hitSpeed = configAttributes.dieVelocityX;
        }
        if (attributes.containsKey("dieVelocityY")) {
            fallSpeedScale = Float.parseFloat((String)attributes.get("dieVelocityY"));
        } else {
            fallSpeedScale = configAttributes.dieVelocityY;
        }
        if (attributes.containsKey("dieBlinkTime")) {
            speedScale = Float.parseFloat((String)attributes.get("dieBlinkTime"));
        } else {
            speedScale = configAttributes.dieBlinkTime;
        }
        // A key missing from both the map and the CSV passes null to Float.parseFloat, which
        // throws. The int casts truncate, so 2.9 becomes 2.
        totalShoots = (int)getConfigFloat("totalNoOfShoot");
        noOfWaits = (int)getConfigFloat("noOfWaits");
        noOfShoot = (int)getConfigFloat("noOfShoot");
        teleportDamageThreshold = getConfigFloat("teleportDamageThreshold");
        noOfJumpAttacks = (int)getConfigFloat("noOfJumpAttacks");
        standDuration = getConfigFloat("standDuration");
        stunDuration = getConfigFloat("stunDuration");
        lockInDuration = getConfigFloat("lockInDuration");
        
        dashDamage = getConfigFloat("dashDamage");
        jumpAttackDamage = getConfigFloat("jumpAttackDamage");
        shootDamage = getConfigFloat("shootDamage");
        chaserDamage = getConfigFloat("chaserDamage");
        
        // isMoving holds the parsed isBossScene flag. The cinematic node names are read only when
        // it is true, and onCreatedAllObjects resolves them.
        isMoving = Boolean.parseBoolean(getConfigString("isBossScene"));
        if (isMoving) {
            introCinematicNode = getConfigString("cinematicNode1");
            freezeCinematicNode = getConfigString("cinematicNode3");
        }
        walkTargetX = getConfigFloat("walkTargetX");

        // Per-attack counts from the map; the pool holds the matching state ids
        int dash      = Integer.parseInt(entityMapInfo.attributes.getOrDefault(Constants.NINJA_BOSS.DASH_COUNT_KEY, "0"));
        int shoot     = Integer.parseInt(entityMapInfo.attributes.getOrDefault(Constants.NINJA_BOSS.SHOOT_COUNT_KEY, "0"));
        int chase     = Integer.parseInt(entityMapInfo.attributes.getOrDefault(Constants.NINJA_BOSS.CHASER_COUNT_KEY, "0"));
        int jumpAtack = Integer.parseInt(entityMapInfo.attributes.getOrDefault(Constants.NINJA_BOSS.JUMP_ATTACK_COUNT_KEY, "0"));
        // For example, counts dash 2, shoot 1, chase 0 and jump 1 give a total of 4 and the pool
        // [3, 3, 2, 4]. A total of 0 keeps the constructor's default pool.
        int total = dash + shoot + chase + jumpAtack;
        if (total > 0)
        {
            Integer[] pool = new Integer[total];
            int idx = 0;
            for (int i = 0; i < dash; i++) pool[idx++] = 3;
            for (int i = 0; i < shoot; i++) pool[idx++] = 2;
            for (int i = 0; i < chase; i++) pool[idx++] = 5;
            for (int i = 0; i < jumpAtack; i++) pool[idx++] = 4;
            attackPool = new NumberPool(pool);
        }
    }

    private String getConfigString(String key) {
        // The map attribute is used first, with the CSV value as the fallback.
        return entityMapInfo.attributes.getOrDefault(key, (String)configAttributes.attributes.get(key));
    }

    /**
     * Releases the shared config and clears it, so the next loadConfig reads the CSV again.
     */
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
    public void handleCollision(GameObject other) {
        // Collision handling is left entirely to the current state, such as the dash state's
        // single player hit.
        currentState.onCollide(other);
    }

    @Override
    public void applyDamage(Entity entity, float damage) {
        // While immune no HP is lost; a bullet that hits instead gets external event 12 with the
        // boss as its argument.
        if (isImmune) {
            if (entity != null && entity.isBullet) {
                entity.onExternalEvent(12, this);
            }
            return;
        }
        // Both totals are scaled by damageTakenMultiplier. For example, 10 damage at multiplier
        // 1.5 removes 15 HP and adds 15 to damageTaken.
        currentHP -= damage * damageTakenMultiplier;
        damageTaken += damage * damageTakenMultiplier;
        // HP still above zero only plays a hit reaction; zero or below requests state 8, the death
        // state.
        if (currentHP > 0.0f) 
        {
            playHitReaction(entity);
            return;
        }
        requestState(8);
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch g, Point offsetPoint) {
        EnemyUtils.draw(enemy, g, offsetPoint);
    }

    @Override
    public void updateEnemy()
    {
        // Keeps the collision box scaled like the object before the state updates.
        if (collision.aabb != null) {
            collision.aabb.setScaleXY(getScaleX(), getScaleY());
        }
        updateTintFlash();
        currentState.update();
    }

    @Override
    public void removeIfOffScreen() {
    
    }

    public float getConfigFloat(String key) {
        return Float.parseFloat(entityMapInfo.attributes.getOrDefault(key, (String)configAttributes.attributes.get(key)));
    }

    @Override
    public void onCustomAnimEvent(int trackIndex, float eventTime, String eventName) {
        // The track index is forwarded as the state's event id, which ChaserShootState compares
        // with 10 and DashState with 2.
        currentState.onAnimationEvent(trackIndex, eventTime, eventName);
    }

    @Override
    public void onAnimStateComplete(int state) {
        currentState.onAnimationComplete(state);
    }

    @Override
    public void _deallocateClass()
    {
        if (deallocating) 
            return;
        deallocating = true;
        if (groundPoly != null) {
            groundPoly.dispose();
        }
        groundPoly = null;

        if (currentState != null) {
            currentState.deallocateState();
        }
        currentState = null;

        if (previousState != null) {
            previousState.deallocateState();
        }
        previousState = null;

        // Every stored state is deallocated, including those just handled as current and previous,
        // before the map is cleared.
        if (states != null) {
            Iterator stateIter = states.keyIterator();
            while (stateIter.moveNext())
            {
                if ((State)states.get((Integer)stateIter.getCurrent()) != null) {
                    ((State)states.get((Integer)stateIter.getCurrent())).deallocateState();
                }
            }
            states.clear();
        }
        states = null;
        
        muzzleBone = null;
        attackPool = null;
        // Disposes each non-null candidate polygon collected by onAwake, then drops the list.
        if (candidatePolys != null) 
        {
            for (int i = 0; i < candidatePolys.count(); i++) 
            {
                if (candidatePolys.get(i) != null) {
                    ((CollisionPoly)candidatePolys.get(i)).dispose();
                }
            }
            candidatePolys.clear();
        }
        candidatePolys = null;
        if (introCinematic != null) {
            introCinematic._deallocateClass();
        }
        introCinematic = null;
        if (freezeCinematic != null) {
            freezeCinematic._deallocateClass();
        }
        freezeCinematic = null;
        
        // The base class is torn down last, after everything this class owns; the flag is then
        // cleared so a later call is not blocked.
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void onAwake()
    {
        // The ground search runs only while no ground polygon is set; a later wake keeps the one
        // already chosen.
        if (groundPoly == null) 
        {
            // Starts at the most negative finite float, so the first candidate always wins its
            // comparison.
            float maxY = -3.4028235E38f;
            for (int i = 0; i < PolygonMap.updateCellIds.length; i++) 
            {
                int cid = PolygonMap.updateCellIds[i];
                Object[] items = PolygonMap.getInstance().grid.getCell(cid).getCollisionPolys().values();
                for (Object item : items) 
                {
                    CollisionPoly poly = (CollisionPoly)item;
                    // Candidates are unique, have a height from 10 to 100 inclusive, and exclude
                    // polygons flagged for enemies to ignore and death colliders.
                    if (!candidatePolys.contains(poly) && 
                        !(poly.getHeight() < 10.0f) && 
                        !(poly.getHeight() > 100.0f) && 
                        !poly.ignoreEnemy && 
                        !poly.isDeathCollider) 
                    {
                        candidatePolys.add(poly);
                    }
                }
            }
            // The ground is the candidate whose vertical centre is largest
            for (int i = 0; i < candidatePolys.count(); i++)
            {
                CollisionPoly poly = (CollisionPoly)candidatePolys.get(i);
                // For example, with candidate centres 200 and 350, the second replaces the first
                // and becomes groundPoly.
                float centerY = (poly.maxY + poly.minY) / 2.0f;
                if (centerY > maxY) 
                {
                    maxY = centerY;
                    groundPoly = poly;
                }
            }
        }
        // Switches to the entry state directly, without calling exit() on the state the
        // constructor entered.
        currentState = (State)states.get(6);
        currentState.enter();
    }

    @Override
    public void onCinematicEvent(String event, String[] params, Cinematic cinematic)
    {
        if (event.equals("freeze")) 
        {
            // The freeze event hands the freeze cinematic and the boss to the boss-fight screen.
            ScreenBossFight.startBossCinematic(freezeCinematic, this);
        }
        else if (event.equals("fight")) 
        {
            // The fight event starts the battle: the player is notified, the boss moves to the
            // stand state, and the immunity set in onCreatedAllObjects ends.
            ViewGameplay.player.onBossFightStart();
            requestState(1);
            isImmune = false;
        }
    }

    @Override
    public void onCreatedAllObjects()
    {
        if (isMoving) 
        {
            // Cinematics are looked up by node name only after every object exists, and the boss
            // stays immune until the fight event.
            introCinematic = (Cinematic)PolygonMap.decorationsByName.get(introCinematicNode);
            freezeCinematic = (Cinematic)PolygonMap.decorationsByName.get(freezeCinematicNode);
            isImmune = true;
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 sw, String event, float velocityX) {
    }

    @Override
    public void paintDebug(PolygonSpriteBatch g, Point offsetPoint) {
        collision.debugRender(g, offsetPoint);
    }

    @Override
    public boolean shouldUpdateObject(Rect camera) {
        return super.shouldUpdateObject(camera);
    }

    @Override
    public void requestState(int stateId)
    {
        // The old state exits before the new one is looked up and entered, and previousState keeps
        // the old one for deallocation.
        previousState = currentState;
        previousState.exit();
        currentState = (State)states.get(stateId);
        currentState.enter();
    }
}
