// Stand-in for the ad SDK's AdError: why an ad was not shown.
package com.facebook.ads;

public class AdError {
    private final String errorMessage;

    /**
     * Takes only a message; the SDK's AdError also carries a numeric code from getErrorCode.
     */
    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
