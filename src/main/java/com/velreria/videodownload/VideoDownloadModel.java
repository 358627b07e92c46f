/*
 * Mutable record for one video download, holding its name, source URL, saved path, byte counts,
 * status and percentage, plus the progress bar and notification objects used to display it.
 */
package com.velreria.videodownload;

import android.app.NotificationManager;
import android.support.v4.app.NotificationCompat;
import android.widget.ProgressBar;

public class VideoDownloadModel
{

	public VideoDownloadModel() {
    }

    public String videoFileName = "";

	public String videoUrl = "";
	
	public String videoFileFullPath = "";
	
	public long videoSize = 0;
	
	public long downloadedSize = 0;
	
	public int downloadStatus = 0;
	
	public int downloadPercentage = 0;
	
	public ProgressBar progressBar = null;
	public NotificationManager notification_manager = null;
	public NotificationCompat.Builder notification_builder = null;
	public int notificationId = 0;

}
