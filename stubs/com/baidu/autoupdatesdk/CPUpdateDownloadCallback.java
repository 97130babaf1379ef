// Stand-in for Baidu auto-update's download callback (see BDAutoUpdateSDK.java).
package com.baidu.autoupdatesdk;

public interface CPUpdateDownloadCallback {
    void onDownloadComplete(String path);

    void onStart();

    void onPercent(int percent, long rcvLen, long fileSize);

    void onFail(Throwable error, String content);

    void onStop();
}
