/*
 * Relays the Wear activity's recording commands to the phone through the TRCPhoneMsgManager
 * obtained from getInstance, and receives phone messages back as a TRCPhoneMsgListener. Every
 * incoming callback is posted onto the activity's UI thread. The echo callback shows a toast, the
 * weather callback parses its text, and the rest only log or compute without acting. Listener
 * registration follows the activity lifecycle: onResume adds this controller and connects, onPause
 * removes it, so it is registered only between those two calls. onDestroy hands teardown to the
 * manager.
 */
package com.sytevel.modules.wear.utils;

import android.util.Log;
import android.widget.Toast;

import com.sytevel.models.LocationLoggingStateEvent;
import com.sytevel.models.wear.RecordMode;
import com.sytevel.modules.wear.MainActivity;

/**
 * Connects Wear app with phone.
 */
public class PhoneController implements TRCPhoneMsgListener, BaseDeviceController {

    private static final String TAG = "TRCPhoneController";
    private static final Long SYNC_ATTEMPT_TIMEOUT = 5000L;
    private Long lastStatSyncAttempt = 0L;
    private Long lastWeatherSyncAttempt = 0L;

    /** Wear app being controlled */
    private MainActivity activity;
    private TRCPhoneMsgManager messageManager;
    private boolean connected = false;

    public PhoneController(MainActivity activity){
        // The manager comes from getInstance rather than being constructed here, so this
        // controller does not create its own manager.
        this.messageManager = TRCPhoneMsgManager.getInstance(activity);
        this.activity = activity;
    }

    public void onResume(){
        // Registering before connecting lets this controller be on the manager's listener list
        // before connectToPhone is called.
        messageManager.addListener(this);
        messageManager.connectToPhone();
    }

    public void onPause(){
        messageManager.removeListener(this);
    }

    public void onDestroy(){
        // Unlike onPause, this tears down the manager itself rather than just unregistering this
        // controller.
        this.messageManager.onDestroy();
    }

    @Override
    public void onPhoneConnected(String nodeId) {

    }

    @Override
    public void onEcho(final String msg) {
        // Toasts belong on the main thread, so the callback is posted there whichever thread
        // delivers it.
        activity.runOnUiThread(new Runnable(){

            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    public void onWeatherReceived(final String weather) {
        activity.runOnUiThread(new Runnable(){

            @Override
            public void run() {
                try {
                    Log.d(TAG, "onWeatherReceived: " + weather);
                    // Expects "temperature,icon", e.g. "21,3" splits into ["21","3"], giving temp
                    // 21 and icon "3"; "21," splits to length 1 because trailing empty strings are
                    // dropped, so it is skipped.
                    String[] weatherParams = weather.split("\\,");
                    Log.d(TAG, "weatherParams length = " + weatherParams.length);

                    if(weatherParams != null && weatherParams.length == 2 ) {
                        // A non-integer temperature such as "abc,3" throws NumberFormatException,
                        // which the catch below prints instead of crashing the UI thread.
                        int temp = Integer.parseInt(weatherParams[0]);
                        String iconCode = weatherParams[1];
                        Log.d(TAG,  "calling processWeatherResults " +  temp + " " + iconCode);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onWeekStatsReceived(final float[] stats) {
        activity.runOnUiThread(new Runnable(){

            @Override
            public void run() {
                Log.d(TAG, "onWeekStatsReceived stats length = " + stats.length);
            }
        });
    }

    @Override
    public void onLiveDataReceived(double[] liveStats) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Live recording data");
            }
        });

    }

    @Override
    public void onRecordModeReceived(final RecordMode newMode) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "From phone: Received RecordMode=" + newMode);
            }
        });

    }

    @Override
    public void onRecordingStateReceived(final LocationLoggingStateEvent event) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A session counts as stopped only when GPS logging is off and it is not paused; a
                // paused session with GPS off is not stopped.
                boolean isSessionStopped = !event.isLoggingGPS() && !event.isPaused();
                if (!event.isPaused() && isSessionStopped) {
                }
            }
        });

    }

    /**
     * Each recording command goes straight to the message manager with no state kept here, so the
     * phone's reply arrives later through onRecordingStateReceived.
     */
    @Override
    public void startRecording() {
        // Send message over phone
        messageManager.startRecording();
    }

    @Override
    public void stopRecording() {
        // Send message over phone
        messageManager.stopRecording();
    }

    @Override
    public void pauseRecording() {
        messageManager.pauseRecording();
    }

    @Override
    public void resumeRecording() {
        messageManager.resumeRecording();
    }

    @Override
    public void resetMaxSpeed() {
        messageManager.resetMaxSpeed();
    }

    /**
     * A connect request is sent only while the connected flag is false; the flag starts false.
     */
    public void doConnect(){
        if(!connected) {
            messageManager.connectToPhone();
        }
    }

}
