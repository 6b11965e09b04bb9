/*
 * Builds and drives a land enemy that walks in, patrols and fires machine-gun bullets from a Spine
 * skeleton. Construction is order-dependent: the class-wide CSV config is loaded once, art and the
 * machine-gun bullet pool are prepared, and the entity's map attributes override the config before
 * the speeds and timings feed the animation, knockback and flicker setup. The state map is built
 * last, and its patrol state is entered at once. Every frame the current state acts first, then
 * the skeleton is flipped and advanced and the collision box refit. Collisions and Spine events go
 * to that state, which leads to onAttackEvent shooting along currentAngle from the shoot bone.
 */
package com.taltavik.newgameproject.enemies.human;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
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

public class EnemyHeavyGunRunFatGuy extends Enemy {

    /**
     * Releases the class-wide config and sets it to null, so a later loadConfig reads the CSV
     * again.
     */
    public static void _deallocateStatic() {
        if (config != null)
            config.release();
        config = null;

    }

    /**
     * One config for all instances; loadConfig creates it only while it is null.
     */
    public static ConfigrationAttributes config;
    /**
     * Drops the reference without release, unlike _deallocateStatic.
     */
    public static void _initStatic() {
        config = null;
    }
    /**
     * Re-entry guard for _deallocateClass; set only while the superclass teardown is running.
     */
    public boolean deallocating = false;

    public EnemyHeavyGunRunFatGuy(EntityMapInfo entityMapInfo,int type) {
        super(26, entityMapInfo);

        this.type = type;

        // Has to come before applyConfig, whose fallback values read fields of config.
        loadConfig();
        // Loads the normal land art before the type is checked; initAnimation loads art again for
        // the chosen type.
        BitmapCacher.loadFatGuyLand();
        // Prepares the machine-gun bullet pool during construction, ahead of the first
        // onAttackEvent.
        Bullet.initMachineGunBulletPool();
        // Must exist before initAnimation writes the knockback x and y into it.
        this.knockbackVelocity = new Point();
        // Runs before initAnimation, which reads movementSpeed, hitSpeed, fallSpeedScale and
        // speedScale from here.
        applyConfig(entityMapInfo.attributes);

        initAnimation();

        assignConstants();
        initFromAttributes(config);
        // States are built last, so the first state's enter runs after the skeleton, bones and
        // tuning values are ready.
        initStates();
    }

    private void initStates() {

        // state ids: 7 patrol, 8 attack, 9 hurt, 11 to 15 the death variants
        dieState = 7;
        spawnState = 8;
        recoverState = 9;
        deathState = 11;

        stateMap = new DictionaryKeyValue<>();
        stateMap.put(dieState, new StatePatrol(this));
        stateMap.put(spawnState, new StateAttack(this));
        stateMap.put(recoverState, new StateHurt(this));
        // Death variants are keyed 11 to 15 directly; deathState names 11, the normal death.
        stateMap.put(11, new StateDieNormal(this));
        stateMap.put(12, new StateDieFire(this));
        stateMap.put(14, new StateDieKnockBack(this));
        stateMap.put(13, new StateDieShock(this));
        stateMap.put(15, new StateDieSlow(this));

        // The patrol state, stored under the dieState id, is the starting state and is entered
        // once here.
        currentState = (EnemyState) stateMap.get(dieState);
        currentState.enter();


    }

    /**
     * Only the first call reads the CSV; later ones return at once.
     */
    public static void loadConfig() {
        if (config != null) return;
        config = new ConfigrationAttributes("Configs/GameObjects/enemies/human/fatGuy/EnemyHeavyGunRunFatGuy.csv");
    }

    /**
     * Map attributes win when their key is present and config values fill the rest; present values
     * must be numeric Strings, or the cast or parse throws.
     */
    private void applyConfig(DictionaryKeyValue entityInfo) {
        maxHP = entityInfo.containsKey("HP") ? Float.parseFloat((String) entityInfo.get("HP")) : config.hp;
        currentHP = maxHP;
        damage = entityInfo.containsKey("damage") ? Float.parseFloat((String) entityInfo.get("damage")) : config.damage;

        movementSpeed = entityInfo.containsKey("speed") ? Float.parseFloat((String) entityInfo.get("speed")) : config.speed;
        gravity = entityInfo.containsKey("gravity") ? Float.parseFloat((String) entityInfo.get("gravity")) : config.gravity;
        maxVelocityY = entityInfo.containsKey("maxDownwardVelocity") ? Float.parseFloat((String) entityInfo.get("maxDownwardVelocity")) : config.maxDownwardVelocity;

        // Die velocities go into hitSpeed and fallSpeedScale and the blink time into speedScale,
        // which initAnimation turns into knockbackVelocity and flickerTimer.
        hitSpeed = entityInfo.containsKey("dieVelocityX") ? Float.parseFloat((String) entityInfo.get("dieVelocityX")) : config.dieVelocityX;
        fallSpeedScale = entityInfo.containsKey("dieVelocityY") ? Float.parseFloat((String) entityInfo.get("dieVelocityY")) : config.dieVelocityY;
        speedScale = entityInfo.containsKey("dieBlinkTime") ? Float.parseFloat((String) entityInfo.get("dieBlinkTime")) : config.dieBlinkTime;

        // rangeDistance is split on '-' into min and max, so '200-400' gives a range chosen at
        // random between 200 and 400, once per enemy; negative bounds cannot be written this way.
        String string_range = entityInfo.containsKey("rangeDistance") ? (String) entityInfo.get("rangeDistance") : config.gunBoss_rangeDistance;
        String[] stringArray = Utility.splitString(string_range, "-");
        range = PlatformService.randomFloatRange(Float.parseFloat(stringArray[0]), Float.parseFloat(stringArray[1]));

        standloop = entityInfo.containsKey("standLoop") ? Integer.parseInt((String) entityInfo.get("standLoop")) : config.standLoop;
        attackloop = entityInfo.containsKey("attackLoop") ? Integer.parseInt((String) entityInfo.get("attackLoop")) : config.attackLoop;

        // Parsed as integers, so a map value like '1.5' throws NumberFormatException.
        jumpSpeedX = entityInfo.containsKey("jumpSpeed") ? Integer.parseInt((String) entityInfo.get("jumpSpeed")) : config.jumpSpeed;
        jumpSpeedY = entityInfo.containsKey("jumpHeight") ? Integer.parseInt((String) entityInfo.get("jumpHeight")) : config.jumpHeight;
    }

    private void initRotatorBone() {
        aimBone = animation.skeleton.skeleton.findBone("rotator");
        // The starting aim is the rotator bone's world rotation, negated and normalized;
        // onAttackEvent fires along currentAngle.
        currentAngle = Utility.normalizeAngle(-aimBone.getWorldRotationX());
    }

    private void initAnimation() {

        // A type of 1 picks the cyborg skeleton and any other value the normal one.
        if (this.type == 1) {
            BitmapCacher.loadFatGuyCyborgLand();
            animation = new SkeletonAnimation(this, BitmapCacher.fatGuyCyborg);
        } else {
            BitmapCacher.loadFatGuyLand();
            animation = new SkeletonAnimation(this, BitmapCacher.fatGuy);
        }

        // Starts the WALK_2 animation and sets horizontal velocity to movementSpeed, so the enemy
        // enters moving.
        playSpawnAnimation();
        knockbackVelocity.x = hitSpeed;
        knockbackVelocity.y = fallSpeedScale;

        flickerTimer = new Timer(speedScale);
        isHuman = true;

        // The box is built from the skeleton, so it must follow the animation's creation;
        // updateEnemy refreshes it each frame.
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayerName("enemyLayer");
        // Bone lookups need the skeleton to exist first.
        cacheWeaponBone();
        initShootBone();
        initRotatorBone();
    }

    private void playSpawnAnimation() {
        animation.play(Constants.FAT_GUY.WALK_2, false, -1);
        velocity.x = movementSpeed;
    }

    private void initShootBone() {
        headBone = animation.skeleton.skeleton.findBone("shoot");
    }

    @Override
    public void handleCollision(GameObject b) {
        currentState.onCollide(b);
    }

    @Override
    public void onAttackEvent() {
        // Shots start at the shoot bone's world position.
        float x1 = headBone.getWorldX();
        float y1 = headBone.getWorldY();
        float angle = Utility.normalizeAngle(this.enemy.currentAngle);
        // Direction is a unit vector with y negated: an angle of 180 gives (-1, 0) and rotation 0;
        // an angle of 270 gives (0, 1) and rotation 90.
        float bulletVelX = Utility.cosDeg(angle);
        float bulletVelY = -Utility.sinDeg(angle);

        // The shared bulletData is overwritten by set each shot; owner, bullet state, impact
        // effect and sourceType are assigned after it, before create is called.
        bulletData.set(x1, y1, bulletVelX, bulletVelY, this.getScaleX(), getScaleY(), angle - 180f, damage, false, drawOrder + 1);
        bulletData.owner = this;
        bulletData.bulletState = Constants.BulletState.HUMAN_MACHINE_GUN;
        bulletData.impactVFX = AdditiveVFX.HUMAN_MG_IMPACT_6;
        bulletData.sourceType = 2;
        MachineGunBullet.create(bulletData);
    }


    @Override
    public void drawEnemy(PolygonSpriteBatch ALMARenderer, Point cameraOffset) {
        EnemyUtils.draw(this, ALMARenderer, cameraOffset);

    }

    @Override
    public void updateEnemy() {
        // The state acts first so the flip below uses its new facing before the skeleton advances.
        currentState.update();
        animation.skeleton.skeleton.setFlipX(facingDirection == -1);
        animation.advance();

        // Refit after advance so the box matches this frame's pose.
        collision.updateBounds();

    }

    public void assignConstants() {

        // The stand and three attack names come from the HUMAN_ON_PARACHUTE set and all others
        // from FAT_GUY; the states choose animations through these fields.
        stunAnim = Constants.FAT_GUY.STUN;
        deathAnim2 = Constants.FAT_GUY.DEATH_2;
        knockbackAnim = Constants.FAT_GUY.KNOCKBACK;
        hitAnimA = Constants.FAT_GUY.HIT_A;
        landAnim3 = Constants.FAT_GUY.LAND_3;
        hurtAnim = Constants.FAT_GUY.HURT;
        shootAnimA = Constants.FAT_GUY.SHOOT_A;
        shootAnimB = Constants.FAT_GUY.SHOOT_B;
        shootAnimC = Constants.FAT_GUY.SHOOT_C;
        standAnim = Constants.HUMAN_ON_PARACHUTE.STAND;
        attackAnim1 = Constants.HUMAN_ON_PARACHUTE.ATTACK_1;
        attackAnim2 = Constants.HUMAN_ON_PARACHUTE.ATTACK_2;
        attackAnim3 = Constants.HUMAN_ON_PARACHUTE.ATTACK_3;

        walkAnim2 = Constants.FAT_GUY.WALK_2;
        fallAnim = Constants.FAT_GUY.FALL;
        spawnAnim = Constants.FAT_GUY.SPAWN;
        landAnim = Constants.FAT_GUY.LAND;
        idleAnim = Constants.FAT_GUY.IDLE;
    }


    @Override
    public void onCustomAnimEvent(int trackIndex, float trackTimeHolder, String eventName) {
        // Spine events and completions are handed to the current state, so attack timing is
        // decided there.
        currentState.onAnimationEvent(trackIndex, trackTimeHolder, eventName);

    }

    @Override
    public void onAnimStateComplete(int currentTrackIndex) {
        currentState.onAnimationComplete(currentTrackIndex);
    }

    @Override
    public void _deallocateClass() {
        // Returns at once if the superclass teardown calls back in; the flag is reset afterwards
        // so a later call runs again.
        if (deallocating) {
            return;
        }
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void resetGameObject() {
        super.resetGameObject();
    }

}
