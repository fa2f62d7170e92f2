package com.sytevel.modules.wear.models;

/**
 * A stat over one week: values holds one entry per day, 0 for Monday to 6 for Sunday.
 */
public class StatisticSummary {
    public String statName;
    public double[] values;
    public double average;
    public double personalBest;
}
