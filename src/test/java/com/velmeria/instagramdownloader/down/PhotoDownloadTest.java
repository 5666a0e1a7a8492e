/*
 * Runs complete photo downloads through each of the three methods (0 Volley, 1 ION, 2 OkHttp)
 * against a local PostServer. It checks the saved file name and bytes, the history row, the
 * success counter, and that a first success raises no rate prompt. Failure tests make the server
 * answer the page with 500 or break off the photo transfer. They then check the fail header, the
 * report dialog, Retry and the failed history row. Setup serves a captioned post; individual tests
 * re-register the post or a failure before downloading.
 */
package com.velmeria.instagramdownloader.down;

import android.app.Dialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.velmeria.instagramdownloader.AppRun;
import com.velmeria.instagramdownloader.MainActivity;
import com.velmeria.instagramdownloader.PostServer;
import com.velmeria.instagramdownloader.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PhotoDownloadTest {
    /**
     * Five bytes that are compared byte for byte with the saved file.
     */
    private static final byte[] PHOTO = {1, 2, 3, 4, 5};
    private static final String CODE = "ABCDEFGHIJK";
    /**
     * Expected row when the page itself could not be used: the name is the literal text "null",
     * type 0 for photo, state 0 for failed.
     */
    private static final String FAILED_ROW = CODE + "|null|0|0";
    private PostServer server;

    @Before
    public void setUp() throws Exception {
        server = new PostServer().post(CODE, "Sunny beach", "/media/photo.jpg", null)
                .serve("/media/photo.jpg", PHOTO);
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void volleySavesThePhoto() throws Exception {
        assertSaved(download(0, PhotoDownloaderVolleyActivity.class));
    }

    @Test
    public void ionSavesThePhoto() throws Exception {
        assertSaved(download(1, PhotoDownloaderIONActivity.class));
    }

    @Test
    public void okHttpSavesThePhoto() throws Exception {
        assertSaved(download(2, PhotoDownloaderOkHttpActivity.class));
    }

    @Test
    public void volleyServerErrorOffersRetryAndReport() throws Exception {
        server.fail("/p/" + CODE, 500);
        AppCompatActivity activity = download(0, PhotoDownloaderVolleyActivity.class);
        waitForFailHeader(activity);

        activity.findViewById(R.id.fail_header_report_btn).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        // The report dialog is prefilled with the library in parentheses and the HTTP status
        // received.
        assertEquals("(Volley) : statusCode = 500", ((TextView) report.findViewById(R.id.report_message)).getText().toString());
        report.findViewById(R.id.report_send_btn).performClick();
        // Sending the report closes the dialog.
        assertFalse(report.isShowing());

        activity.findViewById(R.id.fail_header_retry_btn).performClick();
        // Retry has to request the page a second time; it gets 500 again, so the fail header must
        // reappear.
        AppRun.waitFor("second page request", () -> server.requests("/p/" + CODE) == 2);
        waitForFailHeader(activity);
    }

    @Test
    public void ionServerErrorRecordsAFailure() throws Exception {
        server.fail("/p/" + CODE, 500);
        waitForFailHeader(download(1, PhotoDownloaderIONActivity.class));
        assertEquals(Collections.singletonList(FAILED_ROW), AppRun.historyRows());
    }

    @Test
    public void okHttpServerErrorRecordsAFailure() throws Exception {
        server.fail("/p/" + CODE, 500);
        waitForFailHeader(download(2, PhotoDownloaderOkHttpActivity.class));
        assertEquals(Collections.singletonList(FAILED_ROW), AppRun.historyRows());
    }

    @Test
    public void pageWithoutPhotoFails() throws Exception {
        // Re-registering the code with no caption and no photo replaces the page that setUp
        // served.
        server.post(CODE, null, null, null);
        waitForFailHeader(download(1, PhotoDownloaderIONActivity.class));
        assertEquals(Collections.singletonList(FAILED_ROW), AppRun.historyRows());
    }

    @Test
    public void brokenPhotoTransferFailsThenRetrySavesIt() throws Exception {
        // Registering 0 for the photo path breaks off the transfer while the page still loads. As
        // a result, the row keeps the caption-based name with state 0, and the success counter
        // stays 0.
        server.fail("/media/photo.jpg", 0);
        AppCompatActivity activity = download(0, PhotoDownloaderVolleyActivity.class);
        waitForFailHeader(activity);
        assertEquals(Collections.singletonList(CODE + "|Sunny beach_ |0|0"), AppRun.historyRows());
        assertEquals(0, AppRun.preferences().getInt("numberOfSuccessDownload", 0));

        // Registering 200 serves the photo normally again, so Retry on the same activity must
        // reach the same saved state as a first-time success.
        server.fail("/media/photo.jpg", 200);
        activity.findViewById(R.id.fail_header_retry_btn).performClick();
        assertSaved(activity);
    }

    @Test
    public void captionlessPageSavesANamedPhoto() throws Exception {
        server.post(CODE, null, "/media/photo.jpg", null);
        AppCompatActivity activity = download(0, PhotoDownloaderVolleyActivity.class);
        waitForSuccessHeader(activity);
        String name = DownloadFragment.appVideoDir.listFiles()[0].getName();
        // Without a caption, the name falls back to the no_photo_description string plus an
        // underscore, six digits and .jpg.
        assertTrue(name, name.matches(activity.getString(R.string.no_photo_description) + "_\\d{6}\\.jpg"));
    }

    @Test
    public void unsetCaptionPatternsKeepTheCaptionAsName() throws Exception {
        AppRun.pointAt(server);
        // With both pattern preferences removed, the caption is not filtered. The expected name
        // keeps a quote character that, in assertSaved's name, has become an underscore, while
        // spaces still turn into underscores.
        AppRun.preferences().edit().remove("PattrenDescriptionRemoveCharacter").remove("PattrenDescriptionRemoveEmoji").commit();
        MainActivity main = AppRun.tapDownload(2, "https://www.instagram.com/p/" + CODE + "/", R.id.download_photo_linearLayout);
        AppCompatActivity activity = AppRun.startedActivity(main, PhotoDownloaderOkHttpActivity.class);
        waitForSuccessHeader(activity);
        assertEquals("Sunny_beach\"_.jpg", DownloadFragment.appVideoDir.listFiles()[0].getName());
    }

    @Test
    public void sameCaptionKeepsTheEarlierPhotos() throws Exception {
        // The same captioned post is downloaded once by each method.
        Class<?>[] screens = {PhotoDownloaderVolleyActivity.class, PhotoDownloaderIONActivity.class, PhotoDownloaderOkHttpActivity.class};
        for (int method = 0; method < 3; method++) {
            // asSubclass narrows the wildcard class so it fits download's type bound.
            AppCompatActivity activity = download(method, screens[method].asSubclass(AppCompatActivity.class));
            waitForSuccessHeader(activity);
        }
        // Three files show that a later download with an identical caption does not overwrite the
        // earlier one.
        assertEquals(3, DownloadFragment.appVideoDir.listFiles().length);
    }

    /** Pastes the post link in the Download tab with method chosen, taps Photo: the activity it starts. */
    private <T extends AppCompatActivity> T download(int method, Class<T> type) {
        AppRun.pointAt(server);
        MainActivity main = AppRun.tapDownload(method, "https://www.instagram.com/p/" + CODE + "/", R.id.download_photo_linearLayout);
        return AppRun.startedActivity(main, type);
    }

    private void assertSaved(AppCompatActivity activity) throws Exception {
        waitForSuccessHeader(activity);
        // Exactly one file in DownloadFragment.appVideoDir means this download wrote nothing else
        // there.
        File[] saved = DownloadFragment.appVideoDir.listFiles();
        assertEquals(1, saved.length);
        assertEquals("Sunny_beach__.jpg", saved[0].getName());
        assertArrayEquals(PHOTO, Files.readAllBytes(saved[0].toPath()));
        // The history name keeps the space that the file name replaced with an underscore; type 0
        // and state 1 mark a successful photo.
        assertEquals(Collections.singletonList(CODE + "|Sunny beach_ |0|1"), AppRun.historyRows());
        assertEquals(1, AppRun.preferences().getInt("numberOfSuccessDownload", 0));
        // One success is below the rate threshold, so no prompt fragment may exist.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("AskUserRateApp"));
    }

    private static void waitForSuccessHeader(AppCompatActivity activity) throws Exception {
        AppRun.waitFor("success header", () -> activity.findViewById(R.id.sucess_header).getVisibility() == View.VISIBLE);
    }

    private static void waitForFailHeader(AppCompatActivity activity) throws Exception {
        AppRun.waitFor("fail header", () -> activity.findViewById(R.id.fail_header).getVisibility() == View.VISIBLE);
    }
}
