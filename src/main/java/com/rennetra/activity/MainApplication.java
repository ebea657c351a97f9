package com.rennetra.activity;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import util.AppPreferences;

/**
 * The application: hands its context to the shared classes that take none (AppPreferences and
 * the stores built on it), and gives WorkManager its setup on first use (no library manifest
 * is merged, so WorkManager's own initializer is not there).
 */
public class MainApplication extends Application implements Configuration.Provider {

    @Override
    public void onCreate() {
        super.onCreate();
        AppPreferences.init(this);
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
