/*
 * Decoration image whose visibility follows ad state on every update. It is hidden in test builds,
 * when ads are suppressed, and for premium users. Otherwise a name containing "adDownloaded" shows
 * while a video is ready, and one containing "adDownloading" shows while none is; any other name
 * keeps its previous visibility.
 */
package com.taltavik.gamemanager;

import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.Game;

class DecorationImageADDOWNLOAD extends DecorationImage {
    public String adName;
    public boolean deallocating =false;

    protected DecorationImageADDOWNLOAD() {
        super(null);
    }

    @Override
    public void _deallocateClass() {
        // A re-entrant call during teardown returns at once.
        if (deallocating) return;
        deallocating = true;
        super._deallocateClass();

        deallocating = false;
    }

    @Override
    public void update() {
        super.update();
        if (Game.isTestBuild || Game.areAdsSuppressed || Game.isPremiumUser) {
            hide = true;
            setVisibleFlag(!hide);
            return;
        }

        // adName must be set by this point. "adDownloaded" is checked first, so a name containing
        // both strings shows only when a video is ready.
        if (adName.contains("adDownloaded")) {
            if (Game.isAnyVideoReady())
                hide = false;
            else hide = true;
            setVisibleFlag(!hide);
            return;
        }
        if (adName.contains("adDownloading")) {
            if (!Game.isAnyVideoReady())
                hide = false;
            else hide = true;
            setVisibleFlag(!hide);
            return;
        }
    }
}
