/*
 * Shows a configured price-lookup web page inside an embedded WebView with back, forward and
 * reload buttons. The address comes from the "find_price_reference" preference. PDF addresses are
 * wrapped in an online document viewer, office-document addresses send the user to a fixed
 * external search page, and anything else loads directly. Link taps go through PriceLinkClient to
 * UrlHandler rather than being loaded by the WebView itself. Chrome-client progress callbacks
 * drive the shared loading dialog and keep the navigation buttons in step with the WebView
 * history. Several page elements are hidden by class name with injected JavaScript once loading
 * finishes.
 */
package app.dashboard;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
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
import util.AnalyticsLogger;
import util.AppPreferences;
import util.LoadingDialog;
import util.UrlHandler;

/**
 * Fragment that listens for AdvancedWebView events; most of those callbacks are empty, and only
 * page errors dismiss the loading dialog.
 */
public class FindPriceFragment extends BaseFragment implements AdvancedWebView.Listener {

    private NestedWebView webView;
    /**
     * Toolbar title; it starts empty so that onCreate fills it from the "feature_name" preference,
     * or the app-name string when that preference is missing.
     */
    private String featureName = "";

    static {
        String release = Build.VERSION.RELEASE;
        String model = Build.MODEL;
        String fingerprint = Build.FINGERPRINT;
    }

    /**
     * Object exposed to page JavaScript under the name "Android" (see initWebView), so a loaded
     * page can call Android.showToast(text).
     */
    public class WebAppBridge {
        Context context;

        WebAppBridge(Context c) {
            context = c;
        }

        /**
         * Only methods carrying this annotation are callable from page scripts; the toast uses the
         * Context captured at construction.
         */
        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs after onCreate, so setupToolbar already sees the resolved featureName. The WebView must
     * be set up here because it needs the inflated layout's views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_web_view, container, false);

        setupToolbar();

        initWebView(view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // The message is shown on every activity creation while the preference holds non-empty
        // text; an empty or missing value shows nothing.
        String text = AppPreferences.getInstance().getString("find_prices_active_message", "");
        if(!TextUtils.isEmpty(text)) {
            showMessageDialog(text);
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        // Reapplies title and colour every time the fragment comes back to the foreground.
        setupToolbar();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Only fills the title when nothing has set it yet, so a non-empty value already in the
        // field is kept.
        if (TextUtils.isEmpty(featureName)) {
            featureName = AppPreferences.getInstance().getString("feature_name", getString(R.string.app_name_in_dialog));
        }
    }

    private void setupToolbar() {

        // The five booleans and the colour are passed straight to BaseFragment.applyToolbarWithTitle;
        // only featureName and the light-grey colour vary here.
        applyToolbarWithTitle(featureName, false, false, false, false, true, ContextCompat.getDrawable(getActivity(), R.color.lighter_grey));
    }

    //All WebView Related Changes
    private class PriceLinkClient extends WebViewClient {

        // Handle URL updates
        private boolean handleUrl(Uri url, WebView webView) {

            String host = url.getHost();
            String urlProtocol = url.getScheme();
            // Every navigation is handed to UrlHandler, and the method always returns true, so the
            // WebView never loads a tapped link by itself. If UrlHandler throws, the link is
            // passed to an ACTION_VIEW intent for another app.
            try {
                UrlHandler.loadUrl(getActivity(), webView, url.toString());
            } catch (Exception e) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, url);
                startActivity(browserIntent);
            }
            return true;
        }

        /**
         * Each injected script hides only the first element with the given class. If a class is
         * absent, item(0) is null and that one script fails inside the page. The others still run
         * because each is a separate loadUrl.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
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
            // Both overrides reduce to a Uri and share handleUrl, so links are routed the same way
            // on every API level.
            return handleUrl(wreq.getUrl(), webView);
        }
    }

    /**
     * Wires the nav buttons, configures the WebView, registers the JavaScript bridge, then chooses
     * how to open the configured address.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(final View view) {

        webView = view.findViewById(R.id.wv_base_webview);
        final ImageButton backButton = view.findViewById(R.id.back_btn);
        // Back and forward start disabled because the history is empty; the click handlers and
        // onProgressChanged re-enable them from canGoBack and canGoForward.
        backButton.setEnabled(false);
        final ImageButton nextButton = view.findViewById(R.id.next_btn);
        nextButton.setEnabled(false);
        ImageButton reloadButton = view.findViewById(R.id.reload_btn);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Navigates only when history allows, then recomputes both buttons so forward
                // becomes available after stepping back.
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

                // The preference is read again on each click, so a changed address is picked up.
                // It is loaded directly, without the PDF or office-document branching done at
                // startup.
                String url = AppPreferences.getInstance().getString("find_price_reference", "");
                if (webView != null && !TextUtils.isEmpty(url)) {
                    webView.loadUrl(url);

                } else {
                    AlertDialogs.showAlert(getActivity(), getActivity().getResources().getString(R.string.service_not_configured), new DismissListener(this));
                }
            }
        });

        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);

        // Progress callbacks drive the loading dialog and refresh the button states while a page
        // loads. At 100 it also hides the same elements as onPageFinished, except footer_top.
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

        webView.setWebViewClient(new PriceLinkClient());
        // A 30 percent initial scale together with overview mode and a wide viewport makes pages
        // open zoomed out to their full width.
        webView.setInitialScale(30);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollbarFadingEnabled(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webSettings.setUserAgentString("User-Agent");

        // LOAD_DEFAULT uses a cached copy when it is still valid and the network otherwise.
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; <Android Version>; <Build Tag etc.>) AppleWebKit/<WebKit Rev> (KHTML, like Gecko) Chrome/<Chrome Rev> Mobile Safari/<WebKit Rev>");

        String url = AppPreferences.getInstance().getString("find_price_reference", "");

        // Registered before the first loadUrl so the bridge is present on the first page; WebView
        // applies added interfaces only from the next page load.
        webView.addJavascriptInterface(new WebAppBridge(getContext()), "Android");

        if (!TextUtils.isEmpty(url)) {

            if (url.contains(".pdf")) {
                try {
                    // The address is appended, encoded, as the viewer's url parameter, so the
                    // viewer fetches and renders the PDF inside this WebView. If loading throws,
                    // the exception is logged and the raw address is offered to an external app
                    // instead.
                    String pdfURL = "http://drive.google.com/viewerng/viewer?embedded=true&url=" + Uri.encode(url);
                    webView.loadUrl(pdfURL);
                } catch (Exception e) {
                    AnalyticsLogger.logException(getActivity(), e);
                    openInViewer(url);
                }

            } else if (url.contains(".xls") || url.contains(".ppt") || url.contains(".doc")) {
                // The configured address is not used here; a fixed search page opens in an
                // external app. Because the match is by substring, ".docx" and ".xlsx" addresses
                // also land here.
                openInViewer("https://m.goodrx.com/search");

            } else {
                // For ordinary pages the earlier chrome client is replaced. From here on, progress
                // only shows and dismisses the loading dialog, button states are not refreshed by
                // progress, and element hiding comes only from PriceLinkClient.onPageFinished.
                webView.setWebChromeClient(new WebChromeClient() {

                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {

                        LoadingDialog.show(getActivity());
                        if (newProgress == 100) {
                            LoadingDialog.dismiss(getActivity());
                        }
                    }
                });

                webView.loadUrl(url);
            }

        } else {

            // An empty preference shows a "service not configured" alert whose dismiss callback
            // does nothing.
            AlertDialogs.showAlert(getActivity(), getActivity().getResources().getString(R.string.service_not_configured), new DialogHelper.OnTourDismiss() {@Override public void onDismiss() {}});
        }
    }

    /**
     * Hands the address to whatever app handles ACTION_VIEW and dismisses the loading dialog once
     * that app starts. When no app can open it, a long toast explains instead.
     */
    private void openInViewer(String url) {

        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(url));
            getActivity().startActivity(browserIntent);
            LoadingDialog.dismiss(getActivity());

        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), getString(R.string.no_document_viewer_error), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onApiResponse(APIBaseClass apibc, int requestid) {
    }

    @Override
    public void onApiError(APIBaseClass apibc, final ConnectionResponse response) {

        super.onApiError(apibc, response);
        // Skips the UI work if the fragment is detached or its activity is finishing. The toast is
        // posted with runOnUiThread so it is shown on the main thread whatever thread reported the
        // error.
        if (getActivity() != null && !getActivity().isFinishing()) {
            LoadingDialog.dismiss(getActivity());
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public void onPageFinished(String url) {

    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        // A failed page would otherwise leave the loading dialog up, since no progress callback
        // reaches 100.
        LoadingDialog.dismiss(getActivity());
    }

    @Override
    public void onExternalPageRequest(String url) {
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {
    }

    /*Shows Message Dialog*/
    private void showMessageDialog(String message) {

        // The dismiss callback is empty, so the alert only informs and triggers nothing on close.
        AlertDialogs.showAlert(getActivity(), message, new DialogHelper.OnTourDismiss() {@Override public void onDismiss() {}});
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only forwards to the superclass; this fragment starts no activities for a result itself.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
