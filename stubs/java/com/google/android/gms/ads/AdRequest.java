// Stand-in for the Google Mobile Ads SDK, which no registry here serves. Ads are not served:
// every load answers "no fill" on the main thread after the call returns.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
