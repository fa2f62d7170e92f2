package com.sytevel.modules.wear.events;

/**
 * Event indicating a phone has been connected
 */
public class PhoneConnectedEvent {
    public String phoneName;

    /**
     * Carries only the phone name, stored as given, including null.
     */
    public PhoneConnectedEvent(String phoneName) {
        this.phoneName = phoneName;
    }
}
