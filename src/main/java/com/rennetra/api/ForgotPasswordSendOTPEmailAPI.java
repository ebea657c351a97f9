/*
 * Posts an email with the app's package name to the OTP send path and keeps the parsed reply for
 * getModel. The model is the one the verify step also fills, and it carries a play_store_target
 * beside the status and message.
 */
package com.rennetra.api;

import android.content.Context;

import com.rennetra.model.ForgotPasswordModel;

import org.json.JSONObject;

/** Sends a one-time code to the email to renew the PIN (request 35). */
public class ForgotPasswordSendOTPEmailAPI extends APIBaseClass {

    private final String email;
    private final String packageName;
    private ForgotPasswordModel responseModel;

    public ForgotPasswordSendOTPEmailAPI(Context context, String email, String packageName) {
        super(context);
        this.email = email;
        this.packageName = packageName;
    }

    @Override
    protected String getPath() {
        return "api/auth/otp/send";
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

    @Override
    protected JSONObject getBody() throws Exception {
        // The package name travels as package_name next to the email, and a null value drops its
        // key.
        return new JSONObject().put("email", email).put("package_name", packageName);
    }

    @Override
    protected void parseResponse(String body) {
        responseModel = GSON.fromJson(body, ForgotPasswordModel.class);
    }

    public ForgotPasswordModel getModel() {
        return responseModel;
    }
}
