package com.melrenix.g3normalmode;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import com.melrenix.g3normalmode.activities.MainActivity;
import com.melrenix.g3normalmode.storage.DataBaseManager;
import com.melrenix.g3normalmode.storage.PreferencesEditor;
import com.melrenix.g3normalmode.util.AlarmManagerHelper;
import com.melrenix.g3normalmode.util.VibratorManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests do as the device and its user: a new process, the clock, the launcher, the time
 * picker.
 */
public class Device {

    /** A new process: the app's singletons start empty, as after a cold start. */
    public static void newProcess() throws Exception {
        for (Class<?> c : new Class<?>[]{DataBaseManager.class, AlarmManagerHelper.class, PreferencesEditor.class, VibratorManager.class}) {
            java.lang.reflect.Field instance = c.getDeclaredField("sInstance");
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

    /** Answers the time picker that is showing with this time. */
    public static void answerTimePicker(int hour, int minute) {
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    public static List<ScheduledAlarm> scheduledAlarms() {
        Context context = RuntimeEnvironment.getApplication();
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }
}
