package com.rennetra.api;

import android.content.Context;

import com.rennetra.model.VersionControlResultModel;

/** The newest build the server offers and the about, contact and terms links (request 40). */
public class VersionControlAPI extends APIBaseClass {

    private VersionControlResultModel responseModel;

    public VersionControlAPI(Context context) {
        super(context);
    }

    @Override
    protected String getPath() {
        return "api/app/version?platform=android";
    }

    @Override
    protected void parseResponse(String body) {
        responseModel = GSON.fromJson(body, VersionControlResultModel.class);
    }

    public VersionControlResultModel getResponseModel() {
        return responseModel;
    }
}
