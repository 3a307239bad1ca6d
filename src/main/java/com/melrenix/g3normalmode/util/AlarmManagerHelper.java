/*
 * Process-wide singleton that schedules and cancels exact wake-up alarms through AlarmManager and
 * plays alarm sounds on one reused MediaPlayer. Scheduling builds a broadcast to AlarmReceiver
 * with the alarm's row id as the request code, so launch and abort for the same alarm address the
 * same PendingIntent. On creation, unless the ringer is silent, it loads the device's alarm sounds
 * on a background task and stores the map on the main thread. Playback goes through
 * startMediaPlayer and stopMediaPlayer; releaseMediaPlayer frees the player, and a later start
 * creates a new one.
 */
package com.melrenix.g3normalmode.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.melrenix.g3normalmode.C;
import com.melrenix.g3normalmode.broadcastreceivers.AlarmReceiver;
import com.melrenix.g3normalmode.models.Alarm;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;

public class AlarmManagerHelper {
    private static final String TAG = AlarmManagerHelper.class.getSimpleName();

    private static AlarmManagerHelper sInstance;
    private Context mContext;
    private final AlarmManager mAlarmManager;
    private AudioManager mAudioManager;
    private MediaPlayer mMediaPlayer;
    private HashMap<String, Uri> mAllAlarmSounds;
    private AlarmSoundsLoaded mAlarmSoundsLoadedListener;
    private boolean mAllAlarmSoundsLoaded;

    private AlarmManagerHelper(Context context) {
        // The application context is kept so that the long-lived singleton does not hold an
        // activity.
        mContext = context.getApplicationContext();
        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mMediaPlayer = new MediaPlayer();

        if (!isPhoneInSilentMode()) {
            executeLoadAlarmSoundsTask();
        }
    }

    /**
     * The first caller's context decides the instance, and contexts passed later are ignored; the
     * check is not synchronized.
     */
    public static AlarmManagerHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AlarmManagerHelper(context);
        }
        return sInstance;
    }

    public void launch(Alarm alarm, boolean startFromTomorrow) {
        Intent alarmIntent = new Intent(mContext, AlarmReceiver.class);
        alarmIntent.putExtra(C.Alarm.EXTRA_ALARM_ID, alarm.getAlarmId());

        // Extras are not part of PendingIntent matching, so the row id cast to int is what tells
        // alarms apart, and abort can rebuild the intent without the alarm id.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, (int) alarm.getRowId(), alarmIntent, 0);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, alarm.getHour());
        calendar.set(Calendar.MINUTE, alarm.getMinute());
        calendar.set(Calendar.SECOND, 0);

        // For example, at 18:00 a 07:30 alarm for today would already be past, so callers pass
        // true and the calendar moves to 07:30 on the next day.
        if(startFromTomorrow) {
            calendar.add(Calendar.DAY_OF_WEEK, 1);
        }

        mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

        Log.i(TAG, "New alarm is scheduled for " + (startFromTomorrow ? "tomorrow" : "today") + " at " + StringUtils.to24DigitalClock(alarm.getHour(), alarm.getMinute()) + ".");
    }

    public void abort(Alarm alarm) {
        Intent alarmIntent = new Intent(mContext, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, (int) alarm.getRowId(), alarmIntent, 0);

        // The PendingIntent rebuilt here matches the one from launch by component and row id.
        pendingIntent.cancel();
        mAlarmManager.cancel(pendingIntent);

        Log.i(TAG, "Alarm aborted");
    }

    public void setListener(AlarmSoundsLoaded listener) {
        mAlarmSoundsLoadedListener = listener;
    }

    public HashMap<String, Uri> getAllAlarmSounds() {
        return mAllAlarmSounds;
    }

    public boolean isAllAlarmSoundsLoaded() {
        return mAllAlarmSoundsLoaded;
    }

    public void startMediaPlayer(Uri uri, boolean loop) {
        try {
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
            }

            // Any sound already playing is stopped and the player is reset so that a new data
            // source can be set.
            stopMediaPlayer();
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(mContext, uri);

            // When the alarm stream volume is zero the source is set but the player is never
            // prepared or started, so nothing plays.
            if (mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);

                if (loop) {
                    mMediaPlayer.setLooping(true);
                }

                // prepare is synchronous and blocks the calling thread until the source is ready.
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            }
        } catch (IOException e) {
            Log.e(TAG, "Something went wrong while trying to play sound", e);
        }
    }

    public void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            // Setting the field to null lets startMediaPlayer create a new player after a release.
            mMediaPlayer = null;
        }
    }

    public void stopMediaPlayer() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }
    }

    private boolean isPhoneInSilentMode() {
        return mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT;
    }

    private class LoadAlarmSoundsTask extends AsyncTask<Void, Void, HashMap<String, Uri>> {
        @Override
        protected HashMap<String, Uri> doInBackground(Void... params) {
            return AlarmUtils.getAllAlarmSounds(mContext);
        }

        @Override
        protected void onPostExecute(HashMap<String, Uri> result) {
            super.onPostExecute(result);

            mAllAlarmSounds = result;

            // The map is always stored, but the loaded flag is set and the listener is called only
            // when a listener was registered before loading finished and at least one sound was
            // found.
            if (mAlarmSoundsLoadedListener != null && mAllAlarmSounds != null && mAllAlarmSounds.size() != 0) {
                mAllAlarmSoundsLoaded = true;
                mAlarmSoundsLoadedListener.onAlarmSoundsLoaded();
            }
        }
    }

    private void executeLoadAlarmSoundsTask() {
        new LoadAlarmSoundsTask().execute();
    }

    public interface AlarmSoundsLoaded {
        void onAlarmSoundsLoaded();
    }
}
