/*
 * Runs a background service that polls a server for recent lightning strikes and measures each
 * strike's distance from a point stored in the local database. It raises a notification when
 * strikes fall within 10 km, with a stronger warning within 5 km. Each cycle is a chain: a
 * CountDownTimer fires, reloads the settings row, picks a server address from the current network
 * and starts DownloadLightning. Its onPostExecute classifies the strikes, writes an alarm type
 * back to the database and starts the next timer. The timer, the result handling and
 * CheckDistances share the new* settings fields, the period_time flags and MyArrList, which
 * onPostExecute resets at the start of each cycle.
 */
package com.calviza.kumwellactivation.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.calviza.kumwellactivation.R;
import com.calviza.kumwellactivation.activities.DialogAlarmActivity;
import com.calviza.kumwellactivation.database.DatabaseHelper;
import com.calviza.kumwellactivation.utils.CheckInternetGPS;
import com.calviza.kumwellactivation.utils.DistanceCalculator;
import com.calviza.kumwellactivation.utils.GetWifiSSID;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started service, not bound. The shared fields are read and written only from onCreate,
 * onStartCommand, timer callbacks and onPostExecute, which run on the main thread. doInBackground
 * touches nothing but its own argument.
 */
public class MainService3 extends Service {
    Handler handler;
    private static final String TAG = "MainService";
    DatabaseHelper myDb;
    private SharedPreferences sharedPreferences;

    // Database
       int newId = 1;
       /**
        * Reference point kept as text and parsed with Double.valueOf in CheckDistances. These
        * initial values stay in force until a database row has been read.
        */
       String newLat = "99.00000";
       String newLon = "100.0000";
       String newDateTimeWeather = "2018-05-12 11:11:11";
       String newWeatherData = "";
       /**
        * Expiry in yyyy-MM-dd HH:mm:ss form. checkExpiredDate lets strikes be measured only while
        * the current time is at or before it.
        */
       String newExpiredDate = "2018-05-12 11:11:11";
       /**
        * Only the value 1 lets onPostExecute go on to raise notifications; any other value just
        * records alarm type 10 and waits for the next cycle.
        */
       int newCloseAlarm = 1;
       /**
        * Selects which strikes are measured: 1 takes every strike, 2 only TYP 2 and 3 only TYP 1.
        * Any other value skips all of them.
        */
       int newMapType = 1;
       /**
        * Alarm level as last read back from the database. onPostExecute writes it as 3, 2 or 10
        * through updateUserServiceToDatabase.
        */
       int newAlarmType = 10;
       /**
        * Alarm evaluation happens only once the current time is strictly after this timestamp.
        * Until then each cycle records type 10.
        */
       String newDateFinish = "2018-05-12 11:11:11";
       /**
        * Together with newSilentSetting this picks one of four notification styles, for values 1
        * and 2 only.
        */
       int newSoundSetting = 1;
       int newSilentSetting = 1;
       int newPeriodTime = 10;
       private LatLng myLocation ;
       private Context context;
       private boolean isRunning;
        private String mLat;
        private String mLon;
        private String mExpiredDate;
        private int mCloseAlarm;
        private int mMaptype;
        private String mWeatherDate;
        private String mWeatherData;
        private int mAlarmtype;
        private String mDateFinish;
        private int mSound;
        private int mSilent;
        private int mPeriodTime;
       private double latitude_map;
       private double longtitude_map;
       //Period Time
        private int period_time1 = 0;
        private int period_time2 = 0;
        private int period_time3 = 0;
        private int period_time10 = 0;
        /**
         * A fresh empty map is made on each CheckDistances call. It is added to MyArrList only as
         * a marker, so the list's size counts strikes within 15 km.
         */
        private HashMap<String, Object>                 map;
        /**
         * Stays null until the first onPostExecute replaces it. CheckDistances is only called
         * after that, so its add calls find a list.
         */
        private ArrayList<HashMap<String, Object>> MyArrList = null;

        /**
         * Holds only the most recently started timer, which is the one onDestroy cancels. Each
         * cycle starts exactly one new timer.
         */
        private CountDownTimer cdt;

        @Override
        public void onCreate() {
            // Runs once per service instance. Because a START_STICKY restart builds a new
            // instance, isRunning starts false again and the next onStartCommand begins a fresh
            // chain.
            handler = new Handler();
            super.onCreate();
            context = this;
            isRunning = false;
            myDb = new DatabaseHelper(this);
        }

        /**
         * Loads settings from every row the helper returns, overwriting the fields each time, so
         * with several rows the last one wins. An empty cursor leaves the previous values
         * untouched. Columns 3 and 4 are not read here.
         */
        private void getUserServiceFromDatabase(){
            Cursor res = myDb.getAllData();
            while (res.moveToNext() ) {

                newId  = res.getInt(0) ;
                newLat = res.getString(1) ;
                newLon = res.getString(2) ;
                newExpiredDate = res.getString(5) ;
                newCloseAlarm = res.getInt(6);
                newMapType = res.getInt(7);
                newAlarmType = res.getInt(8);
                newDateFinish = res.getString(9);
                newSoundSetting = res.getInt(10);
                newSilentSetting = res.getInt(11);
                newPeriodTime = res.getInt(12);
            }
            res.close();
        }

        /**
         * Writes the given alarm level into the row identified by newId, then re-reads the row so
         * the fields match what was stored.
         */
        private void updateUserServiceToDatabase(int SetAlarmType){
            myDb.updateService(String.valueOf(newId),SetAlarmType);
            getUserServiceFromDatabase();
        }

        /**
         * Classifies one strike by its distance from the stored point and sets the matching
         * period_time flag. The return value is not used by callers. It returns false when the
         * expiry check fails and nothing is recorded.
         */
        private Boolean CheckDistances(Double latitude,Double longitude ){
            Boolean check = false;
            final double  distInKm ;
            double latdb = Double.valueOf(newLat);
            double londb = Double.valueOf(newLon);

            // When the stored point is exactly (15.0, 100.0), the strike is put in the
            // beyond-range band without any distance being computed, and it is not added to
            // MyArrList.
            if ( latdb == 15.0 && londb == 100.0  ){
                period_time10 = 1;
                check = true;}
            else {
                map = new HashMap<>();

                DistanceCalculator distanceCalculator = new DistanceCalculator();


            // Strikes are only measured while the stored expiry has not yet passed; after that
            // every strike is ignored.
            Boolean checkExpireDate = checkExpiredDate();

                if (checkExpireDate) {
                    // classify the strike by its distance from the stored point
                    distInKm = distanceCalculator.greatCircleInKilometers(latdb,londb,latitude,longitude);

                    // Example: a strike 12.4 km away fails the first test and falls in the 10 to
                    // 15 km band. It is added to MyArrList and sets period_time1. One 15.0 km away
                    // also lands there, because the upper bounds are inclusive.
                    if (distInKm > 15) {
                        period_time10 = 1;
                        check = true;
                    } else if (distInKm <= 15 && distInKm > 10) {
                        MyArrList.add(map);
                        period_time1 = 1;
                        check = true;
                    } else if (distInKm <= 10 && distInKm > 5) {
                        MyArrList.add(map);
                        period_time2 = 1;
                        check = true;
                    } else if (distInKm <= 5) {
                        MyArrList.add(map);
                        period_time3 = 1;
                        check = true;
                    }
                } else {
                    check = false;
                }

            }


            return check;
        }

        /**
         * Schedules one poll after SetTime milliseconds. The ticks every second do nothing; only
         * onFinish matters. The chain continues because onPostExecute calls this again on every
         * path that posts a notification or records type 10.
         */
        private void TimerTask(Long SetTime){

            cdt = new CountDownTimer(SetTime,1000) {
                @Override
                public void onTick(long l) {}
                @Override
                public void onFinish() {
                        Log.d(TAG, "onFinish: Start cdt");
                        // Settings are reloaded before each download so changes made elsewhere in
                        // the app take effect on the next poll.
                        getUserServiceFromDatabase();

                        CheckInternetGPS checkInternet = new CheckInternetGPS();
                        String last30data = "http://203.0.113.10/LLSApp/mgetlast15Set.php";


                        // isWiFi is only asked when some network is available. With no network at
                        // all the default address is used and the download will fail, which leads
                        // to a retry a minute later.
                        boolean isNetwork = checkInternet.isNetworkAvailable (getApplicationContext());
                        boolean isWiFi = false;
                        if(isNetwork){isWiFi = checkInternet.isWiFi (getApplicationContext());}
                                if(isWiFi){
                                    Log.i(TAG,"isWiFi ");
                                    String last30data_wifi = "http://203.0.113.10/LLSApp/mgetlast15Set.php";
                                    GetWifiSSID getWifiSSID = new GetWifiSSID();
                                    String getResult = getWifiSSID.GetWifi6(getApplicationContext());
                                    Log.i(TAG,"result SSID = "+getResult);
                                    // Android reports "<unknown ssid>" when the network name can't
                                    // be read; that case falls back to the default address. Names
                                    // come back wrapped in double quotes, which is why the case
                                    // labels include them.
                                    if( !"<unknown ssid>".equals(getResult) ) {
                                    Log.i(TAG, "SSID = " + getResult);
                                    // some networks use a different server address
                                    switch (getResult) {
                                        case "\"HomeNet1\"":
                                            last30data_wifi = "http://203.0.113.10/LLSApp/test_site01.php";
                                            break;
                                        case "\"plus+\"":
                                            last30data_wifi = "http://www.sample-host.example/test_site01.php";
                                            break;
                                        case "\"WWT_Wifi\"":
                                            last30data_wifi = "http://203.0.113.10/LLSApp/test_site01.php";
                                            break;
                                        case "\"CAT-Mobile\"":
                                            last30data_wifi = "http://203.0.113.10/LLSApp/test_site01.php";
                                            break;
                                        case "\"DTT 3rd Floor\"":
                                            last30data_wifi = "http://172.17.4.240/LLSApp/mgetlast15Set.php";
                                            break;
                                        case "\"IT 2nd Floor\"":
                                            last30data_wifi = "http://172.17.4.240/LLSApp/mgetlast15Set.php";
                                            break;
                                        case "\"Detection\"":
                                            last30data_wifi = "http://172.17.4.240/LLSApp/mgetlast15Set.php";
                                            break;
                                        case "\"Calviza\"":
                                            last30data_wifi = "http://172.17.4.240/LLSApp/mgetlast15Set.php";
                                            break;
                                        case "\"Acc 2nd Floor\"":
                                            last30data_wifi = "http://172.17.4.240/LLSApp/mgetlast15Set.php";
                                            break;
                                    }
                                        // An SSID that matches no case keeps the default address
                                        // set when last30data_wifi was declared.
                                        last30data = last30data_wifi;

                            }else{ last30data = "http://203.0.113.10/LLSApp/mgetlast15Set.php"; }
                            }else {
                                last30data = "http://203.0.113.10/LLSApp/mgetlast15Set.php";
                            }

                            Log.i(TAG,"urlname : "+ last30data);
                            // The download runs off the main thread; its result arrives in
                            // onPostExecute, which continues the cycle.
                            new DownloadLightning().execute(last30data);

            }
            }.start();
            // CountDownTimer End

        }

        private void getNewDatabase(){
            Cursor res = myDb.getAllData();
            while (res.moveToNext() ) {

                newId  = res.getInt(1) ;
                newLat = res.getString(2) ;
                newLon = res.getString(3) ;
                newDateTimeWeather = res.getString(4) ;
                newWeatherData = res.getString(5) ;
                newExpiredDate = res.getString(6) ;
                newCloseAlarm = res.getInt(7);
                newMapType = res.getInt(8);
                newAlarmType = res.getType(9);
                newDateFinish = res.getString(10);
                newSoundSetting = res.getInt(11);
                newSilentSetting = res.getInt(12);
                newPeriodTime = res.getInt(13);
            }
            res.close();
        }

        private void updateData(){
            myDb.updateData(String.valueOf(newId),newLat,newLon,newDateTimeWeather,newWeatherData,newExpiredDate
                    ,newCloseAlarm,newMapType,newAlarmType,newDateFinish,newSoundSetting,newSilentSetting,newPeriodTime);
        }

        /**
         * Returns true while the current time is at or before newExpiredDate, and false once it
         * has passed or if the stored text can't be parsed. Now is formatted and re-parsed to drop
         * milliseconds. At the exact expiry second the two dates compare equal, giving 0, which
         * still counts as valid.
         */
        private boolean checkExpiredDate(){
        try {Log.d(TAG, "onPostExecute: expiredDate "+ newExpiredDate.toString());
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date now = new Date();
            Log.d(TAG, "onPostExecute: dateTimeNow "+ format.format(now));
            Date dateNow = null ;
            Date ExpireDate = null ;
            dateNow = format.parse(format.format(now));
            ExpireDate = format.parse(newExpiredDate);
            int Result = dateNow.compareTo(ExpireDate);
            if ( Result <=0  ) {return true ;}
            else { return false ;}
        } catch (ParseException e) { e.printStackTrace(); }return false;}

    /**
     * Fetches the strike list for one URL on a background thread and hands the raw text, or null
     * on failure, to onPostExecute on the main thread.
     */
    private class DownloadLightning extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            String result = downloadURL(strings[0]);
            if (result == null) {
                Log.e(TAG, "doInBackground: Error downloading");
            }
            return result;
        }
        /**
         * Returns the whole response body as text, or null when the URL is malformed, reading
         * fails or permission is missing. For HTTP error statuses getInputStream throws an
         * IOException, so those also give null.
         */
        private String downloadURL(String urlPath){
            StringBuilder downloadResult = new StringBuilder();
            try {
                URL url = new URL(urlPath);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // Asking for the response code opens the connection and sends the request before
                // the body is read.
                Log.d(TAG, "download: The response code was" +connection.getResponseCode());
                   BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                   char[] inputBuffer = new char[500];
                   while (true){
                       int charRead = reader.read(inputBuffer); // reads data into the buffer and returns how many were read
                       if (charRead <0){
                           break; // end of stream

                       }
                       if (charRead >0){
                           downloadResult.append(String.copyValueOf(inputBuffer,0,charRead)); // builds the string if we read data
                       }
                   }
                   reader.close();
                Log.d(TAG, "downloadResult.toString()"+ downloadResult.toString());
                return downloadResult.toString();
               } catch (MalformedURLException e) {
                Log.e(TAG, "download: Invalid URL" + e.getMessage());
            } catch (IOException e){
                Log.e(TAG, "download: IO Exception reading data"+ e.getMessage());
            }catch (SecurityException e){
                Log.e(TAG, "download: Security Exception. Need Permission?");
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // A fresh list and cleared flags at the start of each result keep counts from one poll
            // out of the next.
            MyArrList = new ArrayList<HashMap<String, Object>>();
            MyArrList.clear();
            period_time1 = 0;
            period_time2 = 0;
            period_time3 = 0;
            period_time10 = 0;

                    // A failed download and a response of exactly "[ ]" are both treated as no
                    // strikes: alarm type 10 is recorded and the next poll is set for a minute
                    // later. A response of "[]" is not matched here. It parses as an empty array,
                    // skips the loop and later lands in the empty-list branch with the same
                    // result.
                    if (s == null) {
                        // download failed: retry after a minute
                        updateUserServiceToDatabase(10);
                        getUserServiceFromDatabase();
                        TimerTask(60000L);
                    } else if ("[ ]".equals(s)){
                        Log.d(TAG, "onPostExecute: [ ]" );
                        updateUserServiceToDatabase(10);
                        getUserServiceFromDatabase();
                        TimerTask(60000L);
                   } else{

                // Settings are re-read so the map type, expiry and alarm settings used below are
                // current.
                getUserServiceFromDatabase();

            try {
                        JSONArray jsonArray = new JSONArray(s);
                        int num = jsonArray.length();
                        Log.d(TAG, "onPostExecute: mLat = "+ mLat);
                        Log.d(TAG, "onPostExecute: mLon ="+ mLon);

                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject object = jsonArray.getJSONObject(i);

                                // DAT is expected as a date and a time joined by "T". Rejoining
                                // them with a space makes the text match the yyyy-MM-dd HH:mm:ss
                                // pattern. A value that doesn't parse throws ParseException, which
                                // ends this cycle through the handler that schedules the next
                                // poll.
                                String dateString = object.getString("DAT");
                                String[] parts = dateString.split("T");
                                Log.d(TAG, "onPostExecute: "+parts[0]);
                                Log.d(TAG, "onPostExecute: "+parts[1]);
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") ;
                                String formatter2 = parts[0] + " " + parts[1] ;
                                Log.d(TAG, "onPostExecute: Merce = "+ parts[0] + " " + parts[1]);

                                Date update_time = formatter.parse(formatter2);
                                Calendar newCalendar = Calendar.getInstance();
                                newCalendar.setTimeZone(TimeZone.getTimeZone("Asia/Bangkok"));
                                newCalendar.setTime(update_time);
                                Date newTime = formatter.parse(formatter.format(newCalendar.getTime()));
                                Log.d(TAG, "onPostExecute: newTime " + newTime.toString());




                                DateFormat formatter5 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Date date5 = new Date();
                                System.out.println(formatter5.format(date5));
                                Log.d(TAG, "onPostExecute: currentTime "+formatter5.format(date5));
                                Date currentTime = formatter5.parse(formatter5.format(date5));
                                Date updatetime_li = formatter5.parse(formatter5.format(newTime));


                                // map type 1: all strikes, 2: TYP 2 only, 3: TYP 1 only
                                if (newMapType == 1){
                                    // Only strikes whose AMP magnitude exceeds 4.99 are measured,
                                    // whatever their sign. For example, "-12.3" has magnitude 12.3
                                    // and is counted, while "4.5" is skipped.
                                    if(Math.abs(Double.valueOf(object.getString("AMP"))) > 4.99){
                                        Double  latitude_lightning = Double.valueOf(object.getString("LAT"));
                                        Double  longtitude_lightning = Double.valueOf(object.getString("LON"));

                                        CheckDistances(latitude_lightning,longtitude_lightning);
                                    }
                                }
                                else if (newMapType == 2 ){
                                    if(Integer.valueOf(object.getString("TYP")) == 2){
                                        if(Math.abs(Double.valueOf(object.getString("AMP"))) > 4.99){
                                            Double  latitude_lightning = Double.valueOf(object.getString("LAT"));
                                            Double  longtitude_lightning = Double.valueOf(object.getString("LON"));
                                            CheckDistances(latitude_lightning,longtitude_lightning);
                                        }
                                    }
                                }else if (newMapType == 3 ){
                                    if(Integer.valueOf(object.getString("TYP")) == 1){
                                        if(Math.abs(Double.valueOf(object.getString("AMP"))) > 4.99){
                                            Double  latitude_lightning = Double.valueOf(object.getString("LAT"));
                                            Double  longtitude_lightning = Double.valueOf(object.getString("LON"));
                                            CheckDistances(latitude_lightning,longtitude_lightning);
                                        }
                                    }
                                }else{}

                            }
                        }

                        // These hold the settings as they were after the last read. The update
                        // calls below re-read the row, but the notification choices still use
                        // these copies.
                        Integer close_alarm = newCloseAlarm;
                        Integer soundsetting = newSoundSetting;
                        Integer silentsetting = newSilentSetting;

                        Log.d(TAG, "onPostExecute: newDateFinish "+ newDateFinish);
                        DateFormat formatter4 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date date2 = new Date();
                        Log.d(TAG, "onPostExecute: newTime nowDate" + formatter4.format(date2));
                        // Now is re-parsed from its formatted text for the same second-level
                        // comparison as in checkExpiredDate. Alarms are evaluated only when now is
                        // strictly after newDateFinish.
                        Date newTime2 = formatter4.parse(formatter4.format(date2));
                        Date dateFinish = formatter4.parse(newDateFinish);
                        int Result2 = newTime2.compareTo(dateFinish);
                        if ( Result2 >0  ) {
                            if (close_alarm == 1) {
                                Log.i(TAG, "close_alarm =  " + close_alarm);

                                Log.i(TAG, "periodtime3 =  " + period_time3);
                                Log.i(TAG, "periodtime2 =  " + period_time2);
                                Log.i(TAG, "periodtime1 =  " + period_time1);
                                Log.i(TAG, "periodtime10 =  " + period_time10);


                                // An empty list means no strike within 15 km passed the filters
                                // this cycle.
                                if (MyArrList.size() == 0) {
                                    Log.i(TAG, "ขณะนี้ยังไม่มีข้อมูลฟ้าผ่า ณ ปัจจุบัน ");
                                    updateUserServiceToDatabase(10);
                                    getUserServiceFromDatabase();
                                    TimerTask(60000L);
                                } else {
                                    Log.i(TAG, "จำนวน ฟ้าผ่าที่มีผลกระทบทั้งหมดมีทั้งสิ้น " + String.valueOf(MyArrList.size()));

                                    // Bands are checked nearest first, so one strike within 5 km
                                    // outranks any number of farther ones. Example: strikes at 3
                                    // km and 8 km set both period_time3 and period_time2, but only
                                    // the critical branch runs.
                                    if (period_time3 == 1) {
                                         updateUserServiceToDatabase(3);
                                         getUserServiceFromDatabase();
                                        Intent notificationIntent = new Intent(getApplicationContext(), DialogAlarmActivity.class);
                                        // Request code 15 is shared with the 10 km branch.
                                        // FLAG_UPDATE_CURRENT reuses an existing matching
                                        // PendingIntent with the new extras, and FLAG_ONE_SHOT
                                        // lets it be sent only once.
                                        PendingIntent intent2 = PendingIntent.getActivity(getApplicationContext(), 15, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                                        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);


                                        // Settings value 1 for both gives vibration plus the
                                        // default ringtone. A sound setting of 2 drops the sound,
                                        // and a silent setting of 2 drops the vibration. With both
                                        // at 2 there is only a red light flashing 3 seconds on and
                                        // 3 off. Any other combination posts nothing and schedules
                                        // no further timer.
                                        if (silentsetting == 1 && soundsetting ==1) {

                                            Notification notification = new NotificationCompat.Builder(getApplicationContext())
                                                    .setSmallIcon(R.mipmap.ic_launcher)
                                                    .setContentIntent(intent2)
                                                    .setContentTitle("Critical Warning")
                                                    .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                                                    .setContentText("ขณะนี้มีประจุฟ้าผ่าอยู่ในรัศมี 5 km จากจุดที่เลือก ให้หลบเลี่ยงจากที่โล่งแจ้งเข้าไปภายในอาคารด่วนที่สุด เพื่อความปลอดภัย")
                                                    .setAutoCancel(true)
                                                    .setSound(alarmSound)
                                                        .build();

                                            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                            // Each style has its own notification id, 150 to 153,
                                            // so a repeat alert of the same style replaces the
                                            // earlier one instead of stacking.
                                            notificationManager.notify(150,notification);

                                            TimerTask(60000L);}
                                        else if ( silentsetting == 1 && soundsetting ==2 ) {
                                            Notification notification = new NotificationCompat.Builder(getApplicationContext())
                                                    .setSmallIcon(R.mipmap.ic_launcher)
                                                    .setContentIntent(intent2)
                                                    .setContentTitle("Critical Warning")
                                                    .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                                                    .setContentText("ขณะนี้มีประจุฟ้าผ่าอยู่ในรัศมี 5 km จากจุดที่เลือก ให้หลบเลี่ยงจากที่โล่งแจ้งเข้าไปภายในอาคารด่วนที่สุด เพื่อความปลอดภัย")
                                                    .setAutoCancel(true)
                                                    .build();
                                            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                            notificationManager.notify(151,notification);
                                            TimerTask(60000L);}
                                        else if ( silentsetting == 2 && soundsetting ==1 ) {

                                            Notification notification = new NotificationCompat.Builder(getApplicationContext())
                                                    .setSmallIcon(R.mipmap.ic_launcher)
                                                    .setContentIntent(intent2)
                                                    .setContentTitle("Critical Warning")
                                                    .setContentText("ขณะนี้มีประจุฟ้าผ่าอยู่ในรัศมี 5 km จากจุดที่เลือก ให้หลบเลี่ยงจากที่โล่งแจ้งเข้าไปภายในอาคารด่วนที่สุด เพื่อความปลอดภัย")
                                                    .setAutoCancel(true)
                                                    .setSound(alarmSound)
                                                    .build();

                                            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                            notificationManager.notify(152,notification);

                                            TimerTask(60000L);}
                                        else if ( silentsetting == 2 && soundsetting ==2 ) {

                                            Notification notification = new NotificationCompat.Builder(getApplicationContext())
                                                    .setSmallIcon(R.mipmap.ic_launcher)
                                                    .setContentIntent(intent2)
                                                    .setContentTitle("Critical Warning")
                                                    .setLights(Color.RED, 3000, 3000)
                                                    .setContentText("ขณะนี้มีประจุฟ้าผ่าอยู่ในรัศมี 5 km จากจุดที่เลือก ให้หลบเลี่ยงจากที่โล่งแจ้งเข้าไปภายในอาคารด่วนที่สุด เพื่อความปลอดภัย")
                                                    .setAutoCancel(true)
                                                    .build();

                                            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                            notificationManager.notify(153,notification);
                                            TimerTask(60000L);}
                                    } else if (period_time2 == 1) {
                                         // The 5 to 10 km band records alarm type 2 and uses the
                                         // lower-level warning title. Its styles mirror the
                                         // critical branch, with ids 160 to 163.
                                         updateUserServiceToDatabase(2);
                                         getUserServiceFromDatabase();
                                        Intent notificationIntent = new Intent(getApplicationContext(), DialogAlarmActivity.class);
                                        // These flags make the dialog activity open in a new task
                                        // with any existing task for it cleared.
                                        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent
                                        // with request code 15 before this one is created.
                                        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        PendingIntent intent2 = PendingIntent.getActivity(getApplicationContext(), 15, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);
                                        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);


                                        if (silentsetting == 1 && soundsetting ==1) {

                                            Notification notification = new NotificationCompat.Builder(getApplicationContext())
                                                    .setSmallIcon(R.mipmap.ic_launcher)
                                                    .setContentIntent(intent2)
                                                    .setContentTitle("Normal Warning")
                                                    .setContentText("ขณะนี้มีประจุฟ้าผ่าอยู่ในรัศมี 10 km จากบริเวณที่ท่านเลือกอยู่")
                                                    .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                                                    .setAutoCancel(true)
                                                    .setSound(alarmSound)
                                                    .build();

                                            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                            notificationManager.notify(160,notification);

                                            TimerTask(60000L);}
                                        else if ( silentsetting == 1 && soundsetting ==2 ) {
                                            Notification notification = new NotificationCompat.Builder(getApplicationContext())
                                                    .setSmallIcon(R.mipmap.ic_launcher)
                                                    .setContentIntent(intent2)
                                                    .setContentTitle("Normal Warning")
                                                    .setContentText("ขณะนี้มีประจุฟ้าผ่าอยู่ในรัศมี 10 km จากบริเวณที่ท่านเลือกอยู่")
                                                    .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                                                    .setAutoCancel(true)
                                                    .build();

                                            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                            notificationManager.notify(161,notification);

                                            TimerTask(60000L);}
                                        else if ( silentsetting == 2 && soundsetting ==1 ) {

                                            Notification notification = new NotificationCompat.Builder(getApplicationContext())
                                                    .setSmallIcon(R.mipmap.ic_launcher)
                                                    .setContentIntent(intent2)
                                                    .setContentTitle("Normal Warning")
                                                    .setContentText("ขณะนี้มีประจุฟ้าผ่าอยู่ในรัศมี 10 km จากบริเวณที่ท่านเลือกอยู่")
                                                    .setAutoCancel(true)
                                                    .setSound(alarmSound)
                                                    .build();

                                            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                            notificationManager.notify(162,notification);
                                            TimerTask(60000L);}
                                        else if ( silentsetting == 2 && soundsetting ==2 ) {

                                            Notification notification = new NotificationCompat.Builder(getApplicationContext())
                                                    .setSmallIcon(R.mipmap.ic_launcher)
                                                    .setContentIntent(intent2)
                                                    .setContentTitle("Normal Warning")
                                                    .setContentText("ขณะนี้มีประจุฟ้าผ่าอยู่ในรัศมี 10 km จากบริเวณที่ท่านเลือกอยู่")
                                                    .setLights(Color.RED, 3000, 3000)
                                                    .setAutoCancel(true)
                                                    .build();

                                            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                            notificationManager.notify(163,notification);

                                            TimerTask(60000L);}
                                    } else if (period_time1 == 1) {
                                        // Strikes only in the 10 to 15 km band are counted in the
                                        // list but raise no notification; they just record type
                                        // 10.
                                        updateUserServiceToDatabase(10);
                                        getUserServiceFromDatabase();
                                        TimerTask(60000L);
                                    } else if (period_time10 == 1) {
                                        updateUserServiceToDatabase(10);
                                        getUserServiceFromDatabase();
                                        TimerTask(60000L);
                                    }
                                }

                            }
                            else {
                                // Reached when close_alarm is not 1. Nothing is shown, but polling
                                // continues.
                                updateUserServiceToDatabase(10);
                                getUserServiceFromDatabase();
                                TimerTask(60000L);
                            }
                        }
                        else {
                                // Reached while the current time has not yet passed newDateFinish.
                                // Alarms stay quiet and polling continues every minute.
                                updateUserServiceToDatabase(10);
                                getUserServiceFromDatabase();
                                TimerTask(60000L);
                          }

                    } catch (JSONException e) {  e.printStackTrace();  TimerTask(60000L);  } catch (ParseException e) {
                    // On a JSON or date parse error the alarm type is left as it was, but the next
                    // poll is still scheduled so the chain does not stop.
                    e.printStackTrace();
                    TimerTask(60000L);
                }

                    }
        }
    }
    //----------------------------------------------------------------------------------------------------

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Repeated start requests don't start a second polling chain while one is running. The
        // first poll comes after 10 seconds and later ones every minute. START_STICKY asks the
        // system to recreate the service if it is killed; the intent is not used, so a null one on
        // restart is harmless.
        if(!isRunning){
            isRunning = true;
            TimerTask(10000L);}
        return START_STICKY;
    }
    //----------------------------------------------------------------------------------------------------
      @Override
    public void onDestroy() {
            // Cancelling the last timer stops the chain if no download is in progress. A download
            // already running will still schedule one more timer from onPostExecute.
            isRunning = false;
            if (cdt != null) {
                cdt.cancel();
            }
        super.onDestroy();
    }
    //----------------------------------------------------------------------------------------------------
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can't bind; the service is used only through startService.
        return null;
    }

}
