/*
 * Shows a dialog with a background, a main object and buy and continue buttons, all timed from
 * animStartTime. Everything grows from 0.9 to 1.0 over 260 ms with an ease-out-back curve, and
 * after that the buy button pulses on a 1500 ms cycle. updateView recomputes scales each frame,
 * and draw paints the background, main object, buy and continue in that order. A click needs touch
 * down and touch up on the same button: it logs the click, runs buyAction or continueAction and
 * closes the view, and back counts as continue. deallocate clears the active flag, releases the
 * objects and bitmap, and resumes client input if it was locked.
 */
package com.taltavik.riextensions.ui.softlockdialog;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.ext_gamemanager.Bitmap;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.GUIObject;
import com.taltavik.ext_gamemanager.GameView;

public class SoftLockDialog extends GameView {

    /**
     * Update, draw and touch code copy these volatile references into locals before null-checking
     * them, so the reference that passed the check is the one used even if deallocate clears the
     * field meanwhile.
     */
    public volatile Bitmap background;
    public volatile GUIObject mainObject;
    public volatile GUIObject buyButton;
    public volatile GUIObject continueButton;
    /**
     * Button under the last touch down, or null; onTouchUp clicks only if the release lands on
     * this same button.
     */
    public volatile GUIObject pressedButton;
    public Runnable buyAction;
    public Runnable continueAction;

    /**
     * Start time in milliseconds from System.currentTimeMillis; both entryScale and pulseFactor
     * measure elapsed time from it.
     */
    public volatile long animStartTime;
    /**
     * While false, updating, drawing and touch handling are all skipped; deallocate sets it false
     * first.
     */
    public volatile boolean active;

    private static final long ENTRY_ANIM_DURATION = 260L;

    public float dialogX;
    public float dialogY;
    public float dialogWidth;
    public float dialogHeight;
    /**
     * Scale of the main object once the entry animation has ended.
     */
    public float baseScale;
    public float backgroundRotation;
    /**
     * Rest scales of the buttons; scaleOf returns continueButtonScale for any object that is not
     * buyButton.
     */
    public float buyButtonScale;
    public float continueButtonScale;
    /**
     * When true, deallocate resumes client input and clears the flag, so resumeInput runs once.
     */
    public boolean inputLocked;

    protected SoftLockDialog() {
        super(null, 0, null);
    }

    @Override
    public void updateView() {
        if (!active) return;
        GUIObject mainObject = this.mainObject;
        GUIObject buy = buyButton;
        GUIObject cont = continueButton;

        // The frame is skipped if deallocate has already cleared any of the objects.
        if (mainObject == null || buy == null || cont == null) return;

        // entry scale animation (0.9 → 1.0 with ease-out-back)
        float entry = entryScale();

        // Main object only gets the entry scale
        mainObject.scale = baseScale * entry;

        // Apply animation to interactive objects
        applyScale(buy);
        // applyScale also adds the press and pulse effects, which the main object never gets.
        applyScale(cont);
    }

    @Override
    public void draw(PolygonSpriteBatch polygonSpriteBatch) {
        if (!active) return;

        Bitmap bg = background;
        GUIObject main = mainObject;
        GUIObject buy = buyButton;
        GUIObject cont = continueButton;

        // Drawn back to front, so the buttons sit over the main object and the main object over
        // the background.
        if (bg == null || main == null || buy == null || cont == null) return;

        // Background is drawn centered in the dialog area
        drawBackground(polygonSpriteBatch, bg);

        main.draw(polygonSpriteBatch);
        buy.draw(polygonSpriteBatch);
        cont.draw(polygonSpriteBatch);
    }

    public final void drawBackground(PolygonSpriteBatch polygonSpriteBatch, Bitmap bg) {
        float w = bg.getWidth();
        float h = bg.getHeight();
        float pivotX = w / 2f;
        float pivotY = h / 2f;

        // Offset the dialog center by the pivot
        float cx = dialogX + dialogWidth / 2f;
        // A dialog at (100, 50) sized 400 by 300 has center (300, 200); a 200 by 100 background
        // then starts at (200, 150) with pivot (100, 50).
        float cy = dialogY + dialogHeight / 2f;
        float x = cx - pivotX;
        float y = cy - pivotY;

        Bitmap.drawBitmapTransformed(
                polygonSpriteBatch,
                bg,
                x,
                y,
                pivotX,
                pivotY,
                0.0f,
                backgroundRotation,
                backgroundRotation
        );
    }

    @Override
    public void deallocate() {
        // Cleared first so that updateView, draw and the touch handlers return early while the
        // objects are being nulled.
        active = false;

        if (mainObject != null) {
            mainObject.deallocate();
            mainObject = null;
        }
        if (buyButton != null) {
            buyButton.deallocate();
            buyButton = null;
        }
        if (continueButton != null) {
            continueButton.deallocate();
            continueButton = null;
        }
        if (background != null) {
            background.dispose();
            background = null;
        }
        pressedButton = null;

        if (inputLocked) {
            inputLocked = false;
            ExtensionGDX.clientInterface.resumeInput();
        }
    }

    @Override
    public boolean onTouchDown(int i, float x, float y) {
        if (!active) return true;
        GUIObject buy = buyButton;
        GUIObject cont = continueButton;
        if (buy == null || cont == null) return true;

        pressedButton = null;
        GUIObject pressed = null;

        // Buy is tested first, so a point inside both buttons presses buy.
        if (buy.containsPoint(x, y)) {
            pressed = buy;
        } else if (cont.containsPoint(x, y)) {
            pressed = cont;
        }
        pressedButton = pressed;

        if (pressed != null) {
            // Scales the button to 95% at once, so the press shows before the next updateView.
            applyScale(pressed);
        }
        return true;
    }

    @Override
    public boolean onTouchUp(int i, float x, float y) {
        if (!active) return true;

        GUIObject pressed = pressedButton;
        // Cleared before the hit test, so a repeated release without a new press does nothing.
        pressedButton = null;

        if (pressed == null) return true;

        // Releasing outside the pressed button cancels the click.
        if (pressed.containsPoint(x, y)) {
            handleClick(pressed);
        }

        return true;
    }

    public final void applyScale(GUIObject o) {
        // entry scale + existing scale + pulse/press base effect
        float sc = scaleOf(o) * entryScale();

        // A press overrides the pulse: a pressed buy button gets 0.95 and no pulse, and the
        // continue button never pulses.
        if (o == pressedButton) {
            // pressed: immediate scale down
            sc *= 0.95f;
        } else if (o == buyButton) {
            // pulse: periodic scale up
            float pulse = pulseScale(o);
            // With pulseScale 0.03 and pulseFactor 1, the buy button peaks at 1.03 times its
            // entry-scaled size.
            sc *= (1.0f + pulse * pulseFactor());
        }

        o.scale = sc;
    }

    public final float scaleOf(GUIObject o) {
        if (o == buyButton) return buyButtonScale;
        return continueButtonScale;
    }

    /**
     * Pulse amount as a multiplier (e.g. 0.02 => +2%).
     */
    public final float pulseScale(GUIObject o) {
        // Keep pulse barely noticeable and cap its visual growth to 14px.
        // base width (pre-scale) + current scale tells us the on-screen width.
        float onScreenW = o.width * scaleOf(o);
        // Zero, negative or NaN widths fall back to 3%.
        if (!(onScreenW > 0f)) return 0.03f;
        // A 200-wide button gets min(0.03, 0.07) = 3%, while a 1000-wide one gets 0.014, which is
        // 14 px of growth.
        return Math.min(0.03f, 14f / onScreenW);
    }

    /**
     * Returns 0..1 pulse amount, repeating every 1500 ms after the entry animation.
     */
    public final float pulseFactor() {
        long dt = System.currentTimeMillis() - animStartTime;
        if (dt < ENTRY_ANIM_DURATION) return 0f;
        // Cycles start when the entry animation ends. The first 55% (825 ms) rises through
        // smoothStep and the remaining 675 ms falls. At 412.5 ms into a cycle p/up is 0.5, so the
        // factor is 0.5.
        long cycle = (dt - ENTRY_ANIM_DURATION) % 1500L;
        float p = cycle / 1500f;
        float up = 0.55f;
        if (p < up) {
            return smoothStep(p / up);
        }
        return 1f - smoothStep((p - up) / (1f - up));
    }

    public final float entryScale() {
        long now = System.currentTimeMillis();
        long dt = now - animStartTime;
        if (dt >= ENTRY_ANIM_DURATION) return 1.0f;
        // A start time equal to now, or in the future, yields the starting 0.9.
        if (dt <= 0L) return 0.9f;
        float t = dt / (float) ENTRY_ANIM_DURATION;
        float eased = easeOutBack(t);
        // The curve overshoots: at t = 0.5 easeOutBack returns about 1.0877, giving a scale of
        // about 1.0088 before it settles at 1.0.
        return 0.9f + (1.0f - 0.9f) * eased;
    }

    public static float easeOutBack(float t) {
        float c1 = 1.70158f;
        float c3 = c1 + 1f;
        float x = t - 1f;
        // Returns 0 at t = 0 and 1 at t = 1; c1 sets how far the curve passes 1 in between.
        return 1f + c3 * x * x * x + c1 * x * x;
    }

    public static float smoothStep(float t) {
        // A cubic giving 0 at 0, 0.5 at 0.5 and 1 at 1, with zero slope at both ends.
        return t * t * (3f - 2f * t);
    }

    public final void handleClick(GUIObject button) {
        SoftLockLog.logEvent(
                "EXT",
                "click",
                "creative",
                SoftLockDialogManager.getSelectedCreativeName(),
                "button",
                button == buyButton ? "buyButton" : "continueButton"
        );
        // Any button other than buyButton runs continueAction.
        if (button == buyButton) {
            buyAction.run();
        } else {
            continueAction.run();
        }
        // The view closes after the action has run, whichever button was clicked.
        ExtensionGDX.deallocateView();
    }


    @Override
    public boolean onKeyDown(int i) {
        return false;
    }

    @Override
    public boolean onKeyUp(int i) {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        SoftLockLog.logEvent(
                "EXT",
                "click",
                "creative",
                SoftLockDialogManager.getSelectedCreativeName(),
                "button",
                "back"
        );
        // Back is handled like the continue button, with "back" logged as the button name.
        continueAction.run();
        ExtensionGDX.deallocateView();
        return false;
    }



}
