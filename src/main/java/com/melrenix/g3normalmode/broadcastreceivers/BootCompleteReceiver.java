/*
 * Whenever it receives a broadcast, it reads every enabled alarm from the database and schedules
 * each one again through AlarmManagerHelper, logging its time.
 */
package com.melrenix.g3normalmode.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.melrenix.g3normalmode.models.Alarm;
import com.melrenix.g3normalmode.storage.DataBaseManager;
import com.melrenix.g3normalmode.util.AlarmManagerHelper;
import com.melrenix.g3normalmode.util.AlarmUtils;
import com.melrenix.g3normalmode.util.StringUtils;

import java.util.ArrayList;

public class BootCompleteReceiver extends BroadcastReceiver {
	private static final String TAG = BootCompleteReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		ArrayList<Alarm> alarms = DataBaseManager.getInstance(context).getAllEnabledAlarms();
		AlarmManagerHelper alarmManagerHelper =  AlarmManagerHelper.getInstance(context);

		// A null list means there is nothing to schedule.
		if (alarms != null) {
			for (int i = 0; i < alarms.size(); i++) {
				Alarm alarm = alarms.get(i);
				// The second argument is computed per alarm from the current time, as the adapter
				// does when an alarm is enabled.
				alarmManagerHelper.launch(alarm, AlarmUtils.isCurrentTimeBiggerThanAlarm(alarm));
				Log.i(TAG, "Rescheduling alarm for " + StringUtils.to24DigitalClock(alarm.getHour(), alarm.getMinute()));
			}
		}
	}
}
