/*
 * Runs a stationary-or-patrolling semi-boss that walks between the camera edges and periodically
 * plays a spawn animation whose animation events drop minion enemies from a skeleton bone. Its
 * health lives in weak spots built from skeleton bones whose names contain "weakSpot". Hits count
 * only while a weak spot's bounding box is in the current collision list, and each destroyed weak
 * spot reports back through an external event until the last one triggers death. In boss scenes an
 * intro cinematic and cinematic events gate when the fight starts and when immunity ends. Tuning
 * values come from a CSV config shared by all instances, overridden per entity by map attributes.
 */
package com.taltavik.newgameproject.enemies.semibosses;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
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
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemySpawner;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.bosses.WeakSpot;
import com.taltavik.newgameproject.screens.ScreenBossFight;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

public class EnemyMotherSpawner extends Enemy {
    /**
     * Loaded once by initConfig and shared by every instance; released by _deallocateStatic.
     */
    public static ConfigrationAttributes config;
    public EnemySpawner enemySpawner;
    public int maxEnemySpawned;
    public String[] enemyTypesToSpawn;
    /**
     * Interval between spawn attacks; it is only advanced while idling, stopped when it fires and
     * replayed once an attack starts.
     */
    public Timer spawnTimer2;
    public String rangeAngle;
    public boolean readyToAttack;
    public Cinematic introCinematic;
    public boolean cinematicStarted;
    public Array weakSpotBones;
    public DictionaryKeyValue weakSpots;
    /**
     * Starts as the number of weak spots and counts down as each one reports destruction; death
     * triggers when it reaches zero.
     */
    public int weakSpotCount;
    /**
     * Loop count passed to the spawn animation, so each attack repeats the spawn clip this many
     * times.
     */
    public int spawnAttackLoop;
    public boolean isDeallocating = false;

    public EnemyMotherSpawner(EntityMapInfo entityMapInfo) {
        super(54, entityMapInfo);
        initConfig();
        BitmapCacher.loadMotherSpawnerBoss();
        this.animation = new SkeletonAnimation(this, BitmapCacher.motherSpawnerBoss);
        this.collision = new CollisionSpineAABB(this.animation.skeleton.skeleton, this);
        this.collision.setLayerName("enemyLayer");
        this.knockbackVelocity = new Point();
        // Must run before the timers below, since flickerTimer reads speedScale, which is set here
        // from dieBlinkTime.
        loadConfig(entityMapInfo.attributes);
        flickerTimer = new Timer(speedScale);
        spawnTimer2 = new Timer(config.attackSpeedTimer);
        spawnTimer2.play();
        playIdleAnimation();
        this.velocity.x = movementSpeed;
        findSpawnBone();
        faceTowardPlayer();
        enemySpawner = new EnemySpawner(this, 0);
        // Advancing once poses the skeleton before weak spots read their bones and bounding boxes;
        // createWeakSpots also needs maxHP from loadConfig.
        animation.advance();
        createWeakSpots();
        targetable = false;
        initFromAttributes(config);
    }

    private void createWeakSpots() {
        // Weak spots pair by index with bounding boxes named "boundingbox1", "boundingbox2" and so
        // on, in skeleton bone order. Each gets an equal share of maxHP: 900 HP over 3 bones gives
        // 300 each. With no matching bones the loop never runs.
        collectWeakSpotBones();
        weakSpotCount = weakSpotBones.size;
        weakSpots = new DictionaryKeyValue<>();
        for (int i = 0; i < weakSpotCount; i++) {
            String boundingboxName = "boundingbox" + (i + 1);
            WeakSpot weakSpot = new WeakSpot(maxHP / weakSpotCount, (Bone) weakSpotBones.get(i), -1, -1, collision.spineAabb.getBoundingBox(boundingboxName), this);
            weakSpot.name = "WeakSpot.00" + (i + 1);
            weakSpots.put(boundingboxName, weakSpot);
        }
    }

    private WeakSpot getActiveWeakSpot() {
        // Returns the first entry in the spine collision list whose name is a weak-spot key, or
        // null when none is being hit.
        Iterator<Collision> itr = collision.spineAabb.collisionList.iterator();
        while (itr.moveNext()) {
            Collision col = itr.getCurrent();
            WeakSpot weakSpot = (WeakSpot) weakSpots.get(col.name);
            if (weakSpot != null) {
                return weakSpot;
            }
        }
        return null;
    }

    private void killSpawnedEnemies() {
        // Only when playerDanceOnDie is set: deals 999 damage to every map enemy whose masterEnemy
        // has this boss's ID, i.e. minions it spawned.
        if (playerDanceOnDie) {
            for (int i = 0; i < PolygonMap.getInstance().enemies.size(); i++) {
                Enemy enemy = (Enemy) PolygonMap.getInstance().enemies.get(i);
                if (enemy.masterEnemy == null) {
                    continue;
                }
                Entity master = enemy.masterEnemy;
                if (master.ID == this.ID) {
                    enemy.takeDamage(null, 999);
                }
            }

        }
    }

    private void loadConfig(DictionaryKeyValue attributes) {
        // Each map attribute overrides the CSV default and is parsed from a string, so a
        // non-numeric value throws. The die* keys feed hitSpeed, fallSpeedScale and speedScale.
        this.currentHP = this.maxHP = Float.parseFloat((String) attributes.getOrDefault("HP", config.hp + ""));
        this.damage = Float.parseFloat((String) attributes.getOrDefault("damage", config.damage + ""));
        this.movementSpeed = Float.parseFloat((String) attributes.getOrDefault("speed", config.speed + ""));
        this.gravity = Float.parseFloat((String) attributes.getOrDefault("gravity", config.gravity + ""));
        this.maxVelocityY = Float.parseFloat((String) attributes.getOrDefault("maxDownwardVelocity", config.maxDownwardVelocity + ""));
        this.range = Float.parseFloat((String) attributes.getOrDefault("range", config.range + ""));
        this.hitSpeed = Float.parseFloat((String) attributes.getOrDefault("dieVelocityX", config.dieVelocityX + ""));
        this.fallSpeedScale = Float.parseFloat((String) attributes.getOrDefault("dieVelocityY", config.dieVelocityY + ""));
        this.speedScale = Float.parseFloat((String) attributes.getOrDefault("dieBlinkTime", config.dieBlinkTime + ""));
        this.spawnAttackLoop = Integer.parseInt((String) attributes.getOrDefault("spawnAttackLoop", (String) config.attributes.get("spawnAttackLoop")));

        this.enemyTypesToSpawn = Utility.splitString((String) attributes.getOrDefault("enemyToSpawn", "EnemyKnifeMan,EnemyGrenadeRun,EnemyShieldGunRunSmallGuy,EnemyHeavyGunRunFatGuy"), ",");
        this.maxEnemySpawned = Integer.parseInt((String) attributes.getOrDefault("maxEnemySpawned", "" + Constants.MAX_ENEMY_SPAWNED));
        // isBossScene decides isMoving, which later enables the intro cinematic, immunity and
        // approach behaviour.
        this.isMoving = Boolean.parseBoolean((String) attributes.getOrDefault("isBossScene", "false"));
        // Kept as a raw string and forwarded unchanged to every spawned enemy.
        this.rangeAngle = this.entityMapInfo.attributes.getOrDefault("rangeAngleForSpawnedEnemies", "45");
    }

    private void playIdleAnimation() {
        this.animation.play(Constants.SEMI_BOSS_MOTHER_SPAWNER.IDLE, false, -1);
    }


    @Override
    public void handleCollision(GameObject gameObject) {

    }

    @Override
    public void applyDamage(Entity source, float damage) {
        // Damage lands only while a weak spot is colliding and the boss is not immune. The weak
        // spot takes the raw amount, and the boss's own HP takes it scaled by
        // damageTakenMultiplier. Otherwise a bullet source is sent event 12.
        WeakSpot weakSpot = getActiveWeakSpot();
        if (weakSpot != null && !this.isImmune) {
            weakSpot.applyDamage(damage);
            currentHP -= damage * damageTakenMultiplier;
        } else if (source.isBullet) {
            source.onExternalEvent(12, this);
        }
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        EnemyUtils.draw(this, polygonSpriteBatch, point);
    }


    @Override
    public void updateEnemy() {

        // Behaviour and attacks run only while alive, but the removal timer and animation keep
        // updating during death.
        if (currentHP > 0) {
            updateBehaviour();

            if (readyToAttack) {
                startAttack();
            }
        }

        // flickerTimer's duration comes from dieBlinkTime; when it fires, the boss is flagged for
        // removal.
        if (flickerTimer.update()) {
            setRemove(true);
        }

        this.animation.advance();
        this.collision.updateBounds();
    }

    private void collectWeakSpotBones() {
        Array<Bone> bones = this.animation.skeleton.skeleton.getBones();
        weakSpotBones = new Array();

        for (int i = 0; i < bones.size; i++) {
            // Case-sensitive substring match on the bone's string form; the order found here fixes
            // which bounding box each weak spot uses.
            if (bones.get(i).toString().contains("weakSpot")) {
                weakSpotBones.add(bones.get(i));
            }
        }
    }

    @Override
    public void removeIfOffScreen() {

    }

    @Override
    public void onCustomAnimEvent(int trackIndex, float time, String eventName) {
        // Any event on track 10 spawns, whatever its eventName.
        switch (trackIndex) {
            case 10:  //spawn enemy
                spawnEnemy();
        }
    }

    private void spawnEnemy() {
        // childCount only grows, so at most maxEnemySpawned minions are spawned over the boss's
        // life. Each one appears at the "enemy" bone, offset 75 on y and one draw order above the
        // boss, entering in the jump state.
        if (childCount < maxEnemySpawned) {
            DictionaryKeyValue attributes = new DictionaryKeyValue();
            attributes.put("entryState", "jump");
            attributes.put("rangeAngle", this.rangeAngle);
            enemySpawner.spawnEnemyWithConfig(this, new Point(spawnBone.getWorldX(), spawnBone.getWorldY() + 75, this.drawOrder + 1), enemyTypesToSpawn, attributes);
            childCount++;
        }


    }

    @Override
    public boolean allowTakeDamageFromKnife() {
        // Knife hits are accepted under the same condition as applyDamage: a weak spot must be
        // colliding.
        return getActiveWeakSpot() != null;
    }

    @Override
    public void onAnimStateComplete(int state) {
        // Returning to idle after a spawn lets updateBehaviour run again, since it only acts
        // during the idle animation.
        if (state == Constants.SEMI_BOSS_MOTHER_SPAWNER.SPAWN_ENEMY) {
            playIdleAnimation();
        } else if (state == Constants.SEMI_BOSS_MOTHER_SPAWNER.DIE) {
            restartDeathTimer();
        }

    }

    public final void findSpawnBone() {
        spawnBone = this.animation.skeleton.skeleton.findBone("enemy");
    }


    @Override
    public void _deallocateClass() {
        // Guards against re-entry if a nested deallocation calls back into this object; the flag
        // is cleared once cleanup ends.
        if (isDeallocating) {
            return;
        }
        isDeallocating = true;
        if (spawnTimer2 != null) {
            spawnTimer2.dispose();
        }
        spawnTimer2 = null;
        if (enemySpawner != null) {
            enemySpawner._deallocateClass();
        }
        enemySpawner = null;
        enemyTypesToSpawn = null;
        if (introCinematic != null) {
            introCinematic._deallocateClass();
        }
        introCinematic = null;
        weakSpotBones = null;
        if (weakSpots != null) {
            Iterator<String> iterator = weakSpots.keyIterator();
            while (iterator.moveNext()) {
                if (weakSpots.get(iterator.getCurrent()) != null) {
                    ((WeakSpot) weakSpots.get(iterator.getCurrent()))._deallocateClass();
                }
            }

            weakSpots.clear();
        }
        weakSpots = null;

        super._deallocateClass();
        isDeallocating = false;
    }


    public final void onWeakSpotsDestroyed() {
        // The death animation plays once; its completion restarts the death timer through
        // onAnimStateComplete.
        this.animation.play(Constants.SEMI_BOSS_MOTHER_SPAWNER.DIE, false, 1);
        killSpawnedEnemies();
    }

    public final void startAttack() {

        // Attacks only when the player is within range horizontally and the spawn cap is not
        // reached. If either check fails, readyToAttack stays true and the check repeats every
        // frame.
        if (Math.abs(this.position.x - ViewGameplay.player.position.x) < this.range && childCount < maxEnemySpawned) {

            this.animation.play(Constants.SEMI_BOSS_MOTHER_SPAWNER.SPAWN_ENEMY, false, spawnAttackLoop);
            readyToAttack = false;
            spawnTimer2.play();


        }
    }

    public final void updateBehaviour() {
        if (this.animation.animationId == Constants.SEMI_BOSS_MOTHER_SPAWNER.IDLE) {
            // In a boss scene, once the boss is within one frame's step of the camera centre, the
            // intro cinematic starts. After that this early return freezes movement and the spawn
            // timer while the boss stays there.
            if (isMoving && Math.abs(this.position.x - CameraController.getViewCenterX()) <= velocity.x) {
                if (cinematicStarted) {
                    return;
                }

                introCinematic.start();
                cinematicStarted = true;
            }

            EnemyUtils.moveHorizontally(enemy);

            // Bounces between the camera edges, inset by the value returned from
            // animation.getWidth().
            if (this.position.x < CameraController.getViewX() + this.animation.getWidth()) {
                movingDirection = 1;
            } else if (this.position.x + this.animation.getWidth() > CameraController.getViewEndX()) {
                movingDirection = -1;
            }

            // Stopping the timer means no further attack is queued until startAttack replays it.
            if (spawnTimer2.update()) {
                spawnTimer2.stop();
                readyToAttack = true;
            }
        }

    }


    @Override
    public void onAwake() {
        // Registers each weak spot as its own map entity under its name, so they exist in the map
        // alongside the boss.
        for (int i = 0; i < weakSpotCount; i++) {
            String boundingboxName = "boundingbox" + (i + 1);
            EntityCreatorAlphaGuns2.addElementEntityList(PolygonMap.getInstance(), (Entity) weakSpots.get(boundingboxName), ((WeakSpot) weakSpots.get(boundingboxName)).name);
        }


    }

    @Override
    public void onCinematicEvent(String event, String[] eventInfo, Cinematic cinematic) {
        super.onCinematicEvent(event, eventInfo, cinematic);
        // "freeze" hands off to the boss cinematic named by cinematicNode3. "fight" starts the
        // player's boss fight, stops the approach and drops immunity so weak spots can take
        // damage.
        if (event.equals("freeze")) {
            String cineName = this.entityMapInfo.attributes.getOrDefault("cinematicNode3", "Cinematic_Node.021");
            ScreenBossFight.startBossCinematic((Cinematic) PolygonMap.decorationsByName.get(cineName), this);
        } else if (event.equals("fight")) {
            ViewGameplay.player.onBossFightStart();
            isMoving = false;
            isImmune = false;
        }
    }

    @Override
    public void onCreatedAllObjects() {
        // Only boss-scene instances fetch an intro cinematic by name from the map decorations and
        // start immune until the fight event.
        if (this.isMoving) {
            String cineName = this.entityMapInfo.attributes.getOrDefault("cinematicNode1", "Cinematic_Node.019");
            introCinematic = (Cinematic) PolygonMap.decorationsByName.get(cineName);
            isImmune = true;
        }

    }

    @Override
    public void onExternalEvent(int event, Entity source) {
        super.onExternalEvent(event, source);
        // a weak spot reports its destruction
        if (event == 609) {
            weakSpotCount--;
            // The exact-zero check fires death once: with 3 weak spots, the third report triggers
            // it.
            if (weakSpotCount == 0) {
                onWeakSpotsDestroyed();
            }
        }
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        Bitmap.drawStringBetween(polygonSpriteBatch, currentState + "", this.position, point);
        drawString(polygonSpriteBatch, "currentHP :" + this.currentHP, 30, point);
    }

    @Override
    public void resetHP(float value) {
        this.currentHP = value;
        this.maxHP = value;
        Iterator<String> iterator = weakSpots.keyIterator();
        while (iterator.moveNext()) {
            WeakSpot weakSpot = (WeakSpot) weakSpots.get(iterator.getCurrent());
            // Each weak spot gets value divided by the current weakSpotCount, e.g. 600 over 3
            // gives 200 each.
            weakSpot.currentHP = weakSpot.maxHP = maxHP / weakSpotCount;
        }
    }

    @Override
    public void updateObjectBounds() {
        super.updateObjectBounds();
        // Wide, asymmetric bounds: at x 1000 they span -3500 to 1500 horizontally and 300 above
        // and below position.y.
        this.left = this.position.x - 4500f;
        this.right = this.position.x + 500;
        this.top = this.position.y - 300;
        this.bottom = this.position.y + 300;
    }

    public void initConfig() {
        // The CSV is parsed only for the first instance; later instances reuse it.
        if (config == null) {
            config = new ConfigrationAttributes("Configs/GameObjects/enemies/semiBosses/MotherSpawnerBoss.csv");
        }
    }

    public static void _deallocateStatic() {
        if (config != null) {
            config.release();
        }
        config = null;
    }

    public static void _initStatic() {
        // Drops the reference without releasing it, unlike _deallocateStatic.
        config = null;
    }

}
