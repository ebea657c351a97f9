package com.rennetra.model;

import com.google.gson.annotations.SerializedName;

/** The service key check: 200 or 201 when the key is right and a code was sent. */
public class VerifyServiceKeyResponseModel {

    @SerializedName("status_code")
    private int statusCode;
    private String message;
    @SerializedName("employer_id")
    private String employerId;

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public String getEmployerId() {
        return employerId;
    }
}
