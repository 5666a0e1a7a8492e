/*
 * Receives Firebase Cloud Messaging messages and turns some of them into a single system
 * notification. onMessageReceived logs the payload and then always passes the message to
 * selectNotificationWork. That method branches on the data payload's "type" value: three types
 * decode localized texts and call sendNotification with a tap target, one refreshes remote config
 * through AppController, and the rest do nothing. sendNotification picks the Arabic or English
 * text from the device locale and posts under a fixed id.
 */
package com.velmeria.instagramdownloader.FCM;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.velmeria.instagramdownloader.MainActivity;
import com.velmeria.instagramdownloader.R;
import com.velmeria.instagramdownloader.util.AppController;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    private NotificationManager mNotificationManager;
    /**
     * Fixed id passed to notify, so a newer message replaces the one still showing instead of
     * stacking beside it.
     */
    public static final int NOTIFICATION_ID = 1;
    public static final String TRACE_NOTIFICATION_UPDATE = "TRACE_NOTIFICATION";
    String enMessage = "", arMessage = "", NumOfMessageNew = "";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // Dispatch runs whether or not a notification payload was present; only the data map
        // decides what happens.
        selectNotificationWork(remoteMessage);
    }

    /**
     * Missing keys show up as NullPointerException and land in the catch below, so that message
     * posts nothing. This covers a null type, a null enMessage or arMessage given to
     * URLDecoder.decode, and a null url reaching sendNotification.
     */
    private void selectNotificationWork(RemoteMessage remoteMessage) {
        String title, enMessage, arMessage, url;
        try {

            Map<String, String> data = remoteMessage.getData();
            // Photo messages pass an empty url, which sendNotification maps to opening
            // MainActivity on tap.
            if (data.get("type").equals("photo")) {
                Log.d("TRACE_NOTIFICATION", "Enter Photo If");
                url = "";
                title = getResources().getString(R.string.app_name);
                enMessage = "";
                arMessage = "";
                try {
                    // Payload texts arrive URL-encoded; decoding turns "%20" and "+" into spaces,
                    // e.g. "New%20photos+today" becomes "New photos today". Every Java platform
                    // supports UTF-8, so the catch only satisfies the checked exception.
                    enMessage = URLDecoder.decode(data.get("enMessage"), "UTF-8");
                    arMessage = URLDecoder.decode(data.get("arMessage"), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                sendNotification(title, enMessage, arMessage, url);

            } else if (data.get("type").equals("update")) {
                title = getResources().getString(R.string.app_name);
                enMessage = "";
                arMessage = "";
                try {
                    enMessage = URLDecoder.decode(data.get("enMessage"), "UTF-8");
                    arMessage = URLDecoder.decode(data.get("arMessage"), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The store link is built from the package-name string resource, so a tap opens
                // this app's listing.
                sendNotification(title, enMessage, arMessage,
                        "https://play.google.com/store/apps/details?id=" + getString(R.string.main_packge));
            } else if (data.get("type").equals("newApp")) {
                title = getResources().getString(R.string.app_name);
                enMessage = "";
                arMessage = "";
                try {
                    enMessage = URLDecoder.decode(data.get("enMessage"), "UTF-8");
                    arMessage = URLDecoder.decode(data.get("arMessage"), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Unlike the other branches, the tap target comes straight from the payload
                // without decoding.
                url = data.get("url");
                sendNotification(title, enMessage, arMessage, url);
            } else if (data.get("type").equals("updateGTM")) {
                Log.d(TAG, "refreshGTMContainer ");
                // Only refreshes remote config; no notification is shown for this type.
                AppController.getInstance().setUpRemoteConfigFireBase();
            } else if (data.get("type").equals("new_msg_to_user")) {
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.d(TAG, "Null error: " + e.getMessage());
        }

    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param title     notification title.
     * @param enMessage message shown for non-Arabic locales.
     * @param arMessage message shown for Arabic locales.
     * @param url       link opened on tap; empty opens the main screen.
     */
    private void sendNotification(String title, String enMessage, String arMessage, String url) {
        // A tap either opens MainActivity or hands the url to whatever app handles ACTION_VIEW for
        // it, such as a browser.
        mNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);

        PendingIntent contentIntent;
        if (url.equals("")) {
            contentIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, MainActivity.class), 0);
        } else {
            Uri uriUrl = Uri.parse(url);
            Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
            contentIntent = PendingIntent.getActivity(this, 0, launchBrowser, 0);
        }

        // Only languageCode drives the choice; the three values are just logged.
        String displayLanguage = Locale.getDefault().getDisplayLanguage();
        String languageCode = Locale.getDefault().getLanguage();
        String iso3Language = Locale.getDefault().getISO3Language();
        Log.d("ARABIC", displayLanguage);
        Log.d("ARABIC", languageCode);
        Log.d("ARABIC", iso3Language);

        String finalMessage;
        // Exact match on the two-letter code: a device set to Arabic in any region yields "ar" and
        // gets arMessage, while every other language gets enMessage.
        if (languageCode.equals("ar")) {
            finalMessage = arMessage;
        } else {
            finalMessage = enMessage;
        }
        // BigTextStyle lets the expanded notification show the whole message while the collapsed
        // one shows a single line; auto-cancel removes it once tapped.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(getNotificationIcon())
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(finalMessage))
                .setContentText(finalMessage)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setAutoCancel(true);

        mBuilder.setContentIntent(contentIntent);

        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }


    /**
     * Devices on API 21 or later get the lollipop drawable, older ones the launcher icon.
     */
    int getNotificationIcon() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.lollipop :
                R.drawable.ic_launcher;
    }
}
