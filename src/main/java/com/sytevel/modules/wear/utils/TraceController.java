/*
 * Wraps the TRCManager singleton, registers itself as its delegate and turns its callbacks into
 * EventBus events: StatusEvent for connection and property changes, TraceDisconnectedEvent for
 * disconnects. The expected order is constructor (which calls onCreate), setup, connect, then
 * disconnect or stop; setup must run before callbacks can arrive because only it adds the
 * delegate. Callbacks keep the link alive by reconnecting when the service becomes ready and after
 * every disconnect.
 */
package com.sytevel.modules.wear.utils;

import android.util.Log;

import com.sytevel.core.sync.sdk.TRCDevice;
import com.sytevel.core.sync.sdk.TRCManager;
import com.sytevel.core.sync.sdk.TRCManagerDelegate;
import com.sytevel.core.sync.sdk.TRCSatelliteStatus;
import com.sytevel.core.sync.sdk.TRCStatus;
import com.sytevel.modules.wear.MainActivity;

import de.greenrobot.event.EventBus;

public class TraceController implements TRCManagerDelegate {

    private static final String TAG = "TRCTraceController";

    private TRCManager mTraceManager;

    public TraceController(MainActivity activity) {
        mTraceManager = TRCManager.getInstance(activity, "", "", "");
        mTraceManager.onCreate();
    }

    /**
     * Registering the delegate and resuming the manager go together; calling connect without setup
     * would connect with no delegate here to receive callbacks.
     */
    public void setup() {
        if (mTraceManager != null) {
            mTraceManager.addDelegate(this);
            mTraceManager.onResume();
        }
    }

    public void connect() {
        if (mTraceManager != null) {
            mTraceManager.connectWithoutLED();
        }
    }

    /**
     * Unlike stop, this leaves the manager created and resumed, so setup can register again later
     * without rebuilding it.
     */
    public void disconnect() {
        if (mTraceManager != null) {
            mTraceManager.removeDelegate(this);
            mTraceManager.stopSearchingForDevice();
        }
    }

    /**
     * removeDelegate comes first so no callback, including the reconnect on disconnect, reaches
     * this controller while the manager pauses and is destroyed.
     */
    public void stop() {
        if (mTraceManager != null) {
            mTraceManager.removeDelegate(this);
            mTraceManager.onPause();
            mTraceManager.onDestroy();
        }
    }

    /**
     * Issues the same six refresh requests as a successful connect.
     */
    public void updateTraceStatus() {
        if (mTraceManager != null) {
            mTraceManager.updateTraceRecordingStatus();
            mTraceManager.updateTraceBatteryStatus();
            mTraceManager.updateTraceSessionLength();
            mTraceManager.updateTraceMaxSpeed();
            mTraceManager.updateTraceAltitude();
            mTraceManager.updateTraceGPSSignalStrength();
        }
    }

    @Override
    public void traceManagerTraceServiceReady(TRCManager traceManager) {
        Log.d(TAG, "traceManagerTraceServiceReady");
        mTraceManager.connectWithoutLED();
    }

    @Override
    public void traceManagerDidConnectToTrace(TRCManager traceManager, TRCDevice traceDevice) {
        // The "connect" tag sets this snapshot apart from property updates; the six refresh
        // requests then ask the device for its current values.
        EventBus.getDefault().post(new StatusEvent(traceDevice, "connect"));
        mTraceManager.updateTraceRecordingStatus();
        mTraceManager.updateTraceBatteryStatus();
        mTraceManager.updateTraceSessionLength();
        mTraceManager.updateTraceMaxSpeed();
        mTraceManager.updateTraceAltitude();
        mTraceManager.updateTraceGPSSignalStrength();
    }

    @Override
    public void traceManagerDidDisconnectFromTrace(TRCManager traceManager, TRCDevice traceDevice) {
        Log.d(TAG, "Disconnected from Trace device, resetting jobs");
        // Pending jobs are reset before reconnecting; the event carries wall-clock milliseconds,
        // and the immediate connectWithoutLED makes reconnection automatic for as long as this
        // delegate stays registered.
        mTraceManager.resetJobs();
        EventBus.getDefault().post(new TraceDisconnectedEvent(System.currentTimeMillis()));
        mTraceManager.connectWithoutLED();
    }

    /**
     * Sync, firmware and AGPS callbacks are required by TRCManagerDelegate but need no handling
     * here.
     */
    @Override
    public void traceManagerStartedSync(TRCManager traceManager) {

    }

    @Override
    public void traceManagerSyncingSession(TRCManager traceManager, Integer sessionIndex, Integer totalSessions, double progress) {

    }

    @Override
    public void traceManagerDidSyncFile(TRCManager traceManager, String filePath) {

    }

    @Override
    public void traceManagerCompletedSync(TRCManager traceManager, Integer totalSessions) {

    }

    @Override
    public void traceManagerSyncFailed(TRCManager traceManager) {

    }

    @Override
    public void traceManagerFirmwareUpdated(TRCManager traceManager, boolean success) {

    }

    @Override
    public void traceManagerDidUpdateProperty(TRCManager traceManager, TRCDevice traceDevice, String propName) {
        // Matching ignores case, so "BatteryLevel" and "batterylevel" both pass; any other
        // property name posts nothing.
        if (propName.equalsIgnoreCase("status") ||
                propName.equalsIgnoreCase("batteryLevel") ||
                propName.equalsIgnoreCase("gpsSatelliteStatus") ||
                propName.equalsIgnoreCase("altitude") ||
                propName.equalsIgnoreCase("sessionLength") ||
                propName.equalsIgnoreCase("maximumVelocity")) {
            EventBus.getDefault().post(new StatusEvent(traceDevice, propName));
        }
    }

    @Override
    public void traceManagerStartedAGPS(TRCManager traceManager) {

    }

    @Override
    public void traceManagerAGPSComplete(TRCManager traceManager, boolean success) {

    }

    public void startRecording() {
        // After starting, session length and maximum speed are refreshed so subscribers see the
        // new session's values.
        mTraceManager.startRecording();
        mTraceManager.updateTraceSessionLength();
        mTraceManager.updateTraceMaxSpeed();
    }

    public void stopRecording() {
        mTraceManager.stopRecording();
    }

    public void resetMaxSpeed(){
        mTraceManager.resetMaxVelocity();
    }

    public class StatusEvent {
        public boolean connected;
        public TRCStatus deviceStatus;
        public Integer pendingFiles;
        public Integer batteryLevel;
        public Double maximumVelocity;
        public Integer sessionLength;
        public Double altitude;
        public TRCSatelliteStatus satelliteStatus;
        public String property;

        /**
         * Reads the device's values once at construction, so a posted event is a snapshot; a null
         * device gives connected false, status kTRCTraceStatusUnknown and null for every other
         * field.
         */
        public StatusEvent(TRCDevice device) {
            if (device != null) {
                connected = device.getIsConnected();
                deviceStatus = device.getStatus();
                pendingFiles = device.getPendingFiles();
                batteryLevel = device.getBatterLevel();
                maximumVelocity = device.getMaximumVelocity();
                sessionLength = device.getSessionLength();
                altitude = device.getAltitude();
                satelliteStatus = device.getGPSSatelliteStatus();
            } else {
                connected = false;
                deviceStatus = TRCStatus.kTRCTraceStatusUnknown;
                pendingFiles = null;
                batteryLevel = null;
                maximumVelocity = null;
                sessionLength = null;
                altitude = null;
                satelliteStatus = null;
            }
        }

        public StatusEvent(TRCDevice device, String property) {
            // property names what triggered the snapshot: "connect" or one of the forwarded
            // property names.
            this(device);
            this.property = property;
        }
    }

    public class TraceDisconnectedEvent {
        public long timestamp;

        public TraceDisconnectedEvent(long timestamp) {
            this.timestamp = timestamp;
        }
    }
}
