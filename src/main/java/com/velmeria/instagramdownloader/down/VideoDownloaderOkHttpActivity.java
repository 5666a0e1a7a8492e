/*
 * Downloads one video for a code passed in the launching intent. onCreate shows the progress panel
 * and a thumbnail, then requestUrl fetches a page with OkHttp. On the UI thread,
 * findVideoDescription turns the page's description into a file name and findVideoSourceLink pulls
 * out the video link. downloadVideoFile then streams that link with Ion into
 * DownloadFragment.appVideoDir, showing byte counts formatted by getDataSize. Each outcome hides
 * the progress panel, shows the success or fail panel and inserts a row through the content
 * resolver, with ItemState true only after a completed download. The page URL parts and all
 * regexes come from SharedPreferences with built-in defaults, so preferences must be loaded before
 * any of them is read.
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

import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class VideoDownloaderOkHttpActivity extends AppCompatActivity {

    final String TAG = VideoDownloaderOkHttpActivity.class.getSimpleName();

    //**Ads**//
    private PublisherAdView mAdView;

    FrameLayout mAdFragment;
    /**
     * Both are filled by findVideoDescription. videoDescrptionWithoutEmoji becomes the file name
     * under the app video directory and the ItemName of every inserted row, so it should be set
     * before any row is written.
     */
    String videoNameClearOutput, videoDescrptionWithoutEmoji;
    SharedPreferences preferences;
    /**
     * Intent extra key under which callers pass the code. onCreate reads it through
     * getExtras().getString, so launching without any extras throws a NullPointerException.
     */
    final public static String UNIQUE_VIDEO_URL = "uniqueVideoUrl";
    /**
     * Code taken from the intent. Retry reuses it to fetch the page again, and every inserted row
     * stores it as ItemId.
     */
    String uniqUrlString;
    ConnectionDetector detector;
    String tempResponse;
    boolean isSaveState = false;
    /**
     * videoSourceLink holds the og:video link, or "-1" when findVideoSourceLink found none. The
     * UI-thread response handler tests for "-1" before calling downloadVideoFile.
     */
    String videoDescrption, videoSourceLink;

    LinearLayout playButton;
    LinearLayout skipSuccessButton;
    LinearLayout skipFailButton;
    LinearLayout retryButton;
    LinearLayout reportButton;

    ImageLoader loader;
    /**
     * Volley image views fed by the AppController loader: itemThumb is shown while downloading and
     * itemThumbSuccess on the success panel.
     */
    NetworkImageView itemThumb;
    NetworkImageView itemThumbSuccess;

    RelativeLayout sucessHeader;
    RelativeLayout failHeader;
    RelativeLayout downloaderHeader;
    TextView videoTitle;
    TextView downloadCount;
    ProgressBar progressBar;
    /**
     * Assigned by downloadVideoFile just before the transfer starts. It is read later by the play
     * button and by the media-scan broadcast.
     */
    File videoFile;



    /**
     * Ion future for the running transfer. A non-null, uncancelled value makes downloadVideoFile
     * cancel instead of start, and resetDownload sets it back to null.
     */
    Future<File> downloading;

    SharedPreferences.Editor editor;
    /**
     * Compared with the HTTP status in onResponse. Only a 200 leads to parsing; any other status
     * is handled as a failure.
     */
    int SUCCESSFUL_DOWNLOAD = 200;
    /**
     * Last failure text, handed to the report dialog. It stays empty until some failure path
     * assigns it.
     */
    String errorMessage = "";

    //**Rate dialog**//
    int  numOfsuccessDownload;
    /**
     * These three values are loaded once by prepaerRateDialog. A successful download writes a new
     * count to preferences but does not update the in-memory field.
     */
    int numberDownloadToAsk;
    boolean askUserTorateApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_downloader);

        /**ActionBar background*/
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbackground));

        /**Instance **/
        detector = new ConnectionDetector(getApplicationContext());

        /**AdView using DFP*/
        mAdView = (PublisherAdView) findViewById(R.id.rectangleAd);
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        /** Initial Image **/
        itemThumb = (NetworkImageView) findViewById(R.id.downloader_itemThumb);
        itemThumbSuccess = (NetworkImageView) findViewById(R.id.downloader_itemThumb_sucess);

        /**Initial three Dashboard *header*  **/
        sucessHeader = (RelativeLayout) findViewById(R.id.sucess_header);
        failHeader = (RelativeLayout) findViewById(R.id.fail_header);
        downloaderHeader = (RelativeLayout) findViewById(R.id.downloader_header);


        /** 3 Dashbored **/
        sucessHeader.setVisibility(View.GONE);
        failHeader.setVisibility(View.GONE);
        downloaderHeader.setVisibility(View.VISIBLE);


        /**  Downloader **/
        videoTitle = (TextView) findViewById(R.id.downloader_header_video_title);
        downloadCount = (TextView) findViewById(R.id.downloader_header_progress);
        progressBar = (ProgressBar) findViewById(R.id.downloader_header_progressBar1);

        /**  Sucess Button main **/
        playButton = (LinearLayout) findViewById(R.id.sucess_header_play_btn);
        skipSuccessButton = (LinearLayout) findViewById(R.id.sucess_header_skip_btn);

        /**  Fail Button **/
        skipFailButton = (LinearLayout) findViewById(R.id.fail_header_skip_btn);
        retryButton = (LinearLayout) findViewById(R.id.fail_header_retry_btn);
        reportButton = (LinearLayout) findViewById(R.id.fail_header_report_btn);


      /**Load rate application settings*/
        prepaerRateDialog();

        /**Play Button **/
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The file is the one downloadVideoFile wrote. setDataAndType replaces the data
                // set by the constructor and adds the video/mp4 type.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(videoFile));
                intent.setDataAndType(Uri.fromFile(videoFile), "video/mp4");

                PackageManager packageManager = getPackageManager();

                // resolveActivity returns null when no installed app handles the intent. In that
                // case the toast is shown instead of calling startActivity, which would throw
                // ActivityNotFoundException.
                if (intent.resolveActivity(packageManager) != null)
                    startActivity(intent);
                else
                    Toast.makeText(getApplicationContext(), getString(R.string.need_video_app), Toast.LENGTH_SHORT).show();

            }
        });

        /**Skip Success Button **/
        skipSuccessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        /**Skip Fail Button **/
        skipFailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        /**Retry Button **/
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry starts over from the page request, not just the file transfer, so the
                // description and link are parsed again.
                failHeader.setVisibility(View.GONE);
                downloaderHeader.setVisibility(View.VISIBLE);
                getVideoData(uniqUrlString);

            }
        });

        /**Report Button **/
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passes the most recent failure text, which is empty if no failure path has run
                // yet.
                ReportDialog.showReportDialog(VideoDownloaderOkHttpActivity.this, errorMessage);

            }
        });

        uniqUrlString = getIntent().getExtras().getString(UNIQUE_VIDEO_URL);
        Log.d("UNIQ_URL", uniqUrlString);

        String state = Environment.getExternalStorageState();
        // Only a writable mounted volume starts the request. A read-only or any other state shows
        // a toast and leaves the downloader panel visible with no work started.
        if (Environment.MEDIA_MOUNTED.equals(state)) {

            loader = AppController.getInstance().getImageLoader();
            // The thumbnail URL is prefix, then code, then suffix. Each outer part comes from
            // preferences, falling back to a string resource.
            String thump = preferences.getString("ThumpStart", getString(R.string.thump_start)) + uniqUrlString + preferences.getString("ThumpEnd", getString(R.string.thump_end));

            itemThumb.setImageUrl(thump, loader);
            getVideoData(uniqUrlString);

        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            myToast(getString(R.string.no_external_storage_available));

        } else {
            // Something else is wrong. It may be one of many other states, but all we need
            //  to know is we can neither read nor write
            myToast(getString(R.string.no_external_storage_available_for_moment));
        }
    }

    ////**Rate Application**////
    private void prepaerRateDialog() {

        // This is the only assignment of preferences, so this method must run before onCreate
        // builds the thumbnail URL and before any URL or regex lookup.
        preferences =getSharedPreferences(getString(R.string.sharedPreference), Context.MODE_PRIVATE);


        ///**Rate Application**///
        numOfsuccessDownload = preferences.getInt("numberOfSuccessDownload", 0);
        // Defaults: no successes stored yet, ask on the third success, asking enabled.
        numberDownloadToAsk = preferences.getInt("numberDownloadToAsk", 3);
        askUserTorateApp = preferences.getBoolean("askUserToRateApp", true);
    }


    /**
     * Returns as soon as the request is queued; results arrive later through the callbacks set up
     * in requestUrl. The returned false says nothing about the outcome.
     */
    private boolean getVideoData(String videoUniqeCode) {

        /**OK Http Pracrise **/
        Log.d("requestUrl", "Dwonload Method (OKHttp)");
        requestUrl(videoUniqeCode);


        return false;

    }


    /**
     * Returns the decoded description, or "-1" when the caption pattern finds nothing. On every
     * path that returns, it also assigns videoDescrptionWithoutEmoji: either a cleaned,
     * length-limited name or the no-description string plus an underscore and six random digits.
     */
    private String findVideoDescription(String mResponse) {

        String description = "-1";
        String clearStringFromRN = mResponse.replaceAll("", "");


        /**Regex for description **/
        String patCaption = preferences.getString("PattrenCaption", " (<meta content=\")(.*?)(name=\"description\" />)");

        // A pattern stored under PattrenCaption needs at least three capturing groups, because
        // groups 1 to 3 are all read below; group 2 is taken as the description.
        Pattern patternCaption = Pattern.compile(patCaption);
        Matcher matchertCaption = patternCaption.matcher(clearStringFromRN);

        if (matchertCaption.find()) {

            Log.d("Regex  matchertCaption", "Caption  matchertCaption.find() > " + matchertCaption.group(1));
            Log.d("Regex  matchertCaption", "Caption  matchertCaption.find() > " + matchertCaption.group(2));
            Log.d("Regex  matchertCaption", "Caption  matchertCaption.find() > " + matchertCaption.group(2).length());
            Log.d("Regex  matchertCaption", "Caption  matchertCaption.find() > " + matchertCaption.group(3));
            if (matchertCaption.group(2).length() > 0) {

                try {
                    // Percent signs are stripped before decoding, so URLDecoder never meets an
                    // incomplete % escape. Decoding still turns each plus sign into a space.
                    description = URLDecoder.decode(matchertCaption.group(2).replace("%", ""), "UTF-8");

                    /**The below RegX is for Description **/
                    String removeCharacter = preferences.getString("PattrenDescriptionRemoveCharacter", "");
                    // An empty removal pattern keeps the text as is; otherwise every match of the
                    // stored regex becomes an underscore.
                    videoNameClearOutput = removeCharacter.isEmpty() ? description : description.replaceAll(removeCharacter, "_");


                    /**Check EmoJi Character**/
                    String checkText = removeEmojiChar(videoNameClearOutput);

                    // removeEmojiChar returns null only after an encoding exception, and then the
                    // unfiltered text is used.
                    if (checkText != null) {
                        videoDescrptionWithoutEmoji = checkText;
                        Log.d("Regex  matchertCaption", "checkText != null > " + videoDescrptionWithoutEmoji);

                    } else {

                        videoDescrptionWithoutEmoji = videoNameClearOutput;
                        Log.d("Regex  matchertCaption", "checkText == null > " + videoDescrptionWithoutEmoji);

                    }

                    /**Check Description Lenght**/
                    String char60 = "";
                    // Text longer than 60 characters keeps its first 59: a 75-character caption
                    // becomes 59 characters, while one of exactly 60 is kept whole.
                    if (videoDescrptionWithoutEmoji.length() > 60) {
                        char60 = videoDescrptionWithoutEmoji.substring(0, 59);
                    } else
                        char60 = videoDescrptionWithoutEmoji;

                    char60 = toFileName(char60);
                    videoDescrptionWithoutEmoji = char60;
                    Log.d("Regex  matchertCaption", "char60 > " + char60);

                    ///**Check duplicate description name**///
                    File fName = new File(DownloadFragment.appVideoDir, char60.replace(" ", "_"));
                    if (fName.exists()) {
                        videoDescrptionWithoutEmoji = char60 + "_" + randInt();
                        Log.d("Regex  matchertCaption", "char60 + randInt > " + char60);
                    }

                    ///**Replace ''space'' to ''_''**///
                    videoDescrptionWithoutEmoji = videoDescrptionWithoutEmoji.replace(" ", "_");

                    if (videoDescrptionWithoutEmoji == null) {
                        String uniqueID = "" + randInt();
                        videoDescrptionWithoutEmoji = getString(R.string.no_photo_description) + "_" + uniqueID;
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    Log.d("Regex  matchertCaption", "error > " + e.getMessage());

                    ///**PhotoName without Description**///
                    String uniqueID = "" + randInt();
                    videoDescrptionWithoutEmoji = getString(R.string.no_photo_description) + "_" + uniqueID;

                }
            } else {
                ///**PhotoName without Description**///
                String uniqueID = "" + randInt();
                videoDescrptionWithoutEmoji = getString(R.string.no_photo_description) + "_" + uniqueID;
            }

        } else {

            ///**PhotoName without Description**///
            String uniqueID = "" + randInt();
            // No caption match: the name is the no-description string, an underscore and a number
            // from randInt, for example the resource text followed by _482193.
            videoDescrptionWithoutEmoji = getString(R.string.no_photo_description) + "_" + uniqueID;

        }

        return description;
    }

    /**
     * Replaces '/', '\' and the NUL character with '_', and turns a bare "." or ".." into "_" or
     * "__". The result is therefore one name component rather than a path or a directory
     * reference.
     */
    private static String toFileName(String name) {
        String fileName = name.replace('/', '_').replace('\\', '_').replace('\0', '_');
        if (fileName.equals(".") || fileName.equals("..")) {
            fileName = fileName.replace('.', '_');
        }
        return fileName;
    }

    /**
     * Round-trips the text through UTF-8 bytes, then replaces each match of the
     * PattrenDescriptionRemoveEmoji preference with '_'; an empty preference leaves the text
     * unchanged. It returns null only if the UTF-8 conversion throws. An invalid stored regex
     * throws PatternSyntaxException, which is not caught here.
     */
    private String removeEmojiChar(String temp) {


        String output = null;
        try {
            String regexPattern = preferences.getString("PattrenDescriptionRemoveEmoji", "");
            byte[] utf8Bytes = temp.getBytes("UTF-8");
            String result = new String(utf8Bytes, "UTF-8");
            Pattern pat = Pattern.compile(regexPattern);
            output = regexPattern.isEmpty() ? result : pat.matcher(result).replaceAll("_");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return output;

    }


    /**
     * Returns group 2 of the video pattern, or "-1". If there is no video but an image matches, it
     * only shows a toast. If neither matches, it also switches to the fail panel and inserts a
     * failure row here. In both cases the caller sees "-1" and runs its own failure handling as
     * well.
     */
    private String findVideoSourceLink(String mResponse) {

        String sourceLink = "-1";

        ///**Video Patter**///
        String patVidoe = preferences.getString("PattrenVideo", "(<meta\\s*property\\s*=\\s*\"og:video\"\\s*content\\s*=\\s*\"\\s*)(.*)(\"\\s*/\\s*>)");
        // Since '.' excludes line breaks by default, the greedy middle group stays on one line and
        // extends to the last closing quote and /> on that line.
        Pattern patternVide = Pattern.compile(patVidoe);
        Matcher matcherVideo = patternVide.matcher(mResponse);

        if (matcherVideo.find()) {

            Log.d("Regex", "sourceLink > " + matcherVideo.group(2));
            sourceLink = matcherVideo.group(2);

        } else {

            //** find Photo.**//
            String VideoToFindPhoto = preferences.getString("PattrenVideoToFindPhoto", "(<meta\\s*property\\s*=\\s*\"og:image\"\\s*content\\s*=\\s*\"\\s*)(.*)(\"\\s*/\\s*>)");
            Pattern findPhotoPattren = Pattern.compile(VideoToFindPhoto);
            matcherVideo = findPhotoPattren.matcher(mResponse);
            if (matcherVideo.find()) {
                Log.d("Regex-photo", matcherVideo.group(2));

                myToast(getResources().getString(R.string.cant_download_photo_asvideo));
                Log.d("Regex-photo", "out");

            } else {

                // The row written here uses the name that findVideoDescription has just set, which
                // is why the description is parsed first.
                downloaderHeader.setVisibility(View.GONE);
                failHeader.setVisibility(View.VISIBLE);

                //**Save to bookmarkDb*Fail download**//
                ContentValues values = new ContentValues();
                values.put("ItemId", uniqUrlString);
                values.put("ItemName", videoDescrptionWithoutEmoji);
                values.put("ItemType", true);
                values.put("ItemState", false);
                Log.d("insert", "findVideoSourceLink");
                getContentResolver().insert(dbItemNames.URI_DB_PROVIDER, values);

            }

        }

        return sourceLink;
    }

    /**
     * Works as a toggle. With a live future it only cancels through resetDownload; otherwise it
     * targets appVideoDir plus the cleaned name, with no extension added, and starts the Ion
     * transfer. It relies on findVideoDescription and findVideoSourceLink having already set the
     * name and the link.
     */
    private void downloadVideoFile() {


        Log.d("downloadVideoFile", "downloadVideoFile 01");
        // A second call while a transfer is running therefore stops it, and a third call would
        // start it again.
        if (downloading != null && !downloading.isCancelled()) {
            resetDownload();
        } else {


            Log.d("downloadVideoFile", "downloadVideoFile 02");
            Log.d("downloadVideoFile", "downloadVideoFile 02, videoDescrptionWithoutEmoji > " + videoDescrptionWithoutEmoji);
            // The file name is the cleaned description exactly as built, with spaces already
            // turned into underscores.
            videoFile = new File(DownloadFragment.appVideoDir, videoDescrptionWithoutEmoji + "");
            videoFile.setReadable(true);

            Log.d("downloadVideoFile", "downloadVideoFile 03");
            Log.d("downloadVideoFile", "videoSourceLink > " + videoSourceLink);
            // A null link goes straight to the fail panel and inserts a failure row without
            // contacting the network.
            if (videoSourceLink == null) {

                Log.d("downloadVideoFile", "downloadVideoFile 04_Null");

                downloaderHeader.setVisibility(View.GONE);
                failHeader.setVisibility(View.VISIBLE);

                sendTrackEventForDownloadSuccess(false,"videoSourceLink = null");

                //**Save to bookmarkDb*Fail download**//
                ContentValues values = new ContentValues();
                values.put("ItemId", uniqUrlString);
                values.put("ItemName", videoDescrptionWithoutEmoji);
                values.put("ItemType", true);
                values.put("ItemState", false);
                Log.d("insert", "downloadVideoFile, videoSourceLink == null ");
                getContentResolver().insert(dbItemNames.URI_DB_PROVIDER, values);

            } else {

                Log.d("downloadVideoFile", "downloadVideoFile 04_NotNull");

                // Ion updates progressBar itself and calls the handler as bytes arrive. write
                // streams straight into videoFile, and setCallback fires once with either an
                // exception or the finished file.
                downloading = Ion.with(getApplicationContext())
                        .load(videoSourceLink)
                        .progressBar(progressBar)
                        .progressHandler(new ProgressCallback() {
                            @Override
                            public void onProgress(long downloaded, long total) {

                                String percint = String.format("", ((double) downloaded / total) * 100);
                                // Both sizes pass through getDataSize, which adds no unit. For
                                // example, 900000 of 5242880 bytes shows as 879 / 5.
                                downloadCount.setText(getDataSize(downloaded) + " / " + getDataSize(total) + " (" + percint + " %) ");
                            }
                        })

                        .write(videoFile)
                        .setCallback(new FutureCallback<File>() {
                            @Override
                            public void onCompleted(Exception e, File result) {
                                // Clearing the future first means the next downloadVideoFile call,
                                // for example after Retry, starts a fresh transfer instead of
                                // cancelling.
                                resetDownload();
                                Log.d("downloadVideoFile", "downloadVideoFile 05 _ Enter");
                                if (e != null) {


                                    Log.d("downloadVideoFile", "downloadVideoFile 05 _ Error");

                                    downloaderHeader.setVisibility(View.GONE);
                                    failHeader.setVisibility(View.VISIBLE);

                                    //**Save to bookmarkDb*Fail download**//
                                    errorMessage = e.getMessage()+"";
                                    // The message is joined with an empty string, so a null
                                    // message is recorded and reported as the text null.
                                    sendTrackEventForDownloadSuccess(false,errorMessage);


                                    ContentValues values = new ContentValues();
                                    values.put("ItemId", uniqUrlString);
                                    values.put("ItemName", videoDescrptionWithoutEmoji);
                                    values.put("ItemType", true);
                                    values.put("ItemState", false);
                                    Log.d("insert", "downloadVideoFile , Erroe");
                                    getContentResolver().insert(dbItemNames.URI_DB_PROVIDER, values);


                                    errorMessage = e.getMessage()+"";
                                    Log.d("downloadPhotoFile", "ERROR > " + e);
                                    Log.d("downloadPhotoFile", "ERROR > " + errorMessage);
                                    Log.d("downloadPhotoFile", "ERROR > " + e.toString());
                                    Log.d("downloadPhotoFile", "ERROR > " + e.getLocalizedMessage());

                                } else {

                                    Log.d("downloadVideoFile", "downloadVideoFile 05 _ No Error");

                                    sendTrackEventForDownloadSuccess(true, null);

                                    //**Save to bookmarkDb*Sucess download**//
                                    ContentValues values = new ContentValues();
                                    values.put("ItemId", uniqUrlString);
                                    values.put("ItemName", videoDescrptionWithoutEmoji);
                                    values.put("ItemType", true);
                                    values.put("ItemState", true);

                                    Log.d("insert", "downloadVideoFile , Completed");
                                    getContentResolver().insert(dbItemNames.URI_DB_PROVIDER, values);

                                    /**Refresh media gallery **/
                                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(videoFile));
                                    // Asks the media scanner to index the new file so that gallery
                                    // apps list it.
                                    sendBroadcast(intent);

                                    ///**Open Window**///
                                    downloaderHeader.setVisibility(View.GONE);
                                    sucessHeader.setVisibility(View.VISIBLE);
                                    // Unlike onCreate, this thumbnail is built only from the
                                    // string resources, without the ThumpStart and ThumpEnd
                                    // preferences.
                                    String thump = getString(R.string.thump_start) + uniqUrlString + getString(R.string.thump_end);
                                    itemThumbSuccess.setImageUrl(thump, loader);

                                    ///**Rate Application**///
                                    editor = preferences.edit();

                                    // Trace with the defaults, one download per activity: the
                                    // first success stores 1 and the second stores 2. The third
                                    // sees 2 + 1 >= 3 and shows the dialog without storing, so the
                                    // stored count stays 2. Once asking is disabled in
                                    // preferences, each success simply adds one.
                                    if ((numOfsuccessDownload + 1) >= numberDownloadToAsk && askUserTorateApp) {

                                        // Showing the dialog fragment can throw, for instance
                                        // after the activity state has been saved; the exception
                                        // is only logged.
                                        try {
                                            AskUserRateApp rateApp = new AskUserRateApp();
                                            rateApp.show(getSupportFragmentManager(), "AskUserRateApp");

                                        } catch (Exception excption) {
                                            Log.d(TAG, "Rate error : " + excption.getMessage());
                                        }
                                    }else {
                                        // apply writes the incremented count in the background
                                        // without waiting for the result.
                                        editor.putInt("numberOfSuccessDownload", numOfsuccessDownload+1);
                                        editor.apply();
                                    }
                                    if (DownloadFragment.isFirstTime || isSaveState) {
                                    } else {
                                    }
                                }
                            }
                        });
            }
        }
    }








    /**
     * Cancels the future (true allows interrupting the transfer), then clears the byte text and
     * the progress bar. If downloading is null, the cancel call throws inside the try and the
     * remaining resets are skipped without notice.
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
    //*******Size Data**************//

    public String getDataSize(double size) {
        // Divides by 1024 up to three times, continuing only while the value exceeds 1024, then
        // rounds and returns a bare number with no unit. For example, 8 gives "8", 500 gives "0",
        // 2048 gives "2" and 3221225472 gives "3".
        String readableStorage = "";
        if (size > 8) {
            size = (size / 1024);
            if (size > 1024) {
                size = (size / 1024);
                if (size > 1024) {
                    size = (size / 1024);
                    readableStorage = (Math.round(size) + "");
                } else readableStorage = (Math.round(size) + "");
            } else readableStorage = (Math.round(size) + "");
        } else
            readableStorage = (Math.round(size) + "");

        return readableStorage;
    }






    void myToast(String txt) {

        Toast.makeText(getApplicationContext(), txt, Toast.LENGTH_LONG).show();
    }

    /**
     * nextInt(900000) yields 0 to 899999; adding 100000 gives a six-digit number from 100000 to
     * 999999 inclusive. A new Random is created on every call.
     */
    public static int randInt() {


        Random rand = new Random();
        int randomNum = rand.nextInt((999999 - 100000) + 1) + 100000;
        return randomNum;
    }


    /**
     * The URL is the stored prefix, then the code, then the stored suffix, which is empty by
     * default. The request is queued on the shared OkHttp client, and both callbacks run on a
     * background thread.
     */
    void requestUrl(final String videoUniqeCode) {

        String url = preferences.getString("UrlStringStart", "https://instagram.com/p/") + videoUniqeCode + preferences.getString("UrlStringEnd", "");
        Request request = new Request.Builder()
                .url(url)
                .build();

        // Because the callbacks are off the main thread, every view change and content-resolver
        // insert below is posted through runOnUiThread.
        AppController.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final okhttp3.Call call, final IOException error) {
                Log.e(TAG, "e  request:" + request);
                Log.e(TAG, "" + error);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // On a network failure the thumbnail is hidden along with the progress
                        // panel, the error text is kept for the report button and a failure row is
                        // inserted.
                        downloaderHeader.setVisibility(View.GONE);
                        itemThumb.setVisibility(View.GONE);
                        failHeader.setVisibility(View.VISIBLE);

                        errorMessage = error.getMessage()+"";
                        sendTrackEventForDownloadSuccess(false,errorMessage);


                        ///**Save to bookmarkDb*Fail download**//
                        ContentValues values = new ContentValues();
                        values.put("ItemId", uniqUrlString);
                        values.put("ItemName", videoDescrptionWithoutEmoji);
                        values.put("ItemType", true);
                        values.put("ItemState", false);
                        Log.d("insert", "requestUrl > error");
                        getContentResolver().insert(dbItemNames.URI_DB_PROVIDER, values);

                        Log.d("downloadPhotoFile", "ERROR > " + error);
                        Log.d("downloadPhotoFile", "ERROR > " + error.toString());
                        Log.d("downloadPhotoFile", "ERROR > " + error.getLocalizedMessage());
                        Log.d("downloadPhotoFile", "ERROR > " + error.getCause());

                    }
                });

            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                Log.e(TAG, "e  response:" + response);

                // The body is read in full here, on the background thread, because string()
                // consumes and closes the stream; the UI-thread parsers work on this captured
                // copy.
                final String body = response.body().string();
                Log.e(TAG, "e  body:" + body);

                // Only HTTP 200 is parsed. Any other status falls through to the else branch and
                // is shown as a connection problem.
                if (response.code() == SUCCESSFUL_DOWNLOAD) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // The description must be parsed first, because findVideoSourceLink
                            // may insert a failure row using the file name that
                            // findVideoDescription sets.
                            videoDescrption = findVideoDescription(body);
                            videoSourceLink = findVideoSourceLink(body);
                            videoTitle.setText(videoDescrptionWithoutEmoji);

                            Log.d("downloadVideoFile", "downloadVideoFile 00 videoSourceLink > " + videoSourceLink);
                            // Connectivity is checked only after the page has arrived, just before
                            // the file transfer would start.
                            if (detector.isConnectingToInternet()) {

                                // A link of "-1" means no video link was found, whether the page
                                // has only an image or matches neither pattern. This branch
                                // inserts a failure row of its own.
                                if (videoSourceLink.equals("-1")) {

                                    downloaderHeader.setVisibility(View.GONE);
                                    itemThumb.setVisibility(View.GONE);
                                    failHeader.setVisibility(View.VISIBLE);

                                    errorMessage = "(ION) catch error out from downloadPhotoFile";
                                    sendTrackEventForDownloadSuccess(false, errorMessage);

                                    //**Save to bookmarkDb*Fail download**//
                                    ContentValues values = new ContentValues();
                                    values.put("ItemId", uniqUrlString);
                                    values.put("ItemName", videoDescrptionWithoutEmoji);
                                    values.put("ItemType", true);
                                    values.put("ItemState", false);
                                    getContentResolver().insert(dbItemNames.URI_DB_PROVIDER, values);


                                } else {

                                    // The catch covers only exceptions thrown while setting up the
                                    // transfer; errors during the download reach the Ion callback
                                    // instead.
                                    try {
                                        downloadVideoFile();


                                    } catch (Exception excep) {
                                        excep.printStackTrace();


                                        downloaderHeader.setVisibility(View.GONE);
                                        itemThumb.setVisibility(View.GONE);
                                        failHeader.setVisibility(View.VISIBLE);


                                        errorMessage = "(ION) catch error out from downloadPhotoFile";
                                        sendTrackEventForDownloadSuccess(false, errorMessage);

                                        //**Save to bookmarkDb*Fail download**//
                                        ContentValues values = new ContentValues();
                                        values.put("ItemId", uniqUrlString);
                                        values.put("ItemName", videoDescrptionWithoutEmoji);
                                        values.put("ItemType", true);
                                        values.put("ItemState", false);
                                        getContentResolver().insert(dbItemNames.URI_DB_PROVIDER, values);
                                    }

                                }

                            } else {

                                myToast(getString(R.string.please_check_internet));

                                downloaderHeader.setVisibility(View.GONE);
                                itemThumb.setVisibility(View.GONE);
                                failHeader.setVisibility(View.VISIBLE);

                                errorMessage = "(ION) catch error out from downloadPhotoFile";
                                sendTrackEventForDownloadSuccess(false, errorMessage);

                                //**Save to bookmarkDb*Fail download**//
                                ContentValues values = new ContentValues();
                                values.put("ItemId", uniqUrlString);
                                values.put("ItemName", videoDescrptionWithoutEmoji);
                                values.put("ItemType", true);
                                values.put("ItemState", false);
                                getContentResolver().insert(dbItemNames.URI_DB_PROVIDER, values);


                            }

                        }
                    });

                } else {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // A non-200 status is reported with the same connection message, panel
                            // change and failure row as a missing connection.
                            myToast(getString(R.string.please_check_internet));

                            downloaderHeader.setVisibility(View.GONE);
                            itemThumb.setVisibility(View.GONE);
                            failHeader.setVisibility(View.VISIBLE);

                            errorMessage = "(ION) catch error out from downloadPhotoFile";
                            sendTrackEventForDownloadSuccess(false, errorMessage);

                            ///**out Save to bookmarkDb*Fail download**//
                            ContentValues values = new ContentValues();
                            values.put("ItemId", uniqUrlString);
                            values.put("ItemName", videoDescrptionWithoutEmoji);
                            values.put("ItemType", true);
                            values.put("ItemState", false);
                            getContentResolver().insert(dbItemNames.URI_DB_PROVIDER, values);

                        }
                    });
                }


            }
        });
    }
    void sendTrackEventForDownloadSuccess(boolean isDownloadSuccessfully,
                                          String error_message){

    }
}
