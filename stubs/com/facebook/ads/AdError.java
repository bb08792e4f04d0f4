// Stand-in for com.facebook.ads.AdError (Meta Audience Network SDK).
package com.facebook.ads;

public class AdError {
    private final String errorMessage;

    /**
     * Only a message; the SDK's AdError also carries an error code.
     */
    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
