package com.sytevel.models.wear;

/**
 * One place on a leaderboard.
 */
public class LeaderboardEntry {
    public int rank;
    public String userName;
    public double value;
    public String picUrl;
}
