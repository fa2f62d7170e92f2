// Stands in for the Trace device's SDK: the device and its radio link are not here.
package com.sytevel.core.sync.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds a Trace device over the radio link and talks to it, telling its delegates what happens.
 * The radio link is not here, so a search never finds a device and no device is ever connected:
 * the calls that ask or tell the device something do nothing.
 */
public class TRCManager {

    private static TRCManager sInstance;

    private final List<TRCManagerDelegate> mDelegates = new ArrayList<>();

    /**
     * The three strings are the account the SDK would sign in with; nothing here uses them.
     */
    public static synchronized TRCManager getInstance(Context context, String appId, String appKey, String userId) {
        if (sInstance == null) {
            sInstance = new TRCManager();
        }
        return sInstance;
    }

    private TRCManager() {
    }

    public void onCreate() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void addDelegate(TRCManagerDelegate delegate) {
        if (!mDelegates.contains(delegate)) {
            mDelegates.add(delegate);
        }
    }

    public void removeDelegate(TRCManagerDelegate delegate) {
        mDelegates.remove(delegate);
    }

    /** Searches for a device; none answers, so no delegate is told of one. */
    public void connectWithoutLED() {
    }

    public void stopSearchingForDevice() {
    }

    // With no connected device there is nothing to ask or tell.

    public void updateTraceRecordingStatus() {
    }

    public void updateTraceBatteryStatus() {
    }

    public void updateTraceSessionLength() {
    }

    public void updateTraceMaxSpeed() {
    }

    public void updateTraceAltitude() {
    }

    public void updateTraceGPSSignalStrength() {
    }

    public void resetJobs() {
    }

    public void startRecording() {
    }

    public void stopRecording() {
    }

    public void resetMaxVelocity() {
    }
}
