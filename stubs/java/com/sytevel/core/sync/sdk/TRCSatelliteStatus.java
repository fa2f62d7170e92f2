// Stands in for the Trace device's SDK: the device and its radio link are not here.
package com.sytevel.core.sync.sdk;

/**
 * The GPS satellite status a Trace device reports.
 */
public class TRCSatelliteStatus {
    private final int mMaxSignalToNoise;
    private final boolean mTraceGettingFixes;

    public TRCSatelliteStatus(int maxSignalToNoise, boolean traceGettingFixes) {
        mMaxSignalToNoise = maxSignalToNoise;
        mTraceGettingFixes = traceGettingFixes;
    }

    public int getMaxSignalToNoise() {
        return mMaxSignalToNoise;
    }

    public boolean isTraceGettingFixes() {
        return mTraceGettingFixes;
    }
}
