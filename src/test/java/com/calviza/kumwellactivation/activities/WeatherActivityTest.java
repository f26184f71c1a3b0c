/*
 * Starts WeatherActivity with the Servers rule serving a chosen body as the weather download, and
 * checks the list built from it. One test serves two JSON entries and reads a row's station, time
 * and combined detail line. The other serves a non-JSON page, then an empty body, and expects no
 * adapter. The activity stays open until the home menu item finishes it.
 */
package com.calviza.kumwellactivation.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calviza.kumwellactivation.R;
import com.calviza.kumwellactivation.Servers;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeatherActivityTest {
    @Rule
    public Servers servers = new Servers();

    private static WeatherActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeatherActivity.class);
        return Robolectric.buildActivity(WeatherActivity.class, intent).setup().get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsEveryEntry() throws Exception {
        servers.weather("{\"weather\":["
                + "{\"station\":\"Bangkok\",\"date_time\":\"2024-06-01 10:00\",\"temperature\":\"31.5\",\"humidity\":\"70\",\"rain\":\"0.0\"},"
                + "{\"station\":\"Chiang Mai\",\"date_time\":\"2024-06-01 10:05\",\"temperature\":\"27\",\"humidity\":\"85\",\"rain\":\"12.4\"}]}");
        final ListView list = (ListView) start().findViewById(R.id.listview_weather);
        // Rows appear only after the background download returns, so the test waits for two child
        // views instead of asserting at once.
        Servers.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() == 2;
            }
        });
        assertEquals(2, list.getAdapter().getCount());
        // Rows keep the JSON order: Chiang Mai, the second entry, is row 1.
        View row = list.getChildAt(1);
        assertEquals("Chiang Mai", text(row, R.id.txt_weather_station));
        assertEquals("2024-06-01 10:05", text(row, R.id.txt_weather_datetime));
        // The detail joins temperature, humidity and rain with their units, keeping the text as
        // served, so "27" gains no decimal.
        assertEquals("27 \u00B0C, humidity 85 %, rain 12.4 mm", text(row, R.id.txt_weather_detail));
        assertEquals("Bangkok", text(list.getChildAt(0), R.id.txt_weather_station));
    }

    @Test
    public void emptyOrNonJsonDownloadLeavesListEmptyAndUpCloses() throws Exception {
        // A sign-in page answered with a success status, then an empty answer.
        servers.weather("<html><body>Sign in to this network</body></html>");
        WeatherActivity portal = start();
        Servers.waitForDownloads();
        // An unreadable body leaves the adapter unset, so the check is for null rather than an
        // empty list.
        assertNull(((ListView) portal.findViewById(R.id.listview_weather)).getAdapter());
        servers.weather("");
        WeatherActivity activity = start();
        Servers.waitForDownloads();
        assertNull(((ListView) activity.findViewById(R.id.listview_weather)).getAdapter());
        // A failed download does not close the screen.
        assertFalse(activity.isFinishing());

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
