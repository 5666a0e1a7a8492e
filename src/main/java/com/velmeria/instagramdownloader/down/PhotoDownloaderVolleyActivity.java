/*
 * Downloads one photo whose code arrives as an intent extra, and shows the progress, success or
 * failure of that download on one screen. onCreate builds the page URL from the code using
 * prefixes and suffixes stored in preferences, and requestUrl fetches that page with Volley. The
 * response handler runs findPhotoSourceLink and then findVideoDescription, which extract the image
 * link and caption by regex and set the shared filename fields. downloadPhotoFile then streams the
 * image with Ion into DownloadFragment.appVideoDir. Each outcome inserts a row through the content
 * provider, and each success advances a persisted counter that decides when to show the rating
 * dialog.
 */
package com.velmeria.instagramdownloader.down;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.velmeria.instagramdownloader.R;
import com.velmeria.instagramdownloader.db.dbItemNames;
import com.velmeria.instagramdownloader.util.AppController;
import com.velmeria.instagramdownloader.util.ConnectionDetector;
import com.velmeria.instagramdownloader.util.MyStringRequest;
import com.velmeria.instagramdownloader.util.ReportDialog;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Random;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


/**
 * Exactly one of three headers is meant to be visible at a time: downloading, success or fail. The
 * button listeners and the Volley and Ion callbacks switch between them by toggling visibility.
 */
public class PhotoDownloaderVolleyActivity extends AppCompatActivity {

    final String TAG = PhotoDownloaderVolleyActivity.class.getSimpleName();
    SharedPreferences preferences;
    /**
     * videoSourceLink holds the extracted image URL, or "-1" when nothing matched.
     * videoDescrptionWithoutEmoji becomes both the on-screen title and the file name base.
     * videoNameClearOutput is stored as ItemName. uniqUrlString is the code from the intent and is
     * reused by retry.
     */
    String videoSourceLink, videoDescrptionWithoutEmoji, videoDescrption, videoNameClearOutput, uniqUrlString;
    ConnectionDetector detector;
    NetworkImageView itemThumb, itemThumbSuccess;
    LinearLayout playButton, skipSuccessButton, skipFailButton, retryButton, reportButton;
    RelativeLayout sucessHeader, downloaderHeader, failHeader;
    TextView videoTitle, downloadCount;
    ProgressBar progressBar;
    ImageLoader loader;
    /**
     * Non-null while an Ion transfer is set up or running; resetDownload cancels it and sets it
     * back to null.
     */
    Future<File> downloading;
    /**
     * Target file of the download; the play button and the media scan broadcast both read it after
     * a successful write.
     */
    File videoFile;
    String tempResponse;
    SharedPreferences.Editor editor;
    /**
     * Rating-prompt state loaded by prepaerRateDialog and compared in the success callback of
     * downloadPhotoFile.
     */
    boolean askUserTorateApp;
    int numOfsuccessDownload, numberDownloadToAsk;
    private PublisherAdView mAdView;


    /**
     * Intent extra key that onCreate reads the photo code from.
     */
    public static final String UNIQUE_PHOTO_URL = "uniquePhotoUrl";
    static final String UNIQ_URL = "uniqeVideoUrl";
    /**
     * Latest failure text; the report button passes whatever value it holds at click time.
     */
    String errorMessage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_downloader);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbackground));

        preferences = getSharedPreferences(getString(R.string.sharedPreference), MODE_PRIVATE);
        detector = new ConnectionDetector(getApplicationContext());

        mAdView = (PublisherAdView) findViewById(R.id.rectangleAd);
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        itemThumb = (NetworkImageView) findViewById(R.id.downloader_itemThumb);
        itemThumbSuccess = (NetworkImageView) findViewById(R.id.downloader_itemThumb_sucess);

        sucessHeader = (RelativeLayout) findViewById(R.id.sucess_header);
        failHeader = (RelativeLayout) findViewById(R.id.fail_header);
        downloaderHeader = (RelativeLayout) findViewById(R.id.downloader_header);

        // Start in the downloading state; the network and download callbacks later swap to the
        // success or fail header.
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

        // Loads the counters before any download starts, because the completion callback compares
        // them.
        prepaerRateDialog();
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setDataAndType replaces the data set in the constructor and adds the image MIME
                // type. The resolveActivity check avoids starting an intent that no installed app
                // can handle.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(videoFile));
                intent.setDataAndType(Uri.fromFile(videoFile), "image/jpeg");
                PackageManager packageManager = getPackageManager();
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.need_image_app), Toast.LENGTH_SHORT).show();
                }
            }
        });
        skipSuccessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        skipFailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry re-runs the whole flow with the same code. The page is fetched again and
                // the file name is derived again, not reused.
                failHeader.setVisibility(View.GONE);
                downloaderHeader.setVisibility(View.VISIBLE);
                getVideoData(uniqUrlString);
            }
        });
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReportDialog.showReportDialog(PhotoDownloaderVolleyActivity.this, errorMessage);
            }
        });
        // The launching intent must carry extras; getExtras() returns null otherwise and this call
        // would throw.
        uniqUrlString = getIntent().getExtras().getString(UNIQUE_PHOTO_URL);
        Log.d("UNIQ_URL", uniqUrlString);
        String state = Environment.getExternalStorageState();
        // Only a writable mounted external storage starts the thumbnail and the request. Read-only
        // or other states only show a toast and leave the downloading header on screen.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            loader = AppController.getInstance().getImageLoader();
            // Thumbnail URL is prefix + code + suffix, each part taken from preferences with
            // string-resource defaults; for example prefix "a/", code "xyz" and suffix "/b" give
            // "a/xyz/b".
            String thump = preferences.getString("ThumpStart", getString(R.string.thump_start)) + uniqUrlString + preferences.getString("ThumpEnd", getString(R.string.thump_end));
            itemThumb.setImageUrl(thump, loader);
            getVideoData(uniqUrlString);
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            myToast(getString(R.string.no_external_storage_available));
        } else {
            myToast(getString(R.string.no_external_storage_available_for_moment));
        }
    }

    boolean isSaveState = false;

    private void prepaerRateDialog() {
        // Reads the same preference file as onCreate. The defaults mean a fresh install has 0
        // successes, a threshold of 3 and asking enabled.
        preferences = getSharedPreferences(getString(R.string.sharedPreference), MODE_PRIVATE);
        numOfsuccessDownload = preferences.getInt("numberOfSuccessDownload", 0);
        numberDownloadToAsk = preferences.getInt("numberDownloadToAsk", 3);
        askUserTorateApp = preferences.getBoolean("askUserToRateApp", true);
    }

    /**
     * Thin wrapper over requestUrl used by onCreate and retry; it always returns false and neither
     * caller reads the result.
     */
    private boolean getVideoData(String videoUniqeCode) {
        Log.d("requestUrl", "Dwonload Method (Volley)");
        requestUrl(videoUniqeCode);
        return false;
    }

    /**
     * Returns the decoded caption, or "-1" when none is found. Its main effect is setting
     * videoNameClearOutput and videoDescrptionWithoutEmoji, which downloadPhotoFile uses as the
     * file name, so it must run before the download starts. The caption regex comes from
     * preferences, and its group 2 is taken as the caption.
     */
    private String findVideoDescription(String mResponse) {

        String videoDesciprionPattrenFind = "";
        mResponse = mResponse.replaceAll("", "");
        videoDesciprionPattrenFind = "-1";
        String patCaption = preferences.getString("PattrenCaption", " (<meta content=\")(.*?)(name=\"description\" />)");
        Pattern patternCaption = Pattern.compile(patCaption);
        Matcher matchertCaption = patternCaption.matcher(mResponse);
        Log.d("Regex  matchertCaption", "Caption > " + videoDesciprionPattrenFind);
        if (matchertCaption.find()) {
            Log.d("Regex  matchertCaption", "Caption  matchertCaption.find() > " + matchertCaption.group(1));
            Log.d("Regex  matchertCaption", "Caption  matchertCaption.find() > " + matchertCaption.group(2));
            Log.d("Regex  matchertCaption", "Caption  matchertCaption.find() > " + matchertCaption.group(2).length());
            Log.d("Regex  matchertCaption", "Caption  matchertCaption.find() > " + matchertCaption.group(3));
            // A match with an empty caption falls back to the resource name plus a random suffix,
            // the same as no match at all.
            if (matchertCaption.group(2).length() > 0) {
                String caption = null;
                try {
                    // Every '%' is removed before decoding, so URLDecoder never sees a percent
                    // escape and only turns '+' into a space; for example "50%+off" becomes
                    // "50+off" and then "50 off".
                    caption = matchertCaption.group(2).replace("%", "");
                    caption = URLDecoder.decode(caption, "UTF-8");
                    videoDesciprionPattrenFind = caption;
                    Log.d("Regex  matchertCaption", caption);
                    // Optional regex from preferences; each match in the caption becomes "_", and
                    // an empty pattern leaves the caption unchanged.
                    String removeCharacter = preferences.getString("PattrenDescriptionRemoveCharacter", "");
                    videoNameClearOutput = removeCharacter.isEmpty() ? videoDesciprionPattrenFind
                            : videoDesciprionPattrenFind.replaceAll(removeCharacter, "_");

                    // removeEmojiChar returns null only when its encoding step fails, and in that
                    // case the caption without that cleanup is used.
                    String checkText = removeEmojiChar(videoNameClearOutput);
                    if (checkText != null) {
                        videoDescrptionWithoutEmoji = checkText;
                    } else {
                        videoDescrptionWithoutEmoji = videoNameClearOutput;
                    }

                    Log.d("Regex  matchertCaption", "videoDescrptionWithoutEmoji Length = " + videoDescrptionWithoutEmoji.length());
                    // Captions longer than 60 characters keep their first 59; a 75-character
                    // caption becomes 59 characters, and one of exactly 60 is kept whole.
                    if (videoDescrptionWithoutEmoji.length() > 60) {
                        videoDescrptionWithoutEmoji = videoDescrptionWithoutEmoji.substring(0, 59);
                    }
                    // Replacing both slash kinds and the platform separator keeps the name a
                    // single file inside the app directory rather than a subpath.
                    videoDescrptionWithoutEmoji = videoDescrptionWithoutEmoji
                            .replace('/', '_')
                            .replace('\\', '_')
                            .replace(File.separatorChar, '_');
                    Log.d("Regex  matchertCaption", videoDescrptionWithoutEmoji);
                    // The existence check builds the same underscored name plus ".jpg" that
                    // downloadPhotoFile will write. For example, "my photo" checks "my_photo.jpg";
                    // if it exists, the result becomes "my_photo_123456".
                    File fName = new File(DownloadFragment.appVideoDir, videoDescrptionWithoutEmoji.replace(" ", "_") + ".jpg");
                    if (fName.exists()) {
                        videoDescrptionWithoutEmoji = videoDescrptionWithoutEmoji + "_" + randInt();
                    }
                    videoDescrptionWithoutEmoji = videoDescrptionWithoutEmoji.replace(" ", "_");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    Log.d("Regex  matchertCaption", "error > " + e.getMessage());
                }

            } else {
                // Fallback name: the resource text, "_" and a six-digit random number from
                // randInt.
                videoDescrptionWithoutEmoji = getString(R.string.no_photo_description) + "_" + randInt();
            }
        } else {
            videoDescrptionWithoutEmoji = getString(R.string.no_photo_description) + "_" + randInt();
        }
        // The raw decoded caption is returned rather than the cleaned file name; the caller only
        // logs it.
        return videoDesciprionPattrenFind;
    }

    /**
     * Round-trips the text through UTF-8 bytes, then replaces each match of a regex stored in
     * preferences with "_". An empty stored pattern returns the text as is.
     */
    private String removeEmojiChar(String temp) {
        String clearString = null;
        try {
            String regexPattern = preferences.getString("PattrenDescriptionRemoveEmoji", "");
            byte[] utf8 = temp.getBytes("UTF-8");
            clearString = new String(utf8, "UTF-8");
            Pattern pattern = Pattern.compile(regexPattern);
            Matcher matcher = pattern.matcher(clearString);
            clearString = regexPattern.isEmpty() ? clearString : matcher.replaceAll("_");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            clearString = null;
        }
        return clearString;
    }

    /**
     * Returns group 2 of the photo regex, or "-1" on no match. The default pattern captures the
     * content attribute of an og:image meta tag; for example <meta property="og:image" content="X"
     * /> yields X. Because its middle group is greedy and '.' stops at line ends, it runs to the
     * last matching quote and tag end on that line.
     */
    private String findPhotoSourceLink(String mResponse) {
        String videoSourcePatternFind = "";
        videoSourcePatternFind = "-1";

        Log.d("", "" + preferences.getString("PattrenPhoto", "Not Not"));
        String patVidoe = preferences.getString("PattrenPhoto", "(<meta\\s*property\\s*=\\s*\"og:image\"\\s*content\\s*=\\s*\"\\s*)(.*)(\"\\s*/\\s*>)");
        Pattern patternVide = Pattern.compile(patVidoe);
        Matcher matcherVideo = patternVide.matcher(mResponse);
        if (matcherVideo.find()) {
            Log.d("Regex", matcherVideo.group(2));
            videoSourcePatternFind = matcherVideo.group(2);
        }
        return videoSourcePatternFind;
    }

    void requestUrl(String videoUniqeCode) {
        String tag_string_req = "requestTheVideoLink";
        // Page URL is a preference prefix, then the code, then a preference suffix that defaults
        // to empty.
        String url = preferences.getString("UrlStringStart", "https://instagram.com/p/") + videoUniqeCode + preferences.getString("UrlStringEnd", "");
        MyStringRequest strReq = new MyStringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Order matters: the link and then the description are extracted before the title
                // is set, and downloadPhotoFile reads the file name that findVideoDescription just
                // set.
                videoSourceLink = findPhotoSourceLink(response);
                videoDescrption = findVideoDescription(response);
                videoTitle.setText(videoDescrptionWithoutEmoji);
                Log.d("ttt", "videoSourceLink > " + videoSourceLink);
                Log.d("ttt", "videoDescrption > " + videoDescrption);
                // Connectivity is checked after the page has already arrived. When offline, only a
                // toast is shown and the downloading header stays.
                if (detector.isConnectingToInternet()) {
                    if (videoSourceLink.equals(-1)) {
                        errorMessage = "(Volley) videoSourceLink.equals(-1)";
                        sendTrackEventForDownloadSuccess(false, errorMessage);
                        // A failure row has ItemId as the code, ItemName as the cleaned caption,
                        // and ItemState false; it goes in through the app's content provider.
                        ContentValues cv = new ContentValues();
                        cv.put("ItemId", uniqUrlString);
                        cv.put("ItemName", videoNameClearOutput);
                        cv.put("ItemType", false);
                        cv.put("ItemState", false);
                        getContentResolver().insert(dbItemNames.URI_DB_PROVIDER, cv);
                    } else {
                        try {
                            // Exceptions thrown while the Ion request is being set up land here
                            // and switch to the fail header. Failures during the transfer arrive
                            // in onCompleted instead.
                            downloadPhotoFile();
                        } catch (Exception e) {

                            downloaderHeader.setVisibility(View.GONE);
                            itemThumb.setVisibility(View.GONE);
                            failHeader.setVisibility(View.VISIBLE);
                            errorMessage = "(ION) catch error out from downloadPhotoFile";
                            sendTrackEventForDownloadSuccess(false, errorMessage);
                            ContentValues cv = new ContentValues();
                            cv.put("ItemId", uniqUrlString);
                            cv.put("ItemName", videoNameClearOutput);
                            cv.put("ItemType", false);
                            cv.put("ItemState", false);
                            getContentResolver().insert(dbItemNames.URI_DB_PROVIDER, cv);
                        }
                    }
                } else {
                    myToast(getString(R.string.please_check_internet));
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley error path: the fail header is shown for every kind of error before any
                // details are inspected.
                tempResponse = "-1";
                Log.d("TAG", "Error: " + error.getMessage());
                Log.d("TAG", "Error: " + error.getCause());

                downloaderHeader.setVisibility(View.GONE);
                failHeader.setVisibility(View.VISIBLE);
                errorMessage = "(Volley) " + error.getMessage();
                sendTrackEventForDownloadSuccess(false, errorMessage);

                try {
                    // networkResponse exists only when the server answered. The status-code text
                    // overwrites errorMessage after the tracking call, so the report button sees
                    // the status code while tracking received Volley's message.
                    if (error.networkResponse != null) {
                        Log.d("TAG", "Error: " + error.networkResponse.statusCode);
                        errorMessage = "(Volley) : statusCode = " + error.networkResponse.statusCode;
                    }
                    // Timeouts and missing connections get the connection toast; any other error,
                    // such as an HTTP error status, gets the not-found toast.
                    if ((error instanceof TimeoutError) || (error instanceof NoConnectionError)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.volley_connetion_error), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.not_found_url), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {

                }
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * When a transfer is still held and not cancelled, this call only cancels and clears it and
     * returns without starting another; the next call starts fresh. The file name comes from
     * videoDescrptionWithoutEmoji, so findVideoDescription must have run first.
     */
    private void downloadPhotoFile() {
        Log.d("downloadVideoFile", "downloadVideoFile 01");
        if (downloading != null && !downloading.isCancelled()) {
            resetDownload();
        } else {
            Log.d("downloadVideoFile", "downloadVideoFile 02");
            videoFile = new File(DownloadFragment.appVideoDir, videoDescrptionWithoutEmoji + ".jpg");
            videoFile.setReadable(true);
            Log.d("downloadVideoFile", "downloadVideoFile 03");
            Log.d("downloadVideoFile", "videoSourceLink > " + videoSourceLink);
            // A null link takes the fail path without a network call; this row is the only one
            // written with ItemType true.
            if (videoSourceLink == null) {
                downloaderHeader.setVisibility(View.GONE);
                failHeader.setVisibility(View.VISIBLE);
                sendTrackEventForDownloadSuccess(false, "PhotoSourceLink = null");
                ContentValues cv = new ContentValues();
                cv.put("ItemId", uniqUrlString);
                cv.put("ItemName", videoNameClearOutput);
                cv.put("ItemType", true);
                cv.put("ItemState", false);
                getContentResolver().insert(dbItemNames.URI_DB_PROVIDER, cv);
            } else {

                // Ion drives the progress bar directly, reports byte counts to the handler, writes
                // the body into videoFile and then calls onCompleted.
                downloading = Ion.with(getApplicationContext())
                        .load(videoSourceLink)
                        .progressBar(progressBar)
                        .progressHandler(new ProgressCallback() {
                            @Override
                            public void onProgress(long downloaded, long total) {
                                String percint = String.format("", ((double) downloaded / total) * 100);
                                // Sizes go through getDataSize, which adds no unit; for example
                                // 2,500,000 of 5,000,000 bytes shows "2 / 5".
                                downloadCount.setText(getDataSize(downloaded) + " / " + getDataSize(total) + " (" + percint + " %) ");
                            }
                        })
                        .write(videoFile)
                        .setCallback(new FutureCallback<File>() {
                            @Override
                            public void onCompleted(Exception e, File file) {
                                // Clearing the finished future first means a later
                                // downloadPhotoFile call starts a new transfer instead of only
                                // cancelling.
                                resetDownload();
                                // Transfer failure: the thumbnail is hidden along with the
                                // downloading header, and a failure row is stored.
                                if (e != null) {
                                    downloaderHeader.setVisibility(View.GONE);
                                    itemThumb.setVisibility(View.GONE);
                                    failHeader.setVisibility(View.VISIBLE);
                                    errorMessage = e.getMessage() + "";
                                    sendTrackEventForDownloadSuccess(false, errorMessage);
                                    ContentValues cv = new ContentValues();
                                    cv.put("ItemId", uniqUrlString);
                                    cv.put("ItemName", videoNameClearOutput);
                                    cv.put("ItemType", false);
                                    cv.put("ItemState", false);
                                    getContentResolver().insert(dbItemNames.URI_DB_PROVIDER, cv);
                                    errorMessage = e.getMessage() + "";

                                    Log.d("downloadVideoFile", "ERROR > " + e);
                                    Log.d("downloadVideoFile", "ERROR > " + e.toString());
                                    Log.d("downloadVideoFile", "ERROR > " + e.getLocalizedMessage());

                                } else {
                                    Log.d("downloadVideoFile", "NO ERROR > ");
                                    // Success: stores a row with ItemState true, and broadcasts a
                                    // media scan so gallery apps index the new file. This
                                    // thumbnail URL uses the string resources directly, not the
                                    // preference overrides that onCreate uses.
                                    sendTrackEventForDownloadSuccess(true, null);
                                    ContentValues cv = new ContentValues();
                                    cv.put("ItemId", uniqUrlString);
                                    cv.put("ItemName", videoNameClearOutput);
                                    cv.put("ItemType", false);
                                    cv.put("ItemState", true);
                                    getContentResolver().insert(dbItemNames.URI_DB_PROVIDER, cv);
                                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(videoFile)));
                                    downloaderHeader.setVisibility(View.GONE);
                                    sucessHeader.setVisibility(View.VISIBLE);
                                    String thump = getString(R.string.thump_start) + uniqUrlString + getString(R.string.thump_end);
                                    itemThumbSuccess.setImageUrl(thump, loader);
                                    editor = preferences.edit();
                                    // With the defaults 0 and 3, the first two successes store 1
                                    // and 2. The third meets 2+1>=3 and shows the dialog, and the
                                    // counter stays at 2 because only the else branch writes it.
                                    if ((numOfsuccessDownload + 1) >= numberDownloadToAsk && askUserTorateApp) {
                                        try {
                                            AskUserRateApp rateApp = new AskUserRateApp();
                                            // Showing a fragment after the activity state is saved
                                            // throws; the catch logs it so the success screen
                                            // stays.
                                            rateApp.show(getSupportFragmentManager(), "AskUserRateApp");
                                        } catch (Exception excption) {
                                            Log.d(TAG, "Rate error : " + excption.getMessage());
                                        }
                                    } else {
                                        editor.putInt("numberOfSuccessDownload", numOfsuccessDownload + 1);
                                        editor.apply();
                                    }
                                }
                            }
                        });
            }
        }
    }

    /**
     * When downloading is already null, cancel throws, the catch swallows it, and the text and
     * progress bar are left as they are.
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
     * Scales a byte count by 1024 per step and returns only the rounded number. Counts up to 8 are
     * returned as is. For example 512 gives 0.5, which rounds to "1"; 9 gives "0"; and 3,000,000
     * gives about 2.86, which rounds to "3".
     */
    public String getDataSize(double size) {
        String stringSize = "", mb = "", kb = "", gb = "";
        if (size > 8) {
            double value = size / 1024;
            if (value > 1024) {
                double valuemb = value / 1024;
                if (valuemb > 1024) {
                    double valuegb = valuemb / 1024;
                    gb = Math.round(valuegb) + "";
                    stringSize = gb;
                } else {
                    mb = Math.round(valuemb) + "";
                    stringSize = mb;
                }
            } else {
                kb = Math.round(value) + "";
                stringSize = kb;
            }
        } else {
            stringSize = Math.round(size) + "";
        }

        return stringSize;


    }

    void myToast(String txt) {
        Toast.makeText(getApplicationContext(), txt, Toast.LENGTH_LONG).show();
    }

    public static int randInt() {
        Random rand = new Random();
        // nextInt(900000) yields 0 to 899999, so adding 100000 always gives a six-digit number
        // from 100000 to 999999.
        int randomNum = rand.nextInt((999999 - 100000) + 1) + 100000;
        return randomNum;
    }

    /**
     * Empty body, so every tracking call in this class has no effect.
     */
    void sendTrackEventForDownloadSuccess(boolean success, String errorMessage) {
    }

    private void showReporetDialog() {
        Dialog AddDialog = new Dialog(getApplicationContext());
        // The title feature is requested before setContentView, since window features must be
        // requested before content is added.
        AddDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        AddDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        AddDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        AddDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationReport;
        AddDialog.setContentView(R.layout.report_dialog);
        AddDialog.show();
    }

    /**
     * Builds a full-screen, untitled dialog with a transparent background over the given activity.
     * Because it is not cancelable, the back key and outside touches do not close it.
     */
    void newShowReportDialog(AppCompatActivity appCompatActivity) {
        Dialog reprotDialog = new Dialog(appCompatActivity);
        reprotDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        reprotDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        reprotDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        reprotDialog.setCancelable(false);
        reprotDialog.setContentView(R.layout.test);

        reprotDialog.show();
    }
}
