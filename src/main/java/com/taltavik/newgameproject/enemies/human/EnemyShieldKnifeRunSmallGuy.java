/*
 * Builds a shielded, patrolling, knife-carrying small human enemy and runs it as a state machine.
 * Construction reads map attributes with fallbacks from one shared csv config and adds the shield
 * amount to base HP. It then builds the skeleton, collision box and shoot bone, assigns shielded
 * knife animation ids and enters the shielded patrol state. Each frame the current state updates,
 * then the animation advances and the collision bounds follow it. A completed shield break
 * animation swaps in the unshielded knife animations and the plain patrol and knife attack state
 * keys. Attack events damage the player only when both the range and collision checks pass.
 */
package com.taltavik.newgameproject.enemies.human;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieFire;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieKnockBack;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieNormal;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieShock;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieSlow;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateHurt;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateKnifeAttack;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StatePatrol;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateShieldGone;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateShieldKnifeAttack;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateShieldPatrol;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class EnemyShieldKnifeRunSmallGuy extends Enemy {
    /**
     * Shared by all instances: loaded once by loadConfig, released and nulled by
     * _deallocateStatic.
     */
    public static ConfigrationAttributes config;

    /**
     * Guards _deallocateClass against re-entry while the superclass teardown runs.
     */
    public boolean deallocating = false;

    /**
     * Constructor for EnemyShieldKnifeRunSmallGuy.
     * @param entityMapInfo Reference to Entity MapInfo.
     * @param type Cybernetic or basic.
     */
    public EnemyShieldKnifeRunSmallGuy(EntityMapInfo entityMapInfo,int type) {
        super(17, entityMapInfo);

        this.type=type;

        loadConfig();
        knockbackVelocity = new Point();

        // Must follow loadConfig, which supplies the defaults, and precede initAnimation, which
        // copies hitSpeed, fallSpeedScale and speedScale into knockbackVelocity and flickerTimer.
        initAttributes(entityMapInfo.attributes);

        isHuman = true;
        initAnimation();
        // Sets jumpAnim2 and the shielded knife animations used until the shield breaks.
        loadConstants();
        initFromAttributes(config);
        // Runs last because it enters the first state once everything else is set.
        initStates();
    }

    /**
     * Initialize states map.
     */
    private void initStates() {
        // dieState and spawnState hold the shielded patrol (19) and shielded knife attack (1900)
        // keys until applyStateConstants repoints them to 7 and 17.
        dieState = 19;
        spawnState = 1900;
        recoverState    = 9;
        deathState      =11;

        stateMap = new DictionaryKeyValue<>();
        stateMap.put(7, new StatePatrol(this));
        stateMap.put(17, new StateKnifeAttack(this));

        stateMap.put(19, new StateShieldPatrol(this));
        stateMap.put(1900, new StateShieldKnifeAttack(this));

        stateMap.put(20, new StateShieldGone(this));

        stateMap.put(9, new StateHurt(this));

        stateMap.put(11, new StateDieNormal(this));
        stateMap.put(12, new StateDieFire(this));
        stateMap.put(14, new StateDieKnockBack(this));
        stateMap.put(13, new StateDieShock(this));
        stateMap.put(15, new StateDieSlow(this));

        // Starts in StateShieldPatrol, the entry under dieState's value 19.
        currentState = (EnemyState) stateMap.get(dieState);
        currentState.enter();
    }

    /**
     * Load values from csv file to config if it isn't already loaded.
     */
    public static void loadConfig() {
        if(config!=null)return;
        config =new ConfigrationAttributes("Configs/GameObjects/enemies/human/smallGuy/EnemyShieldKnifeRunSmallGuy.csv");
    }

    /**
     * Initialize attributes by reading values from map editor.
     * @param attributes Key-value pairs from the map.
     */
    private void initAttributes(DictionaryKeyValue attributes ){
        // Each value is the map entry if present, else the config default; entries are parsed from
        // strings, and a non-numeric one throws NumberFormatException.
        maxHP= currentHP= attributes.containsKey("HP") ? Float.parseFloat((String) attributes.get("HP")) : config.hp;
        float hpShield = attributes.containsKey("hpShield") ? Float.parseFloat((String) attributes.get("hpShield")) : config.hpShield;
        lowHealthMargin = hpShield;
        // Health is base plus shield: HP 80 and hpShield 40 give maxHP = currentHP = 120, with
        // lowHealthMargin keeping the 40.
        maxHP = currentHP += hpShield;

        damage = attributes.containsKey("damage") ? Float.parseFloat((String) attributes.get("damage")) : config.damage;
        movementSpeed = attributes.containsKey("speed") ? Float.parseFloat((String) attributes.get("speed")) : config.speed;
        gravity = attributes.containsKey("gravity") ? Float.parseFloat((String) attributes.get("gravity")) : config.gravity;
        maxVelocityY = attributes.containsKey("maxDownwardVelocity") ? Float.parseFloat((String) attributes.get("maxDownwardVelocity")) : config.maxDownwardVelocity;
        // hitSpeed, fallSpeedScale and speedScale receive the die velocity X, die velocity Y and
        // die blink time.
        hitSpeed = attributes.containsKey("dieVelocityX") ? Float.parseFloat((String) attributes.get("dieVelocityX")) : config.dieVelocityX;
        fallSpeedScale = attributes.containsKey("dieVelocityY") ? Float.parseFloat((String) attributes.get("dieVelocityY")) : config.dieVelocityY;
        speedScale = attributes.containsKey("dieBlinkTime") ? Float.parseFloat((String) attributes.get("dieBlinkTime")) : config.dieBlinkTime;
        String rangeString = attributes.containsKey("rangeDistance") ? (String) attributes.get("rangeDistance") : config.gunBoss_rangeDistance;
        // The range string must hold two numbers joined by '-', such as "150-300"; range is then a
        // random float between them, chosen per instance.
        String rangeStringValues[] = Utility.splitString(rangeString, "-");
        range = PlatformService.randomFloatRange(Float.parseFloat(rangeStringValues[0]), Float.parseFloat(rangeStringValues[1]));
        standloop = attributes.containsKey("standLoop") ? Integer.parseInt((String) attributes.get("standLoop")) : config.standLoop;
        attackloop = attributes.containsKey("attackLoop") ? Integer.parseInt((String) attributes.get("attackLoop")) : config.attackLoop;
        // These four use Integer.parseInt, so their map values must be whole numbers.
        jumpSpeedY = attributes.containsKey("jumpHeight") ? Integer.parseInt((String) attributes.get("jumpHeight")) : config.jumpHeight;
        jumpSpeedX = attributes.containsKey("jumpSpeed") ? Integer.parseInt((String) attributes.get("jumpSpeed")) : config.jumpSpeed;
    }

    /**
     * Create and init animation object
     */
    private void initAnimation() {
        // type 1 selects the cyborg skeleton; any other value uses the basic one.
        if(type==1) {
            BitmapCacher.loadSmallGuyCyborgLand();
            animation=new SkeletonAnimation(this,BitmapCacher.smallGuyCyborg);
        } else {
            BitmapCacher.loadSmallGuyLand();
            animation=new SkeletonAnimation(this,BitmapCacher.smallGuy);
        }

        knockbackVelocity.x=hitSpeed;
        knockbackVelocity.y=fallSpeedScale;
        flickerTimer=new Timer(speedScale);
        collision=new CollisionSpineAABB(animation.skeleton.skeleton,this);
        collision.setLayerName("enemyLayer");
        // Stores in collisionFrames the index of the skeleton bounding box named boundingbox2.
        collisionFrames = collision.spineAabb.getIndex("boundingbox2");
        // Bone lookups here and in initShootBone need the skeleton created above.
        cacheWeaponBone();

        initShootBone();
    }

    // After the shield break animation, switch to the unshielded animations and states.
    private void applyStateConstants(int state) {
        // Fires only when the completed value equals jumpAnim2 (SHIELD_BREAK). It replaces the
        // idle, fall and walk slots with plain knife animations and points dieState and spawnState
        // at StatePatrol (7) and StateKnifeAttack (17).
        if (state==jumpAnim2) {
            idleAnim = Constants.SMALL_GUY.KNIFE_STAND;
            fallAnim = Constants.SMALL_GUY.KNIFE_ATTACK;
            walkAnim2 = Constants.SMALL_GUY.KNIFE_RUN;

            enemy.dieState = 7;
            enemy.spawnState = 17;
        }
    }

//    BONES
    private void initShootBone() {
        headBone=animation.skeleton.skeleton.findBone("shoot");
    }

    // Deallocate static objects
    public static void _deallocateStatic() {
        // A second call finds config null and only assigns null again, so the next loadConfig
        // reads the csv afresh.
        if (config != null) {
            config.release();
        }
        config = null;
    }

    public static void _initStatic() {
        config = null;
    }
    @Override
    public void handleCollision(GameObject otherGameObject) {
        currentState.onCollide(otherGameObject);
    }
    @Override
    public void onAttackEvent() {
        // Melee hit: the player takes damage only when both isPlayerInShootRange and
        // isCollidingWithPlayer return true; if either fails, the event does nothing.
        if(isPlayerInShootRange() && isCollidingWithPlayer()) {
            ViewGameplay.player.takeDamage(this);
        }
    }
    @Override
    public void drawEnemy(PolygonSpriteBatch spriteBatch, Point cameraOffset) {
        EnemyUtils.draw(this, spriteBatch, cameraOffset);
    }
    @Override
    public void updateEnemy() {
        // State logic runs first, then the animation advances, then the bounds are rebuilt from
        // the new pose.
        currentState.update();
        animation.advance();
        collision.updateBounds();

    }
    public void loadConstants() {
        stunAnim = Constants.SMALL_GUY.STUN;
        deathAnim2 = Constants.SMALL_GUY.DEATH_2;
        knockbackAnim = Constants.SMALL_GUY.KNOCKBACK;
        landAnim3 = Constants.SMALL_GUY.LAND_3;
        hitAnimA = Constants.SMALL_GUY.HIT_A;
        hurtAnim = Constants.SMALL_GUY.HURT;
        shootAnimA=Constants.SMALL_GUY.SHOOT_A;
        shootAnimB=Constants.SMALL_GUY.SHOOT_B;
        shootAnimC=Constants.SMALL_GUY.SHOOT_C;

        // While shielded, the idle, fall and walk slots hold the shield knife stand, attack and
        // run animations; deathAnim holds SHIELD_GONE, and jumpAnim2 holds SHIELD_BREAK, whose
        // completion triggers applyStateConstants.
        idleAnim = Constants.SMALL_GUY.SHIELD_KNIFE_STAND;
        fallAnim = Constants.SMALL_GUY.SHIELD_KNIFE_ATTACK;
        walkAnim2 = Constants.SMALL_GUY.SHIELD_KNIFE_RUN;
        deathAnim = Constants.SMALL_GUY.SHIELD_GONE;
        jumpAnim2 = Constants.SMALL_GUY.SHIELD_BREAK;
    }

    @Override
    public void onCustomAnimEvent(int eventIndex, float trackTime, String eventStringName) {
        currentState.onAnimationEvent(eventIndex,trackTime,eventStringName);
    }

    @Override
    public void onAnimStateComplete(int trackIndex) {
        // The swap runs before the state's completion handler, so that handler already sees the
        // unshielded animation ids and state keys.
        applyStateConstants(trackIndex);
        currentState.onAnimationComplete(trackIndex);

    }

    @Override
    public void _deallocateClass() {
        // Returns at once if a teardown is in progress; the flag is cleared afterwards so a later
        // call runs again.
        if (deallocating) return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }


    @Override
    public void resetGameObject() {
        super.resetGameObject();
    }
}
