/*
 * Checks that the about screen shows the app name from resources and the fixed text Version 1.0,
 * and that the toolbar's home item closes it.
 */
package com.calviza.kumwellactivation.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.calviza.kumwellactivation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsNameAndVersionAndUpCloses() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(activity.getString(R.string.app_name),
                ((TextView) activity.findViewById(R.id.txt_about_name)).getText().toString());
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.txt_about_version)).getText().toString());
        // The shadow delivers a menu click with the platform home id, as the up arrow would, and
        // the screen must be finishing right after it.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
