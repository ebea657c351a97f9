/*
 * Shows a legal or informational page in a web view, taking the address and toolbar title from the
 * launching intent. onCreate first picks defaults from the intent's "terms" or "privacy" scheme,
 * using stored preference values with string-resource fallbacks. It then lets the "base_page_urls"
 * and "url_header" extras override those defaults. An address that AppUtils.isValidEmail accepts
 * goes to an email-send intent instead of being loaded. Link clicks inside the page go through
 * AboutUsWebViewClient to UrlHandler, and onResume and onDestroy maintain the shared
 * ScreenTimerActivity.currentActivity reference.
 */
package com.rennetra.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.recode.mybenefitplace.R;
import com.rennetra.view.NestedWebView;

import util.AnalyticsLogger;
import util.AppPreferences;
import util.AppUtils;
import util.LoadingDialog;
import util.UrlHandler;

public class AboutUsNewActivity extends ScreenTimerActivity {

    NestedWebView webView;
    String url = "";
    String title;
    TextView titleView;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE keeps the window's contents out of screenshots and non-secure displays while
        // the page is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

        // A scheme that is neither "terms" nor "privacy" leaves url empty and title null unless
        // the extras below supply them.
        if(getIntent()!=null && getIntent().getScheme()!=null && getIntent().getScheme().equalsIgnoreCase("terms")){
            AnalyticsLogger.logClick(AboutUsNewActivity.this,"PrivacyPolicyLinkClick",getString(R.string.terms_of_use_header),"UserEmailScreen");

            url = AppPreferences.getInstance().getString("terms_and_conditions_url", getResources().getString(R.string.terms_of_use));
            title =  AppPreferences.getInstance().getString("terms_and_conditions_title", getString(R.string.terms_of_use_header));

        }else if(getIntent()!=null && getIntent().getScheme()!=null && getIntent().getScheme().equalsIgnoreCase("privacy")){
            AnalyticsLogger.logClick(AboutUsNewActivity.this,"TermsLinkClick",getString(R.string.privacy_policy_text),"UserEmailScreen");

            url =  AppPreferences.getInstance().getString("privacy_policy", getResources().getString(R.string.privacy_policy));
            title = getString(R.string.privacy_policy_text);

        }

        // Extras are read after the scheme branch so that an explicit address or header wins over
        // the scheme-based defaults.
        Bundle b = getIntent().getExtras();
        if (b.containsKey("base_page_urls")) {
            url = b.getString("base_page_urls");
        }

        if (b.containsKey("url_header")) {
            title = b.getString("url_header");
        }
        setContentView(R.layout.home_page_web_view);
        titleView = findViewById(R.id.toolbar_titleTv);
        titleView.setText(title);
        webView = (NestedWebView) findViewById(R.id.wv_base_webview);
        WebSettings webSettings = webView.getSettings();
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new AboutUsWebViewClient());
        // For example, a base_page_urls extra holding a plain email address opens an ACTION_SEND
        // intent with that address as recipient, and the web view is never given a page to load.
        if (AppUtils.isValidEmail(url)) {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");

            intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{url});
            startActivity(intent);
        } else {
            // The loading dialog opened here is closed only by
            // AboutUsWebViewClient.onPageFinished.
            LoadingDialog.show(AboutUsNewActivity.this);
            webView.loadUrl(url);
        }
    }

    /**
     * Keeps every link navigation under the activity's control, because both override callbacks
     * delegate to handleUrl.
     */
    public class AboutUsWebViewClient extends WebViewClient {

        /**
         * Always returns true, so the WebView never follows a link on its own; UrlHandler decides
         * what to do, and if it throws, the address is offered to the system with ACTION_VIEW.
         */
        private boolean handleUrl(Uri uri, WebView view){
            try{
                UrlHandler.loadUrl(AboutUsNewActivity.this, view, uri.toString());
            }catch (Exception e){
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
            return true;
        }

        /**
         * Used on API 24 and later, where the framework passes a WebResourceRequest; the String
         * overload below serves older versions.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            return handleUrl(uri, view);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrl(Uri.parse(url), view);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LoadingDialog.dismiss(AboutUsNewActivity.this);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reapplies the scheme choice for an intent delivered to the running instance; here the
        // terms address falls back to an empty string rather than a resource, extras of the new
        // intent are not read, and any other scheme keeps the current url and title and reloads
        // them.
        if (intent.getScheme() != null && intent.getScheme().equalsIgnoreCase("terms")) {
            url = AppPreferences.getInstance().getString("terms_and_conditions_url", "");
            title =  AppPreferences.getInstance().getString("terms_and_conditions_title", getString(R.string.terms_of_use_header));
        } else if (intent.getScheme() != null && intent.getScheme().equalsIgnoreCase("privacy")) {
            url =  AppPreferences.getInstance().getString("privacy_policy", getResources().getString(R.string.privacy_policy));
            title = getString(R.string.privacy_policy_text);
        }
        titleView.setText(title);
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the static reference that onResume points at this activity.
        if (com.rennetra.activity.ScreenTimerActivity.currentActivity != null) {
            com.rennetra.activity.ScreenTimerActivity.currentActivity = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.rennetra.activity.ScreenTimerActivity.currentActivity = this;
    }
}
