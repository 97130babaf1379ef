/*
 * Starts a preload service as soon as the application is created, so its setup begins before any
 * screen opens.
 */
package com.melletec.newfirstreader;

import android.app.Application;
import android.content.Intent;

import com.melletec.newfirstreader.service.PreLoadX5Service;

public class BaseApplicationn extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        initTbs();
    }

    /**
     * @Description: TBS初始化
     */
    private void initTbs() {
        //x5内核初始化接口
        Intent intent = new Intent(this, PreLoadX5Service.class);
        startService(intent);

    }
}
