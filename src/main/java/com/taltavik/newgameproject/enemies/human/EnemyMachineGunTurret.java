/*
 * Builds a stationary machine-gun turret enemy that runs without state objects; its own animation
 * callbacks form the firing cycle. It idles in a loop until the player enters shoot range, then
 * plays an attack start, an attack repeated attackloop times, and an attack end. After that it
 * either idles standloop times or returns to the idle loop. A custom animation event with id 10
 * fires three bullets, one from each barrel bone, along the current aim angle. Damage subtracts HP
 * and, at zero or below, plays the die animation; once flickerTimer fires, the turret is flagged
 * for removal.
 */
package com.taltavik.newgameproject.enemies.human;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.enemybullets.MachineGunBullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class EnemyMachineGunTurret extends Enemy
{
    /**
     * Shared by all turrets; loaded once by loadAttributes and released by _deallocateStatic.
     */
    public static ConfigrationAttributes attributes;
    public Bone barrelBone0;
    public Bone barrelBone1;
    public Bone barrelBone2;
    /**
     * True while the endless idle loop plays. updateEnemy starts an attack only while it is true,
     * so the attack start is not replayed every frame while the player stays in range.
     */
    public boolean isLooping;
    public EnemyMachineGunTurret(EntityMapInfo mapInfo)
    {
        super(43, mapInfo);
        // Attributes must exist before loadStats, which uses them as defaults.
        loadAttributes();
        BitmapCacher.loadHumanTurret();
        animation = new SkeletonAnimation(this, BitmapCacher.humanTurret);
        collision = new CollisionSpineAABB(animation.skeleton.skeleton,this);
        collision.setLayerName("enemyLayer");
        knockbackVelocity = new Point();
        loadStats(mapInfo.attributes);
        // Created after loadStats because its length comes from speedScale, which is loaded from
        // dieBlinkTime.
        flickerTimer =new Timer(speedScale);

        playLoopAnimation();
        // findBones needs the skeleton, and it also seeds currentAngle from the aim bone.
        findBones();
        setAnimationIds();
        initFromAttributes(attributes);
        //initialize static classes
        Bullet.initMachineGunBulletPool();//loads bullet pools
    }

    //------------------------------------- Animation & Collision I - Loading Resources -------------------------------------
    public static void loadAttributes()
    {
        if(EnemyMachineGunTurret.attributes!=null){
            return;
        }else{
            EnemyMachineGunTurret.attributes =new ConfigrationAttributes("Configs/GameObjects/enemies/human/turret/EnemyMachineGunTurret.csv");

        }
    }
    /**
     * Map values win over CSV defaults through getOrDefault. Defaults are turned into text with +
     * "" and parsed back, so both paths go through Float.parseFloat or Integer.parseInt, and
     * non-numeric text throws NumberFormatException.
     */
    private void loadStats(DictionaryKeyValue data)
    {
        currentHP = maxHP = Float.parseFloat((String) data.getOrDefault("HP", attributes.hp + ""));
        damage = Float.parseFloat((String) data.getOrDefault("damage", attributes.damage + ""));
        movementSpeed = Float.parseFloat((String) data.getOrDefault("speed", attributes.speed + ""));
        gravity = Float.parseFloat((String) data.getOrDefault("gravity", attributes.gravity + ""));
        maxVelocityY = Float.parseFloat((String) data.getOrDefault("maxDownwardVelocity", attributes.maxDownwardVelocity + ""));
        hitSpeed = Float.parseFloat((String) data.getOrDefault("dieVelocityX", attributes.dieVelocityX + ""));
        fallSpeedScale = Float.parseFloat((String) data.getOrDefault("dieVelocityY", attributes.dieVelocityY + ""));
        speedScale = Float.parseFloat((String) data.getOrDefault("dieBlinkTime", attributes.dieBlinkTime + ""));

        // Text like "200-400" splits at the hyphen into 200 and 400, and range becomes a random
        // value drawn by PlatformService.randomFloatRange(200, 400).
        String rangeText = (String) data.getOrDefault("rangeDistance", attributes.gunBoss_rangeDistance + "");
        String[] rangeSplit = Utility.splitString(rangeText, "-");
        range = PlatformService.randomFloatRange(Float.parseFloat(rangeSplit[0]), Float.parseFloat(rangeSplit[1]));
        standloop = Integer.parseInt((String) data.getOrDefault("standLoop", attributes.standLoop + ""));
        attackloop = Integer.parseInt((String) data.getOrDefault("attackLoop", attributes.attackLoop + ""));
    }
    //------------------------------------- Speical Methods --------------------------------------

    private void playTransitionAnimation()
    {
        // Plays ATTACK_START once and clears isLooping; its completion in onAnimStateComplete
        // chains into ATTACK.
        animation.play(Constants.HUMAN_TURRET.ATTACK_START,false,1);
        isLooping =false;
    }
    private void playLoopAnimation()
    {
        // Plays idle with looping on and a count of -1; setting isLooping lets updateEnemy trigger
        // the next attack.
        animation.play(Constants.HUMAN_TURRET.IDLE,true,-1);
        isLooping =true;
    }

    /**
     * Direction comes from enemy.currentAngle in degrees: the x speed is its cosine and the y
     * speed its negated sine, so 0 degrees gives (1, 0) and 90 gives (0, -1). The sprite angle is
     * the degree minus 180. The same bulletData is refilled for each barrel, keeping direction,
     * damage and a draw order one above the turret, and changing only the spawn position.
     */
    private void fireBullets()
    {
        float bulletAngleDegree;
        float bulletSpeedX;
        float bulletSpeedY;
        float bulletAngle;
        bulletAngleDegree =Utility.normalizeAngle(enemy.currentAngle);
        bulletSpeedX =Utility.cosDeg(bulletAngleDegree);
        bulletSpeedY =- Utility.sinDeg(bulletAngleDegree);
        bulletAngle =bulletAngleDegree-180;

        BulletData bulletData = this.bulletData;
        // State, impact effect and variant are assigned once, before the first set call, and not
        // again between the three shots.
        bulletData.bulletState =Constants.BulletState.HUMAN_TURRET;
        bulletData.impactVFX = AdditiveVFX.HUMAN_TURRET_IMPACT_6;
        bulletData.variant =2;
        bulletData.set(barrelBone0.getWorldX(), barrelBone0.getWorldY(), bulletSpeedX, bulletSpeedY,
                getScaleX(), getScaleY(), bulletAngle, damage, false, drawOrder+1);
        MachineGunBullet.create(this.bulletData);

        this.bulletData.set(barrelBone1.getWorldX(), barrelBone1.getWorldY(), bulletSpeedX, bulletSpeedY,
                getScaleX(), getScaleY(), bulletAngle, damage, false, drawOrder+1);
        MachineGunBullet.create(this.bulletData);

        this.bulletData.set(barrelBone2.getWorldX(), barrelBone2.getWorldY(), bulletSpeedX, bulletSpeedY,
                getScaleX(), getScaleY(), bulletAngle, damage, false, drawOrder+1);
        MachineGunBullet.create(this.bulletData);

    }

    //------------------------------------ ** Static Initialization and Deallocation Methods ----------------------------

    public static void _deallocateStatic()
    {
        if(attributes!=null){
            attributes.release();
        }
        attributes=null;
    }

    public static void _initStatic()
    {
        attributes=null;
    }

    @Override
    public void applyDamage(Entity entity, float damage)
    {
        // HP drops by damage times damageTakenMultiplier. With 10 HP, 4 damage and a multiplier of
        // 1.5, HP falls to 4 and a hit reaction plays; a further identical hit takes it to -2,
        // which restarts the death timer and plays DIE once.
        currentHP -= damage*damageTakenMultiplier;
        if (currentHP > 0)
        {
            this.playHitReaction(entity);
        }
        else if(currentHP <= 0)
        {
            restartDeathTimer();
            animation.play(Constants.HUMAN_TURRET.DIE,false,1);
        }
    }
    //---------------------------------------- Overridden Methods II : Updates & FSMS-----------------------------------------
    @Override
    public void handleCollision(GameObject gameObject)
    {

    }
    @Override
    public void updateEnemy()
    {

        // Movement, facing, aiming, attack triggering and tint run only while alive; the removal
        // check, side collision, advance and bounds update below run every frame.
        if(currentHP>0){
            EnemyUtils.updateVerticalMovement(this);
            faceTowardPlayer();

            // The target angle is recalculated only outside the ATTACK animation, so the aim stays
            // fixed during a burst.
            if (animation.animationId != Constants.HUMAN_TURRET.ATTACK) {
                float dist = EnemyUtils.distanceToMainPlayer(position.x, position.y);
                enemy.targetAngle = enemy.shootRange.clampAngle(dist);
            }
            // Starts an attack only from the idle loop; after a burst, onAnimStateComplete decides
            // the next animation instead.
            if (isPlayerInShootRange() && isLooping == true) {
                playTransitionAnimation();
            }
            updateTintFlash();


            animation.skeleton.skeleton.setFlipX(this.facingDirection==-1);

        }

        // When the flicker timer reports completion, the turret is flagged for removal.
        if( flickerTimer.update()){
            setRemove(true);
        }

        EnemyUtils.updateSideCollisionPoly(enemy);
        animation.advance();
        collision.updateBounds();
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point point)
    {
        EnemyUtils.draw(this,polygonSpriteBatch, point);
    }

    //---------------------------------------- Overridden Methods III : Animations --------------------------------------------

    public void setAnimationIds() {
        // Every reaction and death id points to DIE, so whichever of these ids is played, the
        // turret shows the same animation.
        int dieAnim =Constants.HUMAN_TURRET.DIE;
        stunAnim =dieAnim;
        deathAnim2 =dieAnim;
        knockbackAnim =dieAnim;
        hitAnimA =dieAnim;
        landAnim3 =dieAnim;
        hurtAnim =dieAnim;

    }


    public final void findBones()
    {
        // Looks up the three barrel bones a, b and c and the aim bone shootBone by name;
        // currentAngle starts as the normalized, negated world rotation of the aim bone.
        barrelBone0 = animation.skeleton.skeleton.findBone("a");
        barrelBone1 = animation.skeleton.skeleton.findBone("b");
        barrelBone2 = animation.skeleton.skeleton.findBone("c");
        aimBone = animation.skeleton.skeleton.findBone("shootBone");
        currentAngle = Utility.normalizeAngle(-aimBone.getWorldRotationX());

    }

    @Override
    public void onCustomAnimEvent(int i, float v, String s)
    {
        // Event id 10 is the shot cue; every other custom event is ignored.
        if(i==10)
        {
            fireBullets();
        }
    }

    @Override
    public void onAnimStateComplete(int state)
    {
        // Drives the firing cycle. ATTACK_START leads to ATTACK repeated attackloop times, and
        // ATTACK leads to ATTACK_END played once. ATTACK_END leads to IDLE played standloop times
        // if the player is still in range, or to the endless idle loop if not. Completing a
        // counted IDLE attacks again when the player is in range and otherwise returns to the
        // loop.
        if(state==Constants.HUMAN_TURRET.ATTACK_START)
        {
            animation.play(Constants.HUMAN_TURRET.ATTACK,false,attackloop);
        }else if(state==Constants.HUMAN_TURRET.ATTACK)
        {
            animation.play(Constants.HUMAN_TURRET.ATTACK_END,false,1);
        }else if(state==Constants.HUMAN_TURRET.ATTACK_END)
        {
            if(isPlayerInShootRange()){

                animation.play(Constants.HUMAN_TURRET.IDLE,false,this.standloop);
            }else{
                playLoopAnimation();
            }
        }else if(state == Constants.HUMAN_TURRET.IDLE)
        {
            if(isPlayerInShootRange()){
                playTransitionAnimation();
            }else{
                playLoopAnimation();
            }
        }

    }
    public boolean deallocating = false;
    @Override
    public void _deallocateClass()
    {
        // Guard against re-entry; the barrel bone references are dropped before the base class
        // tears down the rest.
        if(deallocating){
            return;
        }
        deallocating = true;

        barrelBone0=null;
        barrelBone1=null;
        barrelBone2=null;

        super._deallocateClass();
        deallocating = false;
    }
}
