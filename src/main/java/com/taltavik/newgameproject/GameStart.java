/*
 * Supplies the first GameView, a ViewSplash, whatever Game.useAudioVolumeFile holds.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.GUI.ViewSplash;

public class GameStart
{
	public static GameView createView() {

        if (Game.useAudioVolumeFile) {
            return new ViewSplash();
        }
		return new ViewSplash();
	}
}
