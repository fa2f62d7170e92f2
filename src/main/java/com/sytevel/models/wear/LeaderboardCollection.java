package com.sytevel.models.wear;

import java.util.HashMap;
import java.util.Map;

/**
 * The leaderboards of a resort for one sport, by stat type.
 */
public class LeaderboardCollection {
    public String sportType;
    public String resortTitle;
    public Map<String, LeaderboardData> dataMap = new HashMap<>();

    public boolean isEmpty() {
        return dataMap == null || dataMap.isEmpty();
    }
}
