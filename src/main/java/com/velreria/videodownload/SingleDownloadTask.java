/*
 * Reports progress for one download without moving any data:
 * OutputStreamHelper.writeToOutputStream advances downloadedSize, and this task turns it into a
 * percentage each second. The constructor sets the entry's status to 1, and both the copy loop and
 * this loop run only while that status holds.
 */
package com.velreria.videodownload;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

public class SingleDownloadTask extends AsyncTask {

    VideoDownloadModel videoDownloadModel;
    int startId;
    Intent broadcastIntent;

    public SingleDownloadTask(int startId, String videoUrl, String fullFileName) {
        this.startId = startId;

        // Expects the URL to be on the list already.
        videoDownloadModel = FileHelper.getVideoDownloadModelByURL(videoUrl);
        videoDownloadModel.downloadStatus = 1;
        videoDownloadModel.videoFileFullPath = fullFileName;
        // The file is new and empty, so a download started again after a stop counts from 0.
        videoDownloadModel.downloadedSize = 0;

        broadcastIntent = new Intent();
        broadcastIntent.setAction("UPDATE_PROGRESS");
        // The URL extra identifies which entry the broadcast is about.
        broadcastIntent.putExtra("videoUrl", videoDownloadModel.videoUrl);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        while (videoDownloadModel.downloadStatus == 1 &&
                videoDownloadModel != null &&
                videoDownloadModel.downloadPercentage < 100) {
            Log.e("SingleDownloadTask", "percentage start:");
            // The multiplication is done in long before the cast: 25,000,000 of 100,000,000 bytes
            // gives 25, shown as 25 MB / 100 MB.
            int percentage = (int) ((videoDownloadModel.downloadedSize * 100) / videoDownloadModel.videoSize);
            Log.e("SingleDownloadTask", "percentage end:" + percentage);
            videoDownloadModel.notification_builder.setContentText(StringHelper.getFormattedVideoSizeByVideoSize(videoDownloadModel.downloadedSize) + " / "
                    + StringHelper.getFormattedVideoSizeByVideoSize(videoDownloadModel.videoSize));
            videoDownloadModel.notification_builder.setProgress(100, percentage, false);
            // Notifying with the same startId replaces the one notification instead of stacking
            // new ones.
            videoDownloadModel.notification_manager.notify(startId, videoDownloadModel.notification_builder.build());
            videoDownloadModel.downloadPercentage = percentage;

            MainActivity.context.sendBroadcast(broadcastIntent);

            // At 100 the loop ends right after the final update without sleeping; a stop (status
            // 3) ends it at the next check.
            if (videoDownloadModel.downloadPercentage < 100) {
                SystemClock.sleep(1000);
            }
        }

        return null;
    }
}
