/*
 * Runs MainActivity under Robolectric, granting location permission and setting a GPS fix at LAT,
 * LNG before every test, with the Servers rule supplying strike data. Strikes come from the local
 * strike helper at latitude 20 plus their index, and drawn reads the markers back as a sorted list
 * of latitude and icon name. The tests cover the map set-up, which strikes are drawn and with
 * which icon, the 10 and 5 km rings, refresh, the stored location, starting MainService, the
 * drawer and the end of the timer thread. Most tests end by waiting until the licence answer has
 * finished the activity.
 */
package com.calviza.kumwellactivation.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.calviza.kumwellactivation.R;
import com.calviza.kumwellactivation.Servers;
import com.calviza.kumwellactivation.services.MainService;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * These are the coordinates of the simulated fix; rings and the my-location marker are
     * compared with them at zero delta.
     */
    private static final double LAT = 13.7563;
    private static final double LNG = 100.5018;

    @Rule
    public Servers servers = new Servers();

    private Application app;
    private SharedPreferences preferences;

    @Before
    public void giveLocationFix() {
        app = RuntimeEnvironment.getApplication();
        preferences = app.getSharedPreferences("kumwellactivation", Context.MODE_PRIVATE);
        // Permission, the provider and the fix are all set before any activity is built, so
        // MainActivity finds a location as it starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LNG);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
    }

    @Test
    public void launchesWithToolbarDrawerAndMap() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.app_name), toolbar.getTitle());
        assertNotNull((DrawerLayout) activity.findViewById(R.id.drawer_layout));
        GoogleMap map = mapOf(activity);
        waitForLicenceAnswer(activity);
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.getMapType());
        assertTrue(map.getUiSettings().isCompassEnabled());
        assertEquals(BackCheckoutActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mapReadyDrawsPastCloudToGroundStrikesRingsAndMyLocation() throws Exception {
        // This writes seven strikes at latitudes 20 to 26. The expected drawing keeps 20 to 23,
        // all type 1, coloured by age: 1 minute red, 7 orange, 12 and 20 yellow1, with amplitude
        // -30 drawn like 30. It drops 24 (type 2), 25 (amplitude 4.99) and 26 (5 minutes in the
        // future).
        servers.strikes("[" + strike(0, 1, -30, 1) + "," + strike(1, 1, 30, 7) + "," + strike(2, 1, 30, 12)
                + "," + strike(3, 1, 30, 20) + "," + strike(4, 2, 30, 1) + "," + strike(5, 1, 4.99, 1)
                + "," + strike(6, 1, 30, -5) + "]");
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final GoogleMap map = mapOf(activity);
        Servers.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return map.getMarkers().size() > 0;
            }
        });
        // The my-location marker at LAT has a bitmap icon, and as the string "13.7563" it sorts
        // ahead of every strike from 20.0 up.
        assertEquals("[" + LAT + " bitmap, 20.0 ic_lightning_red, 21.0 ic_lightning_orange, "
                + "22.0 ic_lightning_yellow1, 23.0 ic_lightning_yellow1]", drawn(map));
        // This reads the unsorted marker list, in which the last marker added must be the
        // my-location one at LNG, while every strike sits at longitude 100.0.
        assertEquals(LNG, map.getMarkers().get(map.getMarkers().size() - 1).getPosition().longitude, 0);
        assertTenAndFiveKmRings(map);
        assertTrue(((TextView) activity.findViewById(R.id.txt_datetime)).getText().toString()
                .startsWith("Data Time : "));

        activity.findViewById(R.id.button_location).performClick();
        // The location button must centre the camera on the fix at zoom 12.
        assertEquals(12, map.getCameraPosition().zoom, 0);
        assertEquals(LAT, map.getCameraPosition().target.latitude, 0);
        assertEquals(LNG, map.getCameraPosition().target.longitude, 0);
        waitForLicenceAnswer(activity);
    }

    @Test
    public void refreshFollowsTypeSettingsAndEmptyOrFailedDownloadLeavesRings() throws Exception {
        // This sets four type-2 strikes at latitudes 20, 22, 23 and 24, aged 1, 7, 12 and 20
        // minutes, and one type-1 strike at 21, aged 1 minute. With default preferences only the
        // type-1 strike is drawn beside the my-location marker.
        String strikes = "[" + strike(0, 2, 30, 1) + "," + strike(1, 1, 30, 1) + "," + strike(2, 2, 30, 7)
                + "," + strike(3, 2, 30, 12) + "," + strike(4, 2, 30, 20) + "]";
        servers.strikes(strikes);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final GoogleMap map = mapOf(activity);
        waitForLicenceAnswer(activity);
        Servers.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return map.getMarkers().size() == 2;
            }
        });
        assertEquals("[" + LAT + " bitmap, 21.0 ic_lightning_red]", drawn(map));

        // share_chb_cc_and_cg 1 is expected to draw both types: six markers, with the _cc icons on
        // the four type-2 strikes.
        preferences.edit().putInt("share_chb_cc_and_cg", 1).commit();
        refreshUntilMarkers(activity, 6);
        assertEquals("[" + LAT + " bitmap, 20.0 ic_lightning_red_cc, 21.0 ic_lightning_red, 22.0 ic_lightning_orange_cc, "
                + "23.0 ic_lightning_yellow_cc, 24.0 ic_lightning_yellow_cc]", drawn(map));

        // cc_and_cg 2 with share_chb_cloud_to_cloud 1 is expected to draw only type 2, so the
        // type-1 strike at 21 drops out and five markers remain.
        preferences.edit().putInt("share_chb_cc_and_cg", 2).putInt("share_chb_cloud_to_cloud", 1).commit();
        refreshUntilMarkers(activity, 5);
        assertEquals("[" + LAT + " bitmap, 20.0 ic_lightning_red_cc, 22.0 ic_lightning_orange_cc, "
                + "23.0 ic_lightning_yellow_cc, 24.0 ic_lightning_yellow_cc]", drawn(map));

        // An empty array must clear every marker, the my-location one included, yet keep both
        // rings. Because refreshUntilMarkers needs each count to differ from the last, the full
        // data is loaded again before the unreachable-server case.
        servers.strikes("[ ]");
        refreshUntilMarkers(activity, 0);
        assertTenAndFiveKmRings(map);
        servers.strikes(strikes);
        refreshUntilMarkers(activity, 5);
        System.setProperty("http.proxyPort", "9"); // the data server can no longer be reached
        refreshUntilMarkers(activity, 0);
        assertTenAndFiveKmRings(map);
    }

    @Test
    public void connectedStoresLocationAndStartsMainServiceByFirstTime2() throws Exception {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        // These values are read right after setup without any wait, so the activity must store the
        // fix and set first_time2 to 2 while it starts.
        assertEquals(String.valueOf(LAT), preferences.getString("mylocation_lat", null));
        assertEquals(String.valueOf(LNG), preferences.getString("mylocation_lng", null));
        assertEquals(2, preferences.getInt("first_time2", 1));
        // Both rings must already be centred on the fix straight after setup.
        List<Circle> circles = mapOf(first).getCircles();
        assertEquals(2, circles.size());
        for (Circle circle : circles) {
            assertEquals(LAT, circle.getCenter().latitude, 0);
            assertEquals(LNG, circle.getCenter().longitude, 0);
        }
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // A running entry for MainService is set in the shadow ActivityManager, so the second
        // activity must start no service; once the list is emptied, the third activity must start
        // MainService again.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, MainService.class);
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setServices(Collections.singletonList(running));
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(app).getNextStartedService());

        shadowOf(activityManager).setServices(new ArrayList<ActivityManager.RunningServiceInfo>());
        MainActivity third = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // This waits on each of the three activities so that every licence answer is handled
        // before the test ends.
        waitForLicenceAnswer(first);
        waitForLicenceAnswer(second);
        waitForLicenceAnswer(third);
    }

    @Test
    public void drawerOpensSettingTutorialAndAbout() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Starts queued during setup are cleared so that each read in the loop gives the screen
        // opened by a drawer item.
        shadowOf(app).clearNextStartedActivities();
        NavigationView navigationView = (NavigationView) activity.findViewById(R.id.nav_view);
        int[] items = {R.id.nav_alarm_setting, R.id.nav_tutorial, R.id.nav_about};
        Class<?>[] screens = {SettingActivity.class, TutorialActivity.class, AboutActivity.class};
        for (int i = 0; i < items.length; i++) {
            // performIdentifierAction must report the item as handled, and the three items must
            // open SettingActivity, TutorialActivity and AboutActivity in that order.
            assertTrue(navigationView.getMenu().performIdentifierAction(items[i], 0));
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        waitForLicenceAnswer(activity);
    }

    @Test
    public void itsTwoMinuteTimerEndsWithTheScreen() throws Exception {
        // Live threads are noted before the build so that a new thread named with the
        // java.util.Timer default prefix Timer- can be told apart from older ones.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitForLicenceAnswer(controller.get());
        Thread timer = null;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Timer-")) {
                timer = thread;
            }
        }
        assertNotNull(timer);
        // Taking the activity through pause, stop and destroy must end that timer thread within
        // the five-second join.
        controller.pause().stop().destroy();
        timer.join(5000);
        assertFalse(timer.isAlive());
    }

    /**
     * A strike from this helper lies at latitude 20 + index, longitude 100.0, with hoursShift -7.
     * For example, index 3 at 12 minutes ago is drawn at 23.0 with the 12-minute colour.
     */
    private static String strike(int index, int typ, double amp, int minutesAgo) {
        return Servers.strike(20 + index, 100.0, amp, typ, minutesAgo, -7);
    }

    private static GoogleMap mapOf(MainActivity activity) {
        return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    /** The markers as "latitude icon" in latitude order; "bitmap" for a marker drawn from a bitmap. */
    private String drawn(GoogleMap map) {
        List<String> out = new ArrayList<String>();
        for (Marker marker : map.getMarkers()) {
            int icon = marker.getIcon().getResourceId();
            // A resource id of 0 marks a marker drawn from a bitmap, which is how the my-location
            // marker shows up in the list.
            out.add(marker.getPosition().latitude + " " + (icon == 0 ? "bitmap" : app.getResources().getResourceEntryName(icon)));
        }
        // Sorting removes the order in which markers were added; the entries sort as strings.
        Collections.sort(out);
        return out.toString();
    }

    private static void assertTenAndFiveKmRings(GoogleMap map) {
        assertEquals(2, map.getCircles().size());
        // The circle order is fixed: the first one added must be the 10 km ring and the second the
        // 5 km ring.
        assertEquals(10000, map.getCircles().get(0).getRadius(), 0);
        assertEquals(5000, map.getCircles().get(1).getRadius(), 0);
        for (Circle circle : map.getCircles()) {
            assertEquals(LAT, circle.getCenter().latitude, 0);
            assertEquals(LNG, circle.getCenter().longitude, 0);
        }
    }

    /** Refreshes and waits for the new download's drawing: each call expects another marker count than before. */
    private static void refreshUntilMarkers(MainActivity activity, final int count) throws Exception {
        final GoogleMap map = mapOf(activity);
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        Servers.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The wait ends only on the exact count, so a count equal to the one already on
                // the map would pass before the new download is drawn.
                return map.getMarkers().size() == count;
            }
        });
    }

    /** The licence stand-in answers 3, after which MainActivity opens BackCheckoutActivity and finishes. */
    private static void waitForLicenceAnswer(final MainActivity activity) throws Exception {
        // The activity finishing is the sign that the licence answer has been handled.
        Servers.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }
}
