/*
 * Contract for a device mapper: it takes raw gamepad and key events, reports actions to its
 * MappingListener, and tells whether a rebind is in progress.
 */
package com.taltavik.platform.inputmapping;

import com.badlogic.gdx.controllers.Controller;

public interface InputMapper {
    public void reset();

    public void axisMoved(Controller controller, int axisCode, float value);

    public void buttonUp(Controller controller, int buttonCode);

    public void buttonDown(Controller controller, int buttonCode);

    public void setListener(MappingListener listener);

    public void keyUp(int keyCode);

    public void keyDown(int keyCode);

    public boolean isMapping();

}
