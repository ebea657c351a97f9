package com.rennetra.model;

import java.util.List;

/** The reply of the emergency contact list: at most two contacts. */
public class ViewEmergencyContactsModel {

    private int status_code;
    private String message;
    private List<EmergencyDetailModel> emergency_contact_details;

    public int getStatus_code() {
        return status_code;
    }

    public String getMessage() {
        return message;
    }

    public List<EmergencyDetailModel> getEmergency_contact_details() {
        return emergency_contact_details;
    }
}
