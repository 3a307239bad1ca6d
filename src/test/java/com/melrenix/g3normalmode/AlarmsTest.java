/*
 * Checks alarm editing through the list UI against the stored database row and the AlarmManager
 * schedule. Each test starts a fresh process at Saturday 10:00:30 UTC and launches MainActivity.
 * tap clicks a view in the first row and lets the main looper run. row joins a stored alarm's
 * hour, minute, enabled, vibrate and days, and scheduled joins the trigger times in seconds.
 * Expected times come from at, which shifts the setUp clock by whole days and sets an exact
 * minute.
 */
package com.melrenix.g3normalmode;

import android.content.ContentValues;
import android.graphics.Typeface;
import android.widget.ListView;
import android.widget.TextView;

import com.melrenix.g3normalmode.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Create an alarm, edit its time, enable and disable it, vibrate, days.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

    private MainActivity mActivity;
    private Calendar mNow;

    @Before
    public void setUp() throws Exception {
        Device.newProcess();
        // A Saturday, 10:00:30.
        mNow = Device.setClock(2026, 12, 19, 10, 0);
        mActivity = Device.launch();
    }

    private TextView rowView(int row, int id) {
        ListView list = mActivity.findViewById(R.id.lv_alarms);
        // getChildAt counts only rows that are laid out, so row is a position on screen; with two
        // alarms it matches the stored order.
        return list.getChildAt(row).findViewById(id);
    }

    /** The user taps a view of the first row. */
    private void tap(int id) {
        rowView(0, id).performClick();
        Device.idle();
    }

    /** The trigger time of each scheduled alarm, to the second. */
    private static String scheduled() {
        StringBuilder times = new StringBuilder();
        // Whole seconds, so millisecond offsets in the trigger times don't matter. With no
        // scheduled alarm, the result is an empty string.
        Device.scheduledAlarms().forEach(alarm -> times.append(alarm.getTriggerAtMs() / 1000).append(' '));
        return times.toString().trim();
    }

    /** Seconds since the epoch of today, or of a day later, at hour:minute. */
    private long at(int daysLater, int hour, int minute) {
        // The clone leaves mNow unchanged for later calls. For example, at(1, 9, 5) on the
        // Saturday clock gives Sunday 09:05:00 UTC.
        Calendar calendar = (Calendar) mNow.clone();
        calendar.add(Calendar.DAY_OF_MONTH, daysLater);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTimeInMillis() / 1000;
    }

    @Test
    public void createsAlarmsForTodayAndForTomorrow() {
        Device.createAlarm(mActivity, 11, 15);
        assertEquals(mActivity.getString(R.string.alarm_created), ShadowToast.getTextOfLatestToast());
        // The second intro, after the first alarm only: it joins the first start's.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(2, Device.intros(mActivity.getWindow().getDecorView()));
        // Already passed on a Saturday: it is set for Sunday, the first day of the week.
        Device.createAlarm(mActivity, 9, 5);

        List<ContentValues> alarms = Device.storedAlarms();
        assertEquals(2, alarms.size());
        // Days are stored as day-of-week numbers. 11:15 is still ahead today, so it gets 6 for
        // Saturday; 09:05 has passed, so it gets 0 for Sunday.
        assertEquals("11 15 1 0 6", row(alarms.get(0)));
        assertEquals("9 5 1 0 0", row(alarms.get(1)));
        assertEquals(mActivity.getString(R.string.unknown_ringtone), alarms.get(0).getAsString("sound_name"));
        // 11:15 today and 09:05 tomorrow, in the order the alarms were created.
        assertEquals(at(0, 11, 15) + " " + at(1, 9, 5), scheduled());
        assertEquals("11:15", rowView(0, R.id.tv_digital_clock).getText().toString());
        assertEquals("09:05", rowView(1, R.id.tv_digital_clock).getText().toString());
        assertEquals(mActivity.getString(R.string.alarm_created), ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Still two intros after the second alarm, so the extra intro does not appear again.
        assertEquals(2, Device.intros(mActivity.getWindow().getDecorView()));
    }

    private static String row(ContentValues alarm) {
        return alarm.getAsString("hour") + " " + alarm.getAsString("minute") + " " + alarm.getAsString("enabled")
                + " " + alarm.getAsString("vibrate") + " " + alarm.getAsString("days");
    }

    @Test
    public void editsTheTimeOfAnEnabledAndOfADisabledAlarm() {
        Device.createAlarm(mActivity, 11, 15);
        tap(R.id.tv_digital_clock);
        // Moving an enabled alarm's time replaces its schedule: exactly one trigger remains, at
        // 12:40 today, and the toast ends with the new time.
        Device.answerTimePicker(12, 40);
        assertEquals("12 40 1 0 6", row(Device.storedAlarms().get(0)));
        assertEquals(String.valueOf(at(0, 12, 40)), scheduled());
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("12:40"));

        tap(R.id.sw_enable_disable);
        tap(R.id.tv_digital_clock);
        Device.answerTimePicker(6, 0);
        // A disabled alarm takes the new time and keeps its Saturday day, but nothing is scheduled
        // for it.
        assertEquals("6 0 0 0 6", row(Device.storedAlarms().get(0)));
        assertEquals("", scheduled());
    }

    @Test
    public void disablesAndEnablesAnAlarm() {
        Device.createAlarm(mActivity, 11, 15);
        tap(R.id.sw_enable_disable);
        assertEquals("11 15 0 0 6", row(Device.storedAlarms().get(0)));
        assertEquals("", scheduled());
        assertEquals(mActivity.getString(R.string.alarm_disabled), ShadowToast.getTextOfLatestToast());

        tap(R.id.sw_enable_disable);
        assertEquals("11 15 1 0 6", row(Device.storedAlarms().get(0)));
        assertEquals(String.valueOf(at(0, 11, 15)), scheduled());
        assertEquals(mActivity.getString(R.string.alarm_enabled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void turnsVibrationOnAndOff() {
        Device.createAlarm(mActivity, 11, 15);
        tap(R.id.cb_vibrate);
        assertEquals("1", Device.storedAlarms().get(0).getAsString("vibrate"));
        tap(R.id.cb_vibrate);
        assertEquals("0", Device.storedAlarms().get(0).getAsString("vibrate"));
    }

    @Test
    public void togglesDays() {
        Device.createAlarm(mActivity, 11, 15);
        tap(R.id.monday);
        tap(R.id.wednesday);
        // Days are stored as a comma-separated list of day numbers, here 1, 3 and 6 for Monday,
        // Wednesday and Saturday. Tapping a day again removes its number.
        assertEquals("1,3,6", Device.storedAlarms().get(0).getAsString("days"));
        tap(R.id.monday);
        assertEquals("3,6", Device.storedAlarms().get(0).getAsString("days"));

        // A selected day is shown bold in brown, an unselected one in normal style in light grey.
        assertDay(rowView(0, R.id.wednesday), Typeface.BOLD, R.color.brown);
        assertDay(rowView(0, R.id.monday), Typeface.NORMAL, R.color.light_grey);
    }

    private void assertDay(TextView day, int style, int color) {
        // A TextView with no typeface set counts as normal style.
        assertEquals(style, day.getTypeface() == null ? Typeface.NORMAL : day.getTypeface().getStyle());
        assertEquals(mActivity.getColor(color), day.getCurrentTextColor());
    }

    @Test
    public void daysAreReadBackAsStoredEvenWhenNoneIsLeft() {
        Device.createAlarm(mActivity, 11, 15);
        tap(R.id.saturday);
        // Removing the only day stores an empty string, with no fallback to a default day. Tapping
        // Sunday then stores just 0.
        assertEquals("", Device.storedAlarms().get(0).getAsString("days"));
        assertDay(rowView(0, R.id.saturday), Typeface.NORMAL, R.color.light_grey);
        tap(R.id.sunday);
        assertEquals("0", Device.storedAlarms().get(0).getAsString("days"));
    }

    @Test
    public void anAlarmInTheCurrentMinuteHasPassed() {
        // At 10:00:30 the 10:00 alarm counts as passed, so it goes to Sunday: day 0, and a trigger
        // one day later at 10:00:00.
        Device.createAlarm(mActivity, 10, 0);
        assertEquals("10 0 1 0 0", row(Device.storedAlarms().get(0)));
        assertEquals(String.valueOf(at(1, 10, 0)), scheduled());
    }
}
