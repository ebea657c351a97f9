/*
 * Fetches the concierge card with a GET that carries the user id in the query string and sends the
 * stored session token.
 */
package com.rennetra.api;

import android.content.Context;

import com.rennetra.model.CallAConciergeDataApiResponseModel;

/** Fetches the concierge card of the user's employer (request 27). */
public class CallAConciergeDataApi extends APIBaseClass {

    private final String userId;
    private CallAConciergeDataApiResponseModel responseModel;

    public CallAConciergeDataApi(Context context, String userId) {
        super(context);
        this.userId = userId;
    }

    @Override
    protected String getPath() {
        // userId 42 gives api/concierge?user_id=42, appended to the server_url setting.
        return "api/concierge?user_id=" + userId;
    }

    @Override
    protected void parseResponse(String body) {
        responseModel = GSON.fromJson(body, CallAConciergeDataApiResponseModel.class);
    }

    /**
     * Null before a 2xx reply has been parsed.
     */
    public CallAConciergeDataApiResponseModel getResponseModel() {
        return responseModel;
    }
}
