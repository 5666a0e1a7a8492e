/*
 * Shows a dialog that fetches a photo post page by its code, pulls the image link and caption out
 * of the HTML with regular expressions, and downloads the image into DownloadFragment.appVideoDir
 * under a name built from the caption. Control runs from the argument stored by newInstance to
 * onViewCreated, which loads a thumbnail and calls requestUrl. The Volley response fills
 * videoSourceLink and videoDescrptionWithoutEmoji, and then downloadVideoFile streams the image
 * with Ion while updating the progress views. When the transfer completes and the dialog is
 * visible, the success or fail header replaces the progress header and a row is inserted through
 * the content provider. On success a rate prompt may appear, based on counters kept in shared
 * preferences, and the header buttons dismiss the dialog, open the saved image or repeat the
 * request.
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

public class PhotoDownloaderDialogFragment extends DialogFragment {

    /**
     * Used only for the rate-prompt error log; the other log calls use fixed tags.
     */
    final String TAG = PhotoDownloaderDialogFragment.class.getSimpleName();

    LinearLayout reportButton, retryButton, playButton, skipSuccessButton, skipFailButton;
    NetworkImageView itemThumb;
    /**
     * Argument key under which newInstance stores the post code and onViewCreated reads it back.
     */
    static final String UNIQ_URL = "uniqeVideoUrl";

    /**
     * Post code from the arguments; the retry button reuses it, and it is stored as ItemId in each
     * inserted row.
     */
    String uniqUrlString;
    ProgressBar progressBar;
    TextView videoTitle;
    /**
     * Handle of the running Ion transfer, set in downloadVideoFile and cleared by resetDownload;
     * whether it is set decides if downloadVideoFile cancels a transfer or starts one.
     */
    Future<File> downloading;
    ImageLoader loader;
    TextView downloadCount;

    /**
     * Target file chosen in downloadVideoFile; the play button and the media scan broadcast both
     * read it after the transfer finishes.
     */
    File videoFile;
    RelativeLayout sucessHeader, failHeader, downloaderHeader;

    String tempResponse;
    String videoDescrption; // Video Description write by user
    /**
     * Caption after decoding and separator replacement, cut to 119 characters and with spaces
     * turned into underscores; it is used both as the dialog title and as the image file name.
     */
    String videoDescrptionWithoutEmoji;
    /**
     * Decoded caption before any file-name cleanup, written as ItemName to the content provider;
     * only the caption branch of findVideoDescription sets it.
     */
    String videoNameClearOutput;
    /**
     * Image link parsed from the page, or "-1" when no og:image tag is found.
     */
    String videoSourceLink;

    /**
     * True between onSaveInstanceState and the next onResume; while it is set the rate dialog is
     * not shown, because committing a fragment after the state is saved throws.
     */
    boolean isSaveState = false;

    /**
     * Rate-prompt values loaded by prepaerRateDialog from shared preferences, with defaults of 3,
     * 0 and true.
     */
    int numberDownloadToAsk;
    int numOfsuccessDownload;
    boolean askUserTorateApp;

    /**
     * Preferences are opened in prepaerRateDialog; editor is created only in the successful
     * download callback.
     */
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    /**
     * Created in onCreateDialog; onResponse uses it to decide whether to start the file transfer.
     */
    ConnectionDetector detector;
    /**
     * Last failure text: a "(Volley)" message or status code for page errors, or the exception
     * message for transfer errors.
     */
    String errorMessage = "";

    /**
     * Stores the post code in the fragment arguments, which the framework keeps across recreation,
     * so onViewCreated reads it instead of a constructor parameter.
     */
    public static PhotoDownloaderDialogFragment newInstance(String uniqeVideoUrl) {
        Log.d("LifeCycle", "DownloaderDialogFragment  newInstance");
        Bundle args = new Bundle();
        args.putCharSequence(UNIQ_URL, uniqeVideoUrl);
        PhotoDownloaderDialogFragment fragment = new PhotoDownloaderDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The connection detector is built here because the dialog is created before the view, so
        // the detector exists before any response reaches onResponse.
        Log.d("LifeCycle", "DownloaderDialogFragment  onCreateDialog");


        detector = new ConnectionDetector(getActivity());
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Log.d("LifeCycle", "DownloaderDialogFragment  onCreateView");

        // Every view that the listeners and network callbacks touch later is looked up from this
        // root and kept in fields, since those callbacks run after this method returns.
        final View rootView = inflater.inflate(R.layout.downloader_photo_fragment_dialog, container);

        // Item Thump
        itemThumb = (NetworkImageView) rootView.findViewById(R.id.downloader_itemThumb);

        // Headers
        sucessHeader = (RelativeLayout) rootView.findViewById(R.id.sucess_header);
        failHeader = (RelativeLayout) rootView.findViewById(R.id.fail_header);
        downloaderHeader = (RelativeLayout) rootView.findViewById(R.id.downloader_header);
        // Only the progress header starts visible; the callbacks later swap it for the success or
        // fail header.
        sucessHeader.setVisibility(View.GONE);
        failHeader.setVisibility(View.GONE);
        downloaderHeader.setVisibility(View.VISIBLE);

        // Video Title
        videoTitle = (TextView) rootView.findViewById(R.id.downloader_header_video_title);
        //Download Progress in Text
        downloadCount = ((TextView) rootView.findViewById(R.id.downloader_header_progress));
        // ProgressBar
        progressBar = ((ProgressBar) rootView.findViewById(R.id.downloader_header_progressBar1));

        // Skip or Play
        playButton = (LinearLayout) rootView.findViewById(R.id.sucess_header_play_btn);
        skipSuccessButton = (LinearLayout) rootView.findViewById(R.id.sucess_header_skip_btn);
        skipFailButton = (LinearLayout) rootView.findViewById(R.id.fail_header_skip_btn);

        // Retry OR Report
        retryButton = (LinearLayout) rootView.findViewById(R.id.fail_header_retry_btn);
        reportButton = (LinearLayout) rootView.findViewById(R.id.fail_header_report_btn);

        // Counters are loaded here, before any request starts, so that the completion callback can
        // compare them.
        prepaerRateDialog();

        // Shows the ad frame in the grandparent fragment's view and closes the dialog, then asks
        // another app to display videoFile as a JPEG; resolveActivity is checked first because
        // startActivity throws when no app can handle the intent.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Show Ad View after all
                Fragment parentFragment = getParentFragment();
                // Each level may be absent, so the ad frame is shown only when both ancestors and
                // the root view exist.
                if (parentFragment != null) {
                    Fragment grandParentFragment = parentFragment.getParentFragment();
                    if (grandParentFragment != null) {
                        View root = grandParentFragment.getView();
                        if (root != null) {
                            View adFrame = root.findViewById(R.id.adFragmentFrameLayout);
                            adFrame.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // User Choice : Open the photo
                // Close the dialog
                dismiss();
                // Open the image intent
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(videoFile));
                // setDataAndType replaces the data set by the constructor and adds the MIME type,
                // so that image viewers match the intent.
                intent.setDataAndType(Uri.fromFile(videoFile), "image/jpeg");
                PackageManager packageManager = getActivity().getPackageManager();
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent);
                } else {
                    Toast.makeText(
                            getActivity(),
                            getString(R.string.need_image_app),
                            Toast.LENGTH_SHORT).show();
                }

            }
        });
        // Performs the same ad-frame step as the play button, then just closes the dialog.
        skipSuccessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Show Ad View after all
                Fragment parentFragment = getParentFragment();
                if (parentFragment != null) {
                    Fragment grandParentFragment = parentFragment.getParentFragment();
                    if (grandParentFragment != null) {
                        View root = grandParentFragment.getView();
                        if (root != null) {
                            View adFrame = root.findViewById(R.id.adFragmentFrameLayout);
                            adFrame.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // user Choice : Skip
                // Close the dialog
                dismiss();

            }
        });
        // The fail header's skip behaves exactly like the success header's skip.
        skipFailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Show Ad View after all
                Fragment parentFragment = getParentFragment();
                if (parentFragment != null) {
                    Fragment grandParentFragment = parentFragment.getParentFragment();
                    if (grandParentFragment != null) {
                        View root = grandParentFragment.getView();
                        if (root != null) {
                            View adFrame = root.findViewById(R.id.adFragmentFrameLayout);
                            adFrame.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // user Choice : Skip
                // Close the dialog
                dismiss();

            }
        });
        // Retry shows no ad and keeps the dialog open: it swaps the fail header back to the
        // progress header and repeats the page request with the same code, which runs the parse
        // and download steps again.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                failHeader.setVisibility(View.GONE);
                downloaderHeader.setVisibility(View.VISIBLE);
                // Retry to get the photo.
                getVideoData(uniqUrlString);
            }
        });
        // Report shows the ad frame and closes the dialog; it sends nothing itself.
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Show Ad View after all
                Fragment parentFragment = getParentFragment();
                if (parentFragment != null) {
                    Fragment grandParentFragment = parentFragment.getParentFragment();
                    if (grandParentFragment != null) {
                        View root = grandParentFragment.getView();
                        if (root != null) {
                            View adFrame = root.findViewById(R.id.adFragmentFrameLayout);
                            adFrame.setVisibility(View.VISIBLE);
                        }
                    }
                }
                dismiss();

            }
        });

        return rootView;
    }

    /**
     * Reads the three rate-prompt values from the private preferences file; with the defaults, the
     * first prompt comes on the third successful download.
     */
    private void prepaerRateDialog() {
        // Prepare the rate -SharedPref
        preferences = getActivity().getSharedPreferences("AppSharedPrefences",
                Context.MODE_PRIVATE);
        numOfsuccessDownload = preferences.getInt("numberOfSuccessDownload", 0);
        numberDownloadToAsk = preferences.getInt("numberDownloadToAsk", 3);
        askUserTorateApp = preferences.getBoolean("askUserToRateApp", true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments nothing is loaded or requested, and the dialog stays on the empty
        // progress header.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // Get the item ID
            uniqUrlString = bundle.getString(UNIQ_URL);
            Log.d("UNIQ_URL", uniqUrlString);
            // Start Working
            String state = Environment.getExternalStorageState();
            // We can read and write the media
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                // Uses the shared Volley image loader; the thumbnail URL is the post code placed
                // between two string resources.
                loader = AppController.getInstance().getImageLoader();

                String thump = getActivity().getString(R.string.thump_start) +
                        uniqUrlString
                        + getActivity().getString(R.string.thump_end);
                // Start Loading Thump Image
                itemThumb.setImageUrl(thump, loader);
                // Request URL
                getVideoData(uniqUrlString);

            } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                // We can only read the media
                myToast(getString(R.string.no_external_storage_available));
                // Read-only or unavailable storage only produces a toast; no page request is made,
                // so the progress header stays as it is.
                return;
            } else {
                // Something else is wrong. It may be one of many other states, but
                // all we need to know is we can neither read nor write
                myToast(getString(R.string.no_external_storage_available_for_moment));
                return;
            }

        }
    }

    /**
     * Starts the asynchronous page request and returns at once; the returned false carries no
     * result, and the callers ignore it.
     */
    private boolean getVideoData(String videoUniqeCode) {
        requestUrl(videoUniqeCode);
        return false;
    }

    /**
     * Extracts the caption from the description meta tag and, as a side effect, sets
     * videoDescrptionWithoutEmoji to a file-name form of it; it returns the decoded caption, or
     * "-1" when there is none. When the tag is missing or empty, the name becomes the
     * no_photo_description string plus an underscore and a random six-digit number.
     */
    private String findVideoDescription(String mResponse) {

        String clearStringFromRN = mResponse.replaceAll("", "");

        String temp = "-1";

        // The pattern needs a space right before <meta, and the lazy group 2 takes everything
        // after content=" up to the first name="description", so it also holds the closing quote
        // and the space before name.
        String patCaption = " (<meta content=\")(.*?)(name=\"description\" />)";
        Pattern patternCaption = Pattern.compile(patCaption);
        Matcher matchertCaption = patternCaption.matcher(clearStringFromRN);

        Log.d("Regex  matchertCaption", "Caption > " + temp);
        if (matchertCaption.find()) {
            Log.d("Regex  matchertCaption", "Caption  matchertCaption.find() > " + matchertCaption.group(1));
            Log.d("Regex  matchertCaption", "Caption  matchertCaption.find() > " + matchertCaption.group(2));
            Log.d("Regex  matchertCaption", "Caption  matchertCaption.find() > " + matchertCaption.group(2).length());
            Log.d("Regex  matchertCaption", "Caption  matchertCaption.find() > " + matchertCaption.group(3));

            // if Exisit
            if (matchertCaption.group(2).length() > 0) {
                try {
                    // Parse Caption if Exisit
                    temp = URLDecoder.decode(matchertCaption.group(2).replace("%", ""), "UTF-8");

                    Log.d("Regex  matchertCaption", matchertCaption.group(2));

                    String removeCharacter = "";
                    videoNameClearOutput = removeCharacter.isEmpty() ? temp : temp.replaceAll(removeCharacter, "_");

                    String checkText = removeEmojiChar(videoNameClearOutput);
                    if (checkText != null) {
                        videoDescrptionWithoutEmoji = checkText;
                    } else {
                        videoDescrptionWithoutEmoji = videoNameClearOutput;
                    }
                    // The description is used as a file name inside the download folder
                    videoDescrptionWithoutEmoji = videoDescrptionWithoutEmoji
                            .replace('/', '_')
                            .replace('\\', '_')
                            .replace(File.separatorChar, '_');
                    Log.d("Regex  matchertCaption", "videoDescrptionWithoutEmoji Length = " + videoDescrptionWithoutEmoji.length());
                    // First Lets Try to limit
                    if (videoDescrptionWithoutEmoji.length() > 120) {
                        // A caption longer than 120 characters is cut to its first 119; for
                        // example 150 characters become 119, while exactly 120 is kept.
                        videoDescrptionWithoutEmoji = videoDescrptionWithoutEmoji.substring(0, 119);
                    }

                    // now lets check for file exisit.
                    Log.d("Regex  matchertCaption", videoDescrptionWithoutEmoji);
                    // Existence is checked under the underscore form of the name, the same form
                    // downloadVideoFile uses. On a clash an underscore and a random number are
                    // appended, so "a b" with a_b.jpg present becomes "a b_482913" and then
                    // a_b_482913.
                    File fName = new File(DownloadFragment.appVideoDir, videoDescrptionWithoutEmoji.replace(" ", "_") + ".jpg");
                    if (fName.exists()) {
                        videoDescrptionWithoutEmoji = videoDescrptionWithoutEmoji + "_" + randInt();
                    }
                    videoDescrptionWithoutEmoji = videoDescrptionWithoutEmoji.replace(" ","_");


                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    Log.d("Regex  matchertCaption", "error > " + e.getMessage());
                }
            } else {
                // Add description with Unique code
                String uniqueID = randInt() + "";
                videoDescrptionWithoutEmoji = getString(R.string.no_photo_description) + "_" + uniqueID;
            }

        } else {
            videoDescrptionWithoutEmoji = getString(R.string.no_photo_description) + "_" + randInt();
        }

        return temp;
    }

    /**
     * Round-trips the text through UTF-8 bytes and replaces matches of regexPattern with
     * underscores unless that pattern is empty. It returns null only when UTF-8 is reported
     * unsupported, and the caller then falls back to the uncleaned name.
     */
    private String removeEmojiChar(String temp) {
        String output = null;
        try {
            String regexPattern = "";
            // UTF-8 byte string
            byte[] utf8 = temp.getBytes("UTF-8");
            // convert the UTF-8 bytes back to a String object
            String data = new String(utf8, "UTF-8");
            Pattern pattern = Pattern.compile(regexPattern);
            Matcher matcher = pattern.matcher(data);
            output = regexPattern.isEmpty() ? data : matcher.replaceAll("_");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Returns the content value of the og:image meta tag, or "-1" when the tag is absent. Group 2
     * is greedy and the dot stops at line ends, so on a line with several quoted "/> endings the
     * match runs to the last one.
     */
    private String findPhotoSourceLink(String mResponse) {
        String temp = "-1";

        String patVidoe =
                "(<meta\\s*property\\s*=\\s*\"og:image\"\\s*content\\s*=\\s*\"\\s*)(.*)(\"\\s*/\\s*>)";
        Pattern patternVide = Pattern.compile(patVidoe);
        Matcher matcherVideo = patternVide.matcher(mResponse);
        if (matcherVideo.find()) {
            Log.d("Regex", matcherVideo.group(2));
            temp = matcherVideo.group(2);
        }

        return temp;
    }

    /**
     * Queues a GET for the post page under a fixed tag in the shared Volley queue; the success
     * listener parses and then downloads, and the error listener shows the fail header.
     */
    void requestUrl(String videoUniqeCode) {


        // Tag used to cancel the request
        String tag_string_req = "requestTheVideoLink";
        String url = "https://instagram.com/p/" + videoUniqeCode;

        MyStringRequest strReq = new MyStringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Responses that arrive after the fragment is detached are dropped, since
                // getString and the views below need an attached fragment.
                if (!isAdded())
                    return;
                // Order matters: findVideoDescription sets videoDescrptionWithoutEmoji, which the
                // title and downloadVideoFile's file name both read right after.
                videoSourceLink = findPhotoSourceLink(response);
                videoDescrption = findVideoDescription(response);
                videoTitle.setText(videoDescrptionWithoutEmoji);

                // Without a connection only a toast appears, and the progress header stays visible
                // with no transfer running.
                if (detector.isConnectingToInternet())
                    downloadVideoFile();
                else
                    myToast(getString(R.string.please_check_internet));

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                tempResponse = "-1";

                Log.d("TAG", "Error: " + error.getMessage());
                Log.d("TAG", "Error: " + error.getCause());

                // Swaps the progress header for the fail header so that the retry and report
                // buttons become reachable.
                downloaderHeader.setVisibility(View.GONE);
                failHeader.setVisibility(View.VISIBLE);
                errorMessage = "(Volley) " + error.getMessage();
                // The tracking call receives the generic message; errorMessage is replaced by the
                // status code text only afterwards.
                sendTrackEventForDownloadSuccess(false, errorMessage);


                try {
                    if (error.networkResponse != null) {
                        Log.d("TAG", "Error: " + error.networkResponse.statusCode);
                        errorMessage = "(Volley) : statusCode = " + error.networkResponse.statusCode;
                    }

                    // Timeouts and missing connections get a connection message, and any other
                    // error gets the not-found message; the empty catch absorbs failures such as
                    // getString throwing once the fragment is detached.
                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                        Toast.makeText(getActivity(), getString(R.string.volley_connetion_error),
                                Toast.LENGTH_LONG).show();


                    } else {
                        Toast.makeText(getActivity(), getString(R.string.not_found_url),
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
     * Works as a toggle: while a transfer handle exists and is not cancelled, a call cancels it
     * through resetDownload and starts nothing. Otherwise it writes videoSourceLink into a .jpg
     * named after videoDescrptionWithoutEmoji inside DownloadFragment.appVideoDir.
     */
    private void downloadVideoFile() {

        Log.d("downloadVideoFile", "downloadVideoFile 01");
        if (downloading != null && !downloading.isCancelled()) {
            resetDownload();
        } else {
            Log.d("downloadVideoFile", "downloadVideoFile 02");
            videoFile = new File(DownloadFragment.appVideoDir, videoDescrptionWithoutEmoji + ".jpg");
            videoFile.setReadable(true);

            Log.d("downloadVideoFile", "downloadVideoFile 03");
            Log.d("downloadVideoFile", "videoSourceLink > " + videoSourceLink);

            // Ion drives progressBar itself and calls the handler with byte counts; the Future is
            // kept so that resetDownload can cancel it.
            downloading = Ion.with(getActivity())
                    .load(videoSourceLink)
                    .progressBar(progressBar)
                    .progressHandler(new ProgressCallback() {

                        @Override
                        public void onProgress(long downloaded, long total) {

                            // Computes the percentage as a double; for example, 512000 of 2048000
                            // bytes gives 25.0.
                            double percent = (downloaded / (double) total) * 100;
                            final String percint = String.format("", percent);

                            // Sizes go through getDataSize, which returns a bare rounded number.
                            downloadCount.setText(getDataSize(downloaded) + " / " +
                                    getDataSize(total) + " (" + percint + " %) ");
                        }

                    })
                    .write(videoFile)
                    .setCallback(new FutureCallback<File>() {
                        @Override
                        public void onCompleted(Exception e, File file) {
                            // Clearing the handle first lets a later call to downloadVideoFile
                            // start a new transfer instead of cancelling.
                            resetDownload();
                            // When the dialog is no longer visible, nothing is recorded or shown
                            // for this transfer.
                            if (isVisible()) {
                                // Failure path: shows the fail header, then inserts a row with
                                // ItemState false; ItemType is false in both paths.
                                if (e != null) {
                                    downloaderHeader.setVisibility(View.GONE);
                                    failHeader.setVisibility(View.VISIBLE);
                                    errorMessage = "" + e.getMessage();
                                    sendTrackEventForDownloadSuccess(false, errorMessage);
                                    ContentValues values = new ContentValues();
                                    values.put("ItemId", uniqUrlString);
                                    values.put("ItemName", videoNameClearOutput);
                                    values.put("ItemType", false);
                                    values.put("ItemState", false);
                                    getActivity().getContentResolver().insert(
                                            dbItemNames.URI_DB_PROVIDER, values);

                                    errorMessage = "" + e.getMessage();
                                    Log.d("downloadVideoFile", "ERROR > " + e);
                                    Log.d("downloadVideoFile", "ERROR > " + e.toString());
                                    Log.d("downloadVideoFile", "ERROR > " + e.getLocalizedMessage());

                                } else {
                                    // Had No Error
                                    Log.d("downloadVideoFile", "NO ERROR > ");
                                    // Success path: records the item with ItemState true and
                                    // broadcasts a media scan of videoFile so that gallery apps
                                    // list the new image.
                                    sendTrackEventForDownloadSuccess(true, null);
                                    ContentValues values = new ContentValues();
                                    values.put("ItemId", uniqUrlString);
                                    values.put("ItemName", videoNameClearOutput);
                                    values.put("ItemType", false);
                                    values.put("ItemState", true);
                                    getActivity().getContentResolver().insert(
                                            dbItemNames.URI_DB_PROVIDER, values);

                                    // Broadcast Now
                                    getActivity().sendBroadcast(new Intent(
                                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                            Uri.fromFile(videoFile)));

                                    downloaderHeader.setVisibility(View.GONE);
                                    sucessHeader.setVisibility(View.VISIBLE);
                                    editor = preferences.edit();
                                    // Ask user to rate once enough downloads succeeded, otherwise count this one
                                    if (numOfsuccessDownload + 1 >= numberDownloadToAsk && askUserTorateApp) {
                                        // The counter is not written in this branch. With the
                                        // defaults 0 and 3, the first two successes store 1 and 2,
                                        // and the third (2 + 1 >= 3) shows the prompt while the
                                        // stored count stays at 2. The prompt is skipped after
                                        // onSaveInstanceState, and any exception from show is only
                                        // logged.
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
     * Cancels the transfer and clears the handle, the text and the bar. If downloading is already
     * null, the first call throws, the catch swallows it, and the views are left untouched.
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
     * Divides by 1024 up to three times and returns only the rounded number, without a unit.
     * Values of 8 or less are rounded as they are; 5000000 gives k of about 4882.8, above 1024, so
     * m of about 4.77 rounds to 5; 500 gives k of about 0.49, which rounds to 0.
     */
    public String getDataSize(double bytes) {
        String unitSize;

        if (bytes > 8) {
            double k = bytes / 1024;
            if (k > 1024) {
                double m = k / 1024;
                if (m > 1024) {
                    double g = m / 1024;
                    unitSize = Math.round(g) + "";
                } else {
                    unitSize = Math.round(m) + "";
                }
            } else {
                unitSize = Math.round(k) + "";
            }
        } else {
            unitSize = Math.round(bytes) + "";
        }

        return unitSize;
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
        // Clears the saved-state flag so that the rate prompt may show again once the fragment is
        // resumed.
        isSaveState = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Show a Toast.
     *
     * @param txt the text to show in the Toast.
     */
    void myToast(String txt) {
        Toast.makeText(getActivity(), txt, Toast.LENGTH_LONG).show();
    }

    public static int randInt() {
        // This will generate a random 6-digit number.
        Random rand = new Random();

        // nextInt(900000) yields 0 to 899999, so adding 100000 gives 100000 to 999999; a new
        // Random is created on each call, and values may repeat between calls.
        int randomNum = rand.nextInt((999999 - 100000) + 1) + 100000;

        return randomNum;
    }

    void sendTrackEventForDownloadSuccess(boolean asSuccess, String reason) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Set before the state is saved so that the completion callback will not show the rate
        // dialog once fragment transactions are no longer allowed.
        isSaveState = true;
        super.onSaveInstanceState(outState);
    }

}
