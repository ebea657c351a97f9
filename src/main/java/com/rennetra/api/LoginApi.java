/*
 * Posts to the login path without overriding getBody, and parses the reply into a LoginModel that
 * getResponse returns.
 */
package com.rennetra.api;

import android.content.Context;

import com.rennetra.model.LoginModel;

/** The older login call (request 1), whose reply the sign-up screen still reads. */
public class LoginApi extends APIBaseClass {

    private LoginModel responseModel;

    public LoginApi(Context context) {
        super(context);
    }

    @Override
    protected String getPath() {
        return "api/auth/login";
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

    @Override
    protected void parseResponse(String body) {
        // ValidatePasswordApi posts to this same path but reads the reply as a different model.
        responseModel = GSON.fromJson(body, LoginModel.class);
    }

    public LoginModel getResponse() {
        return responseModel;
    }
}
