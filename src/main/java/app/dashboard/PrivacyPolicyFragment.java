/*
 * Shows a privacy policy page in a page view with JavaScript and DOM storage on, zoomed out to fit
 * the screen. The address comes from a preference, falling back to a string resource, and is read
 * once while the view is built. Loading starts in onResume, so the page reloads each time the
 * fragment returns to the foreground. Link taps are routed through UrlHandler, and a fixed set of
 * page elements is hidden by injected scripts once progress reaches 100 and again when loading
 * finishes.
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

import androidx.core.content.ContextCompat;

import util.AppPreferences;
import util.LoadingDialog;
import util.UrlHandler;

public class PrivacyPolicyFragment extends BaseFragment implements AdvancedWebView.Listener {
    private NestedWebView webView;
    /**
     * Set only in setupWebView, so it is available by the time onResume loads it.
     */
    private String policyUrl;

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView(View view) {
        webView = view.findViewById(R.id.wv_base_webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            // The loading dialog is reopened on every tick below 100 and closed at 100 or in onPageError;
            // onCreateView opens none itself.
            public void onProgressChanged(WebView view, int progress) {
                LoadingDialog.show(getActivity());
                if (progress == 100) {
                    LoadingDialog.dismiss(getActivity());
                    // Each hide is a separate javascript: load, so a class missing from the page
                    // stops only its own script.
                    view.loadUrl("javascript:(function(){document.getElementsByClassName('scroll_header_top_area').item(0).style.display ='none';})()");
                    view.loadUrl("javascript:(function(){document.getElementsByClassName('title_outer title_without_animation').item(0).style.display ='none';})()");
                    view.loadUrl("javascript:(function(){document.getElementsByClassName('uncover').item(0).style.display ='none';})()");
                }
            }
        });
        webView.setWebViewClient(new PolicyWebViewClient());
        webView.setInitialScale(30);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollbarFadingEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Read after the view is set up; the string resource is used when no preference is stored.
        policyUrl = AppPreferences.getInstance().getString("privacy_policy", getResources().getString(R.string.privacy_policy));
    }

    private void setupHeader() {
        // Toolbar without a title, in the same light grey as the coach screen.
        applyToolbar(false, false, false, false,  true, ContextCompat.getDrawable(getActivity(), R.color.lighter_grey));
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        setupWebView(view);
        return view;
    }

    public void onExternalPageRequest(String url) {
    }

    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {
    }

    public void onPageStarted(String url, Bitmap favicon) {
    }

    public void onPageFinished(String url) {
    }

    public void onPageError(int errorCode, String description, String failingUrl) {
        LoadingDialog.dismiss(getActivity());
    }

    public void onResume() {
        super.onResume();
        setupHeader();
        // The load happens on every resume, not just once, so returning to this screen starts the
        // policy page again from the top.
        if(webView != null)
            UrlHandler.loadUrl(getActivity(),webView, policyUrl);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    private class PolicyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            return handleUrl(uri, view);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            final Uri uri = request.getUrl();
            return handleUrl(uri, view);
        }

        /**
         * Returns true for every URL, so navigation always goes through UrlHandler, with an
         * external viewer used when that call throws.
         */
        private boolean handleUrl(Uri uri, WebView view) {
            try {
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
            // The first script hides a different header class from the one hidden at progress 100,
            // so both header variants end up hidden.
            view.loadUrl("javascript:(function(){document.getElementsByClassName('header_top_bottom_holder').item(0).style.display ='none';})()");
            view.loadUrl("javascript:(function(){document.getElementsByClassName('title_outer title_without_animation').item(0).style.display ='none';})()");
            view.loadUrl("javascript:(function(){document.getElementsByClassName('uncover').item(0).style.display ='none';})()");
        }
    }

    @Override
    public void onApiResponse(APIBaseClass api, int type) {
    }
}
