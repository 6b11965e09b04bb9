/*
 * Static helpers shared by the extension layer: device and app facts, shared-preference access,
 * file and asset copying, UI-thread dispatch and blocking HTTP calls. Most Android paths read the
 * current Activity from ExtensionManager.activity, while desktop and WebGL builds branch early
 * through PlatformService to DesktopStub, libGDX files or a platform JSON blob. buildParams merges
 * those facts with remote-config values, init values and stored preferences into the parameter
 * dictionary sent to servers. sendRequest sends such data, polls until its callback fires, and
 * wraps the result in ServerResponseMetaData, whose constructor applies the log, store, clear and
 * user-property commands found in the body. Several results are cached in static fields;
 * resetState drops the preference handles and clearUuidCache drops the installation id.
 */
package com.taltavik.riextensions.utilities;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.github.anrwatchdog.EventLogger;
import com.google.android.ump.ConsentInformation;
import com.taltavik.DesktopStub;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.admanager.implementations.ServerSideAdCacheManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.cloudsync2.CloudSyncManager;
import com.taltavik.riextensions.initializers.ModuleInstanceProvider;
import com.taltavik.riextensions.privacy.ConsentDialogue;
import com.taltavik.riextensions.privacy.GDPR;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * The class keeps its state in static fields shared by all callers, so most Android paths need
 * ExtensionManager.activity to be set before they run.
 */
public class Utility {

    /**
     * Single-thread executor used by runOnExecutor; it is created lazily there and replaced by
     * resetState, which shuts the old one down first.
     */
    public static ExecutorService executor;
    /**
     * Cached preference handles, filled on first use by their getters and set back to null by
     * resetState so the next call opens them again from the current activity.
     */
    public static SharedPreferences statsPrefs;
    public static SharedPreferences extensionPrefs;
    public static SharedPreferences appPrefs;
    /**
     * Logical game resolution reported as gameScreenWidth and gameScreenHeight in buildParams; it
     * stays 800 by 480 until other code assigns these fields.
     */
    public static int gameWidth = 800;
    public static int gameHeight = 480;
    /**
     * Keys that buildParams skips when copying stored preferences into request parameters; built
     * lazily by getIgnoredKeys.
     */
    public static ArrayList ignoredKeys;
    /**
     * Errors collected by postAndCacheResponse, keyed by the caller's integer; resetState replaces
     * it with an empty dictionary.
     */
    public static DictionaryKeyValue responseErrors;
    /**
     * Extension version read once from an asset by getExtVersion; it stays null if that read
     * fails, so the read is tried again on the next call.
     */
    public static String extVersion;
    /**
     * Cached result of getInstallationId; clearUuidCache sets it back to null.
     */
    public static String installationId;
    /**
     * Parsed platform info JSON, cached by getPlatformString after the first successful parse.
     */
    public static JsonValue platformJson;
    /**
     * Total RAM in GB; -1 means no reading yet, and only a positive reading is ever stored here.
     */
    public static float cachedDeviceRam = -1f;
    /**
     * Time of the last RAM query, which getCachedDeviceRam uses to allow at most one query per
     * second while no value is cached.
     */
    public static long lastRamQueryTime;

    /**
     * Keys starting with either prefix are dropped from request parameters by isIgnoredParam, for
     * example "house_ad_response_12".
     */
    public static final String[] ignoredPrefixes = {"promo_spot_response_", "house_ad_response_"};

    /**
     * Under the legacy config path, a known country that does not require consent gives false, and
     * an unknown or consent-requiring country follows hasPrivacyOptions. Under the current path, a
     * null, empty or "NA" country counts as needing consent, as does any country that GDPR flags.
     */
    public static boolean needsConsent() {
        if(AppInitializeConfig.getInstance().useLegacyConfigPath) {
            if (ExtensionManager.country != null && !GDPR.isConsentRequiredFor(ExtensionManager.country)) {
                return false;
            }
            if(hasPrivacyOptions()) {
                return true;
            }
            return false;
        } else {
            return ExtensionManager.country == null || ExtensionManager.country.equals("NA") || ExtensionManager.country.isEmpty() || GDPR.isConsentRequiredFor(ExtensionManager.country);
        }
    }

    /**
     * Hash seeded with 17 and multiplied by 31 per character; each one-character substring hashes
     * to its char code, so "ab" gives 17*31+97 = 624, then 624*31+98 = 19442. A result made
     * negative by int overflow is negated before it is returned. A null string throws.
     */
    public static int hashString(String str) {
        int hash = 17;
        int len = str.length();

        for (int i = 0; i < len; i++) {
            hash = hash * 31 + str.substring(i, i + 1).hashCode();
        }

        return (hash < 0) ? -hash : hash;
    }

    /**
     * Prefers the country of the mobile network from telephony. Only when that is unavailable does
     * it fall back to the app init config, uppercasing a non-empty value. The result can be null
     * or empty when neither source knows the country.
     */
    public static String getCountryCode() {
        System.out.println("<<Permission>> Asking for location");
        String country = getTelephonyCountry();
        if (country != null){
            return country;
        }

        System.out.println("<<Permission>> Asking for location via app init config...");
        country = AppInitializeConfig.getInstance().getCountry();

        if (country != null && !country.isEmpty()) {
            System.out.println("<<Permission>> got country via app init config ..."+country);
            country = country.toUpperCase();
        }

        return country;
    }

    /**
     * Returns the ISO country code of the current mobile network in upper case. It returns null
     * when there is no telephony service, when the code is empty, or on any exception, for example
     * when ExtensionManager.activity is not a Context.
     */
    public static String getTelephonyCountry() {
        try {
            TelephonyManager tm = (TelephonyManager) ((Context) ExtensionManager.activity).getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String iso = tm.getNetworkCountryIso();
                if (iso != null && !iso.isEmpty()) {
                    return iso.toUpperCase();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Example: "$1,234.5678" keeps "1,234.5678", loses its commas to become "1234.5678", and is
     * cut rather than rounded to three decimals, giving 1234.567. Null input, text with no digits,
     * a lone "-" or anything BigDecimal cannot parse, such as "1.2.3", returns null.
     */
    public static BigDecimal parsePrice(String price) {
        if (price == null) {
            return null;
        }
        // Keep only digits, dots, commas and minus signs, then drop the grouping commas.
        String cleaned = price.replaceAll("[^\\d.,-]", "").trim().replace(",", "");
        if (cleaned.isEmpty() || cleaned.equals("-")) {
            return null;
        }
        try {
            return new BigDecimal(cleaned).setScale(3, RoundingMode.DOWN);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Rounds half up at the given number of decimals through a scaled integer: roundTo(3.14159f,
     * 2) scales by 100 to 314.159, rounds to 314 and divides back to 3.14. The result is still a
     * float, so it can show tiny binary error when printed.
     */
    public static float roundTo(float value, int places) {
        float scale = (int) Math.pow(10, places);
        return Math.round(value * scale) / scale;
    }

    /**
     * Logs the reason with "_true" or "_false" appended, for whether the caller is already on the
     * main thread. It then runs the task inline on the main thread, or posts it to the activity's
     * UI thread from any other thread.
     */
    public static void runOnUiThreadLogged(String reason, Runnable r) {
        EventLogger.log(reason+"_"+isMainThread());

        if (isMainThread())   r.run();
        else   ((Activity) ExtensionManager.activity).runOnUiThread(r);
    }

    /**
     * On the main looper the task runs inline and finishes before this returns; from other threads
     * it is queued on the activity and runs later.
     */
    public static void runOnUiThread(Runnable r) {
        if (isMainThread())   r.run();
        else   ((Activity) ExtensionManager.activity).runOnUiThread(r);
    }

    /**
     * True only when the calling thread's looper is the main looper; a thread without a looper
     * gets null here and so false.
     */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Needs ExtensionManager.activity to be an Activity; unlike isWifiConnected, this method does
     * not catch errors.
     */
    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) ((Activity) ExtensionManager.activity).getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Reports only whether the active network is of Wi-Fi type, without checking that it is
     * connected. Any failure, including a missing activity, gives false.
     */
    public static boolean isWifiConnected() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) ((Activity) ExtensionManager.activity).getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Formats the current local date as zero-padded day, month and year joined by underscores, the
     * same pattern that getDaysSinceFirstLaunch parses.
     */
    public static String getTodayDateString() {
        Calendar cal = Calendar.getInstance();
        DateFormat dateFormat = new SimpleDateFormat("dd_MM_yyyy");
        Date date = cal.getTime();
        return dateFormat.format(date);
    }

    /**
     * Logs each key and value of a form body, one pair per line, only for non-GET requests with
     * debug logging on outside WebGL. "a=1&b=2" logs "a ==> 1" and "b ==> 2". A part with an empty
     * value is skipped, and a value containing "=" is shown only up to that character. Errors are
     * swallowed because this only logs.
     */
    public static void logRequestParams(boolean isGetRequest, String params) {

        if (!isGetRequest && params != null && Debug.enabled && !PlatformService.isWebGL()) {
            try {
                String[] keyValuePair = params.split("&");
                for (int i = 0; i < keyValuePair.length; i++) {
                    if (keyValuePair[i].contains("=")) {
                        String[] pair = keyValuePair[i].split("=");
                        if (pair.length >= 2) {
                            Debug.log(pair[0] + " ==> " + pair[1]);
                        }
                    }
                }
            } catch (Throwable ex) {
            }
        }
    }

    /**
     * Reads the whole stream line by line in the platform default charset and ends every line with
     * "\n", so "x\r\ny" becomes "x\ny\n". Closing the reader also closes the given stream.
     */
    public static String readStream(InputStream is) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = br.readLine()) != null) {
            sb.append(line + "\n");
        }
        br.close();
        return sb.toString();
    }

    /**
     * Opens the asset through the activity's asset manager; an IOException for a missing asset
     * goes to the caller.
     */
    public static String readAssetAsString(String fileName) throws IOException {
        InputStream stream = ((Activity) ExtensionManager.activity).getAssets().open(fileName);
        String content = readStream(stream);
        stream.close();
        return content;
    }

    /**
     * Upgrades http URLs to https, streams the body into a temporary file and then moves it over
     * the target. It returns true only when the target exists afterwards, and false after any
     * exception. Example: target "dir/a.png" on thread 12 is first written to "dir/a.png.12.part".
     */
    public static boolean downloadFile(String urlString, String path) {
        if (urlString != null && urlString.startsWith("http://")) {
            urlString = urlString.replace("http://", "https://");
        }
        Debug.log("Utility.java >>> downloadFileFromServer(" + urlString + ", " + path + ")");
        InputStream is = null;
        OutputStream os = null;
        HttpURLConnection urlConnection = null;
        // Stream to a unique temp .part file first, then rename it over the target,
        // so a failed or partial download never leaves a partial file at the target path.
        final File targetFile = new File(path);
        // Putting the thread id in the name keeps two threads that download to the same path from
        // writing the same temporary file.
        final File tempFile = new File(path + "." + Thread.currentThread().getId() + ".part");
        try {
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.connect();
            is = urlConnection.getInputStream();
            // Parent directories are created only after the connection has produced an input
            // stream, so a failed connect creates nothing on disk.
            targetFile.getParentFile().mkdirs();
            if (tempFile.exists()) tempFile.delete();
            tempFile.createNewFile();
            os = new FileOutputStream(tempFile);
            byte[] buffer = new byte[16 * 1024];
            int bytesRead;
            long totalBytes = 0;
            // Copies in 16 KB chunks until read reports no more bytes; totalBytes appears only in
            // the rename-failure log.
            while ((bytesRead = is.read(buffer)) > 0) {
                os.write(buffer, 0, bytesRead);
                totalBytes += bytesRead;
            }
            // Closing before the rename flushes the data, and setting os to null keeps the finally
            // block from closing it again.
            os.close();
            os = null;
            // The old target is removed first so the rename has a free destination.
            if (targetFile.exists()) targetFile.delete();
            if (!tempFile.renameTo(targetFile)) {
                ServerSideAdCacheManager.logForTester("DOWNLOAD", "failed", "dir", getDirName(targetFile),
                        "file", targetFile.getName(), "reason", "rename_failed", "bytes", String.valueOf(totalBytes));
                return false;
            }
            return targetFile.exists();
        } catch (Exception ex) {
            Debug.log("Utility>> Exception while downloading file from server");
            ex.printStackTrace();
        } finally {
            try {
                if (is != null) is.close();
                if (os != null) os.close();
                if (urlConnection != null) urlConnection.disconnect();
                // Never leave a partial .part behind on failure or interruption.
                if (tempFile.exists()) {
                    // After a successful rename the temporary file is gone, so this branch runs
                    // only after an exception or a failed rename.
                    ServerSideAdCacheManager.logForTester("DOWNLOAD", "discardedIncomplete", "dir",
                            getDirName(targetFile), "file", targetFile.getName(), "bytes", String.valueOf(tempFile.length()));
                    tempFile.delete();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Decodes the response body directly into a Bitmap. It returns null on any error, and
     * BitmapFactory also returns null when the bytes are not a decodable image.
     */
    public static Bitmap downloadBitmap(String urlString) {
        Debug.log("Downloading bitmap:" + urlString);
        try {
            if (urlString != null && urlString.startsWith("http://")) {
                urlString = urlString.replace("http://", "https://");
            }
            URL url = new URL(urlString);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.connect();
            urlConnection.setConnectTimeout(15000);
            urlConnection.setReadTimeout(15000);
            InputStream is = urlConnection.getInputStream();
            return BitmapFactory.decodeStream(is);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes depth first, children before their directory, because File.delete does not remove a
     * directory that still has entries.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        Debug.log("Deleting " + fileOrDirectory.getPath());
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);
        fileOrDirectory.delete();
    }

    /**
     * Removes the XML file behind a SharedPreferences name, kept in the shared_prefs folder beside
     * the app's files directory; "settings" deletes ".../shared_prefs/settings.xml". The only
     * action here is that file deletion.
     */
    public static void deletePrefsFile(Context context, String prefName) {
        String root = context.getFilesDir().getParent() + "/shared_prefs/";
        new File(root + prefName + ".xml").delete();
    }

    /**
     * Milliseconds since the time stored in ExtensionManager.lastResumeMillis.
     */
    public static long getElapsedTime() {
        return (System.currentTimeMillis() - ExtensionManager.lastResumeMillis);
    }

    /**
     * Reads the stored total under "GameTimeSpent" (0 when absent), adds the time since
     * lastResumeMillis, writes the sum back and returns it. Each call adds the whole time since
     * lastResumeMillis to the stored value.
     */
    public static long getTotalTimeSpent() {
        long timeSpent = Long.parseLong(Storage.getString("GameTimeSpent", "0"));
        Storage.putString("GameTimeSpent", "" + (getElapsedTime() + timeSpent));
        return timeSpent + getElapsedTime();
    }

    /**
     * Returns a value from 0 to upperLimit - 1, using a fresh Random on each call; Random.nextInt
     * throws IllegalArgumentException when upperLimit is zero or negative.
     */
    public static int randomInt(int upperLimit) {
        Random rand = new Random();
        return rand.nextInt(upperLimit);
    }

    /**
     * On desktop the copy goes through libGDX internal files; on Android the "assets/" prefix is
     * removed and the asset is read through the asset manager. filePath must contain a "/" because
     * its folder is cut at the last slash. The folder and an empty target file are created before
     * copying, so after a failed copy that returns false an empty or partial file can still
     * remain.
     */
    public static boolean copyAssetFile(String assetsPath, String filePath) {
        if (PlatformService.isDesktop()) {
            return copyGdxFile(assetsPath, filePath);
        } else {
            Debug.log("Utility >>> copyFileFromAssets(" + assetsPath + "," + filePath + ")");
            String fileName = assetsPath.replace("assets/", "");
            String folderName = filePath.substring(0, filePath.lastIndexOf("/"));
            File file = new File(folderName);
            File assetFile = new File(filePath);
            if (!file.exists()) {
                try {
                    file.mkdirs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!assetFile.exists()) {
                try {
                    assetFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            InputStream stream = null;
            OutputStream output = null;
            try {
                stream = ((Context) ExtensionManager.activity).getAssets().open(fileName);
                output = new FileOutputStream(assetFile);
                // Copies in 1 KB chunks until the end of the stream.
                byte data[] = new byte[1024];
                int count;

                while ((count = stream.read(data)) != -1) {
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                try {
                    if (stream != null) {
                        stream.close();
                    }
                    if (output != null) {
                        output.close();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // True once the copy finished without an exception and the file exists.
            return assetFile.exists();
        }
    }

    /**
     * Same steps as the Android branch of copyAssetFile, with the source opened from libGDX
     * internal files after "assets/" is removed.
     */
    public static boolean copyGdxFile(String assetsPath, String filePath) {
        Debug.log("Utility >>> copyFileFromAssets(" + assetsPath + "," + filePath + ")");
        String fileName = assetsPath.replace("assets/", "");
        String folderName = filePath.substring(0, filePath.lastIndexOf("/"));
        File file = new File(folderName);
        File assetFile = new File(filePath);
        if (!file.exists()) {
            try {
                file.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!assetFile.exists()) {
            try {
                assetFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        InputStream stream = null;
        OutputStream output = null;
        try {
            stream = Gdx.files.internal(fileName).read();
            output = new FileOutputStream(assetFile);
            byte data[] = new byte[1024];
            int count;

            while ((count = stream.read(data)) != -1) {
                output.write(data, 0, count);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return assetFile.exists();
    }

    /**
     * With copyFromAssets the named asset is read into a buffer sized by available(). Otherwise
     * the file of that name in the app's files directory is used, and null is returned when it
     * does not exist. Text from the files directory comes from a Scanner over the whole file, so
     * an empty file throws NoSuchElementException and gives null. Desktop builds go to
     * readGdxFileAsString.
     */
    public static String readFileAsString(boolean copyFromAssets, String fileName) {
        if (PlatformService.isDesktop()) {
            return readGdxFileAsString(copyFromAssets, fileName);
        } else {
            InputStream stream = null;
            String content = null;
            try {
                File dir = ((Context) ExtensionManager.activity).getFilesDir();
                File file = new File(dir, fileName);
                byte[] buffer = null;
                if (copyFromAssets) {
                    stream = ((Context) ExtensionManager.activity).getAssets().open(fileName);
                    buffer = new byte[stream.available()];
                } else {
                    if (file.exists()) {
                        buffer = new byte[(int) file.length()];
                        stream = new FileInputStream(file);
                    } else {
                        return null;
                    }
                }
                try {
                    stream.read(buffer);
                } finally {
                    stream.close();
                }
                if (copyFromAssets) {
                    content = new String(buffer, "UTF-8");
                } else {
                    // The "\A" delimiter matches only at the start of input, so next() returns the
                    // whole file as a single token.
                    content = new Scanner(file).useDelimiter("\\A").next();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return content;
        }
    }

    /**
     * Desktop form of readFileAsString: assets come from libGDX internal files and other files
     * from the local storage path, with the same null and empty-file results.
     */
    public static String readGdxFileAsString(boolean copyFromAssets, String fileName) {
        InputStream stream = null;
        String content = null;
        try {
            File dir = new File(Gdx.files.getLocalStoragePath());
            File file = new File(dir, fileName);
            byte[] buffer = null;
            if (copyFromAssets) {
                stream = Gdx.files.internal(fileName).read();
                buffer = new byte[stream.available()];
            } else {
                if (file.exists()) {
                    buffer = new byte[(int) file.length()];
                    stream = new FileInputStream(file);
                } else {
                    return null;
                }
            }
            try {
                stream.read(buffer);
            } finally {
                stream.close();
            }
            if (copyFromAssets) {
                content = new String(buffer, "UTF-8");
            } else {
                content = new Scanner(file).useDelimiter("\\A").next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return content;
    }

    /**
     * Joins three draws of randomInt(per), so the length varies: per = 100 could draw 7, 42 and 99
     * and give "74299". per must be positive.
     */
    public static String randomDigits(int per) {
        String rand = "";
        for (int i = 0; i < 3; i++) {
            rand += randomInt(per);
        }
        return rand;
    }

    /**
     * Returns "NA" without user consent or when the provider throws. Otherwise the platform info
     * provider is created on first use and its device id is returned.
     */
    public static String getAndroidId() {
        if(ExtensionManager.userConsented){
            try{
                if (ExtensionManager.platformInfoProvider == null)
                    ExtensionManager.platformInfoProvider = ModuleInstanceProvider.createPlatformInfo();

                return ExtensionManager.platformInfoProvider.getDeviceId();
            }catch (Exception e){
                e.printStackTrace();
                return "NA";
            }
        }

        return "NA";
    }

    /**
     * Lookup order: the cached value, a server-assigned id waiting in the non-cloud prefs, the id
     * saved under RI_UUID, a legacy non-synced id, and last a new random id. Each id found or made
     * is written under RI_UUID through putExtensionString, which skips the commit while a
     * cloud-sync restart is pending. "---" marks a missing value.
     */
    public static String getInstallationId() {
        // Cache the id after first retrieval to avoid redundant reads
        if (installationId == null) {
            // Callers that hold the lock run the prefs reads and writes one at a time.
            synchronized (Utility.class) {
                // A server-provided id takes precedence
                String serverUuid = getStringFromPrefs("com.taltavik.non_cloud_prefs", "uidFromServer", "---");
                if (!serverUuid.equals("---")) {
                    // Promote server id to main extension prefs, then use it
                    putExtensionString("RI_UUID", serverUuid);
                    installationId = serverUuid;
                    removePref("com.taltavik.non_cloud_prefs", "uidFromServer");
                    return installationId;
                }

                installationId = getExtensionString("RI_UUID", null);

                if (installationId == null) {
                    // Migrate a non-synced id to the unified key if present
                    String legacyUuid = getStringFromPrefs("com.taltavik.non_cloud_prefs", "RI_NON_SYNCED_RI_UUID", "---");
                    if (!legacyUuid.equals("---")) {
                        putExtensionString("RI_UUID", legacyUuid);
                        installationId = legacyUuid;
                        // Clean up old key
                        removePref("com.taltavik.non_cloud_prefs", "RI_NON_SYNCED_RI_UUID");
                    } else {
                        // Generate a new id
                        String newId = generateUuid("");
                        putExtensionString("RI_UUID", newId);
                        installationId = newId;
                    }
                }
            }
        }
        return installationId;
    }

    /**
     * Returns the 32 hex digits of a random UUID without dashes. The seed is used only in the
     * fallback, which hashes it together with three random numbers below 100.
     */
    public static String generateUuid(String seed) {
        try {
            return UUID.randomUUID().toString().replace("-", "");
        } catch (Exception e) {
            return "" + hashString(seed + randomDigits(100));
        }
    }

    /**
     * Parses the stored first-launch date and today's date with the same underscore pattern and
     * turns the gap into whole days, cut down rather than rounded. With no stored date the default
     * is today, giving "0", and a date that fails to parse also leaves "0".
     */
    public static String getDaysSinceFirstLaunch() {
        String currentDate = getTodayDateString();

        String firstDate = getExtensionString("firstLaunchDate", currentDate);

        DateFormat formatter = new SimpleDateFormat("dd_MM_yyyy");

        long diff = 0;
        long diffDays = 0;
        try {
            Date firstLaunchDate = formatter.parse(firstDate);
            Date todayDate = formatter.parse(currentDate);
            diff = todayDate.getTime() - firstLaunchDate.getTime();
            diffDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return String.valueOf(diffDays);

    }

    /**
     * Every pair starts with "&", so the result has a leading "&" and an empty dictionary gives
     * "". Keys and values are URL-encoded as UTF-8, with a space becoming "+": {q: "a b"} gives
     * "&q=a+b". A pair that fails, such as one with a non-string key, is skipped, and the time
     * spent is added to InitTracker's encode time.
     */
    public static String buildQueryString(DictionaryKeyValue params) {
        long currentTime = System.currentTimeMillis();
        String queryString = "";
        Object keys[] = params.keys();

        for (int i = 0; i < keys.length; i++) {
            try {
                queryString += ("&" + URLEncoder.encode((String) keys[i], "UTF-8") + "=" + URLEncoder.encode("" + params.get((String) keys[i]), "UTF-8"));
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }

        InitTracker.addEncodeTime(System.currentTimeMillis() - currentTime);
        return queryString;
    }

    /**
     * A null key, or the text "null" in any case, returns the default without opening the
     * preferences.
     */
    public static String getStringFromPrefs(String prefName, String key, String defaultValue) {
        if (key == null || key.equalsIgnoreCase("null")) {
            return defaultValue;
        }
        SharedPreferences prefs = getPrefsByName(prefName);
        return prefs.getString(key, defaultValue);
    }

    /**
     * Same as getStringFromPrefs, but the file is opened through the given context instead of
     * ExtensionManager's.
     */
    public static String getStringFromPrefsWithContext(String prefName, String key, String defaultValue, Context context) {
        if (key == null || key.equalsIgnoreCase("null")) {
            return defaultValue;
        }
        SharedPreferences prefs = getPrefsWithContext(prefName, context);
        return prefs.getString(key, defaultValue);
    }

    /**
     * The flag decides whether stored preference files are merged in; getDefaultParams and
     * getBaseParams both pass false.
     */
    public static DictionaryKeyValue getParams(boolean prefs) {
        return buildParams(prefs, "");
    }

    public static DictionaryKeyValue getDefaultParams() {
        return getParams(false);
    }

    public static DictionaryKeyValue getBaseParams() {
        return getParams(false);
    }

    /**
     * Builds the dictionary in layers. First come fixed app and device fields, then identifiers
     * that need consent, remote-config "postParam_" values with the prefix removed, and the init
     * dictionary. With prefs set, the extension, app and non-cloud preferences follow, filtered by
     * isIgnoredParam. The "_remote_config_" preferences are added in every case. The build time is
     * logged and added to InitTracker.
     */
    public static DictionaryKeyValue buildParams(boolean prefs, String gaid) {
        long currentTime = System.currentTimeMillis();

        DictionaryKeyValue dict = new DictionaryKeyValue();
        dict.put("platform", "android");
        dict.put("appName", "" + getAppName());
        dict.put("appVersion", "" + getAppVersion());

        dict.put("screenWidth", "" + getScreenWidth());
        dict.put("screenHeight", "" + getScreenHeight());
        dict.put("gameScreenWidth", "" + getGameWidth());
        dict.put("gameScreenHeight", "" + getGameHeight());
        dict.put("version", getExtVersion());
        dict.put("riextensionVersion", "1.9");
        dict.put("customUA", "" + getCustomUserAgent());
        dict.put("deviceModelName", getDeviceModelName());
        dict.put("deviceRam", "" + getCachedDeviceRam());
        dict.put("launchCount", getExtensionString("launchCount", "1"));
        dict.put("appVersionName", "" + getAppVersionName());
        dict.put("packageName", getPackageName());
        dict.put("buildType", getBuildType());
        dict.put("deviceModel", getDeviceModel());
        dict.put("osVersion", Build.VERSION.RELEASE);
        // These calls use platformInfoProvider without a null check, so it must exist before
        // buildParams runs.
        dict.put("isMinimalized", ExtensionManager.platformInfoProvider.isMinimalized());
        dict.put("trackingParam", getTrackingParam());
        dict.put("deviceLanguage", getDeviceLanguage());
        dict.put("day_num", ExtensionManager.getDayNumber());
        dict.put("installed_apps", getInstalledApps());
        dict.put("installation_id", getInstallationId());
        dict.put("notification_id", ExtensionManager.getNotificationId());

        dict.put("user_pseudo_id_firebase", AnalyticsManager.getPseudoId());
        // isChildDirectedGame takes the same isMinimalized value; if the call fails the key is
        // only left out.
        try {
            dict.put("isChildDirectedGame", ExtensionManager.platformInfoProvider.isMinimalized());
        } catch (Exception e) {}

        if (ExtensionManager.installTimestamp != null) {
            dict.put("install_timestamp", ExtensionManager.installTimestamp);
        }

        String telephonyCountry = getTelephonyCountry();
        dict.put("telephony_country", telephonyCountry != null ? telephonyCountry : "not_available");

        // Device identifiers are added only after the user has consented.
        if (ExtensionManager.userConsented) {
            dict.put("android_id", getAndroidId());
            dict.put("appSet_id", ExtensionManager.getInstallSource());
            dict.put("deviceUID", "" + getDeviceUid());
        }

        // In minimalized mode a non-empty defaultLabel is put as deviceUID, even when no
        // identifier was added above without consent.
        try{
            if (!ExtensionManager.defaultLabel.equals("")) {
                if (ExtensionManager.platformInfoProvider.isMinimalized()) {
                    dict.put("deviceUID", ExtensionManager.defaultLabel);
                }
            }
        }catch (Exception e){}

        try {
            if(ExtensionManager.getInstallerPackage() != null) {
                dict.put("installedFromSource", ExtensionManager.getInstallerPackage());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Example: a remote-config key "postParam_abGroup" is sent as "abGroup". A failure ends
        // this loop and is only logged.
        try {
            for (String postParamKey : (Set<String>) RemoteConfigManager.getKeysWithPrefix("postParam_")) {
                String key = postParamKey.replace("postParam_", "");
                dict.put(key, RemoteConfigManager.getValue(postParamKey));
            }
        } catch (Exception e) {
            Debug.log("Failed to append Remote config post params");
        }
        try {
            // Each init entry is sent as its toString text; a null value throws, which ends the
            // loop and is only logged.
            for (Object obj : ExtensionManager.initDictionary.keys()) {
                dict.put(obj.toString(), ExtensionManager.initDictionary.get(obj).toString());
            }
        } catch (Exception e) {
            Debug.log("Failed to append intent extras post param");
        }
        // One scratch map is reused for each preference source; entries are copied into it before
        // they are iterated.
        Map<String, Object> map = new HashMap<String, Object>();
        if (prefs) {
            map.putAll(getExtensionPrefs().getAll());
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                if (entry != null && entry.getKey() != null) {
                    if (!isIgnoredParam(entry.getKey())) {
                        dict.put(entry.getKey(), entry.getValue());
                    } else {
                        Log.d("PostParams", "Ignoring request parameter " + entry.getKey());
                    }
                }
            }
        }
        if (prefs) {
            SharedPreferences appPrefs3 = getAppPrefs(true);
            map.clear();
            map.putAll(appPrefs3.getAll());
            for (Map.Entry<String, Object> entry2 : map.entrySet()) {
                if (entry2 != null && entry2.getKey() != null) {
                    if (!isIgnoredParam(entry2.getKey())) {
                        dict.put(entry2.getKey(), entry2.getValue());
                    } else {
                        Log.d("PostParams", "Ignoring request parameter " + entry2.getKey());
                    }
                }
            }
        }
        if (prefs) {
            map.putAll(getPrefsByName("com.taltavik.non_cloud_prefs").getAll());
            for (Map.Entry<String, Object> entry3 : map.entrySet()) {
                if (entry3 != null && entry3.getKey() != null) {
                    if (!isIgnoredParam(entry3.getKey())) {
                        dict.put(entry3.getKey(), entry3.getValue());
                    } else {
                        Log.d("PostParams", "Ignoring request parameter " + entry3.getKey());
                    }
                }
            }
        }

        // Remote-config values skip the isIgnoredParam filter. A non-string value fails the String
        // cast after it has been put, and the empty catch then skips the remaining entries.
        HashMap<String, String> hashMap = new HashMap<String, String>();
        try {
            SharedPreferences remoteConfigPrefs = getPrefsByName("_remote_config_");
            map.clear();
            map.putAll(remoteConfigPrefs.getAll());
            for (Map.Entry<String, Object> entry4 : map.entrySet()) {
                if (entry4 != null && entry4.getKey() != null) {
                    dict.put(entry4.getKey(), entry4.getValue());
                    hashMap.put(entry4.getKey(), (String) entry4.getValue());
                }
            }
        } catch (Exception e2) { }

        try {
            // Tagged keys are removed last, so they are dropped whichever layer added them.
            Object[] keys = dict.keys();
            for (int i = 0; i < keys.length; i++) {
                String key = (String) keys[i];
                if (ExtensionManager.isTagged(key))
                    dict.remove(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("initTracker", "" + (System.currentTimeMillis() - currentTime));
        InitTracker.addEncodeTime((System.currentTimeMillis() - currentTime));
        return dict;
    }

    /**
     * On WebGL a missing, empty or "unknown" systemVersion reads as "0"; on Android the result is
     * the SDK level as text.
     */
    public static String getSystemVersion() {
        if (PlatformService.isDesktop()) {
            return DesktopStub.appInfo.packageName;
        }
        if (PlatformService.isWebGL()) {
            String v = getPlatformString("systemVersion");
            return (v == null || v.length() == 0 || "unknown".equalsIgnoreCase(v)) ? "0" : v;
        }
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * On WebGL the platform bundleId is used, then the "packageNameKey" entry of idsDictionary,
     * and "" when both are missing.
     */
    public static String getPackageName() {
        if (PlatformService.isDesktop()) {
            return DesktopStub.appInfo.packageName;
        }
        if (PlatformService.isWebGL()) {
            String pkg = getPlatformString("bundleId");
            if (pkg == null || pkg.length() == 0 || "unknown".equalsIgnoreCase(pkg)) {
                pkg = getDictString("packageNameKey");
            }
            return pkg == null ? "" : pkg;
        }
        return ((Context) ExtensionManager.activity).getPackageName();
    }

    /**
     * Android returns the integer version code as text, or "-1" when the package lookup fails.
     * WebGL tries the platform value, then "appVersionKey", then "-1".
     */
    public static String getAppVersion() {
        if (PlatformService.isDesktop()) {
            return DesktopStub.appInfo.versionCode;
        }
        if (PlatformService.isWebGL()) {
            String ver = getPlatformString("appVersion");
            if (ver == null || ver.length() == 0 || "unknown".equalsIgnoreCase(ver)) {
                ver = getDictString("appVersionKey");
            }
            return (ver == null || ver.length() == 0) ? "-1" : ver;
        }
        Context context = (Context) ExtensionManager.activity;
        int versionCode = -1;
        try {
            PackageInfo packageInfo = ((Context) ExtensionManager.activity).getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return "" + versionCode;
    }

    /**
     * On WebGL the version name falls back to "appVersionNameKey" and then to getAppVersion. On
     * Android a null versionName becomes the text "null" through string concatenation, and a
     * failed lookup gives "".
     */
    public static String getAppVersionName() {
        if (PlatformService.isWebGL()) {
            String ver = getPlatformString("appVersionName");
            if (ver == null || ver.length() == 0 || "unknown".equalsIgnoreCase(ver)) {
                ver = getDictString("appVersionNameKey");
            }
            return (ver == null || ver.length() == 0) ? getAppVersion() : ver;
        }
        Context context = (Context) ExtensionManager.activity;
        String vName = "";
        try {
            PackageInfo packageInfo = ((Context) ExtensionManager.activity).getPackageManager().getPackageInfo(context.getPackageName(), 0);
            vName = packageInfo.versionName;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return "" + vName;
    }

    /**
     * Writes with a synchronous commit, but only when CloudSyncManager reports no pending restart
     * for the extension prefs, asked with a null name. Otherwise the edit is never committed and
     * so has no effect. A null or "null" key is ignored.
     */
    public static void putExtensionString(String key, String value) {
        if (key == null || key.equalsIgnoreCase("null")) {
            return;
        }
        SharedPreferences.Editor editor = getExtensionPrefs().edit();
        editor.putString(key, value);
        if (!CloudSyncManager.isRestartPending(null)){
            editor.commit();
        }
    }

    /**
     * Same commit rule as putExtensionString, checked against the named preference file.
     */
    public static void putPrefString(String prefName, String key, String value) {
        if (key == null || key.equalsIgnoreCase("null")) {
            return;
        }
        SharedPreferences.Editor editor = getPrefsByName(prefName).edit();
        editor.putString(key, value);
        if (!CloudSyncManager.isRestartPending(prefName)) {
            editor.commit();
        }
    }

    /**
     * Extension-prefs counterpart of getStringFromPrefs, with the same handling of null and "null"
     * keys.
     */
    public static String getExtensionString(String key, String defaultValue) {
        if (key == null || key.equalsIgnoreCase("null")) {
            return defaultValue;
        }
        SharedPreferences prefs = getExtensionPrefs();
        return prefs.getString(key, defaultValue);
    }

    /**
     * The removal is committed only when no cloud-sync restart is pending for that file.
     */
    public static void removePref(String prefName, String key) {
        if (key == null || key.equalsIgnoreCase("null")) {
            return;
        }
        SharedPreferences.Editor editor = getPrefsByName(prefName).edit();
        editor.remove(key);

        if (!CloudSyncManager.isRestartPending(prefName)) {
            editor.commit();
        }
    }

    /**
     * Unlike removePref, this commits without checking for a pending cloud-sync restart.
     */
    public static void removeExtensionPref(String key) {
        if (key == null || key.equalsIgnoreCase("null")) {
            return;
        }
        SharedPreferences.Editor editor = getExtensionPrefs().edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * Uses ExtensionManager's context, or the application context when that is null; mode 0 keeps
     * the file private to the app.
     */
    public static SharedPreferences getPrefsByName(String prefName) {
        Context prefContext = ExtensionManager.getContext();
        if (prefContext == null) {
            prefContext = ExtensionManager.getAppContext();
        }
        return prefContext.getSharedPreferences(prefName, 0);
    }

    public static SharedPreferences getPrefsWithContext(String prefName, Context context) {
        return context.getSharedPreferences(prefName, 0);
    }

    /**
     * Opened lazily from the activity as "com.taltavik.extension" and kept until resetState.
     */
    public static SharedPreferences getExtensionPrefs() {
        if (extensionPrefs == null)
            extensionPrefs = ((Context) ExtensionManager.activity).getSharedPreferences("com.taltavik.extension", 0);

        return extensionPrefs;
    }

    /**
     * The file name is "com.taltavik." plus the app name with spaces turned into underscores,
     * taken from "appNameKey" in idsDictionary when present and from getAppName otherwise. "My
     * Game" gives "com.taltavik.My_Game". The handle is cached until resetState.
     */
    public static SharedPreferences getAppPrefs(boolean ignoreStartLoading) {
        if (appPrefs == null) {
            String pathName;

            if (ExtensionManager.idsDictionary.containsKey("appNameKey")) {
                pathName = ExtensionManager.idsDictionary.get("appNameKey").toString();
            } else {
                pathName = getAppName();
            }

            pathName = pathName.replace(" ", "_");

            String str = "com.taltavik." + pathName;

            appPrefs = ((Context) ExtensionManager.activity).getSharedPreferences(str, 0);
        }
        return appPrefs;
    }

    /**
     * Opened lazily from the activity and cached until resetState.
     */
    public static SharedPreferences getStatsPrefs() {
        if (statsPrefs == null) {
            statsPrefs = ((Context) ExtensionManager.activity).getSharedPreferences("com.taltavik.db_worker_stats", 0);
        }
        return statsPrefs;
    }

    /**
     * Clears every key in the named file; the clear is committed only when no cloud-sync restart
     * is pending for it.
     */
    public static void clearPrefs(String strPrefName) {
        if (strPrefName == null || strPrefName.equalsIgnoreCase("null")) {
            return;
        }
        SharedPreferences preferences = getPrefsByName(strPrefName);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        if (!CloudSyncManager.isRestartPending(strPrefName)){
            editor.commit();
        }
    }

    /**
     * Clears the preferences and, only when that commit happens, also deletes the backing XML
     * file; while a restart is pending both steps are skipped.
     */
    public static void clearPrefsAndFile(String uuid) {
        SharedPreferences preferences = getPrefsByName(uuid);
        if (uuid == null || uuid.equalsIgnoreCase("null")) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        if (!CloudSyncManager.isRestartPending(uuid)){
            editor.commit();
            deletePrefsFile((Context) ExtensionManager.activity, uuid);
        }
    }

    /**
     * Builds "model; brandSystem; device; manufacturer; version", with brand and system name
     * joined without a space. On Android, model "M1", brand and manufacturer "acme", device "d1"
     * and SDK 30 give "M1; acmeAndroid; d1; acme; 30". WebGL fills the same slots from the
     * platform JSON helpers.
     */
    public static String getCustomUserAgent() {
        if (PlatformService.isWebGL()) {
            String model = getDeviceModel();
            String brand = getManufacturer();
            String system = getSystemName();
            String name = getDeviceName();
            String os = getSystemVersion();
            return model + "; " + brand + system + "; " + name + "; " + brand + "; " + os;
        }
        String model = Build.MODEL;

        String brand = Build.BRAND;

        String androidVersion = Build.VERSION.SDK_INT + "";

        String buildDevice = Build.DEVICE;

        String manufacturer = Build.MANUFACTURER;

        return model + "; " + brand + "Android; " + buildDevice + "; " + manufacturer + "; " + androidVersion;
    }

    /**
     * On WebGL a missing, empty or "unknown" deviceModel gives "web", and any known model gives
     * one fixed model string; Android returns Build.MODEL.
     */
    public static String getDeviceModel() {
        if (PlatformService.isWebGL()) {
            String model = getPlatformString("deviceModel");
            return (model == null || model.length() == 0 || "unknown".equalsIgnoreCase(model)) ? "web" : "vegaos";
        }
        return Build.MODEL;
    }

    /**
     * WebGL reports one fixed manufacturer string; Android reports Build.MANUFACTURER.
     */
    public static String getManufacturer() {
        if (PlatformService.isWebGL()) {
            return "amazon";
        }
        return Build.MANUFACTURER;
    }

    /**
     * Puts the manufacturer in front unless the model already contains it, with a case-sensitive
     * check: model "X9" by "acme" gives "acme X9", while model "acme X9" stays as it is. WebGL
     * returns the raw platform model or "web".
     */
    public static String getDeviceModelName() {
        if (PlatformService.isWebGL()) {
            String model = getPlatformString("deviceModel");
            return (model == null || model.length() == 0 || "unknown".equalsIgnoreCase(model)) ? "web" : model;
        }
        if (getDeviceModel().contains(getManufacturer())) {
            return getDeviceModel();
        } else
            return getManufacturer() + " " + getDeviceModel();

    }

    /**
     * Desktop asks the libGDX client interface; other platforms ask platformInfoProvider, which
     * must already be set.
     */
    public static String getBuildType() {
        if (PlatformService.isDesktop()) {
            return ExtensionGDX.clientInterface.getBuildType();
        }
        return ExtensionManager.platformInfoProvider.getBuildType();
    }

    /**
     * WebGL returns the platform model in upper case, or "web" when it is unknown; Android returns
     * Build.DEVICE.
     */
    public static String getDeviceName() {
        if (PlatformService.isWebGL()) {
            String model = getPlatformString("deviceModel");
            return (model == null || model.length() == 0 || "unknown".equalsIgnoreCase(model)) ? "web" : model.toUpperCase();
        }
        return Build.DEVICE;
    }

    /*
        return formatted bytes to GB.
     */
    public static float bytesToGb(long amt) {
        // Divides by 1024 three times, so 4294967296 bytes gives 4.0.
        return ((amt / 1024f) / 1024f) / 1024f;
    }

    /**
     * The next getInstallationId call reads the preferences again instead of using the cached
     * value.
     */
    public static void clearUuidCache() {
        installationId = null;
    }

    /**
     * Once a positive reading exists it is returned from the cache. Until then, a call within one
     * second of the previous query returns 0 without asking again, and a reading of 0 or less is
     * returned but not cached, so a later call tries again.
     */
    public static float getCachedDeviceRam() {
        if (cachedDeviceRam > 0) return cachedDeviceRam;
        // Throttle repeated lookups to one per second while no value is known.
        long now = System.currentTimeMillis();
        if (lastRamQueryTime != 0 && (now - lastRamQueryTime) < 1000) return 0f;
        lastRamQueryTime = now;
        float ram = getDeviceRam();
        if (ram > 0) cachedDeviceRam = ram;
        return ram;
    }

    /**
     * WebGL parses the "deviceRam" platform string and turns missing, unknown, unparsable or
     * non-positive values into 0. Android converts ActivityManager's total memory from bytes to
     * GB.
     */
    public static float getDeviceRam() {
        if (PlatformService.isWebGL()) {
            String ram = getPlatformString("deviceRam");
            if (ram == null || ram.length() <= 0 || "unknown".equalsIgnoreCase(ram)) {
                return 0f;
            }
            try {
                float ramValue = Float.parseFloat(ram);
                return ramValue > 0 ? ramValue : 0f;
            } catch (Exception e) {
                return 0f;
            }
        }
        ActivityManager actManager = (ActivityManager) ((Activity) ExtensionManager.activity).getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        long totalRam = memInfo.totalMem;
        return bytesToGb(totalRam);
    }

    /**
     * WebGL uppercases the platform systemName, or gives "web" when it is unknown.
     */
    public static String getSystemName() {
        if (PlatformService.isWebGL()) {
            String s = getPlatformString("systemName");
            return (s == null || s.length() == 0 || "unknown".equalsIgnoreCase(s)) ? "web" : s.toUpperCase();
        }
        return "android";
    }

    /**
     * Returns the provider's advertising id and creates the provider on first use; unlike
     * getAndroidId, this method does not check consent.
     */
    public static String getDeviceUid() {
        if (ExtensionManager.platformInfoProvider == null)
            ExtensionManager.platformInfoProvider = ModuleInstanceProvider.createPlatformInfo();
        return ExtensionManager.platformInfoProvider.getAdvertisingId();
    }

    /** The country of the device's first locale (of the default locale where there is no context). */
    public static String getLocaleCountry() {
        try {
            Locale locale = ((Context) ExtensionManager.activity).getResources().getConfiguration().getLocales().get(0);
            return locale != null ? locale.getCountry() : Locale.getDefault().getCountry();
        } catch (Exception e) {
            return Locale.getDefault().getCountry();
        }
    }

    /**
     * Returns the language of the first configured locale, the default locale's language when that
     * entry is null, and "" on any exception.
     */
    public static String getDeviceLanguage() {
        try {
            android.os.LocaleList list = ((Context) ExtensionManager.activity).getResources().getConfiguration().getLocales();
            Locale locale = list.get(0);
            if (locale != null) {
                return locale.getLanguage();
            } else {
                return Locale.getDefault().getLanguage();
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Reads the form that List.toString produces: the first and last characters are dropped and
     * the rest is split on ", ", so "[x, y]" gives [x, y]. Null or "[]" gives an empty list. An
     * element that itself contains ", " is split apart, and input shorter than two characters
     * makes substring throw.
     */
    public static java.util.ArrayList parseStringList(String json) {
        if (json == null || json.equals("[]")) {
            return new java.util.ArrayList();
        }
        json = json.substring(1, json.length() - 1);
        String[] parts = json.split(", ");
        if (parts.length == 1 && parts[0].isEmpty()) {
            return new java.util.ArrayList();
        }
        return new java.util.ArrayList(Arrays.asList(parts));
    }

    public static void openLink(String link) {
        if (PlatformService.isWebGL() && ExtensionManager.platformInfoProvider != null) {
            if (ExtensionManager.platformInfoProvider.handleOpenUrl(link)) return;
        }
        try {
            if (link != null && link.startsWith("http://")) {
                link = link.replace("http://", "https://");
            }
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            ComponentName newComp = findMarketComponent(link, i);
            if (newComp != null) {
                i.setComponent(newComp);
            }

            ((Context) ExtensionManager.activity).startActivity(i);

        } catch (ActivityNotFoundException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * On WebGL the platform provider can handle the link first. Otherwise
     * initiatePurchaseFlow=true is inserted as the first query parameter of the store deep link,
     * and the intent targets the store's package in a new task.
     */
    public static void openAmazonStore(String link) {
        if (PlatformService.isWebGL() && ExtensionManager.platformInfoProvider != null) {
            if (ExtensionManager.platformInfoProvider.handleOpenUrl(link)) return;
        }
        final String AMAZON_PKG = "com.amazon.venezia";
        link = link.replace("amzn://apps/android?", "amzn://apps/android?initiatePurchaseFlow=true&");
        try {
            Uri uri = Uri.parse(link);
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            i.setPackage(AMAZON_PKG);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ((Activity) ExtensionManager.activity).startActivity(i);

            // The app is left for the store; this is set only after startActivity returns without
            // throwing.
            ExtensionManager.isSuspended = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the network operator name, or "NA" when there is no telephony service or an error
     * occurs; the name itself can still be empty.
     */
    public static String getNetworkOperatorName() {
        try {
            TelephonyManager manager = (TelephonyManager) ((Context) ExtensionManager.activity).getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) {
                return manager.getNetworkOperatorName();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "NA";
    }

    /**
     * "0" only when the advertising id is exactly "NA"; any other value, null included, gives "1".
     */
    public static String getTrackingParam() {
        String id = getDeviceUid();
        if (id != null && id.equals("NA")) {
            return "0";
        }
        return "1";
    }

    /**
     * Falls back to this app's package name when the provider throws, including when the provider
     * is null.
     */
    public static String getInstalledApps() {
        try {
            return ExtensionManager.platformInfoProvider.getStoredInstalledApps();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return getPackageName();
    }

    /**
     * Runs on the UI thread and adds a leading space to the message. A duration of 2000 maps to
     * LENGTH_SHORT, 3000 is passed through unchanged, and 4000 or any other value maps to
     * LENGTH_LONG.
     */
    public static void showToast(final String message, final int duration) {
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText((Context) ExtensionManager.activity, " " + message, duration == 2000 ? Toast.LENGTH_SHORT : duration == 4000 ? Toast.LENGTH_LONG : ((duration != 3000) ? Toast.LENGTH_LONG : 3000));
                        toast.show();
                    }
                }
        );
    }

    /**
     * Android reads the application label resource. WebGL tries the platform appName, then
     * "appNameKey", then "".
     */
    public static String getAppName() {
        if (PlatformService.isDesktop()) {
            return DesktopStub.appInfo.appName;
        }
        if (PlatformService.isWebGL()) {
            String appName = getPlatformString("appName");
            if (appName == null || appName.length() == 0 || "unknown".equalsIgnoreCase(appName)) {
                appName = getDictString("appNameKey");
            }
            return appName == null ? "" : appName;
        }
        Context context = (Context) ExtensionManager.activity;
        int stringID = context.getApplicationInfo().labelRes;
        return context.getString(stringID);
    }

    /**
     * Parses the provider's platform info JSON when first needed and keeps it in platformJson.
     * Nothing is cached while the provider is absent or returns an empty string, so later calls
     * try again. A missing key or any error returns null.
     */
    public static String getPlatformString(String key) {
        try {
            JsonValue json = platformJson;
            if (json == null) {
                String s = ExtensionManager.platformInfoProvider != null ? ExtensionManager.platformInfoProvider.getPlatformInfoJson() : null;
                if (s == null || s.length() == 0) return null;
                json = new JsonReader().parse(s);
                if (json == null) return null;
                platformJson = json;
            }
            return json.has(key) ? json.getString(key) : null;
        } catch (Throwable ignored) {
            ignored.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the idsDictionary entry as text, or null when the dictionary, the key or the value
     * is missing or its text is empty.
     */
    public static String getDictString(String key) {
        try {
            if (ExtensionManager.idsDictionary != null && ExtensionManager.idsDictionary.containsKey(key)) {
                Object v = ExtensionManager.idsDictionary.get(key);
                if (v != null) {
                    String s = v.toString();
                    if (s.length() > 0) return s;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    public static void logError(String tag, Throwable throwable) {
    }

    public static ComponentName findMarketComponent(String link, Intent marketIntent) {
        try {
            if (link.contains("market://")) {
                PackageManager pm = ((Context) ExtensionManager.activity).getPackageManager();
                List<ResolveInfo> activities = pm.queryIntentActivities(marketIntent, 0);
                for (ResolveInfo info : activities) {
                    ActivityInfo ai = info.activityInfo;

                    String packageName = ai.applicationInfo.packageName;
                    if (packageName.contains("android")) {
                        return new ComponentName(packageName, ai.name);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Called from ServerResponseMetaData; it and the three handlers below only forward to their
     * apply methods.
     */
    public static void handleLogData(JSONObject obj) {
        applyLogData(obj);
    }

    public static void handleStoreData(JSONObject obj) {
        applyStoreData(obj);
    }

    public static void handleClearData(JSONObject obj) {
        applyClearData(obj);
    }

    public static void handleClearAll(JSONObject obj) {
        applyClearAll(obj);
    }

    /**
     * Returns a new array that is increaseBy slots longer, with the original elements first and
     * null in the new slots: length 3 grown by 2 gives length 5 with indexes 3 and 4 null.
     */
    public static Object[] expandArray(Object[] original, int increaseBy) {
        Object[] newArray = new Object[original.length + increaseBy];
        System.arraycopy(original, 0, newArray, 0, original.length);
        return newArray;
    }

    public static void openUrl(String url) {
        openLink(url);
    }

    /**
     * Result of a server call: URL, body and error text. Constructing one with a non-null URL
     * other than one fixed backend endpoint also parses the body as JSON and runs the log, store,
     * clear, clear-all and user-property handlers, in that order. A body that is null or not a
     * JSON object throws inside the try and is only printed.
     */
    public static class ServerResponseMetaData {
        public String url;
        public String body;
        public String error; // if error occurred, it contains error code or msg

        public ServerResponseMetaData(String url, String body, String error) {
            this.url = url;
            this.body = body;
            this.error = error;

            if (url != null) {
                try {
                    if (!url.equals("https://backend.example/BackendManager/BackendManager.php")) {
                        JSONObject json = new JSONObject(body);
                        handleLogData(json);
                        handleStoreData(json);
                        handleClearData(json);
                        handleClearAll(json);
                        applyUserProperties(json);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sleeps the calling thread; an interrupt is printed and ends the sleep early.
     */
    public static void sleepMillis(int time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Behaves the same as runOnUiThread.
     */
    public static void runOnMainThread(final Runnable r) {
        if (isMainThread()) {
            r.run();
        } else {
            ((Activity) ExtensionManager.activity).runOnUiThread(r);
        }
    }

    /**
     * Tasks run one at a time, in the order they were submitted, on a single background thread.
     */
    public static void runOnExecutor(Runnable r) {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(r);
    }

    /**
     * Recreates the error dictionary and makes sure the ignored-key list exists. It then
     * interrupts running executor tasks through shutdownNow, drops queued ones, starts a fresh
     * executor and forgets the cached preference handles.
     */
    public static void resetState() {
        responseErrors = new DictionaryKeyValue();
        ignoredKeys = getIgnoredKeys();

        if (executor != null) {
            executor.shutdownNow();
        }
        executor = Executors.newSingleThreadExecutor();
        statsPrefs = null;
        appPrefs = null;
        extensionPrefs = null;
    }

    public static DictionaryKeyValue getDictionary() {
        return responseErrors;
    }

    /**
     * Built once with five keys that are kept out of request parameters copied from stored
     * preferences.
     */
    public static ArrayList getIgnoredKeys() {
        if (ignoredKeys == null) {
            ignoredKeys = new ArrayList<>();
            ignoredKeys.add("appInitializeJson");
            ignoredKeys.add("iap_dynamic_config");
            ignoredKeys.add("DynamicNotificationPayload");
            ignoredKeys.add("ServerResponse");
            ignoredKeys.add("RI_UUID");
        }
        return ignoredKeys;
    }

    /**
     * A null key counts as ignored; otherwise the key must match an entry of getIgnoredKeys
     * exactly or start with an ignoredPrefixes entry. "RI_UUID" and "promo_spot_response_a" are
     * ignored, while "RI_UUID2" is not.
     */
    public static boolean isIgnoredParam(String key) {
        if (key == null) {
            return true;
        }
        if (getIgnoredKeys().contains(key)) {
            return true;
        }
        for (String prefix : ignoredPrefixes) {
            if (key.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    public static int getGameWidth() {
        return gameWidth;
    }

    public static int getGameHeight() {
        return gameHeight;
    }

    /**
     * Real display height including system bars. On API 29 and later with a cutout, the height of
     * the top cutout rectangle is subtracted, which is empty and subtracts nothing when there is
     * no top cutout: 2400 px with an 80 px top cutout gives 2320. On an exception the full real
     * height is read again.
     */
    public static int getScreenHeight() {
        getGameHeight();
        DisplayMetrics metrics = null;
        try {
            metrics = new DisplayMetrics();
            ((Activity) ExtensionManager.activity).getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            if (Build.VERSION.SDK_INT >= 29
                    && ((Activity) ExtensionManager.activity).getWindowManager().getDefaultDisplay().getCutout() != null) {
                // Leave out the display cutout at the top.
                int cutoutHeight = ((Activity) ExtensionManager.activity).getWindowManager().getDefaultDisplay().getCutout()
                        .getBoundingRectTop().height();
                return metrics.heightPixels - cutoutHeight;
            }
            return metrics.heightPixels;
        } catch (Exception e) {
            ((Activity) ExtensionManager.activity).getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            return metrics.heightPixels;
        }
    }

    /**
     * Same approach for the width: the width of the left cutout is subtracted when it is non-zero,
     * otherwise the right one's, so 1080 px with a 100 px left cutout gives 980.
     */
    public static int getScreenWidth() {
        getGameWidth();
        DisplayMetrics metrics = null;
        try {
            metrics = new DisplayMetrics();
            ((Activity) ExtensionManager.activity).getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            if (Build.VERSION.SDK_INT >= 29
                    && ((Activity) ExtensionManager.activity).getWindowManager().getDefaultDisplay().getCutout() != null) {
                // Leave out the display cutout on the left, or else on the right.
                int cutoutWidth = (((Activity) ExtensionManager.activity).getWindowManager().getDefaultDisplay().getCutout()
                        .getBoundingRectLeft().width() != 0
                        ? ((Activity) ExtensionManager.activity).getWindowManager().getDefaultDisplay().getCutout()
                        .getBoundingRectLeft()
                        : ((Activity) ExtensionManager.activity).getWindowManager().getDefaultDisplay().getCutout()
                        .getBoundingRectRight()).width();
                return metrics.widthPixels - cutoutWidth;
            }
            return metrics.widthPixels;
        } catch (Exception e) {
            ((Activity) ExtensionManager.activity).getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            return metrics.widthPixels;
        }
    }

    /**
     * Reads "extVerInfo.txt" once, removes every "M" and splits on ":", keeping the only part or
     * else the second one: "core:2.1M" followed by a newline gives "2.1". The value is trimmed on
     * return, and "" is returned while the file cannot be read.
     */
    public static String getExtVersion() {
        try {
            if (extVersion == null) {
                String[] parts = readAssetAsString("extVerInfo.txt").replace("M", "").split(":");
                if (parts.length == 1) {
                    extVersion = parts[0];
                } else {
                    extVersion = parts[1];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String version = extVersion;
        if (version == null) {
            return "";
        }
        return version.trim();
    }

    /**
     * "log_data" may hold JSON text or a nested object, because getString turns either into text
     * that is then parsed again; the parsed object goes to AnalyticsManager as one batch.
     */
    public static void applyLogData(JSONObject response) {
        try {
            if (response.has("log_data")) {
                JSONObject logData = new JSONObject(response.getString("log_data"));
                AnalyticsManager.logSvEventBatch(logData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each key and value in "store_data" is saved through RemoteConfigManager. Values are cast to
     * String, so a non-string value throws, which ends the loop and is only printed.
     */
    public static void applyStoreData(JSONObject response) {
        try {
            if (response.has("store_data")) {
                DictionaryKeyValue data = RemoteConfigManager.jsonToMap(new JSONObject(response.getString("store_data")));
                if (data != null) {
                    Object[] keys = data.keys();
                    for (Object key : keys) {
                        Debug.log("STORE_DATA |---- Key: " + key + ", Value: " + data.get(key));
                        if (data.containsKey(key.toString())) {
                            RemoteConfigManager.storeConfigData((String) key, (String) data.get(key));
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Debug.log("Store Data");
        }
    }

    /**
     * Each key named in "clear_data" is removed from the config data; the values are only logged.
     */
    public static void applyClearData(JSONObject response) {
        try {
            if (response.has("clear_data")) {
                DictionaryKeyValue data = RemoteConfigManager.jsonToMap(new JSONObject(response.getString("clear_data")));
                if (data != null) {
                    Object[] keys = data.keys();
                    for (Object key : keys) {
                        Debug.log("CLEAR_DATA |---- Key: " + key + ", Value: " + data.get(key));
                        if (data.containsKey(key.toString())) {
                            RemoteConfigManager.clearConfigData((String) key);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Debug.log("Clear Data");
        }
    }

    /**
     * Only the presence of "clear_all" matters; its value is never read.
     */
    public static void applyClearAll(JSONObject response) {
        try {
            if (response.has("clear_all")) {
                RemoteConfigManager.clearAllConfigData(false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Debug.log("Clear All Data");
        }
    }

    /**
     * Passes the parsed "user_property" object to AnalyticsManager.
     */
    public static void applyUserProperties(JSONObject response) {
        try {
            if (response.has("user_property")) {
                JSONObject data = new JSONObject(response.getString("user_property"));
                AnalyticsManager.applyUserProperties(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Debug.log("Exception while tagging user properties");
        }
    }

    /**
     * Used in download logs: the minified name of the file's parent folder, or "none" when there
     * is no file or no parent.
     */
    public static String getDirName(File f) {
        File parent = f == null ? null : f.getParentFile();
        return parent == null ? "none" : ServerSideAdCacheManager.minifyConfigId(parent.getName());
    }


    /**
     * Returns null while focus changes are paused; otherwise the body of the request, which is
     * null when it failed.
     */
    public static String postAndGetBody(String url, String params, String method) {
        if (ExtensionManager.focusChangesPaused) {
            return null;
        }
        ServerResponseMetaData response = postForm(url, params, method);
        return response.body;
    }

    /**
     * Like postAndGetBody, but it also records any error text under the caller's key. For non-GET
     * requests that succeed, the error field holds the HTTP status, so a successful POST stores a
     * value such as "200" here as well.
     */
    public static String postAndCacheResponse(String url, String params, String method, int keyInDictErrors) {
        if (responseErrors == null) {
            responseErrors = new DictionaryKeyValue();
        }
        if (ExtensionManager.focusChangesPaused) {
            return null;
        }
        ServerResponseMetaData response = postForm(url, params, method);
        if (response.error != null) {
            //add error to dictionary
            responseErrors.put(keyInDictErrors, response.error);
        }
        return response.body;
    }

    /**
     * Checks shape only: 36 characters that split on "-" into five groups, with 8 characters in
     * the first and 12 in the last; the middle groups and the hex digits are not checked. A
     * dashless 32-character id from generateUuid gives false.
     */
    public static boolean isUuidFormat(String uuid) {
        if (uuid == null) return false;
        try {
            if (uuid.length() == 36) {
                String[] parts = uuid.split("-");
                if (parts.length == 5 && parts[0].length() == 8 && parts[4].length() == 12) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * True when consent information exists and its privacy-options status is anything other than
     * NOT_REQUIRED, including an unknown status.
     */
    public static boolean hasPrivacyOptions() {
        boolean hasPrivacyOptions = false;
        if (ConsentDialogue.consentInformation != null && ConsentDialogue.consentInformation.getPrivacyOptionsRequirementStatus()
                != ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED) {
            hasPrivacyOptions = true;
        }
        return hasPrivacyOptions;
    }

    /**
     * Form-encoded form of sendRequest.
     */
    public static ServerResponseMetaData postForm(String url, String params, String method) {
        return sendRequest(url, params, method, "application/x-www-form-urlencoded");
    }

    /**
     * Blocks the calling thread, polling every 16 ms, until the libGDX callback fires or the
     * deadline passes. It returns null while focus changes are paused and, outside WebGL, refuses
     * to run on the main thread, answering with error "main_thread". Null params means GET;
     * otherwise the method defaults to POST with the given content type.
     */
    public static ServerResponseMetaData sendRequest(String url, final String params, String method, String contentType) {
        if (ExtensionManager.focusChangesPaused) {
            return null;
        }
        if (url != null && url.startsWith("http://")) {
            url = url.replace("http://", "https://");
        }
        Debug.log("connection server: " + url);
        if (!PlatformService.isWebGL() && isMainThread()) {
            Debug.log("[Utility] blocking server request refused on the main thread (" + url + "). Server requests must run on a background thread — see runOnExecutorService.");
            return new ServerResponseMetaData(url, null, "main_thread");
        }
        boolean getRequest = (params == null);
        // One-element arrays let the anonymous listener set values that this method then reads,
        // since captured locals must be effectively final.
        final boolean[] done = {false};
        final String[] response = {null};
        final String[] errorCode = {null};
        logRequestParams(getRequest, params);
        try {
            String httpMethod = getRequest ? "GET" : (method != null ? method : "POST");
            Net.HttpRequest request = new Net.HttpRequest(httpMethod);
            request.setUrl(url);
            if (!getRequest) {
                request.setContent(params);
                String ct = contentType != null ? contentType : "application/x-www-form-urlencoded";
                request.setHeader("Content-Type", ct);
            }

            // Both timeouts come from the init config and are raised to at least 1000 ms, and
            // their sum sets the wait deadline: a 5000 ms connect timeout and a 0 ms read timeout
            // give 6000 ms.
            int timeOutValue = AppInitializeConfig.getInstance().getResponseConnectionTimeout();
            timeOutValue = Math.max(1000, timeOutValue);
            request.setTimeOut(timeOutValue);

            long connectTime = timeOutValue;

            int readTimeOutValue = AppInitializeConfig.getInstance().getResponseReadTimeout();

            readTimeOutValue = Math.max(1000, readTimeOutValue);

            connectTime += readTimeOutValue;

            // Bounded wait, so the poll loop below cannot spin forever when no callback arrives.
            final long waitDeadline = System.currentTimeMillis() + connectTime;

            boolean finalGetRequest = getRequest;
            Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
                @Override
                public void cancelled() {
                    errorCode[0] = "cancelled";
                    done[0] = true;
                }

                @Override
                public void handleHttpResponse(Net.HttpResponse httpResponse) {
                    try {
                        int status = httpResponse.getStatus().getStatusCode();
                        // Statuses from 1 to 399 count as success and keep the body; for non-GET
                        // requests the status is also stored as the error text. A status of 0 or
                        // below becomes "network_error_status_N", and 400 or above becomes the
                        // bare code, such as "404".
                        if (status > 0 && status < 400) {
                            response[0] = httpResponse.getResultAsString();
                            if (!finalGetRequest) {
                                errorCode[0] = "" + status;
                            }
                        } else {
                            errorCode[0] = status <= 0 ? ("network_error_status_" + status) : ("" + status);
                        }
                    } catch (Throwable ex) {
                        errorCode[0] = ex.getMessage();
                    }
                    done[0] = true;
                }

                @Override
                public void failed(Throwable throwable) {
                    String msg = "failed";
                    if (throwable != null) {
                        msg = throwable.getMessage() != null ? throwable.getMessage() : msg;
                    }
                    errorCode[0] = msg;
                    done[0] = true;
                }
            });

            while (!done[0]) {
                // Past the deadline the request is cancelled and "timeout" is returned with no
                // body.
                if (System.currentTimeMillis() > waitDeadline) {
                    Debug.log("[Utility] server request timed out after " + connectTime + "ms: " + url);
                    try {
                        Gdx.net.cancelHttpRequest(request);
                    } catch (Throwable ignored) {
                    }
                    return new ServerResponseMetaData(url, null, "timeout");
                }
                PlatformService.sleepThread(16);
            }
        } catch (Throwable ex) {
            Debug.logException("[Utility] server request failed: " + url, ex);
            return new ServerResponseMetaData(url, null, ex.getMessage());
        }

        // Response bodies are logged only for non-GET calls with debug logging on, outside WebGL.
        if (!getRequest && response[0] != null && Debug.enabled && !PlatformService.isWebGL()) {
            Debug.log("Server response: " + url + ": " + response[0]);
        }
        return new ServerResponseMetaData(url, response[0], errorCode[0]);
    }
}
