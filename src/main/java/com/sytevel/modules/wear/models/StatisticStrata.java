/*
 * Splits the number line from zero into stratumCount consecutive bands of width interval, the last
 * one open-ended, and finds a value's band as the first one whose max is at least the value.
 */
package com.sytevel.modules.wear.models;

import java.util.ArrayList;
import java.util.List;

public class StatisticStrata {
    public int stratumCount =0;
    public double interval = 0 ;
    public List<StatisticStratum> strata = new ArrayList<>();

    public StatisticStrata(int stratumCount, double interval){

        this.interval = interval;
        this.stratumCount = stratumCount;

        for(int i=0;i<stratumCount;i++){
            StatisticStratum s = new StatisticStratum();
            s.min=i*interval;
            // With count 3 and interval 10 the bands end at 9, 19 and Double.MAX_VALUE, so 9.5
            // falls in band 1.
            s.max=(i+1==stratumCount)?Double.MAX_VALUE:((i+1)*interval)-1;
            strata.add(s);
        }

    }

    public int getStratumWithin(double val) {
        // Returned when no band matches, e.g. with zero strata or a NaN value.
        int retVal = stratumCount;

        for(int i=0; i<strata.size(); i++) {
            if(val<=strata.get(i).max) {
                retVal = i;
                break;
            }
        }

        return retVal;
    }
}
