package com.rennetra.api;

import android.content.Context;

import com.rennetra.model.IdCardResponseModel;

import org.json.JSONObject;

/** Removes an ID card, or one side of it (request 43): {id, isFront, isBack, auth_token, time_stamp}. */
public class IDCardSDeleteAPI extends APIBaseClass {

    private final JSONObject body;
    private IdCardResponseModel deleteResponse;

    public IDCardSDeleteAPI(Context context, String authToken, JSONObject body) {
        super(context);
        this.authToken = authToken;
        this.body = body;
    }

    @Override
    protected String getPath() {
        return "api/id-cards/delete";
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

    @Override
    protected JSONObject getBody() {
        return body;
    }

    @Override
    protected void parseResponse(String reply) {
        deleteResponse = GSON.fromJson(reply, IdCardResponseModel.class);
    }

    public IdCardResponseModel getDeleteResponse() {
        return deleteResponse;
    }
}
