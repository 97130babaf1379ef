// Stand-in for Baidu location's LocationClient (the device's position), which no registry serves
// here. While started, requestLocation gives the registered listeners one fix, on the main thread:
// a BDLocation whose values come from the system properties named in BDLocation.java.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public void requestLocation() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (started) {
                    BDLocation location = new BDLocation();
                    for (BDLocationListener listener : listeners) {
                        listener.onReceiveLocation(location);
                    }
                }
            }
        });
    }

    public String getVersion() {
        // A fixed text, unlike Baidu's, which gives its SDK version.
        return "stand-in";
    }
}
