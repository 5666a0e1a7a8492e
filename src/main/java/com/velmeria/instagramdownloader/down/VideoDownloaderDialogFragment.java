/*
 * Takes a post code, fetches the post's HTML page with a Volley string request, finds the video
 * link in its og:video meta tag and a caption in its description meta tag, then streams the video
 * with Ion into DownloadFragment.appVideoDir under a file name built from that caption. One layout
 * holds three headers for downloading, success and failure, and the request and download callbacks
 * switch between them. Results are written as rows through the dbItemNames content provider, and a
 * success counter in shared preferences decides when AskUserRateApp is shown. The buttons dismiss
 * the dialog and make the grandparent fragment's adFragmentFrameLayout visible; retry runs the
 * request again with the stored code.
 */
package com.velmeria.instagramdownloader.down;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Random;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Create it with newInstance so the post code arrives in the arguments; onViewCreated reads that
 * code and starts the request.
 */
public class VideoDownloaderDialogFragment extends DialogFragment {


    //=====================Constant===========================
    final String TAG = VideoDownloaderDialogFragment.class.getSimpleName();
    /**
     * Bundle key that newInstance writes the post code under and onViewCreated reads it back from.
     */
    static final String UNIQ_URL = "uniqeVideoUrl";
    /**
     * Set in onSaveInstanceState and cleared in onResume; the download callback checks it so
     * AskUserRateApp is not shown while committing a fragment transaction is not allowed.
     */
    boolean isSaveState = false;
    //=====================Ion===========================
    Future<File> downloading;

    //=====================View===========================
    TextView videoTitle, downloadCount;
    ProgressBar progressBar;
    NetworkImageView itemThumb;
    /**
     * Phase headers in one layout; each state change hides one and shows another instead of
     * swapping layouts.
     */
    RelativeLayout downloaderHeader, sucessHeader, failHeader;
    LinearLayout playButton, skipSuccessButton, skipFailButton, retryButton, reportButton;

    //=====================Var===========================
    String videoSourceLink;
    /**
     * File name and title text built from the caption by findVideoDescription; downloadVideoFile
     * uses it as the target file name.
     */
    String videoDescrptionWithoutEmoji;
    /**
     * Post code from the arguments; retry reuses it and it is stored as ItemId in every provider
     * row.
     */
    String uniqUrlString;
    File videoFile;
    String tempResponse;

    ImageLoader loader;
    ConnectionDetector detector;
    String errorMessage = "";
    /**
     * Points to this dialog, set in onCreateView, so findVideoSourceLink can dismiss it from
     * inside the response callback.
     */
    DialogFragment dialogFragment;
    /**
     * Decoded caption before file-name cleanup, stored as ItemName; it stays null until a
     * description has been parsed, so a failure recorded before parsing stores no name.
     */
    String videoNameClearOutput;
    //=====================SharedPreference================
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * Loaded by prepaerRateDialog; the download callback adds one to it when deciding whether to
     * ask for a rating.
     */
    int numOfsuccessDownload;
    int numberDownloadToAsk;
    boolean askUserTorateApp;
    FrameLayout mAdFragment;

    /**
     * The code goes into the arguments Bundle rather than a field, so the framework keeps it when
     * it recreates the fragment.
     */
    public static VideoDownloaderDialogFragment newInstance(String uniqeVideoUrl) {
        Log.d("LifeCycle", "DownloaderDialogFragment  newInstance");

        Bundle args = new Bundle();
        args.putCharSequence(UNIQ_URL, uniqeVideoUrl);
        VideoDownloaderDialogFragment fragment = new VideoDownloaderDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.d("LifeCycle", "DownloaderDialogFragment  onCreateDialog");


        // The detector is built here because onCreateDialog runs before onCreateView and the
        // response callback later asks it about connectivity.
        detector = new ConnectionDetector(getActivity());
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d("LifeCycle", "DownloaderDialogFragment  onCreateView");

        View rootView = inflater.inflate(R.layout.downloader_video_fragment_dialog, container);

        dialogFragment = this;
        itemThumb = (NetworkImageView) rootView.findViewById(R.id.downloader_itemThumb);
        sucessHeader = (RelativeLayout) rootView.findViewById(R.id.sucess_header);
        failHeader = (RelativeLayout) rootView.findViewById(R.id.fail_header);
        downloaderHeader = (RelativeLayout) rootView.findViewById(R.id.downloader_header);
        // Every new view starts in the downloading phase; the request and download callbacks
        // switch to success or failure later.
        sucessHeader.setVisibility(View.GONE);
        failHeader.setVisibility(View.GONE);
        downloaderHeader.setVisibility(View.VISIBLE);

        videoTitle = (TextView) rootView.findViewById(R.id.downloader_header_video_title);
        downloadCount = (TextView) rootView.findViewById(R.id.downloader_header_progress);
        progressBar = (ProgressBar) rootView.findViewById(R.id.downloader_header_progressBar1);

        playButton = (LinearLayout) rootView.findViewById(R.id.sucess_header_play_btn);
        skipSuccessButton = (LinearLayout) rootView.findViewById(R.id.sucess_header_skip_btn);
        skipFailButton = (LinearLayout) rootView.findViewById(R.id.fail_header_skip_btn);
        retryButton = (LinearLayout) rootView.findViewById(R.id.fail_header_retry_btn);
        reportButton = (LinearLayout) rootView.findViewById(R.id.fail_header_report_btn);


        // Counters are read before any download can finish, so the success callback compares
        // against current stored values.
        prepaerRateDialog();

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Walks two levels up the fragment tree to the grandparent's view and reveals
                // adFragmentFrameLayout; each level is null-checked, and if any is missing the
                // dialog just closes.
                Fragment parentFragment = getParentFragment();

                if (parentFragment != null) {

                    Fragment grandParentFragment = parentFragment.getParentFragment();

                    if (grandParentFragment != null) {
                        View root = grandParentFragment.getView();
                        if (root != null) {
                            View frameLayout = root.findViewById(R.id.adFragmentFrameLayout);
                            frameLayout.setVisibility(View.VISIBLE);

                        }
                    }

                }

                // videoFile is the target set when the download started, so it names the finished
                // file the viewer should open.
                dismiss();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(videoFile));
                // setDataAndType sets the URI and the video/mp4 MIME type together, and the MIME
                // type is what picks a matching player app.
                intent.setDataAndType(Uri.fromFile(videoFile), "video/mp4");

                PackageManager packageManager = getActivity().getPackageManager();
                // Checking resolveActivity first prevents ActivityNotFoundException when no
                // installed app handles video/mp4; a toast is shown instead.
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.need_video_app), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Closes the success state with the same grandparent reveal as play, without opening the
        // file.
        skipSuccessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Fragment parentFragment = getParentFragment();

                if (parentFragment != null) {

                    Fragment grandParentFragment = parentFragment.getParentFragment();

                    if (grandParentFragment != null) {
                        View root = grandParentFragment.getView();
                        if (root != null) {
                            View frameLayout = root.findViewById(R.id.adFragmentFrameLayout);
                            frameLayout.setVisibility(View.VISIBLE);

                        }
                    }
                }
                dismiss();

            }
        });
        // Closes the failure state the same way; nothing is retried or recorded here.
        skipFailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Fragment parentFragment = getParentFragment();

                if (parentFragment != null) {

                    Fragment grandParentFragment = parentFragment.getParentFragment();

                    if (grandParentFragment != null) {
                        View root = grandParentFragment.getView();
                        if (root != null) {
                            View frameLayout = root.findViewById(R.id.adFragmentFrameLayout);
                            frameLayout.setVisibility(View.VISIBLE);

                        }
                    }
                }
                dismiss();
            }
        });

        // Retry switches back to the downloading header and requests the page again with the code
        // kept in uniqUrlString, so descriptions and links are parsed afresh.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                failHeader.setVisibility(View.GONE);
                downloaderHeader.setVisibility(View.VISIBLE);
                getVideoData(uniqUrlString);
            }
        });

        // Report only does the grandparent reveal and dismisses; no extra data is sent here.
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Fragment parentFragment = getParentFragment();

                if (parentFragment != null) {

                    Fragment grandParentFragment = parentFragment.getParentFragment();

                    if (grandParentFragment != null) {
                        View root = grandParentFragment.getView();
                        if (root != null) {
                            View frameLayout = root.findViewById(R.id.adFragmentFrameLayout);
                            frameLayout.setVisibility(View.VISIBLE);

                        }
                    }
                }
                dismiss();
            }
        });

        return rootView;
    }


    /**
     * Reads the rating counters from the app's private preferences file. With the defaults 0, 3
     * and true, the first success stores 1, the second stores 2, and on the third 0+... the check
     * (2 + 1) >= 3 passes and the rate dialog is shown.
     */
    private void prepaerRateDialog() {

        preferences = getActivity().getSharedPreferences(getString(R.string.sharedPreference), Context.MODE_PRIVATE);
        numOfsuccessDownload = preferences.getInt("numberOfSuccessDownload", 0);
        numberDownloadToAsk = preferences.getInt("numberDownloadToAsk", 3);
        askUserTorateApp = preferences.getBoolean("askUserToRateApp", true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments nothing loads and the dialog stays in the downloading phase.
        Bundle bundle = getArguments();
        if (bundle != null) {
            uniqUrlString = bundle.getString(UNIQ_URL);
            Log.d("UNIQ_URL", uniqUrlString);

            String state = Environment.getExternalStorageState();
            // The request only runs when external storage is mounted writable, because the video
            // is written there; read-only or other states only show a toast and leave the header
            // as it is.
            if (Environment.MEDIA_MOUNTED.equals(state)) {

                loader = AppController.getInstance().getImageLoader();
                // The thumbnail URL is the thump_start string, then the post code, then thump_end,
                // loaded through the shared Volley ImageLoader.
                String thump = getActivity().getString(R.string.thump_start)
                        + uniqUrlString
                        + getActivity().getString(R.string.thump_end);
                itemThumb.setImageUrl(thump, loader);

                getVideoData(uniqUrlString);
            } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                myToast(getString(R.string.no_external_storage_available));
            } else {
                myToast(getString(R.string.no_external_storage_available_for_moment));
            }
        }
    }

    /**
     * Forwards to requestUrl; the result is always false and neither caller uses it.
     */
    private boolean getVideoData(String videoUniqeCode) {
        requestUrl(videoUniqeCode);
        return false;
    }

    /**
     * Uses the first match of the description meta tag to set videoDescrptionWithoutEmoji and
     * videoNameClearOutput, and returns the decoded caption or "-1". For ` <meta content="Hi
     * there" name="description" />` group 2 is `Hi there" `, because the lazy group stops at
     * name=. The caller ignores the return value and reads the fields.
     */
    private String findVideoDescription(String mResponse) {

        String clearStringFromRN = mResponse.replaceAll("", "");
        String temp = "-1";
        String patCaption = " (<meta content=\")(.*?)(name=\"description\" />)";
        Pattern patternCaption = Pattern.compile(patCaption);
        Matcher matchertCaption = patternCaption.matcher(clearStringFromRN);
        if (matchertCaption.find()) {
            Log.d("Regex  matchertCaption", "Caption  matchertCaption.find() > " + matchertCaption.group(1));
            Log.d("Regex  matchertCaption", "Caption  matchertCaption.find() > " + matchertCaption.group(2));
            Log.d("Regex  matchertCaption", "Caption  matchertCaption.find() > " + matchertCaption.group(2).length());
            Log.d("Regex  matchertCaption", "Caption  matchertCaption.find() > " + matchertCaption.group(3));
            // An empty caption group falls through to the else branch, which builds a random
            // fallback name.
            if (matchertCaption.group(2).length() > 0) {

                try {

                    // Removing every '%' first keeps URLDecoder from throwing
                    // IllegalArgumentException on stray percent signs; decoding still turns each
                    // '+' into a space.
                    temp = URLDecoder.decode(matchertCaption.group(2).replace("%", ""), "UTF-8");

                    String removeCharacter = "";
                    videoNameClearOutput = removeCharacter.isEmpty() ? temp : temp.replaceAll(removeCharacter, "_");
                    String checkText = removeEmojiChar(videoNameClearOutput);

                    // removeEmojiChar returns null only when its encoding call fails, and then the
                    // caption from before that step is kept.
                    if (checkText != null) {
                        videoDescrptionWithoutEmoji = checkText;
                        Log.d("Regex  matchertCaption", "checkText != null > " + videoDescrptionWithoutEmoji);
                    } else {
                        videoDescrptionWithoutEmoji = videoNameClearOutput;
                        Log.d("Regex  matchertCaption", "checkText == null > " + videoDescrptionWithoutEmoji);
                    }


                    // Both slash forms become underscores so the caption stays a single file name
                    // inside the video folder instead of a path with subdirectories.
                    videoDescrptionWithoutEmoji = videoDescrptionWithoutEmoji
                            .replace('/', '_')
                            .replace(File.separatorChar, '_');

                    String char120;
                    // Captions over 120 characters are cut to the first 119, since substring's end
                    // index is exclusive; a 150-character caption gives a 119-character name.
                    if (videoDescrptionWithoutEmoji.length() > 120)
                        char120 = videoDescrptionWithoutEmoji.substring(0, 120 - 1);
                    else
                        char120 = videoDescrptionWithoutEmoji;

                    videoDescrptionWithoutEmoji = char120;
                    Log.d("Regex  matchertCaption", "char120 > " + char120);

                    // If a file with this name already exists in the video folder, "_" and a
                    // six-digit random number are appended, such as name_483920.
                    File fName = new File(DownloadFragment.appVideoDir, char120);
                    if (fName.exists()) {
                        videoDescrptionWithoutEmoji = char120 + "_" + randInt();
                        Log.d("Regex  matchertCaption", "char120 + randInt > " + char120);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    Log.d("Regex  matchertCaption", "error > " + e.getMessage());
                }
            } else {
                // An empty caption gives a name made of the no_photo_description string, an
                // underscore and a six-digit random number; videoNameClearOutput is not changed
                // here.
                String uniqueID = "" + randInt();
                videoDescrptionWithoutEmoji = getString(R.string.no_photo_description) + "_" + uniqueID;
            }
        } else {
            // The same fallback name is used when the page has no description meta tag at all.
            videoDescrptionWithoutEmoji = getString(R.string.no_photo_description) + "_" + randInt();
        }


        return temp;
    }

    /**
     * Encodes the text as UTF-8 and decodes it back into a new String; it returns null only when
     * that encoding throws.
     */
    private String removeEmojiChar(String temp) {

        String clearString = null;
        try {
            String regexPattern = "";

            byte[] utf8Bytes = temp.getBytes("UTF-8");
            String utf8String = new String(utf8Bytes, "UTF-8");
            Pattern pattern = Pattern.compile(regexPattern);
            clearString = regexPattern.isEmpty() ? utf8String : pattern.matcher(utf8String).replaceAll("_");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return clearString;
    }

    private String findVideoSourceLink(String mResponse) {

        String temp = "-1";
        String patVidoe = "(<meta\\s*property\\s*=\\s*\"og:video\"\\s*content\\s*=\\s*\"\\s*)(.*)(\"\\s*/\\s*>)";
        Pattern patternVide = Pattern.compile(patVidoe);
        Matcher matcherVideo = patternVide.matcher(mResponse);
        if (matcherVideo.find()) {

            Log.d("Regex", "sourceLink > " + matcherVideo.group(2));
            temp = matcherVideo.group(2);

        } else {

            String patPhoto = "(<meta\\s*property\\s*=\\s*\"og:image\"\\s*content\\s*=\\s*\"\\s*)(.*)(\"\\s*/\\s*>)";
            Pattern photoPattern = Pattern.compile(patPhoto);
            matcherVideo = photoPattern.matcher(mResponse);
            // A photo post cannot be saved as video, so the dialog does the same grandparent
            // reveal as the buttons and closes itself.
            if (matcherVideo.find()) {
                Log.d("Regex-photo", matcherVideo.group(2));
                myToast(getResources().getString(R.string.cant_download_photo_asvideo));

                Fragment parentFragment = getParentFragment();

                if (parentFragment != null) {

                    Fragment grandParentFragment = parentFragment.getParentFragment();

                    if (grandParentFragment != null && grandParentFragment.getView() != null) {
                        FrameLayout frameLayout = (FrameLayout) grandParentFragment.getView().findViewById(R.id.adFragmentFrameLayout);
                        frameLayout.setVisibility(View.VISIBLE);
                    }
                }

                // Any exception from dismissing, for example after the host has saved its state,
                // is ignored so the response callback finishes.
                try {
                    dialogFragment.dismiss();
                } catch (Exception e) {

                }

                Log.d("Regex-photo", "out");

            } else {
                // neither a video nor a photo was found in the page
                downloaderHeader.setVisibility(View.GONE);
                failHeader.setVisibility(View.VISIBLE);

                // ItemType true with ItemState false marks a failed video entry; the description
                // has not been parsed at this point, so ItemName holds whatever
                // videoNameClearOutput already was.
                ContentValues values = new ContentValues();
                values.put("ItemId", uniqUrlString);
                values.put("ItemName", videoNameClearOutput);
                values.put("ItemType", true);
                values.put("ItemState", false);
                getActivity().getContentResolver().insert(dbItemNames.URI_DB_PROVIDER, values);
            }
        }


        return temp;
    }

    /**
     * Sends a GET for the post page through the app-wide Volley queue under a fixed tag. The
     * response is handled in a set order: source link, then description, then title, then the
     * download.
     */
    void requestUrl(String videoUniqeCode) {
        String tag_string_req = "requestTheVideoLink";
        String url = "https://instagram.com/p/" + videoUniqeCode;

        MyStringRequest strReq = new MyStringRequest(Request.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The response can arrive after the fragment has been removed; returning early
                // keeps getString, getActivity and the views from being used without a host.
                if (!isAdded())
                    return;

                videoSourceLink = findVideoSourceLink(response);

                Log.d("videoSourceLink", "videoSourceLink > " + videoSourceLink);
                // "-1" means findVideoSourceLink has already handled a photo page or a failed
                // page, so nothing else runs.
                if (!videoSourceLink.equals("-1")) {

                    // Parsed only after a video link exists, so the file name and title are set
                    // before downloadVideoFile reads them.
                    findVideoDescription(response);

                    videoTitle.setText(videoDescrptionWithoutEmoji);


                    //check if has connection start to download
                    if (detector.isConnectingToInternet()) {

                        // The download starts only while the dialog is visible; otherwise the
                        // title is set but nothing is fetched.
                        if (isVisible())
                            downloadVideoFile();
                    } else {
                        myToast(getString(R.string.please_check_internet));
                    }

                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                tempResponse = "-1";

                Log.d("TAG", "Error: " + error.getMessage());
                Log.d("TAG", "Error: " + error.getCause());

                // Any Volley error, including a non-2xx status, switches to the failure header
                // where retry is offered.
                downloaderHeader.setVisibility(View.GONE);
                failHeader.setVisibility(View.VISIBLE);
                errorMessage = "(Volley) " + error.getMessage();
                sendTrackEventForDownloadSuccess(false, errorMessage);


                try {
                    // A server reply replaces the message with its HTTP status code; timeouts and
                    // lost connections have no networkResponse and keep the Volley message.
                    if (error.networkResponse != null) {
                        Log.d("TAG", "Error: " + error.networkResponse.statusCode);
                        errorMessage = "(Volley) : statusCode = " + error.networkResponse.statusCode;
                    }

                    // Timeouts and no-connection errors get the connection toast; every other
                    // error, such as a 404 for a wrong code, gets the not-found toast.
                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                        Toast.makeText(getActivity(), getString(R.string.volley_connetion_error), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.not_found_url), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {

                }

            }
        });

// Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }


    /**
     * Works as a toggle on the downloading future: while a download is pending, a call cancels it
     * through resetDownload and starts nothing. Otherwise it creates the target file and starts an
     * Ion download that writes to it and reports progress to both the progress bar and the size
     * text.
     */
    private void downloadVideoFile() {

        Log.d("downloadVideoFile", "downloadVideoFile 01");

        // onCompleted sets downloading back to null, so after any finished attempt the next call
        // takes the start branch.
        if (downloading != null && !downloading.isCancelled()) {
            resetDownload();
        } else {
            Log.d("downloadVideoFile", "downloadVideoFile 02");
            // The file goes into DownloadFragment.appVideoDir under the caption-based name, with
            // no extension added.
            videoFile = new File(DownloadFragment.appVideoDir, videoDescrptionWithoutEmoji + "");
            videoFile.setReadable(true);
            Log.d("downloadVideoFile", "downloadVideoFile 03");
            Log.d("downloadVideoFile", "videoSourceLink > " + videoSourceLink);
            downloading = Ion.with(getActivity())
                    .load(videoSourceLink)
                    .progressBar(progressBar)
                    .progressHandler(new ProgressCallback() {
                        @Override
                        public void onProgress(long downloaded, long total) {
                            // The percent is downloaded divided by total times 100; 524288 of
                            // 2097152 bytes gives 25.0.
                            String percint = String.format("", ((double) downloaded / total) * 100);
                            // Sizes are shown as the bare rounded numbers from getDataSize,
                            // followed by the percent.
                            downloadCount.setText(getDataSize(downloaded) + " / " + getDataSize(total) + " (" + percint + " %) ");
                        }
                    })
                    .write(videoFile)
                    .setCallback(new FutureCallback<File>() {
                        @Override
                        public void onCompleted(Exception e, File file) {

                            // Resetting first clears the future, text and bar whatever the
                            // outcome, so retry or another call starts cleanly.
                            resetDownload();
                            // Results are only shown and recorded while the dialog is visible; a
                            // download that ends after dismissal changes nothing here.
                            if (isVisible()) {
                                if (e != null) {
                                    Log.d("Exception", "" + e.getMessage());

                                    downloaderHeader.setVisibility(View.GONE);
                                    failHeader.setVisibility(View.VISIBLE);
                                    errorMessage = "" + e.getMessage();
                                    sendTrackEventForDownloadSuccess(false, errorMessage);
                                    // ItemState false records the failed video download for this
                                    // code.
                                    ContentValues values = new ContentValues();
                                    values.put("ItemId", uniqUrlString);
                                    values.put("ItemName", videoNameClearOutput);
                                    values.put("ItemType", true);
                                    values.put("ItemState", false);
                                    getActivity().getContentResolver().insert(dbItemNames.URI_DB_PROVIDER, values);
                                    errorMessage = e.getMessage();
                                } else {
                                    sendTrackEventForDownloadSuccess(true, null);

                                    // ItemState true records a finished video download for this
                                    // code.
                                    ContentValues values = new ContentValues();
                                    values.put("ItemId", uniqUrlString);
                                    values.put("ItemName", videoNameClearOutput);
                                    values.put("ItemType", true);
                                    values.put("ItemState", true);
                                    getActivity().getContentResolver().insert(dbItemNames.URI_DB_PROVIDER, values);

                                    // The media scanner broadcast makes the new file appear in
                                    // media apps.
                                    getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(videoFile)));

                                    downloaderHeader.setVisibility(View.GONE);
                                    sucessHeader.setVisibility(View.VISIBLE);


                                    editor = preferences.edit();
                                    // The success counter is compared after adding one, so with
                                    // the default limit of 3 and stored counts 0, 1 and 2, the
                                    // third success shows the dialog while the first two only
                                    // store 1 and 2.
                                    if ((numOfsuccessDownload + 1) >= numberDownloadToAsk && askUserTorateApp) {
                                        // showing a DialogFragment commits a transaction, which is
                                        // not allowed after onSaveInstanceState; isSaveState and
                                        // the catch together keep that from ending the callback.
                                        if (isVisible() && !isSaveState) {
                                            try {
                                                AskUserRateApp rateApp = new AskUserRateApp();
                                                rateApp.show(getFragmentManager(), "AskUserRateApp");
                                            } catch (Exception excption) {
                                                Log.d(TAG, "Rate error : " + excption.getMessage());
                                            }
                                        }

                                    } else {
                                        editor.putInt("numberOfSuccessDownload", numOfsuccessDownload + 1);
                                        editor.apply();
                                    }


                                    if (!DownloadFragment.isFirstTime && !isSaveState) {

                                    }
                                }
                            }
                        }


                    });
        }

    }


    /**
     * Cancels the Ion future with interruption, clears the field and resets the progress text and
     * bar; exceptions are swallowed.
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
     * Returns only a rounded number with no unit, dividing by 1024 once or more. 5242880 gives
     * 5120 after one division, which is over 1024, so a second division gives 5 and the result is
     * "5". 800 gives 0.78, which rounds to "1". Values of 8 or less are rounded unchanged. Above
     * 1024 after two divisions there is a third division.
     */
    public String getDataSize(double file_size) {
        double size = file_size;

        String tempFormat = "";

        if (file_size > 8) {
            size /= 1024;
            if (size > 1024) {
                size /= 1024;
                if (size > 1024)
                    tempFormat = Math.round(size / 1024) + "";
                else
                    tempFormat = Math.round(size) + "";
            } else
                tempFormat = Math.round(size) + "";
        } else {
            tempFormat = Math.round(size) + "";
        }
        return tempFormat;
    }


    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Cleared on resume so rating dialogs are allowed again once the fragment is back in the
        // foreground.
        isSaveState = false;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Set before the superclass saves state, so a download finishing from now on skips the
        // rate dialog.
        isSaveState = true;
        super.onSaveInstanceState(outState);
    }


    void sendTrackEventForDownloadSuccess(boolean sucess, String errorMessage) {

    }

    /**
     * Uses LENGTH_LONG and the host activity as the context.
     */
    void myToast(String txt) {
        Toast.makeText(getActivity(), txt, Toast.LENGTH_LONG).show();
    }

    /**
     * nextInt(900000) gives 0 to 899999, and adding 100000 gives a six-digit number from 100000 to
     * 999999 inclusive, used as a file-name suffix.
     */
    public static int randInt() {
        Random rand = new Random();
        int randomNum = rand.nextInt((999999 - 100000) + 1) + 100000;
        return randomNum;
    }
}
