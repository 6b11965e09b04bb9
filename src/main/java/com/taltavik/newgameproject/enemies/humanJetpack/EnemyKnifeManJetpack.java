/*
 * Drives a knife-carrying jetpack enemy whose per-frame movement and attack choices are coded
 * directly in updateEnemy. It patrols, sometimes pauses when the player comes near, turns at walls
 * while standing, and swings the knife when the player is in shoot range at the same height. The
 * constructor loads the class-wide CSV config, lets the entity's map attributes override it, and
 * must build the animation before resetPatrol and the collision box use it. handleCollision raises
 * tookHit for objects whose ID is 100, and an animation event damages the player only while that
 * flag is up.
 */
package com.taltavik.newgameproject.enemies.humanJetpack;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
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
import com.taltavik.newgameproject.enemies.humanCommon.states.commonJetpack.StateJetpackDieNormal;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonJetpack.StateJetpackHurt;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonJetpack.StateJetpackKnifeAttack;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonJetpack.StateJetpackPatrol;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieShock;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class EnemyKnifeManJetpack extends Enemy {

    /**
     * Loaded once by the first constructor and shared by every instance; _deallocateStatic
     * releases and nulls it so the next construction reloads it.
     */
    public static ConfigrationAttributes configAttributes;
    /**
     * Raised by handleCollision and lowered near the end of each updateEnemy; onCustomAnimEvent
     * reads it to decide whether the player takes damage.
     */
    public boolean tookHit;
    /**
     * Guard that stops _deallocateClass from re-entering itself.
     */
    public boolean deallocating = false;

    /**
     * Set when the player is in range and a forward move succeeds, and cleared when a knife attack
     * starts; while it is true, leaving range does not force the walk back on.
     */
    public boolean attacking;

    /**
     * Order matters: configAttributes must exist before applyConfig reads its fallbacks.
     * applyConfig must fill movementSpeed, hitSpeed, fallSpeedScale and speedScale before
     * resetPatrol and the flicker timer use them. The animation must exist before the collision
     * box, the weapon bone cache and resetPatrol touch it.
     */
    public EnemyKnifeManJetpack(EntityMapInfo eMapInfo, int type) {
        super(71, eMapInfo);
        this.type = type;
        loadConfigs();
        // Allocated before resetPatrol, which writes into it.
        this.knockbackVelocity = new Point();
        applyConfig(eMapInfo.attributes);

        isHuman = true;

        sizeType = 3;
        isShielded = true;

        // type 1 selects the cyborg skeleton; any other value uses the plain small-guy skeleton.
        if (type == 1) {
            BitmapCacher.loadSmallGuyCyborgLand();
            this.animation = new SkeletonAnimation(this, BitmapCacher.smallGuyCyborg);
        } else {
            BitmapCacher.loadSmallGuyLand();
            this.animation = new SkeletonAnimation(this, BitmapCacher.smallGuy);
        }
        this.setJetpackAttachments();

        this.collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayerName("enemyLayer");

        this.cacheWeaponBone();
        // The length comes from dieBlinkTime through speedScale; when this timer reports done in
        // updateEnemy, the enemy is flagged for removal.
        flickerTimer = new Timer(speedScale);
        resetPatrol();

        assignAnimationIds();
        initFromAttributes(configAttributes);

        isHuman = true;
        initStateMachine();
    }

    /**
     * Registers each state under an integer id and names the ids used for spawn, recovery and
     * death. The machine starts in the state stored under dieState, here the patrol state at 126,
     * and enter() runs on it at once.
     */
    private void initStateMachine() {
        stateMap = new DictionaryKeyValue<>();

        stateMap.put(126, new StateJetpackPatrol(this));
        stateMap.put(130, new StateJetpackKnifeAttack(this));

        stateMap.put(132, new StateJetpackDieNormal(this));
        stateMap.put(13, new StateDieShock(this));

        spawnState = 130;
        stateMap.put(128, new StateJetpackHurt(this));
        recoverState = 128;
        deathState = 132;
        dieState = 126;
        currentState = (EnemyState) stateMap.get(dieState);
        currentState.enter();
    }

    /**
     * Reads the CSV only if no earlier instance has loaded it.
     */
    private void loadConfigs() {
        if (configAttributes != null) return;
        String filePath = "Configs/GameObjects/enemies/humanJetpack/smallGuy/EnemyKnifeManJetpack.csv";

        configAttributes = new ConfigrationAttributes(filePath);
    }

    /**
     * Each value comes from the entity's own attributes when the key is present, parsed from its
     * string, and otherwise from the class config; a present but non-numeric string makes the
     * parse throw.
     */
    private void applyConfig(DictionaryKeyValue eAttributes) {
        maxHP = currentHP = eAttributes.containsKey("HP") ? Float.parseFloat((String) eAttributes.get("HP")) : configAttributes.hp;
        damage = eAttributes.containsKey("damage") ? Float.parseFloat((String) eAttributes.get("damage")) : configAttributes.damage;
        movementSpeed = eAttributes.containsKey("speed") ? Float.parseFloat((String) eAttributes.get("speed")) : configAttributes.speed;
        gravity = eAttributes.containsKey("gravity") ? Float.parseFloat((String) eAttributes.get("gravity")) : configAttributes.gravity;
        maxVelocityY = eAttributes.containsKey("maxDownwardVelocity") ? Float.parseFloat((String) eAttributes.get("maxDownwardVelocity")) : configAttributes.maxDownwardVelocity;

        // The dieVelocityX, dieVelocityY and dieBlinkTime keys feed hitSpeed, fallSpeedScale and
        // speedScale, which later become the knockback velocity and the flicker timer length.
        hitSpeed = eAttributes.containsKey("dieVelocityX") ? Float.parseFloat((String) eAttributes.get("dieVelocityX")) : configAttributes.dieVelocityX;
        fallSpeedScale = eAttributes.containsKey("dieVelocityY") ? Float.parseFloat((String) eAttributes.get("dieVelocityY")) : configAttributes.dieVelocityY;
        speedScale = eAttributes.containsKey("dieBlinkTime") ? Float.parseFloat((String) eAttributes.get("dieBlinkTime")) : configAttributes.dieBlinkTime;

        // rangeDistance is a min-max pair split on the hyphen, and each instance draws its own
        // range between the two numbers; for example, 200-300 gives some value from 200 to 300.
        String[] rangeStr = Utility.splitString(eAttributes.containsKey("rangeDistance") ? (String) eAttributes.get("rangeDistance") :  configAttributes.gunBoss_rangeDistance,"-");
        range = PlatformService.randomFloatRange(Float.parseFloat(rangeStr[0]),Float.parseFloat(rangeStr[1]));

        standloop= eAttributes.containsKey("standLoop") ? Integer.parseInt((String) eAttributes.get("standLoop")) : configAttributes.standLoop;
        attackloop= eAttributes.containsKey("attackLoop") ? Integer.parseInt((String) eAttributes.get("attackLoop")) :  configAttributes.attackLoop;
    }

    /**
     * Restarts the walk loop at movementSpeed and reloads knockbackVelocity from hitSpeed and
     * fallSpeedScale. It is called at construction, from updateEnemy, and when an attack or shoot
     * animation completes.
     */
    private void resetPatrol() {
        animation.play(Constants.SMALL_GUY.KNIFE_WALK, false, -1);
        velocity.x = movementSpeed;
        knockbackVelocity.x = hitSpeed;
        knockbackVelocity.y = fallSpeedScale;
    }

    /**
     * Releases the shared config and nulls it so loadConfigs reads the file again on the next
     * construction.
     */
    public static void _deallocateStatic() {
        if (configAttributes != null) configAttributes.release();
        configAttributes = null;

    }

    /**
     * Nulls the shared config without releasing it.
     */
    public static void _initStatic() {
        configAttributes = null;
    }


    @Override
    public void handleCollision(GameObject other) {
        if (other.ID == 100) {
            tookHit = true;
        }
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch ex, Point cameraPoint) {
        EnemyUtils.draw(this, ex, cameraPoint);

        //debug
        if (Debug.topLevelDebug) {
            Bitmap.fillRect(ex, this.position.x + movingDirection * collision.getWidth() +
                            movingDirection * velocity.x - cameraPoint.x, this.position.y - cameraPoint.y
                    , 10, 10, 255, 255, 0, 255);
            Bitmap.drawLine(ex, position.x + movingDirection * (collision.getWidth() * .5f) - cameraPoint.x, position.y + collision.getHeight() / 2 - cameraPoint.y
                    , position.x + movingDirection * (collision.getWidth() * .5f) - cameraPoint.x, position.y + 3 * (collision.getHeight() / 4) - cameraPoint.y, 1, 255, 255, 0, 255);
        }
    }


    @Override
    public void updateEnemy() {
        if (currentHP > 0) {
            // When the player is near and EnemyUtils.tryMoveForward succeeds, a random draw either
            // halts the enemy in the knife stand pose or restarts the walk.
            if (isPlayerInRange()) {
                if (EnemyUtils.tryMoveForward(this)) {
                    if (PlatformService.randomIntRange(0, 2) == 1) {
                        animation.play(Constants.SMALL_GUY.KNIFE_STAND, false, -1);
                        velocity.x = 0;
                    } else {
                        resetPatrol();
                    }
                    attacking = true;
                }
            } else {
                // Out of range, the walk is restored unless the enemy is already walking, is in
                // the attack animation, or is still flagged as attacking.
                int currAnimState = animation.animationId;

                if (currAnimState != Constants.SMALL_GUY.KNIFE_WALK && currAnimState != Constants.SMALL_GUY.KNIFE_ATTACK && !attacking) {
                    resetPatrol();
                }
                // Wall turns are only checked during the walk or LAND_3 animations.
                if (isStanding()) EnemyUtils.turnAroundAtWall(this);
            }
            // This check runs after the movement branch, so a player in shoot range at the same
            // height overrides a stand or walk chosen above in the same frame.
            if (isPlayerInShootRange() && isSameHeight()) {
                attacking = false;
                startKnifeAttack();
            }
        }

        if (flickerTimer.update()) {
            setRemove(true);
        }

        EnemyUtils.updateFallingAndLanding(this);
        // The skeleton is mirrored whenever facingDirection is -1.
        animation.skeleton.skeleton.setFlipX(facingDirection == -1);
        animation.advance();
        // Cleared once the animation has fired this frame's events, so a touch only counts if
        // the next collision pass, which runs after this update, sets it again.
        tookHit = false;
        // Bounds are refreshed last so they follow the pose that was just advanced.
        collision.updateBounds();
    }

    /**
     * Counts the walk loop and LAND_3 as standing, which gates wall turning in updateEnemy.
     */
    public final boolean isStanding() {
        int state = animation.animationId;
        return state == Constants.SMALL_GUY.KNIFE_WALK || state == Constants.SMALL_GUY.LAND_3;
    }



    /**
     * Stops horizontal motion and plays the attack once; onAnimStateComplete returns the enemy to
     * patrol when it ends.
     */
    public final void startKnifeAttack() {
        velocity.x = 0;
        animation.play(Constants.SMALL_GUY.KNIFE_ATTACK, false, 1);
    }

    /**
     * Fills the base class animation slots. Hit, stun and shoot animations come from the small-guy
     * set, knife stand and attacks from the parachute set, and walk, idle and fall from the
     * swimming set. This runs before the state machine is built and its first state entered.
     */
    public void assignAnimationIds() {
        stunAnim = Constants.SMALL_GUY.STUN;
        deathAnim2 = Constants.SMALL_GUY.DEATH_2;
        knockbackAnim = Constants.SMALL_GUY.KNOCKBACK;
        hitAnimA = Constants.SMALL_GUY.HIT_A;
        landAnim3 = Constants.SMALL_GUY.LAND_3;
        hurtAnim = Constants.SMALL_GUY.HURT;

        shootAnimA = Constants.SMALL_GUY.SHOOT_A;
        shootAnimB = Constants.SMALL_GUY.SHOOT_B;
        shootAnimC = Constants.SMALL_GUY.SHOOT_C;

        standAnim = Constants.HUMAN_ON_PARACHUTE.KNIFE_STAND;
        attackAnim1 = Constants.HUMAN_ON_PARACHUTE.KNIFE_ATTACK_1;
        attackAnim2 = Constants.HUMAN_ON_PARACHUTE.KNIFE_ATTACK_2;
        attackAnim3 = Constants.HUMAN_ON_PARACHUTE.KNIFE_ATTACK_3;
        walkAnim2 = Constants.HUMAN_SWIMING.knifeWalk;
        idleAnim = Constants.HUMAN_SWIMING.knifeIdle;
        fallAnim = Constants.HUMAN_SWIMING.knifeFall;
    }

    @Override
    public void onCustomAnimEvent(int id, float trackTime, String event) {
        // the knife only hurts the player if they touched this frame
        if (tookHit){
            ViewGameplay.player.takeDamage(this);
        }
    }

    @Override
    public void onAnimStateComplete(int state) {
        if (state == Constants.SMALL_GUY.KNIFE_ATTACK || isInShootAnim()) {
            resetPatrol();
        }

        if (currentHP <= 0) {
            restartDeathTimer();
        }
    }

    @Override
    public void _deallocateClass() {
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
