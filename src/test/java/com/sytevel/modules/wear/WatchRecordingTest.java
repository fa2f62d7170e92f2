/*
 * Records sessions with the watch's own GPS and sensors, under Robolectric's shadow location and
 * sensor managers and its main-looper clock. Before each test, location permissions are granted
 * and a thermometer and a barometer are added. fix feeds a GPS location and lets a second pass,
 * and idle moves the clock, so each elapsed session time is the sum of these steps. Results are
 * checked on the screens and, through stored, in the newest WatchSession row of the Realm store.
 * The tests cover pauses, a restart, recreation by the system and per-sport calories.
 */
package com.sytevel.modules.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ListView;

import com.sytevel.modules.wear.fragments.ActiveSessionFragment;
import com.sytevel.modules.wear.fragments.LatestSessionFragment;
import com.sytevel.modules.wear.fragments.SessionResultFragment;
import com.sytevel.modules.wear.fragments.StartSessionFragment;
import com.sytevel.modules.wear.fragments.StopRecordingFragment;
import com.sytevel.modules.wear.models.Settings;
import com.sytevel.modules.wear.models.WatchSession;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystem;

import java.util.Date;

import io.realm.Realm;
import io.realm.internal.Table;

/**
 * A session recorded on the watch itself, with the watch's GPS and sensors. The app's
 * clock reads (System.currentTimeMillis) follow Robolectric's clock in the instrumented packages.
 */
@Config(instrumentedPackages = {"com.sytevel.modules.wear.logic", "com.sytevel.modules.wear.fragments"})
public class WatchRecordingTest extends WatchAppTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final LocationManager gps = app.getSystemService(LocationManager.class);
    private final SensorManager sensors = app.getSystemService(SensorManager.class);
    // Shadow sensors registered before each test, so the app finds a thermometer and a barometer.
    private final Sensor thermometer = ShadowSensor.newInstance(Sensor.TYPE_AMBIENT_TEMPERATURE);
    private final Sensor barometer = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);

    @Before
    public void watchHardware() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(sensors).addSensor(thermometer);
        shadowOf(sensors).addSensor(barometer);
        // GPS is on by default; recordsOnTheWatch switches it off first to reach the enable-GPS
        // dialog.
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @Test
    public void recordsOnTheWatch() throws Exception {
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        activity = open();
        // Left by the phone's record mode and resort messages of earlier runs.
        Settings.setViewSportKey("kite", activity);
        Settings.setString("watch_last_resort_name", "Verbier", activity);
        idle(14000);

        // With GPS off, Start asks for it to be enabled; the positive button opens the location
        // settings, and the start screen stays.
        tap(R.id.buttonStartSession);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.enable_gps_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(shown(activity) instanceof StartSessionFragment);

        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Taken just before Start, as the reference for the stored start time.
        long startedAt = ShadowSystem.currentTimeMillis();
        tap(R.id.buttonStartSession);
        assertTrue(shown(activity) instanceof ActiveSessionFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.swipe_lock_layout).getVisibility());
        // After these readings no listener is left, and the stored temperature is the first
        // reading, 4 °C, shown as 39 °F.
        shadowOf(sensors).sendSensorEventToListeners(reading(thermometer, 4), thermometer);
        shadowOf(sensors).sendSensorEventToListeners(reading(barometer, 850), barometer);
        shadowOf(sensors).sendSensorEventToListeners(reading(thermometer, 20), thermometer);
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        // Three fixes of 1 s each, at speeds 5, 12 and 8 m/s and altitudes up to 2020 m. A 0.001°
        // step north is about 111.19 m, and a 0.001° step east at 46° is about 77.24 m.
        fix(46.000, 7.0, 5, 2000);
        fix(46.001, 7.0, 12, 2010);
        fix(46.001, 7.001, 8, 2020);
        // 3 s of fixes plus 57 s gives the 60 s on the chronometer.
        idle(57000);
        assertEquals(60, chronometerSeconds());
        // The top speed of 12 m/s shows as 26.8 mph, and the altitude of 2020 m as 6627 ft.
        assertEquals("26.8 mph", text(R.id.tvStat1));
        assertEquals("6627 ft", text(R.id.tvStat2));

        // The active screen starts locked, and a swipe across it removes the lock so Stop can be
        // tapped.
        swipeToUnlock();
        assertEquals(View.GONE, activity.findViewById(R.id.swipe_lock_layout).getVisibility());
        tap(R.id.tvStopRecording);
        assertTrue(shown(activity) instanceof StopRecordingFragment);
        // 30 s paused, then 1 s for the fix and 39 s more: 60 + 40 = 100 s of session, with the
        // pause not counted.
        idle(30000);
        tap(R.id.ll_resume_session);
        assertTrue(shown(activity) instanceof ActiveSessionFragment);
        fix(47.0, 7.0, 8, 2020); // the first fix after the pause adds no distance
        idle(39000);
        assertEquals(100, chronometerSeconds());
        tap(R.id.tvStopRecording);
        tap(R.id.ll_end_session);

        assertTrue(shown(activity) instanceof SessionResultFragment);
        assertEquals("Verbier", text(R.id.txt_resort_title));
        assertEquals("0:01:40", text(R.id.ret_stat_session_time));
        assertEquals("9 kcal", text(R.id.ret_stat_watch_calories));
        assertEquals("39 °F", text(R.id.ret_stat_temperature));
        // The two moves add up to 188.43 m, shown as 0.12 mi; the jump to 47.0 after the pause
        // adds nothing.
        assertEquals("0.12 mi", text(R.id.ret_stat_watch_distance));
        assertEquals("26.8 mph", text(R.id.ret_stat_watch_max_speed));
        // The stored start lies 30 s after the tap, the length of the pause, while sessionLength
        // holds the 100 s of recording.
        assertEquals(startedAt + 30000, ((Date) stored("startTime")).getTime(), 500);
        assertEquals(100000, (Long) stored("sessionLength"), 500);
        assertEquals(9L, stored("calories"));
        // Distance and altitude are stored in metres, speed in m/s and temperature in °C,
        // unconverted.
        assertEquals(111.19 + 77.24, (Double) stored("distance"), 0.01);
        assertEquals(12.0, stored("maxSpeed"));
        assertEquals(4.0, stored("temperature"));
        assertEquals(2020.0, stored("altitude"));
        assertEquals("Verbier", stored("resort"));

        // Done returns to the start screen, and the latest-session page shows the new session with
        // its resort and five stat rows, the first being the session time.
        tap(R.id.btn_done);
        assertTrue(shown(activity) instanceof StartSessionFragment);
        View latest = activity.getFragmentManager().findFragmentById(R.id.latest_session_frame).getView();
        assertEquals("Verbier", text(latest.findViewById(R.id.mystat_resort)));
        ListView rows = latest.findViewById(R.id.stats_list);
        assertEquals(5, rows.getAdapter().getCount());
        LatestSessionFragment.StatDisplayItem time = (LatestSessionFragment.StatDisplayItem) rows.getAdapter().getItem(0);
        assertEquals("Session time 0:01:40", time.caption + " " + time.valueString);
    }

    @Test
    public void recordingCarriesOnAfterRestart() throws Exception {
        activity = open();
        idle(14000);
        // After Start come a 1 s fix and 19 s idle, then 10 s with the activity destroyed, 30 s in
        // all. The chronometer shows the closed time was counted.
        long startedAt = ShadowSystem.currentTimeMillis();
        tap(R.id.buttonStartSession);
        fix(46.000, 7.0, 5, 2000);
        idle(19000);
        controller.pause().stop().destroy();
        idle(10000);

        activity = open();
        assertTrue(shown(activity) instanceof ActiveSessionFragment);
        assertEquals(30, chronometerSeconds());
        // The first fix after reopening repeats the last position, so only the 0.001° step north
        // adds distance: 111.19 m.
        fix(46.000, 7.0, 5, 2000);
        fix(46.001, 7.0, 9, 2010);
        tap(R.id.tvStopRecording);
        tap(R.id.ll_end_session);
        assertEquals(startedAt, ((Date) stored("startTime")).getTime(), 500);
        // 30 s plus the 2 s of fixes gives 32000 ms.
        assertEquals(32000, (Long) stored("sessionLength"), 500);
        assertEquals(111.19, (Double) stored("distance"), 0.01);
    }

    @Test
    public void pausedSessionStaysPausedWhenCovered() throws Exception {
        activity = open();
        idle(14000);
        long startedAt = ShadowSystem.currentTimeMillis();
        tap(R.id.buttonStartSession);
        fix(46.000, 7.0, 5, 2000);
        fix(46.001, 7.0, 9, 2010);
        // 2 s of fixes plus 58 s make 60 s before Stop pauses the session.
        idle(58000);
        tap(R.id.tvStopRecording);
        // Covering and uncovering the activity for 5 s keeps it on the stop screen.
        controller.pause();
        idle(5000);
        controller.resume();
        idle(0);
        assertTrue(shown(activity) instanceof StopRecordingFragment);
        fix(47.0, 7.0, 30, 2020); // paused: neither distance nor speed
        tap(R.id.ll_end_session);

        // The 6 s spent paused count in neither the length nor the end time: both stop at 60 s
        // after the start.
        assertEquals("0:01:00", text(R.id.ret_stat_session_time));
        assertEquals(startedAt, ((Date) stored("startTime")).getTime(), 500);
        assertEquals(startedAt + 60000, ((Date) stored("endTime")).getTime(), 500);
        assertEquals(60000, (Long) stored("sessionLength"), 500);
        assertEquals(111.19, (Double) stored("distance"), 0.01);
        // The 30 m/s fix while paused leaves the max speed at 9.
        assertEquals(9.0, stored("maxSpeed"));
    }

    @Test
    public void screensComeBackWhenTheSystemRecreatesTheApp() throws Exception {
        activity = open();
        idle(14000);
        // Each recreate swaps in the new activity, which rebuilds its screens from saved state.
        recreate();
        idle(14000);
        assertTrue(shown(activity) instanceof StartSessionFragment);
        tap(R.id.buttonStartSession);
        idle(30000);
        recreate();
        // The 30 s of recording survive recreation in the chronometer.
        assertTrue(shown(activity) instanceof ActiveSessionFragment);
        assertEquals(30, chronometerSeconds());
        tap(R.id.tvStopRecording);
        recreate();
        // Recreated while on the stop screen, the frame shows the active screen again.
        assertTrue(shown(activity) instanceof ActiveSessionFragment);
    }

    @Test
    public void caloriesPerSport() throws Exception {
        activity = open();
        idle(14000);
        String[] sports = {"surfing", "kite", "wind", "sup_race", "wake", "snow"};
        // Expected calories for 1000 s of each sport, matched by index; snow gives 0.
        long[] calories = {69, 94, 67, 68, 136, 0};
        for (int i = 0; i < sports.length; i++) {
            Settings.setViewSportKey(sports[i], activity);
            tap(R.id.buttonStartSession);
            idle(1000000);
            tap(R.id.tvStopRecording);
            tap(R.id.ll_end_session);
            // The sport key names the failing case.
            assertEquals(sports[i], calories[i], stored("calories"));
            tap(R.id.btn_done);
        }
    }

    /** The system recreates the activity, as on a configuration change, with its saved state. */
    private void recreate() {
        controller.recreate();
        idle(0);
        // controller.get() now returns the new instance, so activity must be refreshed or later
        // lookups would reach the destroyed one.
        activity = (MainActivity) controller.get();
    }

    private String text(int id) {
        return text(screen(activity, id));
    }

    /** The time the active screen's chronometer counts from its base. */
    private long chronometerSeconds() {
        Chronometer chronometer = (Chronometer) screen(activity, R.id.chSessionTime);
        // Elapsed realtime minus the base, in whole seconds; both follow Robolectric's clock.
        return (SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000;
    }

    /** A GPS fix as the location service delivers it, a second after the last one. */
    private void fix(double latitude, double longitude, float speed, double altitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setSpeed(speed);
        location.setAltitude(altitude);
        // Stamped with the clock's current realtime. idle then moves the clock 1 s, so consecutive
        // fixes are a second apart.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(gps).simulateLocation(location);
        idle(1000);
    }

    private static android.hardware.SensorEvent reading(Sensor sensor, float value) {
        return SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {value}).build();
    }

    private void swipeToUnlock() {
        View lock = activity.findViewById(R.id.swipe_lock_layout);
        long t = SystemClock.uptimeMillis();
        // Down at x 20, five moves of 46 px each to 250, then up at 250 after 110 ms, all at y
        // 150: a rightward swipe across the 320-wide screen.
        lock.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 150, 0));
        for (int i = 1; i <= 5; i++) {
            lock.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 20 + 46 * i, 150, 0));
        }
        lock.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 250, 150, 0));
        idle(0);
    }

    /** A column of the newest session row in the store. */
    private static Object stored(String column) {
        Realm realm = Realm.getDefaultInstance();
        try {
            Table sessions = realm.getTable(WatchSession.class);
            // The newest row is the last index, size − 1, and the realm is closed even if the read
            // throws.
            return sessions.getValue(sessions.getColumnIndex(column), sessions.size() - 1);
        } finally {
            realm.close();
        }
    }
}
