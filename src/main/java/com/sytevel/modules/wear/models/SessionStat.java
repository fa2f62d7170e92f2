package com.sytevel.modules.wear.models;

/**
 * One stat of a finished watch session: its name, the TraceUnitConverter format and the value in
 * base units (seconds, metres, m/s, °C, kcal).
 */
public class SessionStat {
    private String name;
    private String format;
    private double value;

    public SessionStat(String name, String format, double value) {
        this.name = name;
        this.format = format;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getFormat() {
        return format;
    }

    public double getValue() {
        return value;
    }
}
