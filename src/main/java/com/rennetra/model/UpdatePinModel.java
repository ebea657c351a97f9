package com.rennetra.model;

/** The reply of setting a new PIN. */
public class UpdatePinModel {

    private int status_code;
    private String message;

    public int getStatus_code() {
        return status_code;
    }

    public String getMessage() {
        return message;
    }
}
