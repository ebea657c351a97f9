/*
 * Sends the user's edited medical details to the server as a PUT to that user's medical-history
 * path and keeps the parsed reply. The constructor fixes every value. The base class builds the
 * request from getPath, getMethod and getBody, then hands the reply body to parseResponse.
 */
package com.rennetra.api;

import android.content.Context;

import com.rennetra.model.EditMedicalHistoryModel;

import org.json.JSONObject;

/** Saves the changed medical history of the user (request 17). */
public class EditMedicalHistoryApi extends APIBaseClass {

    private final String userId;
    private final String name;
    private final String age;
    private final String weight;
    private final String bloodGroup;
    private final String allergies;
    private final String medication;
    /**
     * Null until parseResponse has run, so getResponse returns null before the reply arrives.
     */
    private EditMedicalHistoryModel response;

    public EditMedicalHistoryApi(Context context, String userId, String name, String age, String weight,
                                 String bloodGroup, String allergies, String medication, String authToken) {
        super(context);
        this.userId = userId;
        this.name = name;
        this.age = age;
        this.weight = weight;
        this.bloodGroup = bloodGroup;
        this.allergies = allergies;
        this.medication = medication;
        this.authToken = authToken;
    }

    @Override
    protected String getPath() {
        // The user id is joined in without encoding; for id 42 the path is
        // api/users/42/medical-history.
        return "api/users/" + userId + "/medical-history";
    }

    @Override
    protected String getMethod() {
        return "PUT";
    }

    @Override
    protected JSONObject getBody() throws Exception {
        // Every value, age and weight included, goes as a JSON string under a snake_case key such
        // as blood_group; a null value drops its key, as JSONObject.put does with null.
        return new JSONObject().put("name", name).put("age", age).put("weight", weight).put("blood_group", bloodGroup)
                .put("allergies", allergies).put("medication", medication);
    }

    @Override
    protected void parseResponse(String body) {
        response = GSON.fromJson(body, EditMedicalHistoryModel.class);
    }

    public EditMedicalHistoryModel getResponse() {
        return response;
    }
}
