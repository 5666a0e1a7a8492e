/*
 * Checks the Videos tab of the main screen. setUp creates one mp4 file in the InstaDownloader
 * folder of external storage and switches the pager to page 2. It then confirms that the list
 * shows that file by name. The two tests tap that row, once with a registered video player and
 * once with none.
 */
package com.velmeria.instagramdownloader.video;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.velmeria.instagramdownloader.AppRun;
import com.velmeria.instagramdownloader.MainActivity;
import com.velmeria.instagramdownloader.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideosTabTest {
    private MainActivity main;
    private File video;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        main = AppRun.startApp();
        // The file name is shown as the row text, so setUp can match it exactly.
        video = new File(new File(Environment.getExternalStorageDirectory(), "InstaDownloader"), "Sunny_beach.mp4");
        // createNewFile returns false if the file already exists, so this also asserts a fresh
        // folder per test.
        assertTrue(video.createNewFile());
        // The Videos page was made with the app; showing it reads the folder again.
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        AppRun.idle();
        list = (ListView) main.findViewById(R.id.video_tab_listView);
        // Exactly one row shows that only the created file was listed.
        assertEquals(1, list.getChildCount());
        assertEquals("Sunny_beach.mp4", ((TextView) list.getChildAt(0)).getText().toString());
    }

    @Test
    public void tappingVideoPlaysItInVideoApp() {
        // The intent must match the app's own view intent in action, data and type, or the package
        // manager will not resolve it to the player below.
        Intent play = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(video), "video/mp4");
        ResolveInfo player = new ResolveInfo();
        player.activityInfo = new ActivityInfo();
        player.activityInfo.packageName = "com.example.player";
        player.activityInfo.name = "com.example.player.Play";
        // Registers a fake player for that intent, so the app finds an activity to start.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(play, player);

        list.performItemClick(list.getChildAt(0), 0, 0);

        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("video/mp4", started.getType());
        assertEquals(Uri.fromFile(video), started.getData());
    }

    @Test
    public void tappingVideoWithoutVideoAppSaysSo() {
        // No player is registered here, so the app is expected to show a toast instead of starting
        // an activity.
        list.performItemClick(list.getChildAt(0), 0, 0);

        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.need_video_app), ShadowToast.getTextOfLatestToast());
    }
}
