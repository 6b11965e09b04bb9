/*
 * Launches AndroidLauncher under Robolectric and installs a new ExtensionGameClientInterface as
 * ExtensionGDX.clientInterface. RemoteConfigManager's static config and listener are saved, so
 * restore can put them back along with the premium and ads flags. The premium test feeds a config
 * with premiumUser set to "true" and a listener that does nothing, calls notifyListener with the
 * online state, then reads the Game flags.
 */
package com.taltavik.gamemanager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigListener;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A premium user named by the remote config, on a phone: the game goes ad-free through the
 * extensions' client, and keeps the phone's screens and on-screen controls (Game.isPremiumUser is
 * the television flag the launcher sets).
 */
@RunWith(RobolectricTestRunner.class)
public class ExtensionGameClientInterfaceTest {
    private DictionaryKeyValue savedConfig;
    private RemoteConfigListener savedListener;

    @Before
    public void start() {
        Robolectric.buildActivity(AndroidLauncher.class).setup();
        ExtensionGDX.clientInterface = new ExtensionGameClientInterface();
        savedConfig = RemoteConfigManager.configData;
        savedListener = RemoteConfigManager.listener;
    }

    @After
    public void restore() {
        RemoteConfigManager.configData = savedConfig;
        RemoteConfigManager.listener = savedListener;
        Game.isPremiumGame = false;
        Game.areAdsDisabled = false;
        ExtensionManager.isPremiumUser = false;
    }

    @Test
    public void aRemotePremiumUserOnAPhoneGetsNoAdsAndKeepsThePhoneControls() {
        // Starts as a phone: isPremiumUser is false and ads are on, so only the config can change
        // them.
        Game.isPremiumUser = false;
        Game.areAdsDisabled = false;
        RemoteConfigManager.configData = new DictionaryKeyValue();
        RemoteConfigManager.configData.put("premiumUser", "true");
        // A listener is set so notifyListener has one to call; it does nothing itself.
        RemoteConfigManager.listener = state -> { };

        RemoteConfigManager.notifyListener(RemoteConfigManager.RemoteConfigState.online);

        assertTrue(Game.areAdsDisabled);
        assertTrue(Game.isPremiumGame);
        assertFalse("not a television", Game.isPremiumUser);
    }

    @Test
    public void withNoViewShownAndNoProductTheGameIsNotBusy() {
        // currentView is swapped for null and always put back in finally, so other tests see the
        // view the launcher made.
        GameView view = GameManager.currentView;
        GameManager.currentView = null;
        try {
            assertFalse(ExtensionGDX.clientInterface.isBusy());
        } finally {
            GameManager.currentView = view;
        }
    }
}
