/*
 * Runs the energy system: remote configuration, the current energy count and its timed
 * regeneration, the HUD, and view 21, which flies energy to the HUD. loadConfig parses the
 * EnergySystem JSON and picks base or subscription values. It then loads energy, the diamond
 * balance, the refill clock, the gem shop and HUD spot data, and sets loaded last. Each frame,
 * update advances the HUD and refillOverTime, and consumeEnergy charges energy per level. Energy
 * and the last refill time are kept in Storage as text, so restoreRefill can credit time spent
 * offline when the config loads.
 */
package com.taltavik.riextensions.energy;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.ext_gamemanager.Bitmap;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.GameFont;
import com.taltavik.ext_gamemanager.GameManagerUtility;
import com.taltavik.gamemanager.Point;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;

public class EnergyManager {

    /**
     * These defaults hold until applySubscriptionTier copies the base or subscription values over
     * them.
     */
    public static int maxEnergy = 100;
    /**
     * Minutes of wall time needed to regenerate one energy point; it stays 0 until a tier is
     * applied.
     */
    public static float minutesPerEnergy;
    public static int levelCost = 40;
    public static int refillPrice;
    public static boolean enabled = false;
    /**
     * The clamps below keep energy within 0..maxEnergy, and it is persisted as current_energy.
     */
    public static int energy;
    public static Bitmap icon;
    public static GameFont font;
    public static HudEnergy hud;
    /**
     * Holds the last flight's ignoreEventTracking flag, stored by flyEnergyTo.
     */
    public static boolean fromRefill;

    //secondary data
    public static boolean loaded;
    /**
     * Epoch milliseconds at which the current regeneration interval began; 0 means it was never
     * set.
     */
    public static long lastRefillTime;

    /**
     * These come straight from the config; applySubscriptionTier copies one set into the active
     * fields.
     */
    public static int maxEnergyBase, maxEnergySubscription;
    public static int levelCostBase, levelCostSubscription;
    public static int refillPriceBase, refillPriceSubscription;
    public static float minutesPerEnergyBase, minutesPerEnergySubscription;

    public static Vector2 tempVector = new Vector2();

    /**
     * Holds HUD layout overrides parsed from one spotData entry; an absent key leaves its position
     * null or its scale 0.
     */
    public static class SpotData {
        public Point energyBarPosition, diamondBarPosition;
        public float energyBarScale;
        public float diamondBarScale;
        public float timeFontScale;
        public float fontScaleEnergy, fontScaleDiamond;

        public SpotData(JsonValue jv) {

            if (jv.has("energyBarPosition")) {
                // A position is "x,y" integer text, so "120,40" gives Point(120, 40); text that is
                // not an integer throws.
                String[] coords = jv.getString("energyBarPosition").split(",");
                energyBarPosition = new Point(Integer.parseInt(coords[0]), Integer.parseInt(coords[1]));
            }

            if (jv.has("diamondBarPosition")) {
                String[] coords = jv.getString("diamondBarPosition").split(",");
                diamondBarPosition = new Point(Integer.parseInt(coords[0]), Integer.parseInt(coords[1]));
            }

            if (jv.has("energyBarScale")) {
                energyBarScale = jv.getFloat("energyBarScale");
            }
            if (jv.has("diamondBarScale")) {
                diamondBarScale = jv.getFloat("diamondBarScale");
            }

            if (jv.has("fontScaleDiamond")) {
                fontScaleDiamond = jv.getFloat("fontScaleDiamond");
            }

            if (jv.has("fontScaleEnergy")) {
                fontScaleEnergy = jv.getFloat("fontScaleEnergy");
            }
            if (jv.has("timeFontScale")) {
                timeFontScale = jv.getFloat("timeFontScale");
            }
        }
    }

    /**
     * Holds SpotData keyed by each entry's JSON name.
     */
    public static DictionaryKeyValue spotData = new DictionaryKeyValue();

    /**
     * Deducts the level cost from the energy, never going below zero.
     */
    public static void consumeEnergy() {
        // At full energy the regeneration clock sat idle, so it restarts here; otherwise the
        // partly elapsed interval keeps counting. For example, energy 30 with levelCost 40 gives
        // -10, which is clamped to 0.
        if (energy == maxEnergy)
            saveRefillTime();
        energy -= levelCost;
        if (energy < 0)
            energy = 0;
        saveEnergy();

    }

    /**
     * Clears runtime state so that loadConfig can run again; config values and lastRefillTime are
     * left as they are.
     */
    public static void reset() {
        loaded = false;
        energy = 0;
        font = null;
        icon = null;
        enabled = false;
        hud = null;
    }

    public static void loadConfig() {
        String data = RemoteConfigManager.getValueOrDefault("EnergySystem", "");

        // A missing or empty config only disables the system; loaded and every other field stay
        // untouched.
        if (data == null || data.equals("")) {
            enabled = false;
        } else {
            JsonReader reader = new JsonReader();
            JsonValue temp = reader.parse(data);

            // getBoolean and getInt throw if a key is missing, so the JSON must hold every key
            // read here.
            enabled = temp.getBoolean("active");

            maxEnergyBase = temp.getInt("max_energy");
            maxEnergySubscription = temp.getInt("max_energy_with_subscription");

            levelCostBase = temp.getInt("energy_cost_per_level");
            levelCostSubscription = temp.getInt("energy_cost_per_level_with_subscription");

            refillPriceBase = temp.getInt("energy_refill_price");
            refillPriceSubscription = temp.getInt("energy_refill_price_with_subscription");

            minutesPerEnergyBase = temp.getFloat("time_for_one_energy_in_mins");
            minutesPerEnergySubscription = temp.getFloat("time_for_one_energy_in_mins_with_subscription");

            // This runs before energy is read so that maxEnergy is the tier's cap. It returns
            // early when active is false, leaving the default cap of 100.
            applySubscriptionTier();

            // The first launch defaults to a full bar. A stored 0 is left alone; any other value
            // is clamped, so 150 with a cap of 100 becomes 100, and saved.
            energy = Integer.parseInt(Storage.getString("current_energy", maxEnergy + ""));
            if (energy != 0) {
                if (energy > maxEnergy) {
                    energy = maxEnergy;
                }
                saveEnergy();
            }

            DiamondWallet.loadBalance(temp.getString("defaultDiamonds", "0"));

            lastRefillTime = Long.parseLong(Storage.getString("last_refill_time_in_millisecond", "0"));
            // A missing refill time marks a first run: refillFull fills energy and stamps the
            // clock to now, so restoreRefill normally finds too little elapsed to add anything.
            if (lastRefillTime == 0)
                refillFull();
            restoreRefill();

            // Starts the background price lookup described in DiamondPackManager.
            DiamondPackManager.loadPacks(temp.get("gemShop"));

            if (temp.has("spotData")) {
                JsonValue spotDataList = temp.get("spotData");
                for (int i = 0; i < spotDataList.size; i++) {
                    JsonValue value = spotDataList.get(i);
                    // Entries are keyed by their JSON name, so spotData must be a JSON object and
                    // not an array.
                    spotData.put(value.name, new SpotData(value));
                }
            }
            loaded = true;
        }
    }

    public static void update() {
        if (isEnabled()) {
            // The HUD updates only while no view is open, but regeneration keeps running under
            // views.
            if (hud != null) {
                if (ExtensionGDX.currentView == null) {
                    hud.update();
                }
            }
            if (isEnabled()) {
                refillOverTime();
            }
        }
    }

    public static boolean onTouch(float x, float y) {
        // Touches reach the HUD only when no view is open; a true result consumes the touch.
        if (ExtensionGDX.currentView != null) return false;
        if (!isEnabled()) return false;
        if (isPurchaseScreenOpen()) return false;
        if (hud != null) {
            return hud.handleTouch(x, y);
        }
        return false;
    }

    public static void draw(PolygonSpriteBatch g) {
        if (isEnabled()) {
            if (hud != null) {
                //hud shall not be drawn if there is a rateApp or other hud
                if (ExtensionGDX.currentView == null || isPurchaseScreenOpen()) {
                    hud.draw(g);
                }
            }
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void refillFull() {
        energy = maxEnergy;
        saveEnergy();
        saveRefillTime();
    }

    /**
     * Adds at most one energy per call once more than minutesPerEnergy minutes have passed, then
     * restarts the interval at now and drops any overshoot. With 5 minutes per energy and 5.2
     * minutes elapsed, energy rises by one and the next point needs a full 5 minutes more. At full
     * energy the clock does not advance here.
     */
    public static void refillOverTime() {
        if (energy < maxEnergy) {
            if (lastRefillTime == 0) {
                lastRefillTime = System.currentTimeMillis();
                Storage.putString("last_refill_time_in_millisecond", lastRefillTime + "");
                return;
            } else {
                double minuteElapsed = (System.currentTimeMillis() - lastRefillTime) / 60000.0f;
                if (minuteElapsed > minutesPerEnergy) {
                    energy++;
                    if (energy > maxEnergy) {
                        energy = maxEnergy;
                    }
                    saveRefillTime();
                    saveEnergy();
                }
            }
        }
    }

    /**
     * Credits every whole interval that passed while the app was closed and keeps the leftover
     * part. With 5 minutes per energy and 12 minutes elapsed, 12/5 adds 2 energy. 720000 % 300000
     * leaves 120000 ms, so lastRefillTime becomes now minus 2 minutes and the next point arrives 3
     * minutes later.
     */
    public static void restoreRefill() {
        lastRefillTime = Long.parseLong(Storage.getString("last_refill_time_in_millisecond", "0"));
        if (lastRefillTime == 0) {
            lastRefillTime = System.currentTimeMillis();
            Storage.putString("last_refill_time_in_millisecond", lastRefillTime + "");
        } else {
            float millisecondsElapsed = System.currentTimeMillis() - lastRefillTime;
            float minuteElapsed = millisecondsElapsed / 60000.0f;
            if (minuteElapsed > minutesPerEnergy) {
                energy += (int) (minuteElapsed / minutesPerEnergy); // no of refills
                long elapsed = (long) (millisecondsElapsed % (minutesPerEnergy * 60 * 1000)); //some leftover timer
                if (energy > maxEnergy) {
                    energy = maxEnergy;
                }
                saveEnergy();
                lastRefillTime = System.currentTimeMillis() - elapsed;
                Storage.putString("last_refill_time_in_millisecond", lastRefillTime + "");
            }
        }
    }

    public static void saveEnergy() {
        Storage.putString("current_energy", energy + "");
    }

    public static void saveRefillTime() {
        // Restarts the regeneration interval at the current time, both in Storage and in memory.
        Storage.putString("last_refill_time_in_millisecond", System.currentTimeMillis() + "");
        lastRefillTime = System.currentTimeMillis();
    }


    public static void startEnergyFlight(Runnable afterFlying, Point from) {
        flyEnergyTo(afterFlying, from, false);
    }

    public static void startForcedEnergyFlight(Runnable afterFlying, Point from, boolean ignoreEventTracking) {
        flyEnergyTo(afterFlying, from, ignoreEventTracking);
    }

    /**
     * May be called from any thread: the flight starts on the GL thread, where the orb view is
     * built.
     */
    public static void flyEnergy(final Runnable afterFlying, final Point from) {
        ExtensionGDX.runOnGlThread(new Runnable() {
            @Override
            public void run() {
                startEnergyFlight(afterFlying, from);
            }
        });
    }

    /**
     * Like flyEnergy, for energy that is given back by a refill: the flight skips event tracking.
     */
    public static void flyRefilledEnergy(final Runnable afterFlying, final Point from) {
        ExtensionGDX.runOnGlThread(new Runnable() {
            @Override
            public void run() {
                startForcedEnergyFlight(afterFlying, from, true);
            }
        });
    }

    public static void flyEnergyTo(Runnable afterFlying, Point from, boolean ignoreEventTracking) {
        // While view 21 is already open this returns at once, and afterFlying never runs.
        if (isPurchaseScreenOpen()) return;

        // With no HUD there is no target, so the callback runs immediately.
        if (hud == null) {
            afterFlying.run();
            return;
        }
        fromRefill = ignoreEventTracking;

        // View 21 gets the HUD position as startPoint and the source point as endPoint, and it
        // carries the callback as onComplete.
        com.taltavik.riextensions.utilities.collections.DictionaryKeyValue params = new com.taltavik.riextensions.utilities.collections.DictionaryKeyValue();
        params.put("startPoint", hud.position);
        params.put("endPoint", from);
        params.put("onComplete", afterFlying);
        ExtensionGDX.showView(21, params);
    }

    public static String getNextRefillText() {
        long refillInterval = (long) (minutesPerEnergy * 60 * 1000);
        // Gives the time left in the current interval: 5 minutes per energy with 90 s elapsed
        // leaves 210000 ms. The value goes negative when the interval ends before refillOverTime
        // runs.
        long remaining = refillInterval - (System.currentTimeMillis() - lastRefillTime);
        return GameManagerUtility.formatTime(remaining);
    }

    public static void applySubscriptionTier() {
        // Does nothing while the system is disabled. Otherwise it picks the subscription values
        // while IAP reports it is initialized, and the base values if not.
        if (!enabled) return;

        if (IAP.isInitialized()) {
            maxEnergy = maxEnergySubscription;
            levelCost = levelCostSubscription;
            refillPrice = refillPriceSubscription;
            minutesPerEnergy = minutesPerEnergySubscription;
        } else {
            maxEnergy = maxEnergyBase;
            levelCost = levelCostBase;
            refillPrice = refillPriceBase;
            minutesPerEnergy = minutesPerEnergyBase;
        }

        // Clamps energy to the new cap and saves it; energy 0 is neither clamped nor saved.
        if (energy != 0) {
            if (energy > maxEnergy) {
                energy = maxEnergy;
            }
            saveEnergy();
        }
    }

    public static boolean isPurchaseScreenOpen() {
        // View id 21 is the view that flyEnergyTo shows.
        return (ExtensionGDX.currentView != null) && (ExtensionGDX.currentView.viewId == 21);
    }

    public static void disposeHud() {
        // Disposes the HUD if there is one, and clears the reference either way.
        if (hud != null) {
            hud.dispose();
        }
        hud = null;
    }

}
