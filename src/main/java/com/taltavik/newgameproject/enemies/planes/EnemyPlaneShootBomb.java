/*
 * Drives a bomb-dropping plane enemy in two modes: following a pathWay while firing a ChaserBullet
 * each time shootTimer2 fires, or a patrol loop that crosses the camera view horizontally. In the
 * patrol loop the plane waits at the entry edge until dropTimer fires, then flies across and
 * throws one GrenadeBullet as it passes the player. Once past the view center it starts shifting
 * y. flyTimer starts once the plane leaves the view, and when it fires, resetPatrol replays
 * dropTimer for the next pass. setupFromMapInfo adds two more planes whose index staggers
 * dropTimer and flyTimer, and map attributes override the shared static config, which loadConfig
 * must load before applyAttributes reads it.
 */
package com.taltavik.newgameproject.enemies.planes;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.enemybullets.ChaserBullet;
import com.taltavik.newgameproject.bullets.enemybullets.GrenadeBullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

public class EnemyPlaneShootBomb extends Enemy {

    /**
     * Shared by every instance; loadConfig creates it once and _deallocateStatic releases it.
     */
    public static ConfigrationAttributes config;

    /**
     * Cleared after the first grenade of a pass so throwGrenade returns early on later frames;
     * resetPatrol sets it again.
     */
    public boolean canShoot = true;
    /**
     * False while the plane is parked at the entry edge; dropTimer firing sets it true, which lets
     * moveHorizontally run.
     */
    public boolean isReturning = false;

    /**
     * Three-second interval between ChaserBullet shots in pathWay mode.
     */
    public Timer shootTimer2 = new Timer(3f);
    /**
     * Snapshot taken in onAwake; resetPatrol restores its y, so onAwake must run before
     * resetPatrol.
     */
    public Point startPosition;
    public Timer flyTimer;
    public Timer dropTimer;

    /**
     * bombCount and dropDelay set the first plane's timers: flyTimer 4 s and dropTimer 1 s.
     */
    public int bombCount = 4;
    public int dropDelay  = 1;
    /**
     * Wave slot: 1 for this plane and 2 or 3 for the copies; only the debug label shows it.
     */
    public int planeIndex;
    /**
     * Facing used in pathWay mode: 1 flips the skeleton and aims shots at angle 180, -1 aims them
     * at angle 0.
     */
    public int pathFacingDirection;

    public boolean isDeallocating = false;

    public EnemyPlaneShootBomb(EntityMapInfo entityMapInfo) {
        super(44, entityMapInfo);
        BitmapCacher.loadBombThrowerPlane();
        this.knockbackVelocity = new Point();
        loadConfig();
        SoundManager.loadSubmarineSounds();
        applyAttributes(entityMapInfo.attributes);
        flickerTimer = new Timer(speedScale);

        movingDirection = -movingDirection;
        initAnimation();
        initBones();
        // Durations in seconds: flyTimer 4 plus dropTimer 1 gives the wave time of 5 passed to
        // waveTimer below.
        flyTimer = new Timer(bombCount);
        flickerTimer = new Timer(1.0F);
        dropTimer = new Timer(dropDelay);

        // The first plane takes index 1 because dropDelay is 1.
        planeIndex = dropDelay;
        waveTimer.restart(flyTimer.getDurationSeconds() + dropTimer.getDurationSeconds());

        this.initFromAttributes(config);
        // Both pools are prepared because the plane fires chaser shots on a path and grenades on
        // patrol.
        Bullet.initGrenadeBulletPool();
        Bullet.initChaserBulletPool();

    }
    /**
     * Loads the CSV only when no instance has done so since the last _initStatic or
     * _deallocateStatic.
     */
    public static void loadConfig(){
        if (config == null) {
            config = new ConfigrationAttributes("Configs/GameObjects/enemies/planes/EnemyBombThrowerPlane.csv");
        }
    }

    /**
     * Each map attribute, parsed as a float, overrides the matching config value; some go to
     * fields with other names, e.g. dieBlinkTime to speedScale and dieVelocityX to hitSpeed. A
     * present but non-numeric value makes Float.parseFloat throw.
     */
    private void applyAttributes(DictionaryKeyValue attributes) {
        maxHP = currentHP = attributes.containsKey("HP") ? Float.parseFloat((String) attributes.get("HP")) : config.hp;
        damage = attributes.containsKey("damage") ? Float.parseFloat((String) attributes.get("damage")) : config.damage;
        movementSpeed = attributes.containsKey("speed") ? Float.parseFloat((String) attributes.get("speed")) : config.speed;
        gravity = attributes.containsKey("gravity") ? Float.parseFloat((String) attributes.get("gravity")) : config.gravity;
        maxVelocityY = attributes.containsKey("maxDownwardVelocity") ? Float.parseFloat((String) attributes.get("maxDownwardVelocity")) : config.maxDownwardVelocity;
        range = attributes.containsKey("range") ? Float.parseFloat((String) attributes.get("range")) : config.range;
        hitSpeed = attributes.containsKey("dieVelocityX") ? Float.parseFloat((String) attributes.get("dieVelocityX")) : config.dieVelocityX;
        fallSpeedScale = attributes.containsKey("dieVelocityY") ? Float.parseFloat((String) attributes.get("dieVelocityY")) : config.dieVelocityY;
        speedScale = attributes.containsKey("dieBlinkTime") ? Float.parseFloat((String) attributes.get("dieBlinkTime")) : config.dieBlinkTime;
        // Reads from whichever dictionary holds the key, so config.attributes must hold a parsable
        // integer when the map entry lacks one.
        pathFacingDirection = Integer.parseInt((String) (attributes.containsKey("pathFacingDirection") ? attributes : config.attributes).get("pathFacingDirection"));
    }

    private void initAnimation() {

        animation = new SkeletonAnimation(this, BitmapCacher.bombThrowerPlane);
        animation.play(Constants.PLANE_BOMB_THROWER.IDLE,false, -1);
        velocity.x = movementSpeed;
        // Dev builds use an axis-aligned box; other builds collide against the Spine skeleton.
        if (Game.isDevBuild)
            collision = new CollisionAABB(this);
        else
            collision = new CollisionSpine(animation.skeleton.skeleton);
        collision.setLayerName("enemyLayer");
    }

    private void initBones() {
        // headBone is the launch point for both bullet kinds.
        headBone = animation.skeleton.skeleton.findBone("bone14");
        spawnBone = animation.skeleton.skeleton.findBone("playerIn");
    }

    public static void _deallocateStatic() {
        if (config != null)
            config.release();
        config = null;
    }

    public static void _initStatic() {
        config = null;
    }

    @Override
    public void handleCollision(GameObject other) {

    }

    @Override
    public void onAttackEvent() {
        // Shot starts at headBone; pathFacingDirection -1 gives speed -1.8 and angle 0, and 1
        // gives speed 1.8 and angle 180.
        float x = headBone.getWorldX();
        float y = headBone.getWorldY();
        float speed = (pathFacingDirection * 1.8f);
        float angle = (pathFacingDirection == -1) ? 0 : 180;
        bulletData.set(x, y, speed, 0f, getScaleX(), getScaleY(), angle, damage,
                false, drawOrder + 1);
        bulletData.owner = this;
        bulletData.maxDistance = 2f;
        bulletData.launchSpeed = 6f;
        bulletData.maxDistance = 300;
        bulletData.speed = 1.8f;
        ChaserBullet.spawn(bulletData);
        SoundManager.playSimple(33, false);
    }

    @Override
    public void applyDamage(Entity srcEntity, float damage) {
        // On a pathWay every hit counts; off it, hits count only while the plane overlaps
        // PolygonMap.paintRect. Any call that leaves HP at or below zero plays DIE, whose
        // completion starts the death timer.
        if (pathWay != null) {
            currentHP -= damage * damageTakenMultiplier;
        } else {
            if (Utility.overlapsRect(this, PolygonMap.paintRect)) {
                currentHP -= damage * damageTakenMultiplier;
            }
        }

        if (currentHP <= 0) {
            animation.play(Constants.PLANE_BOMB_THROWER.DIE, false, 1);
        } else {
            playHitReaction(srcEntity);
        }
    }


    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point cameraOffset) {
        EnemyUtils.draw(this, polygonSpriteBatch, cameraOffset);
        if (Debug.topLevelDebug) {
            // Debug marker ahead of the plane, offset in movingDirection by its collision width
            // plus one frame of horizontal velocity.
            Bitmap.fillRect(polygonSpriteBatch, position.x + movingDirection * collision.getWidth() + movingDirection * velocity.x - cameraOffset.x,
                    position.y - cameraOffset.y, 10, 10, 255, 255, 0, 255);

            Bitmap.drawLine(polygonSpriteBatch, position.x + movingDirection * collision.getWidth() * 0.5f - cameraOffset.x, position.y + collision.getHeight() / 2 - cameraOffset.y,
                    position.x + movingDirection * collision.getWidth() * 0.5f - cameraOffset.x,
                    position.y + collision.getHeight() * 0.75f - cameraOffset.y, 1, 255, 255, 0, 255);
            if (pathWay != null)
                pathWay.debugDraw(polygonSpriteBatch, cameraOffset);

            Bitmap.drawStringBetween(polygonSpriteBatch, "Plane " + planeIndex, position, cameraOffset);
        }
    }

    @Override
    public void updateEnemy() {
        // Only living planes move or shoot; falling, tint, animation and collision bounds update
        // every frame, dead or alive.
        if (currentHP > 0) {
            if (pathWay != null) {
                EnemyUtils.updateBelowCollisionPoly(this);
                animation.skeleton.skeleton.setFlipX(pathFacingDirection == 1);
                followPathWay();
                if (shootTimer2.update()) {
                    onAttackEvent();
                }
            } else {
                 // velocity.y is 0 until the plane passes the view center, then 1.5, so y falls by
                 // 1.5 per update for the rest of the pass.
                 position.y -= velocity.y;
                // Order matters: clampToCameraEdge stops the plane and starts flyTimer on leaving,
                // handleScreenEdge may throw a grenade, then the plane is either held at the entry
                // edge or moved.
                clampToCameraEdge();
                handleScreenEdge();
                // Until isReturning turns true the plane is put back at the entry edge every
                // frame, which is how it waits for dropTimer; isOutOfCameraBounds also zeroes
                // velocity.y when it returns true.
                if (isOutOfCameraBounds() || !isReturning) {
                    placeAtEntryEdge();
                } else {
                    EnemyUtils.moveHorizontally(this);
                }

                // dropTimer is stopped after firing so it triggers once per pass; resetPatrol
                // replays it.
                if (dropTimer.update()) {
                    isReturning = true;
                    dropTimer.stop();
                }
                // flyTimer ends the pass; resetPatrol restores the start height and base speed at
                // the entry edge.
                if (flyTimer.update()) {
                    flyTimer.stop();
                    resetPatrol();
                }

                // Past the view center in the travel direction, e.g. x below center when facing
                // -1.
                if (facingDirection == -1) {
                    if (position.x < CameraController.getViewCenterX())
                        velocity.y = 1.5f;
                } else {
                    if (position.x > CameraController.getViewCenterX())
                        velocity.y = 1.5f;
                }
                animation.skeleton.skeleton.setFlipX(facingDirection == 1);
            }
        }
        updateFalling();
        updateTintFlash();
        animation.advance();
        collision.updateBounds();
    }

    public final boolean isOutOfCameraBounds() {
        // Off view means more than one animation width past the exit edge: the view start for
        // facing -1, the view end for facing 1.
        if (facingDirection == -1 && position.x < CameraController.getViewX() - animation.getWidth()) {
            velocity.y = 0;
            return true;
        } else if (facingDirection == 1 && position.x > CameraController.getViewEndX() + animation.getWidth()) {
            velocity.y = 0;
            return true;
        }
        return false;
    }

    public final void clampToCameraEdge() {
        // flyTimer starts only if it isn't already running, so later frames spent off view don't
        // restart the countdown.
        if (isOutOfCameraBounds()) {
            velocity.x = velocity.y = 0;
            // The plane is held just past the exit edge, offset by the getWidth() margin, until
            // flyTimer runs out.
            position.x = facingDirection == -1 ? CameraController.getViewX() - animation.getWidth() :
                    CameraController.getViewEndX() + animation.getWidth();

            if (!flyTimer.isRunning()) {
                flyTimer.play();
            }
        }
    }

    public final void handleScreenEdge() {
        // When the plane reaches the player's right bound in its travel direction, speed becomes
        // 1.3 times movementSpeed (2 gives 2.6) and a grenade is thrown. The speed is recomputed
        // from movementSpeed each frame, so it doesn't compound.
        if (position.x <= ViewGameplay.player.right && facingDirection == -1) {
            velocity.x = movementSpeed * 1.3f;
            throwGrenade();
            canShoot = false;
        } else if (position.x >= ViewGameplay.player.right && facingDirection == 1) {
            velocity.x = movementSpeed * 1.3f;
            throwGrenade();
            canShoot = false;
        }
    }

    public final void placeAtEntryEdge() {
        // The entry edge is opposite the exit edge: facing -1 enters one animation width beyond
        // the view end, facing 1 one width before the view start.
        if (facingDirection == -1) position.x = CameraController.getViewEndX() + animation.getWidth();
        else position.x = CameraController.getViewX() - animation.getWidth();
    }

    // Spawns the other planes of the bomb wave at this plane's position.
    public void setupFromMapInfo(EntityMapInfo entityMapInfo) {
        // Indices 2 and 3 give the copies dropTimer delays of 2 s and 3 s, after this plane's 1 s,
        // so their passes start one after another.
        for (int i = 2; i < 4; i++) {
            Entity entity = new EnemyPlaneShootBomb(entityMapInfo, i);
            entity.name = "EnemyPlaneShootBomb" + i;
            entity.position.setXY(position.x, position.y);
            // Each copy is registered in gameObjects and enemies and through
            // EntityCreatorAlphaGuns2.addToList, under this plane's map name and attributes.
            PolygonMap.getInstance().gameObjects.add(entity);
            PolygonMap.getInstance().enemies.add(entity);
            EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), entity, entityMapInfo.name, entityMapInfo.attributes);
        }
    }

    public EnemyPlaneShootBomb(EntityMapInfo entityMapInfo, int index) {
        super(44, entityMapInfo);
        BitmapCacher.loadBombThrowerPlane();
        this.knockbackVelocity = new Point();
        loadConfig();
        applyAttributes(entityMapInfo.attributes);
        flickerTimer = new Timer(speedScale);
        movingDirection = -movingDirection;
        initAnimation();
        initBones();
        // flyTimer shrinks as dropTimer grows: index 2 gives 3 s and 2 s, index 3 gives 2 s and 3
        // s, so waveTimer always gets 5 s, the same as the first plane.
        flyTimer = new Timer(bombCount - index + 1);
        flickerTimer = new Timer(1.0F);
        dropTimer = new Timer(index);

        planeIndex = index;
        waveTimer.restart(flyTimer.getDurationSeconds() + dropTimer.getDurationSeconds());
        this.initFromAttributes(config);
        Bullet.initGrenadeBulletPool();
        Bullet.initChaserBulletPool();
    }

    @Override
    public void onCustomAnimEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void onAnimStateComplete(int trackIndex) {
        // The DIE animation started in applyDamage starts the death timer only when its track
        // completes.
        if (trackIndex == Constants.PLANE_BOMB_THROWER.DIE) {
            restartDeathTimer();
        }
    }

    public final void updateFalling() {
        // A dead, airborne plane drifts at hitSpeed with its fall capped at fallSpeedScale, and
        // its rotation eases toward 15 with factor 0.01 each update.
        if (!isOnGround && currentHP <= 0) {
            velocity.x = hitSpeed;
            maxVelocityY = fallSpeedScale;
            rotation = Utility.lerpAngle(rotation, 15, 0.01f);
            EnemyUtils.moveHorizontally(enemy);
            EnemyUtils.updateFallingAndLanding(this);
        }
    }

    public final void resetPatrol() {
        // Starts a new pass: re-enables the grenade and returns the plane to the entry edge at
        // startPosition.y. It also stops the vertical drift, restores base speed after the 1.3x
        // boost and parks the plane until dropTimer fires.
        canShoot = true;

        if (facingDirection == -1) position.x = CameraController.getViewEndX() + animation.getWidth();
        else position.x = CameraController.getViewX() - animation.getWidth();
        position.y = startPosition.y;
        velocity.y = 0;
        velocity.x = movementSpeed;
        dropTimer.play();
        isReturning = false;
    }

    @Override
    public void initFirstFrame() {
        super.initFirstFrame();
        // waveTimer, restarted in the constructor, is stopped once the base first-frame setup has
        // run.
        waveTimer.stop();
    }


    @Override
    public boolean areObjectBoundsInsideRect(Rect checkArea) {
        // Reports every rect as containing the plane whatever its position, including while it is
        // parked beyond the view edge.
        return true;
    }


    @Override
    public void onAwake() {
        // The start position is recorded before resetPatrol reads it. Only patrol planes face the
        // player and reset, but both modes start dropTimer and shootTimer2.
        startPosition = new Point(position);
        if (pathWay == null) {
            faceTowardPlayer();
            resetPatrol();
        }

        dropTimer.play();
        shootTimer2.play();

    }

    @Override
    public void onExternalEvent(int eventType, Entity sender) {
        super.onExternalEvent(eventType, sender);
        switch (eventType) {
            // Event 604 runs the same setup as onAwake, after the base handling.
            case 604:
                onAwake();
                break;
        }
    }

    public void throwGrenade() {
        // The grenade aims at the player's position at throw time, with a 3 s flight, and leaves
        // from headBone.
        if (!canShoot) return;
        bulletData.speed = 0f;
        bulletData.flightTime = 3f;
        bulletData.targetX = ViewGameplay.player.position.x;
        bulletData.targetY = ViewGameplay.player.position.y;
        bulletData.set(headBone.getWorldX(), headBone.getWorldY(), 0f, 0f, getScaleX(), getScaleY(), 0f, damage,
                false, drawOrder + 1);
        GrenadeBullet.spawn(bulletData);
    }

    @Override
    public void _deallocateClass() {
        // isDeallocating blocks re-entry while super._deallocateClass runs and is cleared
        // afterwards so a later call isn't blocked; each disposed field is nulled.
        if (isDeallocating) return;
        isDeallocating = true;
        if (flyTimer != null) flyTimer.dispose();
        flyTimer = null;
        if (dropTimer != null) dropTimer.dispose();
        dropTimer = null;
        if (shootTimer2 != null) shootTimer2.dispose();
        shootTimer2 = null;
        if (startPosition != null) startPosition.dispose();
        startPosition = null;
        super._deallocateClass();
        isDeallocating = false;
    }
}
