package com.rennetra.model;

/** The reply of removing a family member. */
public class DeleteInviteFamilyModel {

    private int status_code;
    private String message;

    public int getStatus_code() {
        return status_code;
    }

    public String getMessage() {
        return message;
    }
}
