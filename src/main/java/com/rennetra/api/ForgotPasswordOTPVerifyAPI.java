/*
 * Posts an email and the code the user typed to the OTP verify path. The reply is parsed into the
 * same model the send step fills, so the caller reads the status and user id from getModel once
 * the call ends.
 */
package com.rennetra.api;

import android.content.Context;

import com.rennetra.model.ForgotPasswordModel;

import org.json.JSONObject;

/** Checks the one-time code sent to the email (request 36). */
public class ForgotPasswordOTPVerifyAPI extends APIBaseClass {

    private final String email;
    private final String otp;
    private ForgotPasswordModel responseModel;

    public ForgotPasswordOTPVerifyAPI(Context context, String email, String otp) {
        super(context);
        this.email = email;
        this.otp = otp;
    }

    @Override
    protected String getPath() {
        return "api/auth/otp/verify";
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

    @Override
    protected JSONObject getBody() throws Exception {
        // Both values go as strings under the keys email and otp; a null one is left out of the
        // body.
        return new JSONObject().put("email", email).put("otp", otp);
    }

    @Override
    protected void parseResponse(String body) {
        responseModel = GSON.fromJson(body, ForgotPasswordModel.class);
    }

    public ForgotPasswordModel getModel() {
        return responseModel;
    }
}
