/*
 * Downloads the user's cloud prefs zip from the URL in the server reply, unpacks it and writes it
 * over the local shared preferences. fetchCloudSyncZip must run first: restoreDownloadedData only
 * works on the zip file it leaves behind. Files and keys are filtered by the lists in
 * CloudSyncUtils before writing. Each step is recorded in CloudSyncDataRestoreReport with a fresh
 * integrity id, so a restore that breaks off can be found and rolled back at the next launch.
 * Success sets CloudSyncManager.appRestarting, and halting the on-pause upload starts as soon as a
 * download URL is found.
 */
package com.taltavik.riextensions.cloudsync2;

import android.content.Context;
import android.content.SharedPreferences;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.StreamUtils;
import com.taltavik.ext_gamemanager.TimeOutChecker;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Fetches the prefs zip that the server holds for this user ("url" of its reply) and writes it
 * over the local prefs, through SharedPrefsWriter, with the restore progress kept in
 * CloudSyncDataRestoreReport.
 */
public class CloudSyncDownloader {
    public static final String ZIP_NAME = "downloaded_cloud_sync.zip";

    public static File getZipFile() {
        // A file in libGDX local storage, kept between the download and the restore.
        return Gdx.files.local(ZIP_NAME).file();
    }

    /** The folder that the zip is unpacked into; getInstallationId deletes it afterwards. */
    public static File getTempFolder() {
        Context context = ExtensionManager.getContext();
        // The parent of the getDir folder is the app's data directory, so the temp folder sits
        // beside shared_prefs.
        return new File(context.getDir("", Context.MODE_PRIVATE).getParentFile(), "shared_prefs_temp");
    }

    /**
     * Downloads the zip named by the reply. The checker is asked between reads; a timeout stops
     * the download and gives false. The older local data must not reach the server any more, so
     * the on-pause upload is halted from here on (the caller lifts it on failure).
     */
    public static boolean fetchCloudSyncZip(JsonValue json, TimeOutChecker checker) {
        // A null reply is handled like a reply without "url".
        String url = json == null ? null : json.getString("url", null);
        if (url == null || url.isEmpty()) {
            CloudSyncUtils.log("no url for the cloud data", CloudSyncDownloader.class);
            return false;
        }
        // Set before any download work and left set on every return of this method.
        CloudSyncManager.haltOnPauseUpload = true;

        File target = getZipFile();
        // The data goes to a ".part" file and is renamed only when complete, so getZipFile never
        // names a half-written download.
        File part = new File(target.getPath() + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CloudSyncUploader.connectTimeoutMs);
            connection.setReadTimeout(CloudSyncUploader.readTimeoutMs);
            connection.connect();
            // Codes of 400 and above fail without reading the body.
            if (connection.getResponseCode() >= 400) {
                CloudSyncUtils.log("download failed, code " + connection.getResponseCode(), CloudSyncDownloader.class);
                return false;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[16 * 1024];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    // The checker is asked after each read and before the write; a timeout returns
                    // false, and finally deletes the partial file.
                    if (checker != null && checker.isTimeout()) {
                        return false;
                    }
                    out.write(buffer, 0, n);
                }
            }
            // The old zip is removed first so the rename does not meet an existing file.
            if (target.exists()) target.delete();
            if (!part.renameTo(target)) return false;
            CloudSyncUtils.log("cloud data downloaded: " + target.length() + " bytes", CloudSyncDownloader.class);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (connection != null) connection.disconnect();
            // finally runs on every path; after a successful rename the ".part" file no longer
            // exists, so only failed downloads are deleted here.
            if (part.exists()) part.delete();
        }
    }

    /**
     * Writes the downloaded prefs over the local ones and returns true when they were written
     * (the app is then restarted to load them). The non-cloud prefs are never overwritten; the
     * files and keys that the cloud sync config excludes keep their local content.
     */
    public static boolean restoreDownloadedData(SendPrefsToCloudInfo info, JsonValue json) {
        Context context = ExtensionManager.getContext();
        File zip = getZipFile();
        if (!zip.exists()) return false;

        File temp = getTempFolder();
        // Clears what an earlier unpacking left, so only this zip's files are read.
        Utility.deleteRecursive(temp);
        if (!unzip(zip, temp)) {
            // A "failed" progress makes the next launch's check roll back to the backup.
            CloudSyncDataRestoreReport.record("progress", "failed");
            return false;
        }

        Map<String, List<SharedPrefsWriter.KeyEntry>> data = SharedPrefsWriter.readXmlFolder(temp.getPath());
        // Non-cloud prefs in the zip are never written over the local report and settings.
        data.remove(CloudSyncDataRestoreReport.PREFS + ".xml");
        Iterator<String> files = data.keySet().iterator();
        while (files.hasNext()) {
            String name = files.next();
            String baseName = name.replace(".xml", "");
            // An empty include list keeps every file. Example: include ["game"] keeps "game.xml"
            // through its base name. Exclusion wins over inclusion.
            boolean included = CloudSyncUtils.filesToIncludeAfterDownloading.isEmpty()
                    || CloudSyncUtils.filesToIncludeAfterDownloading.contains(name)
                    || CloudSyncUtils.filesToIncludeAfterDownloading.contains(baseName);
            boolean excluded = CloudSyncUtils.filesToExcludeAfterDownloading.contains(name)
                    || CloudSyncUtils.filesToExcludeAfterDownloading.contains(baseName);
            if (!included || excluded) {
                files.remove();
            } else {
                // Only kept files get their local values for excluded keys merged in.
                keepLocalValues(context, baseName, data.get(name));
            }
        }
        if (data.isEmpty()) {
            CloudSyncUtils.log("no prefs to restore" + (info == null ? "" : " " + info.getDescription()), CloudSyncDownloader.class);
            // Nothing was written, so the report is cleared and appRestarting stays unset.
            CloudSyncDataRestoreReport.clear();
            return false;
        }

        // From here on the local prefs are overwritten: the game may write no more of its own
        // until the restart.
        CloudSyncManager.appRestarting = true;
        // A new id per restore. It is recorded before "writing", so a crash during the write
        // leaves "writing", and the next launch rolls back.
        String integrityCheckID = UUID.randomUUID().toString();
        CloudSyncDataRestoreReport.record("integrityCheckID", integrityCheckID);
        CloudSyncDataRestoreReport.record("progress", "writing");

        HashMap status = SharedPrefsWriter.saveToSharedPrefs(context, data, integrityCheckID);
        if (!"success".equals(status.get("status"))) {
            CloudSyncDataRestoreReport.record("progress", "failed");
            return false;
        }
        // Non-XML files of the zip are copied only after the XML prefs were written successfully.
        SharedPrefsWriter.copyFolderExceptXml(temp.getPath(), CloudSyncUtils.getSharedPrefsDir(context).getPath());

        StringBuilder names = new StringBuilder();
        List checked = (List) status.get("fileNamesToCheckIntegrity");
        // Example: ["a","b"] becomes "a,b". A missing list gives "", which isRestoredDataWhole
        // counts as whole.
        for (int i = 0; checked != null && i < checked.size(); i++) {
            if (i > 0) names.append(',');
            names.append(checked.get(i));
        }
        CloudSyncDataRestoreReport.record("files", names.toString());
        // "done" is recorded last, only after the file list is stored.
        CloudSyncDataRestoreReport.record("progress", "done");
        return true;
    }

    /**
     * keysToExcludeAfterDownloading: those keys keep the value this device holds, since the
     * restore clears each file before it writes the cloud entries.
     */
    public static void keepLocalValues(Context context, String prefsName, List<SharedPrefsWriter.KeyEntry> entries) {
        // With no excluded keys, the cloud entries are kept as they are and the local file is not
        // read.
        if (CloudSyncUtils.keysToExcludeAfterDownloading.isEmpty()) return;
        // The loop runs backwards so remove(i) shifts only entries already visited.
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (CloudSyncUtils.keysToExcludeAfterDownloading.containsKey(entries.get(i).getKey())) {
                entries.remove(i);
            }
        }
        SharedPreferences local = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : local.getAll().entrySet()) {
            if (!CloudSyncUtils.keysToExcludeAfterDownloading.containsKey(entry.getKey())) continue;
            Object value = entry.getValue();
            // The type is taken from the local value's runtime class. Example: a Long 5 gives
            // "long". Any class not listed is written as "string".
            String type = value instanceof Boolean ? "boolean" : value instanceof Integer ? "int"
                    : value instanceof Long ? "long"
                    : value instanceof Float ? "float" : value instanceof Set ? "stringSet" : "string";
            entries.add(new SharedPrefsWriter.KeyEntry(entry.getKey(), type, value));
        }
    }

    public static boolean unzip(File zip, File folder) {
        folder.mkdirs();
        try (ZipInputStream in = new ZipInputStream(new java.io.FileInputStream(zip))) {
            byte[] buffer = new byte[16 * 1024];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                // Directory entries are skipped; files of subfolders are flattened into the
                // folder.
                if (entry.isDirectory()) continue;
                // only the file name: an entry can't write outside the folder
                File out = new File(folder, new File(entry.getName()).getName());
                try (OutputStream os = new FileOutputStream(out)) {
                    // Copies the current entry only, since the zip stream ends each entry's data
                    // at its boundary.
                    StreamUtils.copyStream(in, os, buffer);
                }
            }
            return true;
        } catch (Exception e) {
            CloudSyncUtils.log("unzip failed " + e, CloudSyncDownloader.class);
            return false;
        }
    }
}
