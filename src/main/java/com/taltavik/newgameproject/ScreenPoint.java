/*
 * Parses a screen position from text of the form "x,y" or "x,y,scale". For each axis tagged with
 * "+offset", the stored coordinate is shifted toward the screen centre by the platform's screen
 * offset every time it is read.
 */
package com.taltavik.newgameproject;

import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.gamemanager.GameManager;

public class ScreenPoint {
    public float posX;
    public float posY;
    public boolean offsetX;
    public boolean offsetY;
    public float scale = 1;

    /**
     * Needs at least two comma-separated fields. A third field, when present, replaces the default
     * scale of 1.
     */
    public ScreenPoint(String points) {
        String[] str = points.split(",");
        setPosX(str[0]);
        setPosY(str[1]);
        if (str.length > 2) {
            setScale(str[2]);
        }
    }

    public final void setScale(String scale) {
        this.scale = Float.parseFloat(scale);
    }

    public float getPosX() {
        if (offsetX) {
            // Coordinates left of or above the centre line are pushed inward and the rest are
            // pulled back. With a width of 800 and an offset of 20, a posX of 100 reads as 120 and
            // a posX of 700 reads as 680.
            if (posX < GameManager.screenWidth / 2.0f) {
                return posX + ExtensionGDX.clientInterface.getScreenOffset();
            }
            return posX - ExtensionGDX.clientInterface.getScreenOffset();
        }
        return posX;
    }

    public float getPosY() {
        if (offsetY) {
            if (posY < GameManager.screenHeight / 2.0f) {
                return posY + ExtensionGDX.clientInterface.getScreenOffset();
            }
            return posY - ExtensionGDX.clientInterface.getScreenOffset();
        }
        return posY;
    }

    public final void setPosX(String posX) {
        if (posX.contains("offset")) {
            offsetX = true;
            posX = posX.replace("+offset", "");
        }
        this.posX = Float.parseFloat(posX);
    }

    public final void setPosY(String posY) {
        if (posY.contains("offset")) {
            offsetY = true;
            posY = posY.replace("+offset", "");
        }
        this.posY = Float.parseFloat(posY);
    }
}
