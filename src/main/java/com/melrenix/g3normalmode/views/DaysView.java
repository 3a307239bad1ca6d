/*
 * Row of seven tappable day labels, Sunday at index 0 through Saturday at 6, that keeps a selected
 * flag for each day. A tap vibrates briefly, flips that day's flag, restyles every label from the
 * flags (bold brown when selected, normal light grey when not), and then passes the whole flag
 * array and the tapped index to the registered observer. setDays replaces the flag array and
 * restyles the labels without notifying the observer.
 */
package com.melrenix.g3normalmode.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrenix.g3normalmode.C;
import com.melrenix.g3normalmode.R;
import com.melrenix.g3normalmode.util.VibratorManager;

public class DaysView extends LinearLayout implements View.OnClickListener {
    private static final long VIBRATION_MILLIS = 10;

    private DaySelectedObserver mDaySelectedObserver;
    private TextView[] mDays;
    /**
     * Entries line up with mDays, which holds the labels at indexes 0 to 6.
     */
    private boolean[] mSelectedDays;
    private VibratorManager mVibratorManager;

    public DaysView(Context context) {
        super(context);
        init(context);
    }

    public DaysView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public DaysView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void registerObserver(DaySelectedObserver daySelectedObserver) {
        mDaySelectedObserver = daySelectedObserver;
    }

    private void init(Context context) {
        // The layout must be inflated first, because findViewsById looks the label ids up inside
        // it.
        inflate(context, R.layout.days_view, this);
        findViewsById();
        mSelectedDays = new boolean[C.Alarm.DAYS_OF_WEEK];
        mVibratorManager = VibratorManager.getInstance(context);
    }

    private void findViewsById() {
        mDays = new TextView[C.Alarm.DAYS_OF_WEEK];
        mDays[0] = (TextView) findViewById(R.id.sunday);
        mDays[1] = (TextView) findViewById(R.id.monday);
        mDays[2] = (TextView) findViewById(R.id.tuesday);
        mDays[3] = (TextView) findViewById(R.id.wednesday);
        mDays[4] = (TextView) findViewById(R.id.thursday);
        mDays[5] = (TextView) findViewById(R.id.friday);
        mDays[6] = (TextView) findViewById(R.id.saturday);

        for (int i = 0; i < mDays.length; i++) {
            mDays[i].setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        mVibratorManager.vibrate(VIBRATION_MILLIS);

        // Only the seven labels use this view as their click listener, so one case matches, and 0
        // is only the starting value.
        int selectedDay = 0;
        switch (v.getId()) {
            case R.id.sunday:
                selectedDay = 0;
                break;
            case R.id.monday:
                selectedDay = 1;
                break;
            case R.id.tuesday:
                selectedDay = 2;
                break;
            case R.id.wednesday:
                selectedDay = 3;
                break;
            case R.id.thursday:
                selectedDay = 4;
                break;
            case R.id.friday:
                selectedDay = 5;
                break;
            case R.id.saturday:
                selectedDay = 6;
                break;
        }

        // A second tap on the same day clears it again: tapping Monday twice leaves index 1 false.
        mSelectedDays[selectedDay] = !mSelectedDays[selectedDay];
        drawDaysState();
        notifyObserver(selectedDay);
    }

    private void notifyObserver(int selectedDay) {
        if(mDaySelectedObserver != null) {
            // The observer receives the live array, not a copy, so any changes it makes show up
            // the next time the labels are drawn.
            mDaySelectedObserver.onDaySelected(mSelectedDays
                    , selectedDay);
        }
    }

    private void drawDaysState() {
        for (int i = 0; i < mSelectedDays.length; i++) {
            if (mSelectedDays[i]) {
                mDays[i].setTypeface(null, Typeface.BOLD);
                mDays[i].setTextColor(getResources().getColor(R.color.brown));
            } else {
                mDays[i].setTypeface(null, Typeface.NORMAL);
                mDays[i].setTextColor(getResources().getColor(R.color.light_grey));
            }
        }
    }

    /**
     * The given array becomes the live state that later taps write into. drawDaysState indexes
     * mDays for every entry, so the array can have no more entries than there are labels.
     */
    public void setDays(boolean[] days) {
        mSelectedDays = days;
        drawDaysState();
    }

    public interface DaySelectedObserver {
        void onDaySelected(boolean[] days, int changedDay);
    }
}
