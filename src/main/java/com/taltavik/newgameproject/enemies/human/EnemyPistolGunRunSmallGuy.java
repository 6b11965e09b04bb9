/*
 * Builds a small-guy land enemy that runs with a pistol, its behaviour held in state objects keyed
 * by integer ids. The constructor loads shared CSV defaults once and applies per-instance
 * overrides from the map entity. It then sets up the skeleton, collision, bones, animation ids and
 * states, and enters the state stored under dieState. Each frame, updateEnemy lets the current
 * state act before flipping the skeleton, advancing it and refreshing the bounds; animation events
 * and completions are forwarded to the current state. onAttackEvent fills the shared bullet data
 * from the shoot bone and the current aim angle.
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
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateAttack;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieFire;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieKnockBack;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieNormal;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieShock;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieSlow;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateHurt;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StatePatrol;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class EnemyPistolGunRunSmallGuy extends Enemy
{
    /**
     * Shared across instances; loaded by the first constructor and cleared by _deallocateStatic or
     * _initStatic.
     */
    public static ConfigrationAttributes attributes;
        public EnemyPistolGunRunSmallGuy(EntityMapInfo entityMapInfo, int type) {

        super(6002, entityMapInfo);

            this.type =type;
            // Attributes are needed first because loadStats falls back to them for any missing
            // key.
            loadAttributes();

            this.knockbackVelocity=new Point();
            // Stats must be loaded before initAnimation, which reads movementSpeed, hitSpeed,
            // fallSpeedScale and speedScale.
            loadStats(entityMapInfo.attributes);

            this.isHuman = true;


            // knockbackVelocity was created above because initAnimation writes into it.
            initAnimation();
            setAnimationIds();
            initFromAttributes(attributes);
            // Runs last; besides building the state table, it picks and enters the first state.
            initStates();
    }
    private void initStates() {
         // Ids 7, 8, 9 and 11 go into the fields; the table maps 7 to patrol, 8 to attack, 9 to
         // hurt, and 11 to 15 to the death variants.
         dieState=7;
         spawnState=8;
         recoverState=9;
         deathState=11;

        stateMap=new DictionaryKeyValue<>();
        stateMap.put(7,new StatePatrol(this));
        stateMap.put(8,new StateAttack(this));
        stateMap.put(9,new StateHurt(this));
        stateMap.put(11,new StateDieNormal(this));
        stateMap.put(12,new StateDieFire(this));
        stateMap.put(14,new StateDieKnockBack(this));
        stateMap.put(13,new StateDieShock(this));
        stateMap.put(15,new StateDieSlow(this));
        //set initial state
        currentState = (EnemyState)stateMap.get(dieState);
        currentState.enter();
    }
    public static void loadAttributes()
    {
        if(EnemyPistolGunRunSmallGuy.attributes!=null){
            return;
        }
        EnemyPistolGunRunSmallGuy.attributes =new ConfigrationAttributes("Configs/GameObjects/enemies/human/smallGuy/EnemyPistolGunRunSmallGuy.csv");
    }
    /**
     * Each stat prefers the map entity's string value and falls back to the CSV default. Parsing
     * uses Float.parseFloat or Integer.parseInt, so a non-numeric map value throws
     * NumberFormatException. Field and key names differ: for example, dieBlinkTime feeds
     * speedScale and jumpHeight feeds jumpSpeedY.
     */
    private void loadStats(DictionaryKeyValue data)
    {

        this.maxHP =data.containsKey("HP")?Float.parseFloat((String)data.get("HP")):attributes.hp;
        currentHP=maxHP;
        this.damage =data.containsKey("damage")?Float.parseFloat((String)data.get("damage")):attributes.damage;
        this.movementSpeed =data.containsKey("speed")?Float.parseFloat((String)data.get("speed")):attributes.speed;
        this.gravity =data.containsKey("gravity")?Float.parseFloat((String)data.get("gravity")):attributes.gravity;
        this.maxVelocityY =data.containsKey("maxDownwardVelocity")?Float.parseFloat((String)data.get("maxDownwardVelocity")):attributes.maxDownwardVelocity;
        hitSpeed =data.containsKey("dieVelocityX")?Float.parseFloat((String)data.get("dieVelocityX")):attributes.dieVelocityX;
        fallSpeedScale =data.containsKey("dieVelocityY")?Float.parseFloat((String)data.get("dieVelocityY")):attributes.dieVelocityY;
        speedScale =data.containsKey("dieBlinkTime")?Float.parseFloat((String)data.get("dieBlinkTime")):attributes.dieBlinkTime;

        // rangeDistance holds two numbers joined by a hyphen. "100-250" splits into 100 and 250,
        // giving each instance its own random range from PlatformService.randomFloatRange(100,
        // 250).
        String rangeText =data.containsKey("rangeDistance")?(String)data.get("rangeDistance"):attributes.gunBoss_rangeDistance;
        String[] rangeSplit =Utility.splitString(rangeText, "-");
        range = PlatformService.randomFloatRange(Float.parseFloat(rangeSplit[0]), Float.parseFloat(rangeSplit[1]));
        standloop =data.containsKey("standLoop")?Integer.parseInt((String)data.get("standLoop")):attributes.standLoop;
        attackloop =data.containsKey("attackLoop")?Integer.parseInt((String)data.get("attackLoop")):attributes.attackLoop;


        jumpSpeedX =data.containsKey("jumpSpeed")?Integer.parseInt((String)data.get("jumpSpeed")):attributes.jumpSpeed;
        jumpSpeedY =data.containsKey("jumpHeight")?Integer.parseInt((String)data.get("jumpHeight")):attributes.jumpHeight;
    }
    private void findRotatorBone()
    {
        // The bone named rotator becomes the aim bone and seeds currentAngle with its normalized,
        // negated world rotation.
        aimBone = animation.skeleton.skeleton.findBone("rotator");
        currentAngle = Utility.normalizeAngle(-aimBone.getWorldRotationX());
    }
    private void initAnimation() {
        // type 1 selects the cyborg skeleton and any other value the plain one. The skeleton must
        // exist before the collision, which is built from it, and before the three bone lookups.
        if(type== 1)
        {
            BitmapCacher.loadSmallGuyCyborgLand();
            animation = new SkeletonAnimation(this,BitmapCacher.smallGuyCyborg);
        }else {
            BitmapCacher.loadSmallGuyLand();
            animation = new SkeletonAnimation(this,BitmapCacher.smallGuy);
        }
        playIdleAnimation();
        knockbackVelocity.x= hitSpeed;
        knockbackVelocity.y= fallSpeedScale;
        // The timer length is dieBlinkTime, read into speedScale by loadStats.
        flickerTimer =new Timer(speedScale);
        collision = new CollisionSpineAABB(animation.skeleton.skeleton,this);
       collision.setLayerName("enemyLayer");
       cacheWeaponBone();
       findShootBone();
       findRotatorBone();
    }
    private void playIdleAnimation() {
        // Starts the gun-run animation with loop count -1 and sets the run speed.
        animation.play(Constants.SMALL_GUY.GUN_RUN,false,-1);
        this.velocity.x= this.movementSpeed;
    }
    private void findShootBone() {
        // The bone named shoot is stored in headBone; onAttackEvent reads the spawn position from
        // it.
        headBone = animation.skeleton.skeleton.findBone("shoot");
    }
    public static void _deallocateStatic(){
        if(EnemyPistolGunRunSmallGuy.attributes!=null){
            EnemyPistolGunRunSmallGuy.attributes.release();
        }
        EnemyPistolGunRunSmallGuy.attributes=null;
    }
    public static void _initStatic(){
        EnemyPistolGunRunSmallGuy.attributes =null;
    }
    @Override
    public void handleCollision(GameObject gameObject) {
    }
    @Override
    public void onAttackEvent() {
        // Builds the shot in the shared bulletData. It spawns at the shoot bone's world position,
        // with an x speed equal to the cosine and a y speed equal to the negated sine of
        // currentAngle, so 180 degrees gives (-1, 0). The sprite angle is the degree minus 180,
        // and the shot is drawn one layer above this enemy. The owner is assigned after set() is
        // called.
        float boneX=headBone.getWorldX();
        float boneY=headBone.getWorldY();
        float bulletAngleDegree = Utility.normalizeAngle(enemy.currentAngle);
        float bulletSpeedX = Utility.cosDeg(bulletAngleDegree);
        float bulletSpeedY = -Utility.sinDeg(bulletAngleDegree);
        float bulletAngle = bulletAngleDegree - 180;
        bulletData.set(boneX, boneY, bulletSpeedX, bulletSpeedY,
                this.getScaleX(), this.getScaleY(), bulletAngle, damage,false, drawOrder + 1);
        bulletData.owner = this;
    }
    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        EnemyUtils.draw(this,polygonSpriteBatch, point);
    }
    @Override
    public void updateEnemy() {
        // The state acts first; a facing of -1 flips the skeleton before advance, so the new pose
        // and bounds use the current facing.
        currentState.update();
        animation.skeleton.skeleton.setFlipX(this.facingDirection==-1);
        animation.advance();
        collision.updateBounds();
    }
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
        standAnim= Constants.HUMAN_ON_PARACHUTE.GUN_STAND;
        attackAnim1=Constants.HUMAN_ON_PARACHUTE.GUN_ATTACK_1;
        attackAnim2=Constants.HUMAN_ON_PARACHUTE.GUN_ATTACK_2;
        attackAnim3=Constants.HUMAN_ON_PARACHUTE.GUN_ATTACK_3;
        walkAnim2=Constants.SMALL_GUY.GUN_WALK;
        // Fall, spawn and land each have their own gun animation, while the stand and attack ids
        // above come from the HUMAN_ON_PARACHUTE set.
        fallAnim = Constants.SMALL_GUY.GUN_FALL;
        spawnAnim = Constants.SMALL_GUY.GUN_SPAWN;
        landAnim = Constants.SMALL_GUY.GUN_LAND;
        idleAnim =Constants.SMALL_GUY.GUN_IDLE;
    }
    @Override
    public void onCustomAnimEvent(int i, float v, String s) {
        currentState.onAnimationEvent(i,v,s);
    }
    @Override
    public void onAnimStateComplete(int i) {
        currentState.onAnimationComplete(i);
    }
    public boolean deallocating =false;
    @Override
    public void _deallocateClass() {
        // Re-entry guard, so a nested call does not run super._deallocateClass twice; the flag is
        // cleared afterwards so a later call runs again.
        if(deallocating){
            return;
        }
        deallocating =true;

        super._deallocateClass();

        deallocating =false;
    }
    @Override
    public void resetGameObject() {

        super.resetGameObject();
    }
}
