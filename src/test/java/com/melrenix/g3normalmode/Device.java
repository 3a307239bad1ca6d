package com.melrenix.g3normalmode;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.melrenix.g3normalmode.activities.MainActivity;
import com.melrenix.g3normalmode.storage.DataBaseManager;
import com.melrenix.g3normalmode.storage.PreferencesEditor;
import com.melrenix.g3normalmode.util.AlarmManagerHelper;
import com.melrenix.g3normalmode.util.VibratorManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests do as the device and its user: a new process, the clock, the launcher, the time
 * picker.
 */
public class Device {

    /** Background work that the app has handed on; it runs when a test says so. */
    public static final List<Runnable> BACKGROUND = new ArrayList<>();

    /** A new process: the app's singletons start empty, as after a cold start. */
    public static void newProcess() throws Exception {
        BACKGROUND.clear();
        ShadowPausedAsyncTask.overrideExecutor(BACKGROUND::add);
        for (Class<?> c : new Class<?>[]{DataBaseManager.class, AlarmManagerHelper.class, PreferencesEditor.class, VibratorManager.class}) {
            Field instance = c.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Sets the device's clock, in UTC; month and day of the month as on a calendar. */
    public static Calendar setClock(int year, int month, int day, int hour, int minute) {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute, 30);
        SystemClock.setCurrentTimeMillis(calendar.getTimeInMillis());
        return calendar;
    }

    public static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user presses the new-alarm button and sets this time; returns the new alarm's row. */
    public static View createAlarm(MainActivity activity, int hour, int minute) {
        activity.findViewById(R.id.fab_new_alarm).performClick();
        answerTimePicker(hour, minute);
        ListView list = activity.findViewById(R.id.lv_alarms);
        return list.getChildAt(list.getChildCount() - 1);
    }

    /** Answers the time picker that is showing with this time. */
    public static void answerTimePicker(int hour, int minute) {
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** How many intros (ShowcaseViews) the view shows. */
    public static int intros(View view) {
        if (view instanceof ShowcaseView) {
            return view.getVisibility() == View.VISIBLE ? 1 : 0;
        }
        int count = 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            count += intros(((ViewGroup) view).getChildAt(i));
        }
        return count;
    }

    /** The alarms table's rows, read from the database file. */
    public static List<ContentValues> storedAlarms() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("alarms_database").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        List<ContentValues> rows = new ArrayList<>();
        Cursor cursor = db.query("alarms", null, null, null, null, null, "_id");
        while (cursor.moveToNext()) {
            ContentValues row = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(cursor, row);
            rows.add(row);
        }
        cursor.close();
        db.close();
        return rows;
    }

    public static List<ScheduledAlarm> scheduledAlarms() {
        Context context = RuntimeEnvironment.getApplication();
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }
}
