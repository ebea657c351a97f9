/*
 * Posts an email with the device id to the email validate path. The reply is parsed into a
 * VerifyEmailAddressResponseModel, which getResponseModel returns once the parse has run.
 */
package com.rennetra.api;

import android.content.Context;

import com.rennetra.model.VerifyEmailAddressResponseModel;

import org.json.JSONObject;

/** Looks the email up; for a new user the server sends a one-time code (request 50). */
public class ValidateEmailApi extends APIBaseClass {

    private final String email;
    private final String deviceId;
    /**
     * Null until parseResponse runs.
     */
    private VerifyEmailAddressResponseModel responseModel;

    public ValidateEmailApi(Context context, String email, String deviceId) {
        super(context);
        this.email = email;
        this.deviceId = deviceId;
    }

    @Override
    protected String getPath() {
        return "api/auth/email/validate";
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

    @Override
    protected JSONObject getBody() throws Exception {
        // The device id travels under device_id, the same key the PIN login sends; a null value
        // drops its key.
        return new JSONObject().put("email", email).put("device_id", deviceId);
    }

    @Override
    protected void parseResponse(String body) {
        responseModel = GSON.fromJson(body, VerifyEmailAddressResponseModel.class);
    }

    public VerifyEmailAddressResponseModel getResponseModel() {
        return responseModel;
    }
}
