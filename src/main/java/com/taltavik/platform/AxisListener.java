/*
 * Callback for a controller axis change, giving its code and value.
 */
package com.taltavik.platform;

import com.badlogic.gdx.controllers.Controller;

interface AxisListener {
    void onAxisChanged(Controller controller, int axisCode, float value);
}
