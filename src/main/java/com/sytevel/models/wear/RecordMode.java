package com.sytevel.models.wear;

/**
 * What the phone records with. Phone: the phone itself records the session.
 */
public enum RecordMode {
    Phone
}
