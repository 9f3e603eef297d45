/*
 * Extends a push-notification service base class. It returns false from handleCommand for every
 * command, and in customizeNotification it may redirect the notification's tap action to
 * MainActivity. The builder passed in is changed in place, with no return value.
 */
package ir.rallelor.dubshow.services;

import android.app.PendingIntent;
import android.content.Intent;

import com.zaltelio.service.ZaltelioNotificationBuilder;
import com.zaltelio.service.ZaltelioService;
import com.zaltelio.service.data.CommandInfo;
import com.zaltelio.service.data.NotificationInfo;

import ir.rallelor.dubshow.activity.MainActivity;

public class FirebaseHandler extends ZaltelioService {
    @Override
    protected boolean handleCommand(CommandInfo commandInfo) {
        return false;
    }

    @Override
    protected void customizeNotification(ZaltelioNotificationBuilder builder, NotificationInfo notificationInfo) {

        // Tap action is replaced only when there is no command entry and getAction().getType() is 0; otherwise
        // the builder is left as is.
        if (notificationInfo.getAction().getData().get("command")==null &&
                notificationInfo.getAction().getType() == 0) {

            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            // NEW_TASK is needed because the activity is started from a service context, which has
            // no task of its own.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 0 with FLAG_UPDATE_CURRENT makes every such notification share one
            // PendingIntent, and each new one updates the existing intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setPendingIntent(pendingIntent);

        }
    }
}
