/*
 * Keeps on-disk ad asset caches within a size limit read from remote config, and reports their
 * state to logcat and analytics. Each cache is laid out as root/<group>/<entry>. getCacheLocation
 * reuses an existing entry directory of that name, or else places it under root/shared. Before a
 * download, prepareForDownload evicts the least recently accessed entries, and onCached then
 * touches the new entry and reports sizes. Recency comes from the .last_access marker that
 * touchDirectory writes. Tester logs share one logcat format and one gate, and the class-wide
 * state is the cached debuggable flag and the set of caches whose initialization was already
 * reported.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerSideAdCacheManager {

	public static final String TESTER_LOG_TAG = "SERVER_AD_CACHE";

	/**
	 * Config IDs longer than this are shortened by minifyConfigId in tester output, and 16
	 * characters is also the target length for the generic elision.
	 */
	private static final int CONFIG_ID_MAX_LENGTH = 16;
	private static final String FIELD_INDENT = "    ";
	private static final String FIELD_CONTINUATION_INDENT = FIELD_INDENT + FIELD_INDENT;
	/**
	 * Divisor for both the byte-to-MB display helpers; getMaxBufferSizeInBytes uses the same 1024
	 * * 1024 factor in the other direction.
	 */
	private static final long BYTES_IN_MB = 1024L * 1024L;
	/**
	 * Marker file written inside every touched entry directory; its modification time is what
	 * eviction ranks entries by.
	 */
	private static final String LAST_ACCESS_FILE_NAME = ".last_access";
	/**
	 * Entries that have no existing directory are created under root/shared, so they become
	 * ordinary two-level cache entries.
	 */
	private static final String SHARED_CACHE_DIRECTORY_NAME = "shared";
	//Computed once per process.
	private static Boolean hostAppDebuggable = null;
	//Tester logs are enabled on test devices and in debuggable host app builds.
	public static boolean areTesterLogsEnabled() {
		// Test devices bypass the cached value, so this flag is re-read on every call.
		if (ExtensionManager.isTestDevice) return true;
		if (hostAppDebuggable != null) return hostAppDebuggable;
		boolean debuggable;
		try {
			Context context = (Context) ExtensionManager.activity;
			// A missing context returns false without caching, so a later call made once the
			// activity exists computes the real flag.
			if (context == null) return false;
			debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		} catch (Exception e) {
			// Any failure reading the application flags is cached as not debuggable.
			debuggable = false;
		}
		hostAppDebuggable = debuggable;
		return debuggable;
	}

	private static String toMb(long bytes) {
		// Fixed US locale keeps the decimal point a dot in log parsing; for example 1572864 bytes
		// prints as "1.50MB".
		return String.format(Locale.US, "%.2f", bytes / (double) BYTES_IN_MB) + "MB";
	}

	private static String toMbValue(long bytes) {
		// Same figure as toMb without the unit, used for analytics fields such as usedSizeMB.
		return String.format(Locale.US, "%.2f", bytes / (double) BYTES_IN_MB);
	}

	//Middle-elision: keeps the head and the tail joined by `~`.
	public static String minify(String value, int maxLength) {
		if (value == null || value.length() <= maxLength) return value;
		// One character is reserved for the `~`, and the tail gets the odd remainder. With
		// maxLength 16 the head is 7 and the tail is 8, so "abcdefghijklmnopqrst" becomes
		// "abcdefg~mnopqrst", exactly 16 characters.
		int headLength = (maxLength - 1) / 2;
		int tailLength = (maxLength - 1) - headLength;
		return value.substring(0, headLength) + "~" + value.substring(value.length() - tailLength);
	}

	//A long config ID shaped "for<boardId>from<requester>" prints as the boardId,
	//followed by "#<digits>" when the ID ends in digits; any other shape is elided.
	public static String minifyConfigId(String configId) {
		if (configId == null || configId.length() <= CONFIG_ID_MAX_LENGTH) return configId;
		// The search for "from" starts after the "for" prefix, so "from" must appear later in the
		// string.
		int fromIndex = configId.startsWith("for") ? configId.indexOf("from", 3) : -1;
		// Requiring fromIndex > 3 rejects an empty boardId, as in "forfrom...", which then falls
		// back to plain elision.
		String boardId = fromIndex > 3 ? configId.substring(3, fromIndex) : null;
		if (boardId == null) return minify(configId, CONFIG_ID_MAX_LENGTH);
		// Walks back from the end over trailing digits. For "forMainBoardfromShop123" the boardId
		// is "MainBoard" and the digits start at index 20, giving "MainBoard#123".
		int digitsStart = configId.length();
		while (digitsStart > 0 && Character.isDigit(configId.charAt(digitsStart - 1))) digitsStart--;
		// No trailing digits means only the boardId is shown.
		if (digitsStart == configId.length()) return boardId;
		return boardId + "#" + configId.substring(digitsStart);
	}

	private static String minifyName(String name) {
		// Returns the literal text "null" so that name lists never contain a missing element.
		if (name == null) return "null";
		return minifyConfigId(name);
	}

	//Full entry names for the analytics fields.
	private static String fullNames(ArrayList<CacheEntry> entries) {
		StringBuilder names = new StringBuilder();
		for (CacheEntry entry : entries) {
			if (names.length() > 0) names.append(",");
			names.append(entry.directory.getName());
		}
		// An empty list yields "none" rather than an empty field.
		return names.length() == 0 ? "none" : names.toString();
	}

	//Tester-view form of fullNames: config-id names are minified.
	private static String minifiedNames(ArrayList<CacheEntry> entries) {
		StringBuilder names = new StringBuilder();
		for (CacheEntry entry : entries) {
			if (names.length() > 0) names.append(",");
			names.append(minifyName(entry.directory.getName()));
		}
		return names.length() == 0 ? "none" : names.toString();
	}

	private static String sanitizeDirectoryName(String value) {
		// Null gives an empty string, whereas blank input becomes "unknown" below; the two cases
		// give different results.
		if (value == null) return "";

		String trimmedValue = value.trim();
		// Every character outside letters, digits, dot, underscore and hyphen is replaced one for
		// one, so " ad/42 " becomes "ad_42". Characters are never removed, so the result is only
		// empty when the trimmed input was empty.
		String sanitizedValue = trimmedValue.replaceAll("[^A-Za-z0-9._-]", "_");

		return sanitizedValue.length() == 0 ? "unknown" : sanitizedValue;
	}

	/**
	 * Looks for the entry name in every group directory, so an entry created earlier under any
	 * group is reused instead of being duplicated under shared.
	 */
	private static File findExistingDirectory(File rootDirectory, String directoryName) {
		if (rootDirectory == null || !rootDirectory.exists() || !rootDirectory.isDirectory()) {
			return null;
		}

		File[] roots = rootDirectory.listFiles();
		if (roots == null) return null;

		for (File root : roots) {
			// Plain files at the group level are ignored, matching how getCacheEntries decides
			// what counts as an entry.
			if (root == null || !root.isDirectory()) continue;

			File[] leaves = root.listFiles();
			if (leaves == null) continue;

			for (File leaf : leaves) {
				if (leaf == null || !leaf.isDirectory()) continue;

				if (directoryName.equals(leaf.getName())) {
					// The first match in listFiles order wins when the same name exists under more
					// than one group.
					return leaf;
				}
			}
		}

		return null;
	}

	/**
	 * Produces the entry path relative to the cache root with forward slashes, for example
	 * "shared/abc" for root/shared/abc, so the local path has the same form on every platform.
	 */
	private static String getRelativePath(File rootDirectory, File targetDirectory) {
		try {
			// Canonical paths resolve symlinks and ".." segments before the prefix comparison.
			String rootPath = rootDirectory.getCanonicalPath();
			String targetPath = targetDirectory.getCanonicalPath();

			if (targetPath.startsWith(rootPath)) {
				String relativePath = targetPath.substring(rootPath.length());
				// Drops the separator left after cutting the root prefix, so the result never
				// starts with a slash.
				if (relativePath.startsWith(File.separator)) {
					relativePath = relativePath.substring(1);
				}
				return relativePath.replace(File.separatorChar, '/');
			}
		} catch (Exception e) {
			Debug.logException("ServerSideAdCacheManager->getRelativePath", e);
		}

		// Reached when the target is not under the root or canonicalisation failed; only the
		// directory's own name is returned.
		return targetDirectory.getName();
	}

	private static boolean isSameFile(File firstFile, File secondFile) {
		// A null on either side counts as different, which is how pruneCache handles a missing
		// keep directory.
		if (firstFile == null || secondFile == null) return false;

		try {
			return firstFile.getCanonicalPath().equals(secondFile.getCanonicalPath());
		} catch (Exception ignored) {
			// Falls back to absolute paths when canonical resolution throws, for example on an I/O
			// error.
			return firstFile.getAbsolutePath().equals(secondFile.getAbsolutePath());
		}
	}

	//300000 ms = 5 minutes.
	public static final long UNSHOWN_PROTECTION_WINDOW_MS = 5L * 60L * 1000L;

	/**
	 * Reports whether a file was modified within the last five minutes.
	 */
	public static boolean isWithinUnshownProtectionWindow(long fileLastModified) {
		//0 means no timestamp is known.
		if (fileLastModified == 0) return false;

		// Example: a file modified 120000 ms ago gives 120000 < 300000, so it is inside the
		// window. A timestamp in the future gives a negative difference and also counts as inside.
		return System.currentTimeMillis() - fileLastModified < UNSHOWN_PROTECTION_WINDOW_MS;
	}

	/**
	 * Summarises a raw config response for testers with its hash, its worker flag and its age, and
	 * does not keep the JSON.
	 */
	public static void logConfigResponseForTester(String cache, String source, String origin, String reason, String rawJson) {
		if (!areTesterLogsEnabled()) return;

		// The hex String.hashCode lets testers tell apart responses without printing the JSON; it
		// is not unique.
		String hash = rawJson == null ? "none" : Integer.toHexString(rawJson.hashCode());
		String fetchedByWorker = "none";
		String impressionTimestamp = "none";
		String ageSec = "none";
		if (rawJson != null) {
			try {
				JSONObject parsed = new JSONObject(rawJson);
				fetchedByWorker = String.valueOf(parsed.optBoolean("isFetchedByWorker", false));

				if (parsed.has("response_timestamp")) {
					long impressionTime = parsed.getLong("response_timestamp");
					impressionTimestamp = String.valueOf(impressionTime);
					// Integer division truncates, so a response 1999 ms old shows ageSec=1.
					ageSec = String.valueOf((System.currentTimeMillis() - impressionTime) / 1000L);
				}
			} catch (Exception e) {
				// A failed parse marks only fetchedByWorker. responseTimestamp and ageSec keep
				// whatever was set before the exception, usually "none".
				fetchedByWorker = "parse_error";
			}
		}

		testerLog(cache, "configResponse",
				"source", source,
				"origin", origin,
				"reason", reason,
				"hash", hash,
				"fetchedByWorker", fetchedByWorker,
				"responseTimestamp", impressionTimestamp,
				"ageSec", ageSec);
	}

	/**
	 * Entries are compared by identity, and only directories still present on disk count as other
	 * entries.
	 */
	private static boolean hasOtherEntries(ArrayList<CacheEntry> entries, CacheEntry entryToExclude) {
		for (CacheEntry entry : entries) {
			if (entry == entryToExclude) continue;

			if (entry.directory.exists()) return true;
		}

		return false;
	}

	//True when the directory is one of the given protected paths, which must not be evicted.
	private static boolean isProtected(File directory, Set<String> protectedPaths) {
		if (directory == null || protectedPaths == null || protectedPaths.isEmpty()) return false;

		for (String protectedPath : protectedPaths) {
			if (protectedPath == null) continue;

			// Each protected path is compared in canonical form, so differently written paths to
			// the same directory still match.
			if (isSameFile(directory, new File(protectedPath))) return true;
		}

		return false;
	}

	/**
	 * Recursive maximum of the modification times over the whole tree, used as the access time
	 * when no marker file exists.
	 */
	private static long getLatestModifiedTime(File targetFile) {
		if (targetFile == null || !targetFile.exists()) return 0L;

		long latestModifiedTime = targetFile.lastModified();

		if (!targetFile.isDirectory()) return latestModifiedTime;

		File[] childrenFiles = targetFile.listFiles();
		// A directory that cannot be listed contributes only its own timestamp.
		if (childrenFiles == null) return latestModifiedTime;

		for (File childFile : childrenFiles) {
			latestModifiedTime = Math.max(latestModifiedTime, getLatestModifiedTime(childFile));
		}

		return latestModifiedTime;
	}

	/**
	 * Cache labels that have already sent adCache_initialized in this process; it is guarded by
	 * its own monitor because callers may run on different threads.
	 */
	private static final HashSet<String> initializedEventLoggedCaches = new HashSet<>();

	public static void logCacheInitializedEvent(String cache, String rootDirectoryPath, String bufferConfigKey, long fallbackBufferSizeInMB) {
		try {
			synchronized (initializedEventLoggedCaches) {
				// Set.add returns false for a duplicate, so each cache label is reported at most
				// once per process. The label is recorded before the work below, so a failure
				// later on is not retried.
				if (!initializedEventLoggedCaches.add(cache)) return;
			}

			long maxSizeInBytes = getMaxBufferSizeInBytes(bufferConfigKey, fallbackBufferSizeInMB, cache);

			// Stays "fallback_parse_error" when the configured value cannot be parsed as a float,
			// mirroring the fallback taken inside getMaxBufferSizeInBytes.
			String bufferSource = "fallback_parse_error";
			try {
				float configuredMB = Float.parseFloat(RemoteConfigManager.getValueOrDefault(bufferConfigKey, String.valueOf(fallbackBufferSizeInMB)));
				// A parsed value of zero or below is also replaced by the fallback size, which
				// this field records.
				bufferSource = configuredMB > 0 ? "remote_config" : "fallback_nonpositive";
			} catch (Exception e) {}

			// Counts every entry directory currently on disk, together with their snapshot sizes.
			ArrayList<CacheEntry> entries = getCacheEntries(new File(rootDirectoryPath));
			long usedSizeInBytes = getTotalSize(entries);

			DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
			dictionaryKeyValue.put("cache", cache);
			dictionaryKeyValue.put("usedSizeMB", toMbValue(usedSizeInBytes));
			dictionaryKeyValue.put("maxSizeMB", toMbValue(maxSizeInBytes));
			dictionaryKeyValue.put("totalCached", entries.size());
			dictionaryKeyValue.put("bufferSource", bufferSource);

			AnalyticsManager.logRiEvent("adCache_initialized", dictionaryKeyValue, false);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	//Emitted by pruneCache when protected entries keep the cache over its limit.
	public static void logDownloadBlockedForTester(String cache, long usedSizeInBytes, long maxSizeInBytes, int protectedEntryCount, int totalCached) {
		if (!areTesterLogsEnabled()) return;
		testerLog(cache, "downloadBlocked",
				"usedSize", toMb(usedSizeInBytes),
				"maxSize", toMb(maxSizeInBytes),
				"protectedEntries", String.valueOf(protectedEntryCount),
				"totalCached", String.valueOf(totalCached));
	}

	/**
	 * Sends one analytics event per failed download, with connectivity flags captured at the time
	 * of logging.
	 */
	public static void logDownloadFailedEvent(String cache, String spot, String campaignId, String reason, String details) {
		try {
			DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
			dictionaryKeyValue.put("cache", cache);
			// Null identifiers become "none" and null details become an empty string, so every
			// field is always present.
			dictionaryKeyValue.put("spot", spot == null ? "none" : spot);
			dictionaryKeyValue.put("campaignId", campaignId == null ? "none" : campaignId);
			dictionaryKeyValue.put("reason", reason);
			dictionaryKeyValue.put("details", details == null ? "" : details);
			dictionaryKeyValue.put("isInternetConnected", Utility.isNetworkConnected());
			dictionaryKeyValue.put("isWiFiConnected", Utility.isWifiConnected());

			AnalyticsManager.logRiEvent("adCache_downloadFailed", dictionaryKeyValue, false);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tester line for a finished download, built from the figures that onCached gathers.
	 */
	public static void logDownloadResultForTester(String tag, String screenName, String configId,
									  int filesFromNet, int filesFromCache, int filesFromAssets,
									  float cacheTimeInSec, long assetSizeInBytes,
									  long usedSizeInBytes, long maxSizeInBytes,
									  int totalCached) {
		if (!areTesterLogsEnabled()) return;

		// Goes negative when the cache is over its limit: 60 MB used against 50 MB gives
		// "-10.00MB".
		String remainingSizeInMB = toMb(maxSizeInBytes - usedSizeInBytes);

		//"remainingSize" shows how much room is left without having to subtract
		//usedSize from maxSize.
		testerLog(tag, "downloadResult",
				"spot", screenName,
				"configId", minifyConfigId(configId),
				"files", screenName != null ? filesFromNet + "net/" + filesFromCache + "cache/" + filesFromAssets + "asset" : null,
				"timeSec", cacheTimeInSec < 0 ? null : String.valueOf(cacheTimeInSec),
				"assetSize", toMb(assetSizeInBytes),
				"usedSize", toMb(usedSizeInBytes),
				"remainingSize", remainingSizeInMB,
				"maxSize", toMb(maxSizeInBytes),
				"totalCached", String.valueOf(totalCached));
	}

	public static void logEvictionResultForTester(String cache, long freedBytes, int deletedCount, long usedSizeAfter,
											 long maxSizeInBytes, int totalCached,
											 String deletedNames) {
		if (!areTesterLogsEnabled()) return;

		// Computed from the size after deletion, so it shows the room left once eviction has
		// finished.
		String remainingSizeInMB = toMb(maxSizeInBytes - usedSizeAfter);

		testerLog(cache, "evictionResult",
				"freed", toMb(freedBytes),
				"entriesDeleted", String.valueOf(deletedCount),
				"deleted", deletedNames,
				"usedSize", toMb(usedSizeAfter),
				"remainingSize", remainingSizeInMB,
				"maxSize", toMb(maxSizeInBytes),
				"totalCached", String.valueOf(totalCached));
	}

	//Cache state snapshot taken before the eviction deletes anything.
	public static void logEvictionStartForTester(String cache, long spaceRequiredInBytes, int entriesToDelete,
			long usedSizeInBytes, long maxSizeInBytes) {
		if (!areTesterLogsEnabled()) return;

		testerLog(cache, "evictionStart",
				"spaceRequired", toMb(spaceRequiredInBytes),
				"entriesToDelete", String.valueOf(entriesToDelete),
				"usedSize", toMb(usedSizeInBytes),
				"maxSize", toMb(maxSizeInBytes));
	}

	//Writes "<cache> <event> key=value ..." to logcat; pairs with a null value are skipped.
	private static void testerLog(String cache, String event, String... keyValues) {
		// The cache label leads the line and the event name follows it, as in "PROMO request
		// endpoint=... spots=...".
		StringBuilder message = new StringBuilder(cache);
		message.append(" ").append(event);

		// Reads the varargs as key/value pairs; a trailing key without a value is ignored because
		// i + 1 must be in range.
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			// A null value drops the whole pair, which is how callers leave out fields that do not
			// apply.
			if (keyValues[i + 1] == null) continue;

			message.append(" ").append(keyValues[i]).append("=").append(keyValues[i + 1]);
		}

		// Every tester line goes to logcat at info level under the single SERVER_AD_CACHE tag.
		Log.i(TESTER_LOG_TAG, message.toString());
	}


	public static void logResponseForTester(String tag, String screenName, String source, String origin, String reason, String rawJson, JSONObject response) {
		if (!areTesterLogsEnabled()) return;

		String hash = rawJson == null ? "none" : Integer.toHexString(rawJson.hashCode());
		// The config ID is taken from the parsed response, so the raw string is only hashed here.
		String configId = extractConfigId(response);

		testerLog(tag, "response",
				"spot", screenName,
				"source", source,
				"origin", origin,
				"reason", reason,
				"hash", hash,
				"configId", minifyConfigId(configId));
	}

	//Reads config_id from the response, or from its first "render" entry.
	private static String extractConfigId(JSONObject response) {
		// "none" means no config ID was found, while "error" below means the JSON shape made a
		// lookup throw.
		if (response == null) return "none";
		try {
			if (response.has("config_id") && !response.isNull("config_id")) {
				return response.getString("config_id");
			}
			// Only the first render element is checked; later creatives are never examined.
			if (response.has("render") && !response.isNull("render") && response.getJSONArray("render").length() > 0) {
				JSONObject firstCreative = response.getJSONArray("render").getJSONObject(0);
				if (firstCreative.has("config_id") && !firstCreative.isNull("config_id")) {
					return firstCreative.getString("config_id");
				}
			}
			return "none";
		} catch (Exception e) {
			// Reached when, for example, "render" is present but is not an array of objects.
			return "error";
		}
	}

	/**
	 * Maps the two known internal cache tags to shorter labels; any other tag passes through
	 * unchanged.
	 */
	private static String friendlyCacheLabel(String cache) {
		if ("PROMO_CACHE".equals(cache)) return "PROMO";
		if ("SERVER_AD_CACHE".equals(cache)) return "HOUSE_AD";
		return cache;
	}

	//Logs when an entry served under one spot key names itself differently.
	public static void logSpotNameMismatchForTester(String cache, String spot, String serverSpotName) {
		if (!areTesterLogsEnabled()) return;

		// The note repeats both names in a readable sentence for testers.
		testerLog(cache, "spotNameMismatch",
				"key", spot,
				"entryName", serverSpotName,
				"note", "served as '" + spot + "' but describes itself as '" + serverSpotName + "'");
	}

	public static void logImpressionClockForTester(String screenName, String configId, String lifecycleStage) {
		if (!areTesterLogsEnabled()) return;

		// Always logged under the PROMO label, whatever cache the caller belongs to.
		testerLog("PROMO", "impressionClock",
				"spot", screenName,
				"configId", minifyConfigId(configId),
				"state", lifecycleStage);
	}

	public static void logStoreDataForTester(String cache, String spot, String logName, String logValue) {
		if (!areTesterLogsEnabled()) return;

		// The caller chooses the key for the second pair, so a single log line can carry any one
		// named value.
		testerLog(cache, "storeData",
				"spot", spot,
				logName, logValue);
	}

	public static void logRequestForTester(String tag, String cache, String requestUrl) {
		if (!areTesterLogsEnabled()) return;

		// Only the last path segment of the request is printed, which keeps query parameters out
		// of the log.
		testerLog(tag, "request", "endpoint", shortEndpointName(requestUrl), "spots", cache);
	}

	//Last path segment of the URL, without the query.
	private static String shortEndpointName(String requestUrl) {
		if (requestUrl == null) return "none";

		int queryStart = requestUrl.indexOf('?');
		// Cuts off the query first, so a '/' inside the query cannot be taken as the last slash.
		String withoutQuery = queryStart >= 0 ? requestUrl.substring(0, queryStart) : requestUrl;
		int lastSlash = withoutQuery.lastIndexOf('/');
		// For "/api/v2/spots?x=1" this gives "spots". A path ending in '/' has no segment after
		// the slash, so the whole path without the query is returned.
		return lastSlash >= 0 && lastSlash < withoutQuery.length() - 1 ? withoutQuery.substring(lastSlash + 1) : withoutQuery;
	}

	public static void logPromoEventForTester(String event, String spot, String campaignId, String token, String statusCode) {
		if (!areTesterLogsEnabled()) return;

		// The token goes into the status field and the status code into the detail field.
		testerLog("PROMO", "promoEvent",
				"event", event,
				"spot", spot,
				"campaignId", campaignId,
				"status", token,
				"detail", statusCode);
	}

	public static void logRefetchWorkerForTester(String reason, String spotsServiced, String state, long durationMs) {
		if (!areTesterLogsEnabled()) return;

		// A negative duration leaves durationMS out of the line.
		testerLog("PROMO", "worker",
				"reason", reason,
				"state", state,
				"spots", spotsServiced,
				"durationMS", durationMs < 0 ? null : String.valueOf(durationMs));
	}

	public static void logSweepForTester(String reason, float windowSizeInSec, int expiredCount, int uninitializedCount, String spotsServiced) {
		if (!areTesterLogsEnabled()) return;

		// The uninit field appears only when at least one uninitialized spot was counted.
		testerLog("PROMO", "sweep",
				"reason", reason,
				"windowSec", String.valueOf(windowSizeInSec),
				"expired", String.valueOf(expiredCount),
				"uninit", uninitializedCount == 0 ? null : String.valueOf(uninitializedCount),
				"spots", spotsServiced);
	}

	public static void logRefetchDoneForTester(String tag, String spot, String reason, String oldConfigId, String newConfigId, String outcome) {
		if (!areTesterLogsEnabled()) return;

		// Both IDs are minified and joined with "->" so that the change reads in one field.
		testerLog(tag, "refetchDone",
				"spot", spot,
				"reason", reason,
				"result", outcome,
				"configId", minifyConfigId(oldConfigId) + "->" + minifyConfigId(newConfigId));
	}

	public static void logLogDataForTester(String tag, String spot, String eventName) {
		if (!areTesterLogsEnabled()) return;
		testerLog(tag, "logData", "spot", spot, "events", eventName);
	}

	/**
	 * General entry point for callers that build their own key/value pairs, behind the same gate
	 * as every other tester log.
	 */
	public static void logForTester(String tag, String event, String... keyValues) {
		if (!areTesterLogsEnabled()) return;
		testerLog(tag, event, keyValues);
	}

	/**
	 * Reads the limit in MB from remote config, with the fallback size as its default, and
	 * converts it to bytes.
	 */
	private static long getMaxBufferSizeInBytes(String configKey, long fallbackBufferSizeInMB, String logTag) {
		try {
			String configSizeInMbStr = RemoteConfigManager.getValueOrDefault(configKey, String.valueOf(fallbackBufferSizeInMB));
			float configSizeInMb = Float.parseFloat(configSizeInMbStr);

			if (configSizeInMb > 0) {
				// Fractional values are allowed: "12.5" gives 12.5 * 1048576 = 13107200 bytes.
				return (long) (configSizeInMb * 1024 * 1024);
			}
		} catch (Exception e) {
			Debug.logException(logTag + "->getMaxBufferSizeInBytes", e);
		}

		// Used for values that are unparsable, zero or negative; a fallback of 50 MB gives
		// 52428800 bytes.
		return fallbackBufferSizeInMB * 1024 * 1024;
	}

	/**
	 * Removes shared-preference keys that carry either of two response prefixes, and logs the
	 * count for testers.
	 */
	public static void cleanupLegacySyncedResponseCaches() {
		try {
			SharedPreferences preferences = Utility.getExtensionPrefs();
			Iterator<String> keys = preferences.getAll().keySet().iterator();
			SharedPreferences.Editor editor = null;
			int removedCount = 0;

			while (keys.hasNext()) {
				String key = keys.next();
				if (key != null && (key.startsWith("promo_spot_response_") || key.startsWith("house_ad_response_"))) {
					// The editor is created only when a key matches, so no write happens when
					// nothing needs removing.
					if (editor == null) editor = preferences.edit();
					// The iteration runs over the map returned by getAll() while removals go
					// through the editor.
					editor.remove(key);
					removedCount++;
				}
			}

			// commit writes synchronously, so the removals are on disk before the tester count is
			// logged.
			if (editor != null) editor.commit();

			if (areTesterLogsEnabled() && removedCount > 0) {
				testerLog("CACHE", "legacyCleanup", "removedSyncedResponseKeys", String.valueOf(removedCount));
			}
		} catch (Exception e) {
			Debug.logException("ServerSideAdCacheManager->cleanupLegacySyncedResponseCaches", e);
		}
	}

	//Cache entries are the directories two levels below the root.
	private static ArrayList<CacheEntry> getCacheEntries(File rootDirectory) {
		ArrayList<CacheEntry> entries = new ArrayList<>();

		// A missing or unreadable root gives an empty list, which means zero used bytes to every
		// caller.
		File[] roots = rootDirectory.listFiles();
		if (roots == null) return entries;

		for (File root : roots) {
			if (root == null || !root.isDirectory()) continue;

			File[] leaves = root.listFiles();
			if (leaves == null) continue;

			for (File leaf : leaves) {
				if (leaf == null || !leaf.isDirectory()) continue;

				// Size and access time are taken once here, and all later arithmetic in the caller
				// uses this snapshot.
				entries.add(new CacheEntry(leaf, getDirectorySize(leaf), getLastAccessTime(leaf)));
			}
		}

		return entries;
	}

	/**
	 * Reads the entry name from the given JSON key; a missing key makes getString throw
	 * JSONException to the caller.
	 */
	public static CacheLocation getCacheLocation(String rootDirectoryPath, String localRootName, JSONObject data, String key) throws JSONException {
		return getCacheLocation(rootDirectoryPath, localRootName, getDirectoryName(data, key));
	}

	/**
	 * Same sanitising as getCacheLocation, so a name returned here matches the directory that is
	 * created.
	 */
	public static String getDirectoryName(JSONObject data, String key) throws JSONException {
		return sanitizeDirectoryName(data.getString(key));
	}

	public static CacheLocation getCacheLocation(String rootDirectoryPath, String localRootName, String name) {
		String directoryName = sanitizeDirectoryName(name);
		File rootDirectory = new File(rootDirectoryPath);

		File directory = findExistingDirectory(rootDirectory, directoryName);
		if (directory == null) {
			// The directory is only named here and is not created; creating it is left to the
			// caller.
			directory = new File(new File(rootDirectory, SHARED_CACHE_DIRECTORY_NAME), directoryName);
		}

		// Example: root name "ads" and an entry in shared/abc give "/ads/shared/abc/".
		String localDirectoryPath = String.format("/%s/%s/", localRootName, getRelativePath(rootDirectory, directory));
		return new CacheLocation(directoryName, directory.getPath(), localDirectoryPath);
	}

	private static long getDirectorySize(File targetFile) {
		// Missing paths count as zero bytes, so onCached can pass a null directory.
		if (targetFile == null || !targetFile.exists()) return 0L;

		if (targetFile.isFile()) return targetFile.length();

		File[] childrenFiles = targetFile.listFiles();
		// A directory that cannot be listed counts as zero bytes, even though files might still be
		// inside it.
		if (childrenFiles == null) return 0L;

		long size = 0L;
		for (File childFile : childrenFiles) {
			// The sum includes the .last_access marker file, so every touched entry is a few bytes
			// larger than its assets.
			size += getDirectorySize(childFile);
		}

		return size;
	}

	//Uses the .last_access marker when present, else the newest modification inside the directory.
	private static long getLastAccessTime(File directory) {
		File lastAccessFile = new File(directory, LAST_ACCESS_FILE_NAME);
		if (lastAccessFile.exists()) return lastAccessFile.lastModified();

		return getLatestModifiedTime(directory);
	}

	/**
	 * Adds the snapshot sizes, so the result can differ from the disk if files change after the
	 * scan.
	 */
	private static long getTotalSize(ArrayList<CacheEntry> entries) {
		long totalSize = 0L;
		for (CacheEntry entry : entries) {
			totalSize += entry.sizeInBytes;
		}
		return totalSize;
	}

	public static void onCached(String rootDirectoryPath, String directoryPath, String bufferConfigKey, long fallbackBufferSizeInMB, String logTag) {
		// The short form passes no spot and a negative time, so no analytics event is sent and the
		// tester line leaves out files and timeSec.
		onCached(rootDirectoryPath, directoryPath, bufferConfigKey, fallbackBufferSizeInMB, logTag, null, null, 0, 0, 0, -1.0f);
	}

	public static void onCached(String rootDirectoryPath, String directoryPath, String bufferConfigKey, long fallbackBufferSizeInMB, String logTag,
								String spot, String campaignId, int filesFromNet, int filesFromCache, int filesFromAssets, float cacheTimeInSec) {
		// The touch runs first, so the entry that was just cached ranks as the most recently
		// accessed one, even when the root check below returns early.
		touchDirectory(directoryPath, logTag);

		try {
			File rootDirectory = new File(rootDirectoryPath);
			if (!rootDirectory.exists() || !rootDirectory.isDirectory()) return;

			ArrayList<CacheEntry> entries = getCacheEntries(rootDirectory);
			long maxSizeInBytes = getMaxBufferSizeInBytes(bufferConfigKey, fallbackBufferSizeInMB, logTag);
			long usedSizeInBytes = getTotalSize(entries);
			// Measures only the entry that was just cached, while usedSizeInBytes covers every
			// entry in the root.
			long assetSizeInBytes = getDirectorySize(directoryPath == null ? null : new File(directoryPath));
			// The entry's directory name is reported as its config ID.
			String configId = directoryPath != null ? new File(directoryPath).getName() : null;

			logDownloadResultForTester(friendlyCacheLabel(logTag), spot, configId, filesFromNet, filesFromCache, filesFromAssets,
					cacheTimeInSec, assetSizeInBytes, usedSizeInBytes, maxSizeInBytes, entries.size());

			// Only calls that carry a spot send adCache_downloadResult; the tester line is written
			// either way.
			if (spot != null) {
				DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
				dictionaryKeyValue.put("cache", friendlyCacheLabel(logTag));
				dictionaryKeyValue.put("spot", spot);
				dictionaryKeyValue.put("campaignId", campaignId == null ? "none" : campaignId);
				dictionaryKeyValue.put("assetSizeMB", toMbValue(assetSizeInBytes));
				dictionaryKeyValue.put("usedSizeMB", toMbValue(usedSizeInBytes));
				dictionaryKeyValue.put("maxSizeMB", toMbValue(maxSizeInBytes));
				dictionaryKeyValue.put("totalCached", entries.size());
				dictionaryKeyValue.put("filesFromNet", filesFromNet);
				dictionaryKeyValue.put("filesFromCache", filesFromCache);
				dictionaryKeyValue.put("filesFromAssets", filesFromAssets);
				// The cache time is left out of the event when it is negative, which marks it as
				// unknown.
				if (cacheTimeInSec >= 0) {
					dictionaryKeyValue.put("cacheTimeInSec", cacheTimeInSec);
				}

				AnalyticsManager.logRiEvent("adCache_downloadResult", dictionaryKeyValue, false);
			}
		} catch (Exception e) {
			Debug.logException(logTag + "->onCached", e);
		}
	}

	/**
	 * The form without protected paths, so only the keep directory is spared.
	 */
	public static boolean prepareForDownload(String rootDirectoryPath, String keepDirectoryPath, String bufferConfigKey, long fallbackBufferSizeInMB, String logTag) {
		return prepareForDownload(rootDirectoryPath, keepDirectoryPath, bufferConfigKey, fallbackBufferSizeInMB, logTag, null);
	}

	public static boolean prepareForDownload(String rootDirectoryPath, String keepDirectoryPath, String bufferConfigKey, long fallbackBufferSizeInMB, String logTag,
											 Set<String> protectedPaths) {
		// True lets the download proceed; false means protected entries keep the cache over its
		// limit.
		return pruneCache(rootDirectoryPath, keepDirectoryPath, bufferConfigKey, fallbackBufferSizeInMB, logTag, protectedPaths);
	}

	//Evicts least recently accessed entries until the cache fits its limit.
	//Returns false only when protected entries keep it over the limit.
	private static boolean pruneCache(String rootDirectoryPath, String keepDirectoryPath, String bufferConfigKey, long fallbackBufferSizeInMB, String logTag,
									  Set<String> protectedPaths) {
		try {
			File rootDirectory = new File(rootDirectoryPath);
			// A missing root has nothing to evict, so the download is allowed.
			if (!rootDirectory.exists() || !rootDirectory.isDirectory()) return true;

			File keepDirectory = keepDirectoryPath == null ? null : new File(keepDirectoryPath);
			ArrayList<CacheEntry> entries = getCacheEntries(rootDirectory);
			long maxSizeInBytes = getMaxBufferSizeInBytes(bufferConfigKey, fallbackBufferSizeInMB, logTag);
			long usedSizeInBytes = getTotalSize(entries);

			// No sorting or deletion happens while the cache is within its limit.
			if (usedSizeInBytes <= maxSizeInBytes) return true;

			//Oldest access first; ties ordered by path.
			Collections.sort(entries, new Comparator<CacheEntry>() {
				@Override
				public int compare(CacheEntry first, CacheEntry second) {
					// Ties are broken by path so that the eviction order is stable from run to
					// run.
					if (first.lastAccessTime == second.lastAccessTime) {
						return first.directory.getPath().compareTo(second.directory.getPath());
					}
					return first.lastAccessTime < second.lastAccessTime ? -1 : 1;
				}
			});

			String cache = friendlyCacheLabel(logTag);
			ArrayList<CacheEntry> entriesToDelete = new ArrayList<>();
			// Recorded for the tester log only; the loop below tracks the running size instead.
			long spaceRequired = usedSizeInBytes - maxSizeInBytes;
			long sizeAfterDeletion = usedSizeInBytes;
			int protectedEntryCount = 0;

			for (CacheEntry entry : entries) {
				// Selection stops as soon as the planned deletions bring the cache to the limit,
				// so newer entries are kept.
				if (sizeAfterDeletion <= maxSizeInBytes) break;

				// When the loop reaches the keep directory it skips that entry if any other
				// entry's directory still exists on disk. Nothing has been deleted yet at this
				// point, so earlier picks still count.
				if (isSameFile(entry.directory, keepDirectory) && hasOtherEntries(entries, entry)) continue;
				// When no other entry exists, selection stops at the keep directory and the
				// entries after it are not considered.
				if (isSameFile(entry.directory, keepDirectory) && !hasOtherEntries(entries, entry)) break;

				// Protected entries are counted but never chosen, and their bytes stay in
				// sizeAfterDeletion.
				if (isProtected(entry.directory, protectedPaths)) {
					protectedEntryCount++;
				} else {
					entriesToDelete.add(entry);
					sizeAfterDeletion -= entry.sizeInBytes;
				}
			}

			// Example: 60 MB used against a 50 MB limit, with the oldest entries A at 4 MB, B at 5
			// MB (protected) and C at 3 MB. A and C are planned, which leaves 53 MB, and B is
			// protected, so the result is false and nothing is deleted.
			if (sizeAfterDeletion > maxSizeInBytes && protectedEntryCount > 0) {
				logDownloadBlockedForTester(cache, usedSizeInBytes, maxSizeInBytes, protectedEntryCount, entries.size());

				DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
				dictionaryKeyValue.put("cache", cache);
				dictionaryKeyValue.put("usedSizeMB", toMbValue(usedSizeInBytes));
				dictionaryKeyValue.put("maxSizeMB", toMbValue(maxSizeInBytes));
				dictionaryKeyValue.put("protectedEntries", protectedEntryCount);
				dictionaryKeyValue.put("totalCached", entries.size());

				AnalyticsManager.logRiEvent("adCache_downloadBlocked", dictionaryKeyValue, false);
				// Returns before any deletion, so a blocked download leaves every entry in place.
				return false;
			}

			logEvictionStartForTester(cache, spaceRequired, entriesToDelete.size(), usedSizeInBytes, maxSizeInBytes);

			long freedBytes = 0L;
			for (CacheEntry entry : entriesToDelete) {
				// Deletion happens only after the whole plan passed the blocked check above.
				Utility.deleteRecursive(entry.directory);
				// The freed bytes come from the snapshot sizes and are not measured again after
				// deletion.
				freedBytes += entry.sizeInBytes;
			}

			long usedSizeAfter = usedSizeInBytes - freedBytes;

			if (areTesterLogsEnabled()) {
				logEvictionResultForTester(cache, freedBytes, entriesToDelete.size(), usedSizeAfter, maxSizeInBytes,
						entries.size() - entriesToDelete.size(), minifiedNames(entriesToDelete));
			}

			// The evicted event is skipped when the over-limit cache had nothing that could be
			// deleted, for example when the keep directory stopped the loop.
			if (!entriesToDelete.isEmpty()) {
				DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
				dictionaryKeyValue.put("cache", cache);
				dictionaryKeyValue.put("entriesDeleted", entriesToDelete.size());
				dictionaryKeyValue.put("deletedNames", fullNames(entriesToDelete));
				dictionaryKeyValue.put("freedMB", toMbValue(freedBytes));
				dictionaryKeyValue.put("usedSizeMB", toMbValue(usedSizeAfter));
				dictionaryKeyValue.put("maxSizeMB", toMbValue(maxSizeInBytes));
				dictionaryKeyValue.put("totalCached", entries.size() - entriesToDelete.size());

				AnalyticsManager.logRiEvent("adCache_evicted", dictionaryKeyValue, false);
			}

			return true;
		} catch (Exception e) {
			Debug.logException(logTag + "->pruneCache", e);
			// Errors count as "allow the download", so a file-system failure never blocks caching.
			return true;
		}
	}

	public static void touchDirectory(String directoryPath) {
		// Default log tag for callers that give none.
		touchDirectory(directoryPath, "DISK_ASSET_CACHE");
	}

	//Marks the directory as just accessed, via its modification time and the .last_access file.
	public static void touchDirectory(String directoryPath, String logTag) {
		// A null or missing path is ignored quietly; only I/O errors are reported.
		if (directoryPath == null) return;

		try {
			File directory = new File(directoryPath);
			if (!directory.exists() || !directory.isDirectory()) return;

			long currentTimeMillis = System.currentTimeMillis();
			// The directory's own time also moves forward, so getLatestModifiedTime agrees with
			// the marker.
			directory.setLastModified(currentTimeMillis);

			File lastAccessFile = new File(directory, LAST_ACCESS_FILE_NAME);
			Writer writer = null;
			try {
				// Opened in overwrite mode, so the marker holds only the latest timestamp.
				writer = new FileWriter(lastAccessFile, false);
				writer.write(String.valueOf(currentTimeMillis));
			} finally {
				// Closed in finally so that a failed write cannot leave the file handle open.
				if (writer != null) writer.close();
			}
			// Set explicitly after closing, so the marker's modification time equals the stored
			// value that getLastAccessTime reads.
			lastAccessFile.setLastModified(currentTimeMillis);
		} catch (Exception e) {
			Debug.logException(logTag + "->touchDirectory", e);
		}
	}

	/**
	 * Snapshot of one entry directory taken during a scan. pruneCache sorts by lastAccessTime and
	 * sums sizeInBytes without touching the disk again.
	 */
	public static class CacheEntry {
		final File directory;
		final long sizeInBytes;
		final long lastAccessTime;

		public CacheEntry(File directory, long sizeInBytes, long lastAccessTime) {
			this.directory = directory;
			this.sizeInBytes = sizeInBytes;
			this.lastAccessTime = lastAccessTime;
		}
	}

	/**
	 * Result of getCacheLocation: the sanitised name, the on-disk path built from the given root,
	 * and the "/<localRoot>/<relative>/" path.
	 */
	public static class CacheLocation {
		public final String directoryName;
		public final String absoluteDirectoryPath;
		public final String localDirectoryPath;

		public CacheLocation(String directoryName, String absoluteDirectoryPath, String localDirectoryPath) {
			this.directoryName = directoryName;
			this.absoluteDirectoryPath = absoluteDirectoryPath;
			this.localDirectoryPath = localDirectoryPath;
		}
	}
}
