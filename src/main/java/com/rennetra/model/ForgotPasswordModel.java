package com.rennetra.model;

/** The reply of the one-time code calls (send and verify). */
public class ForgotPasswordModel {

    private int status_code;
    private String message;
    private String play_store_target;
    private Long user_id;

    public int getStatus_code() {
        return status_code;
    }

    public String getMessage() {
        return message;
    }

    public String getPlay_store_target() {
        return play_store_target;
    }

    public Long getUser_id() {
        return user_id;
    }
}
