/*
 * Mirrors the photo tests for the Video button: each method downloads the served video, and the
 * test checks the bytes, a history row with type 1, the success counter and the absence of a rate
 * prompt. The history name depends on the method. Volley keeps the space ("Sunny beach_ "), while
 * ION and OkHttp replace it ("Sunny_beach__"), so the expected name is passed in as itemName.
 * Further tests cover a post with only a thumbnail, a page with no media, a broken-off transfer
 * followed by Retry, a captionless post and repeated downloads of the same caption.
 */
package com.velmeria.instagramdownloader.down;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.velmeria.instagramdownloader.AppRun;
import com.velmeria.instagramdownloader.MainActivity;
import com.velmeria.instagramdownloader.PostServer;
import com.velmeria.instagramdownloader.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VideoDownloadTest {
    /**
     * Six bytes compared byte for byte with the saved video.
     */
    private static final byte[] VIDEO = {9, 8, 7, 6, 5, 4};
    private static final String CODE = "ABCDEFGHIJK";
    private PostServer server;

    @Before
    public void setUp() throws Exception {
        // The post names both a thumbnail and a video, but only the video bytes are served; the
        // thumbnail path never needs to load for a video download to succeed.
        server = new PostServer().post(CODE, "Sunny beach", "/media/thumb.jpg", "/media/video.mp4")
                .serve("/media/video.mp4", VIDEO);
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void volleySavesTheVideo() throws Exception {
        assertSaved(download(0, VideoDownloaderVolleyActivity.class), "Sunny beach_ ");
    }

    @Test
    public void ionSavesTheVideo() throws Exception {
        assertSaved(download(1, VideoDownloaderIONActivity.class), "Sunny_beach__");
    }

    @Test
    public void okHttpSavesTheVideo() throws Exception {
        assertSaved(download(2, VideoDownloaderOkHttpActivity.class), "Sunny_beach__");
    }

    @Test
    public void photoPostSaysDownloadItAsPhoto() throws Exception {
        // Without a video path the post counts as a photo. The video screen must fail, show the
        // cant_download_photo_asvideo toast and record a failed video row that still carries the
        // caption name.
        server.post(CODE, "Sunny beach", "/media/thumb.jpg", null);
        waitForFailHeader(download(0, VideoDownloaderVolleyActivity.class));
        assertEquals(AppRun.context().getString(R.string.cant_download_photo_asvideo), ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList(CODE + "|Sunny beach_ |1|0"), AppRun.historyRows());
    }

    @Test
    public void pageWithoutMediaFails() throws Exception {
        // A page with a caption but neither thumbnail nor video fails, and the row keeps ION's
        // underscored name.
        server.post(CODE, "Sunny beach", null, null);
        waitForFailHeader(download(1, VideoDownloaderIONActivity.class));
        assertEquals(Collections.singletonList(CODE + "|Sunny_beach__|1|0"), AppRun.historyRows());
    }

    @Test
    public void volleyRetrySavesTheVideoOnceServed() throws Exception {
        assertRetrySaves(0, VideoDownloaderVolleyActivity.class, "Sunny beach_ ");
    }

    @Test
    public void ionRetrySavesTheVideoOnceServed() throws Exception {
        assertRetrySaves(1, VideoDownloaderIONActivity.class, "Sunny_beach__");
    }

    @Test
    public void okHttpRetrySavesTheVideoOnceServed() throws Exception {
        assertRetrySaves(2, VideoDownloaderOkHttpActivity.class, "Sunny_beach__");
    }

    @Test
    public void captionlessPageSavesANamedVideo() throws Exception {
        server.post(CODE, null, "/media/thumb.jpg", "/media/video.mp4");
        AppCompatActivity activity = download(0, VideoDownloaderVolleyActivity.class);
        waitForSuccessHeader(activity);
        String name = DownloadFragment.appVideoDir.listFiles()[0].getName();
        // Unlike the photo fallback, the video fallback name has no extension: just the
        // no_photo_description string, an underscore and six digits.
        assertTrue(name, name.matches(activity.getString(R.string.no_photo_description) + "_\\d{6}"));
    }

    @Test
    public void unsetCaptionPatternsKeepTheCaptionAsName() throws Exception {
        AppRun.pointAt(server);
        // With both pattern preferences removed, Volley's video file name keeps the quote and the
        // spaces and has no extension.
        AppRun.preferences().edit().remove("PattrenDescriptionRemoveCharacter").remove("PattrenDescriptionRemoveEmoji").commit();
        MainActivity main = AppRun.tapDownload(0, "https://www.instagram.com/p/" + CODE + "/", R.id.download_video_linearLayout);
        AppCompatActivity activity = AppRun.startedActivity(main, VideoDownloaderVolleyActivity.class);
        waitForSuccessHeader(activity);
        assertEquals("Sunny beach\" ", DownloadFragment.appVideoDir.listFiles()[0].getName());
    }

    @Test
    public void sameCaptionKeepsTheEarlierVideos() throws Exception {
        Class<?>[] screens = {VideoDownloaderVolleyActivity.class, VideoDownloaderIONActivity.class, VideoDownloaderOkHttpActivity.class};
        // The order 0, 0, 2, 1 includes two Volley downloads in a row, so four files prove no
        // download overwrote another, not even one from the same method.
        for (int method : new int[]{0, 0, 2, 1}) {
            AppCompatActivity activity = download(method, screens[method].asSubclass(AppCompatActivity.class));
            waitForSuccessHeader(activity);
        }
        assertEquals(4, DownloadFragment.appVideoDir.listFiles().length);
    }

    /** The video transfer first breaks off: a failed row; once it is served, Retry saves it. */
    private void assertRetrySaves(int method, Class<? extends AppCompatActivity> type, String itemName) throws Exception {
        // Registering 0 breaks off the video transfer while the page still loads, so the row gets
        // the method's name with state 0.
        server.fail("/media/video.mp4", 0);
        AppCompatActivity activity = download(method, type);
        waitForFailHeader(activity);
        assertEquals(Collections.singletonList(CODE + "|" + itemName + "|1|0"), AppRun.historyRows());

        // 200 serves the video normally again, so Retry on the same activity must end with exactly
        // one saved file and a success row.
        server.fail("/media/video.mp4", 200);
        activity.findViewById(R.id.fail_header_retry_btn).performClick();
        assertSaved(activity, itemName);
    }

    /** Pastes the post link in the Download tab with method chosen, taps Video: the activity it starts. */
    private <T extends AppCompatActivity> T download(int method, Class<T> type) {
        AppRun.pointAt(server);
        MainActivity main = AppRun.tapDownload(method, "https://www.instagram.com/p/" + CODE + "/", R.id.download_video_linearLayout);
        return AppRun.startedActivity(main, type);
    }

    private void assertSaved(AppCompatActivity activity, String itemName) throws Exception {
        waitForSuccessHeader(activity);
        File[] saved = DownloadFragment.appVideoDir.listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals(VIDEO, Files.readAllBytes(saved[0].toPath()));
        assertEquals(Collections.singletonList(CODE + "|" + itemName + "|1|1"), AppRun.historyRows());
        // The counter is 1 even after a failed attempt followed by Retry, because only the success
        // counts.
        assertEquals(1, AppRun.preferences().getInt("numberOfSuccessDownload", 0));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("AskUserRateApp"));
    }

    private static void waitForSuccessHeader(AppCompatActivity activity) throws Exception {
        AppRun.waitFor("success header", () -> activity.findViewById(R.id.sucess_header).getVisibility() == View.VISIBLE);
    }

    private static void waitForFailHeader(AppCompatActivity activity) throws Exception {
        AppRun.waitFor("fail header", () -> activity.findViewById(R.id.fail_header).getVisibility() == View.VISIBLE);
    }
}
