/*
 * Runs a smasher plane enemy through a state machine keyed by integer ids, with the skeleton's
 * smash bone as its weapon. updateEnemy hands each frame to the current state, and animation
 * events and completions are forwarded to it too. updateSmash, reached through onAttackEvent,
 * pushes the smash bone out with growing speed until it meets map geometry or the view bottom. It
 * then pulls the bone back at a fixed speed and requests state 34. The static groundDistance,
 * measured in initialize, is the bone's resting gap used to detect the return, and
 * updateObjectBounds stretches the bottom bound to follow the bone.
 */
package com.taltavik.newgameproject.enemies.planes;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.CommonAir.StateFlyAttack;
import com.taltavik.newgameproject.enemies.humanCommon.states.CommonAir.StateFlyFlip;
import com.taltavik.newgameproject.enemies.humanCommon.states.CommonAir.StateFlyPatrol;
import com.taltavik.newgameproject.enemies.humanCommon.states.CommonAir.StateFlyPlayerRide;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieNormal;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateHurt;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;

public class EnemyPlaneSmasher extends Enemy {

    /**
     * Seconds for restTimer, from the restTimer attribute or config.gunBoss_restTimer.
     */
    public float restTime;
    public float hoverOffset;
    /**
     * Smash step: 0 at rest, 1 while extending under gravity, -1 while retracting.
     */
    public float smashPhase;
    public Timer restTimer;
    /**
     * Static, so all smashers share it and each initialize overwrites it with its own measurement.
     */
    public static float groundDistance;
    /**
     * Airborne Y position of the plane, taken from its position on init for
     * map-placed planes and on wave activation otherwise.
     */
    public float homeY;

    public static ConfigrationAttributes config;
    public boolean isDeallocating = false;

    /**
     * loadAttributes must run before initialize, which builds its timers from speedScale and
     * restTime.
     */
    public EnemyPlaneSmasher(EntityMapInfo entityMapInfo) {
        super(92, entityMapInfo);
        BitmapCacher.loadSmasherPlane();
        SoundManager.loadPlaneSounds();
        knockbackVelocity = new Point();
        loadAttributes(entityMapInfo.attributes);
        initialize();
    }

    /**
     * The starting state is key 34, held in dieState and mapped to StateFlyPatrol. spawnState 35
     * maps to StateFlyAttack and recoverState 9 to StateHurt. handleDeath requests key 11 and
     * event 604 requests key 33.
     */
    private void initStates(){
        dieState = 34;
        spawnState = 35;
        recoverState = 9;

        stateMap = new DictionaryKeyValue<>();
        stateMap.put(dieState,new StateFlyPatrol(this));
        stateMap.put(spawnState,new StateFlyAttack(this));
        stateMap.put(recoverState,new StateHurt(this));
        stateMap.put(125,new StateFlyPlayerRide(this));
        stateMap.put(11,new StateDieNormal(this));
        stateMap.put(33,new StateFlyFlip(this));
        currentState = (EnemyState) stateMap.get(dieState);
        currentState.enter();
    }

    private void initStats(){
        stunAnim  = Constants.PLANE_SMASHER.IDLE;
        landAnim2 = Constants.PLANE_SMASHER.DIE;
        runAnim   = Constants.PLANE_SMASHER.FLY;
    }

    public static void _deallocateStatic() {
        if (config != null) config.release();
        config = null;
    }

    public static void _initStatic() {
        config = null;
        groundDistance = 0;
    }

    @Override public void handleCollision(GameObject other) {}
    @Override public void onAttackEvent() {updateSmash();}

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point cameraOffset) {
        EnemyUtils.draw(this, polygonSpriteBatch, cameraOffset);
        drawBounds(polygonSpriteBatch, cameraOffset);
    }

    @Override
    public void updateEnemy() {
        updateTintFlash();
        currentState.update();
        // The plane is removed when flickerTimer, sized from dieBlinkTime, fires.
        if (flickerTimer.update()) setRemove(true);
        animation.advance();
        collision.updateBounds();
    }

    @Override public boolean isPlayerInShootRange() {
        // In range means a horizontal gap of at most 20 to a player who isn't invulnerable; height
        // is ignored.
        return Math.abs(ViewGameplay.player.position.x - position.x) <= 20 && !ViewGameplay.player.invulnerable;
    }

    public final void updateSmash() {
        // Moves the smash bone's local y by smashPhase times velocity.y per call. Meeting a map
        // polygon or the view bottom switches to retracting at maxVelocityY/2, e.g. maxVelocityY
        // 10 pulls back 5 per call.
        if (PolygonMap.getInstance().getPolygonAt(headBone.getWorldX(), headBone.getWorldY()) != null ||
                headBone.getWorldY() >= CameraController.getViewBottom()) {
            smashPhase = -1;
            velocity.y = maxVelocityY / 2f;
        } else if (smashPhase == -1 && Math.abs(headBone.getWorldY() - position.y) <= groundDistance) {
            smashPhase = 0;
            headBone.setY(-groundDistance);
            requestState(dieState);
            headBone.setY(headBone.getY() - (smashPhase * velocity.y));
            return;
        } else if (smashPhase != -1) {
            smashPhase = 1;
            velocity.y += gravity;
        }
        headBone.setY(headBone.getY() - (smashPhase * velocity.y));
    }

    public final void loadAttributes(DictionaryKeyValue attributes) {
        // Loads the shared config on first use; each map attribute then overrides its config
        // value, e.g. restTimer goes to restTime and dieBlinkTime to speedScale.
        if (config == null)
            config = new ConfigrationAttributes("Configs/GameObjects/enemies/planes/EnemyPlaneSmasher.csv");
        maxHP = currentHP = attributes.containsKey("HP") ? Float.parseFloat((String)attributes.get("HP")): config.hp;
        damage = attributes.containsKey("damage") ? Float.parseFloat((String)attributes.get("damage")): config.damage;
        movementSpeed = attributes.containsKey("speed") ? Float.parseFloat((String) attributes.get("speed")) : config.speed;
        gravity  = attributes.containsKey("gravity") ? Float.parseFloat((String) attributes.get("gravity")) : config.gravity;
        maxVelocityY  = attributes.containsKey("maxDownwardVelocity") ? Float.parseFloat((String) attributes.get("maxDownwardVelocity")) : config.maxDownwardVelocity;
        speedScale = attributes.containsKey("dieBlinkTime") ? Float.parseFloat((String) attributes.get("dieBlinkTime")) : config.dieBlinkTime;
        restTime = attributes.containsKey("restTimer") ? Float.parseFloat((String) attributes.get("restTimer")) : config.gunBoss_restTimer;
        hitSpeed = attributes.containsKey("dieVelocityX") ? Float.parseFloat((String) attributes.get("dieVelocityX")) : config.dieVelocityX;
        fallSpeedScale = attributes.containsKey("dieVelocityY") ? Float.parseFloat((String) attributes.get("dieVelocityY")) : config.dieVelocityY;
    }

    public final void initBones() {
        // headBone is the smash bone that updateSmash moves and updateObjectBounds uses as the
        // bottom.
        headBone = animation.skeleton.skeleton.findBone("smash");
        spawnBone = animation.skeleton.skeleton.findBone("playerIn");
    }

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
        // isDeallocating blocks re-entry during super._deallocateClass and is cleared afterwards.
        if (isDeallocating) return;
        isDeallocating = true;
        if (restTimer  != null) restTimer.dispose();
        restTimer = null;
        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public void handleDeath(Entity sourceEntity) {
        // Clears isAcidBody, drifts in facingDirection at hitSpeed, caps the fall at
        // fallSpeedScale and hands over to state 11.
        isAcidBody = false;
        velocity.x = facingDirection * hitSpeed;
        maxVelocityY = fallSpeedScale;
        requestState(11);
    }

    public void initialize() {
        flickerTimer = new Timer(speedScale);
        restTimer = new Timer(restTime);

        // Animation must exist before initBones, and bones before the states and the
        // groundDistance measurement.
        animation = new SkeletonAnimation(this, BitmapCacher.smasherPlane);
        if (Game.isDevBuild)
            collision = new CollisionAABB(this);
        else
            collision = new CollisionSpine(animation.skeleton.skeleton);

        collision.setLayerName("enemyLayer");
        velocity.x = movementSpeed;
        hoverOffset = smashPhase = 0;
        restTimer.play();

        initBones();
        initStats();
        initStates();
        // Advance one frame so the bone positions are valid before reading them.
        animation.advance();

        // Resting gap between the smash bone and the plane position; updateSmash compares against
        // it to detect a full retract.
        groundDistance = Math.abs(headBone.getWorldY() - position.y);
        // Wave-spawned planes set homeY later in onExternalEvent.
        if (!entityMapInfo.attributes.containsKey("parentWave")) {
            homeY = position.y;
        }
        // On while alive; handleDeath clears it.
        isAcidBody = true;
        this.initFromAttributes(config);

    }

    @Override
    public void onExternalEvent(int eventType, Entity sender) {
        super.onExternalEvent(eventType, sender);
        switch (eventType) {
            case 604:
                // Wave activation takes homeY from the current position and requests flip state 33
                // when the plane is not facing the player.
                homeY = position.y;
                if (!enemy.isFacingPlayer()){
                    requestState(33);
                }
                break;
        }
    }

    @Override
    public void updateObjectBounds() {
        if (collision != null) {
            // Sides and top are centred on position using the scaled collision size, e.g. width
            // 100 at scale 1 and x 500 gives 450 to 550, while bottom follows the smash bone so
            // the box stretches during a smash.
            left = position.x - ((collision.getWidth() * getScaleX()) / 2f);
            right = position.x + ((collision.getWidth() * getScaleX()) / 2f);
            top = position.y - ((collision.getHeight() * getScaleY()) / 2f);
            bottom = headBone.getWorldY();
        }
    }
}
