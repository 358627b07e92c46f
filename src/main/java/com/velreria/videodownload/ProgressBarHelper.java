/*
 * Background task that copies one list entry's download percentage onto its row's progress bar
 * once a second while the video list dialog is open. If the entry reaches 100 percent with the
 * dialog still showing, it posts a main-thread swap of the bar for a done icon and marks the entry
 * status 2. If the dialog closes first, the loop ends and the status is left unchanged.
 */
package com.velreria.videodownload;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

public class ProgressBarHelper extends AsyncTask {

    ProgressBar progressBar;
    /**
     * Position in videoDownloadList, read again each second, so it refers to whichever entry holds
     * that position at the time.
     */
    int index;
    ImageView imageView;
    Handler mainHandler = new Handler(Looper.getMainLooper());
    Runnable myRunnable = null;

    public ProgressBarHelper(ProgressBar progressBar, ImageView imageView, int index) {
        this.progressBar = progressBar;
        this.index = index;
        this.imageView = imageView;
    }

    public void refreshProgressBar() {
        int percentage = MainActivity.videoDownloadList.get(index).downloadPercentage;
        while (MainActivity.dialog.isShowing() && percentage < 100) {
            percentage = MainActivity.videoDownloadList.get(index).downloadPercentage;
            progressBar.setIndeterminate(false);
            progressBar.invalidate();
            progressBar.setProgress(percentage);

            SystemClock.sleep(1000);
        }

        if (MainActivity.dialog.isShowing() == true) {
            // This runs in the background; views may only be changed on the main thread.
            myRunnable = new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.INVISIBLE);
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageResource(R.mipmap.baseline_done_white_24);
                }
            };
            mainHandler.post(myRunnable);

            MainActivity.videoDownloadList.get(index).downloadStatus = 2;
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        refreshProgressBar();
        return null;
    }
}
