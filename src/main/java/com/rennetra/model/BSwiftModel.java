package com.rennetra.model;

/**
 * The reply of a single-sign-on call: the app-level status and the signed-in page to open (empty
 * when the server has none for this user).
 */
public class BSwiftModel {

    private int status_code;
    private String redirect_url;

    public int getStatus_code() {
        return status_code;
    }

    public String getRedirect_url() {
        return redirect_url;
    }
}
