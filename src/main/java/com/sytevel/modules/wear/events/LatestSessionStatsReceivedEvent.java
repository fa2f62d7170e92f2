package com.sytevel.modules.wear.events;

import com.sytevel.models.wear.VisitStatCollection;

/**
 * Event indicating that we got new latest-session stats
 */
public class LatestSessionStatsReceivedEvent
{
    public VisitStatCollection statCollection;

    /**
     * The collection is stored as given, and null is not rejected.
     */
    public LatestSessionStatsReceivedEvent(VisitStatCollection collection)
    {
        statCollection = collection;
    }
}
