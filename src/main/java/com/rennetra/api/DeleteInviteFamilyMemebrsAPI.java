/*
 * Deletes an invited family member by id with a bodiless DELETE sent under the caller's token, and
 * keeps the parsed reply.
 */
package com.rennetra.api;

import android.content.Context;

import com.rennetra.model.DeleteInviteFamilyModel;

/** Removes an invited family member (request 34). */
public class DeleteInviteFamilyMemebrsAPI extends APIBaseClass {

    private final String memberId;
    private DeleteInviteFamilyModel response;

    public DeleteInviteFamilyMemebrsAPI(Context context, String memberId, String authToken) {
        super(context);
        this.memberId = memberId;
        this.authToken = authToken;
    }

    @Override
    protected String getPath() {
        // memberId "7" gives api/family-members/7, the same path the edit's PUT uses.
        return "api/family-members/" + memberId;
    }

    @Override
    protected String getMethod() {
        return "DELETE";
    }

    @Override
    protected void parseResponse(String body) {
        response = GSON.fromJson(body, DeleteInviteFamilyModel.class);
    }

    /**
     * Null until a 2xx reply parses.
     */
    public DeleteInviteFamilyModel getResponse() {
        return response;
    }
}
