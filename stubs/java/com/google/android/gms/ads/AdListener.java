// Stand-in for the Google Mobile Ads SDK, which no registry here serves. Ads are not served:
// every load answers "no fill" on the main thread after the call returns.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }
}
