/*
 * Callbacks for a Switch_v2 turning on and turning off.
 */
package com.taltavik.gamemanager;

public interface SwitchActivationListener {
    
    public void onSwitchActivated(Switch_v2 obj);
    
    public void onSwitchDeactivated(Switch_v2 obj);
}
