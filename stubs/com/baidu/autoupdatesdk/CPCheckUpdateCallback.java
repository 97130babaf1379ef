// Stand-in for Baidu auto-update's check callback (see BDAutoUpdateSDK.java).
package com.baidu.autoupdatesdk;

public interface CPCheckUpdateCallback {
    void onCheckUpdateCallback(AppUpdateInfo info, AppUpdateInfoForInstall infoForInstall);
}
