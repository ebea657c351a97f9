/*
 * Pings the health path; any reply that reaches parseResponse counts as success, whatever its body
 * holds.
 */
package com.rennetra.api;

import android.content.Context;

/** Asks whether the server is up (request 123). */
public class HSApi extends APIBaseClass {

    /**
     * False until a reply is parsed.
     */
    private boolean success;

    public HSApi(Context context) {
        super(context);
    }

    @Override
    protected String getPath() {
        return "api/health";
    }

    @Override
    protected void parseResponse(String body) {
        success = true;
    }

    public boolean isSuccess() {
        return success;
    }
}
