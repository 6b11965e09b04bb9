/*
 * Holds a dialog button's label and optional action. execute runs the action through
 * Utility.runOnUiThread when runOnMainThread is set, and otherwise directly on the calling thread.
 */
package com.taltavik.ext_gamemanager;

import com.taltavik.riextensions.utilities.Utility;

public class DialogBoxButtonInfo {
    public String text;
    public Runnable action;
    public boolean runOnMainThread;

    /**
     * Without an action, execute does nothing.
     */
    public DialogBoxButtonInfo(String txt){
        this.text = txt;
    }
    public DialogBoxButtonInfo(String txt,Runnable r){
        this.text = txt;
        this.action = r;
    }
    public DialogBoxButtonInfo(String txt,Runnable r,boolean needsMainThread){
        this.text = txt;
        this.runOnMainThread = needsMainThread;
        this.action = r;
    }
    public void execute(){

        if (this.action == null)
            return;
        if (runOnMainThread)
            Utility.runOnUiThread(action);
        else
            action.run();
    }
}
