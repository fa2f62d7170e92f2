package com.sytevel.modules.wear.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;

import com.sytevel.modules.wear.MainActivity;
import com.sytevel.modules.wear.WatchAppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Job 16: PhoneController made by a caller with the running MainActivity. */
public class PhoneControllerTest extends WatchAppTest {

    @Test
    public void relaysCommandsToPhoneAndShowsEcho() throws Exception {
        MainActivity activity = open();
        PhoneController controller = new PhoneController(activity);
        controller.onResume();

        // The manager's sending thread is held, so the messages it is handed (action messages,
        // what 2, with the path) stay in its queue; with no phone node it would drop them.
        Handler sender = ReflectionHelpers.getField(TRCPhoneMsgManager.getInstance(activity), "mServiceHandler");
        shadowOf(sender.getLooper()).pause();
        controller.startRecording();
        controller.pauseRecording();
        controller.resumeRecording();
        controller.resetMaxSpeed();
        controller.stopRecording();
        for (String path : new String[] {"REC_START", "REC_PAUSE", "REC_RESUME", "RESET_SPEED", "REC_STOP"}) {
            assertTrue(path, sender.hasMessages(2, path));
        }
        shadowOf(sender.getLooper()).unPause();

        phoneSends("ECHO", "hello watch".getBytes());
        assertEquals("hello watch", ShadowToast.getTextOfLatestToast());
    }
}
