/*
 * Abstract per-device key mapping; ControllerManagerV2 calls the active subclass's press and
 * release handlers.
 */
package com.taltavik.newgameproject.android.ControllerSupport;

public abstract class RIController {

    public int controllerType = -1;
    public String currentName;
    public abstract void keyPressed2(int keyCode);

    public abstract void keyReleased2(int keyCode);
}
