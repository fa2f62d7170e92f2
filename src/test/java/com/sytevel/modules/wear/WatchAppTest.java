package com.sytevel.modules.wear;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.wearable.MessageEvent;
import com.sytevel.core.sync.sdk.TRCDevice;
import com.sytevel.core.sync.sdk.TRCManager;
import com.sytevel.core.sync.sdk.TRCSatelliteStatus;
import com.sytevel.core.sync.sdk.TRCStatus;
import com.sytevel.core.wear.ByteConverter;
import com.sytevel.modules.wear.utils.TRCPhoneMsgListenerService;
import com.sytevel.modules.wear.utils.TRCPhoneMsgManager;
import com.sytevel.modules.wear.utils.TraceController;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Opens the watch app as the launcher does, and plays the absent phone through the listener
 * service. The app's tests extend it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h320dp-round")
public abstract class WatchAppTest {

    protected ActivityController<? extends Activity> controller;
    protected MainActivity activity;

    @SuppressWarnings("unchecked")
    protected MainActivity open() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        controller = Robolectric.buildActivity(launcher, launch).setup();
        idle(0);
        activity = (MainActivity) controller.get();
        return activity;
    }

    /** A view of the screen in the given frame of the pager, e.g. R.id.record_session_frame. */
    protected View view(int frame, int id) {
        return activity.getFragmentManager().findFragmentById(frame).getView().findViewById(id);
    }

    protected String text(int frame, int id) {
        return text(view(frame, id));
    }

    /** Taps a view of the record-session screen. */
    protected void tap(int id) {
        view(R.id.record_session_frame, id).performClick();
        idle(0);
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

    /** Plays the phone sending a model, as ByteConverter writes it. */
    protected static void phoneSends(String action, Object model) {
        phoneSends(action, ByteConverter.getBytes(model, model.getClass()));
    }

    /**
     * Holds what the app hands to the phone: the looper of TRCPhoneMsgManager's sending thread
     * stops, so the messages stay queued where messagesToPhone reads them.
     */
    protected static Looper holdMessagesToPhone() {
        Handler sender = ReflectionHelpers.getField(
                TRCPhoneMsgManager.getInstance(RuntimeEnvironment.getApplication()), "mServiceHandler");
        Shadow.<ShadowLooper>extract(sender.getLooper()).pause();
        return sender.getLooper();
    }

    /** The queued messages to the phone: the action, and ":" and the payload's text if it has one. */
    protected static List<String> messagesToPhone(Looper sender) {
        List<String> messages = new ArrayList<>();
        Message message = ReflectionHelpers.getField(sender.getQueue(), "mMessages");
        for (; message != null; message = ReflectionHelpers.getField(message, "next")) {
            if (message.obj instanceof String) {
                messages.add((String) message.obj);
            } else if (message.obj != null) {
                messages.add(ReflectionHelpers.getField(message.obj, "action") + ":"
                        + new String(ReflectionHelpers.<byte[]>getField(message.obj, "payload")));
            }
        }
        return messages;
    }

    /** The Trace SDK's manager, the one the app's TraceController talks to. */
    protected static TRCManager sdk() {
        return TRCManager.getInstance(RuntimeEnvironment.getApplication(), "", "", "");
    }

    /** The TraceController the app set up last, as the SDK's manager holds it among its delegates. */
    protected static TraceController trace() throws Exception {
        Field delegates = TRCManager.class.getDeclaredField("mDelegates");
        delegates.setAccessible(true);
        List<?> list = (List<?>) delegates.get(sdk());
        return (TraceController) list.get(list.size() - 1);
    }

    /** A connected Trace device as its SDK reports it: 80 % battery, 12.5 m/s, 2100 m, a GPS fix. */
    protected static TRCDevice device(TRCStatus status, Integer sessionLength) {
        TRCDevice device = new TRCDevice();
        device.isConnected = true;
        device.status = status;
        device.sessionLength = sessionLength;
        device.batteryLevel = 80;
        device.maximumVelocity = 12.5;
        device.altitude = 2100.0;
        device.gpsSatelliteStatus = new TRCSatelliteStatus(25, true);
        return device;
    }

    /** The Trace device tells the app that a property changed. */
    protected static void traceUpdates(TRCDevice device, String property) throws Exception {
        trace().traceManagerDidUpdateProperty(sdk(), device, property);
        idle(0);
    }

    /** An idle Trace device connects, Start is tapped, and the device reports 90 s of recording. */
    protected static TRCDevice recordWithTrace(MainActivity activity) throws Exception {
        TRCDevice device = device(TRCStatus.kTRCTraceStatusIdle, null);
        trace().traceManagerDidConnectToTrace(sdk(), device);
        idle(0);
        screen(activity, R.id.buttonStartSession).performClick();
        idle(0);
        device.status = TRCStatus.kTRCTraceStatusRecording;
        device.sessionLength = 90;
        traceUpdates(device, "sessionLength");
        return device;
    }

    /** A view of the record-session screen. */
    protected static View screen(MainActivity activity, int id) {
        return activity.findViewById(R.id.record_session_frame).findViewById(id);
    }

    /** The fragment the record-session frame shows. */
    protected static Fragment shown(MainActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.record_session_frame);
    }

    /** The drawable resource an image view was given. */
    protected static int image(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @After
    public void closeApp() {
        if (controller != null) {
            controller.pause().stop().destroy();
            idle(0);
        }
    }
}
