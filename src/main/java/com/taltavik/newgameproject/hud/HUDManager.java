/*
 * Holds the gameplay HUD as static fields: the player info panel, pause button, quick shop, goal,
 * wave and elapsed-time widgets, and the shared font. initialize builds them in a fixed order, and
 * render draws them each frame. The setter methods forward gameplay events to whichever widget
 * exists, and releaseAll or deallocate dispose and null them. Most calls check their widget for
 * null and do nothing when it is missing. Since initialize leaves waveInfo and timeElapsed null,
 * wave and elapsed-time calls do nothing until those fields are assigned.
 */
package com.taltavik.newgameproject.hud;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.QuickShop;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;

public class HUDManager
{
    public boolean initialized = false;

    public static HUDPlayerInfo playerInfo;
    public static GUIObject pauseButton;

    public static GameFont font;
    public static QuickShop quickShop;
    public static HUDTimeElapsed timeElapsed;
    public static HUDWaveInfo waveInfo;
    public static HudGoalInfo goalInfo;

    public static void releaseAll()
    {
        // Each widget is released only if present and then nulled, so calling this twice or before
        // initialize does nothing harmful.
        if (pauseButton != null)
        {
            pauseButton.disposeAll();
        }
        pauseButton = null;

        if (font != null)
        {
            font.dispose();
        }
        font = null;

        if (quickShop != null)
        {
            quickShop.release();
        }
        quickShop = null;

        if (playerInfo != null)
        {
            playerInfo.releaseAll();
        }
        playerInfo = null;

        if (waveInfo != null)
        {
            waveInfo.release();
        }
        waveInfo = null;

        if (timeElapsed != null)
        {
            timeElapsed.release();
        }
        timeElapsed = null;

        if (goalInfo != null)
        {
            goalInfo.release();
        }
        goalInfo = null;
    }

    /**
     * Unlike releaseAll, this nulls only these two fields and disposes nothing.
     */
    public static void clearReferences()
    {
        //Nullify HUD references
        pauseButton = null;
        playerInfo = null;
    }

    public static void resetPlayerInfo()
    {
        // There is no null check, so calling this before initialize or after a release throws
        // NullPointerException.
        playerInfo.resetRide();
    }

    public static void initialize()
    {
        BitmapCacher.loadGameFont();
        BitmapCacher.loadGunBitmaps();
        BitmapCacher.loadHealthBar();

        // This must follow loadGameFont. It must also come before new HUDPlayerInfo, whose
        // constructor copies HUDManager.font into its own static font.
        font = BitmapCacher.gameFont;

        playerInfo = new HUDPlayerInfo();


        goalInfo = new HudGoalInfo();
        waveInfo = null;
        timeElapsed = null;
        quickShop = new QuickShop();

        //pause button
        Bitmap pausebtn = new Bitmap("Images/GUI/GamePlayView/HUD/pause.png");
        // The button is placed at half the screen width and half the bitmap's height on y. For
        // example, a 1280-wide screen and a 64-high bitmap give (640, 32).
        pauseButton = GUIObject.createFromBitmap(111, GameManager.screenWidth / 2, pausebtn.getHeight() / 2, pausebtn);


    }

    public static void deallocate()
    {
        if (font != null)
        {
            font.dispose();
        }
        font = null;

        if (playerInfo != null)
        {
            playerInfo.deallocate();
        }

        if (waveInfo != null)
        {
            waveInfo.deallocate();
        }
        waveInfo = null;
        playerInfo = null;

        if (timeElapsed != null)
        {
            timeElapsed.deallocate();
        }

        // This call is unguarded, so pauseButton must still be set. Calling deallocate after
        // releaseAll or after an earlier deallocate throws.
        pauseButton.deallocate();
        pauseButton = null;

        if (quickShop != null)
        {
            quickShop.deallocate();
        }
        quickShop = null;

        if (timeElapsed != null)
        {
            timeElapsed.deallocate();
        }
        timeElapsed = null;

        if (goalInfo != null)
        {
            goalInfo.deallocate();
        }
        goalInfo = null;
    }

    public static boolean isPauseTouched(int x, int y)
    {
        if (pauseButton != null)
        {
            return pauseButton.contains(x, y);
        }
        else
        {
            return false;
        }

    }

    public static boolean isTimeElapsedActive()
    {
        // Returns false both when the widget is absent and when it reports that time is not up.
        return (timeElapsed != null && timeElapsed.isTimeUp());
    }

    public static void render(PolygonSpriteBatch polygonSpriteBatch)
    {
        // Draw order sets the layering: each piece covers the ones before it, and the quick shop
        // is drawn last, on top.
        if (playerInfo != null)
        {
            playerInfo.render(polygonSpriteBatch);
        }
        if (pauseButton != null)
        {
            pauseButton.draw(polygonSpriteBatch);
        }
        if (waveInfo != null)
        {
            waveInfo.draw(polygonSpriteBatch);
        }
        if (!GameGDX.desktopMode)
        {
            // This runs only on non-desktop builds, and its returned value is not used here.
            Game.isRewardReady();
        }
        if (timeElapsed != null)
        {
            timeElapsed.draw(polygonSpriteBatch);
        }
        if (goalInfo != null)
        {
            goalInfo.draw(polygonSpriteBatch);
        }
        if (quickShop != null)
        {
            quickShop.paint(polygonSpriteBatch);
        }
    }

    /**
     * A released touch on the HUD: the quick shop opens, sells or closes.
     */
    public static void pointerReleased(int button, int x, int y)
    {
        if (quickShop != null)
        {
            // The button argument is not forwarded; the shop decides from the coordinates alone.
            quickShop.onTouch(x, y);
        }
    }

    public static void setGoalProgress(int completion)
    {
        if (goalInfo != null)
        {
            goalInfo.playAnimation(completion);
        }
    }

    public static void setGoalText(String textName)
    {
        if (goalInfo != null)
        {
            goalInfo.playAnimationByName(textName);
        }
    }

    public static void showRideIcon(int animationID)
    {
        // Passes false, so the ride count shows the player's lives rather than 1.
        showRide(animationID, false);
    }

    public static void showRide(int animationID, boolean useSingleCount)
    {
        // Like resetPlayerInfo, this needs playerInfo to exist.
        playerInfo.setRide(animationID, useSingleCount);
    }

    public static void setWaveProgress(float progress)
    {
        if (waveInfo != null)
        {
            waveInfo.startTimer(progress);
        }
    }

    public static void hideWaveInfo()
    {
        if (waveInfo != null)
        {
            // Forwards to waveInfo.start(), and does nothing while waveInfo is null.
            waveInfo.start();
        }
    }

    public static void endWave()
    {
        if (waveInfo != null)
        {
            // Advances the wave, goal and shop in turn, skipping each one that is absent.
            waveInfo.update();
        }
        if (goalInfo != null)
        {
            goalInfo.updatePosition();
        }
        if (quickShop != null)
        {
            quickShop.updateAnimation();
        }
    }
}
