/*
 * Drives the record-session screens from a simulated Trace device. It calls the app's
 * TraceController directly with connect, disconnect and property-update callbacks, as the Trace
 * SDK's manager would. Each call is followed by idling the main looper, so the posted screen
 * updates run before the views are checked. The first test runs connect, start, live values, a
 * reconnect, stop, end and done; the second checks how device statuses end a session and clear its
 * start.
 */
package com.sytevel.modules.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.sytevel.core.sync.sdk.TRCDevice;
import com.sytevel.core.sync.sdk.TRCStatus;
import com.sytevel.modules.wear.fragments.ActiveSessionFragment;
import com.sytevel.modules.wear.fragments.SessionResultFragment;
import com.sytevel.modules.wear.fragments.StartSessionFragment;
import com.sytevel.modules.wear.fragments.StopRecordingFragment;

import org.junit.Test;

/** A session recorded with a Trace device, played through TraceController's delegate methods. */
public class TraceRecordingTest extends WatchAppTest {

    @Test
    public void traceDeviceDrivesTheSession() throws Exception {
        MainActivity activity = open();
        TRCDevice device = device(TRCStatus.kTRCTraceStatusUnknown, null);
        trace().traceManagerDidConnectToTrace(sdk(), device);
        idle(0);
        // An unknown status still leads to the start screen, but Start stays disabled until the
        // device reports idle.
        assertTrue(shown(activity) instanceof StartSessionFragment);
        assertEquals(R.drawable.icon_trace, image(screen(activity, R.id.img_device_type)));
        assertEquals("80% - 6.40 hrs", text(screen(activity, R.id.txt_battery)));
        assertEquals(R.drawable.signal_75, image(screen(activity, R.id.ivGPS)));
        assertFalse(screen(activity, R.id.buttonStartSession).isEnabled());
        device.status = TRCStatus.kTRCTraceStatusIdle;
        traceUpdates(device, "status");
        assertTrue(screen(activity, R.id.buttonStartSession).isEnabled());

        screen(activity, R.id.buttonStartSession).performClick();
        idle(0);
        assertTrue(shown(activity) instanceof ActiveSessionFragment);
        device.status = TRCStatus.kTRCTraceStatusRecording;
        device.sessionLength = 90;
        traceUpdates(device, "sessionLength");
        // A session length of 90 seconds shows as 01:30.
        assertEquals("01:30", text(screen(activity, R.id.chSessionTime)));
        // 12.5 m/s shows as 28.0 mph and 2100 m as 6890 ft, since units default to imperial.
        assertEquals("28.0 mph", text(screen(activity, R.id.tvStat1)));
        assertEquals("6890 ft", text(screen(activity, R.id.tvStat2)));

        // A speed reset is refused while the device reconnects, and done once it is back.
        trace().traceManagerDidDisconnectFromTrace(sdk(), device);
        idle(0);
        // The reconnecting notice replaces the device info.
        assertEquals(View.VISIBLE, screen(activity, R.id.rl_reconnecting).getVisibility());
        assertEquals(View.GONE, screen(activity, R.id.rl_device_info).getVisibility());
        // The tap on the speed stat is the reset request; while reconnecting it leaves 28.0 mph on
        // screen.
        screen(activity, R.id.tvStat1).performClick();
        idle(0);
        assertEquals("28.0 mph", text(screen(activity, R.id.tvStat1)));
        trace().traceManagerDidConnectToTrace(sdk(), device);
        idle(0);
        assertEquals(View.GONE, screen(activity, R.id.rl_reconnecting).getVisibility());
        screen(activity, R.id.tvStat1).performClick();
        idle(0);
        // After the reconnect, the same tap resets the speed, shown as "--".
        assertEquals("--", text(screen(activity, R.id.tvStat1)));

        screen(activity, R.id.tvStopRecording).performClick();
        idle(0);
        assertTrue(shown(activity) instanceof StopRecordingFragment);
        screen(activity, R.id.ll_end_session).performClick();
        idle(0);
        assertTrue(shown(activity) instanceof SessionResultFragment);
        // A Trace session's results are not on the watch: the sync hint shows and the loading
        // indicator does not.
        assertEquals(View.VISIBLE, screen(activity, R.id.txt_sync_to_see_results).getVisibility());
        assertEquals(View.GONE, screen(activity, R.id.txt_loading).getVisibility());
        screen(activity, R.id.btn_done).performClick();
        idle(0);
        assertTrue(shown(activity) instanceof StartSessionFragment);
    }

    @Test
    public void deviceStatusRules() throws Exception {
        MainActivity activity = open();
        // An idle device connects, Start is tapped, and 90 s of recording is reported.
        TRCDevice device = recordWithTrace(activity);

        // An unknown status keeps the session recording.
        device.status = TRCStatus.kTRCTraceStatusUnknown;
        traceUpdates(device, "batteryLevel");
        assertTrue(shown(activity) instanceof ActiveSessionFragment);

        // Stopped on the device: idle with no session length ends the session and clears its start,
        // so the next one counts from its own length.
        device.status = TRCStatus.kTRCTraceStatusIdle;
        device.sessionLength = null;
        traceUpdates(device, "status");
        assertTrue(shown(activity) instanceof StartSessionFragment);
        screen(activity, R.id.buttonStartSession).performClick();
        idle(0);
        device.status = TRCStatus.kTRCTraceStatusRecording;
        device.sessionLength = 5;
        traceUpdates(device, "sessionLength");
        // The new session shows 5 s, not 90 plus 5, so the earlier start was cleared.
        assertEquals("00:05", text(screen(activity, R.id.chSessionTime)));
    }
}
