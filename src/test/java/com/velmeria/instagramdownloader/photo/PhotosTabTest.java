/*
 * Tests the Photos page (pager index 3), which lists the files in the InstaDownloader folder on
 * external storage. Setup starts the app and creates two empty jpg files with different
 * modification times. Only then does it switch to the tab, so the list is built after the files
 * exist. Tests check newest-first order, the toast a share button gives when its app is missing,
 * and deleting through an item's popup menu.
 */
package com.velmeria.instagramdownloader.photo;

import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velmeria.instagramdownloader.AppRun;
import com.velmeria.instagramdownloader.MainActivity;
import com.velmeria.instagramdownloader.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotosTabTest {
    private MainActivity main;
    private File older, newer;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        main = AppRun.startApp();
        File folder = new File(Environment.getExternalStorageDirectory(), "InstaDownloader");
        older = new File(folder, "older.jpg");
        newer = new File(folder, "newer.jpg");
        // createNewFile needs the folder to exist, so this assert also checks that startApp
        // created it.
        assertTrue(older.createNewFile() && newer.createNewFile());
        // Times are milliseconds since the epoch; newer.jpg gets the later one, so it must be the
        // first row.
        older.setLastModified(1000000000000L);
        newer.setLastModified(1500000000000L);
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(3);
        AppRun.idle();
        list = (ListView) main.findViewById(R.id.photo_tab_listView);
    }

    private String rowName(int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.videos_item_textView1)).getText().toString();
    }

    @Test
    public void listsSavedPhotosNewestFirst() {
        assertEquals(2, list.getChildCount());
        assertEquals("newer.jpg", rowName(0));
        assertEquals("older.jpg", rowName(1));
    }

    @Test
    public void shareToMissingAppSaysItIsNotInstalled() {
        // With no matching app installed in the test environment, the share button only shows the
        // fb_not_install toast.
        list.getChildAt(0).findViewById(R.id.facebook_share).performClick();

        assertEquals(main.getString(R.string.fb_not_install), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteFromItemMenuRemovesFileAndRow() {
        list.getChildAt(0).findViewById(R.id.videos_item_button1).performClick();
        // The item button opens its menu as a popup window, taken as the latest one the
        // application shadow recorded.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = findList(popup.getContentView());
        // Position 0 of the popup's list is the delete entry, as the assertions that follow show.
        items.performItemClick(null, 0, 0);
        AppRun.idle();

        assertFalse(newer.exists());
        assertTrue(older.exists());
        // Only the tapped row and its file go; the older file and its row remain.
        assertEquals(1, list.getChildCount());
        assertEquals("older.jpg", rowName(0));
    }

    /**
     * Depth-first search for the first ListView in the popup's view tree; returns null if there is
     * none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }
}
