/*
 * Shows one weekly statistic for a single day and lets vertical swipes step through the seven
 * days. onCreateView binds the text views and routes every touch on the root view to a
 * GestureDetector. That detector reports swipes back to onSwipe. setStat stores the summary and
 * the starting day index, and onSwipe reuses both to redraw through displayDayStats. Because
 * displayDayStats writes to the bound views, setStat must come after onCreateView.
 */
package com.sytevel.modules.wear.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytevel.modules.wear.R;
import com.sytevel.modules.wear.models.StatisticSummary;
import com.sytevel.modules.wear.views.OnSwipeGestureListener;
import com.sytevel.modules.wear.views.OnSwipeListener;

public class StatsDetailedFragment extends BaseFragment implements OnSwipeListener {

    private static final String TAG = "StatsDetailedFragment";

    private GestureDetector gestDetector;

    private TextView tvDate;
    private TextView tvStatName;
    private TextView tvValue;
    private TextView tvAverage;
    private TextView tvRecord;

    /**
     * Day index from 0 for Monday to 6 for Sunday; onSwipe keeps it in that range by wrapping.
     */
    private int currentDayIndex;

    private StatisticSummary stat;

    public StatsDetailedFragment() {
    }

    /**
     * Calls displayDayStats right away, so the views must already be bound and stat must be
     * non-null.
     */
    public void setStat(StatisticSummary _stat, int dayOfWeek) {
        stat = _stat;
        currentDayIndex = dayOfWeek;
        displayDayStats(dayOfWeek);
    }

    private void displayDayStats(int dayOfWeek) {
        // Any index outside 0 to 6 gets the unknown-day label.
        switch (dayOfWeek) {
            case 0: {
                tvDate.setText(getResources().getString(R.string.monday));
            }
            break;
            case 1: {
                tvDate.setText(getResources().getString(R.string.tuesday));
            }
            break;
            case 2: {
                tvDate.setText(getResources().getString(R.string.wednesday));
            }
            break;
            case 3: {
                tvDate.setText(getResources().getString(R.string.thursday));
            }
            break;
            case 4: {
                tvDate.setText(getResources().getString(R.string.friday));
            }
            break;
            case 5: {
                tvDate.setText(getResources().getString(R.string.saturday));
            }
            break;
            case 6: {
                tvDate.setText(getResources().getString(R.string.sunday));
            }
            break;
            default: {
                tvDate.setText(getResources().getString(R.string.detailed_stat_unknown));
            }
            break;

        }
        // values is indexed by dayOfWeek with no range check, so the index must be valid for that
        // array. A value of 3.14159 renders as "3.14" followed by the unit.
        String statUOM = getUOM(stat.statName);
        tvStatName.setText(stat.statName);
        tvValue.setText(String.format("%.02f", stat.values[dayOfWeek]) + " " + statUOM);
        tvAverage.setText(getResources().getString(R.string.detailed_stat_average) +  ": " + String.format("%.02f", stat.average ) + " " + statUOM);
        tvRecord.setText(getResources().getString(R.string.detailed_stat_best) + ": " + String.format("%.02f", stat.personalBest ) + " " + statUOM);

    }

    private String getUOM(String statName) {
        // The two resource arrays are parallel by index: a name found at position i takes the unit
        // at the same i. A name not found gives an empty unit, leaving only a trailing space after
        // the number.
        String[] statNames = getResources().getStringArray(R.array.week_stats_name_array);
        String[] statUOMs = getResources().getStringArray(R.array.week_stats_uom_array);
        for (int i=0; i<statNames.length; i++) {
            if (statNames[i].equals(statName))
                return statUOMs[i];
        }

        return "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View v = inflater.inflate(R.layout.fragment_stats_detailed, container, false);

        tvDate = (TextView) v.findViewById(R.id.tvDate);
        tvStatName = (TextView) v.findViewById(R.id.tvStatName);
        tvValue = (TextView) v.findViewById(R.id.tvValue);
        tvAverage = (TextView) v.findViewById(R.id.tvAverage);
        tvRecord = (TextView) v.findViewById(R.id.tvRecord);

        OnSwipeGestureListener swipeListener = new OnSwipeGestureListener();
        swipeListener.setSwipeListener(this);
        // The detector turns raw touch events into the swipe and tap callbacks this fragment
        // implements.
        gestDetector = new GestureDetector(this.getActivity(), swipeListener);

        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every event, including ACTION_DOWN, so the view keeps
                // receiving the rest of the gesture and the detector sees it whole.
                gestDetector.onTouchEvent(event);
                return true;
            }
        });

        viewInited = true;

        return v;
    }



    @Override
    public void onSwipe(OnSwipeGestureListener.Direction direction) {
        Log.d(TAG, "onSwipe " +  direction.toString());

        // Down moves to the next day and up moves to the previous one, wrapping at both ends. For
        // example, Sunday (6) swiped down becomes Monday (0). Any other direction leaves the index
        // unchanged but still redraws it.
        if (currentDayIndex == 6 && direction.equals(OnSwipeGestureListener.Direction.down))
            currentDayIndex = 0;
        else if (currentDayIndex == 0 && direction.equals(OnSwipeGestureListener.Direction.up))
            currentDayIndex = 6;
        else if (direction.equals(OnSwipeGestureListener.Direction.down))
            currentDayIndex ++;
        else if (direction.equals(OnSwipeGestureListener.Direction.up))
            currentDayIndex --;

        displayDayStats(currentDayIndex);
    }

    @Override
    public void onDoubleTap() {
        Log.d(TAG, "onDoubleTap");
    }

    @Override
    public void onSingleTap(int x, int y) {
        Log.d(TAG, "onSingleTap");
    }
}
