/*
 * Exercises RemoteConfigManager's static state directly, without a backend. Server answers are
 * built by serverConfig and handed to onConfigUpdate. Cached answers are placed in
 * ExtensionManager.cachedServerResponse before loadFromCache is called. setUp starts the host,
 * marks ExtensionGDX ready and registers the listener before initialize, so states records, in
 * order, every state the listener receives in that run.
 */
package com.taltavik.riextensions.remoteConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.riextensions.ExtensionConstants;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.ExtensionTestHost;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.utilities.XMLParser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Remote config: the defaults (the built-in "enabled" entry and res/xml/remote_config_defaults.xml,
 * read by XMLParser) stand until the server's values are applied over them; getValueOrDefault gives
 * the caller's default for a missing or empty value; a cached config never replaces a fresher one.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigManagerTest {
    /**
     * A new list for each test; its size counts how many times the listener fired.
     */
    private final List<RemoteConfigManager.RemoteConfigState> states = new ArrayList<>();

    @Before
    public void setUp() {
        ExtensionTestHost.start();
        ExtensionGDX.setReady(true);
        RemoteConfigManager.setListener(states::add);
        RemoteConfigManager.initialize();
    }

    /**
     * Takes key, value pairs. For example, ("levels", "12") gives
     * {"remote_config":{"params":{"levels":"12"}}}. An odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static JSONObject serverConfig(String... keyValues) throws Exception {
        JSONObject params = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) params.put(keyValues[i], keyValues[i + 1]);
        return new JSONObject().put("remote_config", new JSONObject().put("params", params));
    }

    @Test
    public void defaultsStandUntilTheServerConfigIsApplied() throws Exception {
        // the defaults resource parses (it holds no entries the code needs) and the built-in entry is there
        assertTrue(XMLParser.parseResource(ExtensionManager.getContext(), R.xml.remote_config_defaults).isEmpty());
        // The built-in entry holds a JSON object as a string, so it is parsed to read its enabled
        // field.
        assertEquals("true", new JSONObject(RemoteConfigManager.getValue(ExtensionConstants.enabledConfigKey)).getString("enabled"));
        assertEquals("default", RemoteConfigManager.getValueOrDefault("intentTypeForPromo", "default"));
        assertFalse(RemoteConfigManager.isInitialized());

        // premiumUser is sent empty, to check how an empty value reads.
        RemoteConfigManager.onConfigUpdate(serverConfig("intentTypeForPromo", "market", "premiumUser", "", "levels", "12"),
                RemoteConfigManager.RemoteConfigState.online);

        assertTrue(RemoteConfigManager.isInitialized());
        // The listener fired exactly once, with the state passed in.
        assertEquals(List.of(RemoteConfigManager.RemoteConfigState.online), states);
        assertTrue(RemoteConfigManager.getState().startsWith("online "));
        assertEquals("market", RemoteConfigManager.getValueOrDefault("intentTypeForPromo", "default"));
        assertEquals("12", RemoteConfigManager.getValue("levels"));
        // an empty value counts as missing
        assertEquals("false", RemoteConfigManager.getValueOrDefault("premiumUser", "false"));
        assertNull(RemoteConfigManager.getValueOrDefault("premiumUser", null));
        // A key that is neither sent nor defaulted reads from getValue as an empty string, not
        // null.
        assertEquals("", RemoteConfigManager.getValue("notSent"));
        // keys the server leaves out keep their defaults
        assertTrue(RemoteConfigManager.getValue(ExtensionConstants.enabledConfigKey).contains("\"enabled\""));
        assertTrue(RemoteConfigManager.getKeysWithPrefix("inten").contains("intentTypeForPromo"));
    }

    @Test
    public void aCachedConfigNeverReplacesAnAppliedOne() throws Exception {
        RemoteConfigManager.onConfigUpdate(serverConfig("intentTypeForPromo", "market"), RemoteConfigManager.RemoteConfigState.online);
        ExtensionManager.cachedServerResponse = serverConfig("intentTypeForPromo", "stale");
        // Uses the current time as the timestamp. Because a config has already been applied, the
        // call changes neither the values nor the listener.
        RemoteConfigManager.loadFromCache(System.currentTimeMillis());
        assertEquals("market", RemoteConfigManager.getValue("intentTypeForPromo"));
        assertEquals(1, states.size());

        // a refetch replaces the whole map: a key it drops falls back to the defaults
        RemoteConfigManager.onConfigUpdate(serverConfig("levels", "3"), RemoteConfigManager.RemoteConfigState.refetched);
        assertEquals("3", RemoteConfigManager.getValue("levels"));
        // intentTypeForPromo was in the first update but is gone after the refetch, so the
        // caller's default comes back.
        assertEquals("default", RemoteConfigManager.getValueOrDefault("intentTypeForPromo", "default"));
        assertEquals(RemoteConfigManager.RemoteConfigState.refetched, states.get(1));
    }

    @Test
    public void withoutAServerConfigTheCachedOneIsApplied() throws Exception {
        ExtensionManager.cachedServerResponse = serverConfig("intentTypeForPromo", "cached");
        // No config has been applied in this run, so the cache is used and reported with the
        // cached state.
        RemoteConfigManager.loadFromCache(System.currentTimeMillis());
        assertEquals("cached", RemoteConfigManager.getValue("intentTypeForPromo"));
        assertEquals(List.of(RemoteConfigManager.RemoteConfigState.cached), states);
    }
}
