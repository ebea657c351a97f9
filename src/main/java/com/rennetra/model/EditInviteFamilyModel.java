package com.rennetra.model;

/** The reply of inviting or editing a family member. */
public class EditInviteFamilyModel {

    private int status_code;
    private String message;

    public int getStatus_code() {
        return status_code;
    }

    public String getMessage() {
        return message;
    }
}
