package com.rennetra.api;

import android.content.Context;

import com.rennetra.model.IdCardResponseModel;

import org.json.JSONObject;

/**
 * Removes an ID card, or one side of it (request 43): {id, isFront, isBack, auth_token, time_stamp}.
 * The upload's request and reply under the delete path.
 */
public class IDCardSDeleteAPI extends IDCardSendAPI {

    public IDCardSDeleteAPI(Context context, String authToken, JSONObject body) {
        super(context, authToken, body);
    }

    @Override
    protected String getPath() {
        return "api/id-cards/delete";
    }

    public IdCardResponseModel getDeleteResponse() {
        return getResponse();
    }
}
