/*
 * Posts to the logout path and keeps nothing from the reply.
 */
package com.rennetra.api;

import android.content.Context;

/** Ends the stored session on the server (request 48). */
public class LogoutApi extends APIBaseClass {

    public LogoutApi(Context context) {
        super(context);
    }

    @Override
    protected String getPath() {
        return "api/auth/logout";
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

    /**
     * The reply body is discarded, so this class gives callers no status.
     */
    @Override
    protected void parseResponse(String body) {
    }
}
