/*
 * Handles an alarm broadcast by loading the alarm named in EXTRA_ALARM_ID from the database and
 * scheduling it again through AlarmManagerHelper. It then starts PlayAlarmService with the same id
 * only when today is selected in the alarm's days and the alarm is still enabled.
 */
package com.melrenix.g3normalmode.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melrenix.g3normalmode.C;
import com.melrenix.g3normalmode.models.Alarm;
import com.melrenix.g3normalmode.services.PlayAlarmService;
import com.melrenix.g3normalmode.storage.DataBaseManager;
import com.melrenix.g3normalmode.util.AlarmManagerHelper;
import com.melrenix.g3normalmode.util.AlarmUtils;

public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		startPlayAlarmServiceIfNeeded(context, intent);
	}

	private void startPlayAlarmServiceIfNeeded(Context context, Intent callingIntent) {
		Intent alarmIntent = new Intent(context, PlayAlarmService.class);
		alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		String alarmId = callingIntent.getExtras().getString(C.Alarm.EXTRA_ALARM_ID);
		Alarm alarm = DataBaseManager.getInstance(context).getAlarmByAlarmId(alarmId);
		boolean[] days = alarm.getDays();

		// This runs before the day check, so the alarm is rescheduled every time it fires, even on
		// days it does not ring.
		AlarmManagerHelper.getInstance(context).launch(alarm, true);

		// Days are indexed by the normalized current weekday; an alarm with null days never starts
		// the service.
		if (days != null && days[AlarmUtils.getNormalizedCurrentDayOfWeek()] && alarm.isEnabled()) {
			alarmIntent.putExtra(C.Alarm.EXTRA_ALARM_ID, alarmId);
			context.startService(alarmIntent);
		}
	}
}
