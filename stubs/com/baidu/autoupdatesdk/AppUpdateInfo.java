// Stand-in for Baidu auto-update's AppUpdateInfo (see BDAutoUpdateSDK.java): a newer version on
// offer, made by a test with the values it gives.
package com.baidu.autoupdatesdk;

public class AppUpdateInfo {
    private final long appSize, appPathSize;
    private final String appChangeLog;
    private final int forceUpdate;

    public AppUpdateInfo(long appSize, long appPathSize, String appChangeLog, int forceUpdate) {
        this.appSize = appSize;
        this.appPathSize = appPathSize;
        this.appChangeLog = appChangeLog;
        this.forceUpdate = forceUpdate;
    }

    public long getAppSize() {
        return appSize;
    }

    public long getAppPathSize() {
        return appPathSize;
    }

    public String getAppChangeLog() {
        return appChangeLog;
    }

    public int getForceUpdate() {
        return forceUpdate;
    }
}
