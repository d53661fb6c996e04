/*
 * Request body carrying one position fix of this device with its address text and network name.
 * Each setter returns the same object, so all fields can be filled in one chained expression
 * before sending.
 */
package com.elnorex.phonelocation.net.net.common.dto;

import com.elnorex.phonelocation.net.net.BaseDto;

/**
 * The device's own position to upload.
 */
public class AddLocationDto extends BaseDto {
    private String address;
    /**
     * Keep this spelling: it matches the coordinate fields of LocationHistory, whose comment marks
     * them as the server's JSON names.
     */
    private double latituide;
    private double logituide;
    private String netName;

    public AddLocationDto setAddress(String address) {
        this.address = address;
        return this;
    }

    public AddLocationDto setLatituide(double latituide) {
        this.latituide = latituide;
        return this;
    }

    public AddLocationDto setLogituide(double logituide) {
        this.logituide = logituide;
        return this;
    }

    public AddLocationDto setNetName(String netName) {
        this.netName = netName;
        return this;
    }
}
