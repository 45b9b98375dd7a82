// Stand-in for the Baidu location SDK (com.baidu.location, not served): the data types the project reads.
// There is no location service behind it.
package com.baidu.location;

/** A located position with its address. */
public class BDLocation {
    private double latitude;
    private double longitude;
    private Address address = new Address();

    public BDLocation() {
    }

    public BDLocation(double latitude, double longitude, Address address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public Address getAddress() {
        return address;
    }
}
