/*
 * Runs an airstrike overlay drawn in screen space. activate plays the fly animation once; its
 * event 20 starts a repeating strike timer, event 21 stops it, and its completion deactivates the
 * strike. On each timer tick, fire launches a bomb bullet from one of five skeleton bones toward
 * the next queued target or, when the queue is empty, toward a random point inside the view. While
 * a gameplay screen is open or the camera is locked, update pauses and mutes the skeleton, and the
 * first unblocked update resumes its sounds.
 */
package com.taltavik.newgameproject.GUI;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerCustomBullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ScreenAirstrike implements AnimationEventListener {
    public SpineSkeleton skeleton;
    public boolean active;
    public BulletData bulletData;
    public boolean hasEnemyTarget;
    public int flyAnim;
    public boolean pausing;
    public float enemyDamage = 1;
    /**
     * Damage per bomb when no parachute enemy was found; enemyDamage is used instead when one was.
     */
    public float airDamage = 10;
    public NumberPool bonePool;
    public Timer strikeTimer;
    public ArrayList targets;

    public ScreenAirstrike() {
        BitmapCacher.loadAirstrikeScreen();
        this.skeleton = new SpineSkeleton(this, BitmapCacher.airstrikeScreen);
        this.skeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        this.bulletData = new BulletData();
        // PlayerCustomBullet takes its speed and hp from the data: the bombs fall 20 a frame and
        // are spent on their first hit.
        bulletData.speed = 20;
        bulletData.hp = 1;
        this.flyAnim = PlatformService.hashString("fly");
        strikeTimer = new Timer(0.05f);
        targets = new ArrayList();
        initBones();
    }

    private void stop() {
        pausing = false;
        skeleton.resumeSounds();
    }

    private void playFly() {
        skeleton.setAnimation(this.flyAnim, 1);
    }

    private void fire() {
        float sx, sy;   //start
        float tx, ty;   //target
        if (targets.count() > 0) {
            // Targets are taken in queue order; a target with a chaser bone is aimed at that
            // bone's world position, otherwise at its own position.
            Entity target = (GameObject) targets.get(0);
            if (target.targetBoneChaserBullet == null) {
                tx = target.position.x;
                ty = target.position.y;
            } else {
                tx = target.targetBoneChaserBullet.getWorldX();
                ty = target.targetBoneChaserBullet.getWorldY();
            }
            targets.removeAt(0); //no double target
        } else {
            // With no queued targets, the bomb aims at a random point in the middle 60% of the
            // view on each axis: a view starting at x 0 and 1000 wide gives x from 200 to 800. The
            // queue is then refilled for the next strikes.
            tx = PlatformService.randomFloatRange(CameraController.getViewStartX() + CameraController.getViewWidth() * 0.2f, CameraController.getViewStartX() + CameraController.getViewWidth() * 0.8f);
            ty = PlatformService.randomFloatRange(CameraController.getViewTop() + CameraController.getViewHeight() * 0.2f, CameraController.getViewTop() + CameraController.getViewHeight() * 0.8f);
            findEnemyTargets();
        }
        Bone bone = (Bone) bonePool.acquire();
        sx = bone.getWorldX();
        sy = bone.getWorldY();
        // The skeleton is placed at the screen center and its bones are in screen space, so the
        // start point is converted to world coordinates before aiming.
        sx = Utility.screenToWorldX(sx);
        sy = Utility.screenToWorldY(sy);
        float angle = (float) Utility.negatedAngle(sx, sy, tx, ty);
        float dx = Utility.cosDeg(angle);
        float dy = Utility.sinDeg(angle);
        dy = -dy;
        angle = Utility.normalizeAngle(angle);
        // hasEnemyTarget reflects the last findEnemyTargets call, so every bomb until the next
        // refresh uses the same damage.
        float damage = ((hasEnemyTarget) ? enemyDamage : airDamage);
        bulletData.bulletState = Constants.BulletState.AIRSTRIKE;
        bulletData.targetX = tx;
        bulletData.targetY = ty;
        bulletData.set(sx, sy, dx, dy, 5, 5, angle, damage, false, ViewGameplay.player.drawOrder + 1);
        // The single bulletData is rewritten for each bomb before generateBullet is called.
        bulletData.explosionRadius = 30;
        bulletData.isAirstrike = true;
        // the bombs are no shots of the player's: they count toward no accuracy
        bulletData.skipAccuracy = true;
        PlayerCustomBullet.generateBullet(bulletData);
        SoundManager.playSimple(222, false);
    }

    /**
     * Every nearby game object is queued in the order the map returns them, whether or not it is
     * an enemy.
     */
    public final void addTargets(ArrayList nearbyGameObjects) {
        for (int i = 0; i < nearbyGameObjects.count(); i++) {
            GameObject go = (GameObject) nearbyGameObjects.get(i);
            targets.add(go);
        }
    }

    @Override
    public void animationEventOfSkeleton(int eventId, float floatValue, String name) {
        // Event 20 starts the strikes and 21 ends them.
        if (eventId == 20) {
            findEnemyTargets();
            strikeTimer.startTimer(true);
        }
        if (eventId == 21) {  //last one
            strikeTimer.stop();
        }
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        if (animationId == flyAnim) deactivate();
    }

    public final void initBones() {
        // The five launch bones are looked up by name; Spine's findBone returns null for a name
        // the skeleton lacks.
        String[] boneNames = new String[]{"bone7", "bone11", "bone9", "bone6", "bone12",};
        Bone[] bones = new Bone[boneNames.length];
        for (int i = 0; i < boneNames.length; i++) bones[i] = skeleton.skeleton.findBone(boneNames[i]);
        bonePool = new NumberPool(bones);
    }

    public void deactivate() {
        active = false;
    }

    public final void findEnemyTargets() {
        // The queue is rebuilt from scratch, and hasEnemyTarget becomes true only when some nearby
        // object carries an enemy with a parachute child.
        hasEnemyTarget = false;
        targets.clear();
        ArrayList nearbyGameObjects = PolygonMap.getInstance().getNearbyGameObjects();
        addTargets(nearbyGameObjects);
        for (int i = 0; i < nearbyGameObjects.count(); i++) {
            GameObject go = (GameObject) nearbyGameObjects.get(i);
            Enemy enemy = go.enemy;
            if (enemy != null && enemy.hasParachuteChild) {
                hasEnemyTarget = true;
                break;
            }
        }
    }

    public boolean isActive() {
        return active;
    }

    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        if (!active || CameraController.isLocked()) return;
        SpineSkeleton.draw(polygonSpriteBatch, skeleton.skeleton);
    }

    public void pause() {
        pausing = true;
        skeleton.stopSounds();
    }

    public void activate() {
        active = true;
        playFly();
    }

    public void update() {
        // This check runs before the active test, so even an inactive strike enters the paused
        // state; the skeleton and strike timer do not advance while paused.
        if (ViewGameplay.currentScreen != null || CameraController.isLocked()) {
            pause();
            return;
        }
        // The first unblocked update after a pause clears the flag and resumes the skeleton's
        // sounds once.
        if (pausing) stop();
        if (!active) return;
        // fire runs only on frames where the strike timer reports a tick, which happens between
        // events 20 and 21.
        if (strikeTimer.update()) fire();
        skeleton.update();
    }
}
