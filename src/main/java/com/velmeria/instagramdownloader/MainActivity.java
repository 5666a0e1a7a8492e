/*
 * Main screen of the app: it wires the action-bar menu, shows either the tabbed downloader or a
 * message screen, and starts push registration. On create, when the device is online and Google
 * Play Services is usable, it asks a public IP geolocation service for the user's country. It
 * stores the result in the static countryCode field and starts RegistrationIntentService, which
 * reads that field. AppController.showWebView, read at the moment onCreate runs, decides whether
 * the tabs or MessageActivity appear.
 */
package com.velmeria.instagramdownloader;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.velmeria.instagramdownloader.FCM.RegistrationIntentService;
import com.velmeria.instagramdownloader.message.MessageActivity;
import com.velmeria.instagramdownloader.setting.HowAppWorkFragmentDialog;
import com.velmeria.instagramdownloader.setting.SettingsActivity;
import com.velmeria.instagramdownloader.util.AppController;
import com.velmeria.instagramdownloader.util.ConnectionDetector;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * Request code passed to the Play Services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static final int REQUEST_INVITE = 7000;
    /**
     * Written by the lookup callbacks and read by RegistrationIntentService, so it must hold its
     * final value before that service starts, which is why each callback sets it first. It is
     * empty until then, and stays empty when the locale has no region.
     */
    public static String countryCode = "";
    private static final String TAG = MainActivity.class.getSimpleName();
    SharedPreferences preferences;
    ConnectionDetector detector;
    String imageUrl = "https://lh3.googleusercontent.com/s-LVqyh4SddQCOyUkt_yd-wzKDK1PBt-VoUkYOPFvVGjtHNfg2E0bF4PmuwDGFcWRQ=w300-rw";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("create", "Enter On Crete");

        // Only reads two preference values and logs them, before the activity's own setup.
        findFavertMethod();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbackground));
        preferences = getSharedPreferences(getString(R.string.rate_later), MODE_PRIVATE);
        detector = new ConnectionDetector(MainActivity.this);
        // Registration is attempted only when online; otherwise countryCode stays empty and this
        // path subscribes no topics on this launch.
        if (detector.isConnectingToInternet()) {
            if (checkPlayServices())
                getCountryOfUserThenRegisterInGCM();
            Log.d("Reg. Devicein GCM ", "before enter gsmClass");


        }
        Log.d("GTM", "AppController.showWebView > " + AppController.showWebView);
        // When the flag is set, the activity hands over to MessageActivity and finishes, so the
        // back button does not return here.
        if (AppController.showWebView) {
            Intent messageIntent = new Intent(MainActivity.this, MessageActivity.class);
            startActivity(messageIntent);
            finish();

        } else {
            // On a restore the FragmentManager re-adds the tabs fragment itself, and adding it
            // again would stack a second copy. commitAllowingStateLoss lets the commit go through
            // even if state was already saved.
            if (savedInstanceState == null) {
                Log.d("TrackWhiteScreen", "Enter Main Activity2");
                getSupportFragmentManager().beginTransaction().
                        add(R.id.container, new SlidingTabsColorsFragment()).commitAllowingStateLoss();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Share, rate and how-it-works consume the click and return true; settings, invite and any
        // other id fall through to the superclass, whose result is returned.
        boolean done = true;

        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        if (id == R.id.action_share_app) {
            // The shared text is the store prefix resource followed by the package-name resource.
            String action = getString(R.string.google_play_prefix) + getString(R.string.main_packge);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, action);
            shareIntent.setType("text/plain");
            startActivity(shareIntent);
        } else if (id == R.id.action_rate_app) {
            String url = getString(R.string.google_play_prefix) + getString(R.string.main_packge);
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(i);
        } else if (id == R.id.action_how_it_work) {
            showHowAppWork();
        } else {
            if (id == R.id.action_settings) {
                Intent i = new Intent(MainActivity.this, SettingsActivity.class);
                startActivity(i);
            } else if (id == R.id.action_invite_app) {
                appInvite();
            }
            done = super.onOptionsItemSelected(item);
        }
        return done;
    }

    void appInvite() {
        String link = getString(R.string.google_play_prefix) + getString(R.string.main_packge);
        Intent inviteIntent = new Intent(Intent.ACTION_SEND);
        inviteIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_friends_text, link));
        inviteIntent.setType("text/plain");
        // The chooser always shows, so the user picks the target app each time; REQUEST_INVITE
        // tags the result.
        startActivityForResult(Intent.createChooser(inviteIntent, getString(R.string.invite_friends_chooser)),
                REQUEST_INVITE);
    }


    private void showHowAppWork() {
        HowAppWorkFragmentDialog newFragment = new HowAppWorkFragmentDialog();
        newFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        newFragment.show(getSupportFragmentManager(), "DownloaderDialogFragment");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        int resultCode;
        boolean done = true;
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        // Returns true only for SUCCESS. Any other code returns false, after showing the fix-it
        // dialog when the user can resolve the problem, or after logging when they can't.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            } else {
                Log.i(TAG, "This device is not supported.");
            }
            done = false;
        }
        return done;
    }

    void getCountryOfUserThenRegisterInGCM() {
        String url = "http://ip-api.com/json";
        JSONObject jsonObject = new JSONObject();
        // An empty JSONObject body is passed with the GET; Volley delivers both callbacks on the
        // main thread.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // fall back to the device locale when the lookup did not succeed
                    if (response.has("status") && response.getString("status").equals("success")) {

                        // A successful lookup with a non-null countryCode, e.g. "DE", is used as
                        // is. An absent or null field, a failed status or a JSON error all fall
                        // back to the locale's country, which is empty for a locale like plain
                        // "en".
                        if (response.has("countryCode") && !response.isNull("countryCode"))
                            countryCode = response.getString("countryCode");
                        else
                            countryCode = Locale.getDefault().getCountry();
                    } else {
                        countryCode = Locale.getDefault().getCountry();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    countryCode = Locale.getDefault().getCountry();
                }
                SharedPreferences prefs = getSharedPreferences(getString(R.string.sharedPreference),
                        Context.MODE_PRIVATE);
                // Only the success listener saves the code to prefs; apply writes it
                // asynchronously.
                prefs.edit().putString("countryCode", countryCode).apply();
                Intent registerToGCM = new Intent(MainActivity.this, RegistrationIntentService.class);
                startService(registerToGCM);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP errors skip saving and use the locale country before starting
                // registration.
                countryCode = Locale.getDefault().getCountry();
                Intent registerToGCM = new Intent(MainActivity.this, RegistrationIntentService.class);
                startService(registerToGCM);
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Reads the default preference "example_list" and the "ChossedMethod" int from the app
     * preferences only for logging; "000" and -1 appear when they are unset.
     */
    void findFavertMethod() {
        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences prefs = getSharedPreferences(getString(R.string.sharedPreference), MODE_PRIVATE);
        Log.d("prfrence ", "pp > " + defaultPreferences.getString("example_list", "000"));
        Log.d("prfrence ", "pp > " + prefs.getInt("ChossedMethod", -1));
    }


}
