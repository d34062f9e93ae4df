package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's result: the located city, null when unknown.
 */
public class BDLocation {

    private final String city;

    BDLocation(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }
}
