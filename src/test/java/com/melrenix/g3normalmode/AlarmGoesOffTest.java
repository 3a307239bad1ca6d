/*
 * Drives the app from a scheduled alarm to its ringing overlay, and through a simulated reboot.
 * Before each test, setUp empties the app's singletons, sets the clock to Saturday 10:00:30 UTC
 * and launches MainActivity. Tests create alarms through the UI and fire AlarmManager's shadow
 * entries by hand with fire. They then inspect the started service, the overlay windows, the media
 * players and the vibrator. mPlayers collects every MediaPlayer as it is created, so a test can
 * later find the one that was given the alarm sound.
 */
package com.melrenix.g3normalmode;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.melrenix.g3normalmode.activities.MainActivity;
import com.melrenix.g3normalmode.broadcastreceivers.AlarmReceiver;
import com.melrenix.g3normalmode.services.PlayAlarmService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The alarm goes off, the ringing screen, after a reboot.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmGoesOffTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final List<MediaPlayer> mPlayers = new ArrayList<>();
    private MainActivity mActivity;
    private Calendar mNow;

    @Before
    public void setUp() throws Exception {
        Device.newProcess();
        // The listener is set before launch, so a player created during startup is also recorded.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayers.add(player));
        // A Saturday, 10:00:30.
        mNow = Device.setClock(2026, 12, 19, 10, 0);
        mActivity = Device.launch();
    }

    /** AlarmManager's broadcast at the alarm's time; returns the service that it starts, if any. */
    private Intent fire(ScheduledAlarm alarm) {
        // The clock moves to the trigger time first, so code that reads the current time during
        // delivery sees the alarm's minute and not 10:00:30.
        SystemClock.setCurrentTimeMillis(alarm.getTriggerAtMs());
        shadowOf((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
        Device.idle();
        // Null when the broadcast started no service; the tests use this to check that nothing
        // rings.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    @Test
    public void alarmGoesOffTodayAndIsSetAgainForTomorrow() {
        Device.createAlarm(mActivity, 11, 15);
        Intent service = fire(Device.scheduledAlarms().get(0));

        assertEquals(PlayAlarmService.class.getName(), service.getComponent().getClassName());
        assertEquals(Device.storedAlarms().get(0).getAsString("alarm_id"), service.getStringExtra(C.Alarm.EXTRA_ALARM_ID));
        // The expected repeat: Saturday 11:15 has just fired, so Sunday 10:00:30 becomes Sunday
        // 11:15:00. The comparison is in whole seconds, so milliseconds are ignored.
        mNow.add(Calendar.DAY_OF_MONTH, 1);
        mNow.set(Calendar.HOUR_OF_DAY, 11);
        mNow.set(Calendar.MINUTE, 15);
        mNow.set(Calendar.SECOND, 0);
        assertEquals(1, Device.scheduledAlarms().size());
        assertEquals(mNow.getTimeInMillis() / 1000, Device.scheduledAlarms().get(0).getTriggerAtMs() / 1000);
    }

    @Test
    public void alarmOnOtherDaysOrDisabledIsSetAgainAndStartsNothing() {
        View row = Device.createAlarm(mActivity, 11, 15);
        // A new alarm has Saturday as its only day. Adding Monday and removing Saturday means
        // today is not a ringing day, so the fired alarm must start no service and still leave one
        // alarm scheduled.
        row.findViewById(R.id.monday).performClick();
        row.findViewById(R.id.saturday).performClick();
        Device.idle();
        assertNull(fire(Device.scheduledAlarms().get(0)));
        assertEquals(1, Device.scheduledAlarms().size());

        // A delivery that was already on its way when the alarm was switched off.
        String alarmId = Device.storedAlarms().get(0).getAsString("alarm_id");
        // Saturday is put back and the switch is turned off, so only the enabled flag can stop the
        // hand-made delivery below from starting a service.
        row.findViewById(R.id.saturday).performClick();
        row.findViewById(R.id.sw_enable_disable).performClick();
        Device.idle();
        Intent delivery = new Intent(mContext, AlarmReceiver.class);
        mContext.sendBroadcast(delivery.putExtra(C.Alarm.EXTRA_ALARM_ID, alarmId));
        Device.idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertEquals(1, Device.scheduledAlarms().size());
    }

    @Test
    public void ringsUntilSwipedUp() {
        // Vibration is off on a new alarm, so this one tap turns it on for the ring.
        Device.createAlarm(mActivity, 11, 15).findViewById(R.id.cb_vibrate).performClick();
        Device.idle();
        Intent intent = fire(Device.scheduledAlarms().get(0));
        AudioManager audio = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        DataSource sound = soundOn(audio);
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);

        // The start id is 1, and the intent is the one that fire returned, as the system would
        // deliver it.
        ServiceController<PlayAlarmService> controller = Robolectric.buildService(PlayAlarmService.class, intent).create().startCommand(0, 1);
        Device.idle();
        int windows = overlays().size();
        View overlay = overlays().get(windows - 1);
        assertEquals("11:15", ((TextView) overlay.findViewById(R.id.tv_alarm_time_display)).getText().toString());
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        // soundOn left the ringer on vibrate, so RINGER_MODE_NORMAL here shows that the service
        // changed the ringer mode.
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        // The player is looked up only after two seconds of main-looper time, so the test expects
        // the sound to start within that delay rather than at once.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Only the player whose data source is the default alarm sound counts; any other player
        // created along the way is ignored.
        MediaPlayer player = mPlayers.stream().filter(p -> sound.equals(shadowOf(p).getDataSource())).findFirst().get();
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        assertTrue(shadowOf(vibrator).isVibrating());

        View swipe = overlay.findViewById(R.id.swipe_to_unlock);
        int height = swipe.getHeight();
        // A swipe from half the height to the top is not enough: the sound keeps playing and no
        // window is removed.
        swipe(swipe, height / 2f, 0);
        assertTrue(player.isPlaying());
        assertEquals(windows, overlays().size());

        // A swipe from 10 pixels above the bottom, through 60% and then 30% of the height,
        // dismisses the ring. The time display fades below half opacity, the player ends,
        // vibration stops, the overlay is removed, the wake lock is released and the service stops
        // itself.
        swipe(swipe, height - 10, height * 0.6f, height * 0.3f);
        assertTrue(overlay.findViewById(R.id.tv_alarm_time_display).getAlpha() < 0.5f);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertFalse(shadowOf(vibrator).isVibrating());
        assertEquals(windows - 1, overlays().size());
        assertFalse(wakeLock.isHeld());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    /** The device: alarm volume up, ringer on vibrate, the default alarm sound playable. */
    private DataSource soundOn(AudioManager audio) {
        // ShadowMediaPlayer needs a MediaInfo for a data source before it can prepare and play it.
        // Here the default alarm URI gets one lasting 3000 ms with no preparation delay.
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        DataSource sound = DataSource.toDataSource(mContext, Settings.System.DEFAULT_ALARM_ALERT_URI);
        ShadowMediaPlayer.addMediaInfo(sound, new ShadowMediaPlayer.MediaInfo(3000, 0));
        return sound;
    }

    @Test
    public void aSecondAlarmWhileRingingShowsOneOverlayAndASwipeBeforeTheSoundKeepsBothSilent() {
        Device.createAlarm(mActivity, 11, 15).findViewById(R.id.cb_vibrate).performClick();
        Device.createAlarm(mActivity, 11, 15);
        Device.idle();
        List<ScheduledAlarm> alarms = Device.scheduledAlarms();
        // Both alarms fire before the service exists, so both intents go, one after the other, to
        // a single service instance.
        Intent first = fire(alarms.get(0));
        Intent second = fire(alarms.get(1));
        soundOn((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE));
        int windows = overlays().size();

        PlayAlarmService service = Robolectric.buildService(PlayAlarmService.class, first).create().get();
        service.onStartCommand(first, 0, 1);
        // A service that the system kills comes back with the intent it was given, never without.
        assertEquals(Service.START_REDELIVER_INTENT, service.onStartCommand(second, 0, 2));
        Device.idle();
        // Two start commands add only one overlay window.
        assertEquals(windows + 1, overlays().size());

        View swipe = overlays().get(windows).findViewById(R.id.swipe_to_unlock);
        // One swipe from near the bottom to the top, made before the two seconds pass, dismisses
        // both alarms. Neither sound starts afterwards, and vibration stays off.
        swipe(swipe, swipe.getHeight() - 10, 0);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(windows, overlays().size());
        assertTrue(mPlayers.stream().noneMatch(MediaPlayer::isPlaying));
        assertFalse(shadowOf((Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    private List<View> overlays() {
        // The tests read the last entry of this list as the newest overlay.
        ShadowWindowManagerImpl windows = Shadow.extract(mContext.getSystemService(Context.WINDOW_SERVICE));
        return windows.getViews();
    }

    /** A finger down at one height of the view, moved up through others. */
    private static void swipe(View view, float fromY, float... toYs) {
        // The down and move events share one timestamp, and x stays at 10, so only the y positions
        // differ.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        for (float toY : toYs) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 10, toY, 0));
        }
    }

    @Test
    public void bootSchedulesTheEnabledAlarmsAgain() throws Exception {
        Device.createAlarm(mActivity, 11, 15);
        Device.createAlarm(mActivity, 12, 30);
        Device.createAlarm(mActivity, 13, 45).findViewById(R.id.sw_enable_disable).performClick();
        Device.idle();
        List<ScheduledAlarm> before = Device.scheduledAlarms();
        assertEquals(2, before.size());

        // The reboot: AlarmManager forgets every alarm, the process starts anew.
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // AlarmManager's shadow keeps its alarms across the simulated restart, so each pending
        // intent is cancelled by hand, as a reboot would clear it.
        before.forEach(alarm -> alarmManager.cancel(alarm.operation));
        mActivity.finish();
        Device.newProcess();
        // After boot, the alarms must be scheduled again from the database alone. The result must
        // be the same two enabled alarms at the same seconds, without the disabled 13:45 alarm.
        mContext.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Device.idle();

        List<ScheduledAlarm> after = Device.scheduledAlarms();
        assertEquals(2, after.size());
        assertEquals(before.get(0).getTriggerAtMs() / 1000, after.get(0).getTriggerAtMs() / 1000);
        assertEquals(before.get(1).getTriggerAtMs() / 1000, after.get(1).getTriggerAtMs() / 1000);
    }
}
