package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's options: the address type ("all" = address with city).
 */
public class LocationClientOption {

    String addrType;

    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }
}
