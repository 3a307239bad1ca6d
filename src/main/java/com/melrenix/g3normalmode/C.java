/*
 * Constants shared by the alarm code: an alarm id key and the week length.
 */
package com.melrenix.g3normalmode;

public interface C {

    interface Alarm {

        String EXTRA_ALARM_ID = "extra_alarm_id";
        int DAYS_OF_WEEK = 7;
    }
}
