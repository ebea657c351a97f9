/*
 * Posts one new emergency contact for a user under the caller's token and keeps the parsed reply.
 * The fields become a JSON body, and the base class sends it off the main thread. It parses a 2xx
 * reply into response and only then calls back on the main thread.
 */
package com.rennetra.api;

import android.content.Context;

import com.rennetra.model.AddEmergencyContactModel;

import org.json.JSONObject;

/** Adds an emergency contact with its three numbers and the default one (request 13). */
public class AddEmergencyContactsApi extends APIBaseClass {

    private final String userId;
    private final String name;
    private final String home;
    private final String mobile;
    private final String work;
    private final String relation;
    private final String defaultContact;
    private AddEmergencyContactModel response;

    public AddEmergencyContactsApi(Context context, String userId, String name, String home, String mobile, String work,
                                   String relation, String defaultContact, String authToken) {
        super(context);
        this.userId = userId;
        this.name = name;
        this.home = home;
        this.mobile = mobile;
        this.work = work;
        this.relation = relation;
        this.defaultContact = defaultContact;
        // Replaces the token the base constructor read from preferences; an empty one sends no
        // Authorization header.
        this.authToken = authToken;
    }

    @Override
    protected String getPath() {
        // userId 42 gives api/users/42/emergency-contacts under the server address.
        return "api/users/" + userId + "/emergency-contacts";
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

    @Override
    protected JSONObject getBody() throws Exception {
        // A null argument drops its key, since JSONObject.put removes the mapping for a null
        // value.
        return new JSONObject().put("name", name).put("home", home).put("mobile", mobile).put("work", work)
                .put("relation", relation).put("default_contact_number", defaultContact);
    }

    @Override
    protected void parseResponse(String body) {
        response = GSON.fromJson(body, AddEmergencyContactModel.class);
    }

    /**
     * Null until a 2xx reply has been parsed, so read it in onApiResponse.
     */
    public AddEmergencyContactModel getResponse() {
        return response;
    }
}
