/*
 * Runs the screen where a user redeems an activation code to extend how long the app can be used.
 * When the screen is created, `checkInternet` picks the server addresses from the network state
 * and the connected Wi-Fi name. Tapping submit sends the code with a GET request through
 * `DownloadActivationCode`. The server's reply is either an error token or a number of days.
 * `onPostExecute` adds those days to the expiry kept in the "kumwellactivation" preferences under
 * "newExpiredDate", and `refresh_data` shows that value whenever the screen resumes.
 */
package com.calviza.kumwellactivation.activities;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.calviza.kumwellactivation.R;
import com.calviza.kumwellactivation.gsons.MainUser;
import com.calviza.kumwellactivation.utils.CheckInternetGPS;
import com.calviza.kumwellactivation.utils.GetWifiSSID;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * Shares state between the click handler and the background task through fields. `dialog` is
 * opened on submit and dismissed in `onPostExecute`, and `urlName` is chosen once in `onCreate`
 * and read on every submit.
 */
public class MainCheckoutActivity extends AppCompatActivity {


    private FancyButton btn_activation_submit;
    private EditText edt_activation_code;
    private ProgressDialog dialog;
    private ProgressDialog pDialog;
    private TextView txt_expired_date;
    private String android_id;
    private static final String TAG = "MainCheckOutActivity";


    private Toolbar toolbar;


    private static final int REQUEST_CODE_PAYMENT = 1;

    public static final int PAYPAL_REQUEST_CODE_1 = 111;
    public static final int PAYPAL_REQUEST_CODE_2 = 222;
    public static final int PAYPAL_REQUEST_CODE_3 = 333;
    private Double calviza_price0, calviza_price1;
    private String calviza_day0, calviza_day1;
    private TextView txt_main_checkout_text;
    private String paymentPrice;
    private FancyButton btn_buy_1, btn_buy_2;

    private String str_activation_code;
    /**
     * These initial addresses match the public defaults that `checkInternet` assigns again, so any
     * later value comes from that method.
     */
    private String urlSendPaypal = "http://203.0.113.13/NowcastSystem/index.php/Payment/send_price_data/";
    private String urlGetPalpalData = "http://203.0.113.13/NowcastSystem/index.php/Payment/get_paypal_price/";
    private String urlName = "http://203.0.113.17/lightning_warning/api/send_activation_code_data/";

    private String name_user;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_checkout);

        initInstances1();
        checkInternet();
    }

    /**
     * Wires the toolbar, the expiry label and the submit button; it must run after
     * `setContentView` so that the `findViewById` calls find the layout's views.
     */
    private void initInstances1() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Enable the Up button
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);


        SharedPreferences pref = getSharedPreferences("kumwellactivation", MODE_PRIVATE);
        String textExpiredDate = pref.getString("expiredDate", "2016-11-16 15:23:01");
        String newTextExpiredDate = pref.getString("newExpiredDate", "2018-11-16 12:08:43");
        txt_expired_date = (TextView) findViewById(R.id.txt_expired_date);
        // This first shows the stored "expiredDate". Because `onResume` runs after `onCreate`,
        // `refresh_data` replaces it with "newExpiredDate" before the user interacts.
        txt_expired_date.setText(textExpiredDate);

        //Get Android Device id
        android_id = pref.getString("device_user", "xxxxx");


        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date dateTextExpiredDate = dateFormat.parse(textExpiredDate);
            Calendar calendarTextExpiredDate = Calendar.getInstance();
            calendarTextExpiredDate.setTime(dateTextExpiredDate);
            String a = dateFormat.format(calendarTextExpiredDate.getTime());


            Date currentDate = new Date();
            Date startDate = dateFormat.parse(a);
            Date endDate = dateFormat.parse(dateFormat.format(currentDate));


        } catch (ParseException e) {
            e.printStackTrace();
        }


        edt_activation_code = (EditText) findViewById(R.id.edt_activation_code);

        btn_activation_submit = (FancyButton) findViewById(R.id.btn_activation_submit);
        btn_activation_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty field only shows a toast; no request is made and no dialog is opened.
                if (edt_activation_code.getText().toString().isEmpty()) {
                    Toast.makeText(MainCheckoutActivity.this, "โปรดใส่รหัส Activation Code", Toast.LENGTH_SHORT).show();
                } else {

                    str_activation_code = edt_activation_code.getText().toString();


                    DownloadActivationCode downloadActivationCode = new DownloadActivationCode();
                    // The progress dialog is kept in the `dialog` field because `onPostExecute`
                    // needs it to dismiss the dialog on every reply branch.
                    dialog = ProgressDialog.show(MainCheckoutActivity.this, "เข้าสู่ระบบ", "โปรดรอสักครู่");
                    // The code is appended to `urlName` as the last path segment, so the request
                    // uses whichever server `checkInternet` chose at creation.
                    downloadActivationCode.execute(urlName + str_activation_code);

                }

            }
        });


    }

    /**
     * Chooses the three server URLs. Local network addresses are used only when the device is
     * online over Wi-Fi and the network name matches one of the intranet cases; every other case
     * uses the public addresses. It also shows toasts and enabling prompts for missing internet or
     * GPS.
     */
    private void checkInternet() {
        boolean isAllowLocation = false;
        CheckInternetGPS checkInternetGPS = new CheckInternetGPS();
        //Check Internet Connection
        if (checkInternetGPS.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), "Internet Connected", Toast.LENGTH_SHORT).show();
            // Set only when a network is available and it is Wi-Fi, so mobile data always leads to
            // the public URLs below.
            if (checkInternetGPS.isWiFi(getApplicationContext())) {
                isAllowLocation = true;
            }
        } else {
            Toast.makeText(getApplicationContext(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
            checkInternetGPS.displayPromptForEnablingInternet(this);
        }
        //Check GPS
        if (checkInternetGPS.isGSPAvailable(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), "GPS Connected", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(), "Please check your GPS turn on", Toast.LENGTH_SHORT).show();
            checkInternetGPS.displayPromptForEnablingGPS(this);
        }


        //กำหนดที่อยู่เริ่มต้นที่อยู่ Internet
        urlName = "http://203.0.113.17/lightning_warning/api/send_activation_code_data/";
        urlSendPaypal = "http://203.0.113.13/NowcastSystem/index.php/Payment/send_price_data/";
        urlGetPalpalData = "http://203.0.113.13/NowcastSystem/index.php/Payment/get_paypal_price/";

        // By here all three URLs hold the public defaults, so the branches below only need to
        // overwrite them when a known Wi-Fi name is found.
        if (isAllowLocation) {
            GetWifiSSID getWifiSSID = new GetWifiSSID();
            String wifiName = getWifiSSID.GetWifi6(getApplicationContext());
            if (wifiName != "<unknown ssid>") {
                // Pick the server addresses by the connected Wi-Fi network name
                switch (wifiName) {
                    // The labels include literal quote marks, so a name only matches if it is
                    // returned wrapped in double quotes. A name that matches no case leaves the
                    // defaults set above.
                    case "\"IT 2nd Floor\"":
                        //กำหนดที่อยู่ภายหลังที่อยู่ Intranet บริษัท
                        urlName = "http://172.17.4.240/lightning_warning/api/send_activation_code_data/";
                        urlSendPaypal = "http://172.17.4.240/NowcastSystem1/index.php/Payment/send_price_data/";
                        urlGetPalpalData = "http://172.17.4.240/NowcastSystem1/index.php/Payment/get_paypal_price/";
                        break;
                    case "\"Acc 2nd Floor\"":
                        //กำหนดที่อยู่ภายหลังที่อยู่ Intranet บริษัท
                        urlName = "http://172.17.4.240/lightning_warning/api/send_activation_code_data/";
                        urlSendPaypal = "http://172.17.4.240/NowcastSystem1/index.php/Payment/send_price_data/";
                        urlGetPalpalData = "http://172.17.4.240/NowcastSystem1/index.php/Payment/get_paypal_price/";
                        break;
                    case "\"DTT 3rd Floor\"":
                        //กำหนดที่อยู่ภายหลังที่อยู่ Intranet บริษัท
                        urlName = "http://172.17.4.240/lightning_warning/api/send_activation_code_data/";
                        urlSendPaypal = "http://172.17.4.240/NowcastSystem1/index.php/Payment/send_price_data/";
                        urlGetPalpalData = "http://172.17.4.240/NowcastSystem1/index.php/Payment/get_paypal_price/";
                        break;
                    case "\"Calviza\"":
                        //กำหนดที่อยู่ภายหลังที่อยู่ Intranet บริษัท
                        urlName = "http://172.17.4.240/lightning_warning/api/send_activation_code_data/";
                        urlSendPaypal = "http://172.17.4.240/NowcastSystem1/index.php/Payment/send_price_data/";
                        urlGetPalpalData = "http://172.17.4.240/NowcastSystem1/index.php/Payment/get_paypal_price/";
                        break;
                    case "\"Detection\"":
                        //กำหนดที่อยู่ภายหลังที่อยู่ Intranet บริษัท
                        urlName = "http://172.17.4.240/lightning_warning/api/send_activation_code_data/";
                        urlSendPaypal = "http://172.17.4.240/NowcastSystem1/index.php/Payment/send_price_data/";
                        urlGetPalpalData = "http://172.17.4.240/NowcastSystem1/index.php/Payment/get_paypal_price/";
                        break;
                    // These three networks get the public addresses explicitly, which gives the
                    // same result as not matching any case.
                    case "\"plus+\"":
                        urlName = "http://203.0.113.17/lightning_warning/api/send_activation_code_data/";
                        urlSendPaypal = "http://203.0.113.13/NowcastSystem/index.php/Payment/send_price_data/";
                        urlGetPalpalData = "http://203.0.113.13/NowcastSystem/index.php/Payment/get_paypal_price/";
                        break;
                    case "\"WWT2_5G\"":
                        urlName = "http://203.0.113.17/lightning_warning/api/send_activation_code_data/";
                        urlSendPaypal = "http://203.0.113.13/NowcastSystem/index.php/Payment/send_price_data/";
                        urlGetPalpalData = "http://203.0.113.13/NowcastSystem/index.php/Payment/get_paypal_price/";
                        break;
                    case "\"CAT-Mobile\"":
                        urlName = "http://203.0.113.17/lightning_warning/api/send_activation_code_data/";
                        urlSendPaypal = "http://203.0.113.13/NowcastSystem/index.php/Payment/send_price_data/";
                        urlGetPalpalData = "http://203.0.113.13/NowcastSystem/index.php/Payment/get_paypal_price/";
                        break;
                }
            } else {

                // Used when the network name is the unknown-SSID value, for example when it cannot
                // be read.
                urlName = "http://203.0.113.17/lightning_warning/api/send_activation_code_data/";
                urlSendPaypal = "http://203.0.113.13/NowcastSystem/index.php/Payment/send_price_data/";
                urlGetPalpalData = "http://203.0.113.13/NowcastSystem/index.php/Payment/get_paypal_price/";

            }
        } else {
            // Not on Wi-Fi: `urlGetPalpalData` is not assigned here and keeps the public value it
            // was reset to above.
            urlName = "http://203.0.113.17/lightning_warning/api/send_activation_code_data/";
            urlSendPaypal = "http://203.0.113.13/NowcastSystem/index.php/Payment/send_price_data/";
        }

    }

    /**
     * Decides whether new days should extend the stored expiry (true) or start from now (false).
     * If "expiredDate" equals either of two fixed sentinel timestamps, it returns true only while
     * now is not after "newExpiredDate". Any other stored "expiredDate" always gives true, and a
     * parse failure gives false.
     */
    private boolean checkExpiredDate() {
        try {
            SharedPreferences pref = getSharedPreferences("kumwellactivation", MODE_PRIVATE);
            Integer intDateGivemeed = pref.getInt("expired", 2);
            String textExpiredDate = pref.getString("expiredDate", "2016-11-16 12:08:43");
            String newTextExpiredDate = pref.getString("newExpiredDate", "2018-11-16 12:08:43");

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Formatting and then parsing the current time drops its milliseconds, so all compared
            // values have whole-second precision.
            String currentTime = dateFormat.format(new Date());
            Date currentDate = dateFormat.parse(currentTime); //Today's date
            Date textExpiredDateDate = dateFormat.parse(textExpiredDate); //ActivationDate
            Date newTextExpiredDateDate = dateFormat.parse(newTextExpiredDate); //New ActivationDate

            Date getmeedexpiredDate = dateFormat.parse("2016-11-16 12:08:43");
            Date firstdate = dateFormat.parse("2016-11-16 15:23:01");


            // With no saved "expiredDate", the default read above equals this sentinel, so a fresh
            // install is judged only by "newExpiredDate".
            if (textExpiredDateDate.compareTo(getmeedexpiredDate) == 0) {
                if (currentDate.compareTo(newTextExpiredDateDate) > 0) {
                    Integer check = 2;
                    return false;
                } else {
                    Integer check = 1;
                    return true;
                }
            } else if ((textExpiredDateDate.compareTo(firstdate) == 0)) {
                // `compareTo` > 0 means the current moment is strictly later than the stored
                // expiry. Being exactly equal still counts as not expired.
                if (currentDate.compareTo(newTextExpiredDateDate) > 0) {
                    Integer check = 2;
                    return false;
                } else {
                    Integer check = 1;
                    return true;
                }
            } else {
                Integer check = 1;
                return true;
            }

        } catch (ParseException e) {
            // An unparseable stored date sends the caller down the branch that counts from now.
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Deserialises the given JSON text into a `MainUser` with Gson and reads its user info.
     */
    private void checkUser(String paypalCheckUser) {

        Gson gsonTest = new Gson();
        MainUser mainUser;
        mainUser = gsonTest.fromJson(paypalCheckUser, MainUser.class);
        mainUser.getUserinfo();

        SharedPreferences pref = getSharedPreferences("kumwellactivation", MODE_PRIVATE);
        Integer intDateGivemeed = pref.getInt("expired", 2);
        String textExpiredDate = pref.getString("expiredDate", "2016-11-16 12:08:43");
        pref.edit().putString("expiredDate", paypalCheckUser.toString());
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * The Up button enabled in `initInstances1` arrives as `android.R.id.home` and closes this
     * screen.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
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

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the expiry label each time the screen returns to the foreground, including
        // just after `onCreate`.
        refresh_data();
    }

    /**
     * Reads "newExpiredDate", which `onPostExecute` writes, and shows it in the label and in a
     * long toast.
     */
    private void refresh_data() {
        SharedPreferences pref = getSharedPreferences("kumwellactivation", MODE_PRIVATE);
        String textExpiredDate = pref.getString("newExpiredDate", "2016-11-16 15:23:01");


        //Check
        if (textExpiredDate == "2016-11-16 15:23:01") {
            textExpiredDate = "--";
        }

        if (textExpiredDate == "2018-11-16 12:08:43") {
            textExpiredDate = "--";
        }

        txt_expired_date.setText(textExpiredDate);
        Toast.makeText(MainCheckoutActivity.this, "ใช้งานได้จนถึงวันที่ " + textExpiredDate.toString(), Toast.LENGTH_LONG).show();
    }


    /**
     * Sends the activation request off the UI thread and handles the reply on the UI thread. This
     * is where the dialog is dismissed and the stored expiry is updated.
     */
    private class DownloadActivationCode extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return uploadPaypal(params[0]);
        }


        /**
         * Issues a GET to the given URL and returns the whole response body as text, or null on
         * any I/O or security failure.
         */
        private String uploadPaypal(String params) {

            StringBuilder sbParam = new StringBuilder();
            String string_uri = params;

            URL url;
            HttpURLConnection urlConnection = null;

            try {
                url = new URL(string_uri);
                urlConnection = (HttpURLConnection) url.openConnection();
                // Calling `getResponseCode` sends the request. For an error status, the following
                // `getInputStream` throws `IOException`, which leads to the null return.
                urlConnection.getResponseCode();

                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                // Reads in 500-character chunks until `read` returns -1. Zero-length reads append
                // nothing.
                char[] b = new char[500];
                int ch = 0;


                while ((ch = bufferedReader.read(b)) >= 0) {
                    if (ch > 0) {
                        sbParam.append(String.copyValueOf(b, 0, ch));
                    }
                }
                bufferedReader.close();


            } catch (IOException | SecurityException ioe) {
                return null;
            }
            return sbParam.toString();
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.d(TAG, "onPostExecute: " + s);


            // The server signals its outcomes with the exact tokens "0", "wrong_code", "used_code"
            // and "cancle_code". Each of these shows an error toast and changes no stored data.
            if (s.toString().equals("0")) {
                dialog.dismiss();

                Toast.makeText(MainCheckoutActivity.this, "เกิดข้อผิดพลาด รบกวนดำเนินการใหม่อีกครั้ง", Toast.LENGTH_LONG).show();

            } else if (s.toString().equals("wrong_code")) {
                //code ไม่ถูกต้อง
                dialog.dismiss();

                Toast.makeText(MainCheckoutActivity.this, "รหัสไม่ถูกต้อง กรุณาตรวจสอบอีกครั้ง", Toast.LENGTH_LONG).show();

            } else if (s.toString().equals("used_code")) {
                dialog.dismiss();

                Toast.makeText(MainCheckoutActivity.this, "รหัสนี้ถูกใช้ไปแล้ว กรุณาตรวจสอบอีกครั้ง", Toast.LENGTH_LONG).show();

            } else if (s.toString().equals("cancle_code")) {
                //code ไม่ถูกต้อง
                dialog.dismiss();

                Toast.makeText(MainCheckoutActivity.this, "รหัสนี้ไม่สามารถใช้ได้ กรุณาตรวจสอบอีกครั้ง", Toast.LENGTH_LONG).show();

            } else {
                //เพิ่มวันตามวันที่เท่าที่ลูกค้าชำระ
                SharedPreferences pref = getSharedPreferences("kumwellactivation", MODE_PRIVATE);
                // Any other reply is treated as a count of days and must be a plain integer,
                // because `Integer.valueOf` parses it below.
                String textExpiredDateDate = pref.getString("newExpiredDate", "2016-11-16 15:23:01");
                final SharedPreferences.Editor editor = pref.edit();
                // Chooses the base date: the stored expiry when `checkExpiredDate` allows
                // extending it, otherwise the current time.
                Boolean check = checkExpiredDate();

                //กรณีใช้งาน่วงปกติ
                Log.d(TAG, "onPostExecute: Separated = " + s.toString());
                if (check) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Calendar calendarTextExpiredDate = Calendar.getInstance();
                    try {
                        // If the stored value does not parse, the calendar keeps its
                        // `getInstance()` value, so the days are then added to now.
                        Date dateTextExpiredDate = dateFormat.parse(textExpiredDateDate);
                        calendarTextExpiredDate.setTime(dateTextExpiredDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // For example, a reply of "30" moves the stored expiry 30 days later, keeping
                    // its time of day. A negative number would move it earlier.
                    calendarTextExpiredDate.add(Calendar.DATE, Integer.valueOf(s.toString()));
                    editor.putString("newExpiredDate", dateFormat.format(calendarTextExpiredDate.getTime()));
                    Toast.makeText(getApplicationContext(), "ระบบได้เพิ่มวันใช้งานของคุณแล้ว", Toast.LENGTH_SHORT).show();
                    // `commit` writes synchronously, so the `refresh_data` call on the next line
                    // reads the new value.
                    editor.commit();
                    refresh_data();
                    dialog.dismiss();

                }
                //กรณีใช้งานจนหมดอายุ หรือ เพิ่งใช้งานครั้งระแรก
                else {
                    // Expired or first-use case: the days are counted from the current time,
                    // truncated to whole seconds by the format and parse round trip.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date currentDate = new Date();
                    Calendar calendarTextExpiredDate = Calendar.getInstance();
                    try {
                        Date dateTextExpiredDate = dateFormat.parse(dateFormat.format(currentDate));
                        calendarTextExpiredDate.setTime(dateTextExpiredDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // For example, a reply of "7" stores a moment exactly seven days after now.
                    calendarTextExpiredDate.add(Calendar.DATE, Integer.valueOf(s.toString()));
                    editor.putString("newExpiredDate", dateFormat.format(calendarTextExpiredDate.getTime()));
                    Toast.makeText(getApplicationContext(), "ระบบได้เพิ่มวันใช้งานของคุณแล้ว", Toast.LENGTH_SHORT).show();
                    editor.commit();

                    // Unlike the branch above, this one does not call `refresh_data`, so the label
                    // keeps its old text until the screen resumes again.
                    dialog.dismiss();
                }
            }
        }
    }


}
