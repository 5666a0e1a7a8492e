/*
 * Covers how the app registers for push topics. When online, MainActivity looks up the country and
 * puts it in the static MainActivity.countryCode, saving it to the "countryCode" preference
 * whenever the lookup gets an answer. It then starts RegistrationIntentService, which subscribes
 * to topics that FirebaseMessaging logs under its tag. setUp fixes the locale to Austrian German
 * so the fallback country is "AT". tearDown restores the locale, clears the static country code so
 * it cannot leak into the next test, and stops any lookup server.
 */
package com.velmeria.instagramdownloader.FCM;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.velmeria.instagramdownloader.AppRun;
import com.velmeria.instagramdownloader.MainActivity;
import com.velmeria.instagramdownloader.PostServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    private final Locale locale = Locale.getDefault();
    private PostServer server;

    @Before
    public void setUp() {
        // Gives the tests a known language and region, so the fallback country is "AT" and the
        // language topic is "deu".
        Locale.setDefault(new Locale("de", "AT"));
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        MainActivity.countryCode = "";
        if (server != null) server.close();
    }

    private static List<String> topics() {
        List<String> topics = new ArrayList<>();
        // Each log entry under the messaging tag is one subscription; stripping the prefix leaves
        // the topic path, in subscription order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(FirebaseMessaging.TAG))
            topics.add(item.msg.replace("subscribed to ", ""));
        return topics;
    }

    /** Starts the app online and returns the registration service it starts once the lookup is done. */
    private static Intent registrationStartedByMain() throws Exception {
        MainActivity main = AppRun.startApp();
        // The lookup finishes off the main thread, so the looper is polled until the started
        // service shows up.
        AppRun.waitFor("registration started", () -> shadowOf(main).peekNextStartedService() != null);
        Intent started = shadowOf(main).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        return started;
    }

    /** ip-api.com is this machine, so the answer needs a server on port 80. */
    private void answerLookup(String json) throws Exception {
        // Kept in the field so tearDown can stop the server and free port 80 for the next test.
        server = new PostServer(80).serve("/json", json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void serviceSubscribesToTheTopics() throws Exception {
        // Setting the country directly skips MainActivity's lookup, so the service is tested on
        // its own.
        MainActivity.countryCode = "FR";
        Intent intent = new Intent(AppRun.context(), RegistrationIntentService.class);
        // The subscriptions complete on another thread, so the test waits for the log to reach
        // five entries.
        Robolectric.buildService(RegistrationIntentService.class, intent).create().startCommand(0, 1);

        AppRun.waitFor("five topics", () -> topics().size() == 5);
        // Expected order: global, then the country, then the three-letter language code of German,
        // then the two numeric topics.
        assertEquals(Arrays.asList("/topics/global", "/topics/FR", "/topics/deu", "/topics/35", "/topics/1"), topics());
    }

    @Test
    public void localeWithoutRegionSubscribesNoEmptyCountryTopic() throws Exception {
        // A locale with no region has an empty country, and the expected list has no country topic
        // between global and deu.
        Locale.setDefault(new Locale("de"));
        Intent intent = registrationStartedByMain();
        Robolectric.buildService(RegistrationIntentService.class, intent).create().startCommand(0, 1);

        AppRun.waitFor("version topic", () -> topics().contains("/topics/1"));
        assertEquals(Arrays.asList("/topics/global", "/topics/deu", "/topics/35", "/topics/1"), topics());
    }

    @Test
    public void failedLookupRegistersWithTheLocaleCountry() throws Exception {
        // No server answers, so the lookup fails; the country falls back to the locale's AT and is
        // not saved.
        registrationStartedByMain();
        assertEquals("AT", MainActivity.countryCode);
        assertFalse(AppRun.preferences().contains("countryCode"));
    }

    @Test
    public void lookupAnswerGivesTheCountryAndSavesIt() throws Exception {
        answerLookup("{\"status\":\"success\",\"countryCode\":\"EG\"}");
        registrationStartedByMain();
        assertEquals("EG", MainActivity.countryCode);
        assertEquals("EG", AppRun.preferences().getString("countryCode", null));
    }

    @Test
    public void unsuccessfulLookupAnswerSavesTheLocaleCountry() throws Exception {
        // A "fail" status means the answered country is ignored; the locale's AT is used and,
        // unlike a failed request, is saved.
        answerLookup("{\"status\":\"fail\",\"countryCode\":\"EG\"}");
        registrationStartedByMain();
        assertEquals("AT", MainActivity.countryCode);
        assertEquals("AT", AppRun.preferences().getString("countryCode", null));
    }

    @Test
    public void offlineStartRegistersNothing() {
        ConnectivityManager manager = (ConnectivityManager) AppRun.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network MainActivity starts no registration service.
        shadowOf(manager).setActiveNetworkInfo(null);
        MainActivity main = AppRun.startApp();
        assertNull(shadowOf(main).peekNextStartedService());
    }
}
