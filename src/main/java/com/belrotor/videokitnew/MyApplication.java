package com.belrotor.videokitnew;

import android.app.Application;

import com.belrotor.videokitnew.model.model.AppOpenManager;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        new AppOpenManager(this);
    }
}
