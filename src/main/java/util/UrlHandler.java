package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

/**
 * Loads a link in the screen's WebView, or hands a link the WebView cannot show (tel:, mailto:,
 * market:, intent: and the like) to the app that handles it.
 */
public class UrlHandler {

    /**
     * Web and empty addresses load in {@code webView}; any other scheme starts ACTION_VIEW, which
     * throws ActivityNotFoundException when no app takes it (callers catch that and fall back).
     */
    public static void loadUrl(Context context, WebView webView, String url) {
        String scheme = url == null ? null : Uri.parse(url).getScheme();
        if (scheme == null || scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")) {
            webView.loadUrl(url == null ? "" : url);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
