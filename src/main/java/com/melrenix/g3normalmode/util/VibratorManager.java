/*
 * Singleton wrapper around the system Vibrator that offers a vibration of fixed length, a
 * patterned vibration and cancel.
 */
package com.melrenix.g3normalmode.util;

import android.content.Context;
import android.os.Vibrator;

public class VibratorManager {
    private static VibratorManager sInstance;

    private Vibrator mVibrator;

    private VibratorManager(Context context) {
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public static VibratorManager getInstance(Context context) {
        // The first caller's context supplies the service, and the check is not synchronized.
        if(sInstance == null) {
            sInstance = new VibratorManager(context);
        }
        return sInstance;
    }

    @SuppressWarnings("MissingPermission")
    public void vibrate(long milliseconds) {
        mVibrator.vibrate(milliseconds);
    }

    @SuppressWarnings("MissingPermission")
    public void vibrate(long[] pattern, int index) {
        mVibrator.vibrate(pattern, index);
    }

    @SuppressWarnings("MissingPermission")
    public void cancel() {
        mVibrator.cancel();
    }
}
