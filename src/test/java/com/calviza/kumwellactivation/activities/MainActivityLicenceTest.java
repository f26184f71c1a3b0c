/*
 * Checks where MainActivity goes after its licence check and what it stores under enable_usage.
 * With the stub server's own answer it must open BackCheckoutActivity and store 3. With the served
 * text 2 it must open CheckEnableActivity, store 2 and show a toast.
 */
package com.calviza.kumwellactivation.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.calviza.kumwellactivation.Servers;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityLicenceTest {
    @Rule
    public Servers servers = new Servers();

    /** Starts MainActivity and returns the screen it hands over to after the licence check. */
    private String launch(final MainActivity[] activity) throws Exception {
        // The activity goes out through a one-element array so that the anonymous Callable can
        // reach it through a final reference and the caller can still use it after launch returns.
        activity[0] = Robolectric.buildActivity(MainActivity.class).setup().get();
        Servers.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity[0].isFinishing();
            }
        });
        // Only the first queued start is read, so the result names the first screen the activity
        // opened.
        return shadowOf(activity[0]).getNextStartedActivity().getComponent().getClassName();
    }

    private int enableUsage(MainActivity activity) {
        return activity.getSharedPreferences("kumwellactivation", Context.MODE_PRIVATE).getInt("enable_usage", 0);
    }

    @Test
    public void refusedDeviceGoesToActivation() throws Exception {
        MainActivity[] activity = new MainActivity[1];
        assertEquals(BackCheckoutActivity.class.getName(), launch(activity));
        assertEquals(3, enableUsage(activity[0]));
    }

    @Test
    public void disabledDeviceToastsAndGoesToStatus() throws Exception {
        servers.serve("2");
        MainActivity[] activity = new MainActivity[1];
        assertEquals(CheckEnableActivity.class.getName(), launch(activity));
        assertEquals(2, enableUsage(activity[0]));
        assertEquals("ไม่สามารถใช้งานได้ รบกวนติดต่เจ้าหน้าที่บริษัท", ShadowToast.getTextOfLatestToast());
    }
}
