package com.calviza.kumwellactivation.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.database.Cursor;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;

import com.calviza.kumwellactivation.R;
import com.calviza.kumwellactivation.Servers;
import com.calviza.kumwellactivation.activities.MainMapActivity;
import com.calviza.kumwellactivation.database.DatabaseHelper;
import com.suke.widget.SwitchButton;

import java.text.SimpleDateFormat;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SettingFragment as the host's bottom bar opens it. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    @Rule
    public Servers servers = new Servers();

    private MainMapActivity activity;

    @Test
    public void showsAndStoresTheRowsSettingsAndOpensTheTutorial() throws Exception {
        // In the row, column 6 holds the alarm, 7 the map type, 10 sound and 11 silent, with 1 for
        // on and 2 for off. Column 9 is the date finish.
        new DatabaseHelper(RuntimeEnvironment.getApplication()).updateSetting("1", 1, 3, 10, "2018-05-12 11:11:11", 2, 1, 10);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity = Robolectric.buildActivity(MainMapActivity.class).setup().get();
        // The user waits for the map (its rings) before going to the settings.
        Servers.waitForRings(activity);
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_setting);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof SettingFragment);
        assertEquals("on cg silent", checked()); // the row: alarm on, map type 3, sound off, silent on

        // Alarm off forces sound and silent off; alarm on forces them on and snoozes to a minute ahead.
        tap(R.id.switch_openoff);
        // Switching the alarm off keeps the map type but clears sound and silent and disables the
        // sound switch.
        assertEquals("cg", checked());
        assertFalse(view(R.id.switch_sound).isEnabled());
        assertEquals("2 3 2 2", row(6, 7, 10, 11));
        tap(R.id.switch_openoff);
        assertEquals("on cg sound silent", checked());
        // Switching it back on stores 1 for sound and silent as well.
        assertEquals("1 3 1 1", row(6, 7, 10, 11));
        long finish = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(row(9)).getTime();
        assertEquals(System.currentTimeMillis() + 60000, finish, 5000d); // a double delta: the float overload rounds to steps of 131 s

        // The map types act as radio buttons and fall back to "all" when none is on.
        tap(R.id.switch_cc);
        assertEquals("on cc sound silent", checked());
        // Map type 2 is cc. Clearing it stores 1, which is "all".
        assertEquals("2", row(7));
        tap(R.id.switch_cc);
        assertEquals("1", row(7));
        // The stored value changes at once, but the "all" switch shows as on only after this extra
        // second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("on all sound silent", checked());

        tap(R.id.switch_sound);
        tap(R.id.switch_silent);
        // Sound and silent now store 2 while the alarm and "all" stay at 1.
        assertEquals("1 1 2 2", row(6, 7, 10, 11));

        activity.findViewById(R.id.txt_to_tutorial).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof NewTutorialFragment);
        // Back returns to the settings, so opening the tutorial had kept SettingFragment to come
        // back to.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof SettingFragment);
    }

    private SwitchButton view(int id) {
        return (SwitchButton) activity.findViewById(id);
    }

    /** A tap on the switch calls its toggle(); the switch animates and then tells its listener. */
    private void tap(int id) {
        // 400 ms covers the animation. With less, the listener has not run and the row is
        // unchanged.
        view(id).toggle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /**
     * Names are appended in this fixed order, so expected strings must list the on switches in the
     * same order.
     */
    private String checked() {
        StringBuilder s = new StringBuilder();
        int[] ids = {R.id.switch_openoff, R.id.switch_all, R.id.switch_cc, R.id.switch_cg, R.id.switch_sound, R.id.switch_silent};
        String[] names = {"on", "all", "cc", "cg", "sound", "silent"};
        for (int i = 0; i < ids.length; i++) {
            if (view(ids[i]).isChecked()) {
                s.append(s.length() > 0 ? " " : "").append(names[i]);
            }
        }
        return s.toString();
    }

    /**
     * Reads only the first row. Integer columns come back as their decimal text.
     */
    private String row(int... columns) {
        Cursor cursor = new DatabaseHelper(activity).getAllData();
        cursor.moveToFirst();
        StringBuilder s = new StringBuilder();
        for (int column : columns) {
            s.append(s.length() > 0 ? " " : "").append(cursor.getString(column));
        }
        cursor.close();
        return s.toString();
    }
}
