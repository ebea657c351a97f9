package com.rennetra.model;

/** The reply of saving the medical history (status 1 when saved). */
public class EditMedicalHistoryModel {

    private int status_code;
    private String message;

    public int getStatus_code() {
        return status_code;
    }

    public String getMessage() {
        return message;
    }
}
