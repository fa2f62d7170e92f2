/*
 * Plays a whole phone-recorded session against the watch app. The phone's settings message makes
 * the phone the recording source, then Start, Stop, Resume, Stop and End are tapped in the
 * record-session frame. Along the way the phone's state, live-data and stats messages fill the
 * screens. Messages the app sends back are held on the sending looper from Start onward, so the
 * order of the recording commands can be checked at the end.
 */
package com.sytevel.modules.wear;

import static com.sytevel.modules.wear.R.id.record_session_frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;

import com.sytevel.models.wear.PhoneSettings;
import com.sytevel.models.wear.RecordMode;
import com.sytevel.models.wear.TrToolStatCollection;
import com.sytevel.modules.wear.fragments.ActiveSessionFragment;
import com.sytevel.modules.wear.fragments.SessionResultFragment;
import com.sytevel.modules.wear.fragments.StartSessionFragment;
import com.sytevel.modules.wear.fragments.StopRecordingFragment;
import com.sytevel.modules.wear.models.Settings;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A session recorded by the phone, run from the watch. */
public class PhoneRecordingTest extends WatchAppTest {

    @Test
    public void recordsThroughThePhone() throws Exception {
        open();
        PhoneSettings settings = new PhoneSettings();
        settings.subSportKey = "skier";
        settings.recordMode = RecordMode.Phone;
        settings.batteryLevel = 80;
        // Battery level 80 reaches the start screen as "80%", and the sport key "skier" replaces
        // the stored view sport.
        phoneSends("REC_MODE", settings);
        idle(14000);

        // The phone is the source, past the discovery time-out; its settings are kept
        assertEquals("metric", Settings.getUnits(activity));
        assertEquals("skier", Settings.getViewSportKey(activity));
        assertTrue(Settings.getBoolean("phone_has_been_connected_before", false, activity));
        assertTrue(screen() instanceof StartSessionFragment);
        ImageView device = (ImageView) view(record_session_frame, R.id.img_device_type);
        assertEquals(R.drawable.icon_phone, shadowOf(device.getDrawable()).getCreatedFromResId());
        assertEquals("80%", text(record_session_frame, R.id.txt_battery));

        // Held before Start is tapped, so REC_START is still queued when the messages are read at
        // the end.
        Looper sender = holdMessagesToPhone();
        tap(R.id.buttonStartSession);
        assertTrue(screen() instanceof ActiveSessionFragment);
        // Eleven bytes: a long start time one minute back, then three single bytes. The
        // chronometer base below is checked against that minute, within one second.
        phoneSends("REC_STATE", ByteBuffer.allocate(11)
                .putLong(System.currentTimeMillis() - 60000).put((byte) 0).put((byte) 1).put((byte) 1).array());
        // Two doubles, 10 and 1500: 10 m/s shows as 36.0 km/h (10 × 3.6) in metric units, and 1500
        // shows as 1500 m.
        phoneSends("LIVE_DATA", ByteBuffer.allocate(16).putDouble(10).putDouble(1500).array());
        TrToolStatCollection stats = new TrToolStatCollection();
        stats.success = true;
        stats.dataMap.put("distance", 12340.0);
        // A distance of 12340 m shows as 12.34 km.
        phoneSends("TRTOOL_STATS", stats);

        long base = ((Chronometer) view(record_session_frame, R.id.chSessionTime)).getBase();
        assertEquals(SystemClock.elapsedRealtime() - 60000, base, 1000);
        assertEquals("36.0 km/h", text(record_session_frame, R.id.tvStat1));
        assertEquals("1500 m", text(record_session_frame, R.id.tvStat2));
        assertEquals("12.34 km", text(record_session_frame, R.id.tvStat11));

        // Each Stop tap pauses and opens the stop screen (REC_PAUSE); Resume sends REC_RESUME and
        // End sends REC_STOP.
        tap(R.id.tvStopRecording);
        assertTrue(screen() instanceof StopRecordingFragment);
        tap(R.id.ll_resume_session);
        assertTrue(screen() instanceof ActiveSessionFragment);
        tap(R.id.tvStopRecording);
        tap(R.id.ll_end_session);
        assertTrue(screen() instanceof SessionResultFragment);
        assertEquals(activity.getString(R.string.session_results_view_on_phone),
                text(record_session_frame, R.id.txt_sync_to_see_results));

        // Stats arriving once the result screen shows hide the hint to look on the phone and fill
        // in the distance.
        phoneSends("TRTOOL_STATS", stats);
        assertEquals(View.GONE, view(record_session_frame, R.id.txt_sync_to_see_results).getVisibility());
        assertEquals("12.34 km", text(record_session_frame, R.id.ret_stat_distance));

        List<String> recording = new ArrayList<>();
        // Only the REC_ commands are compared, since other messages to the phone may sit in the
        // queue among them.
        for (String message : messagesToPhone(sender)) {
            if (message.startsWith("REC_")) {
                recording.add(message);
            }
        }
        assertEquals(Arrays.asList("REC_START", "REC_PAUSE", "REC_RESUME", "REC_PAUSE", "REC_STOP"), recording);
    }

    /**
     * The fragment shown in the record-session frame, used to follow the screen changes.
     */
    private Object screen() {
        return activity.getFragmentManager().findFragmentById(record_session_frame);
    }
}
