/*
 * Screen where the user pastes or types a post link and taps photo or video to download it. A tap
 * saves the raw text, and getUniqeUrl extracts the post code through a chain of regex patterns.
 * Online, the tap logs an analytics event and starts the downloader activity prepared by
 * prepaerDownloadActivities; offline, it stores the code through the content provider instead. The
 * activity pair depends on the "ChossedMethod" preference, read when the view is built and again
 * in onResume when "isMethodChange" is set. The first run also shows a how-it-works dialog and
 * seeds the rate-app counters.
 */
package com.velmeria.instagramdownloader.down;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velmeria.instagramdownloader.R;
import com.velmeria.instagramdownloader.SlidingTabsColorsFragment;
import com.velmeria.instagramdownloader.db.dbItemNames;
import com.velmeria.instagramdownloader.setting.HowAppWorkFragmentDialog;
import com.velmeria.instagramdownloader.util.AppController;
import com.velmeria.instagramdownloader.util.ConnectionDetector;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownloadFragment extends Fragment {

    private static final String TAG = DownloadFragment.class.getSimpleName();
    ImageButton coppyBtn;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * Post code from the last successful getUniqeUrl call, or "nothing" after a failed one; the
     * click handlers read it right after that call.
     */
    String uniqeUrl;
    LinearLayout photoDown, videoDown;
    EditText urlEditText;
    VideoDownloaderDialogFragment dialogVideoFragment = null;
    PhotoDownloaderDialogFragment dialogPhotoFragment = null;
    ConnectionDetector detector;
     /**
      * Static, so one value is shared by every instance; it is refreshed from preferences in each
      * onCreateView.
      */
     static boolean isFirstTime = false;
    SlidingTabsColorsFragment mFragment;
    /**
     * Download folder on external storage, created in onCreate if missing; static and reassigned
     * each time an instance is created.
     */
    static  File appVideoDir;
    /**
     * Built by prepaerDownloadActivities; the click handlers add the post code as an extra and
     * start them, so they must be set before any click.
     */
    Intent downloadVideoIntentActivity,downloadPhotoIntentActivity;

    public SlidingTabsColorsFragment getmFragment() {
        return mFragment;
    }

    public void setmFragment(SlidingTabsColorsFragment mFragment) {
        this.mFragment = mFragment;
    }

    /**
     * Keeps the parent tab fragment in mFragment for getmFragment; the argument must be non-null
     * because its toString is logged.
     */
    public static final DownloadFragment newInstance(SlidingTabsColorsFragment fragment) {
        DownloadFragment f = new DownloadFragment();
        Log.d("LifeCycle", "DownloadFragment  newInstance");
        Log.d("change", "fragment > " + fragment.toString());
        f.mFragment = fragment;
        f.setmFragment(fragment);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mkdirs also creates missing parent folders; its boolean result is not read.
        appVideoDir = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.folder_down_name));
        if (!appVideoDir.exists()) {
            appVideoDir.mkdirs();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Requires the fragment to be hosted inside a parent fragment, because toString is called
        // on getParentFragment's result.
        Log.d("change", "fragment > def > " + getParentFragment().toString());
        Log.d("LifeCycle", "DownloadFragment  onCreateView");
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.download_fragment, container, false);


        // init tools
        coppyBtn = (ImageButton) rootView.findViewById(R.id.coppy_btn);
        photoDown = (LinearLayout) rootView.findViewById(R.id.download_photo_linearLayout);
        videoDown = (LinearLayout) rootView.findViewById(R.id.download_video_linearLayout);
        urlEditText = (EditText) rootView.findViewById(R.id.url_editText);
        detector = new ConnectionDetector(getActivity());


        // setting up listeners for all items


        coppyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("NewApi")
            public void onClick(View v) {
                pasteTextToEditText();
            }
        });


        // Saves the raw text as "fullUrl" before parsing, so it is stored for valid and invalid
        // links alike; preferences is assigned further down in onCreateView, before any click can
        // arrive.
        photoDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor = preferences.edit();
                editor.putString("fullUrl", "" + urlEditText.getText().toString()).apply();
                runPhotoDownloader();
            }
        });


        videoDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor = preferences.edit();
                editor.putString("fullUrl", "" + urlEditText.getText().toString()).apply();
                runVideoDownloader();
            }
        });

        // get the shard pref
        preferences = getActivity().getSharedPreferences(getString(R.string.sharedPreference), Context.MODE_PRIVATE);
        isFirstTime = preferences.getBoolean("isFirstTime", true);

        // Seeds the counters that AskUserRateApp reads: 0 successes, threshold 3, prompting on.
        // Writing isFirstTime as false makes this branch run only until the preferences are
        // cleared.
        if (isFirstTime) {
            // show user the app work
            showHowAppWork();
            // store the initial preferences
            editor = preferences.edit();
            editor.putBoolean("isFirstTime", false);
            editor.putInt("numberOfSuccessDownload", 0);
            editor.putInt("numberDownloadToAsk", 3);
            editor.putBoolean("askUserToRateApp", true);
            editor.apply();
        }

        // Builds the intents now so that clicks find them; onResume rebuilds them after a method
        // change.
        prepaerDownloadActivities();



        return rootView;
    }

    /**
     * this to setup shortcut to Toast
     *
     * @param txt the text that to be shown in the Toast
     */
    void myToast(String txt) {
        Toast.makeText(getActivity(), txt, Toast.LENGTH_LONG).show();
    }

    /**
     * get the unique url for the URl to download the photo or the video
     *
     * @return boolean , if get the unique URl the function return {@code true}  else return {@code false}
     */
    boolean getUniqeUrl(String txt) {
        String pattern;
        String txtForReplace;
        boolean result;


        Log.d("Regex", "txt :" + txt);
        txtForReplace = txt.replace("http:", "https:");
        Log.d("Regex", "txt :" + txtForReplace);
        txt = txtForReplace.replace("https://instagram.com", "https://www.instagram.com");

        // Patterns are tried longest first: 39 and then 38 characters ending in "/", then 11, then
        // 10 characters. Each one can be replaced through preferences under its key, and the code
        // is always read from group 2, so a replacement must keep that group. Example: the
        // normalized link above fails both slash-ended patterns, and the 11-character pattern
        // captures "ABCDEFGHIJK".
        pattern = preferences.getString("PattrenFullUrl39Withwww", "(https://www.instagram.com/p/)(.{39})(/)");
        Pattern patternfullUrl = Pattern.compile(pattern);
        Matcher matcherFullUrl = patternfullUrl.matcher(txt);
        Log.d("Regex", "First");
        if (matcherFullUrl.find()) {
            result = true;
            uniqeUrl = matcherFullUrl.group(2);
            Log.d("Regex", "First enter if ");
        } else {
            pattern = preferences.getString("PattrenFullUrl38Withwww", "(https://www.instagram.com/p/)(.{38})(/)");
            patternfullUrl = Pattern.compile(pattern);
            matcherFullUrl = patternfullUrl.matcher(txt);
            Log.d("Regex", "First");
            if (matcherFullUrl.find()) {
                result = true;
                uniqeUrl = matcherFullUrl.group(2);
                Log.d("Regex", "First enter if ");
            } else {
                // This pattern has no trailing "/", so a 10-character code followed by "/" is
                // captured with the slash, as in "ABCDEFGHIJ/"; the callers strip "/" for that
                // case.
                pattern = preferences.getString("PattrenFullUrlWithwww", "(https://www.instagram.com/p/)(.{11})");
                patternfullUrl = Pattern.compile(pattern);
                matcherFullUrl = patternfullUrl.matcher(txt);
                Log.d("Regex", "First");
                if (matcherFullUrl.find()) {
                    result = true;
                    uniqeUrl = matcherFullUrl.group(2);
                    Log.d("Regex", "First enter if ");
                } else {
                    pattern = preferences.getString("PattrenFullUrl10Withwww", "(https://www.instagram.com/p/)(.{10})");
                    patternfullUrl = Pattern.compile(pattern);
                    matcherFullUrl = patternfullUrl.matcher(txt);
                    Log.d("Regex", "First");
                    if (matcherFullUrl.find()) {
                        result = true;
                        uniqeUrl = matcherFullUrl.group(2);
                        Log.d("Regex", "First enter if ");
                    } else {
                        // Leaves the "nothing" marker in uniqeUrl; callers check the returned
                        // boolean before reading it.
                        result = false;
                        uniqeUrl = "nothing";
                    }

                }

            }
        }

        return result;
    }

    /**
     * paste the text from {@code ClipboardManager} to the {@code EditText}
     * with the difference between Build.VERSION of API
     */
    @SuppressLint("NewApi")
    private void pasteTextToEditText() {
        // From Honeycomb on, the content ClipboardManager is used, and coerceToText turns a
        // non-text clip such as a URI into text; older versions only have the text clipboard. When
        // nothing is copied, a toast asks for a link and the field keeps its text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
            ClipData myClip = clipboard.getPrimaryClip();
            if (!clipboard.hasPrimaryClip()) {
                myToast(getResources().getString(R.string.sure_you_are_copy_link));
            } else {
                ClipData.Item item = myClip.getItemAt(0);
                urlEditText.setText(item.coerceToText(getActivity()).toString());

            }


        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
            if (!clipboard.hasText())
                myToast(getResources().getString(R.string.sure_you_are_copy_link));
            else
                urlEditText.setText(clipboard.getText().toString());

        }
    }

    /**
     * to start the downloading if the url is download video
     * where make the check for Network then start the video download activity
     */
    private void runVideoDownloader() {

        String txt = urlEditText.getText().toString();

        // Three outcomes: an empty field shows one toast, unparseable text shows another, and a
        // parsed code is saved as "uniqueUrl" before the network check, so both the online and the
        // offline path leave it in preferences.
        if (!txt.equals("")) {
            if (getUniqeUrl(txt)) {
                editor = preferences.edit();
                editor.putString("uniqueUrl", uniqeUrl).apply();
                // if Network Connect or not
                if (detector.isConnectingToInternet()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("Action", getString(R.string.event_action_start_Download_main));
                    bundle.putString("Label", getString(R.string.event_lable_start_Download_video));
                    AppController.getInstance().getmFirebaseAnalytics().logEvent(getString(R.string.event_catgory_Download), bundle);

                    String uniqeVideoUrlWithoutBackSlash;

                    // Strips "/", so an 11-character capture such as "ABCDEFGHIJ/" is passed on as
                    // "ABCDEFGHIJ"; the 39- and 38-character codes also lose any inner slashes.
                    if (uniqeUrl.contains("/"))
                        uniqeVideoUrlWithoutBackSlash = uniqeUrl.replace("/", "");
                    else uniqeVideoUrlWithoutBackSlash = uniqeUrl;

                    // Reuses the intent built by prepaerDownloadActivities, so this extra replaces
                    // the one set by the previous tap.
                    downloadVideoIntentActivity.putExtra("uniqueVideoUrl", uniqeVideoUrlWithoutBackSlash);
                    startActivity(downloadVideoIntentActivity);
                } else {
                    // show toast
                    myToast(getString(R.string.please_check_internet));
                    //insert Url to db
                    ContentValues value = new ContentValues();
                    // Offline, the code is stored as captured, without stripping "/". ItemName is
                    // set to not_available, ItemState to false, and ItemType to true (video).
                    value.put(dbItemNames.ITEM_ID, uniqeUrl);
                    value.put(dbItemNames.ITEM_NAME, getString(R.string.not_available));
                    value.put(dbItemNames.ITEM_TYPE, true);
                    value.put(dbItemNames.ITEM_STATE, false);
                    // Goes through the content resolver at URI_DB_PROVIDER rather than calling
                    // DBSQLiteConnector directly.
                    getActivity().getContentResolver().insert(dbItemNames.URI_DB_PROVIDER, value);
                }
            } else {
                myToast(getResources().getString(R.string.please_check_link));
            }
        } else {
            myToast(getResources().getString(R.string.no_url_to_download));
        }

    }

    /**
     * to start the downloading if the url is download Photo
     * where make the check for Network then start the photo download activity
     */
    private void runPhotoDownloader() {


        // Same flow as runVideoDownloader, differing only in the analytics label, the extra key
        // "uniquePhotoUrl" and the offline row's ItemType, left unset (read as 0, photo).
        String txt = urlEditText.getText().toString();
        if (!txt.equals("")) {
            if (getUniqeUrl(txt)) {
                editor = preferences.edit();
                editor.putString("uniqueUrl", uniqeUrl).apply();
                // if Network Connect or not
                if (detector.isConnectingToInternet()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("Action", getString(R.string.event_action_start_Download_main));
                    bundle.putString("Label", getString(R.string.event_lable_start_Download_photo));
                    AppController.getInstance().getmFirebaseAnalytics().logEvent(getString(R.string.event_catgory_Download), bundle);

                    String uniqePhotoUrlWithoutBackSlash;

                    // Same slash stripping as the video path.
                    if (uniqeUrl.contains("/"))
                        uniqePhotoUrlWithoutBackSlash = uniqeUrl.replace("/", "");
                    else uniqePhotoUrlWithoutBackSlash = uniqeUrl;

                    downloadPhotoIntentActivity.putExtra("uniquePhotoUrl", uniqePhotoUrlWithoutBackSlash);
                    startActivity(downloadPhotoIntentActivity);
                } else {
                    // show toast
                    myToast(getString(R.string.please_check_internet));
                    //insert Url to db
                    ContentValues value = new ContentValues();
                    value.put(dbItemNames.ITEM_ID, uniqeUrl);
                    value.put(dbItemNames.ITEM_NAME, getString(R.string.not_available));
                    value.put(dbItemNames.ITEM_STATE, false);
                    getActivity().getContentResolver().insert(dbItemNames.URI_DB_PROVIDER, value);
                }
            } else {
                myToast(getResources().getString(R.string.please_check_link));
            }
        } else {
            myToast(getResources().getString(R.string.no_url_to_download));
        }
    }

    /**
     * show to user the tip about how app work ("HowAppWorkFragmentDialog")
     */
    private void showHowAppWork() {
        // Any exception from showing the dialog or logging the event is caught and only logged, so
        // onCreateView continues; STYLE_NO_TITLE drops the dialog's title bar.
        try {
            // Create an instance of the dialog fragment and show it
            HowAppWorkFragmentDialog dialog = new HowAppWorkFragmentDialog();
            dialog.setStyle(HowAppWorkFragmentDialog.STYLE_NO_TITLE, 0);
            dialog.show(getFragmentManager(), "HowAppWorkFragmentDialog");

            Bundle bundle = new Bundle();
            bundle.putString("Action", getString(R.string.event_action_show_help));
            AppController.getInstance().getmFirebaseAnalytics().logEvent(getString(R.string.event_catgory_help), bundle);
        } catch (Exception err) {
            Log.d(TAG, "Error on show  showHowAppWork " + err.getMessage());

        }
    }

    /**
     * Maps the stored "ChossedMethod" index to a photo/video activity pair: 0 Volley, 1 ION, 2
     * OkHttp. A missing key reads as 0. Example: index 2 gives PhotoDownloaderOkHttpActivity and
     * VideoDownloaderOkHttpActivity.
     */
    void  prepaerDownloadActivities()
    {
        int indexOfMethod =  preferences.getInt("ChossedMethod", 0);
         switch (indexOfMethod)
         {
             case 0: // volley
             {
                 downloadPhotoIntentActivity = new Intent(getActivity(), PhotoDownloaderVolleyActivity.class);
                 downloadVideoIntentActivity = new Intent(getActivity(), VideoDownloaderVolleyActivity.class);
                 break;
             }
             case 1: // ION
             {
                 downloadPhotoIntentActivity = new Intent(getActivity(), PhotoDownloaderIONActivity.class);
                 downloadVideoIntentActivity = new Intent(getActivity(), VideoDownloaderIONActivity.class);
                 break;
             }
             case 2: // OkHttp
             {
                 downloadPhotoIntentActivity = new Intent(getActivity(), PhotoDownloaderOkHttpActivity.class);
                 downloadVideoIntentActivity = new Intent(getActivity(), VideoDownloaderOkHttpActivity.class);
                 break;
             }
             // Same pair as case 0, so an out-of-range value such as 5 still yields both intents.
             default: // volley as default
                 downloadPhotoIntentActivity = new Intent(getActivity(), PhotoDownloaderVolleyActivity.class);
                 downloadVideoIntentActivity = new Intent(getActivity(), VideoDownloaderVolleyActivity.class);

         }


    }

    @Override
    public void onResume() {
        super.onResume();
        preferences = getActivity().getSharedPreferences(getString(R.string.sharedPreference), Context.MODE_PRIVATE);
        boolean isMehodChange = preferences.getBoolean("isMethodChange", false);

        if (isMehodChange) {
           prepaerDownloadActivities();
            // Cleared after the rebuild, so later resumes keep the current pair without
            // rebuilding.
            preferences.edit().putBoolean("isMethodChange", false).apply();
        }
    }
}
