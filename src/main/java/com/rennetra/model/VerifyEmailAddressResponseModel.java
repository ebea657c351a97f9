package com.rennetra.model;

/** The email lookup reply: 200 a known user, 201 a new one with a code sent, 202 a service key needed, 400 unknown, 402 a PIN to renew. */
public class VerifyEmailAddressResponseModel {

    private int status_code;
    private String message;
    private String first_name;
    private boolean is_servicekey_enabled;

    public int getStatus_code() {
        return status_code;
    }

    public String getMessage() {
        return message;
    }

    public String getFirst_name() {
        return first_name;
    }

    public boolean isIs_servicekey_enabled() {
        return is_servicekey_enabled;
    }
}
