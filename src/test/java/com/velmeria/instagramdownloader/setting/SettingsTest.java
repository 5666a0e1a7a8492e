/*
 * Drives the app through Robolectric as a user would. It opens settings from the main menu, picks
 * the third download method in its list dialog, checks that the choice lands in shared
 * preferences, and then checks that a photo download starts the OkHttp photo downloader. The main
 * activity is paused while settings is in front and resumed afterwards, as Android does when
 * another activity covers it.
 */
package com.velmeria.instagramdownloader.setting;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.preference.ListPreference;
import android.widget.EditText;

import com.velmeria.instagramdownloader.AppRun;
import com.velmeria.instagramdownloader.MainActivity;
import com.velmeria.instagramdownloader.R;
import com.velmeria.instagramdownloader.down.PhotoDownloaderOkHttpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void choosingOkHttpMakesPhotoUseOkHttp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Stores the app as already run before the main activity is built, so setup() starts from
        // that stored state.
        AppRun.preferences().edit().putBoolean("isFirstTime", false).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        controller.pause();
        // The settings activity is taken from the one the menu click started, not built
        // separately, so it shares the main activity's app state.
        SettingsActivity settings = AppRun.startedActivity(main, SettingsActivity.class);

        // As the user: tap the method row, see its dialog drawn, then tap OkHttp.
        ListPreference method = (ListPreference) settings.findPreference("example_list");
        // Position 0 is the first row of the settings list, which the test treats as the method
        // row.
        settings.getListView().performItemClick(null, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog closes by a post to its window, which runs only once the window has been drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Index 2 in the dialog maps to the entry value "2", which is then stored as the int 2
        // under "ChossedMethod".
        shadowOf(dialog).clickOnItem(2);
        // Runs the posted dismissal and any pending preference work before the asserts read their
        // results.
        AppRun.idle();
        assertFalse(dialog.isShowing());
        assertEquals("2", method.getValue());
        // The default -1 makes the assert fail when the key was never written.
        assertEquals(2, AppRun.preferences().getInt("ChossedMethod", -1));
        assertTrue(AppRun.preferences().getBoolean("isMethodChange", false));

        controller.resume();
        AppRun.idle();
        ((EditText) main.findViewById(R.id.url_editText)).setText("https://www.instagram.com/p/ABCDEFGHIJK/");
        main.findViewById(R.id.download_photo_linearLayout).performClick();
        // Only the class of the next started activity is checked; its extras are not.
        assertEquals(PhotoDownloaderOkHttpActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
