/*
 * Mutable holder for one alarm as stored in the database, filled by DataBaseManager and read by
 * the adapter, the receivers and AlarmManagerHelper. Its getters and setters copy nothing.
 */
package com.melrenix.g3normalmode.models;

import android.net.Uri;

import java.util.Arrays;

public class Alarm {
	/**
	 * Database row id, separate from the string id that callers use for lookups.
	 */
	private long mRowId;
	/**
	 * String key used by callers to look alarms up and passed in the EXTRA_ALARM_ID intent extra.
	 */
	private String mAlarmId;
	private Uri mSoundUri;
	private String mSoundName;
	/**
	 * One flag per weekday, indexed by the normalized day of week; it may be null, which callers
	 * treat as no days selected.
	 */
	private boolean[] mDays;
	/**
	 * Hour of day from 0 to 23, as given by the time picker's hourOfDay.
	 */
	private int mHour;
	private int mMinute;
	private boolean mEnabled;
	private boolean mVibrate;
	private long mModifiedMillis;

	public long getRowId() {
		return mRowId;
	}

	public void setRowId(long rowId) {
		this.mRowId = rowId;
	}

	public String getAlarmId() {
		return mAlarmId;
	}

	public void setAlarmId(String alarmId) {
		this.mAlarmId = alarmId;
	}

	public Uri getSoundUri() {
		return mSoundUri;
	}

	public void setSoundUri(Uri soundUri) {
		this.mSoundUri = soundUri;
	}

	public String getSoundName() {
		return mSoundName;
	}

	public void setSoundName(String soundName) {
		this.mSoundName = soundName;
	}

	public boolean[] getDays() {
		// Returns the stored array itself, so changing its elements changes this alarm.
		return mDays;
	}

	public void setDays(boolean[] days) {
		this.mDays = days;
	}

	public int getHour() {
		return mHour;
	}

	public void setHour(int hour) {
		this.mHour = hour;
	}

	public int getMinute() {
		return mMinute;
	}

	public void setMinute(int minute) {
		this.mMinute = minute;
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	public void setEnabled(boolean enabled) {
		this.mEnabled = enabled;
	}

	public boolean isVibrate() {
		return mVibrate;
	}

	public void setVibrate(boolean vibrate) {
		this.mVibrate = vibrate;
	}

	public long getModifiedMillis() {
		return mModifiedMillis;
	}

	public void setModifiedMillis(long modifiedMillis) {
		this.mModifiedMillis = modifiedMillis;
	}

	@Override
	public String toString() {
		// mSoundName is not included in this string.
		return "Alarm{" +
				"mRowId=" + mRowId +
				", mAlarmId='" + mAlarmId + '\'' +
				", mSoundUri=" + mSoundUri +
				", mDays=" + Arrays.toString(mDays) +
				", mHour=" + mHour +
				", mMinute=" + mMinute +
				", mEnabled=" + mEnabled +
				", mVibrate=" + mVibrate +
				", mModifiedMillis=" + mModifiedMillis +
				'}';
	}
}
