/*
 * Shows one row per alarm from a database cursor and writes each user edit straight back through
 * DataBaseManager, rescheduling through AlarmManagerHelper when an enabled alarm's state or time
 * changes. newView inflates a row and caches its child views in a ViewHolder tag, and bindView
 * turns the current cursor row into an Alarm and attaches listeners that capture that alarm's id.
 * A single TimePickerDialog serves every row: a clock tap stores the row's alarm in mAlarmOnEdit,
 * and onTimeSet later applies the chosen time to that alarm. The adapter registers itself as the
 * helper's sounds-loaded listener and rebinds when loading finishes, and onAlarmsDataSetChanged
 * swaps in a fresh cursor.
 */
package com.melrenix.g3normalmode.adapters;

import android.app.TimePickerDialog;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.melrenix.g3normalmode.C;
import com.melrenix.g3normalmode.R;
import com.melrenix.g3normalmode.activities.MainActivity;
import com.melrenix.g3normalmode.fragments.PickRingtoneDialogFragment;
import com.melrenix.g3normalmode.models.Alarm;
import com.melrenix.g3normalmode.storage.DataBaseManager;
import com.melrenix.g3normalmode.util.AlarmManagerHelper;
import com.melrenix.g3normalmode.util.AlarmUtils;
import com.melrenix.g3normalmode.util.StringUtils;
import com.melrenix.g3normalmode.views.DaysView;

public class AlarmsListAdapter extends CursorAdapter implements DataBaseManager.AlarmsDataSetChangedObserver,
		TimePickerDialog.OnTimeSetListener, AlarmManagerHelper.AlarmSoundsLoaded{

	/**
	 * Alarm whose clock was last tapped, shared between the click handler that sets it and
	 * onTimeSet that reads it.
	 */
	private Alarm mAlarmOnEdit;
	private Context mContext;
	private LayoutInflater mInflater;
	private DataBaseManager mDataBaseManager;
	private AlarmManagerHelper mAlarmManagerHelper;
	private TimePickerDialog mTimePickerDialog;

	public AlarmsListAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		// Created once with a 7:00 default in 12-hour display, because the last argument is false;
		// each clock tap overwrites the time with updateTime before showing it.
		mTimePickerDialog = new TimePickerDialog(context, this, 7, 0, false);
		mDataBaseManager = DataBaseManager.getInstance(context);
		mAlarmManagerHelper = AlarmManagerHelper.getInstance(context);
		// Lets onAlarmSoundsLoaded trigger a rebind once the helper finishes loading sounds.
		mAlarmManagerHelper.setListener(this);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Cached lookups let bindView, which runs for every recycled row, skip findViewById.
		ViewHolder viewHolder = new ViewHolder();
		View newView = mInflater.inflate(R.layout.row_alarm, parent, false);

		viewHolder.mDigitalClock = (TextView) newView.findViewById(R.id.tv_digital_clock);
		viewHolder.mEnabled = (Switch) newView.findViewById(R.id.sw_enable_disable);
		viewHolder.mVibrate = (CheckBox) newView.findViewById(R.id.cb_vibrate);
		viewHolder.mRingtoneName = (TextView) newView.findViewById(R.id.tv_ringtone_name);
		viewHolder.mDaysView = (DaysView) newView.findViewById(R.id.days_view);
		newView.setTag(viewHolder);

		return newView;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		// CursorAdapter has already moved the cursor to this row, so cursorToAlarm reads this
		// row's values.
		final Alarm alarm = DataBaseManager.getInstance(context).cursorToAlarm(cursor);
		final String alarmId = alarm.getAlarmId();
		final int alarmHourOfDay = alarm.getHour();
		final int alarmMinute = alarm.getMinute();
		boolean alarmEnabled = alarm.isEnabled();
		boolean alarmVibrate = alarm.isVibrate();
		String soundName = alarm.getSoundName();
		boolean[] days = alarm.getDays();

		// A null days array becomes an all-false array of DAYS_OF_WEEK length, so the DaysView
		// shows no day selected.
		if (days == null) {
			days = new boolean[C.Alarm.DAYS_OF_WEEK];
		}

		viewHolder.mDigitalClock.setText(StringUtils.to24DigitalClock(alarmHourOfDay, alarmMinute));
		// Listeners are replaced on every bind because rows are recycled; each anonymous class
		// captures this row's alarm and time.
		viewHolder.mDigitalClock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mTimePickerDialog.updateTime(alarmHourOfDay, alarmMinute);
				mTimePickerDialog.show();
				// The dialog calls back only after the user picks a time, so this assignment still
				// happens before onTimeSet reads it.
				mAlarmOnEdit = alarm;
			}
		});

		// The ringtone label stays disabled until all alarm sounds are loaded; onAlarmSoundsLoaded
		// then rebinds the rows so this check passes.
		if (!mAlarmManagerHelper.isAllAlarmSoundsLoaded()) {
			viewHolder.mRingtoneName.setClickable(false);
			viewHolder.mRingtoneName.setEnabled(false);
		} else {
			viewHolder.mRingtoneName.setClickable(true);
			viewHolder.mRingtoneName.setEnabled(true);
		}

		viewHolder.mRingtoneName.setText(soundName);
		viewHolder.mRingtoneName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The alarm id is passed as the fragment tag, and the cast needs the adapter's
				// context to be a MainActivity.
				new PickRingtoneDialogFragment().show(((MainActivity) mContext).getFragmentManager(), alarmId);
			}
		});

		viewHolder.mEnabled.setChecked(alarmEnabled);
		viewHolder.mVibrate.setChecked(alarmVibrate);

		viewHolder.mEnabled.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Switch sw = (Switch) view;
				// The stored flag is written first and the alarm then re-read, so launch and abort
				// receive the saved state.
				mDataBaseManager.updateAlarmEnabled(sw.isChecked(), alarmId);
				Alarm updatedAlarm = mDataBaseManager.getAlarmByAlarmId(alarmId);

				if (sw.isChecked()) {
					mAlarmManagerHelper.launch(updatedAlarm, AlarmUtils.isCurrentTimeBiggerThanAlarm(updatedAlarm));
					Toast.makeText(mContext, R.string.alarm_enabled, Toast.LENGTH_SHORT).show();
				} else {
					mAlarmManagerHelper.abort(updatedAlarm);
					Toast.makeText(mContext, R.string.alarm_disabled, Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Vibrate is only persisted; no rescheduling follows.
		viewHolder.mVibrate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CheckBox cb = (CheckBox) view;
				mDataBaseManager.updateAlarmVibrate(cb.isChecked(), alarmId);
			}
		});

		// The observer receives the whole days array after each toggle and stores it unchanged for
		// this alarm id.
		viewHolder.mDaysView.registerObserver(new DaysView.DaySelectedObserver() {
			@Override
			public void onDaySelected(boolean[] days, int dayClicked) {
				mDataBaseManager.updateAlarmDays(days, alarmId);
			}
		});
		viewHolder.mDaysView.setDays(days);
	}

	@Override
	public void onAlarmsDataSetChanged(Cursor cursor) {
		// CursorAdapter.changeCursor closes the previous cursor and refreshes the list.
		changeCursor(cursor);
	}

	@Override
	public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
		// The new time is saved for every alarm, but only an enabled one is rescheduled: abort
		// runs while the object still holds the old hour and minute, and launch runs after they
		// are updated.
		mDataBaseManager.updateAlarmTime(hourOfDay, minute, mAlarmOnEdit.getAlarmId());

		if (mAlarmOnEdit.isEnabled()) {
			mAlarmManagerHelper.abort(mAlarmOnEdit);
			mAlarmOnEdit.setHour(hourOfDay);
			mAlarmOnEdit.setMinute(minute);
			mAlarmManagerHelper.launch(mAlarmOnEdit, AlarmUtils.isCurrentTimeBiggerThanAlarm(mAlarmOnEdit));
			Toast.makeText(mContext, mContext.getString(R.string.alarm_set_to) +
					StringUtils.to24DigitalClock(hourOfDay, minute), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Child views of one row, stored as the row's tag by newView.
	 */
	private static class ViewHolder{
		private TextView mDigitalClock;
		private Switch mEnabled;
		private CheckBox mVibrate;
		private TextView mRingtoneName;
		private DaysView mDaysView;
	}

	@Override
	public void onAlarmSoundsLoaded() {
		// Rebinding the rows re-runs bindView, which enables the ringtone labels.
		notifyDataSetChanged();
	}
}
