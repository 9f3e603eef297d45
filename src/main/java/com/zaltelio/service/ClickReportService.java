/*
 * Handles each start command by reporting a "click" action to the push server. It then fires the
 * PendingIntent carried in the userPendingIntent extra, and the service stops itself once the
 * report request completes or fails.
 */
package com.zaltelio.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

public class ClickReportService extends Service implements Stoppable {
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Zaltelio zaltelio = Zaltelio.getInstance();
        Helper.requireInitialized(zaltelio);

        Helper.sendAction(this, "click", this);

        // The intent can be null when the system restarts the service, so the extra is read only
        // when an intent exists.
        PendingIntent pendingIntent = intent == null ? null : intent.getParcelableExtra("userPendingIntent");
        try {
            if (pendingIntent != null) pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void stop() {
        stopSelf();
    }
}
