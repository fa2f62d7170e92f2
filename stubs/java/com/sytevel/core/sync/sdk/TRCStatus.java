// Stands in for the Trace device's SDK: the device and its radio link are not here.
package com.sytevel.core.sync.sdk;

public enum TRCStatus {
    kTRCTraceStatusUnknown,
    kTRCTraceStatusIdle,
    kTRCTraceStatusRecording
}
