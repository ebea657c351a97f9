package com.rennetra.api;

import android.content.Context;

import com.rennetra.model.BSwiftModel;

/** The signed-in link of the bswift site for the stored session (request 54). */
public class BSwiftDataApi extends APIBaseClass {

    private BSwiftModel model;

    public BSwiftDataApi(Context context) {
        super(context);
    }

    @Override
    protected String getPath() {
        return "api/sso/bswift";
    }

    @Override
    protected void parseResponse(String body) {
        model = GSON.fromJson(body, BSwiftModel.class);
    }

    public BSwiftModel getModel() {
        return model;
    }
}
