/*
 * Posts email, PIN and device id to the login path, the same path LoginApi posts to. It reads the
 * reply as PasswordValidateResponseNew for getResponse.
 */
package com.rennetra.api;

import android.content.Context;

import com.rennetra.model.PasswordValidateResponseNew;

import org.json.JSONObject;

/** Logs in with the email and the encoded PIN (request 23). */
public class ValidatePasswordApi extends APIBaseClass {

    private final String email;
    private final String pin;
    private final String deviceId;
    /**
     * Null until a reply has been parsed.
     */
    private PasswordValidateResponseNew responseModel;

    public ValidatePasswordApi(Context context, String email, String pin, String deviceId) {
        super(context);
        this.email = email;
        this.pin = pin;
        this.deviceId = deviceId;
    }

    @Override
    protected String getPath() {
        return "api/auth/login";
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

    @Override
    protected JSONObject getBody() throws Exception {
        // The PIN goes into the body as the caller passed it; nothing here encodes or checks it.
        return new JSONObject().put("email", email).put("pin", pin).put("device_id", deviceId);
    }

    @Override
    protected void parseResponse(String body) {
        responseModel = GSON.fromJson(body, PasswordValidateResponseNew.class);
    }

    public PasswordValidateResponseNew getResponse() {
        return responseModel;
    }
}
