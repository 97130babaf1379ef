/*
 * Application subclass whose startup only runs the platform's default onCreate.
 */
package com.melletec.newfirstreader;

import android.app.Application;

public class AppAplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
