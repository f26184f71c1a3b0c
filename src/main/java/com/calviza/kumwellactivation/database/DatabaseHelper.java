/*
 * Stores the app's state in one SQLite table that onCreate fills with a single default row. Each
 * update method puts only the columns it owns into a ContentValues and hands it to the shared
 * update, which matches the row by its ID passed as a string; in a fresh table AUTOINCREMENT gives
 * that default row the ID 1. getAllData returns a Cursor over every row that the caller reads by
 * column index and must close.
 */
package com.calviza.kumwellactivation.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the single row of user state: last known position, weather cache, expiry date and the
 * alarm settings. Callers read the columns by index, so the column order below must not change.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "lightning_user.db";
    public static final String TABLE_NAME = "user_table";
    public static final String COL_1 = "ID";
    public static final String COL_2 = "LAT";
    public static final String COL_3 = "LON";
    public static final String COL_4 = "DATETIME_WEATHER";
    public static final String COL_5 = "WEATHER_DATA";
    public static final String COL_6 = "EXPIRED_DATE";
    public static final String COL_7 = "CLOSE_ALARM";
    public static final String COL_8 = "MAP_TYPE";
    public static final String COL_9 = "ALARM_TYPE";
    public static final String COL_10 = "DATE_FINISH";
    public static final String COL_11 = "SOUND_SETTING";
    public static final String COL_12 = "SILENT_SETTING";
    public static final String COL_13 = "PERIOD_TIME";

    public DatabaseHelper(Context context) {
        // Version 1 with no cursor factory; raising this number makes SQLiteOpenHelper call
        // onUpgrade, which wipes the table.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Position and all dates are stored as TEXT, the flags and counters as INTEGER, and the
        // columns are created in COL_1 to COL_13 order, which sets the index each one has in a
        // cursor.
        db.execSQL("create table " + TABLE_NAME + " ("
                + COL_1 + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_2 + " TEXT, "
                + COL_3 + " TEXT, "
                + COL_4 + " TEXT, "
                + COL_5 + " TEXT, "
                + COL_6 + " TEXT, "
                + COL_7 + " INTEGER, "
                + COL_8 + " INTEGER, "
                + COL_9 + " INTEGER, "
                + COL_10 + " TEXT, "
                + COL_11 + " INTEGER, "
                + COL_12 + " INTEGER, "
                + COL_13 + " INTEGER)");

        // The one row every caller reads and updates. 15.0 / 100.0 means "position not known yet".
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_2, "15.0");
        contentValues.put(COL_3, "100.0");
        // The three date columns start with the same fixed timestamp, written as year-month-day
        // hours:minutes:seconds.
        contentValues.put(COL_4, "2018-05-12 11:11:11");
        contentValues.put(COL_5, "");
        contentValues.put(COL_6, "2018-05-12 11:11:11");
        contentValues.put(COL_7, 1);
        contentValues.put(COL_8, 1);
        contentValues.put(COL_9, 10);
        contentValues.put(COL_10, "2018-05-12 11:11:11");
        contentValues.put(COL_11, 1);
        contentValues.put(COL_12, 1);
        contentValues.put(COL_13, 10);
        // SQLiteOpenHelper runs onCreate inside a transaction, so the table and its default row
        // are committed together.
        db.insert(TABLE_NAME, null, contentValues);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the table and recreates only the default row, so any upgrade resets the saved
        // position, the weather cache and every setting.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public Cursor getAllData() {
        // getWritableDatabase creates or upgrades the database on first use; in the cursor index 0
        // is ID, 1 is LAT and 12 is PERIOD_TIME.
        SQLiteDatabase db = this.getWritableDatabase();
        return db.rawQuery("select * from " + TABLE_NAME, null);
    }

    /**
     * Writes only LAT and LON; every other column of the row keeps its value.
     */
    public boolean updateLatLon(String id, String lat, String lon) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_2, lat);
        contentValues.put(COL_3, lon);
        return update(id, contentValues);
    }

    /**
     * Writes the seven alarm settings and leaves position, weather cache and expiry date as they
     * are.
     */
    public boolean updateSetting(String id, int closeAlarm, int mapType, int alarmType, String dateFinish,
                                 int soundSetting, int silentSetting, int periodTime) {
        return update(id, settingValues(closeAlarm, mapType, alarmType, dateFinish, soundSetting, silentSetting,
                periodTime));
    }

    public boolean updateService(String id, int alarmType) {
        ContentValues contentValues = new ContentValues();
        // Changes ALARM_TYPE alone.
        contentValues.put(COL_9, alarmType);
        return update(id, contentValues);
    }

    public boolean updateDialog(String id, String dateFinish, int periodTime) {
        ContentValues contentValues = new ContentValues();
        // Changes only DATE_FINISH and PERIOD_TIME.
        contentValues.put(COL_10, dateFinish);
        contentValues.put(COL_13, periodTime);
        return update(id, contentValues);
    }

    /**
     * Changes EXPIRED_DATE alone; the value is stored as the string given.
     */
    public boolean updateExpireddate(String id, String expiredDate) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_6, expiredDate);
        return update(id, contentValues);
    }

    public boolean updateData(String id, String lat, String lon, String dateTimeWeather, String weatherData,
                              String expiredDate, int closeAlarm, int mapType, int alarmType, String dateFinish,
                              int soundSetting, int silentSetting, int periodTime) {
        // Writes every column except ID: the seven settings from settingValues, then position,
        // weather time, weather data and expiry date.
        ContentValues contentValues = settingValues(closeAlarm, mapType, alarmType, dateFinish, soundSetting,
                silentSetting, periodTime);
        contentValues.put(COL_2, lat);
        contentValues.put(COL_3, lon);
        contentValues.put(COL_4, dateTimeWeather);
        contentValues.put(COL_5, weatherData);
        contentValues.put(COL_6, expiredDate);
        return update(id, contentValues);
    }

    // Columns 6 to 12: the alarm settings that updateSetting and updateData both write.
    private ContentValues settingValues(int closeAlarm, int mapType, int alarmType, String dateFinish,
                                        int soundSetting, int silentSetting, int periodTime) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_7, closeAlarm);
        contentValues.put(COL_8, mapType);
        contentValues.put(COL_9, alarmType);
        contentValues.put(COL_10, dateFinish);
        contentValues.put(COL_11, soundSetting);
        contentValues.put(COL_12, silentSetting);
        contentValues.put(COL_13, periodTime);
        return contentValues;
    }

    private boolean update(String id, ContentValues contentValues) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The ID goes in as a bound argument; when no row has that ID nothing is written.
        db.update(TABLE_NAME, contentValues, COL_1 + " = ?", new String[] { id });
        return true;
    }
}
