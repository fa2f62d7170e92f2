package com.sytevel.modules.wear.fragments;

import android.annotation.SuppressLint;

import com.sytevel.models.wear.TrToolStatCollection;
import com.sytevel.modules.wear.logic.RecordSessionInteractor;

/**
 * Implemented by both ActiveSessionFragment and AmbientSessionScreen, so the same session updates
 * can drive either display.
 */
public interface ActiveSessionFragmentInterface {

    void updateDeviceType(RecordSessionInteractor.DeviceType deviceType);

    @SuppressLint("SetTextI18n")
    void updateBattery(Integer batteryPercent);

    void updateMaxSpeed(Double maxSpeedMps);

    void updateTotalDistance(Double totalDistanceM, boolean isAltitudeValid);

    /**
     * sessionStartMillis is the session start as wall-clock epoch millis; null means there is no
     * start time. sessionLengthSec is the Trace device's session length in seconds.
     */
    void updateSessionTime(Long sessionStartMillis, Integer sessionLengthSec);

    void updateCalories(Double calories);

    void updateTemperature(Double temperature);

    void updatePressure(Double pressure);

    void updateReconnecting(boolean isReconnecting);

    void updateAltitude(Double altitudeM);

    void updateLiveStats(TrToolStatCollection statsCollection);

}
