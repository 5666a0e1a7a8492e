/*
 * Checks that ConnectionDetector reports internet only when Robolectric's active network is
 * connected. A network still connecting counts as no internet, and so does having no active
 * network.
 */
package com.velmeria.instagramdownloader.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velmeria.instagramdownloader.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectionDetectorTest {

    @Test
    public void onlyAConnectedNetworkCounts() {
        ConnectionDetector detector = new ConnectionDetector(AppRun.context());
        ConnectivityManager manager = (ConnectivityManager) AppRun.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's default active network is connected, so this first check passes without
        // setup.
        assertTrue(detector.isConnectingToInternet());

        // The network is available but only CONNECTING, which must not count.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        assertFalse(detector.isConnectingToInternet());
        // A null active network must read as offline rather than throw.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(detector.isConnectingToInternet());
    }
}
