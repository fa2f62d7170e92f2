package com.sytevel.modules.wear.events;

import com.sytevel.models.wear.ProgressionCollection;

/**
 * Event indicating a new progression collection has been received
 */
public class ProgressionsReceivedEvent {

    public ProgressionCollection collection;

    /**
     * The collection is stored as given, and null is not rejected.
     */
    public ProgressionsReceivedEvent(ProgressionCollection collection) {
        this.collection = collection;
    }
}
