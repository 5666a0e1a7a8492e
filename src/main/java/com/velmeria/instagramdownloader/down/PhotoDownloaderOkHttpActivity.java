/*
 * Downloads one photo for a post code passed in the launching intent. It fetches the post page
 * with OkHttp, pulls the image link and caption out of the HTML with regular expressions that
 * preferences can replace, and saves the image with Ion into DownloadFragment.appVideoDir. Three
 * header layouts act as states (in progress, success, failure), and each outcome swaps which one
 * is visible. onCreate must load the preferences before anything reads them. requestUrl runs the
 * network call off the main thread and returns to the UI thread to parse the page, name the file
 * and start downloadPhotoFile. Successes and download failures each insert a row through the
 * content provider, and successes also advance a counter that decides when to ask the user to rate
 * the app.
 */
package com.velmeria.instagramdownloader.down;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.velmeria.instagramdownloader.R;
import com.velmeria.instagramdownloader.db.dbItemNames;
import com.velmeria.instagramdownloader.util.AppController;
import com.velmeria.instagramdownloader.util.ConnectionDetector;
import com.velmeria.instagramdownloader.util.ReportDialog;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Random;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Request;
import okhttp3.Response;

public class PhotoDownloaderOkHttpActivity extends AppCompatActivity {


    final String TAG = PhotoDownloaderOkHttpActivity.class.getSimpleName();
    /**
     * Intent extra key whose value is the post code. onCreate reads it unconditionally, so the
     * launching intent must carry extras with this key.
     */
    public final static String UNIQUE_PHOTO_URL = "uniquePhotoUrl";

    boolean isSaveState = false;
    String uniqUrlString, videoSourceLink, videoDescrption, videoDescrptionWithoutEmoji,
            tempResponse,videoNameClearOutput;
    /**
     * Target of the image download. It is assigned in downloadPhotoFile and opened later by the
     * play button, and it is null until a download starts.
     */
    File videoFile;
    /**
     * Last failure text handed to the report dialog. It stays empty until a failure path sets it.
     */
    String errorMessage = "";

    ImageLoader loader;

    /**
     * The three headers act as screen states: in-progress, success and failure. Each outcome hides
     * one and shows another.
     */
    RelativeLayout sucessHeader, failHeader, downloaderHeader;
    ConnectionDetector detector;

    NetworkImageView itemThumb, itemThumbSuccess;
    TextView videoTitle, downloadCount;

    ProgressBar progressBar;

    /**
     * Ion future for the running image download. It is non-null only from the start of a download
     * until resetDownload clears it.
     */
    Future<File> downloading;

    LinearLayout playButton, skipSuccessButton, skipFailButton, retryButton, reportButton;

    static final String UNIQ_URL = "uniqeVideoUrl";
    private PublisherAdView mAdView;

    /**
     * HTTP status treated as success for the page request; any other status code takes the failure
     * branch.
     */
    int SUCCESSFUL_DOWNLOAD = 200;

    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    /**
     * Rating prompt state read from preferences: successful saves so far, the count at which to
     * ask (default 3), and whether asking is still allowed.
     */
    int numOfsuccessDownload, numberDownloadToAsk;
    boolean askUserTorateApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_downloader);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbackground));

        detector = new ConnectionDetector(getApplicationContext());

        // A banner ad request is issued on every creation of the activity.
        mAdView = (PublisherAdView) findViewById(R.id.rectangleAd);
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        itemThumb = (NetworkImageView) findViewById(R.id.downloader_itemThumb);
        itemThumbSuccess = (NetworkImageView) findViewById(R.id.downloader_itemThumb_sucess);

        sucessHeader = (RelativeLayout) findViewById(R.id.sucess_header);
        failHeader = (RelativeLayout) findViewById(R.id.fail_header);
        downloaderHeader = (RelativeLayout) findViewById(R.id.downloader_header);

        // Starts in the in-progress state while the page is fetched.
        sucessHeader.setVisibility(View.GONE);
        failHeader.setVisibility(View.GONE);
        downloaderHeader.setVisibility(View.VISIBLE);

        videoTitle = (TextView) findViewById(R.id.downloader_header_video_title);
        downloadCount = (TextView) findViewById(R.id.downloader_header_progress);

        progressBar = (ProgressBar) findViewById(R.id.downloader_header_progressBar1);

        playButton = (LinearLayout) findViewById(R.id.sucess_header_play_btn);
        skipSuccessButton = (LinearLayout) findViewById(R.id.sucess_header_skip_btn);
        skipFailButton = (LinearLayout) findViewById(R.id.fail_header_skip_btn);
        retryButton = (LinearLayout) findViewById(R.id.fail_header_retry_btn);
        reportButton = (LinearLayout) findViewById(R.id.fail_header_report_btn);

        // Must run before the thumbnail URL is built below and before any request. Both read the
        // preferences field, which this call assigns, and would otherwise hit a null reference.
        prepaerRateDialog();


        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // setDataAndType replaces the data given to the constructor and adds the JPEG
                // type, so image viewers can claim the intent.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(videoFile));
                intent.setDataAndType(Uri.fromFile(videoFile), "image/jpeg");

                PackageManager packageManager = getPackageManager();

                // resolveActivity returns null when no installed app handles the intent. Starting
                // the intent anyway would throw ActivityNotFoundException, so a toast is shown
                // instead.
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.need_image_app), Toast.LENGTH_SHORT).show();
                }


            }
        });

        skipSuccessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        skipFailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Retry hides the failure header and reruns the whole page fetch with the same code, not
        // only the image download.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                failHeader.setVisibility(View.GONE);
                downloaderHeader.setVisibility(View.VISIBLE);
                getVideoData(uniqUrlString);
            }
        });
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportDialog.showReportDialog(PhotoDownloaderOkHttpActivity.this, errorMessage);
            }
        });
        // Precondition: the intent must have extras. getExtras() returns null otherwise and this
        // line throws.
        uniqUrlString = getIntent().getExtras().getString(UNIQUE_PHOTO_URL);
        Log.d("UNIQ_URL", uniqUrlString);

        // Work starts only when external storage is mounted writable, because the image is written
        // there. Read-only or absent storage only shows a toast and leaves the progress header on
        // screen.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            loader = AppController.getInstance().getImageLoader();
            // Thumbnail URL is prefix + code + suffix, with stored preferences overriding the
            // string-resource defaults. For example, prefix "A/", code "xyz" and suffix "/B" give
            // "A/xyz/B".
            String thump = preferences.getString("ThumpStart", getString(R.string.thump_start)) + uniqUrlString
                    + preferences.getString("ThumpEnd", getString(R.string.thump_end));
            itemThumb.setImageUrl(thump, loader);
            getVideoData(uniqUrlString);

        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            myToast(getString(R.string.no_external_storage_available));
        } else {
            myToast(getString(R.string.no_external_storage_available_for_moment));
        }
    }

    /**
     * Opens the shared preference file used by the whole activity and reads the rating counters.
     * With nothing stored, they are 0 saves, ask at 3, and asking allowed.
     */
    private void prepaerRateDialog() {

        preferences = getSharedPreferences(getString(R.string.sharedPreference), Context.MODE_PRIVATE);
        numOfsuccessDownload = preferences.getInt("numberOfSuccessDownload", 0);
        numberDownloadToAsk = preferences.getInt("numberDownloadToAsk", 3);
        askUserTorateApp = preferences.getBoolean("askUserToRateApp", true);

    }

    /**
     * Shared entry point for the first fetch and for retry. It only delegates to requestUrl, and
     * the result arrives later through the OkHttp callback.
     */
    private boolean getVideoData(String videoUniqeCode) {
        Log.d("requestUrl", "Dwonload Method (OKHttp)");
        requestUrl(videoUniqeCode);
        return false;
    }

    /**
     * Extracts the caption from the page and derives the file name from it. It returns the decoded
     * caption, or "-1" when there is none. As side effects it sets videoNameClearOutput (the
     * caption after character removal) and videoDescrptionWithoutEmoji (the base file name). Every
     * fallback names the file with the no-description string plus "_" and a random number.
     */
    private String findVideoDescription(String mResponse) {

        String clearStringFromRN = mResponse.replaceAll("", "");
        String temp = "-1";
        // In the default pattern, group 2 is the lazy text between the content attribute and
        // name="description". A stored "PattrenCaption" value replaces the pattern.
        String patCaption = preferences.getString("PattrenCaption", " (<meta content=\")(.*?)(name=\"description\" />)");
        Pattern patternCaption = Pattern.compile(patCaption);
        Matcher matchertCaption = patternCaption.matcher(clearStringFromRN);

        Log.d("Regex  matchertCaption", "Caption > " + temp);

        if (matchertCaption.find()) {

            Log.d("Regex  matchertCaption", "Caption  matchertCaption.find() > " + matchertCaption.group(1));
            Log.d("Regex  matchertCaption", "Caption  matchertCaption.find() > " + matchertCaption.group(2));
            Log.d("Regex  matchertCaption", "Caption  matchertCaption.find() > " + matchertCaption.group(2).length());
            Log.d("Regex  matchertCaption", "Caption  matchertCaption.find() > " + matchertCaption.group(3));

            if (matchertCaption.group(2).length() > 0) {

                try {

                    // With every '%' stripped no escape sequences remain, so decode only turns '+'
                    // into spaces and never meets a malformed escape.
                    String without100Char = matchertCaption.group(2).replace("%", "");
                    temp = URLDecoder.decode(without100Char, "UTF-8");
                    Log.d("Regex  matchertCaption", without100Char);
                    String removeCharacter = preferences.getString("PattrenDescriptionRemoveCharacter", "");
                    // An empty removal pattern keeps the text as is; otherwise each match becomes
                    // '_'.
                    videoNameClearOutput = removeCharacter.isEmpty() ? temp : temp.replaceAll(removeCharacter, "_");
                    String checkText = removeEmojiChar(videoNameClearOutput);
                    // A null result means the emoji step failed, so the unfiltered caption is used
                    // as the name.
                    if (checkText != null) {
                        videoDescrptionWithoutEmoji = checkText;
                    } else {
                        videoDescrptionWithoutEmoji = videoNameClearOutput;
                    }

                    Log.d("Regex  matchertCaption", "videoDescrptionWithoutEmoji Length = " + videoDescrptionWithoutEmoji.length());
                    // Names longer than 60 characters are cut to their first 59. For example, a
                    // 75-character caption keeps 59.
                    if (videoDescrptionWithoutEmoji.length() > 60) {
                        videoDescrptionWithoutEmoji = videoDescrptionWithoutEmoji.substring(0, 59);
                    }
                    // Slashes would turn the name into a path through subdirectories, so both
                    // kinds become underscores.
                    videoDescrptionWithoutEmoji = videoDescrptionWithoutEmoji.replace("/", "_").replace("\\", "_");
                    Log.d("Regex  matchertCaption", videoDescrptionWithoutEmoji);

                    // Avoid overwriting an existing file with the same name
                    File fName = new File(DownloadFragment.appVideoDir, videoDescrptionWithoutEmoji.replace(" ", "_") + ".jpg");
                    if (fName.exists()) {
                        // Appends a six-digit number from randInt; the suffixed name is not
                        // checked again.
                        videoDescrptionWithoutEmoji = videoDescrptionWithoutEmoji + "_" + randInt();
                    }

                    videoDescrptionWithoutEmoji = videoDescrptionWithoutEmoji.replace(" ", "_");

                    if (videoDescrptionWithoutEmoji == null) {
                        String uniqueID = "" + randInt();
                        videoDescrptionWithoutEmoji = getString(R.string.no_photo_description) + "_" + uniqueID;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    Log.d("Regex  matchertCaption", "error > " + e.getMessage());

                    // On a decoding exception the caption is dropped and a generic random name is
                    // used, so the file name is still set.
                    String uniqueID = "" + randInt();
                    videoDescrptionWithoutEmoji = getString(R.string.no_photo_description) + "_" + uniqueID;
                }
            } else {
                String uniqueID = "" + randInt();
                videoDescrptionWithoutEmoji = getString(R.string.no_photo_description) + "_" + uniqueID;
            }
        } else {
            String uniqueID = "" + randInt();
            videoDescrptionWithoutEmoji = getString(R.string.no_photo_description) + "_" + uniqueID;
        }

        // In the shown code the return value is only logged; the file name travels through the
        // field.
        return temp;

    }

    /**
     * Replaces each match of the preference-supplied emoji pattern with '_'. With no pattern
     * stored, the text comes back after a UTF-8 encode and decode. It returns null only if the
     * UTF-8 encoding throws, and the caller then uses the text unchanged.
     */
    private String removeEmojiChar(String temp) {
        String clearString = null;
        try {
            String regexPattern = preferences.getString("PattrenDescriptionRemoveEmoji", "");
            byte[] utf8 = temp.getBytes("UTF-8");
            clearString = new String(utf8, "UTF-8");
            Pattern pattern = Pattern.compile(regexPattern);
            clearString = regexPattern.isEmpty() ? clearString : pattern.matcher(clearString).replaceAll("_");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return clearString;
    }

    /**
     * Returns the image URL from the og:image meta tag, or the sentinel "-1" when the pattern
     * finds nothing. In the default pattern, group 2 is greedy, so on a line with several such
     * tags it stretches to the last quote followed by "/>".
     */
    private String findPhotoSourceLink(String mResponse) {
        String temp = "-1";
        String patVidoe = preferences.getString("PattrenPhoto", "(<meta\\s*property\\s*=\\s*\"og:image\"\\s*content\\s*=\\s*\"\\s*)(.*)(\"\\s*/\\s*>)");
        Pattern patternVide = Pattern.compile(patVidoe);
        Matcher matcherVideo = patternVide.matcher(mResponse);

        if (matcherVideo.find()) {
            Log.d("Regex", matcherVideo.group(2));
            temp = matcherVideo.group(2);

        }
        return temp;
    }

    void requestUrl(String videoUniqeCode) {

        // Page URL is prefix + code + suffix from preferences. With the defaults the suffix is
        // empty, so code "abc" gives the default prefix followed by "abc".
        String urlStart = preferences.getString("UrlStringStart", "https://instagram.com/p/");
        String urlEnd = preferences.getString("UrlStringEnd", "");
        String url = urlStart + videoUniqeCode + urlEnd;

        Request request = new Request.Builder().url(url).build();

        // enqueue runs the call on an OkHttp worker thread. Every callback below posts its view
        // changes through runOnUiThread, because views may only be touched on the main thread.
        AppController.getInstance().getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(final okhttp3.Call call, final IOException error) {
                Log.e(TAG, "e  request:" + request);
                Log.e(TAG, "" + error);
                PhotoDownloaderOkHttpActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        error.printStackTrace();
                        downloaderHeader.setVisibility(View.GONE);
                        itemThumb.setVisibility(View.GONE);
                        failHeader.setVisibility(View.VISIBLE);
                        errorMessage = "" + error.getMessage();
                        sendTrackEventForDownloadSuccess(false, errorMessage);
                        // Records the failed attempt through the content provider. ItemType is
                        // false on every insert in this class, and ItemState false marks failure.
                        // ItemName may be null when no caption was parsed yet.
                        ContentValues values = new ContentValues();
                        values.put("ItemId", uniqUrlString);
                        values.put("ItemName", videoNameClearOutput);
                        values.put("ItemType", false);
                        values.put("ItemState", false);
                        getContentResolver().insert(dbItemNames.URI_DB_PROVIDER, values);
                        Log.d("downloadPhotoFile", "ERROR > " + error);
                        Log.d("downloadPhotoFile", "ERROR > " + error.toString());
                        Log.d("downloadPhotoFile", "ERROR > " + error.getLocalizedMessage());
                        Log.d("downloadPhotoFile", "ERROR > " + error.getCause());

                    }
                });

            }

            @Override
            public void onResponse(final okhttp3.Call call, final Response response) throws IOException {
                Log.e(TAG, "e  response:" + response);
                // The body is read here on the worker thread, where blocking reads are allowed. An
                // OkHttp body can be read only once, so the captured string is what the UI
                // runnable parses.
                final String body = response.body().string();
                Log.e(TAG, "e  body:" + body);
                if (response.code() == SUCCESSFUL_DOWNLOAD) {

                    PhotoDownloaderOkHttpActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Both parsers run before the title is set, because
                            // findVideoDescription is what assigns the title text.
                            videoSourceLink = findPhotoSourceLink(body);
                            videoDescrption = findVideoDescription(body);
                            Log.d("ttt", "videoSourceLink > " + videoSourceLink);
                            Log.d("ttt", "videoDescrption > " + videoDescrption);
                            videoTitle.setText(videoDescrptionWithoutEmoji);

                            // Connectivity is checked again before the image download. When
                            // offline, only a toast appears, no row is inserted, and the progress
                            // header stays.
                            if (detector.isConnectingToInternet()) {
                                if (videoSourceLink.equals("-1")) {
                                    downloaderHeader.setVisibility(View.GONE);
                                    itemThumb.setVisibility(View.GONE);
                                    failHeader.setVisibility(View.VISIBLE);
                                    errorMessage = "(OKHttp) catch error out from downloadPhotoFile";
                                    sendTrackEventForDownloadSuccess(false, errorMessage);
                                    ContentValues values = new ContentValues();
                                    values.put("ItemId", uniqUrlString);
                                    values.put("ItemName", videoNameClearOutput);
                                    values.put("ItemType", false);
                                    values.put("ItemState", false);
                                    getContentResolver().insert(dbItemNames.URI_DB_PROVIDER, values);
                                } else {
                                    // Exceptions thrown while setting up the Ion download lead to
                                    // the same failure state. Errors during the transfer arrive in
                                    // onCompleted instead.
                                    try {
                                        downloadPhotoFile();
                                    } catch (Exception e) {
                                        downloaderHeader.setVisibility(View.GONE);
                                        itemThumb.setVisibility(View.GONE);
                                        failHeader.setVisibility(View.VISIBLE);
                                        errorMessage = "(OKHttp) catch error out from downloadPhotoFile";
                                        sendTrackEventForDownloadSuccess(false, errorMessage);
                                        ContentValues values = new ContentValues();
                                        values.put("ItemId", uniqUrlString);
                                        values.put("ItemName", videoNameClearOutput);
                                        values.put("ItemType", false);
                                        values.put("ItemState", false);
                                        getContentResolver().insert(dbItemNames.URI_DB_PROVIDER, values);
                                    }
                                }
                            } else {
                                myToast(getString(R.string.please_check_internet));
                            }
                        }
                    });
                } else {
                    PhotoDownloaderOkHttpActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            downloaderHeader.setVisibility(View.GONE);
                            itemThumb.setVisibility(View.GONE);
                            failHeader.setVisibility(View.VISIBLE);
                            // Non-200 responses report their status code, for example "(OKHttp)
                            // response code > 404".
                            errorMessage = "(OKHttp) response code > " + response.code();
                            sendTrackEventForDownloadSuccess(false, errorMessage);
                            ContentValues values = new ContentValues();
                            values.put("ItemId", uniqUrlString);
                            values.put("ItemName", videoNameClearOutput);
                            values.put("ItemType", false);
                            values.put("ItemState", false);
                            getContentResolver().insert(dbItemNames.URI_DB_PROVIDER, values);
                        }
                    });

                }
            }
        });
    }

    void sendTrackEventForDownloadSuccess(boolean isSuccess, String errorMessage) {

    }

    /**
     * Starts the Ion download into a .jpg named from videoDescrptionWithoutEmoji. If a download is
     * still held and not cancelled, this call only cancels it and starts nothing, so a second call
     * acts as a stop.
     */
    private void downloadPhotoFile() {
        Log.d("downloadVideoFile", "downloadVideoFile 01");
        if (downloading != null && !downloading.isCancelled()) {
            resetDownload();
        } else {
            Log.d("downloadVideoFile", "downloadVideoFile 02");
            // The base name must already be set by findVideoDescription, which the response
            // handler calls first.
            videoFile = new File(DownloadFragment.appVideoDir, videoDescrptionWithoutEmoji + ".jpg");
            videoFile.setReadable(true);
            Log.d("downloadVideoFile", "downloadVideoFile 03");
            Log.d("downloadVideoFile", "videoSourceLink > " + videoSourceLink);

            if (videoSourceLink == null) {
                downloaderHeader.setVisibility(View.GONE);
                failHeader.setVisibility(View.VISIBLE);
                sendTrackEventForDownloadSuccess(false, "PhotoSourceLink = null");

                ContentValues values = new ContentValues();
                values.put("ItemId", uniqUrlString);
                values.put("ItemName", videoNameClearOutput);
                values.put("ItemType", false);
                values.put("ItemState", false);
                getContentResolver().insert(dbItemNames.URI_DB_PROVIDER, values);

            } else {
                downloading = Ion.with(getApplicationContext())
                        .load(videoSourceLink)
                        .progressBar(progressBar)
                        .progressHandler(new ProgressCallback() {
                            @Override
                            public void onProgress(long downloaded, long total) {
                                // Percent is computed in double arithmetic. For example, 512 of
                                // 2048 bytes gives 25.0.
                                double percent = (double) downloaded / total * 100;
                                String percint = String.format("" + "", percent);
                                // Sizes come from getDataSize, which returns bare numbers without
                                // units.
                                downloadCount.setText(getDataSize(downloaded) + " / " + getDataSize(total) + " (" + percint + " %) ");

                            }
                        })
                        .write(videoFile)
                        .setCallback(new FutureCallback<File>() {
                            @Override
                            public void onCompleted(Exception e, File file) {
                                // resetDownload runs first on both outcomes and releases the
                                // finished future. A later call to downloadPhotoFile then starts a
                                // fresh download instead of cancelling.
                                resetDownload();
                                if (e != null) {
                                    downloaderHeader.setVisibility(View.GONE);
                                    itemThumb.setVisibility(View.GONE);
                                    failHeader.setVisibility(View.VISIBLE);
                                    errorMessage = "" + e.getMessage();
                                    sendTrackEventForDownloadSuccess(false, errorMessage);
                                    ContentValues values = new ContentValues();
                                    values.put("ItemId", uniqUrlString);
                                    values.put("ItemName", videoNameClearOutput);
                                    values.put("ItemType", false);
                                    values.put("ItemState", false);
                                    getContentResolver().insert(dbItemNames.URI_DB_PROVIDER, values);

                                    errorMessage = "" + e.getMessage();
                                    Log.d("downloadPhotoFile", "ERROR > " + e);
                                    Log.d("downloadPhotoFile", "ERROR > " + errorMessage);
                                    Log.d("downloadPhotoFile", "ERROR > " + e.toString());
                                    Log.d("downloadPhotoFile", "ERROR > " + e.getLocalizedMessage());


                                } else {

                                    Log.d("downloadVideoFile", "NO ERROR > ");

                                    sendTrackEventForDownloadSuccess(true, null);

                                    ContentValues values = new ContentValues();
                                    values.put("ItemId", uniqUrlString);
                                    values.put("ItemName", videoNameClearOutput);
                                    values.put("ItemType", false);
                                    values.put("ItemState", true);
                                    getContentResolver().insert(dbItemNames.URI_DB_PROVIDER, values);
                                    // Broadcasts the file to the media scanner so gallery apps
                                    // list the new image.
                                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(videoFile)));
                                    downloaderHeader.setVisibility(View.GONE);
                                    sucessHeader.setVisibility(View.VISIBLE);
                                    // The success thumbnail uses the string-resource prefix and
                                    // suffix directly, without the preference overrides used in
                                    // onCreate.
                                    String thump = getString(R.string.thump_start) +
                                            uniqUrlString
                                            + getString(R.string.thump_end);
                                    itemThumbSuccess.setImageUrl(thump, loader);

                                    editor = preferences.edit();
                                    // With the defaults, the first two successes store 1 and 2.
                                    // The third sees 2 + 1 >= 3 and shows the dialog without
                                    // storing, so the stored count stays 2 and the prompt returns
                                    // on later successes while the stored ask flag stays true.
                                    if (numOfsuccessDownload + 1 >= numberDownloadToAsk && askUserTorateApp) {
                                        try {
                                            AskUserRateApp rateApp = new AskUserRateApp();
                                            rateApp.show(getSupportFragmentManager(), "AskUserRateApp");
                                        } catch (Exception excption) {

                                            Log.d(TAG, "Rate error : " + excption.getMessage());
                                        }
                                    } else {
                                        editor.putInt("numberOfSuccessDownload", (numOfsuccessDownload + 1));
                                        editor.apply();
                                    }
                                }
                            }
                        });
            }

        }

    }


    /**
     * Cancels and drops the held download and clears the progress text and bar. If downloading is
     * null, the cancel call throws, and the catch ends the method with the text and bar unchanged.
     */
    void resetDownload() {
        try {
            downloading.cancel(true);
            downloading = null;
            downloadCount.setText(null);
            progressBar.setProgress(0);
        } catch (Exception e) {

        }
    }


    /**
     * Scales a byte count down by 1024 per step, at most three times, and returns only the rounded
     * number. Values up to 8 stay as they are; larger values divide once, and again each time the
     * result exceeds 1024. For example, 1,000,000 becomes 976.56 and returns "977", and 5,242,880
     * becomes 5120, then 5, and returns "5".
     */
    public String getDataSize(double length) {


        String sizeString = null;
        double size = length;

        if (size > 8) {
            size = size / 1024;
            if (size > 1024) {
                size = size / 1024;
                if (size > 1024) {
                    size = size / 1024;
                    sizeString = Math.round(size) + "";
                } else {
                    sizeString = (Math.round(size)) + "";
                }
            } else {
                sizeString = (Math.round(size)) + "";
            }
        } else {
            sizeString = (Math.round(size)) + "";
        }


        return sizeString;
    }

    /**
     * Long toast on the application context, used for storage and connectivity notices.
     */
    void myToast(String txt) {
        Toast.makeText(getApplicationContext(), txt, Toast.LENGTH_LONG).show();
    }

    /**
     * nextInt(900000) yields 0 to 899999, so adding 100000 gives 100000 to 999999, always six
     * digits. A new Random is created on each call.
     */
    public static int randInt() {
        Random rand = new Random();
        int imin = 100000;
        int imax = 900000;
        int randomNum = rand.nextInt(imax) + imin;
        return randomNum;
    }


}
