/*
 * Drives SettingActivity against the app's "kumwellactivation" preferences. Each test seeds or
 * leaves empty the stored ints, builds the activity and checks which boxes it shows. It then
 * clicks boxes and the save button and reads back the stored ints and the "dateFinish" timestamp.
 * The assertions show that a stored 1 reads as checked and a 2 as unchecked.
 */
package com.calviza.kumwellactivation.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.calviza.kumwellactivation.R;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * The three map-type boxes, which the test shows acting as one radio group. The order matters
     * because assertChecked pairs these ids with its booleans by index.
     */
    private static final int[] TYPES = {R.id.chb_open_cc_and_cg, R.id.chb_open_cloud_to_cloud, R.id.chb_open_cloud_to_ground};
    /**
     * The three snooze boxes, also mutually exclusive. The one left checked sets how far ahead
     * dateFinish is saved: 30 minutes for the middle box.
     */
    private static final int[] SNOOZES = {R.id.chb_disabled_on_off15, R.id.chb_disabled_on_off30, R.id.chb_disabled_on_off60};

    /**
     * The same file the activity reads and writes. The second test relies on none of these keys
     * being stored when it starts.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("kumwellactivation", Context.MODE_PRIVATE);

    @Test
    public void showsStoredSettingsSwitchesExcludeEachOtherAndSaveStoresAndReloads() throws Exception {
        // commit() writes these before the activity is built and reads them. The result is alarm
        // checked, type cc_and_cg only, sound unchecked and vibration checked.
        prefs.edit().putInt("close_alarm", 1).putInt("share_chb_cc_and_cg", 1).putInt("share_chb_cloud_to_cloud", 2)
                .putInt("share_chb_cloud_to_ground", 2).putInt("share_chb_sound_on_off", 2)
                .putInt("share_chb_vibration_on_off", 1).commit();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertChecked(activity, new int[]{R.id.chb_open_off, R.id.chb_sound_on_off, R.id.chb_vibration_on_off}, true, false, true);
        assertChecked(activity, TYPES, true, false, false);

        // Clicking a different type unchecks the previous one, and clicking cc_and_cg back
        // restores it alone.
        activity.findViewById(R.id.chb_open_cloud_to_cloud).performClick();
        assertChecked(activity, TYPES, false, true, false);
        activity.findViewById(R.id.chb_open_cc_and_cg).performClick();
        assertChecked(activity, TYPES, true, false, false);
        activity.findViewById(R.id.chb_open_cloud_to_ground).performClick();
        assertChecked(activity, TYPES, false, false, true);

        // Clicking 15 then 60 leaves only 60 checked, and 30 then replaces it, so the save uses 30
        // minutes.
        activity.findViewById(R.id.chb_disabled_on_off15).performClick();
        activity.findViewById(R.id.chb_disabled_on_off60).performClick();
        assertChecked(activity, SNOOZES, false, false, true);
        activity.findViewById(R.id.chb_disabled_on_off30).performClick();
        assertChecked(activity, SNOOZES, false, true, false);

        // Unchecking the alarm box hides the panel at once with INVISIBLE, before anything is
        // saved.
        activity.findViewById(R.id.chb_open_off).performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.linear_main_alarm_setting).getVisibility());
        // Read before the click, this is the lower bound for the saved dateFinish.
        long before = System.currentTimeMillis();
        activity.findViewById(R.id.fab).performClick();
        // Runs the main-looper work still pending after the save click, so the snackbar and reload
        // are in place before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // Alarm is now off (2), only cloud_to_ground is chosen, and sound and vibration keep their
        // seeded values.
        assertEquals(2, prefs.getInt("close_alarm", 0));
        assertEquals(2, prefs.getInt("share_chb_cc_and_cg", 0));
        assertEquals(2, prefs.getInt("share_chb_cloud_to_cloud", 0));
        assertEquals(1, prefs.getInt("share_chb_cloud_to_ground", 0));
        assertEquals(2, prefs.getInt("share_chb_sound_on_off", 0));
        assertEquals(1, prefs.getInt("share_chb_vibration_on_off", 0));
        assertDateFinish(before, 30);
        // The confirmation text the activity puts in the snackbar after saving.
        assertEquals("บันทึกเรียบร้อย",
                ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        // Reloaded from what was stored: a stored "off" hides the panel with GONE, not INVISIBLE.
        assertEquals(View.GONE, activity.findViewById(R.id.linear_main_alarm_setting).getVisibility());
    }

    @Test
    public void firstOpenShowsCloudToGroundOnlyAndSavingUnchangedKeepsTheDefaults() throws Exception {
        // With nothing stored, the activity shows cloud_to_ground only and all three toggles
        // checked.
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertChecked(activity, TYPES, false, false, true);
        assertChecked(activity, new int[]{R.id.chb_open_off, R.id.chb_sound_on_off, R.id.chb_vibration_on_off}, true, true, true);

        long before = System.currentTimeMillis();
        // No looper idle follows here, so the values must be stored by the time the click returns.
        activity.findViewById(R.id.fab).performClick();

        assertEquals(1, prefs.getInt("close_alarm", 0));
        assertEquals(2, prefs.getInt("share_chb_cc_and_cg", 0));
        assertEquals(2, prefs.getInt("share_chb_cloud_to_cloud", 0));
        assertEquals(1, prefs.getInt("share_chb_cloud_to_ground", 0));
        // With no snooze box picked, dateFinish lands one minute after the click.
        assertDateFinish(before, 1);
    }

    /**
     * On mismatch the failure names the resource entry of the first wrong box. checked needs at
     * least ids.length values.
     */
    private static void assertChecked(SettingActivity activity, int[] ids, boolean... checked) {
        for (int i = 0; i < ids.length; i++) {
            assertEquals(activity.getResources().getResourceEntryName(ids[i]), checked[i],
                    ((CompoundButton) activity.findViewById(ids[i])).isChecked());
        }
    }

    private void assertDateFinish(long before, int minutes) throws Exception {
        long finish = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(prefs.getString("dateFinish", "")).getTime();
        long shift = minutes * 60000L;
        // The stored text keeps whole seconds, so up to 999 ms is cut off, and the lower bound
        // allows 1000 ms. For example, a click at 12:00:00.700 plus 30 minutes stores 12:30:00,
        // which is still at least 12:29:59.700.
        assertTrue(finish >= before + shift - 1000 && finish <= System.currentTimeMillis() + shift);
    }
}
