package com.rennetra.model;

/** The reply of adding an emergency contact: status 1 and the new contact's id. */
public class AddEmergencyContactModel {

    private int status_code;
    private String message;
    private int id;

    public int getStatus_code() {
        return status_code;
    }

    public String getMessage() {
        return message;
    }

    public int getId() {
        return id;
    }
}
