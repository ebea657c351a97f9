/*
 * Stand-in for a library not served here (delight-im's Android-AdvancedWebView): a WebView that
 * reports page start, finish and main-frame errors to a Listener. A WebViewClient set by the app
 * is kept and still called, as the library does.
 */
package im.delight.android.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AdvancedWebView extends WebView {

    public interface Listener {
        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished(String url);

        void onPageError(int errorCode, String description, String failingUrl);

        void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent);

        void onExternalPageRequest(String url);
    }

    private Listener listener;
    private WebViewClient customClient;

    public AdvancedWebView(Context context) {
        super(context);
        super.setWebViewClient(new ListenerClient());
    }

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setWebViewClient(new ListenerClient());
    }

    public AdvancedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setWebViewClient(new ListenerClient());
    }

    /**
     * The activity is ignored here; the library keeps it to start file choosers and receive their
     * results.
     */
    public void setListener(Activity activity, Listener listener) {
        this.listener = listener;
    }

    /** The library uses this for file uploads, which this stand-in does not offer. */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        customClient = client;
    }

    private class ListenerClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (listener != null) {
                listener.onPageStarted(url, favicon);
            }
            if (customClient != null) {
                customClient.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (listener != null) {
                listener.onPageFinished(url);
            }
            if (customClient != null) {
                customClient.onPageFinished(view, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (listener != null && request.isForMainFrame()) {
                listener.onPageError(error.getErrorCode(), String.valueOf(error.getDescription()), request.getUrl().toString());
            }
            if (customClient != null) {
                customClient.onReceivedError(view, request, error);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return customClient != null && customClient.shouldOverrideUrlLoading(view, request);
        }
    }
}
