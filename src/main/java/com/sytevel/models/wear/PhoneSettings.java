package com.sytevel.models.wear;

/**
 * The phone's settings, sent in reply to a record-mode request.
 */
public class PhoneSettings {
    public boolean isSnow;
    public boolean isImperial;
    public String subSportKey;
    public RecordMode recordMode;
    /** In percent. */
    public double batteryLevel;
}
