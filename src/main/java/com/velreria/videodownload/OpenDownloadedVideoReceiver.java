/*
 * Builds VIEW intents that open a downloaded file in another app and wraps one as a PendingIntent
 * for a notification; the receiver itself only shows a toast.
 */
package com.velreria.videodownload;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;

public class OpenDownloadedVideoReceiver extends BroadcastReceiver {

    public OpenDownloadedVideoReceiver() {
    }

    public static PendingIntent createPendingIntentToNotification(String fullFileName, String extension) {
        Intent intent = OpenDownloadedVideoReceiver.getOpenFileIntent(fullFileName, extension);
        // Lets the opening app read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // With the fixed request code 0 and FLAG_CANCEL_CURRENT, each call cancels the previous
        // PendingIntent, so only the newest one stays valid.
        return PendingIntent.getActivity(MainActivity.context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public static Intent getOpenFileIntent(String fullFileName, String extension) {
        Uri uri = null;
        // From Android Q the stored name is already a content URI string, matching
        // OutputStreamHelper. From N it becomes a FileProvider URI under the package name plus
        // .provider. Before N it is a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            uri = Uri.parse(fullFileName);
        } else {
            File file = new File(fullFileName);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(MainActivity.context, MainActivity.context.getApplicationContext().getPackageName() + ".provider", file);
            } else {
                uri = Uri.fromFile(file);
            }
        }

        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        // The extension is looked up without a dot: mp4 gives video/mp4, and an unknown extension
        // leaves the type null.
        String type = mimeTypeMap.getMimeTypeFromExtension(extension);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type);
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context, "File Opened", Toast.LENGTH_SHORT).show();
    }
}
