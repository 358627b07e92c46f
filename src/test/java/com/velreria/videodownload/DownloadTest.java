/*
 * Runs the download flow end to end against a local HTTP server. Requests seen by the WebView's
 * client add videos to MainActivity.videoDownloadList. Tapping a row in the list starts
 * DownloadService. The tests then read the notification, the toasts, the row icons and the bytes
 * written to a MediaStore URI. The server sends one fixed byte array and changes behaviour by path
 * prefix: '/broken' fails with 500, '/cut' ends the first stream halfway, and '/slow' holds back
 * the second half until the release latch opens. The download runs off the test thread, so waitFor
 * polls while idling the main looper, and BlockingSleep makes the progress loop's sleeps take real
 * time.
 */
package com.velreria.videodownload;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.Service;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

/** Videos noticed on a page, listed, downloaded, stopped, failed and opened. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadTest.BlockingSleep.class)
public class DownloadTest {
    /**
     * On a phone SystemClock.sleep blocks; Robolectric's only moves its clock, which would let the
     * app's one-second progress loop spin.
     */
    @Implements(SystemClock.class)
    public static class BlockingSleep extends ShadowPausedSystemClock {
        /**
         * The caller stays blocked for real time. An interrupt is flagged on the thread again
         * rather than lost, so a loop that checks the flag can stop.
         */
        @Implementation
        protected static void sleep(long ms) {
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * 250000 bytes, so the list shows 0.25 MB and the server's split point falls at 125000.
     */
    static final byte[] VIDEO = new byte[250000];

    static {
        // A fixed seed gives the same bytes on every run, so a failed comparison can be repeated.
        new Random(7).nextBytes(VIDEO);
    }

    /**
     * Sent for any path ending in .html; its video src is what the page helpers must find.
     */
    static final String PAGE = "<html><body><video src=\"/media/clip.mp4\"></video></body></html>";
    /**
     * MediaStore entry 1, which the first download of a test is registered to, and whose data the
     * stop test watches for in broadcasts.
     */
    static final Uri FILE = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1);

    HttpServer server;
    String base;
    /**
     * Holds '/slow' responses halfway. It is opened by a test or in stop(), and each wait gives up
     * after 10 seconds anyway.
     */
    final CountDownLatch release = new CountDownLatch(1);
    MainActivity activity;
    /**
     * Incremented for every onStartCommand call, so each call gets a new start id.
     */
    int starts;

    @Before
    public void serve() throws Exception {
        // The list is static and outlives each activity, so entries from the last test would
        // otherwise show up.
        MainActivity.videoDownloadList.clear();
        // Port 0 lets the system pick a free port, which is read back into base below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = path.endsWith(".html") ? PAGE.getBytes() : VIDEO;
            // HEAD reports the body length in Content-Length and sends no body (length -1).
            if (exchange.getRequestMethod().equals("HEAD")) {
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
                exchange.sendResponseHeaders(200, -1);
            } else if (path.startsWith("/broken")) {
                exchange.sendResponseHeaders(500, -1);
            } else {
                String range = exchange.getRequestHeaders().getFirst("Range");
                // Takes the first number of a 'bytes=N-' header as the start offset. For example,
                // 'bytes=125000-' gives 125000; with no Range header, sending starts at 0.
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D*(\\d+)-.*", "$1"));
                // Split point: 125000 for a request from 0, or the offset itself when resuming
                // past the middle, which makes the first write empty.
                int half = Math.max(from, body.length / 2);
                // "/cut" answers a request from byte 0 with the first half alone, so that stream ends early.
                int end = path.startsWith("/cut") && from == 0 ? half : body.length;
                // 206 whenever less than the whole body is sent. For example, a resume from 125000
                // sends 125000 bytes with 206, and so does the first '/cut' answer.
                exchange.sendResponseHeaders(end - from < body.length ? 206 : 200, end - from);
                OutputStream out = exchange.getResponseBody();
                // First part, from the offset up to the split point.
                out.write(body, from, half - from);
                out.flush();
                // A '/slow' response stops here with half of its bytes sent, so its download stays
                // in progress until release opens.
                if (path.startsWith("/slow")) {
                    try {
                        release.await(10, SECONDS);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
                // The rest, up to end; this is zero bytes for the first '/cut' answer, so that
                // stream stops at 125000 and the app must ask again with a Range.
                out.write(body, half, end - half);
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The granted start also registers the progress receiver that the download tests need.
        activity = AppTest.start();
    }

    @After
    public void stop() {
        // Opening the latch first lets any handler parked on '/slow' return at once instead of
        // waiting its 10 seconds.
        release.countDown();
        server.stop(0);
    }

    /**
     * Polls for up to 10 seconds, idling the main looper each round. In Robolectric's paused
     * looper, work posted to the main thread runs only when the test idles it.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /**
     * Waits with the main thread held until the app's progress loop has posted its first tick, so
     * that what the main thread does next does not cross that tick's notification.
     */
    static void awaitFirstTick() throws InterruptedException {
        // Unlike waitFor, this loop never idles the looper. It watches for ' / ' in the
        // notification text, the form the progress tick writes.
        for (long end = System.currentTimeMillis() + 10000; !text(notification()).contains(" / "); Thread.sleep(5)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    static WebResourceRequest request(String url, Map<String, String> headers) {
        // A sub-resource GET with the given headers, which is all shouldInterceptRequest reads
        // here.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return headers; }
        };
    }

    WebViewClient client() {
        return shadowOf((WebView) activity.findViewById(R.id.webView)).getWebViewClient();
    }

    VideoDownloadModel notice(String path) throws InterruptedException {
        // Sends the URL through the client the app set on its WebView, as a page's own request
        // would. The entry appears asynchronously, hence the wait.
        client().shouldInterceptRequest(activity.findViewById(R.id.webView), request(base + path, Map.of()));
        waitFor(() -> FileHelper.getVideoDownloadModelByURL(base + path) != null);
        return FileHelper.getVideoDownloadModelByURL(base + path);
    }

    /** A moment passes on the main thread, so the list draws its rows again. */
    static void redraw() {
        // Moves the paused main looper's clock on by one second, running delayed posts such as the
        // list's redraw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    ListView openList() {
        activity.findViewById(R.id.floatingActionVideoListButton).performClick();
        redraw();
        return MainActivity.videoDownloadListView;
    }

    /** Taps the row, lets the screen redraw, and starts the service the app asked for. */
    void tapAndStartService(ListView list, int row) {
        // The tap goes through the list's click listener, which decides whether to start, refuse
        // or report.
        list.performItemClick(list.getChildAt(row), row, row);
        redraw();
        // Robolectric only records startService; the recorded intent is replayed here into a real
        // service instance.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().get();
        // The list lives in the process alone, so a killed service is not to be started again.
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(intent, 0, ++starts));
    }

    /** Opens the list, starts its first row's download and waits for its first progress tick. */
    ListView startDownload() throws InterruptedException {
        ListView list = openList();
        tapAndStartService(list, 0);
        awaitFirstTick();
        return list;
    }

    static Notification notification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 1 is the one every test reads for progress, completion, cancellation and
        // failure, so each call sees its latest state.
        return shadowOf(manager).getNotification(1);
    }

    static String text(Notification notification) {
        // String.valueOf gives the text "null" when the notification has no text, rather than
        // throwing.
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    static int icon(ListView list) {
        ImageView image = list.getChildAt(0).findViewById(R.id.imageView1);
        // The resource id the first row's icon was built from, which tells the row's state.
        return shadowOf(image.getBackground()).getCreatedFromResId();
    }

    /** Downloads the first row into the MediaStore entry with the given id. */
    ByteArrayOutputStream downloadClip(ListView list, long id) throws InterruptedException {
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // Every write the app makes to that MediaStore URI lands in file, so the bytes can be
        // compared afterwards.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerOutputStream(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id), file);
        tapAndStartService(list, 0);
        // Status 2 goes with the 'Download complete' notification in the completion test.
        waitFor(() -> MainActivity.videoDownloadList.get(0).downloadStatus == 2);
        return file;
    }

    @Test
    public void videoRequestsJoinListAndUnstartedOnesDropOnNewPage() throws Exception {
        VideoDownloadModel byName = notice("/holiday_video.mp4");
        // The name has no video extension, but the 'bytes=0-' Range header still gets it listed.
        client().shouldInterceptRequest(null, request(base + "/stream?id=1", Map.of("Range", "bytes=0-")));
        client().shouldInterceptRequest(null, request(base + "/page.html", Map.of()));
        // Only two entries are listed: the .html request is not taken as a video.
        waitFor(() -> MainActivity.videoDownloadList.size() == 2);
        VideoDownloadModel byRange = FileHelper.getVideoDownloadModelByURL(base + "/stream?id=1");
        // The name is at most the first ten characters after the last slash: 'holiday_video.mp4'
        // gives 'holiday_vi' and 'stream?id=1' gives 'stream?id='.
        assertEquals("holiday_vi", byName.videoFileName);
        assertEquals("stream?id=", byRange.videoFileName);
        // Size comes from the server, which reports 250000.
        assertEquals(VIDEO.length, byName.videoSize);

        // Starting a new page drops entries whose download never began.
        client().onPageStarted(null, base + "/next", null);
        assertTrue(MainActivity.videoDownloadList.isEmpty());
    }

    @Test
    public void videoListSaysEmptyElseShowsRowPerVideo() throws Exception {
        activity.findViewById(R.id.floatingActionVideoListButton).performClick();
        assertEquals(" No videos on download list!", ShadowToast.getTextOfLatestToast());

        notice("/clip.mp4");
        View row = openList().getChildAt(0);
        assertEquals("clip.mp4", ((TextView) row.findViewById(R.id.videoListItemDescription)).getText().toString());
        // 250000 bytes shown as decimal megabytes with two places.
        assertEquals("0.25 MB", ((TextView) row.findViewById(R.id.videoListItemSize)).getText().toString());
        assertEquals(R.mipmap.baseline_save_alt_white_24, icon(MainActivity.videoDownloadListView));
    }

    @Test
    public void downloadWritesFileAndEndsComplete() throws Exception {
        notice("/clip.mp4");
        ListView list = openList();
        ByteArrayOutputStream file = downloadClip(list, 1);
        assertEquals(" Download started: clip.mp4", ShadowToast.getTextOfLatestToast());
        // All 250000 bytes arrive in order in the MediaStore entry.
        assertArrayEquals(VIDEO, file.toByteArray());
        Notification done = notification();
        assertEquals("Download complete \u2022 0.25 MB", text(done));
        // A finished download offers exactly one action, Open.
        assertEquals(1, done.actions.length);
        assertEquals("Open", done.actions[0].title);
        redraw();
        assertEquals(R.mipmap.baseline_done_white_24, icon(list));

        // Tapping a finished row only reports it; no new download starts.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(" Already downloaded: clip.mp4", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void streamThatEndsEarlyIsResumedWhereItStopped() throws Exception {
        notice("/cut.mp4");
        // The first '/cut' answer stops at 125000 bytes, so getting the full array means the app
        // asked for the rest with a Range and appended it.
        assertArrayEquals(VIDEO, downloadClip(openList(), 1).toByteArray());
    }

    @Test
    public void stopCancelsTheTappedDownloadWhichThenStartsAgainWhole() throws Exception {
        VideoDownloadModel video = notice("/slow.mp4");
        VideoDownloadModel other = notice("/slow2.mp4");
        // Row 0 is parked halfway on '/slow' when row 1 gets its own service start.
        ListView list = startDownload();
        tapAndStartService(list, 1);
        waitFor(() -> video.downloadedSize > 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // A second tap on a running row is refused with a toast.
        assertEquals(" Already downloading now: slow.mp4", ShadowToast.getTextOfLatestToast());

        // The in-progress notification's first action is Stop. Sending its PendingIntent cancels
        // row 0, the one the notification shows, and leaves row 1 alone.
        Notification.Action stop = notification().actions[0];
        assertEquals("Stop", stop.title);
        stop.actionIntent.send();
        waitFor(() -> text(notification()).equals("Download canceled!"));
        // Status 3 for the stopped row, while the other row stays at 1.
        assertEquals(3, video.downloadStatus);
        assertEquals(1, other.downloadStatus);
        assertEquals("Download Canceled: slow.mp4", ShadowToast.getTextOfLatestToast());
        redraw();
        // A canceled row shows the download icon again, so it can be tapped anew.
        assertEquals(R.mipmap.baseline_save_alt_white_24, icon(list));

        // Once the stopped copy has ended (its file is scanned), a tap downloads it again whole.
        release.countDown();
        // The scan broadcast for entry 1 marks the end of the stopped copy's stream; only after it
        // is the row tapped again.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> FILE.equals(intent.getData())));
        // The new copy goes to entry 3 and holds every byte, not a continuation of the stopped
        // copy.
        assertArrayEquals(VIDEO, downloadClip(list, 3).toByteArray());
    }

    @Test
    public void failedDownloadResetsRowAndSaysSo() throws Exception {
        VideoDownloadModel video = notice("/broken.mp4");
        ListView list = startDownload();
        // A 500 answer sets the row back to status 0, the state a new page drops.
        waitFor(() -> video.downloadStatus == 0);
        Notification failed = notification();
        // trim allows for whitespace around the failure text.
        assertEquals("Download failed!", text(failed).trim());
        // A failure offers neither Open nor Stop.
        assertTrue(failed.actions == null || failed.actions.length == 0);
        redraw();
        assertEquals(R.mipmap.baseline_save_alt_white_24, icon(list));
    }

    @Test
    public void openActionViewsDownloadedFileWithItsType() throws Exception {
        notice("/clip.mp4");
        downloadClip(openList(), 1);
        // getSavedIntent reads the intent inside the Open action's PendingIntent without sending
        // it.
        Intent open = shadowOf(notification().actions[0].actionIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(FILE, open.getData());
        assertEquals("video/mp4", open.getType());
    }

    @Test
    public void pageHelpersFetchPageAndFindVideo() throws Exception {
        List<Future<?>> tasks = new ArrayList<>();
        // Runs each AsyncTask on a new thread and keeps its Future in start order, so the test can
        // wait on a task's result directly.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            tasks.add((Future<?>) task);
            new Thread(task).start();
        });
        HttpPageGetter.getHttpWithUrl(base + "/page.html");
        // The page getter's result is the page's video src made absolute against the server
        // address.
        assertEquals(base + "/media/clip.mp4", tasks.get(0).get(10, SECONDS));

        // This helper reports through the log under that tag; the test waits for the quoted src.
        VideoSourceHelper.getVideoSources(base + "/page.html");
        waitFor(() -> ShadowLog.getLogsForTag("HttpGetVideoSourcesHlpr").stream()
                .anyMatch(log -> log.msg.equals("\"/media/clip.mp4\"")));

        // A page answered with 500. The third task's get must return within ten seconds without an
        // exception, and idling then runs whatever the task posted back.
        VideoSourceHelper.getVideoSources(base + "/broken.html");
        tasks.get(2).get(10, SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
