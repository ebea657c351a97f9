package listener;

import network.ApiResponse;

/**
 * Receives the result of a request of the second style (the read receipt, the message fetch, the
 * wellness consent, the step sync and the tour status) on the main thread.
 */
public interface NotificationActionListener {

    void onSuccess(ApiResponse response, int requestCode);

    void onFailure(ApiResponse response);
}
