package com.sytevel.modules.wear.utils;

import com.sytevel.models.LocationLoggingStateEvent;
import com.sytevel.models.wear.RecordMode;

/**
 * This listener interface is used to dispatch calls to methods of the base component of
 * the wearable app running on this device as a result of an incoming message by the
 * phone.
 */
public interface TRCPhoneMsgListener {
    public void onPhoneConnected(String nodeId);
    public void onEcho(String msg);
    public void onWeekStatsReceived(float[] stats);
    public void onLiveDataReceived(double[] stats);
    public void onRecordModeReceived(RecordMode newMode);
    public void onRecordingStateReceived(LocationLoggingStateEvent newState);
    /**
     * weatherValues is the raw comma-separated string. PhoneController expects two fields,
     * temperature and then icon code.
     */
    public void onWeatherReceived(String weatherValues);
}
