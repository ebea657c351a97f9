/*
 * Shows a web page in a NestedWebView, using the URL saved under the "terms_of_use" preference or
 * the terms_of_use string resource when none is saved. onCreateView inflates the layout and
 * configures the view, and onResume rebuilds the toolbar and loads the URL through UrlHandler on
 * every resume. While a page loads, the chrome client shows the loading dialog; at full progress
 * it dismisses the dialog and runs scripts that hide page header elements. The inner client hides
 * those elements again when the page finishes and sends every link through UrlHandler, or through
 * an external view intent if that throws. The other listener callbacks do nothing, except
 * onPageError, which dismisses the loading dialog.
 */
package app.dashboard;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.recode.mybenefitplace.R;
import com.rennetra.api.APIBaseClass;
import com.rennetra.view.NestedWebView;

import im.delight.android.webview.AdvancedWebView;

import util.AppPreferences;
import util.LoadingDialog;
import util.UrlHandler;

import androidx.core.content.ContextCompat;

public class TermsOfUseFragment extends BaseFragment implements AdvancedWebView.Listener {
    /**
     * Assigned in setupWebView during onCreateView; onResume checks it for null before loading.
     */
    private NestedWebView webView;
    /**
     * Read once each time the view is created, then loaded on every onResume.
     */
    private String termsOfUse;

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView(View v) {
        webView = v.findViewById(R.id.wv_base_webview);

        WebSettings settings = webView.getSettings();
        // JavaScript must be on for the "javascript:" URLs loaded later to run in the page.
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(true);
        settings.setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The dialog is shown on every progress update and dismissed only when progress
                // reaches 100.
                LoadingDialog.show(getActivity());
                if (newProgress == 100) {
                    LoadingDialog.dismiss(getActivity());
                    // Each script hides the first element with the given class; if the page has no
                    // such element, item(0) is null and the script fails inside the page without
                    // affecting the app.
                    String javascript = "javascript:(function(){document.getElementsByClassName('scroll_header_top_area').item(0).style.display ='none';})()";
                    view.loadUrl(javascript);
                    javascript = "javascript:(function(){document.getElementsByClassName('title_outer title_without_animation').item(0).style.display ='none';})()";
                    view.loadUrl(javascript);
                    javascript = "javascript:(function(){document.getElementsByClassName('uncover').item(0).style.display ='none';})()";
                    view.loadUrl(javascript);
                }
            }
        });
        // Keeps link navigation under handleUrl instead of the WebView's default handling.
        webView.setWebViewClient(new ExternalLinkClient());
        // A 30 percent initial scale, overview mode and a wide viewport start the page zoomed out
        // to fit its width.
        webView.setInitialScale(30);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollbarFadingEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        termsOfUse = AppPreferences.getInstance().getString("terms_of_use", getResources().getString(R.string.terms_of_use));
    }

    private void setupToolbar() {
        applyToolbar(false, false, false, false, true, ContextCompat.getDrawable(getActivity(), R.color.lighter_grey));
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        // Dismisses the dialog here so that a failed load does not leave it on screen.
        LoadingDialog.dismiss(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // fragment_web_view
        View v = inflater.inflate(R.layout.fragment_web_view, container, false);
        setupWebView(v);
        return v;

    }

    @Override
    public void onResume() {
        super.onResume();
        setupToolbar();
        if (webView != null) {
            // Because this runs on every resume, coming back to the fragment reloads the page.
            UrlHandler.loadUrl(getActivity(), webView, termsOfUse);
        }
    }

    @Override
    public void onApiResponse(APIBaseClass api, int serviceCode) {

    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
    }

    @Override
    public void onExternalPageRequest(String url) {
    }

    /**
     * Handles page-finished cleanup and link routing for the web view.
     */
    private class ExternalLinkClient extends WebViewClient {

        /**
         * @param uri uri
         * @return true
         */
        private boolean handleUrl(final Uri uri, WebView view) {
            try {
                // If UrlHandler throws, the link opens in an external app through an ACTION_VIEW
                // intent. Returning true in both cases means the WebView never navigates by
                // itself, so only UrlHandler or the intent moves to the new page.
                UrlHandler.loadUrl(getActivity(), view, uri.toString());
            } catch (Exception e) {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the same header elements as the progress handler, plus footer_top, once the
            // page has fully finished.
            String javascript = "javascript:(function(){document.getElementsByClassName('scroll_header_top_area').item(0).style.display ='none';})()";
            view.loadUrl(javascript);
            javascript = "javascript:(function(){document.getElementsByClassName('title_outer title_without_animation').item(0).style.display ='none';})()";
            view.loadUrl(javascript);
            javascript = "javascript:(function(){document.getElementsByClassName('footer_top').item(0).style.display ='none';})()";
            view.loadUrl(javascript);
            javascript = "javascript:(function(){document.getElementsByClassName('uncover').item(0).style.display ='none';})()";
            view.loadUrl(javascript);
        }

        /**
         * Devices on API 24 and later call this overload; older ones call the String version
         * below. Both turn the URL into a Uri and hand it to handleUrl.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest req) {
            final Uri uri = req.getUrl();
            return handleUrl(uri, view);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            final Uri uri = Uri.parse(url);
            return handleUrl(uri, view);
        }
    }

    @Override
    public void onPageFinished(String url) {
    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {
    }
}
