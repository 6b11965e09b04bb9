/*
 * Configures a bullet emitter from its map attributes, with a shared CSV config as the fallback,
 * and fires enemy or player bullets. The constructor loads that config, derives bounds, and then
 * parses every setting into a single reusable BulletData. Each update positions the spawner from
 * camera, path or parent bone and then advances spawnTimer. When that timer fires, spawnBurst
 * calls fireBullet once per simultaneous bullet, and each call takes its angle and speed from
 * cycling value lists. Bullets recorded in chainedBullets are later handed to a chain spawner or
 * sped up on a schedule built in onCreatedAllObjects.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.camera.CameraEventListerner;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.enemybullets.EnemyCustomBullet;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.player.PlayerShootInfo;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

import java.util.TreeSet;

public class BulletSpawner extends GameObject implements CameraEventListerner {
    /**
     * Position in animationIds of the animation used by the next shot; fireBullet cycles it back
     * to 0 after the last id.
     */
    public int animationIndex;
    public int[] animationIds;
    public BulletData bulletData;
    public boolean hasColorVariant;
    public int soundId;
    public int activateSoundId;
    public Timer spawnTimer;
    public boolean targetPlayer;
    public boolean ignoreCollisions;
    /**
     * Bullets fired since the last chain or speed-change trigger, kept so update can spawn from
     * their positions or rescale their velocities; only created when a chain spawner or
     * changeSpeed is configured.
     */
    public ArrayList chainedBullets;
    public VFXData impactVFX;
    public BulletSpawner chainSpawner;
    public Timer chainTimer;
    /**
     * Pending cumulative trigger times for speed changes, in ascending order; the first one is
     * removed when it is handed to speedChangeTimer.
     */
    public TreeSet speedChangeTimes;
    /**
     * Maps each cumulative trigger time to the velocity multiplier applied when the timer started
     * with that time fires.
     */
    public DictionaryKeyValue speedMultipliers;
    public Timer speedChangeTimer;
    public boolean forwardParentBone;
    public boolean destroyBulletsOnDie;
    public boolean useWorldRotation;
    public int rotationBoneOffset;
    public boolean rotateWithParentBone;
    public Entity linkedEntity;
    public boolean playMarker;
    public boolean useParentBoneScale;
    public String attachment1;
    public String attachment2;
    public int gunType;
    /**
     * Attachment settings are only read when the map attributes contain attachment1.
     */
    public int reserveBullets;
    public int clipSize;
    public String anticipationAnimation;
    /**
     * Scratch list that destroyAllBullets clears and refills on each call.
     */
    public ArrayList spawnedObjects;

    //Customizable vars from config
    public boolean rotateWithParent;
    public boolean playerBullets;
    /**
     * A value of -1 means no limit: bulletsFired is then never counted and the spawner never
     * deactivates itself.
     */
    public int maxBullets;
    public int bulletsFired;
    public int simultaneousBullets;
    public int angleVariation;

    public float damageMultiplier = 1f;
    public Rect hitRect = new Rect();
    public float xDragStepAfterPeak;
    public boolean playExplosionImpact;
    public boolean removeOnFinish;
    /**
     * Holds -999 until loadAttributes overwrites it with the parsed attribute.
     */
    public float secondarySpawnerProbability = -999f;
    public boolean addToBaseRotation;
    public VFXData muzzleVFX;
    public boolean isTargetSpawner;
    public boolean isGrenade;
    public boolean deallocated = false;
    public boolean isNonTarget;
    public boolean followCamera;
    public float cameraBaseWidth;
    public float cameraOffsetX;
    public float cameraBaseHeight;
    public float cameraOffsetY;
    public MultiValueList speedList;
    public MultiValueList angleList;
    /**
     * Set to -1 by initBounds when either map scale is negative, which swaps the horizontal
     * bounds.
     */
    public int facingDirection = 1;
    /**
     * Width and height captured from the initial bounds; updateObjectBounds rebuilds a centred box
     * of this size around the position.
     */
    public int widthPx;
    public int heightPx;

    public boolean omnidirectional;
    /**
     * Extra factor on the spawner scale that fireBullet copies into each bullet's scale.
     */
    public float scaleMultiplier=1;
    /**
     * Reset at the start of every burst so the muzzle effect plays once per burst, not once per
     * bullet.
     */
    public boolean vfxPlayed;
    /**
     * Shared by all spawners and loaded once; getStringAttribute and getFloatAttribute fall back
     * to it for any key the map entity does not set.
     */
    public static ConfigrationAttributes spawnerConfig;
    public static ConfigrationAttributes impactConfig;
    /**
     * Appended to spawner names when onCreatedAllObjects looks up the chain spawner, so grouped
     * copies find their own partner.
     */
    public String namespace = "";



    /**
     * The order matters: loadAttributes reads spawnerConfig through the attribute getters and
     * computes widthPx from the bounds, so both must be ready before it runs.
     */
    public BulletSpawner(EntityMapInfo e) {
        super(353, e);
        loadConfigs();
        initBounds(e);
        loadAttributes(e.attributes);
    }

    /**
     * The pathway returns a direction, which is then scaled by movementSpeed and the frame time to
     * move the spawner.
     */
    private void moveAlongPathWay() {
        velocity = pathWay.getNextPoint(position, velocity, movementSpeed, pathType);
        position.x += velocity.x * movementSpeed * deltaTime;
        position.y += velocity.y * movementSpeed * deltaTime;
    }


    /**
     * The bullet and marker pools are set up on every call, while the two CSV files are parsed
     * only once, because the static config guard returns early after the first load.
     */
    public static void loadConfigs() {
        Bullet.initCustomBulletPool();
        CustomBulletMarker.createPool();

        if (spawnerConfig != null) return;

        spawnerConfig = new ConfigrationAttributes("Configs/GameObjects/BulletSpawner.csv");
        impactConfig = new ConfigrationAttributes("Configs/GameObjects/BulletSpawnerImpacts.csv");
    }

    /**
     * Steps run in dependency order: simultaneousBullets, playerBullets and isGrenade must be
     * parsed before setupBulletData uses them, and spawnTimer must exist before activate starts
     * it.
     */
    private void loadAttributes(DictionaryKeyValue attributes) {

        // The name test is case-insensitive, and because "nontarget" itself contains "target", it
        // needs the exclusion: "BossTarget" sets isTargetSpawner, while "NonTargetA" sets only
        // isNonTarget.
        isTargetSpawner = name.toLowerCase().contains("target") && !name.toLowerCase().contains("nontarget");
        isNonTarget = name.toLowerCase().contains("nontarget");
        followCamera = Boolean.parseBoolean((String) attributes.getOrDefault("followCamera", "false"));
        if (followCamera) {
            CameraController.addListener(this);
        }
        spawnTimer = new Timer(getFloatAttribute("spawnInterval"));
        maxBullets = Integer.parseInt(getStringAttribute("maxNoOfBullets"));
        removeOnFinish = Boolean.parseBoolean(getStringAttribute("removeOnFinish"));
        rotateWithParent = !Boolean.parseBoolean(getStringAttribute("dontRotateWithParent"));

        // Player stuff
        targetPlayer = Boolean.parseBoolean(getStringAttribute("targetPlayer"));
        playerBullets = Boolean.parseBoolean(getStringAttribute("playerBullets"));
        // Both branches give the parsed speed, which defaults to 2 when the attribute is absent.
        movementSpeed = playerBullets ? Float.parseFloat(entityMapInfo.attributes.getOrDefault("speed", "2")) : 1.0f * Float.parseFloat(entityMapInfo.attributes.getOrDefault("speed", "2"));

        rotateWithParentBone = !Boolean.parseBoolean(getStringAttribute("dontRotateWithParentBone"));
        // Player spawners never follow bone rotation, whatever the attribute says.
        rotateWithParentBone = playerBullets ? false : rotateWithParentBone;

        forwardParentBone = Boolean.parseBoolean(getStringAttribute("forwardParentBoneToBullet"));
        destroyBulletsOnDie = Boolean.parseBoolean(getStringAttribute("destroyBulletsOnDie"));
        useWorldRotation = Boolean.parseBoolean(getStringAttribute("useWorldRotation"));
        rotationBoneOffset = Integer.parseInt(getStringAttribute("rotationBoneOffset"));
        simultaneousBullets = Integer.parseInt(getStringAttribute("simultaneousBullets"));
        xDragStepAfterPeak = Float.parseFloat(getStringAttribute("xDragStepAfterPeak"));
        playExplosionImpact = Boolean.parseBoolean(getStringAttribute("playExplosionImpact"));
        ignoreCollisions = Boolean.parseBoolean(getStringAttribute("ignoreCollisions"));
        angleVariation = Integer.parseInt(getStringAttribute("angleVariation"));
        playMarker = Boolean.parseBoolean(getStringAttribute("playMarker"));
        isGrenade = Boolean.parseBoolean(getStringAttribute("isGrenadeBullet"));
        useParentBoneScale = Boolean.parseBoolean(getStringAttribute("useParentBoneScale"));
        secondarySpawnerProbability = Float.parseFloat(getStringAttribute("secondarySpawnerProbability"));
        addToBaseRotation = Boolean.parseBoolean(getStringAttribute("addToBaseRotation"));

        useWaveSpawnPointScale = Boolean.parseBoolean(getStringAttribute("useSpawnPointScale"));
        anticipationAnimation = getStringAttribute("anticipationAnimation");
        damage = getFloatAttribute("bulletDamage");
        String param = entityMapInfo.attributes.get("namespace");
        if (param != null) namespace = param;

        CustomBulletMarker.loadDurations();

        bulletsFired = 0;
        soundId = -1;
        // A null path means the key is missing from both the map attributes and the config, so
        // soundId stays -1 and no sound is played.
        String s = getStringAttribute("soundPath");
        if (s != null) {
            int sH = PlatformService.hashString(s);
            SoundManager.loadSound(sH, s);
            soundId = sH;
        }
        activateSoundId = -1;
        s = getStringAttribute("activateSoundPath");
        if (s != null) {
            int sH = PlatformService.hashString(s);
            SoundManager.loadSound(sH, s);
            activateSoundId = sH;
        }

        // The bounds come from initBounds, which the constructor runs before this method.
        widthPx = (int) (right - left);
        heightPx = (int) (bottom - top);

        setupBulletData();
        if (getStringAttribute("activate").equalsIgnoreCase("true")) {
            activate();
        }
        spawnedObjects = new ArrayList<GameObject>();
        loadAttachments(attributes);
    }

    /**
     * Map attributes take priority; the config column supplies the default value for the key.
     */
    private float getFloatAttribute(String key) {
        return Float.parseFloat(entityMapInfo.attributes.getOrDefault(key, (String) spawnerConfig.attributes.get(key)));
    }

    /**
     * Runs once per axis, on the first follow-camera update: it records the current view size and
     * the offset from view centre to spawner, so that later frames reproduce the same on-screen
     * spot.
     */
    private void initCameraRatios() {
        if (cameraBaseHeight == 0) {
            cameraBaseHeight = CameraController.getViewHeight();
            cameraOffsetY = CameraController.getViewCenterY() - position.y;
        }

        if (cameraBaseWidth == 0) {
            cameraBaseWidth = CameraController.getViewWidth();
            cameraOffsetX = CameraController.getViewCenterX() - position.x;
        }
    }

    /**
     * Builds one shot by overwriting the shared bulletData fields and passing the result to
     * EnemyCustomBullet.spawn; the bullet and sound are handled afterwards.
     */
    private void fireBullet() {
        if (playerBullets) {
            ScoreManager.accuracy.recordAttempt(-1);
        }
        // The animation ids are used round-robin: with three ids the shots use ids 0, 1, 2, 0 and
        // so on.
        int aID = animationIds[animationIndex];
        animationIndex++;
        if (animationIndex >= animationIds.length) {
            animationIndex = 0;
        }
        bulletData.bulletState = aID;
        bulletData.impactVFXData = impactVFX;
        bulletData.positionX = position.x;
        bulletData.positionY = position.y;
        bulletData.drawOrder = drawOrder;
        bulletData.scaleX = getScaleX() * scaleMultiplier;
        bulletData.scaleY = getScaleY() * scaleMultiplier;
        bulletData.attachBone = forwardParentBone ? parentBone : null;
        bulletData.rotateWithBone = rotateWithParentBone;
        bulletData.spawnedBySpawner = true;
        bulletData.owner = playerBullets ? ViewGameplay.player : this;
        bulletData.damage = damage * damageMultiplier;

        // The angle starts from the spawner rotation; the angle list either offsets it
        // (usesBaseRotation) or replaces it, targeting the player overrides both, and random
        // variation is applied last.
        float angle = rotation;
        if (angleList != null) {
            if (usesBaseRotation()) {
                angle += angleList.nextValue();
            } else {
                angle = angleList.nextValue();
            }
        }

        if (targetPlayer) {
            angle = EnemyUtils.distanceToGivenPlayer(position.x, position.y, ViewGameplay.player);
        }
        // The spread is split evenly around the angle using integer halves: a variation of 30 adds
        // a random offset from -15 to 15, and 25 gives -12 to 12.
        if (angleVariation != 0) {
            angle = angle + PlatformService.randomIntRange(-(angleVariation / 2), angleVariation / 2);
        }

        float xComponent = Utility.cosDeg(angle);
        // The sine is negated, so an angle of 90 gives velocity (0, -1), toward smaller y.
        float yComponent = -Utility.sinDeg(angle);

        bulletData.velocityX = xComponent;
        bulletData.velocityY = yComponent;
        // Enemy and chaser bullets store the angle turned by 180 degrees; player non-chaser
        // bullets keep it as is.
        bulletData.angle = (playerBullets && !bulletData.isChaser) ? angle : angle - 180;
        // Speeds cycle through the bulletSpeedRange list one entry per shot.
        float speed = speedList.nextValue();
        bulletData.speed = (playerBullets) ? speed : 1 * speed;
        bulletData.isGrenade = isGrenade;
        bulletData.isNonTarget = isNonTarget;
        bulletData.hasColorVariant = hasColorVariant;

        playMuzzleVFX(bulletData);

        EnemyCustomBullet bullet = EnemyCustomBullet.spawn(bulletData);
        if (bullet != null) {
            bullet.playImpactSound = false;
            bullet.impactPlayed = playExplosionImpact;
            bullet.setFriction(xDragStepAfterPeak);

            // This clears the spawner's own fields, so the layer check below and every later shot
            // see the override; this bullet's isNonTarget was already copied above.
            if (Game.forceAllBulletsToHitPlayer) {
                isNonTarget = false;
                ignoreCollisions = false;
            }

            // A bullet that must always hurt the player keeps its collision layer even when
            // collisions are ignored.
            if (ignoreCollisions && !bulletData.forceHurtPlayer) {
                if (bullet.collision != null) {
                    bullet.collision.setLayerName("ignoreCollisions");
                }
            }
        }

        if (soundId != -1) {
            SoundManager.playSoundVolume(soundId, this.volume, false);
        }

        if (
                bullet != null) {
            // Recorded for the chain spawner and the speed-change timers in update.
            if (chainedBullets != null) {
                chainedBullets.add(bullet);
            }
        }

        if (maxBullets != -1) {
            bulletsFired++;
        }
    }

    /**
     * Chain spawners are fired through this entry point; the name argument is not used.
     */
    public final void onSpawnTrigger(String name) {
        spawnBurst();
    }

    /**
     * Aims a player shot: position, rotation and target info are set on the spawner and its
     * bulletData, and then activate resets the count and starts the timer.
     */
    public void setupPlayerShot(float angle, int bounceCount, float x, float y, float damageMultiplier, PlayerShootInfo shootInfo) {
        rotation = angle;
        position.setXY(x, y);
        this.damageMultiplier = damageMultiplier;
        bulletData.targetX = shootInfo.aimX;
        bulletData.targetY = shootInfo.aimY;
        bulletData.isTargetedBullet = shootInfo.isHeadshot;
        bulletData.targetEntity = shootInfo.target;
        activate();
    }

    /**
     * Resetting bulletsFired lets a spawner that reached maxBullets fire a full run again.
     */
    public void activate() {
        bulletsFired = 0;
        spawnTimer.startTimer(true);
        if (activateSoundId != -1) {
            SoundManager.playSoundVolume(activateSoundId, this.volume, false);
        }

    }

    /**
     * When true, fireBullet adds angle-list values to the current rotation rather than using them
     * as absolute angles.
     */
    public final boolean usesBaseRotation() {
        return (omnidirectional && parentBone != null && useWorldRotation) || addToBaseRotation;
    }

    public boolean isTargeting() {
        return isTargetSpawner || playMarker;
    }

    /**
     * The step uses integer division and the first angle is one step, not zero: a count of 4 gives
     * 90, 180, 270 and 360, and 7 gives 51 through 357. The count must be nonzero, or the division
     * throws.
     */
    public final MultiValueList buildRadialAngles(int count) {

        MultiValueList angleList;
        angleList = new MultiValueList();

        int angleStep = 360 / count;
        int angle = angleStep;
        for (int i = 0; i < count; i++) {
            angleList.addElement(new SingleFloat(angle));
            angle += angleStep;

        }
        return angleList;
    }

    public void deactivate() {
        spawnTimer.stop();
    }

    /**
     * Reuses spawnedObjects as a scratch list: it clears the list, fills it with bullets collected
     * from the map, and sends each one event 611 with this spawner as origin. spawnedObjects must
     * already exist, so loadAttributes has to have run.
     */
    public final void destroyAllBullets() {
        killBulletsOnDie = true;
        spawnedObjects.clear();
        PolygonMap.getInstance().collectNearbyBullets(spawnedObjects);
        for (int i = 0; i < spawnedObjects.count(); i++) {
            ((Entity) spawnedObjects.get(i)).onExternalEvent(611, this);
        }
    }

    /**
     * Debug helper that draws a 100-unit magenta line from the spawner, rotated by its current
     * rotation.
     */
    public final void drawDirection(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        float x1 = position.x;
        float y1 = position.y;
        float x2 = position.x + 100;
        float y2 = y1;

        float rotatedX2 = Utility.rotateX(x1, y1, x2, y2, rotation);
        float rotatedY2 = Utility.rotateY(x1, y1, x2, y2, rotation);
        Bitmap.drawLineWithPoint(polygonSpriteBatch, x1, y1, rotatedX2, rotatedY2, 2, 255, 0, 255, 255, point);
    }

    public String getAnticipationAnimation() {
        return anticipationAnimation;
    }

    public float getAnticipationDuration() {
        return CustomBulletMarker.getDuration(anticipationAnimation);
    }

    public final void initBounds(EntityMapInfo info) {
        // A negative scale on either axis counts as facing left.
        if (info.scale[0] < 0 || info.scale[1] < 0) facingDirection = -1;

        // A flip swaps the horizontal bounds: with bounds [-10, -5, 30, 5] at x 100, left and
        // right are 90 and 130, or 130 and 90 when flipped.
        if (facingDirection == -1) {
            this.left = this.position.x + info.bounds[2];
            this.right = this.position.x + info.bounds[0];
        } else {
            this.left = this.position.x + info.bounds[0];
            this.right = this.position.x + info.bounds[2];

        }

        this.top = this.position.y + info.bounds[1];
        this.bottom = this.position.y + info.bounds[3];
    }

    // The scan stops at the first "red" or "scifi" animation; with none, there is no colour variant.
    public final boolean scanColorVariants(String[] animationNames) {
        for (int i = 0; i < animationNames.length; i++) {
            String animationName = animationNames[i];
            if (animationName.toLowerCase().contains("red") || animationName.toLowerCase().contains("scifi")) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void _deallocateClass() {
        // The flag is set before teardown, so a nested call made during teardown, for example
        // through linkedEntity, returns at once; it is cleared at the end so later calls run
        // again.
        if (deallocated) return;
        deallocated = true;
        if (spawnTimer != null) {
            spawnTimer.dispose();
        }
        spawnTimer = null;
        if (linkedEntity != null) {
            linkedEntity._deallocateClass();
        }
        linkedEntity = null;
        if (hitRect != null) hitRect.dispose();
        hitRect = null;
        super._deallocateClass();
        deallocated = false;
    }

    /**
     * Chain and speed-change timers start on the first burst and keep running across later bursts,
     * since only a stopped timer is started again.
     */
    public final void spawnBurst() {

        if (chainTimer != null) {
            if (!chainTimer.isRunning()) {
                chainTimer.play();
            }
        }

        if (speedChangeTimer != null) {
            if (!speedChangeTimer.isRunning()) {
                speedChangeTimer.play();
            }
        }

        vfxPlayed = false;

        // All simultaneous bullets in one burst share a single muzzle effect, because vfxPlayed
        // was just reset.
        for (int i = 0; i < simultaneousBullets; i++) {
            fireBullet();
        }

        // The limit is checked after the whole burst, so the count can overshoot it: with a
        // maxBullets of 5 and 3 per burst, the spawner stops after 6 bullets.
        if (maxBullets != -1 && bulletsFired >= maxBullets) {
            if (removeOnFinish) {
                setRemove(true);
            }
            deactivate();
        }
    }

    public void animationEvent(int trackIndex, float time, String event) {

    }

    public void animationStateComplete(int trackIndex) {

    }

    /**
     * An unknown name is logged together with the spawner name and yields -1.
     */
    public final int parseGunType(String string) {
        switch (string) {
            case "machineGun":
                return 2;
            case "heavyGun":
                return 3;
            case "gatlingGun":
                return 4;
            case "projectile":
                return 5;
            case "pistol":
                return 1;
            default:
                Debug.logInfo("GUN TYPE NOT FOUND: " + string + " for: " + name);
                return -1;
        }
    }

    /**
     * Enemy bullets already carry an angle turned by 180, so subtracting 180 again puts the effect
     * back on the firing direction: a raw 30 is stored as -150 and drawn at -330. Player effects
     * are passed the parent bone, enemy effects are not.
     */
    public final void playMuzzleVFX(BulletData bulletData1) {
        if (muzzleVFX != null && !vfxPlayed) {
            vfxPlayed = true;
            if (playerBullets) {
                VFXData.spawnEffect(muzzleVFX, bulletData1.positionX, bulletData1.positionY, false, 1, playerBullets ? bulletData1.angle : bulletData1.angle - 180, bulletData1.scaleX, false, this, true, parentBone, -1);
            } else {
                VFXData.spawnEffect(muzzleVFX, bulletData1.positionX, bulletData1.positionY, false, 1, playerBullets ? bulletData1.angle : bulletData1.angle - 180, bulletData1.scaleX, false, this, false, null, -1);
            }
        }
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void delayedUpdate() {

    }

    /**
     * Fills the template BulletData once at load time; fireBullet later overwrites its per-shot
     * fields, such as position, angle, speed and state.
     */
    public final void setupBulletData() {
        int impactSoundId = -1;
        bulletData = new BulletData();
        bulletData.isAdditive = Boolean.parseBoolean(getStringAttribute("isAdditiveAnim"));
        float xComponent = Utility.cosDeg(rotation);
        float yComponent = -Utility.sinDeg(rotation);

        bulletData.velocityX = xComponent;
        bulletData.velocityY = yComponent;
        // A placeholder owner; fireBullet sets the owner again for each shot.
        bulletData.owner = this;

        speedList = parseValueList("bulletSpeedRange", false);
        // The angle list is optional; without it, fireBullet uses the spawner rotation directly.
        if (entityMapInfo.attributes.containsKey("angleRange")) {
            angleList = parseValueList("angleRange", true);
        }
        String attribute = entityMapInfo.attributes.getOrDefault("omnidirectionalShoot", "false");
        omnidirectional = false;
        // The radial list replaces any angleRange list and has one angle per simultaneous bullet,
        // so one burst covers the full circle.
        if (attribute.equals("true")) {
            omnidirectional = true;
            angleList = buildRadialAngles(simultaneousBullets);
        }

        bulletData.bulletType = playerBullets ? 1 : 2;
        bulletData.isPlayerBullet = playerBullets;
        bulletData.lifeTime = getFloatAttribute("lifeTime");
        bulletData.isChaser = Boolean.parseBoolean(getStringAttribute("isChaser"));
        bulletData.hp = getFloatAttribute("bulletHP");
        bulletData.useGravity = Boolean.parseBoolean(getStringAttribute("applyGravity"));
        bulletData.gravity = Float.parseFloat(getStringAttribute("gravity"));
        bulletData.maxVelocityY = Float.parseFloat(getStringAttribute("maxDownwardVelocity"));
        // Destroyable bullets get mode 1, all others mode 2.
        bulletData.destroyableMode = Boolean.parseBoolean(getStringAttribute("isBulletDestroyable")) ? 1 : 2;
        bulletData.chasingTimer = getFloatAttribute("chasingTimer");
        bulletData.killOnPlayerCollision = Boolean.parseBoolean(getStringAttribute("killBulletOnPlayerCollision"));
        bulletData.forceHurtPlayer = Boolean.parseBoolean(getStringAttribute("forceHurtPlayer"));
        bulletData.isShockBullet = Boolean.parseBoolean(getStringAttribute("isShockBullet"));
        bulletData.isFireBullet = Boolean.parseBoolean(getStringAttribute("isFireBullet"));

        bulletData.forceHurtPlayer = Boolean.parseBoolean(getStringAttribute("forceHurtPlayer"));
        // A chaser bullet always hurts the player, whatever the attribute says.
        if (bulletData.isChaser) bulletData.forceHurtPlayer = true;

        bulletData.targetAcceleration = playerBullets ? 0 : 1 * getFloatAttribute("speedIncrementMax");
        // The increment duration is multiplied by 1000 before it is stored.
        bulletData.accelerationRate = (playerBullets ? getFloatAttribute("speedIncrementDuration") : 1 * getFloatAttribute("speedIncrementDuration")) * 1000f;
        bulletData.speedScale = playerBullets ? getFloatAttribute("bulletScaleIncrementMultiplier") : 1f * getFloatAttribute("bulletScaleIncrementMultiplier");
        String s = getStringAttribute("impactSoundPath");
        // "---" marks a missing impact sound, as does a null path; the sound id then stays -1.
        if (s != null && !s.equals("---")) {
            impactSoundId = PlatformService.hashString(s);
            SoundManager.loadSound(impactSoundId, s);
        }
        bulletData.soundId = impactSoundId;

        String str = getStringAttribute("animation");
        String[] animationNames = str.split(",");
        animationIds = new int[animationNames.length];
        for (int i = 0; i < animationNames.length; i++) {
            // Resetting the index here makes every reload of the animations start from the first
            // one.
            animationIndex = 0;
            String animationName = animationNames[i];
            animationIds[i] = PlatformService.hashString(animationName);
        }

        // Only the first animation name is the key for the impact config: "fireball,fireballRed"
        // looks up "fireball", and "fireballMuzzle" for the muzzle effect.
        if (str.contains(",")) {
            str = animationNames[0];
        }

        String tmpactvfx = getStringAttribute("defaultTmpactVFX");
        String impact = (String) impactConfig.attributes.get(str);
        // A per-animation impact entry overrides the default impact effect.
        if (impact != null) tmpactvfx = impact;

        String muzzle = (String) impactConfig.attributes.get(str + "Muzzle");
        if (muzzle != null) {
            muzzleVFX = VFXData.parse(muzzle);
        }

        hasColorVariant = scanColorVariants(animationNames);

        impactVFX = VFXData.parse(tmpactvfx);

        bulletData.flipYBasedOnDirection = Boolean.parseBoolean(getStringAttribute("flipYBasedOnDirection"));

        str = getStringAttribute("impactCamShakeAnim");
        if (str != null) {
            String[] camShakeNames = str.split(",");
            int[] camShakeIds = new int[camShakeNames.length];
            for (int i = 0; i < camShakeNames.length; i++) {
                String animationName = camShakeNames[i];
                camShakeIds[i] = PlatformService.hashString(animationName);
            }
            bulletData.camShakeAnimations = camShakeIds;
        }

        // Grenade settings are applied last, so they override the gravity read above and force
        // collisions off and the colour variant off.
        if (isGrenade) {
            bulletData.gravity = getFloatAttribute("grenadeGravity");
            bulletData.speed = getFloatAttribute("grenadeMovementSpeed");
            bulletData.bulletState = Constants.GRENADE_BULLET_ANIM;
            ignoreCollisions = true;
            hasColorVariant = false;
        }
    }

    /**
     * The check reads only the map attributes, so config defaults alone never enable attachments.
     */
    public final void loadAttachments(DictionaryKeyValue attributes) {
        if (attributes.containsKey("attachment1")) {
            attachment1 = getStringAttribute("attachment1");
            attachment2 = getStringAttribute("attachment2");
            gunType = parseGunType(getStringAttribute("gunType"));
            reserveBullets = Integer.parseInt(getStringAttribute("reserveBullets"));
            clipSize = Integer.parseInt(getStringAttribute("bulletsClipSize"));
        }
    }

    /**
     * Returns null when neither the map attributes nor the config define the key; the callers that
     * test for null rely on this.
     */
    public final String getStringAttribute(String key) {
        return entityMapInfo.attributes.getOrDefault(key, ((String) spawnerConfig.attributes.get(key)));
    }


    @Override
    public void onCameraEvent() {
        // Skipped while the camera is locked, so the spawner then keeps its last position.
        if ((followCamera) && cameraBaseWidth != 0 && cameraBaseHeight != 0 && !CameraController.isLocked()) {
            // This divides by cameraBaseWidth, which stays 0 until the first update runs
            // initCameraRatios, so a camera update before then is left to that update.
            float camRatio = CameraController.getViewWidth() / cameraBaseWidth;
            // The stored offset scales with the view: with a base width of 800, an offset of 100
            // and a current width of 1600, the ratio is 2 and x becomes the centre minus 200.
            float offset = (cameraOffsetX * camRatio);
            if (position == null) {
                position = new Point();
            }
            position.x = CameraController.getViewCenterX() - offset;
            camRatio = CameraController.getViewHeight() / cameraBaseHeight;
            offset = (cameraOffsetY * camRatio);
            position.y = CameraController.getViewCenterY() - offset;
            // Unlike updateObjectBounds, this sets a fixed 100 by 100 box around the new position.
            top = (position.y - 50);
            bottom = (position.y + 50);
            right = (position.x + 50);
            left = (position.x - 50);
        }
    }

    /**
     * Builds a cycling list from comma-separated items: "5" becomes a fixed value, "10-20" an
     * integer range, and "1.5f-2.5f" a float range, since either limit containing "f" selects
     * floats. Returns null when the key is in neither source.
     */
    public final MultiValueList parseValueList(String attributeKey, boolean isAngleList) {
        MultiValueList valueList = new MultiValueList();
        String attrValue = entityMapInfo.attributes.getOrDefault(attributeKey, (String) spawnerConfig.attributes.get(attributeKey));

        if (attrValue == null) return null;

        String[] listItems = attrValue.split(",");
        for (int i = 0; i < listItems.length; i++) {
            // Every item containing a dash is split at the dash into two range limits.
            if (listItems[i].contains("-")) {
                String[] rangeLimits = listItems[i].split("-");
                boolean isFloatRange = rangeLimits[0].toLowerCase().contains("F".toLowerCase()) || rangeLimits[1].toLowerCase().contains("F".toLowerCase());

                if (isFloatRange) {
                    valueList.addElement(new RangeFloat(isAngleList, rangeLimits[0], rangeLimits[1]));
                } else {
                    valueList.addElement(new RangeInt(isAngleList, rangeLimits[0], rangeLimits[1]));
                }
            } else {
                valueList.addElement(new SingleFloat(listItems[i]));
            }
        }

        return valueList;
    }

    public final void setSpawnIndex(int chainIndex) {
        bulletData.spawnIndex = chainIndex;
    }


    /**
     * The base class handles the event first; spawnInterval and targetPlayer read their value from
     * args[1], while followCamera reads args[0].
     */
    public void onCinematicEvent(String name, String[] args, Cinematic cinematic) {
        super.onCinematicEvent(name, args, cinematic);
        if (name.equalsIgnoreCase("activate")) {
            activate();
        } else if (name.equalsIgnoreCase("deactivate")) {
            deactivate();
        } else if (name.equalsIgnoreCase("spawnInterval")) {
            spawnTimer.restart(Float.parseFloat(args[1]));

        } else if (name.equalsIgnoreCase("targetPlayer")) {
            targetPlayer = Boolean.parseBoolean(args[1]);
        } else if (name.equalsIgnoreCase("followCamera")) {
            followCamera = args[0].equals("true");
        } else if (name.equalsIgnoreCase("destroyAllBullets")) {
            destroyAllBullets();
        }
    }

    @Override
    public boolean onCollision(GameObject collider) {
        return false;
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // The value has the form "delay-name", such as "0.5-spinner"; a name of "null" disables
        // chaining. The name plus namespace is looked up among decorations first and then among
        // spawners.
        String[] spawnerData = Utility.splitString(getStringAttribute("bulletSpawnerToActivate"), "-");
        if (!spawnerData[1].equals("null")) {
            chainedBullets = new ArrayList<EnemyCustomBullet>();
            float chainTime = Float.parseFloat(spawnerData[0]);
            chainTimer = new Timer(chainTime);
            chainSpawner = (BulletSpawner) PolygonMap.decorationsByName.get(spawnerData[1] + namespace);
            if (chainSpawner == null)
                chainSpawner = (BulletSpawner) PolygonMap.spawnersByName.get(spawnerData[1] + namespace);
        }

        String s1 = getStringAttribute("changeSpeed");
        if (s1 != null) {
            speedMultipliers = new DictionaryKeyValue();
            speedChangeTimes = new TreeSet<Float>();
            // When a chain spawner is also configured, this list replaces the one created above,
            // and both timers then share it.
            chainedBullets = new ArrayList<>();
            String[] speedChanges = Utility.splitString(s1, ",");
            float prevSecond = 0;
            // Times accumulate across entries: "1-0.5,2-2" schedules a multiplier of 0.5 at 1 and
            // a multiplier of 2 at 3. Entries whose multiplier is "null" are skipped.
            for (int speedPart = 0; speedPart < speedChanges.length; speedPart++) {
                String[] speedChangeData = Utility.splitString(speedChanges[speedPart], "-");
                if (!speedChangeData[1].equals("null")) {
                    float chainTime = Float.parseFloat(speedChangeData[0]);
                    chainTime += prevSecond;
                    prevSecond = chainTime;
                    float speedMultiplier = Float.parseFloat(speedChangeData[1]);
                    speedChangeTimes.add(chainTime);
                    speedMultipliers.put(chainTime, speedMultiplier);

                }

            }
            if (speedChangeTimes.size() > 0) {
                // The first time starts the timer and leaves the set; the remaining times are
                // consumed one by one in update.
                speedChangeTimer = new Timer((float) speedChangeTimes.first());
                speedChangeTimes.remove(speedChangeTimes.first());
            }
        }
    }

    @Override
    public void onDestroy() {
        // Bullets are destroyed before the base class teardown runs.
        if (destroyBulletsOnDie) {
            destroyAllBullets();
        }

        super.onDestroy();
    }

    @Override
    public void onExternalEvent(int eventId, Entity origin) {
        // The draw order is placed just above the parent, with a random fraction from 0.10 to 0.99
        // to separate siblings.
        if (eventId == 604) {
            if (this.parent != null)
                drawOrder = this.parent.drawOrder + 1 + (PlatformService.randomIntRange(10, 99) / 100.0f);
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 Switch_v2, String action, float percent) {
        // A percent of exactly 1 activates the spawner, and any other value deactivates it.
        if (action.equalsIgnoreCase("activate")) {
            if (percent == 1) {
                activate();
            } else {
                deactivate();
            }
        }
        if (action.equalsIgnoreCase("spawnInterval")) {
            // The percent value is used directly as the new spawn interval.
            spawnTimer.restart(percent);
        } else if (action.equalsIgnoreCase("targetPlayer")) {
            this.targetPlayer = percent == 1;
        } else if (action.equalsIgnoreCase("destroyAllBullets")) {
            destroyAllBullets();
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        // Drawn only in debug mode: a grey 50 by 50 square with a magenta centre dot, the pathway,
        // and the direction line, all offset by the camera point.
        if (Debug.topLevelDebug) {
            drawBounds(polygonSpriteBatch, point);
            Bitmap.fillRect(polygonSpriteBatch, position.x - point.x - 25, position.y - point.y - 25, 50, 50, 175, 175, 175, 255);
            Bitmap.fillRect(polygonSpriteBatch, position.x - point.x - 3, position.y - point.y - 3, 6, 6, 255, 0, 255, 255);

            if (pathWay != null) {
                pathWay.debugDraw(polygonSpriteBatch, point);
            }
            drawDirection(polygonSpriteBatch, point);
        }
    }

    @Override
    public void reset() {

    }

    public void resetGameObject() {
    }

    @Override
    public void setScaleFromWaveSpawnPoint(float scale) {
    }

    @Override
    public void setVolume() {
    }

    @Override
    public void update() {
        saveOldParameters();
        if (followCamera) {
            initCameraRatios();
            //Resize to view size
            float camRatio = CameraController.getViewWidth() / cameraBaseWidth;
            float offset = (cameraOffsetX * camRatio);
            position.x = (CameraController.getViewCenterX() - offset);
            camRatio = CameraController.getViewHeight() / cameraBaseHeight;
            offset = (cameraOffsetY * camRatio);
            position.y = (CameraController.getViewCenterY() - offset);
        }

        if (pathWay != null) {
            moveAlongPathWay();
        }

        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();

            if (rotateWithParentBone) {
                if (useWorldRotation) {
                    // Bone rotation is subtracted from the offset: an offset of 90 with a bone at
                    // 30 gives a rotation of 60.
                    rotation = rotationBoneOffset - parentBone.getWorldRotationX();
                } else {
                    rotation = rotationBoneOffset - parentBone.getRotation();
                }
            }

            if (useParentBoneScale) {
                setScale(parentBone.getScaleX(), parentBone.getScaleY());
            }

        }


        if (spawnTimer.advance(deltaTime)) {
            spawnBurst();
        }

        updateChildren();

        if (chainSpawner != null && chainTimer != null) {
            // Each recorded bullet becomes a spawn point: the chain spawner is moved to it,
            // matched to its scale, given spawn index 10, and triggered once.
            if (chainTimer.update()) {
                for (int i = 0; i < chainedBullets.count(); i++) {
                    Point cBulletPosition = ((EnemyCustomBullet) chainedBullets.get(i)).position;
                    chainSpawner.position.x = cBulletPosition.x;
                    chainSpawner.position.y = cBulletPosition.y;
                    chainSpawner.setScale(((EnemyCustomBullet) chainedBullets.get(i)).getScaleX());
                    chainSpawner.setSpawnIndex(10);
                    chainSpawner.onSpawnTrigger(name);
                }

                chainTimer.stop();
                if (speedChangeTimer != null) {
                    // The list is kept while the speed-change timer still needs it; it is cleared
                    // only when this timer has run longer.
                    if (chainTimer.getElapsedFrames() > speedChangeTimer.getElapsedFrames()) {
                        chainedBullets.clear();
                    }
                } else {
                    chainedBullets.clear();
                }

            }
        }

        if (speedChangeTimer != null) {
            if (speedChangeTimer.update()) {

                for (int i = 0; i < chainedBullets.count(); i++) {
                    EnemyCustomBullet bullet = (EnemyCustomBullet) chainedBullets.get(i);
                    // The lookup key is the duration the timer was started with, which matches the
                    // cumulative time stored in speedMultipliers; both velocity axes use the same
                    // factor.
                    bullet.velocity.x *= (float) speedMultipliers.get(speedChangeTimer.getDurationSeconds());
                    bullet.velocity.y *= (float) speedMultipliers.get(speedChangeTimer.getDurationSeconds());
                }

                // The next cumulative time becomes the new duration, so the multiplier lookup on
                // the next firing finds its entry.
                if (speedChangeTimes.size() > 0) {
                    float speedTime = (float) speedChangeTimes.first();
                    speedChangeTimes.remove(speedChangeTimes.first());
                    speedChangeTimer.restart(speedTime);
                } else {
                    speedChangeTimer.stop();
                    if (chainTimer != null) {
                        // The same rule as in the chain branch: the list is cleared only if the
                        // chain timer no longer needs it.
                        if (speedChangeTimer.getElapsedFrames() > chainTimer.getElapsedFrames()) {
                            chainedBullets.clear();
                        }
                    } else {
                        chainedBullets.clear();
                    }
                }
            }
        }


    }

    @Override
    public void updateFromParent(float cumulativeDx, float cumulativeDy, float cumulativeDRotation, float parentScaleX, float parentScaleY) {
        // A call with no movement and no rotation does nothing.
        if (cumulativeDRotation != 0 || cumulativeDy != 0 || cumulativeDx != 0) {
            float dx = 0;
            float dy = 0;

            // Bone-attached spawners take their position from the bone in update, so parent motion
            // is ignored here.
            if (parentBone != null) return;

            saveOldParameters();

            position.x += cumulativeDx;
            position.y += cumulativeDy;

            // The translated position is transformed around the parent position, and the
            // difference from the current point is then added as a further offset.
            float finalX = Utility.rotateXSinCos(parent.position.x, parent.position.y, position.x, position.y, parentScaleX, parentScaleY);
            float finalY = Utility.rotateYSinCos(parent.position.x, parent.position.y, position.x, position.y, parentScaleX, parentScaleY);

            dx = finalX - position.x;
            dy = finalY - position.y;

            float cumulativeRotation = cumulativeDRotation;
            // Rotation follows the parent only when dontRotateWithParent is false.
            if (rotateWithParent) {

                rotation += cumulativeRotation;
            }

            position.x += dx;
            position.y += dy;

            // The spatial grid is updated only when a map instance and a game object exist.
            if (PolygonMap.getInstance() != null && gameObject != null)
                PolygonMap.getInstance().grid.updateEntity(this);

            updateChildren();
        }
    }

    @Override
    public void updateObjectBounds() {
        try {
            // Integer division halves the size: a width of 45 gives half 22, so the box is 44
            // wide.
            left = position.x - widthPx / 2;
            right = position.x + widthPx / 2;
            top = position.y - heightPx / 2;
            bottom = position.y + heightPx / 2;
        } catch (Exception e) {
            Debug.logInfo("ID ................ " + ID);
            e.printStackTrace();
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 Switch_v2, String action, String percent) {
        // The string value must be exactly "true" to enable either flag; any other value disables
        // it.
        if (action.equalsIgnoreCase("followCamera")) {
            followCamera = percent.equals("true");
        }
        if (action.equalsIgnoreCase("stopMovingBullets")) {
            this.stopMovingBullets = percent.equals("true");
        }
    }

    /**
     * Cycles through its elements in order and wraps to the start, so [5, 10-20] yields 5, then a
     * random value from 10 to 20, then 5 again. The element list is created on the first add.
     */
    public class MultiValueList {

        public ArrayList elements;
        public int currentIndex;


        public void addElement(MultiValueElement element) {
            if (elements == null) {
                elements = new ArrayList<MultiValueElement>();
            }
            elements.add(element);
        }

        public float nextValue() {
            MultiValueElement element = (MultiValueElement) elements.get(currentIndex);
            currentIndex++;
            if (currentIndex >= elements.count()) {
                currentIndex = 0;
            }

            return element.getValue();
        }
    }

    public interface MultiValueElement {
        float getValue();
    }

    public class SingleFloat implements MultiValueElement {

        public float value;

        public SingleFloat(String value) {
            this.value = Float.parseFloat(value);
        }

        public SingleFloat(float value) {
            this.value = value;
        }

        @Override
        public float getValue() {
            return value;
        }
    }

    public class RangeFloat implements MultiValueElement {
        public float minValue;
        public float maxValue;
        public boolean wrapAround;


        /**
         * Angle ranges may wrap: with a min of 350 and a max of 10, getValue draws from -10 upward
         * instead of from an empty range.
         */
        public RangeFloat(boolean isAngleRange, String min, String max) {
            this.wrapAround = isAngleRange;
            minValue = Float.parseFloat(min);
            maxValue = Float.parseFloat(max);
        }

        /**
         * Ranges built with this constructor never wrap.
         */
        public RangeFloat(float min, float max) {
            minValue = min;
            maxValue = max;
        }

        @Override
        public float getValue() {
            float min = minValue;
            float max = maxValue;

            // Only an angle range whose min is greater than its max is shifted down by 360; other
            // ranges are used as given.
            if (wrapAround && minValue > maxValue) {
                min -= 360;
            }
            return PlatformService.randomFloatRange(min, max + 0.1f);
        }
    }

    public class RangeInt implements MultiValueElement {
        public int minValue;
        public int maxValue;
        public boolean wrapAround;


        /**
         * Both limits must parse as integers, or parsing throws.
         */
        public RangeInt(boolean isAngleRange, String min, String max) {
            this.wrapAround = isAngleRange;
            minValue = Integer.parseInt(min);
            maxValue = Integer.parseInt(max);
        }

        public RangeInt(int min, int max) {
            minValue = min;
            maxValue = max;
        }

        @Override
        public float getValue() {
            int min = minValue;
            int max = maxValue;

            // The same wrap rule as the float range: with 300 and 60, the minimum becomes -60.
            if (wrapAround && minValue > maxValue) {
                min -= 360;
            }

            return PlatformService.randomIntRange(min, max + 1);
        }
    }

}
