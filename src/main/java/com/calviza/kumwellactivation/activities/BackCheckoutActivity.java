/*
 * Lets the user extend usage by redeeming an activation code. Network state decides which server
 * URLs are used, and the submit button sends the typed code plus the device's Android ID to the
 * activation endpoint on a background AsyncTask. The reply is either a status word, shown as an
 * error toast, or a number of days that is added to the current time to form a new expiry date.
 * That date is saved to SharedPreferences and to the local database row chosen by newId, after
 * which MainActivity is started and this screen finishes. The URL fields, the progress dialog and
 * the expiry fields are state shared by the click handler, checkInternet and the task.
 */
package com.calviza.kumwellactivation.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.calviza.kumwellactivation.R;
import com.calviza.kumwellactivation.database.DatabaseHelper;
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
import java.util.TimeZone;

import mehdi.sakout.fancybuttons.FancyButton;

public class BackCheckoutActivity extends AppCompatActivity {
    private static final String TAG = "BackCheckOutActivity";
    private FancyButton btn_buy_1;
    private FancyButton btn_buy_2;
    private FancyButton btn_activation_submit;
    DatabaseHelper myDb;

    /**
     * Default endpoints. checkInternet reassigns all three on every onCreate and onResume, so
     * these initial values only matter before it first runs. Of the three, only urlName is used to
     * build a request in this class.
     */
    private String urlSendPaypal = "http://203.0.113.13/NowcastSystem/index.php/Payment/send_price_data/";
    private String urlGetPaypalData = "http://203.0.113.13/NowcastSystem/index.php/Payment/get_paypal_price/";
    private String urlName = "http://203.0.113.17/lightning_warning/api/send_activation_code_data_new/";

    private String calviza_day0;
    private Double calviza_price0;

    private String calviza_day1;
    private Double calviza_price1;

    private EditText edt_activation_code;
    private String str_activation_code;
    private String android_id;
    private ProgressDialog dialog;

    /**
     * Fallback values for the local database row. newId selects which row
     * updateUserCheckoutToDatabase changes, and it stays 1 unless getUserCheckOutFromDatabase has
     * copied values from the table.
     */
    int newId = 1;
    int newCloseAlarm = 1;
    int newMapType = 1;
    int newAlarmType = 10;
    String newDateFinish = "2018-05-12 11:11:11";
    String newExpiredDate = "2018-05-12 11:11:11";
    int newSoundSetting = 1;
    int newSilentSetting = 1;
    int newPeriodTime = 10;

    private String name_user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back_checkout);
        myDb = new DatabaseHelper(this);
        // The Android ID is appended to the activation URL, so the server receives the device
        // identity together with the code.
        android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // Runs before the click handler is registered, so urlName is already chosen by the time
        // any submit reads it.
        checkInternet();
        initInstance1();
    }

    private void initInstance1() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {

            Date strDate = formatter2.parse(newExpiredDate);
            Calendar calExpire = Calendar.getInstance();
            calExpire.setTimeZone(TimeZone.getTimeZone("Asia/Bangkok"));
            calExpire.setTime(strDate);
            String ExpireDate = formatter2.format(calExpire.getTime());
            Date strNowDate = formatter2.parse(ExpireDate);
            Date nowDate = new Date();
            Date strNowNewDate = formatter2.parse(formatter2.format(nowDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        edt_activation_code = (EditText) findViewById(R.id.edt_activation_code);
        btn_activation_submit = (FancyButton) findViewById(R.id.btn_activation_submit);
        btn_activation_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field is rejected locally with a toast and no request is made. Any
                // non-empty text, including spaces only, is sent exactly as typed.
                if (edt_activation_code.getText().toString().isEmpty()) {
                    Toast.makeText(BackCheckoutActivity.this, "โปรดใส่รหัส Activation Code", Toast.LENGTH_SHORT).show();
                } else {
                    str_activation_code = edt_activation_code.getText().toString();
                    BackCheckoutActivity.DownloadActivationCode downloadActivationCode = new BackCheckoutActivity.DownloadActivationCode();
                    // The dialog is stored in the shared field before the task starts, because
                    // every branch of onPostExecute dismisses it.
                    dialog = ProgressDialog.show(BackCheckoutActivity.this, "เข้าสู่ระบบ", "โปรดรอสักครู่");
                    // The request URL is urlName followed by the code, a slash and the Android ID.
                    // For example, code ABC123 gives a path ending in
                    // send_activation_code_data_new/ABC123/ followed by the device ID.
                    downloadActivationCode.execute(urlName + str_activation_code + "/" + android_id);
                }
            }
        });
    }

    /**
     * Walks every row, and each row overwrites the fields, so after the loop they hold the last
     * row's values. On an empty table they keep whatever they held before.
     */
    private void getUserCheckOutFromDatabase() {
        Cursor res = myDb.getAllData();
        while (res.moveToNext()) {
            // Columns 0 and 5 to 12 are read by position. Any change to the table's column order
            // must be mirrored in these indexes.
            newId = res.getInt(0);
            newExpiredDate = res.getString(5);
            newCloseAlarm = res.getInt(6);
            newMapType = res.getInt(7);
            newAlarmType = res.getInt(8);
            newDateFinish = res.getString(9);
            newSoundSetting = res.getInt(10);
            newSilentSetting = res.getInt(11);
            newPeriodTime = res.getInt(12);

        }
        SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {

            Date strDate = formatter2.parse(newExpiredDate);
            Calendar calExpire = Calendar.getInstance();
            calExpire.setTimeZone(TimeZone.getTimeZone("Asia/Bangkok"));
            calExpire.setTime(strDate);
            String ExpireDate = formatter2.format(calExpire.getTime());
            Date strNowDate = formatter2.parse(ExpireDate);
            Date nowDate = new Date();
            Date strNowNewDate = formatter2.parse(formatter2.format(nowDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes only the expiry value of the row whose id is newId, passing the id as text to the
     * helper.
     */
    private void updateUserCheckoutToDatabase(String date_expire) {
        myDb.updateExpireddate(String.valueOf(newId), date_expire);
    }

    /**
     * Checks the network and GPS, prompting the user to enable whichever is off. It then resets
     * all three URLs to defaults and picks overrides by Wi-Fi name. chkWifi stays false when no
     * network is available, so the Wi-Fi name is only looked up when the device is online over
     * Wi-Fi.
     */
    private void checkInternet() {
        CheckInternetGPS checkInternetGPS = new CheckInternetGPS();
        boolean chkWifi = false;
        if (checkInternetGPS.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), "Internet Connected", Toast.LENGTH_SHORT).show();
            chkWifi = checkInternetGPS.isWiFi(getApplicationContext());
        } else {
            Toast.makeText(getApplicationContext(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
            checkInternetGPS.displayPromptForEnablingInternet(BackCheckoutActivity.this);
        }

        if (checkInternetGPS.isGSPAvailable(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), "GPS Connected", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(), "Please check your GPS turn on", Toast.LENGTH_SHORT).show();
            checkInternetGPS.displayPromptForEnablingGPS(BackCheckoutActivity.this);
        }

        // The reset comes first so that URLs chosen on an earlier resume do not carry over after
        // the network has changed.
        urlName = "http://203.0.113.17/lightning_warning/api/send_activation_code_data_new/";
        urlSendPaypal = "http://203.0.113.13/NowcastSystem/index.php/Payment/send_price_data/";
        urlGetPaypalData = "http://203.0.113.13/NowcastSystem/index.php/Payment/get_paypal_price/";


        if (chkWifi) {
            String getWifi = new GetWifiSSID().GetWifi6(getApplicationContext());
            if (getWifi == "<unknown ssid>") {
                urlName = "http://203.0.113.17/lightning_warning/api/send_activation_code_data_new/";
                urlSendPaypal = "http://203.0.113.13/NowcastSystem/index.php/Payment/send_price_data/";
                urlGetPaypalData = "http://203.0.113.13/NowcastSystem/index.php/Payment/get_paypal_price/";
            } else {
                // Pick the server by the connected Wi-Fi network
                switch (getWifi) {
                    // Case labels include the surrounding double quotes, so the value from
                    // GetWifi6 only matches when it carries those quotes. A name not listed here
                    // leaves the defaults from the reset above.
                    case "\"plus+\"":
                        urlName = "http://203.0.113.17/lightning_warning/api/send_activation_code_data_new/";
                        urlSendPaypal = "http://203.0.113.13/NowcastSystem/index.php/Payment/send_price_data/";
                        urlGetPaypalData = "http://203.0.113.13/NowcastSystem/index.php/Payment/get_paypal_price/";
                        break;
                    case "\"CAT-Mobile\"":
                        urlName = "http://203.0.113.17/lightning_warning/api/send_activation_code_data_new/";
                        urlSendPaypal = "http://203.0.113.13/NowcastSystem/index.php/Payment/send_price_data/";
                        urlGetPaypalData = "http://203.0.113.13/NowcastSystem/index.php/Payment/get_paypal_price/";
                        break;
                    case "\"WWT2_5G\"":
                        urlName = "http://203.0.113.17/lightning_warning/api/send_activation_code_data_new/";
                        urlSendPaypal = "http://203.0.113.13/NowcastSystem/index.php/Payment/send_price_data/";
                        urlGetPaypalData = "http://203.0.113.13/NowcastSystem/index.php/Payment/get_paypal_price/";
                        break;
                    // These five networks switch all three endpoints to a single host on a private
                    // address range. They also use NowcastSystem1 paths in place of NowcastSystem.
                    case "\"Acc 2nd Floor\"":
                        urlName = "http://172.17.4.240/lightning_warning/api/send_activation_code_data_new/";
                        urlSendPaypal = "http://172.17.4.240/NowcastSystem1/index.php/Payment/send_price_data/";
                        urlGetPaypalData = "http://172.17.4.240/NowcastSystem1/index.php/Payment/get_paypal_price/";
                        break;
                    case "\"DTT 3rd Floor\"":
                        urlName = "http://172.17.4.240/lightning_warning/api/send_activation_code_data_new/";
                        urlSendPaypal = "http://172.17.4.240/NowcastSystem1/index.php/Payment/send_price_data/";
                        urlGetPaypalData = "http://172.17.4.240/NowcastSystem1/index.php/Payment/get_paypal_price/";
                        break;
                    case "\"Detection\"":
                        urlName = "http://172.17.4.240/lightning_warning/api/send_activation_code_data_new/";
                        urlSendPaypal = "http://172.17.4.240/NowcastSystem1/index.php/Payment/send_price_data/";
                        urlGetPaypalData = "http://172.17.4.240/NowcastSystem1/index.php/Payment/get_paypal_price/";
                        break;
                    case "\"IT 2nd Floor\"":
                        urlName = "http://172.17.4.240/lightning_warning/api/send_activation_code_data_new/";
                        urlSendPaypal = "http://172.17.4.240/NowcastSystem1/index.php/Payment/send_price_data/";
                        urlGetPaypalData = "http://172.17.4.240/NowcastSystem1/index.php/Payment/get_paypal_price/";
                        break;
                    case "\"Calviza\"":
                        urlName = "http://172.17.4.240/lightning_warning/api/send_activation_code_data_new/";
                        urlSendPaypal = "http://172.17.4.240/NowcastSystem1/index.php/Payment/send_price_data/";
                        urlGetPaypalData = "http://172.17.4.240/NowcastSystem1/index.php/Payment/get_paypal_price/";
                        break;
                }
            }

        } else {
            // On mobile data, or with no network at all, the default endpoints are kept.
            urlName = "http://203.0.113.17/lightning_warning/api/send_activation_code_data_new/";
            urlSendPaypal = "http://203.0.113.13/NowcastSystem/index.php/Payment/send_price_data/";
            urlGetPaypalData = "http://203.0.113.13/NowcastSystem/index.php/Payment/get_paypal_price/";
        }
    }

    /**
     * Returns true only when the stored enable_usage is 1. A missing key reads as 2 and so gives
     * false. The two date strings are read from preferences but do not affect the result.
     */
    private boolean checkExpiredDate() {
        String strNowFormat1 = "2016-11-16 12:08:43";
        String strExpiredDateFormat2 = "2018-11-16 12:08:43";
        SharedPreferences prefs = this.getSharedPreferences("kumwellactivation", Context.MODE_PRIVATE);
        Integer expired = prefs.getInt("expired", 2);
        Integer enable_usage = prefs.getInt("enable_usage", 2);
        strNowFormat1 = prefs.getString("expiredDate", "2016-11-16 12:08:43");
        strExpiredDateFormat2 = prefs.getString("newExpiredDate", "2018-11-16 12:08:43");

        if (enable_usage == 1) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecks connectivity on each return to the screen. This can pick different endpoints if
        // the Wi-Fi network changed while the activity was paused.
        checkInternet();
    }

    /**
     * Runs the activation request off the main thread and handles the reply back on it. Only
     * urls[0] is used.
     */
    private class DownloadActivationCode extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            return uploadPaypal(urls[0]);
        }

        /**
         * Performs a request to strUrl and returns the whole response body as one string. It
         * returns null if an IOException or SecurityException is raised anywhere in the exchange.
         */
        private String uploadPaypal(String strUrl) {
            HttpURLConnection urlConnection = null;
            StringBuilder builder = new StringBuilder();
            try {
                URL urlSet = new URL(strUrl);
                urlConnection = (HttpURLConnection) urlSet.openConnection();
                // getResponseCode sends the request and reads the status line before the body is
                // opened. The status value itself is not checked, so an HTTP error status surfaces
                // as the IOException that getInputStream throws for it.
                urlConnection.getResponseCode();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                // Reads in chunks of up to 500 chars until read returns -1 at end of stream. A
                // zero count appends nothing and the loop continues. For example, a 1,200-char
                // body usually arrives as reads of 500, 500 and 200, and the fourth read returns
                // -1.
                char[] data = new char[500];
                while (true) {
                    int count = bufferedReader.read(data);
                    if (count < 0) {
                        break;
                    }
                    if (count > 0) {
                        builder.append(String.copyValueOf(data, 0, count));
                    }
                }
                bufferedReader.close();
                return builder.toString();
            } catch (IOException | SecurityException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String strResult) {
            super.onPostExecute(strResult);
            Log.i(TAG, "onPostExecute: strResult" + strResult.toString());
            // The replies "0", "wrong_code", "used_code", "disable_code" and "cancle_code" are
            // error statuses. Each one closes the dialog and shows its own long toast, while the
            // stored state is left unchanged.
            if (strResult.toString().equals("0")) {
                dialog.dismiss();
                Toast.makeText(BackCheckoutActivity.this, "เกิดข้อผิดพลาด รบกวนดำเนินการใหม่อีกครั้ง", Toast.LENGTH_LONG).show();
            } else if (strResult.toString().equals("wrong_code")) {
                dialog.dismiss();
                Toast.makeText(BackCheckoutActivity.this, "รหัสไม่ถูกต้อง กรุณาตรวจสอบอีกครั้ง", Toast.LENGTH_LONG).show();
            } else if (strResult.toString().equals("used_code")) {
                dialog.dismiss();
                Toast.makeText(BackCheckoutActivity.this, "รหัสนี้ถูกใช้ไปแล้ว กรุณาตรวจสอบอีกครั้ง", Toast.LENGTH_LONG).show();
            } else if (strResult.toString().equals("disable_code")) {
                dialog.dismiss();
                Toast.makeText(BackCheckoutActivity.this, "รหัสนี้ไม่สามารถใช้ได้ รบกวนติดต่อกับเจ้าหน้าที่เพื่อใช้งาน", Toast.LENGTH_LONG).show();
            } else if (strResult.toString().equals("cancle_code")) {
                dialog.dismiss();
                Toast.makeText(BackCheckoutActivity.this, "รหัสนี้ถูกยกเลิก กรุณาตรวจสอบอีกครั้ง", Toast.LENGTH_LONG).show();
            } else {
                // enable_usage is committed here, before the expiry date is computed. Usage is
                // therefore recorded as enabled even if a later step does not complete.
                SharedPreferences prefs = getSharedPreferences("kumwellactivation", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("enable_usage", 1);
                editor.commit();
                SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date1 = new Date();
                Calendar cal = Calendar.getInstance();
                try {
                    // Formatting and then reparsing the current time drops the milliseconds. For
                    // example, 10:15:30.742 becomes 10:15:30.000, so the stored expiry falls on a
                    // whole second.
                    cal.setTime(formatter1.parse(formatter1.format(date1)));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Any reply that is not one of the statuses above must be a plain integer string.
                // A reply of "30" moves the time forward 30 calendar days, with Calendar rolling
                // over the month and year as needed, and a negative number moves it back.
                int plusDays = Integer.valueOf(strResult.toString());
                cal.add(Calendar.DATE, plusDays);
                String newFormatDate = formatter1.format(cal.getTime());
                editor.putString("newExpiredDate", newFormatDate);
                // The new date is kept in the field and written to the database row first. It is
                // then saved to preferences by the second commit below.
                newExpiredDate = newFormatDate;
                updateUserCheckoutToDatabase(newFormatDate);
                Toast.makeText(getApplicationContext(), "ระบบได้เพิ่มวันใช้งานของคุณแล้ว", Toast.LENGTH_SHORT).show();
                editor.commit();
                dialog.dismiss();
                // Starting MainActivity and then finishing removes this screen from the back
                // stack, so Back does not return to the code form.
                Intent in = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(in);
                finish();

            }

        }
    }

    /**
     * Parses res as JSON into a MainUser object with Gson and calls getUserinfo on the result.
     */
    private void checkUser(String res) {
        Gson gson = new Gson();
        MainUser mMainUser;
        mMainUser = gson.fromJson(res, MainUser.class);
        mMainUser.getUserinfo();
    }

}
