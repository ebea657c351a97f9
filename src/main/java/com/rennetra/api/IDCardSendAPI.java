package com.rennetra.api;

import android.content.Context;

import com.rennetra.model.IdCardResponseModel;

import org.json.JSONObject;

/**
 * Uploads ID cards: {"idCards": [[side, …], …]}, one inner array per card and one entry per side
 * (id, name, data as a base64 data URI, isFront, planType); an empty id adds a card.
 */
public class IDCardSendAPI extends APIBaseClass {

    private final JSONObject body;
    private IdCardResponseModel response;

    public IDCardSendAPI(Context context, String authToken, JSONObject body) {
        super(context);
        this.authToken = authToken;
        this.body = body;
    }

    @Override
    protected String getPath() {
        return "api/id-cards";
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
        response = GSON.fromJson(reply, IdCardResponseModel.class);
    }

    public IdCardResponseModel getResponse() {
        return response;
    }
}
