// Stands in for the Trace device's SDK: the device and its radio link are not here.
package com.sytevel.core.sync.sdk;

/**
 * Receives what the manager learns about the Trace device.
 */
public interface TRCManagerDelegate {
    void traceManagerTraceServiceReady(TRCManager traceManager);

    void traceManagerDidConnectToTrace(TRCManager traceManager, TRCDevice traceDevice);

    void traceManagerDidDisconnectFromTrace(TRCManager traceManager, TRCDevice traceDevice);

    void traceManagerStartedSync(TRCManager traceManager);

    void traceManagerSyncingSession(TRCManager traceManager, Integer sessionIndex, Integer totalSessions, double progress);

    void traceManagerDidSyncFile(TRCManager traceManager, String filePath);

    void traceManagerCompletedSync(TRCManager traceManager, Integer totalSessions);

    void traceManagerSyncFailed(TRCManager traceManager);

    void traceManagerFirmwareUpdated(TRCManager traceManager, boolean success);

    void traceManagerDidUpdateProperty(TRCManager traceManager, TRCDevice traceDevice, String propName);

    void traceManagerStartedAGPS(TRCManager traceManager);

    void traceManagerAGPSComplete(TRCManager traceManager, boolean success);
}
