/*
 * Holds the min and max bounds of one band built by StatisticStrata.
 */
package com.sytevel.modules.wear.models;

public class StatisticStratum {
    double min = 0;
    double max = 0;

    public StatisticStratum(){

    }

    public StatisticStratum(double min, double max){
        this.min = min;
        this.max = max;
    }
}
