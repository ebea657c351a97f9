/*
 * Fetches the benefits card with a GET, using the caller's token instead of the stored one, and
 * keeps the parsed reply.
 */
package com.rennetra.api;

import android.content.Context;

import com.rennetra.model.BenefitsCardResponseModel;

/** The user's benefits card: the client header and the plans by type (request 24). */
public class BenefitsCardApi extends APIBaseClass {

    private BenefitsCardResponseModel responseModel;

    public BenefitsCardApi(Context context, String authToken) {
        super(context);
        this.authToken = authToken;
    }

    @Override
    protected String getPath() {
        return "api/benefits-card";
    }

    @Override
    protected void parseResponse(String body) {
        responseModel = GSON.fromJson(body, BenefitsCardResponseModel.class);
    }

    /**
     * Null until a 2xx reply parses; a reply Gson cannot read ends in onApiError with code 1007
     * instead.
     */
    public BenefitsCardResponseModel getResponseModel() {
        return responseModel;
    }
}
