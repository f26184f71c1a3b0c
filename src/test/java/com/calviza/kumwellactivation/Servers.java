package com.calviza.kumwellactivation;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.rules.ExternalResource;

import stubserver.StubServer;

/**
 * Test rule: runs the stand-in server (stubs/server) on a free loopback port with data that the test writes,
 * and points the app's fixed addresses at it through the JVM proxy setting. serve(text) answers one text to
 * every request instead, for the refusals that the stand-in's own answers do not reach.
 */
public class Servers extends ExternalResource {
    /**
     * Holds strikes.json and weather.json, which the stub server reads; strikes() and weather()
     * may rewrite them mid-test.
     */
    private File data;
    private StubServer stub;
    /**
     * Null until serve() is first called; each later call replaces it.
     */
    private HttpServer own;

    @Override
    protected void before() throws Throwable {
        data = Files.createTempDirectory("stub-data").toFile();
        // Both files are written before the server starts, so the first request already finds an
        // empty strike list and empty weather.
        strikes("[]");
        weather("{\"weather\":[]}");
        // Port 0 lets the system pick a free port; the real one is read back for the proxy.
        stub = StubServer.start(0, data);
        // Plain HTTP requests from the app now go through the proxy on loopback, whatever host
        // they name.
        proxyTo(stub.getPort());
    }

    @Override
    protected void after() {
        stub.stop();
        if (own != null) {
            own.stop(0);
        }
        // Points the proxy at port 9 so later requests no longer reach either server of this test.
        proxyTo(9);
        // File.delete() refuses a non-empty directory, so the files go first.
        for (File file : data.listFiles()) {
            file.delete();
        }
        data.delete();
    }

    public void strikes(String json) throws IOException {
        Files.write(new File(data, "strikes.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    public void weather(String json) throws IOException {
        Files.write(new File(data, "weather.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** From now on every request is answered with this text (never a grant: tests serve refusals only). */
    public void serve(final String text) throws IOException {
        // Only one answering server lives at a time; each call opens a new port.
        if (own != null) {
            own.stop(0);
        }
        own = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        own.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = text.getBytes(StandardCharsets.UTF_8);
                // Status is always 200, so a refusal travels as body text; the length is known, so
                // the body is sent with a fixed length.
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        own.start();
        // From here the stub server is bypassed until after() or the next serve().
        proxyTo(own.getAddress().getPort());
    }

    private static void proxyTo(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /**
     * One strike as the server sends it. DAT is the strike's local time shifted by hoursShift: MainActivity and
     * MainService add 7 hours to DAT, so a strike minutesAgo old for them is written with hoursShift -7.
     */
    public static String strike(double lat, double lon, double amp, int typ, int minutesAgo, int hoursShift) {
        // Long factors keep the product from overflowing int. Example: minutesAgo 5, hoursShift -7
        // gives now minus 7 h 5 min; adding 7 hours brings it to 5 minutes ago.
        Date when = new Date(System.currentTimeMillis() - minutesAgo * 60000L + hoursShift * 3600000L);
        // Formatted in the JVM's default time zone, with no zone in the text.
        String dat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(when);
        // Every field, numbers included, is sent as a quoted string.
        return "{\"DAT\":\"" + dat + "\",\"LAT\":\"" + lat + "\",\"LON\":\"" + lon + "\",\"AMP\":\"" + amp
                + "\",\"TYP\":\"" + typ + "\"}";
    }

    /** Runs the main looper until the condition holds: the app's downloads finish on real background threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs what background threads posted to the main thread, so the condition sees their
            // effects.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The condition is checked before the deadline, so a success on the last pass still
            // counts.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the app");
            }
            Thread.sleep(20);
        }
    }

    /** Waits until the downloads queued so far on AsyncTask's serial executor are over, then runs what they posted. */
    public static void waitForDownloads() throws Exception {
        final AtomicBoolean over = new AtomicBoolean();
        // The serial executor runs tasks one at a time in order, so this marker runs only after
        // every download queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            public void run() {
                over.set(true);
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return over.get();
            }
        });
        // The marker may turn true after the last idle in waitFor, so this idle runs what the
        // downloads posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the map shown in the activity has its rings drawn, and returns that map. */
    public static GoogleMap waitForRings(Activity activity) throws Exception {
        final GoogleMap map = ((MapView) activity.findViewById(R.id.mapView)).getMap();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The rings are the map's circles; any circle counts as drawn.
                return !map.getCircles().isEmpty();
            }
        });
        return map;
    }
}
