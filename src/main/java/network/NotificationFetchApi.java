package network;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.rennetra.model.EncryptionModel;
import com.rennetra.model.NotificationModel;

import java.util.List;

import database.NotificationDao;
import listener.NotificationActionListener;
import security.Decryptor;

/**
 * Fetches the user's messages sent since {@code lastFetch} ("0" for all). The envelope opens to
 * {"status_code", "unread_count", "messages": [...]}; the messages are stored through
 * NotificationDao before the caller is told, and the caller reads unread_count itself.
 */
public class NotificationFetchApi extends ApiRequest {

    private final String lastFetch;

    /** The opened envelope, as far as this request reads it. */
    private static class Messages {
        List<NotificationModel> messages;
    }

    public NotificationFetchApi(Context context, String lastFetch) {
        super(context);
        this.lastFetch = lastFetch;
    }

    @Override
    protected String getPath() {
        return "api/notifications?last_fetch=" + Uri.encode(lastFetch);
    }

    @Override
    public void execute(int requestCode, final NotificationActionListener listener) {
        super.execute(requestCode, new NotificationActionListener() {
            @Override
            public void onSuccess(ApiResponse response, int code) {
                store(response.getBody());
                listener.onSuccess(response, code);
            }

            @Override
            public void onFailure(ApiResponse response) {
                listener.onFailure(response);
            }
        });
    }

    private void store(String body) {
        try {
            Gson gson = new Gson();
            EncryptionModel envelope = gson.fromJson(body, EncryptionModel.class);
            Messages opened = gson.fromJson(Decryptor.decrypt(envelope.getResponse().trim()), Messages.class);
            if (opened != null && opened.messages != null) {
                NotificationDao.getInstance().save(opened.messages);
            }
        } catch (Exception e) {
            // an envelope that does not open stores nothing; the caller sees the same body
        }
    }
}
