/*
 * Checks how AppController copies Firebase Remote Config values into shared preferences and into
 * its static showWebView flag. The stub config reads a properties file named by a system property.
 * Each test writes its key=value lines to a fresh temporary file and runs
 * setUpRemoteConfigFireBase. tearDown clears the property and the flag so that neither leaks into
 * the next test.
 */
package com.velmeria.instagramdownloader.util;

import android.content.SharedPreferences;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.velmeria.instagramdownloader.AppRun;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class AppControllerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private void applyRemoteConfig(String... lines) throws Exception {
        AppRun.remoteConfig(folder.newFile(), lines);
        AppController.getInstance().setUpRemoteConfigFireBase();
    }

    @After
    public void tearDown() {
        // Without the property, the stub config serves no values to later tests.
        System.clearProperty(FirebaseRemoteConfig.FILE_PROPERTY);
        AppController.showWebView = false;
    }

    @Test
    public void configOverwritesOnlyTheKeysItHolds() throws Exception {
        AppRun.preferences().edit().putString("EnYes", "Old yes").putString("EnNo", "Stored no").commit();
        // The config has no EnNo key, so the stored "Stored no" must survive while EnYes is
        // replaced.
        applyRemoteConfig("EnYes=New yes", "IsVisibleYes=false");

        SharedPreferences preferences = AppRun.preferences();
        assertEquals("New yes", preferences.getString("EnYes", null));
        assertEquals("Stored no", preferences.getString("EnNo", null));
        assertFalse(preferences.getBoolean("IsVisibleYes", true));
        // No ShowWebView key is given, and the stub reads a missing boolean as false.
        assertFalse(AppController.showWebView);
    }

    @Test
    public void messageSeenBeforeIsNotShownAgain() throws Exception {
        AppRun.preferences().edit().putBoolean("IsUserViewMessageBefore", true).commit();
        // ShowWebView is true, but the seen-before flag stored above must keep it false.
        applyRemoteConfig("ShowWebView=true");
        assertFalse(AppController.showWebView);
    }
}
