package com.sytevel.modules.wear;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.wearable.MessageEvent;
import com.sytevel.modules.wear.utils.TRCPhoneMsgListenerService;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Opens the watch app as the launcher does, and plays the absent phone through the listener
 * service. Tests of the jobs extend it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h320dp-round")
public abstract class WatchAppTest {

    protected ActivityController<? extends Activity> controller;

    @SuppressWarnings("unchecked")
    protected MainActivity open() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        controller = Robolectric.buildActivity(launcher, launch).setup();
        idle(0);
        return (MainActivity) controller.get();
    }

    /** Lets the given time pass on the main looper and runs what is due. */
    protected static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper();
    }

    /** Plays the phone: its message reaches the app's listener service. */
    protected static void phoneSends(final String action, final byte[] data) {
        TRCPhoneMsgListenerService service = Robolectric.setupService(TRCPhoneMsgListenerService.class);
        service.onMessageReceived(new MessageEvent() {
            public int getRequestId() { return 0; }
            public String getPath() { return "/trace/snow/" + action; }
            public byte[] getData() { return data; }
            public String getSourceNodeId() { return "phone"; }
        });
        idle(0);
    }

    @After
    public void closeApp() {
        if (controller != null) {
            controller.pause().stop().destroy();
            idle(0);
        }
    }
}
