/*
 * Handles navigation inside a popup WebView by sending the URL to the owner's external opener and
 * then tearing the popup down.
 */
package co.gartelor.internal;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class OverrideUrlClient extends WebViewClient {
    public final InAppScreenDialog owner;
    public final WebView webView;

    public OverrideUrlClient(InAppScreenDialog owner, WebView webView) {
        this.owner = owner;
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        InAppScreenDialog inAppScreenDialog = this.owner;
        String uri = request.getUrl().toString();
        // The URL is handed off before teardown, so the link still opens even if the popup was
        // already removed.
        inAppScreenDialog.openExternal(uri);
        // remove returns true only once, so the popup is stopped and destroyed at most once, even
        // if the timeout in PopupChromeClient fires too.
        if (this.owner.webViews.remove(this.webView)) {
            this.webView.stopLoading();
            this.webView.destroy();
        }
        // Returning true stops the WebView from loading the URL itself.
        return true;
    }
}
