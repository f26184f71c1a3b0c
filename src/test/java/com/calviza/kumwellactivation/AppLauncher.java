/*
 * Runs one activity of the app under Robolectric for a set number of real seconds and prints what
 * a user would notice. launch starts a local StubServer and sends HTTP through it as a proxy,
 * grants location permissions, supplies a GPS fix and then opens the first activity. Every 50 ms
 * the main looper is advanced by the elapsed wall time, report prints new toasts, dialogs,
 * notifications and map changes, and host acts as the system by starting requested activities and
 * services and tearing down finished screens. screens is the activity stack, top last, that host,
 * open and report all share.
 */
package com.calviza.kumwellactivation;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import com.calviza.kumwellactivation.activities.MainActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import stubserver.StubServer;

/**
 * Start harness: runs the app under Robolectric against the stand-in servers (stubs/server) and prints what a
 * user would see. Not part of the default test run (its name does not match Surefire's includes). Run with:
 *   mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false -Dlauncher.seconds=10
 * Options: -Dlauncher.activity=<activity class> (default MainActivity), -Dlauncher.data=<data folder>
 * (default stubs/server/data), -Dlauncher.location=lat,lng (default 13.7563,100.5018),
 * -Dlauncher.screenshot=<png path>, -Dlauncher.log=true (Android log to stdout).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    /**
     * Controllers of the open activities, top screen last; open pushes, host removes finished
     * ones.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();
    /**
     * Class names of services already started; a service is created only on its first start.
     */
    private final Set<String> services = new HashSet<String>();
    /**
     * Notifications already printed; Notification has no equals of its own, so the set compares
     * objects, and a notification posted again as a new object prints again.
     */
    private final Set<Notification> notifications = new HashSet<Notification>();
    /**
     * Counts of toasts and dialogs already printed; report prints only entries at or past these
     * indices.
     */
    private int toasts;
    private int dialogs;
    /**
     * Description of the map last printed; starting empty means a map with no markers and no
     * circles is never printed.
     */
    private String lastMap = "";

    @Test
    public void launch() throws Exception {
        if (Boolean.getBoolean("launcher.log")) {
            // Sends the app's Android log output to stdout.
            ShadowLog.stream = System.out;
        }
        // Port 0 lets the server take any free port, which getPort reads back.
        StubServer server = StubServer.start(0, new File(System.getProperty("launcher.data", "stubs/server/data")));
        // With these JVM proxy properties, plain HTTP requests from the app go to the stub server
        // without the app's URLs changing.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Expects "lat,lng"; a value without a comma throws ArrayIndexOutOfBoundsException and a
        // non-number throws NumberFormatException.
        String[] latLng = System.getProperty("launcher.location", "13.7563,100.5018").split(",");
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(Double.parseDouble(latLng[0]));
        fix.setLongitude(Double.parseDouble(latLng[1]));
        // Stamped with the current time so the fix is recent when the app reads it.
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);

        // Long.getLong reads the system property, 10 when absent.
        long seconds = Long.getLong("launcher.seconds", 10L);
        String name = System.getProperty("launcher.activity", MainActivity.class.getName());
        System.out.println("[launcher] stub server on 127.0.0.1:" + server.getPort() + ", " + name + " for " + seconds + " s");
        // The named class must be an Activity, or open throws ClassCastException.
        open(new Intent(app, Class.forName(name)));

        long start = System.nanoTime();
        long advancedMs = 0;
        while (System.nanoTime() - start < seconds * 1000000000L) {
            Thread.sleep(50);
            // Elapsed wall time in ms; with advancedMs 1180 and realMs 1230, the looper below runs
            // 50 ms of queued work.
            long realMs = (System.nanoTime() - start) / 1000000L;
            ShadowLooper.idleMainLooper(realMs - advancedMs, TimeUnit.MILLISECONDS); // fake clock keeps step with wall time
            advancedMs = realMs;
            // report runs before host, so a screen that host opens in this round shows in the next
            // round's output.
            report(app);
            host(app);
        }

        // The activity of the top controller, or none when every screen has finished.
        Activity last = screens.isEmpty() ? null : screens.get(screens.size() - 1).get();
        System.out.println("[launcher] ran " + advancedMs + " ms; last screen: " + (last == null ? "none" : last.getClass().getSimpleName()));
        String shot = System.getProperty("launcher.screenshot", "");
        if (last != null && !shot.isEmpty()) {
            View decor = last.getWindow().getDecorView();
            // Uses the decor view's laid-out size; a zero width or height makes createBitmap
            // throw.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File out = new File(shot).getAbsoluteFile();
            // Creates any missing folders for the PNG path.
            out.getParentFile().mkdirs();
            FileOutputStream fos = new FileOutputStream(out);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            System.out.println("[launcher] screenshot " + out);
        }
        server.stop();
    }

    /** The host's part: starts the activities and services the app asked for, drops finished activities. */
    private void host(Application app) throws Exception {
        Intent intent;
        // Takes the intents passed to startActivity one at a time, oldest first, until none are
        // left.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            // An implicit intent, such as a settings action from a prompt, has no component here
            // and is only printed, not opened.
            if (intent.getComponent() == null) {
                System.out.println("[screen] (outside the app) " + intent.getAction());
                continue;
            }
            // Keeps Android's order: the old top pauses, open creates and resumes the new screen,
            // then the old one stops.
            ActivityController<? extends Activity> below = screens.isEmpty() ? null : screens.get(screens.size() - 1);
            if (below != null) {
                below.pause();
            }
            open(intent);
            if (below != null) {
                below.stop();
            }
        }
        // Walks from the top down, so removing index i leaves every lower index valid.
        for (int i = screens.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> screen = screens.get(i);
            if (screen.get().isFinishing()) {
                // Only the top screen is still resumed; lower screens were paused and stopped when
                // covered, so they need only destroy.
                boolean top = i == screens.size() - 1;
                screens.remove(i);
                if (top) {
                    screen.pause().stop();
                }
                screen.destroy();
                if (top && !screens.isEmpty()) {
                    // The uncovered screen gets restart and resume, the calls a stopped activity
                    // receives when it comes back to the front.
                    screens.get(screens.size() - 1).restart().resume();
                    System.out.println("[screen] back to " + screens.get(screens.size() - 1).get().getClass().getSimpleName());
                }
            }
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String cls = intent.getComponent().getClassName();
            // add returns false for a known class, so a repeated start of a running service
            // creates nothing and sends no further start command.
            if (services.add(cls)) {
                System.out.println("[service] " + intent.getComponent().getShortClassName());
                // Creates the service and delivers one start with flags 0 and start id 1.
                Robolectric.buildService(Class.forName(cls).asSubclass(Service.class), intent).create().startCommand(0, 1);
            }
        }
    }

    private void open(Intent intent) throws Exception {
        // The intent must name an Activity class; any other class makes asSubclass throw.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("[screen] " + cls.getSimpleName());
        // setup takes the activity through create, start, resume and visible in one call.
        screens.add(Robolectric.buildActivity(cls, intent).setup());
    }

    /** Prints new toasts, dialogs and notifications, and the current screen's map when it changes. */
    private void report(Application app) {
        List<Toast> shownToasts = shadowOf(app).getShownToasts();
        // The toast text is read from the toast's shadow field by reflection.
        for (; toasts < shownToasts.size(); toasts++) {
            System.out.println("[toast] " + ReflectionHelpers.getField(Shadow.extract(shownToasts.get(toasts)), "text"));
        }
        List<Dialog> shownDialogs = ShadowDialog.getShownDialogs();
        for (; dialogs < shownDialogs.size(); dialogs++) {
            // Prints the visible texts of the whole dialog window.
            System.out.println("[dialog] " + texts(shownDialogs.get(dialogs).getWindow().getDecorView(), new StringBuilder()));
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            // add is false for a notification already printed.
            if (notifications.add(n)) {
                System.out.println("[notification] " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        // Only the top screen's map is described.
        GoogleMap map = screens.isEmpty() ? null : findMap(screens.get(screens.size() - 1).get());
        if (map != null) {
            StringBuilder s = new StringBuilder();
            for (Marker m : map.getMarkers()) {
                // A marker with no icon prints "default", an icon with resource id 0 prints
                // "bitmap", any other its resource entry name.
                int icon = m.getIcon() == null ? 0 : m.getIcon().getResourceId();
                s.append("\n  marker ").append(m.getPosition().latitude).append(",").append(m.getPosition().longitude)
                        .append(" ").append(icon != 0 ? app.getResources().getResourceEntryName(icon) : m.getIcon() == null ? "default" : "bitmap");
            }
            for (Circle c : map.getCircles()) {
                s.append("\n  circle ").append(c.getCenter().latitude).append(",").append(c.getCenter().longitude)
                        .append(" r=").append(c.getRadius()).append(" m");
            }
            // Printed only when the description changes, so a map that stays the same prints once.
            if (!s.toString().equals(lastMap)) {
                lastMap = s.toString();
                System.out.println("[map] " + map.getMarkers().size() + " markers, " + map.getCircles().size() + " circles" + s);
            }
        }
    }

    /**
     * Collects the text of visible TextViews depth-first, joined with " | "; a hidden group hides
     * its children too. A title "Error" and a button "OK" give "Error | OK".
     */
    private static String texts(View view, StringBuilder out) {
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
            }
            // The instanceof test stops the loop at once for views that are not groups.
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out.toString();
    }

    /**
     * Looks in the activity's fragments first, then in its view tree for a MapView.
     */
    private static GoogleMap findMap(Activity activity) {
        if (activity instanceof FragmentActivity) {
            GoogleMap map = findMap(((FragmentActivity) activity).getSupportFragmentManager().getFragments());
            if (map != null) {
                return map;
            }
        }
        return findMap(activity.getWindow().getDecorView());
    }

    /**
     * Returns the first map found; child managers are searched only for added fragments, as
     * getChildFragmentManager throws on one that is not added.
     */
    private static GoogleMap findMap(List<Fragment> fragments) {
        for (Fragment f : fragments) {
            GoogleMap map = f instanceof SupportMapFragment ? ((SupportMapFragment) f).getMap()
                    : f.isAdded() ? findMap(f.getChildFragmentManager().getFragments()) : null;
            if (map != null) {
                return map;
            }
        }
        return null;
    }

    private static GoogleMap findMap(View view) {
        // Depth-first, so the first MapView in layout order wins.
        if (view instanceof MapView) {
            return ((MapView) view).getMap();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            GoogleMap map = findMap(((ViewGroup) view).getChildAt(i));
            if (map != null) {
                return map;
            }
        }
        return null;
    }
}
