/*
 * Shows the About page in an embedded NestedWebView with back, forward and reload controls.
 * onCreateView writes the toolbar title and configures the WebView, but the page itself is loaded
 * in onResume through loadAboutUrl, which reads about_us_reference_url into the static aboutUrl.
 * The reload button does nothing until that first load has set aboutUrl. An inner WebViewClient
 * turns mailto: links into an email send intent and loads every other link in the same view.
 */
package app.dashboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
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

import androidx.core.content.ContextCompat;

import java.util.Timer;
import java.util.TimerTask;

import dialog.DialogHelper;
import util.AlertDialogs;
import util.AppPreferences;
import util.LoadingDialog;
import util.UrlHandler;

public class AboutFragment extends BaseFragment implements AdvancedWebView.Listener {

    /**
     * Static, so its value is shared by every AboutFragment instance and stays set when a fragment
     * is recreated; it is null until loadAboutUrl first runs.
     */
    private static String aboutUrl;
    private NestedWebView webView;
    /**
     * Filled in onCreate from the feature_name preference only while it is still empty.
     */
    private String title = "";

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(View view) {
        webView = view.findViewById(R.id.wv_base_webview);
        final ImageButton backButton = view.findViewById(R.id.back_btn);
        // Both navigation buttons start disabled and are re-enabled by the listeners as the
        // WebView builds up history.
        backButton.setEnabled(false);
        final ImageButton nextButton = view.findViewById(R.id.next_btn);
        nextButton.setEnabled(false);
        ImageButton reloadButton = view.findViewById(R.id.reload_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                }
                // Button states are recomputed after navigating because goBack changes what
                // canGoBack and canGoForward then report.
                if (webView != null && webView.canGoBack()) {
                    backButton.setEnabled(true);
                } else
                    backButton.setEnabled(false);
                if (webView != null && webView.canGoForward()) {
                    nextButton.setEnabled(true);
                } else
                    nextButton.setEnabled(false);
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
                } else
                    backButton.setEnabled(false);
                if (webView != null && webView.canGoForward()) {
                    nextButton.setEnabled(true);
                } else
                    nextButton.setEnabled(false);
            }
        });
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reload depends on aboutUrl having been set by an earlier loadAboutUrl call;
                // while it is null or empty, a click does nothing.
                if (webView != null && !TextUtils.isEmpty(aboutUrl)) {
                    loadAboutUrl();
                }
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(true);
        // JavaScript is enabled so the injected javascript: URLs that hide elements can run.
        settings.setDomStorageEnabled(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The dialog reappears on each progress update and is hidden only at 100 percent.
                LoadingDialog.show(getActivity());
                if (progress == 100) {
                    LoadingDialog.hide(getActivity());
                    // Hide the page's header and banner elements
                    view.loadUrl("javascript:(function(){" + "document.getElementsByClassName('scroll_header_top_area').item(0).style.display ='none';" + "})()");
                    view.loadUrl("javascript:(function(){" + "document.getElementsByClassName('title_outer title_without_animation').item(0).style.display ='none';" + "})()");
                    view.loadUrl("javascript:(function(){" + "document.getElementsByClassName('uncover').item(0).style.display ='none';" + "})()");
                }
                // Checked on every progress change, so link navigation inside the page also
                // updates the buttons.
                if (webView != null && webView.canGoBack()) {
                    backButton.setEnabled(true);
                } else
                    backButton.setEnabled(false);
                if (webView != null && webView.canGoForward()) {
                    nextButton.setEnabled(true);
                } else
                    nextButton.setEnabled(false);
            }
        });

        webView.setWebViewClient(new AboutWebViewClient());

        // A 30 percent initial scale with overview mode and a wide viewport fits wide pages to the
        // screen width.
        webView.setInitialScale(30);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollbarFadingEnabled(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        settings.setUserAgentString("User-Agent");
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; <Android Version>; <Build Tag etc.>) AppleWebKit/<WebKit Rev> (KHTML, like Gecko) Chrome/<Chrome Rev> Mobile Safari/<WebKit Rev>");
    }

    /**
     * Reads the preference again on every call, so a changed URL takes effect at the next resume
     * or reload, then passes it both to UrlHandler and to webView.loadUrl.
     */
    private void loadAboutUrl() {
        aboutUrl = AppPreferences.getInstance().getString("about_us_reference_url", "");
        UrlHandler.loadUrl(getActivity(), webView, aboutUrl);
        webView.loadUrl(aboutUrl);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showMessage(String msg) {
        AlertDialogs.showAlert(getActivity(),
                msg,
                new DialogHelper.OnTourDismiss() {
                    @Override
                    public void onDismiss() {
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (TextUtils.isEmpty(title)) {
            title = AppPreferences.getInstance().getString("feature_name", getString(R.string.app_name_in_dialog));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LoadingDialog.show(getActivity());
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        // Writes to the activity's toolbar directly; the host layout must contain topToolBar with
        // toolbar_titleTv, or the chained findViewById call throws a NullPointerException.
        TextView tvMainMenuTitle = getActivity().findViewById(R.id.topToolBar).findViewById(R.id.toolbar_titleTv);
        tvMainMenuTitle.setText(R.string.about_strive);
        initWebView(view);
        return view;
    }

    @Override
    public void onApiResponse(APIBaseClass apiName, int requestId) {
    }

    @Override
    public void onApiError(APIBaseClass apiName, final ConnectionResponse response) {
        super.onApiError(apiName, response);
        if (getActivity() != null && !getActivity().isFinishing()) {
            LoadingDialog.hide(getActivity());
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Closes the loading dialog shown by onCreateView, onResume or the chrome client.
     */
    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        LoadingDialog.hide(getActivity());
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {

    }

    @Override
    public void onPageFinished(String url) {

    }

    @Override
    public void onExternalPageRequest(String url) {

    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

    }

    private class AboutWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // MailTo.parse splits the link into recipient, subject, body and cc; a subject=Hi
            // query parameter, for example, becomes the subject Hi of the send intent.
            if (url.startsWith("mailto:")) {
                MailTo mt = MailTo.parse(url);
                Intent i = AboutFragment.createEmailIntent(getActivity(), mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
                startActivity(i);
                return true;
            } else {
                // Any other link is loaded in this same WebView, and the method returns true
                // because the load has already been started here.
                view.loadUrl(url);

            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Unlike the title, which is set only once, the toolbar, the active message and the page
        // load are all repeated on every resume.
        applyToolbarWithTitle(title, false, false, false, false,
                true,
                ContextCompat.getDrawable(getActivity(), R.drawable.strive_common_background));
        LoadingDialog.show(getActivity());

        String activeMessage = AppPreferences.getInstance().getString("about_us_active_message", "");
        if (!TextUtils.isEmpty(activeMessage)) {
            // Shown on each resume whenever about_us_active_message is not empty, so the alert can
            // appear repeatedly.
            showMessage(activeMessage);
        }
        loadAboutUrl();
        // The Timer thread hides the dialog one second later whether or not the page has finished,
        // and the progress callbacks can show it again; the timer then ends its thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                LoadingDialog.hide(getActivity());
                timer.cancel();

            }
        }, 1000);
    }

    /**
     * Builds an ACTION_SEND intent typed message/rfc822; the address goes into EXTRA_EMAIL as a
     * one-element array, and so does cc when the link has one.
     */
    public static Intent createEmailIntent(Context context, String address,
                                           String subject, String body, String cc) {

        Intent i = new Intent(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        i.putExtra(Intent.EXTRA_TEXT, body);
        i.putExtra(Intent.EXTRA_SUBJECT, subject);
        i.putExtra(Intent.EXTRA_CC, cc == null ? null : new String[]{cc});
        i.setType("message/rfc822");
        return i;

    }


}
