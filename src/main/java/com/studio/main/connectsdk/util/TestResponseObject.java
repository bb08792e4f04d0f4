package com.studio.main.connectsdk.util;

/**
 * Outcome of the last cast request as the player records it.
 */
public class TestResponseObject {
    /**
     * isSuccess is stored as given and is not derived from httpResponseCode.
     */
    public final boolean isSuccess;
    public final int httpResponseCode;
    public final String responseMessage;

    public TestResponseObject(boolean isSuccess, int httpResponseCode, String responseMessage) {
        this.isSuccess = isSuccess;
        this.httpResponseCode = httpResponseCode;
        this.responseMessage = responseMessage;
    }
}
