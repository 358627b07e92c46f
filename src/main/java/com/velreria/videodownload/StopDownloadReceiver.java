/*
 * Handles the notification's Stop action. The URL extra finds the list entry, and status 3 ends
 * its copy and progress loops. Then the list, the notification and UPDATE_PROGRESS listeners are
 * refreshed, and a toast names the file. A URL that is not on the list does nothing.
 */
package com.velreria.videodownload;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class StopDownloadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getExtras().get("videoUrl") != null) {
            String videoUrl = (String) intent.getExtras().get("videoUrl");
            VideoDownloadModel videoDownloadModel = FileHelper.getVideoDownloadModelByURL(videoUrl);
            if (videoDownloadModel != null) {
                videoDownloadModel.downloadStatus = 3;

                // Reaches the dialog's adapter through the static list view so the rows redraw
                // with the new status.
                Adapter adapter = (Adapter) (MainActivity.videoDownloadListView.getAdapter());
                adapter.notifyDataSetChanged();
                // Reposts the notification under notificationId with the builder's current state.
                videoDownloadModel.notification_manager.notify(videoDownloadModel.notificationId, videoDownloadModel.notification_builder.build());

                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("UPDATE_PROGRESS");
                broadcastIntent.putExtra("videoUrl", videoDownloadModel.videoUrl);
                MainActivity.context.sendBroadcast(broadcastIntent);

                String message = "Download Canceled: " + videoDownloadModel.videoFileName;
                int duration = Toast.LENGTH_SHORT;
                Toast.makeText(context, message, duration).show();
            }
        }
    }

    /**
     * FLAG_UPDATE_CURRENT lets a repeat call for the same URL reuse its PendingIntent with fresh
     * extras.
     */
    public static PendingIntent createPendingIntentToNotification(VideoDownloadModel videoDownloadModel) {
        Intent intent = new Intent(MainActivity.context, StopDownloadReceiver.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("videoUrl", videoDownloadModel.videoUrl);

        // Extras do not tell PendingIntents apart, so each URL gets its own request code; with one
        // shared code every Stop action would carry the latest download's URL.
        return PendingIntent.getBroadcast(MainActivity.context, videoDownloadModel.videoUrl.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
