package com.velreria.videodownload;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

/**
 * Start-only service; onBind returns null, so it cannot be bound.
 */
public class DownloadService extends Service {
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // Get extra data included in the Intent
        String videoUrl = (String) intent.getExtras().get("videoUrl");
        VideoDownloadModel videoDownloadModel = null;
        // URLs are compared ignoring case, and the last match is kept.
        for(int i = 0; i < MainActivity.videoDownloadList.size(); i++) {
            if (videoUrl.equalsIgnoreCase(MainActivity.videoDownloadList.get(i).videoUrl)) {
                videoDownloadModel = MainActivity.videoDownloadList.get(i);
            }
        }

        final ProgressNotificationBuilder progressNotificationBuilder = new ProgressNotificationBuilder();
        final NotificationManager mNotifyManager = (NotificationManager) MainActivity.context.getSystemService(Context.NOTIFICATION_SERVICE);
        final NotificationCompat.Builder notificationBuilder = progressNotificationBuilder.getNotificationBuilder(mNotifyManager, videoDownloadModel);

        // startId doubles as the notification id, so each start request gets its own notification.
        // Storing the id on the model lets the receiver update that same notification.
        mNotifyManager.notify(startId,notificationBuilder.build());

        videoDownloadModel.notification_manager = mNotifyManager;
        videoDownloadModel.notification_builder = notificationBuilder;
        videoDownloadModel.notificationId = startId;

        // Start new thread
        Runnable r = new DownloadTask(mNotifyManager, notificationBuilder, startId, videoDownloadModel);

        new Thread(r).start();

        // The download list lives only in the app's process, so a service that the system kills is
        // not started again (START_STICKY would start it with a null intent and nothing to download).
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
