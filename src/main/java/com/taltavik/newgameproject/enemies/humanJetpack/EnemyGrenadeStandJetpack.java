/*
 * Builds a small human enemy on a jetpack that hovers in place and throws grenades at the player.
 * It differs from the running grenade variant in two ways: it starts in and returns to the idle
 * state, and it shows the shoot-range result in debug drawing. Construction loads the shared CSV
 * config, applies per-map overrides, creates the skeleton, collision box and animation IDs, and
 * registers the states in that order. Each update runs the current state, then the animation, then
 * the collision bounds, and callbacks are sent to the current state. A grenade spawns at the
 * "shoot" bone whenever onAttackEvent is called.
 */
package com.taltavik.newgameproject.enemies.humanJetpack;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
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
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.enemybullets.GrenadeBullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonJetpack.StateJetpackDieNormal;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonJetpack.StateJetpackHurt;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonJetpack.StateJetpackIdle;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonJetpack.StateJetpackThrowGrenade;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieShock;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class EnemyGrenadeStandJetpack extends Enemy {
    /**
     * One config object shared by every instance; it stays null until loadConfig runs and after
     * _deallocateStatic or _initStatic.
     */
    public static ConfigrationAttributes configAttributes;
    /**
     * True only while _deallocateClass is running; it blocks nested calls.
     */
    public boolean isDeallocating = false;
    /**
     * Bone named "shoot"; grenades spawn at its world position, and it becomes null after
     * deallocation.
     */
    public Bone throwBone;

    public EnemyGrenadeStandJetpack(EntityMapInfo entityMapInfo, int subType) {
        super(69, entityMapInfo);

        type = subType;
        // Must come before applyConfig, which reads configAttributes for every attribute the map
        // does not supply.
        loadConfig();
        // Loads the regular small-guy data whatever the subtype; initAnimation then loads the
        // variant it actually uses.
        BitmapCacher.loadSmallGuyLand();
        // Must exist before initAnimation sets its x and y.
        knockbackVelocity = new Point();
        // Must run before initAnimation, which copies speed, die velocities and blink time from
        // the fields set here.
        applyConfig(entityMapInfo.attributes);

        isHuman = true;
        sizeType = 3;
        isShielded = true;
        initAnimation();
        initConstants();
        initFromAttributes(configAttributes);
        // Runs after the animation and its IDs are set, so the idle state's enter() sees them.
        initStates();

        // Readies the grenade pool at the end of construction, before any throw can reach
        // GrenadeBullet.spawn.
        Bullet.initGrenadeBulletPool();
    }

    private void initStates() {
        // State IDs: 129 idle, 131 grenade throw, 132 jetpack death, 13 shock death, 128 hurt.
        stateMap = new DictionaryKeyValue();
        stateMap.put(129, new StateJetpackIdle(this));
        stateMap.put(131, new StateJetpackThrowGrenade(this));
        stateMap.put(132, new StateJetpackDieNormal(this));
        stateMap.put(13, new StateDieShock(this));
        // spawnState points to the throw state, while the enemy actually starts idle (129).
        spawnState = 131;
        stateMap.put(128, new StateJetpackHurt(this));
        recoverState = 128;
        // dieState uses the idle key 129, and deathState the jetpack death key 132.
        dieState = 129;
        deathState = 132;
        currentState = (EnemyState) stateMap.get(129);
        // Setting currentState does not trigger its entry logic, so enter() is called here.
        currentState.enter();
    }

    public static void loadConfig() {
        // The CSV is parsed only once; later instances reuse it until the static reset.
        if (configAttributes != null) return;
        configAttributes = new ConfigrationAttributes("Configs/GameObjects/enemies/humanJetpack/smallGuy/EnemyGrenadeStandJetpack.csv");
    }

    private void applyConfig(DictionaryKeyValue allDetails) {
        // Each field takes the map attribute string when present, parsed as a float, and otherwise
        // the CSV default. Bad numeric text throws NumberFormatException.
        currentHP = allDetails.containsKey("HP") ? Float.parseFloat((String) allDetails.get("HP")) : configAttributes.hp;
        // maxHP copies the starting HP, so the enemy begins at full health.
        maxHP = currentHP;
        damage = allDetails.containsKey("damage") ? Float.parseFloat((String) allDetails.get("damage")) : configAttributes.damage;
        movementSpeed = allDetails.containsKey("speed") ? Float.parseFloat((String) allDetails.get("speed")) : configAttributes.speed;

        gravity = allDetails.containsKey("gravity") ? Float.parseFloat((String) allDetails.get("gravity")) : configAttributes.gravity;
        maxVelocityY = allDetails.containsKey("maxDownwardVelocity") ? Float.parseFloat((String) allDetails.get("maxDownwardVelocity")) : configAttributes.maxDownwardVelocity;
        // dieVelocityX and dieVelocityY land in hitSpeed and fallSpeedScale, which initAnimation
        // copies into knockbackVelocity.
        hitSpeed = allDetails.containsKey("dieVelocityX") ? Float.parseFloat((String) allDetails.get("dieVelocityX")) : configAttributes.dieVelocityX;
        fallSpeedScale = allDetails.containsKey("dieVelocityY") ? Float.parseFloat((String) allDetails.get("dieVelocityY")) : configAttributes.dieVelocityY;
        // dieBlinkTime is kept in speedScale and becomes the flickerTimer duration.
        speedScale = allDetails.containsKey("dieBlinkTime") ? Float.parseFloat((String) allDetails.get("dieBlinkTime")) : configAttributes.dieBlinkTime;
        // The value holds two numbers joined by "-". For example, "200-400" gives a range drawn at
        // random between 200 and 400, chosen separately for each instance.
        String rangeDistance = allDetails.containsKey("rangeDistance") ? ((String) allDetails.get("rangeDistance")) : configAttributes.gunBoss_rangeDistance;
        String[] rangeDistanceValues = Utility.splitString(rangeDistance, "-");
        range = PlatformService.randomFloatRange(Float.parseFloat(rangeDistanceValues[0]), Float.parseFloat(rangeDistanceValues[1]));

        // Integer fields: a decimal such as "1.5" throws NumberFormatException.
        standloop = allDetails.containsKey("standLoop") ? Integer.parseInt((String) allDetails.get("standLoop")) : configAttributes.standLoop;
        attackloop = allDetails.containsKey("attackLoop") ? Integer.parseInt((String) allDetails.get("attackLoop")) : configAttributes.attackLoop;

        // Grenade gravity and speed are stored on the reusable bulletData ahead of onAttackEvent.
        bulletData.gravity = allDetails.containsKey("grenadeGravity") ? Float.parseFloat((String) allDetails.get("grenadeGravity")) : configAttributes.grenadeGravity;
        bulletData.speed = allDetails.containsKey("grenadeSpeed") ? Float.parseFloat((String) allDetails.get("grenadeSpeed")) : configAttributes.grenadeSpeed;

        String pathType = allDetails.containsKey("grenadePathType") ? (String) allDetails.get("grenadePathType") : configAttributes.grenadePathType;
        // Only the exact, case-sensitive text "low" selects the direct path; anything else gives
        // the arc.
        if (pathType.equals("low"))
            bulletData.angleMode = GrenadeBullet.angleModeDirect;
        else
            bulletData.angleMode = GrenadeBullet.angleModeArc;
    }



    private void initAnimation() {
        // Subtype 1 loads and uses the cyborg skeleton; any other value uses the regular small
        // guy.
        if (type == 1) {
            BitmapCacher.loadSmallGuyCyborgLand();
            animation = new SkeletonAnimation(this, BitmapCacher.smallGuyCyborg);
        } else {
            BitmapCacher.loadSmallGuyLand();
            animation = new SkeletonAnimation(this, BitmapCacher.smallGuy);
        }


        setJetpackAttachments();
        // Horizontal velocity starts at the configured speed.
        velocity.x = movementSpeed;
        knockbackVelocity.x = hitSpeed;
        knockbackVelocity.y = fallSpeedScale;

        flickerTimer = new Timer(speedScale);
        // The AABB follows the skeleton and is refreshed each frame in updateEnemy.
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayerName("enemyLayer");


        cacheWeaponBone();
        findShootBone();
    }


    private void findShootBone() {
        // Spine's findBone returns null if the skeleton has no "shoot" bone.
        throwBone = animation.skeleton.skeleton.findBone("shoot");

    }

    /**
     * Releases the shared config and clears it; the next constructor reloads it through
     * loadConfig.
     */
    public static void _deallocateStatic() {
        if (configAttributes != null) {
            configAttributes.release();
        }
        configAttributes = null;
    }

    /**
     * Only clears the reference; unlike _deallocateStatic, it does not call release().
     */
    public static void _initStatic() {
        configAttributes = null;
    }

    @Override
    public void handleCollision(GameObject other) {
        // The current state handles all collision reactions.
        currentState.onCollide(other);
    }

    @Override
    public void onAttackEvent() {
        // Spawns at the throw bone's world position with zero direction and rotation, on the layer
        // one above the enemy's drawOrder.
        bulletData.set(throwBone.getWorldX(),throwBone.getWorldY(), 0, 0, getScaleX(), getScaleY(), (0), damage, false,
            drawOrder + 1);
        bulletData.owner = this;
        // grenade is aimed at the current player position
        bulletData.targetX = ViewGameplay.player.position.x;
        bulletData.targetY = ViewGameplay.player.position.y;
        GrenadeBullet.spawn(bulletData);
    }



    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        EnemyUtils.draw(this, polygonSpriteBatch,point);
    }

    @Override
    public void updateEnemy() {
        // Order: state logic, then animation, then bounds, so the collision box matches the pose
        // after advancing.
        currentState.update();
        animation.advance();
        collision.updateBounds();
    }

    //Configs Start
    public void initConstants() {
        // Reactions use small-guy animation IDs. Stand, idle and walk map to the parachute stand
        // animation, and attack, fall, spawn and land all map to the parachute fall animation.
        stunAnim = Constants.SMALL_GUY.stunAnim;
        deathAnim2 = Constants.SMALL_GUY.deathAnim2;
        knockbackAnim = Constants.SMALL_GUY.knockbackAnim;
        hitAnimA = Constants.SMALL_GUY.hitAnimA;
        landAnim3 = Constants.SMALL_GUY.landAnim3;
        hurtAnim = Constants.SMALL_GUY.hurtAnim;
        this.shootAnimA = Constants.SMALL_GUY.shootAnimA;
        this.shootAnimB = Constants.SMALL_GUY.shootAnimB;
        this.shootAnimC = Constants.SMALL_GUY.shootAnimC;

        this.standAnim = Constants.HUMAN_ON_PARACHUTE.standAnim;
        attackAnim1 = Constants.HUMAN_ON_PARACHUTE.fallAnim;
        attackAnim2 = Constants.HUMAN_ON_PARACHUTE.fallAnim;
        attackAnim3 = Constants.HUMAN_ON_PARACHUTE.fallAnim;
        walkAnim2 = Constants.HUMAN_ON_PARACHUTE.standAnim;
        idleAnim = Constants.HUMAN_ON_PARACHUTE.standAnim;
        fallAnim = Constants.HUMAN_ON_PARACHUTE.fallAnim;
        spawnAnim = Constants.HUMAN_ON_PARACHUTE.fallAnim;
        landAnim = Constants.HUMAN_ON_PARACHUTE.fallAnim;

    }

    @Override
    public void onCustomAnimEvent(int ind, float time, String value) {
        currentState.onAnimationEvent(ind,time,value);
    }

    @Override
    public void onAnimStateComplete(int animID) {
        currentState.onAnimationComplete(animID);
    }

    @Override
    public void _deallocateClass() {
        // A call made while deallocation is already under way returns without doing anything.
        if (isDeallocating) {
            return;
        }
        isDeallocating = true;
        // Clears the bone reference before the base class deallocates the rest.
        throwBone =null;
        super._deallocateClass();
        // Resets the guard so a reused object can be deallocated again.
        isDeallocating = false;
    }

    @Override
    public void paintDebug(PolygonSpriteBatch ex, Point cameraPoint)
    {
        // Draws "true" or "false" from isPlayerInShootRange(), which shows whether the player is
        // within shooting range.
        Bitmap.drawStringBetween(ex, "" + isPlayerInShootRange(), position, cameraPoint);
    }

    @Override
    public void resetGameObject() {
        super.resetGameObject();
    }
}
