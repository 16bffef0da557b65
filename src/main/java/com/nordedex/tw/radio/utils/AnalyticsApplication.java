package com.nordedex.tw.radio.utils;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application; keeps the application context for classes that have none of their own.
 */
public class AnalyticsApplication extends Application {
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
