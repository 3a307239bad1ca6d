/*
 * Shows a dialog that lists the alarm sounds from AlarmManagerHelper, sorted by title. A tap
 * passes the chosen title, its Uri and this fragment's tag to DataBaseManager.updateAlarmSound.
 * The fragment must be shown with the alarm's id as its tag, because the tag is its only link to
 * the alarm.
 */
package com.melrenix.g3normalmode.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;

import com.melrenix.g3normalmode.storage.DataBaseManager;
import com.melrenix.g3normalmode.util.AlarmManagerHelper;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Lists the device's alarm sounds by title. The alarm to change is named by this fragment's tag,
 * which holds its alarm id.
 */
public class PickRingtoneDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final HashMap<String, Uri> alarmSounds = AlarmManagerHelper.getInstance(getActivity()).getAllAlarmSounds();
        // A HashMap keeps no order, so the titles are copied out and sorted. The same array backs
        // the list and the lookup in onClick, so index which is always the title shown at that
        // position.
        final String[] titles = alarmSounds.keySet().toArray(new String[alarmSounds.size()]);
        Arrays.sort(titles);

        return new AlertDialog.Builder(getActivity())
                .setItems(titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String title = titles[which];
                        DataBaseManager.getInstance(getActivity()).updateAlarmSound(title, alarmSounds.get(title), getTag());
                    }
                })
                .create();
    }
}
