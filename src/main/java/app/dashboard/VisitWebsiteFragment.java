/*
 * Shows a configured web page inside a NestedWebView with back, forward and reload buttons, or
 * hands the link to an external browser or an installed app. onCreateView reads the start URL,
 * feature key and URL type from the fragment arguments, and onResume then picks the source. For
 * the "bswift" and "ultipro" keys it fetches a redirect URL through BSwiftDataApi or
 * UltiproDataApi and loads it from onApiResponse; otherwise it uses the argument URL or a
 * preference fallback. The shared url field feeds the reload button and showUrl. A loading dialog
 * opened in onCreateView is closed by page progress, the API callbacks, the external-link path or
 * a branch that loads no page.
 */
package app.dashboard;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.recode.mybenefitplace.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.api.APIBaseClass;
import com.rennetra.api.BSwiftDataApi;
import com.rennetra.api.UltiproDataApi;
import com.rennetra.model.BSwiftModel;
import com.rennetra.view.NestedWebView;
import com.tarento.android.bean.ConnectionResponse;

import im.delight.android.webview.AdvancedWebView;

import androidx.core.content.ContextCompat;

import dialog.DialogHelper;
import util.AlertDialogs;
import util.AppPreferences;
import util.AppUtils;
import util.LoadingDialog;
import util.UrlHandler;

public class VisitWebsiteFragment extends BaseFragment implements AdvancedWebView.Listener {
    private NestedWebView webView;
    private String featureName = "";
    /**
     * Start URL taken from the arguments; onApiResponse or onResume may replace it with a redirect
     * or a preference value, and the reload button always reloads whatever it holds at the time.
     */
    String url = "";
    /**
     * Chooses the onResume branch: "bswift" and "ultipro" trigger an API fetch, three other keys
     * pick a per-feature preference fallback, and anything else uses the shared reference
     * fallback.
     */
    String featureKey = "";
    String urlType = "";
    /**
     * Stays false when the fragment has no arguments; with arguments it is false only when
     * url_type equals "app_url", ignoring case.
     */
    private boolean openInWebView = false;

    /**
     * Kept across onResume calls, so a later resume reloads the stored redirect URL instead of
     * calling the API again.
     */
    private BSwiftModel benefitsModel;
    private BSwiftModel ultiproModel;

    /**
     * Routes every in-page navigation through UrlHandler and hides three page elements once
     * loading finishes.
     */
    private class LinkWebViewClient extends WebViewClient {
        /**
         * Always returns true, so the WebView never follows a link by itself: UrlHandler.loadUrl
         * decides how to open it. If that call throws, the link goes to the system as an
         * ACTION_VIEW intent instead.
         */
        private boolean handleUrl(Uri uri, WebView webView) {
            try {
                UrlHandler.loadUrl(getActivity(), webView, uri.toString());
            } catch (Exception e) {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // start the activity
                startActivity(intent);
            }

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Each script hides the first element with the given class name; the same three
            // scripts also run when progress reaches 100 in the chrome client.
            view.loadUrl("javascript:(function(){document.getElementsByClassName('scroll_header_top_area').item(0).style.display ='none';})()");
            view.loadUrl("javascript:(function(){document.getElementsByClassName('title_outer title_without_animation').item(0).style.display ='none';})()");
            view.loadUrl("javascript:(function(){document.getElementsByClassName('uncover').item(0).style.display ='none';})()");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            return handleUrl(uri, view);
        }

        /**
         * Newer platform callback that takes a WebResourceRequest; both overloads end in
         * handleUrl, so link handling is the same on every API level.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(request.getUrl(), view);
        }
    }

    /**
     * Must run before any URL is loaded, because it assigns the webView field that onResume,
     * showUrl and the button listeners all check for null.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView(final View view) {
        webView = view.findViewById(R.id.wv_base_webview);
        final ImageButton backButton = view.findViewById(R.id.back_btn);
        // Both history buttons start disabled and are enabled only after a check of canGoBack or
        // canGoForward.
        backButton.setEnabled(false);
        final ImageButton nextButton = view.findViewById(R.id.next_btn);
        nextButton.setEnabled(false);
        ImageButton refreshButton = view.findViewById(R.id.reload_btn);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigates first, then re-reads the history state so each button matches the
                // position reached after the step.
                if (webView != null && webView.canGoBack())
                    webView.goBack();

                if (webView != null && webView.canGoBack())
                    backButton.setEnabled(true);
                else
                    backButton.setEnabled(false);

                if (webView != null && webView.canGoForward())
                    nextButton.setEnabled(true);
                else
                    nextButton.setEnabled(false);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null && webView.canGoForward())
                    webView.goForward();

                if (webView != null && webView.canGoBack())
                    backButton.setEnabled(true);
                else
                    backButton.setEnabled(false);

                if (webView != null && webView.canGoForward())
                    nextButton.setEnabled(true);
                else
                    nextButton.setEnabled(false);

            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the current value of url, not the page on screen, so after following
                // links it returns to the start or redirect URL.
                if (webView != null && !TextUtils.isEmpty(url)) {
                    webView.loadUrl(url);
                }
            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);


        // Pinch zoom stays available while the on-screen zoom controls are hidden by the line
        // above.
        webSettings.setSupportZoom(true);
        // DOM storage is on, so pages can use localStorage and sessionStorage.
        webSettings.setDomStorageEnabled(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Keep the loading indicator until the page is fully loaded
                LoadingDialog.show(getActivity());
                // Below 100 the dialog is shown again on every progress report; at 100 it is
                // dismissed and the element-hiding scripts run.
                if (progress == 100) {
                    LoadingDialog.dismiss(getActivity());
                    view.loadUrl("javascript:(function(){document.getElementsByClassName('scroll_header_top_area').item(0).style.display ='none';})()");
                    view.loadUrl("javascript:(function(){document.getElementsByClassName('title_outer title_without_animation').item(0).style.display ='none';})()");
                    view.loadUrl("javascript:(function(){document.getElementsByClassName('uncover').item(0).style.display ='none';})()");
                }

                // Runs on every progress report, so the back and next buttons also follow
                // navigations started by tapping links, not only by the buttons.
                if (webView != null && webView.canGoBack())
                    backButton.setEnabled(true);
                else
                    backButton.setEnabled(false);

                if (webView != null && webView.canGoForward())
                    nextButton.setEnabled(true);
                else
                    nextButton.setEnabled(false);
            }
        });
        webView.setWebViewClient(new LinkWebViewClient());

        // Opens at 30 percent scale; together with the overview mode and wide viewport below, this
        // fits wide pages to the screen width.
        webView.setInitialScale(30);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollbarFadingEnabled(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webSettings.setUserAgentString("User-Agent");
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);


        // Set last, so this value replaces the one assigned a few lines earlier and is the user
        // agent the pages receive.
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; <Android Version>; <Build Tag etc.>) "
                + "AppleWebKit/<WebKit Rev> (KHTML, like Gecko) Chrome/<Chrome Rev> Mobile Safari/<WebKit Rev>");
    }

    /**
     * Called from onApiResponse, so the work is posted to the UI thread before the WebView or any
     * dialog is touched. It returns early when the activity is gone or finishing.
     */
    private void showUrl() {
        if (getActivity() == null || getActivity().isFinishing())
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    // A store link holding "=" is treated as an app reference and goes to
                    // confirmation instead of the WebView.
                    if (!TextUtils.isEmpty(url) && url.contains("play.google.com") && url.contains("=")) {
                        confirmOpenApp(url);
                    } else if (webView != null && !TextUtils.isEmpty(url)) {
                        UrlHandler.loadUrl(getActivity(), webView, url);
                    } else {
                        // With no URL the user sees the not-configured message, and dismissing it
                        // leaves the screen through onBackPressed.
                        AlertDialogs.showMessage(getActivity(), getActivity().getResources().getString(R.string.service_not_configured), new DialogHelper.OnTourDismiss() {
                            @Override
                            public void onDismiss() {
                                getActivity().onBackPressed();
                            }
                        });
                    }

                }
            }
        });
    }

    private void configureToolbar() {
        applyToolbarWithTitle(featureName, false, false, false, false, true, ContextCompat.getDrawable(getActivity(), R.color.lighter_grey));
    }

    private void showActiveMessage(String message) {
        AlertDialogs.showMessage(getActivity(), message, new DialogHelper.OnTourDismiss() {
            @Override
            public void onDismiss() {
            }
        });

    }

    private void confirmOpenApp(final String url) {

        // The limit of 2 splits only on the first "=", and callers have already checked that one
        // exists. For "...details?id=x.y&hl=en" this yields "x.y&hl=en", and the "&" split below
        // trims it to "x.y".
        String urlStr[] = url.split("=", 2);
        String packageName = urlStr[1];
        if (!TextUtils.isEmpty(packageName) && packageName.contains("&")) {
            String packageNameStr[] = packageName.split("&", 2);
            packageName = packageNameStr[0];
            if (TextUtils.isEmpty(packageName))
                packageName = null;
        }
        // Ends without a dialog when nothing follows "=" or nothing comes before the first "&".
        if (TextUtils.isEmpty(packageName))
            return;
        if (getActivity() == null)
            return;
        final String finalPackageName = packageName;
        AlertDialogs.showConfirmDialog(getActivity(), getActivity().getResources().getString(R.string.navigate_message), getActivity().getResources().getString(R.string.ok), new DialogHelper.OnTourDismiss() {
            @Override
            public void onDismiss() {
                // Choosing OK in the confirmation dialog opens the app, or its store page when it
                // is not installed.
                openApp(getActivity(), finalPackageName);
            }
        }, getActivity().getResources().getString(R.string.cancel), new DialogHelper.OnTourCancel() {
            @Override
            public void onCancel() {

            }
        });
    }


    /**
     * Shows the loading dialog and starts the request with code 54, which onApiResponse matches to
     * read the BSwiftDataApi model.
     */
    public void fetchBSwiftUrl() {
        if (getActivity() == null || getActivity().isFinishing())
            return;
        LoadingDialog.show(getActivity());
        BSwiftDataApi bSwiftApi = new BSwiftDataApi(getActivity());
        bSwiftApi.execute(54, this);
    }

    /**
     * Same flow as fetchBSwiftUrl, but with request code 67 and UltiproDataApi.
     */
    public void fetchUltiproUrl() {
        if (getActivity() == null || getActivity().isFinishing())
            return;
        LoadingDialog.show(getActivity());
        UltiproDataApi ultiproDataApi = new UltiproDataApi(getActivity());
        ultiproDataApi.execute(67, this);
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        // Only closes the loading dialog; no message is shown and url is left unchanged.
        LoadingDialog.dismiss(getActivity());
    }

    @Override
    public void onApiError(APIBaseClass apiBaseClass, final ConnectionResponse response) {
        super.onApiError(apiBaseClass, response);
        if (getActivity() == null || getActivity().isFinishing())
            return;
        LoadingDialog.dismiss(getActivity());
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Starts the app through its launch intent when the package manager has one; otherwise it
     * opens a market "details?id=" URI for the package. NEW_TASK is set on both intents.
     * Afterwards the fragment backs out, so returning to this app does not land on a blank page.
     */
    public void openApp(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        Intent i = manager.getLaunchIntentForPackage(packageName);
        if (i != null) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } else {
            i = new Intent(Intent.ACTION_VIEW);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setData(Uri.parse("market" + "://details?id=" + packageName));
            context.startActivity(i);
        }
        if (getActivity() != null && !getActivity().isFinishing())
            getActivity().onBackPressed();
    }


    @Override
    public void onApiResponse(final APIBaseClass apiBaseClass, int requestCode) {
        try {
            // The loader is closed before the request code is checked, so it also closes when an
            // early return skips showUrl.
            LoadingDialog.dismiss(getActivity());
            switch (requestCode) {
                case 54: {
                    if (apiBaseClass == null)
                        return;
                    benefitsModel = ((BSwiftDataApi) apiBaseClass).getModel();
                    if (benefitsModel == null)
                        return;
                    url = benefitsModel.getRedirect_url();
                    if (TextUtils.isEmpty(url)) {
                        // No redirect url: use the configured default url
                        if (featureKey.equalsIgnoreCase("benefits_counselor") || featureKey.equalsIgnoreCase("benefit_tips") || featureKey.equalsIgnoreCase("alex_hsa")) {
                            url = AppPreferences.getInstance().getString("visit_website_" + featureKey, "");
                        } else {
                            url = AppPreferences.getInstance().getString("visit_website_reference", "");
                        }
                    }
                    showUrl();
                    break;

                }
                case 67: {
                    if (apiBaseClass == null)
                        return;
                    ultiproModel = ((UltiproDataApi) apiBaseClass).getModel();
                    if (ultiproModel == null)
                        return;
                    // Same fallback rule as the 54 case, applied to the UltiproDataApi model.
                    url = ultiproModel.getRedirect_url();
                    if (TextUtils.isEmpty(url)) {
                        // No redirect url: use the configured default url
                        if (featureKey.equalsIgnoreCase("benefits_counselor") || featureKey.equalsIgnoreCase("benefit_tips") || featureKey.equalsIgnoreCase("alex_hsa")) {
                            url = AppPreferences.getInstance().getString("visit_website_" + featureKey, "");
                        } else {
                            url = AppPreferences.getInstance().getString("visit_website_reference", "");
                        }
                    }
                    showUrl();
                    break;

                }
            }
        } catch (Exception e) {
            // Any exception from the casts or preference reads is recorded rather than thrown, so
            // the fragment stays open.
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The message shows only when the preference holds a non-empty value, and dismissing it
        // does nothing more.
        String activeMessage = AppPreferences.getInstance().getString("visit_website_active_message", "");
        if (!TextUtils.isEmpty(activeMessage))
            showActiveMessage(activeMessage);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a stored "feature_name" preference, the toolbar title falls back to a string
        // resource.
        if (TextUtils.isEmpty(featureName))
            featureName = AppPreferences.getInstance().getString("feature_name", getString(R.string.app_name_in_dialog));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Shown before any URL is known; later steps must dismiss it, either on page progress 100
        // or in an API, external-link or no-page branch.
        LoadingDialog.show(getActivity());

        if (getArguments() != null) {
            url = getArguments().getString("VisitWebsiteFragmentFrom");
            featureKey = getArguments().getString("feature_key", "");
            urlType = getArguments().getString("url_type");
            // A missing or empty url_type keeps the WebView path, so only "app_url" turns on the
            // app-link branch in onResume.
            if (TextUtils.isEmpty(urlType)) {
                openInWebView = true;
            } else if (urlType.equalsIgnoreCase("app_url")) {
                openInWebView = false;
            } else {
                openInWebView = true;
            }
        }

        View child = inflater.inflate(R.layout.fragment_web_view, container, false);

        setupWebView(child);

        return child;
    }

    /**
     * Runs on every resume, so the page is loaded or fetched again each time the fragment comes
     * back to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();

        configureToolbar();
        // TextUtils.isEmpty guards these two checks, so a null feature key skips both API
        // branches.
        if (!TextUtils.isEmpty(featureKey) && featureKey.equalsIgnoreCase("bswift")) {
            if (benefitsModel != null && !TextUtils.isEmpty(benefitsModel.getRedirect_url())) {
                if (webView != null) {
                    UrlHandler.loadUrl(getActivity(), webView, benefitsModel.getRedirect_url());
                }
            } else {
                fetchBSwiftUrl();
            }
        } else if (!TextUtils.isEmpty(featureKey) && featureKey.equalsIgnoreCase("ultipro")) {
            if (ultiproModel != null && !TextUtils.isEmpty(ultiproModel.getRedirect_url())) {
                if (webView != null) {
                    UrlHandler.loadUrl(getActivity(), webView, ultiproModel.getRedirect_url());
                }
            } else {
                fetchUltiproUrl();
            }
        } else {

            if (TextUtils.isEmpty(url)) {
                // No url given: use the configured default url
                if (featureKey.equalsIgnoreCase("benefits_counselor") || featureKey.equalsIgnoreCase("benefit_tips") || featureKey.equalsIgnoreCase("alex_hsa")) {
                    url = AppPreferences.getInstance().getString("visit_website_" + featureKey, "");
                } else {
                    url = AppPreferences.getInstance().getString("visit_website_reference", "");
                }
            }
            // External links never touch the WebView: the loader closes, BaseActivity opens the
            // link with the "visit_website" tag, and this screen is popped.
            if (AppUtils.isExternalLink(url)) {
                LoadingDialog.dismiss(getActivity());
                ((BaseActivity) getActivity()).openExternalLink(url, "visit_website");
                ((BaseActivity) getActivity()).onBackPressed();
            } else if (openInWebView) {
                if (webView != null) {
                    if (webView != null && !TextUtils.isEmpty(url)) {
                        UrlHandler.loadUrl(getActivity(), webView, url);
                    } else {
                        LoadingDialog.dismiss(getActivity());
                        AlertDialogs.showMessage(getActivity(), getActivity().getResources().getString(R.string.service_not_configured), new DialogHelper.OnTourDismiss() {
                            @Override
                            public void onDismiss() {
                            }
                        });
                    }
                }
            } else {
                // App-link path, taken when url_type is "app_url": the same checks as showUrl, but
                // the not-configured dialog keeps the screen open on dismiss. Only a page load
                // closes the loader itself.
                if (webView != null) {
                    if (!TextUtils.isEmpty(url) && url.contains("play.google.com") && url.contains("=")) {
                        LoadingDialog.dismiss(getActivity());
                        confirmOpenApp(url);
                    } else if (webView != null && !TextUtils.isEmpty(url)) {
                        UrlHandler.loadUrl(getActivity(), webView, url);

                    } else {
                        LoadingDialog.dismiss(getActivity());
                        AlertDialogs.showMessage(getActivity(), getActivity().getResources().getString(R.string.service_not_configured), new DialogHelper.OnTourDismiss() {
                            @Override
                            public void onDismiss() {
                            }
                        });
                    }

                }
            }

        }
    }


    /**
     * Empty implementations of the AdvancedWebView.Listener callbacks; page events are handled by
     * LinkWebViewClient and the chrome client instead.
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

}
