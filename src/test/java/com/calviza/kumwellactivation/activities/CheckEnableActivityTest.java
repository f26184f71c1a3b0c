/*
 * Starts the screen that checks whether the device may be used and follows where the server's
 * answer sends it. With the stub server's own answer it must finish and start only
 * BackCheckoutActivity. With the served answer 2 it must stay open, show a toast and store 2 under
 * enable_usage.
 */
package com.calviza.kumwellactivation.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.calviza.kumwellactivation.Servers;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CheckEnableActivityTest {
    @Rule
    public Servers servers = new Servers();

    @Test
    public void refusedDeviceGoesToActivationScreen() throws Exception {
        final CheckEnableActivity activity = Robolectric.buildActivity(CheckEnableActivity.class).setup().get();
        Servers.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The do-while reads every queued start, so the test fails if any started screen is not
        // BackCheckoutActivity, not only the first one.
        do {
            assertEquals(BackCheckoutActivity.class.getName(), started.getComponent().getClassName());
        } while ((started = shadowOf(activity).getNextStartedActivity()) != null);
    }

    @Test
    public void disabledDeviceStaysAndToasts() throws Exception {
        servers.serve("2");
        final CheckEnableActivity activity = Robolectric.buildActivity(CheckEnableActivity.class).setup().get();
        // The wait ends on the toast text itself, because on this answer the screen neither
        // finishes nor starts anything that could be waited for.
        Servers.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "ไม่สามารถใช้งานได้ รบกวนติดต่เจ้าหน้าที่บริษัท".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(2, activity.getSharedPreferences("kumwellactivation", Context.MODE_PRIVATE)
                .getInt("enable_usage", 0));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
