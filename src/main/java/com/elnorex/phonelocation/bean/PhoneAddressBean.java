/*
 * A read-only mapping of the geocoder reply, filled by Gson. result and location stay null when
 * the reply leaves them out, and lat and lng then read 0.0 once reached.
 */
package com.elnorex.phonelocation.bean;

/**
 * The geocoder web API's answer: {"status":"OK","result":{"location":{"lng":..,"lat":..}}}.
 */
public class PhoneAddressBean {
    private String status;
    private ResultBean result;

    public String getStatus() {
        return status;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String phoneNumber;
        private LocationBean location;

        /**
         * The only setter here: it lets the caller tag a parsed result with the number it was
         * looked up for, though phoneNumber has no getter.
         */
        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        public LocationBean getLocation() {
            return location;
        }

        public static class LocationBean {
            private double lat;
            private double lng;

            public double getLat() {
                return lat;
            }

            public double getLng() {
                return lng;
            }
        }
    }
}
