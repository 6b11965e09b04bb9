/*
 * Runs the whole game against the backend that BackendUp starts once for the class, and moves the
 * activity between foreground and background through ViewsFixture.controller. A notification is
 * reached by finding the alarm the served config scheduled and stopping the activity. The alarm is
 * then fired through Robolectric's AlarmManager shadow. A tap is replayed by delivering the
 * notification's content intent as a new intent, then calling restart, start and resume. The
 * dialog test instead hands DialogboxManager a served dialog directly and clicks one of its
 * buttons.
 */
package com.taltavik.riextensions.pushmessage.scheduledNotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.ViewsFixture;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewSubscriptions;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.riextensions.BackendUp;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.ui.dialogbox.DialogboxManager;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidDialogbox;

import org.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

/**
 * The notifications that the served remote config schedules (notificationConfig,
 * purchaseNotificationConfig): with the game in the background, the alarm posts the notification,
 * and its tap brings the game back; a purchase notification's tap opens the subscriptions. A served
 * dialog shows each of its buttons, and a tap runs that button's actions.
 */
@RunWith(RobolectricTestRunner.class)
public class ServedNotificationsTest {
    @BeforeClass
    public static void up() throws Exception {
        BackendUp.up();
    }

    @AfterClass
    public static void down() throws Exception {
        BackendUp.down();
    }

    /** Takes the game to the background, fires the alarm scheduled for the title, returns the posted notification. */
    private static Notification postInTheBackground(String title) {
        AlarmManager alarms = (AlarmManager) ViewsFixture.launcher.getSystemService(Context.ALARM_SERVICE);
        // A one-element array, so that the lambda below can record the alarm it finds.
        ScheduledAlarm[] alarm = new ScheduledAlarm[1];
        assertTrue("the alarm is scheduled", ViewsFixture.until(() -> {
            // Every poll scans all scheduled alarms. An alarm matches when the intent inside its
            // PendingIntent carries the title, and a later match overwrites an earlier one.
            for (ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms())
                if (title.equals(shadowOf(a.operation).getSavedIntent().getStringExtra("title"))) alarm[0] = a;
            return alarm[0] != null;
        }, 30_000));
        // The activity is paused and stopped before the alarm fires, so the receiver finds the
        // game in the background.
        ViewsFixture.controller.pause().stop();
        shadowOf(alarms).fireAlarm(alarm[0]);
        android.app.NotificationManager notifications = (android.app.NotificationManager) ViewsFixture.launcher.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first posted notification, so the fired alarm is expected to post the only
        // one.
        assertTrue("the notification is posted", ViewsFixture.until(() -> !shadowOf(notifications).getAllNotifications().isEmpty(), 10_000));
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(title, notification.extras.getString(Notification.EXTRA_TITLE));
        return notification;
    }

    private static void tap(Notification notification) {
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AndroidLauncher.class.getName(), intent.getComponent().getClassName());
        // Replays a tap: the saved intent arrives as a new intent, then the stopped activity comes
        // back to the foreground.
        ViewsFixture.controller.newIntent(intent);
        ViewsFixture.controller.restart().start().resume();
    }

    @Test
    public void theReminderIsPostedInTheBackgroundAndItsTapBringsTheGameBack() {
        BackendUp.startGame();
        // Kept so that after the tap the test can show the game returned to this same view rather
        // than starting over.
        GameView game = GameManager.currentView;
        Notification reminder = postInTheBackground("Your squad is waiting");
        assertEquals("Come back and finish the mission!", reminder.extras.getString(Notification.EXTRA_TEXT));

        tap(reminder);
        android.app.NotificationManager notifications = (android.app.NotificationManager) ViewsFixture.launcher.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue("the tapped notification is cleared", ViewsFixture.until(() -> shadowOf(notifications).getAllNotifications().isEmpty(), 10_000));
        assertTrue(ExtensionManager.isActive);
        assertTrue(GameManager.currentView == game);
    }

    @Test
    public void aPurchaseNotificationsTapOpensTheSubscriptions() {
        BackendUp.startGame();
        // Waits up to 60 s for a gameplay view whose booster screen exists and whose current
        // screen is past loading. The booster is then skipped, so the tap reaches a level in play.
        assertTrue("the level loads", ViewsFixture.until(() -> GameManager.currentView instanceof ViewGameplay
                && ViewGameplay.boosterScreen != null && !(ViewGameplay.currentScreen instanceof ScreenLoading), 60_000));
        ViewsFixture.skipBooster();
        tap(postInTheBackground("Go ad-free"));
        // Checked right after the tap: the view has not switched yet, because the switch runs on
        // the game thread.
        assertTrue("the switch waits for the game thread", GameManager.currentView instanceof ViewGameplay);
        assertTrue(ViewsFixture.until(() -> GameManager.currentView instanceof ViewSubscriptions, 10_000));
        // A static field of ViewGameplay that is cleared when the gameplay view is dropped.
        assertNull("the replaced view is deallocated", ViewGameplay.player);
        assertEquals(5001, GameManager.currentView.screenId);
    }

    @Test
    public void aServedDialogShowsEachButtonAndATapRunsThatButtonsActions() throws Exception {
        BackendUp.startGame();
        // A one-time dialog allowed a single launch and expiring an hour from now, with a dismiss
        // button and an exit button.
        DialogboxManager.receivedNewDialog(new JSONObject("{\"signature\":\"s1\",\"notification_type\":\"ONCE\","
                + "\"maximum_launch_count\":\"1\",\"expire_on_time\":\"" + (System.currentTimeMillis() + 3600000) + "\","
                + "\"title\":\"Leaving?\",\"body\":\"Quit the game?\",\"buttons\":["
                + "{\"text\":\"Stay\",\"actions\":[{\"type\":\"dismiss\"}]},{\"text\":\"Quit\",\"actions\":[{\"type\":\"exit\"}]}]}"));
        assertTrue("the dialog shows", ViewsFixture.until(() -> ShadowDialog.getLatestDialog() instanceof AndroidDialogbox
                && ShadowDialog.getLatestDialog().isShowing(), 10_000));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String labels = "";
        Button quit = null;
        // BUTTON_NEUTRAL, BUTTON_NEGATIVE and BUTTON_POSITIVE are -3, -2 and -1, so the loop
        // visits all three slots whatever order the buttons were placed in.
        for (int which = AlertDialog.BUTTON_NEUTRAL; which <= AlertDialog.BUTTON_POSITIVE; which++) {
            labels += dialog.getButton(which).getText() + ";";
            if ("Quit".contentEquals(dialog.getButton(which).getText())) quit = dialog.getButton(which);
        }
        // The collected labels go into the failure message to show what appeared instead.
        assertTrue("both buttons show: " + labels, labels.contains("Stay;") && quit != null);
        quit.performClick();
        // The exit action is expected to finish the launcher activity.
        assertTrue("Quit exits", ViewsFixture.until(() -> ViewsFixture.launcher.isFinishing(), 10_000));
    }
}
