package com.melrenix.g3normalmode.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.melrenix.g3normalmode.C;
import com.melrenix.g3normalmode.R;
import com.melrenix.g3normalmode.models.Alarm;
import com.melrenix.g3normalmode.storage.DataBaseManager;
import com.melrenix.g3normalmode.util.AlarmManagerHelper;
import com.melrenix.g3normalmode.util.StringUtils;
import com.melrenix.g3normalmode.util.VibratorManager;
import com.melrenix.g3normalmode.views.SwipeToUnlockView;

/**
 * Foreground alarm screen shown as a window overlay rather than an Activity. It plays the stored
 * ringtone and optional vibration after a short delay, and tears everything down when the user
 * swipes to stop.
 */
public class PlayAlarmService extends Service implements
        SwipeToUnlockView.OnSwipeToUnlockListener {

    public static final String TAG = "PlayAlarmService";

    // delay before the alarm is executed
    public static final int EXECUTE_ALARM_DELAY_MILLIS = 2000;

    /**
     * 60 000 ms. The wake lock is released after this even if the alarm is still sounding and the
     * overlay is still shown.
     */
    public static final int WAKELOCK_TIMEOUT = 60 * 1000; // 1min

    // start immediately, vibrate for 2000 millis, pause for 500 millis
    private static final long[] VIBRATION_PATTERN = {0, 2000, 500};

    /**
     * Created once per service instance in init and reused on later starts. acquireWakeLock skips
     * acquiring when it is already held.
     */
    private PowerManager.WakeLock mWakeLock;

    private VibratorManager mVibratorManager;

    private AlarmManagerHelper mAlarmManagerHelper;

    /**
     * Written only in onUnlocked and never read in this class.
     */
    private boolean mAlarmStopped;

    // the custom layout to be displayed on this service.
    private View mRootView;

    // help clearing this service, or removing the rootview.
    private WindowManager mWindowManager;

    private SwipeToUnlockView mSwipeToUnlockView;

    private TextView mSlideToStopText;

    private TextView mAlarmTimeDisplay;

    // runs the delayed start of the alarm's sound and vibration; onUnlocked cancels what is pending.
    private final Handler mHandler = new Handler();

    @Override
    public IBinder onBind(Intent intent) {
        // The service is meant to be started, not bound; any bind attempt throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A second alarm while the overlay is shown replaces it.
        if (mRootView != null) {
            mWindowManager.removeView(mRootView);
        }
        // Inflated without a parent, so the window params passed to addView decide its size and
        // flags.
        mRootView = layoutInflater.inflate(R.layout.activity_play_alarm, null);

        // full screen overlay shown above the lock screen
        WindowManager.LayoutParams params =
                new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        0,
                        0,
                        WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        PixelFormat.RGBA_8888);

        // The window stays attached until onUnlocked or the next alarm's start removes it.
        mWindowManager.addView(mRootView, params);

        Bundle alarmInfo = intent.getExtras();
        // getAlarmByAlarmId returns null when no row has this id.
        String alarmId = alarmInfo.getString(C.Alarm.EXTRA_ALARM_ID);


        DataBaseManager dataBaseManager = DataBaseManager.getInstance(this);

        // Get all alarm info from the database using this alarmId.
        final Alarm alarm = dataBaseManager.getAlarmByAlarmId(alarmId);
        final boolean vibrate = alarm.isVibrate();
        final Uri soundUri = alarm.getSoundUri();

        String time = StringUtils.to24DigitalClock(alarm.getHour(), alarm.getMinute());

        // Must run before acquireWakeLock, because init is where mWakeLock is created and
        // acquireWakeLock does not check for null.
        init(this, time);

        // help with releasing cpu
        postDelayedReleaseWakeLock();

        // acquire a wakeLock
        acquireWakeLock();

        // Playback starts 2000 ms after the overlay appears. Sound and vibration are captured as
        // finals so the runnable does not need the Alarm.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                executeAlarm(soundUri, vibrate);
            }
        }, EXECUTE_ALARM_DELAY_MILLIS);


        // After a kill the system starts the service again with this intent, never with none.
        return START_REDELIVER_INTENT;
    }

    /**
     * Releases the wake lock.
     */
    private void releaseWakeLock() {
        // Both the timed release and onUnlocked call this. Whichever runs second finds the lock
        // not held and does nothing.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    /**
     * Acquires the wake lock. Doesn't acquire the lock if:
     * - The lock is already held.
     */
    private void acquireWakeLock() {
        // acquire wakeLock only when its not being held.
        if (!mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }

    }

    /**
     * Post a runnable in a handler for invoking {@link #releaseWakeLock()}
     * in a WAKELOCK_TIMEOUT period of time.
     */
    private void postDelayedReleaseWakeLock() {
        Runnable releaseWakelock = new Runnable() {
            @Override
            public void run() {
                releaseWakeLock();
            }
        };
        // This is never cancelled, so it can still fire after onUnlocked. The isHeld check in
        // releaseWakeLock makes that harmless.
        Handler handler = new Handler();
        handler.postDelayed(releaseWakelock, WAKELOCK_TIMEOUT);

    }

    /**
     * Executes the alarm.
     *
     * @param uri        Ringtone's URI the alarm will play when executed.
     * @param doVibrate if true, vibration will be enabled.
     */
    private void executeAlarm(Uri uri, boolean doVibrate) {
        // play the defined ringtone URI.
        mAlarmManagerHelper.startMediaPlayer(uri, true);

        // Vibration keeps going until destroyAlarm cancels it.
        if (doVibrate)
            mVibratorManager.vibrate(VIBRATION_PATTERN, 0);
    }

    /**
     * Initialize necessary components and setup Views.
     *
     * @param context    to be used for getting instances.
     * @param formattedTime   in 24 hour format.
     */
    private void init(Context context, String formattedTime) {

        findViewsById();

        PowerManager pm = (PowerManager) getApplicationContext()
                .getSystemService(POWER_SERVICE);


        // initialize the wakeLock
        if (mWakeLock == null) {
            // Acquiring this lock also turns the screen on. It is released by the 60 s timeout or
            // by unlocking, whichever comes first.
            mWakeLock = pm
                    .newWakeLock(
                            PowerManager.FULL_WAKE_LOCK |
                                    PowerManager.ACQUIRE_CAUSES_WAKEUP,
                            TAG);
        }

        // Changes the device-wide ringer mode. It is not restored when the alarm stops.
        setRingerModeToNormal(context);

        mVibratorManager = VibratorManager.getInstance(context);

        mAlarmManagerHelper = AlarmManagerHelper.getInstance(context);

        // display the time to the User.
        mAlarmTimeDisplay.setText(formattedTime);

        mSwipeToUnlockView.setOnSwipeToUnlockListener(this);
        mSwipeToUnlockView.setUnlockSensitivity(0.6f); // only trigger completion if swiped over 60%
        mSwipeToUnlockView.setThumbAnimationDrawable(R.drawable.slide_to_unlock_bg);

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_in_and_out);
        mSlideToStopText.startAnimation(animation);
    }

    private void findViewsById() {
        mAlarmTimeDisplay = (TextView) mRootView.findViewById(R.id.tv_alarm_time_display);
        mSwipeToUnlockView = (SwipeToUnlockView) mRootView.findViewById(R.id.swipe_to_unlock);
        mSlideToStopText = (TextView) mRootView.findViewById(R.id.tv_slide_to_stop);
    }

    private void setRingerModeToNormal(Context context) {
        // play the alarm even when the ringer mode is not NORMAL.
        AudioManager manager = (AudioManager) context.getSystemService(AUDIO_SERVICE);
        manager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

    }

    @Override
    public void onUnlocked() {
        mAlarmStopped = true;
        mHandler.removeCallbacksAndMessages(null);
        destroyAlarm();
        // Detaches the overlay added in onStartCommand before the service stops itself.
        mWindowManager.removeView(mRootView);
        releaseWakeLock();
        stopSelf();
    }

    /**
     * Silence (IMMEDIATELY) the MediaPlayer alarm sound,
     * and stop vibration.
     */
    private void destroyAlarm() {
        // The player is stopped before it is released.
        mAlarmManagerHelper.stopMediaPlayer();
        mAlarmManagerHelper.releaseMediaPlayer();
        mVibratorManager.cancel();
    }

    @Override
    public void onUnlockProgress(int progress) {
        if (progress == 0) {
            mAlarmTimeDisplay.setAlpha(1.0f);
        } else {
            // The time fades to fully transparent at the unlock threshold. For example, with a max
            // of 100 and sensitivity 0.6, progress 30 gives 1 - 30/60 = 0.5, and progress 60 gives
            // 0.
            mAlarmTimeDisplay.setAlpha(1.0f - (float) progress / (mSwipeToUnlockView.getMax() * mSwipeToUnlockView.getUnlockSensitivity()));
        }

    }

}
