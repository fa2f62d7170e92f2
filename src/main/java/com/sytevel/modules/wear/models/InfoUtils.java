/*
 * Static helpers that read an Info's string value and parse it as a boolean or a number.
 */
package com.sytevel.modules.wear.models;

public class InfoUtils {

    public static String getStringValue(Info info){
        return info.getValue();
    }

    public static Boolean getBooleanValue(Info info){
        // Any value other than "true", ignoring case, gives false, while the numeric parsers throw
        // NumberFormatException on text they cannot parse.
        return Boolean.parseBoolean(info.getValue());
    }

    public static Integer getIntegerValue(Info info){
        return Integer.parseInt(info.getValue());
    }

    public static Long getLongValue(Info info){
        return Long.parseLong(info.getValue());
    }

    public static Double getDoubleValue(Info info){
        return Double.parseDouble(info.getValue());
    }

}
