/*
 * Shows each VideoDownloadModel in a shared list as a row with its name, a formatted size, and an
 * icon or circular progress bar chosen by downloadStatus. getItem and getView both read the list
 * passed to the constructor. ListViewHelper passes MainActivity.videoDownloadList, so changes to
 * that list appear after notifyDataSetChanged. While a row is downloading, getView hands its
 * progress bar to the model so DownloadBroadRequestReceiver can move it.
 */
package com.velreria.videodownload;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

public class Adapter extends ArrayAdapter {

    Context mContext;
    int resourceID;
    List<VideoDownloadModel> videoDownloadList;

    public Adapter(Context context, int resource, List<VideoDownloadModel> videoDownloadList) {
        super(context, resource, videoDownloadList);

        mContext  =context;
        resourceID  =resource;
        this.videoDownloadList  = videoDownloadList;
    }

    @Override
    public VideoDownloadModel getItem(int position) {
        return videoDownloadList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //Layout über den LayoutInflater dem convertView hinzufügen
        convertView = LayoutInflater.from(mContext).inflate(resourceID,parent, false);
        ((TextView)convertView.findViewById(R.id.videoListItemDescription)).setText(videoDownloadList.get(position).videoFileName);
        ((TextView)convertView.findViewById(R.id.videoListItemSize)).setText(StringHelper.getFormattedVideoSize(position));

        ImageView downloadImageView = ((ImageView)convertView.findViewById(R.id.imageView1));
        // Statuses 0 and 3 are the states a click can start, and they show the save icon; 1 shows
        // the progress bar at downloadPercentage; 2 shows the done icon. Any other value leaves
        // the freshly inflated layout as it is.
        if(videoDownloadList.get(position).downloadStatus == 0 || videoDownloadList.get(position).downloadStatus == 3) {
            downloadImageView.setVisibility(View.VISIBLE);
            downloadImageView.setBackgroundResource(R.mipmap.baseline_save_alt_white_24);
        }
        else if(videoDownloadList.get(position).downloadStatus == 1){
            downloadImageView.setVisibility(View.INVISIBLE);
            final ProgressBar mProgress = (ProgressBar) convertView.findViewById(R.id.progress_circular1);
            mProgress.setVisibility(View.VISIBLE);
            mProgress.setIndeterminate(false);
            mProgress.setProgress(videoDownloadList.get(position).downloadPercentage);
            // Each call inflates a new row, so the model keeps the bar from the latest getView for
            // this position, and the receiver updates that one.
            videoDownloadList.get(position).progressBar = mProgress;
        }
        else if(videoDownloadList.get(position).downloadStatus == 2){
            ((ProgressBar)convertView.findViewById(R.id.progress_circular1)).setVisibility(View.INVISIBLE);
            downloadImageView.setBackgroundResource(R.mipmap.baseline_done_white_24);
            downloadImageView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
}
