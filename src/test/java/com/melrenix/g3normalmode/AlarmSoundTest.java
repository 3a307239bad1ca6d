/*
 * Checks the sound picker from end to end. DeviceMedia.install provides the device's alarm sounds,
 * and the sound-name control in a row stays disabled until the background work queued in
 * Device.BACKGROUND runs. The picker lists the titles in alphabetical order. Picking one stores
 * its name and Uri in the alarm's database row and shows the name in the list.
 */
package com.melrenix.g3normalmode;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.widget.ListView;
import android.widget.TextView;

import com.melrenix.g3normalmode.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Choose an alarm's sound from the device's alarm sounds.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmSoundTest {

    @Test
    public void picksTheSoundOfAnAlarmOnceTheSoundsHaveLoaded() throws Exception {
        Device.newProcess();
        DeviceMedia.install();
        MainActivity activity = Device.launch();
        Device.createAlarm(activity, 7, 30);
        ListView list = activity.findViewById(R.id.lv_alarms);
        // The queued background work has not run yet, so the control must still be disabled.
        assertFalse(list.getChildAt(0).findViewById(R.id.tv_ringtone_name).isEnabled());

        // The device is done loading its sounds.
        Device.BACKGROUND.forEach(Runnable::run);
        Device.idle();
        TextView soundName = list.getChildAt(0).findViewById(R.id.tv_ringtone_name);
        assertTrue(soundName.isEnabled());

        soundName.performClick();
        Device.idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView sounds = picker.getListView();
        assertEquals(2, sounds.getCount());
        assertEquals("Bell", sounds.getItemAtPosition(0));
        assertEquals("Cuckoo", sounds.getItemAtPosition(1));

        // After sorting, position 1 is Cuckoo. The Uri stored for it must equal
        // DeviceMedia.uri(2), and the row's text must change to the new name.
        sounds.performItemClick(sounds.getChildAt(1), 1, 1);
        Device.idle();
        ContentValues alarm = Device.storedAlarms().get(0);
        assertEquals("Cuckoo", alarm.getAsString("sound_name"));
        assertEquals(DeviceMedia.uri(2).toString(), alarm.getAsString("sound_uri"));
        assertEquals("Cuckoo", ((TextView) list.getChildAt(0).findViewById(R.id.tv_ringtone_name)).getText().toString());
    }
}
