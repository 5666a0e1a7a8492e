/*
 * Subscribes this device to Firebase Cloud Messaging topics that describe it, so the server can
 * target pushes by audience. MainActivity starts it once its country lookup finishes.
 * onHandleIntent then runs on the IntentService worker thread and reads the country MainActivity
 * left in its static field. It subscribes to topics for all devices, the country, the locale's
 * three-letter language code, the SDK level and the app version code.
 */
package com.velmeria.instagramdownloader.FCM;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.velmeria.instagramdownloader.MainActivity;
import com.velmeria.instagramdownloader.R;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Locale;

public class RegistrationIntentService extends IntentService {

    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static final String TAG = "RegIntentService";
    String regid;
    String regidToDelete;

    String email = "";
    String countryCode = "";
    String language = "";
    String sdk = "";
    String token = "";
    int registeredVersion = 0;
    int currentVersion = 0;
    SharedPreferences prefs;
    /**
     * Topic name that can be used by the server to send push notifications to this device.
     */
    private static final String[] TOPICS = {"global"};

    /**
     * The name passed to super names the worker thread.
     */
    public RegistrationIntentService() {
        super(TAG);

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        countryCode = MainActivity.countryCode;
        prefs = getSharedPreferences(getString(R.string.sharedPreference),
                Context.MODE_PRIVATE);

        // Version code read from PackageManager; a failed lookup of the app's own package is
        // rethrown unchecked.
        currentVersion = getAppVersion();
        sdk = "" + Build.VERSION.SDK_INT;
        language = Locale.getDefault().getISO3Language();
        FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();

        firebaseMessaging.subscribeToTopic("/topics/" + "global");
        // A locale without a region gives no country, and an empty topic name is rejected.
        if (!countryCode.isEmpty())
            firebaseMessaging.subscribeToTopic("/topics/" + countryCode);
        firebaseMessaging.subscribeToTopic("/topics/" + language);
        // Numeric topics come out as plain numbers, e.g. SDK 23 and version code 5 give
        // "/topics/23" and "/topics/5".
        firebaseMessaging.subscribeToTopic("/topics/" + sdk);
        firebaseMessaging.subscribeToTopic("/topics/" + "" + currentVersion);
    }

    private int getAppVersion() {
        try {
            PackageInfo packageInfo = getPackageManager()
                    .getPackageInfo(getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
}
