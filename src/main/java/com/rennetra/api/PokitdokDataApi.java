package com.rennetra.api;

import android.content.Context;

import com.rennetra.model.PokitdokApiResponseModel;

/** The signed-in link of the Pokitdok site for the stored session (request 39). */
public class PokitdokDataApi extends APIBaseClass {

    public PokitdokApiResponseModel response;

    public PokitdokDataApi(Context context) {
        super(context);
    }

    @Override
    protected String getPath() {
        return "api/sso/pokitdok";
    }

    @Override
    protected void parseResponse(String body) {
        response = GSON.fromJson(body, PokitdokApiResponseModel.class);
    }
}
