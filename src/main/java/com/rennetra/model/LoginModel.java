/*
 * The older login reply, read only: the status code and message, then the user's id, PIN and
 * session token, the store target and a change-password value. Every field except status_code is a
 * String, including change_password, which is not a boolean flag.
 */
package com.rennetra.model;

/** The reply of the older login call. */
public class LoginModel {

    private int status_code;
    private String message;
    private String user_id;
    private String user_pin;
    private String auth_token;
    private String play_store_target;
    private String change_password;

    public int getStatus_code() {
        return status_code;
    }

    public String getMessage() {
        return message;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser_pin() {
        return user_pin;
    }

    public String getAuth_token() {
        return auth_token;
    }

    public String getPlay_store_target() {
        return play_store_target;
    }

    public String getChange_password() {
        return change_password;
    }
}
