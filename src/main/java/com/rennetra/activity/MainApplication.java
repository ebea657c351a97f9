package com.rennetra.activity;

import android.app.Application;

import util.AppPreferences;

/**
 * The application: hands its context to the shared classes that take none (AppPreferences and
 * the stores built on it).
 */
public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppPreferences.init(this);
    }
}
