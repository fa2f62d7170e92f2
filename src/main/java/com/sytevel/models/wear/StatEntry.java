package com.sytevel.models.wear;

/**
 * One stat of a session: its key and value.
 */
public class StatEntry {
    public String key;
    public Double value;

    public StatEntry setKey(String key) {
        this.key = key;
        return this;
    }

    public StatEntry setValue(double value) {
        this.value = value;
        return this;
    }
}
