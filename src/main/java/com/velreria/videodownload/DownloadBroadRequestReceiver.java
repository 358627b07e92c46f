/*
 * Reacts to a broadcast that carries a videoUrl extra by finding that download's model and
 * updating its UI. For status 1 below 100 percent it moves the row's progress bar. At 100 percent
 * it marks the model done, refreshes the list and turns the notification into a completion notice
 * with an Open action. For status 3 it turns the notification into a cancel notice. It relies on
 * DownloadService having set the model's notification builder, manager and id first.
 */
package com.velreria.videodownload;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DownloadBroadRequestReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Get extra data included in the Intent
        String videoUrl = (String) intent.getExtras().get("videoUrl");

        VideoDownloadModel videoDownloadModel = FileHelper.getVideoDownloadModelByURL(videoUrl);

        if(videoDownloadModel.downloadStatus == 1) {
            if(videoDownloadModel.downloadPercentage < 100){
                videoDownloadModel.progressBar.setProgress(videoDownloadModel.downloadPercentage);
            }
            else{
                // Setting status 2 before notifyDataSetChanged makes the Adapter redraw the row
                // with the done icon.
                videoDownloadModel.downloadStatus = 2;
                ((Adapter)MainActivity.videoDownloadListView.getAdapter()).notifyDataSetChanged();
                videoDownloadModel.notification_builder.setOnlyAlertOnce(false);
                videoDownloadModel.notification_builder.setContentText("Download complete " + "\u2022" + " " + StringHelper.getFormattedVideoSizeByVideoSize(videoDownloadModel.videoSize))
                        // Removes the progress bar
                        .setProgress(0,0,false);
                videoDownloadModel.notification_builder.mActions.clear();

                String urlFileName = videoDownloadModel.videoUrl.substring(videoDownloadModel.videoUrl.lastIndexOf("/") + 1);
                // Takes the text after the last dot of the URL's last path part, e.g.
                // .../clip.webm gives webm. A name with no dot yields the whole name, and only an
                // empty result, as from a name ending in a dot, falls back to mp4.
                String extension = urlFileName.substring(urlFileName.lastIndexOf(".") + 1);
                if(extension == null || extension.isEmpty()){
                    extension = "mp4";
                }

                // One pending intent serves both the Open button and a tap on the notification,
                // and auto-cancel dismisses the notification after either is used.
                PendingIntent pIntent = OpenDownloadedVideoReceiver.createPendingIntentToNotification(videoDownloadModel.videoFileFullPath, extension);
                videoDownloadModel.notification_builder.addAction(R.mipmap.baseline_done_white_24, "Open", pIntent);
                videoDownloadModel.notification_builder.setContentIntent(pIntent);
                videoDownloadModel.notification_builder.setAutoCancel(true);

                videoDownloadModel.notification_manager.notify(videoDownloadModel.notificationId, videoDownloadModel.notification_builder.build());
            }
        }
        else if(videoDownloadModel.downloadStatus == 3){
            videoDownloadModel.notification_builder.setOnlyAlertOnce(false);
            videoDownloadModel.notification_builder.setContentText("Download canceled!")
                    // Removes the progress bar
                    .setProgress(0,0,false);
            videoDownloadModel.notification_builder.mActions.clear();
            videoDownloadModel.notification_builder.setAutoCancel(true);

            videoDownloadModel.notification_manager.notify(videoDownloadModel.notificationId, videoDownloadModel.notification_builder.build());
        }
    }
}
