/*
 * Drives EnergyManager from a remote config pushed through RemoteConfigManager, then checks
 * spending, per-interval regeneration and catch-up at launch. setUp marks the extension ready,
 * delivers the EnergySystem setting as an online config and resets the manager. Each test then
 * calls loadConfig, which reads the setting, the stored energy and the refill time. The tests move
 * lastRefillTime and the stored strings directly to simulate elapsed time.
 */
package com.taltavik.riextensions.energy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.riextensions.ExtensionTestHost;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.utilities.Storage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The energy system of the "EnergySystem" remote setting: a level costs energy (never below zero),
 * one energy comes back per interval, and the intervals that passed while the game was closed are
 * given back at the next launch, the leftover counting toward the next one.
 */
@RunWith(RobolectricTestRunner.class)
public class EnergyManagerTest {
    private static final long MINUTE = 60_000L;

    @Before
    public void setUp() throws Exception {
        ExtensionTestHost.start();
        ExtensionGDX.setReady(true);
        RemoteConfigManager.setListener(state -> { });
        RemoteConfigManager.initialize();
        JSONObject energy = new JSONObject()
                .put("active", true).put("max_energy", 100).put("max_energy_with_subscription", 150)
                .put("energy_cost_per_level", 40).put("energy_cost_per_level_with_subscription", 20)
                .put("energy_refill_price", 10).put("energy_refill_price_with_subscription", 5)
                .put("time_for_one_energy_in_mins", 2).put("time_for_one_energy_in_mins_with_subscription", 1)
                .put("defaultDiamonds", "25");
        // The setting travels as a JSON string nested under remote_config.params. Without a
        // subscription the test sees max 100, cost 40, one energy per 2 minutes and 25 starting
        // diamonds.
        RemoteConfigManager.onConfigUpdate(new JSONObject().put("remote_config",
                new JSONObject().put("params", new JSONObject().put("EnergySystem", energy.toString()))),
                RemoteConfigManager.RemoteConfigState.online);
        EnergyManager.reset();
    }

    @Test
    public void firstLaunchIsFullAndLevelsSpendEnergy() throws Exception {
        EnergyManager.loadConfig();
        assertTrue(EnergyManager.isEnabled());
        assertEquals(100, EnergyManager.energy);
        assertEquals(40, EnergyManager.levelCost);
        assertEquals(25, DiamondWallet.balance);

        // at full energy the regen clock starts with the first spend
        Storage.putString("last_refill_time_in_millisecond", "" + (System.currentTimeMillis() - 30 * MINUTE));
        // Both refill times say 30 minutes ago, which would be 15 intervals of 2 minutes. After
        // the spend, the clock sits within a minute of now, so none of those intervals are
        // credited.
        EnergyManager.lastRefillTime = System.currentTimeMillis() - 30 * MINUTE;
        EnergyManager.consumeEnergy();
        // 100 - 40 = 60. The next two spends give 20, then 0 rather than -20.
        assertEquals(60, EnergyManager.energy);
        assertTrue(System.currentTimeMillis() - EnergyManager.lastRefillTime < MINUTE);
        EnergyManager.consumeEnergy();
        EnergyManager.consumeEnergy();
        assertEquals("never below zero", 0, EnergyManager.energy);
        assertEquals("0", Storage.getString("current_energy", null));

        // nothing comes back before an interval has passed
        EnergyManager.update();
        assertEquals(0, EnergyManager.energy);
        // Moving the clock back by 2 minutes and 1 second passes exactly one interval, so one
        // energy returns.
        EnergyManager.lastRefillTime -= 2 * MINUTE + 1000;
        EnergyManager.update();
        assertEquals(1, EnergyManager.energy);
        EnergyManager.update();
        assertEquals("the clock starts again", 1, EnergyManager.energy);
    }

    @Test
    public void timeAwayIsGivenBackAtTheNextLaunch() throws Exception {
        Storage.putString("current_energy", "10");
        Storage.putString("last_refill_time_in_millisecond", "" + (System.currentTimeMillis() - 7 * MINUTE));

        EnergyManager.loadConfig();
        // 7 minutes / 2 = 3 intervals, so 10 + 3 = 13, with 1 minute left over.
        assertEquals("7 minutes at 2 a piece", 13, EnergyManager.energy);
        assertEquals("13", Storage.getString("current_energy", null));

        // the minute left over counts toward the next energy, which is a minute away
        EnergyManager.update();
        assertEquals(13, EnergyManager.energy);
        // About 2 - 1 = 1 minute remains; the 50-second floor leaves room for the time the test
        // itself takes.
        long toNext = 2 * MINUTE - (System.currentTimeMillis() - EnergyManager.lastRefillTime);
        assertTrue(toNext > 50_000 && toNext <= MINUTE);
        assertFalse(EnergyManager.getNextRefillText().startsWith("-"));

        // a long absence fills up to the maximum only
        EnergyManager.reset();
        // 600 minutes is 300 intervals. Added to the stored 13, that is capped at max_energy, 100.
        Storage.putString("last_refill_time_in_millisecond", "" + (System.currentTimeMillis() - 600 * MINUTE));
        EnergyManager.loadConfig();
        assertEquals(100, EnergyManager.energy);
    }
}
