/*
 * Drives MainActivity through Robolectric the way a user would: launching with or without the
 * storage permission, typing into the address field, sharing text to it, and pressing back or the
 * home button. Each test then checks which views are shown and what the WebView last loaded. The
 * static helpers build the activity, read view visibility and the WebView's last URL, and look for
 * the registered progress receiver. DownloadTest reuses start() for its own setup. The grant in
 * launch comes before setup() because the activity asks for the permission during setup, as the
 * no-permission test shows.
 */
package com.velreria.videodownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The browser screen as its user starts and drives it. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * The page loaded on a normal start and again each time the screen returns home; assertHome
     * compares against it.
     */
    static final String START = "https://www.google.com";

    /**
     * setup() takes the activity through create, start and resume. Without the grant, the activity
     * stops at asking for the permission and loads nothing.
     */
    static ActivityController<MainActivity> launch(boolean granted, Intent intent) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /**
     * A launcher start with the permission granted, as a phone's home screen would send it.
     */
    static MainActivity start() {
        return launch(true, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).get();
    }

    /**
     * The plain-text ACTION_SEND intent another app sends when sharing a link or some words.
     */
    static Intent share(String text) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    static int visibility(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Null when nothing was loaded, which the no-permission test relies on.
     */
    static String loaded(MainActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /**
     * The click triggers the load; setting the text alone only changes which buttons show.
     */
    static void search(MainActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.urlText)).setText(text);
        activity.findViewById(R.id.searchButton).performClick();
    }

    /**
     * True after a granted start and false when the activity stopped at the permission request.
     */
    static boolean progressReceiverRegistered() {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(wrapper -> wrapper.broadcastReceiver instanceof DownloadBroadRequestReceiver);
    }

    /**
     * The WebView and home button are INVISIBLE here, not GONE. The start page must be the last
     * load even after another page was shown, so going home loads it again.
     */
    static void assertHome(MainActivity activity) {
        assertEquals(View.VISIBLE, visibility(activity, R.id.searchConstraintLayout));
        assertEquals(View.INVISIBLE, visibility(activity, R.id.webView));
        assertEquals(View.INVISIBLE, visibility(activity, R.id.floatingActionHomeButton));
        assertEquals(START, loaded(activity));
    }

    @Test
    public void startShowsSearchPanelAndLoadsStartPage() {
        MainActivity activity = start();
        assertHome(activity);
        assertEquals(View.VISIBLE, visibility(activity, R.id.floatingActionVideoListButton));
        assertTrue(progressReceiverRegistered());
    }

    @Test
    public void startWithoutPermissionOnlyAsksForItAndIsDestroyedQuietly() {
        // The intent has no launcher category, which makes no difference to the permission check.
        ActivityController<MainActivity> controller = launch(false, new Intent(Intent.ACTION_MAIN));
        String[] asked = shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        assertNull(loaded(controller.get()));
        assertFalse(progressReceiverRegistered());
        // Finishes the lifecycle; the test fails if teardown throws after a setup that stopped
        // early.
        controller.pause().stop().destroy();
    }

    @Test
    public void searchButtonSearchesTextAndKeyboardOpensUrl() {
        MainActivity activity = start();
        EditText field = activity.findViewById(R.id.urlText);
        search(activity, "cute cats");
        // Free text becomes a search URL with spaces turned into '+'. The panel is then hidden,
        // the page and home button are shown, and the field is emptied.
        assertEquals("http://www.google.com/search?hl=en&q=cute+cats&btnG=Search", loaded(activity));
        assertEquals(View.GONE, visibility(activity, R.id.searchConstraintLayout));
        assertEquals(View.VISIBLE, visibility(activity, R.id.webView));
        assertEquals(View.VISIBLE, visibility(activity, R.id.floatingActionHomeButton));
        assertEquals("", field.getText().toString());

        // A URL submitted with the keyboard's search action is loaded as it is, with no search
        // wrapping.
        field.setText("https://example.org/a");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("https://example.org/a", loaded(activity));
        assertEquals("", field.getText().toString());
    }

    @Test
    public void clearEmptiesFieldAndHidesButtons() {
        MainActivity activity = start();
        ((EditText) activity.findViewById(R.id.urlText)).setText("abc");
        // Any text in the field makes the clear and search buttons visible; emptying it hides both
        // again.
        assertEquals(View.VISIBLE, visibility(activity, R.id.clearButton));
        assertEquals(View.VISIBLE, visibility(activity, R.id.searchButton));
        activity.findViewById(R.id.clearButton).performClick();
        assertEquals("", ((EditText) activity.findViewById(R.id.urlText)).getText().toString());
        assertEquals(View.INVISIBLE, visibility(activity, R.id.clearButton));
        assertEquals(View.INVISIBLE, visibility(activity, R.id.searchButton));
    }

    @Test
    public void sharedTextLoadsAtLaunchAndLaterAndBackCloses() {
        ActivityController<MainActivity> controller = launch(true, share("https://example.org/x"));
        MainActivity activity = controller.get();
        assertEquals("https://example.org/x", loaded(activity));
        assertEquals(View.GONE, visibility(activity, R.id.searchConstraintLayout));

        // newIntent delivers a second share to the running activity. Words that are not a URL
        // become a search.
        controller.newIntent(share("two words"));
        assertEquals("http://www.google.com/search?hl=en&q=two+words&btnG=Search", loaded(activity));

        // An activity opened by a share finishes on back instead of going to the search panel.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backGoesToPreviousPageThenHomeThenSendsTaskBack() {
        MainActivity activity = start();
        search(activity, "https://example.org/a");
        WebView webView = activity.findViewById(R.id.webView);

        // Back works in three steps: WebView history while it has any, then the search panel, then
        // sending the task to the background.
        shadowOf(webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertEquals(View.GONE, visibility(activity, R.id.searchConstraintLayout));

        // With no history left, back returns home without leaving the app.
        shadowOf(webView).setCanGoBack(false);
        activity.onBackPressed();
        assertHome(activity);
        assertFalse(shadowOf(activity).isTaskMovedToBack());

        // Already home, back moves the task behind others but does not finish the activity.
        activity.onBackPressed();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void homeButtonReturnsToSearchPanel() {
        MainActivity activity = start();
        search(activity, "https://example.org/a");
        activity.findViewById(R.id.floatingActionHomeButton).performClick();
        assertHome(activity);
    }
}
