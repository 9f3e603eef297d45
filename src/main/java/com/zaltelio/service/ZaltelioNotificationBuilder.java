package com.zaltelio.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.zaltelio.service.data.NotificationInfo;

/**
 * Builds a push notification; its tap goes through ClickReportService, which reports the click and
 * then sends the PendingIntent given to setPendingIntent().
 */
public class ZaltelioNotificationBuilder {
    static final String CHANNEL_ID = "zaltelio";

    private final Context context;
    private final NotificationCompat.Builder builder;

    ZaltelioNotificationBuilder(Context context, NotificationInfo info) {
        this.context = context;
        builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(info.title)
                .setContentText(info.text)
                .setAutoCancel(true);
    }

    /**
     * Sets what a tap on the notification opens.
     */
    public ZaltelioNotificationBuilder setPendingIntent(PendingIntent userPendingIntent) {
        Intent intent = new Intent(context, ClickReportService.class)
                .putExtra("userPendingIntent", userPendingIntent);
        builder.setContentIntent(PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return this;
    }

    Notification build() {
        return builder.build();
    }
}
