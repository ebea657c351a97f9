package com.rennetra.api;

import android.content.Context;
import android.net.Uri;

import com.rennetra.model.DownloadIdCardModel;

/**
 * Asks for a short-lived link to an ID card's file (request 51); type 0 is a link to share, 1 a
 * download. The reply holds the file's path on the server.
 */
public class DownloadIDCardApi extends APIBaseClass {

    private final int type;
    private final String id;
    private DownloadIdCardModel downloadResponse;

    public DownloadIDCardApi(Context context, int type, String id) {
        super(context);
        this.type = type;
        this.id = id;
    }

    @Override
    protected String getPath() {
        return "api/id-cards/" + Uri.encode(id) + "/link?type=" + type;
    }

    @Override
    protected void parseResponse(String body) {
        downloadResponse = GSON.fromJson(body, DownloadIdCardModel.class);
    }

    public DownloadIdCardModel getDownloadResponse() {
        return downloadResponse;
    }
}
