/*
 * Loads a web page whose address comes from a data API and shows it in an embedded web view, with
 * back, forward and reload buttons. onCreateView sets up the web view first and then starts the
 * API request. The reply arrives in onApiResponse, which loads the returned redirect URL, or in
 * onApiError, which shows errors as a dialog or a toast. redirectUrl is shared between
 * that callback and the reload button. Every link tapped inside the page is handed to UrlHandler
 * instead of being loaded in place, and scripts injected after each load hide parts of the page.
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
import com.rennetra.api.DiscoveryBenefitsDataApi;
import com.rennetra.model.DiscoveryBenefitsApiResponseModel;
import com.rennetra.view.NestedWebView;
import com.tarento.android.bean.ConnectionResponse;

import im.delight.android.webview.AdvancedWebView;

import dialog.DialogHelper;
import util.AlertDialogs;
import util.AnalyticsLogger;
import util.AppPreferences;
import util.AppUtils;
import util.LoadingDialog;
import util.UrlHandler;
import androidx.core.content.ContextCompat;

public class DiscoveryBenefitsFragment extends BaseFragment implements AdvancedWebView.Listener {

    /**
     * Assigned in setupWebView, so it is null until onCreateView runs; the click handlers and the
     * chrome client check for null before using it.
     */
    private NestedWebView webView;
    /**
     * Starts empty so that onCreate fills it from preferences, falling back to a string resource;
     * applyBackground uses it as the header title.
     */
    private String featureName = "";
    /**
     * Empty until a successful API reply stores the URL; the reload button does nothing while it
     * is empty.
     */
    String redirectUrl = "";
    /**
     * Kept as a field because onApiResponse reads its responseModel after the request
     * completes; fetchBenefits replaces it with a new instance on each call.
     */
    private DiscoveryBenefitsDataApi benefitsApi;
    private String alertMessage;

    /**
     * Dismiss callback for the error dialogs: closing the dialog leaves the screen through the
     * activity's back handling. Any exception is logged instead of crashing, for example when the
     * fragment is no longer attached and getActivity() is null.
     */
    DialogHelper.OnTourDismiss backAction = new DialogHelper.OnTourDismiss() {
        @Override
        public void onDismiss() {
            try {
                getActivity().onBackPressed();
            } catch (Exception e) {
                AnalyticsLogger.logException(getActivity(), e);
            }
        }
    };

    private class UrlWebViewClient extends WebViewClient {
        /**
         * Passes every navigation to UrlHandler.loadUrl. If that throws, an ACTION_VIEW intent
         * lets the system open the link instead. It returns true in both cases, so the web view
         * itself never follows a link; pages are only loaded through explicit loadUrl calls.
         */
        private boolean openUrl(Uri uri,WebView v) {
            try {
                UrlHandler.loadUrl(getActivity(), v,  uri.toString());
            } catch (Exception e) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(browserIntent);
            }
            // set to `true` if this link is taken over by your `WebViewClient` to not open another time
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Closes the loading dialog that onProgressChanged opened.
            LoadingDialog.dismiss(getActivity());
            // Hide the page's header, title bar and cover elements
            view.loadUrl("javascript:(function(){document.getElementsByClassName('scroll_header_top_area').item(0).style.display ='none';})()");
            // Each script hides only the first element with that class. If the page has no such
            // element, item(0) is null and the script fails inside the page without affecting the
            // app.
            view.loadUrl("javascript:(function(){document.getElementsByClassName('title_outer title_without_animation').item(0).style.display ='none';})()");
            view.loadUrl("javascript:(function(){document.getElementsByClassName('uncover').item(0).style.display ='none';})()");
        }

        /**
         * Used on platforms before API 24, which pass only the URL string.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return openUrl(Uri.parse(url),view);
        }

        /**
         * Used on API 24 and above, where the URL comes inside the request object; both overloads
         * go through openUrl.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return openUrl(request.getUrl(),view);
        }


    }

    /**
     * Runs on the UI thread because API callbacks can arrive on another thread. After dismissing
     * the loader, it shows a dialog whose dismissal runs backAction.
     */
    private void showNetworkError() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.dismiss(getActivity());
                AlertDialogs.showAlert(getActivity(), getResources().getString(R.string.network_problem), backAction);
            }
        });
    }

    /**
     * Does not dismiss the loader itself, because onApiError has already done so before
     * calling this.
     */
    private void showServerError() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialogs.showAlert(getActivity(), getResources().getString(R.string.server_error), backAction);
            }
        });
    }

    /**
     * Only closes the loader; a failed page load shows the user no message.
     */
    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        LoadingDialog.dismiss(getActivity());
    }

    /**
     * Passes this fragment as the listener, so the reply comes back through onApiResponse or
     * onApiError.
     */
    private void fetchBenefits() {
        benefitsApi = new DiscoveryBenefitsDataApi(getActivity());
        benefitsApi.execute(38, this);
    }

    /**
     * These listener callbacks have empty bodies; loading state is driven by the WebChromeClient
     * and UrlWebViewClient instead, and download requests are not handled.
     */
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
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

    }

    /**
     * After the base handling and dismissing the loader, the request id picks the reaction, while
     * the activity is still there. 1004 shows the network dialog and 1007 shows the server dialog;
     * both leave the screen when dismissed. Any other id shows the response's error message as a long toast on the UI thread.
     */
    @Override
    public void onApiError(APIBaseClass sender, final ConnectionResponse response) {
        super.onApiError(sender, response);
        LoadingDialog.dismiss(getActivity());
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (response.getResponseCode() == APIBaseClass.NO_NETWORK) {
            showNetworkError();
        } else if (response.getResponseCode() == APIBaseClass.SERVER_TIMEOUT) {
            showServerError();
        } else {

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
                }
            });

        }
    }

    /**
     * A null responseModel, or a reply after the user left, ends the method with nothing else
     * done. Status 200 stores the URL and loads it. Status 402 goes to AppUtils.handlePaymentRequired and leaves redirectUrl empty, so
     * reload stays a no-op. Every other status goes to the last branch.
     */
    @Override
    public void onApiResponse(APIBaseClass sender, int requestId) {
        LoadingDialog.dismiss(getActivity());
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        DiscoveryBenefitsApiResponseModel object = benefitsApi.responseModel;
        if (object != null) {
            if (object.getStatus_code() == 200) {
                redirectUrl = benefitsApi.responseModel.getRedirect_url();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Posted to the UI thread because WebView methods must be called there.
                        webView.loadUrl(redirectUrl);
                    }
                });

            } else if (benefitsApi.responseModel.getStatus_code() == 402) {
                AppUtils.handlePaymentRequired(getActivity());
            } else {
                Toast.makeText(getActivity(), getString(R.string.something_wrong_text), Toast.LENGTH_SHORT).show();
            }

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads preferences only while featureName is still empty.
        if (TextUtils.isEmpty(featureName)) {
            featureName = AppPreferences.getInstance().getString("feature_name", getString(R.string.app_name_in_dialog));
        }
    }

    /**
     * Back and next start disabled because a fresh web view has no history; later events re-enable
     * them.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView(View view) {
        webView = view.findViewById(R.id.wv_base_webview);
        final ImageButton backButton = view.findViewById(R.id.back_btn);
        backButton.setEnabled(false);
        final ImageButton nextButton = view.findViewById(R.id.next_btn);
        nextButton.setEnabled(false);
        final ImageButton reloadButton = view.findViewById(R.id.reload_btn);

        // Navigates back if it can, then recomputes both buttons from the new history. For
        // example, after going back from the second page to the first, back turns off and next
        // turns on.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        // Mirrors the back handler: moves forward if it can, then recomputes both buttons.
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
            public void onClick(View view) {
                // Reloads the URL returned by the API, not the current page, so after following
                // links a reload returns to the starting page.
                if (webView != null && !TextUtils.isEmpty(redirectUrl)) {
                    webView.loadUrl(redirectUrl);

                }
            }
        });
        WebSettings webSettings = webView.getSettings();

        // JavaScript must be on for the hiding scripts, which are loaded as javascript: URLs.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);
        // show() is called on every progress update and dismiss() only at 100. Button states are
        // refreshed on every update, so they follow the history while a page loads. For example,
        // progress 40 shows the loader and updates the buttons; progress 100 closes it and hides
        // the page elements.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                LoadingDialog.show(getActivity());
                if (progress == 100) {
                    LoadingDialog.dismiss(getActivity());
                    // Hide the page's header, title bar and cover elements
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
        webView.setWebViewClient(new UrlWebViewClient());
        // Starts pages at a 30 percent scale, used together with overview mode and a wide
        // viewport.
        webView.setInitialScale(30);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollbarFadingEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        webSettings.setUserAgentString("User-Agent");

        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // Replaces the user agent set earlier in this method; pages see only this string.
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; <Android Version>; <Build Tag etc.>) AppleWebKit/<WebKit Rev> (KHTML, like Gecko) Chrome/<Chrome Rev> Mobile Safari/<WebKit Rev>");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setupWebView must run before fetchBenefits so that webView is bound by the time the
        // reply calls loadUrl.
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        setupWebView(view);
        AppPreferences.getInstance().getString("USER_ID", "");
        alertMessage = AppPreferences.getInstance().getString("", "");
        fetchBenefits();
        // A stored alert message is shown on top of the page; an empty one shows nothing.
        if (!TextUtils.isEmpty(alertMessage)) {
            showAlert(alertMessage);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume, so the header is restored whenever the screen comes back to
        // the front.
        applyBackground();
    }

    private void applyBackground() {

        applyToolbarWithTitle(featureName, false, false, false, false, true, ContextCompat.getDrawable(getActivity(), R.drawable.strive_common_background));

    }


    private void showAlert(String alertMessage) {
        // Unlike the error dialogs, dismissing this alert does nothing and the user stays on the
        // screen.
        AlertDialogs.showAlert(getActivity(), alertMessage, new DialogHelper.OnTourDismiss() {
            @Override
            public void onDismiss() {

            }
        });

    }

}
