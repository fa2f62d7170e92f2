/*
 * Rebuilds MainActivity's record-session wiring by hand, with a presenter forced into manual mode.
 * It checks that the choose-mode screen offers trace, phone and watch, and that each choice ends
 * on the start screen with that source's icon once the source answers. The test keeps the
 * interactor it builds and closes it before each reopen and after the test. Each reopen closes the
 * app fully and builds a fresh activity.
 */
package com.sytevel.modules.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.support.wearable.view.WatchViewStub;
import android.view.View;

import com.sytevel.core.sync.sdk.TRCStatus;
import com.sytevel.core.wear.ByteConverter;
import com.sytevel.models.wear.PhoneSettings;
import com.sytevel.models.wear.RecordMode;
import com.sytevel.modules.wear.fragments.ChooseModeFragment;
import com.sytevel.modules.wear.fragments.ConnectingFragment;
import com.sytevel.modules.wear.fragments.StartSessionFragment;
import com.sytevel.modules.wear.logic.RecordSessionInteractor;
import com.sytevel.modules.wear.ui.HorizontalPager;
import com.sytevel.modules.wear.ui.RecordSessionPresenter;
import com.sytevel.modules.wear.utils.TRCPhoneAction;
import com.sytevel.modules.wear.utils.TRCPhoneMsgManager;
import com.sytevel.modules.wear.utils.TraceController;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The choose-mode screen of a presenter in manual mode, each choice making its source. */
public class ManualChoiceTest extends WatchAppTest {

    /**
     * Holds the interactor from the latest openManual, and null once closeManual has run.
     */
    private RecordSessionInteractor mInteractor;

    @Test
    public void eachChoiceSetsItsSource() throws Exception {
        MainActivity activity = openManual();
        // Manual mode opens on the chooser with all three options visible.
        assertTrue(shown(activity) instanceof ChooseModeFragment);
        assertEquals(View.VISIBLE, screen(activity, R.id.trace_layout).getVisibility());
        assertEquals(View.VISIBLE, screen(activity, R.id.phone_layout).getVisibility());
        assertEquals(View.VISIBLE, screen(activity, R.id.watch_layout).getVisibility());
        // The trace choice stays on the connecting screen until the trace manager reports a device
        // in the idle state.
        screen(activity, R.id.trace_layout).performClick();
        idle(0);
        assertTrue(shown(activity) instanceof ConnectingFragment);
        trace().traceManagerDidConnectToTrace(sdk(), device(TRCStatus.kTRCTraceStatusIdle, null));
        idle(0);
        assertSource(activity, R.drawable.icon_trace);

        activity = reopenManual();
        // The phone choice waits for a RECORD_MODE message whose settings name the phone as the
        // record mode.
        screen(activity, R.id.phone_layout).performClick();
        idle(0);
        assertTrue(shown(activity) instanceof ConnectingFragment);
        PhoneSettings phone = new PhoneSettings();
        phone.recordMode = RecordMode.Phone;
        phoneSends(TRCPhoneAction.RECORD_MODE, ByteConverter.getBytes(phone, PhoneSettings.class));
        assertSource(activity, R.drawable.icon_phone);

        activity = reopenManual();
        // The watch choice needs no answer and goes straight to the start screen.
        screen(activity, R.id.watch_layout).performClick();
        idle(0);
        assertSource(activity, R.drawable.icon_watch);
    }

    private static void assertSource(MainActivity activity, int icon) {
        assertTrue(shown(activity) instanceof StartSessionFragment);
        assertEquals(icon, image(screen(activity, R.id.img_device_type)));
    }

    /**
     * Opens MainActivity through the launcher intent, its record-session part built as setupUI
     * builds it but with a presenter in manual mode.
     */
    private MainActivity openManual() {
        // The launcher intent starts the activity the way a tap on its icon would.
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Only create runs at first, so the listener below is attached before start, resume and
        // visible run.
        controller = Robolectric.buildActivity(MainActivity.class, launch).create();
        final MainActivity activity = (MainActivity) controller.get();
        WatchViewStub stub = (WatchViewStub) activity.findViewById(R.id.watch_view_stub);
        // The stub holds one listener, so this one stands in for the wiring the activity would set
        // up.
        stub.setOnLayoutInflatedListener(inflated -> {
            TraceController trace = new TraceController(activity);
            // The trace controller is set up before the interactor receives it.
            trace.setup();
            // Only isManualMode is overridden. Every other behaviour is the real presenter's.
            RecordSessionPresenter presenter = new RecordSessionPresenter(activity) {
                @Override
                public boolean isManualMode() {
                    return true;
                }
            };
            // The interactor gets the location and sensor services, the trace controller, the
            // shared phone message manager and the presenter.
            mInteractor = new RecordSessionInteractor(activity.getApplicationContext(),
                    (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE),
                    (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE),
                    trace, TRCPhoneMsgManager.getInstance(activity), presenter);
            // The presenter and interactor now hold each other. open runs last, with the resource
            // flag that allows trace recording.
            presenter.setInput(mInteractor);
            presenter.open(activity.getResources().getBoolean(R.bool.app_allow_trace_recording));
            ((HorizontalPager) activity.findViewById(R.id.hPager)).setCurrentScreen(1, false);
        });
        // The remaining lifecycle steps run here, and idle(0) drains the work they post.
        controller.start().postCreate(null).resume().visible();
        idle(0);
        return activity;
    }

    private MainActivity reopenManual() {
        // The hand-built interactor is closed before the app, and a new activity is then opened
        // from scratch.
        closeManual();
        closeApp();
        return openManual();
    }

    /** MainActivity closes only the interactor it built itself. */
    @After
    public void closeManual() {
        // The null check keeps the @After run from closing an interactor that reopenManual already
        // closed. After a reopen, the field holds the new one.
        if (mInteractor != null) {
            mInteractor.close();
            mInteractor = null;
        }
    }
}
