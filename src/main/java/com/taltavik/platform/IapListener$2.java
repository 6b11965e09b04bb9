/*
 * A Runnable that shows a purchase-failure dialog unless the current view is gameplay. The same
 * message appears whether or not productId is set.
 */
package com.taltavik.platform;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.riextensions.utilities.Utility;

class IapListener$2 implements Runnable {
    public String productId;

    @Override
    public void run() {
        if (!(GameManager.currentView instanceof ViewGameplay)) {
            if (productId != null && !productId.isEmpty())
                PlatformService.showSimpleDialog(Utility.getAppName(), "Purchase Failed, if this is an error, please contact us at support@gamestudio.example");
            else
                PlatformService.showSimpleDialog(Utility.getAppName(), "Purchase Failed, if this is an error, please contact us at support@gamestudio.example");
        }
    }
}
