/*
 * A plain holder for a phone number's lookup result, with a getter and setter for every field and
 * no checks. Any field stays null when it was never set.
 */
package com.elnorex.phonelocation.bean;

/**
 * A number's carrier and region, as PhoneNumberQuery finds them in phone.db.
 */
public class NumberAddressBean {
    private String type;
    private String province;
    private String city;
    private String area;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }
}
