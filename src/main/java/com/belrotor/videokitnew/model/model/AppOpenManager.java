/*
 * Shows a Google app-open ad when the app process comes to the foreground. The constructor
 * registers for per-activity callbacks, which keep currentActivity pointing at the latest started
 * or resumed activity. It also registers for process lifecycle events, whose ON_START calls
 * showAdIfAvailable. fetchAd keeps at most one loaded ad in appOpenAd. Showing the ad clears it,
 * and a new load starts once the ad closes or fails to show, so the cache can refill before the
 * next foreground entry.
 */
package com.belrotor.videokitnew.model.model;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.belrotor.videokitnew.MyApplication;
import com.belrotor.videokitnew.activity.SplashActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    private static final String LOG_TAG = "AppOpenManager";

    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;

    private Activity currentActivity;

    private MyApplication myApplication;
    /**
     * Static, so it is shared across instances; it is true from when the ad appears until it is
     * dismissed, which keeps another ON_START from showing a second ad over it.
     */
    private static boolean isShowingAd = false;

    public AppOpenManager(MyApplication myApplication) {
        this.myApplication = myApplication;
        this.myApplication.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        showAdIfAvailable();
    }

    /**
     * Returns at once while an ad is cached. Otherwise it starts an asynchronous portrait load
     * with the app-open unit ID. On success the ad waits for the next showAdIfAvailable; on
     * failure only a log line is written, and the next attempt comes from the next show call.
     */
    public void fetchAd() {
        if (isAdAvailable()) {
            return;
        }

        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        AppOpenManager.this.appOpenAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.e(LOG_TAG, "onAdFailedToLoad: " + loadAdError.getMessage());
                    }
                };
        AdRequest request = getAdRequest();
        AppOpenAd.load(
                myApplication, AdsCallMethod.getAdID(myApplication.getApplicationContext(), AdType.Google_App_Open_ID.name()), request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    private AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    public boolean isAdAvailable() {
        return appOpenAd != null;
    }

    /**
     * If the conditions fail, it falls back to fetchAd, which does nothing while an ad is already
     * cached, for example when the foreground activity is the splash screen.
     */
    public void showAdIfAvailable() {
        // The splash screen never shows the app open ad
        if (!isShowingAd && isAdAvailable()
                && !currentActivity.getClass().getName().equals(SplashActivity.class.getName())) {
            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Clearing before fetchAd matters, because fetchAd returns early while
                            // appOpenAd is set and no new ad would load otherwise.
                            appOpenAd = null;
                            isShowingAd = false;
                            fetchAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            appOpenAd = null;
                            fetchAd();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            isShowingAd = true;
                        }
                    };
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            appOpenAd.show(currentActivity);

        } else {
            Log.e(LOG_TAG, "not Ad Available: ");
            fetchAd();
        }
    }

    /**
     * ActivityLifecycleCallback methods
     */

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        Log.e(LOG_TAG, "onActivityCreated: ");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.e(LOG_TAG, "onActivityStarted: ");
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.e(LOG_TAG, "onActivityResumed: ");
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.e(LOG_TAG, "onActivityStopped: ");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.e(LOG_TAG, "onActivityPaused: ");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        Log.e(LOG_TAG, "onActivitySaveInstanceState: ");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.e(LOG_TAG, "onActivityDestroyed: ");
        // Cleared when any activity is destroyed, even one that is not current, until the next
        // start or resume sets it again.
        currentActivity = null;
    }
}
