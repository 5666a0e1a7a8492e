/*
 * Lists image files, giving each row a thumbnail, its name, an options button and share buttons.
 * getView inflates or recycles a row, passes the file path to ImageFetcher for the thumbnail and
 * wires listeners bound to the row position. Tapping the thumbnail opens the file in an image
 * viewer. The options button opens a popup whose delete item removes the file from disk and from
 * the list, and the share buttons call shareVideoAsUrl with a numeric target. mFile carries the
 * clicked file from the options button to the popup handler, so it is set before createPopMenu
 * runs.
 */
package com.velmeria.instagramdownloader.photo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velmeria.instagramdownloader.R;
import com.velmeria.instagramdownloader.util.cache.ImageFetcher;

import java.io.File;
import java.util.ArrayList;

/**
 * Show photo files as a list with share options
 */
public class PhotoAdpterFullCache extends BaseAdapter {

	/**
	 * The list passed in backs the adapter directly: getCount reads its size and deleteFile
	 * removes entries from it.
	 */
	ArrayList<File> mVideoFile;
	ImageFetcher mImageFetcher;
	private final Context mContext;
	/**
	 * File of the most recently clicked row, written by the click handlers and read by the popup's
	 * delete item.
	 */
	private File mFile;

	public PhotoAdpterFullCache(Context context, ArrayList<File> files,
			ImageFetcher imageFetcher) {

		this.mImageFetcher = imageFetcher;
		mContext = context;
		mVideoFile = files;

	}
	/**
	 * Only swaps the backing list; the caller must call notifyDataSetChanged for the rows to
	 * refresh.
	 */
	public void setNewFiles(ArrayList<File> files) {
		mVideoFile=files;
	}
	@Override
	public int getCount() {
		return mVideoFile.size();
	}

	/**
	 * Rows are addressed only by position in mVideoFile; getItem and getItemId carry no data.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView,
                        final ViewGroup parent) {
		ViewHolder holder;

		// A null convertView means no row is available to recycle, so one is inflated and its
		// children cached in a ViewHolder tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.one_adapter_item, parent, false);
			holder.videoName = (TextView) convertView
					.findViewById(R.id.videos_item_textView1);
			holder.videoThmub = (ImageView) convertView
					.findViewById(R.id.videos_item_imageView1);
			holder.videoButton = (Button) convertView
					.findViewById(R.id.videos_item_button1);
			holder.facebookButton = (ImageView) convertView
					.findViewById(R.id.facebook_share);
			holder.twitterButton = (ImageView) convertView
					.findViewById(R.id.twitter_share);
			holder.instagramButton = (ImageView) convertView
					.findViewById(R.id.instagram_share);
			holder.whatsupButton = (ImageView) convertView
					.findViewById(R.id.whatsup_share);
			holder.otherShareButton = (ImageView) convertView
					.findViewById(R.id.other_share_setting);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final View boxView = convertView;
		holder.videoName.setText(mVideoFile.get(position).getName());

		// The file path is the key handed to ImageFetcher, which fills the thumbnail view.
		mImageFetcher.loadImage(mVideoFile.get(position).getPath(),
				holder.videoThmub);

		// Listeners are reassigned on every getView call, so each one captures the position of the
		// row it is currently showing.
		holder.videoThmub.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri
						.fromFile(mVideoFile.get(position)));
				// setDataAndType sets the file URI together with the MIME type; it is needed
				// because setType alone would clear the data set in the constructor.
				intent.setDataAndType(
						Uri.fromFile(mVideoFile.get(position)), "image/jpeg");
				PackageManager manager = mContext.getPackageManager();
				// Checking resolveActivity first shows a toast instead of throwing
				// ActivityNotFoundException when no viewer app is installed.
				if (intent.resolveActivity(manager) != null) {
					mContext.startActivity(intent);
				} else {
					Toast.makeText(mContext, mContext
							.getString(R.string.need_image_app),
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		holder.videoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// mFile must be set before the popup opens, because its delete item acts on mFile
				// rather than on this position.
				mFile = mVideoFile.get(position);
				createPopMenu(v, boxView, position);

			}
		});

		holder.facebookButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mFile = mVideoFile.get(position);
				shareVideoAsUrl(1, mFile);

			}
		});

		holder.twitterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mFile = mVideoFile.get(position);
				shareVideoAsUrl(2, mFile);

			}
		});

		holder.whatsupButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mFile = mVideoFile.get(position);
				shareVideoAsUrl(3, mFile);

			}
		});

		holder.instagramButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mFile = mVideoFile.get(position);
				shareVideoAsUrl(4, mFile);

			}
		});

		holder.otherShareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mFile = mVideoFile.get(position);
				shareVideoAsUrl(0, mFile);

			}
		});

		return convertView;
	}

	public class ViewHolder {
		public TextView videoName;
		public ImageView videoThmub;
		public Button videoButton;
		public ImageView facebookButton;
		public ImageView twitterButton;
		public ImageView instagramButton;
		public ImageView whatsupButton;
		public ImageView otherShareButton;
	}

	public void createPopMenu(View view, final View itemView,
                              final int position) {
		PopupMenu popupMenu = new PopupMenu(mContext, view);
		MenuInflater inflater = popupMenu.getMenuInflater();
		inflater.inflate(R.menu.pop_menu, popupMenu.getMenu());

		popupMenu
				.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						boolean result = false;
						// Only the delete item is handled; any other item returns false, which
						// leaves the click unconsumed.
						switch (item.getItemId()) {

						case R.id.delete:

							deleteFile(itemView, mFile, position);

							result = true;
							break;
						}
						return result;
					}
				});
		popupMenu.show();
	}

	/**
	 * After the removal, rows past this position shift down one place, and notifyDataSetChanged
	 * makes getView rebind them with their new positions.
	 */
	void deleteFile(View view, File file, int position) {
		file.delete();
		mVideoFile.remove(position);
		notifyDataSetChanged();

		new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				Log.d("+++CustomContentsAdapter+++", "+++update before +++");
				Log.d("+++CustomContentsAdapter+++", "+++update after  +++");
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		};
	}

	private void shareVideoAsUrl(int Id, File file) {

		PackageManager manager = mContext.getPackageManager();
		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		i.setType("image/*");
		Uri uri = Uri.fromFile(file);
		i.putExtra(Intent.EXTRA_STREAM, uri);

		switch (Id) {

		case 0:
			if (i.resolveActivity(manager) != null) {
				mContext.startActivity(i);
			} else {
				Toast.makeText(mContext, "", Toast.LENGTH_SHORT).show();
			}
			break;
		case 1:
			i.setPackage("com.facebook.katana");
			if (i.resolveActivity(manager) != null) {
				mContext.startActivity(i);
			} else {
				Toast.makeText(mContext,
						mContext.getString(R.string.fb_not_install),
						Toast.LENGTH_SHORT).show();
			}

			break;
		case 2:
			i.setPackage("com.twitter.android");
			if (i.resolveActivity(manager) != null) {
				mContext.startActivity(i);
			} else {
				Toast.makeText(mContext,
						mContext.getString(R.string.tw_not_install),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case 3:
			i.setPackage("com.whatsapp");
			if (i.resolveActivity(manager) != null) {
				mContext.startActivity(i);
			} else {
				Toast.makeText(mContext,
						mContext.getString(R.string.wh_not_install),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case 4:
			i.setPackage("com.instagram.android");
			if (i.resolveActivity(manager) != null) {
				mContext.startActivity(i);
			} else {
				Toast.makeText(mContext,
						mContext.getString(R.string.in_not_install),
						Toast.LENGTH_SHORT).show();
			}
			break;
		}

	}
}
