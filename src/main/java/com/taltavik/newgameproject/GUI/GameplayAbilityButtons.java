/*
 * Runs one in-game ability button that dims when locked or out of uses, shows how many uses
 * remain, and shows a countdown and pulses in size while an effect is active. startTimer begins an
 * effect by switching to the selected animation and starting the timer. Each update advances the
 * pulse or a one-off wobble and, when the timer finishes, ends the effect and returns the button
 * to idle. It then pushes scale and position into the skeleton and refreshes the collision bounds.
 * The caller passes the use count in at each render; the button does not store it.
 */
package com.taltavik.newgameproject.GUI;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class GameplayAbilityButtons implements AnimationEventListener {
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public Point position;
    public boolean idle;
    public static int idleAnim = PlatformService.hashString("idleAbilities");
    public static int lockAnim = PlatformService.hashString("lockAbilities");
    public static int selectedAnim = PlatformService.hashString("selectedAbilities");
    /**
     * Serves as the base scale of the root bone; the pulse adds amplitude times swing on top of
     * it.
     */
    public float baseAngle = 1;
    public float activeSpeed = 1;
    public float activeAmplitude = 0.1f;
    public float lockSpeed = 10;
    public float lockAmplitude = 0.5f;
    public float swing = 0;
    public float angle = 0;
    public boolean wobbling  = false;
    public float amplitude;
    public Color tint = new Color();
    public Timer timer = new Timer(0.1f);
    public String abilityKey;


    public GameplayAbilityButtons(SkeletonResources res) {
        this.skeleton = new SpineSkeleton(this, res);
        this.collision = new CollisionSpine(skeleton.skeleton);
        this.position = new Point();
        amplitude = baseAngle;
    }

    @Override
    public void animationEventOfSkeleton(int eventId, float floatValue, String name) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {

    }

    public void render(PolygonSpriteBatch polygonSpriteBatch, GameFont arialRoundRegular, int count) {
        tint.set(Color.WHITE);
        // && binds before ||, so the button is drawn at 40% alpha when idle with no uses left, and
        // whenever it is locked.
        if (skeleton.animationIndex == idleAnim && count == 0 || skeleton.animationIndex == lockAnim) tint.a *= 0.4f;
        skeleton.skeleton.setColor(tint);
        SpineSkeleton.draw(polygonSpriteBatch, skeleton.skeleton);
        collision.debugRender(polygonSpriteBatch, Point.ZERO);
        drawCount(polygonSpriteBatch, arialRoundRegular, count);
        drawCountdown(polygonSpriteBatch, arialRoundRegular);
    }

    public final void drawCountdown(PolygonSpriteBatch polygonSpriteBatch, GameFont arialRoundRegular) {
        if (!timer.isRunning()) return;
        // Counts down in whole seconds: a 10 second effect with 3 whole seconds elapsed shows 7.
        int seconds = (int) (timer.getDurationSeconds() - timer.getElapsedWholeSeconds());
        float x = skeleton.skeleton.getRootBone().getWorldX();
        float y = skeleton.skeleton.getRootBone().getWorldY();
        String text = "" + seconds;
        float scale = 1.5f;
        x -= arialRoundRegular.measureWidth(text) * scale / 2;
        y -= arialRoundRegular.getLineHeight() * scale / 2;
        int a = 255;    //full alpha for visibility
        arialRoundRegular.drawTinted(text, polygonSpriteBatch, x, y, 255, 255, 255, a, scale);
    }

    public final void drawCount(PolygonSpriteBatch polygonSpriteBatch, GameFont arialRoundRegular, int count) {
        if (skeleton.animationIndex == lockAnim || count == 0) return;
        float x = skeleton.skeleton.getRootBone().getWorldX() - 20;
        float y = skeleton.skeleton.getRootBone().getWorldY() - (30);
        String text = "" + count;
        float scale = 1.1f;
        x -= arialRoundRegular.measureWidth(text) * scale / 2;
        y -= arialRoundRegular.getLineHeight() * scale / 2;
        // The count is hidden while an effect runs, since the countdown is drawn at the root bone
        // instead.
        int a = (timer.isRunning()) ? 0 : 255;    //transparent if effect is active
        arialRoundRegular.drawTinted(text, polygonSpriteBatch, x, y, 255, 255, 255, a, scale);
    }

    public boolean isTouched(float x, float y) {
        String name = collision.getBoundingBoxNameAt(x, y);
        // Touches are ignored while the player's input is blocked, even when they land on a
        // bounding box.
        return (!name.equals("")&&!ViewGameplay.player.inputBlocked);
    }

    public void setAbility(String abilityKey, float x, float y) {
        this.abilityKey = abilityKey;
        this.skeleton.skeleton.setAttachment("abilities", abilityKey);
        this.position.setXY(x, y);
    }

    public void playIdle() {
        skeleton.setAnimationLooped(idleAnim, true);
        idle = true;
    }

    public void playLock() {
        skeleton.setAnimationLooped(lockAnim, true);
        idle = false;
    }

    public void update() {
        // The wobble swings through half a sine wave at 10 degrees per update and peaks at scale
        // 1.5 at 90 degrees. Starting from zero, the angle passes 180 on the 19th update, which
        // ends the wobble.
        if (wobbling){
            amplitude = lockAmplitude;
            angle += lockSpeed;
            if (angle>180) {
                angle = 0;
                wobbling = false;
                swing=0;
            }
            swing = Utility.sinDeg(angle);
        }
        // While the effect runs, the scale pulses with the absolute sine at one degree per update,
        // peaking at 1.1 at 90 degrees and wrapping after 360.
        if (timer.isRunning()) {
            amplitude = activeAmplitude;
            angle += activeSpeed;
            if (angle > 360) angle = 0;
            swing = Math.abs(Utility.sinDeg(angle));
        }
        // When the timer reports completion, the pulse is reset so the scale returns to its base
        // value, and the button goes back to idle.
        if (timer.update()) {
            //effect duration finished
            angle = 0;
            swing = 0;
            timer.stop();
            playIdle();
        }
        // Scale and position are set before skeleton.update so that the bounds refreshed
        // afterwards match this frame's pose.
        skeleton.skeleton.getRootBone().setScale(baseAngle + amplitude * swing);
        skeleton.skeleton.setPosition(position.x, position.y);
        skeleton.update();
        collision.updateBounds();
    }

    /**
     * The selected animation stays on for the length of the effect; update switches back to idle
     * when the timer finishes.
     */
    public void startTimer(float seconds) {
        skeleton.setAnimationLooped(selectedAnim, true);
        timer.restart(seconds);
        timer.play();
    }

    public void startWobble(){
        wobbling = true;
    }

    public boolean isTimerRunning() {
        return timer.isRunning();
    }
}
