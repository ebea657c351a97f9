package com.rennetra.model;

/** The reply of removing an emergency contact (status 1 when done). */
public class DeleteEmergencyContactsModel {

    private int status_code;
    private String message;

    public int getStatus_code() {
        return status_code;
    }

    public String getMessage() {
        return message;
    }
}
