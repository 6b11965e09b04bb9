/*
 * Police-jeep enemy built as a linked pair: the public constructor makes the front jeep and,
 * through the second constructor, a back companion that points back at it through frontJeep. Each
 * jeep owns six states keyed 1 to 6 and passes update, collisions and animation callbacks to its
 * current one, switching only through changeJeepState. Settings come from per-entity map
 * attributes first and a shared CSV config second, and the pair is placed just outside the view
 * when it wakes.
 */
package com.taltavik.newgameproject.enemies.trucksAndJeeps.EnemyCrashingJeeps;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

public class EnemyCrashingJeep extends Enemy {

    /**
     * Shared by every jeep and loaded once by loadConfig; _initStatic drops the reference and
     * _deallocateStatic releases it.
     */
    public static ConfigrationAttributes config;
    public DictionaryKeyValue states;
    public CrashingJeepState previousJeepState;
    public CrashingJeepState currentJeepState;

    /**
     * crashSpeed is added to x on each suicide-state update; crashTimer and chaseTime become the
     * durations of the enter-screen and chase timers.
     */
    public int crashSpeed;
    public int crashTimer;
    public int chaseTime;

    /**
     * Slot ids compared with currentSlot to tell the front jeep (1) from its back companion (2).
     */
    public int frontSlot = 1;
    public int backSlot = 2;
    public int currentSlot;
    public EnemyCrashingJeep frontJeep;
    public EnemyCrashingJeep companion;

    public EnemyCrashingJeep(EntityMapInfo mapInfo)
    {
        super(344, mapInfo);

        // loadConfig must run before readConfig, which falls back to config, and initStates before
        // the state lookup below.
        loadConfig();
        readConfig(mapInfo.attributes);
        initStates();
        initAnimation();
        currentHP = maxHP;


        frontJeep = null;
        this.currentSlot = frontSlot;
        // The companion is built from the same map info, so it reads the same attributes, and its
        // own constructor adds it to the polygon map.
        this.companion = new EnemyCrashingJeep(mapInfo, this);

        currentJeepState = (CrashingJeepState) states.get(1);
        // Entering state 1 here already starts its timer and drive animation during construction.
        currentJeepState.enter();

        initFromAttributes(config);

    }

    public EnemyCrashingJeep(EntityMapInfo mapInfo, EnemyCrashingJeep frontJeep)
    {
        super(344, mapInfo);
        loadConfig();
        readConfig(mapInfo.attributes);
        initStates();
        initAnimation();
        currentHP = maxHP;

        this.companion = null;
        this.frontJeep = frontJeep;

        currentJeepState = (CrashingJeepState) states.get(1);
        currentJeepState.enter();

        currentSlot = backSlot;
        initFromAttributes(config);

        // Only this constructor calls addToPolygonMap.
        addToPolygonMap();
    }

    public final void addToPolygonMap() {
        if(gameObject != null) {
            PolygonMap.getInstance().addEntity(gameObject);
        }

        PolygonMap.getInstance().gameObjects.add(this);
        PolygonMap.getInstance().enemies.add(this);
    }

    private void initStates() {
        states = new DictionaryKeyValue();
        states.put(1, new CrashingJeepEnterScreen(this));
        states.put(2, new CrashingJeepSucide(this));
        states.put(3, new CrashingJeepCrashed(this));
        states.put(4, new CrashingJeepComingFront(this));
        states.put(5, new CrashingJeepGoingBack(this));
        states.put(6, new CrashingJeepFollowPlayer(this));

        // handleDeath uses this id to switch to the crash state.
        deathState = 3;
    }

    public static void _initStatic()
    {
        config = null;
    }


    public static void loadConfig() {
        if (config == null) {
            config = new ConfigrationAttributes("Configs/GameObjects/enemies/CrashingJeep.csv");
        }
    }

    private void readConfig(DictionaryKeyValue ob)
    {
        // Each value prefers the entity's attribute and falls back to config: an HP attribute of
        // "5" gives maxHP 5, and with no HP key maxHP is config.hp.
        maxHP = ob.containsKey("HP") ? Float.parseFloat((String) ob.get("HP")) :  config.hp;
        currentHP = maxHP;
        damage = Float.parseFloat((String) ob.getOrDefault("damage", "" + config.damage));
        gravity = (ob.containsKey("gravity")) ? Float.parseFloat((String) ob.get("gravity")) :  config.gravity;
        maxVelocityY = (ob.containsKey("maxDownwardVelocity")) ? Float.parseFloat((String) ob.get("maxDownwardVelocity")) :  config.maxDownwardVelocity;
        hitSpeed = (ob.containsKey("dieVelocityX")) ? Float.parseFloat((String) ob.get("dieVelocityX")) :  config.dieVelocityX;
        speedScale = (ob.containsKey("dieBlinkTime")) ? Float.parseFloat((String) ob.get("dieBlinkTime")) :  config.dieBlinkTime;
        // speed is parsed as an integer, so a value such as "2.5" throws NumberFormatException.
        velocity.x = (ob.containsKey("speed")) ? Integer.parseInt((String) ob.get("speed")) :  config.speed;
        // These four have no numeric fallback: a missing or non-integer value makes
        // Integer.parseInt throw NumberFormatException.
        type = Integer.parseInt(getConfigString("type"));
        crashSpeed = Integer.parseInt(getConfigString("crashSpeed"));
        crashTimer = Integer.parseInt(getConfigString("crashTimer"));
        chaseTime = Integer.parseInt(getConfigString("chaseTimer"));
    }

    public static void _deallocateStatic() {
        if (config != null) {
            config.release();
        }
        config = null;
    }

    @Override
    public void handleCollision(GameObject obj) {
        currentJeepState.onCollide(obj);
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch point, Point cameraOffset) {
        EnemyUtils.draw(this, point, cameraOffset);
    }

    @Override
    public void updateEnemy() {
        // The state updates first, then tint, animation and collision bounds, so a state's
        // position changes are in place before the bounds are recomputed.
        currentJeepState.update();
        updateTintFlash();

        this.animation.advance();
        this.collision.updateBounds();
    }

    @Override
    public void paintDebug(PolygonSpriteBatch point, Point cameraOffset) {
    }

    public void changeJeepState(int stateID) {
        // Exit runs on the old state before enter on the new; passing the current id runs both
        // again, which restarts that state's animation.
        previousJeepState = currentJeepState;
        previousJeepState.exit();
        currentJeepState = (CrashingJeepState) states.get(stateID);
        currentJeepState.enter();
    }

    public String getConfigString(String key) {
        // Map attributes override the CSV config's attributes for the same key.
        return entityMapInfo.attributes.getOrDefault(key, (String) config.attributes.get(key));
    }


    public final void initAnimation() {
        BitmapCacher.loadPoliceJeep();
        animation = new SkeletonAnimation(this, BitmapCacher.policeJeep, true);
        animation.play(Constants.POLICEJEEP.DRIVE, false, -1);
        // Dev builds use a box collider; others use the skeleton's spine shape.
        if (Game.isDevBuild) {
            collision = new CollisionAABB(this);
        } else {
            collision = new CollisionSpine(animation.skeleton.skeleton);
        }
       collision.setLayerName("enemyLayer");
        animation.skeleton.skeleton.setFlipX(true);
    }
    @Override
    public void animationEvent(int trackIndex, float time, String name) {
        super.animationEvent(trackIndex, time, name);
        currentJeepState.onAnimationEvent(trackIndex, time, name);
        if (trackIndex == 55) {
            if(playerDanceOnDie) {
                ViewGameplay.player.onExternalEvent(612, this);
            }
        }
    }

    @Override
    public void animationStateComplete(int trackIndex) {
        // The track index is passed as the id that states compare with POLICEJEEP animation
        // constants.
        currentJeepState.onAnimationComplete(trackIndex);
    }

    @Override
    public void onAwake() {
        // Drawn two below the player. Example: view x 1000, view end 1800 and animation width 200
        // put the front jeep at 800 and its companion at 2000, both at the front jeep's y.
        drawOrder = ViewGameplay.player.drawOrder -2;
        // The front jeep starts left of the view and its companion right of it
        if(frontJeep == null) {
            // animation.getWidth() is used as the offset that places each jeep outside the view
            // edge.
            position.x = CameraController.getViewX() - animation.getWidth();
            companion.position.y = position.y;
            companion.position.x = CameraController.getViewEndX() + animation.getWidth();
        }
        else {
            // The back jeep places itself at the same right-hand spot and copies the front jeep's
            // y.
            position.x =  CameraController.getViewEndX() + animation.getWidth();
            position.y = frontJeep.position.y;
        }
    }


    public boolean isDeallocating = false;
    @Override
    public void _deallocateClass() {
        // Front and back jeep reference each other and each state calls back into this method, so
        // the flag turns those cycles into early returns until this call finishes.
        if(isDeallocating) return;
        isDeallocating = true;


        if(states != null)
        {
            for (Iterator<Integer> it = states.keyIterator(); it.moveNext();) {
                if (states.get(it.getCurrent()) != null) {
                    ((CrashingJeepState) states.get(it.getCurrent())).deallocateState();
                }
            }

            states.clear();
        }
        states = null;

        // The current and previous states are also in the map and were deallocated above; their
        // jeep references are already null, so these calls do not reach this jeep again.
        if(currentJeepState != null)
        {
            currentJeepState.deallocateState();
        }
        currentJeepState = null;

        if(previousJeepState != null)
        {
            previousJeepState.deallocateState();
        }
        previousJeepState = null;


        // The companion's own teardown tries to deallocate its frontJeep, this jeep, and returns
        // at once on the flag.
        if(companion != null) {
            companion._deallocateClass();
        }
        companion = null;

        if(frontJeep != null) {
            frontJeep._deallocateClass();
        }
        frontJeep = null;

        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public void handleDeath(Entity obj) {
        changeJeepState(deathState);
    }
}
