package com.velmeria.instagramdownloader.video;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.velmeria.instagramdownloader.R;
import com.velmeria.instagramdownloader.photo.PhotoFragment;

import java.io.File;
import java.util.ArrayList;

/**
 * Videos tab: the saved files of the download folder that are not .jpg, newest first, by name. A
 * tap plays the file in a video app. The list is read again each time the tab is shown.
 */
public class VideoFragment extends Fragment {

    ListView videoListView;
    ArrayAdapter<String> videoAdapter;
    /**
     * The listed files, in the order of the adapter's names.
     */
    ArrayList<File> mVideoFiles = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.video_tab_fragment, container, false);
        videoListView = (ListView) rootView.findViewById(R.id.video_tab_listView);
        videoAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        videoListView.setAdapter(videoAdapter);
        videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                playVideo(mVideoFiles.get(position));
            }
        });
        refreshVideos();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshVideos();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager calls this before the view exists too, so only a made list is refreshed.
        if (isVisibleToUser && videoAdapter != null && isAdded()) {
            refreshVideos();
        }
    }

    void refreshVideos() {
        mVideoFiles = PhotoFragment.getSavedFiles(getActivity(), false);
        videoAdapter.setNotifyOnChange(false);
        videoAdapter.clear();
        for (File file : mVideoFiles) {
            videoAdapter.add(file.getName());
        }
        videoAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the file in an app that plays video/mp4, or shows need_video_app when there is none.
     */
    void playVideo(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "video/mp4");
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(), getString(R.string.need_video_app), Toast.LENGTH_SHORT).show();
        }
    }
}
