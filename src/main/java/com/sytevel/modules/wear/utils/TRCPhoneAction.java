package com.sytevel.modules.wear.utils;

/**
 * List of actions accepted by the broadcast from the phone receive to incoming
 * messages
 */
public class TRCPhoneAction {

    /**
     * Each value travels as the Wear message path and is passed on unchanged as EXTRA_ACTION, so
     * changing a value breaks matching with the other end.
     */
    public static final String ECHO = "ECHO";

    public static final String RECORDING_STATE = "REC_STATE";

    public static final String START_RECORDING = "REC_START";

    public static final String STOP_RECORDING = "REC_STOP";

    public static final String PAUSE_RECORDING = "REC_PAUSE";

    public static final String RESUME_RECORDING = "REC_RESUME";

    public static final String LIVE_DATA = "LIVE_DATA";

    public static final String RECORD_MODE = "REC_MODE";

    public static final String RESET_MAX_SPEED = "RESET_SPEED";

    /**
     * The constant name and its value differ; matching uses the value "LAST_SESSION".
     */
    public static final String LATEST_KNOWN_SESSION_STATS = "LAST_SESSION";

    /**
     * Asks device to share weekly stats floats
     */
    public static final String WEEK_STATS = "WEEK_STATS";

    /**
     * Asks device to share yearly stats floats
     */
    public static final String YEAR_STATS = "YEAR_STATS";

    /**
     * Resort data
     */
    public static final String RESORT_DATA = "RESORT";

    /**
     * Asks device to share weather values
     */
    public static final String WEATHER = "WEATHER";

    /**
     * Asks device to share Leadeboards
     */
    public static final String LEADERBOARDS = "LEADER";

    /**
     * Asks device to share Leaders Avatar
     */
    public static final String LEADER_AVATAR = "LEADER_AVA";

    /**
     * Asks device to show toast with given text
     */
    public static final String TOAST = "TOAST";

    /**
     * Asks device to share trc tool full stats object
     */
    public static final String TRTOOL_STATS = "TRTOOL_STATS";
}
