/*
 * Fetches a user's emergency contacts from a path built on the user id. It stores the given token
 * in the base class's authToken field and parses the reply for getResponseModel.
 */
package com.rennetra.api;

import android.content.Context;

import com.rennetra.model.ViewEmergencyContactsModel;

/** Lists the user's emergency contacts (request 18). */
public class ViewEmergencyContactsApi extends APIBaseClass {

    private final String userId;
    private ViewEmergencyContactsModel responseModel;

    public ViewEmergencyContactsApi(Context context, String userId, String authToken) {
        super(context);
        this.userId = userId;
        this.authToken = authToken;
    }

    @Override
    protected String getPath() {
        // The id is joined in unencoded, so it must already be path-safe; for id 7 the path is
        // api/users/7/emergency-contacts.
        return "api/users/" + userId + "/emergency-contacts";
    }

    @Override
    protected void parseResponse(String body) {
        responseModel = GSON.fromJson(body, ViewEmergencyContactsModel.class);
    }

    public ViewEmergencyContactsModel getResponseModel() {
        return responseModel;
    }
}
