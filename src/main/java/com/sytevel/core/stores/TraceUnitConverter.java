/*
 * Turns one stat value into display text by switching on its format name. Each case scales the
 * value to the chosen unit system and formats the number with Locale.US, so a decimal separator is
 * always a dot. It also picks a unit suffix, which is appended only when withUnits is true.
 */
package com.sytevel.core.stores;

import java.util.Locale;

/**
 * Formats stat values given in base units (m/s, metres, seconds, °C, hPa) for display, in metric
 * or imperial units. Unknown formats show the value with one decimal and no unit.
 */
public class TraceUnitConverter {
    private static final double MPS_TO_KMH = 3.6;
    private static final double MPS_TO_MPH = 2.2369362920544;
    private static final double METRES_PER_MILE = 1609.344;
    private static final double FEET_PER_METRE = 3.2808398950;
    private static final double INHG_PER_HPA = 0.0295299830714;

    public static String formatValue(double value, String format, boolean imperial, boolean withUnits) {
        String number;
        // Each unit carries the text that goes between it and the number.
        String unit = "";
        // A null format throws NullPointerException, since a switch on a String calls its
        // hashCode.
        switch (format) {
            case "speed":
                // 10 m/s gives 36.0 km/h or 22.4 mph.
                number = String.format(Locale.US, "%.1f", value * (imperial ? MPS_TO_MPH : MPS_TO_KMH));
                unit = imperial ? " mph" : " km/h";
                break;
            case "distance":
                // Metres become kilometres or miles with two decimals: 16093.44 m gives 16.09 km
                // or 10.00 mi.
                number = String.format(Locale.US, "%.2f", value / (imperial ? METRES_PER_MILE : 1000));
                unit = imperial ? " mi" : " km";
                break;
            case "vertical":
                number = String.format(Locale.US, "%d", Math.round(imperial ? value * FEET_PER_METRE : value));
                unit = imperial ? " ft" : " m";
                break;
            case "integer":
                number = String.format(Locale.US, "%d", Math.round(value));
                break;
            case "calories":
                number = String.format(Locale.US, "%d", Math.round(value));
                unit = " kcal";
                break;
            case "percent":
                number = String.format(Locale.US, "%d", Math.round(value));
                unit = "%";
                break;
            case "temp":
            case "temperature":
                // Converts Celsius to Fahrenheit before rounding: -10 °C gives -18 + 32 = 14 °F.
                number = String.format(Locale.US, "%d", Math.round(imperial ? value * 9 / 5 + 32 : value));
                unit = imperial ? " °F" : " °C";
                break;
            case "pressure":
                // Only the imperial reading keeps decimals: 1013.25 hPa gives 1013 hPa or 29.92
                // inHg.
                number = imperial ? String.format(Locale.US, "%.2f", value * INHG_PER_HPA)
                        : String.format(Locale.US, "%d", Math.round(value));
                unit = imperial ? " inHg" : " hPa";
                break;
            case "time": {
                long seconds = Math.round(value);
                // Hours are not capped at 24: 3725 s gives 1:02:05.
                number = String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
                break;
            }
            case "chronommss": {
                long seconds = Math.round(value);
                // Minutes are not capped at 59, so 3725 s gives 62:05.
                number = String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
                break;
            }
            default:
                // The value stays in its base unit: 2.25 gives 2.3.
                number = String.format(Locale.US, "%.1f", value);
                break;
        }
        return withUnits ? number + unit : number;
    }
}
