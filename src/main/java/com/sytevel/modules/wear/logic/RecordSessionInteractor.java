/*
 * Runs a recording session on a wearable with one of three data sources: an external device driven
 * by TraceController, a paired phone reached through TRCPhoneMsgManager, or the watch's own GPS
 * and sensors. Discovery connects the candidates, takes whichever answers first, and times out
 * after 14 s, when it falls back to watch mode unless manual mode is on. Every source writes into
 * one shared mutable State. Each change is posted to the main-thread Handler, which recomputes
 * calories and hands State to the output. Watch sessions keep their start time and recording flag
 * in Settings so they survive restarts, and stopping one saves a WatchSession in Realm. open or
 * pause registers with EventBus for external device, stats and resort events, and close
 * unregisters and removes the phone listener.
 */
package com.sytevel.modules.wear.logic;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sytevel.core.sync.sdk.TRCStatus;
import com.sytevel.models.LocationLoggingStateEvent;
import com.sytevel.models.TrToolStatsEvent;
import com.sytevel.models.wear.RecordMode;
import com.sytevel.models.wear.ResortData;
import com.sytevel.models.wear.TrToolStatCollection;
import com.sytevel.modules.wear.R;
import com.sytevel.modules.wear.events.ResortDataEvent;
import com.sytevel.modules.wear.events.WatchSessionSavedEvent;
import com.sytevel.modules.wear.models.SessionStat;
import com.sytevel.modules.wear.models.Settings;
import com.sytevel.modules.wear.models.User;
import com.sytevel.modules.wear.models.WatchSession;
import com.sytevel.modules.wear.utils.TRCPhoneMsgListener;
import com.sytevel.modules.wear.utils.TRCPhoneMsgManager;
import com.sytevel.modules.wear.utils.TraceController;

import de.greenrobot.event.EventBus;

import io.realm.Realm;

import java.util.Date;

public class RecordSessionInteractor implements TRCPhoneMsgListener, SensorEventListener, LocationListener {
    /**
     * Rates are multiplied by elapsed seconds in stopRecording and updateSessionCalories. One hour
     * (3600 s) gives about 340 for kite, 250 for surfing, 246 for SUP or kayak, 244 for wind and
     * 490 for wake.
     */
    private static final double CALORIES_PER_SEC_KITE = 0.0944444444;
    private static final double CALORIES_PER_SEC_SURFING = 0.0694444444;
    private static final double CALORIES_PER_SEC_SUP = 0.0683333333;
    private static final double CALORIES_PER_SEC_WIND = 0.0677777778;
    private static final double CALORIES_PER_SEC_WAKE = 0.1361111111;



    /**
     * Metres, so calculateDistance and sessionDistance are in metres.
     */
    private static final double AVERAGE_RADIUS_OF_EARTH = 6371000;

    private TraceController mTraceController;
    private TRCPhoneMsgManager mPhoneManager;
    private RecordSessionInteractorOutput mOutput;
    private Handler mHandler;
    private SensorManager mSensorManager;
    private LocationManager mLocationManager;
    private Context mContext;

    /**
     * Shared by every callback and by the output. close, and in some cases pause, replace it with
     * a new instance, and posted updates read whatever mState holds when they run.
     */
    private State mState = new State();
    private boolean mAllowPhoneDeviceType = true;
    /**
     * Wall-clock ms at which watch recording was paused, 0 when not paused.
     * startWatchRecordingMode shifts the start by the paused span and then clears it;
     * stopRecording uses it as the end time.
     */
    private long mWatchedPausedAt = 0;
    private String mWeatherIcon = "";
    /**
     * Null until the phone has sent a parseable reply; until then getWeather keeps asking the
     * phone.
     */
    private Integer mWeatherTemp;
    /**
     * Filled on the first isSnowApp call and reused afterwards.
     */
    private Boolean isSnow;

    public RecordSessionInteractor(Context context, LocationManager locationManager, SensorManager sensorManager, TraceController traceController, TRCPhoneMsgManager phoneManager, RecordSessionInteractorOutput output) {
        mTraceController = traceController;
        mPhoneManager = phoneManager;
        mOutput = output;
        // Main looper, so state updates and the discovery timeout run on the UI thread whatever
        // thread the caller is on.
        mHandler = new Handler(Looper.getMainLooper());
        mSensorManager = sensorManager;
        mLocationManager = locationManager;
        mContext = context;

        // Phone callbacks start arriving from construction on, even before open.
        mPhoneManager.addListener(this);
    }

    /**
     * Registers with EventBus at most once, then takes one of three paths based on the persisted
     * watch-recording flag.
     */
    public void open(boolean allowPhone) {
        if (EventBus.getDefault().isRegistered(this) == false) {
            EventBus.getDefault().register(this);
        }

        mAllowPhoneDeviceType = allowPhone;
        boolean isWatchRecording = Settings.getBoolean("is_watch_recording", false, mContext);
        if (isWatchRecording && mWatchedPausedAt > 0) {
            // A watch session this interactor paused stays paused until resumeRecording.
        } else if (isWatchRecording) {
            // The flags are set first because endDeviceTypeDiscovery does nothing unless
            // mDiscoveringDeviceType is true. Outside manual mode its default branch then picks
            // watch mode, and startRecording's final branch covers every type except Trace and
            // Phone, so the persisted watch session resumes.
            mDiscoveringDeviceType = true;
            mState.inDiscovery = true;
            mState.recording = true;

            endDeviceTypeDiscovery();
            startRecording();
        } else {
            startDeviceTypeDiscovery();
        }
    }

    public void pause() {
        if (EventBus.getDefault().isRegistered(this) == false) {
            EventBus.getDefault().register(this);
        }

        // && binds tighter than ||. State is reset when it is null, or when the source is not the
        // watch and recording is known to be false. Watch sessions and recordings that are running
        // or of unknown status keep their state.
        if (mState == null || mState.deviceType != DeviceType.Watch && mState.recording != null && !mState.recording) {
            mState = new State();
        }
        // Only the flags are cleared; a pending discovery timeout stays posted.
        mDiscoveringDeviceType = false;
        mState.inDiscovery = false;
    }

    public void close() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        mPhoneManager.removeListener(this);

        // Set before stop() because the disconnect StatusEvent handler reconnects only while this
        // flag is false.
        mExpectingTraceDisconnect = true;
        mDiscoveringDeviceType = false;
        mTraceController.stop();
        stopWatchRecordingMode();
        // A new State sets deviceType back to Unknown and clears all statistics.
        mState = new State();
    }

    /**
     * Dispatches on deviceType. Unknown takes the watch path, like Watch. Always returns true.
     */
    public boolean startRecording() {
        if (mState.deviceType == DeviceType.Trace) {
            mTraceController.startRecording();
            // For the external device in non-snow apps the watch GPS also runs; onLocationChanged
            // then adds distance for Trace without posting updates.
            if (!isSnowApp()) {
                startLocationRecording();
            }
        } else if (mState.deviceType == DeviceType.Phone) {
            mPhoneManager.startRecording();
        } else {
            // The persisted flag lets open resume a watch session after a restart.
            Settings.setBoolean("is_watch_recording", true, mContext);
            startWatchRecordingMode();
        }
        mState.isRecordingPaused = false;
        mState.recording = true;
        sendStateChangedUpdate();
        return true;
    }

    public boolean isLocationServiceEnabled(){
        return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean isSnowApp() {
        if (isSnow == null) {
            isSnow = mContext.getResources().getString(R.string.app_sport_string).equals("snow");
        }
        return isSnow;
    }

    /**
     * Only Phone and Watch are handled; for other types nothing changes, yet true is returned.
     */
    public boolean pauseRecording() {
        if (mState.deviceType == DeviceType.Phone) {
            mPhoneManager.pauseRecording();
            mState.isRecordingPaused = true;
            sendStateChangedUpdate();
        } else if (mState.deviceType == DeviceType.Watch) {
            // The pause time later shifts the start on resume and caps the length on stop.
            // Stopping the watch mode clears lastLocation, so the first fix after resuming adds no
            // distance for the time spent paused.
            mWatchedPausedAt = System.currentTimeMillis();
            mState.isRecordingPaused = true;
            stopWatchRecordingMode();
        }
        return true;
    }

    /**
     * Matches startRecording except that the phone gets resume. For the watch,
     * startWatchRecordingMode sees mWatchedPausedAt > 0 and shifts the start past the pause.
     */
    public boolean resumeRecording() {
        if (mState.deviceType == DeviceType.Trace) {
            mTraceController.startRecording();
            if (!isSnowApp()) {
                startLocationRecording();
            }
        } else if (mState.deviceType == DeviceType.Phone) {
            mPhoneManager.resumeRecording();
        } else {
            Settings.setBoolean("is_watch_recording", true, mContext);
            startWatchRecordingMode();
        }
        mState.isRecordingPaused = false;
        mState.recording = true;
        sendStateChangedUpdate();
        return true;
    }

    public boolean stopRecording() {
        if (mState.deviceType == DeviceType.Trace) {
            mTraceController.stopRecording();
            if (!isSnowApp()) {
                stopLocationRecording();
            }
        } else if (mState.deviceType == DeviceType.Phone) {
            mPhoneManager.stopRecording();
        } else {
            // Length runs from the session start up to mWatchedPausedAt, the moment pauseRecording
            // stored, or up to now when the session was not paused. Because the start is shifted
            // forward past every pause, paused time is excluded. Example: start at 10,000 ms and a
            // pause at 70,000 ms give 60 s, which at the surfing rate is about 4.17 calories.
            long endedAt = mWatchedPausedAt > 0 ? mWatchedPausedAt : System.currentTimeMillis();
            double sessionLength = (double)(endedAt - mState.sessionStartedRecordingAt) / 1000;
            // Cleared so a later session does not end at this pause time.
            mWatchedPausedAt = 0;

            String sportKey = Settings.getViewSportKey(mContext);
            // An unrecognised sport key leaves the rate at 0 here, while updateSessionCalories
            // falls back to the surfing rate.
            double caloriesPerSecond = 0.0;
            if (sportKey.equalsIgnoreCase("surfing")) {
                caloriesPerSecond = CALORIES_PER_SEC_SURFING;
            } else if (sportKey.equalsIgnoreCase("kite")) {
                caloriesPerSecond = CALORIES_PER_SEC_KITE;
            } else if (sportKey.equalsIgnoreCase("wind")) {
                caloriesPerSecond = CALORIES_PER_SEC_WIND;
            } else if (sportKey.equalsIgnoreCase("sup_surf") || sportKey.equalsIgnoreCase("sup_race") || sportKey.equalsIgnoreCase("kayak")) {
                caloriesPerSecond = CALORIES_PER_SEC_SUP;
            } else if (sportKey.equalsIgnoreCase("wake")) {
                caloriesPerSecond = CALORIES_PER_SEC_WAKE;
            }

            // Example: 600 s of wake gives 600 × 0.1361111111 ≈ 81.67.
            double cals = sessionLength * caloriesPerSecond;
            mState.sessionCalories = cals;
            // Derived from the start plus the length rather than from now, so for a paused session
            // it equals the pause time.
            mState.sessionFinishedRecordingAt = mState.sessionStartedRecordingAt + (long)(sessionLength * 1000);

            SessionStat time = new SessionStat("session_time", "time", sessionLength);
            SessionStat calories = new SessionStat("calories", "calories", cals);
            SessionStat temperature = new SessionStat("temperature", "temperature", mState.sessionTemperature == null ? 0.0 : mState.sessionTemperature.doubleValue());
            SessionStat distance = new SessionStat("distance", "distance", mState.sessionDistance == null ? 0.0 : mState.sessionDistance.doubleValue());
            SessionStat maxspeed = new SessionStat("maxspeed", "speed", mState.sessionMaxSpeed == null ? 0.0 : mState.sessionMaxSpeed.doubleValue());
            // Fixed order, returned as-is by getSessionResults. Missing statistics become 0.0.
            mWatchSessionStats = new SessionStat[] { time, calories, temperature, distance, maxspeed };


            String lastResortName = Settings.getString("watch_last_resort_name", null, mContext);

            // Clearing both keys marks no session in progress, so the next startWatchRecordingMode
            // resets the statistics and takes a new start time.
            Settings.setBoolean("is_watch_recording", false, mContext);
            Settings.setLong("watch_recording_session_started_at", 0L, mContext);

            stopWatchRecordingMode();

            // Falls back to the resort title stored by the last ResortDataEvent, which may itself
            // be null.
            if (mState.resortData == null) {
                mState.resortData = new ResortData();
                mState.resortData.title = lastResortName;
            }

            saveWatchSession(mState);
        }
        // The posted update reruns updateSessionCalories. Because recording is now false,
        // State.sessionCalories then reads 0, while the saved session and mWatchSessionStats keep
        // the computed value.
        mState.isRecordingPaused = false;
        mState.recording = false;
        sendStateChangedUpdate();
        return true;
    }

    public void finishRecording() {
        stopRecording();
        // The StatusEvent handler rebuilds a start time only when this is null, so clearing it
        // lets the next external-device session derive a fresh start.
        mState.sessionStartedRecordingAt = null;
    }

    public void getWeather() {
        // The phone's answer arrives in onWeatherReceived, which caches it and notifies the
        // output. After that, the cached pair is returned at once.
        if (mWeatherTemp == null) {
            mPhoneManager.getWeather();
        } else if (mOutput != null) {
            mOutput.onWeatherInfoChanged(mWeatherTemp, mWeatherIcon);
        }

    }

    /**
     * Refused only while the external device is reconnecting. For the watch, only the local value
     * is zeroed, and onLocationChanged then compares new speeds against 0.
     */
    public boolean resetMaxSpeed() {
        if (mState.deviceType == DeviceType.Trace) {
            if (mState.reconnecting) {
                return false;
            }
            mTraceController.resetMaxSpeed();
        } else if (mState.deviceType == DeviceType.Phone){
            mPhoneManager.resetMaxSpeed();
        }
        mState.sessionMaxSpeed = 0.0;
        sendStateChangedUpdate();
        return true;
    }

    public void getSessionResults() {
        // Only watch sessions produce stats, and only after a stop; otherwise the output is not
        // called.
        if (mState.deviceType == DeviceType.Watch && mWatchSessionStats != null) {
            mOutput.onSessionSummaryReady(mWatchSessionStats);
        }
    }

    ///////////////////////////////////////////////////////////////////
    // private
    ///////////////////////////////////////////////////////////////////
    private boolean mDiscoveringDeviceType = false;
    /**
     * Set by close so that a disconnect reported afterwards does not trigger an automatic
     * reconnect.
     */
    private boolean mExpectingTraceDisconnect = false;
    private void startDeviceTypeDiscovery() {
        // The flag guard makes repeated calls harmless while a discovery is running.
        if (mDiscoveringDeviceType == false) {
            mDiscoveringDeviceType = true;
            mState.inDiscovery = true;

            // In manual mode the external device is connected only when it is already the selected
            // type. The phone is always probed.
            if (mOutput.isManualMode() == false || mState.deviceType == DeviceType.Trace ) {
                mTraceController.connect();
            }
            mPhoneManager.connectToPhone();

            // Cancels an earlier timeout so only one is ever pending.
            if (mDiscoveryTimeoutRunnable != null) {
                mHandler.removeCallbacks(mDiscoveryTimeoutRunnable);
                mDiscoveryTimeoutRunnable = null;
            }

            // After 14 s, manual mode drops any non-watch choice to Unknown, and
            // endDeviceTypeDiscovery leaves it there. Automatic mode keeps the type found so far,
            // and an Unknown type falls through to watch mode.
            mDiscoveryTimeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    if (mOutput.isManualMode()) {
                        if (mState.deviceType != DeviceType.Watch) {
                            mState.deviceType = DeviceType.Unknown;
                        }
                        endDeviceTypeDiscovery();
                        sendStateChangedUpdate();
                    } else {
                        endDeviceTypeDiscovery();
                    }
                }
            };
            mHandler.postDelayed(mDiscoveryTimeoutRunnable, 14000);

            sendStateChangedUpdate();
        }
    }

    private void endDeviceTypeDiscovery() {
        // No-op unless discovery is running, so callers that need its effects must set the flag
        // first, as open does.
        if (mDiscoveringDeviceType == true) {
            mDiscoveringDeviceType = false;
            mState.inDiscovery = false;

            if (mDiscoveryTimeoutRunnable != null) {
                mHandler.removeCallbacks(mDiscoveryTimeoutRunnable);
                mDiscoveryTimeoutRunnable = null;
            }

            switch (mState.deviceType) {
                case Trace:
                    // Asks the device for its status so the next StatusEvent fills in State.
                    mTraceController.updateTraceStatus();
                    break;
                case Phone:
                    break;
                default:
                    // if manual mode and was unknown type then still unknown
                    // if there where no phone or Trace connection then only watch may be source and watch is ready then
                    if (mOutput.isManualMode() == true && mState.deviceType == DeviceType.Unknown) {

                        break;
                    } else {
                        setWatchMode();
                    }
                    break;
            }
        }
    }

    /**
     * Battery is read once here; later reads happen in startWatchRecordingMode and on ambient
     * updates.
     */
    public void setWatchMode() {
        mState.deviceType = DeviceType.Watch;
        mState.canRecord = true;
        mState.watchReady = true;
        mState.batteryLevel = getWatchBatteryLevel();
        sendStateChangedUpdate();
    }

    public void setPhoneMode() {
        mState.deviceType = DeviceType.Phone;
        // With the phone already connected it is ready to record. Otherwise a discovery is
        // started, which connects to the phone, or the new type is just published if a discovery
        // is already running.
        if (mState.phoneConnected) {
            mState.canRecord = true;
            sendStateChangedUpdate();
        } else {
            if (mDiscoveringDeviceType) {
                sendStateChangedUpdate();
            } else {
                startDeviceTypeDiscovery();
            }
        }
    }

    public void setTraceMode() {
        // An already connected external device only needs a state push.
        if (mState.traceConnected && mState.deviceType == DeviceType.Trace) {
            sendStateChangedUpdate();
        } else {
            // A discovery running for another type is ended first, with that type's end logic.
            // This clears the flag, so the discovery started next connects the external device
            // even in manual mode, because the type is now Trace.
            if (mDiscoveringDeviceType && mState.deviceType != DeviceType.Trace) {
                endDeviceTypeDiscovery();
            }
            mState.deviceType = DeviceType.Trace;
            if (mDiscoveringDeviceType == false) {
                startDeviceTypeDiscovery();
            } else {
                sendStateChangedUpdate();
            }
        }
    }

    /**
     * onEventMainThread is delivered by EventBus on the main thread.
     */
    public void onEventMainThread(TraceController.StatusEvent event) {
        mState.traceConnected = event.connected;
        if (event.connected) {
            mState.reconnecting = false;
            // An undecided source adopts the external device as soon as it connects.
            if (mState.deviceType == DeviceType.Unknown) {
                mState.deviceType = DeviceType.Trace;
            }

            if (mState.deviceType == DeviceType.Trace) {
                // An unknown device status leaves the recording flag as it was.
                if (event.deviceStatus != TRCStatus.kTRCTraceStatusUnknown) {
                    mState.recording = event.deviceStatus == TRCStatus.kTRCTraceStatusRecording;
                }
                mState.canRecord = event.deviceStatus == TRCStatus.kTRCTraceStatusIdle || mState.recording != null && mState.recording;
                mState.isRecordingPaused = false;
                Log.d("TPROP", "Event " + event.property + ": Session length " + event.sessionLength + ", can rec " + mState.canRecord + ", record " + mState.recording);
                if (event.sessionLength == null) {
                    // A null length while the device can record but isn't recording means it is
                    // idle. Start and length are cleared and distance zeroed; for example, an idle
                    // status with no length resets the session.
                    boolean isReset = mState.canRecord != null && mState.canRecord == true && (mState.recording == null || mState.recording == false);
                    mState.sessionStartedRecordingAt = isReset ? null : mState.sessionStartedRecordingAt;
                    mState.sessionLengthSec = isReset ? null : mState.sessionLengthSec;
                    mState.sessionDistance = isReset ? Double.valueOf(0.0) : mState.sessionDistance;
                } else {
                    // The start is rebuilt only once, from the reported length. For example, 120 s
                    // reported gives now − 120,000 ms.
                    if (mState.sessionStartedRecordingAt == null &&
                            event.sessionLength.intValue() >= 0 &&
                            mState.recording != null &&
                            mState.recording == true) {
                        mState.sessionStartedRecordingAt =
                                System.currentTimeMillis() - event.sessionLength.intValue() * 1000;
                    }
                    mState.sessionLengthSec = event.sessionLength;
                }
                mState.sessionMaxSpeed = event.maximumVelocity != null ? event.maximumVelocity : mState.sessionMaxSpeed;
                mState.sessionAltitude = event.altitude != null ? event.altitude : mState.sessionAltitude;
                // Signal strength becomes null when no satellite status came, while the other
                // fields keep their last value.
                mState.gpsSignalStrength = event.satelliteStatus != null ? event.satelliteStatus.getMaxSignalToNoise() : null;
                mState.gpsHasFix = event.satelliteStatus != null ? event.satelliteStatus.isTraceGettingFixes() : mState.gpsHasFix;
                mState.batteryLevel = event.batteryLevel != null ? event.batteryLevel : mState.batteryLevel;
                Log.d("TPROP", "Session length " + (mState.sessionLengthSec!=null?mState.sessionLengthSec.toString():"NULL"));
            }
        } else {
            // In manual mode the type survives a disconnect. In automatic mode Trace drops to
            // Unknown and a reconnect is attempted unless close set mExpectingTraceDisconnect.
            if (mOutput.isManualMode() == false) {
                if (mState.deviceType == DeviceType.Trace) {
                    mState.deviceType = DeviceType.Unknown;
                }
                if (mExpectingTraceDisconnect == false) {
                    // trace just disconnected, reconnect if needed
                    if (mState.deviceType == DeviceType.Unknown) {
                        mExpectingTraceDisconnect = false;
                        mTraceController.connect();
                    }
                }
            }
        }

        // A connection during discovery always ends it with Trace, overriding any type chosen so
        // far, manual mode included.
        if (mDiscoveringDeviceType && event.connected) {
            mState.deviceType = DeviceType.Trace;
            endDeviceTypeDiscovery();
        }

        sendStateChangedUpdate();
    }

    public void onEventMainThread(TraceController.TraceDisconnectedEvent event) {
        // The reconnecting flag makes resetMaxSpeed refuse until a connected StatusEvent clears
        // it.
        if (mState.deviceType == DeviceType.Trace) {
            mState.reconnecting = true;
            sendStateChangedUpdate();
        }
    }

    public void onEventMainThread(TrToolStatsEvent event) {
        // A null collection is replaced by an empty one so the output never gets null.
        mOutput.onTrToolStatsUpdate(event.collection == null ? new TrToolStatCollection() : event.collection);
    }

    public void onEventMainThread(ResortDataEvent event) {
        if (mState != null) {
            mState.resortData = event.data;
        }
        mOutput.onResortData(event.data);

        // save resort name for watch recording
        Settings.setString("watch_last_resort_name", event.data.title, mContext);
    }

    /**
     * Mutable session snapshot that the output receives by reference. Boxed fields are null while
     * a value is not yet known.
     */
    public class State {
        public Boolean canRecord;
        public Boolean recording;
        public Boolean isRecordingPaused;
        public Double sessionMaxSpeed;
        public Double sessionAltitude;
        /**
         * Set only from external-device status events.
         */
        public Integer sessionLengthSec;
        /**
         * Epoch ms. Watch sessions shift it forward past pauses, phone sessions take it from the
         * phone, and external-device sessions derive it from the reported length.
         */
        public Long sessionStartedRecordingAt;
        public Long sessionFinishedRecordingAt;
        public Integer batteryLevel;

        public DeviceType deviceType = DeviceType.Unknown;
        public boolean phoneConnected = false;
        public boolean traceConnected = false;
        public boolean watchReady = false;
        public boolean inDiscovery = false;
        public boolean reconnecting = false;

        // GPS
        public Integer gpsSignalStrength;
        public boolean gpsHasFix;
        public ResortData resortData;

        // Watch self location source
        public Location lastLocation;

        // statistics
        public Integer sessionGpsSamples;
        /**
         * Only the first barometer and temperature readings after each watch start are stored.
         */
        public Double sessionPressure;
        public Double sessionTemperature;
        /**
         * Sum of great-circle hops between consecutive fixes, in metres.
         */
        public Double sessionDistance ;

        // wear calories
        public Double sessionCalories;
    }

    private Runnable mDiscoveryTimeoutRunnable;
    /**
     * Posting lets callers on any thread deliver on the main thread. Calories are recomputed at
     * delivery, so they match the moment the output sees them.
     */
    private void sendStateChangedUpdate() {
        if (mOutput != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("TPROP", "Update visuals due status change");
                    updateSessionCalories();
                    mOutput.onRecordSessionStateChanged(mState);
                }
            });
        }
    }

    ///////////////////////////////////////////////////////////////////
    // WatchRecoding
    ///////////////////////////////////////////////////////////////////
    private void startWatchRecordingMode() {
        // Shared by start and resume for the watch, and by open when a persisted session is in
        // progress.
        mState.recording = true;
        mState.batteryLevel = getWatchBatteryLevel();
        // A persisted start of 0 means no watch session is in progress. Only then, or with the
        // new state after a restart, are distance, speed and sample count reset. Otherwise the
        // session carries on across restarts.
        long startTime = Settings.getLong("watch_recording_session_started_at", 0L, mContext);
        if (startTime == 0 || mState.sessionDistance == null) {
            mState.lastLocation = null;
            mState.sessionDistance = 0.0;
            mState.sessionMaxSpeed = 0.0;
            mState.sessionGpsSamples = 0;
        }
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
            Settings.setLong("watch_recording_session_started_at", startTime, mContext);
        }
        // Example: start at 10,000 ms, paused at 70,000 and resumed at 100,000 gives a diff of
        // 30,000, so the start becomes 40,000 and now − start counts only recorded time. The
        // shifted value is persisted so a restart keeps it.
        if (mWatchedPausedAt > 0) {
            long diff = System.currentTimeMillis() - mWatchedPausedAt;
            startTime = startTime + diff;
            Settings.setLong("watch_recording_session_started_at", startTime, mContext);
            mWatchedPausedAt = 0;
        }
        mState.sessionStartedRecordingAt = startTime;

        Sensor temperatureSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
        // The sampling period is given in microseconds. onSensorChanged unregisters each sensor
        // after its first reading.
        mSensorManager.registerListener(this, temperatureSensor, 5000);

        Sensor barometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        mSensorManager.registerListener(this, barometerSensor, 5000);

        startLocationRecording();

        sendStateChangedUpdate();
    }

    /**
     * Altitude is seeded from the last GPS fix, else the last network fix. Live updates then come
     * from GPS every 1000 ms with no minimum distance. Exceptions, such as a SecurityException
     * without location permission, are printed, and recording goes on without GPS.
     */
    private void startLocationRecording() {
        try {
            Location lastSample = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if(lastSample == null) {
                lastSample = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (lastSample != null) {
                mState.sessionAltitude = lastSample.getAltitude();
            }
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
        } catch (Exception ex) { ex.printStackTrace(); }
    }

    private void stopLocationRecording() {
        try {
            // Any exception while removing updates is ignored.
            mLocationManager.removeUpdates(this);
        } catch (Exception ex) { }
    }


    /**
     * Unregisters every sensor for this listener and stops GPS. lastLocation is cleared so the
     * next start adds no jump from an old fix.
     */
    private void stopWatchRecordingMode() {
        mState.lastLocation = null;
        mSensorManager.unregisterListener(this);
        stopLocationRecording();
    }

    @Override
    public void onLocationChanged(Location location) {
        // In watch mode this updates altitude, max speed, distance and sample count, then
        // publishes.
        if (mState.deviceType == DeviceType.Watch) {
            Log.d("GPS", "Location update to lon:" + location.getLongitude() + ", lat:" + location.getLatitude());

            mState.sessionAltitude = location.getAltitude();
            double speed = location.getSpeed();
            // Location.getSpeed is in m/s. The comparison needs sessionMaxSpeed to be non-null,
            // and startWatchRecordingMode sets it to 0.0 when a new session begins.
            if (mState.sessionMaxSpeed < speed) {
                mState.sessionMaxSpeed = speed;
            }
            if (mState.lastLocation != null) {
                mState.sessionDistance += calculateDistance(
                        mState.lastLocation.getLatitude(), mState.lastLocation.getLongitude(),
                        location.getLatitude(), location.getLongitude()
                );
                Log.d("GPS", "Calculated total distance: " + mState.sessionDistance);
            }

            mState.lastLocation = location;
            mState.sessionGpsSamples ++;

            sendStateChangedUpdate();
        } else if (mState.deviceType == DeviceType.Trace) {
            // For the external device only distance is accumulated, and no update is posted.
            if (mState.lastLocation != null) {
                mState.sessionDistance += calculateDistance(
                        mState.lastLocation.getLatitude(), mState.lastLocation.getLongitude(),
                        location.getLatitude(), location.getLongitude()
                );
                Log.d("GPS", "Calculated total distance: " + mState.sessionDistance);
            }

            mState.lastLocation = location;
        }
    }

    /**
     * Haversine formula on a sphere. Example: two points 0.001° of latitude apart on one meridian
     * are about 111 m apart.
     */
    private double calculateDistance(double startLatitude, double startLongitude, double endLatitude,double endLongitude) {
        double latDistance = Math.toRadians(startLatitude - endLatitude);
        double lngDistance = Math.toRadians(startLongitude - endLongitude);

        double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2)
                + Math.cos(Math.toRadians(startLatitude)) * Math.cos(Math.toRadians(endLatitude))
                * Math.sin(lngDistance / 2) * Math.sin(lngDistance / 2);

        // c is the central angle in radians; times the radius it gives the arc length in metres.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

        return (AVERAGE_RADIUS_OF_EARTH * c);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onProviderDisabled(String provider) {}

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // One-shot reads in watch mode only. values[0] is hPa for pressure and °C for ambient
        // temperature on Android.
        if (mState.deviceType == DeviceType.Watch) {
            if (event.sensor.getType() == Sensor.TYPE_PRESSURE) {
                mState.sessionPressure = (double)event.values[0];
                sendStateChangedUpdate();
                mSensorManager.unregisterListener(this, event.sensor);
            } else if (event.sensor.getType() == Sensor.TYPE_AMBIENT_TEMPERATURE) {
                mState.sessionTemperature = (double)event.values[0];

                sendStateChangedUpdate();

                mSensorManager.unregisterListener(this, event.sensor);
            }
        }
    }

    public int getWatchBatteryLevel() {
        final IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver for the sticky battery broadcast returns the last battery
        // intent without keeping a registration.
        final Intent batteryIntent = mContext.registerReceiver(null, ifilter);

        // 90 is used when the intent or its extras are missing.
        double batteryLevel = 90;
        if (batteryIntent != null) {
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            if (level != -1 && scale != -1) {
                // Percentage truncated by the int cast; for example, level 37 with scale 50 gives
                // 74.
                batteryLevel = ((double) level / scale) * 100.0;
            }
        }
        return (int)batteryLevel;
    }

    ///////////////////////////////////////////////////////////////////
    // Utils calculations
    ///////////////////////////////////////////////////////////////////
    public void updateSessionCalories() {

        // Live calories from wall time since the start, for watch or external device while
        // recording. Every other case, phone sessions included, gives 0.
        double cals = 0;
        if ((mState.deviceType == DeviceType.Watch || mState.deviceType == DeviceType.Trace) && mState.recording != null && mState.recording == true && mState.sessionStartedRecordingAt != null) {
            double sessionLength = (double)(System.currentTimeMillis() - mState.sessionStartedRecordingAt) / 1000;
            String sportKey = Settings.getViewSportKey(mContext);
            // Unrecognised sport keys use the surfing rate. Example: 300 s of kite gives about
            // 28.33.
            double caloriesPerSecond = CALORIES_PER_SEC_SURFING;
            if (sportKey.equalsIgnoreCase("surfing")) {
                caloriesPerSecond = CALORIES_PER_SEC_SURFING;
            } else if (sportKey.equalsIgnoreCase("kite")) {
                caloriesPerSecond = CALORIES_PER_SEC_KITE;
            } else if (sportKey.equalsIgnoreCase("wind")) {
                caloriesPerSecond = CALORIES_PER_SEC_WIND;
            } else if (sportKey.equalsIgnoreCase("sup_surf") || sportKey.equalsIgnoreCase("sup_race") || sportKey.equalsIgnoreCase("kayak")) {
                caloriesPerSecond = CALORIES_PER_SEC_SUP;
            } else if (sportKey.equalsIgnoreCase("wake")) {
                caloriesPerSecond = CALORIES_PER_SEC_WAKE;
            }

            cals = sessionLength * caloriesPerSecond;
        }
        mState.sessionCalories = cals;
    }

    public State getState() {
        // Refreshes calories synchronously and returns the live object, not a copy.
        updateSessionCalories();
        return mState;
    }


    ///////////////////////////////////////////////////////////////////
    // TRCPhoneMsgListener
    ///////////////////////////////////////////////////////////////////
    @Override
    public void onPhoneConnected(String deviceName) {
        mState.phoneConnected = true;
        // The phone answers with its record mode in onRecordModeReceived, which can decide
        // discovery.
        mPhoneManager.getRecordMode();
    }

    @Override
    public void onEcho(String msg) {

    }

    @Override
    public void onWeatherReceived(String weather) {
        try {
            // Expects "temp,icon", for example "18,sun", which gives 18 and "sun". Other field
            // counts are ignored. A non-integer temperature throws NumberFormatException, which is
            // caught and printed, and the cache stays unchanged.
            String[] weatherParams = weather.split(",");
            if (weatherParams.length == 2) {
                mWeatherTemp = Integer.parseInt(weatherParams[0]);
                mWeatherIcon = weatherParams[1];
                if (mOutput != null) {
                    mOutput.onWeatherInfoChanged(mWeatherTemp, mWeatherIcon);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onWeekStatsReceived(float[] stats) {

    }

    @Override
    public void onRecordModeReceived(RecordMode newMode) {
        // Acts only during discovery. In manual mode a phone reply stores the phone battery and
        // ends discovery unless the external device is selected, without changing the type. In
        // automatic mode a phone reply selects Phone. Other modes are ignored.
        if (mDiscoveringDeviceType) {
            if (mOutput.isManualMode()) {
                if (newMode == RecordMode.Phone) {

                    // The phone's battery level is truncated to an int.
                    mState.batteryLevel = (int) mPhoneManager.getPhoneSettings().batteryLevel;
                    if (mState.deviceType != DeviceType.Trace) {
                        endDeviceTypeDiscovery();
                    }
                }
                sendStateChangedUpdate();
            } else {
                if (newMode == RecordMode.Phone) {
                    mState.deviceType = DeviceType.Phone;
                    mState.batteryLevel = (int) mPhoneManager.getPhoneSettings().batteryLevel;
                    endDeviceTypeDiscovery();
                    sendStateChangedUpdate();
                }
            }
        }
    }

    @Override
    public void onLiveDataReceived(double[] liveStats) {
        // Expects [maxSpeed, altitude]; arrays of other lengths are ignored.
        if (mState.deviceType == DeviceType.Phone && liveStats.length == 2) {
            mState.sessionMaxSpeed = liveStats[0];
            mState.sessionAltitude = liveStats[1];
            sendStateChangedUpdate();
        }
    }

    @Override
    public void onRecordingStateReceived(LocationLoggingStateEvent event) {
        // Phone sessions take start time, pause and recording flags straight from the phone's
        // report.
        if (mState.deviceType == DeviceType.Phone) {
            mState.sessionStartedRecordingAt = event.getStartTime();
            mState.isRecordingPaused = event.isPaused();
            mState.recording = event.isLoggingGPS();
            mState.canRecord = true;
            sendStateChangedUpdate();
        }
    }

    private WatchSession saveWatchSession(State state) {
        // Writes one WatchSession in a single transaction. sessionStartedRecordingAt and
        // sessionCalories are unboxed, so both must be set, as stopRecording does just before.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        User meUser = realm.where(User.class).equalTo("me", true).findFirst();
        if (meUser == null) {
            // Without a "me" user, a new User that is not added to Realm supplies its default id.
            meUser = new User();
        }
        WatchSession watchSession = realm.createObject(WatchSession.class);
        watchSession.setUserId(meUser.getUserId());
        watchSession.setStartTime(new Date(state.sessionStartedRecordingAt));
        watchSession.setResort(state.resortData != null ? state.resortData.title : null);

        if (state.sessionFinishedRecordingAt != null) {
            watchSession.setEndTime(new Date(state.sessionFinishedRecordingAt));
            // Stored in milliseconds; a 60 s session gives 60000.
            watchSession.setSessionLength((int)(state.sessionFinishedRecordingAt - state.sessionStartedRecordingAt));
        }

        watchSession.setAltitude((state.sessionAltitude != null ? state.sessionAltitude.doubleValue(): 0.0));
        watchSession.setCalories(state.sessionCalories.intValue());
        watchSession.setDistance(state.sessionDistance != null ? state.sessionDistance.doubleValue() : 0.0);
        watchSession.setTemperature((state.sessionTemperature != null ? state.sessionTemperature.doubleValue() : 0.0));
        watchSession.setMaxSpeed((state.sessionMaxSpeed != null ? state.sessionMaxSpeed.doubleValue() : 0.0));

        realm.commitTransaction();
        realm.close();

        // Posted after the commit so listeners can read the saved row.
        EventBus.getDefault().post(new WatchSessionSavedEvent());

        return watchSession;
    }

    /**
     * Null until the first watch stop. It then holds the last summary, and close does not clear
     * it.
     */
    private SessionStat[] mWatchSessionStats;

    /**
     * Like getState, but also refreshes the watch battery, since ambient updates are where the
     * battery is polled.
     */
    private State getStateForAmbient() {
        State state = getState();
        if (state.deviceType == DeviceType.Watch) {
            state.batteryLevel = getWatchBatteryLevel();
        }
        return state;
    }

    public void onEnterAmbient() {
        mOutput.onEnterAmbient(getStateForAmbient());
    }

    public void onExitAmbient() {
        mOutput.onExitAmbient(getStateForAmbient());
        // Also asks the external device for its status, whatever the current type.
        mTraceController.updateTraceStatus();
    }

    public void onUpdateAmbient() {
        mOutput.onUpdateAmbient(getStateForAmbient());
    }

    /**
     * Unknown means no source has been chosen. Start, resume and stop treat it like Watch.
     */
    public enum DeviceType {
        Unknown,
        Trace,
        Phone,
        Watch
    }

}
