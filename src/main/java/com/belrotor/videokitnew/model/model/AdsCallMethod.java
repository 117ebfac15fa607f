/*
 * Decides whether an interstitial runs before a screen change, picks the network, and then hands
 * control back through a callback. loadSequenceAd rolls the odds in shouldShowAd and takes the
 * next token from the persisted round-robin in getNextLoadAds. It then runs loadGoogle or
 * loadFacebook, each of which shows a waiting dialog, arms a 30-second timeout and loads the ad.
 * The listener, timer and discontinueAd flag are static and shared, so starting a new flow cancels
 * the previous timer and resets the flag. Skipping, dismissal, load failure and timeout all call
 * showComplete, which the caller uses to continue.
 */
package com.belrotor.videokitnew.model.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.belrotor.videokitnew.R;
import com.belrotor.videokitnew.network.PreferenceConnector;
import com.belrotor.videokitnew.utils.Constant;
import com.facebook.ads.Ad;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Random;

public class AdsCallMethod {

    /**
     * Shared by every static method and set only by the constructor, so an instance must be built
     * before any load runs; building another replaces the listener for all callers.
     */
    public static AdsCallMethodCallbackListener adsCallMethodCallbackListener;
    /**
     * Reset to false by each load and set once the timeout has continued the flow; load callbacks
     * check it so a late ad is neither shown nor continued a second time.
     */
    public static boolean discontinueAd;
    /**
     * Timeout of the current load; each load cancels the previous one first so an old onFinish
     * cannot continue during a new flow.
     */
    public static CountDownTimer countDownTimer;
    public static Intent intent;
    public static Activity activity;
    public static String TAG = AdsCallMethod.class.getSimpleName();

    //=======================INTERTIAL AD===========================

    public interface AdsCallMethodCallbackListener {
        /**
         * Receives the intent and activity to continue with once the ad step is over.
         */
        void showComplete(Intent intent, Activity activity);
    }

    public AdsCallMethod(AdsCallMethodCallbackListener adsCallMethodCallbackListener) {
        this.adsCallMethodCallbackListener = adsCallMethodCallbackListener;
    }

    /**
     * Skips straight to showComplete when shouldShowAd loses the roll or the response has no
     * ads_sequence. Token "g" runs Google, "f" runs Facebook, and anything else also skips. Tokens
     * are not trimmed, so with "g, f" the second token is " f" and that turn skips.
     */
    public static void loadSequenceAd(Activity activity, Intent intent) {

        if (shouldShowAd()) {

            if (Constant.adResponse != null && Constant.adResponse.getFlags() != null && Constant.adResponse.getFlags().getAds_sequence() != null) {

                AdsCallMethod.intent = intent;
                AdsCallMethod.activity = activity;

                String mAds = getNextLoadAds(activity);
                if (mAds.equals("g")) {
                    loadGoogle(activity, intent);
                } else if (mAds.equals("f")) {
                    loadFacebook(activity, intent);
                } else {
                    adsCallMethodCallbackListener.showComplete(intent, activity);
                }

            } else {
                adsCallMethodCallbackListener.showComplete(intent, activity);
            }
        } else {
            adsCallMethodCallbackListener.showComplete(intent, activity);
        }
    }

    public void startActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }

    /**
     * The first event wins. A load before the timeout cancels the timer and shows the ad,
     * continuing when it is dismissed or fails to show. A load failure continues at once. The
     * timeout continues and marks the flow discontinued. The dialog stays up while the ad shows
     * and is dismissed with it.
     */
    public static void loadGoogle(Activity context, final Intent intentParam) {

        Constant.showAdDialog(context);

        discontinueAd = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // 30,000 ms in 1,000 ms ticks; ticks only log the seconds left, e.g. 29, 28.
        countDownTimer = new CountDownTimer(1000 * 30, 1000) {
            public void onTick(long millisUntilFinished) {
                long sec = millisUntilFinished / 1000;
                Log.e(TAG, "onTick: " + sec);
            }

            public void onFinish() {
                Constant.dismissDialog();
                countDownTimer.cancel();
                // Setting the flag after continuing stops onAdLoaded from showing an ad that
                // arrives after this point.
                if (!discontinueAd) {
                    adsCallMethodCallbackListener.showComplete(intentParam, context);
                    discontinueAd = true;
                }
            }
        }.start();

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(context,getAdID(context, AdType.Google_InterstitialAd_ID.name()),
                adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        Log.e(TAG, "onAdLoaded");
                        // Cancelling here keeps the timeout from continuing while the ad is on
                        // screen; the Facebook onAdLoaded does the same.
                        countDownTimer.cancel();
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);
                                Constant.dismissDialog();
                                adsCallMethodCallbackListener.showComplete(intentParam, context);
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                Log.d("TAG", "The ad was shown.");
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d("TAG", "The ad was dismissed.");
                                Constant.dismissDialog();
                                adsCallMethodCallbackListener.showComplete(intentParam, context);
                            }
                        });
                        if (!discontinueAd) {
                            interstitialAd.show(context);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.e(TAG, loadAdError.getMessage());
                        Constant.dismissDialog();
                        countDownTimer.cancel();
                        // If the timeout already continued, a late failure must not continue
                        // again.
                        if (!discontinueAd) {
                            adsCallMethodCallbackListener.showComplete(intentParam, context);
                        }
                    }
                });
    }

    /**
     * Follows the loadGoogle pattern with a Facebook interstitial, except that the dialog is
     * dismissed as soon as the ad loads and a timeout always marks the flow discontinued before
     * continuing.
     */
    public static void loadFacebook(Activity context, final Intent intentParam) {

        Constant.showAdDialog(context);
        discontinueAd = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        countDownTimer = new CountDownTimer(1000 * 30, 1000) {
            public void onTick(long millisUntilFinished) {
                long sec = millisUntilFinished / 1000;
                Log.e(TAG, "onTick: " + sec);
            }

            public void onFinish() {
                Constant.dismissDialog();
                countDownTimer.cancel();
                discontinueAd = true;
                adsCallMethodCallbackListener.showComplete(intentParam, context);
            }
        }.start();

        com.facebook.ads.InterstitialAd interstitialAd = new com.facebook.ads.InterstitialAd(context,
                getAdID(context, AdType.Facebook_InterstitialAd_ID.name()));

        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e(TAG, "Interstitial ad dismissed.");
                // After a successful show, the flow continues only from here.
                adsCallMethodCallbackListener.showComplete(intentParam, context);
            }

            @Override
            public void onError(Ad ad, com.facebook.ads.AdError adError) {
                // Ad error callback
                Constant.dismissDialog();
                countDownTimer.cancel();
                if (!discontinueAd) {
                    adsCallMethodCallbackListener.showComplete(intentParam, context);
                }
                Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.e(TAG, "Interstitial ad is loaded and ready to be displayed!");
                countDownTimer.cancel();
                Constant.dismissDialog();
                if (!discontinueAd) {
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d(TAG, "Interstitial ad impression logged!");
            }
        };

        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());
    }

    /**
     * Only Google_InterstitialAd_ID, Facebook_InterstitialAd_ID, Google_App_Open_ID and
     * Google_Banner_ID map to resources; any other name, e.g. Google_Rewarded_ID, returns the
     * empty string.
     */
    public static String getAdID(Context context, String adType) {
        String adId = "";
        if (adType.equals(AdType.Google_InterstitialAd_ID.name())) {
            adId = context.getResources().getString(R.string.admob_interstitial_id);
        } else if (adType.equals(AdType.Facebook_InterstitialAd_ID.name())) {
            adId = context.getResources().getString(R.string.facebook_interstitial_id);
        } else if (adType.equals(AdType.Google_App_Open_ID.name())) {
            adId = context.getResources().getString(R.string.admob_app_open_id);
        } else if (adType.equals(AdType.Google_Banner_ID.name())) {
            adId = context.getResources().getString(R.string.admob_banner);
        }
        return adId;
    }

    /**
     * Walks the comma-separated, lower-cased ads_sequence round-robin, with the position kept in
     * preferences under AdsPosition so it carries across launches. With "g,f": stored 0 returns
     * "g" and stores 1, stored 1 returns "f" and stores 2, and stored 2 is past the end, so it
     * returns "g" and stores 1. The caller must already have checked that flags and ads_sequence
     * exist.
     */
    public static String getNextLoadAds(Activity context) {

        String type = Constant.adResponse.getFlags().getAds_sequence().getValue().toLowerCase();
        if (type != null && !type.equals("")) {
            String[] SequenceParts = type.split(",");

            if (SequenceParts != null && SequenceParts.length > 0) {

                int AdsPositionPos = PreferenceConnector.readInteger(context, "AdsPosition", 0);
                if (AdsPositionPos < SequenceParts.length) {
                    String NextAds = SequenceParts[AdsPositionPos];
                    Log.e(TAG, "getNextAds Load: " + NextAds);
                    PreferenceConnector.writeInteger(context, "AdsPosition", AdsPositionPos + 1);
                    return NextAds;
                } else {
                    String NextAds = SequenceParts[0];
                    PreferenceConnector.writeInteger(context, "AdsPosition", 1);
                    Log.e(TAG, "getNextAds Load: " + NextAds);
                    return NextAds;
                }
            }
        }
        // Reached for an empty value or one made only of commas such as ",", whose split yields no
        // parts; Facebook is then chosen.
        return "f";
    }

    //===============BANNER======================/

    public static void showGoogleBannerAds(Activity activity) {
        // The layout must contain native_banner_ad_container. When offline, nothing is added. When
        // online, each call builds, loads and appends a new standard banner, so two calls add two
        // banners.
        LinearLayout adContainerView = activity.findViewById(R.id.native_banner_ad_container);
        if (Constant.isConnected(activity)) {
            adContainerView.setVisibility(View.VISIBLE);
            AdView mAdView;
            mAdView = new AdView(activity);
            mAdView.setAdSize(AdSize.BANNER);
            mAdView.setAdUnitId(getAdID(activity, AdType.Google_Banner_ID.name()));
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.e(TAG, "onAdLoaded: ");
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Log.e(TAG, "onAdFailedToLoad: ");
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdClosed() {
                }
            });
            adContainerView.addView(mAdView);
        }
    }

    /**
     * Gives a 1-in-N chance, where N is the ads_priority value: nextInt(N) returns 0 to N-1 and
     * only 0 wins. So N=1 always shows and N=4 shows about one time in four. A missing response,
     * flags or priority, or an N of zero or less, means no ad.
     */
    public static boolean shouldShowAd() {
        if (Constant.adResponse != null && Constant.adResponse.getFlags() != null && Constant.adResponse.getFlags().getAds_priority() != null
                && Constant.adResponse.getFlags().getAds_priority().getValue() > 0) {
            Random random = new Random();
            int rand = random.nextInt(Constant.adResponse.getFlags().getAds_priority().getValue());
            return rand == 0;
        } else {
            return false;
        }
    }
}
