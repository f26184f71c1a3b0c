/*
 * Settings screen that loads alarm options from the "kumwellactivation" shared preferences into
 * switches, keeps related switches mutually exclusive while the user edits, and writes them back
 * when the floating button is pressed. onCreate must run initInstances before getInstances,
 * because getInstances needs the switch and panel views already bound. Each stored flag uses 1 for
 * on and 2 for off. The 15, 30 and 60 minute switches are not stored as flags: on save, the
 * checked one becomes a "dateFinish" timestamp through setDateFinish.
 */
package com.calviza.kumwellactivation.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PersistableBundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.calviza.kumwellactivation.R;
import com.calviza.kumwellactivation.database.DatabaseHelper;
import com.kyleduo.switchbutton.SwitchButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import me.rishabhkhanna.customtogglebutton.CustomToggleButton;

public class SettingActivity extends AppCompatActivity {
    private static final String TAG = "SettingAlarmActivity";
    private SwitchButton chb_open_off,chb_disabled_on_off15,chb_disabled_on_off30,chb_disabled_on_off60;
    private SwitchButton chb_sound_on_off,chb_vibration_on_off,chb_open_cc_and_cg,chb_open_cloud_to_cloud,chb_open_cloud_to_ground;
    Integer first_time;
    CountDownTimer cdt;
    private CustomToggleButton switch_openoff,switch_15,switch_30,switch_60,switch_all,switch_cg,switch_cc,switch_silent,switch_sound;
    private LinearLayout linearLayout_main_alarm_setting;
    /**
     * Values staged by the save handler, 1 for on and 2 for off, before they are written under the
     * matching preference keys.
     */
    Integer share_chb_open_off,share_chb_disabled_on_off15,share_chb_disabled_on_off30,share_chb_disabled_on_off60;
    private int mService;
    Integer share_chb_sound_on_off,share_chb_vibration_on_off,share_chb_cc_and_cg,share_chb_cloud_to_cloud,share_chb_cloud_to_ground;
    private SharedPreferences sharedPreferences;
    DatabaseHelper myDb;
    int newId = 1;
    int newCloseAlarm = 1;
    int newMapType = 1;
    int newAlarmType = 10;
    String newDateFinish = "2018-05-12 11:11:11";
    int newSoundSetting = 1;
    int newSilentSetting = 1;
    int newPeriodTime = 10;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Private preferences file opened by name; every read and write in this class goes through
        // this one object.
        this.sharedPreferences = getSharedPreferences("kumwellactivation", MODE_PRIVATE);
        initInstances();
        // Runs after the views exist and the listeners are attached. setChecked does not fire the
        // click listeners, so loading saved values does not clear the other switches in a group.
        getInstances();
    }

    private void getInstances(){
        // Defaults apply when nothing has been saved yet, the same ones MainActivity and MainService
        // read: the alarm, cloud-to-ground type, sound and vibration start on (1), and the other
        // type options start off (2).
        Integer check_close_alarm = this.sharedPreferences.getInt("close_alarm", 1);
        Integer check_disabled_on_off15 = this.sharedPreferences.getInt("share_chb_disabled_on_off15", 2);
        Integer check_disabled_on_off30 = this.sharedPreferences.getInt("share_chb_disabled_on_off30", 2);
        Integer check_disabled_on_off60 = this.sharedPreferences.getInt("share_chb_disabled_on_off60", 2);
        Integer check_cc_and_cg = this.sharedPreferences.getInt("share_chb_cc_and_cg", 2);
        Integer check_cloud_to_cloud = this.sharedPreferences.getInt("share_chb_cloud_to_cloud", 2);
        Integer check_cloud_to_ground = this.sharedPreferences.getInt("share_chb_cloud_to_ground", 1);
        Integer check_sound_on_off = this.sharedPreferences.getInt("share_chb_sound_on_off", 1);
        Integer check_vibration_on_off = this.sharedPreferences.getInt("share_chb_vibration_on_off",1);
        // close_alarm 1 shows the panel of detailed options; any other value hides it with GONE,
        // so the panel takes no space.
        if(check_close_alarm == 1) {
            chb_open_off.setChecked(true);
            linearLayout_main_alarm_setting.setVisibility(View.VISIBLE);
        } else {
            chb_open_off.setChecked(false);
            linearLayout_main_alarm_setting.setVisibility(View.GONE);
        }
        // Each remaining flag maps 1 to checked and anything else, including 2, to unchecked.
        if(check_cc_and_cg == 1) {
            chb_open_cc_and_cg.setChecked(true);
        } else {
            chb_open_cc_and_cg.setChecked(false);
        }
        if(check_cloud_to_cloud == 1) {
            chb_open_cloud_to_cloud.setChecked(true);
        } else {
            chb_open_cloud_to_cloud.setChecked(false);
        }
        if(check_cloud_to_ground == 1) {
            chb_open_cloud_to_ground.setChecked(true);
        } else {
            chb_open_cloud_to_ground.setChecked(false);
        }
        if(check_sound_on_off == 1) {
            chb_sound_on_off.setChecked(true);
        } else {
            chb_sound_on_off.setChecked(false);
        }
        if(check_vibration_on_off == 1) {
            chb_vibration_on_off.setChecked(true);
        } else {
            chb_vibration_on_off.setChecked(false);
        }
    }

    private void initInstances(){
        //call custom toolbar and set action bar
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        chb_open_off = (SwitchButton) findViewById(R.id.chb_open_off);
        chb_disabled_on_off15 = (SwitchButton) findViewById(R.id.chb_disabled_on_off15);
        chb_disabled_on_off30 = (SwitchButton) findViewById(R.id.chb_disabled_on_off30);
        chb_disabled_on_off60 = (SwitchButton) findViewById(R.id.chb_disabled_on_off60);
        chb_sound_on_off = (SwitchButton) findViewById(R.id.chb_sound_on_off);
        chb_vibration_on_off = (SwitchButton) findViewById(R.id.chb_vibration_on_off);
        chb_open_cc_and_cg = (SwitchButton) findViewById(R.id.chb_open_cc_and_cg);
        chb_open_cloud_to_cloud = (SwitchButton) findViewById(R.id.chb_open_cloud_to_cloud);
        chb_open_cloud_to_ground = (SwitchButton) findViewById(R.id.chb_open_cloud_to_ground);
        linearLayout_main_alarm_setting = (LinearLayout) findViewById(R.id.linear_main_alarm_setting);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        // Reads every switch and stages 1 or 2 per flag, then writes them in one final commit. It
        // then reloads through getInstances, so the switches and panel visibility match what was
        // stored.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One editor collects the flags. setDateFinish uses its own editor and commits at
                // once. An editor only writes the keys put on it, so this editor's later commits
                // leave "dateFinish" as setDateFinish wrote it.
                SharedPreferences.Editor editor = SettingActivity.this.sharedPreferences.edit();
                if (chb_open_off.isChecked()) {
                    share_chb_open_off = 1;
                    // Turning the alarm on sets "dateFinish" to one minute from now. If a 15, 30
                    // or 60 switch is also on, the later setDateFinish call below overwrites it.
                    setDateFinish(1);
                    // close_alarm is committed right away in both branches and written again with
                    // the same value in the final batch.
                    editor.putInt("close_alarm",1);
                    editor.commit();
                } else {
                    share_chb_open_off = 2;
                    editor.putInt("close_alarm",2);
                    editor.commit();
                }
                if (chb_open_cc_and_cg.isChecked()) {
                    share_chb_cc_and_cg = 1;
                } else {
                    share_chb_cc_and_cg = 2;
                }
                if (chb_open_cloud_to_cloud.isChecked()) {
                    share_chb_cloud_to_cloud = 1;
                } else {
                    share_chb_cloud_to_cloud = 2;
                }
                if (chb_open_cloud_to_ground.isChecked()) {
                    share_chb_cloud_to_ground = 1;
                } else {
                    share_chb_cloud_to_ground = 2;
                }
                // The listeners normally leave at most one of these three checked. If several were
                // checked, the last call, for 60, would win. For example, 30 checked at 14:40:00
                // stores a finish of 15:10:00.
                if (chb_disabled_on_off15.isChecked()) {
                    setDateFinish(15);
                }
                if (chb_disabled_on_off30.isChecked()) {
                    setDateFinish(30);
                }
                if (chb_disabled_on_off60.isChecked()) {
                    setDateFinish(60);
                }
                if (chb_sound_on_off.isChecked()) {
                    share_chb_sound_on_off = 1;
                } else {
                    share_chb_sound_on_off = 2;
                }
                if (chb_vibration_on_off.isChecked()) {
                    share_chb_vibration_on_off = 1;
                } else {
                    share_chb_vibration_on_off = 2;
                }
                editor.putInt("close_alarm",share_chb_open_off);
                editor.putInt("share_chb_cc_and_cg",share_chb_cc_and_cg);
                editor.putInt("share_chb_cloud_to_cloud",share_chb_cloud_to_cloud);
                editor.putInt("share_chb_cloud_to_ground",share_chb_cloud_to_ground);
                editor.putInt("share_chb_sound_on_off",share_chb_sound_on_off);
                editor.putInt("share_chb_vibration_on_off",share_chb_vibration_on_off);
                editor.commit();
                Snackbar.make(view, "บันทึกเรียบร้อย", Snackbar.LENGTH_LONG).setAction("Save", null).show();
                getInstances();
            }
        });

        chb_open_off.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Shows or hides the panel at once without saving. INVISIBLE here keeps the
                // panel's space, unlike the GONE used when loading.
                if(chb_open_off.isChecked()) {
                    linearLayout_main_alarm_setting.setVisibility(View.VISIBLE);
                } else {
                    linearLayout_main_alarm_setting.setVisibility(View.INVISIBLE);
                }

            }
        });
        // Checking one of the three type switches clears the other two. Unchecking one leaves the
        // others as they are, so all three can end up off.
        chb_open_cc_and_cg.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                if(chb_open_cc_and_cg.isChecked()) {
                    chb_open_cloud_to_cloud.setChecked(false);
                    chb_open_cloud_to_ground.setChecked(false);
                }
            }
        });
        chb_open_cloud_to_cloud.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                if(chb_open_cloud_to_cloud.isChecked()) {
                    chb_open_cc_and_cg.setChecked(false);
                    chb_open_cloud_to_ground.setChecked(false);
                }
            }
        });
        chb_open_cloud_to_ground.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                if(chb_open_cloud_to_ground.isChecked()) {
                    chb_open_cc_and_cg.setChecked(false);
                    chb_open_cloud_to_cloud.setChecked(false);
                }
            }
        });
        // The three duration switches follow the same rule as the type switches: checking one
        // clears the other two, and all three may be off.
        chb_disabled_on_off15.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                if(chb_disabled_on_off15.isChecked()) {
                    chb_disabled_on_off30.setChecked(false);
                    chb_disabled_on_off60.setChecked(false);
                }


            }
        });

        chb_disabled_on_off30.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                if(chb_disabled_on_off30.isChecked()) {
                    chb_disabled_on_off15.setChecked(false);
                    chb_disabled_on_off60.setChecked(false);
                }


            }
        });

        chb_disabled_on_off60.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                if(chb_disabled_on_off60.isChecked()) {
                    chb_disabled_on_off15.setChecked(false);
                    chb_disabled_on_off30.setChecked(false);
                }


            }
        });
        // Sound and vibration need no immediate reaction; their state is read only when saving.
        chb_sound_on_off.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
            }
        });
        chb_vibration_on_off.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
            }
        });
    }
    /**
     * Writes "dateFinish" as local time in "yyyy-MM-dd HH:mm:ss", set the given number of minutes from now.
     * For example, 15 at 10:50:00 gives "... 11:05:00". The Calendar handles rolling past the hour
     * or day.
     */
    private void setDateFinish(Integer minutes){
        // Both the Calendar and the format use the device's default time zone and locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE,minutes);
        Date currentDate= calendar.getTime();

        String date1 = sdf.format(currentDate);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("dateFinish",date1);
        // commit writes synchronously and returns whether it succeeded; that result is not used.
        editor.commit();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow, enabled in initInstances, arrives as android.R.id.home and
        // closes this screen.
        if (item.getItemId()== android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Passes straight through to the superclass; the switch states come from preferences in
     * onCreate, not from saved instance state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
}
