package com.rennetra.api;

import android.content.Context;

import com.google.gson.Gson;
import com.rennetra.model.ConsentModel;
import com.rennetra.model.EncryptionModel;

import org.json.JSONObject;

import listener.NotificationActionListener;
import network.ApiRequest;
import network.ApiResponse;
import security.Decryptor;

/**
 * Reads (request 64) or, when {@code isUpdate}, sets (request 63) the user's consent to share
 * wellness data. The opened envelope is kept as {@link #getConsentData()} before the caller is
 * told.
 */
public class ConsentResponse extends ApiRequest {

    private final boolean isUpdate;
    private final boolean consent;
    private ConsentModel consentData;

    public ConsentResponse(Context context, boolean isUpdate, boolean consent) {
        super(context);
        this.isUpdate = isUpdate;
        this.consent = consent;
    }

    /** The opened reply, or null before a reply or when it did not open. */
    public ConsentModel getConsentData() {
        return consentData;
    }

    @Override
    protected String getPath() {
        return "api/wellness/consent";
    }

    @Override
    protected String getMethod() {
        return isUpdate ? "PUT" : "GET";
    }

    @Override
    protected JSONObject getBody() throws Exception {
        return isUpdate ? new JSONObject().put("consent", consent) : null;
    }

    @Override
    public void execute(int requestCode, final NotificationActionListener listener) {
        super.execute(requestCode, new NotificationActionListener() {
            @Override
            public void onSuccess(ApiResponse response, int code) {
                consentData = open(response.getBody());
                listener.onSuccess(response, code);
            }

            @Override
            public void onFailure(ApiResponse response) {
                listener.onFailure(response);
            }
        });
    }

    private static ConsentModel open(String body) {
        try {
            Gson gson = new Gson();
            EncryptionModel envelope = gson.fromJson(body, EncryptionModel.class);
            return gson.fromJson(Decryptor.decrypt(envelope.getResponse().trim()), ConsentModel.class);
        } catch (Exception e) {
            return null;
        }
    }
}
