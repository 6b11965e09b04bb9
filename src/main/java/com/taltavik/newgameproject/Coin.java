/*
 * Holds a collectible coin in two kinds: type 1 is a big, clickable coin with spine collision, and
 * any other type is a small coin that flies to a point near the top-left of the camera view. A big
 * coin hovers in place until event 619 collects it, and then it bursts into burstCount small coins
 * through spawnCoinBurst. Each small coin steps out to a point 100 units away at its burst angle
 * and plays its hover animation there. After its launch timer elapses it eases toward the view
 * corner and adds to the coin score on arrival.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class Coin extends GameObject {
    /**
     * Hashed animation names for the power-up skeleton; applyAnimationIds picks the idle and hover
     * pair by type, and hoverAnimation being active is what marks a coin as ready to launch or
     * collect.
     */
    public static final int bigCoinId = PlatformService.hashString("bigCoin");
    public static final int smallCoinId = PlatformService.hashString("smallCoin");
    public static final int bigCoinHoverId = PlatformService.hashString("bigCoinHover");
    public static final int smallCoinHoverId = PlatformService.hashString("smallCoinHover");

    /**
     * Each coin holds its own ids, set by applyAnimationIds in its constructor for its own kind,
     * so big and small coins alive at once keep their own ids.
     */
    public int idleAnimation = 0;
    public int hoverAnimation = 0;
    /**
     * Applied once in the constructor and again every update through the root bone scale.
     */
    public static float bigCoinScale = 3.2f;
    public static float smallCoinScale = 1.5f;

    /**
     * Created only for small coins; big coins leave it null and never read it.
     */
    public Timer launchTimer;

    /**
     * Set first by launch to the burst landing point, then replaced once by the on-screen
     * collection point when flight starts.
     */
    public float targetX, targetY;
    public Point startPoint;
    public boolean isFlying;
    /**
     * Interpolation weight for the flight; it starts at 0.05 and grows by 0.005 per update, so the
     * coin closes in faster as it nears the target.
     */
    public float lerpFactor;
    /**
     * Blocks event-driven pickup for the first 0.5 s after spawning; once it elapses it is
     * stopped, so isRunning stays false.
     */
    public Timer pickupDelayTimer;
    /**
     * Number of small coins a big coin releases when collected.
     */
    public int burstCount;

    public TutorialHand tutorialHand;

    public Coin(int id, EntityMapInfo entityMapInfo) {
        super(id, entityMapInfo);
    }

    /**
     * Type 1 gets the big scale, a CollisionSpine and click input; every other type gets the small
     * scale and a 0.2 s launch timer.
     */
    public Coin(float x, float y, int type) {
        super(434);
        this.type = type;
        this.position.setXY(x, y);

        BitmapCacher.loadPowerUp();
        animation = new SkeletonAnimation(this, BitmapCacher.powerUp);

        applyAnimationIds();
        animation.play(idleAnimation, false, -1);
        // Advancing once poses the skeleton before the collision bounds are read from it below.
        animation.advance();

        if (this.type == 1) {
            this.setScale(bigCoinScale);
            collision = new CollisionSpine(animation.skeleton.skeleton);
            collision.updateBounds();
            isClickable = true;
        } else {
            this.setScale(smallCoinScale);
            launchTimer = new Timer(0.2f);
        }
        // Random draw order in the range 100 to 119.
        drawOrder = PlatformService.randomIntBelow(20) + 100;

        pickupDelayTimer = new Timer(0.5f);
        pickupDelayTimer.play();
    }

    public static Coin spawnCoin(float x, float y, int streakCount) {
        Coin coin = new Coin(x, y, 1);
        coin.burstCount = streakCount;
        PolygonMap.getInstance().allEntities.add(coin);
        return coin;
    }

    /**
     * Spawns at the object's targetBoneChaserBullet world position when it has one, else at the
     * object's position.
     */
    public static Coin spawnCoinFromObject(GameObject object, int streakCount) {
        float spawnX = object.position.x;
        float spawnY = object.position.y;
        if (object.targetBoneChaserBullet != null) {
            spawnX = object.targetBoneChaserBullet.getWorldX();
            spawnY = object.targetBoneChaserBullet.getWorldY();
        }

        Coin coin = new Coin(spawnX, spawnY, 1);
        coin.burstCount = streakCount;
        PolygonMap.getInstance().allEntities.add(coin);
        return coin;
    }

    public static Coin spawnLaunchCoin(float x, float y, float angle, float delay) {
        Coin coin = new Coin(x, y, 2);
        coin.launch(x, y, angle, delay);
        PolygonMap.getInstance().allEntities.add(coin);
        return coin;
    }

    /**
     * coinCount must be at least 1, since zero divides by zero. The coins fan over the upper half
     * circle: for coinCount 2, angleStep is 90 and the angles are 135 and 45. Each later coin
     * waits 0.1 s longer.
     */
    public static void spawnCoinBurst(GameObject object, int coinCount) {
        int startAngle = 180;
        int angleStep = 180 / coinCount;
        int angle = (int) (startAngle - (angleStep / 2f));
        float startX = object.position.x;
        float startY = object.position.y;

        if (object.targetBoneChaserBullet != null) {
            startX = object.targetBoneChaserBullet.getWorldX();
            startY = object.targetBoneChaserBullet.getWorldY();
        }

        // One coin VFX plays at the burst origin, whatever the count.
        AdditiveVFX.createAdditiveVFX(VFX.COIN, startX, startY, 1, object);

        for (int i = 0; i < coinCount; i++) {
            Coin coin = spawnLaunchCoin(startX, startY, angle, (i * 0.1f) + 0.1f);
            if (coin != null) {
                angle -= angleStep;
            }
        }
    }

    /**
     * Steps each axis 8 units per call. The hover animation starts as soon as either axis is
     * within 8 units, which later lets update start the launch timer.
     */
    public final void moveTowardTarget() {
        if (Math.abs(position.x - targetX) <= 8f) {
            animation.play(hoverAnimation, false, -1);
        } else {
            position.x = Utility.moveTowards(position.x, targetX, 8f);
        }

        if (Math.abs(position.y - targetY) <= 8f) {
            animation.play(hoverAnimation, false, -1);
        } else {
            position.y = Utility.moveTowards(position.y, targetY, 8f);
        }
    }

    public final void collect() {
        if (type == 1) {
            spawnCoinBurst(this, burstCount);
            SoundManager.playSimple(382, false);
            setRemove(true);
        } else {
            setRemove(true);
            ScoreManager.incrementCoins();
            ViewGameplay.coinsCollected++;
            SoundManager.playSimple(382, false);
            AdditiveVFX.createAdditiveVFX(AdditiveVFX.COIN_TAKEN, position.x, position.y, false, 1, this);
        }
    }

    public final void applyAnimationIds() {
        if (type == 1) {
            idleAnimation = bigCoinId;
            hoverAnimation = bigCoinHoverId;
        } else {
            idleAnimation = smallCoinId;
            hoverAnimation = smallCoinHoverId;
        }
    }

    /**
     * With angle 135 and distance 100, the target is about (x − 70.7, y − 70.7). The timer
     * duration is delay plus 0.2, so the first burst coin (delay 0.1) waits 0.3 s.
     */
    public void launch(float startX, float startY, float angle, float launchDelay) {
        startPoint = new Point(startX, startY);
        float distance = 100f;
        float endX = startX + Utility.cosDeg(angle) * distance;
        float endY = startY - Utility.sinDeg(angle) * distance;
        targetX = endX;
        targetY = endY;
        launchTimer.restart(launchDelay + 0.2f);
    }

    public void showTutorial() {
        tutorialHand = new TutorialHand();
        tutorialHand.showPress();
    }


    @Override
    public void update() {
        if (tutorialHand != null) {
            tutorialHand.setPosition(position.x, position.y);
        }
        // The delay timer is stopped as soon as it reports completion, so it fires only once.
        if (pickupDelayTimer.update()) {
            pickupDelayTimer.stop();
        }
        // Small coins move out, wait, then fly; big coins only loop hover.
        if (type == 2) {
            if (isFlying) {
                position.x = Utility.lerp(position.x, targetX, lerpFactor);
                position.y = Utility.lerp(position.y, targetY, lerpFactor);
                lerpFactor += 0.005f;

                // Arriving within 10 units on both axes collects the coin, which removes it and
                // scores it.
                if (Math.abs(position.x - targetX) < 10f && Math.abs(position.y - targetY) < 10f) {
                    collect();
                }
            } else {
                moveTowardTarget();
                // The launch countdown begins only after the hover animation is playing, which
                // means only after moveTowardTarget has reached the landing point.
                if (animation.animationId == hoverAnimation && !launchTimer.isRunning()) {
                    launchTimer.play();
                }
                if (launchTimer.update()) {
                    launchTimer.stop();
                    isFlying = true;
                    lerpFactor = 0.05f;
                    // The target is computed once when flight begins: 5% across the view and 18%
                    // of its height below the view top. Camera motion after this point does not
                    // move it.
                    targetX = CameraController.getViewX() + (CameraController.getViewWidth() * 0.05f);
                    targetY = CameraController.getViewTop() + (CameraController.getViewHeight() * 0.18f);
                }
            }
        } else {
            animation.play(hoverAnimation, false, -1);
        }

        // Scale is pushed to the root bone each frame, so a later setScale takes effect on the
        // next update.
        animation.skeleton.skeleton.getRootBone().setScale(getScaleX());
        animation.advance();

        if (collision != null) {
            collision.updateBounds();
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        SpineSkeleton.drawAt(polygonSpriteBatch, animation.skeleton.skeleton, point);
        if (tutorialHand != null) tutorialHand.paint(polygonSpriteBatch, point);
        if (collision != null) collision.debugRender(polygonSpriteBatch, point);
    }

    @Override
    public void animationEvent(int trackIndex, float elapsedTrackTime, String eventTitle) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }

    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void onExternalEvent(int eventId, Entity sender) {
        super.onExternalEvent(eventId, sender);

        // Event 619 collects the coin only after the pickup delay and only while its hover
        // animation is playing.
        if (eventId == 619) {
            if (pickupDelayTimer.isRunning()) return;
            if (animation.animationId == hoverAnimation) collect();
        }
    }
}
