/*
 * A Realm-stored record of one watch session: the user's id, start and end times, length,
 * altitude, calories, distance, temperature, top speed and resort name. Realm persists these
 * fields through the getters and setters, which do no checks or conversion. userId, endTime and
 * temperature can be set but have no getter in this class.
 */
package com.sytevel.modules.wear.models;

import java.util.Date;

import io.realm.RealmObject;

public class WatchSession extends RealmObject {
    private long userId;
    private Date startTime;
    private Date endTime;
    private long sessionLength;
    private double altitude;
    /**
     * calories is the only whole-number measure; altitude, distance, temperature and maxSpeed are
     * doubles.
     */
    private int calories;
    private double distance;
    private double temperature;
    private double maxSpeed;
    private String resort;

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public long getSessionLength() {
        return sessionLength;
    }

    public void setSessionLength(long sessionLength) {
        this.sessionLength = sessionLength;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public int getCalories() {
        return calories;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    public double getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(double maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public String getResort() {
        return resort;
    }

    public void setResort(String resort) {
        this.resort = resort;
    }
}
