/*
 * Runs the browser screen of the downloader: a search panel with a URL field, a WebView, and
 * floating home and video-list buttons. Typed or shared text is loaded as a URL, or as a Google
 * search when it does not parse as one, and the panel is hidden while the WebView shows. Each page
 * start drops status-0 entries from the shared static videoDownloadList. Each intercepted request
 * that looks like video starts a size lookup. The static fields are set in onCreate and read by
 * the helper, task and receiver classes, so those only work after it has run.
 */
package com.velreria.videodownload;

import adrt.ADRTLogCatReader;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {

    /**
     * Application context stored in onCreate; helpers use it for toasts, notifications, broadcasts
     * and the content resolver, so it is null until the first onCreate.
     */
    public static Context context = null;
    public static Button homeButtonView = null;
    public static Button videoListButtonView = null;
    /**
     * Status codes used by the shown code: 0 is removed on each page start; 1 is set when a
     * download task starts and keeps the copy and progress loops running; 2 is set by
     * ProgressBarHelper at 100 percent; 3 is set by StopDownloadReceiver.
     */
    public static List<VideoDownloadModel> videoDownloadList = new ArrayList<>();
    public static Activity activity = null;
    /**
     * Video list dialog; ProgressBarHelper polls isShowing on it, so it has to be assigned before
     * any progress task runs.
     */
    public static Dialog dialog;
    public static ListView videoDownloadListView = null;
    /**
     * Guards the start-page load so firstSeeingWebViewAction loads it at most once per activity
     * instance.
     */
    boolean firstSeeingWebView = true;
    WebView myWebView = null;
    EditText editText = null;
    LinearLayout searchConstraintLayout = null;
    Button clearButton = null;
    Button searchButton = null;
    ArrayList<String> names = new ArrayList<>();
    private AdView mAdView;
    private DownloadBroadRequestReceiver downloadBroadRequestReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ADRTLogCatReader.onContext(this, "com.aide.ui");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        context = getApplicationContext();
        activity = MainActivity.this;
        // All view and listener setup happens only when storage write permission is already
        // granted; otherwise only the permission request runs, and myWebView, editText, the
        // buttons and mAdView stay null in this instance.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // Initialize the Mobile Ads SDK.
            MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

            mAdView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            clearButton = (Button) findViewById(R.id.clearButton);
            clearButton.setOnClickListener(new ClearButtonClickListener());

            searchButton = (Button) findViewById(R.id.searchButton);
            searchButton.setOnClickListener(new SearchButtonClickListener());

            myWebView = (WebView) findViewById(R.id.webView);
            WebSettings webSettings = myWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            editText = (EditText) findViewById(R.id.urlText);

            // perform "Search" action from the keyboard.
            editText.setOnEditorActionListener(new UrlEditorActionListener());

            // text area change listener
            editText.addTextChangedListener(new UrlTextWatcher());

            // The client is installed before the first load so that the start page also goes
            // through page-start clearing and request interception.
            setWebViewClient();
            firstSeeingWebViewAction();

            // Receives the UPDATE_PROGRESS broadcasts that SingleDownloadTask sends each second
            // and StopDownloadReceiver sends on a stop; onDestroy unregisters it.
            IntentFilter filter = new IntentFilter("UPDATE_PROGRESS");
            downloadBroadRequestReceiver = new DownloadBroadRequestReceiver();
            registerReceiver(downloadBroadRequestReceiver, filter);

            // Text shared into the app is put in the field and run through the same path as a
            // search button press.
            if (getIntent().getStringExtra(Intent.EXTRA_TEXT) != null) {
                editText.setText(getIntent().getStringExtra(Intent.EXTRA_TEXT));
                searchButton.callOnClick();
            }
        } else {
            int PERMISSION_ALL = 1;
            String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions(MainActivity.activity, PERMISSIONS, PERMISSION_ALL);
        }
    }

    public void firstSeeingWebViewAction() {
        if (firstSeeingWebView == true) {
            myWebView.loadUrl("https://www.google.com");
            firstSeeingWebView = false;
        }
    }

    @Override
    public void onBackPressed() {
        // A launch from shared text leaves on back. onNewIntent does not replace the intent
        // getIntent returns, so text shared into an already running normal launch keeps the normal
        // back handling.
        if (getIntent().getStringExtra(Intent.EXTRA_TEXT) != null) {
            finish();
        } else {
            int visibility = ((LinearLayout) findViewById(R.id.searchConstraintLayout)).getVisibility();
            // In the browser the search panel is GONE (SearchButtonClickListener). Any other
            // visibility sends the task to the back.
            if (visibility == View.GONE) {
                if (myWebView.canGoBack() == true) {
                    myWebView.goBack();
                } else {
                    // With no history left, the browser returns to the search panel rather than
                    // leaving the app.
                    webViewHomeClick(homeButtonView);
                }
            } else {
                moveTaskToBack(true);
            }
        }
        // Every back press requests a fresh ad, whichever branch ran.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
        AdRequest adRequest = new AdRequest.Builder().build();
        // mAdView is still null when onCreate took the permission branch, so it is looked up here
        // before loading.
        if (mAdView == null) {
            mAdView = (AdView) findViewById(R.id.adView);
        }
        mAdView.loadAd(adRequest);
    }

    public void setWebViewClient() {
        myWebView.setWebViewClient(new VideoWebViewClient());
    }

    public void clearDownloadList() {
        // Web view, size lookup and download threads use the list too; they hold the same lock.
        synchronized (videoDownloadList) {
            // Walks by index and steps back after each removal so the shifted element is checked
            // too. For statuses [0,1,0], index 0 is removed and checked again, finding the 1, and
            // then index 1 is removed, leaving [1]. Entries with any other status stay.
            int i = 0;
            for (int max = videoDownloadList.size(); i < max; i++) {
                if (videoDownloadList.get(i).downloadStatus == 0) {
                    videoDownloadList.remove(i);
                    i--;
                    max = videoDownloadList.size();
                }
            }
        }
    }

    /**
     * The view argument is not read, so onBackPressed can pass homeButtonView even when it is
     * null. Reloading the start page behind the panel triggers onPageStarted, which clears the
     * list again.
     */
    public void webViewHomeClick(View view) {
        myWebView.setVisibility(View.INVISIBLE);
        myWebView.loadUrl("https://www.google.com");

        searchConstraintLayout = (LinearLayout) findViewById(R.id.searchConstraintLayout);
        homeButtonView = (Button) findViewById(R.id.floatingActionHomeButton);
        try {
            searchConstraintLayout.setVisibility(View.VISIBLE);
            homeButtonView.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    public void webViewVideoListClick(View view) {
        // An empty list shows a toast instead of an empty dialog.
        if (videoDownloadList.size() == 0) {
            ToastHelper.showToast(" No videos on download list!");
        } else {
            dialog = new Dialog(this);
            dialog.setContentView(R.layout.videolist_dialog);
            dialog.setTitle("Video Download list...");

            //adapter
            videoDownloadListView = (ListView) dialog.findViewById(R.id.List);

            // videoDownloadListView is assigned just above, before the adapter is built;
            // StopDownloadReceiver later reaches the adapter through the same field.
            ListViewHelper.createAdapter();
            ListViewHelper.createOnItemClickListener();

            WindowManager.LayoutParams lpWindow = dialog.getWindow().getAttributes();
            // Dims the screen behind the dialog to 90 percent.
            lpWindow.dimAmount = 0.9f;
            dialog.getWindow().setAttributes(lpWindow);
            dialog.show();
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }

    /** Called when the activity is about to be destroyed. */
    @Override
    public void onDestroy() {
        // Pairs with registerReceiver in onCreate, which a launch without permission skips.
        if (downloadBroadRequestReceiver != null) {
            unregisterReceiver(downloadBroadRequestReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Shared text arriving while the activity exists goes through the same search path as at
        // launch; an intent without EXTRA_TEXT is ignored.
        if (intent.getStringExtra(Intent.EXTRA_TEXT) != null) {
            editText.setText(intent.getStringExtra(Intent.EXTRA_TEXT));
            searchButton.callOnClick();
        }
    }

    class ClearButtonClickListener implements View.OnClickListener {
        private final MainActivity mainActivity;

        public ClearButtonClickListener() {
            mainActivity = MainActivity.this;
        }

        @Override
        public void onClick(View view) {
            // Clearing the field also hides the clear and search buttons through UrlTextWatcher.
            mainActivity.editText.setText(null);
        }
    }

    class SearchButtonClickListener implements View.OnClickListener {
        private final MainActivity mainActivity;

        public SearchButtonClickListener() {
            mainActivity = MainActivity.this;
        }

        @Override
        public void onClick(View view) {
            mainActivity.searchConstraintLayout = (LinearLayout) mainActivity.findViewById(R.id.searchConstraintLayout);

            URL url = null;
            try {
                url = new URL(mainActivity.editText.getText().toString());
            } catch (MalformedURLException e) {
                String query = mainActivity.editText.getText().toString();
                String replace = URLEncoder.encode(query);
                replace = "http://www.google.com/search?hl=en&q=".concat(replace).concat("&btnG=Search");
                try {
                    url = new URL(replace);
                } catch (MalformedURLException malformedURLException) {
                    malformedURLException.printStackTrace();
                }
                e.printStackTrace();
            }
            // A GONE panel is the state onBackPressed treats as browsing; the home button is shown
            // so the user can get back to the panel.
            mainActivity.searchConstraintLayout.setVisibility(View.GONE);
            mainActivity.myWebView.setVisibility(View.VISIBLE);

            MainActivity.homeButtonView = (Button) mainActivity.findViewById(R.id.floatingActionHomeButton);
            MainActivity.videoListButtonView = (Button) mainActivity.findViewById(R.id.floatingActionVideoListButton);
            MainActivity.homeButtonView.setVisibility(View.VISIBLE);

            mainActivity.myWebView.loadUrl(url.toString());
            InputMethodManager inputMethodManager = (InputMethodManager) MainActivity.context.getSystemService(INPUT_METHOD_SERVICE);

            inputMethodManager.hideSoftInputFromWindow(mainActivity.editText.getWindowToken(), 0);
            // Emptying the field after the load hides the clear and search buttons through
            // UrlTextWatcher.
            mainActivity.editText.setText(null);
        }
    }

    /**
     * Handles the keyboard's Search action with the same steps as SearchButtonClickListener,
     * reading the text from the edited view. It returns true to consume that action and false for
     * any other, so default handling runs.
     */
    class UrlEditorActionListener implements TextView.OnEditorActionListener {
        private final MainActivity mainActivity;

        public UrlEditorActionListener() {
            mainActivity = MainActivity.this;
        }

        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                mainActivity.searchConstraintLayout = (LinearLayout) mainActivity.findViewById(R.id.searchConstraintLayout);

                URL url = null;
                try {
                    url = new URL(view.getText().toString());
                } catch (MalformedURLException e) {
                    String query = view.getText().toString();
                    String replace = URLEncoder.encode(query);
                    replace = "http://www.google.com/search?hl=en&q=".concat(replace).concat("&btnG=Search");
                    try {
                        url = new URL(replace);
                    } catch (MalformedURLException malformedURLException) {
                        malformedURLException.printStackTrace();
                    }
                    e.printStackTrace();
                }
                mainActivity.searchConstraintLayout.setVisibility(View.GONE);
                mainActivity.myWebView.setVisibility(View.VISIBLE);

                MainActivity.homeButtonView = (Button) mainActivity.findViewById(R.id.floatingActionHomeButton);
                MainActivity.videoListButtonView = (Button) mainActivity.findViewById(R.id.floatingActionVideoListButton);
                MainActivity.homeButtonView.setVisibility(View.VISIBLE);

                mainActivity.myWebView.loadUrl(url.toString());
                InputMethodManager inputMethodManager = (InputMethodManager) MainActivity.context.getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(mainActivity.editText.getWindowToken(), 0);
                view.setText(null);

                return true;
            } else {
                return false;
            }
        }
    }

    class UrlTextWatcher implements TextWatcher {
        private final MainActivity mainActivity;

        public UrlTextWatcher() {
            mainActivity = MainActivity.this;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The clear and search buttons show only while the field holds at least one character.
            if (mainActivity.editText.getText().length() > 0) {
                mainActivity.clearButton.setVisibility(View.VISIBLE);
                mainActivity.searchButton.setVisibility(View.VISIBLE);
            } else {
                mainActivity.clearButton.setVisibility(View.INVISIBLE);
                mainActivity.searchButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Ties page loads to the download list: each page start clears status-0 entries and reloads
     * the ad, and each resource request may start a size lookup.
     */
    class VideoWebViewClient extends WebViewClient {
        private final MainActivity mainActivity;

        public VideoWebViewClient() {
            mainActivity = MainActivity.this;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap bitmap) {
            mainActivity.clearDownloadList();

            AdRequest adRequest = new AdRequest.Builder().build();
            mainActivity.mAdView.loadAd(adRequest);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        @SuppressLint("NewApi")
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // WebView calls this off the main thread for every request, subresources included.
            // Null is always returned, so loading proceeds unchanged and the only effect is the
            // lookup.
            String source = request.getUrl().toString();
            WebResourceResponse webResourceResponse = null;

            // URLs already on the list, compared ignoring case, start no new size lookup. The lookup
            // holds the list's lock, so a new page's clearDownloadList cannot remove entries meanwhile.
            if (FileHelper.getVideoDownloadModelByURL(source) != null) {
                return webResourceResponse;
            }

            String range = request.getRequestHeaders().get("Range");
            // A request counts as video when isVideoFile accepts the URL or when it carries a byte
            // Range header such as bytes=0-, so a range request is caught even when the URL check
            // fails.
            if (VideoFileDetectionHelper.isVideoFile(source) == true || (range != null && range.contains("bytes="))) {
                //get video file size
                UrlFileSizeHelper urlFileSizeHelper = new UrlFileSizeHelper();
                // Runs on the shared thread pool so that several lookups can proceed at once
                // instead of queuing on AsyncTask's serial executor.
                urlFileSizeHelper.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, source);
            }

            return webResourceResponse;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }
    }
}
