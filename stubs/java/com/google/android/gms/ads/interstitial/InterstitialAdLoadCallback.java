// Stand-in for the Google Mobile Ads SDK, which no registry here serves. Ads are not served:
// every load answers "no fill" on the main thread after the call returns.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {

    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
