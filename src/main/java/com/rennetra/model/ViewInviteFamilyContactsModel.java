package com.rennetra.model;

import java.util.List;

/** The reply of the family member list: at most five members. */
public class ViewInviteFamilyContactsModel {

    private int status_code;
    private String message;
    private List<InviteFamilyModel> result;

    public int getStatus_code() {
        return status_code;
    }

    public String getMessage() {
        return message;
    }

    public List<InviteFamilyModel> getResult() {
        return result;
    }
}
