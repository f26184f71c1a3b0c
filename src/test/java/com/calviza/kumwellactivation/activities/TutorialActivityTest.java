/*
 * Opens TutorialActivity and walks its view pager through all seven pages. At each page it checks
 * that the expected tutorial fragment class is shown, resumed and marked visible. The pager sits
 * inside the NewTutorialFragment placed in R.id.frame_layout, so the pages are found in that
 * fragment's child fragment manager.
 */
package com.calviza.kumwellactivation.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.calviza.kumwellactivation.R;
import com.calviza.kumwellactivation.fragments.NewTutorialFragment;
import com.calviza.kumwellactivation.fragments.Tutorial01Fragment;
import com.calviza.kumwellactivation.fragments.Tutorial02Fragment;
import com.calviza.kumwellactivation.fragments.Tutorial03Fragment;
import com.calviza.kumwellactivation.fragments.Tutorial04Fragment;
import com.calviza.kumwellactivation.fragments.Tutorial05Fragment;
import com.calviza.kumwellactivation.fragments.Tutorial06Fragment;
import com.calviza.kumwellactivation.fragments.Tutorial07Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    @Test
    public void pagesThroughTheSevenTutorialPages() {
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        NewTutorialFragment tutorial = (NewTutorialFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.frame_layout);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        // Seven must match the length of the class array walked below.
        assertEquals(7, pager.getAdapter().getCount());
        Class<?>[] pages = {Tutorial01Fragment.class, Tutorial02Fragment.class, Tutorial03Fragment.class,
                Tutorial04Fragment.class, Tutorial05Fragment.class, Tutorial06Fragment.class, Tutorial07Fragment.class};
        for (int i = 0; i < pages.length; i++) {
            // setCurrentItem queues the change, and idling the main looper lets the adapter add
            // and resume that page before it is looked up.
            pager.setCurrentItem(i);
            shadowOf(Looper.getMainLooper()).idle();
            // This is the tag FragmentPagerAdapter gives page i, built from the pager id and
            // position.
            Fragment shown = tutorial.getChildFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + i);
            assertEquals(pages[i], shown.getClass());
            // The adapter sets the user-visible hint only on the current page, so this also proves
            // page i is the selected one.
            assertTrue(shown.isResumed() && shown.getUserVisibleHint());
        }
    }
}
