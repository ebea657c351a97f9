/*
 * Fetches the call-for-help card with a GET that carries the user id as a query parameter and
 * sends the stored session token.
 */
package com.rennetra.api;

import android.content.Context;

import com.rennetra.model.CallForHelpDataApiReponseModel;

/** Fetches the call-for-help card of the user's employer (request 37). */
public class CallForHelpDataApi extends APIBaseClass {

    private final String userId;
    private CallForHelpDataApiReponseModel responseModel;

    public CallForHelpDataApi(Context context, String userId) {
        super(context);
        this.userId = userId;
    }

    @Override
    protected String getPath() {
        // userId 42 gives api/call-for-help?user_id=42 under the server address.
        return "api/call-for-help?user_id=" + userId;
    }

    @Override
    protected void parseResponse(String body) {
        responseModel = GSON.fromJson(body, CallForHelpDataApiReponseModel.class);
    }

    /**
     * Null until the success callback; not set when the call fails.
     */
    public CallForHelpDataApiReponseModel getResponseModel() {
        return responseModel;
    }
}
