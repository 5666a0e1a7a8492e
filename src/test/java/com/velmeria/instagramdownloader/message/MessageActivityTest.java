/*
 * Tests the message screen, which is fed by remote config and preferences. The first test loads
 * config values from a temporary file and delivers an "updateGTM" push to the messaging service.
 * It then checks that starting the app finishes MainActivity and opens MessageActivity with the
 * configured URL, label and buttons, before following the yes and no buttons. The second test
 * builds MessageActivity directly from stored HTML and Arabic labels. tearDown restores the global
 * state both tests change: the config file property, AppController.showWebView and the default
 * locale.
 */
package com.velmeria.instagramdownloader.message;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.velmeria.instagramdownloader.AppRun;
import com.velmeria.instagramdownloader.FCM.MyFirebaseMessagingService;
import com.velmeria.instagramdownloader.MainActivity;
import com.velmeria.instagramdownloader.PostServer;
import com.velmeria.instagramdownloader.R;
import com.velmeria.instagramdownloader.util.AppController;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Captured when the test instance is built, before any test changes the default locale.
     */
    private final Locale locale = Locale.getDefault();
    private PostServer server;

    @After
    public void tearDown() {
        System.clearProperty(FirebaseRemoteConfig.FILE_PROPERTY);
        AppController.showWebView = false;
        Locale.setDefault(locale);
        // Only the first test creates a server, so it may still be null here.
        if (server != null) server.close();
    }

    @Test
    public void updateGtmMessageOpensTheMessageScreenFromMain() throws Exception {
        server = new PostServer().serve("/message", "<p>News</p>".getBytes(StandardCharsets.UTF_8));
        String url = server.base() + "/message";
        // Config lines in key=value form: ShowWebView and URL make the screen load the served
        // page, EnYes sets the yes label, and IsVisibleLater shows the later button.
        AppRun.remoteConfig(folder.newFile(), "ShowWebView=true", "URL=" + url, "EnYes=Try it", "IsVisibleLater=true",
                "WebViewUrlYes=https://example.com/yes");
        // The push carries the data type "updateGTM"; the assertions below show the next app start
        // then hands over to the message screen.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage("sender", Collections.singletonMap("type", "updateGTM"), null));

        MainActivity main = AppRun.startApp();
        // MainActivity finishes itself instead of showing its own content.
        assertTrue(main.isFinishing());
        MessageActivity message = AppRun.startedActivity(main, MessageActivity.class);
        assertEquals(url, shadowOf((WebView) message.findViewById(R.id.message_webView)).getLastLoadedUrl());
        Button yes = message.findViewById(R.id.message_btn_yes);
        assertEquals("Try it", yes.getText().toString());
        assertEquals(View.VISIBLE, message.findViewById(R.id.message_btn_later).getVisibility());
        // Showing the message records IsUserViewMessageBefore, so the screen knows it has been
        // seen.
        assertTrue(AppRun.preferences().getBoolean("IsUserViewMessageBefore", false));

        yes.performClick();
        Intent opened = shadowOf(message).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/yes", opened.getDataString());
        // Yes opens the configured link in a view intent but leaves the message screen open.
        assertFalse(message.isFinishing());

        message.findViewById(R.id.message_btn_no).performClick();
        assertTrue(message.isFinishing());
        // No closes the message and starts MainActivity, which this time stays open.
        assertFalse(AppRun.startedActivity(message, MainActivity.class).isFinishing());
    }

    @Test
    public void storedHtmlWithArabicLabels() {
        // An Arabic default locale makes the screen take the ArYes label rather than EnYes.
        Locale.setDefault(new Locale("ar"));
        // IsUseUrl false makes the screen load the stored HTML string instead of a URL;
        // IsVisibleNo false hides the no button.
        AppRun.preferences().edit().putBoolean("IsUseUrl", false).putString("HTML", "<p>Hi #1, 50% off</p>")
                .putString("ArYes", "نعم").putString("EnYes", "Yes").putBoolean("IsVisibleNo", false).commit();

        MessageActivity message = Robolectric.buildActivity(MessageActivity.class).setup().get();
        // The HTML, including '#' and '%', reaches the WebView unchanged through
        // loadDataWithBaseURL.
        assertEquals("<p>Hi #1, 50% off</p>", shadowOf((WebView) message.findViewById(R.id.message_webView)).getLastLoadDataWithBaseURL().data);
        assertEquals("نعم", ((Button) message.findViewById(R.id.message_btn_yes)).getText().toString());
        assertEquals(View.GONE, message.findViewById(R.id.message_btn_no).getVisibility());
        // The later button is also hidden, since this test stores no setting that shows it.
        assertEquals(View.GONE, message.findViewById(R.id.message_btn_later).getVisibility());
    }
}
