package com.rennetra.api;

import android.content.Context;

import com.rennetra.model.UserInfoModel;

/** Fetches the carriers and plans of the user's benefits by plan type (request 12). */
public class UserInfoApi extends APIBaseClass {

    private UserInfoModel userInfoModel;

    public UserInfoApi(Context context) {
        super(context);
    }

    @Override
    protected String getPath() {
        return "api/user/plans";
    }

    @Override
    protected void parseResponse(String body) {
        userInfoModel = GSON.fromJson(body, UserInfoModel.class);
    }

    public UserInfoModel getUserInfoModel() {
        return userInfoModel;
    }
}
