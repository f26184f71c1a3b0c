/*
 * Presents the settings screen and keeps six toggle switches in step with one settings row stored
 * through DatabaseHelper. When the view is built, the row is read into the new* fields and the
 * switches are set from those fields. Only after that are the change listeners attached. Each
 * listener updates the fields it owns and calls updateUserSettingToDatabase, which writes every
 * field back at once, so the fields are the single in-memory copy of the row. The master switch
 * drives the sound and silent switches, while the all, cc and cg switches form a group that falls
 * back to all whenever none is checked.
 */
package com.calviza.kumwellactivation.fragments;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calviza.kumwellactivation.R;
import com.calviza.kumwellactivation.database.DatabaseHelper;
import com.suke.widget.SwitchButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class SettingFragment extends Fragment {

    /**
     * Default Constructor
     */
    public SettingFragment(){ }

    /**
     * Creates an instance with no arguments, since the fragment reads all of its state from the
     * database rather than from a Bundle.
     */
    public static SettingFragment newInstance(){
        return new SettingFragment();
    }

    private View rootView;
    private TextView txt_to_tutorial;
    private SwitchButton switch_openoff;
    private SwitchButton switch_all;
    private SwitchButton switch_cc;
    private SwitchButton switch_cg;
    private SwitchButton switch_sound;
    private SwitchButton switch_silent;


    //SharedPreferences
    private SharedPreferences sharedPreferences;
    private int save_switch_all;
    private int save_switch_cc;
    private int save_switch_cg;
    private int save_switch_15;
    private int save_switch_30;
    private int save_switch_60;
    private int save_switch_silent;
    private int save_switch_sound;

    // Database
    DatabaseHelper myDb;

    /**
     * These fields mirror one settings row, and their initial values stay in effect only when the
     * database returns no rows. Every write sends all of them together. For the alarm, sound and
     * silent fields, 1 means on and 2 means off.
     */
    int newId = 1;
    int newCloseAlarm = 1;
    /**
     * Map type 1 selects all, 2 selects cc and 3 selects cg, while a stored 0 clears all three
     * switches on load.
     */
    int newMapType = 1;
    int newAlarmType = 10;
    /**
     * Must match the yyyy-MM-dd HH:mm:ss pattern, because compareDateTimeToDateFinish parses it
     * with that format.
     */
    String newDateFinish = "2018-05-12 11:11:11";
    int newSoundSetting = 1;
    int newSilentSetting = 1;
    int newPeriodTime = 10;

    private int mshare_chb_cloud_to_cloud;
    private int mshare_chb_cloud_to_ground;
    private int mshare_chb_cc_and_cg;
    private int mshare_chb_disabled_on_off60;
    private int mshare_chb_disabled_on_off30;
    private int mshare_chb_disabled_on_off15;
    private int mshare_chb_sound_on_off;
    private int mshare_chb_vibration_on_off;
    private int close_alarm;
    private int mchb_open_off;

    private String TAG="MainSettingFragment";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so it already exists when onCreateView loads the saved settings.
        myDb = new DatabaseHelper(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_setting, container, false);
        // Needs rootView to be assigned first, because every view lookup goes through it.
        initInstances();
        return rootView;
    }

    private void initInstances() {
        // Init 'View' instance(s) with rootView.findViewById here
        txt_to_tutorial = (TextView) rootView.findViewById(R.id.txt_to_tutorial);
        switch_openoff = (SwitchButton) rootView.findViewById(R.id.switch_openoff);
        switch_all = (SwitchButton) rootView.findViewById(R.id.switch_all);
        switch_cc = (SwitchButton) rootView.findViewById(R.id.switch_cc);
        switch_cg = (SwitchButton) rootView.findViewById(R.id.switch_cg);
        switch_sound = (SwitchButton) rootView.findViewById(R.id.switch_sound);
        switch_silent = (SwitchButton) rootView.findViewById(R.id.switch_silent);

        /**
         * When Setting Form open
         * Check User setting from the database
         * if Setting Alarm on then switch_on_off = on and so on..
         * if Setting_MapType_All then switch_map_type_all = on and so on..
         * if SoundSetting = on then switch_sound_setting = on and so on..
         * if SilentSetting = on then switch_silent_setting = on and so on..
         *
        * */
        getUserSettingFromDatabase();

        /**
         * When Tick, Turn on Alarm, otherwise turn it off
         */

        switch_openoff.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                Log.i("SettingFragment", "onClick: switch_on_off_CheckOnChange");
                // Turning alarms on also forces sound and silent on, and sets the finish time one
                // minute ahead through setDateFinish.
                if (switch_openoff.isChecked()) {
                    // The value 1 marks on for alarm, sound and silent alike.
                    newCloseAlarm = 1;
                    newSoundSetting = 1;
                    newSilentSetting = 1;
                    // setDateFinish writes to the database before the sound and silent switches
                    // change, so their listeners write again afterwards.
                    setDateFinish(1);

                    // Enabled before being checked so the sound and silent listeners see an active
                    // switch; each setChecked may run that switch's own listener, which also
                    // writes to the database.
                    switch_sound.setEnabled(true);
                    switch_silent.setEnabled(true);
                    switch_sound.setChecked(true);
                    switch_silent.setChecked(true);

                } else {
                    // The value 2 marks off. The coupled switches are cleared first and disabled
                    // after, so sound and silent cannot be turned back on while alarms are off.
                    newCloseAlarm = 2;
                    newSoundSetting = 2;
                    newSilentSetting = 2;

                    switch_sound.setChecked(false);
                    switch_sound.setEnabled(false);
                    switch_silent.setChecked(false);
                    switch_silent.setEnabled(false);
                }
                // Writes the final combined state once all three fields have been set.
                updateUserSettingToDatabase();
            }
        });


        /**
         * When Switch map_type_all, Turn On LatLng All
         * Switch_cc and cg off
         */

        switch_all.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Choosing all sets type 1 and clears the other two switches; clearing them can
                // run their listeners, which see all already checked and change nothing.
                if (switch_all.isChecked()) {
                    Log.i("SettingFragment", "onClick: switch_all_is_check_true");
                    newMapType = 1;
                    switch_cc.setChecked(false);
                    switch_cg.setChecked(false);
                    updateUserSettingToDatabase();
                }
                // Runs whenever the group is empty, for example after all is unchecked, and also
                // right after the block above, since cc and cg were just cleared. The re-check of
                // all is posted 500 ms later, while type 1 is set and written at once, so the
                // stored value does not wait for the delay.
                if (!switch_cc.isChecked() && !switch_cg.isChecked()) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            switch_all.setChecked(true);
                        }
                    }, 500);
                    newMapType = 1;
                    updateUserSettingToDatabase();
                }


            }
        });


        /**
         * Switch_cc is checked
         * Switch_all, cg is off
         */

        switch_cc.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                Log.i("SettingFragment", "onClick: switch_cc_click");

                // Choosing cc sets type 2 and clears the other two switches; clearing all runs its
                // listener, which finds cc checked and does nothing further.
                if (switch_cc.isChecked()) {
                    newMapType = 2;
                    switch_all.setChecked(false);
                    switch_cg.setChecked(false);
                    updateUserSettingToDatabase();
                }
                // Unchecking cc while cg and all are off empties the group, so all is re-checked
                // after 500 ms and type 1 is written straight away.
                if (!switch_cg.isChecked() && !switch_all.isChecked()) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            switch_all.setChecked(true);
                        }
                    }, 500);
                    newMapType = 1;
                    updateUserSettingToDatabase();
                }

            }
        });


        /**
         * Switch_cg is checked
         * Switch_cc, all is off
         */

        switch_cg.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                Log.i("SettingFragment", "onClick: switch_cg_click");

                // Follows the same pattern as cc, using type 3.
                if (switch_cg.isChecked()) {
                    newMapType = 3;
                    switch_cc.setChecked(false);
                    switch_all.setChecked(false);
                    updateUserSettingToDatabase();
                }
                // Uses the same fallback to all when unchecking cg empties the group.
                if (!switch_cc.isChecked() && !switch_all.isChecked()) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            switch_all.setChecked(true);
                        }
                    }, 500);
                    newMapType = 1;
                    updateUserSettingToDatabase();
                }

            }
        });


        /**
         * Check Setting Sound
         */

        switch_sound.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                Log.i("SettingFragment", "onClick: switch_sound_click");

                // The switch stays enabled only while the master switch is on, so when the master
                // listener clears it with alarms off it also ends up disabled.
                if (switch_sound.isChecked()) {
                    newSoundSetting = 1;
                    if(switch_openoff.isChecked())
                        switch_sound.setEnabled(true);
                } else {
                    newSoundSetting =2;
                    if(!switch_openoff.isChecked()){
                        switch_sound.setEnabled(false);
                    }

                }
                updateUserSettingToDatabase();
            }
        });



        /**
         * Check Setting Silent
         */

        switch_silent.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                Log.i("SettingFragment", "onClick: switch_sound_click");

                // Mirrors the sound handling, using newSilentSetting with the same 1 on, 2 off
                // encoding.
                if (switch_silent.isChecked()) {
                    newSilentSetting = 1;
                    if(switch_openoff.isChecked())
                    switch_silent.setEnabled(true);
                } else {
                    newSilentSetting = 2;
                    if(!switch_openoff.isChecked()){
                        switch_silent.setEnabled(false);
                    }
                }
                updateUserSettingToDatabase();
            }
        });




        //Move to New Intro View Tutorial
        txt_to_tutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps the settings screen for the tutorial inside frame_layout and adds the
                // transaction to the back stack, so Back returns here.
                NewTutorialFragment newTutorialFragment = new NewTutorialFragment();
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frame_layout,newTutorialFragment,"findThisFragment")
                        .addToBackStack(null)
                        .commit();
            }
        });


    }

    /**
     * Reads every row from getAllData, taking the id from column 0 and the settings from columns 6
     * to 12. With several rows the last one wins, and with none the field defaults remain.
     */
    private void getUserSettingFromDatabase() {
        // Load saved setting
        Cursor res = myDb.getAllData();
        while (res.moveToNext()) {

            newId = res.getInt(0);
            newCloseAlarm = res.getInt(6);
            newMapType = res.getInt(7);
            newAlarmType = res.getInt(8);
            newDateFinish = res.getString(9);
            newSoundSetting = res.getInt(10);
            newSilentSetting = res.getInt(11);
            newPeriodTime = res.getInt(12);
        }
        res.close();
        // Called from onCreateView on the main thread, runOnUiThread runs this at once, before any
        // listener is attached, so these setChecked calls do not write back to the database.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (newCloseAlarm == 1) {
                    switch_openoff.setChecked(true);
                } else {
                    switch_openoff.setChecked(false);
                }
                // Values outside 0 to 3 leave the map switches as the layout set them.
                if (newMapType == 1) {
                    switch_all.setChecked(true);
                    switch_cc.setChecked(false);
                    switch_cg.setChecked(false);
                } else if (newMapType == 2) {
                    switch_all.setChecked(false);
                    switch_cc.setChecked(true);
                    switch_cg.setChecked(false);
                } else if (newMapType == 3) {
                    switch_all.setChecked(false);
                    switch_cc.setChecked(false);
                    switch_cg.setChecked(true);
                } else if (newMapType == 0) {
                    switch_all.setChecked(false);
                    switch_cc.setChecked(false);
                    switch_cg.setChecked(false);
                }
                // Any value other than 1 is shown as off, for sound and silent alike.
                if (newSoundSetting == 1) {
                    switch_sound.setChecked(true);
                } else {
                    switch_sound.setChecked(false);
                }
                if (newSilentSetting == 1) {
                    switch_silent.setChecked(true);
                } else {
                    switch_silent.setChecked(false);
                }


            }
        });
    }

    /**
     * Falls back to type 1 when no map switch is checked, which can happen briefly while the
     * listeners clear each other, then writes the whole row under newId.
     */
    private void updateUserSettingToDatabase(){
        if (!switch_all.isChecked() && !switch_cc.isChecked() && !switch_cg.isChecked()){
            newMapType = 1;
        }
        myDb.updateSetting(String.valueOf(newId), newCloseAlarm, newMapType, newAlarmType, newDateFinish, newSoundSetting, newSilentSetting, newPeriodTime);

    }

    /**
     * Parses newDateFinish with the same pattern and returns true when the current moment is
     * later; a string that does not match the pattern makes parse throw ParseException.
     */
    private boolean compareDateTimeToDateFinish() throws ParseException {
        SimpleDateFormat myDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Calendar calendar = Calendar.getInstance();

        // A Calendar's zone changes only its field values, so getTime returns the same instant
        // either way.
        calendar.setTimeZone(TimeZone.getTimeZone("Asia/Bangkok"));
        Date dateTimeNow = calendar.getTime();
        Log.d(TAG, "compareDateTimeToDateFinish: newDateFinish "+ newDateFinish.toString());
        //True when date time now is after newDateFinish
        return dateTimeNow.compareTo(myDateFormat.parse(newDateFinish)) > 0;
    }

    /**
     * Stores a finish time the given number of minutes from now and saves it. For example, with
     * minutes 1 and the clock formatting as 10:00:30, newDateFinish ends in 10:01:30. The Integer
     * argument must not be null, because add unboxes it.
     */
    private void setDateFinish(Integer minutes) {
        SimpleDateFormat myDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Calendar calendar = Calendar.getInstance();

        calendar.setTimeZone(TimeZone.getTimeZone("Asia/Bangkok"));
        calendar.add(Calendar.MINUTE, minutes);
        // The formatter has no zone of its own set, so it prints in the device's default zone
        // whatever the calendar's zone is.
        String dateFinish = myDateFormat.format(calendar.getTime());

        Log.d("SettingFragment", "setDateFinish: "+dateFinish);
        newDateFinish = dateFinish;

        // Writes the row immediately, using whatever alarm, sound and silent values the fields
        // hold at this moment.
        updateUserSettingToDatabase();
    }
}
