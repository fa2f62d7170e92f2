/*
 * Builds three strata of width 10 and checks their bounds, with the last one open up to
 * Double.MAX_VALUE. It then checks which index given values fall into, including values between
 * bins, NaN and a strata list of size zero.
 */
package com.sytevel.modules.wear.models;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** StatisticStrata's bins and the bin of a value, as its comments give them. */
public class StatisticStrataTest {

    @Test
    public void binsAndBinOfValue() {
        StatisticStrata strata = new StatisticStrata(3, 10);
        double[][] bounds = {{0, 9}, {10, 19}, {20, Double.MAX_VALUE}};
        assertEquals(3, strata.strata.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(bounds[i][0], strata.strata.get(i).min, 0);
            assertEquals(bounds[i][1], strata.strata.get(i).max, 0);
        }

        assertEquals(0, strata.getStratumWithin(-5));
        assertEquals(0, strata.getStratumWithin(9));
        // 9.5 lies above bin 0's max of 9 and below bin 1's min of 10, yet it is expected in bin
        // 1.
        assertEquals(1, strata.getStratumWithin(9.5));
        assertEquals(1, strata.getStratumWithin(19));
        assertEquals(2, strata.getStratumWithin(20));
        assertEquals(2, strata.getStratumWithin(1e9));
        // NaN is expected to give 3, one past the last bin index.
        assertEquals(3, strata.getStratumWithin(Double.NaN));
        assertEquals(0, new StatisticStrata(0, 10).getStratumWithin(5));
    }
}
