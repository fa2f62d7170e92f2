package com.sytevel.models.wear;

/**
 * The resort the session is at.
 */
public class ResortData {
    public String title;
}
