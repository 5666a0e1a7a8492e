/*
 * Shows a configurable message screen whose content and buttons come from shared preferences. The
 * web view loads either a stored URL or stored HTML, button labels come from language-specific
 * keys, and each button's visibility has its own flag. Opening the screen marks the message as
 * seen and clears AppController.showWebView. Yes and Later each open a URL stored under their own
 * key through an ACTION_VIEW intent and leave this screen open. No starts MainActivity and
 * finishes this activity.
 */
package com.velmeria.instagramdownloader.message;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.velmeria.instagramdownloader.MainActivity;
import com.velmeria.instagramdownloader.R;
import com.velmeria.instagramdownloader.util.AppController;

import java.util.Locale;

/**
 * Special Message Dialog
 */
public class MessageActivity extends AppCompatActivity {

    Button yesButton, noButton, laterButton;
    WebView messageWebView;
    SharedPreferences preferences;
    /**
     * Both default to empty strings, so they stay empty when the matching preference keys are
     * absent.
     */
    String url = "", html = "";
    String yesString, noString, laterString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        preferences = getSharedPreferences(getString(R.string.sharedPreference), MODE_PRIVATE);
        //Set User see message
        preferences.edit().putBoolean("IsUserViewMessageBefore", true).apply();
        AppController.showWebView = false;
        yesButton = (Button) findViewById(R.id.message_btn_yes);
        noButton = (Button) findViewById(R.id.message_btn_no);
        laterButton = (Button) findViewById(R.id.message_btn_later);
        messageWebView = (WebView) findViewById(R.id.message_webView);
        url = preferences.getString("URL", "");
        html = preferences.getString("HTML", "");


        // IsUseUrl defaults to true, so without that key the URL path is taken even when the
        // stored URL is empty.
        if (preferences.getBoolean("IsUseUrl", true)) {
            messageWebView.loadUrl(url);
        } else {
            // With a null base URL, relative links inside the stored HTML have nothing to resolve
            // against; the content is read as UTF-8 HTML.
            messageWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        }
        //if current language is Arabic
        if (Locale.getDefault().getISO3Language().equals("ara")) {
            yesString = preferences.getString("ArYes", getString(R.string.rate_yes));
            noString = preferences.getString("ArNo", getString(R.string.rate_no));
            laterString = preferences.getString("ArLater", getString(R.string.rate_later));
        } else {
            yesString = preferences.getString("EnYes", getString(R.string.rate_yes));
            noString = preferences.getString("EnNo", getString(R.string.rate_no));
            laterString = preferences.getString("EnLater", getString(R.string.rate_later));
        }

        yesButton.setText(yesString);
        noButton.setText(noString);
        laterButton.setText(laterString);



        //Show Yes button
        if (preferences.getBoolean("IsVisibleYes", true)) {
            yesButton.setVisibility(View.VISIBLE);
        } else {
            yesButton.setVisibility(View.GONE);
        }
        //Show No Button
        if (preferences.getBoolean("IsVisibleNo", true)) {
            noButton.setVisibility(View.VISIBLE);
        } else {
            noButton.setVisibility(View.GONE);
        }
        //Show Later Button
        if (preferences.getBoolean("IsVisibleLater", false)) {
            laterButton.setVisibility(View.VISIBLE);
        } else {
            laterButton.setVisibility(View.GONE);
        }

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target is read when the button is clicked, so a value stored after the
                // screen opened is still used.
                String path = preferences.getString("WebViewUrlYes", "");
                Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
                startActivity(rateIntent);
            }
        });

        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = preferences.getString("WebViewUrlLater", "");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
                MessageActivity.this.startActivity(intent);
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() removes this screen, so going back from MainActivity doesn't return to
                // the message.
                Intent intent = new Intent(MessageActivity.this, MainActivity.class);
                startActivity(intent);
                MessageActivity.this.finish();


            }
        });

    }


}
