package com.rennetra.model;

import java.util.List;

/** The call-for-help card: logo, title, body lines and the call, mail and text contacts. */
public class CallForHelpDataApiReponseModel {

    private int status_code;
    private String message;
    private String phone;
    private String email;
    private String sms;
    private String logoUrl;
    private String title;
    private List<String> body;

    public int getStatus_code() {
        return status_code;
    }

    public String getMessage() {
        return message;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getSms() {
        return sms;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getBody() {
        return body;
    }
}
