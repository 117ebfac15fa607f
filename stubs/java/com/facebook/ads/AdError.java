// Stand-in for the Facebook Audience Network SDK, which no registry here serves. Ads are not
// served: every load answers "no fill" on the main thread after the call returns.
package com.facebook.ads;

public class AdError {

    private final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
