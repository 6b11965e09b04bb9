/*
 * Runs a stationary turret that launches EnemyRunningBomb enemies at the player while the player
 * is in range, up to a per-instance cap. updateEnemy starts an attack cycle from idle, and
 * onAnimStateComplete then chains ATTACK_START, SHOOT looped for the remaining quota, ATTACK_END
 * and IDLE. Animation event 10 calls spawnBomb, which increments childCount. The idleAnimating
 * flag, set by playIdleAnimation and cleared by playAttackAnimation, tells updateEnemy whether it
 * may start a new cycle. applyDamage lowers HP directly and plays DIE, and the completion of DIE
 * restarts the death timer.
 */
package com.taltavik.newgameproject.enemies.human;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyRunningBomb;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class EnemyCannonTurret extends Enemy {
    /**
     * Cap on bombs, compared against childCount; spawnBomb increments childCount and nothing in
     * this class decrements it.
     */
    public int maxSpawnCount;
    /**
     * True only after playIdleAnimation; updateEnemy starts a new attack only while it is true.
     */
    public boolean idleAnimating;
    /**
     * Smoke from the latest spawnBomb; while the turret is alive, updateEnemy keeps it on
     * headBone, and _deallocateClass releases it.
     */
    public VFX smokeEffect;
    public Bone shootBone;
    public boolean deallocating = false;
    public static ConfigrationAttributes cannonConfig;

    /**
     * loadConfig must precede applyConfig, and applyConfig must precede the flicker timer that
     * reads speedScale; the animation must exist before the collision box and initBones.
     */
    public EnemyCannonTurret(EntityMapInfo entityMapInfo) {
        super(35,entityMapInfo);

        loadConfig();
        BitmapCacher.loadHumanTurret();
        animation = new SkeletonAnimation(this,BitmapCacher.humanTurret);
        collision = new CollisionSpineAABB(this.animation.skeleton.skeleton, this);
        collision.setLayerName("enemyLayer");
        knockbackVelocity = new Point();
        applyConfig(entityMapInfo.attributes);
        flickerTimer = new Timer(speedScale);
        playIdleAnimation();
        initBones();
        assignConstants();
        initFromAttributes(cannonConfig);
        isAcidBody = true;
    }

    public static void loadConfig() {
        if(cannonConfig!=null) return;
        cannonConfig = new ConfigrationAttributes("Configs/GameObjects/enemies/human/turret/EnemyCannonTurret.csv");
    }

    private void applyConfig(DictionaryKeyValue<String, String> dictionaryKeyValue) {
        // The config fallback is turned into text and parsed again, so map values and defaults go
        // through the same parse; bad text throws NumberFormatException.
        currentHP = maxHP = Float.parseFloat(dictionaryKeyValue.getOrDefault("HP",cannonConfig.hp+""));
        damage = Float.parseFloat(dictionaryKeyValue.getOrDefault("damage",cannonConfig.damage+""));
        movementSpeed = Float.parseFloat(dictionaryKeyValue.getOrDefault("speed",cannonConfig.speed+""));
        gravity = Float.parseFloat(dictionaryKeyValue.getOrDefault("gravity",cannonConfig.gravity+""));
        maxVelocityY = Float.parseFloat(dictionaryKeyValue.getOrDefault("maxDownwardVelocity",cannonConfig.maxDownwardVelocity+""));
        hitSpeed = Float.parseFloat(dictionaryKeyValue.getOrDefault("dieVelocityX",cannonConfig.dieVelocityX+""));
        fallSpeedScale = Float.parseFloat(dictionaryKeyValue.getOrDefault("dieVelocityY",cannonConfig.dieVelocityY+""));
        speedScale = Float.parseFloat(dictionaryKeyValue.getOrDefault("dieBlinkTime",cannonConfig.dieBlinkTime+""));
        // For example, "200-400" gives a random range between 200 and 400, fixed for this
        // instance.
        String rangeAttribute = dictionaryKeyValue.getOrDefault("rangeDistance",cannonConfig.gunBoss_rangeDistance+"");
        String[] rangeVal = Utility.splitString(rangeAttribute, "-");
        range = PlatformService.randomFloatRange(Float.parseFloat(rangeVal[0]), Float.parseFloat(rangeVal[1]));
        standloop = Integer.parseInt(dictionaryKeyValue.getOrDefault("standLoop",cannonConfig.standLoop+""));
        attackloop = Integer.parseInt(dictionaryKeyValue.getOrDefault("attackLoop",cannonConfig.attackLoop+""));
        maxSpawnCount = Integer.parseInt(dictionaryKeyValue.getOrDefault("maxEnemySpawned",cannonConfig.maxEnemySpawned+""));
    }

    private void initBones() {
        // "inherit2" is where bombs and smoke appear; shootBone supplies the smoke's rotation and
        // is set to 330 every frame.
        headBone = this.animation.skeleton.skeleton.findBone("inherit2");
        shootBone = this.animation.skeleton.skeleton.findBone("shootBone");
    }

    private void playAttackAnimation(){
        // Plays once; its completion moves to SHOOT in onAnimStateComplete.
        animation.play(Constants.HUMAN_TURRET.ATTACK_START,false,1);
        idleAnimating = false;
    }
    private void playIdleAnimation(){
        animation.play(Constants.HUMAN_TURRET.IDLE,true,-1);
        idleAnimating = true;
    }

    public static void _initStatic() {
        cannonConfig = null;
    }
    public static void _deallocateStatic() {
        if(cannonConfig!=null){
            cannonConfig.release();
        }
        cannonConfig = null;
    }

    /**
     * Empty: contact with other objects does nothing to the turret.
     */
    @Override
    public void handleCollision(GameObject gameObject) {

    }

    @Override
    public void applyDamage(Entity damageBy, float damageAmount) {
        // Damage is scaled by damageTakenMultiplier. For example, 100 HP hit for 30 with
        // multiplier 2 leaves 40 and plays a hit reaction; a further hit of 20 brings HP to 0 and
        // plays DIE.
        currentHP = currentHP-(damageAmount * damageTakenMultiplier);
        if(currentHP > 0){
            playHitReaction(damageBy);
        }
        else if(currentHP <=0){
            // Resets the tint to opaque white before the death clip starts.
            tintColor.set(1,1,1,1);
            animation.play(Constants.HUMAN_TURRET.DIE,false,1);
        }
    }

    /**
     * Empty: no debug drawing for this enemy.
     */
    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point cameraOffset) {

    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point cameraOffset) {
        EnemyUtils.draw(this, polygonSpriteBatch, cameraOffset);

    }

    @Override
    public void updateEnemy() {
        // Aiming, attack triggering, tint and smoke run only while alive. The lines after this
        // block run every frame, dead or alive, so the death clip keeps advancing.
        if(currentHP >0){
            EnemyUtils.updateVerticalMovement(this);
            faceTowardPlayer();
            // A new cycle needs all three: the player in range, the looping idle showing, and
            // quota left.
            if(isPlayerInShootRange() && idleAnimating && childCount < maxSpawnCount){
                playAttackAnimation();
            }
            else if(!idleAnimating){
                // In range, the empty branch lets the running cycle continue; out of range during
                // SHOOT, the remaining loops are cut and ATTACK_END plays.
                if(isPlayerInShootRange()){

                }else {
                    if(animation.animationId == Constants.HUMAN_TURRET.SHOOT){
                        animation.play(Constants.HUMAN_TURRET.ATTACK_END,false,1);
                    }
                }
            }
            updateTintFlash();
            // Mirrors the skeleton when facingDirection is -1.
            this.animation.skeleton.skeleton.setFlipX(facingDirection == -1);
            if(smokeEffect != null){
                smokeEffect.position.x = headBone.getWorldX();
                smokeEffect.position.y = headBone.getWorldY();
                smokeEffect.rotation = -shootBone.getWorldRotationX();
            }
        }

        EnemyUtils.updateSideCollisionPoly(enemy);
        // Sets shootBone's local rotation to 330 each frame, before the animation advances.
        shootBone.setRotation(330);
        this.animation.advance();
        collision.updateBounds();
    }

    /**
     * Every reaction id points to DIE, so any code that plays the stun, hurt, knockback, hit or
     * landing ids plays the death clip.
     */
    public void assignConstants() {
        stunAnim = Constants.HUMAN_TURRET.DIE;

        hurtAnim = Constants.HUMAN_TURRET.DIE;

        deathAnim2 = Constants.HUMAN_TURRET.DIE;

        knockbackAnim = Constants.HUMAN_TURRET.DIE;

        hitAnimA = Constants.HUMAN_TURRET.DIE;

        landAnim3 = Constants.HUMAN_TURRET.DIE;
    }

    public final void spawnBomb(){
        // The map info places the bomb at headBone's world position with the turret's z, and gives
        // it zero rotation, unit scale, opaque white colour and empty attributes.
        EntityMapInfo bombBot = new EntityMapInfo();
        Point pos = new Point(headBone.getWorldX(), headBone.getWorldY());
        DictionaryKeyValue<String, String> bombAttributes = new DictionaryKeyValue<>();
        bombBot.set("EnemyRunningBomb", new float[]{pos.x, pos.y, position.z}, new float[3], new float[]{1, 1, 1}, new float[]{255, 255, 255, 255}, bombAttributes);
        EnemyRunningBomb enemyRunningBomb = new EnemyRunningBomb(bombBot, true);
        enemyRunningBomb.facingDirection = facingDirection;
        enemyRunningBomb.movingDirection = facingDirection;
        float velx = ViewGameplay.player.position.x;
        float vely = ViewGameplay.player.position.y;
        // Velocity is solved toward the player's current position. x is then replaced by 3, so
        // only the solved y component is kept.
        enemyRunningBomb.velocity = BulletUtils.calculateProjectileVelocity(velx,vely,pos.x,pos.y,9,1);
        enemyRunningBomb.velocity.x = Math.abs(3);
        enemyRunningBomb.xpMultiplier = 0;
        enemyRunningBomb.masterEnemy = this;
        // The bomb is registered both in the enemies list and through addToList.
        PolygonMap.getInstance().enemies.add(enemyRunningBomb);
        EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(),enemyRunningBomb,bombBot.name,bombAttributes);
        smokeEffect = VFX.createVFX(VFX.SMOKEY, headBone.getWorldX(), headBone.getWorldY(), false, 1, 0, 1, facingDirection == -1, this);
        // One increment per bomb; updateEnemy and onAnimStateComplete compare the count with
        // maxSpawnCount.
        childCount++;
    }

    public void onCustomAnimEvent(int trackIndex, float time, String label) {
        // event 10 marks the frame where a bomb is launched
        if (trackIndex == 10) {
            spawnBomb();
        }
    }

    public void onAnimStateComplete(int trackIndex) {
        if (trackIndex == Constants.HUMAN_TURRET.ATTACK_START) {
            // shorten the loop so the total spawned never exceeds maxSpawnCount
            int spawnLeft = childCount + attackloop >maxSpawnCount? attackloop -(childCount + attackloop -maxSpawnCount): attackloop ;
            animation.play(Constants.HUMAN_TURRET.SHOOT, false, spawnLeft);
        }
        else if(trackIndex == Constants.HUMAN_TURRET.SHOOT){
            animation.play(Constants.HUMAN_TURRET.ATTACK_END,false,1);

        }
        else if(trackIndex == Constants.HUMAN_TURRET.ATTACK_END){
            // In range, IDLE plays standloop times without setting idleAnimating, so the IDLE
            // branch below picks the next step. Out of range, the looping idle sets idleAnimating,
            // so updateEnemy restarts the cycle when the player enters range.
            if(isPlayerInShootRange()){
                animation.play(Constants.HUMAN_TURRET.IDLE,false,standloop);
            }
            else {
                playIdleAnimation();
            }
        }
        else if(trackIndex == Constants.HUMAN_TURRET.IDLE){
            // Once the quota is used up, the turret keeps idling and never attacks again.
            if(childCount >= maxSpawnCount){
                animation.play(Constants.HUMAN_TURRET.IDLE,true,standloop);
            }
            else {
                if(isPlayerInShootRange()){
                    playAttackAnimation();

                }
                else {
                    playIdleAnimation();
                }
            }

        }
        else if(trackIndex == Constants.HUMAN_TURRET.DIE){
            // The DIE clip has finished, so the death timer starts.
            restartDeathTimer();
        }


    }

    @Override
    public void _deallocateClass() {
        // If teardown leads back here, the nested call returns at once; the flag is cleared at the
        // end.
        if(deallocating){
            return;
        }

        deallocating = true;


        // Smoke and shootBone are released and nulled before the superclass teardown.
        if(smokeEffect != null){
            smokeEffect._deallocateClass();
        }
        smokeEffect = null;
        shootBone = null;
        super._deallocateClass();
        deallocating = false;
    }
}
