/*
 * Draws the energy HUD and handles touches on it. The primary bar shows EnergyManager.energy
 * against maxEnergy with a refill countdown, and the secondary bar shows DiamondWallet.balance.
 * Nothing in this class assigns the bitmaps, font, positions, scales or buttons, so they must be
 * set before draw or handleTouch runs. Both methods return early while another extension view is
 * active, and each bar is drawn or hit-tested only when its button is non-null. A primary touch
 * either shows a "full" dialog or opens view 20 with a refill animation, and a secondary touch
 * opens view 19; both pass place along.
 */
package com.taltavik.riextensions.energy;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.ext_gamemanager.Bitmap;
import com.taltavik.ext_gamemanager.DialogBoxButtonInfo;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.GUIObject;
import com.taltavik.ext_gamemanager.GameFont;
import com.taltavik.gamemanager.Point;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

public class HudEnergy {
    public Bitmap energyIcon;
    public Bitmap plusIcon;
    public Bitmap barBase;
    public Bitmap barFill;
    public Bitmap barEnd;
    public Bitmap secondaryBarEnd;
    public GameFont font;
    public Point position;
    public String place;
    public Point secondaryPosition;
    public float secondaryScale;
    public float primaryScale;
    public boolean hidden;

    public float primaryDrawScale;
    public float secondaryDrawScale;

    public float textScaleFactor;

    public GUIObject primaryButton;
    public GUIObject secondaryButton;

    /**
     * Layout ratios used by draw to place the plus icon and the bar end caps relative to the bar
     * size.
     */
    public static float iconOffsetRatio = 0.2f;
    public static float frameHeightRatio = 0.6f;
    public static float secondaryXRatio = 0.7f;
    public static float secondaryHeightRatio = 0.5f;
    public static float primaryXRatio = 0.8f;

    /**
     * The float cast keeps the division fractional: 3 of 5 gives 0.6, while 3/5 in integer
     * division would give 0.
     */
    public static float getFillRatio() {
        return EnergyManager.energy / (float) EnergyManager.maxEnergy;
    }

    public void update() {

    }

    /**
     * Returns true when the touch was consumed. The primary button is tested first, so a point
     * inside both buttons goes to the primary one.
     */
    public boolean handleTouch(float x, float y) {
        if (hidden) return false;
        if (ExtensionGDX.isViewActive()) return false;
        if (primaryButton != null && primaryButton.containsPoint(x, y)) {

            // At or above maximum, only a dialog is shown and the refill view is not opened. The
            // title uses the lowercased currency name.
            if (EnergyManager.energy >= EnergyManager.maxEnergy) {
                ExtensionGDX.clientInterface.showDialogBox("Full " + EnergyPurchaseScreen.currencyName.toLowerCase(), "Your " + EnergyPurchaseScreen.currencyName + " is already full!", false, new DialogBoxButtonInfo("Ok"));
                return true;
            }
            ExtensionGDX.onBackPressed();
            DictionaryKeyValue args = new DictionaryKeyValue();
            args.put("animation", "refill_fuel");
            args.put("place", place);
            // The refill view gets the "refill_fuel" animation key and the place string.
            ExtensionGDX.showView(20, args);
            return true;
        } else {
            if (secondaryButton != null && secondaryButton.containsPoint(x, y)) {
                ExtensionGDX.onBackPressed();
                DictionaryKeyValue args = new DictionaryKeyValue();
                args.put("place", place);
                // The secondary view gets only place, and it opens whatever the energy level is.
                ExtensionGDX.showView(19, args);
                return true;
            }
        }
        return false;
    }

    /**
     * Releases only the three bar bitmaps, leaving the icons, secondaryBarEnd and font alone.
     * Nulling them makes a second call harmless, but draw must not run afterwards.
     */
    public void dispose() {
        if (barBase != null) barBase.dispose();
        if (barFill != null) barFill.dispose();
        if (barEnd != null) barEnd.dispose();
        barBase = null;
        barFill = null;
        barEnd = null;
    }

    public void draw(PolygonSpriteBatch spriteBatch) {
        if (ExtensionGDX.isViewActive()) return;
        if (primaryButton != null) {
            // The icon sits just beyond the bar, at position.y plus half the bar height. The
            // countdown text is centered on the icon and scaled by textScaleFactor as well as
            // primaryScale.
            if (EnergyManager.energy < EnergyManager.maxEnergy) {
                Bitmap.drawBitmap(spriteBatch, energyIcon, position.x - energyIcon.getWidth() / 2 * primaryDrawScale, position.y + (barBase.getHeight() / 2f) * primaryDrawScale, primaryDrawScale);
                font.draw(spriteBatch, EnergyManager.getNextRefillText(), position.x - font.getTextWidth(EnergyManager.getNextRefillText()) * primaryScale * textScaleFactor / 2, position.y + energyIcon.getHeight() / 2f * primaryDrawScale + (barBase.getHeight() / 2f) * primaryDrawScale - font.getLineHeight() * primaryScale * textScaleFactor / 2, primaryScale * textScaleFactor);
            }

            Bitmap.drawBitmap(spriteBatch, barBase, position.x - barBase.getWidth() / 2 * primaryDrawScale, position.y - barBase.getHeight() / 2 * primaryDrawScale, primaryDrawScale);
            // The width argument is multiplied by the fill ratio, so only that share of the fill
            // shows. With a ratio of 0.6 and a fill width of 200, the width passed is 120.
            Bitmap.drawSprite(spriteBatch, barFill, position.x - barFill.getWidth() / 2f * primaryDrawScale, position.y - barFill.getHeight() / 2f * primaryDrawScale, 0, 0, barFill.getWidth() * getFillRatio(), barFill.getHeight(), 255, 255, 255, 255, 0f, 0f, 0, primaryDrawScale, primaryDrawScale);
            // The end cap's left edge sits 0.8 of its width left of the bar's left edge, so 20% of
            // the cap overlaps the bar. Its y is position.y minus 0.6 of the cap height.
            Bitmap.drawBitmap(spriteBatch, barEnd, position.x - barEnd.getWidth() * primaryXRatio * primaryDrawScale - barBase.getWidth() / 2 * primaryDrawScale, position.y - barEnd.getHeight() * frameHeightRatio * primaryDrawScale, primaryDrawScale);

            if (!hidden) {
                // The plus icon goes at the fill's right edge, shifted left by 20% of its own
                // width, and is skipped while hidden.
                Bitmap.drawBitmap(spriteBatch, plusIcon, position.x + barFill.getWidth() / 2f * primaryDrawScale - plusIcon.getWidth() * primaryDrawScale * iconOffsetRatio, position.y - (plusIcon.getHeight() / 2f) * primaryDrawScale, primaryDrawScale);
            }
            // The energy count is centered on position at primaryScale, without the
            // textScaleFactor used for the countdown.
            font.draw(spriteBatch, EnergyManager.energy + "", position.x - font.getTextWidth(EnergyManager.energy + "") * primaryScale / 2, position.y - font.getLineHeight() * primaryScale / 2, primaryScale);
        }

        // The bar base and end cap are placed from secondaryPosition, but the plus icon and
        // balance text are placed from the button's center.
        if (secondaryButton != null) {
            secondaryButton.draw(spriteBatch);
            Bitmap.drawBitmap(spriteBatch, barBase, secondaryPosition.x - barBase.getWidth() / 2 * secondaryDrawScale, secondaryPosition.y - barBase.getHeight() / 2 * secondaryDrawScale, secondaryDrawScale);
            // Takes its horizontal offset from barEnd's width but its vertical offset from
            // secondaryBarEnd's height, using the 0.7 and 0.5 ratios.
            Bitmap.drawBitmap(spriteBatch, secondaryBarEnd, secondaryPosition.x - barEnd.getWidth() * secondaryXRatio * secondaryDrawScale - barBase.getWidth() / 2 * secondaryDrawScale, secondaryPosition.y - secondaryBarEnd.getHeight() * secondaryHeightRatio * secondaryDrawScale, secondaryDrawScale);
            if (!hidden) {
                Bitmap.drawBitmap(spriteBatch, plusIcon, secondaryButton.getCenterX() + barBase.getWidth() / 2f * secondaryDrawScale - plusIcon.getWidth() * secondaryDrawScale * iconOffsetRatio, secondaryButton.getCenterY() - (plusIcon.getHeight() / 2f) * secondaryDrawScale, secondaryDrawScale);
            }
            font.draw(spriteBatch, DiamondWallet.balance + "", secondaryButton.getCenterX() - font.getTextWidth(DiamondWallet.balance + "") * secondaryScale / 2, secondaryButton.getCenterY() - font.getLineHeight() * secondaryScale / 2, secondaryScale);
        }
    }
}
