package com.solnevik.core;

import android.app.Application;
import android.content.Context;

/**
 * The library's Application: keeps the application context for the classes that have none.
 */
public class UnionApplication extends Application {
    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
