package com.rennetra.api;

import android.content.Context;

import com.rennetra.model.IdCardDBModel;

import app.db.IdCardDbHelper;

/** Fetches the user's ID cards (request 41) and keeps them in the local database the list reads. */
public class IDCardGetAPI extends APIBaseClass {

    private IdCardDBModel response;

    public IDCardGetAPI(Context context, String authToken) {
        super(context);
        this.authToken = authToken;
        IdCardDbHelper.init(context);
    }

    @Override
    protected String getPath() {
        return "api/id-cards";
    }

    @Override
    protected void parseResponse(String body) {
        response = GSON.fromJson(body, IdCardDBModel.class);
        if (response != null && response.getStatus_code() == 200) {
            IdCardDbHelper.getInstance().saveIdCards(response.getIdCards());
        }
    }

    /** The reply, with its status. */
    public IdCardDBModel getListResponse() {
        return response;
    }

    /** The reply's cards. */
    public IdCardDBModel getIdCardModel() {
        return response;
    }
}
