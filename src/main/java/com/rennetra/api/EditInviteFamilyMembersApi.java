/*
 * Updates an invited family member with a PUT of a JSON body built from the constructor's fields,
 * under the caller's token. The base class sends it off the main thread, parses a 2xx reply into
 * responseModel, then calls back on the main thread.
 */
package com.rennetra.api;

import android.content.Context;

import com.rennetra.model.EditInviteFamilyModel;

import org.json.JSONObject;

/** Saves the changed details of an invited family member (request 33); dob is yyyy-MM-dd. */
public class EditInviteFamilyMembersApi extends APIBaseClass {

    /**
     * Held as an int, so the path shows it in decimal; for example, 7 gives api/family-members/7.
     */
    private final int memberId;
    private final String firstName;
    private final String lastName;
    private final String email;
    private final String gender;
    private final String dob;
    private final String relation;
    private EditInviteFamilyModel responseModel;

    public EditInviteFamilyMembersApi(Context context, int memberId, String firstName, String lastName, String email,
                                      String gender, String dob, String relation, String authToken) {
        super(context);
        this.memberId = memberId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.gender = gender;
        this.dob = dob;
        this.relation = relation;
        this.authToken = authToken;
    }

    @Override
    protected String getPath() {
        return "api/family-members/" + memberId;
    }

    @Override
    protected String getMethod() {
        return "PUT";
    }

    @Override
    protected JSONObject getBody() throws Exception {
        // Keys are snake_case, and a null field drops its key, so that value is left out of the
        // body.
        return new JSONObject().put("first_name", firstName).put("last_name", lastName).put("email", email)
                .put("gender", gender).put("dob", dob).put("relation", relation);
    }

    @Override
    protected void parseResponse(String body) {
        responseModel = GSON.fromJson(body, EditInviteFamilyModel.class);
    }

    /**
     * Null before a 2xx reply has been parsed.
     */
    public EditInviteFamilyModel getResponseModel() {
        return responseModel;
    }
}
