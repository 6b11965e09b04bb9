/*
 * Exercises cloud sync of SharedPreferences files through real preference files on the Robolectric
 * activity. setUp rebuilds the extension and clears the static download rules and the restart
 * flag, so each test sets only the rules it needs. downloadedZip writes the archive where
 * CloudSyncDownloader looks for it, and restore() replays the backup-then-restore sequence.
 * verifyIntegrityOfDataAfterDataRestore then plays the next launch, which either keeps the restore
 * or rolls back to the backup.
 */
package com.taltavik.riextensions.cloudsync2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.ExtensionTestHost;
import com.taltavik.riextensions.utilities.Storage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Cloud sync of the game's preferences: the uploaded zip holds the files the config includes and
 * doesn't exclude, without the excluded keys; a downloaded zip is written over the local prefs
 * (keys kept local stay), and the restore report either accepts the restored data at the next
 * launch or, when it is not whole, rolls the prefs back to the backup taken before the restore.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncPrefsTest {
    /**
     * The game's preference file name, built from the app name TestGame that ExtensionTestHost
     * passes in.
     */
    private static final String GAME = "com.taltavik.TestGame";
    private Context context;

    @Before
    public void setUp() {
        context = ExtensionTestHost.start();
        // These statics outlive a test, and leftover download rules would change which keys and
        // files a later restore keeps. appRestarting is also cleared in tearDown and after each
        // restore.
        CloudSyncManager.appRestarting = false;
        CloudSyncUtils.keysToExcludeAfterDownloading.clear();
        CloudSyncUtils.filesToIncludeAfterDownloading.clear();
        CloudSyncUtils.filesToExcludeAfterDownloading.clear();
    }

    @After
    public void tearDown() {
        CloudSyncManager.appRestarting = false;
    }

    private SharedPreferences prefs(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void uploadedZipFollowsTheIncludeAndExcludeRules() throws Exception {
        // commit writes synchronously, so the XML files are on disk before the zip is built from
        // them.
        prefs(GAME).edit().putInt("coins", 5).putString("secret", "token").commit();
        prefs("com.taltavik.extension").edit().putString("RI_UUID", "uuid-1").commit();
        prefs("ads_cache").edit().putString("ad", "x").commit();
        prefs("not_listed").edit().putString("k", "v").commit();
        // The rules live in the report's prefs. The include list mixes names with and without
        // .xml, ads_cache.xml is then excluded, and the keys to drop are the names in a JSON
        // object.
        prefs(CloudSyncDataRestoreReport.PREFS).edit()
                .putString("filesToIncludeInZipForCloudSync", GAME + ", com.taltavik.extension.xml, ads_cache, " + CloudSyncDataRestoreReport.PREFS)
                .putString("filesToExcludeInZipForCloudSync", "ads_cache.xml")
                .putString("keysToExcludeWhileUploading", "{\"secret\":true}").commit();

        File zip = CloudSyncUtils.createPrefsZip(context, "");

        List<String> names = new ArrayList<>();
        try (ZipFile file = new ZipFile(zip)) {
            file.stream().forEach(entry -> names.add(entry.getName()));
            String game = new String(file.getInputStream(file.getEntry(GAME + ".xml")).readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(game.contains("\"coins\""));
            assertFalse("excluded keys stay on the device", game.contains("secret"));
        }
        Collections.sort(names);
        // Traced: the game file and the extension file pass. ads_cache is included but then
        // excluded, not_listed is never included, and the report's own prefs are listed yet absent
        // from the zip.
        assertEquals(List.of(GAME + ".xml", "com.taltavik.extension.xml"), names);
        // A one-element array receives the id. The call returns true when it finds one, here the
        // RI_UUID from the extension file.
        String[] installationId = new String[1];
        assertTrue(CloudSyncUtils.getInstallationIdFromZip(zip, installationId));
        assertEquals("uuid-1", installationId[0]);
    }

    /** The zip that the server holds: the game's prefs as another device left them. */
    private static void downloadedZip(String gamePrefsXml) throws Exception {
        // mkdirs creates the download folder in case it does not exist yet.
        File zip = CloudSyncDownloader.getZipFile();
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry(GAME + ".xml"));
            out.write(gamePrefsXml.getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
            // The archive also carries the report's prefs with another device's uid, so the test
            // can show that this file is never restored.
            out.putNextEntry(new ZipEntry(CloudSyncDataRestoreReport.PREFS + ".xml"));
            out.write("<map><string name=\"uidFromServer\">other-device</string></map>".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
    }

    /** As CloudSyncManager does it: backup, then the restore; the next launch checks the report. */
    private boolean restore() throws Exception {
        downloadedZip("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n"
                + "    <int name=\"coins\" value=\"99\" />\n    <string name=\"device_setting\">cloud</string>\n</map>\n");
        // Progress is recorded before and after the backup; a successful restore leaves it at
        // done.
        CloudSyncDataRestoreReport.record("progress", "start");
        assertEquals("success", CloudSyncUtils.backupSharedPrefs(context));
        CloudSyncDataRestoreReport.record("progress", "backupDone");
        return CloudSyncDownloader.restoreDownloadedData(null, null);
    }

    @Test
    public void aWholeRestoreIsKeptAtTheNextLaunch() throws Exception {
        prefs(GAME).edit().putInt("coins", 5).putString("device_setting", "local").putString("old", "gone").commit();
        prefs(CloudSyncDataRestoreReport.PREFS).edit().putString("uidFromServer", "this-device").commit();
        // device_setting keeps its local value when the downloaded data is written.
        CloudSyncUtils.keysToExcludeAfterDownloading.put("device_setting", true);

        assertTrue(restore());

        assertEquals(99, prefs(GAME).getInt("coins", 0));
        assertEquals("kept local", "local", prefs(GAME).getString("device_setting", null));
        // old is absent from the downloaded file, so the file is replaced rather than merged.
        assertFalse("the restore replaces the file", prefs(GAME).contains("old"));
        assertEquals("the non-cloud prefs are never restored", "this-device", prefs(CloudSyncDataRestoreReport.PREFS).getString("uidFromServer", null));
        assertEquals("done", CloudSyncDataRestoreReport.get("progress"));
        // until the restart, the game's own writes are dropped
        Storage.putString("coins_label", "x");
        assertNull(prefs(GAME).getString("coins_label", null));

        // Clearing the flag plays the next launch.
        CloudSyncManager.appRestarting = false;
        // continue means the restored data is kept, here coins stays at 99, and the report is
        // cleared.
        assertEquals("continue", CloudSyncDataRestoreReport.verifyIntegrityOfDataAfterDataRestore());
        assertEquals(99, prefs(GAME).getInt("coins", 0));
        assertNull("the report is cleared", CloudSyncDataRestoreReport.get("progress"));
    }

    @Test
    public void aRestoreKeepsLongValuesAsLongs() throws Exception {
        // 5000000000 is above the int maximum of 2147483647, so a restore that read it as an int
        // could not keep it. local_time is excluded and keeps the value 7.
        prefs(GAME).edit().putLong("local_time", 7L).commit();
        CloudSyncUtils.keysToExcludeAfterDownloading.put("local_time", true);
        downloadedZip("<map>\n    <long name=\"played_ms\" value=\"5000000000\" />\n</map>\n");

        assertTrue(CloudSyncDownloader.restoreDownloadedData(null, null));

        assertEquals(5000000000L, prefs(GAME).getLong("played_ms", 0));
        assertEquals("kept local", 7L, prefs(GAME).getLong("local_time", 0));
    }

    @Test
    public void aBrokenRestoreIsRolledBackToTheBackup() throws Exception {
        prefs(GAME).edit().putInt("coins", 5).commit();
        assertTrue(restore());
        CloudSyncManager.appRestarting = false;
        // a file that the restore did not finish writing lacks the restore's id
        prefs(GAME).edit().putString("integrityCheckID", "another").commit();

        // restart means the backup from before the restore is written back. coins returns to 5 and
        // the cloud-only device_setting is gone. The report is cleared, so a second check finds
        // nothing and answers continue.
        assertEquals("restart", CloudSyncDataRestoreReport.verifyIntegrityOfDataAfterDataRestore());
        assertEquals(5, prefs(GAME).getInt("coins", 0));
        assertFalse(prefs(GAME).contains("device_setting"));
        assertNull(CloudSyncDataRestoreReport.get("progress"));
        assertEquals("nothing left to check", "continue", CloudSyncDataRestoreReport.verifyIntegrityOfDataAfterDataRestore());
    }
}
