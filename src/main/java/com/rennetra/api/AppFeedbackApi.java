/*
 * Posts the feedback text to api/feedback with the stored session token and keeps the parsed reply
 * for the success callback.
 */
package com.rennetra.api;

import android.content.Context;

import com.rennetra.model.FeedbackResponseModel;

import org.json.JSONObject;

/** Sends the user's feedback text, empty after an in-app review (request 58). */
public class AppFeedbackApi extends APIBaseClass {

    private final String feedback;
    private FeedbackResponseModel response;

    public AppFeedbackApi(Context context, String feedback) {
        super(context);
        this.feedback = feedback;
    }

    @Override
    protected String getPath() {
        return "api/feedback";
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

    @Override
    protected JSONObject getBody() throws Exception {
        // An empty string is still sent, as "feedback": ""; only null would drop the key.
        return new JSONObject().put("feedback", feedback);
    }

    @Override
    protected void parseResponse(String body) {
        response = GSON.fromJson(body, FeedbackResponseModel.class);
    }

    /**
     * Set on the worker thread before the success callback is posted; null after a failure.
     */
    public FeedbackResponseModel getResponse() {
        return response;
    }
}
