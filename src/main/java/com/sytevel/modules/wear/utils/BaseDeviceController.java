/*
 * Declares recording controls, a connect request and activity lifecycle hooks, which
 * PhoneController implements by relaying to the phone message manager.
 */
package com.sytevel.modules.wear.utils;

public interface BaseDeviceController {
    public void startRecording();
    public void stopRecording();
    public void pauseRecording();
    public void resumeRecording();
    public void resetMaxSpeed();

    public void doConnect();

    public void onResume();
    public void onPause();
    public void onDestroy();
}
