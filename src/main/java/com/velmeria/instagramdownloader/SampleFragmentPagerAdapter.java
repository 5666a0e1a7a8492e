/*
 * Builds a fresh fragment for each pager position and takes the page count and titles from the tab
 * list. Positions in getItem and indexes in mTabs must therefore stay in the same order.
 */
package com.velmeria.instagramdownloader;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.velmeria.instagramdownloader.down.DownloadFragment;
import com.velmeria.instagramdownloader.histroy.HistoryFragment;
import com.velmeria.instagramdownloader.photo.PhotoFragment;
import com.velmeria.instagramdownloader.video.VideoFragment;

import java.util.List;

/**
 * The pages of {@link SlidingTabsColorsFragment}: History, Download, Videos and Photos, titled by
 * the matching {@link SamplePagerItem}.
 */
public class SampleFragmentPagerAdapter extends FragmentPagerAdapter {

    private final List<SamplePagerItem> mTabs;
    private final SlidingTabsColorsFragment mFragment;

    public SampleFragmentPagerAdapter(FragmentManager fm, List<SamplePagerItem> tabs,
                                      SlidingTabsColorsFragment fragment) {
        super(fm);
        mTabs = tabs;
        mFragment = fragment;
    }

    @Override
    public Fragment getItem(int position) {
        // Only positions 0 to 2 are named, and every other position gets a PhotoFragment. getCount
        // follows mTabs, so a list of five items would show two Photos pages.
        switch (position) {
            case 0:
                return new HistoryFragment();
            case 1:
                // Only the Download page is handed the hosting fragment.
                return DownloadFragment.newInstance(mFragment);
            case 2:
                return new VideoFragment();
            default:
                return new PhotoFragment();
        }
    }

    @Override
    public int getCount() {
        return mTabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // position must be below mTabs.size(), or get throws IndexOutOfBoundsException.
        return mTabs.get(position).getTitle();
    }
}
