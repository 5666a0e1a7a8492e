/*
 * Checks MainActivity's first start and its options menu. The first test builds the activity
 * directly rather than through AppRun.startApp, so isFirstTime is still unset and the first-run
 * path runs. On that path the Download tab is selected, the help dialog appears in the tabs
 * fragment's child manager, and the rating counters are written. The second test starts through
 * AppRun.startApp with the first run marked done, and clicks each menu item in turn. It reads back
 * the intents the shadow activity records, one per click.
 */
package com.velmeria.instagramdownloader;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velmeria.instagramdownloader.setting.HowAppWorkFragmentDialog;
import com.velmeria.instagramdownloader.setting.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Expected both in the share text and as the data of the rate intent.
     */
    private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=com.velmeria.instagramdownloader";

    @Test
    public void firstRunOpensDownloadTabWithHelpDialog() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.idle();

        // The strip holding the tab titles is the first child of the sliding-tabs view, and each
        // of its children is a title TextView.
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.sliding_tabs)).getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++)
            titles.add(((TextView) strip.getChildAt(i)).getText().toString());
        assertEquals(Arrays.asList("History", "Download", "Videos", "Photos"), titles);
        // Position 1 is the Download page, where a first run lands.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());

        // The Download tab shows the dialog in the fragment manager it belongs to, the tabs' one.
        FragmentManager tabs = main.getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager();
        HowAppWorkFragmentDialog dialog = (HowAppWorkFragmentDialog) tabs.findFragmentByTag("HowAppWorkFragmentDialog");
        assertTrue(dialog.getDialog().isShowing());
        // Getter defaults are chosen to differ from the expected values, so a key that was never
        // written fails the assertion.
        assertFalse(AppRun.preferences().getBoolean("isFirstTime", true));
        assertEquals(0, AppRun.preferences().getInt("numberOfSuccessDownload", -1));
        assertEquals(3, AppRun.preferences().getInt("numberDownloadToAsk", -1));
        assertTrue(AppRun.preferences().getBoolean("askUserToRateApp", false));

        // Closing removes the dialog fragment; idling lets that removal run before the tag lookup.
        dialog.getDialog().findViewById(R.id.how_app_work_close_button).performClick();
        AppRun.idle();
        assertNull(tabs.findFragmentByTag("HowAppWorkFragmentDialog"));
    }

    @Test
    public void menuItemsDoTheirJobs() {
        MainActivity main = AppRun.startApp();
        ShadowActivity shadow = shadowOf(main);

        // clickMenuItem returns true when the activity handled the item.
        assertTrue(shadow.clickMenuItem(R.id.action_share_app));
        Intent share = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(STORE_LINK, share.getStringExtra(Intent.EXTRA_TEXT));

        // getNextStartedActivity removes each intent it returns, so this call sees the rate intent
        // rather than the share one.
        assertTrue(shadow.clickMenuItem(R.id.action_rate_app));
        Intent rate = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(STORE_LINK, rate.getDataString());

        // The menu opens the help dialog in the activity's own fragment manager under a different
        // tag from the first-run one.
        assertTrue(shadow.clickMenuItem(R.id.action_how_it_work));
        AppRun.idle();
        Fragment help = main.getSupportFragmentManager().findFragmentByTag("DownloaderDialogFragment");
        assertTrue(((HowAppWorkFragmentDialog) help).getDialog().isShowing());

        // Only the started component is checked here; the click's return value is not.
        shadow.clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        shadow.clickMenuItem(R.id.action_invite_app);
        // Invite is started for a result with request code 7000, inside a chooser whose wrapped
        // SEND intent carries the text.
        ShadowActivity.IntentForResult invite = shadow.getNextStartedActivityForResult();
        assertEquals(7000, invite.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, invite.intent.getAction());
        Intent send = invite.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // contains rather than equals: the invite text holds the store link among other words.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(STORE_LINK));
    }
}
