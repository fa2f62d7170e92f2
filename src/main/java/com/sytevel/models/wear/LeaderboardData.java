package com.sytevel.models.wear;

/**
 * The leaderboard of one stat type, best first.
 */
public class LeaderboardData {
    /** 1 for the week, any other value for the season. */
    public int leaderboardType;
    public LeaderboardEntry[] entries = new LeaderboardEntry[0];
}
