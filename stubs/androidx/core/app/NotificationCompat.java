// Stand-in for androidx.core's NotificationCompat (no registry serves androidx.core as a jar). The
// builder hands each setting on to the framework's android.app.Notification.Builder, which builds
// the real Notification.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.RemoteViews;

public final class NotificationCompat {
    public static final int PRIORITY_MAX = 2;

    private NotificationCompat() {
    }

    public static final class Builder {
        private final Notification.Builder builder;

        @SuppressWarnings("deprecation")
        public Builder(Context context, String channelId) {
            builder = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
        }

        public Builder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder setLargeIcon(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        public Builder setStyle(Style style) {
            // A null style throws NullPointerException here, while androidx accepts null.
            builder.setStyle(style.frameworkStyle());
            return this;
        }

        @SuppressWarnings("deprecation")
        public Builder setPriority(int priority) {
            builder.setPriority(priority);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Builder setColor(int argb) {
            // No API level check here, while androidx applies the color only from API 21.
            builder.setColor(argb);
            return this;
        }

        public Builder setColorized(boolean colorize) {
            if (Build.VERSION.SDK_INT >= 26) {
                builder.setColorized(colorize);
            }
            return this;
        }

        @SuppressWarnings("deprecation")
        public Builder setContent(RemoteViews views) {
            builder.setContent(views);
            return this;
        }

        public Builder setCustomContentView(RemoteViews contentView) {
            if (Build.VERSION.SDK_INT >= 24) {
                builder.setCustomContentView(contentView);
            } else {
                setContent(contentView);
            }
            return this;
        }

        public Builder setCustomBigContentView(RemoteViews contentView) {
            if (Build.VERSION.SDK_INT >= 24) {
                // Below API 24 this drops the view, while androidx sets it as the notification's
                // bigContentView.
                builder.setCustomBigContentView(contentView);
            }
            return this;
        }

        public Builder setCustomHeadsUpContentView(RemoteViews contentView) {
            if (Build.VERSION.SDK_INT >= 24) {
                // Below API 24 this drops the view, while androidx sets headsUpContentView from
                // API 21.
                builder.setCustomHeadsUpContentView(contentView);
            }
            return this;
        }

        public Notification build() {
            return builder.build();
        }
    }

    public abstract static class Style {
        abstract Notification.Style frameworkStyle();
    }

    public static final class BigPictureStyle extends Style {
        private final Notification.BigPictureStyle style = new Notification.BigPictureStyle();

        public BigPictureStyle bigPicture(Bitmap picture) {
            style.bigPicture(picture);
            return this;
        }

        public BigPictureStyle bigLargeIcon(Bitmap icon) {
            style.bigLargeIcon(icon);
            return this;
        }

        @Override
        Notification.Style frameworkStyle() {
            return style;
        }
    }

    public static final class BigTextStyle extends Style {
        private final Notification.BigTextStyle style = new Notification.BigTextStyle();

        public BigTextStyle bigText(CharSequence text) {
            style.bigText(text);
            return this;
        }

        @Override
        Notification.Style frameworkStyle() {
            return style;
        }
    }
}
