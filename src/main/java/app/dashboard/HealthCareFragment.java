/*
 * Shows a web page in a NestedWebView whose URL comes from app preferences, with back, forward and
 * reload buttons kept in step with the page history. onCreateView shows the loading dialog and
 * wires up the views. The chrome client shows that dialog again on every progress update and hides
 * it at 100 percent, and the onPageError callback and API errors also hide it. Once a load finishes, both
 * the chrome client and the custom WebViewClient run JavaScript that hides three page elements by
 * class name. Every link is routed through UrlHandler, with an ACTION_VIEW intent as the fallback,
 * and the title and an optional one-off message also come from preferences.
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

import dialog.DialogHelper;
import util.AlertDialogs;
import util.AppPreferences;
import util.LoadingDialog;
import util.UrlHandler;
import androidx.core.content.ContextCompat;

/**
 * Implements the AdvancedWebView.Listener callbacks, but only onPageError does any work and the
 * others are left empty.
 */
public class HealthCareFragment extends BaseFragment implements AdvancedWebView.Listener {

    /**
     * Set in setupViews and null until then, which is why every handler checks it before use.
     */
    private NestedWebView webView;
    /**
     * Stays empty until onCreate fills it from preferences, and a value that is already set is
     * kept.
     */
    private String title = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Shown before the page starts to load, and hidden only by the chrome client at 100
        // percent progress or by the error paths.
        LoadingDialog.show(getActivity());
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);

        setupViews(view);
        return view;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupViews(View view) {

        webView = view.findViewById(R.id.wv_base_webview);
        final ImageButton backButton = view.findViewById(R.id.back_btn);
        // Both history buttons start disabled because a new WebView has no back or forward
        // entries, and the listeners and progress callback enable them later.
        backButton.setEnabled(false);
        final ImageButton nextButton = view.findViewById(R.id.next_btn);
        nextButton.setEnabled(false);
        final ImageButton reloadButton = view.findViewById(R.id.reload_btn);

        backButton .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigates first and then recomputes both buttons from the new history, so going
                // back can enable forward and can disable back at the first page.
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
        nextButton .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the back handler by moving forward when possible and then refreshing
                // both buttons.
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
        reloadButton .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the configured start page rather than the current page, using the same
                // key and default as the first load, and skips the load when the stored value is
                // empty.
                String webUrl = AppPreferences.getInstance().getString("health_care_101_reference", "https://portal.example/healthcare-101/");
                if (webView != null && !TextUtils.isEmpty(webUrl)) {
                    UrlHandler.loadUrl(getActivity(), webView, webUrl);
                }
            }
        });

       
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be enabled for the element-hiding scripts that are injected after each
        // load.
        webSettings.setJavaScriptEnabled(true);

        webSettings.setBuiltInZoomControls(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);


        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // This callback fires many times during a load, so the dialog is shown again on
                // each update and hidden only once progress reaches 100.
                LoadingDialog.show(getActivity());

                if(progress == 100) {
                    LoadingDialog.hide(getActivity());
                    // Each script takes only the first element carrying the class, so at most one
                    // element per class is hidden.
                    view.loadUrl("javascript:(function(){document.getElementsByClassName('scroll_header_top_area').item(0).style.display ='none';})()");
                    view.loadUrl("javascript:(function(){document.getElementsByClassName('title_outer title_without_animation').item(0).style.display ='none';})()");
                    view.loadUrl("javascript:(function(){document.getElementsByClassName('uncover').item(0).style.display ='none';})()");

                }
                // Runs on every progress step, so the buttons follow history changes made by link
                // clicks and not only by button presses.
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

        // Sends every navigation through handleUrl instead of letting the WebView follow links by
        // itself.
        webView.setWebViewClient(new HideHeaderWebViewClient());

        // Starts at 30 percent zoom, and with overview mode and a wide viewport the page is laid
        // out at full width and fitted to the screen.
        webView.setInitialScale(30);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.setScrollbarFadingEnabled(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        webSettings.setUserAgentString("User-Agent");
        // LOAD_DEFAULT uses cached resources while they are valid and fetches from the network
        // otherwise.
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; <Android Version>; <Build Tag etc.>) AppleWebKit/<WebKit Rev> (KHTML, like Gecko) Chrome/<Chrome Rev> Mobile Safari/<WebKit Rev>");

        String webUrl = AppPreferences.getInstance().getString("health_care_101_reference", "https://portal.example/healthcare-101/");

        // The initial load goes through UrlHandler rather than webView.loadUrl, like every other
        // navigation here.
        UrlHandler.loadUrl(getActivity(), webView, webUrl);
    }

    private void showTitleBar() {
        // Uses the title resolved in onCreate and the lighter grey colour from ContextCompat.getDrawable, and passes
        // the boolean flags to applyToolbarWithTitle unchanged.
        applyToolbarWithTitle(title, false, false, false, false, true,
                ContextCompat.getDrawable(getActivity(),R.color.lighter_grey));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Shown each time the activity is created, only when the preference is non-empty, and
        // dismissing it triggers nothing further.
        String activeMessage = AppPreferences.getInstance().getString("health_care_101_active_message", "");
        if (!TextUtils.isEmpty(activeMessage)) {
            showActiveMessage(activeMessage);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fills the title only when it is empty, and falls back to the app name string when the
        // feature_name preference is unset.
        if (TextUtils.isEmpty(title)) {
            title = AppPreferences.getInstance().getString("feature_name", getString(R.string.app_name_in_dialog)) ;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied again on every resume, so the toolbar shows this screen's title after the user
        // returns to it.
        showTitleBar();
    }

    private void showActiveMessage(String activeMessage) {

        AlertDialogs.showMessage(getActivity(), activeMessage, new DialogHelper.OnTourDismiss() {
            @Override
            public void onDismiss() {

            }
        });
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        // Hides the loading dialog so that a load reported with these error details does not leave
        // it on screen.
        LoadingDialog.hide(getActivity());
    }

    @Override
    public void onApiError(APIBaseClass request, ConnectionResponse error) {
        super.onApiError(request, error);
        // Skips all UI work when the fragment has no activity or the activity is finishing,
        // because both the dialog and the toast need a live activity.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        LoadingDialog.hide(getActivity());
        // Posted to the UI thread so the toast is shown on the main thread, whichever thread
        // delivered the error.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), error.getErrorMessage(), Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    public void onApiResponse(APIBaseClass request, int response) {

    }


    /**
     * onExternalPageRequest, onPageFinished and onPageStarted are empty, so these URL callbacks
     * change neither the buttons nor the dialog.
     */
    @Override
    public void onExternalPageRequest(String url) {

    }


    @Override
    public void onPageFinished(String url) {

    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {

    }

    private class HideHeaderWebViewClient extends WebViewClient {

        /**
         * Always returns true, which tells the WebView not to load the URL itself; UrlHandler
         * loads it into the view instead, and if that throws, the URI is opened with an
         * ACTION_VIEW intent.
         */
        private boolean handleUrl(Uri uri, WebView view) {
            try {
                UrlHandler.loadUrl(getActivity(), view, uri.toString());
            } catch (Exception des) {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
            return true;
        }

        /**
         * This overload takes the URL from the request object and the string overload below takes
         * it directly, and both end in handleUrl.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, WebResourceRequest request) {
            final Uri uri = request.getUrl();
            return handleUrl(uri, view);
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {
            return handleUrl(Uri.parse(url), view);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Uses the same three hiding scripts as the progress callback at 100 percent, so both
            // places must be changed together to stay in step.
            view.loadUrl("javascript:(function(){document.getElementsByClassName('scroll_header_top_area').item(0).style.display ='none';})()");
            view.loadUrl("javascript:(function(){document.getElementsByClassName('title_outer title_without_animation').item(0).style.display ='none';})()");
            view.loadUrl("javascript:(function(){document.getElementsByClassName('uncover').item(0).style.display ='none';})()");

        }
    }

    /**
     * Left empty, so calls carrying these URL, file and MIME details do nothing.
     */
    @Override
    public void onDownloadRequested(String url, String fileName, String mimeType, long contentLength, String contentDisposition, String userAgent) {

    }
}
