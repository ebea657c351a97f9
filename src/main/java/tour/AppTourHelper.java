package tour;

import android.content.Context;

import org.json.JSONObject;

import network.ApiRequest;

/**
 * Tells the server that the user has been through the whole app tour (request 68), in the second
 * request style; the reply is the sealed envelope with the status.
 */
public class AppTourHelper extends ApiRequest {

    public AppTourHelper(Context context) {
        super(context);
    }

    @Override
    protected String getPath() {
        return "api/user/app-tour";
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

    @Override
    protected JSONObject getBody() throws Exception {
        return new JSONObject().put("app_tour_completed", true);
    }
}
