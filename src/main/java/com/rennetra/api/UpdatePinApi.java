/*
 * Posts a user id, the new PIN and a mode to the PIN path and keeps the parsed UpdatePinModel for
 * getResponse.
 */
package com.rennetra.api;

import android.content.Context;

import com.rennetra.model.UpdatePinModel;

import org.json.JSONObject;

/** Sets the new encoded PIN of a user whose code was verified (request 2). */
public class UpdatePinApi extends APIBaseClass {

    private final String userId;
    private final String pin;
    /**
     * Sent unchanged under the mode key; this class does not check its value.
     */
    private final String mode;
    private UpdatePinModel responseModel;

    public UpdatePinApi(Context context, String userId, String pin, String mode) {
        super(context);
        this.userId = userId;
        this.pin = pin;
        this.mode = mode;
    }

    @Override
    protected String getPath() {
        return "api/auth/pin";
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

    @Override
    protected JSONObject getBody() throws Exception {
        // All three values go as JSON strings, the PIN exactly as the caller passed it; a null
        // value drops its key from the body.
        return new JSONObject().put("user_id", userId).put("pin", pin).put("mode", mode);
    }

    @Override
    protected void parseResponse(String body) {
        responseModel = GSON.fromJson(body, UpdatePinModel.class);
    }

    public UpdatePinModel getResponse() {
        return responseModel;
    }
}
