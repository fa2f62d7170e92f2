/*
 * Drives MainActivity's ambient callbacks, the swipe-lock overlay and the pager's exit screen from
 * the test, then reads visibility, texts and scroll position. recordWithTrace, from WatchAppTest,
 * starts a recording and returns the TRCDevice whose fields the ambient stats show. traceUpdates
 * reports a changed field of that device. idle paces the timed checks.
 */
package com.sytevel.modules.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sytevel.core.sync.sdk.TRCDevice;
import com.sytevel.modules.wear.ui.HorizontalPager;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Ambient mode, the exit screen and the swipe lock, as the system and a finger drive MainActivity. */
public class AmbientLockExitTest extends WatchAppTest {

    @Test
    public void ambientShowsTheSessionAndLocksAgainOnLeaving() throws Exception {
        MainActivity activity = open();
        TRCDevice device = recordWithTrace(activity);
        View pager = activity.findViewById(R.id.hPager);
        View ambient = activity.findViewById(R.id.ambient_layout);
        View lock = activity.findViewById(R.id.swipe_lock_layout);
        TextView clock = (TextView) ambient.findViewById(R.id.tvClockTime);
        // While a recording runs, the lock overlay starts out visible.
        assertEquals(View.VISIBLE, lock.getVisibility());

        // The time is read before the call, so assertShowsNow can accept either side of a minute
        // change.
        String before = now();
        activity.onEnterAmbient(new Bundle());
        idle(0);
        assertEquals(View.GONE, pager.getVisibility());
        assertEquals(View.VISIBLE, ambient.getVisibility());
        assertEquals(View.GONE, lock.getVisibility());
        assertShowsNow(clock, before);
        // The ambient panel shows battery, elapsed time and two stats taken from the device. Only
        // the prefix "01:3" is checked, so the seconds may move on.
        assertEquals("80% - 6.40 hrs", text(ambient.findViewById(R.id.txt_battery)));
        assertTrue(text(ambient.findViewById(R.id.chSessionTime)).startsWith("01:3"));
        assertEquals("28.0 mph", text(ambient.findViewById(R.id.tvStat1)));
        assertEquals("6890 ft", text(ambient.findViewById(R.id.tvStat2)));

        // The device's news waits for the next ambient update, which also ticks the clock.
        device.maximumVelocity = 15.0;
        // The changed maximum speed is reported but not shown yet, so stat 1 keeps its old text.
        traceUpdates(device, "maximumVelocity");
        assertEquals("28.0 mph", text(ambient.findViewById(R.id.tvStat1)));
        // The clock is cleared so the next assertion proves that onUpdateAmbient writes it again.
        clock.setText("");
        before = now();
        activity.onUpdateAmbient();
        assertShowsNow(clock, before);
        // 33.6 is 15 metres per second in miles per hour (15 × 2.2369 ≈ 33.55), rounded to one
        // decimal.
        assertEquals("33.6 mph", text(ambient.findViewById(R.id.tvStat1)));

        // Leaving ambient mode restores the pager and shows the lock again.
        activity.onExitAmbient();
        idle(0);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(View.GONE, ambient.getVisibility());
        assertEquals(View.VISIBLE, lock.getVisibility());
    }

    @Test
    public void fastLongSwipeToTheRightUnlocks() throws Exception {
        MainActivity activity = open();
        recordWithTrace(activity);
        View lock = activity.findViewById(R.id.swipe_lock_layout);
        View label = activity.findViewById(R.id.swipe_label_layout);
        int width = lock.getWidth();

        // A 30% swipe in 100 ms and a 45% swipe over 3000 ms both leave the lock in place with the
        // label's alpha back at 1. Only the fast 45% swipe unlocks, so both distance and speed
        // count.
        swipe(lock, width * 30 / 100, 100);
        assertEquals(View.VISIBLE, lock.getVisibility());
        assertEquals(1f, label.getAlpha(), 0f);
        swipe(lock, width * 45 / 100, 3000);
        assertEquals(View.VISIBLE, lock.getVisibility());
        assertEquals(1f, label.getAlpha(), 0f);
        swipe(lock, width * 45 / 100, 100);
        assertEquals(View.GONE, lock.getVisibility());
    }

    @Test
    public void exitScreenClosesOnATapWithinThreeSeconds() throws Exception {
        MainActivity activity = open();
        HorizontalPager pager = (HorizontalPager) activity.findViewById(R.id.hPager);
        // Screen 1 is the record screen that the pager opens on.
        assertEquals(1, screenOf(pager));

        // The exit screen is still shown after 2.5 s and gone after 3.5 s. So it returns to screen
        // 1 somewhere in that second.
        pager.setCurrentScreen(0, true);
        idle(2500);
        assertEquals(0, screenOf(pager));
        idle(1000);
        assertEquals(1, screenOf(pager));

        // Leaving for screen 2 within the window cancels the return: the pager is still on 2 after
        // 4 s.
        pager.setCurrentScreen(0, true);
        idle(500);
        pager.setCurrentScreen(2, true);
        idle(4000);
        assertEquals(2, screenOf(pager));

        // A tap on the confirm view while the exit screen shows finishes the activity.
        pager.setCurrentScreen(0, true);
        idle(500);
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.delayed_confirm).performClick();
        assertTrue(activity.isFinishing());
    }

    /** A finger moves right by dx across the middle of the view in the given time. */
    private static void swipe(View view, int dx, long millis) {
        // The swipe starts a quarter of the way in, vertically centred, so a 45% move ends at 70%
        // of the width, inside the view.
        float x = view.getWidth() / 4f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // There are ten steps, each adding dx/10 and millis/10, and the tenth is the UP. For dx
        // 100 and millis 100, the events land at x+10 … x+100 at times 10 … 100.
        for (int i = 1; i <= 10; i++) {
            int action = i < 10 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            view.dispatchTouchEvent(MotionEvent.obtain(0, millis * i / 10, action, x + dx * i / 10f, y, 0));
        }
    }

    private static int screenOf(HorizontalPager pager) {
        // Integer division turns the scroll offset into a page index, assuming view-wide pages. A
        // scroll of 640 on a 320-wide pager gives 2.
        return pager.getScrollX() / pager.getWidth();
    }

    /** The clock shows the time of day, read before or after the call that set it. */
    private static void assertShowsNow(TextView clock, String before) {
        String shown = text(clock);
        // The clock may show the time read before the call or the time read now, so a minute
        // boundary in between does not fail.
        assertTrue(shown, shown.equals(before) || shown.equals(now()));
    }

    private static String now() {
        // This format gives, for example, "9:05 AM", with US AM/PM markers whatever the default
        // locale.
        return new SimpleDateFormat("h:mm a", Locale.US).format(new Date());
    }
}
