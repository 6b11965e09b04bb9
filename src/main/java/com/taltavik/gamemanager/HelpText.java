/*
 * A map-placed game object of type 343 that draws a line of text while it is active. Switch events
 * set the text, turn it on or off, and start a timer; when the timer reports completion, the
 * object flags itself for removal. Its bounds are offsets from the map info, applied to its
 * position.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

public class HelpText extends GameObject {
    public String text;
    public Timer textTimer = new Timer(0.0f);
    public boolean isActive;
    public boolean isDeallocating = false;

    public HelpText(EntityMapInfo entityMapInfo) {
        super(343, entityMapInfo);

        updateBounds(entityMapInfo);
    }

    /**
     * The bounds array is read as left, top, right, bottom offsets at indices 0, 1, 2, 3; with
     * position.x 100 and bounds[0] -10, left becomes 90.
     */
    public final void updateBounds(EntityMapInfo entityMapInfo) {
        left = position.x + entityMapInfo.bounds[0];
        right = position.x + entityMapInfo.bounds[2];
        top = position.y + entityMapInfo.bounds[1];
        bottom = position.y + entityMapInfo.bounds[3];
    }

    @Override
    public void _deallocateClass() {
        // Guards against re-entry if super._deallocateClass leads back into this method while the
        // timer is being torn down.
        if(isDeallocating)
            return;

        isDeallocating = true;
        if (textTimer != null)
            textTimer.dispose();
        textTimer = null;
        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public void deallocate() {

    }

    @Override
    public boolean onCollision(GameObject rect) {
        return false;
    }

    /**
     * A callback function that respond to Switch Events
     */
    @Override
    public void onSwitchEvent(Switch_v2 Sw, String eventID, String params) {
        // The match ignores case; any other eventID leaves text as it was.
        if (eventID.equalsIgnoreCase("setText"))
            text = params;
    }

    /**
     * Draw on the screen.
     */
    @Override
    public void paint(PolygonSpriteBatch gl, Point cameraPosition) {
        if (!isActive)
            return;
        // Drawn 20 units below the object's position at font scale 3, in camera-relative
        // coordinates.
        Bitmap.drawFontText(gl, text, position.x - cameraPosition.x, position.y + 20 - cameraPosition.y, 3.0f);
    }

    @Override
    public void resetGameObject() {

    }

    /**
     * Update the GameObject
     */
    @Override
    public void update() {
        if (!isActive)
            return;
        // The timer starts with 0.0f and does not play until a textTime event arrives; once
        // update() returns true, setRemove(true) flags the object.
        if (textTimer.update())
            setRemove(true);
    }

    @Override
    public void delayedUpdate() {

    }

    /**
     * A callback function that respond to SwitchEvents with float params
     */
    @Override
    public void onSwitchEvent(Switch_v2 Sw, String eventID, float value) {
        if (eventID.equalsIgnoreCase("activate")) {
            // Only a value of exactly 1.0f activates; any other value deactivates. Activation also
            // notifies ViewGameplay's shared instance.
            isActive = value == 1.0f;
            if (isActive)
                ViewGameplay.onHelpTextActivated(ViewGameplay.instance);
        }
        // Checked independently of activate. The timer restarts with value and then plays, which
        // starts the countdown to removal in update.
        if (eventID.equalsIgnoreCase("textTime")) {
            textTimer.restart(value);
            textTimer.play();
        }
    }

    @Override
    public void animationStateComplete(int aa) {

    }

    @Override
    public void animationEvent(int animID, float frame, String eventID) {

    }
}
