/*
 * Runs as a manual entry point rather than a check. It grants the storage permission and launches
 * MainActivity with a launcher intent, or with a shared-text intent when the 'share' system
 * property is set. It then prints whether each of four views is visible and the URL the WebView
 * last loaded, so the first screen can be read without a device.
 */
package com.velreria.videodownload;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the phone would (mvn -B -q test -Dtest=Launch [-Dshare=TEXT]) and prints the
 * screen. Its name keeps it out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Null when no share text is given on the command line, which selects the launcher start.
        String share = System.getProperty("share");
        Intent intent = share == null
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, share);
        Activity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        System.out.println("search panel visible: " + visible(activity, R.id.searchConstraintLayout));
        System.out.println("web view visible: " + visible(activity, R.id.webView));
        System.out.println("Home button visible: " + visible(activity, R.id.floatingActionHomeButton));
        System.out.println("Videos button visible: " + visible(activity, R.id.floatingActionVideoListButton));
        System.out.println("web view loaded: " + shadowOf(webView).getLastLoadedUrl());
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both print false.
     */
    private static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
