/*
 * Checks single rules of the app's helpers and receivers without going through the screen. These
 * are: size parsing from response headers, video URL detection, file extension and size
 * formatting, duplicate and stale entries in MainActivity's shared list, the progress receiver's
 * handling of entries in other states, and the open-file intent on Android 7 to 9. answer() fakes
 * a response whose headers come from a case-insensitive map, video() builds list entries, and the
 * shared static list is emptied before each test.
 */
package com.velreria.videodownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Build;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.TreeMap;

/** The rules that the screen and the downloads rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Before
    public void emptyList() {
        MainActivity.videoDownloadList.clear();
    }

    static URLConnection answer(String contentRange) throws Exception {
        // Case-insensitive keys so a lookup matches whatever case the code asks for; connect does
        // nothing, so no network is touched.
        Map<String, String> fields = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        fields.put("Content-Length", "100");
        if (contentRange != null) {
            fields.put("Content-Range", contentRange);
        }
        return new URLConnection(new URL("http://127.0.0.1/clip.mp4")) {
            public void connect() {
            }

            public String getHeaderField(String name) {
                return fields.get(name);
            }
        };
    }

    static VideoDownloadModel video(String url, int status) {
        VideoDownloadModel video = new VideoDownloadModel();
        video.videoUrl = url;
        video.downloadStatus = status;
        return video;
    }

    @Test
    public void sizeIsContentRangeTotalElseContentLength() throws Exception {
        // A known total in Content-Range wins over Content-Length: 5000, not 100. A '*' total or
        // no Content-Range falls back to 100.
        assertEquals(5000, FileSizeHelper.getFileSize(answer("bytes 0-99/5000")));
        assertEquals(100, FileSizeHelper.getFileSize(answer("bytes 0-99/*")));
        assertEquals(100, FileSizeHelper.getFileSize(answer(null)));
    }

    @Test
    public void videoUrlsAreKnownByExtensionOrContentType() {
        assertTrue(VideoFileDetectionHelper.isVideoFile("http://127.0.0.1/a/clip.webm"));
        assertTrue(VideoFileDetectionHelper.isVideoFile("http://127.0.0.1/v?content_type=video%2Fmp4&n=1"));
        // The extension check is case sensitive, so '.MP4' is not matched.
        assertFalse(VideoFileDetectionHelper.isVideoFile("http://127.0.0.1/clip.MP4"));
    }

    @Test
    public void extensionIsTextAfterLastDotElseMp4() {
        assertEquals("webm", FileOnDeviceHelper.getFileExtension("clip.webm"));
        // No dot falls back to mp4; so does a name that ends in a dot.
        assertEquals("mp4", FileOnDeviceHelper.getFileExtension("holiday_vi"));
        assertEquals("mp4", FileOnDeviceHelper.getFileExtension("clip."));
    }

    @Test
    public void sizeShowsDecimalMegabytesWithTwoDecimals() {
        // 12345678 bytes divided by 1000000 is 12.345678, shown rounded to 12.35.
        assertEquals("12.35 MB", StringHelper.getFormattedVideoSizeByVideoSize(12345678));
    }

    @Test
    public void listedUrlIsNotAddedTwice() {
        FileHelper.addVideItemToVideList(video("http://127.0.0.1/A.mp4", 0));
        // URLs that differ only in case count as the same entry.
        FileHelper.addVideItemToVideList(video("http://127.0.0.1/a.mp4", 0));
        assertEquals(1, MainActivity.videoDownloadList.size());
    }

    @Test
    public void newPageDropsOnlyNeverStartedEntries() {
        // Six entries; those with status 0 go and the rest keep their order, leaving 1, 3, 2.
        for (int status : new int[] {0, 0, 1, 3, 0, 2}) {
            MainActivity.videoDownloadList.add(video("http://127.0.0.1/" + MainActivity.videoDownloadList.size(), status));
        }
        // A bare instance never set up is enough here, since the list is static.
        new MainActivity().clearDownloadList();
        assertEquals(3, MainActivity.videoDownloadList.size());
        assertEquals(1, MainActivity.videoDownloadList.get(0).downloadStatus);
        assertEquals(3, MainActivity.videoDownloadList.get(1).downloadStatus);
        assertEquals(2, MainActivity.videoDownloadList.get(2).downloadStatus);
    }

    @Test
    public void progressForEntryNotDownloadingNorCanceledChangesNothing() {
        for (int status : new int[] {0, 2}) {
            VideoDownloadModel video = video("http://127.0.0.1/clip.mp4", status);
            video.downloadPercentage = 100;
            MainActivity.videoDownloadList.add(0, video);
            // An UPDATE_PROGRESS broadcast for that URL, with the entry at 100 percent; with
            // status 0 or 2 the status stays as it was.
            new DownloadBroadRequestReceiver().onReceive(RuntimeEnvironment.getApplication(),
                    new Intent("UPDATE_PROGRESS").putExtra("videoUrl", video.videoUrl));
            assertEquals(status, video.downloadStatus);
        }
    }

    @Test
    public void openIntentUsesFileProviderOnAndroid7To9() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 28 (P) and restored in finally, so later tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            MainActivity.context = RuntimeEnvironment.getApplication();
            // At that level the intent's data is a content URI from the app's provider, pointing
            // to the file under the app's download folder.
            Intent open = OpenDownloadedVideoReceiver.getOpenFileIntent(FilePathHelper.getFilePath("clip.mp4", "video/mp4"), "mp4");
            assertEquals("content://com.velreria.videodownload.provider/external_files/VelreRiaVideoDownload/Download/clip.mp4",
                    open.getData().toString());
            assertEquals("video/mp4", open.getType());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
