/*
 * Ant semi-boss enemy driven by a state machine keyed by integer ids. The constructor loads the
 * shared CSV config, reads stats from the map entity's attributes, builds every state and starts
 * in the enter state (9). Collisions, Spine animation events and animation completions are all
 * forwarded to currentState, and requestState exits the old state before entering the new one.
 * Damage moves the boss to the dead state (8) once HP runs out. The "freeze" and "fight" cinematic
 * events drive the intro, during which the boss is immune.
 */
package com.taltavik.newgameproject.enemies.semibosses.antboss;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.enemybullets.EnemyCustomBullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.State;
import com.taltavik.newgameproject.screens.ScreenBossFight;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

public class EnemySemiBossAnt extends Enemy {

    /**
     * Shared by every instance: loaded once by loadConfig, released by _deallocateStatic and reset
     * by _initStatic.
     */
    public static ConfigrationAttributes config;
    /**
     * Ids: 1 move to rest, 2 stand, 3 colour bomb, 4 run attack, 5 walk attack, 6 stand attack, 7
     * shoot, 8 dead, 9 enter.
     */
    public DictionaryKeyValue<Integer , State> states;
    public State currentState,previousState;
    /**
     * Holds state ids to draw attacks from; repeating an id weights it, as loadStats does when
     * building it from attack counts.
     */
    public NumberPool attackPool;
    /**
     * Set while _deallocateClass runs, because deallocating a state calls back into
     * _deallocateClass.
     */
    public boolean deallocating=false;
    public Timer restTimer;
    public Bone muzzle2Bone,muzzleBone,explosionBone2,bone82, energyBallShootBone,trackedBone;

    /**
     * Filled by getConfigFloat, so a map attribute overrides the CSV value.
     */
    public float colorBombHp,colorBombSpeed,machineGunDamage,colorBombBulletHp,colorBombBulletSpeed,colorBombDamage;

    public Cinematic introCinematic;
    public CollisionPoly groundPoly;

    /**
     * Order matters here. loadConfig must come before loadStats, which reads config. createStates
     * must come after loadStats, because the colour-bomb state replaces restTimer. The skeleton
     * must exist before the collision and the bone lookups.
     */
    public EnemySemiBossAnt(EntityMapInfo entityMapInfo){
        super(89, entityMapInfo);
        BitmapCacher.loadAntBoss();
        this.animation = new SkeletonAnimation( this ,BitmapCacher.antBoss);

        // shoot, stand attack, walk attack, bomb attack, run attack
        attackPool = new NumberPool<>(new Integer[]{7,6,5,3,4});
        loadConfig();
        loadStats(entityMapInfo.attributes);
        createStates();
        // Starts in the enter state, but its enter() only runs in onAwake.
        currentState = states.get(9);

        // Dev builds use the AABB variant of the skeleton collision.
        if (Game.isDevBuild)
            collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        else
            collision = new CollisionSpine(animation.skeleton.skeleton);
        collision.setLayerName("enemyLayer");
        knockbackVelocity = new Point(0, 0);

        isAcidBody = true;
        findBones();

        setAnimationMixes();
        initFromAttributes(config);
        Bullet.initCustomBulletPool();
    }

    /**
     * Sets the same 0.25 crossfade for each listed pair of animation ids, going from the first to
     * the second; pairs not listed keep the skeleton's default mix.
     */
    private void setAnimationMixes(){
        animation.skeleton.setMixByIds(Constants.ANT_BOSS.STAND_ATTACK_END,Constants.ANT_BOSS.IDLE, 0.25f);
        animation.skeleton.setMixByIds(Constants.ANT_BOSS.STAND_ATTACK_START,Constants.ANT_BOSS.STAND_ATTACK_LOOP, 0.25f);
        animation.skeleton.setMixByIds(Constants.ANT_BOSS.WALK_ATTACK_START,Constants.ANT_BOSS.WALK_ATTACK_LOOP, 0.25f);
        animation.skeleton.setMixByIds(Constants.ANT_BOSS.BOMB_ATTACK_START,Constants.ANT_BOSS.BOMB_ATTACK, 0.25f);
        animation.skeleton.setMixByIds(Constants.ANT_BOSS.SHOOT_START,Constants.ANT_BOSS.SHOOT_LOOP, 0.25f);
        animation.skeleton.setMixByIds(Constants.ANT_BOSS.SHOOT_LOOP,Constants.ANT_BOSS.SHOOT_END, 0.25f);
        animation.skeleton.setMixByIds(Constants.ANT_BOSS.SHOOT_END,Constants.ANT_BOSS.IDLE, 0.25f);
        animation.skeleton.setMixByIds(Constants.ANT_BOSS.RUN_START,Constants.ANT_BOSS.RUN, 0.25f);
        animation.skeleton.setMixByIds(Constants.ANT_BOSS.RUN,Constants.ANT_BOSS.RUN_END, 0.25f);
        animation.skeleton.setMixByIds(Constants.ANT_BOSS.RUN_ATTACK,Constants.ANT_BOSS.RUN_END, 0.25f);
        animation.skeleton.setMixByIds(Constants.ANT_BOSS.STAND_ATTACK_START,Constants.ANT_BOSS.IDLE, 0.25f);
        animation.skeleton.setMixByIds(Constants.ANT_BOSS.STAND_ATTACK_LOOP,Constants.ANT_BOSS.STAND_ATTACK_END, 0.25f);
        animation.skeleton.setMixByIds(Constants.ANT_BOSS.RUN_ATTACK_START,Constants.ANT_BOSS.RUN_ATTACK, 0.25f);
        animation.skeleton.setMixByIds(Constants.ANT_BOSS.RUN_START,Constants.ANT_BOSS.RUN_ATTACK_START, 0.25f);
        animation.skeleton.setMixByIds(Constants.ANT_BOSS.RUN_ATTACK_START,Constants.ANT_BOSS.RUN_ATTACK_END, 0.25f);
        animation.skeleton.setMixByIds(Constants.ANT_BOSS.RUN_ATTACK_END,Constants.ANT_BOSS.RUN_END, 0.25f);
        animation.skeleton.setMixByIds(Constants.ANT_BOSS.RUN_END,Constants.ANT_BOSS.IDLE, 0.25f);
        animation.skeleton.setMixByIds(Constants.ANT_BOSS.RUN_START,Constants.ANT_BOSS.RUN_ATTACK, 0.25f);
    }
    /**
     * Bones are looked up by name in the skeleton; shootAtPlayer and the muzzle effect read
     * energyBallShootBone.
     */
    private void findBones(){
        muzzle2Bone = animation.skeleton.skeleton.findBone("muzzle2");
        muzzleBone = animation.skeleton.skeleton.findBone("muzzle");
        explosionBone2 = animation.skeleton.skeleton.findBone("explosionBone2");
        bone82 = animation.skeleton.skeleton.findBone("bone82");
        energyBallShootBone = animation.skeleton.skeleton.findBone("energyBallShootBone");
    }


    private void createStates() {
        states= new DictionaryKeyValue<>();
        states.put(2,new StandState(2,this));
        states.put(7,new ShootState(7,this));
        states.put(6,new StandAttackState(6,this));
        states.put(5,new WalkAttackState(5,this));
        states.put(1,new MoveToRestState(1,this));
        states.put(3,new ColorBombAttackState(3,this));
        states.put(4,new RunAttackState(4,this));
        states.put(8,new DeadState(8,this));
        states.put(9,new EnterState(9,this));


    }
    /**
     * Each stat is a map attribute string parsed as a number, or else the config value. A present
     * but malformed value throws NumberFormatException. Some keys differ from the field they fill,
     * for example dieVelocityX fills hitSpeed and dieBlinkTime fills speedScale.
     */
    private void loadStats(DictionaryKeyValue attributes) {
        maxHP = currentHP =attributes.containsKey("HP") ?  Float.parseFloat((String)attributes.get("HP")) : config.hp;
        damage = attributes.containsKey("damage") ?  Float.parseFloat((String)attributes.get("damage")) : config.damage;
        movementSpeed = attributes.containsKey("speed") ?  Float.parseFloat((String)attributes.get("speed")) : config.speed;
        gravity = attributes.containsKey("gravity") ?  Float.parseFloat((String)attributes.get("gravity")) :  config.gravity;
        maxVelocityY = attributes.containsKey("maxDownwardVelocity") ?  Float.parseFloat((String)attributes.get("maxDownwardVelocity")) : config.maxDownwardVelocity;
        range = attributes.containsKey("range") ?  Float.parseFloat((String)attributes.get("range")) : config.range;
        hitSpeed = attributes.containsKey("dieVelocityX") ?  Float.parseFloat((String)attributes.get("dieVelocityX")) : config.dieVelocityX;
        fallSpeedScale = attributes.containsKey("dieVelocityY") ?  Float.parseFloat((String)attributes.get("dieVelocityY")) :  config.dieVelocityY;
        speedScale = attributes.containsKey("dieBlinkTime") ? Float.parseFloat((String)attributes.get("dieBlinkTime")) : config.dieBlinkTime;

        float restTime = attributes.containsKey("restTimer") ? Float.parseFloat((String) attributes.get("restTimer")) : config.gunBoss_restTimer;
        restTimer =new Timer(restTime);

        attackloop = attributes.containsKey("attackLoop") ? Integer.parseInt((String)attributes.get("attackLoop")) : config.attackLoop;
        // isBossScene ends up in isMoving, which onCreatedAllObjects checks to set up the intro
        // cinematic and immunity.
        isMoving =Boolean.parseBoolean((String)attributes.getOrDefault("isBossScene","false"));

        colorBombHp= getConfigFloat("colorBombHp");

        colorBombSpeed= getConfigFloat("colorBombSpeed");

        machineGunDamage= getConfigFloat("machineGunDamage");

        colorBombBulletHp= getConfigFloat("colorBombHp");

        colorBombBulletSpeed= getConfigFloat("colorBombSpeed");
        colorBombDamage= getConfigFloat("colorBombDamage");


        // Per-attack weights, defaulting to 0. The pool is filled in the fixed order shoot, stand,
        // walk, bomb, run, so shootAttack=2 and bombAttack=1 give [7, 7, 3]. If all are 0, the
        // default pool from the constructor is kept.
        int shootAttack = Integer.parseInt(entityMapInfo.attributes.getOrDefault("shootAttack","0"));
        int standAttack = Integer.parseInt(entityMapInfo.attributes.getOrDefault("standAttack","0"));
        int walkAttack = Integer.parseInt(entityMapInfo.attributes.getOrDefault("walkAttack","0"));
        int bombAttack = Integer.parseInt(entityMapInfo.attributes.getOrDefault("bombAttack","0"));
        int runAttack = Integer.parseInt(entityMapInfo.attributes.getOrDefault("runAttack","0"));


        int totalLength = shootAttack + standAttack + walkAttack + bombAttack + runAttack;

        if (totalLength > 0) {
            Integer[] result = new Integer[totalLength];
            int ndx = 0;

            for (int i = 0; i < shootAttack; i++) {
                result[ndx] = 7;
                ndx++;
            }

            for (int i = 0; i < standAttack; i++) {
                result[ndx] = 6;
                ndx++;
            }

            for (int i = 0; i < walkAttack; i++) {
                result[ndx] = 5;
                ndx++;
            }

            for (int i = 0; i < bombAttack; i++) {
                result[ndx] = 3 ;
                ndx++;
            }

            for (int i = 0; i < runAttack; i++) {
                result[ndx] = 4 ;
                ndx++;
            }

            attackPool = new NumberPool<>(result);
        }
    }
    /**
     * Releases the shared config so that the next instance reloads it.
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
    public void handleCollision(GameObject other) {
        currentState.onCollide(other);
    }
    /**
     * While immune, bullets are sent external event 12 and no damage is taken. Otherwise HP drops
     * by damage times damageTakenMultiplier, so 100 HP hit for 10 with a multiplier of 1.5 leaves
     * 85 and plays a hit reaction. At 0 or below the boss switches to the dead state.
     */
    @Override
    public void applyDamage(Entity bull, float damage) {

        if (isImmune) {
            if (bull.isBullet)
                bull.onExternalEvent(12, this);
            return;
        }
        currentHP -= damage * damageTakenMultiplier;
        if (currentHP > 0) {

            playHitReaction(bull);

        }else {
            requestState(8);
        }
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polySpriteBatch, Point cameraOffset) {
        EnemyUtils.draw(enemy,polySpriteBatch,cameraOffset);
    }

    @Override
    public void updateEnemy() {
        // Twice the height of the collision top above the position, so maxY 300 with y 200 gives
        // 200; it is passed to snapToGround.
        hitStunTime=(collision.getMaxY()-position.y)*2;
        // The ground polygon is looked up once, on the first frame on ground, by probing half the
        // collision height from the position while skipping polygons flagged to ignore enemies.
        if (groundPoly==null && isOnGround)
            groundPoly = PolygonMap.getInstance().getPolygonAtMasked(position.x, position.y + collision.getHeight() / 2, CollisionPoly.FLAG_IGNORE_ENEMY);

        updateTintFlash();
        EnemyUtils.applyGravity(this);
        EnemyUtils.snapToGround(this,hitStunTime);
        if (facingDirection==1)
            animation.skeleton.skeleton.setFlipX(true);


        // The state updates after gravity and ground snapping, and the animation advances before
        // the collision bounds are refreshed from the skeleton.
        currentState.update();
        animation.advance();
        collision.updateBounds();
    }

    /**
     * Left empty, together with areObjectBoundsInsideRect returning true, so the boss is not
     * culled off screen; removal comes from DeadState's setRemove.
     */
    @Override
    public void removeIfOffScreen() {

    }

    public  void loadConfig() {
        if (config == null) {
            config = new ConfigrationAttributes("Configs/GameObjects/enemies/semiBosses/AntBoss.csv");
        }
    }

    @Override
    public void onCustomAnimEvent(int skeletonAnimation, float trackTime, String event) {
        currentState.onAnimationEvent(skeletonAnimation,trackTime,event);
    }
    @Override
    public void onAnimStateComplete(int id) {
        currentState.onAnimationComplete(id);
    }

    @Override
    public void _deallocateClass() {
        if (deallocating)
            return;
        deallocating = true;
        trackedBone=null;
        attackPool = null;
        if (currentState != null)
            currentState.deallocateState();
        currentState = null;

        if (previousState != null)
            previousState.deallocateState();
        previousState = null;
        if (states != null) {
            Iterator iterator = states.keyIterator();
            while (iterator.moveNext()) {
                if(states.get((Integer)iterator.getCurrent()) != null)
                    states.get((Integer)iterator.getCurrent()).deallocateState();
            }
            states.clear();
        }
        states = null;
        if (restTimer != null) restTimer.dispose();
        restTimer = null;
        muzzle2Bone = null;
        muzzleBone = null;
        explosionBone2 = null;
        bone82 = null;
        energyBallShootBone = null;
        if(introCinematic != null) introCinematic._deallocateClass();
        introCinematic = null;
        if(groundPoly != null) groundPoly.dispose();
        groundPoly = null;
        super._deallocateClass();
        deallocating = false;
    }

    /**
     * The map attribute wins over the config value. If neither exists, the value is null and
     * Float.parseFloat throws NullPointerException.
     */
    public float getConfigFloat(String parameter){
        String value =entityMapInfo.attributes.getOrDefault(parameter, config.attributes.get(parameter));
        return   Float.parseFloat(value);
    }

    /**
     * Aims along the target bone's world rotation with velocity (cos, sin) and bullet rotation 180
     * minus the angle, so 30 degrees gives about (0.866, 0.5) with rotation 150. The bullet's hp
     * and speed come from the colour-bomb values.
     */
    public void fireEnergyBall(Bone bomO, Bone targetBom){
        aimBone = bomO;
        float angle = targetBom.getWorldRotationX();
        float angleVelocityX = Utility.cosDeg(angle);
        float angleVelocityY = Utility.sinDeg(angle);
        bulletData.set(bomO.getWorldX(), bomO.getWorldY(), angleVelocityX, angleVelocityY, 2, 2,180- angle, machineGunDamage, false,drawOrder+1);
        bulletData.owner= this;
        bulletData.bulletState= Constants.BulletState.ANT_MACHINE_GUN;
        bulletData.isBomb=false;
        bulletData.hp=colorBombHp;
        bulletData.speed=colorBombSpeed;
        bulletData.impactVFX= AdditiveVFX.ANT_TANK_IMPACT_6;
        EnemyCustomBullet.spawn( bulletData);
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    /**
     * Calls enter on state 9 directly because the constructor already made it currentState, so
     * requestState would exit and re-enter it.
     */
    @Override
    public void onAwake() {
        super.onAwake();
        states.get(9).enter();
    }

    /**
     * "freeze" starts the boss cinematic on the node named by cinematicNode3. "fight" notifies the
     * player, starts the rest timer, stops the intro movement and ends immunity.
     */
    @Override
    public void onCinematicEvent(String event, String[] eventData, Cinematic cinematic) {
        super.onCinematicEvent(event, eventData, cinematic);
        if(event.equals("freeze")){
            String cineNode3=entityMapInfo.attributes.getOrDefault("cinematicNode3","Cinematic_Node.021");
            ScreenBossFight.startBossCinematic((Cinematic) PolygonMap.decorationsByName.get(cineNode3),this);

        }else if(event.equals("fight")){
            ViewGameplay.player.onBossFightStart();
            restTimer.play();
            isMoving=false;
            isImmune=false;
        }

    }

    @Override
    public void onCreatedAllObjects() {
        if(isMoving){
            String cineNode1=entityMapInfo.attributes.getOrDefault("cinematicNode1","Cinematic_Node.019");
            introCinematic= (Cinematic) PolygonMap.decorationsByName.get(cineNode1);
            isImmune=true;
        }
    }

    @Override
    public void requestState(int stateID) {

        previousState = currentState;
        previousState.exit();

        currentState = states.get(stateID);
        currentState.enter();
    }
}
