/*
 * Checks every format branch of TraceUnitConverter.formatValue from a table. Each row is formatted
 * in metric and imperial with units; two extra checks confirm that withUnits false drops the
 * suffix.
 */
package com.sytevel.core.stores;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Stat values in base units, shown in metric and imperial units. */
public class TraceUnitConverterTest {

    @Test
    public void conversions() {
        String[][] cases = {
                // format, value, metric, imperial
                {"speed", "10", "36.0 km/h", "22.4 mph"},
                {"distance", "16093.44", "16.09 km", "10.00 mi"},
                {"vertical", "1000", "1000 m", "3281 ft"},
                {"temperature", "-10", "-10 °C", "14 °F"},
                {"temp", "20", "20 °C", "68 °F"},
                {"pressure", "1013.25", "1013 hPa", "29.92 inHg"},
                {"calories", "312.6", "313 kcal", "313 kcal"},
                {"percent", "45.4", "45%", "45%"},
                {"integer", "6.5", "7", "7"},
                {"time", "3725", "1:02:05", "1:02:05"},
                {"chronommss", "125", "02:05", "02:05"},
                {"unknown", "2.25", "2.3", "2.3"},
        };
        for (String[] c : cases) {
            double value = Double.parseDouble(c[1]);
            // The format name is the assertion message, so a failure names its row.
            assertEquals(c[0], c[2], TraceUnitConverter.formatValue(value, c[0], false, true));
            assertEquals(c[0], c[3], TraceUnitConverter.formatValue(value, c[0], true, true));
        }
        // 10 m/s in imperial gives 22.4, with the " mph" suffix left off.
        assertEquals("22.4", TraceUnitConverter.formatValue(10, "speed", true, false));
        assertEquals("45", TraceUnitConverter.formatValue(45.4, "percent", false, false));
    }
}
