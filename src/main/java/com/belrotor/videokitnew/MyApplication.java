package com.belrotor.videokitnew;

import android.app.Application;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.belrotor.videokitnew.model.model.AppOpenManager;

public class MyApplication extends Application {

    private AppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        super.onCreate();
        appOpenManager = new AppOpenManager(this);
    }

    /**
     * Called only in emulated processes (Robolectric ends each test's application this way), where
     * the process-wide ProcessLifecycleOwner outlives the application: its observer goes with it.
     */
    @Override
    public void onTerminate() {
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(appOpenManager);
        super.onTerminate();
    }
}
