/*
 * Builds a PhoneController on the running activity and calls each recording command once. It
 * checks that the phone is sent those commands in call order. It then plays a phone message and
 * expects its payload to appear as a toast.
 */
package com.sytevel.modules.wear.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sytevel.modules.wear.MainActivity;
import com.sytevel.modules.wear.WatchAppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** PhoneController made by a caller with the running MainActivity. */
public class PhoneControllerTest extends WatchAppTest {

    @Test
    public void relaysCommandsToPhoneAndShowsEcho() throws Exception {
        MainActivity activity = open();
        PhoneController controller = new PhoneController(activity);
        controller.onResume();

        // Holding the sender looper keeps the five messages queued, so messagesToPhone can read
        // them in order before any is delivered.
        Looper sender = holdMessagesToPhone();
        controller.startRecording();
        controller.pauseRecording();
        controller.resumeRecording();
        controller.resetMaxSpeed();
        controller.stopRecording();
        assertEquals(Arrays.asList("REC_START", "REC_PAUSE", "REC_RESUME", "RESET_SPEED", "REC_STOP"),
                messagesToPhone(sender));
        // Unpausing lets the held messages go before the phone's echo is played.
        shadowOf(sender).unPause();

        phoneSends("ECHO", "hello watch".getBytes());
        // The echo's payload bytes are expected to show as the toast text unchanged.
        assertEquals("hello watch", ShadowToast.getTextOfLatestToast());
    }
}
