package com.rennetra.api;

import android.content.Context;

/** The signed-in link of the UltiPro site for the stored session (request 67); the reply is bswift's. */
public class UltiproDataApi extends BSwiftDataApi {

    public UltiproDataApi(Context context) {
        super(context);
    }

    @Override
    protected String getPath() {
        return "api/sso/ultipro";
    }
}
