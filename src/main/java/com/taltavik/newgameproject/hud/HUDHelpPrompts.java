/*
 * Keeps four help-prompt images and their visibility flags as static state shared by every caller.
 * start loads the images and ends with every flag cleared, because setVisible resets the
 * per-prompt flags and hidePrompts then clears visible. A prompt appears only once its public flag
 * is set to true. The draw methods check only the per-prompt flag, and they center the image on
 * the given point, shifted by 130 on y. Both release methods clear the flags before disposing and
 * nulling the images, so a later draw call skips instead of reading a null image.
 */
package com.taltavik.newgameproject.hud;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.Bitmap;

public class HUDHelpPrompts
{
    public static boolean visible;
    public static boolean shootVisible;
    public static boolean jumpVisible;
    public static boolean moveVisible;
    public        boolean active = false;

    public static Bitmap changeGunPrompt;
    public static Bitmap jumpPrompt;
    public static Bitmap shootPrompt;
    public static Bitmap movePrompt;

    public static void disposePrompts()
    {
        // Clearing the flags first keeps drawJumpPrompt and drawShootPrompt from touching the
        // images that are nulled below.
        setVisible(false);

        if (changeGunPrompt != null)
        {
            changeGunPrompt.dispose();
        }
        changeGunPrompt = null;
        if (jumpPrompt!= null)
        {
            jumpPrompt.dispose();
        }
        jumpPrompt=null;
        if (shootPrompt!= null)
        {
            shootPrompt.dispose();
        }
        shootPrompt=null;
        if (movePrompt!= null)
        {
            movePrompt.dispose();
        }
        movePrompt=null;
    }

    public static void showPrompts()
    {
        visible = true;
    }

    public static void hidePrompts()
    {
        visible = false;
    }

    public static void hideJumpPrompt()
    {
        jumpVisible = false;
    }

    public static void deallocate()
    {
        setVisible(false);

        if (changeGunPrompt != null)
        {
            changeGunPrompt.dispose();
        }

        if (jumpPrompt!= null)
        {
            jumpPrompt.dispose();
        }

        if (shootPrompt!= null)
        {
            shootPrompt.dispose();
        }

        if (movePrompt!= null)
        {
            movePrompt.dispose();
        }
        changeGunPrompt = null;
        jumpPrompt = null;
        shootPrompt = null;
        movePrompt = null;
    }

    public static void hideShootPrompt()
    {
        shootVisible = false;
    }

    public static void start()
    {
        loadBitmaps();
        // Order matters: setVisible(true) clears the per-prompt flags, then hidePrompts turns
        // visible back off.
        setVisible(true);
        hidePrompts();
    }

    public static void loadBitmaps()
    {
        // NONE applies to the four bitmaps built next. restorePacking must follow, so that bitmaps
        // created later get the earlier packing back.
        Bitmap.setPacking(Bitmap.Packing.NONE);
        changeGunPrompt = new Bitmap("Images/GUI/GamePlayView/HUD/changeGun.png");
        jumpPrompt = new Bitmap("Images/GUI/GamePlayView/HUD/jump.png");
        shootPrompt = new Bitmap("Images/GUI/GamePlayView/HUD/shoot.png");
        movePrompt = new Bitmap("Images/GUI/GamePlayView/HUD/move.png");
        Bitmap.restorePacking();
    }

    public static void drawJumpPrompt(PolygonSpriteBatch polygonSpriteBatch, Point p)
    {
        if (jumpVisible)
        {
            // Subtracting half the width and height centers the image. For example, a 64x32 image
            // at (200, 300) draws from (168, 154).
            Bitmap.drawBitmap(polygonSpriteBatch, jumpPrompt, p.x - jumpPrompt.getWidth() / 2, p.y - 130 - jumpPrompt.getHeight() / 2);
        }
    }

    public static void drawShootPrompt(PolygonSpriteBatch polygonSpriteBatch, Point p)
    {
        if (shootVisible)
        {
            Bitmap.drawBitmap(polygonSpriteBatch, shootPrompt, p.x - shootPrompt.getWidth() / 2, p.y - 130 - shootPrompt.getHeight() / 2);
        }
    }

    public static void setVisible(boolean b)
    {
        visible = b;
        moveVisible = false;
        jumpVisible = false;
        shootVisible = false;
    }
}
