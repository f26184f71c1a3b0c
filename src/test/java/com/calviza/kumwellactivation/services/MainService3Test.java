package com.calviza.kumwellactivation.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.calviza.kumwellactivation.R;
import com.calviza.kumwellactivation.Servers;
import com.calviza.kumwellactivation.activities.DialogAlarmActivity;
import com.calviza.kumwellactivation.database.DatabaseHelper;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** MainService3 started as MainMapFragment starts it, reading and writing the database row. */
@RunWith(RobolectricTestRunner.class)
public class MainService3Test {
    /**
     * Far in the past, so this date finish never holds an alarm back.
     */
    private static final String LONG_AGO = "2018-05-12 11:11:11";

    @Rule
    public Servers servers = new Servers();

    private final Context context = RuntimeEnvironment.getApplication();
    private final DatabaseHelper db = new DatabaseHelper(context);
    private final NotificationManager notifications =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void warnsByDistanceFromTheStoredPlaceWhileActivated() throws Exception {
        // What an activation stores: a future expiry date.
        db.updateExpireddate("1", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 30 * 86400000L)));
        db.updateLatLon("1", "13.7563", "100.5018");
        db.updateSetting("1", 1, 3, 10, LONG_AGO, 1, 1, 10);
        // Map type 3 keeps TYP 1 only and |AMP| above 4.99: the two strikes at 1 km do not count, the one at 7 km does.
        servers.strikes("[" + Servers.strike(13.7653, 100.5018, 30, 2, 1, 0)
                + "," + Servers.strike(13.7653, 100.5018, -4.99, 1, 1, 0)
                + "," + Servers.strike(13.8193, 100.5018, -20, 1, 1, 0) + "]");
        // Nothing downloads until the main looper is idled, which nextCycle does.
        Robolectric.buildService(MainService3.class).create().startCommand(0, 1);

        // The first cycle runs after 10 s. Alarm type 2 goes with Normal Warning, 3 with Critical
        // Warning, and 10 with nothing posted.
        Notification normal = nextCycle(10, 2);
        assertEquals("Normal Warning", normal.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNotNull(normal.sound);
        assertEquals(DialogAlarmActivity.class.getName(),
                shadowOf(normal.contentIntent).getSavedIntent().getComponent().getClassName());

        // A minute later a strike within 5 km, sound off: the silent Critical Warning.
        notifications.cancelAll();
        // Only sound changes, to 2 (off).
        db.updateSetting("1", 1, 3, 10, LONG_AGO, 2, 1, 10);
        // 0.018° north is about 2 km.
        servers.strikes("[" + Servers.strike(13.7743, 100.5018, 8, 1, 1, 0) + "]");
        Notification critical = nextCycle(60, 3);
        assertEquals("Critical Warning", critical.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNull(critical.sound);
    }

    @Test
    public void postsNothingWhenExpiredUnplacedOrSnoozed() throws Exception {
        db.updateLatLon("1", "13.7563", "100.5018");
        // One strike 1 km from the stored place, one on the unknown position 15.0/100.0.
        servers.strikes("[" + Servers.strike(13.7653, 100.5018, 30, 1, 1, 0)
                + "," + Servers.strike(15.0, 100.0, 30, 1, 1, 0) + "]");
        Robolectric.buildService(MainService3.class).create().startCommand(0, 1);
        // The first row's own expiry date has passed.
        assertNull(nextCycle(10, 10));

        String future = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 3600000L));
        db.updateExpireddate("1", future);
        // The unknown position counts as beyond 15 km.
        db.updateLatLon("1", "15.0", "100.0");
        // The strike on the place itself still counts as unknown, so the type is 10 and nothing is
        // posted.
        assertNull(nextCycle(60, 10));

        // Snoozed: date finish is still ahead.
        db.updateLatLon("1", "13.7563", "100.5018");
        // Map type 1 with the date finish an hour ahead.
        db.updateSetting("1", 1, 1, 10, future, 1, 1, 10);
        assertNull(nextCycle(60, 10));
    }

    @Test
    public void theAlarmDialogsToggleSnoozesTheService() throws Exception {
        activatedForAnHourAndPlaced();
        // 0.027° north is about 3 km, which gives a Critical Warning.
        servers.strikes("[" + Servers.strike(13.7833, 100.5018, 30, 1, 1, 0) + "]");
        Robolectric.buildService(MainService3.class).create().startCommand(0, 1);
        Notification critical = nextCycle(10, 3);

        // The user opens the alarm from the notification and presses its close-alarm toggle.
        Intent opened = shadowOf(critical.contentIntent).getSavedIntent();
        // Built from the notification's own saved intent, so it carries the same extras as a tap
        // on it.
        DialogAlarmActivity dialog = Robolectric.buildActivity(DialogAlarmActivity.class, opened).setup().get();
        // This toggle snoozes the service, so the next cycle stores 10 and posts nothing.
        dialog.findViewById(R.id.chb_close_alarm).performClick();
        notifications.cancelAll();
        assertNull(nextCycle(60, 10));
    }

    @Test
    public void keepsPollingAfterADownloadItCannotReadUntilStopped() throws Exception {
        activatedForAnHourAndPlaced();
        servers.strikes("<html><body>Sign in to this network</body></html>");
        ServiceController<MainService3> service = Robolectric.buildService(MainService3.class).create().startCommand(0, 1);
        // Lets the first 10 s cycle fetch the unreadable body and finish before the body is
        // replaced.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Servers.waitForDownloads();

        servers.strikes("[" + Servers.strike(13.7833, 100.5018, 30, 1, 1, 0) + "]");
        assertNotNull(nextCycle(60, 3));

        service.destroy();
        notifications.cancelAll();
        // After destroy, a whole minute leaves -1 in place, which shows no cycle ran.
        db.updateService("1", -1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        Servers.waitForDownloads();
        assertEquals(-1, alarmType());
        assertEquals(0, shadowOf(notifications).size());
    }

    /** What an activation stores for the next hour, the place 13.7563/100.5018, and alarms on for every strike type. */
    private void activatedForAnHourAndPlaced() {
        db.updateExpireddate("1", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 3600000L)));
        db.updateLatLon("1", "13.7563", "100.5018");
        db.updateSetting("1", 1, 1, 10, LONG_AGO, 1, 1, 10);
    }

    /** Lets the timer run its next download; checks the alarm type it stored and returns what it posted. */
    private Notification nextCycle(int seconds, final int alarmType) throws Exception {
        // -1 is never stored by a cycle (only 2, 3 or 10 appear here), so the wait can tell this
        // cycle's write from the last one.
        db.updateService("1", -1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        Servers.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return alarmType() != -1;
            }
        });
        assertEquals(alarmType, alarmType());
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        // Null when nothing was posted. Callers clear notifications first, so index 0 is this
        // cycle's.
        return posted.isEmpty() ? null : posted.get(0);
    }

    private int alarmType() {
        Cursor row = db.getAllData();
        row.moveToFirst();
        // Column 8 holds the alarm type the service stores each cycle.
        int alarmType = row.getInt(8);
        row.close();
        return alarmType;
    }
}
