/*
 * Feeds data-only push messages straight into MyFirebaseMessagingService.onMessageReceived and
 * checks the notification it posts. The text comes from the URL-encoded enMessage or arMessage,
 * picked by the default locale and decoded. The intent a tap opens depends on the "type" field
 * and, for some types, on "url". Each test builds a fresh service through receive and reads the
 * first notification from the shadow NotificationManager. The test that switches the locale relies
 * on tearDown to restore it.
 */
package com.velmeria.instagramdownloader.FCM;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.velmeria.instagramdownloader.AppRun;
import com.velmeria.instagramdownloader.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    /**
     * The Arabic message, percent-encoded as the service receives it; the English-locale tests
     * pass it only so each message carries both languages.
     */
    private static final String ARABIC = "%D9%85%D8%B1%D8%AD%D8%A8%D8%A7";
    /**
     * Captured when the test instance is built, before any test changes it, so tearDown restores
     * the locale the run started with.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    /** Hands the data pairs to the service as FCM does; returns the notification shown, or null. */
    private static Notification receive(String... pairs) {
        Map<String, String> data = new HashMap<>();
        // Arguments are read two at a time as key then value; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < pairs.length; i += 2) data.put(pairs[i], pairs[i + 1]);
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage("sender", data, null));
        NotificationManager manager = (NotificationManager) AppRun.context().getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the first posted notification is returned; null when none was posted lets the
        // dropped-message test tell a silent message from a shown one.
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        return shown.isEmpty() ? null : shown.get(0);
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private static Intent opened(Notification notification) {
        // The intent saved in the content PendingIntent is what tapping the notification would
        // launch.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void photoMessageOpensTheApp() {
        Notification notification = receive("type", "photo", "enMessage", "Hello%20world", "arMessage", ARABIC);
        assertEquals("Hello world", text(notification));
        assertEquals(MainActivity.class.getName(), opened(notification).getComponent().getClassName());
    }

    @Test
    public void updateMessageOpensTheStorePage() {
        // The url given here is ignored for update messages: the expected tap target is the app's
        // own store page, not this address.
        Notification notification = receive("type", "update", "enMessage", "New+version", "arMessage", ARABIC,
                "url", "https://example.com/other");
        // "+" decodes to a space here, as "%20" does in the photo test.
        assertEquals("New version", text(notification));
        assertEquals(Intent.ACTION_VIEW, opened(notification).getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.velmeria.instagramdownloader",
                opened(notification).getDataString());
    }

    @Test
    public void newAppMessageOpensItsUrl() {
        Notification notification = receive("type", "newApp", "enMessage", "Try%20this", "arMessage", ARABIC,
                "url", "https://example.com/app");
        assertEquals(Intent.ACTION_VIEW, opened(notification).getAction());
        assertEquals("https://example.com/app", opened(notification).getDataString());
    }

    @Test
    public void messagesWithoutTypeOrUrlAreDropped() {
        // Neither a message without a type nor a newApp message without a url posts anything, so
        // receive returns null for both.
        assertNull(receive("enMessage", "Hello", "arMessage", ARABIC));
        assertNull(receive("type", "newApp", "enMessage", "Hello", "arMessage", ARABIC));
    }

    @Test
    public void arabicLocaleShowsTheArabicText() {
        // With an Arabic default locale the service shows the decoded arMessage instead of
        // enMessage.
        Locale.setDefault(new Locale("ar"));
        assertEquals("مرحبا", text(receive("type", "photo", "enMessage", "Hello", "arMessage", ARABIC)));
    }
}
