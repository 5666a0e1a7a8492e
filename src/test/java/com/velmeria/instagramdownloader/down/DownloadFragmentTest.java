/*
 * Checks the Download tab's link handling with no server behind it: an empty field, a link that is
 * not a post and a missing network each leave a toast and start no activity. The offline cases
 * also show that a failed history row is still written, with the third field 0 for the Photo
 * button and 1 for the Video button. A valid link tapped with method 2 and the Video button starts
 * the OkHttp video screen with the bare shortcode.
 */
package com.velmeria.instagramdownloader.down;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.velmeria.instagramdownloader.AppRun;
import com.velmeria.instagramdownloader.MainActivity;
import com.velmeria.instagramdownloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The Download tab: which link starts a downloader, and what it says when none can start. */
@RunWith(RobolectricTestRunner.class)
public class DownloadFragmentTest {

    @Test
    public void emptyFieldAsksForALink() {
        // tapDownload's first argument picks the download method; the last is the id of the Photo
        // or Video button that is tapped.
        assertNothingStarted(AppRun.tapDownload(0, "", R.id.download_photo_linearLayout), R.string.no_url_to_download);
    }

    @Test
    public void linkThatIsNotAPostIsRefused() {
        assertNothingStarted(AppRun.tapDownload(0, "https://www.instagram.com/explore/tags/sea/", R.id.download_video_linearLayout),
                R.string.please_check_link);
    }

    @Test
    public void noNetworkRecordsAFailure() {
        ConnectivityManager connectivity = (ConnectivityManager) AppRun.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection at all.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertNothingStarted(AppRun.tapDownload(0, "https://www.instagram.com/p/ABCDEFGHIJK/", R.id.download_photo_linearLayout),
                R.string.please_check_internet);
        // Rows read as code|name|type|state: because no page was fetched, the name is "Not
        // available", and the final 0 marks the failure.
        assertEquals(Collections.singletonList("ABCDEFGHIJK|Not available|0|0"), AppRun.historyRows());
    }

    @Test
    public void noNetworkRecordsAFailedVideo() {
        ConnectivityManager connectivity = (ConnectivityManager) AppRun.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertNothingStarted(AppRun.tapDownload(0, "https://www.instagram.com/p/ABCDEFGHIJK/", R.id.download_video_linearLayout),
                R.string.please_check_internet);
        assertEquals(Collections.singletonList("ABCDEFGHIJK|Not available|1|0"), AppRun.historyRows());
    }

    @Test
    public void shortCodeIsPassedWithoutItsSlash() {
        // Neither the http scheme, the missing www nor the ten-character code stops the link from
        // being accepted.
        MainActivity main = AppRun.tapDownload(2, "http://instagram.com/p/ABCDEFGHIJ/", R.id.download_video_linearLayout);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoDownloaderOkHttpActivity.class.getName(), started.getComponent().getClassName());
        // The extra carries only the shortcode: the trailing slash of the link is dropped.
        assertEquals("ABCDEFGHIJ", started.getStringExtra("uniqueVideoUrl"));
    }

    private static void assertNothingStarted(MainActivity main, int toast) {
        // The toast is compared with the resource string, so the check holds under any locale.
        assertEquals(main.getString(toast), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
