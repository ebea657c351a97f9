/*
 * Shows one stored notification's web page and marks it as read. onCreate takes the notification
 * id and title from the fragment arguments and loads the NotificationModel row from
 * NotificationDao. onCreateView builds the WebView with back, forward and reload buttons, and
 * onResume copies the notification URL into the shared url field and loads it through UrlHandler.
 * If the notification is still unread, onResume marks it read locally and sends a read receipt
 * under request id 53. onSuccess decrypts the reply, stores the new unread count and broadcasts
 * NOTIFICATION_RECEIVED so that other screens can refresh.
 */
package app.dashboard;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.recode.mybenefitplace.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.api.APIBaseClass;
import com.rennetra.model.EncryptionModel;
import com.rennetra.model.NotificationModel;
import com.rennetra.model.ReadReceipt;
import com.rennetra.view.NestedWebView;
import com.tarento.android.bean.ConnectionResponse;

import im.delight.android.webview.AdvancedWebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.core.content.ContextCompat;
import database.NotificationDao;
import network.ReadReceiptApi;
import security.Decryptor;
import listener.NotificationActionListener;
import util.AnalyticsLogger;
import util.AppPreferences;
import util.LoadingDialog;
import util.UrlHandler;
import com.google.gson.Gson;

import network.ApiResponse;

/**
 * Also implements NotificationActionListener, which receives the ReadReceiptApi result through
 * onSuccess and onFailure.
 */
public class NotificationDetailFragment extends BaseFragment implements AdvancedWebView.Listener, NotificationActionListener {

    private NestedWebView webView;
    /**
     * Set in onResume from the notification and read again by the reload button, so reload always
     * targets the notification's own page.
     */
    private String url;
    /**
     * Comes only from the fragment arguments. It is used for the database lookup and the read
     * receipt; when it is missing, notification stays null.
     */
    private String notificationId;
    private String featureName = "";

    /**
     * Null when there is no id, no matching row, or the query throws. Every later use checks for
     * null first.
     */
    private NotificationModel notification;

    /**
     * Builds the navigation buttons and the WebView settings but loads nothing itself; the first
     * load happens in onResume once url is known.
     */
    @SuppressLint("SetJavaScriptEnabled")

    private void initWebView(View view) {

        webView = view.findViewById(R.id.wv_base_webview);

        final ImageButton backButton = view.findViewById(R.id.back_btn);
        backButton.setEnabled(false);
        final ImageButton nextButton = view.findViewById(R.id.next_btn);
        nextButton.setEnabled(false);
        ImageButton reloadButton = view.findViewById(R.id.reload_btn);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Steps back only when history allows, then recomputes both buttons from the
                // WebView's current history.
                if (webView != null && webView.canGoBack()) {

                    webView.goBack();
                }

                if (webView != null && webView.canGoBack()) {
                    backButton.setEnabled(true);
                } else {
                    backButton.setEnabled(false);
                }

                if (webView != null && webView.canGoForward()) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (webView != null && webView.canGoForward()) {

                    webView.goForward();
                }

                if (webView != null && webView.canGoBack()) {
                    backButton.setEnabled(true);
                } else {
                    backButton.setEnabled(false);
                }

                if (webView != null && webView.canGoForward()) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
            }
        });

        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reloads through UrlHandler, the same path as the first load and as link taps, so
                // special addresses get the same handling. When url is empty the click does
                // nothing.
                if (webView != null && !TextUtils.isEmpty(url)) {
                    UrlHandler.loadUrl(getActivity(), webView, url);

                }
            }
        });

        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);
        // Shows the loading dialog on progress ticks and dismisses it at 100, then hides header,
        // title and cover elements by class name. It also keeps the back and forward buttons in
        // step with the history during every load.
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                LoadingDialog.show(getActivity());

                if (newProgress == 100) {
                    LoadingDialog.dismiss(getActivity());
                    view.loadUrl("javascript:(function(){document.getElementsByClassName('scroll_header_top_area').item(0).style.display ='none';})()");
                    view.loadUrl("javascript:(function(){document.getElementsByClassName('title_outer title_without_animation').item(0).style.display ='none';})()");
                    view.loadUrl("javascript:(function(){document.getElementsByClassName('uncover').item(0).style.display ='none';})()");
                }

                if (webView != null && webView.canGoBack()) {
                    backButton.setEnabled(true);
                } else {
                    backButton.setEnabled(false);
                }

                if (webView != null && webView.canGoForward()) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
            }

        });

        // Routes all link taps through NotificationLinkClient. The 30 percent initial scale,
        // overview mode and wide viewport make pages open zoomed out to their full width.
        webView.setWebViewClient(new NotificationLinkClient());
        webView.setInitialScale(30);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollbarFadingEnabled(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webSettings.setUserAgentString("User-Agent");

        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; <Android Version>; <Build Tag etc.>) AppleWebKit/<WebKit Rev> (KHTML, like Gecko) Chrome/<Chrome Rev> Mobile Safari/<WebKit Rev>");

    }

    /**
     * requireActivity throws when the fragment is detached; that exception is recorded in
     * Crashlytics rather than crashing the reply callback.
     */
    private void broadcastNotificationReceived() {

        try {

            Intent notificationReceivedIntent = new Intent(
                    "com.recode.broadcast.NOTIFICATION_RECEIVED");
            LocalBroadcastManager.getInstance(requireActivity())
                    .sendBroadcast(notificationReceivedIntent);

        } catch (Exception e) {

            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Missing arguments or keys leave notificationId null and featureName empty; setupToolbar
        // later fills the title from preferences.
        Bundle intent = getArguments();
        if (intent != null) {

            if (intent.containsKey(NotificationDao.KEY_NOTIFICATION_ID)) {
                notificationId = intent.getString(NotificationDao.KEY_NOTIFICATION_ID);
            }

            if (intent.containsKey("feature_name")) {
                featureName = intent.getString("feature_name");
            }
        }

        // The lookup runs once per fragment creation. onResume reuses the cached model and does
        // not query again.
        if (notificationId != null) {
            Cursor cursor = null;
            try {
                cursor = NotificationDao.getInstance().queryById(notificationId);
                if (cursor != null && cursor.getCount() > 0) {
                    // Only the first row is converted, even if the query returns several.
                    cursor.moveToFirst();
                    notification = NotificationDao.fromCursor(cursor);
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            } finally {

                // Closed in finally so the cursor is released even when fromCursor throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    private void setupToolbar() {

        // An empty title from the arguments falls back to the "feature_name" preference, then to
        // the app-name string.
        if (TextUtils.isEmpty(featureName)) {
            featureName = AppPreferences.getInstance().getString("feature_name", getString(R.string.app_name_in_dialog));
        }

        applyToolbarWithTitle(featureName, false, false, false, false, true, ContextCompat.getDrawable(getActivity(), R.color.lighter_grey));
    }

    //All WebView Related Changes
    private class NotificationLinkClient extends WebViewClient {

        // Handle URL updates
        private boolean handleUrl(Uri url, WebView webView) {

            // Always returns true, so the WebView never follows a link on its own. If UrlHandler
            // throws, the link is opened by an ACTION_VIEW intent instead.
            try {
                UrlHandler.loadUrl(getActivity(), webView, url.toString());
            } catch (Exception e) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, url);
                startActivity(browserIntent);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Dismisses the loading dialog here as well as at 100 percent progress, then hides
            // four element classes. Each script touches only the first match and fails harmlessly
            // inside the page when the class is absent.
            LoadingDialog.dismiss(getActivity());
            view.loadUrl("javascript:(function(){document.getElementsByClassName('scroll_header_top_area').item(0).style.display ='none';})()");
            view.loadUrl("javascript:(function(){document.getElementsByClassName('title_outer title_without_animation').item(0).style.display ='none';})()");
            view.loadUrl("javascript:(function(){document.getElementsByClassName('footer_top').item(0).style.display ='none';})()");
            view.loadUrl("javascript:(function(){document.getElementsByClassName('uncover').item(0).style.display ='none';})()");

        }

        // WebViewClient subclasses should implement the below method for pre-nougat devices
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            return handleUrl(Uri.parse(url), webView);
        }

        // WebViewClient subclasses should implement the below method for nougat devices
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest wreq) {
            // Both overrides reduce the target to a Uri and share handleUrl, so routing is
            // identical on every API level.
            return handleUrl(wreq.getUrl(), webView);
        }
    }

    @Override
    public void onApiResponse(APIBaseClass apibc, int requestid) {
    }

    @Override
    public void onApiError(APIBaseClass apibc, final ConnectionResponse response) {
        // Only delegates to BaseFragment; nothing specific to this screen is done on API errors.
        super.onApiError(apibc, response);
    }

    @Override
    public void onExternalPageRequest(String url) {

    }

    @Override
    public void onPageError(int requestCode, String url, String message) {
        // A failed page would otherwise leave the loading dialog up, since progress may never
        // reach 100.
        LoadingDialog.dismiss(getActivity());
    }

    @Override
    public void onPageFinished(String url) {
    }

    @Override
    public void onPageStarted(String file, Bitmap data) {
    }

    @Override
    public void onDownloadRequested(String filePath, String mimeType, String downloadUrl, long contentLength, String errorMsg, String emailId) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    /*Save Read Receipt at backend*/
    public void sendReadReceipt(String notificationId, String notificationCode) {

        // The request id 53 passed here is the one onSuccess checks; both must change together.
        new ReadReceiptApi(getActivity(), notificationId, notificationCode, false).execute(53, this);
    }

    @Override
    public void onSuccess(ApiResponse response, int requestid) {

        // Replies with any other request id are ignored entirely.
        Gson parser = new Gson();

        if (requestid == 53) {
            LoadingDialog.dismiss(getActivity());
            if (response != null) {
                // The raw payload goes through decryptResponse first. When decryption fails, an
                // empty string comes back and the parse result is not used.
                String responseStr = decryptResponse(response.getBody().toString());
                ReadReceipt readReceipt = parser.fromJson(responseStr, ReadReceipt.class);
                // The unread count is saved only when the decrypted text is non-empty and parsed
                // into a ReadReceipt.
                if (!TextUtils.isEmpty(responseStr) && readReceipt != null) {

                    AppPreferences.getInstance().save("unread_count",
                            readReceipt.getUnread_count());
                }
            }
            // The broadcast is sent for every id-53 reply, even a null or undecryptable one, so
            // listeners refresh regardless.
            broadcastNotificationReceived();
        }
    }

    /**
     * Returns the decrypted text of the trimmed getResponse() value from the parsed
     * EncryptionModel. It returns "" for empty input, for a missing or empty field, or when
     * parsing or decryption throws; exceptions are logged.
     */
    protected String decryptResponse(String response) {

        try {

            if (TextUtils.isEmpty(response))
                return "";
            Gson jsonparser = new Gson();
            EncryptionModel encryptionModel = jsonparser.fromJson(response, EncryptionModel.class);
            if ((encryptionModel != null) && !TextUtils.isEmpty(encryptionModel.getResponse())) {
                return Decryptor.decrypt(encryptionModel.getResponse().trim());
            }
        } catch (Exception e) {
            AnalyticsLogger.logException(getActivity(), e);
        }
        return "";
    }

    @Override
    public void onFailure(ApiResponse response) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The super call's view is discarded; this fragment's own layout is inflated and returned.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.activity_notification_detail_view, container, false);

        initWebView(view);

        return view;
    }

    @Override
    public void onResume() {

        super.onResume();

        // Copies the address into the shared field used by reload. Without a notification, url
        // keeps its previous value.
        if (notification != null) {

            url = notification.getUrl();
        }

        if (webView != null) {
            // Loads on every resume, so returning from another app reloads the page from the
            // start.
            UrlHandler.loadUrl(getActivity(), webView, url);
        }

        setupToolbar();

        // Hides the activity's shared bottom view; nothing in this fragment shows it again.
        BaseActivity.bottomNavigation.setVisibility(View.GONE);

        // Only unread notifications (is_read 0) are marked in the local database and reported to
        // the server with their message type as the code.
        if (notification != null && notification.getIs_read() == 0) {

            NotificationDao.getInstance().markAsRead(notification);
            //send read receipts back to server
            sendReadReceipt(notificationId, notification.getMessage_type());
        }
    }
}
