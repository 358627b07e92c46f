package com.velreria.videodownload;

import java.net.URL;
import java.net.URLConnection;

public class FileHelper {
    /**
     * Returns the first entry whose URL matches ignoring case, or null when none does.
     */
    public static VideoDownloadModel getVideoDownloadModelByURL(String videoUrl){
        // Size lookup threads add to the list, so it is walked under the list's lock.
        synchronized (MainActivity.videoDownloadList) {
            for(VideoDownloadModel videoDownloadModel : MainActivity.videoDownloadList) {
                if (videoDownloadModel.videoUrl.equalsIgnoreCase(videoUrl)) {
                    return videoDownloadModel;
                }
            }
        }

        return null;
    };

    /**
     * position must be a valid list index; otherwise List.get throws IndexOutOfBoundsException.
     */
    public static boolean itemExists(String videoUrl, int position) {
        return MainActivity.videoDownloadList.get(position).videoUrl.equalsIgnoreCase(videoUrl);
    }

    public static VideoDownloadModel createNewDownloadFile(URL url, URLConnection urlConnection) {
        VideoDownloadModel newDlItem = new VideoDownloadModel();
        // The name is the last path segment cut to 10 characters, e.g. ".../holiday_video.mp4"
        // gives "holiday_vi". That cut often drops the extension, so getFileExtension then falls
        // back to "mp4".
        newDlItem.videoFileName = url.toString().substring(url.toString().lastIndexOf("/") + 1);
        newDlItem.videoFileName = newDlItem.videoFileName.substring(0, (newDlItem.videoFileName.length() > 10 ? 10 : newDlItem.videoFileName.length()));
        newDlItem.videoUrl = url.toString();
        newDlItem.videoSize = FileSizeHelper.getFileSize(urlConnection);
        // New items start at 0, which means not started.
        newDlItem.downloadStatus = 0;

        return newDlItem;
    }

    public static void addVideItemToVideList(VideoDownloadModel queItem) {
        // Runs on a size lookup thread, under the lock that MainActivity takes for the list.
        synchronized (MainActivity.videoDownloadList) {
            boolean alreadyListed = false;
            // only add the item if its URL is not in the list yet
            for(int i = 0; i < MainActivity.videoDownloadList.size(); i++) {
                if(FileHelper.itemExists(queItem.videoUrl, i)) {
                    alreadyListed = true;
                    break;
                }
            }

            if(!alreadyListed) {
                MainActivity.videoDownloadList.add(queItem);
            }
        }
    }

    /**
     * Status 0 makes the row show the save icon again and lets a click restart it. Touches the
     * list's views, so it must run on the main thread.
     */
    public static void corruptFileDownload(String url){
        VideoDownloadModel videoDownloadModel = FileHelper.getVideoDownloadModelByURL(url);

        videoDownloadModel.downloadStatus= 0;
        videoDownloadModel.downloadPercentage = 0;
        ((Adapter)MainActivity.videoDownloadListView.getAdapter()).notifyDataSetChanged();

        videoDownloadModel.notification_builder.setOnlyAlertOnce(false);
        videoDownloadModel.notification_builder.setContentText("Download failed! ")
                // Removes the progress bar
                .setProgress(0,0,false);
        videoDownloadModel.notification_builder.mActions.clear();
        videoDownloadModel.notification_manager.notify(videoDownloadModel.notificationId, videoDownloadModel.notification_builder.build());
    }
}
