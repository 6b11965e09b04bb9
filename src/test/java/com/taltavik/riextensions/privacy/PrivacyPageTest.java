/*
 * Drives the privacy dialog through PermissionManager's static fields, which every test here
 * shares: permissionHtml holds the page fetched so far and permissionDialog the dialog last shown.
 * The backend is started once for the class and stopped after it, so the first test waits on the
 * game's own fetch rather than making one. The second test never opens the dialog. It hands
 * ConsentDialogue a finished consent flow and checks which values ExtensionManager's consent flags
 * end up with.
 */
package com.taltavik.riextensions.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import androidx.preference.PreferenceManager;

import com.taltavik.newgameproject.ViewsFixture;
import com.taltavik.riextensions.BackendUp;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.ExtensionTestHost;
import com.taltavik.riextensions.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The privacy page of the privacy dialog: the page served by the backend stand-in replaces the
 * shipped permission.html, which is shown when none was served; the page answers through the
 * "Android" interface (WebView draws nothing here, so the test calls it as the page's ACCEPT does)
 * and the answer closes the dialog, which the back key does not.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPageTest {
    @BeforeClass
    public static void up() throws Exception {
        // Runs once before any test here; the first test depends on it to serve the privacy page
        // that the game fetches when it starts.
        BackendUp.up();
    }

    @AfterClass
    public static void down() throws Exception {
        BackendUp.down();
    }

    /**
     * Opens the dialog with argument true, then runs the main looper's queued work so that
     * whatever the call posted has taken effect. It checks that the dialog shows and returns its
     * WebView.
     */
    private static WebView show() {
        PermissionManager.showPermissionDialog(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PermissionManager.permissionDialog.isShowing());
        return PermissionManager.permissionDialog.findViewById(R.id.privacy_web_view);
    }

    @Test
    public void theServedPageReplacesTheShippedOneAndItsAnswerClosesTheDialog() throws Exception {
        BackendUp.startGame();
        // The path is relative, so it resolves against the working directory, which must be the
        // project root.
        String served = new String(Files.readAllBytes(Paths.get("stubs/backend/data/PrivacyPolicyGDPR/permission.php")), StandardCharsets.UTF_8);
        // Polls for up to 20 s until the page PermissionManager keeps matches the served file
        // exactly. Showing the dialog before that would load the shipped page instead.
        assertTrue("the page is served", ViewsFixture.until(() -> served.equals(PermissionManager.permissionHtml), 20_000));
        WebView page = show();
        assertEquals(served, shadowOf(page).getLastLoadDataWithBaseURL().data);
        PermissionManager.permissionDialog.onBackPressed();
        assertTrue("the back key does not close it", PermissionManager.permissionDialog.isShowing());

        ((WebViewInterface) shadowOf(page).getJavascriptInterface("Android")).getConsentFromWebView(true);
        // The interface's answer is handled on the main looper, so the queue is run before
        // checking that the dialog closed.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PermissionManager.permissionDialog.isShowing());

        // With no fetched page the dialog loads the asset by URL instead of by data, so the next
        // check reads getLastLoadedUrl.
        PermissionManager.permissionHtml = null;
        page = show();
        assertEquals("file:///android_asset/permission.html", shadowOf(page).getLastLoadedUrl());
        try (InputStream shipped = ViewsFixture.launcher.getAssets().open("permission.html")) {
            String html = new String(shipped.readAllBytes(), StandardCharsets.UTF_8);
            // The shipped page must wire both answers, because it is the page shown whenever
            // nothing was fetched.
            assertTrue(html.contains("Android.getConsentFromWebView(true)") && html.contains("Android.getConsentFromWebView(false)"));
        }
    }

    @Test
    public void anEmptyStoredConsentStringReadsAsNotConsentedAndStartsTheSdks() throws Exception {
        Activity activity = ExtensionTestHost.start();
        // commit rather than apply, so the empty string is stored before the flow reads it.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("IABTCF_PurposeConsents", "").commit();
        // Both flags start at the opposite of what the flow should leave, so each assertion proves
        // a change.
        ExtensionManager.userConsented = true;
        ExtensionManager.consentInitialized = false;
        ConsentDialogue.onConsentFlowFinished(false, null, false);
        // The flag is awaited rather than read once, because the SDK start can finish later than
        // this call.
        assertTrue("the SDKs start on the consent form's answer", ExtensionTestHost.await(() -> ExtensionManager.consentInitialized));
        assertFalse(ExtensionManager.userConsented);
    }
}
