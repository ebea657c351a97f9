package com.rennetra.model;

/** The reply to a feedback text. */
public class FeedbackResponseModel {

    private int status_code;
    private String message;

    public int getStatus_code() {
        return status_code;
    }

    public String getMessage() {
        return message;
    }
}
