// Stand-in for Baidu location's listener (see LocationClient.java).
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
