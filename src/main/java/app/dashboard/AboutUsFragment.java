/*
 * Shows a web page whose address comes from the "pop_up_web_view" preference, or the
 * pop_up_default string if it is unset, and loads it through UrlHandler as soon as the web view is
 * set up. onCreateView shows the loading dialog, sets the activity's toolbar title text and builds
 * the web view. onResume applies the toolbar style again and shows any stored
 * "about_us_active_message". Tapped links go through UrlHandler, with an outside app as the
 * fallback; the fragment sends no requests, and API callbacks only report errors.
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
import android.widget.TextView;
import android.widget.Toast;

import com.recode.mybenefitplace.R;
import com.rennetra.api.APIBaseClass;
import com.rennetra.view.NestedWebView;
import com.tarento.android.bean.ConnectionResponse;

import im.delight.android.webview.AdvancedWebView;

import dialog.DialogHelper;
import util.AlertDialogs;
import util.AppPreferences;
import util.LoadingDialog;
import util.UrlHandler;
import androidx.core.content.ContextCompat;

public class AboutUsFragment extends BaseFragment implements AdvancedWebView.Listener {
    private NestedWebView webView;
    /**
     * Filled in onCreate from the "feature_name" preference. onResume runs after onCreateView, so
     * applyToolbarWithTitle with this title is applied after the about_strive text set directly in
     * onCreateView.
     */
    private String title = "";

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(View view) {
        webView = view.findViewById(R.id.wv_base_webview);

        final ImageButton backButton = view.findViewById(R.id.back_btn);
        backButton.setEnabled(false);
        final ImageButton nextButton = view.findViewById(R.id.next_btn);
        nextButton.setEnabled(false);
        ImageButton reLoadButton = view.findViewById(R.id.reload_btn);

        // Moves back, then sets both buttons from the new history position, so after reaching the
        // first page back is disabled and next is enabled.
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

        reLoadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the preference again on every tap, so a changed "pop_up_web_view" value
                // takes effect at the next reload.
                String urlToLoad = AppPreferences.getInstance().getString("pop_up_web_view", getResources().getString(R.string.pop_up_default));
                UrlHandler.loadUrl(getActivity(),webView, urlToLoad);
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);
        webView.setWebChromeClient(
                new WebChromeClient() {
                    // Each report shows the dialog and a report of 100 hides it. This is the main
                    // place the dialog is hidden, because this fragment's WebViewClient does
                    // nothing extra when a page finishes.
                    public void onProgressChanged(WebView view, int progress) {
                        LoadingDialog.show(getActivity());
                        if (progress == 100) {
                            LoadingDialog.hide(getActivity());
                            // Hide the page's header and cover elements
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
        webView.setWebViewClient(new AboutWebViewClient());
        // Starts at 30 percent scale with overview mode and a wide viewport, so a wide page first
        // appears zoomed out to the screen width.
        webView.setInitialScale(30);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollbarFadingEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webSettings.setUserAgentString("User-Agent");
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // Pages receive this string as the user agent, since it is the last value set.
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; <Android Version>; <Build Tag etc.>) AppleWebKit/<WebKit Rev> (KHTML, like Gecko) Chrome/<Chrome Rev> Mobile Safari/<WebKit Rev>");
        // Needs the web view's client and settings set first, so this load must stay at the end of
        // the method.
        String urlToLoad = AppPreferences.getInstance().getString("pop_up_web_view", getResources().getString(R.string.pop_up_default));
        UrlHandler.loadUrl(getActivity(),webView, urlToLoad);
    }

    private void applyToolbarStyle() {
        applyToolbarWithTitle(title, false, false,false,false, true, ContextCompat.getDrawable(getActivity(), R.color.lighter_grey));
    }

    @Override
    public void onResume() {
        super.onResume();
        applyToolbarStyle();
        // Checked on every resume, so the message appears again each time the fragment returns
        // while the preference stays non-empty.
        String serviceMessage = AppPreferences.getInstance().getString("about_us_active_message", "");
        if (!TextUtils.isEmpty(serviceMessage)) {
            showAboutMessage(serviceMessage);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (TextUtils.isEmpty(title)) {
            title = AppPreferences.getInstance().getString("feature_name", getString(R.string.app_name_in_dialog));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Shown before the view is built so it covers the first load started in initWebView;
        // progress reaching 100 hides it.
        LoadingDialog.show(getActivity());

        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        ((TextView) getActivity().findViewById(R.id.topToolBar).findViewById(R.id.toolbar_titleTv)).setText(R.string.about_strive);
        initWebView(view);
        return view;
    }

    private void showAboutMessage(String message) {
        AlertDialogs.showMessage(getActivity(), message, new DialogHelper.OnTourDismiss() {
            @Override
            public void onDismiss() {

            }
        });
    }


    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Sends every navigation through handleUrl; when a page finishes, it only calls the default
     * behaviour.
     */
    private class AboutWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Android versions before N call this overload and N and later call the
            // WebResourceRequest one; both lead to handleUrl.
            return handleUrl(Uri.parse(url), view);
        }

        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(request.getUrl(), view);
        }

        /**
         * Always returns true, so the web view never loads by itself: UrlHandler loads the URI
         * into view, and any exception sends it to the system as ACTION_VIEW instead.
         */
        private boolean handleUrl(final Uri uri, WebView view) {
            try {
                UrlHandler.loadUrl(getActivity(), view, uri.toString());
            } catch (Exception e) {

                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
            return true;
        }
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {

    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        // Hides the dialog so that a failed load does not leave it on screen.
        LoadingDialog.hide(getActivity());
    }

    @Override
    public void onApiError(APIBaseClass apiBaseClass, final ConnectionResponse connectionResponse) {
        super.onApiError(apiBaseClass, connectionResponse);
        // Returns when the activity is gone or finishing, because the dialog and toast need a live
        // activity.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        LoadingDialog.hide(getActivity());
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), connectionResponse.getErrorMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onExternalPageRequest(String url) {

    }

    @Override
    public void onPageFinished(String url) {

    }

    @Override
    public void onApiResponse(APIBaseClass apiBaseClass, int requestCode) {

    }

}
