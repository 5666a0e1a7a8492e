/*
 * Exercises the rate-the-app prompt that a successful Volley photo download can raise, driving the
 * real Download tab against a local PostServer that serves one post and its photo. Each test seeds
 * preference counters ("numberOfSuccessDownload", "numberDownloadToAsk", "askUserToRateApp")
 * before downloading. It then inspects either the dialog fragment tagged "AskUserRateApp" or the
 * preferences its buttons write. The activity field is only set inside downloadPhoto, so a test
 * must download (directly or through prompt) before it reads activity.
 */
package com.velmeria.instagramdownloader.down;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rate prompt that a successful download raises once enough downloads succeeded. */
@RunWith(RobolectricTestRunner.class)
public class AskUserRateAppTest {
    private PostServer server;
    /**
     * Set by downloadPhoto; yesOpensTheStorePage reads it to see which intent the dialog's
     * positive button started.
     */
    private PhotoDownloaderVolleyActivity activity;

    @Before
    public void setUp() throws Exception {
        // A fresh server for each test: one captioned post whose page points at a three-byte photo
        // served at the same path.
        server = new PostServer().post("ABCDEFGHIJK", "Sunny beach", "/media/photo.jpg", null)
                .serve("/media/photo.jpg", new byte[]{1, 2, 3});
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void thirdSuccessAsksToRate() throws Exception {
        // Seeding 2 makes this download the third success, which under the default threshold is
        // enough to show the prompt.
        AppRun.preferences().edit().putInt("numberOfSuccessDownload", 2).commit();
        assertTrue(prompt().isShowing());
    }

    @Test
    public void raisedThresholdWaitsLonger() throws Exception {
        AppRun.preferences().edit().putInt("numberOfSuccessDownload", 3).putInt("numberDownloadToAsk", 5).commit();
        // 3 stored successes plus this one make 4, still under the raised threshold of 5, so no
        // prompt appears while the counter still goes up by one.
        assertNull(downloadPhoto());
        assertEquals(4, AppRun.preferences().getInt("numberOfSuccessDownload", 0));
    }

    @Test
    public void noPromptOnceAnswered() throws Exception {
        // The count alone would raise the prompt, but askUserToRateApp set to false suppresses it.
        AppRun.preferences().edit().putInt("numberOfSuccessDownload", 2).putBoolean("askUserToRateApp", false).commit();
        assertNull(downloadPhoto());
    }

    @Test
    public void yesOpensTheStorePage() throws Exception {
        AppRun.preferences().edit().putInt("numberOfSuccessDownload", 2).commit();
        // The positive button must open a view intent for the app's store page and also switch
        // askUserToRateApp off so the prompt never returns.
        prompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Each button click is followed by AppRun.idle so its effects have settled before intents
        // or preferences are read.
        AppRun.idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.velmeria.instagramdownloader", store.getDataString());
        assertFalse(AppRun.preferences().getBoolean("askUserToRateApp", true));
    }

    @Test
    public void noStopsAsking() throws Exception {
        AppRun.preferences().edit().putInt("numberOfSuccessDownload", 2).commit();
        prompt().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRun.idle();
        assertFalse(AppRun.preferences().getBoolean("askUserToRateApp", true));
    }

    @Test
    public void laterAsksAgainAfterFiveMore() throws Exception {
        AppRun.preferences().edit().putInt("numberOfSuccessDownload", 2).commit();
        // The neutral (later) button resets the success counter to 0, stores a threshold of 5 and
        // leaves the prompt enabled, so it comes back after five more successes.
        prompt().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppRun.idle();
        assertEquals(0, AppRun.preferences().getInt("numberOfSuccessDownload", -1));
        assertEquals(5, AppRun.preferences().getInt("numberDownloadToAsk", 0));
        assertTrue(AppRun.preferences().getBoolean("askUserToRateApp", false));
    }

    private AlertDialog prompt() throws Exception {
        // Assumes a prompt was shown: when downloadPhoto returns null, the getDialog call throws a
        // NullPointerException.
        DialogFragment rate = downloadPhoto();
        return (AlertDialog) rate.getDialog();
    }

    /** A Volley photo download through the Download tab: the rate prompt it shows, or null. */
    private DialogFragment downloadPhoto() throws Exception {
        // The app's requests must be pointed at the local server before the tap, or the download
        // cannot reach it.
        AppRun.pointAt(server);
        MainActivity main = AppRun.tapDownload(0, "https://www.instagram.com/p/ABCDEFGHIJK/", R.id.download_photo_linearLayout);
        activity = AppRun.startedActivity(main, PhotoDownloaderVolleyActivity.class);
        // The rate dialog is looked up only after the success header shows, because the header
        // marks the download as finished.
        AppRun.waitFor("success header", () -> activity.findViewById(R.id.sucess_header).getVisibility() == View.VISIBLE);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AskUserRateApp");
    }
}
