/*
 * Turns dialog notifications given as JSON into on-screen alert dialogs. For a STICKY
 * notification, receivedNewDialog keeps a copy under the "dialog" storage key and prefers a stored
 * copy with the same signature. processDialog drops expired or launch-limited dialogs and starts
 * the shared worker thread, which waits "delay" milliseconds before calling showDialogFromJson.
 * That method parses the title, body and buttons, then calls showDialog, which builds an
 * AndroidDialogbox on the UI thread. A click maps back to a Button by index and runs its actions,
 * and each new dialog interrupts the wait of the previous pending one.
 */
package com.taltavik.riextensions.ui.dialogbox;

import com.taltavik.riextensions.pushmessage.PushMessageManager;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidDialogbox;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogboxManager {

    public static void log(String m) {
        Debug.log("DialogBoxManager >>> " + m);
    }

    public static void processDialog(final JSONObject object) {
        log("processDialog(" + object + ")");
        if (object == null) {
            return;
        }
        try {
            // If either check returns true, the dialog is dropped without being scheduled.
            boolean isExpired = PushMessageManager.isExpired(object, "dialog", true);
            boolean isLaunchReached = PushMessageManager.checkLaunchCount(object, "dialog", true);

            if (isExpired || isLaunchReached) return;

            try {
                // Only the pending sleep reacts to this interrupt; a worker already inside
                // showDialogFromJson keeps going.
                if (worker != null && worker.isAlive()) {
                    worker.interrupt();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            // The static field always holds the most recently started worker, which is the one the
            // next call interrupts.
            worker = new Thread(new Runnable() {
                public void run() {
                    try {
                        // "delay" is read as a string of milliseconds, so "3000" waits three
                        // seconds. A missing, non-numeric or negative value throws something other
                        // than InterruptedException, which is ignored, so the dialog shows at
                        // once.
                        Thread.sleep(Integer.parseInt(object.getString("delay")));
                    } catch (InterruptedException e) {
                        // A newer dialog interrupted the wait: this one is cancelled.
                        return;
                    } catch (Exception ignored) {}
                    try {
                        showDialogFromJson(object);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            worker.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Thread worker;

    /**
     * A missing "notification_type" throws and is caught at the end, so nothing is shown.
     */
    public static void receivedNewDialog(JSONObject notificationData) {
        log("receivedNewDialog(" + notificationData + ")");

        try {
            String notificationType = notificationData.getString("notification_type");
            // Only STICKY dialogs are saved to storage; every other type goes straight to
            // processDialog.
            if (notificationType.equals("STICKY")) {
                JSONObject finalObject = null;
                try {
                    if (Storage.getString("dialog", null) != null) {
                        JSONObject localObject = new JSONObject(Storage.getString("dialog", null));
                        try {
                            // A matching signature reuses the stored copy. A different one removes
                            // it, and the new notification is then stored below.
                            if (localObject.getString("signature").equals(notificationData.getString("signature"))) {
                                finalObject = localObject;
                            } else {
                                PushMessageManager.removeStoredNotification("dialog");
                            }
                        } catch (Exception e) {
                            // Keep the stored dialog when its signature can't be compared
                            finalObject = localObject;
                            // Rethrowing jumps to the outer catch, so the incoming notification
                            // isn't stored, while finalObject still points at the stored dialog
                            // that is processed below.
                            throw e;
                        }
                    }

                    // Reached when nothing was stored or when the stored dialog was just removed.
                    if (finalObject == null) {
                        Storage.putString("dialog", notificationData.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (finalObject != null) {
                        processDialog(finalObject);
                    } else {
                        processDialog(notificationData);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    processDialog(notificationData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showDialog(final int id, final String title, final String message, final String[] buttonTexts, final DialogboxListener listener) {
        Utility.runOnUiThread(new Runnable() {
            public void run() {
                new AndroidDialogbox(id, title, message, buttonTexts, listener).show();
            }
        });
    }

    /**
     * A missing "title" keeps "Sample Games" and an empty message; a missing "body" keeps the
     * title that was just read.
     */
    public static void showDialogFromJson(final JSONObject dialogObject) {
        log("startURLOnUIThread(" + dialogObject + ")");

        String title = "Sample Games";
        String message = "";

        try {
            title = dialogObject.getString("title");
            message = dialogObject.getString("body");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Button[] buttons = null;

        try {
            // A button entry that fails to parse leaves a null slot, which is removed below. A
            // missing "buttons" array falls back to a single OK whose only action is a dismiss on
            // the UI thread.
            JSONArray buttons2 = dialogObject.getJSONArray("buttons");
            buttons = new Button[buttons2.length()];

            for (int i = 0; i < buttons2.length(); i++) {
                try {
                    JSONObject obj = buttons2.getJSONObject(i);
                    buttons[i] = new Button(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            try {
                buttons = new Button[] {
                    new Button(new JSONObject("{\"text\": \"OK\",\"actions\": [{\"type\": \"dismiss\",\"thread\": \"ui\"}]}"))
                };
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        // Compacts the array in two passes, first counting and then copying. For [b0, null, b2]
        // the result is [b0, b2], so labels and click indexes shift and the second shown button
        // runs b2's actions.
        int count = 0;
        for (Button b : buttons) {
            if (b != null) count++;
        }
        Button[] parsed = new Button[count];
        count = 0;
        for (Button b : buttons) {
            if (b != null) parsed[count++] = b;
        }
        buttons = parsed;

        String[] buttonLabels = new String[buttons.length];

        for (int i = 0; i < buttons.length; i++) {
            // Buttons whose JSON failed to parse were dropped above, so every slot is set.
            buttonLabels[i] = buttons[i].text;
        }

        final Button[] buttons2 = buttons;
        // The id -1 is handed back unchanged with each click.
        showDialog(-1, title, message, buttonLabels, new DialogboxListener() {
            // AndroidDialogbox reports which as 0, 1 or 2 for its first three labels, so buttons
            // past the third are never shown or run.
            @Override
            public void onButtonClicked(int id, int which, Runnable[] extraCallback) {
                // which is used as an index into buttons2, so it must match the button's position
                // in the array.
                // With no parsed button the dialog's own OK only dismisses.
                if (which < buttons2.length) buttons2[which].runActionsAsync();
            }
        });
    }
}
