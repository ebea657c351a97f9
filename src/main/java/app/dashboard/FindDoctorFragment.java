/*
 * Shows a web page inside the dashboard, taking its address from the stored
 * find_a_doctor_reference preference and sending every load through UrlHandler. onCreate reads the
 * toolbar title, onCreateView shows a loading dialog, sets useWebFallback from the url_type
 * preference and wires the views through setupViews, onActivityCreated may show a notice, and
 * onResume redraws the toolbar. A Play Store address that contains '=' is not loaded. It becomes a
 * confirm dialog that opens the named app or its market page and then leaves the screen. The
 * chrome client and PageClient both hide three page elements by injected script, and keep the back
 * and forward buttons matched to the history.
 */
package app.dashboard;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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

public class FindDoctorFragment extends BaseFragment implements AdvancedWebView.Listener {
    private NestedWebView webView;
    /**
     * Toolbar title, read once in onCreate and used by reloadPage on every resume.
     */
    private String featureName = "";
    /**
     * Set in onCreateView, before setupViews reads it: false only when url_type equals "app_url"
     * (any case), true for an empty or any other value.
     */
    private boolean useWebFallback = false;
    /**
     * The preference keys of the page address and of the active message; a screen that shows
     * another feature's page in the same way passes its own.
     */
    private final String referenceKey;
    private final String activeMessageKey;

    public FindDoctorFragment() {
        this("find_a_doctor_reference", "find_a_doctor_active_message");
    }

    protected FindDoctorFragment(String referenceKey, String activeMessageKey) {
        this.referenceKey = referenceKey;
        this.activeMessageKey = activeMessageKey;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupViews(View currentView) {
        webView = currentView.findViewById(R.id.wv_base_webview);

        final ImageButton backButton = currentView.findViewById(R.id.back_btn);
        // Both history buttons start disabled and are enabled only after canGoBack or canGoForward
        // reports history in that direction.
        backButton.setEnabled(false);
        final ImageButton nextButton = currentView.findViewById(R.id.next_btn);
        nextButton.setEnabled(false);
        ImageButton reloadButton = currentView.findViewById(R.id.reload_btn);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                }
                // After navigating, both buttons are checked again, so a step back can enable
                // forward and disable back at the first page.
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
                // Reads the preference again on each tap rather than using the value read during
                // setup, so a reference stored later is picked up.
                String url = AppPreferences.getInstance().getString(referenceKey, "");
                if (webView != null && !TextUtils.isEmpty(url)) {
                    UrlHandler.loadUrl(getActivity(), webView, url);
                } else {
                    AlertDialogs.showAlert(getActivity(), getActivity().getResources().getString(R.string.service_not_configured), new NotConfiguredDismissListener(this));
                }
            }
        });

        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                LoadingDialog.show(getActivity());
                // At 100 the loading dialog shown in onCreateView is dismissed, and three scripts
                // each hide only the first element with the given class names.
                if (progress == 100) {
                    LoadingDialog.dismiss(getActivity());
                    // Hide the page's header elements
                    view.loadUrl("javascript:(function(){" +
                            "document.getElementsByClassName('scroll_header_top_area').item(0).style.display ='none';" +
                            "})()");
                    view.loadUrl("javascript:(function(){" +
                            "document.getElementsByClassName('title_outer title_without_animation').item(0).style.display ='none';" +
                            "})()");
                    view.loadUrl("javascript:(function(){" +
                            "document.getElementsByClassName('uncover').item(0).style.display ='none';" +
                            "})()");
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
        // PageClient keeps every further navigation inside this view by passing it through
        // UrlHandler.
        webView.setWebViewClient(new PageClient());

        // Starts at 30 percent scale; with overview mode and a wide viewport the page is fitted to
        // the screen width.
        webView.setInitialScale(30);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollbarFadingEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webSettings.setUserAgentString("User-Agent");
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; <Android Version>; <Build Tag etc.>) AppleWebKit/<WebKit Rev> (KHTML, like Gecko) Chrome/<Chrome Rev> Mobile Safari/<WebKit Rev>");

        // An empty string is the default, so a missing preference sends the code down the
        // not-configured or empty-URL paths below.
        String url = AppPreferences.getInstance().getString(referenceKey, "");
        if (useWebFallback) {
            if (!TextUtils.isEmpty(url)) {
                UrlHandler.loadUrl(getActivity(), webView, url);
            } else {
                LoadingDialog.dismiss(getActivity());
                AlertDialogs.showAlert(getActivity(), getActivity().getResources().getString(R.string.service_not_configured), new DialogHelper.OnTourDismiss() {
                    @Override
                    public void onDismiss() {

                    }
                });
                UrlHandler.loadUrl(getActivity(), webView, "");
            }
        } else {
            if (webView != null) {
                // Play Store links go to handlePlayStoreLink only when they contain '=', which
                // ensures the split there yields a second part.
                if (!TextUtils.isEmpty(url) && url.contains("play.google.com") && url.contains("=")) {
                    handlePlayStoreLink(url);
                } else {
                    UrlHandler.loadUrl(getActivity(), webView, url);
                }
            }
        }
    }

    private void reloadPage() {
        // Re-applies the toolbar with featureName as its title and the lighter grey color each
        // time the fragment resumes.
        applyToolbarWithTitle(featureName, false, false, false, false, true, ContextCompat.getDrawable(getActivity(), R.color.lighter_grey));
    }

    /**
     * Shows message in an alert whose dismiss does nothing.
     */
    private void showMessage(String message) {
        AlertDialogs.showAlert(getActivity(), message, new DialogHelper.OnTourDismiss() {
            @Override
            public void onDismiss() {

            }
        });
    }

    private void handlePlayStoreLink(String url) {
        // The package id is the value after the first '=' up to the next '&'
        String[] split = url.split("=", 2);
        String packageName = split[1];
        if (!TextUtils.isEmpty(packageName) && packageName.contains("&")) {
            // Continuing the example, splitting at the first '&' leaves "com.example.app"; a URL
            // like "...?id=&hl=en" leaves an empty name, which becomes null.
            String[] split1 = packageName.split("&", 2);
            packageName = split1[0];
            if (TextUtils.isEmpty(packageName)) {
                packageName = null;
            }
        }
        // No dialog appears when no name was found or the fragment is no longer attached; OK opens
        // the app, Cancel does nothing.
        if (!TextUtils.isEmpty(packageName) && getActivity() != null) {
            final String finalPackageName = packageName;
            AlertDialogs.showConfirmDialog(getActivity(), getActivity().getResources().getString(R.string.navigate_message),
                    getActivity().getResources().getString(R.string.ok), new DialogHelper.OnTourDismiss() {
                        @Override
                        public void onDismiss() {
                            openAppOrMarket(getActivity(), finalPackageName);

                        }
                    }, getActivity().getResources().getString(R.string.cancel), new DialogHelper.OnTourCancel() {
                        @Override
                        public void onCancel() {

                        }
                    });
        }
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
    public void onPageError(int errorCode, String description, String failingUrl) {
        // Dismisses the loading dialog on a failed load, which otherwise closes only when progress
        // reaches 100.
        LoadingDialog.dismiss(getActivity());
    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

    }

    public void openAppOrMarket(Context context, String packageName) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
        } else {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=" + packageName));
            context.startActivity(intent);
        }

        // After handing off, backs out of this screen, but only while the hosting activity is
        // still alive.
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().onBackPressed();
        }
    }

    private class PageClient extends WebViewClient {
        /**
         * Always returns true, so the WebView never loads the address by itself; if UrlHandler
         * throws, the URI goes to the system as an ACTION_VIEW intent.
         */
        private boolean handleUrl(Uri uri, WebView view) {
            try {
                UrlHandler.loadUrl(getActivity(), view, uri.toString());
            } catch (Exception e) {
                Intent viewIntent =
                        new Intent(Intent.ACTION_VIEW, uri);
                startActivity(viewIntent);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Repeats the header-hiding scripts when a page finishes, as the chrome client does at
            // 100 percent.
            view.loadUrl("javascript:(function(){" +
                    "document.getElementsByClassName('scroll_header_top_area').item(0).style.display ='none';" +
                    "})()");
            view.loadUrl("javascript:(function(){" +
                    "document.getElementsByClassName('title_outer title_without_animation').item(0).style.display ='none';" +
                    "})()");
            view.loadUrl("javascript:(function(){" +
                    "document.getElementsByClassName('uncover').item(0).style.display ='none';" +
                    "})()");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Pre-API-24 overload; both overloads pass the address to handleUrl.
            return handleUrl(Uri.parse(url), view);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(request.getUrl(), view);
        }

    }

    @Override
    public void onApiError(APIBaseClass apiBaseClass, ConnectionResponse errorResponse) {
        super.onApiError(apiBaseClass, errorResponse);
        // The toast runs only while the activity is alive, and it is posted to the UI thread
        // because the callback's thread is not assumed.
        if (getActivity() != null && !getActivity().isFinishing()) {
            LoadingDialog.dismiss(getActivity());
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), errorResponse.getErrorMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public void onApiResponse(APIBaseClass apiBaseClass, int errorType) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String activeMessage = AppPreferences.getInstance().getString(activeMessageKey, "");
        // A non-empty notice stored under find_a_doctor_active_message is shown each time the
        // activity is created.
        if (!TextUtils.isEmpty(activeMessage)) {
            showMessage(activeMessage);
        }

    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded only while the title is still empty, with the app_name_in_dialog string as the
        // default.
        if (TextUtils.isEmpty(featureName)) {
            featureName = AppPreferences.getInstance().getString("feature_name", getString(R.string.app_name_in_dialog));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Shown before the page exists; closed by the chrome client at 100 percent, by
        // onPageError or when no address is configured.
        LoadingDialog.show(getActivity());
        String urlType = AppPreferences.getInstance().getString("url_type", "");
        // Only the value "app_url" turns the fallback off; missing or unknown types all use the
        // web fallback.
        if (TextUtils.isEmpty(urlType)) {
            useWebFallback = true;
        } else if (urlType.equalsIgnoreCase("app_url")) {
            useWebFallback = false;
        } else {
            useWebFallback = true;
        }
        View mView = inflater
                .inflate(R.layout.fragment_web_view, container, false);
        setupViews(mView);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the toolbar on every resume, since other screens may have changed it.
        reloadPage();
    }
}
