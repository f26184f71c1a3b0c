/*
 * Shows an alarm dialog whose layout and title come from stored preferences and the last row of
 * the app database, and lets the user set when the alarm should finish. onCreate picks the layout
 * from the period-time and setting_alarm preferences, loads the row into the new* fields, and only
 * then calls initInstances, which sets the title from newPeriodTime and wires the toggle. Each
 * toggle click computes a finish time 15 or 1 minutes from now, saving it to the dateFinish
 * preference and to the database row. The field initialisers are the values used when the table
 * holds no rows.
 */
package com.calviza.kumwellactivation.activities;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.calviza.kumwellactivation.R;
import com.calviza.kumwellactivation.database.DatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import me.rishabhkhanna.customtogglebutton.CustomToggleButton;

public class DialogAlarmActivity extends AppCompatActivity {
    private static final String TAG = "DialogAlarm";

    private CountDownTimer cdt;
    DatabaseHelper myDb;

    /**
     * Defaults that stay in effect when getAllData returns no rows; only some of these fields are
     * overwritten from the database.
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
    private SharedPreferences sharedPreferences;

    private CustomToggleButton chb_close_alarm;
    private TextView txt_warning_title;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_alarm);


        // periodtime3 equal to 3 takes precedence over periodtime2 equal to 2; setting_alarm 1 and
        // 3 give the same layout and 2 the _cc variant. Any other combination keeps the layout set
        // just above.
        sharedPreferences = getSharedPreferences("kumwellactivation", MODE_PRIVATE);
        Integer pt_no = sharedPreferences.getInt("periodtime_no", 0);
        Integer pt_10 = sharedPreferences.getInt("periodtime10", 0);
        Integer pt_1 = sharedPreferences.getInt("periodtime1", 0);
        Integer pt_2 = sharedPreferences.getInt("periodtime2", 0);
        Integer pt_3 = sharedPreferences.getInt("periodtime3", 0);
        Integer setting_alarm = sharedPreferences.getInt("setting_alarm", 1);
        if(sharedPreferences.getInt("periodtime3", 0) == 3){
            if(setting_alarm == 1){
                setContentView(R.layout.activity_dialog_alarm);
            }
            else if(setting_alarm == 2){
                setContentView(R.layout.activity_dialog_alarm_cc);
            }
            else if(setting_alarm == 3){
                setContentView(R.layout.activity_dialog_alarm);
            }
        }
        else if(sharedPreferences.getInt("periodtime2", 0) == 2){
            if(setting_alarm == 1){
                setContentView(R.layout.activity_dialog_alarm_normal);
            }
            else if(setting_alarm == 2){
                setContentView(R.layout.activity_dialog_alarm_normal_cc);
            }
            else if(setting_alarm == 3){
                setContentView(R.layout.activity_dialog_alarm_normal);
            }
        }

        myDb = new DatabaseHelper(this);
        // Must come before initInstances, because the title it sets depends on newPeriodTime
        // loaded here.
        getUserDialogFromDatabase();
        //Instances
        this.initInstances();
    }

    private void initInstances() {
        // Init 'View' instance(s) with findViewById here
        this.chb_close_alarm = (CustomToggleButton)findViewById(R.id.chb_close_alarm);
        this.txt_warning_title = (TextView)findViewById(R.id.txt_warning_title);

        // Uses the period time from database column 12, not from preferences; values other than 3
        // or 2 leave the layout's own title text.
        if(this.newPeriodTime == 3){
            this.txt_warning_title.setText("Critical Warning ");
        }
        else if(this.newPeriodTime == 2){
            this.txt_warning_title.setText("Normal Warning ");
        }

        this.chb_close_alarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: chb_close_alarm " + chb_close_alarm.isChecked());
                // Checked gives a finish time 15 minutes ahead; unchecked gives 1 minute.
                if(DialogAlarmActivity.this.chb_close_alarm.isChecked()){
                    setDateFinish(15);
                }
                else{
                    setDateFinish(1);
                }
            }
        });


    }

    private void getUserDialogFromDatabase(){
        Cursor res = myDb.getAllData();
        // Each row overwrites the fields, so the last row returned wins; values are read by column
        // index 0, 6, 7, 8, 9 and 12.
        while (res.moveToNext()) {
            this.newId = res.getInt(0);
            this.newCloseAlarm = res.getInt(6);
            this.newMapType = res.getInt(7);
            this.newAlarmType = res.getInt(8);
            this.newDateFinish = res.getString(9);
            this.newPeriodTime = res.getInt(12);
        }
        res.close();
    }

    private void updateUserDialogToDatabase(){
        // Writes only the finish date and period time, to the row whose id was loaded last.
        myDb.updateDialog(String.valueOf(this.newId), newDateFinish, newPeriodTime);
    }



    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Counts down the given milliseconds in one-second ticks that do nothing, then sets the
     * close_alarm preference to 1 when it finishes.
     */
    private void TimerTask(Long timer){
        cdt = new CountDownTimer(timer, 1000) {
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("close_alarm", 1);
                editor.commit();

            }
        }.start();
    }

    /**
     * Adds time minutes to the current moment and formats the result as yyyy-MM-dd HH:mm:ss; for
     * example 10:50:00 plus 15 gives 11:05:00, with the hour rolled over.
     */
    private void setDateFinish(Integer time){
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("Asia/Bangkok"));
        c.add(Calendar.MINUTE,time);
        Date mData = c.getTime();
        String mTime = mSimpleDateFormat.format(mData);
        Log.d("SettingFragment", "setDateFinish: " + mTime);

        // Saved both to preferences and to the database; newDateFinish is assigned first so
        // updateUserDialogToDatabase writes the new value.
        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        editor.putString("dateFinish", mTime);
        editor.commit();
        newDateFinish = mTime;
        updateUserDialogToDatabase();
    }
}
