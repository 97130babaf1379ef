/*
 * Started service that asks QbSdk to prepare the X5 web core on the application context. It stops
 * itself once view init reports finished, whether X5 or the system core ended up loaded.
 */
package com.melletec.newfirstreader.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tencent.smtt.sdk.QbSdk;

/**
 * 预加载X5内核：初始化一次X5环境后自行停止
 */
public class PreLoadX5Service extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only works through startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        QbSdk.initX5Environment(getApplicationContext(), new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
            }

            @Override
            public void onViewInitFinished(boolean isX5) {
                stopSelf();
            }
        });
        // If the process is killed, the service is not restarted; preloading just happens on a
        // later start.
        return START_NOT_STICKY;
    }
}
