package com.sytevel.models;

import com.sytevel.models.wear.TrToolStatCollection;

/**
 * Event carrying the track-analysis stats of the current session.
 */
public class TrToolStatsEvent {
    public TrToolStatCollection collection;

    public TrToolStatsEvent(TrToolStatCollection collection) {
        this.collection = collection;
    }
}
