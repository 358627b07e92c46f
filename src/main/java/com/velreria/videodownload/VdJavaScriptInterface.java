package com.velreria.videodownload;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

/**
 * Bridge object for a WebView: page JavaScript can call showHTML, which writes the given markup to
 * the debug log.
 */
public class VdJavaScriptInterface {
    private Context ctx;

    VdJavaScriptInterface(Context ctx) {
        this.ctx = ctx;
    }

    @JavascriptInterface
    @SuppressWarnings("unused")
    public void showHTML(String html) {
        Log.d("JAVASCRIPTINTERFACE", html);
    }
}
