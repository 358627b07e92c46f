/*
 * Wires MainActivity's shared list view to the download list and starts downloads on click.
 * createAdapter and createOnItemClickListener each act only when nothing is set yet, so calling
 * them again keeps the existing adapter and listener. A click on an item with status 0 or 3 marks
 * it 1 and starts DownloadService with its URL. A click on status 1 or 2 only shows a toast.
 */
package com.velreria.videodownload;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

public class ListViewHelper {

    public static void createAdapter() {
        // The adapter wraps MainActivity.videoDownloadList itself, so items added to that list
        // appear once notifyDataSetChanged runs.
        if (MainActivity.videoDownloadListView.getAdapter() == null) {
            //create the Adapter for getting the items
            Adapter _adapter = new Adapter(MainActivity.context, R.layout.videolist_item, MainActivity.videoDownloadList);
            //set the adapter
            MainActivity.videoDownloadListView.setAdapter(_adapter);
        }
    }

    public static void createOnItemClickListener() {
        if (MainActivity.videoDownloadListView.getOnItemClickListener() == null) {
            MainActivity.videoDownloadListView.setOnItemClickListener(new VideoItemClickListener());
        }
    }

    static class VideoItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(MainActivity.videoDownloadList.get(position).downloadStatus == 0 || MainActivity.videoDownloadList.get(position).downloadStatus == 3) {
                // Setting status 1 before the service starts means a second click only shows the
                // already-downloading toast. The download loop in FileOnDeviceHelper.downloadFile
                // also runs only while the status is 1.
                MainActivity.videoDownloadList.get(position).downloadStatus = 1;
                ((Adapter)MainActivity.videoDownloadListView.getAdapter()).notifyDataSetChanged();
                Toast.makeText(MainActivity.context, (" Download started: " + MainActivity.videoDownloadList.get(position).videoFileName), Toast.LENGTH_SHORT).show();

                Intent startDownloadServiceIntent = new Intent(MainActivity.context, DownloadService.class);
                // Add data to the intent
                startDownloadServiceIntent.putExtra("videoUrl", MainActivity.videoDownloadList.get(position).videoUrl);
                // The videoUrl extra is the key that DownloadService reads to find this model in
                // the shared list.
                MainActivity.context.startService(startDownloadServiceIntent);
            }
            else if(MainActivity.videoDownloadList.get(position).downloadStatus == 1){
                Toast.makeText(MainActivity.context, (" Already downloading now: " + MainActivity.videoDownloadList.get(position).videoFileName), Toast.LENGTH_SHORT).show();
            }
            else if(MainActivity.videoDownloadList.get(position).downloadStatus == 2){
                Toast.makeText(MainActivity.context, (" Already downloaded: " + MainActivity.videoDownloadList.get(position).videoFileName), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
