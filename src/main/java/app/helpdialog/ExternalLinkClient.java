package app.helpdialog;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;


/**
 * ExternalLinkClient.java
 * Client class used by the WebView class to open the links
 * in an external application.
 */

public final class ExternalLinkClient extends WebViewClient {

    public ExternalLinkClient() {
        super();
    }

    /**
     * Older WebView entry point. Every link is sent to an external app, and true stops the WebView
     * from loading it.
     */
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {
            Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK lets the activity start from any kind of context the view holds.
            browseIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            view.getContext().startActivity(browseIntent);
        } catch (Exception e) {
            // ignored
        }
        return true;  // The URL is handled by the application
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view,
                                            WebResourceRequest request) {
        try {
            Intent browseIntent = new Intent(Intent.ACTION_VIEW, request.getUrl());
            browseIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            view.getContext().startActivity(browseIntent);
        } catch (Exception e) {
            // ignored
        }
        return true;  // The URL is handled by the application
    }
}
