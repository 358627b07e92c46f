/*
 * Creates the progress notification for one download. On Android O and later, a high-importance
 * channel is registered first. The builder gets the file name as title, a 0-of-100 bar and a Stop
 * action aimed at StopDownloadReceiver. SingleDownloadTask later updates the text and progress on
 * the returned builder.
 */
package com.velreria.videodownload;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

public class ProgressNotificationBuilder {
    public NotificationChannel getNotificationChannel(int importance) {
        NotificationChannel notificationChannel = null;
        // Returns null below Android O, where notification channels do not exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = "Video Download";
            String description = "Video Download";

            // Video Download serves as both the channel id and the visible name; registering an
            // existing id again does not create a second channel.
            notificationChannel = new NotificationChannel(name, description, importance);
            notificationChannel.setDescription(description);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        }

        return notificationChannel;
    }

    public NotificationCompat.Builder getNotificationBuilder(NotificationManager notificationManager, VideoDownloadModel videoDownloadModel) {
        NotificationChannel notificationChannel;
        NotificationCompat.Builder builder = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = getNotificationChannel(NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
            builder =  new NotificationCompat.Builder(MainActivity.context, notificationChannel.getId());
        } else {
            builder =  new NotificationCompat.Builder(MainActivity.context);
        }

        // setOnlyAlertOnce makes only the first notify with this builder sound, so the per-second
        // progress updates stay silent.
        builder.setSmallIcon(R.mipmap.round_video_library_black_24)
                .setContentTitle(videoDownloadModel.videoFileName)
                .setColor(MainActivity.context.getResources().getColor(R.color.black))
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setOnlyAlertOnce(true)
                .setProgress(100, 0, false)
                .addAction(R.mipmap.baseline_done_white_24, "Stop", StopDownloadReceiver.createPendingIntentToNotification(videoDownloadModel));

        return builder;
    }
}
