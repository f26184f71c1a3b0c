/*
 * Screen that checks the network and GPS, chooses a weather server address from the current Wi-Fi
 * network, downloads that server's JSON in a background task, and shows the parsed entries in a
 * list. checkInternet must run before the task starts, because it sets urlName, the task's only
 * input. The download starts whether or not either check passed. A failed or unparsable response
 * leaves the list without an adapter.
 */
package com.calviza.kumwellactivation.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.calviza.kumwellactivation.R;
import com.calviza.kumwellactivation.adapters.WeatherAdapter;
import com.calviza.kumwellactivation.gsons.Weather;
import com.calviza.kumwellactivation.gsons.WeatherTab;
import com.calviza.kumwellactivation.utils.CheckInternetGPS;
import com.calviza.kumwellactivation.utils.GetWifiSSID;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class WeatherActivity extends AppCompatActivity {
    private WeatherAdapter mAdapter;
    private RecyclerView recycler_view;
    private ListView listview;
    private Context context;
    private String urlName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather);
        initInstances();
        checkInternet();

        // urlName arrives in doInBackground as params[0]. An AsyncTask instance can run only once,
        // so any reload would need a new DownloadWeather.
        new DownloadWeather().execute(urlName);

    }

    private void initInstances(){
        //call custom toolbar and set action bar
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        listview = (ListView) findViewById(R.id.listview_weather);
    }

    private void checkInternet(){
        CheckInternetGPS mCheck = new CheckInternetGPS();
        Boolean internetCheck = mCheck.isNetworkAvailable(getApplicationContext());
        // isWifi stays false when there is no connection, so the Wi-Fi lookup below is skipped and
        // the default address is used.
        Boolean isWifi = false;
        if(!internetCheck){
            Toast.makeText(getApplicationContext(),"Please check your internet connection", Toast.LENGTH_SHORT).show();
            mCheck.displayPromptForEnablingInternet(WeatherActivity.this);
        } else {
            Toast.makeText(getApplicationContext(), "Internet Connected", Toast.LENGTH_SHORT).show();
            isWifi = mCheck.isWiFi(getApplicationContext());

        }
        // The GPS result only drives a message and a prompt; it has no effect on the chosen
        // address.
        boolean GPSCheck = mCheck.isGSPAvailable(getApplicationContext());
        if(!GPSCheck){
            Toast.makeText(getApplicationContext(),"Please check your GPS turn on", Toast.LENGTH_SHORT).show();
            mCheck.displayPromptForEnablingGPS(WeatherActivity.this);
        } else {
            Toast.makeText(getApplicationContext(), "GPS Connected", Toast.LENGTH_SHORT).show();
        }
        // Default address, kept when not on Wi-Fi or when the network name is unknown or not
        // listed.
        urlName = "http://203.0.113.10/LLSApp/getWeatherData.php";
        if(isWifi) {
            // pick the server address by the connected Wi-Fi network
            GetWifiSSID mSSID = new GetWifiSSID();
            String currentSSID = mSSID.GetWifi6(getApplicationContext());
            Integer getSSIDReturn = -1;
            if(currentSSID != "<unknown ssid>"){
                // The case labels include the surrounding double quotes, so the name from GetWifi6
                // must carry them to match. Any name not listed leaves getSSIDReturn at -1.
                switch (currentSSID) {
                    case "\"CAT-Mobile\"":
                        getSSIDReturn = 7;
                        break;
                    case "\"DTT 3rd Floor\"":
                        getSSIDReturn = 1;
                        break;
                    case "\"Detection\"":
                        getSSIDReturn = 4;
                        break;
                    case "\"plus+\"":
                        getSSIDReturn = 5;
                        break;
                    case "\"Calviza\"":
                        getSSIDReturn = 3;
                        break;
                    case "\"WWT_Wifi\"":
                        getSSIDReturn = 6;
                        break;
                    case "\"Acc 2nd Floor\"":
                        getSSIDReturn = 2;
                        break;
                    case "\"IT 2nd Floor\"":
                        getSSIDReturn = 0;
                        break;
                }
                // Codes 0 to 4 select the second address and codes 5 to 7 the default one. For
                // example, a network mapped to 4 uses the second address. A code of -1 falls to
                // default and keeps the address set above.
                switch (getSSIDReturn) {
                    case 0:
                        urlName = "http://172.17.4.240/LLSApp/getWeatherData.php";
                        break;
                    case 7:
                        urlName = "http://203.0.113.10/LLSApp/getWeatherData.php";
                        break;
                    case 1:
                        urlName = "http://172.17.4.240/LLSApp/getWeatherData.php";
                        break;
                    case 4:
                        urlName = "http://172.17.4.240/LLSApp/getWeatherData.php";
                        break;
                    case 5:
                        urlName = "http://203.0.113.10/LLSApp/getWeatherData.php";
                        break;
                    case 3:
                        urlName = "http://172.17.4.240/LLSApp/getWeatherData.php";
                        break;
                    case 6:
                        urlName = "http://203.0.113.10/LLSApp/getWeatherData.php";
                        break;
                    case 2:
                        urlName = "http://172.17.4.240/LLSApp/getWeatherData.php";
                        break;
                    default:
                        break;

                }
            } else {
                urlName = "http://203.0.113.10/LLSApp/getWeatherData.php";
            }
        } else {
            urlName = "http://203.0.113.10/LLSApp/getWeatherData.php";
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId()== android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Downloads one URL as a string on a background thread. The result, null on failure, goes to
     * onPostExecute on the main thread.
     */
    private class DownloadWeather extends AsyncTask<String, Void, String> {
        private static final String TAG = "DownloadWeather";

        @Override
        protected String doInBackground(String... params) {
            return downloadURL(params[0]);
        }

        private String downloadURL(String urlFile){
            StringBuilder sb = new StringBuilder();

            try {
                URL url = new URL(urlFile);
                HttpURLConnection http = (HttpURLConnection) url.openConnection();


                // Sends the request before the body is read. The status is not checked here; for
                // an error status, getInputStream throws an IOException, which is caught below.
                http.getResponseCode();

                // InputStreamReader without a charset decodes with the platform default.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(http.getInputStream()));
                char[] buffer = new char[500];

                // Reads up to 500 chars at a time until read returns -1 at end of stream; a
                // zero-length read appends nothing. For example, a 1,200-char body can arrive as
                // reads of 500, 500 and 200.
                do {
                    int len = bufferedReader.read(buffer);
                    if(len < 0)
                        break;
                    if(len > 0)    {
                        String str = String.copyValueOf(buffer,0,len);
                        sb.append(str);
                    }
                }while (true);
                bufferedReader.close();
            }

            catch (IOException e) {
                return null;
            } catch (SecurityException ex) {
                return null;
            }

            return sb.toString();
        }

        @Override
        protected void onPostExecute(final String response) {
            super.onPostExecute(response);

            // onPostExecute already runs on the main thread, so runOnUiThread runs the body at
            // once.
            WeatherActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Gson gson = new Gson();
                    // Gson returns null for a null or empty response, so this guard also covers
                    // failed downloads; a body that is not JSON is treated the same.
                    Weather weather;
                    try {
                        weather = gson.fromJson(response,Weather.class);
                    } catch (JsonSyntaxException e) {
                        weather = null;
                    }
                    if (weather == null) {
                        return;
                    }
                    List<WeatherTab> listWeather = weather.getWeather();

                    // Each successful download builds a new adapter from the parsed list and
                    // replaces the one the list view had.
                    mAdapter = new WeatherAdapter(getApplicationContext(),listWeather);
                    listview.setAdapter(mAdapter);
                }
            });
        }
    }

}
