/*
 * Builds a grenade-throwing ground enemy that begins in the stand animation and in StateStand. It
 * follows the same setup order as its running counterpart. The static CSV config is loaded first,
 * then map attributes override its defaults, then the skeleton, collision box and grenade bone are
 * built, and then the numbered state table is filled and the dieState entry is entered. Each
 * frame, updateEnemy and all collision and animation callbacks go to currentState. A state's
 * attack event leads to onAttackEvent, which spawns a grenade from the bone toward the player.
 * paintDebug shows whether the player is in shoot range.
 */
package com.taltavik.newgameproject.enemies.human;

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
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.enemybullets.GrenadeBullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieFire;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieKnockBack;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieNormal;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieShock;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieSlow;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateHurt;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateStand;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateThrowGrenade;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class EnemyGrenadeStand extends Enemy {

    /**
     * One config shared by all instances. readAttributes uses it for every missing key, and the
     * constructor passes it to initFromAttributes.
     */
    public static ConfigrationAttributes configAttributes;
    /**
     * Bone "bone3", where grenades start. It must be resolved by initBone before any attack event.
     */
    public Bone grenadeBone;
    /**
     * Re-entry guard for _deallocateClass.
     */
    public boolean isDeallocating = false;


    public EnemyGrenadeStand(EntityMapInfo entityMapInfo, int type) {
        super(11, entityMapInfo);
        this.type = type;
        // Must run before readAttributes, whose fallbacks read configAttributes.
        loadConfig();
        knockbackVelocity = new Point();
        // Must run before initAnimationAndCollision, which turns the parsed speeds and blink time
        // into velocity, knockbackVelocity and the flicker timer.
        readAttributes(entityMapInfo.attributes);
        isHuman = true;
        sizeType = 3;
        initAnimationAndCollision();
        loadConstants();
        initFromAttributes(configAttributes);
        initStates();
        // Starts in the state stored under dieState, which is StateStand here.
        currentState = (EnemyState) stateMap.get(dieState);
        currentState.enter();
        // Called after the states are built; no step above this line throws a grenade.
        Bullet.initGrenadeBulletPool();
    }

    private void initStates() {

        // Lookup keys for stateMap. deathState is 11, which is also the key of StateDieNormal.
        this.dieState = 10;
        this.spawnState = 16;
        this.recoverState = 9;
        deathState = 11;
        stateMap = new DictionaryKeyValue<>();
        stateMap.put(dieState, new StateStand(this));
        stateMap.put(spawnState, new StateThrowGrenade(this));
        stateMap.put(recoverState, new StateHurt(this));
        stateMap.put(12, new StateDieFire(this));
        stateMap.put(13, new StateDieShock(this));
        stateMap.put(14, new StateDieKnockBack(this));
        stateMap.put(11, new StateDieNormal(this));
        stateMap.put(15, new StateDieSlow(this));

    }


    public static void loadConfig() {
        // Returns early once loaded, so the CSV is parsed only once until _deallocateStatic clears
        // it.
        if (configAttributes != null) {
            return;
        }
        configAttributes = new ConfigrationAttributes("Configs/GameObjects/enemies/human/smallGuy/EnemyGrenadeStand.csv");
    }

    private void readAttributes(DictionaryKeyValue attributes) {
        // Per-entity string attributes win over config values. A non-numeric string throws
        // NumberFormatException.
        float hp = attributes.containsKey("HP") ? Float.parseFloat((String) attributes.get("HP")) : configAttributes.hp;
        maxHP = hp;
        currentHP = hp;
        damage = attributes.containsKey("damage") ? Float.parseFloat((String) attributes.get("damage")) : configAttributes.damage;
        movementSpeed = attributes.containsKey("speed") ? Float.parseFloat((String) attributes.get("speed")) : configAttributes.speed;
        gravity = attributes.containsKey("gravity") ? Float.parseFloat((String) attributes.get("gravity")) : configAttributes.gravity;
        maxVelocityY = attributes.containsKey("maxDownwardVelocity") ? Float.parseFloat((String) attributes.get("maxDownwardVelocity")) : configAttributes.maxDownwardVelocity;
        hitSpeed = attributes.containsKey("dieVelocityX") ? Float.parseFloat((String) attributes.get("dieVelocityX")) : configAttributes.dieVelocityX;
        fallSpeedScale = attributes.containsKey("dieVelocityY") ? Float.parseFloat((String) attributes.get("dieVelocityY")) : configAttributes.dieVelocityY;
        speedScale = attributes.containsKey("dieBlinkTime") ? Float.parseFloat((String) attributes.get("dieBlinkTime")) : configAttributes.dieBlinkTime;
        // Expects "min-max". For "2-6", range is a random float from 2 to 6, chosen once per
        // instance.
        String s[] = Utility.splitString(attributes.containsKey("rangeDistance") ? (String) attributes.get("rangeDistance") : configAttributes.gunBoss_rangeDistance, "-");
        range = PlatformService.randomFloatRange(Float.parseFloat(s[0]), Float.parseFloat(s[1]));
        // Integer fields, so map values like "2.0" would fail Integer.parseInt.
        standloop = attributes.containsKey("standLoop") ? Integer.parseInt((String) attributes.get("standLoop")) : configAttributes.standLoop;
        attackloop = attributes.containsKey("attackLoop") ? Integer.parseInt((String) attributes.get("attackLoop")) : configAttributes.attackLoop;
        jumpSpeedX = attributes.containsKey("jumpSpeed") ? Integer.parseInt((String) attributes.get("jumpSpeed")) : configAttributes.jumpSpeed;
        jumpSpeedY = attributes.containsKey("jumpHeight") ? Integer.parseInt((String) attributes.get("jumpHeight")) : configAttributes.jumpHeight;
        // This enemy's BulletData is reused by onAttackEvent for every grenade.
        final BulletData bulletData = this.bulletData;
        bulletData.gravity = attributes.containsKey("grenadeGravity") ? Float.parseFloat((String) attributes.get("grenadeGravity")) : configAttributes.grenadeGravity;
        bulletData.speed = attributes.containsKey("grenadeSpeed") ? Float.parseFloat((String) attributes.get("grenadeSpeed")) : configAttributes.grenadeSpeed;
        String grenadePathType = attributes.containsKey("grenadePathType") ? (String) attributes.get("grenadePathType") : configAttributes.grenadePathType;
        // Exactly "low" gives the direct path; every other string gives the arc.
        if (grenadePathType.equals("low")) {
            bulletData.angleMode = GrenadeBullet.angleModeDirect;
        } else {
            bulletData.angleMode = GrenadeBullet.angleModeArc;
        }

    }

    private void initAnimationAndCollision() {
        // type 1 uses the cyborg skin
        if (type == 1) {
            BitmapCacher.loadSmallGuyCyborgLand();
            animation = new SkeletonAnimation(this, BitmapCacher.smallGuyCyborg);
        } else {
            BitmapCacher.loadSmallGuyLand();
            animation = new SkeletonAnimation(this, BitmapCacher.smallGuy);
        }
        // Plays STAND instead of RUN, though velocity.x still receives movementSpeed below.
        animation.play(Constants.SMALL_GUY.STAND, false, -1);
        velocity.x = movementSpeed;
        this.knockbackVelocity.x = hitSpeed;
        this.knockbackVelocity.y = fallSpeedScale;

        // Built from speedScale, which holds the dieBlinkTime value.
        flickerTimer = new Timer(speedScale);

        // Fitted to the skeleton and updated each frame in updateEnemy after posing.
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayerName("enemyLayer");
        cacheWeaponBone();
        initBone();
    }

    private void initBone() {
        // Spine's findBone yields null if "bone3" is missing. Unlike EnemyGrenadeRun, aimBone is
        // not set here.
        grenadeBone = animation.skeleton.skeleton.findBone("bone3");
    }

    public static void _deallocateStatic() {
        // deallocate config
        if (configAttributes != null) configAttributes.release();
        configAttributes = null;
    }

    public static void _initStatic() {
        // Resets the reference so loadConfig reads the CSV on its next call.
        configAttributes = null;
    }

    @Override
    public void resetAim() {
    }

    @Override
    public void handleCollision(GameObject otherObject) {
        // Forwarded to the active state, as are the animation callbacks below.
        currentState.onCollide(otherObject);
    }


    @Override
    public void onAttackEvent() {
        // Takes the bone's world position from the current pose and draws the grenade one step
        // above this enemy's draw order.
        bulletData.set(grenadeBone.getWorldX(), grenadeBone.getWorldY(), 0f, 0f, getScaleX(), getScaleY(), 0f, damage, false, drawOrder + 1);
        bulletData.owner = this;
        // Targets the player's position at the moment of the throw.
        bulletData.targetX = ViewGameplay.player.position.x;
        bulletData.targetY = ViewGameplay.player.position.y;
        GrenadeBullet.spawn(bulletData);
    }


    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        EnemyUtils.draw(this, polygonSpriteBatch, point);
    }

    @Override
    public void updateEnemy() {
        // The state runs first and may change facing or animation. The flip, pose update and
        // bounds refresh follow in that order, so collision matches the drawn pose.
        currentState.update();
        animation.skeleton.skeleton.setFlipX(facingDirection == -1);
        animation.update();
        collision.updateBounds();
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        // Draws "true" or "false" for isPlayerInShootRange at the enemy's position.
        Bitmap.drawStringBetween(polygonSpriteBatch, "" + isPlayerInShootRange(), position, point);
    }

    public void loadConstants() {
        // Maps the inherited animation slots to small-guy animations. standAnim and the attack
        // slots use parachute animations, and the chained assignments share one value across
        // slots.
        stunAnim = Constants.SMALL_GUY.DIE;
        hurtAnim = Constants.SMALL_GUY.HURT;
        hitAnimA = Constants.SMALL_GUY.DIE_SHOCK;
        knockbackAnim = Constants.SMALL_GUY.DIE_FIRE;
        deathAnim2 = Constants.SMALL_GUY.DIE_KNOCKBACK;
        landAnim3 = Constants.SMALL_GUY.DIE_SLOW;
        spawnAnim = Constants.SMALL_GUY.THROW_START;
        fallAnim = Constants.SMALL_GUY.THROW;
        landAnim = Constants.SMALL_GUY.THROW_END;

        standAnim = Constants.HUMAN_ON_PARACHUTE.PARACHUTE_IDLE;
        attackAnim1 = attackAnim2 = attackAnim3 = Constants.HUMAN_ON_PARACHUTE.FALL;

        walkAnim2 = Constants.SMALL_GUY.RUN;

        defaultAnim = jumpFallAnim = jumpAnim = Constants.SMALL_GUY.JUMP;

        idleAnim = Constants.SMALL_GUY.STAND;
    }

    @Override
    public void onCustomAnimEvent(int i, float v, String s) {
        currentState.onAnimationEvent(i, v, s);
    }

    @Override
    public void onAnimStateComplete(int i) {
        currentState.onAnimationComplete(i);
    }

    @Override
    public void _deallocateClass() {
        // Returns at once if teardown is already under way, so a nested call during
        // super._deallocateClass does nothing.
        if (isDeallocating) return;
        isDeallocating = true;


        grenadeBone = null;

        super._deallocateClass();
        // Reset so that a later deallocation runs again.
        isDeallocating = false;
    }

    @Override
    public void resetGameObject() {
        super.resetGameObject();
    }
}
