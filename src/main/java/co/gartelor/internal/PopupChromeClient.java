/*
 * Lets a page open popup windows, but only in response to a user gesture. Each popup is a child
 * WebView tracked in owner.webViews, wired to OverrideUrlClient, and closed after ten seconds if
 * it never navigates.
 */
package co.gartelor.internal;

import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class PopupChromeClient extends WebChromeClient {
    public final InAppScreenDialog owner;

    public PopupChromeClient(InAppScreenDialog owner) {
        this.owner = owner;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        if (!isUserGesture) {
            // Returning false refuses the window, so script-triggered popups without a gesture are
            // never created.
            return false;
        }
        WebView childWebView = new WebView(view.getContext());
        this.owner.webViews.add(childWebView);
        childWebView.setWebViewClient(new OverrideUrlClient(this.owner, childWebView));
        // Popup windows that never navigate are dropped after 10 seconds
        this.owner.mainHandler.postDelayed(() -> {
            closeWebView(owner, childWebView);
        }, 10000L);
        Object obj = resultMsg.obj;
        ((WebView.WebViewTransport) obj).setWebView(childWebView);
        // The new WebView must be set on the transport before sendToTarget, which hands it back to
        // the opening page.
        resultMsg.sendToTarget();
        return true;
    }

    public static final void closeWebView(InAppScreenDialog owner, WebView webView) {
        // Removal succeeds only while the popup is still tracked, so a second close does nothing.
        if (owner.webViews.remove(webView)) {
            webView.stopLoading();
            webView.destroy();
        }
    }
}
