package com.rennetra.api;

import android.content.Context;

import com.rennetra.model.DiscoveryBenefitsApiResponseModel;

/** The signed-in link of the discovery benefits site for the stored session (request 38). */
public class DiscoveryBenefitsDataApi extends APIBaseClass {

    public DiscoveryBenefitsApiResponseModel responseModel;

    public DiscoveryBenefitsDataApi(Context context) {
        super(context);
    }

    @Override
    protected String getPath() {
        return "api/sso/discovery-benefits";
    }

    @Override
    protected void parseResponse(String body) {
        responseModel = GSON.fromJson(body, DiscoveryBenefitsApiResponseModel.class);
    }
}
