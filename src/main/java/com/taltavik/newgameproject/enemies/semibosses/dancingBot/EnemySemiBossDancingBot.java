/*
 * Runs a semi-boss on a Spine skeleton as a state machine. The constructor loads art, sounds and
 * config, builds one state object per integer id and starts in state 0. Each frame, updateEnemy
 * reads the bullet origin from a bone and then hands control to the current state. Collisions,
 * animation events and animation completions go to that same state, and changeState is the only
 * way to switch states. Tuning values come first from the map entity's attributes, then from the
 * shared CSV config. At half health the boss changes its attack pool, bones and animation ids for
 * a second phase, and in a boss scene a cinematic must run before the fight starts.
 */
package com.taltavik.newgameproject.enemies.semibosses.dancingBot;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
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
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.playerbullets.HammerBullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.screens.ScreenBossFight;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;

public class EnemySemiBossDancingBot extends Enemy {

    /**
     * Loaded once and shared by every instance. loadConfig skips the CSV read while this is
     * non-null, and _deallocateStatic clears it so the next instance reads the file again.
     */
    public static ConfigrationAttributes configAttributes;

    /**
     * The animation ids are static, so enterSecondPhase changes them for every instance, not only
     * the one that reached half health.
     */
    public static int standAnimId;
    public static int walkAnimId;
    public static int jumpAnimId;
    public static int spareAnimId;
    public static int landAnimId;
    public static int shootPart1AnimId;
    public static int shootPart2AnimId;
    public static int shootPart3AnimId;
    public static int flyPart1AnimId;
    public static int flyPart2AnimId;
    public static int flyPart3AnimId;
    public static int openAnimId;
    public static int walkToStandAnimId;
    public static int standToWalkAnimId;
    public static int rollAnimId;
    public static int destroyedAnimId;
    public static int inAirDestroyedAnimId;
    public static int jumpInAirLeftAnimId;
    public static int jumpInAirRightAnimId;
    /**
     * Looked up once in the constructor; enterSecondPhase does not change it, unlike primaryBone
     * and positionBone.
     */
    public final Bone hammerBone;
    /**
     * Holds the downward velocity cap as it stood right after loadAttributes, before any state
     * changes maxVelocityY.
     */
    public final float initialMaxVelocityY;


    /**
     * These starting values are overwritten in loadAttributes from the map attributes or the CSV.
     */
    public int maxFlyShots = 5;
    public int maxFlyWaves = 1;
    public int maxStandingBullets = 10;
    public int rollDuration = 10;
    public boolean secondPhase = false;
    public boolean isDisposing = false;
    public Bone primaryBone;
    public Bone jetBone;
    public Bone positionBone;
    /**
     * Holds the hammer bullets from fireHammerRing, so removeHammerBullets and _deallocateClass
     * can reach them later.
     */
    public ArrayList bullets;
    /**
     * Holds the state ids used as attacks; each number is a key into states, for example 5 is the
     * flying state and 6 is the standing-shoot state.
     */
    public NumberPool<Integer> attackPool;
    public String cinematicNode1Name;
    public String cinematicNode3Name;
    public Cinematic cinematicNode1;
    public Cinematic cinematicNode3;
    public float walkTargetX;
    public DancingBotStates currentState;
    public Point bulletOrigin;
    public DancingBotStates previousState;
    /**
     * Maps each integer state id to its state object; filled by initStates.
     */
    public DictionaryKeyValue states;

    public EnemySemiBossDancingBot(EntityMapInfo entityMapInfo) {
        // Order matters here: the animation must exist before loadAnimationIds, because that
        // method ends in setupAnimationMixes, which works on animation.skeleton.
        super(346, entityMapInfo);

        //Create Animation
        BitmapCacher.loadDancingBot();
        SoundManager.loadDancingBotSounds();
        animation = new SkeletonAnimation(this, BitmapCacher.dancingBot);
        animation.play(Constants.DANCING_BOT.ENTER, false, -1);
        loadAnimationIds();

        // Dev builds use the AABB variant of the Spine collision; other builds use the plain
        // skeleton collision.
        if (Game.isDevBuild) {
            collision = new CollisionSpineAABB(this.animation.skeleton.skeleton, this);
        } else {
            collision = new CollisionSpine(this.animation.skeleton.skeleton);
        }

        collision.setLayerName("enemyLayer");
        primaryBone = this.animation.skeleton.skeleton.findBone("AA");
        jetBone = this.animation.skeleton.skeleton.findBone("jet");
        positionBone = this.animation.skeleton.skeleton.findBone("bone23");
        hammerBone = animation.skeleton.skeleton.findBone("bone5");
        bullets = new ArrayList();
        attackPool = new NumberPool<>(new Integer[]{5, 2, 4, 6});


        // loadConfig must run before loadAttributes, because every fallback value in
        // loadAttributes reads configAttributes.
        EnemySemiBossDancingBot.loadConfig();
        loadAttributes(entityMapInfo.attributes);
        // Captured only after loadAttributes has set maxVelocityY from the map or the config.
        initialMaxVelocityY = maxVelocityY;

        //initialize dancing bot states
        initStates();
        isAcidBody = true;


        currentState = (DancingBotStates) states.get(0);
        bulletOrigin = new Point();
        initFromAttributes(configAttributes);


        targetBoneChaserBullet = this.animation.skeleton.skeleton.findBone("bone3");
        Bullet.initChaserBulletPool();
        Bullet.initCustomBulletPool();
        Bullet.initSideCollidingBulletPool();
        Bullet.initHammerBulletPool();
    }

    /**
     * Each key is the id that changeState, updateEnemy and the attack pools use: 1 stand, 2 walk,
     * 3 roll, 4 jump, 5 flying, 6 stand shoot, 7 flying shoot, 0 enter screen, 9 half destroyed, 8
     * die.
     */
    private void initStates() {
        states = new DictionaryKeyValue();
        states.put(1, new DancingBotStand(this));
        states.put(2, new DancingBotWalk(this));
        states.put(4, new DancingBotJump(this));
        states.put(6, new DancingBotStandShoot(this));
        states.put(5, new DancingBotFlying(this));
        states.put(7, new DancingBotFlyingShoot(this));
        states.put(3, new DancingBotRoll(this));
        states.put(0, new DancingBotEnterScreen(this));
        states.put(9, new DancingBotHalfDestroyed(this));
        states.put(8, new DieState(this));
        deathState = 8;
    }

    public static void loadConfig() {
        if (configAttributes != null) return;
        configAttributes = new ConfigrationAttributes("Configs/GameObjects/enemies/semiBosses/dancingbotBoss.csv");
    }

    /**
     * Each value comes from the map attribute when it is present, otherwise from the CSV.
     * Float.parseFloat throws NumberFormatException on malformed text. Integer.parseInt also
     * throws when getConfigString returns null because neither source has the tag.
     * Boolean.parseBoolean returns false for null.
     */
    private void loadAttributes(DictionaryKeyValue attributes) {
        maxHP = attributes.containsKey("HP") ? Float.parseFloat((String) attributes.get("HP")) : configAttributes.hp;
        currentHP = maxHP;
        // The config float is turned into a string only so getOrDefault has a String default; it
        // is parsed straight back.
        damage = Float.parseFloat((String) attributes.getOrDefault("acidicBodyDamage", configAttributes.acidicBodyDamage + ""));
        bulletData.damage = Float.parseFloat((String) attributes.getOrDefault("bulletDamage", configAttributes.bulletDamage + ""));

        movementSpeed = attributes.containsKey("speed") ? Float.parseFloat((String) attributes.get("speed")) : configAttributes.speed;
        gravity = attributes.containsKey("gravity") ? Float.parseFloat((String) attributes.get("gravity")) : configAttributes.gravity;
        maxVelocityY = attributes.containsKey("maxDownwardVelocity") ? Float.parseFloat((String) attributes.get("maxDownwardVelocity")) : configAttributes.maxDownwardVelocity;
        range = attributes.containsKey("range") ? Float.parseFloat((String) attributes.get("range")) : configAttributes.range;
        hitSpeed = attributes.containsKey("dieVelocityX") ? Float.parseFloat((String) attributes.get("dieVelocityX")) : configAttributes.dieVelocityX;

        fallSpeedScale = attributes.containsKey("dieVelocityY") ? Float.parseFloat((String) attributes.get("dieVelocityY")) : configAttributes.dieVelocityY;
        speedScale = attributes.containsKey("dieBlinkTime") ? Float.parseFloat((String) attributes.get("dieBlinkTime")) : configAttributes.dieBlinkTime;
        // The blink timer is built from dieBlinkTime, which is stored in speedScale.
        flickerTimer = new Timer(speedScale);

        maxFlyShots = Integer.parseInt(getConfigString("maxFlyShots"));
        maxFlyWaves = Integer.parseInt(getConfigString("maxFlyWaves"));
        maxStandingBullets = Integer.parseInt(getConfigString("maxStandingBullets"));
        rollDuration = Integer.parseInt(getConfigString("rollDuration"));
        // isMoving marks a boss scene: only then are the cinematic names read, and
        // onCreatedAllObjects later resolves them and makes the boss immune.
        isMoving = Boolean.parseBoolean(getConfigString("isBossScene"));
        if (isMoving) {
            cinematicNode1Name = getConfigString("cinematicNode1");
            cinematicNode3Name = getConfigString("cinematicNode3");
        }
        // A value of 0 here is replaced in onAwake with the camera's view center x.
        walkTargetX = Float.parseFloat(getConfigString("walkTargetX"));

        // Each count adds that many copies of one state id to the attack pool, grouped in this
        // fixed order. For example, flyShootAttack=2 and rollAttack=1 give {5, 5, 3}.
        int flyShootAttackCount =  Integer.parseInt(entityMapInfo.attributes.getOrDefault("flyShootAttack", "0"));
        int rollAttackCount =  Integer.parseInt(entityMapInfo.attributes.getOrDefault("rollAttack", "0"));
        int standShootCount =  Integer.parseInt(entityMapInfo.attributes.getOrDefault("standShoot", "0"));
        int jumpOnPlayerCount =  Integer.parseInt(entityMapInfo.attributes.getOrDefault("jumpOnPlayer", "0"));
        int walkAttackCount =  Integer.parseInt(entityMapInfo.attributes.getOrDefault("walkAttack", "0"));

        int totalAttacks = flyShootAttackCount + rollAttackCount + standShootCount + jumpOnPlayerCount + walkAttackCount;

        // With no counts on the map entity, the default pool {5, 2, 4, 6} from the constructor is
        // kept.
        if(totalAttacks > 0) {
            Integer[] attacks = new Integer[totalAttacks];

            int index = 0;
            for(int i = 0; i < flyShootAttackCount; i++) {
                attacks[index++] = 5;
            }

            for(int i = 0; i < rollAttackCount; i++) {
                attacks[index++] = 3;
            }

            for(int i = 0; i < standShootCount; i++) {
                attacks[index++] = 6;
            }

            for(int i = 0; i < jumpOnPlayerCount; i++) {
                attacks[index++] = 4;
            }

            for(int i = 0; i < walkAttackCount; i++) {
                attacks[index++] = 2;
            }

            attackPool = new NumberPool<>(attacks);
        }
    }

    /**
     * Sets blend times by animation id: 0.2 s when leaving stand, and 0.1 s when returning to
     * stand or chaining jump, shoot and fly parts. enterSecondPhase calls this again because it
     * changes the ids.
     */
    private void setupAnimationMixes() {
        animation.skeleton.setMixByIds(standAnimId, walkAnimId, 0.2f);
        animation.skeleton.setMixByIds(standAnimId, jumpAnimId, 0.2f);
        animation.skeleton.setMixByIds(standAnimId, shootPart1AnimId, 0.2f);
        animation.skeleton.setMixByIds(standAnimId, flyPart1AnimId, 0.2f);
        animation.skeleton.setMixByIds(standAnimId, standToWalkAnimId, 0.2f);
        animation.skeleton.setMixByIds(standAnimId, rollAnimId, 0.2f);
        animation.skeleton.setMixByIds(standAnimId, destroyedAnimId, 0.2f);

        animation.skeleton.setMixByIds(walkAnimId, standAnimId, 0.1f);
        animation.skeleton.setMixByIds(landAnimId, standAnimId, 0.1f);
        animation.skeleton.setMixByIds(shootPart3AnimId, standAnimId, 0.1f);
        animation.skeleton.setMixByIds(flyPart3AnimId, standAnimId, 0.1f);
        animation.skeleton.setMixByIds(openAnimId, standAnimId, 0.1f);
        animation.skeleton.setMixByIds(walkToStandAnimId, standAnimId, 0.1f);
        animation.skeleton.setMixByIds(rollAnimId, standAnimId, 0.1f);
        animation.skeleton.setMixByIds(destroyedAnimId, standAnimId, 0.1f);
        animation.skeleton.setMixByIds(jumpInAirLeftAnimId, landAnimId, 0.1f);
        animation.skeleton.setMixByIds(jumpInAirRightAnimId, landAnimId, 0.1f);

        animation.skeleton.setMixByIds(jumpAnimId, jumpInAirLeftAnimId, 0.1f);
        animation.skeleton.setMixByIds(jumpAnimId, jumpInAirRightAnimId, 0.1f);

        animation.skeleton.setMixByIds(shootPart1AnimId, shootPart2AnimId, 0.1f);
        animation.skeleton.setMixByIds(shootPart2AnimId, shootPart3AnimId, 0.1f);


        animation.skeleton.setMixByIds(flyPart1AnimId, flyPart2AnimId, 0.1f);
        animation.skeleton.setMixByIds(flyPart2AnimId, flyPart3AnimId, 0.1f);
    }

    /**
     * Releases the shared config so the next loadConfig builds it again.
     */
    public static void _deallocateStatic() {
        if (configAttributes != null) configAttributes.release();
        configAttributes = null;
    }

    /**
     * Resets all statics to their starting values; the ids are computed again by loadAnimationIds
     * when the next instance is built.
     */
    public static void _initStatic() {
        configAttributes = null;

        standAnimId = 0;
        walkAnimId = 0;
        jumpAnimId = 0;
        spareAnimId = 0;
        landAnimId = 0;
        shootPart1AnimId = 0;
        shootPart2AnimId = 0;
        shootPart3AnimId = 0;
        flyPart1AnimId = 0;
        flyPart2AnimId = 0;
        flyPart3AnimId = 0;
        openAnimId = 0;
        walkToStandAnimId = 0;
        standToWalkAnimId = 0;
        rollAnimId = 0;
        destroyedAnimId = 0;
        jumpInAirLeftAnimId = 0;
        jumpInAirRightAnimId = 0;
        inAirDestroyedAnimId = 0;

    }

    @Override
    public void handleCollision(GameObject other) {
        // All collision handling depends on the current state.
        currentState.onCollide(other);
    }

    @Override
    public void _deallocateClass() {
        // Guards against re-entry while tear-down is running; the flag is cleared again at the
        // end.
        if (isDisposing) {
            return;
        }
        isDisposing = true;

        // The current and previous states are also values in states, so the loop below can call
        // deallocateState on them a second time.
        if (currentState != null) {
            currentState.deallocateState();
        }
        currentState = null;
        if (previousState != null) {
            previousState.deallocateState();
        }
        previousState = null;
        if (states != null) {
            Iterator it = states.keyIterator();
            while (it.moveNext()) {
                if(states.get((Integer) it.getCurrent()) != null) ((DancingBotStates)states.get((Integer) it.getCurrent())).deallocateState();
            }
            states.clear();
        }
        states = null;
        primaryBone = null;
        jetBone = null;
        positionBone = null;
        // Only bullets that fireHammerRing stored are freed here; the list itself is then cleared
        // and dropped.
        if (bullets != null) {
            for(int i = 0; i < bullets.count(); i++) {
                if(bullets.get(i) != null) ((HammerBullet)bullets.get(i))._deallocateClass();
            }
            bullets.clear();
        }
        bullets = null;

        if (bulletOrigin != null) bulletOrigin.dispose();
        bulletOrigin = null;
        attackPool = null;
        if (cinematicNode1 != null) cinematicNode1._deallocateClass();
        cinematicNode1 = null;
        if (cinematicNode3 != null) cinematicNode3._deallocateClass();
        cinematicNode3 = null;
        super._deallocateClass();
        isDisposing = false;
    }

    @Override
    public void applyDamage(Entity other, float damage) {
        // While immune the boss takes no damage; a bullet that hits it gets external event 12 with
        // this boss as the source instead.
        if (isImmune) {
            if (other.isBullet) {
                other.onExternalEvent(12, this);
            }
            return;
        }
        super.applyDamage(other, damage);
    }

    @Override
    public void handleDeath(Entity other) {
        // Death goes through the state machine; deathState is set to 8 in initStates.
        changeState(deathState);
    }

    @Override
    public void initFirstFrame() {

    }
    @Override
    public void onAwake() {
        // The constructor selects state 0 without entering it, so it is entered here the first
        // time the boss wakes.
        if (currentState.stateId == 0) {
            currentState.enter();
        }

        if(walkTargetX == 0){
            walkTargetX = (CameraController.getViewCenterX());
        }
    }

    @Override
    public void onCustomAnimEvent(int arrayId, float time, String value) {
        currentState.onAnimationEvent(arrayId, time, value);
    }

    @Override
    public void onCinematicEvent(String event, String[] paramArray, Cinematic cinematic) {
        // "freeze" starts the second cinematic. "fight" starts the player's boss fight, moves the
        // boss to stand and lifts the immunity set in onCreatedAllObjects. Any other event is
        // ignored.
        if (event.equals("freeze")) {
            ScreenBossFight.startBossCinematic(cinematicNode3, this);
        } else if (event.equals("fight")) {
            ViewGameplay.player.onBossFightStart();
            changeState(1);
            isImmune = false;
        }
    }

    @Override
    public void onCreatedAllObjects() {
        // Runs after every map object exists, so the cinematic decorations can be looked up by
        // name. Immunity holds until the "fight" cinematic event.
        if (isMoving) {
            cinematicNode1 = (Cinematic) PolygonMap.decorationsByName.get(cinematicNode1Name);
            cinematicNode3 = (Cinematic) PolygonMap.decorationsByName.get(cinematicNode3Name);
            isImmune = true;
        }
    }

    @Override
    public void removeIfOffScreen() {

    }

    @Override
    public void drawEnemy(PolygonSpriteBatch batch, Point cameraDrawingPosition) {
        EnemyUtils.draw(this, batch, cameraDrawingPosition);
    }

    @Override
    public void updateEnemy() {
        // The check runs every frame, but it switches only outside the fly, fly shoot, half
        // destroyed, jump and die states, so the phase change waits until the boss leaves them.
        // With maxHP 200 it can switch once currentHP is 100 or less; secondPhase keeps it to one
        // time.
        if (currentHP <= maxHP / 2 && !secondPhase) {
            // states 5, 7, 9, 4 and 8 are fly, fly shoot, half destroyed, jump and die
            if (currentState.stateId != 5 && currentState.stateId != 7 && currentState.stateId != 9 && currentState.stateId != 4 && currentState.stateId != 8) {
                enterSecondPhase();
                changeState(9);
            }
        }

        areObjectBoundsInsideRect(PolygonMap.objectRemoveRect);
        // The bullet origin follows positionBone before the state update, so states that fire this
        // frame use the current bone position.
        bulletOrigin.x = positionBone.getWorldX();
        bulletOrigin.y = positionBone.getWorldY();
        currentState.update();

        updateTintFlash();
    }

    /**
     * The old state is recorded and exited before the new one is entered. This keeps exit and
     * enter from overlapping.
     */
    public void changeState(final int stateId) {
        previousState = currentState;
        currentState.exit();
        currentState = (DancingBotStates) states.get(stateId);
        currentState.enter();
    }

    @Override
    public void onSwitchEvent(Switch_v2 switch_v, String eventType, float value) {

    }

    @Override
    public void paintDebug(PolygonSpriteBatch spriteBatch, Point cameraDrawingPosition) {
        Bitmap.drawStringBetween(spriteBatch, rotation + "", position, cameraDrawingPosition);
    }

    public void fireHammerRing() {
        // Four bullets go out at angles 360 / 4 * i: 0, 90, 180 and 270. The shared bulletData is
        // filled again on each pass before spawning.
        for (int i = 0; i < 4; i++) {
            bulletData.targetsPlayer = true;
            bulletData.bulletState = AdditiveVFX.ENERGY_BALL_11;
            bulletData.drawOrder = drawOrder + 1;
            bulletData.angle = 360 / 4 * i;
            bulletData.targetPoint = bulletOrigin;
            bulletData.isTargetedBullet = false;
            bulletData.owner = this;
            HammerBullet bullet = HammerBullet.spawn(bulletData);
            // A null from spawn is simply not tracked.
            if(bullet != null) bullets.add(bullet);
        }
    }

    /**
     * Turns each animation name into its hashed id, then rebuilds the blend table with these ids.
     */
    public final void loadAnimationIds() {
        standAnimId = PlatformService.hashString("_2stand");
        walkAnimId = PlatformService.hashString("_2walk");
        jumpAnimId = PlatformService.hashString("_2jump");
        jumpInAirLeftAnimId = PlatformService.hashString("_2jumpInAir_left");
        jumpInAirRightAnimId = PlatformService.hashString("_2jumpInAir_right");
        landAnimId = PlatformService.hashString("_2land");
        shootPart1AnimId = PlatformService.hashString("_2shootPart1");
        shootPart2AnimId = PlatformService.hashString("_2shootPart2");
        shootPart3AnimId = PlatformService.hashString("_2shootPart3");
        flyPart1AnimId = PlatformService.hashString("_2flyPart1");
        flyPart2AnimId = PlatformService.hashString("_2flyPart2");
        flyPart3AnimId = PlatformService.hashString("_2flyPart3");
        openAnimId = PlatformService.hashString("_2open");
        walkToStandAnimId = PlatformService.hashString("_2walkToStand");
        standToWalkAnimId = PlatformService.hashString("_standToWalk");
        rollAnimId = PlatformService.hashString("_1roll");
        destroyedAnimId = PlatformService.hashString("_1destroyed");
        inAirDestroyedAnimId = PlatformService.hashString("_2inAir_destroyed");

        setupAnimationMixes();

    }

    /**
     * The condition is true when x is at least 60% across the view or at most 45% across, so
     * positions in the band between them are inside the view.
     */
    public boolean isOutOfView() {
        // For example, with view x 0 and width 1000, this returns true for x at 600 or above, or
        // 450 or below.
        return position.x >= CameraController.getViewX() + CameraController.getViewWidth() * 0.6f || position.x <= CameraController.getViewX() + CameraController.getViewWidth() * 0.45f;
    }

    /**
     * Changes the attack pool to flying, standing shoot and roll (5, 6, 3), moves the firing and
     * primary bones, and changes the phase-one animation ids to their second-phase names. Ids not
     * listed here, such as walk, land and open, keep their phase-one names. The mixes are then
     * rebuilt so blends use the new ids.
     */
    public final void enterSecondPhase() {
        secondPhase = true;
        attackPool = new NumberPool<>(new Integer[]{5, 6, 3});
        primaryBone = animation.skeleton.skeleton.findBone("jet");
        positionBone = animation.skeleton.skeleton.findBone("bone2");
        animation.advance();
        standAnimId = PlatformService.hashString("_1Stand");
        jumpAnimId = PlatformService.hashString("_1jump");
        shootPart1AnimId = PlatformService.hashString("_1shootPart1.1");
        shootPart2AnimId = PlatformService.hashString("_1shootPart1.2");
        shootPart3AnimId = PlatformService.hashString("_1shootPart1.3");
        flyPart1AnimId = PlatformService.hashString("_1flyPart1");
        flyPart2AnimId = PlatformService.hashString("_1flyPart2");
        flyPart3AnimId = PlatformService.hashString("_1flyPart3");
        rollAnimId = PlatformService.hashString("_1roll");
        inAirDestroyedAnimId = PlatformService.hashString("_1_inAir_destroyed");

        setupAnimationMixes();
    }

    public String getConfigString(String tag) {
        // A map attribute overrides the CSV value. The result is null when neither has the tag.
        return entityMapInfo.attributes.getOrDefault(tag, (String) configAttributes.attributes.get(tag));
    }

    public void removeHammerBullets() {
        // Each tracked bullet is marked for removal and killed, but the list is not cleared here.
        if(bullets != null) for(int i = 0; i < bullets.count(); i++) {
            ((HammerBullet)bullets.get(i)).setRemove(true);
            ((HammerBullet)bullets.get(i)).killBullet();
        }
    }


    /**
     * Works for any enemy and returns the ground polygon under it, or null. When the parent is a
     * platform object with collision, it only tests the point at the leading edge: position x plus
     * movingDirection times half the width, at half the height up. For example, with x 100, width
     * 40 and movingDirection 1, it tests x 120.
     */
    public CollisionPoly snapEnemyToGround(Enemy enemy) {
        if (Constants.isPlatformObject(enemy.parent.ID) && ((GameObject) enemy.parent).collision != null) {
            enemy.isOnGround = ((GameObject) enemy.parent).collision.containsPoint(enemy.position.x + enemy.movingDirection * enemy.collision.getWidth() * 0.5f, enemy.position.y + enemy.collision.getHeight() / 2);
            return null;
        } else {
            float posX = enemy.position.x;
            float posY = enemy.position.y;
            // Outside a platform, it looks for the map polygon at the enemy's position, skipping
            // polygons flagged to ignore enemies.
            CollisionPoly val = PolygonMap.getInstance().getPolygonAtMasked(posX, posY, CollisionPoly.FLAG_IGNORE_ENEMY);
            if (val != null) {
                // On a death collider, the enemy is turned to face away from the polygon's first
                // position entry and then given 9999 damage.
                if(val.isDeathCollider) {
                    enemy.movingDirection = val.position[0] > enemy.position.x ? 1 : -1;
                    enemy.facingDirection = -1 * enemy.movingDirection;
                    enemy.takeDamage(null, 9999f);
                    return val;
                }
                // A shock polygon damages the enemy but still snaps it to the ground. A moving
                // solid polygon instead takes the enemy as a child so it rides along.
                if(val.isShock) enemy.takeDamage(null, val.damage);
                else if (val.isMoving && val.isSolid) {
                    val.movingDecoration.addChild(enemy);
                }
                // Ground height is the value Utility.closestValue picks from the polygon's y range
                // at posX, relative to posY, rounded up; for example, 100.2 becomes 101.
                float groundy = (float) Math.ceil(Utility.closestValue(val.getYRange(posX), posY));
                enemy.position.y = groundy;
                enemy.isOnGround = true;
                return val;
            }
            enemy.isOnGround = false;
        }

        return null;
    }

    @Override
    public void onAnimStateComplete(int completedLoops) {
        // The current state decides what an animation completion means.
        currentState.onAnimationComplete(completedLoops);
    }


    @Override
    public void updateObjectBounds() {
        super.updateObjectBounds();
    }

}
