/*
 * Runs a three-phase jumping semi-boss, built on the shared Enemy base class, from its entrance
 * walk to its death. The constructor loads a shared CSV config and lets per-map attributes
 * override it. The object then moves through numeric states: walk in, rest, repeated jumps, and in
 * phases 2 and 3 looping punch or upper attacks. Damage taken drops the boss to HP thresholds that
 * trigger transform animations, and their completion callbacks load the animation set for the next
 * phase. Animation-complete callbacks chain each state into the next, and cinematic events can
 * hold the fight until a "fight" event arrives.
 */
package com.taltavik.newgameproject.enemies.semibosses;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.screens.ScreenBossFight;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;

public class EnemySemiJumBoss extends Enemy {

    /**
     * Shared by every instance and loaded once by loadConfigAttributes; it stays loaded until
     * _deallocateStatic releases it.
     */
    public static ConfigrationAttributes config;

    /**
     * The first four hold the animation ids for the current phase; setupPhaseOne, setupPhaseTwo
     * and setupPhaseThree swap them, so the shared state code plays the right art per phase.
     */
    public int jumpAnimation, idleAnimation, spawnAnimation, recoverAnimation, phase;
    /**
     * state codes used below: 1 punch, 2 upper attack, 4 resting, 5 dying, 6 walking in, 7
     * jumping.
     */
    public int state, jumpCount;

    /**
     * Recomputed every update from the map paint offset and the view width; the left value uses
     * 70% of the width and the right value 30%.
     */
    public float turnBoundaryLeft, turnBoundaryRight;
    public float cameraRightEdge, cameraLeftEdge;

    public float punchDamage, upperAttackDamage, acidicSmallDamage, acidicMediumDamage, acidicBigDamage;
    /**
     * Percentages of maxHP. Index 0 is the phase 1 to 2 threshold and index 1 is the phase 2 to 3
     * threshold.
     */
    public float[] hpMultipliers;

    /**
     * Count down per completed attack animation and are reset to the loop totals when the boss
     * jumps away.
     */
    public int punchRemaining, upperRemaining;
    /**
     * Lets faceTowardPlayer run once at the start of each attack animation instead of every frame.
     */
    public boolean actionReady = true;
    /**
     * Stays false from enterPhaseThree until TRANSFORM_PHASE3 completes; updateEnemy skips the
     * state machine during that gap.
     */
    public boolean phase3Started = false;
    public boolean isDeallocating = false;
    public Bone muzzleBone;
    public int socketIndex;
    public Timer restTimer = new Timer(2f);
    public Cinematic bossCinematic;

    public int boundingBoxSlot;
    /**
     * Set when the phase 3 threshold is reached mid-punch, so the transform waits until the boss
     * leaves state 1.
     */
    public boolean stunPending;
    public int punchAttackLoop, upperAttackLoop;
    /**
     * The looping muzzle effect, kept so it can be removed on the phase 2 transform or at the end
     * of the walk-in.
     */
    public AdditiveVFX currentVfx;

    public EnemySemiJumBoss(EntityMapInfo mapInfo) {
        super(55, mapInfo);
        // Must run before applyConfig, which falls back to config values and to the loop counts
        // read here.
        loadConfigAttributes();
        BitmapCacher.loadJumBoss();
        animation = new SkeletonAnimation(this, BitmapCacher.jumBoss);
        animation.advance();

        // The collision must exist before setupPhaseOne, which reads collision.getMaxY().
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayerName("enemyLayer");
        // Slot of the attack box checked by isPlayerInAttackHitbox.
        boundingBoxSlot = collision.spineAabb.getIndex("boundingbox2");

        applyConfig(mapInfo.attributes);
        stunPending = false;
        // The sign flips here, so the inherited starting direction is reversed.
        movingDirection = -movingDirection;
        weaponBone = animation.skeleton.skeleton.getRootBone();
        muzzleBone = animation.skeleton.skeleton.findBone("muzzle1");
        // start by walking in
        state = 6;
        // Sets spawnAnimation, so it has to come before it is played.
        setupPhaseOne();
        playAnimation(spawnAnimation);

        velocity.x = movementSpeed;
        initFromAttributes(config);
    }

    /**
     * Each value comes from the map attribute when present (parsed from its string) and otherwise
     * from the shared config; a malformed string throws during parsing.
     */
    private void applyConfig(DictionaryKeyValue attributes) {
        maxHP = attributes.containsKey("HP") ? Float.parseFloat((String) attributes.get("HP")) : config.hp;
        hpMultipliers = attributes.containsKey("hp_multipliers") ? Utility.parseFloatArray((String) attributes.get("hp_multipliers")) : config.hpMultipliers;
        currentHP = maxHP;
        damage = attributes.containsKey("damage") ? Float.parseFloat((String) attributes.get("damage")) : config.damage;
        movementSpeed = attributes.containsKey("speed") ? Float.parseFloat((String) attributes.get("speed")) : config.speed;
        gravity = attributes.containsKey("gravity") ? Float.parseFloat((String) attributes.get("gravity")) : config.gravity;
        maxVelocityY = attributes.containsKey("maxDownwardVelocity") ? Float.parseFloat((String) attributes.get("maxDownwardVelocity")) : config.maxDownwardVelocity;
        jumpSpeedY = attributes.containsKey("jumpHeight") ? Integer.parseInt((String) attributes.get("jumpHeight")) : config.jumpHeight;
        hitSpeed = attributes.containsKey("dieVelocityX") ? Float.parseFloat((String) attributes.get("dieVelocityX")) : config.dieVelocityX;
        fallSpeedScale = attributes.containsKey("dieVelocityY") ? Float.parseFloat((String) attributes.get("dieVelocityY")) : config.dieVelocityY;
        // The die-blink time is stored in speedScale and drives flickerTimer.
        speedScale = attributes.containsKey("dieBlinkTime") ? Float.parseFloat((String) attributes.get("dieBlinkTime")) : config.dieBlinkTime;
        flickerTimer = new Timer(speedScale);
        float timerMax = attributes.containsKey("restTimer") ? Float.parseFloat((String) attributes.get("restTimer")) : config.gunBoss_restTimer;
       restTimer =new Timer(timerMax);
        // Without a map override, the loop count keeps the value loadConfigAttributes set, or the
        // field default if the CSV lacks it.
        punchAttackLoop  = attributes.containsKey("punchAttackLoop") ? Integer.parseInt((String) attributes.get("punchAttackLoop")) : punchAttackLoop;
        upperAttackLoop  = attributes.containsKey("upperAttackLoop") ? Integer.parseInt((String) attributes.get("upperAttackLoop")) : upperAttackLoop;
        // Both counters start full, so the first attack run lasts the whole loop.
        punchRemaining = punchAttackLoop;
        upperRemaining = upperAttackLoop;

        // These go through getConfigFloat, so a map attribute overrides the CSV value.
        punchDamage = getConfigFloat("punchAttackDamage");
        upperAttackDamage = getConfigFloat("upperAttackDamage");

        acidicSmallDamage = getConfigFloat("acidicBodySmallDamage");
        acidicMediumDamage = getConfigFloat("acidicBodyMediumDamage");
        acidicBigDamage = getConfigFloat("acidicBodyBigDamage");

        // isMoving is reused as the boss-scene flag that switches the walk-in end to the cinematic
        // path.
        isMoving = Boolean.parseBoolean((String) attributes.getOrDefault("isBossScene", "false"));
    }

    /**
     * Releases the shared config so the next constructor reloads it from the CSV.
     */
    public static void _deallocateStatic() {
        if (config != null) config.release();
        config = null;
    }

    @Override
    public void onAwake() {
        // Same boundary formula as updateEnemy, so the boundaries are valid before the first
        // update.
        turnBoundaryLeft = PolygonMap.getInstance().paintOffset.x + (CameraController.getViewWidth() * 0.7f);
        turnBoundaryRight = PolygonMap.getInstance().paintOffset.x + (CameraController.getViewWidth() * 0.3f);
       // Starts the muzzle effect; when it completes, onAdditiveVFXComplete chains the second
       // effect.
       AdditiveVFX.createAdditiveVFX(AdditiveVFX.IMPACT_26_1, 1, getScaleX() / 4, movingDirection == 1, this, true, muzzleBone);
    }

    @Override
    public void onAdditiveVFXComplete(AdditiveVFX sprite, int trackID) {
        if (trackID == AdditiveVFX.IMPACT_26_1) {
         // The effect is stored so later code can remove it.
         currentVfx =  AdditiveVFX.createAdditiveVFX(AdditiveVFX.IMPACT_26_2, -1, getScaleX() / 4, movingDirection == 1, this, true, muzzleBone);

        }
    }

    @Override
    public void removeIfOffScreen() {
    }

    @Override
    public void onCustomAnimEvent(int trackIndex, float delta, String event) {
    }

    @Override
    public void handleCollision(GameObject gameObject) {
        switch (gameObject.ID) {

            // player
            case 100:
                if (phase == 1) {
                    ViewGameplay.player.takeDamage(this, acidicSmallDamage);
                } else if (phase == 2) {
                    boolean hitByPunch = state == 1 && isPlayerInAttackHitbox();
                    ViewGameplay.player.takeDamage(this, hitByPunch ? punchDamage : acidicMediumDamage);
                } else if (phase == 3) {
                    boolean hitByUpper = state == 2 && isPlayerInAttackHitbox();
                    ViewGameplay.player.takeDamage(this, hitByUpper ? upperAttackDamage : acidicBigDamage);
                }
                break;
        }
    }

    @Override
    public void applyDamage(Entity bullet, float damageFromBullet) {
        if (isInStunAnimation() || isImmune) {
            if (bullet.isBullet) {
                bullet.onExternalEvent(12, this);
            }
            return;
        }

        // The threshold checks below clamp HP, so a single large hit cannot skip a phase. For
        // example, maxHP 1000 with hpMultipliers {60, 30} stops at 600 in phase 1 and at 300 in
        // phase 2.
        currentHP -= damageFromBullet * damageTakenMultiplier;

        // Phase becomes 2 at once, but the phase 2 animations load only when TRANSFORM_PHASE2
        // completes.
        if (currentHP <= maxHP * hpMultipliers[0] / 100 && phase == 1) {
            currentHP = maxHP * hpMultipliers[0] / 100;
            if(currentVfx!=null)
            currentVfx.setRemove(true);
            velocity.x = 0;
            velocity.y = 0;
            phase = 2;
            playAnimation(Constants.JUM_SEMI_BOSS.TRANSFORM_PHASE2);
            if (bullet.isBullet) {
                bullet.onExternalEvent(12, this);
            }
        } else if (currentHP <= maxHP * hpMultipliers[1] / 100 && phase == 2) {
            // Clamped to the phase 3 threshold; the transform either starts now or is deferred
            // through stunPending.
            currentHP = maxHP * hpMultipliers[1] / 100;
            // wait for the punch to finish before transforming
            if (animation.animationId == Constants.JUM_SEMI_BOSS.PUNCH_ATTACK)
                stunPending = true;
            else
                enterPhaseThree();
            if (bullet.isBullet) {
                bullet.onExternalEvent(12, this);
            }
        } else if (currentHP <= 0 && phase == 3) {
                       // The state check keeps repeated lethal hits from restarting the death
                       // animation.
                       if (state != 5) {
                           startDeathSequence();
                       }

        } else {
            // Reached for ordinary hits, and also for lethal hits outside phase 3 or after death
            // has started.
            playHitReaction(bullet);
        }
    }

    @Override
    public void updateEnemy() {
        // Recomputed every frame because the paint offset and camera move.
        turnBoundaryLeft = PolygonMap.getInstance().paintOffset.x + (CameraController.getViewWidth() * 0.7f);
        turnBoundaryRight = PolygonMap.getInstance().paintOffset.x + (CameraController.getViewWidth() * 0.3f);
        cameraRightEdge = CameraController.getViewEndX();
        cameraLeftEdge = CameraController.getViewX();
        // A deferred phase 3 transform runs as soon as the punch state is left, which happens when
        // the punch loop ends with a jump.
        if (stunPending && phase == 2 && state != 1) {
            enterPhaseThree();
            stunPending = false;
        } else if (!(phase == 3 && !phase3Started) || phase != 3) {
            updateStateMachine();
        }
        updateTintFlash();
        EnemyUtils.applyGravity(this);
        EnemyUtils.snapToGround(this, hitStunTime);
        collision.updateBounds();
        animation.advance();
        // Once getFrameAt(7f) reports past 6, the idle animation is advanced a second time in the
        // same update.
        if (animation.animationId == idleAnimation && animation.skeleton.getFrameAt(7f) > 6f)
            animation.advance();

    }

    /**
     * Runs the per-frame behaviour of the current state; transitions between states come from
     * animation-complete callbacks, damage and the rest timer.
     */
    private void updateStateMachine() {
        switch (state) {
            // punch attack
            case 1:
                jumpCount = 0;
                // Faces the player once per attack animation; onAnimStateComplete sets actionReady
                // back before the next repeat.
                if (actionReady)
                {actionReady = false;
                faceTowardPlayer();}
                if (animation.animationId != Constants.JUM_SEMI_BOSS.PUNCH_ATTACK)
                    playAnimation(Constants.JUM_SEMI_BOSS.PUNCH_ATTACK);
                break;
            // upper attack
            case 2:
                jumpCount = 0;
                if (actionReady)
                {actionReady = false;
                faceTowardPlayer();}
                if (animation.animationId != Constants.JUM_SEMI_BOSS.UPPER_ATTACK)
                    playAnimation(Constants.JUM_SEMI_BOSS.UPPER_ATTACK);
                break;
            // resting
            case 4:
                onRestFinished();
                break;
            // dying
            case 5:
                velocity.x = 0;
                break;
            // jumping
            case 7:
                
                // After landing, the idle animation plays once with a phase shake and the boss
                // stops; when idle completes, onAnimStateComplete picks the next action.
                turnIfOffCamera();
                if (isOnGround && animation.animationId != idleAnimation && !isInStunAnimation()) {
                    playAnimation(idleAnimation);
                    shakeCameraForPhase();
                    animation.advance();
                    velocity.x = 0;
                } else {
                    EnemyUtils.moveHorizontally(this);
                }
                break;
            // walking in
            case 6:
                // Moves toward the player until the turn boundary for the current direction is
                // crossed, then swaps the muzzle effect and settles into resting.
                faceTowardPlayer();
                EnemyUtils.moveHorizontally(enemy);
                if (hasReachedTurnBoundary())
                {       if (currentVfx != null)
                    currentVfx.setRemove(true);
                    AdditiveVFX.createAdditiveVFX(AdditiveVFX.IMPACT_26_3, 1, getScaleX() / 4, movingDirection == 1, this, true, muzzleBone);
                    state = 4;
                    enterRecovery();
                    // In a boss scene the rest timer is stopped so the cinematic controls when the
                    // fight starts; the "fight" event restarts it.
                    if(isMoving){
                        bossCinematic.start();
                        restTimer.stop();
                    }else
                    restTimer.play();}
                break;
        }
        // Flip is applied after every state so the skeleton follows facingDirection.
        animation.skeleton.skeleton.setFlipX(facingDirection == -1);
    }


    private void enterRecovery() {
        playAnimation(recoverAnimation);
        velocity.x = 0;
    }

    /**
     * Called every frame in state 4; the boss jumps the first time the timer reports done.
     */
    private void onRestFinished() {
        if (restTimer.update()) {
            restTimer.stop();
            this.jump();
        }
    }


    /**
     * Stops movement and starts the transform. setupPhaseThree runs only when TRANSFORM_PHASE3
     * completes.
     */
    public final void enterPhaseThree() {
        velocity.x = 0;
        velocity.y = 0;
        phase = 3;
                playAnimation(Constants.JUM_SEMI_BOSS.TRANSFORM_PHASE3);
        
    }

    /**
     * State 5 keeps the boss still and stops further death triggers; when DIE completes,
     * restartDeathTimer is called.
     */
    private void startDeathSequence() {

        CameraController.onInputEvent(3000,10,50);
        state = 5;
        playAnimation(Constants.JUM_SEMI_BOSS.DIE);
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point cameraOffset) {
        EnemyUtils.draw(this, polygonSpriteBatch, cameraOffset);
    }

    /**
     * Blocked during transform animations. Horizontal speed is double the walking speed and
     * vertical speed is negative jumpSpeedY; in phase 3 it is raised by a quarter, so jumpSpeedY
     * 400 gives -500.
     */
    public final void jump() {
        if (!isInStunAnimation()) {
            state = 7;
            playAnimation(jumpAnimation);
            velocity.x = movementSpeed * 2;
            velocity.y = -jumpSpeedY;
            if (phase == 3) {
                velocity.y = -jumpSpeedY-jumpSpeedY/4;
            }
            isOnGround = false;
            jumpCount++;
        }
    }

    @Override
    public void onAnimStateComplete(int animation) {
        if (animation == idleAnimation) {
            // A new random limit is drawn on each idle completion, so the number of jumps before
            // an attack varies.
            if (jumpCount < PlatformService.randomIntRange(4, 6)) {
                this.jump();
            } else if (phase == 1 ||!isPlayerInShootRange())  {
                this.jump();
            } else {
                jumpCount = 0;
                // If the loop count for the phase is zero, state is left as it is and only
                // jumpCount resets.
                if (phase == 2 && punchAttackLoop > 0)
                {
                    state = 1;
                }
                else if (phase == 3 && upperAttackLoop > 0)
                {
                    state = 2;
                }
            }
        } else if (animation == Constants.JUM_SEMI_BOSS.UPPER_ATTACK) {
            actionReady = true;
            // With upperAttackLoop 3 the attack plays three times; the third completion brings the
            // counter to 0, so the boss jumps and the counter refills.
            if (--upperRemaining <= 0) {
                this.jump();
                upperRemaining = upperAttackLoop;
            } else {
                playAnimation(Constants.JUM_SEMI_BOSS.UPPER_ATTACK);
            }
        } else if (animation == Constants.JUM_SEMI_BOSS.PUNCH_ATTACK) {
            actionReady = true;
            if (--punchRemaining <= 0) {
                this.jump();
                punchRemaining = punchAttackLoop;
            } else {
                playAnimation(Constants.JUM_SEMI_BOSS.PUNCH_ATTACK);
            }
        } else if (animation == Constants.JUM_SEMI_BOSS.TRANSFORM_PHASE3) {
            // Setting the flag resumes the state machine in updateEnemy, and the boss rests before
            // its first phase 3 jump.
            phase3Started = true;
            setupPhaseThree();
            restTimer.play();
            state = 4;
            enterRecovery();
        } else if (animation == Constants.JUM_SEMI_BOSS.TRANSFORM_PHASE2) {
            setupPhaseTwo();
            restTimer.play();
            state = 4;
            enterRecovery();
        } else if (animation == Constants.JUM_SEMI_BOSS.DIE) {
            restartDeathTimer();
        } else if (animation == spawnAnimation) {
            this.playAnimation(spawnAnimation);
        } else if (animation == jumpAnimation) {
            this.playAnimation(jumpAnimation);
        } else if (animation == recoverAnimation) {
            this.playAnimation(recoverAnimation);
        }
    }

    /**
     * range is set to the animation width, so with a width of 200 the player is in range within
     * 400 units horizontally.
     */
    public final void setupPhaseTwo() {
        jumpAnimation = Constants.JUM_SEMI_BOSS.PHASE2_JUMP;
        idleAnimation = Constants.JUM_SEMI_BOSS.PHASE2_IDLE;
        recoverAnimation = Constants.JUM_SEMI_BOSS.PHASE2_RECOVER;
        spawnAnimation = Constants.JUM_SEMI_BOSS.PHASE2_SPAWN;
        phase = 2;
        // hitStunTime is twice the height from position.y to the top of the collision box, and
        // snapToGround receives it each update.
        hitStunTime = 2 * (collision.getMaxY() - position.y);
        range = animation.getWidth();
        jumpCount = 0;
    }

    public final void setupPhaseThree() {
        jumpAnimation = Constants.JUM_SEMI_BOSS.PHASE3_JUMP;
        idleAnimation = Constants.JUM_SEMI_BOSS.PHASE3_IDLE;
        recoverAnimation = Constants.JUM_SEMI_BOSS.PHASE3_RECOVER;
        spawnAnimation = Constants.JUM_SEMI_BOSS.PHASE3_SPAWN;
        phase = 3;
        hitStunTime = 2 * (collision.getMaxY() - position.y);
        range = animation.getWidth();
        jumpCount = 0;
    }

    public final void setupPhaseOne() {
        jumpAnimation = Constants.JUM_SEMI_BOSS.PHASE1_JUMP;
        idleAnimation = Constants.JUM_SEMI_BOSS.PHASE1_IDLE;
        recoverAnimation = Constants.JUM_SEMI_BOSS.PHASE1_RECOVER;
        spawnAnimation = Constants.JUM_SEMI_BOSS.PHASE1_SPAWN;
        phase = 1;
        hitStunTime = 2 * (collision.getMaxY() - position.y);
        jumpCount = 0;
    }

    @Override
    public boolean isPlayerInShootRange() {
        return Math.abs(ViewGameplay.player.position.x - position.x) < range * 2 && !ViewGameplay.player.isIgnoredByEnemies();
    }

    /**
     * Phase 1 landings do not shake the camera.
     */
    public final void shakeCameraForPhase() {
        if (phase == 2) CameraController.onInputEvent(200, 20f, 25);
        else if (phase == 3) CameraController.onInputEvent(300, 35f, 35);
    }

    /**
     * The boundary depends on direction: moving right it is passed above the 30% mark, moving left
     * below the 70% mark.
     */
    public final boolean hasReachedTurnBoundary() {
        return (movingDirection == 1 && position.x > turnBoundaryRight) ||
                (movingDirection == -1 && position.x < turnBoundaryLeft);
    }

    /**
     * Uses half the collision width, so the boss turns toward the player as soon as any edge of
     * its body leaves the view.
     */
    public final void turnIfOffCamera() {
        if (position.x - collision.getWidth() / 2 < cameraLeftEdge || position.x + collision.getWidth() / 2 > cameraRightEdge) {
            faceTowardPlayer();
        }
    }

    /**
     * Looks through the current collision list for an entry whose id matches the attack box slot;
     * a null iterator means no overlap.
     */
    public boolean isPlayerInAttackHitbox() {
        Collision boundingBox = collision.spineAabb.getBox(boundingBoxSlot);
        Iterator iterator = collision.spineAabb.collisionList.iterator();
        if (iterator == null) return false;
        while (iterator.moveNext()) {
            Collision hit = (Collision) iterator.getCurrent();
            if (hit.collisionId == boundingBox.collisionId) {
                return true;
            }
        }
        return false;
    }

    /**
     * True while either transform animation plays; damage and jumps are blocked during that time.
     */
    public boolean isInStunAnimation() {
        int frame = animation.animationId;
        return frame == Constants.JUM_SEMI_BOSS.TRANSFORM_PHASE2 || frame == Constants.JUM_SEMI_BOSS.TRANSFORM_PHASE3;
    }

    /**
     * The CSV is read only for the first instance, but every instance copies the loop counts from
     * it.
     */
    public void loadConfigAttributes() {
        if (config == null) {
            config = new ConfigrationAttributes("Configs/GameObjects/enemies/semiBosses/jumBoss.csv");
        }
        if (config.attributes.containsKey("punchAttackLoop")) {
            punchAttackLoop = Integer.parseInt((String) config.attributes.get("punchAttackLoop"));
        }
        if (config.attributes.containsKey("upperAttackLoop")) {
            upperAttackLoop = Integer.parseInt((String) config.attributes.get("upperAttackLoop"));
        }
    }

    /**
     * The map attribute wins; otherwise the CSV value is parsed. If both are missing, the parse
     * fails.
     */
    public float getConfigFloat(String attribute) {
        return Float.parseFloat(entityMapInfo.attributes.getOrDefault(attribute, (String) config.attributes.get(attribute)));
    }

    /**
     * The immediate advance applies the new animation before the next update runs.
     */
    public final void playAnimation(int animationID) {
        animation.play(animationID, true, 1);
        animation.advance();
    }

    @Override
    public void onCreatedAllObjects(){
        if(isMoving){
            String nodePath = entityMapInfo.attributes.getOrDefault("cinematicNode1", "Cinematic_Node.019");
            bossCinematic = (Cinematic) PolygonMap.decorationsByName.get(nodePath);
            isImmune =true;
        }
    }
    @Override
    public void onCinematicEvent(String event, String[] params, Cinematic cinematic) {
        super.onCinematicEvent(event, params, cinematic);
        // "freeze" hands the fight cinematic to ScreenBossFight; "fight" starts the player's boss
        // fight, the rest timer and damage intake.
        if(event.equals("freeze")) {
            String nodePath = entityMapInfo.attributes.getOrDefault("cinematicNode3", "Cinematic_Node.021");
            Cinematic fightCinematic = (Cinematic) PolygonMap.decorationsByName.get(nodePath);
            ScreenBossFight.startBossCinematic(fightCinematic,this);
        }
        else if (event.equals("fight")){
           ViewGameplay.player.onBossFightStart();
           restTimer.play();
           isImmune = false;
        }

    }


    @Override
    public void _deallocateClass() {
        if (isDeallocating) return;
        isDeallocating = true;

        muzzleBone = null;
        if(currentVfx!=null) {
            currentVfx._deallocateClass();
        }
        currentVfx = null;
        if (restTimer != null) {
            restTimer.dispose();
        }
        restTimer = null;
        if (bossCinematic != null) {
            bossCinematic._deallocateClass();
            bossCinematic = null;
        }


        bossCinematic = null;
        super._deallocateClass();
        isDeallocating = false;
    }

}
