/*
 * Decides whether this device may use the app by sending its Android ID to an activation server,
 * then opens MainActivity, stays put with a message, or opens BackCheckoutActivity. In onCreate,
 * checkInternet runs first: it checks network and GPS, prompting the user when either is off, and
 * picks the server URLs from the connected Wi-Fi name. checkEnable then appends the device ID to
 * the activation URL and runs checkEnableFromServer in the background. Its onPostExecute reads the
 * reply as an integer, stores it under enable_usage in the kumwellactivation preferences, sets the
 * shared usage flag and calls checkEnableUsage, which does the navigation. onResume also runs
 * after onCreate, so a fresh start sends the request from both.
 */
package com.calviza.kumwellactivation.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.calviza.kumwellactivation.R;
import com.calviza.kumwellactivation.utils.CheckInternetGPS;
import com.calviza.kumwellactivation.utils.GetWifiSSID;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class CheckEnableActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";

    //Check Enable
    private ProgressDialog dialog;
    /**
     * Secure ANDROID_ID of the device, appended as the last path segment of the activation URL.
     */
    private String android_id;
    /**
     * Set only in onPostExecute, to true only when the server answers 1; checkEnableUsage reads it
     * to decide whether to leave this screen.
     */
    private boolean usage;

    private String urlName;
    /**
     * Base activation URL ending in a slash, so concatenating the device ID yields a complete
     * request path.
     */
    private String urlCheckEnableName;

    /**
     * Set to 1 when a network is available; it is never reset, so otherwise it keeps the int
     * default 0.
     */
    private int InternetStatus;
    private int GPSStatus;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_enable);

        // Starts false so checkEnableUsage cannot navigate before the server has confirmed
        // activation.
        this.usage = false;
        this.android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // Must run before checkEnable because it assigns urlCheckEnableName; without it the
        // request string would begin with "null".
        checkInternet();
        checkEnable();
    }



    private void checkEnable(){
        // For example, a device ID of abc123 turns ".../check_activation/" into
        // ".../check_activation/abc123".
        new checkEnableFromServer().execute(this.urlCheckEnableName+this.android_id);
    }


    private void checkInternet(){
        /* check internet*/
        CheckInternetGPS checkInternetGPS = new CheckInternetGPS();
        boolean NetWorkStatus = checkInternetGPS.isNetworkAvailable(getApplicationContext());
        boolean WiFiStatus = false;
        // Wi-Fi is queried only when a network exists; otherwise WiFiStatus stays false and the
        // default URLs below are used.
        if(NetWorkStatus){
            this.InternetStatus = 1;
            WiFiStatus = checkInternetGPS.isWiFi(getApplicationContext());
        }
        else{
            Toast.makeText(getApplicationContext(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
            // Only prompts the user; the method carries on, so the request is still sent without a
            // connection.
            checkInternetGPS.displayPromptForEnablingInternet(this);
        }

        /* check GPS*/
        boolean GPSStatus = checkInternetGPS.isGSPAvailable(getApplicationContext());
        if(GPSStatus){
            this.GPSStatus = 1;
        }
        else{
            Toast.makeText(getApplicationContext(), "Please check your GPS turn on", Toast.LENGTH_SHORT).show();
            checkInternetGPS.displayPromptForEnablingGPS(this);
        }

        // Defaults are set first so that every path that matches no known network keeps them.
        this.urlName = "http://203.0.113.13/LLSApp/mgetlast15Set.php";
        this.urlCheckEnableName = "http://203.0.113.17/lightning_warning/api/check_activation/";
        if(WiFiStatus){
            int WifiName;
            GetWifiSSID getWifiSSID = new GetWifiSSID();
            // The SSID comes back wrapped in double quotes, which is why every case label includes
            // the quotes.
            String wifi6name = getWifiSSID.GetWifi6(getApplicationContext());

            if(wifi6name != "<unknown ssid>") {
                // Maps known network names to group numbers; two names share group 1 and any
                // unlisted name gives -1.
                switch (wifi6name) {
                    case "\"IT 2nd Floor\"":
                        WifiName = 1;
                        break;
                    case "\"Acc 2nd Floor\"":
                        WifiName = 1;
                        break;
                    case "\"DTT 3rd Floor\"":
                        WifiName = 2;
                        break;
                    case "\"Calviza\"":
                        WifiName = 3;
                        break;
                    case "\"Detection\"":
                        WifiName = 4;
                        break;
                    case "\"WWT_Wifi\"":
                        WifiName = 5;
                        break;
                    case "\"staff's iPad\"":
                        WifiName = 6;
                        break;
                    case "\"CAT-Mobile\"":
                        WifiName = 7;
                        break;
                    case "\"WWT2_5G\"":
                        WifiName = 8;
                        break;
                    case "\"WWT2_2.4GHz\"":
                        WifiName = 9;
                        break;
                    default:
                        WifiName = -1;
                }

                // Groups 1 to 4 point both URLs at one internal host; groups 5 to 9 keep the
                // default hosts, with 5, 6, 7 and 9 switching the data endpoint to another script
                // and 8 keeping the default. -1 falls to default and leaves the values set above.
                switch (WifiName) {
                    case 1:
                        this.urlName = "http://172.17.4.240/LLSApp/mgetlast15Set.php";
                        this.urlCheckEnableName = "http://172.17.4.240/lightning_warning/api/check_activation/";
                        break;

                    case 2:
                        this.urlName = "http://172.17.4.240/LLSApp/mgetlast15Set.php";
                        this.urlCheckEnableName = "http://172.17.4.240/lightning_warning/api/check_activation/";
                        break;

                    case 3:
                        this.urlName = "http://172.17.4.240/LLSApp/mgetlast15Set.php";
                        this.urlCheckEnableName = "http://172.17.4.240/lightning_warning/api/check_activation/";
                        break;

                    case 4:
                        this.urlName = "http://172.17.4.240/LLSApp/mgetlast15Set.php";
                        this.urlCheckEnableName = "http://172.17.4.240/lightning_warning/api/check_activation/";
                        break;

                    case 5:
                        this.urlName = "http://203.0.113.13/LLSApp/test_calviza01.php";
                        this.urlCheckEnableName = "http://203.0.113.17/lightning_warning/api/check_activation/";
                        break;

                    case 6:
                        this.urlName = "http://203.0.113.13/LLSApp/test_calviza01.php";
                        this.urlCheckEnableName = "http://203.0.113.17/lightning_warning/api/check_activation/";
                        break;

                    case 7:
                        this.urlName = "http://203.0.113.13/LLSApp/test_calviza01.php";
                        this.urlCheckEnableName = "http://203.0.113.17/lightning_warning/api/check_activation/";
                        break;

                    case 8:
                        this.urlName = "http://203.0.113.13/LLSApp/mgetlast15Set.php";
                        this.urlCheckEnableName = "http://203.0.113.17/lightning_warning/api/check_activation/";
                        break;

                    case 9:
                        this.urlName = "http://203.0.113.13/LLSApp/test_calviza01.php";
                        this.urlCheckEnableName = "http://203.0.113.17/lightning_warning/api/check_activation/";
                        break;
                    default:
                }
            }
            else{
                this.urlName = "http://203.0.113.13/LLSApp/mgetlast15Set.php";
                this.urlCheckEnableName = "http://203.0.113.17/lightning_warning/api/check_activation/";
            }
        }
        else{
            this.urlName = "http://203.0.113.13/LLSApp/mgetlast15Set.php";
            this.urlCheckEnableName = "http://203.0.113.17/lightning_warning/api/check_activation/";
        }

    }


    /**
     * Does nothing while usage is false; otherwise it opens MainActivity and finishes this
     * activity so Back does not return here.
     */
    private void checkEnableUsage() {
        if(this.usage) {
            Intent intent = new Intent(this.getApplicationContext(), MainActivity.class);
            startActivity(intent);
            finish();
        }
    }


    /**
     * Reached when the server reply is an integer other than 1 or 2; finishing removes this screen
     * from the back stack.
     */
    private void toBackCheckOut(){
        Intent intent = new Intent(this.getApplicationContext(), BackCheckoutActivity.class);
        startActivity(intent);
        finish();
    }



    @Override
    protected void onResume() {
        super.onResume();
        // The request runs asynchronously, so checkEnableUsage on the next line sees the usage
        // value from an earlier reply, not this one.
        this.checkEnable();
        this.checkEnableUsage();
    }

    /**
     * doInBackground runs the HTTP read off the main thread; onPostExecute receives its result on
     * the UI thread, where touching views and starting activities is allowed.
     */
    private class checkEnableFromServer extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            return enableFromServer(urls[0]);
        }

        private String enableFromServer(String httpURL){
            HttpURLConnection con = null;
            StringBuilder result = new StringBuilder();
            try {
                URL url= new URL(httpURL);
                con = (HttpURLConnection) url.openConnection();
                // Calling getResponseCode sends the request and waits for the status before the
                // body stream is opened.
                con.getResponseCode();  //check for response code
                BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                char[] buffer = new char[500];

                //Read the data given in the responseStream
                //from the buffer char array and store it in "result" variable
                int numRead = 0;
                // Reads 500-character chunks until read returns -1 at end of stream; a read of 0
                // appends nothing and loops again.
                for (;;) {
                    numRead = br.read(buffer);
                    if (numRead < 0)
                        break;
                    if (numRead > 0)
                        result.append(String.copyValueOf(buffer, 0, numRead));
                }

                //close the reader
                br.close();

                //return the result received from the web
                return result.toString();

            } catch (IOException e) {
                //Return null if any error occurs
                return null;
            }
            catch (SecurityException se){
                // A network failure and a refused permission both end with null instead of a
                // partial body.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String strResult) {
            super.onPostExecute(strResult);
            Log.i(TAG, "onPostExecute: strResult"+strResult.toString());
            // The body must be a bare integer such as 1 or 2; Integer.valueOf throws
            // NumberFormatException on any other text, including surrounding whitespace.
            int checkEnable = Integer.valueOf(strResult.toString());
            if(checkEnable == 1) {
                // Persists the status so other screens can read enable_usage; commit writes
                // synchronously before navigation starts.
                SharedPreferences.Editor editor = getSharedPreferences("kumwellactivation", MODE_PRIVATE).edit();
                editor.putInt("enable_usage", 1);
                editor.commit();
                usage = true;
                checkEnableUsage();
            }
            else if(checkEnable == 2) {
                SharedPreferences.Editor editor = getSharedPreferences("kumwellactivation", MODE_PRIVATE).edit();
                editor.putInt("enable_usage", 2);
                editor.commit();
                // Long toast telling the user the app cannot be used; with usage false, the
                // following checkEnableUsage call leaves the user on this screen.
                Toast toast = Toast.makeText(CheckEnableActivity.this, "ไม่สามารถใช้งานได้ รบกวนติดต่เจ้าหน้าที่บริษัท", Toast.LENGTH_LONG);
                toast.show();
                usage = false;
                checkEnableUsage();
            }
            else{
                toBackCheckOut();
            }
        }
    }



}
