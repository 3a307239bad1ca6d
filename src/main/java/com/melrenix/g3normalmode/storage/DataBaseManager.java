/*
 * Stores alarms in one SQLite table and converts rows to and from Alarm objects. A single shared
 * instance opens a writable database through the nested helper, which creates the table the first
 * time the file is opened. The insert, delete and update methods write rows, and when at least one
 * row changed they pass a fresh cursor over the whole table to the one registered observer. Each
 * update method first reads the alarm by its alarm id, changes one field plus the modified time,
 * then rewrites every column but the row id. Days are stored as a comma-separated list of enabled
 * indexes and parsed back into a boolean array.
 */
package com.melrenix.g3normalmode.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.melrenix.g3normalmode.C;
import com.melrenix.g3normalmode.models.Alarm;

import java.util.ArrayList;

public class DataBaseManager {

    /**
     * Created by the first getInstance call and then reused; the context given on later calls is
     * ignored.
     */
    private static DataBaseManager sInstance;

    /**
     * Opened once in the constructor and not closed anywhere in this class.
     */
    private SQLiteDatabase mDataBase;

    /**
     * Only one observer is held: registering another replaces it, and registering null stops
     * notifications.
     */
    private AlarmsDataSetChangedObserver mAlarmChangedObserver;

    private DataBaseManager(Context context) {
        // On first use getWritableDatabase creates the database file and runs
        // DataBaseHelper.onCreate to build the table.
        mDataBase = new DataBaseHelper(context).getWritableDatabase();
    }

    public static DataBaseManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DataBaseManager(context);
        }

        return sInstance;
    }

    public void registerObserver(AlarmsDataSetChangedObserver observer) {
        mAlarmChangedObserver = observer;
    }

    /**
     * A null column list returns every column, and a null selection returns every row; no sort
     * order is given.
     */
    private Cursor queryAlarmsTable(String selection, String[] args) {
        return mDataBase.query(DataBaseHelper.ALARMS_TABLE_NAME, null, selection, args, null, null, null);
    }

    public long insertAlarm(Alarm alarm) {
        ContentValues values = alarmToContentValues(alarm);
        // SQLiteDatabase.insert returns -1 on failure, so the observer is only told about rows
        // that were really added. The alarm id is not checked here, so inserting the same alarm id
        // twice yields two rows.
        long rowId = mDataBase.insert(DataBaseHelper.ALARMS_TABLE_NAME, null, values);
        if (rowId != -1) {
            notifyObserver();
        }

        return rowId;
    }

    private long deleteAlarm(String where, String[] whereArgs) {
        return mDataBase.delete(DataBaseHelper.ALARMS_TABLE_NAME, where, whereArgs);
    }

    /**
     * Removes every row with this alarm id and returns how many were removed; zero means nothing
     * matched, and then the observer is not called.
     */
    public long deleteAlarm(String alarmId) {
        String where = DataBaseHelper.COLUMN_ALARM_ID + "=?";
        String[] whereArgs = new String[]{alarmId};

        long rowsAffectedCount = deleteAlarm(where, whereArgs);
        if (rowsAffectedCount > 0) {
            notifyObserver();
        }

        return rowsAffectedCount;
    }

    private int updateAlarmsTable(ContentValues values, String where, String[] whereArgs) {
        return mDataBase.update(DataBaseHelper.ALARMS_TABLE_NAME, values, where, whereArgs);
    }

    /**
     * Returns 0 without writing when no alarm has this id. The where clause matches every row with
     * the id, so if duplicates exist they are all overwritten with the first row's values.
     */
    public int updateAlarmEnabled(boolean enabled, String alarmId) {
        int rowsAffected = 0;
        Alarm alarmToUpdate = getAlarmByAlarmId(alarmId);
        if (alarmToUpdate != null) {
            String where = DataBaseHelper.COLUMN_ALARM_ID + "=?";
            String[] whereArgs = new String[]{alarmId};
            alarmToUpdate.setEnabled(enabled);
            // Stamping the current time on every update lets readers of modified_millis see when
            // the alarm last changed.
            alarmToUpdate.setModifiedMillis(System.currentTimeMillis());
            ContentValues values = alarmToContentValues(alarmToUpdate);
            rowsAffected = updateAlarmsTable(values, where, whereArgs);
            if (rowsAffected > 0) {
                notifyObserver();
            }
        }

        return rowsAffected;
    }

    /**
     * soundUri must not be null, because alarmToContentValues calls toString on it.
     */
    public int updateAlarmSound(String soundName, Uri soundUri, String alarmId) {
        int rowsAffected = 0;
        Alarm alarmToUpdate = getAlarmByAlarmId(alarmId);
        if (alarmToUpdate != null) {
            String where = DataBaseHelper.COLUMN_ALARM_ID + "=?";
            String[] whereArgs = new String[]{alarmId};
            alarmToUpdate.setSoundName(soundName);
            alarmToUpdate.setSoundUri(soundUri);
            alarmToUpdate.setModifiedMillis(System.currentTimeMillis());
            ContentValues values = alarmToContentValues(alarmToUpdate);
            rowsAffected = updateAlarmsTable(values, where, whereArgs);
            if (rowsAffected > 0) {
                notifyObserver();
            }
        }

        return rowsAffected;
    }

    /**
     * Takes the hour and minute as given; no range check is done here.
     */
    public int updateAlarmTime(int hour, int minute, String alarmId) {
        int rowsAffected = 0;
        Alarm alarmToUpdate = getAlarmByAlarmId(alarmId);
        if (alarmToUpdate != null) {
            String where = DataBaseHelper.COLUMN_ALARM_ID + "=?";
            String[] whereArgs = new String[]{alarmId};
            alarmToUpdate.setHour(hour);
            alarmToUpdate.setMinute(minute);
            alarmToUpdate.setModifiedMillis(System.currentTimeMillis());
            ContentValues values = alarmToContentValues(alarmToUpdate);
            rowsAffected = updateAlarmsTable(values, where, whereArgs);
            if (rowsAffected > 0) {
                notifyObserver();
            }
        }

        return rowsAffected;
    }

    /**
     * A null or all-false array is stored as an empty string and comes back from cursorToAlarm as
     * null.
     */
    public int updateAlarmDays(boolean[] days, String alarmId) {
        int rowsAffected = 0;
        Alarm alarmToUpdate = getAlarmByAlarmId(alarmId);
        if (alarmToUpdate != null) {
            String where = DataBaseHelper.COLUMN_ALARM_ID + "=?";
            String[] whereArgs = new String[]{alarmId};
            alarmToUpdate.setDays(days);
            alarmToUpdate.setModifiedMillis(System.currentTimeMillis());
            ContentValues values = alarmToContentValues(alarmToUpdate);
            rowsAffected = updateAlarmsTable(values, where, whereArgs);
            if (rowsAffected > 0) {
                notifyObserver();
            }
        }

        return rowsAffected;
    }

    public int updateAlarmVibrate(boolean vibrate, String alarmId) {
        int rowsAffected = 0;
        Alarm alarmToUpdate = getAlarmByAlarmId(alarmId);
        if (alarmToUpdate != null) {
            String where = DataBaseHelper.COLUMN_ALARM_ID + "=?";
            String[] whereArgs = new String[]{alarmId};
            alarmToUpdate.setVibrate(vibrate);
            alarmToUpdate.setModifiedMillis(System.currentTimeMillis());
            ContentValues values = alarmToContentValues(alarmToUpdate);
            rowsAffected = updateAlarmsTable(values, where, whereArgs);
            if (rowsAffected > 0) {
                notifyObserver();
            }
        }

        return rowsAffected;
    }

    /**
     * Returns null when no row matches, and maps only the first row when several do. The cursor is
     * closed before returning, so the result is a plain object detached from the database.
     */
    public Alarm getAlarmByAlarmId(String alarmId) {
        Alarm alarm = null;
        String selection = DataBaseHelper.COLUMN_ALARM_ID + "=?";
        String[] selectionArgs = new String[]{alarmId};

        Cursor cursor = queryAlarmsTable(selection, selectionArgs);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                alarm = cursorToAlarm(cursor);
            }
            cursor.close();

        }

        return alarm;
    }

    /**
     * rowId is the autoincrement _id column, passed as a string argument to the selection.
     */
    public Alarm getAlarmByRowId(long rowId) {
        Alarm alarm = null;
        String selection = DataBaseHelper.COLUMN_ID + "=?";
        String[] selectionArgs = new String[]{String.valueOf(rowId)};

        Cursor cursor = queryAlarmsTable(selection, selectionArgs);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                alarm = cursorToAlarm(cursor);
            }
            cursor.close();

        }

        return alarm;
    }

    public ArrayList<Alarm> getAllEnabledAlarms() {
        ArrayList<Alarm> enabledAlarmList = null;
        String selection = DataBaseHelper.COLUMN_ENABLED + "=?";
        // Booleans are written through ContentValues as 1 or 0, so "1" selects the enabled rows.
        String[] selectionArgs = new String[]{"1"};

        Cursor cursor = queryAlarmsTable(selection, selectionArgs);
        // Yields an empty list when no alarm is enabled; null only if the query itself returned no
        // cursor.
        if (cursor != null ) {
            enabledAlarmList = new ArrayList<>();
            while (cursor.moveToNext()) {
                Alarm alarm = cursorToAlarm(cursor);
                enabledAlarmList.add(alarm);
            }
            cursor.close();
        }

        return enabledAlarmList;
    }

    /**
     * The caller owns this cursor and has to close it.
     */
    public Cursor getAllAlarmsCursor() {
        return queryAlarmsTable(null, null);
    }

    private ContentValues alarmToContentValues(Alarm alarm) {
        ContentValues values = new ContentValues();
        values.put(DataBaseHelper.COLUMN_ALARM_ID, alarm.getAlarmId());
        // The sound URI column is NOT NULL, and getSoundUri must be non-null for toString to
        // succeed.
        values.put(DataBaseHelper.COLUMN_SOUND_URI, alarm.getSoundUri().toString());
        values.put(DataBaseHelper.COLUMN_SOUND_NAME, alarm.getSoundName());

        // when a day is enabled, it is noted to the csv with its index number.
        // for example, enabled indexes 3, 5 and 6 would be "3,5,6"
        StringBuilder csvBuilder = new StringBuilder();
        boolean[] days = alarm.getDays();
        if (days != null) {
            boolean separate = false;
            // Example: {false, true, false, true} gives "1,3"; an array with no true entry leaves
            // the builder empty.
            for (int i = 0; i < days.length; i++) {
                if (days[i]) {

                    // separate with a comma
                    if (separate) {
                        csvBuilder.append(",");
                        csvBuilder.append(i);
                    } else {
                        csvBuilder.append(i);
                    }

                    separate = true;
                }
            }
        }

        // An empty string, not null, is written when no day is set.
        values.put(DataBaseHelper.COLUMN_DAYS, csvBuilder.toString());
        values.put(DataBaseHelper.COLUMN_HOUR, alarm.getHour());
        values.put(DataBaseHelper.COLUMN_MINUTE, alarm.getMinute());
        // Stored as 1 or 0; cursorToAlarm reads any value above zero as true.
        values.put(DataBaseHelper.COLUMN_ENABLED, alarm.isEnabled());
        values.put(DataBaseHelper.COLUMN_VIBRATE, alarm.isVibrate());
        values.put(DataBaseHelper.COLUMN_MODIFIED_MILLIS, alarm.getModifiedMillis());

        return values;
    }

    /**
     * Expects a cursor already moved onto a row that holds every alarms column; getColumnIndex
     * returns -1 for a missing column and the get calls would then fail.
     */
    public Alarm cursorToAlarm(Cursor cursor) {
        Alarm alarm = new Alarm();
        int idIndex = cursor.getColumnIndex(DataBaseHelper.COLUMN_ID);
        int alarmIdIndex = cursor.getColumnIndex(DataBaseHelper.COLUMN_ALARM_ID);
        int soundUriIndex = cursor.getColumnIndex(DataBaseHelper.COLUMN_SOUND_URI);
        int soundNameIndex = cursor.getColumnIndex(DataBaseHelper.COLUMN_SOUND_NAME);
        int daysIndex = cursor.getColumnIndex(DataBaseHelper.COLUMN_DAYS);
        int hourIndex = cursor.getColumnIndex(DataBaseHelper.COLUMN_HOUR);
        int minuteIndex = cursor.getColumnIndex(DataBaseHelper.COLUMN_MINUTE);
        int enabledIndex = cursor.getColumnIndex(DataBaseHelper.COLUMN_ENABLED);
        int vibrateIndex = cursor.getColumnIndex(DataBaseHelper.COLUMN_VIBRATE);
        int modifiedMillisIndex = cursor.getColumnIndex(DataBaseHelper.COLUMN_MODIFIED_MILLIS);

        alarm.setRowId(cursor.getLong(idIndex));
        alarm.setAlarmId(cursor.getString(alarmIdIndex));
        alarm.setSoundUri(Uri.parse(cursor.getString(soundUriIndex)));
        alarm.setSoundName(cursor.getString(soundNameIndex));

        String csvDays = cursor.getString(daysIndex);
        boolean[] days = null;
        // Both null and an empty string leave days null. Example: "1,3" splits into "1" and "3",
        // giving an array of DAYS_OF_WEEK entries with indexes 1 and 3 true. An index at or above
        // DAYS_OF_WEEK throws ArrayIndexOutOfBoundsException, and a non-numeric entry throws
        // NumberFormatException.
        if (!TextUtils.isEmpty(csvDays)) {
            String[] csvDaysSplit = csvDays.split(",");
            if (csvDaysSplit.length > 0) {
                days = new boolean[C.Alarm.DAYS_OF_WEEK];
                for (String aCsvDaysSplit : csvDaysSplit) {
                    int day = Integer.parseInt(aCsvDaysSplit);
                    days[day] = true;
                }
            }
        }

        alarm.setDays(days);
        alarm.setHour(cursor.getInt(hourIndex));
        alarm.setMinute(cursor.getInt(minuteIndex));

        boolean enabled = cursor.getInt(enabledIndex) > 0;
        alarm.setEnabled(enabled);

        boolean vibrate = cursor.getInt(vibrateIndex) > 0;
        alarm.setVibrate(vibrate);

        alarm.setModifiedMillis(cursor.getLong(modifiedMillisIndex));

        return alarm;
    }

    /**
     * A new cursor over the whole table is made on every change, and the observer takes ownership
     * of it.
     */
    private void notifyObserver() {
        if (mAlarmChangedObserver != null) {
            mAlarmChangedObserver.onAlarmsDataSetChanged(getAllAlarmsCursor());
        }

    }

    /**
     * Called after each successful insert, delete or update, with a cursor over all alarms that
     * the implementer has to close.
     */
    public interface AlarmsDataSetChangedObserver {

        public void onAlarmsDataSetChanged(Cursor cursor);
    }

    private static class DataBaseHelper extends SQLiteOpenHelper {

        // version
        private static final int DATABASE_VERSION = 1;

        // database name
        private static final String DATABASE_NAME = "alarms_database";

        // table names
        private static final String ALARMS_TABLE_NAME = "alarms";


        // column names
        private static final String COLUMN_ID = "_id";

        private static final String COLUMN_ALARM_ID = "alarm_id";

        private static final String COLUMN_SOUND_URI = "sound_uri";

        private static final String COLUMN_SOUND_NAME = "sound_name";

        private static final String COLUMN_DAYS = "days";

        private static final String COLUMN_HOUR = "hour";

        private static final String COLUMN_MINUTE = "minute";

        private static final String COLUMN_ENABLED = "enabled";

        private static final String COLUMN_VIBRATE = "vibrate";

        private static final String COLUMN_MODIFIED_MILLIS = "modified_millis";

        /**
         * alarm_id has no UNIQUE constraint, so uniqueness depends on the callers of insertAlarm.
         */
        private static final String CREATE_ALARMS_TABLE = "CREATE TABLE " + ALARMS_TABLE_NAME + " (" +
                COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COLUMN_ALARM_ID + " VARCHAR(50) NOT NULL, " +
                COLUMN_SOUND_URI + " VARCHAR(100) NOT NULL, " +
                COLUMN_SOUND_NAME + " VARCHAR(100) NOT NULL, " +
                COLUMN_DAYS + " VARCHAR(15), " +
                COLUMN_ENABLED + " INTEGER NOT NULL, " +
                COLUMN_VIBRATE + " INTEGER NOT NULL, " +
                COLUMN_HOUR + " INTEGER NOT NULL, " +
                COLUMN_MINUTE + " INTEGER NOT NULL, " +
                COLUMN_MODIFIED_MILLIS + " INTEGER NOT NULL" +
                "); ";

        public DataBaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // An SQLException from the create statement is printed and not rethrown, so opening
            // still succeeds even if the table was not built.
            try {
                db.execSQL(CREATE_ALARMS_TABLE);
            } catch (SQLException e) { e.printStackTrace(); }
        }

        /**
         * Runs only when DATABASE_VERSION is raised above the version stored in the file; as
         * written it leaves the schema unchanged.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
