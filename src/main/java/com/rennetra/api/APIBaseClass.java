package com.rennetra.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.recode.mybenefitplace.R;
import com.tarento.android.bean.ConnectionResponse;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import callbacks.ApiCallback;
import util.AppPreferences;
import util.NetworkUtils;

/**
 * A request to the app's server, whose address is the {@code server_url} setting. The request
 * runs off the main thread and its result reaches the callback on the main thread: success when
 * the server answers 2xx and the reply parses, otherwise a {@link ConnectionResponse} (1004 when
 * the device is offline, 1007 when the server cannot be reached or times out, else the HTTP
 * status). The stored session token goes with every request.
 */
public abstract class APIBaseClass {

    public static final int NO_NETWORK = 1004;
    public static final int SERVER_TIMEOUT = 1007;

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    protected static final Gson GSON = new Gson();

    protected final Context context;
    protected String authToken;

    protected APIBaseClass(Context context) {
        this.context = context;
        this.authToken = AppPreferences.getInstance().getString("authToken", "");
    }

    /** The path under the server address, e.g. "api/health". */
    protected abstract String getPath();

    protected String getMethod() {
        return "GET";
    }

    /** The JSON body, or null for none. */
    protected JSONObject getBody() throws Exception {
        return null;
    }

    /** Reads a 2xx reply into this request's model. */
    protected abstract void parseResponse(String body);

    public void execute(final int requestCode, final ApiCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            ConnectionResponse response;
            try {
                JSONObject body = getBody();
                response = send(context, getMethod(), getPath(), body == null ? null : body.toString(), authToken);
                if (response.getResponseCode() / 100 == 2) {
                    parseResponse(response.getResponseString());
                    main.post(() -> callback.onApiResponse(this, requestCode));
                    return;
                }
            } catch (Exception e) {
                response = new ConnectionResponse(SERVER_TIMEOUT, context.getString(R.string.server_error), null);
            }
            final ConnectionResponse failure = response;
            main.post(() -> callback.onApiError(this, failure));
        });
    }

    /** Sends one request and returns the server's status and reply (or 1004 / 1007). */
    public static ConnectionResponse send(Context context, String method, String path, String body, String token) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return new ConnectionResponse(NO_NETWORK, context.getString(R.string.network_problem), null);
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(context.getString(R.string.server_url) + path).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod(method);
            connection.setRequestProperty("Accept", "application/json");
            if (!TextUtils.isEmpty(token)) {
                connection.setRequestProperty("Authorization", token.startsWith("Bearer ") ? token : "Bearer " + token);
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            String reply = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
            if (code / 100 == 2) {
                return new ConnectionResponse(code, null, reply);
            }
            String message = connection.getResponseMessage();
            try {
                message = new JSONObject(reply).optString("message", message);
            } catch (Exception notJson) {
                // the status line's text stands
            }
            return new ConnectionResponse(code, message, TextUtils.isEmpty(reply) ? null : reply);
        } catch (IOException e) {
            return new ConnectionResponse(SERVER_TIMEOUT, context.getString(R.string.server_error), null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
