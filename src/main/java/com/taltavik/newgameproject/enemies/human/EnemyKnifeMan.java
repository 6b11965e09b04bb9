/*
 * Builds and drives a knife-wielding small-guy land enemy whose behaviour lives in a table of
 * state objects keyed by integer ids. The constructor loads shared CSV defaults once, overrides
 * them per instance from the map entity's attributes, picks one of two skeletons, attaches a Spine
 * bounding-box collision, and enters the state stored under dieState. Each frame, updateEnemy lets
 * the current state act, then flips the skeleton, advances it and refreshes the collision bounds.
 * Collisions and animation events and completions are forwarded to the current state, while attack
 * events hurt the player only at contact range.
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
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class EnemyKnifeMan extends Enemy
{
    /**
     * Shared by every instance; it is loaded on the first construction and cleared by
     * _deallocateStatic or _initStatic, so the next constructor reloads the CSV.
     */
    public static ConfigrationAttributes attributes;
    public EnemyKnifeMan(EntityMapInfo entityMapInfo, int type) {
        super(15, entityMapInfo);

        this.type =type;
        // Must run before loadStats, which reads attributes for every key the map data lacks.
        loadAttributes();

        knockbackVelocity = new Point();
        // Per-instance map values override the CSV defaults here; the speedScale, movementSpeed,
        // hitSpeed and fallSpeedScale set here feed the timer and initMovement below.
        loadStats(entityMapInfo.attributes);

        this.isHuman = true;

        sizeType = 3;

        // type 1 picks the cyborg skeleton; any other value falls back to the plain small guy.
        if (type==1)
        {
            BitmapCacher.loadSmallGuyCyborgLand();
            animation = new SkeletonAnimation(this, BitmapCacher.smallGuyCyborg);
        }else{
            BitmapCacher.loadSmallGuyLand();
            animation = new SkeletonAnimation(this, BitmapCacher.smallGuy);
        }
        // The collision is built from the skeleton, so it can only be created after animation
        // exists.
        collision = new CollisionSpineAABB(animation.skeleton.skeleton,this);
        collision.setLayerName("enemyLayer");
        // Index of the skeleton bounding box named boundingbox2 within the collision's Spine AABB
        // data.
        collisionFrames = collision.spineAabb.getIndex("boundingbox2");


        cacheWeaponBone();
        // The timer length comes from dieBlinkTime through speedScale, so loadStats must already
        // have run.
        flickerTimer =new Timer(speedScale);
        initMovement();

        setAnimationIds();
        initFromAttributes(attributes);
        // initStates must precede the lookup below, which reads stateMap.
        initStates();
        //set initial state
        currentState = (EnemyState)stateMap.get(dieState);
        currentState.enter();

        // Advancing once and refreshing bounds gives the skeleton a pose and the collision valid
        // bounds before the first updateEnemy call.
        animation.advance();
        collision.updateBounds();
    }
    /**
     * Sets the id fields first, then registers one state object per id: 7 patrol, 17 knife attack,
     * 9 hurt, and 11 to 15 the death variants.
     */
    private void initStates() {
        dieState=7;
        spawnState=17;
        recoverState=9;
        deathState=11;

        stateMap=new DictionaryKeyValue<>();
        stateMap.put(dieState,new StatePatrol(this));
        stateMap.put(spawnState,new StateKnifeAttack(this));
        stateMap.put(recoverState,new StateHurt(this));
        //death states
        stateMap.put(12,new StateDieFire(this));
        stateMap.put(13,new StateDieShock(this));
        stateMap.put(14,new StateDieKnockBack(this));
        stateMap.put(11,new StateDieNormal(this));
        stateMap.put(15,new StateDieSlow(this));
    }
    /**
     * Creates the CSV-backed attributes only when none are loaded, so every later instance reuses
     * the same object.
     */
    private void loadAttributes()
    {
        if(EnemyKnifeMan.attributes!=null){
            return;
        }
        EnemyKnifeMan.attributes =new ConfigrationAttributes("Configs/GameObjects/enemies/human/smallGuy/EnemyKnifeMan.csv");
    }
    /**
     * Each stat takes the map entity's string value when its key is present and otherwise the CSV
     * default. Map values are parsed with Float.parseFloat or Integer.parseInt, so non-numeric
     * text throws NumberFormatException. Keys and fields differ in name: for example, dieVelocityX
     * lands in hitSpeed and dieBlinkTime in speedScale.
     */
    private void loadStats(DictionaryKeyValue data)
    {
        maxHP =data.containsKey("HP")?Float.parseFloat((String)data.get("HP")):attributes.hp;
        currentHP = maxHP;
        damage =data.containsKey("damage")?Float.parseFloat((String)data.get("damage")):attributes.damage;
        movementSpeed =data.containsKey("speed")?Float.parseFloat((String)data.get("speed")):attributes.speed;
        gravity =data.containsKey("gravity")?Float.parseFloat((String)data.get("gravity")):attributes.gravity;
        maxVelocityY =data.containsKey("maxDownwardVelocity")?Float.parseFloat((String)data.get("maxDownwardVelocity")):attributes.maxDownwardVelocity;
        hitSpeed =data.containsKey("dieVelocityX")?Float.parseFloat((String)data.get("dieVelocityX")):attributes.dieVelocityX;
        fallSpeedScale =data.containsKey("dieVelocityY")?Float.parseFloat((String)data.get("dieVelocityY")):attributes.dieVelocityY;
        speedScale =data.containsKey("dieBlinkTime")?Float.parseFloat((String)data.get("dieBlinkTime")):attributes.dieBlinkTime;

        // rangeDistance is text of two numbers joined by a hyphen. For "150-300" the split yields
        // 150 and 300, and range gets PlatformService.randomFloatRange(150, 300), so each instance
        // draws its own value.
        String rangeText =data.containsKey("rangeDistance")?(String)data.get("rangeDistance"):attributes.gunBoss_rangeDistance;
        String[] rangeSplit =Utility.splitString(rangeText, "-");
        range = PlatformService.randomFloatRange(Float.parseFloat(rangeSplit[0]), Float.parseFloat(rangeSplit[1]));

        standloop =data.containsKey("standLoop")?Integer.parseInt((String)data.get("standLoop")):attributes.standLoop;
        attackloop =data.containsKey("attackLoop")?Integer.parseInt((String)data.get("attackLoop")):attributes.attackLoop;
        jumpSpeedX =data.containsKey("jumpSpeed")?Integer.parseInt((String)data.get("jumpSpeed")):attributes.jumpSpeed;
        jumpSpeedY =data.containsKey("jumpHeight")?Integer.parseInt((String)data.get("jumpHeight")):attributes.jumpHeight;
    }
    /**
     * Starts the knife walk animation with loop count -1 and sets the horizontal speed and
     * knockback vector from the stats, so loadStats must come first.
     */
    private void initMovement() {
        animation.play(Constants.SMALL_GUY.KNIFE_WALK,false,-1);
        velocity.x = movementSpeed;
        knockbackVelocity.x=hitSpeed;
        knockbackVelocity.y=fallSpeedScale;
    }
    /**
     * Re-entry guard for _deallocateClass.
     */
    public boolean deallocating =false;
    /**
     * Releases the shared attributes and nulls the reference, so a later constructor reloads the
     * CSV.
     */
    public static void _deallocateStatic(){
        if(attributes!=null){
            attributes.release();
        }
        attributes=null;
    }
    public static void _initStatic(){
        attributes=null;
    }
    @Override
    public void resetAim() {

    }
    @Override
    public void handleCollision(GameObject gameObject) {
        currentState.onCollide(gameObject);
    }
    @Override
    public void onAttackEvent() {
        if(isPlayerInShootRange() && isCollidingWithPlayer()){
            ViewGameplay.player.takeDamage(this);
        }
    }
    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        EnemyUtils.draw(this,polygonSpriteBatch, point);
    }
    @Override
    public void updateEnemy() {
        currentState.update();
        animation.skeleton.skeleton.setFlipX(this.facingDirection==-1);
        animation.advance();
        collision.updateBounds();
    }

    //---------------------------------- Animation & Collision II - Animation Events & Callbacks ----------------------------------

    public void setAnimationIds() {
        stunAnim =Constants.SMALL_GUY.STUN;
        deathAnim2 =Constants.SMALL_GUY.DEATH_ALT;
        knockbackAnim =Constants.SMALL_GUY.KNOCKBACK;
        hitAnimA =Constants.SMALL_GUY.HIT;
        landAnim3 =Constants.SMALL_GUY.LAND_ALT;
        hurtAnim =Constants.SMALL_GUY.HURT;
        shootAnimA =Constants.SMALL_GUY.SHOOT_A;
        shootAnimB =Constants.SMALL_GUY.SHOOT_B;
        shootAnimC =Constants.SMALL_GUY.SHOOT_C;
        // Stand and attack ids come from the HUMAN_ON_PARACHUTE set, while the other ids use
        // SMALL_GUY.
        standAnim= Constants.HUMAN_ON_PARACHUTE.KNIFE_STAND;
        attackAnim1= Constants.HUMAN_ON_PARACHUTE.KNIFE_ATTACK_1;
        attackAnim2= Constants.HUMAN_ON_PARACHUTE.KNIFE_ATTACK_2;
        attackAnim3= Constants.HUMAN_ON_PARACHUTE.KNIFE_ATTACK_3;
        walkAnim2=Constants.SMALL_GUY.KNIFE_WALK;

        // Fall, spawn and land all share the single knife fall animation.
        int knifeFallAnim=Constants.SMALL_GUY.KNIFE_FALL;
        fallAnim=knifeFallAnim;
        spawnAnim=knifeFallAnim;
        landAnim=knifeFallAnim;
        idleAnim =Constants.SMALL_GUY.KNIFE_IDLE;

    }
    @Override
    public void onCustomAnimEvent(int i, float v, String s) {
        currentState.onAnimationEvent(i,v,s);
    }
    @Override
    public void onAnimStateComplete(int i) {
        currentState.onAnimationComplete(i);
    }
    @Override
    public void _deallocateClass() {
        // Stops a nested call from running super._deallocateClass again while it is in progress;
        // the flag is cleared afterwards so a later call runs normally.
        if(deallocating){
            return;
        }
        deallocating =true;

        super._deallocateClass();

        deallocating =false;
    }
    @Override
    public float getAimAngle() {

            // Returns whatever EnemyUtils.getBoneDistance computes for weaponBone.
            return EnemyUtils.getBoneDistance(this,weaponBone);


    }
    @Override
    public void resetGameObject() {

        super.resetGameObject();
    }
    @Override
    public void updateObjectBounds() {
        // Copies the collision's extents into the object's edges, with top taking the minimum Y
        // and bottom the maximum.
        this.left =collision.getMinX();
        this.right =collision.getMaxX();
        this.top =collision.getMinY();
        this.bottom =collision.getMaxY();
    }
}
