// Stand-in for the Baidu location SDK (com.baidu.location, not served): the data types the project reads.
// There is no location service behind it.
package com.baidu.location;

/** The administrative address of a location. */
public class Address {
    public final String province;
    public final String city;
    public final String cityCode;

    public Address() {
        this(null, null, null);
    }

    public Address(String province, String city, String cityCode) {
        this.province = province;
        this.city = city;
        this.cityCode = cityCode;
    }
}
