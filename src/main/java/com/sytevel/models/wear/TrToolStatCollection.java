package com.sytevel.models.wear;

import java.util.HashMap;
import java.util.Map;

/**
 * Track-analysis stats of a session, by stat key. success is false until an analysis succeeded.
 */
public class TrToolStatCollection {
    public boolean success;
    public Map<String, Double> dataMap = new HashMap<>();
}
