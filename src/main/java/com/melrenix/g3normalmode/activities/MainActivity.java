/*
 * Main screen that lists stored alarms, creates an alarm from a time picker and deletes an alarm
 * when it is dragged onto a trash area. The init method looks up the views and singletons and
 * wires the list, the button, the dialog and the drag listener. A long press on a row starts a
 * drag carrying the alarm id as plain text, shows the trash view and hides the button. The inner
 * listener on the trash view dims the list, deletes the alarm on a drop and restores everything
 * when the drag ends. The listener reads mCurrentViewOnDragSource, which is set just before the
 * drag starts. Two preference flags, true until written, gate the two guided showcases.
 */
package com.melrenix.g3normalmode.activities;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.DragEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.Target;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.melnykov.fab.FloatingActionButton;
import com.melnykov.fab.ScrollDirectionListener;
import com.melrenix.g3normalmode.C;
import com.melrenix.g3normalmode.R;
import com.melrenix.g3normalmode.adapters.AlarmsListAdapter;
import com.melrenix.g3normalmode.adapters.AnimationListenerAdapter;
import com.melrenix.g3normalmode.models.Alarm;
import com.melrenix.g3normalmode.storage.DataBaseManager;
import com.melrenix.g3normalmode.storage.PreferencesEditor;
import com.melrenix.g3normalmode.util.AlarmDragShadowBuilder;
import com.melrenix.g3normalmode.util.AlarmManagerHelper;
import com.melrenix.g3normalmode.util.AlarmUtils;
import com.melrenix.g3normalmode.util.VibratorManager;

import java.util.UUID;

public class MainActivity extends Activity implements TimePickerDialog.OnTimeSetListener {

    /**
     * Haptic pulse length in milliseconds, given on each DRAG_ENTERED and on a non-text
     * DRAG_STARTED that falls through to it.
     */
    private static final long DRAG_ENTERED_VIBRATION_MILLIS = 20l;
    /**
     * Alpha applied to the alarm list while a drag is in progress; DRAG_ENDED sets it back to 1.
     */
    private static final float LIST_VIEW_ALPHA_ON_DRAG = 0.4f;
    /**
     * Milliseconds onTimeSet waits before pointing the second showcase at the first list row.
     */
    private static final int SHOWCASE_DELAY_FIRST_ALARM_CREATED = 1000;

    /**
     * Preference keys read with a default of true, so each showcase appears until its key is
     * written as false.
     */
    private static final String SHOW_CASE_CREATE_FIRST_ALARM = "show_case_create_first_alarm";
    private static final String FIRST_ALARM_CREATED = "first_alarm_created";

    private ListView mAlarmsList;
    private RelativeLayout mTrashView;
    private FloatingActionButton mNewAlarmButton;

    private TimePickerDialog mTimePickerDialog;

    private AlarmsListAdapter mAlarmsListAdapter;
    private AlarmManagerHelper mAlarmManagerHelper;
    private VibratorManager mVibratorManager;
    private PreferencesEditor mPreferencesEditor;

    /**
     * Row view being dragged: hidden on DRAG_STARTED and shown again on DRAG_ENDED, so it must be
     * set before the drag starts.
     */
    private View mCurrentViewOnDragSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        init();
    }

    private void init() {
        // Must run first, because every later step uses the view fields it assigns.
        findViewsById();

        mPreferencesEditor = PreferencesEditor.getInstance(this);

        mAlarmManagerHelper = AlarmManagerHelper.getInstance(this);

        // The adapter starts from a cursor over all alarms and is registered with the
        // DataBaseManager as an observer.
        mAlarmsListAdapter = new AlarmsListAdapter(this, DataBaseManager.getInstance(this).getAllAlarmsCursor(), 0);
        DataBaseManager.getInstance(this).registerObserver(mAlarmsListAdapter);

        mAlarmsList.setAdapter(mAlarmsListAdapter);

        // Both directions call show, so the button is kept visible while the list scrolls;
        // revealDragListeners is where it is hidden.
        mNewAlarmButton.attachToListView(mAlarmsList, new ScrollDirectionListener() {
            @Override
            public void onScrollDown() {
                // NOTE: This is a little HACK
                mNewAlarmButton.show();
            }

            @Override
            public void onScrollUp() {
                // NOTE: This is a little HACK
                mNewAlarmButton.show();
            }
        });

        // The dialog is assigned a few lines below; that works because a click can only arrive
        // after init has returned.
        mNewAlarmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTimePickerDialog.show();
            }
        });

        // Opens at 7:00 in 12-hour mode. This activity is the listener, so a confirmed time goes
        // to onTimeSet.
        mTimePickerDialog = new TimePickerDialog(this, this, 7, 0, false);

        mAlarmsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The id argument is the cursor row id, so the alarm is looked up by row id and
                // its alarm id string is what the drag carries.
                Alarm alarm = DataBaseManager.getInstance(MainActivity.this).getAlarmByRowId(id);

                ClipData.Item item = new ClipData.Item(alarm.getAlarmId());
                // Plain text MIME type, matching the check the trash listener makes on
                // DRAG_STARTED.
                String[] mimeTypes = {ClipDescription.MIMETYPE_TEXT_PLAIN};

                ClipData dragData = new ClipData("Drag data", mimeTypes, item);
                View.DragShadowBuilder alarmShadow = new AlarmDragShadowBuilder(getResources(), view);

                // Both calls come before startDrag, because DRAG_STARTED reaches the trash
                // listener, which hides mCurrentViewOnDragSource.
                revealDragListeners();
                setDraggedView(view);

                view.startDrag(dragData, alarmShadow, null, 0);

                // Returning true consumes the long click.
                return true;
            }
        });

        mVibratorManager = VibratorManager.getInstance(this);
        mTrashView.setOnDragListener(new AlarmDragEventListener());

        // The flag is cleared right after the first showcase is shown, so it appears on the first
        // launch only.
        if (mPreferencesEditor.getBoolean(SHOW_CASE_CREATE_FIRST_ALARM, true)) {
            showCaseAddFirstAlarm();
            mPreferencesEditor.putBoolean(SHOW_CASE_CREATE_FIRST_ALARM, false);
        }
    }

    /**
     * Highlights the new-alarm button and centres the showcase's button in its parent.
     */
    private void showCaseAddFirstAlarm() {
        Target target = new ViewTarget(R.id.fab_new_alarm, this);
        ShowcaseView showcaseView = new ShowcaseView.Builder(this)
                .setTarget(target)
                .setContentTitle(getString(R.string.scv_create_new_alarm))
                .setStyle(R.style.CustomShowcaseTheme)
                .setContentText(getString(R.string.scv_create_new_alarm_explanation))
                .hideOnTouchOutside()
                .build();

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        showcaseView.setButtonPosition(params);

        showcaseView.show();
    }

    /**
     * Same layout as the first showcase, but it highlights whichever view the caller passes.
     */
    private void showCaseFirstAlarmAdded(View view) {
        Target target = new ViewTarget(view);
        ShowcaseView showcaseView = new ShowcaseView.Builder(this)
                .setTarget(target)
                .setContentTitle(getString(R.string.scv_new_alarm_created_successfully))
                .setStyle(R.style.CustomShowcaseTheme)
                .setContentText(getString(R.string.scv_edit_alarm))
                .hideOnTouchOutside()
                .build();

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        showcaseView.setButtonPosition(params);

        showcaseView.show();
    }

    /**
     * Only mTrashView gets this listener, so in the shown code every inner id switch matches
     * rl_drag_action_trash.
     */
    private class AlarmDragEventListener implements View.OnDragListener {

        @Override
        public boolean onDrag(View listenerView, DragEvent event) {
            int action = event.getAction();

            switch (action) {
                case DragEvent.ACTION_DRAG_STARTED: {
                    // Returning true for plain text keeps the trash view receiving the drag's
                    // later events.
                    if (event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                        mAlarmsList.setAlpha(LIST_VIEW_ALPHA_ON_DRAG);
                        mCurrentViewOnDragSource.setVisibility(View.GONE);

                        return true;
                    }
                    // Other content falls through to the drag-entered handling
                }

                // Entering the trash area gives a short vibration and swaps in the pressed
                // background.
                case DragEvent.ACTION_DRAG_ENTERED: {

                    mVibratorManager.vibrate(DRAG_ENTERED_VIBRATION_MILLIS);

                    switch (listenerView.getId()) {
                        case R.id.rl_drag_action_trash: {
                            listenerView.setBackgroundResource(R.drawable.drag_pressed_bottom_left_corner);
                            listenerView.invalidate();

                            return true;
                        }
                    }

                    return true;
                }

                // Leaving the area puts the normal background back.
                case DragEvent.ACTION_DRAG_EXITED: {
                    switch (listenerView.getId()) {
                        case R.id.rl_drag_action_trash: {
                            listenerView.setBackgroundResource(R.drawable.drag_normal_bottom_left_corner);
                            listenerView.invalidate();

                            return true;
                        }
                    }

                    return true;
                }

                case DragEvent.ACTION_DROP: {
                    // The dropped item's text is the alarm id put into the ClipData on the long
                    // press.
                    ClipData.Item item = event.getClipData().getItemAt(0);
                    CharSequence alarmId = item.getText();

                    switch (listenerView.getId()) {
                        case R.id.rl_drag_action_trash: {
                            listenerView.setBackgroundResource(R.drawable.drag_normal_bottom_left_corner);
                            listenerView.invalidate();

                            Toast.makeText(MainActivity.this, R.string.alarm_deleted, Toast.LENGTH_SHORT).show();

                            DataBaseManager dataBaseManager = DataBaseManager.getInstance(MainActivity.this);
                            // The alarm is loaded before its row is deleted, because after
                            // deleteAlarm the lookup by alarm id would have nothing to return.
                            Alarm alarm = dataBaseManager.getAlarmByAlarmId((String) alarmId);

                            // The schedule is cancelled through AlarmManagerHelper before the
                            // database row is removed.
                            mAlarmManagerHelper.abort(alarm);

                            dataBaseManager.deleteAlarm(alarm.getAlarmId());

                            return true;
                        }
                    }

                    return true;
                }

                // DRAG_ENDED arrives whether or not a drop happened, so every drag-time change is
                // undone here.
                case DragEvent.ACTION_DRAG_ENDED: {

                    mAlarmsList.setAlpha(1f);

                    Animation slideOutDown = AnimationUtils.loadAnimation(MainActivity.this, R.anim.slide_out_down_diagonal);
                    // The button reappears only when the trash view's slide-out animation ends.
                    slideOutDown.setAnimationListener(new AnimationListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mNewAlarmButton.show(true);
                        }
                    });
                    mTrashView.startAnimation(slideOutDown);

                    mTrashView.setVisibility(View.GONE);

                    // Undoes the GONE set on DRAG_STARTED, so a row dragged without a drop shows
                    // up again in the list.
                    mCurrentViewOnDragSource.setVisibility(View.VISIBLE);
                    mCurrentViewOnDragSource.clearAnimation();

                    return true;
                }

                // Location updates need no work; any other action returns false.
                case DragEvent.ACTION_DRAG_LOCATION: {
                    return true;
                }

                default: {
                    return false;
                }
            }
        }
    }

    /**
     * Slides the trash view in and hides the button; the reverse happens on DRAG_ENDED.
     */
    private void revealDragListeners() {
        Animation slideInUp = AnimationUtils.loadAnimation(this, R.anim.slide_in_up_diagonal);
        mTrashView.startAnimation(slideInUp);

        mTrashView.setVisibility(View.VISIBLE);

        mNewAlarmButton.hide(true);
    }

    private void setDraggedView(View view) {
        mCurrentViewOnDragSource = view;
    }

    private void findViewsById() {
        mAlarmsList = (ListView) findViewById(R.id.lv_alarms);
        mNewAlarmButton = (FloatingActionButton) findViewById(R.id.fab_new_alarm);

        // When the adapter is empty, the list shows tv_no_alarms instead.
        mAlarmsList.setEmptyView(findViewById(R.id.tv_no_alarms));

        mTrashView = (RelativeLayout) findViewById(R.id.rl_drag_action_trash);
    }

    /**
     * Builds a one-day, enabled, non-vibrating alarm using the default alarm sound. If no Ringtone
     * can be made for that sound, the name falls back to unknown_ringtone. The alarm is then
     * stored, given its row id and scheduled.
     */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        Alarm alarm = new Alarm();
        alarm.setAlarmId(UUID.randomUUID().toString());
        alarm.setHour(hourOfDay);
        alarm.setMinute(minute);
        alarm.setEnabled(true);
        alarm.setVibrate(false);

        Uri soundUri = AlarmUtils.getDefaultAlarmUri();
        alarm.setSoundUri(soundUri);
        Ringtone ringtone = RingtoneManager.getRingtone(this, soundUri);
        if (ringtone != null) {
            alarm.setSoundName(ringtone.getTitle(this));
        } else {
            alarm.setSoundName(getString(R.string.unknown_ringtone));
        }

        long currentTimeMillis = System.currentTimeMillis();
        alarm.setModifiedMillis(currentTimeMillis);

        // Must lie in 0..6, because it indexes the DAYS_OF_WEEK array after at most one step and
        // one wrap.
        int selectedDayOfAlarm = AlarmUtils.getNormalizedCurrentDayOfWeek();

        boolean currentTimeBiggerThanAlarm = AlarmUtils.isCurrentTimeBiggerThanAlarm(alarm);

        boolean[] selectedDays = new boolean[C.Alarm.DAYS_OF_WEEK];

        // If the chosen time has already passed today, the alarm moves to the next day. For
        // example, a current day of 6 with a passed time becomes 7, and the wrap below turns it
        // into 0.
        if (currentTimeBiggerThanAlarm) {
            selectedDayOfAlarm += 1;
        }

        // NOTE: We turn it back again to 0 in order to set the array properly
        if (selectedDayOfAlarm > 6) {
            selectedDayOfAlarm = 0;
        }

        // Exactly one day is set, so the new alarm starts on a single day.
        selectedDays[selectedDayOfAlarm] = true;

        alarm.setDays(selectedDays);

        long rowId = DataBaseManager.getInstance(this).insertAlarm(alarm);

        // The row id from the insert is stored on the object before launch receives it.
        alarm.setRowId(rowId);

        // The same passed-time flag that chose the day is passed to the scheduler.
        mAlarmManagerHelper.launch(alarm, currentTimeBiggerThanAlarm);

        // Scrolls to the adapter count, toward the end of the list.
        mAlarmsList.smoothScrollToPosition(mAlarmsListAdapter.getCount());

        // After the delay, the showcase targets the clock of child 0, the first visible row. The
        // flag is cleared only when the runnable actually runs.
        if (mPreferencesEditor.getBoolean(FIRST_ALARM_CREATED, true)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showCaseFirstAlarmAdded(mAlarmsList.getChildAt(0).findViewById(R.id.tv_digital_clock));
                    mPreferencesEditor.putBoolean(FIRST_ALARM_CREATED, false);
                }
            }, SHOWCASE_DELAY_FIRST_ALARM_CREATED);

        }

        // The long toast confirms creation after the alarm has been stored and scheduled.
        Toast.makeText(this, R.string.alarm_created, Toast.LENGTH_LONG).show();
    }
}
