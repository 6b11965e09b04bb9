/*
 * Drives a shielded robot enemy in two variants: a shooter (ID 63) that fires machine-gun bullets
 * from its head bone, and a smacker (ID 64) that shakes the camera and spawns energy waves. The
 * constructor loads a class-wide config once, builds the Spine animation and collision, then lays
 * per-map attributes over the config defaults. Each frame, updateEnemy picks patrol, approach or
 * charge-then-attack from the player's distance. Three timers sequence the rest: a hit starts
 * shieldBlockTimer, whose expiry raises the shield, and the finished raise starts attackTimer,
 * whose expiry lowers it. Animation callbacks fire the attacks on events and return the robot to
 * idle when an attack or the lowering finishes.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.enemybullets.EnergyWave;
import com.taltavik.newgameproject.bullets.enemybullets.MachineGunBullet;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class EnemyRoboWithShield extends Enemy {
    public Timer attackTimer; // Time the shield stays up before it is lowered
    /**
     * Delay of 0.5 between an unshielded hit and raising the shield; it is only started when not
     * already running, so a burst of hits does not push the raise back.
     */
    public Timer shieldBlockTimer;
    /**
     * Wind-up before an attack, started once the player is in shoot range; its expiry starts the
     * attack loop, and it is stopped when an attack animation completes, so each attack needs a
     * fresh charge.
     */
    public Timer chargeTimer;
    /**
     * Set the first frame the robot stands on the ground, so the shadow attachment is applied only
     * once.
     */
    public boolean shadowAdded = false;
    public Bone energyWaveBone;
    /**
     * Re-entry guard for _deallocateClass, so a nested call returns at once.
     */
    public boolean deallocating = false;
    /**
     * Shared by every instance of both variants; the first constructor loads it and
     * _deallocateStatic releases it.
     */
    public static ConfigrationAttributes roboWithShieldConfig = null;




    /**
     * ID 0 selects the shooter and any other value the smacker, while super always receives 63
     * before this.ID is reassigned. The order matters: the config must exist before applyConfig
     * reads its defaults, and the skeleton must exist before the mixes, collision and bone lookups
     * that read it.
     */
    public EnemyRoboWithShield(EntityMapInfo entityInfo, int ID) {
        super(63, entityInfo);

        // 63: shooting robot, 64: smacking robot
        if (ID == 0) {
            this.ID = 63;
        } else {
            this.ID = 64;
        }

        loadStaticConfig(this.ID);
        if (this.ID == 63){
            BitmapCacher.loadShootingRobo();
            animation = new SkeletonAnimation(this, BitmapCacher.shootingRobo);
        } else {
            BitmapCacher.loadSmackingRobo();
            animation = new SkeletonAnimation(this, BitmapCacher.smackingRobo);
        }
        setupSpineMixes();

        collision = new CollisionSpineAABB(this.animation.skeleton.skeleton, this);

        collision.setLayerName("enemyLayer");

        applyConfig(entityInfo.attributes);
        // The flicker duration is speedScale, which applyConfig fills from dieBlinkTime, so this
        // line has to follow applyConfig.
        flickerTimer = new Timer(this.speedScale);
        attackTimer = new Timer(1f); // Initialize timer with duration
        shieldBlockTimer = new Timer(0.5f);
        chargeTimer = new Timer(3f);
        this.type = ID;
        playStandAnimation();
        velocity.x = 0;
        cacheBones();
        faceTowardPlayer();
        initFromAttributes(roboWithShieldConfig);
        // Makes sure both bullet pools exist before either variant's attack can draw from them.
        Bullet.initEnergyWavePool();
        Bullet.initMachineGunBulletPool();


    }

    //Apply values from map attributes, if not found then use config values
    private void applyConfig(DictionaryKeyValue attributes) {
        // Each value comes from the map attribute when present, parsed from its string, and
        // otherwise from the config; a present but non-numeric string makes the parse throw
        // NumberFormatException.
        maxHP = attributes.containsKey("HP") ? Float.parseFloat((String) attributes.get("HP")) : roboWithShieldConfig.hp;
        currentHP = maxHP;
        // Here getOrDefault turns the config value into a string, so both paths go through the
        // same parse.
        damage = Float.parseFloat((String) attributes.getOrDefault("acidicBodyDamage", "" + roboWithShieldConfig.acidicBodyDamage));
        bulletData.damage = Float.parseFloat((String) attributes.getOrDefault("bulletDamage", "" + roboWithShieldConfig.bulletDamage));
        movementSpeed = attributes.containsKey("speed") ? Float.parseFloat((String) attributes.get("speed")) : roboWithShieldConfig.speed;
        gravity = attributes.containsKey("gravity") ? Float.parseFloat((String) attributes.get("gravity")) : roboWithShieldConfig.gravity;
        speedScale = attributes.containsKey("dieBlinkTime") ? Float.parseFloat((String) attributes.get("dieBlinkTime")) : roboWithShieldConfig.dieBlinkTime;
        maxVelocityY = attributes.containsKey("maxDownwardVelocity") ? Float.parseFloat((String) attributes.get("maxDownwardVelocity")) : roboWithShieldConfig.maxDownwardVelocity;
        // rangeDistance is a "min-max" string split on "-"; for example "200-300" gives a random
        // range between 200 and 300, fixed for this instance's life.
        String[] rangeValues = Utility.splitString(attributes.containsKey("rangeDistance") ? (String) attributes.get("rangeDistance") : roboWithShieldConfig.gunBoss_rangeDistance, "-");
        range = PlatformService.randomFloatRange(Float.parseFloat(rangeValues[0]), Float.parseFloat(rangeValues[1]));
        standloop = attributes.containsKey("standLoop") ?  Integer.parseInt((String) attributes.get("standLoop")) : roboWithShieldConfig.standLoop;
        attackloop = attributes.containsKey("attackLoop") ?  Integer.parseInt((String) attributes.get("attackLoop")) : roboWithShieldConfig.attackLoop;
        // acidBody falls back to true, not to a config value.
        isAcidBody = attributes.containsKey("acidBody") ? Boolean.parseBoolean((String) attributes.get("acidBody")) : true ;
    }

    /**
     * The raise and lower transitions count as shielded too, so hits during either are deflected
     * and the robot stays untargetable through the whole sequence.
     */
    public final boolean isShielded() {
        return animation.animationId == Constants.ROBO_WITH_SHIELD.SHIELD_RAISE || animation.animationId == Constants.ROBO_WITH_SHIELD.SHIELD_HOLD || animation.animationId == Constants.ROBO_WITH_SHIELD.SHIELD_LOWER;
    }

    private boolean isAttacking() {
        // Attacking is read from the current animation, so it holds exactly while SMACK or SHOOT
        // plays.
        return animation.animationId == Constants.ROBO_WITH_SHIELD.SMACK  || animation.animationId == Constants.ROBO_WITH_SHIELD.SHOOT ;
    }

    /**
     * Builds the CSV config only when none is held, so later instances reuse it until
     * _deallocateStatic clears it.
     */
    public void loadStaticConfig(int ID) {
        if(this.roboWithShieldConfig != null){
            return;
        }
        this.roboWithShieldConfig = new ConfigrationAttributes("Configs/GameObjects/enemies/EnemyRoboWithShield.csv");
    }

    public final boolean isPlayerClose() {
        // The threshold is 1.2 times the value returned by animation.getWidth(), so it changes
        // with that value rather than with the configured range.
        return Math.abs(ViewGameplay.player.position.x - this.position.x) < (this.animation.getWidth() * 1.2f);
    }

    public final void startShieldBlockTimer() {
        if (!shieldBlockTimer.isRunning()) {
            shieldBlockTimer.play(); // Start the shield timer when damage is received
        }
    }

    public void playStandAnimation() {
        if(this.ID == 63){
            animation.play(Constants.ROBO_WITH_SHIELD.IDLE_SHOOTER, true, -1); // Play idle animation
        }else {
            animation.play(Constants.ROBO_WITH_SHIELD.IDLE_SMACKER, true, -1); // Play idle animation
        }
    }

    public void playShieldRaise() {
        animation.play(Constants.ROBO_WITH_SHIELD.SHIELD_RAISE, false, 1);
    }

    public final void playWalkAnimation() {
        if(this.ID == 63) {
            animation.play(Constants.ROBO_WITH_SHIELD.WALK_SHOOTER, false, -1);
        }else {
            animation.play(Constants.ROBO_WITH_SHIELD.WALK_SMACKER, false, -1);
        }
    }

    /**
     * Plays the same idle state as playStandAnimation but without the loop flag; used after an
     * attack or the shield lowering completes, and while charging.
     */
    public final void playRecoverAnimation() {
        if(ID == 63) {
            animation.play(Constants.ROBO_WITH_SHIELD.IDLE_SHOOTER, false, -1);
        }else {
            animation.play(Constants.ROBO_WITH_SHIELD.IDLE_SMACKER, false, -1);
        }
    }

    /**
     * Starts the variant's attack and passes attackloop, from map or config, as the count
     * argument; it is skipped while an attack already plays, so that attack is not restarted.
     */
    private void playAttackLoop(){
        if (!isAttacking()) {
            if (ID == 63) {
                animation.play(Constants.ROBO_WITH_SHIELD.SHOOT, false, attackloop);
            } else if (ID == 64) {
                animation.play(Constants.ROBO_WITH_SHIELD.SMACK, false, attackloop);
            }
        }
    }

    public final void playShieldLower() {
        animation.play(Constants.ROBO_WITH_SHIELD.SHIELD_LOWER, false , 1);
    }


    /**
     * Sets cross-fade times for the variant's idle-to-walk and walk-to-idle changes (0.3) and for
     * shield lowering into walk (0.1).
     */
    private void setupSpineMixes() {
        if(ID == 63){
            animation.skeleton.setMixByIds(Constants.ROBO_WITH_SHIELD.IDLE_SHOOTER, Constants.ROBO_WITH_SHIELD.WALK_SHOOTER, 0.3f);
            animation.skeleton.setMixByIds(Constants.ROBO_WITH_SHIELD.WALK_SHOOTER, Constants.ROBO_WITH_SHIELD.IDLE_SHOOTER, 0.3f);
            animation.skeleton.setMixByIds(Constants.ROBO_WITH_SHIELD.SHIELD_LOWER, Constants.ROBO_WITH_SHIELD.WALK_SHOOTER, 0.1f);
        }
        else {
            animation.skeleton.setMixByIds(Constants.ROBO_WITH_SHIELD.IDLE_SMACKER, Constants.ROBO_WITH_SHIELD.WALK_SMACKER, 0.3f);
            animation.skeleton.setMixByIds(Constants.ROBO_WITH_SHIELD.WALK_SMACKER, Constants.ROBO_WITH_SHIELD.IDLE_SMACKER, 0.3f);
            animation.skeleton.setMixByIds(Constants.ROBO_WITH_SHIELD.SHIELD_LOWER, Constants.ROBO_WITH_SHIELD.WALK_SMACKER, 0.1f);
        }
    }

    /**
     * headBone is where fireMachineGun spawns bullets and energyWaveBone is where onAttackEvent
     * spawns waves; both are found by name once, at construction.
     */
    private void cacheBones() {
        headBone = animation.skeleton.skeleton.findBone("bone4");
        energyWaveBone = animation.skeleton.skeleton.findBone("bone20");
    }
    /**
     * Releases the shared config, and the next constructor reloads it.
     */
    public static void _deallocateStatic() {
        if (roboWithShieldConfig != null) {
            roboWithShieldConfig.release();
        }
        roboWithShieldConfig = null;
    }
    public static void _initStatic() {
        roboWithShieldConfig  = null;
    }

    /**
     * With angle 0, facing right gives velocity (1, 0) and rotation 180. Facing -1 adds 180
     * degrees, giving (-1, about 0) and rotation 360. The enemy's bulletData is refilled before
     * each create.
     */
    private void fireMachineGun(){
        float angle = 0;
        float xVel = Utility.cosDeg(angle);
        float yVel = -Utility.sinDeg(angle);
        float rot = 180;
        if (facingDirection == -1){
            xVel = Utility.cosDeg(angle+180);
            yVel = -Utility.sinDeg(angle+180);
            rot = 360;
        }
        bulletData.bulletState = Constants.BulletState.ROBO_WITH_SHIELD_BULLET;
        bulletData.impactVFX = AdditiveVFX.ROBOT_WITH_SHIELD_IMPACT_6;
        bulletData.bulletType = 2;
        bulletData.owner = this;
        bulletData.set(headBone.getWorldX(),
                headBone.getWorldY(), xVel, yVel,
                this.getScaleX(), this.getScaleY(), rot,
                this.bulletData.damage, false, this.drawOrder+1);
        MachineGunBullet.create(bulletData);
    }


    /**
     * Any custom event fires the current attack: during SMACK it shakes the camera and spawns a
     * wave, and during SHOOT it fires one bullet, so the shots per attack equal the events in the
     * animation. The stateID check for motion runs apart from that branch.
     */
    @Override
    public void onCustomAnimEvent(int stateID, float animationTime, String eventName) {
        if (animation.animationId == Constants.ROBO_WITH_SHIELD.SMACK ){
            shakeCamera();
            onAttackEvent();

        }else if (animation.animationId == Constants.ROBO_WITH_SHIELD.SHOOT){
            fireMachineGun();
        }

        // 30 starts movement, 40 stops it
        if (stateID == 30){
            velocity.x = movementSpeed;
        }
        else if (stateID == 40){
            velocity.x = 0;
        }
    }

    /**
     * Raise completion holds the shield and starts attackTimer, and lower completion stops both
     * shield timers and returns to idle. The later isAttacking check runs after these branches. If
     * the current animation is still an attack, it stops chargeTimer and returns to idle.
     */
    @Override
    public void onAnimStateComplete(int stateID) {

        if (stateID == Constants.ROBO_WITH_SHIELD.SHIELD_RAISE){
            animation.play(Constants.ROBO_WITH_SHIELD.SHIELD_HOLD, false, -1);
            attackTimer.play();
        }
        else if (stateID == Constants.ROBO_WITH_SHIELD.SHIELD_LOWER){
            attackTimer.stop();
            shieldBlockTimer.stop();
            playRecoverAnimation();

        }
         else if (stateID == Constants.ROBO_WITH_SHIELD.DIE){
            restartDeathTimer();
        }
        if(isAttacking()){
            chargeTimer.stop();
            playRecoverAnimation();
        }
    }
    /**
     * Contact with the object whose ID is 100 sends it event 10, but only while flickerTimer runs
     * and the player can be hurt.
     */
    @Override
    public void handleCollision(GameObject other) {
        if (other.ID == 100 && this.flickerTimer.isRunning()) {

            if (ViewGameplay.player.canBeHurt()) {
                other.onExternalEvent(10, this);
            }
        }
    }

    /**
     * Spawns a stationary energy wave (zero velocity, unit scale, no rotation) at energyWaveBone,
     * carrying the configured bullet damage.
     */
    @Override
    public void onAttackEvent() {
        bulletData.owner = this;
        bulletData.set(energyWaveBone.getWorldX(),
                energyWaveBone.getWorldY(), 0,0,
                1, 1, 0,
                this.bulletData.damage, false, this.drawOrder+1);
        EnergyWave.spawn(bulletData);
    }

    /**
     * Unshielded, a hit plays a reaction while HP is still positive and then subtracts damage
     * scaled by damageTakenMultiplier; for example, 10 damage at a multiplier of 1.5 removes 15
     * HP. Shielded, HP is untouched and a bullet killer receives event 12. HP at or below zero
     * then plays DIE, and its completion restarts the death timer.
     */
    @Override
    public void applyDamage(Entity killer, float damage) {
        if (!isShielded()) {
            if (currentHP > 0) {
                playHitReaction(killer);
            }
            currentHP -= damage * damageTakenMultiplier;
        }else {
            if ((killer != null) && (killer.isBullet)) {
                killer.onExternalEvent(12, this);
            }
        }

        if (currentHP <= 0) {
            shakeCameraOnHit();
            playAnimAndStop(Constants.ROBO_WITH_SHIELD.DIE);

        } else {
            // Raise the shield shortly after an unshielded hit
            if(!isShielded() && !isAttacking()){
                startShieldBlockTimer();
            }
            else if (isShielded()){
                attackTimer.play();
            }
        }
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        EnemyUtils.draw(this, polygonSpriteBatch, cameraPoint);
    }

    /**
     * While alive, the three movement branches exclude each other. Out of range the robot patrols.
     * In range but outside shoot range it approaches, turning at walls instead of stepping once
     * close. In shoot range it starts chargeTimer, or idles in place while charging. Each timer's
     * update result then drives the attack, the shield lowering and the shield raise.
     */
    @Override
    public void updateEnemy() {
        if (currentHP > 0){
            // A robot whose shield is up cannot be targeted.
            targetable = !isShielded();
            if (!isPlayerInRange() && !isAttacking() && !isShielded()) {
                EnemyUtils.turnAroundAtWall(this);
                playWalkAnimation();
            } else if (isPlayerInRange() && !isPlayerInShootRange() && !isAttacking() && !isShielded()) {
                if (isPlayerClose()) {
                    EnemyUtils.turnAroundAtWall(this);
                } else {
                    EnemyUtils.tryMoveForward(this);
                }
                playWalkAnimation();
            }else if (isPlayerInShootRange()){
                if (!chargeTimer.isRunning()){
                    chargeTimer.play();
                } else {
                    if (!isAttacking() && !isShielded()) {playRecoverAnimation();}
                }
            }
            if (chargeTimer.update()){
                if (isPlayerInShootRange() && !isAttacking() && !isShielded()) {
                    playAttackLoop();
                    enemy.faceTowardPlayer();
                }
            }
            if (attackTimer.update()) {
                playShieldLower();
                attackTimer.stop();
            }
            if (shieldBlockTimer.update() && !isAttacking()) {
                shieldBlockTimer.stop();
                playShieldRaise();

            }
        }

        // Tint, physics, flip and animation run even at zero HP, so the dying body still falls and
        // animates.
        updateTintFlash();
        EnemyUtils.applyGravity(this);
        // The snap distance is twice the height of the collision box's top above position.
        EnemyUtils.snapToGround(this, (collision.getMaxY() - position.y) * 2);
        if (!shadowAdded && isOnGround) {
            animation.skeleton.skeleton.setAttachment("shadow", "shadow");
            shadowAdded = true;
        }
        // The skeleton is flipped when facing 1, so its unflipped art faces -1.
        animation.skeleton.skeleton.setFlipX(facingDirection == 1);
        animation.advance();
        // Bounds are refreshed after advance, so collision matches this frame's pose.
        collision.updateBounds();
    }
    public void shakeCamera(){
        CameraController.onInputEvent(1000, 10, 50);
    }
    /**
     * Resets to a standing idle facing the player, with no horizontal speed.
     */
    @Override
    public void onAwake() {
        super.onAwake();
        faceTowardPlayer();
        velocity.x = 0;
        playStandAnimation();
    }
    /**
     * Disposes and nulls the three timers and drops the bone reference before the base cleanup;
     * the flag is cleared at the end, so a later call runs again.
     */
    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;

        if(attackTimer != null) attackTimer.dispose();
        attackTimer = null;
        if(shieldBlockTimer != null) shieldBlockTimer.dispose();
        shieldBlockTimer = null;
        if(chargeTimer != null) chargeTimer.dispose();
        chargeTimer = null;
        energyWaveBone = null;
        super._deallocateClass();
        deallocating = false;
    }

}
