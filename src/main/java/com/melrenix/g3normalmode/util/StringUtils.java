package com.melrenix.g3normalmode.util;

import java.util.Locale;

public class StringUtils {
    /**
     * A time of day as "HH:MM", two digits each: 7 and 5 give "07:05".
     */
    public static String to24DigitalClock(int hour, int minute) {
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }
}
