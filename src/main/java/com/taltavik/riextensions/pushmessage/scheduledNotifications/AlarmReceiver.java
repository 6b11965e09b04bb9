/*
 * Turns a scheduled alarm broadcast into a posted notification and reports how each attempt ended.
 * onReceive logs the alarm, calls goAsync, and then on a worker thread checks three conditions: a
 * delay extra exists, ExtensionManager.isActive is false, and notifications are enabled. If all
 * pass, it starts SendNotification, whose doInBackground downloads or decodes every image named in
 * the intent extras. Its onPostExecute then picks a layout from the bitmaps that arrived and posts
 * the notification. Every path ends in reportImpressionSuccess or reportImpressionFailure, which
 * send an alarm ping and finish the shared pendingResult.
 */
package com.taltavik.riextensions.pushmessage.scheduledNotifications;

import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueTyped;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * The receiver instance owns pendingResult, so the worker thread, the nested task and the two
 * report methods must all run on this same instance to finish the broadcast.
 */
public class AlarmReceiver extends BroadcastReceiver
{
    public static String getLoggedNotificationSource(Intent intent)
    {
        // The source may be null here when payload_data is absent or unparsable; the log tag is
        // whatever NotificationTesterLog builds from that value.
        return NotificationTesterLog.getLogTag(getNotificationSource(intent));
    }

    public static String select(Intent intent, String nonPurchase, String purchase)
    {
        // Putting the constant first means a null source never throws and picks nonPurchase. For
        // example, source "purchase" selects the purchase name, while "promo" or a missing source
        // selects the other one.
        return "purchase".equals(getNotificationSource(intent)) ? purchase : nonPurchase;
    }

    // Reads "notificationSource" from the payload_data JSON; null when missing or unparsable.
    public static String getNotificationSource(Intent intent)
    {
        // Every parse failure is swallowed, so the logging and ping-naming callers never throw
        // because of a bad payload.
        try
        {
            String payloadData = intent.getStringExtra("payload_data");
            if (payloadData == null)
            {
                return null;
            }
            return new JSONObject(payloadData).optString("notificationSource", null);
        } catch (Exception e) { return null; }
    }

    // Planned delay. Null when the delay can't be parsed.
    public static String getPlannedDelay(Intent intent)
    {
        try
        {
            // The delay extra is a decimal string. A null or non-numeric value makes parseLong
            // throw NumberFormatException, which the catch turns into null.
            return NotificationManager.formatDelay(Long.parseLong(intent.getStringExtra("delay")));
        } catch (Exception e) { return null; }
    }

    // Time since scheduling (now - scheduleTime). Null when scheduleTime can't be parsed.
    public static String getScheduleLatency(Intent intent)
    {
        try
        {
            long scheduleTime = Long.parseLong(intent.getStringExtra("scheduleTime"));
            // scheduleTime must be epoch milliseconds to compare with currentTimeMillis. For
            // example, scheduled at 1,000,000 and received at 1,060,000 gives 60,000 to
            // formatDelay.
            return NotificationManager.formatDelay(System.currentTimeMillis() - scheduleTime);
        } catch (Exception e) { return null; }
    }

    // Whether notifications are enabled for the app; false when it can't be checked.
    public static boolean isNotificationPermitted(Context context)
    {
        try
        {
            // Reads the app-level notification setting; the catch keeps this logging helper from
            // ever throwing.
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        } catch (Exception e) { return false; }
    }

    /**
     * Set by goAsync in onReceive and read from the worker thread and the task. It is finished
     * exactly where a report method reaches its finish call, so the broadcast stays alive until
     * then.
     */
    public BroadcastReceiver.PendingResult pendingResult;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Debug.log("<<ALARM>>" + "Received pending intent with context = " + context + " and intent = " + intent);
        // Logging falls back to 999 for a missing ID, while ping keys and notify fall back to 0,
        // so the same missing ID looks different in logs and keys.
        Debug.log("<<ALARM>>" + "ID = " + intent.getIntExtra("ID", 999));
        // Logged on the calling thread before any async work. Planned delay and actual latency sit
        // side by side, so late alarms show up even when nothing is posted.
        NotificationTesterLog.log(context, getLoggedNotificationSource(intent), "alarmReceived",
                "id", "" + intent.getIntExtra("ID", 999),
                "title", intent.getStringExtra("title"),
                "plannedDelay", getPlannedDelay(intent),
                "actualDelay", getScheduleLatency(intent),
                "appInForeground", "" + ExtensionManager.isActive,
                "notificationsEnabled", "" + isNotificationPermitted(context));

        // Must be called before onReceive returns. Without it the broadcast would end as soon as
        // onReceive returned, and the downloads in SendNotification could be cut off.
        pendingResult = this.goAsync();
        // All gating, pinging and preference writes run on this thread rather than the thread
        // onReceive was called on.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // The delay extra is the only required field checked up front; without it the
                    // alarm is reported as "delay param missing" and nothing is shown.
                    if (intent.getStringExtra("delay") != null)
                    {
                        try
                        {
                            // The received-ping runs before the gating checks, so it is sent even
                            // when the notification is later refused. Its failure is ignored so it
                            // never blocks posting.
                            NotificationManager.sendAlarmPing(
                                    select(intent,
                                            "notificationAlarmReceived",
                                            "purchaseNotificationAlarmReceived"),
                                    context, intent, 8L,
                                    intent.getIntExtra("ID", 0) + "_ri_notification_received_onReceiveAlarm", null);
                        } catch (Exception ignored)
                        {
                        }

                        // isActive is logged as appInForeground. Notifications are only posted
                        // while it is false; otherwise the attempt is reported as "App in
                        // foreground".
                        if (!ExtensionManager.isActive)
                        {
                            // Unlike isNotificationPermitted, an exception here reaches the outer
                            // catch and is reported with its message.
                            boolean isPermissionEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
                            if (isPermissionEnabled)
                            {
                                // Remember the received alarm, keyed by its ID
                                SharedPreferences.Editor editor = context.getSharedPreferences("com.taltavik.extension", Context.MODE_PRIVATE).edit();
                                // The key is built from the ID and the value joins four extras
                                // with "|". For example, ID 7, delay "60000" and title "Hi" give
                                // key alarm_notification_received_7 and value
                                // "60000|Hi|<content>|<payload_data>". A missing extra becomes the
                                // text "null" through string concatenation.
                                editor.putString("alarm_notification_received_" + intent.getIntExtra("ID", 999), intent.getStringExtra("delay") + "|" + intent.getStringExtra("title") + "|" + intent.getStringExtra("content") + "|" + intent.getStringExtra("payload_data"));
                                // commit writes synchronously, which is fine on this worker
                                // thread. The record exists before building starts, even if
                                // building fails.
                                editor.commit();

                                try
                                {
                                    // The legacy ping needs both a fireLegacyEvent key in
                                    // payload_data and a scheduleTime extra. A missing or
                                    // malformed payload_data throws inside this try and only skips
                                    // the ping.
                                    if (new JSONObject(intent.getStringExtra("payload_data")).has("fireLegacyEvent") && intent.getStringExtra("scheduleTime") != null)
                                    {
                                        NotificationManager.sendLegacyPing(context, new Intent(intent));
                                    }
                                } catch (Exception ignored)
                                {
                                }

                                // The task works on its own copy of the intent. pendingResult is
                                // not finished here but by the report call at the end of
                                // onPostExecute.
                                SendNotification sendNotification = new SendNotification(context, intent);
                                sendNotification.execute();
                            } else
                            {
                                reportImpressionFailure(intent, "Permission Denied", context);
                            }
                        } else
                        {
                            reportImpressionFailure(intent, "App in foreground", context);
                        }
                    } else
                    {
                        reportImpressionFailure(intent, "delay param missing", context);
                    }
                } catch (Exception e)
                {
                    // Any unexpected error on the thread still ends the broadcast through the
                    // failure path, with the exception message as the reason.
                    reportImpressionFailure(intent, e.getMessage(), context);
                }
            }
        }).start();
    }

    /**
     * Works on a copy, so adding failureReason never alters the caller's intent. The ping key
     * removes spaces from the reason: ID 5 with "Permission Denied" gives
     * "5_ri_notification_received_PermissionDenied".
     */
    public final void reportImpressionFailure(Intent intent, String reason, Context context)
    {
        try
        {
            Intent intent2 = new Intent(intent);
            intent2.putExtra("failureReason", reason);

            NotificationManager.sendAlarmPing("notificationImpressionFailed", context, intent2, 8L, (intent2.getIntExtra("ID", 0) + "_ri_notification_received" + "_" + reason.replace(" ", "")), new TaskCompletionListener()
            {
                @Override
                public void onComplete()
                {
                    // The broadcast is finished from the ping's completion callback, so the
                    // process stays alive until the failure ping reports completion.
                    if (pendingResult != null)
                    {
                        Debug.log("<<ALARM>>" + "Finishing Broadcast receiver , Impression Failed , Reason : " + reason);
                        pendingResult.finish();
                    }
                }
            });
        } catch (Exception ignored)
        {
        }
    }

    /**
     * Picks the impression event name by source. Unlike the failure path, it finishes the
     * broadcast right after starting the ping instead of waiting for a completion callback.
     */
    public final void reportImpressionSuccess(Intent intent, Context context)
    {
        try
        {
            NotificationManager.sendAlarmPing(
                    select(intent,
                            "notificationImpression",
                            "purchaseNotificationImpression"),
                    context, intent, 8L,
                    intent.getIntExtra("ID", 0) + "_" + "async_task_completed", null);

            if (pendingResult != null)
            {
                Debug.log("<<ALARM>>" + "Finishing Broadcast receiver , Impression successful");
                pendingResult.finish();
            }
        } catch (Exception ignored)
        {
        }
    }


    /**
     * doInBackground fills a map from fixed key names to bitmaps, and onPostExecute chooses a
     * layout from which keys hold non-null bitmaps. dominantColor is written in the background
     * step and read after it; AsyncTask makes that write visible to onPostExecute.
     */
    public class SendNotification extends AsyncTask<Void, Void, DictionaryKeyValueTyped<String, Bitmap>>
    {
        public Context context;
        public Intent intent;
        public int dominantColor;

        public SendNotification(Context context, Intent intent)
        {
            this.context = context;
            // The copy lets onPostExecute add downloadedImages without touching the receiver's
            // intent. Inside this class, plain intent refers to this field.
            this.intent = new Intent(intent);
        }

        @Override
        public void onPostExecute(DictionaryKeyValueTyped<String, Bitmap> images)
        {
            super.onPostExecute(images);
            try
            {
                // Used only as the PendingIntent request code. Masking keeps the low 28 bits, so
                // the value is non-negative and at most 268,435,455. Each post gets a different
                // PendingIntent, so FLAG_UPDATE_CURRENT does not overwrite the extras of earlier
                // notifications.
                int notificationId = (int) (System.currentTimeMillis() & 0xfffffff);
                android.app.NotificationManager notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Channels are required from API 26. Importance is raised to HIGH before creation
                // because the system keeps the user's importance once a channel exists, so later
                // calls cannot raise it.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
                {
                    NotificationChannel defaultChannel = new NotificationChannel("default", "General Updates", android.app.NotificationManager.IMPORTANCE_DEFAULT);
                    defaultChannel.setDescription("Default");
                    defaultChannel.setImportance(android.app.NotificationManager.IMPORTANCE_HIGH);
                    if (notificationManager != null)
                    {
                        notificationManager.createNotificationChannel(defaultChannel);
                    }
                }

                String content = this.intent.getStringExtra("content");
                String title = this.intent.getStringExtra("title");
                // The builder's channel id must match the "default" channel created above, or the
                // notification is not shown on API 26 and later.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default");

                Bitmap tvBanner = null;


                // String.matches needs the whole model string to match, so only that exact model
                // counts. This test must agree with isFireTvDevice, because doInBackground loads
                // assets_content_tv only when that method is true.
                if (android.os.Build.MODEL.matches("AFTN") ||
                        context.getPackageManager().hasSystemFeature("amazon.hardware.fire_tv")) {
                    // Prefer the TV asset, then the TV banner.
                    tvBanner = images.get(images.get("assets_content_tv") != null ? "assets_content_tv" : "tv_banner");

                    if (tvBanner != null) {
                        builder.setLargeIcon(tvBanner);
                        builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(tvBanner));
                    } else {
                        // No TV bitmap → fall back to the default large icon + BigText
                        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ta_noti_large_icon));
                        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(content));
                    }

                    builder.setContentText(content);
                    builder.setSmallIcon(R.drawable.ta_noti_icon);
                    builder.setContentTitle(title);
                } else {
                    // The asset layout is used when any of the three non-TV asset bitmaps arrived.
                    // It takes priority over customStyle, image_url and banners.
                    if (images != null && (images.get("assets_background") != null || images.get("assets_content_normal") != null ||
                            images.get("assets_content_compact") != null)) {

                        // expandedView is built from the compact layout and serves as the
                        // collapsed view; compactView is built from the normal layout and serves
                        // as the big and heads-up view.
                        RemoteViews expandedView = new RemoteViews(context.getPackageName(), R.layout.asset_notification_compact);
                        RemoteViews compactView = new RemoteViews(context.getPackageName(), R.layout.asset_notification_normal);

                        if (images.get("assets_background") != null) {
                            expandedView.setImageViewBitmap(R.id.asset_background, images.get("assets_background"));
                            compactView.setImageViewBitmap(R.id.asset_background, images.get("assets_background"));
                        }
                        if (images.get("assets_content_normal") != null) {
                            compactView.setImageViewBitmap(R.id.asset_content, images.get("assets_content_normal"));
                        }
                        // A compact content image replaces the title text. Without one, the title
                        // text is shown instead, colored by the assets titleColor when given.
                        if (images.get("assets_content_compact") != null) {
                            expandedView.setImageViewBitmap(R.id.asset_content, images.get("assets_content_compact"));
                            expandedView.setViewVisibility(R.id.asset_content, View.VISIBLE);
                        } else {
                            expandedView.setTextViewText(R.id.asset_title, title);
                            applyTitleColor(expandedView);
                            expandedView.setViewVisibility(R.id.asset_title, View.VISIBLE);
                        }

                        builder.setCustomContentView(expandedView);
                        builder.setCustomBigContentView(compactView);
                        builder.setCustomHeadsUpContentView(compactView);
                        builder.setSmallIcon(R.drawable.ta_noti_icon);
                        builder.setContentTitle(title);
                        builder.setContentText(content);
                    } else if (this.intent.hasExtra("customStyle") && this.intent.getStringExtra("customStyle") != null && (images.get("background") != null || images.get("game_icon") != null)) {

                        RemoteViews expandedView;
                        RemoteViews compactView = null;

                        // The two-layout pair is used when either icon exists. Otherwise only the
                        // single layout is built, compactView stays null, and expandedView also
                        // becomes the big view below.
                        if (images.get("icon") != null || images.get("game_icon") != null) {
                            expandedView = new RemoteViews(context.getPackageName(), R.layout.custom_style_expanded);
                            compactView = new RemoteViews(context.getPackageName(), R.layout.custom_style_compact);
                        } else {
                            expandedView = new RemoteViews(context.getPackageName(), R.layout.custom_style_single);
                        }

                        expandedView.setTextViewText(R.id.custom_title, title);
                        expandedView.setTextViewText(R.id.custom_message, content);
                        if (compactView != null) {
                            compactView.setTextViewText(R.id.custom_title, title);
                            compactView.setTextViewText(R.id.custom_message, content);
                        }


                        if (images.get("background") != null) {
                            expandedView.setImageViewBitmap(R.id.custom_background, images.get("background"));
                            if (compactView != null) {
                                compactView.setImageViewBitmap(R.id.custom_background, images.get("background"));
                            }
                        }

                        if (images.get("icon") != null) {
                            expandedView.setImageViewBitmap(R.id.custom_icon, images.get("icon"));
                            if (compactView != null) {
                                compactView.setImageViewBitmap(R.id.custom_icon, images.get("icon"));
                            }
                        }

                        if (images.get("game_icon") != null) {
                            Bitmap gameIcon = images.get("game_icon");
                            int w = gameIcon.getWidth();
                            int h = gameIcon.getHeight();

                            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                            // The icon fits within 30% of the screen width and 95 dp of height,
                            // keeping its aspect ratio. For example, a 1080-px screen at density
                            // 2.75 gives bounds of 324 by 261 px. A 512x512 icon takes the smaller
                            // factor, about 0.51, and ends up about 261x261. Small icons are
                            // scaled up the same way.
                            int maxW = (int) (metrics.widthPixels * 0.30f);
                            int maxH = (int) (metrics.density * 95.0f);
                            float scale = Math.min((float) maxW / (float) w, (float) maxH / (float) h);
                            int nw = (int) ((float) w * scale);
                            int nh = (int) ((float) h * scale);
                            Bitmap scaledBitmap = Bitmap.createScaledBitmap(gameIcon, nw, nh, true);
                            expandedView.setImageViewBitmap(R.id.custom_game_icon, scaledBitmap);
                            if (compactView != null) {
                                compactView.setImageViewBitmap(R.id.custom_game_icon, scaledBitmap);
                            }

                        }


                        // The style JSON may hold background.color, titleColor and messageColor in
                        // any form Color.parseColor accepts. A bad background color is caught on
                        // its own, but a bad titleColor throws and also skips messageColor.
                        try {
                            //Parse Style JSON from Intent
                            JSONObject styleData = new JSONObject(this.intent.getStringExtra("customStyle"));

                            try {
                                //Background Color
                                JSONObject bData = styleData.getJSONObject("background");

                                if (bData.has("color")) {
                                    expandedView.setInt(R.id.custom_root, "setBackgroundColor", (Color.parseColor(bData.getString("color"))));
                                    if (compactView != null) {
                                        compactView.setInt(R.id.custom_root, "setBackgroundColor", (Color.parseColor(bData.getString("color"))));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            //Title color
                            if (styleData.has("titleColor")) {
                                expandedView.setTextColor(R.id.custom_title, Color.parseColor(styleData.getString("titleColor")));
                                if (compactView != null) {
                                    compactView.setTextColor(R.id.custom_title, Color.parseColor(styleData.getString("titleColor")));
                                }
                            }


                            //Content Color
                            if (styleData.has("messageColor")) {
                                expandedView.setTextColor(R.id.custom_message, Color.parseColor(styleData.getString("messageColor")));
                                if (compactView != null) {
                                    compactView.setTextColor(R.id.custom_message, Color.parseColor(styleData.getString("messageColor")));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.ta_noti_large_icon);
                        builder.setLargeIcon(bm);
                        builder.setSmallIcon(R.drawable.ta_noti_icon);
                        builder.setCustomContentView(expandedView);

                        // Without a compact layout, the same single view serves both collapsed and
                        // expanded states.
                        if (compactView != null) {
                            builder.setCustomBigContentView(compactView);
                        } else {
                            builder.setCustomBigContentView(expandedView);
                        }
                        builder.setContentTitle(title);
                        builder.setContentText(content);
                        builder.build();
                    } else if (images != null && images.size() > 0) {
                        // The picture style is used only when content text is non-empty. The
                        // notification is tinted with the averaged color, and bigLargeIcon(null)
                        // hides the large icon when expanded.
                        if (images.get("image_url") != null && content != null && !content.equals("")) {
                            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(images.get("image_url")).bigLargeIcon(null));
                            builder.setColorized(true);
                            builder.setColor(dominantColor);
                            builder.setContentText(this.intent.getStringExtra("content"));
                            builder.setLargeIcon(images.get("image_url"));
                        } else if (images.get("banner") != null || images.get("banner_expanded") != null) {
                            Bitmap banner = images.get("banner");
                            Bitmap bannerExpanded = images.get("banner_expanded");

                            RemoteViews expandedView = new RemoteViews(context.getPackageName(), R.layout.banner_notification);
                            RemoteViews compactView = new RemoteViews(context.getPackageName(), R.layout.banner_notification_compact);
                            RemoteViews customSizeView = new RemoteViews(context.getPackageName(), R.layout.banner_notification_expanded);

                            expandedView.setImageViewBitmap(R.id.banner_image, banner);
                            compactView.setImageViewBitmap(R.id.banner_image, banner);
                            customSizeView.setImageViewBitmap(R.id.banner_image, bannerExpanded);

                            if (banner != null && bannerExpanded != null) {
                                builder.setStyle(new NotificationCompat.BigPictureStyle());
                                builder.setCustomHeadsUpContentView(expandedView);
                                builder.setCustomContentView(compactView);
                                builder.setCustomBigContentView(customSizeView);
                            } else if (banner != null) {
                                builder.setStyle(new NotificationCompat.BigPictureStyle());
                                builder.setCustomHeadsUpContentView(expandedView);
                                builder.setContent(compactView);
                                builder.setCustomBigContentView(compactView);
                            } else if (bannerExpanded != null) {
                                builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bannerExpanded).bigLargeIcon(null));
                                builder.setContentText(this.intent.getStringExtra("content"));
                            }
                        } else {
                            builder.setContentText(this.intent.getStringExtra("content"));
                            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(content));
                            Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.ta_noti_large_icon);
                            builder.setLargeIcon(bm);
                        }
                    } else {
                        builder.setContentText(this.intent.getStringExtra("content"));
                        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(content));
                        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.ta_noti_large_icon);
                        builder.setLargeIcon(bm);
                    }
                    builder.setContentTitle(title);
                    builder.setSmallIcon(R.drawable.ta_noti_icon);
                }
                // Priority drives heads-up display below API 26; on newer devices the channel
                // importance set above does that.
                builder.setPriority(NotificationCompat.PRIORITY_MAX);
                builder.setAutoCancel(true);
                // The launch intent reopens the app's main activity. CLEAR_TOP with SINGLE_TOP
                // reuses an existing instance, and the copied extras tell the app which
                // notification was tapped.
                Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                if (notificationIntent != null)
                {
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    notificationIntent.putExtra("ID", this.intent.getIntExtra("ID", 0));
                    notificationIntent.putExtra("title", this.intent.getStringExtra("title"));
                    notificationIntent.putExtra("content", this.intent.getStringExtra("content"));
                    notificationIntent.putExtra("delay", this.intent.getStringExtra("delay"));
                    if (intent.hasExtra("payload_data"))
                    {
                        String payloadData = intent.getStringExtra("payload_data");
                        if (payloadData != null && !payloadData.isEmpty())
                        {
                            notificationIntent.putExtra("payload_data", payloadData);
                        }
                    }
                }
                // API 31 and later require a mutability flag, and IMMUTABLE stops other apps from
                // changing the extras carried on tap.
                PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), notificationId, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(pendingIntent);
                if (notificationManager != null)
                {
                    // Posting uses the intent's ID (0 if missing), so a later alarm with the same
                    // ID replaces the earlier notification.
                    notificationManager.notify(this.intent.getIntExtra("ID", 0), builder.build());

                    if (images != null)
                    {
                        // Lists the keys that were stored. For example, keys banner and image_url
                        // become "[banner, image_url]", then "banner,image_url" after the brackets
                        // and spaces are removed, and this goes with the success ping.
                        intent.putExtra("downloadedImages", Arrays.toString(images.keys()).replace("[", "").replace("]", "").replace(" ", ""));
                    }
                    reportImpressionSuccess(intent, context);
                }
            } catch (Exception e)
            {
                // Appending an empty string turns a null message into the text "null", so the
                // reason passed on is never null.
                reportImpressionFailure(intent, e.getMessage() + "", context);
                e.printStackTrace();
            }
        }

        /**
         * Scales a bitmap so neither dimension exceeds the device width.
         * Preserves aspect ratio. No-op if already small enough.
         */
        public final Bitmap scaleBitmapToScreen(Bitmap bitmap)
        {
            // A null bitmap passes through, so callers store null for images that could not be
            // obtained.
            if (bitmap == null)
            {
                return null;
            }
            try
            {
                int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                int longestSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
                // Returns the original bitmap when the screen width is unknown or already large
                // enough. For example, 800x600 on a 1080-px screen is left unchanged.
                if (screenWidth <= 0 || longestSide <= screenWidth)
                {
                    return bitmap;
                }
                float scale = (float) screenWidth / (float) longestSide;
                // With a 1080-px screen, a 2160x1080 bitmap scales by 0.5 to 1080x540. The floor
                // of 1 stops very thin images from reaching zero size, for example 4000x2 becomes
                // 1080x1.
                int scaledWidth = Math.max(1, (int) (bitmap.getWidth() * scale));
                int scaledHeight = Math.max(1, (int) (bitmap.getHeight() * scale));
                return Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
            } catch (Exception e)
            {
                e.printStackTrace();
                return bitmap;
            }
        }

        /** True on Fire TV devices (model AFTN or the fire_tv system feature). */
        public final boolean isFireTvDevice()
        {
            try
            {
                // This must stay identical to the device check in onPostExecute, because it
                // decides which asset keys exist there.
                return android.os.Build.MODEL.matches("AFTN")
                        || context.getPackageManager().hasSystemFeature("amazon.hardware.fire_tv");
            } catch (Exception e) { return false; }
        }

        /** Downloads the image at the URL stored under `urlKey`, scales it to the screen width and stores it at `assetKey`. */
        public final void loadAssetBitmap(DictionaryKeyValueTyped<String, Bitmap> result, JSONObject assetJson,
                                     String urlKey, String assetKey)
        {
            try
            {
                // A missing URL key leaves the result without that entry. Any download or scale
                // error is printed and also leaves the entry out.
                if (!assetJson.has(urlKey))
                {
                    return;
                }
                Bitmap bitmap = Utility.downloadBitmap(assetJson.getString(urlKey));
                result.put(assetKey, scaleBitmapToScreen(bitmap));
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        /**
         * Downloads or decodes every image the notification might need:
         *   custom style images (URL or Base64)
         *   asset images (URLs, scaled to the screen)
         *   image_url, tv_banner, banner and banner_expanded
         */
        @Override
        public DictionaryKeyValueTyped<String, Bitmap> doInBackground(Void... params)
        {
            // Each image source has its own try, so a bad JSON or failed download loses only that
            // source. The downloads run here on the task's background thread.
            try
            {
                DictionaryKeyValueTyped<String, Bitmap> images = new DictionaryKeyValueTyped<>();

                // ── 0. Custom style: background / icon / game_icon images (URL or Base64) ──
                try
                {
                    // Each of background, icon and game_icon is an object with either url or
                    // base64; url is used when both are present.
                    if ((intent.hasExtra("customStyle") &
                            intent.getStringExtra("customStyle") != null))
                    {
                        JSONObject styleData = new JSONObject(intent.getStringExtra("customStyle"));

                        // Background image — URL or Base64
                        if (styleData.has("background"))
                        {
                            JSONObject bJson = styleData.getJSONObject("background");
                            if (bJson.has("url"))
                            {
                                images.put("background",
                                        Utility.downloadBitmap(bJson.getString("url")));
                            }
                            else if (bJson.has("base64"))
                            {
                                // A malformed base64 string throws and ends this whole customStyle
                                // section. decodeByteArray returns null for bytes that are not a
                                // decodable image.
                                byte[] decodedValue = Base64.decode(bJson.getString("base64"), Base64.DEFAULT);
                                images.put("background", BitmapFactory.decodeByteArray(decodedValue, 0, decodedValue.length));
                            }
                        }

                        // Icon
                        if (styleData.has("icon"))
                        {
                            JSONObject anImg = styleData.getJSONObject("icon");
                            if (anImg.has("url"))
                            {
                                images.put("icon",
                                        Utility.downloadBitmap(anImg.getString("url")));
                            }
                            else if (anImg.has("base64"))
                            {
                                byte[] decodedValue = Base64.decode(anImg.getString("base64"), Base64.DEFAULT);
                                images.put("icon", BitmapFactory.decodeByteArray(decodedValue, 0, decodedValue.length));
                            }
                        }

                        // Game icon — picks `high_res_url` on wide screens (screenWidthDp >= 1400), else `url`
                        if (styleData.has("game_icon"))
                        {
                            JSONObject anImg = styleData.getJSONObject("game_icon");
                            if (anImg.has("url"))
                            {
                                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                                // Reads screenWidthDp. At 1400 dp or wider, high_res_url is
                                // preferred when present; for example, a 1920-dp screen takes
                                // high_res_url and a 411-dp phone takes url.
                                int densityDpi = context.getResources().getConfiguration().screenWidthDp;
                                String highResUrl = null;
                                if (densityDpi >= 1400 && anImg.has("high_res_url"))
                                {
                                    highResUrl = anImg.getString("high_res_url");
                                }
                                String url = highResUrl != null ? highResUrl : anImg.getString("url");
                                images.put("game_icon", Utility.downloadBitmap(url));
                            }
                            else if (anImg.has("base64"))
                            {
                                byte[] decodedValue = Base64.decode(anImg.getString("base64"), Base64.DEFAULT);
                                images.put("game_icon", BitmapFactory.decodeByteArray(decodedValue, 0, decodedValue.length));
                            }
                        }
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

                // ── 1. Asset images (URLs, scaled to the screen) ──
                try
                {
                    // The assets JSON keys are contentTV, background, contentNormal or content,
                    // and contentCompact. Each one is downloaded and then scaled so its longer
                    // side fits the screen width.
                    if (intent.hasExtra("assets") && intent.getStringExtra("assets") != null)
                    {
                        JSONObject assetJson = new JSONObject(intent.getStringExtra("assets"));
                        if (isFireTvDevice())
                        {
                            // Fire TV: only the TV asset is used.
                            loadAssetBitmap(images, assetJson, "contentTV", "assets_content_tv");
                        }
                        else
                        {
                            // Other devices: background and content assets; the TV asset is ignored.
                            loadAssetBitmap(images, assetJson, "background", "assets_background");
                            // contentNormal takes precedence over content, and both are stored
                            // under the same key, assets_content_normal.
                            if (assetJson.has("contentNormal"))
                            {
                                loadAssetBitmap(images, assetJson, "contentNormal", "assets_content_normal");
                            }
                            else
                            {
                                loadAssetBitmap(images, assetJson, "content", "assets_content_normal");
                            }
                            loadAssetBitmap(images, assetJson, "contentCompact", "assets_content_compact");
                        }
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

                // ── 2. image_url — URL ──
                try
                {
                    String imageUrl = null;
                    if (intent.hasExtra("image_url"))
                    {
                        imageUrl = intent.getStringExtra("image_url");
                    }

                    Bitmap bitmap = null;

                    if (imageUrl != null)
                    {
                        bitmap = Utility.downloadBitmap(imageUrl);
                    }

                    if (bitmap != null)
                    {
                        // The average color is computed only when the download produced a bitmap.
                        // Otherwise dominantColor keeps its default of 0, which is only read when
                        // image_url exists.
                        dominantColor = getAverageColor(bitmap);
                        images.put("image_url", bitmap);
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

                // ── 3. TV banner — URL or Base64 ──
                try
                {
                    // The TV banner is loaded on every device, but only the TV branch of
                    // onPostExecute reads it.
                    if (intent.hasExtra("tv_banner") & intent.getStringExtra("tv_banner") != null)
                    {
                        JSONObject banner = new JSONObject(intent.getStringExtra("tv_banner"));
                        if (banner.has("url"))
                        {
                            images.put("tv_banner", Utility.downloadBitmap(banner.getString("url")));
                        }
                        else if (banner.has("base64"))
                        {
                            byte[] decodedValue = Base64.decode(banner.getString("base64"), Base64.DEFAULT);
                            images.put("tv_banner", BitmapFactory.decodeByteArray(decodedValue, 0, decodedValue.length));
                        }
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

                // ── 4. Banner — URL or Base64 ──
                try
                {
                    if (intent.hasExtra("banner") & intent.getStringExtra("banner") != null)
                    {
                        JSONObject bannerData = new JSONObject(intent.getStringExtra("banner"));
                        if (bannerData.has("url"))
                        {
                            images.put("banner", Utility.downloadBitmap(bannerData.getString("url")));
                        }
                        else if (bannerData.has("base64"))
                        {
                            byte[] decodedValue = Base64.decode(bannerData.getString("base64"), Base64.DEFAULT);
                            images.put("banner", BitmapFactory.decodeByteArray(decodedValue, 0, decodedValue.length));
                        }
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

                // ── 5. Expanded banner — URL or Base64 ──
                try
                {
                    if (intent.hasExtra("banner_expanded") && intent.getStringExtra("banner_expanded") != null)
                    {
                        JSONObject bannerData = new JSONObject(intent.getStringExtra("banner_expanded"));
                        if (bannerData.has("url"))
                        {
                            images.put("banner_expanded", Utility.downloadBitmap(bannerData.getString("url")));
                        }
                        else if (bannerData.has("base64"))
                        {
                            byte[] decodedValue = Base64.decode(bannerData.getString("base64"), Base64.DEFAULT);
                            images.put("banner_expanded", BitmapFactory.decodeByteArray(decodedValue, 0, decodedValue.length));
                        }
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

                // Entries for images that failed to decode may be stored as null, which is why
                // onPostExecute checks each get result rather than relying on the key being
                // present.
                return images;
            } catch (Exception e)
            {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Reads titleColor from the assets JSON, not from customStyle. A missing or unparsable
         * value is printed and leaves the layout's default title color.
         */
        public final void applyTitleColor(RemoteViews expandedView)
        {
            try
            {
                JSONObject aData = new JSONObject(intent.getStringExtra("assets"));
                if (aData.has("titleColor"))
                {
                    expandedView.setTextColor(R.id.asset_title, Color.parseColor(aData.getString("titleColor")));
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        public final int getAverageColor(Bitmap bitmap)
        {
            // Filtered scaling down to a single pixel blends the whole image into one color, which
            // is then used as the notification tint.
            Bitmap tiny = Bitmap.createScaledBitmap(bitmap, 1, 1, true);
            int color = tiny.getPixel(0, 0);
            tiny.recycle();
            return color;
        }
    }
}
