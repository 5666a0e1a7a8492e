package com.velmeria.instagramdownloader.photo;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.velmeria.instagramdownloader.R;
import com.velmeria.instagramdownloader.util.cache.ImageFetcher;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Photos tab: the saved .jpg files of the download folder, newest first, listed with
 * {@link PhotoAdpterFullCache}. The list is read again each time the tab is shown.
 */
public class PhotoFragment extends Fragment {

    ListView photoListView;
    PhotoAdpterFullCache photoAdapter;
    ImageFetcher mImageFetcher;

    /**
     * The files saved in the download folder (the folder DownloadFragment creates), newest first
     * by lastModified.
     *
     * @param photos {@code true} for the .jpg files only, {@code false} for every other file
     */
    public static ArrayList<File> getSavedFiles(Context context, boolean photos) {
        File folder = new File(Environment.getExternalStorageDirectory(),
                context.getString(R.string.folder_down_name));
        ArrayList<File> files = new ArrayList<>();
        File[] all = folder.listFiles();
        if (all != null) {
            for (File file : all) {
                if (file.isFile() && file.getName().endsWith(".jpg") == photos) {
                    files.add(file);
                }
            }
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File first, File second) {
                long diff = second.lastModified() - first.lastModified();
                return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
            }
        });
        return files;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.photo_tab_fragment, container, false);
        photoListView = (ListView) rootView.findViewById(R.id.photo_tab_listView);
        mImageFetcher = new ImageFetcher(getActivity());
        photoAdapter = new PhotoAdpterFullCache(getActivity(), getSavedFiles(getActivity(), true), mImageFetcher);
        photoListView.setAdapter(photoAdapter);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshPhotos();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager calls this before the view exists too, so only a made list is refreshed.
        if (isVisibleToUser && photoAdapter != null && isAdded()) {
            refreshPhotos();
        }
    }

    void refreshPhotos() {
        photoAdapter.setNewFiles(getSavedFiles(getActivity(), true));
        photoAdapter.notifyDataSetChanged();
    }
}
