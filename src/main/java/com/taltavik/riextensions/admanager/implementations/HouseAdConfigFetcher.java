/*
 * Resolves server-side HOUSE_AD configs for ad spots in three layers: configs parked in memory, a
 * live POST to the ad server, and the last good response stored in the preference file
 * `com.taltavik.non_cloud_prefs`. A config counts as usable only when `isCacheableConfig` accepts
 * it. Every live config that passes is written to preferences so later failures can fall back to
 * it. Multi-spot requests are tried first as one batch. When a batch resolves nothing, a static
 * flag switches all later calls to per-spot requests. `prefetchConfigs` fills the memory layer,
 * and `fetchConfig` consumes it one spot at a time.
 */
package com.taltavik.riextensions.admanager.implementations;

import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Fetches HOUSE_AD configs from the server, caches them in preferences and keeps prefetched
 * configs in memory for a limited time.
 */
public class HouseAdConfigFetcher {

    public static final String HOUSE_AD_URL = "https://www.adserver.example/adManager/serverside/ad.php";
    public static final String TEST_HOUSE_AD_URL = "https://adserver.example/adManager/serverside/new_ad.php";

    public static final String HOUSE_AD_BUFFER_SIZE_KEY = "buffer_size_houseAd_MB";
    public static final long HOUSE_AD_DEFAULT_BUFFER_SIZE_MB = 50;

    /** Age after which a parked config is dropped. */
    private static final long PREFETCHED_CONFIG_VALIDITY_MS = 5 * 60 * 1000L;
    /**
     * The full preference key is this prefix plus the sanitised spot from `getCacheKey`, for
     * example `house_ad_response_main_menu`.
     */
    private static final String HOUSE_AD_RESPONSE_CACHE_KEY_PREFIX = "house_ad_response_";

    /** Configs parked by {@link #prefetchConfigs(ArrayList)}, keyed by spot. */
    private static final DictionaryKeyValue<String, JSONObject> prefetchedConfigs = new DictionaryKeyValue<String, JSONObject>();
    /**
     * Holds the `currentTimeMillis` at which each spot was parked. It is only read or written
     * while holding the `prefetchedConfigs` lock, so both maps change together.
     */
    private static final DictionaryKeyValue<String, Long> prefetchedConfigTimes = new DictionaryKeyValue<String, Long>();

    /** Set once a multi-spot call resolves nothing; later fetches then go spot by spot. */
    private static volatile boolean multiSpotFetchUnsupported = false;

    /**
     * Returns the config for one spot, taking a still valid prefetched config first and requesting
     * the server otherwise.
     */
    public static JSONObject fetchConfig(final String spot) {
        // A parked config is removed when taken, whether fresh or expired, so it serves at most
        // one call. Later calls go to the server.
        JSONObject prefetched = takePrefetchedConfig(spot);
        if (prefetched != null) {
            ServerSideAdCacheManager.logResponseForTester("HOUSE_AD", spot, "prefetched", "memory", "ok", null, prefetched);
            return prefetched;
        }
        return fetchSingleConfig(spot);
    }

    /**
     * Requests one or more HOUSE_AD spots and returns the resolved JSON objects keyed by spot.
     *
     * <p>Several spots are first tried in one request; spots missing from that response are taken
     * from the preference cache. If the batch request resolves nothing, each spot is requested on
     * its own.</p>
     */
    public static DictionaryKeyValue<String, JSONObject> fetchConfigs(final ArrayList<String> spots) {
        final DictionaryKeyValue<String, JSONObject> configs = new DictionaryKeyValue<String, JSONObject>();
        // A null or empty list returns an empty map without any request.
        if (spots == null || spots.isEmpty()) {
            return configs;
        }

        // A single spot always takes the per-spot path. The flag is static, so one failed batch
        // affects every later multi-spot call in the process.
        if (spots.size() > 1 && !multiSpotFetchUnsupported) {
            if (fetchConfigsInOneCall(spots, configs)) {
                // Spots missing from the batch response come from the preference cache.
                fillMissingSpotsFromCache(spots, configs);
                return configs;
            }
            multiSpotFetchUnsupported = true;
            ServerSideAdCacheManager.logResponseForTester("HOUSE_AD", joinSpots(spots), "none", "server",
                    "batch_unsupported_using_per_spot", null, null);
        }

        // This also runs after a failed batch. Null spots and spots already present are skipped. A
        // spot listed twice is therefore requested only once.
        for (int i = 0; i < spots.size(); i++) {
            final String spot = spots.get(i);
            if (spot == null || configs.containsKey(spot)) {
                continue;
            }
            // `fetchSingleConfig` already falls back to the preference cache, so a null here means
            // neither the server nor the cache had a usable config.
            JSONObject config = fetchSingleConfig(spot);
            if (config != null) {
                configs.put(spot, config);
            }
        }
        return configs;
    }

    /**
     * Fetches the given spots and parks each resolved config in memory for the next
     * {@link #fetchConfig(String)}.
     *
     * @return the number of spots whose config was parked.
     */
    public static int prefetchConfigs(ArrayList<String> spots) {
        DictionaryKeyValue<String, JSONObject> resolved = fetchConfigs(spots);
        // `fetchConfigs` returns an empty map for a null list. This check only protects the loop
        // and log below from calling `size` on null.
        if (spots == null) return 0;
        // All spots from one prefetch share a single timestamp, so they expire together five
        // minutes later.
        long now = System.currentTimeMillis();
        int parked = 0;
        for (int i = 0; i < spots.size(); i++) {
            String spot = spots.get(i);
            JSONObject config = resolved.get(spot);
            if (config != null) {
                // The lock pairs the two maps, so `takePrefetchedConfig` on another thread never
                // sees a config without its time.
                synchronized (prefetchedConfigs) {
                    prefetchedConfigs.put(spot, config);
                    prefetchedConfigTimes.put(spot, now);
                }
                parked++;
            }
        }
        ServerSideAdCacheManager.logResponseForTester("HOUSE_AD", joinSpots(spots), "prefetched", "memory",
                "parked_" + parked + "_of_" + spots.size(), null, null);
        return parked;
    }

    public static void clearPrefetchedConfigs() {
        synchronized (prefetchedConfigs) {
            prefetchedConfigs.clear();
            prefetchedConfigTimes.clear();
        }
    }

    /**
     * One request for the whole spot list. Returns whether the response resolved any of these
     * spots.
     */
    private static boolean fetchConfigsInOneCall(final ArrayList<String> spots, DictionaryKeyValue<String, JSONObject> configs) {
        // The spots go to the server as one comma-separated `adLocation` value, for example
        // `a,b,c`.
        String joinedSpots = joinSpots(spots);
        try {
            String response = requestConfigs(joinedSpots);
            // Bodies shorter than 10 characters count as empty, for example `{}` or `null`.
            if (response == null || response.length() < 10) {
                ServerSideAdCacheManager.logResponseForTester("HOUSE_AD", joinedSpots, "none", "server", "empty_response", response, null);
                return false;
            }

            int fetched = collectConfigs(response, spots, configs);
            ServerSideAdCacheManager.logResponseForTester("HOUSE_AD", joinedSpots, "live", "server",
                    "resolved_" + fetched + "_of_" + spots.size(), response, null);
            // A batch counts as supported as soon as one requested spot resolves. Resolving 1 of 3
            // still returns true, and the other two come from the cache.
            return fetched > 0;
        } catch (Exception e) {
            ServerSideAdCacheManager.logResponseForTester("HOUSE_AD", joinedSpots, "none", "server", "fetch_exception", null, null);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Requests one spot, falling back to the preference cache when the response is empty, invalid
     * or the request fails.
     */
    private static JSONObject fetchSingleConfig(final String spot) {
        try {
            String response = requestConfigs(spot);
            if (response == null || response.length() < 10) {
                ServerSideAdCacheManager.logResponseForTester("HOUSE_AD", spot, "none", "server", "empty_response", response, null);
                return getCachedConfig(spot, "empty_response");
            }

            JSONObject parsed = new JSONObject(response.trim());
            JSONObject config = parsed;
            // The response may be the config itself or a wrapper keyed by spot. For spot `menu`,
            // `{"menu":{"render":[...]}}` is unwrapped to the inner object. A top-level `render`
            // key keeps the whole object.
            if (!parsed.has("render") && parsed.has(spot) && parsed.get(spot) instanceof JSONObject) {
                config = parsed.getJSONObject(spot);
            }
            // An unusable live response never overwrites the stored config. The last good one is
            // returned instead.
            if (!isCacheableConfig(config)) {
                return getCachedConfig(spot, "invalid_live_response");
            }

            ServerSideResponseUtils.storeResponseData("HOUSE_AD", spot, config, response);
            ServerSideResponseUtils.logResponseData("HOUSE_AD", spot, config);
            // Only a config that passed the check is written, replacing the previous entry for
            // this spot.
            cacheConfig(spot, config.toString());
            ServerSideAdCacheManager.logResponseForTester("HOUSE_AD", spot, "live", "server", "ok", response, config);
            return config;
        } catch (Exception e) {
            ServerSideAdCacheManager.logResponseForTester("HOUSE_AD", spot, "none", "server", "fetch_exception", null, null);
            e.printStackTrace();
            return getCachedConfig(spot, "fetch_exception");
        }
    }

    /**
     * Walks the top-level entries of {@code response} in their order and collects those for the
     * requested spots into {@code configs}; returns how many were collected.
     */
    private static int collectConfigs(String response, final ArrayList<String> spots, DictionaryKeyValue<String, JSONObject> configs) {
        try {
            JSONObject parsed = new JSONObject(response.trim());
            // Entries are walked in the order `orderKeysAsInResponse` returns them, so configs are
            // stored and logged in that order.
            ArrayList<String> spotKeys = ServerSideResponseUtils.orderKeysAsInResponse(response, parsed);
            int associatedSpots = 0;
            int i = 0;
            while (i < spotKeys.size()) {
                String adSpot = spotKeys.get(i);
                // Keys the caller did not request, and values that are not objects, are ignored
                // and not counted.
                if (spots.contains(adSpot)) {
                    Object spotValue = parsed.get(adSpot);
                    if (spotValue instanceof JSONObject) {
                        associatedSpots += collectEntry((JSONObject) spotValue, adSpot, response, configs);
                    }
                }
                i++;
            }
            return associatedSpots;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Returns 1 when the entry was usable and stored in preferences and in `configs`, otherwise 0.
     * Exceptions also count as 0, so one bad entry does not stop the walk.
     */
    private static int collectEntry(JSONObject parsed, String adSpot, String response, DictionaryKeyValue<String, JSONObject> configs) {
        try {
            if (!isCacheableConfig(parsed)) {
                return 0;
            }

            ServerSideResponseUtils.warnOnSpotNameMismatch("HOUSE_AD", adSpot, parsed);
            ServerSideResponseUtils.storeResponseData("HOUSE_AD", adSpot, parsed, response);
            ServerSideResponseUtils.logResponseData("HOUSE_AD", adSpot, parsed);
            String config = parsed.toString();
            cacheConfig(adSpot, config);
            ServerSideAdCacheManager.logResponseForTester("HOUSE_AD", adSpot, "live", "batch", "entry", config, parsed);
            configs.put(adSpot, parsed);
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * After a multi-spot response, fills the spots the server omitted from the preference cache,
     * without a per-spot log line.
     */
    private static int fillMissingSpotsFromCache(final ArrayList<String> spots, DictionaryKeyValue<String, JSONObject> configs) {
        ArrayList<String> fetchedFromCache = new ArrayList<String>();
        for (int i = 0; i < spots.size(); i++) {
            String spot = spots.get(i);
            if (spot == null || configs.containsKey(spot)) {
                continue;
            }
            // Per-spot logging is switched off here. The spots found are reported together in one
            // summary line after the loop.
            JSONObject cachedConfig = getCachedConfig(spot, "absent_from_batch", false);
            if (cachedConfig != null) {
                configs.put(spot, cachedConfig);
                fetchedFromCache.add(spot);
            }
        }
        // Only reached when at least one spot was filled. For example, 2 of 5 spots from the cache
        // logs `absent_from_batch_2_of_5`.
        if (!fetchedFromCache.isEmpty()) {
            ServerSideAdCacheManager.logResponseForTester("HOUSE_AD", joinSpots(fetchedFromCache), "cached", "prefs",
                    "absent_from_batch_" + fetchedFromCache.size() + "_of_" + spots.size(), null, null);
        }
        return fetchedFromCache.size();
    }

    private static void cacheConfig(final String spot, final String response) {
        try {
            // Write failures are printed and swallowed, so a live config is still returned even if
            // it could not be stored.
            Utility.putPrefString("com.taltavik.non_cloud_prefs", getCacheKey(spot), response);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    private static JSONObject getCachedConfig(final String spot, final String reason) {
        return getCachedConfig(spot, reason, true);
    }

    /**
     * Reads the cached config for one spot; {@code logResult} controls whether the outcome is
     * logged for the tester.
     */
    private static JSONObject getCachedConfig(final String spot, final String reason, boolean logResult) {
        try {
            String cacheSource = "prefs:" + getCacheKey(spot);
            String response = Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", getCacheKey(spot), null);
            // The same 10-character minimum as for live responses. A missing key reads as null and
            // yields null.
            if (response == null || response.length() < 10) {
                if (logResult) {
                    ServerSideAdCacheManager.logResponseForTester("HOUSE_AD", spot, "none", cacheSource, reason + "_no_cache", response, null);
                }
                return null;
            }
            JSONObject parsed = new JSONObject(response);
            if (!isCacheableConfig(parsed)) {
                if (logResult) {
                    ServerSideAdCacheManager.logResponseForTester("HOUSE_AD", spot, "none", cacheSource, reason + "_invalid_cache", response, parsed);
                }
                return null;
            }
            if (logResult) {
                ServerSideAdCacheManager.logResponseForTester("HOUSE_AD", spot, "cached", cacheSource, reason, response, parsed);
            }
            return parsed;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Usable means a `render` key that is present, not JSON null, and a non-empty array. If
     * `render` is not an array, `getJSONArray` throws and the result is false.
     */
    public static boolean isCacheableConfig(JSONObject object) {
        if (object == null) {
            return false;
        }
        try {
            return object.has("render") && !object.isNull("render") && object.getJSONArray("render").length() != 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static JSONObject takePrefetchedConfig(final String spot) {
        synchronized (prefetchedConfigs) {
            JSONObject prefetched = prefetchedConfigs.get(spot);
            if (prefetched == null) {
                return null;
            }

            Long fetchedAt = prefetchedConfigTimes.get(spot);
            prefetchedConfigs.remove(spot);
            prefetchedConfigTimes.remove(spot);
            // A missing time gives -1 and is treated as expired. For example, an age of 301000 ms
            // is over the 300000 ms limit, so the config is dropped and `ageSec_301` is logged.
            long ageMs = (fetchedAt == null) ? -1 : (System.currentTimeMillis() - fetchedAt);
            if (fetchedAt == null || ageMs > PREFETCHED_CONFIG_VALIDITY_MS) {
                ServerSideAdCacheManager.logResponseForTester("HOUSE_AD", spot, "none", "memory",
                        "parked_expired_ageSec_" + (ageMs / 1000L), null, prefetched);
                return null;
            }
            return prefetched;
        }
    }

    private static String getCacheKey(final String spot) {
        // Characters outside letters, digits, dot, underscore and dash become underscores after
        // trimming. For example, `main menu/1` becomes `main_menu_1`. A null or blank spot becomes
        // `unknown`.
        String safeSpot = spot == null ? "unknown" : spot.trim().replaceAll("[^A-Za-z0-9._-]", "_");
        if (safeSpot.length() == 0) {
            safeSpot = "unknown";
        }
        return HOUSE_AD_RESPONSE_CACHE_KEY_PREFIX + safeSpot;
    }

    private static String joinSpots(final ArrayList<String> spots) {
        StringBuilder builder = new StringBuilder();
        // Null entries are appended as the text `null` by `StringBuilder`.
        for (int i = 0; i < spots.size(); i++) {
            if (i > 0) {
                builder.append(",");
            }
            builder.append(spots.get(i));
        }
        return builder.toString();
    }

    private static String requestConfigs(final String spot) {
        // Starts from the shared parameter set, then adds the spot or spot list and the webview
        // flag before the POST.
        DictionaryKeyValue params = Utility.getParams(true);
        params.put("adLocation", spot);
        params.put("isWebviewSupport", Boolean.TRUE);
        String postParams = Utility.buildQueryString(params);
        String adServerUrl = getHouseAdUrl();
        ServerSideAdCacheManager.logRequestForTester("HOUSE_AD", spot, adServerUrl);
        ServerSideRequestTrace.traceRequest("HOUSE_AD", adServerUrl, spot, postParams);
        // The body is returned as-is. Callers treat null or short bodies as empty.
        String response = Utility.postAndGetBody(adServerUrl, postParams, "POST");
        ServerSideRequestTrace.traceResponse("HOUSE_AD", spot, response);
        return response;
    }

    private static String getHouseAdUrl() {
        return HOUSE_AD_URL;
    }
}
