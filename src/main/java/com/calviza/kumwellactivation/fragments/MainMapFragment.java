package com.calviza.kumwellactivation.fragments;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.calviza.kumwellactivation.R;
import com.calviza.kumwellactivation.database.DatabaseHelper;
import com.calviza.kumwellactivation.services.MainService3;
import com.calviza.kumwellactivation.utils.CheckInternetGPS;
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
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the connection and failure callback of mGoogleApiClient. Location updates
 * reach onLocationChanged only if a request is started with this listener.
 */
public class MainMapFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, com.google.android.gms.location.LocationListener{
    private static final String TAG = "MainMapFragement";
    /**
     * Update interval of 10 s, used for the location request built in onCreate.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000L;
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 5000L;
    private View rootView;
    /**
     * The MapView does not follow the fragment lifecycle by itself, so onCreate, onResume,
     * onPause, onDestroy and onLowMemory are each forwarded to it below.
     */
    MapView mMapView;
    /**
     * Null until onMapReady runs. Every later drawing call (buttons, download results,
     * onConnected) goes through this field.
     */
    private GoogleMap googleMap;
    ArrayList<LatLng> markerPoints;
    /**
     * Last position used for the camera and the rings. It is 0.0 until showSelectedArea or
     * onConnected sets it; getUserMapFromDatabase does not set it.
     */
    private double latitude_map;
    private double longtitude_map;

    /**
     * Built in onCreate, connected in onStart/onResume and disconnected in onPause/onStop, so
     * isConnected() is false while the screen is paused.
     */
    private GoogleApiClient mGoogleApiClient;
    private GoogleApiClient mGoogleClient;
    private Location mCurrentLocation;
    private LatLng myLocation;
    @SuppressWarnings("ResourceType")
    private UiSettings mUiSettings;
    private SharedPreferences sharedPreferences;
    private LocationManager mLocationManager;
    private LocationRequest mLocationRequest;

    /**
     * Rings of 10000 m (circle8) and 5000 m (circle4) around the position. They are always
     * assigned together, so checking circle8 for null covers both.
     */
    private Circle circle8;
    private Circle circle4;
    /**
     * 100 m dot at the position, assigned right after circle8 and circle4 in each drawing path.
     */
    private Circle mylocationCircle;

    /**
     * Legend panel that button_description toggles between GONE and VISIBLE.
     */
    private LinearLayout linear_time_color;
    private Button button_maptype_normal, button_maptype_satellite, button_description, button_location, button_refresh;

    private String pictureDay;

    /**
     * Database helper. It is opened in onCreate, so the new* fields are filled before any view or
     * map callback reads them.
     */
    DatabaseHelper myDb;
    /**
     * Endpoint for each DownloadLightning run. checkInternet sets it in onCreateView, and refresh
     * clicks reuse the same value.
     */
    private String urlName;


    /**
     * Factory with no arguments; the fragment needs no Bundle because all its settings come from
     * the database and device state.
     */
    public static MainMapFragment newInstance() {
        return new MainMapFragment();
    }

    /**
     * Loads the stored row first, so newMapType and newLat/newLon are ready before the map
     * callback or a download needs them. The client is only built here; the connection happens in
     * onStart. checkLocation may show a settings dialog. The request asks for high accuracy every
     * 10 s, with fixes accepted as often as every 1 s.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myDb = new DatabaseHelper(this.getActivity());
        // Overwrites the field defaults with the last row in the table. If the table is empty, the
        // defaults stay.
        getUserMapFromDatabase();

        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        mLocationManager = (LocationManager) this.getActivity().getSystemService(Context.LOCATION_SERVICE);
        checkLocation();

        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(UPDATE_INTERVAL_IN_MILLISECONDS)
                .setFastestInterval(1000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be set before initInstances, which looks up every button through it.
        rootView = inflater.inflate(R.layout.fragment_main_map, container, false);

        mMapView = (MapView) rootView.findViewById(R.id.mapView);

        // MapView requires onCreate with the saved state before getMapAsync, or the map never
        // initialises.
        mMapView.onCreate(savedInstanceState);

        // Resumed at once so the map starts rendering inside this first layout. onResume resumes
        // it again later.
        mMapView.onResume();

        initInstances();

        // Must run before getMapAsync, because the ready callback starts the first download with
        // urlName.
        checkInternet();

        try {
            // Prepares the Maps factories (camera updates, bitmap descriptors) before they are
            // used. A failure is only printed, and the callback still runs.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        // Runs on the main thread once the map is available. From here on googleMap is non-null.
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mMap) {

                googleMap = mMap;
                // Opening view at zoom 17 on a fixed point. The animateCamera call below replaces
                // it right away.
                LatLng bangkok = new LatLng(13.7563, 100.5018);

                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(bangkok,
                        17));


                // If permission is missing, this shows the request, or a rationale dialog first.
                // The boolean result does not change what follows.
                if (checkLocationPermission()) {
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                    }
                }

                markerPoints = new ArrayList<LatLng>();

                googleMap.getUiSettings().setRotateGesturesEnabled(true);

                LatLng myPosition = new LatLng(13.7563, 100.5018);//13.7563° N, 100.5018° E


                // Uses whatever position is stored so far: 0,0 on a first start, or the last fix
                // if onConnected or showSelectedArea already ran. Zoom 12 fits both rings on
                // screen.
                LatLng current_LatLong = new LatLng(latitude_map, longtitude_map);

                CameraPosition cameraPosition = new CameraPosition.Builder().target(current_LatLong).zoom(12).build();

                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                // An AsyncTask instance can execute only once, so each download, including those
                // from the refresh button, creates a new task.
                new DownloadLightning().execute(urlName);
                Log.d(TAG, "onMapReady: URLName"+urlName);
                // If the client connected before the map was ready, onConnected returned early
                // because googleMap was null. Calling it now draws the position that was skipped.
                if (mGoogleApiClient.isConnected()) {
                    onConnected(null);
                }




                // Starts MainService3 only when ActivityManager does not already list it, so
                // reopening the screen does not send a second start.
                boolean ret = isMyServiceRunning(MainService3.class);
                if (!ret){
                    Intent serviceIntent = new Intent(getActivity(), MainService3.class);
                    getActivity().startService(serviceIntent);
                }

            }
        });
        return rootView;
    }


    /**
     * Looks up the controls and sets their listeners. Every handler that touches the map reads
     * googleMap when it is clicked, not when it is set up.
     */
    private void initInstances() {

        button_maptype_normal = (Button) rootView.findViewById(R.id.button_maptype_normal);
        button_maptype_satellite = (Button) rootView.findViewById(R.id.button_maptype_satellite);
        button_description = (Button)rootView.findViewById(R.id.button_description);
        button_refresh = (Button)rootView.findViewById(R.id.button_refresh);
        button_location = (Button)rootView.findViewById(R.id.button_location);
        linear_time_color = (LinearLayout)rootView.findViewById(R.id.linear_time_color);

        //Set Layout Picture for Day 1
        pictureDay = "picture_day1.png";

        // Get Color
        final int background_button_click = ContextCompat.getColor(getContext(), R.color.colorGrey1);
        // Grey marks the active choice and white the inactive one. Both map-type buttons switch
        // these colours in opposite directions.
        final int background_button_notclick = ContextCompat.getColor(getContext(), R.color.white);

        // The starting colours match the map's default normal type and show the description button
        // as active.
        button_maptype_normal.setBackgroundColor(background_button_click);
        button_maptype_satellite.setBackgroundColor(background_button_notclick);

        button_description.setBackgroundColor(background_button_click);

        // Switches to the normal map and swaps the highlight. Clicking it again only repeats the
        // same state.
        button_maptype_normal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(button_maptype_normal.isClickable()) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    button_maptype_normal.setBackgroundColor(background_button_click);
                    button_maptype_satellite.setBackgroundColor(background_button_notclick);

                }

            }
        });

        // Mirror of the normal-type handler for the satellite map.
        button_maptype_satellite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(button_maptype_satellite.isClickable()) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    button_maptype_satellite.setBackgroundColor(background_button_click);
                    button_maptype_normal.setBackgroundColor(background_button_notclick);
                }
            }
        });

        // Toggles the legend and its button colour. A legend in INVISIBLE state matches neither
        // branch, so the click does nothing.
        button_description.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(linear_time_color.getVisibility() == View.GONE){
                    linear_time_color.setVisibility(View.VISIBLE);
                    button_description.setBackgroundColor(background_button_click);

                }else if(linear_time_color.getVisibility() == View.VISIBLE){
                    linear_time_color.setVisibility(View.GONE);
                    button_description.setBackgroundColor(background_button_notclick);

                }
            }
        });

        // Recentres on the last stored position at zoom 12 without querying location again, so it
        // shows wherever showSelectedArea or onConnected last put latitude_map/longtitude_map.
        button_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LatLng current_LatLong = new LatLng(latitude_map, longtitude_map);

                CameraPosition cameraPosition = new CameraPosition.Builder().target(current_LatLong).zoom(12).build();

                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        });

        // Starts a fresh download on urlName. The finished task clears the map and redraws the
        // rings and markers.
        button_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DownloadLightning().execute(urlName);
            }
        });


    }

    /**
     * Reads every row, and each pass overwrites the fields, so they end up holding the last row.
     * Columns are read by position 0 to 12, in the order the fields are declared at the bottom of
     * the class. With no rows, the defaults declared there stay. The cursor is closed afterwards.
     */
    private void getUserMapFromDatabase() {
        Cursor DBRet = myDb.getAllData();
        while (DBRet.moveToNext()) {
            newId = DBRet.getInt(0);
            newLat = DBRet.getString(1);
            newLon = DBRet.getString(2);
            newDateTimeWeather = DBRet.getString(3);
            newWeatherData = DBRet.getString(4);
            newExpiredDate = DBRet.getString(5);
            newCloseAlarm = DBRet.getInt(6);
            newMapType = DBRet.getInt(7);
            newAlarmType = DBRet.getInt(8);
            newDateFinish = DBRet.getString(9);
            newSoundSetting = DBRet.getInt(10);
            newSilentSetting = DBRet.getInt(11);
            newPeriodTime = DBRet.getInt(12);
        }
        DBRet.close();
    }

    /**
     * Updates the latitude and longitude of the row whose id was last read into newId, then
     * rereads so that newLat/newLon and the other fields match what is stored.
     */
    private void updateUserMapToDatabase(String lat, String Lon) {
        myDb.updateLatLon(String.valueOf(newId), lat, Lon);

        getUserMapFromDatabase();//getting new info for another update
    }

    /**
     * Builds the same client as onCreate does and replaces the field with it. A client built this
     * way is not connected until connect() is called.
     */
    private synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .addOnConnectionFailedListener(this)
                .build();
    }

    //----------------------------------Download Lightning-----------------------------------------------

    private class DownloadLightning extends AsyncTask<String, Void, String> {



        /**
         * Runs on a worker thread and uses only the first URL passed to execute.
         */
        @Override
        protected String doInBackground(String... urls) {
            return downloadURL(urls[0]);
        }

        private final static String TAG = "DownloadLightning";

        /**
         * getResponseCode sends the request. For an error status, getInputStream throws an
         * IOException, so the method returns null just as it does for a network failure or a
         * missing permission. On success the whole body is returned as one string.
         */
        private String downloadURL(String urlString) {
            //download raw data to data

            try {
                URL url = new URL(urlString);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                int responseCode = urlConnection.getResponseCode();
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                //Read data to string
                StringBuilder result = new StringBuilder();
                // The body is read in chunks of 500 chars. For example, a 1200-char body comes
                // back as reads of 500, 500 and 200, then -1 ends the loop.
                char[] inputBuffer = new char[500];
                int charRead;
                while((charRead = reader.read(inputBuffer)) >= 0) {
                    // Zero-length reads are skipped, so only real data is appended.
                    if (charRead > 0) {
                        result.append(String.copyValueOf(inputBuffer, 0, charRead));
                    }
                }
                reader.close();
                return result.toString();

            } catch(IOException | SecurityException e) {
                return null;
            }
        }

        /**
         * Runs on the main thread after the download, where it is allowed to touch googleMap and
         * the circles.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!isAdded()) {
                return; // the screen was left before the download finished
            }

            // A failed download still redraws the rings, so the screen shows the position with no
            // strikes.
            if(result == null){
                googleMap.clear();
                showSelectedArea(); // add 5km and 10km red circle
            }else if(result=="[ ]"){
                googleMap.clear();
                showSelectedArea(); // add 5km and 10km red circle
            }else if(result=="[]"){
                googleMap.clear();
                showSelectedArea(); // add 5km and 10km red circle
            }else {

                // Clearing first removes the previous run's markers and circles, so each download
                // replaces the old set and does not add to it.
                googleMap.clear(); // Clear Maker
                showSelectedArea(); // add 5km and 10km red circle

                try {
                    // Each element needs DAT, AMP, TYP, LAT and LON. A missing key throws
                    // JSONException, which ends the loop and leaves the markers added so far on
                    // the map. The loop goes from the last element to the first.
                    JSONArray jsonArray = new JSONArray(result);
                    int numMarkers = jsonArray.length();
                    if (numMarkers>0) {
                        for (int i = jsonArray.length()-1; i >= 0; i--) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            //Convert string to time and timezone(Thailand)
                            final String DBdate = jsonObject.getString("DAT");
                            // DAT must contain a 'T'. For example, "2011-09-05T07:05:06" becomes
                            // "2011-09-05 07:05:06", which is parsed in the device's default zone.
                            // DateFormat.parse(String) ignores any text after the seconds.
                            String[] arrayDate = DBdate.split("T"); // `2011-09-05' and 7:5:6
                            String dDate = arrayDate[0]; // `2011-09-05'
                            String ddTimestamp = arrayDate[1]; // 7:5:6
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date date = format.parse(dDate+" "+ddTimestamp);

                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(date);
                            calendar.setTimeZone(TimeZone.getTimeZone(" Asia/Bangkok"));
                            Date dat= format.parse(format.format(calendar.getTime()));
                            DateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            // Formatting and parsing again cuts the current time to whole seconds,
                            // so the age below is a multiple of 1000 ms.
                            Date CurrentTime = format1.parse(format1.format(new Date()));
                            Date DB_Date = format1.parse(format1.format(dat));

                            // The stored map type picks the filter. With 1, strikes of any TYP are
                            // drawn and TYP 1 gets the plain icons while other TYP values get the
                            // _cc icons. With 2, only TYP 2 is drawn, with _cc icons. With 3, only
                            // TYP 1 is drawn, with plain icons. Any other value draws no markers.
                            if (newMapType == 1){ // if personal user, show cg and ic together
                                // Only strikes strictly before the current second are drawn. A
                                // timestamp in the same second or in the future is skipped.
                                if (CurrentTime.compareTo(DB_Date)>0){
                                    // The magnitude is what counts. AMP "-12.3" gives 12.3 and
                                    // passes, "4.99" fails, and "5" passes.
                                    double amp = Math.abs(Double.valueOf(jsonObject.getString("AMP")));
                                    if ((amp > 4.99)) {
                                        // Age in ms chooses the icon: under 300000 (5 min) red,
                                        // under 600000 orange, under 900000 yellow, and anything
                                        // older the same yellow. For example, a strike 7 min old
                                        // gives 420000, which is orange.
                                        long timedifferent = CurrentTime.getTime() - DB_Date.getTime();
                                        // TYP must be integer text. Integer.valueOf throws
                                        // NumberFormatException otherwise, and neither catch
                                        // clause below handles that exception.
                                        int typ = Integer.valueOf(jsonObject.getString("TYP"));
                                        if (typ == 1) {//cloud to cloud lightning
                                            if (timedifferent < 300000) { //5 mints
                                                Double lat = Double.valueOf(jsonObject.getString("LAT"));
                                                Double lon = Double.valueOf(jsonObject.getString("LON"));
                                                LatLng markerPosition = new LatLng(lat, lon);
                                                googleMap.addMarker(new MarkerOptions()
                                                        .position(markerPosition)
                                                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_lightning_red)));
                                            } else if (timedifferent < 600000) {//10 mints
                                                Double lat = Double.valueOf(jsonObject.getString("LAT"));
                                                Double lon = Double.valueOf(jsonObject.getString("LON"));
                                                LatLng markerPosition = new LatLng(lat, lon);
                                                googleMap.addMarker(new MarkerOptions()
                                                        .position(markerPosition)
                                                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_lightning_orange)));
                                            } else if (timedifferent < 900000) {//15 mints
                                                Double lat = Double.valueOf(jsonObject.getString("LAT"));
                                                Double lon = Double.valueOf(jsonObject.getString("LON"));
                                                LatLng markerPosition = new LatLng(lat, lon);
                                                googleMap.addMarker(new MarkerOptions()
                                                        .position(markerPosition)
                                                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_lightning_yellow1)));

                                            } else {//15 mints

                                                Double lat = Double.valueOf(jsonObject.getString("LAT"));
                                                Double lon = Double.valueOf(jsonObject.getString("LON"));
                                                LatLng markerPosition = new LatLng(lat, lon);
                                                googleMap.addMarker(new MarkerOptions()
                                                        .position(markerPosition)
                                                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_lightning_yellow1)));
                                            }
                                        } else {
                                            // Same age bands as above, but with the _cc icon set,
                                            // for any TYP other than 1.
                                            if (timedifferent < 300000) { //5 mints
                                                Double lat = Double.valueOf(jsonObject.getString("LAT"));
                                                Double lon = Double.valueOf(jsonObject.getString("LON"));
                                                LatLng markerPosition = new LatLng(lat, lon);
                                                googleMap.addMarker(new MarkerOptions()
                                                        .position(markerPosition)
                                                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_lightning_red_cc)));
                                            } else if (timedifferent < 600000) {//10 mints
                                                Double lat = Double.valueOf(jsonObject.getString("LAT"));
                                                Double lon = Double.valueOf(jsonObject.getString("LON"));
                                                LatLng markerPosition = new LatLng(lat, lon);
                                                googleMap.addMarker(new MarkerOptions()
                                                        .position(markerPosition)
                                                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_lightning_orange_cc)));
                                            } else if (timedifferent < 900000) {//15 mints
                                                Double lat = Double.valueOf(jsonObject.getString("LAT"));
                                                Double lon = Double.valueOf(jsonObject.getString("LON"));
                                                LatLng markerPosition = new LatLng(lat, lon);
                                                googleMap.addMarker(new MarkerOptions()
                                                        .position(markerPosition)
                                                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_lightning_yellow_cc)));

                                            } else {//15 mints

                                                Double lat = Double.valueOf(jsonObject.getString("LAT"));
                                                Double lon = Double.valueOf(jsonObject.getString("LON"));
                                                LatLng markerPosition = new LatLng(lat, lon);
                                                googleMap.addMarker(new MarkerOptions()
                                                        .position(markerPosition)
                                                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_lightning_yellow_cc)));
                                            }
                                            }
                                    }
                                }
                            }else if (newMapType == 2){ // if professional user, show only cg
                                // Unlike map type 1, the type check comes before the age is worked
                                // out, so strikes of other types are dropped without computing
                                // their age.
                                if (CurrentTime.compareTo(DB_Date)>0) {
                                    int typ = Integer.valueOf(jsonObject.getString("TYP"));
                                    double amp = Math.abs(Double.valueOf(jsonObject.getString("AMP")));
                                    if ((typ == 2) && (amp > 4.99)) {
                                        long timedifferent = CurrentTime.getTime() - DB_Date.getTime();

                                        // Same four age bands and _cc icons as the non-TYP-1
                                        // branch of map type 1.
                                        if (timedifferent < 300000) { //5 mints
                                            Double lat = Double.valueOf(jsonObject.getString("LAT"));
                                            Double lon = Double.valueOf(jsonObject.getString("LON"));
                                            LatLng markerPosition = new LatLng(lat, lon);
                                            googleMap.addMarker(new MarkerOptions()
                                                    .position(markerPosition)
                                                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_lightning_red_cc)));
                                        } else if (timedifferent < 600000) {//10 mints
                                            Double lat = Double.valueOf(jsonObject.getString("LAT"));
                                            Double lon = Double.valueOf(jsonObject.getString("LON"));
                                            LatLng markerPosition = new LatLng(lat, lon);
                                            googleMap.addMarker(new MarkerOptions()
                                                    .position(markerPosition)
                                                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_lightning_orange_cc)));
                                        } else if (timedifferent < 900000) {//15 mints
                                            Double lat = Double.valueOf(jsonObject.getString("LAT"));
                                            Double lon = Double.valueOf(jsonObject.getString("LON"));
                                            LatLng markerPosition = new LatLng(lat, lon);
                                            googleMap.addMarker(new MarkerOptions()
                                                    .position(markerPosition)
                                                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_lightning_yellow_cc)));

                                        } else {//15 mints

                                            Double lat = Double.valueOf(jsonObject.getString("LAT"));
                                            Double lon = Double.valueOf(jsonObject.getString("LON"));
                                            LatLng markerPosition = new LatLng(lat, lon);
                                            googleMap.addMarker(new MarkerOptions()
                                                    .position(markerPosition)
                                                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_lightning_yellow_cc)));
                                        }
                                    }
                                }
                            }else if (newMapType == 3){ // if professional2 user, show only ic
                                // Keeps only TYP 1 strikes and draws them with the same plain
                                // icons as the TYP 1 branch of map type 1.
                                if (CurrentTime.compareTo(DB_Date)>0){
                                    int typ = Integer.valueOf(jsonObject.getString("TYP"));
                                    double amp = Math.abs(Double.valueOf(jsonObject.getString("AMP")));
                                    if ((typ == 1) && (amp > 4.99)) {
                                        long timedifferent = CurrentTime.getTime() - DB_Date.getTime();

                                        if (timedifferent < 300000) { //5 mints
                                            Double lat = Double.valueOf(jsonObject.getString("LAT"));
                                            Double lon = Double.valueOf(jsonObject.getString("LON"));
                                            LatLng markerPosition = new LatLng(lat, lon);
                                            googleMap.addMarker(new MarkerOptions()
                                                    .position(markerPosition)
                                                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_lightning_red)));
                                        } else if (timedifferent < 600000) {//10 mints
                                            Double lat = Double.valueOf(jsonObject.getString("LAT"));
                                            Double lon = Double.valueOf(jsonObject.getString("LON"));
                                            LatLng markerPosition = new LatLng(lat, lon);
                                            googleMap.addMarker(new MarkerOptions()
                                                    .position(markerPosition)
                                                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_lightning_orange)));
                                        } else if (timedifferent < 900000) {//15 mints
                                            Double lat = Double.valueOf(jsonObject.getString("LAT"));
                                            Double lon = Double.valueOf(jsonObject.getString("LON"));
                                            LatLng markerPosition = new LatLng(lat, lon);
                                            googleMap.addMarker(new MarkerOptions()
                                                    .position(markerPosition)
                                                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_lightning_yellow1)));

                                        } else {//15 mints

                                            Double lat = Double.valueOf(jsonObject.getString("LAT"));
                                            Double lon = Double.valueOf(jsonObject.getString("LON"));
                                            LatLng markerPosition = new LatLng(lat, lon);
                                            googleMap.addMarker(new MarkerOptions()
                                                    .position(markerPosition)
                                                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_lightning_yellow1)));
                                        }
                                    }

                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A malformed element ends processing. Markers already placed stay, and the
                    // rings were drawn before the try.
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

        }



    }

    /**
     * Draws the rings and the dot at the current position, saves that position, and animates to it
     * at zoom 12. Without fine-location permission it draws nothing, so a download then leaves a
     * map with markers only.
     */
    private void showSelectedArea() {
        if(!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)){

        }else {
            // Prefer the fused provider's last fix. When it has none, or the client is not connected
            // (the screen is paused), fall back to the position last saved in the database.
            mCurrentLocation=mGoogleApiClient.isConnected() ? LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient) : null;


            if (mCurrentLocation!=null){
                myLocation=new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
                latitude_map = myLocation.latitude;
                longtitude_map = myLocation.longitude;

                // After googleMap.clear() these circles are already off the map. Removing them
                // again only matters when this runs without a preceding clear.
                if (circle8 != null){
                    circle8.remove();
                    circle4.remove();
                }


                // Radii are in metres: 10000 and 5000 for the rings and 100 for the dot. The low
                // fill alpha of 41 keeps the map readable beneath them.
                circle8 = googleMap.addCircle(new CircleOptions()
                        .center(new LatLng(myLocation.latitude, myLocation.longitude))
                        .radius(10000)
                        .strokeColor(Color.argb(100, 151,151,151 ))
                        .fillColor(Color.argb(41, 213,46,213 )));
                circle4 = googleMap.addCircle(new CircleOptions()
                        .center(new LatLng(myLocation.latitude, myLocation.longitude))
                        .radius(5000)
                        .strokeColor(Color.argb(100, 151,151,151 ))
                        .fillColor(Color.argb(41, 190,18,18 )));
                //Current Location Circle

                mylocationCircle = googleMap.addCircle(new CircleOptions()
                        .center(new LatLng(myLocation.latitude, myLocation.longitude))
                        .radius(100)
                        .strokeColor(Color.argb(100, 151,151,151))
                        .fillColor(Color.argb(100, 74,144,226)));


                // Stores the new fix as text, for example "13.7563", and rereads the row, so the
                // database fallback path below gets this position next time.
                updateUserMapToDatabase(String.valueOf(latitude_map), String.valueOf(longtitude_map));

                //Get Latlong to new_LatLong for zoom in current location.
                LatLng new_LatLong = new LatLng(latitude_map, longtitude_map);

                CameraPosition cameraPosition = new CameraPosition.Builder().target(new_LatLong).zoom(12).build();

                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

            }else {
                // Reread so that newLat/newLon reflect the stored row and not stale fields.
                getUserMapFromDatabase();
                // The stored strings must be numeric, or Double.valueOf throws
                // NumberFormatException. With no stored row, the defaults "99.00000" and
                // "100.0000" are used, and LatLng clamps the latitude to 90.
                myLocation=new LatLng(Double.valueOf(newLat), Double.valueOf(newLon));
                latitude_map = myLocation.latitude;
                longtitude_map = myLocation.longitude;

                if (circle8 != null){
                    circle8.remove();
                    circle4.remove();
                }


                circle8 = googleMap.addCircle(new CircleOptions()
                        .center(new LatLng(myLocation.latitude, myLocation.longitude))
                        .radius(10000)
                        .strokeColor(Color.argb(100, 151,151,151 ))
                        .fillColor(Color.argb(41, 213,46,213 )));
                circle4 = googleMap.addCircle(new CircleOptions()
                        .center(new LatLng(myLocation.latitude, myLocation.longitude))
                        .radius(5000)
                        .strokeColor(Color.argb(100, 151,151,151 ))
                        .fillColor(Color.argb(41, 190,18,18 )));
                //Current Location Circle

                mylocationCircle = googleMap.addCircle(new CircleOptions()
                        .center(new LatLng(myLocation.latitude, myLocation.longitude))
                        .radius(100)
                        .strokeColor(Color.argb(100, 151,151,151))
                        .fillColor(Color.argb(100, 74,144,226)));


                // Writes back the same values it just read, but normalised by String.valueOf, so
                // "100.0000" is stored as "100.0".
                updateUserMapToDatabase(String.valueOf(latitude_map), String.valueOf(longtitude_map));

                //Get Latlong to new_LatLong for zoom in current location.
                LatLng new_LatLong = new LatLng(latitude_map, longtitude_map);

                CameraPosition cameraPosition = new CameraPosition.Builder().target(new_LatLong).zoom(12).build();

                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

            }

        }
    }


    /**
     * Mirror of the stored user row, in column order 0 to 12. They are instance-field
     * initialisers, so they run at construction even though they are declared here, before
     * onCreate reads the table into them.
     */
    int newId = 1;
    String newLat = "99.00000";
    String newLon = "100.0000";
    String newDateTimeWeather = "2018-05-12 11:11:11";
    String newWeatherData = "";
    String newExpiredDate = "2018-05-12 11:11:11";
    int newCloseAlarm = 1;
    int newMapType = 1;
    int newAlarmType = 10;
    String newDateFinish = "2018-05-12 11:11:11";
    int newSoundSetting = 1;
    int newSilentSetting = 1;
    int newPeriodTime = 10;

    /**
     * With no network, it toasts and shows the enable-internet prompt; with GPS off, it toasts and
     * shows the GPS prompt. It then picks urlName. The default is used unless the device is on
     * Wi-Fi with one of the listed SSIDs.
     */
    private void checkInternet() {
        CheckInternetGPS checkInternetGPS = new CheckInternetGPS();
        boolean internet_status, gps_status, wifi_status;

        internet_status = checkInternetGPS.isNetworkAvailable(getActivity());
        if (internet_status) {
            wifi_status = checkInternetGPS.isWiFi(getActivity());

        } else {
            wifi_status = false;
            Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
            checkInternetGPS.displayPromptForEnablingInternet(getActivity());
        }

        gps_status = checkInternetGPS.isGSPAvailable(getActivity());
        if(!gps_status){
            Toast.makeText(getActivity(), "Please check your GPS turn on", Toast.LENGTH_SHORT).show();
            checkInternetGPS.displayPromptForEnablingGPS(getActivity());
        }

        //Set default
        urlName = "http://203.0.113.10/LLSApp/mgetlast15Set.php";
        if (wifi_status) {
            // The case labels include surrounding double quotes, so a name only matches when
            // GetWifi6 returns it quoted.
            GetWifiSSID getWifiSSID = new GetWifiSSID();
            String resultSSID = getWifiSSID.GetWifi6(getActivity());
            Log.i(TAG, "result SSID = " + resultSSID);
            if (resultSSID != "<unknown ssid>") {
                int number;
                // String switches match with equals, so the names must match exactly, including
                // case. Both first labels share number 1.
                switch (resultSSID) {
                    case "\"IT 2nd Floor\"":
                    case "\"Acc 2nd Floor\"":
                        number = 1;
                        break;
                    case "\"DTT 3rd Floor\"":
                        number = 2;
                        break;
                    case "\"Calviza\"":
                        number = 3;
                        break;
                    case "\"Detection\"":
                        number = 4;
                        break;
                    case "\"pat's iPAD\"":
                        number = 5;
                        break;
                    case "\"WWT_Wifi\"":
                        number = 6;
                        break;
                    case "\"Pat1\"":
                        number = 7;
                        break;

                    case "\"CAT-Mobile\"":
                        number = 8;
                        break;

                    default:
                        // An unlisted SSID gets -1, which matches no case in the next switch, so
                        // urlName keeps the default.
                        number = -1;
                        break;

                }

                // Numbers 1 to 4 point to a host on a private address range, 5 to the default URL,
                // and 6 to 8 to the default host with a different script.
                switch (number) {
                    case 1: //IT 2nd Floor, Acc office
                        urlName = "http://172.17.4.240/LLSApp/mgetlast15Set.php";
                        break;
                    case 2: //DTT 3rd Floor, Acc office
                        urlName = "http://172.17.4.240/LLSApp/mgetlast15Set.php";
                        break;
                    case 3:
                        urlName = "http://172.17.4.240/LLSApp/mgetlast15Set.php";
                        break;
                    case 4: //Detection
                        urlName = "http://172.17.4.240/LLSApp/mgetlast15Set.php";
                        break;
                    case 5: //iPad
                        urlName = "http://203.0.113.10/LLSApp/mgetlast15Set.php";
                        break;
                    case 6: //WWT_Wifi
                        urlName = "http://203.0.113.10/LLSApp/test_calviza01.php";
                        break;
                    case 7:
                        urlName = "http://203.0.113.10/LLSApp/test_calviza01.php";
                        break;
                    case 8: //Out office
                        urlName = "http://203.0.113.10/LLSApp/test_calviza01.php";
                        break;

                }
            } else {
                urlName = "http://203.0.113.10/LLSApp/mgetlast15Set.php";
            }

        } else {
            urlName = "http://203.0.113.10/LLSApp/mgetlast15Set.php";

        }
    }

    /**
     * Holds the same value as the literal request code 1 that is used in checkLocationPermission
     * and onRequestPermissionsResult.
     */
    private final static int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;


    /**
     * When there is no last fix, it moves the camera to 15,100, builds the faster request, then
     * reaches the else branch below and moves the camera again to the fixed opening point. The net
     * effect is that view, with latitude_map/longtitude_map left at 15,100 for the location
     * button. With a fix, it stores it, redraws the circles and zooms to 17.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Without fine-location permission, or before the map is ready (onMapReady calls this then),
        // nothing is drawn here. Markers and rings wait for a download, which calls showSelectedArea.
        if(!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) || googleMap == null){
            return;
        } else {
            // Returns the fused provider's cached fix, which can be null just after the client
            // connects or when location is off.
            mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (mCurrentLocation == null) {
                latitude_map = 15;
                longtitude_map = 100;

                LatLng myPosition = new LatLng(latitude_map, longtitude_map);
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myPosition, 17));
                // Only replaces mLocationRequest with a 2 s request. Nothing here subscribes to
                // updates.
                startLocationUpdates();

            }



        }



        if (mCurrentLocation!=null){
            myLocation=new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 17f));



            latitude_map = myLocation.latitude;
            longtitude_map = myLocation.longitude;


            // Saved before drawing, so the database fallback in showSelectedArea matches this fix.
            updateUserMapToDatabase(String.valueOf(latitude_map), String.valueOf(longtitude_map));

            // The dot is removed here too. Each drawing path shown sets it along with circle8, so
            // it is non-null whenever circle8 is.
            if (circle8 != null){
                circle8.remove();
                circle4.remove();
                mylocationCircle.remove();
            }


            circle8 = googleMap.addCircle(new CircleOptions()
                    .center(new LatLng(myLocation.latitude, myLocation.longitude))
                    .radius(10000)
                    .strokeColor(Color.argb(100, 151,151,151 ))
                    .fillColor(Color.argb(41, 213,46,213 )));
            circle4 = googleMap.addCircle(new CircleOptions()
                    .center(new LatLng(myLocation.latitude, myLocation.longitude))
                    .radius(5000)
                    .strokeColor(Color.argb(100, 151,151,151 ))
                    .fillColor(Color.argb(41, 190,18,18 )));
            //Current Location Circle

            mylocationCircle = googleMap.addCircle(new CircleOptions()
                    .center(new LatLng(myLocation.latitude, myLocation.longitude))
                    .radius(100)
                    .strokeColor(Color.argb(100, 151,151,151))
                    .fillColor(Color.argb(100, 74,144,226)));

            // Repeats the zoom-17 move on the fix, so the camera ends there even if something
            // moved it during drawing.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 17f));
        }else {
            LatLng myPosition = new LatLng(13.7563, 100.5018);
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myPosition, 17));
        }

    }

    /**
     * Nothing happens on failure. The client stays disconnected until onStart or onResume calls
     * connect again.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Asks for a reconnect right away. onConnected runs again once it succeeds.
     */
    @Override
    public void onConnectionSuspended(int i) {
        Log.i(TAG, "Connection Suspended");
        mGoogleApiClient.connect();
    }



    /**
     * Intervals of 2 s used only by startLocationUpdates, which is faster than the 10 s request
     * from onCreate.
     */
    private long UPDATE_INTERVAL = 2000;
    private long FASTEST_INTERVAL = 2000; /* 2 sec */
    /**
     * Replaces the request built in onCreate with a new high-accuracy one that uses the 2 s
     * intervals above.
     */
    protected void startLocationUpdates() {

        // Create the location request
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
    }

    /**
     * Shows the settings dialog if neither provider is on. It checks again for the return value,
     * so it reports the state at that moment.
     */
    private boolean checkLocation()   {
        if(!isLocationEnabled())
            showAlert();
        return isLocationEnabled();
    }
    /**
     * The positive button opens the system location settings screen, and Cancel only closes the
     * dialog. Nothing re-checks the setting when the user comes back.
     */
    private void showAlert() {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle("Enable Location")
                .setMessage("Your Locations Settings is set to 'Off'.\nPlease Enable Location to " +
                        "use this app")
                .setPositiveButton("Location Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(myIntent);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {

                    }
                });
        dialog.show();
    }

    /**
     * Location counts as enabled when either the GPS or the network provider is on. The
     * locationManager field is reassigned on each call.
     */
    private boolean isLocationEnabled() {
        locationManager = (LocationManager) this.getActivity().getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

    }

    /**
     * Compares fully qualified class names against the services that ActivityManager reports.
     * getRunningServices always includes the caller's own services, which is enough to find
     * MainService3.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }

        return false;
    }
    private LocationManager locationManager;

    /**
     * Returns true only when permission is already granted. Otherwise it starts the request with
     * code 1 and returns false, first showing a dialog with empty title and message when the
     * platform says a rationale is due.
     */
    public boolean checkLocationPermission()
    {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),Manifest.permission.ACCESS_FINE_LOCATION))
            {
                new AlertDialog.Builder(getActivity()).setTitle("").setMessage("").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //Prompt the user once explanation has been shown
                        ActivityCompat.requestPermissions(getActivity(),new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 1);
                    }
                }).create().show();
            }
            else
            {
                ActivityCompat.requestPermissions(getActivity(),new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 1);
            }
            return false;
        }
        else { return true; }
    }

    /**
     * For code 1, both the granted and the denied branch return without action. The map only picks
     * up a new grant the next time a download or connection calls hasPermission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    if (ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    {
                    }
                }
                else
                {
                    // Permission has been denied
                }
                return;
        }
    }

    /**
     * Checked on every call, not cached, so a permission granted later takes effect in the next
     * showSelectedArea or onConnected.
     */
    private boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * The null check guards a call that might come before onCreate has built the client. connect()
     * on a client that is already connected or connecting does nothing.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    /**
     * Connects again after a pause disconnected the client. onConnected then refreshes the
     * position and circles.
     */
    @Override
    public void onResume() {
        super.onResume();

        mGoogleApiClient.connect();
        mMapView.onResume();
    }

    /**
     * Disconnecting here makes showSelectedArea use the stored position for any download that
     * finishes while paused.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        mMapView.onPause();

    }

    /**
     * Forwards destruction so the MapView frees its map resources.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }


    /**
     * Same guard as onPause, so a client that is already disconnected is left alone.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Forwarded so the MapView can drop caches when memory is low.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }


    /**
     * Fixes passed here are ignored. The position comes only from getLastLocation in onConnected
     * and showSelectedArea.
     */
    @Override
    public void onLocationChanged(Location location) {

    }
}
