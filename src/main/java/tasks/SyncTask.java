package tasks;

import android.content.Context;

import org.json.JSONObject;

import network.ApiRequest;

/** Uploads one day's step total (request 62): the server keeps it as the user's steps of that date. */
public class SyncTask extends ApiRequest {

    private final String date;
    private final int steps;

    public SyncTask(Context context, String date, int steps) {
        super(context);
        this.date = date;
        this.steps = steps;
    }

    @Override
    protected String getPath() {
        return "api/wellness/steps";
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

    @Override
    protected JSONObject getBody() throws Exception {
        return new JSONObject().put("date", date).put("steps", steps);
    }

    /** Nothing to free: the upload's thread ends with its reply. */
    public void release() {
    }
}
