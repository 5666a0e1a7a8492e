/*
 * Binds rows of a download-history cursor to list views that show a thumbnail, a success or error
 * icon and the item name, plus delete and retry buttons. newView inflates the row once and caches
 * its child views in a ViewHolader tag, and bindView reads the cursor's current row into them and
 * wires the buttons. Delete goes through the content provider. Retry picks downloadVideo or
 * downloadPhoto from ItemType. Each download path hides a frame in the parent fragment's view,
 * then either reuses a dialog already registered under the shared tag or creates one when online;
 * otherwise it inserts a failed row into the history instead.
 */
package com.velmeria.instagramdownloader.histroy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.velmeria.instagramdownloader.R;
import com.velmeria.instagramdownloader.db.dbItemNames;
import com.velmeria.instagramdownloader.down.PhotoDownloaderDialogFragment;
import com.velmeria.instagramdownloader.down.VideoDownloaderDialogFragment;
import com.velmeria.instagramdownloader.util.AppController;
import com.velmeria.instagramdownloader.util.ConnectionDetector;

public class HistoryAdapter extends SimpleCursorAdapter {

	private int mLayout;
	ImageLoader loader;
	FragmentManager mFragmentManager;
	VideoDownloaderDialogFragment dialogVideoFragment = null;
	PhotoDownloaderDialogFragment dialogPhotoFragment = null;
	HistoryFragment mFragment;
	ViewGroup mParent;
	ConnectionDetector detector;

	private View.OnClickListener deleteBtnListener;

	public HistoryAdapter(Context context, int layout, Cursor c, String[] from,
			int[] to, FragmentManager fragmentManager, HistoryFragment fragment) {
		super(context, layout, c, from, to);
		mLayout = layout;
		mFragmentManager = fragmentManager;
		mFragment = fragment;
		// The loader is fetched from the application singleton once, here, and reused for every
		// row bound in bindView.
		loader = AppController.getInstance().getImageLoader();
		detector = new ConnectionDetector(context);
	}

	@Override
	public View newView(final Context context, final Cursor cursor,
			ViewGroup parent) {
		View view = LayoutInflater.from(parent.getContext()).inflate(mLayout,
				parent, false);

		// Holds the parent of the most recently created row view.
		mParent = parent;

		final ViewHolader holder = new ViewHolader();
		holder.networkImageView = (NetworkImageView) view
				.findViewById(R.id.videoThumb);
		holder.stateImageView = (ImageView) view
				.findViewById(R.id.state_imageView1);
		holder.deleteView = (ImageView) view.findViewById(R.id.delete_btn);
		holder.reDownloadView = (ImageView) view.findViewById(R.id.reload_btn);
		holder.descTextView = (TextView) view.findViewById(R.id.descr_txt);

		// The holder rides on the view's tag, so bindView reaches the child views of a recycled
		// row without repeating the findViewById lookups.
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view, final Context context, final Cursor c) {

		int position = c.getPosition();

		final ViewHolader holder = (ViewHolader) view.getTag();

		// getColumnIndexOrThrow throws IllegalArgumentException when a column is absent, so the
		// cursor must carry _id, ItemId, ItemName, ItemType and ItemState.
		final String id = c.getString(c.getColumnIndexOrThrow("_id"));
		final String itemId = c.getString(c
				.getColumnIndexOrThrow("ItemId"));
		final String itemName = c.getString(c
				.getColumnIndexOrThrow("ItemName"));
		// Both flags are stored as integers and any nonzero value counts as true; for example,
		// ItemType 0 makes the retry button call downloadPhoto.
		final boolean isVideo = (c.getInt(c
				.getColumnIndexOrThrow("ItemType")) != 0);
		final boolean itemState = (c.getInt(c
				.getColumnIndexOrThrow("ItemState")) != 0);

		// The thumbnail URL is built by placing the item id between two string resources.
		String thump = context.getString(R.string.thump_start) + itemId
				+ context.getString(R.string.thump_end);
		if (itemState)
			holder.stateImageView.setImageResource(R.drawable.sucess);
		else
			holder.stateImageView.setImageResource(R.drawable.error);

		this.getItemId(position);

		holder.descTextView.setText(itemName);

		// Setting the URL on a recycled NetworkImageView replaces the image the view held for its
		// previous row.
		holder.networkImageView.setImageUrl(thump, loader);

		// Listeners are reassigned on every bind because rows are recycled, and each closure
		// captures this row's id, item id, name and type.
		holder.deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The row's _id string is passed as the where argument of the provider delete.
				context.getContentResolver().delete(dbItemNames.URI_DB_PROVIDER,
						id, null);
			}
		});

		holder.reDownloadView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isVideo)
					downloadVideo(context, itemId, itemName);
				else
					downloadPhoto(context, itemId, itemName);
			}
		});
	}

	class ViewHolader {
		private NetworkImageView networkImageView;
		private ImageView stateImageView;
		private ImageView deleteView;
		private ImageView reDownloadView;
		private TextView descTextView;
	}

	void downloadVideo(final Context context, String id, String name) {
		mFragment.getParentFragment().getView()
				.findViewById(R.id.adFragmentFrameLayout)
				.setVisibility(View.INVISIBLE);
		// The lookup uses the tag shared with the photo path; if a fragment is found, it is shown
		// again rather than recreated.
		dialogVideoFragment = (VideoDownloaderDialogFragment) mFragmentManager
				.findFragmentByTag("DownloaderDialogFragment");

		if (dialogVideoFragment == null) {
			// Offline, the method records a failure and returns before show(), because
			// dialogVideoFragment is still null on that branch.
			if (detector.isConnectingToInternet()) {
				dialogVideoFragment = VideoDownloaderDialogFragment.newInstance(
						id);
				// No title bar, and the dialog can't be cancelled, so back or an outside touch
				// won't dismiss it.
				dialogVideoFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
				dialogVideoFragment.setCancelable(false);
			} else {
				Toast.makeText(context,
						context.getString(R.string.please_check_internet),
						Toast.LENGTH_LONG).show();
				// Record the failed attempt in the history
				ContentValues values = new ContentValues();
				values.put("ItemId", id);
				values.put("ItemName", name);
				// ItemType true marks a video and ItemState false marks a failure, matching
				// bindView's rule that nonzero means true.
				values.put("ItemType", true);
				values.put("ItemState", false);
				context.getContentResolver().insert(dbItemNames.URI_DB_PROVIDER,
						values);
				return;
			}
		}
		dialogVideoFragment.show(mFragmentManager, "DownloaderDialogFragment");
	}

	/**
	 * Same flow as downloadVideo, except it uses the photo dialog and records failures with
	 * ItemType false.
	 */
	void downloadPhoto(final Context context, String id, String name) {
		mFragment.getParentFragment().getView()
				.findViewById(R.id.adFragmentFrameLayout)
				.setVisibility(View.INVISIBLE);
		dialogPhotoFragment = (PhotoDownloaderDialogFragment) mFragmentManager
				.findFragmentByTag("DownloaderDialogFragment");

		if (dialogPhotoFragment == null) {
			if (detector.isConnectingToInternet()) {
				dialogPhotoFragment = PhotoDownloaderDialogFragment
						.newInstance(id);
				dialogPhotoFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
				dialogPhotoFragment.setCancelable(false);
			} else {
				Toast.makeText(context,
						context.getString(R.string.please_check_internet),
						Toast.LENGTH_LONG).show();
				// Record the failed attempt in the history
				ContentValues values = new ContentValues();
				values.put("ItemId", id);
				values.put("ItemName", name);
				// Recording the type as false means a later retry on this row calls downloadPhoto.
				values.put("ItemType", false);
				values.put("ItemState", false);
				context.getContentResolver().insert(dbItemNames.URI_DB_PROVIDER,
						values);
				return;
			}
		}
		dialogPhotoFragment.show(mFragmentManager, "DownloaderDialogFragment");
	}
}
