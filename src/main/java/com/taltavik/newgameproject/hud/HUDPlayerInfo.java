/*
 * Draws the player's HUD panel: a health bar frame with an animated fill, an energy bar while a
 * ride is active, the avatar frame, the current gun's icon, the life or ride count with ammo text,
 * and the coin total. The constructor loads the frame, bar, fill and coin images. It derives the
 * bar, fill and ammo-text positions from the avatar frame's width and the bar's height. render
 * fixes the shared alpha before drawing; setRide swaps in a ride's bar and enables the energy bar,
 * and resetRide restores the default. coinIcon, font and alpha are static, so every instance
 * shares them.
 */
package com.taltavik.newgameproject.hud;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

public class HUDPlayerInfo
{
    public Bitmap healthBar;

    public Point avatarPosition;
    public Point healthBarPosition;
    public Point statusPosition;
    public Point bonusPosition;
    public Point ammoTextPosition;
    public Point shieldPosition;
    public Point pausePosition;

    public Bitmap avatarFrame;
    public Bitmap shieldIcon;
    public Bitmap stateIcon;
    public Bitmap weaponIcon;
    public  Bitmap  gunIcon;
    public  Bitmap  lifeIcon;

    public static Bitmap coinIcon;
    public static GameFont font;
    public Point countTextPosition;

    public Bitmap defaultHealthBar;

    /**
     * Tint used by every draw call. render sets it to 255, or to 150 while a debug overlay is on.
     */
    public static int alpha = 0;

    /**
     * Health fraction currently drawn, between 0 and 1 while HP stays within its maximum. It
     * follows the real fraction over several frames.
     */
    public float healthDisplayed;
    public final Point healthFillPosition;
    public Bitmap healthFill;

    public boolean deallocated = false;

    public HUDPlayerInfo(){
        avatarFrame = new Bitmap("Images/GUI/GamePlayView/HUD/circle.png");
        defaultHealthBar = healthBar = new Bitmap("Images/GUI/GamePlayView/HUD/healthBar.png");
        healthFill = new Bitmap("Images/GUI/GamePlayView/HUD/fill.png");
        // This field is static, so each new instance replaces the shared coin image that drawCoins
        // uses.
        coinIcon =  new Bitmap("Images/GUI/GamePlayView/HUD/coin.png");
        font  = HUDManager.font;
        avatarPosition = new Point(5,0);
        // Worked example: a 100-wide avatar frame and a 40-high bar give the bar at (75, 20), the
        // ammo text at (198, 67) and the fill at (105, 31).
        healthBarPosition = new Point(avatarPosition.x+avatarFrame.getWidth()*0.7F,avatarPosition.y +healthBar.getHeight()/2);
        ammoTextPosition = new Point(healthBarPosition.x+123,healthBarPosition.y+47);
        healthFillPosition = new Point(healthBarPosition.x+30,healthBarPosition.y+11);
        countTextPosition = new Point(27,95);
        // the rides' own health bars by ride type: no art names one, so a ride keeps the player's
        // bar, which shows the ride's hit points
        rideIcons = new DictionaryKeyValue();
    }

    public static void reset()
    {
        if (coinIcon != null)
        {
            coinIcon.dispose();
        }
        coinIcon = null;
        if (font != null)
        {
            font.dispose();
        }
        font = null;
        alpha = 0;
    }

    public static void resetAlpha()
    {
        alpha = 0;
    }

    public static void drawCoins(PolygonSpriteBatch pSB, float x,  float y, int score)
    {
        float coinSizeMul = 1.5F;
        // The coin is drawn at 1.5 scale and offset by half its scaled size, so it is centered on
        // (x, y).
        Bitmap.drawBitmapUniform(pSB, coinIcon, x - coinIcon.getWidth() * coinSizeMul / 2, y - coinIcon.getHeight() * coinSizeMul / 2, coinSizeMul);

        String text = score + "";

        // Scores from 10000 up go through abbreviateFloat; 9999 and below print in full.
        if (score > 9999)
        {
            text = Utility.abbreviateFloat(text);
        }
        // The text starts 10 pixels past the coin's scaled right edge and is offset by half a line
        // height on y.
        font.draw(pSB, text, x + coinIcon.getWidth() * coinSizeMul / 2 + 10, y - font.getLineHeight() * 1.0F / 2, 1);
    }

    public void releaseAll()
    {
        // Every resource below is disposed only when it is non-null and then nulled, so a repeat
        // call disposes nothing a second time.
        if (deallocated) return;
        deallocated = true;

        //release various resources
        if (font != null)
        {
            font.dispose();
        }
        font = null;
        if (avatarFrame != null)
        {
            avatarFrame.dispose();
        }
        avatarFrame = null;

        if (defaultHealthBar != null)
        {
            defaultHealthBar.dispose();
        }
        defaultHealthBar = null;

        if (healthBar != null)
        {
            healthBar.dispose();
        }
        healthBar= null;

        if (gunIcon != null)
        {
            gunIcon.dispose();
        }
        gunIcon = null;

        if (lifeIcon!= null)
        {
            lifeIcon.dispose();
        }
        lifeIcon = null;

        if (shieldIcon != null)
        {
            shieldIcon.dispose();
        }
        shieldIcon = null;

        if (stateIcon != null)
        {
            stateIcon.dispose();
        }
        stateIcon = null;

        if (weaponIcon != null)
        {
            weaponIcon.dispose();
        }
        weaponIcon = null;

        if (energyIcon != null)
        {
            energyIcon.dispose();
        }
        energyIcon = null;

        if (ammoIcon != null)
        {
            ammoIcon.dispose();
        }
        ammoIcon = null;

        if (healthFill != null)
        {
            healthFill.dispose();
        }
        healthFill = null;

        if (coinIcon != null)
        {
            coinIcon.dispose();
        }
        coinIcon = null;

        if (rideIcons != null)
        {
            // Ride bitmaps are disposed one by one, skipping null entries, before the map is
            // cleared and dropped.
            Iterator iterator = rideIcons.keyIterator();
            while (iterator.moveNext())
            {
                if (rideIcons.get((Integer) iterator.getCurrent()) != null)
                {
                    ((Bitmap) rideIcons.get((Integer) iterator.getCurrent())).dispose();
                }
            }
            rideIcons.clear();
        }
        rideIcons = null;

        if (pausePosition != null)
        {
            pausePosition.dispose();
        }
        pausePosition = null;

        if (avatarPosition != null)
        {
            avatarPosition.dispose();
        }
        avatarPosition = null;

        if (healthBarPosition != null)
        {
            healthBarPosition.dispose();
        }
        healthBarPosition = null;

        if (shieldPosition != null)
        {
            shieldPosition.dispose();
        }
        shieldPosition  = null;

        if (statusPosition != null)
        {
            statusPosition.dispose();
        }
        statusPosition = null;

        if (bonusPosition != null)
        {
            bonusPosition.dispose();
        }
        bonusPosition = null;

        if (countTextPosition != null)
        {
            countTextPosition.dispose();
        }
        countTextPosition = null;


        // This field is only dropped, not disposed.
        slotPositions = null;


        if (jumpIconPosition != null)
        {
            jumpIconPosition.dispose();
        }
        jumpIconPosition = null;

        if (energyBar != null)
        {
            energyBar.dispose();
        }
        energyBar = null;

        if (energyBarPosition != null)
        {
            energyBarPosition.dispose();
        }
        energyBarPosition = null;

        if (rideIconPosition != null)
        {
            rideIconPosition.dispose();
        }
        rideIconPosition = null;
        deallocated = false;
    }

    public final void drawHealthBar(PolygonSpriteBatch polygonSpriteBatch)
    {
        // Ratio of the player's current HP to maximum HP.
        float healthFraction = ViewGameplay.player.currentHP / ViewGameplay.player.maxHP;

        // The displayed value is fed back each frame with 0.1 as the blend factor. The next line
        // snaps it to the target once it is within 0.01, so it settles exactly.
        healthDisplayed = Utility.lerp(healthDisplayed, healthFraction, 0.1f);

        if (Math.abs(healthDisplayed - healthFraction) < 0.01f) healthDisplayed = healthFraction;

        // Scales the fill so that full health spans 114 pixels. For example, a 57-wide fill gets
        // sx = 2, and at half health the x scale passed is 1.0.
        float sx = 114.0F / healthFill.getWidth();

        Bitmap.drawBitmapRotated(polygonSpriteBatch, healthFill,healthFillPosition.x, healthFillPosition.y, 0, healthFill.getHeight()/2, 0, sx * healthDisplayed, 1, alpha);


    }



    public void deallocate()
    {
        // Unlike releaseAll, these calls are unguarded. Every listed bitmap and the font must be
        // non-null; only lifeIcon may be missing.
        avatarFrame.dispose();
        defaultHealthBar.dispose();
        healthBar.dispose();
        gunIcon.dispose();
        if (lifeIcon!= null)
        {
            lifeIcon.dispose();
        }
        shieldIcon.dispose();
        stateIcon.dispose();
        weaponIcon.dispose();
        energyIcon.dispose();
        ammoIcon.dispose();
        healthFill.dispose();
        coinIcon.dispose();
        energyBar.dispose();
        font.dispose();

        // Any exception while disposing ride icons is swallowed, so the nulling below still runs.
        try
        {
            if (rideIcons != null)
            {
                Iterator iterator = rideIcons.keyIterator();
                while (iterator.moveNext())
                {
                    ((Bitmap) rideIcons.get((Integer) iterator.getCurrent())).dispose();
                    // Each entry is removed through the iterator as it is disposed, and clear then
                    // empties anything left.
                    iterator.remove();
                }
                rideIcons.clear();
            }
        }
        catch (Exception e)
        {
        }

        avatarFrame = null;
        defaultHealthBar = null;
        healthBar = null;
        gunIcon = null;
        lifeIcon = null;
        shieldIcon = null;
        stateIcon = null;
        weaponIcon = null;
        energyIcon = null;
        ammoIcon = null;
        healthFill = null;
        coinIcon = null;
        rideIcons = null;

        font = null;

        avatarPosition = null;
        shieldPosition = null;
        energyBar = null;
        statusPosition = null;
        bonusPosition = null;
        countTextPosition = null;
    }

    public Bitmap energyIcon;
    public Point energyBarPosition;
    public Bitmap ammoIcon;
    public Bitmap energyBar;

    public DictionaryKeyValue rideIcons;
    public boolean rideActive;
    public boolean singleCount;

    public Point jumpIconPosition;

    /**
     * Ride HP currently shown by the energy bar, in HP units rather than as a fraction. setRide
     * starts it at the player's maximum.
     */
    public float displayedHP;

    public Point[] slotPositions;


    public final void drawEnergyBar(PolygonSpriteBatch polygonSpriteBatch)
    {
        // This needs energyIcon, jumpIconPosition, energyBar, energyBarPosition, ammoIcon and
        // rideIconPosition all set. render calls it only while rideActive is true.
        Bitmap.drawBitmapCenteredTinted(polygonSpriteBatch, energyIcon, jumpIconPosition.x , jumpIconPosition.y, alpha);

        float maxHP = ViewGameplay.player.maxHP;
        // The shown value is passed back each frame together with the live HP and 0.1 as the step
        // argument.
        displayedHP = Utility.moveTowards(displayedHP, ViewGameplay.player.currentHP, 0.1f);
        // This local shadows the field of the same name, so the health fill's state is left
        // untouched.
        float healthDisplayed = displayedHP / maxHP;

        // Full HP maps the bar to 135 pixels. A 45-wide bar gets an x scale of 3 at full HP and
        // 1.5 at half.
        Bitmap.drawBitmapRotated(polygonSpriteBatch, energyBar, energyBarPosition.x, energyBarPosition.y, 0, 0, 0, healthDisplayed * 135.0F / energyBar.getWidth(), 1, alpha);

        Bitmap.drawBitmapCenteredTinted(polygonSpriteBatch, ammoIcon, rideIconPosition.x, rideIconPosition.y, alpha);
    }

    public final void drawText(PolygonSpriteBatch polygonSpriteBatch, String s, Point position, float scale, int alpha)
    {
        // Centers the string on position using its scaled size. For example, width 40 at scale 0.5
        // and x 100 starts the text at 90.
        float xi = (position.x - font.measureWidth(s)*scale/ 2.0f) ;
        float yi = position.y - font.getLineHeight() * scale / 2.0f;
        font.drawTinted(s, polygonSpriteBatch, xi, yi, 255, 255, 255, alpha , scale);
    }

    public final void drawRideCount(PolygonSpriteBatch polygonSpriteBatch)
    {
        // A single-count ride always shows x1; otherwise the player's lives are shown.
        int count = singleCount ? 1 : PlayerProfile.getCurrentLives();
        float scale = 0.8F;

        // Counts of 10 and above draw at a smaller scale.
        if(count>9)scale = 0.7F;

        drawText(polygonSpriteBatch, "x" + count, countTextPosition, scale, alpha);

        //Show ammo left
        Gun gun = PlayerInventory.currentGun;
        if (gun != null)
        {
            int current = gun.ammoInClip;
            Object max = gun.ammoReserve;
            // A reserve of -1 prints the backtick string in place of a number.
            if (gun.ammoReserve == -1) max = "`";
            String s = current + "";
            String maxS = max + "";

            //Without reserve ammo only the clip count is shown

            if(gun.ammoReserve != 0) {

                // Any nonzero reserve, including -1, shows the clip over the reserve, for example
                // 12/30.
                drawText(polygonSpriteBatch, s + "/" + maxS, ammoTextPosition, 0.6F, alpha);
            }
            else{
                drawText(polygonSpriteBatch, s, ammoTextPosition, 0.6F, alpha);
            }

        }

    }

    public void resetRide()
    {
        healthBar = defaultHealthBar;
        rideActive = false;
        singleCount = false;
    }

    public void render(PolygonSpriteBatch polygonSpriteBatch)
    {

        // Set before any draw, so every piece this frame, including the static drawCoins, uses the
        // same tint.
        if (!DebugScreenDisplay.showDebugValues && !DebugScreenDisplay.showFillStats) alpha = 255;
        else alpha = 150;
        //draw healthbar
        Bitmap.drawBitmapCenteredTinted(polygonSpriteBatch, healthBar,healthBarPosition.x,healthBarPosition.y , alpha);
        drawHealthBar(polygonSpriteBatch);

        //draw energyBar as well while a ride is active
        if (rideActive)
        {
            // Drawn before the avatar frame, so the frame overlaps it.
            drawEnergyBar(polygonSpriteBatch);
        }

        //Draw avatar frame over the healthbar
        Bitmap.drawBitmapCenteredTinted(polygonSpriteBatch, avatarFrame,avatarPosition.x,avatarPosition.y, alpha);

        // Unlike drawRideCount, there is no null check here, so PlayerInventory.currentGun must be
        // set whenever render runs.
        Bitmap gun = PlayerInventory.currentGun.icon;
        // The icon is drawn at half scale, placed around (142, 82) using half its width and
        // height.
        Bitmap.drawBitmapFloat(polygonSpriteBatch,gun,142-gun.getWidth()/2,82-PlayerInventory.currentGun.icon.getHeight()/2,PlayerInventory.currentGun.icon.getWidth()/2,PlayerInventory.currentGun.icon.getHeight()/2,0,0.5F,0.5F);


        drawRideCount(polygonSpriteBatch);

        // Placed by screen fraction: on a 1280x720 screen the coin centers at (25.6, 136.8).
        drawCoins(polygonSpriteBatch, GameManager.screenWidth*0.02F, GameManager.screenHeight*0.19F, ScoreManager.getCoins());
    }

    public Point rideIconPosition;

    public void setRide(int animationID, boolean useSingleCount)
    {
        // An unknown id only logs at level 2, and leaves the current bar, ride flag and count mode
        // unchanged.
        if (rideIcons.containsKey(animationID))
        {
            healthBar = (Bitmap) rideIcons.get(animationID);
            rideActive = true;
            singleCount = useSingleCount;
            // Starting at maxHP makes the energy bar begin full for the new ride.
            displayedHP = ViewGameplay.player.maxHP;
        }
        else
        {
            Debug.logWithLevel("COULD NOT FIND ICON FOR RIDE: " + animationID, (short) 2);
        }
    }
}
