/*
 * Shows a short toast through the static application context, so any class can call it once
 * MainActivity.onCreate has run.
 */
package com.velreria.videodownload;

import android.widget.Toast;

public class ToastHelper {

    public static void showToast(String text) {
        Toast.makeText(MainActivity.context, text, Toast.LENGTH_SHORT).show();
    }
}
