package com.sytevel.modules.wear.events;

import com.sytevel.models.wear.ResortData;

/**
 * Event containing an updated resort data object
 */
public class ResortDataEvent {
    public ResortData data;

    /**
     * The resort data is stored as passed in, and null is not rejected.
     */
    public ResortDataEvent(ResortData resortData) {
        data = resortData;
    }
}
