/*
 * Exposes three JavaScript-callable methods that let the page sync, close or cancel the in-app
 * screen.
 */
package co.gartelor.internal;

import android.webkit.JavascriptInterface;

public final class WebBridge {
    public final InAppScreenDialog owner;

    public WebBridge(InAppScreenDialog owner) {
        this.owner = owner;
    }

    @JavascriptInterface
    public final void syncLink() {
        // JavascriptInterface methods are called on a WebView background thread, so each action is
        // posted to the main thread before it touches the dialog.
        this.owner.runOnMainThread(new DismissHandlerInvoker(this.owner));
    }

    @JavascriptInterface
    public final void closeWindow() {
        this.owner.runOnMainThread(new CloseAction(this.owner));
    }

    @JavascriptInterface
    public final void cancelWindow() {
        this.owner.runOnMainThread(new CancelAction(this.owner));
    }
}
