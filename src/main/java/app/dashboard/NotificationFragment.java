/*
 * Shows one stored notification. onCreate looks up its record by the id passed in the arguments,
 * onCreateView configures the web view, and onResume fills the title and message, loads the
 * record's URL and, for an unread record, marks it read locally and sends a read receipt. The
 * receipt reply arrives in onSuccess under request id 53, where the body is decrypted, the unread
 * count is saved to preferences and an Intent with the NOTIFICATION_RECEIVED action is sent. Links
 * tapped inside the page go back through UrlHandler by way of the inner web client, and both
 * page-load callbacks hide a fixed set of page elements by class name. onCreate must resolve
 * notificationModel before onResume reads it.
 */
package app.dashboard;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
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
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.recode.mybenefitplace.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.api.APIBaseClass;
import com.rennetra.model.EncryptionModel;
import com.rennetra.model.NotificationModel;
import com.rennetra.model.ReadReceipt;
import com.tarento.android.bean.ConnectionResponse;

import security.Decryptor;
import database.NotificationDao;
import im.delight.android.webview.AdvancedWebView;
import listener.NotificationActionListener;
import network.ReadReceiptApi;
import util.AnalyticsLogger;
import util.AppPreferences;
import util.LoadingDialog;
import util.UrlHandler;

import network.ApiResponse;

public class NotificationFragment extends BaseFragment implements AdvancedWebView.Listener, NotificationActionListener {
    private AdvancedWebView webView;
    /**
     * Set from the model in onResume; it stays null when no record was found, and that null is
     * then handed to UrlHandler.
     */
    private String pageUrl;
    private TextView titleTv, messageTv;
    /**
     * Null when the id argument is missing, when the lookup finds no rows or when it throws;
     * onResume checks it before every use.
     */
    private NotificationModel notificationModel;
    private String notificationId;
    /**
     * Toolbar title; empty unless the arguments supply it, and while empty showTitle falls back to
     * the stored preference.
     */
    private String featureName = "";


    /**
     * Binds the three views and configures the web view: JavaScript and DOM storage are on, the
     * initial scale is 30 percent with overview mode and a wide viewport so the page fits the
     * width, and pinch zoom works while the on-screen zoom buttons are hidden.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupViews(View view) {
        titleTv = view.findViewById(R.id.notification_title);
        messageTv = view.findViewById(R.id.notification_message);
        webView = view.findViewById(R.id.notification_webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.setWebViewClient(new NotificationWebClient());
        webView.setInitialScale(30);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollbarFadingEnabled(false);
        webView.setListener(getActivity(),this);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);


        // On API 11 and later the zoom buttons are hidden through the settings call, and the
        // Runnable runs in place on the current thread, so nothing is deferred. Older versions
        // reach the zoom controller by reflection, and any failure there is only recorded, which
        // leaves the buttons visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            Runnable runnable = new Runnable() {
                public void run() {
                    webView.getSettings().setDisplayZoomControls(false);
                }
            };
            runnable.run();
        } else {
            try
            {
                ZoomButtonsController localZoomButtonsController = (ZoomButtonsController)webView.getClass().getMethod("getZoomButtonsController").invoke(webView, new Object[] { null });
                localZoomButtonsController.getContainer().setVisibility(View.GONE);
            }
            catch (Exception e)
            {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // Called on every progress step, so show is invoked again and again while loading,
                // and dismiss runs only once progress reaches 100.
                LoadingDialog.show(getActivity());
                // Once loading completes, hide the page's header elements
                if (progress == 100) {
                    LoadingDialog.dismiss(getActivity());
                    // Each script hides the first element of the named class. If no such element
                    // exists, item(0) is null and that script throws inside the page without
                    // stopping the scripts that follow.
                    view.loadUrl("javascript:(function(){document.getElementsByClassName('" + "scroll_header_top_area" + "').item(0).style.display ='none';})()");
                    view.loadUrl("javascript:(function(){document.getElementsByClassName('" + "title_outer title_without_animation" + "').item(0).style.display ='none';})()");
                    view.loadUrl("javascript:(function(){document.getElementsByClassName('" + "uncover" + "').item(0).style.display ='none';})()");
                }
            }
        });
    }

    /**
     * Lets listeners refresh their unread counters. Any failure, such as requireActivity throwing
     * because the fragment is detached, is recorded rather than thrown.
     */
    private void sendReceivedBroadcast() {
        try {
            LocalBroadcastManager.getInstance(requireActivity()).sendBroadcast(new Intent("com.recode.broadcast.NOTIFICATION_RECEIVED"));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * The title comes from the arguments first, then from the stored feature_name preference, and
     * then from app_name_in_dialog as that preference's default.
     */
    private void showTitle() {
        if (TextUtils.isEmpty(featureName)) {
            featureName = AppPreferences.getInstance().getString("feature_name", getString(R.string.app_name_in_dialog));
        }
        this.applyToolbarWithTitle(featureName, false, false, false, false, true, ContextCompat.getDrawable(getActivity(), R.color.lighter_grey));
    }

    @Override
    public void onFailure(ApiResponse response) {

    }

    /**
     * Returns the decrypted text of the response field in the EncryptionModel built from the raw
     * body, trimmed before decryption. The result is an empty string when the input is empty, when
     * the model or its response field is empty, or when anything throws, in which case the
     * exception is logged.
     */
    protected String decryptBody(String encryptedResponse) {
        String data = "";
        try {
            if (!TextUtils.isEmpty(encryptedResponse)) {
                Gson parser = new Gson();
                EncryptionModel encryptionModel = parser.fromJson(encryptedResponse, EncryptionModel.class);
                if (encryptionModel != null && !TextUtils.isEmpty(encryptionModel.getResponse())) {
                    data = Decryptor.decrypt(encryptionModel.getResponse().trim());
                }
            }
        } catch (Exception e) {
            AnalyticsLogger.logException(getActivity(), e);
        }
        return data;
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        LoadingDialog.dismiss(getActivity());
    }


    /**
     * Sent with request id 53 and this fragment as listener, so the reply comes back to onSuccess
     * under case 53.
     */
    public void requestReadReceipt(String id, String type) {
        new ReadReceiptApi(getActivity(), id, type, false).execute(53, this);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded so that requests the web view started itself receive their data.
        super.onActivityResult(requestCode, resultCode, data);
        webView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

    }

    @Override
    public void onSuccess(ApiResponse response, int requestId) {
        Gson parser = new Gson();
        switch (requestId) {
            case 53:
                // Dismisses the loading dialog and, whether or not a body arrived, ends with the
                // broadcast, so listeners re-read whatever unread_count is stored.
                LoadingDialog.dismiss(getActivity());
                if (response != null) {
                    String decryptedResponse = decryptBody(response.getBody().toString());
                    ReadReceipt receipt = parser.fromJson(decryptedResponse, ReadReceipt.class);
                    // decryptedResponse may be empty; the count is stored only when that text is
                    // non-empty and a receipt was built from it.
                    if (!TextUtils.isEmpty(decryptedResponse) && receipt != null) {
                        AppPreferences.getInstance().putInt("unread_count", receipt.getUnread_count());
                    }
                }
                //refresh the menu item count
                sendReceivedBroadcast();
                break;
        }
    }

    @Override
    public void onApiError(APIBaseClass callApi, ConnectionResponse connectionResponse) {
        super.onApiError(callApi, connectionResponse);
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {

    }

    @Override
    public void onExternalPageRequest(String url) {

    }

    @Override
    public void onPageFinished(String url) {

    }

    @Override
    public void onApiResponse(APIBaseClass apibc, int requestId) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Resolves notificationModel from the database before any view exists, and only the first
        // matching row is used. The cursor is closed in finally on every path, including a lookup
        // that throws.
        super.onCreate(savedInstanceState);
        // Get arguments
        Bundle args = getArguments();

        if (args != null) {
            if (args.containsKey(NotificationDao.KEY_NOTIFICATION_ID)) {
                notificationId = args.getString(NotificationDao.KEY_NOTIFICATION_ID);
            }
            if (args.containsKey("feature_name")) {
                featureName = args.getString("feature_name");
            }

            if (notificationId != null) {
                //find the notification model
                Cursor cursor = null;
                try {
                    cursor = NotificationDao.getInstance().queryById(notificationId);
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        notificationModel = NotificationDao.fromCursor(cursor);
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                } finally {
                    if (cursor != null)
                        cursor.close();
                }
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.activity_notification_video_view, container, false);
        // setupViews must run here so that webView and the text views are bound before onResume
        // uses them.
        setupViews(view);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();

        // When the lookup failed, the text views stay empty and pageUrl keeps its earlier value,
        // which is null on the first resume.
        if (notificationModel != null) {
            titleTv.setText(notificationModel.getTitle());
            titleTv.setTypeface(Typeface.DEFAULT_BOLD);

            pageUrl = notificationModel.getUrl();

            messageTv.setText(notificationModel.getMessage());
        }
        if (webView != null) {
            // Loads the page again on every resume, so returning from another screen restarts the
            // page and its element-hiding scripts.
            UrlHandler.loadUrl(getActivity(), webView, pageUrl);
        }
        showTitle();
        BaseActivity.bottomNavigation.setVisibility(View.GONE);

        // Only unread records, those with is_read equal to 0, trigger the local update and the
        // server receipt; the receipt uses the id taken from the arguments.
        if (notificationModel != null && notificationModel.getIs_read() == 0) {
            NotificationDao.getInstance().markAsRead(notificationModel);
            requestReadReceipt(notificationId, notificationModel.getMessage_type());
        }
    }


    /**
     * Keeps every link inside the app. Both shouldOverrideUrlLoading overloads route to handleUrl,
     * which always returns true, so the web view never loads a URL by itself.
     */
    private class NotificationWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);

            return handleUrl(uri, view);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(request.getUrl(), view);
        }

        private boolean handleUrl(Uri uri, WebView view) {
            try {
                // If UrlHandler throws, the URI is handed to whichever activity handles
                // ACTION_VIEW.
                UrlHandler.loadUrl(getActivity(), view, uri.toString());
            } catch (Exception e) {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }

            return true;
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            // After each page finishes, hides four elements by class name: the three hidden at
            // progress 100 plus footer_top.
            super.onPageFinished(webView, s);
            webView.loadUrl("javascript:(function(){document.getElementsByClassName('" + "scroll_header_top_area" + "').item(0).style.display ='none';})()");
            webView.loadUrl("javascript:(function(){document.getElementsByClassName('" + "title_outer title_without_animation" + "').item(0).style.display ='none';})()");
            webView.loadUrl("javascript:(function(){document.getElementsByClassName('" + "footer_top" + "').item(0).style.display ='none';})()");
            webView.loadUrl("javascript:(function(){document.getElementsByClassName('" + "uncover" + "').item(0).style.display ='none';})()");
        }
    }


}
