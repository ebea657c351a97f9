/*
 * Deletes one emergency contact under the caller's token. The request carries no body, since
 * getBody stays null, and the reply is parsed into a model for the success callback.
 */
package com.rennetra.api;

import android.content.Context;

import com.rennetra.model.DeleteEmergencyContactsModel;

/** Removes one of the user's emergency contacts (request 20). */
public class DeleteEmergencyContactsApi extends APIBaseClass {

    private final String userId;
    private final String contactId;
    private DeleteEmergencyContactsModel responseModel;

    public DeleteEmergencyContactsApi(Context context, String userId, String contactId, String authToken) {
        super(context);
        this.userId = userId;
        this.contactId = contactId;
        this.authToken = authToken;
    }

    @Override
    protected String getPath() {
        // userId 42 and contactId 7 give api/users/42/emergency-contacts/7.
        return "api/users/" + userId + "/emergency-contacts/" + contactId;
    }

    @Override
    protected String getMethod() {
        return "DELETE";
    }

    @Override
    protected void parseResponse(String body) {
        responseModel = GSON.fromJson(body, DeleteEmergencyContactsModel.class);
    }

    /**
     * Null until a 2xx reply has been parsed.
     */
    public DeleteEmergencyContactsModel getResponseModel() {
        return responseModel;
    }
}
