/*
 * Marks one message read by sending a POST to that message's read path, with the message type as
 * the JSON body. The reply reaches the caller through ApiRequest.execute.
 */
package network;

import android.content.Context;

import org.json.JSONObject;

/** Marks one message read on the server; the envelope holds the new unread count. */
public class ReadReceiptApi extends ApiRequest {

    private final String notificationId;
    private final String messageType;

    public ReadReceiptApi(Context context, String notificationId, String messageType, boolean refreshList) {
        super(context);
        this.notificationId = notificationId;
        this.messageType = messageType;
    }

    @Override
    protected String getPath() {
        return "api/notifications/" + notificationId + "/read";
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

    @Override
    protected JSONObject getBody() throws Exception {
        // Sent as {"message_type": …}; execute builds this body on its worker thread.
        return new JSONObject().put("message_type", messageType);
    }
}
