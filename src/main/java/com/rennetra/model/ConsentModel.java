package com.rennetra.model;

import com.google.gson.annotations.SerializedName;

/**
 * The opened envelope of the wellness consent read and write: the app status, whether the user
 * consents to sharing wellness data, and the day they joined (yyyy-MM-dd, empty before consent).
 */
public class ConsentModel {

    @SerializedName("status_code")
    private int statusCode;
    @SerializedName("consent")
    private boolean consentStatus;
    @SerializedName("join_date")
    private String joinDate;

    public int getStatusCode() {
        return statusCode;
    }

    public boolean getConsentStatus() {
        return consentStatus;
    }

    public String getJoinDate() {
        return joinDate;
    }
}
