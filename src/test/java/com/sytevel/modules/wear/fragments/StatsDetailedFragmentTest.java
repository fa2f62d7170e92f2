/*
 * Adds a StatsDetailedFragment to the running activity's content view and hands it a week of seven
 * values with day index 6. It then checks the texts the fragment shows. It sends touch sequences
 * through the activity's window, not to the view directly, and checks that the shown day and value
 * move by one and wrap at both ends of the week.
 */
package com.sytevel.modules.wear.fragments;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.sytevel.modules.wear.MainActivity;
import com.sytevel.modules.wear.R;
import com.sytevel.modules.wear.WatchAppTest;
import com.sytevel.modules.wear.models.StatisticSummary;

import org.junit.Test;

/** StatsDetailedFragment added to the running app by a caller, swiped with real touches. */
public class StatsDetailedFragmentTest extends WatchAppTest {

    private MainActivity activity;
    private View view;

    @Test
    public void showsDayStatAndSwipesThroughWeekWrapping() throws Exception {
        activity = open();
        StatsDetailedFragment fragment = new StatsDetailedFragment();
        // commitNow runs the transaction at once, so getView below already returns the inflated
        // view.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle(0);
        view = fragment.getView();
        StatisticSummary stat = new StatisticSummary();
        stat.statName = "Distance";
        stat.values = new double[] {1, 2, 3, 4, 5, 6.5, 7.25};
        stat.average = 4.1;
        stat.personalBest = 12;
        // Index 6 picks the last value, 7.25, which the test expects shown as Sunday. Every number
        // is expected with two decimals and a km unit, so 4.1 reads "4.10 km".
        fragment.setStat(stat, 6);

        assertEquals("Sunday", text(R.id.tvDate));
        assertEquals("Distance", text(R.id.tvStatName));
        assertEquals("7.25 km", text(R.id.tvValue));
        assertEquals("Average: 4.10 km", text(R.id.tvAverage));
        assertEquals("Best: 12.00 km", text(R.id.tvRecord));

        swipe(60);  // finger down: next day, Sunday wraps to Monday
        assertEquals("Monday", text(R.id.tvDate));
        assertEquals("1.00 km", text(R.id.tvValue));
        swipe(-60); // finger up: previous day, Monday wraps to Sunday
        assertEquals("Sunday", text(R.id.tvDate));
        swipe(-60);
        // Two swipes of -60 from Sunday wrap to Saturday, index 5, whose value 6.5 is expected as
        // "6.50 km".
        assertEquals("Saturday", text(R.id.tvDate));
        assertEquals("6.50 km", text(R.id.tvValue));
    }

    private String text(int id) {
        // Lookups go through the fragment's own view, so ids are found inside this fragment only.
        return text(view.findViewById(id));
    }

    /** A fling through the activity's window, the finger moving dy pixels twice in 40 ms. */
    private void swipe(float dy) {
        long t = SystemClock.uptimeMillis();
        // y starts at 160 - dy so the gesture is centred on 160: with dy 60 the finger goes 100,
        // 160, 220.
        float x = 160, y = 160 - dy;
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y + 2 * dy, 0));
        // The queued work runs here, so the next assertion reads the views after the swipe has
        // been handled.
        idle(0);
    }
}
