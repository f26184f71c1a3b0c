/*
 * Runs a background loop that downloads a JSON list of lightning strikes, keeps those matching the
 * user's type and amplitude settings, measures how far each lies from the device's last stored
 * position, and can post a warning notification for strikes within 10 km. A Google Play services
 * location client writes the latest latitude and longitude as strings into the app's shared
 * preferences file, and CheckDistances reads them back from there rather than from fields. The
 * loop is a chain of CountDownTimers. onStartCommand starts a 2-second timer, its onFinish chooses
 * a feed URL from the Wi-Fi network name and runs DownloadLightning, and onPostExecute starts the
 * next 60-second timer from its outcome branches. The period_time flags and MyArrList are reset at
 * the start of each onPostExecute and filled by CheckDistances before the alert decision reads
 * them.
 */
package com.calviza.kumwellactivation.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.calviza.kumwellactivation.R;
import com.calviza.kumwellactivation.activities.DialogAlarmActivity;
import com.calviza.kumwellactivation.utils.CheckInternetGPS;
import com.calviza.kumwellactivation.utils.DistanceCalculator;
import com.calviza.kumwellactivation.utils.GetWifiSSID;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own connection callback, connection-failure listener and location listener, so the
 * client built in buildGoogleApiClient reports straight back into this instance.
 */
public class MainService extends Service implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {
    private static final String TAG = "MainService";


    /**
     * Band flags that CheckDistances sets to 1: period_time3 for a strike within 5 km,
     * period_time2 for over 5 up to 10 km, period_time1 for over 10 up to 12 km, and period_time10
     * for beyond 12 km or when no position is stored. onPostExecute zeroes them before parsing, so
     * they describe only the current download, and several can be 1 at once.
     */
    private int period_time1, period_time2, period_time3, period_time10;

    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * Requested location interval of 10 s; the fastest interval below is derived as half of it,
     * 5000 ms.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS =
            UPDATE_INTERVAL_IN_MILLISECONDS / 2;
    /**
     * Last fix from getLastLocation; it can stay null until the fused provider has a location,
     * which is why both readers check it before use.
     */
    private Location mLastLocation;
    private LatLng myLocation;

    /**
     * Copies of myLocation's coordinates; the position CheckDistances uses comes from shared
     * preferences, not from these fields.
     */
    private double latitude_map;
    private double longtitude_map;
    /**
     * Holds the most recently started timer so onDestroy can cancel it; each TimerTask call
     * replaces the reference.
     */
    private CountDownTimer cdt;
    /**
     * Scratch entry for one strike; CheckDistances assigns a fresh map per call before adding it
     * to MyArrList, so list entries do not share state.
     */
    private HashMap<String, Object> map;
    /**
     * Strikes found within 12 km in the current download, each holding latitude, longtitude,
     * distance and a type from 1 to 3; onPostExecute recreates it per response and uses its size
     * to decide whether any alert is needed.
     */
    private ArrayList<HashMap<String, Object>> MyArrList;
    private SharedPreferences sharedPreferences;
    private Context context;
    /**
     * Guards onStartCommand so that a repeated start request does not launch a second, parallel
     * timer chain.
     */
    private boolean isRunning;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        isRunning = false;

        // Cached handle used by onPostExecute; other methods fetch the same named file again, and
        // getSharedPreferences returns one shared instance per name, so they all see the same
        // stored values.
        sharedPreferences = getSharedPreferences("kumwellactivation", MODE_PRIVATE);

        // The client must exist before connect(); buildGoogleApiClient also prepares
        // mLocationRequest, which onConnected needs when it requests updates.
        buildGoogleApiClient();
        mGoogleApiClient.connect();

    }

    @Override
    public int onStartCommand(Intent i, int flags, int startId) {

        // A second startService call on a running instance reaches this method again; the flag
        // stops it from starting another timer chain.
        if(!isRunning) {
            isRunning = true;
            // The first poll runs after 2 seconds; later polls are scheduled by onPostExecute.
            TimerTask(2000L);
        }

        // Asks the system to recreate the service if it is killed; the intent is not read, so a
        // restart with a null intent does not affect this method.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Cancelling cdt stops the pending onFinish, which ends the polling chain for this
        // instance.
        isRunning = false;
        if (cdt != null) {
            cdt.cancel();
        }

        // Updates can be removed only while connected; if the client never connected,
        // requestLocationUpdates never ran, since it is called from onConnected.
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }

        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started service only; binding is not supported, so clients get null.
        return null;
    }

    /**
     * Connection failures are ignored and not retried, so no location updates are registered and
     * CheckDistances keeps using whatever position was stored earlier, or its defaults.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int i) {
        // The connection to Google Play services was lost for some reason. We call connect() to
        // attempt to re-establish the connection.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Runs once the client is connected: stores the last known position so the first poll has
        // one right away, then subscribes this listener to updates using mLocationRequest.
        Log.i(TAG, "onConnected Start");

        // Gets the most recent location currently available.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        if (mLastLocation != null) {
            myLocation = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
            latitude_map = myLocation.latitude;
            longtitude_map = myLocation.longitude;
            // Positions are stored as strings because CheckDistances parses them back with
            // Double.valueOf; commit writes synchronously, so the next read sees the new values.
            SharedPreferences sharedPreferences = getSharedPreferences("kumwellactivation", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("mylocation_lat", String.valueOf(latitude_map));
            editor.putString("mylocation_lng", String.valueOf(longtitude_map));
            editor.commit();

        }
        // Updates are requested at roughly 10 s and no faster than 5 s and arrive in
        // onLocationChanged until onDestroy removes them.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);

    }

    /**
     * Registers this service for both callbacks and the location API, then builds the request used
     * later by onConnected.
     */
    private synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .addOnConnectionFailedListener(this)
                .build();
        createLocationRequest();
    }

    /**
     * Sets up the location request with a fast update interval (5 seconds) and high accuracy.
     */
    private void createLocationRequest() {
        mLocationRequest = new LocationRequest();

        // Sets the desired interval for active location updates. This interval is
        // inexact. You may not receive updates at all if no location sources are available, or
        // you may receive them slower than requested. You may also receive updates faster than
        // requested if other applications are requesting location at a faster interval.
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);

        // Sets the fastest rate for active location updates. This interval is exact, and your
        // application will never receive updates faster than this value.
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);

        // High accuracy lets the fused provider use GPS where it is available.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Keeps the stored position current between polls; the timer's onFinish may also overwrite
        // it with getLastLocation.
        myLocation = new LatLng(location.getLatitude(), location.getLongitude());
        latitude_map = myLocation.latitude;
        longtitude_map = myLocation.longitude;
        SharedPreferences sharedPreferences = getSharedPreferences("kumwellactivation", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("mylocation_lat", String.valueOf(latitude_map));
        editor.putString("mylocation_lng", String.valueOf(longtitude_map));
        editor.commit();
    }

/*Check Distance by my Position and Place of Latitude ,Longtitude*/
    private Boolean CheckDistances(Double latitude_lightning, Double longtitude_lightning) {
        // Classifies one strike by great-circle distance from the stored device position, records
        // it in MyArrList and raises the matching period_time flag. Returns true when a band
        // matched or no position is stored, and false when usage is disabled or the distance fits
        // no band; onPostExecute does not use the return value.
        SharedPreferences sharedPreferences = getSharedPreferences("kumwellactivation", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // With nothing stored these defaults are used, and the comparison below treats exact
        // equality with both as "no position", which goes to the else branch and sets
        // period_time10.
        Double latitude
                = Double.valueOf(sharedPreferences.getString("mylocation_lat", "15.00000"));
        Double longtitude
                = Double.valueOf(sharedPreferences.getString("mylocation_lng", "99.00000"));

        // The default position means no location has been stored yet
        if((latitude != 15.00000) || (longtitude != 99.00000)){
            map = new HashMap<String, Object>();
            DistanceCalculator distanceCalculator = new DistanceCalculator();

            // Band limits in kilometres: dMax2 = 5, dMax1 = 10, dMax3 = 12. Example: a strike 7.3
            // km away fails > 12 and the 10–12 test, passes 5 < 7.3 <= 10 and becomes type 2.
            double dMax1 = 10.0,
                    dMax2 = 5.0,
                    dMax3 = 12.0;

            Integer set_alarm_area_10km = sharedPreferences.getInt("area_1", 0);
            Integer set_diff_area = sharedPreferences.getInt("area_2", 0);
            // Distance work happens only when enable_usage is 1; otherwise the strike is dropped
            // with false and no flag changes.
            Boolean checkDateTime = checkExpiredDate();

            if (checkDateTime) {

                Double distance = distanceCalculator.greatCircleInKilometers(latitude, longtitude, latitude_lightning, longtitude_lightning);
                // Beyond 12 km the strike is not added to MyArrList; only period_time10 records
                // that a far strike was seen.
                if ((distance > dMax3)) {
                    period_time10 = 1;
                    return true;
                } else if ((distance <= dMax3) &&
                        (distance > dMax1)) {
                    // Types 1, 2 and 3 stand for the 10–12 km, 5–10 km and within-5 km bands; the
                    // same three keys are written in each case.
                    map.put("latitude", latitude_lightning); //latitude
                    map.put("longtitude", longtitude_lightning);
                    map.put("distance", distance); //distance
                    map.put("type", 1);
                    MyArrList.add(map);
                    period_time1 = 1;
                    return true;
                } else if ((distance <= dMax1) &&
                        (distance > dMax2)) {
                    map.put("latitude", latitude_lightning); //latitude
                    map.put("longtitude", longtitude_lightning);
                    map.put("distance", distance); //distance
                    map.put("type", 2);

                    MyArrList.add(map);
                    period_time2 = 1;
                    // The 5–10 km and within-5 km bands also store the same fixed "Area" text; the
                    // 10–12 km band leaves it unchanged.
                    editor.putString("Area", "สถานที่ที่ท่านอยู่");
                    editor.commit();
                    return true;
                } else if (distance <= dMax2) {
                    map.put("latitude", latitude_lightning); //latitude
                    map.put("longtitude", longtitude_lightning);
                    map.put("distance", distance); //distance
                    map.put("type", 3);

                    MyArrList.add(map);
                    period_time3 = 1;
                    editor.putString("Area", "สถานที่ที่ท่านอยู่");
                    editor.commit();
                    return true;
                }
                // Reached only if the distance compares false against every bound, as with NaN,
                // since the four tests above cover all real values.
                return false;
            } else {
                return false;
            }
        }else{
            // No stored position: handled like a far strike, so the alert logic records
            // period_time10 rather than a near band.
            period_time10 = 1;
            return true;
        }

    }

    /**
     * Fetches the feed text on a background thread, then parses and acts on it on the main thread,
     * where onPostExecute also creates the next CountDownTimer on the main thread's looper.
     */
    private class DownloadLightning extends AsyncTask<String, Void, String> {

        private static final String TAG = "SDownloadLightning";
        public DownloadLightning() {

        }


        @Override
        protected String doInBackground(String... params) {
            // Only the first argument is used; TimerTask passes exactly one URL.
            return downloadURL(params[0]);
        }

        private String downloadURL(String Url) {

            StringBuilder stringBuilder = new StringBuilder();

            // An IOException or SecurityException yields null, which onPostExecute handles like an
            // empty response by retrying after 60 seconds.
            try {
                // create a url object
                URL url = new URL(Url);

                // create a url connection object
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();


                // Reading the response code sends the request before the stream is opened; the
                // code itself is not checked, and for error statuses getInputStream throws an
                // IOException, so the method returns null.
                urlConnection.getResponseCode();


                // pass the url connection to the reader
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                // Reads in 500-character chunks until read returns -1; a zero-length read appends
                // nothing and loops again.
                char[] buff = new char[500];
                int chars;
                while (true) {
                    chars = reader.read(buff);
                    if (chars < 0)
                        break;
                    if (chars > 0)
                        stringBuilder.append(String.copyValueOf(buff, 0, chars));//Return a String object which represents the char sequence of the specified subarray of a char array

                }

                reader.close();

            } catch (IOException | SecurityException e) {
                return null;

            }

            // convert the stringBuilder to String and return it
            return stringBuilder.toString();
        }


        @Override
        protected void onPostExecute(String readJSON) {
            // Runs on the main thread after the download. Resets per-poll state, classifies
            // accepted strikes through CheckDistances, then picks at most one notification from
            // the nearest band and schedules the next poll.
            super.onPostExecute(readJSON);

            // A new list per response, so strikes from the previous poll do not carry over into
            // this alert decision.
            MyArrList = new ArrayList<HashMap<String, Object>>();
            MyArrList.clear();

            // Flags are cleared here for the same reason; CheckDistances only sets them to 1,
            // never back to 0.
            period_time1 = 0;
            period_time2 = 0;
            period_time3 = 0;
            period_time10 = 0;

            // A failed download or an empty JSON array skips parsing and polls again in 60
            // seconds.
            if (readJSON == null) {
                TimerTask(60 * 1000L);
            } else if ("[ ]".equals(readJSON)) {
                TimerTask(60 * 1000L);
            } else if ("[]".equals(readJSON)) {
                TimerTask(60 * 1000L);
            } else {


                // Keys expected in each strike object: the time, latitude, longitude, amplitude
                // and type fields read below.
                final String DAT = "DAT";
                final String LAT = "LAT";
                final String LON = "LON";
                final String AMP = "AMP";
                final String TYP = "TYP";


                // A JSONException or ParseException from any strike aborts the loop, skipping the
                // remaining strikes and the alert decision, and goes straight to a 60-second
                // retry.
                try {
                    // The response must be a JSON array of objects; a top-level object or
                    // malformed text throws JSONException.
                    JSONArray jsonArray = new JSONArray(readJSON);
                    int jsonArrayLength = jsonArray.length();

                    // One editor is shared by the strike loop and the alert decision below, with
                    // commits along the way.
                    SharedPreferences.Editor editor = sharedPreferences.edit();

                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            String strdate = jsonObject.getString(DAT);
                            // DAT is split on "T" into a date part and a time part, which are
                            // rejoined with a space to fit the pattern below.
                            String[] parts = strdate.split("T");
                            Log.d(TAG, "onPostExecute: Merce = " + parts[0] + " " + parts[1]);

                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            java.util.Date date_lightning = dateFormat.parse(parts[0] + " " + parts[1]);
                            Calendar c = Calendar.getInstance();
                            c.setTime(date_lightning);
                            // Shifts the parsed time forward by 7 hours; for example a time part
                            // of 20:15:00 becomes 03:15:00 on the following day.
                            c.add(Calendar.HOUR, 7);
                            java.util.Date date1 = dateFormat.parse(dateFormat.format(c.getTime()));

                            String pattern = "yyyy-MM-dd HH:mm:ss";
                            DateFormat df = new SimpleDateFormat(pattern);
                            Date todayDate = new Date();
                            System.out.println(df.format(todayDate));

                            Date date3 = df.parse(df.format(todayDate));

                            Date date4 = df.parse(df.format(date1));

                            // Value Setting
                            final Integer share_chb_cc_and_cg = sharedPreferences.getInt("share_chb_cc_and_cg", 2);
                            // Stored filter settings with defaults 2, 2 and 1, so with nothing
                            // saved only the last branch is active. They are checked in order, and
                            // the first one equal to 1 decides the filter.
                            final Integer share_chb_cloud_to_cloud = sharedPreferences.getInt("share_chb_cloud_to_cloud", 2);
                            final Integer share_chb_cloud_to_ground = sharedPreferences.getInt("share_chb_cloud_to_ground", 1);

                            // Setting 1 here accepts strikes of any TYP; the two branches below
                            // accept only TYP 2 or only TYP 1.
                            if (share_chb_cc_and_cg == 1) {
                                final Double amp = Double.valueOf(jsonObject.getString(AMP));
                                // Amplitude is compared by magnitude, so negative values count:
                                // -6.2 passes, while 4.5 and -4.9 do not.
                                if (Math.abs(amp) > 4.99) {
                                    // setting_alarm records which filter branch (1, 2 or 3)
                                    // accepted the last strike; it is committed per accepted
                                    // strike, before the distance check.
                                    editor.putInt("setting_alarm", 1);
                                    editor.commit();
                                    final Double latitude_lightning = Double.valueOf(jsonObject.getString(LAT));
                                    final Double longtitude_lightning = Double.valueOf(jsonObject.getString(LON));

                                    CheckDistances(latitude_lightning, longtitude_lightning);

                                }
                            } else {
                                if (share_chb_cloud_to_cloud == 1) {
                                    // TYP is read only when a type filter is active; with the
                                    // any-type setting it is ignored.
                                    final Integer typ_cloud_to_cloud = Integer.valueOf(jsonObject.getString(TYP));
                                    if (typ_cloud_to_cloud == 2) {
                                        final Double amp = Double.valueOf(jsonObject.getString(AMP));
                                        if (Math.abs(amp) > 4.99) {

                                            editor.putInt("setting_alarm", 2);
                                            editor.commit();

                                            final Double latitude_lightning = Double.valueOf(jsonObject.getString(LAT));
                                            final Double longtitude_lightning = Double.valueOf(jsonObject.getString(LON));

                                            CheckDistances(latitude_lightning, longtitude_lightning);
                                        }
                                    }
                                } else {
                                    if (share_chb_cloud_to_ground == 1) {
                                        final Integer typ_cloud_to_ground = Integer.valueOf(jsonObject.getString(TYP));
                                        if (typ_cloud_to_ground == 1) {
                                            final Double amp = Double.valueOf(jsonObject.getString(AMP));
                                            if (Math.abs(amp) > 4.99) {
                                                editor.putInt("setting_alarm", 3);
                                                editor.commit();

                                                final Double latitude_lightning = Double.valueOf(jsonObject.getString(LAT));
                                                final Double longtitude_lightning = Double.valueOf(jsonObject.getString(LON));

                                                CheckDistances(latitude_lightning, longtitude_lightning);
                                            }
                                        }
                                    }
                                }
                            }


                        }
                    }


                    // Alert settings are read after all strikes are classified; close_alarm, sound
                    // and vibration each default to 1.
                    final Integer close_alarm_value = sharedPreferences.getInt("close_alarm", 1);

                    Integer share_chb_sound_on_off = sharedPreferences.getInt("share_chb_sound_on_off", 1);
                    Integer share_chb_vibration_on_off = sharedPreferences.getInt("share_chb_vibration_on_off", 1);

                    // expired
                    String dateFinish
                            = sharedPreferences.getString("dateFinish","2016-11-16 12:08:43");

                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date_now = new Date();

                    Date date_finish = dateFormat.parse(dateFinish);

                    // The current time is formatted and reparsed to drop milliseconds before the
                    // comparison; alerts proceed only when now is strictly later than the stored
                    // dateFinish.
                    boolean isExpire
                            = dateFormat.parse(dateFormat.format(date_now)).compareTo(date_finish) > 0 ;

                    // When the current time is not past dateFinish, no alert is considered and the
                    // final else schedules the next poll.
                    if (isExpire) {


                        // A close_alarm value other than 1 turns alerts off: strikes are still
                        // classified, but only a retry is scheduled.
                        if (close_alarm_value == 1) {

                            int arrlist = MyArrList.size();
                            // An empty list means no strike within 12 km passed the filters, so
                            // there is nothing to report.
                            if (arrlist == 0) {
                                TimerTask(1000 * 60L);
                            } else {

                                final Integer close_alarm_time_value = sharedPreferences.getInt("close_alarm_time", 0);
                                // Bands are tested nearest first, so when one download has strikes
                                // at 11 km and 4 km, period_time1 and period_time3 are both 1 and
                                // the within-5 km alert wins.
                                if (period_time3 == 1) {


                                    // Records the band that fired as periodtime3 = 3 with the
                                    // other three keys zeroed, so a reader of these preferences
                                    // sees one band at a time.
                                    editor.putInt("periodtime3",3);

                                    editor.putInt("periodtime2", 0);
                                    editor.putInt("periodtime1", 0);
                                    editor.putInt("periodtime10",0);

                                    editor.commit();

                                    // Creates an explicit intent for an Activity in your app
                                    Intent intent = new Intent(getApplicationContext(), DialogAlarmActivity.class);

                                    // Request code 15 with FLAG_UPDATE_CURRENT means both alert
                                    // levels reuse one PendingIntent slot; FLAG_ONE_SHOT lets it
                                    // open DialogAlarmActivity once.
                                    PendingIntent resultPendingIntent
                                            = PendingIntent.getActivity(
                                            getApplicationContext(),
                                            15,
                                            intent,
                                            PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT
                                    );
                                    // The sound-on variants use the device's default ringtone, not
                                    // the notification sound.
                                    Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

                                    // Sound and vibration settings use 1 for on and 2 for off,
                                    // giving four builders that differ in setVibrate, setSound
                                    // and, with both off, setLights; other values match no branch
                                    // and post nothing.
                                    if ((share_chb_vibration_on_off == 1) &&
                                            (share_chb_sound_on_off == 1)) { //Vibration 1,Sound 1


                                        // The vibration pattern alternates off and on durations
                                        // starting with a delay: wait 1 s, vibrate 1 s, wait 1 s,
                                        // vibrate 1 s, wait 1 s.
                                        Notification notification = new NotificationCompat.Builder(getApplicationContext())
                                                .setSmallIcon(R.mipmap.ic_launcher)
                                                .setContentIntent(resultPendingIntent)
                                                .setContentTitle("Critical Warning")
                                                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                                                .setContentText("ขณะนี้มีประจุฟ้าผ่าอยู่ในรัศมี 5 km จากจุดที่เลือก ให้หลบเลี่ยงจากที่โล่งแจ้งเข้าไปภายในอาคารด่วนที่สุด เพื่อความปลอดภัย")
                                                .setAutoCancel(true)
                                                .setSound(alarmSound)
                                                .build();
                                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                                        // IDs 150–153 for this level and 160–163 for the 10 km
                                        // level differ per sound/vibration combination, so a
                                        // repeat alert with the same settings replaces the earlier
                                        // notification instead of stacking.
                                        notificationManager.notify(150, notification);

                                        // Each posting branch schedules the next poll 60 seconds
                                        // later.
                                        TimerTask(60 * 1000L);
                                    } else if ((share_chb_vibration_on_off == 1) &&
                                            (share_chb_sound_on_off == 2)) { //Vibration 1,Sound 2

                                        Notification notification = new NotificationCompat.Builder(getApplicationContext())
                                                .setSmallIcon(R.mipmap.ic_launcher)
                                                .setContentIntent(resultPendingIntent)
                                                .setContentTitle("Critical Warning")
                                                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                                                .setContentText("ขณะนี้มีประจุฟ้าผ่าอยู่ในรัศมี 5 km จากจุดที่เลือก ให้หลบเลี่ยงจากที่โล่งแจ้งเข้าไปภายในอาคารด่วนที่สุด เพื่อความปลอดภัย")
                                                .setAutoCancel(true)
                                                .build();
                                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                                        notificationManager.notify(151, notification);

                                        TimerTask(60 * 1000L);
                                    } else if ((share_chb_vibration_on_off == 2) &&
                                            (share_chb_sound_on_off == 1)) { //Vibration 2,Sound 1

                                        Notification notification = new NotificationCompat.Builder(getApplicationContext())
                                                .setSmallIcon(R.mipmap.ic_launcher)
                                                .setContentIntent(resultPendingIntent)
                                                .setContentTitle("Critical Warning")
                                                .setContentText("ขณะนี้มีประจุฟ้าผ่าอยู่ในรัศมี 5 km จากจุดที่เลือก ให้หลบเลี่ยงจากที่โล่งแจ้งเข้าไปภายในอาคารด่วนที่สุด เพื่อความปลอดภัย")
                                                .setAutoCancel(true)
                                                .setSound(alarmSound)

                                                .build();

                                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                                        notificationManager.notify(152, notification);

                                        TimerTask(60 * 1000L);
                                    } else if ((share_chb_vibration_on_off == 2) &&
                                            (share_chb_sound_on_off == 2)) { //Vibration 2,Sound 2

                                        // With both sound and vibration off, a red light blinking
                                        // 3 s on and 3 s off is the only extra cue, on devices
                                        // that have a notification light.
                                        Notification notification = new NotificationCompat.Builder(getApplicationContext())
                                                .setSmallIcon(R.mipmap.ic_launcher)
                                                .setContentIntent(resultPendingIntent)
                                                .setContentTitle("Critical Warning")
                                                .setLights(Color.RED, 3000, 3000)
                                                .setContentText("ขณะนี้มีประจุฟ้าผ่าอยู่ในรัศมี 5 km จากจุดที่เลือก ให้หลบเลี่ยงจากที่โล่งแจ้งเข้าไปภายในอาคารด่วนที่สุด เพื่อความปลอดภัย")
                                                .setAutoCancel(true)
                                                .build();

                                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                                        notificationManager.notify(153, notification);

                                        TimerTask(60 * 1000L);
                                    }


                                } else if (period_time2 == 1) {

                                    // Same pattern as the within-5 km case, with periodtime2 = 2,
                                    // the "Normal Warning" title and the same request code 15.
                                    editor.putInt("periodtime3",0);
                                    editor.putInt("periodtime2", 2);
                                    editor.putInt("periodtime1", 0);
                                    editor.putInt("periodtime10",0);

                                    editor.commit();

                                    Intent intent = new Intent(getApplicationContext(), DialogAlarmActivity.class);
                                    PendingIntent resultPendingIntent
                                            = PendingIntent.getActivity(
                                            getApplicationContext(),
                                            15,
                                            intent,
                                            PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT
                                    );
                                    Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

                                    if ((share_chb_vibration_on_off == 1) &&
                                            (share_chb_sound_on_off == 1)) { //Vibration 1,Sound 1

                                        Notification notification = new NotificationCompat.Builder(getApplicationContext())
                                                .setSmallIcon(R.mipmap.ic_launcher)
                                                .setContentIntent(resultPendingIntent)
                                                .setContentTitle("Normal Warning")
                                                .setContentText("ขณะนี้มีประจุฟ้าผ่าอยู่ในรัศมี 10 km จากบริเวณที่ท่านเลือกอยู่")
                                                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                                                .setAutoCancel(true)
                                                .setSound(alarmSound)
                                                .build();
                                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                                        notificationManager.notify(160, notification);
                                        TimerTask(60 * 1000L);
                                    } else if ((share_chb_vibration_on_off == 1) &&
                                            (share_chb_sound_on_off == 2)) { //Vibration 1,Sound 2

                                        Notification notification = new NotificationCompat.Builder(getApplicationContext())
                                                .setSmallIcon(R.mipmap.ic_launcher)
                                                .setContentIntent(resultPendingIntent)
                                                .setContentTitle("Normal Warning")
                                                .setContentText("ขณะนี้มีประจุฟ้าผ่าอยู่ในรัศมี 10 km จากบริเวณที่ท่านเลือกอยู่")
                                                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                                                .setAutoCancel(true)
                                                .build();
                                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                                        notificationManager.notify(161, notification);
                                        TimerTask(60 * 1000L);
                                    } else if ((share_chb_vibration_on_off == 2) &&
                                            (share_chb_sound_on_off == 1)) { //Vibration 2,Sound 1

                                        Notification notification = new NotificationCompat.Builder(getApplicationContext())
                                                .setSmallIcon(R.mipmap.ic_launcher)
                                                .setContentIntent(resultPendingIntent)
                                                .setContentTitle("Normal Warning")
                                                .setContentText("ขณะนี้มีประจุฟ้าผ่าอยู่ในรัศมี 10 km จากบริเวณที่ท่านเลือกอยู่")
                                                .setAutoCancel(true)
                                                .setSound(alarmSound)
                                                .build();
                                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                                        notificationManager.notify(162, notification);
                                        TimerTask(60 * 1000L);
                                    } else if ((share_chb_vibration_on_off == 2) &&
                                            (share_chb_sound_on_off == 2)) { //Vibration 2,Sound 2

                                        Notification notification = new NotificationCompat.Builder(getApplicationContext())
                                                .setSmallIcon(R.mipmap.ic_launcher)
                                                .setContentIntent(resultPendingIntent)
                                                .setContentTitle("Normal Warning")
                                                .setContentText("ขณะนี้มีประจุฟ้าผ่าอยู่ในรัศมี 10 km จากบริเวณที่ท่านเลือกอยู่")
                                                .setLights(Color.RED, 3000, 3000)
                                                .setAutoCancel(true)
                                                .build();
                                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                                        notificationManager.notify(163, notification);
                                        TimerTask(60 * 1000L);
                                    }

                                } else if (period_time1 == 1) {
                                    // The 10–12 km band records periodtime1 = 1 and posts no
                                    // notification.
                                    editor.putInt("periodtime3", 0);
                                    editor.putInt("periodtime2", 0);
                                    editor.putInt("periodtime1", 1);
                                    editor.putInt("periodtime10",0);
                                    editor.commit();

                                    TimerTask(60 * 1000L);

                                } else if(period_time10 == 1) {
                                    editor.putInt("periodtime3", 0);
                                    editor.putInt("periodtime2", 0);
                                    editor.putInt("periodtime1", 0);
                                    editor.putInt("periodtime10",10);

                                    editor.commit();

                                    TimerTask(60 * 1000L);

                                }



                            }

                        } else {
                            TimerTask(60 * 1000L);

                        }

                    } else {
                        TimerTask(60 * 1000L);

                    }

                } catch (JSONException e) {
                    // Parse failures fall back to the same 60-second retry as an empty feed.
                    e.printStackTrace();
                    TimerTask(60 * 1000L);
                } catch (ParseException e) {
                    e.printStackTrace();
                    TimerTask(60 * 1000L);
                }
            }



        }
    }

    /*Start Check Expired*/
    private boolean checkExpiredDate() {

        SharedPreferences sharedPreferences = getSharedPreferences("kumwellactivation", MODE_PRIVATE);

        int expired = sharedPreferences.getInt("expired",2);
        String expiredDate = sharedPreferences.getString("expiredDate","2016-11-16 12:08:43");
        String newExpiredDate = sharedPreferences.getString("newExpiredDate","2018-11-16 12:08:43");
        int enable_usage = sharedPreferences.getInt("enable_usage",2);

        // Returns true only when enable_usage is 1; the value defaults to 2, so usage stays off
        // until something stores 1.
        if(enable_usage==1) {
            return  true;
        }else{
            return false;
        }



    }


    private void TimerTask(final Long timerPeriod) {


        // Starts a one-shot delay of timerPeriod ms, after which onFinish gathers network state
        // and location and launches a download; the 10-second tick has no effect because onTick is
        // empty. It must be called on a thread with a Looper, which holds for onStartCommand and
        // onPostExecute.
        cdt = new CountDownTimer(timerPeriod, 10000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {

                // isWiFi stays false when no network is available, which sends the request to the
                // default feed URL.
                CheckInternetGPS checkInternetGPS = new CheckInternetGPS();
                Boolean isWiFi = false;
                if (checkInternetGPS.isNetworkAvailable(getApplicationContext())) {

                    isWiFi = checkInternetGPS.isWiFi(getApplicationContext());

                }
                //GetCurrentLocation
                if (mGoogleApiClient.isConnected())
                    mLastLocation = LocationServices.FusedLocationApi.getLastLocation(
                            mGoogleApiClient);

                // Refreshes the stored position from the latest fix when the client is connected;
                // otherwise the previous mLastLocation, if any, is stored again.
                if (mLastLocation != null) {
                    myLocation = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
                    latitude_map = myLocation.latitude;
                    longtitude_map = myLocation.longitude;
                    SharedPreferences sharedPreferences = getSharedPreferences("kumwellactivation", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("mylocation_lat", String.valueOf(latitude_map));
                    editor.putString("mylocation_lng", String.valueOf(longtitude_map));
                    editor.commit();

                }

                // On Wi-Fi the network name picks one of several feed endpoints; other connections
                // and unlisted names use the default endpoint.
                String urlName = "";

                if (isWiFi) {
                    GetWifiSSID getWifiSSID = new GetWifiSSID();

                    // The cases below include the surrounding double quotes, so the returned name
                    // must carry them to match.
                    String ssid = getWifiSSID.GetWifi6(getApplicationContext());
                    if (ssid != "<unknown ssid>") {
                        switch (ssid) {
                            case "\"Guest's iPad\"":
                                urlName = "http://203.0.113.10/LLSApp/test_feed01.php";
                                break;
                            case "\"WWT2_5G\"":
                                urlName = "http://203.0.113.10/LLSApp/test_feed01.php";
                                break;
                            case "\"WWT2_2.4G\"":
                                urlName = "http://203.0.113.10/LLSApp/test_feed01.php";
                                break;
                            case "\"CAT-Mobile\"":
                                urlName = "http://203.0.113.10/LLSApp/test_feed01.php";
                                break;
                            case "\"plus+\"":
                                urlName = "http://www.share-host.example/test_feed01.php";
                                break;
                            case "\"WWT_Wifi\"":
                                urlName = "http://203.0.113.10/LLSApp/test_feed01.php";
                                break;
                            case "\"Calviza\"":
                                urlName = "http://172.17.4.240/LLSApp/mgetlast15Set.php";
                                break;
                            case "\"Acc 2nd Floor\"":
                                urlName = "http://172.17.4.240/LLSApp/mgetlast15Set.php";
                                break;
                            case "\"IT 2nd Floor\"":
                                urlName = "http://172.17.4.240/LLSApp/mgetlast15Set.php";
                                break;
                            case "\"DTT 3rd Floor\"":
                                urlName = "http://172.17.4.240/LLSApp/mgetlast15Set.php";
                                break;
                            case "\"Detection\"":
                                urlName = "http://172.17.4.240/LLSApp/mgetlast15Set.php";
                                break;
                            default:
                                urlName = "http://203.0.113.10/LLSApp/mgetlast15Set.php";
                                break;
                        }
                    } else {
                        urlName = "http://203.0.113.10/LLSApp/mgetlast15Set.php";
                    }

                } else {
                    urlName = "http://203.0.113.10/LLSApp/mgetlast15Set.php"; //basic
                }

                Log.i(TAG, "urlname : "+urlName);

                // An AsyncTask instance can run once, so a new one is created per poll; its
                // onPostExecute schedules the following timer.
                new DownloadLightning().execute(urlName);

            }
        };
        cdt.start();
    }



}
