package com.sytevel.modules.wear.events;

/**
 * Event signalling that a session has been saved.
 */
public class WatchSessionSavedEvent {

}
