/*
 * Runs a semi-boss that walks in, then alternates between a rest pause and one of four attacks
 * until its weak-spot count reaches zero. Stats come from a CSV config shared by all instances,
 * and per-map attributes override them. The constructor then builds the skeleton, the spine
 * collision and one weak-spot entity for each weakSpot bone. Each frame, updateEnemy moves the
 * body and updateState either checks the entrance boundary or polls the rest timer. Attacks run
 * through start, loop and end animations in onAnimStateComplete, and spine events during the loops
 * spawn bombs, bullets or small bots. Damage lands only through a weak spot in contact, and each
 * event 609 lowers the count that triggers defeat.
 */
package com.taltavik.newgameproject.enemies.semibosses;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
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
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.enemybullets.BugBossRoofBomb;
import com.taltavik.newgameproject.bullets.enemybullets.ChaserBullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemySmallBugBot;
import com.taltavik.newgameproject.enemies.EnemySmallBugBotCrawler;
import com.taltavik.newgameproject.enemies.EnemySmallBugBotJump;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.bosses.WeakSpot;
import com.taltavik.newgameproject.screens.ScreenBossFight;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;

public class EnemySemiBossBug extends Enemy
{
    /**
     * Stop points for the entrance walk, recomputed from the camera view every update: leftLimit
     * at 77% of the view width and rightLimit at 24%, so leftLimit lies to the right of
     * rightLimit.
     */
    public float leftLimit;
    public float rightLimit;

    /**
     * Repeat counts passed to each attack's loop animation; loadStaticConfig seeds them from the
     * CSV and applyMapConfig then lets map attributes override them.
     */
    public int roofAttackLoop;
    public int randomAttackLoop;
    public int chaserAttackLoop;
    public int spiderAttackLoop;
    /**
     * Damage carried by energy balls and chaser bullets respectively, read through
     * readFloatConfig.
     */
    public float randomAttackDamage;
    public float chaserAttackDamage;

    /**
     * Shared by every instance; the first constructor loads it and only _deallocateStatic releases
     * it.
     */
    public static ConfigrationAttributes config;

    /**
     * Roof-bomb spawn points, matched to spine events 15 to 18 in that order.
     */
    public Bone bombBoneA, bombBoneB, bombBoneC, bombBoneD;
    public Bone smallBotBone;

    public Cinematic introCinematic;

    /**
     * Bones whose name contains weakSpot, in skeleton order; the i-th one is paired with bounding
     * box boundingbox(i+1).
     */
    public Array weakSpotBones;
    /**
     * Keyed by bounding-box name, so findActiveWeakSpot can look up a collision by its name.
     */
    public DictionaryKeyValue weakSpots;
    /**
     * Starts at the number of spots and drops by one on each event 609; reaching zero starts the
     * defeat.
     */
    public int weakSpotCount;

    public Timer restTimer;

    /**
     * Besides the listed values, handleBoundary sets -1 while the intro cinematic runs, and
     * updateState ignores that value.
     */
    public int state;  // 1=ROOF,2=RANDOM,3=CHASER,4=REST,5=DEFEAT,6=ENTRANCE,8=SPIDER

    public Bone armBoneOne;
    public Bone armBoneTwo;

    /**
     * Stops _deallocateClass from being re-entered while it runs; the method clears it again at
     * the end.
     */
    public boolean isDeallocated6 = false;

    /**
     * The call order matters. loadStaticConfig must run before applyMapConfig, whose loop-count
     * defaults are the config values. applyMapConfig must come before startEntrance, which uses
     * movementSpeed, and before createWeakSpots, which splits maxHP. The animation is advanced
     * once before the weak spots read the spine bounding boxes.
     */
    public EnemySemiBossBug(EntityMapInfo mapInfo)
    {
        super(53, mapInfo);
        loadStaticConfig();
        BitmapCacher.loadBugBoss();
        SoundManager.loadBugBossSounds();

        animation      = new SkeletonAnimation(this, BitmapCacher.bugBoss);
        collision      = new CollisionSpineAABB(((SkeletonAnimation) animation).skeleton.skeleton, this);
        collision.setLayerName("enemyLayer");

        applyMapConfig(mapInfo.attributes);
        attackPool = new NumberPool<>(parseAttackTypes(mapInfo.attributes));

        findBones();

        startEntrance();
        setAnimationMixes();

        initFromAttributes(config);
        animation.advance();
        createWeakSpots();

        targetable=false;
        collision.updateBounds();

        // Prepares the pools that dropRoofBomb and both fire methods spawn from, before any attack
        // can run.
        Bullet.initBugBossRoofBomb();
        Bullet.initChaserBulletPool();
    }

    public static void _deallocateStatic()
    {
        // Releases the shared config so the next constructor loads it again.
        if (config != null) config.release();
        config = null;
    }

    public static void _initStatic()
    {
        // Clears the shared config reference without releasing it.
        config = null;
    }

    /**
     * For every float here, map attributes win over the CSV. Some fields take keys unlike their
     * names: hitSpeed gets dieVelocityX, fallSpeedScale gets dieVelocityY, and speedScale gets
     * dieBlinkTime, which also sets the flicker timer length.
     */
    private void applyMapConfig(DictionaryKeyValue attributes)
    {
        currentHP          = readFloatConfig("HP");
        maxHP              = currentHP;
        damage             = readFloatConfig("acidicBodyDamage");
        movementSpeed      = readFloatConfig("speed");
        gravity            = readFloatConfig("gravity");
        maxVelocityY       = readFloatConfig("maxDownwardVelocity");
        range              = readFloatConfig("range");
        hitSpeed           = readFloatConfig("dieVelocityX");
        fallSpeedScale     = readFloatConfig("dieVelocityY");
        speedScale         = readFloatConfig("dieBlinkTime");
        float restTimerDuration = readFloatConfig("restTimer");
        restTimer          = new Timer(restTimerDuration);
        flickerTimer       = new Timer(speedScale);
        // isMoving defaults to false. It decides whether the entrance ends in the intro cinematic
        // and whether the boss starts immune.
        isMoving = Boolean.parseBoolean((String) attributes.getOrDefault("isBossScene", "false"));
        // Each loop count falls back to the value loadStaticConfig stored, so a map that omits the
        // key keeps the CSV count, or 0 if the CSV lacks it too. A non-numeric value makes
        // Integer.parseInt throw.
        roofAttackLoop  = Integer.parseInt((String) attributes.getOrDefault("roofAttackLoop", "" + roofAttackLoop));
        randomAttackLoop  = Integer.parseInt((String) attributes.getOrDefault("randomAttackLoop", "" + randomAttackLoop));
        chaserAttackLoop = Integer.parseInt((String) attributes.getOrDefault("chaserAttackLoop", "" + chaserAttackLoop));
        spiderAttackLoop = Integer.parseInt((String) attributes.getOrDefault("spiderAttackLoop", "" + spiderAttackLoop));

        randomAttackDamage = readFloatConfig("randomAttackDamage");
        chaserAttackDamage = readFloatConfig("chaserAttackDamage");
    }


    private float readFloatConfig(String key)
    {
        // Reads entityMapInfo.attributes rather than applyMapConfig's argument, falling back to
        // the shared config; for example, a map HP of 500 beats a CSV HP of 800. If neither holds
        // the key, Float.parseFloat receives null and throws.
        return Float.parseFloat(entityMapInfo.attributes.getOrDefault(key, (String) config.attributes.get(key)));
    }

    /**
     * Matches on the bone's string form, so any bone with weakSpot anywhere in it counts.
     */
    private void collectWeakSpotBones()
    {
        Array allBones = ((SkeletonAnimation) animation).skeleton.skeleton.getBones();
        weakSpotBones = new Array();
        for (int i = 0; i < allBones.size; i++)
        {
            if (((Bone) allBones.get(i)).toString().contains("weakSpot"))
            {
                weakSpotBones.add((Bone) allBones.get(i));
            }
        }
    }

    /**
     * Splits maxHP evenly; for example, maxHP 1200 over four bones gives 300 per spot. Pairing is
     * by position: the first collected bone gets boundingbox1, the second boundingbox2, and so on.
     * So the skeleton's bone order and box names must line up. Display names run WeakSpot.001,
     * WeakSpot.002 and onward.
     */
    private void createWeakSpots()
    {
        collectWeakSpotBones();
        weakSpotCount = weakSpotBones.size;
        weakSpots     = new DictionaryKeyValue();
        for (int i = 0; i < weakSpotCount; i++)
        {
            String name       = "boundingbox" + (i + 1);
            Entity weakSpot   = new WeakSpot(maxHP / weakSpotCount, (Bone) weakSpotBones.get(i),
                                             -1, -1, collision.spineAabb.getBoundingBox(name), this);
            weakSpot.name     = "WeakSpot.00" + (i + 1);
            weakSpots.put(name, weakSpot);
        }
    }


    /**
     * Returns the first spine collision whose name is a weak-spot key, or null when no weak spot
     * is touching anything; other collision names are passed over.
     */
    private WeakSpot findActiveWeakSpot()
    {
        Iterator it = collision.spineAabb.collisionList.iterator();
        while (it.moveNext())
        {
            Collision hit = (Collision) it.getCurrent();
            WeakSpot spot = (WeakSpot) weakSpots.get(hit.name);
            if (spot != null) return spot;
        }
        return null;
    }


    @Override
    public void updateEnemy()
    {
        // Taken before moving: the distance from position.y to the collision box's max Y, doubled
        // below as the snap tolerance. For example, a gap of 40 gives a tolerance of 80.
        float feetBelow = collision.getMaxY() - position.y;
        // With the view at x 0 and 1000 wide, leftLimit is 770 and rightLimit is 240.
        // handleBoundary ends a leftward walk once x drops below 770 and a rightward walk once x
        // passes 240.
        leftLimit       = CameraController.getViewX() + (CameraController.getViewWidth() * 0.77f);
        rightLimit      = CameraController.getViewX() + (CameraController.getViewWidth() * 0.24f);

        EnemyUtils.applyGravity(this);
        EnemyUtils.snapToGround(this, feetBelow * 2f);
        EnemyUtils.moveHorizontally(this);
        updateState();
        collision.updateBounds();

        ((SkeletonAnimation) animation).skeleton.skeleton.setFlipX(facingDirection == 1);
        animation.advance();
    }


    /**
     * Called only in the entrance state. At the limit the walk stops. In a boss scene, state
     * becomes -1 and the intro cinematic takes over; otherwise the first rest begins the attack
     * cycle. introCinematic is set only by onCreatedAllObjects when isMoving is true, and the
     * first branch depends on that.
     */
    private void handleBoundary()
    {
        if ((movingDirection == 1 && position.x > rightLimit) ||
                (movingDirection == -1 && position.x < leftLimit))
        {


            animation.play(Constants.BUG_SEMI_BOSS.IDLE, false, -1);

            velocity.x = 0f;
            if(isMoving)
            {
                state = -1;
                introCinematic.start();
            }
            else
            {
                startRest();
            }
        }
    }


    /**
     * A hit counts only while a weak spot is in contact and the boss is not immune. The spot takes
     * the raw damage, and currentHP drops by damage times damageTakenMultiplier; for example, 10
     * with a multiplier of 0.5 removes 5. Otherwise a given bullet is sent event 12 and nothing
     * loses HP. Defeat follows from the weak-spot count, not from currentHP.
     */
    @Override
    public void applyDamage(Entity bullet, float damage)
    {
        WeakSpot weakSpot = findActiveWeakSpot();
        if (weakSpot != null && !isImmune)
        {
            weakSpot.applyDamage(damage);
            currentHP -= damage * damageTakenMultiplier;
        }
        else if (bullet != null && bullet.isBullet)
        {
            bullet.onExternalEvent(12, this);
        }
    }


    @Override
    public void drawEnemy(PolygonSpriteBatch polyBatch, Point drawPos)
    {
        EnemyUtils.draw(this, polyBatch, drawPos);
    }

    /**
     * Body contact needs no reaction from this class.
     */
    @Override
    public void handleCollision(GameObject collidingWith) {}


    @Override
    public boolean allowTakeDamageFromKnife()
    {
        // Uses the same weak-spot contact test as applyDamage.
        return findActiveWeakSpot() != null;
    }

    /**
     * Looks bones up by their skeleton names. The arm bones are the muzzles for energy balls and
     * chaser bullets, and smallBotBone is where spider-attack bots appear. A name missing from the
     * skeleton leaves its field null.
     */
    public final void findBones()
    {
        armBoneOne   = ((SkeletonAnimation) animation).skeleton.skeleton.findBone("bone12");
        armBoneTwo   = ((SkeletonAnimation) animation).skeleton.skeleton.findBone("bone14");
        bombBoneA    = ((SkeletonAnimation) animation).skeleton.skeleton.findBone("a");
        bombBoneB    = ((SkeletonAnimation) animation).skeleton.skeleton.findBone("b");
        bombBoneC    = ((SkeletonAnimation) animation).skeleton.skeleton.findBone("c");
        bombBoneD    = ((SkeletonAnimation) animation).skeleton.skeleton.findBone("d");
        smallBotBone = ((SkeletonAnimation) animation).skeleton.skeleton.findBone("smallBot");
    }

    /**
     * Loads the CSV on first use only, then seeds the loop counts from it, each defaulting to 0.
     */
    public void loadStaticConfig()
    {
        if (config == null)
        {
            config = new ConfigrationAttributes("Configs/GameObjects/enemies/semiBosses/BugBoss.csv");
        }
        roofAttackLoop = Integer.parseInt((String) config.attributes.getOrDefault("roofAttackLoop", "0"));
        randomAttackLoop = Integer.parseInt((String) config.attributes.getOrDefault("randomAttackLoop", "0"));
        chaserAttackLoop = Integer.parseInt((String) config.attributes.getOrDefault("chaserAttackLoop", "0"));
        spiderAttackLoop = Integer.parseInt((String) config.attributes.getOrDefault("spiderAttackLoop", "0"));
    }


    /**
     * Each start sets the state and plays a one-shot start animation; onAnimStateComplete carries
     * the attack on through its loop and end.
     */
    public final void startRoofAttack()      {state = 1; animation.play(Constants.BUG_SEMI_BOSS.ROOF_ATTACK_START, false, 1);}
    public final void startRandomShootAttack()   {state = 2; animation.play(Constants.BUG_SEMI_BOSS.RANDOM_ATTACK_START, false, 1);}
    public final void startChaserAttack()    {state = 3; animation.play(Constants.BUG_SEMI_BOSS.CHASER_ATTACK_START, false, 1);}
    public final void startSpiderAttack()    {state = 8; animation.play(Constants.BUG_SEMI_BOSS.SPIDER_ATTACK_START, false, 1);}
    /**
     * GUI entities get the GUI variant of the death animation; completing either variant restarts
     * the death timer.
     */
    public final void startDefeat()          {state = 5; shakeCameraOnHit(); if(!isGUIEntity ) animation.play(Constants.BUG_SEMI_BOSS.DIE, false, 1); else animation.play(Constants.BUG_SEMI_BOSS.DIE_GUI, false, 1);}

    /**
     * Only rest (4) and entrance (6) need per-frame work; attack and defeat states advance through
     * animation callbacks instead.
     */
    private void updateState()
    {
        if (state == 4)
        {
            onRestFinished();
            return;
        }

        if (state == 6)
        {
            handleBoundary();
        }
    }


    @Override
    public void onAnimStateComplete(int completedState)
    {
        if (completedState == Constants.BUG_SEMI_BOSS.CHASER_ATTACK_START)
        {
            animation.play(Constants.BUG_SEMI_BOSS.CHASER_ATTACK_LOOP, false, chaserAttackLoop);
            return;
        }
        if (completedState == Constants.BUG_SEMI_BOSS.CHASER_ATTACK_LOOP)
        {
            animation.play(Constants.BUG_SEMI_BOSS.CHASER_ATTACK_END, false, 1);
            return;
        }
        if (completedState == Constants.BUG_SEMI_BOSS.SPIDER_ATTACK_START)
        {
            animation.play(Constants.BUG_SEMI_BOSS.SPIDER_ATTACK_LOOP, false, spiderAttackLoop);
            return;
        }
        if (completedState == Constants.BUG_SEMI_BOSS.SPIDER_ATTACK_LOOP)
        {
            animation.play(Constants.BUG_SEMI_BOSS.SPIDER_ATTACK_END, false, 1);
            return;
        }
        if (completedState == Constants.BUG_SEMI_BOSS.RANDOM_ATTACK_START)
        {
            animation.play(Constants.BUG_SEMI_BOSS.RANDOM_ATTACK_LOOP, false, randomAttackLoop);
            return;
        }
        if (completedState == Constants.BUG_SEMI_BOSS.RANDOM_ATTACK_LOOP)
        {
            animation.play(Constants.BUG_SEMI_BOSS.RANDOM_ATTACK_END, false, 1);
            return;
        }
        if (completedState == Constants.BUG_SEMI_BOSS.ROOF_ATTACK_START)
        {
            animation.play(Constants.BUG_SEMI_BOSS.ROOF_ATTACK_LOOP, false, roofAttackLoop);
            return;
        }
        if (completedState == Constants.BUG_SEMI_BOSS.ROOF_ATTACK_LOOP)
        {
            animation.play(Constants.BUG_SEMI_BOSS.ROOF_ATTACK_END, false, 1);
            return;
        }
        if (completedState == Constants.BUG_SEMI_BOSS.ROOF_ATTACK_END
                || completedState == Constants.BUG_SEMI_BOSS.RANDOM_ATTACK_END
                || completedState == Constants.BUG_SEMI_BOSS.SPIDER_ATTACK_END
                || completedState == Constants.BUG_SEMI_BOSS.CHASER_ATTACK_END)
        {
            startRest();
            return;
        }
        if (completedState == Constants.BUG_SEMI_BOSS.DIE || completedState == Constants.BUG_SEMI_BOSS.DIE_GUI)
        {
            restartDeathTimer();
        }
    }


    @Override
    public void onCustomAnimEvent(int eventId, float eventFloat, String eventStr)
    {
        // animationId is compared against animation ids here, so the event is handled according to
        // which attack loop is playing. Events during other animations are ignored.
        int frame = animation.animationId;
        if (frame == Constants.BUG_SEMI_BOSS.ROOF_ATTACK_LOOP)
        {
            // Events 15, 16, 17 and 18 drop a bomb from bones a, b, c and d; other events in this
            // loop do nothing.
            if (eventId == 15)
            {
                dropRoofBomb(bombBoneA);
                return;
            }

            if (eventId == 16)
            {
                dropRoofBomb(bombBoneB);
                return;
            }

            if (eventId == 17)
            {
                dropRoofBomb(bombBoneC);
                return;
            }

            if (eventId == 18)
            {
                dropRoofBomb(bombBoneD);
                return;
            }
            return;
        }

        if (frame == Constants.BUG_SEMI_BOSS.RANDOM_ATTACK_LOOP)
        {
            // Every event in this loop, whatever its id, fires one energy ball from each arm.
            fireEnergyBallFromBone(armBoneOne);
            fireEnergyBallFromBone(armBoneTwo);
            return;
        }


        if (frame == Constants.BUG_SEMI_BOSS.CHASER_ATTACK_LOOP)
        {
            // Event 10 fires from the second arm bone and event 11 from the first.
            if (eventId == 10)
            {
                fireChaserFromBone(armBoneTwo);
                return;
            }

            if (eventId == 11)
            {
                fireChaserFromBone(armBoneOne);
                return;
            }
            return;
        }

        if (frame == Constants.BUG_SEMI_BOSS.SPIDER_ATTACK_LOOP)
        {
            // Any event in this loop spawns one bot: type 1 is a crawler and any other type a
            // jumper. Sound 64 plays with it.
            int type = PlatformService.randomIntRange(1,3);
            spawnSmallBot(smallBotBone, type);
            SoundManager.playSimple(64, false);
        }
    }


    /**
     * Aims along the bone's world rotation and turns the first arm by 20 degrees times
     * facingDirection; for example, rotation 30 while facing -1 gives 10. The vertical sign flips
     * unless facing 1, and the sprite angle is the aim minus 180.
     */
    public final void fireChaserFromBone(Bone bone)
    {
        float fx = bone.getWorldX();
        float fy = bone.getWorldY();

        aimBone  = bone;
        boolean isArmOne = bone.equals(armBoneOne);
        float angle = bone.getWorldRotationX();
        if (isArmOne) angle += facingDirection * 20;

        float bulletAngle = angle - 180f;
        float x = Utility.cosDeg(angle);
        float y = facingDirection == 1 ? Utility.sinDeg(angle) : -Utility.sinDeg(angle);
        // bulletData is shared with fireEnergyBallFromBone, so on every shot both write speed,
        // impactVFX, isAdditive and the other fields they depend on.
        bulletData.set(fx, fy, x, y, getScaleX(), getScaleY(), bulletAngle, chaserAttackDamage, false, drawOrder + 1);

        bulletData.owner = this;
        bulletData.homingDelay = 2f;
        bulletData.maxDistance = 999;
        bulletData.speed  = 0;
        bulletData.launchSpeed = 18;
        bulletData.lifeTime = 300;
        bulletData.bulletState = Constants.BulletState.CHASER;
        bulletData.impactVFX = 0;
        bulletData.isAdditive = false;
        ChaserBullet.spawn(bulletData);
    }


    /**
     * Unlike the chaser, the direction follows movingDirection: horizontal is movingDirection
     * times the cosine of the bone rotation, and vertical is minus its sine. For example, rotation
     * 0 while moving -1 gives direction (-1, 0) and sprite angle -180. Each ball draws its homing
     * delay at random between 0.5 and 1.
     */
    public final void fireEnergyBallFromBone(Bone bone)
    {
        float fx = bone.getWorldX();
        float fy = bone.getWorldY();

        aimBone  = bone;
        float angleBase   = bone.getWorldRotationX();
        float angle = movingDirection == 1 ? angleBase + 180f : angleBase - 180f;
        float x = movingDirection * Utility.cosDeg(angleBase);
        float y = -Utility.sinDeg(angleBase);

        bulletData.set(fx, fy, x, y, getScaleX(), getScaleY(), angle, randomAttackDamage, false, drawOrder + 1);

        bulletData.owner      = this;
        bulletData.homingDelay = PlatformService.randomFloatRange(0.5f, 1f);
        bulletData.launchSpeed       = 12;
        bulletData.lifeTime      = 300;
        bulletData.maxDistance      = 2;

        bulletData.speed = 2;
        bulletData.bulletState = AdditiveVFX.BUG_BOSS_ENERGY_BALL_12;
        bulletData.impactVFX = AdditiveVFX.BUG_BOSS_IMPACT_21;
        bulletData.isAdditive = true;

        ChaserBullet.spawn(bulletData);
    }


    /**
     * Uses the facing direction and the bone rotation turned by 180 degrees, and draws the bomb
     * one layer above the boss.
     */
    public final void dropRoofBomb(Bone bone)
    {
        float fx     = bone.getWorldX();
        float fy     = bone.getWorldY();
        int direction = facingDirection;
        float angle  = bone.getWorldRotationX() + 180f;

        BugBossRoofBomb.spawn(fx, fy, direction, angle, drawOrder + 1);
    }


    /**
     * Builds a map record for the bot at the bone, with zero rotation, unit scale, no attributes
     * and a draw order one above the boss. The bot moves against the facing side at 8 units, so
     * facing 1 gives velocity.x -8. It gets xpMultiplier 0 and is registered as a game object, an
     * enemy and a named entity, with this boss as masterEnemy.
     */
    public final void spawnSmallBot(Bone bone, int spawnType)
    {
        EntityMapInfo botInfo = new EntityMapInfo();
        Point  pos = new Point(bone.getWorldX(), bone.getWorldY());
        float[] ang = new float[3];
        float[] scl = {1.0f, 1.0f, 1.0f};
        float[] zD  = {255, 255, 255, 255};
        DictionaryKeyValue<String, String> atts = new DictionaryKeyValue<>();

        EnemySmallBugBot bot;
        if (spawnType == 1)
        {
            botInfo.set("enemySmallBugBotCrawler", new float[]{pos.x, pos.y, drawOrder + 1}, ang, scl, zD, atts);
            bot = new EnemySmallBugBotCrawler(botInfo);
        }
        else
        {
           botInfo.set("enemySmallBugBotJump", new float[]{pos.x, pos.y, drawOrder + 1}, ang, scl, zD, atts);
            bot = new EnemySmallBugBotJump(botInfo);
        }

        bot.velocity.x       = -1*facingDirection*8;
        bot.xpMultiplier = 0;
        PolygonMap.getInstance().gameObjects.add(bot);

        bot.masterEnemy = this;

        PolygonMap.getInstance().enemies.add(bot);
        EntityCreatorAlphaGuns2.addToList(
                PolygonMap.getInstance(),
                bot,
                botInfo.name,
                atts
                                         );
    }


    /**
     * Runs after every attack end, at the end of a non-boss-scene entrance, and on the cinematic
     * fight event; while state is 4, updateState polls onRestFinished each frame.
     */
    public final void startRest()
    {
        restTimer.play();
        state = 4;
        animation.play(Constants.BUG_SEMI_BOSS.IDLE, false, -1);
    }


    /**
     * When the timer reports done, it is stopped and an attack is chosen, which moves state away
     * from 4 for ids 1, 2, 3 and 8.
     */
    public final void onRestFinished()
    {
        if (restTimer.update())
        {
            restTimer.stop();
            chooseNextAttack();
        }
    }


    /**
     * Draws the next id from attackPool; the ids match those parseAttackTypes emits. In a dev
     * build, id 2 runs the roof attack in place of the random shoot.
     */
    public final void chooseNextAttack()
    {
        int nextAttack = (Integer) attackPool.acquire();
        switch (nextAttack)
        {
            case 1:
            {
                startRoofAttack();
                return;
            }
            case 2:
            {
                if (Game.isDevBuild)
                {
                    startRoofAttack();
                }
                else
                {
                    startRandomShootAttack();
                }
                return;
            }
            case 3:
            {
                startChaserAttack();
                return;
            }
            case 8:
            {
                startSpiderAttack();
            }
        }
    }


    /**
     * Walks in at movementSpeed until handleBoundary stops it.
     */
    public final void startEntrance()
    {
        state      = 6;
        animation.play(Constants.BUG_SEMI_BOSS.WALK, false, -1);
        velocity.x = movementSpeed;
    }


    /**
     * The 70% and 30% limits set here are replaced by updateEnemy on every frame. Each weak spot
     * is added to the map's entity list under its display name, looked up by the same boundingbox
     * keys createWeakSpots used.
     */
    @Override
    public void onAwake()
    {
        this.leftLimit = CameraController.getViewX() + (CameraController.getViewWidth() * 0.7f);
        this.rightLimit = CameraController.getViewX() + (CameraController.getViewWidth() * 0.3f);
        faceTowardPlayer();

        for (int i = 0; i < weakSpotCount; i++)
        {
            String name = "boundingbox" + (i + 1);
            EntityCreatorAlphaGuns2.addElementEntityList(PolygonMap.getInstance(), (Entity) weakSpots.get(name), ((WeakSpot) weakSpots.get(name)).name);
        }
    }


    /**
     * The freeze event hands off to the boss-fight cinematic named by cinematicNode3. The fight
     * event starts the first rest and lifts immunity, so weak-spot hits begin to count.
     */
    @Override
    public void onCinematicEvent(String eventName, String[] args, Cinematic source)
    {
        super.onCinematicEvent(eventName, args, source);

        if (eventName.equals("freeze"))
        {
            String cineId = entityMapInfo.attributes.getOrDefault("cinematicNode3", "Cinematic_Node.021");
            ScreenBossFight.startBossCinematic((Cinematic) PolygonMap.decorationsByName.get(cineId), this);
            return;
        }
        if (eventName.equals("fight"))
        {
            ViewGameplay.player.onBossFightStart();
            startRest();
            isImmune = false;
        }
    }


    /**
     * Runs once all map objects exist, so the intro cinematic can be looked up by name. In a boss
     * scene, the boss stays immune until the fight event.
     */
    @Override
    public void onCreatedAllObjects()
    {
        if(isMoving)
        {
            String cineId = entityMapInfo.attributes.getOrDefault("cinematicNode1", "Cinematic_Node.019");
            introCinematic = (Cinematic) PolygonMap.decorationsByName.get(cineId);
            isImmune=true;
        }
    }


    /**
     * Empty, so this boss is never removed by the off-screen check.
     */
    @Override
    public void removeIfOffScreen() {}

    /**
     * Only the event that brings the count to exactly zero starts the defeat; further 609 events
     * push it below zero without a second defeat.
     */
    @Override
    public void onExternalEvent(int eventType, Entity source)
    {
        super.onExternalEvent(eventType, source);
        if (eventType == 609)
        {
            weakSpotCount--;
            if (weakSpotCount == 0)
            {
                startDefeat();
            }
        }
    }


    @Override
    public void paintDebug(PolygonSpriteBatch polyBatch, Point camOff)
    {
        super.paintDebug(polyBatch, camOff);
        drawString(polyBatch, "HP :" + currentHP, 30, camOff);
    }


    /**
     * Divides the new value over every stored spot by weakSpotCount at call time; for example,
     * 1200 over four spots gives each spot 300.
     */
    @Override
    public void resetHP(float resetTo)
    {
        currentHP = resetTo;
        maxHP     = resetTo;
        for (Iterator it = weakSpots.keyIterator(); it.moveNext(); )
        {
            String key    = (String) it.getCurrent();
            WeakSpot spot = (WeakSpot) weakSpots.get(key);
            spot.maxHP    = maxHP / weakSpotCount;
            spot.currentHP = spot.maxHP;
        }
    }


    /**
     * Frees the timer, the cinematic and each weak spot before the base class. The flag blocks a
     * nested call during the run and is reset afterward, so a later call runs in full.
     */
    @Override
    public void _deallocateClass()
    {
        if (isDeallocated6) return;
        isDeallocated6 = true;

        attackPool  = null;
        if (restTimer != null) restTimer.dispose();
        restTimer = null;

        armBoneOne  = null;
        armBoneTwo  = null;
        bombBoneA = null;
        bombBoneB = null;
        bombBoneC = null;
        bombBoneD = null;
        smallBotBone  = null;

        if (introCinematic != null) introCinematic._deallocateClass();
        introCinematic = null;

        weakSpotBones = null;

        if (weakSpots != null)
        {
            for (Iterator it = weakSpots.keyIterator(); it.moveNext(); )
            {
                if (weakSpots.get((String) it.getCurrent()) != null)
                    ((WeakSpot) weakSpots.get((String) it.getCurrent()))._deallocateClass();
            }
            weakSpots.clear();
        }
        weakSpots = null;

        super._deallocateClass();
        isDeallocated6 = false;
    }


    /**
     * Mix durations in seconds between animation pairs: 0.2 from walk to idle, and 0.01 from idle
     * into each attack start and from each attack end back to idle.
     */
    public final void setAnimationMixes()
    {
        ((SkeletonAnimation) animation).skeleton.setMixByIds(Constants.BUG_SEMI_BOSS.WALK, Constants.BUG_SEMI_BOSS.IDLE, 0.2f);
        ((SkeletonAnimation) animation).skeleton.setMixByIds(Constants.BUG_SEMI_BOSS.IDLE, Constants.BUG_SEMI_BOSS.CHASER_ATTACK_START, 0.01f);
        ((SkeletonAnimation) animation).skeleton.setMixByIds(Constants.BUG_SEMI_BOSS.IDLE, Constants.BUG_SEMI_BOSS.SPIDER_ATTACK_START, 0.01f);
        ((SkeletonAnimation) animation).skeleton.setMixByIds(Constants.BUG_SEMI_BOSS.IDLE, Constants.BUG_SEMI_BOSS.RANDOM_ATTACK_START, 0.01f);
        ((SkeletonAnimation) animation).skeleton.setMixByIds(Constants.BUG_SEMI_BOSS.IDLE, Constants.BUG_SEMI_BOSS.ROOF_ATTACK_START, 0.01f);
        ((SkeletonAnimation) animation).skeleton.setMixByIds(Constants.BUG_SEMI_BOSS.CHASER_ATTACK_END, Constants.BUG_SEMI_BOSS.IDLE, 0.01f);
        ((SkeletonAnimation) animation).skeleton.setMixByIds(Constants.BUG_SEMI_BOSS.SPIDER_ATTACK_END, Constants.BUG_SEMI_BOSS.IDLE, 0.01f);
        ((SkeletonAnimation) animation).skeleton.setMixByIds(Constants.BUG_SEMI_BOSS.RANDOM_ATTACK_END, Constants.BUG_SEMI_BOSS.IDLE, 0.01f);
        ((SkeletonAnimation) animation).skeleton.setMixByIds(Constants.BUG_SEMI_BOSS.ROOF_ATTACK_END, Constants.BUG_SEMI_BOSS.IDLE, 0.01f);
    }


    /**
     * Turns the comma list in attacks into pool ids, trimming spaces. Without the key, or when no
     * entry is recognized, all four ids [1, 2, 3, 8] come back. For example, "roof, spider, laser"
     * gives [1, 8]. Duplicates are kept, so "roof,roof" gives [1, 1].
     */
    public Integer[] parseAttackTypes(DictionaryKeyValue attributes)
    {
        Integer defaultRoof   = 8;
        Integer defaultRandom = 3;
        Integer defaultChaser = 2;
        Integer defaultDrop   = 1;

        if (!attributes.containsKey("attacks"))
        {
            return new Integer[]{defaultDrop, defaultChaser, defaultRandom, defaultRoof};
        }
        String[] rawTypes = Utility.splitString(
                (String) attributes.get("attacks"), ","
                                               );
        Integer[] result = new Integer[rawTypes.length];
        int count = 0;
        for (int i = 0; i < rawTypes.length; i++)
        {
            // Attack names map to the ids that chooseNextAttack switches on: "roof"→1,
            // "randomShoot"→2, "chaser"→3, "spider"→8. Go by the values, not the local variable
            // names. A name that matches none of these is skipped.
            String rawType = rawTypes[i].trim();
            if (rawType.equals("roof"))           result[count++] = defaultDrop;
            else if (rawType.equals("randomShoot")) result[count++] = defaultChaser;
            else if (rawType.equals("chaser"))      result[count++] = defaultRandom;
            else if (rawType.equals("spider"))      result[count++] = defaultRoof;
        }
        if (count == 0)
        {
            return new Integer[]{defaultDrop, defaultChaser, defaultRandom, defaultRoof};
        }
        Integer[] valid = new Integer[count];
        System.arraycopy(result, 0, valid, 0, count);
        return valid;
    }


    /**
     * Holds the attack ids chooseNextAttack draws from; the constructor builds it and deallocation
     * clears it.
     */
    public NumberPool attackPool;
}
