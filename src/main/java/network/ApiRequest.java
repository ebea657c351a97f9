/*
 * Runs a subclass's request on a shared thread pool, with the subclass supplying the path, method
 * and optional JSON body. execute sends these with the stored auth token and posts the reply to
 * the listener on the main thread: onSuccess for 2xx and onFailure for anything else.
 */
package network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.rennetra.api.APIBaseClass;
import com.tarento.android.bean.ConnectionResponse;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import listener.NotificationActionListener;
import util.AppPreferences;

/**
 * A request of the second style: the caller gets the raw reply as an {@link ApiResponse} through a
 * {@link NotificationActionListener} on the main thread and opens the envelope itself.
 */
public abstract class ApiRequest {

    /**
     * A cached pool, so each execute reuses an idle thread or starts a new one.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    protected final Context context;

    protected ApiRequest(Context context) {
        this.context = context;
    }

    protected abstract String getPath();

    protected String getMethod() {
        return "GET";
    }

    protected JSONObject getBody() throws Exception {
        return null;
    }

    public void execute(final int requestCode, final NotificationActionListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            ConnectionResponse reply;
            try {
                // getBody runs on the worker thread, so its exceptions also land in the catch
                // below.
                JSONObject body = getBody();
                reply = APIBaseClass.send(context, getMethod(), getPath(), body == null ? null : body.toString(),
                        AppPreferences.getInstance().getString("authToken", ""));
            } catch (Exception e) {
                // Any exception, whether from building the body or from sending, is reported as a
                // SERVER_TIMEOUT reply carrying the exception's message.
                reply = new ConnectionResponse(APIBaseClass.SERVER_TIMEOUT, e.getMessage(), null);
            }
            final ApiResponse response = new ApiResponse(reply.getResponseCode(), reply.getResponseString(), reply.getErrorMessage());
            // Integer division keeps 200 to 299 as success; 404 gives 4 and goes to onFailure.
            if (reply.getResponseCode() / 100 == 2) {
                main.post(() -> listener.onSuccess(response, requestCode));
            } else {
                main.post(() -> listener.onFailure(response));
            }
        });
    }
}
