package com.sytevel.models.wear;

/**
 * One month's value of a progression. percent and index are filled on the watch: the value's
 * place in the min..max range, and the zero-based month of date.
 */
public class ProgressionEntry {
    public double value;
    public long date;
    public double percent;
    public int index;
}
