/*
 * Takes a post code from the launching intent, fetches that post's web page with Volley, pulls a
 * video link and a caption out of the HTML with regular expressions that preferences may override,
 * and saves the video with Ion into DownloadFragment.appVideoDir. Control runs from onCreate to
 * getVideoData and requestUrl, whose response listener calls findVideoSourceLink, then
 * findVideoDescription, then downloadVideoFile. A failure at a step swaps the downloader header
 * for the fail header, and most failure paths also insert a failed row through the dbItemNames
 * content provider. The caption-derived name is used as both the title and the file name, so it
 * must be set before the download starts. On success the row is stored as done, the media scanner
 * is told about the file, and a stored count of successful downloads decides whether the rate
 * prompt appears.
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
import android.widget.FrameLayout;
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
 * One screen shows a single download at a time, with three headers (downloader, success, fail) of
 * which only one is visible at any moment.
 */
public class VideoDownloaderVolleyActivity extends AppCompatActivity {

    /**
     * Intent extra key under which the caller passes the post code. onCreate reads it with no null
     * check.
     */
    public static final String UNIQUE_VIDEO_URL = "uniqueVideoUrl";
    final String TAG = VideoDownloaderDialogFragment.class.getSimpleName();
    TextView videoTitle;
    TextView downloadCount;
    ProgressBar progressBar;
    NetworkImageView itemThumb;
    LinearLayout playButton;
    LinearLayout skipSuccessButton;
    LinearLayout skipFailButton;
    LinearLayout retryButton;
    LinearLayout reportButton;
    RelativeLayout sucessHeader;
    RelativeLayout downloaderHeader;
    RelativeLayout failHeader;
    NetworkImageView itemThumbSuccess;
    File videoFile;
    /**
     * Post code taken from the intent. It is reused for retries, database rows and thumbnail URLs.
     */
    String uniqUrlString;
    /**
     * Link found in the page, or "-1" when no og:video tag matched.
     */
    String videoSourceLink;
    String videoNameClearOutput;
    /**
     * Cleaned caption, cut to at most 60 characters. It serves as both the title text and the
     * saved file's name.
     */
    String videoDescrptionWithoutEmoji;
    boolean isSaveState = false;
    ImageLoader loader;
    ConnectionDetector detector;
    /**
     * Last failure text, passed to the report dialog when the user taps report.
     */
    String errorMessage = "";
    String tempResponse;
    /**
     * Pending Ion download. Non-null while a transfer is active; resetDownload sets it back to
     * null.
     */
    Future<File> downloading;
    FrameLayout mAdFragment;
    private PublisherAdView mAdView;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * The success count and the threshold at which the rate prompt appears, loaded by
     * prepaerRateDialog.
     */
    int numOfsuccessDownload, numberDownloadToAsk;
    boolean askUserTorateApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_downloader);
        // The action bar background is set from a drawable resource, so the layout must run inside
        // a theme that provides a support action bar.
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbackground));

        detector = new ConnectionDetector(getApplicationContext());

        mAdView = (PublisherAdView) findViewById(R.id.rectangleAd);
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        itemThumb = (NetworkImageView) findViewById(R.id.downloader_itemThumb);
        itemThumbSuccess = (NetworkImageView) findViewById(R.id.downloader_itemThumb_sucess);
        sucessHeader = (RelativeLayout) findViewById(R.id.sucess_header);
        failHeader = (RelativeLayout) findViewById(R.id.fail_header);
        downloaderHeader = (RelativeLayout) findViewById(R.id.downloader_header);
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

        // Must run before the thumbnail line below, which reads preferences; requestUrl and the
        // regex helpers also depend on it.
        prepaerRateDialog();

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The data given to the constructor is replaced by setDataAndType, which adds the
                // mp4 type so only video players are offered.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.fromFile(videoFile));
                intent.setDataAndType(Uri.fromFile(videoFile), "video/mp4");
                PackageManager mPackageManager = getPackageManager();
                // Checking for a handler first means a missing video app shows a toast instead of
                // throwing when startActivity runs.
                if (intent.resolveActivity(mPackageManager) != null) {
                    startActivity(intent);
                } else
                    Toast.makeText(getApplicationContext(), getString(R.string.need_video_app),Toast.LENGTH_SHORT).show();

            }
        });

        skipSuccessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoDownloaderVolleyActivity.this.finish();
            }
        });
        skipFailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoDownloaderVolleyActivity.this.finish();
            }
        });

        // Retry restores the downloader header and repeats the whole page request with the same
        // post code, not just the file transfer.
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
            public void onClick(View view) {
                ReportDialog.showReportDialog(VideoDownloaderVolleyActivity.this,
                        errorMessage
                );
            }
        });

        // extras is assumed non-null. An intent started without extras would throw here.
        Bundle extras = getIntent().getExtras();
        uniqUrlString = extras.getString(UNIQUE_VIDEO_URL);
        Log.d("UNIQ_URL" , uniqUrlString);

        // Work only starts when external storage is mounted writable. For read-only or absent
        // storage a toast is shown and no request is made, so the downloader header stays on
        // screen.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            loader = AppController.getInstance().getImageLoader();
            // The thumbnail URL is the ThumpStart preference plus the post code plus ThumpEnd,
            // each preference falling back to a string resource.
            String thump = preferences.getString("ThumpStart" ,getString(R.string.thump_start)) + uniqUrlString + preferences.getString("ThumpEnd" , getString(R.string.thump_end));
            itemThumb.setImageUrl(thump, loader);
            getVideoData(uniqUrlString);

        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            myToast(getString(R.string.no_external_storage_available));

        } else {
            myToast(getString(R.string.no_external_storage_available_for_moment));

        }
    }

    /**
     * Opens the app's private preferences and caches three values with defaults. The success count
     * defaults to 0, the prompt threshold to 3 and the ask flag to true.
     */
    private void prepaerRateDialog() {
        preferences = getSharedPreferences(getString(R.string.sharedPreference), Context.MODE_PRIVATE);
        numOfsuccessDownload = preferences.getInt("numberOfSuccessDownload", 0);
        numberDownloadToAsk = preferences.getInt("numberDownloadToAsk", 3);
        askUserTorateApp = preferences.getBoolean("askUserToRateApp", true);
    }

    /**
     * Starts the asynchronous page request; the result arrives later in requestUrl's listeners, so
     * the boolean returned is false whatever happens.
     */
    private boolean getVideoData(final String videoUniqeCode) {
        Log.d("requestUrl", "Dwonload Method (Volleyk)");

            requestUrl(videoUniqeCode);

        return false;
    }

    /**
     * Finds the caption in the page's description meta tag (group 2 of the pattern) and turns it
     * into a file name in videoDescrptionWithoutEmoji. It returns the decoded caption, or "-1"
     * when nothing matched or the caption was empty. In the no-caption cases the name becomes the
     * no-description string plus "_" and a six-digit random number, and videoNameClearOutput keeps
     * its previous value, null on the first run.
     */
    private String findVideoDescription(String mResponse) {

        String clearStringFromRN = mResponse.replaceAll("", "");
        String temp = "-1";

        // Reads a pattern from preferences, falling back to the built-in one. The caption must sit
        // in the second capture group, because the code reads group(2).
        String patCaption = preferences.getString("PattrenCaption"
                , " (<meta content=\")(.*?)(name=\"description\" />)"
        );
        Pattern patternCaption = Pattern.compile(patCaption);
        Matcher matchertCaption = patternCaption.matcher(clearStringFromRN);
        if (matchertCaption.find()) {
            Log.d("Regex  matchertCaption", "Caption  matchertCaption.find() > " + matchertCaption.group(1));
            Log.d("Regex  matchertCaption", "Caption  matchertCaption.find() > " + matchertCaption.group(2));
            Log.d("Regex  matchertCaption", "Caption  matchertCaption.find() > " + matchertCaption.group(2).length());
            Log.d("Regex  matchertCaption", "Caption  matchertCaption.find() > " + matchertCaption.group(3));


            if (matchertCaption.group(2).length() > 0) {
                try {
                    // Every '%' is removed before URL-decoding, so percent escapes are not turned
                    // back into characters. Other decoding, such as '+' becoming a space, still
                    // applies.
                    temp = URLDecoder.decode(matchertCaption.group(2).replace("%", ""), "UTF-8");
                    String removeCharacter = preferences.getString("PattrenDescriptionRemoveCharacter"
                            , ""
                    );
                    // An optional preference regex replaces each matching character with '_'. When
                    // the preference is empty, the decoded text is kept unchanged.
                    videoNameClearOutput = removeCharacter.isEmpty() ? temp : temp.replaceAll(removeCharacter, "_");
                    String checkText = removeEmojiChar(videoNameClearOutput);

                    if (checkText != null) {
                        videoDescrptionWithoutEmoji = checkText;
                        Log.d("Regex  matchertCaption", "checkText != null > " + videoDescrptionWithoutEmoji);
                    } else {
                        videoDescrptionWithoutEmoji = videoNameClearOutput;
                        Log.d("Regex  matchertCaption", "checkText == null > " + videoDescrptionWithoutEmoji);
                    }
                    String char60 = "";
                    // Text longer than 60 characters is cut to its first 59. For example, a
                    // 75-character caption keeps 59 characters, while one of exactly 60 is kept
                    // whole.
                    if (videoDescrptionWithoutEmoji.length() > 60)
                        char60 = videoDescrptionWithoutEmoji.substring(0, 59);
                    else {
                        char60 = videoDescrptionWithoutEmoji;
                    }

                    char60 = toFileName(char60);
                    videoDescrptionWithoutEmoji = char60;
                    Log.d("Regex  matchertCaption", "char60 > " + char60);

                    File fName = new File(DownloadFragment.appVideoDir, char60);

                    // If a file of that name is already in the video folder, "_" and a random
                    // six-digit number are appended, for example "sunset_482913". The new name
                    // itself is not checked again.
                    if (fName.exists()) {
                        videoDescrptionWithoutEmoji = char60 + "_" + randInt();
                        Log.d("Regex  matchertCaption", "char60 + randInt > " + char60);

                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    Log.d("Regex  matchertCaption", "error > " + e.getMessage());
                }
            } else {
                String uniqueID = randInt() + "";
                videoDescrptionWithoutEmoji = getString(R.string.no_photo_description) + "_" + uniqueID;
            }

        } else {
            videoDescrptionWithoutEmoji = getString(R.string.no_photo_description) + "_" + randInt();
        }
        return temp;
    }

    /**
     * Keeps a caption usable as a single path segment. '/', '\' and NUL become '_', and a bare "."
     * or ".." becomes "_" or "__", so the name cannot point outside the video folder.
     */
    private static String toFileName(String name) {
        String fileName = name.replace('/', '_').replace('\\', '_').replace('\0', '_');
        if (fileName.equals(".") || fileName.equals("..")) {
            fileName = fileName.replace('.', '_');
        }
        return fileName;
    }

    /**
     * Applies the emoji-removal regex from preferences, replacing each match with '_'. With no
     * pattern stored (the default), the text comes back unchanged. It returns null only when the
     * encoding exception is caught, and the caller then falls back to the unfiltered text.
     */
    private String removeEmojiChar(String temp) {
        String checkText = null;
        try {
            String regexPattern = preferences.getString("PattrenDescriptionRemoveEmoji", "");
            byte[] emojiBytes = temp.getBytes("UTF-8");
            String emjoi = new String(emojiBytes, "UTF-8");
            Pattern emojiPattern = Pattern.compile(regexPattern);
            Matcher emojiMatcher = emojiPattern.matcher(emjoi);
            checkText = regexPattern.isEmpty() ? emjoi : emojiMatcher.replaceAll("_");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return checkText;
    }

    /**
     * Looks for an og:video meta tag and returns its content (group 2), or "-1". When there is no
     * video but an og:image tag matches, the post is treated as a photo and only a toast is shown.
     * When neither tag matches, the fail header is shown and a failed row is inserted. This runs
     * before findVideoDescription, so ItemName in that row holds whatever videoNameClearOutput
     * held before this response.
     */
    private String findVideoSourceLink(String mResponse) {
        String temp = "-1";
        String patVidoe = preferences.getString("PattrenVideo"
                , "(<meta\\s*property\\s*=\\s*\"og:video\"\\s*content\\s*=\\s*\"\\s*)(.*)(\"\\s*/\\s*>)"
        );
        Pattern patternVide = Pattern.compile(patVidoe);
        Matcher matcherVideo = patternVide.matcher(mResponse);
        if (matcherVideo.find()) {
            Log.d("Regex", "sourceLink > " + matcherVideo.group(2));
            temp = matcherVideo.group(2);
        } else {
            String patVidoeToFindPhoto = preferences.getString("PattrenVideoToFindPhoto"
                    , "(<meta\\s*property\\s*=\\s*\"og:image\"\\s*content\\s*=\\s*\"\\s*)(.*)(\"\\s*/\\s*>)"
            );

            matcherVideo = Pattern.compile(patVidoeToFindPhoto).matcher(mResponse);
            if (matcherVideo.find()) {
                Log.d("Regex-photo", matcherVideo.group(2));
                myToast(getResources().getString(R.string.cant_download_photo_asvideo));
                Log.d("Regex-photo", "out");

            } else {
                downloaderHeader.setVisibility(View.GONE);
                failHeader.setVisibility(View.VISIBLE);

                ContentValues values = new ContentValues();
                values.put("ItemId", uniqUrlString);
                values.put("ItemName", videoNameClearOutput);
                // Every row written here stores ItemType true. ItemState false marks the download
                // as failed.
                values.put("ItemType", true);
                values.put("ItemState", false);
                getContentResolver().insert(dbItemNames.URI_DB_PROVIDER, values);
            }
        }
        return temp;
    }

    void requestUrl(final String videoUniqeCode) {

        // Tag used to cancel the request
        String tag_string_req = "requestTheVideoLink";

        String url = preferences.getString("UrlStringStart"
                , "https://instagram.com/p/"
        ) + videoUniqeCode + preferences.getString("UrlStringEnd"
                , ""
        );

        MyStringRequest strReq = new MyStringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The order matters. The link is found first, then findVideoDescription sets the
                // file name, which the title and downloadVideoFile both read.
                videoSourceLink = findVideoSourceLink(response);
                Log.d("videoSourceLink", "videoSourceLink > " + videoSourceLink);
                findVideoDescription(response);
                videoTitle.setText(videoDescrptionWithoutEmoji);
                // The connectivity check runs only after the page has arrived. When offline, only
                // a toast appears, and the downloader header stays visible with no transfer
                // started.
                if (detector.isConnectingToInternet()) {
                    // "-1" also covers the photo case from findVideoSourceLink, so a photo post
                    // ends on the fail header with a failed row as well.
                    if (videoSourceLink.equals("-1")) {
                        downloaderHeader.setVisibility(View.GONE);
                        failHeader.setVisibility(View.VISIBLE);
                        errorMessage = "(ION) catch error out from downloadVideoFile";
                        sendTrackEventForDownloadSuccess(false, errorMessage);

                        ContentValues values = new ContentValues();
                        values.put("ItemId", uniqUrlString);
                        values.put("ItemName", videoNameClearOutput);
                        values.put("ItemType", true);
                        values.put("ItemState", false);
                        getContentResolver().insert(dbItemNames.URI_DB_PROVIDER, values);
                    } else
                        try {
                            downloadVideoFile();
                        } catch (Exception excption) {
                            excption.printStackTrace();
                            Log.d(TAG, "Rate error : " + excption.getMessage());
                            downloaderHeader.setVisibility(View.GONE);
                            failHeader.setVisibility(View.VISIBLE);
                            errorMessage = "(ION) catch error out from downloadVideoFile";
                            sendTrackEventForDownloadSuccess(false, errorMessage);

                            ContentValues values = new ContentValues();
                            values.put("ItemId", uniqUrlString);
                            values.put("ItemName", videoNameClearOutput);
                            values.put("ItemType", true);
                            values.put("ItemState", false);
                            getContentResolver().insert(dbItemNames.URI_DB_PROVIDER, values);
                        }
                } else
                    myToast( getString(R.string.please_check_internet));

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley error (timeout, no connection, or an HTTP error status) shows the
                // fail header. errorMessage is tracked with Volley's message before it may be
                // replaced by the status code for the report dialog.
                VideoDownloaderVolleyActivity.this.tempResponse = "-1";
                Log.d("TAG", "Error: " + error.getMessage());
                Log.d("TAG", "Error: " + error.getCause());
                downloaderHeader.setVisibility(View.GONE);
                failHeader.setVisibility(View.VISIBLE);
                errorMessage = "(Volley) " + error.getMessage();
                sendTrackEventForDownloadSuccess(false, errorMessage);
                try {
                    if (error.networkResponse != null) {
                        Log.d("TAG", "Error: " + error.networkResponse.statusCode);
                        errorMessage = "(Volley) : statusCode = " + error.networkResponse.statusCode;
                    }
                    // Timeouts and missing connections get the connection toast. Every other
                    // error, such as an HTTP 404, gets the URL-not-found toast.
                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                        Toast.makeText(getApplicationContext(), getString(R.string.volley_connetion_error),
                                Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.not_found_url),
                                Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                }


            }
        });
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);

    }

    /**
     * Starts the Ion transfer into appVideoDir under the caption-derived name. If a download
     * Future is still pending, the call cancels it through resetDownload and starts nothing, so a
     * second call acts as a stop rather than a restart.
     */
    private void downloadVideoFile() {
        Log.d("downloadVideoFile", "downloadVideoFile 01");
        if (downloading != null && !downloading.isCancelled()) {
            resetDownload();
        } else {
            Log.d("downloadVideoFile", "downloadVideoFile 02");

            // The empty-string concatenation turns a null name into the text "null", so the File
            // can always be built.
            videoFile = new File(DownloadFragment.appVideoDir, videoDescrptionWithoutEmoji + "");
            videoFile.setReadable(true);

            Log.d("downloadVideoFile", "downloadVideoFile 03");
            Log.d("downloadVideoFile", "videoSourceLink > " + videoSourceLink);
            if (videoSourceLink == null) {
                downloaderHeader.setVisibility(View.GONE);
                failHeader.setVisibility(View.VISIBLE);
                sendTrackEventForDownloadSuccess(false, "videoSourceLink = null");
                ContentValues values = new ContentValues();
                values.put("ItemId", uniqUrlString);
                values.put("ItemName", videoNameClearOutput);
                values.put("ItemType", true);
                values.put("ItemState", false);
                getContentResolver().insert(dbItemNames.URI_DB_PROVIDER, values);

            } else {
                // Ion drives progressBar directly and writes the response body to videoFile. The
                // result comes back through the future's callback.
                downloading = Ion.with(getApplicationContext())
                        .load(videoSourceLink).progressBar(progressBar)
                        .progressHandler(new ProgressCallback() {
                            @Override
                            public void onProgress(final long downloaded, final long total) {

                                String percint = String.format(""
                                        , (double) downloaded / total * 100.0);
                                // Both sizes pass through getDataSize, which gives rounded numbers
                                // with no unit, for example "5 / 12" for 5 and 12 MiB.
                                downloadCount.setText(getDataSize(downloaded) + " / " + getDataSize(total) + " " +
                                        "(" + percint + " %) ");
                            }
                        }).write(videoFile).setCallback(new FutureCallback<File>() {
                            @Override
                            public void onCompleted(Exception e, File file) {
                                // The Future is cleared first in both outcomes, so the next
                                // downloadVideoFile call starts a fresh transfer instead of
                                // cancelling.
                                resetDownload();
                                if (e != null) {
                                    downloaderHeader.setVisibility(View.GONE);
                                    failHeader.setVisibility(View.VISIBLE);
                                    errorMessage = e.getMessage() + "";
                                    sendTrackEventForDownloadSuccess(false, errorMessage);
                                    ContentValues values = new ContentValues();
                                    values.put("ItemId", uniqUrlString);
                                    values.put("ItemName", videoNameClearOutput);
                                    values.put("ItemType", true);
                                    values.put("ItemState", false);
                                    getContentResolver().insert(dbItemNames.URI_DB_PROVIDER, values);
                                    errorMessage = e.getMessage();
                                } else {

                                    sendTrackEventForDownloadSuccess(true, null);
                                    ContentValues values = new ContentValues();
                                    values.put("ItemId", uniqUrlString);
                                    values.put("ItemName", videoNameClearOutput);
                                    values.put("ItemType", true);
                                    values.put("ItemState", true);
                                    getContentResolver().insert(dbItemNames.URI_DB_PROVIDER, values);

                                    // The media scanner broadcast makes the saved file visible to
                                    // gallery and player apps.
                                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(videoFile)));

                                    downloaderHeader.setVisibility(View.GONE);
                                    sucessHeader.setVisibility(View.VISIBLE);
                                    // This thumbnail is built from the string resources only,
                                    // without the ThumpStart and ThumpEnd preferences that
                                    // onCreate reads.
                                    String thump = getString(R.string.thump_start) + uniqUrlString + getString(R.string.thump_end);
                                    itemThumbSuccess.setImageUrl(thump, loader);
                                    editor = preferences.edit();
                                    // The rate prompt appears once this success brings the count
                                    // to the threshold. With the defaults, a stored count of 2
                                    // gives 3 >= 3, so the dialog shows and the count is not
                                    // increased. A stored count of 1 saves 2 instead.
                                    if ((numOfsuccessDownload + 1 >= numberDownloadToAsk) && askUserTorateApp)
                                        try {
                                            AskUserRateApp rateApp = new AskUserRateApp();
                                            rateApp.show(getSupportFragmentManager(), "AskUserRateApp");
                                        } catch (Exception excption) {
                                            Log.d(TAG, "Rate error : " + excption.getMessage());
                                        }
                                    else {
                                        editor.putInt("numberOfSuccessDownload", numOfsuccessDownload + 1);
                                        editor.apply();
                                    }
                                    if (!DownloadFragment.isFirstTime && !isSaveState) {
                                    }
                                }
                            }
                        });
            }
        }
    }

    /**
     * Cancels the pending transfer and clears the progress text and bar. When downloading is
     * already null, the cancel call throws, the exception is ignored, and the text and bar are
     * left as they are.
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
     * Turns a byte count into a rounded figure with no unit, dividing by 1024 once for each step
     * past 1024. For example, 5,242,880 gives 5120 K, then 5 M, then "5". Values of 8 or less are
     * only rounded, and 500 gives "0" because 500/1024 rounds down.
     */
    public String getDataSize(double value) {
        String strSize = "";
        if (value > 8) {
            double Kvalue = value / 1024;
            if (Kvalue > 1024) {
                double Mvalue = Kvalue / 1024;
                if (Mvalue > 1024) {
                    long Gvalue = Math.round(Mvalue / 1024);
                    strSize = "" + Gvalue + "";

                } else {
                    long Mvaluelong = Math.round(Mvalue);
                    strSize = "" + Mvaluelong + "";
                }
            } else {
                long Kvaluelong = Math.round(Kvalue);
                strSize = "" + Kvaluelong + "";
            }
        } else {
            strSize = "" + "" + Math.round(value) + "";
        }
        return strSize;
    }

    /**
     * Long toast on the application context, so it does not depend on this activity still being
     * shown.
     */
    void myToast(String txt) {
        Toast.makeText(getApplicationContext(), txt, Toast.LENGTH_LONG).show();

    }

    /**
     * Returns a uniform random number from 100000 to 999999, always six digits, used to make file
     * names distinct.
     */
    public static int randInt() {

        Random rand = new Random();
        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        int randomNum = rand.nextInt((999999 - 100000) + 1) + 100000;

        return randomNum;
    }

    void sendTrackEventForDownloadSuccess(boolean isSuccess, String errorMessage) {
    }

}
