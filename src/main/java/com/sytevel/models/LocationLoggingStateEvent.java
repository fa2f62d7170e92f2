package com.sytevel.models;

/**
 * The phone's location-logging state: when the session started and whether it logs GPS, logs at
 * all, or is paused.
 */
public class LocationLoggingStateEvent {
    private final long startTime;
    private final boolean isLoggingGPS;
    private final boolean isLogging;
    private final boolean isPaused;
    private final double latitude;
    private final double longitude;

    public LocationLoggingStateEvent(long startTime, boolean isLoggingGPS, boolean isLogging,
                                     boolean isPaused, double latitude, double longitude) {
        this.startTime = startTime;
        this.isLoggingGPS = isLoggingGPS;
        this.isLogging = isLogging;
        this.isPaused = isPaused;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isLoggingGPS() {
        return isLoggingGPS;
    }

    public boolean isPaused() {
        return isPaused;
    }
}
