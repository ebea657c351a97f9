/*
 * Reads the invited family members from the family-members path, the path the invite call posts
 * to, and parses them for getResponse.
 */
package com.rennetra.api;

import android.content.Context;

import com.rennetra.model.ViewInviteFamilyContactsModel;

/** Lists the family members the user has invited (request 32). */
public class ViewInviteFamilyMembersApi extends APIBaseClass {

    private ViewInviteFamilyContactsModel response;

    public ViewInviteFamilyMembersApi(Context context, String authToken) {
        super(context);
        // The token is kept in the base class's field, not in this class.
        this.authToken = authToken;
    }

    @Override
    protected String getPath() {
        return "api/family-members";
    }

    @Override
    protected void parseResponse(String body) {
        response = GSON.fromJson(body, ViewInviteFamilyContactsModel.class);
    }

    public ViewInviteFamilyContactsModel getResponse() {
        return response;
    }
}
