/*
 * Drives a Spine-skeleton enemy whose behaviour comes from per-object map attributes, with a
 * shared CSV of defaults behind them. The constructor builds the skeleton animation and its
 * collision shape, then reads the configuration. After that it picks the first animation, computes
 * bounds with parallax widening, and applies animation mixing and aim bones. Each update moves the
 * enemy by exactly one mode in priority order, aims bones, turns to face the player, and then
 * updateTrails advances the skeleton and collision. Damage passes through filters before reaching
 * the base class and may start a hurt animation. Death goes through explodeOnDeath to drop coins
 * and play a die animation, and onAnimStateComplete chains die, hurt, strike and laugh animations
 * from there.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.BlendMode;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.Coin;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.CustomAnimStrikeTarget;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.ExplosionFrame;
import com.taltavik.newgameproject.HealthBar;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.PowerUps;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.BitmapTrail;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletTrailMetaData;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import java.util.Iterator;

/**
 * Animation ids are integer hashes of animation names from PlatformService.hashString, so every
 * comparison below is between hashes, and -1 marks an id that was never set.
 */
public class EnemyCustomAnim extends Enemy {
    /**
     * Multiplies per-update movement in moveByVelocity and in the strike-target approach; at 1 the
     * enemy moves by exactly velocity or arrivalSpeed each update.
     */
    public float timeScale = 1f;
    public boolean trailEnabled;
    public int strikeDieAnim;
    public int dieFireAnim;
    public int dieShockAnim;
    /**
     * -999 is the "no target" value: the strike-target approach runs only while both coordinates
     * differ from it.
     */
    public float strikeTargetX = -999f, strikeTargetY = -999f;
    /**
     * Largest step per update toward the strike target, scaled by timeScale, and zeroed once the
     * target is reached so later moveTowards calls stop moving.
     */
    public float arrivalSpeed;


    /**
     * Hashed names from the strikeAnimation config; one is picked at random on arrival at the
     * strike target and each time currentStrikeAnim completes.
     */
    public int[] strikeAnimIds;
    /**
     * savedAnim, savedLoopCount and savedAnimTime hold the animation interrupted by a hurt
     * animation, so onAnimStateComplete can resume it.
     */
    public int savedAnim;
    public int savedLoopCount;
    public float savedAnimTime;
    public boolean shakeOnHurt;
    public boolean shakeOnHurtBig;
    /**
     * Parallel to hurtAnimNames: when the animation hurtAnimIds[i] completes, hurtAnimNames[i] is
     * passed to parseAnimToSet.
     */
    public int[] hurtAnimIds;
    public String[] hurtAnimNames;
    /**
     * lockX and lockY cancel the parallax offset on that axis in paint.
     */
    public boolean lockX;
    public boolean lockY;
    public float explosiveDamage;
    public boolean ignoreDamageFromParent;
    public boolean ignoreBullets;
    public boolean ignoreEnemyBullet;

    /**
     * The four aim arrays are parallel, one entry per bone whose name contains "aimTargetBone";
     * they stay null when the skeleton has no such bone, which also turns off updateAim.
     */
    public Bone[] aimBones;
    public float[] aimCurrentAngles;
    public float[] aimTargetAngles;
    public float[] aimLerpSpeeds;



    /**
     * The skeleton is flipped horizontally whenever facingDirection equals defaultFacing.
     */
    public int facingDirection;
    public int defaultFacing = 1;
    /**
     * When set, a finished die animation is followed by the explosive-object animation instead of
     * removal.
     */
    public boolean hasExplosiveAnim;
    public boolean facePlayer;
    public boolean removeSpawnerOnDie;
    public float laughProbability;
    public boolean moveInScreen2;
    /**
     * Animation to resume after the laugh animation completes; it is recorded just before the
     * laugh starts.
     */
    public int laughAnim = -1;
    public VFXData dieVfxData;
    public boolean targetPlayer;
    public boolean hideOnDie;
    public boolean hasVelocity;
    public boolean hurtEnemyAndPlayer;
    public SkeletonResources skeletonResources;
    public boolean playHurt;
    /**
     * Every skeleton animation whose name contains "hurt"; playRandomHurt picks from it. It is
     * separate from hurtAnimIds, which comes from the nextAnim attribute.
     */
    public int[] hurtAnimIdList;
    /**
     * Stays 0 until an arrival or strike animation is chosen; the "reset" switch uses 0 to fall
     * back to setInitialAnim.
     */
    public int currentStrikeAnim;
    public boolean rotateWithParentBone;
    public BulletTrailMetaData trailLeftData, trailRightData;
    public BitmapTrail trailLeft, trailRight;
    public boolean critDamageOnly;


    /**
     * Re-entry guard for _deallocateClass.
     */
    public boolean deallocating = false;
    public float vfxBoundsMultiplier;
    public boolean resetRotationOnDie;
    /**
     * Map-space bounds before parallax widening, from map position plus or minus half the scaled
     * animation size.
     */
    public float baseLeft;
    public float baseTop;
    public float baseRight;
    public float baseBottom;
    /**
     * Screen offset factor used in paint: -z/1000 when |z| is above 20, else 0. For z = 200 it is
     * -0.2.
     */
    public float parallaxFactor;
    /**
     * Static, so every instance shares one parsed copy of the CSV defaults.
     */
    public static ConfigrationAttributes defaultConfig;
    /**
     * Parsed from touchCoinsToSpawnOnDie; -1 in either field turns off the min/max coin drop in
     * dropCoins.
     */
    public int minCoinsOnDie;
    public int maxCoinsOnDie;
    public boolean showHandTutorialOnCoin;
    public Bone coinBone;
    public boolean useParentBoneScale;
    public int coinsToSpawnOnDie;
    public String enemyToTintNames;
    public Enemy[] enemiesToTint;
    public Point startPosition;
    /**
     * trailFrameCount, trailEffectName and trailWidth come from the comma-separated trailEffect
     * setting.
     */
    public int trailFrameCount;
    public String trailEffectName;
    public int trailWidth;
    public String[] hideConditions;
    public float animWidth;
    public float animHeight;
    /**
     * False until the first updateTrails call, which initializes the trails a second time with
     * fixed fade settings.
     */
    public boolean trailsInitialized;

    /**
     * Loads the CSV defaults lazily on first use; later calls return at once.
     */
    public static void ensureConfig() {
        if (defaultConfig != null)
            return;
        defaultConfig = new ConfigrationAttributes("Configs/GameObjects/enemies/EnemyCustomAnim.csv");
    }

    /**
     * Construction order matters: the skeleton must exist before bone lookups, and applyConfig
     * must run before the collision layer is chosen because it sets hurtEnemyAndPlayer.
     */
    public EnemyCustomAnim(SkeletonResources res, EntityMapInfo eMapInfo) {
        super(432, eMapInfo);
        ensureConfig();
        // A copy of the spawn position; paint later reuses it as scratch storage each frame.
        startPosition = new Point(position);
        // Builds the skeleton and fills hurtAnimIdList; every skeleton lookup below depends on it.
        createAnimation(res);
        // findBone returns null when the skeleton has no bone of that name, so these fields may be
        // null.
        targetBoneChaserBullet = animation.skeleton.skeleton.findBone("boundingbox");
        coinBone = animation.skeleton.skeleton.findBone("coinBone");
        collision = new CollisionSpine(animation.skeleton.skeleton);
        // Reads map attributes with CSV fallback and fills most behaviour flags, strike and die
        // animations, and trails.
        applyConfig(eMapInfo.attributes);
        // Checks whether the skeleton data contains the explosive-object animation by its cached
        // name.
        hasExplosiveAnim = this.animation.skeleton.skeleton.getData().findAnimation(PlatformService.getCachedString(Constants.EXPLOSIVE_OBJECT.animId)) != null;
        if (hurtEnemyAndPlayer) {
            collision.setLayerName("environmentalDamage");
        } else {
            collision.setLayerName("enemyLayer");
        }


        // Sets scale, the first animation and bounds. The following advance and updateBounds pose
        // the skeleton once so collision bounds match that first pose.
        setupFromMapInfo(res, eMapInfo);
        animation.advance();
        collision.updateBounds();

        //setup for hide condition
        String hideCondition = eMapInfo.attributes.get("hideCondition");
        if (hideCondition != null) {
            // Regex "\\|" splits on a literal pipe: "a|b" gives ["a", "b"].
            hideConditions = Utility.splitString(hideCondition, "\\|");
        }

        if (eMapInfo.attributes.containsKey("mixing")) {
            // See applyMixing for the mix string format.
            applyMixing(eMapInfo.attributes.get("mixing"));
        }
        initFromAttributes(defaultConfig);
        // Only non-human enemies explode on death.
        explodeOnDie = !isHuman;
        // setupFromMapInfo used the absolute scale, so a negative map x scale shows up only
        // through facingDirection.
        facingDirection = Utility.sign(eMapInfo.scale[0]);
        useWaveSpawnPointScale = true;
        // A case-insensitive substring test, since both sides are lowercased, e.g. "EndBoss_2"
        // matches.
        hasParachuteChild = name.toLowerCase().contains("endBoss".toLowerCase());


        findAimBones();
        // Auto-aim uses a dedicated "autoAim" bone when present, otherwise the weapon bone.
        autoAimBone = animation.skeleton.skeleton.findBone("autoAim");
        if(autoAimBone == null){
            autoAimBone = weaponBone;
        }

    }

    /**
     * Hash of "laugh", compared with completed and looped animation ids.
     */
    public static int laughAnimHash = PlatformService.hashString("laugh");

    /**
     * Walks back from the last character over digits and keeps the prefix: "strike12" gives
     * "strike". The string must be non-empty and contain a non-digit, or charAt throws.
     */
    public static String stripTrailingDigits(String s) {
        int i = s.length() - 1;
        char c = s.charAt(i);
        while (c >= '0' && c <= '9') {
            c = s.charAt(--i);
        }
        i++;
        return s.substring(0, i);
    }

    /**
     * HP and speed read only the map attributes before falling back to the CSV fields. Every other
     * key goes through getConfigString, so each key must exist in one of the two sources for the
     * parse calls to succeed.
     */
    private void applyConfig(DictionaryKeyValue attributes) {
        maxHP = attributes.containsKey("HP") ? Float.parseFloat((String) attributes.get("HP")) : defaultConfig.hp;
        // Assignment inside the test: damage takes the acidicBodyDamage value, and any non-zero
        // value turns on the acid body.
        if ((damage = getConfigFloat("acidicBodyDamage")) != 0) {
            isAcidBody = true;
        }
        movementSpeed = attributes.containsKey("speed") ? Float.parseFloat((String) attributes.get("speed")) : defaultConfig.speed;
        velocity.x = Float.parseFloat(getConfigString("velocityX"));
        velocity.y = Float.parseFloat(getConfigString("velocityY"));
        // Selects the velocity movement branch in updateEnemy.
        hasVelocity = velocity.x != 0 || velocity.y != 0;
        currentHP = maxHP;
        isImmune = Boolean.parseBoolean(getConfigString("isImmune"));
        rotateWithParentBone = !Boolean.parseBoolean(getConfigString("dontRotateWithParentBone"));
        // Either spelling of the key enables it.
        boolean _ignoreBullets = (Boolean.parseBoolean(getConfigString("ignoreBullet")) || Boolean.parseBoolean(getConfigString("ignoreBullets")));
        ignoreBullets = _ignoreBullets;
        ignoreEnemyBullet = Boolean.parseBoolean(getConfigString("ignoreEnemyBullet"));
        parseStrikeAnims();
        hurtEnemyAndPlayer = Boolean.parseBoolean(getConfigString("hurtEnemyAndPlayer"));
        explosiveDamage = Float.parseFloat(getConfigString("explosiveDamage"));
        targetPlayer = Boolean.parseBoolean(getConfigString("targetPlayer"));
        removeSpawnerOnDie = Boolean.parseBoolean(getConfigString("removeBulletSpawnerOnDie"));
        shakeOnHurt = Boolean.parseBoolean(getConfigString("shakeOnHurt"));
        shakeOnHurtBig = Boolean.parseBoolean(getConfigString("shakeOnHurtBig"));
        ignoreDamageFromParent = Boolean.parseBoolean(getConfigString("ignoreDamageFromParent"));
        resetRotationOnDie = Boolean.parseBoolean(getConfigString("resetRotationOnDie"));
        vfxBoundsMultiplier = Float.parseFloat(getConfigString("vfxBoundsMultiplier"));
        moveInScreen2 = Boolean.parseBoolean(getConfigString("moveInScreen"));
        // Reset before parseDieAnim, so a dieAnimation of "-1" leaves no die animation and
        // explodeOnDeath removes the enemy directly.
        strikeDieAnim = -1;
        critDamageOnly = Boolean.parseBoolean(getConfigString("critDmgOnly"));
        facePlayer = Boolean.parseBoolean(getConfigString("facePlayer"));
        hideOnDie = Boolean.parseBoolean(getConfigString("hideOnDie"));
        isHuman = Boolean.parseBoolean(getConfigString("isHuman"));
        laughProbability = Float.parseFloat(getConfigString("laughProbability"));
        playHurt = Boolean.parseBoolean(getConfigString("playHurt"));
        arrivalSpeed = Float.parseFloat(getConfigString("arrivalSpeed"));
        strikeTargetX = Float.parseFloat(getConfigString("strikeTargetX"));
        strikeTargetY = Float.parseFloat(getConfigString("strikeTargetY"));

        canTakeDamage = Boolean.parseBoolean(getConfigString("tintEnemy"));
        showHandTutorialOnCoin = Boolean.parseBoolean(getConfigString("showHandTutorialOnCoin"));
        useParentBoneScale = Boolean.parseBoolean(getConfigString("useParentBoneScale"));

        // The Y value is negated only when it is not the -999 marker, so an unset target stays
        // unset: 300 becomes -300, and -999 stays -999.
        if (strikeTargetY != -999f) {
            strikeTargetY = -strikeTargetY;
        }

        coinsToSpawnOnDie = Integer.parseInt(getConfigString("coinsToSpawnOnDie"));
        // "2,5" gives min 2 and max 5; a single value "5" gives min 1 and max 5.
        String[] touchCoins = getConfigString("touchCoinsToSpawnOnDie").split(",");
        if (touchCoins.length > 1) {
            minCoinsOnDie = Integer.parseInt(touchCoins[0]);
            maxCoinsOnDie = Integer.parseInt(touchCoins[1]);
        } else if (touchCoins.length == 1) {
            minCoinsOnDie = 1;
            maxCoinsOnDie = Integer.parseInt(touchCoins[0]);
        }

        String dieAnim = getConfigString("dieAnimation");
        if (!dieAnim.equals("-1")) {
            parseDieAnim(dieAnim);
        }
        // Each picks one random animation whose name contains the text, or -1 if none does; the
        // choice is fixed for this enemy's lifetime.
        dieFireAnim = findAnimContaining("die_fire", animation.skeleton);
        dieShockAnim = findAnimContaining("die_shock", animation.skeleton);

        // visible=false in config starts the enemy hidden.
        hide = !Boolean.parseBoolean(getConfigString("visible"));
        dieVfxData = VFXData.parse(getConfigString("dieVFXType"));
        // Read from the map attributes only, with no CSV fallback; null leaves the hurt mapping
        // unset.
        setHurtAnims(entityMapInfo.attributes.get("nextAnim"));
        useSpawnPointDrawOrder = Boolean.parseBoolean(getConfigString("useSpawnPointDrawOrder"));
        // Presence is tested in the map attributes, but the value is read through getConfigString.
        if (entityMapInfo.attributes.containsKey("enemyToTint")) {
            enemyToTintNames = getConfigString("enemyToTint");
        }

        setTrailEffect(getConfigString("trailEffect"));




    }

    /**
     * A map attribute overrides the CSV default of the same key.
     */
    private String getConfigString(String key) {
        return entityMapInfo.attributes.getOrDefault(key, defaultConfig.attributes.get(key));
    }

    private float getConfigFloat(String key) {
        return Float.parseFloat(entityMapInfo.attributes.getOrDefault(key, defaultConfig.attributes.get(key)));
    }

    /**
     * Sends external event 10 to any enemy it touches; collisions with non-enemies do nothing
     * here.
     */
    @Override
    public void handleCollision(GameObject go) {
        if (go.isEnemy) {
            go.onExternalEvent(10, this);
        }
    }


    /**
     * Filters run in order: immunity, then damage from its own parent, then bullet rules. An
     * immune target or a non-critical hit on a crit-only target sends event 12 back to the bullet.
     * Bullet types 2 and 1 are dropped silently when the matching ignore flag is set.
     */
    @Override
    public void applyDamage(Entity damager, float damage) {
        if (isImmune) {
            if (damager != null && damager.isBullet) {
                damager.onExternalEvent(12, this);
            }
            return;
        }

        if (ignoreDamageFromParent && damager != null && parent != null && damager.UID == parent.UID)
            return;
        if (damager != null && damager.isBullet) {
            Bullet b = damager.bullet;
            if (b != null) {
                if (critDamageOnly && !b.isCritical) {
                    damager.onExternalEvent(12, this);
                    return;
                }
                if (ignoreEnemyBullet && b.type == 2)
                    return;
                if (ignoreBullets && b.type == 1) {
                    return;
                }
            }
        }

        super.applyDamage(damager, damage);
        // A hurt animation plays only if the hit left the enemy alive, playHurt is on and the
        // skeleton has at least one "hurt" animation.
        if (currentHP > 0 && playHurt && hurtAnimIdList.length > 0) {

            playRandomHurt();
        }

    }

    /**
     * Drawing happens in paint instead.
     */
    @Override
    public void drawEnemy(PolygonSpriteBatch polyBatch, Point cameraPoint) {

    }

    /**
     * Movement branches are exclusive in priority order: parent bone, screen bounce, constant
     * velocity, then strike-target approach. Aiming, facing and updateTrails run after movement on
     * every update.
     */
    @Override
    public void updateEnemy() {

        if (pathWay != null) {
            followPathWay();
        }
        if (aimBones != null) {
            updateAim();
        }

        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            if (rotateWithParentBone) {
                rotation = parentBone.getRotation();
            }
            if (useParentBoneScale) {
                setScale(parentBone.getScaleX(), parentBone.getScaleY());
            }
        } else if (moveInScreen2) {
            bounceInCamera();
        } else if (hasVelocity) {
            moveByVelocity();
        } else if (isMovingToStrikeTarget()) {
            // Steps each axis toward the target by at most arrivalSpeed * timeScale; once
            // arrivalSpeed is 0 the position stays put.
            position.x = Utility.moveTowards(position.x, strikeTargetX, arrivalSpeed * timeScale);
            position.y = Utility.moveTowards(position.y, strikeTargetY, arrivalSpeed * timeScale);
            moveTowardStrikeTarget(); // starts a strike animation once the target is reached
        }

        // Points rotation at the angle from EnemyUtils.getBoneDistance for the weapon bone, adding
        // 180 when facing left so the mirrored skeleton still points at it.
        if (targetPlayer) {
            float a = EnemyUtils.getBoneDistance(this, weaponBone);
            rotation = a;
            rotation = facingDirection == -1 ? 180 + a : a;
        }
        faceTargetPlayer();

        // Besides trails, this advances the skeleton animation and collision bounds, so it must
        // run every update.
        updateTrails();

        // Recomputed every update, so switches that change isImmune or ignoreBullets take effect
        // on the next frame.
        targetable = !isImmune && !ignoreBullets;
    }


    @Override
    public void explodeOnDeath(Entity killer) {
        // An enemy outside the paint rectangle is removed at once, with no coins and no die
        // animation.
        if (!Utility.overlapsRect(this, PolygonMap.paintRect)) {
            setRemove(true);
            return;
        }

        // Reduces to "not a parachute child, or parent flagged"; otherwise a parachute child drops
        // its coins on animation event 16.
        if (!hasParachuteChild || (hasParachuteChild && isParentFlagged())) {
            dropCoins();
        }

        // With a die animation, removal waits for onAnimStateComplete. With hideOnDie and no die
        // animation, the enemy is neither removed nor animated here.
        if (strikeDieAnim != -1) {
            onDieAnim(killer);
        } else if (!hideOnDie) {
            setRemove(true);
        }
    }

    /**
     * Expected format is "boneA-boneB,effect,width,frames", e.g. "handL-handR,glow,20,8".
     * "fireTrail" stores the name, width and frames but creates no trail objects. Trails are built
     * only when exactly two bone names are given.
     */
    public final void setTrailEffect(String str) {
        if (str == null) {
            return;
        }
        // Set before any trail exists, so paintTrail null-checks each trail.
        trailEnabled = true;
        String[] parts = str.split(",");
        String[] bones = parts[0].split("-");


        trailEffectName = parts[1];
        trailWidth = Integer.parseInt(parts[2]);
        trailFrameCount = Integer.parseInt(parts[3]);

        if (trailEffectName.equals("fireTrail")) {
            return;
        }


        if (bones.length == 2) {
            trailLeft = new BitmapTrail();
            trailRight = new BitmapTrail();
            trailLeftData = new BulletTrailMetaData(trailEffectName, this, 3, 0, animation.skeleton.skeleton.findBone(bones[0]), 6, 150);
            trailRightData = new BulletTrailMetaData(trailEffectName, this, 3, 0, animation.skeleton.skeleton.findBone(bones[1]), 6, 150);
            trailLeft.initialize(trailLeftData, this);
            trailRight.initialize(trailRightData, this);

        }
    }

    /**
     * Format is "hurtAnim,nextAnim|...": "hurtA,idle|hurtB,walk" maps hash("hurtA") to "idle" and
     * hash("hurtB") to "walk".
     */
    public final void setHurtAnims(String str) {
        if (str == null) {
            return;
        }
        String[] anims = str.split("\\|");
        hurtAnimIds = new int[anims.length];
        hurtAnimNames = new String[anims.length];

        for (int i = 0; i < anims.length; i++) {
            String[] props = anims[i].split(",");
            hurtAnimIds[i] = PlatformService.hashString(props[0]);
            hurtAnimNames[i] = props[1];
        }
    }

    /**
     * Runs only during the current strike animation with a target set. Once within range, it
     * switches to a random strike animation and zeroes arrivalSpeed. If that pick differs from
     * currentStrikeAnim, isMovingToStrikeTarget turns false and updateEnemy stops the approach.
     */
    public final void moveTowardStrikeTarget() {

        // Check if the current animation is a strike animation
        if (isStrikeAnim(animation.animationId) && strikeTargetX != -999f && strikeTargetY != -999f) {
            float squaredDistance = Utility.squaredDistance(position.x, position.y, strikeTargetX, strikeTargetY);

            if (squaredDistance < 400) {  //20px * 20px
                // Get a random index to select from strike animations
                int random = PlatformService.randomIntBelow(strikeAnimIds.length);
                animation.play(strikeAnimIds[random], false, -1);
                arrivalSpeed = 0;
            }
        }
    }

    /**
     * Runs from onCreatedAllObjects, so the decoration named by "belongsTo" exists. Only a
     * CustomAnimStrikeTarget replaces the configured target, and its Y is used as is, without the
     * negation applied to config values.
     */
    public final void findStrikeTarget() {
        String name = entityMapInfo.attributes.get("belongsTo");
        if (name == null) {
            return;
        }

        Entity e = (Entity) PolygonMap.decorationsByName.get(name);
        if (e instanceof CustomAnimStrikeTarget) {
            Point cd = ((CustomAnimStrikeTarget) e).position;
            strikeTargetX = cd.x;
            strikeTargetY = cd.y;
        }
    }


    /**
     * Substring match, so "hurt", "hurt_2" and "big_hurt" all count; the result may be an empty
     * array.
     */
    public final void loadHurtAnims() {
        Iterator<com.esotericsoftware.spine.Animation> iterator = animation.skeleton.skeleton.getData().getAnimations().iterator();
        ArrayList<Integer> list = new ArrayList<>();
        while (iterator.hasNext()) {
            com.esotericsoftware.spine.Animation animation1 = iterator.next();
            if (animation1.getName().contains("hurt")) {
                list.add(PlatformService.hashString(animation1.getName()));
            }
        }

        // load into array.
        hurtAnimIdList = new int[list.count()];
        for (int i = 0; i < hurtAnimIdList.length; i++) {
            hurtAnimIdList[i] = list.get(i);
        }
    }

    /**
     * The skeleton's "boneLerp" event string sets the lerp speeds. "0.2" gives every aim bone 0.2.
     * "boneA-0.1,boneB-0.3" gives each named bone its own speed. The first entry without a dash
     * ends parsing and applies to all bones, overriding earlier per-bone entries.
     */
    public final void findAimBones() {
        ArrayList<Bone> bones = new ArrayList<>();
        for (Bone bone : animation.skeleton.skeleton.getBones()) {
            if (bone.getData().getName().contains("aimTargetBone")) {
                bones.add(bone);
            }
        }

        if (bones.count() >= 1) {
            // read the bone lerp speeds.
            String skillLevels = animation.skeleton.skeleton.getData().findEvent("boneLerp").getString();
            DictionaryKeyValue dkv = new DictionaryKeyValue();
            String[] splitted = skillLevels.split(",");

            // -999 means "no shared speed", which sends the lookup below to the per-bone
            // dictionary.
            float defaultLerp = -999;

            // a single value is a default lerp speed for all bones,
            // otherwise each entry is "boneName-speed".
            for (int i = 0; i < splitted.length; i++) {
                String[] db = splitted[i].split("-");
                if (db.length == 1) {
                    defaultLerp = Float.parseFloat(db[0]);
                    break;
                }

                dkv.put(db[0], Float.parseFloat(db[1]));
            }
            aimBones = new Bone[bones.count()];
            aimCurrentAngles = new float[aimBones.length];
            aimTargetAngles = new float[aimBones.length];
            aimLerpSpeeds = new float[aimBones.length];
            for (int i = 0; i < aimBones.length; i++) {
                aimBones[i] = bones.get(i);

                if (defaultLerp == -999) {
                    aimLerpSpeeds[i] = (Float) dkv.get(aimBones[i].getData().getName());
                } else {
                    aimLerpSpeeds[i] = defaultLerp;
                }
            }
        }
    }

    /**
     * Returns the position in hurtAnimIds, or -1 when it is absent or no nextAnim mapping was set.
     */
    public final int indexOfHurtAnim(int animID) {
        for (int i = 0; hurtAnimIds != null && i < hurtAnimIds.length; i++) {
            if (hurtAnimIds[i] == animID) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Event key 22 turns the acid body on and 23 turns it off. Key 16 drops coins for a parachute
     * child whose parent is not flagged, then spawns an unlock card for each idle item of the
     * current level.
     */
    @Override
    public void onCustomAnimEvent(int key, float value, String name) {
        super.onCustomAnimEvent(key, value, name);

        if (key == 22) {
            isAcidBody = true;
        }else if(key == 23){
            isAcidBody = false;
        }
        if (key == 16) {
            if (hasParachuteChild) {
                if (!isParentFlagged()) {
                    dropCoins();
                }
            }
            String idleAbilities = LevelInfo.getCurrentLevel().idleItems;
            // Cards are spaced 150 units apart along x: items "a, b" spawn at x and x + 150. Each
            // name is trimmed before lookup.
            if (idleAbilities != null && !idleAbilities.equals("")) {

                String allAbilities[] = idleAbilities.split(",");
                for (int i = 0; i < allAbilities.length; i++) {
                    String objectName = allAbilities[i].trim();
                    String ability = (String) PowerUps.internalNameByObjectName.get(objectName);
                    // The card kind comes from whether the object name is an ability; the card
                    // payload is the internal name mapped from it.
                    if(PowerUps.isAbilityName(objectName)) {
                        UnlockCard.spawn(position.x + i*150, position.y, "idleAbilities", ability);
                    } else
                        UnlockCard.spawn(position.x + i*150, position.y, "idleGun", ability);
                }
            }
        }
    }

    /**
     * For each aim bone, the current angle is the negated world rotation and the target comes from
     * EnemyUtils.getBoneDistance. The bone's local rotation is nudged by the lerped difference,
     * with the sign flipped when the skeleton is mirrored. Bones freeze once HP reaches 0.
     */
    @Override
    public void updateAim() {
        if (currentHP <= 0) {
            return;
        }

        for (int i = 0; i < aimBones.length; i++) {
            aimTargetAngles[i] = EnemyUtils.getBoneDistance(enemy, aimBones[i]);

            aimCurrentAngles[i] = Utility.normalizeAngle(-aimBones[i].getWorldRotationX());

            // set rotation at the bone
            float rotation = Utility.normalizeAngle(Utility.lerpAngle(aimCurrentAngles[i], aimTargetAngles[i], aimLerpSpeeds[i]) - aimCurrentAngles[i]);
            rotation = animation.skeleton.skeleton.getFlipX() ? -1 * rotation : rotation;
            aimBones[i].setRotation(aimBones[i].getRotation() + rotation);
        }
    }

    /**
     * Keeps the enemy inside a 5% margin of the camera view and reverses the velocity component at
     * each edge. In a 1000-wide view starting at x = 0, x is held between 50 and 950.
     */
    private void bounceInCamera() {
        moveByVelocity();
        if (position.x > CameraController.getViewEndX() - CameraController.getViewWidth() * 0.05) {
            velocity.x = -velocity.x;
            position.x = CameraController.getViewEndX() - CameraController.getViewWidth() * 0.05f;
        } else if (position.x < CameraController.getViewX() + CameraController.getViewWidth() * 0.05) {
            velocity.x = -velocity.x;
            position.x = CameraController.getViewX() + CameraController.getViewWidth() * 0.05f;
        }

        if (position.y > CameraController.getViewBottom() - CameraController.getViewHeight() * 0.05) {
            velocity.y = -velocity.y;
            position.y = CameraController.getViewBottom() - CameraController.getViewHeight() * 0.05f;
        } else if (position.y < CameraController.getViewY() + CameraController.getViewHeight() * 0.05) {
            velocity.y = -velocity.y;
            position.y = CameraController.getViewY() + CameraController.getViewHeight() * 0.05f;
        }
    }

    /**
     * Scale uses absolute values, because mirroring is handled by facingDirection.
     */
    public final void setupFromMapInfo(SkeletonResources res, EntityMapInfo eMapInfo) {
        setScale(Math.abs(eMapInfo.scale[0]), Math.abs(eMapInfo.scale[1]));
        lockX = (eMapInfo.attributes.getOrDefault("lockX", "false")).equals("true");
        lockY = (eMapInfo.attributes.getOrDefault("lockY", "false")).equals("true");

        setInitialAnim(eMapInfo);

        Array<Slot> slots = animation.skeleton.skeleton.getSlots();
        for (int i = 0; i < slots.size; i++) {
            // One additive slot is enough to mark the whole animation as additive.
            if (slots.get(i).getData().getBlendMode() == BlendMode.additive) {
                isAdditiveAnim = true;
                break;
            }
        }

        // Set bounding box
        animWidth = animation.getWidth();
        animHeight = animation.getHeight();
        // Example: width 200 and x scale -1.5 put left and right 150 units either side of the map
        // x.
        left = baseLeft = eMapInfo.position[0] - ((animWidth / 2) * Math.abs(eMapInfo.scale[0]));
        right = baseRight = eMapInfo.position[0] + ((animWidth / 2) * Math.abs(eMapInfo.scale[0]));
        top = baseTop = eMapInfo.position[1] - ((animHeight / 2) * Math.abs(eMapInfo.scale[1]));
        bottom = baseBottom = eMapInfo.position[1] + ((animHeight / 2) * Math.abs(eMapInfo.scale[1]));
        // moveWithPlayer replaces the map depth z, which drives bounds widening and parallax.
        if (eMapInfo.attributes.containsKey("moveWithPlayer")) {
            eMapInfo.position[2] = Float.parseFloat(eMapInfo.attributes.get("moveWithPlayer"));
            position.z = eMapInfo.position[2];
        }

        // Widens bounds by |z|/(1000-|z|) times half of 1.5 screens plus the scaled size. With z =
        // 500 the factor is 1, so a 1000-wide screen and 200 scaled width add 850 on each side.
        if (Math.abs(eMapInfo.position[2]) <= 1000f) {
            left -= (((Math.abs(eMapInfo.position[2]))) / (1000f - (Math.abs(eMapInfo.position[2]))) * (GameManager.screenWidth * 1.5f + (getScaleX() * animation.getWidth())) / 2);
            right += (((Math.abs(eMapInfo.position[2]))) / (1000f - (Math.abs(eMapInfo.position[2]))) * (GameManager.screenWidth * 1.5f + (getScaleX() * animation.getWidth())) / 2);
            top -= (((Math.abs(eMapInfo.position[2]))) / (1000f - (Math.abs(eMapInfo.position[2]))) * (GameManager.screenHeight * 1.5f + (getScaleY() * animation.getHeight())) / 2);
            bottom += (((Math.abs(eMapInfo.position[2]))) / (1000f - (Math.abs(eMapInfo.position[2]))) * (GameManager.screenHeight * 1.5f + (getScaleY() * animation.getHeight())) / 2);
        }
        if (Math.abs(eMapInfo.position[2]) > 20f) {
            parallaxFactor = -eMapInfo.position[2] / 1000f;
        } else {
            parallaxFactor = 0;
        }
    }

    /**
     * Compares only against currentStrikeAnim, not against every id in strikeAnimIds.
     */
    public boolean isStrikeAnim(int animIndex) {
        return animIndex == currentStrikeAnim;
    }

    /**
     * Checks run in priority order: a mapped hurt animation moves on to its next animation, and a
     * die animation ends in hide, explosive animation or removal. A finished strike animation
     * picks another strike, any other hurt animation resumes the saved animation, and a finished
     * laugh resumes laughAnim.
     */
    @Override
    public void onAnimStateComplete(int animID) {

        int hurtAnimIndex = indexOfHurtAnim(animID);

        if (hurtAnimIndex != -1) {
            parseAnimToSet(hurtAnimNames[hurtAnimIndex]);
        } else if (animID == strikeDieAnim || animID == dieFireAnim || animID == dieShockAnim) {
            if (fireBurn.active)
                fireBurn.restartAnimations();
            if (hideOnDie) {
                hide = true;
            } else if (hasExplosiveAnim) {
                // Collision is dropped for the explosive animation, so updateObjectBounds falls
                // back to the animation size.
                collision = null;
                animation.play(Constants.EXPLOSIVE_OBJECT.animId, false, -1);
            } else {
                breakFromParent();
                setRemove(true);
            }
        } else if (animID == currentStrikeAnim) {
            int random = PlatformService.randomIntBelow(strikeAnimIds.length);
            animation.play(strikeAnimIds[random], false, -1);
        } else if (isHurtAnim(animID)) {
            // Restores the interrupted animation, its loop count and its track time as saved in
            // playRandomHurt.
            animation.play(savedAnim, true, savedLoopCount);
            animation.skeleton.setTrackTime(savedAnimTime);
        } else if (animID == laughAnimHash) {
            animation.play(laughAnim, true, -1);
        }
    }

    /**
     * Membership test against every "hurt" animation of the skeleton.
     */
    public boolean isHurtAnim(int animID) {
        for (int i = 0; i < hurtAnimIdList.length; i++) {
            if (animID == hurtAnimIdList[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * The flag stops re-entry while resources are released. Each reference is nulled after
     * release, so a repeat call skips what is already gone.
     */
    @Override
    public void _deallocateClass() {
        if (deallocating)
            return;

        deallocating = true;

        if (animation != null)
            animation.deallocate();
        animation = null;
        if (skeletonResources != null)
            skeletonResources.dispose();
        skeletonResources = null;
        if (startPosition != null)
            startPosition.dispose();
        startPosition = null;
        if (trailLeft != null)
            trailLeft.deallocate();
        trailLeft = null;
        if (trailLeftData != null)
            trailLeftData.deallocate();
        trailLeftData = null;
        if (trailRightData != null)
            trailRightData.deallocate();
        trailRightData = null;
        if (trailRight != null)
            trailRight.deallocate();
        trailRight = null;
        if (collision != null)
            collision.dispose();
        collision = null;
        super._deallocateClass();

        deallocating = false;
    }

    /**
     * While a die animation plays, requested animation changes are ignored so the death animation
     * runs to completion.
     */
    @Override
    public void animationChangeEvent(String animToSet) {
        if (isInStunAnim())
            return;
        super.animationChangeEvent(animToSet);

    }

    /**
     * Only humans with a non-zero chance laugh, and only after an animation whose name contains
     * "strike" completes a loop. With 0.25, about one completion in four starts a laugh.
     */
    @Override
    public void animationLoopedCycleComplete(int animId) {

        if (isHuman && laughProbability != 0 && PlatformService.randomFloatRange(0f, 1f) < laughProbability && PlatformService.getCachedString(animId).contains("strike")) {
            laughAnim = animation.animationId;
            animation.play(laughAnimHash, true, 1);
        }
    }

    /**
     * Exceptions while building the skeleton are printed and leave animation unset; loadHurtAnims
     * still runs afterwards.
     */
    public void createAnimation(SkeletonResources resources) {
        this.skeletonResources = resources;
        try {
            SpineSkeleton skeleton = new SpineSkeleton(this, resources);
            animation = new SkeletonAnimation(this, skeleton);
            animation.skeleton.resourceName = resources.path;
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadHurtAnims();
    }

    /**
     * Plain per-update displacement with no bounds; bounceInCamera adds the screen limits.
     */
    public final void moveByVelocity() {
        position.x += velocity.x * timeScale;
        position.y += velocity.y * timeScale;
    }

    @Override
    public void delayedUpdate() {
    }

    /**
     * The current animation is saved only when it is not already a hurt animation, so back-to-back
     * hurts resume the animation from before the first one.
     */
    public final void playRandomHurt() {
        if (!isHurtAnim(animation.animationId)) {
            savedAnim = animation.animationId;
            savedLoopCount = animation.state;
            savedAnimTime = animation.skeleton.getDuration();
        }

        int hurtAnim = hurtAnimIdList[PlatformService.randomIntBelow(hurtAnimIdList.length)];
        animation.play(hurtAnim, false, 1);
    }

    @Override
    public void handleDeath(Entity killer) {
        explodeOnDeath(killer);
    }

    /**
     * Style "---" with no hpBarBone shows no bar. A CSV-only style with no map override and no
     * bone builds a bar with that style at the enemy position; every other case uses the base
     * class.
     */
    @Override
    public HealthBar getHealthBar(EntityMapInfo entityMapInfo) {
        if (gameObject != null && animation != null && animation.skeleton != null)
            hpBarBone = gameObject.animation.skeleton.skeleton.findBone("hpBarBone");

        ensureConfig();
        String showHPBarStyle = getConfigString("showHPBar");
        if (showHPBarStyle != null && showHPBarStyle.equals("---") && hpBarBone == null)
            return null;

        if (showHPBarStyle != null && !entityMapInfo.attributes.containsKey("showHPBar") && hpBarBone == null)
            return new HealthBar(this, showHPBarStyle, position);
        return super.getHealthBar(entityMapInfo);
    }

    /**
     * Accepts a range, "die1-die3" giving die1, die2 and die3, or a comma list "dieA,dieB", and
     * stores the hash of one random entry.
     */
    public final void parseDieAnim(String dieAnim) {
        ArrayList<String> dieAnims = new ArrayList<String>();

        if (dieAnim != null) {
            if (dieAnim.contains("-")) {
                String[] range = dieAnim.split("-");
                String from = range[0];
                String to = range[1];
                String prefix = stripTrailingDigits(from);
                // Both ends are cut at the prefix length of the first end, so "die1-die3" parses 1
                // and 3.
                int start = Integer.parseInt(from.substring(prefix.length()));
                int end = Integer.parseInt(to.substring(prefix.length()));
                for (int i = start; i <= end; i++) {
                    dieAnims.add(prefix + i);
                }
            } else {
                String[] splitted = dieAnim.split(",");
                for (int j = 0; j < splitted.length; j++) {
                    dieAnims.add(splitted[j]);
                }
            }
            strikeDieAnim = PlatformService.hashString(dieAnims.get(PlatformService.randomIntBelow(dieAnims.count())));
        }
    }

    /**
     * Same range or comma syntax as parseDieAnim, but keeps every entry; a missing setting gives
     * an empty array.
     */
    public final void parseStrikeAnims() {
        String attacks = getConfigString("strikeAnimation");
        ArrayList<String> animations = new ArrayList<String>();

        if (attacks != null) {
            if (attacks.contains("-")) {
                String[] range = attacks.split("-");
                String from = range[0];
                String to = range[1];
                String prefix = stripTrailingDigits(from);
                int start = Integer.parseInt(from.substring(prefix.length()));
                int end = Integer.parseInt(to.substring(prefix.length()));
                for (int i = start; i <= end; i++) {
                    animations.add(prefix + i);
                }
            } else {
                String[] splitted = attacks.split(",");
                for (int j = 0; j < splitted.length; j++) {
                    animations.add(splitted[j]);
                }
            }
        }

        strikeAnimIds = new int[animations.count()];

        for (int j = 0; j < strikeAnimIds.length; j++) {
            strikeAnimIds[j] = PlatformService.hashString(animations.get(j));
        }
    }

    /**
     * Returns the hash of a random animation whose name contains the given text, or -1 when none
     * matches.
     */
    public int findAnimContaining(String state, SpineSkeleton res) {

        ArrayList<String> animations = new ArrayList<String>();

        Iterator<com.esotericsoftware.spine.Animation> iterator = res.skeleton.getData().getAnimations().iterator();

        while (iterator.hasNext()) {
            com.esotericsoftware.spine.Animation animation = iterator.next();
            String name = animation.getName();
            if (name.contains(state)) {
                animations.add(name);
            }
        }


        if (animations.count() == 0) {
            return -1;
        }

        return PlatformService.hashString(animations.get(PlatformService.randomIntBelow(animations.count())));
    }

    /**
     * A map-set animToSet wins, so nothing plays in that case; otherwise a random id becomes
     * currentStrikeAnim and plays.
     */
    public void playRandomStrikeAnim(int[] strikeAnims) {
        if (entityMapInfo.attributes.containsKey("animToSet")) {
            return;
        }

        currentStrikeAnim = strikeAnims[PlatformService.randomIntBelow(strikeAnims.length)];
        animation.play(currentStrikeAnim, true, 1);
    }

    /**
     * A fire bullet picks the fire death and starts the burn effect, and a shock bullet picks the
     * shock death, when those animations exist; otherwise strikeDieAnim plays. The die animation
     * plays once, and onAnimStateComplete finishes the death.
     */
    public final void onDieAnim(Entity m) {
        int anim = strikeDieAnim;
        if (m != null && m.bullet != null && m.bullet.bulletData.isFireBullet && dieFireAnim != -1) {
            anim = dieFireAnim;
            fireBurn.start(-1);
        } else if (m != null && m.bullet != null && m.bullet.bulletData.isShockBullet && dieShockAnim != -1) {
            anim = dieShockAnim;
        }
        if (resetRotationOnDie) {
            rotation = 0;
        }

        if (playerDanceOnDie) {
            MusicManager.setVolume(0.3f);
        }
        animation.play(anim, false, 1);

        // Entities with ID 353 are treated as BulletSpawner children; they are reset and removed
        // unless the enemy only hides on death.
        if (!hideOnDie && childrenList != null && removeSpawnerOnDie) {
            com.taltavik.platform.Iterator i = childrenList.iterator();
            while (i.moveNext()) {
                Entity e = (Entity) i.getCurrent();
                if (e.ID == 353) {
                    ((BulletSpawner) e).reset();
                    ((BulletSpawner) e).setRemove(true);
                }
            }
        }
    }

    /**
     * Faces right when the player is strictly to the right, and left otherwise, including when
     * both share the same x; no turning happens during a die animation.
     */
    public final void faceTargetPlayer() {
        if (facePlayer && !isInStunAnim()) {

            if (ViewGameplay.player.position.x > position.x) {
                setFacing(1);
            } else {
                setFacing(-1);
            }

        }
    }

    public void setFacing(int facing) {
        facingDirection = facing;
    }

    /**
     * Runs after every map object exists, so the name lookups for tint targets and the strike
     * target can resolve.
     */
    @Override
    public void onCreatedAllObjects() {
        {
            if (gameObject != null && animation != null && animation.skeleton != null)
                hpBarBone = gameObject.animation.skeleton.skeleton.findBone("hpBarBone");
        }
        super.onCreatedAllObjects();
        if (enemyToTintNames != null) {
            String[] splitted = enemyToTintNames.split(",");
            enemiesToTint = new Enemy[splitted.length];
            for (int i = 0; i < splitted.length; i++) {
                String name = splitted[i];
                // A name not found among the decorations leaves a null entry in enemiesToTint.
                Entity e = (Entity) PolygonMap.decorationsByName.get(name);
                enemiesToTint[i] = (Enemy) e;
            }
        }

        findStrikeTarget();
    }

    /**
     * facingDirection accepts only 1 or -1 and ignores any other value. The takeDamage and explode
     * keys pass this enemy itself as the damager, and explode deals 999 after spawning a
     * player-damaging explosion when hurtEnemyAndPlayer is set.
     */
    @Override
    public void onSwitchEvent(Switch_v2 switchObj, String key, float aFloat) {
        if (key.equals("facingDirection")) {
            if (aFloat == 1 || aFloat == -1) {
                setFacing((int) aFloat);
            } else {
                return;
            }
        }
        if (key.equals("isAcidBody")) {
            isAcidBody = aFloat == 1 ? true : false;
            return;
        }

        if (key.equalsIgnoreCase("visible")) {
            hide = aFloat != 1;
            return;
        }

        if (key.equalsIgnoreCase("speed")) {
            movementSpeed = aFloat;
            return;
        }

        if (key.equalsIgnoreCase("isImmune")) {
            isImmune = aFloat == 1 ? true : false;
            return;
        }
        if (key.equalsIgnoreCase("takeDamage")) {
            takeDamage(this, aFloat);
            return;
        }
        if (key.equalsIgnoreCase("explode")) {
            if (hurtEnemyAndPlayer) {
                new ExplosionFrame().spawnWithSize(position, animation.getWidth(), animation.getHeight(), "playerExplosion", explosiveDamage, -1, 1);
            }
            takeDamage(this, 999f);
            return;
        }
    }

    /**
     * True only during one of the three die animations; facing, animation change requests and
     * animToSet switches check it.
     */
    @Override
    public boolean isInStunAnim() {
        int animId = animation.animationId;

        return animId == strikeDieAnim || animId == dieFireAnim || animId == dieShockAnim;
    }

    public void setDefaultFacing(int defaultFacing) {
        this.defaultFacing = defaultFacing;
    }

    /**
     * The skeleton is drawn at its position plus (camera centre minus position) times
     * parallaxFactor. With factor -0.2, camera centre x 1000 and position 600, the offset is -80,
     * so it draws at 520. The debug pixel at the auto-aim bone is drawn even while hidden.
     */
    @Override
    public void paint(PolygonSpriteBatch polyBatch, Point cameraPoint) {
        if (!hide) {
            startPosition.x = position.x;
            startPosition.y = position.y;

            float targetX = 0, targetY = 0;

            targetX = (CameraController.getViewCenterX() - (startPosition.x)) * (lockX ? 0 : parallaxFactor);
            targetY = (CameraController.getViewCenterY() - (startPosition.y)) * (lockY ? 0 : parallaxFactor);


            animation.skeleton.skeleton.setX(startPosition.x + targetX);
            animation.skeleton.skeleton.setY(startPosition.y + targetY);

            EnemyUtils.draw(this, polyBatch, cameraPoint);

            {
                drawBounds(polyBatch, cameraPoint);
                if (pathWay != null) {
                    pathWay.debugDraw(polyBatch, cameraPoint);
                }
            }
        }
        if(Debug.topLevelDebug){
            Bitmap.drawPixelAtOffset(polyBatch, autoAimBone.getWorldX(), autoAimBone.getWorldY(), cameraPoint);
        }
    }

    /**
     * Each trail is drawn only if it was created, since "fireTrail" and one-bone settings create
     * none.
     */
    @Override
    public void paintTrail(PolygonSpriteBatch polyBatch, Point cameraPoint) {
        if (trailEnabled) {
            if(trailLeft!=null) {
                trailLeft.draw(polyBatch, cameraPoint);
            }

            if(trailRight!=null) {
                trailRight.draw(polyBatch, cameraPoint);
            }
        }
    }

    /**
     * Arrival animations get two extra advance steps right after being set.
     */
    @Override
    public void parseAnimToSet(String nextAnim) {
        super.parseAnimToSet(nextAnim);
        if (nextAnim.contains("arrival")) {
            animation.advance();
            animation.advance();
        }
    }

    /**
     * Format is "from,to,seconds|...|all,seconds": "idle,walk,0.2|all,0.1". An "all" entry sets
     * the default mix and ends parsing. A malformed entry shows an error and parsing continues.
     */
    public final void applyMixing(String mix) {
        String[] mixDatas = mix.split("\\|");
        for (int i = 0; i < mixDatas.length; i++) {
            String[] mixData = mixDatas[i].split(",");
            if (mixData.length == 3) {
                animation.skeleton.setMixByName(mixData[0], mixData[1], Float.parseFloat(mixData[2]));
            } else if (mixData.length == 2 && mixData[0].equals("all")) {
                animation.skeleton.setDefaultMix(Float.parseFloat(mixData[1]));
                break;
            } else {
                GameError.showError("Error in Mixing: " + name);
            }
        }
    }

    /**
     * Uses "default" when no animToSet is given and routes names containing "arrival" to
     * playArrivalAnim. If the named animation throws IllegalArgumentException it falls back to
     * "default", and if that also fails it leaves the animation unchanged.
     */
    public void setInitialAnim(EntityMapInfo eMapInfo) {
        String whichAnim = eMapInfo.attributes.getOrDefault("animToSet", "default");
        if (whichAnim.contains("arrival")) {
            playArrivalAnim(whichAnim);
        } else {
            try {
                animation.play(PlatformService.hashString(whichAnim), false, -1);
            } catch (IllegalArgumentException ae) {  // animation doesnt exist.
                try {
                    animation.play(PlatformService.hashString("default"), false, -1);
                } catch (IllegalArgumentException e) {
                    return; // Do nothing. - bad case.
                }
            }
        }
    }

    @Override
    public void resetEntity() {

    }

    /**
     * Same range or comma syntax as parseStrikeAnims. The chosen arrival becomes
     * currentStrikeAnim, so it counts as a strike animation for the target approach, and when it
     * completes a random id from strikeAnimIds plays.
     */
    public final void playArrivalAnim(String str) {
        ArrayList<String> animations = new ArrayList<String>();

        if (str != null) {
            if (str.contains("-")) {
                String[] range = str.split("-");
                String from = range[0];
                String to = range[1];
                String prefix = stripTrailingDigits(from);
                int start = Integer.parseInt(from.substring(prefix.length()));
                int end = Integer.parseInt(to.substring(prefix.length()));
                for (int i = start; i <= end; i++) {
                    animations.add(prefix + i);
                }
            } else {
                String[] splitted = str.split(",");
                for (int j = 0; j < splitted.length; j++) {
                    animations.add(splitted[j]);
                }
            }
        }

        // at the end of the parse, create the strike anim list here.
        int[] strikeAnims = new int[animations.count()];
        for (int i = 0; i < strikeAnims.length; i++) {
            strikeAnims[i] = PlatformService.hashString(animations.get(i));
        }

        currentStrikeAnim = strikeAnims[PlatformService.randomIntBelow(strikeAnims.length)];
        try {
            animation.play(currentStrikeAnim, false, 1);
        } catch (IllegalArgumentException ae) {  // animation doesnt exist.
            try {
                animation.play(PlatformService.hashString("default"), false, -1);
            } catch (IllegalArgumentException e) {
                return; // Do nothing. - bad case.
            }
        }

    }

    /**
     * Passes the spawn-point scale multiplier on to child BulletSpawners (ID 353) that opted into
     * wave spawn-point scaling.
     */
    @Override
    public void setScaleFromWaveSpawnPoint(float scaleMultiplier) {
        super.setScaleFromWaveSpawnPoint(scaleMultiplier);


        if (childrenList != null) {
            com.taltavik.platform.Iterator i = childrenList.iterator();
            while (i.moveNext()) {
                Entity e = (Entity) i.getCurrent();
                if (e.ID == 353 && e.useWaveSpawnPointScale) {

                    ((BulletSpawner) e).scaleMultiplier = scaleMultiplier;

                }
            }
        }
    }

    /**
     * Maps x scale 0.35 to 0.9 onto volume 0 to 1, with a floor of 0.3. Scale 0.625 gives
     * (0.625-0.35)/0.55 = 0.5, while scale 0.4 gives about 0.09 and is raised to 0.3. Child
     * spawners get the same volume.
     */
    @Override
    public void setVolume() {
        float minScale = 0.35f;
        volume = Utility.clamp(minScale, 0.9f, getScaleX());
        volume -= minScale;
        float maxScale = 0.9f;
        maxScale -= minScale;
        volume = volume / maxScale;
        if (volume < 0.3f) volume = 0.3f;

        if (childrenList != null) {
            com.taltavik.platform.Iterator iterator = childrenList.iterator();
            while (iterator.moveNext()) {
                Entity e = (Entity) iterator.getCurrent();
                if (e.ID == 353) {
                    e.volume = volume;
                }
            }
        }
    }

    /**
     * Strike animations set in the map attributes take precedence over ones supplied by callers.
     */
    public void setStrikeAnims(int[] strikeAnimIds) {
        if (entityMapInfo.attributes.containsKey("strikeAnimation")) {
            return;
        }
        this.strikeAnimIds = strikeAnimIds;
    }

    public final boolean isMovingToStrikeTarget() {
        return isStrikeAnim(animation.animationId) && strikeTargetX != -999f && strikeTargetY != -999f;
    }

    /**
     * Reapplies scale, flip and collision bounds after a cinematic timeline has changed the enemy.
     */
    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        super.updateAfterCinematicTimeLineUpdate();
        animation.skeleton.skeleton.getRootBone().setScaleX((getScaleX()));
        animation.skeleton.skeleton.getRootBone().setScaleY((getScaleY()));
        // The flip test here matches the one in updateTrails, which mirrors when
        // facingDirection equals defaultFacing.
        animation.skeleton.skeleton.setFlipX(facingDirection == defaultFacing);

        if (collision != null)
            collision.updateBounds();
    }

    /**
     * Moves with the parent's translation, then rotates about the parent's position using the
     * supplied cosine and sine. The rotation difference is added, the spatial grid is updated so
     * lookups see the new position, and children are updated last.
     */
    @Override
    public void updateFromParent(float parentPositionDiffX, float parentPositionDiffY, float parentRotationDiff, float parentCosine, float parentSine) {
        saveOldParameters();

        float newPositionX, newPositionY;
        newPositionX = position.x += parentPositionDiffX;
        newPositionY = position.y += parentPositionDiffY;
        float moveLerpWithParent = Utility.rotateXSinCos(parent.position.x, parent.position.y, newPositionX, newPositionY, parentCosine, parentSine);

        newPositionY = Utility.rotateYSinCos(parent.position.x, parent.position.y, position.x, position.y, parentCosine, parentSine);

        // Adding the difference from the current value is the same as assigning the rotated
        // coordinates.
        position.x += (moveLerpWithParent - position.x);
        position.y += (newPositionY - position.y);

        rotation += parentRotationDiff;

        if (PolygonMap.getInstance() != null && gameObject != null) {
            PolygonMap.getInstance().grid.updateEntity(this);
        }
        updateChildren();
    }

    /**
     * Pads the bounds by 20 units, using collision extents when available and otherwise the
     * animation size centred on the position.
     */
    @Override
    public void updateObjectBounds() {
        if (collision != null) {
            left = collision.getMinX() - 20;
            right = collision.getMaxX() + 20;
            top = collision.getMinY() - 20;
            bottom = collision.getMaxY() + 20;
        } else if (animation != null) {
            left = position.x - animation.getWidth() / 2 - 20;
            right = position.x + animation.getWidth() / 2 + 20;
            top = position.y - animation.getHeight() / 2 - 20;
            bottom = position.y + animation.getHeight() / 2 + 20;
        }
    }

    /**
     * With min 1, a single coin spawns from the object. Otherwise minCoinsOnDie coins are placed
     * 200 units from the coin bone, the bounding-box bone or the object position, at angles of
     * 360/(i+1) by integer division. That gives 360, 180, 120, 90, 72 and so on. The burst count
     * drops independently.
     */
    public final void dropCoins() {
        if (minCoinsOnDie != -1 && maxCoinsOnDie != -1) {
            if (minCoinsOnDie == 1) {
                Coin c = Coin.spawnCoinFromObject(this, maxCoinsOnDie);
                if (showHandTutorialOnCoin) {
                    c.showTutorial();
                }
            } else {
                float x = gameObject.position.x;
                float y = gameObject.position.y;

                if (coinBone != null) {
                    x = coinBone.getWorldX();
                    y = coinBone.getWorldY();
                } else if (gameObject.targetBoneChaserBullet != null) {
                    x = gameObject.targetBoneChaserBullet.getWorldX();
                    y = gameObject.targetBoneChaserBullet.getWorldY();
                }

                for (int i = 0; i < minCoinsOnDie; i++) {
                    float radVec = 360 / (i + 1);
                    Coin newCoin = Coin.spawnCoin(x + (200f) * Utility.cosDeg(radVec), y - 200f * Utility.sinDeg(radVec), maxCoinsOnDie);
                    if (showHandTutorialOnCoin) {
                        newCoin.showTutorial();
                    }
                }
            }

        }
        if (coinsToSpawnOnDie != -1) {
            Coin.spawnCoinBurst(this, coinsToSpawnOnDie);
        }
    }

    /**
     * Applies root scale and flip before advancing, so each update's pose uses them. Errors from
     * advance are printed so the rest of the update still runs.
     */
    public void updateTrails() {


        animation.skeleton.skeleton.getRootBone().setScaleX((getScaleX()));
        animation.skeleton.skeleton.getRootBone().setScaleY((getScaleY()));
        animation.skeleton.skeleton.setFlipX(facingDirection == defaultFacing);

        try {
            animation.advance();
        } catch (Error e) {
            e.printStackTrace();
        }
        if (collision != null) {
            collision.updateBounds();
        }

        // The first call initializes the trails again and sets their starting alpha and fade
        // speed.
        if (!trailsInitialized) {
            trailsInitialized = true;
            if (trailLeft != null) {
                trailLeft.initialize(trailLeftData, this);
                trailLeft.alphaStart =0.15f;
                trailLeft.fadeSpeed = 0.009f;
            }
            if(trailRight != null) {
                trailRight.initialize(trailRightData, this);
                trailRight.alphaStart = 0.15f;
                trailRight.fadeSpeed= 0.009f;
            }
        }

        if (trailLeft != null) {
            trailLeft.update();
        }

        if(trailRight!= null ) {
            trailRight.update();
        }
    }

    /**
     * "defaultAnim" only rewrites the stored animToSet, which later reset, setInitialAnim and
     * playRandomStrikeAnim read. "animToSet" is matched case-sensitively and ignored during die
     * animations. "reset" unhides the enemy and replays the current strike animation, or the
     * initial animation if none was chosen.
     */
    @Override
    public void onSwitchEvent(Switch_v2 switchObj, String key, String aString) {

        if (key.equalsIgnoreCase("isAcidBody")) {
            isAcidBody = Boolean.parseBoolean(aString);
            return;
        }

        if (key.equalsIgnoreCase("visible")) {
            hide = !aString.equalsIgnoreCase("true");
            return;
        }
        if (key.equalsIgnoreCase("defaultAnim")) {
            entityMapInfo.attributes.put("animToSet", aString);
            return;
        }
        if (key.equals("animToSet")) {

            int currentAnim = animation.animationId;

            if (currentAnim == strikeDieAnim || currentAnim == dieShockAnim || currentAnim == dieFireAnim) {
                return;
            }
            parseAnimToSet(aString);

            return;
        }

        if (key.equalsIgnoreCase("isImmune")) {
            isImmune = Boolean.parseBoolean(aString);
            return;
        }
        if (key.equalsIgnoreCase("ignoreBullets")) {
            ignoreBullets = Boolean.parseBoolean(aString);
            return;
        }
        if (key.equalsIgnoreCase("explode")) {
            takeDamage(this, 999f);
            return;
        }
        if (key.equalsIgnoreCase("reset")) {
            hide = false;
            if (currentStrikeAnim != 0) {
                animation.play(currentStrikeAnim, true, 1);
            } else {
                setInitialAnim(entityMapInfo);
            }
        }
    }
}
