/*
 * Tests the History tab's list, built from two seeded rows: a failed photo and a successful video.
 * Setup adds the rows, starts the app and switches the pager to page 0. It then waits until both
 * the adapter and the ListView hold two rows, so row(i) is always a laid-out child. Tests cover
 * the state icons, deleting a row, reloading a row into the downloader dialog of its type, a video
 * reload with no page served, and an offline reload that rewrites the row as failed.
 */
package com.velmeria.instagramdownloader.histroy;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velmeria.instagramdownloader.AppRun;
import com.velmeria.instagramdownloader.MainActivity;
import com.velmeria.instagramdownloader.R;
import com.velmeria.instagramdownloader.down.PhotoDownloaderDialogFragment;
import com.velmeria.instagramdownloader.down.VideoDownloaderDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {
    private MainActivity main;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        // The two booleans become the row's type and state fields, as the stored form
        // "VIDEO1|Party video|1|1" asserted later shows.
        AppRun.addHistoryRow("PHOTO1", "Beach photo", false, false);
        AppRun.addHistoryRow("VIDEO1", "Party video", true, true);
        main = AppRun.startApp();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(0);
        list = main.findViewById(R.id.history_list);
        // Both counts are needed: the adapter can report 2 before the ListView has created the
        // child views that row() reads.
        AppRun.waitFor("history rows", () -> list.getCount() == 2 && list.getChildCount() == 2);
    }

    private View row(int position) {
        return list.getChildAt(position);
    }

    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.descr_txt)).getText().toString();
    }

    private static int stateIcon(View row) {
        // Returns the resource id the icon's drawable was created from, so it can be compared
        // directly with R.drawable ids.
        return shadowOf(((ImageView) row.findViewById(R.id.state_imageView1)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The downloader dialog is a child of HistoryFragment, which is itself a child of the fragment
     * in R.id.container. Returns null when no dialog is showing and throws when the History tab is
     * missing.
     */
    private Fragment dialog() {
        for (Fragment page : main.getSupportFragmentManager().findFragmentById(R.id.container)
                .getChildFragmentManager().getFragments()) {
            if (page instanceof HistoryFragment)
                return page.getChildFragmentManager().findFragmentByTag("DownloaderDialogFragment");
        }
        throw new AssertionError("no History tab");
    }

    @Test
    public void listsTheRowsAndDeletesAtOnce() throws Exception {
        assertEquals("Beach photo", text(row(0)));
        assertEquals(R.drawable.error, stateIcon(row(0)));
        assertEquals("Party video", text(row(1)));
        assertEquals(R.drawable.sucess, stateIcon(row(1)));

        // The delete button removes the row from both the list and the stored history with no
        // confirmation step.
        row(0).findViewById(R.id.delete_btn).performClick();
        AppRun.waitFor("row removed", () -> list.getCount() == 1 && list.getChildCount() == 1);
        assertEquals("Party video", text(row(0)));
        assertEquals(Collections.singletonList("VIDEO1|Party video|1|1"), AppRun.historyRows());
    }

    @Test
    public void reloadOpensTheDownloaderOfTheRowType() {
        row(0).findViewById(R.id.reload_btn).performClick();
        AppRun.idle();
        assertTrue(dialog() instanceof PhotoDownloaderDialogFragment);
        // While a downloader dialog is open, the ad frame is made invisible.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.adFragmentFrameLayout).getVisibility());

        ((DialogFragment) dialog()).dismiss();
        AppRun.idle();
        row(1).findViewById(R.id.reload_btn).performClick();
        AppRun.idle();
        assertTrue(dialog() instanceof VideoDownloaderDialogFragment);
    }

    @Test
    public void videoReloadWithoutPageShowsFailHeaderAndConnectionToast() throws Exception {
        // No server is set up in this class, so the video dialog's page request fails with the
        // connection error toast.
        row(1).findViewById(R.id.reload_btn).performClick();
        AppRun.idle();
        View dialogView = dialog().getView();
        AppRun.waitFor("fail header", () -> dialogView.findViewById(R.id.fail_header).getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.volley_connetion_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reloadOfflineRecordsAFailedRow() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        row(1).findViewById(R.id.reload_btn).performClick();
        AppRun.idle();

        assertEquals(main.getString(R.string.please_check_internet), ShadowToast.getTextOfLatestToast());
        // Offline, the reload opens no dialog at all; only the toast and the history change.
        assertNull(dialog());
        // Only the reloaded video row flips to state 0; the photo row is left as it was.
        assertEquals(Arrays.asList("PHOTO1|Beach photo|0|0", "VIDEO1|Party video|1|0"), AppRun.historyRows());
        // The icon change may arrive after the stored row changes, so the test waits for it.
        AppRun.waitFor("error icon", () -> stateIcon(row(1)) == R.drawable.error);
    }
}
