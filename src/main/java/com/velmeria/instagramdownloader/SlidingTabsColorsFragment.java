package com.velmeria.instagramdownloader;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velmeria.instagramdownloader.view.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A basic sample which shows how to use {@link SlidingTabLayout}
 * to display a custom {@link ViewPager} title strip which gives continuous feedback to the user
 * when scrolling.
 */
public class SlidingTabsColorsFragment extends Fragment {

    static final String LOG_TAG = "SlidingTabsColorsFragment";

    private ViewPager mViewPager;

    /**
     * A custom {@link ViewPager} title strip which looks much like Tabs present in Android v4.0 and
     * above, but is designed to give continuous feedback to the user when scrolling.
     */
    private SlidingTabLayout mSlidingTabLayout;

    public FrameLayout adFragment;
    private boolean adFragmentState = true;

    /**
     * True from onSaveInstanceState until the next onResume. Page selections in that window are
     * not passed to sendFragmentTracker.
     */
    boolean isStateSave = false;
    /**
     * List of {@link SamplePagerItem} instances which is backing the
     * {@link SampleFragmentPagerAdapter}.
     */
    private List<SamplePagerItem> mTabs = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("LifeCycle", "SlidingTabsColorsFragment onCreate");
        // Populate the tabs. Each tab gets a title, an indicator color and a divider color.
        mTabs.add(new SamplePagerItem(
                getString(R.string.tab_history), // Title
                getResources().getColor(R.color.inst_red), // Indicator color
                getResources().getColor(R.color.inst_yellow) // Divider color
        ));
        mTabs.add(new SamplePagerItem(
                getString(R.string.tab_download), // Title
                getResources().getColor(R.color.inst_yellow), // Indicator color
                getResources().getColor(R.color.inst_green) // Divider color
        ));
        mTabs.add(new SamplePagerItem(
                getString(R.string.tab_videos), // Title
                getResources().getColor(R.color.inst_green), // Indicator color
                getResources().getColor(R.color.inst_blue) // Divider color
        ));
        mTabs.add(new SamplePagerItem(
                getString(R.string.tab_photo), // Title
                getResources().getColor(R.color.inst_blue), // Indicator color
                getResources().getColor(R.color.inst_red) // Divider color
        ));
    }

    /**
     * Inflates the {@link View} that will be displayed when this {@link Fragment} is added.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_tab_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Get the ViewPager and set it's PagerAdapter so that it can display items
        adFragment=(FrameLayout) view.findViewById(R.id.adFragmentFrameLayout);

        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mViewPager.setAdapter(new SampleFragmentPagerAdapter(getChildFragmentManager(),
                mTabs, this));
        // Opens on position 1, the download tab. The page listener is attached later, so this
        // initial selection is reported by the explicit sendFragmentTracker(1) call below.
        mViewPager.setCurrentItem(1);

        // Give the SlidingTabLayout the ViewPager, this must be done AFTER the ViewPager has had
        // it's PagerAdapter set.
        mSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setViewPager(mViewPager);
        sendFragmentTracker(1);

        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.d("Sliding", "mSlidingTabLayout#" + position);

                if(!isStateSave)
                    sendFragmentTracker(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Set a TabColorizer to customize the indicator and divider colors. Here we just retrieve
        // the tab at the position, and return it's set color
        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                // The position must be 0 to 3. A position outside mTabs makes get throw
                // IndexOutOfBoundsException.
                return mTabs.get(position).getIndicatorColor();
            }

            @Override
            public int getDividerColor(int position) {
                return mTabs.get(position).getDividerColor();
            }

        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Set before the superclass saves state, so any page change triggered while saving is not
        // tracked.
        isStateSave = true;
        super.onSaveInstanceState(outState);
    }

    /**
     * Expects a tab position from 0 to 3. Any other value matches no case and does nothing.
     */
    void sendFragmentTracker(int position) {
        switch (position) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                break;
            case 3:
                break;
        }

    }

    @Override
    public void onResume() {
        // Cleared before resuming so that page changes made by the user are tracked again.
        isStateSave = false;
        super.onResume();

    }

}
