package com.sytevel.modules.wear.events;

import com.sytevel.models.wear.LeaderboardCollection;

/**
 * Event announcing that a collection of leaderboards has been received
 */
public class LeaderboardsReceivedEvent {
    public LeaderboardCollection leaderboardCollection;

    /**
     * Stores the collection reference as passed in, without copying or checking it.
     */
    public LeaderboardsReceivedEvent(LeaderboardCollection leaderboardCollection) {
        this.leaderboardCollection = leaderboardCollection;
    }
}
