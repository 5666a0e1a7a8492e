package com.velmeria.instagramdownloader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.velmeria.instagramdownloader.db.ItemContentProvider;
import com.velmeria.instagramdownloader.db.dbItemNames;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: start the app as a phone does, wait for work on other threads, read the app's
 * preferences and history.
 */
public final class AppRun {

    private AppRun() {
    }

    private static Context providerContext;

    /**
     * The app under test. The first call in a test registers the history provider on this test's
     * files: a loader thread that an earlier test left running may have registered one on its own.
     */
    public static Context context() {
        Context app = RuntimeEnvironment.getApplication();
        if (providerContext != app) {
            providerContext = app;
            ShadowContentResolver.reset();
            Robolectric.setupContentProvider(ItemContentProvider.class, dbItemNames.AUTHORITY);
        }
        return app;
    }

    public static SharedPreferences preferences() {
        return context().getSharedPreferences(context().getString(R.string.sharedPreference), Context.MODE_PRIVATE);
    }

    /** External storage mounted, first run already done (no how-it-works dialog), app started. */
    public static MainActivity startApp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        preferences().edit().putBoolean("isFirstTime", false).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Starts the app with download method (the "ChossedMethod" preference: 0 Volley, 1 ION, 2
     * OkHttp), pastes link in the Download tab and taps button (a download_*_linearLayout).
     */
    public static MainActivity tapDownload(int method, String link, int button) {
        preferences().edit().putInt("ChossedMethod", method).commit();
        MainActivity main = startApp();
        ((EditText) main.findViewById(R.id.url_editText)).setText(link);
        main.findViewById(button).performClick();
        idle();
        return main;
    }

    /** Points the app at server: post pages, thumbnails, and plain file names from captions. */
    public static void pointAt(PostServer server) {
        preferences().edit()
                .putString("UrlStringStart", server.base() + "/p/")
                .putString("ThumpStart", server.base() + "/thumb/")
                .putString("PattrenDescriptionRemoveCharacter", "[^A-Za-z0-9 ]")
                .putString("PattrenDescriptionRemoveEmoji", "[^\\x00-\\x7F]")
                .commit();
    }

    /** Builds and starts the activity that the app last asked to start. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startedActivity(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName()))
            fail("expected " + type.getSimpleName() + " to be started, was " + intent);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until condition holds, for at most 15 seconds. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    /** The history rows as "ItemId|ItemName|ItemType|ItemState", in insert order. */
    public static java.util.List<String> historyRows() {
        java.util.List<String> rows = new java.util.ArrayList<>();
        try (Cursor c = context().getContentResolver().query(dbItemNames.URI_DB_PROVIDER, null, null, null, null)) {
            while (c.moveToNext()) {
                rows.add(c.getString(c.getColumnIndex(dbItemNames.ITEM_ID)) + "|"
                        + c.getString(c.getColumnIndex(dbItemNames.ITEM_NAME)) + "|"
                        + c.getInt(c.getColumnIndex(dbItemNames.ITEM_TYPE)) + "|"
                        + c.getInt(c.getColumnIndex(dbItemNames.ITEM_STATE)));
            }
        }
        return rows;
    }

    /** Adds a history row through the provider, as the downloaders do. */
    public static void addHistoryRow(String id, String name, boolean video, boolean saved) {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put(dbItemNames.ITEM_ID, id);
        values.put(dbItemNames.ITEM_NAME, name);
        values.put(dbItemNames.ITEM_TYPE, video);
        values.put(dbItemNames.ITEM_STATE, saved);
        context().getContentResolver().insert(dbItemNames.URI_DB_PROVIDER, values);
    }

    /** Writes lines to file and makes them the Remote Config served (clear the property after). */
    public static void remoteConfig(java.io.File file, String... lines) throws java.io.IOException {
        java.nio.file.Files.write(file.toPath(), java.util.Arrays.asList(lines), java.nio.charset.StandardCharsets.UTF_8);
        System.setProperty(com.google.firebase.remoteconfig.FirebaseRemoteConfig.FILE_PROPERTY, file.getPath());
    }
}
