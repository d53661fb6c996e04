/*
 * Position record parsed from server replies: a coordinate pair, the time of the fix, whose fix it
 * is, a remark and the address text. All six fields have getters. Only the coordinates, userName
 * and address have chained setters, so locationTime and friendRemark come only from parsing.
 */
package com.elnorex.phonelocation.net.net.common.vo;

import java.sql.Timestamp;

/**
 * One uploaded position. "latituide/logituide" are the server's JSON names.
 */
public class LocationHistory {
    private double latituide;
    private double logituide;
    /**
     * java.sql.Timestamp, so the time keeps millisecond precision; it stays null when nothing
     * fills it.
     */
    private Timestamp locationTime;
    private String userName;
    private String friendRemark;
    private String address;

    public double getLatituide() {
        return latituide;
    }

    public LocationHistory setLatituide(double latituide) {
        this.latituide = latituide;
        return this;
    }

    public double getLogituide() {
        return logituide;
    }

    public LocationHistory setLogituide(double logituide) {
        this.logituide = logituide;
        return this;
    }

    public Timestamp getLocationTime() {
        return locationTime;
    }

    public String getUserName() {
        return userName;
    }

    public LocationHistory setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public String getFriendRemark() {
        return friendRemark;
    }

    public String getAddress() {
        return address;
    }

    public LocationHistory setAddress(String address) {
        this.address = address;
        return this;
    }
}
