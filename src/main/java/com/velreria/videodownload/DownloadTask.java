/*
 * A Runnable that DownloadService starts on a new thread to launch a DownloadFileFromURL for one
 * model. It passes the service's startId through so the download work is tied to that start
 * request.
 */
package com.velreria.videodownload;

import android.app.NotificationManager;
import android.support.v4.app.NotificationCompat;

public class DownloadTask  implements Runnable {
    NotificationManager notification_manager;
    NotificationCompat.Builder notification_builder;
    int startId;
    VideoDownloadModel videoDownloadModel;

    public DownloadTask(NotificationManager notification_manager, NotificationCompat.Builder notification_builder, int startId, VideoDownloadModel videoDownloadModel){
        this.notification_manager = notification_manager;
        this.notification_builder = notification_builder;
        this.startId = startId;
        this.videoDownloadModel = videoDownloadModel;
    }

    @Override
    public void run() {
        // Do the task
        DownloadFileFromURL downloadFileFromURL = new DownloadFileFromURL();
        downloadFileFromURL.startId = startId;
        // The argument order matches DownloadFileFromURL, which reads the URL from index 0 and the
        // file name from index 1.
        downloadFileFromURL.execute(videoDownloadModel.videoUrl, videoDownloadModel.videoFileName);
    }
}
