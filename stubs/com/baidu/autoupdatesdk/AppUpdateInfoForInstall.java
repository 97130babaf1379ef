// Stand-in for Baidu auto-update's AppUpdateInfoForInstall (see BDAutoUpdateSDK.java): an update
// that is already downloaded, made by a test with the path it gives.
package com.baidu.autoupdatesdk;

public class AppUpdateInfoForInstall {
    private final String installPath;

    public AppUpdateInfoForInstall(String installPath) {
        this.installPath = installPath;
    }

    public String getInstallPath() {
        return installPath;
    }
}
