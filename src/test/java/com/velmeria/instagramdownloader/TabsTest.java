/*
 * Checks that the pager and its tab strip stay in step. Setting the page on the pager directly,
 * and clicking a title in the strip, both select the matching page.
 */
package com.velmeria.instagramdownloader;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    @Test
    public void swipeAndTitleTapSelectPages() {
        MainActivity main = AppRun.startApp();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.sliding_tabs)).getChildAt(0);

        // Page 3 is the last of the four tabs; idling lets the page change settle before it is
        // read.
        pager.setCurrentItem(3);
        AppRun.idle();
        assertEquals(3, pager.getCurrentItem());

        // Clicking title i in the strip is expected to select page i, here 0 and then 2.
        strip.getChildAt(0).performClick();
        AppRun.idle();
        assertEquals(0, pager.getCurrentItem());

        strip.getChildAt(2).performClick();
        AppRun.idle();
        assertEquals(2, pager.getCurrentItem());
    }
}
