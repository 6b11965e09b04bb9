/*
 * Base for debug overlays: a GameView with an empty name plus an enabled flag. enable and disable
 * set the flag before calling the subclass hook, and toggle picks one based on the current state.
 */
package com.taltavik.debug;

import com.taltavik.gamemanager.GameView;

public abstract class DebugView extends GameView {

    public DebugView() {
        super("");
    }

    public boolean enabled = false;
    public final void enable(String reason){
        enabled = true;
        onEnable(reason);
    }

    public abstract void onEnable(String reason);

    public final void disable(String reason){
        enabled = false;
        onDisable(reason);
    }

    public abstract void onDisable(String reason);

    public void toggle(String reason){
        if(enabled){
            disable(reason);
        }else{
            enable(reason);
        }
    }

    public boolean released = false;
    @Override
    public void clearSubViews() {
        if(released){return;}
        released = false;
    }

}
