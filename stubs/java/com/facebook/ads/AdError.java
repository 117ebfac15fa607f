// Stand-in for the Facebook Audience Network SDK, which no registry here serves. Ads are not
// served: every load answers "no fill" on the main thread after the call returns.
package com.facebook.ads;

public class AdError {

    public static final int NO_FILL_ERROR_CODE = 1001;

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
