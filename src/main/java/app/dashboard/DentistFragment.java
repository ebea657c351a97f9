/*
 * Shows a dentist search page in an embedded NestedWebView with back, forward and reload buttons.
 * onCreateView calls initWebView, which wires the buttons, configures the WebView and loads the
 * URL stored under find_a_dentist_reference, or shows a not-configured alert when that preference
 * is empty. A chrome client keeps the two navigation buttons in step with the WebView history on
 * every progress change and hides page elements once loading completes. A private WebViewClient
 * sends every link through UrlHandler, and the toolbar title read from the feature_name preference
 * is applied in onResume.
 */
package app.dashboard;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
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
import android.widget.Toast;

import com.recode.mybenefitplace.R;
import com.rennetra.api.APIBaseClass;
import com.rennetra.view.NestedWebView;
import com.tarento.android.bean.ConnectionResponse;

import im.delight.android.webview.AdvancedWebView;

import androidx.core.content.ContextCompat;

import dialog.DialogHelper;
import util.AlertDialogs;
import util.AppPreferences;
import util.LoadingDialog;
import util.UrlHandler;

public class DentistFragment extends BaseFragment implements AdvancedWebView.Listener {

    /**
     * Assigned in initWebView; the click and progress listeners check it for null before using it.
     */
    private NestedWebView webView;
    /**
     * Starts empty so that onCreate fills it from preferences; once filled, later onCreate calls
     * on the same instance keep the value.
     */
    private String title = "";
    /**
     * The preference keys of the page address and of the active message. Screens that show another
     * feature's page in the same way pass their own; a null message key shows no message.
     */
    private final String referenceKey;
    private final String activeMessageKey;

    public DentistFragment() {
        this("find_a_dentist_reference", "find_a_dentist_active_message");
    }

    protected DentistFragment(String referenceKey, String activeMessageKey) {
        this.referenceKey = referenceKey;
        this.activeMessageKey = activeMessageKey;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(View view) {
        webView = view.findViewById(R.id.wv_base_webview);
        final ImageButton backButton = view.findViewById(R.id.back_btn);
        // Both navigation buttons start disabled because a fresh WebView has no history; the
        // listeners below re-enable them as history builds up.
        backButton.setEnabled(false);
        final ImageButton nextButton = view.findViewById(R.id.next_btn);
        nextButton.setEnabled(false);
        ImageButton reloadButton = view.findViewById(R.id.reload_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                }
                // Button states are recomputed after navigating because goBack changes what
                // canGoBack and canGoForward report; going back from the second page, for example,
                // leaves back disabled and forward enabled.
                if (webView != null && webView.canGoBack()) {
                    backButton.setEnabled(true);
                } else
                    backButton.setEnabled(false);
                if (webView != null && webView.canGoForward()) {
                    nextButton.setEnabled(true);
                } else
                    nextButton.setEnabled(false);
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
                } else
                    backButton.setEnabled(false);
                if (webView != null && webView.canGoForward()) {
                    nextButton.setEnabled(true);
                } else
                    nextButton.setEnabled(false);
            }
        });
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The preference is read again on each click, so a reference stored after the view
                // was created is still picked up.
                String reference = AppPreferences.getInstance().getString(referenceKey, "");
                // TextUtils.isEmpty treats null and an empty string alike, so either one leads to
                // the not-configured alert.
                if (webView != null && !TextUtils.isEmpty(reference)) {
                    UrlHandler.loadUrl(getActivity(), webView, reference);
                } else {
                    // NotConfiguredDismissListener is the alert's dismiss callback; it ignores the
                    // click listener passed to it and does nothing.
                    AlertDialogs.showAlert(getActivity(), getActivity().getResources().getString(R.string.service_not_configured), new NotConfiguredDismissListener(this));

                }
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setLoadsImagesAutomatically(true);
        settings.setSupportZoom(true);
        // JavaScript has to be enabled for the javascript: URLs that the chrome client and
        // WebViewClient inject to run.
        settings.setDomStorageEnabled(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The loading dialog is shown on every progress update, including the last one,
                // and is hidden only when progress reaches 100.
                LoadingDialog.show(getActivity());
                if (progress == 100) {
                    LoadingDialog.hide(getActivity());
                    // Hide the page's header and banner elements
                    view.loadUrl("javascript:(function(){"+"document.getElementsByClassName('scroll_header_top_area').item(0).style.display ='none';"+"})()");
                    view.loadUrl("javascript:(function(){"+"document.getElementsByClassName('title_outer title_without_animation').item(0).style.display ='none';"+"})()");
                    view.loadUrl("javascript:(function(){"+"document.getElementsByClassName('uncover').item(0).style.display ='none';"+"})()");
                }
                // Buttons are re-evaluated on each progress change, so navigation started by links
                // inside the page also updates them.
                if (webView != null && webView.canGoBack()) {
                    backButton.setEnabled(true);
                } else
                    backButton.setEnabled(false);
                if (webView != null && webView.canGoForward()) {
                    nextButton.setEnabled(true);
                } else
                    nextButton.setEnabled(false);
            }
        });

        webView.setWebViewClient(new DentistWebViewClient());

        // A 30 percent initial scale combined with overview mode and a wide viewport fits wide
        // pages to the screen width.
        webView.setInitialScale(30);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollbarFadingEnabled(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        settings.setUserAgentString("User-Agent");
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; <Android Version>; <Build Tag etc.>) AppleWebKit/<WebKit Rev> (KHTML, like Gecko) Chrome/<Chrome Rev> Mobile Safari/<WebKit Rev>");

        // First load runs during view creation; the null and isEmpty checks here match the reload
        // button's TextUtils.isEmpty test.
        String reference = AppPreferences.getInstance().getString(referenceKey, "");
        if (reference != null && !reference.isEmpty()) {
            UrlHandler.loadUrl(getActivity(), webView, reference);
        } else {
            // The dismiss callback takes no action, so the alert only informs the user.
            AlertDialogs.showAlert(getActivity(), getActivity().getResources().getString(R.string.service_not_configured), new DialogHelper.OnTourDismiss() {
                @Override
                public void onDismiss() {

                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows an alert with the given text and a dismiss callback that takes no action.
     */
    private void showMessage(String msg) {
        AlertDialogs.showAlert(getActivity(),
                msg,
                new DialogHelper.OnTourDismiss() {
                    @Override
                    public void onDismiss() {
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fallback is the app_name_in_dialog string when feature_name has not been stored.
        if (TextUtils.isEmpty(title)) {
            title = AppPreferences.getInstance().getString("feature_name", getString(R.string.app_name_in_dialog));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The dialog shown here is hidden by the chrome client at 100 percent progress or by onPageError().
        LoadingDialog.show(getActivity());
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        initWebView(view);
        return view;
    }

    @Override
    public void onApiResponse(APIBaseClass apiName, int requestId) {
    }

    /**
     * UI work is skipped once the activity is gone or finishing; runOnUiThread puts the toast on
     * the main thread even when the failure is reported from another thread.
     */
    @Override
    public void onApiError(APIBaseClass apiName, final ConnectionResponse response) {
        super.onApiError(apiName, response);
        if (getActivity() != null && !getActivity().isFinishing()) {
            LoadingDialog.hide(getActivity());
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        // Closes the loading dialog opened in onCreateView or by the chrome client.
        LoadingDialog.hide(getActivity());
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {

    }

    @Override
    public void onPageFinished(String url) {

    }

    @Override
    public void onExternalPageRequest(String url) {
    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read once per activity creation; an empty or missing message shows no alert.
        String activeMessage = activeMessageKey == null ? "" : AppPreferences.getInstance().getString(activeMessageKey, "");
        if (!TextUtils.isEmpty(activeMessage)) {
            showMessage(activeMessage);
        }
    }

    /**
     * Routes every navigation through handleUrl, so the WebView never loads a link by itself.
     */
    private class DentistWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            return handleUrl(uri, view);
        }

        /**
         * Overload that takes a WebResourceRequest, used from API level 24 (N) onward; it takes
         * the URI from the request and shares handleUrl with the string overload.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            return handleUrl(uri, view);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the same three elements again, so the hiding runs both at 100 percent progress
            // and when the page finishes.
            view.loadUrl("javascript:(function(){"+"document.getElementsByClassName('scroll_header_top_area').item(0).style.display ='none';"+"})()");
            view.loadUrl("javascript:(function(){"+"document.getElementsByClassName('title_outer title_without_animation').item(0).style.display ='none';"+"})()");
            view.loadUrl("javascript:(function(){"+"document.getElementsByClassName('uncover').item(0).style.display ='none';"+"})()");
        }

        /**
         * Always returns true, so the WebView's own loading is cancelled; UrlHandler is tried
         * first, and any exception from it falls back to an ACTION_VIEW intent for the same URI.
         */
        private boolean handleUrl(Uri uri, WebView view) {
            try {
                UrlHandler.loadUrl(getActivity(), view, uri.toString());
            } catch (Exception exception) {
                Intent action = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(action);
            }
            return true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar is set up on each resume with the title read in onCreate and the
        // lighter_grey colour passed through ContextCompat.getDrawable.
        applyToolbarWithTitle(title, false,
                false, false, false, true,
                ContextCompat.getDrawable(getActivity(), R.color.lighter_grey));
    }
}
