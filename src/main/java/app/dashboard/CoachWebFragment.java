/*
 * Hosts an in-app browser for a coaching site whose start address comes from app preferences.
 * setupWebView wires the page view, its back, forward and reload buttons, a progress handler and a
 * link-handling client, then starts the first load. Every navigation, whether the first load, a
 * reload or a tapped link, goes through UrlHandler.loadUrl. A loading dialog is opened when the
 * view is created and closed when progress reaches 100 or an error callback arrives. Optional
 * preference text is shown in a dialog once the activity exists, and API failures are shown as a
 * toast.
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

public class CoachWebFragment extends BaseFragment implements AdvancedWebView.Listener {
    private NestedWebView webView;
    /**
     * Toolbar title; it starts empty and is filled in onCreate, so setupHeader in onResume always
     * has a value to show.
     */
    private String featureName = "";

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView(View view) {
        // Read once per view creation and captured as final, so the reload button always returns
        // to this start page, not to the page currently shown.
        final String coach_url = AppPreferences.getInstance().getString("cdhp_coach_reference", "https://www.advisor.example/");
        webView = view.findViewById(R.id.wv_base_webview);
        final ImageButton backBtn = view.findViewById(R.id.back_btn);
        // Both navigation buttons start disabled because there is no history yet; their state is
        // recalculated after every click and on every progress change.
        backBtn.setEnabled(false);
        final ImageButton nextBtn = view.findViewById(R.id.next_btn);
        nextBtn.setEnabled(false);
        ImageButton reloadBtn = view.findViewById(R.id.reload_btn);

        // Both buttons are recalculated after stepping back, since one step changes both
        // directions: going back from the second page of two disables back and enables next.
        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (webView != null) {
                    if (webView.canGoBack()) {
                        webView.goBack();

                    }
                }
                // The null check is repeated here because the first block can be skipped; with a
                // null view both buttons end up disabled.
                if (webView != null && webView.canGoBack())
                    backBtn.setEnabled(true);
                else backBtn.setEnabled(false);
                if (webView != null && webView.canGoForward())
                    nextBtn.setEnabled(true);
                else nextBtn.setEnabled(false);
            }
        });

        // Mirror of the back handler; after stepping forward to the newest page, next turns off
        // and back stays on.
        nextBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (webView != null) {
                    if (webView.canGoForward()) {
                        webView.goForward();

                    }
                }
                if (webView != null && webView.canGoBack())
                    backBtn.setEnabled(true);
                else backBtn.setEnabled(false);
                if (webView != null && webView.canGoForward())
                    nextBtn.setEnabled(true);
                else nextBtn.setEnabled(false);
            }
        });

        // Does nothing while the view is missing or the start address is empty.
        reloadBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (webView != null) {
                    if (!TextUtils.isEmpty(coach_url)) {
                        UrlHandler.loadUrl(getActivity(), webView, coach_url);
                    }
                }
            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);

        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);
        // The loading dialog is shown again on every progress tick below 100, so each new
        // navigation brings it back until that page completes.
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                LoadingDialog.show(getActivity());
                // Each hide runs as its own javascript: load, so a class missing from the page
                // only stops that one script; the other two still run.
                if (progress == 100) {
                    LoadingDialog.dismiss(getActivity());
                    view.loadUrl("javascript:(function(){document.getElementsByClassName('scroll_header_top_area').item(0).style.display ='none';})()");
                    view.loadUrl("javascript:(function(){document.getElementsByClassName('title_outer title_without_animation').item(0).style.display ='none';})()");
                    view.loadUrl("javascript:(function(){document.getElementsByClassName('uncover').item(0).style.display ='none';})()");

                }
                // Runs on every tick, not just at 100, so the buttons follow history changes made
                // by link taps as well as by the buttons.
                if (webView != null && webView.canGoBack())
                    backBtn.setEnabled(true);
                else backBtn.setEnabled(false);
                if (webView != null && webView.canGoForward())
                    nextBtn.setEnabled(true);
                else nextBtn.setEnabled(false);
            }
        });
        // With this client every link tap is handled by handleUrl instead of the page view's own
        // navigation.
        webView.setWebViewClient(new CoachWebViewClient());
        // Opens at 30 percent scale; overview mode with a wide viewport then lays the page out at
        // its own width and zooms out to fit the screen.
        webView.setInitialScale(30);

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollbarFadingEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        webSettings.setUserAgentString("User-Agent");
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; <Android Version>; <Build Tag etc.>) AppleWebKit/<WebKit Rev> (KHTML, like Gecko) Chrome/<Chrome Rev> Mobile Safari/<WebKit Rev>");
        // First load, sent through the same helper that the reload button and link taps use.
        UrlHandler.loadUrl(getActivity(),webView,coach_url);
    }

    private void setupHeader() {
        // Sets the toolbar title to featureName with a light grey colour fetched for the current
        // activity.
        applyToolbarWithTitle(featureName, false, false, false, false,  true, ContextCompat.getDrawable(getActivity(), R.color.lighter_grey));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a new instance featureName is still empty, so the stored name is read, falling back
        // to the app-name string when the preference is missing.
        if (TextUtils.isEmpty(featureName))
            featureName = AppPreferences.getInstance().getString("feature_name", getString(R.string.app_name_in_dialog));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Opened before the layout is inflated; it is closed when progress reaches 100, in onPageError, or
        // in onApiError.
        LoadingDialog.show(getActivity());
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        setupWebView(view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // An empty or missing preference means no dialog, so the message shows only when one has
        // been stored.
        String message = AppPreferences.getInstance().getString("cdhp_coach_active_message", "");
        if(!TextUtils.isEmpty(message)) {
            showActiveMessage(message);
        }
    }

    @Override
    public void onExternalPageRequest(String url) {
    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
    }

    @Override
    public void onPageFinished(String url) {
    }

    /**
     * Closes the loading dialog on a load error; otherwise it would stay open, because progress
     * may never reach 100.
     */
    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        LoadingDialog.dismiss(getActivity());
    }

    public void onResume() {
        super.onResume();
        // The toolbar is set on every resume, so it is restored after another screen has changed
        // it.
        setupHeader();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    private class CoachWebViewClient extends WebViewClient {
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
         * Always returns true, so the page view never follows a link by itself. If UrlHandler
         * throws, the URI is handed to any external app that can view it.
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
            // Repeats the same three hides as the progress handler at 100, so they apply again
            // once the page has finished loading.
            view.loadUrl("javascript:(function(){document.getElementsByClassName('scroll_header_top_area').item(0).style.display ='none';})()");
            view.loadUrl("javascript:(function(){document.getElementsByClassName('title_outer title_without_animation').item(0).style.display ='none';})()");
            view.loadUrl("javascript:(function(){document.getElementsByClassName('uncover').item(0).style.display ='none';})()");
        }
    }

    @Override
    public void onApiResponse(APIBaseClass api, int code) {

    }

    @Override
    public void onApiError(APIBaseClass api, final ConnectionResponse response) {
        super.onApiError(api, response);
        // Skips everything once the activity is gone or finishing; the toast is posted to the UI
        // thread because the callback thread is not known.
        if (getActivity() != null && !getActivity().isFinishing()) {
            LoadingDialog.dismiss(getActivity());
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(getActivity(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    private void showActiveMessage(String message) {
        // The dismiss callback is empty, so closing the dialog has no other effect.
        AlertDialogs.showMessage(getActivity(), message, new DialogHelper.OnTourDismiss() {
            @Override
            public void onDismiss() {

            }
        });
    }
}
