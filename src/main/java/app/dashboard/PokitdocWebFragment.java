/*
 * Shows a web page whose address comes from a server reply. onCreate picks the toolbar title from
 * preferences. onCreateView builds the web view and its back, next and reload buttons, then sends
 * request 39 through PokitdokDataApi with this fragment as the callback. onApiResponse reads the
 * api object's response: on status 200 it stores the redirect address and loads it, on 402 it
 * hands over to AppUtils.handlePaymentRequired, and on any other status it shows a toast. After
 * each page load, scripts hide three page elements, and every tapped link goes through UrlHandler,
 * with an outside app as the fallback.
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
import com.rennetra.api.PokitdokDataApi;
import com.rennetra.model.PokitdokApiResponseModel;
import com.rennetra.view.NestedWebView;
import com.tarento.android.bean.ConnectionResponse;

import im.delight.android.webview.AdvancedWebView;

import dialog.DialogHelper;
import util.AlertDialogs;
import util.AppPreferences;
import util.AppUtils;
import util.LoadingDialog;
import util.UrlHandler;
import androidx.core.content.ContextCompat;

public class PokitdocWebFragment extends BaseFragment implements AdvancedWebView.Listener {

    /**
     * Assigned in initWebView, so it is null until onCreateView runs; every listener checks it for
     * null before use.
     */
    private NestedWebView webView;
    private PokitdokDataApi pokitdokApi;
    /**
     * Empty until a status 200 reply arrives, and the reload button does nothing while it is
     * empty, so tapping reload before the reply is a no-op.
     */
    String redirectUrl = "";
    private String serviceMessage;
    /**
     * Toolbar title, filled in onCreate from the "feature_name" preference, with the
     * app_name_in_dialog string as the fallback.
     */
    private String featureName = "";

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(View view) {
        webView = view.findViewById(R.id.wv_base_webview);

        final ImageButton backButton = view.findViewById(R.id.back_btn);
        // Both arrows start disabled because the web view has no history yet; they are recomputed
        // from canGoBack and canGoForward after each tap and on every progress report.
        backButton.setEnabled(false);
        final ImageButton nextButton = view.findViewById(R.id.next_btn);
        nextButton.setEnabled(false);
        ImageButton reLoadButton = view.findViewById(R.id.reload_btn);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves back, then sets both buttons from the new history position; for example,
                // going back from the second of two pages leaves canGoBack false, so back is
                // disabled, and canGoForward true, so next is enabled.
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
                // Loads the address from the server reply, not the current page, so after the user
                // follows links a reload returns to the starting page.
                if (webView != null && !TextUtils.isEmpty(redirectUrl)) {
                    webView.loadUrl(redirectUrl);
                }
            }
        });
        WebSettings webSettings = webView.getSettings();
        // JavaScript is needed for the javascript: URLs below that hide page elements, and DOM
        // storage lets pages use localStorage.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);
        webView.setWebChromeClient(
                new WebChromeClient() {
                    // Called many times during a load: each report shows the loading dialog, and
                    // at 100 it is hidden again, so the dialog stays up only while a load is
                    // incomplete. Button states are refreshed on every report because history
                    // changes as pages load.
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

        webView.setWebViewClient(new ExternalLinkClient());
        // A 30 percent starting scale, with overview mode and a wide viewport, shows a wide page
        // zoomed out to fit the screen; pinch zoom stays on through setSupportZoom, while the
        // built-in zoom buttons are off.
        webView.setInitialScale(30);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollbarFadingEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webSettings.setUserAgentString("User-Agent");
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // Pages receive this string as the user agent, since it is the last value set.
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; <Android Version>; <Build Tag etc.>) AppleWebKit/<WebKit Rev> (KHTML, like Gecko) Chrome/<Chrome Rev> Mobile Safari/<WebKit Rev>");
    }

    private void applyToolbarStyle() {
        // Runs from onResume, so the title and toolbar colour are applied again every time the
        // fragment returns to the foreground.
        applyToolbarWithTitle(featureName, false, false,false,false, true, ContextCompat.getDrawable(getActivity(), R.color.lighter_grey));
    }

    @Override
    public void onResume() {
        super.onResume();
        applyToolbarStyle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // featureName starts empty, so the preference is read the first time the fragment is
        // created.
        if (TextUtils.isEmpty(featureName)) {
            featureName = AppPreferences.getInstance().getString("feature_name", getString(R.string.app_name_in_dialog));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        initWebView(view);
        AppPreferences.getInstance().getString("USER_ID", "");
        // Kept in a field because onApiResponse reads the reply from pokitdokApi.response, not
        // from its apiBaseClass argument.
        pokitdokApi = new PokitdokDataApi(getActivity());
        // The reply comes back through onApiResponse or onApiError on this fragment.
        pokitdokApi.execute(39, this);
        serviceMessage = AppPreferences.getInstance().getString("pokitdoc_service_active_message", "");
        // A non-empty "pokitdoc_service_active_message" preference is shown in a dialog each time
        // the view is created; dismissing it does nothing more.
        if (!serviceMessage.isEmpty()) {
            showServiceMessage(serviceMessage);
        }
        return view;
    }

    private void showServiceMessage(String message) {
        AlertDialogs.showMessage(getActivity(), message, new DialogHelper.OnTourDismiss() {
            @Override
            public void onDismiss() {

            }
        });
    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

    }

    /**
     * Sends every navigation through handleUrl, and after each page finishes it hides the loading
     * dialog and runs the same element-hiding scripts as the progress handler.
     */
    private class ExternalLinkClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LoadingDialog.hide(getActivity());
            // Hide the page's header and cover elements
            view.loadUrl("javascript:(function(){document.getElementsByClassName('scroll_header_top_area').item(0).style.display ='none';})()");
            view.loadUrl("javascript:(function(){document.getElementsByClassName('title_outer title_without_animation').item(0).style.display ='none';})()");
            view.loadUrl("javascript:(function(){document.getElementsByClassName('uncover').item(0).style.display ='none';})()");
        }

        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrl(Uri.parse(url),view);
        }

        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(request.getUrl(),view);
        }

        /**
         * Always returns true, so the web view never loads a URL by itself: UrlHandler decides how
         * to load it into view, and if it throws any exception the URI goes to the system as
         * ACTION_VIEW, for example a phone or mail link opened in another app.
         */
        private boolean handleUrl(final Uri uri, WebView view) {

            try{
                UrlHandler.loadUrl(getActivity(),view,uri.toString());
            }catch(Exception e){

                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }

            return true;
        }

    }

    @Override
    public void onApiResponse(APIBaseClass apiBaseClass, int requestCode) {
        // The dialog is hidden first, before the response is checked. If the response is null,
        // or the user has left the screen, nothing else happens and no toast appears.
        LoadingDialog.hide(getActivity());
        if(getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        PokitdokApiResponseModel responseModel = pokitdokApi.response;

        if (responseModel != null) {
            // For example, status 200 loads the redirect, 402 follows the payment-required path,
            // and 500 shows the generic error toast.
            if (responseModel.getStatus_code() == 200){
                redirectUrl = pokitdokApi.response.getRedirect_url();
                // Posted to the UI thread, where WebView calls must run; runOnUiThread runs it at
                // once if the caller is already on that thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(redirectUrl);
                    }
                });
            } else if(pokitdokApi.response.getStatus_code() == 402){
                AppUtils.handlePaymentRequired(getActivity());
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(),getString(R.string.something_wrong_text),Toast.LENGTH_SHORT).show();
                    }
                });
            }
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
        // Returns before any UI work when the activity is gone or finishing, because the dialog
        // and toast both need a live activity.
        if(getActivity() == null || getActivity().isFinishing()) {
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
}
