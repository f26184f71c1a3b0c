/*
 * Runs MainService with the "kumwellactivation" preferences holding the activation flag, stored
 * location and alarm settings, while the Servers rule serves lightning strikes. A cycle is driven
 * by advancing the main looper past the service's timer and then waiting until the service writes
 * setting_alarm. The tests check which warning is posted by distance band, strike type and
 * amplitude. They also check silence when not activated, snoozed, switched off or far away,
 * recovery after an unreadable download, and that device fixes are stored.
 */
package com.calviza.kumwellactivation.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.calviza.kumwellactivation.Servers;
import com.calviza.kumwellactivation.activities.DialogAlarmActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {
    /**
     * The stored device position that every test strike is placed from.
     */
    private static final double LAT = 13.7563;
    private static final double LNG = 100.5018;

    @Rule
    public Servers servers = new Servers();

    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("kumwellactivation", Context.MODE_PRIVATE);
    private final NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void postsCriticalThenNormalWarningEveryMinuteByTypeAmpAndDistance() throws Exception {
        // Behind the licence check: what an activation stores. The device has no fix, so the stored location stands.
        prefs.edit().putInt("enable_usage", 1).putString("mylocation_lat", String.valueOf(LAT))
                .putString("mylocation_lng", String.valueOf(LNG)).commit();
        // One type-1 strike 3 km north with amplitude -6, close and strong enough for a Critical
        // Warning.
        servers.strikes("[" + strikeKm(3, -6, 1) + "]");
        Robolectric.buildService(MainService.class).create().startCommand(0, 1);

        // The first download comes after about 2 s, and later ones every 60 s.
        download(2000);
        Notification critical = shadowOf(notifications).getNotification(150);
        assertEquals("Critical Warning", critical.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNotNull(critical.sound);
        assertNotNull(critical.vibrate);
        assertEquals(DialogAlarmActivity.class.getName(),
                shadowOf(critical.contentIntent).getSavedIntent().getComponent().getClassName());
        // The critical band stores periodtime3 and setting_alarm as 3. The normal band below
        // writes 2 and resets periodtime3 to 0.
        assertEquals(3, prefs.getInt("periodtime3", 0));
        assertEquals(3, prefs.getInt("setting_alarm", 0));

        // Cloud to cloud only, sound off: the strikes within 5 km are of the other type or too weak.
        prefs.edit().putInt("share_chb_cloud_to_ground", 2).putInt("share_chb_cloud_to_cloud", 1)
                .putInt("share_chb_sound_on_off", 2).commit();
        // With type 2 chosen, the type-1 strike at 1 km and the -4.99 strike at 1 km do not count.
        // The nearest qualifying strike is then the one at 7 km, which gives a Normal Warning.
        servers.strikes("[" + strikeKm(7, 10, 2) + "," + strikeKm(1, 30, 1) + "," + strikeKm(1, -4.99, 2) + "]");
        download(60000);
        Notification normal = shadowOf(notifications).getNotification(161);
        assertEquals("Normal Warning", normal.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Sound off drops the sound, but vibration is kept.
        assertNull(normal.sound);
        assertNotNull(normal.vibrate);
        assertEquals(0, prefs.getInt("periodtime3", -1));
        assertEquals(2, prefs.getInt("periodtime2", 0));
        assertEquals(2, prefs.getInt("setting_alarm", 0));
    }

    @Test
    public void staysQuietWhenNotActivatedSnoozedSwitchedOffOrNothingWithinTenKm() throws Exception {
        // enable_usage is not set, so the 1 km strike posts nothing.
        prefs.edit().putString("mylocation_lat", String.valueOf(LAT)).putString("mylocation_lng", String.valueOf(LNG)).commit();
        servers.strikes("[" + strikeKm(1, 20, 1) + "]");
        Robolectric.buildService(MainService.class).create().startCommand(0, 1);
        download(2000);
        assertEquals(0, shadowOf(notifications).size());

        // A dateFinish still ahead means the snooze is running.
        String inFifteenMinutes = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(System.currentTimeMillis() + 15 * 60000L));
        prefs.edit().putInt("enable_usage", 1).putString("dateFinish", inFifteenMinutes).commit();
        download(60000);
        assertEquals(0, shadowOf(notifications).size());

        // close_alarm 2 means the alarm is switched off.
        prefs.edit().remove("dateFinish").putInt("close_alarm", 2).commit();
        download(60000);
        assertEquals(0, shadowOf(notifications).size());

        prefs.edit().remove("close_alarm").commit();
        // Both strikes are beyond 10 km. The cycle still runs and records periodtime1 as 1.
        servers.strikes("[" + strikeKm(11, 20, 1) + "," + strikeKm(20, 20, 1) + "]");
        download(60000);
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(1, prefs.getInt("periodtime1", 0));
    }

    @Test
    public void keepsPollingAfterADownloadItCannotReadUntilStopped() throws Exception {
        prefs.edit().putInt("enable_usage", 1).putString("mylocation_lat", String.valueOf(LAT))
                .putString("mylocation_lng", String.valueOf(LNG)).commit();
        // An HTML page instead of JSON, which must not stop the timer.
        servers.strikes("<html><body>Sign in to this network</body></html>");
        ServiceController<MainService> service = Robolectric.buildService(MainService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Servers.waitForDownloads();

        servers.strikes("[" + strikeKm(3, -6, 1) + "]");
        download(60000);
        assertNotNull(shadowOf(notifications).getNotification(150));

        // After destroy, a further minute of looper time must post nothing, which shows the timer
        // was cancelled.
        service.destroy();
        notifications.cancelAll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60000));
        Servers.waitForDownloads();
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void storesEachNewFixOfTheDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Permission and an enabled GPS provider let the service register for location updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Robolectric.buildService(MainService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        Location moved = new Location(LocationManager.GPS_PROVIDER);
        moved.setLatitude(14.25);
        moved.setLongitude(100.75);
        moved.setTime(System.currentTimeMillis());
        // The fix must overwrite the stored position, which is read back as strings.
        shadowOf(locationManager).simulateLocation(moved);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("14.25", prefs.getString("mylocation_lat", null));
        assertEquals("100.75", prefs.getString("mylocation_lng", null));
    }

    /** A strike km kilometres due north of the stored location, one minute old (MainService adds 7 h to DAT). */
    private static String strikeKm(double km, double amp, int typ) {
        // One degree of latitude is about 111.195 km (6371 km × π/180), so adding km/111.195 moves
        // the strike north along the same longitude. For example, 3 km adds about 0.02698°. The -7
        // offsets the strike time against the service's added 7 h.
        return Servers.strike(LAT + km / 111.195, LNG, amp, typ, 1, -7);
    }

    /** Lets the service's timer run out and waits until it has handled the download (it stores setting_alarm). */
    private void download(long timerMillis) throws Exception {
        // Clearing the key first means only a write from this cycle can end the wait. A value left
        // from an earlier cycle would end it at once.
        prefs.edit().remove("setting_alarm").commit();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(timerMillis));
        Servers.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return prefs.contains("setting_alarm");
            }
        });
    }
}
