/*
 * Drives MainMapActivity, whose map fragment downloads strikes through the Servers rule and draws
 * them around the location fix with three rings. After the download it must also store the place
 * in the DatabaseHelper row and start MainService3. The tests cover the map-type, legend and
 * location buttons, location turned off with a stored place, switching bottom-navigation tabs, and
 * a download that ends after the map tab is left. The refresh helper writes the map type into the
 * database row before pressing refresh, and the drawing must follow that value.
 */
package com.calviza.kumwellactivation.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.calviza.kumwellactivation.R;
import com.calviza.kumwellactivation.Servers;
import com.calviza.kumwellactivation.database.DatabaseHelper;
import com.calviza.kumwellactivation.fragments.MainMapFragment;
import com.calviza.kumwellactivation.fragments.SettingFragment;
import com.calviza.kumwellactivation.services.MainService3;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** MainMapFragment as its host MainMapActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class MainMapActivityTest {
    @Rule
    public Servers servers = new Servers();

    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    @Test
    public void drawsStrikesByMapTypeAroundTheFixAndWorksItsButtons() throws Exception {
        // The fix is simulated before the activity is built, so 13.8, 100.6 becomes the ring
        // centre and the place saved to the database.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(13.8);
        fix.setLongitude(100.6);
        shadowOf(locationManager).simulateLocation(fix);
        // The first strike of the answer (index 0) must be drawn too; the last two are too weak or not yet past.
        servers.strikes("[" + Servers.strike(13.81, 100.6, 10, 1, 2, 0) + "," + Servers.strike(13.82, 100.6, -12, 2, 7, 0)
                + "," + Servers.strike(13.83, 100.6, 6, 1, 12, 0) + "," + Servers.strike(13.84, 100.6, 4.99, 2, 1, 0)
                + "," + Servers.strike(13.85, 100.6, 30, 1, -5, 0) + "]");

        // These strikes use hoursShift 0, unlike MainActivityTest's -7, and are still expected to
        // be drawn by their real age. 13.81 (type 1, 2 minutes) is red, 13.82 (type 2, 7 minutes)
        // orange_cc and 13.83 (type 1, 12 minutes) yellow1.
        MainMapActivity activity = Robolectric.buildActivity(MainMapActivity.class).setup().get();
        final GoogleMap map = ((MapView) activity.findViewById(R.id.mapView)).getMap();
        Servers.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !map.getMarkers().isEmpty();
            }
        });
        // markers(map) looks up a resource name for every icon, so every marker here must use a
        // drawable resource; comparing sets ignores the drawing order.
        assertEquals(markers("13.81 ic_lightning_red", "13.82 ic_lightning_orange_cc", "13.83 ic_lightning_yellow1"), markers(map));
        assertRings(map, new LatLng(13.8, 100.6));
        Cursor row = new DatabaseHelper(app).getAllData();
        row.moveToFirst();
        // Columns 1 and 2 of the first row must hold the fix's latitude and longitude as text.
        assertEquals("13.8 100.6", row.getString(1) + " " + row.getString(2));
        assertEquals(MainService3.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        View normal = activity.findViewById(R.id.button_maptype_normal);
        View satellite = activity.findViewById(R.id.button_maptype_satellite);
        satellite.performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        // The pressed button must take colorGrey1 and the other white, and the two swap when
        // normal is pressed.
        assertEquals(colours(R.color.colorGrey1, R.color.white), colours(satellite, normal));
        normal.performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        assertEquals(colours(R.color.colorGrey1, R.color.white), colours(normal, satellite));
        View legend = activity.findViewById(R.id.linear_time_color);
        // The description button toggles the legend: the first press hides it and the second shows
        // it again.
        activity.findViewById(R.id.button_description).performClick();
        assertEquals(View.GONE, legend.getVisibility());
        activity.findViewById(R.id.button_description).performClick();
        assertEquals(View.VISIBLE, legend.getVisibility());
        // The camera is moved away first so that the location button's effect can be seen when it
        // brings the target back to the fix.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(1, 1), 5));
        activity.findViewById(R.id.button_location).performClick();
        assertEquals(new LatLng(13.8, 100.6), map.getCameraPosition().target);

        // The refresh button downloads again, drawing by the map type now in the row.
        refresh(activity, map, 2);
        // Map type 2 leaves only 13.82, the type-2 strike, and map type 3 leaves 13.81 and 13.83,
        // the two type-1 strikes; 13.84 stays out because of its amplitude.
        assertEquals(markers("13.82 ic_lightning_orange_cc"), markers(map));
        refresh(activity, map, 3);
        assertEquals(markers("13.81 ic_lightning_red", "13.83 ic_lightning_yellow1"), markers(map));
    }

    @Test
    public void withLocationOffAsksForItAndRingsTheStoredPlace() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With both providers off, the screen must show a dialog titled Enable Location and draw
        // the rings around the place stored in row 1, 14.5, 101.5.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        new DatabaseHelper(app).updateLatLon("1", "14.5", "101.5");

        MainMapActivity activity = Robolectric.buildActivity(MainMapActivity.class).setup().get();
        boolean asked = false;
        // Every dialog shown so far is searched, so the prompt is found whatever else was shown;
        // not every dialog has an alertTitle view, hence the null check.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView title = (TextView) dialog.findViewById(R.id.alertTitle);
            asked |= title != null && "Enable Location".equals(title.getText().toString());
        }
        assertTrue(asked);
        assertRings(Servers.waitForRings(activity), new LatLng(14.5, 101.5));
    }

    @Test
    public void switchingTabsAfterTheTutorialLeavesNoScreenToComeBackOverTheMap() throws Exception {
        // The path is map, settings, tutorial link, then map again, and after each step the main
        // looper is idled so the fragment transactions run before the next step.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainMapActivity activity = Robolectric.buildActivity(MainMapActivity.class).setup().get();
        Servers.waitForRings(activity);
        BottomNavigationView bottom = (BottomNavigationView) activity.findViewById(R.id.bottom_navigation);
        bottom.setSelectedItemId(R.id.nav_setting);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.txt_to_tutorial).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        bottom.setSelectedItemId(R.id.nav_map);
        shadowOf(Looper.getMainLooper()).idle();
        Servers.waitForRings(activity);

        // After back, at most one of SettingFragment and MainMapFragment may still be added in
        // frame_layout.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        int shown = 0;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isAdded() && fragment.getId() == R.id.frame_layout
                    && (fragment instanceof SettingFragment || fragment instanceof MainMapFragment)) {
                shown++;
            }
        }
        assertTrue(shown <= 1);
    }

    @Test
    public void aDownloadThatEndsAfterTheMapTabIsLeftIsDropped() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The map's first download waits behind this task until the user has gone to the settings tab.
        final CountDownLatch left = new CountDownLatch(1);
        // The blocking task is queued on AsyncTask's serial executor before the activity is built,
        // so downloads queued later on that executor cannot run until the latch opens.
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            public void run() {
                try {
                    // The await is capped at ten seconds so that the executor is freed even if the
                    // latch is never released; an interrupt is kept by setting the flag again.
                    left.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        MainMapActivity activity = Robolectric.buildActivity(MainMapActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_setting);
        shadowOf(Looper.getMainLooper()).idle();
        // The latch is released only once the settings tab is shown; waitForDownloads then lets
        // the download end and runs what it posted, and SettingFragment must still be in place
        // afterwards.
        left.countDown();
        Servers.waitForDownloads();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof SettingFragment);
    }

    private static void refresh(MainMapActivity activity, final GoogleMap map, int mapType) throws Exception {
        // mapType goes into row "1" as the third argument of updateSetting, with the other
        // arguments fixed.
        new DatabaseHelper(activity).updateSetting("1", 1, mapType, 10, "2018-05-12 11:11:11", 1, 1, 10);
        // The first circle is kept by identity, and the wait ends once a redraw has put a
        // different Circle object in that place.
        final Circle before = map.getCircles().get(0);
        activity.findViewById(R.id.button_refresh).performClick();
        Servers.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return map.getCircles().get(0) != before;
            }
        });
    }

    private static void assertRings(GoogleMap map, LatLng centre) {
        assertEquals(3, map.getCircles().size());
        for (int i = 0; i < 3; i++) {
            // The rings must come in the order 10 km, 5 km and 100 m, all centred on the given
            // place.
            assertEquals(new double[] {10000, 5000, 100}[i], map.getCircles().get(i).getRadius(), 0);
            assertEquals(centre, map.getCircles().get(i).getCenter());
        }
    }

    private String colours(int first, int second) {
        return app.getColor(first) + " " + app.getColor(second);
    }

    /**
     * Both backgrounds are cast to ColorDrawable, so the buttons must have plain colour
     * backgrounds.
     */
    private static String colours(View first, View second) {
        return ((ColorDrawable) first.getBackground()).getColor() + " " + ((ColorDrawable) second.getBackground()).getColor();
    }

    private Set<String> markers(GoogleMap map) {
        Set<String> drawn = new HashSet<String>();
        for (Marker marker : map.getMarkers()) {
            drawn.add(marker.getPosition().latitude + " " + app.getResources().getResourceEntryName(marker.getIcon().getResourceId()));
        }
        return drawn;
    }

    private static Set<String> markers(String... expected) {
        return new HashSet<String>(Arrays.asList(expected));
    }
}
