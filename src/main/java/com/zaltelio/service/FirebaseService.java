/*
 * Receives Firebase Messaging pushes, stores each message's to field in lastToken, and parses the
 * data payload's notification and command JSON strings into NotificationInfo and CommandInfo. When
 * either is present, it builds an intent for the app's notification-received action, limited to
 * this app's package. The intent goes to the first matching service through
 * JobIntentService.enqueueWork, provided that service requires BIND_JOB_SERVICE. The Gson instance
 * used for parsing is created in onCreate, which the framework runs before delivering messages.
 */
package com.zaltelio.service;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import androidx.core.app.JobIntentService;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaltelio.service.data.CommandInfo;
import com.zaltelio.service.data.NotificationInfo;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class FirebaseService extends FirebaseMessagingService {

    /**
     * Read by Helper.sendAction as the push token to report; null until a message arrives in this
     * process.
     */
    public static String lastToken;

    private Gson gson;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        lastToken = remoteMessage.getTo();

        dispatchMessage(remoteMessage);
    }

    private void dispatchMessage(RemoteMessage remoteMessage) {
        Map<String, String> remoteMessageData = remoteMessage.getData();
        if (remoteMessageData == null) return;

        String json = remoteMessageData.get("notification");
        Type type = new TypeToken<NotificationInfo>() {
        }.getType();
        // Gson returns null for a null string, so a missing notification or command entry leaves
        // that object null.
        NotificationInfo notificationInfo = gson.fromJson(json, type);

        json = remoteMessageData.get("command");
        type = new TypeToken<CommandInfo>() {
        }.getType();
        CommandInfo commandInfo = gson.fromJson(json, type);

        if (notificationInfo == null && commandInfo == null)
            return;

        Intent intent = new Intent();
        intent.setAction(getString(R.string.zaltelio_action_notification_received));
        intent.setPackage(getApplication().getPackageName());
        intent.putExtra("remoteMessage", remoteMessage);
        // This first query, with MATCH_ALL, only checks that some service in the package handles
        // the action, before any parsed extras are attached.
        List<ResolveInfo> resolveInfos = getPackageManager().queryIntentServices(
                intent, PackageManager.MATCH_ALL);
        if (resolveInfos.size() > 0) {
            // at least one service is handling this message
            if (notificationInfo != null) {
                intent.putExtra("notification", notificationInfo);
            }
            if (commandInfo != null) {
                intent.putExtra("command", commandInfo);
            }

            // retrieve the service we want to start
            List<ResolveInfo> ris =
                    getPackageManager().queryIntentServices(intent, 0);
            if (ris.size() <= 0) {
                // do nothing
            } else {
                // Only the first resolved service is considered; if its declared permission is not
                // BIND_JOB_SERVICE, the message is dropped.
                ResolveInfo ri = ris.get(0);
                // make sure the service is declared with the correct permission
                if (ri != null && ri.serviceInfo != null) {
                    if (ri.serviceInfo.permission != null) {
                        String permission = ri.serviceInfo.permission;
                        if (permission.equals("android.permission.BIND_JOB_SERVICE")) {
                            try {
                                // Work is enqueued under the fixed job id 10001 with the service
                                // class loaded by name; a ClassNotFoundException drops the
                                // message.
                                JobIntentService.enqueueWork(this,
                                        Class.forName(ri.serviceInfo.name),
                                        10001, intent);
                            } catch (ClassNotFoundException ignore) {
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        gson = new Gson();
    }
}
