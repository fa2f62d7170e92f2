package com.sytevel.models.wear;

import java.util.HashMap;
import java.util.Map;

/**
 * The stats of one session (visit): its type (sport, or watch_snow / watch_surf for a watch
 * session), start date in ms, resort and entries by key.
 */
public class VisitStatCollection {
    public String type;
    public long date;
    public String resortName;
    public Map<String, StatEntry> entryMap = new HashMap<>();

    public void add(StatEntry entry) {
        entryMap.put(entry.key, entry);
    }

    /**
     * Prepares the collection for sending. The entries travel as entryMap itself, so there is
     * nothing more to do.
     */
    public void beforeSend() {
    }

    public boolean isEmpty() {
        return entryMap == null || entryMap.isEmpty();
    }
}
