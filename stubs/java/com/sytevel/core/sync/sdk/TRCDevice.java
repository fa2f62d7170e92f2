// Stands in for the Trace device's SDK: the device and its radio link are not here.
package com.sytevel.core.sync.sdk;

/**
 * A Trace device's properties as last reported over the radio link. The fields carry the names
 * the manager gives in traceManagerDidUpdateProperty; a run or test that plays a device fills
 * them and hands the device to the delegate methods.
 */
public class TRCDevice {
    public boolean isConnected;
    public TRCStatus status = TRCStatus.kTRCTraceStatusUnknown;
    public Integer pendingFiles;
    public Integer batteryLevel;
    public Double maximumVelocity;
    public Integer sessionLength;
    public Double altitude;
    public TRCSatelliteStatus gpsSatelliteStatus;

    public boolean getIsConnected() {
        return isConnected;
    }

    public TRCStatus getStatus() {
        return status;
    }

    public Integer getPendingFiles() {
        return pendingFiles;
    }

    public Integer getBatterLevel() {
        return batteryLevel;
    }

    public Double getMaximumVelocity() {
        return maximumVelocity;
    }

    /** Seconds since the device started recording. */
    public Integer getSessionLength() {
        return sessionLength;
    }

    public Double getAltitude() {
        return altitude;
    }

    public TRCSatelliteStatus getGPSSatelliteStatus() {
        return gpsSatelliteStatus;
    }
}
