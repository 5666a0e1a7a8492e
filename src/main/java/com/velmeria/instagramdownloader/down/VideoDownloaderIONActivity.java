/*
 * Downloads the video of a post whose short code arrives as an intent extra. It fetches the post
 * page with Ion, pulls a caption and a video link out of the HTML with regular expressions that
 * shared preferences can override, and streams the video into a file in
 * DownloadFragment.appVideoDir while showing progress. Three header layouts (downloading, success,
 * fail) are switched as the flow moves on. Each outcome inserts a row into the dbItemNames
 * provider, keyed by the code, with ItemState recording success. Successful downloads raise a
 * stored counter that decides when a rating dialog appears.
 */
package com.velmeria.instagramdownloader.down;

import android.content.ContentValues;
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
import com.koushikdutta.async.util.Charsets;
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

public class VideoDownloaderIONActivity extends AppCompatActivity {

	final String TAG = VideoDownloaderIONActivity.class.getSimpleName();
	private PublisherAdView mAdView;

	/**
	 * Intent extra key under which the caller passes the post code that every URL in this class is
	 * built around.
	 */
	public final static String UNIQUE_VIDEO_URL = "uniqueVideoUrl";




	/**
	 * Opened in prepaerRateDialog; besides the rating counters it holds the optional overrides for
	 * URLs, thumbnail parts and every regex used here.
	 */
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	/**
	 * numberDownloadToAsk defaults to 3 and numOfsuccessDownload to 0 when nothing is stored yet.
	 */
	int numOfsuccessDownload, numberDownloadToAsk;
	boolean askUserTorateApp;

	boolean isSaveState = false;


	RelativeLayout downloaderHeader, sucessHeader, failHeader;
	TextView  downloadCount, videoTitle;
	LinearLayout playButton, skipSuccessButton, skipFailButton, retryButton, reportButton;

	ImageLoader loader;
	NetworkImageView itemThumb, itemThumbSuccess;
	FrameLayout mAdFragment;

	ProgressBar progressBar;
	/**
	 * Handle of the running file download; non-null means a download is in progress, and
	 * resetDownload cancels it and sets it back to null.
	 */
	Future<File> downloading;
	/**
	 * Destination of the download, also opened by the play button, so it is only meaningful after
	 * downloadVideoFile has run.
	 */
	File videoFile;

	/**
	 * Holds the matched video URL, or "-1" when findVideoSourceLink found no video tag.
	 */
	String videoSourceLink ; // for downloading

	String tempResponse;
	String uniqUrlString;

	/**
	 * Text shown by the report dialog; it is overwritten by whichever failure happened last.
	 */
	String errorMessage = "";
	/**
	 * Sanitised caption used both as the file name and as ItemName in provider rows, filled by
	 * findVideoDescription.
	 */
	String videoDescrptionWithoutEmoji;
	String videoNameClearOutput;
	String videoDescrption;

	ConnectionDetector detector ;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_downloader);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(
				R.drawable.actionbackground));

		detector = new ConnectionDetector(getApplicationContext());
		mAdView = (PublisherAdView) findViewById(R.id.rectangleAd);

		PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
				.build();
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

		// success and fail layout buttons
		playButton = (LinearLayout) findViewById(R.id.sucess_header_play_btn);
		skipSuccessButton = (LinearLayout) findViewById(R.id.sucess_header_skip_btn);
		skipFailButton = (LinearLayout) findViewById(R.id.fail_header_skip_btn);
		retryButton = (LinearLayout) findViewById(R.id.fail_header_retry_btn);
		reportButton = (LinearLayout) findViewById(R.id.fail_header_report_btn);

		// Must run before the storage check below, because that branch reads preferences to build
		// the thumbnail URL.
		prepaerRateDialog();

		playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// setDataAndType below replaces the data given here and adds the MIME type, so
				// players register as handlers for the file.
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
						Uri.fromFile(videoFile));
				intent.setDataAndType(Uri.fromFile(videoFile),
						"video/mp4");

				PackageManager manager = getPackageManager();
				// Checking for a handler first avoids the ActivityNotFoundException that
				// startActivity throws when no app can play the video.
				if (intent.resolveActivity(manager) != null) {
					startActivity(intent);
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.need_video_app),
							Toast.LENGTH_SHORT).show();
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

		retryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry starts again from the page fetch, not just the file download, so the
				// caption and link are parsed afresh.
				failHeader.setVisibility(View.GONE);
				downloaderHeader.setVisibility(View.VISIBLE);

				getVideoData(uniqUrlString);
			}
		});

		reportButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				ReportDialog.showReportDialog(VideoDownloaderIONActivity.this,
						errorMessage);
			}
		});

		Bundle bundle = getIntent().getExtras();

		uniqUrlString = bundle.getString(UNIQUE_VIDEO_URL);

		Log.d("UNIQ_URL", uniqUrlString);

		// Only a writable, mounted external storage starts the fetch; a read-only or absent medium
		// just shows a toast and leaves the downloading header on screen.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			loader = AppController.getInstance().getImageLoader();

			// Thumbnail URL is prefix + code + suffix, each part taken from preferences with the
			// string resources as fallback.
			String thump = preferences
					.getString("ThumpStart",
							getString(R.string.thump_start))
					+ uniqUrlString
					+ preferences.getString("ThumpEnd",
							getString(R.string.thump_end));
			itemThumb.setImageUrl(thump, loader);
			getVideoData(uniqUrlString);

		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			myToast(getString(R.string.no_external_storage_available));

		} else {
			myToast(getString(R.string.no_external_storage_available_for_moment));
		}

	}

	private void prepaerRateDialog() {
		preferences = this.getSharedPreferences(
				getString(R.string.sharedPreference), MODE_PRIVATE);
		numOfsuccessDownload = preferences.getInt(
				"numberOfSuccessDownload", 0);
		numberDownloadToAsk = preferences.getInt(
				"numberDownloadToAsk", 3);
		askUserTorateApp = preferences.getBoolean(
				"askUserToRateApp", true);

	}

	/**
	 * Always returns false; callers use it only to start requestUrl.
	 */
	private boolean getVideoData(String videoUniqeCode) {
		Log.d("requestUrl", "Dwonload Method (ION)");
		requestUrl(videoUniqeCode);
		return false;
	}

	/**
	 * Its return value is the decoded caption, or "-1" when none was matched, but the field
	 * videoDescrptionWithoutEmoji is what callers use. Every path through the method sets it. When
	 * the caption is missing or cannot be decoded, it becomes the no-description text plus "_" and
	 * a six-digit random number.
	 */
	private String findVideoDescription(String mResponse) {
		String clearStringFromRN = mResponse.replaceAll("", "");
		String temp = "-1";
		String uniqueID = "";
		Matcher matchertCaption;

		Pattern patternCaption;

		// Group 2 of this pattern must capture the caption; groups 1 and 3 only anchor it in the
		// meta description tag.
		String patCaption = preferences.getString(
				"PattrenCaption",
				" (<meta content=\")(.*?)(name=\"description\" />)");
		patternCaption = Pattern.compile(patCaption);

		matchertCaption = patternCaption.matcher(clearStringFromRN);

		if (matchertCaption.find()) {
			Log.d("Regex  matchertCaption",
					"Caption  matchertCaption.find() > "
							+ matchertCaption.group(1));
			Log.d("Regex  matchertCaption",
					"Caption  matchertCaption.find() > "
							+ matchertCaption.group(2));
			Log.d("Regex  matchertCaption",
					"Caption  matchertCaption.find() > "
							+ matchertCaption.group(2).length());
			Log.d("Regex  matchertCaption",
					"Caption  matchertCaption.find() > "
							+ matchertCaption.group(3));

			// check if group2 is not empty
			if (matchertCaption.group(2).length() > 0) {

				// getting video description from the source page
				try {

					// With every '%' removed first, decode sees no escape sequences and only turns
					// '+' into spaces; for example "a+b%20c" becomes "a b20c".
					temp = URLDecoder.decode(
							matchertCaption.group(2).replace("%", ""), "UTF-8");
					// An empty stored pattern leaves the caption unchanged; otherwise each regex
					// match is replaced by an underscore.
					String removeCharacter = preferences.getString(
							"PattrenDescriptionRemoveCharacter",
							"");
					videoNameClearOutput = removeCharacter.isEmpty() ? temp
							: temp.replaceAll(removeCharacter, "_");

					String checkText = removeEmojiChar(videoNameClearOutput);

					// removeEmojiChar returns null only when UTF-8 is reported unsupported, in
					// which case the unfiltered caption is kept.
					if (checkText != null) {
						videoDescrptionWithoutEmoji = checkText;
						Log.d("Regex  matchertCaption",
								"checkText != null > "
										+ videoDescrptionWithoutEmoji);
					} else {
						videoDescrptionWithoutEmoji = videoNameClearOutput;
						Log.d("Regex  matchertCaption",
								"checkText == null > "
										+ videoDescrptionWithoutEmoji);
					}

					// A file name must not contain path separators
					videoDescrptionWithoutEmoji = videoDescrptionWithoutEmoji
							.replace("/", "_").replace("\\", "_")
							.replace(File.separator, "_");

					// Limit the file name length
					if (videoDescrptionWithoutEmoji.length() > 60) {
						// A caption longer than 60 characters is cut to its first 59; one of 75
						// characters ends up with 59.
						videoDescrptionWithoutEmoji = videoDescrptionWithoutEmoji
								.substring(0, 59);
					}

					String char60 = videoDescrptionWithoutEmoji;
					Log.d("Regex  matchertCaption", "char60 > " + char60);

					// Check if the file is exist or not

					File fName = new File(DownloadFragment.appVideoDir,
							char60.replace(" ", "_"));
					// The existence check uses the name with spaces already turned into
					// underscores, matching the name written later. On a clash a six-digit suffix
					// is added, so "my_clip" becomes something like "my_clip_482913".
					if (fName.exists()) {
						videoDescrptionWithoutEmoji = char60 + "_" + randInt(); // make
																// it
																// unique
						Log.d("Regex  matchertCaption", "char60 + randInt > "
								+ char60);
					}

					// Replace the white spaces to be under scores

					videoDescrptionWithoutEmoji = videoDescrptionWithoutEmoji
							.replace(" ", "_");

					if (videoDescrptionWithoutEmoji == null) {
						uniqueID = randInt() + "";
						videoDescrptionWithoutEmoji = getString(R.string.no_photo_description)
								+ "_" + uniqueID;

					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					Log.d("Regex  matchertCaption", "error > " + e.getMessage());
					uniqueID = randInt() + "";
					videoDescrptionWithoutEmoji = getString(R.string.no_photo_description)
							+ "_" + uniqueID;

				}

			} else {
				// category 1 no description were found
				uniqueID = randInt() + "";
				videoDescrptionWithoutEmoji = getString(R.string.no_photo_description)
						+ "_" + uniqueID;
			}

		} else {
			// category 2 failed to get post from the source page
			uniqueID = randInt() + "";
			videoDescrptionWithoutEmoji = getString(R.string.no_photo_description)
					+ "_" + uniqueID;
		}

		return temp;
	}

	/**
	 * Round-trips the text through UTF-8 bytes and replaces each match of the stored pattern with
	 * an underscore. An empty stored pattern returns the text unchanged, and the result is null
	 * only if the UTF-8 charset is rejected.
	 */
	private String removeEmojiChar(String temp) {
		String finalOutput = null;
		try {

			String removeChar = preferences.getString(
					"PattrenDescriptionRemoveEmoji",
					"");

			byte[] utf8 = temp.getBytes("UTF-8");
			String utf8String = new String(utf8, "UTF-8");
			Pattern correctEmoji = Pattern.compile(removeChar);
			Matcher matchEmoji = correctEmoji.matcher(utf8String);

			finalOutput = removeChar.isEmpty() ? utf8String : matchEmoji.replaceAll("_");

		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}

		return finalOutput;

	}

	/**
	 * Returns group 2 of the first og:video meta tag, or "-1" when none is found. Without a video
	 * tag, an og:image tag means the post is a photo and only a toast is shown. With neither tag,
	 * the fail header appears and a failed row is stored.
	 */
	private String findVideoSourceLink(String mResponse) {

		Matcher matcherVideo;
		Pattern patternVide;
		String temp = "-1";

		String patVidoe = preferences.getString("PattrenVideo",
				"(<meta\\s*property\\s*=\\s*\"og:video\"\\s*content\\s*=\\s*\"\\s*)(.*)(\"\\s*/\\s*>)");
		patternVide = Pattern.compile(patVidoe);

		matcherVideo = patternVide.matcher(mResponse);

		if (matcherVideo.find()) {
			Log.d("Regex", "sourceLink > " + matcherVideo.group(2));
			temp = matcherVideo.group(2);

		}  else {
			// To pop up a toast of it's a photo
			Pattern patternVidoeToFindPhoto = Pattern
					.compile(preferences
							.getString(
									"PattrenVideoToFindPhoto",
									"(<meta\\s*property\\s*=\\s*\"og:image\"\\s*content\\s*=\\s*\"\\s*)(.*)(\"\\s*/\\s*>)"));
			Matcher matchertVideoTofindPhoto = patternVidoeToFindPhoto
					.matcher(mResponse);

			if (matchertVideoTofindPhoto.find()) {// photo type
				Log.d("Regex-photo", matchertVideoTofindPhoto.group(2));
				myToast(getResources().getString(R.string.cant_download_photo_asvideo));
				Log.d("Regex-photo", "out");

			} else {// other type
				// videoDescrptionWithoutEmoji is already set here because requestUrl calls
				// findVideoDescription before this method.
				downloaderHeader.setVisibility(View.GONE);
				failHeader.setVisibility(View.VISIBLE);

				ContentValues newTaskValue = new ContentValues();
				newTaskValue.put("ItemId", uniqUrlString);
				newTaskValue.put("ItemName",
						videoDescrptionWithoutEmoji);
				newTaskValue.put("ItemType", true);
				newTaskValue.put("ItemState", false);
				Log.d("insert", "findVideoSourceLink");
				getContentResolver().insert(dbItemNames.URI_DB_PROVIDER,
						newTaskValue);

			}
		}

		return temp;
	}

	/**
	 * Builds the page URL from a stored start and end around the code, with a built-in post URL
	 * and an empty end as defaults, and fetches it as a UTF-8 string. The callback either records
	 * a failure or parses the page and starts downloadVideoFile.
	 */
	void requestUrl(String videoUniqeCode) {

		String urlStart = preferences.getString("UrlStringStart", "https://instagram.com/p/");
		String urlEnd = preferences.getString("UrlStringEnd", "");

		String url = urlStart
				+ videoUniqeCode
				+ urlEnd;

		Ion
				.with(getApplicationContext()).load(url)
				.asString(Charsets.UTF_8).setCallback(
						new FutureCallback<String>() {

							@Override
							public void onCompleted(Exception error,
													String response) {
								// A network or HTTP error hides the thumbnail and the progress
								// header, shows the fail header and stores a row with ItemState
								// false.
								if (error != null) {
									error.printStackTrace();

									downloaderHeader.setVisibility(View.GONE);
									itemThumb.setVisibility(View.GONE);
									failHeader.setVisibility(View.VISIBLE);

									errorMessage = "" + error.getMessage();

									sendTrackEventForDownloadSuccess(false,
											errorMessage);

									ContentValues newTaskValue = new ContentValues();
									newTaskValue.put("ItemId",
											uniqUrlString);
									newTaskValue
											.put("ItemName",
													videoDescrptionWithoutEmoji);
									newTaskValue.put("ItemType",
											true);
									newTaskValue.put("ItemState",
											false);
									Log.d("insert", "requestUrl > error");
									getContentResolver().insert(
											dbItemNames.URI_DB_PROVIDER,
											newTaskValue);

									Log.d("downloadPhotoFile", "ERROR > "
											+ error);
									Log.d("downloadPhotoFile", "ERROR > "
											+ error.toString());
									Log.d("downloadPhotoFile", "ERROR > "
											+ error.getLocalizedMessage());
									Log.d("downloadPhotoFile", "ERROR > "
											+ error.getCause());

								} else {

									// Order matters: the description pass sets the file name that
									// findVideoSourceLink and downloadVideoFile both rely on.
									videoDescrption = findVideoDescription(response);
									videoSourceLink = findVideoSourceLink(response);

									videoTitle
											.setText(videoDescrptionWithoutEmoji);

									Log.d("downloadVideoFile",
											"downloadVideoFile 00 videoSourceLink > "
													+ videoSourceLink);

									// Connectivity is checked after the page has arrived; when
									// offline only a toast is shown and the headers stay as they
									// are.
									if (detector.isConnectingToInternet()) {

										// The "-1" sentinel covers both the photo case and pages
										// with no media tag, so both end on the fail view.
										if (videoSourceLink.equals("-1")) {
											downloaderHeader
													.setVisibility(View.GONE);
											itemThumb
													.setVisibility(View.GONE);
											failHeader
													.setVisibility(View.VISIBLE);

											errorMessage = "(ION) catch error out from downloadPhotoFile";

											sendTrackEventForDownloadSuccess(
													false, errorMessage);

											ContentValues newTaskValue = new ContentValues();
											newTaskValue.put(
													"ItemId",
													uniqUrlString);
											newTaskValue
													.put("ItemName",
															videoDescrptionWithoutEmoji);
											newTaskValue.put(
													"ItemType",
													true);
											newTaskValue.put(
													"ItemState",
													false);

											getContentResolver().insert(
													dbItemNames.URI_DB_PROVIDER,
													newTaskValue);
										} else {
											// Any exception thrown while setting up the download
											// is turned into the same fail view and failed row as
											// a missing link.
											try {

												downloadVideoFile();
											} catch (Exception e) {

												e.printStackTrace();
												downloaderHeader
														.setVisibility(View.GONE);
												itemThumb
														.setVisibility(View.GONE);
												failHeader
														.setVisibility(View.VISIBLE);

												errorMessage = "(ION) catch error out from downloadPhotoFile";

												sendTrackEventForDownloadSuccess(
														false, errorMessage);

												ContentValues newTaskValue = new ContentValues();
												newTaskValue
														.put("ItemId",
																uniqUrlString);
												newTaskValue
														.put("ItemName",
																videoDescrptionWithoutEmoji);
												newTaskValue
														.put("ItemType",
																true);
												newTaskValue
														.put("ItemState",
																false);

												getContentResolver()
														.insert(dbItemNames.URI_DB_PROVIDER,
																newTaskValue);
											}

										}

									} else {

										myToast(getString(R.string.please_check_internet));

									}
								} // else ends
							}

						});

	}

	/**
	 * Acts as a toggle: if a download is in progress it is only cancelled through resetDownload
	 * and nothing new starts. Otherwise it writes videoSourceLink into a file named after
	 * videoDescrptionWithoutEmoji, binds the progress bar and text, and handles the result in the
	 * callback.
	 */
	private void downloadVideoFile() {
		Log.d("downloadVideoFile", "downloadVideoFile 01");

		if (downloading != null && !downloading.isCancelled()) {

			resetDownload();
		} else {

			Log.d("downloadVideoFile", "downloadVideoFile 02");

			Log.d("downloadVideoFile",
					"downloadVideoFile 02, videoDescrptionWithoutEmoji > "
							+ videoDescrptionWithoutEmoji);
			// Define File destination and assign to video file

			videoFile = new File(DownloadFragment.appVideoDir,
					videoDescrptionWithoutEmoji + "");
			videoFile.setReadable(true);
			Log.d("downloadVideoFile", "downloadVideoFile 03");

			Log.d("downloadVideoFile", "videoSourceLink > " + videoSourceLink);

			// If link is not found
			if (videoSourceLink == null) {
				Log.d("downloadVideoFile", "downloadVideoFile 04_Null");
				// Post Failed View
				downloaderHeader.setVisibility(View.GONE);
				failHeader.setVisibility(View.VISIBLE);

				sendTrackEventForDownloadSuccess(false, "videoSourceLink = null");

				ContentValues newTaskValue = new ContentValues();
				newTaskValue.put("ItemId", uniqUrlString);
				newTaskValue.put("ItemName",
						videoDescrptionWithoutEmoji);
				newTaskValue.put("ItemType", true);
				newTaskValue.put("ItemState", false);
				Log.d("insert", "downloadVideoFile, videoSourceLink == null ");
				getContentResolver().insert(dbItemNames.URI_DB_PROVIDER,
						newTaskValue);
			} else {
				Log.d("downloadVideoFile", "downloadVideoFile 04_NotNull");

				// Ion drives the progress bar directly; the handler below fills in the size text,
				// for example "1 / 3" for about 1.4 MB of a 3 MB file.
				downloading = Ion
						.with(getApplicationContext()).load(videoSourceLink)
						.progressBar(progressBar)
						.progressHandler(new ProgressCallback() {

							@Override
							public void onProgress(long downloaded, long total) {

								String percint = String.format("",
										((double) downloaded / total) * 100);

								downloadCount.setText(getDataSize(downloaded)
										+ " / " + getDataSize(total) + " ("
										+ percint + " %) ");

							}
						}).write(videoFile)
						.setCallback(new FutureCallback<File>() {
							@Override
							public void onCompleted(Exception e, File file) {
								// Clearing the handle first makes the next call to
								// downloadVideoFile start a new download instead of cancelling.
								resetDownload();
								Log.d("downloadVideoFile",
										"downloadVideoFile 05 _ Enter");
								if (e != null) {
									Log.d("downloadVideoFile",
											"downloadVideoFile 05 _ Error");
									// Post Failed View
									downloaderHeader
											.setVisibility(View.GONE);
									failHeader.setVisibility(View.VISIBLE);

									errorMessage = "" + e.getMessage();

									sendTrackEventForDownloadSuccess(false,
											errorMessage);

									ContentValues newTaskValue = new ContentValues();
									newTaskValue
											.put("ItemId",
													uniqUrlString);
									newTaskValue
											.put("ItemName",
													videoDescrptionWithoutEmoji);
									newTaskValue.put("ItemType",
											true);
									newTaskValue.put("ItemState",
											false);
									Log.d("insert",
											"downloadVideoFile , Erroe");
									getContentResolver().insert(
											dbItemNames.URI_DB_PROVIDER,
											newTaskValue);

									errorMessage = "" + e.getMessage();
									Log.d("downloadPhotoFile", "ERROR > " + e);
									Log.d("downloadPhotoFile", "ERROR > "
											+ errorMessage);
									Log.d("downloadPhotoFile", "ERROR > "
											+ e.toString());
									Log.d("downloadPhotoFile", "ERROR > "
											+ e.getLocalizedMessage());

								} else { // if there is no error
									Log.d("downloadVideoFile",
											"downloadVideoFile 05 _ No Error");
									// Post Sucessfull View

									sendTrackEventForDownloadSuccess(true, null);

									ContentValues newTaskValue = new ContentValues();
									newTaskValue
											.put("ItemId",
													uniqUrlString);
									newTaskValue
											.put("ItemName",
													videoDescrptionWithoutEmoji);
									newTaskValue.put("ItemType",
											true);
									newTaskValue.put("ItemState",
											true);
									Log.d("insert",
											"downloadVideoFile , Completed");
									getContentResolver().insert(
											dbItemNames.URI_DB_PROVIDER,
											newTaskValue);

									// Let android scann the file
									Intent mediaScannIntent = new Intent(
											Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
											Uri.fromFile(videoFile));
									sendBroadcast(mediaScannIntent);

									downloaderHeader
											.setVisibility(View.GONE);
									sucessHeader
											.setVisibility(View.VISIBLE);

									// Built from the string resources alone, not from the
									// preference overrides used for the first thumbnail in
									// onCreate.
									String thump = getString(R.string.thump_start)
											+ uniqUrlString
											+ getString(R.string.thump_end);

									itemThumbSuccess.setImageUrl(thump, loader);

									editor = preferences.edit();

									// The dialog shows once the next success reaches the threshold
									// and asking is still enabled, and in that case the counter is
									// not saved. With the default threshold 3 and a stored count
									// of 2, 2 + 1 >= 3 brings up the dialog; with a stored count
									// of 0, 1 is saved instead.
									if (numOfsuccessDownload + 1 >= numberDownloadToAsk
											&& askUserTorateApp) {

										try {

											AskUserRateApp rateApp = new AskUserRateApp();
											rateApp.show(
													getSupportFragmentManager(),
													"AskUserRateApp");

										} catch (Exception excption) {
											Log.d(TAG, "Rate error : "
													+ excption.getMessage());
										}

									} else {
										editor.putInt(
												"numberOfSuccessDownload",
												numOfsuccessDownload + 1);
										editor.apply();
									}
									if (!DownloadFragment.isFirstTime && !isSaveState) {
									}

								} // else ends
							} // onComplete ends
						});

			}// if else ends

		}

	}

	/**
	 * Cancels the running download and clears its handle, the size text and the progress bar. If
	 * downloading is null, cancel throws, the remaining resets are skipped and the exception is
	 * swallowed.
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
	 * nextInt(900000) yields 0 to 899999, so adding 100000 gives a six-digit number from 100000 to
	 * 999999 inclusive.
	 */
	public static int randInt() {

		Random rand = new Random();
		// nextInt is normally exclusive of the top value,
		// so add 1 to make it inclusive.
		int randomNum = rand.nextInt((999999 - 100000) + 1) + 100000;

		return randomNum;
	}

	/**
	 * Returns the size as a rounded number without a unit label. Values up to 8 are returned as
	 * they are. Larger values are divided by 1024 once per step while the result still exceeds
	 * 1024, up to gigabytes. For example 1,500,000 gives 1464.8, then 1.43, so "1"; 500 gives
	 * 0.49, so "0".
	 */
	public String getDataSize(double data) {
		double KB = 1024;
		String finalDataSize = "";
		if (data > 8) {

			double toKb = data / KB;
			if (toKb > 1024) {
				double toMb = toKb / 1024;

				if (toMb > 1024) {
					double toGb = toMb / 1024;
					long numberWholeGb = Math.round(toGb);

					finalDataSize = numberWholeGb + "";
				} else {

					long numberWholeMb = Math.round(toMb);
					finalDataSize = numberWholeMb + "";

				}

			} else {

				long numberWholdKb = Math.round(toKb);

				finalDataSize = numberWholdKb + "";
			}

		} else {

			long numberWholeb = Math.round(data);
			finalDataSize = numberWholeb + "";

		}

		return finalDataSize;

	}

	/**
	 * Long-duration toast on the application context, used for storage, connection and photo
	 * messages.
	 */
	void myToast(String txt) {
		Toast.makeText(getApplicationContext(), txt, Toast.LENGTH_LONG).show();
	}

	/**
	 * Called on every success and failure path with the outcome and error text; its body is empty,
	 * so the calls have no effect.
	 */
	void sendTrackEventForDownloadSuccess(boolean isSuccess,
			String errorMessage) {

	}

}
