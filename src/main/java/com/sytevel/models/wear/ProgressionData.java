package com.sytevel.models.wear;

import java.util.ArrayList;
import java.util.List;

/**
 * The monthly values of one stat with their range.
 */
public class ProgressionData {
    public double minValue;
    public double maxValue;
    public List<ProgressionEntry> entryList = new ArrayList<>();
}
