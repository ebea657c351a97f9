package com.tarento.android.bean;

/**
 * What a request that did not succeed hands to its callback: 1004 when the device is offline,
 * 1007 when the server does not answer, otherwise the HTTP status with the server's message and
 * raw reply.
 */
public class ConnectionResponse {

    private final int responseCode;
    private final String errorMessage;
    private final String responseString;

    public ConnectionResponse(int responseCode, String errorMessage, String responseString) {
        this.responseCode = responseCode;
        this.errorMessage = errorMessage;
        this.responseString = responseString;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /** The raw reply body, or null when there was none. */
    public String getResponseString() {
        return responseString;
    }
}
