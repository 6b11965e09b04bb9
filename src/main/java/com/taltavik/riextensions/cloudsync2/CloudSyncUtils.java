/*
 * Gathers the cloud sync's static settings, its tagged debug log, and the file work on the app's
 * shared preferences folder. createPrefsZip builds the upload zip from the include and exclude
 * lists stored in the non-cloud prefs, removing listed keys from the XML text with regular
 * expressions. getXmlValueFromZip reads single values back out of a zip. backupSharedPrefs copies
 * the folder before a restore, and deleteStorage clears it, sparing the non-cloud prefs each time.
 * The download filter fields are read by CloudSyncDownloader.
 */
package com.taltavik.riextensions.cloudsync2;

import android.content.Context;

import com.badlogic.gdx.utils.StreamUtils;
import com.google.android.gms.common.api.Scope;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Helpers of the cloud sync: its settings, its log, and the zip of the app's shared preferences
 * that is uploaded and restored.
 */
public class CloudSyncUtils {
    /** The cloud sync server, set by the remote "cloudSyncURL" setting. */
    public static String cloudSyncUrl = "";
    /**
     * In restoreDownloadedData an empty include list means every file. Names match with or without
     * ".xml".
     */
    public static ArrayList<String> filesToIncludeAfterDownloading = new ArrayList<>();
    public static ArrayList<String> filesToExcludeAfterDownloading = new ArrayList<>();
    /**
     * Only the keys are consulted, through containsKey; the values are ignored.
     */
    public static DictionaryKeyValue keysToExcludeAfterDownloading = new DictionaryKeyValue<>();

    public static final String PEOPLE_SCOPE = "https://www.googleapis.com/auth/userinfo.profile";

    public static void log(String message) {
        Debug.log("<<CloudSync>> " + message);
    }

    /**
     * Adds the simple class name of the source after the tag.
     */
    public static void log(String message, Class source) {
        Debug.log("<<CloudSync>> " + source.getSimpleName() + ": " + message);
    }

    /**
     * Holds the same single scope as getScopeStrings, as Play services Scope objects; the two must
     * be kept in step.
     */
    public static List<Scope> getRequestedScopes() {
        List<Scope> scopes = new ArrayList<>();
        scopes.add(new Scope(PEOPLE_SCOPE));
        return scopes;
    }

    public static Collection<String> getScopeStrings() {
        List<String> scopes = new ArrayList<>();
        scopes.add(PEOPLE_SCOPE);
        return scopes;
    }

    /**
     * Copies each key of the JSON object into the dictionary.
     */
    public static void fillDictionaryFromJson(JSONObject json, DictionaryKeyValue dictionary) {
        if (json == null || dictionary == null) {
            return;
        }
        Iterator keys = json.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            // opt gives the raw value, so nested objects stay JSONObject; keys already in the
            // dictionary are overwritten.
            dictionary.put(key, json.opt(key));
        }
    }

    public static File getSharedPrefsDir(Context context) {
        // The directory where Android keeps each SharedPreferences file as XML.
        return new File(context.getApplicationInfo().dataDir, "shared_prefs");
    }

    /**
     * Zips the shared preferences files that the cloud sync config names into the cache folder:
     * those of "filesToIncludeBeforeUploading" less those of "filesToExcludeBeforeUploading" (both
     * stored in the non-cloud prefs by AppInitializeConfig, names with or without ".xml"), and
     * never the non-cloud prefs themselves. The entries named by "keysToExcludeWhileUploading"
     * are left out of the uploaded files.
     */
    public static File createPrefsZip(Context context, String logPrefix) {
        // The same cache path on every call, so each zip replaces the previous one.
        File zip = new File(context.getCacheDir(), "cloud_sync_prefs.zip");
        File[] files = getSharedPrefsDir(context).listFiles();
        // An empty include list lets no file pass the check below, giving an empty zip.
        List<String> included = splitList(context, "filesToIncludeInZipForCloudSync");
        List<String> excluded = splitList(context, "filesToExcludeInZipForCloudSync");
        DictionaryKeyValue excludedKeys = new DictionaryKeyValue();
        try {
            // A JSON object whose keys name the entries to drop. When it is unreadable, the
            // failure is logged and the zip is built without removing keys.
            String keys = context.getSharedPreferences("com.taltavik.non_cloud_prefs", Context.MODE_PRIVATE).getString("keysToExcludeWhileUploading", null);
            if (keys != null) fillDictionaryFromJson(new JSONObject(keys), excludedKeys);
        } catch (Exception e) {
            log(logPrefix + "keysToExcludeWhileUploading unreadable " + e, CloudSyncUtils.class);
        }
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (int i = 0; files != null && i < files.length; i++) {
                String name = files[i].getName();
                String baseName = name.replace(".xml", "");
                // Subfolders and the non-cloud prefs are never zipped.
                if (!files[i].isFile() || baseName.equals("com.taltavik.non_cloud_prefs")) {
                    continue;
                }
                if (!(included.contains(name) || included.contains(baseName)) || excluded.contains(name) || excluded.contains(baseName)) {
                    continue;
                }
                byte[] content = readFile(files[i]);
                // Only XML files are edited. Example: with key "k" excluded, <int name="k"
                // value="1" /> is cut from the uploaded copy, and the file on disk is unchanged.
                if (!excludedKeys.isEmpty() && name.endsWith(".xml")) {
                    content = removeKeys(new String(content, "UTF-8"), excludedKeys).getBytes("UTF-8");
                }
                out.putNextEntry(new ZipEntry(name));
                out.write(content);
                out.closeEntry();
            }
        } catch (Exception e) {
            log(logPrefix + "createPrefsZip failed " + e, CloudSyncUtils.class);
            // Callers get null instead of a zip when any read or write fails.
            return null;
        }
        return zip;
    }

    public static List<String> splitList(Context context, String key) {
        // Example: "a, b,,c" gives [a, b, c]. A missing key gives "", which yields an empty list.
        String value = context.getSharedPreferences("com.taltavik.non_cloud_prefs", Context.MODE_PRIVATE).getString(key, "");
        List<String> list = new ArrayList<>();
        String[] parts = value.split(",");
        for (int i = 0; i < parts.length; i++) {
            if (!parts[i].trim().isEmpty()) list.add(parts[i].trim());
        }
        return list;
    }

    public static byte[] readFile(File file) throws java.io.IOException {
        try (InputStream in = new FileInputStream(file)) {
            return StreamUtils.copyStreamToByteArray(in);
        }
    }

    /** Drops the entries (name="key") of a shared preferences XML whose key is in keys. */
    public static String removeKeys(String xml, DictionaryKeyValue keys) {
        Object[] names = keys.keys();
        for (int i = 0; i < names.length; i++) {
            // Quoting makes the key match literally, even when it holds regex characters. The
            // closing quote stops "k" from matching "kk".
            String quoted = Pattern.quote(String.valueOf(names[i]));
            // <int name="k" value="1" /> or <string name="k">text</string> or <set name="k">...</set>
            xml = xml.replaceAll("\\s*<(\\w+) name=\"" + quoted + "\"[^>]*?/>", "");
            // Second pass: entries with content. The back-reference makes the closing tag match
            // the opening element, and (?s) lets a set span several lines.
            xml = xml.replaceAll("(?s)\\s*<(\\w+) name=\"" + quoted + "\"[^>]*?>.*?</\\1>", "");
        }
        return xml;
    }

    /**
     * The value of a string entry of one preferences file inside the zip, or null.
     */
    public static String getXmlValueFromZip(String zipPath, String xmlName, String key) {
        try (ZipFile zip = new ZipFile(zipPath)) {
            ZipEntry entry = zip.getEntry(xmlName);
            if (entry == null) {
                return null;
            }
            String xml;
            try (InputStream in = zip.getInputStream(entry)) {
                xml = StreamUtils.copyStreamToString(in, 4096, "UTF-8");
            }
            // Group 1 takes value="…" of a self-closing entry, and group 2 the text of a string
            // entry. Example: <int name="n" value="3" /> gives "3", and <string
            // name="n">abc</string> gives "abc". Only the first match counts.
            Matcher m = Pattern.compile("name=\"" + Pattern.quote(key) + "\"[^>]*?(?:value=\"([^\"]*)\"\\s*/>|>([^<]*)<)")
                    .matcher(xml);
            if (m.find()) {
                return m.group(1) != null ? m.group(1) : m.group(2);
            }
        } catch (Exception e) {
            log("getXmlValueFromZip failed " + e, CloudSyncUtils.class);
        }
        return null;
    }

    /**
     * Reads the installation id (RI_UUID of the extension prefs) out of a downloaded prefs zip.
     */
    public static boolean getInstallationIdFromZip(File zip, String[] installationId) {
        // Writes slot 0 even when it is null, so the caller's array needs at least one slot.
        installationId[0] = getXmlValueFromZip(zip.getPath(), "com.taltavik.extension.xml", "RI_UUID");
        return installationId[0] != null;
    }

    /**
     * Copies the shared preferences into shared_prefs_backup before a restore overwrites them.
     */
    public static String backupSharedPrefs(Context context) {
        File source = getSharedPrefsDir(context);
        File backup = new File(context.getApplicationInfo().dataDir, "shared_prefs_backup");
        // Files are copied flat into the backup folder, overwriting same-named copies from an
        // earlier backup.
        backup.mkdirs();
        File[] files = source.listFiles();
        try {
            byte[] buffer = new byte[4096];
            for (int i = 0; files != null && i < files.length; i++) {
                try (InputStream in = new FileInputStream(files[i]);
                     FileOutputStream out = new FileOutputStream(new File(backup, files[i].getName()))) {
                    StreamUtils.copyStream(in, out, buffer);
                }
            }
            return "success";
        } catch (Exception e) {
            // The exception text goes back in the result instead of being thrown.
            return "failed_" + e;
        }
    }

    /**
     * Deletes the cloud-synced preferences files (all but the non-cloud prefs) before the restart
     * that loads the restored data.
     */
    public static void deleteStorage() {
        Context context = com.taltavik.riextensions.ExtensionManager.getContext();
        File[] files = getSharedPrefsDir(context).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            // A prefix match, so every file whose name starts with the non-cloud prefs name
            // survives.
            if (!files[i].getName().startsWith("com.taltavik.non_cloud_prefs")) {
                files[i].delete();
            }
        }
    }
}
