/*
 * Turns each enqueued push intent into app work. A serialized "command" extra goes to the
 * subclass's handleCommand, and a "notification" extra becomes a posted notification. Subclasses
 * supply both abstract methods; this base class owns channel setup and notification ids.
 */
package com.zaltelio.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.zaltelio.service.data.CommandInfo;
import com.zaltelio.service.data.NotificationInfo;

/**
 * The app's handler of push messages: FirebaseService enqueues each message to it. A command goes
 * to handleCommand; a notification is built, handed to customizeNotification and posted.
 */
public abstract class ZaltelioService extends JobIntentService {
    /**
     * Static and incremented on each post, so every notification gets a new id and does not
     * replace earlier ones.
     */
    private static int notificationId = 1;

    protected abstract boolean handleCommand(CommandInfo commandInfo);

    protected abstract void customizeNotification(ZaltelioNotificationBuilder builder, NotificationInfo notificationInfo);

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        CommandInfo commandInfo = (CommandInfo) intent.getSerializableExtra("command");
        // An intent may carry both extras; the command runs first, and its boolean result is
        // ignored.
        if (commandInfo != null) {
            handleCommand(commandInfo);
        }
        NotificationInfo notificationInfo = (NotificationInfo) intent.getSerializableExtra("notification");
        if (notificationInfo != null) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Channels exist only from Android O, and creating an existing channel again does not
            // reset the user's settings for it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel(ZaltelioNotificationBuilder.CHANNEL_ID,
                        getApplicationInfo().loadLabel(getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
            }
            ZaltelioNotificationBuilder builder = new ZaltelioNotificationBuilder(this, notificationInfo);
            customizeNotification(builder, notificationInfo);
            manager.notify(notificationId++, builder.build());
        }
    }
}
