/*
 * Posts an email with a service key to the service-key verify path. It parses the reply into a
 * VerifyServiceKeyResponseModel that getResponse returns.
 */
package com.rennetra.api;

import android.content.Context;

import com.rennetra.model.VerifyServiceKeyResponseModel;

import org.json.JSONObject;

/** Checks the employer's service key and sends a one-time code (request 25). */
public class VerifyServiceKeyNewApi extends APIBaseClass {

    private final String email;
    private final String serviceKey;
    /**
     * Null until parseResponse runs.
     */
    private VerifyServiceKeyResponseModel responseModel;

    public VerifyServiceKeyNewApi(Context context, String email, String serviceKey) {
        super(context);
        this.email = email;
        this.serviceKey = serviceKey;
    }

    @Override
    protected String getPath() {
        return "api/auth/service-key/verify";
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

    @Override
    protected JSONObject getBody() throws Exception {
        // Both values go as JSON strings under email and service_key; a null value drops its key.
        return new JSONObject().put("email", email).put("service_key", serviceKey);
    }

    @Override
    protected void parseResponse(String body) {
        responseModel = GSON.fromJson(body, VerifyServiceKeyResponseModel.class);
    }

    public VerifyServiceKeyResponseModel getResponse() {
        return responseModel;
    }
}
