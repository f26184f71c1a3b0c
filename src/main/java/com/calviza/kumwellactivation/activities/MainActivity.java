/*
 * Shows lightning strikes around the device's last-known position on a map, after first asking a
 * server whether this device may use the app. onCreate picks server URLs from the current network
 * and Wi-Fi name, starts the location client and requests the map. onResume runs the activation
 * check, stores the returned status in the app's private preferences and either carries on here or
 * hands over to another screen. Once both the map and the location client are ready, onConnected
 * centres the camera, draws range rings, saves the fix and starts MainService. DownloadLightning
 * fetches strike JSON when the map is ready, on menu refresh and every two minutes, then redraws
 * all markers coloured by strike age.
 */
package com.calviza.kumwellactivation.activities;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.calviza.kumwellactivation.R;
import com.calviza.kumwellactivation.services.MainService;
import com.calviza.kumwellactivation.utils.CheckInternetGPS;
import com.calviza.kumwellactivation.utils.GetWifiSSID;
import com.sevenheaven.segmentcontrol.SegmentControl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the callback target for the navigation drawer, the map fragment and the location client.
 * The map and client callbacks can arrive in either order, so onMapReady and onConnected each
 * check whether the other has already happened.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    private static final String TAG = "MainActivity";
    /**
     * Secure device identifier read in onCreate and appended to the activation URL, so the server
     * answers for this device.
     */
    private String android_id;
    /**
     * Request code passed with the location permission request made in onCreate.
     */
    private static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    private GoogleMap mMap;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Last-known fix as a LatLng. onConnected, showSelectedArea, conditionEnableUsage and the
     * timer task each overwrite it whenever the fused provider returns a non-null location.
     */
    private LatLng myLocation;
    private UiSettings mUiSettings;
    private LocationRequest mLocationRequest;
    private int mapClick;
    private Marker markerPoing01, markerPoing02;
    private ValueAnimator vAnimator;
    /**
     * circle8 and circle4 are always assigned together, so every redraw removes both whenever
     * circle8 is non-null.
     */
    private  Circle circle8, circle4, circle8_area01, circle8_area02, circle4_area01, circle4_area02;
    private LatLng myArea01, myArea02;
    private boolean mLocationPermissionGranted;
    /**
     * Latest result of getLastLocation. It stays null until the client is connected and a fix
     * exists, and each method that reads it checks for null first.
     */
    private Location mCurrentLocation;
    private TextView txt_datetime;
    /**
     * Copied from the fix only in onConnected. The location button re-centres the camera on these
     * values.
     */
    private double latitude_map, longtitude_map;
    private Button button_location;
    private Integer btn_area_actived;
    /**
     * Drives the two-minute refresh in autoLoadMap. It is cancelled in onDestroy so the task stops
     * posting work to a finished activity.
     */
    private Timer myTimer;
    /**
     * Each is set to 1 by checkInternet when its check passes. No shown code resets either one to
     * another value.
     */
    private int InternetStatus, GPSStatus;  //ConnectionNetwork
    /**
     * Strike-feed URL and activation-check URL. checkInternet sets both before they are first
     * read, first to defaults and then possibly overridden by the Wi-Fi name.
     */
    private String urlName,urlCheckEnableName;
    /**
     * Activation status cached from preferences by checkExpiredDate: 1 lets the map run, 2 and 3
     * send the user to other screens.
     */
    private int enable_usage;
    /**
     * Progress dialog opened by checkEnableAndActivation and dismissed in every branch of
     * checkEnableFromServer.onPostExecute.
     */
    private android.app.ProgressDialog dialog;
    private SegmentControl mSegmentHorzontal;

    /*    LOCATION REQUEST INTERVALS   */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    /**
     * Half the normal interval: 10000 / 2 = 5000 ms.
     */
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS =
            UPDATE_INTERVAL_IN_MILLISECONDS / 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Read before anything else so that the activation check in onResume has an ID to send.
        android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // Binds the toolbar, drawer and button, and installs the location-button click handler,
        // before any map or location callback can fire.
        initInstances();

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later on the main thread through onMapReady. Until then mMap is null,
        // which is why onConnected returns early.
        mapFragment.getMapAsync(this);

        // Runtime permissions exist only from API 23. The request is made only when coarse
        // location is not yet granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},
                        PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
            }

        }

        // The client must exist before the map callback runs, because onMapReady and
        // showSelectedArea call isConnected on it. That callback cannot run before onCreate
        // returns.
        buildGoogleApiClient();
        mGoogleApiClient.connect();
        // Fills urlName and urlCheckEnableName here so that onResume, which follows onCreate, has
        // a check URL to call.
        checkInternet();
    }

    /**
     * Starts the activation round trip. The server's answer is handled in
     * checkEnableFromServer.onPostExecute, which stores the status and then calls
     * conditionEnableUsage.
     */
    private void checkEnableAndActivation(){
        checkEnableFromServer checkEnableFromServer = new checkEnableFromServer();
        // The dialog must be assigned before execute, because onPostExecute dismisses this same
        // field.
        dialog = android.app.ProgressDialog.show(MainActivity.this, "ตรวจสอบการใช้งาน", "โปรดรอสักครู่");

        // Builds the request as the check URL followed directly by the device ID, with no
        // separator added here.
        checkEnableFromServer.execute(urlCheckEnableName+android_id);
    }

    private void initInstances() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        txt_datetime = (TextView) findViewById(R.id.txt_datetime);
        button_location = (Button) findViewById(R.id.button_location);
        // Cleared so that autoLoadMap creates the Timer lazily the first time the map is ready.
        myTimer = null;

/*      Navigation drawer */
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Links the drawer to the toolbar's navigation button. syncState then makes the icon match
        // the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);

        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        // Re-centres the camera at zoom 12 on the coordinates saved by onConnected. It does
        // nothing until a fix has been read into mCurrentLocation.
        button_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(mCurrentLocation !=null)
                {
                    LatLng latLng = new LatLng(latitude_map, longtitude_map);

                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(latLng) // Sets the center of the map to location user
                            .zoom(12)      // Sets the zoom
                            .build();      // Creates a CameraPosition from the builder

                    mMap.animateCamera(CameraUpdateFactory
                            .newCameraPosition(cameraPosition));
                }
            }
        });
    }

    /**
     * Acts on the status that checkEnableFromServer has just saved. Status 1 refreshes the URLs
     * and possibly the map, while 2 or 3 open another activity and close this one so that Back
     * does not return here.
     */
    private void conditionEnableUsage() {
        int enableUsage = checkExpiredDate();
        if (enableUsage == 1){
            // Repeats the network check, so the URLs follow any network or Wi-Fi change since
            // onCreate.
            checkInternet();
            SharedPreferences sharedPreferences = getSharedPreferences("kumwellactivation", MODE_PRIVATE);
            // With the stored flag at its default of 1 nothing more happens here. Only a stored
            // value other than 1 re-centres the camera and redraws the rings.
            Integer firstTime = sharedPreferences.getInt("first_time", 1);
            if (firstTime == 1)
            {
            }
            else
            {
                mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

                if (mCurrentLocation != null) {
                    myLocation = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 17));

                    Integer valueArea1 = sharedPreferences.getInt("area_1", 0);
                    Integer valueArea2 = sharedPreferences.getInt("area_2", 0);

                    // The download finishes later and its onPostExecute clears the map and redraws
                    // 10 km and 5 km rings. The 8 km and 4 km rings drawn just below are only the
                    // state shown until then.
                    new DownloadLightning().execute(urlName);
                    showSelectedArea();
                    if(circle8 != null)
                    {
                        circle8.remove();
                        circle4.remove();
                    }
                    circle8= mMap.addCircle(new CircleOptions()
                            .center(new LatLng(myLocation.latitude, myLocation.longitude))
                            .radius(8000)     /* 8km Purple */
                            .strokeColor(Color.argb(100, 0x97, 0x97, 0x97))
                            .fillColor(Color.argb(41, 0xD5, 0x2E, 0xD5)));

                    circle4= mMap.addCircle(new CircleOptions()
                            .center(new LatLng(myLocation.latitude, myLocation.longitude))
                            .radius(4000)           /* 4km Red */
                            .strokeColor(Color.argb(100, 0x97, 0x97, 0x97))
                            .fillColor(Color.argb(41, 0xBE, 0x12, 0x12)));

                }

            }
        }
        else if(enableUsage == 2){
            // Status 2 opens CheckEnableActivity. finish removes this screen from the back stack.
            Intent intent = new Intent(getApplicationContext(), CheckEnableActivity.class);
            startActivity(intent);
            finish();
        }
        else if(enableUsage == 3){
            // Status 3 opens BackCheckoutActivity. It is also the fallback for any other stored
            // value.
            Intent intent = new Intent(getApplicationContext(), BackCheckoutActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Checks by fully qualified class name against every running service the system reports.
     * Integer.MAX_VALUE asks for the whole list rather than a truncated one.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * enableAutoManage ties the client to this activity's lifecycle and makes this activity the
     * handler for unresolved connection errors.
     */
    private synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .addOnConnectionFailedListener(this)
                .enableAutoManage(this, this)
                .build();
    }

    /**
     * Checks network and GPS availability, shows a toast and a prompt for each one that is off,
     * and then chooses both server URLs. The choice is the default pair unless the device is on
     * Wi-Fi and the network name matches one of the listed names.
     */
    private void checkInternet(){
        String SSIDNumber;
        Boolean connectionType = false, bForWifi = false;

        CheckInternetGPS checkInternetGPS  = new CheckInternetGPS();
        connectionType = checkInternetGPS.isNetworkAvailable(getApplicationContext());
        if (connectionType == true) {
            InternetStatus = 1;
            // The Wi-Fi check is only made when a network is available. Otherwise bForWifi stays
            // false and the default URLs are kept.
            bForWifi = checkInternetGPS.isWiFi(getApplicationContext());
        } else {
            Toast.makeText(getApplicationContext(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
            checkInternetGPS.displayPromptForEnablingInternet(MainActivity.this);
        }
        Boolean connectionType2 = false;
        connectionType2 = checkInternetGPS.isGSPAvailable(getApplicationContext());
        if (connectionType2 == true) {
            GPSStatus = 1;
        } else {
            Toast.makeText(getApplicationContext(), "Please check your GPS turn on", Toast.LENGTH_SHORT).show();
            checkInternetGPS.displayPromptForEnablingGPS(MainActivity.this);
        }

        // Default pair. It is assigned before the Wi-Fi branch so that any unmatched network name
        // still leaves both fields set.
        urlName = "http://203.0.113.13/LLSApp/mgetlast15Set.php";
        urlCheckEnableName = "http://203.0.113.17/lightning_warning/api/check_activation/";

        if (bForWifi == true) {
            GetWifiSSID getWifiSSID = new GetWifiSSID();
            SSIDNumber = getWifiSSID.GetWifi6(getApplicationContext());
            // Local constants so that they can serve as case labels in the switch below. Each
            // value includes the surrounding double quotes, so a network name only matches when it
            // is returned in that quoted form.
            final class SSIDValue {
                private static final String IPad = "\"nara's iPad\"";
                private static final String CatMobile = "\"CAT-Mobile\"";
                private static final String CalviZa = "\"Calviza\"";
                private static final String Detection = "\"Detection\"";
                private static final String WWT = "\"WWT_Wifi\"";
                private static final String DTT3 = "\"DTT 3rd Floor\"";
                private static final String ACC2 = "\"Acc 2nd Floor\"";
                private static final String IT2 = "\"IT 2nd Floor\"";
                private static final String WWT2_5G = "\"WWT2_5G\"";
                private static final String WWT2_2_4G = "\"WWT2_2.4G\"";
            }
            // The placeholder text returned when the network name cannot be read keeps the
            // defaults.
            if (SSIDNumber.equals("<unknown ssid>")) {
                urlName = "http://203.0.113.13/LLSApp/mgetlast15Set.php";
                urlCheckEnableName = "http://203.0.113.17/lightning_warning/api/check_activation/";

            } else {
                // There is no default case. A name missing from this list leaves the default pair
                // set above in place.
                switch (SSIDNumber) {
                    case SSIDValue.CalviZa:
                        urlName = "http://172.17.4.240/LLSApp/mgetlast15Set.php";
                        urlCheckEnableName = "http://172.17.4.240/lightning_warning/api/check_activation/";
                        break;
                    case SSIDValue.Detection:
                        urlName = "http://172.17.4.240/LLSApp/mgetlast15Set.php";
                        urlCheckEnableName = "http://172.17.4.240/lightning_warning/api/check_activation/";
                        break;
                    case SSIDValue.DTT3:
                        urlName = "http://172.17.4.240/LLSApp/mgetlast15Set.php";
                        urlCheckEnableName = "http://172.17.4.240/lightning_warning/api/check_activation/";
                        break;
                    case SSIDValue.IT2:
                        urlName = "http://172.17.4.240/LLSApp/mgetlast15Set.php";
                        urlCheckEnableName = "http://172.17.4.240/lightning_warning/api/check_activation/";
                        break;
                    case SSIDValue.ACC2:
                        urlName = "http://172.17.4.240/LLSApp/mgetlast15Set.php";
                        urlCheckEnableName = "http://172.17.4.240/lightning_warning/api/check_activation/";
                        break;
                    case SSIDValue.WWT:
                        urlName = "http://203.0.113.13/LLSApp/test_calviza01.php";
                        urlCheckEnableName = "http://203.0.113.17/lightning_warning/api/check_activation/";
                        break;
                    case SSIDValue.WWT2_5G:
                        urlName = "http://203.0.113.13/LLSApp/test_calviza01.php";
                        urlCheckEnableName = "http://203.0.113.17/lightning_warning/api/check_activation/";
                        break;
                    case SSIDValue.WWT2_2_4G:
                        urlName = "http://203.0.113.13/LLSApp/test_calviza01.php";
                        urlCheckEnableName = "http://203.0.113.17/lightning_warning/api/check_activation/";
                        break;
                    case SSIDValue.CatMobile:
                        urlName = "http://203.0.113.13/LLSApp/test_calviza01.php";
                        urlCheckEnableName = "http://203.0.113.17/lightning_warning/api/check_activation/";
                        break;
                    case SSIDValue.IPad:
                        urlName = "http://203.0.113.13/LLSApp/test_calviza01.php";
                        urlCheckEnableName = "http://203.0.113.17/lightning_warning/api/check_activation/";
                        break;
                }
            }

        } else {
            urlName = "http://203.0.113.13/LLSApp/mgetlast15Set.php";
            urlCheckEnableName = "http://203.0.113.17/lightning_warning/api/check_activation/";
        }
    }

    /**
     * The result depends only on the stored enable_usage: 1 gives 1, 2 gives 2, and any other
     * value gives 3. For example, a fresh install with nothing stored reads the default 3 and
     * returns 3.
     */
    private int checkExpiredDate() {
        SharedPreferences sharedPreferences = getSharedPreferences("kumwellactivation", MODE_PRIVATE);
        Integer expired = sharedPreferences.getInt("expired", 2);
        String expiredDate = sharedPreferences.getString("expiredDate", "2016-11-16 12:08:43");
        String newExpiredDate = sharedPreferences.getString("newExpiredDate", "2018-11-16 12:08:43");
        // Also caches the value in the field. The default 3 means a device that has never received
        // an answer is routed like a status-3 device.
        enable_usage = sharedPreferences.getInt("enable_usage",3);

        if (enable_usage == 1) {
            return 1;
        }
        else if(enable_usage == 2) {
            return 2;
        }
        else {
            return 3;
        }
    }

    /**
     * Schedules mainTask at a fixed rate of 2 * 60 * 1000 = 120000 ms, with the first run one
     * interval after the call. An existing Timer is reused, so each call adds another task to the
     * same timer.
     */
    private void autoLoadMap() {
        if (myTimer == null) {
            myTimer = new Timer();
        }
        myTimer.scheduleAtFixedRate(new mainTask(), 2 * 60 * 1000, 2 * 60 * 1000);
    }

    /**
     * Centres the map on the last fix, draws 8 km and 4 km rings around it, stores the coordinates
     * in preferences and makes sure MainService runs. Without a fix it only moves the camera to
     * fixed fallback coordinates.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // If the map is not ready yet, this returns. onMapReady calls back into this method once
        // the client is connected, so the work runs as soon as both the map and the client are
        // available.
        if (mMap == null) {
            return; // onMapReady calls this once the map is ready
        }
        mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        if (mCurrentLocation != null) {
            myLocation = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 17));
            if(mUiSettings.isCompassEnabled()){
                Log.d(TAG, "onMapReady: CompassEnabled");
            }
            else{
                mUiSettings.setCompassEnabled(true);
            }
            // Saved in the fields for the location button and, below, as strings in preferences
            // for the my-location marker drawn after each download.
            latitude_map = myLocation.latitude;
            longtitude_map = myLocation.longitude;

            SharedPreferences sharedPreferences = getSharedPreferences("kumwellactivation", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            String st_latitude = String.valueOf(latitude_map);
            String st_longitude = String.valueOf(longtitude_map);
            editor.putString("mylocation_lat", st_latitude);
            editor.putString("mylocation_lng", st_longitude);
            // commit writes synchronously, so the saved coordinates are already stored when the
            // next download reads them.
            editor.commit();

            if(circle8 != null)
            {
                circle8.remove();
                circle4.remove();
            }
            circle8= mMap.addCircle(new CircleOptions()
                    .center(new LatLng(myLocation.latitude, myLocation.longitude))
                    .radius(8000)     /* 8km Purple */
                    .strokeColor(Color.argb(100, 0x97, 0x97, 0x97))
                    .fillColor(Color.argb(41, 0xD5, 0x2E, 0xD5)));

            circle4= mMap.addCircle(new CircleOptions()
                    .center(new LatLng(myLocation.latitude, myLocation.longitude))
                    .radius(4000)           /* 4km Red */
                    .strokeColor(Color.argb(100, 0x97, 0x97, 0x97))
                    .fillColor(Color.argb(41, 0xBE, 0x12, 0x12)));

            // On the first ever fix the flag is set to 2 and the service is started
            // unconditionally. Later fixes start it only when isMyServiceRunning finds no running
            // instance.
            Integer firstTime = sharedPreferences.getInt("first_time2", 1);

            if (firstTime == 1)
            {
                editor.putInt("first_time2",2);
                editor.commit();
                startService(new Intent(getApplicationContext(),MainService.class));
            }
            else
            {
                if(!isMyServiceRunning(MainService.class))
                {
                    startService(new Intent(getApplicationContext(),MainService.class));
                }
            }

            Integer valueMService = sharedPreferences.getInt("mService",1);

        } else {
            // Fallback camera target used when the provider has no last location yet.
            LatLng bangkok = new LatLng(13.7563, 100.5018);
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(bangkok, 17));
        }

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Configures map type, gestures and compass, prepares a high-accuracy request with 10 s and 5
     * s intervals, draws the rings if a fix is available, runs onConnected if the client is
     * already connected, and starts the first download and the timer.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        mUiSettings = mMap.getUiSettings();
        mUiSettings.setZoomControlsEnabled(true);
        mUiSettings.setMapToolbarEnabled(false);
        mUiSettings.setScrollGesturesEnabled(true);
        mUiSettings.setZoomGesturesEnabled(true);
        mUiSettings.setTiltGesturesEnabled(true);
        mUiSettings.setRotateGesturesEnabled(true);

        if(mUiSettings.isCompassEnabled()){
            Log.d(TAG, "onMapReady: CompassEnabled");
        }
        else{
            mUiSettings.setCompassEnabled(true);
        }

        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        Log.d(TAG, "onMapReady: MapStart");
        // Draws nothing while the client is disconnected, because showSelectedArea then sets
        // mCurrentLocation to null.
        showSelectedArea();
        // Covers the case where the client connected first: its earlier onConnected returned early
        // because mMap was null.
        if (mGoogleApiClient.isConnected()) {
            onConnected(null);
        }

        // urlName was set by checkInternet in onCreate, which always completes before this map
        // callback can run.
        new DownloadLightning().execute(urlName);
        Log.d(TAG, "onMapReady: "+"URLName"+urlName);

        // Each onMapReady call schedules another repeating task on the shared timer.
        autoLoadMap();
    }

    @Override
    public void onLocationChanged(android.location.Location location) {

    }

    /**
     * Redraws the range rings at 10 km and 5 km around a fresh fix. It is called after each
     * mMap.clear in DownloadLightning because clearing the map also removes the circles.
     */
    private void showSelectedArea(){
        SharedPreferences sharedPreferences = getSharedPreferences("kumwellactivation", MODE_PRIVATE);

        Integer valueArea1 = sharedPreferences.getInt("area_1", 0);
        Integer valueArea2 = sharedPreferences.getInt("area_2", 0);

        // getLastLocation is only called while the client is connected. Otherwise the method
        // treats the location as unknown and draws nothing.
        mCurrentLocation = mGoogleApiClient.isConnected() ? LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient) : null;

        if (mCurrentLocation != null) {
            myLocation = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
            if(circle8 != null)
            {
                circle8.remove();
                circle4.remove();
            }
            circle8= mMap.addCircle(new CircleOptions()
                    .center(new LatLng(myLocation.latitude, myLocation.longitude))
                    .radius(10000)     /* 10km Purple */
                    .strokeColor(Color.argb(100, 0x97, 0x97, 0x97))
                    .fillColor(Color.argb(41, 0xD5, 0x2E, 0xD5)));

            circle4= mMap.addCircle(new CircleOptions()
                    .center(new LatLng(myLocation.latitude, myLocation.longitude))
                    .radius(5000)           /* 5km Red */
                    .strokeColor(Color.argb(100, 0x97, 0x97, 0x97))
                    .fillColor(Color.argb(41, 0xBE, 0x12, 0x12)));
        }
    }

    /**
     * Runs on the Timer's background thread every two minutes. It refreshes myLocation and starts
     * a new download.
     */
    private class mainTask extends TimerTask {
        public void run() {
            // Location reads, map changes and AsyncTask.execute are posted to the main thread
            // instead of running on the Timer thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

                    if (mCurrentLocation != null) {
                        myLocation = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
                    }
                    new DownloadLightning().execute(urlName);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs the activation check on every return to this screen, including right after
        // onCreate, so a status change on the server is picked up on resume.
        checkEnableAndActivation();
    }

    @Override
    protected void onDestroy() {
        // Timer.cancel stops future runs of mainTask. myTimer is null only when the map never
        // became ready.
        if (myTimer != null) {
            myTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only otherwise leaves the activity.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Manual refresh: starts a download and redraws the rings at once, without waiting for the
        // response.
        if (id == R.id.action_refresh) {
            new DownloadLightning().execute(urlName);
            showSelectedArea();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Each drawer entry opens its own activity. The drawer is closed afterwards in every case,
        // and true marks the item as handled.
        if (id == R.id.nav_alarm_setting) {
            Intent mainIntent = new Intent(getApplicationContext(), SettingActivity.class);
            startActivity(mainIntent);
        } else if (id == R.id.nav_tutorial) {
            Intent mainIntent = new Intent(getApplicationContext(), TutorialActivity.class);
            startActivity(mainIntent);
        } else if (id == R.id.nav_about) {
            Intent mainIntent = new Intent(getApplicationContext(), AboutActivity.class);
            startActivity(mainIntent);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Fetches the activation status for this device off the main thread. The result then drives
     * the preferences update and the screen routing on the main thread.
     */
    private class checkEnableFromServer extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String urlResponse;
            urlResponse = enableFromServer(params[0]);
            return urlResponse;
        }

        /**
         * Reads the whole response body in 500-character chunks and joins them into one string. An
         * IOException or a SecurityException, including an error status that makes getInputStream
         * fail, yields null.
         */
        private String enableFromServer(String uRealURL)
        {
            HttpURLConnection connection;
            URL url = null;

            try
            {
                url = new URL(uRealURL);
                connection = (HttpURLConnection) url.openConnection();
                // Reading the response code sends the request and waits for the status line before
                // the body is read.
                int responseCode = connection.getResponseCode();

                InputStreamReader in = new InputStreamReader(connection.getInputStream());
                BufferedReader br = new BufferedReader(in);

                String text = "";
                char[] buff = new char[500];
                while (true) {
                    int n = br.read(buff);
                    // read returns -1 at end of stream. A zero-length read appends nothing and the
                    // loop continues.
                    if(n < 0) break;
                    if(n > 0) {
                        text += String.copyValueOf(buff,0,n);
                    }
                }
                br.close();
                return  text;
            }
            catch (IOException e){
                return null;
            }
            catch (SecurityException e){
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The body is treated as the bare digits of a status code, and it is parsed as an
            // integer.
            Log.i(TAG, "onPostExecute: strResult"+result.toString());
            Integer intResult = Integer.valueOf(result.toString());
            // 1 is stored and activates the map, 2 is stored and shows a long toast, and any other
            // number is stored as 3. Each branch dismisses the dialog and then lets
            // conditionEnableUsage act on the stored value.
            if(intResult == 1){
                dialog.dismiss();

                SharedPreferences msharedPreferences = getSharedPreferences("kumwellactivation", MODE_PRIVATE);
                SharedPreferences.Editor meditor = msharedPreferences.edit();
                meditor.putInt("enable_usage",1);
                meditor.commit();

                conditionEnableUsage();
            }
            else if(intResult == 2){
                dialog.dismiss();

                SharedPreferences msharedPreferences = getSharedPreferences("kumwellactivation", MODE_PRIVATE);
                SharedPreferences.Editor meditor = msharedPreferences.edit();
                meditor.putInt("enable_usage",2);
                meditor.commit();
                Toast.makeText(MainActivity.this, "ไม่สามารถใช้งานได้ รบกวนติดต่เจ้าหน้าที่บริษัท", Toast.LENGTH_LONG).show();

                conditionEnableUsage();
            }
            else {
                dialog.dismiss();

                SharedPreferences msharedPreferences = getSharedPreferences("kumwellactivation", MODE_PRIVATE);
                SharedPreferences.Editor meditor = msharedPreferences.edit();
                meditor.putInt("enable_usage",3);
                meditor.commit();

                conditionEnableUsage();
            }

        }

    }

    /**
     * Downloads the recent strike list and redraws the map. It clears every marker and circle,
     * redraws the rings, adds one icon per strike that passes the settings filter, and finally
     * stamps the refresh time and adds the my-location marker.
     */
    private  class DownloadLightning extends AsyncTask<String, Void, String> {

        // constants
        private final static String TAG = "DownloadLightning";

        // Do the long-running work in here
        @Override
        protected String doInBackground(String... urls) {

            return downloadURL(urls[0]);

        }

        /**
         * Same chunked read as the activation task. Any IO or security failure returns null, and
         * onPostExecute then only resets the map.
         */
        private String downloadURL(String surl)
        {
            StringBuilder jsonResults = new StringBuilder();
            try{
                // send a GET request
                URL url = new URL(surl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                // read the response
                int responseCode = conn.getResponseCode();
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                char[] buff = new char[500];
                while (true) {
                    int n = reader.read(buff);
                    if(n < 0) break;
                    if(n > 0) {
                        jsonResults.append(String.copyValueOf(buff,0,n));
                    }
                }
                reader.close();
                return jsonResults.toString();
            } catch (IOException e)
            {
                return null;
            }
            catch (SecurityException e){
                return null;
            }
        }

        // This is called when doInBackground() is finished
        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            // A failed download and an exact "[ ]" body both leave the map cleared apart from the
            // rings. The timestamp and the my-location marker are not updated in these cases.
            if(result == null)
            {
                mMap.clear();
                showSelectedArea();
            }
            else if ("[ ]".equals(result))
            {
                mMap.clear();
                showSelectedArea();
            }
            else {
                mMap.clear();
                showSelectedArea();

                SharedPreferences sharedPreferences = getSharedPreferences("kumwellactivation", MODE_PRIVATE);

                try {
                    // Every field is read with getString and then parsed. A missing key throws
                    // JSONException, which ends the whole loop and also skips the timestamp and
                    // the my-location marker below.
                    JSONArray jsonArray = new JSONArray(result);

                    if (jsonArray.length() > 0) {
                        //Iterate the JSONArray and print the info of JSONObjects
                        for(int i= jsonArray.length()-1; i >= 0 ; i --) {

                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String dateInput = jsonObject.getString("DAT");
                            String[] dateInputArray = dateInput.split("T");
                            // Turns an ISO-style "date T time" value into the "yyyy-MM-dd
                            // HH:mm:ss" layout that the parser below expects.
                            String dateInput1 = dateInputArray[0] + " " + dateInputArray[1];
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date d = simpleDateFormat.parse(dateInput1);
                            Calendar cal1 = Calendar.getInstance();
                            cal1.setTime(d);
                            // shift the strike time forward by 7 hours
                            cal1.add(Calendar.HOUR, 7);
                            final String nowSubtract = simpleDateFormat.format(cal1.getTime());
                            final Date dateNowSubtract = simpleDateFormat.parse(nowSubtract);

                            DateFormat dateFormatNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            final String dateNow = dateFormatNow.format(new Date());  //Get Date/Time Now as "String"

                            // Formatting and re-parsing both times drops milliseconds, so diff
                            // below is a whole number of seconds in ms. Only strikes whose shifted
                            // time is strictly before now are drawn.
                            final Date dateNowA = dateFormatNow.parse(dateNow);
                            final Date dateNow2 = dateFormatNow.parse(nowSubtract);
                            Integer dataShare_chb_cc_and_cg = sharedPreferences.getInt("share_chb_cc_and_cg",2);
                            Integer dataShare_chb_cloud_to_cloud = sharedPreferences.getInt("share_chb_cloud_to_cloud",2);
                            // Defaults 2, 2 and 1 mean that with no saved settings only strikes of
                            // type 1 are shown. The checks are exclusive: the combined setting
                            // wins, then cloud-to-cloud, then cloud-to-ground.
                            Integer dataShare_chb_cloud_to_ground = sharedPreferences.getInt("share_chb_cloud_to_ground",1);

                            // Combined mode draws both types. Type 1 gets the plain icon set and
                            // every other type gets the icon set named with _cc.
                            if(dataShare_chb_cc_and_cg == 1){
                                if(dateNowA.compareTo(dateNow2)>0){
                                    // Strikes with an absolute amplitude of 4.99 or less are
                                    // skipped. For example, -12.3 passes as 12.3, while 3.0 is
                                    // dropped.
                                    if(Math.abs(Double.valueOf(jsonObject.getString("AMP")))>4.99){
                                        long diff = dateNowA.getTime() - dateNow2.getTime();
                                        if(Integer.valueOf(jsonObject.getString("TYP"))==1){ // 1 = CG
                                            // Age buckets in ms are below 300000 for red, below
                                            // 600000 for orange, and yellow otherwise. Example: a
                                            // strike whose shifted time is 7 minutes before now
                                            // has diff 420000, which fails the first test and
                                            // passes the second, so it is drawn orange.
                                            if(diff < 5*60*1000)
                                            {
                                                Double LATITUDE = Double.valueOf(jsonObject.getString("LAT"));
                                                Double LONGTITUDE = Double.valueOf(jsonObject.getString("LON"));
                                                LatLng initialLocation = new LatLng(LATITUDE, LONGTITUDE);
                                                mMap.addMarker(new MarkerOptions().position(initialLocation)
                                                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_lightning_red)));
                                            }
                                            else if(diff < 10*60*1000)
                                            {
                                                Double LATITUDE = Double.valueOf(jsonObject.getString("LAT"));
                                                Double LONGTITUDE = Double.valueOf(jsonObject.getString("LON"));
                                                LatLng initialLocation = new LatLng(LATITUDE, LONGTITUDE);
                                                mMap.addMarker(new MarkerOptions().position(initialLocation)
                                                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_lightning_orange)));
                                            }
                                            else if(diff < 15*60*1000)
                                            {
                                                Double LATITUDE = Double.valueOf(jsonObject.getString("LAT"));
                                                Double LONGTITUDE = Double.valueOf(jsonObject.getString("LON"));
                                                LatLng initialLocation = new LatLng(LATITUDE, LONGTITUDE);
                                                mMap.addMarker(new MarkerOptions().position(initialLocation)
                                                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_lightning_yellow1)));
                                            }
                                            else
                                            {
                                                Double LATITUDE = Double.valueOf(jsonObject.getString("LAT"));
                                                Double LONGTITUDE = Double.valueOf(jsonObject.getString("LON"));
                                                LatLng initialLocation = new LatLng(LATITUDE, LONGTITUDE);
                                                mMap.addMarker(new MarkerOptions().position(initialLocation)
                                                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_lightning_yellow1)));
                                            }
                                        }
                                        else{  // otherwise CC
                                            // Non-type-1 strikes use the same three age buckets
                                            // with the _cc icons.
                                            if(diff < 5*60*1000)
                                            {
                                                Double LATITUDE = Double.valueOf(jsonObject.getString("LAT"));
                                                Double LONGTITUDE = Double.valueOf(jsonObject.getString("LON"));
                                                LatLng initialLocation = new LatLng(LATITUDE, LONGTITUDE);
                                                mMap.addMarker(new MarkerOptions().position(initialLocation)
                                                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_lightning_red_cc)));
                                            }
                                            else if(diff < 10*60*1000)
                                            {
                                                Double LATITUDE = Double.valueOf(jsonObject.getString("LAT"));
                                                Double LONGTITUDE = Double.valueOf(jsonObject.getString("LON"));
                                                LatLng initialLocation = new LatLng(LATITUDE, LONGTITUDE);
                                                mMap.addMarker(new MarkerOptions().position(initialLocation)
                                                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_lightning_orange_cc)));
                                            }
                                            else if(diff < 15*60*1000)
                                            {
                                                Double LATITUDE = Double.valueOf(jsonObject.getString("LAT"));
                                                Double LONGTITUDE = Double.valueOf(jsonObject.getString("LON"));
                                                LatLng initialLocation = new LatLng(LATITUDE, LONGTITUDE);
                                                mMap.addMarker(new MarkerOptions().position(initialLocation)
                                                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_lightning_yellow_cc)));
                                            }
                                            else
                                            {
                                                Double LATITUDE = Double.valueOf(jsonObject.getString("LAT"));
                                                Double LONGTITUDE = Double.valueOf(jsonObject.getString("LON"));
                                                LatLng initialLocation = new LatLng(LATITUDE, LONGTITUDE);
                                                mMap.addMarker(new MarkerOptions().position(initialLocation)
                                                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_lightning_yellow_cc)));
                                            }
                                        }
                                    }
                                }
                            }
                            else{
                                // Cloud-to-cloud-only mode keeps just strikes of type 2 and draws
                                // them with the _cc icons.
                                if(dataShare_chb_cloud_to_cloud == 1){
                                    if(dateNowA.compareTo(dateNow2)>0) {
                                        if(Integer.valueOf(jsonObject.getString("TYP"))==2){
                                            if(Math.abs(Double.valueOf(jsonObject.getString("AMP")))>4.99){
                                                long diff = dateNowA.getTime() - dateNow2.getTime();
                                                if(diff < 5*60*1000)
                                                {
                                                    Double LATITUDE = Double.valueOf(jsonObject.getString("LAT"));
                                                    Double LONGTITUDE = Double.valueOf(jsonObject.getString("LON"));
                                                    LatLng initialLocation = new LatLng(LATITUDE, LONGTITUDE);
                                                    mMap.addMarker(new MarkerOptions().position(initialLocation)
                                                            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_lightning_red_cc)));
                                                }
                                                else if(diff < 10*60*1000)
                                                {
                                                    Double LATITUDE = Double.valueOf(jsonObject.getString("LAT"));
                                                    Double LONGTITUDE = Double.valueOf(jsonObject.getString("LON"));
                                                    LatLng initialLocation = new LatLng(LATITUDE, LONGTITUDE);
                                                    mMap.addMarker(new MarkerOptions().position(initialLocation)
                                                            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_lightning_orange_cc)));
                                                }
                                                else if(diff < 15*60*1000)
                                                {
                                                    Double LATITUDE = Double.valueOf(jsonObject.getString("LAT"));
                                                    Double LONGTITUDE = Double.valueOf(jsonObject.getString("LON"));
                                                    LatLng initialLocation = new LatLng(LATITUDE, LONGTITUDE);
                                                    mMap.addMarker(new MarkerOptions().position(initialLocation)
                                                            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_lightning_yellow_cc)));
                                                }
                                                else
                                                {
                                                    Double LATITUDE = Double.valueOf(jsonObject.getString("LAT"));
                                                    Double LONGTITUDE = Double.valueOf(jsonObject.getString("LON"));
                                                    LatLng initialLocation = new LatLng(LATITUDE, LONGTITUDE);
                                                    mMap.addMarker(new MarkerOptions().position(initialLocation)
                                                            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_lightning_yellow_cc)));
                                                }
                                            }
                                        }
                                    }

                                }
                                else{
                                    // Cloud-to-ground-only mode keeps just strikes of type 1 and
                                    // draws them with the plain icons. When all three settings
                                    // differ from 1, no strikes are drawn at all.
                                    if(dataShare_chb_cloud_to_ground == 1){
                                        if(dateNowA.compareTo(dateNow2)>0) {
                                            if(Integer.valueOf(jsonObject.getString("TYP"))==1){
                                                if(Math.abs(Double.valueOf(jsonObject.getString("AMP")))>4.99){
                                                    long diff = dateNowA.getTime() - dateNow2.getTime();
                                                    if(diff < 5*60*1000)
                                                    {
                                                        Double LATITUDE = Double.valueOf(jsonObject.getString("LAT"));
                                                        Double LONGTITUDE = Double.valueOf(jsonObject.getString("LON"));
                                                        LatLng initialLocation = new LatLng(LATITUDE, LONGTITUDE);
                                                        mMap.addMarker(new MarkerOptions().position(initialLocation)
                                                                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_lightning_red)));
                                                    }
                                                    else if(diff < 10*60*1000)
                                                    {
                                                        Double LATITUDE = Double.valueOf(jsonObject.getString("LAT"));
                                                        Double LONGTITUDE = Double.valueOf(jsonObject.getString("LON"));
                                                        LatLng initialLocation = new LatLng(LATITUDE, LONGTITUDE);
                                                        mMap.addMarker(new MarkerOptions().position(initialLocation)
                                                                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_lightning_orange)));
                                                    }
                                                    else if(diff < 15*60*1000)
                                                    {
                                                        Double LATITUDE = Double.valueOf(jsonObject.getString("LAT"));
                                                        Double LONGTITUDE = Double.valueOf(jsonObject.getString("LON"));
                                                        LatLng initialLocation = new LatLng(LATITUDE, LONGTITUDE);
                                                        mMap.addMarker(new MarkerOptions().position(initialLocation)
                                                                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_lightning_yellow1)));
                                                    }
                                                    else
                                                    {
                                                        Double LATITUDE = Double.valueOf(jsonObject.getString("LAT"));
                                                        Double LONGTITUDE = Double.valueOf(jsonObject.getString("LON"));
                                                        LatLng initialLocation = new LatLng(LATITUDE, LONGTITUDE);
                                                        mMap.addMarker(new MarkerOptions().position(initialLocation)
                                                                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_lightning_yellow1)));
                                                    }
                                                }
                                            }
                                    }
                                    }
                                }
                            }
                        }
                    }
                    // Shows when the device finished this refresh, taken from the device clock,
                    // not a time taken from the response.
                    Calendar calendar = Calendar.getInstance();
                    SimpleDateFormat currentDB = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String currentDateandTime = currentDB.format(calendar.getTime());
                    txt_datetime.setText("Data Time : "+currentDateandTime);

                    // my location //
                    Double mylocation_latitude = Double.valueOf(sharedPreferences.getString("mylocation_lat", "15.000"));
                    // Uses the coordinates saved by onConnected. Before any fix has been saved, it
                    // falls back to the default strings 15.000 and 100.000.
                    Double mylocation_longitude = Double.valueOf(sharedPreferences.getString("mylocation_lng", "100.000"));
                    LatLng mylocation = new LatLng(mylocation_latitude, mylocation_longitude);
                    Bitmap mylocation_bitmap = ((BitmapDrawable)getResources().getDrawable(R.mipmap.ic_mylocation_current)).getBitmap();
                    // The icon is scaled to 30 by 30 pixels without filtering before it becomes
                    // the marker.
                    Bitmap mylocation_smalllMarkerSize = Bitmap.createScaledBitmap(mylocation_bitmap, 30, 30, false);
                    mMap.addMarker(new MarkerOptions().position(mylocation)
                            .icon(BitmapDescriptorFactory.fromBitmap(mylocation_smalllMarkerSize)));


                } catch (JSONException e) {
                    // A bad date string aborts the remaining strikes in the same way as a JSON
                    // error. Markers already added stay on the map.
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }

        }

    }

}
