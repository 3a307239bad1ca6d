/*
 * Static helpers for alarms: they compare the current wall-clock time with an alarm's hour and
 * minute, give today's day as an index counted from zero, pick a default sound URI, and list the
 * device's alarm tones keyed by title.
 */
package com.melrenix.g3normalmode.util;

import android.content.Context;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.melrenix.g3normalmode.models.Alarm;

import java.util.Calendar;
import java.util.HashMap;

public class AlarmUtils {
    public static boolean isCurrentTimeBiggerThanAlarm(Alarm alarm) {
        long now = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(now);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // True once the current minute reaches the alarm's minute. At 07:30 an alarm set for 07:30
        // counts as passed, while at 07:29 it does not.
        return (hour > alarm.getHour()) || (hour == alarm.getHour() && minute >= alarm.getMinute());
    }

    public static int getNormalizedCurrentDayOfWeek() {
        long now = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(now);

        // Calendar numbers Sunday 1 through Saturday 7, so subtracting 1 gives Sunday 0 through
        // Saturday 6.
        return calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }

    public static Uri getDefaultAlarmUri() {
        Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);

        // If we can't get default alarm uri then fallback to... 1 Notification tone... 2 Ringtone ... 3 No sound.
        if (alert == null) {
            alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            if (alert == null) {
                alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            }
        }

        // The result can still be null if none of the three defaults exists.
        return alert;
    }

    public static HashMap<String, Uri> getAllAlarmSounds(Context context) {
        HashMap<String, Uri> alarmSounds = null;

        RingtoneManager ringtoneManager = new RingtoneManager(context);
        ringtoneManager.setType(RingtoneManager.TYPE_ALARM);

        Cursor cursor = ringtoneManager.getCursor();
        if (cursor != null) {
            alarmSounds = new HashMap<>();
            // Each row's cursor position is used to fetch its URI and Ringtone. Titles are the map
            // keys, so when two tones share a title only the later URI is kept. The method returns
            // null when there is no cursor and an empty map when the cursor has no rows.
            while (cursor.moveToNext()) {
                int position = cursor.getPosition();
                Uri alarmUri = ringtoneManager.getRingtoneUri(position);
                Ringtone ringtone = ringtoneManager.getRingtone(position);

                if (ringtone != null) {
                    String alarmTitle = ringtone.getTitle(context);
                    alarmSounds.put(alarmTitle, alarmUri);
                }
            }
            cursor.close();
        }

        return alarmSounds;
    }
}
