package com.rennetra.model;

/** The reply of an ID card link request: the path of the card's file on the server. */
public class DownloadIdCardModel {

    private int status_code;
    private String message;
    private String redirectUrl;

    public int getStatus_code() {
        return status_code;
    }

    public String getMessage() {
        return message;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }
}
