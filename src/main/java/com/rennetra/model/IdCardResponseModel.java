package com.rennetra.model;

/** The reply of an ID card upload or removal. */
public class IdCardResponseModel {

    private int status_code;
    private String message;

    public int getStatus_code() {
        return status_code;
    }

    public String getMessage() {
        return message;
    }
}
