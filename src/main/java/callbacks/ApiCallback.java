package callbacks;

import com.rennetra.api.APIBaseClass;
import com.tarento.android.bean.ConnectionResponse;

/**
 * Receives the result of an {@link APIBaseClass} request on the main thread, told apart by the
 * request code it was started with.
 */
public interface ApiCallback {

    void onApiResponse(APIBaseClass api, int requestCode);

    void onApiError(APIBaseClass api, ConnectionResponse response);
}
